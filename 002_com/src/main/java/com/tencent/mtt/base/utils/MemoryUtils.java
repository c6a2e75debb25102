package com.tencent.mtt.base.utils;

public class MemoryUtils {
    private static MemoryUtils sInstance;

    public static synchronized MemoryUtils getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryUtils();
        }
        return sInstance;
    }
}
