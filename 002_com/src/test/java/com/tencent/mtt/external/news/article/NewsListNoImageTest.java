/*
 * Starts the program with a reply folder that holds no registered answers, opens a reader channel,
 * and waits until a shown ReadSummaryView appears in the activity that was current at start. It
 * then opens the settings window and builds that activity from the starting one. It taps the
 * no-image row and picks the first choice in the dialog that follows. Finally it checks that
 * images are off and that the summary view is still shown. The recursive find serves the wait and
 * both assertions.
 */
package com.tencent.mtt.external.news.article;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * A news channel whose list has not come yet takes the settings' no-image choice. (Its own class: a second start of
 * the reader in one test class shows no page.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.news.article.NewsListNoImageTest")
public class NewsListNoImageTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void aChannelStillWaitingForItsListTakesTheNoImageSetting() throws Exception {
        folder.serve(); // the server has no summaries for it yet
        StartProgram.run("", folder.newFile("start.png"));
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        BrowserEngine.getInstance().openUrl("qb://ext/read?cid=10858&type=0&mtttitle=News", (byte) 6, 33);
        // Waits at most 20 seconds of wall time. Each turn sleeps 50 ms and then drains the main
        // looper, and the loop stops once a shown summary view is found.
        for (long end = System.currentTimeMillis() + 20000; find(from.getWindow().getDecorView()) == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(find(from.getWindow().getDecorView()));

        // the settings' no-image row, and its first choice: no images anywhere
        FunctionWindowManager.getInstance().openFunctionWindow(104, null);
        // Robolectric only records the intents that the program starts. So the settings activity
        // is built by hand, from the intent that FunctionWindowOpenTest derives from the starting
        // activity.
        MttFunctionActivity settings = Robolectric.buildActivity(MttFunctionActivity.class, FunctionWindowOpenTest.startedBy(from)).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        settings.getWindow().getDecorView().findViewById(26).performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) { // the switch turns before it asks
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each turn advances the looper clock by 50 ms and draws the settings decor view into
            // an off-screen 320 by 480 bitmap. It does this for at most 100 turns.
            settings.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
        }
        // getLatestDialog gives null if no dialog showed, so the test fails at this click rather
        // than at the assertion.
        ShadowDialog.getLatestDialog().findViewById(0).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BrowserEngine.getInstance().getSettings().isImageEnabled());
        // The summary view must still be shown after the setting changes. Switching images off
        // must not take down the waiting channel.
        assertNotNull(find(from.getWindow().getDecorView()));
    }

    /**
     * Depth-first search that returns the first ReadSummaryView that is shown, meaning it is
     * attached and visible along with all its ancestors. The loop condition also ends at once for
     * leaf views, since they are not ViewGroups.
     */
    private static ReadSummaryView find(View view) {
        if (view instanceof ReadSummaryView && view.isShown()) {
            return (ReadSummaryView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ReadSummaryView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
