/*
 * Binder IPC contract with three calls for turning the Wi‑Fi login check and the detector on or
 * off. Proxy2 packs each call into a Parcel for a remote binder, and Stub.onTransact unpacks it
 * and calls the local implementation. Each boolean travels as an int, 1 for true and 0 otherwise.
 * Both sides only understand each other if they share DESCRIPTOR and the three TRANSACTION codes,
 * so those values must not change on one side alone.
 */
package com.tencent.mtt.base.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetworkDetectorCallback extends IInterface {

	void setWifiLoginDisabled(boolean disable) throws RemoteException;

	boolean isWifiLoginRequired() throws RemoteException;

	void setDetectorEnabled(boolean enable) throws RemoteException;
	
	public abstract static class Stub extends Binder implements NetworkDetectorCallback {
		/**
		 * Token written first into every request parcel and checked by enforceInterface, so a
		 * parcel from another interface is rejected.
		 */
		private static final String DESCRIPTOR = "com.tencent.mtt.base.network.INetworkDetectorCallback";
		/**
		 * Codes shared by Proxy2 and onTransact; renumbering any of them sends calls to the wrong
		 * method.
		 */
		static final int TRANSACTION_setWifiLoginDisabled = 1;
		static final int TRANSACTION_isWifiLoginRequired = 2;
		static final int TRANSACTION_setDetectorEnabled = 3;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns the object itself when the binder lives in this process, so calls skip
		 * parceling; otherwise it wraps the binder in Proxy2. A null binder gives null.
		 */
		public static NetworkDetectorCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin == null || !(iin instanceof NetworkDetectorCallback)) {
				return new Proxy2(obj);
			}
			return (NetworkDetectorCallback) iin;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Lets the framework ask which interface this binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setWifiLoginDisabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean _disable;
				// Any non-zero int counts as true, matching the 1/0 that Proxy2 writes.
				if (data.readInt() != 0) {
					_disable = true;
				} else {
					_disable = false;
				}
				this.setWifiLoginDisabled(_disable);
				// Marks success before any payload; Proxy2's readException reads this header
				// before it reads the result.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isWifiLoginRequired: {
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isWifiLoginRequired();
				reply.writeNoException();
				reply.writeInt((_result ? 1 : 0));
				return true;
			}
			case TRANSACTION_setDetectorEnabled: {
				data.enforceInterface(DESCRIPTOR);
				boolean _enable;
				if (data.readInt() != 0) {
					_enable = true;
				} else {
					_enable = false;
				}
				this.setDetectorEnabled(_enable);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy2 implements NetworkDetectorCallback {
			private IBinder mRemote;

			Proxy2(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void setWifiLoginDisabled(boolean disable)
					throws RemoteException {
				// Parcels come from a pool and are recycled in the finally block, so they go back
				// to the pool even when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((disable) ? 1 : 0));
					mRemote.transact(Stub.TRANSACTION_setWifiLoginDisabled,
							_data, _reply, 0);
					// Rethrows here any exception the remote side wrote in place of
					// writeNoException.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean isWifiLoginRequired() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isWifiLoginRequired,
							_data, _reply, 0);
					_reply.readException();
					// Read after the exception header, in the same order as onTransact writes it.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void setDetectorEnabled(boolean enable)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((enable) ? 1 : 0));
					mRemote.transact(Stub.TRANSACTION_setDetectorEnabled,
							_data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
