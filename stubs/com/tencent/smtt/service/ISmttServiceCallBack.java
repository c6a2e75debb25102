package com.tencent.smtt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.location.Location;

/** Stand-in for the X5 web engine's AIDL interface ISmttServiceCallBack: the core told the answers to what it asked the browser (location, redirects). Core and browser share one process, so a Stub is used as it is. */
public interface ISmttServiceCallBack extends IInterface {

    void geoLocationFailed() throws RemoteException;

    void geoLocationSucced(Location location) throws RemoteException;

    void redirectTo(String url) throws RemoteException;

    abstract class Stub extends Binder implements ISmttServiceCallBack {
        public static ISmttServiceCallBack asInterface(IBinder binder) {
            return binder instanceof ISmttServiceCallBack ? (ISmttServiceCallBack) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
