// Stand-in for the WeChat voice recognizer SDK (a cloud service and the microphone). It has no microphone and no
// cloud: start() and cancel() only report the recorder's states, and the answer that the app's own server sends back
// (recvResponse) is read as UTF-8 text and handed to the listener as the result.
package com.qq.wx.voice.recognizer;

import android.content.Context;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public class VoiceRecognizer {
    public static final int ERROR_NOT_INIT = -101;
    public static final int ERROR_BUSY = -102;

    private static VoiceRecognizer sInstance;

    private Context mContext;
    private VoiceRecognizerListener mListener;
    private int mSilentTime = 500;
    private boolean mGetPackage = false;
    private boolean mRecording = false;

    public static synchronized VoiceRecognizer shareInstance() {
        if (sInstance == null) {
            sInstance = new VoiceRecognizer();
        }
        return sInstance;
    }

    /** Returns 0 once a context and an app id are given, else ERROR_NOT_INIT. */
    public int init(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return ERROR_NOT_INIT;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return 0;
    }

    public void setListener(VoiceRecognizerListener listener) {
        mListener = listener;
    }

    public void setSilentTime(int millis) {
        mSilentTime = millis;
    }

    public void setGetPackage(boolean getPackage) {
        mGetPackage = getPackage;
    }

    public int start() {
        if (mContext == null || mListener == null) {
            return ERROR_NOT_INIT;
        }
        if (mRecording) {
            return ERROR_BUSY;
        }
        mRecording = true;
        mListener.onGetVoiceRecordState(VoiceRecordState.Start);
        return 0;
    }

    public void cancel() {
        if (!mRecording) {
            return;
        }
        VoiceRecognizerListener listener = mListener;
        if (listener != null) {
            listener.onGetVoiceRecordState(VoiceRecordState.Canceling);
        }
        mRecording = false;
        if (listener != null) {
            listener.onGetVoiceRecordState(VoiceRecordState.Canceled);
        }
    }

    /** The server's recognition answer: its UTF-8 text becomes the result; an empty answer is an error. */
    public void recvResponse(byte[] response) {
        VoiceRecognizerListener listener = mListener;
        if (listener == null) {
            return;
        }
        mRecording = false;
        if (response == null || response.length == 0) {
            listener.onGetError(ERROR_NOT_INIT);
            return;
        }
        listener.onGetVoiceRecordState(VoiceRecordState.Complete);
        listener.onGetResult(VoiceRecognizerResult.fromText(new String(response, StandardCharsets.UTF_8)));
    }

    public void destroy() {
        mRecording = false;
        mListener = null;
        mContext = null;
    }
}
