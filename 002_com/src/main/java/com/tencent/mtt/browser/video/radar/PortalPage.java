/*
 * A header view that shows one title filling its whole area over a themed background. The
 * constructor sets the background first, then builds the label with a themed text color and end
 * ellipsis. switchSkin repeats the background choice and the color lookup so both follow a theme
 * change.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

public class PortalPage extends QBRelativeLayout {

	
	QBImageTextView titleLabel = null;
	public PortalPage(Context context, String title) {
		super(context);
		updateBackground();
		titleLabel = new QBImageTextView(context);
		titleLabel.setTextSize(ResourceHelper
				.getDimensionPixelOffset(R.dimen.hp));
		titleLabel.setTextId("theme_color_functionwindow_title_text");
		titleLabel.textView.setEllipsize(TextUtils.TruncateAt.END);
		titleLabel.setText(title);
		addView(titleLabel, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Uses the landscape bar drawable when the engine is in landscape and that drawable resolves,
	 * and falls back to the normal one otherwise. The wallpaper drawable overrides either choice
	 * when the loader reports a wallpaper.
	 */
	private void updateBackground() {
		Drawable drawable = null;
		if (BrowserEngine.getInstance().isLandscape()) {
		 drawable = ResourceHelper
				.getDrawable(com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal_land);
		}
		if (drawable == null)
		 drawable = ResourceHelper
				.getDrawable(com.tencent.mtt.R.drawable.theme_titlebar_bkg_normal);
		if (BrowserEngine.getInstance().getLoader().hasWallpaper) {
			drawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_bkg_normal);
		}
		setBackgroundDrawable(drawable);
	}




	public void switchSkin() {
		updateBackground();
		this.titleLabel.setTextId("theme_color_functionwindow_title_text");
		super.switchSkin();
	}
}
