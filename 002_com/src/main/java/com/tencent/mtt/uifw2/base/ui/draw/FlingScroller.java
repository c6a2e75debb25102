package com.tencent.mtt.uifw2.base.ui.draw;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Works out scroll positions over time: a scroll by a given distance and duration, eased by the
 * interpolator (which may be swapped between scrolls), or a fling that slows to a stop. The owner
 * calls computeScrollOffset on each frame and reads getCurrX/getCurrY.
 */
public class FlingScroller {

    /** Slows scrolls down for debugging. */
    public static boolean debugMode = false;

    public Interpolator interpolator;

    private final OverScroller flinger;
    private boolean flinging;
    private boolean finished = true;
    private int startX, startY, deltaX, deltaY, currX, currY;
    private long startTime;
    private int duration;

    public FlingScroller(Context context) {
        this(context, new DecelerateInterpolator());
    }

    public FlingScroller(Context context, Interpolator interpolator) {
        this.interpolator = interpolator;
        flinger = new OverScroller(context);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        flinger.forceFinished(true);
        flinging = false;
        finished = false;
        this.startX = currX = startX;
        this.startY = currY = startY;
        deltaX = dx;
        deltaY = dy;
        this.duration = duration;
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        flinging = true;
        finished = false;
        currX = startX;
        currY = startY;
        flinger.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    /** Moves to the position for now; false once the scroll has ended. */
    public boolean computeScrollOffset() {
        if (finished) {
            return false;
        }
        if (flinging) {
            boolean more = flinger.computeScrollOffset();
            currX = flinger.getCurrX();
            currY = flinger.getCurrY();
            finished = !more || flinger.isFinished();
            return more;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - startTime;
        if (duration <= 0 || elapsed >= duration) {
            currX = startX + deltaX;
            currY = startY + deltaY;
            finished = true;
            return true;
        }
        float t = elapsed / (float) duration;
        float f = interpolator != null ? interpolator.getInterpolation(t) : t;
        currX = startX + Math.round(deltaX * f);
        currY = startY + Math.round(deltaY * f);
        return true;
    }

    public void abortAnimation() {
        if (!flinging) {
            currX = startX + deltaX;
            currY = startY + deltaY;
        } else {
            flinger.abortAnimation();
            currX = flinger.getCurrX();
            currY = flinger.getCurrY();
        }
        finished = true;
    }

    /** Stops where it is (true) or lets the scroll run on (false). */
    public void forceFinished(boolean finished) {
        this.finished = finished;
        if (flinging) {
            flinger.forceFinished(finished);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getCurrX() {
        return currX;
    }

    public int getCurrY() {
        return currY;
    }
}
