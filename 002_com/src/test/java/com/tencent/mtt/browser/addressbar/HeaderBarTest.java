package com.tencent.mtt.browser.addressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The tab strip over the address bar of a browser started on a tablet: one chip per tab, the add button last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land", instrumentedPackages = "com.tencent.mtt.browser.addressbar.HeaderBarTest")
public class HeaderBarTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HeaderBar strip;

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private AddressBarTabView chip(int i) {
        return (AddressBarTabView) strip.getChildAt(i);
    }

    private static int titleColour(AddressBarTabView chip) {
        return ((QBImageTextView) chip.getChildAt(0)).textView.getCurrentTextColor();
    }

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
        assertEquals(0xff7a7a7a, titleColour(chip(0))); // the new chip shows as the current one
        assertEquals(0xff4d4d4d, titleColour(chip(1)));

        AddressBarTabView first = chip(0); // long-pressed and let go where it was, it keeps its place
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        first.getChildAt(0).performLongClick();
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertSame(first, chip(0));
        assertEquals(0, first.getLeft());

        chip(1).getChildAt(1).performClick(); // the close button takes the chip off the strip
        idle();
        assertEquals(2, strip.getChildCount());
        assertEquals(1, tabs.getTabs().size()); // and closes its tab
    }
}
