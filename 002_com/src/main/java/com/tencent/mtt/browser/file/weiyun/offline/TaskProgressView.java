/*
 * Custom-drawn row content for a task in progress: the file name above a horizontal bar, the
 * downloaded/total size below it on the left and a colored status label on the right. Callers push
 * data through setName, setProgress and setStatus, and dispatchDraw lays everything out around the
 * vertically centered bar. setName caches the ellipsized name and setStatus caches the status
 * width; the size text is formatted on every draw.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.draw.DrawUtils;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public class TaskProgressView extends SkinLinearLayout {
	private String name = null;
	private String ellipsizedName;
	private int nameTextSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hk);
	private int nameColor = ResourceHelper.getColor(R.color.theme_download_file_name_text);
	private long downloaded = 0;
	private long total = 0;
	private int sizeTextSize = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hh);
	private int sizeColor = ResourceHelper.getColor(R.color.theme_download_item_size_text);
	private Drawable progressBackground = null;
	private Drawable progressForeground = null;
	/**
	 * Fallback bar height used only when the background drawable is missing; otherwise it becomes
	 * the drawable's intrinsic height.
	 */
	private int barHeight = 5;
	
	private String statusText = "";
	private int statusWidth = 0;
	/**
	 * The transparent color acts as a marker meaning no status color was set, in which case the
	 * status is drawn in sizeColor.
	 */
	private int statusColor = transparentColor;
	private static final int transparentColor = ResourceHelper.getColor(R.color.transparent);
	
	Paint measurePaint = new Paint();
	/**
	 * Static, so one paint is shared by all instances; each use sets its own text size and color
	 * first.
	 */
	private static TextPaint textPaint = new TextPaint();
	
	public void setProgress(long downloaded, long total) {
		this.downloaded = downloaded;
		this.total = total;
	}
	
	public void setName(String newName) {
		name = newName;
		ellipsizedName = null;
		textPaint.setTextSize(nameTextSize);
		// Before layout the width is 0, so ellipsizing waits and dispatchDraw does it from the
		// real width.
		if (getWidth() > 0) {
			ellipsizedName = (String)TextUtils.ellipsize(name, textPaint, getWidth(), TextUtils.TruncateAt.MIDDLE);
		}
	}
	
	public void setStatus(String txt, int color) {
		statusText = txt;
		// Measured here so dispatchDraw can right-align the status at width minus statusWidth.
		statusWidth = DrawUtils.measureTextWidth(statusText, measurePaint, sizeTextSize);
		statusColor = color;
	}
	
	public TaskProgressView(Context context) {
		super(context);
		progressBackground = ResourceHelper.getDrawable(R.drawable.theme_progress_bkg_normal);
		progressForeground = ResourceHelper.getDrawable(R.drawable.theme_progress_fg_normal);
		if (progressBackground != null) {
			barHeight = progressBackground.getIntrinsicHeight();
			progressBackground.setAlpha(ResourceHelper.getAlpha(R.color.theme_common_128_alpha));
		}
		textPaint.setTextSize(sizeTextSize);
		setClickable(false);
	}
	
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		// Geometry around the centered bar: with height 60 and barHeight 6, the name area ends at
		// 27 and the size line area starts at 33; each text is placed halfway into its remaining
		// space, so a 15-pixel name gets (27 - 15) / 2 = 6.
		int nameBottom = (height - barHeight) / 2;
		int nameVPadding = (nameBottom - this.nameTextSize) / 2;
		int sizeTop = (height + barHeight) / 2;
		int sizeVPadding = ((height - barHeight) / 2 - sizeTextSize) / 2;
		
		if (!TextUtils.isEmpty(name)) {
			textPaint.setTextSize(nameTextSize);
			textPaint.setColor(nameColor);
			if (TextUtils.isEmpty(ellipsizedName)) {
				// Computed lazily on the first draw after setName, 4 pixels narrower than the
				// view.
				ellipsizedName = (String)TextUtils.ellipsize(name, textPaint, width - 4, TextUtils.TruncateAt.MIDDLE);
			}
			DrawUtils.drawText(canvas, textPaint, 0, nameVPadding, ellipsizedName);
		}
		
		textPaint.setTextSize(sizeTextSize);
		textPaint.setColor(sizeColor);
		String sizeText = StringUtils.getDownloadSizeString(downloaded);
		sizeText += "/";
		sizeText += StringUtils.getDownloadSizeString(total);
		if (!TextUtils.isEmpty(sizeText)) {
			DrawUtils.drawText(canvas, textPaint, 0, sizeTop + sizeVPadding, sizeText);
		}
		if (statusColor == transparentColor) {
			textPaint.setColor(sizeColor);
		} else {
			textPaint.setColor(statusColor);
		}

		DrawUtils.drawText(canvas, textPaint, width - statusWidth, sizeTop + sizeVPadding, statusText);
		
		if (progressBackground != null) {
			progressBackground.setBounds(0, (height - barHeight) / 2, width, (height + barHeight) / 2);
			progressBackground.draw(canvas);
			
			if (downloaded > 0 && total > 0 && progressForeground != null) {
				long progress = 0;
				if (total > 0) {
					// Progress is in tenths of a percent: 300 of 1200 bytes gives 250, which on a
					// 400-pixel bar fills 100 pixels.
					progress = Math.max(0, downloaded) * 1000 / total;
				}
				int width2 = (int) (progress * width / 1000f);
				progressForeground.setBounds(0, (height - barHeight) / 2, width2, (height + barHeight) / 2);
				progressForeground.draw(canvas);				
			}
		}
	}
}
