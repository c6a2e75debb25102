/*
 * Runs the whole program under Robolectric. A local WUP reply folder answers the app-detail
 * request, the browser starts, and a market URL is opened in the browser engine. The test then
 * steps the main looper until the current tab's native page shows the reply's title and URL. The
 * wait and the final assertion both use the text lookup from the download page test, so they judge
 * the same view.
 */
package com.tencent.mtt.external.market.inhost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * An app's market page (qb://market/detail?id=N) opens from the market plug-in and lists what the app center replies
 * of that app. The WUP settings live as long as the process, so the test runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.market.inhost.MarketPageTest")
public class MarketPageTest {
    /**
     * Holds the canned WUP replies for this test, and supplies through newFile the file that the
     * start run writes.
     */
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void theAppsPageListsTheAppCentersReply() throws Exception {
        folder.reply("appcenter.getAppDetail", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.AppDetailRsp\", \"detail\": {\"appId\": \"1\", \"title\": \"App One\","
                + " \"url\": \"https://app.example/one\"}}}");
        folder.serve();
        StartProgram.run("https://example.com/", folder.newFile("start.png"));

        BrowserEngine.getInstance().openUrl("qb://market/detail?id=1", (byte) 5, 33);
        View page = null;
        // Polls at most 300 times, sleeping 20 ms after each looper drain, so it waits at least
        // about six seconds before giving up. It ends early once the current tab's native page
        // holds a TextView whose text is the title and the URL on two lines.
        for (int i = 0; i < 300 && (page == null
                || PageDownloadTest.find(page, TextView.class, "App One\nhttps://app.example/one") == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            BrowserPage current = BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage();
            // Only an X5PageContainer's native page counts here. Any other page type leaves page
            // null, which keeps the loop going.
            page = current instanceof X5PageContainer ? (View) ((X5PageContainer) current).nativePage : null;
        }
        assertTrue(String.valueOf(page), page instanceof PageContainer && ((PageContainer) page).isMarketContainer());
        assertNotNull(PageDownloadTest.find(page, TextView.class, "App One\nhttps://app.example/one"));
    }
}
