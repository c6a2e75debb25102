/*
 * Runs a push server on a folder, starts the browser and binds BrowserSdkService with the WUP
 * action. Two barrage callbacks are registered through IQBService, both under 14054 and each for
 * one video id. Both pushes are written into a separate folder, which is then renamed to the
 * served path. The test polls up to 20 seconds for two deliveries and expects each callback to get
 * only its own push, in registration order.
 */
package com.tencent.mtt.browser.video.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.common.push.IPushResponseCallBack;
import com.tencent.common.push.PushResponse;
import com.tencent.common.wup.IQBService;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.sdk.BrowserSdkService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import servers.PushServer;

/** Barrage pushes that the push server delivers together each reach the player that registered for its video through the browser's service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.video.service.DanmuPushTest")
public class DanmuPushTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void barragePushesDeliveredTogetherReachTheirPlayers() throws Exception {
        File pushes = new File(folder.getRoot(), "pushes");
        // The pushes folder is not created here; it comes into being only through the rename
        // below.
        PushServer server = StartProgram.servePush(pushes);
        try {
            StartProgram.run("", folder.newFile("start.png"));
            // two players of the video engine, each for its video, register through the service bound as the manifest declares it
            Intent bind = new Intent("com.android.browserirob.ACTION_WUP").setPackage("com.android.browserirob");
            // onBind is called directly on the created service, so no ServiceConnection is
            // involved.
            IBinder binder = Robolectric.buildService(BrowserSdkService.class, bind).create().get().onBind(bind);
            // Callbacks may arrive off the test thread, so a thread-safe list collects them.
            final List<String> received = new CopyOnWriteArrayList<String>();
            File waiting = folder.newFolder("waiting");
            for (final String video : new String[] {"12345", "67890"}) {
                IQBService.Stub.asInterface(binder).registerPushCallBack(14054, video, new IPushResponseCallBack.Stub() {
                    @Override
                    public void onReceiveData(PushResponse response) {
                        // Each entry pairs the registered video with the iHash parsed from the
                        // data it received, so a push delivered to the wrong player shows up as a
                        // mismatch such as 12345:67890.
                        received.add(video + ":" + VideoPushManager.parseBarragePushData(response.data).iHash);
                    }
                });
                // Each file holds one push for its video in JSON form. The iHash it carries equals
                // the video id, which is what the entries compare.
                Files.write(new File(waiting, video + ".json").toPath(), ("{\"a\": " + video + ", \"e\": 1, \"b\": 14054, \"appId\": 14054,"
                        + " \"c\": {\"class\": \"MTT.VideoPushData\", \"eType\": 1, \"vPushData\": {\"class\": \"MTT.BarragePushData\","
                        + " \"iHash\": \"" + video + "\"}}}").getBytes(StandardCharsets.UTF_8));
            }
            // both pushes reach the server at once, so it delivers them in one reply
            assertTrue(waiting.renameTo(pushes));
            // Waits for two deliveries or 20 seconds, idling the main looper each round in case
            // delivery is posted there.
            for (long end = System.currentTimeMillis() + 20000; received.size() < 2 && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            // A further half second lets any extra or duplicate delivery arrive, so the exact
            // check on the list would catch it.
            Thread.sleep(500);
            assertEquals(Arrays.asList("12345:12345", "67890:67890"), received);
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }
}
