/*
 * Wraps one web engine behind a single view. The constructor embeds either an X5 core web view or,
 * when X5 is disabled, not loaded or fails to build, a system WebView subclass, and most public
 * methods then branch on useX5Core to forward to whichever engine exists. initWebView runs last in
 * the constructor: it applies shared settings, installs default page and chrome clients, and
 * routes downloads into DownloadTask objects for the plugin manager. On X5 it also wires night
 * mode, history-change callbacks and a video player manager. A JS bridge host is created lazily,
 * exposed to pages under fixed names and released in destroy, which tears down the engine and
 * clears the context.
 */
package com.tencent.mtt.base.webview;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.utils.ReflectUtils;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.jsbridge.JsExtensions;
import com.tencent.mtt.browser.jsbridge.X5JsHost;
import com.tencent.mtt.browser.jsbridge.SysJsBridge;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.video.sniff.SniffCache;
import com.tencent.mtt.browser.video.sniff.SniffController;
import com.tencent.mtt.browser.webview.CardWebViewBase;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.browser.x5.x5webview.SelectionView;
import com.tencent.mtt.browser.x5.x5webview.X5JsExtensions;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollDispatch;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebChromeClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5QQBrowserClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.smtt.export.internal.wonderplayer.IH5VideoPlayerManager;

import java.util.List;
import java.util.Map;

/**
 * Implements SelectionView.SelectListener so the selection view can place itself through
 * moveSelectionView. Implements ScrollDispatch.Scrollable so a scroll dispatcher can ask
 * canScrollForward and canScrollBackward, and both answer with interceptEnabled whatever the
 * orientation.
 */
public class BrowserWebView extends FrameLayout implements SelectionView.SelectListener, ScrollDispatch.Scrollable {
    private String tag;
    /**
     * Picks the engine and is fixed by the constructor. Afterwards, true means x5WebView is
     * non-null and false means systemWebView is non-null, so the branches in the forwarding
     * methods reach a built engine.
     */
    protected boolean useX5Core;
    private IX5WebView x5WebView;
    private ScrollNotifyView systemWebView;
    /**
     * Built lazily by getWebSettings on first use and reused afterwards.
     */
    private WebSettingsWrapper webSettings;
    protected SelectionView selectionView;
    private Context appContext;
    /**
     * Host behind the JS objects added by attachJsBridge. getOrCreateJsBridge creates one if none
     * was attached, and destroy releases it.
     */
    private JsBridgeHost jsBridge;
    /**
     * Package-private so DefaultWebViewClient.onPageStarted can notify it on the system engine.
     */
    NavigationListener navigationListener;
    /**
     * Read by DefaultWebViewClient on X5 page start and progress, to reset and feed video
     * sniffing; those calls are skipped while it is null.
     */
    SniffController videoHelper;
    protected com.tencent.mtt.browser.jsbridge2.JsBridge qbBridge;
    /**
     * Returned unchanged by canScrollForward and canScrollBackward; true unless a caller changes
     * it.
     */
    public boolean interceptEnabled;
    /**
     * On the system engine, ScrollNotifyView tells this client of each scroll; on X5,
     * setScrollClient registers it as the view-client extension instead.
     */
    private ScrollWebClient scrollClient;

    public class HostHolder {
        private BrowserWebView host;

        public synchronized BrowserWebView getHost() {
            return this.host;
        }
    }

    public interface NavigationListener {
        public abstract void onPageChanged(BrowserWebView webView);
    }

    public interface PictureListener {
        public abstract void onPictureReady(BrowserWebView webView, Picture picture);

        public abstract void onPictureWithContent(BrowserWebView webView, Picture picture);
    }

    /**
     * System WebView subclass that relays each scroll change first to this wrapper's own
     * onScrollChanged and then to scrollClient. This is how setScrollClient takes effect when X5
     * is off.
     */
    private class ScrollNotifyView extends CardWebViewBase {
        public ScrollNotifyView(Context context) {
            super(context);
        }

        @Override // com.tencent.mtt.browser.webview.CardWebViewBase
        protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
            super.onScrollChanged(left, top, oldLeft, oldTop);
            BrowserWebView.this.onScrollChanged(left, top, oldLeft, oldTop);
            if (BrowserWebView.this.scrollClient != null) {
                BrowserWebView.this.scrollClient.onScrollChanged(left, top, oldLeft, oldTop);
            }
        }
    }

    public BrowserWebView(Context context) {
        this(context, null, 0, 0);
    }

    public BrowserWebView(Context context, AttributeSet attributeSet, int width , int height) {
        this(context, attributeSet, 0,width,height);
    }

    public BrowserWebView(Context context, AttributeSet attributeSet, int defStyle, int width, int height) {
        this(context, attributeSet, defStyle, false, width,height);
    }

    public BrowserWebView(Context context, AttributeSet attributeSet, int defStyle, boolean flag, int width, int height) {
        this(context, attributeSet, defStyle, null, flag,width,height);
    }

    /**
     * Every shorter constructor ends here with defStyle 0, flag false and params null. Width and
     * height only pre-lay out the X5 view. initWebView runs last because it needs the chosen
     * engine and the settings wrapper built from it.
     */
    public BrowserWebView(Context context, AttributeSet attributeSet, int defStyle, Map<String, Object> params, boolean flag, int width, int height) {
        super(context, attributeSet, defStyle);
        this.tag = "QBWebView";
        this.useX5Core = false;
        this.x5WebView = null;
        this.systemWebView = null;
        this.webSettings = null;
        this.selectionView = null;
        this.appContext = null;
        this.jsBridge = null;
        this.navigationListener = null;
        this.videoHelper = null;
        this.qbBridge = null;
        this.interceptEnabled = true;
        this.appContext = context;
        try {
            // X5 is used only if the config both enables it and reports its core loaded. An
            // exception in this block leaves x5WebView null unless it was already created, and a
            // null x5WebView triggers the fallback below.
            this.useX5Core = EngineConfig.getInstance().isX5Enabled() && EngineConfig.getInstance().isX5CoreLoaded();
            if (this.useX5Core) {
                this.x5WebView = X5WebCoreEngine.getInstance().getWizard().createWebview(context);
                this.x5WebView.getView().setFocusableInTouchMode(true);
                // Lays the X5 view out at the requested size before any layout pass when either
                // dimension is positive. For example, width 720 and height 0 gives layout(0, 0,
                // 720, 0); with both 0 the view waits for normal layout.
                if (width > 0 || height > 0) {
                    this.x5WebView.getView().layout(0, 0, width, height);
                }
                addView(this.x5WebView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        } catch (Exception e) {
        }
        // Fall back to the system WebView when the X5 core is unavailable
        if (this.x5WebView == null) {
            // Resets the flag for the case where the config allowed X5 but creation failed, so
            // later branches pick systemWebView.
            this.useX5Core = false;
            this.systemWebView = new ScrollNotifyView(context);
            this.systemWebView.setFocusableInTouchMode(true);
            addView(this.systemWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        initWebView(context);
    }

    /**
     * Called once from the constructor, after the engine exists. Each getWebSettings call here
     * returns the same cached wrapper, which is created on the first call.
     */
    private void initWebView(Context context) {
        getWebSettings().setJavaScriptEnabled(true);
        getWebSettings().setSavePassword(false);
        getWebSettings().setSaveFormData(false);
        getWebSettings().setDomStorageEnabled(true);

        // Storage paths are app-private directories from Context.getDir with mode 0
        // (MODE_PRIVATE), which creates them if they are absent.
        String appCachePath = context.getDir("appcache", 0).getPath();
        getWebSettings().setAppCachePath(appCachePath);

        String databasePath = context.getDir("databases", 0).getPath();
        getWebSettings().setDatabasePath(databasePath);

        String geolocationPath = SettingsPaths.getGeolocationDatabasePath();
        getWebSettings().setGeolocationDatabasePath(geolocationPath);


        // The back/forward cache keeps fewer pages on a device with a small heap.
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Example: a memory class of 48 MB gives capacity 2, 128 MB gives 5, and a missing
        // ActivityManager also gives 5.
        getWebSettings().setPageCacheCapacity(am != null && am.getMemoryClass() < 64 ? 2 : 5);
        // Default clients are installed so engine callbacks have a handler before any caller
        // replaces them through setPageClient or setChromeClient.
        setPageClient(new DefaultWebViewClient());
        setChromeClient(new DefaultWebChromeClient());

        // Turns each engine download into a DownloadTask for the plugin manager. The page's
        // current title and URL are read when the download starts, not when the page loaded.
        setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String method, byte[] postData, String userAgent,
                                        String contentDisposition, String mimeType, long contentLength, String referer,
                                        String extra) {
                DownloadTask task = new DownloadTask();
                String fileName = UrlUtils.guessFileName(url, contentDisposition, mimeType);
                task.url = url;
                task.fileName = fileName;
                task.fileSize = contentLength;
                task.referer = referer;
                task.mimeType = mimeType;
                task.downloadType = 4;
                task.webTitle = getTitle();
                task.webUrl = getUrl();
                // Only a POST request gets the 0x20000 status bit and its body, decoded with the
                // platform default charset. The system-engine adapter in setDownloadListener
                // always passes a null method and body, so this branch runs only on X5.
                if (!StringUtils.isEmpty(method) && method.equalsIgnoreCase("post")) {
                    task.status |= 0x20000;
                    if ((postData != null) && (postData.length > 0)) {
                        task.postData = new String(postData);
                    }
                }
                BrowserEngine.getInstance().getPluginManager().startDownload(task);
            }

            public void onDownloadVideo(String url, long size, int type) {
            }
        });
        // X5-only setup: timers are resumed, and the extension client is installed, which destroy
        // later releases. The day/night flag is the inverse of the loader's night mode.
        if (this.useX5Core) {
            resumeTimers();
            setChromeClientExtension(new WebViewExtensionClient(this, 0));
            if (BrowserEngine.getInstance().getLoader().isNightMode()) {
                getSettingsExtension2().setDayOrNight(false);
            } else {
                getSettingsExtension2().setDayOrNight(true);
            }
            X5PageContainer.applyScrollbarStyle(this.x5WebView);
            // On X5, each history change (index move, new item, removed item) fires onPageChanged.
            // The system engine has no such hook, so goBackPage, goForwardPage and
            // DefaultWebViewClient.onPageStarted notify instead.
            this.x5WebView.setWebBackForwardListClient(new IX5WebBackForwardListClient() {
                public void onIndexChanged(IX5WebHistoryItem item, int index) {
                    if (BrowserWebView.this.navigationListener != null) {
                        BrowserWebView.this.navigationListener.onPageChanged(BrowserWebView.this);
                    }
                }

                public void onNewHistoryItem(IX5WebHistoryItem item) {
                    if (BrowserWebView.this.navigationListener != null) {
                        BrowserWebView.this.navigationListener.onPageChanged(BrowserWebView.this);
                    }
                }

                public void onRemoveHistoryItem(IX5WebHistoryItem item) {
                    if (BrowserWebView.this.navigationListener != null) {
                        BrowserWebView.this.navigationListener.onPageChanged(BrowserWebView.this);
                    }
                }
            });
            // Of these callbacks, only getH5VideoPlayerManager supplies something, the shared
            // VideoPlayerManager; the others do nothing or report a title height of 0.
            this.x5WebView.setQQBrowserClient(new IX5QQBrowserClient() {
                public void checkSecurityLevel(String url, String referer, int level) {
                }

                public void fingerSearchRequest(String text, int offset, String context, int type, int[] positions, String url, String title) {
                }

                public IH5VideoPlayerManager getH5VideoPlayerManager(Context context) {
                    return VideoPlayerManager.getInstance();
                }

                public int getVisbleTitleHeight() {
                    return 0;
                }


                public void setSecurityLevel(SecurityLevelBase securityLevel) {

                }
            });
        }
    }

    public void resumeTimers() {
        if (!this.useX5Core) {
            this.systemWebView.resumeTimers();
        } else {
            this.x5WebView.resumeTimers();
        }
    }

    public void hideScrollBars(byte unused) {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * Builds the selection view at most once and only on X5. It links the view both ways with the
     * engine and adds it at its own size; the mode argument matters only on that first call.
     */
    public void createSelectionView(int mode) {
        if ((this.useX5Core) && (this.selectionView == null)) {
            this.selectionView = new SelectionView(this.appContext, this, mode);
            this.selectionView.attachWebView(this.x5WebView);
            this.x5WebView.setSelectListener(this.selectionView);
            addView(this.selectionView, new FrameLayout.LayoutParams(this.selectionView.getSelectionWidth(), this.selectionView.getSelectionHeight()));
        }
    }

    public void snapshotVisible(Canvas canvas, boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        if (this.useX5Core) {
            this.x5WebView.snapshotVisible(canvas, flag1, flag2, flag3, flag4);
        }
    }

    /**
     * Edits the selection view's FrameLayout params in place. Gravity 51 is Gravity.TOP |
     * Gravity.LEFT (48 | 3), so the margins set the offset of its top-left corner to point. The
     * cast holds because both creation paths add the view with FrameLayout params.
     */
    @Override
    public void moveSelectionView(Point point) {
        if (this.selectionView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.selectionView.getLayoutParams();
            layoutParams.gravity = 51;
            layoutParams.leftMargin = point.x;
            layoutParams.topMargin = point.y;
        }
    }

    public void saveState(Bundle bundle) {
        if (!this.useX5Core) {
            this.systemWebView.saveState(bundle);
        } else {
            this.x5WebView.saveState(bundle);
        }
    }

    /**
     * Wraps the shared client in the engine's own adapter. Passing null clears the engine's
     * client, because the null locals are passed through instead.
     */
    public void setChromeClient(DefaultWebChromeClient chromeClient) {
        X5ChromeClient x5Client = null;
        SystemChromeClient systemClient = null;
        if (this.useX5Core) {
            this.x5WebView.setWebChromeClient(chromeClient != null ? new X5ChromeClient(X5WebCoreEngine.getInstance().getWizard(), this, chromeClient) : x5Client);
        } else {
            this.systemWebView.setWebChromeClient(chromeClient != null ? new SystemChromeClient(this, chromeClient) : systemClient);
        }
    }

    /**
     * Adapts the listener to the engine's picture listener. The system engine has a single
     * callback, so onPictureWithContent is raised only on X5; null clears the listener on either
     * engine.
     */
    public void setPictureListener(final PictureListener pictureListener) {
        if (!this.useX5Core) {
            if (pictureListener == null) {
                this.systemWebView.setPictureListener(null);
            } else {
                this.systemWebView.setPictureListener(new WebView.PictureListener() {
                    public void onNewPicture(WebView webView, Picture picture) {
                        pictureListener.onPictureReady(BrowserWebView.this, picture);
                    }
                });
            }
        } else if (pictureListener == null) {
            this.x5WebView.setPictureListener(null);
        } else {
            this.x5WebView.setPictureListener(new IX5WebViewBase.PictureListener() {
                public void onNewPicture(IX5WebViewBase webView, Picture picture, boolean flag) {
                    pictureListener.onPictureReady(BrowserWebView.this, picture);
                }

                public void onNewPictureIfHaveContent(IX5WebViewBase webView, Picture picture) {
                    pictureListener.onPictureWithContent(BrowserWebView.this, picture);
                }
            });
        }
    }

    public void setNavigationListener(NavigationListener listener) {
        this.navigationListener = listener;
    }

    /**
     * Same pattern as setChromeClient: the client is wrapped in an engine-specific adapter, and
     * null clears the engine's client.
     */
    public void setPageClient(DefaultWebViewClient webViewClient) {
        X5ViewClient x5Client = null;
        SystemViewClient systemClient = null;
        if (this.useX5Core) {
            this.x5WebView.setWebViewClient(webViewClient != null ? new X5ViewClient(X5WebCoreEngine.getInstance().getWizard(), this, webViewClient) : x5Client);
        } else {
            this.systemWebView.setWebViewClient(webViewClient != null ? new SystemViewClient(this, webViewClient) : systemClient);
        }
    }

    /** The page's qb_bridge JS object; null until attachJsBridge on the X5 core. */
    public com.tencent.mtt.browser.jsbridge2.JsBridge getMenuHelper() {
        return qbBridge;
    }

    /**
     * Registers bridge objects under the JS names x5mtt and mtt on both engines, with
     * engine-specific classes for x5mtt. A null bridge changes nothing; a non-null one replaces
     * jsBridge, and destroy releases it.
     */
    public void attachJsBridge(JsBridgeHost bridge) {
        if (bridge != null) {
            this.jsBridge = bridge;
            if (!this.useX5Core) {
                //----------systemWebView需要JsBridge接口类来加载js扩展接口------------//
                JsExtensions jsExtensions = new JsExtensions(this.jsBridge);
                this.systemWebView.addJavascriptInterface(jsExtensions, "x5mtt");
                com.tencent.mtt.browser.jsbridge.JsBridge mttBridge = new com.tencent.mtt.browser.jsbridge.JsBridge(this.jsBridge);
                this.systemWebView.addJavascriptInterface(mttBridge, "mtt");
            } else {
                com.tencent.mtt.browser.jsbridge.JsBridge mttBridge = new com.tencent.mtt.browser.jsbridge.JsBridge(this.jsBridge);
                this.x5WebView.addJavascriptInterface(mttBridge, "mtt");
                X5JsExtensions x5JsExtensions = new X5JsExtensions(this.jsBridge);
                this.x5WebView.addJavascriptInterface(x5JsExtensions, "x5mtt");
                // qb_bridge is added only here, so on the system engine the object returned by
                // getMenuHelper is never created.
                this.qbBridge = new com.tencent.mtt.browser.jsbridge2.JsBridge(this.jsBridge);
                this.x5WebView.addJavascriptInterface(this.qbBridge, "qb_bridge");
            }
        }
    }

    /**
     * This setter and setViewClientExtension do nothing on the system engine.
     */
    public void setChromeClientExtension(IX5WebChromeClientExtension extension) {
        if (this.useX5Core) {
            this.x5WebView.getX5WebViewExtension().setWebChromeClientExtension(extension);
        }
    }

    public void setViewClientExtension(IX5WebViewClientExtension extension) {
        if (this.useX5Core) {
            this.x5WebView.getX5WebViewExtension().setWebViewClientExtension(extension);
        }
    }

    /**
     * On the system engine the listener is wrapped because android.webkit.DownloadListener has a
     * shorter signature. Method, post data, referer and extra arrive as null.
     */
    public void setDownloadListener(final DownloadListener downloadListener) {
        if (!this.useX5Core) {
            this.systemWebView.setDownloadListener(new android.webkit.DownloadListener() {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                    downloadListener.onDownloadStart(url, null, null, userAgent, contentDisposition, mimeType, contentLength, null, null);
                }
            });
        } else {
            this.x5WebView.setDownloadListener(downloadListener);
        }
    }

    /** The client told of every scroll of the page. */
    public void setScrollClient(ScrollWebClient client) {
        this.scrollClient = client;
        // On X5 the client also becomes the view-client extension, replacing any extension set
        // earlier through setViewClientExtension.
        if (this.useX5Core) {
            setViewClientExtension(client);
        }
    }

    public void setScrollListener(IX5ScrollListener scrollListener) {
        // Checks x5WebView instead of useX5Core; after the constructor the two agree, so this is
        // ignored on the system engine.
        if (this.x5WebView != null) {
            this.x5WebView.setScrollListener(scrollListener);
        }
    }

    public void addJavascriptInterface(Object object, String name) {
        if (!this.useX5Core) {
            this.systemWebView.addJavascriptInterface(object, name);
        } else {
            this.x5WebView.addJavascriptInterface(object, name);
        }
    }

    public void removeJavascriptInterface(String name) {
        if (!this.useX5Core) {
            this.systemWebView.removeJavascriptInterface(name);
        } else {
            this.x5WebView.removeJavascriptInterface(name);
        }
    }

    public void loadData(String data, String mimeType, String encoding) {
        if (!this.useX5Core) {
            this.systemWebView.loadData(data, mimeType, encoding);
        } else {
            this.x5WebView.loadData(data, mimeType, encoding);
        }
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (!this.useX5Core) {
            this.systemWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } else {
            this.x5WebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /**
     * The system engine ignores the flag and only refreshes its skin. On X5 the scrollbar track
     * and the day/night setting are reset, the background becomes 0xFF000000 (opaque black) for
     * night or 0xFFFFFFFF (white) for day, and the content is repainted.
     */
    public void applyNightMode(boolean nightMode) {
        if (!this.useX5Core) {
            this.systemWebView.refreshSkin();
        } else {
            this.x5WebView.setVerticalTrackDrawable(X5PageContainer.getFastScrollerDrawable());
            if (this.x5WebView.getSettingsExtension() != null) {
                this.x5WebView.getSettingsExtension().setDayOrNight(!nightMode);
            }
            if (nightMode) {
                this.x5WebView.getView().setBackgroundColor(-16777216);
            } else {
                this.x5WebView.getView().setBackgroundColor(-1);
            }
            this.x5WebView.invalidateContent();
        }
    }

    /**
     * Creates the selection view first if needed, so the engine has a select listener when
     * selection mode changes; ignored off X5.
     */
    void enterSelectMode(boolean enter, int mode) {
        if (this.useX5Core) {
            createSelectionView(mode);
            this.x5WebView.enterSelectionMode(enter);
        }
    }

    public void active() {
        if (this.useX5Core) {
            this.x5WebView.active();
        }
    }

    public void clearHistory() {
        if (!this.useX5Core) {
            this.systemWebView.clearHistory();
        } else {
            this.x5WebView.clearHistory();
        }
    }

    public void showScrollBars(byte unused) {
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
    }

    public void goBackOrForward(int steps) {
        if (!this.useX5Core) {
            this.systemWebView.goBackOrForward(steps);
        } else {
            this.x5WebView.goBackOrForward(steps);
        }
    }

    public void restoreState(Bundle bundle) {
        if (!this.useX5Core) {
            this.systemWebView.restoreState(bundle);
        } else {
            this.x5WebView.restoreState(bundle);
        }
    }

    /**
     * On X5 the flag is dropped when the settings extension is null.
     */
    public void setPageSolarEnabled(boolean enabled) {
        if (!this.useX5Core) {
            this.systemWebView.setPageSolarEnabled(enabled);
        } else if (this.x5WebView.getSettingsExtension() != null) {
            this.x5WebView.getSettingsExtension().setPageSolarEnableFlag(enabled);
        }
    }

    /**
     * The system engine ignores distance; only X5 receives it.
     */
    public boolean pageUp(boolean top, int distance) {
        if (!this.useX5Core) {
            return this.systemWebView.pageUp(top);
        }
        return this.x5WebView.pageUp(top, distance);
    }

    public View getContentView() {
        if (!this.useX5Core) {
            return this.systemWebView;
        }
        return this.x5WebView.getView();
    }

    public void clearCache(boolean includeDiskFiles) {
        if (!this.useX5Core) {
            this.systemWebView.clearCache(includeDiskFiles);
        } else {
            this.x5WebView.clearCache(includeDiskFiles);
        }
    }

    @Override
    public boolean canScrollForward(int orientation) {
        return this.interceptEnabled;
    }

    public boolean pageDown(boolean bottom, int distance) {
        if (!this.useX5Core) {
            return this.systemWebView.pageDown(bottom);
        }
        return this.x5WebView.pageDown(bottom, distance);
    }

    /**
     * Returns 0 on the system engine even after layout. On X5 it is the engine view's current
     * height, which is 0 before layout unless the constructor pre-laid it out.
     */
    public int getWebViewHeight() {
        int height = 0;
        if (this.useX5Core) {
            height = this.x5WebView.getView().getHeight();
        }
        return height;
    }

    public int getWebViewWidth() {
        int width = 0;
        if (this.useX5Core) {
            width = this.x5WebView.getView().getWidth();
        }
        return width;
    }

    public boolean canGoBack() {
        if (!this.useX5Core) {
            return this.systemWebView.canGoBack();
        }
        return this.x5WebView.canGoBack();
    }

    public boolean canGoForward() {
        if (!this.useX5Core) {
            return this.systemWebView.canGoForward();
        }
        return this.x5WebView.canGoForward();
    }

    @Deprecated
    public Picture capturePicture() {
        if (!this.useX5Core) {
            Object result = ReflectUtils.invokeNoArgMethod(this.systemWebView, "capturePicture");
            return result == null ? null : (Picture) result;
        }
        return this.x5WebView.capturePicture();
    }

    @Override
    public boolean canScrollBackward(int orientation) {
        return this.interceptEnabled;
    }

    /**
     * Pauses the X5 engine and hides any selection view; does nothing on the system engine.
     */
    public void deactive() {
        if (this.useX5Core) {
            this.x5WebView.deactive();
            if (this.selectionView != null) {
                this.selectionView.dismiss();
            }
        }
    }

    /**
     * Tear-down order: the X5 extension client is released while getChromeClientExtension can
     * still reach it. Then listeners and clients are detached, the engine is destroyed, and
     * finally the context is dropped and the JS bridge host is released. The X5-only setters
     * called here do nothing on the system engine.
     */
    public void destroy() {
        IX5WebChromeClientExtension chromeExtension = getChromeClientExtension();
        if ((chromeExtension != null) && ((chromeExtension instanceof WebViewExtensionClient))) {
            ((WebViewExtensionClient) chromeExtension).release();
        }
        setDownloadListener((DownloadListener) null);
        setPageClient((DefaultWebViewClient) null);
        setChromeClientExtension((IX5WebChromeClientExtension) null);
        setScrollListener((IX5ScrollListener) null);
        IX5WebView webView = getX5WebView();
        if (webView != null) {
            webView.getView().setOnLongClickListener(null);
        }
        if (this.useX5Core) {
            this.x5WebView.destroy();
        } else {
            // Uses reflection on the platform's WebViewClassic to reach a list-box dialog still
            // held by it. The dialog's cancel listener is cleared and pending CANCEL messages are
            // removed from its handler. A missing class or field throws, and the exception is
            // swallowed, which skips the step.
            try {
                Class webViewClassicClass = Class.forName("android.webkit.WebViewClassic");
                Class[] parameterTypes = {WebView.class};
                Object[] arguments = {this.systemWebView};
                Object webViewClassic = ReflectUtils.invokeStaticMethod(webViewClassicClass, "fromWebView", parameterTypes, arguments);
                if (webViewClassic != null) {
                    Object mListBoxDialog = ReflectUtils.getField(webViewClassic, "mListBoxDialog");
                    if (mListBoxDialog != null) {
                        Dialog dialog = (Dialog) mListBoxDialog;
                        dialog.setOnCancelListener(null);
                        int CANCEL = (Integer) ReflectUtils.getField(mListBoxDialog, "CANCEL");
                        Handler mListenersHandler = (Handler) ReflectUtils.getField(mListBoxDialog, "mListenersHandler");
                        mListenersHandler.removeMessages(CANCEL);
                    }
                }
            } catch (Exception e) {
            }
            this.systemWebView.destroy();
            // After destroy, clears the static sConfigCallback in BrowserFrame and removes that
            // same callback from ViewRoot's static sConfigCallbacks list. The removal holds the
            // list's lock, so those static fields no longer reference the callback. Failures are
            // swallowed as above.
            try {
                ComponentCallbacks configCallback = (ComponentCallbacks) ReflectUtils.getStaticField("android.webkit.BrowserFrame", "sConfigCallback");
                if (configCallback != null) {
                    ReflectUtils.setStaticField("android.webkit.BrowserFrame", "sConfigCallback", (Object) null, (Object) null);
                    Object configCallbacks = ReflectUtils.getStaticField("android.view.ViewRoot", "sConfigCallbacks");
                    if (configCallbacks != null) {
                        List callbackList = (List) configCallbacks;
                        synchronized (callbackList) {
                            callbackList.remove(configCallback);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        this.appContext = null;
        // jsBridge is released only if attachJsBridge or getOrCreateJsBridge set it.
        if (this.jsBridge != null) {
            this.jsBridge.release();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
       return super.dispatchTouchEvent(event);
    }

    /**
     * The system engine notifies the navigation listener here directly. On X5, the history client
     * from initWebView does it, and video sniffing for the active tab is stopped.
     */
    public void goBackPage() {
        if (!this.useX5Core) {
            this.systemWebView.goBack();
            if (this.navigationListener != null) {
                this.navigationListener.onPageChanged(this);
            }
        } else {
            this.x5WebView.goBack();
            SniffCache.stopActiveTab(this.x5WebView, BrowserEngine.getInstance(), true);
        }
    }

    public void setInitialScale(int scale) {
        if (this.useX5Core) {
            this.x5WebView.setInitialScale(scale);
        }
    }

    /**
     * Same split as goBackPage, moving forward instead.
     */
    public void goForwardPage() {
        if (!this.useX5Core) {
            this.systemWebView.goForward();
            if (this.navigationListener != null) {
                this.navigationListener.onPageChanged(this);
            }
        } else {
            this.x5WebView.goForward();
            SniffCache.stopActiveTab(this.x5WebView, BrowserEngine.getInstance(), true);
        }
    }

    /**
     * Returns the existing host, or creates one bound to the active engine and keeps it, so
     * repeated calls share one host.
     */
    JsBridgeHost getOrCreateJsBridge() {
        if (this.jsBridge != null) {
            return this.jsBridge;
        }
        if (this.useX5Core) {
            this.jsBridge = new X5JsHost(this.x5WebView);
        } else {
            this.jsBridge = new SysJsBridge(this.systemWebView);
        }
        return this.jsBridge;
    }

    public String getTitle() {
        if (!this.useX5Core) {
            return this.systemWebView.getTitle();
        }
        return this.x5WebView.getTitle();
    }

    public String getUrl() {
        if (!this.useX5Core) {
            return this.systemWebView.getUrl();
        }
        return this.x5WebView.getUrl();
    }

    /**
     * Creates the host if needed and registers its JS objects. Calling it again adds fresh wrapper
     * objects for the same host under the same names.
     */
    public void initJsBridge() {
        attachJsBridge(getOrCreateJsBridge());
    }

    /**
     * Wraps the engine's settings on the first call and caches the wrapper. The engine is fixed at
     * construction, so the cached wrapper always matches it.
     */
    public WebSettingsWrapper getWebSettings() {
        WebSettingsWrapper settings;
        if (this.webSettings != null) {
            settings = this.webSettings;
        } else if (this.useX5Core) {
            this.webSettings = new WebSettingsWrapper(this.x5WebView.getSettings());
            settings = this.webSettings;
        } else {
            this.webSettings = new WebSettingsWrapper(this.systemWebView.getSettings());
            settings = this.webSettings;
        }
        return settings;
    }

    public boolean isSelectMode() {
        if (!this.useX5Core) {
            return false;
        }
        return this.x5WebView.isSelectionMode();
    }

    /**
     * Returns null on the system engine; initWebView calls it only inside its X5 branch.
     */
    public IX5WebSettingsExtension getSettingsExtension2() {
        IX5WebSettingsExtension settingsExtension = null;
        if (this.useX5Core) {
            settingsExtension = this.x5WebView.getX5WebViewExtension().getSettingsExtension();
        }
        return settingsExtension;
    }

    public IX5WebChromeClientExtension getChromeClientExtension() {
        IX5WebChromeClientExtension chromeExtension = null;
        if (this.useX5Core) {
            chromeExtension = this.x5WebView.getX5WebViewExtension().getWebChromeClientExtension();
        }
        return chromeExtension;
    }

    public void invalidateContent() {
        if (this.useX5Core) {
            this.x5WebView.invalidateContent();
        }
    }

    /**
     * On X5, video sniffing for the active tab is stopped after the load starts, as in goBackPage
     * and goForwardPage.
     */
    public void loadUrl(String url) {
        if (this.useX5Core) {
            this.x5WebView.loadUrl(url);
            SniffCache.stopActiveTab(this.x5WebView, BrowserEngine.getInstance(), true);
        } else {
            this.systemWebView.loadUrl(url);
        }
    }

    public void forceSyncOffset() {
        if (this.useX5Core) {
            this.x5WebView.forceSyncOffsetToCore();
        }
    }

    public boolean isX5Enabled() {
        return this.useX5Core;
    }

    /**
     * Null on X5; getX5WebView is the counterpart and returns null on the system engine.
     */
    public WebView getSystemWebView() {
        WebView webView = null;
        if (!this.useX5Core) {
            webView = this.systemWebView;
        }
        return webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    public IX5WebView getX5WebView() {
        return this.x5WebView;
    }

    public void pauseAudio() {
        if (this.useX5Core) {
            this.x5WebView.pauseAudio();
        }
    }

    public void playAudio() {
        if (this.useX5Core) {
            this.x5WebView.playAudio();
        }
    }

    public void reload() {
        if (!this.useX5Core) {
            this.systemWebView.reload();
        } else {
            this.x5WebView.reload();
        }
    }

    public void removeSelectionView() {
        if (this.selectionView != null) {
            this.selectionView.dismiss();
        }
    }

    public SelectionView getSelectionView() {
        return this.selectionView;
    }

    @Override
    public void setBackgroundColor(int color) {
        if (!this.useX5Core) {
            this.systemWebView.setBackgroundColor(color);
        } else {
            this.x5WebView.setBackgroundColor(color);
        }
    }

    public void stopLoading() {
        if (!this.useX5Core) {
            this.systemWebView.stopLoading();
        } else {
            this.x5WebView.stopLoading();
        }
    }

    /**
     * Re-skins the selection view, then reapplies night mode from the loader's current state.
     */
    public void updateSkin() {
        if (this.selectionView != null) {
            this.selectionView.switchSkin();
        }
        applyNightMode(BrowserEngine.getInstance().getLoader().isNightMode());
    }

    /**
     * Like createSelectionView but with mode 0, keyed on x5WebView instead of useX5Core, and
     * adding the view before linking it. Does nothing if a selection view already exists.
     */
    public void ensureSelectionView() {
        if ((this.selectionView == null) && (this.x5WebView != null)) {
            this.selectionView = new SelectionView(getContext(), this, 0);
            addView(this.selectionView, new FrameLayout.LayoutParams(this.selectionView.getSelectionWidth(), this.selectionView.getSelectionHeight()));
            this.selectionView.attachWebView(this.x5WebView);
            this.x5WebView.setSelectListener(this.selectionView);
        }
    }
}
