package com.tencent.mtt.base.utils;

public class DeviceInfo {
    private static DeviceInfo sInstance;

    public static synchronized DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }
}
