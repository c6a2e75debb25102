/*
 * Wraps one player from VideoPlayerManager for a single path, together with an Id3TagReader that
 * supplies title, artist, album and cover art. The constructor parses the tags, records the
 * extension and decode type in the shared PlaybackState, and starts a preload. It throws when no
 * player can be created, and loadCurrent catches that to show its dialog. Playback calls do
 * nothing once release has cleared the player.
 */
package com.tencent.mtt.external.reader.music;

import android.content.Context;

import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.external.reader.PlaybackState;
import com.tencent.mtt.video.browser.export.player.IMusicEvent;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;

public class MusicPlayerWrapper {
	private IMusicEvent listener = null;
	private Id3TagReader tagParser = null;
	private Context context = null;

	private String path = null;
	private String fileExt = null;

	IMusicPlayer player = null;

	private PlaybackState playbackState = null;

	MusicPlayerWrapper(Context context, String path, IMusicEvent listener, PlaybackState playbackState) throws Exception {
		this.listener = listener;
		this.context = context;
		this.path = path;
		this.playbackState = playbackState;

		initTagParser();

		fileExt = FileUtils.getFileExt(this.path);
		this.playbackState.fileExt = fileExt;

		// A null player aborts construction with an exception, so callers never receive a wrapper
		// without a player.
		player = VideoPlayerManager.getInstance().createMusicPlayer(context);
		if (player == null) {
			throw new RuntimeException("failed to load music player");
		}

		player.setMusicPath(path);
		player.setEvent(listener);

		// Compressed formats are preloaded only on a supported CPU. Otherwise the listener gets
		// onMusicError(3, 0) synchronously, inside this constructor. No preload happens and
		// decodeType stays unchanged.
		if (FileOpenHelper.isCompressedAudioExt(fileExt)) {
			if (!CpuInfoUtils.isSupportedCPU()) {
				if (this.listener != null) {
					this.listener.onMusicError(3, 0);
				}
			} else {
				player.preLoad(true);
				this.playbackState.decodeType = 5;
			}
		} else {
			player.preLoad(false);
			this.playbackState.decodeType = 6;
		}
	}

	private void initTagParser() {
		tagParser = new Id3TagReader(path);
		tagParser.parse();
	}

	public void start() {
		if (player != null) {
			player.start();
		}
	}

	public void seekTo(int timeMs) {
		if (player != null) {
			player.seekTo(timeMs);
		}
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
		}
	}

	public boolean isPlaying() {
		return player != null ? player.isPlaying() : false;
	}

	public String getTitle() {
		return tagParser.getFrameText("TIT2", "UTF-8");
	}

	public byte[] getAlbumArt() {
		return tagParser.getPicture();
	}

	public String getArtist() {
		return tagParser.getFrameText("TPE1", "UTF-8");
	}

	public String getAlbum() {
		return tagParser.getFrameText("TALB", "UTF-8");
	}

	public void release() {
		// The event listener is detached before release, so the released player sends no further
		// callbacks to the controller.
		listener = null;

		if (player != null) {
			player.setEvent(null);

			player.release();
			player = null;
		}

		tagParser = null;
	}

	public int getPosition() {
		int currentPos = 0;

		if (player != null) {
			try {
				// Errors from the player are swallowed and the position reads as 0.
				currentPos = player.getCurrentPosition();
			} catch (Exception e) {
			}
		}

		return currentPos;
	}

	public int getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	public void loadLocal() {
		if (player != null) {
			// Mode 1 is the local load, which the controller's dialogs choose when wonderPlayer is
			// true.
			player.loadOrDownlad(1);
		}
	}

	public void loadRemote() {
		if (player != null) {
			// playerMode 0 is kept by onPrepareFinished, which rewrites only non-zero modes to 1.
			playbackState.playerMode = 0;
			player.loadOrDownlad(2);
		}
	}
}
