/*
 * Callback that receives a view's new left, top, right and bottom bounds.
 */
package com.tencent.mtt.browser.homepage.nav;

public interface LayoutChangeListener {

	public void onBoundsChanged(int l, int t, int r, int b);
}
