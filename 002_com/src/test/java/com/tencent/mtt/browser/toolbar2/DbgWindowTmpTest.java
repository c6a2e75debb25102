package com.tencent.mtt.browser.toolbar2;

import android.view.View;
import android.view.ViewGroup;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DbgWindowTmpTest {
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getName() + " vis=" + v.getVisibility() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " bg=" + v.getBackground());
        if (v instanceof ViewGroup && ind.length() < 30) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), ind + "  ");
        }
    }
    @Test
    public void dbg() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        String url = System.getProperty("url", "");
        android.content.Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        android.content.Intent intent = url.isEmpty() ? launcher : new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)).setComponent(launcher.getComponent());
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(com.tencent.mtt.MainActivity.class, intent).setup().get();
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            a.getWindow().getDecorView().draw(new android.graphics.Canvas(bm));
        }
        if (Boolean.getBoolean("sel")) { TabManager tm0 = com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getTabManager(); if (tm0.getCurrentTab()==null) tm0.selectTab(tm0.createTab((byte)1), false);
        for (int i = 0; i < 5; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            org.robolectric.shadows.ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            a.getWindow().getDecorView().draw(new android.graphics.Canvas(bm));
        }}
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("/tmp/window.png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
        com.tencent.mtt.browser.engine.BrowserEngine e = com.tencent.mtt.browser.engine.BrowserEngine.getInstance();
        com.tencent.mtt.browser.launch.LaunchController lc = e.getPageController();
        System.out.println("task=" + lc.getCurrentTask() + " mode=" + lc.getMode() + " splash=" + lc.getState().splash + " ready=" + lc.getState().isReady+ " lt=" + lc.getState().launchType);
        TabManager tm = e.getTabManager();
        System.out.println("tabs=" + tm.getTabs() + " cur=" + tm.getCurrentTab() + " home=" + tm.getTabContainer().hasHomePage() + " ab=" + AddressBarController.getInstance().getAddressBar());
        dump(FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView(), "");
    }
}
