/*
 * Gives RelativeLayout the same skin and state behaviour as the other widgets here. It hands
 * background, pressed, selected, disabled, visibility and night-mask work to a public
 * ViewBackgroundHelper. Every constructor goes through initBackground, so the helper exists before
 * any setter runs. The helper draws under and over the layout in draw and after the children in
 * dispatchDraw, and switchSkin walks SkinManager children before resetting the helper. There is no
 * touch-consuming switch: onTouchEvent always returns the RelativeLayout result.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

public class QBRelativeLayout extends RelativeLayout implements SkinManager {
	/**
	 * Public, so callers can reach the helper directly; getQBViewResourceManager returns the same
	 * object.
	 */
	public ViewBackgroundHelper resourceManager2;
	/**
	 * Runs checkPress once the tap timeout after ACTION_DOWN has passed.
	 */
	private Runnable checkPressRunnable = new Runnable() {
		@Override
		public void run() {
			checkPress();
		}
	};
	
	public QBRelativeLayout(Context context) {
		super(context);
		initBackground();
	}

	public QBRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground();
	}

	public QBRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBackground();
	}

	/**
	 * Attaches ViewAlphaHelper to this view before the helper is created; all three constructors
	 * share this path.
	 */
	private void initBackground() {
		ViewAlphaHelper.attach(this);
		resourceManager2 = new ViewBackgroundHelper(this);
	}

	private void enableMask(int color) {
		resourceManager2.setColorFilter2(color);
	}

	private void disableMask() {
		resourceManager2.setColorFilter2(0x7fffffff);
	}

	/**
	 * Acts only when skipDraw was set through setUseMaskForNightMode. Night mode passes 0x80000000
	 * to setColorFilter2, and day mode passes 0x7fffffff through disableMask().
	 */
	private void refreshNightModeMask() {
		if (resourceManager2.skipDraw) {
			if (!QBUIAppEngine.sIsDayMode) {
				enableMask(0x80000000);
			} else {
				disableMask();
			}
		}
	}

	/**
	 * Re-sends the current pressed state through setPressed so the helper is updated, but only
	 * when its animationEnabled flag is set.
	 */
	private void checkPress() {
		if (resourceManager2.animationEnabled) {
			if (isPressed()) {
				setPressed(true);
			} else {
				setPressed(false);
			}
		}
	}

	public void setBackgroundNormalPressIntIds(int normal, int pressed,
			String disableId) {
		resourceManager2.setBackgroundRes(normal, pressed, disableId);
	}

	/**
	 * Clearing willNotDraw lets the framework call draw, where the helper can paint the decorator
	 * under and over the layout.
	 */
	public void setOnDrawListener(NightMask decorator) {
		resourceManager2.decorator = decorator;
		setWillNotDraw(false);
	}

	public void setBackgroundNormalPressIds(String normalId, String pressedId,
			String disableId, String selectedId) {
		setBackgroundNormalPressDisableIds(normalId, pressedId, disableId,
				selectedId, ViewBackgroundHelper.NONE, 255);
	}

	public void setBackgroundNormalPressDisableIds(String normalId,
			String pressedId, String disableId, String selectedId, String focusedId, int alpha) {
		resourceManager2.setPressedBackground(normalId, pressedId, disableId,
				selectedId, focusedId, alpha);
	}

	public void setBackgroundNormalIds(String normalId, String pressedId) {
		setBackgroundNormalPressDisableIds(normalId, pressedId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
				ViewBackgroundHelper.NONE, 255);
	}

	public void setDividerIds(String normalId, String pressedId) {
		resourceManager2.setBottomBackground(normalId, pressedId);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// super.dispatchDraw comes first so the helper's draw lands over the children. Either
		// exception type ends the pass without being rethrown.
		try
		{
            super.dispatchDraw(canvas);
            resourceManager2.draw(canvas);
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
        	// drawUnder, then the framework draw, then drawOver: this order decides what lies
        	// above or below the content.
        	resourceManager2.drawUnder(canvas);
            super.draw(canvas);
            resourceManager2.drawOver(canvas);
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
		return resourceManager2;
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
	public boolean onTouchEvent(MotionEvent event) {
		// The result comes from RelativeLayout alone; the API 16 check only adds a pressed-state
		// refresh.
		boolean rec = super.onTouchEvent(event);
		// API 16 以下手动检查按下状态
		if (DeviceInfo.getSdkVersion() < 16) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Delayed so that a press the framework sets after the tap timeout is visible to
				// checkPress.
				postDelayed(checkPressRunnable, ViewConfiguration.getTapTimeout());
			} else {
				checkPress();
			}
		}
		return rec;
	}

	@Override
	public void setAnimation(Animation animation) {
		if (!resourceManager2.deferAnimation(animation)) {
			super.setAnimation(animation);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		resourceManager2.updateDisabled(enabled);
		super.setEnabled(enabled);
	}

	@Override
	public void setPressed(boolean pressed) {
		resourceManager2.updatePressed(pressed);
		super.setPressed(pressed);
	}

	@Override
	public void setSelected(boolean selected) {
		// The selected flag is passed to the helper's updatePressed, just as a press is.
		resourceManager2.updatePressed(selected);
		super.setSelected(selected);
	}

	@Override
	public void setUseMaskForNightMode(boolean useMaskForNightMode) {
		resourceManager2.skipDraw = useMaskForNightMode;
		refreshNightModeMask();
	}

	@Override
	public void setVisibility(int visibility) {
		resourceManager2.onVisibilityChanged(visibility);
		super.setVisibility(visibility);
	}

	@SuppressWarnings("deprecation")
    @Override
	public void switchSkin() {
		// The helper background is refreshed first, then SkinManager children switch, then the
		// helper is reset and the mask refreshed for the current mode. Children that are not
		// SkinManager, and their subtrees, are skipped.
		if (resourceManager2.hasBackground()) {
			resourceManager2.refresh();
		}
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				View childView = getChildAt(i);
				if (childView instanceof SkinManager) {
					((SkinManager) childView).switchSkin();
				}
			}
		}
		resourceManager2.reset();
		refreshNightModeMask();
	}

}
