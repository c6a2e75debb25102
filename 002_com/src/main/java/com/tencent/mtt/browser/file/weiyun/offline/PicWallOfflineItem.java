/*
 * Draws a picture-wall thumbnail tile for an offline task, overlaying a bottom mask and either a
 * progress bar or a status line. setTask stores the task, shows the progress view only for state 1
 * and registers a listener with OfflineManager. The listener updates the task's state and byte
 * counts, toggles the progress view and invalidates; dispatchDraw then reads the task to decide
 * what to paint.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.file.weiyun.ThumbnailView;
import com.tencent.mtt.browser.file.weiyun.UploadProgressView;
import com.tencent.mtt.uifw2.base.ui.draw.DrawUtils;

public class PicWallOfflineItem extends ThumbnailView {
	/**
	 * Read without a null check in dispatchDraw, so setTask must run before the tile is first
	 * drawn.
	 */
	protected OfflineTaskInfo task;
	protected UploadProgressView progressView;
	
	private int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hg);
	private int bottomPadding = ResourceHelper.getDimensionPixelSize(R.dimen.ts);
	private Drawable maskDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.picwall_item_upload_mask_normal);
	private int maskHeight;
	
	private int normalColor = ResourceHelper.getColor(com.tencent.mtt.R.color.weiyun_offline_picwall_state_normal);
	private int errorColor = ResourceHelper.getColor(com.tencent.mtt.R.color.weiyun_offline_picwall_state_failed);
	
	private final String waitingText = ResourceHelper.getStringById(R.string.z_);
	private final String errorText = ResourceHelper.getStringById(R.string.za);
	private final String retryText = ResourceHelper.getStringById(R.string.zb);
	
	/**
	 * Reused on every draw rather than allocated per frame.
	 */
	Rect maskRect = new Rect(0, 0, 0, 0);
	Paint paint3 = new Paint();
	
	/**
	 * The id argument is unused; each callback edits the current task and hides or shows the
	 * progress view before redrawing.
	 */
	OfflineTaskNotifier listener = new OfflineTaskNotifier() {
		@Override
		public void onTaskChanged(String id) {
			task.state = 3;
			task.receivedBytes = -1;
			task.totalBytes = -1;
			progressView.setVisibility(View.GONE);
			invalidate();
		}

		@Override
		public void onTaskProgress(String id, long received, long total) {
			task.receivedBytes = received;
			task.totalBytes = total;
			task.clampTotalBytes();
			progressView.setVisibility(View.VISIBLE);
			invalidate();
		}

		@Override
		public void onTaskCompleted(String id) {
			task.state = 2;
			progressView.setVisibility(View.GONE);
			invalidate();
		}		
	};
	
	public void setTask(OfflineTaskInfo task) {
		this.task = task;
		progressView.setVisibility(task != null && task.state == 1
				? View.VISIBLE : View.GONE);
		OfflineManager.instance.registerTaskListener(this.task, listener);
	}
	
	public PicWallOfflineItem(Context context) {
		super(context);
		setMaskVisible(true);
		progressView = new UploadProgressView(getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			ResourceHelper.getDimensionPixelSize(R.dimen.tt), 
			ResourceHelper.getDimensionPixelSize(R.dimen.tu));
		
		lp.setMargins(0, 0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.tv));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		progressView.setLayoutParams(lp);
		// task is still null while the constructor runs, so the progress view starts hidden.
		progressView.setVisibility(task != null && task.state == 1
				? View.VISIBLE : View.GONE);
		addView(progressView);
		maskHeight = ResourceHelper.getDimensionPixelSize(R.dimen.adm);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		
		// The mask covers the bottom maskHeight pixels across the full width; a 200-pixel tile
		// with maskHeight 40 gets rows 160 to 200.
		maskRect.set(0, height - maskHeight, width, height);
		if (null != maskDrawable) {
			maskDrawable.setBounds(maskRect);
			maskDrawable.draw(canvas);
		}

		if (task.state == 1) {
			int percent = 0;
			// Both counts must be positive, which also keeps the division away from zero; 512 of
			// 2048 bytes gives 25 percent.
			if (task.totalBytes > 0 && task.receivedBytes > 0) {
				percent = (int)(task.receivedBytes * 100 / task.totalBytes);
			}
			progressView.setProgress(percent);
		} else {
			int txtColor = normalColor;
			paint3.setTextSize(textSize);
			String txt = "";
			// State 2 draws errorText in the normal color; any other state besides 1 draws
			// retryText in the error color.
			switch (task.state) {
			case 2:
				txt = errorText;
				break;
				
			default:
				txt = retryText;
				txtColor = errorColor;
				break;
			}
			
			// The text sits bottomPadding above the bottom edge and is centered horizontally by
			// half the leftover width.
			int y = height - ColorUtils.getTextHeight(textSize) - bottomPadding;

			int x = (width - StringUtils.getStringWidth(txt, textSize)) / 2;
			
			paint3.setColor(txtColor);
			DrawUtils.drawText(canvas, paint3, x, y, txt);
		}
	}
}
