package com.tencent.mtt.browser.addressbar;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.TabManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tab strip over the address bar of a browser started on a tablet: one chip per tab, the add button last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class HeaderBarTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HeaderBar strip;

    /** The strip shows one chip per tab as tabs open and close (its state outlives a test: one walk). */
    @Test
    public void theStripKeepsOneChipPerTab() throws Exception {
        StartProgram.run("https://example.com/", dir.newFile("start.png"));
        TabManager tabs = BrowserEngine.getInstance().getTabManager();
        strip = AddressBarController.getInstance().getAddressBar().getHeaderView();
        StartProgram.runWith(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/two")).putExtra("KEY_PID", "app"),
                dir.newFile("two.png")); // a page handed over with an app id opens in a new tab, with its own chip
        assertEquals(3, strip.getChildCount());
        assertEquals(2, tabs.getTabs().size());
        assertEquals(tabs.getCurrentTabId(), strip.getCurrentTab().getTabId());
        assertEquals("https://example.com/two", tabs.getCurrentTab().getCurrentPage().getUrl());
    }
}
