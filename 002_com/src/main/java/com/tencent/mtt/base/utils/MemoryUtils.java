package com.tencent.mtt.base.utils;

import android.app.ActivityManager;
import android.content.Context;

/** The app's memory budget. */
public class MemoryUtils {
    private static MemoryUtils sInstance;

    public static synchronized MemoryUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryUtils();
        }
        return sInstance;
    }

    /** The memory use in KB past which the browser frees its caches: three quarters of its budget. */
    public long getThreshold() {
        Context c = DeviceUtils2.context();
        int classMb = c == null ? 64 : ((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        return classMb * 1024L * 3 / 4;
    }
}
