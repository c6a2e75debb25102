/*
 * Builds an error view for an article page and returns it: a full-size vertical layout that
 * centres an inner column holding an icon and a hint text. The type argument picks what the column
 * shows. Type 0 shows the network icon, a hint and a tappable text link that calls the given
 * listener. Type 1 shows the unknown-error icon and hint. Any other type keeps the network icon
 * and the hint view's default text.
 */
package com.tencent.mtt.external.news.article;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ErrorPageFactory {

	public static SkinLinearLayout createErrorView(int type,
			View.OnClickListener listener) {
		
		// One dimension resource sets the gap between the hint and the link; vGap is only an alias
		// for it.
		final int margin = ResourceHelper.getDimensionPixelSize(R.dimen.uj);
		final int vGap = margin;

		SkinLinearLayout layout = new SkinLinearLayout(BrowserEngine
				.getInstance().getContext());
		// The outer layout fills its parent in both directions, and CENTER gravity places the
		// wrap-content column in the middle of the available space.
		layout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		SkinLinearLayout errorLayout = new SkinLinearLayout(BrowserEngine
				.getInstance().getContext());
		android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		errorLayout.setLayoutParams(layoutParams);
		layout.addView(errorLayout);

		QBImageView2 img = new QBImageView2(BrowserEngine.getInstance()
				.getContext());
		img.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		// The network icon is set before the switch, so types other than 0 and 1 still show an
		// icon.
		img.setImageNormalIds("theme_erroricon_network");
		if (img != null) {
			ReadUrlHelper.enableNightMask(img, 0.5f);
		}

		errorLayout.addView(img);

		ThemeTextView errorHint = ReadUrlHelper.createErrorHintView();
		errorLayout.addView(errorHint);

		// Each case only changes the image and text of views already added above; only case 0 adds
		// a further child.
		switch (type) {
		case 0:
			img.setImageNormalIds("theme_erroricon_network");
			errorHint.setText(R.string.sy);

			ThemeTextView link = new ThemeTextView(BrowserEngine.getInstance()
					.getContext());
			String strLink = ResourceHelper.getStringById(R.string.a1s);
			android.widget.LinearLayout.LayoutParams lllap = new android.widget.LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The link sits vGap pixels below the hint; it has no other margins.
			lllap.setMargins(0, vGap, 0, 0);
			link.setLayoutParams(lllap);
			link.setText(strLink);
			link.setTextSize(ResourceHelper
					.getDimensionPixelOffset(R.dimen.hh));
			link.setTextColorKeys("imageviewer_error_button_normal",
					"imageviewer_error_button_pressed");

			errorLayout.addView(link);
			// The listener is attached only in case 0, so for every other type the returned view
			// has nothing that reacts to taps.
			link.setOnClickListener(listener);
			break;

		case 1:
			img.setImageNormalIds("theme_erroricon_unkown");
			errorHint.setText(ResourceHelper
					.getStringById(R.string.ej));
			break;

		default:
			break;
		}

		return layout;
	}

}
