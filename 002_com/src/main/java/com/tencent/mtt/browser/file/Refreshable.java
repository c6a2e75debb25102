/*
 * A hook the page container calls to make a page reload its content.
 */
package com.tencent.mtt.browser.file;

public interface Refreshable {

	public void refresh();
}
