/*
 * Singleton that shows a pushed message as a system notification; tapping it opens the message url
 * in MainActivity with the app and message ids as extras.
 */
package com.tencent.mtt.browser.notification;

import MTT.CommMsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.R;
import com.tencent.mtt.browser.engine.BrowserEngine;



public class MessageNotifier {

    private static MessageNotifier instance = null;

    private MessageNotifier() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }

        return instance;
    }

    @SuppressWarnings("deprecation")
	public void showNotification(CommMsg msg, int appid, int msgId) {
        Context context = BrowserEngine.getInstance().getContext();
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(msg.url));
        intent.putExtra("self_request", true);
        intent.putExtra("fromWhere", (byte) 32);
        intent.putExtra("appid", appid);
        intent.putExtra("msgid", msgId);

        // PendingIntent matching ignores extras. With request code 0 and no flags, a second
        // message with the same url reuses the first one's PendingIntent and its old appid and
        // msgid.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

        NotificationBuilder builder = new NotificationBuilder(context);
        Notification n = builder.setSmallIcon(R.drawable.common_notification_ticker_icon).setLargeIcon(NotificationHelper.getLargeIcon(context))
                .setTicker(msg.title).setWhen(System.currentTimeMillis()).setAutoCancel(true).setOngoing(false).setContentText(msg.content).setContentTitle(msg.title)
                .setContentIntent(pi).build();
        
		// Let the message text wrap onto two lines
		int contentId = NotificationBuilder.getTextViewId();
		n.contentView.setBoolean(contentId, "setSingleLine", false);
		n.contentView.setInt(contentId, "setMaxLines", 2);
		
        NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The fixed notification id makes each new message replace the one still shown; a
            // SecurityException from the notification manager is swallowed.
            m.notify(109986, n);
        } catch (SecurityException e) {
        }
    }
}
