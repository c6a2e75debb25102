package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.view.View;

/**
 * Reads and sets a view's alpha, translation, position and scale, and posts work to its next
 * animation frame. Views hold these properties themselves, so nothing has to be attached to a view
 * before use and a view's own transform does not shift its content.
 */
public class ViewAlphaHelper {

    /** Kept for callers that prepare a view before animating it; views need nothing more. */
    public static void attach(View view) {
    }

    public static void register(View view) {
        attach(view);
    }

    public static void setup(View view) {
        attach(view);
    }

    /** The extra offset a transform adds to a view's content: none, as a view's transform moves it whole. */
    public static float getTransformOffset(View view) {
        return 0f;
    }

    public static float getAlpha(View view) {
        return view.getAlpha();
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setViewAlpha(View view, float alpha) {
        setAlpha(view, alpha);
    }

    public static void applyAlpha(View view, float alpha) {
        setAlpha(view, alpha);
    }

    /** Stops any view animation that is running on the view and sets the alpha it keeps. */
    public static void resetAlpha(View view, float alpha) {
        view.clearAnimation();
        setAlpha(view, alpha);
    }

    /** Dims the view to the given alpha, as night mode shows it. */
    public static void enableNightMask(View view, float alpha) {
        setAlpha(view, alpha);
    }

    public static float getTranslationX(View view) {
        return view.getTranslationX();
    }

    public static float getTranslationY(View view) {
        return view.getTranslationY();
    }

    public static void setTranslationX(View view, float value) {
        view.setTranslationX(value);
    }

    public static void setTranslationY(View view, float value) {
        view.setTranslationY(value);
    }

    public static float getX(View view) {
        return view.getX();
    }

    public static float getY(View view) {
        return view.getY();
    }

    public static void setX(View view, float x) {
        view.setX(x);
    }

    public static void setY(View view, float y) {
        view.setY(y);
    }

    public static void setScaleX(View view, float value) {
        view.setScaleX(value);
    }

    public static void setScaleY(View view, float value) {
        view.setScaleY(value);
    }

    public static void postInvalidateOnAnimation(View view) {
        view.postInvalidateOnAnimation();
    }

    public static void invalidateOnAnimation(View view) {
        postInvalidateOnAnimation(view);
    }

    /** Runs the action on the view's next animation frame. */
    public static void postRunnable(View view, Runnable action) {
        view.postOnAnimation(action);
    }

    /** Runs the action on an animation frame at least delay milliseconds from now. */
    public static void runAfter(View view, Runnable action, long delay) {
        view.postOnAnimationDelayed(action, delay);
    }
}
