/*
 * Runs a voice assistant session: it owns a main-looper Handler, a mic record manager and a scene
 * handler, and sends WUP requests through YiyaWupManager with itself as the callback so results
 * come back to it. A single static instance is built by createInstance from the current activity
 * and cleared by shutdown. Showing the page with state 0 sends a clean request and posts a message
 * that starts location on a background thread; the location result is then uploaded as another
 * request. Successful responses are dispatched by the bound bundle's "bodyType" into
 * processResponse, which queues display text and passes the response to the scene handler.
 * Failures dismiss a showing record dialog and post a network-error toast through handleMessage on
 * the main thread.
 */
package com.tencent.mtt.external.yiya.manager;

import TIRI.Voice2TxtRsp;
import TIRI.YiyaOtherOption;
import TIRI.YiyaRsp;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.ui.dialog.manager.GlobalDialogManager;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.x5.ScreenWakeLockManager;
import com.tencent.mtt.external.yiya.view.IUiInterface;
import com.tencent.mtt.external.yiya.view.VoiceRecordDialog;
import com.tencent.mtt.external.yiya.view.VoiceResMgr;
import com.tencent.mtt.external.yiya.view.YiyaContainer;
import com.tencent.mtt.external.yiya.view.YiyaNativePage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Acts as the media, handler, location, long-click and WUP callback for the whole session, so
 * every path in and out of the assistant passes through this one object.
 */
public final class YiyaManager implements MediaPlayer.OnCompletionListener, Handler.Callback, YiyaLBSListener,
        View.OnLongClickListener, IWUPRequestCallBack {
    
    /**
     * When a MSG_SHOW_TOAST message carries this value in arg2, the toast's text is centred; any
     * other arg2, such as the 0 used in this file, gives a plain toast.
     */
    private static final int SELF_CUSTOM_TOAST = 1;
    
    public static final int STATUS_LOCAL = 1;

    public static final int STATUS_WEB = 2;
    
    public static final int SCENEID_HOTNEWS = 1; // 热点新闻
    
    public static final int SCENEID_HELP = 2; // 帮助界面
    
    public static final int SCENEID_TRAIN_DETAIL = 4; // 查看车次列表详情
    
    public static final int SCENEID_MOVIE_DETAIL = 5; // 查看电影场次列表详情

    public static final int SCENEID_MOVIE_THEATRE = 6; // 查看电影院列表详情
    
    public static final int SCENEID_CINEMA_THEATRE = 7;
    
    public static final int SCENEID_MAP_PATHSELECT = 3; // 路径选择
    
    public static final int SCENEID_MAP_SOSO = 8; // 地图场景
    private static final int ARG_START_MESSAGE = 1;

    private static final int MESSAGE_STOP_RECORDING_MANUALLY = 2;
    
    private static final int MESSAGE_ON_YIYA_SHOW = 3;

    private static final int MSG_ADD_VOICE_MESSAGE = 4;

    /**
     * Posted by stopRecordingVoice; on the main thread it stops capture and sets button state 5.
     */
    public static final int MSG_STOP_CAPTURE_VOICE = 5;

    private static final int MSG_START_SPEACK = 8;

    private static final int MSG_STOP_SPEACK = 9;

    private static final int MSG_SHOW_TOAST = 18;

    private static final int MSG_ADD_YIYAMESSAGE = 19;

    public static final int MSG_SEND_IP_REQ = 20;

    private static final int MSG_SHOW_HELP = 23;
    
    public Context context;

    private IYiyaLBSManagerProxy mLBSManager = null;

    /**
     * Stays null until createInstance runs and becomes null again after shutdown, so callers of
     * getInstance must allow for null.
     */
    private static YiyaManager instance;

    /**
     * Bound to the main looper, so handleMessage runs on the main thread whichever thread sends
     * the message, including the location thread.
     */
    private final Handler mHandler;

    /**
     * Nulled by shutdown, which is why every use below checks for null first.
     */
    private YiyaMicRecordManager mMicRecordManager = null;

    private YiyaBaseSceneHandler sceneHandler;
    
    public IUiInterface mUi;
    
    public boolean isVoiceInput = false;

    /**
     * The handler takes this object as its Handler.Callback, and the scene handler is given this
     * manager so it can reach its members.
     */
    private YiyaManager(Context context) {
        this.context = context;
        mHandler = new Handler(Looper.getMainLooper(), this);
        mMicRecordManager = new YiyaMicRecordManager();
        sceneHandler = new YiyaBaseSceneHandler(this);
    }
    
    /**
     * Each call builds a new manager for whatever activity is current at that moment and replaces
     * the static reference.
     */
    public static void createInstance() {
        instance = new YiyaManager(FunctionWindowManager.getInstance().getCurrentActivity());
    }

    public static YiyaManager getInstance() {
        return instance;
    }
    
    public void setUiInterface(IUiInterface ui) {
        mUi = ui;
    }
    
    public void gotoScene(int SceneID, Bundle data) {
        
    }
    
    
    public void goBack() {
        
    }
    
    /**
     * destroy runs first because resetState still needs the mic manager to stop any capture; only
     * after that is the mic manager destroyed and dropped.
     */
    public void shutdown() {
        LogUtils.d(TAG, "[shutdown] :");
        
        destroy();
        
        if (mMicRecordManager != null) {
            mMicRecordManager.destroy();
            mMicRecordManager = null;
        }
        instance.destroy();
        instance = null;
    }

    /**
     * pageContext must be an Activity, because it is cast directly. While the page is shown, the
     * volume keys control the music stream; destroy switches this back to the voice-call stream.
     * Only state 0 clears the server context and starts location.
     */
    public void onYiyaShow(Context pageContext, int state) {
        ((Activity) pageContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        if (state == 0) {
            YiyaWupManager.sendWupMessage(-1, YiyaWupDataFactory.createCleanReq(getGUID()),
                    0, this, false);// 清理上下文
        
            // 获取地理位置信息
            mHandler.sendEmptyMessage(MESSAGE_ON_YIYA_SHOW);
        }
    }
    
    /**
     * Sends the same clean request as onYiyaShow, with operation -1. That is the value
     * onWUPTaskSuccess labels as the clear-screen request.
     */
    public void onYiyaHide() {
        LogUtils.d(TAG, "[onYiyaHide] ");
        
        YiyaWupManager.sendWupMessage(-1, YiyaWupDataFactory.createCleanReq(getGUID()),
                0, this, false);// 清理上下文
    }

    /**
     * Undoes the session. It stops capture, releases the screen-on lock taken for
     * MSG_START_SPEACK, and shuts down and drops the LBS proxy so that the next getLBSManager call
     * loads a new one. It then tears down the WUP manager and restores the voice-call volume
     * stream when the context is an Activity.
     */
    private void destroy() {
        LogUtils.d(TAG, "[destroy] :");
        
        resetState();

        ScreenWakeLockManager.getInstance().releaseScreenOn(context);
        
        if (mLBSManager != null) {
            mLBSManager.shutdown();
            mLBSManager = null;
        }
        
        YiyaWupManager.destroy();
        
        if (context != null && context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }
    }

    public YiyaMicRecordManager getMicRecordManager() {
        return mMicRecordManager;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The ret flag is not checked, so the address bytes are uploaded whatever it says. Operation
     * 21 matches the case in onWUPTaskSuccess that only logs the result.
     */
    @Override
    public boolean onLocationEnd(boolean ret, byte[] address) {
        LogUtils.d(getClass().getSimpleName(), "get lbs successful on startup");
        
        // 向后台上报LBS信息
        YiyaWupManager.sendWupMessage(21,
                YiyaWupDataFactory.createStartupUploadLBSReq(address, getGUID()), 0, this, false);
        
        return true;
    }

    /**
     * Synchronized because the MESSAGE_ON_YIYA_SHOW thread calls it off the main thread. If the
     * plugin fails to load, or yields an object of another type, the field stays null and null is
     * returned, so a later call tries the load again.
     */
    public synchronized IYiyaLBSManagerProxy getLBSManager() {
        if (mLBSManager == null) {
            Object object = DexPluginLoader.newInstance("com.tencent.mtt.yiya.jar",
                    "com.tencent.mtt.external.yiya.manager.YiyaLBSManagerProxy", 5000, new Object[] { FunctionWindowManager.getInstance().getCurrentActivity() });
            if (object != null && object instanceof IYiyaLBSManagerProxy) {
                mLBSManager = (IYiyaLBSManagerProxy) object;
            }
        }
        return mLBSManager;
    }
    
    /**
     * Passes this manager as the callback, so the result reaches onWUPTaskSuccess or
     * onWUPTaskFail.
     */
    public void sendWupMessage(int operation, WUPRequest wupRequest, boolean checkConnectivity) {
        YiyaWupManager.sendWupMessage(operation, wupRequest, 0, this, checkConnectivity);
    }
    
    /**
     * The bid falls back to 2001 when no UI is attached. Operation 12 is the value whose success
     * case reads a Voice2TxtRsp.
     */
    public void sendVoicePackageMessage(final byte[] voiceData, final String hotWord) {
        int bid = 2001;
        if (mUi != null) {
            bid = mUi.getBid();
        }
        YiyaWupManager.sendWupMessage(12, YiyaWupDataFactory.createVoiceReq(
                bid, voiceData, getGUID(), hotWord), 0, this, false);
    }

    public String getGUID() {
        return BrowserEngine.getInstance().getGUIDManager().getGuid();
    }

    /**
     * Stops capture only if the mic manager reports recording, then sets button state 4, the same
     * state the failure path uses.
     */
    public void resetState() {
        stopRecordingIndirect();
        
        if (mMicRecordManager != null) {
            mMicRecordManager.setButtonState(4);
        }
    }
    
    /**
     * Wraps the single string in a one-element list for the UI; the text is dropped when no UI has
     * been set.
     */
    public void onGetTextResult(String strText) {
        if (mUi != null) {
            ArrayList<String> strArray = new ArrayList<String>();
            strArray.add(strText);
            mUi.onResult(strArray);
        }
    }

    /**
     * Ignores responses with a request id of 0 or below and null responses. When bFromIVR is true,
     * which only the bodyType 3 case passes, the output text is blanked so no text message is
     * queued, but the scene handler still sees the response.
     */
    private void processResponse(int request_id, YiyaRsp rsp, int op_type, boolean bFromIVR,
            boolean isChangeData, Bundle data) {
        if (request_id > 0 && rsp != null) {
            
            if (bFromIVR) {
                rsp.sOStr = "";
            }
            
            if (!isChangeData) {
                // show the response text
                if(!TextUtils.isEmpty(rsp.sOStr) && rsp.iScene != 1 && rsp.iScene != 2 && rsp.iOpCMD != 19 && op_type != 4 && rsp.iSessionStatus != 5) {
                    if (data != null) {
                        data.putString("strPrint", rsp.sOStr);
                    }
                    // The text is stored under "strPrint" before the scene handler receives the
                    // bundle. The message carries the secret type in arg1 and the text as obj.
                    mHandler.obtainMessage(MSG_ADD_VOICE_MESSAGE, rsp.iSecretType, 0, rsp.sOStr).sendToTarget();
                }
            } else {
                if (data != null) {
                    data.putBoolean("isChangeData", true);
                }
            }

            // The scene handler runs for every accepted response, whether or not text was queued.
            if (sceneHandler != null) {
                sceneHandler.handleScene(request_id, op_type, rsp, data);
            }
            
            YiyaOtherOption otherOption = new YiyaOtherOption();
            if (YiyaWupDataFactory.decode(otherOption, rsp.vcOtherOption)) {
                if (rsp.vcOtherOption != null && rsp.vcOtherOption.length > 0) {
                }
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Runs on the main looper and returns true for every message, so each one is treated as
     * handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_ADD_VOICE_MESSAGE: {
            
        }
            break;
        case MESSAGE_ON_YIYA_SHOW: {
            // Without a network, location is never started for this show.
            if (!Apn.isNetworkAvailable()) {
                return true;
            }

            // The plugin load in getLBSManager runs on this new thread rather than the main
            // looper. The listener is added before startLocation so that the result reaches
            // onLocationEnd.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    final IYiyaLBSManagerProxy lbsManager = getLBSManager();
                    
                    if (lbsManager != null) {
                        lbsManager.addLBSListener(YiyaManager.this);
                        
                        lbsManager.startLocation();
                    }
                };
            }.start();
        }
            break;
        case MSG_ADD_YIYAMESSAGE: {
            String[] strInput = (String[]) msg.obj;
            if (msg.arg1 == 1) {

            }
        }
            break;
        case MSG_START_SPEACK:
        {
            // Keeps the screen on while speaking; MSG_STOP_SPEACK and destroy release it.
            ScreenWakeLockManager.getInstance().acquireScreenOn(context);
        }
            break;
        case MESSAGE_STOP_RECORDING_MANUALLY:
            // Stops capture without checking isRecording, unlike stopRecordingIndirect.
            if (mMicRecordManager != null) {
                mMicRecordManager.stopCaptureVoice();
            }
            break;
        case MSG_STOP_CAPTURE_VOICE:
            stopRecordingIndirect();
            if (mMicRecordManager != null) {
                mMicRecordManager.setButtonState(5);
            }
            break;
        case MSG_STOP_SPEACK: {
            ScreenWakeLockManager.getInstance().releaseScreenOn(context);
        }
            break;
        case MSG_SEND_IP_REQ: {
            break;
        }
        case MSG_SHOW_TOAST: {
            // arg1 holds a string resource id. Centring applies only when the toast's view is a
            // ViewGroup whose first child is a TextView; otherwise the toast is shown as built.
            if (msg.arg2 == SELF_CUSTOM_TOAST) {
                Toast toast = Toast.makeText(BrowserEngine.getInstance().getApplicationContext(), msg.arg1, Toast.LENGTH_SHORT);
                View view = toast.getView();
                if (view != null) {
                    if (view instanceof ViewGroup) {
                        View liTv = ((ViewGroup) view).getChildAt(0);
                        if (liTv instanceof TextView) {
                            final TextView tv = (TextView) ((ViewGroup) view).getChildAt(0);
                            tv.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                    }
                }
                toast.show();
            } else {
                Toast.makeText(BrowserEngine.getInstance().getApplicationContext(), msg.arg1, Toast.LENGTH_SHORT).show();
            }

        }
            break;
        case MSG_SHOW_HELP: {
            break;
        }
        default: {
            
        }    
            break;
        }
        return true;
    }
    
    /**
     * Posts a message instead of stopping directly, so the stop and the button state 5 change
     * happen on the main thread.
     */
    public void stopRecordingVoice() {
        mHandler.sendEmptyMessage(MSG_STOP_CAPTURE_VOICE);
    }
    
    public void stopRecordingIndirect() {
        if (isRecording()) {
            if (mMicRecordManager != null) {
                mMicRecordManager.stopCaptureVoice();
            }
        }
    }
    
    /**
     * Read and written only through getCanRecording and setCanRecording here, and false until set.
     */
    private boolean mCanRecording;
    
    /**
     * Reports false once the mic manager is gone.
     */
    public boolean isRecording() {
        if (mMicRecordManager != null) {
            return mMicRecordManager.isRecording();
        }
        
        return false;
    }
    
    /**
     * Consumes every long click without doing anything else.
     */
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
    
    public boolean getCanRecording() {
        return mCanRecording;
    }
    
    public void setCanRecording(boolean canRecording) {
        mCanRecording = canRecording;
    }

    /**
     * Clears the mic timeout first, even when the response turns out to be null or is dropped.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        LogUtils.d(TAG, "[onWUPTaskSuccess] request:" + request + ", response:" + response);
        
        if (mMicRecordManager != null) {
            mMicRecordManager.rmTimeoutMsg();
        }
        
        if (response != null) {
            int request_id = response.getRequestId();
            LogUtils.d(TAG, "[onWUPTaskSuccess] response reqID:" + request_id);
            
            int msgType = 0;
            Bundle data = null;
            
            if (request != null) {
                Object object = request.getBindObject();
                if (object != null && object instanceof Bundle) {
                    data = (Bundle)object;
                    // A missing "bodyType" reads as 0, which falls to the default case and does
                    // nothing.
                    msgType = data.getInt("bodyType");
                    
                    int sn = data.getInt("SN");
                    // A positive SN still registered with YiyaWupManager is cleared and processing
                    // goes on. An unregistered SN unlocks the current YiyaNativePage and drops the
                    // response. An SN of 0 or a missing SN skips this check.
                    if (sn > 0) {
                        if (YiyaWupManager.hasSn(sn)) {
                            YiyaWupManager.clearSn(sn);
                        } else {
                            BrowserPage webView = BrowserEngine.getInstance().getCurrWebView();
                            if (webView != null) {
                                if (webView instanceof YiyaContainer) {
                                    PageView page = ((YiyaContainer)webView).getCurrentPage();
                                    if (page != null) {
                                        if (page instanceof YiyaNativePage) {
                                            ((YiyaNativePage)page).clearUnlockMsg();
                                            ((YiyaNativePage)page).unLockWin();
                                        }
                                    }
                                }
                            }
                            return;
                        }
                    }
                }
            }
            LogUtils.d(TAG, "[onWUPTaskSuccess] request msgType:" + msgType);
            
            Object rsp = null;
            
            // Types 1, 2, 4, 5 and -1 all pass stRsp to processResponse with bFromIVR false, and
            // type 3 passes true. Type 21 only logs, and type 12 is a speech-to-text result.
            switch (msgType) {
            case 1:
                rsp = response.get("stRsp");
                if (rsp != null) {
                    YiyaRsp yiyaRsp = (YiyaRsp)rsp;
                    processResponse(request_id, yiyaRsp, msgType, false, false, data);
                }
                break;

            case 2:
                rsp = response.get("stRsp");
                if (rsp != null) {
                    YiyaRsp yiyaRsp = (YiyaRsp)rsp;
                    processResponse(request_id, yiyaRsp, msgType, false, false, data);
                }
                break;

            case 3:
                rsp = response.get("stRsp");
                
                if (rsp != null) {
                    YiyaRsp yiyaRsp = (YiyaRsp)rsp;
                    processResponse(request_id, yiyaRsp, msgType, true, false, data);
                }
                break;
                
            case 4:
            case 5:
                rsp = response.get("stRsp");
                if (rsp != null) {
                    YiyaRsp yiyaRsp = (YiyaRsp)rsp;
                    processResponse(request_id, yiyaRsp, msgType, false, false, data);
                }
                break;
            case -1: // 清屏请求
                LogUtils.d(TAG, "[onWUPTaskSuccess] OPERATION_TYPE_CLEAR");
                rsp = response.get("stRsp");
                if (rsp != null) {
                    YiyaRsp yiyaRsp = (YiyaRsp)rsp;
                    processResponse(request_id, yiyaRsp, msgType, false, false, data);
                }
                break;
                
            case 21: {
                LogUtils.d(TAG, "success to report lbs");
                // 上报lbs的协议不需要处理
            }
                break;
            case 12: {
                rsp = response.get("stRsp");
                if (rsp != null) {
                    Voice2TxtRsp voice = (Voice2TxtRsp) rsp;
                    // A false result from the scene handler leads to the network-error toast,
                    // shown in the plain layout because arg2 is 0.
                    if (!sceneHandler.handlerWeixinText(voice)) {
                        mHandler.obtainMessage(MSG_SHOW_TOAST,
                                VoiceResMgr.getInstance().getResId(VoiceResMgr.key_error_network), 0).sendToTarget();
                    }
                }
            }
                break;
            default:
                break;
            }
        }
    }

    // 网络异常情况时回调
    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        
        // Clears the mic timeout and sets button state 4 before any SN check, so the button is
        // reset even for a dropped failure.
        LogUtils.d(TAG, "[onWUPTaskFail] request:" + request);
        
        if (mMicRecordManager != null) {
            mMicRecordManager.rmTimeoutMsg();
            mMicRecordManager.setButtonState(4);
        }
        
        if (request != null) {
            Object object = request.getBindObject();
            if (object != null && object instanceof Bundle) {
                // Unlike the success path, the SN is checked even when it is 0 or missing. A null
                // request, or a bound object that is not a Bundle, skips the check and goes
                // straight to the cleanup below.
                int sn = ((Bundle)object).getInt("SN");
                if (YiyaWupManager.hasSn(sn)) {
                    YiyaWupManager.clearSn(sn);
                } else {
                    BrowserPage webView = BrowserEngine.getInstance().getCurrWebView();
                    if (webView != null) {
                        if (webView instanceof YiyaContainer) {
                            PageView page = ((YiyaContainer)webView).getCurrentPage();
                            if (page != null) {
                                if (page instanceof YiyaNativePage) {
                                    ((YiyaNativePage)page).clearUnlockMsg();
                                    ((YiyaNativePage)page).unLockWin();
                                }
                            }
                        }
                    }
                    return;
                }
            }
        }
        
        // Posted to the main handler. It walks a copy of the dialog set, so the manager's own set
        // is not iterated while a dialog is dismissed.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                Set<BaseDialog> sets = GlobalDialogManager.getInstance().getAllDialogs();
                if (sets != null && sets.size() > 0) {
                    Set<BaseDialog> newSets = new HashSet<BaseDialog>();
                    newSets.addAll(sets);
                    Iterator<BaseDialog> itr = newSets.iterator();
                    while (itr.hasNext()) {
                        BaseDialog dialog = itr.next();
                        if (dialog != null && dialog.isShowing()) {
                            if (dialog instanceof VoiceRecordDialog) {
                                // only the first showing record dialog is dismissed
                                dialog.dismiss();
                                break;
                            }
                        }
                    }
                }
            }
        });
        
        // Stops capture here only if recording is still in progress.
        if (mMicRecordManager != null) {
            stopRecordingIndirect();
        }
        
        // Always ends with the network-error toast in the plain layout.
        mHandler.obtainMessage(MSG_SHOW_TOAST, VoiceResMgr.getInstance().getResId(VoiceResMgr.key_error_network), 0)
        .sendToTarget();
    }

    public IBinder asBinder() {

        return null;
    }
    
    /**
     * A null or empty URL is ignored.
     */
    public void openUrl(String strUrl) {
        if (!TextUtils.isEmpty(strUrl)) {
            BrowserEngine.getInstance().loadUrl(strUrl, (byte) 16, 33);
        }
    }

    /**
     * Declared at the end, but as a static constant it is usable by every method above.
     */
    private static final String TAG = "YiyaManager";
}
