/*
 * Gets a port by starting the push server and stops it before the program starts, so the program's
 * first connection fails. The server is then restarted on the same port, and the main looper is
 * advanced by one heartbeat period. The test then polls for up to 20 s and expects the pushed tip
 * as exactly one notification.
 */
package com.tencent.mtt.browser.push.service;

import static org.junit.Assert.assertEquals;

import android.app.NotificationManager;
import android.content.Context;

import com.tencent.mtt.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import servers.PushServer;

/** A push server that is down when the browser starts is tried again at the next heartbeat, and its pushes still come. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.push.service.PushRetryTest")
public class PushRetryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aPushComesAtTheNextHeartbeatWhenTheServerWasDownAtStart() throws Exception {
        File pushes = folder.newFolder("pushes");
        Files.write(new File(pushes, "push.json").toPath(), ("{\"a\": 1, \"e\": 502, \"b\": 1, \"appId\": 1, \"c\": {\"class\":"
                + " \"MTT.TipsMsg\", \"tipsType\": 2, \"title\": \"Late\", \"content\": \"After a retry\","
                + " \"url\": \"https://example.com/late\"}}").getBytes(StandardCharsets.UTF_8));
        PushServer server = StartProgram.servePush(pushes);
        // Stopped before the start, so the program finds no server when it first connects.
        server.stop();
        StartProgram.run("", folder.newFile("start.png"));
        server = PushServer.start(pushes, Integer.parseInt(server.address().split(":")[1]));
        try {
            // Runs the main-looper tasks due within one heartbeat period, so a connection
            // scheduled for the next heartbeat comes due.
            ShadowLooper.idleMainLooper(PushRemoteService.DEFAULT_HEARTBEAT_SECONDS, TimeUnit.SECONDS);
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The update step idles the main looper after each 50 ms sleep, so work posted by the
            // push threads runs while polling.
            for (long end = System.currentTimeMillis() + 20000; Shadows.shadowOf(manager).getAllNotifications().isEmpty()
                    && System.currentTimeMillis() < end; ShadowLooper.idleMainLooper()) {
                Thread.sleep(50);
            }
            // Exactly one: the retry must not deliver the push twice.
            assertEquals(1, Shadows.shadowOf(manager).getAllNotifications().size());
        } finally {
            // server now refers to the restarted instance; the first was stopped before the start.
            server.stop();
        }
    }
}
