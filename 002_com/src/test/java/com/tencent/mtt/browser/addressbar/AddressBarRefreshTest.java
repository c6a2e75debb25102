/*
 * Starts the browser on one page, finds the address bar's button by id 97 and clicks it. It then
 * reads the reload count that Robolectric's WebView shadow keeps for the current page's web view.
 * One reload and an unchanged URL show that the click reloaded the page and did not navigate away.
 */
package com.tencent.mtt.browser.addressbar;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.webkit.WebView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The address bar's button shows refresh on a loaded page; a click on it has the web engine load the page again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.addressbar.AddressBarRefreshTest")
public class AddressBarRefreshTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void refreshButtonReloadsThePage() throws Exception {
        StartProgram.run("https://example.com/r.html", dir.newFile("r.png"));
        SearchButtonView button = (SearchButtonView) FunctionWindowManager.getInstance().getMainActivity().findViewById(97);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(3, button.state); // the refresh icon

        button.performClick();
        // Work from the click may be posted to the main looper, so it runs here before the count
        // is read.
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) BrowserEngine.getInstance().getCurrentPageContainer().getWebView().getView();
        assertEquals(1, Shadows.shadowOf(web).getReloadInvocations());
        // The same URL after the click rules out the button having opened another page.
        assertEquals("https://example.com/r.html", BrowserEngine.getInstance().getCurrentPageContainer().getUrl());
    }
}
