/*
 * Checks ChirpEngine through a Recorder listener that counts onSend calls and keeps the last
 * onResult message. generateSound for a URL text must end with exactly one send and a non-null
 * samples field. sendMessage(0, msg) must reach the listener only while the engine's active field
 * is true.
 */
package com.tencent.mtt.browser.share.chirp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChirpEngineTest {
    /**
     * onListen and onPlay are ignored. Only sends and results are recorded.
     */
    static class Recorder implements ChirpListener {
        int sends;
        ChirpMessage result;

        public void onListen() {
        }

        public void onPlay(ChirpMessage chirpMessage) {
        }

        public void onResult(ChirpMessage chirpMessage) {
            result = chirpMessage;
        }

        public void onSend() {
            sends++;
        }
    }

    @Test
    public void generatedSoundIsReadyToPlay() throws Exception {
        ChirpEngine engine = new ChirpEngine();
        Recorder recorder = new Recorder();
        engine.setListener(recorder);
        ChirpMessage msg = new ChirpMessage();
        msg.text = "http://example.com/";
        engine.generateSound(msg);
        // Polls up to 200 rounds, about 4 s. Each round sleeps 20 ms so other threads can run,
        // then drains the main looper so callbacks posted there reach the recorder.
        for (int i = 0; i < 200 && recorder.sends == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one send is expected, not merely at least one.
        assertEquals(1, recorder.sends);
        assertNotNull(engine.samples);
    }

    @Test
    public void resultsReachTheListenerOnlyWhileActive() {
        ChirpEngine engine = new ChirpEngine();
        Recorder recorder = new Recorder();
        engine.setListener(recorder);
        ChirpMessage msg = new ChirpMessage();
        // On a new engine, active is false, and as the next assertion shows, the result is
        // dropped.
        engine.sendMessage(0, msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recorder.result);
        // The field is set directly. The same message sent again now reaches onResult.
        engine.active = true;
        engine.sendMessage(0, msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(msg, recorder.result);
    }
}
