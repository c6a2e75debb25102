/*
 * Shows an extracted article in a reading view made of a toolbar over a web view, and appends
 * further pages as the reader scrolls. Extracted data arrives in onPageDataReceived, which loads a
 * local template; onPageLoadProgress then calls onEnter, which injects the first page through
 * InitPageData. Scrolling near the bottom posts message 2, and loadNextPage drives a second,
 * off-screen web view to the next page. That view's availability check and extraction callbacks
 * feed insertPage, which appends each page through InsertPageData. The next-page fields,
 * loadingPage, retryCount and destroyed are shared by all of these paths; touches are classified
 * in dispatchTouchEvent into page-up/page-down taps and a rightward close swipe.
 */
package com.tencent.mtt.browser.x5.readmode;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.base.utils.MotionEvents;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebChromeClient;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.base.webview.DelegatingWebClient;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.ScrollWebClient;
import com.tencent.mtt.base.webview.WebSettingsWrapper;
import com.tencent.mtt.base.webview.WebViewExtensionClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.x5.x5webview.SelectionView;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ReadModeCallback, so the page client's onEnter and onExit calls come back into
 * this class through the listener field.
 */
public class ReadModeView extends SkinLinearLayout
        implements View.OnClickListener, LongClickListener, BrowserPage, ReadModeCallback, ReadModeHost,
                   SelectionView.SelectListener {

    /**
     * Net finger movement since ACTION_DOWN on each axis; every move adds the step from the
     * previous point, so the sum equals current position minus the down position.
     */
    private float totalDeltaX;
    private float totalDeltaY;
    private View toolbar;
    private BrowserWebView webView;
    /**
     * Off-screen web view that loads or clicks through to the next page so its content can be
     * extracted and appended; created lazily by createHiddenWebView.
     */
    BrowserWebView hiddenWebView = null;
    private QBImageView2 backButton;
    private QBImageView2 collectButton;
    private QBImageView2 moreButton;
    /**
     * The web view that first delivered page data; loadSourceUrl navigates it back to a page when
     * read mode is closed.
     */
    private IX5WebView sourceWebView = null;
    /**
     * Plain URL of the next page; cleared whenever the next page is instead reached by script, so
     * at most one of nextPageUrl and hasNextPage normally drives loadNextPage.
     */
    String nextPageUrl = null;
    boolean hasNextPage = false;
    /**
     * The "javascript:" link text of the next page, searched for in the hidden page when no node
     * id is known.
     */
    String nextPageJs = "";
    String nextPageNodeId = "";
    String tip = null;
    String book = null;
    String pageType = null;
    String category = null;
    String contentType = null;
    /**
     * Set while a next-page load is in flight and cleared by the hidden view's callbacks;
     * loadNextPage does nothing while it is true.
     */
    boolean loadingPage = false;
    /**
     * Reset to false at each load and set to true only by the hidden view's onReceivedError, so an
     * unavailable result can tell a failed load from a page without readable content.
     */
    boolean hiddenPageLoaded = false;
    private Context context = null;
    /**
     * Message 2 requests the next page; removing queued copies first collapses the bursts of
     * requests that repeated scroll events post.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    removeMessages(2);
                    loadNextPage(nextPageUrl);
                    break;
            }
        }
    };
    private ReadModeCallback listener;
    private String articleTitle;
    private String articleContent;
    /**
     * Becomes true once the template has loaded with article content; scroll-triggered loading
     * waits for it.
     */
    private boolean pageLoaded = false;
    /**
     * Count of consecutive failed next-page loads; scroll-triggered loading stops at 3 and a
     * successful check resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Number shown on the next page to be injected; starts at 1 for the first page and grows by
     * one per injected page.
     */
    private int pageNo = 1;
    /**
     * Set before teardown or closing so late extraction callbacks are ignored.
     */
    public boolean destroyed = false;
    private long savedBytes = 0;
    /**
     * Maps each image URL to the URL of the page it came from, filled by loadImagePages; it also
     * keeps the same image from being listed twice.
     */
    private HashMap<String, String> urlSourceMap = new HashMap<String, String>();
    /**
     * Copies of the events of the current gesture, kept only until the first move.
     */
    private ArrayList<MotionEvent> pendingEvents = null;
    /**
     * 0 means no gesture, 1 means down without movement yet, 2 means the finger has moved.
     */
    private int touchState = 0;
    private long downTime = 0;
    private float downX;
    private float downY;
    private int toolbarPadX = ResourceHelper.getDimensionPixelSize(R.dimen.a_5);
    private int toolbarPadY = ResourceHelper.getDimensionPixelSize(R.dimen.a_6);
    /**
     * Set once loadSourceUrl has run its navigation, so it happens at most once and destroy skips
     * its page-count report.
     */
    private boolean urlLoaded = false;
    public boolean closeRequested = false;
    /**
     * Guards the end-of-content marker so it is injected only once even when loadNextPage keeps
     * being called with nothing left.
     */
    private boolean endScriptSent;
    public boolean imageMode = false;
    private FrameLayout webContainer;
    private SelectionView selectView;
    /**
     * Title of the most recently injected page, used to decide whether the next page shows its own
     * title.
     */
    private String lastTitle;
    /**
     * Title and URL of the tab's page at construction time, i.e. the page read mode was opened
     * from; used for sharing and for the first page's source link.
     */
    private String currentTitle;
    private String currentUrl;

    /**
     * Builds a vertical layout with a fixed-height toolbar on top and a weighted frame holding the
     * web view and selection overlay below, then registers with ReadModeManager until destroy
     * unregisters it.
     */
    public ReadModeView(Context context) {
        super(context);
        this.context = context;
        this.endScriptSent = false;
        setOrientation(VERTICAL);
        this.webView = new BrowserWebView(this.context);
        boolean isNightMode = BrowserEngine.getInstance().getLoader().isNightMode();

        // In night mode the content background is painted black before any page loads, so the
        // first frame does not flash light.
        if (isNightMode) {
            this.webView.getContentView().setBackgroundColor(Color.BLACK);
        }

        webContainer = new FrameLayout(context);
        toolbar = createToolbar();
        // Weight 0 keeps the toolbar at its dimension height; the content frame's weight of 1
        // takes all remaining height.
        LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceHelper.getDimensionPixelSize(R.dimen.ez), 0.0F);
        toolbar.setLayoutParams(toolbarParams);
        addView(toolbar);
        webContainer.addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        addView(webContainer, contentParam);
        this.listener = this;
        setupWebView();
        // Read the current tab before read mode opens its own page, so title and URL refer to the
        // article's source page.
        BrowserTab currentTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        if (currentTab != null) {
            BrowserPage currentPage = currentTab.getPage();
            if (currentPage != null) {
                currentTitle = currentPage.getTitle();
                currentUrl = currentPage.getUrl();
            }
        }

        ReadModeManager.getInstance().setListener(this);
    }

    /**
     * Prepares extracted HTML for the template: every image gets an onload hook, runs of two
     * full-width spaces are dropped and line breaks become paragraph tags; for example "<img
     * src=a>" becomes "<img onload="x5readmode_img_onload(this)" src=a>", and null becomes "".
     */
    public static String formatContent(String content) {
        if (content == null) {
            content = "";
        } else {
            content = content.replaceAll("<img ",
                    new StringBuilder().append("<img onload=\"").append("x5readmode_img_onload").append("(this)\" ").toString())
                                      .replaceAll("　　", "")
                                      .replaceAll("<br>", "<p>");
        }

        return content;
    }

    /**
     * Configures the visible reading web view: storage paths, user agent, reader preferences, the
     * selection overlay, and clients that start the first page and trigger loading of later pages
     * while scrolling.
     */
    private void setupWebView() {
        WebSettingsWrapper webSettings = this.webView.getWebSettings();
        webSettings.setAppCachePath(getContext().getDir("appcache", 0).getPath());
        webSettings.setDatabasePath(getContext().getDir("databases", 0).getPath());
        webSettings.setGeolocationDatabasePath(getContext().getDir("geolocation", 0).getPath());
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgent(SettingsPaths.getUserAgent());
        IX5WebSettingsExtension ext = this.webView.getSettingsExtension2();

        if (ext != null) {
            ext.setEnableUnderLine(BrowserEngine.getInstance().getPreferences().isUnderlineEnabled());
            ext.setFitScreen(BrowserEngine.getInstance().getPreferences().isFitToScreen());
        }

        this.webView.setNavigationListener(new DelegatingWebClient(this.webView));
        // The selection overlay shares the web view's frame so it can be positioned over the
        // content by moveSelectionView.
        this.selectView = new SelectionView(this.context, this, 2);
        this.selectView.setWebView(this.webView.getX5WebView());
        webContainer.addView(this.selectView,
                new FrameLayout.LayoutParams(this.selectView.getSelectionWidth(), this.selectView.getSelectionHeight()));
        this.webView.getX5WebView().setSelectListener(this.selectView);
        X5PageContainer.applyScrollbarStyle(this.webView.getX5WebView());
        this.webView.setPageClient(new DefaultWebViewClient() {
            @Override
            public void onReceivedError(BrowserWebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (listener != null) {
                    listener.onExit();
                }
            }

            @Override
            public void onPageLoadProgress(BrowserWebView view, String url, int progress) {
                super.onPageLoadProgress(view, url, progress);

                // Only the template load that follows onPageDataReceived has articleContent set;
                // onEnter clears it, so the first page is injected once even though progress is
                // reported many times.
                if (ReadModeView.this.listener != null && ReadModeView.this.articleContent != null) {
                    ReadModeView.this.listener.onEnter();
                    ReadModeView.this.pageLoaded = true;
                }
            }

            // Links tapped in the reading view leave read mode and open in the browser; returning
            // true keeps the reading view on the template.
            @Override
            public boolean shouldOverrideUrlLoading(BrowserWebView view, String url) {
                BrowserEngine.getInstance().getTabManager().switchToPage(151);
                BrowserEngine.getInstance().openUrl(url, (byte) 0, 33);
                return true;
            }
        });
        this.webView.setScrollClient(new ScrollWebClient(this.webView) {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

                if (ReadModeView.this.webView != null) {
                    // Requests the next page once the previous scroll position is within two
                    // screen heights of the content end; for example, with content height 5000 and
                    // view height 1000, scrolling past 3000 triggers it.
                    if ((oldScrollY >= ReadModeView.this.webView.getX5WebView().getContentHeight() -
                            getViewHeight() * 2) && ReadModeView.this.pageLoaded) {
                        if (ReadModeView.this.retryCount < 3) {
                            ReadModeView.this.scheduleNextPage();
                        }
                    }
                }
            }
        });
        this.webView.setChromeClientExtension(new WebViewExtensionClient(this.webView, 2));
    }

    /**
     * Builds the toolbar row: back button at the left, a weighted spacer pushing the other two
     * buttons to the right edge, then the collect and more buttons, all of width a2r and with this
     * view as click listener.
     */
    private SkinLinearLayout createToolbar() {
        int toolbarHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ez);
        SkinLinearLayout toolbarLayout = new SkinLinearLayout(this.context);
        toolbarLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toolbarHeight));
        toolbarLayout.setBackgroundDrawable(
                ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_bkg_normal));
        toolbarLayout.setOrientation(HORIZONTAL);
        int k = ResourceHelper.getDimensionPixelOffset(R.dimen.a2r);
        this.backButton = new QBImageView2(this.context);
        this.backButton.setLayoutParams(new LinearLayout.LayoutParams(k, LinearLayout.LayoutParams.MATCH_PARENT));
        this.backButton.setImageDrawable(
                ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_toolbar_btn_back_fg_normal));
        this.backButton.setOnClickListener(this);
        toolbarLayout.addView(this.backButton);
        SkinLinearLayout spacer = new SkinLinearLayout(this.context);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
                1.0F);
        toolbarLayout.addView(spacer, spacerParams);
        this.collectButton = new QBImageView2(this.context);
        this.collectButton.setImageDrawable(
                ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.collect_tt));
        LinearLayout.LayoutParams collectParams = new LinearLayout.LayoutParams(k, LinearLayout.LayoutParams.MATCH_PARENT);
        collectParams.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a_1);
        this.collectButton.setLayoutParams(collectParams);
        this.collectButton.setOnClickListener(this);
        this.collectButton.setPadding(this.toolbarPadX, this.toolbarPadY, 0, this.toolbarPadY);
        toolbarLayout.addView(this.collectButton);
        this.moreButton = new QBImageView2(this.context);
        this.moreButton.setImageDrawable(
                ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.collect_more));
        collectParams = new LinearLayout.LayoutParams(k, LinearLayout.LayoutParams.MATCH_PARENT);
        this.moreButton.setPadding(0, this.toolbarPadY, 0, this.toolbarPadY);
        this.moreButton.setLayoutParams(collectParams);
        this.moreButton.setOnClickListener(this);
        toolbarLayout.addView(this.moreButton);
        return toolbarLayout;
    }

    @Override
    public DialogInterface.OnCancelListener getCancelListener() {
        return null;
    }

    /**
     * Switches the web content between day and night rendering (true means day) and redraws the
     * content and toolbar so the skin change shows at once.
     */
    public void applyDayNightSkin(int type) {
        if (this.webView != null) {
            IX5WebSettingsExtension ext = this.webView.getSettingsExtension2();

            if (ext != null) {
                ext.setDayOrNight(!BrowserEngine.getInstance().getLoader().isNightMode());
            }

            this.webView.getContentView().invalidate();
        }

        this.toolbar.invalidate();

        if (this.webView != null) {
            X5PageContainer.applyScrollbarStyle(this.webView.getX5WebView());
        }
    }

    /**
     * Running total shown and reset by showSavedBytesToast.
     */
    public void addSavedBytes(long bytes) {
        this.savedBytes += bytes;
    }

    @Override
    public SelectionView getSelectionView() {
        return this.selectView;
    }

    @Override
    public void moveSelectionView(Point point) {
        // Places the overlay's top-left corner at the given point through its frame margins.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.selectView.getLayoutParams();
        params.gravity = 51;
        params.leftMargin = point.x;
        params.topMargin = point.y;
    }

    @Override
    public void onHitTest(IX5WebViewBase.HitTestResult result) {
        if (this.selectView != null) {
            this.selectView.showHitTestMenu(result);
        }
    }

    /**
     * Handles read-mode data extracted from a browser page. Data from the hidden view is skipped
     * here because its pages are appended through the hidden view's own callbacks. The next-page
     * fields are refreshed, and the article is either sent to the image viewer or loaded into the
     * template, where onPageLoadProgress and onEnter inject it.
     */
    public void onPageDataReceived(IX5WebView x5WebView, HashMap<String, String> data) {
        if (!this.destroyed) {
            if (this.sourceWebView == null) {
                this.sourceWebView = x5WebView;
            }

            if (x5WebView != this.hiddenWebView) {
                this.nextPageUrl = data.get("nextpageurl");

                // A "javascript:" next-page link cannot be opened as a URL, so the source page is
                // loaded into the hidden view where that link can later be clicked.
                if (hasJavascriptUrl(this.nextPageUrl)) {
                    this.hasNextPage = true;
                    this.nextPageNodeId = data.get("jsnodeid");
                    this.nextPageJs = this.nextPageUrl;
                    this.nextPageUrl = null;

                    if (this.hiddenWebView == null) {
                        createHiddenWebView();
                    }

                    this.hiddenWebView.loadUrl(this.currentUrl);
                } else {
                    this.hasNextPage = false;
                    this.nextPageJs = null;
                }

                this.tip = data.get("tip");
                this.book = data.get("book");
                this.pageType = data.get("pagetype");
                this.category = data.get("category");
                this.contentType = data.get("contenttype");

                if (!TextUtils.isEmpty(this.tip) && !TextUtils.isEmpty(this.book)) {
                }

                if (TextUtils.isEmpty(nextPageUrl)) {
                }

                this.articleTitle = data.get("title");
                // The content is kept until onEnter injects it; a non-null value is what lets
                // onPageLoadProgress start the first page.
                this.articleContent = formatContent(data.get("content"));
                this.lastTitle = this.articleTitle;

                // Category "163" with an image list is shown in the image viewer instead of the
                // text template.
                if ((this.category != null) && (this.category.equalsIgnoreCase("163"))
                         && !TextUtils.isEmpty(data.get("imageurllist"))) {
                    this.imageMode = true;
                    loadImagePages(this.category, data.get("imageurllist"), x5WebView.getUrl());
                } else {
                    this.imageMode = false;
                    BrowserEngine.getInstance().getTabManager().openPage(151);
                    if (articleContent != null) {
                        this.webView.loadUrl("file:///android_asset/x5readmode/template.html");
                    }
                }

                // A newly delivered article starts with no failed loads, so scroll-triggered
                // loading is enabled again.
                this.retryCount = 0;
                reportPageStat();
            }
        }
    }

    @Override
    public void onUrlChanged(String url) {
    }

    /**
     * Appends one extracted page to the reading view through the template's InsertPageData script.
     * The page is registered with ReadModeManager under its number before pageNo advances, and the
     * title is shown only when isTitleChanged reports a new one.
     */
    void insertPage(String title, String content, String url) {
        BrowserWebView webView = this.webView;

        try {
            if (webView != null) {
                JSONObject pageInfo = new JSONObject();
                pageInfo.put("title", title);
                pageInfo.put("content", content);
                pageInfo.put("shouldShowTitle", isTitleChanged(title, lastTitle));
                pageInfo.put("pageNo",
                        ResourceHelper.getString(R.string.x5_readmode_pageno_prefix) +
                        pageNo +
                        ResourceHelper.getString(R.string.x5_readmode_pageno_suffix));
                if (ReadModeManager.isSupportedUrl(category)) {
                    pageInfo.put("shouldShowPageNo", true);
                } else {
                    pageInfo.put("shouldShowPageNo", false);
                }
                pageInfo.put("originalUrl", url);
                ReadModeManager.getInstance().putPage(String.valueOf(pageNo), url);
                pageNo++;
                this.webView.loadUrl("javascript:InsertPageData(" + pageInfo.toString() + ");");
                lastTitle = title;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * True only for a non-empty title that differs from the previous page's; for example a chapter
     * series repeating "Chapter 1" on every page shows it once.
     */
    boolean isTitleChanged(String currentTitle, String lastPageTitle) {
        return (currentTitle != null) && (!TextUtils.isEmpty(currentTitle)) && (!currentTitle.equals(lastPageTitle));
    }

    @Override
    public void active() {
    }

    @Override
    public DialogInterface.OnDismissListener getDismissListener() {
        return null;
    }

    /**
     * Leaves read mode for the page an image came from: the referer stored in urlSourceMap is
     * loaded in the source web view, which requires closeRequested, so that flag is set first.
     */
    @Override
    public void setPageUrl(String imageUrl) {
        this.destroyed = true;
        this.closeRequested = true;
        String tmpUrl = this.urlSourceMap.get(imageUrl);
        loadSourceUrl(tmpUrl);
        ReadModeDialog.dismissInstance();
    }

    /**
     * Splits the list on "url:" and forwards new, non-empty image URLs to the image viewer; for
     * example "url:a.jpgurl:b.jpg" yields "", "a.jpg" and "b.jpg", and the empty first piece is
     * dropped. Each image is mapped to the referer page.
     */
    void loadImagePages(String category, String urlString, String referer) {
        if ((category != null) && (category.equalsIgnoreCase("163")) && (!TextUtils.isEmpty(urlString))) {
            String[] images = urlString.split("url:");
            LinkedList<String> imageList = new LinkedList<String>();

            for (String tmpImage : images) {
                if ((!TextUtils.isEmpty(tmpImage)) && (!this.urlSourceMap.containsKey(tmpImage))) {
                    imageList.add(tmpImage);
                    this.urlSourceMap.put(tmpImage, referer);
                }
            }

            // The first batch opens the viewer at index 0; later pages only append to the already
            // open viewer.
            if (!ImageViewerWindow.hasImageTarget()) {
                ImageViewerWindow.showImageListFromPage(imageList, 0, this);
            } else {
                ImageViewerWindow.notifyImageList(imageList);
            }
        }
    }

    @Override
    public void back(boolean animate) {
        if (this.webView.canGoBack()) {
            this.webView.goBackOrForward(-1);
            invalidate();
        }
    }

    @Override
    public String getPageTitle(String imageUrl) {
        return this.urlSourceMap.get(imageUrl);
    }

    /**
     * Reports support only for action codes 5, 6, 7, 10 and 11; every other code returns false.
     */
    @Override
    public boolean can(int action) {
        boolean result = false;
        switch (action) {
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean canGoBack() {
        return this.webView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return this.webView.canGoForward();
    }

    @Override
    public void clearSelection() {
        if (this.selectView != null) {
            this.selectView.reset();
        }
    }

    /**
     * Starts loading the next page in the hidden web view, unless a load is already running. With
     * a script-driven next page, injected JavaScript clicks the right element in the hidden page;
     * otherwise the plain URL is loaded. When no next page exists, the end-of-content marker is
     * injected once instead.
     */
    public void loadNextPage(String nextPageUrl) {
        if (!this.loadingPage) {
            if ((!TextUtils.isEmpty(nextPageUrl)) || (this.hasNextPage)) {
                StatManager3.getInstance().reportBehaviorOnce("N126");
                showLoadingAnimation();
                if (hiddenWebView == null) {
                    createHiddenWebView();
                }
                setupHiddenWebView();
                if (hasNextPage) {
                    // A known node id is clicked directly; if the element is missing the page
                    // reports back through the reader interface's nextPageIsNotAvaiable.
                    if (!TextUtils.isEmpty(nextPageNodeId)) {
                        // JSONObject.quote turns the id into an escaped JavaScript string literal,
                        // so quotes in it cannot break the injected script.
                        String loadUrl = "javascript: var nextPageNode=document.getElementById(" + JSONObject.quote(this.nextPageNodeId) +
                                ");if(nextPageNode==null){x5mtt.reader().nextPageIsNotAvaiable();}else{nextPageNode.click();}";
                        this.hiddenWebView.loadUrl(loadUrl);

                    } else if (!TextUtils.isEmpty(nextPageJs)) {
                        // Clicks the first link whose href or onclick contains the stored script,
                        // then the first image whose onclick does, then the first input whose
                        // markup does; the find flag stops each later search after a match.
                        String loadUrl = "javascript: var nextPageJs=" + JSONObject.quote(this.nextPageJs) + ";" +
                                " var find=false;" + "var linkNodeList=document.getElementsByTagName(\"a\");" +
                                "for(var i=0;i<linkNodeList.length&&find==false;i++){ var node=linkNodeList.item(i);" +
                                "var href=node.getAttribute(\"href\");" + "var onclick=node.getAttribute(\"onclick\");" +
                                "if(find==false && null !=href && href.indexOf(nextPageJs)!=-1){find=true;node.click();}" +
                                "if(find==false && null !=onclick && onclick.indexOf(nextPageJs)!=-1){find=true;node.click();}}" +
                                " var imgNodeList=document.getElementsByTagName(\"img\");" +
                                "for(var j=0;j<imgNodeList.length&&find==false;j++){var imgNode=imgNodeList.item(j); " +
                                "var onclick=imgNode.getAttribute(\"onclick\");" +
                                "if(null!=onclick&& onclick.indexOf(nextPageJs)!=-1){find=true;imgNode.click();}}" +
                                " var inputNodeList=document.getElementsByTagName(\"input\");" +
                                "for(var k=0;k<inputNodeList.length&&find==false;k++){var inputNode=inputNodeList.item(k);" +
                                " var outerHTML=inputNode.outerHTML;" +
                                "if(null!=outerHTML&& outerHTML.indexOf(nextPageJs)!=-1){find=true;inputNode.click();}}";
                        this.hiddenWebView.loadUrl(loadUrl);
                    } else {
                        // With no script or node id known, clicks the first link whose text
                        // contains one of four next-page phrases, and only if none matched, the
                        // first with one of two next-chapter phrases.
                        String loadUrl = "javascript: " +
                                         "var linkNodeList=document.getElementsByTagName(\"a\");" +
                                         "var find=false;" +
                                         "for(var i=0; i<linkNodeList.length&&find==false; i++){" +
                                         "var node=linkNodeList.item(i);" +
                                         "if(node.innerHTML.indexOf(\"下一页\")!==-1" +
                                         "||node.innerHTML.indexOf(\"下页\")!==-1" +
                                         "||node.innerHTML.indexOf(\"下一张\")!==-1" +
                                         "||node.innerHTML.indexOf(\"下张\")!==-1" +
                                         "){node.click();find=true;}}" +
                                         "for(var i=0; i<linkNodeList.length&&find==false; i++){" +
                                         "var node=linkNodeList.item(i);" +
                                         "if(node.innerHTML.indexOf(\"下一章\")!==-1" +
                                         "||node.innerHTML.indexOf(\"下章\")!==-1" +
                                         "){node.click();find=true;}}";
                        this.hiddenWebView.loadUrl(loadUrl);
                    }

                } else {
                    this.hiddenWebView.loadUrl(nextPageUrl);
                }

                // Marks the load as in flight; the availability callback in setupHiddenWebView
                // clears loadingPage again.
                this.hiddenPageLoaded = false;
                this.loadingPage = true;
            } else {
                // No further page: mark the end of the content once
                if (!this.endScriptSent) {
                    this.endScriptSent = true;
                    this.webView.loadUrl("javascript:InsertReadModeContentEnd();");
                }
            }
        }
    }

    @Override
    public void deactive() {
    }

    /**
     * Marks the view destroyed first so in-flight callbacks ignore their results, drops queued
     * next-page messages, then destroys both web views and nulls them, which the null checks in
     * the script helpers rely on.
     */
    @Override
    public void destroy() {
        this.destroyed = true;
        // The page count is reported here only if leaving through loadSourceUrl has not already
        // happened.
        if (!urlLoaded) {
            ReadModeManager.getInstance().reportPageCount();
        }
        ReadModeManager.getInstance().setListener((ReadModeView) null);
        removeAllViews();
        this.handler.removeCallbacksAndMessages(null);

        if (this.hiddenWebView != null) {
            this.hiddenWebView.destroy();
            this.hiddenWebView = null;
        }

        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
    }

    /**
     * Classifies gestures before passing every event on unchanged: a short tap in the upper or
     * lower half of the content pages up or down, and a mostly horizontal rightward swipe closes
     * read mode.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction() & 255;
        boolean isClick = false;

        if (action == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with a fresh event list and state 1, and records the start
            // position and time.
            this.pendingEvents = new ArrayList<MotionEvent>();
            this.pendingEvents.add(MotionEvents.copy(event));
            this.downX = event.getX();
            this.downY = event.getY();
            this.touchState = 1;
            this.downTime = System.currentTimeMillis();
        } else {
            if (action == MotionEvent.ACTION_UP) {
                // A tap is a gesture without movement, or one whose net movement stays within 10
                // pixels on both axes, while no text is being selected.
                if (((this.touchState == 1) && (!this.selectView.isSelecting()))
                        || ((this.touchState == 2)
                                && (Math.abs(this.totalDeltaX) <= 10.0F) && (Math.abs(this.totalDeltaY) <= 10.0F) &&
                                (!this.selectView.isSelecting()))) {
                    isClick = true;
                }

                // Presses that last the tap timeout or longer are not taps, so a slow press does
                // not turn the page.
                if (System.currentTimeMillis() - this.downTime >= ViewConfiguration.getTapTimeout()) {
                    isClick = false;
                }

                if (isClick) {
                    float tmpDownY = event.getY();
                    int webViewHeight = getViewHeight();
                    int toolBarHeight = this.toolbar.getHeight();

                    // Y is measured from the top of this view, so the toolbar height is added.
                    // With a 100-pixel toolbar and a 1000-pixel content view, taps from 100 to 580
                    // page up, from 620 to 1100 page down, and the 40-pixel band between does
                    // nothing.
                    if ((tmpDownY < toolBarHeight) || (tmpDownY > webViewHeight + toolBarHeight)) {
                        // out of region
                    } else if ((tmpDownY >= toolBarHeight) && (tmpDownY <= toolBarHeight + (webViewHeight - 40) / 2)) {
                        // scroll up
                        pageUp(false);
                    } else if ((tmpDownY >= toolBarHeight + (webViewHeight - 40) / 2 + 40) && (tmpDownY <= toolBarHeight + webViewHeight)) {
                        // scroll down
                        pageDown(false);
                    }
                }

                // A swipe closes when it moves right by more than 20 pixels and at most half as
                // much vertically; for example dx 60 with dy 25 closes, dy 35 does not.
                if ((this.totalDeltaX > 20.0F) && (Math.abs(this.totalDeltaY) <= Math.abs(this.totalDeltaX) / 2.0F) &&
                        (!this.selectView.isSelecting())) {
                    this.destroyed = true;
                    this.closeRequested = true;
                    notifyPreDestroy();
                    // The page switch is delayed 200 ms so the template's preDestory script can
                    // run first.
                    BrowserEngine.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BrowserEngine.getInstance().getTabManager().switchToPage(ReadModeDialog.getInstance().getDialogId());
                        }
                    }, 200L);
                }

                // Every field of the gesture is reset on ACTION_UP so the next gesture starts
                // clean.
                this.pendingEvents = null;
                this.touchState = 0;
                this.downTime = 0L;
                this.downX = 0.0F;
                this.downY = 0.0F;
                this.totalDeltaX = 0.0F;
                this.totalDeltaY = 0.0F;
            } else {
                // On the first move the stored copies are recycled because the gesture can no
                // longer be a plain tap.
                if (this.touchState == 1) {
                    if ((this.pendingEvents) != null && (this.pendingEvents.size() > 0)) {
                        for (MotionEvent pendingEvent : pendingEvents) {
                            pendingEvent.recycle();
                        }
                    }
                    this.pendingEvents = null;
                }

                this.touchState = 2;
                // Adds the step since the last point, so the totals are the net displacement from
                // the down position.
                this.totalDeltaX += event.getX() - this.downX;
                this.totalDeltaY += event.getY() - this.downY;
                this.downX = event.getX();
                this.downY = event.getY();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Injects the first extracted page through InitPageData and asks the template to check its
     * height, then drops the stored article so repeated progress callbacks do not inject it again.
     */
    @Override
    public void onEnter() {
        invalidate();
        try {
            JSONObject pageInfo = new JSONObject();
            pageInfo.put("title", articleTitle);
            pageInfo.put("content", articleContent);
            pageInfo.put("originalUrl", currentUrl);
            pageInfo.put("pageNo",
                    ResourceHelper.getString(R.string.x5_readmode_pageno_prefix) +
                    pageNo +
                    ResourceHelper.getString(R.string.x5_readmode_pageno_suffix));
            if (ReadModeManager.isSupportedUrl(category)) {
                pageInfo.put("shouldShowPageNo", true);
            } else {
                pageInfo.put("shouldShowPageNo", false);
            }
            ReadModeManager.getInstance().putPage(String.valueOf(pageNo), currentUrl);
            pageNo++;
            this.webView.loadUrl("javascript:InitPageData(" + pageInfo.toString() + ");");
            this.webView.loadUrl( "javascript:checkHeight();");
        } catch (JSONException e) {
        }

        articleContent = null;
        articleTitle = null;
    }

    /**
     * Treats any URL containing "javascript:" as a script-driven next-page link; null is not one.
     */
    boolean hasJavascriptUrl(String urlString) {
        return (urlString != null) && (urlString.contains("javascript:"));
    }

    @Override
    public void onExit() {
        invalidate();
    }

    @Override
    public void forward() {
        if (this.webView.canGoForward()) {
            this.webView.goBackOrForward(1);
            invalidate();
        }
    }

    /**
     * Navigates the source web view back to a page after read mode is closed. It runs only for a
     * non-empty URL, after closeRequested, and only once; the load is skipped when the source view
     * already shows that URL (ignoring case).
     */
    public void loadSourceUrl(String url) {
        if ((!TextUtils.isEmpty(url)) && (this.closeRequested) && (!this.urlLoaded)) {
            this.urlLoaded = true;

            if ((this.sourceWebView != null) && (!url.equalsIgnoreCase(this.sourceWebView.getUrl()))) {
                this.sourceWebView.loadUrl(url);
            }
        }
    }

    /**
     * True while a further page is known, either as a plain URL or as a script-driven link.
     */
    @Override
    public boolean isInReadMode() {
        return (this.hasNextPage) || (!TextUtils.isEmpty(this.nextPageUrl));
    }

    @Override
    public String getRestoreUrl() {
        return null;
    }

    @Override
    public ShareInfo getShareBundle() {
        // Shares the page read mode was opened from, using the title and URL captured in the
        // constructor.
        ShareInfo shareInfo = new ShareInfo(0);
        shareInfo.setTitle(getTitle()).setHostView(this)
                                         .setUrl(getUrl()).setSubType(2).setLimit(101);
        return shareInfo;
    }

    @Override
    public String getTitle() {
        return this.currentTitle;
    }

    @Override
    public String getUrl() {
        return this.currentUrl;
    }

    @Override
    public void exitReadMode() {
        loadNextPage(this.nextPageUrl);
    }

    /**
     * Posts message 2 to the handler, which calls loadNextPage with the current nextPageUrl.
     */
    public void scheduleNextPage() {
        this.handler.obtainMessage(2).sendToTarget();
    }

    @Override
    public boolean needsGetureBackForwardAnimation(int action, boolean forward) {
        return false;
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

    /**
     * Back leaves read mode after a 200 ms delay that lets the template's preDestory script run;
     * the collect button opens the text-size dialog and the more button opens sharing of the
     * source page.
     */
    @Override
    public void onClick(View view) {
        if (view == this.backButton) {
            this.closeRequested = true;
            notifyPreDestroy();
            BrowserEngine.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BrowserEngine.getInstance().getTabManager().switchToPage(151);
                }
            }, 200L);
        } else if (view == this.collectButton) {
            showTextSizeDialog();
        }

        if (view == this.moreButton) {
            new ReadModeShareDialog(this.webView.getX5WebView(), getShareBundle()).showDialog();
        }
    }

    @Override
    public void onImageLoadConfigChanged() {
    }

    public void onShown() {
    }

    @Override
    public void onSkinChanged() {
    }

    /**
     * Scrolls the reading view by one visible content height; the tap zones in dispatchTouchEvent
     * call this and pageUp.
     */
    @Override
    public boolean pageDown(boolean animate) {
        return this.webView.pageDown(animate, getViewHeight());
    }

    @Override
    public boolean pageUp(boolean animate) {
        return this.webView.pageUp(animate, getViewHeight());
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void playAudio() {
    }

    @Override
    public Picture snapshotVisible(int width, int height, BrowserPage.SnapshotMode mode,
                                   int flags) {
        return null;
    }

    @Override
    public Picture snapshotWholePage(int width, int height, BrowserPage.SnapshotMode mode,
                                     int flags) {
        // Returns null once destroy has released the web view.
        return this.webView == null ? null : this.webView.capturePicture();
    }

    /**
     * Height of the reading web view's content area, used for paging, tap zones and the scroll
     * threshold.
     */
    public int getViewHeight() {
        return this.webView.getContentView().getHeight();
    }

    public int getViewWidth() {
        return this.webView.getContentView().getWidth();
    }

    @Override
    public boolean isHomePage() {
        return false;
    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    /**
     * Creates the off-screen web view with JavaScript enabled, since loadNextPage drives it with
     * injected scripts, and marks it as a read-mode view with prefetch off.
     */
    void createHiddenWebView() {
        this.hiddenWebView = new BrowserWebView(this.context);
        this.hiddenWebView.setNavigationListener(new DelegatingWebClient(this.hiddenWebView));
        WebSettingsWrapper webSettings = this.hiddenWebView.getWebSettings();
        webSettings.setUserAgent(SettingsPaths.getUserAgent());
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        IX5WebSettingsExtension ext = this.hiddenWebView.getSettingsExtension2();

        if (ext != null) {
            ext.setReadModeWebView(true);
            ext.setPreFectch(false);
            ext.setFitScreen(BrowserEngine.getInstance().getPreferences().isFitToScreen());
        }

        this.hiddenWebView.setPageClient(new DefaultWebViewClient() {
            @Override
            public void onReceivedError(BrowserWebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A load error sets hiddenPageLoaded, which turns a later unavailable result into
                // a visible loading error and a counted retry.
                hiddenPageLoaded = true;
            }
        });
    }

    /**
     * Installs the callbacks that finish a next-page load: the availability check starts
     * extraction or ends the load, and the extraction result updates the next-page fields and
     * appends the page.
     */
    void setupHiddenWebView() {
        this.hiddenWebView.setChromeClientExtension(new WebViewExtensionClient(this.hiddenWebView, 2) {
            @Override
            public void onPrepareX5ReadPageDataFinished(IX5WebViewExtension extension,
                                                        HashMap<String, String> data) {
                // Results arriving after destroy or close are ignored.
                if (!ReadModeView.this.destroyed) {
                    ReadModeView.this.hideLoadingAnimation();
                    ReadModeView.this.nextPageUrl = data.get("nextpageurl");
                    if(hasJavascriptUrl(ReadModeView.this.nextPageUrl)) {
                        ReadModeView.this.hasNextPage = true;
                        ReadModeView.this.nextPageNodeId = data.get("jsnodeid");
                        ReadModeView.this.nextPageJs = ReadModeView.this.nextPageUrl;
                        ReadModeView.this.nextPageUrl = null;
                    } else {
                        ReadModeView.this.hasNextPage = false;
                        ReadModeView.this.nextPageJs = null;
                    }
                    ReadModeView.this.tip = data.get("tip");
                    ReadModeView.this.book = data.get("book");
                    ReadModeView.this.pageType = data.get("pagetype");
                    ReadModeView.this.category = data.get("category");
                    ReadModeView.this.contentType = data.get("contenttype");

                    if (!TextUtils.isEmpty(ReadModeView.this.tip) && !TextUtils.isEmpty(ReadModeView.this.book)) {
                    }
                    if (TextUtils.isEmpty(ReadModeView.this.nextPageUrl)) {
                    }
                    // Clears the in-flight flag before appending, so the next scroll can request
                    // the following page.
                    ReadModeView.this.loadingPage = false;
                    // Pages reached from an image gallery continue in the image viewer, with the
                    // hidden view's URL as each image's referer.
                    if ((ReadModeView.this.imageMode) && (ReadModeView.this.category != null)
                        && (ReadModeView.this.category.equalsIgnoreCase("163"))
                        && (!TextUtils.isEmpty(data.get("imageurllist")))) {
                        ReadModeView.this.loadImagePages(ReadModeView.this.category, data.get("imageurllist"),
                                ReadModeView.this.hiddenWebView.getUrl());
                    } else {
                        ReadModeView.this.insertPage(data.get("title"),
                                ReadModeView.formatContent(data.get("content")),
                                ReadModeView.this.hiddenWebView.getUrl());
                    }
                    ReadModeView.this.reportPageStat();
                }
            }

            @Override
            public void onX5ReadModeAvailableChecked(HashMap<String, String> data) {
                // Loading is stopped once the check is done; an available page is then extracted,
                // which leads to onPrepareX5ReadPageDataFinished.
                boolean result = Boolean.parseBoolean(data.get("available"));
                ReadModeView.this.hiddenWebView.stopLoading();

                if (result) {
                    ReadModeView.this.hiddenWebView.getX5WebView().prepareX5ReadPageData();
                    ReadModeView.this.nextPageUrl = null;
                    ReadModeView.this.retryCount = 0;
                } else if (ReadModeView.this.hiddenPageLoaded) {
                    ReadModeView.this.showLoadingError();
                    ReadModeView.this.loadingPage = false;
                    retryCount++;
                } else {
                    loadingPage = false;
                    nextPageUrl = null;
                    hideLoadingAnimation();
                    retryCount = 0;
                }
            }
        });
        this.hiddenWebView.setChromeClient(new DefaultWebChromeClient() {
            @Override
            public boolean onJsAlert(BrowserWebView view, String url,
                                     String message, JsResult result) {
                // Alerts raised by the hidden page are confirmed without showing a dialog, so its
                // scripts can continue.
                result.confirm();
                return true;
            }
        });
    }

    /**
     * The script helpers below call template functions in the reading view and do nothing once
     * destroy has nulled it.
     */
    void showLoadingError() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:InsertLoadingError();");
        }
    }

    @Override
    public void loadUrl(String url) {
        this.webView.loadUrl(url);
    }

    public void onReadModeFinished() {
        hideLoadingAnimation();
    }

    void showLoadingAnimation() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:InsertLoadingAnimation();");
        }
    }

    void hideLoadingAnimation() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:RemoveLoadingAnimation();");
        }
    }

    @Override
    public void refreshSkin() {
        X5PageContainer.applyScrollbarStyle(this.webView.getX5WebView());
    }

    @Override
    public void reload() {
        this.webView.reload();
    }

    @Override
    public void removeSelectionView() {
        if (this.selectView != null) {
            this.selectView.hide();
        }
    }

    /**
     * Reports the behavior key for the current page, with missing fields stored back as empty
     * strings; for example page type "article", no category and content type "text" give
     * "N124_article__text".
     */
    void reportPageStat() {
        if (this.pageType == null) {
            this.pageType = "";
        }
        if (this.category == null) {
            this.category = "";
        }
        if (this.contentType == null) {
            this.contentType = "";
        }
        String statString = "N124_%pagetype_%category_%contenttype".replace("%pagetype", this.pageType)
                                                                    .replace("%category", this.category)
                                                                    .replace("%contenttype", this.contentType);
        StatManager3.getInstance().reportBehaviorOnce(statString);
    }

    @Override
    public void setWebViewClient(PageEventListener client) {
    }

    @Override
    public void stopLoading() {
        this.webView.stopLoading();
    }

    public void notifyPreDestroy() {
        if (this.webView != null) {
            this.webView.loadUrl("javascript:preDestory();");
        }
    }

    /**
     * Shows a toast with the bytes saved, but only from 102400 bytes up. For example 204800 bytes
     * show "200" with unit acz, and 3145728 bytes (3072 KB) show "3.0" with unit acy. The running
     * total is reset to 0 in every case.
     */
    public void showSavedBytesToast() {
        String tmpValue;
        String tmpUnit;

        if (this.savedBytes >= 102400L) {
            long kbs = this.savedBytes / 1024L;

            if (kbs < 1024L) {
                tmpValue = "" + kbs;
                tmpUnit = ResourceHelper.getString(R.string.acz);
            } else {
                DecimalFormat format = new DecimalFormat("0.0");
                tmpValue = format.format(kbs / 1024.0);
                tmpUnit = ResourceHelper.getString(R.string.acy);
            }

            Toast toast = Toast.makeText(this.context,
                    ResourceHelper.getString(R.string.x5_readmode_metricssaved_toast) +
                    tmpValue + tmpUnit, Toast.LENGTH_SHORT);
            toast.show();
        }
        this.savedBytes = 0L;
    }

    /**
     * Offers four text sizes and cancel, mapping list positions to stored values 0 to 3 and -1 for
     * cancel. The current size's item is colored; picking any item but the last stores the value
     * and sends the template the code from ReadUrlHelper.
     */
    void showTextSizeDialog() {
        final List<Integer> points = new ArrayList<Integer>(5);
        final List<String> labels = new ArrayList<String>(5);
        labels.add(ResourceHelper.getString(R.string.common_dlg_large));
        labels.add(ResourceHelper.getString(R.string.common_dlg_medium));
        labels.add(ResourceHelper.getString(R.string.common_dlg_small));
        labels.add(ResourceHelper.getString(R.string.common_dlg_very_small));
        labels.add(ResourceHelper.getString(R.string.cancel));
        points.add(0);
        points.add(1);
        points.add(2);
        points.add(3);
        points.add(-1);
        // indexOf gives the position of the stored size among the values, or -1 when it is not one
        // of them.
        int index = points.indexOf(BrowserEngine.getInstance().getPreferences().getTextSize());
        ItemDialogBuilder builder = new ItemDialogBuilder();
        builder.setLabels(labels.toArray(new String[labels.size()]));
        builder.setSelectedIndex(labels.size() - 1);
        final ItemDialog itemDialog = builder.build();
        itemDialog.setItemTextColor(index,
                ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
        itemDialog.setItemClickListener(new ButtonClickCallback() {
            @Override
            public void onItemClick(int itemIndex) {
                itemDialog.dismiss();
                if (itemIndex != labels.size() - 1) {
                    int newTextSize = points.get(itemIndex);
                    BrowserEngine.getInstance().getPreferences().setTextSize(newTextSize);
                    int code = ReadUrlHelper.getCodeForType(newTextSize);
                    if (webView != null) {
                        webView.loadUrl("javascript:changeTextSize(" + code + ")");
                    }
                }
            }
        });

        itemDialog.show();
    }
}
