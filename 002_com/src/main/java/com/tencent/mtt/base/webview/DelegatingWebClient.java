/*
 * Every getter answers from the bridge host taken in the constructor, and every setter and
 * lifecycle call is passed to it. With the no-argument constructor there is no such host, so
 * getters return null or 0 and the other methods do nothing.
 */
package com.tencent.mtt.base.webview;

import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

/**
 * The JavaScript host of a page in a BrowserWebView, passing each call to the view's own host, and the view's
 * navigation listener: a new page updates the host's address and title.
 */
public class DelegatingWebClient extends JsBridgeHost implements BrowserWebView.NavigationListener {

	protected JsBridgeHost delegate = null;

	public DelegatingWebClient() {
		super();
	}
	
	public DelegatingWebClient(BrowserWebView webView) {
		super();
		// The view's bridge host is fetched before attaching, so the forwarded calls already have
		// a target.
		delegate = webView.getOrCreateJsBridge();
		super.attachWebView(webView);
	}
	
	@Override
	public String getUrl() {
		return delegate == null ? null : delegate.getUrl();
	}

	@Override
	protected void setUrl(String url) {
		// Forwards through the delegate's updateUrl rather than its setUrl.
		if (delegate != null) {
			delegate.updateUrl(url);
		}
	}

	@Override
    public void onReceivedError(String description, int errorCode, String failingUrl, String mimeTipe) {
        if (delegate != null) {
            delegate.onReceivedError(description, errorCode, failingUrl, mimeTipe);
        }
    }
	
	@Override
	public String getTitle() {
		return delegate == null ? null : delegate.getTitle();
	}
	
	@Override
	public void setTitle(String title) {
		if (delegate != null) {
			delegate.setTitle(title);
		}
	}
	
	@Override
	public float getProgress() {
		return delegate == null ? 0f : delegate.getProgress();
	}

	@Override
	public void onAttached() {
		super.onAttached();
		if (delegate != null) {
			delegate.onAttached();
		}
	}

	@Override
	public void onPageChanged(BrowserWebView webView) {
		// Reads the view's current address and title and pushes both to the delegate through
		// setUrl and setTitle.
		setUrl(webView.getUrl());
		setTitle(webView.getTitle());
	}

	@Override
	public void onDetached() {
		if (delegate != null) {
			delegate.onDetached();
		}
	}
}
