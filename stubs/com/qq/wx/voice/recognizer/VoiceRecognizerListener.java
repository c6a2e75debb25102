// Stand-in for the WeChat voice recognizer SDK (a cloud service and the microphone): the callbacks it makes.
package com.qq.wx.voice.recognizer;

public interface VoiceRecognizerListener {
    void onGetError(int errorCode);

    void onGetResult(VoiceRecognizerResult result);

    void onGetVoicePackage(byte[] data, String ges);

    void onGetVoiceRecordState(VoiceRecordState state);

    void onVolumeChanged(int volume);
}
