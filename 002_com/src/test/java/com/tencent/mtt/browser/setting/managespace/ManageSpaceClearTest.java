/*
 * Builds the activity named by the application's manageSpaceActivityName and taps its R.id.bq
 * button. It finds the clearing thread by scanning all thread stacks for a frame of a
 * ManageSpaceActivity nested class. It then advances the main looper until the screen is finishing
 * and expects that thread to end within 2 s.
 */
package com.tencent.mtt.browser.setting.managespace;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.StartProgram;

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

/**
 * The system's "manage space" screen (the manifest's manageSpaceActivity): its clear button clears on a thread of
 * its own, which ends when the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.setting.managespace.ManageSpaceClearTest")
public class ManageSpaceClearTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theClearButtonClosesTheScreenAndEndsItsThread() throws Exception {
        StartProgram.run("", folder.newFile("home.png"));
        Context context = RuntimeEnvironment.getApplication();
        // The class name comes from the manifest's application info, so the test follows whichever
        // activity is declared there.
        Intent manage = new Intent().setClassName(context, context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), 0).manageSpaceActivityName);
        Activity screen = Robolectric.buildActivity(Class.forName(manage.getComponent().getClassName())
                .asSubclass(Activity.class), manage).setup().get();

        screen.findViewById(com.android.browserirob.R.id.bq).performClick();
        Thread clearing = null;
        // Up to 200 polls of 20 ms each, about 4 s. A thread counts as the clearing thread when
        // any of its frames belongs to a class named "ManageSpaceActivity$…". If several threads
        // match, the last one found wins.
        for (int i = 0; i < 200 && clearing == null; i++) {
            Thread.sleep(20);
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement e : t.getStackTrace()) {
                    if (e.getClassName().startsWith(ManageSpaceActivity.class.getName() + "$")) clearing = t;
                }
            }
        }
        assertNotNull(clearing);
        // Each round advances the main looper by 100 ms so work posted to it can run, for up to
        // 100 rounds.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
        // The join is capped at 2 s, and the thread must no longer be alive afterwards.
        clearing.join(2000);
        assertFalse(clearing.isAlive());
    }
}
