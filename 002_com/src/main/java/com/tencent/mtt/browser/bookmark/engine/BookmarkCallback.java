package com.tencent.mtt.browser.bookmark.engine;

import java.util.ArrayList;

/**
 * 收藏夹改变回调接口
 */
public interface BookmarkCallback {
	/*
	 * 收藏夹改变通知
	 */
	abstract public void onBookmarksChanged(Bookmark item,
			ArrayList<Bookmark> items);
}
