/*
 * Draws a rounded progress bar whose filled part is the share of model's totalSize that has been
 * downloaded.
 */
package com.tencent.mtt.browser.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class SkinProgressView extends View {

	/**
	 * Must be set before the first draw, since draw() reads it without a check.
	 */
	public SkinDownloadBar model;
	
	private Paint progressPaint;
	private Paint backgroundPaint;
	
	public SkinProgressView(Context context) {
		super(context);
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(0xff248bf2);
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(0xffffffff);
	}
	
	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 5, 5, backgroundPaint);
		// The bar is skipped while totalSize is 0 or less. Example: width 200 with 50 of 100
		// downloaded fills from 1 to 99, inset one pixel from the background.
		if (model.totalSize > 0)
			canvas.drawRoundRect(new RectF(1, 1, getWidth() * model.downloadedBytes / model.totalSize - 1, getHeight() - 1), 5, 5, progressPaint);
		super.draw(canvas);
	}
}
