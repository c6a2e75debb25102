/*
 * Acts as the app-wide hub of the browser. One instance, built when the class loads, hands out
 * lazily created managers, forwards page, search, video and key actions, and tracks app status,
 * exit state and screen metrics. Most actions are not done in place: they are posted as numbered
 * messages to EngineHandler, which runs them on the main looper against the TabManager and other
 * managers, so the send methods return before the work happens. The handler, the TabManager and
 * the app context are shared state. setContext must run before anything builds a TabManager or
 * reads screen metrics, and most send methods drop their request until getHandler has created the
 * handler. Status changes made through setCurrentStatus fan out to registered EngineListener
 * objects, and many extra getters return the same objects under other names.
 */
package com.tencent.mtt.browser.engine;

import MTT.CommUserBase;
import MTT.UserBase;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.http.Apn;
import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.http.PostDataBundle;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.utils.StringUtils;
import com.tencent.image.cache.ImageCache;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.fastlink.FastLinkManager;
import com.tencent.mtt.base.database.DataCacheEngine;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.location.LocationHelper;
import com.tencent.mtt.browser.video.service.VideoServiceManager;
import com.tencent.mtt.external.lightapp.LightAppManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.init.InitManager;
import com.tencent.mtt.base.log.PageLogger;
import com.tencent.mtt.base.network.OpenWifiManager;
import com.tencent.mtt.base.memory.cache.MemoryCacheManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.SkinListenerManager;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.stat.StatCheck;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.stat.StatStore;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DeleteConfirmDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.MemoryUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.DeviceKeyManager;
import com.tencent.mtt.base.wup.DomainWhiteListCallBack;
import com.tencent.mtt.base.wup.WupFactory;
import com.tencent.mtt.base.wup.WupRequestManager;
import com.tencent.mtt.browser.StartupTask;
import com.tencent.mtt.browser.StartupLoader;
import com.tencent.mtt.browser.account.AccountAuthHelper;
import com.tencent.mtt.browser.account.AccountNotifier;
import com.tencent.mtt.browser.bookmark.engine.BookmarkEngine;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.bookmark.engine.BookmarkOperator;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.browser.download.DownloadMessageHandler;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHistory;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.file.FileChooserHelper;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.history.SyncManager;
import com.tencent.mtt.browser.homepage.content.HotWordManager;
import com.tencent.mtt.browser.homepage.nav.NavIconCache;
import com.tencent.mtt.browser.inputmethod.InputMethodTarget;
import com.tencent.mtt.browser.intent.IntentHandler;
import com.tencent.mtt.browser.launch.ExitState;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.MenuListener;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.dispatch.PushDispatcher;
import com.tencent.mtt.browser.push.tips.AppPushManager;
import com.tencent.mtt.browser.push.tips.PushHandler;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.security.SecurityRecord;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.ExternalUrlOpener;
import com.tencent.mtt.browser.setting.FastPageManager;
import com.tencent.mtt.browser.setting.NetworkChangeReceiver;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.setting.SearchEngineManager2;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.share.ShareManager;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager2;
import com.tencent.mtt.browser.share.fastspread.SpreadDeviceInfo;
import com.tencent.mtt.browser.splash.SplashManager;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.FastPageController;
import com.tencent.mtt.browser.toolbar2.FullscreenManager;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.toolbar2.OverlayManager;
import com.tencent.mtt.browser.toolbar2.RefreshDispatcher;
import com.tencent.mtt.browser.toolbar2.SuggestionGate;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.browser.update.UpgradeController;
import com.tencent.mtt.browser.urlhandler.UrlParser;
import com.tencent.mtt.browser.video.H5VideoProxyImpl;
import com.tencent.mtt.browser.video.episode.EpisodeManager;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.webview.FileChooserClient;
import com.tencent.mtt.browser.x5.ScreenWakeLockManager;
import com.tencent.mtt.browser.x5.readmode.ReadModeManager;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.beacon.BeaconManager;
import com.tencent.mtt.external.collect.inhost.CollectEntryLoader;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.novel.engine.NovelCacheManager;
import com.tencent.mtt.external.pagecache.PageCacheManager;
import com.tencent.mtt.external.qrcode.inhost.IQrcodeEntry;
import com.tencent.mtt.external.qrcode.inhost.QrcodeDialog;
import com.tencent.mtt.external.yiya.inhost.IYiyaEntry;
import com.tencent.mtt.external.yiya.inhost.YiyaWidgetActivity;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.ImageProcessor;
import com.tencent.mtt.uifw2.base.res.ProcessorProvider;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.libwebp;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The ConnectivityListener callback implemented here is onBroadcast, which turns screen-off and
 * package-change broadcasts into engine actions.
 */
public class BrowserEngine implements ConnectivityListener {
    /**
     * Built when the class loads, so getInstance never returns null and never returns a second
     * engine; the private constructor leaves every manager unset until its getter first runs.
     */
    private static BrowserEngine instance = new BrowserEngine();
    private PushDispatcher pushDispatcher;
    private AccountNotifier userCenter;
    private ImageCache imageCache;
    private DataCacheEngine dataCache;
    private FastLinkManager accountCache;
    private FastPageManager viewController;
    private NetworkChangeReceiver tabsController;
    private ExternalUrlOpener settingsHelper;
    private RotateScreenManager2 settingManager;
    private FullscreenManager fullscreenManager;
    private SuggestionGate suggestionGate;
    private ScreenWakeLockManager screenWakeLock;
    private HotWordManager homepageManager;
    private SearchEngineManager2 toolbarManager;
    private SkinManager loader;
    private SkinListenerManager skinListenerManager;
    private SplashManager splashManager;
    private FastPageController fastPageController;
    /**
     * Created only by getHandler. Send methods that test it for null drop their message until
     * then, while loadUrl(String), startBackgroundTasks and the launching branch of
     * startBackgroundExecutor call getHandler and so create it.
     */
    EngineHandler handler;
    /**
     * Volume-key listeners, created on the first addKeyListener. The list keeps insertion order
     * and accepts duplicates; dispatchVolumeKey skips null entries.
     */
    private ArrayList<VolumeKeyListener> listeners;
    private AccountAuthHelper accountCenter;
    private WindowManager windowManager;
    private FeatureFlags viewManager;
    /**
     * Package-visible so EngineHandler and the tab helpers can test it for null; those paths then
     * do nothing rather than create a TabManager through getTabManager.
     */
    TabManager tabHost;
    public OverlayManager keyEventHelper;
    public QrcodeDialog qrcodeDialog;
    private Context appContext;
    private ViewGroup contentContainer;
    private FileChooserHelper fileManager;
    private FileChooserClient fileChooserCallback;
    private EngineBridge engineBridge;
    private ShutManager mttCore;
    private DownloadManager2 pluginManager;
    private VideoReceiverHolder receiverHolder;
    private LocationHelper locationHelper;
    private PushHandler pushHandler;
    private SyncManager syncManager;
    private ClipboardHistory clipboardHistory;
    private OpenWifiManager openWifiManager;
    private HistoryManager historyEngine;
    private SearchManager searchManager;
    private BookmarkEngine bookmarkEngine;
    private BookmarkOperator bookmarkOperator;
    private BookmarkManager bookmarkManager;
    /**
     * volatile so the unlocked first check in getPreferences sees a fully built AppSettings once
     * another thread has published it.
     */
    private volatile AppSettings appSettings;
    private IntentHandler intentHandler;
    private SecurityRecord securityManager;
    private RefreshDispatcher sessionStore;
    private SignalReader signalReader;
    /**
     * These three pixel heights hold -1 until first read, and their getters cache the first value
     * that replaces -1.
     */
    private int systemStatusBarHeight = -1;
    private int statusBarHeight = -1;
    private int navBarHeight = -1;
    /**
     * Set by the first startBackgroundTasks call, so message 251 is scheduled at most once from
     * there.
     */
    private boolean backgroundTasksStarted = false;
    /**
     * Guards only the creation of appSettings in getPreferences.
     */
    private Object settingsLock = new Object();
    private AppPushManager appPushData = null;
    private FeatureFlags spareFeatureFlags = null;
    private IVideoDataManager videoDataManager = null;
    private UpgradeController updateManager = null;
    private NavIconCache homepageDataManager = null;
    /**
     * Starts at -1, which matches neither status that setCurrentStatus reacts to, so the first
     * call with 0 or 1 always counts as a change.
     */
    private int currentStatus = -1;
    private boolean flagOne = false;
    private boolean flagTwo = false;
    private long lastTime = 0L;
    private DomainWhiteListCallBack domainWhiteListCallBack = null;
    /**
     * Menu listeners in registration order; notifyMenuVisibility calls each of them.
     */
    private ArrayList<MenuListener> menuListeners = new ArrayList<>();
    /**
     * Set by onResume and cleared by onPause; read through isResumed.
     */
    private boolean resumed = false;
    /**
     * userBase is the live object refreshed on each getUserBase call; lastUserBase is the clone
     * taken when it was last saved, used to detect changes.
     */
    private UserBase userBase = null;
    private UserBase lastUserBase = null;
    private CommUserBase commUserBase = null;
    private EpisodeManager episodeManager = null;
    /**
     * Becomes true on the first status-1 change made while a main activity exists. From then on a
     * status-0 change refreshes the account token, and the first-time stat check in status 1 is
     * skipped.
     */
    private boolean hasLeftForeground = false;
    private PageLogger pageLog = null;
    private QBPluginFactory pluginFactory = null;
    /**
     * Locked on its own monitor in addListener and setCurrentStatus.
     */
    final HashSet<EngineListener> listenerSet = new HashSet<>();
    /**
     * Holds the pending memory check so scheduleMemoryCheck can cancel it before posting the next
     * one.
     */
    private Runnable memoryCheckRunnable = null;

    private BrowserEngine() {}

    /**
     * Registers the application context with QBUIAppEngine only when it has none, so repeated
     * calls keep the first registration. The provider builds its image processor on the first
     * getProcessor call and reuses it. Its process method blurs the bitmap in place through
     * libblur with the given radius. Its decodeToPixels method passes the bytes, size array and
     * pixel buffer to libwebp and returns what libwebp returns.
     */
    public static void initEngine(final Application application) {
        if (QBUIAppEngine.getInstance().getApplicationContext() == null) {
            QBUIAppEngine.getInstance()
                    .setApplicationContext(application.getApplicationContext(), new ProcessorProvider() {
                @Override
                public ImageProcessor getProcessor() {
                    if (processor == null) {
                        processor = new ImageProcessor() {
                            @Override
                            public void process(Bitmap bitmap, int radius) {
                                libblur.getInstance().stackBlur(bitmap, radius);
                            }

                            @Override
                            public int[] decodeToPixels(byte[] data, int[] size, int[] pixels) {
                                return libwebp.getInstance(application.getApplicationContext()).decodeBase(data, size, pixels);
                            }
                        };
                    }
                    return processor;
                }
            });
        }
    }

    private boolean openWithPlayerApp(H5VideoInfo info) {
        boolean externalPlayer = false;
        int type = -1;
        Intent intent = new Intent();
        // startActivity from appContext, which need not be an Activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if ("application/qvod-plugin".equalsIgnoreCase(info.mMimeType)) {
            type = 1;
        } else if ("application/player-activex".equalsIgnoreCase(info.mMimeType)) {
            type = 2;
        }
        if (type == 2) {
            intent.setData(Uri.parse(info.mVideoUrl));
            intent.setAction("com.baidu.player");
            try {
                this.appContext.startActivity(intent);
                return true;
            } catch (Exception e) {
            }
        }
        // Reached by type 1, or by type 2 when its first launch threw. setDataAndType replaces the
        // data set above, and a success is reported once through StatManager3 under N238.
        if (type == 2 || type == 1) {
            intent.setAction("QvodPlayer.VIDEO_PLAY_ACTION");
            intent.setDataAndType(Uri.parse(info.mVideoUrl), "video/*");
            try {
                this.appContext.startActivity(intent);
                StatManager3.getInstance().reportBehaviorOnce("N238");
                return true;
            } catch (Exception e2) {
                return externalPlayer;
            }
        }
        return externalPlayer;
    }

    public static BrowserEngine getInstance() {
        return instance;
    }

    /**
     * Created on first call and reused. Most getters below follow this create-on-first-use pattern
     * without locking; those declared synchronized, and getPreferences, lock around creation.
     */
    public ShutManager getProxy() {
        if (this.mttCore == null) {
            this.mttCore = new ShutManager();
        }
        return this.mttCore;
    }

    /**
     * Builds the TabManager from appContext and initializes its container on the first call, so
     * setContext must already have run. Callers that want to act only when tabs exist test tabHost
     * or hasTabManager instead.
     */
    public TabManager getTabManager() {
        if (this.tabHost == null) {
            this.tabHost = new TabManager(this.appContext);
            this.tabHost.initTabContainer();
        }
        return this.tabHost;
    }

    /**
     * Lets callers check for tabs without the side effect of getTabManager creating them.
     */
    public boolean hasTabManager() {
        return this.tabHost != null;
    }

    public WupRequestManager getWupContext() {
        return WupRequestManager.getInstance();
    }

    /**
     * Returns null unless the launch controller reports the task active and a current tab exists.
     * The tab reports its web view's current page, or its home page when it has no web view.
     */
    public BrowserPage getCurrentPage() {
        BrowserPage page = null;
        // Once the launch controller reports the task active, getTabManager here may create the
        // TabManager.
        if (getPageController().isTaskActive()) {
            BrowserTab currentTab = getTabManager().getCurrentTab();
            if (currentTab != null) {
                page = currentTab.getCurrentPage();
            }
        }
        return page;
    }

    public SkinListenerManager getSkinListenerManager() {
        if (this.skinListenerManager == null) {
            this.skinListenerManager = new SkinListenerManager();
        }
        return this.skinListenerManager;
    }

    /**
     * Idempotent. getLoader calls it on demand, so an explicit call only moves the creation
     * earlier.
     */
    public void initLoader() {
        if (this.loader == null) {
            this.loader = new SkinManager();
        }
    }

    public SkinManager getLoader() {
        if (this.loader == null) {
            initLoader();
        }
        return this.loader;
    }

    public SplashManager getSplashManager() {
        if (this.splashManager == null) {
            this.splashManager = new SplashManager();
        }
        return this.splashManager;
    }

    public EngineBridge getEngineBridge() {
        if (this.engineBridge == null) {
            this.engineBridge = new EngineBridge();
        }
        return this.engineBridge;
    }

    public IntentHandler getIntentHandler() {
        if (this.intentHandler == null) {
            this.intentHandler = new IntentHandler(this.appContext);
        }
        return this.intentHandler;
    }

    public CardManager getCardManager() {
        return CardManager.getInstance();
    }

    public FastLinkManager getFastLinkManager() {
        return FastLinkManager.getInstance();
    }

    /**
     * Unlike the other getters, rebinds the FeatureFlags object to the current activity's decor
     * view on every call, so it follows whichever activity is current. With no current activity
     * the previous binding stays.
     */
    public FeatureFlags getViewManager() {
        if (this.viewManager == null) {
            this.viewManager = new FeatureFlags();
        }
        Activity main = FunctionWindowManager.getInstance().getCurrentActivity();
        if (main != null) {
            View decorView = main.getWindow().getDecorView();
            this.viewManager.bindDecorView(decorView);
        }
        return this.viewManager;
    }

    public DomainWhiteListCallBack getDomainWhiteListCallBack() {
        if (this.domainWhiteListCallBack == null) {
            this.domainWhiteListCallBack = new DomainWhiteListCallBack();
        }
        return this.domainWhiteListCallBack;
    }

    /**
     * Same DownloadManager2 as getPluginManager, so both names share its single synchronized
     * creation.
     */
    public DownloadManager2 getDownloadManager() {
        return getPluginManager();
    }

    public NavIconCache getHomepageDataManager() {
        if (this.homepageDataManager == null) {
            this.homepageDataManager = new NavIconCache();
        }
        return this.homepageDataManager;
    }

    /**
     * Tests the field without creating the HotWordManager; setCurrentStatus relies on this to
     * refresh only a manager that already exists. hasToolbarManager does the same for the search
     * engine manager.
     */
    public boolean hasHomepageManager() {
        return this.homepageManager != null;
    }

    public HotWordManager getHomepageManager() {
        if (this.homepageManager == null) {
            this.homepageManager = new HotWordManager();
        }
        return this.homepageManager;
    }

    public boolean hasToolbarManager() {
        return this.toolbarManager != null;
    }

    public SearchEngineManager2 getToolbarManager() {
        if (this.toolbarManager == null) {
            this.toolbarManager = new SearchEngineManager2();
        }
        return this.toolbarManager;
    }

    public HistoryManager getHistoryEngine() {
        if (this.historyEngine == null) {
            this.historyEngine = new HistoryManager();
        }
        return this.historyEngine;
    }

    public SearchManager getSearchManager() {
        if (this.searchManager == null) {
            this.searchManager = new SearchManager();
        }
        return this.searchManager;
    }

    /**
     * init runs once, right after construction and before the engine is handed to any caller.
     */
    public BookmarkEngine getBookmarkEngine() {
        if (this.bookmarkEngine == null) {
            this.bookmarkEngine = new BookmarkEngine();
            this.bookmarkEngine.init();
        }
        return this.bookmarkEngine;
    }

    public BookmarkOperator getBookmarkOperator() {
        if (this.bookmarkOperator == null) {
            this.bookmarkOperator = new BookmarkOperator();
        }
        return this.bookmarkOperator;
    }

    public BookmarkManager getBookmarkManager() {
        if (this.bookmarkManager == null) {
            this.bookmarkManager = new BookmarkManager();
        }
        return this.bookmarkManager;
    }

    /**
     * Uses dimension fs alone, or fs plus fi when DeviceUtils2 reports an immersive status bar.
     * The result is computed once and cached, so a later change of immersive mode is not seen.
     * Example: fs of 48 and fi of 24 give 72 on an immersive device and 48 otherwise.
     */
    public int getStatusBarHeight() {
        if (-1 == this.statusBarHeight) {
            this.statusBarHeight = !DeviceUtils2.isStatusBarImmersive()
                    ? ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.fs)
                    : ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.fs)
                    + ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.fi);
        }
        return this.statusBarHeight;
    }

    /**
     * Returns the shorter side of the default display in pixels, such as 1080 for a 1080 by 1920
     * display, or -1 when no WindowManager is given or reading the metrics throws.
     */
    public int getScreenMinSize(WindowManager windowManager) {
        int minSize = -1;
        if (windowManager != null) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                minSize = Math.min(dm.heightPixels, dm.widthPixels);
            } catch (Exception e) {
            }
        }
        return minSize;
    }

    /**
     * Opens on the calling thread through openUrlSyncWithBundle with no extras and returns its
     * result, -1 for open types it does not handle.
     */
    public int openUrlSync(String url, int openType, byte from) {
        return openUrlSyncWithBundle(url, openType, from, null);
    }

    /**
     * The byte is boxed into message 4, which EngineHandler unboxes for dispatchTabLayerMode. The
     * system UI update runs at once on the calling thread, before the queued message. Nothing at
     * all happens before the handler exists.
     */
    public void sendByteMessage(byte value) {
        if (this.handler != null) {
            this.handler.obtainMessage(4, Byte.valueOf(value)).sendToTarget();
            getPageController().updateSystemUi();
        }
    }

    /**
     * Acts only on a real change of status. Status 0 starts the stat service and status 1 enables
     * it, even without a main activity. Everything else runs only while FunctionWindowManager has
     * a main activity: the push client notice, the token refresh, the first-time stat check and
     * flush, the tab resume, the homepage and toolbar refresh, and the listener callbacks. A
     * change made without a main activity is recorded and never announced.
     */
    public void setCurrentStatus(int status) {
        if (this.currentStatus != status) {
            this.currentStatus = status;
            FunctionWindowManager.getInstance().getMainActivity();
            if (this.currentStatus == 0) {
                StatManager3.getInstance().startStatService();
            } else if (this.currentStatus == 1) {
                StatManager3.getInstance().setServiceEnabled(true);
            }
            if (FunctionWindowManager.getInstance().getMainActivity() != null) {
                PushServiceClient.getInstance().onAppStatusChanged(status);
                // The account token is refreshed with 3 only after an earlier status-1 change,
                // never on the very first status 0.
                if (this.currentStatus == 0) {
                    if (this.hasLeftForeground) {
                        getWupContext().refreshAccountToken(3);
                    }
                } else if (this.currentStatus == 1) {
                    // The delayed stat check and the flush happen only on the first qualifying
                    // status 1, since hasLeftForeground is set right after this block.
                    if (WupRequestManager.isFeatureEnabled() && !this.hasLeftForeground) {
                        RoutineDaemon2.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                StatCheck.getInstance().runCheck(false, true);
                            }
                        }, 5000L);
                        StatManager2.getInstance().flushAsync();
                    }
                    this.hasLeftForeground = true;
                    getWupContext().wxRefreshAllowed = true;
                    // Tabs are resumed when FunctionWindowManager reports that the task is not in
                    // the foreground.
                    if (!FunctionWindowManager.getInstance().isTaskForeground()) {
                        getInstance().getTabManager().resumeAllTabs();
                    }
                }
                // hasHomepageManager and hasToolbarManager keep a status change from creating
                // these managers as a side effect.
                if (this.currentStatus == 0 && hasHomepageManager()) {
                    getHomepageManager().refreshIfDue();
                }
                if (this.currentStatus == 1 && hasToolbarManager()) {
                    getToolbarManager().restorePendingQuery();
                }
                // Copies the listeners under the lock and calls them outside it. A callback can
                // therefore register another listener without a ConcurrentModificationException,
                // and no lock is held while listeners run.
                EngineListener[] cpy;
                synchronized (this.listenerSet) {
                    cpy = this.listenerSet.toArray(new EngineListener[this.listenerSet.size()]);
                }
                for (EngineListener listener : cpy) {
                    listener.onStatusChanged(this.currentStatus);
                }
            }
        }
    }

    /**
     * Message 997 ends this process after delay milliseconds; until then removeMessages(997) can
     * cancel it.
     */
    public void sendKillProcessMessage(long delay) {
        if (this.handler != null) {
            Message message = this.handler.obtainMessage(997);
            this.handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Must run before anything that builds a TabManager, OverlayManager, IntentHandler, settings
     * or screen metrics, since those read appContext. Also hands the context to Apn.
     */
    public void setContext(Context context) {
        this.appContext = context;
        Apn.setApplicationContext(this.appContext);
    }

    /**
     * Screen off is handled exactly like a status-1 transition. Package install or removal
     * triggers EngineConfig to refresh its plug-ins.
     */
    @Override
    public void onBroadcast(Intent intent) {
        if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
            setCurrentStatus(1);
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
                || intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            EngineConfig.getInstance().refreshPlugins();
        }
    }

    /**
     * Forwards to the callback last set by setFileChooserCallback. The callback is kept after use,
     * so a later result reaches the same client unless it is replaced or set to null.
     */
    public void onFileChooserResult(Intent intent, int resultCode) {
        if (this.fileChooserCallback != null) {
            this.fileChooserCallback.doFileChooserResult(intent, resultCode);
        }
    }

    /**
     * One dialog is reused while it shows. Its dismiss override clears the field, so the next call
     * builds a fresh dialog on the activity current at that time. With no dialog and no current
     * activity, the bitmap is dropped.
     */
    public void showQrcodeDialog(Bitmap bitmap) {
        if (this.qrcodeDialog == null) {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }
            this.qrcodeDialog = new QrcodeDialog(activity) {
                @Override
                public void dismiss() {
                    super.dismiss();
                    BrowserEngine.this.qrcodeDialog = null;
                }
            };
        }
        // The bitmap is set after show, so the dialog is already displayed when it receives the
        // image.
        this.qrcodeDialog.prepare();
        this.qrcodeDialog.show();
        this.qrcodeDialog.setBitmap(bitmap);
    }

    /**
     * Queued as message 63 for FastSpreadManager2.handleShareIntent; a null bundle or a missing
     * handler drops the request.
     */
    public void sendBundleMessageNow(Bundle bundle) {
        if (this.handler != null && bundle != null) {
            this.handler.obtainMessage(63, bundle).sendToTarget();
        }
    }

    /**
     * Works only on a container set through setContentContainer. refreshLayout then lets the
     * TabManager, if it exists, bring its views forward again.
     */
    public void removeContentView(View view) {
        if (this.contentContainer != null) {
            this.contentContainer.removeView(view);
            refreshLayout();
        }
    }

    /**
     * Unlike addContentViewIfAttached, any exception from addView is swallowed and the view is not
     * added. That covers an unset container (a NullPointerException) and a view that already has a
     * parent.
     */
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        try {
            this.contentContainer.addView(view, params);
            refreshLayout();
        } catch (Exception e) {
        }
    }

    public void setContentContainer(ViewGroup viewGroup) {
        this.contentContainer = viewGroup;
    }

    /**
     * Null is ignored and the HashSet drops duplicates, so a listener registered twice is still
     * called once per status change.
     */
    public void addListener(EngineListener listener) {
        if (listener != null) {
            synchronized (this.listenerSet) {
                this.listenerSet.add(listener);
            }
        }
    }

    /**
     * No null check here; dispatchVolumeKey skips null entries instead.
     */
    public void addKeyListener(VolumeKeyListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<>();
        }
        this.listeners.add(listener);
    }

    public void setFileChooserCallback(FileChooserClient callback) {
        this.fileChooserCallback = callback;
    }

    public void addMenuListener(MenuListener onMenuListener) {
        this.menuListeners.add(onMenuListener);
    }

    /**
     * Wraps one record in a single-element list so it takes the same message-62 path as
     * pushRawDataList.
     */
    public void pushRawData(RawPushData data) {
        if (this.handler != null && data != null) {
            List<RawPushData> list = new ArrayList<>();
            list.add(data);
            pushRawDataList(list);
        }
    }

    /**
     * Message 57 carries either a ShareInfo or an Intent. Removing pending 57 messages first keeps
     * only the newest, so a share followed at once by sendIntentMessage is dropped if it has not
     * run yet.
     */
    public void sendShareMessage(ShareInfo shareInfo) {
        if (this.handler != null) {
            removeMessages(57);
            Message message = this.handler.obtainMessage(57);
            message.obj = shareInfo;
            message.sendToTarget();
        }
    }

    /**
     * Chooses between an external player and in-app playback. Example: with no video URL and a web
     * URL starting with the first scheme prefix, the first plug-in MIME type is set and its
     * support type is read from PublicSettings. A support type of 0 drops the request. A support
     * type of 1 tries openWithPlayerApp and falls back to H5VideoProxyImpl when that returns
     * false. Any other value plays in-app, with mFromWhere set to 1 since only the web URL is set.
     */
    public void handleVideoInfo(H5VideoInfo info) {
        if (info != null) {
            String url = info.mVideoUrl;
            if (TextUtils.isEmpty(url)) {
                url = info.mWebUrl;
            }
            if (!TextUtils.isEmpty(url)) {
                // A matching scheme overrides any MIME type already on info, and other schemes
                // keep it. A MIME type matching neither plug-in type leaves supportType at -1,
                // which always plays in-app.
                if (url.startsWith("qvod://")) {
                    info.mMimeType = "application/qvod-plugin";
                } else if (url.startsWith("bdhd://")) {
                    info.mMimeType = "application/player-activex";
                }
                int supportType = -1;
                if ("application/qvod-plugin".equalsIgnoreCase(info.mMimeType)) {
                    supportType = getSettings().getQvodSupportType();
                } else if ("application/player-activex".equalsIgnoreCase(info.mMimeType)) {
                    supportType = getSettings().getBdhdSupportType();
                }
                if (supportType == 0) {
                    return;
                }
                if (supportType == 1 && openWithPlayerApp(info)) {
                    return;
                }
                // Only a zero mFromWhere is filled in: 2 when the video URL is set, otherwise 1
                // for a web URL. An origin set by the caller is kept.
                if (info.mFromWhere == 0) {
                    if (!TextUtils.isEmpty(info.mVideoUrl)) {
                        info.mFromWhere = 2;
                    } else if (!TextUtils.isEmpty(info.mWebUrl)) {
                        info.mFromWhere = 1;
                    }
                }
                H5VideoProxyImpl.getInstance().startPlay(info);
            }
        }
    }

    /**
     * Asks ScreenWakeLockManager to keep the screen on for viewProxy; removeFromMenu passes the
     * same kind of object to releaseScreenOn.
     */
    public void addToMenu(Object viewProxy) {
        getScreenWakeLock().acquireScreenOn(viewProxy);
    }

    /**
     * Creates the handler if needed and delivers the text as message 65 two seconds later, where
     * handleEmptyUrl receives it. Empty text is not queued.
     */
    public void loadUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            Message message = getHandler().obtainMessage(65);
            message.obj = url;
            getHandler().sendMessageDelayed(message, 2000L);
        }
    }

    /**
     * Goes through openUrl, so openType becomes the message code, as in sendOpenUrlMessage.
     */
    public void loadUrl(String url, byte from, int openType) {
        openUrl(url, from, openType);
    }

    public void loadUrl(String url, int openType, byte from, Bundle bundle) {
        sendOpenUrlMessage(url, openType, from, bundle);
    }

    public void openUrl(String url, byte from, int openType) {
        sendOpenUrlMessage(url, openType, from, null);
    }

    /**
     * Whether to search in the background comes from PublicSettings.isOpenInBackground at the time
     * of the call.
     */
    public void searchWithQuery(String text, byte from, int openType, String query, boolean record) {
        searchFull(text, from, openType, getInstance().getSettings().isOpenInBackground(), query, record);
    }

    public void searchWithOption(String text, byte from, int openType, boolean background) {
        searchFull(text, from, openType, background, null, true);
    }

    /**
     * Every search variant ends here, and SearchEngineManager2.submitSearch runs on the calling
     * thread; nothing is queued on the handler.
     */
    public void searchFull(String text, byte from, int openType, boolean background, String query, boolean record) {
        getToolbarManager().submitSearch(text, from, openType, background, query, record);
    }

    /**
     * Open type 12 routes the message to the handler case that reads KEY_PID from the extras and
     * passes it to TabManager.openUrlForApp.
     */
    public void openUrlForApp(String url, byte from, String pid) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PID", pid);
        sendOpenUrlMessage(url, 12, from, bundle);
    }

    /** An address, as the address bar tells one, opens as openUrlForApp with the caller's pid; other text is searched. */
    public void loadUrlOrSearch(String urlOrQuery, byte from, int openType, String pid, boolean record) {
        if (UrlUtils2.isKnownUrl(urlOrQuery)) {
            openUrlForApp(urlOrQuery, from, pid);
        } else {
            searchWithQuery(urlOrQuery, from, openType, null, record);
        }
    }

    /**
     * The open type is used as the message code, so it selects the EngineHandler case; the cases
     * that open URLs are 1, 2, 12, 15, 33, 59 and 60. An empty URL or a missing handler sends
     * nothing.
     */
    public void sendOpenUrlMessage(String url, int what, byte from, Bundle bundle) {
        if (!StringUtils.isEmpty(url) && this.handler != null) {
            Message message = this.handler.obtainMessage(what);
            message.obj = url;
            // The byte is sign-extended into arg1 and cast back to byte in the handler, so
            // negative sources survive: (byte) -3 becomes -3 here and -3 again there.
            message.arg1 = from;
            message.setData(bundle);
            // arg2 is left at 0, so cases 2 and 12 treat requests from this path as foreground
            // opens.
            this.handler.sendMessage(message);
        }
    }

    /**
     * Example: dir /sdcard/v with fileName a.m3u8 checks /sdcard/v/.a.m3u8.lm3u8 and plays it when
     * it exists; otherwise /sdcard/v/a.m3u8 plays. Either path then goes through handleVideoInfo
     * as a video URL.
     */
    public void playVideo(String dir, String fileName, IMediaPlayer.VideoType type) {
        String absolutePath = new File(dir, fileName).getAbsolutePath();
        // a local M3U8 playlist may have a hidden ".lm3u8" copy next to it
        if (type == IMediaPlayer.VideoType.M3U8 && fileName.endsWith(".m3u8")) {
            File file = new File(dir, "." + fileName + ".lm3u8");
            if (file.exists()) {
                absolutePath = file.getAbsolutePath();
            }
        }
        playVideo(absolutePath);
    }

    /**
     * The type travels in arg1 of message 61 to FastSpreadManager2.openByType; a null list sends
     * nothing.
     */
    public void postFastSpreadGroup(ArrayList<SpreadDeviceInfo> deviceList, int type) {
        if (this.handler != null && deviceList != null) {
            this.handler.obtainMessage(61, type, 0, deviceList).sendToTarget();
        }
    }

    public void pushRawDataList(List<RawPushData> list) {
        if (this.handler != null && list != null) {
            this.handler.obtainMessage(62, list).sendToTarget();
        }
    }

    /**
     * Calls onMenuShown or onMenuHidden on every registered listener, in the order they were
     * added.
     */
    public void notifyMenuVisibility(boolean isVisible) {
        for (MenuListener menu : this.menuListeners) {
            if (isVisible) {
                menu.onMenuShown();
                continue;
            }
            menu.onMenuHidden();
        }
    }

    /**
     * Creates the TabManager if needed before passing both flags on.
     */
    public void setTabsFrozen(boolean freeze, boolean restore) {
        getTabManager().setTabsFrozen(freeze, restore);
    }

    /**
     * Decodes the bytes with BitmapDecoder.decodeRawPushData; pushRawData drops a null result.
     */
    public void pushRawDataBytes(byte[] data) {
        pushRawData(BitmapDecoder.decodeRawPushData(data));
    }

    /**
     * The overlay manager sees the key first, and the tab container gets it only if the overlay
     * declines. A false result means neither handled it, leaving the key to the caller. onKeyUp
     * uses the same order.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (!getInstance().getKeyEventHelper().dispatchKeyDown(keyCode, event)) {
            HomeContentView content = getTabManager().getTabContainer();
            if (content == null || !content.onKeyDown(keyCode, event)) {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Once the overlay manager declines, only volume keys (24 up, 25 down) can still be handled.
     * They are left to the system, with a false result, while the current web view's video proxy
     * is in screen mode 102 or playing, or while VideoPlayerManager has an active player.
     * Otherwise the volume listeners are tried, then the fast page controller.
     */
    public boolean onKeyDownGlobal(KeyEvent event) {
        boolean handled = true;
        if (!getInstance().getKeyEventHelper().dispatchKeyEvent(event)) {
            int key = event.getKeyCode();
            if (key != 24 && key != 25) {
                handled = false;
            } else {
                X5PageContainer webviewPage = getWebViewPage();
                if (webviewPage != null) {
                    IX5WebView webview = webviewPage.getWebViewOrNull();
                    if (webview != null) {
                        IH5VideoProxy videoProxy = webview.getActiveVideoProxy();
                        if (videoProxy != null
                                && (videoProxy.getScreenMode() == 102 || videoProxy.isVideoPlaying())) {
                            // Returns directly rather than through handled, skipping both the
                            // listeners and the fast page controller.
                            return false;
                        }
                    }
                }
                // hasInstance is checked first, so a key press never creates the video player
                // manager.
                if (VideoPlayerManager.hasInstance() && VideoPlayerManager.getInstance().hasActivePlayer()) {
                    handled = false;
                } else if (!dispatchVolumeKey(event)) {
                    handled = getInstance().getFastPageController().onKeyEvent(event);
                }
            }
        }
        return handled;
    }

    /**
     * Message 240 re-reads the simple-page preference and applies it to every tab.
     */
    public void sendSwitchMessage() {
        if (this.handler != null) {
            this.handler.obtainMessage(240).sendToTarget();
        }
    }

    /**
     * Message 113 sets each tab's web-view mode from the save-password preference: any value other
     * than 3 gives true.
     */
    public void sendSavePasswordModeMessage() {
        if (this.handler != null) {
            this.handler.obtainMessage(113).sendToTarget();
        }
    }

    /**
     * Message 114 pauses every tab. This is separate from stopLoading, which stops only the
     * current tab.
     */
    public void sendStopMessage() {
        if (this.handler != null) {
            this.handler.obtainMessage(114).sendToTarget();
        }
    }

    /**
     * Message 132 opens the address bar's input window through AddressBarController.
     */
    public void sendShowInputMessage() {
        if (this.handler != null) {
            this.handler.obtainMessage(132).sendToTarget();
        }
    }

    /**
     * Order matters here. Registered dialogs get their notice first. The main activity is then
     * marked as leaving for exit and moved back. The shutdown step becomes 1, so isExiting returns
     * true at once. The launch controller runs ExitState 500 ms later. Without a main activity the
     * task is not moved, but the exit still proceeds.
     */
    public void exitToBackground() {
        // Dialogs registered with the session store let go of their content before the exit.
        if (this.sessionStore != null) {
            this.sessionStore.notifyListeners();
        }
        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        if (activity != null) {
            activity.setIsBackForExit(true);
            activity.moveTaskToBack(true);
        }
        ShutManager.setShutdownStep(1);
        ExitState exitState = new ExitState(getPageController());
        getPageController().scheduleTaskDelayed(exitState, 500);
    }

    /**
     * Sets ShutManager's restart-on-exit value to 1, then exits as exitToBackground does.
     */
    public void exitApp() {
        ShutManager.setRestartOnExit(1);
        exitToBackground();
    }

    public void promptLoginIfLoggedOut() {
        logoutAndPromptLogin(false);
    }

    /**
     * Message 130 marks only the current tab active, clears the collect entry if it is loaded,
     * signals memory level -1 to PageCacheManager, and clears the memory caches without a toast.
     */
    public void sendFlushMessage() {
        if (this.handler != null) {
            this.handler.obtainMessage(130).sendToTarget();
        }
    }

    /**
     * Each call cancels the previous pending check, so calls less than a second apart collapse
     * into one check a second after the last. The check compares total PSS with the threshold from
     * MemoryUtils and, when above it, queues message 233, which keeps only the current tab active.
     * Nothing is scheduled before the handler exists or when RoutineDaemon2 returns null.
     */
    public void scheduleMemoryCheck() {
        if (this.handler != null) {
            RoutineDaemon2 routineDaemon = RoutineDaemon2.getInstance();
            if (routineDaemon != null) {
                if (this.memoryCheckRunnable != null) {
                    routineDaemon.removeTask(this.memoryCheckRunnable);
                }
                this.memoryCheckRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (IX5WebView.UtilitiesMem.getTotalPss() > MemoryUtils.getInstance().getThreshold()) {
                            // Removing pending 233 messages first keeps at most one queued.
                            BrowserEngine.this.handler.removeMessages(233);
                            BrowserEngine.this.handler.sendMessage(BrowserEngine.this.handler.obtainMessage(233));
                        }
                    }
                };
                routineDaemon.postDelayed(this.memoryCheckRunnable, 1000L);
            }
        }
    }

    /**
     * Message 250 runs showDebugDialog on the main looper.
     */
    public void sendDebugDialogMessage() {
        if (this.handler != null) {
            this.handler.obtainMessage(250).sendToTarget();
        }
    }

    /**
     * Acts only when a debug config exists and isLogAvailable is false. With logging off, it asks
     * whether to turn logging on. With logging on, it turns logging off, dumps the current web
     * page's display tree if there is one, and dumps the log.
     */
    public void showDebugDialog() {
        if (EngineConfig.getDebugConfig() != null && !EngineConfig.getDebugConfig().isLogAvailable()) {
            if (!EngineConfig.getDebugConfig().isLogEnabled()) {
                DialogBuilder builder = new DialogBuilder();
                builder.setButton1(ResourceHelper.getStringById(com.android.browserirob.R.string.bv),
                        CommonDialog.ButtonType.GREEN);
                builder.setButton2(ResourceHelper.getStringById(com.android.browserirob.R.string.be),
                        CommonDialog.ButtonType.DEFAULT);
                final CommonDialog commonDialog = builder.build();
                commonDialog.addContentText("打开日志系统？",
                        ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal),
                        ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hn));
                commonDialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click with id 100 enables logging and one with id 101 disables it,
                        // each dismissing the dialog; any other id leaves it showing.
                        switch (v.getId()) {
                            case 100:
                                EngineConfig.getDebugConfig().enableLog(true);
                                commonDialog.dismiss();
                                break;
                            case 101:
                                EngineConfig.getDebugConfig().enableLog(false);
                                commonDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
                commonDialog.show();
            } else {
                EngineConfig.getDebugConfig().enableLog(false);
                if (getInstance().getWebViewPage() != null) {
                    getInstance().getWebViewPage().getWebView().dumpDisplayTree();
                }
                EngineConfig.getDebugConfig().dumpLog();
            }
        }
    }

    /** Opens the download list (message 37), unless it is already showing. */
    public void openDownloadList() {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(37);
        }
    }

    /**
     * Message 64 opens function window 112 with this bundle only when VideoPlayerManager has a
     * video manager; otherwise a load-failure toast shows instead.
     */
    public void openVideoPage() {
        if (this.handler != null) {
            Bundle bundle = new Bundle();
            bundle.putByte("PAGE_TYPE", (byte) 2);
            Message message = this.handler.obtainMessage(64);
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /**
     * Reaches the plug-in's resource manager by reflection through DexPluginLoader. If the call
     * returns null or an object that is not an IQrcodeEntry, resources are left uninitialized
     * without any error.
     */
    public void initQrcodeRes() {
        Object entry = DexPluginLoader.invokeMethod("com.tencent.mtt.qrcode.jar",
                "com.tencent.mtt.external.qrcode.QrcodeResMgr", "getInstance", 5006, new Class[0], new Object[0]);
        if (entry != null && entry instanceof IQrcodeEntry) {
            ((IQrcodeEntry) entry).initRes(IQrcodeEntry.resID);
        }
    }

    /**
     * ensureCurrentTab runs first, so the container always has a current tab when it is asked to
     * redraw.
     */
    public void refreshTabs() {
        ensureCurrentTab();
        getTabManager().getTabContainer().requestRedraw();
    }

    /**
     * When no tab is current, a tab of kind 1 is created and selected, so later callers can rely
     * on getCurrentTab returning a tab.
     */
    public void ensureCurrentTab() {
        if (getTabManager().getCurrentTab() == null) {
            BrowserTab tab = getTabManager().createTab((byte) 1);
            getTabManager().selectTab(tab, false);
        }
    }

    public OverlayManager getOverlayManager() {
        return getKeyEventHelper();
    }

    public AppPushManager getPushData() {
        if (this.appPushData == null) {
            this.appPushData = new AppPushManager();
        }
        return this.appPushData;
    }

    /**
     * Cached only once it is non-null; while VideoPlayerManager returns null, each call asks
     * again.
     */
    public IVideoDataManager getVideoDataManager() {
        if (this.videoDataManager == null) {
            this.videoDataManager = VideoPlayerManager.getInstance().getVideoDataManager();
        }
        return this.videoDataManager;
    }

    public UpgradeController getUpdateManager() {
        if (this.updateManager == null) {
            this.updateManager = new UpgradeController();
        }
        return this.updateManager;
    }

    public DeviceKeyManager getDeviceKeyManager() {
        return DeviceKeyManager.getInstance();
    }

    /**
     * Reads tabHost directly, so it returns null instead of creating a TabManager. It also returns
     * null when the current window is not a web page container.
     */
    public X5PageContainer getWebViewPage() {
        X5PageContainer webViewPage;
        if (this.tabHost == null) {
            webViewPage = null;
        } else {
            BrowserPage page = this.tabHost.getCurrentWindow();
            webViewPage = page instanceof X5PageContainer ? (X5PageContainer) page : null;
        }
        return webViewPage;
    }

    public boolean isResumed() {
        return this.resumed;
    }

    /**
     * Refreshes the shared UserBase on each call and saves it only when its serialized bytes
     * differ from the last saved clone. Example: after a login the account id changes from empty
     * to the user id, so the bytes differ. setNeedReportUb(2, false) is recorded, the object is
     * saved, and a clone becomes the new reference. The next call with nothing changed records 3
     * instead. Callers receive the engine's own object, so they see later refreshes.
     */
    public UserBase getUserBase() {
        if (this.userBase == null) {
            this.userBase = new UserBase();
        }
        String newGuid = getInstance().getAccountManager().getCurrentUserId();
        // An empty id, or default_user in any letter case, is stored as an empty string.
        this.userBase.accountId = StringUtils.isEmpty(newGuid) || "default_user".equalsIgnoreCase(newGuid) ? "" : newGuid;
        this.userBase.appVersion = UserAgentUtils.getDefaultUserAgent();
        // The stored device key is read only while the current key is empty, and an empty stored
        // key never overwrites it.
        if (getDeviceKeyManager().isEmptyBytes(this.userBase.deviceKey)) {
            byte[] key = getDeviceKeyManager().readDeviceKey();
            if (!getDeviceKeyManager().isEmptyBytes(key)) {
                this.userBase.deviceKey = key;
            }
        }
        // The reference is loaded once through UserBase.load, so the first comparison is made
        // against what that returns.
        if (this.lastUserBase == null) {
            this.lastUserBase = this.userBase.load(getContext());
        }
        if (!Arrays.equals(this.userBase.toByteArray(), this.lastUserBase.toByteArray())) {
            getSettings().setNeedReportUb(2, false);
            this.userBase.save();
            this.lastUserBase = (UserBase) this.userBase.clone();
        } else {
            getSettings().setNeedReportUb(3, false);
        }
        return this.userBase;
    }

    /**
     * The stored device key is copied into commUserBase while its own key is still empty.
     */
    public CommUserBase getCommUserBase() {
        if (this.commUserBase == null) {
            this.commUserBase = new CommUserBase();
        }
        if (getDeviceKeyManager().isEmptyBytes(this.commUserBase.deviceKey)) {
            byte[] key = getDeviceKeyManager().readDeviceKey();
            if (!getDeviceKeyManager().isEmptyBytes(key)) {
                this.commUserBase.setDeviceKey(key);
            }
        }
        return this.commUserBase;
    }

    /**
     * Runs once. Message 251 fires after 10 s and calls startBackgroundExecutor, which keeps
     * deferring itself while the app is launching.
     */
    public void startBackgroundTasks() {
        if (!this.backgroundTasksStarted) {
            this.backgroundTasksStarted = true;
            Handler engineHandler = getHandler();
            engineHandler.removeMessages(251);
            engineHandler.sendEmptyMessageDelayed(251, 10000L);
        }
    }

    /**
     * Double-checked creation: the volatile read skips the lock once the object is built, and the
     * second check under settingsLock stops two threads from building two AppSettings. Returns
     * null while appContext is null and nothing has been built yet.
     */
    public AppSettings getPreferences() {
        if (this.appSettings == null && this.appContext != null) {
            synchronized (this.settingsLock) {
                if (this.appSettings == null) {
                    this.appSettings = new AppSettings(this.appContext);
                }
            }
        }
        return this.appSettings;
    }

    /**
     * Fetched from PublicSettings on every call rather than cached in this class.
     */
    public PublicSettings getSettings() {
        return PublicSettings.getInstance(this.appContext);
    }

    public AccountManager2 getAccountManager() {
        return AccountManager2.getInstance();
    }

    /**
     * Created with getContext, so appContext must be set before the first call.
     */
    public ImageCache getImageCache() {
        if (this.imageCache == null) {
            this.imageCache = new ImageCache(getContext(), "qimage");
        }
        return this.imageCache;
    }

    public AccountNotifier getUserCenter() {
        if (this.userCenter == null) {
            this.userCenter = new AccountNotifier();
        }
        return this.userCenter;
    }

    public PushDispatcher getPushDispatcher() {
        if (this.pushDispatcher == null) {
            this.pushDispatcher = new PushDispatcher();
        }
        return this.pushDispatcher;
    }

    /**
     * synchronized, so concurrent first calls build only one DownloadManager2. It is wired to the
     * engine bridge, the plug-in factory, the plug-in service, the download message handler and
     * the context, which means the context must be set first.
     */
    public synchronized DownloadManager2 getPluginManager() {
        if (this.pluginManager == null) {
            this.pluginManager = DownloadManager2.getInstance(getEngineBridge(), getPluginFactory(),
                    PluginService.getInstance(), DownloadMessageHandler.getInstance(), getContext());
        }
        return this.pluginManager;
    }

    public SecurityRecord getSecurityManager() {
        if (this.securityManager == null) {
            this.securityManager = new SecurityRecord();
        }
        return this.securityManager;
    }

    public synchronized DataCacheEngine getDataCache() {
        if (this.dataCache == null) {
            this.dataCache = new DataCacheEngine();
        }
        return this.dataCache;
    }

    /**
     * Caches the same FastLinkManager singleton that getFastLinkManager returns.
     */
    public FastLinkManager getAccountCache() {
        if (this.accountCache == null) {
            this.accountCache = FastLinkManager.getInstance();
        }
        return this.accountCache;
    }

    public RotateScreenManager2 getSettingManager() {
        if (this.settingManager == null) {
            this.settingManager = RotateScreenManager2.getInstance();
        }
        return this.settingManager;
    }

    public FullscreenManager getFullscreenManager() {
        if (this.fullscreenManager == null) {
            this.fullscreenManager = FullscreenManager.getInstance();
        }
        return this.fullscreenManager;
    }

    public SuggestionGate getSuggestionGate() {
        if (this.suggestionGate == null) {
            this.suggestionGate = SuggestionGate.getInstance();
        }
        return this.suggestionGate;
    }

    /**
     * getOverlayManager returns this same object, so key dispatch and overlays share one
     * OverlayManager built from appContext.
     */
    public OverlayManager getKeyEventHelper() {
        if (this.keyEventHelper == null) {
            this.keyEventHelper = new OverlayManager(this.appContext);
        }
        return this.keyEventHelper;
    }

    public ScreenWakeLockManager getScreenWakeLock() {
        if (this.screenWakeLock == null) {
            this.screenWakeLock = ScreenWakeLockManager.getInstance();
        }
        return this.screenWakeLock;
    }

    public FastPageManager getViewController() {
        if (this.viewController == null) {
            this.viewController = FastPageManager.getInstance();
        }
        return this.viewController;
    }

    public NetworkChangeReceiver getTabsController() {
        if (this.tabsController == null) {
            this.tabsController = NetworkChangeReceiver.getInstance();
        }
        return this.tabsController;
    }

    /**
     * Any showing menu is hidden without animation before message 5 is queued. goForward
     * does the same before queuing 6.
     */
    public void goBack() {
        if (this.handler != null) {
            if (BrowserMenu.isShowing()) {
                BrowserMenu.getInstance().hide(false);
            }
            this.handler.obtainMessage(5).sendToTarget();
        }
    }

    /**
     * Runs on the calling thread rather than through message 8; a showing menu is hidden, then the
     * current tab stops.
     */
    public void stopLoading() {
        stopLoadingCurrentTab();
    }

    public void goForward() {
        if (this.handler != null) {
            if (BrowserMenu.isShowing()) {
                BrowserMenu.getInstance().hide(false);
            }
            this.handler.obtainMessage(6).sendToTarget();
        }
    }

    public void reload() {
        if (this.handler != null) {
            this.handler.obtainMessage(7).sendToTarget();
        }
    }

    /**
     * Runs for message 6; without a TabManager or a current tab it does nothing.
     */
    void goForwardInCurrentTab() {
        if (this.tabHost != null) {
            BrowserTab currentTab = this.tabHost.getCurrentTab();
            if (currentTab != null) {
                currentTab.goForward();
            }
        }
    }

    /**
     * Both message 8 and stopLoading end here. The menu is hidden before the tab's stopAndReset
     * runs.
     */
    void stopLoadingCurrentTab() {
        if (BrowserMenu.isShowing()) {
            getInstance().setMenuVisible(false);
        }
        if (this.tabHost != null) {
            BrowserTab currentTab = this.tabHost.getCurrentTab();
            if (currentTab != null) {
                currentTab.stopAndReset();
            }
        }
    }

    /**
     * Runs for message 7 and reloads only the current tab.
     */
    void reloadCurrentTab() {
        if (this.tabHost != null) {
            BrowserTab currentTab = this.tabHost.getCurrentTab();
            if (currentTab != null) {
                currentTab.reloadPage(false);
            }
        }
    }

    /**
     * Creates the account manager without starting it; it reads the settings, sync centre and
     * bookmark engine through this engine when it needs them.
     */
    public void initAccountManager() {
        AccountManager2.getInstanceNoInit();
    }

    /**
     * Message 19 reads the preload preference once and applies it to every tab.
     */
    public void sendPreloadMessage() {
        if (this.handler != null) {
            this.handler.obtainMessage(19).sendToTarget();
        }
    }

    /**
     * Dimension ez is read once and cached; getNavigationBarHeight falls back to it.
     */
    public int getNavBarHeight() {
        if (-1 == this.navBarHeight) {
            this.navBarHeight = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ez);
        }
        return this.navBarHeight;
    }

    /**
     * Opens on the calling thread, not through the handler. Types 2 and 15 go to openUrlFull,
     * whose third argument is true only for 15. Type 33 adds opentype 33 to the bundle, creating
     * one when it is null, and opens through openUrlWithBundle. Any other type returns -1 without
     * opening.
     */
    public int openUrlSyncWithBundle(String url, int openType, byte from, Bundle bundle) {
        Thread.currentThread().getName();
        TabManager tabManager = getTabManager();
        int result;
        if (openType != 2 && openType != 15) {
            if (openType == 33) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("opentype", 33);
                result = tabManager.openUrlWithBundle(url, from, bundle);
            } else {
                result = -1;
            }
        } else {
            result = tabManager.openUrlFull(url, from, openType == 15, false, bundle);
        }
        return result;
    }

    public PublicSettings getSettingsForContext(Context context) {
        return PublicSettings.getInstance(this.appContext);
    }

    /**
     * Handles message 4: a showing menu is hidden first, then only the current tab receives the
     * mode.
     */
    void dispatchTabLayerMode(byte mode) {
        if (BrowserMenu.isShowing()) {
            getInstance().setMenuVisible(false);
        }
        if (this.tabHost != null) {
            BrowserTab currentTab = this.tabHost.getCurrentTab();
            if (currentTab != null) {
                currentTab.setLayerMode(mode);
            }
        }
    }

    /**
     * Handles message 260: every tab gets the level, not just the current one.
     */
    void dispatchTabEvent(int type) {
        if (this.tabHost != null) {
            for (BrowserTab tab : this.tabHost.getTabs()) {
                tab.setLayerLevel(type);
            }
        }
    }

    public void sendIntentMessage(Intent from) {
        if (this.handler != null) {
            removeMessages(57);
            Message message = this.handler.obtainMessage(57);
            message.obj = from;
            message.sendToTarget();
        }
    }

    /**
     * When DeviceUtils2.delayMessages is set, message 115 is held for 100 ms before
     * startQrcodeCapture runs.
     */
    public void sendQrcodeCaptureMessage(Bundle bundle) {
        if (this.handler != null) {
            Message msg = this.handler.obtainMessage(115);
            msg.obj = bundle;
            if (DeviceUtils2.delayMessages) {
                this.handler.sendMessageDelayed(msg, 100L);
            } else {
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Unlike addContentView, exceptions from addView reach the caller; only a null container skips
     * the add.
     */
    public void addContentViewIfAttached(View view, ViewGroup.LayoutParams params) {
        if (this.contentContainer != null) {
            this.contentContainer.addView(view, params);
            refreshLayout();
        }
    }

    public void removeKeyListener(VolumeKeyListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }
    }

    public void removeFromMenu(Object viewProxy) {
        getScreenWakeLock().releaseScreenOn(viewProxy);
    }

    void handleEmptyUrl(String userStr) {}

    /**
     * Same as searchWithQuery with no query and recording turned on.
     */
    public void searchDefault(String text, byte from, int openType) {
        searchFull(text, from, openType, getInstance().getSettings().isOpenInBackground(), null, true);
    }

    public void setMenuVisible(boolean visible) {
        setTabVisible(visible);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (!getInstance().getKeyEventHelper().dispatchKeyUp(keyCode, event)) {
            HomeContentView content = getTabManager().getTabContainer();
            if (content == null || !content.onKeyUp(keyCode, event)) {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Only key-down events (action 0) are offered. Every listener is called even after one
     * intercepts, and the result is true if any of them returned true. For example, listeners
     * returning false then true give true, and both ran. Other key codes give false.
     */
    public boolean dispatchVolumeKey(KeyEvent event) {
        boolean intercepted = false;
        if (this.listeners != null && event.getAction() == 0) {
            int keyCode = event.getKeyCode();
            intercepted = false;
            for (VolumeKeyListener listener : this.listeners) {
                if (listener != null) {
                    if (keyCode == 24) {
                        if (listener.onVolumeUpKey()) {
                            intercepted = true;
                        }
                    } else if (keyCode == 25 && listener.onVolumeDownKey()) {
                        intercepted = true;
                    }
                }
            }
        }
        return intercepted;
    }

    /**
     * While the launch controller reports launching, message 251 is re-queued every 5 s. Once
     * launching is over, InitManager starts and three startup tasks run in the background. The
     * casts require QQMarketManager, the WupRequestManager and BeaconManager to be StartupTask
     * instances.
     */
    public void startBackgroundExecutor() {
        if (getPageController().isLaunching()) {
            Handler engineHandler = getHandler();
            engineHandler.removeMessages(251);
            engineHandler.sendEmptyMessageDelayed(251, 5000L);
        } else {
            InitManager.getInstance().start();
            StartupLoader runner = new StartupLoader();
            runner.addBackgroundTask((StartupTask) QQMarketManager.getInstance());
            runner.addBackgroundTask((StartupTask) getWupContext());
            runner.addBackgroundTask((StartupTask) BeaconManager.getInstance());
            runner.runBackgroundTasks();
        }
    }

    public FastPageController getFastPageController() {
        if (this.fastPageController == null) {
            this.fastPageController = new FastPageController();
        }
        return this.fastPageController;
    }

    /**
     * True when FunctionWindowManager has no current activity; isDialogSuppressed builds on it.
     */
    public boolean isActivityAbsent() {
        return FunctionWindowManager.getInstance().getCurrentActivity() == null;
    }

    public EpisodeManager getEpisodeManager() {
        if (this.episodeManager == null) {
            this.episodeManager = new EpisodeManager();
        }
        return this.episodeManager;
    }

    /**
     * Prefers the platform's navigation_bar_height dimension and returns the cached app dimension
     * when the lookup yields id 0. Example: a device whose dimension is 126 px returns 126
     * whatever ez holds. getNavBarHeight is read first either way, so its cache is filled.
     */
    public int getNavigationBarHeight() {
        int defaultHeight = getNavBarHeight();
        Resources resources = this.appContext.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : defaultHeight;
    }

    /**
     * Below SDK 19 the result is always false. From 19 up it is true only when there is no
     * permanent menu key, no back key (code 4) and no home key (code 3); any one of them makes it
     * false.
     */
    public boolean hasSoftNavigationBar() {
        boolean hasSoftNavigationBar = true;
        if (DeviceUtils2.getSdkVersion() >= 19) {
            // a soft bar is assumed only when there are no hardware menu, back and home keys
            boolean noHardwareKeys = !ViewConfiguration.get(this.appContext).hasPermanentMenuKey()
                    && !KeyCharacterMap.deviceHasKey(4);
            if (!noHardwareKeys || KeyCharacterMap.deviceHasKey(3)) {
                hasSoftNavigationBar = false;
            }
        } else {
            hasSoftNavigationBar = false;
        }
        return hasSoftNavigationBar;
    }

    public AccountAuthHelper getAccountCenter() {
        if (this.accountCenter == null) {
            this.accountCenter = new AccountAuthHelper();
        }
        return this.accountCenter;
    }

    public PageLogger getPageLog() {
        if (this.pageLog == null) {
            this.pageLog = new PageLogger();
        }
        return this.pageLog;
    }

    public QBPluginFactory getPluginFactory() {
        if (this.pluginFactory == null) {
            this.pluginFactory = QBPluginFactory.getInstance(this.appContext);
        }
        return this.pluginFactory;
    }

    /**
     * Tries the value stored in PublicSettings first, then the framework's internal
     * status_bar_height dimension through reflection. If the reflection throws, the field stays -1
     * and the next call tries again; a result of 0 is cached but not stored.
     */
    public int getStatusBarHeightInternal() {
        int height;
        if (this.systemStatusBarHeight == -1) {
            height = getInstance().getSettings().getStatusBarHeight();
            if (height > 0) {
                this.systemStatusBarHeight = height;
                return height;
            }
            // fall back to the hidden framework dimension
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimen = dimenClass.newInstance();
                // The static field holds the resource id, and the toString and parseInt steps turn
                // the boxed value into an int.
                int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
                this.systemStatusBarHeight = this.appContext.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
            }
            // A positive height is written to PublicSettings, so later calls with an empty cache
            // read it from there first.
            if (this.systemStatusBarHeight > 0) {
                getInstance().getSettings().setStatusBarHeight(this.systemStatusBarHeight);
            }
        }
        height = this.systemStatusBarHeight;
        return height;
    }

    /**
     * Does nothing until the handler exists.
     */
    public void removeMessages(int what) {
        if (this.handler != null) {
            this.handler.removeMessages(what);
        }
    }

    public void startQrcodeCapture(Bundle bundle) {
        getIntentHandler().startCaptureActivity(bundle);
    }

    /**
     * The layout is updated only for a view already inside the container, while refreshLayout runs
     * whenever a container is set.
     */
    public void updateContentView(View view, ViewGroup.LayoutParams params) {
        if (this.contentContainer != null) {
            if (view.getParent() == this.contentContainer) {
                this.contentContainer.updateViewLayout(view, params);
            }
            refreshLayout();
        }
    }

    /**
     * Wraps a bare URL as the video URL of a new H5VideoInfo, leaving the MIME type and origin for
     * handleVideoInfo to fill in from the URL.
     */
    public void playVideo(String videoUrl) {
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = videoUrl;
        handleVideoInfo(info);
    }

    /**
     * isEdit is packed into arg1 as 1 or 0 for message 9, which unpacks it for toggleMultiWindow.
     */
    public void showMultiWindow(boolean isEdit) {
        if (this.handler != null) {
            this.handler.obtainMessage(9, isEdit ? 1 : 0, 0).sendToTarget();
        }
    }

    public ViewGroup getContentContainer() {
        return this.contentContainer;
    }

    /**
     * Clears the shared memory cache, the image cache (creating it if absent) and the novel filter
     * when present, then asks for a garbage collection. A toastResId of 0 shows no toast, which is
     * how message 130 calls it.
     */
    public void clearMemory(int toastResId) {
        MemoryCacheManager.getInstance().clearCache();
        getImageCache().clear();
        if (NovelCacheManager.getUuidFilter() != null) {
            NovelCacheManager.getUuidFilter().clear(true, false);
        }
        System.gc();
        if (toastResId != 0) {
            ToastHelper.showBottomToast(toastResId, 0);
        }
    }

    /**
     * Message 49 runs handleMrvpUrl on the main looper.
     */
    public void sendMrvpUrlMessage(String url) {
        if (this.handler != null) {
            Message message = this.handler.obtainMessage(49);
            message.obj = url;
            message.sendToTarget();
        }
    }

    /**
     * Message 5 passes false, so back navigation requested through goBack runs without animation.
     */
    void goBackInCurrentTab(boolean animation) {
        if (this.tabHost != null) {
            BrowserTab currentTab = this.tabHost.getCurrentTab();
            if (currentTab != null) {
                currentTab.handleBackIfPossible(animation);
            }
        }
    }

    /**
     * Skips the call before a TabManager exists, so adding or removing content never creates one.
     */
    public void refreshLayout() {
        if (this.tabHost != null) {
            getTabManager().bringViewsToFront();
        }
    }

    /**
     * Message 53 hands index to TabManager.moveTabToPosition on the main looper.
     */
    public void sendTabSwitchMessage(int index) {
        Message message = this.handler.obtainMessage(53);
        message.arg1 = index;
        this.handler.sendMessage(message);
    }

    /**
     * Parses minutes as the delay, using 5 when parsing fails and capping values above 10 at 10;
     * the dump runs as message 300. Examples: "3" waits 180000 ms, "30" is capped to 600000 ms,
     * and "x" waits 300000 ms. A negative value gives a negative delay, which Handler treats as
     * zero.
     */
    public void scheduleLogDump(String minutes) {
        int maxMinutes = 10;
        if (this.handler != null) {
            int delayMinutes = 5;
            try {
                delayMinutes = Integer.parseInt(minutes);
            } catch (Exception e) {
            }
            int clampedMinutes = delayMinutes <= 10 ? delayMinutes : maxMinutes;
            Message message = this.handler.obtainMessage(300);
            this.handler.sendMessageDelayed(message, clampedMinutes * 60 * 1000);
        }
    }

    /**
     * Does nothing while the multi-window card is visible or the menu is animating. A showing menu
     * is hidden first, and the card appears 200 ms later through a Handler on the calling thread's
     * looper, which is the main looper when reached from message 9.
     */
    void toggleMultiWindow(final boolean isEdit) {
        if (!MultiWindowManager.getInstance().isCardVisible() && !BrowserMenu.getIsAnimation()) {
            if (BrowserMenu.isShowing()) {
                getInstance().setMenuVisible(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MultiWindowManager.getInstance().show(isEdit);
                    }
                }, 200L);
            } else {
                MultiWindowManager.getInstance().show(isEdit);
            }
        }
    }

    /**
     * Creates the TabManager if needed; getToolbar returns this same top bar.
     */
    public BrowserToolbar getMenuPage() {
        return getTabManager().getTabContainer().getTopBar();
    }

    public void sendCloseMessage(int windowId) {
        if (this.handler != null) {
            Message message = this.handler.obtainMessage(131);
            message.arg1 = windowId;
            message.sendToTarget();
        }
    }

    /**
     * Message 301 sets the debug tag on the main looper.
     */
    public void sendDebugTagMessage(String tag) {
        if (this.handler != null) {
            this.handler.obtainMessage(301, tag).sendToTarget();
        }
    }

    /**
     * Both values go to the tab container's onMenuKeyPressed; before a TabManager exists nothing
     * happens.
     */
    void setTabVisible(boolean isVisible) {
        if (this.tabHost != null) {
            this.tabHost.getTabContainer().onMenuKeyPressed(isVisible);
        }
    }

    /**
     * Caches the WindowManager from appContext on first use; the size itself is read from the
     * default display on each call.
     */
    @Deprecated
    public int getScreenWidth() {
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) this.appContext.getSystemService("window");
        }
        return this.windowManager.getDefaultDisplay().getWidth();
    }

    public void handleMrvpUrl(String url) {
        if (!StringUtils.isEmpty(url)) {
            int index = url.indexOf("mrvp://");
            if (index != -1) {
                String mrvpUrl = url.substring(index);
                String host = UrlParser.getHostFromUrl(mrvpUrl);
                if (!StringUtils.isEmpty(host) && host.equalsIgnoreCase("player")) {
                    String mimeType = UrlParser.resolveFlashMimeType(mrvpUrl);
                    Bundle bundle = UrlParser.parseQueryToBundle(mrvpUrl);
                    if (mimeType != null && bundle != null) {
                        PluginEngine.getInstance().dispatchEvent(mimeType, bundle);
                    }
                }
            }
        }
    }

    /**
     * A current activity that is null or not an MttFunctionActivity throws inside the try and
     * counts as not fullscreen. In fullscreen, message 66 calls promptLoginIfLoggedOut, which calls back into
     * this method. So this repeats every 50 ms for as long as fullscreen mode lasts. Otherwise
     * message 50, which logs out and shows a confirm dialog, is sent only when not logged in or
     * when `force` is true.
     */
    public void logoutAndPromptLogin(boolean force) {
        boolean isFullscreen = false;
        try {
            isFullscreen = !getFullscreenManager().isWindowNotFullscreen(
                    ((MttFunctionActivity) FunctionWindowManager.getInstance().getCurrentActivity()).getWindow());
        } catch (Exception e) {
        }
        if (isFullscreen) {
            if (this.handler != null) {
                this.handler.sendEmptyMessageDelayed(66, 50L);
            }
        } else if ((!getAccountManager().isLogined() || force) && this.handler != null) {
            this.handler.sendEmptyMessage(50);
        }
    }

    @Deprecated
    public int getScreenHeight() {
        if (this.windowManager == null) {
            this.windowManager = (WindowManager) this.appContext.getSystemService("window");
        }
        return this.windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * Message 40 parses url as an intent URI and starts it from the current activity.
     */
    public void sendDownloadMessage(String url) {
        if (this.handler != null) {
            Message message = this.handler.obtainMessage(40);
            message.obj = url;
            message.sendToTarget();
        }
    }

    public void sendFitScreenMessage(boolean fitScreen) {
        if (this.handler != null) {
            this.handler.sendEmptyMessage(234);
        }
    }

    /**
     * Unlike getScreenWidth, this fetches the WindowManager and fresh metrics on every call;
     * getScreenDensityDpi does the same.
     */
    public float getScreenDensity() {
        WindowManager wm = (WindowManager) this.appContext.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public int getScreenDensityDpi() {
        WindowManager wm = (WindowManager) this.appContext.getSystemService("window");
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    /**
     * Equal width and height count as not landscape.
     */
    public boolean isLandscape() {
        return getScreenWidth() > getScreenHeight();
    }

    public int getDisplayWidth() {
        return getScreenWidth();
    }

    /**
     * Uses the tab container's laid-out height when it exists, otherwise the full screen height;
     * it never creates a TabManager.
     */
    public int getContentHeight() {
        return this.tabHost != null && this.tabHost.getTabContainer() != null
                ? this.tabHost.getTabContainer().getHeight() : getScreenHeight();
    }

    /**
     * Subtracts the internal status bar height when the fullscreen manager does not report the
     * window as non-fullscreen. Example: a 1920 px screen with a 72 px status bar gives 1848 in
     * fullscreen and 1920 otherwise.
     */
    public int getUsableHeight() {
        int result = getScreenHeight();
        return !getFullscreenManager().isWindowNotFullscreen((Window) null) ? result - getStatusBarHeightInternal() : result;
    }

    /**
     * The tab container's top edge in its parent. Requires the TabManager to exist, since
     * tabHost is read directly. getContentBottom has the same requirement.
     */
    public int getContentTop() {
        return this.tabHost.getTabContainer().getTop();
    }

    public int getContentBottom() {
        return this.tabHost.getTabContainer().getBottom();
    }

    /**
     * null until setContext runs.
     */
    public Context getContext() {
        return this.appContext;
    }

    public int getCurrentStatus() {
        return this.currentStatus;
    }

    public void moveToBack() {
        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        if (activity != null) {
            activity.moveTaskToBack(true);
        }
    }

    /**
     * This is the only place the handler is created. It is bound to the main looper, so every
     * message runs on the main thread whichever thread sent it.
     */
    public Handler getHandler() {
        if (this.handler == null) {
            this.handler = new EngineHandler();
        }
        return this.handler;
    }

    public FileChooserHelper getFileManager() {
        if (this.fileManager == null) {
            this.fileManager = new FileChooserHelper();
        }
        return this.fileManager;
    }

    public ExternalUrlOpener getSettingsHelper() {
        if (this.settingsHelper == null) {
            this.settingsHelper = ExternalUrlOpener.getInstance();
        }
        return this.settingsHelper;
    }

    /**
     * The menu is hidden after tabs pause.
     */
    public void onPause() {
        this.resumed = false;
        if (this.tabHost != null) {
            this.tabHost.onActivityPaused();
        }
        if (BrowserMenu.isShowing()) {
            getInstance().setMenuVisible(false);
        }
    }

    /**
     * resumed is set before tabs are notified, so isResumed already returns true while the tabs
     * handle the resume.
     */
    public void onResume() {
        this.resumed = true;
        if (this.tabHost != null) {
            this.tabHost.onActivityResumed();
        }
    }

    // Callers reach these objects under further names; each returns the one object it stands for.
    public FullscreenManager getSettingsLoader() {
        return getFullscreenManager();
    }

    public FullscreenManager getFullScreenManager() {
        return getFullscreenManager();
    }

    public FullscreenManager getWindowFlagManager() {
        return getFullscreenManager();
    }

    public SearchManager getBookmarkHelper() {
        return getSearchManager();
    }

    public SearchManager getSearchHistoryManager() {
        return getSearchManager();
    }

    public SearchManager getInputHistoryManager() {
        return getSearchManager();
    }

    public SnapshotManager getSnapshotManager() {
        return SnapshotManager.getInstance();
    }

    public SnapshotManager getVideoProxy() {
        return getSnapshotManager();
    }

    public SnapshotManager videoProxy() {
        return getSnapshotManager();
    }

    public AppSettings getAppSettings() {
        return getPreferences();
    }

    public VideoReceiverHolder getBrowserLoader() {
        if (this.receiverHolder == null) {
            this.receiverHolder = new VideoReceiverHolder();
        }
        return this.receiverHolder;
    }

    public int getWidth2() {
        return getScreenWidth();
    }

    public PublicSettings getPublicSettings() {
        return getSettings();
    }

    public PublicSettings getPublicSettings(Context context) {
        return getSettingsForContext(context);
    }

    public PublicSettings getImageModeManager() {
        return getSettings();
    }

    public SkinManager getSkinManager() {
        return getLoader();
    }

    /**
     * synchronized, like the other synchronized getters here, so concurrent first callers share
     * one object.
     */
    public synchronized LocationHelper getDataStorage() {
        if (this.locationHelper == null) {
            this.locationHelper = new LocationHelper();
        }
        return this.locationHelper;
    }

    public SkinListenerManager getPluginFactoryHolder() {
        return getSkinListenerManager();
    }

    public EpisodeManager getEpisodeDownloadManager() {
        return getEpisodeManager();
    }

    public TabManager getWindowManager() {
        return getTabManager();
    }

    public TabManager getMainFrame() {
        return getTabManager();
    }

    public TabManager getPageManager() {
        return getTabManager();
    }

    public TabManager getBrowserWindowManager() {
        return getTabManager();
    }

    public Context getApplicationContext() {
        return getContext();
    }

    public Context getAppContext() {
        return getContext();
    }

    public RotateScreenManager2 getOrientationManager() {
        return getSettingManager();
    }

    public RotateScreenManager2 getRotateScreenManager() {
        return getSettingManager();
    }

    public LightAppManager2 getLightAppLoader() {
        return LightAppManager2.getInstance();
    }

    public LightAppManager2 getLightAppManager() {
        return LightAppManager2.getInstance();
    }

    public BookmarkEngine getBookmarkCache() {
        return getBookmarkEngine();
    }

    public AccountManager2 getUserManager() {
        return getAccountManager();
    }

    /** The search-history sync, made once. */
    public synchronized SyncManager getBookmarkStore() {
        if (this.syncManager == null) {
            this.syncManager = new SyncManager();
        }
        return this.syncManager;
    }

    public AppSettings getUserSettings() {
        return getAppSettings();
    }

    public HotWordManager getHotwordManager() {
        return getHomepageManager();
    }

    /** The clipboard history and input drafts, made once. */
    public synchronized ClipboardHistory getClipboardHistory() {
        if (this.clipboardHistory == null) {
            this.clipboardHistory = new ClipboardHistory(getContext());
        }
        return this.clipboardHistory;
    }

    public AccountAuthHelper getAccountService() {
        return getAccountCenter();
    }

    /** The open-Wi-Fi login helper, made once. */
    public synchronized OpenWifiManager getWifiLoginManager() {
        if (this.openWifiManager == null) {
            this.openWifiManager = new OpenWifiManager();
        }
        return this.openWifiManager;
    }

    public ClipboardHistory getEditManager() {
        return getClipboardHistory();
    }

    public ClipboardHistory getInputRecordManager() {
        return getClipboardHistory();
    }

    public ClipboardHistory getClipboard() {
        return getClipboardHistory();
    }

    /** Sets the bitmap as the home-screen wallpaper; returns false when the system refuses it. */
    public boolean setWallpaper(Bitmap bitmap) {
        if (bitmap == null || this.appContext == null) {
            return false;
        }
        try {
            WallpaperManager.getInstance(this.appContext).setBitmap(bitmap);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public AccountManager2 getUserotknAndOpenID() {
        return getAccountManager();
    }

    public AccountManager2 getLoginManager() {
        return getAccountManager();
    }

    public LaunchController getLaunchController() {
        return getPageController();
    }

    public BrowserToolbar getToolbar() {
        return getMenuPage();
    }

    public Handler getMainHandler() {
        return getHandler();
    }

    public int getBottomBarHeight() {
        return getNavigationBarHeight();
    }

    public int getDensityDpi() {
        return getScreenDensityDpi();
    }

    public X5PageContainer getCurrentPageContainer() {
        return getWebViewPage();
    }

    public SearchEngineManager2 getSearchEngineManager() {
        return getToolbarManager();
    }

    public synchronized PushHandler getPushHandler() {
        if (this.pushHandler == null) {
            this.pushHandler = new PushHandler();
        }
        return this.pushHandler;
    }

    public PushHandler getTipsController() {
        return getPushHandler();
    }

    public IVideoDataManager getVideoService() {
        return getVideoDataManager();
    }

    /** The current tab's page; a native page container (such as the voice page) is one too. */
    public BrowserPage getCurrWebView() {
        return getCurrentPage();
    }

    public PublicSettings getPublicSettingManager() {
        return getSettings();
    }

    public int getWidth() {
        return getScreenWidth();
    }

    public int getHeight() {
        return getScreenHeight();
    }

    /** Opens the voice plug-in's dialog in the given style (0 or 1 to search by voice, 2 to type into target). */
    public void startYiyaVoice(int style, InputMethodTarget target) {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        IYiyaEntry entry = YiyaWidgetActivity.loadEntry();
        // Does nothing when no activity is current or the entry cannot be loaded.
        if (activity != null && entry != null) {
            entry.show(activity, style, target);
        }
    }

    /**
     * Read from WupFactory on each call, not cached.
     */
    public String getGuid() {
        return getWupFactory().getGuid();
    }

    public CardManager getNaviCardManager() {
        return getCardManager();
    }

    public EpisodeManager getEpisodeSelector() {
        return getEpisodeManager();
    }

    public BookmarkEngine getFavoriteManager() {
        return getBookmarkEngine();
    }

    public DataCacheEngine getCacheManager() {
        return getDataCache();
    }

    public PublicSettings getImageLoadManager() {
        return getSettings();
    }

    public PublicSettings getImageSettings() {
        return getSettings();
    }

    public EngineConfig getCoreManager() {
        return EngineConfig.getInstance();
    }

    public EngineConfig getAppConfig() {
        return EngineConfig.getInstance();
    }

    /**
     * Same test as getUsableHeight: fullscreen whenever the fullscreen manager does not report the
     * window as non-fullscreen.
     */
    public boolean isFullscreenMode() {
        return !getFullscreenManager().isWindowNotFullscreen((Window) null);
    }

    public void showToast(int resId) {
        ToastHelper.showBottomToast(resId, 0);
    }

    public AppPushManager getAppPushManager() {
        return getPushData();
    }

    public PushDispatcher getPushManager() {
        return getPushDispatcher();
    }

    public ExternalUrlOpener getUrlHandler() {
        return getSettingsHelper();
    }

    public DownloadManager2 getDownloadService() {
        return getDownloadManager();
    }

    public HistoryManager getHistoryManager() {
        return getHistoryEngine();
    }

    public VideoServiceManager getScreenManager() {
        return VideoServiceManager.getInstance();
    }

    public VideoPlayerManager getVideoModule() {
        return VideoPlayerManager.getInstance();
    }

    public FastPageManager getFastPageManager() {
        return getViewController();
    }

    public WupFactory getWupFactory() {
        return WupFactory.getInstance();
    }

    public WupFactory getGuidManager() {
        return getWupFactory();
    }

    public WupFactory getGUIDManager() {
        return getWupFactory();
    }

    public WupRequestManager getWupRequest() {
        return getWupContext();
    }

    public boolean isImmersiveDevice() {
        return DeviceUtils2.isStatusBarImmersive();
    }

    /**
     * Any shutdown step other than 0 counts as exiting; exitToBackground sets 1.
     */
    public boolean isExiting() {
        return ShutManager.getShutdownStep() != 0;
    }

    public boolean isBrowserExiting() {
        return isExiting();
    }

    /**
     * True with no current activity or once the exit has begun.
     */
    public boolean isDialogSuppressed() {
        return isActivityAbsent() || isExiting();
    }

    public void share(ShareInfo shareInfo) {
        sendShareMessage(shareInfo);
    }

    public void loadUrlWithSource(String url, byte from, int openType) {
        openUrl(url, from, openType);
    }

    public void openUrlOfType(String url, byte from, int openType) {
        openUrl(url, from, openType);
    }

    public void openUrlTyped(String url, byte from, int openType) {
        openUrl(url, from, openType);
    }

    public void openUrlWithMode(String url, byte from, int openType) {
        openUrl(url, from, openType);
    }

    public void openUrlWithOptions(String url, byte from, int openType) {
        openUrl(url, from, openType);
    }

    public void openUrlByType(String url, byte from, int openType) {
        openUrl(url, from, openType);
    }

    /**
     * Posts postData, as UTF-8, to url in a new window through message 3. Nothing is sent before
     * the handler exists or for an empty url.
     */
    public void openUrlWithPostData(String url, byte from, String postData) {
        if (this.handler != null && !StringUtils.isEmpty(url)) {
            // A null postData sends an empty body. The bytes are encoded once here, and every
            // toByteArray call returns that same array.
            final byte[] body = postData == null ? new byte[0] : postData.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            PostDataBundle bundle = new PostDataBundle();
            bundle.url = url;
            bundle.data = new IPostDataBuf() {
                @Override
                public byte[] toByteArray() {
                    return body;
                }
            };
            // Case 3 passes windowId -1 and isBackground false unchanged to
            // TabManager.loadPostDataInTab.
            bundle.windowId = -1;
            bundle.isBackground = false;
            this.handler.obtainMessage(3, bundle).sendToTarget();
        }
    }

    public void openUrlWithFlag(String url, byte from, int openType) {
        openUrl(url, from, openType);
    }

    /** Shows the home page of the current tab, with the given home type. */
    public void switchToHome(byte type) {
        // Creates the TabManager if needed; without a current tab nothing happens.
        BrowserTab tab = getTabManager().getCurrentTab();
        if (tab != null) {
            tab.showHomeWithType(type);
        }
    }

    public void openUrlWithType(String url, byte from, int openType) {
        openUrl(url, from, openType);
    }

    public void openUrlWithBundle(String url, int openType, byte from, Bundle bundle) {
        sendOpenUrlMessage(url, openType, from, bundle);
    }

    public void openSearch(String text, byte from, int openType, boolean background) {
        searchWithOption(text, from, openType, background);
    }

    public void openSearch(String text, byte from, int openType, String query, boolean record) {
        searchWithQuery(text, from, openType, query, record);
    }

    public void doSearch(String text, byte from, int openType, String query, boolean record) {
        searchWithQuery(text, from, openType, query, record);
    }

    public void openUrlList(ArrayList<SpreadDeviceInfo> list, int type) {
        postFastSpreadGroup(list, type);
    }

    public void openVideoUrl(String url) {
        playVideo(url);
    }

    public void onOutOfMemory(int toastResId) {
        clearMemory(toastResId);
    }

    public void handleOutOfMemory(int toastResId) {
        clearMemory(toastResId);
    }

    public void releaseMemory(int toastResId) {
        clearMemory(toastResId);
    }

    public void scheduleDelayedCheck() {
        scheduleMemoryCheck();
    }

    public void scheduleTimeout(String minutes) {
        scheduleLogDump(minutes);
    }

    public void checkMrvpUrl(String url) {
        sendMrvpUrlMessage(url);
    }

    /**
     * Every launch-state check in this class goes through this singleton.
     */
    public LaunchController getPageController() {
        return LaunchController.getInstance();
    }

    /** Applies changed image settings to every tab and the home page at once. */
    public void applySettings() {
        getTabsController().applyConfigChanged(false);
    }

    public SnapshotManager getAppAccountManager() {
        return getSnapshotManager();
    }

    public PushManager getPushSettings() {
        return PushManager.getInstance();
    }

    public QQMarketManager getSoftUpdateManager() {
        return QQMarketManager.getInstance();
    }

    /** Dialogs that must let go of their content register here while they show. */
    public synchronized RefreshDispatcher getSessionStore() {
        if (this.sessionStore == null) {
            this.sessionStore = new RefreshDispatcher();
        }
        return this.sessionStore;
    }

    /** The fast links own the channel's shortcut config (appinfo.xml). */
    public SnapshotManager getUserConfigManager() {
        return getSnapshotManager();
    }

    /**
     * Enters or leaves full screen on the current window through the fullscreen flag (16), which
     * also stores the setting. Without force nothing happens while the setting already matches.
     */
    public void updateFullscreen(boolean fullscreen, boolean force) {
        if (!force && getSettings().isFullScreen() == fullscreen) {
            return;
        }
        if (fullscreen) {
            getFullscreenManager().addWindowFlag(null, 16);
        } else {
            getFullscreenManager().removeWindowFlag(null, 16);
        }
    }

    /** Reads the phone's signal; restricted while the phone-state permission is missing. */
    public synchronized SignalReader getSignalReader() {
        if (this.signalReader == null) {
            this.signalReader = new SignalReader(this.appContext);
        }
        return this.signalReader;
    }

    public SignalReader getRuntimeState() {
        return getSignalReader();
    }

    /** The boot timing record. */
    public StatStore getStartupMonitor() {
        return StatStore.getInstance();
    }

    /** The read mode that offers pages in the reader. */
    public ReadModeManager getReaderSettings() {
        return ReadModeManager.getInstance();
    }

    /** The device key and kind the usage statistics report. */
    public DeviceFingerprint getFingerprintInfo() {
        // Builds a new DeviceFingerprint on every call.
        return new DeviceFingerprint();
    }

    /** True while the novel reader runs in its own activity (window 125) rather than in a tab. */
    public boolean isReaderStandalone() {
        return FunctionWindowManager.getInstance().getActivityById(125) != null;
    }

    /** After a restarted download: a video download opens the video page, any other the download list. */
    public void sendPageTypeMessage() {
        openVideoPage();
    }

    /** The downloads a push asked to resume are running again; the download list shows them. */
    public void onDownloadsResumed() {
        openDownloadList();
    }

    // Each page reads incognito mode from the settings itself, and nothing reads the load options or
    // open flags, so these forms open the url as the three-argument one does.
    public void openUrl(String url, byte from, int openType, int loadOptions) {
        openUrl(url, from, openType);
    }

    public void loadUrl(String url, byte from, int openType, byte openFlags) {
        openUrl(url, from, openType);
    }

    public void openUrlWithMode(String url, byte from, int openType, boolean incognito) {
        openUrl(url, from, openType);
    }

    /**
     * Runs every engine message on the main looper. For the URL cases the message code doubles as
     * the open type, and each case reads its payload from obj, arg1, arg2 or the data bundle as
     * its sender packed it.
     */
    private class EngineHandler extends Handler {
        public EngineHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Typed null that cases 65 and 301 use when obj is not a String.
            String nothing = null;
            switch (msg.what) {
                // Open type 1: the URL opens through TabManager.openUrlWithBundle with the
                // message's extras.
                case 1: {
                    String url = (String) msg.obj;
                    byte flag = (byte) msg.arg1;
                    BrowserEngine.this.getTabManager().openUrlWithBundle(url, flag, msg.getData());
                    break;
                }
                // Open type 2: arg2 equal to 1 means background, and sendOpenUrlMessage leaves
                // arg2 at 0.
                case 2: {
                    String url = (String) msg.obj;
                    byte flag = (byte) msg.arg1;
                    boolean background = msg.arg2 == 1;
                    BrowserEngine.this.getTabManager().openUrlFull(url, flag, false, background, msg.getData());
                    break;
                }
                // Post-data open from openUrlWithPostData; a null bundle is skipped.
                case 3: {
                    PostDataBundle data = (PostDataBundle) msg.obj;
                    if (data != null) {
                        String url = data.url;
                        IPostDataBuf postDataBuf = data.data;
                        int windowId = data.windowId;
                        boolean isBackground = data.isBackground;
                        BrowserEngine.this.getTabManager().loadPostDataInTab(windowId, url, postDataBuf, isBackground);
                    }
                    break;
                }
                // Unboxes the Byte that sendByteMessage put in obj.
                case 4: {
                    byte mode = (Byte) msg.obj;
                    BrowserEngine.this.dispatchTabLayerMode(mode);
                    break;
                }
                case 5:
                    BrowserEngine.this.goBackInCurrentTab(false);
                    break;
                case 6:
                    BrowserEngine.this.goForwardInCurrentTab();
                    break;
                case 7:
                    BrowserEngine.this.reloadCurrentTab();
                    break;
                case 8:
                    BrowserEngine.this.stopLoadingCurrentTab();
                    break;
                case 9:
                    BrowserEngine.this.toggleMultiWindow(msg.arg1 == 1);
                    break;
                // Open type 12 from openUrlForApp: KEY_PID from the extras goes to
                // TabManager.openUrlForApp, with background read from arg2 as in case 2.
                case 12: {
                    TabManager tabs = BrowserEngine.this.getTabManager();
                    String url = (String) msg.obj;
                    byte flag = (byte) msg.arg1;
                    boolean background = msg.arg2 == 1;
                    Bundle bundle = msg.getData();
                    tabs.openUrlForApp(url, flag, background, bundle == null ? "" : bundle.getString("KEY_PID"));
                    break;
                }
                // Shows TabManager dialog 105.
                case 13: {
                    TabManager tabs = BrowserEngine.this.getTabManager();
                    if (tabs != null) {
                        tabs.showDialogById(105);
                    }
                    break;
                }
                // Open type 15 opens through openUrlFull with both flags true, as case 59 does.
                case 15: {
                    String url = (String) msg.obj;
                    byte flag = (byte) msg.arg1;
                    BrowserEngine.this.getTabManager().openUrlFull(url, flag, true, true, msg.getData());
                    break;
                }
                case 19: {
                    boolean preLoad = BrowserEngine.this.getPreferences().isPreLoad();
                    for (BrowserTab tab : BrowserEngine.this.getTabManager().getTabs()) {
                        tab.setPreLoad(preLoad);
                    }
                    break;
                }
                // obj must be a Boolean; it goes with arg1 and arg2 to FastPageManager's
                // listeners.
                case 20:
                    BrowserEngine.this.getViewController().notifyListeners(((Boolean) msg.obj).booleanValue(), msg.arg1, msg.arg2);
                    break;
                // arg1 of 0 passes true as changed; any other value passes false.
                case 21: {
                    boolean changed = msg.arg1 == 0;
                    BrowserEngine.this.getTabsController().applyConfigChanged(changed);
                    break;
                }
                // The preference is re-read for each tab, and only web page containers get
                // setUnderline.
                case 22:
                    for (BrowserTab tab : BrowserEngine.this.getTabManager().getTabs()) {
                        BrowserPage page = tab.getCurrentPage();
                        boolean isDisabledFeature = BrowserEngine.this.getPreferences().isDisabledFeature();
                        if (page instanceof X5PageContainer) {
                            ((X5PageContainer) page).setUnderline(isDisabledFeature);
                        }
                    }
                    break;
                // Open type 33 on the queued path, matching the synchronous branch of
                // openUrlSyncWithBundle: opentype 33 is added to the extras before opening.
                case 33: {
                    String url = (String) msg.obj;
                    byte flag = (byte) msg.arg1;
                    TabManager tabs = BrowserEngine.this.getTabManager();
                    Bundle tmp = msg.getData();
                    if (tmp == null) {
                        tmp = new Bundle();
                    }
                    tmp.putInt("opentype", 33);
                    tabs.openUrlWithBundle(url, flag, tmp);
                    break;
                }
                // Function window 102 is started only when it is not already the active window.
                case 37:
                    if (!FunctionWindowManager.getInstance().isActiveWindow(102)) {
                        FunctionWindowManager.getInstance().startFunctionWindow(102);
                    }
                    break;
                // Shows the title from obj in a one-button dialog; a click with id 100 or 101
                // dismisses it.
                case 38: {
                    String title = (String) msg.obj;
                    DialogBuilder builder = new DialogBuilder();
                    builder.setButton1(ResourceHelper.getStringById(com.android.browserirob.R.string.bd),
                            CommonDialog.ButtonType.GREEN);
                    final CommonDialog commonDialog = builder.build();
                    commonDialog.addDefaultText(title);
                    commonDialog.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case 100:
                                    commonDialog.dismiss();
                                    break;
                                case 101:
                                    commonDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    commonDialog.show();
                    break;
                }
                // Parses with flag 1, which is Intent.URI_INTENT_SCHEME, then adds
                // CATEGORY_BROWSABLE and clears the component and selector. The intent therefore
                // resolves only through intent filters that accept browsable launches, not to a
                // class named in the URI.
                case 40: {
                    String uri = (String) msg.obj;
                    try {
                        Intent intent = Intent.parseUri(uri, 1);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // With no current activity the parsed intent is dropped. A missing target
                        // shows a toast, and a URISyntaxException from parsing ends the case
                        // silently.
                        Activity act = FunctionWindowManager.getInstance().getCurrentActivity();
                        if (act != null) {
                            try {
                                act.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                ToastHelper.showBottomToast(com.android.browserirob.R.string.ob, 1);
                            }
                        }
                        break;
                    } catch (URISyntaxException e2) {
                        break;
                    }
                }
                case 49:
                    BrowserEngine.this.handleMrvpUrl((String) msg.obj);
                    break;
                // Logs out before showing the confirm dialog; logoutAndPromptLogin is the sender.
                case 50:
                    BrowserEngine.this.getAccountManager().logout();
                    DeleteConfirmDialog.showDeleteConfirm();
                    break;
                case 51:
                    BrowserEngine.this.getIntentHandler().openUrl((String) msg.obj);
                    break;
                case 53:
                    BrowserEngine.this.getTabManager().moveTabToPosition(msg.arg1);
                    break;
                case 54:
                    BrowserEngine.this.getSettingsHelper().openUrl((String) msg.obj);
                    break;
                case 55:
                    BrowserEngine.this.refreshTabs();
                    break;
                // Carries a ShareInfo from sendShareMessage or an Intent from sendIntentMessage;
                // any other object does nothing.
                case 57:
                    if (msg.obj instanceof ShareInfo) {
                        ShareManager.getInstance().share((ShareInfo) msg.obj);
                        break;
                    }
                    if (msg.obj instanceof Intent) {
                        ShareManager.getInstance().handleIntent((Intent) msg.obj);
                    }
                    break;
                // Open type 59 opens exactly as type 15 does.
                case 59: {
                    String url = (String) msg.obj;
                    byte flag = (byte) msg.arg1;
                    BrowserEngine.this.getTabManager().openUrlFull(url, flag, true, true, msg.getData());
                    break;
                }
                // Open type 60: the URL opens in place through openUrlWithBundle when the
                // container reports the current tab ready; otherwise it goes to openUrlFull with
                // the fourth argument true.
                case 60: {
                    String url = (String) msg.obj;
                    byte flag = (byte) msg.arg1;
                    TabManager tabs = BrowserEngine.this.getTabManager();
                    Bundle tmp = msg.getData();
                    if (tabs.getTabContainer().isCurrentTabReady()) {
                        tabs.openUrlWithBundle(url, flag, tmp);
                        break;
                    }
                    tabs.openUrlFull(url, flag, false, true, tmp);
                    break;
                }
                // Unchecked casts: postFastSpreadGroup and pushRawDataList put exactly these list
                // types in obj.
                case 61: {
                    ArrayList<SpreadDeviceInfo> deviceList = (ArrayList<SpreadDeviceInfo>) msg.obj;
                    FastSpreadManager2.getInstance().openByType(deviceList, msg.arg1);
                    break;
                }
                case 62: {
                    List<RawPushData> pushList = (List<RawPushData>) msg.obj;
                    FastSpreadManager2.getInstance().handlePushBatch(pushList);
                    break;
                }
                case 63: {
                    Bundle bundleFromOtherApp = (Bundle) msg.obj;
                    FastSpreadManager2.getInstance().handleShareIntent(bundleFromOtherApp);
                    break;
                }
                case 64:
                    if (VideoPlayerManager.getInstance().getQbVideoManager() != null) {
                        FunctionWindowManager.getInstance().openFunctionWindow(112, msg.getData());
                        break;
                    }
                    ToastHelper.showBottomToast(com.android.browserirob.R.string.video_loadingdex_failed, 0);
                    break;
                // Delayed text from loadUrl(String); a non-String obj becomes null.
                case 65: {
                    String text = msg.obj instanceof String ? (String) msg.obj : nothing;
                    BrowserEngine.this.handleEmptyUrl(text);
                    break;
                }
                // Part of the fullscreen retry loop described on logoutAndPromptLogin: each run
                // checks fullscreen again and may queue another 66.
                case 66:
                    BrowserEngine.this.promptLoginIfLoggedOut();
                    break;
                case 113:
                    for (BrowserTab tab : BrowserEngine.this.getTabManager().getTabs()) {
                        tab.setWebViewMode(BrowserEngine.this.getPreferences().getSavePasswordMode() != 3);
                    }
                    break;
                case 114:
                    for (BrowserTab tab : BrowserEngine.this.getTabManager().getTabs()) {
                        tab.pause();
                    }
                    break;
                case 115:
                    BrowserEngine.this.startQrcodeCapture((Bundle) msg.obj);
                    break;
                case 116: {
                    String action = ((Intent) msg.obj).getAction();
                    if (!"android.intent.action.MEDIA_EJECT".equals(action)
                            && !"android.intent.action.MEDIA_REMOVED".equals(action)
                            && "android.intent.action.MEDIA_MOUNTED".equals(action)) {}
                    break;
                }
                // Message 118 hides and 133 shows through setTabVisible, which needs an existing
                // TabManager.
                case 118:
                    BrowserEngine.this.setTabVisible(false);
                    break;
                // Marks only the current tab active, then frees memory: the collect entry if it is
                // loaded, the page cache at level -1, and the memory caches with no toast,
                // followed by another garbage-collection request.
                case 130:
                    System.currentTimeMillis();
                    for (BrowserTab tab : BrowserEngine.this.getTabManager().getTabs()) {
                        tab.setActive(tab == BrowserEngine.this.getTabManager().getCurrentTab());
                    }
                    if (CollectEntryLoader.isEntryLoaded()) {
                        CollectEntryLoader.getEntry().clear();
                    }
                    PageCacheManager.onMemoryLevel(-1);
                    BrowserEngine.this.clearMemory(0);
                    System.gc();
                    break;
                // arg1 from sendCloseMessage goes both to the current tab's setLayerVisible and to
                // PageCacheManager.onMemoryLevel; other tabs are untouched.
                case 131:
                    for (BrowserTab tab : BrowserEngine.this.getTabManager().getTabs()) {
                        boolean isCurrent = tab == BrowserEngine.this.getTabManager().getCurrentTab();
                        if (isCurrent) {
                            tab.setLayerVisible(isCurrent, msg.arg1);
                        }
                    }
                    PageCacheManager.onMemoryLevel(msg.arg1);
                    break;
                case 132:
                    AddressBarController.getInstance().showInputWindow(1, true, false);
                    break;
                case 133:
                    BrowserEngine.this.setTabVisible(true);
                    break;
                // Queued by the memory check; only the current tab stays active.
                case 233:
                    for (BrowserTab tab : BrowserEngine.this.getTabManager().getTabs()) {
                        tab.setActive(tab == BrowserEngine.this.getTabManager().getCurrentTab());
                    }
                    break;
                // Only the current web page gets the fit-screen preference, and only when its
                // setting differs.
                case 234:
                    if (BrowserEngine.this.tabHost != null) {
                        BrowserPage page = BrowserEngine.this.tabHost.getCurrentWindow();
                        if (page instanceof X5PageContainer) {
                            X5PageContainer webViewPage = (X5PageContainer) page;
                            boolean fitScreen = BrowserEngine.this.getPreferences().isFitScreen();
                            IX5WebView webView = webViewPage.getWebView();
                            if (webView != null) {
                                IX5WebSettingsExtension webSettingsExtension = webView.getSettingsExtension();
                                if (webSettingsExtension.isFitScreen() != fitScreen) {
                                    webSettingsExtension.setFitScreen(fitScreen);
                                }
                            }
                        }
                    }
                    break;
                case 240: {
                    boolean isSimple = BrowserEngine.this.getPreferences().isSimpleWebpage();
                    for (BrowserTab tab : BrowserEngine.this.getTabManager().getTabs()) {
                        tab.setSimpleMode(isSimple);
                    }
                    break;
                }
                case 250:
                    BrowserEngine.this.showDebugDialog();
                    break;
                // First queued by startBackgroundTasks, then re-queued by startBackgroundExecutor
                // while launching.
                case 251:
                    BrowserEngine.this.startBackgroundExecutor();
                    break;
                case 260:
                    BrowserEngine.this.dispatchTabEvent(msg.arg1);
                    break;
                // Delayed dump from scheduleLogDump: logging is turned off, the display tree and
                // log are dumped, and the upload flag in PublicSettings is cleared.
                case 300:
                    EngineConfig.getDebugConfig().enableLog(false);
                    if (BrowserEngine.getInstance().getWebViewPage() != null) {
                        BrowserEngine.getInstance().getWebViewPage().getWebView().dumpDisplayTree();
                    }
                    BrowserEngine.this.getSettings().setUploadBugFixedLog(false);
                    EngineConfig.getDebugConfig().dumpLog();
                    break;
                case 301: {
                    String tag = msg.obj instanceof String ? (String) msg.obj : nothing;
                    EngineConfig.getDebugConfig().setDebugTag(tag);
                    break;
                }
                // Ends this process; sendKillProcessMessage queues it.
                case 997:
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * setCurrentStatus calls this with the new status on its own thread, and only while a main
     * activity exists.
     */
    public interface EngineListener {
        void onStatusChanged(int status);
    }
}
