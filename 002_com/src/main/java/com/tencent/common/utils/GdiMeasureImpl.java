/*
 * Measures text widths with one anti-aliased Paint, so each width uses the size last passed to
 * setFontSize. Static helpers read the screen size in pixels and the SDK level.
 */
package com.tencent.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;

/** GdiMeasure on a Paint, plus screen-size helpers. */
public class GdiMeasureImpl implements GdiMeasure {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void setFontSize(int size) {
        mPaint.setTextSize(size);
    }

    @Override
    public int getStringWidth(String s) {
        // The float width is rounded up, so 10.2 px gives 11; null measures 0.
        return s == null ? 0 : (int) Math.ceil(mPaint.measureText(s));
    }

    @Override
    public int getStringWidthInt(String s) {
        // Gives the same rounded-up width as getStringWidth.
        return getStringWidth(s);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
