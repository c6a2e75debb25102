/*
 * Defines the six task callbacks and the binder code that carries them between processes. A caller
 * holding a remote binder goes through asInterface and gets a Proxy. The Proxy turns each callback
 * into a one-way transaction whose code is FIRST_CALL_TRANSACTION plus the callback's index. On
 * the receiving side, Stub.onTransact reads the same code and parcel back and calls the matching
 * method of the local implementation. Both sides depend on the same index order and the same
 * layout: an interface token, a presence flag, then the task.
 */
package com.tencent.common.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An app's observer of the download service's tasks (a one-way binder interface).
 */
public interface DownloadTaskObserver extends IInterface
{
  void onTaskCreated(DownloadTaskInfo info) throws RemoteException;

  void onTaskStarted(DownloadTaskInfo info) throws RemoteException;

  void onTaskProgress(DownloadTaskInfo info) throws RemoteException;

  void onTaskCompleted(DownloadTaskInfo info) throws RemoteException;

  void onTaskFailed(DownloadTaskInfo info) throws RemoteException;

  void onTaskExtEvent(DownloadTaskInfo info) throws RemoteException;

  abstract class Stub extends Binder implements DownloadTaskObserver
  {
    static final String DESCRIPTOR = "com.tencent.common.download.DownloadTaskObserver";

    public Stub()
    {
      // Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
      // returns it directly.
      attachInterface(this, DESCRIPTOR);
    }

    public static DownloadTaskObserver asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      // In the same process the object itself is returned and calls skip parceling; otherwise a
      // Proxy wraps the binder.
      if (local instanceof DownloadTaskObserver)
        return (DownloadTaskObserver) local;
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
      // Only six codes, FIRST_CALL_TRANSACTION to FIRST_CALL_TRANSACTION + 5, are handled here;
      // any other code goes to Binder's default handling.
      if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 5)
        return super.onTransact(code, data, reply, flags);
      data.enforceInterface(DESCRIPTOR);
      // A flag of 0 means the sender passed null, and the callback then receives null.
      DownloadTaskInfo info = data.readInt() != 0 ? DownloadTaskInfo.CREATOR.createFromParcel(data) : null;
      switch (code - FIRST_CALL_TRANSACTION)
      {
      case 0: onTaskCreated(info); break;
      case 1: onTaskStarted(info); break;
      case 2: onTaskProgress(info); break;
      case 3: onTaskCompleted(info); break;
      case 4: onTaskFailed(info); break;
      // After the range check, the only value left for default is 5.
      default: onTaskExtEvent(info); break;
      }
      return true;
    }

    private static class Proxy implements DownloadTaskObserver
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

      /** One remote observer gives equal proxies, so the service can find it again. */
      @Override
      public boolean equals(Object o)
      {
        // Compared by binder identity, since asInterface makes a new Proxy on each call.
        return o instanceof Proxy && ((Proxy) o).remote == remote;
      }

      @Override
      public int hashCode()
      {
        return System.identityHashCode(remote);
      }

      private void send(int index, DownloadTaskInfo info) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          if (info != null)
          {
            data.writeInt(1);
            info.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // FLAG_ONEWAY with no reply parcel: the call returns without waiting, and exceptions
          // thrown by the observer do not come back to the sender.
          remote.transact(FIRST_CALL_TRANSACTION + index, data, null, FLAG_ONEWAY);
        }
        finally
        {
          data.recycle();
        }
      }

      @Override public void onTaskCreated(DownloadTaskInfo info) throws RemoteException { send(0, info); }
      @Override public void onTaskStarted(DownloadTaskInfo info) throws RemoteException { send(1, info); }
      @Override public void onTaskProgress(DownloadTaskInfo info) throws RemoteException { send(2, info); }
      @Override public void onTaskCompleted(DownloadTaskInfo info) throws RemoteException { send(3, info); }
      @Override public void onTaskFailed(DownloadTaskInfo info) throws RemoteException { send(4, info); }
      @Override public void onTaskExtEvent(DownloadTaskInfo info) throws RemoteException { send(5, info); }
    }
  }
}
