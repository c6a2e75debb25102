/*
 * Declares the common service's binder interface along with its Stub and Proxy2 for calls between
 * processes. Stub.asInterface turns an IBinder into the interface. Proxy2 writes the descriptor
 * token and the arguments into a Parcel and transacts with code 1 for registerCallback or code 2
 * for setState. Stub.onTransact checks the token, reads the arguments in the same order and calls
 * the implementation. Both sides must keep the same codes, descriptor string and argument order,
 * or calls land on the wrong method.
 */
package com.tencent.mtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.base.wup.IGuidFetchCallBack;

public abstract interface ICommonService extends IInterface {
  public abstract void setState(byte state) throws RemoteException;

  public abstract void registerCallback(IGuidFetchCallBack callback) throws RemoteException;
  
  public static abstract class Stub
  extends Binder
  implements ICommonService
  {
    public Stub()
    {
      attachInterface(this, "com.tencent.mtt.ICommonService");
    }
    
    /**
     * A null binder gives null. A binder whose local interface matches the descriptor is cast and
     * used directly, so calls within one process skip parceling.
     */
    public static ICommonService asInterface(IBinder binder)
    {
      ICommonService service;
      if (binder == null) {
        service = null;
      } else {
        IInterface local = binder.queryLocalInterface("com.tencent.mtt.ICommonService");
        if ((local != null) && ((local instanceof ICommonService))) {
          service = (ICommonService)local;
        } else {
          service = new Proxy2(binder);
        }
      }
      return service;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code) {
      default: 
        return super.onTransact(code, data, reply, flags);
      // Answers a descriptor query by writing the interface name, without calling any
      // implementation method.
      case 1598968902: 
        reply.writeString("com.tencent.mtt.ICommonService");
        return true;
      case 1: 
        data.enforceInterface("com.tencent.mtt.ICommonService");
        // The callback arrives as a strong binder and is turned back into an IGuidFetchCallBack
        // through its own Stub.asInterface.
        registerCallback(IGuidFetchCallBack.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 2: 
        data.enforceInterface("com.tencent.mtt.ICommonService");
        setState(data.readByte());
        reply.writeNoException();
        return true;
      }
    }
    
    private static class Proxy2
    implements ICommonService {
      private IBinder remote;
      
      Proxy2(IBinder remote)
      {
        this.remote = remote;
      }
      
      @Override
      public void setState(byte state)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.mtt.ICommonService");
          data.writeByte(state);
          this.remote.transact(2, data, reply, 0);
          // Rethrows on this side any exception the remote side wrote into the reply.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public void registerCallback(IGuidFetchCallBack callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.tencent.mtt.ICommonService");
          
          // A null callback is sent as a null binder, and the receiving side reads it back with
          // readStrongBinder.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          
          this.remote.transact(1, data, reply, 0);
          
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }
    }
  }
}
