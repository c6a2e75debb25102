/*
 * Hosts the skin-store web page inside a settings page and keeps that page in step with the skin
 * loader and with network changes. The constructor registers this view with the skin loader and
 * the connectivity source. It builds the web view at once if isX5Ready holds; otherwise it
 * registers as an engine load listener and leaves webView null. Links go through
 * StoreWebViewClient, which throttles and de-duplicates them and hands "new page" links to the
 * settings callback. Loader callbacks are posted to the main looper and passed to the page as
 * JavaScript calls, and detaching from the window undoes the registrations and destroys the web
 * view.
 */
package com.tencent.mtt.browser.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.resource.ValueSink;
import com.tencent.mtt.base.resource.WebSkinCache;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.base.webview.DelegatingWebClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.SettingActionListener;
import com.tencent.mtt.browser.setting.SettingsPageLifecycle;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * 皮肤商店
 */
public class SkinStoreView2 extends FrameLayout implements ValueSink, ConnectivityListener,
        EngineConfig.SkinDownloadListener, SettingsPageLifecycle {
    /**
     * Loader taken in registerSkinListeners, which the constructor always calls, so it is non-null
     * by the time onDetachedFromWindow removes this listener.
     */
    private SkinManager skinObserver;
    /**
     * Stays true until onPageShown first loads the store address with a web view present, so later
     * shows do not reload the page.
     */
    private boolean firstLoad = true;
    private Bundle arguments;
    private PageStack functionWindow;
    BrowserWebView webView;
    /**
     * Time in ms of the last navigation that passed the filter; a link within 1000 ms of it is
     * swallowed.
     */
    long lastNavigateTime = 0;
    /**
     * Set only when there is no network at construction; onBroadcast reloads once on reconnect and
     * then clears it.
     */
    private boolean connectionLost = false;
    /**
     * Last accepted link that does not start with "qb"; onPageShown empties it so the same link
     * can be followed again after the page returns.
     */
    private String lastUrl = "";
    /**
     * Receives events from dispatchWebEvent; while it is null those events are dropped.
     */
    SettingActionListener settingCallback;

    public SkinStoreView2(Context context, Bundle arguments, PageStack functionWindow) {
        super(context);
        this.arguments = arguments;
        this.functionWindow = functionWindow;
        // Registration runs in the constructor, so the loader and the connectivity source can call
        // this view before it is attached.
        registerSkinListeners();
    }

    private void registerSkinListeners() {
        skinObserver = BrowserEngine.getInstance().getLoader();
        skinObserver.addListener(this);

        // When the engine is not ready, webView stays null, which is why every web-facing method
        // here checks it for null first.
        if (EngineConfig.getInstance().isX5Ready()) {
            addWebView();
        } else {
            EngineConfig.getInstance().addLoadListener(this);
        }
        // Recording the offline state now lets the first connectivity broadcast that reports a
        // connection trigger a reload.
        if (!Apn.isNetworkConnected())
            connectionLost = true;
        BrowserEngine.getInstance().getBrowserLoader().addConnectivityListener(this);
    }

    private void addWebView() {
        createWebView();
        // -1 is MATCH_PARENT, so the web view fills this frame in both directions.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        addView(webView, layoutParams);
        webView.getContentView().setFocusableInTouchMode(true);
        webView.getContentView().setBackgroundColor(
                ResourceHelper.getColor(R.color.theme_home_color_bkg));
    }

    /**
     * Reapplies the skin and the themed background to an existing web view; does nothing before
     * the web view is built.
     */
    public void refreshBackground() {
        if (webView != null && webView.getContentView() != null) {
          webView.updateSkin();
            webView.getContentView().setBackgroundColor(
                    ResourceHelper.getColor(R.color.theme_home_color_bkg));
            // postInvalidate only schedules a redraw, so the caller need not be on the UI thread.
            webView.getContentView().postInvalidate();
        }
    }

    /**
     * The null guard keeps an existing web view, so repeated calls do not replace it or lose its
     * settings.
     */
    private void createWebView() {
        if (webView == null) {
           webView = new BrowserWebView(BrowserEngine.getInstance().getContext());
            applyWebSettings();
            webView.getWebSettings().setDatabasePath(SettingsPaths.getSettingPath(0));
          DelegatingWebClient delegatingWebClient = new DelegatingWebClient(webView);
          webView.setNavigationListener(delegatingWebClient);
            webView.setPageClient(new StoreWebViewClient());
            webView.getWebSettings().setLoadWithOverviewMode(true);

          // Over-scroll is handed to the page stack so the host can react to it; with no page
          // stack it reports not handled.
          webView.setScrollListener(new IX5ScrollListener() {
                @Override
                public boolean onOverScroll(int scrollX, int scrollY, int l, int t,
                        int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                        int maxOverScrollY, boolean isTouchEvent) {
                    if (functionWindow == null)
                        return false;
                    return functionWindow.dispatchHostEvent(scrollX, scrollY, l, t, scrollRangeX,
                            scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
                }
            });
        }
    }

    /**
     * Forwards an event code and its bundle to the settings callback, if one is set.
     */
    void dispatchWebEvent(int infoEvent, Bundle bundle) {
        if (settingCallback != null)
            settingCallback.onAction(infoEvent, bundle);
    }

    public class StoreWebViewClient extends DefaultWebViewClient {

        public StoreWebViewClient() {
        }

        /**
         * Returning true keeps the web view from loading the link. The time gate runs first. For
         * example, if a link was accepted at 4500 ms, a click at 5000 ms is dropped because 500 <=
         * 1000, while one at 5600 ms goes on to the duplicate check.
         */
        @Override
        public boolean shouldOverrideUrlLoading(BrowserWebView webView, String url) {
            long now = System.currentTimeMillis();
            if (TextUtils.isEmpty(url) || now - lastNavigateTime <= 1000) {
                return true;
            }

            // 不以qb开头的链接，跳过与上一次相同的链接
            if (!url.startsWith("qb")) {
                if (!TextUtils.isEmpty(lastUrl) && lastUrl.equals(url)) {
                    return true;
                }
                lastUrl = url;
            }

            lastNavigateTime = now;

            // A link carrying isnewpage=true is not loaded here. It is sent as event 35 with the
            // link under "card_store_url", plus the decoded titlename= value, cut at '&', under
            // "card_store_name" when that value is not empty.
            if (!TextUtils.isEmpty(url) && url.contains("isnewpage=true")) {
                Bundle bundle = new Bundle();
                bundle.putString("card_store_url", url);
                if (url.contains("titlename=")) {
                    String cardName = UrlUtils.decode(UrlUtils.getValueByKey(url,
                            url.toLowerCase(), "titlename=", '&'));
                    if (!TextUtils.isEmpty(cardName)) {
                        bundle.putString("card_store_name", cardName);
                    }
                }
                dispatchWebEvent(35, bundle);
            } else {
                // Any other link is handled by the default client, whose result decides whether
                // the web view loads it.
                return super.shouldOverrideUrlLoading(webView, url);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(BrowserWebView webview, String url) {
            // A response from the skin cache wins; the default client's interception runs only
            // when the cache returns null.
            WebSkinCache skinCache = WebSkinCache.getInstance();
            WebResourceResponse response = skinCache.getCachedResponse(url);
            if (response == null)
                response = super.shouldInterceptRequest(webview, url);
            return response;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void applyWebSettings() {
        if (webView != null) {
            webView.getWebSettings().setJavaScriptEnabled(true);
            webView.getWebSettings().setDomStorageEnabled(true);
            webView.getWebSettings().setDatabaseEnabled(true);
            AppSettings settings = BrowserEngine.getInstance().getAppSettings();
            if (settings != null && webView.getSettingsExtension2() != null)
                webView.getSettingsExtension2().setFitScreen(settings.isFitScreen());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public void onPageShown() {
        this.lastUrl = "";
        String szURL = "http://skin-store.example/skin/store";
        // Paired with onPageLeave in onPageHidden, which uses the same arguments.
        BrowserEngine.getInstance().getSettingManager().onPageEnter(null, 3, 1);

        // If the web view did not exist at the first show, firstLoad stays true and a later show
        // loads the page.
        if (firstLoad && webView != null) {
            firstLoad = false;
            webView.loadUrl(szURL);
        }
    }

    @Override
    public void onPageHidden() {
        // Marks the skin store as inactive before reporting that the page was left.
        BrowserEngine.getInstance().getSettings().setSkinStoreActive(false);
        BrowserEngine.getInstance().getSettingManager().onPageLeave(null, 3, 1);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * The group and entry callbacks without a body are ignored by this view.
     */
    @Override
    public void putGroup(String groupName) {
    }

    @Override
    public void storeEntry(int resourceId, String absPath) {
    }

    @Override
    public void recordEntry(int resourceId, String absPath) {
    }

    @Override
    public void updateEntry(int resourceId, String absPath) {
    }

    @Override
    public void putEntry(int resourceId, final String absPath) {
        // Loader callbacks may arrive off the UI thread, so the JavaScript call is posted to the
        // main looper. webView is checked again inside the runnable because a detach can null it
        // between the post and the run.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    // absPath is placed between double quotes as the single argument of the page
                    // function x5onSkinUnzip.
                    webView.loadUrl("javascript:x5onSkinUnzip(\"" + absPath + "\");");
                }
            }

        });
    }

    @Override
    public void removeGroup(final String groupName) {
        // The one-time stat is reported only for the "wallpaper_custom" group, but the page is
        // told about the switch for any group name, empty included.
        if (!TextUtils.isEmpty(groupName)) {
            if (groupName.equals("wallpaper_custom")) {
                StatManager3.getInstance().reportBehaviorOnce("N443");
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:x5onSkinSwitch(\"" + groupName + "\");");
                }
            }
        });
    }

    /**
     * Reports a replaced entry to the page through x5onSkinDelete, using the same main-looper post
     * and null check as putEntry.
     */
    @Override
    public void replaceEntry(int resourceId, final String absPath) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:x5onSkinDelete (\"" + absPath + "\");");
                }
            }

        });
    }

    /**
     * Sends the same x5onSkinUnzip call as putEntry.
     */
    @Override
    public void addEntry(int resourceId, final String absPath) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("javascript:x5onSkinUnzip(\"" + absPath + "\");");
                }
            }

        });
    }

    /**
     * Only connectivity broadcasts matter. A reload needs three things: the network is back, a web
     * view exists, and the view was offline at construction. Clearing the flag keeps later
     * broadcasts from reloading again.
     */
    @Override
    public void onBroadcast(Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            boolean ret = Apn.isNetworkConnected();
            if (ret && webView != null && connectionLost) {
                webView.reload();
                connectionLost = false;
            }
        }
    }

    /**
     * Reverses the constructor's registrations. Setting webView to null makes any runnables still
     * queued skip their JavaScript call. Nothing in this class builds a new web view afterwards,
     * so the view cannot be reused after detaching.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        skinObserver.removeListener(this);
        if (webView != null) {
            removeView(webView);
            // the page's JS bridge lets its modules go with the web view
            if (webView.getMenuHelper() != null) webView.getMenuHelper().onWebViewDestroyed();
            webView.destroy();
            webView = null;
        }
        BrowserEngine.getInstance().getBrowserLoader().removeConnectivityListener(this);
    }

    /**
     * The callback that dispatchWebEvent uses for new-page events; pass null to stop them.
     */
    public void setActionListener(SettingActionListener callback) {
        this.settingCallback = callback;
    }

    @Override
    public void onSkinLoadStart() {

    }
}
