/*
 * Wraps a platform ValueAnimator that ofInt or ofFloat builds and passes it to the
 * PropertyAnimator base. Update listeners registered here are called from onUpdate with this
 * wrapper rather than the platform animator.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import java.util.ArrayList;

/**
 * Animates a number from one value to the next (ints or floats) and hands each frame's value to
 * its update listeners through getAnimatedValue().
 */
public class ValueAnimator extends PropertyAnimator {

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimator animator);
    }

    private final ArrayList<AnimatorUpdateListener> updateListeners = new ArrayList<AnimatorUpdateListener>();

    protected ValueAnimator(android.animation.ValueAnimator animator) {
        super(animator);
    }

    public static ValueAnimator ofInt(int... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofInt(values));
    }

    public static ValueAnimator ofFloat(float... values) {
        return new ValueAnimator(android.animation.ValueAnimator.ofFloat(values));
    }

    public void addUpdateListener(AnimatorUpdateListener listener) {
        // Null listeners are dropped here, so onUpdate needs no null check.
        if (listener != null) updateListeners.add(listener);
    }

    public void removeUpdateListener(AnimatorUpdateListener listener) {
        updateListeners.remove(listener);
    }

    @Override
    public ValueAnimator setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    @Override
    protected void onUpdate() {
        // Loops over a copy, so a listener may add or remove listeners, itself included, during
        // its callback without breaking the loop.
        for (AnimatorUpdateListener l : new ArrayList<AnimatorUpdateListener>(updateListeners)) {
            l.onAnimationUpdate(this);
        }
    }
}
