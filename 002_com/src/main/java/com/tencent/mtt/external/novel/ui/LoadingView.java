/*
 * Shows a full-size loading panel: a stretched background image view sits under a centred
 * horizontal strip that holds a spinner with text, and the spinner starts as soon as the panel is
 * built. setState picks one of two looks and sets the message: mode 0 is plain or skin-textured,
 * and mode 1 is dimmed with a card behind the strip. switchSkin reapplies the background colour
 * for the stored mode after a theme change. enable stops the spinner and drops it; after that,
 * setState returns at once, while switchSkin still repaints the background.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class LoadingView extends QBRelativeLayout {

	int progressSize = 0;
	Context context = null;
	SkinLinearLayout contentLayout = null;
	com.tencent.mtt.uifw2.base.ui.widget.LoadingView progressView = null;
	int mode = 0;
	/**
	 * The value 0xFFFFFFFF (opaque white) in bgColor and textColor means unset: setState and
	 * switchSkin then use the theme colour or the text colour key instead, so an explicit pure
	 * white cannot be chosen.
	 */
	int bgColor = 0xFFFFFFFF;
	int textColor = 0xFFFFFFFF;
	/**
	 * Only 4 and 5 have an effect: in mode 0, outside night mode, they select the parchment or the
	 * eye-shield tiled background.
	 */
	int skinType = -1;
	private QBImageView2 backgroundView; // 背景底图

	public LoadingView(Context context) {
		super(context);
		this.context = context;
		// The panel is disabled but clickable, so taps on it are consumed here and do not reach
		// views underneath.
		this.setEnabled(false);
		this.setClickable(true);

		int height = ResourceHelper.getDimensionPixelSize(R.dimen.v7);
		progressSize = ResourceHelper
				.getDimensionPixelSize(R.dimen.ahi);

		backgroundView = new QBImageView2(this.context);
		android.widget.RelativeLayout.LayoutParams bgparam =
				new android.widget.RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
		backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Added first, so it is drawn beneath the content strip.
		addView(backgroundView, bgparam);

		contentLayout = new SkinLinearLayout(this.context);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER);

		android.widget.RelativeLayout.LayoutParams wrapper = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, ResourceHelper.
				getDimensionPixelOffset(R.dimen.ahm));
		wrapper.leftMargin = ResourceHelper.
				getDimensionPixelOffset(R.dimen.ahl);
		wrapper.rightMargin = ResourceHelper.
				getDimensionPixelOffset(R.dimen.ahl);
		// The strip has a fixed height and equal side margins and sits in the middle of the panel.
		wrapper.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(contentLayout, wrapper);

		progressView = new com.tencent.mtt.uifw2.base.ui.widget.LoadingView(
				this.context, com.tencent.mtt.uifw2.base.ui.widget.LoadingView.LoadingViewMode.ImageLeftTextRight, true);
		progressView.setLoadingHeight(height);
		progressView.setProgressDrawable(ResourceHelper
				.getDrawable(com.tencent.mtt.R.drawable.list_refresh_progress));
		progressView.setProgressSize(progressSize);
		progressView.setTextColorKey(
				"novel_nav_loading_text_normal");
		progressView.setText(ResourceHelper
				.getStringById(R.string.ars));
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		contentLayout.addView(progressView, param);
		// Spins from construction on; only enable stops it.
		progressView.startLoading();
	}

	/**
	 * Stops the spinner and releases it, after which setState returns without changes because
	 * progressView is null. A second call is harmless because the null check skips the second
	 * stop.
	 */
	public void enable() {
		if (progressView != null) {
			progressView.stopLoading();
			progressView = null;
		}
	}

	public void setState(int mode, String text, int bgColor, int textColor,
			int skinType) {

		if (progressView == null || contentLayout == null)
			return;

		this.mode = mode;
		this.bgColor = bgColor;
		this.textColor = textColor;
		this.skinType = skinType;

		// Example: setState(0, text, 0xFFFFFFFF, ...) paints novel_nav_content_loading_bkg_normal,
		// while any other bgColor is painted as given.
		if (this.mode == 0) {
			this.setBackgroundColor(this.bgColor != 0xFFFFFFFF ? this.bgColor
					: ResourceHelper
							.getColor(com.tencent.mtt.R.color.novel_nav_content_loading_bkg_normal));
			contentLayout.setNormalImages(ViewBackgroundHelper.NONE,
					ViewBackgroundHelper.NONE);
			// In night mode this call applies no skin texture.
			if (!BrowserEngine.getInstance().getLoader().isNightMode()) {
				if (this.skinType == 4) {
					this.setBackgroundImage("novel_nav_conent_skin_bg_parchment");
				} else if (this.skinType == 5) {
					this.setBackgroundImage("novel_nav_conent_skin_bg_eyeshield");
				} else {
					contentLayout.setNormalImages(ViewBackgroundHelper.NONE,
							ViewBackgroundHelper.NONE);
				}
			}

		} else if (this.mode == 1) {
			this.setBackgroundColor(ResourceHelper
					.getColor(com.tencent.mtt.R.color.novel_nav_loading_dim_bkg_normal));
			this.contentLayout.setNormalImages("read_card_bkg",
					ViewBackgroundHelper.NONE);
			// An empty path clears any skin texture set earlier in mode 0.
			this.setBackgroundImage("");
		}

		// An empty or null text leaves the previous message and its colour untouched.
		if (!TextUtils.isEmpty(text)) {
			progressView.setText(text);

			if (this.textColor != 0xFFFFFFFF) {
				progressView.setTextColor(this.textColor);
			} else {
				progressView.setTextColorKey(
						"novel_nav_loading_text_normal");
			}

			contentLayout.requestLayout();
		}
	}

	/**
	 * Tiles the named bitmap across the whole background view in both directions, with dithering
	 * on. An empty or null path removes the background instead.
	 */
	public void setBackgroundImage(String filePath) {
		if (backgroundView != null) {
			if (!TextUtils.isEmpty(filePath)) {
				BitmapDrawable bd = new BitmapDrawable(context.getResources(),
						ResourceHelper.getBitmap(filePath));
				bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				bd.setDither(true);
				backgroundView.setBackgroundDrawable(bd);
			} else {
				backgroundView.setBackgroundDrawable(null);
			}
		}
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
		// Same rules as setState: in mode 0 an unset bgColor (0xFFFFFFFF) gets the theme colour and
		// any other colour is kept. Mode 1 gets the dim colour. Any other mode becomes
		// transparent.
		if (mode == 0 && bgColor == 0xFFFFFFFF) {
			this.setBackgroundColor(ResourceHelper
					.getColor(com.tencent.mtt.R.color.novel_nav_content_loading_bkg_normal));
		} else if (mode == 0) {
			this.setBackgroundColor(bgColor);
		} else if (mode == 1) {
			this.setBackgroundColor(ResourceHelper
					.getColor(com.tencent.mtt.R.color.novel_nav_loading_dim_bkg_normal));
		} else {
			this.setBackgroundColor(ResourceHelper
					.getColor(com.tencent.mtt.R.color.transparent));
		}
		if (progressView != null) {
			progressView
					.setProgressDrawable(ResourceHelper
							.getDrawable(com.tencent.mtt.R.drawable.list_refresh_progress));
		}
		postInvalidate();
	}

}
