/*
 * Shares the playing video through FastSpreadShare and pauses or resumes playback as the share
 * panel opens, is dismissed or closes. request builds a ShareInfo from the media controller's
 * URLs, title and position and passes itself as the spread listener, so the three callbacks below
 * run afterwards.
 */
package com.tencent.mtt.browser.video.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.share.fastspread.FastSpreadShare;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.export.H5VideoTime;

import java.util.ArrayList;

public class ShareController extends VideoMediaAbilityControllerBase implements
		FastSpreadManager.SpreadListener {
	IH5VideoMediaController mediaController;

	public ShareController(IH5VideoMediaController mediaController) {
		super(BrowserEngine.getInstance().getContext(), mediaController);
		this.mediaController = mediaController;
	}

	@Override
    public void cancel()
    {
    }
	
	@Override
	public void destory() {

	}

	@Override
	public void onVideoStartShowing() {
	}
	

	@Override
	public void request(Object arg) {
		StatManager3.getInstance().reportBehaviorOnce("N334");
		ShareInfo info = new ShareInfo(3);
		// A single time entry pairs the current play position with the video URL.
		ArrayList<H5VideoTime> videoTimes = new ArrayList<H5VideoTime>();
		H5VideoTime h5VideoTime = new H5VideoTime();
		h5VideoTime.mCurrentPlayTime = mediaController.getCurrentPosition();
		h5VideoTime.mUrl = mediaController.getVideoUrl();
		videoTimes.add(h5VideoTime);
		info.setDisplayMode(10);
		info.setVideoTimes(videoTimes);
		info.setAppName(mediaController.getVideoUrl());

		// Only null falls back to the video URL; an empty web URL is kept and then forces the
		// referrer below.
		String targetUrl = mediaController.getWebUrl();
		if (targetUrl == null) {
			targetUrl = mediaController.getVideoUrl();
		}
		info.setUrl(targetUrl);
		if (mediaController.isVideoFromMttProxy() == true
				|| TextUtils.isEmpty(targetUrl)
				|| targetUrl.toLowerCase().startsWith("qb")) {
			info.setReferrer(mediaController.getVideoUrl());
		}
		StatManager3.getInstance().reportBehaviorOnce("N428");
		info.setTitle(mediaController.getVideoTitle());
		FastSpreadShare fastSpreadShare = new FastSpreadShare();
		fastSpreadShare.shareWithCallback(info,this);
	}

	@Override
	public void onOpen() {
		if (null != mediaController) {
			mediaController.autoPauseIfNeed();
		}
	}

	@Override
	public void onDismiss() {
		if (null != mediaController) {
			mediaController.autoPlayIfNeed();
		}
	}

	@Override
	public void onClose() {
		if (null != mediaController) {
			mediaController.autoPauseIfNeed();
		}
		
		// resume playback two seconds later
		Handler handler = new Handler(Looper.getMainLooper());
		// Pausing first keeps playback stopped while the panel closes; the runnable re-checks
		// mediaController when it runs.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (null != mediaController) {
					mediaController.autoPlayIfNeed();
				}
			}
		}, 2000);
	}
	
}
