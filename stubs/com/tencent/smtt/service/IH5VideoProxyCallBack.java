package com.tencent.smtt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the X5 web engine's host AIDL interface IH5VideoProxyCallBack: the calls stay in this process. */
public interface IH5VideoProxyCallBack extends IInterface {

    abstract class Stub extends Binder implements IH5VideoProxyCallBack {
        public static IH5VideoProxyCallBack asInterface(IBinder binder) {
            return binder instanceof IH5VideoProxyCallBack ? (IH5VideoProxyCallBack) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
