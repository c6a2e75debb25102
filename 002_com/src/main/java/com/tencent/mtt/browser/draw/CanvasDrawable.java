/*
 * Drawable that paints by passing its canvas to a HomeContentView's drawAll. The view is held only
 * through a weak reference, so the drawable does not keep it alive, and once the view is collected
 * draw paints nothing. Alpha and color filter calls are ignored, and opacity is reported as
 * UNKNOWN.
 */
package com.tencent.mtt.browser.draw;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.browser.toolbar2.HomeContentView;

import java.lang.ref.WeakReference;

public final class CanvasDrawable extends Drawable {
    private final WeakReference<HomeContentView> painterRef;

    public CanvasDrawable(HomeContentView view) {
        painterRef = new WeakReference<HomeContentView>(view);
    }

    @Override
    public void draw(Canvas canvas) {
        HomeContentView view = painterRef.get();
        if (view != null) {
            view.drawAll(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
