/*
 * A non-interactive list row that fills its parent and draws only the bookmark space background
 * colour, with clicks and long clicks disabled.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class SpaceItemView extends QBListItemContent {
	public SpaceItemView(Context context) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		setBackgroundNormalIds(ViewBackgroundHelper.NONE,
				"theme_bookmark_space_item_bkg_color_normal");
		setClickable(false);
		setLongClickable(false);
	}
}
