/*
 * Starts downloads of the playing video after a chain of checks, and announces when a download of
 * that video finishes. The constructor registers with the download manager and destory
 * unregisters, so destory must be called to stop callbacks. onTaskCompleted keeps only tasks whose
 * URL matches the current video and posts message 2 to a main-looper handler. The handler reloads
 * the stored task and shows a text chosen by player type. request stops at the first failing check
 * and otherwise opens function window 120 with a bundle describing the video.
 */
package com.tencent.mtt.browser.video.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.download.ui.dialog.DownloadDialogs;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;

public class DownloadController extends
		IH5VideoQbAbilityControllerHolder.VideoMediaCacheAbilityController
		implements TaskListener {
	protected IH5VideoMediaController mediaController;
	DownloadManager2 taskManager = BrowserEngine.getInstance()
			.getPluginManager();
	private int downloadState = -1;

	public DownloadController(IH5VideoMediaController mediaController) {
		super(BrowserEngine.getInstance().getContext(), mediaController);
		// The listener hears about every task the manager runs, which is why onTaskCompleted
		// filters by URL.
		taskManager.addListener(this);
		this.mediaController = mediaController;
	}

	@Override
    public void cancel()
    {
    }

	@Override
	public void destory() {
		// Pairs with the registration in the constructor.
		taskManager.removeListener(this);
	}
	
	
	@Override
	public void showDownloadController() {
		FunctionWindowManager.getInstance().startFunctionWindow(121);
	}	

	@Override
	public void onTaskCompleted(NetTask task) {
		if (task == null) {
			return;
		}
		// Compared with the video URL at callback time, so downloads of other URLs produce no
		// message.
		if (TextUtils.equals(task.getUrl(), mediaController.getVideoUrl())) {
			Message msg = messageHandler
					.obtainMessage(2);
			msg.obj = task;
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void onTaskCreated(NetTask arg0) {
	}

	@Override
	public void onTaskExtEvent(NetTask arg0) {
	}

	@Override
	public void onTaskFailed(NetTask arg0) {
	}

	@Override
	public void onTaskProgress(NetTask arg0) {
	}
	@Override
	public void onTaskStarted(NetTask arg0) {
	}

	Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// download of the playing video has completed
			case 2:
				if (msg.obj == null) {
					break;
				}
				// Only DownloadTask2 objects are handled; other NetTask types are dropped.
				if (!(msg.obj instanceof DownloadTask2)) {
					break;
				}
				DownloadTask2 receiverTask = (DownloadTask2) msg.obj;

				// Reloaded by the current video URL; if nothing is stored, or the video changed
				// since the message was posted so the URLs differ, nothing is shown.
				DownloadTask2 storeTask = taskManager
						.loadTaskByUrl(mediaController
								.getVideoUrl());

				if (storeTask == null || receiverTask == null) {
					return;
				}

				if (!TextUtils.equals(receiverTask.getUrl(),
						storeTask.getUrl())) {
					return;
				}
				// Wonder player shows the "complete content" text while playing and the plain text
				// when not; system player always shows the plain text; other player types show
				// nothing.
				if (mediaController.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER) {
					if (mediaController
							.isPlaying()) {
						mediaController
								.makeText(ResourceHelper
										.getStringById(R.string.video_download_complete_content));
					} else {
						mediaController
								.makeText(ResourceHelper
										.getStringById(R.string.video_download_complete));
					}
				} else if (mediaController.getPlayerType() == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
					mediaController
							.makeText(ResourceHelper
									.getStringById(R.string.video_download_complete));
				}
				break;

			}
		}
	};

	@Override
	public void onVideoStartShowing() {
	}

	@Override
	public void request(Object arg) {
		super.request(arg);
			// Both stay 0 unless the argument is a Bundle carrying clarity values.
			int nClarity = 0;
			int nClarityCnt = 0;
			// Checks run in a fixed order; each failing check shows its own text and returns,
			// except an empty URL, which returns silently.
			if(FileUtils2.isDownloadDisabled())
			{
				mediaController.makeText(ResourceHelper.getStringById(R.string.fz)); 
				return;
			}
			
			if(mediaController.isLiveStreaming()){
				mediaController.makeText(ResourceHelper.getStringById(R.string.video_living_download_forbidden));
				return;
			}
			
			final String videoUrl = mediaController.getVideoUrl();
			if (TextUtils.isEmpty(videoUrl)) {
				return;
			} else {
				if (videoUrl.toLowerCase().startsWith("rtsp://")) {
					mediaController.makeText(ResourceHelper
							.getStringById(R.string.video_rtsp_download_forbidden));
					return;
				}

				if (mediaController.isDownloadBlackSite()) {

					// Falls back to a default host name when the site name is null.
					String hostName = mediaController.getVideoFromSp();
					if (hostName == null)
						hostName = ResourceHelper
								.getStringById(R.string.video_default_hostname);

					NotifyToast t = new NotifyToast(hostName
							+ ResourceHelper
									.getStringById(R.string.video_can_not_surport_download),
							ResourceHelper
									.getStringById(R.string.video_can_not_surport_download_hight_light),
							3000);
					// Tapping the toast exits playback with false, finishes background activities,
					// opens a fixed search page URL and reports a stat.
					t.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mediaController != null) {
								mediaController.doExitPlay(false);
							}
							FunctionWindowManager.getInstance()
									.finishBackgroundActivities();
							BrowserEngine
									.getInstance()
									.openUrl(
											"http://video.example/#p=innerSearch",
											(byte) 0,
											1);
							StatManager3.getInstance().reportBehaviorOnce("H121");
						}
					});
					t.show();
					return;
				}

				BrowserEngine.getInstance()
						.getPluginManager().loadTaskByUrl(videoUrl);

				// 10 MB or less of free space left
				if (BrowserFileHelper.getFreeSpace(null) <= 10485760L) {
					DownloadDialogs.showStorageFullDialog();
					return;
				} else if (mediaController.canDownloadVideo()) {
					if(mediaController.getEpisodeInfo() != null) {
						// Missing keys read as 0 through Bundle.getInt.
						if (arg != null && arg instanceof Bundle) {
							Bundle bundle = (Bundle) arg;
							nClarity = bundle.getInt("key_video_clarity");
							nClarityCnt = bundle.getInt("key_video_clarity_cnt");
						}
						// The bundle gives window 120 the page and source URLs, type, clarity,
						// proxy type and episode state of the video.
						Bundle b = new Bundle();
						b.putString("key_web_url",  mediaController.getWebUrl());
						b.putString("key_src_url", videoUrl);
						b.putInt("key_video_type", mediaController.getVideoType());
						b.putBoolean("key_more_data", mediaController.getEpisoder().hasMoreDataConfirmed());
						b.putBoolean("key_videourl_changed", mediaController.isVideoUrlChanged());
						b.putInt("key_video_clarity",nClarity);
						b.putInt("key_video_clarity_cnt",nClarityCnt);
						b.putInt("key_video_proxy_type", mediaController.getCurrentProxy().getProxyType());
						if(mediaController.getPlayerScreenMode() == 102)
							b.putInt("screenmode",4);
						FunctionWindowManager.getInstance()
								.openFunctionWindow(
										120 ,b);
						// Screen modes 102 and 101 report different stats; other modes report
						// none.
						if(mediaController.getPlayerScreenMode() == 102)
							StatManager3.getInstance().reportBehaviorOnce("N328");
						else if(mediaController.getPlayerScreenMode() == 101)
							StatManager3.getInstance().reportBehaviorOnce("N337");
					} else {
						mediaController
								.makeText(ResourceHelper
										.getStringById(R.string.video_no_episode_message));
					}
				}
			}
	}

}
