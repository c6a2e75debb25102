package com.tencent.common.plugin;

public class QBPluginFactory {
    private static QBPluginFactory sInstance;
    private final android.content.Context mContext;

    private QBPluginFactory(android.content.Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized QBPluginFactory getInstance(android.content.Context context) {
        if (sInstance == null) {
            sInstance = new QBPluginFactory(context);
        }
        return sInstance;
    }
}
