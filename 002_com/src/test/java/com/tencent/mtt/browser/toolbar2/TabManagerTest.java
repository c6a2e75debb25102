package com.tencent.mtt.browser.toolbar2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

/** The tab manager of a started browser: tabs, the status bar over fullscreen, and layout of the tab area. */
@RunWith(RobolectricTestRunner.class)
public class TabManagerTest {
    private TabManager tabs;

    @Before
    public void start() {
        FlagSettings.addFlag(4); // a later start: the first boot's guide is over
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        tabs = BrowserEngine.getInstance().getTabManager();
    }

    /** The window the program treats as its main one (the engine keeps the first main activity it saw). */
    private static Window mainWindow() {
        return FunctionWindowManager.getInstance().getMainActivity().getWindow();
    }

    private static boolean statusBarHidden() {
        return (mainWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** The window list switches tabs by tab.getId(): that is the tab's id, so the tab comes to the front. */
    @Test
    public void aTabIsActivatedByItsId() {
        BrowserTab first = tabs.createDefaultTab();
        BrowserTab second = tabs.createDefaultTab();
        tabs.addTab(first);
        tabs.addTab(second);
        tabs.activateTabById(second.getId());
        assertEquals(second, tabs.getCurrentTab());
        tabs.activateTabById(first.getId());
        assertEquals(first, tabs.getCurrentTab());
    }

    /** The collapsing address bar hides the status bar in landscape; expanding shows it unless fullscreen holds it. */
    @Test
    public void statusBarReturnsOnlyWhenNoFullscreenRequestHoldsIt() {
        tabs.enterFullscreenMode();
        assertTrue(statusBarHidden());
        tabs.exitFullscreenMode();
        assertFalse(statusBarHidden());

        Window window = mainWindow();
        FullscreenManager.getInstance().addWindowFlag(window, 0x800);
        assertFalse(FullscreenManager.getInstance().isIdle());
        tabs.exitFullscreenMode();
        assertTrue(statusBarHidden());
        FullscreenManager.getInstance().removeWindowFlag(window, 0x800);
        assertTrue(FullscreenManager.getInstance().isIdle());
    }

    /** A wanted layout of the tab area waits while fullscreen forbids layout and runs once it is allowed again. */
    @Test
    public void layoutWaitsUntilAllowed() {
        HomeContentView area = tabs.getTabContainer();
        area.measure(0, 0);
        area.layout(0, 0, 320, 480);
        assertFalse(area.isLayoutRequested());

        tabs.setLayoutAllowed(false);
        tabs.setLayoutChanged(true);
        tabs.relayout();
        assertFalse(area.isLayoutRequested());
        tabs.setLayoutAllowed(true);
        assertTrue(area.isLayoutRequested());
    }

    /** A page that answers every question with nothing (false, 0 or null). */
    private static BrowserPage blankPage() {
        return (BrowserPage) Proxy.newProxyInstance(BrowserPage.class.getClassLoader(), new Class<?>[] {BrowserPage.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0) : null);
    }

    /** The address bar waits while the tab's page loads (its model's isLoading); an error or the finished bar ends that. */
    @Test
    public void aLoadHoldsTheLoadingStateUntilItEnds() {
        BrowserTab tab = tabs.createDefaultTab();
        tabs.addTab(tab);
        BrowserPage page = blankPage();
        tab.attachPage(page, "http://example.com/", null);
        assertTrue(tab.getState().isLoading);
        tab.onReceivedError(page, -2, "unreachable", "http://example.com/");
        assertFalse(tab.getState().isLoading);

        tab.attachPage(page, "http://example.com/a", null);
        assertTrue(tab.getState().isLoading);
        tab.onLoadProgressFinished(page, "http://example.com/a");
        assertFalse(tab.getState().isLoading);
    }
}
