/*
 * Adds skin, pressed-state and night-mask handling to FrameLayout by forwarding that work to a
 * ViewBackgroundHelper owned by each instance. Drawing is layered: draw runs the helper's
 * drawUnder, then the framework draw (which calls dispatchDraw, where the helper draws after the
 * children), then drawOver. State setters update the helper before the view itself. switchSkin
 * refreshes the background, passes the switch down to SkinManager children, resets the helper and
 * re-applies the night mask. Below API 16, onTouchEvent re-reads the pressed state so the helper
 * sees the current value.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

public class QBFrameLayout extends FrameLayout implements SkinManager {
	protected ViewBackgroundHelper mQBViewResourceManager;
	/**
	 * Set only by consumeTouchEvent, and nothing here clears it. After that call every touch event
	 * returns true without reaching FrameLayout's own handling.
	 */
	private boolean mConsumeTouchEvent;

	public QBFrameLayout(Context context) {
		super(context);
		ViewAlphaHelper.attach(this);
		mQBViewResourceManager = new ViewBackgroundHelper(this);
	}

	/**
	 * Posted from onTouchEvent on ACTION_DOWN so that checkPress runs once the tap timeout has
	 * passed.
	 */
	private Runnable mCheckPressRunnable = new Runnable(){
	        @Override
	        public void run() {
	            checkPress();
	        }
	};

	/**
	 * Feeds the current isPressed value back through setPressed, which forwards it to the helper's
	 * updatePressed. Does nothing unless the helper's animationEnabled flag is set.
	 */
	private void checkPress() {
        if (mQBViewResourceManager.animationEnabled) {
        	if (isPressed()) {
                setPressed(true);
            }
        	else {
                setPressed(false);
            }
        }
    }

	private void disableMask() {
		mQBViewResourceManager.setColorFilter2(0x7fffffff);
	}

	private void enableMask(int color) {
		mQBViewResourceManager.setColorFilter2(color);
	}

	/**
	 * Acts only after setUseMaskForNightMode(true) has set skipDraw. It then picks enableMask with
	 * 0x80000000 when not in day mode, and disableMask otherwise.
	 */
	private void reFreshNightModeMask() {
		if (mQBViewResourceManager.skipDraw) {
			if (!QBUIAppEngine.sIsDayMode) {
				enableMask(0x80000000);
			} else {
				disableMask();
			}
		}
	}

	public void consumeTouchEvent() {
		this.mConsumeTouchEvent = true;
	}

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// The helper draws after super.dispatchDraw, so its output sits above the children. Either
    	// exception type ends this pass without being rethrown.
    	try
        {
        	super.dispatchDraw(canvas);
        	mQBViewResourceManager.draw(canvas);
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
        	// The order sets the layering: drawUnder lies below the view's content and children,
        	// and drawOver lies above everything, including what dispatchDraw added.
        	mQBViewResourceManager.drawUnder(canvas);
            super.draw(canvas);
            mQBViewResourceManager.drawOver(canvas);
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
        return mQBViewResourceManager;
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
        boolean result = false;
        if (mConsumeTouchEvent) {
            result = true;
        } else {
            result = super.onTouchEvent(event);
             // API 16 以下手动检查按下状态
            if (DeviceInfo.getSdkVersion() < 16) {
                // On a down event the framework may mark the view pressed only after the tap
                // timeout, so the check is delayed by that timeout. Every other action checks
                // right away.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 延迟到点击超时后再检查按下状态
                     postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
                 } else {
                     checkPress();
                 }
            }
        }
       
        return result;
    }

    @Override
    public void setAnimation(Animation animation) {
        if (!mQBViewResourceManager.deferAnimation(animation)) {
            super.setAnimation(animation);
        }
       
    }

    /**
     * Ignored when the helper has no background.
     */
    public void setBackgroundAlpha(int alpha) {
        if (mQBViewResourceManager.hasBackground()) {
            mQBViewResourceManager.setAlpha2(alpha);
        }
    }

    /**
     * Disabled, selected and focused states get ViewBackgroundHelper.NONE, and alpha is 255.
     */
    public void setBackgroundNormalIds(String normalId, String pressedId) {
        setBackgroundNormalPressDisableIds(normalId, pressedId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
    }
    
    public void setBackgroundNormalPressDisableIds(String normalId, String pressedId, String disableId, String selectId, String focusedId, int alpha) {
        mQBViewResourceManager.setPressedBackground(normalId, pressedId, disableId, selectId, focusedId, alpha);
    }
    
    public void setBackgroundNormalPressIds(String normalId, String pressedId, String disableId, String selectId) {
        setBackgroundNormalPressDisableIds(normalId, pressedId, disableId, selectId, ViewBackgroundHelper.NONE, 255);
    }
    
    public void setBackgroundNormalPressIntIds(int normal, int pressed, String disableId) {
        mQBViewResourceManager.setBackgroundRes(normal, pressed, disableId);
        
    }
    
    public void setDividerIds(String normalId, String pressedId) {
        mQBViewResourceManager.setBottomBackground(normalId, pressedId);
       
    }

    @Override
    public void setEnabled(boolean enabled) {
        mQBViewResourceManager.updateDisabled(enabled);
        super.setEnabled(enabled);
    }
    
    /**
     * ViewGroups start with willNotDraw set, which lets the framework skip draw and call only
     * dispatchDraw. Clearing it makes sure drawUnder and drawOver run for the decorator.
     */
    public void setOnDrawListener(NightMask onDrawListener) {
    	mQBViewResourceManager.decorator = onDrawListener;
        setWillNotDraw(false);
    }
    
    @Override
    public void setPressed(boolean pressed) {
    	mQBViewResourceManager.updatePressed(pressed);
        super.setPressed(pressed);
       }

    @Override
    public void setSelected(boolean selected) {
    	// Selection goes to the helper through updatePressed, the same call that setPressed uses.
    	mQBViewResourceManager.updatePressed(selected);
        super.setSelected(selected);
       
    }

    @Override
    public void setUseMaskForNightMode(boolean useMaskForNightMode) {
    	// Stores the flag in the helper's skipDraw, which reFreshNightModeMask reads to decide
    	// whether to set a mask at all.
    	mQBViewResourceManager.skipDraw = useMaskForNightMode;
        reFreshNightModeMask();
    }

    @Override
    public void setVisibility(int visibility) {
    	mQBViewResourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }
    
    public void startShowAnimation() {
        // Uses a duration of 200 and a repeat count of -1, passed straight to the helper's
        // startFlash.
        startShowAnimation(200, -1);
    }
    
    public void startShowAnimation(long aAnimationDuration, int aAnimationRepeatCount) {
    	mQBViewResourceManager.startFlash(aAnimationDuration,aAnimationRepeatCount);
    	
    }

    @SuppressWarnings("deprecation")
    @Override
    public void switchSkin() {
        // The background is refreshed first, children switch next, and the helper is reset before
        // the night mask is re-applied for the current mode. Children that do not implement
        // SkinManager, and their subtrees, are not visited.
        if (mQBViewResourceManager.hasBackground()) {
        	mQBViewResourceManager.refresh();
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
        mQBViewResourceManager.reset();
        reFreshNightModeMask();
    }
}
