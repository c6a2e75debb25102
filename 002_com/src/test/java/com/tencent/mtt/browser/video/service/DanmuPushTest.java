package com.tencent.mtt.browser.video.service;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.tencent.common.push.IPushResponseCallBack;
import com.tencent.common.push.PushResponse;
import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.BrowserIpcService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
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
        // two players, as the engine's register through the browser's service, each for its video
        final List<String> received = new CopyOnWriteArrayList<String>();
        for (final String video : new String[] {"12345", "67890"}) {
            new BrowserIpcService().registerPushCallBack(14054, video, new IPushResponseCallBack.Stub() {
                @Override
                public void onReceiveData(PushResponse response) {
                    received.add(video + ":" + VideoPushManager.parseBarragePushData(response.data).iHash);
                }
            });
        }
        // both pushes wait on the server, so it delivers them in one reply when the program connects
        File pushes = folder.newFolder("pushes");
        for (String video : new String[] {"12345", "67890"}) {
            Files.write(new File(pushes, video + ".json").toPath(), ("{\"a\": " + video + ", \"e\": 1, \"b\": 14054, \"appId\": 14054,"
                    + " \"c\": {\"class\": \"MTT.VideoPushData\", \"eType\": 1, \"vPushData\": {\"class\": \"MTT.BarragePushData\","
                    + " \"iHash\": \"" + video + "\"}}}").getBytes(StandardCharsets.UTF_8));
        }
        PushServer server = StartProgram.servePush(pushes);
        try {
            StartProgram.run("", folder.newFile("start.png"));
            for (long end = System.currentTimeMillis() + 20000; received.size() < 2 && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(500);
            assertEquals(Arrays.asList("12345:12345", "67890:67890"), received);
        } finally {
            server.stop();
        }
    }
}
