/*
 * First launch step (type 1). execute classifies the pending intent, sets the controller mode,
 * decides isReady from an account lookup and may turn a plain launch into a snapshot launch. It
 * then takes one of three paths: a first open from outside dispatches the intent at once, launch
 * type 0 builds the main window directly, and any other type shows a splash. Reaching CleanupState
 * is left to onDrawn, onSplashDraw or maybeAdvance, and all results go into the shared launch
 * state read by later steps.
 */
package com.tencent.mtt.browser.launch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.intent.IntentDispatcher;
import com.tencent.mtt.browser.splash.SplashControl;
import com.tencent.mtt.browser.splash.SplashManager;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.urlhandler.UrlParser;

import java.io.File;

/**
 * 启动的第一步：根据传入的Intent准备启动信息（启动类型、是否恢复会话、账户数据、snapshot），
 * 然后进入主窗口或者显示闪屏。
 */
public class SplashLaunchState extends LaunchStep
        implements HomeContentView.DrawCallback, SplashManager.OnSplashDrawLisener{
    public SplashLaunchState(LaunchController controller) {
        super(controller);
    }

    /**
     * 读取数据目录中的snapshot图片，读取后删除该文件。
     */
    private Bitmap loadSnapshot() {
        // The file is deleted once the read returns, whether or not it produced a bitmap, so a
        // snapshot is used at most once.
        File snapshot = new File(BrowserFileHelper.getDataDir(), "snapshot");
        Bitmap bitmap = BrowserFileHelper.loadBitmapFile(snapshot);
        snapshot.delete();
        return bitmap;
    }

    private void prepareLaunch() {
        boolean needsRecovery = true;
        Intent intent = info.pendingIntent;
        //异常恢复管理器
        AbnormalRecoveryManager abnormalMgr = AbnormalRecoveryManager.getInstance();
        boolean hasLauncherFlags = LaunchController.hasLauncherFlags(intent);

        // 打开指定的页面或从外部打开：不恢复会话
        if (!LaunchController.isEmptyOrMainIntent(intent) && !hasLauncherFlags || info.isFromOuter) {
            info.launchType = 0;
            info.isCleared = false;
            abnormalMgr.setIgnoreRecovery(true);
            abnormalMgr.initialize();
            info.needsRecovery = false;
        } else {
            abnormalMgr.initialize();
            //若异常退出且启动请求中没有指定特定网页时才会恢复
            boolean isCleared = (abnormalMgr.isInterrupted() || abnormalMgr.isRecovering() || abnormalMgr.isDirtyExit())
                    && intent.getDataString() == null;
            if (!abnormalMgr.isCleanExit() || intent.getDataString() != null) {
                needsRecovery = false;
            }
            // Launcher-flagged intents open directly but keep isCleared. An already started
            // browser gets type 3 with no restore, which execute still routes to showSplash
            // because the type is nonzero.
            if (hasLauncherFlags) {
                info.launchType = 0;
                info.isCleared = isCleared;
                info.needsRecovery = false;
            } else if (info.isStarted) {
                info.launchType = 3;
                info.isCleared = false;
                info.needsRecovery = false;
            } else {
                // A first boot shows the guide (SplashControl builds it), a later start the server's splash (type 2)
                // while one is stored and due.
                SplashManager splashes = BrowserEngine.getInstance().getSplashManager();
                // Parsed as isHomeTab || (readSplash && showTime > 0), so readSplash is skipped
                // when isHomeTab is true. Example: isHomeTab false, splash read, show time 0 gives
                // type 0.
                info.launchType = (byte) (info.isHomeTab || splashes.readSplash(BrowserEngine.getInstance().getContext())
                        && splashes.getSplashShowTime() > 0 ? 2 : 0);
                info.isCleared = isCleared;
                info.needsRecovery = needsRecovery;
                // Intent.setAction returns the same intent, so pendingIntent stays the same object
                // with its action rewritten to MAIN.
                info.pendingIntent = intent.setAction(Intent.ACTION_MAIN);
            }
        }
    }

    private void applySnapshot() {
        try {
            // Only a type 0 launch that is ready and has needSplash 0 may become type 4. An
            // Exception or Error while loading leaves the launch type unchanged.
            if (info.launchType == 0
                && info.isReady
                && BrowserEngine.getInstance().getSettings().getNeedSplash() == 0) {
                Bitmap bitmap = loadSnapshot();
                if (bitmap != null) {
                    info.launchType = 4;
                    info.snapshot = bitmap;
                }
            }
        } catch (Exception ignored) {
        } catch (Error ignored) {
        }
    }
    /**
     * 根据启动的intent得到类型
     * @return 无数据 0; 网页 1; 阅读 2; 语音或搜索 3; 我的视频 4; 有账户数据 5
     */
    private int getEntryType() {
        if (info.pendingIntent == null) {
            return 0;
        }
        final String url = info.pendingIntent.getDataString();
        final String segment = UrlParser.getFirstPathSegment(url);

        if (StringUtils.isEmpty(url)) {
            return 0;
        } else if (info.accountData != null) {
            return 5;
        } else if (url.toLowerCase().trim().contains("qb://ext/read")) {
            return 2;
        } else if ("voice".equalsIgnoreCase(segment) || "search".equalsIgnoreCase(segment)) {
            return 3;
        } else if (url.toLowerCase().trim().contains("qb://video/myvideo")) {
            return 4;
        } else {
            return 1;
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    /**
     * Modes 0, 1, 2 and 17 pass without a lookup. Mode 4 passes when the self_request extra is
     * true and otherwise falls back to the lookup, as every other mode does. A lookup also stores
     * what it finds in info.accountData.
     */
    boolean checkAccountIntent(Intent intent) {
        boolean result = true;
        switch (info.mode) {
            case 0:
            case 1:
            case 2:
            case 17:
                break;
            case 4: {
                boolean isSelfRequest = intent != null && intent.hasExtra("self_request") && intent.getBooleanExtra("self_request", false);
                //如果是自己的请求，为true，不需要另外判断。
                result = isSelfRequest;
                if (!result) {
                    result = checkCurrentAccount(intent);
                }
            }
            break;
            default:
                result = checkCurrentAccount(intent);
                break;
        }
        return result;
    }

    /**
     * 根据intent查找对应的账户数据
     * @param intent
     * @return 找到时返回true
     */
    private boolean checkCurrentAccount(Intent intent) {
        // Overwrites accountData even with null, so a failed lookup drops earlier data;
        // SplashDismissState and getEntryType read this value.
        info.accountData = SnapshotManager.findItemByIntent(intent);
        return info.accountData != null;
    }

    @Override
    public void execute() {
        // prepareLaunch must run first because it rewrites pendingIntent and launchType;
        // applySnapshot comes after isReady because it tests that flag.
        prepareLaunch();
        if (!info.isCleared) {
            controller.setModeFromIntent(info.pendingIntent);
        }

        info.isReady = checkAccountIntent(info.pendingIntent);
        applySnapshot();

        // This path builds the layout without the home page and dispatches the intent internally.
        // It then blanks the data URI and recomputes the mode, so later steps see a plain launch.
        // No draw callback is registered here.
        if (info.isFromOuter && !DeviceUtils2.isFlagSet()) {// 第一次从外部打开
            BrowserEngine.getInstance().initLoader();
            info.isReady = true;
            FunctionWindowManager.getInstance().getMainActivity().createMainLayout(false);
            IntentDispatcher.getInstance().dispatch(info.pendingIntent, IntentDispatcher.SOURCE_INTERNAL, true);
            info.pendingIntent.setData(Uri.parse(""));
            info.launchType = 0;
            controller.setModeFromIntent(info.pendingIntent);
        } else if (info.launchType == 0) {
            enterMainWindow();
        } else {
            showSplash();
        }
    }

    /**
     * 不显示闪屏，直接创建主界面并等待首页绘制。
     */
    void enterMainWindow() {
        // The home page is loaded early only when the launch is ready, the mode is simple and the
        // setting allows it; otherwise the container is switched to the mode from getEntryType.
        boolean isHome = this.info.isReady && controller.isSimpleMode(info.mode)
                && BrowserEngine.getInstance().getSettings().isLoadHomeEarly();
        BrowserEngine.getInstance().initLoader();
        FunctionWindowManager.getInstance().getMainActivity().createMainLayout(isHome);
        BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 64);
        BrowserEngine.getInstance().getSettingManager().refreshOrientations();
        BrowserEngine engine = BrowserEngine.getInstance();
        engine.getTabManager().ensureContainerAttached();
        if (!isHome) {
            engine.getTabManager().getTabContainer().switchMode(getEntryType());
        }

        engine.getTabManager().getTabContainer().setDrawCallback(this);
    }

    void showSplash() {
        info.splash = new SplashControl(FunctionWindowManager.getInstance().getMainActivity(), this, info);
        // If SplashControl is not prepared, the launch falls back to type 0 and splash is cleared,
        // so later steps take the no-splash branch.
        if (!info.splash.isPreparedOk()) {// 闪屏没有准备好，直接进入主窗口
            info.launchType = 0;
            info.splash = null;
            enterMainWindow();
        } else {
            //  展示的次数
            if (info.launchType != 4) {
                int times = BrowserEngine.getInstance().getSettings().getSplashDisplayedTimes() + 1;
                BrowserEngine.getInstance().getSettings().setSplashDisplayedTimes(times);
            }
            FunctionWindowManager.getInstance().getMainActivity().createMainLayout(false);

            BrowserEngine.getInstance().getSettingManager().setActivityOrientation(null, 3, 2);
            if (info.launchType != 4) {
                BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 64);
            } else {
                BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 64);
                if (BrowserEngine.getInstance().getPreferences().isEnabledFlag()) {
                    BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 16);
                }
            }
            info.splash.attachSplashView();
            BrowserEngine.getInstance().getPageController().dismissDialogs();
        }
    }

    /**
     * 进入CleanupState
     */
    public void advanceToCleanup() {
        controller.scheduleTask(new CleanupState(controller));
    }

    /**
     * 第一次从外部打开时进入CleanupState。
     */
    public void maybeAdvance() {
        if (info.isFromOuter && !DeviceUtils2.isFlagSet()) {
            advanceToCleanup();
        }
    }

    @Override
    public void onDrawn() {
        advanceToCleanup();
    }

    @Override
    public void onSplashDraw() {
        advanceToCleanup();
    }
}
