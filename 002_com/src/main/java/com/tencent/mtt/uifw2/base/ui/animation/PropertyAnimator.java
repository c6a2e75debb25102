/*
 * Holds one platform ValueAnimator, passes timing and control calls straight to it, and relays its
 * lifecycle events to this class's own listener list. The constructor attaches one platform
 * listener that sends each event to every added listener, passing this wrapper instead of the
 * platform animator. It also attaches an update listener that calls onUpdate for subclasses.
 * Listeners are kept unique and in the order they were added.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;

import java.util.ArrayList;

/**
 * An animation over time, run by Android's own animator that a subclass hands in. Listeners hear
 * start, repeat, end and cancel with this object; a cancelled run reports cancel and then end.
 */
public abstract class PropertyAnimator {

    public interface AnimatorListener {
        void onAnimationStart(PropertyAnimator animator);

        void onAnimationEnd(PropertyAnimator animator);

        void onAnimationCancel(PropertyAnimator animator);

        void onAnimationRepeat(PropertyAnimator animator);
    }

    /** A tag the owner may set to tell the steps of a sequence apart in its listener. */
    public int stage;

    protected final android.animation.ValueAnimator animator;
    private final ArrayList<AnimatorListener> listeners = new ArrayList<AnimatorListener>();

    /**
     * The platform listeners are attached only here, once, so every later start, including after
     * cancel or reverse, reports through the same list.
     */
    protected PropertyAnimator(android.animation.ValueAnimator animator) {
        this.animator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                // Loops over a copy, so a listener may add or remove listeners, itself included,
                // during the callback without a ConcurrentModificationException. The change takes
                // effect from the next event.
                for (AnimatorListener l : snapshot()) l.onAnimationStart(PropertyAnimator.this);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                for (AnimatorListener l : snapshot()) l.onAnimationEnd(PropertyAnimator.this);
            }

            @Override
            public void onAnimationCancel(Animator a) {
                for (AnimatorListener l : snapshot()) l.onAnimationCancel(PropertyAnimator.this);
            }

            @Override
            public void onAnimationRepeat(Animator a) {
                for (AnimatorListener l : snapshot()) l.onAnimationRepeat(PropertyAnimator.this);
            }
        });
        animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator a) {
                // Runs on each animation frame after the platform animator has computed the new
                // value, so getAnimatedValue inside onUpdate returns this frame's value.
                onUpdate();
            }
        });
    }

    /** Called on every frame after the value has been computed. */
    protected void onUpdate() {
    }

    private ArrayList<AnimatorListener> snapshot() {
        return new ArrayList<AnimatorListener>(listeners);
    }

    public void addListener(AnimatorListener listener) {
        // Null and a listener that is already present are ignored, so each listener hears an event
        // once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(AnimatorListener listener) {
        listeners.remove(listener);
    }

    public PropertyAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public long getDuration() {
        return animator.getDuration();
    }

    public void setStartDelay(long delay) {
        animator.setStartDelay(delay);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setRepeatCount(int count) {
        animator.setRepeatCount(count);
    }

    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    /**
     * end jumps to the final value and reports end. cancel stops at the current value and reports
     * cancel and then end, as the platform animator does.
     */
    public void end() {
        animator.end();
    }

    public void reverse() {
        animator.reverse();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public boolean isStarted() {
        return animator.isStarted();
    }
}
