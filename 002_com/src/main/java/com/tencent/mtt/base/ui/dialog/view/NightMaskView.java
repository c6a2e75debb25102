/*
 * Draws a black layer of adjustable darkness over whatever the view covers.
 */
package com.tencent.mtt.base.ui.dialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * A black layer over a dialog's content, as dark as its mask alpha (0 clear, 255 black).
 */
public class NightMaskView extends View {

    private int maskAlpha;

    public NightMaskView(Context context) {
        super(context);
    }

    public NightMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskAlpha(int alpha) {
        // Out-of-range values are clamped: 300 becomes 255 and -5 becomes 0; invalidate makes the
        // next draw use the new value.
        maskAlpha = Math.max(0, Math.min(255, alpha));
        invalidate();
    }

    public int getMaskAlpha() {
        return maskAlpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the mask lies over the view's own content.
        canvas.drawColor(Color.argb(maskAlpha, 0, 0, 0));
    }
}
