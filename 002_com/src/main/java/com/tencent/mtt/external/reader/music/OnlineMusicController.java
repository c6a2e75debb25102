/*
 * Plays one track fetched from sourceUrl. The constructor shows the loading panel and starts a
 * MusicDownloader. On success the downloaded path becomes a one-item fileList that the inherited
 * reload plays, and on failure status 5 and the error code are reported. Control actions pause and
 * hand off to the host, save a copy into the download folder, resume, or close the window.
 */
package com.tencent.mtt.external.reader.music;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.external.reader.MusicDownloader;
import com.tencent.mtt.external.reader.PlaybackState;
import com.tencent.mtt.external.reader.ReaderFunctionWindow;
import com.tencent.mtt.external.reader.ReaderView;

import java.io.File;
import java.util.ArrayList;

public class OnlineMusicController extends MusicPlayerController2 implements
		MusicDownloader.MusicDownloadListener {

	private MusicDownloader downloader = null;
	private String sourceUrl = null;

	/**
	 * Save throttle: canStart goes false after a save and comes back when the delayed pendingMsgId
	 * message arrives 500 ms later.
	 */
	boolean canStart = true;
	int pendingMsgId = 1;

	private Handler uiHandler = new Handler() {
		// dispatchMessage is overridden, so handleMessage is skipped and only the throttle flag is
		// touched.
		public void dispatchMessage(Message message) {
			if (pendingMsgId == message.what) {
				canStart = true;
			}
		}
	};

	public OnlineMusicController(Context context,
			ReaderFunctionWindow readerHost, String sourceUrl,
			PlaybackState playbackState) {
		this.context = context;
		this.rootView = new ReaderView(context);

		this.readerHost = readerHost;
		this.sourceUrl = sourceUrl;
		this.playbackState = playbackState;

		this.readerHost.updateOnlineMode();
		this.readerHost.setToolbarVisible(false, false);

		initPanel();
		if (panel != null) {
			panel.showLoading();
		}

		startDownload();
	}

	private void startDownload() {
		// Any earlier download is cancelled, so a refresh never leaves two downloaders reporting
		// to this controller.
		if (downloader != null) {
			downloader.cancel();
		}

		downloader = new MusicDownloader(sourceUrl, this);
	}

	@Override
	public void onControlAction(int type) {
		if (type == 2) {
			pauseForUi();
			readerHost.onPrimaryAction();
		} else if (type == 1) {
			// Repeated save taps within 500 ms are ignored.
			if (canStart) {
				saveToDownloads();

				canStart = false;
				uiHandler
						.sendMessageDelayed(uiHandler.obtainMessage(pendingMsgId),
								500);
			}
		} else if (type == 4) {
			resumeFromUi();
		}

		else if (type == 6) {
			readerHost.closeWindow();
		}
	}

	@Override
	public void onDownloadSuccess(String filePath) {
		playbackState.status = 0;
		playbackState.errorCode = 0;

		FSFileInfo qbFile = new FSFileInfo();
		qbFile.filePath = filePath;

		// A fresh one-item list replaces any earlier one, and index 0 is reset before reload.
		fileList = new ArrayList<FSFileInfo>();
		fileList.add(qbFile);
		currentIndex = 0;

		if (panel != null) {
			panel.showPlayer();
		}

		this.readerHost.setToolbarVisible(true, true);
		reload();
	}

	@Override
	public void onDownloadFailed(int error) {
		playbackState.status = 5;
		playbackState.errorCode = error;
		this.playbackState.reportStat(false);

		if (panel != null) {
			panel.showPlayState(1);
		}
	}

	@Override
	public void onPlayProgress(int progress, int totalSize) {
		updateProgressDisplay(progress, totalSize);
	}

	@Override
	public void destroy() {
		super.destroy();

		if (downloader != null) {
			downloader.cancel();
		}

		// The stat is reported after super.destroy has released the player and stopped the timer.
		this.playbackState.reportStat(true);
	}

	@Override
	public void onRefresh() {
		if (panel != null) {
			panel.showLoading();
		}

		startDownload();
	}

	@Override
	protected void onAfterLoad() {
		if (fileList != null && fileList.size() > 0) {
			FSFileInfo item = fileList.get(currentIndex);
			readerHost.setCurrentFile(item.filePath);
			readerHost.setSubtitleText((String) null);

			readerHost.refreshTitleBar();
			readerHost.updateOnlineMode();
		}
	}
	
	public void saveToDownloads() {
		String fullPath = fileList.get(currentIndex).filePath;
		String dirPath = BrowserFileHelper.getAppDownloadDir().getAbsolutePath();
		
		File srcFile = new File(fullPath);
		
		String fileName = srcFile.getName();
		// A leading dot is dropped, so ".abc.mp3" is saved as "abc.mp3", and renameFileIfExist
		// supplies the final name in the download folder.
		if (fileName.startsWith(".")) {
			fileName = srcFile.getName().substring(1);
		}
		
		fileName = FileUtils.renameFileIfExist(dirPath, fileName);
		fullPath = dirPath + File.separator + fileName;
		BrowserFileHelper.saveFileWithToastB(srcFile.getAbsolutePath(), fullPath);
		
	}
}
