/*
 * Exit step (type 5). When the shutdown step is 1, it shows the saved toast, tells an X5 current
 * page that the app is exiting and sets exit type 0. On every call it then releases the file
 * cache, closes a showing spread panel and finishes the main activity. It also asks the engine for
 * a process kill after 5000 ms, posts a 1500 ms main-thread task and marks the recovery manager
 * interrupted.
 */
package com.tencent.mtt.browser.launch;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.x5.metrics.MetricsManager;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

public class ExitState extends LaunchStep {

    /**
     * Bound to the main looper, so the delayed task runs on the UI thread whichever thread calls
     * execute.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ExitState(LaunchController controller) {
        super(controller);
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void execute() {
        if (ShutManager.getShutdownStep() == 1) {
            MetricsManager.getInstance().showSavedToast();

            {
                BrowserPage page = BrowserEngine.getInstance().getCurrentPage();
                if (page instanceof X5PageContainer) {
                    ((X5PageContainer) page).onAppExit();
                }

                ShutManager.setExitType(0);
            }
        }
        FileCacheManager.getInstance().release();
        if (FastSpreadManager.getInstance().getSpreadHelper().isSpreadShowing()) {
            FastSpreadManager.getInstance().getSpreadHelper().dismissSpread();
        }
        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        if (activity != null) {
            activity.finish();
        }
        // The 1500 ms task posted next falls inside this 5000 ms window.
        BrowserEngine.getInstance().sendKillProcessMessage(5000L);
        postDelayedTeardown();
        AbnormalRecoveryManager.getInstance().markInterrupted();
    }


    public void postDelayedTeardown() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Activity and page controller are looked up again when the task runs, and
                // initIfNeeded is skipped unless both are non-null.
                MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
                LaunchController mgr = BrowserEngine.getInstance().getPageController();
                if (mgr != null && activity != null) {
                    mgr.initIfNeeded(activity);
                }
            }
        }, 1500L);
    }
}
