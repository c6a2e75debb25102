/*
 * An image view built on VideoPicCache that shows the video_discover_pic drawable by default and
 * center-crops its pictures.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.widget.ImageView;

import com.tencent.mtt.R;

public class DiscoverThumbView extends VideoPicCache
{
	public DiscoverThumbView(Context context)
	{
		super(context);
		setDefaultResId(R.drawable.video_discover_pic);
		setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
