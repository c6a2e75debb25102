// Stand-in for the WeChat voice recognizer SDK (a cloud service and the microphone): a recognized text as words.
package com.qq.wx.voice.recognizer;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognizerResult {
    public List<Word> words = new ArrayList<Word>();

    public static class Word {
        public String text;

        public Word(String text) {
            this.text = text;
        }
    }

    /** Splits the text on white space, one word each. */
    static VoiceRecognizerResult fromText(String text) {
        VoiceRecognizerResult result = new VoiceRecognizerResult();
        for (String part : text.trim().split("\\s+")) {
            if (part.length() > 0) {
                result.words.add(new Word(part));
            }
        }
        return result;
    }
}
