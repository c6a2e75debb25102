package com.tencent.mtt.external.novel.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * The reader's system bars: shows and hides the status bar and the navigation bar of the activity
 * in front, and tells the reader how far its content and bars must keep clear of them. A later
 * change of a bar drops a delayed one still waiting.
 */
public class SystemBarHelper {
    private static SystemBarHelper instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean statusBarVisible = true;
    private boolean navigationBarVisible = true;
    private Runnable pendingStatus;
    private Runnable pendingNavigation;

    public static synchronized SystemBarHelper getInstance() {
        if (instance == null) {
            instance = new SystemBarHelper();
        }
        return instance;
    }

    /** Reads the bars' state again from the activity in front. */
    public void refresh() {
        Window window = window();
        if (window != null) {
            statusBarVisible = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
            navigationBarVisible = (window.getDecorView().getSystemUiVisibility()
                    & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
        }
    }

    public void setStatusBarVisible(boolean visible) {
        handler.removeCallbacks(pendingStatus);
        statusBarVisible = visible;
        Window window = window();
        if (window != null) {
            if (visible) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public void setNavigationBarVisible(boolean visible) {
        handler.removeCallbacks(pendingNavigation);
        navigationBarVisible = visible;
        Window window = window();
        if (window != null) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            int hide = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decor.setSystemUiVisibility(visible ? flags & ~hide : flags | hide);
        }
    }

    public void setStatusBarVisibleDelayed(final boolean visible, long delayMillis) {
        handler.removeCallbacks(pendingStatus);
        pendingStatus = new Runnable() {
            @Override
            public void run() {
                setStatusBarVisible(visible);
            }
        };
        handler.postDelayed(pendingStatus, delayMillis);
    }

    public void setNavigationBarVisibleDelayed(final boolean visible, long delayMillis) {
        handler.removeCallbacks(pendingNavigation);
        pendingNavigation = new Runnable() {
            @Override
            public void run() {
                setNavigationBarVisible(visible);
            }
        };
        handler.postDelayed(pendingNavigation, delayMillis);
    }

    /** The reader's content starts below the status bar while that shows. */
    public static int getContentTopMargin() {
        return getInstance().statusBarVisible ? BrowserEngine.getInstance().getStatusBarHeight() : 0;
    }

    /** The reader's top bar sits below the status bar while that shows. */
    public static int getTopBarMargin() {
        return getContentTopMargin();
    }

    /** The reader's bottom bar sits above the navigation bar while that shows. */
    public static int getBottomBarMargin() {
        return getInstance().navigationBarVisible ? BrowserEngine.getInstance().getNavigationBarHeight() : 0;
    }

    private static Window window() {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        return activity != null ? activity.getWindow() : null;
    }
}
