package com.tencent.mtt.base.utils;

/** The device's memory, for callers that hold an instance. */
public class DeviceInfo {
    private static DeviceInfo sInstance;

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    /** Total memory in KB. */
    public long getTotalMemory() {
        return DeviceUtils2.getTotalMemory() * 1024;
    }
}
