/*
 * Draws a file-transfer row on top of a button: the file name, a size line, a right-aligned state
 * label and, outside display mode 0, a horizontal progress bar. Callers push state through the
 * setters (mode, bytes, speed, name, and progress on a 0 to 1000 scale), and dispatchDraw reads
 * only those fields, so nothing is drawn from them until the next redraw. Mode 0 stacks the name
 * over the total size and draws no bar. Other modes put the name above a centred bar and the
 * "downloaded/total" text below it. All instances share one static TextPaint, so each drawing step
 * sets its text size and colour first.
 */
package com.tencent.mtt.browser.file.weiyun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;

public class FileProgressView extends StyledButton {
	private String fileName;
	private int nameTextSize;
	private int nameTextColor;
	private long downloadedBytes;
	private long totalBytes;
	private int sizeTextSize;
	private int sizeTextColor;
	private String speedText;
	private int speedTextWidth;
	/**
	 * Progress in thousandths of the full width: dispatchDraw fills progress2 * width / 1000
	 * pixels.
	 */
	private int progress2;
	private Drawable progressBackground;
	private Drawable progressForeground;
	private Drawable progressPauseForeground;
	private int progressHeight;
	/**
	 * Chooses the layout and the label: 0 queued and stacked, 1 speed with the normal fill, 2
	 * paused, 3 done, 4 or any other value failed in the failed colour. The constructor starts at
	 * 3.
	 */
	private int displayMode;
	private int failedTextColor;
	private String queuedText;
	private int queuedTextWidth;
	private String pausedText;
	private int pausedTextWidth;
	private String failedText;
	private int failedTextWidth;
	private String doneText;
	private int doneTextWidth;
	/**
	 * Cached middle-ellipsized name. setFileName fills it once the view has a width, and
	 * dispatchDraw fills it only while it is still empty.
	 */
	private String ellipsizedName;

	/**
	 * Shared by every instance, which is why size and colour are reset before each use rather than
	 * kept per view.
	 */
	private static TextPaint textPaint = new TextPaint();

	public FileProgressView(Context context) {
		super(context);

		displayMode = 3;
		fileName = null;
		nameTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hk);
		nameTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_download_file_name_text);
		downloadedBytes = 0;
		totalBytes = 0;
		sizeTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
		sizeTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_download_item_size_text);
		speedText = "";
		speedTextWidth = 0;
		progress2 = 0;
		progressBackground = null;
		progressForeground = null;
		progressPauseForeground = null;
		// Fallback bar height in pixels, used when the background drawable is missing.
		progressHeight = 5;
		failedTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.weiyun_picwall_upload_failed_text);
		queuedText = ResourceHelper.getStringById(R.string.z2);
		pausedText = ResourceHelper.getStringById(R.string.w_);
		failedText = ResourceHelper.getStringById(R.string.z3);
		doneText = ResourceHelper.getStringById(R.string.wa);

		progressBackground = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_bkg_normal);
		progressForeground = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_fg_normal);
		progressPauseForeground = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_pause_fg_normal);
		if (progressBackground != null) {
			// The bar is as tall as the background drawable's intrinsic height, and the same
			// height positions the text around it.
			progressHeight = progressBackground.getIntrinsicHeight();
			progressBackground.setAlpha(ResourceHelper.getAlpha(com.tencent.mtt.R.color.theme_common_128_alpha));
		}

		textPaint.setTextSize(sizeTextSize);

		// The four fixed labels are measured once at the size-text font size, so dispatchDraw can
		// right-align them by subtracting their widths.
		GdiMeasure gdi = new GdiMeasureImpl();
		gdi.setFontSize(sizeTextSize);

		queuedTextWidth = gdi.getStringWidth(queuedText);
		pausedTextWidth = gdi.getStringWidth(pausedText);
		failedTextWidth = gdi.getStringWidth(failedText);
		doneTextWidth = gdi.getStringWidth(doneText);

		setClickable(false);
	}

	public void setSpeed(float f) {
		speedText = StringUtils.getSpeedString(f);
		// Measured again on each call because the speed text changes, unlike the fixed labels.
		speedTextWidth = ColorUtils.getTextWidth(speedText, this.getPaint(), sizeTextSize);
	}

	public void setMode(int displayMode) {
		this.displayMode = displayMode;
	}

	public void setBytes(long downloadedBytes, long totalBytes) {
		this.downloadedBytes = downloadedBytes;
		this.totalBytes = totalBytes;
	}

	public void setFileName(String fname) {
		this.fileName = fname;
		textPaint.setTextSize(nameTextSize);
		// Before layout the width is 0, so ellipsizing is left to dispatchDraw.
		if (this.getWidth() > 0) {
			ellipsizedName = (String) TextUtils.ellipsize(fileName, textPaint, getWidth(), TextUtils.TruncateAt.MIDDLE);
		}
	}

	@Override
	public void setProgress(int progress) {
		progress2 = progress;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the text and bar appear over the button's own content.
		super.dispatchDraw(canvas);

		boolean multiLine = (displayMode == 0);
		int gap = ResourceHelper.getDimensionPixelSize(R.dimen.eq);

		int top;
		int height = getHeight();
		int width = getWidth();
		int textTop;
		int stxtTop;
		String sizeText;

		if (multiLine) {
			textPaint.setTextSize(nameTextSize);
			Paint.FontMetrics fontMetric = textPaint.getFontMetrics();
			// Line height is the font's ascent-to-descent span rounded up, plus 2 pixels.
			int nameHeight = (int) (Math.ceil(fontMetric.descent - fontMetric.ascent) + 2);
			textPaint.setTextSize(sizeTextSize);
			Paint.FontMetrics fontMetric2 = textPaint.getFontMetrics();
			// Here top is the height of the whole two-line block. For example, a view 100 high
			// with nameHeight 20, gap 4 and a size line of 16 gives top 40, textTop 30 + 4 = 34
			// and stxtTop 20 + 30 + 4 = 54.
			top = nameHeight + gap + (int) (Math.ceil(fontMetric2.descent - fontMetric2.ascent) + 2);
			textTop = (height - top) / 2 + nameHeight / 5;
			stxtTop = nameHeight + (height - top) / 2 + gap;
			sizeText = StringUtils.getDownloadSizeString(totalBytes);

		} else {
			// Here top is the bar's upper edge, and each text line is centred in the band above or
			// below the bar. Height 60, bar 6, name size 14 and size text 12 give top 27, textTop
			// 6 and stxtTop 33 + 7 = 40.
			top = (this.getHeight() - progressHeight) / 2;
			textTop = (top - nameTextSize) / 2;
			stxtTop = (this.getHeight() + progressHeight) / 2;
			stxtTop += (top - sizeTextSize) / 2;

			sizeText = StringUtils.getDownloadSizeString(downloadedBytes) + '/' + StringUtils.getDownloadSizeString(totalBytes);
		}

		if (!TextUtils.isEmpty(fileName)) {
			textPaint.setTextSize(nameTextSize);
			textPaint.setColor(nameTextColor);
			if (TextUtils.isEmpty(ellipsizedName)) {
				// Leaves 4 pixels of slack at the right edge when ellipsizing.
				ellipsizedName = (String) TextUtils.ellipsize(fileName, textPaint, width - 4, TextUtils.TruncateAt.MIDDLE);
			}
			ColorUtils.drawText(canvas, textPaint, 0, textTop, ellipsizedName);
		}

		textPaint.setTextSize(sizeTextSize);
		textPaint.setColor(sizeTextColor);
		if (!TextUtils.isEmpty(sizeText)) {
			ColorUtils.drawText(canvas, textPaint, 0, stxtTop, sizeText);
		}

		String text = "";
		int iconWidth = 0;
		int color = sizeTextColor;
		// The label and its measured width always come from the same case, so the right alignment
		// matches the text actually drawn.
		switch (displayMode) {
		case 0:
			iconWidth = queuedTextWidth;
			text = queuedText;
			break;
		case 1:
			iconWidth = speedTextWidth;
			text = speedText;
			break;
		case 2:
			iconWidth = pausedTextWidth;
			text = pausedText;
			break;
		case 3:
			iconWidth = doneTextWidth;
			text = doneText;
			break;
		case 4:
			iconWidth = failedTextWidth;
			text = failedText;
			color= failedTextColor;
			break;
		default:
			iconWidth = failedTextWidth;
			text = failedText;
			color= failedTextColor;
			break;
		}

		textPaint.setColor(color);
		// Right-aligns the label on the size line by starting it at the view width minus the
		// label's width.
		ColorUtils.drawText(canvas, textPaint, width - iconWidth, stxtTop, text);

		/*********************** draw progress background ***/
		if (progressBackground != null) {
			if (!multiLine) {
				progressBackground.setBounds(0, (height - progressHeight) / 2, width, (progressHeight + height) / 2);
				progressBackground.draw(canvas);

				/*********************** draw progress ***/
				int rate = (int) (progress2 * width / 1000.0F);
				// Any progress from 1 to 28 is given a fixed 12-pixel fill instead of the
				// proportional width.
				if (progress2 > 0 && progress2 < 29) {
					rate = 12;
				}

				// Only mode 1 uses the normal fill drawable. Every other single-line mode uses the
				// pause fill.
				if (displayMode == 1) {
					if (progressForeground != null) {
						progressForeground.setBounds(0, (height - progressHeight) / 2, rate, (progressHeight + height) / 2);
						// Bounds are always set, but the fill is painted only when both the byte
						// count and the progress are above zero.
						if (downloadedBytes > 0 && progress2 > 0) {
							progressForeground.draw(canvas);
						}
					}
				} else {
					if (progressPauseForeground != null) {
						progressPauseForeground.setBounds(0, (height - progressHeight) / 2, rate, (progressHeight + height) / 2);
						if (downloadedBytes > 0 && progress2 > 0) {
							progressPauseForeground.draw(canvas);
						}

					}
				}
			}
		}
	}
}
