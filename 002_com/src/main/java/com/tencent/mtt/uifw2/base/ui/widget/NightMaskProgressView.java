/*
 * Draws a horizontal progress bar from up to two drawables: a background stretched over the whole
 * view at fixed partial alpha, and a progress drawable whose width follows a 0–100 value. Both
 * drawables are tinted when the app is not in day mode. setState drives a two-step cycle. State 0
 * resets progress to 0 and shows the view, and state 1 jumps to 100 and queues a message that
 * clears progress and hides the view shortly after. The tint is recomputed when the drawables
 * change, when the mask flag is set and on skin switches, and drawing exceptions are swallowed so
 * a failing pass is skipped.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;

/**
 * 如果view已经通过Skin系统适配夜间模式，不要使用该类
 */
public class NightMaskProgressView extends SkinnableView {
    @Override
    public void setUseMaskForNightMode(boolean useMaskForNightMode) {
        // When the flag is true the tint is recomputed at once; when false, updateNightMask does
        // nothing, so any filter already set on the drawables stays.
        this.useMaskForNightMode = useMaskForNightMode;
        updateNightMask();
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // Recomputes the tint from the current day/night flag after the base class refresh.
        updateNightMask();
    }

    /**
     * Runs the delayed hide queued by updatePressState: message 100 clears progress and hides the
     * view. A no-argument Handler binds to the looper of the thread that constructs the view, so
     * this runs on that thread.
     */
    private class HideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (NightMaskProgressView.this != null) {
                        setProgress(0);
                    }
                    setVisibility(GONE);
                    break;
            }
        }
    }

    public boolean useMaskForNightMode = true;
    private Drawable progressDrawable;
    private Drawable backgroundDrawable;

    private Handler hideHandler = new HideHandler();

    private Rect bounds = new Rect();

    /**
     * -1 until setState is first called, 0 while the bar is shown, 1 after the completion step.
     * applyNightMode acts only when state is not already 0, so repeated state-0 calls do not
     * restart the bar.
     */
    private byte state = -1;

    private int drawableHeight = 0;

    public NightMaskProgressView(Context context) {
        super(context);
        ViewAlphaHelper.attach(this);
    }

    private int progress = 0;
    
    /**
     * Clamps progress into 0..100 so onDraw never computes a negative width or one wider than the
     * view; for example 150 becomes 100 and -5 becomes 0.
     */
    private void resetAlpha() {
        if (progress > 100)
            progress = 100;
        if (progress < 0)
            progress = 0;
    }

    private void applyNightMode() {
        if (state != 0) {
            // Cancels any pending hide first; otherwise a hide queued by an earlier state-1 call
            // would fire after the bar was shown again.
            hideHandler.removeMessages(100);
            state = 0;
            this.setProgress(0);
            this.setVisibility(VISIBLE);
        }
    }

    private void updatePressState() {
        state = 1;
        this.setProgress(100);
        // Hides the view 10 ms later on the handler's thread, unless a state-0 call removes this
        // message first.
        this.hideHandler.sendEmptyMessageDelayed(100, 10);
    }

    private void applyTint(int color) {
        this.setTintColor(color);
    }

    private void updateNightMask() {
        if (this.useMaskForNightMode) {
            if (!QBUIAppEngine.sIsDayMode) {
                applyTint(0x80000000);
            } else {
                clearTint();
            }

        }
    }

    private void clearTint() {
        // Integer.MAX_VALUE is the sentinel that setTintColor treats as "remove the color filter"
        // rather than as a color.
        setTintColor(Integer.MAX_VALUE);
    }

    public void setState(byte state) {
        switch (state) {
            case 0:
                applyNightMode();
                break;
            case 1:
                updatePressState();
                break;
        }
    }

    /**
     * Synchronized and ends in postInvalidate, so it can be called from a non-UI thread; the
     * redraw happens later on the UI thread.
     */
    public synchronized final void setProgress(int progress) {
        this.progress = progress;
        resetAlpha();
        this.postInvalidate();
    }

    /**
     * 
     * @param progressDrawable 进度部分
     * @param backgroundDrawable 背景部分
     */
    public void setDrawables(Drawable progressDrawable, Drawable backgroundDrawable) {
        this.progressDrawable = progressDrawable;
        this.backgroundDrawable = backgroundDrawable;

        // drawableHeight keeps its previous value when progressDrawable is null.
        if (this.progressDrawable != null) {
            drawableHeight = this.progressDrawable.getIntrinsicHeight();
        }

        // Re-applies the day/night tint to the newly set drawables.
        setUseMaskForNightMode(true);
    }

    public void setTintColor(int color) {
        if (progressDrawable != null) {
            if (color == Integer.MAX_VALUE) {
                progressDrawable.clearColorFilter();
            } else {
                // SRC_ATOP paints the color only over the drawable's own non-transparent pixels,
                // so its shape is kept.
                progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
        if (backgroundDrawable != null) {
            if (color == Integer.MAX_VALUE) {
                backgroundDrawable.clearColorFilter();
            } else {
                backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Any RuntimeException from drawing, IllegalArgumentException included, is swallowed and
        // the rest of this pass is skipped.
        try {
            super.dispatchDraw(canvas);
        } catch (IllegalArgumentException iae) {
            return;
        } catch (RuntimeException re) {
            return;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (IllegalArgumentException iae) {
            return;
        } catch (RuntimeException re) {
            return;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);

            bounds.set(0, 0, this.getWidth(), this.getHeight());
            if (backgroundDrawable != null) {
                backgroundDrawable.setBounds(bounds);
                // The background is drawn at alpha 0xcc out of 255 on every frame, replacing any
                // alpha set on it elsewhere.
                backgroundDrawable.setAlpha(0xcc);
                backgroundDrawable.draw(canvas);
            }
            if (progressDrawable != null) {

                if (backgroundDrawable != null) {
                    // With a background, the progress drawable keeps its intrinsic height,
                    // centered vertically. For example, height 10, drawableHeight 4, width 300 and
                    // progress 40 give bounds (0, 3, 120, 7).
                    bounds.set(0, (this.getHeight() - drawableHeight) / 2, (int) (this.getWidth()
                            * progress / 100f), (this.getHeight() - drawableHeight) / 2
                            + drawableHeight);
                } else {
                    // Without a background, progress fills the full height; width 300 and progress
                    // 40 give a right edge of 120.
                    bounds.set(0, 0, (int) (this.getWidth() * progress / 100f), this.getHeight());
                }

                progressDrawable.setBounds(bounds);
                progressDrawable.draw(canvas);
            }

        } catch (IllegalArgumentException iae) {
            return;
        } catch (RuntimeException re) {
            return;
        }
    }
}
