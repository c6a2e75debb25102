/*
 * Serves IP2PService calls inside the service process by forwarding them to the owning
 * P2PService's serviceManager. Most methods check that serviceManager is non-null, and when it is
 * absent they return -1, false or 0, or do nothing. queryBitInfo and setFileIndexPosition call
 * P2PJniWrapper directly without that check.
 */
package com.solletia.player.core.p2p.service;

import com.solletia.player.core.p2p.TaskBitInfo;

/**
 * 服务端沟通类
 */
final class P2PServiceBinder extends IP2PService.Stub {
	final P2PService service;

	P2PServiceBinder(P2PService service) {
		this.service = service;
	}

	/**
	 * 判断P2P是否已经启动
	 */
	@Override
	public final boolean isP2PStared() {
		return (service.serviceManager != null) ? service.serviceManager
				.isStarted() : false;
	}

	/**
	 * 暂停任务
	 */
	@Override
	public final int pauseTask(String hash) {
		// -1 signals that no serviceManager exists; otherwise the manager's result is passed
		// through unchanged.
		return (service.serviceManager == null) ? -1 : service.serviceManager
				.pauseTask(hash);
	}

	/**
	 * 在线播放开始
	 */
	@Override
	public final void playStarted(String hash) {
		if (service.serviceManager != null) {
			service.serviceManager.playStarted(hash);
		}
	}

	/**
	 * 在线播放结束
	 */
	@Override
	public final void playStoped(String hash) {
		if (service.serviceManager != null) {
			service.serviceManager.playStopped(hash);
		}
	}

	/**
	 * 查询位域图信息
	 */
	@Override
	public final TaskBitInfo queryBitInfo(String hash) {
		// Goes to the native layer directly, so this call does not depend on serviceManager being
		// set.
		return P2PJniWrapper.queryBitInfo(hash);
	}

	/**
	 * 通过hash获取下载速率
	 */
	@Override
	public final int queryDownloadRateByHash(String hash) {
		// 0 is also returned when there is no manager or no task info for the hash, so a zero rate
		// does not by itself mean the task exists.
		int rate = 0;
		if (service.serviceManager != null) {
			NetTaskInfo taskInfo = service.serviceManager.queryTaskInfo(hash);
			if (taskInfo != null) {
				rate = taskInfo.downloadrate;
			}
		}
		return rate;
	}

	/**
	 * 注册回调
	 */
	@Override
	public final void registerCallback(IP2PServiceCallback callback) {
		if (service.serviceManager != null) {
			service.serviceManager.registerCallback(callback);
		}
	}

	/**
	 * 启动任务
	 */
	@Override
	public final int runTask(String hash) {
		return (service.serviceManager == null) ? -1 : service.serviceManager
				.runTask(hash);
	}

	/**
	 * 设置是否允许用3G下载
	 */
	@Override
	public final void setCanUse3G(boolean canUse) {
		if (service.serviceManager != null) {
			service.serviceManager.setCanUse3G(canUse);
		}
	}

	/**
	 * 设置在线播放位置
	 */
	@Override
	public final int setFileIndexPosition(String hash, long currentPosition) {
		return P2PJniWrapper.setFileIndexPosition(hash, currentPosition);
	}

	/**
	 * 修改播放文件码率
	 */
	@Override
	public final int setPlayFileRate(String hash, int rate) {
		return (service.serviceManager != null) ? service.serviceManager
				.setPlayFileRate(hash, rate) : -1;
	}

	/**
	 * 注销回调
	 */
	@Override
	public final void unregisterCallback(IP2PServiceCallback callback) {
		if (service.serviceManager != null) {
			service.serviceManager.unregisterCallback(callback);
		}
	}

}
