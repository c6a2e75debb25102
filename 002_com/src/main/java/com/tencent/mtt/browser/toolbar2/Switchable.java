/*
 * Declares one method, setSwitched, that takes a boolean.
 */
package com.tencent.mtt.browser.toolbar2;

public interface Switchable {
	void setSwitched(boolean param);
}
