/*
 * Hosts the skin store web page and relays skin events between the native skin manager and the
 * page. Registered as a ValueSink with the skin manager, it turns unzip, delete and switch events
 * into JavaScript calls posted to the main looper. The page client throttles navigation, hands
 * new-page links to the settings callback and serves cached resources. onPageShown loads the start
 * URL once; detaching unregisters the view and destroys the web view.
 */
package com.tencent.mtt.browser.skin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.resource.ValueSink;
import com.tencent.mtt.base.resource.WebSkinCache;
import com.tencent.mtt.base.webview.WebSettingsWrapper;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.base.webview.DelegatingWebClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.SettingActionListener;
import com.tencent.mtt.browser.setting.SettingsPageLifecycle;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class SkinStoreView extends FrameLayout implements ValueSink , EngineConfig.SkinDownloadListener, SettingsPageLifecycle {

	private SettingActionListener callback;
	BrowserWebView webView;
    private boolean firstLoad = true;
	private SkinManager dataManager;
	private Bundle arguments;
    private PageStack functionWindow;
    private boolean clearCacheOnDetach = false;
	
	/**
	 * Compared with the hash of a switched skin to decide whether to close the window; while it
	 * keeps its default of -1, no switch closes it.
	 */
	public int currentSkinIndex=-1;
	
	public class StoreWebClient extends DefaultWebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(BrowserWebView view, String url) {
			// The default of true consumes the URL, so any navigation within 500 ms of the last
			// accepted one is dropped.
			boolean ret = true;
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastNavigationTime > 500) {
				lastNavigationTime = currentTime;
				// Links marked isnewpage=true are not loaded here. The URL goes to the callback as
				// action 35, with the titlename value, read up to the next '&' and decoded, added
				// only when non-empty.
				if (!TextUtils.isEmpty(url) && url.contains("isnewpage=true")) {
					Bundle b = new Bundle();
					b.putString("card_store_url",  url);
					if (url.contains("titlename=")) {
						final String tmpUrl = url.toLowerCase();
						String title = UrlUtils.decode(UrlUtils.getValueByKey(url, tmpUrl, "titlename=", '&'));
						if (!TextUtils.isEmpty(title))
							b.putString("card_store_name", title);
					}
					notifyCallback(35, b);
				}
				else {
					ret = super.shouldOverrideUrlLoading(view, url);
				}
			}
			return ret;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(BrowserWebView view, String url) {
			// A cached response from WebSkinCache replaces the request; on a miss the default
			// client handles it.
			WebResourceResponse response = WebSkinCache.getInstance().getCachedResponse(url);
			if (response == null) {
				return super.shouldInterceptRequest(view, url);
			} else {
				return response;
			}
		}
	}

	public SkinStoreView(Context context, Bundle configData, PageStack functionWindow) {
		super(context);
		this.arguments = configData;
		this.functionWindow = functionWindow;
		init();
	}
	
	private void notifyCallback(int actionId, Bundle data) {
		if (callback != null) {
			callback.onAction(actionId, data);
		}
	}

	private void init() {
		dataManager = BrowserEngine.getInstance().getLoader();
		dataManager.addListener(this);
		// The web view is added now only when the engine config is ready; otherwise this registers
		// as its listener, and the first onPageShown below skips loading because webView is null.
		if (EngineConfig.getInstance().isReady()) {
			addWebView();
		} else {
			EngineConfig.getInstance().addListener(this);			
		}
		onPageShown();
	}

	private void addWebView() {
		createWebView();
		FrameLayout.LayoutParams lp = new LayoutParams(-1,-1);
		addView(webView, lp);
		webView.getContentView().setFocusableInTouchMode(true);
		webView.getContentView().setBackgroundColor(ResourceHelper.getColor(R.color.theme_home_color_bkg));
	}
	
	private void createWebView() {
		// Creates the view only once; later calls keep the existing one.
		if (webView == null) {
			webView = new BrowserWebView(BrowserEngine.getInstance().getContext());
			configureWebView();			
			webView.getWebSettings().setAppCachePath(SettingsPaths.getPath(0));
            DelegatingWebClient client = new DelegatingWebClient(webView);
            webView.setNavigationListener(client);
			webView.setPageClient(new StoreWebClient());
			webView.getWebSettings().setAppCacheEnabled(true);
		}
	}
	
    @SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
        if (webView != null) {
            WebSettingsWrapper webSettings = webView.getWebSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
			AppSettings settings = BrowserEngine.getInstance().getPreferences();
			if ((settings != null) && (webView.getSettingsExtension2() != null)) {
				webView.getSettingsExtension2().setFitScreen(settings.isFitScreen());
			}
        }
    }

	public void refreshBackground() {
		if (webView != null) {
			webView.updateSkin();
			webView.getContentView().setBackgroundColor(ResourceHelper.getColor(R.color.theme_home_color_bkg));
			webView.getContentView().postInvalidate();
		}
	}

	public void setActionListener(SettingActionListener callback) {
		this.callback = callback;
	}
	
	/**
	 * Posting to the main looper keeps loadUrl on the main thread whichever thread delivers the
	 * event; the path is passed to the page's unzip handler, as addEntry also does.
	 */
	@Override
	public void putEntry(int resourceId, final String absPath) {
		new Handler(Looper.getMainLooper()).post(new Runnable() { 
			@Override 
			public void run() {
				if (webView != null) {
					webView.loadUrl("javascript:x5onSkinUnzip(\"" + absPath + "\");");
				}
			}
		});
	}

	@Override
	public void putGroup(String groupName) {
	}

	//delete skin complete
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

	// switch skin complete
	@Override
	public void removeGroup(final String groupName) {
		// After notifying the page, a check is scheduled 500 ms later; removing earlier messages
		// first means only the latest switch gets checked.
		new Handler(Looper.getMainLooper()).post(new Runnable() { 
			@Override 
			public void run() {
				if (webView != null) {
					webView.loadUrl("javascript:x5onSkinSwitch(\"" + groupName + "\");");
				}
			}
		});
		messageHandler.removeMessages(327681);
		Message kickRetry = messageHandler.obtainMessage(327681, groupName);
		messageHandler.sendMessageDelayed(kickRetry, 500);
	}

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

	@Override
	public void updateEntry(int resourceId, String absPath) {
	}

	@Override
	public void onReady() {
	}

	@Override
	public void storeEntry(int resourceId, String absPath) {
	}

	@Override
	public void recordEntry(int resourceId, String absPath) {
	}

	@Override
	public void onStart() {
		
	}

	long lastNavigationTime = 0;
	
	@Override
	public void onPageShown() {
        if (functionWindow != null) {
        	functionWindow.setHostVisible(false);
        }
        // Undone by the matching unregister in onPageHidden.
        BrowserEngine.getInstance().getSettingManager().register(null, 3, 1);
		// Loads only once, and only after the web view exists; the URL comes from card_store_url,
		// and the presence of cache_flag marks the cache for clearing on detach.
		if (firstLoad && (webView != null)) {
			firstLoad = false;

			String url = "";
			if (arguments != null) {
				if (arguments.containsKey("card_store_url")) {
					url = arguments.getString("card_store_url");
				}
				if (arguments.containsKey("cache_flag")) {
					clearCacheOnDetach = true;
				}
			}
			webView.loadUrl(url);
		}
	}
	
    Handler messageHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            switch (msg.what) {
            // Same id as the 327681 posted by removeGroup. The window exits only when the switched
            // skin's hash is found and equals currentSkinIndex.
            case 0x50001: {
            	if ((obj != null) && (obj instanceof String)) {
            		int idx = BrowserEngine.getInstance().getLoader().getSkinHash((String)obj);
            		if ((idx != -1) && (idx == currentSkinIndex)) {
            			functionWindow.exitWindow();
            		}
            	}
            	break;
            }
            default:
                break;
            }
        }
    };

	@Override
	public void onPageHidden() {
		// Drops a pending switch check, so a hidden page cannot exit the window later.
		messageHandler.removeMessages(327681);
        if (functionWindow != null) {
        	functionWindow.setHostVisible(true);
        }
        BrowserEngine.getInstance().getSettingManager().unregister(null, 3, 1);
	}

	@Override
	public boolean onBackPressed() {
		// Cancels the switch check and returns false, leaving back handling to the caller.
		messageHandler.removeMessages(327681);
        return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The cache is cleared before the detach proceeds; the listener is removed before the web
		// view is destroyed, so later skin events find no view to call.
		if (clearCacheOnDetach) {
			BrowserEngine.getInstance().getCacheManager().clear();
		}
		super.onDetachedFromWindow();
		dataManager.removeListener(this);
		if (webView != null) {
			removeView(webView);
			webView.destroy();
		}
	}

	@Override
	public void onStop() {
		
	}
 
}
