/*
 * Defines the binder contract through which a plugin calls the browser host: registering a plugin
 * callback, delivering result bundles, and reading and writing named settings. Callers turn an
 * IBinder into this interface with Stub.asInterface, which gives the local object when host and
 * caller share a process and a Proxy otherwise. Each Proxy method writes the interface token and
 * its arguments into a Parcel and transacts. Stub.onTransact on the host reads them back in the
 * same order, calls the implementation and writes the reply.
 */
package com.tencent.mtt.plugin.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 浏览器主程序提供给插件的公共控制接口
 */
public interface BrowserInterfaceAIDL extends IInterface {
	public static abstract class Stub extends Binder implements
			BrowserInterfaceAIDL {
		/**
		 * The token that both sides write and check on each call; if Proxy and Stub disagree on
		 * it, enforceInterface rejects the transaction.
		 */
		private static final String DESCRIPTOR = "com.tencent.mtt.plugin.aidl.BrowserInterfaceAIDL";
		/**
		 * Transaction codes pair each Proxy call with its onTransact case, so both sides must use
		 * the same numbers; renumbering one side alone routes calls to the wrong method.
		 */
		static final int TRANSACTION_getSetting = 3;
		static final int TRANSACTION_onResult = 2;
		static final int TRANSACTION_registerCall = 1;
		static final int TRANSACTION_setSetting = 4;

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
			// callers in the same process skip parceling.
			attachInterface(this, DESCRIPTOR);
		}

		public static BrowserInterfaceAIDL asInterface(IBinder obj) {
			BrowserInterfaceAIDL in;
			if (obj == null)
				in = null;
			else {
				// A non-null result means the binder lives in this process and can be called
				// directly; otherwise calls go through a Proxy over the remote binder, and a null
				// binder gives null.
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (iin != null && iin instanceof BrowserInterfaceAIDL)
					in = (BrowserInterfaceAIDL) iin;
				else
					in = new Proxy(obj);
			}
			return in;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query with the token so that clients can identify
			// the interface.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCall: {
				data.enforceInterface(DESCRIPTOR);
				PluginInterfaceAIDL _arg0;
				_arg0 = PluginInterfaceAIDL.Stub.asInterface(data
						.readStrongBinder());
				registerCall(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onResult: {
				data.enforceInterface(DESCRIPTOR);
				Bundle _arg0;
				// A nullable Bundle travels as an int flag: 1 followed by the bundle, or 0 alone,
				// matching how Proxy writes it.
				if (0 != data.readInt()) {
					_arg0 = Bundle.CREATOR.createFromParcel(data);
				} else {
					_arg0 = null;
				}
				int _arg1;
				_arg1 = data.readInt();
				onResult(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getSetting: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				Bundle _result = getSetting(_arg0);
				// The no-exception marker is written before the result so that the caller's
				// readException runs first; the result then follows in the same flagged Bundle
				// layout.
				reply.writeNoException();
				if (_result != null) {
					reply.writeInt(1);
					_result.writeToParcel(reply,
							Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setSetting: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				Bundle _arg1;
				if (0 != data.readInt()) {
					_arg1 = Bundle.CREATOR.createFromParcel(data);
				} else {
					_arg1 = null;
				}
				boolean _result = setSetting(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			}
			// Codes not listed above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements BrowserInterfaceAIDL {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public Bundle getSetting(String key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					// Flags of 0 make this a blocking two-way call, so the reply can be read as
					// soon as transact returns.
					mRemote.transact(TRANSACTION_getSetting, _data, _reply, 0);
					_reply.readException();
					if (0 != _reply.readInt()) {
						_result = Bundle.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					// Both parcels are recycled in finally, so they go back to the pool even when
					// the remote call throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public void onResult(Bundle data, int requestCode)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (data != null) {
						_data.writeInt(1);
						data.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeInt(requestCode);
					mRemote.transact(TRANSACTION_onResult, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void registerCall(PluginInterfaceAIDL call)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the callback's binder crosses the process boundary, and the host
					// rebuilds it with PluginInterfaceAIDL.Stub.asInterface; a null callback
					// travels as a null binder.
					_data.writeStrongBinder((call != null) ? call.asBinder()
							: null);
					mRemote.transact(TRANSACTION_registerCall, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public boolean setSetting(String key, Bundle setting)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					if (setting != null) {
						_data.writeInt(1);
						setting.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_setSetting, _data, _reply, 0);
					_reply.readException();
					// The host writes 1 for true and 0 for false.
					_result = _reply.readInt() != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	/**
	 * 获取系统设置项目
	 * 
	 * @return Bundle类型的系统设置项
	 */
	public Bundle getSetting(String key) throws RemoteException;

	/**
	 * 回调结果数据
	 */
	public void onResult(Bundle data, int requestCode) throws RemoteException;

	/**
	 * 注册插件端的回调接口
	 */
	public void registerCall(PluginInterfaceAIDL call) throws RemoteException;

	/**
	 * 设置 系统设置项
	 */
	public boolean setSetting(String key, Bundle setting) throws RemoteException;

}
