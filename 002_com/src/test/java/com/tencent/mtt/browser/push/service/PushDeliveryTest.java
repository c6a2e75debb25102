/*
 * notificationsOf writes one push as JSON into a new folder and serves that folder with the push
 * server. It starts the program and polls the NotificationManager for up to 20 s until a
 * notification appears, stopping the server in every case. The test feeds it a tip message and
 * expects one notification whose title and text are the tip's title and content.
 */
package com.tencent.mtt.browser.push.service;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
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
import java.util.List;

import servers.PushServer;

/** A tip that the push server sends reaches the program's push service, whose dispatcher shows it as a notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.push.service.PushDeliveryTest")
public class PushDeliveryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTipPushBecomesANotification() throws Exception {
        List<Notification> shown = notificationsOf(folder, "{\"a\": 1, \"e\": 501, \"b\": 1, \"appId\": 1, \"c\":"
                + " {\"class\": \"MTT.TipsMsg\", \"tipsType\": 2, \"title\": \"Tip\", \"content\": \"From the server\","
                + " \"url\": \"https://example.com/tip\"}}");
        // Exactly one: the single push must lead to one notification, not more.
        assertEquals(1, shown.size());
        assertEquals("Tip", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("From the server", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Starts the browser with the push server stand-in sending this push, and gives the notifications it leads to. */
    public static List<Notification> notificationsOf(TemporaryFolder folder, String push) throws Exception {
        // TemporaryFolder fails on an existing name, so notificationsOf can run only once per test
        // and folder.
        File pushes = folder.newFolder("pushes");
        Files.write(new File(pushes, "push.json").toPath(), push.getBytes(StandardCharsets.UTF_8));
        PushServer server = StartProgram.servePush(pushes);
        try {
            StartProgram.run("", folder.newFile("start.png"));
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
            // A wall-clock limit of 20 s. Each round sleeps 50 ms, giving the program's own
            // threads time to work, then idles the main looper so the work they post runs.
            for (long end = System.currentTimeMillis() + 20000; shown.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                shown = Shadows.shadowOf(manager).getAllNotifications();
            }
            // On timeout, the list is empty, and the caller's size check reports it.
            return shown;
        } finally {
            // Stops the server even when the start or the polling throws.
            server.stop();
        }
    }
}
