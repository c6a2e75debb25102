package com.tencent.mtt.external.collect.inhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.browser.account.AccountAuthHelper;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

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
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sharedPagesShowOnTheFavouritesPage() throws Exception {
        StartProgram.run("https://example.com/", folder.newFile("start.png"));
        share("https://c.example/one");
        // not signed in yet: the sign-in window comes; it signs in the account for the favourites (app 2)
        AccountInfo account = new AccountInfo();
        account.qq = "10001";
        account.sid = "sid";
        AccountAuthHelper signIn = BrowserEngine.getInstance().getAccountService();
        signIn.saveAccount(2, account);
        signIn.deliverResult();
        share("see https://d.example/two");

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
        assertNotNull(PageDownloadTest.find(page, TextView.class, "https://c.example/one\nhttps://c.example/one"));
        assertNotNull(PageDownloadTest.find(page, TextView.class, "see https://d.example/two\nhttps://d.example/two"));
    }

    /** Another app shares the text to the favourites, which hand it to the running browser window. */
    private void share(String text) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                .setClass(RuntimeEnvironment.getApplication(), CollectActivity.class);
        Robolectric.buildActivity(CollectActivity.class, send).setup();
        StartProgram.run("", folder.newFile());
    }
}
