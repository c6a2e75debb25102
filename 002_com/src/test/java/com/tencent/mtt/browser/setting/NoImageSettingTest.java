/*
 * Opens function window 104 and builds its MttFunctionActivity from the intent the current
 * activity started. The first test taps row 26, waits for the choice dialog and picks item 0, then
 * checks that both image settings are off. It waits out the page's one-second tap guard, taps
 * again and polls until images are enabled. The second test only checks that rows 17 and 23 are
 * shown. Every poll has the same shape: advance the main looper 50 ms, draw the decor view onto a
 * 320x480 bitmap, and sleep 20 ms.
 */
package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The settings' no-image row asks how to hold images back, turns them off as picked, and on again at the next tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.setting.NoImageSettingTest")
public class NoImageSettingTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void theNoImageRowTurnsImagesOffAndOn() throws Exception {
        StartProgram.run("", dir.newFile("start.png"));
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        FunctionWindowManager.getInstance().openFunctionWindow(104, null);
        MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(from)).setup().get();
        ShadowLooper.idleMainLooper();
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        // Images must start enabled, or the later checks would not show any change.
        assertTrue(settings.isImageEnabled());

        window.getWindow().getDecorView().findViewById(26).performClick();
        // The time of the first tap is kept so the later wait can measure the one-second guard
        // from it.
        long tapped = System.currentTimeMillis();
        // This allows up to 100 rounds, about 2 s of sleeping, for the dialog to appear.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) { // the switch turns before it reports
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            window.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
        }
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // The option with id 0 is picked. Afterwards both isImageEnabled and isLoadWifiImage must
        // be false.
        choice.findViewById(0).performClick(); // no images anywhere
        ShadowLooper.idleMainLooper();
        assertFalse(settings.isImageEnabled());
        assertFalse(settings.isLoadWifiImage());

        // the switch settles, and the page takes no tap within a second of the last (SettingHomeView.onClick)
        for (int i = 0; i < 200 && (i < 20 || System.currentTimeMillis() - tapped <= 1000); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            window.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
        }
        // This second tap on the same row re-enables images directly, with no dialog.
        window.getWindow().getDecorView().findViewById(26).performClick();
        // The switch reports through the looper, so the test polls up to 100 rounds until images
        // are enabled.
        for (int i = 0; i < 100 && !settings.isImageEnabled(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            window.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
        }
        assertTrue(settings.isImageEnabled());
    }

    @Test
    public void theStorageAndFeedbackRowsShow() throws Exception {
        StartProgram.run("", dir.newFile("start.png"));
        // Same setup as the first test: open window 104 and build its activity from the intent
        // that was started.
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        FunctionWindowManager.getInstance().openFunctionWindow(104, null);
        MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(from)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(window.getWindow().getDecorView().findViewById(17).isShown()); // storage is mounted
        assertTrue(window.getWindow().getDecorView().findViewById(23).isShown());
    }
}
