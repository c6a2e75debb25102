/*
 * Centred vertical layout with the read_list_bkg background and a single watermark image, which
 * gets a half-strength night mask when built. The watermark field is public so owners can reach
 * the image later.
 */
package com.tencent.mtt.external.news.article;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class WatermarkLayout extends SkinLinearLayout
{
    public QBImageView2 watermark;

	public WatermarkLayout()
	{
		super(BrowserEngine.getInstance().getContext());
		
		setGravity(Gravity.CENTER);
		setNormalImages(ViewBackgroundHelper.NONE, "read_list_bkg");
		setOrientation(LinearLayout.VERTICAL);
		
		watermark = new QBImageView2(BrowserEngine.getInstance().getContext());
        // -2 is WRAP_CONTENT, so the watermark keeps its own size and the layout's CENTER gravity
        // places it in the middle.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        watermark.setLayoutParams(layoutParams);

        watermark.setImageNormalIds("read_summary_watermark");
        ReadUrlHelper.enableNightMask(watermark, 0.5f);

        addView(watermark);
	}
	
}
