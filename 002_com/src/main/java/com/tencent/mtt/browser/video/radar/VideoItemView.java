/*
 * Shows one GeoVideoInfo as a list row: a thumbnail on the left and a vertical text column on its
 * right, with the title above the source line. All child views are created once in the constructor
 * with a fixed row height. bind only replaces their contents, so one view can display different
 * videos in turn.
 */
package com.tencent.mtt.browser.video.radar;

import MTT.GeoVideoInfo;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class VideoItemView extends QBFrameLayout
{
	private Context context = null;
	private SkinLinearLayout container = null;
	/**
	 * Fixed at construction and used as the height of the whole row.
	 */
	private int itemHeight = 0;
	private DiscoverThumbView thumbView = null;
	private ThemeTextView titleView = null;
	private ThemeTextView sourceView = null;
	
	public VideoItemView(Context context, EditableListView listView, int height)
	{
		super(context);

		this.context = context;
		this.itemHeight = height;
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		container = new SkinLinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		thumbView = new DiscoverThumbView(this.context);
		thumbView.setClickable(false);
		// The thumbnail has a fixed size from resources and is centred vertically within the row.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.video_favorite_item_icon_width), ResourceHelper.getDimensionPixelSize(R.dimen.video_favorite_item_icon_height));
		imageParams.gravity = Gravity.CENTER_VERTICAL;
		imageParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_favorite_item_icon_margin_left);
		imageParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_favorite_item_icon_margin_right);
		thumbView.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "video_discover_video_bg_color");
		container.addView(thumbView, imageParams);
		SkinLinearLayout textContainer = new SkinLinearLayout(this.context);
		textContainer.setOrientation(LinearLayout.VERTICAL);
		container.addView(textContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		titleView = new ThemeTextView(this.context);
		titleView.setTextColorId("theme_common_color_a1");
		titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
		// The title and the source each take weight 0.5 of the column height; the title is
		// bottom-aligned and the source top-aligned, so the two lines meet near the middle of the
		// row.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5F);
		titleParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6i);
		titleView.setEllipsize(TruncateAt.END);
		titleView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		// Long titles wrap to at most two lines and then end in an ellipsis.
		titleView.setMaxLines(2);
		textContainer.addView(titleView, titleParams);
		sourceView = new ThemeTextView(this.context);
		sourceView.setClickable(false);
		sourceView.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.ady));
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5F);
		nameParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6e);
		sourceView.setEllipsize(TruncateAt.END);
		sourceView.setGravity(Gravity.LEFT | Gravity.TOP);
		sourceView.setTextColorId("theme_common_color_a3");
		textContainer.addView(sourceView, nameParams);
	}
	
	/**
	 * The thumbnail is requested only when picUrl is non-null, loadThumb is true and image loading
	 * is enabled; otherwise thumbView is left unchanged, and the title and source are always set.
	 */
	public void bind(GeoVideoInfo video, boolean loadThumb)
	{
		if ((video.picUrl != null) && (loadThumb) && (BrowserEngine.getInstance().getTabsController().isImageLoadEnabled()))
		{
			thumbView.setImageUrl(video.picUrl);
		}
		
		titleView.setText(video.title);
		String source = video.source;
		// A null or empty source falls back to the string resource p; either way the text is
		// prefixed with the video_from string, so source "X" shows as that prefix followed by "X".
		if ((source == null) || (source.length() == 0)) 
			source = ResourceHelper.getResources2().getString(R.string.p);
		sourceView.setText(ResourceHelper.getResources2().getString(R.string.video_from) + source);
	}
}
