/*
 * Wraps Android's Notification.Builder so the browser's notifications all go through one channel.
 * On API 26 and up the constructor first makes the channel if it is absent, then builds with its
 * id. Setters pass their values to the wrapped builder and return this for chaining; setTitle,
 * setContent(String) and setAvatar just call the plain setters. A RemoteViews given to setContent
 * is also kept, so build can put it in the notification's contentView when the platform left that
 * empty, and build falls back to the builder's generated view otherwise.
 */
package com.tencent.mtt.browser.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import com.tencent.mtt.R;

/**
 * Builds the browser's status-bar notifications on Android's Notification.Builder, in one channel.
 * Each setter returns the builder so calls chain; the built notification always carries a content
 * view, which callers adjust (see getTextViewId).
 */
public class NotificationBuilder
{
    /**
     * Id of the single channel every notification here posts to; the channel's visible name is the
     * app's label.
     */
    static final String CHANNEL_ID = "browser";

    private final Notification.Builder builder;
    private RemoteViews content;

    public NotificationBuilder(Context context)
    {
        // Notification channels and the two-argument Builder constructor exist only from API 26,
        // so older systems use the one-argument form.
        if (Build.VERSION.SDK_INT >= 26)
        {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when missing, so later builders reuse it. A null
            // NotificationManager skips creation, but the builder still uses the channel id.
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null)
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        else
        {
            builder = new Notification.Builder(context);
        }
        // Sets a default small icon so every notification has one; setSmallIcon can replace it.
        builder.setSmallIcon(R.drawable.common_notification_ticker_icon);
    }

    /** Id of the system text view that shows the content text in a notification's content view. */
    public static int getTextViewId()
    {
        // Finds the framework's "text" view id by name at run time; getIdentifier gives 0 when no
        // such id exists.
        return Resources.getSystem().getIdentifier("text", "id", "android");
    }

    public static int getContentTextViewId()
    {
        return getTextViewId();
    }

    public NotificationBuilder setSmallIcon(int icon)
    {
        builder.setSmallIcon(icon);
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap icon)
    {
        builder.setLargeIcon(icon);
        return this;
    }

    /** The sender's picture, shown as the large icon. */
    public NotificationBuilder setAvatar(Bitmap avatar)
    {
        return setLargeIcon(avatar);
    }

    public NotificationBuilder setTicker(CharSequence ticker)
    {
        builder.setTicker(ticker);
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title)
    {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationBuilder setTitle(String title)
    {
        return setContentTitle(title);
    }

    public NotificationBuilder setContentText(CharSequence text)
    {
        builder.setContentText(text);
        return this;
    }

    public NotificationBuilder setContent(String text)
    {
        return setContentText(text);
    }

    public NotificationBuilder setContent(RemoteViews views)
    {
        content = views;
        // Kept in content as well, so build can place these views into the notification's
        // contentView.
        builder.setCustomContentView(views);
        return this;
    }

    public NotificationBuilder setContentInfo(String info)
    {
        // The content info is shown through the builder's sub text.
        builder.setSubText(info);
        return this;
    }

    public NotificationBuilder setWhen(long when)
    {
        builder.setWhen(when);
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel)
    {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public NotificationBuilder setOngoing(boolean ongoing)
    {
        builder.setOngoing(ongoing);
        return this;
    }

    public NotificationBuilder setOnlyAlertOnce(boolean once)
    {
        builder.setOnlyAlertOnce(once);
        return this;
    }

    public NotificationBuilder setProgress(int max, int progress, boolean indeterminate)
    {
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent)
    {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationBuilder setDeleteIntent(PendingIntent intent)
    {
        builder.setDeleteIntent(intent);
        return this;
    }

    @SuppressWarnings("deprecation")
    public NotificationBuilder addAction(int icon, CharSequence title, PendingIntent intent)
    {
        builder.addAction(new Notification.Action.Builder(icon, title, intent).build());
        return this;
    }

    public NotificationBuilder setStyle(BigPictureStyle style)
    {
        builder.setStyle(style.style);
        return this;
    }

    public NotificationBuilder setStyle(BigTextStyle style)
    {
        builder.setStyle(style.style);
        return this;
    }

    @SuppressWarnings("deprecation")
    public Notification build()
    {
        Notification n = builder.build();
        // When the platform leaves the contentView field empty, it is filled with the custom
        // views, else with a view the builder generates. This keeps the promise that the result
        // always has a content view callers can adjust through getTextViewId.
        if (n.contentView == null)
            n.contentView = content != null ? content : builder.createContentView();
        return n;
    }

    /** An expanded notification showing a picture. */
    public static class BigPictureStyle
    {
        /**
         * The platform style object; setStyle reads this field directly, so each setter here
         * changes what that call attaches.
         */
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle setBigPicture(Bitmap picture)
        {
            style.bigPicture(picture);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text)
        {
            style.setSummaryText(text);
            return this;
        }
    }

    /** An expanded notification showing long text under its own title. */
    public static class BigTextStyle
    {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle setBigTitle(CharSequence title)
        {
            style.setBigContentTitle(title);
            return this;
        }

        public BigTextStyle setBigText(CharSequence text)
        {
            style.bigText(text);
            return this;
        }
    }
}
