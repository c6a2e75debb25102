/*
 * Lets the user chase (follow) the playing episode and reports the result once the data manager
 * calls back. request passes the episode to the video data manager with this object as listener,
 * and onChaseVideoComplete packs the outcome into message 1 on a main-looper handler. The handler
 * acts only on user-initiated completions: it shows a success or failure toast, tells the optional
 * CollectListener the stored favorite state, and sets the collect button status.
 */
package com.tencent.mtt.browser.video.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.config.VideoConfig;
import com.tencent.mtt.browser.video.radar.VideoHomeController;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.data.IChaseVideoListener;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

public class CollectController extends VideoMediaAbilityControllerBase
		implements IChaseVideoListener {
	private static String TAG = "H5VideoCollectController";

	protected IH5VideoMediaController mediaController;

	/**
	 * Receives onFavorite or onUnfavorite after each user-initiated chase completes; the choice
	 * comes from the stored visit info, not from the chase result code.
	 */
	public static interface CollectListener {
		public void onFavorite();

		public void onUnfavorite();
	}

	/**
	 * Null by default and never assigned in this class, so the callbacks fire only when other code
	 * sets it.
	 */
	protected CollectListener collectListener = null;

	public CollectController(IH5VideoMediaController mediaController) {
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
	
	/**
	 * Inverts the config flag; the result decides both the toast layout and whether the toast is
	 * clickable.
	 */
	boolean shouldShowMyVideoHint(){
		return !VideoConfig.isMyVideoHintDisabled();
	}
	

	/**
	 * Bound to the main looper so toasts and button changes run on the UI thread, whatever thread
	 * delivers onChaseVideoComplete.
	 */
	Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// chasing a video has completed
			case 1:
				// arg1 carries the flag as 1 or 0, as packed by onChaseVideoComplete; completions
				// not started by a user click are ignored entirely.
				boolean userClick = (msg.arg1 == 1 ? true : false);
				int resultCode = msg.arg2;
				if (userClick) {
					// Result code 0 counts as success; any other value shows the discollect tip
					// instead.
					if (resultCode == 0) {
						NotifyToast toast = null;  
	                    if (shouldShowMyVideoHint()) {
	                    	// With the hint enabled, tip and hint are separate toast texts.
	                    	// Otherwise they are joined into one main text with an empty second
	                    	// text, and no click listener is attached.
	                    	toast = new NotifyToast(ResourceHelper.getStringById(R.string.video_collect_to_tips),  
	                    			ResourceHelper.getStringById(R.string.video_title_myvideo_mycollection_tips_hint), 3000);
	                    }
	                    else {
	                    	toast = new NotifyToast(ResourceHelper.getStringById(R.string.video_collect_to_tips)+ResourceHelper.getStringById(R.string.video_title_myvideo_mycollection_tips_hint), "", 3000);
	                    }
	                    if (shouldShowMyVideoHint()) {
		                    toast.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// If the player is already inside the my-video window, it is
									// hidden and that window switches to its follow page; the cast
									// assumes the current activity is an MttFunctionActivity whose
									// window is a VideoHomeController.
									if (mediaController != null && mediaController.isPlayerInMyVideo()) {
										mediaController.hidePlayer();
										VideoHomeController videoHomeController = (VideoHomeController)((MttFunctionActivity) FunctionWindowManager
												.getInstance()
												.getCurrentActivity()).getmWindow();
										videoHomeController.showFollowPage();
									}
									else {

										// Otherwise function window 112 opens with subpath
										// "follow", and screen mode 102 adds screenmode 4 to the
										// bundle.
										Bundle bundle = new Bundle();
										bundle.putString(
												"subpath",
												"follow");
										if (mediaController != null && mediaController.getPlayerScreenMode() == 102)
											bundle.putInt("screenmode",4);
										FunctionWindowManager
												.getInstance()
												.openFunctionWindow(
														112,
														bundle);	
									} 
								}
							});
	                    }
	                    toast.show();
					} else {
						ToastHelper
								.showBottomToast(
										ResourceHelper
												.getStringById(R.string.video_has_discollect_tips),
										3000);
					}

					// Re-read after the chase so the listener and button reflect the stored state;
					// a null visit info is treated as not favorite.
					H5VideoVisitInfo videoInfo = getVisitInfo();
					if (null != collectListener) {
						if (null != videoInfo && videoInfo.isFavorite()) {
							collectListener.onFavorite();
						} else {
							collectListener.onUnfavorite();
						}
					}

					// Button 31 gets 100 when the video is stored as favorite and 101 otherwise.
					int collectBtnStatus;
					if (null != videoInfo && videoInfo.isFavorite()) {
						collectBtnStatus = 100;
					} else {
						collectBtnStatus = 101;
					}
					mediaController
							.setControllerBtnStatus(
									31,
									collectBtnStatus);
				}

			}
		}
	};


	
	/**
	 * Returns null when the media controller, its episode info or the data manager is missing;
	 * otherwise it looks up the episode's mVideoId.
	 */
	H5VideoVisitInfo getVisitInfo() {
		H5VideoVisitInfo visitInfo = null;

		if (mediaController != null) {
			H5VideoEpisodeInfo mEpisode = mediaController.getEpisodeInfo();
			if (mEpisode != null) {
				IVideoDataManager videoDataManager = BrowserEngine
						.getInstance().getVideoDataManager();
				if (videoDataManager != null) {
					visitInfo = videoDataManager
							.getVideoVisitInfo(mEpisode.mVideoId);
				}
			}
		}
		return visitInfo;
	}
	
	@Override
	public void onVideoStartShowing() {
	}

	@Override
	public void request(Object arg) {
		// Arguments that are not episode infos are ignored and report no stat; the stat is still
		// reported when the data manager is null.
		if (null != arg && arg instanceof H5VideoEpisodeInfo) {
			H5VideoEpisodeInfo episodeInfo = (H5VideoEpisodeInfo) arg;
			IVideoDataManager videoDataManager = BrowserEngine.getInstance()
					.getVideoDataManager();
			if (videoDataManager != null) {
				videoDataManager.chaseVideo(episodeInfo, this);
			}

			StatManager3.getInstance().reportBehaviorOnce("N332");
		}
	}
	
	@Override
	public void onChaseVideoComplete(boolean userClick, int resultCode) {
		// Crosses to the main thread via message 1, packing the boolean into arg1 because Message
		// has no boolean field.
		Message msg = messageHandler
				.obtainMessage(1);
		msg.arg1 = userClick ? 1 : 0;
		msg.arg2 = resultCode;
		messageHandler.sendMessage(msg);
	}
	
	

}
