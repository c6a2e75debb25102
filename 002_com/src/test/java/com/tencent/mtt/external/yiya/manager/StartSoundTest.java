package com.tencent.mtt.external.yiya.manager;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.external.yiya.inhost.YiyaWidgetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The voice button's record dialog plays the start sound, and recording starts when that sound has played. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.yiya.manager.StartSoundTest")
public class StartSoundTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordingStartsWhenTheStartSoundHasPlayed() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.browserirob.action.VOICEINPUT").setPackage(context.getPackageName())
                .putExtra(YiyaWidgetActivity.KEY_PID, "widget");
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        YiyaMicRecordManager recorder = YiyaManager.getInstance().getMicRecordManager();
        // the record page's window.yiya.record (VoiceRecordJsExtension)
        recorder.onClickVoiceButton(true);
        // well before the 2 s after which recording would start without the sound
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(recorder.isRecording());
        assertTrue(recorder.isStartrecordAudioPlayed);
    }
}
