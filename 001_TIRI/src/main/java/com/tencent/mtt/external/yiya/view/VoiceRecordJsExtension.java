/*
 * Exposes three JavaScript-callable actions to a web page: closing the record dialog, stopping
 * voice recording and starting it. Each action stores the caller's options, success and error
 * callback sources and callback id in fields, then builds a JSON result with a status and a text.
 * It overwrites the stored options with that JSON and runs the success or error script through the
 * helper's loadUrl. When built with is4Cache set, every action returns at once and neither
 * callback method loads anything. The status values used are 0 for success, 1 for no network and 2
 * for failure.
 */
package com.tencent.mtt.external.yiya.view;

import android.webkit.JavascriptInterface;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.external.yiya.manager.YiyaManager;

import org.json.JSONObject;

public class VoiceRecordJsExtension
{
    public static final String KEY_STATUS = "status";
    public static final String KEY_TEXT = "text";
    
    private final static String TAG = VoiceRecordJsExtension.class.getSimpleName();
    /**
     * Cleared after the first successful dismiss, so a second closeRecordDialog call takes the
     * error branch with status 2.
     */
    private VoiceRecordDialog mDlg = null;
    private YiyaJsHelper mJsHelper = null;
    /**
     * Starts as the caller's options, but each action replaces it with the JSON result before
     * calling back. If building the JSON throws, the caller's original options string is passed
     * back instead.
     */
    private String mOption = null;
    private String mSucc = null;
    private String mError = null;
    /**
     * These fields hold only the latest call's parameters, and the callbacks always read them from
     * here rather than from arguments.
     */
    private long mCallId = 0;
    private boolean mIs4Cache = false;
    
    public VoiceRecordJsExtension(BrowserWebView webview, VoiceRecordDialog dlg) {
        mJsHelper = new YiyaJsHelper(null, webview);
        mDlg = dlg;
    }
    
    /**
     * With is4Cache true, the instance accepts calls but never records, dismisses or loads
     * callback scripts.
     */
    public VoiceRecordJsExtension(BrowserWebView webview, VoiceRecordDialog dlg, boolean is4Cache) {
        mJsHelper = new YiyaJsHelper(null, webview);
        mDlg = dlg;
        mIs4Cache = is4Cache;
    }
    
    private void saveCallParam(String strOptions, String strSucc, String strErr, long callbackId) {
        mOption = strOptions;
        mSucc = strSucc;
        mError = strErr;
        mCallId = callbackId;
    }
    
    /**
     * Builds a script that invokes the stored success function with the callback id and the
     * result. For example, mSucc "function(id,r){}", id 7 and mOption {"status":0} give
     * "javascript:(function(id,r){}).call(this,7, {"status":0} )".
     */
    private void succCallback() {
        final String url = "javascript:(" + mSucc + ").call(this," + mCallId 
                + ", " + mOption + " )";
        
        LogUtils.d(TAG, "loadurl:" + url);
        if(null != mJsHelper && !mIs4Cache) {
            mJsHelper.loadUrl(url);
        }
    }
    
    /**
     * Same script shape as succCallback, but it invokes the stored error function.
     */
    private void errorCallback() {
        final String url = "javascript:(" + mError + ").call(this," + mCallId 
                + ", " + mOption + " )";
        
        LogUtils.d(TAG, "loadurl=" + url);
        if (null != mJsHelper && !mIs4Cache) {
            mJsHelper.loadUrl(url);
        }
    }
    
    @JavascriptInterface
    public void closeRecordDialog(String strOptions, String strSucc, String strErr, long callbackId) {
        LogUtils.d(TAG, "[closeRecordDialog] strOptions:" + strOptions 
                + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        
        if(mIs4Cache) {
            return;
        }
        
        // Saving must come before the result is built, because the branches below overwrite
        // mOption and the callbacks read all four fields.
        saveCallParam(strOptions, strSucc, strErr, callbackId);
        
        if(null != mDlg) {
            //关闭dialog
            mDlg.dismiss();
            // Dropping the reference makes later close requests report failure instead of
            // dismissing twice.
            mDlg = null;
            
            final JSONObject jsObject = new JSONObject();
            try {
                jsObject.put(KEY_STATUS, 0);
                jsObject.put(KEY_TEXT, "close record dialog success");
                
                mOption = jsObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            succCallback();
        } else {
            final JSONObject jsObject = new JSONObject();
            try {
                jsObject.put(KEY_STATUS, 2);
                jsObject.put(KEY_TEXT, "close record dialog failed");
                
                mOption = jsObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            errorCallback();
        }
    }
    
    @JavascriptInterface
    public void closeRecord(String strOptions, String strSucc, String strErr, long callbackId) {
        LogUtils.d(TAG, "[closeRecord] strOptions:" + strOptions 
                + ", strSucc:" + strSucc + ", strErr:" + strErr + ", callbackId:" + callbackId);
        
        if(mIs4Cache) {
            return;
        }
        
        saveCallParam(strOptions, strSucc, strErr, callbackId);
        
        YiyaManager yiyaMgr = YiyaManager.getInstance();
        if(null == yiyaMgr) {
            final JSONObject jsObject = new JSONObject();
            try {
                jsObject.put(KEY_STATUS, 2);
                // The text value is the int id that getResId returns, which is 0 if initRes was
                // never called or the key is out of range.
                jsObject.put(KEY_TEXT, VoiceResMgr.getInstance().getResId(
                        VoiceResMgr.key_yiya_voice_cancel_failed));
                
                mOption = jsObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            errorCallback();
        } else {
            final JSONObject jsObject = new JSONObject();
            try {
                jsObject.put(KEY_STATUS, 0);
                jsObject.put(KEY_TEXT, VoiceResMgr.getInstance().getResId(
                        VoiceResMgr.key_yiya_voice_cancel_succ));
                
                mOption = jsObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Recording is stopped only after the result JSON is ready, and the success script
            // runs last.
            yiyaMgr.stopRecordingVoice();
            succCallback();
        }
    }
    
    @JavascriptInterface
    public void record(String strOptions, String strSucc, String strErr, long callbackId) {
        //开始录音，返回调用成功或失败，失败时列出失败原因。
        LogUtils.d(TAG, "[record]  callbackId:" + callbackId);
        
        if (mIs4Cache) {
            return;
        }

        saveCallParam(strOptions, strSucc, strErr, callbackId);

        final YiyaManager yiyaMgr = YiyaManager.getInstance();
        if (null == yiyaMgr) {
            // Creates the manager before the network check, so it exists afterward even when the
            // request fails for lack of network.
            YiyaManager.createInstance();
            final YiyaManager tmpMgr = YiyaManager.getInstance();
            // The network check comes first, so with no network the result is status 1 even though
            // a manager was just obtained.
            if (!Apn.isNetworkAvailable()) {
                final JSONObject jsObject = new JSONObject();
                try {
                    jsObject.put(KEY_STATUS, 1);
                    jsObject.put(KEY_TEXT, "The netowrk is not avaiable!");
                    mOption = jsObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                errorCallback();
            } else if (null != tmpMgr) {
                // Passing true to onClickVoiceButton starts recording, and success is reported
                // right after without waiting for any recording result.
                tmpMgr.getMicRecordManager().onClickVoiceButton(true);
                
                final JSONObject jsObject = new JSONObject();
                try {
                    jsObject.put(KEY_STATUS, 0);
                    jsObject.put(KEY_TEXT,
                            VoiceResMgr.getInstance().getResId(
                                    VoiceResMgr.key_yiya_voice_start_record_succ));
                    mOption = jsObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                succCallback();
            } else {
                final JSONObject jsObject = new JSONObject();
                try {
                    jsObject.put(KEY_STATUS, 2);
                    jsObject.put(KEY_TEXT,
                            VoiceResMgr.getInstance().getResId(
                                    VoiceResMgr.key_yiya_voice_start_record_failed));
                    mOption = jsObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                errorCallback();
            }
        } else {
            // Same network check and start sequence as the branch where the manager was created
            // above.
            if (!Apn.isNetworkAvailable()) {
                final JSONObject jsObject = new JSONObject();
                try {
                    jsObject.put(KEY_STATUS, 1);
                    jsObject.put(KEY_TEXT, "The netowrk is not avaiable!");
                    mOption = jsObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                errorCallback();
            } else {
                //调用成功    
                yiyaMgr.getMicRecordManager().onClickVoiceButton(true);
                final JSONObject jsObject = new JSONObject();
                try {
                    jsObject.put(KEY_STATUS, 0);
                    jsObject.put(KEY_TEXT,
                            VoiceResMgr.getInstance().getResId(
                                    VoiceResMgr.key_yiya_voice_start_record_succ));
                    mOption = jsObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                succCallback();
            }
        }
    }
    
}
