/*
 * Writes short WAV tones into the app's external Music folder, starts the program and hands each
 * file to it through a VIEW intent, then checks that the music player window opens, names the file
 * and is playing. Robolectric's shadow media player does not decode audio, so each file's length
 * is registered with it by path, and the player's notification service is bound to an instance
 * built here before any file is opened. The second test deletes the only file while it plays and
 * presses next twice to show that the player window stays open.
 */
package com.tencent.mtt.external.reader;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.external.reader.music.MusicNotificationService;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/** Another app's VIEW of a sound file plays it in the music player window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.reader.LocalMusicPlayTest")
public class LocalMusicPlayTest {
    /**
     * Files for StartProgram.run and runWith come from this folder, which is removed after each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** An 8 kHz 8-bit mono WAV of the given length, and the device's player told how long it plays. */
    private static File wav(File dir, String name, int ms) throws Exception {
        // 8000 samples a second is 8 per millisecond, so 700 ms gives 5600 samples of one byte
        // each (8-bit mono).
        int samples = 8 * ms;
        // The 44-byte RIFF/WAVE header plus one byte per sample, so 700 ms makes 5644 bytes; WAV
        // stores its integers little-endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size (36 + data), fmt chunk of 16 bytes, PCM format 1, 1
        // channel, 8000 Hz, byte rate 8000 (8000 × 1 channel × 1 byte), block align 1, 8 bits per
        // sample, then the data chunk's byte count.
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine around the unsigned 8-bit midpoint 128 with amplitude 100, so every
            // byte stays between 28 and 228 and the cast never wraps.
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        }
        // The shadow player takes its duration (ms) and a preparation delay of 0 from this entry,
        // keyed by the file's absolute path, instead of reading the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    @Test
    public void soundsPlayInTheMusicPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "Music");
        // mkdirs returns false if the folder already exists, so the test relies on a fresh app
        // sandbox.
        assertTrue(dir.mkdirs());
        // Two files, so the second VIEW has to replace what the first one opened.
        File[] sounds = {wav(dir, "tone one.wav", 700), wav(dir, "tone two.wav", 400)};
        StartProgram.run("", folder.newFile("start.png"));
        // the device runs the player's notification service for the player that binds it
        Intent service = new Intent(app, MusicNotificationService.class);
        // The shadow application returns this binder for a bindService with this intent's
        // component, so the player connects to a created MusicNotificationService.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(MusicNotificationService.class, service).create().get().onBind(service));
        for (File sound : sounds) {
            // Both the file URI and the MIME type are set, as another app's VIEW would carry them.
            StartProgram.runWith(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(sound), "audio/x-wav"),
                    folder.newFile(sound.getName() + ".png"));
            MttFunctionActivity player = (MttFunctionActivity) FunctionWindowManager.getInstance().getCurrentActivity();
            assertTrue(player.getmWindow() instanceof ReaderFunctionWindow);
            // Collects the text of every view under the player's decor view; the file name, space
            // included, must be among them.
            assertTrue(PageDownloadTest.texts(player.getWindow().getDecorView(), new ArrayList<String>()).contains(sound.getName()));
            // activePlayer is static on ReaderFunctionWindow, so it reflects whichever file was
            // opened last.
            assertTrue(ReaderFunctionWindow.activePlayer.isPlayingNow());
        }
    }

    @Test
    public void nextAfterTheOnlySoundIsGoneKeepsThePlayerOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalFilesDir(null), "Music");
        assertTrue(dir.mkdirs());
        File sound = wav(dir, "tone.wav", 700);
        StartProgram.run("", folder.newFile("start.png"));
        Intent service = new Intent(app, MusicNotificationService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(),
                Robolectric.buildService(MusicNotificationService.class, service).create().get().onBind(service));
        StartProgram.runWith(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(sound), "audio/x-wav"),
                folder.newFile("tone.png"));
        MttFunctionActivity player = (MttFunctionActivity) FunctionWindowManager.getInstance().getCurrentActivity();
        // The file is deleted only after the player has opened it.
        assertTrue(sound.delete());
        // The next button is found by its view tag.
        View next = player.getWindow().getDecorView().findViewWithTag("mNextBtn");
        // the first press finds the file gone and drops it from the list, the second meets the empty list
        next.performClick();
        next.performClick();
        // After both presses the current activity still hosts the reader window, so neither press
        // closed it or threw.
        assertTrue(player.getmWindow() instanceof ReaderFunctionWindow);
    }
}
