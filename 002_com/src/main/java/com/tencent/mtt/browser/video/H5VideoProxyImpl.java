/*
 * Process-wide singleton that sits between the browser and its video players: it holds the current
 * player and the H5VideoInfo being played, starts playback for page videos, and replays history
 * entries. startPlay reuses the held player when it gets the same info object again, and otherwise
 * exits that player and creates a new one through VideoPlayerManager. playVideoById and
 * resumeHistory look up stored history and episodes through the engine's video data manager. They
 * then either open the episode's web URL in the main window or hand the episode to a new player.
 * Most player callbacks are empty, and several query methods return fixed values.
 */
package com.tencent.mtt.browser.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.host.VideoUrlHelper;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.video.sniff.SniffTask;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;

public class H5VideoProxyImpl implements IH5VideoProxy {

	/**
	 * Lazily creates the single instance. Being static synchronized, concurrent first calls all
	 * get the same object.
	 */
	public static synchronized H5VideoProxyImpl getInstance() {
		if (instance == null) {
			instance = new H5VideoProxyImpl();
		}

		return instance;
	}

	@Override
	public void onPlayed() {

	}

	@Override
	public void onPaused() {

	}

	@Override
	public void onBufferingUpdate(int bufferedSize) {

	}

	@Override
	public void onTimeUpdated(int position) {

	}

	@Override
	public void onSeekComplete(int position) {

	}

	@Override
	public void onError() {

	}

	@Override
	public void onFrameAvailable() {

	}

	@Override
	public void onPrepared(int videoWidth, int videoHeight, int duration) {

	}

	@Override
	public void onAttachVideoView(View videoView, int viewWidth, int viewHeight) {

	}

	@Override
	public Context getContext() {
		// May return whatever the window manager reports; getH5VideoWebViewProxy falls back to the
		// engine context when this is null.
		return FunctionWindowManager.getInstance().getCurrentActivity();
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

	}

	@Override
	public void setVideoInfo(H5VideoInfo videoInfo) {
		// Read later by dispatchPlay, getSniffVideoID and getSniffVideoRefer; startPlay compares
		// new info against it by reference.
		m_videoInfo = videoInfo;
	}

	@Override
	public void setVideoPlayer(IH5VideoPlayer videoPlayer) {
		// Null clears both the held player and the stored info through reset. A non-null player
		// must be an IMTTVideoPlayer, or the cast throws ClassCastException.
		if (videoPlayer == null) {
			reset();
		} else {
			mVideoPlayer = (IMTTVideoPlayer) videoPlayer;
		}

	}

	/**
	 * Resumes from history only when an entry exists for the id and the source derived from its
	 * current drama id equals src. Otherwise it loads the given episode fresh. Without a data
	 * manager no history is found, so it always loads.
	 */
	public void playVideoById(String videoId, int src, int episode) {
		IVideoDataManager visiManager = BrowserEngine.getInstance().getVideoDataManager();

		H5VideoHistoryInfo dbVisiInfo = null;
		if (visiManager != null) {
			dbVisiInfo = visiManager.getHistoryByVideoId(videoId);
		}

		if ((dbVisiInfo != null) && (VideoDbUtils.getSrcFromDramaId(dbVisiInfo.mVisiInfo.mCurrentDramaId) == src)) {
			resumeHistory(dbVisiInfo);
		} else {
			loadVideoById(videoId, src, episode);
		}
	}

	protected void loadVideoById(String videoId, int src, int episode) {
		// Creates a new player with this proxy as host and no video info. If creation returns
		// null, nothing plays and the previously held player is kept.
		IMTTVideoPlayer videoPlayer = VideoPlayerManager.getInstance().createVideoPlayer(this, null);
		if (videoPlayer != null) {
			mVideoPlayer = videoPlayer;
			mVideoPlayer.playVideoId(videoId, src, episode);
		}
	}

	public void playEpisode(H5VideoEpisodeInfo episodeInfo) {
		// Same pattern as loadVideoById, but the new player receives a whole episode record.
		IMTTVideoPlayer videoPlayer = VideoPlayerManager.getInstance().createVideoPlayer(this, null);
		if (videoPlayer != null) {
			mVideoPlayer = videoPlayer;
			mVideoPlayer.playEpisode(episodeInfo);
		}
	}

	/**
	 * Exits every managed player in screen mode 102 before a page is opened; doExitPlay gets false
	 * here, whereas startPlay passes true.
	 */
	void exitAutoPlayers() {
		for (IMTTVideoPlayer player : VideoPlayerManager.getInstance().getPlayerList()) {
			if (player.getScreenMode() == 102) {
				player.doExitPlay(false);
			}
		}
	}

	/**
	 * Chooses an episode from the history entry, then either reloads by id, opens the episode's
	 * web URL in the browser, plays a local file or hands the episode to a player.
	 */
	public void resumeHistory(H5VideoHistoryInfo visiInfo) {
		String videoId = visiInfo.mVisiInfo.mVideoId;
		int src = VideoDbUtils.getSrcFromDramaId(visiInfo.mDramaInfo.mDramaId);

		// A stored sub id of 0 is replaced: show type 2 takes the drama's max sub id and any other
		// type takes 1. For example, sub id 0 with show type 2 and max sub id 12 gives episode 12.
		int episode = visiInfo.mCurrentEpisodeInfo.mCurrentSubId;
		if (episode == 0) {
			if (visiInfo.mDramaInfo.mListItemShowType == 2) {
				episode = visiInfo.mDramaInfo.mMaxSubId;
			} else {
				episode = 1;
			}
		}

		H5VideoEpisodeInfo episodeInfo = null;

		IVideoDataManager visiManager = BrowserEngine.getInstance().getVideoDataManager();
		if (visiManager != null) {
			// Drama type 1 with show type 0 looks the episode up by drama id; every other
			// combination asks for the newest episode by video id.
			if ((visiInfo.mDramaInfo.mDramaType == 1)
					&& (visiInfo.mDramaInfo.mListItemShowType == 0)) {
				episodeInfo = visiManager.getEpisodeInfo(visiInfo.mDramaInfo.mDramaId, episode);
			} else {
				episodeInfo = visiManager.getNewestEpisode(videoId, episode);
			}
		}

		// With no episode record, including when there is no data manager, it falls back to a
		// fresh load by id. Source 0 becomes 1, and show type 2 starts from mMaxSetNum instead of
		// 1.
		if (episodeInfo == null) {
			src = VideoDbUtils.getSrcFromDramaId(visiInfo.mDramaInfo.mDramaId);
			if (src == 0) {
				src = 1;
			}
			int startIndex = 1;
			if (visiInfo.mDramaInfo.mListItemShowType == 2) {
				startIndex = visiInfo.mDramaInfo.mMaxSetNum;
			}
			loadVideoById(videoId, src, startIndex);

		} else {
			// Copies the saved play position onto the episode, and the saved clarity only when it
			// is non-negative.
			episodeInfo.mPlayedTime = visiInfo.mCurrentEpisodeInfo.mPlayedTime;
			if (visiInfo.mVisiInfo.mDramaHD >= 0) {
				episodeInfo.mClarity = visiInfo.mVisiInfo.mDramaHD;
			}

			String webUrl = episodeInfo.mWebUrl;
			// Every page-opening branch below does the same three steps in order: exit auto
			// players, finish a non-main top activity, then open the web URL. Whitelisted hosts,
			// drama type 2, and drama type 1 with show type 0 take this path directly.
			if (VideoUrlHelper.isHostWhitelisted(webUrl) || (episodeInfo.mDramaType == 2)
					|| (episodeInfo.mDramaType == 1 && (episodeInfo.mListItemShowType == 0))) {
				exitAutoPlayers();
				ensureMainWindow();
				BrowserEngine.getInstance().openUrl(webUrl, (byte) 1, 33);
			} else {
				// For source 14, an episode without a direct video URL is opened as a page, and
				// the method returns here.
				if ((src == 14) && TextUtils.isEmpty(episodeInfo.mVideoUrl)) {
					exitAutoPlayers();
					ensureMainWindow();
					BrowserEngine.getInstance().openUrl(webUrl, (byte) 1, 33);
					return;
				}

				if ((episodeInfo.mDramaType == 5)
						|| (episodeInfo.mDramaType == 8)) {
					exitAutoPlayers();
					ensureMainWindow();
					BrowserEngine.getInstance().openUrl(webUrl, (byte) 1, 33);
				} else if (!TextUtils.isEmpty(webUrl) && webUrl.startsWith("/")) {
					File videoFile = new File(webUrl);
					if (videoFile.exists()) {
						playEpisode(episodeInfo);
					} else {
						showDeleteLocalFileDialog();
					}
				} else if (!TextUtils.isEmpty(webUrl) && !SniffTask.isSniffDomain(webUrl)) {
					exitAutoPlayers();
					ensureMainWindow();
					BrowserEngine.getInstance().openUrl(webUrl, (byte) 1, 33);
				} else {
					playEpisode(episodeInfo);
				}
			}
		}
	}

	/**
	 * Player this proxy currently drives; it is null until one is created and after reset. Every
	 * dispatch and query method checks it for null.
	 */
	private IMTTVideoPlayer mVideoPlayer;
	/**
	 * Info last passed to setVideoInfo or startPlay. startPlay uses its identity, not its
	 * contents, to decide whether to reuse the player.
	 */
	private H5VideoInfo m_videoInfo;

	private static H5VideoProxyImpl instance;

	@Override
	public void onNetworkStateChanged(NetworkState state) {

	}

	@Override
	public void exitFullScreen(String friendlyName) {

	}

	@Override
	public void requestFullScreen(String friendlyName) {
		// An empty or null name is ignored; any other name is passed unchanged to
		// VideoPlayerManager.enterFullScreen.
		if (!TextUtils.isEmpty(friendlyName)) {
			VideoPlayerManager.getInstance().enterFullScreen(friendlyName);
		}
	}

	@Override
	public int videoCountOnThePage() {
		return 0;
	}

	@Override
	public int getProxyType() {
		return 2;
	}

	@Override
	public void setScreenMode(int screenMode) {

	}

	@Override
	public int getScreenMode() {
		// Reports the held player's mode, or 100 when no player is held.
		if (mVideoPlayer != null) {
			return mVideoPlayer.getScreenMode();
		}
		return 100;
	}

	@Override
	public void dispatchTouchEvent(MotionEvent ev) {

	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isInPrefetchPage() {
		return false;
	}

	@Override
	public boolean isVideoPlaying() {
		if (mVideoPlayer != null) {
			return mVideoPlayer.isVideoPlaying();
		}
		return false;
	}

	protected void ensureMainWindow() {
		// When the current activity is not MainActivity, finishes the top activity. Each caller
		// does this right before openUrl.
		if (!(FunctionWindowManager.getInstance().getCurrentActivity() instanceof MainActivity)) {
			FunctionWindowManager.getInstance().finishTopActivity();
		}
	}

	@Override
	public void dispatchPause(boolean isOrientationChanged) {
		if (mVideoPlayer != null) {
			mVideoPlayer.pause(isOrientationChanged);
		}
	}

	@Override
	public void dispatchPlay() {
		if (mVideoPlayer != null) {
			// Plays with the stored info, which is null after reset or before any setVideoInfo.
			mVideoPlayer.play(m_videoInfo);
		}
	}

	@Override
	public void dispatchSeek(int position, int playerState) {
		// Only the position reaches the player; playerState is not used.
		if (mVideoPlayer != null) {
			mVideoPlayer.seek(position);
		}
	}

	@Override
	public int getSniffVideoID() {
		// -1 means no video info is held.
		if (m_videoInfo != null)
			return m_videoInfo.mVideoId;
		return -1;
	}

	@Override
	public void onCompletion() {

	}

	/**
	 * Only drops the references. Unlike the switch inside startPlay, it does not call doExitPlay
	 * on the player.
	 */
	public void reset() {
		mVideoPlayer = null;
		m_videoInfo = null;
	}

	/**
	 * Null info is ignored. The same info object (by reference) replays on the held player. A
	 * different one exits and drops the held player, stores the new info first, and then creates a
	 * new player for it.
	 */
	public void startPlay(H5VideoInfo videoInfo) {
		if (videoInfo != null) {
			if (m_videoInfo == videoInfo) {
				if (mVideoPlayer != null) {
					mVideoPlayer.play(m_videoInfo);
				}
			} else {
				if (mVideoPlayer != null) {
					mVideoPlayer.doExitPlay(true);
					mVideoPlayer = null;
				}
				m_videoInfo = videoInfo;
				IMTTVideoPlayer videoPlayer = VideoPlayerManager.getInstance().createVideoPlayer(this, videoInfo);
				// Without a direct video URL, the new player is used only when a web URL exists,
				// and screen mode is forced to 102. If both URLs are null, the info stays stored
				// but no player is held.
				if (videoInfo.mVideoUrl == null) {
					if (videoInfo.mWebUrl != null) {
						if (videoPlayer != null) {
							mVideoPlayer = videoPlayer;
							videoInfo.mScreenMode = 102;
							if (mVideoPlayer != null)
								mVideoPlayer.play(videoInfo);
						}
					}
				} else {
					// With a direct URL, a device preference for the system player sends the URL
					// to an external app. Otherwise a screen mode of 0 defaults to 102, and any
					// preset mode is kept.
					if (DeviceUtils2.isSystemPlayerPreferred()) {
						openExternalPlayer(videoInfo.mVideoUrl);
					} else {
						if (videoPlayer != null) {
							mVideoPlayer = videoPlayer;
							if (videoInfo.mScreenMode == 0) {
								videoInfo.mScreenMode = 102;
							}
							mVideoPlayer.play(videoInfo);
						}
					}
				}
			}
		}
	}

	@Override
	public String getSniffVideoRefer() {
		if (m_videoInfo != null)
			return m_videoInfo.mSnifferReffer;
		return null;
	}

	@Override
	public void onAttachSurfaceTexture(Object surfaceTexture, int width, View videoView) {

	}

	@Override
	public boolean isRenderRelease() {
		return false;
	}

	@Override
	public HttpHost getActualQProxy() {
		return null;
	}

	private void openExternalPlayer(String videoUrl) {
			Context context = BrowserEngine.getInstance().getContext();

			Uri uri = Uri.parse(videoUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "video/*");
			// NEW_TASK is required when startActivity is called from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				if (canHandleIntent(intent, context)) {
					context.startActivity(intent);
				} else {
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			} catch (Exception e) {
				final CommonDialog dialog;
				DialogBuilder builder = new DialogBuilder();
				builder.setButton1(ResourceHelper.getStringById(R.string.bd));
				dialog = builder.build();

				dialog.addDefaultText(ResourceHelper.getStringById(R.string.video_no_3rd_player_found_content));
				dialog.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a click on the view with id 100 dismisses the dialog; other ids are
						// ignored.
						switch (v.getId()) {
							case 100:
								dialog.dismiss();
								break;
						}

					}
				});
				dialog.show();
			}
	}

	/**
	 * True when at least one activity matches with MATCH_DEFAULT_ONLY, which is the set an
	 * implicit startActivity can reach.
	 */
	private boolean canHandleIntent(Intent intent, Context context) {
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		return infos.size() > 0;
	}

	/**
	 * Reached from resumeHistory when a recorded local path does not exist. The message's line
	 * breaks are turned into CRLF before display.
	 */
	public void showDeleteLocalFileDialog() {
		final CommonDialog dialog;
		DialogBuilder builder = new DialogBuilder();
		builder.setTitle((String) null);
		builder.setButton1(R.string.bd, CommonDialog.ButtonType.GREEN);
		dialog = builder.build();

		dialog.addDefaultText(ResourceHelper.getStringById(R.string.video_local_file_delete_message).replaceAll("\n", "\r\n"));
		dialog.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case 100:
						dialog.dismiss();
						break;
				}

			}
		});
		dialog.show();
	}

	@Override
	public IVideoWebViewProxy getH5VideoWebViewProxy() {
		// Each call builds a new web view proxy, preferring the current activity as context and
		// using the engine context when there is none.
		Context ctx = getContext();
		if (ctx == null) {
			ctx = BrowserEngine.getInstance().getContext();
		}
		IVideoWebViewProxy proxy = new VideoWebViewProxy(ctx);
		return proxy;
	}

	@Override
	public boolean canPagePlay() {
		return false;
	}
}
