package com.tencent.mtt.browser.homepage.fastlink;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The fast-link tiles of the start page: a tap opens the link, and a link deleted from its menu leaves the grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.homepage.fastlink.FastLinkGridTest")
public class FastLinkGridTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startWithTwoLinks() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        BrowserEngine.getInstance().getSnapshotManager().addLink("A", "https://example.com/a", null, null, false, true);
        BrowserEngine.getInstance().getSnapshotManager().addLink("B", "https://example.org/b", null, null, false, true);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aTapOnATileOpensItsPage() {
        ((View) tile("A").getParent()).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentPage();
        assertEquals("https://example.com/a", page.getUrl());
    }

    @Test
    public void aTileDeletedFromItsMenuLeavesTheGrid() {
        ((View) tile("B").getParent()).performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(3200).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(null, tile("B"));
        assertEquals("A", titles().get(0));
    }

    private static FastLinkItem tile(String title) {
        List<FastLinkItem> tiles = new ArrayList<FastLinkItem>();
        collect(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(), tiles);
        for (FastLinkItem tile : tiles) {
            if (title.equals(String.valueOf(tile.textView.getText()))) {
                return tile;
            }
        }
        return null;
    }

    private static List<String> titles() {
        List<FastLinkItem> tiles = new ArrayList<FastLinkItem>();
        collect(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(), tiles);
        List<String> titles = new ArrayList<String>();
        for (FastLinkItem tile : tiles) {
            titles.add(String.valueOf(tile.textView.getText()));
        }
        return titles;
    }

    private static void collect(View view, List<FastLinkItem> out) {
        if (view instanceof FastLinkItem) {
            out.add((FastLinkItem) view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }
}
