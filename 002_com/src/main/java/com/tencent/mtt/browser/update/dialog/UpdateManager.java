/*
 * Rebuilds a full APK from a downloaded binary diff and opens it for install. startUpdate checks
 * the diff path and fills upgradeRsp from rspInfo if needed. A background thread then verifies the
 * diff's MD5, ensures qar1 (packed from the installed APK) exists, applies the diff with BSPatch
 * to produce qar2, verifies qar2's MD5, restores qar2 into apkPath, and zipaligns that into
 * targetApkPath. Progress goes into log and the last failure into errorCode. Results reach the
 * UpdateCallback, and reach the dialogs and file opener through a main-looper Handler.
 * setUpgradeRsp or setRspInfo has to be called first, or the run ends without patching.
 */
package com.tencent.mtt.browser.update.dialog;

import MTT.UpgradeRsp;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.update.tools.BSPatch;
import com.tencent.mtt.browser.update.tools.IQar;
import com.tencent.mtt.browser.update.tools.ZipalignUtils;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateManager {
	final String tag = "DevUser";

	/**
	 * All intermediate files live in the incremental update directory. qar1 stays between runs for
	 * reuse, while qar2 and r2.apk are deleted after every run whose diff passed its check.
	 */
	final String qar1Path = BrowserFileHelper.getIncrementalUpdateDir().getAbsolutePath() + "/android_r1.qar";
	final String qar2Path = BrowserFileHelper.getIncrementalUpdateDir().getAbsolutePath() + "/android_r2.qar";
	final String apkPath =  BrowserFileHelper.getIncrementalUpdateDir().getAbsolutePath() + "/r2.apk";
	final String qbdPath = Environment.getExternalStorageDirectory() + File.separator + "r1_r2.qbd";;
	final String channelIniAsset = "assets/channel.ini";
	final String excludeAsset = "assets/exclude";
	final String metaInfPrefix = "META-INF/";
	// 保存并打开生成的apk
	final int MSG_OPEN_APK = 100;
	// 增量更新失败，弹出下载完整包的窗
	final int MSG_SHOW_PATCH_FAILED_DIALOG = 101;
	// 弹出更新窗
	final int MSG_SHOW_UPDATE_DIALOG = 102;
	final int MSG_READY_TO_USE = 103;

	// 错误代码:
	//	200:				qbd的md5跟rspInfo给的不一致
	//  201：				生成QAR1=>没有找到本地apk
	//  202：				生成QAR2=>加载dex的qar类失败
	//	203:				生成QAR3=>得到Apk路径，调用createQar抛异常
	//	204:				appPatch=>204加上返回值
	//	205：				校验md5=>抛异常
	//  206:				重建apk=>抛异常
	// 	207：				zipalign=>抛异常
	//  208：				用户取消
	//  209:				BSPatch加载失败
	//  210:				ZipalignUtils加载失败
	//  211:				两者都加载失败

	final int ERR_RSP_MISMATCH = 200;
	final int ERR_APK_NOT_FOUND = 201;
	final int ERR_QAR_LOAD = 202;
	final int ERR_CREATE_QAR = 203;
	final int ERR_PATCH_BASE =204;
	final int ERR_MD5_EXCEPTION = 205;
	final int ERR_RESTORE_QAR = 206;
	final int ERR_ZIPALIGN = 207;
	final int ERR_CANCELLED = 208;
	final int ERR_BSPATCH_LOAD = 209;
	final int ERR_ZIPALIGN_LOAD = 210;
	final int ERR_BOTH_LOAD = 211;



	UpdateCallback listener = null;
	/**
	 * Calls from the update thread run on that thread. onFinished follows every onFailed and every
	 * onCancelled.
	 */
	public interface UpdateCallback {
		void onFailed();
		void onCancelled();
		void onFinished(boolean result);
	}

	static UpdateManager instance;
	/**
	 * Serves as both the input diff path and the final APK path. startUpdate sets it to the diff
	 * path, applyPatch deletes that file, and zipAlign then writes the rebuilt APK to the same
	 * location.
	 */
	public static String targetApkPath = "";
	String patchPath = "";
	String installedApkPath = "";

	/**
	 * Lazily creates one shared instance on the first call.
	 */
	public static UpdateManager getInstance() {
		if (null == instance) {
			instance = new UpdateManager();
		}

		return instance;
	}

	public void setDownloadId(int downloadId) {
		this.downloadId = downloadId;
	}

	public UpdateManager() {

	}

	UpgradeRsp upgradeRsp = null;
	int downloadId = -1;
	UpdateDialogHelper dialogHelper = new UpdateDialogHelper();

	public void setUpgradeRsp(UpgradeRsp rsp) {
		this.upgradeRsp = rsp;
	}

	public Object lock = new Object();
	StringBuffer log = new StringBuffer();
	String rspInfo = "";
	public void setRspInfo(String info) {
		this.rspInfo = info;
	}

	int errorCode = -1;
	boolean running = false;


	public void startUpdate(String diffPath, UpdateCallback listener) {
		// A call made while a run is active is ignored. running is cleared by the update thread
		// when it ends, or by the early returns below.
		if (running) {
			return;
		}
		this.cancelled = false;

		this.patchPath = diffPath;
		UpdateManager.targetApkPath = diffPath;
		this.listener = listener;

		synchronized(lock) {
			running = true;

			log.append("doUpdate() -> enter \n");

			// If the file at this path already parses as an APK, it is opened directly and
			// reported as finished with true. This is the case after an earlier successful run
			// wrote its output here.
			if (checkApk2(targetApkPath)) {
				FileOpenHelper.openFileSimple(targetApkPath);
				if (this.listener != null) {
					this.listener.onFinished(true);
				}

				running = false;
				return;
			}

			// Without a response object, the packed rspInfo string is parsed. If that also yields
			// nothing, the run reports onFinished(true) without patching.
			if (upgradeRsp == null) {
				parseRspInfo();

				if (upgradeRsp == null) {
					log.append("rsp null. \n");
					if (this.listener != null) {
						this.listener.onFinished(true);
					}
					running = false;
					return;
				}
			}

			log.append("start update... \n");
			startUpdateThread();
		}
	}
	boolean cancelled = false;
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Compares the file's MD5 with the expected value. A missing file gives false and leaves
	 * errorCode alone. A mismatch or an exception deletes the file, so a bad diff or patch result
	 * is not picked up again.
	 */
	boolean verifyQbdMd5(String qbdPath, String expectMd5) {
		log.append("checkQBDMd5() ->enter \n");
		boolean result = false;

		File diff = new File(qbdPath);
		if (!diff.exists()) {
			log.append("checkQBDMd5() ->diff no exsit \n");
			return false;
		}

		try {
			String md5 = Md5Utils.getMD5(diff);
			if (md5.equals(expectMd5)) {
				log.append("checkQBDMd5() Done! " + qbdPath + "\n");
				result = true;
			} else {
				log.append("checkQBDMd5() ->exit: " + md5 + "|" + expectMd5 + "\n");
				diff.delete();
			}
		} catch (Exception e) {
			errorCode = this.ERR_MD5_EXCEPTION;
			diff.delete();
			log.append("checkQBDMd5() ->exit: exception \n");
		}

		return result;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	// 使用SDK自带方法来校验Apk
	boolean checkApk2(String path) {
		boolean result = false;
		log.append("checkApk() -> enter \n");

		File f = new File(path);
		if (!f.exists()) {
			return result;
		}

		long time1 = 0;
		long time2 = 0;
		time1 = System.currentTimeMillis();

		try {
			// A non-null PackageInfo from getPackageArchiveInfo means Android could parse the
			// archive, and any exception counts as invalid. The elapsed time is only logged.
			PackageInfo info = BrowserEngine.getInstance().getContext().getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			result = info != null;
		} catch (Exception e) {
			result = false;
		}

		time2 = System.currentTimeMillis();
		log.append("checkApk exit: " + " + " + result + " | use:" + (time2 - time1) +" \n");

		return result;
	}

	boolean parseRspInfo() {
		// Fills upgradeRsp only while it is still null and rspInfo is non-empty. The string must
		// split into exactly four fields: "m1,u1,m2,u2" gives diffMd5 m1, diffUrl u1, qarMd5 m2
		// and downloadUrl u2. Java's split drops trailing empty fields, so "m1,u1,m2," yields
		// three fields and is rejected.
		if (upgradeRsp != null || StringUtils.isEmpty(rspInfo)) {
			return false;
		}


		String[] fields = rspInfo.split(",");
		if (fields == null || fields.length != 4) {
			return false;
		}

		upgradeRsp = new UpgradeRsp();
		upgradeRsp.diffMd5 = fields[0];
		upgradeRsp.diffUrl = fields[1];
		upgradeRsp.qarMd5 = fields[2];
		upgradeRsp.downloadUrl = fields[3];

		return true;
	}

	/**
	 * The response as the download of an incremental package carries it, for parseRspInfo to read
	 * back: "diffMd5,diffUrl,qarMd5,downloadUrl". Empty without a response.
	 */
	public String getRedirectUrl() {
		UpgradeRsp rsp = upgradeRsp;
		return rsp == null ? "" : rsp.diffMd5 + "," + rsp.diffUrl + "," + rsp.qarMd5 + "," + rsp.downloadUrl;
	}

	public void clearListener() {
		this.listener = null;
	}

	/**
	 * Builds qar1 off the calling thread. On success it adds flag 16384, which
	 * UpdateFilter.canSilentlyCreate requires.
	 */
	public void createQarAsync() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean created = createQar();
				if (created) {
					FlagSettings.addFlag(16384);
				}
			}
		}, "create_qar_thread");

		t.start();
	}

	/********************** internal update **********************************************************************/

	void startUpdateThread() {
		Thread updateThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();

				// Raises the Android thread priority, in addition to the Java priority set before
				// start.
				android.os.Process.setThreadPriority(-2);

				boolean result = false;
				boolean diffVerified = true;

				// Library load failures are recorded first, with 211 when both failed. Any later
				// step that sets errorCode overwrites them.
				if (BSPatch.libraryLoadFailed) {
					errorCode = ERR_BSPATCH_LOAD;
				}
				if (ZipalignUtils.libraryLoadFailed) {
					errorCode = ERR_ZIPALIGN_LOAD;
				}

				if (ZipalignUtils.libraryLoadFailed && BSPatch.libraryLoadFailed) {
					errorCode = ERR_BOTH_LOAD;
				}


				// A diff whose MD5 differs from upgradeRsp.diffMd5 is never patched. onFailed
				// fires, and the update dialog follows unless the run was cancelled.
				boolean qbdOk = verifyQbdMd5(patchPath, upgradeRsp.diffMd5);
				if (!qbdOk) {
					errorCode = ERR_RSP_MISMATCH;
					result = false;
					if (listener != null) {
						listener.onFailed();
					}
					diffVerified = false;
				} else {
					boolean qar1Ok = ensureQar1();
					// Each step runs only if the previous one succeeded and no cancellation has
					// been seen. setCancelled takes effect between steps, not inside one.
					if (qar1Ok && !cancelled) {
						boolean patched = applyPatch();
						if (patched && !cancelled) {
							// 校验QAR2的md5
							qbdOk = verifyQbdMd5(qar2Path, upgradeRsp.qarMd5);
							if (qbdOk && !cancelled) {
								boolean copy = restoreQar2();
								if (copy && !cancelled) {
									boolean zipAligned = zipAlign();
									if (zipAligned && !cancelled) {
										result = true;
										// Opening the APK is posted to the main thread, which also
										// records its path in settings.
										handler.sendEmptyMessage(MSG_OPEN_APK);
									}
								}
							}
						}
					}
				}

				if (!diffVerified && !cancelled) {
					// diff校验失败，弹出更新窗
					handler.sendEmptyMessage(MSG_SHOW_UPDATE_DIALOG);
				}

				// A verified diff that failed at a later step, with no cancellation, adds flag
				// 131072 and offers the full package.
				if (!result && diffVerified && !cancelled) {
					// 增量更新失败，提示下载完整包
					FlagSettings.addFlag(131072);
					handler.sendEmptyMessage(MSG_SHOW_PATCH_FAILED_DIALOG);
				}

				if (cancelled) {
					errorCode = UpdateManager.this.ERR_CANCELLED;
					log.append("useer canceled \n");
					if (listener != null) {
						listener.onCancelled();
					}
				}

				if (listener != null) {
					listener.onFinished(result);
				}

				// qar2 and r2.apk are deleted only when the diff was verified. qar1 is kept so
				// that ensureQar1 can skip rebuilding it.
				if (diffVerified) {
					new File(qar2Path).delete();
					new File(apkPath).delete();
				}

				// Cleared here so the next startUpdate is no longer ignored.
				running = false;

				long endTime = System.currentTimeMillis();

				log.append("TotelUseTime:" + (endTime - startTime));
				if (!result) {
					String logStr = log.toString();
					if (!StringUtils.isEmpty(logStr)) {
					}
				}
			}
		});

		updateThread.setPriority(Thread.MAX_PRIORITY);
		updateThread.start();
	}

	boolean applyPatch() {
		log.append("doPatch() ->enter \n");

		boolean result = false;

		// 执行patch
		int patchRet = BSPatch.applyPatch(qar1Path, qar2Path, patchPath);
		// The diff at patchPath is deleted whether or not the patch succeeded. A nonzero BSPatch
		// return is stored as 204 plus that value.
		if (patchRet == 0) {
			new File(patchPath).delete();
			log.append("doPatch() Done! \n");
			result = true;
		} else {
			new File(patchPath).delete();
			errorCode = ERR_PATCH_BASE + patchRet;
			log.append("doPatch() false! delete diff \n");
		}

		return result;
	}

	boolean restoreQar2() {
		boolean result = false;

		log.append("doRestoreQar() ->enter \n");
		// Any earlier r2.apk is removed before restoreQar writes a new one. A null tool or a false
		// result leaves errorCode unchanged, and only an exception sets 206.
		new File(apkPath).delete();

		try {
			IQar qar = loadQarTool();
			if (qar == null) {
				log.append("tryLoadQarDynamic null \n");
			} else {
				result = qar.restoreQar(qar2Path, apkPath);
				log.append("restoreQar() " + result + " \n");
			}
		} catch (Exception e){
			errorCode = this.ERR_RESTORE_QAR;
			log.append("doRestoreQar() excption \n");
			return false;
		}

		return result;
	}

	boolean zipAlign() {
		log.append("doZipAlign() ->enter \n");
		boolean result = false;
		try {
			ZipalignUtils zipalign = new ZipalignUtils();
			// Writes the aligned APK to targetApkPath. A nonzero return gives false without an
			// error code. Catching Error as well keeps any Error thrown by ZipalignUtils inside
			// this step instead of ending the update thread.
			int ret = zipalign.process(apkPath, targetApkPath);
			if (ret == 0) {
				result = true;
			}
		} catch (Error | Exception e) {
			errorCode = ERR_ZIPALIGN;
		}

		log.append("doZipAlign() " + result +" \n");
		return result;
	}

	/**
	 * A call made while another build is in progress waits for it. The channel.ini, exclude and
	 * META-INF entries are passed to setExceptFiles before qar1 is written.
	 */
	synchronized boolean createQar() {
		boolean result = true;

		if (creatingQar) {
			return false;
		}

		creatingQar = true;

		long startTime = System.currentTimeMillis();

		try {
			// installedApkPath is stored in the field on every call. A false return from
			// qar.createQar leaves errorCode unchanged.
			installedApkPath = BrowserFileHelper.getApkSourcePath();
			File apkFile = new File(installedApkPath);
			if (!apkFile.exists()) {
				errorCode = ERR_APK_NOT_FOUND;
				result = false;
				log.append("can't find apkpath \n");
				// creatingQar is reset on every exit path, including these early returns.
				creatingQar = false;
				return result;
			}

			IQar qar = loadQarTool();
			if (qar == null) {
				errorCode = ERR_QAR_LOAD;
				log.append("tryLoadQarDynamic null \n");
				creatingQar = false;
				return false;
			}

			List<String> notCompressFiles = new ArrayList<String>();
			notCompressFiles.add(channelIniAsset);
			notCompressFiles.add(excludeAsset);
			notCompressFiles.add(metaInfPrefix);
			qar.setExceptFiles(notCompressFiles);

			result = qar.createQar(installedApkPath, qar1Path);
		} catch (Exception e) {
			errorCode = ERR_CREATE_QAR;
			log.append("tryCreateQar exception \n" + e.toString());
			result = false;
		}

		creatingQar = false;

		return result;
	}
	boolean creatingQar = false;

	// 确保qar1准备就绪：不存在就从安装包中创建qar1.
	synchronized boolean ensureQar1() {
		log.append("doCreateQar() -> enter \n");

		boolean result = true;

		// This method shares createQar's monitor, so the nested call is reentrant. A
		// createQarAsync build already in progress finishes before this existence check runs.
		boolean qar1Exist = new File(qar1Path).exists();
		if (!qar1Exist) {
			result = createQar();
		} else {
			log.append("no need create qar1. find it. \n");
		}

		return result;
	}

	/**
	 * Instantiates QarFile from the plugin jar through DexPluginLoader. An object that is not an
	 * IQar, or any Exception or Error, yields null.
	 */
	IQar loadQarTool() {
		IQar qar = null;

		try {
			String jarName = "qziper_dex.jar";
			String className = "com.tencent.mtt.browser.update.tools.QarFile";

			Object o = DexPluginLoader.newInstance(jarName, className, 0);
			if (o != null && o instanceof IQar) {
				qar = (IQar)o;
			}
		} catch (Exception e) {

		} catch (Error e) {

		}

		return qar;
	}

	/**
	 * Bound to the main looper, so the dialogs and the file opener run on the UI thread even
	 * though the messages come from the update thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_OPEN_APK) {
				// This stored path is what UpdateFilter.isPackageReady checks for type 3
				// responses.
				BrowserEngine.getInstance().getSettings().setUpgradeIncrQarPath(targetApkPath);
				FileOpenHelper.openFileSimple(targetApkPath);
			} else if (msg.what == MSG_SHOW_PATCH_FAILED_DIALOG) {
				// The button with id 100 needs a non-null upgradeRsp. It removes the earlier
				// download task when downloadId is set, then queues the full package from
				// downloadUrl. Id 101 only removes the task and closes the dialog. packageSize
				// fills in the size shown.
				dialogHelper.showPatchDialog(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StyledButton btn = (StyledButton) v;
						if (btn.getId() == 100) {
							if (upgradeRsp != null) {
								dialogHelper.dismissPatchDialog();
								dialogHelper.release();

								if (downloadId != -1) {
									BrowserEngine.getInstance().getPluginManager().deleteTask(downloadId, true);
								}

								UpdateDownloader.getInstance().addDownloadTask(upgradeRsp.downloadUrl);
							}
						} else if (btn.getId() == 101) {
							if (downloadId != -1) {
								BrowserEngine.getInstance().getPluginManager().deleteTask(downloadId, true);
							}

							dialogHelper.dismissPatchDialog();
							dialogHelper.release();
						}
					}
				}, upgradeRsp.packageSize);
			} else if (msg.what == MSG_SHOW_UPDATE_DIALOG) {
				dialogHelper.showUpdateDialog(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StyledButton btn = (StyledButton) v;
						if (btn.getId() == 100) {
							if (upgradeRsp != null) {
								dialogHelper.dismissPatchDialog();
								dialogHelper.release();
							}
						} else if (btn.getId() == 101) {
							dialogHelper.dismissPatchDialog();
							dialogHelper.release();
						}
					}
				});
			}

		}
	};



}
