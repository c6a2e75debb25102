/*
 * Drives the side dialog for choosing an episode or a local video file inside the H5 video player.
 * A request from the player opens an EpisodeDialog built from the media controller's current state
 * and sets button 41 to status 3. The dialog calls back through onItemSelected for file-list rows
 * and onEpisodeChanged for episode picks, and either may start playback through the media
 * controller and close the dialog. When the dialog closes, onDismiss calls onResponse on the media
 * controller and sets button 41 to status 0, while destory removes the dialog without that
 * callback.
 */
package com.tencent.mtt.browser.video.episode2;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.export.H5VideoInfo;

public class EpisodeController extends VideoMediaAbilityControllerBase implements DialogInterface.OnDismissListener, EpisodeInfoListener, EpisodeSelectListener {

    private static String TAG = "H5VideoEpisodeController";
    protected IH5VideoMediaController mediaController;
    /**
     * Set in showDialog and cleared by dismissDialog, destory and onDismiss, so the next request
     * after a close builds a new dialog.
     */
    private EpisodeDialog episodeDialog;

    public EpisodeController(IH5VideoMediaController ctrl) {
	super(BrowserEngine.getInstance().getContext(), ctrl);
	this.mediaController = ctrl;
    }

    public void showDialog() {
	// A dialog already on screen is left as it is, so repeated requests do not stack dialogs.
	if ((episodeDialog == null || !episodeDialog.isShowing())) {
	    Activity act = FunctionWindowManager.getInstance().getCurrentActivity();
	    // Without a foreground activity there is nowhere to attach the dialog, so the request does
	    // nothing.
	    if (null == act) {
		return;
	    }

	    episodeDialog = new EpisodeDialog(act,
		    // 分为本地和线上
		    mediaController.isLocalVideo(),
		    // 判断是否有分集，有分集显示分集,否则选择本地文件
		    mediaController.isShowEpisodesButton(),
		    // 显示具体分集中是否有更多数据
		    mediaController.getEpisoder().hasMoreDataConfirmed(),
		    // 当前正在播的视频信息
		    mediaController.getEpisodeInfo(),
		    // 视频url
		    mediaController.getVideoUrl(),
		    this);
	    // Registered before show so that any close, whether a mask tap, the back key or a
	    // selection, reaches onDismiss.
	    episodeDialog.setOnDismissListener(this);
	    episodeDialog.show();

	    //上报
	    if (mediaController.isShowEpisodesButton()) {
		StatManager3.getInstance().reportBehaviorOnce("N343"); // 统计播放器选集次数
	    } else if (mediaController.isLocalVideo()) {
		StatManager3.getInstance().reportBehaviorOnce("N389"); // 统计播放器选本地文件
	    }
	}
    }

    @Override
    public void onItemSelected(LocalFileItemView item) {
	if (null == item) {
	    return;
	}

	// Plain file rows start playback at once; folder rows open their episode list inside the same
	// dialog.
	if (!item.isFolder) {
	    String path = item.fileName;
	    String info = item.path;
	    if (TextUtils.isEmpty(path)) {
		return;
	    }
	    // Tapping an already selected row does nothing.
	    if (!item.selected) {
		// The row's fileName is passed as the video URL and its path as the web title.
		H5VideoInfo h5VideoInfo = new H5VideoInfo();
		h5VideoInfo.mVideoUrl = path;
		h5VideoInfo.mWebTitle = info;
		h5VideoInfo.mFromWhere = 2;
		mediaController.play(h5VideoInfo);
		// 点击本地文件列表，统计点N391
		StatManager3.getInstance().reportBehaviorOnce("N391");
		dismissDialog();
	    }
	} else {

	    if (null == item || TextUtils.isEmpty(item.title)) {
		return;
	    }

	    H5VideoEpisodeInfo tmpEpisodeInfo;
	    String curVideoId = "" + VideoDbUtils.getVideoId(item.title);

	    // If the player's local-file episode info already has this folder's video id, it is reused
	    // instead of querying the data manager.
	    if (mediaController.getLocalFileToEpisodeInfo() != null && TextUtils.equals(mediaController.getLocalFileToEpisodeInfo().mVideoId, curVideoId)) {
		tmpEpisodeInfo = mediaController.getLocalFileToEpisodeInfo();
	    } else {
		tmpEpisodeInfo = null;

		IVideoDataManager manager = BrowserEngine.getInstance().getVideoDataManager();
		if (manager != null) {
		    H5VideoHistoryInfo videoHistoryInfo = manager.getHistoryByVideoId("" + VideoDbUtils.getVideoId(item.title));
		    // Resumes from the episode recorded in history. With no history or a stored subId of 0
		    // it falls back to episode 1: no history gives 0, which then becomes 1.
		    int subId = videoHistoryInfo == null ? 0 : videoHistoryInfo.mCurrentEpisodeInfo.mSubId;
		    subId = subId == 0 ? 1 : subId;
		    tmpEpisodeInfo = manager.getEpisodeInfo(item.title, subId);
		}
	    }

	    // When no info is found, because there is no data manager or no match, nothing opens and
	    // no event is reported.
	    if (tmpEpisodeInfo != null) {
		if (episodeDialog != null) {
		    EpisodeListPanel view = new EpisodeListPanel(FunctionWindowManager.getInstance().getCurrentActivity(), true,
			    tmpEpisodeInfo,
			    null,
			    episodeDialog,
			    this,
			    mediaController.getLocalFileToEpisodeInfo(),
			    mediaController.getEpisoder()
		    );
		    // Animated switch. When the dialog has a local file list, switchView slides this panel
		    // in and adds the back button that leads back to the list.
		    episodeDialog.switchView(view, true);
		}
		// 统计点N392
		StatManager3.getInstance().reportBehaviorOnce("N392");
	    }
	}

    }

    @Override
    public void onEpisodeChanged(H5VideoEpisodeInfo info) {
	// 选集界面用户选择了具体分集的时候调用，触发播放。videoId和subId都相同时不切换。
	if (null != info && null != mediaController) {
	    H5VideoEpisodeInfo oldEpisodeInfo = mediaController.getEpisodeInfo();
	    // Picking the episode already playing, with the same video id and subId, leaves playback
	    // untouched and the dialog open.
	    if (null != oldEpisodeInfo && TextUtils.equals(oldEpisodeInfo.mVideoId, info.mVideoId) && oldEpisodeInfo.mSubId == info.mSubId) {
		return;
	    }

	    if (null != oldEpisodeInfo) {
		// Carries the current clarity over so that changing episodes keeps the chosen quality.
		info.mClarity = oldEpisodeInfo.mClarity;
	    }
	    mediaController.playEpisode(info, false);
	    dismissDialog();
	}
    }

    public void dismissDialog() {
	if (episodeDialog != null && episodeDialog.isShowing()) {
	    // dismiss also fires the listener set in showDialog, so onDismiss runs as well.
	    episodeDialog.dismiss();
	    episodeDialog = null;
	}
    }

    public H5VideoEpisodeInfo getLocalEpisodeInfo() {
	return mediaController.getLocalFileToEpisodeInfo();
    }


    @Override
    public void cancel() {
	dismissDialog();
    }

    public IH5VideoEpisoder getEpisodeHolder() {
	return mediaController.getEpisoder();
    }

    @Override
    public void destory() {
	if (episodeDialog != null && episodeDialog.isShowing()) {
	    // The listener is removed first, so teardown does not call back into the media controller
	    // through onDismiss.
	    episodeDialog.setOnDismissListener(null);
	    episodeDialog.dismiss();
	}
	episodeDialog = null;
    }

    @Override
    public void onVideoStartShowing() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
	// Drops the reference so that the next request builds a new dialog.
	mediaController.onResponse(true, null, this);
	episodeDialog = null;
	mediaController.setControllerBtnStatus(41, 0);
    }

    @Override
    public void request(Object params) {
	super.request(params);
	this.showDialog();
	// Status 3 here and status 0 in onDismiss bracket the time the dialog is open.
	mediaController.setControllerBtnStatus(41, 3);
    }
}
