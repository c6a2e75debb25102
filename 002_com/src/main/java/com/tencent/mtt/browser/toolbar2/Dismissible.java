/*
 * Declares one no-argument method, dismiss2, for implementing types.
 */
package com.tencent.mtt.browser.toolbar2;

public interface Dismissible {
	void dismiss2();
}
