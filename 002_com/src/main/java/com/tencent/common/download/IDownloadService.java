/*
 * Defines the download service's five calls and the binder code that carries them between
 * processes. It has the same Stub and Proxy shape as DownloadTaskObserver, but its calls are
 * two-way. The Proxy writes an interface token and the arguments, transacts with a fixed code, and
 * reads a reply that starts with an exception header. Stub.onTransact checks the token, calls the
 * local method and writes writeNoException before any result. Every parcel comes from
 * Parcel.obtain and must be recycled exactly once; call, readInfo and the callers share that duty
 * between them.
 */
package com.tencent.common.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The browser's download service as other apps bind it: look up tasks, cancel a video download,
 * watch task events.
 */
public interface IDownloadService extends IInterface
{
  void addTaskObserver(DownloadTaskObserver observer) throws RemoteException;

  void removeTaskObserver(DownloadTaskObserver observer) throws RemoteException;

  boolean cancelTaskByWonderPlayer(String url) throws RemoteException;

  DownloadTaskInfo getTaskFromDatabaseById(int taskId) throws RemoteException;

  DownloadTaskInfo getTaskFromDatabaseByUrl(String url) throws RemoteException;

  abstract class Stub extends Binder implements IDownloadService
  {
    static final String DESCRIPTOR = "com.tencent.common.download.IDownloadService";
    /**
     * Stub and Proxy share these five codes in order after FIRST_CALL_TRANSACTION; a process using
     * different numbers would reach the wrong method.
     */
    static final int ADD_OBSERVER = FIRST_CALL_TRANSACTION;
    static final int REMOVE_OBSERVER = FIRST_CALL_TRANSACTION + 1;
    static final int CANCEL_BY_PLAYER = FIRST_CALL_TRANSACTION + 2;
    static final int GET_BY_ID = FIRST_CALL_TRANSACTION + 3;
    static final int GET_BY_URL = FIRST_CALL_TRANSACTION + 4;

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public static IDownloadService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IDownloadService)
        return (IDownloadService) local;
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    private static void writeInfo(Parcel reply, DownloadTaskInfo info)
    {
      // A leading 1 or 0 tells readInfo whether a task follows, so a null result survives the
      // trip.
      if (info != null)
      {
        reply.writeInt(1);
        info.writeToParcel(reply, 0);
      }
      else
      {
        reply.writeInt(0);
      }
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case ADD_OBSERVER:
        data.enforceInterface(DESCRIPTOR);
        // Each incoming binder becomes a new Proxy, so finding the same observer again on removal
        // depends on Proxy.equals comparing binders; a null binder gives a null observer.
        addTaskObserver(DownloadTaskObserver.Stub.asInterface(data.readStrongBinder()));
        // The exception header must come before any result, since Proxy.call reads it first with
        // readException.
        reply.writeNoException();
        return true;
      case REMOVE_OBSERVER:
        data.enforceInterface(DESCRIPTOR);
        removeTaskObserver(DownloadTaskObserver.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case CANCEL_BY_PLAYER:
        data.enforceInterface(DESCRIPTOR);
        boolean cancelled = cancelTaskByWonderPlayer(data.readString());
        reply.writeNoException();
        // The boolean travels as an int, 1 for true and 0 for false.
        reply.writeInt(cancelled ? 1 : 0);
        return true;
      case GET_BY_ID:
        data.enforceInterface(DESCRIPTOR);
        DownloadTaskInfo byId = getTaskFromDatabaseById(data.readInt());
        reply.writeNoException();
        writeInfo(reply, byId);
        return true;
      case GET_BY_URL:
        data.enforceInterface(DESCRIPTOR);
        DownloadTaskInfo byUrl = getTaskFromDatabaseByUrl(data.readString());
        reply.writeNoException();
        writeInfo(reply, byUrl);
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IDownloadService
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

      private Parcel call(int code, Parcel data) throws RemoteException
      {
        Parcel reply = Parcel.obtain();
        try
        {
          // Flags of 0 make this a blocking call that waits for the reply.
          remote.transact(code, data, reply, 0);
          // Rethrows an exception the service recorded in the reply instead of returning data.
          reply.readException();
          return reply;
        }
        catch (RemoteException | RuntimeException e)
        {
          // On failure the reply is recycled here, since the caller never gets it; on success the
          // caller owns it and must recycle it.
          reply.recycle();
          throw e;
        }
        finally
        {
          // The request parcel is recycled on every path, so callers must not touch data after
          // call.
          data.recycle();
        }
      }

      private Parcel start()
      {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
      }

      private static DownloadTaskInfo readInfo(Parcel reply)
      {
        try
        {
          return reply.readInt() != 0 ? DownloadTaskInfo.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
        }
      }

      @Override
      public void addTaskObserver(DownloadTaskObserver observer) throws RemoteException
      {
        Parcel data = start();
        data.writeStrongBinder(observer != null ? observer.asBinder() : null);
        // The reply holds only the exception header, so it is recycled at once.
        call(ADD_OBSERVER, data).recycle();
      }

      @Override
      public void removeTaskObserver(DownloadTaskObserver observer) throws RemoteException
      {
        Parcel data = start();
        data.writeStrongBinder(observer != null ? observer.asBinder() : null);
        call(REMOVE_OBSERVER, data).recycle();
      }

      @Override
      public boolean cancelTaskByWonderPlayer(String url) throws RemoteException
      {
        Parcel data = start();
        data.writeString(url);
        Parcel reply = call(CANCEL_BY_PLAYER, data);
        try
        {
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
        }
      }

      @Override
      public DownloadTaskInfo getTaskFromDatabaseById(int taskId) throws RemoteException
      {
        Parcel data = start();
        data.writeInt(taskId);
        return readInfo(call(GET_BY_ID, data));
      }

      @Override
      public DownloadTaskInfo getTaskFromDatabaseByUrl(String url) throws RemoteException
      {
        Parcel data = start();
        data.writeString(url);
        return readInfo(call(GET_BY_URL, data));
      }
    }
  }
}
