/*
 * Draws a one-row bar above the nearby-video list: a location icon, a location or distance text, a
 * fixed "surround" label, the video count and a fixed "resource" label, plus an optional clickable
 * link that asks the GeoVideoAdapter to show its groups. The constructor builds all child views
 * once in a horizontal layout. updateLocation later fills in the count and sizes the location text
 * by subtracting the measured widths of the other labels, the icon and the margins from the screen
 * width, then ellipsizes it to fit.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class LocationBarView extends QBFrameLayout {

	/**
	 * Height passed in by the adapter; used both for the bar height and for the icon's layout
	 * height.
	 */
	private int itemHeight;
	/**
	 * Decides whether moreView is created, and whether updateLocation reserves width for its text.
	 */
	private boolean showMoreLink = false;
	
	private SkinLinearLayout container;
	private QBImageTextView locationView;
	private QBImageTextView surroundView;
	private QBImageTextView countView;
	private QBImageTextView resourceView;
	/**
	 * Stays null when showMoreLink is false; it is only touched inside the constructor's
	 * showMoreLink branch.
	 */
	private QBImageTextView moreView;
	private QBImageView2 iconView;
	/**
	 * Receives showGroups when the more link is tapped; the click handler checks it for null.
	 */
	GeoVideoAdapter listener = null;

	private String distanceText = "";
	private String countText = "";
	/**
	 * The leading space separates this label from the text before it and is included when its
	 * width is measured.
	 */
	private String surroundText = " " + ResourceHelper.getStringById(R.string.video_discover_find_surround);
	private String resourceText = ResourceHelper.getStringById(R.string.video_discover_find_resource);
	private String placeText = " " + ResourceHelper.getStringById(R.string.video_around_place);
	private int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.adz);
	/**
	 * Loaded only so updateLocation can subtract its width; iconView itself is themed by resource
	 * name.
	 */
	private Bitmap locationIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.video_discover_location);
	
	/**
	 * Measures the location text for TextUtils.ellipsize; it is given the same textSize as the
	 * labels so the measured widths match.
	 */
	private TextPaint textPaint;

	public LocationBarView(GeoVideoAdapter listener, Context context, EditableListView listView, int itemHeight, boolean showMoreLink) {
		super(context);
		this.textPaint = new TextPaint();
		this.itemHeight = itemHeight;
		this.listener = listener;
		this.showMoreLink = showMoreLink;
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.itemHeight));
		this.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "theme_history_title_item_bkg_color_normal");
		container = new SkinLinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		
		addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		iconView = new QBImageView2(context);
		// Weight 1 lets the icon take a share of the leftover width; with the more link present,
		// it splits that space with moreView.
		LinearLayout.LayoutParams icParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.itemHeight, 1.0f);
		icParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6j);
		iconView.setClickable(false);
		iconView.setImageNormalIds("video_discover_location");
		container.addView(iconView, icParams);
		
		locationView = new QBImageTextView(context);
		locationView.setText(this.distanceText);
		locationView.setTextSize(this.textSize);
		LinearLayout.LayoutParams lcParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		locationView.setTextId("video_discover_location_info_color");
		locationView.setClickable(false);
		locationView.textView.setEllipsize(TruncateAt.END);
		container.addView(locationView, lcParams);
		
		surroundView = new QBImageTextView(context);
		surroundView.setText(this.surroundText);
		surroundView.setTextSize(this.textSize);
		LinearLayout.LayoutParams sfParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		surroundView.setTextId("video_discover_location_info_color");
		surroundView.setClickable(false);
		surroundView.textView.setEllipsize(TruncateAt.END);
		container.addView(surroundView, sfParams);
		
		countView = new QBImageTextView(context);
		countView.setText(this.countText);
		countView.setTextSize(this.textSize);
		LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		countView.setTextId("video_discover_location_info_color");
		countView.setClickable(false);
		countView.textView.setEllipsize(TruncateAt.END);
		container.addView(countView, cParams);
		
		resourceView = new QBImageTextView(context);
		resourceView.setText(this.resourceText);
		resourceView.setTextSize(this.textSize);
		LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		resourceView.setTextId("video_discover_location_info_color");
		resourceView.setClickable(false);
		resourceView.textView.setEllipsize(TruncateAt.END);
		container.addView(resourceView, rParams);
		
		// The link is clickable and reports a stat event each time it opens the group list.
		if (this.showMoreLink == true) {
			moreView = new QBImageTextView(context);
			moreView.setText(this.placeText);
			moreView.setTextSize(this.textSize);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
			mParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6j);
			moreView.setTextId("video_discover_more_link");
			moreView.setClickable(true);
			moreView.textView.setEllipsize(TruncateAt.END);
			container.addView(moreView, mParams);
			moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					if (LocationBarView.this.listener != null) {
						LocationBarView.this.listener.showGroups();
						StatManager.getInstance().reportBehaviorOnce("N325");
					}
                }
            });
		}
		
		// Done last so that every later ellipsize call measures with the bar's text size.
		textPaint.setTextSize(this.textSize);
	}
	
	/**
	 * With enable true, the distance is shown next to the surround label; with false, the surround
	 * label is hidden and a fixed error text takes its place. nr is shown as a plain number.
	 */
	public void updateLocation(boolean enable, String distance, int nr) {
		countText = "" + nr;
		countView.setText(countText);
		if (enable == true) {
			surroundView.setVisibility(View.VISIBLE);
			String text = " " + distance;
			int placeWidth = 0;
			if (this.showMoreLink == true) {
				placeWidth = StringUtils.getStringWidth(placeText, textSize);
			}
			// Example: screen 1080, count 30, place 100, surround 80, resource 150, icon 40 and
			// margins 2×24 leave 1080-30-100-80-150-40-48 = 632 px for the distance text.
			float width = BrowserEngine.getInstance().getScreenWidth() - StringUtils.getStringWidth(countText, textSize) - placeWidth
				  	      - StringUtils.getStringWidth(surroundText, textSize) - StringUtils.getStringWidth(resourceText, textSize)
				  		  - locationIcon.getWidth() - ResourceHelper.getDimensionPixelSize(R.dimen.a6j) * 2;
			distanceText = (String) TextUtils.ellipsize(text, textPaint, width, TruncateAt.END);
			locationView.setText(distanceText);
		} else {
			// GONE removes the surround label from layout, so its width is not subtracted here and
			// the error text gets more room.
			surroundView.setVisibility(View.GONE);
			String text = " " + ResourceHelper.getStringById(R.string.video_around_place_error);
			float width = BrowserEngine.getInstance().getScreenWidth() - StringUtils.getStringWidth(countText, textSize) 
						  - StringUtils.getStringWidth(resourceText, textSize) - locationIcon.getWidth() - ResourceHelper.getDimensionPixelSize(R.dimen.a6j) * 2
						  - (this.showMoreLink == true ? StringUtils.getStringWidth(placeText, textSize) : 0);
			// The result is cast to String, and the ellipsized text replaces the earlier
			// distanceText.
			distanceText = (String) TextUtils.ellipsize(text, textPaint, width, TruncateAt.END);
			locationView.setText(distanceText);
		}
	}

}
