/*
 * Checks that FrameAnimator, set to a 100 ms frame duration, calls its frame callback once per
 * elapsed interval with its target view. It also checks that a second start or stop changes
 * nothing, and that stopping calls onReset and then the listener's onAnimationEnd. The main looper
 * is advanced by hand, so the exact number of frames is fixed.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FrameAnimatorTest {

    @Test
    public void ticksEveryIntervalUntilStoppedThenResetsAndEnds() {
        final View target = new View(RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<String>();
        FrameAnimator animator = new FrameAnimator();
        animator.addTarget(target);
        animator.setFrameDuration(100);
        animator.setFrameCallback(new FrameAnimator.FrameCallback() {
            public void onReset() { events.add("reset"); }
            public void onFrame(ArrayList<View> views) {
                assertSame(target, views.get(0));
                events.add("frame");
            }
        });
        animator.setListener(new FrameAnimator.Listener() {
            public void onFrame(ArrayList<View> views) { }
            public void onAnimationEnd() { events.add("end"); }
        });

        animator.start();
        // This second start must not schedule a second chain of frames, or more than three frames
        // would be recorded.
        animator.start();
        // 350 ms at a 100 ms interval leaves room for frames at 100, 200 and 300 ms, which gives
        // exactly three.
        ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
        animator.stop();
        // This doubled stop must not report reset or end a second time.
        animator.stop();
        // The extra 500 ms shows that no frame fires once the animator has stopped.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertEquals("[frame, frame, frame, reset, end]", events.toString());
    }
}
