/*
 * Keeps one process-wide list of sniffed video links (URL, title, MIME type), synchronized on the
 * list itself, and updates the video playback state of the current browser page. Items are only
 * appended when no match is found: addItem matches by equals and addNewItem by equal fields.
 * getActiveTab looks up the engine's current page; addIfActive, stopActiveTab and applyToActiveTab
 * act only on that page. The last two return early while the list is empty.
 */
package com.tencent.mtt.browser.video.sniff;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;

public class SniffCache
{
	private static final ArrayList<SniffItem> sniffedItems = new ArrayList();

	/**
	 * Returns null when webView is null, when there is no current page, when that page is still
	 * loading, or when it hosts a different web view.
	 */
	private static X5PageContainer getActiveTab(IX5WebView webView, BrowserEngine engine) {
		X5PageContainer tab = null;
		if (webView != null) {
			tab = BrowserEngine.getInstance().getWebViewPage();
			if ((tab != null)
					&& ((tab.isLoading())
					|| (tab.getWebViewOrNull() != webView))){
				tab = null;
			}
		}
		return tab;
	}

	public static ArrayList<SniffItem> getItems() {
		synchronized (sniffedItems) {
			// Hands out a copy, so callers can iterate while other threads add to or clear the
			// shared list.
			return new ArrayList<SniffItem>(sniffedItems);
		}
	}

	public static void addItem(SniffItem item) {
		synchronized (sniffedItems) {
			for (SniffItem i : sniffedItems) {
				// SniffItem does not override equals, so this only rejects the very same instance
				// being added twice.
				if (i.equals(item)) {
					return;
				}
			}
			sniffedItems.add(item);
		}
	}

	public static void addIfActive(IX5WebView webView, BrowserEngine engine, String url, String title, String mime)
	{
		X5PageContainer tab = getActiveTab(webView, engine);
		if (tab != null)
			addNewItem(url, title, mime);
	}

	public static void stopActiveTab(IX5WebView webView, BrowserEngine engine, boolean fullstop)
	{
		// With an empty list the page is left untouched; with fullstop the list is emptied before
		// the page is updated.
		synchronized (sniffedItems) {
			if (sniffedItems.isEmpty())
				return;
			if (fullstop)
				sniffedItems.clear();
		}
		// The page lookup and update happen after the lock is released.
		X5PageContainer tab = getActiveTab(webView, engine);
		if (tab != null)
			tab.updateVideoPlayback(false, true, false);
	}

	public static void applyToActiveTab(IX5WebView webView, BrowserEngine engine, boolean enable, boolean needAnimation)
	{
		synchronized (sniffedItems) {
			if (sniffedItems.isEmpty())
				return;
		}
		X5PageContainer tab = getActiveTab(webView, engine);
		if (tab != null)
			tab.updateVideoPlayback(true, enable, needAnimation);
		else if ((getItems() != null) && (getItems().size() > 0) && (webView == null)) {
		}
	}

	public static void addNewItem(String url, String title, String mime)
	{
		SniffItem item = new SniffItem();
		item.url = url;
		item.title = title;
		item.mimeType = mime;
		synchronized (sniffedItems) {
			for (SniffItem i : sniffedItems) {
				// isSameItem is false whenever a field of the new item is null, so such items are
				// always appended.
				if (SniffItem.isSameItem(item, i)) {
					return;
				}
			}
			sniffedItems.add(item);
		}
	}

	public static class SniffItem {
		public String url = "";
		public String title = "";
		public String mimeType = "";

		public static boolean isSameItem(SniffItem item1, SniffItem item2)
        {
			return (item1 != null) && (item2 != null) && (item1.url != null) && (item1.url.equals(item2.url)) && (item1.title != null) && (item1.title.equals(item2.title)) && (item1.mimeType != null) && (item1.mimeType.equals(item2.mimeType));
		}
	}
}
