/*
 * Callback that receives the old and new positions of a moved list item.
 */
package com.tencent.mtt.browser.bookmark.ui;

public interface BookmarkChangeListener
{
	void onItemMoved(int src, int dst);
}
