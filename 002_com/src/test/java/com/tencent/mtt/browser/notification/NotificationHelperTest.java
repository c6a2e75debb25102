/*
 * Builds a notification with NotificationBuilder and posts it through NotificationHelper under an
 * id from nextNotificationId. The helper's record of shown ids and the system NotificationManager
 * are checked after the post and again after cancelNotification.
 */
package com.tencent.mtt.browser.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/** A notification is built, posted under its id, remembered while shown and removed when cancelled. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest
{
    @Test
    public void aNotificationIsPostedAndCancelledUnderItsId()
    {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = NotificationHelper.nextNotificationId();
        // The next generated id differs from the one just taken, so two takers do not share an id.
        assertNotEquals(id, NotificationHelper.generateNotificationId());

        Notification n = new NotificationBuilder(context).setContentTitle("title").setContentText("text")
                .setAutoCancel(true).build();
        assertNotNull("callers change the content view's text", n.contentView);
        // With the last argument true, the posted notification carries FLAG_ONGOING_EVENT, as
        // checked two lines below.
        NotificationHelper.showNotification(context, n, id, true);
        assertTrue(NotificationHelper.isShown(id));
        // Reads the copy that the NotificationManager holds under the id, not the local object.
        assertTrue((shadowOf(nm).getNotification(id).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        NotificationHelper.cancelNotification(context, id);
        assertFalse(NotificationHelper.isShown(id));
        // Size 0 means the manager holds no notification at all after the cancel.
        assertEquals(0, shadowOf(nm).size());
    }
}
