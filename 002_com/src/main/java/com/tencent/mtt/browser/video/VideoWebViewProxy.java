/*
 * Adapts a BrowserWebView to the video module's web view interface. The constructor installs a
 * page client that forwards error, progress, page-start and URL-override callbacks to the
 * currently set IVideoWebViewClient. The other methods delegate to the web view until destroy
 * drops it.
 */
package com.tencent.mtt.browser.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewClient;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

public class VideoWebViewProxy implements IVideoWebViewProxy {
	
	private BrowserWebView webView;
	/**
	 * May be null or replaced at any time. Each callback reads it when it fires, so a client set
	 * after construction still receives events.
	 */
	private IVideoWebViewClient videoClient;

	public VideoWebViewProxy(Context ctx) {
		webView = new BrowserWebView(ctx);
		webView.setPageClient(new DefaultWebViewClient() {

			@Override
			public void onReceivedError(BrowserWebView view, int errorCode, String description, String failingUrl) {
				if (videoClient != null) {
					videoClient.onReceivedError(errorCode, description, failingUrl);
				}
			}

			@Override
			public void onPageLoadProgress(BrowserWebView view, String url, int progress) {
				if (videoClient != null) {
					videoClient.onPageFinished(url);
				}
			}

			@Override
			public void onPageStarted(BrowserWebView view, String url, int userRequest, Bitmap favicon) {
				if (videoClient != null) {
					videoClient.onPageStarted(url, favicon);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(BrowserWebView view, String url) {
				// With no client this returns false, so the web view loads the URL itself.
				return videoClient != null ? videoClient.shouldOverrideUrlLoading(VideoWebViewProxy.this, url) : false;
			}

		});
	}

	@Override
	public void addJavascriptInterface(Object object, String name) {
		if (webView != null) {
			webView.addJavascriptInterface(object, name);
		}
	}

	@Override
	public void destroy() {
		// After destroy the field is null, so loadUrl and addJavascriptInterface do nothing and
		// getView returns null.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public View getView() {
		return webView;
	}

	@Override
	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void setVideoWebViewClient(IVideoWebViewClient client) {
		this.videoClient = client;
	}

}
