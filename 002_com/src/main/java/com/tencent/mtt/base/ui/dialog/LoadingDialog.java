/*
 * Dialog with no title or buttons whose only content is a LoadingView with an image above its
 * text. The animation starts during construction and stops in dismiss before the base dismiss
 * runs. showLoading swaps the image and message and shifts a replacement image down to offset its
 * size difference from the default image. The other methods forward progress, message and image
 * changes to the same view.
 */
package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;

public class LoadingDialog extends CommonDialog {

	private LoadingView loadingView;

	public LoadingDialog(Context context) {
		super(context, null, null,null);
		// Must exist before initView, which configures it and adds it to the content.
		loadingView = new LoadingView(getContext(), LoadingView.LoadingViewMode.ImageTopTextBottom, false);
		initView();
	}

	private void initView() {
		Drawable bmp = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.loading_fg_normal);
		loadingView.setImageDrawable(bmp);
		loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ResourceHelper.getDimensionPixelOffset(R.dimen.j_)));
		loadingView.setImageTopMargin(ResourceHelper.getDimensionPixelOffset(R.dimen.ja));
		loadingView.startLoading();
		addToContent(loadingView);
		loadingView.setTextColorKey("theme_common_color_a1");
		
		loadingView.setTextSizePx(ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
	}

	public void startLoading() {
		loadingView.startLoading();
	}

	public void showLoading(Drawable img, String text) {
		if (img != null) {
			if (BrowserEngine.getInstance().getLoader().isNightMode()) {
				// In night mode the caller's drawable is dimmed to alpha 128 of 255; the passed
				// object itself is changed.
				img.setAlpha(128);
			}
			loadingView.setImageDrawable(img);
		}
		loadingView.setText(text);

		if (img != null) {
			// Subtracts the new image's height from the default drawable's intrinsic width, then
			// adds half of it to the base top margin. For 96 and 64 the margin grows by 16.
			int imgHeight = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.loading_fg_normal).getIntrinsicWidth()
					- img.getIntrinsicHeight();
			int imgTop = ResourceHelper.getDimensionPixelOffset(R.dimen.ja);
			loadingView.setImageTopMargin(imgTop + imgHeight / 2);
		}
	}

	public void setMessage(String text) {
		loadingView.setText(text);
	}

	/** Shows the spinning image beside the message, or the message alone. */
	public void setShowProgress(boolean show) {
		loadingView.setProgressVisibility(show ? View.VISIBLE : View.GONE);
		if (show) {
			loadingView.startLoading();
		} else {
			loadingView.stopLoading();
		}
	}

	public void resetProgress() {
		loadingView.setProgress(0.0F);
	}
	
	public void clearImage() {
		loadingView.setLoadingImage((Bitmap) null);
	}
	
	public void dismiss() {
		// The animation is stopped first so it does not keep running after the window closes.
		loadingView.stopLoading();
		super.dismiss();
	}
}
