/*
 * Layout that, once inflated from XML, adds a spinning loading icon in a square sized from one
 * dimension resource and starts its animation at once.
 */
package com.tencent.mtt.browser.video.dlna;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

public class H5VideoProgressBarView extends QBRelativeLayout {

	private LoadingView loadingView;

	Context context;

	public H5VideoProgressBarView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingView = new LoadingView(context, LoadingView.LoadingViewMode.ImageTopTextBottom, false);
		int width = ResourceHelper.getDimensionPixelSize(R.dimen.video_loading_progress_bar_dimen), height = width;
		loadingView.setIconPadding(ResourceHelper.getDimensionPixelSize(R.dimen.u5));
		loadingView.setIcon(context.getResources().getDrawable(com.tencent.mtt.R.drawable.video_loading_fg_normal));
		addView(loadingView, new RelativeLayout.LayoutParams(width, height));
		loadingView.setClickable(false);
		loadingView.start();
	}
}
