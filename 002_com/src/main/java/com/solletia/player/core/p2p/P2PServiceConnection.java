/*
 * Connects P2PManager to the remote P2P service. On connect it wraps the binder as an IP2PService,
 * stores it on the manager, registers the manager's callback and reports the current state. On
 * disconnect it clears the stored reference. State changes go out through
 * sendP2PStateChangedMessage.
 */
package com.solletia.player.core.p2p;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.solletia.player.core.p2p.service.IP2PService;
import com.solletia.player.utils.Logger;

/**
 * P2P 服务的连接对象
 */
final class P2PServiceConnection implements ServiceConnection {
	final P2PManager manager;

	private P2PServiceConnection(P2PManager p2pMgr) {
		this.manager = p2pMgr;
	}

	P2PServiceConnection(P2PManager p2pMgr, byte b) {
		this(p2pMgr);
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Logger.debug("P2PManager",
				"P2PServiceConnection - onServiceConnected");
		// The service is stored before any remote call, so the calls below and notifyP2pState can
		// reach it through the manager.
		this.manager.p2pService = IP2PService.Stub.asInterface(service);
		try {
			this.manager.p2pService
					.registerCallback(this.manager.callback);
			Logger.debug("P2PManager",
					"P2PServiceConnection-onServiceConnected registerCallback called !!!");

			manager.sendP2PStateChangedMessage(-1);
			Logger.debug("P2PManager",
					"P2PServiceConnection-onServiceConnected isP2PStared : "
							+ this.manager.p2pService.isP2PStared());
			
			//服务连接后，通知当前 P2P 状态
			this.manager.notifyP2pState();
			
		} catch (RemoteException e) {
			e.printStackTrace();
			// A failed registration or query is reported as state 2, the same value posted on an
			// unplanned disconnect.
			manager.sendP2PStateChangedMessage(2);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		Logger.debug("P2PManager",
				"P2PServiceConnection-onServiceDisconnected");
		// While the manager is stopping, the disconnect is expected and no state 2 is posted; the
		// reference is cleared in either case.
		if (!manager.stopping) {
			manager.sendP2PStateChangedMessage(2);
		}
		this.manager.p2pService = null;
	}
}
