/*
 * Implemented by views that can show or hide an embedded title bar.
 */
package com.tencent.mtt.browser.toolbar2;

public interface TitleBarVisibility {
	
	void showEmbededTitleBar();

	void hideEmbededTitleBar();
	
}
