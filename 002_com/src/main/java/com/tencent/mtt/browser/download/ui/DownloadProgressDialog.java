/*
 * Dialog that reports an APK download's progress, either by a timer-driven fake count or by
 * listening to download task events. Outcomes go to uiHandler as messages: what=3 on each fake
 * tick, what=1 on completion and what=2 on failure. show() starts the chosen mode's work.
 * dismiss() stops the loading view and the timer and, in dialogMode, removes the listener
 * registration. uiHandler, progressView and monitoredTask are used without null checks, so each
 * must be set before the path that reads it.
 */
package com.tencent.mtt.browser.download.ui;

import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.appdownload.AppTreasureDownloader;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadProgressDialog extends CommonDialog implements TaskListener {
	private LoadingView progressView;
	private DownloadTask2 monitoredTask;

	private Timer refreshTimer;

	private Handler uiHandler;
	private int progress;

	/**
	 * showMode picks what show() does. pageMode runs a timed fake progress; dialogMode listens to
	 * real task events. With the default 0, show() does neither.
	 */
	private int showMode = 0;
	private final static int dialogMode = 1;
	private final static int pageMode = 2;

	
	protected DownloadProgressDialog() {
		super(null, null, null, null);
	}

	public void startFakeProgress() {
		// progress resets even if a timer is already running, so a second call restarts the count
		// on the same timer instead of adding another timer.
		progress = 0;
		// A timer is created when none is running and is a daemon. It ticks every 100 ms from the start. Ticks 1
		// to 10 send what=3 while progress is 10 to 100. Tick 11 (progress 110) sends what=1,
		// opens the APK and cancels the timer.
		if (refreshTimer == null) {
			final Timer timer = new Timer("DownloadRefreshTimer", true);
			refreshTimer = timer;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					progress += 10;
					if(progress <= 100){
						// uiHandler must be set before startFakeProgress() runs; it is used from the
						// timer thread.
						Message message = uiHandler.obtainMessage();
						message.what = 3;
						uiHandler.sendMessage(message);					
					}else{
						Message message = uiHandler.obtainMessage();
						message.what = 1;
						uiHandler.sendMessage(message);
					    AppTreasureDownloader.getInstance().openDownloadedApk(AppTreasureDownloader.TYPE_APK);
						timer.cancel();
						// The field is cleared only if it still holds this timer, so a newer timer
						// started after a dismiss is not lost.
						if (refreshTimer == timer) {
							refreshTimer = null;
						}
					}
				}
			}, 0, 100);
		}

	}

	@Override
	public void dismiss() {
		if (progressView != null) {
			progressView.stopLoading();
		}
		// Cancelling and nulling the field lets a later startFakeProgress create a fresh timer.
		Timer timer = refreshTimer;
		if (timer != null) {
			timer.cancel();
			refreshTimer = null;
		}
		super.dismiss();
		// Mirrors the addTaskListener call in show(), which happens only in dialogMode.
		if (showMode == dialogMode) {
			BrowserEngine.getInstance().getPluginManager().removeTaskListener(this);
		}
	}

	@Override
	public void onTaskCompleted(NetTask task) {
		if (task instanceof DownloadTask2) {
			DownloadTask2 downloadTask = (DownloadTask2) task;
			// Events for other tasks are ignored by comparing task ids; monitoredTask must be set
			// before any event arrives.
			if (downloadTask.getTaskId() == monitoredTask.getTaskId()) {
				Message message = uiHandler.obtainMessage();
				message.what = 1;
				uiHandler.sendMessage(message);
				// The path is the folder, "/" and the file name, e.g. "/sdcard/dl" and "a.apk"
				// give "/sdcard/dl/a.apk".
				FileOpenHelper.openFileFromPath(downloadTask.getFileFolderPath() + "/" + downloadTask.getFileName(), 3);
			}
		}
	}

	@Override
	public void onTaskCreated(NetTask task) {
	}

	@Override
	public void onTaskExtEvent(NetTask task) {
	}

	@Override
	public void onTaskFailed(NetTask task) {
		if (task instanceof DownloadTask2) {
			DownloadTask2 downloadTask = (DownloadTask2) task;
			if (downloadTask.getTaskId() == monitoredTask.getTaskId()) {
				Message message = uiHandler.obtainMessage();
				message.what = 2;
				uiHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onTaskProgress(NetTask task) {
		if (task instanceof DownloadTask2) {
			DownloadTask2 downloadTask = (DownloadTask2) task;
			if (downloadTask.getTaskId() == monitoredTask.getTaskId()) {
				// The task's own progress value is drawn straight into progressView.
				progressView.setProgress(downloadTask.getProgress());
				progressView.invalidate();
			}
		}
	}

	@Override
	public void onTaskStarted(NetTask task) {
	}

	@Override
	public void show() {
		super.show();
		if (showMode == pageMode) {
			startFakeProgress();
		} else if (showMode == dialogMode) {
			BrowserEngine.getInstance().getPluginManager().addTaskListener(this);
			// The listener is registered first; then the progress view is reset to 0 and starts
			// loading.
			AppTreasureDownloader.getInstance().openDownloadedApk(AppTreasureDownloader.TYPE_APK);
			progressView.setProgress(0);
			progressView.startLoading();

		}
	}
}
