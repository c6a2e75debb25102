/*
 * Reads the device's free memory and the system's low-memory flag through one shared instance that
 * is made on first use. Each query asks ActivityManager for a fresh MemoryInfo, so values are
 * current at call time; with no context, both queries give 0 or false.
 */
package com.tencent.mtt.base.utils;

import android.app.ActivityManager;
import android.content.Context;

/** The device's free memory. */
public class MemoryMonitor {
    private static MemoryMonitor sInstance;

    /**
     * Synchronized so that two threads calling this at once can't each create an instance.
     */
    public static synchronized MemoryMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryMonitor();
        }
        return sInstance;
    }

    private ActivityManager.MemoryInfo info() {
        Context c = DeviceUtils2.context();
        if (c == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** Free memory in KB; 0 when it can't be read. */
    public long getAvailableMemory() {
        ActivityManager.MemoryInfo info = info();
        // availMem is in bytes: 2,097,152 bytes gives 2048 KB.
        return info == null ? 0 : info.availMem / 1024;
    }

    /** The system says memory is low. */
    public boolean isLowMemory() {
        ActivityManager.MemoryInfo info = info();
        return info != null && info.lowMemory;
    }
}
