/*
 * A list row for one upload task. Its title area is a FileProgressView, and its trailing arrow is
 * a clear button. Every upload-listener event posts refreshView, which copies the bound
 * UploadItem's state, byte position, speed and per-mille progress into the progress view.
 * calculateSpeed keeps per-row sampling state and saves the last accepted speed in the item's
 * progressRatio. refreshView needs progressView from buildTitle and arrowView from buildArrow to
 * exist before any item is bound.
 */
package com.tencent.mtt.browser.file.weiyun;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.BaseFileItemView;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;

public class WeiyunTaskItemView extends BaseFileItemView implements View.OnClickListener, UploadListener {
	private FileProgressView progressView;
	/**
	 * Speed-sampling state: the byte position and time of the previous sample, and how many
	 * near-zero samples in a row have been blended. lastSpeedTime -1 means no sample has been
	 * taken.
	 */
	private long lastDownloadedBytes;
	private long lastSpeedTime;
	private int slowSampleCount;
	private UploadListener2 listener;
	private WeiyunFilePage2 parentPage;

	public WeiyunTaskItemView(Context context, WeiyunFilePage2 page) {
		super(context, 1);
		progressView = null;
		lastDownloadedBytes = 0;
		lastSpeedTime = -1;
		slowSampleCount = 0;
		listener = null;
		parentPage = null;
		// The page is consulted in onClick to ignore clicks while it is in select mode.
		parentPage = page;
	}

	@Override
	protected void initSizes() {
		super.initSizes();
		leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.tg);
		thumbWidth = ResourceHelper.getDimensionPixelSize(R.dimen.th);
	}

	@Override
	public void onStart(UploadItem item) {
		scheduleRefresh();
	}

	@Override
	public void onFailed(UploadItem item, String ret) {
		scheduleRefresh();
	}

	public void setListener(UploadListener2 listener) {
		this.listener = listener;
	}

	@Override
	public void setItem(Object ob) {
		bindTask((UploadItem) ob);
	}

	public void showTypeIcon() {
		// Falls back to the default icon when no item is bound, and otherwise picks an icon by
		// file name.
		setThumbnail(
				ResourceHelper.getBitmapById(item == null ? com.tencent.mtt.R.drawable.filesystem_icon_default
						: BrowserFileHelper.getFileTypeIndex(((UploadItem) item).fileName)), false,
				getDefaultThumbSize());
	}

	@Override
	public void onCancelled(UploadItem task) {
		// Always refreshes so the row stops showing the cancelled task as uploading.
		scheduleRefresh();
	}

	@Override
	public void onUpdate(UploadItem task) {
		scheduleRefresh();
	}

	@Override
	public void onProgress(UploadItem item) {
		scheduleRefresh();
	}

	@Override
	public void onFinished(UploadItem item) {
		scheduleRefresh();
	}

	@Override
	public void buildTitle() {
		progressView = new FileProgressView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		progressView.setClickable(false);
		progressView.setLayoutParams(lp);
		addChild(progressView, 2);
	}

	public void scheduleRefresh() {
		// Each listener event only queues refreshView on the view's message queue, so the refresh
		// runs there rather than in the caller.
		post(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}

	public void bindTask(UploadItem task) {
		super.setItem(task);
		refreshView();
	}

	public void refreshView() {
		boolean mayDelete = false;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) progressView.getLayoutParams();

		// State 0 hides the arrow and gives the progress view a right margin in its place.
		mayDelete = (((UploadItem) item).uploadState == 0);
		arrowView.setVisibility(mayDelete ? View.GONE : View.VISIBLE);
		lp.setMargins(0, 0, (mayDelete ? ResourceHelper.getDimensionPixelSize(R.dimen.lt) : 0), 0);

		progressView.setMode(((UploadItem) item).uploadState);
		progressView.setFileName(((UploadItem) item).fileName);
		// The position counts the uploaded size plus the current chunk.
		long pos = ((UploadItem) item).uploadedSize + ((UploadItem) item).chunkSize;
		progressView.setBytes(pos, ((UploadItem) item).fileSize);
		float speed = calculateSpeed();
		progressView.setSpeed(speed);
		// A size of 0 or less would divide by zero, so progress becomes 1000 for state 0 and 0
		// otherwise.
		if (((UploadItem) item).fileSize <= 0) {
			progressView.setProgress((((UploadItem) item).uploadState == 0 ? 1000 : 0));
		} else {
			// Multiplies in long before dividing, so large files don't overflow. For example, pos
			// 250 with fileSize 1000 gives 250.
			progressView.setProgress((int) (((long) 1000) * pos / (((UploadItem) item).fileSize)));
		}
		updateViewLayout(progressView, lp);

		requestLayout();
		invalidate();
	}

	public float calculateSpeed() {
		float resultSpeed = 0;
		// Only state 1 computes a speed. Other states return 0 and leave the sampling fields and
		// progressRatio untouched.
		if (((UploadItem) item).uploadState == 1) {
			resultSpeed = ((UploadItem) item).progressRatio;
			long pos = ((UploadItem) item).uploadedSize + ((UploadItem) item).chunkSize;
			long speedTime = System.currentTimeMillis();
			// the stored speed only changes when a sample is taken over
			float storedSpeed = resultSpeed;
			// On the first sample the speed is 0, and only the position and time are recorded.
			if (lastSpeedTime > 0 && lastDownloadedBytes >= 0) {
				if (speedTime > lastSpeedTime) {
					float current;
					// Bytes per second from the change since the last sample. For example, 50,000
					// bytes over 500 ms gives 100,000. If no time has passed, the previously
					// stored speed is returned.
					current = (((long) 1000) * (pos - lastDownloadedBytes) / (speedTime - lastSpeedTime));
					// Up to three near-zero samples in a row are blended with the stored speed
					// rather than replacing it. A stored 900 with a current 0 shows 300, while 900
					// stays stored. The fourth such sample is taken as-is and resets the count.
					if (current <= 0.01f && slowSampleCount++ < 3) {
						resultSpeed = (current + 2 * (resultSpeed)) / 3;
					} else {
						resultSpeed = current;
						storedSpeed = current;
						slowSampleCount = 0;
					}
				}
			} else {
				resultSpeed = 0;
			}

			// The sample is recorded whether it was blended or accepted.
			lastDownloadedBytes = pos;
			lastSpeedTime = speedTime;
			((UploadItem) item).progressRatio = storedSpeed;
		}
		return resultSpeed;
	}

	@Override
	public void buildArrow() {
		arrowView = new QBImageTextView(getContext(), 2);
		Bitmap imgBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_adrbar_input_btn_clear_fg_normal);
		LinearLayout.LayoutParams lp;

		// If the bitmap is unavailable, the arrow view is still created but never added or given a
		// click listener.
		if (imgBitmap != null) {
			lp = new LinearLayout.LayoutParams(imgBitmap.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
			lp.setMargins(rightMargin, 0, ResourceHelper.getDimensionPixelSize(R.dimen.lt), 0);
			arrowView.setImageId("theme_adrbar_input_btn_clear_fg_normal");
			// Night mode dims the arrow to 40% opacity.
			if (BrowserEngine.getInstance().getLoader().isNightMode()) {
				ViewAlphaHelper.setAlpha(arrowView, 0.4f);
			} else {
				ViewAlphaHelper.setAlpha(arrowView, 1.0f);
			}
			addChild(arrowView, 4);
			arrowView.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are forwarded only when a page and listener are set, the task's state is not 0,
		// and the page is not in select mode.
		if (parentPage != null && listener != null && ((UploadItem) item).uploadState != 0
				&& !parentPage.isSelectMode()) { // for not editing mode
			listener.onUploadFinished((UploadItem) item);
		}
	}

}
