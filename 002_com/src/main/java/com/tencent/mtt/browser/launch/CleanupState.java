/*
 * Second launch step (type 2), scheduled once the home container or the splash has drawn. It reads
 * the shared launch state to restore the previous session, clear new-version flags and initialise
 * the home page, then always schedules SplashDismissState.
 */
package com.tencent.mtt.browser.launch;

import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.toolbar2.TabManager;

/**
 * 启动的第二步：首页或闪屏绘制之后执行，必要时恢复上次的会话。
 */
public class CleanupState extends LaunchStep {
    public CleanupState(LaunchController controller) {
        super(controller);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void execute() {
        // The three getter results are unused; the calls are kept only for whatever effect they
        // have on the engine before the branches below run.
        BrowserEngine engine = BrowserEngine.getInstance();
        engine.getLoader();
        engine.getTabManager();
        engine.getHandler();

        // SplashLaunchState sets isCleared only after an abnormal exit whose intent carried no
        // data URL; the restore runs asynchronously and H128 is reported once.
        if (info.isCleared) {
            //异常恢复，就是把以前会话的内容恢复显示。
            AbnormalRecoveryManager.getInstance().restorePagesAsync();
            StatManager3.getInstance().reportBehaviorOnce("H128");
        }
        if (info.isHomeTab) {
            BrowserEngine.getInstance().getSettings().clearNewVersionFlags();
        }

        if (info.isReady) {
            TabManager tabManager = BrowserEngine.getInstance().getTabManager();
            if (tabManager != null) {
                HomeContentView tabVec = tabManager.getTabContainer();
                if (tabVec != null) {
                    tabVec.initHomePage();
                }
            }
        }

        advanceToSplashDismiss();
    }
    public void advanceToSplashDismiss() {
        controller.scheduleTask(new SplashDismissState(controller));
    }
}
