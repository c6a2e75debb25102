/*
 * Draws an upload bar: a rounded background over the whole view, then a rounded fill whose width
 * follows a 0 to 100 percent value, with any children drawn on top.
 */
package com.tencent.mtt.browser.file.weiyun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;

/**
 * 进度条Widget
 */
public class UploadProgressView extends SkinnableView {

    private int progressColor = ResourceHelper.getColor(R.color.weiyun_picwall_upload_progress);
    private int progressBgColor = ResourceHelper.getColor(R.color.weiyun_picwall_upload_progress_bg);
    private int progress = 0;
    private Paint paint = new Paint();
    RectF bgRect = new RectF(0, 0, 0, 0);
    RectF progressRect = new RectF(1, 1, 1, 1);

    public UploadProgressView(Context context) {
        super(context);
    }

    public void setProgress(int progress) {
        // Clamped so the fill never passes the background: -5 becomes 0 and 120 becomes 100;
        // nothing is invalidated, so the value shows at the next draw.
        this.progress = Math.min(Math.max(0, progress), 100);
    }

    @Override
    public void dispatchDraw(Canvas c) {
        int color = paint.getColor();
        paint.setColor(progressBgColor);
        paint.setAntiAlias(true);
        int w = getWidth();
        int h = getHeight();
        bgRect.set(0, 0, w, h);
        c.drawRoundRect(bgRect, 5f, 5f, paint);
        paint.setColor(progressColor);
        // The fill is inset one pixel: progress 50 on a 200-pixel-wide view spans x 1 to 99.
        progressRect.set(1, 1, w * progress / 100 - 1, h - 1);
        c.drawRoundRect(progressRect, 5, 5, paint);
        paint.setColor(color);
        super.dispatchDraw(c);
    }
}
