package com.tencent.smtt.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** Stand-in for the X5 web engine's host AIDL interface SmttService: the calls stay in this process. */
public interface SmttService extends IInterface {

    abstract class Stub extends Binder implements SmttService {
        public static SmttService asInterface(IBinder binder) {
            return binder instanceof SmttService ? (SmttService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
