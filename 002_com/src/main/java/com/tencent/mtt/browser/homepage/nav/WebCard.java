/*
 * Hosts one home-page navigation card inside either an X5 web view or a system WebView, loading
 * the card's URL and tracking its progress in the integer loadState. startLoad creates the view,
 * now or once the engine is ready, and starts the load. Page-finished callbacks or a 5 s timeout
 * call markLoaded, which reports to the CardPresenter callback. The native side drives the page by
 * loading javascript: URLs through loadUrlInView. Links and in-page navigations are debounced and
 * routed to the browser instead of the card. onHidden tears the view down, isHeaderVisible parks
 * an idle card in state 4, and isFooterVisible rebuilds it in state 5.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.jsbridge.JsBridge;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.jsbridge.SysJsBridge;
import com.tencent.mtt.browser.jsbridge.X5JsHost;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.browser.video.H5VideoProxyImpl;
import com.tencent.mtt.browser.webview.BrowserWebView;
import com.tencent.mtt.browser.webview.CardWebViewBase;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.browser.x5.x5webview.X5JsExtensions;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.export.external.proxy.X5ProxyWebChromeClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebCard implements ConnectivityListener, NavCard
{
  public static final String TAG = WebCard.class.getSimpleName();
  public static final boolean hardwareLayerEnabled = false;
  public static final boolean jsDialogEnabled = false;
  /**
   * Pixel threshold for setHeightDp: a converted height must exceed this value to be stored and
   * reported.
   */
  private static final int minScrollDelta = ResourceHelper.getDimensionPixelSize(R.dimen.bu);
  /**
   * Bound to the main looper, so every task posted here (timeouts, retries, queued link handling)
   * runs on the UI thread.
   */
  Handler handler;
  private CardPresenter.Callback listener;
  private long loadStartTime;
  View view;
  /**
   * Link waiting for the page's openActiveLink script to reply through postLoadUrl; set by
   * openNewPage and onLinkTapped only while jsNavigation is true.
   */
  LinkRequest pendingLink;
  /**
   * The 5 s timeout runnable from scheduleTimeout; markLoaded removes it once the page reports it
   * has finished.
   */
  Runnable autoRevertTask;
  /**
   * -1 no view or torn down, 0 loaded and idle, 1 loading, 2 not started, 3 error reported by the
   * X5 client, 4 released by isHeaderVisible, 5 reloading after isFooterVisible.
   */
  int loadState;
  /**
   * Only whether this is non-null matters: isFooterVisible recreates the view only when it exists
   * and loadState is 4; nothing is ever stored in it.
   */
  private Bundle savedState;
  private ArrayList<BridgeEntry> jsBridges;
  /**
   * Every runnable sent through postDelayedTask, so onHidden can remove them from the handler
   * before the view is destroyed.
   */
  private ArrayList<Runnable> pendingTasks;
  private boolean needsRelayout;
  private NaviCardContextMenu touchHandler;
  private LoadRetryTask retryTask;
  /**
   * Time of the last accepted navigation, shared by openUrl and dispatchLink to enforce one 200 ms
   * debounce window.
   */
  private long lastNavTime;
  /**
   * When true (the default), taps ask the page to confirm through openActiveLink instead of
   * opening the link at once.
   */
  private boolean jsNavigation;
  /**
   * Cleared when the view is switched to a software layer; read by outside code through
   * isBufferDrawEnabled.
   */
  private boolean bufferDrawEnabled;
  private boolean active;
  private NaviCard cardInfo;
  Context context;
  /**
   * Inline cards get a transparent background under wallpaper skins, skin-specific theme scripts,
   * and a 10 px initial layout height instead of 1.
   */
  private boolean inlineMode;
  /**
   * Height in pixels last applied or reported; 0 means wrap-content or too small. setHeightDp
   * passes it to the listener as the old height.
   */
  private int lastHeight;

  public WebCard(Context context, NaviCard cardInfo, CardPresenter.Callback callback)
  {
    this(context, cardInfo, callback, true);
  }

  public WebCard(Context context, NaviCard cardInfo, CardPresenter.Callback callback, boolean inlineMode)
  {
    // Every field is reset first and the arguments are then copied in; the three-argument
    // constructor always passes inlineMode true.
    this.context = null;
    this.cardInfo = null;
    this.loadState = -1;
    this.handler = new Handler(Looper.getMainLooper());
    this.touchHandler = null;
    this.retryTask = null;
    this.lastNavTime = 0L;
    this.jsNavigation = true;
    this.inlineMode = true;
    this.jsBridges = null;
    this.pendingTasks = null;
    this.loadStartTime = 0L;
    this.bufferDrawEnabled = true;
    this.active = false;
    this.pendingLink = null;
    this.autoRevertTask = null;
    this.needsRelayout = false;
    this.savedState = null;
    this.view = null;
    this.cardInfo = cardInfo;
    this.listener = callback;
    this.context = context;
    this.inlineMode = inlineMode;
  }

  // 3 and 2 mean a wallpaper skin, 1 night mode, 0 the default skin
  public static int getNetworkType()
  {
    SkinManager skinManager = BrowserEngine.getInstance().getLoader();
    if (skinManager.hasWallpaper)
      return skinManager.wallpaperLight ? 2 : 3;
    return skinManager.isNightMode() ? 1 : 0;
  }

  /**
   * Returns true only when getNetworkType reports a wallpaper skin (2 or 3); createWebView and
   * createX5WebView use it to clear the background so the wallpaper shows through.
   */
  public static boolean isOnline()
  {
    int type = getNetworkType();
    return (type == 3) || (type == 2);
  }

  /**
   * Returns 1 when a load of cardInfo.icon was issued and 2 otherwise, for example when no view
   * exists yet. Any pending retry is cancelled first, and a new 5 s timeout is armed only if the
   * load was issued.
   */
  private int tryLoadUrl()
  {
    int result = 2;
    if ((this.view != null) && (this.cardInfo != null) && (!TextUtils.isEmpty(this.cardInfo.icon)))
    {
      String url = this.cardInfo.icon;
      cancelTimeout();
      boolean loaded = loadUrlInView(url);
      if (loaded)
        scheduleTimeout();
      if (loaded)
        result = 1;
    }
    return result;
  }

  private void scheduleTimeout()
  {
    // If neither web view client reports page-finished within 5000 ms, the card is treated as
    // loaded anyway, so the listener is never left waiting.
    this.autoRevertTask = new Runnable()
    {
      @Override
      public void run()
      {
        WebCard.this.markLoaded();
      }
    };
    postDelayedTask(this.autoRevertTask, 5000);
  }

  // Nudges the layout by one pixel and back so the web view redraws
  public void forceRelayout()
  {
    // Runs only on a system WebView whose load has completed (state 0); X5 views are skipped.
    if ((this.view instanceof WebView) && (isIdle()))
    {
      View target = this.view;
      int left = target.getLeft();
      int top = target.getTop();
      int right = target.getRight();
      int bottom = target.getBottom();
      target.layout(left, top + 1, right, bottom);
      target.layout(left, top, right, bottom);
      this.needsRelayout = true;
    }
  }

  public void applyImageSetting()
  {
    // Both web view types follow the browser's global image-loading switch.
    boolean loadImages = BrowserEngine.getInstance().getTabsController().isLoadImages();
    if ((this.view instanceof IX5WebView))
    {
      IX5WebSettings x5Settings = ((IX5WebView)this.view).getSettings();
      if (x5Settings != null)
        x5Settings.setLoadsImagesAutomatically(loadImages);
    }
    else if ((this.view instanceof WebView))
    {
      try
      {
        WebSettings webSettings = ((WebView)this.view).getSettings();
        if (webSettings != null)
          webSettings.setLoadsImagesAutomatically(loadImages);
        // With images turned off, the system WebView reloads the card page. The state from
        // tryLoadUrl is discarded, but its timeout still ends in markLoaded.
        if (!loadImages)
          tryLoadUrl();
      }
      catch (Exception e)
      {
      }
    }
    // Runs for either view type; loadUrlInView returns false and does nothing when no view exists.
    if (loadImages)
      loadUrlInView("javascript:switch2PicStyle()");
  }

  public boolean isBufferDrawEnabled()
  {
    return this.bufferDrawEnabled;
  }

  public boolean isActive()
  {
    return this.active;
  }

  private boolean isIdle()
  {
    return this.loadState == 0;
  }

  /**
   * Cancels only the retry runnable and the connectivity listener from queueRetry. The 5 s
   * autoRevertTask is left alone and is removed by markLoaded or onHidden.
   */
  private void cancelTimeout()
  {
    if ((this.handler != null) && (this.retryTask != null))
      this.handler.removeCallbacks(this.retryTask);
    this.retryTask = null;
    // Unregisters this card from connectivity broadcasts, so onBroadcast stops receiving calls
    // after a cancel.
    BrowserEngine.getInstance().getBrowserLoader().removeListener(this);
  }

  /**
   * Prefers an X5 view when the engine enables X5. Any exception while creating it falls back to a
   * system WebView, so a view is always returned. layoutView then gives it an initial frame.
   */
  protected View createView(Context context)
  {
    View created;
    if (!EngineConfig.getInstance().isX5Enabled())
    {
      created = createWebView(context);
    }
    else
    {
      try
      {
        created = (View)createX5WebView(context);
      }
      catch (Exception e)
      {
        created = createWebView(context);
      }
    }
    layoutView(created);
    return created;
  }

  /**
   * Requires cardInfo to be non-null. Empty URLs and missing local files end in state 2 with a
   * state notification. Otherwise the state becomes 1 and creating the view and loading are
   * deferred until EngineConfig reports ready.
   */
  public void startLoad()
  {
    String url = this.cardInfo.icon;
    if (TextUtils.isEmpty(url))
    {
      this.loadState = 2;
      notifyLoadState();
      return;
    }
    // A local card whose file is missing fails right away
    if ((!CardManager.isNavCardUrl(this.cardInfo)) && (url.startsWith("file://")))
    {
      String path = url.substring("file://".length());
      if (!new File(path).exists())
      {
        // Clearing content and version marks the cached card data as unusable, since its file is
        // gone.
        this.cardInfo.content = "";
        this.cardInfo.version = "";
        this.loadState = 2;
        notifyLoadState();
        return;
      }
    }
    this.loadState = 1;
    onLoadStart();
    // Both branches run createView followed by finishLoad; the ready callback only delays them.
    if (isEngineReady())
    {
      this.view = createView(this.context);
      finishLoad();
    }
    else
    {
      EngineConfig.getInstance().addReadyCallback(new EngineConfig.ReadyCallback()
      {
        @Override
        public void onReady()
        {
          WebCard.this.view = WebCard.this.createView(WebCard.this.context);
          WebCard.this.finishLoad();
        }
      });
    }
  }

  /**
   * Wraps a result as {succ, msg, keep:false} in a call to qb_bridge.callbackFromNative. Example:
   * id "7" gives "javascript:qb_bridge.callbackFromNative('7','<json>');". The result is an empty
   * string if building the JSON throws.
   */
  public static String buildCallbackJs(String callbackId, JSONObject message, boolean success)
  {
    String js = "";
    JSONObject result = new JSONObject();
    try
    {
      result.put("succ", success);
      result.put("msg", message);
      result.put("keep", false);
      js = "javascript:qb_bridge.callbackFromNative('" + callbackId + "','" + result + "');";
    }
    catch (JSONException e)
    {
    }
    return js;
  }

  /**
   * Adds the view's own left and top, then those of each ancestor View, to point, producing a
   * position relative to the topmost View ancestor. Example: a view at (10,20) inside a parent at
   * (0,100) adds (10,120). The walk stops at the first parent that is not a View. For an
   * OrientedScrollView parent its scroll position is added to y.
   */
  public static void accumulateOffset(View view, Point point)
  {
    if ((view == null) || (point == null))
      return;
    while (view != null)
    {
      point.x += view.getLeft();
      point.y += view.getTop();
      ViewParent parent = view.getParent();
      if ((parent == null) || (!(parent instanceof View)))
        return;
      if ((parent instanceof OrientedScrollView))
        point.y = ((OrientedScrollView)parent).getScrollPos() + point.y;
      view = (View)parent;
    }
  }

  /**
   * Rebuilds the list on every call; all three interfaces share the one host, which onHidden
   * releases once per entry.
   */
  private void initBridges(JsBridgeHost host)
  {
    this.jsBridges = new ArrayList<BridgeEntry>();
    this.jsBridges.add(new BridgeEntry(new NaviCardJsApi(host, this), "mtt_navi", host));
    this.jsBridges.add(new BridgeEntry(new JsBridge(host), "mtt", host));
    this.jsBridges.add(new BridgeEntry(new X5JsExtensions(host), "x5mtt", host));
  }

  private WebView createWebView(Context context)
  {
    // Anonymous subclass: taps go to onLinkTapped with the last touch point, other opens go to
    // openNewPage, and javascript: URLs are ignored.
    BrowserWebView webView = new BrowserWebView(context, false)
    {
      Point lastPoint = null;

      @Override
      protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
      {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
      }

      @Override
      protected void openUrl(String url, boolean fromHitTest)
      {
        if (URLUtil.isJavaScriptUrl(url))
          return;
        if (fromHitTest)
          WebCard.this.onLinkTapped(url, null, this.lastPoint);
        else
          WebCard.this.openNewPage(url);
      }

      @Override
      public BrowserPopupMenu.ItemFilter getMenuListener()
      {
        return new NaviCardContextMenu.HitTestFilter();
      }

      @Override
      protected void onContextMenuShown()
      {
        super.onContextMenuShown();
        // Tells the page which element the context menu is for; the menu's dismiss listener calls
        // deactivate to undo it.
        loadUrl("javascript:setActive()");
      }

      @Override
      protected DialogInterface.OnDismissListener getOnDismissListener()
      {
        return new DialogInterface.OnDismissListener()
        {
          @Override
          public void onDismiss(DialogInterface dialog)
          {
            WebCard.this.deactivate();
          }
        };
      }

      @Override
      protected Point getTouchPoint()
      {
        // Converts the touch point to the same coordinate space as accumulateOffset, then moves it
        // up by a fixed dimension. It is kept in lastPoint for the next openUrl from a hit test.
        Point point = super.getTouchPoint();
        WebCard.accumulateOffset(this, point);
        if (point != null)
          point.y -= ResourceHelper.getDimensionPixelSize(R.dimen.c9);
        this.lastPoint = point;
        return point;
      }
    };
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(false);
    webSettings.setSupportMultipleWindows(false);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setDomStorageEnabled(true);
    File databaseDir = context.getDir("databases", 0);
    if (databaseDir != null)
    {
      webSettings.setDatabaseEnabled(true);
      webSettings.setDatabasePath(databaseDir.getPath());
    }
    // Setting null restores the default user agent, and the following read returns that default so
    // the browser suffix can be appended to it.
    webSettings.setUserAgentString(null);
    String userAgent = webSettings.getUserAgentString();
    if (userAgent != null)
      webSettings.setUserAgentString(userAgent + " MQQBrowser/5.6");
    if (Build.VERSION.SDK_INT >= 16)
      webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
    webView.setWebViewClient(new SystemViewClient());
    addJsInterfaces(webView);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.setFocusable(false);
    webView.setCardMode(false);
    if (this.inlineMode)
    {
      boolean transparent = isOnline();
      if (transparent)
        webView.setBackgroundColor(0);
    }
    // On API 11+ devices that DeviceUtils2 reports as lacking hardware-layer support, inline cards
    // use a software layer (type 1) and are marked as not buffer-drawn.
    if ((Build.VERSION.SDK_INT >= 11) && (!DeviceUtils2.supportsHardwareLayer()) && (this.inlineMode))
    {
      webView.setLayerType(1, null);
      this.bufferDrawEnabled = false;
    }
    webView.setWebChromeClient(new SystemChromeClient(webView));
    // Registers the view-to-card mapping; onHidden removes it before destroying the view.
    NavCardCache.getInstance().put(webView, this);
    return webView;
  }

  /**
   * Requires cardInfo and does nothing without a listener. Width comes from cardInfo.count if
   * positive, else the content width. Height comes from cardInfo.weight if positive, else -2 (wrap
   * content). Example: count 0, width 720, weight 0 gives params (720, -2) and lastHeight 0.
   */
  private void layoutView(View target)
  {
    if ((target != null) && (this.listener != null))
    {
      int width = this.listener.getContentWidth();
      int layoutWidth = this.cardInfo.count > 0 ? this.cardInfo.count : width;
      int layoutHeight;
      if (this.cardInfo.weight > 0)
        layoutHeight = this.cardInfo.weight;
      else
        layoutHeight = -2;
      int left = this.listener.getShadowWidth();
      int top = this.listener.getTitleBarHeight();
      // The initial frame uses the content width and a 10 px (inline) or 1 px height, placed after
      // the shadow and title bar, so the view has a non-zero size before its first load.
      target.layout(left, top, left + width, (this.inlineMode ? 10 : 1) + top);
      target.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, layoutHeight));
      this.lastHeight = layoutHeight <= 0 ? 0 : layoutHeight;
    }
  }

  private IX5WebView createX5WebView(Context context)
  {
    IX5WebView x5WebView = X5WebCoreEngine.getInstance().getWizard().createWebview(context);
    x5WebView.setWebViewClient(new X5ViewClient());
    x5WebView.setWebChromeClient(new X5ChromeClient(x5WebView));
    IX5WebSettings x5Settings = x5WebView.getSettings();
    x5Settings.setJavaScriptEnabled(true);
    x5Settings.setBuiltInZoomControls(false);
    x5Settings.setSupportZoom(false);
    x5Settings.setAllowUniversalAccessFromFileURLs(false);
    x5Settings.setAllowFileAccessFromFileURLs(false);
    x5Settings.setUseWideViewPort(false);
    x5Settings.setDomStorageEnabled(true);
    File databaseDir = context.getDir("databases", 0);
    if (databaseDir != null)
    {
      x5Settings.setDatabaseEnabled(true);
      x5Settings.setDatabasePath(databaseDir.getPath());
    }
    x5WebView.getSettingsExtension().setPageSolarEnableFlag(false);
    addJsInterfaces(x5WebView);
    x5WebView.setDrawWithBuffer(false);
    // The long-press handler shows the context menu and the hit-result preview used by
    // dispatchLink for X5 views.
    this.touchHandler = new NaviCardContextMenu(this, x5WebView);
    View innerView = x5WebView.getView();
    innerView.setOnLongClickListener(this.touchHandler);
    innerView.setHorizontalScrollBarEnabled(false);
    innerView.setVerticalScrollBarEnabled(false);
    innerView.setFocusable(false);
    if (this.inlineMode)
    {
      boolean transparent = isOnline();
      if (transparent)
        innerView.setBackgroundColor(0);
    }
    if ((hardwareLayerEnabled) && (this.inlineMode))
    {
      innerView.setLayerType(1, null);
      this.bufferDrawEnabled = false;
    }
    // Resumes JavaScript timers, which other paused web views in the process may have stopped.
    x5WebView.resumeTimers();
    NavCardCache.getInstance().put(x5WebView, this);
    return x5WebView;
  }

  /**
   * Returns null for an empty function name. A body containing both braces is invoked with
   * .call(this[, argument]). Otherwise the argument is passed raw unless it holds only one kind of
   * quote. Examples: f with "abc" gives javascript:f(abc); f with say "hi" gives javascript:f('say
   * "hi"'); f with 12 gives javascript:f(12).
   */
  public static String buildJsCall(String function, String argument)
  {
    String js = null;
    if (TextUtils.isEmpty(function))
      return js;
    if ((function.contains("{")) && (function.contains("}")))
    {
      js = !TextUtils.isEmpty(argument) ? "javascript:(" + function + ").call(this," + argument + ")"
          : "javascript:(" + function + ").call(this)";
    }
    else if (!TextUtils.isEmpty(argument))
    {
      // Plain text is quoted; numbers, quoted text and mixed quotes are passed as they are
      boolean passRaw = false;
      // Entered only for text that is not all digits and does not start with a quote; only
      // one-kind-of-quote text gets wrapped, in the opposite quote.
      if ((!TextUtils.isDigitsOnly(argument)) && (!argument.startsWith("'")) && (!argument.startsWith("\"")))
      {
        if ((argument.contains("\"")) && (!argument.contains("'")))
          js = "javascript:" + function + "('" + argument + "')";
        else if ((argument.contains("'")) && (!argument.contains("\"")))
          js = "javascript:" + function + "(\"" + argument + "\")";
        else
          passRaw = true;
      }
      else
      {
        passRaw = true;
      }
      if (passRaw)
        js = "javascript:" + function + "(" + argument + ")";
    }
    else
    {
      js = "javascript:" + function + "()";
    }
    return js;
  }

  /**
   * A null script from buildJsCall makes loadUrlInView do nothing.
   */
  private void callJs(String function, String argument)
  {
    loadUrlInView(buildJsCall(function, argument));
  }

  /**
   * Returns null for an empty report, so navigation is called without extra data; otherwise the
   * report goes under the "qrpt" key.
   */
  public static Bundle makeReportBundle(String report)
  {
    Bundle bundle;
    if (TextUtils.isEmpty(report))
    {
      bundle = null;
    }
    else
    {
      bundle = new Bundle();
      bundle.putString("qrpt", report);
    }
    return bundle;
  }

  /**
   * Prefix match against the card's own URL; openUrl and postLoadUrl use it to ignore navigations
   * back to the card page itself.
   */
  private boolean matchesCardUrl(String url)
  {
    return (url != null) && (this.cardInfo != null) && (this.cardInfo.icon != null) && (url.startsWith(this.cardInfo.icon));
  }

  @Override
  public View getView()
  {
    return this.view;
  }

  public void handleJsCall(CardEvent event)
  {
    if (event != null)
      callJs(event.functionName, event.argument);
  }

  /**
   * Work is posted to the main thread. Video-local links play directly and drop any pending link.
   * Otherwise a pending link is dispatched first, and openUrl is used only if dispatching reports
   * it did not handle the link.
   */
  public void postLoadUrl(final String url)
  {
    if ((!TextUtils.isEmpty(url)) && (!matchesCardUrl(url)))
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (WebCard.this.isVideoLocalLink(url))
          {
            WebCard.this.pendingLink = null;
            WebCard.this.handleVideoLink(url);
          }
          else
          {
            String target = url;
            if (WebCard.this.pendingLink != null)
            {
              boolean handled = WebCard.this.dispatchLink(WebCard.this.pendingLink, target, "");
              WebCard.this.pendingLink = null;
              if (handled)
                return;
            }
            WebCard.this.openUrl(target, "");
          }
        }
      });
  }

  /**
   * Does nothing unless both strings are non-empty; the stat name is chosen by the container type
   * found by getContainerType.
   */
  public void reportStat(String url, String report)
  {
    if ((!TextUtils.isEmpty(url)) && (!TextUtils.isEmpty(report)))
    {
      byte type = getContainerType();
      if (type != -1)
      {
        String statName = StatManager3.getInstance().getStatName(type);
        StatManager3.getInstance().reportUrlWithType(url, statName, report);
      }
    }
  }

  /**
   * Converts dp to px with the display density; example: 60 dp at density 2.0 is 120 px. Heights
   * at or below minScrollDelta reset lastHeight to 0 without a callback. Larger heights are
   * stored, and passed to onScroll with the previous value only once the card is idle.
   */
  public void setHeightDp(int heightDp)
  {
    int height = (int)(this.context.getResources().getDisplayMetrics().density * heightDp);
    int oldHeight = this.lastHeight;
    this.lastHeight = 0;
    if (height > minScrollDelta)
    {
      this.lastHeight = height;
      if ((isIdle()) && (this.listener != null))
        this.listener.onScroll(height, oldHeight);
    }
  }

  public void setJsNavigation(boolean jsNavigation)
  {
    this.jsNavigation = jsNavigation;
  }

  /**
   * Records a type-0 request. With jsNavigation it waits for the page's reply through postLoadUrl;
   * otherwise it dispatches immediately with no report.
   */
  public void openNewPage(String url)
  {
    this.pendingLink = new LinkRequest();
    this.pendingLink.type = 0;
    this.pendingLink.url = url;
    if (this.jsNavigation)
    {
      loadUrlInView("javascript:openActiveLink()");
      return;
    }
    dispatchLink(this.pendingLink, url, null);
    this.pendingLink = null;
  }

  public void setActive2(boolean active)
  {
    this.active = active;
  }

  /**
   * Returns false until the card has loaded; when idle it also asks the page to refresh its cards.
   */
  @Override
  public boolean isSelectable()
  {
    if (!isIdle())
      return false;
    loadUrlInView("javascript:refreshCards()");
    return true;
  }

  /**
   * Posting defers the height script until after the current UI pass.
   */
  public void scheduleHeightRefresh()
  {
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        WebCard.this.refreshContentHeight2();
      }
    });
  }

  @Override
  public void onBroadcast(Intent intent)
  {
    // Acts only after queueRetry has moved past two timed retries and registered for broadcasts.
    // On reconnection the count resets and the callback is retried after 1 s, with two more timed
    // retries available afterwards.
    if ((intent != null) && ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))
        && (Apn.isNetworkConnected()) && (this.retryTask != null) && (this.retryTask.retryCount > 2))
    {
      this.retryTask.retryCount = 0;
      this.handler.removeCallbacks(this.retryTask);
      postDelayedTask(this.retryTask, 1000);
    }
  }

  @Override
  public void onShown()
  {
    if (isIdle())
      loadUrlInView("javascript:quickRefresh()");
  }

  /**
   * Expects "videoLocalLink::" followed by JSON with optional videoId, src and numb. src and numb
   * are parsed as integers with 1 as the fallback. Any parse or playback exception is swallowed.
   */
  void handleVideoLink(String link)
  {
    String missing = null;
    if ((!TextUtils.isEmpty(link)) && (link.startsWith("videoLocalLink::")))
    {
      String json = link.substring("videoLocalLink::".length());
      if (!TextUtils.isEmpty(json))
      {
        try
        {
          JSONObject object = new JSONObject(json);
          String videoId = object.has("videoId") ? object.getString("videoId") : null;
          String src = object.has("src") ? object.getString("src") : null;
          String number = object.has("numb") ? object.getString("numb") : missing;
          H5VideoProxyImpl.getInstance().playVideoById(videoId, StringUtils.parseInt(src, 1), StringUtils.parseInt(number, 1));
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  @Override
  public void onSkinChanged()
  {
    // Tablets and non-inline cards only switch between day and night themes in the page. Inline
    // cards also set a native background and receive the numeric skin code, e.g. night mode gives
    // javascript:setSkinTheme(1).
    if ((HomePageBase.isTablet) || (!this.inlineMode))
    {
      if (BrowserEngine.getInstance().getLoader().isNightMode())
      {
        loadUrlInView("javascript:setNightTheme()");
        return;
      }
      loadUrlInView("javascript:setDayTheme()");
      return;
    }
    applyTheme(this.view);
    callJs("setSkinTheme", getNetworkType() + "");
  }

  public void refreshContentHeight2()
  {
    loadUrlInView("javascript:refreshContentHeight()");
  }

  @Override
  @SuppressLint({"NewApi"})
  public void onHidden()
  {
    // Delayed tasks are removed first so no timeout or retry fires against a view that is being
    // destroyed.
    if (this.pendingTasks != null)
    {
      for (Runnable task : this.pendingTasks)
        this.handler.removeCallbacks(task);
    }
    if (this.view != null)
    {
      cancelTimeout();
      if ((this.view instanceof IX5WebView))
      {
        NavCardCache.getInstance().remove(this.view);
        if ((this.view.getParent() instanceof ViewGroup))
          ((ViewGroup)this.view.getParent()).removeView(this.view);
        IX5WebView x5WebView = (IX5WebView)this.view;
        x5WebView.stopLoading();
        x5WebView.setWebViewClient(null);
        x5WebView.setWebChromeClientExtension(null);
        x5WebView.getView().setOnLongClickListener(null);
        if (this.jsBridges != null)
        {
          for (BridgeEntry entry : this.jsBridges)
          {
            x5WebView.removeJavascriptInterface(entry.name);
            if ((entry.target instanceof NaviCardJsApi))
              ((NaviCardJsApi)entry.target).destory();
            if (entry.owner != null)
              entry.owner.release();
          }
        }
        x5WebView.destroy();
      }
      else if ((this.view instanceof WebView))
      {
        NavCardCache.getInstance().remove(this.view);
        this.needsRelayout = false;
        if ((this.view.getParent() instanceof ViewGroup))
          ((ViewGroup)this.view.getParent()).removeView(this.view);
        WebView webView = (WebView)this.view;
        webView.stopLoading();
        if (this.jsBridges != null)
        {
          for (BridgeEntry entry : this.jsBridges)
          {
            // removeJavascriptInterface exists on WebView only from API 11, so older devices only
            // get the bridge objects released.
            if (DeviceUtils2.getSdkVersion() >= 11)
              webView.removeJavascriptInterface(entry.name);
            if ((entry.target instanceof NaviCardJsApi))
              ((NaviCardJsApi)entry.target).destory();
            if (entry.owner != null)
              entry.owner.release();
          }
        }
        webView.destroy();
      }
      this.view = null;
    }
    // Resets to -1 even when no view existed; isHeaderVisible overwrites this with 4 right after
    // calling here.
    this.loadState = -1;
  }

  @Override
  public int getStyle()
  {
    return this.loadState;
  }

  @Override
  public int getIconRes()
  {
    // Cards that show a header get -1, meaning no icon resource; others get the folder background
    // drawable.
    return this.cardInfo.showHeader ? -1 : com.tencent.mtt.R.drawable.theme_home_nav_folder_bkg;
  }

  /**
   * Despite its name, this releases an idle (state 0) card: the view is torn down through
   * onHidden, state becomes 4 and a savedState marker is kept. Returns true only when a view was
   * released this way.
   */
  @Override
  public boolean isHeaderVisible()
  {
    boolean released = true;
    if ((this.loadState != 4) && (isIdle()))
    {
      if ((this.view instanceof IX5WebView))
      {
        if (this.savedState == null)
          this.savedState = new Bundle();
        else
          this.savedState.clear();
        onHidden();
        this.loadState = 4;
      }
      else if ((this.view instanceof WebView))
      {
        this.needsRelayout = false;
        if (this.savedState == null)
          this.savedState = new Bundle();
        else
          this.savedState.clear();
        onHidden();
        this.loadState = 4;
      }
      else
      {
        released = false;
      }
    }
    else
    {
      released = false;
    }
    if (released)
      cancelTimeout();
    return released;
  }

  @Override
  public boolean isFooterVisible()
  {
    System.currentTimeMillis();
    boolean loading = false;
    if ((this.savedState != null) && (this.loadState == 4))
    {
      this.loadState = 5;
      this.view = createView(this.context);
      if ((this.view instanceof IX5WebView))
      {
        this.loadStartTime = System.currentTimeMillis();
        ((IX5WebView)this.view).loadUrl(this.cardInfo.icon);
        loading = true;
      }
      else if ((this.view instanceof WebView))
      {
        ((WebView)this.view).loadUrl(this.cardInfo.icon);
        loading = true;
      }
    }
    return loading;
  }

  @Override
  public boolean isDraggable()
  {
    // True while the card is released or being rebuilt from release.
    return (this.loadState == 4) || (this.loadState == 5);
  }

  public boolean isWebView()
  {
    return (this.view != null) && ((this.view instanceof WebView));
  }

  /**
   * True while a context menu is open on either view type; openUrl ignores navigations during that
   * time.
   */
  public boolean isPageBusy()
  {
    if ((this.touchHandler != null) && (this.touchHandler.isMenuShowing()))
      return true;
    return ((this.view instanceof BrowserWebView)) && (((BrowserWebView)this.view).isContextMenuShowing());
  }

  public void deactivate()
  {
    loadUrlInView("javascript:setDeactive()");
  }

  @Override
  public void onDestroy()
  {
    if ((this.view instanceof IX5WebView))
      ((IX5WebView)this.view).onPause();
  }

  @Override
  public void resumeWebView()
  {
    if ((this.view instanceof IX5WebView))
      ((IX5WebView)this.view).onResume();
  }

  @Override
  public void stopLoading()
  {
    if ((this.view instanceof IX5WebView))
      ((IX5WebView)this.view).stopLoading();
    else if ((this.view instanceof WebView))
      ((WebView)this.view).stopLoading();
  }

  /**
   * Picks the host type matching the view: a system WebView must also be a CardWebViewBase or the
   * cast throws. Then every entry from initBridges is added under its name. Objects of any other
   * type get no interfaces.
   */
  void addJsInterfaces(Object webView)
  {
    JsBridgeHost host = null;
    if ((webView instanceof IX5WebView))
    {
      host = new X5JsHost((IX5WebView)webView);
      host.setJsEnabled(true);
    }
    else if ((webView instanceof WebView))
    {
      host = new SysJsBridge((CardWebViewBase)webView);
      host.setJsEnabled(true);
    }
    if (host != null)
    {
      initBridges(host);
      for (BridgeEntry entry : this.jsBridges)
      {
        if ((webView instanceof IX5WebView))
        {
          ((IX5WebView)webView).addJavascriptInterface(entry.target, entry.name);
          continue;
        }
        if ((webView instanceof WebView))
          ((WebView)webView).addJavascriptInterface(entry.target, entry.name);
      }
    }
  }

  /**
   * A successful start (state 1) notifies nothing here; the listener hears back through markLoaded
   * once the page finishes or times out.
   */
  void finishLoad()
  {
    this.loadState = tryLoadUrl();
    if (this.loadState != 1)
      notifyLoadState();
  }

  /**
   * Reached from either client's page-finished callback or the 5 s timeout. It is ignored when
   * already idle or after an X5 error (state 3), so the listener is told at most once per load. A
   * state of 5 is reported as a reload.
   */
  void markLoaded()
  {
    if ((!isIdle()) && (this.loadState != 3))
    {
      boolean reloaded = this.loadState == 5;
      this.loadState = 0;
      if (this.autoRevertTask != null)
        removePendingTask(this.autoRevertTask);
      notifyListener(reloaded);
    }
  }

  boolean isEngineReady()
  {
    return EngineConfig.getInstance().isReady();
  }

  boolean isVideoLocalLink(String url)
  {
    return (url != null) && (url.startsWith("videoLocalLink::"));
  }

  void notifyListener(boolean reloaded)
  {
    if (this.listener != null)
      this.listener.onCardLoaded(this, reloaded);
  }

  /**
   * Same flow as openNewPage but type 1, keeping the X5 hit result (null from the system WebView
   * path) and the touch point used for the preview.
   */
  public void onLinkTapped(String url, IX5WebViewBase.HitTestResult hitResult, Point point)
  {
    this.pendingLink = new LinkRequest();
    this.pendingLink.type = 1;
    this.pendingLink.url = url;
    this.pendingLink.hitResult = hitResult;
    this.pendingLink.point = point;
    if (this.jsNavigation)
    {
      loadUrlInView("javascript:openActiveLink()");
      return;
    }
    dispatchLink(this.pendingLink, url, null);
    this.pendingLink = null;
  }

  /**
   * The start time is stored for outside use; the listener is given the card info as loading
   * begins.
   */
  void onLoadStart()
  {
    this.loadStartTime = System.currentTimeMillis();
    if (this.listener != null)
      this.listener.onAccountChanged(this.cardInfo);
  }

  void applyTheme(View target)
  {
    if (target != null)
    {
      int type = getNetworkType();
      // Wallpaper skins (codes 2 and 3) get a transparent background; every other skin gets the
      // frequent-visit background color.
      target.setBackgroundColor((type != 3) && (type != 2)
          ? ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_nav_frequent_visit_bkg_normal) : 0);
    }
  }

  /**
   * Dropped while a menu is open, for the card's own URL, or within 200 ms of the last navigation;
   * example: taps at 1000 ms and 1150 ms open only the first. Accepted URLs load in the current
   * tab's home page with the container type and report bundle, and the page is then told to clear
   * its active link.
   */
  void openUrl(String url, String report)
  {
    if ((isPageBusy()) || (matchesCardUrl(url)))
      return;
    long now = System.currentTimeMillis();
    if (Math.abs(now - this.lastNavTime) < 200L)
      return;
    this.lastNavTime = now;
    byte type = getContainerType();
    Bundle bundle = makeReportBundle(report);
    HomePageBase homePage = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
    if (homePage != null)
      homePage.loadUrl2(url, 33, type, bundle);
    deactivate();
  }

  void notifyLoadState()
  {
    if (this.listener != null)
      this.listener.onAccountStateChanged(this.cardInfo, this.loadState);
  }

  /**
   * Removes the task from both the handler queue and the tracking list.
   */
  void removePendingTask(Runnable task)
  {
    if (task != null)
    {
      this.handler.removeCallbacks(task);
      if ((this.pendingTasks != null) && (this.pendingTasks.contains(task)))
        this.pendingTasks.remove(task);
    }
  }

  /**
   * The list is created lazily and skips duplicates, so reposting the same runnable keeps one
   * entry.
   */
  void addPendingTask(Runnable task)
  {
    if (this.pendingTasks == null)
      this.pendingTasks = new ArrayList<Runnable>();
    if (!this.pendingTasks.contains(task))
      this.pendingTasks.add(task);
  }

  /**
   * Returns false for a null request, an empty URL or a call inside the 200 ms window. Type 0
   * opens through the browser engine. Type 1 on an X5 view with a touch handler shows the
   * hit-result preview; otherwise it opens through the engine, with a toast for the system WebView
   * when EngineConfig.isAvailable holds. Either type records its own stat action.
   */
  boolean dispatchLink(LinkRequest request, String url, String report)
  {
    boolean handled = false;
    if ((request != null) && (!TextUtils.isEmpty(url)))
    {
      long now = System.currentTimeMillis();
      if (Math.abs(now - this.lastNavTime) >= 200L)
      {
        this.lastNavTime = now;
        Bundle bundle = makeReportBundle(report);
        if (request.type == 0)
        {
          BrowserEngine.getInstance().openUrlWithBundle(url, 2, getContainerType(), bundle);
          StatCollector.getInstance().recordAction(493);
          handled = true;
        }
        else if (request.type == 1)
        {
          if ((!isWebView()) && (this.touchHandler != null))
          {
            this.touchHandler.showHitResultPreview(request.hitResult, request.point);
          }
          else
          {
            BrowserEngine.getInstance().openUrlWithBundle(url, 15, getContainerType(), bundle);
            if ((isWebView()) && (EngineConfig.isAvailable(BrowserEngine.getInstance().getContext())))
              ToastHelper.showBottomToast(R.string.hf, 0);
          }
          StatCollector.getInstance().recordAction(492);
          handled = true;
        }
      }
    }
    return handled;
  }

  @Override
  public boolean needsRefresh()
  {
    return true;
  }

  @Override
  public String toString()
  {
    return this.cardInfo != null ? this.cardInfo.title : super.toString();
  }

  /**
   * Returns true when the URL was handed to a web view, false for an empty URL or no view. The X5
   * branch reads listener dimensions, so it assumes a listener is set.
   */
  boolean loadUrlInView(String url)
  {
    if ((TextUtils.isEmpty(url)) || (this.view == null))
      return false;
    View target = this.view;
    if ((target instanceof IX5WebView))
    {
      // An X5 view with no width does not load, so give it a minimal size first
      if (target.getWidth() < 1)
      {
        int left = this.listener.getShadowWidth();
        target.layout(left, 0, this.listener.getContentWidth() + left, 1);
      }
      ((IX5WebView)target).loadUrl(url);
      return true;
    }
    if ((target instanceof WebView))
    {
      ((WebView)target).loadUrl(url);
      return true;
    }
    return false;
  }

  /**
   * Every delayed post goes through here so onHidden can cancel it.
   */
  void postDelayedTask(Runnable task, int delayMillis)
  {
    this.handler.postDelayed(task, delayMillis);
    addPendingTask(task);
  }

  /**
   * Code 0 stops retrying. Other codes store a success callback script for callbackId and count
   * attempts. Example: the first and second calls each schedule it 30 s later, replacing any
   * queued run; the third registers for connectivity broadcasts instead, and onBroadcast takes
   * over.
   */
  public void queueRetry(int code, String callbackId)
  {
    if (code == 0)
    {
      cancelTimeout();
      return;
    }
    String js = buildCallbackJs(callbackId, null, true);
    if (this.retryTask == null)
      this.retryTask = new LoadRetryTask();
    this.retryTask.url = js;
    this.retryTask.retryCount++;
    if (this.retryTask.retryCount <= 2)
    {
      this.handler.removeCallbacks(this.retryTask);
      postDelayedTask(this.retryTask, 30000);
      return;
    }
    // Further retries wait for the network to come back
    BrowserEngine.getInstance().getBrowserLoader().addListener(this);
  }

  /**
   * Walks up from the view to the nearest NavCardContainer and returns its type; 5 when there is
   * no view, no such ancestor, or the chain reaches a non-View parent.
   */
  byte getContainerType()
  {
    byte type = 5;
    if (this.view != null)
    {
      View current = this.view;
      while ((current != null) && (!(current instanceof NavCardContainer)))
      {
        ViewParent parent = current.getParent();
        if (!(parent instanceof View))
          break;
        current = (View)parent;
      }
      return (current instanceof NavCardContainer) ? ((NavCardContainer)current).getContainerType() : (byte)5;
    }
    return type;
  }

  /**
   * One exposed JavaScript interface: name is used for both adding and removing it, target is the
   * object exposed, and owner is the host released in onHidden.
   */
  private class BridgeEntry
  {
    String name = null;
    Object target = null;
    JsBridgeHost owner = null;

    public BridgeEntry(Object target, String name, JsBridgeHost owner)
    {
      this.name = name;
      this.target = target;
      this.owner = owner;
    }
  }

  /**
   * Type 0 comes from openNewPage and type 1 from onLinkTapped; -1 means unset.
   */
  class LinkRequest
  {
    int type = -1;
    String url = null;
    IX5WebViewBase.HitTestResult hitResult = null;
    Point point = null;

    LinkRequest()
    {
    }

    @Override
    public String toString()
    {
      return "url: " + this.url;
    }
  }

  /**
   * url holds the javascript: callback script built by queueRetry, and running it loads that
   * script into the current view. retryCount is read and reset by queueRetry and onBroadcast.
   */
  class LoadRetryTask
    implements Runnable
  {
    String url = null;
    int retryCount = 0;

    @Override
    public void run()
    {
      if (!TextUtils.isEmpty(this.url))
        WebCard.this.loadUrlInView(this.url);
    }
  }

  private class SystemChromeClient extends WebChromeClient
  {
    private SysJsBridge bridgeHandler = null;
    private com.tencent.mtt.browser.jsbridge2.JsBridge nativeBridge = null;

    /**
     * The prompt bridge gets its own SysJsBridge for this view, separate from the host used for
     * the named interfaces.
     */
    public SystemChromeClient(CardWebViewBase webView)
    {
      this.bridgeHandler = new SysJsBridge(webView);
      this.nativeBridge = new com.tencent.mtt.browser.jsbridge2.JsBridge(this.bridgeHandler);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
      // Returning true consumes console messages so they are not logged further.
      return true;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result)
    {
      boolean handled;
      // jsDialogEnabled is a false constant, so alerts, confirms and ordinary prompts are
      // cancelled instead of shown.
      if (WebCard.jsDialogEnabled)
      {
        handled = super.onJsAlert(webView, url, message, result);
      }
      else
      {
        if (result != null)
          result.cancel();
        handled = true;
      }
      return handled;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result)
    {
      boolean handled;
      if (WebCard.jsDialogEnabled)
      {
        handled = super.onJsConfirm(webView, url, message, result);
      }
      else
      {
        if (result != null)
          result.cancel();
        handled = true;
      }
      return handled;
    }

    // Prompts starting with "mtt:" carry native calls as a JSON array
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result)
    {
      boolean handled;
      if ((defaultValue != null) && (defaultValue.startsWith("mtt:")))
      {
        String response = "";
        try
        {
          // Example: default value mtt:["svc","act","{}"] gives service svc, action act and
          // arguments {}; the prompt message is passed as the fourth argument. Malformed JSON
          // leaves the response empty, and the prompt is still confirmed with that empty string.
          JSONArray call = new JSONArray(defaultValue.substring(4));
          String service = call.getString(0);
          String action = call.getString(1);
          String arguments = call.optString(2);
          response = this.nativeBridge.nativeExec(service, action, arguments, message);
        }
        catch (JSONException e)
        {
        }
        result.confirm(response);
        handled = true;
      }
      else if (WebCard.jsDialogEnabled)
      {
        handled = super.onJsPrompt(webView, url, message, defaultValue, result);
      }
      else
      {
        if (result != null)
          result.cancel();
        handled = true;
      }
      return handled;
    }
  }

  private class SystemViewClient extends WebViewClient
  {
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url)
    {
      // Every navigation the page attempts is redirected to the browser through openUrl; returning
      // true keeps the card page in place.
      WebCard.this.openUrl(url, null);
      return true;
    }

    @Override
    public void onPageFinished(WebView webView, String url)
    {
      super.onPageFinished(webView, url);
      WebCard.this.markLoaded();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
    {
      super.onReceivedError(webView, errorCode, description, failingUrl);
    }
  }

  class X5ChromeClient extends X5ProxyWebChromeClient
  {
    private X5JsHost bridgeHandler = null;
    private com.tencent.mtt.browser.jsbridge2.JsBridge nativeBridge = null;

    /**
     * Mirrors SystemChromeClient, with an X5 host wrapping this view for the prompt bridge.
     */
    public X5ChromeClient(IX5WebView webView)
    {
      super(X5WebCoreEngine.getInstance().getWizard());
      this.bridgeHandler = new X5JsHost(webView);
      this.nativeBridge = new com.tencent.mtt.browser.jsbridge2.JsBridge(this.bridgeHandler);
    }

    @Override
    public boolean onConsoleMessage(com.tencent.smtt.export.external.interfaces.ConsoleMessage consoleMessage)
    {
      return true;
    }

    @Override
    public boolean onJsAlert(IX5WebViewBase webView, String url, String message,
        com.tencent.smtt.export.external.interfaces.JsResult result)
    {
      boolean handled;
      if (WebCard.jsDialogEnabled)
      {
        handled = super.onJsAlert(webView, url, message, result);
      }
      else
      {
        if (result != null)
          result.cancel();
        handled = true;
      }
      return handled;
    }

    @Override
    public boolean onJsConfirm(IX5WebViewBase webView, String url, String message,
        com.tencent.smtt.export.external.interfaces.JsResult result)
    {
      boolean handled;
      if (WebCard.jsDialogEnabled)
      {
        handled = super.onJsConfirm(webView, url, message, result);
      }
      else
      {
        if (result != null)
          result.cancel();
        handled = true;
      }
      return handled;
    }

    // Prompts starting with "mtt:" carry native calls as a JSON array
    @Override
    public boolean onJsPrompt(IX5WebViewBase webView, String url, String message, String defaultValue,
        com.tencent.smtt.export.external.interfaces.JsPromptResult result)
    {
      boolean handled;
      // Same "mtt:" JSON protocol as the system client: the confirmed value is the nativeExec
      // result, or an empty string on malformed JSON.
      if ((defaultValue != null) && (defaultValue.startsWith("mtt:")))
      {
        String response = "";
        try
        {
          JSONArray call = new JSONArray(defaultValue.substring(4));
          String service = call.getString(0);
          String action = call.getString(1);
          String arguments = call.optString(2);
          response = this.nativeBridge.nativeExec(service, action, arguments, message);
        }
        catch (JSONException e)
        {
        }
        result.confirm(response);
        handled = true;
      }
      else if (WebCard.jsDialogEnabled)
      {
        handled = super.onJsPrompt(webView, url, message, defaultValue, result);
      }
      else
      {
        if (result != null)
          result.cancel();
        handled = true;
      }
      return handled;
    }
  }

  class X5ViewClient
    implements IX5WebViewClient
  {
    X5ViewClient()
    {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase webView, String url)
    {
      return null;
    }

    @Override
    public void onPageStarted(IX5WebViewBase webView, int progress, int loadType, String url, Bitmap favicon)
    {
    }

    @Override
    public void onReceivedError(IX5WebViewBase webView, int errorCode, String description, String failingUrl)
    {
      // State 3 makes markLoaded ignore the page-finished call and the timeout that follow this
      // error.
      WebCard.this.loadState = 3;
      WebCard.this.notifyLoadState();
    }

    @Override
    public void onScaleChanged(IX5WebViewBase webView, float oldScale, float newScale)
    {
    }

    @Override
    public boolean shouldOverrideKeyEvent(IX5WebViewBase webView, KeyEvent event)
    {
      return false;
    }

    @Override
    public void onReceivedHttpAuthRequest(IX5WebViewBase webView, HttpAuthHandler handler, String host, String realm)
    {
    }

    @Override
    public void doUpdateVisitedHistory(IX5WebViewBase webView, String url, boolean isReload)
    {
    }

    @Override
    public void onContentSizeChanged(IX5WebViewBase webView, int contentWidth, int contentHeight)
    {
      float scale = webView.getScale();
      int scaledWidth = (int)(contentWidth * scale);
      int scaledHeight = (int)(scale * contentHeight);
    }

    @Override
    public void onTooManyRedirects(IX5WebViewBase webView, Message cancelMessage, Message continueMessage)
    {
    }

    @Override
    public void onLoadResource(IX5WebViewBase webView, String url)
    {
    }

    @Override
    public void onFormResubmission(IX5WebViewBase webView, Message dontResend, Message resend)
    {
    }

    @Override
    public void onUnhandledKeyEvent(IX5WebViewBase webView, KeyEvent event)
    {
    }

    @Override
    public void onReceivedLoginRequest(IX5WebViewBase webView, String realm, String account, String args)
    {
    }

    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url)
    {
      // As in SystemViewClient, link navigations leave the card and go through openUrl's checks
      // and debounce.
      WebCard.this.openUrl(url, null);
      return true;
    }

    @Override
    public void onReceivedSslError(IX5WebViewBase webView, SslErrorHandler handler, SslError error)
    {
    }

    @Override
    public void onPageFinished(IX5WebViewBase webView, int progress, int loadType, String url)
    {
      // Unlike the system client, the X5 load start is not observed, so this callback and the 5 s
      // timeout are the only routes to the loaded state.
      WebCard.this.markLoaded();
    }
  }
}
