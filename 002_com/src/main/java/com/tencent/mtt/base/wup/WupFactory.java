package com.tencent.mtt.base.wup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The identity this browser sends with its WUP requests: the GUID (16 random bytes made on this
 * device the first time one is asked for, kept as 32 lower-case hex digits), the signed-in user,
 * the device and the QUA. Listeners hear when the signed-in user they knew is gone.
 */
public class WupFactory {
    private static final String PREFS = "wup_factory";
    private static final String KEY_GUID = "guid";
    private static WupFactory instance;

    /** Told that the user whose data it holds has been cleared. */
    public interface WupResponseListener {
        void onClearUser();
    }

    private final ArrayList<WupResponseListener> listeners = new ArrayList<>();
    private final ArrayList<IGuidFetchCallBack> guidCallbacks = new ArrayList<>();
    private String guid;
    private String lastUserId = "";

    public static synchronized WupFactory getInstance() {
        if (instance == null) {
            instance = new WupFactory();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = BrowserEngine.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized boolean hasGuid() {
        if (guid == null) {
            SharedPreferences prefs = prefs();
            guid = prefs == null ? "" : prefs.getString(KEY_GUID, "");
        }
        return !guid.isEmpty();
    }

    /** The GUID, made and saved on first use. */
    public synchronized String getGuid() {
        if (!hasGuid()) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            guid = hex.toString();
            SharedPreferences prefs = prefs();
            if (prefs != null) {
                prefs.edit().putString(KEY_GUID, guid).apply();
            }
            notifyGuid();
        }
        return guid;
    }

    /** The GUID's 16 bytes, as the login request carries them. */
    public byte[] getGuidBytes() {
        String hex = getGuid();
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The GUID is made on this device, so no server request is needed for it: this makes it if
     * missing and returns null, which the batch it was meant for leaves out.
     */
    public WUPRequest buildGuidRequest(int reason, Object callback) {
        getGuid();
        return null;
    }

    /** The callback hears the GUID now if there is one, else as soon as it is made. */
    public synchronized void addGuidFetchCallback(IGuidFetchCallBack callback) {
        if (callback == null) {
            return;
        }
        if (hasGuid()) {
            try {
                callback.onGuidFetched(guid);
            } catch (RemoteException e) {
                // The caller is gone.
            }
        } else {
            synchronized (guidCallbacks) {
                guidCallbacks.add(callback);
            }
        }
    }

    private void notifyGuid() {
        IGuidFetchCallBack[] callbacks;
        synchronized (guidCallbacks) {
            callbacks = guidCallbacks.toArray(new IGuidFetchCallBack[0]);
            guidCallbacks.clear();
        }
        for (IGuidFetchCallBack callback : callbacks) {
            try {
                callback.onGuidFetched(guid);
            } catch (RemoteException e) {
                // The caller is gone.
            }
        }
    }

    /** The signed-in user's id, or "" when nobody is signed in. */
    public String getUserId() {
        String userId = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
        if (TextUtils.isEmpty(userId) || "default_user".equalsIgnoreCase(userId)) {
            userId = "";
        }
        String last;
        synchronized (this) {
            last = lastUserId;
            lastUserId = userId;
        }
        if (!last.isEmpty() && !last.equals(userId)) {
            WupResponseListener[] toTell;
            synchronized (listeners) {
                toTell = listeners.toArray(new WupResponseListener[0]);
            }
            for (WupResponseListener listener : toTell) {
                listener.onClearUser();
            }
        }
        return userId;
    }

    public boolean hasUserId() {
        return !getUserId().isEmpty();
    }

    public void addListener(WupResponseListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public String getClientId() {
        return getGuid();
    }

    public String getDeviceId() {
        return DeviceUtils2.getDeviceId();
    }

    public String getQua() {
        return DeviceUtils2.getQua();
    }

    /** "guid=..&qua=..", for requests that carry the identity in their URL. */
    public String getQueryString() {
        return "guid=" + getGuid() + "&qua=" + android.net.Uri.encode(getQua());
    }

    /** The login token the last login saved. */
    public String getToken() {
        return BrowserEngine.getInstance().getSettings().getLoginToken();
    }

    /** The user and device line sent with weather requests: user id, GUID and QUA. */
    public String getUserInfo() {
        return getUserId() + "|" + getGuid() + "|" + getQua();
    }

    /** True while collected statistics wait to be uploaded. */
    public boolean hasPendingStats() {
        return !com.tencent.mtt.base.stat.StatManager3.getInstance().getPendingWupRequests(false, true).isEmpty();
    }

    /** Sends what WupSender kept while the servers could not be reached. */
    public void startPendingRequests() {
        WupSender.sendPending();
    }
}
