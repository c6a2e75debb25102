package com.tencent.mtt.browser.x5.x5webview;

import android.view.MotionEvent;

/**
 * Tracks the last touch points of a drag and works out how fast the finger moved when it let go, in pixels per
 * second. Only points from the last maxAgeMs count, and a drag shorter than minDistance pixels counts as no motion.
 */
public class FlingTracker {
    private final float[] xs;
    private final float[] ys;
    private final long[] times;
    private final int minDistance;
    private final int maxAgeMs;
    private int count;
    private int next;
    public float velocityX;
    public float velocityY;

    public FlingTracker(int capacity, int minDistance, int maxAgeMs) {
        this.xs = new float[capacity];
        this.ys = new float[capacity];
        this.times = new long[capacity];
        this.minDistance = minDistance;
        this.maxAgeMs = maxAgeMs;
    }

    public void addMovement(MotionEvent event) {
        add(event.getX(), event.getY(), event.getEventTime());
    }

    void add(float x, float y, long time) {
        xs[next] = x;
        ys[next] = y;
        times[next] = time;
        next = (next + 1) % xs.length;
        if (count < xs.length) {
            count++;
        }
    }

    public void clear() {
        count = 0;
        next = 0;
        velocityX = 0;
        velocityY = 0;
    }

    public void setVelocity(int x, int y) {
        velocityX = x;
        velocityY = y;
    }

    /** Works out the velocity along the asked axes from the oldest recent point to the newest. */
    public void computeVelocity(boolean horizontal, boolean vertical) {
        if (count < 2) {
            velocityX = 0;
            velocityY = 0;
            return;
        }
        int newest = (next - 1 + xs.length) % xs.length;
        int oldest = newest;
        for (int i = 1; i < count; i++) {
            int index = (newest - i + xs.length) % xs.length;
            if (times[newest] - times[index] > maxAgeMs) {
                break;
            }
            oldest = index;
        }
        long dt = times[newest] - times[oldest];
        float dx = xs[newest] - xs[oldest];
        float dy = ys[newest] - ys[oldest];
        if (dt <= 0 || Math.hypot(dx, dy) < minDistance) {
            velocityX = 0;
            velocityY = 0;
            return;
        }
        if (horizontal) {
            velocityX = dx * 1000f / dt;
        }
        if (vertical) {
            velocityY = dy * 1000f / dt;
        }
    }
}
