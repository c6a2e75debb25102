package com.tencent.smtt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the X5 web engine's host AIDL interface ISmttServiceCallBack: the calls stay in this process. */
public interface ISmttServiceCallBack extends IInterface {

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
