package com.tencent.mtt.base.network;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * The push connection's side of the network detector: callbacks registered here learn whether
 * the detector runs and can be asked whether a Wi-Fi login page blocks the network.
 */
public class PushManager {
    private static PushManager sInstance;
    private final ArrayList<NetworkDetectorCallback> mCallbacks = new ArrayList<NetworkDetectorCallback>();

    private PushManager(Context context) {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushManager(context);
        }
        return sInstance;
    }

    /** Keeps the callback and tells it the detector is on. */
    public synchronized void registerCallback(NetworkDetectorCallback callback) {
        if (callback == null || mCallbacks.contains(callback)) {
            return;
        }
        mCallbacks.add(callback);
        try {
            callback.setDetectorEnabled(true);
        } catch (RemoteException e) {
            mCallbacks.remove(callback);
        }
    }

    /** True when any registered callback says a Wi-Fi login page is in the way. */
    public synchronized boolean isWifiLoginRequired() {
        for (NetworkDetectorCallback cb : mCallbacks) {
            try {
                if (cb.isWifiLoginRequired()) {
                    return true;
                }
            } catch (RemoteException ignored) {
            }
        }
        return false;
    }
}
