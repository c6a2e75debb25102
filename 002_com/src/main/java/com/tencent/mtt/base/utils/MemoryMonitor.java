package com.tencent.mtt.base.utils;

public class MemoryMonitor {
    private static MemoryMonitor sInstance;

    public static synchronized MemoryMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryMonitor();
        }
        return sInstance;
    }
}
