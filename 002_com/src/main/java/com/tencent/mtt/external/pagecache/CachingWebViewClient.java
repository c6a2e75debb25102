/*
 * Turns BrowserWebView client callbacks into BrowserPage-level PageEventListener calls. The page
 * passed on is the view itself when it is a BrowserPage, and the tab given at construction
 * otherwise. Errors, progress and URL override decisions go to pageDelegate. Page starts and load
 * progress go out to the registered CallbackAdapters: a web-view page start reaches them as
 * onIconReceived with the cached icon, and each load-progress report reaches them as
 * onPageStarted. After release(), calls through the delegate do nothing and the adapters are no
 * longer called.
 */
package com.tencent.mtt.external.pagecache;

import android.graphics.Bitmap;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.urlhandler.UrlDispatcher;

import java.util.HashSet;

/**
 * Turns web view callbacks into BrowserPage events for pageDelegate and the registered callbacks.
 */
public class CachingWebViewClient extends DefaultWebViewClient implements BrowserWebView.NavigationListener, PageEventListener {

	/**
	 * Its methods are empty defaults, so a subclass overrides only what it needs. Adapters are
	 * kept in a HashSet, so registering an equal instance twice still means one call per event.
	 */
	public static class CallbackAdapter {
		public void onPageStarted(BrowserPage page, String url) {}
		public void onIconReceived(BrowserPage page, String url, Bitmap icon) {}
	}

	/**
	 * May be null. Every call through it checks for null first, and release() sets it to null.
	 */
	PageEventListener pageDelegate = null;
	
	/**
	 * Fallback page used when a callback's view is not a BrowserPage, or is null.
	 */
	BrowserPage currentTab = null;
	
	HashSet<CallbackAdapter> callbacks = new HashSet<CallbackAdapter>();
	
	public CachingWebViewClient(BrowserPage currentTab, PageEventListener delegate) {
		this.currentTab = currentTab;
		this.pageDelegate = delegate;
	}
	
	/**
	 * Empty hook; onPageChanged and onPageOpened both end here.
	 */
	public void notifyPageChanged() {
	}

	@Override
	public void onPageChanged(BrowserWebView view) {
		notifyPageChanged();
	}
	
	@Override
	public void onReceivedError(BrowserWebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		onReceivedError(((view instanceof BrowserPage) ? ((BrowserPage)view) : currentTab),
				errorCode, description, failingUrl);
	}
	
	@Override
	public void onPageLoadProgress(BrowserWebView view, String url, int progress) {
		super.onPageLoadProgress(view, url, progress);
		// Every progress report is forwarded, so an adapter's onPageStarted runs once per progress
		// step, not once per load.
		onPageLoaded(((view instanceof BrowserPage) ? ((BrowserPage)view) : currentTab), url);
	}

	@Override
	public void onPageStarted(BrowserWebView view, String url, int timing,
			Bitmap cachedIcon) {
		super.onPageStarted(view, url, timing, cachedIcon);
		onPageStarted(((view instanceof BrowserPage) ? ((BrowserPage)view) : currentTab), url, cachedIcon);
	}

	@Override
	public void onPageOpened(BrowserPage view) {
		notifyPageChanged();
	}

	@Override
	public void onProgressChanged(BrowserPage view, int progress) {
		if (pageDelegate != null) {
			pageDelegate.onProgressChanged(view, progress);
		}
	}

	@Override
	public void onReceivedError(BrowserPage view, int errorCode,
			String description, String failingUrl) {
         if (pageDelegate != null) {
        	 pageDelegate.onReceivedError(view, errorCode, description, failingUrl);
         }
	}

	@Override
	public void onPageFinished(BrowserPage view, String url) {
	}

	@Override
	public void onPageStarted(BrowserPage view, String url,
			Bitmap cachedIcon) {
		if (view == null) {
			view = currentTab;
		}
		// Iterates the live HashSet, so calling addCallback from inside an adapter during this
		// loop throws ConcurrentModificationException.
		for (CallbackAdapter ca : callbacks) {
			ca.onIconReceived(view, url, cachedIcon);
		}
	}
	
	public void addCallback(CallbackAdapter callback) {
		if (callback != null) {
			callbacks.add(callback);
		}
	}

	/**
	 * Registered adapters and the delegate are dropped; currentTab is kept.
	 */
	public void release() {
		callbacks.clear();
		pageDelegate = null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(BrowserWebView view, String url) {
		// The base client decides first. The page-level chain runs only when the base client does
		// not handle the URL.
		boolean result = super.shouldOverrideUrlLoading(view, url);
		if (!result) {
			result = shouldOverrideUrl(((view instanceof BrowserPage) ? ((BrowserPage)view) : currentTab), url);
		}
		return result;
	}

	@Override
	public boolean shouldOverrideUrl(BrowserPage view, String url) {
		// The delegate always receives currentTab, not the view argument.
		boolean result = pageDelegate != null && pageDelegate.shouldOverrideUrl(currentTab, url);
		if (result) {
			return true;
		}
		// A null URL, or one that normalizes to empty, falls through to the final return true, so
		// the view does not load it.
		if ( url != null && !StringUtils.isEmpty(UrlDispatcher.normalizeUrl(url))) {
			if(BrowserEngine.getInstance().getIntentHandler().handleUrl(url))
			{
				return true;
			}
			
			String lowerUrl = url.toLowerCase();
			// "faketel:" URLs, in any letter case, are consumed without any further action.
			if (lowerUrl.startsWith("faketel:"))
			{
				return true;
			}
			
			// web urls stay in the view, everything else is dispatched
			if (UrlUtils2.isWebUrl(url))
			{
				return false;
			}
			
	        // Any non-web URL is passed to the intent handler's openExternalUri and consumed.
	        BrowserEngine.getInstance().getIntentHandler().openExternalUri(url);
	        return true;
		}
		return true;
	}

	@Override
	public void onPageLoaded(BrowserPage page, String url) {
		if (page == null) {
			page = currentTab;
		}
		for (CallbackAdapter ca : callbacks) {
			ca.onPageStarted(page, url);
		}
	}

}
