/*
 * Forwards each call to the ViewPropertyAnimator that View.animate() returns and hands back this
 * wrapper, so calls can be chained. View.animate() returns the view's one animator, so two
 * wrappers made for the same view share its duration, delay, interpolator and listener. A later
 * setListener or setting replaces the earlier one for both.
 */
package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;

/**
 * Animates several properties of one view together, each call naming a value to reach. The run
 * starts on start() or by itself on the next frame. A listener hears the run's events with a null
 * animator, as a view's own animator is not a {@link PropertyAnimator}.
 */
public class ViewPropertyAnimatorWrapper {

    private final ViewPropertyAnimator animator;

    private ViewPropertyAnimatorWrapper(View view) {
        // Taken once here and reused by every later call on this wrapper.
        animator = view.animate();
    }

    public static ViewPropertyAnimatorWrapper animate(View view) {
        return new ViewPropertyAnimatorWrapper(view);
    }

    public static ViewPropertyAnimatorWrapper from(View view) {
        return animate(view);
    }

    public ViewPropertyAnimatorWrapper alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewPropertyAnimatorWrapper translationX(float value) {
        animator.translationX(value);
        return this;
    }

    public ViewPropertyAnimatorWrapper translationY(float value) {
        animator.translationY(value);
        return this;
    }

    public ViewPropertyAnimatorWrapper x(float value) {
        animator.x(value);
        return this;
    }

    public ViewPropertyAnimatorWrapper y(float value) {
        animator.y(value);
        return this;
    }

    public ViewPropertyAnimatorWrapper scaleX(float value) {
        animator.scaleX(value);
        return this;
    }

    public ViewPropertyAnimatorWrapper scaleY(float value) {
        animator.scaleY(value);
        return this;
    }

    public ViewPropertyAnimatorWrapper setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewPropertyAnimatorWrapper setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public ViewPropertyAnimatorWrapper setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ViewPropertyAnimatorWrapper withStartAction(Runnable action) {
        animator.withStartAction(action);
        return this;
    }

    public ViewPropertyAnimatorWrapper withEndAction(Runnable action) {
        animator.withEndAction(action);
        return this;
    }

    public ViewPropertyAnimatorWrapper setListener(final PropertyAnimator.AnimatorListener listener) {
        // A null listener clears the view animator's listener. Any other listener is adapted so
        // each platform callback reaches it with a null animator, so it must not use that
        // argument.
        animator.setListener(listener == null ? null : new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                listener.onAnimationStart(null);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                listener.onAnimationEnd(null);
            }

            @Override
            public void onAnimationCancel(Animator a) {
                listener.onAnimationCancel(null);
            }

            @Override
            public void onAnimationRepeat(Animator a) {
                listener.onAnimationRepeat(null);
            }
        });
        return this;
    }

    public void start() {
        // Starts at once rather than waiting for the next frame.
        animator.start();
    }

    public void cancel() {
        // Cancels every property animation of the view's animator, including ones set through
        // another wrapper of the same view.
        animator.cancel();
    }
}
