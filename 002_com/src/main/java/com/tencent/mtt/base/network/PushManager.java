package com.tencent.mtt.base.network;

public class PushManager {
    private static PushManager sInstance;
    private final android.content.Context mContext;

    private PushManager(android.content.Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized PushManager getInstance(android.content.Context context) {
        if (sInstance == null) {
            sInstance = new PushManager(context);
        }
        return sInstance;
    }
}
