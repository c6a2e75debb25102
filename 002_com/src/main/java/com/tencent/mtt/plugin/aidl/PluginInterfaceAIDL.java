/*
 * Stub is the receiving side: it registers itself under DESCRIPTOR and turns each incoming
 * performAction transaction back into a method call. asInterface gives a caller either that local
 * object or a Proxy. The Proxy writes the interface token, a presence flag and the rect into a
 * parcel, then sends it. Both sides read and write the same parcel layout, so a change to one
 * needs the same change in the other.
 */
package com.tencent.mtt.plugin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a player plug-in, which the browser calls across processes; written out by
 * hand, so the descriptor and transaction code must match on both sides.
 */
public interface PluginInterfaceAIDL extends IInterface
{
    void performAction(PluginRect params) throws RemoteException;

    public static abstract class Stub extends Binder implements PluginInterfaceAIDL
    {
        private static final String DESCRIPTOR = "com.tencent.mtt.plugin.aidl.PluginInterfaceAIDL";
        static final int TRANSACTION_performAction = IBinder.FIRST_CALL_TRANSACTION;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static PluginInterfaceAIDL asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            // In the same process the binder is the Stub itself, so the call is made directly with
            // no parceling. Across processes a Proxy wraps the remote binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PluginInterfaceAIDL)
                return (PluginInterfaceAIDL) local;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_performAction:
                    // Checks the token the Proxy wrote first. After it, an int of 0 means a null
                    // rect; any other value means the four ints of a PluginRect follow.
                    data.enforceInterface(DESCRIPTOR);
                    PluginRect rect = data.readInt() != 0 ? PluginRect.CREATOR.createFromParcel(data) : null;
                    performAction(rect);
                    // Written after performAction returns, so the Proxy's readException finds no
                    // error. Codes not matched above go to Binder's default handling.
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PluginInterfaceAIDL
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
            public void performAction(PluginRect params) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null)
                    {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_performAction, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
