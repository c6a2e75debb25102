/*
 * A header row with a fixed "from" label and a clickable channel label. setUrl stores the URL and
 * shows its decoded mtttitle parameter as the channel text. Clicking the channel reports a read
 * operation and opens the stored URL in a tab.
 */
package com.tencent.mtt.external.news.article;

import MTT.ReadOpInfo;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ReadPortalHeaderView extends SkinLinearLayout implements View.OnClickListener
{
	private final int orientation;
	private final int rowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.wb);
	private final int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
	private int leftMargin;
	private String title;
	private String url;
	private ThemeTextView fromText;
	private ThemeTextView channelText;

	public ReadPortalHeaderView()
	{
		super(BrowserEngine.getInstance().getContext());
		orientation = HORIZONTAL;
		leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ue);

		setOrientation(orientation);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

		// This inner row wraps its content and centres vertically, so both labels sit together at
		// the start of the header.
		SkinLinearLayout upperRow = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
		upperRow.setGravity(Gravity.CENTER_VERTICAL);
		upperRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(upperRow);

		fromText = new ThemeTextView(BrowserEngine.getInstance().getContext());
		LinearLayout.LayoutParams paramres = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// Only the first label gets the left margin; the second is spaced from it by its own
		// margin.
		paramres.setMargins(leftMargin, 0, 0, 0);
		fromText.setLayoutParams(paramres);
		fromText.setTextSize(textSize);
		fromText.setText(ResourceHelper.getStringById(R.string.a2a));
		fromText.setTextColorName("read_pic_content_portal_from_text");
		upperRow.addView(fromText);

		channelText = new ThemeTextView(BrowserEngine.getInstance().getContext());
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		params3.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.vv), 0, 0, 0);
		channelText.setLayoutParams(params3);
		channelText.setTextSize(textSize);
		channelText.setTextColorNames("read_pic_content_portal_channel_text", "barcode_text_press");
		// Id 0 is the case onClick checks for.
		channelText.setId(0);
		channelText.setOnClickListener(this);
		upperRow.addView(channelText);
	}

	public void setUrl(String url)
	{
		this.url = url;
		// The label text comes from the URL's mtttitle parameter, URL-decoded.
		this.title = UrlUtils.decode(UrlUtils.getDataFromQbUrl(url, "mtttitle"));
		channelText.setText(title);
	}

	@Override
	public void onClick(View v)
	{
		int i = v.getId();
		switch (i)
		{
			case (0):
				// If setUrl was never called, or the URL is empty, the click does nothing.
				if (!TextUtils.isEmpty(url))
				{
					ReadOpInfo readopinfo = new ReadOpInfo();
					readopinfo.opType = 81;
					StatManager3.getInstance().reportReadOp(readopinfo);

					BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 0);
				}

		}
	}

}
