/*
 * Runs the push client as an Android service. onCreate sets the static instance, the dispatcher
 * and a connectivity receiver, and requestConnect opens the server connection on a worker thread.
 * Outgoing traffic moves through three queues under the service lock, feedback into reports into
 * serialized frames, which flushFeedback drains whenever a connection exists; frames that fail to
 * send wait for the next flush. A main-thread heartbeat reschedules itself on each run, flushes or
 * reconnects, and records how late it fired. The binder lets the browser queue reports, set its
 * delivery listener, read saved pushes and cancel notifications.
 */
package com.tencent.mtt.browser.push.service;

import java.util.ArrayList;
import java.util.List;

import MTT.PushData;
import MTT.PushReportMsg;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.mtt.base.network.Connection;
import com.tencent.mtt.base.network.NetworkDetectorCallback;
import com.tencent.mtt.base.network.Packet;
import com.tencent.mtt.base.network.ServerAddress;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.browser.setting.PushSettingStore;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager2;

/**
 * The push service: keeps the connection to the push server, hands what it receives to
 * PushDispatcher, delivers pushes to the browser's listener or keeps them until asked, and collects
 * the feedback and reports that go back to the server. The server's address is the setting
 * "pref_push_server" ("host:port"); without it the service does not connect.
 */
public class PushRemoteService extends Service
{
    /**
     * The settings file holding the server address and the timing values measured below.
     */
    public static final String PREFS = "push_service";
    public static final String PREF_SERVER = "pref_push_server";
    static final String PREF_CONN_RECEIVER_TIME = "conn_receiver_time";
    static final String PREF_ALARM_MAX_DELAY = "alarm_max_delay";
    static final String PREF_ALARM_INACCURACY = "alarm_inaccuracy";
    /**
     * Heartbeat period in seconds until the server sets another through setHeartbeatInterval.
     */
    static final int DEFAULT_HEARTBEAT_SECONDS = 270;
    /**
     * Wait in milliseconds before scheduleCancel removes a notification.
     */
    static final long CANCEL_DELAY_MS = 3000;

    /** Key of the encrypted push frames (command 4). */
    public static byte[] cipherKey = new byte[0];

    /**
     * Set in onCreate and cleared in onDestroy; null while the service isn't running, which is how
     * PushNotifyManager knows to drop reports.
     */
    private static PushRemoteService instance;

    private final PushDeduplicator pushManager = new PushDeduplicator();
    /**
     * Each entry is {appId, msgId, type}; flushFeedback turns them into reports.
     */
    private final ArrayList<int[]> feedback = new ArrayList<int[]>();
    private final ArrayList<PushReportMsg> reports = new ArrayList<PushReportMsg>();
    /**
     * Serialized frames kept until connection.send accepts them.
     */
    private final ArrayList<byte[]> pendingData = new ArrayList<byte[]>();
    /**
     * Guarded by its own lock rather than the service's.
     */
    private final ArrayList<String> tags = new ArrayList<String>();
    private Handler handler;
    private PushDispatcher dispatcher;
    private RouteIpManager routeIpManager;
    private PushMessageListener listener;
    private NetworkDetectorCallback networkCallback;
    private Connection connection;
    private PowerManager.WakeLock wakeLock;
    private int heartbeatSeconds = DEFAULT_HEARTBEAT_SECONDS;
    /**
     * Wall-clock time the queued heartbeat should fire, used to measure how late it ran.
     */
    private long heartbeatDue;
    private String cookie = "";
    private BroadcastReceiver connectivityReceiver;

    public static PushRemoteService getInstance()
    {
        return instance;
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Milliseconds since the network last changed, or -1 when no change was seen. */
    public static long getTimeSinceConnReceiver(Context context)
    {
        long t = prefs(context).getLong(PREF_CONN_RECEIVER_TIME, -1);
        // Example: stored 1000 and now 4000 gives 3000; an absent value stays -1.
        return t < 0 ? -1 : System.currentTimeMillis() - t;
    }

    /** The longest a heartbeat came late, in milliseconds. */
    public static long getAlarmMaxDelay(Context context)
    {
        return prefs(context).getLong(PREF_ALARM_MAX_DELAY, 0);
    }

    /** How late the last heartbeat came, in milliseconds. */
    public static long getAlarmInaccuracy(Context context)
    {
        return prefs(context).getLong(PREF_ALARM_INACCURACY, 0);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        // Heartbeats and delayed notification cancels run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        dispatcher = new PushDispatcher(this);
        routeIpManager = new RouteIpManager(this);
        FastSpreadManager2.getInstance().setRemoteService(this);
        connectivityReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Every connectivity broadcast stamps the time; a reconnect is tried only when a
                // network is up and there is no open connection.
                getPrefs().edit().putLong(PREF_CONN_RECEIVER_TIME, System.currentTimeMillis()).apply();
                if (isDataConnected() && !isConnected())
                    requestConnect();
            }
        };
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy()
    {
        // Drops the queued heartbeat and pending cancels so none runs after the service is gone.
        handler.removeCallbacksAndMessages(null);
        try
        {
            // unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered; that case is ignored.
            unregisterReceiver(connectivityReceiver);
        }
        catch (IllegalArgumentException e)
        {
        }
        closeConnection();
        // Only this instance is cleared, so an instance created since is left in place.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        requestConnect();
        // The system restarts a killed sticky service, and each start tries to connect again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    public SharedPreferences getPrefs()
    {
        return prefs(this);
    }

    public PushDeduplicator getPushManager()
    {
        return pushManager;
    }

    public RouteIpManager getRouteIpManager()
    {
        return routeIpManager;
    }

    public boolean isEnabled()
    {
        return PushSettingStore.isPushEnabled();
    }

    /** Pushes of app appId are shown: push is on, and the app's own push switch is not off. */
    public boolean isPushTypeEnabled(int appId)
    {
        if (!isEnabled())
            return false;
        PushManager apps = PushManager.getInstance();
        // An app PushManager has no item for counts as enabled; a known app follows its own
        // switch.
        return !apps.hasItem(appId) || apps.isPushEnabled(appId);
    }

    /** The browser is running and listening. */
    public boolean isActiveState()
    {
        return listener != null;
    }

    /** 0 while the browser listens, 1 otherwise. */
    public int getServiceState()
    {
        return isActiveState() ? 0 : 1;
    }

    public boolean isDataConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public synchronized boolean isConnected()
    {
        return connection != null && connection.isConnected();
    }

    /** Gives data to the browser; false when the browser isn't listening or refuses it. */
    public boolean pushRawData(RawPushData data)
    {
        // The listener is read once into a local, so a concurrent reset to null can't break the
        // call.
        PushMessageListener l = listener;
        if (l == null || data == null)
            return false;
        try
        {
            return l.deliverPush(data);
        }
        catch (RemoteException e)
        {
            // A dead listener is dropped, so isActiveState turns false and later deliveries fail
            // at once until setMessageListener is called again.
            listener = null;
            return false;
        }
    }

    public boolean pushRawData(int appId, ArrayList<RawPushData> list)
    {
        PushMessageListener l = listener;
        if (l == null || list == null)
            return false;
        try
        {
            return l.deliverBatch(appId, list);
        }
        catch (RemoteException e)
        {
            listener = null;
            return false;
        }
    }

    public boolean pushBundle(Bundle bundle)
    {
        PushMessageListener l = listener;
        if (l == null || bundle == null)
            return false;
        try
        {
            return l.deliverBundle(bundle);
        }
        catch (RemoteException e)
        {
            listener = null;
            return false;
        }
    }

    /** An event of a push (shown, dropped, clicked ...), sent with the next feedback. */
    public synchronized void addReport(int appId, int msgId, int eventType, byte flag)
    {
        reports.add(new PushReportMsg(appId, msgId, eventType, 0, 0, flag, (byte) 1, null, 0, 0));
    }

    /** Queues the answer type for a push (0 handled, 3 failed, 4 state synced, ...). */
    public synchronized void addFeedback(int appId, int msgId, byte type)
    {
        feedback.add(new int[] { appId, msgId, type });
    }

    public synchronized void addFeedbacks(int[] appIds, int[] msgIds, byte[] types)
    {
        // Extra entries of the longer arrays are ignored: lengths 3, 2 and 3 queue two feedbacks.
        int n = Math.min(appIds.length, Math.min(msgIds.length, types.length));
        for (int i = 0; i < n; i++)
            feedback.add(new int[] { appIds[i], msgIds[i], types[i] });
    }

    public synchronized int getPendingFeedbackCount()
    {
        return feedback.size();
    }

    /**
     * Sends the waiting feedback, reports and data when connected; they stay queued otherwise. Each
     * feedback goes as a report of its push.
     */
    public synchronized void flushFeedback()
    {
        // Without a connection nothing moves, and all three queues keep their entries.
        if (!isConnected())
            return;
        // Feedback becomes reports before the reports are serialized, so it leaves in this same
        // flush; these reports carry the cookie where binder reports carry their extra text.
        for (int[] f : feedback)
            reports.add(new PushReportMsg(f[0], f[1], f[2], 0, 0, (byte) 0, (byte) 1, cookie, 0, 0));
        feedback.clear();
        for (PushReportMsg r : reports)
            pendingData.add(r.toByteArray());
        reports.clear();
        // Frames that fail to send stay queued, in their order, for the next flush.
        ArrayList<byte[]> sent = new ArrayList<byte[]>();
        for (byte[] d : pendingData)
            if (connection.send(new Packet(d)))
                sent.add(d);
        pendingData.removeAll(sent);
    }

    /** The heartbeat every interval seconds the server asks for; 0 or less keeps the current one. */
    public void setHeartbeatInterval(int seconds)
    {
        if (seconds > 0)
            heartbeatSeconds = seconds;
        // Rescheduling happens even when the interval is kept, which restarts the countdown.
        scheduleHeartbeat();
    }

    public int getHeartbeatInterval()
    {
        return heartbeatSeconds;
    }

    public void setCookie(String cookie)
    {
        this.cookie = cookie == null ? "" : cookie;
    }

    private void scheduleHeartbeat()
    {
        // Removing first keeps one heartbeat queued however often this runs; with 270 seconds the
        // due time is 270000 ms ahead.
        handler.removeCallbacks(heartbeat);
        heartbeatDue = System.currentTimeMillis() + heartbeatSeconds * 1000L;
        handler.postDelayed(heartbeat, heartbeatSeconds * 1000L);
    }

    private final Runnable heartbeat = new Runnable()
    {
        public void run()
        {
            // Example: due at 10000 and run at 10450 stores 450 as the last delay and keeps the
            // larger of it and the stored maximum; an early run counts as 0.
            long late = Math.max(0, System.currentTimeMillis() - heartbeatDue);
            SharedPreferences p = getPrefs();
            p.edit().putLong(PREF_ALARM_INACCURACY, late)
                    .putLong(PREF_ALARM_MAX_DELAY, Math.max(late, p.getLong(PREF_ALARM_MAX_DELAY, 0))).apply();
            if (isConnected())
                flushFeedback();
            else
                requestConnect();
            // The heartbeat queues itself again, so it keeps running until onDestroy clears the
            // handler.
            scheduleHeartbeat();
        }
    };

    /** Connects to the configured push server, off the main thread; nothing without an address. */
    public synchronized void requestConnect()
    {
        final String address = getPrefs().getString(PREF_SERVER, null);
        // No address, an open connection or push turned off means no attempt.
        if (TextUtils.isEmpty(address) || isConnected() || !isEnabled())
            return;
        final Connection c = new Connection();
        try
        {
            c.setOptions(new ServerAddress(address));
        }
        catch (java.net.MalformedURLException e)
        {
            // A malformed address gives up without touching the current connection.
            return;
        }
        c.setListener(dispatcher);
        c.keepAlive = true;
        c.label = "push";
        // The previous connection is reset before the field points at the new one.
        if (connection != null)
            connection.reset();
        connection = c;
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // open runs on this worker thread; once it succeeds, the queues held since the
                    // last connection are sent and the heartbeat starts.
                    c.open();
                    flushFeedback();
                    scheduleHeartbeat();
                }
                catch (Exception e)
                {
                    synchronized (PushRemoteService.this)
                    {
                        // Only a failed connection that is still current is cleared, since a later
                        // requestConnect may have replaced it; the heartbeat then tries the
                        // connect again.
                        if (connection == c)
                        {
                            connection = null;
                            scheduleHeartbeat();
                        }
                    }
                }
            }
        }, "push connect").start();
    }

    private synchronized void closeConnection()
    {
        if (connection != null)
            connection.reset();
        connection = null;
    }

    /** The server list changed: reconnect with the current address. */
    public void refreshPushes()
    {
        // Closing first makes isConnected false, so requestConnect doesn't return early.
        closeConnection();
        requestConnect();
    }

    public void retryPush()
    {
        requestConnect();
    }

    /** Stops the service when push is off and the browser isn't listening. */
    public void stopServices()
    {
        // Push being on, or a listening browser, keeps the service alive.
        if (!isEnabled() && !isActiveState())
        {
            closeConnection();
            stopSelf();
        }
    }

    /** The pushes of a response were dispatched; the server expects feedback unless it sent all. */
    public void handlePushData(ArrayList<PushData> list, boolean allSent)
    {
        // Feedback is flushed at once only when allSent is false; otherwise it waits for the
        // heartbeat or another flush.
        if (!allSent)
            flushFeedback();
    }

    public synchronized void acquireWakeLock()
    {
        if (wakeLock == null)
        {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm == null)
                return;
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "browser:push");
            // Not reference-counted: any number of acquires are undone by one release.
            wakeLock.setReferenceCounted(false);
        }
        // The 60-second timeout lets the lock go by itself if releaseWakeLock isn't called.
        wakeLock.acquire(60 * 1000L);
    }

    public synchronized void releaseWakeLock()
    {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    private void cancelNotification(int msgId)
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The push's msgId is used as the notification id.
        if (nm != null)
            nm.cancel(msgId);
    }

    /**
     * Calls from the browser; those that touch the queues take the service lock, directly or
     * through the service's synchronized methods.
     */
    private final PushService.ServiceProxy binder = new PushService.ServiceProxy()
    {
        @Override
        public void report(int appId, int msgId, int eventType, int action, int actionValue, byte flag, String extra)
        {
            synchronized (PushRemoteService.this)
            {
                reports.add(new PushReportMsg(appId, msgId, eventType, action, actionValue, flag, (byte) 1, extra, 0, 0));
            }
        }

        @Override
        public void updatePushStatus(int appId, int msgId, byte status)
        {
            addFeedback(appId, msgId, status);
        }

        @Override
        public void sendBatch(int[] appIds, int[] msgIds, byte[] statuses)
        {
            addFeedbacks(appIds, msgIds, statuses);
        }

        @Override
        public void sendData(byte[] data)
        {
            synchronized (PushRemoteService.this)
            {
                // A null frame is skipped, but the flush still runs.
                if (data != null)
                    pendingData.add(data);
            }
            flushFeedback();
        }

        @Override
        public void flush()
        {
            flushFeedback();
        }

        @Override
        public void register()
        {
            requestConnect();
        }

        @Override
        public void registerCallback(NetworkDetectorCallback callback)
        {
            networkCallback = callback;
        }

        @Override
        public void setMessageListener(PushMessageListener l)
        {
            // A non-null listener makes getServiceState 0; null makes it 1.
            listener = l;
        }

        @Override
        public List<RawPushData> getPushDataList(int appId)
        {
            return pushManager.getSaved(appId);
        }

        @Override
        public RawPushData getPushData(int msgId)
        {
            return pushManager.getSavedByMsgId(msgId);
        }

        @Override
        public void cancelById(int shareType)
        {
            // The browser has opened the fast-spread shares of this type: drop them and their notification.
            FastSpreadManager2.getInstance().removeItemsOfType(shareType);
        }

        @Override
        public void cancelPush(int msgId, boolean removeData)
        {
            cancelNotification(msgId);
            // The notification is always cancelled; the saved push only when removeData is set.
            if (removeData)
                pushManager.removeByMsgId(msgId);
        }

        @Override
        public void scheduleCancel(final int msgId)
        {
            // Runs on the main handler after CANCEL_DELAY_MS; onDestroy drops it if it is still
            // waiting.
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    cancelNotification(msgId);
                }
            }, CANCEL_DELAY_MS);
        }

        @Override
        public void clearAll()
        {
            // Clears only the saved pushes; PushDeduplicator's record of pushes already seen
            // stays, so repeats are still recognised.
            pushManager.clear();
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null)
                nm.cancelAll();
        }

        @Override
        public void setTagList(ArrayList<String> list)
        {
            synchronized (tags)
            {
                tags.clear();
                if (list != null)
                    tags.addAll(list);
            }
        }

        @Override
        public boolean containsTag(String tag)
        {
            synchronized (tags)
            {
                return tags.contains(tag);
            }
        }
    };
}
