/*
 * Checks that VideoReceiverHolder passes each broadcast to its listeners while attached to an
 * activity and stops after releaseActivity. Through direct dispatch calls with no activity, it
 * also checks that a listener may remove itself mid-call and that a null-action intent reaches no
 * one.
 */
package com.tencent.mtt.browser.engine;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** The main activity's one receiver hands each system broadcast to every registered listener. */
@RunWith(RobolectricTestRunner.class)
public class VideoReceiverHolderTest {
    /**
     * Keeps each received action in arrival order, so calls can be both counted and ordered.
     */
    static class Recorder implements ConnectivityListener {
        final ArrayList<String> actions = new ArrayList<String>();

        @Override
        public void onBroadcast(Intent intent) {
            actions.add(intent.getAction());
        }
    }

    @Test
    public void broadcastsReachListenersUntilTheActivityIsReleased() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        VideoReceiverHolder holder = new VideoReceiverHolder();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        holder.addListener(first);
        holder.addConnectivityListener(second);
        // Added twice, yet the count of 2 after two broadcasts shows one call per broadcast.
        holder.addListener(first);
        holder.attachMainActivity(activity);

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:a.b")));
        // Robolectric delivers these broadcasts on the main looper, so they arrive only once it is
        // idled.
        ShadowLooper.idleMainLooper();
        assertEquals(2, first.actions.size());
        assertEquals(Intent.ACTION_PACKAGE_ADDED, second.actions.get(1));

        holder.removeListener(second);
        // first stays registered, so its unchanged count after the next broadcast comes from
        // releasing the activity.
        holder.releaseActivity(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(2, first.actions.size());
        assertEquals(2, second.actions.size());
    }

    @Test
    public void aListenerMayLeaveWhileBeingCalled() {
        final VideoReceiverHolder holder = new VideoReceiverHolder();
        final Recorder after = new Recorder();
        holder.addListener(new ConnectivityListener() {
            @Override
            public void onBroadcast(Intent intent) {
                holder.removeListener(this);
            }
        });
        holder.addListener(after);
        holder.dispatch(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // after's count stays at 1: the first intent reached it despite the removal above, and
        // this null-action one is dropped.
        holder.dispatch(new Intent((String) null));
        assertEquals(1, after.actions.size());
    }
}
