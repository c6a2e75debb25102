/*
 * Checks the fluent wrapper that ViewPropertyAnimatorWrapper.animate returns, which collects alpha
 * and translationY targets, a duration, a listener and an end action and then runs them on the
 * main looper. After a second of idle time the view must hold both target values. The callbacks
 * must arrive as start, then end, then the end action, with no cancel or repeat.
 */
package com.tencent.mtt.uifw2.base.ui.animation.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewPropertyAnimatorWrapperTest {

    @Test
    public void movesTheViewAndTellsTheListenerAndTheEndAction() {
        View view = new View(RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<String>();
        // Each call returns the wrapper, so the chain builds one animation, and the view is moved
        // only after start.
        ViewPropertyAnimatorWrapper.animate(view).alpha(0.5f).translationY(30f).setDuration(100)
                .setListener(new PropertyAnimator.AnimatorListener() {
                    public void onAnimationStart(PropertyAnimator a) { events.add("start"); }
                    public void onAnimationEnd(PropertyAnimator a) { events.add("end"); }
                    public void onAnimationCancel(PropertyAnimator a) { events.add("cancel"); }
                    public void onAnimationRepeat(PropertyAnimator a) { events.add("repeat"); }
                })
                .withEndAction(new Runnable() {
                    public void run() { events.add("end action"); }
                }).start();
        // One second is ten times the 100 ms duration.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(0.5f, view.getAlpha(), 0.001f);
        assertEquals(30f, view.getTranslationY(), 0.001f);
        // The end action must run after the listener's onAnimationEnd.
        assertEquals("[start, end, end action]", events.toString());
    }
}
