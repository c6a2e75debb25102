/*
 * A CardFlipper with two full-size, centred text views. It rolls a new title in: the old text
 * moves to the first view, the new title goes into the second view, and the flipper then animates
 * forward to it. Both views use this flipper as their click listener. refresh reapplies their
 * pressed and normal text colours after the superclass refresh.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class NavFlipTextItem extends CardFlipper {

	public NavFlipTextItem(Context context) {
		super(context);
	}

	@Override
	protected View createFirstView() {
		ThemeTextView itemView1 = new ThemeTextView(getContext());
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		itemView1.setLayoutParams(params);
		itemView1.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.bt));
		itemView1.setTextColorNormalPressed("theme_home_nav_push_text_normal", 
				"theme_home_nav_push_text_pressed");
		itemView1.setGravity(Gravity.CENTER);
        // Both views get id 1 and this flipper as click listener, so clicks from either arrive the
        // same way.
        itemView1.setId(1);
        itemView1.setOnClickListener(this);
        
        return itemView1;
	}
	
	@Override
	protected View createSecondView() {
		ThemeTextView itemView2 = new ThemeTextView(getContext());
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		itemView2.setLayoutParams(params);
		itemView2.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.bt));
		itemView2.setTextColorNormalPressed("theme_home_nav_push_text_normal", 
				"theme_home_nav_push_text_pressed");
		itemView2.setGravity(Gravity.CENTER);
        itemView2.setId(1);
        itemView2.setOnClickListener(this);
        
        return itemView2;
	}

	
	@Override
	protected boolean showCurrentItem() {
		// With no current item, nothing changes and false is returned.
		boolean bShowNext = false;
		
		if (currentItem == null) {
			bShowNext = false;
		}
		else {
			((ThemeTextView)firstView).setText(((ThemeTextView)secondView).getText());
			((ThemeTextView)secondView).setText(currentItem.title);
			
			// After the texts are swapped, the flipper jumps back to the first view without
			// animation, so that the animated step always goes to the second view.
			setAnimationEnabled(false);
			showPreviousView();
			
			// When there was no earlier text, the move to the new title also happens without
			// animation. Otherwise it animates.
			if (((ThemeTextView)firstView).getText().length() == 0) {
				showNextView();
			}
			else {
				setAnimationEnabled(true);
				showNextView();
			}
			
			bShowNext = true;
		}
		
		return bShowNext;
	}

	@Override
	public void refresh() {
		super.refresh();
		
		// Text colours are reapplied to whichever of the two views are text views.
		if (firstView instanceof ThemeTextView) {
			((ThemeTextView)firstView).setTextColorNormalPressed(
					"theme_home_nav_push_text_normal", 
					"theme_home_nav_push_text_pressed");
		}
		if (secondView instanceof ThemeTextView) {
			((ThemeTextView)secondView).setTextColorNormalPressed(
					"theme_home_nav_push_text_normal", 
					"theme_home_nav_push_text_pressed");
		}
	}
	
}
