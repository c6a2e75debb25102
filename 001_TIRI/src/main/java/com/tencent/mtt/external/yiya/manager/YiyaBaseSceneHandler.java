/*
 * Turns server scene responses and voice-to-text results into Handler messages and acts on them in
 * handleMessage on the main thread. handleScene decodes a WebViewSceneInfo from the response: type
 * 2 posts MSG_ADD_WEBVIEW, which caches the result in YiyaDataCache and shows it in a Yiya native
 * container or opens a new voice page; type 1 either stores tips and the main URL (bodyType -1) or
 * opens a URL or search. Strings travel in msg.obj and everything else in the Bundle given to
 * setData, so keys written in handleScene must match those read in handleMessage.
 */
package com.tencent.mtt.external.yiya.manager;

import TIRI.CacheData;
import TIRI.Voice2TxtRsp;
import TIRI.WebViewSceneInfo;
import TIRI.YiyaOtherOption;
import TIRI.YiyaRsp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.intent.IntentDispatcherActivity;
import com.tencent.mtt.browser.setting.SearchEngineManager2;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.yiya.inhost.IYiyaNativeContainer;
import com.tencent.mtt.external.yiya.inhost.YiyaWidgetActivity;
import com.tencent.mtt.external.yiya.view.IUiInterface;
import com.tencent.mtt.external.yiya.view.VoiceResMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类仅负责从YiyaManager分进来的消息处理和部分数据存储和处理
 */
public class YiyaBaseSceneHandler implements Handler.Callback {

	/**
	 * Source of the mic record manager and the UI (mUi) used when a result cannot be shown.
	 */
	YiyaManager mYiyaManager;
	
	/**
	 * Values used as msg.what; handleMessage ignores any code it does not list.
	 */
	static final int MSG_ADD_WEBVIEW = 1;
	static final int MSG_OPEN_URL = 2;
	static final int MSG_GETMAIN_URL = 3;
	static final int MSG_WEIXIN_TXT = 5;
	
	/**
	 * Bound to the main looper with this object as callback, so every posted message is handled in
	 * handleMessage on the UI thread whatever thread posted it.
	 */
	protected final Handler mHandler;
	
	public YiyaBaseSceneHandler(YiyaManager yiyaManager){
		mYiyaManager = yiyaManager;
		mHandler = new Handler(Looper.getMainLooper(), this);
	}
	
	/**
	 * Same as the four-argument form with no delay.
	 */
	protected final void addVoiceMessage(int msg, int iSecretType, String sOStr) {
		addVoiceMessage(msg, iSecretType, sOStr, 0);
	}
	
	/**
	 * arg1 carries iSecretType, arg2 is 0 and obj is the string.
	 */
	protected final void addVoiceMessage(int msg, int iSecretType, String sOStr, long delayTime) {
		Message message = Message.obtain(mHandler, msg, iSecretType, 0, sOStr);
		mHandler.sendMessageDelayed(message, delayTime);
	}

	/**
	 * Picks the index-th entry from the pipe-separated print and read strings of the response.
	 */
	protected String[] getTips(YiyaRsp response, int index) {
		return getLocalTips(response.sPrintStr, response.sReadStr, index);

	}

	/**
	 * The "\\|" regex splits on a literal pipe, e.g. print "a|b|c", read "x|y", index 2 gives
	 * ["c", null]; entries missing for that index stay null.
	 */
	protected String[] getLocalTips(String sPrintStr, String sReadStr, int index) {
		String[] vPrintTips = TextUtils.split(sPrintStr, "\\|");
		String[] vReadTips = TextUtils.split(sReadStr, "\\|");
		String[] localTips = new String[2];
		if (vPrintTips.length > index) {
			localTips[0] = vPrintTips[index];
		}

		if (vReadTips.length > index) {
			localTips[1] = vReadTips[index];
		}
		return localTips;
	}

	/**
	 * Posts the first vecText entry when present, else the VoiceResult object; returns false only
	 * when neither exists, and nothing is posted then.
	 */
	public boolean handlerWeixinText(Voice2TxtRsp voice2TxtRsp) {
		
		boolean handled = true;

		if (voice2TxtRsp.vecText != null && voice2TxtRsp.vecText.size() > 0) {
			String strTxt = voice2TxtRsp.vecText.get(0);
			Message msg = mHandler.obtainMessage(MSG_WEIXIN_TXT, strTxt);
			msg.sendToTarget();

		} else if (voice2TxtRsp.VoiceResult != null) {
			Message msg = mHandler.obtainMessage(MSG_WEIXIN_TXT,voice2TxtRsp.VoiceResult);
			msg.sendToTarget();
			
		} else {
			handled = false;
		}

		return handled;
	}

	/**
	 * Returns false on every path; the real work happens later through the posted messages. A
	 * failed decode of vcRes, or of a non-empty vcOtherOption, returns before anything is posted.
	 */
	public boolean handleScene(int reqId, int bodyType, YiyaRsp response, Bundle extraData) {
		if (response != null) {
			WebViewSceneInfo mWebviewRsp = new WebViewSceneInfo();
			YiyaOtherOption otherOption = new YiyaOtherOption();

			// vcOtherOption is optional: it is decoded only when present and non-empty, otherwise
			// otherOption keeps its defaults.
			if (YiyaWupDataFactory.decode(mWebviewRsp, response.vcRes) == false
					|| (response.vcOtherOption != null
							&& response.vcOtherOption.length > 0
							&& YiyaWupDataFactory.decode(otherOption, response.vcOtherOption) == false)) {
				return false;
			}
			// Strips a leading "搜索" (search), e.g. "搜索天气" becomes "天气", so the remaining text is
			// the query.
			boolean isStartwithSearch = response.sOStr.startsWith("搜索");
			if (isStartwithSearch) {
				response.sOStr = response.sOStr.substring("搜索".length());
			}

			// Type 2 is a result page to add; types other than 1 and 2 post nothing.
			if (mWebviewRsp.iType == 2) {
				
			    // Order is print, read, query; MSG_ADD_WEBVIEW checks strSrc[2] for the query.
			    String[] strSrc = new String[]{response.sPrintStr,response.sReadStr,response.sOStr};
				Message msg = mHandler.obtainMessage(MSG_ADD_WEBVIEW, strSrc);
				// A caller-supplied bundle is reused and written into, so the caller's Bundle
				// gains these keys.
				if(extraData == null)
				{
					extraData = new Bundle();
				}
				extraData.putSerializable("mWebviewRsp", mWebviewRsp);
				extraData.putSerializable("otherOption", otherOption);
				extraData.putInt("iSessionStatus", response.iSessionStatus);
				extraData.putInt("iScene", response.iScene);
				extraData.putInt("iOpCMD", response.iOpCMD);
				msg.setData(extraData);
				msg.sendToTarget();
				
			} else if(mWebviewRsp.iType == 1){
				// bodyType -1 only records tips and the main result URL; no page is opened.
				if(bodyType == -1){
					String strContent = mWebviewRsp.vcContent;

					StringBuilder sb = new StringBuilder();
					try {
						// vcContent is read as JSON with a "vTip" array joined with "|", e.g.
						// ["a","b"] gives "a|b", the same format getLocalTips splits; a parse
						// error still saves whatever was joined so far, possibly an empty string.
						JSONObject jsObj = new JSONObject(strContent);
						JSONArray jsArray = (JSONArray) jsObj.get("vTip");
						for(int i=0;i<jsArray.length();i++){
							String tip = jsArray.getString(i);
							sb.append(tip);
							if(i!=jsArray.length()-1){
								sb.append("|");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BrowserEngine.getInstance().getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					LogUtils.d("devlog", "[handleScene] sb.toString():"+sb.toString());
					editor.putString("yiyaTips", sb.toString());
					// commit writes synchronously before the message is posted.
					editor.commit();

					String strUrl = mWebviewRsp.sUrl;
					Message msg = mHandler.obtainMessage(MSG_GETMAIN_URL, response.sOStr);
					if (extraData ==null ){
						Bundle extraNewData = new Bundle();
						extraNewData.putString("strUrl", strUrl);
						msg.setData(extraNewData);
					}else{
						extraData.putString("strUrl", strUrl);
						msg.setData(extraData);
					}

					msg.sendToTarget();

				}else{
					// Any other body type opens the result URL, or a search for the query when the
					// URL is empty.
					String strUrl = mWebviewRsp.sUrl;
					Message msg = mHandler.obtainMessage(MSG_OPEN_URL, response.sOStr);
					if (extraData ==null ){
						Bundle extraNewData = new Bundle();
						extraNewData.putString("strUrl", strUrl);
						msg.setData(extraNewData);
					}else{
						extraData.putString("strUrl", strUrl);
						msg.setData(extraData);
					}


					msg.sendToTarget();
				}

			}
		} else {
			Log.d(getClass().getName(), "received error wup response");
		}
		return false;				
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {			
		case MSG_OPEN_URL: {
			String strUrl = msg.getData().getString("strUrl");
			
			// With no URL, the recognized text stored in msg.obj is turned into a search engine
			// URL.
			if (TextUtils.isEmpty(strUrl)) {
				String strOStr = (String) msg.obj;
				SearchEngineManager2 searchEng = BrowserEngine.getInstance().getSearchEngineManager();
				strUrl = searchEng.getUrl(strOStr);
			}
			BrowserEngine.getInstance().loadUrl(strUrl, (byte)16, 33);

			break;
		}
		case MSG_ADD_WEBVIEW: {
			String[] strSrc = (String[]) msg.obj;
			Bundle extraData = msg.getData();

			WebViewSceneInfo mWebviewRsp = (WebViewSceneInfo) extraData.getSerializable("mWebviewRsp");
			YiyaOtherOption otherOption = (YiyaOtherOption) extraData.getSerializable("otherOption");
			int iSessionStatus = extraData.getInt("iSessionStatus");
			// handleScene never writes "bodyType", so this is 0 unless the caller's extraData
			// already held it.
			int iBodyType = extraData.getInt("bodyType");
			int iScene = extraData.getInt("iScene");
			int iOpCMD = extraData.getInt("iOpCMD");

			// Shows the page only with a decoded scene that has a URL and either non-empty query
			// text or bodyType 4; otherwise the mic button goes to state 4 and the
			// unrecognized-voice tip with a retry hint is shown.
			if (mWebviewRsp != null
					&& !TextUtils.isEmpty(mWebviewRsp.sUrl)
					&& (!TextUtils.isEmpty(strSrc[2]) || iBodyType == 4)) {
				
				addWebView(mWebviewRsp, msg.getData(), strSrc, otherOption, iSessionStatus, iScene, iOpCMD);
				
			} else {
				YiyaMicRecordManager micMgr = mYiyaManager.getMicRecordManager();
				if (micMgr != null) {
					micMgr.setButtonState(4);
				}
				IUiInterface ui = mYiyaManager.mUi;
				if (ui != null) {
					int resId_retry = VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_system_voice_retry);
					String strTip = ResourceHelper.getString(resId_retry);
					int resId_unrecogernize = VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_unrecogernize_tip);
					ui.showTipView(ResourceHelper.getString(resId_unrecogernize), strTip);
				}

			}
	  break;
	}
	
		// Saves the URL both in settings and in the cache; the YiyaDataCache constructor reads it
		// back from settings.
		case MSG_GETMAIN_URL:{
			String strUrl = msg.getData().getString("strUrl");
			if(!TextUtils.isEmpty(strUrl)){
				BrowserEngine.getInstance().getPublicSettingManager().setYiyaResultUrl(strUrl);
				YiyaDataCache.getInstance().strMainUrl = strUrl;
				
			}
			break;
		}
		// Hands the recognized text (a String or the VoiceResult object) to the mic record
		// manager.
		case MSG_WEIXIN_TXT:
			YiyaMicRecordManager micMgr = mYiyaManager.getMicRecordManager();
			if (micMgr != null) {
				micMgr.onGetResponce(msg.obj);
			}
			break;
		}
		return false;
	}

	/**
	 * Appends the result to the cache and then shows it: it goes into the current Yiya container
	 * if there is one, otherwise onto a new voice page, through MainActivity when the main
	 * activity is not on top.
	 */
	private void addWebView(WebViewSceneInfo webviewSceneInfo, Bundle extraData, String[] strSrc,
							YiyaOtherOption otherOption, int iSessionStatus, int iScene, int iOpCMD) {
		// 加到缓存列表
		CacheData cacheData = new CacheData();
		cacheData.webViewSceneInfo = webviewSceneInfo;
		cacheData.otherOption = otherOption;
		cacheData.sessionStatus = iSessionStatus;
		cacheData.strString = strSrc;
		cacheData.iScene = iScene;
		cacheData.iOpCMD = iOpCMD;
		YiyaDataCache.getInstance().vCacheData.add(cacheData);

		// 当前页面是语音原生页，就直接在语音原生页上添加子页，否则新建一张语音原生页

		BrowserPage currentWebview = BrowserEngine.getInstance().getCurrWebView();

		if (currentWebview == null || currentWebview instanceof IYiyaNativeContainer == false) {
			if (FunctionWindowManager.getInstance().isMainActivityOnTop()) {
				BrowserEngine.getInstance().loadUrl("qb://ext/voice" + YiyaDataCache.getInstance().getCount(),
						33, (byte)16, extraData);
			} else {
				// The main activity is in the background, so MainActivity is started with the page
				// data in the intent.
				Uri uri = Uri.parse("qb://ext/voice" + YiyaDataCache.getInstance().getCount());
				Intent i = new Intent("com.android.browserirob.action.VIEW_IN_CURRENT", uri);
				i.putExtra("fromWhere", (byte) 16);
				i.putExtra("yiyaPageData", extraData);

				Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
				if (activity != null) {
					i.setClass(BrowserEngine.getInstance().getApplicationContext(), MainActivity.class);
					// From the widget activity, a "widget" or "notification" key logs a stat and
					// switches the action, and the key is forwarded with self_request false; any
					// other activity sets self_request true.
					if (activity instanceof YiyaWidgetActivity) {
						YiyaWidgetActivity yiyaActivity = (YiyaWidgetActivity) activity;

						String keyPID = yiyaActivity.getIntentKeyPID();
						if (keyPID != null) {
							if(keyPID.equalsIgnoreCase("widget")){
								StatManager.getInstance().userBehaviorStatistics("N455");
								i.setAction("com.android.browserirob.action.VIEW");
							}else if(keyPID.equalsIgnoreCase("notification")){
								StatManager.getInstance().userBehaviorStatistics("N452");
								i.setAction("com.android.browserirob.action.VIEW");	
							}
							i.putExtra("KEY_PID", keyPID);
							i.putExtra("self_request", false);
						}
					} else {
						i.putExtra("self_request", true);
					}
					activity.startActivity(i);
					// The widget activity closes once it has handed the page to MainActivity.
					if (activity instanceof YiyaWidgetActivity) {
						activity.finish();
					}
				}
			}
		} else {
			// An existing container is reused; if the main activity is not on top it is brought
			// forward first and the cached entry is marked externBack.
			if (!FunctionWindowManager.getInstance().isMainActivityOnTop()) {
				Intent i = new Intent(BrowserEngine.getInstance().getApplicationContext(), IntentDispatcherActivity.class);
				Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
				if (activity != null && activity instanceof YiyaWidgetActivity) {
					activity.startActivity(i);
					activity.finish();
				} else {
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					BrowserEngine.getInstance().getApplicationContext().startActivity(i);
				}
				// cacheData is already in the vector, so setting the flag here changes the cached
				// entry itself.
				cacheData.externBack = true;
			}

			IYiyaNativeContainer yiyaContainer = (IYiyaNativeContainer) currentWebview;
			yiyaContainer.appendContent();
		}
	}
	


}
