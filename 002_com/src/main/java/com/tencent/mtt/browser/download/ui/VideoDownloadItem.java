/*
 * Download list item for video tasks that adds a download-and-play button. Clicking it hands the
 * bound task's web title and URL to the browser's video handling. onBindStateChanged recomputes
 * whether the button shows after prepare, bind and action clicks, from the downloaded size and the
 * state type. A Handler maps message 1 to a bounce animation and message 2 to openTask.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.video.export.H5VideoInfo;

public class VideoDownloadItem extends DownloadItemView {

	/**
	 * Message what values that the handler dispatches: modeShow bounces the button, modeHide calls
	 * openTask.
	 */
	private final int modeShow = 1;
	private final int modeHide = 2;
	/**
	 * Duration of each half of the bounce, so a full bounce takes 1000 ms.
	 */
	private static int showDelay = 500;

	private int itemWidth;
	private int itemHeight;
	private int rightMargin;
	StyledButton downloadButton = null;
	private Handler handler;

	public VideoDownloadItem(Context context, DownloadManager2 service,
			DownloadWindow hostWindow) {
		super(context, service, hostWindow);

		itemWidth = ResourceHelper
				.getDimensionPixelSize(R.dimen.video_download_item_width);
		itemHeight = ResourceHelper
				.getDimensionPixelSize(R.dimen.video_download_item_height);
		rightMargin = ResourceHelper
				.getDimensionPixelSize(R.dimen.video_download_item_right_margin);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case modeShow:
					animateButton();
					break;
				case modeHide:
					openTask();
					break;
				}
			}
		};

		downloadButton = new StyledButton(context, 12);
		LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
				itemWidth, itemHeight);
		// The button is itemWidth by itemHeight pixels with a left margin only.
		itemLp.setMargins(
				ResourceHelper.getDimensionPixelSize(R.dimen.lq), 0, 0, 0);
		itemLayout.addChildWithParams(downloadButton, itemLp,
				4);
		downloadButton.setText(ResourceHelper
				.getStringById(R.string.video_dowload_and_play_text));
		downloadButton.setTextSize(ResourceHelper
				.getDimensionPixelSize(R.dimen.hj));
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task is read when the click happens; an unbound item ignores the click.
				DownloadTask2 downloadTask = task;
				if (downloadTask == null) {
					return;
				}
				H5VideoInfo videoInfo = new H5VideoInfo();
				videoInfo.mWebTitle = downloadTask.getWebTitle();
				videoInfo.mVideoUrl = downloadTask.getTaskUrl();
				StatManager3.getInstance().reportBehaviorOnce("N318");
				BrowserEngine.getInstance().handleVideoInfo(videoInfo);
			}
		});
	}

	private void animateBounce(final View view, final int delay) {
		// Moves the view 200 px right and 200 px down over delay ms; the end action then returns
		// it to 0 over another delay ms.
		ViewPropertyAnimatorWrapper.animate(view).translationX(200.0f).translationY(200.0f).setDuration(delay).withEndAction(new Runnable() {
			@Override
			public void run() {
				ViewPropertyAnimatorWrapper.animate(view).translationX(0.0f).translationY(0.0f).setDuration(delay).start();
			}
		}).start();
	}

	private void showButton(boolean bAnimate) {
		if (downloadButton.getVisibility() != View.VISIBLE) {
			downloadButton.setVisibility(View.VISIBLE);
		}
	}

	void openTask() {
	}

	void animateButton() {
		animateBounce(downloadButton, showDelay);
	}

	private void hideButton(boolean bAnimate) {
		if (downloadButton.getVisibility() != View.GONE) {
			downloadButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPrepare() {
		super.onPrepare();
		// Refreshes the button without the animate flag.
		onBindStateChanged(false);
	}

	@Override
	public void bindTask(DownloadTask2 taskinfo, boolean bNeedReload) {
		super.bindTask(taskinfo, bNeedReload);
		// A fresh bind refreshes with animate set to true.
		onBindStateChanged(true);
	}

	@Override
	protected void onBindStateChanged(boolean animate) {
		updateName();
		// task is dereferenced, so a task must be bound before this runs.
		setDownloadedBytes(task.getDownloadedSize());
		// While listener is enabled the button is always hidden, whatever the size or state.
		if (listener.isEnabled()) {
			downloadButton.setVisibility(View.GONE);
			itemLayout.invalidate();
			return;
		} else {
			long size = currentSize;
			int stateType = getStateType();

			// 大于2MB的视频才显示边下边播按钮
			int visible = size > (2 * 1024 * 1024) ? 1 : 0;
			// State 4 hides the button regardless of size.
			if (4 == stateType) {
				visible = 0;
			}
			// Returns early when the button already matches; an INVISIBLE button matches neither
			// case and falls through.
			if ((downloadButton.getVisibility() == View.VISIBLE && visible == 1)
					|| (downloadButton.getVisibility() == View.GONE && visible == 0)) {
				return;
			}
			switch (stateType) {
			case 1:
			case 2:
			case 3:
				// Example: state 2, 3 MB and a GONE button make the button visible with style 12
				// and the play text.
				if (visible != 0) {
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setStyle(12);
					showButton(animate);
					downloadButton.setText(ResourceHelper
							.getStringById(R.string.video_dowload_and_play_text));
				} else {
					downloadButton.setVisibility(View.GONE);
				}
				break;
			case 4:
				hideButton(animate);
				break;
			default:
				// Any state outside 1 to 4 hides the button.
				downloadButton.setVisibility(View.GONE);
				break;
			}
			itemLayout.invalidate();
		}
	}

	@Override
	public void onActionClicked() {
		super.onActionClicked();
		// The base class handles the action first; the button is then re-evaluated for the new
		// state.
		onBindStateChanged(false);
	}
}
