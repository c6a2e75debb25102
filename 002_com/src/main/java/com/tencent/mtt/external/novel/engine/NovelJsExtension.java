/*
 * Bridges page script and native novel features: script calls ReqBrowser, which drops duplicate
 * requests and posts each remaining one to the main thread, where handleRequest acts on the
 * command. After acting, handleRequest notifies mJsListener and, when a callback name was given,
 * replies through sendJsFunction with the object built by getJSONObject. Replies go either to a
 * PortalPage or to a web view, chosen by whether mCpId is 0. Login requests park the callback name
 * in mNovelCommand, and onLoginSuccess later answers and clears those entries. Constructors
 * register the instance as a head-image listener, and destroy removes it.
 */
package com.tencent.mtt.external.novel.engine;

import android.webkit.JavascriptInterface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.account.AccountLoginManager;
import com.tencent.mtt.browser.account.AccountResultListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.external.novel.model.SerialProgress;
import com.tencent.mtt.external.novel.ui.PortalPage;
import com.tencent.mtt.external.novel.ui.NovelContentActivity;
import com.tencent.mtt.external.novel.ui.NovelPageContainer;
import com.tencent.mtt.external.novel.ui.NovelPageContainer2;
import com.tencent.mtt.external.novel.ui.NovelUrls;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one page and one CP id. Every constructor must run initHandler before script
 * can call ReqBrowser, because ReqBrowser posts to mUIHandler.
 */
public class NovelJsExtension implements AccountManager2.HeadImageListener {
	public static final String JS_KEY_PAGE = "page";
	public static final String JS_KEY_URL = "url";
	public static final String JS_COMMAND_KEY_GOTOPAGE = "gotopage";
	/**
	 * Command names are matched with equalsIgnoreCase, so script may send them in any letter case.
	 */
	final String JS_COMMAND_KEY_OPENBOOK = "openbook";
	final String JS_COMMAND_KEY_GETUSERINFO = "getuserinfo";
	final String JS_COMMAND_KEY_GETOFFLINEPROGRESS = "getofflineprogress";
	final String JS_COMMAND_KEY_GETUSERBOOKSHELF = "getuserbookshelf";
	final String JS_COMMAND_KEY_OFFLINEBOOK = "offlinebook";
	final String JS_COMMAND_KEY_SETBARTITLE = "setbartitle";
	final String JS_COMMAND_KEY_ADD2BOOKSHELF = "add2bookshelf";
	final String JS_COMMAND_KEY_GETBOOKSHELF = "getbookshelf";
	final String JS_COMMAND_KEY_SHOWTOASTER = "showtoaster";
	final String JS_COMMAND_KEY_OPENURLBYBROWSER = "openurlbybrowser";
	final String JS_COMMAND_KEY_PAYMENT = "payment";
	final String JS_COMMAND_KEY_LOGIN = "login";
	final String JS_COMMAND_KEY_USER_INVALID = "userinvalid";
	final String JS_COMMAND_KEY_PREPAY = "prepay";
	final String JS_COMMAND_KEY_CHAPTERLIST = "chapterlist";
	final String JS_COMMAND_KEY_OPEN_SHELF = "openbookshelf";
	final String JS_COMMAND_KEY_GET_RECENT_BOOK = "getrecentopenbook";
	final String JS_COMMAND_KEY_IS_IN_SHELF = "isinbookshelf";
	/**
	 * Reply keys that getJSONObject writes; rtncode holds the string "0" on success and "-1" on
	 * failure.
	 */
	final String JS_KEY_READ_TIME = "readtime";
	final String JS_KEY_READ_CHAPTERID = "readchapterid";
	final String JS_KEY_RTNCODE = "rtncode";
	
	
	/**
	 * Request and reply keys shared by handleRequest, getJSONObject and json2Bundle; they are
	 * static so that json2Bundle can use them.
	 */
	final static String JS_KEY_BOOK_PIC_URL = "bookpicurl";
	final static String JS_KEY_COPYRIGHT_CPID = "cpid";
	final static String JS_KEY_LASTSERIALNAME = "lastserialname";
	final static String JS_KEY_BOOK_TITLE = "booktitle";
	final static String JS_KEY_BOOK_OWNER = "owner";
	final static String JS_KEY_BOOK_SHELF = "bookshelf";
	final static String JS_KEY_BOOK_ID = "bookid";
	final static String JS_KEY_SERIAL_ID = "serialid";
	final static String JS_KEY_OFFLINE_PROGRESS = "offlineprogress";
	final static String JS_KEY_OFFLINE_PRG_NEW = "finishrate";
	final static String JS_KEY_OFFLINE_STATUS = "offlinestatus";
	final static String JS_KEY_BOOK_SERIAL_NUM = "serialnum";
	final static String JS_KEY_STORE_BAR_TITLE = "bartitle";
	final static String JS_KEY_STORE_BAR_POS = "barpos";
	final static String JS_KEY_GUID = "guid";
	final static String JS_KEY_ACCOUNT = "account";
	final static String JS_KEY_SID = "sid";
	final static String JS_KEY_SKEY = "skey";
	final static String JS_KEY_FINISH = "finish";
	final static String JS_KEY_PAY_TYPE = "paytype";
	final static String JS_KEY_TOASTER_CONTENT = "toastercontent";
	final static String JS_KEY_PRICE = "price";
	
	final static String TAG = "novelJs";
	/**
	 * Only one of mNovelPage and mx5WebView is set, depending on which constructor ran.
	 */
	PortalPage mNovelPage = null;
	IX5WebView mx5WebView = null;
	/**
	 * Zero selects native-page mode in isNativePage; any other value selects web-view mode.
	 */
	int mCpId = 0;
	/**
	 * Time of the last accepted openbook request, used for its 2000 ms throttle.
	 */
	long mLastOpenTime = 0;
	Handler mUIHandler = null;
	/**
	 * Maps a script callback name to the command still awaiting login; a repeated callback name
	 * overwrites its earlier entry.
	 */
	public Map<String, String> mNovelCommand = new HashMap<String, String>();   //  需要登录时记录调用者
	
	/**
	 * Receives every non-null command whose JSON parsed, after handleRequest has acted on it,
	 * unless the request returned early.
	 */
	public interface JsCommandListener {
		void onJsCommand(final String command, JSONObject json);
	}
	public JsCommandListener mJsListener = null;
	
	/**
	 * Page-mode constructor. isNativePage looks only at cpId, so this should be paired with a cpId
	 * of 0 for sendJsFunction to reach mNovelPage.
	 */
	public NovelJsExtension(PortalPage novelPage, int cpId) {
		mNovelPage = novelPage;
		mCpId = cpId;
		
		initHandler();
		BrowserEngine.getInstance().getAccountManager().addHeadImageListener(this);
	}
	
	/**
	 * Web-view constructor. With a non-zero cpId, replies are loaded into this view as javascript:
	 * URLs.
	 */
	public NovelJsExtension(IX5WebView nativePage, int cpId)
	{
		mx5WebView = nativePage;
		mCpId = cpId;
		
		initHandler();
		BrowserEngine.getInstance().getAccountManager().addHeadImageListener(this);
	}
	
	/**
	 * Builds the reply object for the query commands and returns null for all others, which makes
	 * sendJsFunction send nothing. The handled flag only decides the result when isinbookshelf
	 * arrives without JSON; every other branch sets its own flag.
	 */
	private JSONObject getJSONObject(final String sCommand, final String functionName, JSONObject json, boolean handled){
		JSONObject paramsJson = null;
		boolean bHandler = handled;
		// A null command yields no reply at all.
		if (sCommand == null) {
			return paramsJson;
		}
		if (sCommand.equalsIgnoreCase(JS_COMMAND_KEY_GETOFFLINEPROGRESS))
		{
			paramsJson = new JSONObject();
			bHandler = true;
			try {
				String bookId = "";
				if (json != null) {
					// The book id must be an int in the request. For example, 1024 becomes the
					// string "1024"; a string value or a missing key throws and gives rtncode
					// "-1".
					int id = json.getInt(JS_KEY_BOOK_ID);
					bookId += id;
				}
				// The same progress value is written under both the old and the new key, so older
				// and newer pages can each read it.
				int progress = NovelOfflineManager.getInstance().getProgress(bookId);
				paramsJson.put(JS_KEY_OFFLINE_PROGRESS, progress);
				paramsJson.put(JS_KEY_OFFLINE_PRG_NEW, progress);
				
	    		// The serial id comes from the shelf item. The offline status is the download
	    		// record's status, or 0 when no record exists.
	    		NovelBook bookItem = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(bookId, 2, mCpId);
	    		if (bookItem != null) {
		    		paramsJson.put(JS_KEY_SERIAL_ID, bookItem.getSerialId());
	        		SerialProgress downLoadBook = NovelOfflineManager.getInstance().findBook(bookId);
	    	        if (downLoadBook != null) {
	    	        	paramsJson.put(JS_KEY_OFFLINE_STATUS, downLoadBook.status);
	    	        }
	    	        else {
	    	        	paramsJson.put(JS_KEY_OFFLINE_STATUS, 0);
	    	        }
	    		}
	    		else {
		    		paramsJson.put(JS_KEY_SERIAL_ID, 0);
	    			paramsJson.put(JS_KEY_OFFLINE_STATUS, 0);	
	    		}
				SerialNavigator nav = new SerialNavigator();
				nav.bookId = bookId;
				paramsJson.put(JS_KEY_BOOK_ID, bookId);
			} catch (JSONException e) {
				bHandler = false;
			}
		}
		else if (sCommand.equalsIgnoreCase(JS_COMMAND_KEY_GETUSERBOOKSHELF))
		{
			// Replies with shelf book ids joined by "|", each followed by a separator; for example
			// books 12 and 34 give "12|34|", and an empty shelf gives "".
			paramsJson = new JSONObject();
			bHandler = true;
			String bookList = "";
			// Reads the shelf for CP 0 whatever mCpId is.
			ArrayList<NovelBook> bookShelfList = NovelBookshelfEngine.getInstance().getShelfItemsByCp(0);		
			if (bookShelfList != null) {
				for (NovelBook book : bookShelfList) {
					bookList += book.bookId + "|";
				}
			}
			try {
				paramsJson.put(JS_KEY_BOOK_SHELF, bookList);
			} catch (JSONException e) {
				bHandler = false;
			}
		}
		else if (sCommand.equalsIgnoreCase(JS_COMMAND_KEY_GETBOOKSHELF))
		{
			// Replies with an array of {bookid, readtime, readchapterid} objects, one for each
			// shelf book of CP 0.
			paramsJson = new JSONObject();
			bHandler = true;
			JSONArray bookArray = new JSONArray();
			
			try {
				ArrayList<NovelBook> bookShelfList = NovelBookshelfEngine.getInstance().getShelfItemsByCp(0);		
				if (bookShelfList != null) {
					for (NovelBook bookItem : bookShelfList) {
						JSONObject bookJson = new JSONObject();
						bookJson.put(JS_KEY_BOOK_ID, bookItem.bookId);
			    		NovelBookshelfEngine.getInstance().findOrCreateShelfItem(bookItem.bookId, 2, mCpId);
			    		bookJson.put(JS_KEY_READ_TIME, bookItem.lastReadTime);
			    		bookJson.put(JS_KEY_READ_CHAPTERID, bookItem.readChapterId);
			    		bookArray.put(bookJson);
					}
				}
					
				paramsJson.put(JS_KEY_BOOK_SHELF, bookArray);
			} catch (JSONException e) {
				bHandler = false;
			}
		}
		else if (sCommand.equalsIgnoreCase(JS_COMMAND_KEY_GETUSERINFO))
		{
			// Replies with the GUID, current user id, sid and skey; all are read before the try
			// block.
			paramsJson = new JSONObject();
			bHandler = true;
			
			String guid = BrowserEngine.getInstance().getGuidManager().getGuid();
			String sid = BrowserEngine.getInstance().getAccountManager().getSid();
			String account = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
			String skey = BrowserEngine.getInstance().getAccountManager().getCurrentAccount().skey;
			
			try {
				paramsJson.put(JS_KEY_GUID, guid);
				paramsJson.put(JS_KEY_ACCOUNT, account);
				paramsJson.put(JS_KEY_SID, sid);
				paramsJson.put(JS_KEY_SKEY, skey);
			} catch (JSONException e) {
				bHandler = false;
			}
		}
		else if (sCommand.equalsIgnoreCase(JS_COMMAND_KEY_GET_RECENT_BOOK)) {
			// Starts as unhandled, so rtncode is "-1" unless the downloading list has at least one
			// entry; the first entry supplies id, author and title.
			paramsJson = new JSONObject();
			bHandler = false;
			ArrayList<NovelBook> list = NovelBookshelfEngine.getInstance().getDownloadingItems(mCpId);
			if (list != null && list.size() > 0) {
				NovelBook currentBook = list.get(0);
				try {
					paramsJson.put(JS_KEY_BOOK_ID, currentBook.bookId);
					paramsJson.put(JS_KEY_BOOK_OWNER, currentBook.author);
					paramsJson.put(JS_KEY_BOOK_TITLE, currentBook.name);
					bHandler = true;
				} catch (JSONException e) {
					
				}
			}
		}
		else if (sCommand.equalsIgnoreCase(JS_COMMAND_KEY_IS_IN_SHELF)) {
			// Only rtncode is returned: "0" when the lookup for the int book id returns a book,
			// otherwise "-1".
			paramsJson = new JSONObject();
			bHandler = true;
			if (json != null) {
				try {
					int id = json.getInt(JS_KEY_BOOK_ID);
					String bookId = "" + id;
					
					NovelBook book = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(bookId, 0, mCpId);
			    		
					if (book == null){
						bHandler = false;
					}
				} catch (JSONException e) {
					bHandler = false;
				}
			}
			else {
				// With no JSON, the caller's handled flag decides rtncode.
				bHandler = handled;
			}
		}
		else if (sCommand.equalsIgnoreCase(JS_COMMAND_KEY_USER_INVALID) ||
				sCommand.equalsIgnoreCase(JS_COMMAND_KEY_LOGIN)) {
			// These two commands return null here. Their answers are sent later from the login
			// callbacks instead of immediately.
			return paramsJson;
		}
		// Runs for every branch that created an object, so each reply from this method carries
		// rtncode.
		if (paramsJson != null)  {
			if (bHandler == true) {
				try {
					paramsJson.put(JS_KEY_RTNCODE, "0");
				} catch (JSONException e) {

				}
			}
			else {
				try {
					paramsJson.put(JS_KEY_RTNCODE, "-1");
				} catch (JSONException e) {

				}
			}
		}
		return paramsJson;
	}
	
	/**
	 * Gives the address passed to the reader as the return channel: the page description in page
	 * mode, or the web view's current URL otherwise.
	 */
	private String getPVUrl() {
		String pvUrl = null;
		if (isNativePage()) {
			if (mNovelPage != null) {
				String url = mNovelPage.getDescription();
				// Keeps only the part after the first '#'; for example "list#cat=3" gives "cat=3".
				// A description without '#', or an empty one, is used as it is.
				if (!TextUtils.isEmpty(url) && url.contains("#")) {
					int nPos = url.indexOf("#");
					if (nPos < url.length()) {
						pvUrl = url.substring(nPos + 1);
					}
				}
				else {
					pvUrl= url;
				}
			}
		}
		else {
			if (mx5WebView != null) {
				pvUrl = mx5WebView.getUrl();
			}
		}
		return pvUrl;
	}

	/**
	 * Opens function window 106 with one argument read from resources, then records the callback
	 * so that onLoginSuccess can answer it.
	 */
	private void gotoLogin(String functionName) {
        Bundle args = new Bundle();
        args.putInt(ResourceHelper.getStringById(R.string.ao1), ResourceHelper.getInteger(R.integer.c));
		FunctionWindowManager.getInstance().openFunctionWindow(106, args);
		
        mNovelCommand.put(functionName, JS_COMMAND_KEY_LOGIN);
	}
	
	/**
	 * The mode depends only on mCpId, not on which constructor ran.
	 */
	private boolean isNativePage() {
		 
		 return mCpId == 0;
	}
	
	/**
	 * Copies the known book keys into a reader Bundle under its own key names. Keys absent from
	 * the JSON are left out. getString turns numbers into text, so a numeric bookid still becomes
	 * the "book_id" string.
	 */
	static public Bundle json2Bundle(JSONObject json) {
		Bundle params = new Bundle();
		// A JSONException stops copying at the failing key and keeps what came before. For
		// example, a non-int finish drops the thumbnail, last serial name and serial id.
		if (json != null) {
			try {
				if (json.has(JS_KEY_BOOK_ID))
					params.putString("book_id", json.getString(JS_KEY_BOOK_ID));
				if (json.has(JS_KEY_BOOK_TITLE))
					params.putString("book_title", json.getString(JS_KEY_BOOK_TITLE));
				if (json.has(JS_KEY_BOOK_OWNER))
					params.putString("book_author_name", json.getString(JS_KEY_BOOK_OWNER));
				if (json.has(JS_KEY_FINISH))
					params.putInt("book_is_finish", json.getInt(JS_KEY_FINISH));
				if (json.has(JS_KEY_BOOK_PIC_URL))
					params.putString("book_thumbnail_url",json.getString(JS_KEY_BOOK_PIC_URL));
				if (json.has(JS_KEY_LASTSERIALNAME))
					params.putString("book_last_serial_name", json.getString(JS_KEY_LASTSERIALNAME));
				if (json.has(JS_KEY_SERIAL_ID))
					params.putInt("book_serial_id", json.getInt(JS_KEY_SERIAL_ID));
			}
			catch (JSONException e) {
			}
		}
		return params;
	}
	
	/**
	 * Does nothing for an empty function name or a null object, and swallows any exception while
	 * delivering.
	 */
	private void sendJsFunction(final String jsFunc, JSONObject jsonObject) {
		if (!TextUtils.isEmpty(jsFunc) && jsonObject != null) {
			try {
				String jsUrluString = null;
				
				// pass the JSON object directly, or else as an escaped string argument
				if (EngineConfig.getInstance().isJsObjectArgSupported() == true) {
					// Example: function cb and object {"a":1} give
					// javascript:(cb.call(this,{"a":1})).
					jsUrluString = "javascript:(" + jsFunc + ".call(this," + jsonObject.toString()
				+ "))";
				}
				else {
					// Backslashes are escaped before quotes so that the added quote escapes are
					// not doubled. For example, {"a":"x"} is passed as the string "{\"a\":\"x\"}",
					// which script must parse itself.
					jsUrluString = "javascript:(" + jsFunc + ".call(this,"
							+ "\"" + jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"" + "))";	
				}
				
				// In page mode the script URL is handed to the page through onTitleChanged rather
				// than loaded directly.
				if (isNativePage()) {
					mNovelPage.onTitleChanged(jsUrluString);
				} 
				else {	
					mx5WebView.loadUrl(jsUrluString);
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * Recent requests as [time in ms, command, json, function]; ReqBrowser prunes entries older
	 * than 1000 ms while it scans the list.
	 */
	LinkedList<Object[]> mReqRec = new LinkedList<Object[]>();
	
	/**
	 * Script-facing entry point. It only de-duplicates and queues; all the real work happens in
	 * handleRequest on the main thread.
	 */
	@JavascriptInterface
	public void ReqBrowser(final String command, final String json, final String jsFunction) {
    	boolean bLive = true;
    	boolean bChanged = true;
    	final long time = System.currentTimeMillis();
    	// Null or empty arguments are stored as "" so that the equals comparisons below never hit
    	// null.
    	final Object[] params = new Object[4];
    	params[0] = time;
    	params[1] = TextUtils.isEmpty(command)? "" : command;
    	params[2] = TextUtils.isEmpty(json)? "" : json;
    	params[3] = TextUtils.isEmpty(jsFunction)? "" : jsFunction;
    	
    	// drop identical requests repeated within one second
    	Iterator<Object[]> iter = mReqRec.iterator();
    	while(iter.hasNext()) {
    		Object[] oRec = iter.next();
    		bLive = true;
    		// Example: a record made at t=5000 is kept for a call at t=5999 and removed at t=6000.
    		if((time - (Long)oRec[0]) >= 1000) {
    			bLive = false;
    		}
    		
    		if(!bLive) {
    			iter.remove();
    			continue;
    		}
    		
    		bChanged = true;
    		// bChanged stays true only when command, json and function all equal the new call's
    		// values.
    		for(int i = 1; i < oRec.length; ++i) {
    			if(i < oRec.length && (oRec[i].equals(params[i]))) {
    			} else {
    				bChanged = false;
    				break;
    			}
    		}
    		
    		// A full match ends the method, so the duplicate is neither recorded nor handled. For
    		// example, the same call at t=0 and t=400 runs once, while a call at t=1200 runs
    		// again.
    		if(!bChanged)
    			continue;
    		else
    			return;
    	}
    	// Records the accepted request so that repeats within the next second are dropped.
    	mReqRec.addLast(params);
		
		// The Bundle carries the original arguments, so null values reach handleRequest as null
		// rather than "".
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("sCommand", command);
		data.putString("jsonString", json);
		data.putString("functionString", jsFunction);
		msg.setData(data);
		msg.what = 0;
		// handled asynchronously on the main thread
		mUIHandler.sendMessage(msg);
	}
	/**
	 * After this call, head-image and login callbacks stop and mJsListener is no longer notified.
	 */
	public void destroy() {
		BrowserEngine.getInstance().getAccountManager().removeHeadImageListener(this);
		mJsListener = null;
	}
	
	/**
	 * Runs on the main thread through mUIHandler. Empty or unparsable JSON makes the whole call a
	 * no-op, with no action, no listener call and no reply.
	 */
	public void handleRequest(final String command, final String json, final String functionName) {
		boolean bHandler = true;
		JSONObject dataJson = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				dataJson = new JSONObject(json);
			} catch (JSONException e1) {
				
			}
		}
		if (dataJson != null) {
			// 小说平台，支持跳转内容或者跳转到页面
			if (command != null) {
				// Needs both url and page as keys. A missing key is caught silently, and an empty
				// url returns before the listener and the reply.
				if(command.equalsIgnoreCase(JS_COMMAND_KEY_GOTOPAGE)) {
					try {
						String url = dataJson.getString(JS_KEY_URL);
						String page = dataJson.getString(JS_KEY_PAGE);
						if (TextUtils.isEmpty(url)) {
							return;
						}
						// Sends page message 30 with the url to whichever of the two container
						// types hosts the page; the message is skipped when there is no page or
						// container.
						if ("forums".equalsIgnoreCase(page)) {
							Bundle args = new Bundle();
						    args.putString("book_quan_post_info_url", url);
						    if (mNovelPage != null) {
							    PageContainer pageContainer = mNovelPage.getListener();
							    if (pageContainer != null){
								    if(pageContainer instanceof NovelPageContainer) {
								    	NovelPageContainer container = (NovelPageContainer) pageContainer;
								    	container.postPageMessage(30, args, true);
								    }
							    	else if (pageContainer instanceof NovelPageContainer2) {
							    		NovelPageContainer2 container2 = (NovelPageContainer2)pageContainer;
										container2.sendPage(30, args, true);
									}
							    }
						    }
						}
						else if ("catalog".equalsIgnoreCase(page)) {
							// Closes activity 125 if it is open, then opens the store with the
							// relative url joined to the scheme and host of NovelUrls.BASE_URL and
							// URL-encoded as a query value.
							if (FunctionWindowManager.getInstance().getActivityById(125) != null) {
								NovelContentActivity contentActivity = (NovelContentActivity) FunctionWindowManager.getInstance().getActivityById(125);
								contentActivity.finishWithAnim(false);
							}
							String storeUrl = "qb://ext/novel/store/?url="
																	+ UrlUtils.encode(UrlUtils.getSchema(NovelUrls.BASE_URL) + UrlUtils.getHost(NovelUrls.BASE_URL) + url);
							BrowserEngine.getInstance().getTabManager().openUrl(storeUrl, (byte)39);
						}
					}
					catch (JSONException e) {

					}
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_OPENBOOK))
				{
					// ignore repeated clicks
					final long now = System.currentTimeMillis();	
					// Example: opens at t=10000 and t=11500 run only the first, while a third at
					// t=12100 runs again. A throttled call also skips the listener and the reply.
					if (now - mLastOpenTime < 2000) {
						return;
					}
					mLastOpenTime = System.currentTimeMillis();
					bHandler = true;
					
					try {
						// The base bundle comes from json2Bundle; the keys below add to it or
						// overwrite its values.
						Bundle params = json2Bundle(dataJson);
						// A missing bookid or serialid throws and falls to the catch, which still
						// opens the reader with the basic bundle.
						String bookId = dataJson.getString("bookid");
						int payType = 0;
						if (dataJson.has(JS_KEY_PAY_TYPE))
							payType = dataJson.getInt(JS_KEY_PAY_TYPE);

						int serialId = dataJson.getInt("serialid");
						int copyrightCpId = 0;
						if (dataJson.has(JS_KEY_COPYRIGHT_CPID)) {
							copyrightCpId = dataJson.getInt(JS_KEY_COPYRIGHT_CPID);
						}
						int cpId = mCpId;  //  当前的接入CP
						// 查找是否有该书的有关数据，获取其它字段
						NovelBook bookItem = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(bookId, 2, cpId);
						// A serial id of 0 or below means "resume": it takes the shelf item's
						// serial, or serial 1 with 0 words when the item lookup returns null.
						if (serialId <= 0) {
							if (bookItem != null) {
								params.putInt("book_serial_id", bookItem.getSerialId());
								params.putInt("book_serial_words_num", bookItem.serialWordsNum);
								params.putString("book_serial_name", bookItem.serialName);
							} else {
								params.putInt("book_serial_id", 1); // 缺省为第一话
								params.putInt("book_serial_words_num", 0);
							}
						} else {
							params.putInt("book_serial_id", serialId);
						}
						// Defaults to 100 when serialnum is missing or not numeric, such as "abc".
						int serialNum = 100;
						try {
							String strSerialNum = dataJson.getString(JS_KEY_BOOK_SERIAL_NUM);
							serialNum = Integer.parseInt(strSerialNum);
						} catch (NumberFormatException e) {
						} catch (JSONException e) {
						}
						params.putInt("book_serial_num", serialNum);
						params.putInt("book_copyright_cp_id", copyrightCpId);
						params.putString("book_serial_url", "");   //  不需要浏览器打开网页
						params.putString("book_from_where", ResourceHelper.getStringById(R.string.aom));
						params.putString("book_content_from_channel", getPVUrl());  // 返回地址
						params.putInt("book_pay_type", payType);
						// Also stores the pay type in the shared StatCollector, where other code
						// can read it.
						StatCollector.getInstance().payState = payType;
						params.putInt("book_import_src_cp_id", cpId);   //  接入CP
						params.putInt("book_user_cp_id", mCpId);   //  当前的接入CP
						params.putInt("book_use_words", 1);
						NovelReaderManager.getInstance().openNovelPage(21, params, true);
					} 
					catch (JSONException e) {
						// Fallback open that carries only the json2Bundle fields and the return
						// address; the reply then carries rtncode "0" only for commands that
						// getJSONObject answers.
						Bundle params = json2Bundle(dataJson);
						params.putString("book_content_from_channel", getPVUrl());  //  返回地址
						NovelReaderManager.getInstance().openNovelPage(21, params, true);
						bHandler = false;
					}
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_GETUSERINFO) ||
						command.equalsIgnoreCase(JS_COMMAND_KEY_GETOFFLINEPROGRESS) ||
						command.equalsIgnoreCase(JS_COMMAND_KEY_GETUSERBOOKSHELF) ||
						command.equalsIgnoreCase(JS_COMMAND_KEY_GETBOOKSHELF))
				{
					
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_OFFLINEBOOK))
				{
					
					try {
						// Re-parses the same string, which gives a result equal to dataJson.
						// bookid and serialnum must be ints, and booktitle must be present.
						dataJson = new JSONObject(json);
						SerialNavigator book = new SerialNavigator();
						int id = dataJson.getInt(JS_KEY_BOOK_ID);
						book.bookId = "" + id;
						book.name = dataJson.getString(JS_KEY_BOOK_TITLE);
						book.totalSerials = dataJson.getInt(JS_KEY_BOOK_SERIAL_NUM);
						book.copyrightId = 0;
						if (dataJson.has(JS_KEY_COPYRIGHT_CPID)) {
							book.copyrightId = dataJson.getInt(JS_KEY_COPYRIGHT_CPID);
						}
						
						book.currentCpId = mCpId;
						book.bookCasePage = 1;
						book.userCpId = mCpId;
						// Opening happens only in page mode with a page, since openBook needs that
						// page's container.
						if (mNovelPage != null) {
							NovelBookshelfEngine.getInstance().openBook(book,
									mNovelPage.getListener(), 303);
						}
						
					} catch (JSONException e1) {
						bHandler = false;
					}
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_SETBARTITLE))
				{
					try {
						// Both barpos (an int) and bartitle are required; if either is missing,
						// the update is skipped.
						int barPos = dataJson.getInt(JS_KEY_STORE_BAR_POS);			
						String barTitle = dataJson.getString(JS_KEY_STORE_BAR_TITLE);
						
						NovelReaderManager.getInstance().updateChapterInfo(barPos, barTitle);
					} catch (JSONException e) {
						bHandler = false;
					}	
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_ADD2BOOKSHELF))
				{
					// Starts as false and becomes true only after a book is actually added.
					bHandler = false;
			    	String pvUrl = getPVUrl();
			    	int cpId = mCpId;
					try {
						// cpid overrides mCpId as both the import source and the shelf CP of the
						// added book.
						if (dataJson.has(JS_KEY_COPYRIGHT_CPID)) {
							cpId = dataJson.getInt(JS_KEY_COPYRIGHT_CPID);
						}
						Bundle params = new Bundle();
						params.putInt("book_import_src_cp_id", cpId);
						params.putInt("shelf_cp_id", cpId); // 从哪里导入了书
						String bookId = "" + dataJson.getInt(JS_KEY_BOOK_ID);
						NovelBook book = new NovelBook();
						book.bookId = bookId;
						book.cpId = cpId;
			    		// When the shelf already knows the book, its reading position is copied so
			    		// the new entry keeps it.
			    		NovelBook bookItemFind = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(bookId, 2, cpId);	
						if (bookItemFind != null) { 
				    		book.readSerialInfo = bookItemFind.readSerialInfo;
				    		book.serialName = bookItemFind.serialName;
							book.serialWordsNum = bookItemFind.serialWordsNum;
							book.readPage = bookItemFind.readPage;
							book.readOffset = bookItemFind.readOffset;
						}
						// addShelfItem runs only after every JSON read has succeeded, so the catch
						// below sees no half-finished add.
						NovelBookshelfEngine.getInstance().addShelfItem(book, 311);
						NovelReaderManager.getInstance().showChapterHint(pvUrl, ResourceHelper.getStringById(R.string.as6), ResourceHelper.getStringById(R.string.as7), params);
						bHandler = true;
					} catch (JSONException e2) {
						// Fallback when cpid or bookid could not be read: it adds a bare book with
						// mCpId and the title, and it also needs an int bookid and a booktitle.
						NovelBook book = new NovelBook();
						try{
							book.bookId = "" + dataJson.getInt(JS_KEY_BOOK_ID);
							book.name = dataJson.getString(JS_KEY_BOOK_TITLE);
							cpId = mCpId;
							book.cpId = cpId;
							cpId = mCpId;
							Bundle params = new Bundle();
							params.putInt("book_import_src_cp_id", cpId);
							params.putInt("shelf_cp_id", cpId); // 从哪里导入了书
							
							NovelBookshelfEngine.getInstance().addShelfItem(book, 311);
							NovelReaderManager.getInstance().showChapterHint(pvUrl, ResourceHelper.getStringById(R.string.as6), ResourceHelper.getStringById(R.string.as7), params);
							bHandler = true;
						} catch (JSONException e) {
							bHandler = false;
						}
					}	
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_SHOWTOASTER))
				{
					try {
						// An empty text is replaced by a default string from resources; a missing
						// key shows nothing.
						String sContent = dataJson.getString(JS_KEY_TOASTER_CONTENT);
						if (TextUtils.isEmpty(sContent)) {
							sContent = ResourceHelper.getStringById(R.string.aup);
						}
						ToastHelper.showBottomToast(sContent, 0);
					} catch (JSONException e) {
					}				
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_OPENURLBYBROWSER)) {
					try {
						// Closes activity 125 if it is open before opening the URL in the browser;
						// a missing url does nothing.
						String sUrl = dataJson.getString(JS_KEY_URL);
						if (FunctionWindowManager.getInstance().getActivityById(125) != null) {
							NovelContentActivity contentActivity = (NovelContentActivity) FunctionWindowManager.getInstance().getActivityById(125);
							contentActivity.finishWithAnim(false);
						}
						BrowserEngine.getInstance().getTabManager().openUrl(sUrl, (byte)13);
					} catch (JSONException e) {
					}
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_PAYMENT))
				{
					// Fields read before a JSONException keep their values and the rest stay at
					// defaults, so payment still starts. For example, with no price the request
					// goes out with price 0, book id "" and pay type 0.
					int price = 0;
					int payType = 0;
					String bookId = "";
					int serialId = 0;
					try {
						price = dataJson.getInt(JS_KEY_PRICE);
						bookId = dataJson.getString(JS_KEY_BOOK_ID);
						payType = dataJson.getInt(JS_KEY_PAY_TYPE);
						if (dataJson.has(JS_KEY_BOOK_SERIAL_NUM)) {
							serialId = dataJson.getInt(JS_KEY_BOOK_SERIAL_NUM);
						}
					} catch (JSONException e) {
					}
					
					NovelStatTracker.getInstance().appendAction(10);
					NovelStatTracker.getInstance().appendAction(20);
					// Pay type 2 marks the host-VIP flag; any other value does not.
					boolean isHost = (payType == 2);
					NovelPayHandler novelPayHandler = new NovelPayHandler();
					PageContainer controllee = null;
					// Only page mode passes a container; web-view mode passes null.
					if (isNativePage()) { 
						controllee = mNovelPage.getListener();
					}
					novelPayHandler.startRequest(bookId,   //  bookId
							mCpId,	// 书的版权方cpid
							mCpId,	// 接入点的cpid
							serialId,	// serialId
							price,   //  price
							isHost,   //  isHostVipId
							false,   //  isSerial
							 controllee,   //  controllee
							 new NovelPayHandler.PayCallback(){

								 @Override
								 public void onPaySuccess(
										 NovelPayHandler.PayRequest request) {
									 ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.aty), 0); 
								 }

								 @Override
								 public void onPayFailed(
										 NovelPayHandler.PayRequest request,
										 NovelPayHandler.PayResult result) {
									
								 }
								 
							 });
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_LOGIN))
				{
					// The immediate reply is null for login, so the callback is answered later by
					// onLoginSuccess.
					gotoLogin(functionName);
				} 
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_PREPAY))
				{
					if (isNativePage()) {
						mNovelPage.getContext();
					}else {
						BrowserEngine.getInstance().getContext();
					}
					// Login runs against the current activity for mCpId. Its callbacks do nothing,
					// and the immediate reply is null for prepay.
					NovelLoginManager.getInstance().login(FunctionWindowManager.getInstance().getCurrentActivity(), new NovelLoginManager.LoginCallback() {
						
						@Override
						public void onSuccess() {
							
						}
						
						@Override
						public void onLoginRequired() {

						}
						
						@Override
						public void onFailure() {

						}
					}, mCpId);
					
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_CHAPTERLIST)) {
					// Opens reader page 25 with the json2Bundle fields, using mCpId as both the
					// import and user CP.
					Bundle params = json2Bundle(dataJson);
					params.putInt("book_import_src_cp_id", mCpId);
					params.putInt("book_user_cp_id", mCpId);
					NovelReaderManager.getInstance().openNovelPage(25, params, true);
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_OPEN_SHELF)) {
					// Opens reader page 22 for the shelf of mCpId, with page-from value 3.
					Bundle params = new Bundle();
					params.putInt("shelf_cp_id", mCpId);
					params.putInt("page_from_key", 3);
					NovelReaderManager.getInstance().openNovelPage(22, params, true);
				}
				else if (command.equalsIgnoreCase(JS_COMMAND_KEY_USER_INVALID)) {
					// Asks for a fresh login with the current account. The callback answers the
					// script itself, since getJSONObject returns null for this command.
					final AccountInfo userAccount = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
					AccountLoginManager.getInstance().requestLogin(userAccount, new AccountResultListener() {
						
						@Override
						public void onAccountResult(AccountInfo account, byte eCode) {
							// On success (code 0 and a non-null account) the reply holds the new
							// credentials and no rtncode; on failure it holds only rtncode "-1".
							JSONObject userJsonObject = new JSONObject();
							if (eCode == 0 && account != null) {
								String guid = BrowserEngine.getInstance().getGuidManager().getGuid();
								try {
									userJsonObject.put(JS_KEY_GUID, guid);
									userJsonObject.put(JS_KEY_ACCOUNT, account.getQQorWxId());
									userJsonObject.put(JS_KEY_SID, account.sid);
									userJsonObject.put(JS_KEY_SKEY, account.skey);
								} catch (JSONException e) {
									
								}
								sendJsFunction(functionName, userJsonObject);
							}else {
								try {
									userJsonObject.put(JS_KEY_RTNCODE, "-1");
								} catch (JSONException e) {
								
								}
								sendJsFunction(functionName, userJsonObject);
							}
						}
					});
				}
				// The listener hears every non-null command that reached this point, including
				// unknown ones, after the native action has run.
				if (mJsListener != null) {
					mJsListener.onJsCommand(command, dataJson);
				}
			}
			// The reply is built after the actions, so query commands report state as it stands
			// after them.
			if (null != functionName) {
				JSONObject paramsJson = getJSONObject(command, functionName, dataJson, bHandler);
				sendJsFunction(functionName, paramsJson);
			}
		}
	}
	
    /**
     * Binds the handler to the main looper so that handleRequest runs on the UI thread whatever
     * thread called ReqBrowser.
     */
    public void initHandler() {
    	mUIHandler = new Handler(Looper.getMainLooper() ) {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                	// Only message 0 is posted, by ReqBrowser; any other value is ignored.
                	case 0:
	                	Bundle data = msg.getData();
	            		String sCommand = data.getString("sCommand");
	            		String jsonString = data.getString("jsonString");
	            		String function = data.getString("functionString");
	            		
	                	handleRequest(sCommand, jsonString, function);
	                	break;
                }
            }
        };
    }

	@Override
	public void onLoginFailed(int eCode, String sMsg) {
		
	}

	/**
	 * Answers each callback parked by gotoLogin with the current GUID, user id, sid and skey.
	 */
	@Override
	public void onLoginSuccess() {
		// 处理需要登录才能处理的命令
		Set<Map.Entry<String, String>> set = new HashMap<String, String>(mNovelCommand).entrySet();
		for (Map.Entry<String, String> entry : set) {
			// 调用者，命令名
			String command = entry.getValue();
			String functionName = entry.getKey();
			
			// Only entries for the login command are answered and removed; any other entry stays
			// in the map.
			if (!TextUtils.isEmpty(command) && command.equalsIgnoreCase(JS_COMMAND_KEY_LOGIN)) {
				JSONObject json = new JSONObject();
				String guid = BrowserEngine.getInstance().getGuidManager().getGuid();
				String sid = BrowserEngine.getInstance().getAccountManager().getSid();
				String account = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
				String skey = BrowserEngine.getInstance().getAccountManager().getCurrentAccount().skey;
					
				try {
					json.put(JS_KEY_GUID, guid);
					json.put(JS_KEY_ACCOUNT, account);
					json.put(JS_KEY_SID, sid);
					json.put(JS_KEY_SKEY, skey);
				} catch (JSONException e) {
						
				}										
				sendJsFunction(functionName, json);	
				// Removing the entry stops a later login success from answering the same callback
				// twice.
				mNovelCommand.remove(functionName);
			}
		}
	}
	
	/**
	 * Head-image updates are ignored; the class registers for this listener for its login
	 * callbacks.
	 */
	@Override
	public void onGetHeadImage(String userId, byte[] bitmapBuff) {
		
	}
}
