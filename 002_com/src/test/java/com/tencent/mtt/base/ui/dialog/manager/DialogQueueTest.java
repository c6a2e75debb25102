package com.tencent.mtt.base.ui.dialog.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Dialogs queued one after another: the next shows when the one before is dismissed. */
@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {
    @Test
    public void dialogsShowOneAtATimeInPriorityOrderAndWaitWhileSuspended() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog later = new Dialog(activity), first = new Dialog(activity), last = new Dialog(activity);
        DialogQueue queue = new DialogQueue();
        queue.enqueue(later, -1);
        queue.enqueue(first, 0);
        queue.enqueue(last, 7);
        queue.requestShowNext();
        ShadowLooper.idleMainLooper();
        assertTrue(first.isShowing());
        assertFalse(later.isShowing());

        first.dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(later.isShowing());

        queue.suspend();
        later.dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(last.isShowing());
        queue.resume();
        ShadowLooper.idleMainLooper();
        // the suspended dismiss left its dialog at the head: it shows again before the last one
        assertTrue(later.isShowing());
        assertFalse(last.isShowing());
    }
}
