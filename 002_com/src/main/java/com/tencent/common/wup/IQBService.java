package com.tencent.common.wup;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.common.push.IPushResponseCallBack;

import java.util.Map;

/**
 * The browser's service for its other processes and plug-ins: WUP sending, sign-in, statistics,
 * push callbacks and base information. Its requests and callbacks are live objects, so the
 * service is reached in process, through the Stub that the browser registers.
 */
public interface IQBService extends IInterface {
    void addUserAction(int action) throws RemoteException;

    void deRegisterPushCallBack(int business, String url) throws RemoteException;

    void doLogin(byte method) throws RemoteException;

    void getBaseInfo(IIPCBaseInfoCallback callback, String project, Map extra) throws RemoteException;

    String getBaseInfoSynchronize(String project, Map extra) throws RemoteException;

    void recordDebugAction(String actionId) throws RemoteException;

    void registerPushCallBack(int business, String url, IPushResponseCallBack callback) throws RemoteException;

    boolean send(WUPRequestBase request, IWUPRequestCallBack callback) throws RemoteException;

    void statDebugEvent(String actionId, Map data) throws RemoteException;

    void uploadToBeacon(String statId, Map statsData) throws RemoteException;

    void userBehaviorStatistics(String action) throws RemoteException;

    abstract class Stub extends Binder implements IQBService {
        private static final String DESCRIPTOR = "com.tencent.common.wup.IQBService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder when it lives in this process, else null. */
        public static IQBService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IQBService ? (IQBService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
