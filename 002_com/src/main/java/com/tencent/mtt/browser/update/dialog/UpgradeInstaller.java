/*
 * Checks a downloaded core package against an expected MD5, then installs it on a background
 * thread and reports through a callback, a notification and the update dialogs. startDownload
 * keeps the upgrade response and writes its MD5 to a file named after the MD5 of the download URL,
 * so verification can still find a value when no response is held. onDownloadCompleted verifies
 * the file. On a mismatch it deletes the temp files and offers a dialog that can retry or remove
 * the task; on a match it records the path and calls install. The installing flag turns a second
 * install into a toast while one is running.
 */
package com.tencent.mtt.browser.update.dialog;

import MTT.UpgradeRsp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.x5.install.X5CoreInstaller;

import java.io.File;

public class UpgradeInstaller {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	static UpgradeInstaller instance = null;

	/**
	 * Codes for messages handled by the main-looper handler below.
	 */
	final int MSG_INSTALL_READY = 100;
	final int MSG_RETRY = 101;

	UpgradeRsp upgradeRsp = null;
	UpgradeCallback callback = null;
	/**
	 * Set by install and cleared by either install callback.
	 */
	boolean installing = false;
	UpdateDialogs notifier = new UpdateDialogs();
	/**
	 * Absolute path of the verified package; the success callback uses it to delete the file.
	 */
	String fileName;

	UpgradeInstaller() {
	}

	public static UpgradeInstaller getInstance() {
		if (instance == null) {
			instance = new UpgradeInstaller();
		}
		return instance;
	}

	String computeFileMd5(File file) {
		System.currentTimeMillis();
		return Md5Utils.getMD5(file);
	}

	/**
	 * Only stores the response and writes its MD5 on a new thread; no download is started here.
	 */
	public void startDownload(UpgradeRsp rsp) {
		upgradeRsp = rsp;

		// 将更新包的MD5值保存在文件中
		new Thread(new Runnable() {
            @Override
            public void run() {
                saveExpectedMd5(upgradeRsp.downloadUrl, upgradeRsp.md5);
            }
        }).start();
	}

	public void onDownloadCompleted(DownloadTask2 task) {
        if (task != null) {
            final String downloadUrl = task.getUrl();
			final File apkFile = new File(task.getFileFolderPath(), task.getFileName());
            // A false result covers a wrong hash, an empty expected value and an unreadable file.
            if (verifyFileMd5(downloadUrl, apkFile) == false) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The temp files are deleted on a worker thread, while the dialog is built
                        // on the calling thread.
                        BrowserFileHelper.deleteDownloadTemps(task.getFileFolderPath(), task.getFileName());
                    }
                }).start();


                DialogBuilder builder = new DialogBuilder();
                builder.setTitle("提示");
                builder.setButton1(ResourceHelper.getStringById(R.string.bd), CommonDialog.ButtonType.GREEN);
                builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
                final CommonDialog dialog = builder.build();
                dialog.addDefaultText(ResourceHelper.getStringById(R.string.acs));
                dialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // View id 100 starts the download again through the update manager for
                        // updateType 2, or restarts this task for updateType 1. Any other type
                        // only dismisses the dialog.
                        switch (v.getId()) {
                            case 100: {
                                if (upgradeRsp != null && upgradeRsp.updateType == 2) {
                                    BrowserEngine.getInstance().getUpdateManager().downloadUpgrade(upgradeRsp);
                                } else {
                                    if (upgradeRsp != null && upgradeRsp.updateType == 1) {
                                        BrowserEngine.getInstance().getPluginManager().restartTask(task.getTaskId());
                                    }
                                }
                                dialog.dismiss();
                                break;
                            }
                            // View id 101 removes the task for updateType 1 or 2, passing true,
                            // and then dismisses.
                            case 101: {
                                if (upgradeRsp != null && upgradeRsp.updateType == 2) {
                                    BrowserEngine.getInstance().getPluginManager().removeTask(task.getTaskId(), true);
                                } else {
                                    if (upgradeRsp != null && upgradeRsp.updateType == 1) {
                                        BrowserEngine.getInstance().getPluginManager().removeTask(task.getTaskId(), true);
                                    }
                                }
                                dialog.dismiss();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                dialog.show();
            }
            else {
                // Stored before install so the success callback can find the file to delete.
                fileName = apkFile.getAbsolutePath();
                install();
            }
        }
	}

	public interface UpgradeCallback {
		void onComplete();

		void onCancel();

		void onError(String error);
	}

	public void setCallback(UpgradeCallback cb) {
		callback = cb;
	}

	void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			FileUtils.deleteQuietly(file);
		}
	}

	/**
	 * Skipped when the URL or MD5 is empty. The file lives in the core directory and holds the MD5
	 * text in the default charset.
	 */
	void saveExpectedMd5(String downloadUrl, String md5) {
		if (StringUtils.isEmpty(downloadUrl) || StringUtils.isEmpty(md5)) {
			return;
		}

		File coreDir = BrowserFileHelper.getCoreDir();
		File md5File = new File(coreDir, Md5Utils.getMD5(downloadUrl));
		FileUtils.save(md5File, md5.getBytes());
	}


	/**
	 * 校验文件MD5，期望值优先取升级信息，否则取本地保存的值
	 */
	public boolean verifyFileMd5(String downloadUrl, File file) {
		// The held response's MD5 takes precedence; the saved file is read only when no response
		// is held.
		String md5Expect = upgradeRsp != null ? upgradeRsp.md5 : loadExpectedMd5(downloadUrl);
        String md5File = computeFileMd5(file);
		// Both values must be non-empty and the match ignores case, so "AB12" matches "ab12".
		return (!StringUtils.isEmpty(md5Expect)) && (!StringUtils.isEmpty(md5File)) && md5Expect.equalsIgnoreCase(md5File);
	}

	/**
	 * Returns "" for an empty URL or an unreadable file, which makes verifyFileMd5 return false.
	 */
	String loadExpectedMd5(String downloadUrl) {
		if (StringUtils.isEmpty(downloadUrl)) {
			return "";
		}

		File coreDir = BrowserFileHelper.getCoreDir();
		File md5File = new File(coreDir, Md5Utils.getMD5(downloadUrl));

		byte[] buffer = FileUtils.read(md5File);
		return buffer == null ? "" : new String(buffer);
	}

	/**
	 * Bound to the main looper so the install callbacks can reach dialog code by posting here.
	 * MSG_RETRY is accepted and ignored.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_INSTALL_READY: {
					notifier.enableUpgradeButton();
					break;
				}
				case MSG_RETRY: {
					break;
				}
			}
		}

	};

	/**
	 * 開始安裝
	 */
	public void install() {
		// A repeated call during an install only shows a toast.
		if (installing) {
			ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.acu), 0);
		} else {
			// The dialog opens and the flag is set before the worker thread starts.
			notifier.showUpgradeDialog();
			installing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					X5CoreInstaller.getInstance(
                            BrowserEngine.getInstance().getContext())
							.install(new X5CoreInstaller.InstallCallback() {

						@Override
						public void onInstallSuccess() {
							installing = false;

							// The callback fires once and is then dropped, so a later install
							// needs a new setCallback.
							if (callback != null) {
								callback.onComplete();
								callback = null;
							}

							// If the core is still not available after a successful install, the
							// manual core setting is turned on.
							if (EngineConfig.getInstance().isX5Available() == false) {
								BrowserEngine.getInstance().getSettings().setManualX5(true);
							}

							BrowserEngine
									.getInstance()
									.getSettings()
									.setX5UpgradeReady(false);
							UpdateManager.getInstance().clearListener();

							BrowserEngine
									.getInstance()
									.getSettings()
									.setShowX5UpgradeTip(false);

							// 仅删除数据目录下的安装包
							if (BrowserFileHelper.isInDataDir(fileName))
							new Thread(new Runnable() {
								@Override
								public void run() {
									// 删除
									deleteFile(fileName);
								}
							}).start();

							//发出消息通知
							handler.sendEmptyMessage(MSG_INSTALL_READY);
						}

						@Override
						public void onInstallFailed() {
							installing = false;

							Context context = BrowserEngine.getInstance()
									.getContext();
							String contentTitle = ResourceHelper.getStringById(R.string.aco);
							// The error callback receives the same title string that the
							// notification uses.
							if (callback != null) {
								callback.onError(contentTitle);
								callback = null;
							}
							NotificationBuilder builder =
									new NotificationBuilder(context);
							builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_error);
							builder.setLargeIcon(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.filesystem_icon_core));
							builder.setTicker(contentTitle);
							builder.setWhen(System.currentTimeMillis());
							builder.setAutoCancel(true);
							builder.setOngoing(false);
							builder.setContentTitle(contentTitle);
							Intent i = new Intent();

							// When a download task for the response URL still exists, tapping the
							// notification sends the show-download action; otherwise the intent
							// has no action.
							if (upgradeRsp != null && BrowserEngine.getInstance().getPluginManager().getTaskByUrl(upgradeRsp.downloadUrl) != null) {
								builder.setContentText(ResourceHelper.getStringById(R.string.a48));
								i.setAction("com.android.browserirob.action.SHOWDOWNLOAD");
							}
							else {
								builder.setContentText(ResourceHelper.getStringById(R.string.act));
							}
							PendingIntent contentIntent = PendingIntent
									.getActivity(context, 0, i,
											PendingIntent.FLAG_UPDATE_CURRENT);
							builder.setContentIntent(contentIntent);
							NotificationHelper.showNotification(context,
									builder.build(),
									109997, false);
						}
					});
				}
			}).start();
		}
	}
}
