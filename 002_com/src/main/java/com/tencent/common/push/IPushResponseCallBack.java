/*
 * Carries push payloads over Binder from the process that receives pushes to a listener in another
 * process. The listener side extends Stub and implements onReceiveData. The sending side turns the
 * listener's IBinder into an IPushResponseCallBack with asInterface and calls it like a local
 * object. Across processes the call goes through Proxy, which writes the descriptor, a presence
 * flag and the PushResponse into a Parcel, and Stub.onTransact reads them back in that same order.
 */
package com.tencent.common.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a push listener in another process, written out by hand: the caller's and
 * the implementer's descriptor and transaction code must match.
 */
public interface IPushResponseCallBack extends IInterface
{
    void onReceiveData(PushResponse response) throws RemoteException;

    public static abstract class Stub extends Binder implements IPushResponseCallBack
    {
        private static final String DESCRIPTOR = "com.tencent.common.push.IPushResponseCallBack";
        /**
         * Proxy and onTransact both use this code for onReceiveData, so the two sides only agree
         * while they share it.
         */
        static final int TRANSACTION_onReceiveData = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object in the same process, else a proxy; null for a null binder. */
        public static IPushResponseCallBack asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            // In the listener's own process the binder is the Stub itself, so calls reach it
            // directly with no Parcel in between.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPushResponseCallBack)
                return (IPushResponseCallBack) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers a request for the interface descriptor without dispatching to any
                // method.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onReceiveData:
                    // Throws SecurityException when the caller wrote a different descriptor, so a
                    // mismatched caller is refused before any payload is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The int written by Proxy tells whether a PushResponse follows; 0 means the
                    // caller passed null, and null is what the listener then receives.
                    PushResponse response = data.readInt() != 0 ? PushResponse.CREATOR.createFromParcel(data) : null;
                    onReceiveData(response);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushResponseCallBack
        {
            private final IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public void onReceiveData(PushResponse response) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (response != null)
                    {
                        // The order here must match onTransact: token, presence flag, then the
                        // response's own fields.
                        data.writeInt(1);
                        response.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call, so this thread waits until the
                    // listener's onReceiveData returns.
                    remote.transact(TRANSACTION_onReceiveData, data, reply, 0);
                    // Rethrows on this side an exception that the listener's side wrote into the
                    // reply.
                    reply.readException();
                }
                finally
                {
                    // Both Parcels come from a shared pool and are handed back even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
