/*
 * A LinearLayout whose background, night mask and draw hooks are delegated to a
 * ViewBackgroundHelper created in the constructor. The enabled, pressed, selected and visibility
 * setters pass the new state to the helper before calling super, and drawing wraps the super calls
 * with the helper's hooks, dropping any RuntimeException thrown while drawing. switchSkin
 * refreshes this view's background, recurses into children that implement SkinManager, then resets
 * the helper and applies the night mask again. Below SDK 16 the pressed state is checked again
 * after touches, because the helper ignores press updates there.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

/**
 * 背景可换肤的LinearLayout
 */
public class SkinLinearLayout extends LinearLayout implements SkinManager {
    protected ViewBackgroundHelper resourceManager;

    public SkinLinearLayout(Context context) {
        super(context);
        ViewAlphaHelper.register(this);
        resourceManager = new ViewBackgroundHelper(this);
    }

    /**
     * Set only by lockTouch and never reset here. Once set, every touch event is reported as
     * handled without reaching super.
     */
    private boolean touchLocked;

    private void disableMask() {
        resourceManager.setColorFilter2(Integer.MAX_VALUE);
    }

    private void enableMask(int color) {
        resourceManager.setColorFilter2(color);
    }

    /**
     * Acts only when skipDraw was turned on through setUseMaskForNightMode. In night mode it
     * applies Integer.MIN_VALUE as a colour filter; in day mode it passes Integer.MAX_VALUE, which
     * the helper treats as no filter.
     */
    private void refreshNightModeMask() {
        if (resourceManager.skipDraw) {
            if (!QBUIAppEngine.sIsDayMode) {
                enableMask(Integer.MIN_VALUE);
            } else {
                disableMask();
            }
        }
    }

    /**
     * Calls setPressed again with the current state, so the helper's press update runs once more.
     * It does nothing unless animationEnabled is set.
     */
    private void checkPress() {
        if (resourceManager.animationEnabled) {
            boolean b = isPressed();
            if (b) {
                setPressed(true);
            } else {
                setPressed(false);
            }
        }
    }

    public void setBackgroundNormalPressIntIds(int normal, int pressed, String maskId) {
        resourceManager.setBackgroundRes(normal, pressed, maskId);
    }


    public void setOnDrawListener(NightMask decorator) {
        resourceManager.decorator = decorator;
        // The draw pass has to run so the decorator is called.
        setWillNotDraw(false);
    }


    public void setBackgroundNormalPressIds(String normal, String disabled, String pressed, String maskId) {
        // An alpha of 0xFF means the disabled state is not dimmed.
        setImagesWithAlpha(normal, disabled, pressed, maskId, ViewBackgroundHelper.NONE, 0xFF);
    }

    public void setImagesWithAlpha(String normal, String disabled, String pressed, String maskId, String overlayId, int alpha) {
        resourceManager.setPressedBackground(normal, disabled, pressed, maskId, overlayId, alpha);
    }

    /** The name the sibling layouts give setNormalImages. */
    public void setBackgroundNormalIds(String normalId, String pressedId) {
        setNormalImages(normalId, pressedId);
    }

    public void setMaskImages(String backgroundName, String maskName) {
        resourceManager.setBottomBackground(backgroundName, maskName);
    }

    public void setNormalImages(String pressedName, String disabledName) {
        setImagesWithAlpha(pressedName, disabledName, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 0xFF);
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        // A RuntimeException, IllegalArgumentException included, is dropped, so a failed draw only
        // loses this frame.
        try {
            super.dispatchDraw(canvas);
            resourceManager.draw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException _ex) {
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // The helper draws beneath the view's own content, then above it, in that order.
            resourceManager.drawUnder(canvas);
            super.draw(canvas);
            resourceManager.drawOver(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException _ex) {
        }
    }


    @Override
    public ViewBackgroundHelper getQBViewResourceManager() {
        return resourceManager;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    private Runnable pressRunnable = new Runnable() {
        @Override
        public void run() {
            SkinLinearLayout.this.checkPress();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if (touchLocked) {
            handled = true;
        } else {
            handled = super.onTouchEvent(event);
            // From SDK 16 the state list handles presses. Below 16, ACTION_DOWN schedules a check
            // after the tap timeout, and every other action checks at once.
            if (DeviceInfo.getSdkVersion() < 16) {
                // 16及之后版本走StateListDrawable
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    postDelayed(pressRunnable, ViewConfiguration.getTapTimeout());
                } else {
                    checkPress();
                }
            }
        }
        return handled;
    }

    @Override
    public void setAnimation(Animation animation) {
        // The helper may take the animation itself, in which case super never receives it.
        if (!resourceManager.deferAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        // The helper is updated before super, so its images are ready when the drawable state
        // changes.
        resourceManager.updateDisabled(enable);
        super.setEnabled(enable);
    }

    @Override
    public void setPressed(boolean pressed) {
        resourceManager.updatePressed(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        // The selected state uses the same helper path as pressed.
        resourceManager.updatePressed(selected);
        super.setSelected(selected);
    }

    @Override
    public void setUseMaskForNightMode(boolean use) {
        resourceManager.skipDraw = use;
        refreshNightModeMask();
    }

    @Override
    public void setVisibility(int visibility) {
        resourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }


    @Override
    public void switchSkin() {
        if (resourceManager.hasBackground()) {
            resourceManager.refresh();
        }
        int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof SkinManager) {
                    ((SkinManager) view).switchSkin();
                }
            }
        }
        // Runs after the children have switched skin, followed by the night mask being applied
        // again.
        resourceManager.reset();
        refreshNightModeMask();
    }

    public void lockTouch() {
        this.touchLocked = true;
    }
}
