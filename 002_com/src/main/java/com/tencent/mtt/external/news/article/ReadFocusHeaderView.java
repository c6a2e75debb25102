/*
 * Builds a horizontal one-line header from three texts at headerTextSize: a single-line title, a
 * hidden suffix made of a space plus a resource string, and a hidden comment text. The views are
 * public, so callers fill the text and switch visibility. The colour keys and the suffix string
 * match the source row in ReadFocusAdapter.
 */
package com.tencent.mtt.external.news.article;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ReadFocusHeaderView extends SkinLinearLayout
{
	/**
	 * Resolved once in pixels when the class loads.
	 */
	public static final int headerTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
	private int headerLineHeight;
	
	public ThemeTextView titleView, sourceView, commentView;
	
	public ReadFocusHeaderView(Context context)
	{
		super(context);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		// Line height derived once from headerTextSize through StringUtils.
		headerLineHeight = StringUtils.getStringHeight(headerTextSize);
		
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		titleView = new ThemeTextView(context);
		titleView.setColorKey("read_focus_news_cell_from");
		titleView.setSingleLine();
		titleView.setTextSize(headerTextSize);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(lp2);
		
		sourceView = new ThemeTextView(context);
		sourceView.setTextSize(headerTextSize);
		sourceView.setColorKey("read_focus_news_cell_from");
		// The leading space separates the suffix from the title text when the suffix is shown.
		String text = " " + ResourceHelper.getStringById(R.string.a20);
		sourceView.setText(text);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sourceView.setLayoutParams(lp3);
		sourceView.setVisibility(View.GONE);
		
		addView(titleView);
		addView(sourceView);
		
		commentView = new ThemeTextView(context);
		LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		commentView.setLayoutParams(lp5);
		commentView.setTextSize(headerTextSize);
		// Hidden until a caller fills it and makes it visible.
		commentView.setVisibility(View.GONE);
		commentView.setColorKey("read_news_cell_comment");
		addView(commentView);
	}
}
