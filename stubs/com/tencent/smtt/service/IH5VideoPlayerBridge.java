package com.tencent.smtt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the X5 web engine's host AIDL interface IH5VideoPlayerBridge: the calls stay in this process. */
public interface IH5VideoPlayerBridge extends IInterface {

    abstract class Stub extends Binder implements IH5VideoPlayerBridge {
        public static IH5VideoPlayerBridge asInterface(IBinder binder) {
            return binder instanceof IH5VideoPlayerBridge ? (IH5VideoPlayerBridge) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
