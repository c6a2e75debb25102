package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The first-read guide laid over the reader: it shades the tap zones of a portrait page, the
 * left third and the top-left block that turn back, the right third and the lower band that turn
 * forward, and the middle that shows the menu, each in its own colour.
 */
public class ReadGuideView extends View {
    static final int COLOR_PREV = 0x9933B5E5;
    static final int COLOR_MENU = 0x99000000;
    static final int COLOR_NEXT = 0x9999CC00;

    private final int readerHeight;
    private final Paint paint = new Paint();

    public ReadGuideView(Context context, int readerHeight) {
        super(context);
        this.readerHeight = readerHeight;
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = readerHeight > 0 ? readerHeight : getHeight();
        int third = width / 3;
        int quarter = height / 4;
        canvas.drawColor(COLOR_MENU);
        paint.setColor(COLOR_PREV);
        canvas.drawRect(0, 0, third, height, paint);
        canvas.drawRect(third, 0, third * 2, quarter, paint);
        paint.setColor(COLOR_NEXT);
        canvas.drawRect(third * 2, 0, width, height, paint);
        canvas.drawRect(third, quarter * 3, third * 2, height, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawLine(third, 0, third, height, paint);
        canvas.drawLine(third * 2, 0, third * 2, height, paint);
    }
}
