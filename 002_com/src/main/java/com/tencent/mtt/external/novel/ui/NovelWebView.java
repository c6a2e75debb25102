/*
 * Hosts one BrowserWebView for novel pages inside a frame layout. If the engine config is ready at
 * construction, it builds the web view and loads the URL at once; otherwise it registers itself as
 * a skin-download listener and leaves the build to a later refresh(). createWebView installs three
 * JavaScript interfaces, the page and chrome clients, and the long-press handling; JS commands
 * from NovelJsExtension reach the public PageListener through onJsCommand. A DelayHandler sets the
 * shared shown and finished flags from delayed messages. Heights set on this container are copied
 * to the web view and its content view by syncLayout.
 */
package com.tencent.mtt.external.novel.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebChromeClient;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.base.webview.DelegatingWebClient;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.WebSettingsWrapper;
import com.tencent.mtt.base.webview.WebViewExtensionClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.jsbridge.PushJsApi;
import com.tencent.mtt.browser.jsbridge2.JsBridge;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.x5.x5webview.SelectionView;
import com.tencent.mtt.external.novel.engine.NovelJsExtension;
import com.tencent.mtt.external.novel.engine.NovelUrlUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 网页容器
 */
public class NovelWebView extends QBFrameLayout implements EngineConfig.SkinDownloadListener, NovelJsExtension.JsCommandListener {
	/**
	 * 页面事件通知
	 */
	public static interface PageListener extends NovelJsExtension.JsCommandListener {
		/**
		 * 页面正在加载
		 * @param url
		 */
		public void onUrlLoaded(String url);
	}
	
	/**
	 * Kept so the web view can be created later, when the engine becomes ready, rather than in the
	 * constructor.
	 */
	Context context;
	BrowserWebView webView;
	String url;
	NovelJsExtension jsExtension = null;
	
	/**
	 * Handed to NovelJsExtension when the web view is built; the short constructor passes 0.
	 */
	int mode = 0;
	
	boolean enabled = true;
		
	/**
	 * Initialised before the constructor body runs, so it already exists when init() can trigger
	 * web view callbacks.
	 */
	DelayHandler handler = new DelayHandler(this);
		
	/**
	 * Set by message 1 after a load error. Each flag blocks the other's path: message 0 runs only
	 * while shown is false, and message 1 only while finished is false.
	 */
	boolean shown;
	boolean finished;
	public NovelWebView(Context context, String url, PortalPage ipage) {
		this(context, url, ipage, 0);
	}
	
	public NovelWebView(Context context, String url, PortalPage ipage, int m) {
		super(context);
		this.context = context;
		this.url = url;
		// Assigned before init() because createWebView passes host to NovelJsExtension and the
		// navigation listener calls it.
		this.host = ipage;
		this.mode = m;
		init();
		
	}
	
	/**
	 * 宿主
	 */
	PortalPage host = null;
		
	/**
	 * Builds and loads immediately only when the engine is ready; otherwise nothing is created
	 * yet, and loadUrl and the null-checked methods do nothing until refresh() runs.
	 */
	private void init() {
		if(EngineConfig.getInstance().isReady()) {
			setupView();
			loadUrl(url);
		}else {
			EngineConfig.getInstance().addListener(this);
		}
		
	}
	
	
	/**
	 * Receives onUrlLoaded and forwarded JS commands; while it is null, both are dropped.
	 */
	public PageListener listener = null;
	
	/**
	 * The -1, -1 parameters are MATCH_PARENT. syncLayout then applies this container's current
	 * height, if one is set, to the new web view.
	 */
	private void setupView() {
		createWebView();
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-1, -1);
		addView(webView, p);
		webView.getContentView().setFocusableInTouchMode(true);
		syncLayout();
	}
	
	private void createWebView() {
		if(webView == null) {
	
			webView = new BrowserWebView(context);
			// Applies a select mode chosen through setSelectMode before the web view existed.
			webView.interceptEnabled = selectable;
			webView.createSelectionView(0); 
			
			// Long presses are routed through WebViewListener, which offsets the hit point and
			// drives the selection menu.
			webView.setChromeClientExtension(new WebViewExtensionClient(webView, 7, new WebViewListener()));
			configureWebView();
			
			DelegatingWebClient delegatingClient = new DelegatingWebClient(webView);
			
			jsExtension = new NovelJsExtension(host, mode);
			// Routes JS commands from the page through onJsCommand to the public listener.
			jsExtension.mJsListener = this;
			webView.addJavascriptInterface(jsExtension, "qbbookshelf");

			webView.attachJsBridge(delegatingClient);
			
			PushJsApi pushBridge = new PushJsApi(delegatingClient);
			webView.addJavascriptInterface(pushBridge, "push");
			
			JsBridge jsBridge = new JsBridge(delegatingClient);
			webView.addJavascriptInterface(jsBridge, "qb_bridge");
			
			// The content background matches the loader's night mode at creation time only.
			int rgb = BrowserEngine.getInstance().getLoader().isNightMode()?Color.BLACK:Color.WHITE;		

			webView.getContentView().setBackgroundColor(rgb);
			
			webView.setNavigationListener(new BrowserWebView.NavigationListener() {

				@Override
				public void onPageChanged(BrowserWebView webView) {
					// host is dereferenced without a check, so it must be non-null whenever a page
					// change is reported.
					PageEventListener listener = host.getListener().getWebViewClient();
					if(listener != null) {
						listener.onPageOpened(host.getListener());
					}
				}
				
			});
			
			webView.setPictureListener(new BrowserWebView.PictureListener() {

				@Override
				public void onPictureReady(BrowserWebView webView, Picture picture) {
					// Each picture callback while shown is false queues another message 0, handled
					// one second later.
					if(!shown) {
						handler.sendEmptyMessageDelayed(0, 1000);
					}
				}

				@Override
				public void onPictureWithContent(BrowserWebView webView,
						Picture picture) {
					
				}
				
			});
			
			webView.setPageClient(new DefaultWebViewClient() {
				
				@Override
				public void onReceivedError(BrowserWebView webView, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(webView, errorCode, description, failingUrl);
					// Message 1 marks the view as shown unless message 0 has already marked it
					// finished.
					handler.sendEmptyMessage(1);
				}
				

				@Override
				public void onPageLoadProgress(BrowserWebView webView,
						String url, int progress) {
					super.onPageLoadProgress(webView, url, progress);
					// Runs on every progress report, not only at completion, so the offset is
					// re-synced as the page loads.
					onPageFinished();
				}


				@Override
				public void onPageStarted(BrowserWebView webView, String url,
						int position, Bitmap icon) {
					super.onPageStarted(webView, url, position, icon);
					if(listener != null) {
						listener.onUrlLoaded(url);
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(BrowserWebView webView,
						String url) {
					boolean ret = false;
					if(!(TextUtils.isEmpty(url) || (!url.startsWith("qb://")))) {
						String source = URLDecoder.decode(UrlUtils.getDataFromQbUrl(url, "url"));
						
						if(URLUtil.isNetworkUrl(source)) {
							NovelWebView.this.webView.loadUrl(source);
						}
						ret = true;
					}else {
						ret = super.shouldOverrideUrlLoading(webView, url);
					}
					return ret;
				}

			});
			
			webView.setChromeClient(new DefaultWebChromeClient() {

				@Override
				public void onReceivedTitle(BrowserWebView webView, String title) {
					handler.sendEmptyMessageDelayed(3, 1000);
					if(!TextUtils.isEmpty(title) && webView != null){
						SearchManager manager = BrowserEngine.getInstance().getBookmarkHelper();
						String url = webView.getUrl();
						// History is recorded only when SearchManager allows this url at its
						// stored position.
						boolean should = SearchManager.isSearchAllowed(url, (byte) manager.getPosition(url));
						if(should) {
							URLDecoder.decode(manager.getOriginalUrl(url));
							// The channel id is applied to the current url, and the history entry
							// points to the novel store page with that url as its parameter.
							String source = NovelUrlUtils.applyChannelId(url, "000400");
							String page = "qb://ext/novel/store";
							if(!TextUtils.isEmpty(source)) {
								page += "?url=" + source;
							}
							
							if(!TextUtils.isEmpty(page)) {
								manager.addHistory(title, page);
							}
						}
	
					}
					super.onReceivedTitle(webView, title);
				}

				@Override
				public boolean onJsAlert(BrowserWebView webView, String url,
						String message, JsResult result) {

					return super.onJsAlert(webView, url, message, result);
				}

				@Override
				public boolean onJsPrompt(BrowserWebView webView, String url,
						String message, String defaultValue, JsPromptResult prompt) {
					return super.onJsPrompt(webView, url, message, defaultValue, prompt);
				}

				@Override
				public boolean onJsConfirm(BrowserWebView webView, String url,
						String message, JsResult result) {
					return super.onJsConfirm(webView, url, message, result);
				}

			});
		}
	
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		if(webView != null) {
			WebSettingsWrapper settings = webView.getWebSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
			if(appSettings != null && webView.getSettingsExtension2() != null) {
				webView.getSettingsExtension2().setFitScreen(appSettings.isFitScreen());
			}
		}
	}
	
	/**
	 * Only clears the back/forward history; it does not stop a load in progress.
	 */
	public void stop() {
		if (webView != null) {
			webView.clearHistory();
		}
	}
	
	/**
	 * Ignored before the web view exists or after destroy(), and for empty URLs.
	 */
	public void loadUrl(String url) {
		if(webView != null && !TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
	
	@Override
	public void onJsCommand(String command, JSONObject object) {
		if(listener != null) {
			listener.onJsCommand(command, object);
		}
	}
	
	/**
	 * Remembered so that createWebView can apply a mode set before the web view is built.
	 */
	boolean selectable = false;
	public void setSelectMode(boolean b) {
		if(webView != null) {
			webView.interceptEnabled = b;
		}
		selectable = b;
	}

	public void reload() {
		if(webView != null) {
			webView.reload();
		}
	} 
	
	/**
	 * Requires a live web view; it throws before creation or after destroy().
	 */
	public String getUrl() {
		return webView.getUrl();
	}
	
	public String getTitle() {
		return webView.getTitle();
	}
	
	/**
	 * Runs the same two steps as init's ready path: build the view, then load the constructor's
	 * url.
	 */
	@Override
	public void refresh() {
		setupView();
		loadUrl(url);
	}
	
	public void goBack() {
		if(webView != null && webView.canGoBack()) {
			webView.goBackPage();
		}
	}
	
	public void goForward() {
		if(webView != null && webView.canGoForward()) {
			webView.goForwardPage();
		}
	}

	
	public boolean canGoBack() {
		return (webView != null)?webView.canGoBack() : false;
	}
	
	public boolean canGoForward() {
		return (webView != null)? webView.canGoForward() : false;
	}
	
	class WebViewListener implements LongClickListener {
		
		@Override
		public void onLongPress(IX5WebViewBase.HitTestResult result) {
			// Moves the hit point down by the top bar height before the selection view sees it,
			// changing the result in place; for example, y 200 with a bar height of 48 becomes
			// 248.
			result.getHitTestPoint().y += NovelTopBar.barHeight;
			SelectionView view = getMenu();
			if(view != null) {
				view.onLongPress(result);
			}
		}
		
		@Override
		public SelectionView getMenu() {
			return webView != null ? webView.getSelectionView() :null;
		}
		
		@Override
		public void dismissMenu() {
			SelectionView menu = getMenu();
			if (menu != null) {
				menu.dismiss();
			}
		}
		
		@Override
		public ShareInfo getShareBundle() {
			return null;
		}
		
		/**
		 * Both the cancel and dismiss listeners clear the text field's long-press state, so either
		 * way of closing the menu resets it.
		 */
		@Override
		public DialogInterface.OnCancelListener getCancelListener() {
			return new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					IX5WebView website = getWebView();
					if (website != null) {
						website.clearTextFieldLongPressStatus();
					}
				}
			};
		}
		
		@Override
		public DialogInterface.OnDismissListener getDismissListener() {
			return new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					IX5WebView website = getWebView();
					if (website != null) {
						website.clearTextFieldLongPressStatus();
					}
				}
			};
		}
		
		/**
		 * Dereferences webView unchecked, so it must not be called after destroy().
		 */
		public IX5WebView getWebView() {
			return webView.getX5WebView();
		}

		@Override
		public void onUrlChanged(String url) {
			
		}
	}

	/**
	 * Copies only the height; width comes from the view's own params, or from a copy of this
	 * container's params when the content view has none. A height of -2 (WRAP_CONTENT) also turns
	 * off scroll bars and touch focus on the content view. Does nothing until this container has
	 * layout params.
	 */
	void syncLayout() {
		ViewGroup.LayoutParams params = getLayoutParams();
		if(webView != null && params != null) {
			ViewGroup.LayoutParams webParams = webView.getLayoutParams();
			if(webParams != null) {
				webParams.height = params.height;
				webView.setLayoutParams(webParams);
			}
			View view = webView.getContentView();
			ViewGroup.LayoutParams contentParams = view.getLayoutParams();
			if(contentParams == null) {
				contentParams = new FrameLayout.LayoutParams(params);
			}else {
				contentParams.height = params.height;
			}
			view.setLayoutParams(contentParams);
			if(params.height == -2) {
				view.setHorizontalScrollBarEnabled(false);
				view.setVerticalScrollBarEnabled(false);
				view.setFocusableInTouchMode(false);
			}
		}
	}
	
	
	/**
	 * Overridden so any later size change also reaches the web view.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		syncLayout();
	}

	@Override
	public void switchSkin() {
		if(webView != null) {
			webView.updateSkin();
		}
	}
	
	public void onPageFinished() {
		webView.forceSyncOffset();
	}
	
	
	public void clearSelection() {
		if (webView != null && webView.getSelectionView() != null) {
			webView.getSelectionView().clearSelection();
		}	
	}
	
	public boolean isSelectMode() {
		return webView != null?webView.isSelectMode():false;
	}
	
	public void applyNightMode() {
		if (webView != null) {
			boolean night = BrowserEngine.getInstance().getTabsController().isNightMode();
			WebSettingsWrapper sett = webView.getWebSettings();
			sett.setNightMode(night);
		}
	}
	
	/**
	 * After this call the null-checked methods become no-ops, while getUrl, getTitle and
	 * onPageFinished would throw.
	 */
	public void destroy() {
		if(webView != null) {
			webView.destroy();
			webView = null;
		}
		
		if(jsExtension != null) {
			jsExtension.destroy();
		}
		
		jsExtension = null;
	}
	
	/**
	 * Static with a weak reference, so queued delayed messages do not keep the view alive;
	 * messages are dropped once it is collected. Its message codes other than 0 and 1 do nothing.
	 */
	static class DelayHandler extends Handler {
		private WeakReference<NovelWebView> hostRef;
		
		public DelayHandler(NovelWebView host) {
			hostRef = new WeakReference<NovelWebView>(host);
		}

		@Override
		public void handleMessage(Message msg) {
			NovelWebView host = hostRef.get();
			if(host != null) {
				switch (msg.what) {
					case 0:{
						if(!host.shown) {
							// A picture arrived and no error marked the page shown, so the page
							// counts as finished and further picture callbacks are stopped.
							host.markFinished();
							if(host.webView != null) {
								host.webView.setPictureListener(null);
							}
						}
						break;
					}
					
					case 1: {
						if(!host.finished) {
							host.shown = true;
							sendEmptyMessageDelayed(2, 2000);
						}
						break;
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Idempotent: only the first call changes the flag.
	 */
	void markFinished() {
		if(!finished) {
			finished = true;
		}
		
	}

}
