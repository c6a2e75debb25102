/*
 * Binder interface for delivering a fetched GUID string, possibly across processes. A receiver
 * extends Stub, whose onTransact unpacks transaction 1 and calls onGuidFetched. A sender gets an
 * object from asInterface: the local Stub itself when in the same process, or a StubProxy that
 * writes the string into a Parcel and makes a blocking transact call. Both sides must agree on the
 * descriptor and the transaction code.
 */
package com.tencent.mtt.base.wup;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGuidFetchCallBack extends android.os.IInterface {

    void onGuidFetched(String guid) throws RemoteException;

    abstract class Stub extends Binder implements IGuidFetchCallBack {
        private static final String DESCRIPTOR = "com.tencent.mtt.base.wup.IGuidFetchCallBack";

        /**
         * Shared by the proxy when sending and the stub when dispatching; changing it on one side
         * alone breaks delivery.
         */
        static final int TRANSACTION_onGuidFetched = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IGuidFetchCallBack asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }

            // A non-null local interface means the binder lives in this process, so calls skip
            // parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGuidFetchCallBack) {

                return (IGuidFetchCallBack) iin;
            }
            return new IGuidFetchCallBack.Stub.StubProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code)
            {
                // Answers the framework's interface query with the descriptor.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onGuidFetched:
            {
                // Throws SecurityException if the caller wrote a different interface token.
                data.enforceInterface(DESCRIPTOR);
                String guid;

                guid = data.readString();

                onGuidFetched(guid);
                // Lets the proxy's readException return normally.
                reply.writeNoException();
                return true;
            }
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class StubProxy implements IGuidFetchCallBack {
            private IBinder remote;

            StubProxy(IBinder binder)
            {
                remote = binder;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onGuidFetched(String guid) throws RemoteException
            {
                // Parcels come from the pool and are recycled in finally even if transact throws.
                // Flags 0 makes the call wait for the reply, and readException rethrows any
                // exception the stub reported.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    // This literal must equal DESCRIPTOR, or the stub's enforceInterface rejects
                    // the call.
                    _data.writeInterfaceToken("com.tencent.mtt.base.wup.IGuidFetchCallBack");
                    _data.writeString(guid);

                    remote.transact(TRANSACTION_onGuidFetched, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
