/*
 * A WebView page for the browser that adds an optional address bar above the content, a long-press
 * context menu, snapshots, and reading of page meta tags. On a long press, performLongClick stores
 * the hit result and builds a ContextMenuDialog. ContextMenuClickListener acts on the chosen item
 * by view id and reads that stored result. For image links the href is fetched asynchronously: a
 * Message is sent through requestFocusNodeHref and WebViewHandler later opens or copies the URL.
 * The embedded-title-bar flag is static, so all instances share it, and it is also written to the
 * engine settings. Meta data needs requestMetaData first; a reply then reaches onMetaDataReceived,
 * and only after that does getMetaData return a map.
 */
package com.tencent.mtt.browser.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.addressbar.AddressBarView2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.jsbridge2.JsBridge;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.browser.popup.ContextMenuDialog;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.toolbar2.TitleBarVisibility;
import com.tencent.mtt.browser.x5.extension.collect.CollectHelper;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BrowserWebView extends CardWebViewBase implements
		TitleBarVisibility, BrowserPage {

	/**
	 * Set when onOverScrolled reports a horizontal clamp and cleared on each ACTION_DOWN, so it
	 * marks a horizontal overscroll within the current gesture; the edge checks read it.
	 */
	protected boolean overScrolled;
	/**
	 * Reused by getVisibleRect so it is not allocated on every call; created on first use.
	 */
	private Rect visibleRect;
	ContextMenuDialog contextMenu;
	/**
	 * The hit result captured by the latest performLongClick; menu item handlers read it later,
	 * after the menu has been shown.
	 */
	WebView.HitTestResult hitTestResult;
	private ContextMenuClickListener clickListener;
	private ScrollListener scrollListener;
	/**
	 * Last touch position in view coordinates, updated on every touch event and used as the
	 * context menu anchor.
	 */
	private Point touchPoint = new Point(0,0);
	private int pendingMetaRequests;
	private HashMap<String, String> metaData;
	private JsBridge menuHelper;
	private Handler handler;
	private AddressBarView2 addressBar;
	/**
	 * Static, so it is shared by every instance; the last instance to run initEmbeddedTitleBar
	 * decides its value.
	 */
	private static boolean embeddedTitleBarEnabled;
    /**
     * Holds the view only through a WeakReference, so a queued message does not keep the view
     * reachable.
     */
    final private static class WebViewHandler extends Handler {
        private WeakReference<BrowserWebView> webViewRef;
        
        public WebViewHandler(BrowserWebView webview){
            webViewRef = new WeakReference<BrowserWebView>(webview);
        }
        
        public void handleMessage(Message msg) {
            WebView webView = webViewRef.get();
            BrowserWebView cardWebView = null;
            // instanceof also fails when the reference has been cleared (null), so messages that
            // arrive after collection are dropped.
            if (webView instanceof BrowserWebView) {
            	cardWebView = (BrowserWebView)webView;
            }
        	
            if (cardWebView != null) {
				// Retrieve the URL from the message bundle.
				String url = (String) msg.getData().get("url");
				// The message code decides the action: 501 opens in the background, 500 in the
				// foreground, 503 copies the URL, and 700 copies the link title.
				if (msg.what == 501) {
					cardWebView.openUrl(url, false);
				} else if (msg.what == 500) {
					cardWebView.openUrl(url, true);
				} else if (msg.what == 503) {
					cardWebView.copyToClipboard(url);
				} else if (msg.what == 700) {
					cardWebView.copyToClipboard((String)msg.getData().get("title"));
				}
                super.handleMessage(msg);
            }
        }

    }

	/**
	 * Construct a new BrowseWebView object
	 * @param context : the context of the android activity the WebView used
	 */
	public BrowserWebView(Context context)
	{
		this(context, true);
	}
	
	/**
	 * When sync is false no address bar is created, so addressBar stays null and every title-bar
	 * branch in this class is skipped.
	 */
	public BrowserWebView(Context context , boolean sync)
	{	
		super(context);
		init(context, sync);
	}
	
	/**
	 * Mode 0 returns early and leaves the static flag as it was. Tablets and low-end devices are
	 * always marked disabled. getMethod finds only public methods, so if this WebView lacks
	 * setEmbeddedTitleBar, the exception lands in the catch.
	 */
	private void initEmbeddedTitleBar(Context context) {
		int titlebarMode = BrowserEngine.getInstance().getSettings().getEmbeddedTitleBarMode();
		if (titlebarMode == 0)
			return ;
		
		if (DeviceUtils2.isTablet || DeviceUtils2.isLowEndDevice)
			setEmbeddedTitleBarEnabled(false);
		else {
			try {
				Method set = WebView.class.getMethod("setEmbeddedTitleBar", View.class);
				set.invoke(this, addressBar);
				setEmbeddedTitleBarEnabled(true);
			} catch (Exception e) {
				//This WebView version isn't support embeded title bar
				setEmbeddedTitleBarEnabled(false);
			}
		}
	}
	
    /**
     * Sends a shift key to the WebView.
     */
    private void sendShiftKey(KeyEvent.Callback cb) {
        try {
            // Uses downTime 0, eventTime 0, action 0 (ACTION_DOWN), no repeat and no meta state;
            // only a key-down is dispatched, and any exception is swallowed.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
            event.dispatch(cb);
        } catch (Exception e) {
        }
    }
	
	private void init(Context context, boolean sync)
	{		
		// Created before anything else because the hit-test paths post messages to it.
		handler = new WebViewHandler(this);
		clickListener = new ContextMenuClickListener();
		if (sync) {
			addressBar = new AddressBarView2(context);
			initEmbeddedTitleBar(context);
			int windowflags = BrowserEngine.getInstance().getSettingsLoader().getWindowFlags((Window) null);
			// If any of these four bits is set, the bar is hidden; it is still created and
			// registered. Example: flags 0x12 contain 0x10, so the bar is hidden.
			boolean embeddedTitleBarDisabled = (windowflags & 2) != 0
					|| (windowflags & 1) != 0
					|| (windowflags & 0x10) != 0
					|| (windowflags & 0x20) != 0;
			if (embeddedTitleBarDisabled) {
				hideEmbededTitleBar();
			}
		}
	
	    // 播放Flash时，避免Flash画面置顶
	    if(DeviceUtils2.getSdkVersion() >= 5) {
			// Matches the child by class name string, so the listener needs no compile-time
			// reference to that class.
			this.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener(){

				@Override
				public void onChildViewAdded(View parent, View child) {
					if(child.getClass().getName().equals("com.adobe.flashplayer.FlashPaintSurface")){
						if(child instanceof SurfaceView){
							SurfaceView sv = (SurfaceView)child;
							sv.setZOrderOnTop(false); 
						}
					}
				}

				@Override
				public void onChildViewRemoved(View parent, View child) {
					
				}});
	    }
	}

	/**
	 * Stores the state in the shared static field and persists it as 1 or 0 in the engine
	 * settings.
	 */
	private static void setEmbeddedTitleBarEnabled(boolean state) {
		embeddedTitleBarEnabled = state;
		BrowserEngine.getInstance().getSettings().
				setEmbeddedTitleBarState(state ? 1 : 0);
	}
	
	public static boolean isEmbeddedTitleBarEnabled() {
		return embeddedTitleBarEnabled;
	}
	
	/**
	 * Returns how much of the address bar is still visible above the content. Example: bar height
	 * 60 and scrollY 20 give 40; a scrollY of 60 or more gives 0.
	 */
	private int getTitleBarOffset() {
		if (addressBar != null) {
			int scrollY = getScrollY();
			int titleBarHeight = addressBar.getHeight();
			if (scrollY < titleBarHeight) {
				return titleBarHeight - scrollY;
			}
		}
		return 0;
	}
	
	/**
	 * Draws into a bitmap of exactly maxWidth by maxHeight with no scaling, so content outside
	 * that size is clipped. With expandType 2 and a bar that is not embedded, the bar is drawn on
	 * top and the page below it. Without expansion and with an embedded bar, the visible part of
	 * the bar is shifted off the top. Returns null if the view has zero size or on
	 * OutOfMemoryError, after asking the engine to free memory.
	 */
	public Bitmap captureBitmap(int maxWidth, int maxHeight, SnapshotMode resizeMode, int expandType) {
		Bitmap smallBitmap = null;
		refreshSkin();
		int width = getWidth();
		int height = getHeight();
		if (width > 0 && height > 0) {
			try {
				boolean expand = (expandType == 2) ? true : false;
				smallBitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(smallBitmap);
				if (expand && !isEmbeddedTitleBarEnabled() && addressBar != null) {
					addressBar.draw(canvas);
					canvas.translate(0, addressBar.getHeight());
				} else if (!expand && isEmbeddedTitleBarEnabled()) {
					canvas.translate(0, -getTitleBarOffset());
				}
				// Drawing happens at the scrolled position, so translating by the negative scroll
				// maps the visible area to the bitmap origin.
				canvas.translate(- getScrollX() , - getScrollY());
				draw(canvas);
				
			} catch (OutOfMemoryError e) {
				BrowserEngine.getInstance().clearMemory(0);
				smallBitmap = null;
			}
		}
		return smallBitmap;
	}

	
	protected Point getTouchPoint() {
		return touchPoint;
	}
	
	
	/**
	 * An image link's href is not in the hit result's extra, so it is fetched asynchronously and
	 * copied later by the handler's 503 branch; for other types the extra is copied directly.
	 */
	void handleHitTest(WebView.HitTestResult result) {
		if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			Message msg = handler.obtainMessage(503);
			requestFocusNodeHref(msg);
		} else {
			String extra = result.getExtra();
			copyToClipboard(extra);
		}
	}	
	
	/**
	 * The menu id is used as the message code, so 500 and 501 reach the handler's matching open
	 * branches. For other hit types only 500 and 501 have any effect.
	 */
	protected void handleHitTestAction(WebView.HitTestResult result, int id) {
		if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			Message msg = handler.obtainMessage(id);
			requestFocusNodeHref(msg);
		} else {
			String extra = result.getExtra();
			if (id == 501) {
				openUrl(extra, false);
			} else if (id == 500) {
				openUrl(extra, true);
			}
		}
		
	}

	public void setScrollListener(ScrollListener l) {
		scrollListener = l;
	}
	
	/**
	 * javascript: URLs are ignored. Foreground maps to sort type 15 and background to 2, both with
	 * open type 0.
	 */
	protected void openUrl(String url, boolean foreground) {
		if (!URLUtil.isJavaScriptUrl(url))
		{
			int sorttype = foreground ? 15 : 2;
			byte openType = 0;

			BrowserEngine browserEngine = BrowserEngine.getInstance();
			browserEngine.openUrlByType(url, openType, sorttype);
		}
	}
	
	/**
	 * Only the reply that brings the pending count down to zero or below is kept. Each request
	 * resets the count to 1, so a reply after the latest request leaves 0 or less and is stored.
	 */
	public boolean onMetaDataReceived(HashMap<String, String> data) {
		pendingMetaRequests--;
		if (pendingMetaRequests>0) {
			return false;
		} else {
			metaData = data;
			return true;
		}
	}
	
	@Override
	public void active() {
		// Reads the current global image-load setting each time the page becomes active, so a
		// change made while it was inactive takes effect here.
		boolean useImage = BrowserEngine.getInstance().getTabsController().isImageLoadEnabled();
		getSettings().setLoadsImagesAutomatically(useImage);
		refreshSkin();
		// Focus is requested explicitly only on SDK levels below 8.
		if ((DeviceUtils2.getSdkVersion() < 8) && !hasFocus()) {
			requestFocus();
		}
		resumeWebWork();
	}
	
	public BrowserPopupMenu.ItemFilter getMenuListener() {
		return null;
	}

	/**
	 * Uses the older android.text ClipboardManager; a toast confirms the copy.
	 */
	void copyToClipboard(String url) {
    	ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
    	clip.setText(url);
    	ToastHelper.showBottomToast(R.string.hd, Toast.LENGTH_SHORT);
	}

	@Override
	public void back(boolean fromClickEvent) {
		super.goBack();
	}
	
	protected void onContextMenuShown() {
		
	}
	
	/**
	 * A null URL returns silently. Without an SD card a toast is shown. Otherwise resolveLocalFile
	 * decides: if it finds a file, a notification shows its folder and name; if not, a different
	 * toast appears.
	 */
	void saveImage(String imgUrl) {
		if (imgUrl==null) return;
		if(!FileUtils.hasSDcard()){   
    		ToastHelper.showBottomToast(R.string.he, Toast.LENGTH_SHORT);
    	} else {
			File destinationFile = WebViewUtils.resolveLocalFile(imgUrl);
			if (destinationFile != null) {
				NotifyHelper.showFileMessage(ResourceHelper.getStringById(R.string.ha),	destinationFile.getParent(),
									destinationFile.getName(), false);
			} else {
				ToastHelper.showBottomToast(R.string.hc, Toast.LENGTH_SHORT);
			}
		}		
	}

	@Override
	public boolean can(int type) {
		// Types 2, 5, 6, 7, 9, 10 and 11 are always supported, and 3, 8 and any other value never
		// are. Type 1 needs a non-empty, normal current URL. Type 4 needs window flag bits 2 and 8
		// both clear; for example, flags 0x8 give false.
		switch (type) {
		case 2:
		case 5:
		case 6:
		case 7:
		case 9:
		case 10:
		case 11:
			return true;
		case 1:
			String currentUrl = getUrl();
			if (!TextUtils.isEmpty(currentUrl) && SearchManager.isNormalUrl(currentUrl)) {
				return true;
			}
			return false;
		case 4: {
			int flags = BrowserEngine.getInstance().getSettingsLoader().getWindowFlags((Window) null);
			boolean noSnapshot = (flags & 2) != 0
					|| (flags & 8) != 0;
			return !noSnapshot;
			}
		case 3:
		case 8:
		default:
			return false;
		}
	}	
	
	@Override
	public void computeScroll() {
		// Exceptions from the base scroll computation are swallowed, as in the other overridden
		// drawing and input callbacks here.
		try { 
			super.computeScroll();
        } catch (Exception e) {
        }
	}
	
	protected DialogInterface.OnDismissListener getOnDismissListener() {
		return null;
	}
	
	/**
	 * If the URL resolves to a local file, a type-1 share is sent with the file name as source
	 * path, or nothing is sent if that name is empty. Otherwise a type-0 share carries the page
	 * title and the given URL.
	 */
	void shareLink(String url) {
		/**
		 * 处理文件分享
		 */
    	File file = WebViewUtils.resolveLocalFile(url);
    	if (file != null) {
    		String filePath = WebViewUtils.getFileName(url);
    		if (TextUtils.isEmpty(filePath)) {
    			return;
    		}
			ShareInfo shareBundle = new ShareInfo(1);
			shareBundle.setSrcPath(filePath).setTitle(getTitle()).
				setUrl(getUrl()).setFilePath(getUrl());
			BrowserEngine.getInstance().share(shareBundle);
    	} else {
			ShareInfo shareBundle = new ShareInfo(0);
			shareBundle.setTitle(getTitle()).setUrl(url);
			BrowserEngine.getInstance().share(shareBundle);
    	}
	}
	
	/**
	 * Clicks are ignored when no menu is open. After any id, including unknown ones, the menu is
	 * dismissed and the field cleared, so the next long press builds a fresh one.
	 */
	private final class ContextMenuClickListener implements View.OnClickListener {
		public void onClick(View v) {
			if (contextMenu != null) {
				switch (v.getId()) {
				case 500:
				case 501:
					handleHitTestAction(hitTestResult, v.getId());
					break;
				case 502:
					BrowserEngine.getInstance().share(getShareBundle());
					break;
				case 503:
					handleHitTest(hitTestResult);
					break;
				case 504:
					copyToClipboard(getUrl());
					break;
				case 607:
					BrowserEngine.getInstance().getTabManager().handleMenuAction(117);
					break;
				case 812:
					String title = getTitle();
			    	String url = getUrl();
			    	String pageUrl = getUrl();
			    	// The current page URL is passed both as the item URL and as the page URL.
			    	CollectHelper.getInstance().collect(
			    			title, url, null, null, pageUrl, 
			    			4);
					break;
				case 700:
					selectText();
					break;
				case 900:
					BrowserEngine.getInstance().openUrl(hitTestResult.getExtra(), (byte) 0, 2);
					break;
				case 901:
					BrowserEngine.getInstance().openUrl(hitTestResult.getExtra(), (byte) 0, 15);
					break;
				case 902:
					BrowserEngine.getInstance().openUrl(hitTestResult.getExtra(), (byte) 0, 2);
					break;
				case 903:
					BrowserEngine.getInstance().getClipboardHistory().setText2(hitTestResult.getExtra());
					ToastHelper.showBottomToast(R.string.hd, Toast.LENGTH_SHORT);
					break;
				case 1000:
					BrowserEngine.getInstance().openUrl(hitTestResult.getExtra(), (byte) 0, 1);
					break;
				case 1001:
					BrowserEngine.getInstance().getIntentHandler().viewUri(hitTestResult.getExtra());
					break;
				case 1002:
					BrowserEngine.getInstance().getClipboardHistory().setText2(hitTestResult.getExtra());
					ToastHelper.showBottomToast(R.string.hd, Toast.LENGTH_SHORT);
					break;
				case 600:
					// Acts only when the last hit was an image or an image link; other hits just
					// close the menu.
					if (hitTestResult==null ||
						(hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE
						&& hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
						break;
					}
					if(!FileUtils.hasSDcard()){   
			    		ToastHelper.showBottomToast(R.string.he, Toast.LENGTH_SHORT);
			    	} else						
		    		saveImage(hitTestResult.getExtra());
					break;
				case 601:
					shareLink(hitTestResult.getExtra());
					break;
				case 605:
					// Set as wallpaper, like the X5 menu's item 605.
					byte[] data = WebViewUtils.decodeImageBytes(hitTestResult.getExtra());
					if (data != null)
						BrowserEngine.getInstance().setWallpaper(android.graphics.BitmapFactory.decodeByteArray(data, 0, data.length));
					break;
				case 606:
					String extra = hitTestResult.getExtra();
					if (!StringUtils.isEmpty(extra))
						ImageViewerWindow.showImageFromUrl(extra);
					break;
				}
				if (contextMenu != null) {
					contextMenu.dismiss();
					contextMenu = null;
				}
			}
		}
	}

	@Override
	public void deactive() {
		// Once destroyed, deactivation does nothing.
		if (!destroyed) {
			clearSelection();
			pauseWebWork();
		}
	}

	@Override
	protected Rect getVisibleRect() {
		// Returns the area below the visible part of an embedded, visible address bar, with right
		// and bottom unbounded; otherwise null. Example: bar height 60 and scrollY 20 give top 40,
		// while scrollY 80 gives -20, which is clamped to 0.
		if (addressBar != null 
				&& isEmbeddedTitleBarEnabled() 
				&& addressBar.getVisibility() == View.VISIBLE) {
			if (visibleRect == null ) {
				visibleRect = new Rect();
			}
			int top = addressBar.getHeight()- getScrollY();
			if (top < 0) top = 0;
			visibleRect.set(0, top, Integer.MAX_VALUE, Integer.MAX_VALUE);
			return visibleRect;
		} else {
			return null;
		}
	}

	@Override
	public void forward() {
		super.goForward();
	}

	@Override
	public String getRestoreUrl() {
		return getRestorableUrl();
	}

	@Override
	public ShareInfo getShareBundle() {
		ShareInfo shareBundle = new ShareInfo(0);
		shareBundle.setTitle(getTitle()).setUrl(getUrl());
		return shareBundle;
	}

	@Override
	public void hideEmbededTitleBar() {
		if (addressBar != null) addressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean isHomePage() {
		return false;
	}

	@Override
	public boolean isSelectMode() {
		return false;
	}

	@Override
	public void onImageLoadConfigChanged() {
		if (!destroyed) {
			boolean useImage = BrowserEngine.getInstance().getTabsController().isImageLoadEnabled();
			try {
				getSettings().setLoadsImagesAutomatically(useImage);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onSkinChanged() {
		
	}

	/**
	 * Built once on first use from the current web page and reused after that.
	 */
	public JsBridge getMenuHelper() {
		if (menuHelper == null) {
			menuHelper = new JsBridge(getWebPage());
		}
		return menuHelper;
	}

	public HashMap<String, String> getMetaData() {
		return metaData;
	}

	public void requestMetaData() {
		// Setting the count to exactly 1 means the next reply brings it to 0 and is stored,
		// whatever came before.
		pendingMetaRequests = 1;
		// getMetaData returns null until a reply arrives after this request. The script sends
		// back only meta tags whose name contains "x5". If the page has none, no reply comes and
		// the data stays null.
		metaData = null;
		// The script returns its result by calling prompt() with the JSON array as the message and
		// the mtt-tagged string as the default value. Any reply therefore arrives through whatever
		// handles prompts, not as a return value here.
		loadUrl("javascript:(function(){var m=" +
				"document.getElementsByTagName('meta'); var rs=[]; for(i=0;i<m.length;i++)" +
				"{if(m[i].name.indexOf('x5')==-1)continue;var data = new Object(); data.name=m[i].name;data.content=m[i].content;rs.push(data)} " +
				"if(rs.length>0)prompt(JSON.stringify(rs), 'mtt:[\"meta\", \"onFound\"]');}.call())");
	}

	@Override
	public boolean needsGetureBackForwardAnimation(int i, boolean b) {
		return true;
	}

	public AddressBarView2 getAddressBar() {
		return addressBar;
	}

	@Override
	public void onActivityPause() {
		if (!destroyed) {
			// pauseTimers acts on all WebViews in the process, not only this one; onActivityResume
			// undoes it with resumeTimers.
			pauseTimers();
			pauseWebWork();
		}
	}

	@Override
	public void onActivityResume() {
		if (!destroyed) {
			resumeTimers();
			resumeWebWork();
		}
	}

	@Override
	public void setWebViewClient(PageEventListener listener) {
		
	}

	@Override
	public void showEmbededTitleBar() {
		if (addressBar != null) {
			addressBar.setVisibility(View.VISIBLE);
			// Layout is requested so the parent re-measures now that the bar takes space again.
			requestLayout();
		}
	}

	/**
	 * The bitmap height is adjusted before drawing. Example: a view of 480x800 with a 60-pixel bar
	 * gives 860 when expanding with a non-embedded bar. Without expansion, with an embedded bar
	 * and scrollY 20, it gives 800 - 40 = 760. RESPECT_WIDTH with maxWidth 240 then scales by 0.5,
	 * producing 240x430 from 860. RESPECT_HEIGHT uses the adjusted height; other modes keep scale
	 * 1.
	 */
	@Override
	public Picture snapshotVisible(int maxWidth, int maxHeight,
			SnapshotMode resizeMode, int expandType) {
		Picture smallPicture = null;
		refreshSkin();
		int width = getWidth();
		int height = getHeight();
		if (width > 0 && height > 0) {
			try {
				boolean expand = (expandType == 2) ? true : false;
				if (expand && !isEmbeddedTitleBarEnabled() && addressBar != null) {
					height += addressBar.getHeight();
				} else if (!expand && isEmbeddedTitleBarEnabled()) {
					height -= getTitleBarOffset();
				}
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(bitmap);
				if (expand && !isEmbeddedTitleBarEnabled() && addressBar != null) {
					addressBar.draw(canvas);
					canvas.translate(0, addressBar.getHeight());
				} else if (!expand && isEmbeddedTitleBarEnabled()) {
					canvas.translate(0, -getTitleBarOffset());
				}
				canvas.translate(- getScrollX() , - getScrollY());
				draw(canvas);
				float scale = 1;
				switch (resizeMode) {
					case RESPECT_WIDTH:
						scale = (float)maxWidth /width;
						break;
					case RESPECT_HEIGHT:
						scale = (float)maxHeight /height;
					default:
						break;
				}
				int scaleWidth = (int)(scale*width); 
				int scaleHeight = (int)(scale*height);
				// A new scaled bitmap is made only when the width changes, and the unscaled one is
				// recycled. The result is then recorded into a Picture of the scaled size.
				if (scaleWidth != width) {
					Bitmap result = Bitmap.createScaledBitmap(bitmap, scaleWidth , scaleHeight , false);
					bitmap.recycle();
					bitmap = result;
				}
				smallPicture = new Picture();
				Canvas smallCanvas = smallPicture.beginRecording(scaleWidth , scaleHeight);
				smallCanvas.drawBitmap(bitmap, 0, 0, null);
				smallPicture.endRecording();
				
			} catch (OutOfMemoryError e) {
				BrowserEngine.getInstance().clearMemory(0);
				smallPicture = null;
			}
		}
		return smallPicture;
	}

	@Override
	public Picture snapshotWholePage(int maxWidth, int maxHeight,
			SnapshotMode resizeMode, int expandType) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			// A view that has not been laid out has zero size, so it is laid out to the engine's
			// width and content height first; capturePicture then records the whole page.
			layout(0, 0, BrowserEngine.getInstance().getWidth2(), BrowserEngine.getInstance().getContentHeight());
		}
		return capturePicture();
	}

	@Override
	public void stopLoading() {
		if (!destroyed) {
			try {
				super.stopLoading();
			} catch (Exception e) {
            
			}
		}
	}
	
	/**
	 * On SDK 9 and later this is true only after a horizontal overscroll clamp in the current
	 * gesture; older SDKs test the scroll offset alone.
	 */
	public boolean isAtLeftEdge() {
		if (overScrolled || DeviceUtils2.getSdkVersion() < 9) {
			return computeHorizontalScrollOffset() <= 0;
		} else {
			return false;
		}
	}

	public boolean isAtRightEdge() {
		if (overScrolled || DeviceUtils2.getSdkVersion() < 9) {
			int webViewContentWidth = computeHorizontalScrollRange();
			// Example: scroll range 1000, width 480 and offset 520 give 1000 >= 1000, so the view
			// is at the right edge.
			return (
					computeHorizontalScrollOffset() + getWidth()) >= webViewContentWidth;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// A negative scrollY is raised to 0 before it reaches the base class, so an overscroll
		// above the top is not applied vertically.
		if (scrollY < 0) {
			scrollY = 0;
		}
		if (clampedX) {
			overScrolled = true;
		} 
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		try {
			super.onScrollChanged(l, t, oldl, oldt);
        } catch (Exception e) {
        }
		
		// The listener is called only when the embedded bar is enabled, and it receives the old
		// position before the new one.
		if (scrollListener != null && isEmbeddedTitleBarEnabled()) {
			scrollListener.onScrolled(this, oldl, oldt, l, t);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stored before the base handles the event, so a long press that follows anchors its menu
		// at the latest position; ACTION_DOWN resets overScrolled for the new gesture.
		touchPoint.set((int)event.getX(), (int)event.getY());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			overScrolled = false;
		}
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
        }
        // When the base handler throws, the event is reported as not consumed.
        return false;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
        } catch (Exception e) {
        }
	}
	
	public boolean isContextMenuShowing() {
		return contextMenu != null && contextMenu.isShowing();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (Exception e) {
        }
	}
	
	@Override
	public boolean performLongClick() {
		boolean handled = false;
		// Kept in the field because the click listener reads it after this method has returned.
		hitTestResult = getHitTestResult();
		if (hitTestResult == null) {
			return handled = super.performLongClick();
		}
		switch (hitTestResult.getType()) {
		// Edit fields and geo results keep the default long-click behavior and get no custom menu.
		case WebView.HitTestResult.EDIT_TEXT_TYPE:
		case WebView.HitTestResult.GEO_TYPE:
			return handled = super.performLongClick();
		}
		// The menu is shown only when a current activity exists and the hit result produces at
		// least one item. Any Throwable is swallowed.
		try {
			{
				Activity ctx = FunctionWindowManager.getInstance().getCurrentActivity();
				int menuType = 5;
				if (ctx != null) {
					contextMenu = new ContextMenuDialog(ctx, this, menuType, null, true);
					contextMenu.setAnchor(getTouchPoint());
					contextMenu.setItemFilter(getMenuListener());
					contextMenu.setOnDismissListener(getOnDismissListener());
					contextMenu.setClickListener(clickListener);
					contextMenu.buildMenuForHitResult(hitTestResult);
					if (contextMenu.getItemCount() > 0) {
						contextMenu.show();
						handled = true;
						onContextMenuShown();
					}
				}
			}
		} catch (Throwable e) {
		}
		return handled;
	}

	@Override
	public void pauseAudio() {
		
	}

	@Override
	public void playAudio() {
		
	}

	@Override
	public void removeSelectionView() {
		
	}
	
	public void clearSelection() {
		try {
		    // getDeclaredMethod with setAccessible reaches a non-public WebView method; if it does
		    // not exist on this platform, the exception is ignored and nothing happens.
		    Method selectionDone = WebView.class.getDeclaredMethod("selectionDone");
		    selectionDone.setAccessible(true);
		    selectionDone.invoke(this);
		} catch (Exception exc) {
			// ignored
		}
	}
	
	void selectText() {
		try {
			WebView.class.getMethod("selectText").invoke(this);
		} catch (Exception e) {
			// Fall back to a shift key when selectText is unavailable
			sendShiftKey(this);
		}
	}

    @Override
    public void refreshSkin() {
        super.refreshSkin();
        
    }
    
    public void resetUserAgent() {
    	WebSettings wsetting = getSettings();
    	// Setting null restores the default user agent, so the app's string is built from the
    	// default rather than from a value set earlier.
    	wsetting.setUserAgentString(null);
    	String UA = SettingsPaths.buildUserAgent(wsetting.getUserAgentString());
    	wsetting.setUserAgentString(UA);
    }
}
