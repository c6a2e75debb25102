/*
 * Bridge object called by the article page's JavaScript, turning most requests into numbered
 * messages on the supplied handler. Replies go back to the page as javascript: URLs posted in
 * message 12 for the handler to run. ReqBrowser dispatches named actions with JSON parameters. A
 * few actions read, write, delete or clear small string files kept under the read web cache
 * directory, with each key confined to that directory. The reader view supplied as data source
 * provides the share bundle and the summary data used to describe an article.
 */
package com.tencent.mtt.external.news.article;

import MTT.ReadOpInfo;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.jsapi.Packages;
import com.tencent.mtt.external.read.ReadArticleInfo;
import com.tencent.mtt.external.read.ReadManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge
{
	private Handler handler = null;
	private SummaryReaderView dataSource = null;

	/**
	 * The handler receives every request and reply message; dataSource is read by openShare and by
	 * the getTitle action.
	 */
	public JsBridge(Handler handler, SummaryReaderView dataSource)
	{
		this.handler = handler;
		this.dataSource = dataSource;
	}

	/**
	 * Field names looked up in the JSON params sent by the page.
	 */
	public String KEY_URL = "url";
	public String KEY_QUICK_LINK_APP_ID = "id";

	public final String KEY_QUA = "qua";
	public final String KEY_GUID = "guid";
	public String KEY_LOCAL_KEY = "key";
	public String KEY_LOCAL_COMMENT_NUM = "num";
	public String KEY_LOCAL_VALUE = "localcontent";

	public String KEY_SUMMARY_ID = "articleId";



	public void reloadContent()
	{
		handler.sendMessage(handler.obtainMessage(10));
	}

	/**
	 * Message 7 carries the id boxed as an Integer in obj, and the install action relies on this.
	 */
	public void addToFastlink(int uniId)
	{
		Message msg = handler.obtainMessage(7, Integer.valueOf(uniId));
		handler.sendMessage(msg);
	}

	/**
	 * Returns a JSON string with the default user agent under qua and the guid under guid. Any
	 * exception while building it returns null instead of throwing.
	 */
	public String getBrowserParam()
	{
		String ret = null;
		try
		{
			JSONObject param = new JSONObject();
			param.put(KEY_QUA, UserAgentUtils.getDefaultUserAgent());
			param.put(KEY_GUID, BrowserEngine.getInstance().getWupFactory().getGuid());
			ret = param.toString();
		}
		catch (Exception e)
		{
			ret = null;
		}

		return ret;
	}

	// 打开原始网页
	public void openWebSourceInCurWindow()
	{
		handler.sendEmptyMessage(3);
	}

	// 打开微博来源
	public void openWeiBoSource()
	{
		Message msg = handler.obtainMessage(6);
		handler.sendMessage(msg);
	}

	// 打开本地大图
	public void openNativePicViewer(String url)
	{
		Message msg = handler.obtainMessage(5);
		msg.obj = url;
		handler.sendMessage(msg);
	}

	// 打开当前频道
	public void openCurrentChannel()
	{
		Message msg = handler.obtainMessage(8);
		handler.sendMessage(msg);
	}

	// 打开分享
	public void openShare()
	{
        ReadOpInfo opInfo = new ReadOpInfo();
        opInfo.opType = 123 ;
        StatManager3.getInstance().reportReadOp(opInfo);
		// The share stat with op type 123 is reported before the bundle is handed to the engine's
		// share call.
		BrowserEngine.getInstance().share(dataSource.getShareBundle());
	}

	// 打开更多频道
	public void openMoreChannel()
	{
		Message msg = handler.obtainMessage(11);
		handler.sendMessage(msg);
	}

	// 按URL打开频道
	public void openCurrentChannelByUrl(String uri)
	{
		// A null or empty uri posts nothing and reports no stat. Otherwise message 2 carries the
		// uri and op type 80 is recorded.
		if (!TextUtils.isEmpty(uri))
		{
			Message msg = handler.obtainMessage(2);
			msg.obj = uri;
			handler.sendMessage(msg);
            ReadOpInfo opInfo = new ReadOpInfo();
            opInfo.opType = 80 ;
            StatManager3.getInstance().reportReadOp(opInfo);
		}

	}

	// 打开网页
	public void openUrl(String url)
	{
		// Unlike openCurrentChannelByUrl, the url is not checked, so a null or empty value still
		// posts message 13.
		Message msg = handler.obtainMessage(13, url);
		handler.sendMessage(msg);
	}

	/**
	 * 处理前端发来的请求，结果通过callBack回调给JS
	 */
	public void ReqBrowser(String action, String params, String callBack)
	{
		// Actions match case-insensitively, and a null or unknown action does nothing. When params
		// can't be parsed or lacks a field, the JSONException is swallowed and no callback runs.
		if (action != null)
		{
			if (action.equalsIgnoreCase("checkInstall"))
			{
				JSONObject obj;
				try
				{
					obj = new JSONObject(params);
					int id = obj.getInt(KEY_QUICK_LINK_APP_ID);
					// Reply codes are -2 when the id is not positive, -1 when it is positive but
					// absent from the snapshot manager, and 1 when present; for example, id 0
					// gives -2.
					int resCode = -2;

					if (id > 0)
					{
						resCode = -1;
						if (BrowserEngine.getInstance().getSnapshotManager().hasApp(id))
							resCode = 1;
					}
					callJsWithResCode(callBack, resCode);
				}
				catch (JSONException e)
				{
				}
			}
			else if (action.equalsIgnoreCase("install"))
			{
				int resCode = 0;
				JSONObject obj;
				try
				{
					obj = new JSONObject(params);
					int id = obj.getInt(KEY_QUICK_LINK_APP_ID);
					// A positive id is queued with resCode 0 without checking whether it is
					// already present, while a zero or negative id replies -3.
					if (id > 0)
						addToFastlink(id);
					else
						resCode = -3;
					callJsWithResCode(callBack, resCode);
				}
				catch (JSONException e)
				{
				}
			}
            else if(action.equalsIgnoreCase("openPicView"))
            {
                try
                {
                    JSONObject obj = new JSONObject(params);
                    String url = obj.getString(KEY_URL);
                    openNativePicViewer(url);
                    // Replies 0 as soon as the viewer message is queued, not when the viewer
                    // opens.
                    callJsWithResCode(callBack, 0);
                }
                catch (JSONException e)
                { }
            }
            else if(action.equalsIgnoreCase("isApkInstalled"))
            {
                // params is passed on unparsed here and in startApk, so these two actions never
                // reach the JSON error path.
                int resCode = Packages.jsCallCheckPackageExist(params);
                callJsWithResCode(callBack, resCode);
            }
            else if(action.equalsIgnoreCase("startApk"))
            {
                Packages.jsCallRunApk(params);
                // startApk always replies 0, whatever jsCallRunApk did.
                int resCode = 0;
                callJsWithResCode(callBack, resCode);
            }
            else if(action.equalsIgnoreCase("openNews"))
            {
                try
                {
                    JSONObject obj = new JSONObject(params);
                    String url = obj.getString(KEY_URL);

                    // Message 14 is queued first, then the reply 0 and then the op type 121 stat.
                    Message msg = handler.obtainMessage(14, url);
                    handler.sendMessage(msg);

                    int resCode = 0;
                    callJsWithResCode(callBack, resCode);

                    ReadOpInfo opInfo = new ReadOpInfo();
                    opInfo.opType = 121 ;
                    StatManager3.getInstance().reportReadOp(opInfo);
                }
                catch (JSONException e)
                { }
            }
			else if (action.equalsIgnoreCase("getlocal"))
			{
				try
				{
					JSONObject obj = new JSONObject(params);
					String key = obj.getString(KEY_LOCAL_KEY);
					// A missing or unreadable file gives null. Android's JSONObject.put removes a
					// key whose value is null, so the page then receives an object without
					// resCode.
					callJsWithResString(callBack, readLocalFile(key));
				}
				catch (JSONException e)
				{
				}
			}
            else if (action.equalsIgnoreCase("setlocal"))
            {
                try
                {
                    JSONObject obj = new JSONObject(params);
                    String key = obj.getString(KEY_LOCAL_KEY);
                    String value = obj.getString(KEY_LOCAL_VALUE);
                    // Replies 1 when the string was written, and 0 when the key is rejected or
                    // writing fails.
                    int resCode = writeLocalFile(key, value);
                    callJsWithResCode(callBack, resCode);
                }
                catch (JSONException e)
                { }
            }
            else if (action.equalsIgnoreCase("deleteLocal"))
            {
                try
                {
                    JSONObject obj = new JSONObject(params);
                    String key = obj.getString(KEY_LOCAL_KEY);
                    int resCode = deleteLocalFile(key);
                    callJsWithResCode(callBack, resCode);
                }
                catch (JSONException e)
                { }
            }
            else if (action.equalsIgnoreCase("clearLocal"))
            {
                // Deletes the whole cache directory, not just one key, and replies 1 or 0.
                int resCode = clearLocalData();
                callJsWithResCode(callBack, resCode);
            }
            else if(action.equalsIgnoreCase("updatecmtnum"))
            {
                try
                {
                    JSONObject obj = new JSONObject(params);
                    int comment_num =  obj.getInt(KEY_LOCAL_COMMENT_NUM);
                    // No reply is sent; the count travels in arg1 of message 15.
                    Message msg = handler.obtainMessage(15);
                    msg.arg1 = comment_num;
                    handler.sendMessage(msg);
                }
                catch (JSONException e)
                { }
            }
            else if (action.equalsIgnoreCase("getTitle"))
            {
                try
                {
                    // Message 19 is sent before params is parsed, so it goes out even when the
                    // rest of the action fails.
                    handler.sendEmptyMessage(19);
                    JSONObject json = new JSONObject(params) ;
                    String id = json.getString(KEY_SUMMARY_ID);
                    // The article is looked up in the summary adapter under the view's key first,
                    // then in ReadManager. If both miss, callJsWithArticleInfo throws on the null
                    // inside its own try and no reply is sent.
                    ReadArticleInfo readinfo = dataSource.summaryData.adapter.findPageInfo(id, dataSource.summaryData.key);
                    if(null == readinfo)
                    {
                        readinfo = ReadManager.getInstance().getReadItem(id);
                    }
                    callJsWithArticleInfo(callBack, readinfo);
                }
                catch (Exception e)
                { }
            }
            else if (action.equalsIgnoreCase("getContent"))
            {
                try
                {
                    handler.sendEmptyMessage(19);
                    JSONObject json = new JSONObject(params) ;
                    String key = json.getString(KEY_SUMMARY_ID);
                    String content = ReadManager.getInstance().getSummaryDesc(key);

                    if(!TextUtils.isEmpty(content))
                    {
                        // Line breaks are removed and single quotes become &acute;, so it's
                        // becomes it&acute;s.
                        String ct = StringUtils.removeNextLine(content).replace("'", "&acute;");
                        callJsWithContent(callBack, ct) ;
                    }
                    else
                    {
                        // With no summary text, message 18 carries the callback name, not any
                        // content.
                        sendMessageWithText(callBack);
                    }
                }
                catch (JSONException e)
                { }
            }
		}
	}

	/**
	 * Reads one string stored by writeUTF. A rejected key, a missing file or a read error returns
	 * null, and the stream is closed in every case.
	 */
	private String readLocalFile(String key)
    {
        long start = System.currentTimeMillis();
        String ret = null;

        File readFile = getLocalFile(key);
        if(readFile != null && readFile.exists())
        {
            DataInputStream dis = null;
            try
            {
                dis = new DataInputStream(FileUtils.openInputStream(readFile));
                ret = dis.readUTF();
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (dis != null)
                {
                    try
                    {
                        dis.close();
                    }
                    catch (IOException ioException)
                    {
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns 1 only after writeUTF completes and 0 otherwise. writeUTF rejects a string whose
     * encoded form exceeds 65535 bytes with a UTFDataFormatException, which is an IOException, so
     * very long values also give 0.
     */
    private int writeLocalFile(String key, String content)
    {
        int value = 0;

        File readFile = getLocalFile(key);
        if (readFile == null)
        {
            return value;
        }
        DataOutputStream dos = null;
        try
        {
            if (!readFile.exists())
            {
                readFile.createNewFile();
            }

            dos = new DataOutputStream(FileUtils.openOutputStream(readFile));
            dos.writeUTF(content);
            value  = 1;
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (Exception e)
                {
                }
            }
        }

        return value;
    }

    /**
     * Returns 0 when the key is rejected or the file is absent.
     */
    private int deleteLocalFile(String key)
    {
        long start = System.currentTimeMillis();
        int value = 0;

        DataInputStream dis = null;

        File file = getLocalFile(key);
        if(file != null && file.exists())
        {
            try
            {
                file.delete();
                value = 1;
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (null != dis)
                {
                    try
                    {
                        dis.close();
                    }
                    catch (IOException ioException)
                    {
                    }
                }
            }
        }

        return value;
    }

    /**
     * Returns the cache file for key only when its canonical path lies inside the canonical cache
     * directory, so a key resolving elsewhere, for example through .., gives null. A separator is
     * appended to the base before the prefix test: with base /c/read, the file /c/readx/f is
     * refused because it does not start with /c/read/.
     */
    private File getLocalFile(String key)
    {
        File file = BrowserFileHelper.getReadWebCacheFile(key);
        File dir = BrowserFileHelper.getReadWebCacheDir();
        if (file == null || dir == null)
        {
            return null;
        }
        try
        {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            if (path.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
            {
                return file;
            }
        }
        catch (IOException e)
        {
        }
        return null;
    }

    /**
     * Removes the read web cache directory itself through FileUtils.delete. The result is 1 when
     * no exception was thrown, and 0 when the directory was absent or deletion threw.
     */
    private int clearLocalData()
    {
        long start = System.currentTimeMillis();
        int value = 0;

        File file = BrowserFileHelper.getReadWebCacheDir();
        if (file != null && file.exists())
        {
            try
            {
                FileUtils.delete(file);
                value = 1;
            }
            catch (Exception e)
            {
            }
        }
        return value;
    }

	// 以字符串resCode回调JS
	private void callJsWithResString(String callback, String resCode)
	{
		// With the new bridge, the JSON goes into the call as an object literal. Otherwise it is
		// passed as a double-quoted string, with backslashes escaped before quotes so the added
		// backslashes are not doubled; for example, {"resCode":"a"} becomes {\"resCode\":\"a\"}
		// inside the quotes.
		try
		{
			// Nothing is sent when the callback name is null or empty. Otherwise the script goes
			// out as message 12 in the form javascript:(callback.call(this,arg)).
			if (!TextUtils.isEmpty(callback))
			{
				JSONObject json = new JSONObject();
				json.put("resCode", resCode);
				String param = "";
				if (EngineConfig.getInstance().isNewJsBridge())
				{
					param = "(" + callback + ".call(this," + json.toString() + "))";
				}
				else
				{
					String jsonSource = json.toString();
					jsonSource = jsonSource.replace("\\", "\\\\").replace("\"", "\\\"");
					param = "(" + callback + ".call(this,\"" + jsonSource + "\"))";
				}
				String url1 = "javascript:" + param;
				Message ms = handler.obtainMessage(12, url1);
				handler.sendMessage(ms);
			}
		}
		catch (Exception e)
		{
		}
	}

	// 以int型resCode回调JS
	private void callJsWithResCode(String callback, int resCode)
	{
		try
		{
			if (!TextUtils.isEmpty(callback))
			{
				JSONObject json = new JSONObject();
				json.put("resCode", resCode);
				String param = "";
				if (EngineConfig.getInstance().isNewJsBridge())
				{
					param = "(" + callback + ".call(this," + json.toString() + "))";
				}
				else
				{
					String jsonSource = json.toString();
					// Only quotes are escaped here, since the JSON for a single int, such as
					// {"resCode":-1}, contains no backslashes.
					jsonSource = jsonSource.replace("\"", "\\\"");
					param = "(" + callback + ".call(this,\"" + jsonSource + "\"))";
				}
				String url1 = "javascript:" + param;
				Message ms = handler.obtainMessage(12, url1);
				handler.sendMessage(ms);
			}
		}
		catch (Exception e)
		{
		}
	}

    /**
     * Replies with an object literal whatever the bridge flag says. The object holds title (left
     * out when null), srcName, time, cmtNum and offline.
     */
    private void callJsWithArticleInfo(String callback, ReadArticleInfo info)
    {
        try
        {
            if (!TextUtils.isEmpty(callback))
            {
                JSONObject json = new JSONObject();

                String srcName = "";
                String time = "";

                if(info.title != null)
                    json.put("title", info.title);

                if(info.category != null)
                    srcName = info.category;

                // srcName is the category when non-empty, else the summary title when that is
                // non-null, else an empty string.
                if (!TextUtils.isEmpty(srcName) || dataSource.summaryData.title == null)
                {
                    json.put("srcName", srcName);
                }
                else
                {
                    json.put("srcName", dataSource.summaryData.title);
                }

                // A lastModified of 0 or less leaves time as an empty string.
                if(info.lastModified > 0)
                    time = ChannelInfo.formatTime(info.lastModified);
                json.put("time", time);

                json.put("cmtNum", info.viewCount);

                boolean offline = false;
                // offline is true only for loadState 1.
                if(info.loadState == 1)
                    offline = true;

                json.put("offline", offline);

                String param = "(" + callback + ".call(this," + json.toString() + "))";

                String url1 = "javascript:" + param;
                Message ms = handler.obtainMessage(12, url1);
                handler.sendMessage(ms);
            }
        }
        catch (Exception e)
        {
        }
    }

    private void callJsWithContent(String callback, String content)
    {
        try
        {
            if (!TextUtils.isEmpty(callback))
            {
                JSONObject json = new JSONObject();
                // Each <link ...> tag is removed up to its first >, so a<link rel=x>b becomes ab.
                // A null content throws here and the catch swallows it, so no reply goes out.
                content = content.replaceAll("<\\s*link.*?>", "");
                json.put("content", content);
                String param = "(" + callback + ".call(this," + json.toString() + "))";

                String url1 = "javascript:" + param;
                Message ms = handler.obtainMessage(12, url1);
                handler.sendMessage(ms);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Posts message 18 with the given string when it is non-empty.
     */
    private void sendMessageWithText(String content)
    {
        try
        {
            if (!TextUtils.isEmpty(content))
            {
                Message ms = handler.obtainMessage(18, content);
                handler.sendMessage(ms);
            }
        }
        catch (Exception e)
        {
        }
    }
}
