// Stand-in for the WeChat voice recognizer SDK (a cloud service and the microphone): the recorder's states.
package com.qq.wx.voice.recognizer;

public enum VoiceRecordState {
    Start, Complete, Canceling, Canceled
}
