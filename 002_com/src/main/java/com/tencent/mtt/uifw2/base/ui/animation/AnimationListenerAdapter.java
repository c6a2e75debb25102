package com.tencent.mtt.uifw2.base.ui.animation;

/**
 * A listener that ignores every event; subclasses override the ones they want.
 */
public abstract class AnimationListenerAdapter implements PropertyAnimator.AnimatorListener {

    @Override
    public void onAnimationStart(PropertyAnimator animator) {
    }

    @Override
    public void onAnimationEnd(PropertyAnimator animator) {
    }

    @Override
    public void onAnimationCancel(PropertyAnimator animator) {
    }

    @Override
    public void onAnimationRepeat(PropertyAnimator animator) {
    }
}
