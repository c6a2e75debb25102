/*
 * Keeps the browser's open tabs and the floating views over them: it opens URLs in new or current
 * tabs, closes and switches tabs, and shows push tips, panels and dialogs. Tabs live in three
 * collections that change together: the ordered list, the id map and the recently-used list,
 * updated by attachTab, activateTab and closeTabById. Opening a URL runs from openUrl or
 * openUrlFull through resolveOpenType, createTab and attachTab, then activateTab and a load posted
 * to the main-looper handler. That handler also runs the push view requests posted by the schedule
 * and show methods. initTabContainer must run before tabs are opened, because most tab methods use
 * the container without a null check.
 */
package com.tencent.mtt.browser.toolbar2;

import MTT.ClickEvent;
import MTT.InstallAppAndOpenPush;
import MTT.OpenPushEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.ui.dialog.manager.DialogResultListener;
import com.tencent.mtt.base.ui.dialog.manager.DialogRouter;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.addressbar.HeaderBar;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.browser.push.tips.PushConfig;
import com.tencent.mtt.browser.push.tips.PushMessage;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.push.tips.PushTipView;
import com.tencent.mtt.browser.push.tips.PushTipsView;
import com.tencent.mtt.browser.share.fastspread.SpreadDeviceInfo;
import com.tencent.mtt.browser.urlhandler.UrlParser;
import com.tencent.mtt.browser.video.sniff.SniffCache;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Gets phone-state broadcasts through onBroadcast as a ConnectivityListener, and tab teardown
 * through shutdown as a ShutdownHandler.
 */
public class TabManager implements ConnectivityListener, ShutdownHandler {
    public static int tabIdSeed = 1001;
    /**
     * Pixel height of the status bar. initDimensions sets it from a dimension resource, and the
     * first positive top inset seen by measureStatusBar replaces it.
     */
    public static int statusBarHeight = 0;
    /**
     * Set once a real measurement is taken, after which measureStatusBar returns at once.
     */
    private static boolean statusBarMeasured = false;
    /**
     * The shared push bar. refreshPushView creates it on first use and re-adds it, clearPushView
     * forgets it, and isPushVisibleFor checks its current type bits.
     */
    PushTipView pushView;
    /**
     * Created on the first showNavPanel call, which needs the main activity.
     */
    FloatingButton navPanel;
    /**
     * Created on the first showBottomPanel call; hidden or shown again by the tab-option and swipe
     * methods.
     */
    PortalPage bottomPanel;
    /**
     * Null until initTabContainer runs; it holds the tab views and reports which tab is current.
     */
    private HomeContentView tabContainer;
    /**
     * Last size passed to onScreenSizeChanged. Both fields start at 0, so a first call with 0 x 0
     * does no resize work.
     */
    private int lastWidth;
    private int lastHeight;
    /**
     * Id of the tab last passed to activateTab. getCurrentTab asks the container instead, and
     * after closeTab removes the current tab this id keeps the old value until another tab is
     * activated.
     */
    private int currentTabId;
    private Context context;
    /**
     * Tab order as shown. Only attachTab grows this list, closeTab removes from it, and
     * moveTabToPosition reorders it.
     */
    private ArrayList<BrowserTab> tabs;
    /**
     * The same tabs keyed by tab id. closeTabById removes the entry before closeTab drops the tab
     * from the list.
     */
    private SparseArray<BrowserTab> tabsById;
    /**
     * Most recently activated first. activateTab moves a tab to index 0, and attachTab puts a new
     * tab at index 1, just behind the current one, or at 0 when the list is empty.
     */
    private ArrayList<BrowserTab> recentTabs;
    /**
     * The notify methods loop over a copy of this list, so a listener may add or remove listeners
     * inside its callback without a ConcurrentModificationException.
     */
    private ArrayList<PageObserver> tabListeners;
    /**
     * Told of night mode changes by onNightModeChanged, through notifyPanelListeners.
     */
    private ArrayList<Switchable> panelListeners;
    /** Layout of the tab area is wanted (setLayoutChanged) and permitted (setLayoutAllowed). */
    private boolean layoutChanged;
    private boolean layoutAllowed = true;
    /**
     * When true, onRepeatedHorizontalSwipe does not show the bottom panel. Set by disableTabOption
     * and cleared by enableTabOption.
     */
    private boolean tabOptionDisabled;
    /**
     * Bound to the main looper, so push views are created and shown on the UI thread whatever
     * thread posted the message. Each message code maps to one show method. Codes 4 and 5 carry
     * their data in obj and are skipped when it is null; codes 6 and 9 carry it in a Bundle whose
     * keys must match those written by showPushPrompt and showYybApkDialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showPushView();
                    break;
                case 2:
                    showPushTips();
                    break;
                case 3:
                    showPushBanner();
                    break;
                case 4:
                    if (msg.obj != null) {
                        // Unchecked cast, so obj must be the list passed to showShareList.
                        List<SpreadDeviceInfo> list = (List<SpreadDeviceInfo>) msg.obj;
                        showShareListBar(list);
                    }
                    break;
                case 5:
                    if (msg.obj != null) {
                        PushMessage message = (PushMessage) msg.obj;
                        showPushDialog(message);
                    }
                    break;
                case 6:
                    // These keys are the ones showPushPrompt writes; a missing key gives null
                    // text, which showPushPopupWithText treats as empty when it is the content.
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String contentText = bundle.getString("contentText");
                        String url = bundle.getString("url");
                        String buttonText = bundle.getString("buttonText");
                        showPushPopupWithText(contentText, url, buttonText);
                    }
                    break;
                case 8:
                    showPushPopup();
                    break;
                case 9:
                    Bundle bundle2 = msg.getData();
                    if (bundle2 != null) {
                        // Keys written by showYybApkDialog; a missing size reads as 0.
                        String url = bundle2.getString("yybApkUrl");
                        long size = bundle2.getLong("yybApkSize");
                        String name = bundle2.getString("yybApkName");
                        showYybApkPrompt(url, size, name);
                    }
                    break;
                case 10:
                    showPushNotice();
                    break;
            }
        }
    };

    /**
     * Registers with the browser loader so this manager receives connectivity callbacks such as
     * onBroadcast.
     */
    public TabManager(Context context) {
        // tabContainer is left null here; initTabContainer must run before tabs are opened, listed
        // or closed.
        this.context = context;
        this.tabs = new ArrayList();
        this.tabsById = new SparseArray();
        this.recentTabs = new ArrayList();
        this.tabListeners = new ArrayList();
        this.panelListeners = new ArrayList();
        BrowserEngine.getInstance().getBrowserLoader().addListener(this);
    }

    /**
     * Pauses media in every tab; onBroadcast calls this while a call rings or is active.
     */
    private void pauseTabs() {
        for (BrowserTab tab : this.tabs) {
            tab.pauseMedia();
        }
    }

    /**
     * Restarts media in every tab once onBroadcast sees the phone idle again.
     */
    private void resumeTabs() {
        for (BrowserTab tab : this.tabs) {
            tab.playMedia();
        }
    }

    /**
     * Dismisses any tips view first, then makes sure the push bar is attached once. The bar is
     * created on first use, or detached from its old parent, and added again to the engine's
     * content view so it sits above the current content. The show methods that use pushView right
     * after this call rely on a non-null context, because with none no bar is built.
     */
    private synchronized void refreshPushView() {
        PushTipsView.dismissIfShowing();
        if (this.pushView == null) {
            if (this.context != null) {
                this.pushView = new PushTipView(this.context);
            }
        } else if (this.pushView.getParent() != null) {
            ((ViewGroup) this.pushView.getParent()).removeView(this.pushView);
        }
        if (this.pushView != null) {
            BrowserEngine.getInstance().addContentViewIfAttached(this.pushView, this.pushView.createLayoutParams());
        }
    }

    /**
     * Rounds the dimension to whole pixels. measureStatusBar may later replace the value with a
     * measured one.
     */
    public static void initDimensions(Context context) {
        statusBarHeight = Math.round(context.getResources().getDimension(R.dimen.rf));
    }

    /**
     * Uses the top of the window's visible display frame as the status bar height. A top of 0
     * leaves both the height and the flag unchanged, so a later call measures again.
     */
    public static void measureStatusBar(Window wnd) {
        if (!statusBarMeasured) {
            Rect rect = new Rect();
            wnd.getDecorView().getWindowVisibleDisplayFrame(rect);
            if (rect.top > 0) {
                statusBarHeight = rect.top;
                statusBarMeasured = true;
            }
        }
    }

    /**
     * Posts the load instead of running it now, so it runs after work already queued on the same
     * main-looper handler, such as the activateTab that openUrlFull posts just before. The handler
     * runs posts in the order they were sent.
     */
    private void loadInTab(final String url, final byte type, final BrowserTab tab, final Bundle bundle) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                tab.loadUrl(url, type, bundle);
            }
        });
    }

    /**
     * Decides the type byte that openUrlFull passes to createTab. A first path segment of voice,
     * search or myvideo, or a URL that SnapshotManager holds for this open type, selects 1. Apart
     * from that, an alt key code gives 0, and type 19 gives 0 even when 1 would apply; every other
     * case gives 2. Example: segment search with type 4 gives 1, and an unknown path with type 4
     * gives 2.
     */
    private byte resolveOpenType(String url, byte type, Bundle bundle) {
        String path;
        boolean hasVerify;
        boolean hasLocal;
        boolean hasSnapshot = false;
        int openType = 0;
        if (bundle != null) {
            // Bundle.getInt yields 0 when opentype is absent, the same as having no bundle.
            openType = bundle.getInt("opentype");
        }
        if (SnapshotManager.hasItem(url, openType, type)) {
            hasSnapshot = true;
        }
        path = UrlParser.getFirstPathSegment(url);
        if ("voice".equalsIgnoreCase(path)) {
            hasVerify = true;
        } else {
            hasVerify = false;
        }
        if ("search".equalsIgnoreCase(path)) {
            hasLocal = true;
        } else {
            hasLocal = false;
        }
        boolean useCurrentTab;
        if (hasVerify || hasLocal || "myvideo".equalsIgnoreCase(path)) {
            useCurrentTab = true;
        } else if (hasSnapshot) {
            useCurrentTab = true;
        } else {
            useCurrentTab = false;
        }
        if (LaunchController.isAltKeyCode(type) && !useCurrentTab) {
            return (byte) 0;
        }
        if (type == (byte) 19) {
            return (byte) 0;
        }
        if (useCurrentTab) {
            return (byte) 1;
        }
        if (LaunchController.isSpecialKeyCode(type)) {
            return (byte) 2;
        }
        if ((type == (byte) 27 || type == (byte) 4) && !getTabContainer().hasHomePage()) {
            return (byte) 2;
        }
        if (type == (byte) 32) {
            return (byte) 2;
        }
        return (byte) 2;
    }

    /**
     * Calls onPageSwitched on each observer; attachTab passes its exclusive argument as the
     * selected flag.
     */
    private void notifyTabSelected(BrowserTab tab, boolean selected) {
        for (PageObserver tabListener : new ArrayList<>(this.tabListeners)) {
            tabListener.onPageSwitched(tab, selected);
        }
    }

    /**
     * True for special key codes and for types 19 and 18 whatever the page state. For other types
     * it is true only while the page controller is not busy. openUrlFull uses it to choose between
     * a posted activation and openInTab.
     */
    private boolean isNewTabAllowed(byte type) {
        return LaunchController.isSpecialKeyCode(type) || (type == ((byte) 19)) || (type == ((byte) 18)) || (!BrowserEngine.getInstance().getPageController().isBusy());
    }

    /**
     * Tears a tab down in this order: config listener removed, list entry dropped, the container's
     * current slot cleared if this tab holds it, tab destroyed, view detached if still parented,
     * observers told, recovery page deleted. It leaves tabsById and recentTabs alone; closeTabById
     * clears those first.
     */
    private void closeTab(BrowserTab tab) {
        if (tab != null) {
            EngineConfig.getInstance().removeListener(tab);
            this.tabs.remove(tab);
            if (tab == getCurrentTab()) {
                this.tabContainer.removeCurrentTab();
            }
            tab.destroyTab();
            if (tab.getParent() != null) {
                this.tabContainer.removeView(tab);
            }
            notifyTabClosed(tab);
            AbnormalRecoveryManager.getInstance().deletePage(tab.getTabId());
        }
    }

    /**
     * Picks the tab to show after this one closes. A parent id other than -1 is returned as is.
     * Otherwise it picks the tab to the left, or the one to the right when this tab is first, and
     * -1 when the tab is unlisted or alone. Example: tabs A, B, C with no parents, closing B gives
     * A and closing A gives B. The tab must still be in the list when this runs.
     */
    private int getNeighborTabId(BrowserTab tab) {
        int neighborIndex;
        int tabId = tab.getParentTabId();
        if (tabId == -1) {
            int index = this.tabs.indexOf(tab);
            if (index == -1) {
                tabId = -1;
            } else if (this.tabs.size() == 1) {
                tabId = -1;
            } else {
                if (index > 0) {
                    neighborIndex = index - 1;
                } else {
                    neighborIndex = 1 + index;
                }
                tabId = this.tabs.get(neighborIndex).getTabId();
            }
        }
        return tabId;
    }

    /**
     * Reports the closed tab to each observer's onPageAttached, over a copy of the list.
     */
    private void notifyTabClosed(BrowserTab tab) {
        for (PageObserver tabListener : new ArrayList<>(this.tabListeners)) {
            tabListener.onPageAttached(tab);
        }
    }

    /**
     * Called by activateTab; each observer's onPageDetached receives the newly activated tab.
     */
    private void notifyTabChanged(BrowserTab tab) {
        for (PageObserver tabListener : new ArrayList<>(this.tabListeners)) {
            tabListener.onPageDetached(tab);
        }
    }

    /**
     * Passes the night flag to each Switchable's setSwitched.
     */
    private void notifyPanelListeners(boolean night) {
        for (Switchable panelListener : new ArrayList<>(this.panelListeners)) {
            panelListener.setSwitched(night);
        }
    }

    /**
     * Dismisses only when the bar shows type 16, the type showShareListBar uses, so other push
     * tips stay up.
     */
    public void dismissPushBubble() {
        if (isPushVisibleFor(16)) {
            this.pushView.dismiss();
        }
    }

    /**
     * Message 1 leads to showPushView on the main thread.
     */
    public void scheduleRefreshPush() {
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Shows type 2 in the bar and records a behaviour stat once. Type 2 is the type that
     * promptDefaultBrowser and setPushVisible check for.
     */
    void showPushView() {
        refreshPushView();
        this.pushView.showTip(2);
        StatManager3.getInstance().reportBehaviorOnce("H129");
    }

    /**
     * Message 2 shows the tips (type 8) one second later. A second call before then queues a
     * second message.
     */
    public void scheduleDelayedRefresh() {
        this.handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Message 10 leads to showPushNotice, type 1024.
     */
    public void scheduleUpdateMessage() {
        this.handler.sendEmptyMessage(10);
    }

    /**
     * Message 3 leads to showPushBanner.
     */
    public void schedulePushRotate() {
        this.handler.sendEmptyMessage(3);
    }

    /**
     * Shown only while FlagSettings has bit 128 set; otherwise the message has no effect.
     */
    void showPushBanner() {
        if (FlagSettings.hasFlag(128)) {
            refreshPushView();
            this.pushView.showTip(4);
        }
    }

    /**
     * Type 32, reached through handler message 8.
     */
    void showPushPopup() {
        refreshPushView();
        this.pushView.showTip(32);
    }

    public void showPushNotice() {
        refreshPushView();
        this.pushView.showTip(1024);
    }

    /**
     * Hides the bar by visibility only (8 is View.GONE), unlike dismiss or animateOut.
     */
    public void hidePushPanel() {
        if (this.pushView != null) {
            this.pushView.setVisibility(8);
        }
    }

    /**
     * Skipped only while the push bar itself shows type 2. With flag bit 1 clear, isPushVisibleFor
     * does not check the tips view here.
     */
    public void promptDefaultBrowser() {
        if (!isPushVisibleFor(2)) {
            // 如果当前未设置为默认浏览器
            if (!PackageUtils.isDefaultBrowser()) {
                // 获取主Activity实例
                MainActivity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
                if (mainActivity != null) {
                    // 如果主Activity实例不为null，则触发设置默认浏览器的点击事件
                    mainActivity.clickDefaultBrowserSetting();
                }
            }
        }
    }

    public void onStartup() {
    }

    /**
     * Each bringToFront puts a view above its siblings, so later calls end on top. From lowest to
     * highest: the key-event layer view, the push bar, the back layers, the navigation panel, the
     * bottom panel, and the front layers. Reordering these calls changes which view covers which;
     * views with no parent are skipped.
     */
    public void bringViewsToFront() {
        View content = BrowserEngine.getInstance().getKeyEventHelper().getLayerView();
        if (content != null && content.getParent() != null) {
            ((ViewGroup) content.getParent()).bringChildToFront(content);
        }
        if (this.pushView != null && this.pushView.getParent() != null) {
            this.pushView.bringToFront();
        }
        BrowserEngine.getInstance().getKeyEventHelper().bringBackLayersToFront();
        if (this.navPanel != null && this.navPanel.getParent() != null) {
            this.navPanel.bringToFront();
        }
        if (this.bottomPanel != null && this.bottomPanel.getParent() != null) {
            this.bottomPanel.bringToFront();
        }
        BrowserEngine.getInstance().getKeyEventHelper().bringFrontLayersToFront();
    }

    /**
     * Created on the first call against the main activity and added to the content view. With no
     * main activity the method returns before restacking. Each time it goes from hidden to shown,
     * onOrientationChanged runs with 0 before the panel becomes visible (0 is View.VISIBLE).
     */
    public void showNavPanel() {
        if (this.navPanel == null) {
            MainActivity main = FunctionWindowManager.getInstance().getMainActivity();
            if (main == null) {
                return;
            }
            this.navPanel = new FloatingButton(main);
            BrowserEngine.getInstance().addContentViewIfAttached(this.navPanel, this.navPanel.getLayoutParams());
        }
        if (this.navPanel.getVisibility() != 0) {
            this.navPanel.onOrientationChanged(FunctionWindowManager.getInstance().getMainActivity(), 0);
            this.navPanel.setVisibility(0);
            // View.setAlpha exists only from API 11, so older systems set alpha through
            // ViewAlphaHelper; hideNavPanel sets it back to 0.
            if (DeviceUtils2.getSdkVersion() < 11) {
                ViewAlphaHelper.setAlpha(this.navPanel, 1.0f);
            }
        }
        bringViewsToFront();
    }

    public void hideNavPanel() {
        if (this.navPanel != null && this.navPanel.getVisibility() == 0) {
            this.navPanel.setVisibility(8);
            if (DeviceUtils2.getSdkVersion() < 11) {
                ViewAlphaHelper.setAlpha(this.navPanel, 0.0f);
            }
        }
    }

    /**
     * Created lazily, like the navigation panel. show() runs only when the panel is not already
     * visible, and the restack then keeps the panel above the push bar.
     */
    public void showBottomPanel() {
        if (this.bottomPanel == null) {
            MainActivity main = FunctionWindowManager.getInstance().getMainActivity();
            if (main == null) {
                return;
            }
            this.bottomPanel = new PortalPage(main);
            BrowserEngine.getInstance().addContentViewIfAttached(this.bottomPanel, this.bottomPanel.getLayoutParams());
        }
        if (this.bottomPanel.getVisibility() != 0) {
            this.bottomPanel.show();
        }
        bringViewsToFront();
    }

    /**
     * hide3 runs only when the panel exists and is visible, so a repeated hide does nothing.
     */
    public void hideBottomPanel() {
        if (this.bottomPanel != null && this.bottomPanel.getVisibility() == 0) {
            this.bottomPanel.hide3();
        }
    }

    /**
     * Forgets the bar without detaching it from its parent; the next refreshPushView creates a new
     * one.
     */
    public void clearPushView() {
        this.pushView = null;
    }


    /**
     * 打开URL
     *
     * @param url 要访问的URL
     * @param type 打开类型
     * @return 打开结果
     */
    public int openUrl(String url, byte type) {
        return openUrlWithBundle(url, type, null);
    }

    /**
     * Type 19 only brings up a tab: the current one, or a new default tab attached and activated,
     * gets the bundle extras. For type 19 the URL is not loaded, only reported to stats, and the
     * tab id is returned. Any other type loads into the current tab after closing dialogs,
     * refreshing plugins and closing menus, and falls back to openUrlFull when no tab is current.
     */
    public int openUrlWithBundle(String url, byte type, Bundle bundle) {
        BrowserTab tab;
        if (type == ((byte) 19)) {
            tab = this.tabContainer.getCurrentTab();
            if (tab == null) {
                tab = createDefaultTab();
                selectTab(tab, false);
            }
            if (bundle != null) {
                tab.applyExtras(bundle);
            }
            StatManager3.getInstance().reportUrl(url, "002000");
            return tab.getTabId();
        } else {
            // 获取当前标签页
            tab = this.tabContainer.getCurrentTab();
            if (tab == null) {
                // 如果当前标签页为null，则打开URL
                return openUrlFull(url, type, false, false, bundle);
            }
            dismissDialogs();
            refreshPluginJar();
            dismissMenus();
            tab.loadUrl(url, type, bundle);
            String appId = null;
            if (bundle != null) {
                appId = bundle.getString("appid");
            }
            // An appid from the bundle becomes the referrer only when the tab has none;
            // openUrlForApp later finds app tabs by this value.
            if (!TextUtils.isEmpty(appId) && TextUtils.isEmpty(tab.getReferrer())) {
                tab.setReferrer(appId);
            }
            return tab.getTabId();
        }
    }

    public int openUrlNoBundle(String url, byte type, boolean isFirstShow, boolean isNeedShowWelcomePage) {
        return openUrlFull(url, type, isFirstShow, isNeedShowWelcomePage, null);
    }

    /**
     * Returns -1 at the tab limit, the new or reused tab id, or 0 when no id is produced (type 19,
     * and the tablet branch). Type 19 appends a blank default tab and announces it without loading
     * the URL. Other types get their tab type from resolveOpenType. On phones the URL then either
     * goes into the current tab, or a new tab is created, attached and loaded as below.
     */
    public int openUrlFull(final String url, final byte type, boolean isFirstShow, boolean isNeedShowWelcomePage, Bundle bundle) {
        BrowserTab tab;
        if (isTabLimitReached()) {
            ToastHelper.showBottomToast(R.string.hg, 0);
            return -1;
        }
        // On first show, open dialogs and menus are left as they are.
        if (!isFirstShow) {
            dismissDialogs();
            dismissMenus();
        }
        refreshPluginJar();
        // The tab is appended with exclusive true but not activated in this branch.
        if (type == (byte) 19) {
            tab = createDefaultTab();
            attachTab(tab, true, true);
            tab.applyExtras(bundle);
            StatManager3.getInstance().reportUrl(url, "002000");
            if (DeviceUtils2.isTablet()) {
                HeaderBar header = AddressBarController.getInstance().getAddressBar().getHeaderView();
                if (header != null) {
                    boolean needStopLoading = !isFirstShow;
                    String currentTitle = null;
                    if (bundle != null) {
                        currentTitle = bundle.getString("currentTitle");
                    }
                    header.onOpenUrl(needStopLoading, url, type, tab, currentTitle);
                }
            }
        } else {
            // location is both the createTab type and, tested below against 1, the result that
            // reuses the current tab.
            byte location = resolveOpenType(url, type, bundle);
            // Tablets only tell the header bar; this method creates no tab for them and returns 0.
            if (DeviceUtils2.isTablet()) {
                HeaderBar header2 = AddressBarController.getInstance().getAddressBar().getHeaderView();
                if (header2 != null) {
                    header2.onOpenUrl(!isFirstShow, url, type, null, "");
                }
            } else if (BrowserEngine.getInstance().getPageController().getMode() != 0 && getCurrentTab() != null && (getCurrentTab() == null || getCurrentTab().getNavigationState() != 0)) {
                openUrlWithBundle(url, type, bundle);
                return getCurrentTab().getTabId();
            } else {
                tab = createTab(location);
                tab.setLoadMode(type);
                // With no current tab, the new tab's parent is the container's last tab, which
                // getNeighborTabId returns when this tab is later closed.
                if (getCurrentTab() == null && this.tabContainer.getLastTab() != null) {
                    tab.setParentTabId(this.tabContainer.getLastTab().getTabId());
                }
                // select becomes addHead in attachTab. Special key codes and type 32 append the
                // tab at the end; other types insert it just after the current tab.
                boolean select = LaunchController.isSpecialKeyCode(type);
                if (type == ((byte) 32)) {
                    select = true;
                }
                // For a URL that UrlUtils2 reports as non-page, the tab is not attached, so it is
                // absent from the list and the id map, yet it is still loaded below.
                if (!UrlUtils2.isNonPageUrl(url)) {
                    attachTab(tab, true, select);
                }
                // Type 18 replaces the parent set above with the current tab, so closing the new
                // tab activates the tab that opened it.
                if (type == ((byte) 18) && getTabContainer().getCurrentTab() != null) {
                    tab.setParentTabId(getTabContainer().getCurrentTab().getTabId());
                }
                if (!isFirstShow) {
                    // When a tab is current, activation is posted and so runs before the load that
                    // loadInTab posts after it on the same handler. With no current tab the new
                    // tab is activated at once. If location is 1 and a new tab is not allowed,
                    // openInTab activates it directly and then posts the load.
                    if (location != ((byte) 1) || isNewTabAllowed(type)) {
                        if (getTabContainer().getCurrentTab() != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TabManager.this.activateTab(tab);
                                }
                            });
                        } else {
                            activateTab(tab);
                        }
                        loadInTab(url, type, tab, bundle);
                    } else {
                        openInTab(tab, url, type);
                    }
                } else {
                    // Background open. The load is posted, and a toast shows unless silent opening
                    // is on for types 5, 0, 7, 14 or a HomeContentView key code. The tab is added
                    // to the container but left INVISIBLE (4) and not activated.
                    loadInTab(url, type, tab, bundle);
                    boolean showToast = true;
                    if (type == ((byte) 19)) {
                        showToast = false;
                    } else if ((type == ((byte) 5) || HomeContentView.isKeyCodeInRange(type) || type == ((byte) 7) || type == ((byte) 0) || type == ((byte) 14)) && EngineConfig.isSilentOpen(BrowserEngine.getInstance().getContext())) {
                        showToast = false;
                    }
                    if (showToast) {
                        ToastHelper.showBottomToast(R.string.hf, 0);
                    }
                    this.tabContainer.attachTab(tab);
                    tab.setVisibility(4);
                }
                String strAppId = null;
                if (bundle != null) {
                    strAppId = bundle.getString("appid");
                }
                if (!TextUtils.isEmpty(strAppId) && TextUtils.isEmpty(tab.getReferrer())) {
                    tab.setReferrer(strAppId);
                }
                return tab.getTabId();
            }
        }
        // Reached by type 19 and by the tablet branch.
        return 0;
    }

    /**
     * Creates a type 1 tab for a POST, after a limit check so no tab is made once 12 are open on a
     * phone. In the foreground the tab is attached after the current one and activated; in the
     * background it is only attached.
     */
    public int postData(String url, IPostDataBuf postDataBuf, boolean inBackground, boolean silent) {
        if (isTabLimitReached()) {
            ToastHelper.showBottomToast(R.string.hg, 0);
            return -1;
        }
        BrowserTab createTab = createTab((byte) 1);
        if (!inBackground) {
            selectTab(createTab, false);
        } else {
            addTab(createTab);
        }
        createTab.postData(url, postDataBuf);
        return createTab.getTabId();
    }

    /**
     * The capture itself is done by AddressBarController; isFull picks the full capture.
     */
    public Bitmap captureScreen(boolean isFull) {
        return AddressBarController.getInstance().captureBitmap(isFull);
    }

    public Dismissible showDialog(int id, Bundle bundle) {
        return showDialogFull(id, bundle, null, null);
    }

    public Dismissible showDialogWithListener(int id, Bundle bundle, DialogResultListener listener) {
        return showDialogFull(id, bundle, listener, null);
    }

    /**
     * 显示对话框
     *
     * @param dialogType 对话框类型
     * @param bundle 传递的数据
     * @param listener 对话框结果监听器
     * @param extra 额外参数
     * @return 对话框对象
     */
    public Dismissible showDialogFull(int dialogType, Bundle bundle, DialogResultListener listener, Object extra) {
        return DialogRouter.getInstance().show(dialogType, bundle, listener, extra);
    }

    /**
     * The tab is built against the current container, so initTabContainer must already have run.
     * bType comes from resolveOpenType or is fixed: 0 for a default tab, 1 for a POST.
     */
    public BrowserTab createTab(byte bType) {
        return new BrowserTab(this.context, this.tabContainer, bType);
    }

    /**
     * Creates the container without attaching it; ensureContainerAttached adds it to the content
     * container on the first attachTab.
     */
    public void initTabContainer() {
        this.tabContainer = new HomeContentView(this.context);
    }

    /**
     * Moves the current tab, found by currentTabId, to index. An index at or past the list size,
     * or having no current tab, changes nothing. Example: A, B, C with C current and index 0 gives
     * C, A, B.
     */
    public void moveTabToPosition(int index) {
        if (this.tabs.size() > index) {
            BrowserTab tab = this.tabsById.get(this.currentTabId);
            if (tab == null) {
                return;
            }
            if (index != this.tabs.indexOf(tab)) {
                this.tabs.remove(tab);
                this.tabs.add(index, tab);
            }
        }
    }

    public void setBottomPanelOffset(int offset, int animTime) {
        if (this.bottomPanel != null) {
            this.bottomPanel.setOffset(offset, animTime);
        }
    }

    /**
     * The work runs only when width or height differs from the last call. The container is
     * resized, dialogs are released and resized for the activity, an open menu is closed, and any
     * text selection overlay on an X5 page is reset. The size is stored either way.
     */
    public void onScreenSizeChanged(int width, int height, Activity activity) {
        if (!(this.lastWidth == width && this.lastHeight == height)) {
            if (this.tabContainer != null) {
                this.tabContainer.onWindowChanged(width, height);
            }
            DialogRouter.getInstance().releaseDialogs(activity);
            DialogRouter.getInstance().resizeDialogs(width, height, activity);
            if (BrowserMenu.hasInstance() && BrowserMenu.isShowing()) {
                BrowserEngine.getInstance().setMenuVisible(false);
            }
            BrowserPage current = getCurrentWindow();
            if (current != null && (current instanceof X5PageContainer) && ((X5PageContainer) current).getSelectionOverlay() != null) {
                ((X5PageContainer) current).getSelectionOverlay().reset();
            }
        }
        this.lastWidth = width;
        this.lastHeight = height;
    }


    /**
     * Hands the package prompt to the main thread after silentTimeout plus 100 ms, and message 9
     * reads the three bundle keys back. Example: a silentTimeout of 2000 shows the prompt 2100 ms
     * later.
     */
    public void showYybApkDialog(int silentTimeout, String apkUrl, long fileSize, String fileName) {
        Message msg = this.handler.obtainMessage(9);
        Bundle bundle = new Bundle();
        bundle.putString("yybApkUrl", apkUrl);
        bundle.putLong("yybApkSize", fileSize);
        bundle.putString("yybApkName", fileName);
        msg.setData(bundle);
        this.handler.sendMessageDelayed(msg, (long) (silentTimeout + 100));
    }


    /**
     * A negative tabId posts into a new tab, in the foreground or background according to
     * useReferer, which is passed as inBackground. Any other id posts into the current tab without
     * looking the id up, and nothing happens when no tab is current.
     */
    public void loadPostDataInTab(int tabId, String url, IPostDataBuf postData, boolean useReferer) {
        dismissDialogs();
        dismissMenus();
        if (tabId < 0) {
            postData(url, postData, useReferer, false);
            return;
        }
        BrowserTab tab = getTabContainer().getCurrentTab();
        if (tab != null) {
            tab.postData(url, postData);
        }
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent != null && intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            switch (((TelephonyManager) BrowserEngine.getInstance().getContext().getSystemService("phone")).getCallState()) {
                case 0:
                    onActivityStopped();
                    resumeTabs();
                    return;
                case 1:
                    pauseTabs();
                    onActivityPaused();
                    return;
                case 2:
                    pauseTabs();
                    return;
                default:
                    return;
            }
        }
    }

    public void showPushMessage(PushMessage message) {
        // Message 5 with the push as obj; handleMessage drops it when the message is null.
        this.handler.obtainMessage(5, message).sendToTarget();
    }

    /**
     * Shown straight away on the calling thread, unlike the handler-based push methods.
     */
    public void handlePushConfig(PushConfig config) {
        PushTipsView.show(this.context, config);
    }

    public void addTabListener(PageObserver tabListener) {
        this.tabListeners.add(tabListener);
    }

    public void addPanelListener(Switchable panelListener) {
        this.panelListeners.add(panelListener);
    }

    /**
     * Inserts the tab after the current one with exclusive true, without activating it.
     */
    public void addTab(BrowserTab tab) {
        attachTab(tab, true, false);
    }

    /**
     * Activates first, then posts the load. selectTab passes a null url here for an inactive tab.
     */
    public void openInTab(BrowserTab tab, String url, byte type) {
        activateTab(tab);
        loadInTab(url, type, tab, null);
    }

    /**
     * Always attaches the tab, and attachTab does not check for duplicates. isInactive true
     * activates the tab and posts a load with a null URL and type 4; false only activates it.
     */
    public boolean selectTab(BrowserTab tab, boolean isInactive) {
        if (tab == null) {
            return false;
        }
        addTab(tab);
        if (isInactive) {
            openInTab(tab, null, (byte) 4);
        } else {
            activateTab(tab);
        }
        return true;
    }

    /**
     * With an appid, at most one earlier tab for that app is replaced. The first tab whose
     * referrer equals appId is closed, then the URL opens in a new tab whose bundle carries the
     * appid, so openUrlFull sets it as the new tab's referrer. Without an appid the URL opens
     * normally with no bundle.
     */
    public void openUrlForApp(String url, byte type, boolean isFirstShow, String appId) {
        if (TextUtils.isEmpty(appId)) {
            openUrlFull(url, type, false, false, null);
            return;
        }
        List<BrowserTab> tabs = getTabs();
        BrowserTab appTab = null;
        Iterator iterator = tabs.iterator();
        while (true) {
            if (iterator.hasNext()) {
                BrowserTab candidate = (BrowserTab) iterator.next();
                if (candidate.getReferrer().equals(appId)) {
                    appTab = candidate;
                    break;
                }
            } else {
                break;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("appid", appId);
        if (appTab == null) {
            openUrlFull(url, type, false, false, bundle);
            return;
        }
        closeTabById(appTab.getTabId());
        openUrlFull(url, type, false, false, bundle);
    }

    /**
     * Passes the URL, the size as decimal text and the name as a three-string array to the bar,
     * shown as type 256.
     */
    public void showYybApkPrompt(String apkUrl, long fileSize, String fileName) {
        String[] pushData = new String[3];
        pushData[0] = apkUrl;
        pushData[1] = String.valueOf(fileSize);
        pushData[2] = fileName;
        refreshPushView();
        this.pushView.showWithData(256, pushData);
    }

    /**
     * Queues message 6. handleMessage reads the same three keys, and showPushPopupWithText drops
     * the request when the content is empty.
     */
    public void showPushPrompt(String content, String url, String btn) {
        Message msg = this.handler.obtainMessage(6);
        Bundle bundle = new Bundle();
        bundle.putString("contentText", content);
        bundle.putString("url", url);
        bundle.putString("buttonText", btn);
        msg.setData(bundle);
        this.handler.sendMessage(msg);
    }

    public void showShareList(List<SpreadDeviceInfo> deviceInfoList) {
        // Message 4; clearPendingTabs removes it if it has not been handled yet.
        this.handler.obtainMessage(4, deviceInfoList).sendToTarget();
    }

    /**
     * all true freezes or unfreezes every tab; otherwise only the current tab, if any.
     */
    public void setTabsFrozen(boolean frozen, boolean all) {
        if (all) {
            for (BrowserTab tab : getTabs()) {
                tab.setFrozen(frozen);
            }
            return;
        }
        BrowserTab tab2 = getCurrentTab();
        if (tab2 != null) {
            tab2.setFrozen(frozen);
        }
    }


    /**
     * Only before API 11 is anything done here. The event goes to the navigation panel if it is
     * visible, then to the bottom panel if the first did not consume it. From API 11 on this
     * always returns false.
     */
    public boolean dispatchTouch(MotionEvent event) {
        boolean result = false;
        if (DeviceUtils2.getSdkVersion() < 11) {
            if (this.navPanel != null && this.navPanel.getVisibility() == 0) {
                result = this.navPanel.dispatchTouchEvent(event);
            }
            if (!result && this.bottomPanel != null && this.bottomPanel.getVisibility() == 0) {
                result = this.bottomPanel.dispatchTouchEvent(event);
            }
        }
        return result;
    }

    /**
     * Adds the tab to the list, the id map and the recent list and registers it for config
     * changes, but does not make it current. addHead true appends it at the end. false inserts it
     * right after the current tab, or at index 0 when no tab is current (index -1). Example: a
     * current tab at index 2 puts the new tab at 3. At the limit a toast shows and nothing is
     * added, though the container has already been attached.
     */
    public void attachTab(BrowserTab tab, boolean exclusive, boolean addHead) {
        ensureContainerAttached();
        if (isTabLimitReached()) {
            ToastHelper.showBottomToast(R.string.hg, 0);
            return;
        }
        if (addHead) {
            this.tabs.add(tab);
        } else {
            this.tabs.add(getCurrentTabIndex() + 1, tab);
        }
        EngineConfig.getInstance().addListener(tab);
        this.tabsById.put(tab.getTabId(), tab);
        if (this.recentTabs.isEmpty()) {
            this.recentTabs.add(tab);
        } else {
            this.recentTabs.add(1, tab);
        }
        notifyTabSelected(tab, exclusive);
    }

    /**
     * 0 until the container has an address bar.
     */
    public int getActiveTabId() {
        if (this.tabContainer.getAddressBar() != null) {
            return getCurrentTabId();
        }
        return 0;
    }

    public void activateTabById(int id) {
        // Ids below 1000 are dialogs, not tabs, as in closeTabById; unknown ids are ignored.
        if (id >= 1000) {
            BrowserTab tab = this.tabsById.get(id);
            if (tab != null) {
                activateTab(tab);
            }
        }
    }

    void showPushDialog(PushMessage pu) {
        if (pu != null) {
            String url = pu.url;
            if (!StringUtils.isEmpty(url) && url.startsWith("qb://")) {
                if (PackageUtils.isDefaultBrowser() && url.equals("qb://ext/db")) {
                    return;
                }
                if (url.equals("qb://account")) {
                    AccountInfo info = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
                    if (info != null && info.isLogined()) {
                        return;
                    }
                }
                if (url.equals("qb://plugin/night") && !BrowserEngine.getInstance().getSettings().isNightPluginInstalled()) {
                    return;
                }
            }
            if ((pu.displayType != 0 || pu.repeatCount >= 1) && !TextUtils.isEmpty(pu.content)) {
                refreshPushView();
                if (this.pushView != null) {
                    this.pushView.setPushData(pu.appId, pu.msgId, pu.content, url, pu.buttonText, pu.displayType, pu.repeatCount, pu.flag, pu.channel);
                    this.pushView.setClickEvent(pu.clickEvent);
                    // A false result from showWithBytes dismisses the bar again; the show event
                    // below is still reported.
                    if (!this.pushView.showWithBytes(1, pu.extraData)) {
                        this.pushView.dismiss();
                    }
                    // Event 11 is reported, or 16 when showMode is 1 and there is no extra data;
                    // pushes with msgId 0 report nothing.
                    if (pu.msgId != 0) {
                        int event = 11;
                        if (pu.showMode == 1 && (pu.extraData == null || pu.extraData.length == 0)) {
                            event = 16;
                        }
                        PushServiceClient.getInstance().reportEvent(pu.appId, pu.msgId, event);
                    }
                    ClickEvent clickEvent = pu.clickEvent;
                    if (clickEvent != null) {
                        // Click types 7 and 8 carry an OpenPushEvent and type 11 an
                        // InstallAppAndOpenPush. Either task id is reported once as N227_ followed
                        // by the id, and a decode that returns null reports nothing.
                        switch (clickEvent.type) {
                            case 7:
                            case 8: {
                                OpenPushEvent event2 = PushJceCodec.decodeStruct(OpenPushEvent.class, clickEvent.data);
                                if (event2 != null) {
                                    StatManager3.getInstance().reportBehaviorOnce("N227_" + event2.taskId);
                                }
                                break;
                            }
                            case 11: {
                                InstallAppAndOpenPush oPush = PushJceCodec.decodeStruct(InstallAppAndOpenPush.class, clickEvent.data);
                                if (oPush != null) {
                                    StatManager3.getInstance().reportBehaviorOnce("N227_" + oPush.taskId);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    public void removeTabListener(PageObserver tabListener) {
        this.tabListeners.remove(tabListener);
    }

    public void removePanelListener(Switchable panelListener) {
        this.panelListeners.remove(panelListener);
    }

    /**
     * Makes the tab current in the container and in currentTabId, records its id and list index
     * for recovery, moves it to the front of the recent list, and tells observers. For a tab not
     * in the list, the recorded index is -1.
     */
    void activateTab(BrowserTab tab) {
        this.tabContainer.setCurrentTab(tab);
        this.currentTabId = tab.getTabId();
        AbnormalRecoveryManager.getInstance().updateIndexes(tab.getTabId(), getCurrentTabIndex());
        this.recentTabs.remove(tab);
        this.recentTabs.add(0, tab);
        notifyTabChanged(tab);
    }

    public synchronized void onFocusChanged(boolean hasFocus) {
    }

    public BrowserTab getTabById(int id) {
        return this.tabsById.get(id);
    }

    public BrowserTab createDefaultTab() {
        return createTab((byte) 0);
    }

    /**
     * 设置底部面板是否可见
     * @param visible true表示可见，false表示不可见
     */
    public void setBottomPanelVisible(boolean visible) {
        if (this.bottomPanel != null) {
            this.bottomPanel.setShowing(visible);
        }
    }

    /**
     * When bit 1 is set and a tips view was showing, dismissing it ends the call. Otherwise the
     * bar animates out if it shows any of the flag bits, and flags of exactly 2 also clear
     * recovery files. Example: flags 3 with a tips view up only dismisses the tips view.
     */
    public void hidePushFor(int flags) {
        if ((flags & 1) == 0 || !PushTipsView.dismissIfShowing()) {
            if (isPushVisibleFor(flags)) {
                this.pushView.animateOut();
                if (flags == 2) {
                    AbnormalRecoveryManager.getInstance().clearFiles(false);
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the id map and the recent
     * list.
     */
    public ArrayList<BrowserTab> getTabs() {
        return this.tabs;
    }

    /**
     * Bit 1 also counts the tips view. Other bits need the bar VISIBLE with a current type sharing
     * a bit. Example: flags 16 while the share list shows gives true, and flags 4 at that moment
     * gives false.
     */
    public boolean isPushVisibleFor(int flags) {
        return ((flags & 1) != 0 && PushTipsView.isShowing()) || (this.pushView != null && this.pushView.getVisibility() == 0 && (this.pushView.getCurrentType() & flags) != 0);
    }

    public BrowserTab getCurrentTab() {
        // Read from the container, not from currentTabId.
        return this.tabContainer.getCurrentTab();
    }

    public void resumeAllTabs() {
        for (BrowserTab tab : this.tabs) {
            tab.exitHome();
        }
    }

    public BrowserPage getCurrentWindow() {
        BrowserTab tab = getCurrentTab();
        // Null when no tab is current.
        return tab != null ? tab.getPage() : null;
    }

    public int getTabCount() {
        return this.tabs.size();
    }

    public HomeContentView getTabContainer() {
        return this.tabContainer;
    }

    @Deprecated
    public int getTabCountLegacy() {
        // Counts the id map instead of the list.
        return this.tabsById.size();
    }

    public void dismissMenus() {
        // Closes the current routed dialog, and the browser menu only if it exists, is showing and
        // is not animating.
        DialogRouter.getInstance().dismissCurrent();
        if (BrowserMenu.hasInstance()) {
            BrowserMenu menu = BrowserMenu.getInstance();
            if (!BrowserMenu.getIsAnimation() && BrowserMenu.isShowing()) {
                menu.hide(true);
            }
        }
    }
    public void dismissDialogs() {
        // Closes every function window and hides the multi-window switcher if it is showing.
        DialogRouter.getInstance().closeAllFunctionWindows();
        if (MultiWindowManager.isShowing()) {
            MultiWindowManager.getInstance().hide2();
        }
    }

    public void refreshPluginJar() {
        JarPluginLoader.getInstance().refresh();
    }

    public void onActivityStart() {
        if (this.tabContainer != null) {
            this.tabContainer.resumeCurrentTab();
        }
    }

    @Override
    public void shutdown() {
        // Tabs are destroyed except for exit type 1, where they are left as they are.
        if (ShutManager.getExitType() != 1) {
            for (BrowserTab tab : this.tabs) {
                tab.destroyTab();
            }
        }
    }

    /**
     * Each lifecycle hook forwards to one container call and does nothing before initTabContainer.
     * A resume calls stopCurrentTab, while onActivityStopped resumes the web views, which
     * onBroadcast also relies on.
     */
    public void onActivityResumed() {
        if (this.tabContainer != null) {
            this.tabContainer.stopCurrentTab();
        }
    }

    public void onActivityPaused() {
        if (this.tabContainer != null) {
            this.tabContainer.pauseWebViews();
        }
    }

    public void onActivityStopped() {
        if (this.tabContainer != null) {
            this.tabContainer.resumeWebViews();
        }
    }

    public void refreshDialogs() {
        // Every dialog of the current activity is marked resume-pending. Those already showing
        // clear the mark at once and redraw their window, so only hidden dialogs keep it.
        Set<BaseDialog> dialogs = DialogRouter.getInstance().getDialogs(FunctionWindowManager.getInstance().getCurrentActivity());
        if (dialogs != null) {
            for (BaseDialog dialog : dialogs) {
                dialog.markResumePending();
                if (dialog.isShowing()) {
                    dialog.clearResumePending();
                    dialog.getWindow().getDecorView().invalidate();
                }
            }
        }
    }

    public boolean hasDialogs() {
        return DialogRouter.getInstance().isFunctionDialogShowing();
    }

    public void hideKeyboard() {
        // Uses the container's window token; nothing happens before initTabContainer.
        if (this.tabContainer != null) {
            ((InputMethodManager) this.tabContainer.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.tabContainer.getWindowToken(), 0);
        }
    }

    void showPushTips() {
        refreshPushView();
        if (this.pushView != null) {
            this.pushView.showTip(8);
        }
    }

    void showPushPopupWithText(String text, String url, String buttonText) {
        // Empty text shows nothing. Otherwise the bar gets zero app and message ids and fixed
        // values for the other fields, then shows as type 1 with no extra bytes.
        if (!TextUtils.isEmpty(text)) {
            refreshPushView();
            this.pushView.setPushData(0, 0, text, url, buttonText, 1, 0, (byte) 0, 0, 6);
            this.pushView.showWithBytes(1, null);
        }
    }

    void showShareListBar(List<SpreadDeviceInfo> list) {
        // Type 16, the type that dismissPushBubble looks for.
        refreshPushView();
        this.pushView.showWithData(16, list);
    }

    /** R.style.m is the night theme (applyTheme switches to the night skin for it). */
    public void setNightMode(boolean isNight) {
        if (isNight) {
            applyTheme(R.style.m);
        } else {
            applyTheme(R.style.f);
        }
    }
    /**
     * Adds the container once, filling the content container (-1 is MATCH_PARENT for both sizes);
     * a container that already has a parent stays where it is.
     */
    public void ensureContainerAttached() {
        if (this.tabContainer.getParent() == null) {
            BrowserEngine.getInstance().getContentContainer().addView(this.tabContainer, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * Unlike setNightMode, which switches skins, this stores the setting and applies the style
     * resource to the context, the settings and the engine config.
     */
    public void setNightModeSwitch(boolean isDayMode) {
        //获取到浏览器的设置
        BrowserEngine.getInstance().getSettings().setNightMode(!isDayMode);
        if (!isDayMode) {
            applyThemeResource(R.style.m);
        } else {
            applyThemeResource(R.style.f);
        }
    }

    public void applyTheme(int style) {
        // Only R.style.m switches to the night_mode skin; any other style restores the stored
        // skin.
        SkinManager skinInst = BrowserEngine.getInstance().getLoader();
        if (style == R.style.m) {
            skinInst.switchSkin("night_mode", 2);
        } else {
            skinInst.applyStoredSkin();
        }
    }

    public void onNightModeChanged(boolean nightMode) {
        // Stores the new night state and clears the pending switch before panel listeners are
        // told.
        BrowserEngine.getInstance().getSettings().setNightSwitchState(nightMode);
        BrowserEngine.getInstance().getSettings().setNightSwitchPending(false);
        notifyPanelListeners(nightMode);
    }

    /**
     * 关闭指定标签页
     *
     * @param tabId 标签页 ID
     */
    public void closeTabById(int tabId) {
        // Ids of 1000 and up are tabs; lower ids are dialogs and are only dismissed through
        // DialogRouter.
        if (tabId >= 1000) {
            BrowserTab tab = this.tabsById.get(tabId);
            if (tab != null) {
                // The entry leaves the map and the recent list first, video sniffing stops for an
                // X5 page, and the view is removed.
                this.tabsById.remove(tabId);
                this.recentTabs.remove(tab);
                BrowserPage page = tab.getPage();
                if (page instanceof X5PageContainer) {
                    SniffCache.stopActiveTab(((X5PageContainer) page).getWebViewOrNull(), BrowserEngine.getInstance(), true);
                }
                this.tabContainer.removeViewSafely(tab);
                // Both the current-tab test and the neighbour must be worked out before closeTab,
                // which clears the container's current tab and drops the tab from the list.
                // Computed afterwards, getNeighborTabId would find no index and return -1.
                boolean switchToNext = tab == getCurrentTab();
                int nextTabId = -1;
                if (switchToNext) {
                    nextTabId = getNeighborTabId(tab);
                }
                closeTab(tab);
                if (nextTabId != -1) {
                    activateTabById(nextTabId);
                }
            }
            // The novel cache for the id is released even when no tab had this id.
            NovelReaderManager.getInstance().releaseCache(tabId, "", true, true, true);
        } else {
            DialogRouter.getInstance().dismissDialog(tabId);
        }
        // Plugins are told for tab and dialog ids alike; any exception is caught and ignored, so
        // the close still completes.
        try {
            JarPluginLoader.getInstance().onWindowClosed(tabId);
        } catch (Exception e) {
        }
    }

    public boolean checkTabLimit() {
        // Returns true when another tab may be opened, or false after the limit toast.
        if (isTabLimitReached()) {
            ToastHelper.showBottomToast(R.string.hg, 0);
            return false;
        }
        return true;
    }

    public boolean isTabLimitReached() {
        // The limit of 12 tabs applies to phones only. It tests for exactly 12, and attachTab, the
        // only place the list grows, stops there.
        return !DeviceUtils2.isTablet() && this.tabs.size() == 12;
    }

    public int getCurrentTabIndex() {
        // -1 when no tab is current or the current id is not in the list.
        return this.tabs.indexOf(this.tabsById.get(this.currentTabId));
    }

    public synchronized void setPushExpanded(boolean expand) {
        // With the bar missing or not visible, only a showing tips view is hidden. With the bar
        // visible, expand reshows it and collapse only updates its layout params.
        if (this.pushView == null || this.pushView.getVisibility() != 0) {
            if (PushTipsView.isShowing()) {
                PushTipsView.hide();
            }
        } else if (expand) {
            this.pushView.reshow();
        } else {
            this.pushView.updateLayoutParams();
        }
    }


    public void applyThemeResource(int nTheme) {
        // The theme is set on the engine context only when that context exists, but it is stored
        // in the settings and passed to the engine config in every case.
        Context context = BrowserEngine.getInstance().getContext();
        if (context != null) {
            context.setTheme(nTheme);
        }
        //将主题样式应用到浏览器的设置中
        BrowserEngine.getInstance().getSettings().setThemeStyle(nTheme);
        EngineConfig.getInstance().onThemeChanged(nTheme);
    }

    public int getCurrentTabId() {
        return this.currentTabId;
    }

    public Dismissible showDialogById(int id) {
        return showDialog(id, null);
    }

    public void setPushVisible(boolean visible) {
        // Whenever i is used it holds 0 (VISIBLE) or 8 (GONE) to match visible. The tips view
        // always follows visible. The bar follows it only while its current type lacks bit 2, so a
        // bar showing type 2 keeps its visibility.
        int i = 0;
        PushTipsView tipsView = PushTipsView.getCurrent();
        if (tipsView != null) {
            if (visible) {
                i = 0;
            } else {
                i = 8;
            }
            tipsView.setVisibility(i);
        }
        if (this.pushView != null && (this.pushView.getCurrentType() & 2) == 0) {
            if (!visible) {
                i = 8;
            }
            this.pushView.setVisibility(i);
        }
    }

    // Names other parts call, for the members above that do the same.

    public BrowserPage getCurrentPage() {
        return getCurrentWindow();
    }

    public int getWindowCount() {
        return getTabCount();
    }

    public boolean hasActiveTab() {
        return getCurrentTab() != null;
    }

    public int loadUrl(String url, byte type) {
        return openUrl(url, type);
    }

    /**
     * Both this and loadUrl go through openUrl, which loads into the current tab when there is
     * one.
     */
    public int openUrlInCurrWindow(String url, byte type) {
        return openUrl(url, type);
    }

    /** One step back in the current tab, as the back key does. */
    public void goBack() {
        BrowserTab tab = getCurrentTab();
        if (tab != null) {
            tab.handleBack(false);
        }
    }

    /** Hides the open popup menus (before some dialogs show). */
    public void hidePopups() {
        dismissMenus();
    }

    /** The push bubble (tips view or push panel) showing for the flags. */
    public boolean isMessageBubbleShowing(int flags) {
        return isPushVisibleFor(flags);
    }

    public boolean isWindowShown(int flags) {
        return isPushVisibleFor(flags);
    }

    public void setMessageBubbleVisible(boolean visible) {
        setPushVisible(visible);
    }

    public void onHideMessageBubbleBtn() {
        dismissPushBubble();
    }

    /** Closes the dialog with this id (ids under 1000 are dialogs, see closeTabById). */
    public void closeDialog(int id) {
        closeTabById(id);
    }

    /**
     * Goes through closeTabById: an id of 1000 or more closes that tab, and a lower one dismisses
     * the dialog.
     */
    public void switchToPage(int id) {
        closeTabById(id);
    }

    /** Shows the dialog with this id. */
    public void openPage(int id) {
        showDialogById(id);
    }

    /** Runs a browser menu action by its item id, as a tap on that menu item does. */
    public void handleMenuAction(int id) {
        // A new View carrying only this id is passed as the clicked item, so the menu's click
        // handler acts on the id alone; BrowserMenu must already have an instance.
        View item = new View(this.context);
        item.setId(id);
        BrowserMenu.getInstance().getContentView().onClick(item);
    }

    /** Drops a share list still waiting to be shown. */
    public void clearPendingTabs() {
        this.handler.removeMessages(4);
    }

    /** The hover menu of tab options (back, home, menu), switched in the settings. */
    public void enableTabOption() {
        // Clears the flag and shows the panel at once.
        this.tabOptionDisabled = false;
        showBottomPanel();
    }

    public void disableTabOption() {
        this.tabOptionDisabled = true;
        hideBottomPanel();
    }

    /** Busy while a function dialog shows or the current page is loading. */
    public boolean isBusy() {
        BrowserTab tab = getCurrentTab();
        return hasDialogs() || (tab != null && tab.getWebView() != null && tab.getWebView().isLoading());
    }

    /** The first layout on a tablet: the tab strip lays out its tabs for the real width. */
    public void onFirstLayout() {
        // Skipped when the address bar or its header is missing; the restack still runs.
        if (AddressBarController.getInstance().getAddressBar() != null) {
            HeaderBar header = AddressBarController.getInstance().getAddressBar().getHeaderView();
            if (header != null) {
                header.updateLayout();
            }
        }
        bringViewsToFront();
    }

    /** Swipes that made no back/forward gesture: the hover menu offers back, unless turned off. */
    public void onRepeatedHorizontalSwipe() {
        if (!this.tabOptionDisabled) {
            showBottomPanel();
        }
    }

    public void onSkinChanged() {
        if (this.tabContainer != null) {
            this.tabContainer.switchSkin2();
        }
    }

    /** After a tip left: the current tab's bar state is published again and the layers restacked. */
    public void refreshState() {
        BrowserTab tab = getCurrentTab();
        if (tab != null) {
            tab.notifyStateChanged();
        }
        bringViewsToFront();
    }

    /** Shows (View.VISIBLE) or hides (View.GONE) the push bar, e.g. under a bottom panel. */
    public void requestBarVisibility(int visibility) {
        setPushVisible(visibility == View.VISIBLE);
    }

    /** Shows the toolbar of the tab area. */
    public void showToolbar() {
        if (this.tabContainer != null && this.tabContainer.getTopBar() != null) {
            this.tabContainer.setTopBarVisible(true, false, false, false);
        }
    }

    /** Lays the toolbar out again at its present visibility. */
    public void updateToolbar() {
        if (this.tabContainer != null && this.tabContainer.getTopBar() != null) {
            // Passes the top bar's current visibility back in, so only the layout is redone.
            this.tabContainer.setTopBarVisible(this.tabContainer.getTopBar().getVisibility() == View.VISIBLE, false, false, false);
        }
    }

    /** Text the user was typing when the app last stopped: the address input opens again. */
    public void restoreSavedInput() {
        AddressBarController.getInstance().showInputWindow(0, false, false);
    }

    /** Private browsing: stored, and every web page stops or resumes recording visited links. */
    public void setPrivateMode(boolean inPrivate) {
        // setIncongnito stores the mode. Each tab whose web view is an X5PageContainer is
        // switched, and every tab's state gets the flag and is published again.
        BrowserEngine.getInstance().getSettings().setIncongnito(inPrivate);
        for (BrowserTab tab : this.tabs) {
            if (tab.getWebView() instanceof X5PageContainer) {
                ((X5PageContainer) tab.getWebView()).setIncognitoMode(inPrivate);
            }
            tab.getState().isPrivate = inPrivate;
            tab.notifyStateChanged();
        }
    }

    /** The status bar follows the address bar in landscape: hidden while the bar is collapsed. */
    public void enterFullscreenMode() {
        setTitleBarShown(false);
    }

    public void exitFullscreenMode() {
        setTitleBarShown(true);
    }

    /**
     * Shows or hides the status bar over the main window. It is not shown while FullscreenManager
     * keeps it hidden (window flags 1, 4 or 0x800, or 0x10 without 0x80).
     */
    public void setTitleBarShown(boolean shown) {
        MainActivity main = FunctionWindowManager.getInstance().getMainActivity();
        if (main == null || main.getWindow() == null) {
            return;
        }
        int flags = FullscreenManager.getInstance().getCurrentFlags();
        // Example: flags 0x10 alone keep the bar held, 0x10 with 0x80 do not, and any of 1, 4 or
        // 0x800 do. Hiding ignores this and always sets FLAG_FULLSCREEN; showing clears it only
        // when not held.
        boolean held = (flags & (1 | 4 | 0x800)) != 0 || ((flags & 0x10) != 0 && (flags & 0x80) == 0);
        if (!shown) {
            main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (!held) {
            main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The security app is missing: the push bar shows its install tip (type 1024). */
    public void showSecureAppInstallTip() {
        scheduleUpdateMessage();
    }

    /** After a video download: the push bar offers it, as for a downloaded app package. */
    public void showVideoTip(int delay, String filePath, long downloadedBytes, String description) {
        // filePath goes in as the URL and downloadedBytes as the size of the package prompt.
        showYybApkDialog(delay, filePath, downloadedBytes, description);
    }

    /** The tab area must be laid out again (sizes, bars or settings changed). */
    public void setLayoutChanged(boolean changed) {
        // Only records the request; relayout does the work.
        this.layoutChanged = changed;
    }

    /** Held off while the fullscreen state forbids layout (window flag 0x20); applied when allowed. */
    public void setLayoutAllowed(boolean allowed) {
        this.layoutAllowed = allowed;
        if (allowed) {
            relayout();
        }
    }

    /** Lays out the tab area when a change is waiting and layout is allowed. */
    public void relayout() {
        // Nothing happens with no pending change, while layout is held, or before
        // initTabContainer; a pending change then waits for a later call.
        if (!this.layoutChanged || !this.layoutAllowed || this.tabContainer == null) {
            return;
        }
        // Cleared first, so each pending change leads to one layout request.
        this.layoutChanged = false;
        this.tabContainer.requestLayout();
        bringViewsToFront();
    }
}
