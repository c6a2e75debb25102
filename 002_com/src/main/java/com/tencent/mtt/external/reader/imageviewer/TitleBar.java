/*
 * Builds the top bar of the image viewer: a back button at the left, a title in the middle, and an
 * empty slot at the right. The three parts take the leftover width in a 1:4:1 ratio. The right
 * slot has the same size and margin as the back button, so the title stays centred. A back click
 * is passed to the BackListener when one is set. The bar can be faded, and switchSkin reloads its
 * colours.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.animation.AnimationHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class TitleBar extends SkinLinearLayout
{
	private QBImageView2 backButton;
	private ThemeTextView titleView;
	/**
	 * May be null; clicks are then ignored.
	 */
	private BackListener backListener;

	public interface BackListener
	{
		public void onBackClick();
	}

	public TitleBar(Context context, BackListener listener)
	{
		super(context);
		this.backListener = listener;
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(ResourceHelper.getColor(R.color.imageviewer_toolbar_bkg));

		SkinLinearLayout leftLayout = new SkinLinearLayout(context);
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Weight 1 matches the right slot, so both sides get the same share of the extra width.
		lp0.weight = 1.0f;
		leftLayout.setLayoutParams(lp0);
		leftLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Used both for the square back button and for the width of the right slot.
		final int rightSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.y7);
		backButton = new QBImageView2(context);
		backButton.setClickable(true);
		backButton.setFocusable(true);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(TitleBar.this.backListener != null) {
					TitleBar.this.backListener.onBackClick();
				}
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rightSize, rightSize);
		lp.setMargins(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x9), 0, 0, 0);
		lp.gravity = Gravity.CENTER;
		backButton.setLayoutParams(lp);
		backButton.setImageNormalPressIds("read_image_viewer_top_bar_back", ViewBackgroundHelper.NONE,
				"read_image_viewer_top_bar_back_pressed", ViewBackgroundHelper.NONE);
		leftLayout.addView(backButton);
		addView(leftLayout);

		titleView = new ThemeTextView(context);
		titleView.setTextColor(ResourceHelper.getColor(R.color.read_pic_top_bar_text));
		titleView.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hp));
		titleView.setClickable(false);
		titleView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Weight 4 gives the title most of the width left over by the two side slots.
		lp1.weight = 4.0f;
		addView(titleView, lp1);

		SkinLinearLayout rightLayout = new SkinLinearLayout(context);
		// Empty placeholder matching the back button's width and margin.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(rightSize, LayoutParams.MATCH_PARENT);
		lp2.weight = 1.0f;
		lp2.setMargins(0, 0, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.x9), 0);
		rightLayout.setLayoutParams(lp2);
		addView(rightLayout);
	}

	/**
	 * Both values must be positive, or the old text stays. Example: (3, 12) shows "3/12", while
	 * (0, 5) changes nothing.
	 */
	public void setPageIndex(int index, int totalPage)
	{
		if(index > 0 && totalPage > 0) {
			titleView.setText(index + "/" + totalPage);
		}
	}

	public void setTitle(String title)
	{
		titleView.setText(title);
	}

	/**
	 * hasAlpha makes the fade end at, or start from, 178 instead of 255, so the shown bar stays
	 * partly transparent.
	 */
	public void animateVisibility(boolean show, boolean hasAlpha)
    {
		if(show) {
			if(hasAlpha) {
				AnimationHelper.animate(this, "alpha", new int[] {0, 178});
			}
			else {
				AnimationHelper.animate(this, "alpha", new int[] {0, 255});
			}
		} else {
			if(hasAlpha) {
				AnimationHelper.animate(this, "alpha", new int[] {178, 0});
			}
			else {
				AnimationHelper.animate(this, "alpha", new int[] {255, 0});
			}
		}
	}

	/**
	 * Colours are resolved into fixed values when set, so they are read again here after a skin
	 * change.
	 */
	@Override
	public void switchSkin()
	{
		super.switchSkin();
		titleView.setTextColor(ResourceHelper.getColor(R.color.read_pic_top_bar_text));
		setBackgroundColor(ResourceHelper.getColor(R.color.imageviewer_toolbar_bkg));
	}
}
