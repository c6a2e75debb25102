/*
 * Hosts one browser tab as a FrameLayout. The tab shows either a page controller (X5 or system,
 * built lazily by ensureWebView) or the home page view it borrows from the tab container, and
 * turns that page's events into updates of its ToolbarModel, which drives the address bar. Loads
 * enter through loadUrl or postData. These sanitize and dispatch the URL, then either hand it to
 * the controller or, while web views are disabled, park it in the pending fields until onReady
 * replays it. History writes are staged: loadUrlInternal records the URL and flags, later
 * callbacks queue Runnables in pendingTasks, and onPageLoaded hands them to a background thread
 * 800 ms later. Security results come through onSecurityChanged on the main-thread handler;
 * loadMode and parentTabId decide what back does once the page has no history left.
 */
package com.tencent.mtt.browser.toolbar2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.account.util.AccountUrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.addressbar.AddressBarProgressController;
import com.tencent.mtt.browser.addressbar.SearchInterceptController;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHistory;
import com.tencent.mtt.browser.file.FileChooserHelper;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.history.SyncWordItem;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.security.SafetySettingManager;
import com.tencent.mtt.browser.security.SecurityInfo;
import com.tencent.mtt.browser.security.SecurityRecord;
import com.tencent.mtt.browser.security.SecurityHelper;
import com.tencent.mtt.browser.security.SecurityWarningDialog;
import com.tencent.mtt.browser.setting.FastPageManager;
import com.tencent.mtt.browser.urlhandler.UrlDispatcher;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.webview.SystemPageController;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.compareprice.ComparePricePresenter;
import com.tencent.mtt.external.lightapp.LightAppManager;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.read.ReadCallback2;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.external.pagecache.TabAppUtils;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the engine's skin, page-event, security and fast-page listener interfaces, so the
 * engine and page controllers call straight into the tab; the view controller holds the tab as a
 * listener only between onActivate and pause.
 */
public class BrowserTab extends FrameLayout implements EngineConfig.SkinDownloadListener, PageEventListener,
        SecurityRecord.SecurityCallback, FastPageManager.SettingChangeListener {
    /* package */ TabController webView;
    /**
     * Open type given to the constructor and passed on to every controller created; 1 marks a tab
     * that starts on the home page.
     */
    private byte tabType;
    /**
     * Set by onActivate and cleared by pause; ensureWebView activates a controller created while
     * this is true, so a tab that is already visible does not show an inactive page.
     */
    private boolean isActive;
    /**
     * Shared home view taken from the tab container while no controller exists; removeHomeView
     * forgets it once a controller is created, and the container keeps owning it.
     */
    private HomePageBase homePage;
    /**
     * Set by applyExtras and consumed by the next onPageLoaded, which then asks for the address
     * bar to be shown.
     */
    private boolean needsRefresh;
    private TabEventListener listener;
    /* package */ ToolbarModel state;
    /**
     * Bound to the main looper, so delayed work posted here runs on the UI thread; a message whose
     * what is 100001 closes this tab by its id.
     */
    private Handler handler;
    /**
     * Set with safetyHandled when loadUrlInternal records a non-internal URL; commitPendingHistory
     * clears it once the history write is queued, and cancelSafetyCheck treats false as meaning
     * that write was already queued.
     */
    private boolean safetyPending;
    /**
     * True until saveHistoryItem first saves the waiting URL; while true, saveHistoryItem skips
     * comparing the page URL with the waiting one.
     */
    private boolean safetyHandled;
    /**
     * History writes waiting for a page to finish loading; entries may be removed before
     * schedulePendingTasks moves them to a background thread.
     */
    private ArrayList<Runnable> pendingTasks;
    /**
     * History entry created by a type 4 load whose title is filled in by updateHistoryTitle; every
     * navigation change clears it.
     */
    private SyncWordItem pendingHistoryItem;
    /**
     * Set when a type 4 URL could not be normalized and its history row was written at once; stops
     * updateHistoryTitle from rewriting the title.
     */
    private boolean titleLocked;
    /**
     * POST body parked by postData while web views are disabled; onReady sends it with
     * pendingLoadUrl.
     */
    private IPostDataBuf pendingPostData;
    /**
     * 1 for home tabs (applyTabType), 2 after parseHomeOption sees opt=2; restoreHomeIfNeeded only
     * acts at 2.
     */
    private byte loadType = 0;
    /**
     * State bundle parked by applyExtras until onReady can restore it.
     */
    private Bundle pendingBundle;
    /**
     * Extras parked with pendingLoadUrl for the replayed loadUrl call.
     */
    private Bundle pendingExtras;
    /**
     * Last security update posted to the handler; a newer onSecurityChanged removes it if it has
     * not run yet.
     */
    private Runnable securityTask = null;
    /* package */ SecurityInfo pendingSecurityCheck = null;
    /**
     * Load type replayed by onReady with pendingLoadUrl; -1 until a load sets it.
     */
    private byte pendingLoadType = -1;
    /**
     * URL of a type 6 load, kept until cacheAccountIcon uses it after the page loads; errors, back
     * steps and a new home request drop it.
     */
    private String pendingHomeUrl;
    /**
     * Stat name and app id of the last reported load, kept for the tab's later use.
     */
    private String statsKey = "";
    private String statsAppId = "";
    /**
     * An identifier associated with this tab.
     */
    int tabId;
    /**
     * Id of the tab that opened this one (openNewWindow sets it on the child), or -1; back returns
     * to that tab while it still exists.
     */
    int parentTabId;
    /**
     * True when attachPage staged the history entry itself; saveHistoryItem copies it into the
     * item's hidden flag and commitPendingHistory receives it as hidden.
     */
    private boolean historyPending;
    /**
     * Write queued by commitPendingHistory; the Runnable sets this back to null when it runs,
     * which lets cancelSafetyCheck tell a queued write from a finished one.
     */
    Runnable pendingSafetyTask;
    /**
     * Write queued by a type 4 load; updateHistoryTitle removes it from the queue before queueing
     * a write with the real title.
     */
    private Runnable pendingHistoryTask;
    /**
     * Created only when X5 is enabled and the device is not low-end, so every use checks for null.
     */
    private ComparePricePresenter priceCompare;
    /**
     * Created only when X5 is enabled; each call also checks isEnabled.
     */
    private SearchInterceptController addressBarHelper;
    /**
     * Address bar of the current model, taken from state at init and again in setToolbarModel.
     */
    private AddressBarProgressController addressBar;
    private String referrer;
    /**
     * Open type of the first load; -1 means unset, and setLoadMode only accepts a value while it
     * is -1, so exitHome must reset it before a new mode can stick.
     */
    private byte loadMode = -1;
    /**
     * Loaded once per process from resources; isBlockedUrl compares titles against these prefixes
     * before a history item is saved.
     */
    private static String[] blockedPrefixes = ResourceHelper.getStringArray(R.array.b0);
    /**
     * JavaScript URL that handleSafetyCheck runs to step the page back before it writes the
     * warning page.
     */
    private static String BACK_SCRIPT;
    static {
        BACK_SCRIPT = "javascript:window.history.back();";
    }
    /**
     * Waiting history URL, normalized with custom and http prefixes removed so it can be compared
     * with deleteHttpPrefix of a page URL; null when nothing waits.
     */
    private String pendingSafetyUrl;
    /**
     * URL parked by loadUrl or postData until onReady.
     */
    private String pendingLoadUrl;

    /**
     * Builds the tab for an open type; the ids, handler and model are set before initTabType runs,
     * because initTabType reads state.addressBar.
     */
    public BrowserTab(Context context, TabEventListener listener, byte type) {
        super(context);
        tabId = -1;
        parentTabId = -1;
        referrer = "";
        pendingSafetyUrl = null;
        safetyPending = false;
        safetyHandled = false;
        historyPending = false;
        pendingSafetyTask = null;
        pendingHistoryTask = null;
        pendingTasks = new ArrayList<Runnable>();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100001) {
                    BrowserEngine.getInstance().getTabManager().closeTabById(getTabId());
                }
            }
        };
        // Each tab takes the next value of the shared seed, so ids of tabs made in one process
        // differ.
        tabId = TabManager.tabIdSeed++;
        this.listener = listener;
        state = new ToolbarModel(this);
        initTabType(type);
        // Must be set before ensureWebView below, which passes this field to the new controller.
        this.tabType = type;
        if (type == 1) {
            if (EngineConfig.getInstance().isWebViewEnabled())
                ensureWebView();
            else {
                HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
                if (!container.hasHomePage())
                    container.initHomePage();
                homePage = container.getHomePage();
            }
            state.addressText = "qb://home";
        }
        // Registers for security callbacks; destroyTab unregisters.
        BrowserEngine.getInstance().getSecurityManager().registerTab(this);
        boolean enableX5 = EngineConfig.getInstance().isX5Enabled() && !DeviceUtils2.isLowEndDevice();
        if (enableX5)
            priceCompare = new ComparePricePresenter(this);
        boolean enableIntercept = EngineConfig.getInstance().isX5Enabled();
        if (enableIntercept)
            addressBarHelper = new SearchInterceptController(this);
    }

    /**
     * Only queues; nothing runs until schedulePendingTasks fires after a page load, and callers
     * may still remove the task from the list before then.
     */
    private void postTask(Runnable task) {
        pendingTasks.add(task);
    }

    /**
     * Runs 800 ms after a page load on the main thread: each task queued by then, including ones
     * added during the wait, goes to postTaskDelayed with no delay, and the list is cleared so no
     * task runs twice.
     */
    private void schedulePendingTasks() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (pendingTasks == null || pendingTasks.size() <= 0) return;
                for (Runnable task : pendingTasks)
                    postTaskDelayed(task, 0);
                pendingTasks.clear();
            }
        };
        handler.postDelayed(task, 800);
    }

    /**
     * Any exception while building the X5 container disables X5 for the whole engine and falls
     * back to the system controller, so later tabs go straight to the system one.
     */
    private TabController createX5WebView() {
        TabController view;
        try {
            view = new X5PageContainer(this, tabType);
        } catch (Exception e) {
            EngineConfig.getInstance().disableX5();
            view = createDefaultWebView();
        }
        return view;
    }

    private TabController createDefaultWebView() {
        return new SystemPageController(this, tabType);
    }

    private void updateTitle() {
        if (webView == null) return;
        BrowserPage page = getCurrentPage();
        if (page == null) return;
        String title = page.getTitle();
        String url = page.getUrl();
        if (url != null && url.startsWith("qb://home"))
            title = "";
        else if (getNavigationState() == 0) {
            if (TextUtils.isEmpty(title))
                title = HomeContentView.appNameText;
        }
        if (TextUtils.isEmpty(title))
            title = url;
        webView.openUrl(title);
    }

    private void restoreHomeIfNeeded() {
        BrowserPage page = getCurrentPage();
        if (page != null && page.getUrl() != null && !page.canGoBack() && page.getUrl().startsWith("qb://home")
                && getLoadType() == 2) {
            HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
            if (page instanceof X5PageContainer && container.hasHomePage())
                ((X5PageContainer) page).switchNativePage(container.getHomePage(), false);
        }
    }

    /**
     * Stages history for a load. Internal URLs get a title derived now and a history item written
     * at once when that title is non-empty; other URLs are recorded in pendingSafetyUrl with both
     * flags set, so commitPendingHistory and saveHistoryItem write them later. The flag becomes
     * addHistoryItem's last argument: true from attachPage, false from loadUrl.
     */
    private void loadUrlInternal(String url, boolean flag) {
        clearPendingUrl();
        if (!TextUtils.isEmpty(url)) {
            if (UrlUtils2.isInternalUrl(url)) {
                String title = "";
                if (UrlUtils2.isReadUrl(url)) {
                    if (url.contains("mttChannel"))
                        url = url.substring(0, url.indexOf("mttChannel") - 1);
                    url = ReadUrlHelper.appendMttChannel(url, "000400");
                    title = UrlUtils.decode(UrlUtils.getDataFromQbUrl(url, "mtttitle"));
                    if (TextUtils.isEmpty(title)) {
                        title = "";
                        // Portal read URLs take their title from a fixed snapshot item; other read
                        // URLs look up the snapshot entry for the URL.
                        if (TextUtils.isEmpty(url) || !url.startsWith("qb://ext/read/portal")) {
                            AccountInfo2 info = BrowserEngine.getInstance().getSnapshotManager().findByUrlAlt(url);
                            if (info != null)
                                title = info.title;
                        } else {
                            AccountInfo2 info = BrowserEngine.getInstance().getSnapshotManager().getItem(13872);
                            if (info != null)
                                title = info.title;
                        }
                    }
                } else if (UrlUtils2.isMarketUrl(url)) {
                    IQQMarketInterface iface = QQMarketManager.getInstance().getMarketInterface();
                    if (iface != null) {
                        try {
                            // Linkage errors from the market interface are swallowed, leaving the
                            // title empty, so no history item is written.
                            if (iface.isQQMarketHomePageUrl(url)) {
                                title = "";
                                AccountInfo2 info = BrowserEngine.getInstance().getSnapshotManager().getItem(9206);
                                if (info != null)
                                    title = info.title;
                            }
                        } catch (NoClassDefFoundError | NoSuchMethodError e) {
                        }
                    }
                } else if (url.startsWith("qb://ext/tabapp")) {
                    // The app id defaults to -1 when the parameter is missing, and a null cache
                    // entry leaves the title empty.
                    int appId = TabAppUtils.parseIntParam(url, "appid", -1);
                    LightAppManager.CacheEntry cache = LightAppManager.getInstance().getCache(appId);
                    if (cache != null)
                        title = cache.getName();
                }
                if (!TextUtils.isEmpty(title))
                    BrowserEngine.getInstance().getBookmarkHelper().addHistoryItem(title, url, null, flag);
            } else {
                // The http prefix is stripped so that saveHistoryItem and onHistoryItemRemoved can
                // compare this value with a page URL stripped the same way.
                pendingSafetyUrl = UrlUtils.deleteHttpPrefix(UrlUtils.deleteCustomPrefix(UrlUtils2.normalizeUrl(url)));
                safetyPending = true;
                safetyHandled = true;
            }
        }
    }

    private void initTabType(byte type) {
        // Background color 0 is transparent, so whatever lies behind the tab shows until a page
        // draws.
        setBackgroundColor(0);
        addressBar = state.addressBar;
        applyTabType(type);
    }

    /**
     * Only type 1 does anything: it makes sure the shared home page exists and sets loadType to 1.
     */
    private void applyTabType(byte type) {
        if (type == 1) {
            HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
            if (!container.hasHomePage())
                container.initHomePage();
            setLoadType(type);
        }
    }

    /**
     * Recognizes a data: URL with the QB_SAFETY meta marker, the same markup handleSafetyCheck
     * writes. The HTML-encoded flagged URL after the hidden paragraph is decoded and shown in the
     * security warning dialog. If the active dialog already holds that URL, it is shown again only
     * when hidden; otherwise the old dialog is dismissed and a new one is made for the current
     * activity. With no activity, nothing is shown.
     */
    private void handleSafetyPage(String url) {
        if (TextUtils.isEmpty(url)) return;
        String marker = "data:text/html,<html><head><meta name='author' content='QB_SAFETY'>";
        if (!url.startsWith(marker)) return;
        // lastIndexOf takes the last hidden paragraph, so the text read is everything after the
        // final marker.
        int index = url.lastIndexOf("<p style='display:none'>");
        if (index != -1) {
            // Clears the security data so the bar does not show the flagged site's data over the
            // warning page.
            state.securityInfo = null;
            String text = decodeHtmlText(url.substring(index + "<p style='display:none'>".length()));
            SecurityWarningDialog dialog = SafetySettingManager.getInstance().getUrlChecker();
            if (dialog != null) {
                if (text.equals(dialog.getUrl())) {
                    if (!dialog.isShowing()) {
                        dialog.setLandscape(BrowserEngine.getInstance().isLandscape());
                        BrowserEngine.getInstance().getPageController().showDialog(dialog);
                    }
                } else {
                    dialog.dismiss();
                    Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                    if (activity != null) {
                        dialog = new SecurityWarningDialog(activity, webView, text);
                        BrowserEngine.getInstance().getPageController().showDialog(dialog);
                        SafetySettingManager.getInstance().setActiveDialog(dialog);
                    }
                }
            } else {
                Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                if (activity != null) {
                    dialog = new SecurityWarningDialog(activity, webView, text);
                    BrowserEngine.getInstance().getPageController().showDialog(dialog);
                    SafetySettingManager.getInstance().setActiveDialog(dialog);
                }
            }
        }
    }

    /**
     * Replaces "&amp;" last, so each entity is decoded exactly once: "&amp;lt;" becomes "&lt;",
     * not "<".
     */
    private static String decodeHtmlText(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /**
     * Stops the load and drops any parked POST or URL and the waiting history title, then may put
     * the native home page back into an X5 container.
     */
    public void stopAndReset() {
        if (webView != null)
            webView.stopLoading();
        pendingPostData = null;
        pendingLoadUrl = null;
        clearHistoryItem();
        restoreHomeIfNeeded();
    }

    /**
     * Acts only when loadMode is a primary key code or the page controller is in state 4; it
     * resets loadMode to -1, so the next setLoadMode takes effect, and resets the controller's
     * mode.
     */
    public void exitHome() {
        if (LaunchController.isPrimaryKeyCode(getLoadMode())
                || BrowserEngine.getInstance().getPageController().getPageState() == 4) {
            loadMode = -1;
            BrowserEngine.getInstance().getPageController().resetMode();
            notifyStateChanged();
        }
    }

    public boolean isHomePage2() {
        BrowserPage page = getCurrentPage();
        return (page != null && page.isHomePage());
    }

    /**
     * The answer comes from the main page's type, not from priceCompare.
     */
    public boolean isPriceCompare() {
        if (webView == null) return false;
        return webView.getMainPage() instanceof ReadCallback2;
    }

    /**
     * Destroys the controller first. Unless shutdown is at step 2, it then cancels downloads keyed
     * by a token taken from the controller's toString, and finally undoes the constructor's
     * security registration and the helpers' attachments.
     */
    public void destroyTab() {
        if (webView != null)
            webView.destroy();
        if (ShutManager.getShutdownStep() != 2) {
            if (webView != null) {
                String token = ClipboardHistory.getSuffixAfterAt(webView.toString());
                BrowserEngine.getInstance().getDownloadManager().cancelDownload(token);
            }
        }
        BrowserEngine.getInstance().getSecurityManager().unregisterTab(this);
        if (priceCompare != null)
            priceCompare.destroy();
        if (addressBarHelper != null)
            addressBarHelper.onDetach(getTabId());
    }

    public void pauseMedia() {
        BrowserPage page = getCurrentPage();
        if (page != null)
            page.pauseAudio();
    }

    public void playMedia() {
        BrowserPage page = getCurrentPage();
        if (page != null)
            page.playAudio();
    }

    /**
     * Forgets the waiting history URL and both flags; a write already queued in pendingTasks stays
     * queued.
     */
    protected void clearPendingUrl() {
        pendingSafetyUrl = null;
        safetyPending = false;
        safetyHandled = false;
    }

    /**
     * Acts only when a URL waits and safetyPending is already false, which means
     * commitPendingHistory queued its write. A write still queued is removed so nothing is
     * recorded; one that already ran, having nulled pendingSafetyTask, is followed by
     * addHistory(null, url) on a background thread 500 ms later.
     */
    public void cancelSafetyCheck() {
        if (!StringUtils.isEmpty(pendingSafetyUrl) && !safetyPending) {
            if (pendingSafetyTask != null) {
                pendingTasks.remove(pendingSafetyTask);
                pendingSafetyTask = null;
            } else {
                final String url = pendingSafetyUrl;
                postTaskDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BrowserEngine.getInstance().getBookmarkHelper().addHistory(null, url);
                    }
                }, 500);
            }
        }
        clearPendingUrl();
    }

    public void clearHistoryItem() {
        pendingHistoryItem = null;
    }

    /**
     * Reads the compare setting each call: when it is off the toolbar is hidden, otherwise the
     * current page is handed to the presenter again.
     */
    public void updatePriceCompare() {
        if (priceCompare != null) {
            boolean enabled = BrowserEngine.getInstance().getSettings().isCompareEnabled();
            priceCompare.setToolbarEnabled(enabled);
            if (!enabled)
                priceCompare.hideToolbar();
            else {
                BrowserPage page = getCurrentPage();
                if (page != null)
                    priceCompare.onPageLoad(page, page.getUrl());
            }
        }
    }

    /**
     * Tells the listener first, then refreshes the model.
     */
    public void onRemoved() {
        if (listener != null)
            listener.onTabDetached(this);
        notifyStateChanged();
    }

    public boolean isNotCurrentTab() {
        return BrowserEngine.getInstance().getTabManager().getTabContainer().getCurrentTab() != this;
    }

    /**
     * Releases address bar flag 8, which onShown took, and lets the price presenter see the page
     * change while its toolbar is enabled.
     */
    public void onHidden() {
        BrowserPage page = getPage();
        AddressBarController.getInstance().releaseFlags(8);
        if (priceCompare != null && priceCompare.getToolbarEnabled() && page != null)
            priceCompare.onPageChanged(page, page.getUrl());
    }

    /**
     * Takes address bar flag 8; the price toolbar is hidden or fed the current page according to
     * its enabled state.
     */
    public void onShown() {
        AddressBarController.getInstance().showAddressBarFor(8);
        if (priceCompare != null) {
            if (!priceCompare.getToolbarEnabled())
                priceCompare.hideToolbar();
            else {
                BrowserPage page = getCurrentPage();
                if (page != null)
                    priceCompare.onPageLoad(page, page.getUrl());
            }
        }
    }

    public void notifyStateChanged() {
        state.notifyPageAttached(this);
    }

    /**
     * Only the shown content is refreshed: the controller when one exists, otherwise the home
     * page.
     */
    public void refreshSkin() {
        if (webView != null)
            webView.onSkinChanged();
        else if (homePage != null)
            homePage.refreshSkin();
    }

    /**
     * Detaches and forgets the borrowed home view; the container still holds it for other tabs.
     */
    public void removeHomeView() {
        if (homePage != null) {
            removeView(homePage);
            homePage = null;
        }
    }

    /**
     * Creates the controller at once when the home page is missing, has a non-zero preferred
     * height, or is inactive; otherwise showHomeWhenReady checks again one second later. The
     * HomePageView cast is reached only when the preferred height is 0, so a home page with height
     * 0 must be a HomePageView.
     */
    public void showHomeDelayed() {
        HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
        final HomePageBase homeBase = container.getHomePage();
        if (homeBase == null || homeBase.getPreferredHeight() != 0 || !((HomePageView) homeBase).isActive())
            ensureWebView();
        else
            handler.postDelayed(new Runnable() {
                @Override
                public void run() { showHomeWhenReady(); }
            }, 1000);
    }

    /**
     * Same test as showHomeDelayed plus an idle pager check; if the home page is still active and
     * moving, the controller is created only after the pager's scroll state returns to 0, and the
     * listener removes itself so this happens once.
     */
    void showHomeWhenReady() {
        HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
        final HomePageBase homeBase = container.getHomePage();
        if (homeBase == null || homeBase.getPreferredHeight() != 0 || !((HomePageView) homeBase).isActive() ||
                ((HomePageView) homeBase).isPageIdle())
            ensureWebView();
        else {
            QBViewPager.OnPageChangeListener flipListener = new QBViewPager.OnPageChangeListener() {
                void finishSlide() {
                    ((HomePageView) homeBase).removePageChangeListener(this);
                    ensureWebView();
                }
                @Override
                public void onPageSelected(int position) {
                }
                @Override
                public void onPageScrolled(int position, float offset, int offsetValue) {
                }
                @Override
                public void onPageScrollStateChanged(int oldState, int newState) {
                    // switch the tab only once the pager has settled
                    if (newState == 0) {
                        // finishSlide runs on a later main-loop turn, outside the pager's
                        // callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() { finishSlide(); }
                        });
                    }
                }
            };
            ((HomePageView) homeBase).addPageChangeListener(flipListener);
        }
    }

    /**
     * Does nothing once a controller exists. It builds the X5 controller when X5 is enabled (which
     * may itself fall back to the system one), activates it if the tab is active, and drops the
     * home view so the controller's page replaces it.
     */
    public void ensureWebView() {
        if (webView == null) {
            System.currentTimeMillis();
            if (EngineConfig.getInstance().isX5Enabled())
                webView = createX5WebView();
            else
                webView = createDefaultWebView();
            if (isActive)
                webView.active();
            removeHomeView();
        }
    }

    public TabController getWebView() {
        return webView;
    }

    public byte getLoadType() {
        return loadType;
    }
    public void setLoadType(byte type) {
        loadType = type;
    }

    /**
     * Only from navigation state 0: the bar is set to mode 1 and the state to 1 before the model
     * is notified.
     */
    public void showHomeIfEmpty() {
        if (getNavigationState() == 0) {
            if (addressBar != null)
                addressBar.setMode((byte) 1);
            setNavState(1);
            notifyStateChanged();
        }
    }

    public void resetWaitFlag() {
        state.fullscreen = false;
    }

    /**
     * The controller's own model, when it returns one, takes precedence over the tab's state;
     * callers must not assume they get the field.
     */
    public ToolbarModel getToolbarModel() {
        ToolbarModel model = state;
        if (webView != null) {
            ToolbarModel webModel = webView.getConfig();
            if (webModel != null)
                return webModel;
        }
        return model;
    }

    /**
     * Controller first, then home page, then null; every page call in this tab goes through this
     * order.
     */
    public BrowserPage getCurrentPage() {
        if (webView != null)
            return webView.getCurrentPage();
        if (homePage != null)
            return homePage;
        return null;
    }

    public void setNavState(int mode) {
        state.setMode((byte) mode);
    }

    public void showHomeWithType(byte type) {
        if (loadMode == 6)
            pendingHomeUrl = null;
        exitHome();
        if (state.isLocked())
            stopAndReset();
        if (type == 0) {
            if (getCurrentPage() != null && getCurrentPage().isHomePage()) {
                HomePageBase base = BrowserEngine.getInstance().getTabManager().getTabContainer().getHomePage();
                if (base.getPreferredHeight() == 0)
                    ((HomePageView) base).showHome();
            } else if (webView != null)
                webView.onMenuAction("qb://home", (byte) 1);
        } else if (webView != null)
            webView.onMenuAction("qb://home/" + type, (byte) 1);
    }

    /**
     * Sets both values before one notification, so listeners see them together.
     */
    public void setStateData(byte type, Bundle extras) {
        state.type = type;
        state.extras = extras;
        notifyStateChanged();
    }

    /**
     * The message carries only its what field; the controller decides what the command means.
     */
    public void dispatchCommand(int command) {
        if (webView != null)
            webView.handleMessage(Message.obtain(null, command));
    }

    public void clearIntercept(int what, String data, String arg2) {
        if (addressBarHelper != null && addressBarHelper.isEnabled())
            addressBarHelper.onInterceptCleared(what, data);
    }

    public void writeState(Bundle bundle) {
        if (webView != null)
            webView.saveState(bundle);
    }

    /**
     * The title is overwritten only when it is non-empty and the user has not edited it. A
     * non-null icon is stored and cached, but the snapshot row is written only when the title
     * changed, so an icon alone updates the cache and the object but not the row.
     */
    void updateAccountInfo(AccountInfo2 account, Bitmap icon, String title) {
        boolean titleChanged;
        if (!TextUtils.isEmpty(title) && !account.isTitleEdited()) {
            account.title = title;
            titleChanged = true;
        } else {
            titleChanged = false;
        }
        SnapshotManager manager = BrowserEngine.getInstance().getSnapshotManager();
        if (icon != null) {
            account.icon = icon;
            AccountIconCache.getInstance().saveIcon(account, icon);
        }
        if (titleChanged)
            manager.updateItem(account.id, account.rowId, account.title, account.url, account.folderId, 0, icon,
                    null, null, (byte) 3, account.order, account.appId, account.source, account.flags, account.extra);
    }

    /**
     * Points the new model back at this tab and re-reads its address bar, so later setMode calls
     * reach the new bar.
     */
    public void setToolbarModel(ToolbarModel model) {
        this.state = model;
        this.state.page = this;
        addressBar = this.state.addressBar;
    }

    @Override
    public void onPageOpened(BrowserPage page) {
        notifyStateChanged();
        if (listener != null)
            listener.onTabAttached(this);
    }

    @Override
    public void onProgressChanged(BrowserPage page, int progress) {
        // A progress of -1 while the bar is in mode 0 switches it to mode 2; other values only go
        // to the controller.
        if (addressBar != null && -1 == progress && addressBar.getMode() == 0)
            addressBar.setMode((byte) 2);
        if (webView != null)
            webView.setProgress(progress);
    }

    /**
     * Ends loading, drops a type 6 URL, and when the failing URL equals the address text (ignoring
     * case) shows it as the title with no security data. The waiting history item and safety check
     * are dropped, so no history is written for the failed page.
     */
    @Override
    public void onReceivedError(BrowserPage page, int errorCode, String description, String failingUrl) {
        state.isLoading = false;
        if (listener != null)
            listener.onTabError(this, errorCode, description, failingUrl);
        if (!StringUtils.isEmpty(pendingHomeUrl))
            pendingHomeUrl = null;
        if (!TextUtils.isEmpty(failingUrl) && failingUrl.equalsIgnoreCase(state.addressText)) {
            state.currentUrl = failingUrl;
            state.securityInfo = null;
            notifyStateChanged();
        }
        clearHistoryItem();
        cancelSafetyCheck();
        AddressBarController.getInstance().resetState();
    }

    /**
     * Order matters: the waiting history title and item are written before the address fields
     * change, and the parked security result is retried against the current page. Note that
     * currentUrl holds display title text here, as it does in attachPage.
     */
    @Override
    public void onReceivedTitle(BrowserPage page, String title) {
        System.currentTimeMillis();
        updateHistoryTitle(page);
        saveHistoryItem(page);
        applySecurityInfo(pendingSecurityCheck);
        if (webView != null)
            webView.openUrl(title);
        state.currentUrl = title;
        state.addressText = page.getUrl();
        notifyStateChanged();
    }

    /**
     * Committing a page returns navigation state to 0 and the bar to mode 0.
     */
    public void onPageCommitted(BrowserPage page, String url, int value) {
        setNavState(0);
        if (addressBar != null && addressBar.getMode() != 0)
            addressBar.setMode((byte) 0);
    }

    /**
     * A page began loading. The title is the URL for home pages; otherwise the page title, else
     * the previous display text, else the URL. Example: a non-home page with an empty title and
     * previous text News shows News. When the old address was recordable, not incognito and
     * different, history is staged for the new URL unless a load already staged it.
     */
    public void attachPage(BrowserPage page, String url, Bitmap icon) {
        setNavState(0);
        state.isLoading = true;
        String title = page.isHomePage() ? url
                : !TextUtils.isEmpty(page.getTitle()) ? page.getTitle() : !TextUtils.isEmpty(state.currentUrl) ? state.currentUrl : url;
        String previousUrl = state.addressText;
        if (AccountUrlUtils.isRecordable(previousUrl) && !BrowserEngine.getInstance().getSettings().isIncognito()
                && !previousUrl.equals(url)) {
            // historyPending stays false when loadUrl already staged the URL, so only entries
            // staged here are written with hidden set.
            historyPending = false;
            if (!safetyPending) {
                historyPending = true;
                loadUrlInternal(url, true);
            }
        }
        state.addressText = url;
        state.currentUrl = title;
        state.type = -1;
        state.securityInfo = null;
        if (addressBar != null && addressBar.getMode() != 0)
            addressBar.setMode((byte) 0);
        notifyStateChanged();
        // Runs even when nothing was staged above; commitPendingHistory only acts while
        // safetyPending is true.
        commitPendingHistory("", historyPending);
        // Only the current tab moves the address bar: after 150 ms when a page is present, at once
        // otherwise.
        if (!isNotCurrentTab()) {
            if (getCurrentPage() != null)
                AddressBarController.getInstance().showAddressBarDelayed(true, true, 150, 5);
            else
                AddressBarController.getInstance().showAddressBarDelayed(false, true, 0, 5);
        }
        if (listener != null)
            listener.onTabSelected(this);
        // Starts a security check for the new URL; the result returns through onSecurityChanged.
        BrowserEngine.getInstance().getSecurityManager().checkUrl(url);
        if (priceCompare != null && priceCompare.getToolbarEnabled())
            priceCompare.onPageChanged(page, url);
        if (addressBarHelper != null && addressBarHelper.isEnabled())
            addressBarHelper.onPageLoadStart(page, url);
    }

    public void onReceivedHeaders(BrowserPage page, HashMap<String, String> headers) {
        if (listener != null) {
            BrowserPage mainPage = getMainPage();
            // A main page that supplies its own headers replaces the ones the event carried.
            HashMap<String, String> result = mainPage instanceof HeaderProvider
                    ? ((HeaderProvider) mainPage).getHeaders() : headers;
            listener.onTabNavigated(this, page, result);
        }
    }

    /**
     * Applies the result only when it matches the current page's non-empty URL, then clears the
     * parked copy; a non-matching result stays wherever it was for a later retry.
     */
    public void applySecurityInfo(SecurityInfo info) {
        BrowserPage page = getCurrentPage();
        if (info != null && page != null) {
            String url = page.getUrl();
            if (!StringUtils.isEmpty(url) && SecurityRecord.matchesUrl(url, info)) {
                state.securityInfo = info;
                pendingSecurityCheck = null;
            }
        }
    }

    /**
     * Always runs on the main looper, and any earlier unrun update is removed, so only the newest
     * result is applied. A checked result of level 1 for the shown address starts
     * handleSafetyCheck; while the model is locked, the result is parked instead of applied.
     */
    @Override
    public void onSecurityChanged(final SecurityInfo info, final boolean checked) {
        if (securityTask != null)
            handler.removeCallbacks(securityTask);
        securityTask = new Runnable() {
            @Override
            public void run() {
                if (checked && info != null && info.level == 1 && SecurityRecord.matchesUrl(state.addressText, info))
                    handleSafetyCheck(info.url);
                if (state.isLocked())
                    pendingSecurityCheck = info;
                else {
                    applySecurityInfo(info);
                    notifyStateChanged();
                }
            }
        };
        handler.post(securityTask);
    }

    /**
     * Runs on the shared daemon thread after the delay; without one, a new thread runs the task at
     * once and the delay is ignored. A null task is skipped.
     */
    void postTaskDelayed(Runnable task, int delay) {
        if (task != null) {
            RoutineDaemon2 thread = RoutineDaemon2.getInstance();
            if (thread != null)
                thread.postDelayed(task, delay);
            else
                new Thread(task, "AddHistoryThread").start();
        }
    }

    /**
     * Posted to the view's queue so the switch happens after the current event. The parent is
     * activated before this tab closes, so the manager never has to pick another tab.
     */
    public void goBackToParent() {
        post(new Runnable() {
            @Override
            public void run() {
                TabManager mgr = BrowserEngine.getInstance().getTabManager();
                if (parentTabId != -1)
                    mgr.activateTabById(parentTabId);
                mgr.closeTabById(tabId);
            }
        });
    }

    /**
     * Only acts for the waiting type 4 item. An empty page title becomes the bookmark text; when
     * titles are unlocked and the title differs, the earlier queued write is removed and one with
     * the new title is queued. The item is then cleared, so only the first title is used. Example:
     * item titled with the empty label, page title News, queues an update to News.
     */
    public void updateHistoryTitle(BrowserPage page) {
        if (pendingHistoryItem == null) return;
        if (page == null) return;
        String title = page.getTitle();
        if (TextUtils.isEmpty(title))
            title = HomeContentView.bookmarkText;
        if (!titleLocked && !StringUtils.isEmpty(title))
            if (!title.equals(pendingHistoryItem.getTitle())) {
                if (pendingHistoryTask != null)
                    pendingTasks.remove(pendingHistoryTask);
                pendingHistoryItem.title = title;
                final SyncWordItem item = pendingHistoryItem;
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (item != null)
                            BrowserEngine.getInstance().getBookmarkHelper().updateHistory(item.getTitle(), item.url);
                    }
                });
            }
        clearHistoryItem();
    }

    /**
     * Any scroll asks for the address bar to be shown 300 ms later.
     */
    public void onScrollChanged(int h, int v) {
        AddressBarController.getInstance().showAddressBarDelayed(true, false, 300);
    }

    /**
     * Marks the model; resetWaitFlag clears it.
     */
    public void onFullscreenChanged(int value1, int value2, int value3) {
        state.fullscreen = true;
    }

    /**
     * The page finished loading. State goes to 1, loading stops, an empty title falls back to the
     * URL or a resource string, the parked security result is retried and a warning page is
     * detected. Then the bar moves to mode 1, and the account icon is captured 100 ms later.
     * Queued history writes are flushed by schedulePendingTasks.
     */
    @Override
    public void onPageLoaded(final BrowserPage page, String url) {
        setNavState(1);
        state.isLoading = false;
        if (TextUtils.isEmpty(page.getTitle())) {
            if (page.getUrl() == null)
                state.currentUrl = ResourceHelper.getStringById(R.string.a3);
            else
                state.currentUrl = page.getUrl();
        }
        state.addressText = page.getUrl();
        applySecurityInfo(pendingSecurityCheck);
        handleSafetyPage(url);
        if (addressBar != null) {
            // Set by applyExtras: after a restored page loads, the address bar is shown once.
            if (needsRefresh) {
                needsRefresh = false;
                AddressBarController.getInstance().showAddressBarDelayed(true, false, 0);
            }
            addressBar.setMode((byte) 1);
        }
        notifyStateChanged();
        HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
        // A model handed to the container as a pending task also gets its bar set to mode 1.
        if (container.hasPendingTask()) {
            ToolbarModel model = container.getPendingTask();
            model.addressBar.setMode((byte) 1);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                cacheAccountIcon(page);
            }
        }, 100);
        if (listener != null) {
            listener.onTabClosed(this);
            listener.onTabSelected(this);
        }
        schedulePendingTasks();
        BrowserEngine.getInstance().checkMrvpUrl(url);
        if (BrowserMenu.isShowing())
            BrowserMenu.getInstance().updateStatus(page);
        if (priceCompare != null) {
            if (!priceCompare.getToolbarEnabled())
                priceCompare.hideToolbar();
            else
                priceCompare.onPageLoad(page, url);
        }
        if (addressBarHelper != null && addressBarHelper.isEnabled())
            addressBarHelper.onUrlLoaded(url);
        afterPageLoaded(page);
    }

    public void cacheAccountIcon(BrowserPage page) {
        if (loadMode == 6 && !StringUtils.isEmpty(pendingHomeUrl) && BrowserEngine.getInstance().getSettings().isHistoryEnabled()) {
            String url = pendingHomeUrl;
            pendingHomeUrl = null;
            if (url.startsWith("webkit://"))
                url = url.substring("webkit://".length());
            SnapshotManager manager = BrowserEngine.getInstance().getSnapshotManager();
            AccountInfo2 account = manager.findByUrl(url);
            if (account == null) {
                if (url.startsWith("http://"))
                    url = url.substring("http://".length());
                account = manager.findByUrl(url);
            }
            if (account == null)
                account = manager.findByUrl(url.startsWith("http://") ? url.substring("http://".length()) : url);
            if (account != null) {
                String title = StringUtils.isEmpty(page.getTitle()) ? null : page.getTitle();
                // A title equal to this resource string is treated as no title, so
                // updateAccountInfo keeps the old one.
                if (ResourceHelper.getStringById(R.string.a4).equals(title))
                    title = null;
                if (account.rowId == -1 && !AccountIconCache.getInstance().tryLoadIcon(account, true)) {
                    BrowserPage other = getCurrentPage();
                    if (!other.isHomePage()) {
                        Bitmap icon = AccountIconCache.captureIcon(other);
                        if (icon != null)
                            updateAccountInfo(account, icon, title);
                    }
                }
            }
        }
    }

    /** The progress bar finished its run for the page: the tab leaves its loading state. */
    public void onLoadProgressFinished(BrowserPage page, String url) {
        setNavState(1);
        state.isLoading = false;
        if (addressBar != null && addressBar.getMode() == 0)
            addressBar.setMode((byte) 1);
        notifyStateChanged();
    }

    public void comparePrice(String url) {
        if (priceCompare != null && priceCompare.getToolbarEnabled())
            priceCompare.handleCompareUrl(url);
    }

    /**
     * A quick reload loads the page's current URL again; otherwise the controller reloads, or with
     * no controller the container's home page reloads.
     */
    public void reloadPage(boolean loadQuickly) {
        if (loadQuickly) {
            BrowserPage page = getCurrentPage();
            if (page != null)
                page.loadUrl(page.getUrl());
        } else {
            if (webView != null)
                webView.reload();
            else if (homePage != null) {
                HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
                if (container.hasHomePage())
                    container.getHomePage().reload();
            }
        }
    }

    /**
     * The waiting history URL and title belong to the page being left, so both are dropped before
     * stepping forward.
     */
    public void goForward() {
        clearPendingUrl();
        clearHistoryItem();
        if (webView != null)
            webView.forward();
    }

    /**
     * The four values are copied into the model before it is notified, so the listener reads the
     * new ones.
     */
    public void updateScroll(int x, int y, int z, int w) {
        state.progress = x;
        state.scrollX = y;
        state.scrollY = z;
        state.flags = w;
        state.notifyPageDetached(this);
    }

    public boolean canGoForward() {
        if (webView != null)
            return webView.canGoForward();
        return false;
    }

    public void startSearchIntercept(int what, String data, String condition) {
        if (addressBarHelper != null && addressBarHelper.isEnabled())
            addressBarHelper.startIntercept(what, data);
    }

    public void finishSearchIntercept(int what, String data, String condition) {
        if (addressBarHelper != null && addressBarHelper.isEnabled())
            addressBarHelper.resumeIntercept(what, data);
    }

    /**
     * Replays work parked while web views were disabled: a parked POST takes precedence over a
     * parked plain URL, and a parked state bundle is restored afterwards; each parked field is
     * cleared once used.
     */
    @Override
    public void onReady() {
        if (pendingPostData != null) {
            postData(pendingLoadUrl, pendingPostData);
            pendingLoadUrl = null;
            pendingPostData = null;
        } else if (!TextUtils.isEmpty(pendingLoadUrl)) {
            loadUrl(pendingLoadUrl, pendingLoadType, pendingExtras);
            pendingLoadUrl = null;
            pendingExtras = null;
        }
        if (pendingBundle != null) {
            applyExtras(pendingBundle);
            pendingBundle = null;
        }
    }

    void afterPageLoaded(BrowserPage page) {}

    public byte getLoadMode() {
        return loadMode;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * Main load path. Empty URLs are ignored. The first valid type becomes loadMode, and type 6
     * keeps the URL for icon capture. The URL is sanitized and normalized; an empty result is
     * dropped only when the page already has a URL. History is then staged, and if dispatchUrl
     * reports the URL as handled, nothing more happens.
     */
    public void loadUrl(String url, byte type, Bundle arg3) {
        if (StringUtils.isEmpty(url)) return;
        setLoadMode(type);
        if (type == 6)
            pendingHomeUrl = url;
        else
            pendingHomeUrl = null;
        url = UrlDispatcher.sanitizeUrl(url);
        if (StringUtils.isEmpty(url)) return;
        // A start_mode of 1 in the extras marks the text as search input for normalization; a
        // missing bundle or key counts as 0.
        boolean isSearch = arg3 == null ? false : arg3.getInt("start_mode", 0) == 1;
        url = UrlDispatcher.normalizeUrlWithOptions(url, isSearch);
        if (StringUtils.isEmpty(url)) {
            BrowserPage page = getCurrentPage();
            if (page != null && !TextUtils.isEmpty(page.getUrl()))
                return;
        }
        if (SearchManager.isSearchAllowed(url, type))
            loadUrlInternal(url, false);
        else
            clearPendingUrl();
        boolean cancel = UrlDispatcher.dispatchUrl(url, false);
        if (cancel) return;
        if (addressBarHelper != null && addressBarHelper.isEnabled())
            addressBarHelper.setInterceptMode(type);
        // With web views enabled the controller loads the URL at once, clears anything parked, and
        // reports the load for any type except -1, taking the app id from qrpt or else appid, with
        // null becoming empty. Otherwise the home page is attached for the URL and the load is
        // parked for onReady.
        if (EngineConfig.getInstance().isWebViewEnabled()) {
            ensureWebView();
            webView.onMenuActionWithArgs(url, type, arg3);
            pendingLoadUrl = null;
            pendingLoadType = type;
            pendingExtras = null;
            pendingPostData = null;
            if (type != -1) {
                String key = StatManager3.getInstance().getStatName(type);
                String appId = "";
                if (arg3 != null) {
                    appId = arg3.getString("qrpt");
                    if (StringUtils.isEmpty(appId))
                        appId = arg3.getString("appid");
                }
                if (appId == null)
                    appId = "";
                statsKey = key;
                statsAppId = appId;
                StatManager3.getInstance().reportUrlWithType(url, key, appId);
            }
        } else {
            HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
            if (container.hasHomePage())
                attachPage(container.getHomePage(), url, null);
            pendingLoadUrl = url;
            pendingPostData = null;
            pendingLoadType = type;
            pendingExtras = arg3;
        }
        // Network URLs hide push content for 2, and special-key or type 24 loads end fullscreen
        // video.
        if (URLUtil.isNetworkUrl(url))
            BrowserEngine.getInstance().getTabManager().hidePushFor(2);
        if (VideoPlayerManager.hasInstance() && (LaunchController.isSpecialKeyCode(getLoadMode()) || type == 24 || type == 24))
            VideoPlayerManager.getInstance().exitFullScreenPlayers(type);
        clearHistoryItem();
        // Type 4 loads outside incognito get a history row: a URL that cannot be normalized is
        // inserted at once with titles locked; otherwise an item labeled with the empty label is
        // queued, and updateHistoryTitle later swaps in the real title.
        if (!BrowserEngine.getInstance().getSettings().isIncognito() && type == 4) {
            clearHistoryItem();
            String loadUrl = UrlUtils2.normalizeUrl(url);
            if (loadUrl == null) {
                titleLocked = true;
                BrowserEngine.getInstance().getBookmarkHelper().insertHistory(url);
            } else {
                pendingHistoryItem = new SyncWordItem(SearchManager.emptyLabel, loadUrl);
                final SyncWordItem item = pendingHistoryItem;
                postTask(pendingHistoryTask = new Runnable() {
                    @Override
                    public void run() {
                        if (item != null)
                            BrowserEngine.getInstance().getBookmarkHelper().updateHistory(item.getTitle(), item.url);
                    }
                });
                titleLocked = false;
            }
        }
    }

    /**
     * Opens a child tab with load mode 18 and this tab as parent, then lets it handle the window
     * message; the child is activated after the current event. The result is false when creation
     * fails or the child does not take the message, but an added child stays in the manager.
     */
    public boolean openNewWindow(BrowserPage old, boolean incognito, boolean cancel, Message ms) {
        final TabManager mgr = BrowserEngine.getInstance().getTabManager();
        BrowserTab tab = mgr.createDefaultTab();
        if (tab == null) {
            return false;
        } else {
            mgr.addTab(tab);
            tab.setLoadMode((byte) 18);
            tab.setParentTabId(tabId);
            // A message from an X5 page is not passed on when X5 has since been disabled, because
            // an X5 message cannot be served by a system controller.
            if (((!(old instanceof X5PageContainer) || EngineConfig.getInstance().isX5Enabled())) && tab.handleMessage(ms)) {
                final int newTabId = tab.getTabId();
                post(new Runnable() {
                    @Override
                    public void run() {
                        mgr.activateTabById(newTabId);
                    }
                });
                return true;
            }
            return false;
        }
    }

    /**
     * "&amp;" is turned back into "&" before the scheme is fixed. Running out of memory asks the
     * engine to free memory instead of failing.
     */
    public void postData(String url, IPostDataBuf arg2) {
        try {
            if (UrlUtils.isEmptyUrl(url))
                return;
            url = UrlUtils2.fixUrlScheme(url.replaceAll("&amp;", "&"));
            boolean cancel = UrlDispatcher.dispatchUrl(url, false);
            if (!cancel) {
                // Like loadUrl: the controller posts at once when web views are enabled; otherwise
                // the home page is attached with an empty URL and the URL and body are parked for
                // onReady.
                if (EngineConfig.getInstance().isWebViewEnabled()) {
                    ensureWebView();
                    webView.postData(url, arg2);
                    pendingLoadUrl = null;
                    pendingPostData = null;
                    return;
                }
                HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
                if (container.hasHomePage())
                    attachPage(container.getHomePage(), "", null);
                pendingLoadUrl = url;
                pendingPostData = arg2;
            }
        } catch (OutOfMemoryError e) {
            BrowserEngine.getInstance().clearMemory(R.string.mj);
        }
    }

    /**
     * Acts only for a URL whose stored security level is 1. Every such call marks a dangerous
     * visit and counts one unsafe page, even if it returns early below. Nothing more happens when
     * the manager's current URL equals this URL's host, or when no controller exists. Otherwise
     * the page steps back after 50 ms and the warning page is written after 100 ms.
     */
    public void handleSafetyCheck(final String url) {
        if (TextUtils.isEmpty(url)) return;
        SecurityInfo info = BrowserEngine.getInstance().getSecurityManager().findSecurityInfo(url);
        if (info == null || info.level != 1) return;
        SafetySettingManager manager = SafetySettingManager.getInstance();
        if (!manager.isDangerVisited())
            manager.setDangerVisited(true);
        manager.setUnsafePageCount(manager.getUnsafePageCount() + 1);
        String currentHost = manager.getCurrentUrl();
        // Matches ignoring case, and the stored value is cleared afterwards, so only the next call
        // for the same host is skipped.
        if (!TextUtils.isEmpty(currentHost) && currentHost.equalsIgnoreCase(UrlUtils.getHost(url))) return;
        manager.setCurrentUrl(null);
        if (webView == null) return;
        StatManager3.getInstance().reportBehaviorOnce("AWHA1");
        if (SecurityHelper.getPimSecureState() == SecurityHelper.PimSecureState.INSTALL_OFF)
            SecurityHelper.startPimSecureService(BrowserEngine.getInstance().getContext());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.onMenuAction(BACK_SCRIPT, (byte) 0);
            }
        }, 50);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flagged URL is HTML-encoded into the hidden paragraph; handleSafetyPage
                // reads it back after that marker and decodes it with decodeHtmlText.
                webView.setHeader("<html>" +
                        "<head><meta name='author' content='QB_SAFETY'><title>%E9%A3%8E%E9%99%A9%E7%BD%91%E5%9D%80%E6%8F%90%E9%86%92</title></head>" +
                        "<body><p style='display:none'>" + TextUtils.htmlEncode(url), "text/html", "UTF-8");
            }
        }, 100);
        StatManager3.getInstance().reportBehaviorOnce("AWHA1");
    }

    /** Shows the given data (in the encoding named) as the tab's page. */
    public void loadData(String data, String type, String encoding) {
        if (webView != null)
            webView.setHeader(data, type, encoding);
    }

    public void commitPendingHistory(final String url, final boolean hidden) {
        if (safetyPending) {
            if (StringUtils.isEmpty(pendingSafetyUrl)) {
                clearPendingUrl();
                return;
            }
            final String savedUrl = pendingSafetyUrl;
            postTask(pendingSafetyTask = new Runnable() {
                @Override
                public void run() {
                    BrowserEngine.getInstance().getBookmarkHelper().addHistoryItem(url, savedUrl, "http://" + savedUrl, hidden);
                    // Nulling the field tells cancelSafetyCheck that the write already ran.
                    pendingSafetyTask = null;
                }
            });
            safetyPending = false;
        }
    }

    public void setLayerVisible(boolean visible, int value) {
        if (webView != null)
            webView.setLayerVisible(visible, value);
    }

    @Override
    public void onChanged(boolean flag, int w, int h) {
        if (webView != null)
            webView.setLayerState(flag, w, h);
    }

    /**
     * ensureWebView may switch X5 off when the X5 container fails to build; in that case the
     * message is not handed to the system controller and false is returned, which openNewWindow
     * treats as not handled.
     */
    public boolean handleMessage(Message message) {
        boolean overrideDefault = false;
        boolean wasX5 = EngineConfig.getInstance().isX5Enabled();
        ensureWebView();
        if (wasX5 && !EngineConfig.getInstance().isX5Enabled())
            overrideDefault = false;
        else {
            webView.handleMessage(message);
            overrideDefault = true;
        }
        return overrideDefault;
    }

    @Override
    public boolean shouldOverrideUrl(BrowserPage page, String url) {
        return false;
    }

    public void canHandleBackOrRemove() {
        if (addressBarHelper != null && addressBarHelper.isEnabled())
            addressBarHelper.onButtonClick();
    }

    public boolean isFullscreen() {
        if (webView != null)
            return webView.isFullscreen();
        return false;
    }

    /**
     * With no controller, nothing is consumed and back falls through to the tab-level rules in
     * handleBack.
     */
    public boolean consumeBack(boolean flag) {
        if (webView != null)
            return webView.consumeBack(flag);
        return false;
    }

    public BrowserPage getMainPage() {
        if (webView != null)
            return webView.getMainPage();
        if (homePage != null)
            return homePage;
        return null;
    }

    /**
     * Restores the page from a saved state bundle (an open of type 19); until web views are
     * enabled the bundle waits and onReady applies it. needsRefresh makes the next onPageLoaded
     * show the address bar again.
     */
    public void applyExtras(Bundle bundle) {
        needsRefresh = true;
        if (EngineConfig.getInstance().isWebViewEnabled()) {
            ensureWebView();
            webView.restoreState(bundle);
            pendingBundle = null;
        } else
            pendingBundle = bundle;
    }

    /**
     * Saves the staged history URL under the page title. It is skipped for home pages and for
     * titles that are empty or match a blocked prefix. After the first save, the page URL (without
     * http) must match the waiting URL. Any unrun write from commitPendingHistory is removed, and
     * then false is passed as the flag instead of true.
     */
    public void saveHistoryItem(BrowserPage page) {
        String target = null;
        if (StringUtils.isEmpty(pendingSafetyUrl) || page == null) {
            clearPendingUrl();
            return;
        } else {
            if (page.isHomePage()) return;
            if (!safetyHandled) {
                target = UrlUtils.deleteHttpPrefix(page.getUrl());
                if (!pendingSafetyUrl.equals(target)) {
                    return;
                }
            }
            target = page.getTitle();
            if (StringUtils.isEmpty(target) || isBlockedUrl(target))
                return;
            boolean hit = true;
            if (pendingSafetyTask != null) {
                pendingTasks.remove(pendingSafetyTask);
                hit = false;
            }
            final HistoryItem item = new HistoryItem();
            item.title = target;
            item.url = pendingSafetyUrl;
            item.uid = page.getUrl();
            item.hidden = historyPending;
            final boolean flag = hit;
            postTask(new Runnable() {
                @Override
                public void run() {
                    BrowserEngine.getInstance().getBookmarkHelper().saveHistoryItem(item, flag);
                }
            });
            // Later titles for the same load save again only while the page URL still matches the
            // waiting one.
            safetyHandled = false;
        }
    }

    public boolean isPrivate() {
        return webView != null ? webView.isPrivate() : false;
    }

    /**
     * An X5 controller is paused only when the flag is set; any other controller is always paused.
     */
    public void onActivityPaused(boolean flag) {
        if (webView != null) {
            if (flag || !(webView instanceof X5PageContainer))
                webView.onActivityPause();
        }
    }

    /**
     * Resumes the controller, then answers a file chooser still waiting for a result with null.
     */
    public void onResume() {
        if (webView != null)
            webView.onActivityResume();
        FileChooserHelper helper = BrowserEngine.getInstance().getFileManager();
        if (helper != null && helper.hasCallback())
            helper.onFilesPicked((String[]) null);
    }

    /**
     * Returns true on the first prefix the text starts with; empty prefixes are skipped, and an
     * empty text or an unloaded array gives false. Example: prefixes empty and ab, text abc gives
     * true.
     */
    public boolean isBlockedUrl(String title) {
        boolean result = false;
        if (blockedPrefixes == null || StringUtils.isEmpty(title)) return result;
        for (int i = 0; i < blockedPrefixes.length; ++i) {
            if (TextUtils.isEmpty(blockedPrefixes[i])) continue;
            String url = blockedPrefixes[i];
            if (title.startsWith(url))
                return true;
        }
        return result;
    }

    public byte parseHomeOption(String url) {
        int option = -1;
        if (url != null) {
            if (url.equals("qb://home?opt=0"))
                option = 0;
            if (url.equals("qb://home?opt=1"))
                option = 1;
            if (url.equals("qb://home?opt=2")) {
                option = 2;
                setLoadType((byte) 2);
            }
        }
        return (byte) option;
    }

    /**
     * Undoes onActivate: the menu is hidden, the shown content is deactivated and the view
     * controller listener is removed.
     */
    public void pause() {
        isActive = false;
        hideMenu();
        if (webView != null)
            webView.deactive();
        else if (homePage != null)
            homePage.deactive();
        BrowserEngine.getInstance().getViewController().removeListener(this);
    }

    public void setSelectModeFlag(boolean flag) {
        if (webView != null)
            webView.setActiveFlag(flag);
    }

    public void setNightMode(boolean flag) {
        if (webView != null)
            webView.setNightMode(flag);
    }

    public void onImageConfigChanged() {
        if (webView != null)
            webView.onImageLoadConfigChanged();
        if (addressBarHelper != null && addressBarHelper.isEnabled())
            addressBarHelper.resetPanel();
    }

    public void syncPageState(BrowserPage newBasePage) {
        if (newBasePage == null) return;
        String url;
        if (newBasePage.isHomePage()) {
            state.addressText = "qb://home";
            state.securityInfo = null;
            state.currentUrl = "";
        } else {
            String title = newBasePage.getTitle();
            if (StringUtils.isEmpty(title))
                title = newBasePage.getUrl();
            state.currentUrl = title;
            url = newBasePage.getUrl();
            state.addressText = url;
            BrowserEngine engine = BrowserEngine.getInstance();
            state.securityInfo = engine.getSecurityManager().getSecurityInfo(url);
        }
        notifyStateChanged();
    }

    /**
     * With no controller, this reports true whenever a home page view is held.
     */
    public boolean isLoading() {
        if (webView != null)
            return webView.isLoading();
        return homePage != null;
    }

    public void onKeywordChanged(String keyword) {
        if (addressBarHelper != null && addressBarHelper.isEnabled())
            addressBarHelper.onKeywordChanged(keyword);
    }

    /**
     * Mirrors the branch order of handleBack: the page's own history, then a parent tab, then a
     * primary-key load mode; a tab opened with an alt key code closes only through handleBack.
     */
    public boolean canHandleBack(boolean intercept) {
        return consumeBack(intercept) || getParentTabId() != -1 || LaunchController.isPrimaryKeyCode(getLoadMode());
    }

    public int getTabId() {
        return tabId;
    }

    public int getParentTabId() {
        return parentTabId;
    }
    public void setParentTabId(int id) {
        parentTabId = id;
    }

    public void setFullscreen(boolean flag) {
        if (webView != null)
            webView.setFullscreen(flag);
    }

    public int getNavigationState() {
        return state.mode;
    }

    public BrowserPage getPage() {
        return getCurrentPage();
    }

    /** The home page view the tab shows, null when it shows none. */
    public HomePageBase getHomePage() {
        return homePage;
    }

    public void setMenuShowing(boolean flag) {
        if (webView != null)
            webView.setMenuShowing(flag);
    }

    public void setLoadMode(byte mode) {
        // only the first valid mode is kept until it is reset
        if (mode >= 0 && loadMode == -1)
            loadMode = mode;
    }

    /**
     * Back in priority order. The page steps back when it can, first leaving the primary mode when
     * no further step remains. Otherwise it returns to a parent tab that still exists, or forgets
     * a vanished parent and resyncs the bar. An alt-key load closes the tab and a primary-key load
     * sends the app to the back. Staged history is cleared unless the parent switch returned
     * early.
     */
    public void handleBack(boolean animation) {
        if (consumeBack(animation)) {
            if (loadMode == 6)
                pendingHomeUrl = null;
            if (!consumeBack(false) && LaunchController.isPrimaryKeyCode(getLoadMode()) && animation)
                exitHome();
            goBack(animation);
        } else if (getParentTabId() != -1) {
            if (BrowserEngine.getInstance().getTabManager().getTabById(getParentTabId()) != null) {
                goBackToParent();
                return;
            }
            setParentTabId(-1);
            syncPageState(getCurrentPage());
        } else if (LaunchController.isAltKeyCode(getLoadMode()))
            BrowserEngine.getInstance().getTabManager().closeTabById(getTabId());
        else if (LaunchController.isPrimaryKeyCode(getLoadMode()))
            exitToDefault();
        clearPendingUrl();
        clearHistoryItem();
    }

    public void onPageEvent() {}

    public boolean isValid() {
        return true;
    }

    /**
     * Back is taken whenever canHandleBack allows it, with a stat recorded on the home page; any
     * other key goes to the page first and to FrameLayout only when the page does not take it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean success = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && canHandleBack(true)) {
            if (isHomePage2()) {
                StatManager3.getInstance().reportBehaviorOnce("N241");
            }
            handleBack(true);
            success = true;
        } else {
            BrowserPage page = getCurrentPage();
            if (page == null || !page.onKeyDown(keyCode, event))
                success = super.onKeyDown(keyCode, event);
            else
                success = true;
        }
        return success;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BrowserPage page = getCurrentPage();
        if (page != null && page.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    public void exitToDefault() {
        BrowserEngine.getInstance().moveToBack();
        exitHome();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The title may depend on layout state, so it is reapplied after each size change.
        updateTitle();
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // With a controller present, trackball events go only to it and FrameLayout never sees
        // them.
        if (webView != null)
            return webView.onTrackballEvent(event);
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A system controller may claim touches before the normal view dispatch.
        if (webView instanceof SystemPageController && ((SystemPageController) webView).handleTouchEvent(event))
            return true;
        return super.dispatchTouchEvent(event);
    }

    /** Ends the touch the page is following now (a cancel event), before a bar or input window takes over. */
    public void cancelTouch() {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    public void pauseCurrentMedia() {
        pauseMedia();
    }

    public void hideMenu() {
        if (webView != null)
            webView.hideMenu();
    }

    public void setPageFocusable(boolean flag) {
        if (webView != null)
            webView.setPageFocusable(flag);
    }

    public void setSelectMode(boolean flag) {
        if (webView != null)
            webView.setSelectMode(flag);
    }

    public void clearHistory() {
        if (webView != null)
            webView.clearHistory();
    }

    public void goBack(boolean animation) {
        if (webView != null)
            webView.back(animation);
    }

    public ToolbarModel getState() {
        return state;
    }

    /**
     * Activates the shown content. A borrowed home view is moved here from any other parent and
     * filled to match_parent in both directions, made visible and activated. If the container
     * holds a pending task, the model goes to mode 1 with full progress. The title is refreshed
     * and the listener that pause removes is added.
     */
    public void onActivate() {
        isActive = true;
        if (webView != null)
            webView.active();
        else if (homePage != null) {
            ViewGroup parent = (ViewGroup) homePage.getParent();
            if (parent != this) {
                if (parent != null)
                    parent.removeView(homePage);
                addView(homePage, new LayoutParams(-1, -1));
            }
            homePage.setVisibility(0);
            homePage.active();
            HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
            if (container.hasPendingTask()) {
                ToolbarModel model = getState();
                model.setMode((byte) 1);
                model.addressBar.setProgress(100, false);
            }
        }
        updateTitle();
        BrowserEngine.getInstance().getViewController().addListener(this);
    }

    // Names other parts call, for the members above that do the same.

    public void setActive(boolean active) {
        if (active)
            onActivate();
        else
            pause();
    }

    /** A page began loading: the same as attachPage. */
    @Override
    public void onPageStarted(BrowserPage page, String url, Bitmap icon) {
        attachPage(page, url, icon);
    }

    @Override
    public void onPageFinished(BrowserPage page, String url) {
        onPageLoaded(page, url);
    }

    /** The tab's id: tabs are looked up, saved and reported by it (View ids are not set on tabs). */
    @Override
    public int getId() {
        return tabId;
    }

    /** True when the page shown can step back in its own history. */
    public boolean canGoBackInPage() {
        BrowserPage page = getCurrentPage();
        return page != null && page.canGoBack();
    }

    /** A page still loading scrolls slowly, so repeated page steps are spaced further apart. */
    public boolean isSlowPageScroll() {
        return webView != null && webView.isLoading();
    }

    /** The page has a detected video (page status 1, set by the web page container). */
    public boolean isVideoMode() {
        return getToolbarModel().pageStatus == 1;
    }

    /** The view that shows the tab's page, or null. */
    public View getContentView() {
        BrowserPage page = getCurrentPage();
        return page instanceof View ? (View) page : null;
    }

    /** Replays the touches the web page held back while it decided on a gesture. */
    public void dispatchPendingTouches() {
        if (webView instanceof X5PageContainer)
            ((X5PageContainer) webView).dispatchPendingTouches();
    }

    /** A page's context menu closed: the selection it marked is cleared. */
    public void onContextMenuDismiss() {
        if (webView instanceof X5PageContainer)
            ((X5PageContainer) webView).clearSelection();
    }

    /** Back to portrait: the address bar flag 128 taken in landscape is released. */
    public void onRotate() {
        AddressBarController.getInstance().releaseFlags(128);
        updateTitle();
    }

    /** Frozen tabs pause their page (timers, media); thawing resumes it. */
    public void setFrozen(boolean frozen) {
        if (webView == null) return;
        if (frozen)
            webView.onActivityPause();
        else
            webView.onActivityResume();
    }

    /** An idle tab lets its page drop cached memory; a busy one keeps it. */
    public void setIdle(boolean idle) {
        if (idle && webView != null && !webView.isLoading())
            webView.release();
    }

    /** The home button (layer mode 0 and up): shows the home page of that type. */
    public void setLayerMode(byte mode) {
        showHomeWithType(mode);
    }

    /** The traffic-saving level changed: the page applies the image loading setting again. */
    public void setLayerLevel(int level) {
        onImageConfigChanged();
    }

    /** The toolbar's back button (BrowserEngine message 5): goes back as the back key does. */
    public void handleBackIfPossible(boolean animation) {
        if (canHandleBack(animation))
            handleBack(animation);
    }

    /**
     * Only an X5 controller takes this setting; with any other controller, or none, it is ignored,
     * as in the two setters below.
     */
    public void setPreLoad(boolean preLoad) {
        if (webView instanceof X5PageContainer)
            ((X5PageContainer) webView).setPrefetchEnabled(preLoad);
    }

    /** Whether the page may save passwords. */
    public void setWebViewMode(boolean savePassword) {
        if (webView instanceof X5PageContainer)
            ((X5PageContainer) webView).setSavePassword(savePassword);
    }

    /** Simple (wap) pages preferred. */
    public void setSimpleMode(boolean simple) {
        if (webView instanceof X5PageContainer)
            ((X5PageContainer) webView).setWapSitePreferred(simple);
    }

    /** The web page stopped loading: the tab leaves its loading state. */
    public void onStopLoading() {
        // No URL is passed, so onLoadProgressFinished works only from the current page and the
        // model.
        onLoadProgressFinished(getCurrentPage(), null);
    }

    /** A download took over the page load: no history is written for it and the load state ends. */
    public void onDownloadTriggered(X5PageContainer page) {
        clearPendingUrl();
        clearHistoryItem();
        onLoadProgressFinished(page, null);
    }

    /** A download started from the page: the tab shows its progress in the bar. */
    public void onDownloadStarted(BrowserPage page, String url, int size) {
        clearPendingUrl();
        notifyStateChanged();
    }

    /**
     * A back or forward swipe began or ended. While it runs the page hands the bar the
     * destination's state (its getConfig), so the address bar is pointed at the tab's model again.
     */
    public void onBackForwardAnimationStart() {
        if (!isNotCurrentTab())
            AddressBarController.getInstance().setCurrentTab(this);
    }

    public void onBackForwardAnimationEnd() {
        if (!isNotCurrentTab())
            AddressBarController.getInstance().setCurrentTab(this);
        notifyStateChanged();
    }

    /** The page moved to another history entry: the waiting history title belongs to the old one. */
    public void onHistoryIndexChanged(int id, String originalUrl, String url) {
        clearHistoryItem();
        notifyStateChanged();
    }

    public void onHistoryItemAdded(int id, String originalUrl, String url) {
        notifyStateChanged();
    }

    /** An entry left the history: a history write still waiting for it is dropped. */
    public void onHistoryItemRemoved(int id, String originalUrl, String url) {
        if (url != null && pendingSafetyUrl != null && pendingSafetyUrl.equals(UrlUtils.deleteHttpPrefix(url)))
            clearPendingUrl();
    }

    /** A fling began on the page: the bar is held where it is until it ends (syncScroll). */
    public void onTitleBarScroll(int velocityY, int velocityX, int speed) {
        state.barLocked = true;
    }

    /** The fling ended: the bar is released and settles. */
    public void syncScroll() {
        state.barLocked = false;
        if (!isNotCurrentTab() && AddressBarController.getInstance().getAddressBar() != null)
            AddressBarController.getInstance().getAddressBar().settleAfterIdle();
    }

    /** The page's sliding title moved: the bar follows the page's scroll offset. */
    public void onTitleOffScreen(int x, int y) {
        // The previous offset goes to the address bar controller with the new one, so the bar
        // moves by the difference; for example 40 then 100 moves it by 60.
        int old = state.scrollOffset;
        state.scrollOffset = y;
        if (!isNotCurrentTab())
            AddressBarController.getInstance().onPageScrolled(old, y);
    }
}
