/*
 * Feeds one pushed message through PushDeliveryTest.notificationsOf and checks the only
 * notification it produces. Its text must carry the sent title. The intent saved in its content
 * PendingIntent, run through StartProgram.runWith as a tap would, must open the sent URL.
 */
package com.tencent.mtt.browser.share.fastspread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Intent;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.push.service.PushDeliveryTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** A link another device sends arrives by push: a notification names it and, tapped, opens it in the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.share.fastspread.SpreadReceiveTest")
public class SpreadReceiveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSentLinkBecomesANotificationThatOpensIt() throws Exception {
        // The message nests the URL and title in its body object, and both reappear in the asserts
        // below.
        List<Notification> shown = PushDeliveryTest.notificationsOf(folder, "{\"a\": 211, \"e\": 1, \"b\": 4, \"appId\": 4, \"c\":"
                + " {\"class\": \"MTT.CommMsg\", \"payload\": {\"class\": \"MTT.Message\", \"type\": 0, \"senderName\": \"Desk PC\","
                + " \"body\": {\"class\": \"MTT.MessageUrl\", \"url\": \"http://example.com/sent.html\", \"title\": \"Sent page\"}}}}");
        assertEquals(1, shown.size());
        // String.valueOf turns a missing EXTRA_TEXT into the text null, so the check fails instead
        // of throwing.
        assertTrue(String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Sent page"));
        // the tap: the system starts what the notification holds
        Intent open = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // runWith starts the browser from the saved intent, and its url field is the page the
        // start ended on.
        assertEquals("http://example.com/sent.html", StartProgram.runWith(open, folder.newFile("tap.png")).url);
    }
}
