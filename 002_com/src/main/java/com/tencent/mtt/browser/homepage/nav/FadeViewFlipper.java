/*
 * A ViewFlipper whose child switches fade: one AlphaAnimation fades the incoming child from 0 to 1
 * and another fades the outgoing child from 1 to 0, both 200 ms by default. showChild and showView
 * choose, for each switch, either the fade or an instant change. setAnimationDuration retimes both
 * fades and turns fading back on. skinChildren passes a skin switch on to each child that
 * implements SkinManager.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ViewFlipper;

import com.tencent.mtt.uifw2.base.res.SkinManager;

public class FadeViewFlipper extends ViewFlipper {
	/**
	 * The fade-in and fade-out animations both use this duration, so they always run for the same
	 * time.
	 */
	private long animationDuration = 200;
	private AlphaAnimation fadeInAnimation = null;
	private AlphaAnimation fadeOutAnimation = null;

	public FadeViewFlipper(Context context) {
		super(context);
		
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(animationDuration);
        
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(animationDuration);
        
        setInAnimation(fadeInAnimation);
        setOutAnimation(fadeOutAnimation);
	}
	
	/**
	 * Children are matched by identity, not equals. Returns -1 for null or for a view that is not
	 * a direct child.
	 */
	private int findChildIndex(View child) {
		if (child == null) {
			return -1;
		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (child == getChildAt(i)) {
				return i;
			}
		}
		return -1;
	}
	
	public void skinChildren() {
		int count = getChildCount();
		if (count > 0) {
			for (int i=0; i<count; i++) {
				View child = getChildAt(i);
				if (child instanceof SkinManager) {
					SkinManager skinManager = (SkinManager)child;
					skinManager.switchSkin();
				}
			}
		}
	}
	
	/**
	 * The chosen animations stay installed after this call, so later flips keep the same mode
	 * until it is changed again. An index beyond either end wraps around in
	 * ViewAnimator.setDisplayedChild.
	 */
	public void showChild(int childIndex, boolean fadeIn) {
		if (fadeIn) {
			setInAnimation(fadeInAnimation);
	        setOutAnimation(fadeOutAnimation);
		}
		else {
			setInAnimation(null);
	        setOutAnimation(null);
		}
		setDisplayedChild(childIndex);
	}
	
	/**
	 * Installing the animations again also undoes an earlier showChild(..., false), so fading is
	 * on again after this call.
	 */
	public void setAnimationDuration(long duration) {
		animationDuration = duration;
		fadeInAnimation.setDuration(animationDuration);
		fadeOutAnimation.setDuration(animationDuration);
		setInAnimation(fadeInAnimation);
        setOutAnimation(fadeOutAnimation);
	}
	
	public void showView(View child, boolean fadeIn) {
		int childIndex = findChildIndex(child);

		// A view that is not a child of this flipper is ignored.
		if (childIndex > -1) {
			showChild(childIndex, fadeIn);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// If the superclass throws IllegalArgumentException, flipping is stopped instead. Any
		// other exception is swallowed.
		try {
			super.onDetachedFromWindow();
		}
		catch (IllegalArgumentException e) {
			stopFlipping();
		}
		catch (Exception e) {
			
		}
	}

}
