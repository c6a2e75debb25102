/*
 * Checks DelayedMessenger on Robolectric's main looper, where time moves only when the test
 * advances it. The callback records each message's what, or -1 for a null message. Delayed
 * messages arrive only after their delay, cancel removes one pending id, and release stops every
 * pending and later message even after a new callback is set.
 */
package com.tencent.mtt.external.reader.overlay;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DelayedMessengerTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty each time.
     */
    final ArrayList<Integer> received = new ArrayList<Integer>();

    DelayedMessenger messenger() {
        DelayedMessenger messenger = new DelayedMessenger();
        messenger.setCallback(new DelayedMessenger.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                received.add(msg == null ? -1 : msg.what);
            }
        });
        return messenger;
    }

    @Test
    public void delayedMessagesArriveLateAndCanBeCancelled() {
        DelayedMessenger messenger = messenger();
        // Messages 1 and 2 both wait 500 ms, 3 is due at once, and cancel removes only 2.
        messenger.sendDelayed(1, 500);
        messenger.sendDelayed(2, 500);
        messenger.sendEmpty(3);
        messenger.cancel(2);
        // idle runs only what is due now, so only 3 arrives.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3]", received.toString());
        // Moving the clock 500 ms delivers 1; the cancelled 2 never comes.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[3, 1]", received.toString());
    }

    @Test
    public void nothingArrivesAfterRelease() {
        DelayedMessenger messenger = messenger();
        // Something delayed by 100 ms and message 4 are both pending when release is called.
        messenger.postDelayed(100);
        messenger.sendEmpty(4);
        messenger.release();
        messenger.setCallback(new DelayedMessenger.MessageCallback() {
            @Override
            public void onMessage(Message msg) {
                received.add(99);
            }
        });
        messenger.sendEmpty(5);
        // 200 ms covers the 100 ms delay, so anything release had not stopped would have arrived,
        // including 5 reaching the new callback as 99.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, received.size());
    }
}
