package com.tencent.mtt.uifw2.base.ui.animation;

import android.view.View;

/**
 * Starts a short animation of one view property. "alpha" takes levels from 0 to 255, as the
 * callers give them; other properties are set through the view's int setter.
 */
public class AnimationHelper {

    public static final long DEFAULT_DURATION = 300L;

    public static ObjectAnimator animate(View view, String property, int[] values) {
        ObjectAnimator animator;
        if ("alpha".equals(property)) {
            float[] alphas = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                alphas[i] = values[i] / 255f;
            }
            animator = ObjectAnimator.ofFloat(view, property, alphas);
        } else {
            animator = ObjectAnimator.ofInt(view, property, values);
        }
        animator.setDuration(DEFAULT_DURATION);
        animator.start();
        return animator;
    }
}
