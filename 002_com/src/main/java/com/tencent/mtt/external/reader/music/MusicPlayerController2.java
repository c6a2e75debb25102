/*
 * Plays audio files from a list through one player at a time, linking a MusicPlayerView panel, a
 * MusicPlayerController control bar, the reader host window and a MusicPlayerWrapper. Subclasses
 * set context, rootView, readerHost, playbackState and fileList, then call initPanel before
 * reload. reload drops the current player, builds a new wrapper for the file at currentIndex, and
 * then calls the onAfterLoad hook. Download and prepare callbacks are turned into messages for
 * handler, which updates the panel, and a Timer posts a progress tick every 250 ms while playing.
 * Pauses caused by the UI and by phone calls are tracked in separate flags, so each resume
 * restarts only playback that it paused itself.
 */
package com.tencent.mtt.external.reader.music;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.ui.dialog.CommonDialog.HeaderStyle;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.external.reader.PlaybackState;
import com.tencent.mtt.external.reader.ReaderFunctionWindow;
import com.tencent.mtt.external.reader.ReaderPlaybackCallback;
import com.tencent.mtt.video.browser.export.player.IMusicEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayerController2 implements ConnectivityListener,
		ReaderPlaybackCallback, MusicPlayerView.PlayerListener, IMusicEvent {

	protected FrameLayout rootView = null;

	protected Context context = null;

	protected MusicPlayerWrapper musicPlayer = null;

	protected ReaderFunctionWindow readerHost = null;

	protected Timer progressTimer = null;

	protected PlaybackState playbackState = null;

	protected int currentIndex = 0;
	protected ArrayList<FSFileInfo> fileList = null;

	protected MusicPlayerView panel = null;

	/**
	 * Message codes read by handler: the progress timer sends msgUpdateProgress, and the download
	 * and prepare callbacks send the others.
	 */
	final int msgUpdateProgress = 1;
	final int msgBufferProgress = 2;
	final int msgDownloadProgress = 3;
	final int msgPrepareFinished = 4;
	final int msgDownloadStart = 5;

	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves the panel work to
	 * handler.
	 */
	private class ProgressTimerTask extends TimerTask {
		public void run() {
			Message message = new Message();
			message.what = msgUpdateProgress;
			handler.sendMessage(message);
		}
	}

	/**
	 * When true, onMusicPrepare starts playback as soon as the player is ready; onTogglePlay flips
	 * it while no player exists.
	 */
	private boolean autoStart = true;
	/**
	 * Set only when pauseForUi actually paused a playing track, so resumeFromUi does not start a
	 * track the user had paused.
	 */
	private boolean pausedByUi = false;
	private boolean pausedByCall = false;

	@Override
	public void onSizeChanged(int width, int height) {
		if (panel != null) {
			// A square size (width == height) gets the vertical layout.
			if (width > height) {
				panel.setHorizontalLayout();
			} else {
				panel.setVerticalLayout();
			}
		}
	}
	
	private void releasePlayer() {
		if (musicPlayer != null) {
			musicPlayer.release();
			musicPlayer = null;
		}

	}

	@Override
	public void onControlAction(int type) {

	}

	public Boolean isPlayingNow() {
		if (musicPlayer != null) {
			return musicPlayer.isPlaying();
		}

		return false;
	}

	@Override
	public void onBroadcast(Intent intent) {
		if (intent != null && intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			// Call state 0 (idle) resumes playback and 1 (ringing) pauses it; every other state,
			// such as off-hook, leaves playback as it is.
			switch (((TelephonyManager) context.getSystemService("phone")).getCallState()) {
			case 0:
				resumeAfterCall();
				break;
			case 1:
				pauseForCall();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Throughout this class panel.setPlaying(true) goes with pausing and setPlaying(false) with
	 * starting, and this method follows the same pairing.
	 */
	private void pauseForCall() {
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			panel.setPlaying(true);
			musicPlayer.pause();
			cancelProgressTimer();

			// Set only if something was playing, so an idle broadcast after a call does not start
			// a track that was already paused.
			pausedByCall = true;
		}

		controlBar.sendPlayState(isPlayingNow());
	}

	private void resumeAfterCall() {
		if (musicPlayer != null && pausedByCall) {
			panel.setPlaying(false);
			musicPlayer.start();
			startProgressTimer();
		}

		// Cleared in every case, so a second idle broadcast has no effect.
		pausedByCall = false;
		controlBar.sendPlayState(isPlayingNow());
	}

	/**
	 * Shown when building the wrapper throws in loadCurrent; the button with id 100 closes the
	 * whole reader window.
	 */
	private void showRemoveDialog() {
		DialogBuilder dialogBuilder = new DialogBuilder();
		dialogBuilder.setButton1(
				context.getResources().getString(R.string.bd),
				ButtonType.GREEN);

		final CommonDialog dialog = dialogBuilder.build();
		dialog.setClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case 100:
					readerHost.closeWindow();
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		dialog.addCenteredText(
				context.getResources().getString(R.string.ak2), true);

		dialog.show();
	}

	public void stopPlayback() {
		if (musicPlayer != null) {
			musicPlayer.stop();
		}
	}

	/**
	 * Example: "/sdcard/.song.mp3" becomes ".song" and then "song". The leading dot is dropped
	 * only when an extension was found, and a name with no dot is returned unchanged.
	 */
	private String stripExtension(String path) {
		String fileName = FileUtils.getFileName(path);

		int position = fileName.lastIndexOf(".");
		if (position != -1) {
			fileName = fileName.substring(0, position);

			if (fileName != null && fileName.startsWith(".")) {
				fileName = fileName.substring(1);
			}
		}

		return fileName;
	}

	private void updateIndexText() {
		int total = 0;
		if (fileList != null) {
			total = fileList.size();
		}

		// The index is shown 1-based, so index 0 in a list of 3 gives "1/3".
		readerHost.setIndexText(currentIndex + 1 + "/" + total);
	}

	private void cancelProgressTimer() {
		if (progressTimer != null) {
			// The field is nulled after cancel, so startProgressTimer always schedules on a new
			// Timer.
			progressTimer.purge();
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	private void startProgressTimer() {
		// Cancelling first keeps at most one timer ticking, even when start is called twice in a
		// row.
		cancelProgressTimer();

		progressTimer = new Timer();
		try {
			progressTimer.schedule(new ProgressTimerTask(), 250,
					250);
		} catch (Error e) {
			// If scheduling throws an Error, the field is cleared so later cancels skip this
			// timer, and progress stops updating until the next start.
			progressTimer = null;
			System.gc();

		}
	}

	private void loadCurrent() {
		updateIndexText();

		if (fileList != null && fileList.size() > 0) {
			// The list can shrink when missing files are removed, so the index is clamped to the
			// last valid element.
			if (currentIndex > fileList.size() - 1) {
				currentIndex = fileList.size() - 1;
			}

			FSFileInfo item = fileList.get(currentIndex);

			if (item != null && item.filePath != null) {
				if (!new File(item.filePath).exists()) {
					// A missing file is dropped from the list and no player is created, so
					// musicPlayer stays null after reload until another track is loaded.
					fileList.remove(item);
				} else {
					this.playbackState.setPath(item.filePath);
					
					try {
						// Set before the constructor runs, so getTrackTitle can fall back to this
						// path even when construction throws.
						currentPath = item.filePath;
						musicPlayer = new MusicPlayerWrapper(context, item.filePath,
								this, playbackState);
					} catch (Exception e) {
						showRemoveDialog();
					}
				}
			}
		}
	}

	public void onNext() {
		if (fileList.size() > 0) {
			// Wraps around: index 2 in a list of 3 goes to 0. An empty list keeps the index and
			// still reloads.
			currentIndex = (currentIndex + 1) % fileList.size();
		}

		reload();
	}

	public void onPrevious() {
		if (fileList.size() > 0) {
			// Adding the size before the modulo keeps the result non-negative: index 0 in a list
			// of 3 gives (0 - 1 + 3) % 3 = 2.
			currentIndex = (currentIndex - 1 + fileList.size()) % fileList.size();
		}

		reload();
	}

	public int getPlaybackMode() {
		return 0;
	}

	public void onActivate() {

	}

	public boolean isFullScreen() {
		return false;
	}

	public void onTogglePlay() {
		if (musicPlayer != null) {
			if (musicPlayer.isPlaying()) {
				panel.setPlaying(true);
				musicPlayer.pause();
				cancelProgressTimer();
			} else {
				panel.setPlaying(false);
				musicPlayer.start();
				startProgressTimer();
			}
		} else {
			// With no player yet, only the autoStart choice is recorded, and onMusicPrepare
			// applies it once the player is ready.
			this.panel.setPlaying(autoStart);
			autoStart = !autoStart;
		}
		controlBar.sendPlayState(isPlayingNow());
	}

	public void onRetry() {
		if (musicPlayer != null) {
			musicPlayer.loadRemote();
		}
	}

	public void onRefresh() {

	}

	public void onSeekTo(int progress) {
		if (musicPlayer != null) {
			// Progress is a percentage of the duration. Example: 50 of 200000 ms seeks to 100000
			// ms, shown as "01:40" of "03:20".
			if (progress > 100) {
				progress = 100;
			}

			int duration = musicPlayer.getDuration();
			int seekPos = duration * progress / 100;

			musicPlayer.seekTo(seekPos);

			if (panel != null) {
				panel.setCurrentTime(formatTime(seekPos / 1000));
				panel.setTotalTime(formatTime(duration / 1000));
			}
		}
	}

	protected void updateProgressDisplay(int progress, int totalSize) {
		if (panel != null) {
			panel.totalSize = totalSize;
			panel.setProgress(progress);
		}
	}

	public void onDownloadProgress(int progress) {
		Message message = handler.obtainMessage(msgDownloadProgress);
		message.arg1 = progress;

		handler.sendMessage(message);
	}

	public void onDownloadStart(int totalSize) {
		Message message = handler.obtainMessage(msgBufferProgress);
		message.arg1 = totalSize;

		handler.sendMessage(message);
	}

	public void onDownloadWillStart() {
		Message message = handler.obtainMessage(msgDownloadStart);

		handler.sendMessage(message);
	}

	public void destroy() {
		cancelProgressTimer();

		handler.removeMessages(msgUpdateProgress);
		// Removes every pending message and posted runnable, including a queued dialog from
		// onNeedDownloadWonderPlayer.
		handler.removeCallbacksAndMessages(null);

		if (controlBar != null) {
			controlBar.disconnectService();
		}

		releasePlayer();
		// Assumes initPanel has run, because panel is dereferenced without a check.
		panel.setListener(null);

		BrowserEngine.getInstance().getBrowserLoader().removeListener(this);
	}

	protected void setProgressPercent(int progress) {
		if (panel != null) {
			panel.setLoadingProgress(progress);
		}
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Created with the field, so its messages run on the looper of the thread that builds the
	 * controller.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgUpdateProgress:
				updateProgress();
				break;
			case msgBufferProgress:
				int totalSize = msg.arg1;
				if (panel != null) {
					panel.setTotalSize(totalSize);
				}
				break;
			case msgDownloadProgress:
				int progress = msg.arg1;
				if (panel != null) {
					panel.setProgress(progress);
				}
				break;
			case msgPrepareFinished:
				int ret = msg.arg1;
				if (panel != null) {
					panel.showPlayState(ret);
				}
				break;
			case msgDownloadStart:
				if (panel != null) {
					panel.showUnavailable();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Takes seconds. Under an hour it returns "mm:ss", so 125 gives "02:05". 3725 gives hour 1,
	 * min 2 and sec 3725 - 3600 - 120 = 5, which is "01:02:05". Any hour count above 99 returns
	 * "99:59:59".
	 */
	public String formatTime(int time) {
		if (time <= 0) {
			return "00:00";
		}

		int min = time / 60;
		if (min < 60) {
			int sec = time % 60;
			return padTwoDigits(min) + ":" + padTwoDigits(sec);
		}

		int hour = min / 60;
		if (hour > 99) {
			return "99:59:59";
		}

		min = min % 60;
		int sec = time - hour * 3600 - min * 60;
		return padTwoDigits(hour) + ":" + padTwoDigits(min) + ":"
				+ padTwoDigits(sec);
	}

	public String padTwoDigits(int num) {
		// Pads only 0 to 9; negative values and values of 10 or more are printed as they are.
		return (num < 10 && num >= 0) ? "0" + Integer.toString(num) : num + "";
	}

	void updateProgress() {
		if (panel != null && musicPlayer != null) {
			int currentPosition = musicPlayer.getPosition();
			currentPosition = (int) (currentPosition / 1000);
			int totalPosition = musicPlayer.getDuration();
			totalPosition = (int) (totalPosition / 1000);

			panel.setCurrentTime(formatTime(currentPosition));
			panel.setTotalTime(formatTime(totalPosition));

			if (totalPosition <= 0) {
				setProgressPercent(0);
			} else {
				// Integer percentage of whole seconds: 90 s of 200 s gives 45. A zero duration
				// shows 0 instead of dividing by zero.
				setProgressPercent(currentPosition * 100 / totalPosition);
			}
		}
	}

	protected void initPanel() {
		// Needs context and rootView set beforehand. The control bar is created here, and the
		// pause and resume methods use it without a null check.
		controlBar = new MusicPlayerController(context, this);
		BrowserEngine.getInstance().getBrowserLoader().addListener(this);

		panel = new MusicPlayerView(context);
		if (BrowserEngine.getInstance().getScreenWidth() > BrowserEngine
				.getInstance().getScreenHeight()) {
			panel.setHorizontalLayout();
		} else {
			panel.setVerticalLayout();
		}

		panel.setListener(this);

		ViewGroup panelView = panel.getView();
		if (panelView != null) {
			rootView.addView(panelView);
		}
	}

	protected void reload() {
		// Stops the ticks before the player is released, and onAfterLoad runs last so subclasses
		// see the new index and player.
		cancelProgressTimer();

		releasePlayer();
		loadCurrent();

		onAfterLoad();
	}

	protected void onAfterLoad() {

	}

	protected MusicPlayerController controlBar = null;
	private String currentPath = null;

	public void pauseForUi() {
		if (musicPlayer != null && musicPlayer.isPlaying()) {
			pausedByUi = true;
			panel.setPlaying(true);
			musicPlayer.pause();
			cancelProgressTimer();
		}
		controlBar.sendPlayState(isPlayingNow());
	}

	public void resumeFromUi() {
		if (musicPlayer != null && pausedByUi) {
			panel.setPlaying(false);
			musicPlayer.start();
			startProgressTimer();
		}

		pausedByUi = false;
		controlBar.sendPlayState(isPlayingNow());
	}

	public String getAlbumName() {
		return musicPlayer != null ? musicPlayer.getAlbum() : null;
	}

	public String getTrackTitle() {
		// Title comes from the tag first, then from the file name without its extension, then from
		// a string resource.
		String titleInTag = musicPlayer != null ? musicPlayer.getTitle() : null;
		if (TextUtils.isEmpty(titleInTag)) {
			if (!TextUtils.isEmpty(currentPath)) {
				titleInTag = stripExtension(currentPath);
			} else {
				titleInTag = ResourceHelper
						.getStringById(R.string.akv);
			}
		}

		return titleInTag;
	}

	public String getArtistName() {
		return musicPlayer != null ? musicPlayer.getArtist() : null;
	}

	public byte[] getCoverArt() {
		return musicPlayer != null ? musicPlayer.getAlbumArt() : null;
	}

	public void onMusicBufferingUpdate(int percent) {

	}

	public void onMusicCompletion() {
		// Advancing with wrap-around makes the list loop, and a one-item list repeats its track.
		onNext();
	}

	public void onMusicError(int type, int error) {
		playbackState.status = 4;
		this.playbackState.reportStat(false);
	}

	public void onMusicPrepare() {
		playbackState.status = 1;
		this.playbackState.reportStat(false);

		if (controlBar != null) {
			controlBar.updateNotification();
		}

		if (panel != null && musicPlayer != null) {
			// The panel gets a file-name title first, then the tag title, artist, album and cover
			// from the wrapper.
			FSFileInfo qbFile = fileList.get(currentIndex);

			if (qbFile != null && qbFile.filePath != null) {
				String title = stripExtension(qbFile.filePath);
				panel.setDefaultTitle(title);
			}

			if (autoStart) {
				musicPlayer.start();
				panel.setPlaying(false);
			}

			setProgressPercent(0);

			panel.showPlayer();

			panel.setCurrentTime(formatTime(0));
			panel.setTotalTime(formatTime(musicPlayer.getDuration() / 1000));

			panel.setTitle(musicPlayer.getTitle());
			panel.setSubtitle(musicPlayer.getArtist(), musicPlayer.getAlbum());

			byte[] coverBytes = musicPlayer.getAlbumArt();
			panel.setCoverBytes(coverBytes);
		}
		// The timer starts even when autoStart is false, so the time display keeps refreshing
		// while paused.
		startProgressTimer();
	}

	public void onMusicSeekCompletion(int arg0) {

	}

	public void onNeedDownloadWonderPlayer(String filefmt, final String reason,
			final boolean wonderPlayer) {

		final PlaybackState state = this.playbackState;
		// Posted so the dialog is built and shown on handler's thread.
		handler.post(new Runnable() {
			public void run() {
				CommonDialog dialog = new CommonDialog(context, null,
						ResourceHelper.getStringById(R.string.sm),
						ButtonType.GREEN, ResourceHelper
								.getStringById(R.string.be),
						ButtonType.DEFAULT, null, ButtonType.DEFAULT,
						HeaderStyle.WHITE_WITHOUT_HEADER, true,
						(byte) 101, -1) {
					public boolean onKeyDown(int keyCode, KeyEvent event) {
						// Back behaves like button 101: when wonderPlayer is true it tries the
						// local load, otherwise it reports the stat and shows the reason as an
						// error.
						if (KeyEvent.KEYCODE_BACK == keyCode) {
							if (panel != null) {
								if (wonderPlayer && musicPlayer != null) {
									musicPlayer.loadLocal();
								} else {
									state.reportStat(false);
									panel.showError(reason);
								}
							}
						}
						return super.onKeyDown(keyCode, event);
					}
				};

				dialog.setClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case 100:
							// Button 100 asks the player to load remotely, which also sets
							// playerMode to 0.
							if (musicPlayer != null)
								musicPlayer.loadRemote();
							break;
						case 101:
							if (wonderPlayer && musicPlayer != null) {
								musicPlayer.loadLocal();
							} else {
								if (panel != null) {
									state.reportStat(false);
									panel.showError(reason);
								}
							}
							break;
						default:
							break;
						}
					}
				});
				dialog.setCenterText(true);
				dialog.setTitleBold(false);

				String dialogText = wonderPlayer ? context.getResources()
						.getString(R.string.ake, filefmt, reason)
						: context.getResources().getString(R.string.akd,
								filefmt, reason);
				dialog.addCenteredText(dialogText, true);

				dialog.show();
			}
		});
	}

	public void onPrepareFinished(int ret, int audioStatusCode) {
		// Any non-zero mode is normalised to 1, while mode 0 set by loadRemote is kept.
		if (playbackState.playerMode != 0) {
			playbackState.playerMode = 1;
		}

		playbackState.status = 0;
		playbackState.errorCode = 0;

		// ret 0 counts as success with status 1, and any other value except 12 records status 2
		// with audioStatusCode and reports it.
		if (ret == 0) {
			playbackState.status = 1;
			playbackState.errorCode = 0;
		} else if (ret != 12) {
			// result 12 is not reported as a failure
			playbackState.status = 2;
			playbackState.errorCode = audioStatusCode;

			playbackState.reportStat(false);
		}

		Message message = handler.obtainMessage(msgPrepareFinished);
		message.arg1 = ret;

		handler.sendMessage(message);
	}
}
