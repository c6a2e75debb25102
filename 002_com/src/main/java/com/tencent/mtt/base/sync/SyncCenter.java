package com.tencent.mtt.base.sync;

/** The one place the account's data syncs are coordinated from; the account manager holds it. */
public class SyncCenter {
    private static SyncCenter sInstance;

    public static synchronized SyncCenter getInstance() {
        if (sInstance == null) {
            sInstance = new SyncCenter();
        }
        return sInstance;
    }
}
