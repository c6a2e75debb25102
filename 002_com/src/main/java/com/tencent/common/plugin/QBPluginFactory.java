package com.tencent.common.plugin;

import android.content.Context;

/**
 * Hands out the QBPluginProxy of the plugin service, which runs in the browser's own process
 * and is set with setLocalPluginServiceImpl.
 */
public class QBPluginFactory {
    /** Told when the proxy is ready, or that there is no service to bind to. */
    public interface IBindPluginCallback {
        void onBindPluginSuccess(QBPluginProxy proxy);

        void onBindPluignFailed();
    }

    private static QBPluginFactory sInstance;
    private final Context mContext;
    private IQBPluginService mService;
    private QBPluginProxy mProxy;

    private QBPluginFactory(Context context) {
        this.mContext = context.getApplicationContext();
    }

    public static synchronized QBPluginFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QBPluginFactory(context);
        }
        return sInstance;
    }

    public synchronized void setLocalPluginServiceImpl(IQBPluginService service) {
        if (service != mService) {
            mService = service;
            mProxy = service == null ? null : new QBPluginProxy(service);
        }
    }

    /** Gives the caller the proxy at once, or tells it binding failed when no service is set. */
    public void bindPluginService(IBindPluginCallback callback) {
        QBPluginProxy proxy;
        synchronized (this) {
            proxy = mProxy;
        }
        if (proxy != null) {
            callback.onBindPluginSuccess(proxy);
        } else {
            callback.onBindPluignFailed();
        }
    }
}
