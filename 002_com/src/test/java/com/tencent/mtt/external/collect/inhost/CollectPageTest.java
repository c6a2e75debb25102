package com.tencent.mtt.external.collect.inhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Text shared to the favourites (SEND to CollectActivity) is collected once the user is signed in for them, and the
 * favourites page (qb://ext/collect/) lists what was collected. The test runs in a sandbox of its own: the account it
 * signs in stays with the process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.collect.inhost.CollectPageTest")
public class CollectPageTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void sharedPagesShowOnTheFavouritesPage() throws Exception {
        folder.reply("idcenter4client.getQBId", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.QBIdResponse\", \"header\": {},"
                + " \"info\": {\"qbId\": \"qb-1\"}}}");
        StartProgram.run("https://example.com/", folder.newFile("start.png"));
        folder.serve();
        // not signed in yet: the favourites' sign-in window (128) comes, signs in (right after refusing an empty password)
        // and closes
        View signIn = share("https://c.example/one");
        assertEquals(128, FunctionWindowManager.getInstance().getCurrentActivity().getIntent().getIntExtra("WindowID", -1));
        ((SearchInputView) signIn.findViewById(10001)).setInputText("10001");
        signIn.findViewById(1000001).performClick(); // no password: refused with a dialog
        ShadowDialog.getLatestDialog().dismiss();
        ((SearchInputView) signIn.findViewById(10002)).setInputText("secret");
        signIn.findViewById(1000001).performClick();
        Activity window = FunctionWindowManager.getInstance().getCurrentActivity();
        for (int i = 0; i < 400 && !window.isFinishing(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the QB id comes on the sender's thread
            Thread.sleep(20);
        }
        assertTrue(BrowserEngine.getInstance().getAccountManager().isLogined2());
        // signed in: the window asks to authorize the favourites for the account, and they collect the share
        share("see https://d.example/two").findViewById(14003).performClick();

        BrowserEngine.getInstance().openUrl("qb://ext/collect/", (byte) 5, 33);
        View page = null;
        for (int i = 0; i < 200 && (page == null || PageDownloadTest.find(page, TextView.class,
                "see https://d.example/two\nhttps://d.example/two") == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            BrowserPage current = BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage();
            page = current instanceof X5PageContainer ? (View) ((X5PageContainer) current).nativePage : null;
        }
        assertNotNull(page);
        assertEquals("com.tencent.mtt.external.collect.ui.CollectView", page.getClass().getName());
        assertNotNull(PageDownloadTest.find(page, TextView.class, "see https://d.example/two\nhttps://d.example/two"));
    }

    /** Another app shares the text to the favourites, which hand it to the running browser window; the window on top. */
    private View share(String text) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClass(RuntimeEnvironment.getApplication(), CollectActivity.class);
        Robolectric.buildActivity(CollectActivity.class, send).setup();
        StartProgram.run("", folder.newFile());
        return FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView();
    }
}
