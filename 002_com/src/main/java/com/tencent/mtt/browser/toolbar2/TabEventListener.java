/*
 * Declares callbacks about a BrowserTab's lifecycle (attached, detached, selected, closed) and its
 * content: title changes, errors with code, description and failing URL, and navigations with the
 * BrowserPage and a string-to-string map of extras.
 */
package com.tencent.mtt.browser.toolbar2;

import java.util.HashMap;

public interface TabEventListener {
	public void onTabAttached(BrowserTab tab);

	public void onTabDetached(BrowserTab tab);

	public void onTabTitleChanged(BrowserTab controller, String title);

	public void onTabNavigated(BrowserTab controller, BrowserPage page, HashMap<String, String> extra);

	public void onTabError(BrowserTab controller, int errorCode, String description, String failingUrl);

	public void onTabClosed(BrowserTab tab);

	public void onTabSelected(BrowserTab tab);
}
