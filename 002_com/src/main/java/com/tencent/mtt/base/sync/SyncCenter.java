package com.tencent.mtt.base.sync;

public class SyncCenter {
    private static SyncCenter sInstance;

    public static synchronized SyncCenter getInstance() {
        if (sInstance == null) {
            sInstance = new SyncCenter();
        }
        return sInstance;
    }
}
