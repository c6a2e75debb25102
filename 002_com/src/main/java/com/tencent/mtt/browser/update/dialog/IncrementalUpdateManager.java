/*
 * Downloads a patch archive for the X5 web core, applies it with BSPatch, and installs the patched
 * dex and native library, falling back to a full-package download when any step fails.
 * showUpgradePrompt queues a download task, and UpdateTaskListener forwards that task's completion
 * to UpdateHandler. The handler calls startDownload, which runs tryApplyPatch on a worker thread.
 * tryApplyPatch checks the archive MD5, unzips it into tempDir, checks the source files' MD5s,
 * patches, checks the results' MD5s, then installs. patchFlags and the four MD5 fields are filled
 * while unzipping and read by every later step, so the steps only work in that order.
 */
package com.tencent.mtt.browser.update.dialog;

import MTT.UpgradeRsp;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileCopyUtils;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.update.tools.BSPatch;
import com.tencent.mtt.browser.x5.core.X5CoreManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class IncrementalUpdateManager
{
	/**
	 * Message codes handled by UpdateHandler; for msgTaskDone and msgTaskFailed, the finished
	 * DownloadTask2 travels in Message.obj.
	 */
	final int msgTaskDone = 1001;
	final int msgTaskFailed = 1002;
	final int msgShowPrompt = 1003;
	final int msgUnused = 1004;
	final int msgReset = 1005;
	UpdateHandler handler = null;
	static IncrementalUpdateManager instance = null;
	/**
	 * Bit 1 is set when the archive holds classes.diff and bit 2 when it holds libmttwebcore.diff,
	 * so 3 means both files are patched; 0 after unzipping means there is nothing to patch.
	 */
	int patchFlags = 0;
	File baseDir = null;
	File downloadFile = null;
	File tempDir = null;
	X5CoreManager x5Manager = null;
	/**
	 * Read from the archive's md5.txt; the src values are compared with the installed files before
	 * patching and the des values with the patched output.
	 */
	String srcDexMd5 = null;
	String desDexMd5 = null;
	String srcSoMd5 = null;
	String desSoMd5 = null;
	/**
	 * Cached copy of the core's dex at baseDir/classes.dex, created by getWebViewDex and deleted
	 * after each patch attempt.
	 */
	File webViewDexFile = null;
	/**
	 * Set before the worker thread starts and cleared in cleanUpTempFiles; while it is true,
	 * startDownload only shows a toast.
	 */
	boolean running = false;
	UpgradeRsp upgradeInfo = null;
	boolean forceUpdate = false;
	protected UpdateDialogs upgradeDialog = new UpdateDialogs();
	UpdateDialogHelper noticeView = new UpdateDialogHelper();
	UpgradeInstaller.UpgradeCallback installCallback = null;
	boolean installReady = false;
	UpdateTaskListener taskListener = null;

	/**
	 * Creates the instance on first use; every later call returns that same object.
	 */
	public static IncrementalUpdateManager getInstance()
	{
		if (instance == null)
		{
			instance = new IncrementalUpdateManager();
		}
		return instance;
	}

	/**
	 * tempDir, baseDir/incrtmp, receives both the extracted archive entries and the patched
	 * output; the Handler binds to the looper of the thread that builds the instance.
	 */
	IncrementalUpdateManager()
	{
		baseDir = BrowserFileHelper.getCoreDir();
		tempDir = new File(baseDir, "incrtmp");

		handler = new UpdateHandler();
		x5Manager = X5CoreManager.getInstance(BrowserEngine.getInstance().getContext());
	}
	
	/**
	 * Copies src to dst in 4096-byte chunks; returns false if the copy or either close fails, but
	 * shows the toast only when the copy itself fails.
	 */
	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		boolean result = true;
		try {
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(dst));
			byte[] byteBuffer = new byte[4096];
			int len;
			while ((len = in.read(byteBuffer)) != -1) {
				out.write(byteBuffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			result = false;
			ToastHelper.showBottomToast(R.string.ah_, Toast.LENGTH_SHORT);
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					result = false;
				}
			}
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					result = false;
				}
			}
		}
		return result;
	}
	
	
	public void setUpgradeRsp(UpgradeRsp upgradeInfo)
	{
		if (upgradeInfo != null)
		{
			this.upgradeInfo = upgradeInfo;
		}
	}
	
	void startDownloadFromTask(DownloadTask2 task)
	{			
		// Rebuilds the downloaded file's full path from the task's folder and file name.
		String taskPath = task.getFileFolderPath() + File.separator + task.getFileName();			
		startDownload(taskPath);
	}

	public void setInstallCallback(UpgradeInstaller.UpgradeCallback callback)
	{
		installCallback = callback;	
	}
	
	public void startDownload(String downloadPath)
	{
		// A second request while a patch is running is rejected with a toast and not queued.
		if (running)
			ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.acu), Toast.LENGTH_SHORT);
		else {

			running = true;
			downloadFile = new File(downloadPath);

			// Patching runs off the handler thread; cleanup runs whether or not the patch
			// succeeded, and a failure posts msgShowPrompt back to the handler.
			new Thread(new Runnable() {
				public void run() {
					if (!tryApplyPatch())
						handler.sendEmptyMessage(msgShowPrompt);
					cleanUpTempFiles();
				}
			}).start();
		}
	}
	
	/**
	 * Ignores an empty url; registers the listener before adding the task so that this url's
	 * completion and failure reach the handler, and saves the file into baseDir.
	 */
	protected void addDownloadTask(String url, boolean showState) {
		if (!StringUtils.isEmpty(url)) {
			registerTaskListener();
			final DownloadTask task = new DownloadTask();
			task.url = url;
			task.fileFolderPath = baseDir.toString();
			task.hidden = false;
			task.status |= 1048576;
			// A visible download sets an extra status bit and starts on its own; otherwise the
			// task is marked silent.
			if (showState) {
				task.status |= 32;
				task.autoStart = true;
			}
			else {
				task.silent = true;
			}
			BrowserEngine.getInstance().getPluginManager().addTask(task);
		}
	}
	
	void extractEntry(ZipFile zipFile, ZipEntry entry) throws IOException {
        if (entry != null) {
            InputStream inputStream = null;
            try {
                inputStream = zipFile.getInputStream(entry);
                // md5.txt is only parsed into the MD5 fields and never written to disk.
                if (entry.getName().equals("md5.txt")) {
                	loadMd5Properties(inputStream);
                } else {
                	if (entry.getName().equals("classes.diff"))
                		patchFlags |= 1; 
                	if (entry.getName().equals("libmttwebcore.diff"))
                		patchFlags |= 2; 
                	// A name that resolves outside tempDir, such as "../x", throws and aborts the
                	// whole unzip.
                	if (!isInsideDir(tempDir, entry.getName()))
                		throw new IOException("Invalid zip entry: " + entry.getName());
        			FileCopyUtils.copyZipEntry(entry, inputStream, tempDir);
                }
            } finally {
                FileUtils.closeQuietly(inputStream);
            }
        }
    }		
	
	/**
	 * Compares canonical paths with a separator appended to the base, so "/a/incrtmp2/x" does not
	 * pass as inside "/a/incrtmp".
	 */
	private static boolean isInsideDir(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath();
		String target = new File(dir, name).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	public void setInstallReady(boolean set)
	{
		installReady = set;
	}

	/**
	 * Returns true only for an existing file whose hash equals md5; on a mismatch or a hashing
	 * exception the file is deleted, and a null or missing file gives false.
	 */
	boolean verifyMd5(File file, String md5)
	{
		if (file != null && file.exists())
		{
			try {
				String downloadMd5 = Md5Utils.getMD5(file);
				if (!downloadMd5.equals(md5)) {
					file.delete();
				} else
					return true;
			} catch (Exception e) {
				file.delete();
			}
		}
		return false;
	}
	
	boolean isSameNonEmpty(String md5a, String md5b)
	{
		// A null or empty value on either side counts as no match, so a key missing from md5.txt
		// always fails the check.
		if (StringUtils.isEmpty(md5a) || StringUtils.isEmpty(md5b))
			return false;
		return md5a.equals(md5b);
	}
	
	public void showUpgradePrompt(UpgradeRsp upgradeInfo) {
		// Does nothing unless the core directory exists and the core is available, and skips
		// everything if a task for diffUrl is already ready.
		if (baseDir != null && baseDir.isDirectory() && x5Manager.isAvailable()) {
			this.upgradeInfo = upgradeInfo;			
			if (!isTaskReady(this.upgradeInfo.diffUrl)) {
				// promptType 5 queues a visible download at once; promptType 1 asks first, and any
				// other type does nothing.
				forceUpdate = (this.upgradeInfo.promptType == 5);
				if (forceUpdate) {
					addDownloadTask(this.upgradeInfo.diffUrl, forceUpdate);
				}  else if (upgradeInfo.promptType == 1) {
					upgradeDialog.showDialog(upgradeInfo.diffUrl, upgradeInfo.e, upgradeInfo.updateText, upgradeInfo.patchSize, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The view with id 101 queues a silent download; id 100 only closes
							// the dialog.
							switch(v.getId()){
							case 100:
								upgradeDialog.dismissConfirmDialog();
								break;
							case 101:
								addDownloadTask(IncrementalUpdateManager.this.upgradeInfo.diffUrl, false);
								upgradeDialog.dismissConfirmDialog();
								break;
							}
						}
					});					
				}
			}
		}
	}
	
	boolean isTaskReady(String url)
	{
		if (StringUtils.isEmpty(url))
			return false;
		DownloadTask2 task = BrowserEngine.getInstance().getPluginManager().findTask(url);
		// True when the plugin manager has a task for url with a nonzero file size and a state
		// other than 6.
		if (task != null && task != null && task.getFileSize() != 0 && task.getState() != 6)
			return true;		
		return false;
	}

	boolean tryApplyPatch()
	{
		// Requires upgradeInfo to be set; each check returns false at the first failure, and the
		// unzip must come before the source MD5 check because it fills patchFlags and the MD5
		// fields.
		if (!verifyMd5(downloadFile, upgradeInfo.diffMd5))
			return false;
		if (!unzipPackage())
			return false;
		if (patchFlags == 0)
			return false;
		if (!checkPatchedMd5())
			return false;
		if (!runPatches())
			return false;
		// The callback's onCancel runs once patching has succeeded, before the patched files are
		// verified or installed.
		if (installCallback != null)
			installCallback.onCancel();
		if (checkPatchResult())
		{
			if (x5Manager.installFromDir(tempDir)) {
				installReady = true;
				// A forced update is only marked for a pending install; otherwise the callback
				// completes once and is cleared, and the restart prompt goes through the handler.
				if (forceUpdate) {
					BrowserEngine.getInstance().getSettings().markPendingInstall(true);
				} else {
					if (installCallback != null) {
						installCallback.onComplete();
						installCallback = null;
					}
					handler.post(new Runnable() {
						public void run() {
							upgradeDialog.showAlertDialog(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Id 100 clears installReady and exits the app so that the
									// installed core is used on the next start.
									if (v.getId() == 100) {
										installReady = false;
										BrowserEngine.getInstance().exitApp();
									} else if (v.getId() == 101) {								
									}
								}
							});														
						}
					});
				}
				return true;
			}
		}
		return false;
	}
	
	void loadMd5Properties(InputStream inputStream) throws IOException
	{
		if (inputStream == null)
			return;
		Properties props = new Properties();
		// A key missing from the file leaves its field null, which isSameNonEmpty later rejects.
		props.load(inputStream);
		srcDexMd5 = props.getProperty("src_dex_md5");
		desDexMd5 = props.getProperty("des_dex_md5");
		srcSoMd5 = props.getProperty("src_so_md5");
		desSoMd5 = props.getProperty("des_so_md5");		
	}

	boolean unzipPackage() {
		long unzipStart = System.currentTimeMillis();
		// Clears patchFlags and any leftover tempDir first, so the flags and files describe only
		// this archive.
		patchFlags = 0;
		try {
			if (tempDir.exists())
				FileUtils.delete(tempDir);
			tempDir.mkdirs();
			ZipFile zipFile = new ZipFile(downloadFile);
			try {
				Enumeration entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					extractEntry(zipFile, (ZipEntry) entries.nextElement());
				}
			} finally {
				zipFile.close();
			}
			return true;
		} catch (IOException e) {
			if (tempDir.exists())
				FileUtils.deleteQuietly(tempDir);
		}
		return false;
	}
	
	/**
	 * Hashes the installed dex, through its copy, and the core library, and checks only the files
	 * that patchFlags says will be patched; a flags value other than 1, 2 or 3 fails.
	 */
	boolean checkPatchedMd5()
	{
		if (!x5Manager.isAvailable())
			return false;
		File dex = getWebViewDex();
		File so = x5Manager.getLibraryFile();
		switch (patchFlags)
		{
		case 1:
			return isSameNonEmpty(srcDexMd5, Md5Utils.getMD5(dex));
		case 2:
			return isSameNonEmpty(srcSoMd5, Md5Utils.getMD5(so));			
		case 3:
			if (!isSameNonEmpty(srcDexMd5, Md5Utils.getMD5(dex)))
				return false;
			if (!isSameNonEmpty(srcSoMd5, Md5Utils.getMD5(so)))
				return false;
			return true;
		default:
			return false;
		}		
	}
	
	/**
	 * Checks the files the patches wrote into tempDir against the des MD5s from md5.txt, for the
	 * same flag cases as checkPatchedMd5.
	 */
	boolean checkPatchResult()
	{
		File so = new File(tempDir, "libmttwebcore.so");		
		File dex = new File(tempDir, "classes.dex");
		switch (patchFlags)
		{
		case 1:
			return (dex.exists() && isSameNonEmpty(desDexMd5, Md5Utils.getMD5(dex)));
		case 2:
			return (so.exists() && isSameNonEmpty(desSoMd5, Md5Utils.getMD5(so)));
		case 3:
			if (!dex.exists() || !isSameNonEmpty(desDexMd5, Md5Utils.getMD5(dex)))
				return false;
			if (!so.exists() || !isSameNonEmpty(desSoMd5, Md5Utils.getMD5(so)))
				return false;
			return true;
		default:
			return false;
		}				
	}

	boolean runPatches() {
		boolean result = false;

		long start = System.currentTimeMillis();
		switch (patchFlags) {
		case 1: // dex
			result = applyDexPatch();
			break;
		case 2: // so
			result = applySoPatch();
			break;
		case 3: // dex and so
			// With both flags, the dex is patched first, and if it fails the library patch is
			// skipped by short-circuit evaluation.
			if (applyDexPatch() && applySoPatch())
				result = true;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Writes tempDir/classes.dex from the baseDir copy of the dex; BSPatch returning 0 means
	 * success, and the diff and the copy are deleted whatever the result, leaving the core's own
	 * jar untouched.
	 */
	boolean applyDexPatch() {
		boolean retval = false;
		long start = System.currentTimeMillis();
		File origDex = getWebViewDex();
		File newDex = new File(tempDir, "classes.dex");
		File patchFile = new File(tempDir, "classes.diff");
		if (patchFile.exists() && origDex.exists()) {
			int result = BSPatch.applyPatch(origDex.getAbsolutePath(), newDex.getAbsolutePath(), patchFile.getAbsolutePath());
			patchFile.delete();		
			origDex.delete();
			if (result == 0)
				retval = true;
		}		
		return retval;
	}

	/**
	 * Builds tempDir/libmttwebcore.so from the core's installed library and keeps the original; a
	 * null or missing library makes it return false without patching.
	 */
	boolean applySoPatch() {
		boolean retval = false;
		long start = System.currentTimeMillis();
		File origSo = x5Manager.getLibraryFile();				
		File patchFile = new File(tempDir, "libmttwebcore.diff");
		File newLib = new File(tempDir, "libmttwebcore.so");
		if (patchFile.exists() && (origSo != null) && origSo.exists()) {
			int result = BSPatch.applyPatch(origSo.getAbsolutePath(), newLib.getAbsolutePath(), patchFile.getAbsolutePath());
			patchFile.delete();			
			if (result == 0)
				retval = true;
		}
		return retval;
	}
	
	/**
	 * Forwards only the completion or failure of the task whose url equals the current diffUrl to
	 * the handler; the other callbacks do nothing.
	 */
	class UpdateTaskListener implements TaskListener
	{
		@Override
		public void onTaskCompleted(NetTask netTask) {
			DownloadTask2 task = (DownloadTask2)netTask;
			String url = task.getUrl();
			if (!StringUtils.isEmpty(url))
			{
				if (upgradeInfo != null && url.equals(upgradeInfo.diffUrl))
					handler.sendMessage(handler.obtainMessage(msgTaskDone, task));
			}									
			
		}

		@Override
		public void onTaskCreated(NetTask task) {			
						
		}

		@Override
		public void onTaskExtEvent(NetTask task) {
			
		}

		@Override
		public void onTaskFailed(NetTask netTask) {
			if (netTask instanceof DownloadTask2) {
				DownloadTask2 task = (DownloadTask2) netTask;
				String url = task.getUrl();
				if (!StringUtils.isEmpty(url))
				{
					if (upgradeInfo != null && url.equals(upgradeInfo.diffUrl))
						handler.sendMessage(handler.obtainMessage(msgTaskFailed, task));
				}
			}
		}

		@Override
		public void onTaskProgress(NetTask task) {
	
		}

		@Override
		public void onTaskStarted(NetTask task) {
			if( task instanceof DownloadTask2 ) {
			}
		}		
	}
	
	/**
	 * Removes any earlier listener first so that repeated downloads never leave two listeners
	 * posting the same message.
	 */
	public void registerTaskListener()
	{
		unregisterTaskListener();  // 移除可能未删除的监听
		taskListener = new UpdateTaskListener();
		BrowserEngine.getInstance().getPluginManager().addTaskListener(taskListener);
	}
		
	/**
	 * Returns the cached copy if it still exists; otherwise copies webview_dex.jar from the core's
	 * dex directory to baseDir/classes.dex, and returns null when neither exists.
	 */
	File getWebViewDex()
	{
		File f = null;
		if (webViewDexFile != null && webViewDexFile.exists())
		{
			f = webViewDexFile;
		} else {
			File dexDir = x5Manager.getDexDir();
			File dexJar = new File(dexDir, "webview_dex.jar");
			if (dexJar.exists())
			{
				FileCopyUtils.copyFileToDir(dexJar, baseDir, "classes.dex");
				webViewDexFile = new File(baseDir.getAbsolutePath()+"/classes.dex");
			}				
			f = webViewDexFile;
		}
		return f;
	}
	
	void unregisterTaskListener()
	{
		if (taskListener != null)
		{
			BrowserEngine.getInstance().getPluginManager().removeTaskListener(taskListener);
			taskListener = null;
		}
		
	}

	/**
	 * Deletes the extraction directory, the downloaded archive and the dex copy, then clears
	 * running and posts msgReset so the listener is removed on the handler thread.
	 */
	void cleanUpTempFiles()
	{
		try
		{
			if (tempDir != null && tempDir.exists())
				FileUtils.delete(tempDir);
			if (downloadFile != null && downloadFile.exists())
				downloadFile.delete();
			if (webViewDexFile != null && webViewDexFile.exists())
				webViewDexFile.delete();
			running = false;
			handler.sendEmptyMessage(msgReset);			
		}catch( IOException e ){} 
		
	}

	public boolean isInstallReady() {
		return installReady;
	}
	
	/**
	 * Handles the messages on the looper the manager was built on; msgTaskDone starts patching
	 * from the task's downloaded file.
	 */
	class UpdateHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case msgTaskDone:
				DownloadTask2 task = (DownloadTask2) msg.obj;
				if (task != null) {
					startDownloadFromTask(task);
				}
				break;
			case msgShowPrompt:
				// After a failed patch, a forced update offers the full package sized by fullSize,
				// and id 101 starts both UpgradeInstaller and UpdateDownloader.
				if (forceUpdate) {
					upgradeDialog.showDialog(upgradeInfo.downloadUrl, upgradeInfo.e, upgradeInfo.updateText, upgradeInfo.fullSize,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case 100:
										upgradeDialog.dismissConfirmDialog();
										break;
									case 101:
										// 整包下载
										UpgradeInstaller.getInstance().startDownload(upgradeInfo);
										UpdateDownloader.getInstance().startDownload(upgradeInfo, null, true);
										// 关闭弹窗
										upgradeDialog.dismissConfirmDialog();
										break;
									}
								}
							});
				} else {
					// In the non-forced case, id 100 starts the full download and id 101 only
					// closes and releases the patch dialog.
					noticeView.showPatchDialog(new View.OnClickListener() {

						public void onClick(View v) {
							if (v.getId() == 100) {
								// 整包下载
								if (upgradeInfo != null) {
									noticeView.dismissPatchDialog();
									noticeView.release();
									UpgradeInstaller.getInstance().startDownload(upgradeInfo);
									UpdateDownloader.getInstance().startDownload(upgradeInfo, null, true);
								}
							} else if (v.getId() == 101) {
								noticeView.dismissPatchDialog();
								noticeView.release();
							}
						}
					}, upgradeInfo.fullSize);
				}
				// The install callback learns of the failure with the full package size after
				// either dialog is shown.
				if (installCallback != null)
					installCallback.onError(upgradeInfo.fullSize);
				break;
			case msgReset:
				unregisterTaskListener();
				break;
			}
		}
	}
}
