/*
 * Binder plumbing for the service-to-player callback. Proxy, used on the sending side, makes
 * one-way transactions, and Stub, extended by the receiver, decodes them and calls the listener
 * methods. Codes 1 and 2 carry one int; code 3 carries nothing.
 */
package com.solletia.player.core.p2p.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The P2P service tells the player (one-way calls): the VIP state changed (1), the P2P state
 * changed (2), the disk is full (3).
 */
public interface IP2PServiceCallback extends IInterface
{
  void onVipStateChanged(int state) throws RemoteException;

  void onP2PStateChanged(int state) throws RemoteException;

  void onDiskFull() throws RemoteException;

  abstract class Stub extends Binder implements IP2PServiceCallback
  {
    static final String DESCRIPTOR = "com.solletia.player.core.p2p.service.IP2PServiceCallback";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IP2PServiceCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IP2PServiceCallback)
        return (IP2PServiceCallback) local;
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      if (code == INTERFACE_TRANSACTION)
      {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // Codes 1 to 3 are handled here; others go to Binder's default handling.
      if (code < 1 || code > 3)
        return super.onTransact(code, data, reply, flags);
      data.enforceInterface(DESCRIPTOR);
      // Nothing is written to reply, which matches the one-way calls that Proxy sends with no
      // reply parcel.
      if (code == 1)
        onVipStateChanged(data.readInt());
      else if (code == 2)
        onP2PStateChanged(data.readInt());
      else
        onDiskFull();
      return true;
    }

    private static class Proxy implements IP2PServiceCallback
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

      /**
       * Writes the interface token, then the int only when withValue is set; onTransact reads a
       * value only for codes 1 and 2, so the two must agree.
       */
      private void send(int code, int value, boolean withValue) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (withValue)
            data.writeInt(value);
          // FLAG_ONEWAY returns without waiting for the receiver to run the callback, so a slow
          // player does not block the sender.
          remote.transact(code, data, null, FLAG_ONEWAY);
        }
        finally
        {
          // The parcel goes back to the pool even when transact throws.
          data.recycle();
        }
      }

      @Override
      public void onVipStateChanged(int state) throws RemoteException
      {
        send(1, state, true);
      }

      @Override
      public void onP2PStateChanged(int state) throws RemoteException
      {
        send(2, state, true);
      }

      @Override
      public void onDiskFull() throws RemoteException
      {
        send(3, 0, false);
      }
    }
  }
}
