/*
 * Exposes @JavascriptInterface methods that a web card page calls with a JSON options string, the
 * names of a success and an error JavaScript function, and a callback id. Each method does its
 * native work and replies by building a "javascript:(fn).call(this,id,payload)" URL and passing it
 * to YiyaJsHelper.loadUrl. The scene info, strings, session status and scene and command codes
 * given to the constructor supply the payloads for getData and getStatus. Location is
 * asynchronous: getLbs saves its callback names and id in fields and starts location through a
 * lazily loaded plugin manager, and onLocationEnd later reads those fields to reply. Opening the
 * record dialog is posted to a main-looper Handler, whose callback is this class.
 */
package com.tencent.mtt.external.yiya.view;

import android.webkit.JavascriptInterface;

import TIRI.WebViewSceneInfo;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.Base64Utils;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.setting.SearchEngineManager2;
import com.tencent.mtt.external.yiya.manager.IYiyaLBSManagerProxy;
import com.tencent.mtt.external.yiya.manager.YiyaLBSListener;
import com.tencent.mtt.external.yiya.manager.YiyaManager;
import com.tencent.mtt.external.yiya.manager.YiyaWupDataFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCardJsExtensions implements YiyaLBSListener, Handler.Callback
{
    static final String TAG = "WebCardJsExtensions";

    /**
     * Success function name from the most recent getLbs call. onLocationEnd reads it when the
     * result arrives, so a second getLbs made before the first result comes in sends that reply to
     * the newer caller.
     */
    String strLbsSucc;

    /**
     * Error function name from the most recent getLbs call, with the same lifetime as strLbsSucc.
     */
    String strLbsErr;

    /**
     * Callback id paired with strLbsSucc and strLbsErr. It keeps its last value between calls and
     * is 0 until the first getLbs.
     */
    long lbsCallbackId;

    /**
     * Bound to the main looper with this object as its callback, so work posted from a
     * JavascriptInterface method, which WebView calls on its own background thread, runs in
     * handleMessage on the UI thread.
     */
    Handler mHandler  = new Handler(Looper.getMainLooper(), this);

    /**
     * Created on first use by getLBSManager. If the plugin cannot be loaded it stays null, and
     * getLbs then starts nothing and never replies.
     */
    IYiyaLBSManagerProxy mLBSManager;

    /**
     * Source of vcContent and vcMultiOption for getData. While it is null, getData and getStatus
     * return without calling either JavaScript function.
     */
    WebViewSceneInfo sceneInfo;

    /**
     * Entries 0, 1 and 2 become printString, readString and orgString in getStatus. A shorter
     * array leaves out the later keys.
     */
    String[] strString;

    /**
     * The only path back to the page. When it is null, methods still do their native work but the
     * page gets no reply.
     */
    YiyaJsHelper jsHelper;

    int iSessionStatus;

    int iScene;

    int iOpCMD;

    /**
     * Stores the arguments as given without checking them. A null argument only shows up later, as
     * a skipped branch in the methods that read it.
     */
    public WebCardJsExtensions(WebViewSceneInfo sceneInfo, String[] strString, YiyaJsHelper jsHelper, int iSessionStatus, int iScene, int iOpCMD)
    {
        this.sceneInfo = sceneInfo;
        this.strString = strString;
        this.jsHelper = jsHelper;
        this.iSessionStatus = iSessionStatus;
        this.iScene = iScene;
        this.iOpCMD = iOpCMD;
    }

    /**
     * Replies with the scene payload. vcContent is parsed as a JSON object, vcMultiOption is added
     * only when it is non-empty, and iScene and iOpCMD are appended. For example, vcContent
     * "{\"a\":1}", an empty vcMultiOption, iScene 2 and iOpCMD 3 give a success call with the id
     * and {"vcContent":{"a":1},"iScene":2,"iOpCMD":3}. strOptions is only logged.
     */
    @JavascriptInterface
    public void getData(String strOptions, String strSucc, String strErr, long callbackId)
    {
        LogUtils.d(TAG, "[getData] strOptions:" + strOptions + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        if (sceneInfo != null) {
            try {
                JSONObject result = new JSONObject();
                // vcContent must be JSON object text. Text that does not parse jumps to the catch,
                // so the page receives an error call instead of a success call.
                JSONObject jsVcContent = new JSONObject(sceneInfo.vcContent);
                result.put("vcContent", jsVcContent);
                LogUtils.d(TAG, "[getData] vcContent:" + sceneInfo.vcContent);
                if (!TextUtils.isEmpty(sceneInfo.vcMultiOption)) {
                    JSONObject jsVcMultiOption = new JSONObject(sceneInfo.vcMultiOption);
                    result.put("vcMultiOption", jsVcMultiOption);
                }
                result.put("iScene", iScene);
                result.put("iOpCMD", iOpCMD);
                // The JSON text is spliced into the URL unquoted, so on the page it arrives as an
                // object literal argument, not as a string.
                String strData = result.toString();

                if (jsHelper != null) {
                    String url = "javascript:(" + strSucc + ").call(this," + callbackId + ", " + strData + ")";
                    LogUtils.d(TAG, "[getData] url:" + url);
                    LogUtils.d(TAG, "[getData] strData:" + strData);
                    jsHelper.loadUrl(url);
                }

            } catch (JSONException e) {
                if (e != null) {
                    e.printStackTrace();

                    if (jsHelper != null) {
                        // JSONObject.quote turns the exception message into a JavaScript string
                        // literal, so the error URL stays valid even when the message contains
                        // spaces or quotes.
                        String url = "javascript:(" + strErr + ").call(this," + callbackId + "," + JSONObject.quote(e.getMessage()) + ")";
                        jsHelper.loadUrl(url);
                    }
                }
            }
        }
    }

    /**
     * Loads the manager class from the plugin jar through DexPluginLoader, passing the application
     * context as the constructor argument. It registers this object as a listener only when it
     * creates the manager, so each instance receives its own location results. It returns null
     * when loading fails or the object is not an IYiyaLBSManagerProxy, and the next call tries
     * again. The method is synchronized so that two concurrent first calls cannot both create and
     * register a manager.
     */
    private synchronized IYiyaLBSManagerProxy getLBSManager() {
        if (mLBSManager == null) {
            Object result = DexPluginLoader.newInstance("com.tencent.mtt.yiya.jar", "com.tencent.mtt.external.yiya.manager.YiyaLBSManagerProxy",  5000,
                    new Object[]{BrowserEngine.getInstance().getApplicationContext()});
            if (result != null && result instanceof IYiyaLBSManagerProxy) {
                mLBSManager = (IYiyaLBSManagerProxy) result;
                mLBSManager.addLBSListener(this);
            }
        }
        return mLBSManager;
    }

    /**
     * Saves the callbacks before starting location, because the answer comes back later through
     * onLocationEnd and not through this call. strOptions is only logged.
     */
    @JavascriptInterface
    public void getLbs(String strOptions, String strSucc, String strErr, long callbackId)
    {
        LogUtils.d(TAG, "[getLbs] strOptions:" + strOptions + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        strLbsSucc = strSucc;
        strLbsErr = strErr;
        lbsCallbackId = callbackId;

        // This unsynchronized check only skips the call. getLBSManager checks the field again
        // while it holds the lock.
        if (mLBSManager == null) {
            getLBSManager();
        }
        if (mLBSManager != null) {
            mLBSManager.startLocation();
        }
    }

    /**
     * Replies with a status object: a fixed version number, the GUID, the device id under sIMEI,
     * the session status, the QUA, the package name, any of the three strings, the web view
     * height, and the shadow drawable height. sceneInfo is not read here, but when it is null the
     * method does nothing. No reply is built when jsHelper is null.
     */
    @JavascriptInterface
    public void getStatus(String strOptions, String strSucc, String strErr, long callbackId)
    {
        LogUtils.d(TAG, "[getStatus] strOptions:" + strOptions + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        if (sceneInfo != null) {
            try {
                JSONObject jsObject = new JSONObject();
                jsObject.put("iVersion", 52);
                String guid = BrowserEngine.getInstance().getGUIDManager().getGuid();
                jsObject.put("vcGUID", guid);
                String imei =  BrowserEngine.getInstance().getUserBase().deviceId;
                jsObject.put("sIMEI", imei);
                jsObject.put("iSessionStatus", iSessionStatus);
                String qua = BrowserEngine.getInstance().getUserBase().qua;
                jsObject.put("sQUA", qua);
                String pkgName = BrowserEngine.getInstance().getApplicationContext().getPackageName();
                jsObject.put("sPkgName", pkgName);
                if (strString != null) {
                    if (strString.length > 0) {
                        jsObject.put("printString", strString[0]);
                    }
                    if (strString.length > 1) {
                        jsObject.put("readString", strString[1]);
                    }
                    if (strString.length > 2) {
                        jsObject.put("orgString", strString[2]);
                    }
                }
                if (jsHelper != null) {
                    // Stays 0 when the helper has no web view, so the page then receives a height
                    // of 0.
                    int webViewHeight = 0;
                    if (jsHelper.webViewUI != null) {
                        webViewHeight = jsHelper.webViewUI.getHeight();
                    }
                    // Converted with ResourceHelper.px2dip, the same conversion used for
                    // bottomCoverHeight, so the two values are in the same units.
                    jsObject.put("webViewHeight", ResourceHelper.px2dip(webViewHeight));
                    LogUtils.d(TAG, "[getStatus] webView height:" + webViewHeight);
                    Drawable shadowRes = ResourceHelper.getDrawable(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_shadow));
                    // bottomCoverHeight is left out entirely when the shadow drawable cannot be
                    // resolved.
                    if (shadowRes != null) {
                        jsObject.put("bottomCoverHeight", ResourceHelper.px2dip(shadowRes.getIntrinsicHeight()));
                        LogUtils.d(TAG, "[getStatus] shadowRes height:" + shadowRes.getIntrinsicHeight());
                    }
                    String strData = jsObject.toString();

                    String url = "javascript:(" + strSucc + ").call(this," + callbackId + ", " + strData + ")";
                    LogUtils.d(TAG, "[getStatus] url:" + url);

                    jsHelper.loadUrl(url);
                }

            } catch (JSONException e) {
                if (e != null) {
                    e.printStackTrace();

                    if (jsHelper != null) {
                        String url = "javascript:(" + strErr + ").call(this," + callbackId + "," + e.getMessage() + ")";
                        jsHelper.loadUrl(url);
                    }
                }
            }
        }
    }

    /**
     * Reads "url" from strOptions and asks BrowserEngine to load it, then calls the success
     * function with only the id. A parse failure or a missing "url" key sends the error call and
     * returns, so success is never also sent. An empty url loads nothing but still reports
     * success.
     */
    @JavascriptInterface
    public void open(String strOptions, String strSucc, String strErr, long callbackId)
    {
        LogUtils.d(TAG, "[open] strOptions:" + strOptions + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        try {
            JSONObject jsObject = new JSONObject(strOptions);
            String strUrl = jsObject.getString("url");
            LogUtils.d(TAG, "[open] strUrl:" + strUrl);
            if (!TextUtils.isEmpty(strUrl)) {
                BrowserEngine.getInstance().loadUrl(strUrl, (byte) 16, 0x21);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsHelper != null) {
                jsHelper.loadUrl("javascript:(" + strErr + ").call(this," + callbackId + "," + JSONObject.quote(e.getMessage()) + ")");
            }
            return;
        }

        if (jsHelper != null) {
            String url = "javascript:(" + strSucc + ").call(this," + callbackId + ")";
            LogUtils.d(TAG, "[open] url:" + url);
            jsHelper.loadUrl(url);
        }
    }

    /**
     * Needs "url", "filename" and "filesize" in strOptions, and reads the last two only when url
     * is non-empty. All three are read before startDownload, so a missing filename or filesize
     * sends the error call and starts no download. No path calls strSucc, and an empty url ends
     * the call with no reply.
     */
    @JavascriptInterface
    public void download(String strOptions, String strSucc, String strErr, long callbackId)
    {
        LogUtils.d(TAG, "[download] strOptions:" + strOptions + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        try {
            JSONObject jsObject = new JSONObject(strOptions);
            String strUrl = jsObject.getString("url");
            LogUtils.d(TAG, "[download] strUrl:" + strUrl);
            if (!TextUtils.isEmpty(strUrl)) {
                String strFileName = jsObject.getString("filename");
                LogUtils.d(TAG, "[download] strFileName:" + strFileName);
                DownloadManager2 downloadM = BrowserEngine.getInstance().getDownloadManager();
                DownloadTask info = new DownloadTask();
                info.url = strUrl;
                info.showDialog = true;
                info.fileName = strFileName;
                long fileSize = jsObject.getLong("filesize");
                info.fileSize = fileSize;
                downloadM.startDownload(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsHelper != null) {
                jsHelper.loadUrl("javascript:(" + strErr + ").call(this," + callbackId + "," + JSONObject.quote(e.getMessage()) + ")");
            }
        }
    }

    /**
     * Forwards to YiyaJsHelper.ready, which posts to the main thread where the page adds its
     * scene. No JavaScript function is called back, and all the arguments are only logged.
     */
    @JavascriptInterface
    public void ready(String strOptions, String strSucc, String strErr, long callbackId)
    {
        LogUtils.d(TAG, "[ready] strOptions:" + strOptions + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        if (jsHelper != null) {
            jsHelper.ready();
        }
    }

    /**
     * notifyUnlock only posts a message, so the success call is sent without waiting for the
     * page's own notifyUnlock to run on the main thread.
     */
    @JavascriptInterface
    public void unlock(String strOptions, String strSucc, String strErr, long callbackId)
    {
        LogUtils.d(TAG, "[unlock] strOptions:" + strOptions + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        if (jsHelper != null) {
            jsHelper.notifyUnlock();
            String url = "javascript:(" + strSucc + ").call(this," + callbackId + ")";
            LogUtils.d(TAG, "[unlock] url:" + url);
            jsHelper.loadUrl(url);
        }
    }

    /**
     * Reads sCmdString and ePrecision, builds a text input request together with the GUID, and
     * sends it through YiyaManager. After that it locks the window and reports success. A JSON
     * failure sends the error call and returns before lockWin. If YiyaManager.getInstance returns
     * null, nothing is sent, but the window is still locked and success is still reported.
     */
    @JavascriptInterface
    public void multiScene(String strOptions, String strSucc, String strErr, long callbackId)
    {
        LogUtils.d(TAG, "[multiScene] strOptions:" + strOptions + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        try {
            JSONObject jsObject = new JSONObject(strOptions);
            String strCmd = jsObject.getString("sCmdString");
            int ePrecision = jsObject.getInt("ePrecision");
            LogUtils.d(TAG, "[multiScene] strCmd:" + strCmd + ", ePrecision:" + ePrecision);

            YiyaManager yiyaMgr = YiyaManager.getInstance();
            if (yiyaMgr != null) {
                yiyaMgr.sendWupMessage(4, YiyaWupDataFactory.createTextInputReq(strCmd,
                        BrowserEngine.getInstance().getGUIDManager().getGuid(), ePrecision, 0), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsHelper != null) {
                jsHelper.loadUrl("javascript:(" + strErr + ").call(this," + callbackId + "," + JSONObject.quote(e.getMessage()) + ")");
            }
            return;
        }

        if (jsHelper != null) {
            jsHelper.lockWin();
            String url = "javascript:(" + strSucc + ").call(this," + callbackId + ")";
            LogUtils.d(TAG, "[multiScene] url:" + url);
            jsHelper.loadUrl(url);
        }
    }

    /**
     * "type" must be present, because getInt throws when it is missing, but it is only logged. The
     * key is resolved through SearchEngineManager2.getUrl and the result is wrapped as {"str":
     * url}. If getUrl returns null, org.json's put removes the key, so the page receives {}.
     */
    @JavascriptInterface
    public void getResultByKey(String strOptions, String strSucc, String strErr, long callbackId)
    {
        LogUtils.d(TAG, "[getResultByKey] strOptions:" + strOptions + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        try {
            JSONObject jsObject = new JSONObject(strOptions);
            int type = jsObject.getInt("type");
            String strKey = jsObject.getString("key");
            LogUtils.d(TAG, "[getResultByKey] type:" + type + ", strKey:" + strKey);
            SearchEngineManager2 engineManger = BrowserEngine.getInstance().getSearchEngineManager();
            String strUrl = engineManger.getUrl(strKey); 
            LogUtils.d(TAG, "[getResultByKey] strUrl:" + strUrl);
            JSONObject jsResult = new JSONObject();
            jsResult.put("str", strUrl);
            String strResult = jsResult.toString();
            LogUtils.d(TAG, "[getResultByKey] strResult:" + strResult);

            if (jsHelper != null) {
                String url = "javascript:(" + strSucc + ").call(this," + callbackId + "," + strResult + ")";
                LogUtils.d(TAG, "[getResultByKey] url:" + url);
                jsHelper.loadUrl(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsHelper != null) {
                jsHelper.loadUrl("javascript:(" + strErr + ").call(this," + callbackId + "," + JSONObject.quote(e.getMessage()) + ")");
            }
        }
        
    }

    /**
     * The result flag is ignored and only data decides the outcome. Non-empty data is encoded,
     * Base64-encoded and sent as {"data":"..."} to the function saved by the last getLbs. Null or
     * empty data sends the string "null data" to the saved error function. The method always
     * returns false.
     */
    @Override
    public boolean onLocationEnd(boolean result, byte[] data)
    {
        LogUtils.d(TAG, "[onLocationEnd] strSucc:" + strLbsSucc + ", strErr:" + strLbsErr + ", callbackId:" + lbsCallbackId);
        try {
            if (data != null && data.length > 0) {
                // 对数据进行加密
                byte[] cryptedData = YiyaWupDataFactory.encodeData(data);

                JSONObject jsObject = new JSONObject();
                String strLbs = Base64Utils.encodeToString(cryptedData, 0);
                jsObject.put("data", strLbs);
                String strData = jsObject.toString();

                if (jsHelper != null) {
                    String url = "javascript:(" + strLbsSucc + ").call(this," + lbsCallbackId + ", " + strData + ")";
                    LogUtils.d(TAG, "[onLocationEnd] url:" + url);
                    jsHelper.loadUrl(url);
                }
            } else {
                if (jsHelper != null) {
                    String url = "javascript:(" + strLbsErr + ").call(this," + lbsCallbackId + ", \"null data\")";
                    jsHelper.loadUrl(url);
                }
            }
        } catch (JSONException e) {
            if (e != null) {
                e.printStackTrace();

                if (jsHelper != null) {
                    String url = "javascript:(" + strLbsErr + ").call(this," + lbsCallbackId + "," + e.getMessage() + ")";
                    jsHelper.loadUrl(url);
                }
            }
        }

        return false;
    }

    /**
     * The only message code that handleMessage acts on.
     */
    private static final int MSG_OPEN_RECORD_DIALOG=1;

    /**
     * Closes the dialog on the calling thread and picks the success or error function from the
     * boolean result. For example, a false result calls strErr with {"status":2,"text":"close
     * recored dialog failed"}. strOptions is reused to hold the payload, so if building the JSON
     * fails, the caller's original options text is sent instead.
     */
    @JavascriptInterface
    public void closeRecordDialog(String strOptions, String strSucc, String strErr, long callbackId)
    {
        String fun;
        LogUtils.d(TAG, "[closeRecordDialog] strSucc:" + strLbsSucc + ", strErr:" + strErr + ", callbackId:" + lbsCallbackId);
        boolean success = VoiceRecordDialog.dismissRecordDialogg();
        fun = success ? strSucc : strErr;
        
        try {
            JSONObject jsObject = new JSONObject();
            jsObject.put("status", success ? 0 : 2);
            jsObject.put("text", success ? "close recored dialog success" : "close recored dialog failed");
            strOptions = jsObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsHelper != null) {
            String url = "javascript:(" + fun + ").call(this," + callbackId + "," + strOptions + ")";
            jsHelper.loadUrl(url);
        }
    }

    /**
     * checkNetwork has already sent the error call with status 1 when there is no network, so this
     * method then returns without replying again. Otherwise it posts MSG_OPEN_RECORD_DIALOG and
     * reports status 0 at once. Because the message is handled later on the main thread, the page
     * learns of success before voice input has actually started.
     */
    @JavascriptInterface
    public void openRecordDialog(String strOptions, String strSucc, String strErr, long callbackId)
    {
        String fun;
        LogUtils.d(TAG, "[openRecordDialog] strSucc:" + strLbsSucc + ", strErr:" + strErr + ", callbackId:" + lbsCallbackId);
        boolean isNetWorkAva = checkNetwork(strOptions, strErr, callbackId);
        if(isNetWorkAva){
            mHandler.obtainMessage(MSG_OPEN_RECORD_DIALOG).sendToTarget();
            boolean success = true;
            fun = success ? strSucc : strErr;
            
            try {
                JSONObject jsObject = new JSONObject();
                jsObject.put("status", success ? 0 : 2);
                jsObject.put("text", success ? "open recored dialog success" : "open recored dialog failed");
                strOptions = jsObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsHelper != null) {
                String url = "javascript:(" + fun + ").call(this," + callbackId + "," + strOptions + ")";
                jsHelper.loadUrl(url);
            }
        }
    }

    /**
     * Returns the result of Apn.isNetworkAvailable. When that is false, it also sends the error
     * call with {"status":1,...}, so callers must not send a second reply. The strOptions argument
     * is only sent as the payload if building that JSON fails.
     */
    private boolean checkNetwork(String strOptions,String strErr, long callbackId){
        String fun;
        boolean isNetworkAva = Apn.isNetworkAvailable();
        if(!isNetworkAva){
            fun = strErr;
            try {
                JSONObject jsObject = new JSONObject();
                jsObject.put("status", 1);
                jsObject.put("text", "The netowrk is not avaiable!");
                strOptions = jsObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsHelper != null) {
                String url = "javascript:(" + fun + ").call(this," + callbackId + "," + strOptions + ")";
                jsHelper.loadUrl(url);
            }
        }
        return isNetworkAva;
    }


    /**
     * Runs on the main looper. It starts voice input for MSG_OPEN_RECORD_DIALOG and ignores any
     * other what value or a null message. It always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(msg==null)
            return false;
        switch(msg.what){
        case MSG_OPEN_RECORD_DIALOG:
            BrowserEngine.getInstance().startYiyaVoice(0, null);
            break;
        }        
        return false;
    }
}
