package com.tencent.common.wup;

import android.content.Context;
import android.os.RemoteException;

/**
 * Hands calls to the browser's IQBService. The browser process registers its own service with
 * setLoacalService; calls made before that, or that the service refuses, are dropped.
 */
public class QBServiceProxy {
    private static QBServiceProxy instance;

    private IQBService service;

    /** One proxy per process; the context is not kept. */
    public static synchronized QBServiceProxy getInstance(Context context) {
        if (instance == null) {
            instance = new QBServiceProxy();
        }
        return instance;
    }

    public void setLoacalService(IQBService service) {
        this.service = service;
    }

    /** Asks the browser to sign in by the given method; false when no service is registered. */
    public boolean doLogin(byte method) {
        IQBService s = service;
        if (s == null) {
            return false;
        }
        try {
            s.doLogin(method);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }
}
