/*
 * Last launch step (type 4). It persists settings gathered during launch, replays the cached
 * intent once, starts account, push and shortcut work, and hands a StartupLoader pool to
 * RoutineDaemon2 for background loading. When the controller must restore a task, only the base
 * loaders are queued; otherwise the full set is. The two flags let each loader group enter a pool
 * at most once per instance, so calling both factories never queues the base loaders twice, and a
 * repeated call returns an empty pool.
 */
package com.tencent.mtt.browser.launch;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.image.ImageCacheLoader;
import com.tencent.mtt.base.stat.StatLoader;
import com.tencent.mtt.base.stat.StatStore;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.base.wup.WupCostRecorder;
import com.tencent.mtt.browser.FeatureFlags;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.StartupLoader;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.weiyun.WeiyunManager;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.reminder.UninstallReminder;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.video.VideoDexLoader;
import com.tencent.mtt.browser.x5.loader.X5Loader;
import com.tencent.mtt.external.appdownload.AppTreasureDownloader;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.mtt.external.market.inhost.QQMarketManager;

/**
 * 启动的最后一步：保存设置、处理缓存的Intent、注册推送，
 * 并在后台加载其余的组件。
 */
public class MainInitState extends LaunchStep implements StartupLoader.LoadCallback {

    /**
     * Set only by createFullListeners; guards the whole full set, base part included.
     */
    private boolean extraListenersAdded = false;
    /**
     * Set by whichever factory adds the WUP context, EngineConfig and VideoDexLoader first.
     */
    private boolean baseListenersAdded  = false;
    public MainInitState(LaunchController controller) {
        super(controller);
    }

    @Override
    public int getType() {
        return 4;
    }

    /**
     * Called by the full pool, which registers this object as its listener. After an X5Loader
     * finishes on a thread other than the main one, that thread sleeps 3000 ms. On the main thread
     * nothing happens, and any Throwable from the sleep is ignored.
     */
    @Override
    public void onLoaded(Loadable l) {
        if (l instanceof X5Loader) {
            try {
                if (Thread.currentThread() != Looper.getMainLooper().getThread())
                    Thread.sleep(3000);
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void execute() {
        BrowserEngine engine = BrowserEngine.getInstance();
        PublicSettings settings = engine.getSettings();

        engine.getBrowserLoader()
                .attachMainActivity(FunctionWindowManager.getInstance().getMainActivity());
        if (info.isHomeTab) {
            settings.setFirstBootTime(System.currentTimeMillis());
            settings.setHasReportLauncherPkgName(false);
            settings.setReportLauncherPkgName("");

            // Large screens store 0, others 1; 0 is the value SplashLaunchState.applySnapshot
            // requires before it tries the saved snapshot.
            settings.setNeedSplash(info.isLargeScreen ? 0 : 1);
        }

        // Flags, batched settings and preferences are written out here, before the intent replay
        // and the background loading below.
        FlagSettings.saveFlags();
        settings.commitAndResetBatch();
        engine.getPreferences().flush();

        Intent intent = info.currentIntent;
        // currentIntent is cleared after use so it is handled once; SplashDismissState already
        // clears it when it removes the splash, in which case nothing is replayed here.
        if (intent != null) {
            controller.setModeFromIntent(intent);
            controller.handleLaunchMode(intent);
            info.currentIntent = null;
        }

        if (info.isCleared) {
            engine.getTabManager().getTabContainer().clearPendingTask();
        }

        engine.initAccountManager();

        if (!info.isHomeTab) {
            UninstallReminder.showReminder();
        }

        PushServiceClient.getInstance().requestRegister();
        ShortcutInstaller.installShortcutOnce();

        //允许前台有按钮显示了
        if (info.isPendingHome && info.splash != null) {
            info.splash.showButton();
        }

        if (controller.shouldRestoreTask()) {
            // create base listener if we need restore page.
            RoutineDaemon2.getInstance().post(createBaseListeners());
        } else {
            RoutineDaemon2.getInstance().post(createFullListeners());
        }

        // Cleared so that later reads of the shared state no longer take SplashLaunchState's
        // outside-open branch or its maybeAdvance path.
        info.isFromOuter = false;

        StatStore.getInstance().markEnd();
        engine.getHandler().sendEmptyMessageDelayed(55, 5000);



    }

    /**
     * 恢复会话时只加载基础的组件，每个实例只加载一次。
     */
    public StartupLoader createBaseListeners() {
        // The flag is set before any loader is added; a second call returns a new, empty pool.
        StartupLoader pool = new StartupLoader();
        if (!baseListenersAdded) {
            baseListenersAdded = true;
            pool.addLoader((Loadable)BrowserEngine.getInstance().getWupContext());
            pool.addLoader(EngineConfig.getInstance());

            pool.addLoader(VideoDexLoader.getInstance(BrowserEngine.getInstance().getContext()));
        }
        return pool;
    }

    public StartupLoader createFullListeners() {
        // A second call returns an empty pool with no listener.
        StartupLoader pool = new StartupLoader();
        if (!extraListenersAdded) {
            extraListenersAdded = true;

            pool.setListener(this);

            // Skipped when createBaseListeners already queued these three loaders. The two
            // branches add the same loaders and differ only in whether the WUP context or
            // EngineConfig comes first.
            if (!baseListenersAdded) {
                baseListenersAdded = true;

                if (info.isHomeTab) {
                    pool.addLoader((Loadable)BrowserEngine.getInstance().getWupContext());
                    pool.addLoader(EngineConfig.getInstance());
                } else {
                    pool.addLoader(EngineConfig.getInstance());
                    pool.addLoader((Loadable)BrowserEngine.getInstance().getWupContext());
                }

                pool.addLoader(VideoDexLoader.getInstance(BrowserEngine.getInstance().getContext()));
            }

            pool.addLoader((AccountDatabase) AccountDatabase.getInstance());
            pool.addLoader((MainDatabase) MainDatabase.getInstance());

            pool.addLoader(SnapshotManager.peekInstance());
            pool.addLoader(RoutineDaemon2.getInstance());
            pool.addLoader(StatLoader.getInstance());

            pool.addLoader(PushServiceClient.getInstance());
            pool.addLoader((Loadable)QQMarketManager.getInstance());
            pool.addLoader(EngineConfig.getInstance().getConfigLoader());

            pool.addLoader((Loadable) BeaconManager.getInstance());

            pool.addLoader(BrowserEngine.getInstance().getSecurityManager());

            pool.addLoader(WeiyunManager.getInstance());

            pool.addLoader(new ImageCacheLoader(BrowserEngine.getInstance().getImageCache()));


            pool.addLoader(StatStore.getInstance());

            //初始化宝箱下载
            pool.addLoader(AppTreasureDownloader.getInstance());
            if (FeatureFlags.featureDebug) {
                pool.addLoader(WupCostRecorder.getInstance());
            }

            // The frequent-shortcut loader is added only when the device flag is unset, the
            // frequent desktop icon setting is off and the channel is not 73387; all three must
            // hold.
            if (!DeviceUtils2.isFlagSet() && !BrowserEngine.getInstance().getSettings().isFrequentCreateDesktopIcon()
                    && !"73387".equals(WupConfig.getChannel())) {
                pool.addLoader(new Loadable() {
                    @Override
                    public void load() {
                        ShortcutInstaller.installFrequentShortcut();
                    }
                });
            }

        }
        return pool;
    }

}
