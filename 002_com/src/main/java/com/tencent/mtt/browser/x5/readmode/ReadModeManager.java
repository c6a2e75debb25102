/*
 * Holds process-wide read-mode state in a lazily created singleton: the current URL, the URLs
 * already handled, an index-to-URL page map, and one ReadModeView listener. Most calls forward to
 * that listener and do nothing while it is null. setListener must run before putPage, openPage or
 * reportPageCount, because it creates the page map. Each new listener starts with an empty map.
 */
package com.tencent.mtt.browser.x5.readmode;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.HashMap;

public class ReadModeManager {
	private static ReadModeManager instance;
	private String currentUrl = "";
	private HashMap<String, Boolean> handledUrls = new HashMap<String, Boolean>();
	private HashMap<String, String> pages;
	public static long autoDismissDelay = 3000;
	private ReadModeView listener;

	private ReadModeManager() {
	}

	public static synchronized ReadModeManager getInstance() {
		if (instance == null) {
			instance = new ReadModeManager();
		}

		return instance;
	}

	public static boolean isSupportedUrl(String url) {
		// These are prefix checks only; a null URL is neither supported nor special.
		return url != null && (url.startsWith("111") || url.startsWith("114"));
	}

	public static boolean isSpecialUrl(String url) {
		return url != null && url.startsWith("163");
	}

	public void scheduleDismiss(long time) {
		if (listener != null) {
			listener.addSavedBytes(time);
		}
	}

	public void setListener(ReadModeView l) {
		listener = l;
		pages = null;
		pages = new HashMap<String, String>();
	}

	public ReadModeView getListener() {
		return listener;
	}

	public void reportPage(IX5WebView webview, HashMap<String, String> page) {
		if (listener != null) {
			try {
				// Exceptions thrown by the listener are swallowed, so a failure while handling
				// page data never reaches the caller.
				listener.onPageDataReceived(webview, page);
			} catch (Exception e) {

			}
		}
	}

	public void openPage(String index) {
		String url = pages.get(index);
		if (listener != null) {
			listener.loadSourceUrl(url);
		}
	}

	public void putPage(String index, String url) {
		pages.put(index, url);
	}

	public void hide() {
		if (listener != null) {
			listener.scheduleNextPage();
		}
	}

	public void setCurrentUrl(String url) {
		currentUrl = url;
	}

	public void reportPageCount() {
		// Opens the page stored under the current map size as its key. For example, with three
		// pages stored it uses index "3".
		openPage(String.valueOf(pages.size()));
	}

	private boolean enabled = true;

	/** The reader setting: while it is off no page is offered read mode. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isNotHandled(String url) {
		// While reading is disabled every URL counts as handled. Otherwise a URL is not handled
		// until it is passed to markHandled.
		return enabled && !handledUrls.containsKey(url);
	}

	public void finish() {
		if (listener != null) {
			listener.onReadModeFinished();
		}
	}

	public void markHandled(String url) {
		handledUrls.put(url, true);
	}

	public String getCurrentUrl() {
		return currentUrl;
	}
}
