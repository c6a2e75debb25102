/*
 * Builds one cell of the episode grid: a centred title and a check icon at the right that shows
 * only while the inherited checked flag is set. The constructor sizes the cell and spaces it from
 * its row neighbour. updateCheckIcon must be called after the flag changes, because changing the
 * flag does not update the view.
 */
package com.tencent.mtt.browser.episodelist;

import android.view.View;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class EpisodeItemView extends CheckableRelativeLayout {
	private ThemeTextView titleView;
	private static final int buttonWidth = ResourceHelper.getDimensionPixelSize(R.dimen.kn);
	private static final int buttonHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ko);
	private static final int buttonRightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6k);
	private static final int buttonLeftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6g);
	/**
	 * Horizontal room the check icon needs: its width plus its left and right margins.
	 */
	private static final int reservedWidth = buttonRightMargin + buttonLeftMargin + buttonWidth;
	private QBImageView2 selectedIconView;
	private int itemWidth = ResourceHelper.getResources2().getDimensionPixelSize(R.dimen.video_episode_download_gridview_item_width);
	private int itemHeight =  ResourceHelper.getResources2().getDimensionPixelSize(R.dimen.video_episode_download_gridview_item_height);
	private int itemMargin = ResourceHelper.getResources2().getDimensionPixelSize(R.dimen.video_episode_download_gridview_button_margin);
	
	public EpisodeItemView(int position, int width, int count){
		super(BrowserEngine.getInstance().getContext());
		// A width of 0 or less keeps the default item width from the resources.
		if (width > 0) {
			itemWidth = width;
		}
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

		// Every cell except the last one in a row gets a right margin. For example, with count 3,
		// positions 2, 5 and 8 give (position + 1) % 3 == 0 and have no margin.
		if ((position + 1) % count != 0) {
			rlp.rightMargin = itemMargin;
		}
		
		setLayoutParams(rlp);
		setBackgroundNormalPressIds("theme_item_bg_normal", ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE);
		
		
		titleView = new ThemeTextView(getContext());
		titleView.setTextColorId("theme_color_setting_item_text");
		titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
		LayoutParams lp = new LayoutParams(-2, -2);
		// Rule 13 is RelativeLayout.CENTER_IN_PARENT; -1 is RelativeLayout.TRUE.
		lp.addRule(13,-1);
		addView(titleView,lp);
		
		selectedIconView = new QBImageView2(getContext());
		lp = new LayoutParams(buttonWidth,buttonHeight);
		selectedIconView.setImageNormalIds("theme_item_selected_normal");
		lp.leftMargin = buttonLeftMargin;
		lp.rightMargin = buttonRightMargin;
		selectedIconView.setVisibility(View.INVISIBLE);
		if(BrowserEngine.getInstance().getLoader().isNightMode()){
			selectedIconView.setAlpha(102);
		}
		// Rules 11 and 15 are ALIGN_PARENT_RIGHT and CENTER_VERTICAL, which place the icon at the
		// right edge, centred vertically.
		lp.addRule(11, -1);
		lp.addRule(15, -1);
		addView(selectedIconView,lp);
	}
	
	public void setTitleColor(int color){
		titleView.setTextColor(color);
	}

	public void setTitle(String title){
		if(titleView != null) {
			titleView.setText(title);
		}
	}
	
	public void updateCheckIcon(){
		// The icon is shown when checked is set and hidden otherwise; INVISIBLE keeps its space,
		// so the title does not move.
		if(checked){
			int titleWidth = (int)StringUtils.getStringWidth(titleView.getText().toString(), ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
			if (itemWidth > titleWidth) {
				if ((itemWidth - titleWidth)/2 < reservedWidth) {
				
				}	
			}
			selectedIconView.setVisibility(View.VISIBLE);
		} else {
			selectedIconView.setVisibility(View.INVISIBLE);
		}
	}

}
