/*
 * Host contract for the page URL, titles, read-mode state and exit.
 */
package com.tencent.mtt.browser.x5.readmode;

public interface ReadModeHost {
	public void setPageUrl(String url);

	public String getPageTitle(String url);

	public boolean isInReadMode();

	public void exitReadMode();
}
