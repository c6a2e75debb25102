/*
 * Shows an astrology suggestion row: a title and subtitle split by a thin line, then a detail text
 * and a row of lit and gray stars. Unlike the base row it builds nothing in its constructor. Each
 * setItem() call with an AssWordAstro payload clears the view and rebuilds the base icon, content
 * area and action button. It then adds the astro widgets and the divider and fills them from the
 * payload.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.AssWordAstro;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class AstroSuggestionView extends SuggestionItemView
{
	/**
	 * Field initializers run only after the base constructor returns, so this value and starHeight
	 * are still 0 while that constructor calls createViews().
	 */
	public final int textSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hl);
	public final int starHeight;
	/**
	 * These views are null until the first setItem() call with an AssWordAstro payload.
	 */
	public ThemeTextView titleView;
	public ThemeTextView urlView;
	ThemeTextView detailView;
	public TextIconRowView starRating;

	@Override
	public void setItem(SearchSuggestion item)
	{
		// Any other payload leaves both the view and its stored item unchanged.
		if(item.payload instanceof AssWordAstro)
		{
			// Rebuilding from scratch on every call keeps repeated setItem() calls from stacking
			// extra children.
			removeAllViews();
			super.createViews();
			createAstroViews();
			addDivider();
			// Stores the item and loads its icon URL; it has to follow super.createViews(), which
			// creates iconView.
			super.setItem(item);
			AssWordAstro payload = (AssWordAstro)this.item.payload;
			titleView.setText(payload.title);
			urlView.setText(payload.subtitle);
			detailView.setText(payload.detail);
			// For 3 stars out of 5 this shows 3 lit and 2 gray icons.
			starRating.leftCount = payload.stars;
			starRating.rightCount = payload.maxStars - payload.stars;
		}
	}

	/**
	 * Left empty because the base constructor calls it before textSize and starHeight are set;
	 * setItem() does the building instead.
	 */
	@Override
	public void createViews()
	{ }

	public AstroSuggestionView(Context context)
	{
		super(context);
		starHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.gz);
	}

	/**
	 * Fills contentLayout, which exists only after super.createViews(). The header holds the title, a
	 * vertical line separatorWidth wide, and the subtitle. The footer holds the detail and the
	 * stars.
	 */
	private void createAstroViews()
	{
		SkinLinearLayout containerl = new SkinLinearLayout(getContext());
		containerl.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		contentLayout.addView(containerl, containerLp);
		SkinLinearLayout header = new SkinLinearLayout(getContext());
		header.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Gap between the header line and the footer line.
		lp.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.gh);
		containerl.addView(header, lp);
		titleView = new ThemeTextView(getContext());
		titleView.setTextSize(textSize);
		titleView.setGravity(Gravity.LEFT);
		titleView.setTextColorKey("theme_adrbar_input_list_text_normal");
		header.addView(titleView);
		int hm = ResourceHelper.getDimensionPixelOffset(R.dimen.gv);
		View line = new View(getContext());
		line.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));
		lp = new LinearLayout.LayoutParams(separatorWidth, LayoutParams.MATCH_PARENT);
		lp.leftMargin = hm;
		lp.rightMargin = hm;
		header.addView(line, lp);
		urlView = new ThemeTextView(getContext());
		urlView.setTextSize(textSize);
		urlView.setTextColorKey("theme_adrbar_input_list_url_normal");
		header.addView(urlView);
		SkinLinearLayout foot = new SkinLinearLayout(getContext());
		header.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerl.addView(foot, lp);
		detailView = new ThemeTextView(getContext());
		detailView.setTextSize(smallTextSize);
		detailView.setTextColorKey("theme_adrbar_input_list_url_normal");
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int right = ResourceHelper.getDimensionPixelOffset(R.dimen.gw);
		lp.rightMargin = right;
		foot.addView(detailView, lp);
		starRating = new TextIconRowView(getContext());
		// Height comes from starHeight, which uses the same dimension as the rating's lineHeight.
		lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, starHeight);
		starRating.lineHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.gz);
		starRating.itemWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.gy);
		starRating.leftIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.adrbar_input_astro_lightstar_fg);
		starRating.rightIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.adrbar_input_astro_graystar_fg);
		foot.addView(starRating, lp);
	}
}
