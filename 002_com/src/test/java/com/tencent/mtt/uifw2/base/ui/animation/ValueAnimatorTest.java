/*
 * Exercises the value animator family on the Robolectric main looper. It covers an int animator
 * reaching its last value, the order of callbacks on cancel, ObjectAnimator setting named view
 * properties through PropertyValuesHolder, and AnimationHelper's alpha scale. Each test starts an
 * animation and idles the looper well past its duration. It then asserts the final property values
 * or the callback order captured by recorder.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import static org.junit.Assert.assertEquals;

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
public class ValueAnimatorTest {

    /**
     * Builds a listener that appends one word per callback to the given list, so a test compares
     * the whole sequence as a single string such as "[start, cancel, end]".
     */
    private static PropertyAnimator.AnimatorListener recorder(final List<String> events) {
        return new PropertyAnimator.AnimatorListener() {
            public void onAnimationStart(PropertyAnimator a) { events.add("start"); }
            public void onAnimationEnd(PropertyAnimator a) { events.add("end"); }
            public void onAnimationCancel(PropertyAnimator a) { events.add("cancel"); }
            public void onAnimationRepeat(PropertyAnimator a) { events.add("repeat"); }
        };
    }

    @Test
    public void runsToTheLastValueAndTellsListeners() {
        final List<Integer> values = new ArrayList<Integer>();
        List<String> events = new ArrayList<String>();
        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                values.add((Integer) a.getAnimatedValue());
            }
        });
        animator.addListener(recorder(events));
        animator.setDuration(100);
        animator.start();
        // 500 ms is five times the duration, so the run must be over. Only the last reported value
        // is checked, because the test does not fix how many updates come in between.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertEquals(Integer.valueOf(100), values.get(values.size() - 1));
        assertEquals("[start, end]", events.toString());
    }

    @Test
    public void cancelReportsCancelThenEnd() {
        List<String> events = new ArrayList<String>();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        animator.addListener(recorder(events));
        animator.start();
        // The cancel comes right after start, before any frame. The listener must see start once,
        // then cancel before end.
        animator.cancel();
        // Idling past the 1000 ms duration shows that no further callback arrives after the
        // cancel.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertEquals("[start, cancel, end]", events.toString());
    }

    @Test
    public void objectAnimatorSetsTheNamedViewProperties() {
        View view = new View(RuntimeEnvironment.getApplication());
        // A single animator drives both holders on the same view, with a 50 ms duration and a 300
        // ms idle so both reach their end values.
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.25f),
                PropertyValuesHolder.ofFloat("translationX", 0f, 40f)).setDuration(50).start();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals(0.25f, view.getAlpha(), 0.001f);
        assertEquals(40f, view.getTranslationX(), 0.001f);
    }

    @Test
    public void animationHelperTakesAlphaAsLevelsOf255() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The ints are alpha levels out of 255: 51 / 255 = 0.2, the float alpha the view must end
        // with.
        AnimationHelper.animate(view, "alpha", new int[] {255, 51});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(0.2f, view.getAlpha(), 0.001f);
    }
}
