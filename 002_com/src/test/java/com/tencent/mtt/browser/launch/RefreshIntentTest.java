/*
 * Starts the program on a page and records its web view and tab count. A REFRESH intent is then
 * delivered through StartProgram.runWith. The test checks that this same web view was reloaded
 * exactly once, that the URL is unchanged, and that the tab count did not change.
 */
package com.tencent.mtt.browser.launch;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A REFRESH intent to the running browser reloads the page shown and opens nothing else. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.launch.RefreshIntentTest")
public class RefreshIntentTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void refreshReloadsThePageOnly() throws Exception {
        StartProgram.run("https://example.com/loaded", dir.newFile("page.png"));
        // Captured before the intent, so the reload count is read on the view that showed the
        // page; a different view would report no reloads.
        WebView web = (WebView) BrowserEngine.getInstance().getCurrentPageContainer().getWebView().getView();
        // The count before the intent, compared at the end to show no tab was opened.
        int tabs = BrowserEngine.getInstance().getTabManager().getTabs().size();

        StartProgram.runWith(new Intent("com.android.browserirob.action.REFRESH"), dir.newFile("refreshed.png"));
        // Exactly one reload: a second reload or none fails.
        assertEquals(1, Shadows.shadowOf(web).getReloadInvocations());
        assertEquals("https://example.com/loaded", BrowserEngine.getInstance().getCurrentPageContainer().getUrl());
        assertEquals(tabs, BrowserEngine.getInstance().getTabManager().getTabs().size());
    }
}
