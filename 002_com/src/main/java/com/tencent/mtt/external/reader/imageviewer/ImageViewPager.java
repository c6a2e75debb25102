/*
 * Pager used by the image adapters; it only passes the context to TabPagerLayout.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.content.Context;

import com.tencent.mtt.uifw2.base.ui.viewpager.TabPagerLayout;

public class ImageViewPager extends TabPagerLayout {

	public ImageViewPager(Context context) {
		super(context);
	}

}
