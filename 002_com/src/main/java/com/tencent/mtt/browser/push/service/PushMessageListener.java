/*
 * Binder interface for handing push data across processes. Callers can deliver one RawPushData, a
 * timestamped batch, or a Bundle, and can query a count. Stub is the receiving side: onTransact
 * decodes each transaction code and calls the abstract methods. asInterface returns the local
 * object when it is in the same process; otherwise it wraps the binder in Proxy2. Proxy2 writes
 * the interface token and the arguments into a Parcel, transacts, and reads back the result. Both
 * sides must agree on the descriptor, the code numbers and the argument order.
 */
package com.tencent.mtt.browser.push.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.browser.push.RawPushData;

import java.util.List;

public interface PushMessageListener extends IInterface {
    /**
     * Returns whatever boolean the implementation reports. Over binder it travels as an int, 1 or
     * 0.
     */
    boolean deliverPush(RawPushData pushData) throws RemoteException;

    boolean deliverBatch(int timestamp, List<RawPushData> list) throws RemoteException;

    boolean deliverBundle(Bundle extras) throws RemoteException;

    /**
     * The count is sent as a plain int, with no null flag.
     */
    int getCount() throws RemoteException;

    public static abstract class Stub extends Binder implements PushMessageListener {
        /**
         * Token written by the proxy and checked by enforceInterface on every call. Both ends must
         * use the same string, or the receiving side throws.
         */
        private static final String DESCRIPTOR = "com.tencent.mtt.browser.push.service.IPushMessageListener";

        /**
         * Transaction codes shared by the proxy and the stub. Renumbering one side alone routes
         * calls to the wrong method.
         */
        static final int TRANSACTION_deliverPush = 1;
        static final int TRANSACTION_deliverBatch = 2;
        static final int TRANSACTION_deliverBundle = 3;
        static final int TRANSACTION_getCount = 4;

        public Stub() {
            // Registers this object under the descriptor so queryLocalInterface can find it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local implementation when the binder lives in
         * this process. Any other binder is wrapped in a proxy that marshals each call.
         */
        public static PushMessageListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof PushMessageListener) {
                return (PushMessageListener) iin;
            }
            return new Proxy2(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without enforcing the token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_deliverPush: {
                    data.enforceInterface(DESCRIPTOR);
                    RawPushData pushData = null;
                    // A leading int says whether a parcelable follows. A value of 0 means null was
                    // sent, matching the proxy's write of 0 or 1.
                    if (data.readInt() != 0) {
                        pushData = RawPushData.CREATOR.createFromParcel(data);
                    }
                    boolean result = this.deliverPush(pushData);
                    // The no-exception header must come before the result so the proxy's
                    // readException passes before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deliverBatch: {
                    data.enforceInterface(DESCRIPTOR);
                    int timestamp = data.readInt();
                    // Reads the list written by writeTypedList. The timestamp int must be read
                    // first because the proxy writes it first.
                    List<RawPushData> list = data.createTypedArrayList(RawPushData.CREATOR);
                    boolean result = this.deliverBatch(timestamp, list);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_deliverBundle: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle extras = null;
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean result = this.deliverBundle(extras);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int count = this.getCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        // proxy
        private static class Proxy2 implements PushMessageListener {
            /**
             * Binder of the remote side. Every call is sent through it.
             */
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean deliverPush(RawPushData pushData) throws RemoteException {
                // Marshals the call as token, presence flag, then parcel data. It then transacts
                // and maps a nonzero reply int to true.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (pushData != null) {
                        data.writeInt(1);
                        pushData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags of 0 make a blocking call that waits for the reply.
                    remote.transact(Stub.TRANSACTION_deliverPush, data, reply, 0);
                    // Rethrows any exception the remote stub wrote into the reply, before the
                    // result is read.
                    reply.readException();
                    result = 0 != reply.readInt();
                } finally {
                    // Parcels come from a shared pool. They are recycled even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean deliverBatch(int timestamp, List<RawPushData> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(timestamp);
                    // writeTypedList also accepts a null list, and the stub's createTypedArrayList
                    // reads that back as null.
                    data.writeTypedList(list);
                    remote.transact(Stub.TRANSACTION_deliverBatch, data, reply, 0);
                    reply.readException();
                    result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean deliverBundle(Bundle extras) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_deliverBundle, data, reply, 0);
                    reply.readException();
                    result = 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int count = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getCount, data, reply, 0);
                    reply.readException();
                    count = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return count;
            }
        } // proxy done
    } // stub done

}
