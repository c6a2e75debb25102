package com.tencent.mtt.browser.push.service;

import java.util.ArrayList;
import java.util.List;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.tencent.mtt.base.network.NetworkDetectorCallback;
import com.tencent.mtt.browser.push.RawPushData;

/**
 * What the push service offers the browser (PushServiceClient): reports and feedback to the push
 * server, the pushes it kept, and the listener that gets new pushes. The service runs in the
 * browser's process, so the binder is only ever used locally.
 */
public interface PushService extends IInterface
{
    void report(int appId, int msgId, int eventType, int action, int actionValue, byte flag, String extra) throws RemoteException;

    void updatePushStatus(int appId, int msgId, byte status) throws RemoteException;

    void sendBatch(int[] appIds, int[] msgIds, byte[] statuses) throws RemoteException;

    void sendData(byte[] data) throws RemoteException;

    /** Sends what is waiting (reports, feedback) now. */
    void flush() throws RemoteException;

    /** Connects and registers with the push server. */
    void register() throws RemoteException;

    void registerCallback(NetworkDetectorCallback callback) throws RemoteException;

    void setMessageListener(PushMessageListener listener) throws RemoteException;

    List<RawPushData> getPushDataList(int appId) throws RemoteException;

    RawPushData getPushData(int msgId) throws RemoteException;

    /** Removes the fast-spread shares of one type (FastSpreadManager2's share_msg_type) and their notification. */
    void cancelById(int shareType) throws RemoteException;

    void cancelPush(int msgId, boolean removeData) throws RemoteException;

    /** Removes the notification of msgId a moment later. */
    void scheduleCancel(int msgId) throws RemoteException;

    void clearAll() throws RemoteException;

    void setTagList(ArrayList<String> tags) throws RemoteException;

    boolean containsTag(String tag) throws RemoteException;

    /** The binder side of the service. */
    public static abstract class ServiceProxy extends Binder implements PushService
    {
        private static final String DESCRIPTOR = "com.tencent.mtt.browser.push.service.IPushService";

        public ServiceProxy()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder, which lives in this process; null otherwise. */
        public static PushService asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof PushService ? (PushService) local : null;
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
