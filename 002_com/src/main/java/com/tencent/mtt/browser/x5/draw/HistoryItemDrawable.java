/*
 * Draws a fixed-size preview card for one history entry: a white fill, then the entry's favicon
 * and one line of title text, moved down by a twelfth of the height when the card sits below a
 * title bar. Alpha and color filter reach only the text paint, so the icon is never faded or
 * tinted.
 */
package com.tencent.mtt.browser.x5.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/**
 * The preview of a back/forward entry while the user slides to it: the page's icon and title on a plain page of the
 * view's size. Below the title bar unless the page was fullscreen.
 */
public class HistoryItemDrawable extends Drawable {
    private final IX5WebHistoryItem item;
    private final int width;
    private final int height;
    private final boolean belowTitleBar;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HistoryItemDrawable(IX5WebHistoryItem item, int width, int height, boolean belowTitleBar) {
        this.item = item;
        this.width = width;
        this.height = height;
        this.belowTitleBar = belowTitleBar;
        // Text scales with the card, width/24 but at least 12: a width of 720 gives 30, while 240
        // gives 10 and so 12.
        paint.setTextSize(Math.max(12, width / 24));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        float top = belowTitleBar ? height / 12f : 0f;
        float x = width / 20f;
        Bitmap icon = item.getFavicon();
        // A recycled bitmap cannot be drawn, so such an icon is skipped and the text starts at the
        // left margin.
        if (icon != null && !icon.isRecycled()) {
            canvas.drawBitmap(icon, x, top + x, null);
            x += icon.getWidth() + width / 40f;
        }
        // A null or empty title falls back to the address; when both are null, nothing is written.
        String title = item.getTitle() != null && item.getTitle().length() > 0 ? item.getTitle() : item.getUrl();
        if (title != null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(title, x, top + width / 20f + paint.getTextSize(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
