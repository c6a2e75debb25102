/*
 * Unit tests for TouchVelocityTracker, built as (5, 10, 200) and fed samples with addSample(x, y,
 * time). Results are read from velocityX, velocityY, angle and startX after compute or reset. The
 * tests pass (true, false) to compute before reading velocity and (false, true) before reading
 * angle.
 */
package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The page's swipe detection: how fast and at what angle the finger moves, from its recent touch points. */
public class TouchVelocityTrackerTest {
    @Test
    public void velocityIsTheMeanStepSpeedInPixelsPerSecond() {
        // Two steps of 10 px in 5 ms each: 10 px / 5 ms = 2 px/ms, which is 2000 px/s, and their
        // mean is the same.
        TouchVelocityTracker tracker = new TouchVelocityTracker(5, 10, 200);
        tracker.addSample(0, 0, 0);
        tracker.addSample(10, 0, 5);
        tracker.addSample(20, 0, 10);
        tracker.compute(true, false);
        assertEquals(2000f, tracker.velocityX, 0.01f);
        assertEquals(0f, tracker.velocityY, 0.01f);
    }

    @Test
    public void stepsOlderThanTheIntervalDoNotCount() {
        TouchVelocityTracker tracker = new TouchVelocityTracker(5, 10, 200);
        tracker.addSample(0, 0, 0);
        // Only the last step counts: 5 px in 5 ms = 1000 px/s. The earlier steps, 10000 px/s and
        // about 5 px/s after the 990 ms gap, fall outside the interval.
        tracker.addSample(100, 0, 10);
        tracker.addSample(105, 0, 1000);
        tracker.addSample(110, 0, 1005);
        tracker.compute(true, false);
        assertEquals(1000f, tracker.velocityX, 0.01f);
    }

    @Test
    public void angleIsZeroForAHorizontalDragAndNinetyForAVerticalOne() {
        TouchVelocityTracker tracker = new TouchVelocityTracker(5, 10, 200);
        tracker.addSample(0, 0, 0);
        // 30 px along x with none along y gives 0 degrees; the same distance along y gives 90.
        tracker.addSample(30, 0, 10);
        tracker.compute(false, true);
        assertEquals(0d, tracker.angle, 0.001d);

        // reset drops the horizontal samples, so the vertical drag is measured on its own.
        tracker.reset();
        tracker.addSample(0, 0, 0);
        tracker.addSample(0, 30, 10);
        tracker.compute(false, true);
        assertEquals(90d, tracker.angle, 0.001d);
    }

    @Test
    public void theDragStartIsTheFirstPointSinceReset() {
        TouchVelocityTracker tracker = new TouchVelocityTracker(5, 10, 200);
        // startX keeps the first sample's x, 42, while later samples arrive. After reset it reads
        // 0 until the next sample sets it to 7.
        tracker.addSample(42, 0, 0);
        tracker.addSample(60, 0, 10);
        assertEquals(42f, tracker.startX, 0f);
        tracker.reset();
        assertEquals(0f, tracker.startX, 0f);
        tracker.addSample(7, 0, 20);
        assertEquals(7f, tracker.startX, 0f);
    }
}
