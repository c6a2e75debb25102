package com.tencent.common.plugin;

public class QBZipPluginSessionManager {
    private static QBZipPluginSessionManager sInstance;
    private final android.content.Context mContext;

    private QBZipPluginSessionManager(android.content.Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized QBZipPluginSessionManager getInstance(android.content.Context context) {
        if (sInstance == null) {
            sInstance = new QBZipPluginSessionManager(context);
        }
        return sInstance;
    }
}
