/*
 * Turns a CheckBox into a skinnable check box whose button image comes from four named drawable
 * resources, one for each combination of checked and enabled. applyStateDrawable builds the state
 * list, darkens it with a translucent black filter outside day mode, and records the off-state
 * image size that getBoxWidth and getBoxHeight report. The constructor calls it once and
 * switchSkin calls it again. The four public id names are read only inside applyStateDrawable, so
 * changing one takes effect on the next call. Drawing is wrapped so that runtime exceptions from
 * the superclass are caught and dropped.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.CheckBox;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;

public class QBCheckBox extends CheckBox implements SkinManager {

	/**
	 * Both start as WRAP_CONTENT and keep their last value when the off-state drawable fails to
	 * load, so the getters can return WRAP_CONTENT before any image is found.
	 */
	private int intrinsicWidth = LayoutParams.WRAP_CONTENT;
	private int intrinsicHeight = LayoutParams.WRAP_CONTENT;

	public String offNormalIdName = "uifw_theme_checkbox_off_fg_normal";
	public String onNormalIdName = "uifw_theme_checkbox_on_fg_normal";
	public String offDisableIdName = "uifw_theme_checkbox_off_disable_fg_normal";
	public String onDisableIdName = "uifw_theme_checkbox_on_disable_fg_normal";


	/**
	 * Created after applyStateDrawable has run in the constructor; setAnimation and setVisibility
	 * route through it.
	 */
	private ViewBackgroundHelper resourceManager;

	public QBCheckBox(Context context) {
		super(context);
		ViewAlphaHelper.attach(this);
		setGravity(Gravity.CENTER);
		applyStateDrawable();
		resourceManager = new ViewBackgroundHelper(this);
	}

	public void applyStateDrawable() {
		// Each state set below pairs checked or not with enabled or not, where a minus sign means
		// the attribute must be absent. The four sets never overlap, so their order does not
		// change which image is picked.
		StateListDrawable drawable = new StateListDrawable();

		Drawable offStateDrawable = ResourceFacade.loadDrawable(offNormalIdName);
		// off
		drawable.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_enabled}, offStateDrawable);

		Drawable onStateDrawable = ResourceFacade.loadDrawable(onNormalIdName);
		// on
		drawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_enabled}, onStateDrawable);

		Drawable offStateDisableDrawable = ResourceFacade.loadDrawable(offDisableIdName);
		// disable! off
		drawable.addState(new int[] {-android.R.attr.state_checked, -android.R.attr.state_enabled}, offStateDisableDrawable);

		Drawable onStateDisableDrawable = ResourceFacade.loadDrawable(onDisableIdName);
		// disable! on

		drawable.addState(new int[] {android.R.attr.state_checked, -android.R.attr.state_enabled}, onStateDisableDrawable);
		// Outside day mode the whole list gets a translucent black SRC_ATOP filter, which tints
		// only the drawable's own pixels. In day mode any earlier filter is removed, so calling
		// this again after a mode switch updates the tint.
		if (!QBUIAppEngine.sIsDayMode) {
		    drawable.setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
		} else {
		    drawable.clearColorFilter();
		}
		
		setButtonDrawable(drawable);
		// 更换 drawable 后重置 padding
		setPadding(0, 0, 0, 0);

		// Size is taken from the off-state image only; a drawable without an intrinsic size
		// reports -1.
		if (offStateDrawable != null) {
			intrinsicWidth = offStateDrawable.getIntrinsicWidth();
			intrinsicHeight = offStateDrawable.getIntrinsicHeight();
		}
	}

	public int getBoxWidth() {
		return intrinsicWidth;
	}

	public int getBoxHeight() {
		return intrinsicHeight;
	}

    /**
     * IllegalArgumentException and any other RuntimeException from the superclass are caught and
     * ignored, so a failure ends this pass without reaching the caller. draw and onDraw below do
     * the same.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try
        {
            super.dispatchDraw(canvas);
        } 
        catch (IllegalArgumentException e)
        {
        }
        catch (RuntimeException e)
        {
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try
        {
            super.draw(canvas);
        } 
        catch (IllegalArgumentException e)
        {
        }
        catch (RuntimeException e)
        {
        }
   
    }

	@Override
	public ViewBackgroundHelper getQBViewResourceManager() {
		return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    try
        {
	        super.onDraw(canvas);
        } 
        catch (IllegalArgumentException e)
        {
        }
        catch (RuntimeException e)
        {
        }

	}

	@Override
	public void setAnimation(Animation animation) {
		// deferAnimation returns true when the helper takes the animation; only otherwise is the
		// animation set on the view directly.
		if (!resourceManager.deferAnimation(animation)) {
			super.setAnimation(animation);
		}
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
	}

	@Override
	public void setUseMaskForNightMode(boolean useMaskForNightMode) {

	}

	@Override
	public void setVisibility(int visibility) {
		// The helper hears the new visibility before the view applies it.
		resourceManager.onVisibilityChanged(visibility);
		super.setVisibility(visibility);
	}

	@SuppressWarnings("deprecation")
    @Override
	public void switchSkin() {
		// Reloads all four images, so the new skin's resources and the current day or night filter
		// are used.
		applyStateDrawable();
	}
}
