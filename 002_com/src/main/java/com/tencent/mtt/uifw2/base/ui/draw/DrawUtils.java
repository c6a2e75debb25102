/*
 * Static helpers measure text, draw text from its top edge, and draw, tint or mirror bitmaps. The
 * methods share static scratch objects (fontMetrics, tempRect, measurer), so each call overwrites
 * what the previous call left in them. Most draw helpers change the caller's Paint. Afterwards
 * antialiasing and bitmap filtering are set to false rather than back to their earlier values,
 * while the text size and text align stay as these methods set them. measureTextWidthWithSize goes
 * through a shared TextMeasurer and rounds up. measureTextWidth uses the caller's Paint, restores
 * its size and truncates.
 */
package com.tencent.mtt.uifw2.base.ui.draw;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;
import android.util.SparseArray;

import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;

import java.lang.ref.WeakReference;

public class DrawUtils {
	private static Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
	/**
	 * The fixed upward shift used by drawTextWithShadow. It is a different constant from the one
	 * in CanvasTextUtils, so the two text helpers place text slightly differently.
	 */
	private static float baselineOffset = DimenConstants.Dp1Point2;

	// 做一些工作复用
	private static Rect tempRect = new Rect();
	private static RectF tempRectF = new RectF();
	private static Rect layerRect = new Rect();
	
	/**
	 * A single shared measurer, so the size set by one measureTextWidthWithSize call stays until
	 * the next call.
	 */
	private static final TextMeasurer measurer = new TextMeasurer();

	private static SparseArray<WeakReference<BitmapDrawable>> drawableCache = null;
	/**
	 * SRC_IN keeps the alpha already in the layer and takes the color from the paint, which lets
	 * drawBitmapWithColor turn a bitmap into a one-color silhouette.
	 */
	private static final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	
	public static int getTextHeight(Paint p, int iTextSize) {
		// The new text size stays on p after the call. The height is descent minus ascent, for
		// example 8 - (-28) = 36.
		p.setTextSize(iTextSize);
		p.getFontMetricsInt(fontMetrics);
		p.setAntiAlias(true);
		return (int) (Math.ceil(fontMetrics.descent - fontMetrics.ascent));
	}

	/**
	 * 以某个字号计算字符串测量后的结果
	 * 
	 * @param str
	 *            被测量文本内容
	 * @param iTextSize
	 *            指定字号
	 * @return 被测量文本的宽度
	 */
	public static int measureTextWidthWithSize(String str, int iTextSize) {
		// Blank input returns 0 without touching the shared measurer.
		if (isEmpty(str)) {
			return 0;
		}
		measurer.setTextSize(iTextSize);
		return measurer.getTextWidth(str);
	}
	
	/**
	 * 以指定的Paint和字号计算字符串测量后的宽度（自动将paint的字号备份和恢复）
	 * 
	 * @param str
	 *            被测量文本内容
	 * @param p
	 *            指定Paint
	 * @param iTextSize
	 *            指定字号
	 * @return 被测量文本的宽度
	 */
	public static int measureTextWidth(String str, Paint p, int iTextSize) {
		if (isEmpty(str)) {
			return 0;
		}
		
		// The size is saved as a float and restored after measuring. The width is truncated, so
		// 12.9 becomes 12, while measureTextWidthWithSize rounds up.
		float fSize = p.getTextSize();
		p.setTextSize(iTextSize);
		int w = (int)p.measureText(str);
		p.setTextSize(fSize);
		
		return w;
	}

	/**
	 * 翻转bitmap
	 * 
	 * @param bitmap
	 * @param isHorizontal
	 *            水平翻转
	 * @return 翻转后的bitmap
	 */
	public static Bitmap flipBitmap(Bitmap bitmap, boolean isHorizontal) {
		if (null == bitmap) {
			return null;
		}

		Matrix matrix = new Matrix();

		if (isHorizontal) {
			// A scale of -1 on one axis mirrors the image across the other axis. createBitmap then
			// builds a new bitmap with the matrix applied.
			matrix.preScale(-1f, 1f);
		} else {
			matrix.preScale(1f, -1f);
		}

		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, false);
		} catch (OutOfMemoryError e) {
			result = null;
		}
		
		return result;
	}

	public static void drawText(Canvas canvas, Paint p, float x, float y, String text) {
		// Integer.MAX_VALUE is the sentinel for "no shadow".
		drawTextWithShadow(canvas, p, x, y, text, Integer.MAX_VALUE);
	}
	
	public static void drawTextWithShadow(Canvas canvas, Paint p, float x, float y, String text, int shadowColor){
		// A shadow is only ever set here, never cleared. A shadow from an earlier call stays on
		// the Paint when the sentinel is passed.
		if (shadowColor != Integer.MAX_VALUE) {
			p.setShadowLayer(1f, 1f, 1f, shadowColor);
		}
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.LEFT);
		p.setStyle(Paint.Style.FILL);
		p.getFontMetricsInt(fontMetrics);
		// Same top-edge placement as CanvasTextUtils.drawTextBaseline, but with this class's
		// baselineOffset.
		canvas.drawText(text, x, y - p.ascent() - baselineOffset, p);
		p.setAntiAlias(false);
	}

	public static void drawBitmap(Canvas canvas, Paint p, int x, int y, Bitmap bitmap) {
		drawBitmapFiltered(canvas, p, x, y, bitmap, true);
	}
	
	public static void drawBitmapWithColor(Canvas canvas, Paint p, int x, int y, Bitmap bitmap, int color, int alpha) {
		if (null == bitmap || bitmap.isRecycled()) {
			return;
		}
		tempRect.set(x, y, x+bitmap.getWidth(), y+bitmap.getHeight());
		
		// The offscreen layer isolates the bitmap, so SRC_IN below is applied against the bitmap's
		// pixels and not against whatever is already on the canvas.
		canvas.saveLayer(x, y, x+bitmap.getWidth(), y+bitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
		
		// The bitmap drawn into the layer supplies the alpha mask for the tint.
		drawBitmap(canvas, p, x, y, bitmap);
		
		int preColor = p.getColor();
		Xfermode xfermode = p.getXfermode();
		p.setXfermode(srcInXfermode);
		if (alpha == 255) {
			p.setColor(color);
		} else {
			// 改变不透明度
			int a = Color.alpha(color);
			// The tint's own alpha is scaled by the alpha argument. For example, a color alpha of
			// 200 with alpha 128 gives 200*128/255 = 100.
			p.setColor(Color.argb(a * alpha / 255, Color.red(color),
					Color.green(color), Color.blue(color)));
		}
		// Filling the bitmap's bounds with SRC_IN recolors every opaque pixel and leaves
		// transparent pixels transparent.
		canvas.drawRect(tempRect, p);
		
		// restore() composites the tinted layer onto the canvas. The Paint's xfermode and color
		// are then put back.
		canvas.restore();
		
		p.setXfermode(xfermode);
		p.setColor(preColor);
	}
	
	/**
	 * 绘制位图（指定是否需要过滤）<br>
	 * 
	 * @param filterBitmap
	 *            是否需要过滤（主要在缩放时区分）
	 */
	public static void drawBitmapFiltered(Canvas canvas, Paint p, int x, int y, Bitmap bitmap, boolean filterBitmap) {
		// Null or recycled bitmaps are skipped silently.
		if (bitmap != null && !bitmap.isRecycled()) {
			tempRect.set(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());

			if (filterBitmap) {
				p.setFilterBitmap(true);
				// A null source means the whole bitmap. The destination equals the bitmap size, so
				// no scaling happens unless the canvas itself is scaled.
				canvas.drawBitmap(bitmap, null, tempRect, p);
				p.setFilterBitmap(false);
			} else {
				canvas.drawBitmap(bitmap, null, tempRect, p);
			}
		}
	}
	
	/**
	 * 绘制位图（使用过滤）<br>
	 * 
	 * @param canvas
	 *            画布（绘制目标）
	 * @param p
	 *            Paint
	 * @param src
	 *            要绘制的位图的某一区域
	 * @param dst
	 *            要绘制的位图在绘制目标上的位置与大小（会自动缩放）
	 * @param bitmap
	 *            要绘制的位图
	 */
	public static void drawBitmapRect(Canvas canvas, Paint p, Rect src,
			Rect dst, Bitmap bitmap) {
		drawBitmapRectFiltered(canvas, p, src, dst, bitmap, true);
	}
	
	/**
	 * 绘制位图（指定是否需要过滤）<br>
	 * 
	 * @param canvas
	 *            画布（绘制目标）
	 * @param p
	 *            Paint
	 * @param src
	 *            要绘制的位图的某一区域
	 * @param dst
	 *            要绘制的位图在绘制目标上的位置与大小（会自动缩放）
	 * @param bitmap
	 *            要绘制的位图
	 * @param filterBitmap
	 *            是否需要过滤
	 */
	public static void drawBitmapRectFiltered(Canvas canvas, Paint p, Rect src,
			Rect dst, Bitmap bitmap, boolean filterBitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			if (filterBitmap) {
				p.setFilterBitmap(true);
				// Here dst can differ from src, so the bitmap is scaled, and filtering smooths
				// that scaling.
				canvas.drawBitmap(bitmap, src, dst, p);
				p.setFilterBitmap(false);
			} else {
				canvas.drawBitmap(bitmap, src, dst, p);
			}
		}
	}
	
	@TargetApi(5)
	public static boolean chooseLineHeight(LineHeightSpan span, CharSequence text,
            int start, int end, int spanstartv,
            int lineHeight, Paint.FontMetricsInt fm, TextPaint paint){
		// Only density-aware spans are handled, and the TextPaint is passed to them. The false
		// return tells the caller the span was not applied.
		if (span instanceof LineHeightSpan.WithDensity) {
			((LineHeightSpan.WithDensity) span).chooseHeight(text, start, end, spanstartv, lineHeight, fm,
					paint);
			return true;
		}
		return false;
	}

	public static boolean isEmpty(String str) {
		return null == str || "".equals(str.trim());
	}

}
