/*
 * Routes messages posted to this Handler into P2PManager callbacks on the handler's looper thread,
 * picking the callback by msg.what and passing msg.arg1 where a state value is needed.
 */
package com.solletia.player.core.p2p;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 将消息分发给 P2PManager 的回调
 */
final class P2PMessageHandler extends Handler {
	/**
	 * The reference is held weakly so queued messages do not keep the manager reachable; once it
	 * is collected, every message is dropped.
	 */
	WeakReference<P2PManager> managerRef;

	public P2PMessageHandler(P2PManager manager) {
		this.managerRef = new WeakReference<P2PManager>(manager);
	}

	@Override
	public final void handleMessage(Message msg) {
		P2PManager manager = this.managerRef.get();
		if (manager == null) {
			return;
		}

		switch (msg.what) {
		case 0: // VIP 状态改变
			manager.fireVipStateChanged(msg.arg1);
			break;
		case 1: // P2P 状态改变
			manager.fireP2PStateChanged(msg.arg1);
			break;
		case 2: // P2P 出错(磁盘已满)
			manager.fireP2PErrorWithDiskFull();
			break;
		}
	}
}
