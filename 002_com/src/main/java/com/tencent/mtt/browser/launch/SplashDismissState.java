/*
 * Third launch step (type 3). It hands any account data found by SplashLaunchState to the home
 * page and handles the pending intent through the controller on every path. It then settles the
 * splash and schedules MainInitState.
 */
package com.tencent.mtt.browser.launch;

import android.content.Intent;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.splash.SplashControl;
import com.tencent.mtt.browser.toolbar2.HomeContentView;

public class SplashDismissState extends LaunchStep {
    public SplashDismissState(LaunchController controller) {
        super(controller);
    }

    @Override
    public int getType() {
        return 3;
    }

    /**
     * 把账户数据交给首页，然后根据闪屏的状态处理启动的Intent。
     */
    @Override
    public void execute() {
        if (info.accountData != null) {
            HomeContentView tabVec = BrowserEngine.getInstance().getTabManager().getTabContainer();
            if (tabVec != null && tabVec.hasHomePage()) {
                HomePageBase hpb = tabVec.getHomePage();
                // The item is added only when the home page's preferred height is 0, yet the data
                // is cleared either way, so it is consumed once.
                if (hpb.getPreferredHeight() == 0) {
                    ((HomePageView) hpb).addItem(info.accountData);
                }
            }

            info.accountData = null; //  处理完毕之后，需要进行归零
        }
        Intent intent = info.pendingIntent;
        SplashControl splash = info.splash;
        // Four cases. With no splash, abnormal recovery runs. A pending home attaches the tab
        // container and keeps the splash in front. A splash whose time is up is removed, and
        // currentIntent is cleared so MainInitState does not replay it. Otherwise the splash stays
        // in front.
        if (splash == null) {
            controller.handleLaunchMode(intent);
            controller.recoverFromAbnormal();
        } else if (info.isPendingHome) {
            controller.handleLaunchMode(intent);
            BrowserEngine.getInstance().getTabManager().ensureContainerAttached();
            splash.bringSelfToFront();
        } else if (splash.checkTimeToRemove(controller.getHandler())) {
            controller.handleLaunchMode(intent);
            info.currentIntent = null;
            splash.removeSplash();
        } else {
            controller.handleLaunchMode(intent);
            splash.bringSelfToFront();
        }
        advanceToMainInit();
    }

    public void advanceToMainInit() {
        controller.scheduleTask(new MainInitState(controller));
    }


}
