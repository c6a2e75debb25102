package com.tencent.mtt.external.yiya.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.external.yiya.inhost.YiyaWidgetActivity;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The record page's window.yiya.record plays the start sound, and recording starts when that sound has played. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.yiya.manager.StartSoundTest")
public class StartSoundTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordingStartsWhenTheStartSoundHasPlayed() throws Exception {
        Dialog dialog = record();
        // well before the 2 s after which recording would start without the sound
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        YiyaMicRecordManager recorder = YiyaManager.getInstance().getMicRecordManager();
        assertTrue(recorder.isRecording());
        assertTrue(recorder.isStartrecordAudioPlayed);
        dialog.dismiss();
    }

    @Test
    public void aMicrophoneInUseAfterThePageClosedIsNoCrash() throws Exception {
        Dialog dialog = record();
        // the page is closed while the start sound plays, and another app takes the microphone
        dialog.dismiss();
        VoiceRecognizer microphone = VoiceRecognizer.shareInstance();
        microphone.init(RuntimeEnvironment.getApplication(), "other");
        microphone.setListener(YiyaManager.getInstance().getMicRecordManager());
        microphone.start();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(YiyaManager.getInstance().getMicRecordManager().isRecording());
    }

    @Test
    public void aStopWhileTheStartSoundPlaysStartsNoRecording() throws Exception {
        Dialog dialog = record();
        ShadowLooper.idleMainLooper();
        // the user presses again to stop while the start sound plays
        press(dialog);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        VoiceRecognizer microphone = VoiceRecognizer.shareInstance();
        microphone.init(RuntimeEnvironment.getApplication(), "other");
        microphone.setListener(YiyaManager.getInstance().getMicRecordManager());
        assertEquals("the microphone is free", 0, microphone.start());
        dialog.dismiss();
    }

    /** The widget's voice button opens the record page, which calls window.yiya.record. */
    private Dialog record() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        Context context = RuntimeEnvironment.getApplication();
        // the widget's voice button brings up the record page
        Intent intent = new Intent("com.android.browserirob.action.VOICEINPUT").setPackage(context.getPackageName())
                .putExtra(YiyaWidgetActivity.KEY_PID, "widget");
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        // the page's requests to clear the server's context fail here (no server), and each failure resets the mic
        // button: the user taps once they are answered, as they would be long done on a device
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Field worker = WupSender.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((ExecutorService) worker.get(null)).submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        press(dialog);
        return dialog;
    }

    /** The record page's button: its window.yiya.record starts a recording, or stops the one going. */
    private static void press(Dialog dialog) {
        WebView page = PageDownloadTest.find(dialog.getWindow().getDecorView(), WebView.class, null);
        JsObjectBridge bridge = (JsObjectBridge) Shadows.shadowOf(page).getJavascriptInterface(JsObjectBridge.NAME);
        Matcher yiya = Pattern.compile("window\\[\"yiya\"\\]=w\\((\\d+)").matcher(bridge.script());
        assertTrue(yiya.find());
        bridge.invoke(Integer.parseInt(yiya.group(1)), "record", "[\"{}\", \"s\", \"e\", 1]");
    }
}
