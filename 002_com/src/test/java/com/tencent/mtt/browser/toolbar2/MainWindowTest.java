/*
 * The first test starts without a URL and checks the view tree. It looks for one tab in the tab
 * container, the home page directly in that tab, the toolbar in the same container, and the
 * address bar in the content container, each shown with a non-zero size. The second test opens a
 * page, then opens the settings function window and builds its activity from the intent the main
 * activity started. It clicks the full-screen row twice, letting pace run the slide each time, and
 * checks that the toolbar leaves and then returns with no offset.
 */
package com.tencent.mtt.browser.toolbar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.addressbar.SlidingBarLayout;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start without a URL shows the main layout: address bar, the home tab with the home page, the toolbar; the
 * full-screen setting hides the toolbar and brings it back.
 */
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
        // The tab is a direct child of the container and the home page a direct child of the tab,
        // so wrapping either in another view fails these checks.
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

    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.browser.toolbar2.MainWindowTest.fullScreen")
    public void fullScreenHidesTheToolbarAndLeavingItShowsItAgain() throws Exception {
        StartProgram.run("https://example.com/a", folder.newFile("page.png"));
        Activity main = FunctionWindowManager.getInstance().getMainActivity();
        BrowserToolbar toolbar = BrowserEngine.getInstance().getTabManager().getTabContainer().getTopBar();
        // Robolectric does not launch started activities, so after the idle the settings activity
        // is built from the intent startedBy reads from the main activity.
        BrowserEngine.getInstance().openUrl("qb://setting", (byte) 0, 33);
        ShadowLooper.idleMainLooper();
        MttFunctionActivity settings = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(main)).setup().get();
        ShadowLooper.idleMainLooper();
        View fullScreen = settings.getWindow().getDecorView().findViewById(28);
        fullScreen.performClick();
        pace(main);
        assertFalse(toolbar.isShown()); // slid out, it leaves the layout
        Thread.sleep(1000); // the row takes one tap a second
        fullScreen.performClick();
        pace(main);
        assertShown(toolbar);
        // A translation of 0 shows the slide back has finished, not merely that the bar is visible
        // again.
        assertEquals(0f, toolbar.getTranslationY(), 0f);
    }

    /** Runs the main looper and draws the main window for a second, as the bar's slide takes its time. */
    private static void pace(Activity main) throws InterruptedException {
        View decor = main.getWindow().getDecorView();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The bitmap takes the decor's size, so the window must already be laid out with a
            // non-zero size or createBitmap fails.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * isShown alone passes for a view of zero width or height, so the size is checked too.
     */
    private static void assertShown(View view) {
        assertTrue(view.isShown());
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
    }
}
