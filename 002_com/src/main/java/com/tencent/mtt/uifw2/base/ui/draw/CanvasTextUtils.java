/*
 * Draws text so that y marks roughly the top of the glyphs instead of the baseline, and treats
 * null or whitespace-only strings as empty; both static fields are shared by every call.
 */
package com.tencent.mtt.uifw2.base.ui.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;

/**
 *	处理Canvas上绘制文字相关工具函数
 *
 */
public class CanvasTextUtils {
	
	private static Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
	private static float baselineOffset = DimenConstants.Dp1B;
	
	public static void drawTextBaseline(Canvas canvas, Paint p, float x, float y, String text) {
		
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.LEFT);
		p.setStyle(Paint.Style.FILL);
		p.getFontMetricsInt(fontMetrics);
		// ascent() is negative, so subtracting it moves the baseline below y. For example, with
		// ascent -20 and y 10 the baseline is 30 minus baselineOffset.
		canvas.drawText(text, x, y - p.ascent() - baselineOffset, p);
		// Antialiasing is left off after the call, whatever it was before.
		p.setAntiAlias(false);
	}
	
	public static boolean isEmpty(String str) {
		// Trimming makes whitespace-only input empty, so "  " returns true.
		return null == str || "".equals(str.trim());
	}
}
