package com.tencent.mtt.browser.homepage.nav;

public interface IndexChangeListener {
	/**
	 * Takes one int style code. What each value means is up to the implementer.
	 */
	public void onKeyDown2(int style);
}
