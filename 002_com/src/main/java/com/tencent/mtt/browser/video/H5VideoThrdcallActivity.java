/*
 * Activity that turns an incoming video intent into an H5VideoInfo, forwards it to H5VideoService,
 * and finishes within onCreate without setting any content view. The parsing lives in the static
 * handleVideoIntent.
 */
package com.tencent.mtt.browser.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.video.export.H5VideoInfo;

public class H5VideoThrdcallActivity extends QbActivityBase {
	private static final String TAG = "H5VideoThrdcallActivity";

	public H5VideoThrdcallActivity() {
	}

	/**
	 * Returns null only for a null intent. A parcelled H5VideoInfo extra is reused if present,
	 * otherwise a blank one is created. liteWnd=true sets screen mode 103, and the data URI then
	 * always overwrites mVideoUrl.
	 */
	public static H5VideoInfo handleVideoIntent(Intent intent) {
		H5VideoInfo videoInfo = null;
		if (intent != null) {
			Bundle b = intent.getExtras();
			if (intent.hasExtra("video_info") && b != null) {
				Parcelable parcelable = b.getParcelable("video_info");
				if (parcelable instanceof H5VideoInfo) {
					videoInfo = (H5VideoInfo) parcelable;
				}
			}

			boolean liteWnd = false;
			if (intent.hasExtra("liteWnd") && b != null) {
				liteWnd = b.getBoolean("liteWnd");
			}

			if (videoInfo == null) {
				videoInfo = new H5VideoInfo();
			}

			if (liteWnd) {
				videoInfo.mScreenMode = 103;
			}

			String videoUrl = null;
			Uri.decode(intent.getDataString());

			Uri playUri = intent.getData();
			if (playUri != null) {
				if ("file".equalsIgnoreCase(playUri.getScheme())) {
					videoUrl = Uri.decode(playUri.getPath());
				} else if ("http".equalsIgnoreCase(playUri.getScheme()) || "https".equalsIgnoreCase(playUri.getScheme())
						|| "content".equalsIgnoreCase(playUri.getScheme())) {
					videoUrl = playUri.toString();
				}
			}
			videoInfo.mVideoUrl = videoUrl;
		}
		return videoInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Started by another app: the player runs feature-limited.
		VideoPlayerManager.enableFeatureLimit();

		H5VideoInfo videoInfo = handleVideoIntent(getIntent());

		if (videoInfo != null) {
				Intent startService = new Intent();
				// Tags the origin as 2 and sends the info to the service with the default player
				// action, started from the application context.
				videoInfo.mFromWhere = 2;
				startService.putExtra("video_info", videoInfo);
				startService.setAction("com.android.browserirob.export.wonderplayer.ACTION_DEFAULT");
				startService.setClass(this, com.tencent.mtt.browser.video.service.H5VideoService.class);

				getApplicationContext().startService(startService);
		}

		// Finishes in every case, including when the intent was null and nothing was forwarded.
		finish();
	}

}
