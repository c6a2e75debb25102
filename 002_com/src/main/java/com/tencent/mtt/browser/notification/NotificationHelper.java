package com.tencent.mtt.browser.notification;

import java.util.HashSet;
import java.util.Set;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.R;

/**
 * Posts and cancels the browser's notifications, hands out ids for new ones and keeps the set of
 * ids currently shown.
 */
public class NotificationHelper
{
    /** The id used when a feature shows a single notification of its own. */
    public static final int DEFAULT_ID = 109990;
    private static final int FIRST_GENERATED_ID = 110000;

    /** The id last given to prepare. */
    public static int notificationId = DEFAULT_ID;

    private static int nextId = FIRST_GENERATED_ID;
    private static final Set<Integer> shownIds = new HashSet<Integer>();
    private static Context appContext;

    public static void init(Context context)
    {
        appContext = context.getApplicationContext();
    }

    public static synchronized int nextNotificationId()
    {
        return nextId++;
    }

    public static int generateNotificationId()
    {
        return nextNotificationId();
    }

    public static int generateNotifyId()
    {
        return nextNotificationId();
    }

    public static synchronized void addNotificationId(int id)
    {
        shownIds.add(id);
    }

    public static synchronized void removeNotificationId(int id)
    {
        shownIds.remove(id);
    }

    public static synchronized boolean isShown(int id)
    {
        return shownIds.contains(id);
    }

    /** Makes id the current notification id and registers it, before the caller posts under it. */
    public static void prepare(int id)
    {
        notificationId = id;
        addNotificationId(id);
    }

    /** Posts n under id; an ongoing one stays until cancelled. Errors of the system service are dropped. */
    public static void showNotification(Context context, Notification n, int id, boolean ongoing)
    {
        if (ongoing)
            n.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try
        {
            nm.notify(id, n);
            addNotificationId(id);
        }
        catch (Exception e)
        {
        }
    }

    /** Posts n under id, with the default sound when sound is true. */
    public static void postNotification(Context context, Notification n, int id, boolean sound)
    {
        if (sound)
            n.defaults |= Notification.DEFAULT_SOUND;
        showNotification(context, n, id, false);
    }

    public static void cancelNotification(Context context, int id)
    {
        removeNotificationId(id);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try
        {
            nm.cancel(id);
        }
        catch (Exception e)
        {
        }
    }

    /** Cancels id in the context given to init. */
    public static void removeNotification(int id)
    {
        if (appContext != null)
            cancelNotification(appContext, id);
        else
            removeNotificationId(id);
    }

    public static Bitmap getLargeIcon(Context context)
    {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large_icon);
    }

    /** The picture shown when a message has no avatar of its own. */
    public static Bitmap getDefaultIcon(Context context)
    {
        return getLargeIcon(context);
    }

    public static Bitmap getAppIcon(Context context)
    {
        Drawable d = context.getApplicationInfo().loadIcon(context.getPackageManager());
        if (d instanceof BitmapDrawable)
            return ((BitmapDrawable) d).getBitmap();
        int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(b));
        return b;
    }
}
