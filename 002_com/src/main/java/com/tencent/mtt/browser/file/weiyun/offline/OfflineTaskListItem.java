/*
 * Shows one offline task as a list row, swapping between a finished-size layout and a progress
 * layout depending on the task's state. setItem stores the task, rebuilds the row through refresh
 * and registers a listener with OfflineManager. The listener writes new state and byte counts into
 * the current item and calls refresh again. refresh clears the container made in buildTitle and
 * re-adds one of two cached child views: a TaskSubtitleView for state 2, otherwise a
 * TaskProgressView.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.SettingItemView;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.file.BaseFileItemView;
import com.tencent.mtt.uifw2.base.ui.draw.DrawUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;

public class OfflineTaskListItem extends BaseFileItemView<OfflineTaskInfo> {	
	/**
	 * Label for the item's current state, recomputed by refresh from getStateText; null when the
	 * state has no mapped text.
	 */
	protected String stateText; 

	private int normalColor;
	private String downloadingText;
	private String pausedText;
	
	private int stateColor;
	private int errorColor;
	private String errorText;
	private int tipColor;

	/**
	 * Used by TaskSubtitleView.dispatchDraw for both the paint size and the width measurement, so
	 * the drawn text and its right alignment agree.
	 */
	static final int subtitleTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
	
	static final int topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.eq);
	
	private TaskSubtitleView sizeView = null;
	private TaskProgressView progressView = null;
	
	private QBListItemContent container = null;
	
	/**
	 * Maps state 1, 2 and 3 to the downloading, paused and error strings loaded in initSizes; any
	 * other state, such as 0, yields null, which refresh passes on as the status text.
	 */
	String getStateText(int state) {
		String result = null;
		switch (state) {
		case 1:
			result = this.downloadingText;
			break;
			
		case 2:
			result = this.pausedText;
			break;
			
		case 3:
			result = this.errorText;
			break;
		}
		return result;
	}
	
	@Override
	protected void initSizes() {
		// Super runs first so that the leftMargin and thumbWidth set at the end of this method
		// replace any values it assigns.
		super.initSizes();
		
		this.normalColor =
			ResourceHelper.getColor(com.tencent.mtt.R.color.theme_history_url_text_normal);
		this.downloadingText =
			ResourceHelper.getStringById(R.string.z9);
		this.pausedText =
			ResourceHelper.getStringById(R.string.za);
		this.stateColor = 
			ResourceHelper.getColor(com.tencent.mtt.R.color.weiyun_offline_item_state_normal);
		this.errorText =
			ResourceHelper.getStringById(R.string.zb);
		this.errorColor =
			ResourceHelper.getColor(com.tencent.mtt.R.color.weiyun_offline_item_error_text);
		this.tipColor = 
			ResourceHelper.getColor(com.tencent.mtt.R.color.weiyun_offline_item_state_tips);		
		
		this.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.tg);
		this.thumbWidth = ResourceHelper.getDimensionPixelSize(R.dimen.th);
	}
	
	@Override
	public void setItem(OfflineTaskInfo item) {
		super.setItem(item);
		refresh();
		// Registration follows refresh, so the row reflects the stored state before any callback
		// edits the item.
		OfflineManager.instance.registerTaskListener(this.item, listener);
	}

	public void loadThumbnail() {
		// With no item the generic file icon is used; otherwise the resource id comes from the
		// type of the file name.
		int resId = item == null ? com.tencent.mtt.R.drawable.filesystem_icon_default :
			BrowserFileHelper.getFileTypeIndex(item.name);
		Bitmap img = ResourceHelper.getBitmapById(resId);
		super.setThumbnail(img, false, getDefaultThumbSize());
	}

	@Override
	public void buildTitle() {
		this.container = new QBListItemContent(this.getContext());
		container.setLayoutParams(new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT));
				
		container.setClickable(false);
		// refresh clears and refills this container on every call, so it relies on this method
		// having run first.
		this.addChild(container, 2);
	}
	
	private class TaskSubtitleView extends SettingItemView {
		public TaskSubtitleView(Context context) {
			super(context);
			setTitleTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
			LinearLayout.LayoutParams alp = (LinearLayout.LayoutParams) this.explainView.getLayoutParams();
			alp.topMargin = OfflineTaskListItem.topMargin;
			this.updateViewLayout(this.explainView, alp);
			this.setExplainTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hh));
		}
		
		public void setLabelColor(int color) {
			this.explainView.setTextColor(color);
		}

		public void setPrimaryText(String text) {
			super.setTitle(text);
		}
		
		String text = null; 
		int textColor = 0;
		
		public void setSubtitleColor(int color) {
			this.textColor = color;
		}
		
		public void setSecondaryText(String text) {
			this.titleView.setText(text);
		}
		
		private GdiMeasure measure = new GdiMeasureImpl();
		private Paint paint = new Paint();
		
		/**
		 * Draws the subtitle after the children so it sits above them, right-aligned: with a width
		 * of 600 and a measured text width of 80 it starts at x 520, two pixels below the explain
		 * view's top. Nothing is drawn when the subtitle is empty or null.
		 */
		@Override
		public void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (!TextUtils.isEmpty(text)) {
				paint.setTextSize(OfflineTaskListItem.subtitleTextSize);
				paint.setColor(this.textColor);
				measure.setFontSize(OfflineTaskListItem.subtitleTextSize);
				int textWidth = measure.getStringWidthInt(text);
				int x = getWidth() - textWidth;
				int y = this.getExplainTop() + 2;
				DrawUtils.drawText(canvas, paint, x, y, text);
			}
		}

		public void setValueText(String string) {
			super.setExplain(string);
		}

		public void setSubtitle(String statusText) {
			this.text = statusText; 
		}
	}
	
	/**
	 * Each callback ignores the id and edits whichever item is currently set, then redraws through
	 * refresh; a change marks the task as state 3 with unknown (-1) sizes, and completion marks it
	 * as state 2.
	 */
	OfflineTaskNotifier listener = new OfflineTaskNotifier() {
		@Override
		public void onTaskChanged(String id) {
			item.state = 3;
			item.receivedBytes = -1;
			item.totalBytes = -1;
			refresh();
		}

		@Override
		public void onTaskProgress(String id, long received, long total) {
			item.receivedBytes = received;
			item.totalBytes = total;
			// Received and total are stored first so clampTotalBytes works on the new pair.
			item.clampTotalBytes();
			refresh();
		}

		@Override
		public void onTaskCompleted(String id) {
			item.state = 2;
			refresh();
		}
	};
	
	/**
	 * Rebuilds the container's content for the current item; does nothing when no item is set.
	 */
	public void refresh() {
		if (item != null) {
			this.stateText = getStateText(item.state);
			// Clearing first lets the same two cached child views be swapped in and out without
			// being added twice.
			container.removeAllViews();
			if (item.state == 2) {
				if (sizeView == null) {
					sizeView = new TaskSubtitleView(getContext());
					sizeView.setSubtitleColor(ResourceHelper.getColor(this.titleStyle));
					sizeView.setLabelColor(this.normalColor);
					sizeView.setSubtitleColor(this.stateColor);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
					lp.setMargins(0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.lt), 0);
					lp.gravity = Gravity.CENTER_VERTICAL;
					sizeView.setLayoutParams(lp);
				}
				sizeView.setPrimaryText(item.name);
				// Shows the larger of the two byte counts, so a task with 0 received and 4096
				// total still reports 4096.
				sizeView.setValueText(
						StringUtils.getDownloadSizeString(
								Math.max(item.receivedBytes, item.totalBytes)));
				sizeView.setSubtitle(stateText);
				container.addChild(sizeView, 2);
			} else {
				if (progressView == null) {
					progressView = new TaskProgressView(getContext());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
					lp.setMargins(0, 0, ResourceHelper.getDimensionPixelSize(R.dimen.lt), 0);
					progressView.setLayoutParams(lp);
				}
				progressView.setName(item.name);
				progressView.setProgress(item.receivedBytes, item.totalBytes);
				progressView.setStatus(stateText,
						item.state == 3 ? errorColor : tipColor);
				container.addChild(progressView, 2);
			}
			requestLayout();
		}
	}

	public OfflineTaskListItem(Context context) {
		super(context, 1);
	}

}
