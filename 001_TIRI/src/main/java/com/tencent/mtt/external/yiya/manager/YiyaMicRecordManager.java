/*
 * Runs a push-to-talk voice capture cycle, where each tap on the voice button starts recording,
 * stops it, or abandons processing, depending on mButtonState. Starting plays a start sound. When
 * that sound ends, or when a 2000 ms fallback check fires, MSG_START_CAPTURE_VOICE configures and
 * starts the shared VoiceRecognizer singleton with this object as its listener. The recognizer
 * callbacks send volume to the UI, forward voice packages to YiyaManager, and join the final words
 * into text. That text is handed over locally as MSG_INPUT_TXT or sent as a WUP request. State
 * changes and UI work made here are posted to mHandler on the main looper, which runs them in
 * order.
 */
package com.tencent.mtt.external.yiya.manager;

import TIRI.VoiceResult;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.yiya.view.IUiInterface;
import com.tencent.mtt.external.yiya.view.VoiceResMgr;
import com.tencent.mtt.external.yiya.view.YiyaContainer;
import com.tencent.mtt.external.yiya.view.YiyaNativePage;

public class YiyaMicRecordManager implements Handler.Callback, VoiceRecognizerListener {
    static final String TAG = "YiyaMicRecordManager";

    /**
     * YIYA麦克风录音管理类。主要管理录音Button的状态。
     */

    public int mButtonState = 0;

    /**
     * Passed as the second argument of VoiceRecognizer.init each time a capture starts.
     */
    public static final String screKey = "YOUR_WX_APP_ID";
    /**
     * States 1 and 2 both count as recording. State 2 is entered on the first volume callback, and
     * onGetResult only produces text in state 2.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_RECORDING_NOINPUT = 1;
    public static final int STATE_RECORDING_HASINPUT = 2;
    public static final int STATE_PROCESSING=3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_CANCEL = 5;

    /**
     * Codes for mHandler messages. Each one is dispatched in handleMessage.
     */
    public static final int MSG_SET_BUTTON_STATE = 1;
    public static final int MSG_SHOW_TOAST = 2;
    public static final int MSG_ADD_YIYA_MESSAGE = 3;
    /**
     * 启动录音
     */
    public static final int MSG_START_CAPTURE_VOICE = 4;
    /**
     * server请求超时
     */
    public static final int MSG_TIMEOUT = 5;
    public static final int MSG_LOCKWIN = 6;
    /**
     * 当音频播放超时时检查
     */
    public static final int MSG_CHECKAUDIOPLAY = 7;
    public static final int MSG_START_FAILED = 8;
    public static final int MSG_INPUT_TXT = 9;

    /**
     * Tags the sound passed to playAudio. Only AUDIO_FROM_STARTRECORD can lead to a capture start.
     */
    public static final int AUDIO_FROM_STARTRECORD = 1;
    public static final int AUDIO_FROM_CAPTUREEND = 2;

    /**
     * onVolumeChanged clamps levels into 0..MAX_VOLUME-1, that is 0..7.
     */
    public static final int MAX_VOLUME = 8;
    /**
     * Default bid. When the UI reports a different bid, recognized text goes out locally as
     * MSG_INPUT_TXT instead of as a WUP request, and a stop tap resets the button to
     * STATE_DEFAULT.
     */
    public static final int BID = 2001;

    /**
     * Cleared when the start sound begins playing, and set by that sound's completion or by
     * stopCaptureVoice. MSG_CHECKAUDIOPLAY and the completion listener both start capture only
     * while it is still false.
     */
    boolean isStartrecordAudioPlayed=false;

    /**
     * Bound to the main looper, so messages posted from any thread are handled on the UI thread in
     * the order they were queued.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * 开始录
     */
    public int startCaptureVoice() {
        LogUtils.d(TAG, "[startCaptureVoice] mButtonState:" + mButtonState);
        // Configures the shared singleton before every start. If init fails, MSG_START_FAILED is
        // queued, but start() is still called below.
        preInitVoiceRecognizer();
        int startResult = VoiceRecognizer.shareInstance().start();
        // Any nonzero start code maps to -1, which the MSG_START_CAPTURE_VOICE case turns into
        // MSG_START_FAILED.
        int result = -1;
        if (startResult == 0) {
            LogUtils.d(TAG, "[startCaptureVoice] startResult:" + startResult);
            result = 0;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * 结束录. A start sound still playing then starts no capture, neither by its end nor by the
     * pending check.
     */
    public void stopCaptureVoice() {
        LogUtils.d(TAG, "[stopCaptureVoice] mButtonState:" + mButtonState);
        isStartrecordAudioPlayed = true;
        VoiceRecognizer.shareInstance().cancel();
    }

    /**
     * 初始化VoiceRecognizer
     */
    private void preInitVoiceRecognizer() {
        LogUtils.d(TAG, "[preInitVoiceRecognizer] ");
        // 动态设置静音时长为1S
        VoiceRecognizer.shareInstance().setSilentTime(1000);

        VoiceRecognizer.shareInstance().setListener(this);

        //设置返回压缩后的音频包
        VoiceRecognizer.shareInstance().setGetPackage(true);

        // A nonzero value means failure. The failure is reported through the handler, so the UI is
        // told to switch to text input later on the main thread.
        int mInitSucc = VoiceRecognizer.shareInstance().
                init(BrowserEngine.getInstance().getApplicationContext(), screKey);
        LogUtils.d(TAG, "[preInitVoiceRecognizer] mInitSucc:" + mInitSucc);
        if (mInitSucc != 0) {
            mHandler.sendEmptyMessage(MSG_START_FAILED);
        }
    }

    /**
     * 播放音效
     */
    public void playAudio(final int resid, final int fromWhere) {
        LogUtils.d(TAG, "[playAudio] fromWhere:" + fromWhere);
        try {
            YiyaManager mgr = YiyaManager.getInstance();
            // Without YiyaManager or its context, nothing plays, and for the start sound neither
            // capture nor the fallback check is scheduled. If MediaPlayer.create returns null, the
            // exception it causes is caught below, before any message is queued.
            if (mgr != null && mgr.context != null) {
                final MediaPlayer mStartMediaPlayer = MediaPlayer.create(mgr.context, resid);
                mStartMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mStartMediaPlayer.setVolume(1f, 1f);
                mStartMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        LogUtils.printCostTime("YiyaMicRecordManager", "", "playAudio");
                        LogUtils.d(TAG, "[playAudio] [onCompletion] fromWhere:" + fromWhere);
                        if (mStartMediaPlayer != null) {
                            mStartMediaPlayer.release();
                        }
                        // Only the start sound leads to capture, and not after a stop. The
                        // end-of-capture sound is just released.
                        if (fromWhere == AUDIO_FROM_STARTRECORD && !isStartrecordAudioPlayed) {
                            mHandler.removeMessages(MSG_CHECKAUDIOPLAY);
                            isStartrecordAudioPlayed = true;
                            mHandler.sendEmptyMessage(MSG_START_CAPTURE_VOICE);
                        }
                    }
                });

                // Any pending check is removed before a new one is armed, so repeated starts keep
                // only one 2000 ms timer. The flag is cleared so that the completion listener or
                // that timer may start capture.
                if (fromWhere == AUDIO_FROM_STARTRECORD) {
                    isStartrecordAudioPlayed = false;
                    mHandler.removeMessages(MSG_CHECKAUDIOPLAY);
                    //若audio播放超时，则直接开始等待
                    mHandler.sendEmptyMessageDelayed(MSG_CHECKAUDIOPLAY, 2000);
                }
                LogUtils.d(TAG, "[playAudio] mStartMediaPlayer.start:");
                LogUtils.startTiming("playAudio");
                mStartMediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True in both recording states, whether or not a volume report has arrived yet.
     */
    public boolean isRecording() {
        return (mButtonState == STATE_RECORDING_NOINPUT
                || mButtonState == STATE_RECORDING_HASINPUT);
    }

    /**
     * 修改录音按钮状态
     */
    public void setButtonState(int state) {
        LogUtils.d(TAG, "[setButtonState] state:" + state);
        // The state is not written here. It is posted as MSG_SET_BUTTON_STATE, so mButtonState and
        // the UI change only when the main looper reaches the message, after anything already
        // queued.
        if (mHandler !=null )
            mHandler.obtainMessage(MSG_SET_BUTTON_STATE, state).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        YiyaManager mgr = YiyaManager.getInstance();
        switch (msg.what) {
            case MSG_SET_BUTTON_STATE: {
                // Unboxes the Integer posted by setButtonState, so every sender of this code must
                // put an Integer in obj.
                mButtonState = (Integer) msg.obj;
                if(mgr!=null) {
                    IUiInterface mUi = mgr.mUi;
                    if (mUi != null) mUi.setState(mButtonState);
                }
                break;
            }
            case MSG_SHOW_TOAST: {
                Context ctx = BrowserEngine.getInstance().getApplicationContext();
                if(ctx!=null)
                    Toast.makeText(ctx, msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            }
            case MSG_ADD_YIYA_MESSAGE: {
                // arg1 is a string resource id and obj an optional hint string. The tip appears
                // only if the resource resolves to non-empty text and the UI reports
                // needAddYIYAMessage.
                String strTips = ResourceHelper.getString(msg.arg1);
                String strHint=null;
                if (msg.obj != null) {
                    strHint = (String) msg.obj;
                }
                if (!TextUtils.isEmpty(strTips) && mgr!=null) {
                    IUiInterface mUi = mgr.mUi;
                    if (mUi != null && mUi.needAddYIYAMessage()) {
                        mUi.dismissHintView();
                        mUi.showTipView(strTips, strHint);
                    }
                }
                break;
            }
            case MSG_START_FAILED: {
                if(mgr!=null && mgr.mUi!=null) {
                    mgr.mUi.onWinxinSdkMsg(7);//通知UI，使用文本输入
                }
                break;
            }
            case MSG_TIMEOUT: {
                LogUtils.d(TAG, "[MSG_TIMEOUT setButtonState] STATE_DEFAULT:");
                // A server timeout ends the cycle as complete and shows the timeout tip, with the
                // retry text as its hint.
                setButtonState(STATE_COMPLETE);
                Message m = mHandler.obtainMessage(MSG_ADD_YIYA_MESSAGE);
                m.arg1 = VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_timeout_tip);
                String strTip = ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_system_voice_retry));
                m.obj = strTip;
                m.sendToTarget();
                break;
            }
            case MSG_START_CAPTURE_VOICE: {
                if(mgr!=null) {
                    // Posted by the start sound's completion or by the fallback check. A start
                    // that fails is reported as MSG_START_FAILED.
                    int startResult = startCaptureVoice();
                    if (startResult != 0) {
                        mHandler.obtainMessage(MSG_START_FAILED).sendToTarget();
                    }
                }
                break;
            }
            case MSG_CHECKAUDIOPLAY: {
                // Starts capture only if neither the start sound's completion nor stopCaptureVoice
                // has set the flag by now.
                if (!isStartrecordAudioPlayed) {
                    mHandler.sendEmptyMessage(MSG_START_CAPTURE_VOICE);
                }
                break;
            }
            case MSG_LOCKWIN: {
                // Acts only when the current page is a YiyaContainer showing a YiyaNativePage. In
                // every other case nothing happens.
                BrowserPage w =BrowserEngine.getInstance().getCurrWebView();
                if (w!=null) {
                    if (w instanceof YiyaContainer) {
                        YiyaContainer container = (YiyaContainer) w;
                        PageView nativePage = container.getCurrentPage();
                        if (nativePage != null && nativePage instanceof YiyaNativePage) {
                            ((YiyaNativePage) nativePage).lockWinDelay();
                        }
                    }
                }
                break;
            }
            case MSG_INPUT_TXT: {
                // Local text path for a non-default bid: the cycle completes and the text is
                // passed to YiyaManager.onGetTextResult.
                setButtonState(STATE_COMPLETE);
                String strResult = (String) msg.obj;
                if(mgr!=null) mgr.onGetTextResult(strResult);
                break;
            }
            default:
                break;

        }
        // Every message code, unknown ones included, is reported as handled.
        return true;
    }

    /**
     * Example: with mButtonState 3, a tap resets the state to 0, shows the unrecognized tip with
     * the retry hint, and clears the WUP serials and UI request. With state 0, 4 or 5, a tap moves
     * to 1 and starts recording.
     */
    public void onClickVoiceButton(boolean useWupSend) {
        switch (mButtonState) {
            case STATE_CANCEL:
            case STATE_DEFAULT:
            case STATE_COMPLETE: {
                setButtonState(STATE_RECORDING_NOINPUT);
                startRecording(useWupSend);
                break;
            }
            case STATE_RECORDING_HASINPUT:
            case STATE_RECORDING_NOINPUT: {
                // Drops a capture start that is queued but has not run yet, so a stop tap right
                // after the start sound ends does not begin recording.
                mHandler.removeMessages(MSG_START_CAPTURE_VOICE);
                YiyaManager mgr = YiyaManager.getInstance();
                if(mgr!=null) {
                    mgr.stopRecordingIndirect();
                    int bid=BID;
                    if (mgr.mUi!=null) {
                        bid = mgr.mUi.getBid();
                    }
                    // With the default bid, the state is left for the recognizer callbacks to
                    // settle. Any other bid resets it to STATE_DEFAULT at once.
                    if (bid != BID) {
                        setButtonState(STATE_DEFAULT);
                    }
                }
                break;
            }
            case STATE_PROCESSING: {
                setButtonState(STATE_DEFAULT);
                //添加提示语
                Message m = mHandler.obtainMessage(MSG_ADD_YIYA_MESSAGE);
                m.arg1 = VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_unrecogernize_tip);
                String strTip = ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_system_voice_retry));
                m.obj = strTip;
                m.sendToTarget();
                YiyaWupManager.clearAllSn();
                YiyaWupManager.removeUIRequest();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Plays the start sound, which later leads to capture. Separately, it shows the speak tip with
     * a hint from VoiceResMgr when online and not using WUP send, or the no-network tip when
     * offline. The network check does not stop the sound or the capture.
     */
    public void startRecording(boolean useWupSend) {
        //添加提示语
        YiyaManager mgr = YiyaManager.getInstance();
        if(mgr!=null) {
            playAudio(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_start), AUDIO_FROM_STARTRECORD);
        }
        if (Apn.isNetworkAvailable()) {
            if (!useWupSend) {
                Message m = mHandler.obtainMessage(MSG_ADD_YIYA_MESSAGE);
                m.arg1 = VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_speak_tip);
                String strTip = VoiceResMgr.getInstance().getOneTip();
                m.obj = strTip;
                m.sendToTarget();
            }
        } else {
            Message m = mHandler.obtainMessage(MSG_ADD_YIYA_MESSAGE);
            m.arg1 = VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_no_net_tips_print);
            m.sendToTarget();
        }
    }

    /**
     * Removes the pending fallback check so it cannot post a capture start after teardown. The
     * COMPLETE state is posted here and applied only after destroy returns.
     */
    public void destroy(){
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CHECKAUDIOPLAY);
        }
        setButtonState(STATE_COMPLETE);
        VoiceRecognizer.shareInstance().destroy();
    }

    /**
     * Cancels the 15000 ms timeout that onGetResult arms when the current page is not a
     * YiyaContainer.
     */
    public void rmTimeoutMsg() {
        mHandler.removeMessages(MSG_TIMEOUT);
    }



    @Override
    public void onGetError(int errorCode) {
        LogUtils.d(TAG, "[onGetError] errorCode:" + errorCode);
        // Every error code except -202 ends the cycle as complete. Code -202 leaves the state
        // unchanged.
        if (-202 != errorCode) {
            LogUtils.d(TAG, "[onGetError setButtonState] STATE_DEFAULT:");
            setButtonState(STATE_COMPLETE);
        }
    }

    @Override
    public void onGetResult(VoiceRecognizerResult result) {
        LogUtils.d(TAG, "[onGetResult] result:" + result + ", mButtonState:" + mButtonState);
        // Text is built only in STATE_RECORDING_HASINPUT. In STATE_RECORDING_NOINPUT the result is
        // dropped and the cycle completes, and in other states it is ignored.
        if (mButtonState == STATE_RECORDING_HASINPUT) {
            if (result != null) {
                if (result.words != null) {
                    int wordSize = result.words.size();
                    StringBuilder results = new StringBuilder();
                    for (int i = 0; i < wordSize; i++) {
                        VoiceRecognizerResult.Word word = (VoiceRecognizerResult.Word) result.words.get(i);
                        // Word texts are joined with all spaces removed, so the words "ab c" and
                        // "d" give "abcd". Null words and null texts are skipped.
                        if (word != null && word.text != null) {
                            results.append(word.text.replace(" ", ""));
                        }
                    }

                    String strResult = results.toString().trim();
                    LogUtils.d(TAG, "[onGetResult] strResult:" + strResult);
                    // If the text is empty after trimming, the cycle completes and nothing is
                    // sent.
                    if (TextUtils.isEmpty(strResult)) {
                        setButtonState(STATE_COMPLETE);
                    } else {
                        setButtonState(STATE_PROCESSING);
                        //添加提示语
                        Message msg = mHandler.obtainMessage(MSG_ADD_YIYA_MESSAGE);
                        msg.arg1 = VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_recording_tip);
                        msg.sendToTarget();
                        YiyaManager mgr = YiyaManager.getInstance();
                        if(mgr!=null) {
                            playAudio(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_audio_end), AUDIO_FROM_CAPTUREEND);
                            Context ctx=mgr.context;
                            // Nothing is stopped or sent when the context is missing or is an
                            // Activity that is finishing, and the state then stays at
                            // STATE_PROCESSING.
                            if (ctx != null && !(ctx instanceof Activity && ((Activity) ctx).isFinishing())) {
                                mgr.stopRecordingIndirect();
                                int bid=BID;
                                if (mgr.mUi==null) {
                                    // With no UI and isVoiceInput set, the method returns after
                                    // stopping, so neither text path runs.
                                    if (mgr.isVoiceInput) {
                                        return;
                                    }
                                } else {
                                    bid = mgr.mUi.getBid();
                                }

                                if (bid != BID) {
                                    msg = mHandler.obtainMessage(MSG_INPUT_TXT, strResult);
                                    mHandler.sendMessage(msg);
                                } else {
                                    // Default bid: the text goes to the server as a WUP request.
                                    // The page is locked if a YiyaContainer is current; otherwise
                                    // a 15000 ms timeout is armed. The request is sent in both
                                    // cases, but only if the factory returns one.
                                    WUPRequest wup = YiyaWupDataFactory.createTextInputReq(strResult, mgr.getGUID(), 10000, 0);
                                    if (wup != null) {
                                        BrowserPage w = BrowserEngine.getInstance().getCurrWebView();
                                        if (w instanceof YiyaContainer) {
                                            mHandler.sendEmptyMessage(MSG_LOCKWIN);
                                        } else {
                                            //如果不在语音首页,注册新消息,超时后提示重试
                                            mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 15000);
                                        }
                                        mgr.sendWupMessage(4, wup, true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (mButtonState == STATE_RECORDING_NOINPUT) {
            setButtonState(STATE_COMPLETE);
        }

    }

    @Override
    public void onGetVoicePackage(byte[] data, String ges) {
        // data may be null, and it is forwarded to YiyaManager unchanged either way.
        if (data != null) {
            LogUtils.d(TAG, "[onGetVoicePackage] arg0 size = " + data.length);
        }
        LogUtils.d(TAG, "[onGetVoicePackage] ; gets = " + ges);
        YiyaManager mgr = YiyaManager.getInstance();
        if(mgr!=null) {
            mgr.sendVoicePackageMessage(data, ges);
        }
    }

    @Override
    public void onGetVoiceRecordState(VoiceRecordState state) {
        LogUtils.d(TAG, "[onGetVoiceRecordState] state:" + state);
        // Record-state transitions are only logged and trigger no action.
        if (state == VoiceRecordState.Start) {
        } else if (state == VoiceRecordState.Complete) {
        } else if (state == VoiceRecordState.Canceling) {
        } else if (state == VoiceRecordState.Canceled) {
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        LogUtils.d(TAG, "[onVolumeChanged] volume : " + volume + ", mButtonState:" + mButtonState);
        // Clamps into 0..7: for example, 12 becomes 7 and -3 becomes 0.
        if (volume < 0) {
            volume = 0;
        } else if (volume >= MAX_VOLUME) {
            volume = MAX_VOLUME -1;
        }
        // The first volume report moves the button from no-input to has-input, and that is the
        // state in which onGetResult accepts text.
        if (mButtonState == STATE_RECORDING_NOINPUT) {
            setButtonState(STATE_RECORDING_HASINPUT);
        }
        if (mButtonState == STATE_RECORDING_HASINPUT) {
            YiyaManager mgr = YiyaManager.getInstance();
            if(mgr!=null) {
                IUiInterface mUi = mgr.mUi;
                if (mUi != null) mUi.setVolume(volume);
            }
        }
    }

    public void onGetResponce(Object obj) {
        // Only VoiceResult objects are used: their vcResult is handed to the recognizer. Any other
        // object is ignored.
        if(obj instanceof VoiceResult ){
            VoiceRecognizer.shareInstance().recvResponse(((VoiceResult)obj).vcResult);
        }
    }

}
