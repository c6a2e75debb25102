package com.tencent.mtt.browser.homepage.nav;

public interface IndexChangeListener {
	/**
	 * Takes the slide animation's current offset, truncated to an int.
	 */
	public void onScrollOffsetChanged(int offset);
}
