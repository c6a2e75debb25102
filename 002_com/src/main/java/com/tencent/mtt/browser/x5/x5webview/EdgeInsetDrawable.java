/*
 * Wraps another drawable and draws it into this drawable's bounds, shrunk by a fixed inset on one
 * edge. The right edge is inset when vertical and the bottom edge otherwise. Along that axis the
 * intrinsic size is inset plus size; the other axis comes from the wrapped drawable. Alpha is
 * scaled down by a maximum before it is passed on.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 在一侧留出内边距进行绘制的Drawable
 */
public class EdgeInsetDrawable extends Drawable {

    private final Drawable mDrawable;
    private final boolean mVertical;
    private final int mInset;
    private final int mMaxAlpha;
    private final int mSize;
    /**
     * Reused on every draw, so drawing allocates no new Rect for the shrunk bounds.
     */
    private final Rect mTempBounds = new Rect();

    /**
     * @param vertical 是否竖直
     * @param drawable bg Drawable
     * @param inset 内边距
     * @param size 长度，不含内边距
     * @param maxAlpha 最大alpha
     */
    public EdgeInsetDrawable(boolean vertical, Drawable drawable, int inset, int size, int maxAlpha) {
        mVertical = vertical;
        mDrawable = drawable;
        mInset = inset;
        mSize = size;
        mMaxAlpha = maxAlpha;
        // Applying full alpha here means the wrapped drawable starts at exactly mMaxAlpha.
        setAlpha(255);
    }

    @Override
    public void draw(Canvas canvas) {
        // The wrapped drawable's own bounds are saved and restored after drawing, so the shrink
        // lasts only for this draw call.
        Rect original = mDrawable.copyBounds();

        Rect copy = mTempBounds;
        copy.set(getBounds());
        if (mVertical) {
            copy.right -= mInset;
        } else {
            copy.bottom -= mInset;
        }

        mDrawable.setBounds(copy);
        mDrawable.draw(canvas);
        mDrawable.setBounds(original);
    }

    @Override
    public int getIntrinsicHeight() {
        return mVertical ? mDrawable.getIntrinsicHeight() : mInset + mSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mVertical ? mInset + mSize : mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        return mDrawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha) {
        // Integer scaling into 0..mMaxAlpha; with mMaxAlpha 128, alpha 255 gives 128 and alpha 100
        // gives 12800 / 255 = 50.
        mDrawable.setAlpha(alpha * mMaxAlpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }
}
