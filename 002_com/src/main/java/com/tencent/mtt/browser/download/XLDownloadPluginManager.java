/*
 * Connects the download manager to a BT download service that is loaded at run time from a plugin
 * jar. It binds the plugin service through the host's plugin factory, finds the jar from the
 * plugin's install folder, builds a service object with DexPluginLoader and binds that object's
 * remote service. Work asked for before the service reports ready is held in pendingTask,
 * pendingSeedInfo, pendingStartAll and pendingOperations. onDownloadServiceInit replays that work
 * once serviceState becomes 1003, or drops it when init fails. Task callbacks from the plugin go
 * through taskStatusListener to handlers that find the host task first by request id and then by
 * plugin task id. Seed files are parsed asynchronously: requestSeedInfo tags each request with an
 * id in seedInfoById, and onBtSeedParseFinished keeps the result for startSeedDownload.
 */
package com.tencent.mtt.browser.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.FileCopyUtils;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.ReflectUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.plugin.PluginDirs;
import com.tencent.mtt.browser.update.dialog.IncrementalUpdateManager;
import com.galdara.downloadplatforms.DownloadTaskInfo;
import com.galdara.downloadplatforms.IXLDownloadClient;
import com.galdara.downloadplatforms.IXLDownloadService;
import com.galdara.downloadplatforms.TorrentSeedInfo;
import com.galdara.downloadplatforms.callback.OnDownloadServiceConnListener;
import com.galdara.downloadplatforms.callback.OnDownloadTaskStatusListener;
import com.galdara.downloadplatforms.exception.ServiceBindedExeception;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The constructor registers this object as the plugin-service bind callback and as a connectivity
 * listener, so the overridden callbacks below are how the plugin and the system reach it.
 */
public class XLDownloadPluginManager implements IPluginDownInstallCallback,
		QBPluginFactory.IBindPluginCallback,ConnectivityListener {
	// request types passed to getAllTaskInfos
	static int normalTaskType = -2;
	static int btTaskType = -3;
	/**
	 * Holds one download that arrived before the service was ready. A later setPendingTask
	 * overwrites an earlier one. onDownloadServiceInit passes it to host.createDownloadTask on
	 * success and drops it on failure.
	 */
	DownloadTask pendingTask;
	/**
	 * Entries from the last seed parse that was accepted, read through getSeedInfos; clearSeedInfo
	 * sets it back to null.
	 */
	List<TorrentSeedInfo> seedInfos;
	/**
	 * Folder and name of the seed file whose parse result was last accepted; startSeedDownload
	 * uses it to find or create the seed task, and clearSeedInfo leaves it in place.
	 */
	TorrentSeedInfo currentSeedInfo;
	/**
	 * A seed file waiting for the service; onDownloadServiceInit passes it back to requestSeedInfo
	 * once the state reaches 1003.
	 */
	TorrentSeedInfo pendingSeedInfo;
	private DownloadManager2 host = null;
	/**
	 * Built as install folder plus separator plus jar name whenever plugin info with an install
	 * folder is read. It keeps its last value when later lookups fail, and only onBindPluignFailed
	 * sets it back to null.
	 */
	private String pluginJarPath = null;
	private String pluginInstallDir = null;
	/**
	 * Object loaded from the plugin jar by initDownloadService; a crash or a clean uninit sets it
	 * back to null.
	 */
	IXLDownloadService downloadService = null;
	// 1003: service initialized
	int serviceState = 1001;
	// 3003: binding, 3004: stopping, 3005: bound
	int serviceStatus = 1001;
	/**
	 * Set by deferStart. On a successful init it triggers startPendingTasks; on a failed init it
	 * triggers cancelPendingTasks.
	 */
	boolean pendingStartAll = false;
	/**
	 * Create, resume, pause and delete requests recorded while no client existed. Record index 0
	 * to 3 picks the call to replay, in insertion order, and the list is cleared after replay or
	 * on a failed init.
	 */
	List<DownloadRecord> pendingOperations = new ArrayList<DownloadRecord>();
	/**
	 * Incremented before each parse request, so the first request uses id 1. The id goes to
	 * parseBtSeedFile and comes back as taskId in onBtSeedParseFinished.
	 */
	int seedIdCounter = 0;
	/**
	 * Maps each parse id that has been sent to the folder and name it was requested for.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, TorrentSeedInfo> seedInfoById = new HashMap<Integer, TorrentSeedInfo>();
	/**
	 * Set by onBindPluginSuccess; each plugin info lookup in this class is skipped while it is
	 * null.
	 */
	private QBPluginProxy pluginProxy = null;
	/**
	 * Bind states of the plugin service, tracked in bindState; they are separate from serviceState
	 * and serviceStatus, which follow the download service loaded from the jar.
	 */
	private static int stateUnbound = 1,stateBinding = 2,stateBound =3,stateFailed = 4;
	private int bindState = stateUnbound;
	/**
	 * Guards only ensurePluginBound; startDownloadTask calls rebindPluginService without taking
	 * it.
	 */
	private final Object bindLock = new Object();
	/**
	 * Set to true by onBindPluginSuccess or by ensurePluginBound when a proxy exists; no method
	 * here sets it back to false. startDownloadTask parks tasks while it is false.
	 */
	private boolean pluginBound =false;
	private int bindRetryCount = 0;
	/**
	 * Sets the host's plugin service as the local implementation, then binds, in the same order
	 * rebindPluginService uses, and then listens for connectivity and package events.
	 */
	public XLDownloadPluginManager(DownloadManager2 manager) {
		host = manager;
		host.getPluginFactory().setLocalPluginServiceImpl(
				host.getPluginService());
		host.getPluginFactory().bindPluginService(this);
		bindState = stateBinding;
		host.getEngine().addConnectivityListener(this);
	}
	/**
	 * 停止所有任务
	 */
	private void stopAllTasks() {
		// Candidates are gathered into a separate list before any deletion, so host.deleteTask
		// never runs while host.getAllTasks() is being iterated.
		List<DownloadTask2> tobeStopTasks = new ArrayList<DownloadTask2>();
		synchronized (host.getAllTasks()) {
			for (DownloadTask2 task : host.getAllTasks()) {
				if (task == null || !task.isBtTask())
					continue;
				// Only BT tasks count, and among them those already at status 6 or 5, or with the
				// 0x20 flag set, are left alone.
				if (task.getStatus() != 6
						&& task.getStatus() != 5
						&& (task.getFlags() & 0x20) != 32) {
					tobeStopTasks.add(task);
				}
			}
			for (DownloadTask2 loopTask : tobeStopTasks) {
				host.deleteTask(loopTask.getTaskId());
				// Status 6 is set after the task is removed from the host, so the event sent next
				// carries it.
				loopTask.status = 6;
				host.notifyTaskEvent(loopTask);
			}
		}
	}

	// 开启等待下载的任务
	private void startPendingTasks() {
		// Runs after the service reports ready. Each BT task at status 0, 1 or 2 moves to status 6
		// and is then either resumed or, if it should wait, only saved and announced.
		synchronized (host.getAllTasks()) {
			for (DownloadTask2 t : host.getAllTasks()) {
				if (t == null || !t.isBtTask())
					continue; // 忽略非BT任务
				byte status = t.status;
				if (status == 0 || status == 1
						|| status == 2) {
					t.status = 6;
					// Tasks with flag 0x100000 also make IncrementalUpdateManager register its
					// task listener before they go on.
					if ((t.getFlags() & 0x100000) == 1048576) {
						IncrementalUpdateManager.getInstance()
								.registerTaskListener();
					}
					if (!t.shouldWait()) {
						// Adds bit 2 to the flags before resuming; for example, flags 0x100000
						// become 0x100002.
						t.setFlags(t.getFlags()
								| 2);
						host.resumeTask(t);
						host.getNotifier().notifyTaskStarted(t);
					} else {
						host.getTaskDb().updateTask(t);
						host.getNotifier().notifyTaskChanged(t);
					}
				}
			}
		}
	}

	/**
	 * Counterpart of startPendingTasks for a failed init. The same BT tasks at status 0, 1 or 2 go
	 * to status 6 and are saved and announced, but nothing is resumed.
	 */
	private void cancelPendingTasks() {
		synchronized (host.getAllTasks()) {
			for (DownloadTask2 t : host.getAllTasks()) {
				if (t == null || !t.isBtTask())
					continue; // 忽略非BT任务
				byte status = t.status;
				if (status == 0 || status == 1
						|| status == 2) {
					t.status = 6;
					host.getTaskDb().updateTask(t);
					host.getNotifier().notifyTaskChanged(t);
					host.notifyTaskEvent(t);
				}
			}
		}
	}

	/**
	 * Refreshes the install folder and jar path from the proxy. It returns false and leaves both
	 * untouched when the proxy is null, the info or its folder is missing, or the remote call
	 * throws. Unlike isPluginReady, it does not ask whether the plugin counts as installed, and
	 * its callers ignore the result.
	 */
	private boolean loadPluginPath() {
		boolean pathRet = false;
		if (pluginProxy != null) {
			try {
				QBPluginItemInfo info = pluginProxy
						.getPluginInfo("com.xunlei.downloadplatforms.qqbrower");
				if (info != null && info.mInstallDir != null) {
					pluginInstallDir = info.mInstallDir;
					pluginJarPath = pluginInstallDir
							+ File.separator
							+ "com.xunlei.downloadplatforms.qqbrower.jar";
					pathRet = true;
				}
			} catch (RemoteException e) {
			}
		}
		return pathRet;
	}

	/**
	 * Loads the service object from the plugin jar. It makes sure the dex output folder exists,
	 * copies from the jar path into the plugin files folder on first use, then builds the loader
	 * class through DexPluginLoader. A result of the wrong type shows a toast and deletes the
	 * copied files, and any Throwable also deletes them, so the next attempt copies again.
	 */
	private void initDownloadService() {
		Context context = BrowserEngine.getInstance().getContext();
		File outZip = context.getDir("dynamic_jar_output",
				Context.MODE_PRIVATE);
		File newZip = new File(outZip,
				"com.xunlei.downloadplatforms.qqbrower");
		if (newZip != null && !newZip.exists() && !newZip.isDirectory()) {
			newZip.mkdirs();
		}
		// Copy target and last path argument to DexPluginLoader; deletePluginFiles and
		// clearPluginFiles build this same path.
		String destPath = PluginDirs.getPluginFilesDir(host.getContext())
				+ File.separator + "com.xunlei.downloadplatforms.qqbrower"
				+ File.separator;
		File nativeLibDir = new File(destPath);
		try {
			// The copy runs only when the folder is missing, so a folder left by an earlier run is
			// reused as it is. A failed forceMkdir is ignored, and the copy result decides what
			// happens next.
			if (!nativeLibDir.exists()) {
				try {
					FileUtils.forceMkdir(nativeLibDir);
				} catch (IOException e) {
				}
				boolean b = FileCopyUtils
						.copyFiles(pluginJarPath, destPath, false, null);
				// A failed copy returns quietly with downloadService unchanged; on a first load it
				// stays null, and bindDownloadService then sets serviceStatus to 1001.
				if (!b) {
					return;
				}
			}
			Object obj = DexPluginLoader
					.newInstance(
							pluginInstallDir,
							"com.xunlei.downloadplatforms.qqbrower.jar",
							"com.galdara.downloadplatforms.qqcontrol.XLDownloadServiceDymLoad",
							destPath, false, new Object[] {});
			if (obj != null && obj instanceof IXLDownloadService) {
				downloadService = (IXLDownloadService) obj;
			} else {
				String warning = ResourceHelper
						.getStringById(R.string.amt);
				ToastHelper.showBottomToast(warning, 0);
				deletePluginFiles();
			}
			// The app context from BrowserEngine is handed to whatever service object is now held.
			if (downloadService != null) {
				downloadService.initWithContext(context);
			}
		} catch (Throwable tw) {
			deletePluginFiles();
		}
	}

	/**
	 * Starts the files chosen from a parsed seed. An existing seed task with the same folder and
	 * seed name is resumed if its status is 1, 2, 4, 5 or 6, and a toast is shown in every case.
	 * Otherwise a new BtDownloadTask marked as a seed task with the chosen indexes is added, then
	 * resumed with a notification, unless addTask returns it at status 3.
	 */
	void startBtSeedTask(String dirPath, String fileName,
			List<TorrentSeedInfo> subSeedList, int[] selectedIndex) {
		if (TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(fileName)
				|| selectedIndex == null || selectedIndex.length == 0)
			return;
		if (selectedIndex != null && selectedIndex.length > 0) {
			DownloadTask2 task = findTaskByPath(dirPath, fileName);
			if (task != null) {
				byte status = task.status;
				if (status == 1 || status == 2
						|| status == 6
						|| status == 5
						|| status == 4) {
					host.resumeTask(task);
				}
				String msg = ResourceHelper.getStringById(R.string.w6);
				ToastHelper.showBottomToast(msg, 0);
            } else {
            	// Built with a null url and -1 for the size and the last int; the seed file is
            	// identified only by dirPath and fileName.
            	task = new BtDownloadTask(null, dirPath, fileName, fileName, -1L, null, -1);
				((BtDownloadTask)task).markSeedTask();
				((BtDownloadTask)task).setFileIndexes(selectedIndex);
				// From here on the task returned by addTask is used, not the one just built; a
				// null result ends the method with no message.
				task = host.addTask((BtDownloadTask)task, false);
				if (task != null) {
					if (task.getStatus() == 3) {
						String msg = ResourceHelper.getStringById(R.string.w7);
						ToastHelper.showBottomToast(msg, 0);
					} else {
						host.resumeTask(task);
						String caption = ResourceHelper.getStringById(R.string.q4);
			            String text = ResourceHelper.getStringById(R.string.q3);
			            NotifyHelper.showMessageOpen(caption, text);						
					}
				}
			}
		}
	}

	/**
	 * Drops the queued seed file and the last parse list; currentSeedInfo and seedInfoById stay as
	 * they are.
	 */
	public void clearSeedInfo() {
		this.pendingSeedInfo = null;
		this.seedInfos = null;
	}

	@Override
	public void onBindPluginSuccess(QBPluginProxy proxy) {
		this.pluginProxy = proxy;
		this.pluginProxy.addPluginListener(
				"com.xunlei.downloadplatforms.qqbrower", this);
		bindState = stateBound;
		try {
			QBPluginItemInfo info = this.pluginProxy
					.getPluginInfo("com.xunlei.downloadplatforms.qqbrower");
			if (this.pluginProxy
					.isPluginInstall(
							"com.xunlei.downloadplatforms.qqbrower", 2)) {
				if (info != null && info.mInstallDir != null) {
					pluginInstallDir = info.mInstallDir;
					pluginJarPath = pluginInstallDir
							+ File.separator
							+ "com.xunlei.downloadplatforms.qqbrower.jar";
				}
			}
		} catch (RemoteException e) {
		}
		pluginBound = true;
	}

	@Override
	public void onBindPluignFailed() {
		// Clears both paths, so isPluginInstalled and isPluginReady return false until a later
		// lookup fills them again. The retry goes through BrowserEngine's plugin factory and
		// leaves bindState at stateFailed, so ensurePluginBound may start its own rebind in the
		// meantime.
		this.bindState = stateFailed;
		pluginJarPath = null;
		pluginInstallDir = null;
		// bindRetryCount is never reset in this class, so at most five rebinds are issued over
		// this object's lifetime; each failure issues one of them.
		if(this.bindRetryCount++ <5)
		{
			BrowserEngine.getInstance().getPluginFactory().bindPluginService(this);
		}
	}

	/**
	 * Plugin download progress and failures are not acted on; only install success and package add
	 * or remove lead to a bind or a stop.
	 */
	@Override
	public void onPluginDownloadCreated(String packageName, String url, int pluginType) {
	}

	@Override
	public void onPluginDownloadFailed(String packageName, String url, int errorCode,
			int pluginType) {
	}

	@Override
	public void onPluginDownloadProgress(String packageName, String url, int downloadedSize,
			int totalSize, int pluginType) {
	}

	@Override
	public void onPluginDownloadStarted(String packageName, String url, int downloadedSize,
			int totalSize, int pluginType) {
	}

	@Override
	public void onPluginDownloadSuccessed(String packageName, String url,
			String filePath, String fileMd5, int fileSize, int errorCode, int pluginType) {
	}

	@Override
	public void onPluginInstallFailed(String packageName, int errorCode) {
	}

	/**
	 * Binds the download service when the installed plugin's info names the plugin package,
	 * compared without case. Any lookup exception leaves info null, and nothing happens.
	 */
	@Override
	public void onPluginInstallSuccessed(String pluginName, int pluginType) {
		if(pluginProxy == null)
		{
			return;
		}
		QBPluginItemInfo info = null;
		try{
			info = pluginProxy.getPluginInfo(pluginName);
		}
		catch(Exception pe)
		{
			
		}
		if(info != null) 
		{
			if("com.xunlei.downloadplatforms.qqbrower".equalsIgnoreCase(info.mPackageName))
			{
				bindDownloadService();
			}
		}
	}

	@Override
	public void onGetPluginListFailed() {
	}

	/**
	 * On package add, the installer package name of the added app is read. If it parses as a
	 * positive integer, it is taken as a host task id and that task is marked installed; otherwise
	 * markPackageInstalled looks the package up by name. On removal of the plugin package, the
	 * service is stopped and both state codes go back to 1001, and any task stored for the removed
	 * package is marked not installed.
	 */
	@Override
	public void onBroadcast(Intent intent) {
		if (intent == null)
			return;
		if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
		{
			String pkgName = getInstallerPackageName(intent);
			if(!TextUtils.isEmpty(pkgName))
			{
				int taskId = -1;
				try{
					// Integer.valueOf throws for names that are not numbers, leaving taskId at -1.
					// For example, "com.example" goes to markPackageInstalled, while "42" loads
					// task 42.
					taskId = Integer.valueOf(pkgName);
				}
				catch(NumberFormatException nfe)
				{
					
				}
				if(taskId > 0)//qb download
				{
					DownloadTask2 task = host.loadTaskById(taskId);
					if(task != null)
					{
						task.setInstalled(true);
						host.notifyTaskEvent(task);
					}
				}
				else
				{
					markPackageInstalled(intent);					
				}
			}
			else
			{
				markPackageInstalled(intent);
			}
		}
		else if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction()))
		{
			String pkgName = getPackageDataName(intent);
			if(!TextUtils.isEmpty(pkgName))
			{
				if("com.xunlei.downloadplatforms.qqbrower".equalsIgnoreCase(pkgName))
				{
					stopService();
					// Set here because stopService on its own only moves serviceStatus to 3004.
					serviceState = 1001;
					serviceStatus = 1001;
				}
				Cursor cursor = null;
				try{
					cursor = host.getTaskDb().queryByPackageName(pkgName);
					// Only the first row matched by package name is updated.
					if (cursor != null && cursor.moveToNext()) {
						DownloadTask2 task = host.buildTaskFromCursor(cursor);
						if(task != null)
						{
							task.setInstalled(false);
							host.notifyTaskEvent(task);
						}
					}
				}
				catch(Exception e)
				{
					
				}
				finally
				{
					if(cursor != null)
					{
						cursor.close();
					}
				}
			}
		}
	}

	/**
	 * Receives the lifecycle events of the loaded service. bindDownloadService attaches it before
	 * bindRemoteService, and it also calls onDownloadServiceInit directly when binding throws with
	 * code 4.
	 */
	OnDownloadServiceConnListener serviceConnListener = new OnDownloadServiceConnListener() {
		@Override
		public void onDownloadServiceCrashed(int serviceId) {
			// A crash drops the queued task, the queued seed file and the service object, so the
			// next request loads and binds again; pendingOperations and pendingStartAll are kept.
			pendingTask = null;
			pendingSeedInfo = null;
			downloadService = null;
			serviceState = 1007;
			serviceStatus = 1001;
			ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.amt),
					0);
		}

		@Override
		public void onDownloadServiceInit(int serviceId, int errorCode) {
			// Codes 0 and 4 both count as success; 4 is the code bindDownloadService passes when
			// bindRemoteService throws with it.
			if (errorCode == 0
					|| errorCode == 4) {
				if (downloadService != null
						&& downloadService.getXLDownloadClient() instanceof IXLDownloadClient) {
					downloadService
							.getXLDownloadClient()
							.setDownloadTaskStausListener(taskStatusListener);
					downloadService.getXLDownloadClient().setNotificationShow(
							false);
				}
				if(downloadService != null &&
						downloadService.getXLDownloadClient() != null)
				{
					// Asks for a full task-info list with type -2; the reply reaches
					// refreshTaskInfos through onAllTaskInfoObtained.
					downloadService.getXLDownloadClient().getAllTaskInfos(normalTaskType);					 
				}
				// Set before the replay below, because createTask and requestSeedInfo call the
				// client directly only when serviceState is 1003.
				serviceState = 1003;
			} else {
				if(serviceState != 4)
				{
					serviceState = 1004;
				}
				else
				{
					serviceState = 1003;
				}
			}
			// Replay runs in a fixed order: pending task, pending seed file, deferred start-all,
			// then queued operations.
			if (serviceState == 1003) {
				if (pendingTask != null) {
					// The slot is cleared right after the hand-off, so a later init does not
					// create the same task twice.
					host.createDownloadTask(pendingTask);
					pendingTask = null;
				}

				if (pendingSeedInfo != null) {
					String dirPath = pendingSeedInfo.getFilePath();
					String fileName = pendingSeedInfo.getFileName();
					// Cleared before requestSeedInfo, because that call sets pendingSeedInfo
					// again when the parse request fails; clearing it afterwards would lose the
					// retry.
					pendingSeedInfo = null;
					requestSeedInfo(dirPath, fileName);
				}
				if (pendingStartAll) {
					pendingStartAll = false;
					startPendingTasks();
				}
				// The records are replayed with serviceState already at 1003, so createTask calls
				// the client directly instead of queuing again.
				if (pendingOperations != null) {
					try {
						for (DownloadRecord record : pendingOperations) {
							if (record == null)
								continue;
							switch (record.index) {
							case 0:// create
								createTask(record.detail);
								break;
							case 1:// resume
								resumeTask(record.detail);
								break;
							case 2:
								pauseTask(record.detail);
								break;
							case 3:
								deleteTask(record.detail, record.completed);
								break;
							}
						}
						pendingOperations.clear();
					} catch (Exception e) {
					}
				}
			} else {
				// On failure, all queued work is dropped, and tasks waiting on start-all are set
				// to status 6 instead of being left waiting.
				pendingTask = null;
				pendingSeedInfo = null;
				if (pendingOperations != null)
					pendingOperations.clear();
				if (pendingStartAll) {
					pendingStartAll = false;
					cancelPendingTasks();
				}
			}
			// A second list request with type -3 lets deleteOrphanTasks remove plugin tasks that
			// have no row in the host database.
			if (serviceState == 1003) {
				if(downloadService.getXLDownloadClient() != null)
				{
					downloadService.getXLDownloadClient().getAllTaskInfos(btTaskType);
				}
				serviceStatus = 3005;
			} else {
				serviceStatus = 1001;
			}
		}

		@Override
		public void onDownloadServiceUninit(int serviceId, int errorCode) {
			// Only a clean uninit (error 0) releases the service object; with an error, the object
			// is kept and the state becomes 1007. In both cases the queued task and seed file are
			// dropped and serviceStatus returns to 1001.
			if (errorCode == 0) {
				downloadService = null;
				serviceState = 1006;
			} else {
				serviceState = 1007;
			}
			pendingTask = null;
			pendingSeedInfo = null;
			serviceStatus = 1001;
		}
	};

	/**
	 * Maps plugin task callbacks onto host tasks. requestId is looked up first as a host task id,
	 * which is the second argument passed to create, pause and resume, and the plugin task id in
	 * taskInfo is the fallback.
	 */
	OnDownloadTaskStatusListener taskStatusListener = new OnDownloadTaskStatusListener() {
		@Override
		public void onTaskCreated(int taskId, int requestId, int errorCode, int reasonCode,
				DownloadTaskInfo taskInfo) {
			// A create error goes to handleTaskFinished, which records error details only when the
			// plugin reports task state 4.
			if(errorCode == 0)
			{
				handleTaskCreated(taskInfo,requestId);
			}
			else
			{
				handleTaskFinished(taskInfo, requestId);
			}
		}

		@Override
		public void onTaskPaused(int taskId, int requestId, int errorCode, int reasonCode,
				DownloadTaskInfo taskInfo) {
			if(errorCode != 0)
			{
				handleTaskFinished(taskInfo, requestId);
			}
			else{
				handleTaskPaused(taskInfo,requestId);
			}
		}

		@Override
		public void onTaskResumed(int taskId, int requestId, int errorCode, int reasonCode,
				DownloadTaskInfo taskInfo) {
			if(errorCode == 0)
			{
				handleTaskResumed(taskInfo,requestId);
			}
			else
			{
				handleTaskFinished(taskInfo, requestId);
			}
		}

		@Override
		public void onTaskDeleted(int taskId, int taskType, int requestId,
				int reasonCode) {

		}

		@Override
		public void onTaskStatusChangedNotify(int taskState, int taskType,
				int requestType, DownloadTaskInfo taskInfo) {
			// Only taskType 0 is used. Every request type other than 3 is treated as an end state,
			// with -1 so that only the plugin task id lookup runs.
			if(taskType == 0)
			{
				if(requestType == 3)//downloading
				{
					updateTaskDetail(taskInfo,-1);
				}
				else{
					handleTaskFinished(taskInfo,-1);//other condition will handled by others
				}
			}
		}

		@Override
		public void onSingleTaskInfoObtained(int taskId, int requestId, int errorCode,
				int reasonCode, DownloadTaskInfo taskInfo) {
		}

		@Override
		public void onBtSeedParseFinished(int taskId, int taskType, int reasonCode,
				List<TorrentSeedInfo> seedList) {
			// Only results whose id was registered by requestSeedInfo are used. The map is
			// cleared on the first match, so replies for any older ids are ignored afterwards.
			TorrentSeedInfo seedInfo = seedInfoById.get(taskId);
			if (seedInfo != null) {
				seedInfoById.clear();
				seedInfos = seedList;
				currentSeedInfo = seedInfo;
				// Success needs reason 0 and a list that is null or not empty. For example, reason
				// 0 with 3 entries calls onSeedParseSucceeded, while reason 0 with 0 entries, or
				// any non-zero reason, calls onSeedParseFailed.
				if (reasonCode == 0) {
					if (seedInfos == null || seedInfos.size() > 0) {
						host.getNotifier().onSeedParseSucceeded();
						return;
					}
				}
				host.getNotifier().onSeedParseFailed();
			}
		}

		@Override
		public void onAllTaskInfoObtained(int taskId, int taskType, int requestId,
				List<DownloadTaskInfo> taskInfos) {
			// Only taskType 0 replies are used. The taskId argument echoes the requested list
			// type, so -3 starts the orphan cleanup and -2, or any other value, refreshes task
			// details.
			if(taskType == 0)
			{
				if(taskId == btTaskType)
				{
					deleteOrphanTasks(taskInfos);
				}
				else{
					refreshTaskInfos(taskInfos);
				}
			}
		}
	};

	/**
	 * Ready means the proxy reports the plugin installed for type 2 and the file at the jar path
	 * exists. installed stays false with no proxy or on a RemoteException, so the result is then
	 * false even if a path cached from an earlier lookup still points at an existing jar.
	 */
	public boolean isPluginReady()
	{
		boolean result = false;
		boolean installed = false;
		if(pluginProxy != null)
		{
			try{
				installed = pluginProxy.isPluginInstall("com.xunlei.downloadplatforms.qqbrower",2);
				QBPluginItemInfo info = pluginProxy.getPluginInfo("com.xunlei.downloadplatforms.qqbrower");
				if(installed && info != null && info.mInstallDir != null)
				{
					pluginInstallDir = info.mInstallDir;
					pluginJarPath = pluginInstallDir
							+ File.separator
							+ "com.xunlei.downloadplatforms.qqbrower.jar";					
				}
			}
			catch(RemoteException re)
			{
				
			}
		}
		if(!TextUtils.isEmpty(pluginJarPath))
		{
			File jar = new File(pluginJarPath);
			result = (installed && jar != null && jar.exists());
		}
		return result;
	}
	/**
	 * Looser than isPluginReady: it skips the proxy's installed check and only needs the jar at
	 * pluginJarPath to exist. That path may be cached from an earlier lookup when the proxy is
	 * missing or the remote call fails.
	 */
	public boolean isPluginInstalled() {
		boolean result = false;
		if(pluginProxy != null)
		{
			try{
				QBPluginItemInfo info = pluginProxy.getPluginInfo("com.xunlei.downloadplatforms.qqbrower");
				if(info != null && info.mInstallDir != null)
				{
					pluginInstallDir = info.mInstallDir;
					pluginJarPath = pluginInstallDir
							+ File.separator
							+ "com.xunlei.downloadplatforms.qqbrower.jar";					
				}
			}
			catch(RemoteException re)
			{
				
			}
		}
		if(!TextUtils.isEmpty(pluginJarPath))
		{
			File jar = new File(pluginJarPath);
			result = (jar != null && jar.exists());
		}
		return result;
	}

	/**
	 * Synchronized entry point that gets the service running. If a service object exists in state
	 * 3003 or 3005 with a usable client, only the listeners are refreshed and the status becomes
	 * 3005. Otherwise the jar is loaded again and bindRemoteService is called; a
	 * ServiceBindedExeception with code 4 counts as already bound and runs onDownloadServiceInit
	 * on the spot, and any other exception deletes the copied plugin files.
	 */
	public synchronized void bindDownloadService() {
		// The condition means: a service exists, the status is 3003 or 3005, and at 3005 a client
		// must also exist. For example, 3003 with no client still takes this branch, while 3005
		// with no client reloads.
		if (downloadService != null
				&& (serviceStatus == 3003 || serviceStatus == 3005)
				&& (serviceStatus != 3005 || downloadService.getXLDownloadClient() instanceof IXLDownloadClient)) {
			if (downloadService.getXLDownloadClient() instanceof IXLDownloadClient) {
				downloadService.getXLDownloadClient().setDownloadTaskStausListener(taskStatusListener);
				downloadService.getXLDownloadClient().setNotificationShow(false);
			}
			downloadService.setDownloadServiceListener(serviceConnListener);
			serviceStatus = 3005;
		} else {
			loadPluginPath();
			// 3003 marks the load and bind as in progress; every failure path below sets it to
			// 1001.
			serviceStatus = 3003;
			initDownloadService();
			if (downloadService != null
					&& downloadService.isDownloadPlatformExist()) {
				downloadService.setDownloadServiceListener(serviceConnListener);
				try {
					downloadService.bindRemoteService();
				} catch (ServiceBindedExeception re) {
					// Reset first; with code 4, onDownloadServiceInit gets errorCode 4 and sets
					// serviceStatus to 3005 itself, before the explicit 3005 below.
					serviceStatus = 1001;
					if (re.merrorCode == 4) {
						serviceConnListener.onDownloadServiceInit(0,
								re.merrorCode);
						serviceStatus = 3005;
					}
				} catch(Exception e) {
					deletePluginFiles();
					serviceStatus = 1001;
				}
			} else {
				serviceStatus = 1001;
			}
		}
	}

	/**
	 * Stops the service, then deletes the dex output folder, the plugin jar and the copied plugin
	 * files folder. Each delete swallows its own exception, so the later deletes still run, and
	 * the path fields keep their values.
	 */
	public void clearPluginFiles() {
		stopService();
		File outZip = BrowserEngine.getInstance().getContext()
				.getDir("dynamic_jar_output", Context.MODE_PRIVATE);
		File newZip = new File(outZip,
				"com.xunlei.downloadplatforms.qqbrower");
		if (newZip != null && newZip.exists()) {
			try {
				FileUtils.delete(newZip);
			} catch (Exception e) {

			}
		}
		File jar = pluginJarPath != null ? new File(pluginJarPath) : null;
		if (jar != null && jar.exists()) {
			try {
				FileUtils.delete(jar);
			} catch (Exception e) {

			}
		}
		String destPath = PluginDirs.getPluginFilesDir(host.getContext())
				+ File.separator + "com.xunlei.downloadplatforms.qqbrower"
				+ File.separator;
		File nativeLibDir = new File(destPath);
		if (nativeLibDir != null & nativeLibDir.exists()) {
			try {
				FileUtils.delete(nativeLibDir);
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Sets status 3004, stops the host's BT tasks, then unbinds and uninits. serviceState changes
	 * only through the uninit callback or the caller, and nothing happens while no service object
	 * is loaded.
	 */
	public void stopService()
	{
		if(downloadService != null)
		{
			serviceStatus = 3004;
			stopAllTasks();
			downloadService.unbindRemoteService();
			downloadService.uninit();
		}
	}

	public void setPendingTask(DownloadTask pendingTask) {
		this.pendingTask = pendingTask;
	}

	public List<TorrentSeedInfo> getSeedInfos() {
		return seedInfos;
	}

	/**
	 * With a client, pauses by plugin task id and passes the host task id as the request id.
	 * Without one, it shows the install prompt if the plugin is missing, or otherwise queues a
	 * pause record (index 2) and starts binding.
	 */
	public void pauseTask(BtDownloadTask pausedTask) {
		if (downloadService != null && downloadService.getXLDownloadClient() != null) {
			downloadService.getXLDownloadClient().pauseDownloadTask(
					pausedTask.getXLTaskId(), pausedTask.getTaskId());
		} else {
			if(!isPluginInstalled())
			{
				host.getNotifier().showPluginPrompt(pausedTask.getUrl());
			}
			else
			{
				DownloadRecord record = new DownloadRecord();
				record.index = 2;
				record.detail = pausedTask;
				pendingOperations.add(record);
				bindDownloadService();
			}
		}
	}

	/**
	 * Starts a parse of folder/fileName when the service is at 1003; otherwise it remembers the
	 * file in pendingSeedInfo and binds, so onDownloadServiceInit repeats the call. An id put into
	 * seedInfoById stays there even when parseBtSeedFile returns non-zero, so a late result for it
	 * is still accepted.
	 */
	private void requestSeedInfo(String dirPath, String fileName) {
		if (serviceState == 1003 && downloadService != null) {
			TorrentSeedInfo info = new TorrentSeedInfo();
			info.setFilePath(dirPath);
			info.setFileName(fileName);
			seedIdCounter++;
			seedInfoById.put(seedIdCounter, info);
			if (downloadService != null
					&& downloadService.getXLDownloadClient() != null) {
				int result = downloadService.getXLDownloadClient()
						.parseBtSeedFile(seedIdCounter, dirPath + "/" + fileName);
				if (result != 0) {
					pendingSeedInfo = new TorrentSeedInfo();
					pendingSeedInfo.setFilePath(dirPath);
					pendingSeedInfo.setFileName(fileName);
					bindDownloadService();
				}
			} else {
				bindDownloadService();
				pendingSeedInfo = new TorrentSeedInfo();
				pendingSeedInfo.setFilePath(dirPath);
				pendingSeedInfo.setFileName(fileName);
			}
		} else {
			pendingSeedInfo = new TorrentSeedInfo();
			pendingSeedInfo.setFilePath(dirPath);
			pendingSeedInfo.setFileName(fileName);
			bindDownloadService();
		}
	}

	/**
	 * When the plugin is not ready, remembers the seed file and shows the install prompt.
	 * Otherwise it posts showSeedChooser to the main looper, because that method builds and shows
	 * a dialog.
	 */
	public void promptSeedFile(final String dirPath, final String fileName) {
		if(!isPluginReady())
		{
			pendingSeedInfo = new TorrentSeedInfo();
			pendingSeedInfo.setFilePath(dirPath);
			pendingSeedInfo.setFileName(fileName);
			host.getNotifier().showPluginPrompt(dirPath + "/" + fileName);
		}
		else
			{
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					showSeedChooser(dirPath, fileName);
				}
			});
			}
	}

	/**
	 * Picks a three-item or two-item label array depending on whether an external app can open the
	 * file. The last item is preselected; item 0 gets the cancel color and the rest get the
	 * download color.
	 */
	private void showSeedChooser(final String dirPath, final String fileName) {
		final String filePath = dirPath + "/" + fileName;
		String[] items = null;
		final boolean canOpen = FileOpenHelper.canOpenWithApp(filePath, BrowserEngine.getInstance().getContext());
		if (canOpen) {
			items = ResourceHelper.getStringArray(R.array.aa);
		} else {
			items = ResourceHelper.getStringArray(R.array.ab);
		}
		ItemDialogBuilder dialogBuilder = new ItemDialogBuilder();
		String title = ResourceHelper.getStringById(R.string.ams);
		// Falls back to a built-in Chinese title asking whether to download the seed's files when
		// the resource string is empty.
		if(TextUtils.isEmpty(title))
		{
			title = "下载BT种子对应文件？";
		}
		dialogBuilder.setTitle(title);
		dialogBuilder.setLabels(items);
		dialogBuilder.setSelectedIndex(items.length - 1);
		final ItemDialog dialog = dialogBuilder.build();
		if(canOpen) {
			dialog.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_cancel_normal));
			dialog.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_download_normal));
			dialog.setItemTextColor(2, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_download_normal));
		} else {
			dialog.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_cancel_normal));
			dialog.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_download_normal));
		}

		dialog.setItemClickListener(new ButtonClickCallback() {
					@Override
					public void onItemClick(int which) {
						// Item 0, or callback value 100, starts the parse. Item 1, or 101, opens
						// the file in an external app, and only in the three-item case. Any click
						// closes the dialog.
						if(which == 0 || which == 100) {
							requestSeedInfo(dirPath, fileName);
						} else if ((which == 1 || which == 101) && canOpen) {
							FileOpenHelper.openInExternalViewer(filePath);
						}
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 解析种子文件成功之后激活对应的BT任务
	 */
	public void startSeedDownload(int[] selectedIndexs) {
		// Needs a non-empty selection and an accepted parse result. It reports a one-time
		// behaviour stat, warns with a toast on a 2G or 3G network, then passes currentSeedInfo's
		// folder and name to startBtSeedTask.
		if(selectedIndexs != null && selectedIndexs.length > 0 && currentSeedInfo != null) {

            StatManager3.getInstance().reportBehaviorOnce("H65");

			if (Apn.is3GOr2GMode()) {
				ToastHelper.showBottomToast(R.string.of,
						0);
			}
			startBtSeedTask(currentSeedInfo.getFilePath(), currentSeedInfo.getFileName(),
					seedInfos,selectedIndexs);
		}
	}

	/**
	 * Returns false only when no client exists and the plugin is missing, after showing the
	 * prompt. If the client is missing but the plugin is installed, it starts binding and still
	 * returns true.
	 */
	public boolean tryDownloadUrl(String url) {
		boolean createInited = true;
		if (downloadService == null
				|| downloadService.getXLDownloadClient() == null) {
			if(!isPluginInstalled())
			{
				host.getNotifier().showPluginPrompt(url);
				createInited = false;
			}
			else
			{
				bindDownloadService();
			}
		}
		return createInited;
	}

	/**
	 * Starts a new plugin-service bind unless a bind has already succeeded or one is in progress.
	 * If a proxy is already held, the jar path is reloaded and pluginBound is set here; otherwise
	 * onBindPluginSuccess sets it later.
	 */
	public void ensurePluginBound() {
		synchronized (bindLock) {
			if (!pluginBound && stateBinding != bindState) {
				rebindPluginService();
				if (pluginProxy != null) {
					loadPluginPath();
					pluginBound = true;
				}
			}
		}
	}

	/**
	 * Rebinds only from stateFailed or stateUnbound, so calls made while binding or bound do
	 * nothing.
	 */
	private void rebindPluginService() {
		if (stateFailed == bindState
				|| stateUnbound == bindState) {
			host.getPluginFactory().setLocalPluginServiceImpl(
					host.getPluginService());
			host.getPluginFactory().bindPluginService(this);
			bindState = stateBinding;
		}
	}

	/**
	 * Returns false for unsupported urls. Without the plugin, it initializes the host if needed,
	 * stores a silent, non-split DownloadTask as pending and shows the install prompt. With the
	 * plugin, it opens the host's download chooser on the main thread after 200 ms.
	 */
	public boolean downloadUrl(final String url) {
		boolean result = true;
		if (UrlUtils2.isSupportedDownloadUrl(url)) {
			if (!isPluginInstalled()) {
				if (!host.isInitialized()) {
					host.init();
				}
				DownloadTask task = new DownloadTask();
				task.url = url;
				task.silent = true;
				task.canSplit = false;
				this.setPendingTask(task);
				this.host.getNotifier().showPluginPrompt(url);
			} else {
				final Handler h = new Handler(Looper.getMainLooper());
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						host.showDownloadChooser(url);
					}
				}, 200);
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Marks the task silent, sets bit 0x1000000 in its status and asks for a plugin rebind. If the
	 * plugin service is not yet bound, the task is parked and false is returned. If it is bound
	 * but the plugin is absent, the task is parked with an install prompt. Otherwise it returns
	 * true, after parking the task and starting a bind when the service is not at 1003.
	 */
	protected boolean startDownloadTask(DownloadTask task) {
		boolean result = false;
		task.silent = true;
		if (task.silent) {
			task.status |= 0x1000000;
        }
		this.rebindPluginService();
		if (this.pluginBound) {
				if (!this.isPluginInstalled()) {
						this.setPendingTask(task);
						this.host.getNotifier().showPluginPrompt(task.url);
						result = false;
				} else {
						if (serviceState != 1003
								|| downloadService == null) {
							this.setPendingTask(task);
							bindDownloadService();
						}
						result = true;
				}
			} else {
				this.setPendingTask(task);
				result = false;
			}
		return result;
	}
	/**
	 * Drops the first 8 characters, the length of "package:"; for example,
	 * "package:com.example.app" gives "com.example.app". A null intent, null data or a shorter
	 * string yields null, because the exception is swallowed.
	 */
	public static String getPackageDataName(Intent intent)
	{
		String packageName = null;
		try{
			packageName = intent.getDataString().substring(8);//package:
		}
		catch(Exception e)
		{
			
		}
		return packageName;
	}
	/**
	 * Calls PackageManager.getInstallerPackageName by reflection for the package named in the
	 * intent, and turns a null, empty or failed result into null.
	 */
	public static String getInstallerPackageName(Intent intent)
	{
		PackageManager manager = BrowserEngine.getInstance()
				.getContext().getPackageManager();
		String installerPackageName = "";
		String packageName = getPackageDataName(intent);
		try {
			Object packageNameObj = ReflectUtils.invokeMethod(
							manager,
							"getInstallerPackageName",
							new Class<?>[] { String.class },
							packageName);
			if (packageNameObj != null) {
				installerPackageName = (String) packageNameObj;
			} else {
				installerPackageName = "";
			}
		} catch (Exception e) {
		}
		return  (TextUtils.isEmpty(installerPackageName) ? null : installerPackageName);
	}
	/**
	 * Looks up by request id unless that id is -1, then falls back to the plugin task id. Error
	 * details are copied into the task only when the plugin state is 4; other end states change
	 * nothing here.
	 */
	private void handleTaskFinished(DownloadTaskInfo taskInfo, int requestType) {
		DownloadTask2 task = null;
		if(requestType != -1)
		{
			task =  findTaskByType(requestType);
		}
		if(task == null)
		{
			task = findTaskById(taskInfo.getTaskId());
		}
		if (task != null && task.isBtTask()) {
			if (taskInfo.getTaskState() == 4) {
				((BtDownloadTask)task).applyErrorInfo(taskInfo);
			}
		}
	}
	/**
	 * Unlike handleTaskFinished, the request-id lookup runs even for -1. On a match, the plugin's
	 * start details are applied to the BT task.
	 */
	private void handleTaskCreated(DownloadTaskInfo taskInfo,int type)
	{
		DownloadTask2 task = findTaskByType(type);
		if (task == null) {
			task = findTaskById(taskInfo.getTaskId());
		}
		if (task != null && task.isBtTask()) {
			((BtDownloadTask)task).applyStartedInfo(taskInfo);
		}
	}

	/**
	 * Matches each reported plugin task by plugin task id only; entries with no host BT task are
	 * skipped.
	 */
	private void refreshTaskInfos(List<DownloadTaskInfo> taskInfos) {
		for(DownloadTaskInfo info : taskInfos)
		{
			DownloadTask2 task = findTaskById(info.getTaskId());
			if(task != null && task.isBtTask())
			{
				((BtDownloadTask)task).updateFromInfo(info);
			}
		}
	}

	/**
	 * Create and resume both end in applyStartedInfo, so the task is updated the same way in both
	 * cases.
	 */
	private void handleTaskResumed(DownloadTaskInfo taskInfo,int type)
	{
		DownloadTask2 task = findTaskByType(type);
		if (task == null) {
			task = findTaskById(taskInfo.getTaskId());
		}
		if (task != null && task.isBtTask()) {
			((BtDownloadTask)task).applyStartedInfo(taskInfo);
		}
	}
	/**
	 * Same lookup order as handleTaskCreated, ending in applyPausedInfo.
	 */
	private void handleTaskPaused(DownloadTaskInfo taskInfo,int type)
	{
		DownloadTask2 task = findTaskByType(type);
		if (task == null) {
			task = findTaskById(taskInfo.getTaskId());
		}
		if (task != null && task.isBtTask()) {
			((BtDownloadTask)task).applyPausedInfo(taskInfo);
		}
	}
	
	public QBPluginProxy getPluginProxy() {
		return pluginProxy;
	}
	/**
	 * Unbinds and uninits like stopService, but leaves serviceStatus and the host's BT tasks
	 * untouched.
	 */
	protected void releaseService() {
		if(downloadService != null)
		{
			downloadService.unbindRemoteService();
			downloadService.uninit();
		}
	}
	/**
	 * Finds a seed task by save folder and seed file name, searching all tasks and then active
	 * tasks, each list under its own lock. Both strings must match exactly, with case, and the
	 * first match wins.
	 */
	protected DownloadTask2 findTaskByPath(String dirPath, String fileName) {
		synchronized(host.getAllTasks())
		{
			for (DownloadTask2 t : host.getAllTasks()) {
				if (t == null || !t.isSeedTask()) {
					continue;
				}
				BtDownloadTask tmpt = (BtDownloadTask) t;
				String tmpPath = tmpt.getSaveDir();
				if(tmpPath != null && tmpPath.equals(dirPath)) {
					String tmpName = tmpt.getSeedFileName();
					if(tmpName != null && tmpName.equals(fileName)) {
						return t;
					}
				}
			}
		}
		synchronized (host.getActiveTasks()) {
			for (DownloadTask2 tmpt : host.getActiveTasks()) {
				if (tmpt == null || !tmpt.isSeedTask()) {
					continue;
				}
				BtDownloadTask t = (BtDownloadTask) tmpt;
				String tmpPath = t.getSaveDir();
				if(tmpPath != null && tmpPath.equals(dirPath)) {
					String tmpName = t.getSeedFileName();
					if(tmpName != null && tmpName.equals(fileName)) {
						return t;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Deletes only the copied plugin files folder, so initDownloadService copies from the jar
	 * again next time; the jar and the dex output folder remain.
	 */
	private void deletePluginFiles() {
		String destPath = PluginDirs.getPluginFilesDir(host.getContext())
				+ File.separator + "com.xunlei.downloadplatforms.qqbrower"
				+ File.separator;
		File nativeLibDir = new File(destPath);
		if (nativeLibDir != null & nativeLibDir.exists()) {
			try {
				FileUtils.delete(nativeLibDir);
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Unlike pause and resume, the delete record (index 3, with the completed flag) is queued
	 * without checking whether the plugin is installed.
	 */
	public void deleteTask(BtDownloadTask task,boolean completedDelete) {
		if (downloadService != null  && downloadService.getXLDownloadClient() != null
				) {
			downloadService.getXLDownloadClient().deleteDownloadTask(
					task.getXLTaskId(), task.getTaskId(), completedDelete);
		} else {
			DownloadRecord record = new DownloadRecord();
			record.index = 3;
			record.detail = task;
			record.completed = completedDelete;
			pendingOperations.add(record);
			bindDownloadService();
		}
	}
	/**
	 * Same pattern as pauseTask, with record index 1 and the install prompt showing the task's
	 * url.
	 */
	public void resumeTask(BtDownloadTask resumedTask) {
		if (downloadService != null && downloadService.getXLDownloadClient() != null) {
			downloadService.getXLDownloadClient().resumeDownloadTask(
					resumedTask.getXLTaskId(), resumedTask.getTaskId());
		} else {
			if(!isPluginInstalled())
			{
				host.getNotifier().showPluginPrompt(resumedTask.getUrl());
			}
			else
			{
				DownloadRecord record = new DownloadRecord();
				record.index = 1;
				record.detail = resumedTask;
				pendingOperations.add(record);
				bindDownloadService();
			}
		}
	}

	/**
	 * Sends a -2 list request only while serviceState is 1003; otherwise it does nothing.
	 */
	public void refreshAllTasks() {
		if(serviceState == 1003 && 
				downloadService.getXLDownloadClient() != null)
		{
			downloadService.getXLDownloadClient().getAllTaskInfos(normalTaskType);
		}
	}
	
	/**
	 * The slot is cleared before the host call, so a task set again during createDownloadTask is
	 * kept.
	 */
	public void flushPendingTask() {
		if (pendingTask != null) {
			DownloadTask task = pendingTask;
			pendingTask = null;
			host.createDownloadTask(task);
		}
	}
	/**
	 * When the service is not ready, asks onDownloadServiceInit to run startPendingTasks later and
	 * starts binding; when it is ready, nothing happens here.
	 */
	protected void deferStart() {
		if (serviceState != 1003 || downloadService == null) {
			pendingStartAll = true;
			bindDownloadService();
		}
	}

	/**
	 * Binds the service if the added package is the plugin itself, then marks the first stored
	 * task for that package as installed.
	 */
	private void markPackageInstalled(Intent intent)
	{
		String pkgName = getPackageDataName(intent);
		if(!TextUtils.isEmpty(pkgName))
		{
			if("com.xunlei.downloadplatforms.qqbrower".equalsIgnoreCase(pkgName))
			{
				bindDownloadService();
			}
			Cursor cursor = null;
			try{
				cursor = host.getTaskDb().queryByPackageName(pkgName);
				if (cursor != null && cursor.moveToNext()) {
					DownloadTask2 task = host.buildTaskFromCursor(cursor);
					if(task != null)
					{
						task.setInstalled(true);
						host.notifyTaskEvent(task);
					}
				}
			}
			catch(Exception e)
			{
				
			}
			finally
			{
				if(cursor != null)
				{
					cursor.close();
				}
			}
		
		}
	
	}
	/**
	 * Binds the download service only when the proxy knows the package and its info names the
	 * plugin package.
	 */
	@Override
	public void onPackageAdd(String pkgName, int taskId) {
		QBPluginItemInfo info = null;
		if(pluginProxy != null)
		{
			try{
				info = pluginProxy.getPluginInfo(pkgName);
			}
			catch(Exception e)
			{
				
			}
			if(info != null) {
				if("com.xunlei.downloadplatforms.qqbrower".equalsIgnoreCase(info.mPackageName))
				{
					bindDownloadService();
				}			
			}
		}
	}
	/**
	 * Stops the service and reports a one-time stat when the removed package's info names the
	 * plugin; unlike onBroadcast, it does not reset the state codes.
	 */
	@Override
	public void onPackageRemove(String pkgName, int taskId) {
		QBPluginItemInfo info = null;
		try{
			if(pluginProxy != null)
			{
				info = pluginProxy.getPluginInfo(pkgName);
			}
		}
		catch(RemoteException re)
		{
			
		}
		if(info != null)
		{
			if("com.xunlei.downloadplatforms.qqbrower".equalsIgnoreCase(info.mPackageName))
			{
				stopService();
				StatManager3.getInstance().reportBehaviorOnce("N327");
			}
		}
	}

	@Override
	public void onGetPluginListSucc() {
	}
	/**
	 * Matches BT tasks by host task id (getTaskId), checking all tasks first and then active ones.
	 */
	private DownloadTask2 findTaskByType(int taskId) {
		synchronized (host.getAllTasks()) {
			for (DownloadTask2 t : host.getAllTasks()) {
				if (t == null || !t.isBtTask() || !(t.getTaskId() == taskId)) {
					continue;
				}
				return t;
			}
		}
		synchronized (host.getActiveTasks()) {
			for (DownloadTask2 t : host.getActiveTasks()) {
				if (t == null || !t.isBtTask() || !(t.getTaskId() == taskId)) {
					continue;
				}
				return t;
			}
		}
		return null;
	}
	/**
	 * Matches BT tasks by plugin task id (getXLTaskId), using the same order: all tasks first,
	 * then active ones.
	 */
	private DownloadTask2 findTaskById(int xlTaskId) {
		
		synchronized(host.getAllTasks())
		{
			for (DownloadTask2 t : host.getAllTasks()) {
				if (t == null || !t.isBtTask() || !(((BtDownloadTask)t).getXLTaskId() == xlTaskId)) {
					continue;
				}
				return t;
			}
		}
		
		synchronized (host.getActiveTasks()) {
			for (DownloadTask2 t : host.getActiveTasks()) {
				if (t == null || !t.isBtTask() || !(((BtDownloadTask)t).getXLTaskId() == xlTaskId)
						) {
					continue;
				}
				return t;
			}
		}
		return null;
	}
	/**
	 * The status-notify path passes -1, so only the plugin task id lookup runs; a matching BT task
	 * is updated from taskInfo.
	 */
	private void updateTaskDetail(DownloadTaskInfo taskInfo, int requestType )
	{
		DownloadTask2 task = null;
		if(requestType != -1)
		{
			task = findTaskByType(requestType);
		}
		if(task == null) {
			task = findTaskById(taskInfo.getTaskId());
		}
		if(task != null && task.isBtTask())
		{
			((BtDownloadTask)task).updateFromTaskInfo(taskInfo);
		}
	}

	/**
	 * For each plugin task with no host database row for its plugin task id, asks the plugin to
	 * delete it with request id 0 and completedDelete false.
	 */
	private void deleteOrphanTasks(List<DownloadTaskInfo> taskInfos) {
		DownloadTask2 task = null;
		for(DownloadTaskInfo  info : taskInfos)
		{
			task = loadTaskFromDb(info.getTaskId());
			if(task == null && downloadService.getXLDownloadClient() != null)
			{
				downloadService.getXLDownloadClient().deleteDownloadTask(info.getTaskId(), 0, false);
			}
		}
	}	
	/**
	 * Builds the task from the first row with that plugin task id. It returns null when there is
	 * no row or on any error, and closes the cursor whenever one was opened.
	 */
	private DownloadTask2 loadTaskFromDb(int taskId){
		Cursor cursor = null;
		DownloadTask2 task = null;
		try{
			cursor = host.getTaskDb().queryByXLTaskId(taskId);
			if(cursor != null && cursor.moveToNext())
			{
				task = host.buildTaskFromCursor(cursor);
			}
		}
		catch(Exception e)
		{
			//ignored
		}
		finally{
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return task;
	}
	/**
	 * Returns the plugin's new task id, or -1 when no indexes are given, the service is not at
	 * 1003, or there is no client. Unlike createTask, nothing is queued: with the service down it
	 * only prompts or binds, and the request is not replayed.
	 */
	public int createBtTask(String savePath, String fileName, int[] fileIndexs,
			int defaultFileIndex) { 
		int taskID = -1;
		
		if(fileIndexs != null && fileIndexs.length > 0) {
			
			if(serviceState == 1003) {
					if(downloadService.getXLDownloadClient() != null)
					{
						taskID = downloadService.getXLDownloadClient().createBtDownloadTask(savePath + "/" + fileName,
								fileIndexs, defaultFileIndex);
					}
			}
			else
			{
				if(!isPluginInstalled())
				{
					host.getNotifier().showPluginPrompt(savePath + "/" + fileName);
				}
				else
				{
					bindDownloadService();
				}
			}
		}
		return taskID;

	}

	/**
	 * Returns the plugin's result when the client can take the url now. Otherwise it returns -1
	 * after showing the install prompt or queuing a create record (index 0) for
	 * onDownloadServiceInit. An empty url returns -1 and does nothing.
	 */
	public int createTask(BtDownloadTask task) {
		if(!TextUtils.isEmpty(task.getUrl()))
		{
			if (serviceState == 1003) {
				if(downloadService.getXLDownloadClient() != null)
				{
					return downloadService.getXLDownloadClient().createDownloadTask(task.getUrl(),
							task.getSaveDir(), null, task.getTaskId());	
				}
			}
			else
			{
				if(!isPluginInstalled())
				{
					host.getNotifier().showPluginPrompt(task.getUrl());
				}
				else
				{
					DownloadRecord record = new DownloadRecord();
					record.index = 0;
					record.detail = task;
					pendingOperations.add(record);
					bindDownloadService();
				}
			}

		}
		return -1;
	}

	/** The plugin can act on a task (id is its url or folder/name) only while its service is up. */
	public boolean canProceed(String id) {
		return serviceState == 1003 && downloadService != null
				&& downloadService.getXLDownloadClient() != null;
	}
}
