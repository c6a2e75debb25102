package com.tencent.mtt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.mtt.base.wup.IGuidFetchCallBack;

/**
 * Binder interface. The transaction codes 1 (registerCallback) and 2 (setState) must stay the same
 * in Stub.onTransact and in Proxy2.
 */
public abstract interface ICommonService extends IInterface {
  public abstract void setState(byte paramByte) throws RemoteException;

  public abstract void registerCallback(IGuidFetchCallBack paramIGuidFetchCallBack) throws RemoteException;
  
  public static abstract class Stub
  extends Binder
  implements ICommonService
  {
    public Stub()
    {
      attachInterface(this, "com.tencent.mtt.ICommonService");
    }
    
    /**
     * Returns null for a null binder. Returns the object itself when the binder lives in this
     * process, and otherwise a Proxy2 that marshals each call.
     */
    public static ICommonService asInterface(IBinder localIBinder)
    {
      ICommonService localICommonService;
      if (localIBinder == null) {
        localICommonService = null;
      } else {
        IInterface localIInterface = localIBinder.queryLocalInterface("com.tencent.mtt.ICommonService");
        if ((localIInterface != null) && ((localIInterface instanceof ICommonService))) {
          localICommonService = (ICommonService)localIInterface;
        } else {
          localICommonService = new Proxy2(localIBinder);
        }
      }
      return localICommonService;
    }
    
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    
    @Override
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      switch (paramInt1) {
      default: 
        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
      // 1598968902 is IBinder.INTERFACE_TRANSACTION. Replying with the descriptor lets callers
      // check which interface the binder implements.
      case 1598968902: 
        paramParcel2.writeString("com.tencent.mtt.ICommonService");
        return true;
      case 1: 
        // Rejects parcels whose interface token does not match the descriptor the proxy writes
        // first.
        paramParcel1.enforceInterface("com.tencent.mtt.ICommonService");
        // A null binder from the caller comes back as a null callback from asInterface.
        registerCallback(IGuidFetchCallBack.Stub.asInterface(paramParcel1.readStrongBinder()));
        paramParcel2.writeNoException();
        return true;
      case 2: 
        paramParcel1.enforceInterface("com.tencent.mtt.ICommonService");
        setState(paramParcel1.readByte());
        paramParcel2.writeNoException();
        return true;
      }
    }
    
    private static class Proxy2
    implements ICommonService {
      private IBinder remote;
      
      Proxy2(IBinder paramIBinder)
      {
        this.remote = paramIBinder;
      }
      
      @Override
      public void setState(byte paramByte)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.tencent.mtt.ICommonService");
          localParcel1.writeByte(paramByte);
          // Flags 0 makes this a blocking call. readException rethrows any exception the remote
          // side wrote into the reply.
          this.remote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          // Both parcels come from the shared pool, so they are recycled even when transact or
          // readException throws.
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      @Override
      public void registerCallback(IGuidFetchCallBack paramIGuidFetchCallBack)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.tencent.mtt.ICommonService");
          
          // A null callback is sent as a null binder, which the stub turns back into null.
          localParcel1.writeStrongBinder(paramIGuidFetchCallBack != null ? paramIGuidFetchCallBack.asBinder() : null);
          
          this.remote.transact(1, localParcel1, localParcel2, 0);
          
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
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
