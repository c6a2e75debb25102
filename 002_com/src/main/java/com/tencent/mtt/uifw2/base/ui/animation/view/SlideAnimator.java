package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.view.View;

import com.tencent.mtt.uifw2.base.ui.animation.ValueAnimator;

/**
 * Slides and stretches a view from one rectangle of its parent to another, laying it out at the
 * rectangle between them on every frame.
 */
public class SlideAnimator {

    private final View view;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final float[] from = new float[4];
    private final float[] to = new float[4];

    private SlideAnimator(View view) {
        this.view = view;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                apply((Float) a.getAnimatedValue());
            }
        });
    }

    public static SlideAnimator animate(View view) {
        return new SlideAnimator(view);
    }

    /** The rectangles, each as left, top, right, bottom: where the run starts and where it ends. */
    public void setRects(float fromLeft, float fromTop, float fromRight, float fromBottom,
                         float toLeft, float toTop, float toRight, float toBottom) {
        from[0] = fromLeft; from[1] = fromTop; from[2] = fromRight; from[3] = fromBottom;
        to[0] = toLeft; to[1] = toTop; to[2] = toRight; to[3] = toBottom;
    }

    void apply(float fraction) {
        int[] r = new int[4];
        for (int i = 0; i < 4; i++) {
            r[i] = Math.round(from[i] + (to[i] - from[i]) * fraction);
        }
        view.layout(r[0], r[1], r[2], r[3]);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    public void start() {
        apply(0f);
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
