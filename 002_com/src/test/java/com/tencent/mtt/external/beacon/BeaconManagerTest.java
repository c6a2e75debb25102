/*
 * Starts the program, then polls BeaconManager's beaconReady flag instead of reading it once.
 * Between checks it runs the main looper and sleeps 50 ms, for up to 300 rounds.
 */
package com.tencent.mtt.external.beacon;

import static org.junit.Assert.assertTrue;

import com.tencent.mtt.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The program's start loads the analytics plug-in (beacon_dynamic.jar by name). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeaconManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theStartLoadsTheAnalyticsPlugIn() throws Exception {
        StartProgram.run("https://example.com/", folder.newFile("start.png"));
        BeaconManager beacons = BeaconManager.getInstance();
        // Stops as soon as the flag is set. 300 rounds of 50 ms bound the wait to about 15 s of
        // sleep before the assertion fails.
        for (int i = 0; i < 300 && !beacons.beaconReady; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(beacons.beaconReady);
    }
}
