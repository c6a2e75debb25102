/*
 * Decides when the sliding address bar is shown or hidden, keeps it and the bottom toolbar in step
 * with the current tab's ToolbarModel, and runs the page safety popup and the address input
 * overlay. A single instance holds all of this. Callers start a named hold with showAddressBarFor
 * and end it with releaseFlags. The static bit set sync records which holds are active, and
 * stateCache keeps the bar visibility seen when each hold began so the release can restore it.
 * Most show and hide requests check those holds first. A main-looper handler runs coalesced
 * refreshes and delayed shows, while scroll and touch input make the bar follow or settle.
 */
package com.tencent.mtt.browser.toolbar2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.addressbar.AddressBarView2;
import com.tencent.mtt.browser.addressbar.HeaderBar;
import com.tencent.mtt.browser.file.Refreshable;
import com.tencent.mtt.browser.addressbar.SearchActivity;
import com.tencent.mtt.browser.addressbar.SlidingBarLayout;
import com.tencent.mtt.browser.addressbar.input.AddressBarInputView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.find.FindDialog;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.security.SafetyConfig;
import com.tencent.mtt.browser.security.SafetyPopWindow;
import com.tencent.mtt.browser.security.SafetySettingManager;
import com.tencent.mtt.browser.security.SecurityHelper;
import com.tencent.mtt.browser.security.SecurityInfo;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;
import com.tencent.mtt.browser.x5.readmode.ReadModeIntroDialog;

/**
 * Holds the single instance. The slide callbacks (onBarExpand and the others) keep the model's
 * visibility fields current, and the model callbacks (onAttached, onDetached) queue refreshes and
 * safety checks.
 */
public class AddressBarController implements ButtonClickCallback, SlidingBarLayout.SlideListener, Refreshable, HeaderBar.HeaderCallback, ToolbarModel.Listener
{
  /**
   * Created lazily by getInstance. The static dispatch methods do nothing while it is null.
   */
  private static AddressBarController theClass = null;
  /**
   * Computed once when the class loads. When the status bar is translucent, the second dimension
   * is added on top of the first.
   */
  public static final int topOffset = !DeviceUtils2.isStatusBarTranslucent() ? ResourceHelper.getDimensionPixelSize(R.dimen.fs) : ResourceHelper.getDimensionPixelSize(R.dimen.fs) + ResourceHelper.getDimensionPixelSize(R.dimen.fi);
  /**
   * Keyed by hold flag. cacheState fills it, releaseFlags reads it to decide whether to restore
   * the bar, and clearState removes the entry.
   */
  private static SparseArray<CachedState> stateCache;
  // Bit set of the states that currently block the address bar
  private static int sync = 0;
  /**
   * Most show, hide and scroll methods return at once while this is null, so nothing moves before
   * setCurrentPage or setCurrentTab has run.
   */
  ToolbarModel currentPage;
  private SecurityInfo securityInfo;
  private StatusListener statusListener;
  public final String logTag = "AddressBarController";
  private SlidingBarLayout addressBar = null;
  private BrowserToolbar toolBar = null;
  private AddressBarInputView inputWindow = null;
  private FullscreenManager statusState = null;
  /**
   * Set when a model update arrives while hold 0x8 is active. releaseFlags(0x8) replays
   * updateAddressBar when it is set.
   */
  private boolean pendingRefresh = false;
  /**
   * Bound to the main looper, so delayed work always touches the views on the UI thread.
   */
  private Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      case 1001: 
        AddressBarController.this.updateAddressBar(AddressBarController.this.currentPage);
        break;
      case 1003: 
      {
        Bundle data = message.getData();
        // The delayed show is replayed with delay 0, so it goes straight to the bar and is not
        // queued again. The original callId is kept so that shouldSkipPopup judges it the same
        // way.
        AddressBarController.this.showAddressBarDelayed(data.getBoolean("should_ani"), data.getBoolean("ignoreloading"), 0, data.getInt("call_id", 0));
        break;
      }
      default: 
        break;
      }
    }
  };
  private ReadModeIntroDialog popupView = null;
  private SafetyPopWindow securityDialog = null;
  /**
   * Set by pauseSecurityDialog when the popup was on screen, so resumeSecurityDialog can bring it
   * back. resumeSecurityDialog always clears it.
   */
  private boolean securityPending = false;
  
  static
  {
    stateCache = new SparseArray<CachedState>();
  }
  
  private AddressBarController() {}
  
  /**
   * Forces the current tab's page to redraw after the bar expands or collapses. Pages that are not
   * Views are left alone.
   */
  private void invalidatePageView()
  {
    BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
    if (tab != null)
    {
      BrowserPage page = tab.getPage();
      if (page instanceof View) {
        ((View)page).invalidate();
      }
    }
  }
  
  /**
   * True only when none of the setting flags 0x80, 0x1, 0x20 or 0x100 is set and at least one of
   * 0x2, 0x10 or 0x800 is. Example: 0x12 gives true (0x2 set, nothing excluded), and 0x22 gives
   * false because 0x20 is excluded.
   */
  private boolean isAddressBarHidden()
  {
    int state = BrowserEngine.getInstance().getSettingsLoader().getCurrentFlags();
    return ((state & 0x80) == 0) && ((state & 0x1) == 0) && ((state & 0x20) == 0) && ((state & 0x100) == 0) && (((state & 0x2) != 0) || ((state & 0x10) != 0) || ((state & 0x800) != 0));
  }
  
  /**
   * With no current window the bar counts as allowed. It is never allowed while isInputActive is
   * true.
   */
  private boolean isAddressBarAllowed()
  {
    BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
    boolean allowed = (page == null) || page.can(10);
    return allowed && !isInputActive();
  }
  
  /**
   * Schedules an animated slide after 150 ms that respects a loading page. releaseFlags uses the
   * same slide, which takes its target mode from the tab's models.
   */
  private void hideAddressBarLater()
  {
    if (this.currentPage != null) {
      hideAddressBarDelayed(true, false, 150);
    }
  }
  
  /**
   * Cuts the URL at whichever of '?' or '#' comes first. Example: "a/b?x=1#c" has '?' at 3 and '#'
   * at 7, giving "a/b", and "a#b?c" gives "a". Null, empty and blank strings come back unchanged.
   */
  private String stripUrlFragment(String url)
  {
    if ((!TextUtils.isEmpty(url)) && (!"".equalsIgnoreCase(url.trim())))
    {
      int hashIndex = url.indexOf("#");
      int queryIndex = url.indexOf("?");
      if ((queryIndex != -1) && (hashIndex != -1)) {
        url = url.substring(0, queryIndex >= hashIndex ? hashIndex : queryIndex);
      } else if (queryIndex != -1) {
        url = url.substring(0, queryIndex);
      } else if (hashIndex != -1) {
        url = url.substring(0, hashIndex);
      }
    }
    return url;
  }
  
  /** The page's title offset moved from one value to another (the tab passes its page's scroll). */
  public void onPageScrolled(int from, int to)
  {
    if (this.currentPage == null) {
      return;
    }
    // Scrolling is ignored while the page loads or while the input overlay flags are active, so
    // the bar does not move under either.
    if ((!this.currentPage.isLoading) && (!isInputActive()))
    {
      if (this.addressBar == null) {
        getAddressBar();
      }
      // When the offset grows, the bar follows only if it is already visible. Otherwise it follows
      // only if it may be shown at all.
      if (from < to)
      {
        if (isAddressBarVisible()) {
          this.addressBar.onScrolled(from, to);
        }
      }
      else if (isAddressBarShowable()) {
        this.addressBar.onScrolled(from, to);
      }
    }
  }
  
  private void checkPageSafety(String url, SecurityInfo info)
  {
    if ((info == null) || (TextUtils.isEmpty(url))) {
      return;
    }
    String trimmedUrl = url.trim();
    if (trimmedUrl.startsWith("qb://")) {
      return;
    }
    String host = UrlUtils.getHost(trimmedUrl);
    if (host == null) {
      return;
    }
    String trimmedHost = host.trim();
    if ((trimmedHost.endsWith(".html5.vendor.example")) || (trimmedHost.endsWith(".mb.vendor.example")) || (info == this.securityInfo)) {
      return;
    }
    this.securityInfo = info;
    int level = info.level;
    if ((level == 1) || (level == -1)) {
      return;
    }
    SafetySettingManager manager = SafetySettingManager.getInstance();
    boolean isShopPage;
    boolean shopChecked;
    // The shop check runs here only until the shop flag is set, and the flag is set on the first
    // level-4 shop page found. shopChecked stops the popup branch below from computing the shop
    // name a second time.
    if (!manager.isShopVisited())
    {
      isShopPage = (!TextUtils.isEmpty(SecurityHelper.getShopName(trimmedUrl))) && (level == 4);
      if (isShopPage) {
        manager.setShopFlag(true);
      }
      shopChecked = true;
    }
    else
    {
      isShopPage = false;
      shopChecked = false;
    }
    if (SafetyConfig.shouldShowPopup())
    {
      if (!shopChecked)
      {
        isShopPage = (!TextUtils.isEmpty(SecurityHelper.getShopName(trimmedUrl))) && (level == 4);
        if ((!manager.isShopVisited()) && (isShopPage)) {
          manager.setShopFlag(true);
        }
      }
      // For a level-4 shop page, an UNINSTALL state raises the SHOP_PAGE popup, but only when
      // canShowShopTip allows it, and records the time. An INSTALL_OFF state logs a statistic and
      // starts the service instead. Either way the method ends there; otherwise it falls through,
      // where level 4 matches no case.
      if (isShopPage)
      {
        if (SecurityHelper.getPimSecureState() == SecurityHelper.PimSecureState.UNINSTALL)
        {
          if (manager.canShowShopTip())
          {
            getInstance().showSecurityPopup(trimmedUrl, info, SafetyPopWindow.PopType.SHOP_PAGE, false);
            manager.setLastShopTipTime(System.currentTimeMillis());
            return;
          }
        }
        else if (SecurityHelper.getPimSecureState() == SecurityHelper.PimSecureState.INSTALL_OFF)
        {
          StatManager.getInstance().userBehaviorStatistics("AWNA11_" + SafetyConfig.getWifiDlMode() + "-" + SafetyConfig.getTipShowMode());
          SecurityHelper.startPimSecureService(BrowserEngine.getInstance().getContext());
          return;
        }
      }
    }
    // Levels 2 and 3 count as dangerous: the visited flag is set, the unsafe page counter goes up
    // by one, and the popup appears unless the host is ignored. The bubble setting picks the
    // PERVASIVE popup type and also starts the service when it is installed but off.
    if (!SafetyConfig.shouldShowBubble())
    {
      switch (level)
      {
      case 2: 
      case 3: 
        if (!manager.isDangerVisited()) {
          manager.setDangerVisited(true);
        }
        manager.setUnsafePageCount(manager.getUnsafePageCount() + 1);
        if (!manager.isHostIgnored(UrlUtils.getHost(trimmedUrl))) {
          getInstance().showSecurityPopup(trimmedUrl, info, SafetyPopWindow.PopType.DANGER_PAGE_DEFAULT, false);
        }
        break;
      default: 
        break;
      }
    }
    else
    {
      switch (level)
      {
      case 2: 
      case 3: 
        if (!manager.isDangerVisited()) {
          manager.setDangerVisited(true);
        }
        manager.setUnsafePageCount(manager.getUnsafePageCount() + 1);
        if (!manager.isHostIgnored(UrlUtils.getHost(trimmedUrl))) {
          getInstance().showSecurityPopup(trimmedUrl, info, SafetyPopWindow.PopType.DANGER_PAGE_PERVASIVE, false);
        }
        if (SecurityHelper.getPimSecureState() == SecurityHelper.PimSecureState.INSTALL_OFF) {
          SecurityHelper.startPimSecureService(BrowserEngine.getInstance().getContext());
        }
        break;
      default: 
        break;
      }
    }
  }
  
  /**
   * Records the bar's visibility when a hold begins. It stores nothing when the bar is absent or
   * an entry for this flag already exists, so a repeated call keeps the first value. Flags with
   * bit 0x8 also get animate false and a 3000 ms delay, which releaseFlags(0x8) reads back.
   */
  public static void cacheState(int flag)
  {
    if ((theClass != null) && (theClass.getAddressBar() != null) && (stateCache.get(flag) == null))
    {
      int visibility = theClass.getAddressBar().getBarVisibility();
      CachedState cachedState = new CachedState();
      cachedState.mode = visibility;
      if ((flag & 0x8) > 0)
      {
        cachedState.animate = false;
        cachedState.delayMs = 3000;
      }
      stateCache.put(flag, cachedState);
    }
  }
  
  /**
   * Pushes the model to the address bar and the toolbar. While hold 0x8 is active it only sets
   * pendingRefresh. updateType 0 closes the safety popup and 1 runs the page-change check. toolBar
   * is used without a null check, so createBrowserToolbar must have run first.
   */
  private void updateAddressBar(ToolbarModel model)
  {
    if (this.addressBar == null) {
      this.addressBar = getAddressBar();
    }
    if (this.addressBar != null)
    {
      if ((sync & 0x8) > 0)
      {
        this.pendingRefresh = true;
      }
      else
      {
        this.addressBar.setPage(model);
        if (model != null)
        {
          if (model.updateType == 0) {
            dismissSecurityDialog();
          } else if (model.updateType == 1) {
            onPageChanged(model);
          }
        }
        this.toolBar.setNavState(model);
        if ((model != null) && (model.showReadModeTip) && (this.addressBar != null)) {
          showReadingFeedbackPopupView(this.addressBar.getAddressBar().getInputContainer());
        }
        this.pendingRefresh = false;
      }
    }
  }
  
  /**
   * Drops the cache entry only when the flag is no longer held. Example: while bit 0x8 is still in
   * sync, clearState(0x8) keeps the entry.
   */
  public static void clearState(int flag)
  {
    if ((sync & flag) == 0) {
      stateCache.delete(flag);
    }
  }
  
  /**
   * Any visible popup is closed before the new page is checked, so a popup from the old page does
   * not stay over the new one.
   */
  private void onPageChanged(ToolbarModel model)
  {
    if (isSecurityShowing()) {
      dismissSecurityDialog();
    }
    if (model.isNavigable()) {
      checkPageSafety(model.currentUrl, model.securityInfo);
    }
  }
  
  /**
   * Lazy creation checked twice, the second time under the class lock, so concurrent first calls
   * build a single instance.
   */
  public static AddressBarController getInstance()
  {
    if (theClass == null) {
      synchronized (AddressBarController.class)
      {
        if (theClass == null) {
          theClass = new AddressBarController();
        }
      }
    }
    return theClass;
  }
  
  /**
   * Turns setting flags into holds and popup modes. Only the first matching bit in the order
   * written is handled. Example: 0x81 takes only the 0x1 branch, which starts hold 1, closes the
   * input and dismisses the popup. 0x2 and 0x800 show the bar at once even while loading, 0x20
   * shows it animated after 300 ms, and 0x10 shows it only when not loading.
   */
  static void dispatchShowFlags(int flags)
  {
    if (theClass == null) {
      return;
    }
    if ((flags & 0x1) != 0)
    {
      theClass.showAddressBarFor(1);
      theClass.dismissInputWindow();
      theClass.setAddressBarMode((byte)0);
    }
    else if ((flags & 0x2) != 0)
    {
      theClass.setAddressBarMode((byte)0);
      theClass.showAddressBarDelayed(false, true, 0);
    }
    else if ((flags & 0x800) != 0)
    {
      theClass.setAddressBarMode((byte)0);
      theClass.showAddressBarDelayed(false, true, 0);
    }
    else if ((flags & 0x20) != 0)
    {
      theClass.setAddressBarMode((byte)0);
      theClass.showAddressBarDelayed(true, true, 300);
    }
    else if ((flags & 0x10) != 0)
    {
      theClass.setAddressBarMode((byte)1);
      theClass.showAddressBarDelayed(true, false, 0);
    }
    else if ((flags & 0x4) != 0)
    {
      theClass.setAddressBarMode((byte)0);
    }
    else if ((flags & 0x8) != 0)
    {
      theClass.showAddressBarFor(64);
      theClass.setAddressBarMode((byte)0);
    }
    else if ((flags & 0x80) != 0)
    {
      theClass.showAddressBarFor(32);
      theClass.pauseSecurityDialog();
    }
  }
  
  /**
   * Reverses dispatchShowFlags: setting bits 0x1, 0x80 and 0x8 release holds 1, 32 and 64. Bit
   * 0x10 switches the popup to close mode. Bits 0x2, 0x20 and 0x800 schedule the 150 ms slide
   * unless 0x4 is also set.
   */
  static void dispatchHideFlags(int flags)
  {
    if (theClass == null) {
      return;
    }
    if ((flags & 0x1) != 0)
    {
      theClass.releaseFlags(1);
    }
    else if ((flags & 0x80) != 0)
    {
      theClass.releaseFlags(32);
      theClass.resumeSecurityDialog();
    }
    else if ((flags & 0x8) != 0)
    {
      theClass.releaseFlags(64);
    }
    else if ((flags & 0x10) != 0)
    {
      theClass.setAddressBarMode((byte)1);
    }
    else if (((flags & 0x4) == 0) && (((flags & 0x2) != 0) || ((flags & 0x20) != 0) || ((flags & 0x800) != 0)))
    {
      theClass.hideAddressBarLater();
    }
  }
  
  /**
   * By operator precedence, holds 0x1, 0x2 and 0x10 block every call, but hold 0x40 blocks only
   * callId 0. Example: with sync 0x40, callId 1 gives false and callId 0 gives true.
   */
  private boolean isBlocked(int callId)
  {
    return ((sync & 0x1) != 0) || ((sync & 0x2) != 0) || ((sync & 0x10) != 0) || ((sync & 0x40) != 0) && (callId == 0);
  }
  
  /**
   * Used by the show path to refuse a show. Holds 0x8 or 0x20 refuse unless callId is 6, 11 or 12.
   * Holds 0x100 and 0x800 always refuse. Hold 0x1000 refuses only when no fullscreen flag is set
   * and the call is not forced. Landscape with a translucent status bar and no fullscreen flag
   * also refuses. Example: hold 0x800, set by showSecurityDialog, refuses even callId 6.
   */
  private boolean shouldSkipPopup(int callId)
  {
    if (this.statusState == null) {
      this.statusState = BrowserEngine.getInstance().getSettingsLoader();
    }
    int state = BrowserEngine.getInstance().getSettingsLoader().getCurrentFlags();
    boolean fullscreen = ((state & 0x2) != 0) || ((state & 0x800) != 0) || ((state & 0x1) != 0) || ((state & 0x10) != 0) || ((state & 0x20) != 0);
    boolean forced = (callId == 6) || (callId == 11) || (callId == 12);
    return (((sync & 0x8) != 0) || ((sync & 0x20) != 0)) && (!forced)
        || (BrowserEngine.getInstance().isLandscape()) && (!fullscreen) && (DeviceUtils2.isStatusBarTranslucent())
        || ((sync & 0x100) != 0) || ((sync & 0x800) != 0) || ((sync & 0x1000) != 0) && (!fullscreen) && (!forced);
  }
  
  private FrameLayout.LayoutParams doCreateLayoutParams(int type)
  {
    // Type 1, used by startSearch, gets no top margin. Other types sit below the status bar when
    // it is translucent. Gravity 51 is TOP|LEFT, and -1 means MATCH_PARENT.
    int topMargin = (DeviceUtils2.isStatusBarTranslucent()) && (type != 1) ? ResourceHelper.getDimensionPixelOffset(R.dimen.fi) : 0;
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
    layoutParams.topMargin = topMargin;
    layoutParams.gravity = 51;
    return layoutParams;
  }
  
  /**
   * Used instead of the overlay when the current activity is not MainActivity.
   */
  public void openSearchActivity()
  {
    Intent intent = new Intent();
    intent.setClass(FunctionWindowManager.getInstance().getCurrentActivity(), SearchActivity.class);
    FunctionWindowManager.getInstance().getCurrentActivity().startActivity(intent);
  }
  
  /**
   * False until the bar exists. With any of the five fullscreen setting flags set, the bar is
   * shown only on the home page.
   */
  public boolean shouldShowAddressBar()
  {
    boolean result = false;
    if (this.addressBar != null)
    {
      int state = BrowserEngine.getInstance().getSettingsLoader().getCurrentFlags();
      boolean fullscreen = ((state & 0x2) != 0) || ((state & 0x800) != 0) || ((state & 0x1) != 0) || ((state & 0x10) != 0) || ((state & 0x20) != 0);
      if (!fullscreen)
      {
        result = true;
      }
      else
      {
        BrowserPage page = BrowserEngine.getInstance().getCurrentPage();
        if ((page != null) && (page.isHomePage())) {
          result = true;
        }
      }
    }
    return result;
  }
  
  /** Height the bars take from the screen: the status bar and the visible address bar. */
  public int getExtraHeight()
  {
    return getBarHeight() + TabManager.statusBarHeight;
  }

  /**
   * Back to the plain bar after a load error or a new launch intent: the safety popup closes and
   * the bar shows at once, unless a hold (showAddressBarFor) or fullscreen keeps it away.
   */
  public void resetState()
  {
    dismissSecurityDialog();
    showAddressBarDelayed(false, true, 0);
  }

  /**
   * Returns 0 until the bar has been created, so getExtraHeight then returns only the status bar
   * height.
   */
  public int getBarHeight()
  {
    if (this.addressBar != null) {
      return this.addressBar.getVisibleHeight();
    }
    return 0;
  }
  
  /**
   * Hold 0x40 is tested here because isBlocked(7) ignores that hold for a nonzero callId. A window
   * that refuses can(10) also makes the bar unshowable.
   */
  public boolean isAddressBarShowable()
  {
    boolean showable = !isBlocked(7);
    if ((sync & 0x40) != 0) {
      showable = false;
    }
    BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
    if ((page != null) && (!page.can(10))) {
      showable = false;
    }
    return showable;
  }
  
  /**
   * Hold 0x200 hides the bar unless the input flags are active.
   */
  public boolean isAddressBarVisible()
  {
    return (!shouldSkipPopup(7)) && (((sync & 0x200) == 0) || (isInputActive()));
  }
  
  /**
   * Setting flag 0x80 overrides the rest. Example: 0x4 gives true, and 0x84 gives false.
   * isFullscreenActive and isEditing return the same result.
   */
  public boolean isInputActive()
  {
    int state = BrowserEngine.getInstance().getSettingsLoader().getCurrentFlags();
    return ((state & 0x80) == 0) && (((state & 0x2) != 0) || ((state & 0x800) != 0) || ((state & 0x1) != 0) || ((state & 0x10) != 0) || ((state & 0x20) != 0) || ((state & 0x8) != 0) || ((state & 0x4) != 0));
  }
  
  public boolean isFullscreenActive()
  {
    return isInputActive();
  }
  
  /** The bar slides by scrolling its layout, so its top edge sits at minus that scroll. */
  public int getAddressBarTop()
  {
    if (this.addressBar != null) {
      return -this.addressBar.getScrollY();
    }
    return 0;
  }
  
  @Override
  public void onBarExpand()
  {
    if (this.currentPage != null) {
      this.currentPage.barVisibility = 0;
    }
    if ((BrowserEngine.getInstance().isLandscape()) && ((sync & 0x200) == 0)) {
      BrowserEngine.getInstance().getTabManager().exitFullscreenMode();
    }
    if (DeviceUtils2.isStatusBarTranslucent()) {
      BrowserEngine.getInstance().getTabManager().setTitleBarShown(true);
    }
    invalidatePageView();
  }
  
  /**
   * Mode 0 dismisses the popup at once and ends hold 0x800. Mode 1 closes it with a delayed
   * follow-up message. Any other value does nothing.
   */
  public void setAddressBarMode(byte mode)
  {
    switch (mode)
    {
    case 0: 
      dismissSecurityDialog();
      break;
    case 1: 
      closeSecurityDialog();
      break;
    default: 
      break;
    }
  }
  
  @Override
  public void onItemClick(int which)
  {
    BrowserPage page = BrowserEngine.getInstance().getCurrentPage();
    if (page != null)
    {
      String url = page.getUrl();
      String targetUrl = BrowserEngine.getInstance().getToolbarManager().resolveUrl(url);
      if (!TextUtils.isEmpty(targetUrl)) {
        BrowserEngine.getInstance().openUrl(targetUrl, (byte)8, 33, BrowserEngine.getInstance().getSettings().getLoadOptions());
      }
    }
  }
  
  /**
   * Opens at most one input overlay, and only while the main activity exists. With a translucent
   * status bar the bar slides away first (callId 8). The tab's pending touch is cancelled so the
   * gesture does not reach the page. The listener clears the field when the overlay closes, which
   * allows a new one to open.
   */
  public void showInputWindow(int type, boolean animate, boolean selectAll)
  {
    if ((this.inputWindow == null) && (FunctionWindowManager.getInstance().getMainActivity() != null))
    {
      if (DeviceUtils2.isStatusBarTranslucent()) {
        hideAddressBarDelayed(false, false, 0, 8);
      }
      BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
      if (tab != null) {
        tab.cancelTouch();
      }
      OverlayManager overlayManager = BrowserEngine.getInstance().getKeyEventHelper();
      this.inputWindow = new AddressBarInputView(FunctionWindowManager.getInstance().getMainActivity(), type);
      FrameLayout.LayoutParams layoutParams = doCreateLayoutParams(type);
      if (DeviceUtils2.NEED_ADJUST_INPUT_VIEW) {
        DeviceUtils2.adjustInputView(this.inputWindow);
      }
      AddressBarInputView.InputWindowListener listener = new AddressBarInputView.InputWindowListener()
      {
        @Override
        public void onInputWindowDismiss(AddressBarInputView view)
        {
          AddressBarController.this.onInputWindowDismissed();
        }
        
        @Override
        public void onInputWindowStop(AddressBarInputView view) {}
      };
      this.inputWindow.addInputWindowListener(listener);
      overlayManager.addInputView(this.inputWindow, layoutParams);
      // The input state is set after the view is in the overlay, so the animation and selection
      // apply to the attached view.
      this.inputWindow.updateInputState(animate, selectAll);
    }
  }
  
  /**
   * Shows at most one read-mode tip at a time. Nothing happens without an anchor or a current
   * activity.
   */
  public void showReadingFeedbackPopupView(View anchor)
  {
    if ((anchor == null) || ((this.popupView != null) && (this.popupView.isShowing()))) {
      return;
    }
    Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
    if (activity != null)
    {
      this.popupView = new ReadModeIntroDialog(activity);
      this.popupView.setAnchor(anchor);
      this.popupView.show();
    }
  }
  
  public void setStatusListener(StatusListener listener)
  {
    this.statusListener = listener;
  }
  
  @Override
  public void onAttached(ToolbarModel model)
  {
    if (this.currentPage == model)
    {
      if ((sync & 0x8) > 0) {
        this.pendingRefresh = true;
      } else if (!this.handler.hasMessages(1001)) {
        this.handler.sendEmptyMessageDelayed(1001, 30L);
      }
    }
  }
  
  public void onEmbeddedTitleShown(BrowserPage page)
  {
    if ((page instanceof TitleBarVisibility)) {
      ((TitleBarVisibility)page).showEmbededTitleBar();
    }
  }
  
  /**
   * A null tab changes nothing. The header is updated only when the status bar is translucent.
   */
  public void setCurrentTab(BrowserTab tab)
  {
    if (tab != null)
    {
      if ((DeviceUtils2.isStatusBarTranslucent()) && (this.addressBar != null)) {
        this.addressBar.updateHeader(tab);
      }
      setCurrentPage(tab.getToolbarModel());
    }
  }
  
  /**
   * Reuses one popup window. Same URL, same type and already showing: nothing happens. Same URL
   * and same type but hidden: shown again as it is. A different URL or type: the window is
   * dismissed and updated first. An address bar must exist before any popup appears.
   */
  public void showSecurityPopup(String url, SecurityInfo info, SafetyPopWindow.PopType popType, boolean delayed)
  {
    MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
    if ((activity == null) || (info == null) || (this.addressBar == null) || (TextUtils.isEmpty(url))) {
      return;
    }
    if (this.securityDialog != null)
    {
      String dialogUrl = this.securityDialog.getUrl();
      if ((!TextUtils.isEmpty(dialogUrl)) && (dialogUrl.equalsIgnoreCase(url)))
      {
        if (this.securityDialog.getPopType() == popType)
        {
          if (this.securityDialog.isShowing()) {
            return;
          }
        }
        else
        {
          this.securityDialog.dismiss();
          this.securityDialog.update(popType, info.level, info.type, url);
        }
      }
      else
      {
        this.securityDialog.dismiss();
        this.securityDialog.update(popType, info.level, info.type, url);
      }
    }
    else
    {
      this.securityDialog = new SafetyPopWindow(activity, popType, info.level, info.type, url);
    }
    showSecurityDialog(delayed);
  }
  
  /**
   * true opens the input with its text selected. false opens it through
   * showInputAfterCollapse(false) with no selection.
   */
  public void showInput(boolean direct)
  {
    if (direct) {
      showInputWindow(0, true, direct);
    } else {
      showInputAfterCollapse(false);
    }
  }
  
  public void showAddressBarDelayed(boolean animate, boolean ignoreLoading, int delay)
  {
    showAddressBarDelayed(animate, ignoreLoading, delay, 0);
  }
  
  /**
   * callId 2 loses its animation when no fullscreen flag is set. A loading page is shown only when
   * ignoreLoading is true. A positive delay posts a 1003 message. Earlier messages are not
   * removed, so two delayed calls both run.
   */
  public void showAddressBarDelayed(boolean animate, boolean ignoreLoading, int delay, int callId)
  {
    if ((this.currentPage == null) || (shouldSkipPopup(callId)) || (this.addressBar == null)) {
      return;
    }
    if (this.statusState == null) {
      this.statusState = BrowserEngine.getInstance().getSettingsLoader();
    }
    int state = BrowserEngine.getInstance().getSettingsLoader().getCurrentFlags();
    boolean fullscreen = ((state & 0x2) != 0) || ((state & 0x800) != 0) || ((state & 0x1) != 0) || ((state & 0x10) != 0) || ((state & 0x20) != 0);
    if ((!fullscreen) && (callId == 2)) {
      animate = false;
    }
    if ((ignoreLoading) || (!this.currentPage.isLoading))
    {
      if (delay > 0)
      {
        Message message = new Message();
        message.what = 1003;
        Bundle bundle = new Bundle();
        bundle.putBoolean("should_ani", animate);
        bundle.putBoolean("ignoreloading", ignoreLoading);
        bundle.putInt("call_id", callId);
        message.setData(bundle);
        this.handler.sendMessageDelayed(message, delay);
      }
      else
      {
        this.addressBar.toggleBarDelayed(animate, 0, false);
      }
    }
  }
  
  /**
   * On ACTION_UP (1) or ACTION_CANCEL (3) the bar settles, unless the touch ended below the top of
   * a visible toolbar that sits on screen. Always returns false, so the event keeps travelling.
   */
  public boolean handleTouchEvent(MotionEvent event)
  {
    switch (event.getAction())
    {
    case 1: 
    case 3: 
      if ((this.addressBar != null) && (this.currentPage != null) && (!this.currentPage.isLoading) && (!isInputActive()) && ((this.toolBar == null) || (this.toolBar.getVisibility() != 0) || (!(event.getY() > this.toolBar.getTop())) || (this.toolBar.getTop() >= BrowserEngine.getInstance().getScreenHeight()))) {
        this.addressBar.scheduleSettle(0);
      }
      break;
    default: 
      break;
    }
    return false;
  }
  
  /**
   * Reads currentPage.currentUrl, so a current page must be set.
   */
  public boolean isPopupForOtherPage(SafetyPopWindow dialog)
  {
    return isPopupForOtherPage(dialog, this.currentPage.currentUrl);
  }
  
  // True unless the popup belongs to the given page, ignoring query and fragment
  public boolean isPopupForOtherPage(SafetyPopWindow dialog, String url)
  {
    boolean otherPage = true;
    if (dialog != null)
    {
      String dialogUrl = dialog.getUrl();
      String pageUrl = stripUrlFragment(url);
      String popupUrl = stripUrlFragment(dialogUrl);
      if ((!TextUtils.isEmpty(popupUrl)) && (popupUrl.equalsIgnoreCase(pageUrl))) {
        otherPage = false;
      }
    }
    return otherPage;
  }
  
  @Override
  public void onBarCollapse()
  {
    if (this.currentPage != null) {
      this.currentPage.barVisibility = 8;
    }
    if ((BrowserEngine.getInstance().isLandscape()) && (isAddressBarHidden())) {
      BrowserEngine.getInstance().getTabManager().enterFullscreenMode();
    }
    if (DeviceUtils2.isStatusBarTranslucent()) {
      BrowserEngine.getInstance().getTabManager().setTitleBarShown(false);
    }
    invalidatePageView();
  }
  
  /**
   * Starts a hold. A flag already held returns at once. The visibility is cached first, then the
   * first matching bit acts, and the bit joins sync last, so the branch tests see only holds that
   * were already active.
   */
  public void showAddressBarFor(int flag)
  {
    if ((sync & flag) > 0) {
      return;
    }
    cacheState(flag);
    if ((flag & 0x1) > 0)
    {
      if (this.addressBar != null) {
        this.addressBar.toggleBarDelayed(false, 0, false);
      }
    }
    else if ((flag & 0x2) > 0)
    {
      if (this.addressBar != null) {
        this.addressBar.toggleBarDelayed(false, 0, true);
      }
    }
    else if ((flag & 0x8) > 0)
    {
      hideAddressBarDelayed(false, true, 0, 4);
    }
    else if ((flag & 0x20) > 0)
    {
      hideAddressBarDelayed(true, false, 0, 2);
    }
    else if ((flag & 0x40) > 0)
    {
      // Under hold 0x8 nothing moves, but an entry with mode 8, delay 0 and animate false is
      // stored under key 8. releaseFlags(0x8) then shows the bar with no delay.
      if ((sync & 0x8) > 0)
      {
        CachedState cachedState = new CachedState();
        cachedState.mode = 8;
        cachedState.delayMs = 0;
        cachedState.animate = false;
        stateCache.append(8, cachedState);
      }
      else if ((this.currentPage != null) && (this.currentPage.isLoading))
      {
        if (this.addressBar != null) {
          this.addressBar.slideTo(false, (byte)1, 0);
        }
      }
      else
      {
        showAddressBarDelayed(true, true, 300);
      }
    }
    else if ((flag & 0x80) > 0)
    {
      if ((!isInputActive()) && (DeviceUtils2.isStatusBarTranslucent()))
      {
        hideAddressBarDelayed(true, false, 0, 3);
        BrowserEngine.getInstance().getTabManager().exitFullscreenMode();
      }
    }
    else if ((flag & 0x10) > 0)
    {
      if (this.addressBar != null) {
        this.addressBar.toggleBarDelayed(false, 0, false);
      }
    }
    else if ((flag & 0x200) > 0)
    {
      if (this.addressBar != null) {
        this.addressBar.slideTo(false, (byte)0, 0);
      }
    }
    else if ((flag & 0x800) > 0)
    {
      hideAddressBarDelayed(true, false, 150, 10);
    }
    else if ((flag & 0x1000) > 0)
    {
      hideAddressBarDelayed(false, false, 0, 4);
    }
    // The hold takes effect only after the branch above has run.
    sync |= flag;
  }
  
  public void removeStatusListener(StatusListener listener)
  {
    // There is a single listener slot. It is cleared whatever listener is passed, and
    // setStatusListener replaces it.
    this.statusListener = null;
  }
  
  @Override
  public void onDetached(ToolbarModel model)
  {
    if ((this.currentPage != null) && (this.currentPage == model)) {
      checkPageSafety(this.currentPage.currentUrl, this.currentPage.securityInfo);
    }
  }
  
  public void onEmbeddedTitleHidden(BrowserPage page)
  {
    if ((page instanceof TitleBarVisibility)) {
      ((TitleBarVisibility)page).hideEmbededTitleBar();
    }
  }
  
  /**
   * When collapse is true the bar slides with mode -2. If it is still sliding, the input is not
   * opened.
   */
  public void showInputAfterCollapse(boolean collapse)
  {
    if ((collapse) && (this.addressBar != null))
    {
      this.addressBar.slideTo(false, (byte)-2, 0);
      AddressBarView2 addressBarView = this.addressBar.getAddressBar();
      if ((addressBarView != null) && (isAnimating())) {
        return;
      }
    }
    showInputWindow(0, true, false);
  }
  
  public void hideAddressBarDelayed(boolean animate, boolean ignoreLoading, int delay)
  {
    hideAddressBarDelayed(animate, ignoreLoading, delay, 0);
  }
  
  /**
   * Despite the name, the bar slides to a mode taken from the tab's two models. Core not ready
   * gives 0, and no tab gives -2. Otherwise the first model's mode wins when it is 0, or when it
   * is not -2 and the state's mode is not 0. Example: 1 and 0 give 0, -2 and 1 give 1, and 1 and 2
   * give 1. If neither model is navigable, nothing slides unless callId is 5.
   */
  public void hideAddressBarDelayed(boolean animate, boolean ignoreLoading, int delay, int callId)
  {
    if ((this.currentPage == null) || (isBlocked(callId))) {
      return;
    }
    if (this.addressBar == null) {
      this.addressBar = getAddressBar();
    }
    byte mode;
    if (BrowserEngine.getInstance().getCoreManager().isReady())
    {
      BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
      if (tab != null)
      {
        if (!EngineConfig.getInstance().isPaused()) {
          tab.cancelTouch();
        }
        ToolbarModel model = tab.getToolbarModel();
        ToolbarModel embeddedModel = tab.getState();
        byte modelMode = model.resolveMode(ignoreLoading);
        mode = embeddedModel.resolveMode(ignoreLoading);
        if (modelMode != -2)
        {
          if (modelMode == 0) {
            mode = modelMode;
          } else if (mode != 0) {
            mode = modelMode;
          }
        }
        if ((!embeddedModel.isNavigable()) && (!model.isNavigable()) && (callId != 5)) {
          return;
        }
      }
      else
      {
        mode = -2;
      }
    }
    else
    {
      mode = 0;
    }
    if (this.addressBar != null) {
      this.addressBar.slideTo(animate, mode, delay);
    }
  }
  
  /**
   * Draws the inner bar into an RGB_565 bitmap of the layout's size. Returns null when there is no
   * bar or its size is zero. After an out-of-memory error is reported, whatever bitmap exists is
   * returned.
   */
  public Bitmap captureBitmap(boolean flag)
  {
    Bitmap bitmap = null;
    try
    {
      if (this.addressBar == null) {
        return null;
      }
      int width = this.addressBar.getWidth();
      int height = this.addressBar.getHeight();
      if ((width <= 0) || (height <= 0)) {
        return null;
      }
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
      if (bitmap == null) {
        return null;
      }
      Canvas canvas = new Canvas(bitmap);
      this.addressBar.getAddressBar().draw(canvas);
    }
    catch (OutOfMemoryError e)
    {
      BrowserEngine.getInstance().handleOutOfMemory(0);
    }
    catch (Exception e) {}
    return bitmap;
  }
  
  @Override
  public void onBarExpanded()
  {
    if (this.currentPage != null) {
      this.currentPage.visible = true;
    }
  }
  
  /**
   * Ends a hold. Nothing happens if it is not held. The bit is cleared first so that the restore
   * calls are not refused because of it. mode is -1 when nothing was cached. Example: hold 1 with
   * cached mode 0 leads to the slide taken from the tab's models.
   */
  public void releaseFlags(int flag)
  {
    if ((sync & flag) == 0) {
      return;
    }
    sync &= ~flag;
    int mode = -1;
    if ((stateCache != null) && (stateCache.get(flag) != null)) {
      mode = stateCache.get(flag).mode;
    }
    if ((flag & 0x1) > 0)
    {
      if (mode == 0) {
        hideAddressBarDelayed(false, true, 0);
      }
    }
    else if ((flag & 0x2) > 0)
    {
      if (mode == 0) {
        hideAddressBarDelayed(false, true, 0);
      }
    }
    else if ((flag & 0x8) > 0)
    {
      // When the bar is not allowed it is shown animated after 300 ms. Otherwise a cached mode
      // other than 0 shows it using the key-8 entry, or after 3000 ms when that entry is missing.
      // A deferred model update is replayed afterwards.
      if (!isAddressBarAllowed())
      {
        showAddressBarDelayed(true, true, 300);
      }
      else if (mode != 0)
      {
        CachedState cachedState = stateCache.get(8);
        if (cachedState != null) {
          showAddressBarDelayed(cachedState.visible, cachedState.animate, cachedState.delayMs);
        } else {
          showAddressBarDelayed(true, false, 3000);
        }
      }
      if (this.pendingRefresh) {
        updateAddressBar(this.currentPage);
      }
    }
    else if ((flag & 0x20) > 0)
    {
      if (isInputActive()) {
        showAddressBarDelayed(true, false, 0, 2);
      }
    }
    else if ((flag & 0x40) > 0)
    {
      if (mode == 0) {
        hideAddressBarDelayed(false, true, 0);
      }
    }
    else if ((flag & 0x80) > 0)
    {
      if ((mode != 0) && (DeviceUtils2.isStatusBarTranslucent())) {
        showAddressBarDelayed(true, false, 0, 3);
      }
    }
    else if ((flag & 0x10) > 0)
    {
      if (mode != 0) {
        showAddressBarDelayed(true, false, 3000);
      }
    }
    else if ((flag & 0x200) <= 0)
    {
      // Hold 0x200 restores nothing. Hold 0x100 shows the bar only while hold 0x40 remains. Hold
      // 0x800, the popup hold, shows it with callId 10 in both cases. Hold 0x1000 shows it only
      // while input is active.
      if ((flag & 0x100) > 0)
      {
        if ((sync & 0x40) > 0) {
          showAddressBarDelayed(true, false, 0);
        }
      }
      else if ((flag & 0x800) > 0)
      {
        if (!isAddressBarAllowed()) {
          showAddressBarDelayed(false, true, 0, 10);
        } else if (mode != 0) {
          showAddressBarDelayed(false, true, 0, 10);
        }
      }
      else if (((flag & 0x1000) > 0) && (isInputActive()))
      {
        showAddressBarDelayed(true, true, 0);
      }
    }
    // The bit was cleared above, so the cache entry is always removed here.
    clearState(flag);
  }
  
  /**
   * Moves the model listener and the refresh listener from the old model to the new one. Setting
   * the same model again does nothing. A new model gets a queued refresh and a safety check, and
   * the bar slides away at once if the page is loading.
   */
  public void setCurrentPage(ToolbarModel model)
  {
    if (this.currentPage == model) {
      return;
    }
    if (this.currentPage != null)
    {
      this.currentPage.removeListener(this);
      this.currentPage.addressBar.setListener((Refreshable)null);
    }
    this.currentPage = model;
    if (this.currentPage != null)
    {
      this.currentPage.addListener(this);
      this.currentPage.addressBar.setListener(this);
      onAttached(this.currentPage);
      checkPageSafety(this.currentPage.currentUrl, this.currentPage.securityInfo);
      if (model.isLoading) {
        hideAddressBarDelayed(false, true, 0);
      }
      if (DeviceUtils2.isStatusBarTranslucent()) {}
    }
  }
  
  @Override
  public void onBarCollapsed()
  {
    if (this.currentPage != null) {
      this.currentPage.visible = false;
    }
  }
  
  /**
   * Ends early when there is no popup. Otherwise it posts message 3, carrying the bar, to the
   * safety manager's handler, delayed by 600 ms when requested. Hold 0x800 starts first, which
   * slides the bar away after 150 ms and makes shouldSkipPopup refuse every show until
   * dismissSecurityDialog ends the hold.
   */
  public void showSecurityDialog(boolean delayed)
  {
    if (this.securityDialog == null) {
      return;
    }
    Message message = Message.obtain();
    message.what = 3;
    message.obj = this.addressBar;
    getInstance().showAddressBarFor(2048);
    if (delayed) {
      SafetySettingManager.getInstance().getHandler().sendMessageDelayed(message, 600L);
    } else {
      SafetySettingManager.getInstance().getHandler().sendMessage(message);
    }
  }
  
  @Override
  public void refresh()
  {
    // Shows the bar animated after 300 ms unless the screen is in landscape with the menu open.
    if ((!BrowserEngine.getInstance().isLandscape()) || (!BrowserMenu.isShowing())) {
      showAddressBarDelayed(true, false, 300);
    }
  }
  
  /**
   * Creates the bar on first use, hidden, and registers this controller for header events. Returns
   * null, and creates nothing, while the main activity is absent.
   */
  public SlidingBarLayout getAddressBar()
  {
    SlidingBarLayout bar;
    if (FunctionWindowManager.getInstance().getMainActivity() == null)
    {
      bar = null;
    }
    else
    {
      if (this.addressBar == null)
      {
        this.addressBar = new SlidingBarLayout(FunctionWindowManager.getInstance().getMainActivity());
        this.addressBar.setVisibility(View.GONE);
        this.addressBar.setHeaderListener(this);
        this.addressBar.setHeaderCallback(this);
      }
      bar = this.addressBar;
    }
    return bar;
  }
  
  @Override
  public void onHeaderCancel()
  {
    dismissInputWindow();
  }
  
  /**
   * Asks the bar to recompute its layout height.
   */
  public void setAddressBarHeight(int height)
  {
    if (this.addressBar != null) {
      this.addressBar.updateLayoutHeight();
    }
  }
  
  @Override
  public void onHeaderTouchDown()
  {
    dismissInputWindow();
  }
  
  public void notifyStatus(int status)
  {
    if (this.statusListener != null) {
      this.statusListener.onStatus(status);
    }
  }
  
  @Override
  public void onHeaderTouchUp()
  {
    dismissInputWindow();
  }
  
  /**
   * Replaces any earlier toolbar. This must run before updateAddressBar, which uses the toolbar
   * without a null check.
   */
  public BrowserToolbar createBrowserToolbar()
  {
    Context context = BrowserEngine.getInstance().getContext();
    this.toolBar = new BrowserToolbar(context);
    this.toolBar.setId(1);
    return this.toolBar;
  }
  
  /**
   * Requires the bar to exist already. It shows a fresh model for the home URL.
   */
  public void createToolBar()
  {
    ToolbarModel toolbarModel = new ToolbarModel();
    toolbarModel.currentUrl = "qb://home";
    this.addressBar.setPage(toolbarModel);
  }
  
  public AddressBarInputView getInputWindow()
  {
    return this.inputWindow;
  }
  
  /**
   * The field is cleared after the view is asked to close. onInputWindowDismissed removes the
   * overlay only while the field is still set.
   */
  public void dismissInputWindow()
  {
    if (this.inputWindow != null)
    {
      this.inputWindow.dismissInput(false);
      this.inputWindow = null;
    }
  }
  
  public void onInputWindowDismissed()
  {
    if (this.inputWindow != null)
    {
      BrowserEngine.getInstance().getKeyEventHelper().dismissOverlay();
      this.inputWindow = null;
    }
  }
  
  /**
   * Returns 8, the GONE value, before the bar exists.
   */
  public int getAddressBarVisibility()
  {
    if (this.addressBar != null) {
      return this.addressBar.getBarVisibility();
    }
    return 8;
  }
  
  public int getTopOffset()
  {
    return topOffset;
  }
  
  /**
   * Refused while hold 0x1, 0x2 or 0x10 is active. Hold 0x40 does not refuse it, because the
   * callId is 1. Inside the main activity the find dialog hides and the input opens as type 1.
   * Otherwise a separate activity starts.
   */
  public void startSearch()
  {
    if ((this.currentPage != null) && (!isBlocked(1)))
    {
      if ((FunctionWindowManager.getInstance().getCurrentActivity() instanceof MainActivity))
      {
        if (FindDialog.getInstance() != null) {
          FindDialog.getInstance().hide();
        }
        getInstance().showInputWindow(1, false, false);
      }
      else
      {
        openSearchActivity();
      }
    }
  }
  
  public boolean hasInputWindow()
  {
    return this.inputWindow != null;
  }
  
  @Deprecated
  public AddressBarView2 getAddressBarView()
  {
    // Calling this may create the bar.
    return getAddressBar() != null ? this.addressBar.getAddressBar() : null;
  }
  
  /**
   * A queued show (message 3) is removed before dismissing, so it cannot reopen the popup. Ending
   * hold 0x800 may then show the bar with callId 10.
   */
  public void dismissSecurityDialog()
  {
    if (this.securityDialog != null)
    {
      SafetySettingManager.getInstance().getHandler().removeMessages(3);
      this.securityDialog.dismiss();
      releaseFlags(2048);
    }
  }
  
  /**
   * Remembers whether the popup was on screen before dismissing it.
   */
  public void pauseSecurityDialog()
  {
    if (this.securityDialog != null)
    {
      if (this.securityDialog.isShowing()) {
        this.securityPending = true;
      }
      dismissSecurityDialog();
    }
  }
  
  /**
   * isSecurityShowing is false when the popup belongs to the current page. A paused popup that is
   * not showing comes back after 600 ms. One that is showing gets closed. With no popup, both
   * branches are skipped.
   */
  public void resumeSecurityDialog()
  {
    if ((!isSecurityShowing()) && (this.securityPending) && (!this.securityDialog.isShowing())) {
      showSecurityDialog(true);
    } else if ((!isSecurityShowing()) && (this.securityDialog.isShowing())) {
      closeSecurityDialog();
    }
    this.securityPending = false;
  }
  
  /**
   * Posts message 4 after 500 ms. Unlike dismissSecurityDialog, this leaves hold 0x800 and any
   * queued message 3 in place.
   */
  public void closeSecurityDialog()
  {
    if ((this.securityDialog != null) && (this.securityDialog.isShowing()))
    {
      this.securityDialog.dismiss();
      Message message = Message.obtain();
      message.what = 4;
      SafetySettingManager.getInstance().getHandler().sendMessageDelayed(message, 500L);
    }
  }
  
  public SafetyPopWindow getSecurityDialog()
  {
    return this.securityDialog;
  }
  
  /**
   * True when there is no popup or the popup belongs to another page, and false when it matches
   * the current page's URL.
   */
  public boolean isSecurityShowing()
  {
    return isPopupForOtherPage(this.securityDialog);
  }
  
  public static abstract interface StatusListener
  {
    public abstract void onStatus(int status);
  }
  
  /**
   * mode holds the bar visibility seen when the hold began. releaseFlags also reads visible,
   * animate and delayMs from the key-8 entry.
   */
  private static class CachedState
  {
    public boolean animate = false;
    public boolean visible = true;
    public int count = 0;
    public int delayMs = 0;
    public boolean enabled = true;
    public int mode = 0;
    public int duration = 300;
  }

  // Names other parts call, for the members above that do the same.

  public SlidingBarLayout createAddressBar()
  {
    return getAddressBar();
  }

  public void hideAddressBar(boolean animate, boolean ignoreLoading, int delay, int callId)
  {
    hideAddressBarDelayed(animate, ignoreLoading, delay, callId);
  }

  /** The address bar is sliding in or out (expanding or collapsing). */
  public boolean isAnimating()
  {
    // Scroll states 4 and 5 are the two sliding states. With no bar this is false.
    return (this.addressBar != null) && ((this.addressBar.scrollState == 4) || (this.addressBar.scrollState == 5));
  }

  /** The address input is open. */
  public boolean isEditing()
  {
    return isInputActive();
  }
}
