/*
 * Runs P2P startup on a thread named P2PThread. First, start marks the shared P2PServiceManager as
 * initializing. Then run applies manager settings, prepares the cache and backup directories,
 * initializes the native layer through P2PJniWrapper and sets its network and upload flags from
 * the current connection. Last, it marks the manager initialized and notifies it. A failed storage
 * check ends run early, before the native layer is touched.
 */
package com.solletia.player.core.p2p.service;

import com.solletia.player.utils.Logger;
import com.solletia.player.utils.NetworkUtil;
import com.solletia.player.utils.StorageUtil;

import java.io.File;

/**
 * P2P 启动线程, 执行 P2P 初始化
 */
final class P2PInitThread extends Thread {
	final P2PServiceManager manager;

	private boolean started;

	public P2PInitThread(P2PServiceManager manager) {
		this(manager, (byte) 0);
	}

	private P2PInitThread(P2PServiceManager manager, byte b) {
		super("P2PThread");

		this.started = false;
		this.manager = manager;

		Logger.debug(this.manager.logTag, "new P2P thread. ");

	}

	@Override
	public final void run() {
		this.manager.configDiffCount();
		this.manager.configDiffTime();

		Logger.debug(this.manager.logTag, "P2P thread. run");

		// Without an SD card, run returns here and leaves the flags as start set them:
		// initializing true, initialized false.
		if (!StorageUtil.isSdCardAvailable()) {
			Logger.warn(this.manager.logTag,
					"sdcard is not available! don't init p2p , only return!");
			return;
		}

		// 配置路径
		this.manager.configPath = this.manager.getConfigPath();

		boolean isRelease = true;

		Logger.info(this.manager.logTag, "p2p config path:"
				+ this.manager.configPath + " is release : " + isRelease);

		String p2pCachePath = this.manager.getQVodFilePath();

		Logger
				.info(this.manager.logTag, "p2p cache path : " + p2pCachePath
						+ " now check exists");
		try {
			File tmpDir = new File(p2pCachePath);
			if (!tmpDir.exists()) {
				Logger
						.info(
								this.manager.logTag,
								"p2pcache directory not exists ,try to create one. path: "
										+ p2pCachePath);
				// mkdir creates only the last path element, so a missing parent makes it fail and
				// ends startup; configDiffPerm runs only for a directory created here.
				if (tmpDir.mkdir()) {
					this.manager.configDiffPerm();
				} else {
					Logger
							.warn(
									this.manager.logTag,
									"create p2pcache directory failed ,so sd card is not available! return!");
					return;
				}
			}

			String p2pConfigBackupPath = this.manager.getBackupPath();

			// The backup directory is optional: a null path skips it, and a failed mkdir is only
			// logged.
			if (p2pConfigBackupPath != null) {
				File tmpDirBack = new File(p2pConfigBackupPath);
				if (!tmpDirBack.exists()) {
					Logger
							.info(
									this.manager.logTag,
									"p2pcache config backup directory not exists ,try to create one. path: "
											+ p2pConfigBackupPath);
					if (!tmpDirBack.mkdir()) {
						Logger.warn(this.manager.logTag,
								"create p2pcache config backup directory failed !!!!");
					}
				}
			}
		} catch (Exception e) {
			Logger
					.warn(
							this.manager.logTag,
							"check p2pcache path and p2p config backup path but exceptioned ,return, msg: "
									+ e.getMessage());
			return;
		}

		// 设置 JNI
		Logger.info(this.manager.logTag, "call init p2p , and ConfigPath: "
				+ this.manager.configPath);

		P2pInitParam p2pInitParams = new P2pInitParam();
		p2pInitParams.httpPort = this.manager.getPort();

		P2PJniWrapper.init(this.manager.configPath, this.manager
				.getBackupPath(), p2pInitParams);

		// Wifi enables both network and upload. Mobile data enables network without upload, and
		// only when canUse3G is set. Any other case disables network and leaves the upload flag
		// unset.
		if ((NetworkUtil.isWifi(this.manager.context))
				|| (this.manager.canUse3G
						&& NetworkUtil.isMobile(this.manager.context))) {
			if (NetworkUtil.isWifi(this.manager.context)) {
				P2PJniWrapper.setUploadStatus(true);
			} else {
				P2PJniWrapper.setUploadStatus(false);
			}
			P2PJniWrapper.setNetworkStatus(true);
		} else {
			P2PJniWrapper.setNetworkStatus(false);
		}
		P2PJniWrapper.setDefaultDownPath(p2pCachePath);

		P2PJniWrapper.setSmallFile(true);

		Logger.debug(this.manager.logTag, "start P2P over");
		// The flags change under this thread's monitor, the same one start holds when it sets
		// them.
		synchronized (this) {
			this.manager.initialized = true;
			this.manager.initializing = false;
		}
		// afterInit and setStatus(1) run only on this success path; every early return above skips
		// them.
		this.manager.notifyVipState();
		this.manager.afterInit();
		this.manager.setStatus(1);
	}

	@Override
	public final void start() {
		synchronized (this) {
			synchronized (this) {
				// The flags are set before super.start, so the manager shows initializing before
				// run can begin.
				this.manager.initialized = false;
				this.manager.initializing = true;
			}

			Logger.debug(this.manager.logTag, "start P2P thread. ");
			super.start();
		}
	}
}
