package com.tencent.mtt.browser.homepage.fastlink;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.addressbar.input.AddressBarTypingTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A visited https page shows among the home page's frequent sites, and its tile reopens it over https. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.homepage.fastlink.FrequentSiteTest")
public class FrequentSiteTest {
    /**
     * Supplies the file handed to StartProgram.run; JUnit removes it after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void visitedHttpsPageReopensOverHttps() throws Exception {
        StartProgram.run("https://example.com/a", dir.newFile("page.png"));
        View window = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        window.findViewById(1).findViewById(102).performClick(); // the toolbar's home
        // The tree is searched again on each poll, because the tiles fill in after the home page
        // appears.
        AddressBarTypingTest.waitFor(() -> tile(window) != null);
        tile(window).performClick();
        // The wait is on leaving the home page and not on a particular address, so a wrong scheme
        // or path fails at the assertion below instead of timing out.
        AddressBarTypingTest.waitFor(() -> !"qb://home".equals(BrowserEngine.getInstance().getCurrentPage().getUrl()));
        assertEquals("https://example.com/a", BrowserEngine.getInstance().getCurrentPage().getUrl());
    }

    /** The home page's frequent-site tile that holds a visited page. */
    static FrequentItemView tile(View view) {
        // Tiles without an item are skipped, so empty slots never match.
        if (view instanceof FrequentItemView && ((FrequentItemView) view).item != null) {
            return (FrequentItemView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Returns as soon as any subtree yields a tile, so the first one in view order wins.
            FrequentItemView found = tile(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Null when the tree holds no filled tile yet, which keeps the poll going.
        return null;
    }
}
