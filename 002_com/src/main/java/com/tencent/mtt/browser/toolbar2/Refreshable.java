package com.tencent.mtt.browser.toolbar2;

/**
 * Objects that RefreshDispatcher asks to detach their content.
 */
public interface Refreshable {
	public void detachContent();
}
