/*
 * A fixed-height, full-width card that shows a centred, square loading animation. The animation is
 * drawn at reduced opacity in night mode.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

public class NavLoadingCard extends QBRelativeLayout {
	private LoadingView iconView;
	public NavLoadingCard(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * Night mode draws the icon at 77/255 opacity; otherwise it is fully opaque.
	 */
	private void applyIconAlpha() {
		boolean isNightMode = BrowserEngine.getInstance().getLoader()
				.isNightMode();
		float alpha = isNightMode ? 0.3019607843137255f : 1.0f;
		ViewAlphaHelper.setAlpha(iconView, alpha);
	}
	
	private void initViews(Context context) {
		setGravity(Gravity.CENTER);
		int height = ResourceHelper.getDimensionPixelSize(R.dimen.dh);
		ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		setLayoutParams(param);

		// The icon is square, dim pixels on each side.
		int dim = ResourceHelper.getDimensionPixelSize(R.dimen.c6);
		iconView = new LoadingView(context, LoadingView.LoadingViewMode.ImageTopTextBottom, false);
		Drawable fd = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_loading_fg_normal);
		iconView.setLoadingDrawable(fd);
		// Loading starts as soon as the card is built.
		iconView.startLoading();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dim, dim);
		addView(iconView, params);

		applyIconAlpha();
	}

	/**
	 * Re-applies the alpha after a skin switch so it follows the current night-mode setting.
	 */
	@Override
	public void switchSkin() {
		super.switchSkin();
		applyIconAlpha();
	}
}
