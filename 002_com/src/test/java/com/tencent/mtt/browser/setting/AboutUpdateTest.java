/*
 * Drives the about page's update check against canned WupReplies answers to "upgrade.upgrade". The
 * program starts with an answer that carries no upgrade fields. The test opens the page, taps view
 * 1000 and waits for the tip dialog's text and then for the tip to close. It then swaps in an
 * answer that carries an upgrade and taps again. Finally it waits for an UpgradeDialogView that
 * shows the answer's title and text. waitFor polls because the answer arrives away from the main
 * looper.
 */
package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The about page's update label asks the server for an update: an answer without one shows the floating tip, and an
 * upgrade in the answer shows the update page with the answer's title and text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.setting.AboutUpdateTest")
public class AboutUpdateTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void theUpdateCheckShowsTheTipOrTheUpdatePage() throws Exception {
        // The reply is registered before the start so that the first check already has an answer.
        // The same key stays answered this way until it is replaced at the second reply.
        folder.reply("upgrade.upgrade", "{\"\": 0, \"upgradeRsp\": {\"class\": \"MTT.UpgradeRsp\"}}");
        System.setProperty("wup", "http://127.0.0.1:0");
        StartProgram.run("", folder.newFile("start.png"));
        // Replies start being served only after the program has started.
        folder.serve();
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        BrowserEngine.getInstance().openUrl("qb://setting/about", (byte) 0, 33);
        ShadowLooper.idleMainLooper();
        // Robolectric does not launch activities on its own. The function window is therefore
        // built from the intent that the current activity started after the URL was opened.
        MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(from)).setup().get();
        ShadowLooper.idleMainLooper();

        window.getWindow().getDecorView().findViewById(1000).performClick();
        // The tip dialog is taken right after the tap. Its "a83" text and its closing are both
        // checked on this same dialog object.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(window, () -> PageDownloadTest.find(tip.getWindow().getDecorView(), TextView.class, "a83") != null));
        assertTrue(waitFor(window, () -> !tip.isShowing())); // no update: the tip, which closes after a second
        // This replaces the earlier answer, so only the next request gets the upgrade fields.
        folder.reply("upgrade.upgrade", "{\"\": 0, \"upgradeRsp\": {\"class\": \"MTT.UpgradeRsp\", \"upgradeType\": 1,"
                + " \"promptType\": 1, \"type\": 1, \"source\": 1, \"title\": \"Version 9.9\", \"updateText\": \"Faster pages\","
                + " \"downloadUrl\": \"https://update.example/app.apk\"}}");
        Thread.sleep(1000); // the page takes one tap a second
        window.getWindow().getDecorView().findViewById(1000).performClick();
        List<String> shown = new ArrayList<>();
        // If the wait fails, the assertion message lists the texts seen in the last poll.
        assertTrue(shown.toString(), waitFor(window, () -> {
            shown.clear();
            View page = PageDownloadTest.find(window.getWindow().getDecorView(), UpgradeDialogView.class, null);
            // When no page is found, the loop runs over the just-cleared shown list. That
            // iteration is empty and adds nothing, so the condition stays false.
            for (String text : page == null ? shown : PageDownloadTest.texts(page, new ArrayList<>())) {
                shown.add(text.replace("\n", "")); // the page wraps its lines to the label's width
            }
            return shown.contains("Version 9.9") && shown.contains("Faster pages");
        }));
    }

    /** Lets the answer come on the sender's thread, drawing the window, until the condition holds. */
    private static boolean waitFor(Activity window, BooleanSupplier condition) throws InterruptedException {
        // Each of up to 400 rounds advances the main looper by 50 ms, draws the decor view so
        // pending layout happens, and sleeps 20 ms. That adds up to at least 8 s of real waiting.
        // The condition is checked once more after the loop, so the last round still counts.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            window.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
