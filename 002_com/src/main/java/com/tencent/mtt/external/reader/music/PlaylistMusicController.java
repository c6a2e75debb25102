/*
 * Plays local files, either a given list starting at an index or a single path wrapped in a
 * one-item list. Both constructors set fileList, currentIndex and playbackState before
 * setupReader, because reload reads them straight away. Control actions pause playback and pass
 * the current path to the host before its primary or secondary action.
 */
package com.tencent.mtt.external.reader.music;

import android.content.Context;

import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.external.reader.PlaybackState;
import com.tencent.mtt.external.reader.ReaderFunctionWindow;
import com.tencent.mtt.external.reader.ReaderView;

import java.util.ArrayList;

public class PlaylistMusicController extends MusicPlayerController2 {

	public PlaylistMusicController(Context context,
			ReaderFunctionWindow readerHost, ArrayList<FSFileInfo> fileList,
			int currentIndex, PlaybackState playbackState) {

		this.fileList = fileList;
		this.currentIndex = currentIndex;
		this.playbackState = playbackState;

		setupReader(context, readerHost);
	}

	public PlaylistMusicController(Context context, String filePath,
			ReaderFunctionWindow readerHost, PlaybackState playbackState) {
		FSFileInfo qbFile = new FSFileInfo();
		qbFile.filePath = filePath;

		fileList = new ArrayList<FSFileInfo>();
		fileList.add(qbFile);

		currentIndex = 0;

		this.playbackState = playbackState;

		setupReader(context, readerHost);
	}

	private void setupReader(Context context, ReaderFunctionWindow readerHost) {
		this.context = context;
		this.rootView = new ReaderView(context);

		this.readerHost = readerHost;

		initPanel();
		// initPanel must come first, since the player callbacks and onAfterLoad use the panel and
		// the host.
		reload();
	}

	@Override
	public void onControlAction(int type) {
		if (type == 1) {
			pauseForUi();
			// The host receives the current file's path before it acts, so the action applies to
			// the track now loaded.
			readerHost.setCurrentFile(fileList.get(currentIndex).filePath);
			readerHost.onPrimaryAction();
		} else if (type == 2) {
			this.pauseForUi();
			readerHost.setCurrentFile(fileList.get(currentIndex).filePath);
			readerHost.onSecondaryAction();
		}

		else if (type == 6) {
			readerHost.closeWindow();
		} else if (type == 4) {
			resumeFromUi();
		}

	}

	@Override
	public void destroy() {
		super.destroy();

		// Clears the static active-player field held by ReaderFunctionWindow, and then reports the
		// final stat.
		ReaderFunctionWindow.activePlayer = null;

		this.playbackState.reportStat(true);
	}

	@Override
	protected void onAfterLoad() {
		if (fileList != null && fileList.size() > 0) {
			FSFileInfo item = fileList.get(currentIndex);
			readerHost.setCurrentFile(item.filePath);
			readerHost.setSubtitleText((String) null);

			readerHost.refreshTitleBar();
			readerHost.updateLocalMode();
		}
	}
}
