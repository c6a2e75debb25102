/*
 * Checks FlingScroller's timed scroll against the Robolectric system clock. computeScrollOffset
 * must set the current position from elapsed time through the interpolator and return false once
 * the scroll is done. abortAnimation must jump to the target, and forceFinished must stop at the
 * current position.
 */
package com.tencent.mtt.uifw2.base.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FlingScrollerTest {

    @Test
    public void scrollMovesByItsInterpolatorAndEndsAtTheTarget() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
        // Linear interpolation makes the halfway position exact. The field is set before the
        // scroll starts.
        scroller.interpolator = new LinearInterpolator();
        // The scroll goes from (10,0) by (100,-40) over 200 ms, so it ends at (110,-40).
        scroller.startScroll(10, 0, 100, -40, 200);
        assertFalse(scroller.isFinished());

        // At half the duration, x = 10 + 0.5·100 = 60 and y = 0 + 0.5·(-40) = -20.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
        assertTrue(scroller.computeScrollOffset());
        assertEquals(60, scroller.getCurrX());
        assertEquals(-20, scroller.getCurrY());

        // 250 ms in total passes the 200 ms duration, so x settles at 110. This call still returns
        // true and the next one returns false.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(150, TimeUnit.MILLISECONDS);
        assertTrue(scroller.computeScrollOffset());
        assertEquals(110, scroller.getCurrX());
        assertTrue(scroller.isFinished());
        assertFalse(scroller.computeScrollOffset());
    }

    @Test
    public void abortJumpsToTheEndAndForceFinishedStopsWhereItIs() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
        scroller.startScroll(0, 0, 300, 0, 1000);
        scroller.abortAnimation();
        assertEquals(300, scroller.getCurrX());
        assertTrue(scroller.isFinished());

        scroller.startScroll(0, 0, 300, 0, 1000);
        // The clock has not moved since startScroll, so the position stays at the starting x of 0.
        scroller.forceFinished(true);
        assertEquals(0, scroller.getCurrX());
        assertFalse(scroller.computeScrollOffset());
    }
}
