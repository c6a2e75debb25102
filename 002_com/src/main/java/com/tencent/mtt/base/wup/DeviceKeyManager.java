package com.tencent.mtt.base.wup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.mtt.browser.engine.BrowserEngine;

import java.security.SecureRandom;

/**
 * The device key sent in the user base: 16 random bytes made once on this device and kept, so the
 * servers see the same key on every run.
 */
public class DeviceKeyManager {
    private static final String PREFS = "wup_device";
    private static final String KEY = "deviceKey";
    private static DeviceKeyManager instance;

    public static synchronized DeviceKeyManager getInstance() {
        if (instance == null) {
            instance = new DeviceKeyManager();
        }
        return instance;
    }

    /** True for null, empty or all-zero bytes. */
    public boolean isEmptyBytes(byte[] bytes) {
        if (bytes == null) {
            return true;
        }
        for (byte b : bytes) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /** The saved key, made and saved first if there is none; null without a context. */
    public synchronized byte[] readDeviceKey() {
        Context context = BrowserEngine.getInstance().getContext();
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY, null);
        if (saved != null) {
            byte[] key = Base64.decode(saved, Base64.NO_WRAP);
            if (!isEmptyBytes(key)) {
                return key;
            }
        }
        byte[] key = new byte[16];
        do {
            new SecureRandom().nextBytes(key);
        } while (isEmptyBytes(key));
        prefs.edit().putString(KEY, Base64.encodeToString(key, Base64.NO_WRAP)).apply();
        return key;
    }
}
