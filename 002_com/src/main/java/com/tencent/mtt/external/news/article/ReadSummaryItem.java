/*
 * Builds a vertical card for one read item: a header row (source icon holder, source name, a badge
 * icon and a right-aligned time) above the summary text. The constructor builds the view tree
 * once, and bindItem fills it from a ReadItemData and stores its url. A click opens that url in a
 * tab and reports read op type 73. A 0.5 night mask is applied at creation and again on each skin
 * switch.
 */
package com.tencent.mtt.external.news.article;

import MTT.ReadOpInfo;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemData;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ReadSummaryItem extends SkinLinearLayout
{

	/**
	 * All sizes are read from dimension resources once, when the item is created.
	 */
	private final int bodyTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hj);
	private final int sourceTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hl);
	private final int timeTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hf);

	private final int lineSpacing = ResourceHelper.getDimensionPixelOffset(R.dimen.up);
	private final int horizontalMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.um);
	private final int rowBottomMargin =  ResourceHelper.getDimensionPixelOffset(R.dimen.un);
	private final int rowTopMargin =  ResourceHelper.getDimensionPixelOffset(R.dimen.uo);
	private final int iconGap = ResourceHelper.getDimensionPixelOffset(R.dimen.uq);	
	private final int rowHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ul);
	private final int sourceWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.u6);

	ReadInstance readInfo;
	private SkinLinearLayout headerRow;
	private ThemeTextView bodyView;
	private ThemeTextView sourceView;
	private ThemeTextView timeView;
	private QBImageView2 iconView;
	private SkinLinearLayout iconHolder;

	/**
	 * Stays empty until bindItem runs; clicks do nothing while it is empty.
	 */
	String clickUrl = "";
	
	public ReadSummaryItem(ReadInstance abpage)
	{
		super(BrowserEngine.getInstance().getContext());
		readInfo = abpage;
		
		setBackgroundNormalIds("read_pic_mb_bkg",ViewBackgroundHelper.NONE);
		
		setOrientation(LinearLayout.VERTICAL);
		
		headerRow = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
		headerRow.setOrientation(LinearLayout.HORIZONTAL);
		headerRow.setGravity(Gravity.CENTER_VERTICAL);
		// The header row has a fixed height of rowHeight, side margins of horizontalMargin and its
		// own top and bottom margins.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
		lp.setMargins(horizontalMargin, rowTopMargin , horizontalMargin,rowBottomMargin);
		headerRow.setLayoutParams(lp);
		
		iconHolder = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
		iconHolder.setGravity(Gravity.CENTER);
		// The holder has the fixed width sourceWidth and the full row height; bindItem replaces
		// what it holds.
		lp = new LinearLayout.LayoutParams(sourceWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, iconGap, 0);
		iconHolder.setLayoutParams(lp);
		headerRow.addView(iconHolder);
		
		sourceView=new ThemeTextView(BrowserEngine.getInstance().getContext());
		sourceView.setTextSize(sourceTextSize);
		// The text colours are fixed ARGB values and are not taken from the skin.
		sourceView.setTextColor(0xE6FFFFFF);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, iconGap, 0);
		sourceView.setLayoutParams(lp);
		headerRow.addView(sourceView);
		
		iconView = new QBImageView2(BrowserEngine.getInstance().getContext());
		iconView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		iconView.setImageNormalIds("read_mb_icon");
		headerRow.addView(iconView);
		// The badge icon stays hidden until an item is bound.
		iconView.setVisibility(View.GONE);

		this.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!TextUtils.isEmpty(clickUrl))
				{
					BrowserEngine.getInstance().getTabManager().openUrl(clickUrl, (byte) 0);
					
					ReadOpInfo opInfo = new ReadOpInfo();
					// The click is reported only after a non-empty url is opened.
					opInfo.opType = 73;
					StatManager3.getInstance().reportReadOp(opInfo);
				}
			}
			
		});
		
		timeView = new ThemeTextView(BrowserEngine.getInstance().getContext());
		timeView.setSingleLine(true);
		timeView.setTextSize(timeTextSize);
		timeView.setTextColor(0xCCFFFFFF);
		timeView.setGravity(Gravity.RIGHT);
		// Zero width with weight 1 gives the time view all leftover width in the row, so right
		// gravity pushes the time to the row's end.
		lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		timeView.setLayoutParams(lp);
		headerRow.addView(timeView);
		
		
		this.addView(headerRow);
		
		bodyView = new ThemeTextView(BrowserEngine.getInstance().getContext());
		bodyView.setTextSize(bodyTextSize);
		bodyView.setTextColor(0xE6FFFFFF);
		// lineSpacing pixels are added to each line, with the multiplier kept at 1.0.
		bodyView.setLineSpacing(lineSpacing, 1.0f);
	    
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The bottom margin reuses horizontalMargin, matching the side margins.
		lp.setMargins(horizontalMargin, 0, horizontalMargin, horizontalMargin);
		bodyView.setLayoutParams(lp);
		addView(bodyView);

		ReadUrlHelper.enableNightMask(this, 0.5F);
		
	}
	
	/**
	 * A null item leaves the earlier content as it was. Each bind removes the holder's old image
	 * before adding a new ArticleImageView, so binding again does not stack images.
	 */
	public void bindItem(ReadItemData rd){
		if(rd!=null){
			clickUrl = rd.url;
			iconView.setVisibility(View.VISIBLE);
			
			iconHolder.removeAllViews();
			ArticleImageView imv = new ArticleImageView(BrowserEngine.getInstance().getContext(), readInfo);
			imv.setImageUrl(rd.iconUrl);
			imv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			iconHolder.addView(imv);
			
			sourceView.setText(rd.sourceName);	
			// publishTime is shown through ChannelInfo.formatTime, not as a raw value.
			String time = ChannelInfo.formatTime(rd.publishTime);
			timeView.setText(time);
			bodyView.setText(rd.summary);
		}
		
	}
	
	@Override
	public void switchSkin()
	{
		super.switchSkin();
		// The mask is applied again after the base skin switch so the item keeps the same 0.5 mask
		// it got at creation.
		ReadUrlHelper.enableNightMask(this, 0.5F);
	}

	
}
