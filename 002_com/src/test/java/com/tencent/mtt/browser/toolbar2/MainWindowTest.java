package com.tencent.mtt.browser.toolbar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.addressbar.SlidingBarLayout;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start without a URL shows the main layout: address bar, the home tab with the home page, the toolbar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainWindowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startShowsAddressBarHomePageAndToolbar() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        TabManager tabs = BrowserEngine.getInstance().getTabManager();
        HomeContentView content = tabs.getTabContainer();
        BrowserTab tab = tabs.getCurrentTab();
        assertNotNull(tab);
        assertEquals(1, tabs.getTabCount());
        assertSame(content, tab.getParent());
        assertSame(tab, content.getHomePage().getParent());
        assertTrue(tab.getCurrentPage().isHomePage());
        assertShown(content.getHomePage());

        BrowserToolbar toolbar = content.getTopBar();
        assertSame(content, toolbar.getParent());
        assertShown(toolbar);

        SlidingBarLayout addressBar = AddressBarController.getInstance().getAddressBar();
        assertSame(BrowserEngine.getInstance().getContentContainer(), addressBar.getParent());
        assertShown(addressBar);
        assertShown(addressBar.getAddressBar());
    }

    private static void assertShown(View view) {
        assertTrue(view.isShown());
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
    }
}
