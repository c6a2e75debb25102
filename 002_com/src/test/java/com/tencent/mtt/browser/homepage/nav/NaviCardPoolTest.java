package com.tencent.mtt.browser.homepage.nav;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** qb://navicardpool shows the card pool's page, kept as a file, in a web card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.homepage.nav.NaviCardPoolTest")
public class NaviCardPoolTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void theCardPageIsAFileThatCannotReadOtherFiles() throws Exception {
        // The content field is the page the card should show; the other fields complete the
        // section as the response class expects them.
        folder.reply("navPage.getCardPool", "{\"\": 0, \"rsp\": {\"class\": \"MTT.GetCardPoolRsp\", \"sections\": [{\"id\": 7,"
                + " \"opType\": 1, \"type\": 0, \"title\": \"Pool\", \"name\": \"pool\", \"md5\": \"m7\","
                + " \"content\": \"<html><body>Pool</body></html>\"}]}}");
        // Serving starts after the reply is registered and before the program is started.
        folder.serve();
        StartProgram.run("qb://navicardpool", folder.newFile("pool.png"));
        // The activity that is current once the start returns is treated as the pool window.
        Activity pool = FunctionWindowManager.getInstance().getCurrentActivity();
        WebView card = PageDownloadTest.find(pool.getWindow().getDecorView(), WebView.class, null);
        // Fails early if the window holds no web view at all.
        assertNotNull(card);
        // Robolectric records the last URL passed to loadUrl, so the page must have been loaded by
        // a file path and not inline.
        assertTrue(Shadows.shadowOf(card).getLastLoadedUrl().startsWith("file://"));
        // its script reaches the app's bridges, so it may not read the app's other files
        assertFalse(card.getSettings().getAllowUniversalAccessFromFileURLs());
    }
}
