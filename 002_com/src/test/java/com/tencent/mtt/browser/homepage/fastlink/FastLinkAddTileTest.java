package com.tencent.mtt.browser.homepage.fastlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableGridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The "+" tile of the home page's fast links opens the page where sites are picked to add. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.homepage.fastlink.FastLinkAddTileTest")
public class FastLinkAddTileTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void plusTileOpensAPage() throws Exception {
        StartProgram.run("", dir.newFile("home.png"));
        // the grid shows the "+" tile after the links, once there is one
        BrowserEngine.getInstance().getSnapshotManager().addLink("A", "https://example.org/a", null, null, false, true);
        EditableGridView grid = find(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView());
        FastLinkAdapter adapter = (FastLinkAdapter) grid.getAdapter();
        int plus = -1;
        for (int round = 0; round < 100 && plus < 0; round++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) != null && adapter.getItem(i).data == FastLinkAdapter.getAddItem()) {
                    plus = i;
                }
            }
        }
        assertTrue(plus >= 0);

        // the tile's own click handler (the grid hands taps to it)
        adapter.onItemClick(null, plus, null);
        String url = null;
        for (int i = 0; i < 100 && !"https://example.com/a62".equals(url); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            BrowserPage page = BrowserEngine.getInstance().getCurrentPage();
            url = page == null ? null : page.getUrl();
        }
        assertEquals("https://example.com/a62", url);
    }

    private static EditableGridView find(View v) {
        if (v instanceof EditableGridView && v.getParent() instanceof FastLinkContainer) {
            return (EditableGridView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditableGridView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
