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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import servers.PushServer;

/** A barrage push from the push server reaches the player that registered for its video through the browser's service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.video.service.DanmuPushTest")
public class DanmuPushTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aBarragePushReachesItsPlayer() throws Exception {
        final List<byte[]> received = new CopyOnWriteArrayList<byte[]>();
        new BrowserIpcService().registerPushCallBack(14054, "12345", new IPushResponseCallBack.Stub() {
            @Override
            public void onReceiveData(PushResponse response) {
                received.add(response.data);
            }
        });
        File pushes = folder.newFolder("pushes");
        Files.write(new File(pushes, "barrage.json").toPath(), ("{\"a\": 7, \"e\": 1, \"b\": 14054, \"appId\": 14054, \"c\":"
                + " {\"class\": \"MTT.VideoPushData\", \"eType\": 1, \"vPushData\": {\"class\": \"MTT.BarragePushData\","
                + " \"iHash\": \"12345\"}}}").getBytes(StandardCharsets.UTF_8));
        PushServer server = StartProgram.servePush(pushes);
        try {
            StartProgram.run("", folder.newFile("start.png"));
            for (long end = System.currentTimeMillis() + 20000; received.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, received.size());
            assertEquals("12345", VideoPushManager.parseBarragePushData(received.get(0)).iHash);
        } finally {
            server.stop();
        }
    }
}
