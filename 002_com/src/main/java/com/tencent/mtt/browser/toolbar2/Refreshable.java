package com.tencent.mtt.browser.toolbar2;

/**
 * Objects that RefreshDispatcher tells when the browser exits to the background.
 */
public interface Refreshable {
	public void onExitToBackground();
}
