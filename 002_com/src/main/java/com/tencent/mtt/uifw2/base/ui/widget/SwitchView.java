/*
 * A toggle switch built from three stacked image children: a front layer that fades in for the on
 * state, a thumb, and an "on" thumb that move together through translationX. A touch-down inside
 * an enlarged area starts a gesture. If no move exceeds touchSlop, releasing is a tap and settle
 * animates to the opposite end. Otherwise the thumbs follow the finger and, on release, animate to
 * the nearer end. The checked flag is written when the thumb animation ends, from the thumb's
 * final translation, and the listener is called only if the flag changed. The on position is
 * frontWidth - thumbMargin pixels.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyValuesHolder;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;

public class SwitchView extends QBFrameLayout {
    private QBImageView2 frontView;
    private QBImageView2 thumbView;
    private QBImageView2 thumbOnView;
    /**
     * lastX and prevX hold the X of the previous and the current touch event. Their difference is
     * the movement for one event, not the total drag.
     */
    private float lastX;
    private float prevX;
    private static int STATE_NONE = -1;
    private static int STATE_DRAGGING = 0;
    /**
     * PENDING follows a down inside the hit area. DRAGGING follows any single move larger than
     * touchSlop and lasts until up.
     */
    private static int STATE_PENDING = 1;
    private int touchState = STATE_NONE;
    private boolean checked = false;
    /**
     * True from animateThumb until its end callback. Only settle checks it, so a drag can still
     * start during an animation.
     */
    boolean animating = false;
    private int animDuration = 150;
    private int frontHeight = DensityUtils.DimenConstants.Dp20B;
    private int frontWidth = DensityUtils.DimenConstants.Dp40D;
    private int thumbMargin = DensityUtils.DimenConstants.Dp20C;
    OnCheckedChangeListener checkedListener;
    /**
     * Static, evaluated when the class is initialised, so QBUIAppEngine must already have an
     * application context. It is a fifth of the system slop, truncated, for example 8 becomes 1.
     */
    public static int touchSlop = (int) (ViewConfiguration.get(QBUIAppEngine.getInstance().getApplicationContext()).getScaledTouchSlop() * 0.2);

    public static interface OnCheckedChangeListener {
        void onCheckedChanged(View switchView, boolean isChecked);
    }


    public SwitchView(Context ctx) {
        super(ctx);
        initViews(ctx);
        setFocusable(false);
    }

    /**
     * Fades the front layer from startAlpha to 0, the off look.
     */
    private void animateFrontAlpha(float startAlpha) {
        PropertyAnimator alphaAnim = ObjectAnimator.ofFloat(frontView, "alpha", new float[]{startAlpha, 0});
        alphaAnim.setDuration(animDuration);
        alphaAnim.start();

    }
    /**
     * Children are added in the order front, thumb, thumbOn, so thumbOn draws above thumb. The
     * front layer drops to alpha 127 when disabled.
     */
    private void initViews(Context ctx) {
        setBackgroundNormalIds("uifw_theme_setting_switch_bkg_normal", ViewBackgroundHelper.NONE);

        frontView = new QBImageView2(ctx);
        frontView.setBackgroundNormalPressDisableIds("uifw_theme_setting_switch_front_normal", ViewBackgroundHelper.NONE
                , "uifw_theme_setting_switch_front_normal", ViewBackgroundHelper.NONE
                , ViewBackgroundHelper.NONE, 127);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(frontWidth, frontHeight);

        frontView.setLayoutParams(lp);
        addView(frontView);


        thumbView = new QBImageView2(ctx);
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbView.setLayoutParams(lp);
        thumbView.setBackgroundNormalIds("uifw_theme_setting_switch_btn_normal", ViewBackgroundHelper.NONE);

        addView(thumbView);


        thumbOnView = new QBImageView2(ctx);
        lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbOnView.setLayoutParams(lp);
        thumbOnView.setBackgroundNormalIds("uifw_theme_setting_switch_btn_normal_on", ViewBackgroundHelper.NONE);

        addView(thumbOnView);

    }

    private void animateFrontAlphaIn(float startAlpha) {
        PropertyAnimator alphaAnim = ObjectAnimator.ofFloat(frontView, "alpha", new float[]{startAlpha, 1});
        alphaAnim.setDuration(animDuration);
        alphaAnim.start();
    }

    /**
     * Starts from the current alpha, so a layer already half-faded by a drag continues from where
     * it is.
     */
    private void animateCheck(boolean check) {

        if (check) {
            animateFrontAlphaIn(ViewAlphaHelper.getAlpha(frontView));
        } else {
            animateFrontAlpha(ViewAlphaHelper.getAlpha(frontView));
        }
    }
    /**
     * Both thumbs move over the same duration. thumbOn also fades to 1 if the target is nonzero,
     * otherwise to 0.
     */
    public void animateThumb(float from, float to) {
        animating = true;
        PropertyAnimator anim = ObjectAnimator.ofFloat(thumbView, "translationX", new float[]{from, to});
        anim.setDuration(animDuration);
        anim.addListener(new PropertyAnimator.AnimatorListener() {
             @Override
             public void onAnimationStart(PropertyAnimator animation) {

             }

             @Override
             public void onAnimationEnd(PropertyAnimator animation) {
                 animating = false;
                 boolean prevChecked = isChecked();
                 // Any nonzero final translation counts as checked. setChecked then snaps the
                 // alphas and both thumbs to the exact end values.
                 setChecked(ViewAlphaHelper.getTranslationX(thumbView) != 0);

                 // Only animation-driven changes notify the listener. Direct setChecked calls
                 // never do.
                 if ((prevChecked != isChecked()) && checkedListener != null) {
                     checkedListener.onCheckedChanged(SwitchView.this, checked);
                 }
             }

             @Override
             public void onAnimationCancel(PropertyAnimator animation) {

             }

             @Override
             public void onAnimationRepeat(PropertyAnimator animation) {

             }
         });
        anim.start();

        PropertyValuesHolder frontTranslatex = PropertyValuesHolder.ofFloat("translationX", new float[] { from, to});
        PropertyValuesHolder frontAlpha = PropertyValuesHolder.ofFloat("alpha", new float[] { ViewAlphaHelper.getAlpha(thumbOnView), to != 0 ? 1 : 0});
        PropertyAnimator frontAnim = ObjectAnimator.ofPropertyValuesHolder(thumbOnView, new PropertyValuesHolder[] {frontTranslatex, frontAlpha});
        frontAnim.setDuration(animDuration);
        frontAnim.start();
    }

    /**
     * A null listener gets no callback; the state still syncs at animation end.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
    }

    /**
     * Applies the state at once with no animation and no listener call.
     */
    public void setChecked(boolean check) {
        setCheckedState(check);

        if (isChecked()) {
            ViewAlphaHelper.setAlpha(frontView, 1);
            ViewAlphaHelper.setAlpha(thumbOnView, 1);
            ViewAlphaHelper.setTranslationX(thumbView, frontWidth - thumbMargin);
            ViewAlphaHelper.setTranslationX(thumbOnView, frontWidth - thumbMargin);
        } else {
            ViewAlphaHelper.setAlpha(frontView, 0);
            ViewAlphaHelper.setAlpha(thumbOnView, 0);
            ViewAlphaHelper.setTranslationX(thumbView, 0);
            ViewAlphaHelper.setTranslationX(thumbOnView, 0);
        }
    }

    @Override
    public void setId(int id) {
        super.setId(id);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Uses strict bounds, so points exactly on an edge are outside.
     */
    public boolean hitTest(float x, float y, float screenX, float screenY, int width, int height) {
        return (x > screenX && x < (width + screenX) && y > screenY && y < (height + screenY));
    }

    /**
     * Ignored while a thumb animation runs. The checked flag flips only when the started animation
     * ends.
     */
    public void settle() {
        if (!animating) {
            if (isChecked()) {
                animateThumb(frontWidth - thumbMargin, 0);
                animateFrontAlpha(1f);
            } else {
                animateThumb(0, frontWidth - thumbMargin);
                animateFrontAlphaIn(0);
            }
        }
    }

    /**
     * Changes only the flag. The views keep their current alpha and translation.
     */
    public void setCheckedState(boolean check) {
        checked = check;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(!isEnabled()){
    		// A disabled switch still consumes every event, so views beneath it receive none.
    		return true;
    	}

        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the touch area is larger than the view itself
                if (hitTest(x - 0, y - 0, -40.0F, -20.0F, getWidth() + 80, getHeight() + 30)) {
                    touchState = STATE_PENDING;
                    prevX = lastX = x;
                    return true;
                }

                // Returning false on down means no further events of this gesture arrive here.
                return false;

            case MotionEvent.ACTION_UP:
                if (touchState == STATE_DRAGGING) {
                    lastX = prevX;
                    prevX = x;

                    // The last finger movement is added before snapping, the same way as in MOVE.
                    float newTransX = prevX - lastX + ViewAlphaHelper.getTranslationX(thumbView);

                    // Keeps the thumb within [0, width - thumbWidth].
                    if (newTransX < 0) {
                        newTransX = 0;
                    } else if (newTransX > getWidth() - thumbView.getWidth()) {
                        newTransX = getWidth() - thumbView.getWidth();
                    }

                    ViewAlphaHelper.setTranslationX(thumbView, newTransX);
                    ViewAlphaHelper.setTranslationX(thumbOnView, newTransX);

                    // Snaps to whichever end is nearer. For example, if the on position is 60 px,
                    // a thumb past 30 px goes on.
                    if (ViewAlphaHelper.getTranslationX(thumbView) > (frontWidth - thumbMargin) / 2) {
                        animateThumb(ViewAlphaHelper.getTranslationX(thumbView), frontWidth - thumbMargin);
                        // Skips a fade when the front layer is already at its target alpha.
                        if (ViewAlphaHelper.getAlpha(frontView) != 1) {
                            animateCheck(true);
                        }
                    } else {
                        animateThumb(ViewAlphaHelper.getTranslationX(thumbView), 0);
                        if (ViewAlphaHelper.getAlpha(frontView) != 0) {
                            animateCheck(false);
                        }
                    }

                    touchState = STATE_NONE;
                    return true;
                } else if (touchState == STATE_PENDING) {
                    // A down and an up with no large move is a tap, and settle toggles the switch.
                    settle();
                    touchState = STATE_NONE;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == STATE_PENDING || touchState == STATE_DRAGGING) {
                    lastX = prevX;
                    prevX = x;

                    float dx = prevX - lastX;
                    // Each move is compared with the slop separately. Once dragging, the state
                    // stays DRAGGING until up.
                    if(dx>touchSlop||dx<-touchSlop){
                    	touchState = STATE_DRAGGING;
                    	// Stops the parent from intercepting the rest of this drag.
                    	getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (touchState == STATE_DRAGGING) {
                    float newTransx = dx + ViewAlphaHelper.getTranslationX(thumbView);
                    if (newTransx < 0) {
                        newTransx = 0;
                    } else if (newTransx > getWidth() - thumbView.getWidth()) {
                        newTransx = getWidth() - thumbView.getWidth();
                    }
                    ViewAlphaHelper.setTranslationX(thumbView, newTransx);
                    ViewAlphaHelper.setTranslationX(thumbOnView, newTransx);
                    // Alpha follows the thumb position: translation 30 with an on position of 60
                    // gives 0.5.
                    ViewAlphaHelper.setAlpha(frontView, newTransx / (frontWidth - thumbMargin));
                    ViewAlphaHelper.setAlpha(thumbOnView, newTransx / (frontWidth - thumbMargin));
                    }
                }

                // Stays true while a gesture is active so that later moves and the up keep
                // arriving.
                return touchState == STATE_DRAGGING || touchState == STATE_PENDING;
        }

        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
    	super.setEnabled(enabled);
    	// frontView is null until initViews runs, so a call made earlier only updates this view.
    	if(frontView != null){
    		frontView.setEnabled(enabled);
    	}
    }
}
