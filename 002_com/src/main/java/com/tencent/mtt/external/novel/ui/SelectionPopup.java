/*
 * Shows a two-button popup for selected text inside a FrameLayout parent, placed next to a
 * selection rectangle. buildButtons fixes the popup size and creates two equal-weight themed text
 * views with ids 999 and 998; setButtonClickListener gives both the same listener, so a caller can
 * tell them apart by id. showAt positions the popup through layoutNear, adds it to the parent
 * once, brings it to the front and stores the text both in selectedText and as the view tag.
 * layoutNear places the popup above, below or over the middle of the rectangle, and
 * updateButtonBackground switches the backgrounds and padding to match that side.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class SelectionPopup extends SkinLinearLayout {
	ThemeTextView leftButton;
	ThemeTextView rightButton;
	public String selectedText;
	
	/**
	 * Pixel gaps between the popup and the selection rectangle, used in every placement test.
	 */
	int arrowGap = ResourceHelper.getDimensionPixelOffset(R.dimen.ajd);
	int verticalGap = ResourceHelper.getDimensionPixelOffset(R.dimen.n_);
	
	public String getSelectedText() {
		return selectedText;
	}

	/**
	 * Works only after buildButtons, which the constructor runs, has created both buttons.
	 */
	public void setButtonClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
	}

	public SelectionPopup(Context context, String text1, String text2) {
		super(context);
		
		buildButtons(text1, text2);
	}

	/**
	 * Expects the FrameLayout params with fixed width and height set by buildButtons; other param
	 * types fail the cast. Horizontally it centres on the rectangle and clamps to the parent: left
	 * 100, right 300, width 200 gives 100, and a parent width of 250 clamps it to 50.
	 */
	void layoutNear(View parent, Rect r) {

		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) getLayoutParams();
		p.leftMargin = r.left + (r.right - r.left) / 2 - p.width / 2;
		if (p.leftMargin < 0)
			p.leftMargin = 0;
		if (p.leftMargin > (parent.getWidth() - p.width)) {
			p.leftMargin = (parent.getWidth() - p.width);
		}

		// Above is preferred and needs room for the popup plus both gaps; the chosen top margin
		// leaves out verticalGap.
		if ((r.top - p.height - arrowGap - verticalGap) > 0) {
			// have room on top
			p.topMargin = r.top - p.height - arrowGap;
			updateButtonBackground(true);
		} else {
			// Below is used only when above does not fit and the parent's height leaves room.
			if ((parent.getHeight() - (r.bottom + p.height + arrowGap + verticalGap)) > 0) {
				// have room on bottom
				p.topMargin = r.bottom + arrowGap + verticalGap;
				updateButtonBackground(false);
			} else {
				// just middle
				p.topMargin = (r.bottom - r.top) / 2 + r.top - p.height / 2;
				updateButtonBackground(true);
			}
		}

		setLayoutParams(p);
	}
	
	/**
	 * Above, the padding goes at the bottom; below, it goes at the top, and the pressed
	 * backgrounds differ from the normal ones.
	 */
	void updateButtonBackground(boolean above) {
		if(above) {
			leftButton.setBackgroundNormalPressIds("novelcontent_select_bg_normal_left", ViewBackgroundHelper.NONE, "novelcontent_select_bg_normal_left", ViewBackgroundHelper.NONE);
			rightButton.setBackgroundNormalPressIds("novelcontent_select_bg_normal_right", ViewBackgroundHelper.NONE, "novelcontent_select_bg_normal_right", ViewBackgroundHelper.NONE);
			leftButton.setGravity(Gravity.CENTER);
			rightButton.setGravity(Gravity.CENTER);
			leftButton.setPadding(0, 0, 0,ResourceHelper.getDimensionPixelOffset(R.dimen.akr));
			rightButton.setPadding(0, 0, 0,ResourceHelper.getDimensionPixelOffset(R.dimen.akr));
		}else {
			leftButton.setBackgroundNormalPressIds("novelcontent_select_bg_normal_left_bottom", ViewBackgroundHelper.NONE, "novelcontent_select_bg_pressed_left_bottom", ViewBackgroundHelper.NONE);
			rightButton.setBackgroundNormalPressIds("novelcontent_select_bg_normal_right_bottom", ViewBackgroundHelper.NONE, "novelcontent_select_bg_pressed_right_bottom", ViewBackgroundHelper.NONE);
			leftButton.setGravity(Gravity.CENTER);
			rightButton.setGravity(Gravity.CENTER);
			leftButton.setPadding(0, ResourceHelper.getDimensionPixelOffset(R.dimen.akr), 0,0);
			rightButton.setPadding(0, ResourceHelper.getDimensionPixelOffset(R.dimen.akr), 0, 0);
		}
		invalidate();
	}
	

	public void removeFrom(FrameLayout parent) {
		parent.removeView(this);
	}

	public void showAt(FrameLayout parent, Rect r, String string) {
		// Positioned before it is attached; later calls only move it, since addView runs only when
		// it has no parent.
		layoutNear(parent, r);
		if (getParent() == null) {
			parent.addView(this);
		}
		bringToFront();
		selectedText = string;
		setTag(string);
	}
	
	void buildButtons(String left, String right) {

		// layoutNear depends on these fixed pixel dimensions, not on measured sizes.
		setLayoutParams(new FrameLayout.LayoutParams(ResourceHelper
				.getDimensionPixelOffset(R.dimen.ajb), ResourceHelper
				.getDimensionPixelOffset(R.dimen.ajc),
				Gravity.TOP));
		setOrientation(HORIZONTAL);
		leftButton = new ThemeTextView(this.getContext());

		// These ids let the shared click listener tell the two buttons apart.
		leftButton.setId(999);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		p.weight = 1.0f;
		leftButton.setLayoutParams(p);
		leftButton.setGravity(Gravity.CENTER);
		leftButton.setPadding(0, 0, 0,
				ResourceHelper.getDimensionPixelOffset(R.dimen.akr));
		leftButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
		
		leftButton.setTextColorKey("novel_select_text_color");

		leftButton.setText(left);

		addView(leftButton);

		leftButton.setBackgroundNormalPressIds("novelcontent_select_bg_normal_left", ViewBackgroundHelper.NONE, "novelcontent_select_bg_normal_left", ViewBackgroundHelper.NONE);
		
		rightButton = new ThemeTextView(this.getContext());
		rightButton.setId(998);
		rightButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.ae0));
		
		rightButton.setTextColorKey("novel_select_text_color");
		
		p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		p.weight = 1.0f;
		p.gravity = Gravity.CENTER;
		rightButton.setLayoutParams(p);
		rightButton.setGravity(Gravity.CENTER);
		rightButton.setPadding(0, 0, 0,
				ResourceHelper.getDimensionPixelOffset(R.dimen.akr));

		rightButton.setText(right);

		rightButton.setBackgroundNormalPressIds("novelcontent_select_bg_normal_right", ViewBackgroundHelper.NONE, "novelcontent_select_bg_normal_right", ViewBackgroundHelper.NONE);

		addView(rightButton);

	}
}
