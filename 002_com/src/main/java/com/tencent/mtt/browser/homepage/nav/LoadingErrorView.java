/*
 * A centred panel shown when content fails to load: an error icon above a row that holds a status
 * text and a reload text. The reload text takes the click listener from setReloadClickListener.
 * showConnectedMessage and showOfflineMessage swap the status string. applySkin sets the
 * background, text colours, icon bitmap and icon alpha, which is dimmed in night mode. It runs
 * once when the views are built and again after each superclass skin switch.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class LoadingErrorView extends QBRelativeLayout {
	private ThemeTextView reloadButton = null;
	private QBImageView2 errorIcon = null;
	private ThemeTextView loadingText = null;
	private ThemeTextView reloadText = null;
	private SkinLinearLayout textContainer = null; 

	public LoadingErrorView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		// Centres the single child, allLayout, inside this RelativeLayout.
		this.setGravity(Gravity.CENTER);
		
		// The icon bitmap is set here and again in applySkin. applySkin also runs on every skin
		// switch.
		Bitmap errorImage = ResourceHelper.getBitmapById(R.drawable.theme_home_nav_folder_load_error);
		int size = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.c4);
		QBImageView2 iconView = new QBImageView2(context);
		iconView.setImageBitmap(errorImage);
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		iconView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		
		int paddingTop = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.c7);
		int textSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hh);
		String loadingString = ResourceHelper.getStringById(com.android.browserirob.R.string.aca);
		String reloadString = ResourceHelper.getStringById(com.android.browserirob.R.string.acc);

		ThemeTextView loadingTextView = new ThemeTextView(context);
		loadingTextView.setTextSize(textSize);
		loadingTextView.setText(loadingString);
		loadingTextView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		loadingTextView.setTextColor(ResourceHelper.getColor(R.color.theme_home_nav_loading_text_normal));

		ThemeTextView reloadTextView = new ThemeTextView(context);
		reloadTextView.setTextSize(textSize);
		reloadTextView.setText(reloadString);
		reloadTextView.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		reloadTextView.setTextColorNormalPressed("theme_home_nav_reload_text_normal", "theme_home_nav_reload_text_pressed");

		SkinLinearLayout textLayout = new SkinLinearLayout(context);
		textLayout.addView(loadingTextView);
		textLayout.addView(reloadTextView);
		
		// LinearLayout params because the text row sits inside the vertical allLayout. The top
		// margin spaces it below the icon.
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayoutParams.topMargin = paddingTop;
		textLayout.setLayoutParams(textLayoutParams);

		SkinLinearLayout allLayout = new SkinLinearLayout(context);
		allLayout.setOrientation(LinearLayout.VERTICAL);
		// Vertical stack of icon and text row, each centred horizontally.
		allLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		allLayout.addView(iconView);
		allLayout.addView(textLayout);
		
		this.addView(allLayout, new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// reloadButton and reloadText hold the same view. One receives the click listener and the
		// other receives the skin colours.
		this.reloadButton = reloadTextView;
		this.errorIcon = iconView;
		this.loadingText = loadingTextView;
		this.reloadText = reloadTextView;
		this.textContainer = textLayout;
		
		// This must run after the fields above are set, because applySkin uses errorIcon,
		// loadingText and reloadText.
		applySkin();
	}
	
	private void applySkin() {
		setBackgroundColor(ResourceHelper.getColor(R.color.theme_home_nav_loading_bkg_normal));
		
		float alpha = 1.0f;
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			// Night mode shows the icon at 77/255 alpha, about 0.30 opacity. Otherwise it is fully
			// opaque.
			alpha = 77.0f / 255;
		}
		else {
			alpha = 1.0f;
		}
		
		ViewAlphaHelper.setAlpha(errorIcon, alpha);
		
		loadingText.setTextColor(ResourceHelper.getColor(R.color.theme_home_nav_loading_text_normal));
		reloadText.setTextColorNormalPressed("theme_home_nav_reload_text_normal", "theme_home_nav_reload_text_pressed");
		
		errorIcon.setImageBitmap(ResourceHelper.getBitmapById(R.drawable.theme_home_nav_folder_load_error));
	}
	
	/**
	 * Shows string aca. showOfflineMessage() puts string acb in the same view.
	 */
	public void showConnectedMessage() {
		String loadingMessage = ResourceHelper.getStringById(com.android.browserirob.R.string.aca);
		loadingText.setText(loadingMessage);
	}
	
	/**
	 * The listener is attached only to the reload text, not to the whole panel.
	 */
	public void setReloadClickListener(View.OnClickListener clickListener) {
		reloadButton.setOnClickListener(clickListener);
	}
	
	/**
	 * Replaces the status text. showConnectedMessage restores the first string.
	 */
	public void showOfflineMessage() {
		String loadingMessage = ResourceHelper.getStringById(com.android.browserirob.R.string.acb);
		loadingText.setText(loadingMessage);
	}
	
	@Override
	public void switchSkin() {
		// The superclass skin switch runs first, so the colours set by applySkin are the ones
		// that remain.
		super.switchSkin();
		this.applySkin();
	}
	
}
