/*
 * Creates the notification service with Robolectric, registers a callback on its onBind binder and
 * broadcasts play/pause, cancel and an unrelated action; after the main looper runs, play and stop
 * have each run once, so the unrelated action reached neither.
 */
package com.tencent.mtt.external.reader.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicNotificationServiceTest {

    @Test
    public void theNotificationButtonsReachThePlayer() throws Exception {
        MusicNotificationService service = Robolectric.buildService(MusicNotificationService.class).create().get();
        // Index 0 counts play and index 1 counts stop; an array lets the anonymous callback change
        // them.
        final int[] calls = new int[2];
        ((MusicPlayerService) service.onBind(new Intent())).registerListener(new MusicPlayerCallback.Stub() {
            @Override
            public void play() {
                calls[0]++;
            }

            @Override
            public void stop() {
                calls[1]++;
            }
        });

        service.sendBroadcast(new Intent(MusicNotificationService.ACTION_PLAY_PAUSE));
        service.sendBroadcast(new Intent(MusicNotificationService.ACTION_CANCEL));
        service.sendBroadcast(new Intent("SOMETHING_ELSE"));
        // The broadcasts are delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }
}
