/*
 * One row of the simple window list: an icon, a single-line title and a close button, sized to the
 * nav bar height and filled from a MultiWindowInfo. Tapping the row asks the owning
 * MultiWindowItemList to remove it, then restores the window through MultiWindowManager. The close
 * button instead calls the list's selectItem and then closeItem. The list sets listener when the
 * row is added, and both click paths depend on it.
 */
package com.tencent.mtt.browser.multiwindow.item;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowInfo;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class MultiWindowItem extends QBFrameLayout implements View.OnClickListener
{
	private QBImageView2 iconView;
	public ThemeTextView titleView;
	public QBImageView2 closeButton;
	private int itemHeight;
	/**
	 * Holds this row so the anonymous close listener can pass it on; inside that listener, this
	 * means the listener.
	 */
	MultiWindowItem self;
	public MultiWindowItemList listener;
	public MultiWindowInfo info = null;

	public MultiWindowItem(Context context, MultiWindowInfo info)
	{
		super(context);
		// The row height equals the nav bar height; it also sets the close button width and part
		// of the title's right margin.
		itemHeight = BrowserEngine.getInstance().getNavBarHeight();
		this.info = info;
		initViews();
	}

	private void initViews()
	{
		this.self = this;
		this.setLayoutParams(new LayoutParams(-1, itemHeight));
		this.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, "theme_multi_window_simple_item_bkg_color_normal", ViewBackgroundHelper.NONE, "theme_multi_window_simple_item_bkg_color_pressed");
		this.setOnClickListener(this);

		this.iconView = new QBImageView2(this.getContext());
		int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.ab1);
		FrameLayout.LayoutParams iconLayout = new LayoutParams(iconSize, iconSize);
		iconLayout.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.aax);
		this.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
		iconLayout.gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.addView(this.iconView, iconLayout);

		this.titleView = new ThemeTextView(this.getContext());
		this.titleView.setLines(1);
		this.titleView.setEllipsize(TextUtils.TruncateAt.END);
		FrameLayout.LayoutParams titleLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The title starts after the icon's left margin, the icon and a gap, so its text never
		// overlaps the icon.
		titleLayout.leftMargin = (iconSize + ResourceHelper.getDimensionPixelSize(R.dimen.ab0) + ResourceHelper.getDimensionPixelSize(R.dimen.aax));
		// The right margin reserves the close button's width (itemHeight) plus its margin, so long
		// titles ellipsize before the button.
		titleLayout.rightMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.aay) + itemHeight);
		titleLayout.gravity = (Gravity.CENTER);
		this.titleView.setGravity(Gravity.CENTER_VERTICAL);
		this.titleView.setLayoutParams(titleLayout);
		this.addView(this.titleView, titleLayout);
		// With a null info the row shows no icon image or title text, only the close button.
		if (this.info != null)
		{
			if (this.info.icon != null)
			{
				this.iconView.setImageBitmap(this.info.icon);
			}
			else
				this.iconView.setImageBitmap(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_multiwindow_simple_icon_default));
			// Night mode draws the icon at half opacity, 127 of 255.
			if (BrowserEngine.getInstance().getLoader().isNightMode())
				this.iconView.setAlpha(127);
			else
				this.iconView.setAlpha(255);
			this.titleView.setText(this.info.title);
			this.titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
			this.titleView.setTextColorKeys("theme_common_color_a1", "theme_common_color_b1");
		}

		closeButton = new QBImageView2(this.getContext());
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Does nothing when no list is attached; otherwise selectItem runs before
				// closeItem, and both get this row.
				if(listener !=null){
			   		listener.selectItem(self);
			   		listener.closeItem(self);
			   	}
			}
	    });
		closeButton.setImageBitmap(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_multiwindow_simple_btn_close_normal));
		// The close button is square to the row height; its right margin depends on orientation
		// and is changed later by MultiWindowItemList.setCloseButtonsShown.
		FrameLayout.LayoutParams closeLayout = new LayoutParams(itemHeight, LayoutParams.FILL_PARENT);
        if(BrowserEngine.getInstance().isLandscape()) {
        	closeLayout.rightMargin =ResourceHelper.getDimensionPixelSize(R.dimen.aaz);
        }else {
        	closeLayout.rightMargin =ResourceHelper.getDimensionPixelSize(R.dimen.aay);
        }
		closeLayout.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		this.addView(closeButton, closeLayout);
	}

	/**
	 * Requires listener to be set, as MultiWindowItemList.addItem does; the row is removed from
	 * the list before its window is restored.
	 */
	public void onClick(View v)
	{
		listener.removeItem(this);
		MultiWindowManager.getInstance().restoreWindow(info);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

	/**
	 * After a skin change, reapplies the themed background, close icon and title colours.
	 */
	public void switchSkin() {
		super.switchSkin();
		this.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, "theme_multi_window_simple_item_bkg_color_normal", ViewBackgroundHelper.NONE, "theme_multi_window_simple_item_bkg_color_pressed");
		closeButton.setImageBitmap(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_multiwindow_simple_btn_close_normal));
		this.titleView.setTextColorKeys("theme_common_color_a1", "theme_common_color_b1");
	}
}
