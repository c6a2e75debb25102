/*
 * Binder plumbing for the P2P service. Stub, extended by the implementation, decodes each incoming
 * transaction, calls the matching method and writes the reply, while asInterface turns a binder
 * into an IP2PService for callers. Callbacks travel the other way as IP2PServiceCallback binders
 * passed in codes 1 and 2.
 */
package com.solletia.player.core.p2p.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solletia.player.core.p2p.TaskBitInfo;

/**
 * The P2P service as the player binds it (P2PServiceProxy on the caller's side, P2PServiceBinder
 * in the service). Transaction codes: 1 registerCallback, 2 unregisterCallback, 3 runTask,
 * 4 isP2PStared, 5 pauseTask, 6 queryDownloadRateByHash, 7 queryBitInfo, 8 setFileIndexPosition,
 * 9 setCanUse3G, 10 playStarted, 11 playStoped, 12 setPlayFileRate.
 */
public interface IP2PService extends IInterface
{
  void registerCallback(IP2PServiceCallback callback) throws RemoteException;

  void unregisterCallback(IP2PServiceCallback callback) throws RemoteException;

  int runTask(String hash) throws RemoteException;

  boolean isP2PStared() throws RemoteException;

  int pauseTask(String hash) throws RemoteException;

  int queryDownloadRateByHash(String hash) throws RemoteException;

  TaskBitInfo queryBitInfo(String hash) throws RemoteException;

  int setFileIndexPosition(String hash, long position) throws RemoteException;

  void setCanUse3G(boolean canUse) throws RemoteException;

  void playStarted(String hash) throws RemoteException;

  void playStoped(String hash) throws RemoteException;

  int setPlayFileRate(String hash, int rate) throws RemoteException;

  abstract class Stub extends Binder implements IP2PService
  {
    static final String DESCRIPTOR = "com.solletia.player.core.p2p.service.IP2PService";

    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * In the same process queryLocalInterface returns the Stub itself, so calls go straight to it
     * without parcels; otherwise calls are wrapped in P2PServiceProxy. A null binder gives null.
     */
    public static IP2PService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      if (local instanceof IP2PService)
        return (IP2PService) local;
      return new P2PServiceProxy(binder);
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
      // Codes outside 1 to 12 go to Binder's default handling; the token check comes after this,
      // so only known codes are checked.
      if (code < 1 || code > 12)
        return super.onTransact(code, data, reply, flags);
      // Throws SecurityException when the caller wrote a different interface token.
      data.enforceInterface(DESCRIPTOR);
      switch (code)
      {
      case 1:
        // The callback arrives as a binder and is wrapped by IP2PServiceCallback.Stub.asInterface
        // before it is handed on.
        registerCallback(IP2PServiceCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 2:
        unregisterCallback(IP2PServiceCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 3:
      {
        int r = runTask(data.readString());
        reply.writeNoException();
        reply.writeInt(r);
        break;
      }
      case 4:
      {
        boolean r = isP2PStared();
        reply.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false.
        reply.writeInt(r ? 1 : 0);
        break;
      }
      case 5:
      {
        int r = pauseTask(data.readString());
        reply.writeNoException();
        reply.writeInt(r);
        break;
      }
      case 6:
      {
        int r = queryDownloadRateByHash(data.readString());
        reply.writeNoException();
        reply.writeInt(r);
        break;
      }
      case 7:
      {
        TaskBitInfo info = queryBitInfo(data.readString());
        reply.writeNoException();
        // A leading 1 or 0 tells the caller whether a TaskBitInfo follows, so a null result can
        // cross the binder.
        if (info != null)
        {
          reply.writeInt(1);
          info.writeToParcel(reply, 0);
        }
        else
        {
          reply.writeInt(0);
        }
        break;
      }
      case 8:
      {
        // Reads the hash before the position, so a caller must write them in that order.
        String hash = data.readString();
        int r = setFileIndexPosition(hash, data.readLong());
        reply.writeNoException();
        reply.writeInt(r);
        break;
      }
      case 9:
        // Any nonzero int counts as true.
        setCanUse3G(data.readInt() != 0);
        reply.writeNoException();
        break;
      case 10:
        playStarted(data.readString());
        reply.writeNoException();
        break;
      case 11:
        playStoped(data.readString());
        reply.writeNoException();
        break;
      // Only code 12 can reach here because of the range check above.
      default:
      {
        String hash = data.readString();
        int r = setPlayFileRate(hash, data.readInt());
        reply.writeNoException();
        reply.writeInt(r);
        break;
      }
      }
      return true;
    }
  }
}
