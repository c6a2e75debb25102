package com.tencent.mtt.browser.x5.x5webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.http.IPostDataBuf;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.listbox.ListBoxController;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.LongTextDialog;
import com.tencent.mtt.base.ui.dialog.manager.DialogRouter;
import com.tencent.mtt.base.utils.BitmapUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.MotionEventUtils;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.browser.addressbar.AddressBarProgressController;
import com.tencent.mtt.browser.addressbar.SlidingBarLayout;
import com.tencent.mtt.browser.file.Refreshable;
import com.tencent.mtt.browser.addressbar.input.FingerSearchHelper;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.draw.CanvasDrawable;
import com.tencent.mtt.browser.draw.PageSlideView;
import com.tencent.mtt.browser.draw.SlideView;
import com.tencent.mtt.browser.clipboard.ClipboardDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHistory;
import com.tencent.mtt.browser.find.FindDialog;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.jsbridge.PushJsApi;
import com.tencent.mtt.browser.jsbridge.X5JsHost;
import com.tencent.mtt.browser.jsbridge2.JsBridge;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.navigation.BackNavigationPolicy;
import com.tencent.mtt.browser.security.SecurityInfo;
import com.tencent.mtt.browser.security.data.WebsiteHttpsMixedContentJudgement;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.video.sniff.SniffCache;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.FullscreenManager;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.toolbar2.Switchable;
import com.tencent.mtt.browser.toolbar2.TabController;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.browser.toolbar2.TitleBarVisibility;
import com.tencent.mtt.browser.toolbar2.ToolbarModel;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.browser.x5.draw.HistoryItemDrawable;
import com.tencent.mtt.browser.x5.readmode.ReadModeManager;
import com.tencent.mtt.external.browsermanagement.BrowserManagementLoader;
import com.tencent.mtt.external.collect.inhost.ICollectView;
import com.tencent.mtt.external.novel.engine.NovelJsExtension;
import com.tencent.mtt.external.reader.page.ReaderPage;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.video.export.H5VideoTime;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.CachableDrawable;
import com.tencent.smtt.export.internal.interfaces.DestroyableDrawable;
import com.tencent.smtt.export.internal.interfaces.IX5QQBrowserClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.smtt.export.internal.wonderplayer.IH5VideoPlayerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance belongs to one BrowserTab and adds itself to that tab in the constructor. Its
 * shared mutable state (webView, nativePage, pageType, backForwardState, pendingTouchEvents) is
 * read and written from view callbacks, web-core callbacks and posted runnables, so each method
 * re-checks the web view for null instead of assuming it still exists.
 */
public class X5PageContainer extends FrameLayout implements SlideView.Listener, PageSlideView.Listener, TitleBarVisibility, BrowserPage, TabController, Switchable, SelectionView.SelectListener, QBViewPager.PageScrollCallback {
   /**
    * Static and shared by all containers. It holds a value in dp until the first constructor or
    * createWebViewIfNeeded converts it to pixels: the larger of that many dp and 1.5 times the
    * touch slop. Example: at density 2 with a scaled slop of 16, max(20, 24) gives 24 pixels of
    * horizontal overscroll before a swipe counts.
    */
   private static int swipeThreshold = 10;
   /**
    * The value -1 marks that the one-time screen measurement has not run yet. The first container
    * to be built sets it and converts swipeThreshold in the same step, so that conversion happens
    * once per process and is never applied twice.
    */
   private static int halfScreenWidth = -1;
   /**
    * Sum of +1 and -1 steps, one per horizontal swipe that did not become a page drag. The tab
    * manager is told of a repeated swipe only when the absolute value is exactly 2. Example: +1
    * then +1 triggers it, and a third +1 (value 3) does not trigger it again. Detaching any
    * container from its window resets the sum to 0.
    */
   private static int horizontalScrollDelta = 0;
   /**
    * Set on the bitmap canvas only while snapshotVisible draws the web view into a bitmap, and
    * removed straight after.
    */
   private static PaintFlagsDrawFilter snapshotDrawFilter = new PaintFlagsDrawFilter(134, 64);
   private ListBoxController contextMenuHelper;
   /**
    * Label built by startProgress from progressPrefix and the total download size, then shown
    * beside the downloaded size by updateTabLabels.
    */
   private String progressText;
   /**
    * Page progress at the moment a download started. Download progress is mapped onto the range
    * from this value to 100, so the bar continues from where the page load had reached.
    */
   private int progressOffset;
   private X5JsHost jsBridgeHost;
   HttpAuthHandler authHandler;
   PromptDialog authDialog;
   /**
    * SlideView that plays the fast-link opening animation in onMenuActionWithArgs.
    * onSlideAnimationEnd removes it and then loads the URL that was held back during the
    * animation.
    */
   private SlideView snapshotOverlay;
   /**
    * Blank view handed to the web core as its embedded title, sized to the address bar's top
    * offset. Its visibility is reported to the AddressBarController on each native page switch,
    * and show/hideEmbededTitleBar toggle it.
    */
   private View embeddedTitleView = null;
   private SelectionView selectionOverlay = null;
   FingerSearchHelper inputHelper = null;
   public X5WebViewClient webClient = null;
   private X5WebViewExtensionClient webClientExtension = null;
   private WebChromeClientImpl chromeClient = null;
   private WebChromeClientExtensionImpl chromeClientExtension = null;
   public BrowserPage nativePage = null;
   public BrowserTab owningTab = null;
   public WebPageCache nativePageManager = null;
   /**
    * 0 means no page load is running. setProgress stores each value and clears it back to 0 when a
    * value of 100 or more arrives, which is what isLoading reads.
    */
   private int pageProgress = 0;
   /**
    * Accumulated horizontal overscroll for the current touch while a scroll swipe is being
    * detected. handleOverScroll resets it after each decision.
    */
   private int dragDistance = 0;
   /**
    * Sum of |dx| + |dy| of web-view scroll changes since the last ACTION_DOWN. Once it reaches 12
    * the gesture counts as a scroll, and overscroll no longer starts a back/forward drag.
    */
   private int touchMoveDistance = 0;
   /**
    * Holds the web view's saved state plus "currentTitle" and "currentUrl" after destroyWebView,
    * or the bundle passed to restoreState. loadPage consumes it once and then clears it.
    */
   private Bundle savedState = null;
   TouchVelocityTracker dragTracker = null;
   private boolean active = false;
   private boolean destroyed = false;
   private PageType pageType = PageType.NONE;
   private boolean skinChanged = false;
   /**
    * Owned copies of the current gesture's events, kept while deciding whether the gesture is a
    * back/forward swipe. null means nothing is being recorded. Every copy is recycled either when
    * it is replayed or when the list is cleared.
    */
   private ArrayList<MotionEvent> pendingTouchEvents = null;
   /**
    * Back (-1) and forward (+1) requests made while an animation runs. endDrag applies only the
    * sign, as one step. Example: two back presses during an animation leave -2, which becomes a
    * single back(false).
    */
   private int pendingHistoryOffset = 0;
   private String progressPrefix = ResourceHelper.getString(com.android.browserirob.R.string.a5c);
   private long lastProgressTime = 0L;
   private int historyIndexHint = -1;
   /**
    * Created with the thread that builds the container, which is the UI thread for a view. Used to
    * post fade-view removals and the delayed video-status retries.
    */
   Handler mainHandler = new Handler();
   /**
    * Cleared when goBackOrForward starts a navigation and set by finishPageSwitch. onPageScrollEnd
    * uses it to tell whether an early navigation has already finished loading.
    */
   private boolean pageSwitchSettled = false;
   private FullscreenManager fullscreenManager = BrowserEngine.getInstance().getFullscreenManager();
   private byte referType = -1;
   private boolean restorePending = false;
   /**
    * Set when loadUrlInternal starts an http or https load.
    */
   protected boolean httpLoadStarted = false;
   /**
    * True while a download's progress is drawn in the address bar. updateTabLabels and
    * setProgressVisible do nothing while it is false.
    */
   protected boolean progressVisible = false;
   protected JsBridge qbBridge = null;
   /**
    * URL whose load waits for the fast-link slide animation. It is loaded in onSlideAnimationEnd
    * and cleared by loadUrlInternal.
    */
   protected String pendingUrl = null;
   protected byte pendingReferType = -1;
   /**
    * History offset the running animation moves toward. It is non-zero only during an animation
    * and lets getConfig describe the destination early.
    */
   private int animatingOffset = 0;
   /**
    * Current step of the back/forward gesture machine. It must change only through
    * setBackForwardState, because that method runs each transition's side effects (showing
    * previews, replaying touches, ending the drag).
    */
   private BackForwardState backForwardState = BackForwardState.BF_STATE_NONE;
   private boolean navigateOnScrollStart = false;
   /**
    * Created on first use and posted for 2000 ms after each page-flip end. It calls
    * finishPageSwitch, so the animation state is left even if no loadPage call does it first.
    */
   private Runnable pageSwitchTimeout = null;
   private IX5ScrollListener scrollListener = new IX5ScrollListener() {
      @Override
      public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
         // Only finger-driven overscroll with some movement matters; programmatic scrolls and zero
         // deltas are ignored.
         if((deltaX != 0 || deltaY != 0) && isTouchEvent && X5PageContainer.this.webView != null) {
            // Horizontal overscroll at an edge (scrollX 0 while moving left, or scrollX at the
            // range end while moving right) with no vertical part feeds swipe detection. Any other
            // overscroll cancels the detection and resets the velocity tracker.
            if((scrollX == 0 && deltaX < 0 || scrollX == scrollRangeX && deltaX > 0) && deltaY == 0) {
               X5PageContainer.this.handleOverScroll(deltaX, deltaY, true);
            } else {
               X5PageContainer.this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
               X5PageContainer.this.dragTracker.reset();
            }
         }

         // Always reports the overscroll as handled.
         return true;
      }
   };
   /**
    * volatile because web-core callbacks may read it from other threads. It becomes null after
    * destroyWebView or destroy, and getWebView returns that null.
    */
   volatile IX5WebView webView;
   /**
    * True while the web view has been destroyed or a restore is deferred. restorePendingState
    * clears it, and getTitle meanwhile answers from the saved bundle.
    */
   private boolean pendingRestore;
   /**
    * Shows page drawables side by side during drags and slide animations. It is added above the
    * web view and kept invisible otherwise.
    */
   private PageSlideView snapshotFlipper;
   /**
    * Vertical or horizontal movement beyond this many pixels ends edge detection in
    * dispatchTouchEvent.
    */
   private final int touchSlop;
   private final int edgeWidth;
   /**
    * Integer.MAX_VALUE, so when a native page is shown the edge zone covers the whole width.
    */
   private final int unboundedEdge;

   public X5PageContainer(BrowserTab tab, byte startMode) {
      super(tab.getContext(), null);
      this.setFocusable(false);
      this.setBackgroundColor(0);
      // The context falls back from the main activity to the current activity to the engine's
      // application context, so the web view is built even when no activity is available.
      Context context = FunctionWindowManager.getInstance().getMainActivity();
      if(context == null) {
         context = FunctionWindowManager.getInstance().getCurrentActivity();
      }
      if(context == null) {
         context = BrowserEngine.getInstance().getContext();
      }

      this.webView = X5WebCoreEngine.getInstance().getWizard().createWebview(context);
      this.webView.setScrollListener(this.scrollListener);
      // Registers as a panel listener; destroy removes the registration again.
      BrowserEngine.getInstance().getTabManager().addPanelListener(this);
      // The web view is added first and the flipper after it, so the flipper lies above it in
      // z-order.
      this.addView(this.webView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      this.pendingRestore = false;
      this.owningTab = tab;
      this.snapshotFlipper = new PageSlideView(context);
      this.nativePageManager = new WebPageCache(this);
      this.dragTracker = new TouchVelocityTracker(5, 10, 200);
      this.savedState = new Bundle();
      this.addView(this.snapshotFlipper, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      // Starts hidden; only showDragPreview and startSlideAnimation make it visible, and endDrag
      // hides it.
      this.snapshotFlipper.setVisibility(View.INVISIBLE);
      this.setupFlipper();

      this.embeddedTitleView = new View(context) {
         @Override
         public boolean isOpaque() {
            // Reports itself as not opaque when the view is not hardware accelerated, and
            // otherwise defers to the default.
            return !X5PageContainer.this.canUseHardwareLayer() ? false : super.isOpaque();
         }
      };
      this.embeddedTitleView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_blank_bgk_normal));
      // Height comes from the address bar's top offset, placed at 0,0 of the web view's absolute
      // layout.
      AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AddressBarController.getInstance().getTopOffset(), 0, 0);
      this.webView.setEmbTitleView(this.embeddedTitleView, lp);
      // Applies preferences and installs every client and JS bridge; createWebViewIfNeeded repeats
      // the same call for a rebuilt web view.
      this.configureWebView();

      // startMode 1 hides the web view and loads the home page with opt=1, and then attaches the
      // native home page further down. startMode 2 only loads opt=2. Any other value loads
      // nothing.
      if(startMode == 1) {
         // keep the web view hidden while the home page is being prepared
         this.webView.getView().setVisibility(View.INVISIBLE);
         this.webView.loadUrl("qb://home?opt=1");
      } else if(startMode == 2) {
         this.webView.loadUrl("qb://home?opt=2");
      }

      this.inputHelper = new FingerSearchHelper(this.getWebView());
      // The one-time static measurement, guarded by the -1 marker.
      if(halfScreenWidth < 0) {
         DisplayMetrics dm = context.getResources().getDisplayMetrics();
         halfScreenWidth = dm.widthPixels / 2;
         swipeThreshold = Math.max((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, swipeThreshold, dm), (int)(ViewConfiguration.get(context).getScaledTouchSlop() * 1.5));
      }

      // The embedded title is hidden while the address-bar input is active.
      if(AddressBarController.getInstance().isInputActive()) {
         this.embeddedTitleView.setVisibility(View.GONE);
      }
      // Attached to the tab before the home page is chosen, so the tab already contains this
      // container when it is notified of the state change.
      this.owningTab.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

      if(startMode == 1) {
         this.loadPageOrNative("qb://home", false, -1);
         this.owningTab.notifyStateChanged();
      }

      this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
      this.edgeWidth = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ae_);
      // Set last, after the load calls above, so getEdgeWidth cannot run during construction with
      // these final fields still zero.
      this.unboundedEdge = Integer.MAX_VALUE;
      // Pushes the current bottom-bar, screen and status-bar sizes into the web core.
      this.updateFullScreen(BrowserEngine.getInstance().getPreferences().isBottomHidden(), BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight(), BrowserEngine.getInstance().getStatusBarHeightInternal());
   }

   /**
    * Sets a 500 ms flip, makes this container receive page-scroll and page-release events, and
    * draws the tab container behind the flipped pages.
    */
   private void setupFlipper() {
      this.snapshotFlipper.setMask(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.viewflipper_mask));
      this.snapshotFlipper.setAnimationDuration(500);
      this.snapshotFlipper.setListener((PageSlideView.Listener)this);
      this.snapshotFlipper.setBackgroundDrawable(new CanvasDrawable(getPageCache()));
   }

   /**
    * Runs for every new web view (the constructor and createWebViewIfNeeded), so a rebuilt view
    * gets the same settings, clients and JS bridges as the first one.
    */
   private void configureWebView() {
      IX5WebView webview = this.webView;
      if(BrowserEngine.getInstance().getSkinManager().isNightMode()) {
         // One fixed background color in night mode and another otherwise; applySkin repeats the
         // same choice.
         webview.getView().setBackgroundColor(-16777216);
      } else {
         webview.getView().setBackgroundColor(-1);
      }

      int eyeColor = BrowserEngine.getInstance().getSettings().getProtectEyeColor();
      // An eye-shield color of -1 means the shield is off.
      webview.setEyeShieldMode(eyeColor != -1, eyeColor);
      IX5WebSettings settings = webview.getSettings();
      IX5WebSettingsExtension settingsExt = webview.getSettingsExtension();
      applyScrollbarStyle(webview);
      settingsExt.setDayOrNight(BrowserEngine.getInstance().getSettings().isLightOpened());
      // Visited links are not tracked in incognito mode.
      settingsExt.setShouldTrackVisitedLinks(!BrowserEngine.getInstance().getSettings().isIncognito());
      settings.setAppCachePath(this.getContext().getDir("appcache", 0).getPath());
      settings.setDatabasePath(this.getContext().getDir("databases", 0).getPath());
      settings.setGeolocationDatabasePath(this.getContext().getDir("geolocation", 0).getPath());
      settings.setLoadsImagesAutomatically(BrowserEngine.getInstance().getTabsController().isImageLoadEnabled());
      // Passwords are saved unless the save-password mode is 3.
      settings.setSavePassword(BrowserEngine.getInstance().getPreferences().getSavePasswordMode() != 3);
      settingsExt.setPreFectch(BrowserEngine.getInstance().getPreferences().isPreLoad());
      settingsExt.setFitScreen(BrowserEngine.getInstance().getPreferences().isFitScreen());
      settingsExt.setWapSitePreferred(BrowserEngine.getInstance().getPreferences().isSimpleWebpage());
      webview.getView().setFocusableInTouchMode(true);
      this.updateUserAgent();
      this.setRememberScale(BrowserEngine.getInstance().getPreferences().isRememberScale());
      settingsExt.setEnableUnderLine(BrowserEngine.getInstance().getPreferences().isUnderlineEnabled());
      // Only the second argument chooses the size.
      this.setTextSizeFromPref(BrowserEngine.getInstance().getSettings().getFontSize(), BrowserEngine.getInstance().getSettings().getFontSize());
      this.webClient = new X5WebViewClient(this);
      // The extension client wraps the main client, and the chrome extension wraps the chrome
      // client, so each pair shares one object's state.
      this.webClientExtension = new X5WebViewExtensionClient(this, this.webClient);
      this.chromeClient = new WebChromeClientImpl(this);
      webview.setWebChromeClient(this.chromeClient);
      this.chromeClientExtension = new WebChromeClientExtensionImpl(this.chromeClient);
      webview.setWebChromeClientExtension(this.chromeClientExtension);
      webview.setWebViewClient(this.webClient);
      webview.setWebViewClientExtension(this.webClientExtension);
      webview.setWebBackForwardListClient(new WebBackForwardListClient(this));
      // onSafeDownload fills these fields and the next onDownloadStart copies them. They are
      // reset once copied, so they apply to that one download only.
      webview.setDownloadListener(new DownloadListener() {
         String title = null;
         String filePath = null;
         String sizeText = null;
         String description = null;
         String source = null;
         String target = null;
         String savePath = null;
         int state = -1;
         int type = 0;

         @Override
         public void onDownloadStart(String url, String method, byte[] postData, String userAgent, String contentDisposition, String mimeType, long contentLength, String referer, String label) {
            // Downloads are ignored while the multi-window view is showing.
            if(MultiWindowManager.isShowing()) {
               return;
            }
            // file: URLs are opened directly and never turned into a download task.
            if(QBUrlUtils.isFileUrl(url)) {
               FileOpenHelper.openFile(url, 3);
            } else {
               // The file name is guessed from the URL, the content disposition and the MIME type,
               // then made into a legal path.
               String fileName = FileUtils.fixIllegalPath(UrlUtils.guessFileName(url, contentDisposition, mimeType));
               DownloadTask task = new DownloadTask();
               String curUrl = X5PageContainer.this.webView.getUrl();
               if(!TextUtils.isEmpty(label)) {
                  task.extraInfo = label;
               }
               task.url = url;
               task.fileName = fileName;
               task.fileSize = contentLength;
               task.referer = referer;
               task.mimeType = mimeType;
               task.scene = 4;
               task.webTitle = X5PageContainer.this.webView.getTitle();
               task.webUrl = X5PageContainer.this.webView.getUrl();
               task.title = this.title;
               task.type = this.type;
               task.filePath = this.filePath;
               // sizeText must be a decimal number when present; Long.parseLong throws on any
               // other text.
               if(this.sizeText != null) {
                  task.downloadedBytes = Long.parseLong(this.sizeText);
               } else {
                  task.downloadedBytes = 0L;
               }

               task.description = this.description;
               task.setSource(this.source);
               task.setSavePath(this.savePath);
               task.setTarget(this.target);
               task.setState(this.state);
               // The onSafeDownload values are reset once copied, so they never reach a second
               // download.
               this.title = null;
               this.filePath = null;
               this.sizeText = null;
               this.description = null;
               this.source = null;
               this.target = null;
               this.savePath = null;
               this.state = -1;
               this.type = 0;
               // POST downloads get bit 0x20000 in status, and a non-empty body is kept as a
               // string decoded with the platform charset.
               if(!StringUtils.isEmpty(method) && method.equalsIgnoreCase("post")) {
                  task.status |= 0x20000;
                  if(postData != null && postData.length > 0) {
                     task.postData = new String(postData);
                  }
               }

               // Integer.MIN_VALUE leaves the task without an owner tab.
               task.ownerTabId = Integer.MIN_VALUE;
               // When the download URL is the page's own URL (or the page has none), the tab was
               // opened just for the download: its parent tab is activated, and the tab is closed
               // when it has no back history and another tab remains. Example: a link opened in a
               // new tab that only downloads closes that tab and returns to the tab it came from.
               if(url != null && (curUrl == null || url.equals(curUrl))) {
                  TabManager tabManager = BrowserEngine.getInstance().getTabManager();
                  BrowserTab currentTab = tabManager.getTabById(X5PageContainer.this.owningTab.getTabId());
                  if(currentTab != null && currentTab.getParentTabId() != -1 && tabManager.getTabById(currentTab.getParentTabId()) != null) {
                     tabManager.activateTabById(currentTab.getParentTabId());
                  }

                  if(!X5PageContainer.this.webView.canGoBack() && tabManager.getTabCount() > 1) {
                     tabManager.closeTabById(X5PageContainer.this.owningTab.getTabId());
                  }
               }

               // The task is queued first; the toolbar and tab are then updated to show the
               // download.
               BrowserEngine.getInstance().getDownloadManager().addTask(task);
               if(X5PageContainer.this.owningTab != null) {
                  ToolbarModel toolbar = X5PageContainer.this.owningTab.getToolbarModel();
                  if(toolbar != null) {
                     AddressBarProgressController progressBar = toolbar.addressBar;
                     if(progressBar != null) {
                        progressBar.setMode((byte)1);
                     }

                     toolbar.setMode((byte)1);
                  }
                  X5PageContainer.this.owningTab.onDownloadTriggered(X5PageContainer.this);
               }
            }
         }

         @Override
         public void onDownloadVideo(String url, long size, int from) {
            // Unlike onDownloadStart, this path ignores the multi-window state and starts the
            // download at once through the manager's dialog.
            String fileName = UrlUtils.guessFileName(url, null, null);
            DownloadTask task = new DownloadTask();
            String curUrl = X5PageContainer.this.webView.getUrl();
            String pageTitle = task.webTitle = X5PageContainer.this.webView.getTitle();
            task.webUrl = curUrl;
            task.url = url;
            task.fileName = fileName;
            task.fileSize = size;
            task.referer = null;
            task.videoSource = from;
            // type is read from the last onSafeDownload call but not reset here.
            task.type = this.type;
            // The owner tab is recorded only when the video URL is the page URL or the page has no
            // URL.
            if(url != null && (curUrl == null || url.equals(curUrl))) {
               task.ownerTabId = X5PageContainer.this.owningTab.getTabId();
            }

            // The video goes to the download manager through its chooser dialog.
            task.showDialog = true;
            BrowserEngine.getInstance().getDownloadManager().startDownload(task);
         }

         // Stores one set of details for the next onDownloadStart, which copies and then clears
         // them.
         public void onSafeDownload(String title, int type, String path, String filesize, String description, String src, String dst, String savePath, int state) {
            this.title = title;
            this.type = type;
            this.filePath = path;
            this.sizeText = filesize;
            this.description = description;
            this.source = src;
            this.target = dst;
            this.savePath = savePath;
            this.state = state;
         }
      });

      webview.setQQBrowserClient(new IX5QQBrowserClient() {
         @Override
         public void checkSecurityLevel(String url, String certKey, int level) {
            // Level 1 marks the URL as secure. Any other level is reported as mixed content on the
            // page's current URL, with the certificate key.
            if(level == 1) {
               BrowserEngine.getInstance().getSecurityManager().markSecure(url);
            } else {
               String pageUrl = X5PageContainer.this.webView.getUrl();
               WebsiteHttpsMixedContentJudgement judgement = new WebsiteHttpsMixedContentJudgement();
               judgement.url = url;
               judgement.level = level;
               BrowserEngine.getInstance().getSecurityManager().onMixedContent(pageUrl, certKey, judgement);
            }
         }

         @Override
         public void fingerSearchRequest(String tag, int from, String surroundingText, int len, int[] bounds, String text, String display) {
            if(X5PageContainer.this.inputHelper != null) {
               X5PageContainer.this.inputHelper.requestFingerSearchSafe(tag, from, surroundingText, len, bounds, text, display);
            }
         }

         @Override
         public IH5VideoPlayerManager getH5VideoPlayerManager(Context context) {
            return VideoPlayerManager.getInstance();
         }

         @Override
         public int getVisbleTitleHeight() {
            return AddressBarController.getInstance().getBarHeight();
         }

         @Override
         public void setSecurityLevel(SecurityLevelBase security) {
            // Merges the new level into the SecurityInfo stored for the URL, or creates one, then
            // saves it and tells the tab of the change.
            if(security != null) {
               SecurityInfo prev = BrowserEngine.getInstance().getSecurityManager().getSecurityInfo(security.url);
               SecurityInfo old;
               if(prev != null && prev instanceof SecurityInfo) {
                  old = prev;
               } else {
                  old = null;
               }

               if(old == null) {
                  old = new SecurityInfo(security);
               } else {
                  old.update(security);
               }

               BrowserEngine.getInstance().getSecurityManager().saveSecurityInfo(old);
               X5PageContainer.this.owningTab.onSecurityChanged(old, false);
            }
         }
      });
      this.registerJsBridges();
   }

   /**
    * Rebuilds the web view after destroyWebView, using the tab's context. Unlike the constructor
    * it also creates the selection overlay and makes the container focusable. It loads nothing;
    * restorePendingState restores the saved state afterwards.
    */
   private void createWebViewIfNeeded() {
      if(this.webView == null) {
         Context context = this.owningTab.getContext();
         this.webView = X5WebCoreEngine.getInstance().getWizard().createWebview(context);
         this.webView.setScrollListener(this.scrollListener);
         this.addView(this.webView.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         // The embedded title here takes its height from a dimension resource rather than the
         // address bar's current top offset.
         AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.fs), 0, 0);
         this.webView.setEmbTitleView(this.embeddedTitleView, lp);
         this.selectionOverlay = new SelectionView(context, this, 0);
         this.addView(this.selectionOverlay, new FrameLayout.LayoutParams(this.selectionOverlay.getViewWidth(), this.selectionOverlay.getViewHeight()));
         this.configureWebView();
         this.selectionOverlay.attachWebView(this.webView);
         this.webView.setSelectListener(this.selectionOverlay);
         this.setFocusable(true);
         this.inputHelper = new FingerSearchHelper(this.getWebView());
         // Repeated here so the static sizes are also measured if this runs before any constructor
         // has measured them.
         if(halfScreenWidth < 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            halfScreenWidth = dm.widthPixels / 2;
            swipeThreshold = Math.max((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, swipeThreshold, dm), (int)(ViewConfiguration.get(context).getScaledTouchSlop() * 1.5));
         }

         if(AddressBarController.getInstance().isInputActive()) {
            this.embeddedTitleView.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Tells each cachable drawable the flipper currently holds to build its cache now; other
    * drawable types are skipped.
    */
   private void cacheFlipperDrawables() {
      Drawable[] pages = this.snapshotFlipper.getPages();
      if(pages != null) {
         for(Drawable drawable : pages) {
            if(drawable instanceof CachableDrawable) {
               ((CachableDrawable)drawable).doCacheNow();
            }
         }
      }
   }

   /**
    * True only in the two animation states; the detecting and dragging states do not count.
    */
   private boolean isAnimating() {
      return this.backForwardState == BackForwardState.BF_STATE_PURE_ANIMATING || this.backForwardState == BackForwardState.BF_STATE_DRAGING_ANIMATING;
   }

   /**
    * Leaves a drag or animation: shows the native page or the web view, hides and disarms the
    * flipper, relays the tab container out, applies any queued back/forward press, then replays
    * buffered touches and refocuses the web view.
    */
   private void endDrag() {
      if(this.hasNativePage()) {
         this.showNativeView();
         this.hideWebView();
      } else {
         this.showWebView();
      }

      this.snapshotFlipper.setVisibility(View.GONE);
      this.snapshotFlipper.setTouchEnabled(false);
      this.post(new Runnable() {
         @Override
         public void run() {
            // Posted so the relayout and redraw run after the current state change has finished.
            X5PageContainer.getPageCache().requestLayout();
            X5PageContainer.getPageCache().postInvalidate();
         }
      });
      // The queued offset is read and cleared before forward or back runs, since those add to it
      // again if an animation is still active.
      int pending = this.pendingHistoryOffset;
      this.pendingHistoryOffset = 0;
      if(pending > 0) {
         this.forward();
      } else if(pending < 0) {
         this.back(false);
      }

      this.dispatchPendingTouches();
      if(this.webView != null) {
         this.webView.getView().requestFocus();
      }
   }

   private boolean canUseHardwareLayer() {
      // Hardware acceleration exists only from SDK 11, so older systems always report false.
      return DeviceUtils.getSdkVersion() >= 11 && this.isHardwareAccelerated();
   }

   /**
    * Derives the bitmap size from the mode and returns null when a side is below 1 or the
    * allocation runs out of memory. Example RESPECT_WIDTH: original 1080x1920 with target width
    * 540 gives height (int)(1920 * 0.5) = 960.
    */
   private Bitmap createSnapshotBitmap(int originalWidth, int originalHeight, int targetWidth, int targetHeight, BrowserPage.SnapshotMode mode) {
      Bitmap bmp = null;
      switch(mode) {
      case RESPECT_WIDTH:
         targetHeight = (int)(originalHeight * ((float)targetWidth / originalWidth));
         break;
      case RESPECT_HEIGHT:
         targetWidth = (int)(originalWidth * ((float)targetHeight / originalHeight));
         break;
      case RESPECT_BOTH:
         break;
      case RESPECT_NONE:
         targetHeight = originalHeight;
         targetWidth = originalWidth;
         break;
      default:
         // An unknown mode gives a 0x0 size, so no bitmap is made.
         targetHeight = 0;
         targetWidth = 0;
         break;
      }

      if(targetWidth >= 1 && targetHeight >= 1) {
         try {
            bmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
         } catch (OutOfMemoryError e) {
         }
      }

      return bmp;
   }

   private void showDragPreview(Drawable backPage, Drawable mainPage, Drawable forwardPage) {
      // Without a main page there is nothing to drag, so the machine returns to NONE.
      if(mainPage == null) {
         this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
      } else if(this.getWebView() != null) {
         ArrayList<Drawable> pages = new ArrayList<>(3);
         // A missing neighbour whose history still exists gets the main page as a placeholder, so
         // the flipper keeps a slot to drag into. Example: back null with back history, forward
         // present gives [main, main, forward] with main at index 1.
         if(backPage != null) {
            pages.add(backPage);
         } else if(this.canGoBack()) {
            pages.add(mainPage);
         }

         pages.add(mainPage);
         int mainIndex = pages.size() - 1;
         if(forwardPage != null) {
            pages.add(forwardPage);
         } else if(this.getWebView().canGoForward()) {
            pages.add(mainPage);
         }

         Drawable[] pagePreview = new Drawable[pages.size()];
         pages.toArray(pagePreview);
         this.snapshotFlipper.reset();
         this.dragDistance = 0;
         // The flipper starts from the x where the touch began, read before the tracker is reset.
         this.snapshotFlipper.setTouchStartX((int)this.dragTracker.startX);
         this.dragTracker.reset();
         this.snapshotFlipper.setTouchEnabled(true);
         this.snapshotFlipper.setPages(pagePreview, mainIndex);
         this.snapshotFlipper.setVisibility(View.VISIBLE);
         this.snapshotFlipper.bringToFront();
         this.hideNativeView();
         this.snapshotFlipper.setDragging(true);
         // The buffered events are replayed now that the flipper is visible and on top, so it
         // receives the gesture from its start.
         this.dispatchPendingTouches();
         this.updateTitleBarSnapshot();
      }
   }

   /**
    * Static so other views can reuse it: horizontal and vertical bars get inset drawables from the
    * theme, the fast scroller its own track, and bars fade after 1000 ms.
    */
   public static void applyScrollbarStyle(IX5WebView webview) {
      Drawable horizontal = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_scrollbar_horizontal_fg_normal);
      if(horizontal != null) {
         webview.setHorizontalScrollBarDrawable(new EdgeInsetDrawable(false, horizontal, 0, ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.dr), 100));
      }

      Drawable vertical = ResourceHelper.getDrawableByName("uifw_theme_scrollbar_vertical_fg_normal");
      if(vertical != null) {
         webview.setVerticalScrollBarDrawable(new EdgeInsetDrawable(true, vertical, 0, ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.dr), 100));
      }

      Drawable fast = getFastScrollerDrawable();
      if(fast != null) {
         webview.setVerticalTrackDrawable(fast);
      }

      webview.setScrollBarDefaultDelayBeforeFade(1000);
   }

   /**
    * Pushes the download size and label into the toolbar only while download progress is visible.
    */
   private void updateTabLabels(String title, String progressText, boolean visible) {
      if(this.progressVisible) {
         ToolbarModel toolbar = this.owningTab.getToolbarModel();
         toolbar.showDownloadProgress = visible;
         toolbar.progressTitle = title;
         toolbar.progressText = progressText;
         toolbar.notifyPageAttached(this.owningTab);
      }
   }

   /**
    * Plays a back or forward flip without a drag and returns false when a drawable is missing or
    * an animation already runs; callers then navigate without animation. Example offset -1: pages
    * [target, current] start on index 1 and scroll to 0, so the page slides in from the left.
    */
   private boolean startSlideAnimation(int offset, Drawable current, Drawable target) {
      boolean started = false;
      if(current != null && target != null && !this.isAnimating()) {
         // The state is set first so setBackForwardState records the offset and decides
         // navigateOnScrollStart before the flip starts.
         this.setBackForwardState(BackForwardState.BF_STATE_PURE_ANIMATING, Integer.valueOf(offset));
         Drawable[] pages = new Drawable[2];
         int targetIdx;
         int currentIdx;
         if(offset < 0) {
            pages[0] = target;
            pages[1] = current;
            targetIdx = 0;
            currentIdx = 1;
         } else {
            pages[0] = current;
            pages[1] = target;
            targetIdx = 1;
            currentIdx = 0;
         }

         this.snapshotFlipper.reset();
         this.snapshotFlipper.setTouchEnabled(false);
         this.snapshotFlipper.setPages(pages, currentIdx);
         this.snapshotFlipper.setVisibility(View.VISIBLE);
         this.snapshotFlipper.bringToFront();
         // The live web view is hidden so only the flipper shows during the flip.
         this.webView.getView().setVisibility(View.INVISIBLE);
         this.hideNativeView();
         this.snapshotFlipper.scrollToPage(targetIdx);
         this.updateTitleBarSnapshot();
         started = true;
      }

      return started;
   }

   /**
    * Copies the event into the buffer only while a buffer exists. If the copy runs out of memory,
    * every buffered event is recycled and recording stops, and the false result makes callers end
    * detection.
    */
   private boolean recordTouchEvent(MotionEvent event) {
      boolean recorded = false;
      if(this.pendingTouchEvents != null) {
         try {
            this.pendingTouchEvents.add(MotionEventUtils.copy(event));
            recorded = true;
         } catch (OutOfMemoryError e) {
            this.clearPendingTouches();
         }
      }

      return recorded;
   }

   private static boolean isQbHistoryItem(IX5WebHistoryItem item) {
      boolean isQb = false;
      if(item != null) {
         String url = item.getUrl();
         if(url != null) {
            isQb = url.toLowerCase().startsWith("qb://");
         }
      }

      return isQb;
   }

   /**
    * Returns one drawable per history offset, in the same order, with null where no preview
    * exists. Offset 0 is the live page; other offsets come from history items. Each non-color
    * result is copied into a native bitmap over the page background color.
    */
   private Drawable[] buildPreviewDrawables(int[] historyOffsets) {
      Drawable[] pageDrawables = new Drawable[historyOffsets.length];
      int pageBackgroundColor = BrowserEngine.getInstance().getSkinManager().getPageBackgroundColor();
      boolean notFullscreen = this.isGestureEnabled();
      String title = null;
      for(int i = 0; i < historyOffsets.length; i++) {
         Drawable pageDrawable;
         if(historyOffsets[i] == 0) {
            if(this.hasNativePage()) {
               // Native pages are snapshotted at the container size, keeping the width, with
               // option 2.
               pageDrawable = new PictureDrawable(this.nativePage.snapshotVisible(this.getWidth(), this.getHeight(), BrowserPage.SnapshotMode.RESPECT_WIDTH, 2));
            } else {
               // The second argument is true in fullscreen, where isWindowNotFullscreen reports
               // false.
               pageDrawable = this.webView.snapshot(0, !notFullscreen);
               title = this.webView.getTitle();
            }
         } else {
            IX5WebHistoryItem item;
            // Without back history offset -1 has no item, even if the web core keeps one.
            if(historyOffsets[i] == -1 && !this.canGoBack()) {
               item = null;
            } else {
               item = this.webView.getHistoryItem(historyOffsets[i]);
            }

            if(item != null) {
               title = item.getTitle();
            }

            // Forward with no history item but canGoForward means a pre-read page; its base layer
            // is recorded into a Picture, or null when nothing was drawn.
            if(item == null && historyOffsets[i] == 1 && this.webView.canGoForward()) {
               Picture picture = new Picture();
               Canvas canvas = picture.beginRecording(this.getWidth(), this.getHeight());
               boolean drawn = this.webView.drawPreReadBaseLayer(canvas, false);
               picture.endRecording();
               if(drawn) {
                  pageDrawable = new PictureDrawable(picture);
               } else {
                  pageDrawable = null;
               }
            } else if(isQbHistoryItem(item)) {
               BrowserPage page = this.nativePageManager.getPage(item.getUrl(), historyOffsets[i], item.getId());
               if(page != null) {
                  if(page instanceof View && ((View)page).getWidth() == 0 || ((View)page).getHeight() == 0) {
                     pageDrawable = new ColorDrawable(pageBackgroundColor);
                  } else {
                     Picture picture = page.snapshotVisible(this.getWidth(), this.getHeight(), BrowserPage.SnapshotMode.RESPECT_WIDTH, 2);
                     pageDrawable = new PictureDrawable(picture);
                  }
               } else {
                  pageDrawable = null;
               }
            } else if(isFileHistoryItem(item)) {
               pageDrawable = null;
            } else if(item != null && item.canDrawBaseLayer()) {
               pageDrawable = new HistoryItemDrawable(item, this.getWidth(), this.getHeight(), notFullscreen);
            } else {
               pageDrawable = null;
            }
         }

         // Color drawables are used as they are, without a bitmap copy.
         if(pageDrawable instanceof ColorDrawable) {
            pageDrawables[i] = pageDrawable;
         } else if(pageDrawable != null) {
            // title holds the latest title read in this loop, which may belong to an earlier
            // offset. It picks ARGB_8888 when it matches one string resource and RGB_565
            // otherwise.
            if(title != null && title.equals(ResourceHelper.getString(com.android.browserirob.R.string.avx))) {
               pageDrawables[i] = this.webView.wrapDrawableWithNativeBitmap(pageDrawable, pageBackgroundColor, Bitmap.Config.ARGB_8888);
            } else {
               pageDrawables[i] = this.webView.wrapDrawableWithNativeBitmap(pageDrawable, pageBackgroundColor, Bitmap.Config.RGB_565);
            }
         } else {
            pageDrawables[i] = null;
         }
      }

      return pageDrawables;
   }

   /**
    * Replays the buffered gesture through this view. The list is detached first, so replayed
    * events see a null buffer and are not recorded again. Each copy is recycled after it is
    * delivered.
    */
   public void dispatchPendingTouches() {
      if(this.pendingTouchEvents != null) {
         ArrayList<MotionEvent> localCopy = this.pendingTouchEvents;
         this.pendingTouchEvents = null;
         for(MotionEvent event : localCopy) {
            this.dispatchTouchEvent(event);
            event.recycle();
         }

         localCopy.clear();
      }
   }

   private int getEdgeWidth() {
      // With a native page the edge zone is unbounded, so a touch anywhere can start edge
      // detection.
      return this.hasNativePage() ? this.unboundedEdge : this.edgeWidth;
   }

   private void showNativeView() {
      if(this.nativePage != null) {
         ((View)this.nativePage).setVisibility(View.VISIBLE);
      }
   }

   private void hideNativeView() {
      if(this.nativePage != null) {
         ((View)this.nativePage).setVisibility(View.INVISIBLE);
      }
   }

   private void showWebView() {
      if(this.webView != null) {
         this.webView.getView().setVisibility(View.VISIBLE);
         // Showing the web view also resumes it, and hiding it below pauses it, so only the
         // visible web view stays active.
         this.webView.active();
      }
   }

   private void hideWebView() {
      if(this.webView != null) {
         this.webView.getView().setVisibility(View.INVISIBLE);
         this.webView.deactive();
      }
   }

   private boolean isGestureEnabled() {
      // Gestures are enabled only while the window is not fullscreen.
      return BrowserEngine.getInstance().getFullscreenManager().isWindowNotFullscreen((Window)null);
   }

   private void clearPendingTouches() {
      if(this.pendingTouchEvents != null) {
         for(MotionEvent event : this.pendingTouchEvents) {
            event.recycle();
         }

         this.pendingTouchEvents = null;
      }
   }

   /**
    * Stops the tab's loading indicator and runs the page-end steps with long-press cleanup.
    */
   private void refreshCurrentPage() {
      this.owningTab.onStopLoading();
      String url = this.getUrl();
      this.onPageLoadEnded(true);
      this.onLoadStopped(url);
   }

   private void destroyWebView() {
      // Saves the web view state, its title and the restore URL into savedState before destroying
      // it, so restorePendingState and getTitle can still work. Callers must check that a web view
      // exists.
      IX5WebView webview = this.getWebView();
      this.savedState.clear();
      webview.saveState(this.savedState);
      this.savedState.putString("currentTitle", webview.getTitle());
      this.savedState.putString("currentUrl", this.getRestoreUrl());
      this.webView.setEmbTitleView(null, null);
      this.removeView(this.selectionOverlay);
      this.selectionOverlay = null;
      // The selection overlay and the web view are removed from the hierarchy before destroy; the
      // overlay is rebuilt with the new web view.
      this.removeView(this.webView.getView());
      if(this.jsBridgeHost != null) {
         this.jsBridgeHost.release();
      }

      this.webView.destroy();
      this.webView = null;
      // Marks the container for rebuilding at the next active().
      this.pendingRestore = true;
   }

   private void resetProgress() {
      this.lastProgressTime = 0L;
      this.progressVisible = false;
      // Page progress falls back to where it was when the download started.
      this.pageProgress = this.progressOffset;
      this.owningTab.getToolbarModel().showDownloadProgress = false;
      this.owningTab.getToolbarModel().notifyPageAttached(this.owningTab);
   }

   private static boolean isFileHistoryItem(IX5WebHistoryItem item) {
      boolean isFile = false;
      if(item != null) {
         String url = item.getUrl();
         if(url != null) {
            isFile = url.toLowerCase().startsWith("file://");
         }
      }

      return isFile;
   }

   private boolean canPreviewHistory(int[] historyOffsets) {
      boolean canPreview = false;
      if((BrowserEngine.getInstance().getFullscreenManager().getWindowFlags((Window)null) & 2) == 0) {
         for(int offset : historyOffsets) {
            IX5WebHistoryItem item = this.getWebView().getHistoryItem(offset);
            if(isQbHistoryItem(item)) {
               BrowserPage page = this.nativePageManager.getPage(item.getUrl(), historyOffsets[0] > historyOffsets[1] ? 1 : 0, item.getId());
               if(page != null && !page.can(11)) {
                  return canPreview;
               }
            } else if(offset != 0 && isFileHistoryItem(item)) {
               return canPreview;
            }
         }

         canPreview = true;
      }

      return canPreview;
   }

   public static Drawable getFastScrollerDrawable() {
      return ResourceHelper.getDrawableByName("uifw_fast_scroller");
   }

   /**
    * Only newSize is read: 0 gives SMALLER, 2 LARGER, 3 LARGEST, and any other value NORMAL.
    */
   private void setTextSizeFromPref(int oldSize, int newSize) {
      if(this.getWebView() != null) {
         IX5WebSettings settings = this.getWebView().getSettings();
         IX5WebSettings.TextSize textSize = IX5WebSettings.TextSize.NORMAL;
         switch(newSize) {
         case 0:
            textSize = IX5WebSettings.TextSize.SMALLER;
            break;
         case 2:
            textSize = IX5WebSettings.TextSize.LARGER;
            break;
         case 3:
            textSize = IX5WebSettings.TextSize.LARGEST;
            break;
         default:
            break;
         }

         settings.setTextSize(textSize);
      }
   }

   private boolean isQbHistoryAt(int offset) {
      IX5WebView webView = this.getWebView();
      return webView == null ? false : isQbHistoryItem(webView.getHistoryItem(offset));
   }

   /**
    * Updates the toolbar to the destination first, so the address bar shows it at once. It then
    * clears the settled flag, hides the find bar, moves through the web core's history and stops
    * automatic playing of the next video.
    */
   private void goBackOrForward(int step) {
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         this.updateTabFromHistory(step);
         this.pageSwitchSettled = false;
         if(FindDialog.getInstance() != null) {
            FindDialog.getInstance().hide();
         }

         webView.goBackOrForward(step);
         if(this.getWebView() != null) {
            // Re-read because the navigation may have changed the web view.
            this.getWebView().setAutoPlayNextVideo(null, false);
         }
      }
   }

   private void updateTabFromHistory(int offset) {
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         IX5WebHistoryItem item = webView.getHistoryItem(offset);
         if(item != null) {
            BrowserPage page = this.nativePageManager.getPage(item.getUrl(), offset > 0 ? 0 : 1, item.getId());
            ToolbarModel toolbar = this.owningTab.getToolbarModel();
            if(page != null && page.isHomePage()) {
               toolbar.setMode((byte)1);
               toolbar.title = "";
               toolbar.currentUrl = "qb://home";
               toolbar.securityInfo = null;
               toolbar.pageStatus = -1;
            } else {
               toolbar.title = "";
               if(StringUtils.isEmpty(item.getTitle())) {
                  toolbar.title = item.getUrl();
               } else {
                  toolbar.title = item.getTitle();
               }

               toolbar.currentUrl = item.getUrl();
               toolbar.securityInfo = BrowserEngine.getInstance().getSecurityManager().getSecurityState(item.getUrl());
               toolbar.pageStatus = -1;
            }

            toolbar.notifyPageAttached(this.owningTab);
         }
      }
   }

   /**
    * False without a web view.
    */
   private boolean canNavigateTo(int offset) {
      return this.webView != null && this.webView.canGoBackOrForward(offset);
   }

   /**
    * Reacts to a detected horizontal swipe, where dir -1 means back and 1 means forward. It
    * returns true only when a page drag began with previews for offsets -1, 0 and 1. Otherwise the
    * swipe is counted toward the repeated-swipe notice and detection ends.
    */
   private boolean handleHorizontalDrag(int dir) {
      boolean dragStarted = false;
      if(this.allowsGestureAnimation()) {
         // In the native-page gesture branch, a swipe found by scroll detection is only counted,
         // and an edge swipe starts the drag.
         if(this.backForwardState == BackForwardState.BF_STATE_DRAG_DETECTING_SCROLL) {
            horizontalScrollDelta += dir;
            if(Math.abs(horizontalScrollDelta) == 2) {
               BrowserEngine.getInstance().getTabManager().onRepeatedHorizontalSwipe();
            }

            this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
         } else if(this.backForwardState == BackForwardState.BF_STATE_DRAG_DETECTING_EDGE) {
            Drawable[] drawables = this.buildPreviewDrawables(new int[]{-1, 0, 1});
            // Sniffing stops for the page being dragged away from.
            SniffCache.stopActiveTab(this.webView, BrowserEngine.getInstance(), false);
            this.setBackForwardState(BackForwardState.BF_STATE_DRAGING, drawables);
            StatManager.getInstance().userBehaviorStatistics("H" + (dir < 0 ? "H11" : "H12"));
            dragStarted = true;
         }
      } else {
         BrowserEngine engine = BrowserEngine.getInstance();
         // For web pages the drag starts whenever the swipe gesture setting is on and the page has
         // not opted out.
         if(this.isGestureMovePage()) {
            Drawable[] drawables = this.buildPreviewDrawables(new int[]{-1, 0, 1});
            SniffCache.stopActiveTab(this.webView, engine, false);
            this.setBackForwardState(BackForwardState.BF_STATE_DRAGING, drawables);
            dragStarted = true;
         } else {
            horizontalScrollDelta += dir;
            this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
            if(Math.abs(horizontalScrollDelta) == 2) {
               BrowserEngine.getInstance().getTabManager().onRepeatedHorizontalSwipe();
            }
         }
      }

      return dragStarted;
   }

   /**
    * Returns 0 decimals for sizes under 1024 or for exact multiples of the size's unit, otherwise
    * 1. Examples: 512 gives 0, 2048 (exactly 2 KB) gives 0, 1536 gives 1. An int never reaches the
    * gigabyte range's upper bound, so the last branch covers everything from 1073741824 up.
    */
   private int getPrecisionDigits(int size) {
      int digits = 1;
      if(size < 1024.0F) {
         digits = 0;
      } else if(1024.0F <= size && size < 1.048576E06F ? 0.0F == size % 1024.0F
            : 1.048576E06F <= size && size < 1.0737418E09F ? 0.0F == size % 1.048576E06F : 0.0F == size % 1.0737418E09F) {
         digits = 0;
      }

      return digits;
   }

   /**
    * Has effect only while a download is showing. Hiding resets the progress state and then sends
    * 100 with animation, so the tab receives its load-finished callback.
    */
   private void setProgressVisible(boolean shown) {
      if(this.progressVisible) {
         this.owningTab.getToolbarModel().progressShown = shown;
         this.owningTab.getToolbarModel().notifyPageAttached(this.owningTab);
         if(!shown) {
            this.resetProgress();
            this.setProgress(100, true);
         }
      }
   }

   /**
    * The tab container, which also draws behind the flipper and is relaid out after page switches.
    */
   static HomeContentView getPageCache() {
      return BrowserEngine.getInstance().getTabManager().getTabContainer();
   }

   /**
    * Opens the clipboard history and pastes the chosen entry into the focused field.
    */
   public void registerClipboardListener() {
      ClipboardDialog.ClipChosenListener listener = new ClipboardDialog.ClipChosenListener() {
         @Override
         public void onClipChosen(String text) {
            X5PageContainer.this.pasteText((CharSequence)text);
         }
      };
      BrowserEngine.getInstance().getClipboardHistory().showDialog(listener, true);
   }

   /**
    * Cancel and dismiss both clear the web view's long-press state on text fields, so the next
    * long press starts fresh.
    */
   public DialogInterface.OnCancelListener createCancelListener() {
      return new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            if(X5PageContainer.this.getWebView() != null) {
               X5PageContainer.this.getWebView().clearTextFieldLongPressStatus();
            }
         }
      };
   }

   public DialogInterface.OnDismissListener createDismissListener() {
      return new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            if(X5PageContainer.this.getWebView() != null) {
               X5PageContainer.this.getWebView().clearTextFieldLongPressStatus();
            }
         }
      };
   }

   /**
    * Creates the selection overlay on first use, since the constructor does not build one. The web
    * view must exist when this runs.
    */
   public void ensureSelectionOverlay() {
      if(this.selectionOverlay == null) {
         this.selectionOverlay = new SelectionView(this.owningTab.getContext(), this, 0);
         this.addView(this.selectionOverlay, new FrameLayout.LayoutParams(this.selectionOverlay.getViewWidth(), this.selectionOverlay.getViewHeight()));
         this.selectionOverlay.attachWebView(this.webView);
         this.webView.setSelectListener(this.selectionOverlay);
      }
   }

   /**
    * A native page answers for itself. A web page counts as selecting in selection mode or when
    * its selection status is 1.
    */
   public boolean isSelecting() {
      boolean selecting = false;
      if(this.hasNativePage()) {
         selecting = this.nativePage.isSelectMode();
      } else if(this.getWebView() != null && (this.getWebView().isSelectionMode() || this.getWebView().seletionStatus() == 1)) {
         selecting = true;
      }

      return selecting;
   }

   public SelectionView getSelectionOverlay() {
      // Reader and collect pages supply their own selection views; every other page uses this
      // container's overlay, which may be null.
      return this.isReaderPage() ? ((ReaderPage)this.nativePage).getSelectionView() : (this.isCollectPage() ? ((ICollectView)this.nativePage).getSelection() : this.selectionOverlay);
   }

   public IX5WebView getWebView() {
      return this.webView;
   }

   /**
    * Re-applies settings that may have changed while the tab was away. The text size goes through
    * setLayerState without a hint, and fit-screen is pushed to the web view only when it differs
    * from the current value.
    */
   public void refreshSettings() {
      if(this.getWebView() != null) {
         this.getWebView().reloadCustomMetaData();
         this.getWebView().checkX5ReadModeAvailable();
         AppSettings appSettings = BrowserEngine.getInstance().getPreferences();
         this.setLayerState(false, BrowserEngine.getInstance().getSettings().getTextSizeGear(), BrowserEngine.getInstance().getSettings().getFontSize());
         boolean enable = appSettings.isFitScreen();
         if(this.getWebView().getSettingsExtension().isFitScreen() != enable) {
            this.getWebView().getSettingsExtension().setFitScreen(enable);
            this.getWebView().onPageTransFormationSettingChanged(enable);
         }
      }
   }

   public String getFocusText() {
      return this.getWebView() != null ? this.getWebView().getFocusCandidateText() : "";
   }

   public Point getPressPoint() {
      return this.getWebView() != null ? this.getWebView().getSinglePressPoint() : null;
   }

   /**
    * Rebuilds a destroyed web view, restores its saved state and registers the JS bridges again,
    * because a new view starts without them. It does nothing unless a restore is pending.
    */
   public void restorePendingState() {
      if(this.pendingRestore) {
         this.pendingRestore = false;
         this.createWebViewIfNeeded();
         this.savedState.getString("currentUrl");
         this.getWebView().restoreState(this.savedState);
         this.registerJsBridges();
      }
   }

   public void prepareReadData() {
      if(this.getWebView() != null) {
         this.getWebView().prepareX5ReadPageData();
      }
   }

   /**
    * Ends the download progress display and clears the toolbar flag even when setProgressVisible
    * did nothing.
    */
   public void stopProgressAndSave() {
      this.setProgressVisible(false);
      this.owningTab.getToolbarModel().showDownloadProgress = false;
      this.owningTab.getToolbarModel().notifyPageAttached(this.owningTab);
   }

   /**
    * Exposes five script objects under fixed names. The X5JsHost is created once and kept, so web
    * views rebuilt later share the same host; every other bridge object is new on each call.
    */
   void registerJsBridges() {
      if(this.webView != null) {
         if(this.jsBridgeHost == null) {
            this.jsBridgeHost = new X5JsHost(this);
         }

         X5JsExtensions extObj = new X5JsExtensions(this.jsBridgeHost);
         this.webView.addJavascriptInterface(extObj, "x5mtt");
         com.tencent.mtt.browser.jsbridge.JsBridge mttObj = new com.tencent.mtt.browser.jsbridge.JsBridge(this.jsBridgeHost);
         this.webView.addJavascriptInterface(mttObj, "mtt");
         PushJsApi pushObj = new PushJsApi(this.jsBridgeHost);
         this.webView.addJavascriptInterface(pushObj, "push");
         this.qbBridge = new JsBridge(this.jsBridgeHost);
         this.webView.addJavascriptInterface(this.qbBridge, "qb_bridge");
         NovelJsExtension bookshelfObj = new NovelJsExtension(this.webView, 18001);
         this.webView.addJavascriptInterface(bookshelfObj, "qbbookshelf");
      }
   }

   public JsBridge getQbBridge() {
      return this.qbBridge;
   }

   /**
    * Only a home page showing its first workspace page is shut down here.
    */
   public void onAppExit() {
      if(this.webView != null) {
         this.webView.onAppExit();
      }

      // The home page on its first workspace page saves its state on exit.
      if(this.nativePage instanceof HomePageView && ((HomePageView)this.nativePage).getCurrentIndex() == 0) {
         ((HomePageView)this.nativePage).shutdown();
      }
   }

   public IX5WebView getWebViewOrNull() {
      return this.webView;
   }

   /** The swipe gesture setting, unless this page asked (x5 header) to have none. */
   private boolean isGestureMovePage() {
      return BrowserEngine.getInstance().getAppSettings().isGestureMovePage()
            && (this.owningTab == null || !this.owningTab.getState().gestureDisabled);
   }

   /**
    * The in-view gesture animation applies only to a non-home native page, with the swipe setting
    * on and no animation running.
    */
   public boolean allowsGestureAnimation() {
      return this.nativePage != null && !this.nativePage.isHomePage() && this.hasNativePage() && this.isGestureMovePage() && !this.isAnimating();
   }

   /**
    * Copies the web view's scroll position into the tab and asks it to sync.
    */
   public void syncScrollToTab() {
      if(this.webView != null) {
         this.owningTab.onScrollChanged(this.webView.getScrollX(), this.webView.getScrollY());
         this.owningTab.syncScroll();
      }
   }

   @Override
   public void onSlideAnimationStart() {
   }

   public void onEyeShieldColorChanged(int color) {
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         if(color == -1) {
            webView.setEyeShieldMode(false, color);
         } else {
            webView.setEyeShieldMode(true, color);
         }
      }
   }

   /**
    * Turns the flipper's page change into a direction, for example page 1 to page 0 giving -1
    * (back). A drag becomes DRAGING_ANIMATING, which stores the offset and decides
    * navigateOnScrollStart, and the history step is taken here when that flag allows.
    */
   @Override
   public void onPageScrollStart(int fromPage, int toPage) {
      int direction;
      if(fromPage < toPage) {
         direction = 1;
      } else if(fromPage > toPage) {
         direction = -1;
      } else {
         direction = 0;
      }

      if(this.backForwardState == BackForwardState.BF_STATE_DRAGING) {
         this.setBackForwardState(BackForwardState.BF_STATE_DRAGING_ANIMATING, Integer.valueOf(direction));
      }

      // For a pure animation the flag was already set when startSlideAnimation entered
      // PURE_ANIMATING.
      if(direction != 0 && this.navigateOnScrollStart) {
         this.goBackOrForward(direction);
      }
   }

   public void forwardScroll(int x, int y, int movingPos) {
      if(this.webView != null) {
         this.owningTab.onTitleBarScroll(x, y, movingPos);
      }
   }

   /**
    * Adds the Manhattan distance of each scroll step. Example: a step from (0,0) to (5,8) adds 13,
    * reaching 12, so scroll detection ends and overscroll no longer starts a swipe.
    */
   void trackScrollDelta(int oldX, int oldY, int newX, int newY) {
      this.touchMoveDistance += Math.abs(newX - oldX) + Math.abs(newY - oldY);
      if(this.touchMoveDistance >= 12 && this.backForwardState == BackForwardState.BF_STATE_DRAG_DETECTING_SCROLL) {
         this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
      }

      this.owningTab.onScrollChanged(newX, newY);
   }

   /**
    * Maps download bytes onto the bar from progressOffset to 100. The multiplication is done in
    * long so large sizes cannot overflow int. Example: offset 40 with 30 of 60 bytes gives 40 +
    * 60*30/60 = 70. Label updates are throttled to one per 100 ms; at completion the final label
    * is shown and the progress hidden.
    */
   public void onDownloadProgress(int downloadedSize, int totalSize, String url) {
      if(totalSize > 0 && this.progressVisible) {
         int progress = (int)((long)(100 - this.progressOffset) * downloadedSize / totalSize) + this.progressOffset;
         if(downloadedSize < totalSize) {
            this.setProgress(progress, true);
            if(System.currentTimeMillis() - this.lastProgressTime > 100L) {
               this.lastProgressTime = System.currentTimeMillis();
               this.updateTabLabels(StringUtils.getSizeStringByPrecision(downloadedSize, this.getPrecisionDigits(downloadedSize)), this.progressText, true);
            }
         } else {
            this.updateTabLabels(StringUtils.getSizeStringByPrecision(downloadedSize, this.getPrecisionDigits(downloadedSize)), this.progressText, false);
            this.setProgressVisible(false);
            this.setProgress(100, true);
         }
      }
   }

   /**
    * Counts edge overscroll toward a swipe only during scroll detection, outside selection, from
    * touch, and before 12 pixels of scrolling. A mostly horizontal movement (angle under 45
    * degrees) past swipeThreshold becomes a back or forward swipe. Example with threshold 24:
    * deltas -10, -10, -10 reach -30 on the third and send -1 (back).
    */
   void handleOverScroll(int deltaX, int deltaY, boolean inTouch) {
      if(this.backForwardState == BackForwardState.BF_STATE_DRAG_DETECTING_SCROLL && !this.isSelecting() && inTouch && this.touchMoveDistance < 12) {
         this.dragDistance += deltaX;
         this.dragTracker.compute(true, true);
         if(Math.abs(this.dragDistance) > swipeThreshold && this.dragTracker.angle < 45.0) {
            this.handleHorizontalDrag(this.dragDistance < 0 ? -1 : 1);
            this.dragDistance = 0;
         }
      }
   }

   /** A page is loading while its progress is between 0 and 100 (setProgress clears it at 100). */
   @Override
   public boolean isLoading() {
      return this.pageProgress > 0;
   }

   @Override
   public void setProgress(int progress) {
      this.setProgress(progress, false);
   }

   /**
    * The tab hands on the title it shows for the page (BrowserTab.updateTitle, onReceivedTitle); the address bar
    * reads it from the tab, and this container shows none of its own. Loading it would reload the page at every title.
    */
   @Override
   public void openUrl(String title) {
   }

   @Override
   public void clearHistory() {
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         webView.clearHistory();
      }
   }

   @Override
   public boolean isPrivate() {
      return this.owningTab.isPrivate();
   }

   /**
    * Values of 100 or more end the load: with animation the tab gets its finished callback;
    * without it, only the current tab runs the page-end steps. The address bar always receives the
    * raw value.
    */
   public void setProgress(int progress, boolean animate) {
      this.pageProgress = progress;
      if(progress >= 100) {
         this.pageProgress = 0;
         if(animate) {
            this.owningTab.onLoadProgressFinished(this.getCurrentPage(), this.getUrl());
         } else if(!this.owningTab.isNotCurrentTab()) {
            this.refreshCurrentPage();
         }
      }

      this.owningTab.getToolbarModel().addressBar.setProgress(progress, animate);
   }

   @Override
   public void moveSelectionView(Point point) {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.selectionOverlay.getLayoutParams();
      layoutParams.gravity = 51;
      layoutParams.leftMargin = point.x;
      layoutParams.topMargin = point.y;
   }

   @Override
   public void saveState(Bundle outState) {
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         webView.saveState(outState);
      }
   }

   /**
    * Answers a web-core request for a web view by putting this container's web view into the
    * message's WebViewTransport and sending the message back, after switching to the HTML page.
    */
   @Override
   public void handleMessage(Message message) {
      this.setPageType(PageType.HTML_PAGE);
      IX5WebView webView = this.getWebView();
      ((IX5WebViewBase.WebViewTransport)message.obj).setWebView(webView);
      message.sendToTarget();
   }

   @Override
   public void attachPage(BrowserPage target, int pageState) {
   }

   /**
    * Makes newNativePage the shown page. When inactive it only records the page. When active it
    * removes the old page and attaches the new one, with a 250 ms fade of a snapshot: from a home
    * page it fades the tab container's capture, and from a PageContainer into a home page it fades
    * that container's enter snapshot. A new tab or a running drag animation gets no fade.
    */
   public void switchNativePage(BrowserPage newNativePage, boolean newTab) {
      if(FindDialog.getInstance() != null) {
         FindDialog.getInstance().hide();
      }

      this.owningTab.onScrollChanged(0, 0);
      Bitmap snapshot;
      boolean animate;
      if(this.active) {
         if(this.nativePage != null && this.nativePage != newNativePage) {
            if(!newTab) {
               if(this.nativePage instanceof HomePageBase) {
                  snapshot = BrowserEngine.getInstance().getTabManager().getTabContainer().captureBitmap(false);
                  animate = true;
               } else {
                  snapshot = null;
                  animate = false;
               }

               if(this.nativePage instanceof PageContainer && newNativePage instanceof HomePageBase) {
                  snapshot = ((PageContainer)this.nativePage).getSnapshotForEnterAnimation();
                  animate = true;
               }
            } else {
               animate = false;
               snapshot = null;
            }

            this.nativePage.deactive();
            this.removeView((View)this.nativePage);
         } else {
            animate = false;
            snapshot = null;
         }

         // During a drag animation the flipper already shows the transition, so no fade is added.
         if(this.backForwardState == BackForwardState.BF_STATE_DRAGING_ANIMATING) {
            animate = false;
         }

         this.nativePage = newNativePage;
         if(newNativePage != null) {
            View view = (View)newNativePage;
            // The page may still belong to another parent and must be detached before it is added
            // here.
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null) {
               parent.removeView(view);
            }

            this.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            newNativePage.active();
         }
      } else {
         animate = false;
         snapshot = null;
      }

      this.nativePage = newNativePage;
      if(this.isSelecting()) {
         this.removeSelectionView();
      }

      this.setPageType(PageType.NATIVE_PAGE);
      this.post(new Runnable() {
         @Override
         public void run() {
            X5PageContainer.getPageCache().requestLayout();
            X5PageContainer.getPageCache().postInvalidate();
         }
      });
      // Fade for entering a PageContainer from a home page; the snapshot is drawn with a matrix
      // scale.
      if(this.nativePage instanceof PageContainer && animate && snapshot != null) {
         final ImageView fadeView = new ImageView(BrowserEngine.getInstance().getContext());
         fadeView.setScaleType(ImageView.ScaleType.MATRIX);
         fadeView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         fadeView.setImageBitmap(snapshot);
         this.addView(fadeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
         fadeOut.setDuration(250L);
         fadeView.startAnimation(fadeOut);
         fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
               // The fade view is removed in a posted runnable rather than inside the animation
               // callback.
               X5PageContainer.this.mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     X5PageContainer.this.removeView(fadeView);
                  }
               });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
         });
      }

      // Fade for entering a home page from a PageContainer; the snapshot is stretched to fit and
      // kept after the fade until its removal.
      if(this.nativePage instanceof HomePageBase && animate && snapshot != null) {
         final ImageView fadeView = new ImageView(BrowserEngine.getInstance().getContext());
         fadeView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         fadeView.setImageBitmap(snapshot);
         fadeView.setScaleType(ImageView.ScaleType.FIT_XY);
         this.addView(fadeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
         AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
         fadeOut.setDuration(250L);
         fadeOut.setFillAfter(true);
         fadeView.startAnimation(fadeOut);
         fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
               X5PageContainer.this.mainHandler.post(new Runnable() {
                  @Override
                  public void run() {
                     X5PageContainer.this.removeView(fadeView);
                  }
               });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
         });
      }

      // The address bar is told whether the embedded title is visible for the new page.
      if(this.embeddedTitleView.getVisibility() == View.VISIBLE) {
         AddressBarController.getInstance().onEmbeddedTitleShown(this.nativePage);
      } else {
         AddressBarController.getInstance().onEmbeddedTitleHidden(this.nativePage);
      }
   }

   /**
    * Changes the gesture state and runs the transition's side effects; setting the current state
    * again does nothing. param is a Drawable[3] (back, main, forward) for DRAGING and an Integer
    * history offset for the animation states. Every path from DRAGING or an animation state back
    * to NONE clears the offset, ends the drag and tells the tab the animation ended.
    */
   void setBackForwardState(BackForwardState targetState, Object param) {
      if(this.backForwardState != targetState) {
         BackForwardState oldState = this.backForwardState;
         this.backForwardState = targetState;
         // An animation with an offset records it for getConfig and decides whether to navigate at
         // scroll start. Example: offset -1 to an http entry on a hardware-accelerated view sets
         // navigateOnScrollStart to true.
         if((targetState == BackForwardState.BF_STATE_DRAGING_ANIMATING || targetState == BackForwardState.BF_STATE_PURE_ANIMATING) && param != null) {
            int offset = (Integer)param;
            this.animatingOffset = offset;
            this.navigateOnScrollStart = offset == 0 ? false : this.canUseHardwareLayer() && !this.isQbHistoryAt(offset);
         }

         if(targetState == BackForwardState.BF_STATE_DRAGING || targetState == BackForwardState.BF_STATE_PURE_ANIMATING) {
            this.owningTab.onBackForwardAnimationStart();
         }

         switch(oldState) {
         case BF_STATE_NONE:
            if(targetState == BackForwardState.BF_STATE_PURE_ANIMATING) {
               this.cacheFlipperDrawables();
               break;
            }
            if(targetState == BackForwardState.BF_STATE_DRAGING && param != null) {
               Drawable[] drawables = (Drawable[])param;
               this.showDragPreview(drawables[0], drawables[1], drawables[2]);
            }
            break;
         case BF_STATE_DRAG_DETECTING_EDGE:
            if(this.allowsGestureAnimation()) {
               if(targetState == BackForwardState.BF_STATE_DRAGING && param != null) {
                  Drawable[] drawables = (Drawable[])param;
                  this.showDragPreview(drawables[0], drawables[1], drawables[2]);
                  break;
               }
               // An edge touch that turned out not to be a swipe is replayed straight to the
               // children through super, skipping this class's own detection, then the buffer is
               // dropped.
               if(targetState == BackForwardState.BF_STATE_NONE && this.pendingTouchEvents != null) {
                  for(MotionEvent event : this.pendingTouchEvents) {
                     super.dispatchTouchEvent(event);
                     event.recycle();
                  }
                  this.pendingTouchEvents.clear();
                  this.pendingTouchEvents = null;
               }
            }
            break;
         case BF_STATE_DRAG_DETECTING_SCROLL:
            if(targetState == BackForwardState.BF_STATE_NONE) {
               // Scroll detection that ends without a swipe discards the buffer, because those
               // events were already delivered.
               this.clearPendingTouches();
               break;
            }
            if(targetState == BackForwardState.BF_STATE_DRAGING && param != null) {
               Drawable[] drawables = (Drawable[])param;
               this.showDragPreview(drawables[0], drawables[1], drawables[2]);
            }
            break;
         case BF_STATE_DRAGING:
            // Releasing a drag into its animation reports the animation start to the tab again.
            if(targetState == BackForwardState.BF_STATE_DRAGING_ANIMATING) {
               this.owningTab.onBackForwardAnimationStart();
               break;
            }
            if(targetState == BackForwardState.BF_STATE_NONE) {
               this.animatingOffset = 0;
               this.endDrag();
               this.owningTab.onBackForwardAnimationEnd();
            }
            break;
         case BF_STATE_DRAGING_ANIMATING:
         case BF_STATE_PURE_ANIMATING:
            if(targetState == BackForwardState.BF_STATE_NONE) {
               this.animatingOffset = 0;
               this.endDrag();
               this.owningTab.onBackForwardAnimationEnd();
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * Shows one view and hides the other, then records the type. NONE changes nothing, not even the
    * field.
    */
   public void setPageType(PageType type) {
      switch(type) {
      case HTML_PAGE:
         this.hideNativeView();
         this.showWebView();
         break;
      case NATIVE_PAGE:
         this.hideWebView();
         this.showNativeView();
         break;
      default:
         return;
      }

      this.pageType = type;
   }

   /**
    * Asks for HTTP credentials only for the active tab; an inactive tab cancels the request at
    * once. Without a current activity no dialog appears and the handler stays stored. On confirm
    * the credentials are sent and stored for the host and realm.
    */
   public void showHttpAuthDialog(HttpAuthHandler handler, final String host, final String realm, String title, String name, String password, int tries) {
      if(this.isActive()) {
         this.authHandler = handler;
         String message = String.format(ResourceHelper.getString(com.android.browserirob.R.string.c2), realm);
         Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
         if(activity != null) {
            this.authDialog = new PromptDialog(activity);
            this.authDialog.configure(message, name, password, new PromptDialog.Listener() {
               @Override
               public void onCancel() {
                  if(X5PageContainer.this.authHandler != null) {
                     X5PageContainer.this.authHandler.cancel();
                     X5PageContainer.this.authHandler = null;
                     X5PageContainer.this.authDialog = null;
                  }
               }

               @Override
               public void onConfirm(String username, String userPassword) {
                  if(X5PageContainer.this.authHandler != null) {
                     X5PageContainer.this.authHandler.proceed(username, userPassword);
                     if(X5PageContainer.this.getWebView() != null) {
                        X5PageContainer.this.getWebView().setHttpAuthUsernamePassword(host, realm, username, userPassword);
                     }

                     X5PageContainer.this.authHandler = null;
                     X5PageContainer.this.authDialog = null;
                  }
               }
            });
            this.authDialog.show();
         }
      } else {
         handler.cancel();
      }
   }

   /**
    * Builds the selection overlay if needed and shows its menu for the hit-test result.
    */
   public void showHitTestMenu(IX5WebViewBase.HitTestResult result) {
      this.ensureSelectionOverlay();
      if(this.selectionOverlay != null) {
         this.selectionOverlay.showMenu(result);
      }
   }

   public void pasteText(CharSequence text) {
      if(this.getWebView() != null) {
         this.getWebView().pasteText(text);
      }
   }

   public void hideProgress(String url) {
      this.setProgressVisible(false);
   }

   @Override
   public void onMenuAction(String url, byte refer) {
      this.onMenuActionWithArgs(url, refer, null);
   }

   @Override
   public void onMenuActionWithArgs(String url, byte refer, Bundle extras) {
      if(FindDialog.getInstance() != null) {
         FindDialog.getInstance().hide();
      }

      // A real navigation stops automatic playing of the next video; javascript: URLs do not.
      if(this.getWebView() != null && url != null && !url.startsWith("javascript")) {
         this.getWebView().setAutoPlayNextVideo(null, false);
      }

      // Navigation is ignored while a back/forward or fast-link animation runs, or without a web
      // view or URL.
      if(!this.isAnimating() && (this.snapshotOverlay == null || !this.snapshotOverlay.isAnimating()) && this.getWebView() != null && url != null) {
         int openType = extras != null ? extras.getInt("opentype") : 0;
         HomePageBase homePage = BrowserEngine.getInstance().getTabManager().getTabContainer().getHomePage();
         // Fast-link opening: when the home page shows its first workspace page and a snapshot
         // exists for the link, an icon slide animation plays and the load waits for
         // onSlideAnimationEnd.
         if(homePage instanceof HomePageView && ((HomePageView)homePage).getCurrentIndex() == 0 && SnapshotManager.hasItem(url, openType, refer)) {
            if(this.snapshotOverlay != null) {
               this.removeView(this.snapshotOverlay);
               this.snapshotOverlay = null;
            }

            this.snapshotOverlay = new SlideView(this.getContext());
            HomePageView.FastLinkSnapshot info = ((HomePageView)homePage).getFastLinkSnapshot(url);
            Picture picture;
            if(info != null) {
               picture = info.picture;
            } else {
               picture = null;
            }

            // The animation runs only when the snapshot picture renders into a bitmap and the link
            // and icon exist; otherwise the URL loads directly below.
            if((picture != null ? BitmapUtils.createBitmap(picture, picture.getWidth(), picture.getHeight(), false, false, Bitmap.Config.RGB_565) : null) != null && info.link != null && info.icon != null) {
               this.snapshotOverlay.setStartBounds(info.iconPosition[0], info.iconPosition[1], info.icon.getWidth(), info.icon.getHeight());
               this.snapshotOverlay.setContent(new BitmapDrawable(info.icon));
               this.snapshotOverlay.setTitleBar(AddressBarController.getInstance().getAddressBarView());
               this.addView(this.snapshotOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
               this.snapshotOverlay.setListener((SlideView.Listener)this);
               this.snapshotOverlay.start();
               this.pendingUrl = url;
               this.pendingReferType = refer;
               PublicSettings settings = BrowserEngine.getInstance().getSettings();
               // Refer 32 counts as a background open of the fast link; any other refer counts as
               // a normal open.
               if(refer != 32) {
                  int count = settings.getFastLinkOpenCount(info.link.appId);
                  settings.setFastLinkOpenCount(info.link.appId, count + 1);
                  return;
               }
               int count = settings.getFastLinkBackgroundOpenCount(info.link.appId);
               settings.setFastLinkBackgroundOpenCount(info.link.appId, count + 1);
               return;
            }
         }

         this.loadUrlInternal(url, refer);
      }
   }

   @Override
   public void postData(String url, IPostDataBuf postData) {
      this.getWebView().postUrl(url, postData.toByteArray());
   }

   @Override
   public void setHeader(String data, String mimeType, String encoding) {
      if(this.getWebView() != null) {
         this.getWebView().loadData(data, mimeType, encoding);
      }
   }

   public void sendResumeMessage(String url, String description, String imageUrl, Message msg) {
      if(this.getWebView() != null) {
         this.getWebView().sendResumeMsg(url, description, imageUrl, msg);
      }
   }

   public void loadPageOrNative(String url, boolean skipLoad, int pageId) {
      if(url != null && url.startsWith("qb://")) {
         BrowserPage target = this.nativePageManager.getPage(url, -1, pageId);
         if(target != null) {
            if(target != this.nativePage) {
               this.nativePage = target;
               if(!skipLoad) {
                  target.loadUrl(url);
               }
            }

            this.pageType = PageType.NATIVE_PAGE;
         }
      } else {
         if(this.hasNativePage()) {
            this.nativePage = null;
         }

         this.pageType = PageType.HTML_PAGE;
      }
   }

   public void loadPage(String url, boolean fromHistory, int offset, int pageId) {
      if(fromHistory) {
         // History moves end the destination preview used by getConfig.
         this.animatingOffset = 0;
      }

      if(url != null) {
         SniffCache.stopActiveTab(this.webView, BrowserEngine.getInstance(), true);
         if(!this.savedState.isEmpty()) {
            if(url.startsWith("qb://")) {
               String restoredUrl = this.savedState.getString("currentUrl");
               if(restoredUrl != null) {
                  url = restoredUrl;
               }
            }

            this.savedState.clear();
         }

         if(url.startsWith("qb://")) {
            BrowserPage target = this.nativePageManager.getPage(url, offset, pageId);
            if(target != null) {
               if(target != this.nativePage) {
                  String currentUrl = target.getUrl();
                  // A page reached through history that already has a URL keeps its content and is
                  // not loaded again.
                  if(!fromHistory || currentUrl == null || currentUrl.length() <= 0) {
                     target.loadUrl(url);
                  }

                  this.switchNativePage(target, fromHistory);
                  // During an animation the flipper must stay above the newly added native page.
                  if(this.isAnimating()) {
                     this.snapshotFlipper.bringToFront();
                     this.requestLayout();
                     this.invalidate();
                  }
               }

               this.finishPageSwitch();
            }
         } else {
            this.showHtmlPage();
         }

         // Removes the long-text edits kept under this container's key, the same key
         // showTextSelectionDialog persists them under.
         String suffix = ClipboardHistory.getSuffixAfterAt(this.toString());
         BrowserEngine.getInstance().getClipboardHistory().scheduleRemove(suffix);
      }
   }

   /**
    * The first meta key that equals x5-fast-scroller, ignoring case, with the exact value
    * "disable" removes the fast scroller; any other value, or no such key, restores it. The
    * metadata is then passed to the tab.
    */
   public void onMetaDataReceived(HashMap<String, String> metaData) {
      boolean scrollerDisabled = false;
      if(metaData != null) {
         for(Map.Entry<String, String> entry : metaData.entrySet()) {
            if("x5-fast-scroller".equalsIgnoreCase(entry.getKey())) {
               scrollerDisabled = "disable".equals(entry.getValue());
               break;
            }
         }
      }

      if(this.webView != null) {
         this.webView.setVerticalTrackDrawable(scrollerDisabled ? null : getFastScrollerDrawable());
      }

      this.owningTab.onReceivedHeaders(this, metaData);
   }

   /**
    * The memory-level message (131) reaches the current tab here: a true flag trims the web
    * core's memory to the given level.
    */
   @Override
   public void setLayerVisible(boolean trim, int level) {
      IX5WebView webView = this.getWebView();
      if(webView != null && trim) {
         webView.trimMemory(level);
      }
   }

   /**
    * The text-size change (FastPageManager's listener, through the tab): applies the new size and,
    * with showHint, says when the page cannot change its font.
    */
   @Override
   public void setLayerState(boolean showHint, int oldSize, int newSize) {
      if(showHint) {
         if(this.getWebView() != null && !this.getWebView().isEnableSetFont()) {
            ToastHelper.showBottomToast(ResourceHelper.getString(com.android.browserirob.R.string.x5_cannot_support_change_font_size), 0);
         }

         if(this.isReaderPage() || this.isCollectPage()) {
            ToastHelper.showBottomToast(ResourceHelper.getString(com.android.browserirob.R.string.x5_cannot_support_change_font_size), 0);
         }
      }

      this.setTextSizeFromPref(oldSize, newSize);
   }

   public void updateFullScreen(boolean hideBottom, int screenWidth, int screenHeight, int statusBarHeight) {
      if(this.webView != null) {
         this.webView.updateFullScreenInfo(hideBottom, screenWidth, screenHeight, statusBarHeight);
      }
   }

   /**
    * Chooses the page status: 2 for read-mode URLs, 3 for special URLs, -1 when there is no video,
    * and 1 whenever the video detector holds items. A -1 never replaces status 4 or 5. Example:
    * status 5 with state -1 leaves the toolbar unchanged.
    */
   public void updateVideoState(boolean hasVideo, boolean hasVideoResource, String url) {
      int state = 0;
      if(ReadModeManager.isSupportedUrl(url)) {
         state = 2;
      } else if(ReadModeManager.isSpecialUrl(url)) {
         state = 3;
      }

      if(!hasVideo) {
         state = -1;
      }

      if(this.webClient.mVideoDetector.items.size() > 0) {
         state = 1;
      }

      // The read-mode tip flag is cleared after the manager's dismiss delay, whatever status
      // follows.
      BrowserEngine.getInstance().getHandler().postDelayed(new Runnable() {
         @Override
         public void run() {
            X5PageContainer.this.owningTab.getToolbarModel().readModeTipShowing = false;
         }
      }, ReadModeManager.autoDismissDelay);
      ToolbarModel toolbar = this.owningTab.getToolbarModel();
      if(toolbar.pageStatus != state && (toolbar.pageStatus != 5 && toolbar.pageStatus != 4 || state != -1)) {
         toolbar.pageStatus = (byte)state;
         toolbar.notifyPageAttached(this.owningTab);
      }
   }

   /**
    * Sets status 1 with video and -1 without. With mayPlay it waits while a dialog is visible,
    * retrying every 1000 ms, and then needs sniffed items and a web view before it updates.
    */
   public void updateVideoPlayback(final boolean hasVideo, final boolean hasVideoResource, final boolean mayPlay) {
      int state;
      if(!hasVideo) {
         state = -1;
      } else {
         state = 1;
      }

      if(mayPlay) {
         if(DialogRouter.getInstance().hasVisibleDialog(true)) {
            this.mainHandler.postDelayed(new Runnable() {
               @Override
               public void run() {
                  X5PageContainer.this.updateVideoPlayback(hasVideo, hasVideoResource, mayPlay);
               }
            }, 1000L);
            return;
         }

         if(SniffCache.getItems() == null || SniffCache.getItems().size() <= 0 || this.webView == null) {
            return;
         }
      }

      ToolbarModel toolbar = this.owningTab.getToolbarModel();
      if(toolbar.pageStatus != state) {
         toolbar.pageStatus = (byte)state;
         toolbar.notifyPageAttached(this.owningTab);
      }
   }

   @Override
   public void onPagesReleased(Drawable[] drawables) {
      // Destroys each released flipper drawable that supports it, skipping those already
      // destroyed.
      for(Drawable drawable : drawables) {
         if(drawable instanceof DestroyableDrawable && !((DestroyableDrawable)drawable).isDestroyed()) {
            ((DestroyableDrawable)drawable).destroy();
         }
      }
   }

   /**
    * The list helper is created on first use with the web view of that moment and kept afterwards.
    */
   public void showContextMenu(String[] titles, int[] icons, int[] ids, int count) {
      if(this.contextMenuHelper == null) {
         this.contextMenuHelper = new ListBoxController(this.webView);
      }

      this.contextMenuHelper.showSingleList(FunctionWindowManager.getInstance().getCurrentActivity(), titles, icons, ids, count);
   }

   public void showContextMenuExt(String[] titles, int[] icons, int[] ids, int[] selected) {
      if(this.contextMenuHelper == null) {
         this.contextMenuHelper = new ListBoxController(this.webView);
      }

      this.contextMenuHelper.showMultiList(FunctionWindowManager.getInstance().getCurrentActivity(), titles, icons, ids, selected);
   }

   @Override
   public boolean consumeBack(boolean fromKey) {
      return this.nativePage != null && this.nativePage.canGoBack() ? true
            : this.getWebView() != null
            ? BackNavigationPolicy.usesKeyBackStep(this.owningTab.getLoadMode()) ? fromKey ? this.getWebView().canGoBackOrForward(-1) : this.getWebView().canGoBackOrForward(-2)
            : this.getWebView().canGoBack() : false;
   }

   @Override
   public void active() {
      if(!this.destroyed) {
         this.restorePendingState();
         if(this.skinChanged) {
            this.refreshSkin();
            this.skinChanged = false;
         }

         this.active = true;
         switch(this.pageType) {
         case HTML_PAGE:
            this.showWebView();
            this.webClient.showDetectedVideo();
            this.hideNativeView();
            break;
         case NATIVE_PAGE:
            if(this.nativePage != null) {
               this.switchNativePage(this.nativePage, false);
            }

            this.hideWebView();
            break;
         default:
            break;
         }

         this.refreshSettings();
         if(this.inputHelper != null) {
            this.inputHelper.resendRequest();
         }
      }
   }

   @Override
   public void onSlideAnimationEnd() {
      // Removes the fast-link overlay and loads the URL it held back.
      this.removeView(this.snapshotOverlay);
      this.snapshotOverlay = null;
      if(this.pendingUrl != null) {
         this.loadUrlInternal(this.pendingUrl, this.pendingReferType);
      }
   }

   /**
    * Re-themes the overlay, scrollbars, flipper mask, backgrounds and web content. Nothing happens
    * without a web view.
    */
   public void applySkin(int theme) {
      if(this.getWebView() != null) {
         if(this.selectionOverlay != null) {
            this.selectionOverlay.switchSkin();
            this.selectionOverlay.invalidate();
         }

         this.webView.setVerticalTrackDrawable(getFastScrollerDrawable());
         if(this.snapshotFlipper != null) {
            this.snapshotFlipper.setMask(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.viewflipper_mask));
         }

         if(BrowserEngine.getInstance().getSkinManager().isNightMode()) {
            this.getWebView().getView().setBackgroundColor(-16777216);
         } else {
            this.getWebView().getView().setBackgroundColor(-1);
         }

         this.getWebView().getSettingsExtension().setDayOrNight(!BrowserEngine.getInstance().getSkinManager().isNightMode());
         // Native pages are refreshed through the cache.
         this.nativePageManager.refreshPage(this.nativePage);
         this.getWebView().invalidateContent();
         this.embeddedTitleView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_blank_bgk_normal));
      }
   }

   /**
    * Called when the flipper settles. The same page means the swipe was abandoned, so the state
    * returns to NONE and sniffing resumes. A different page either waits for an early navigation
    * to finish or takes the step now (a back step only if one exists), and arms the 2000 ms
    * fallback.
    */
   @Override
   public void onPageScrollEnd(int fromPage, int toPage) {
      int direction = 1;
      if(toPage != fromPage) {
         // Direction starts at 1 and becomes -1 when the flip went to a lower page.
         if(fromPage >= toPage) {
            direction = -1;
         }

         if(this.navigateOnScrollStart) {
            if(this.pageSwitchSettled) {
               this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
            }
         } else if(direction != -1 || this.canGoBack()) {
            this.goBackOrForward(direction);
         }

         if(this.pageSwitchTimeout == null) {
            this.pageSwitchTimeout = new Runnable() {
               @Override
               public void run() {
                  X5PageContainer.this.finishPageSwitch();
               }
            };
         }

         this.postDelayed(this.pageSwitchTimeout, 2000L);
      } else {
         this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
         SniffCache.applyToActiveTab(this.webView, BrowserEngine.getInstance(), true, false);
      }
   }

   @Override
   public void restoreState(Bundle state) {
      if(state != null) {
         state.getString("currentUrl");
         this.savedState = state;
         if(this.active) {
            IX5WebView webView = this.getWebView();
            if(webView != null) {
               if(webView.getHistoryItem(0) != null) {
                  webView.removeHistoryItem(0);
               }

               webView.restoreState(state);
               this.registerJsBridges();
               int eyeColor = BrowserEngine.getInstance().getSettings().getProtectEyeColor();
               webView.setEyeShieldMode(eyeColor != -1, eyeColor);
            }
         } else {
            this.pendingRestore = true;
            AbnormalRecoveryManager.getInstance().savePageWithBundle(this.owningTab, state);
            this.restorePending = true;
         }
      }
   }

   public void replaceInput(CharSequence source) {
      if(this.getWebView() != null && source != null) {
         this.getWebView().replaceAllInputText(source.toString());
      }
   }

   public void onPageUrlChanged(String url) {
   }

   public void loadUrlInternal(String url, byte refer) {
      String referCode = null;
      if(!this.isAnimating() && this.getWebView() != null && url != null) {
         // Any fast-link URL still waiting is dropped by this direct load.
         this.pendingUrl = null;
         this.pendingReferType = -1;
         this.referType = refer;
         SniffCache.stopActiveTab(this.webView, BrowserEngine.getInstance(), true);
         this.restorePending = false;
         if(url.startsWith("http")) {
            this.httpLoadStarted = true;
            if(!this.hasNativePage()) {
               this.showHtmlPage();
            }

            // The web view is checked again before each load.
            if(this.getWebView() == null) {
               return;
            }

            if(refer != -1) {
               HashMap<String, String> headers = new HashMap<>();
               if(refer != -1) {
                  referCode = StatManager.getInstance().getReferCode(refer);
               }

               headers.put("Q-Refer", StringUtils.isEmpty(referCode) ? "000000" : referCode);
               this.getWebView().loadUrl(url, headers);
            } else {
               this.getWebView().loadUrl(url);
            }
         } else if(url.startsWith("qb://")) {
            if(StringUtils.isEmpty(refer != -1 ? StatManager.getInstance().getReferCode(refer) : referCode)) {
            }

            // Reopening the native page already shown reloads it; the push hint is hidden unless
            // that page is the home page.
            if(this.nativePage != null && url.equalsIgnoreCase(this.nativePage.getUrl())) {
               if(!this.nativePage.isHomePage()) {
                  BrowserEngine.getInstance().getTabManager().hidePushFor(2);
               }

               this.nativePage.reload();
            } else {
               BrowserEngine.getInstance().getTabManager().hidePushFor(2);
               if(this.getWebView() == null) {
                  return;
               }

               String currentUrl = this.getUrl();
               if(this.nativePage == null && url.startsWith("qb://home") && !TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("qb://home")) {
                  this.loadHomeIfEmpty();
               } else {
                  this.getWebView().loadUrl(url);
               }
            }

            getPageCache().postInvalidate();
         } else {
            if(!this.hasNativePage()) {
               this.showHtmlPage();
            }

            BrowserEngine.getInstance().getTabManager().hidePushFor(2);
            if(this.getWebView() == null) {
               return;
            }

            this.getWebView().loadUrl(url);
         }

         if(this.isSelecting()) {
            this.removeSelectionView();
         }
      }
   }

   public void sendRememberMessage(String url, String description, String imageUrl, Message msg) {
      if(this.getWebView() != null) {
         this.getWebView().sendRememberMsg(url, description, imageUrl, msg);
      }
   }

   public void setIncognitoMode(boolean incognito) {
      if(this.webView != null) {
         this.webView.getSettingsExtension().setShouldTrackVisitedLinks(!incognito);
      }
   }

   @Override
   public void back(boolean fromInput) {
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         if(this.nativePage != null && this.nativePage.canGoBack()) {
            this.nativePage.back(false);
         } else if(webView.isSelectionMode() && fromInput) {
            if(this.webView != null) {
               this.webView.setBackFromSystem();
            }

            this.removeSelectionView();
         } else if(webView.isPluginFullScreen()) {
            webView.exitPluginFullScreen();
         } else if(this.isAnimating()) {
            // The queued press is applied by endDrag when the animation ends.
            --this.pendingHistoryOffset;
         } else if(this.consumeBack(fromInput)) {
            if(this.isSelecting()) {
               this.removeSelectionView();
            }

            this.clearPendingTouches();
            int[] offsets = new int[]{0, -1};
            // Previews compare the current page (0) with the previous entry (-1).
            if(!this.canPreviewHistory(offsets)) {
               this.goBackOrForward(-1);
            } else {
               Drawable[] previews = this.buildPreviewDrawables(offsets);
               if(!this.startSlideAnimation(-1, previews[0], previews[1])) {
                  this.goBackOrForward(-1);
               }
            }

            SniffCache.stopActiveTab(this.webView, BrowserEngine.getInstance(), true);
         }
      }
   }

   /**
    * Begins showing a download in the address bar. The current page progress becomes the download
    * range's start, the label shows the total size, and the bar restarts at 0. For the current tab
    * the address bar is shown after 300 ms.
    */
   public void startProgress(int size) {
      this.progressText = this.progressPrefix + StringUtils.getSizeStringByPrecision(size, this.getPrecisionDigits(size));
      this.lastProgressTime = System.currentTimeMillis();
      this.progressVisible = true;
      this.progressOffset = this.pageProgress;
      this.setProgressVisible(true);
      this.updateTabLabels(StringUtils.getSizeStringByPrecision(1.0F, 1), this.progressText, true);
      this.setProgress(0, true);
      if(!this.owningTab.isNotCurrentTab()) {
         AddressBarController.getInstance().showAddressBarDelayed(true, false, 300);
      }

      this.owningTab.onDownloadStarted(this.getCurrentPage(), this.getUrl(), size);
   }

   public void clearPendingEvents(String url) {
      this.clearPendingTouches();
   }

   /**
    * Prunes the web core's memory cache only when asked.
    */
   public void onMemoryPressure(boolean prune) {
      if(prune) {
         IX5WebView webView = this.getWebView();
         if(webView != null) {
            webView.pruneMemoryCache();
         }
      }
   }

   /**
    * true keeps the web view and frees memory; false destroys it and saves its state for
    * restorePendingState.
    */
   public void releaseMemory(boolean keepWebView) {
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         if(keepWebView) {
            webView.freeMemory();
         } else {
            this.destroyWebView();
         }
      }
   }

   /**
    * Answers whether a command id is available. 1, 4 and 6 delegate to a native page or apply page
    * and window checks; 2, 3, 5, 7, 9 and 10 delegate to a native page and are otherwise allowed.
    * 8 is refused on native pages, 11 is always allowed, and unknown ids are refused.
    */
   @Override
   public boolean can(int cmdId) {
      boolean can = true;
      switch(cmdId) {
      case 1: {
         if(this.nativePage != null) {
            can = this.nativePage.can(cmdId);
            break;
         }
         String url = this.getUrl();
         if(!StringUtils.isEmpty(url) && SearchManager.isNormalUrl(url)) {
            break;
         }
         can = false;
         break;
      }
      case 2:
      case 3:
      case 5:
      case 7:
      case 9:
      case 10:
         if(this.nativePage != null) {
            can = this.nativePage.can(cmdId);
         }
         break;
      case 4: {
         if(this.hasNativePage()) {
            can = this.nativePage.can(cmdId);
            break;
         }
         int flags = BrowserEngine.getInstance().getFullscreenManager().getWindowFlags((Window)null);
         // For web pages command 4 is refused when window flag 2 or 8 is set.
         if((flags & 2) == 0 && (flags & 8) == 0) {
            break;
         }
         can = false;
         break;
      }
      case 6:
         // Command 6 is refused while a video player is active, before any native page is asked.
         if(VideoPlayerManager.hasInstance() && VideoPlayerManager.getInstance().hasActivePlayer()) {
            can = false;
            break;
         }
         if(this.nativePage != null) {
            can = this.nativePage.can(cmdId);
            break;
         }
         if(this.pageType == PageType.NONE) {
            can = false;
         }
         break;
      case 8:
         if(this.hasNativePage()) {
            can = false;
         }
         break;
      case 11:
         break;
      default:
         can = false;
         break;
      }

      return can;
   }

   @Override
   public boolean canGoBack() {
      return this.consumeBack(false);
   }

   @Override
   public boolean canGoForward() {
      return this.nativePage != null && this.nativePage.canGoForward() ? true : (this.getWebView() != null ? this.getWebView().canGoForward() : false);
   }

   public void onLoadStopped(String url) {
   }

   public void setSavePassword(boolean save) {
      if(this.getWebView() != null) {
         this.getWebView().getSettings().setSavePassword(save);
      }
   }

   public boolean isPreReadCanGoForward() {
      IX5WebView webView = this.getWebView();
      return webView != null ? webView.isPreReadCanGoForward() : false;
   }

   @Override
   public void deactive() {
      if(!this.destroyed) {
         this.active = false;
         switch(this.pageType) {
         case HTML_PAGE:
            this.hideWebView();
            break;
         case NATIVE_PAGE:
            if(this.nativePage != null) {
               this.nativePage.deactive();
               this.hideNativeView();
            }
            break;
         default:
            break;
         }

         if(this.inputHelper != null) {
            this.inputHelper.cancel();
         }
      }
   }

   @Override
   public void destroy() {
      AddressBarProgressController progressBar = this.owningTab.getToolbarModel().addressBar;
      if(progressBar != null) {
         progressBar.setListener((Refreshable)null);
      }

      if(this.inputHelper != null) {
         this.inputHelper.cancel();
         this.inputHelper = null;
      }

      this.nativePage = null;
      this.pageType = PageType.NONE;
      this.nativePageManager.destroyAll();
      if(this.jsBridgeHost != null) {
         this.jsBridgeHost.release();
      }

      BrowserEngine.getInstance().getTabManager().removePanelListener(this);
      if(this.webView != null) {
         this.removeView(this.webView.getView());
         this.webView.destroy();
         this.webView = null;
      }

      this.snapshotFlipper.reset();
      // Shutdown step 2 skips clearing this container's long-text edits.
      if(ShutManager.getShutdownStep() != 2) {
         String suffix = ClipboardHistory.getSuffixAfterAt(this.toString());
         BrowserEngine.getInstance().getClipboardHistory().scheduleRemove(suffix);
      }

      this.destroyed = true;
   }

   // Buffers touch events while deciding whether a horizontal swipe starts a back/forward gesture.
   @Override
   public boolean dispatchTouchEvent(MotionEvent motionEvent) {
      // Returns true for events this method suppresses while deciding or animating; otherwise the
      // children decide.
      boolean consumed = false;
      int action = motionEvent.getAction() & 0xff;
      int x = (int)motionEvent.getX();
      int y = (int)motionEvent.getY();
      boolean animating = this.isAnimating();
      // During an animation no event reaches the children.
      boolean performAction = !animating;

      if(this.backForwardState == BackForwardState.BF_STATE_NONE || this.backForwardState == BackForwardState.BF_STATE_DRAG_DETECTING_SCROLL || animating) {
         // Each new touch starts a fresh buffer and distance count. With the native gesture
         // allowed, a touch inside the edge zone whose direction needs an animation starts edge
         // detection and is held back. Other touches on web pages start scroll detection.
         if(action == MotionEvent.ACTION_DOWN) {
            this.clearPendingTouches();
            this.pendingTouchEvents = new ArrayList<>();
            this.touchMoveDistance = 0;
            this.dragTracker.reset();
            if(this.allowsGestureAnimation()) {
               int edge = this.getEdgeWidth();
               // Example: with a native page the edge is unbounded, so x < edge always holds and
               // any touch that can go back starts edge detection.
               if(x < edge && this.needsGetureBackForwardAnimation(-1, this.canNavigateTo(-1)) || x > this.getWidth() - edge && this.needsGetureBackForwardAnimation(1, this.canNavigateTo(1))) {
                  this.setBackForwardState(BackForwardState.BF_STATE_DRAG_DETECTING_EDGE, null);
                  this.recordTouchEvent(motionEvent);
                  performAction = false;
               } else if(!this.hasNativePage() && this.recordTouchEvent(motionEvent)) {
                  this.dragTracker.addMovement(motionEvent);
                  this.setBackForwardState(BackForwardState.BF_STATE_DRAG_DETECTING_SCROLL, null);
               } else {
                  this.clearPendingTouches();
               }
            } else if(this.recordTouchEvent(motionEvent) && !this.hasNativePage() && !animating) {
               this.dragTracker.addMovement(motionEvent);
               this.setBackForwardState(BackForwardState.BF_STATE_DRAG_DETECTING_SCROLL, null);
            }
         } else if(this.recordTouchEvent(motionEvent)) {
            this.dragTracker.addMovement(motionEvent);
         } else {
            this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
         }
      }

      // Scroll detection ends when the finger lifts or the gesture is cancelled.
      if(this.backForwardState == BackForwardState.BF_STATE_DRAG_DETECTING_SCROLL && (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)) {
         this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
      }

      // Edge detection: vertical movement beyond the slop cancels it first; horizontal movement
      // beyond the slop tries a drag, where moving right means back.
      if(this.allowsGestureAnimation() && this.backForwardState == BackForwardState.BF_STATE_DRAG_DETECTING_EDGE) {
         if(this.pendingTouchEvents != null && !this.pendingTouchEvents.isEmpty()) {
            switch(action) {
            case MotionEvent.ACTION_DOWN:
               break;
            case MotionEvent.ACTION_MOVE:
               if(!this.recordTouchEvent(motionEvent)) {
                  this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
               } else {
                  int downX = (int)this.pendingTouchEvents.get(0).getX();
                  if(Math.abs(y - (int)this.pendingTouchEvents.get(0).getY()) > this.touchSlop) {
                     this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
                  } else if(Math.abs(x - downX) > this.touchSlop && !this.handleHorizontalDrag(x > downX ? -1 : 1)) {
                     this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
                  }
               }

               // Move events are held back while edge detection lasts.
               performAction = false;
               break;
            default:
               // Up or cancel ends detection, and leaving edge detection replays the buffer. An
               // event that was buffered is therefore not dispatched again here.
               performAction = !this.recordTouchEvent(motionEvent);
               this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
               break;
            }
         } else {
            this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
         }
      }

      if(FindDialog.getInstance() != null) {
         FindDialog.getInstance().hideInputIfCovered(motionEvent.getY());
      }

      try {
         // Exceptions from the children are swallowed; the result is true only when the event was
         // suppressed.
         consumed = performAction ? super.dispatchTouchEvent(motionEvent) : true;
      } catch (Exception e) {
         if(!performAction) {
            consumed = true;
         }
      }

      return consumed;
   }

   @Override
   public BrowserPage getCurrentPage() {
      return this;
   }

   public void setPrefetchEnabled(boolean enabled) {
      if(this.getWebView() != null) {
         this.getWebView().getSettingsExtension().setPreFectch(enabled);
      }
   }

   public void clearSelection() {
      SelectionView selectionView = this.getSelectionOverlay();
      if(selectionView != null) {
         selectionView.clearSelection();
      }
   }

   public void setWapSitePreferred(boolean preferred) {
      if(this.getWebView() != null) {
         this.getWebView().getSettingsExtension().setWapSitePreferred(preferred);
      }
   }

   @Override
   public void forward() {
      if(this.nativePage != null && this.nativePage.canGoForward()) {
         this.nativePage.forward();
      } else if(this.isAnimating()) {
         ++this.pendingHistoryOffset;
      } else if(this.canGoForward()) {
         if(this.isSelecting()) {
            this.removeSelectionView();
         }

         this.clearPendingTouches();
         int[] offsets = new int[]{0, 1};
         if(!this.canPreviewHistory(offsets)) {
            this.goBackOrForward(1);
         } else {
            Drawable[] previews = this.buildPreviewDrawables(offsets);
            if(!this.startSlideAnimation(1, previews[0], previews[1])) {
               this.goBackOrForward(1);
            }
         }

         SniffCache.stopActiveTab(this.webView, BrowserEngine.getInstance(), true);
      }
   }

   @Override
   public void hideMenu() {
      if(this.isSelecting()) {
         this.removeSelectionView();
      }
   }

   /** TabManager's night-switch listeners: the page follows the new day or night state. */
   @Override
   public void setSwitched(boolean night) {
      this.applySkin(0);
   }

   @Override
   public String getRestoreUrl() {
      return this.nativePage != null ? this.nativePage.getRestoreUrl() : (this.getWebView() != null ? this.getWebView().getUrl() : "");
   }

   @Override
   public ShareInfo getShareBundle() {
      ShareInfo info;
      if(this.nativePage != null) {
         info = this.nativePage.getShareBundle();
      } else {
         info = new ShareInfo();
         info.setTitle(this.getTitle()).setUrl(this.getUrl());
         ArrayList<H5VideoTime> times = null;
         if(this.webView != null) {
            times = this.webView.getAllVideoTime();
         }

         if(times != null && times.size() > 0) {
            info.setType(3);
            info.setVideoTimes(times);
            info.setReferrer(VideoPlayerManager.getInstance().getVideoUrl());
            info.setAppName(VideoPlayerManager.getInstance().getVideoUrl());
         } else {
            info.setType(0);
         }
      }

      return info;
   }

   @Override
   public String getTitle() {
      // While a restore is pending the saved title stands in for the destroyed web view's title.
      return this.nativePage != null ? this.nativePage.getTitle()
            : (this.pendingRestore ? (this.savedState != null ? this.savedState.getString("currentTitle") : "") : (this.getWebView() != null ? this.getWebView().getTitle() : ""));
   }

   @Override
   public String getUrl() {
      return this.nativePage != null ? this.nativePage.getUrl() : (this.getWebView() != null ? this.getWebView().getUrl() : "");
   }

   public boolean hasNativePage() {
      return this.nativePage != null;
   }

   /**
    * Starts a drag from an outside trigger when the in-view gesture animation is not allowed but
    * the swipe setting is on. The two previews are placed in the three-slot array with null on the
    * missing side. Example back: offsets {-1, 0} give {back, current, null}.
    */
   public boolean startDragGesture(boolean toBack) {
      boolean started = false;
      if(!this.allowsGestureAnimation() && this.isGestureMovePage()) {
         int[] offsets = new int[2];
         if(toBack && this.canGoBack() && this.needsGetureBackForwardAnimation(-1, this.canGoBack())) {
            offsets[0] = -1;
            offsets[1] = 0;
            Drawable[] previews = this.buildPreviewDrawables(offsets);
            this.setBackForwardState(BackForwardState.BF_STATE_DRAGING, new Drawable[]{previews[0], previews[1], null});
            started = true;
         } else if(!toBack && this.canGoForward() && this.needsGetureBackForwardAnimation(1, this.canGoForward())) {
            offsets[0] = 0;
            offsets[1] = 1;
            Drawable[] previews = this.buildPreviewDrawables(offsets);
            this.setBackForwardState(BackForwardState.BF_STATE_DRAGING, new Drawable[]{null, previews[0], previews[1]});
            started = true;
         }
      }

      return started;
   }

   @Override
   public void hideEmbededTitleBar() {
      this.embeddedTitleView.setVisibility(View.GONE);
      this.nativePageManager.unregisterAll();
   }

   public void updateUserAgent() {
      if(this.getWebView() != null) {
         this.getWebView().getSettings().setUserAgent(SettingsPaths.getUserAgent());
      }
   }

   public void onPageLoadEnded(boolean resetChromeState) {
      // true cancels any pending long press. When the engine status is 1 the progress is hidden
      // and browser management enters dormancy.
      if(resetChromeState) {
         this.chromeClientExtension.cancelLongPress();
      }

      if(BrowserEngine.getInstance().getCurrentStatus() == 1) {
         this.setProgressVisible(false);
         BrowserManagementLoader.enterDormancy(BrowserEngine.getInstance().getContext());
         this.restorePending = true;
      }
   }

   @Override
   public boolean isHomePage() {
      return this.nativePage != null && this.nativePage.isHomePage();
   }

   @Override
   @TargetApi(7)
   public boolean isOpaque() {
      boolean opaque = true;
      if(DeviceUtils.getSdkVersion() < 7) {
         opaque = false;
      } else if(this.owningTab != null && this.owningTab.isNotCurrentTab()) {
         opaque = super.isOpaque();
      } else if(this.webView == null || this.webView.getView().getVisibility() != View.VISIBLE) {
         if(this.snapshotFlipper != null && this.snapshotFlipper.getVisibility() == View.VISIBLE) {
            opaque = this.snapshotFlipper.isOpaque();
         } else if(!this.isReaderPage() && !this.isCollectPage() && !this.isMarketPage()) {
            opaque = super.isOpaque();
         }
      }

      return opaque;
   }

   @Override
   public boolean isSelectMode() {
      return this.getWebView().isSelectionMode();
   }

   public void showTextSelectionDialog(final boolean multiLine) {
      // Nothing is shown without a current activity.
      Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
      if (activity == null) {
         return;
      }
      // The long-text editor edits the focused input's text and writes it back on save; the
      // edits are recorded under this container's key. multiLine is the editor's default.
      LongTextDialog dialog = new LongTextDialog(activity);
      dialog.bind(new LongTextDialog.LongTextHost() {
         @Override
         public void saveText(CharSequence text) {
            X5PageContainer.this.replaceInput(text);
         }

         @Override
         public boolean isSecure() {
            return false;
         }

         @Override
         public boolean isNumeric() {
            return false;
         }

         @Override
         public String getTitle() {
            return X5PageContainer.this.getFocusText();
         }

         @Override
         public boolean shouldPersist() {
            return true;
         }

         @Override
         public String getPersistKey() {
            return ClipboardHistory.getSuffixAfterAt(X5PageContainer.this.toString());
         }

         @Override
         public int getSelectionStart() {
            return -1;
         }

         @Override
         public int getSelectionEnd() {
            return -1;
         }
      });
      dialog.show();
   }

   /** Re-applies day or night to the page (the skin's night flag decides). */
   @Override
   public void setNightMode(boolean isProcessOnly) {
      this.applySkin(0);
   }

   /** An opening menu ends text selection on the page. */
   @Override
   public void setMenuShowing(boolean showing) {
      if(showing) {
         this.hideMenu();
      }
   }

   @Override
   public void setSelectMode(boolean on) {
      if(on) {
         this.enterSelectionMode(false);
      } else if(this.isSelecting()) {
         this.removeSelectionView();
      }
   }

   @Override
   public void setActiveFlag(boolean on) {
      if(on) {
         this.active();
      } else {
         this.deactive();
      }
   }

   @Override
   public void setPageFocusable(boolean focusable) {
      this.setFocusable(focusable);
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         webView.getView().setFocusable(focusable);
         webView.getView().setFocusableInTouchMode(focusable);
      }
   }

   /** Entering or leaving fullscreen lays the page out again for the new height. */
   @Override
   public void setFullscreen(boolean fullscreen) {
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         webView.getView().requestLayout();
      }
   }

   /** Frees the web core's memory and keeps the web view. */
   @Override
   public void release() {
      this.releaseMemory(true);
   }

   @Override
   public boolean isFullscreen() {
      IX5WebView webView = this.getWebView();
      return webView != null && webView.isPluginFullScreen();
   }

   public void updateTitleBarSnapshot() {
      if(AddressBarController.getInstance().isAddressBarVisible()) {
         this.snapshotFlipper.setTitleBarView(AddressBarController.getInstance().getAddressBarView());
      } else {
         this.snapshotFlipper.setTitleBarView((View)null);
      }
   }

   public void setRememberScale(boolean remember) {
      if(this.getWebView() != null) {
         this.getWebView().getSettingsExtension().setRememberScaleValue(remember);
      }
   }

   /**
    * Cancels the fallback timeout. With an early navigation the state only ends once the flipper
    * has stopped scrolling; otherwise it ends at once. Either way the switch counts as settled.
    */
   public void finishPageSwitch() {
      this.removeCallbacks(this.pageSwitchTimeout);
      if(this.navigateOnScrollStart) {
         if(!this.snapshotFlipper.isScrolling()) {
            this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
         }
      } else {
         this.setBackForwardState(BackForwardState.BF_STATE_NONE, null);
      }

      this.pageSwitchSettled = true;
   }

   public void setUnderline(boolean underline) {
      if(this.getWebView() != null) {
         this.getWebView().getSettingsExtension().setEnableUnderLine(underline);
      }
   }

   @Override
   public void loadUrl(String url) {
      this.onMenuAction(url, (byte)-1);
   }

   public void enterSelectionMode(boolean selectAll) {
      // Builds and prepares the overlay before the web view enters selection, so the overlay is
      // ready for its selection callbacks.
      if(this.getWebView() != null) {
         this.ensureSelectionOverlay();
         this.selectionOverlay.prepare();
         this.getWebView().enterSelectionMode(selectAll);
      }
   }

   public boolean isReaderPage() {
      // The null check is implied by instanceof.
      return this.nativePage != null && this.nativePage instanceof ReaderPage;
   }

   public boolean isCollectPage() {
      return this.nativePage != null && this.nativePage instanceof ICollectView;
   }

   @Override
   public boolean needsGetureBackForwardAnimation(int historyOffset, boolean canGestureBackForward) {
      boolean result = false;
      if(this.hasNativePage()) {
         result = this.nativePage.needsGetureBackForwardAnimation(historyOffset, canGestureBackForward);
      } else if(!this.chromeClient.isCustomViewShowing() && !this.isSelecting()) {
         result = true;
      }

      return result;
   }

   @Override
   public BrowserPage getMainPage() {
      return this.nativePage;
   }

   /**
    * Pauses the native page and the web view, including its timers.
    */
   @Override
   public void onActivityPause() {
      if(this.nativePage != null) {
         this.nativePage.onActivityPause();
      }

      IX5WebView webView = this.getWebView();
      if(webView != null) {
         webView.onPause();
         webView.pauseTimers();
      }
   }

   @Override
   public void onActivityResume() {
      if(this.nativePage != null) {
         this.nativePage.onActivityResume();
      }

      IX5WebView webView = this.getWebView();
      if(webView != null) {
         webView.onResume();
         webView.resumeTimers();
      }

      this.loadHomeIfEmpty();
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The hardware-acceleration state is known only once the view is attached, so it is recorded
      // in preferences here.
      BrowserEngine.getInstance().getPreferences().setHardwareAccelerated(this.canUseHardwareLayer());
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // The repeated-swipe count starts again when a container leaves the window.
      horizontalScrollDelta = 0;
   }

   @Override
   public void onImageLoadConfigChanged() {
      boolean loadImages = BrowserEngine.getInstance().getTabsController().isImageLoadEnabled();
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         webView.getSettings().setLoadsImagesAutomatically(loadImages);
      }

      if(this.nativePage != null && !(this.nativePage instanceof HomePageBase)) {
         this.nativePage.onImageLoadConfigChanged();
      }

      this.invalidate();
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent ev) {
      boolean intercept;
      if(this.backForwardState == BackForwardState.BF_STATE_DRAGING && this.snapshotFlipper.isDragging()) {
         intercept = true;
         this.webView.cancelLongPress();
         MotionEvent cancelEvent = MotionEvent.obtain(ev);
         cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
         this.webView.getView().dispatchTouchEvent(cancelEvent);
         cancelEvent.recycle();
      } else {
         intercept = super.onInterceptTouchEvent(ev);
      }

      return intercept;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 4 is swallowed while an animation runs.
      return keyCode == 4 && this.isAnimating() ? true : super.onKeyDown(keyCode, event);
   }

   @Override
   public void onSkinChanged() {
      // The skin is refreshed at the next active() rather than immediately.
      this.skinChanged = true;
      this.nativePageManager.notifySkinChanged();
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Touches the children did not consume go to the flipper, which drives the drag.
      return this.snapshotFlipper.dispatchTouchEvent(event);
   }

   @Override
   public ToolbarModel getConfig() {
      IX5WebView webView = this.getWebView();
      ToolbarModel toolbar;
      if(webView != null && this.isAnimating() && this.animatingOffset != 0) {
         IX5WebHistoryItem item = webView.getHistoryItem(this.animatingOffset);
         if(item != null) {
            BrowserPage page = this.nativePageManager.getPage(item.getUrl(), this.animatingOffset > 0 ? 0 : 1, item.getId());
            toolbar = new ToolbarModel();
            if(page != null && page.isHomePage()) {
               toolbar.setMode((byte)1);
               toolbar.title = "";
               toolbar.currentUrl = "qb://home";
               toolbar.securityInfo = null;
               toolbar.pageStatus = -1;
            } else {
               toolbar.title = "";
               if(TextUtils.isEmpty(item.getTitle())) {
                  toolbar.title = item.getUrl();
               } else {
                  toolbar.title = item.getTitle();
               }

               toolbar.currentUrl = item.getUrl();
               toolbar.securityInfo = BrowserEngine.getInstance().getSecurityManager().getSecurityState(item.getUrl());
               toolbar.pageStatus = -1;
            }
         } else {
            toolbar = null;
         }
      } else {
         toolbar = null;
      }

      return toolbar;
   }

   @Override
   public boolean pageDown(boolean bottom) {
      boolean success = false;
      if(this.nativePage != null) {
         success = this.nativePage.pageDown(bottom);
      } else if(this.getWebView() != null) {
         success = this.getWebView().pageDown(false, this.getHeight());
      }

      return success;
   }

   @Override
   public boolean pageUp(boolean top) {
      boolean success = false;
      if(this.nativePage != null) {
         success = this.nativePage.pageUp(top);
      } else if(this.getWebView() != null) {
         success = this.getWebView().pageUp(false, this.getHeight());
      }

      return success;
   }

   @Override
   public void pauseAudio() {
      if(this.getWebView() != null) {
         this.getWebView().pauseAudio();
      }
   }

   @Override
   public void playAudio() {
      if(this.getWebView() != null) {
         this.getWebView().playAudio();
      }
   }

   /**
    * The web view must exist; there is no null check.
    */
   public int getContentViewHeight() {
      return this.webView.getView().getHeight();
   }

   public int getContentViewWidth() {
      return this.webView.getView().getWidth();
   }

   @Override
   public void refreshSkin() {
      this.applySkin(0);
      // Clears the deferred-skin flag so active() does not apply it again.
      this.skinChanged = false;
   }

   @Override
   public void reload() {
      if(this.isSelecting()) {
         this.removeSelectionView();
      }

      if(this.nativePage != null) {
         this.nativePage.reload();
      } else {
         if(this.getWebView() == null) {
            return;
         }

         this.getWebView().reload();
      }

      if(this.getWebView() != null) {
         this.getWebView().setAutoPlayNextVideo(null, false);
      }

      this.setProgressVisible(false);
   }

   @Override
   public void removeSelectionView() {
      if(this.selectionOverlay != null) {
         this.selectionOverlay.remove();
      }

      if(this.hasNativePage()) {
         this.nativePage.removeSelectionView();
      }
   }

   public boolean isMarketPage() {
      // True only for a PageContainer that reports itself as a market container.
      return this.nativePage != null && this.nativePage instanceof PageContainer ? ((PageContainer)this.nativePage).isMarketContainer() : false;
   }

   @Override
   public void setWebViewClient(PageEventListener client) {
   }

   @Override
   public void showEmbededTitleBar() {
      this.embeddedTitleView.setVisibility(View.VISIBLE);
      this.nativePageManager.registerAll();
   }

   /**
    * Native pages snapshot themselves, always keeping the width. A web view without a width gives
    * a plain picture in the skin's background color. Otherwise the view is scaled to the requested
    * size: RESPECT_WIDTH with width 540 on a 1080-wide view gives scale 0.5. Option bit 4 draws
    * through a bitmap, and bit 2 adds the title bar.
    */
   @Override
   public Picture snapshotVisible(int width, int height, BrowserPage.SnapshotMode mode, int options) {
      Picture picture;
      if(this.webView != null) {
         // A night-mode change made from the menu needs the content redrawn before it is captured.
         if(BrowserMenu.hasInstance() && BrowserMenu.getInstance().hasChangedNightMode()) {
            this.webView.invalidateContent();
         }

         if(this.pageType == PageType.NATIVE_PAGE) {
            picture = null;
            if(this.nativePage != null) {
               picture = this.nativePage.snapshotVisible(width, height, BrowserPage.SnapshotMode.RESPECT_WIDTH, options);
            }
         } else {
            boolean useBitmap = (options & 4) != 0;
            boolean drawTitleBar = (options & 2) != 0;
            View view = this.webView.getView();
            if(view.getWidth() <= 0) {
               picture = new Picture();
               picture.beginRecording(width, height).drawColor(BrowserEngine.getInstance().getSkinManager().isNightMode() ? -16777216 : -1);
               picture.endRecording();
            } else {
               float scale;
               switch(mode) {
               case RESPECT_WIDTH:
                  scale = (float)width / view.getWidth();
                  break;
               case RESPECT_HEIGHT:
                  scale = (float)height / view.getHeight();
                  break;
               default:
                  scale = 1.0F;
                  break;
               }

               picture = new Picture();
               // The bitmap path returns early; if no bitmap can be made it falls through to
               // direct recording.
               if(useBitmap) {
                  Bitmap bitmap = this.createSnapshotBitmap(view.getWidth(), view.getHeight(), width, height, mode);
                  if(bitmap != null) {
                     Canvas canvas = new Canvas(bitmap);
                     canvas.scale(scale, scale);
                     canvas.setDrawFilter(snapshotDrawFilter);
                     this.webView.snapshotVisible(canvas, false, false, drawTitleBar, false);
                     canvas.setDrawFilter(null);
                     picture.beginRecording(bitmap.getWidth(), bitmap.getHeight()).drawBitmap(bitmap, 0.0F, 0.0F, null);
                     picture.endRecording();
                     return picture;
                  }
               }

               // Direct recording uses the container's size, not the requested one, with the scale
               // applied only while the web content draws.
               Canvas canvas = picture.beginRecording(this.getWidth(), this.getHeight());
               int saveCount = canvas.save(1);
               canvas.scale(scale, scale);
               this.webView.snapshotVisible(canvas, false, false, drawTitleBar, false);
               canvas.restoreToCount(saveCount);
               if(drawTitleBar) {
                  SlidingBarLayout addressBar = AddressBarController.getInstance().getAddressBar();
                  // The address bar is drawn over the page only while it is visible.
                  if(addressBar != null && addressBar.getBarVisibility() == 0) {
                     addressBar.draw(canvas);
                  }
               }

               picture.endRecording();
            }
         }
      } else {
         picture = null;
      }

      return picture;
   }

   @Override
   public Picture snapshotWholePage(int width, int height, BrowserPage.SnapshotMode mode, int options) {
      Picture picture = null;
      if(this.pageType == PageType.NATIVE_PAGE) {
         if(this.nativePage != null) {
            picture = this.nativePage.snapshotWholePage(width, height, mode, options);
         }
      } else if(this.webView != null) {
         Picture wholePage = new Picture();
         int contentWidth = this.webView.getContentWidth();
         int contentHeight = this.webView.getContentHeight();
         if(contentWidth != 0 && contentHeight != 0) {
            float scaleY;
            float scaleX;
            switch(mode) {
            case RESPECT_WIDTH:
               if(width == 0) {
                  throw new IllegalArgumentException("width can't be 0 if respecting width.");
               }
               scaleY = (float)width / contentWidth;
               height = (int)(contentHeight * scaleY);
               scaleX = scaleY;
               break;
            case RESPECT_HEIGHT:
               if(height == 0) {
                  throw new IllegalArgumentException("height can't be 0 if respecting height.");
               }
               scaleY = (float)height / contentHeight;
               width = (int)(contentWidth * scaleY);
               scaleX = scaleY;
               break;
            case RESPECT_BOTH:
               if(width == 0 || height == 0) {
                  throw new IllegalArgumentException("height or width can't be 0 if respecting both.");
               }
               scaleX = (float)width / contentWidth;
               scaleY = (float)height / contentHeight;
               break;
            // Any other mode records the content at its own size with no scaling.
            default:
               scaleY = 1.0F;
               height = contentHeight;
               width = contentWidth;
               scaleX = 1.0F;
               break;
            }

            Canvas canvas = wholePage.beginRecording(width, height);
            canvas.save();
            canvas.scale(scaleX, scaleY);
            boolean drawTitleBar = (options & 2) != 0;
            this.webView.snapshotWholePage(canvas, false, drawTitleBar);
            canvas.restore();
            if(drawTitleBar) {
               SlidingBarLayout addressBar = AddressBarController.getInstance().getAddressBar();
               if(addressBar != null && addressBar.getBarVisibility() == 0) {
                  addressBar.draw(canvas);
               }
            }

            wholePage.endRecording();
            picture = wholePage;
         }
      }

      return picture;
   }

   @Override
   public void stopLoading() {
      IX5WebView webView = this.getWebView();
      if(webView != null) {
         webView.stopLoading();
         this.refreshCurrentPage();
      }

      if(this.nativePage != null) {
         this.nativePage.stopLoading();
      }
   }

   /**
    * Drops the native page and shows the web view. The tab's scroll is synced from the web view,
    * which must exist when a native page is being left.
    */
   public void showHtmlPage() {
      if(FindDialog.getInstance() != null) {
         FindDialog.getInstance().hide();
      }

      if(this.nativePage != null) {
         if(this.active) {
            this.nativePage.deactive();
         }

         this.hideNativeView();
         this.nativePage = null;

         this.owningTab.onScrollChanged(this.webView.getScrollX(), this.webView.getScrollY());
      }

      this.setPageType(PageType.HTML_PAGE);
   }

   public void onWindowShown() {
   }

   public boolean isActive() {
      return this.active;
   }

   public void loadHomeIfEmpty() {
      String url = this.getUrl();
      if(!this.canGoBack() && this.nativePage == null && !TextUtils.isEmpty(url) && url.startsWith("qb://home")) {
         HomeContentView container = BrowserEngine.getInstance().getTabManager().getTabContainer();
         if(container != null) {
            if(!container.hasHomePage()) {
               container.initHomePage();
            }

            this.switchNativePage(container.getHomePage(), false);
         }
      }
   }

   public ListBoxController getContextMenuHelper() {
      return this.contextMenuHelper;
   }

   public void hideContextMenu() {
      if(this.contextMenuHelper != null) {
         this.contextMenuHelper.dismissDialog();
      }
   }

   /**
    * NONE is idle. DRAG_DETECTING_EDGE and DRAG_DETECTING_SCROLL buffer touches while deciding.
    * DRAGING follows the finger on the flipper. DRAGING_ANIMATING finishes a released drag, and
    * PURE_ANIMATING plays a button-driven flip.
    */
   public enum BackForwardState {
      BF_STATE_NONE,
      BF_STATE_DRAG_DETECTING_EDGE,
      BF_STATE_DRAG_DETECTING_SCROLL,
      BF_STATE_DRAGING,
      BF_STATE_DRAGING_ANIMATING,
      BF_STATE_PURE_ANIMATING
   }

   /**
    * NONE until a page has been chosen; HTML_PAGE shows the web view and NATIVE_PAGE shows
    * nativePage.
    */
   public enum PageType {
      NONE,
      HTML_PAGE,
      NATIVE_PAGE
   }
}
