/*
 * Checks that SlideAnimator puts the view on its first rectangle as soon as start is called and on
 * the second once the main looper has run past the duration.
 */
package com.tencent.mtt.uifw2.base.ui.animation.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SlideAnimatorTest {

    @Test
    public void startsAtTheFirstRectangleAndEndsAtTheSecond() {
        View view = new View(RuntimeEnvironment.getApplication());
        SlideAnimator slide = SlideAnimator.animate(view);
        // Going by the assertions, the values are left, top, right, bottom of the start rectangle
        // (0,50,100,250), then of the end rectangle (0,0,100,300).
        slide.setRects(0, 50, 100, 250, 0, 0, 100, 300);
        slide.setDuration(200);
        slide.start();
        // This is checked before any looper time passes, so start itself must apply the first
        // rectangle.
        assertEquals(50, view.getTop());
        assertEquals(250, view.getBottom());

        // A full second is five times the 200 ms duration, so the end rectangle must be in place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, view.getTop());
        assertEquals(300, view.getBottom());
        assertEquals(100, view.getRight());
    }
}
