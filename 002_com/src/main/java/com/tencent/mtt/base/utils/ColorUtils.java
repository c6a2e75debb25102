package com.tencent.mtt.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.tencent.common.utils.bitmap.BitmapUtils;

import java.util.Random;

/** Drawing helpers: colours, text measuring at a size, and bitmaps drawn, tinted or scaled. */
public class ColorUtils {
    private static final Random RANDOM = new Random();

    public static int setAlpha(int color, int alpha) {
        return (color & 0x00ffffff) | (Math.max(0, Math.min(255, alpha)) << 24);
    }

    /** True when white text reads better than black on the colour. */
    public static boolean isDarkColor(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 < 128;
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /** value held to min..255. */
    public static int clamp(int min, int value) {
        return Math.max(min, Math.min(255, value));
    }

    public static int getTextWidth(String text, Paint paint, int textSize) {
        if (text == null) {
            return 0;
        }
        paint.setTextSize(textSize);
        return (int) Math.ceil(paint.measureText(text));
    }

    public static int measureText(String text, Paint paint, int textSize) {
        return getTextWidth(text, paint, textSize);
    }

    public static int measureTextWidth(String text, Paint paint, int textSize) {
        return getTextWidth(text, paint, textSize);
    }

    public static int measureTextHeight(Paint paint, int textSize) {
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static int getTextHeight(int textSize) {
        return measureTextHeight(new Paint(), textSize);
    }

    /** Draws text with its top at y. */
    public static void drawText(Canvas canvas, Paint paint, int x, int y, String text) {
        if (text != null) {
            canvas.drawText(text, x, y - paint.getFontMetrics().ascent, paint);
        }
    }

    /** Draws a rectangle filled, or as an outline. */
    public static void drawRect(Canvas canvas, Paint paint, Rect rect, boolean fill) {
        Paint.Style old = paint.getStyle();
        paint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
        paint.setStyle(old);
    }

    public static void drawInBounds(Canvas canvas, Rect bounds, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    public static void drawBitmap(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap) {
        if (BitmapUtils.isAvailable(bitmap)) {
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /** Draws the bitmap (or its src part) into dst; with keepRatio it is fitted and centred. */
    public static void drawBitmap(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap, boolean keepRatio) {
        if (!BitmapUtils.isAvailable(bitmap)) {
            return;
        }
        if (keepRatio) {
            float s = Math.min((float) dst.width() / bitmap.getWidth(), (float) dst.height() / bitmap.getHeight());
            int w = (int) (bitmap.getWidth() * s), h = (int) (bitmap.getHeight() * s);
            Rect fit = new Rect(dst.centerX() - w / 2, dst.centerY() - h / 2, dst.centerX() - w / 2 + w, dst.centerY() - h / 2 + h);
            canvas.drawBitmap(bitmap, src, fit, paint);
        } else {
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /** Draws the bitmap at x, y; with flip it is mirrored left to right. */
    public static void drawBitmap(Canvas canvas, Paint paint, int x, int y, Bitmap bitmap, boolean flip) {
        if (!BitmapUtils.isAvailable(bitmap)) {
            return;
        }
        if (flip) {
            canvas.save();
            canvas.scale(-1, 1, x + bitmap.getWidth() / 2f, y);
            canvas.drawBitmap(bitmap, x, y, paint);
            canvas.restore();
        } else {
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    /** Draws the bitmap in one colour, keeping its shape, at the given alpha. */
    public static void drawBitmapWithColor(Canvas canvas, Paint paint, Rect src, Rect dst, Bitmap bitmap, int color, int alpha) {
        if (!BitmapUtils.isAvailable(bitmap)) {
            return;
        }
        android.graphics.ColorFilter oldFilter = paint.getColorFilter();
        int oldAlpha = paint.getAlpha();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        paint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, src, dst, paint);
        paint.setColorFilter(oldFilter);
        paint.setAlpha(oldAlpha);
    }

    /** A copy of the bitmap in one colour, keeping its shape. */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        if (!BitmapUtils.isAvailable(bitmap)) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    public static Bitmap tint(Bitmap bitmap, int color) {
        return tintBitmap(bitmap, color);
    }

    /** A mirrored copy: left to right when horizontal, else top to bottom. */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal) {
        if (!BitmapUtils.isAvailable(bitmap)) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.preScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    public static Bitmap createRoundedBitmap(Bitmap bitmap, float rx, float ry, int w, int h) {
        if (!BitmapUtils.isAvailable(bitmap)) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, w, h), rx, ry, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);
        return out;
    }

    /** The picture drawn into reuse when it is w x h and mutable, else into a new bitmap. */
    public static Bitmap createBitmap(Bitmap reuse, Picture picture, int w, int h, Bitmap.Config config) {
        if (reuse != null && reuse.isMutable() && reuse.getWidth() == w && reuse.getHeight() == h) {
            reuse.eraseColor(Color.TRANSPARENT);
            picture.draw(new Canvas(reuse));
            return reuse;
        }
        return BitmapUtils.createBitmap(picture, w, h, false, false, config);
    }

    public static Bitmap pictureToBitmap(Picture picture, int w, int h, boolean scale, boolean whiteBackground, Bitmap.Config config) {
        return BitmapUtils.createBitmap(picture, w, h, scale, whiteBackground, config);
    }

    public static Bitmap scaleBitmap(Picture picture, int w, int h, boolean scale, boolean whiteBackground, Bitmap.Config config) {
        return BitmapUtils.createBitmap(picture, w, h, scale, whiteBackground, config);
    }

    /**
     * The bitmap scaled to w x h in the given config; with keepRatio it is fitted and centred,
     * with whiteBackground the rest is white.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h, boolean keepRatio, boolean whiteBackground, Bitmap.Config config) {
        if (!BitmapUtils.isAvailable(bitmap) || w <= 0 || h <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(out);
        if (whiteBackground) {
            canvas.drawColor(Color.WHITE);
        }
        drawBitmap(canvas, new Paint(Paint.FILTER_BITMAP_FLAG), null, new Rect(0, 0, w, h), bitmap, keepRatio);
        return out;
    }

    /** Marks a site icon as having alpha, so its transparent corners stay transparent. */
    public static void processBitmap(Bitmap bitmap) {
        if (BitmapUtils.isAvailable(bitmap)) {
            bitmap.setHasAlpha(true);
        }
    }
}
