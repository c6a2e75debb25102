/*
 * Hosts the active browser tab inside a frame layout, docks a toolbar at the bottom, and paints
 * the home background behind them as a solid colour, a scaled wallpaper or a tiled bitmap. Tab
 * events from the tab manager flow into the TabEventListener callbacks, and each navigation of the
 * current tab reads the page's "x5-*" headers to set orientation, fullscreen, screen-on,
 * status-bar and read-mode state through BrowserEngine. Most methods share currentTab, topBar,
 * pendingTask and extraView, and setCurrentTab detaches the old tab before attaching the new one.
 * A private Handler defers menu display, relayouts and an idle-polling loop. captureSnapshot
 * combines the background, the page picture, the address bar and the bottom bar into one bitmap.
 */
package com.tencent.mtt.browser.toolbar2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.MemoryMonitor;
import com.tencent.mtt.browser.addressbar.AddressBarView2;
import com.tencent.mtt.browser.addressbar.SlidingBarLayout;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.homepage.fastlink.HomeNavPage;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.browser.popup.EditTextPopup;
import com.tencent.mtt.browser.popup.EditTextPopupAlt;
import com.tencent.mtt.browser.resize.ResizeDispatcher;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;
import com.tencent.mtt.browser.x5.readmode.ReadModeManager;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.news.article.WatermarkLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;

import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Used as the tab container: setCurrentTab swaps tab views in and out, and initLayout registers
 * the instance with RotateScreenManager2 so orientation changes re-run applyTheme.
 */
public class HomeContentView extends AnchorFrameLayout implements TabEventListener, RotateScreenManager2.OrientationListener
{
	/**
	 * True when the wallpaper is scaled to cover the view; false when it is tiled through
	 * tileShader. applyTheme decides which.
	 */
	private boolean wallpaperMode = false;
	/**
	 * Cached scaled wallpaper size used by drawWallpaper. A value of 0 forces a recompute on the
	 * next draw.
	 */
	private int wallpaperWidth = 0;
	private int wallpaperHeight = 0;
	/**
	 * Built lazily in drawWallpaper and installed on paint. applyTheme and the solid-colour path
	 * set it to null so it is rebuilt for the current bitmap.
	 */
	private Shader tileShader;
	/**
	 * Set by onSizeChanged, onWindowChanged and applyTheme so the next cover-mode draw recomputes
	 * wallpaperWidth and wallpaperHeight.
	 */
	private boolean needsRefresh;
	/**
	 * Despite its name, ensureTopBar docks this bar at the bottom of the view. It is created once
	 * in initLayout and is non-null from then on.
	 */
	private BrowserToolbar topBar;
	/**
	 * Message codes handled here: 2 invalidates, 9 re-runs scheduleHomeShow (the polling loop), 1
	 * leaves fullscreen, 10 relayouts the tabs, and 4 shows the browser menu after
	 * onMenuKeyPressed's 150 ms delay. Any other code is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				invalidate();
				break;
			}

			case 9: {
				scheduleHomeShow();
				break;
			}

			case 1: {
				BrowserEngine.getInstance().updateFullscreen(false, false);
				break;
			}

			case 10: {
				BrowserEngine.getInstance().getTabManager().relayout();
				break;
			}

			case 4: {
				BrowserMenu.getInstance().show();
				break;
			}
			}
		}

	};
	/**
	 * Toolbar model that switchMode builds and hands to AddressBarController. clearPendingTask
	 * resets its address-bar mode and drops it.
	 */
	private ToolbarModel pendingTask;
	private BrowserTab currentTab;
	/**
	 * Written only by removeCurrentTab.
	 */
	private BrowserTab lastTab;
	private boolean active = false;
	private boolean gestureEnabled = true;
	/**
	 * Set when scheduleHomeShow finds no tab that is not loading; cleared by cancelPendingShow.
	 */
	private boolean pendingRedraw = false;

	private RotateScreenManager2 settings;
	/**
	 * onDraw paints the background only while this is true. requestRedraw turns it back on.
	 */
	private boolean drawEnabled = true;
	/**
	 * One-shot listener. onDraw calls it once and then clears it, whether or not the background
	 * was drawn.
	 */
	private DrawCallback drawCallback;
	private BrowserPopupMenu menuPopup;
	private EditTextPopup sideDialog;
	private WatermarkLayout extraView;
	private HomePageBase homePage;
	private EditTextPopupAlt bottomDialog;
	/**
	 * Pixel sizes read once from resources. isOpaqueWebViewVisible uses both to build the band
	 * between the top inset and the bottom bar.
	 */
	private final int topInset;
	private final int bottomBarHeight;

	private String pageTitle;

	private String pageUrl;
	protected LinearGradient gradient;
	/**
	 * Identity token passed to the screen wake lock, so acquireScreenOn and releaseScreenOn in
	 * onTabNavigated pair up for this view.
	 */
	private Object lock;
	/**
	 * Lets onLayout send the pad-only first-layout notification just once.
	 */
	boolean firstLayout;
	private Paint paint;
	/**
	 * Inclusive range check: 90 and 110 return true, while 89 and 111 return false.
	 */
	public static final boolean isKeyCodeInRange(final byte keyCode) {
		return keyCode >= 90 && keyCode <= 110;
	}

	/**
	 * Reused by every drawWallpaper call instead of allocating a Rect per frame.
	 */
	private Rect wallpaperRect;
	/**
	 * Allocated lazily and filled only by isOpaqueWebViewVisible. Its contents are meaningful only
	 * after that call returns true.
	 */
	private Rect clipBounds;
	/**
	 * Both colours are read again by applyTheme on every theme or orientation change.
	 */
	private int bkgColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_color_bkg);
	private int maskColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_wallpaper_mask_bkg);

	/**
	 * A null value makes drawWallpaper fill with bkgColor instead of drawing a bitmap.
	 */
	private Bitmap wallpaper;
	private int reserved;
	public static String appNameText;
	public static String bookmarkText;
	public static String defaultTabTitle;

	static {
		// These strings are resolved once, when the class is initialised. defaultTabTitle is used
		// by switchMode mode 3.
		HomeContentView.appNameText = ResourceHelper.getStringById(R.string.a2);
		HomeContentView.bookmarkText = ResourceHelper.getStringById(R.string.a3);
		HomeContentView.defaultTabTitle = ResourceHelper.getStringById(R.string.u);
	}

	public HomeContentView(final Context context) {
		// Field initialisers run before this body. initLayout must come last because it reads the
		// resources set above and creates topBar, which ensureTopBar then needs.
		super(context);
		this.topInset = ResourceHelper.getDimensionPixelSize(R.dimen.fs);
		this.bottomBarHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ez);
		this.lock = new Object();
		this.homePage = null;
		this.firstLayout = true;
		this.paint = new Paint();
		this.wallpaperRect = new Rect();
		this.clipBounds = null;
		this.wallpaper = null;
		this.reserved = 0;
		this.initLayout();
	}

	private boolean hasWebView() {
		// True whenever the tab manager reports a current page, whatever its type.
		return BrowserEngine.getInstance().getTabManager().getCurrentPage() != null;
	}

	private boolean isOpaqueWebViewVisible() {
		// Returns true only when a current tab exists and its page is a visible, opaque
		// X5PageContainer. In that case it also fills clipBounds with the content band. For
		// example, with height 1920, topInset 96 and a showing bar of bottomBarHeight 144, the
		// band is (0, 96, width, 1776).
		boolean b;
		if (this.currentTab == null) {
			b = false;
		} else {
			final BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentPage();
			if (page == null || !(page instanceof X5PageContainer)) {
				b = false;
			} else {
				final X5PageContainer x5WebViewContainer = (X5PageContainer)page;
				if (x5WebViewContainer.isOpaque() && x5WebViewContainer.getVisibility() == 0) {
					if (this.clipBounds == null) {
						this.clipBounds = new Rect();
					}
					int height = this.getHeight();
					if (this.topBar != null && this.topBar.isShowing()) {
						height -= this.bottomBarHeight;
					}
					this.clipBounds.set(0, this.topInset, this.getWidth(), height);
					b = true;
				} else {
					b = false;
				}
			}
		}
		return b;
	}

	private void cancelPendingShow() {
		// Removing message 9 ends the scheduleHomeShow polling loop.
		if (this.handler.hasMessages(9)) {
			this.handler.removeMessages(9);
		}
		this.pendingRedraw = false;
	}

	private void applyTheme() {
		// The colours are refreshed and the wallpaper is reset first, so either of the two named
		// skins ends with no bitmap and the solid bkgColor fill.
		this.bkgColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_color_bkg);
		this.maskColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_wallpaper_mask_bkg);
		this.setBackgroundColor(this.bkgColor);
		this.wallpaper = null;
		if (BrowserEngine.getInstance().getSettings().getSkinName().equals("lsjd") || BrowserEngine.getInstance().getSettings().getSkinName().equals("night_mode")) {
			return;
		}
		// A tile drawable leads to tiled mode. Without one, the code falls back to the landscape
		// image (only in landscape) and then the normal image, and switches to cover mode with a
		// forced size recompute.
		this.wallpaper = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal_tile);
		if (this.wallpaper == null) {
			if (BrowserEngine.getInstance().isLandscape()) {
				this.wallpaper = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal_land);
			}
			if (this.wallpaper == null) {
				this.wallpaper = ResourceHelper.getBitmap(com.tencent.mtt.R.drawable.theme_browser_content_image_bkg_normal, true);
			}
			this.needsRefresh = true;
			this.setWallpaperMode(true);
			return;
		}
		// Dropping the cached shader makes drawWallpaper rebuild it from the newly loaded tile
		// bitmap.
		this.tileShader = null;
		this.setWallpaperMode(false);
	}

	private void drawAddressBar(final AddressBarView2 addressBarView2, final Bitmap bitmap) {
		// Does nothing when either argument is null, for example when the bitmap allocation in
		// captureSnapshot failed.
		if (bitmap != null && addressBarView2 != null) {
			final int width = BrowserEngine.getInstance().getTabManager().getTabContainer().getWidth();
			// The bar is re-measured with AT_MOST specs (Integer.MIN_VALUE) and re-laid out only
			// when its width differs from the tab container's, so the bitmap matches the on-screen
			// layout.
			if (addressBarView2.getWidth() != width) {
				addressBarView2.measure(View.MeasureSpec.makeMeasureSpec(width, Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(AddressBarController.getInstance().getBarHeight(), Integer.MIN_VALUE));
				addressBarView2.layout(0, 0, width, AddressBarController.getInstance().getBarHeight());
			}
			addressBarView2.draw(new Canvas(bitmap));
		}
	}

	private boolean isQbUrl(final String s) {
		return s.startsWith("qb://") && !s.startsWith("qb://app/id/11028");
	}

	private void initLayout() {
		// The theme is applied before the toolbar exists, and ensureTopBar runs only after
		// createBrowserToolbar has set topBar.
		this.applyTheme();
		this.topBar = AddressBarController.getInstance().createBrowserToolbar();
		this.settings = BrowserEngine.getInstance().getSettingManager();
		this.settings.addListener(this);
		this.ensureTopBar();
		// A hardware layer (layer type 2) is requested only on API level 21.
		if (DeviceUtils2.getSdkVersion() == 21) {
			this.setLayerType(2, null);
		}
	}

	@Override
	public void onOrientationChanged(final Activity activity, final int n) {
		// Re-applying the theme lets the landscape or portrait fallback wallpaper be chosen. The
		// bar is set to GONE while the home page is in edit mode.
		this.applyTheme();
		if (this.homePage != null && this.homePage instanceof HomePageView && ((HomePageView)this.homePage).isEditing()) {
			this.topBar.setVisibility(8);
		}
	}

	private void onTabHidden() {
	}

	private void onTabSwitched() {
	}

	public void removeExtraViewDelayed() {
		// The removal is posted 300 ms later on the engine's handler. removeExtraView checks for
		// null itself, so the view may already be gone by then.
		if (this.pendingTask != null || this.extraView != null) {
			BrowserEngine.getInstance().getHandler().postDelayed((Runnable)new Runnable() {
				@Override
				public void run() {
					HomeContentView.this.removeExtraView();
				}
			}, 300L);
		}
	}

	@Override
	public void onDraw(final Canvas canvas) {
		// When an opaque web page is visible, only the strip at the bottom, as tall as topBar, is
		// painted, because the page covers the rest. Otherwise the whole view is painted.
		if (this.drawEnabled) {
			if (this.gestureEnabled && this.isOpaqueWebViewVisible()) {
				if (!this.hasWebView()) {
					canvas.save();
					if (DeviceUtils2.getSdkVersion() >= 14) {
						// REPLACE discards the incoming clip so the fill covers exactly
						// clipBounds. It is applied only on API 14 and later.
						canvas.clipRect(this.clipBounds, Region.Op.REPLACE);
					}
					this.drawBackground(canvas);
					canvas.restore();
				} else {
					// 只绘制底部工具栏区域的背景
					canvas.save();
					canvas.clipRect(0, this.getHeight() - this.topBar.getHeight(), this.getWidth(), this.getHeight());
					this.drawBackground(canvas);
					canvas.restore();
				}
			} else {
				this.drawBackground(canvas);
			}
		}
		// The callback fires after every draw attempt, even when drawEnabled is false.
		if (this.drawCallback != null) {
			this.drawCallback.onDrawn();
			this.drawCallback = null;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The current tab sees the key only when the superclass did not consume it. With no tab,
		// the superclass result is returned as is.
		final boolean onKeyDown = super.onKeyDown(keyCode, event);
		return !onKeyDown && this.currentTab != null ? this.currentTab.onKeyDown(keyCode, event) : onKeyDown;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		final boolean onKeyUp = super.onKeyUp(keyCode, event);
		return !onKeyUp && this.currentTab != null ? this.currentTab.onKeyUp(keyCode, event) : onKeyUp;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cleared on every layout so it cannot outlive the size it was built for.
		this.gradient = null;
		// On pads, and only when the app config asks for it, the tab manager is told about the
		// first layout once.
		if (DeviceUtils2.isPad() && this.firstLayout && BrowserEngine.getInstance().getAppConfig().needsFirstLayout()) {
			this.firstLayout = false;
			BrowserEngine.getInstance().getTabManager().onFirstLayout();
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Forces drawWallpaper to rescale the cover wallpaper to the new size.
		this.needsRefresh = true;
		if (DeviceUtils2.isPad()) {
			BrowserEngine.getInstance().getTabManager().onScreenSizeChanged(w, h, FunctionWindowManager.getInstance().getMainActivity());
		}
	}

	public void removeViewSafely(final View view) {
		// Any exception from removeView is swallowed, and bringViewsToFront still runs to restore
		// the overlay order.
		try {
			this.removeView(view);
		} catch (Exception ex) {}
		BrowserEngine.getInstance().getTabManager().bringViewsToFront();
	}

	public void setMenuPopup(final BrowserPopupMenu menuPopup) {
		this.menuPopup = menuPopup;
	}

	public void setBottomDialog(final EditTextPopupAlt bottomDialog) {
		this.bottomDialog = bottomDialog;
	}

	public void setSideDialog(final EditTextPopup sideDialog) {
		this.sideDialog = sideDialog;
	}

	public void setDrawCallback(final DrawCallback drawCallback) {
		this.drawCallback = drawCallback;
	}

	public void attachTab(final BrowserTab browserTab) {
		// Only a view without a parent is added, so repeating the call does nothing and a tab held
		// by another parent is not moved.
		if (browserTab.getParent() == null) {
			this.addView((View)browserTab, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -1));
			// addView puts the tab on top, so on phones the bar is raised above it again.
			if (!DeviceUtils2.isPad()) {
				this.bringChildToFront((View)this.topBar);
			}
			BrowserEngine.getInstance().getTabManager().bringViewsToFront();
		}
	}

	@Override
	public void onTabClosed(final BrowserTab browserTab) {
		// Only the current tab matters. Its pending toolbar model and overlay are cleared when
		// either exists.
		if (this.currentTab == browserTab) {
			if (this.hasPendingTask() || this.extraView != null) {
				this.clearPendingTask();
			}
			this.onTabHidden();
		}
	}

	@Override
	public void onTabAttached(final BrowserTab browserTab) {
		if (this.currentTab == browserTab) {
			// Preferences are refreshed before relayout is queued through message 10.
			BrowserEngine.getInstance().getPreferences().update();
			this.refreshNavigation();
		}
	}

	@Override
	public void onTabDetached(final BrowserTab browserTab) {
		if (this.currentTab == browserTab) {
			this.onTabHidden();
		}
	}

	public boolean hasHomePage() {
		return this.homePage != null;
	}

	@Override
	public void onTabSelected(final BrowserTab browserTab) {
		if (this.currentTab == browserTab) {
			this.refreshNavigation();
		}
	}

	@Override
	public void onTabError(final BrowserTab browserTab, final int n, final String s, final String s2) {
		switch (n) {
		// Only error code -16 is handled: the failing URL is reloaded with its punycode host
		// labels decoded. Every other code is ignored.
		case -16: {
			BrowserEngine.getInstance().loadUrl(this.decodeHostPunycode(s), (byte)0, 33, BrowserEngine.getInstance().getSettings().getOpenFlags());
			break;
		}
		default:
			break;
		}
	}
	// 域名编码问题处理
	private String decodeHostPunycode(final String urlString) {
		// Null or empty input gives null. Any parse failure returns the input unchanged. For host
		// "xn--abc.example.", the trailing dot is noted, the split gives ["xn--abc", "example"],
		// every "xn--" is removed from the first label before punyCodedecode runs on it, and the
		// labels are rejoined with the dot added back.
		String result;
		if (urlString == null || urlString.length() == 0) {
			result = null;
		} else {
			String decoded = null;
			try {
				final URL url = new URL(urlString);
				boolean trailingDot = false;
				String host = url.getHost();
				if (host.endsWith(".")) {
					trailingDot = true;
				}
				final String[] split = host.split("\\.");
				for (int i = 0; i < split.length; ++i) {
					if (split[i].contains("xn--")) {
						host = split[i].replace("xn--", "");
						try {
							// When decoding throws, the label keeps its original "xn--" form.
							split[i] = UrlUtils.punyCodedecode(host);
						} catch (Exception ex) {}
					}
				}
				final StringBuilder sb = new StringBuilder();
				for (int j = 0; j < split.length; ++j) {
					sb.append(split[j]);
					if (j < split.length - 1) {
						sb.append(".");
					}
				}
				if (trailingDot) {
					sb.append(".");
				}
				// The host is spliced back at its first occurrence in the original string, so the
				// scheme, port, path and query keep their exact text.
				final int start = urlString.indexOf(url.getHost());
				decoded = urlString.substring(0, start) + sb.toString() + urlString.substring(start + url.getHost().length());
			} catch (Exception ex2) {}
			result = decoded;
			if (result == null) {
				result = urlString;
			}
		}
		return result;
	}

	@Override
	public void onTabNavigated(final BrowserTab browserTab, final BrowserPage browserPage, final HashMap<String, String> headers) {
		if (this.currentTab == browserTab && browserPage != null) {
			String navigationURL = browserPage.getUrl();
			if (navigationURL != null) {
				if (navigationURL.contains("qb://ext/read")) {
					BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 2);
				} else if (browserTab.parseHomeOption(navigationURL) != 2) {
					// Defaults used when no header overrides them: everything off, notification
					// bar 1 (show), empty tip text and a 3000 ms tip delay.
					int fullscreen = 0;
					int landscape = 0;
					int portrait = 0;
					int readerMode = 0;
					int appMode = 0;
					int screenOn = 0;
					int noTitle = 0;
					int notificationBar = 1;
					String pageTitle = null;
					String pageUrl = null;
					int showReadModeTip = 0;
					String x5CustomTip = "";
					long tipDelay = 3000L;
					boolean x5GestureDisabled = false;
					if (headers != null) {
						// Header names are compared case-insensitively, and a later key overwrites
						// an earlier one. HashMap iteration order is unspecified, so which of two
						// conflicting headers wins is not predictable.
						final Iterator<String> iterator = headers.keySet().iterator();
						while (iterator.hasNext()) {
							final String key = iterator.next();
							if (!key.equalsIgnoreCase("tencent-x5-page-decoration") && !key.equalsIgnoreCase("tencent-x5-page-direction")) {
								if (key.equalsIgnoreCase("x5-orientation")) {
									final String value = headers.get(key);
									if (value != null && value.equalsIgnoreCase("landscape")) {
										landscape = 1;
										portrait = 0;
									}
									if (value == null || !value.equalsIgnoreCase("portrait")) {
										continue;
									}
									landscape = 0;
									portrait = 1;
								}
								else if (key.equalsIgnoreCase("x5-fullscreen")) {
									final String value = headers.get(key);
									if (value == null || !value.equalsIgnoreCase("true")) {
										continue;
									}
									fullscreen = 1;
								}
								else if (key.equalsIgnoreCase("x5-screen-on")) {
									final String value = headers.get(key);
									if (value == null || !value.equalsIgnoreCase("true")) {
										continue;
									}
									screenOn = 1;
								}
								else if (key.equalsIgnoreCase("x5-notification-bar")) {
									final String value = headers.get(key);
									if (value == null) {
										continue;
									}
									// "hide" gives 2, "show" gives 1 and "auto" gives 0. With 0,
									// flag 4 is neither added nor removed later.
									if (value.equalsIgnoreCase("hide")) {
										notificationBar = 2;
									}
									else if (value.equalsIgnoreCase("show")) {
										notificationBar = 1;
									}
									else {
										if (!value.equalsIgnoreCase("auto")) {
											continue;
										}
										notificationBar = 0;
									}
								}
								else if (key.equalsIgnoreCase("x5-page-mode")) {
									final String value = headers.get(key);
									// "app" also forces fullscreen. "no-title" is ignored on pads,
									// and unknown values change nothing.
									if (value != null && value.equalsIgnoreCase("app")) {
										readerMode = 0;
										appMode = 1;
										fullscreen = 1;
									}
									else if (value != null && value.equalsIgnoreCase("reader")) {
										readerMode = 1;
										appMode = 0;
									}
									else {
										if (value == null || !value.equalsIgnoreCase("no-title") || DeviceUtils2.isPad()) {
											continue;
										}
										noTitle = 1;
									}
								}
								else if (key.equalsIgnoreCase("x5-webapp-id")) {
									pageTitle = headers.get(key);
								}
								else if (key.equalsIgnoreCase("x5-webapp-alias")) {
									pageUrl = headers.get(key);
								}
								else if (key.equalsIgnoreCase("x5-custom-tip")) {
									final String value = headers.get(key);
									if (StringUtils.isEmpty(value)) {
										continue;
									}
									// The value is split on "|". For example,
									// "x5readmode|Hello%20there|5000" enables the tip with text
									// "Hello there" and a delay of 5000 ms. A non-numeric third
									// field keeps the previous delay.
									final String[] split = value.split("\\|");
									if (split.length >= 1 && split[0].equalsIgnoreCase("x5readmode")) {
										showReadModeTip = 1;
									}
									if (split.length >= 2) {
										try {
											x5CustomTip = URLDecoder.decode(split[1]);
										}
										catch (Exception ex) {}
									}
									if (split.length < 3) {
										continue;
									}
									try {
										tipDelay = Integer.parseInt(split[2]);
									}
									catch (NumberFormatException ex2) {
										continue;
									}
								}
								else {
									if (!key.equalsIgnoreCase("x5-gesture-move-page")) {
										continue;
									}
									final String value = headers.get(key);
									if (value == null || !value.equalsIgnoreCase("disable")) {
										continue;
									}
									x5GestureDisabled = true;
								}
							}
							else {
								// The decoration and direction headers accept "landscape" or
								// "portrait" like x5-orientation, but they also force fullscreen.
								final String value = headers.get(key);
								if (value != null && value.equalsIgnoreCase("landscape")) {
									portrait = 0;
									landscape = 1;
									fullscreen = 1;
								}
								else {
									if (value == null || !value.equalsIgnoreCase("portrait")) {
										continue;
									}
									portrait = 1;
									landscape = 0;
									fullscreen = 1;
								}
							}
						}
					}
					// Both are written on every processed navigation, so a page without these
					// headers resets them to null.
					this.setPageTitle(pageTitle);
					this.setPageUrl(pageUrl);
					// Exactly one of landscape or portrait picks orientation 4 or 3. With neither,
					// orientation 6 is set only when the configuration does not report an exposed
					// hardware keyboard (HARDKEYBOARDHIDDEN_NO is 1) and the tab cannot go back.
					if (landscape != 0 && portrait == 0) {
						BrowserEngine.getInstance().getSettingManager().setActivityOrientation(null, 4, 1);
					}
					else if (landscape == 0 && portrait != 0) {
						BrowserEngine.getInstance().getSettingManager().setActivityOrientation(null, 3, 1);
					}
					else if (landscape == 0 && portrait == 0 && this.getResources().getConfiguration().hardKeyboardHidden != 1
							&& !browserTab.canHandleBack(false)) {
						BrowserEngine.getInstance().getSettingManager().setActivityOrientation(null, 6, 1);
					}
					if (fullscreen != 0) {
						BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 2);
					}
					else {
						BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 2);
					}
					// Acquire and release use this.lock, so a page without x5-screen-on releases
					// the hold taken for an earlier page.
					if (screenOn != 0) {
						BrowserEngine.getInstance().getScreenWakeLock().acquireScreenOn(this.lock);
					}
					else {
						BrowserEngine.getInstance().getScreenWakeLock().releaseScreenOn(this.lock);
					}
					if (notificationBar == 1) {
						BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 4);
					}
					else if (notificationBar == 2) {
						BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 4);
					}
					// In reader mode neither call runs, so the bar state is left as it was. App
					// mode marks the view active, and every other case restores the bar.
					if (readerMode == 0) {
						if (appMode != 0) {
							this.setActive(true);
						}
						else {
							this.resetTopBar();
						}
					}
					if (noTitle != 0) {
						BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 8);
					}
					else {
						BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 8);
					}
					// isNotHandled and markHandled make the read-mode tip show at most once per
					// URL. The decoded tip text is what is passed to setCurrentUrl.
					if (showReadModeTip != 0 && ReadModeManager.getInstance().isNotHandled(navigationURL)) {
						ReadModeManager.autoDismissDelay = tipDelay;
						ReadModeManager.getInstance().setCurrentUrl(x5CustomTip);
						ReadModeManager.getInstance().markHandled(navigationURL);
						browserTab.getState().readModeTipShown = true;
					}
					else {
						browserTab.getState().readModeTipShown = false;
					}
					// Written on every processed navigation, so a page without the header
					// re-enables gestures.
					browserTab.getState().gestureDisabled = x5GestureDisabled;
				}
			}
		}
	}

	@Override
	public void onTabTitleChanged(final BrowserTab browserTab, final String s) {
	}
	public void resetTopBar() {
		// The bar is re-attached first if it was detached, and then the active state is cleared.
		this.ensureTopBar();
		this.setActive(false);
	}

	public void onIdle() {
	}

	public void setPageTitle(final String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public void setActive(final boolean active) {
		this.active = active;
		if (this.active) {
		}
	}

	void scheduleHomeShow() {
		// At the first non-null tab that is not loading, message 9 is re-posted for 2000 ms and
		// the method returns, which keeps the loop polling. Removing any queued 9 first keeps at
		// most one pending. Only when no tab qualifies (including an empty list) is the current
		// tab marked idle and pendingRedraw set.
		final ArrayList<BrowserTab> tabs = BrowserEngine.getInstance().getTabManager().getTabs();
		for (int j = 0; j < tabs.size(); ++j) {
			final BrowserTab browserTab = tabs.get(j);
			if (browserTab != null) {
				if (!browserTab.isLoading()) {
					if (this.handler.hasMessages(9)) {
						this.handler.removeMessages(9);
					}
					final Message message = new Message();
					message.what = 9;
					this.handler.sendMessageDelayed(message, 2000L);
					return;
				}
			}
		}
		if (this.currentTab != null) {
			this.currentTab.setIdle(true);
		}
		this.pendingRedraw = true;
	}

	public void refreshNavigation() {
		// Relayout is posted through message 10 instead of being run inside the tab callback that
		// asked for it.
		this.handler.sendEmptyMessage(10);
	}

	public Bitmap captureSnapshot(final BrowserPage browserPage, final boolean withAlpha) {
		Bitmap bitmap;
		// A non-positive width or height returns null. Allocation failure also clears memory and
		// returns null.
		final int width = BrowserEngine.getInstance().getWidth2();
		final int contentHeight = BrowserEngine.getInstance().getContentHeight();
		if (width <= 0 || contentHeight <= 0) {
			bitmap = null;
		} else {
			final Paint paint = new Paint();
			Bitmap.Config config;
			// RGB_565 uses 2 bytes per pixel instead of 4. For example, 1080×1776 needs 3,836,160
			// bytes instead of 7,672,320.
			if (withAlpha) {
				config = Bitmap.Config.ARGB_8888;
			} else {
				config = Bitmap.Config.RGB_565;
			}
			Bitmap snapshot;
			try {
				snapshot = Bitmap.createBitmap(width, contentHeight, config);
			} catch (OutOfMemoryError outOfMemoryError) {
				BrowserEngine.getInstance().clearMemory(R.string.mi);
				snapshot = null;
			}
			if (snapshot != null) {
				final Canvas canvas = new Canvas(snapshot);
				// The background is drawn first so areas not covered by the page still show the
				// theme. Without a page or picture, the snapshot contains the background only.
				this.drawAll(canvas);
				if (browserPage != null) {
					final Picture snapshotVisible = browserPage.snapshotVisible(this.getWidth(), this.getHeight(), BrowserPage.SnapshotMode.RESPECT_WIDTH, 2);
					if (snapshotVisible != null) {
						// The picture is scaled to the bitmap width. For example, a 720-wide
						// picture in a 1080-wide bitmap uses a scale of 1.5.
						final float scale = (float)snapshot.getWidth() / snapshotVisible.getWidth();
						final int save = canvas.save(1);
						canvas.scale(scale, scale);
						canvas.drawPicture(snapshotVisible);
						canvas.restoreToCount(save);
						final SlidingBarLayout addressbar = AddressBarController.getInstance().getAddressBar();
						// The address bar is drawn at the top only while it is visible (0 is
						// View.VISIBLE). A failed allocation simply leaves it out.
						if (addressbar != null && addressbar.getBarVisibility() == 0) {
							Bitmap addressBarBitmap;
							try {
								addressBarBitmap = Bitmap.createBitmap(width, AddressBarController.getInstance().getBarHeight(), config);
							} catch (OutOfMemoryError outOfMemoryError2) {
								BrowserEngine.getInstance().clearMemory(R.string.mi);
								addressBarBitmap = null;
							}
							this.drawAddressBar(addressbar.getAddressBar(), addressBarBitmap);
							if (addressBarBitmap != null && !addressBarBitmap.isRecycled()) {
								canvas.drawBitmap(addressBarBitmap, 0.0f, 0.0f, paint);
							}
						}
						canvas.save();
						// The bottom bar bitmap, as tall as the navigation bar, is drawn at an
						// offset equal to the picture's height.
						canvas.translate(0.0f, (float)snapshotVisible.getHeight());
						Bitmap bottomBitmap;
						try {
							bottomBitmap = Bitmap.createBitmap(width, BrowserEngine.getInstance().getNavBarHeight(), config);
						} catch (OutOfMemoryError outOfMemoryError3) {
							BrowserEngine.getInstance().clearMemory(R.string.mi);
							bottomBitmap = null;
						}
						this.drawTopBarOnto(bottomBitmap);
						if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
							canvas.drawBitmap(bottomBitmap, 0.0f, 0.0f, paint);
						}
						canvas.restore();
						return snapshot;
					}
				}
			}
			bitmap = snapshot;
		}
		return bitmap;
	}

	@Deprecated
	SlidingBarLayout getAddressBar() {
		return AddressBarController.getInstance().getAddressBar();
	}

	public void switchMode(final int n) {
		// dataString stays "" only when there is no intent. An intent with no data gives null,
		// which mode 1 treats as an ordinary address.
		final Intent intent = FunctionWindowManager.getInstance().getCurrentActivity().getIntent();
		String dataString = "";
		// 当前状态保存的信息
		final boolean h = BrowserEngine.getInstance().getPageController().shouldRestoreTask();
		if (intent != null) {
			dataString = intent.getDataString();
		}
		switch (n) {
		// Mode 0 opens the home page, or a restore marker when the engine says a task should be
		// restored, and hides the address bar.
		case 0: {
			(this.pendingTask = new ToolbarModel()).addressText = (h ? "restore" : "qb://home?opt=0");
			AddressBarController.getInstance().setCurrentPage(this.pendingTask);
			AddressBarController.getInstance().hideAddressBarDelayed(false, false, 0);
			this.ensureTopBar();
			break;
		}

		case 1: {
			(this.pendingTask = new ToolbarModel()).setMode((byte)0);
			this.pendingTask.currentUrl = dataString;
			this.pendingTask.addressText = dataString;
			// The address bar model is put in mode 0 unless a task is being restored or the intent
			// data is a qb (other than the excluded id), tencent or file URL.
			if (!h && (dataString == null || (!this.isQbUrl(dataString) && !dataString.startsWith("tencent://") && !dataString.startsWith("file://")))) {
				this.pendingTask.addressBar.setMode((byte)0);
			}
			AddressBarController.getInstance().setCurrentPage(this.pendingTask);
			this.ensureTopBar();
			break;
		}

		case 2: {
			// The watermark overlay is created once and added last, so it sits above the tab and
			// the bar.
			if (this.extraView == null) {
				this.extraView = new WatermarkLayout();
				this.addView((View)this.extraView, (ViewGroup.LayoutParams)new FrameLayout.LayoutParams(-1, -1));
			}
			break;
		}

		case 3: {
			(this.pendingTask = new ToolbarModel()).setMode((byte)0);
			// The model's currentUrl holds the default tab title string, not a URL.
			this.pendingTask.currentUrl = HomeContentView.defaultTabTitle;
			AddressBarController.getInstance().setCurrentPage(this.pendingTask);
			this.ensureTopBar();
			break;
		}

		case 5: {
			(this.pendingTask = new ToolbarModel()).addressText = "qb://home?opt=1";
			this.pendingTask.setMode((byte)1);
			AddressBarController.getInstance().setCurrentPage(this.pendingTask);
			AddressBarController.getInstance().hideAddressBarDelayed(false, false, 0);
			this.ensureTopBar();
			break;
		}

		// Mode 4, like any unlisted value, changes nothing.
		case 4: {}
		}
	}

	/**
	 * visible shows or hides the bar, animate animates (forced off below API 11), expandContent expands the content when
	 * hiding, and detachAnchor anchors to -1 instead of the bar's id 1.
	 */
	public void setTopBarVisible(final boolean visible, final boolean animate, final boolean expandContent, final boolean detachAnchor) {
		boolean animated = animate;
		if (DeviceUtils2.getSdkVersion() < 11) {
			animated = false;
		}
		// The panel visibility and the bar's keep-shown flag are updated on every call, including
		// the early returns below.
		BrowserEngine.getInstance().getTabManager().setBottomPanelVisible(visible);
		this.topBar.setKeepShown(visible);
		if (visible) {
			this.setAnchorId(1);
			// If the bar is already showing, the method returns before requestLayout.
			if (this.topBar.isShowing()) {
				this.setAnchorId(1);
				return;
			}
			if (detachAnchor) {
				this.setAnchorId(-1);
			}
			else {
				this.setAnchorId(1);
			}
			if (animated) {
				this.topBar.setVisibility(0);
				this.topBar.show();
			}
			else {
				this.topBar.setVisibility(0);
			}
		}
		else {
			if (expandContent) {
				this.setAnchorId(-1);
			}
			else {
				this.setAnchorId(1);
			}
			// If the bar is already hidden, only the anchor changes and no layout is requested.
			if (!this.topBar.isShowing()) {
				return;
			}
			if (animated) {
				this.topBar.hide();
			}
			else {
				this.topBar.setVisibility(8);
			}
		}
		this.requestLayout();
	}

	public void requestRedraw() {
		// postInvalidate only schedules the redraw, so this method can be called off the UI
		// thread.
		this.drawEnabled = true;
		this.postInvalidate();
	}

	public void drawBackground(final Canvas canvas) {
		this.drawWallpaper(canvas, this.getWidth(), this.getHeight());
	}

	public void drawBackgroundSized(final Canvas canvas, final int width, final int height) {
		this.drawWallpaper(canvas, width, height);
	}

	public void drawWallpaper(final Canvas canvas, final int width, final int height) {
		if (this.wallpaper == null) {
			// Without a bitmap, software canvases (and all canvases below API 11) fill their clip
			// bounds with the shared paint, saving and restoring its colour and dither flag (0x4).
			// Clearing the shader keeps a leftover tile shader from painting over the colour.
			if (DeviceUtils2.getSdkVersion() < 11 || !canvas.isHardwareAccelerated()) {
				// 整个背景用一种颜色绘画
				int savedColor = this.paint.getColor();
				final boolean b = (this.paint.getFlags() & 0x4) != 0x0;
				this.paint.setColor(this.bkgColor);
				this.paint.setDither(true);
				this.tileShader = null;
				this.paint.setShader(null);
				try {
					canvas.drawRect(canvas.getClipBounds(), this.paint);
				}
				catch (Exception ex) {}
				this.paint.setColor(savedColor);
				this.paint.setDither(b);
			}
			else {
				canvas.drawColor(this.bkgColor);
			}
		} else if (this.wallpaperMode) {
			// Scales to cover the whole area and clips the overflow. For example, an 800x1280
			// bitmap on 1080x1920 uses max(1.35, 1.5) = 1.5, which gives 1200x1920. The result is
			// cached and ignores width and height until needsRefresh is set or the cached size is 0.
			if (this.needsRefresh || this.wallpaperWidth == 0 || this.wallpaperHeight == 0) {
				final float max = Math.max(width / (float)this.wallpaper.getWidth(), height / (float)this.wallpaper.getHeight());
				this.wallpaperWidth = (int)Math.ceil(this.wallpaper.getWidth() * max);
				this.wallpaperHeight = (int)Math.ceil(max * this.wallpaper.getHeight());
				this.needsRefresh = false;
			}
			canvas.save();
			canvas.clipRect(0, 0, width, height);
			this.wallpaperRect.set(0, 0, this.wallpaperWidth, this.wallpaperHeight);
			ColorUtils.drawBitmap(canvas, this.paint, null, this.wallpaperRect, this.wallpaper, false);
			// The mask is drawn over the scaled wallpaper rect, not the clip, and uses a new Paint
			// on each draw.
			if (BrowserEngine.getInstance().getLoader().wallpaperMaskEnabled) {
				final Paint paint = new Paint();
				paint.setColor(this.maskColor);
				try {
					canvas.drawRect(this.wallpaperRect, paint);
				}
				catch (Exception ex2) {}
			}
			canvas.restore();
		} else {
			// The shader is built once per bitmap and repeats from the canvas origin. The rect
			// covers the requested size.
			if (this.tileShader == null) {
				this.tileShader = new BitmapShader(this.wallpaper, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				this.paint.setShader(this.tileShader);
			}
			this.wallpaperRect.set(0, 0, width, height);
			try {
				canvas.drawRect(this.wallpaperRect, this.paint);
			}
			catch (Exception ex3) {}
		}
	}

	public void onWindowChanged(final int width, final int height) {
		// Flags the cover wallpaper for rescaling at the new size.
		this.needsRefresh = true;
		if (this.currentTab != null) {
			final BrowserPage page = this.currentTab.getPage();
			// Only a loaded, non-home X5 page re-reads its settings.
			if (page != null && page instanceof X5PageContainer && !this.currentTab.isLoading() && !page.isHomePage()) {
				((X5PageContainer)page).refreshSettings();
			}
			// Each showing popup was placed for the old size, so it is dismissed and its reference
			// dropped.
			if (this.sideDialog != null && this.sideDialog.isShowing()) {
				this.sideDialog.dismiss();
				this.sideDialog = null;
			}
			if (this.menuPopup != null && this.menuPopup.isShowing()) {
				this.menuPopup.dismiss();
				this.menuPopup = null;
			}
			if (this.bottomDialog != null && this.bottomDialog.isShowing()) {
				this.bottomDialog.dismiss();
				this.bottomDialog = null;
			}
			// The bottom panel is synced with the bar's visibility before the forced relayout.
			BrowserEngine.getInstance().getTabManager().setBottomPanelVisible(this.topBar.getVisibility() == 0);
			this.requestLayout();
			BrowserEngine.getInstance().getTabManager().setLayoutChanged(true);
			BrowserEngine.getInstance().getTabManager().relayout();
		}
		// Resize listeners are notified even when there is no current tab.
		if (ResizeDispatcher.getInstance() != null) {
			ResizeDispatcher.getInstance().dispatchResize(width, height);
		}
	}

	/**
	 * 绘画TopBar
	 */
	public void drawTopBarOnto(final Bitmap onto) {
		if (onto != null) {
			// Pads draw nothing, so the bitmap keeps its initial contents. The bar is measured
			// with EXACTLY specs (1073741824) at this view's width and the bar height.
			if (this.topBar != null && !DeviceUtils2.isPad()) {
				this.topBar.measure(View.MeasureSpec.makeMeasureSpec(this.getWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(ResourceHelper.getDimensionPixelSize(R.dimen.ez), 1073741824));
				final int statusBarHeightInternal = BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window)null) ? BrowserEngine.getInstance().getStatusBarHeightInternal() : 0;
				final Canvas canvas = new Canvas(onto);
				canvas.drawColor(this.bkgColor);
				canvas.save();
				// The first shift lines the background up with the bottom strip of the screen. The
				// second cancels it so the bar draws at the bitmap's origin. For example, with
				// screen 1920, nav 144 and status 72, the shifts are -1704 and then +1704.
				canvas.translate(0.0f, (float)(-BrowserEngine.getInstance().getScreenHeight() + BrowserEngine.getInstance().getNavBarHeight() + statusBarHeightInternal));
				this.drawBackground(canvas);
				canvas.translate(0.0f, (float)(-BrowserEngine.getInstance().getNavBarHeight() + BrowserEngine.getInstance().getScreenHeight() - statusBarHeightInternal));
				this.topBar.draw(canvas);
				canvas.restore();
			}
		}
	}

	public void drawHomeContent(final Canvas canvas) {
		this.drawBackground(canvas);
	}

	public void drawAll(final Canvas canvas) {
		// Draws the same background as drawBackground, since the size passed is this view's own.
		this.drawBackgroundSized(canvas, this.getWidth(), this.getHeight());
	}

	public void setPageUrl(final String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setWallpaperMode(final boolean wallpaperMode) {
		this.wallpaperMode = wallpaperMode;
	}

	void setCurrentTab(final BrowserTab currentTab) {
		// Passing the current tab does nothing. Passing null detaches the current tab without
		// attaching another.
		if (currentTab != this.currentTab) {
			if (this.currentTab != null) {
				// A flush is requested only when available memory is between 1 and 499,999 in
				// MemoryMonitor's units and low memory is also reported.
				if (MemoryMonitor.getInstance().getAvailableMemory() > 0 && MemoryMonitor.getInstance().getAvailableMemory() < 500000 && MemoryMonitor.getInstance().isLowMemory()) {
					BrowserEngine.getInstance().sendFlushMessage();
				}
				this.currentTab.pause();
				this.removeViewSafely((View)this.currentTab);
			}
			this.currentTab = currentTab;
			if (this.currentTab != null) {
				AddressBarController.getInstance().releaseFlags(4096);
				this.attachTab(this.currentTab);
				this.currentTab.setVisibility(0);
				this.currentTab.onActivate();
				AddressBarController.getInstance().setCurrentTab(this.currentTab);
			}
			// The new tab was added on top, so the overlay and then the bar are raised above it
			// again.
			if (this.extraView != null) {
				((ViewGroup)this.extraView.getParent()).bringChildToFront((View)this.extraView);
				if (this.topBar.getParent() != null) {
					((ViewGroup)this.topBar.getParent()).bringChildToFront((View)this.topBar);
				}
			}
			this.onTabSwitched();
			if (this.currentTab != null && JarPluginLoader.getInstance().isLoaded()) {
				JarPluginLoader.getInstance().onActiveTabChanged(this.currentTab.getId());
			}
			// The relayout is forced after every swap so the new tab gets sized.
			BrowserEngine.getInstance().getTabManager().setLayoutChanged(true);
			BrowserEngine.getInstance().getTabManager().relayout();
		}
	}

	public void pauseWebViews() {
		// The current tab is paused first, and the loop skips it so each X5 page is paused once.
		// Other page types are left alone.
		if (this.currentTab != null) {
			final BrowserPage page = this.currentTab.getPage();
			if (page instanceof X5PageContainer) {
				final X5PageContainer x5WebViewContainer = (X5PageContainer)page;
				if (x5WebViewContainer.getWebView() != null) {
					x5WebViewContainer.getWebView().onPauseActiveDomObject();
				}
			}
		}
		final ArrayList<BrowserTab> tabs = BrowserEngine.getInstance().getTabManager().getTabs();
		for (int j = 0; j < tabs.size(); ++j) {
			final BrowserTab browserTab = tabs.get(j);
			if (browserTab != null && browserTab != this.currentTab) {
				final BrowserPage page2 = browserTab.getPage();
				if (page2 instanceof X5PageContainer) {
					final X5PageContainer x5WebViewContainer2 = (X5PageContainer)page2;
					if (x5WebViewContainer2.getWebView() != null) {
						x5WebViewContainer2.getWebView().onPauseActiveDomObject();
					}
				}
			}
		}
	}

	public void resumeWebViews() {
		// Mirrors pauseWebViews in the same order.
		if (this.currentTab != null) {
			final BrowserPage page = this.currentTab.getPage();
			if (page instanceof X5PageContainer) {
				final X5PageContainer x5WebViewContainer = (X5PageContainer)page;
				if (x5WebViewContainer.getWebView() != null) {
					x5WebViewContainer.getWebView().onResumeActiveDomObject();
				}
			}
		}
		final ArrayList<BrowserTab> tabs = BrowserEngine.getInstance().getTabManager().getTabs();
		for (int j = 0; j < tabs.size(); ++j) {
			final BrowserTab browserTab = tabs.get(j);
			if (browserTab != null && browserTab != this.currentTab) {
				final BrowserPage page2 = browserTab.getPage();
				if (page2 instanceof X5PageContainer) {
					final X5PageContainer x5WebViewContainer2 = (X5PageContainer)page2;
					if (x5WebViewContainer2.getWebView() != null) {
						x5WebViewContainer2.getWebView().onResumeActiveDomObject();
					}
				}
			}
		}
	}

	public Bitmap captureBitmap(final boolean b) {
		return this.captureSnapshot(BrowserEngine.getInstance().getTabManager().getCurrentPage(), b);
	}

	public void initHomePage() {
		// Creates the page lazily, only for types 0 and 1. Any other type leaves homePage null, so
		// a later call tries again.
		if (this.homePage == null) {
			final Context context = this.getContext();
			final int pageType = HomePageBase.getPageType();
			switch (pageType) {
			case 0: {
				this.homePage = new HomePageView(context);
				break;
			}

			case 1: {
				this.homePage = new HomeNavPage(context);
				break;
			}
			}
		}
	}

	public HomePageBase getHomePage() {
		return this.homePage;
	}

	public void onMenuKeyPressed(final boolean b) {
		if (!BrowserEngine.getInstance().isLandscape()) {
			this.ensureTopBar();
		}
		final BrowserMenu instance = BrowserMenu.getInstance();
		// Presses are ignored while the menu is animating.
		if (!BrowserMenu.getIsAnimation()) {
			if (BrowserMenu.isShowing()) {
				// 隐藏
				instance.hide(b);
				if (!BrowserEngine.getInstance().isLandscape()) {
					AddressBarController.getInstance().showAddressBarDelayed(b, false, 0, 1);
				}
				// Flag 128 is removed again only when it was added while opening the menu.
				if (instance.isHardMenuKeyPressed()) {
					BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(null, 128);
					instance.setHardMenuKeyState(false);
				}
				AddressBarController.getInstance().notifyStatus(4);
			}
			else {
				AddressBarController.getInstance().notifyStatus(4);
				if (BrowserEngine.getInstance().isLandscape()) {
					AddressBarController.getInstance().hideAddressBarDelayed(false, false, 0, 1);
				}
				else if (this.topBar != null && this.topBar.getVisibility() != 0 && !DeviceUtils2.isPad()) {
					this.topBar.setVisibility(0);
				}
				final int flags = BrowserEngine.getInstance().getSettingsLoader().getWindowFlags((Window)null);
				// If any of window flags 0x2, 0x10 or 0x800 is set, flag 128 is added while the
				// menu is open and the hard-key state is recorded, so the close path can undo it.
				if ((flags & 0x2) != 0x0 || (flags & 0x10) != 0x0 || (flags & 0x800) != 0x0) {
					BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 128);
					instance.setHardMenuKeyState(true);
				}
				// Without a current tab, the menu is not shown.
				if (this.currentTab != null) {
					this.currentTab.setMenuShowing(true);
					// On a portrait phone with the bar visible, the menu shows at once. Otherwise
					// message 4 shows it 150 ms later.
					if (this.topBar != null && this.topBar.getVisibility() == 0 && !BrowserEngine.getInstance().isLandscape() && !DeviceUtils2.isPad()) {
						instance.show();
						AddressBarController.getInstance().hideAddressBarDelayed(true, false, 150, 1);
					}
					else {
						final Message message = new Message();
						message.what = 4;
						this.handler.sendMessageDelayed(message, 150L);
					}
					BrowserEngine.getInstance().getTabManager().setBottomPanelVisible(true);
					this.requestLayout();
				}
			}
		}
	}

	public void ensureTopBar() {
		// Idempotent: the bar is added only on phones and only while it has no parent. Gravity 80
		// docks it at the bottom, and id 1 matches the anchor id used by setTopBarVisible.
		if (this.topBar.getParent() == null && !DeviceUtils2.isPad()) {
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.ez));
			layoutParams.gravity = 80;
			this.topBar.setId(1);
			this.setAnchorId(1);
			this.addView((View)this.topBar, (ViewGroup.LayoutParams)layoutParams);
		}
	}

	/**
	 * 获取TopBar大小信息
	 */
	public ImageSizeInfo getTopBarSize() {
		// Uses the bar's size while it is shown. Otherwise it uses the home page's size, and if
		// that is null, a square whose sides are dimension f0.
		com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo myImageSizeInfo = null;
		if (this.topBar == null || !this.isTopBarShown()) {
			if (this.homePage != null) {
				myImageSizeInfo = this.homePage.getMultiWindowSize();
			}
			if (myImageSizeInfo == null) {
				final int cachePixelSize = ResourceHelper.getDimensionPixelSize(R.dimen.f0);
				myImageSizeInfo = new com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo();
				final ImageSizeInfo imageSizeInfo = myImageSizeInfo;
				final ImageSizeInfo imageSizeInfo2 = myImageSizeInfo;
				final int n = cachePixelSize;
				imageSizeInfo2.width = n;
				imageSizeInfo.height = n;
			}
		}
		else {
			myImageSizeInfo = this.topBar.getMultiWindowSize();
		}
		return myImageSizeInfo;
	}

	public Point getTopBarPosition() {
		// Pads always get null.
		Point point = null;
		if (!DeviceUtils2.isPad()) {
			if (this.topBar != null && this.isTopBarShown()) {
				point = this.topBar.getMultiWindowLocation();
			} else {
				if (this.homePage != null) {
					point = this.homePage.getMultiWindowPoint();
				}
				// The fallback point lies at the bottom edge, dimension f0 in from the right. For
				// example, a width of 1080, a height of 1920 and f0 of 96 give (984, 1920).
				if (point == null) {
					int padding = ResourceHelper.getDimensionPixelSize(R.dimen.f0);
					point = new Point();
					point.x = BrowserEngine.getInstance().getScreenWidth() - padding;
					point.y = BrowserEngine.getInstance().getScreenHeight();
				}
			}
		}
		return point;
	}

	public boolean isCurrentTabReady() {
		// A tab counts only when it is present and reports itself valid.
		return this.currentTab != null && this.currentTab.isValid();
	}

	public BrowserTab getCurrentTab() {
		return this.currentTab;
	}

	/** The tab shown before the current one was removed, or null. */
	public BrowserTab getLastTab() {
		return this.lastTab;
	}

	/** Nothing to act on: no tab, or the tab shows the home page. */
	public boolean isEmptyState() {
		return this.currentTab == null || this.currentTab.isHomePage2();
	}

	public int getCurrentTabWidth() {
		// Requires a current tab; with none, this throws. Check isCurrentTabReady or getCurrentTab
		// first.
		return this.currentTab.getWidth();
	}

	public int getCurrentTabHeight() {
		return this.currentTab.getHeight();
	}

	public void removeCurrentTab() {
		// Requires a current tab. The tab is kept as lastTab before being paused and removed.
		// Unlike setCurrentTab, no relayout is requested here.
		this.lastTab = this.currentTab;
		this.currentTab.pause();
		this.removeViewSafely((View)this.currentTab);
		this.currentTab = null;
	}

	public BrowserToolbar getTopBar() {
		return this.topBar;
	}

	public boolean isTopBarShown() {
		// A missing bar counts as shown.
		return this.topBar == null || this.topBar.getVisibility() == 0;
	}

	public WatermarkLayout getExtraView() {
		return this.extraView;
	}

	void removeExtraView() {
		// Safe to repeat: once the field is null, later calls do nothing.
		if (this.extraView != null) {
			this.removeView((View)this.extraView);
			this.requestRedraw();
			this.extraView = null;
		}
	}

	public BrowserPopupMenu getMenuPopup() {
		return this.menuPopup;
	}

	public boolean hasPendingTask() {
		return this.pendingTask != null;
	}

	public ToolbarModel getPendingTask() {
		return this.pendingTask;
	}

	public void clearPendingTask() {
		// The delayed removal is scheduled while pendingTask is still set, because
		// removeExtraViewDelayed posts only when the model or the overlay exists.
		this.removeExtraViewDelayed();
		if (this.pendingTask != null) {
			if (this.pendingTask.addressBar != null) {
				this.pendingTask.addressBar.setMode((byte)1);
			}
			this.pendingTask = null;
		}
	}

	public int getBkgColor() {
		return this.bkgColor;
	}

	public void removeExtraViewLater() {
		// Posted without delay, so the removal runs after the current message finishes.
		BrowserEngine.getInstance().getHandler().post((Runnable)new Runnable() {
			@Override
			public void run() {
				HomeContentView.this.removeExtraView();
			}
		});
	}

	public void resumeCurrentTab() {
		if (this.currentTab != null) {
			// The idle-polling loop is stopped before the tab resumes.
			this.cancelPendingShow();
			this.currentTab.onResume();
		}
	}

	public void stopCurrentTab() {
		if (this.currentTab != null) {
			// The tab is marked not idle and the polling loop starts. scheduleHomeShow later sets
			// it idle when no tab qualifies.
			this.currentTab.setIdle(false);
			this.scheduleHomeShow();
		}
	}

	public void refreshAllSkins() {
		// Every tab is re-skinned, and the home page too once it has been created.
		for (final BrowserTab browserTab : BrowserEngine.getInstance().getTabManager().getTabs()) {
			browserTab.refreshSkin();
		}
		if (this.hasHomePage()) {
			this.getHomePage().refreshSkin();
		}
	}
	/**
	 * One-shot listener, run at the end of the next onDraw and then dropped.
	 */
	public interface DrawCallback
	{
		void onDrawn();
	}
	/*
	 * 切换Skin
	 */
	public void switchSkin2() {
		// Re-applies the theme, then re-skins the bar (phones only) and the menu. The address bar
		// height is reset to 0 before the forced relayout.
		this.gradient = null;
		this.applyTheme();
		if (this.topBar != null && !DeviceUtils2.isPad()) {
			this.topBar.switchSkin();
			this.topBar.postInvalidate();
		}
		BrowserMenu.getInstance().getContentView().switchSkin();
		BrowserMenu.getInstance().getContentView().postInvalidate();
		AddressBarController.getInstance().setAddressBarHeight(0);
		BrowserEngine.getInstance().getTabManager().setLayoutChanged(true);
		BrowserEngine.getInstance().getTabManager().relayout();
	}
}
