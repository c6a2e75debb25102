package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * One broadcast receiver for the whole process: it is registered on the main activity (or on a
 * service through getReceiver/getIntentFilter) and hands every broadcast to the registered
 * ConnectivityListeners in the order they were added.
 */
public class VideoReceiverHolder {
    private final ArrayList<ConnectivityListener> listeners = new ArrayList<>();
    private Activity attached;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch(intent);
        }
    };

    /** Calls every listener with the intent; a listener may remove itself while called. */
    public void dispatch(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        ConnectivityListener[] copy;
        synchronized (this.listeners) {
            copy = this.listeners.toArray(new ConnectivityListener[0]);
        }
        for (ConnectivityListener listener : copy) {
            listener.onBroadcast(intent);
        }
    }

    public BroadcastReceiver getReceiver() {
        return this.receiver;
    }

    /** The broadcasts that carry no data: network, screen and phone state. */
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction("android.intent.action.PHONE_STATE");
        return filter;
    }

    /** Package and media broadcasts match only a filter with their data scheme. */
    IntentFilter getDataFilter(String scheme) {
        IntentFilter filter = new IntentFilter();
        if ("package".equals(scheme)) {
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        } else {
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_REMOVED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
        }
        filter.addDataScheme(scheme);
        return filter;
    }

    /** Registers the receiver on the activity once; a new activity replaces the old one. */
    public void attachMainActivity(Activity activity) {
        if (activity == null || activity == this.attached) {
            return;
        }
        releaseActivity(this.attached);
        activity.registerReceiver(this.receiver, getIntentFilter());
        activity.registerReceiver(this.receiver, getDataFilter("package"));
        activity.registerReceiver(this.receiver, getDataFilter("file"));
        this.attached = activity;
    }

    public void releaseActivity(Activity activity) {
        if (activity != null && activity == this.attached) {
            try {
                activity.unregisterReceiver(this.receiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            this.attached = null;
        }
    }

    public void addListener(ConnectivityListener listener) {
        synchronized (this.listeners) {
            if (listener != null && !this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(ConnectivityListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public void addConnectivityListener(ConnectivityListener listener) {
        addListener(listener);
    }

    public void removeConnectivityListener(ConnectivityListener listener) {
        removeListener(listener);
    }

    public void addBroadcastListener(ConnectivityListener listener) {
        addListener(listener);
    }

    public void register(ConnectivityListener listener) {
        addListener(listener);
    }

    public void addLoadable(ConnectivityListener listener) {
        addListener(listener);
    }
}
