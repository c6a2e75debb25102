/*
 * Implements IP2PService on the client side by turning each call into a Binder transaction on the
 * remote IBinder. Every remote method obtains a request and a reply Parcel and writes the
 * interface token and its arguments in a fixed order. It then calls transact with a
 * method-specific code, rethrows any remote exception through readException, reads the result and
 * recycles both parcels in finally. The codes and the argument order must agree with how the
 * receiving stub unpacks them.
 */
package com.solletia.player.core.p2p.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.solletia.player.core.p2p.TaskBitInfo;

/**
 * P2PService 服务端调用代理
 */
final class P2PServiceProxy implements IP2PService {
	/**
	 * Every transaction goes through this binder, and asBinder hands out the same object.
	 */
	private IBinder remote;

	P2PServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	/**
	 * 判断P2P是否已经启动
	 */
	@Override
	public final boolean isP2PStared() throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		boolean _result = false;
		try {
			// The token is the interface descriptor; the receiving side checks it before
			// unpacking, so the two must match exactly.
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			// Code 4 selects this method. Flags 0 make the call two-way, so the thread blocks
			// until the reply is filled.
			remote.transact(4, _data, _reply, 0);
			// readException must come before any result read, because the reply begins with the
			// remote exception status; a remote failure is rethrown here.
			_reply.readException();
			// Booleans travel as ints, and any non-zero value reads as true.
			_result = (_reply.readInt() != 0);
		} finally {
			// Recycling in finally returns both parcels to the pool even when transact or
			// readException throws.
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	/**
	 * 暂停任务
	 */
	@Override
	public final int pauseTask(String hash) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result = 0;
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(hash);
			remote.transact(5, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	/**
	 * 在线播放开始
	 */
	@Override
	public final void playStarted(String hash) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(hash);
			remote.transact(10, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return;
	}

	/**
	 * 在线播放结束
	 */
	@Override
	public final void playStoped(String hash) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(hash);
			remote.transact(11, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return;
	}

	/**
	 * 查询位域图信息
	 */
	@Override
	public final TaskBitInfo queryBitInfo(String hash) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		TaskBitInfo _result = null;
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(hash);
			remote.transact(7, _data, _reply, 0);
			_reply.readException();
			// A leading int flags presence: 0 means a null result; otherwise TaskBitInfo.CREATOR
			// rebuilds the object from the rest of the reply.
			_result = (0 != _reply.readInt()) ? TaskBitInfo.CREATOR
					.createFromParcel(_reply) : null;
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	/**
	 * 通过hash获取下载速率
	 */
	@Override
	public final int queryDownloadRateByHash(String hash)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result = 0;
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(hash);
			remote
					.transact(6, _data,
							_reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	/**
	 * 注册回调
	 */
	@Override
	public final void registerCallback(IP2PServiceCallback callback)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			// Only the callback's binder crosses processes; a null callback is sent as a null
			// binder rather than failing here.
			_data.writeStrongBinder((callback != null) ? callback.asBinder()
					: null);
			remote.transact(1, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return;
	}

	/**
	 * 启动任务
	 */
	@Override
	public final int runTask(String hash) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result = 0;
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(hash);
			remote.transact(3, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	/**
	 * 设置是否允许 3G 网络下载
	 */
	@Override
	public final void setCanUse3G(boolean canUse) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			// The boolean is written as 1 or 0, the same int form isP2PStared reads back.
			_data.writeInt((canUse) ? 1 : 0);
			remote.transact(9, _data, _reply, 0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return;
	}

	/**
	 * 设置在线播放位置
	 */
	@Override
	public final int setFileIndexPosition(String hash, long filePosition)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result = 0;
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(hash);
			// The position follows the hash, so the receiver must read a String and then a long in
			// that order.
			_data.writeLong(filePosition);
			remote.transact(8, _data,
					_reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	/**
	 * 修改播放文件码率
	 */
	@Override
	public final int setPlayFileRate(String hash, int rate)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		int _result = 0;
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(hash);
			_data.writeInt(rate);
			remote.transact(12, _data, _reply, 0);
			_reply.readException();
			_result = _reply.readInt();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return _result;
	}

	/**
	 * 注销回调
	 */
	@Override
	public final void unregisterCallback(IP2PServiceCallback callback)
			throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeStrongBinder((callback != null) ? callback.asBinder()
					: null);
			// Code 2 pairs with code 1 used by registerCallback; both carry only the callback's
			// binder.
			remote.transact(2, _data, _reply,
					0);
			_reply.readException();
		} finally {
			_reply.recycle();
			_data.recycle();
		}
		return;
	}

}
