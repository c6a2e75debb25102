/*
 * Declares page callbacks for load start and finish, progress, URL override decisions, opening,
 * loading and errors, each given the BrowserPage it concerns. Only onReceivedTitle has a default
 * body, so implementers may skip it.
 */
package com.tencent.mtt.browser.toolbar2;

import android.graphics.Bitmap;

public interface PageEventListener {

	public void onPageStarted(BrowserPage page, String url, Bitmap icon);

	public void onPageFinished(BrowserPage page, String url);

	public void onProgressChanged(BrowserPage page, int progress);

	public boolean shouldOverrideUrl(BrowserPage page, String url);

	public void onPageOpened(BrowserPage page);

	public void onPageLoaded(BrowserPage page, String url);

	public void onReceivedError(BrowserPage page, int errorCode, String description, String failingUrl);

	/** The page's title changed; listeners that keep no title ignore it. */
	public default void onReceivedTitle(BrowserPage page, String title) {
	}
}
