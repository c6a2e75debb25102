package com.tencent.mtt.uifw2.base.ui.widget;

import android.graphics.Canvas;

/**
 * Draws for a view around its content: clipCanvas before the content is drawn (to clip or shade
 * what follows), drawOverlay after it.
 */
public interface NightMask {
    void clipCanvas(Canvas canvas);

    void drawOverlay(Canvas canvas);
}
