/*
 * Draws a round download control whose look follows a state code: an idle download icon that is
 * tinted while pressed, a progress circle filled from the bottom with an arrow on top, a selected
 * mark, or a downloaded icon. updateFromTask turns a book's stored progress status and the offline
 * manager's running flag into that state and the enabled flag. setProgress converts chapter counts
 * into clipTop, the top edge of the fill. A main-looper Handler completes the animation: each draw
 * in state 5 posts a delayed message that changes it to state 3, but only while animating is true,
 * so startAnimation must have been called for the switch to happen.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.external.novel.model.SerialProgress;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

public class DownloadProgressView extends QBImageView2 {
    /**
     * Shared by all instances and read once when the class loads.
     */
    private static final int strokeWidth = ResourceHelper.getDimensionPixelSize(R.dimen.ahf);
    /**
     * Diameter of the progress circle, taken from the download icon's width or a dimension
     * fallback; every drawn shape is centered in the view at this size.
     */
    private int circleSize = 0;
    private int arrowWidth = 0;
    private int arrowHeight = 0;
    /**
     * Y coordinate where the progress fill starts, and everything from here down to the circle's
     * bottom is filled; it stays -1 until a layout, reset, loading or progress call sets it.
     */
    public int clipTop = -1;
    // 0 idle, 1 downloading, 2 selected, 3 downloaded, 5 progress shown before switching to downloaded
    public int state = 0;
    private Bitmap arrowBitmap = null;
    private Bitmap selectedBitmap = null;
    private Bitmap downloadedBitmap = null;
    private Bitmap downloadBitmap = null;
    private Bitmap cachedBitmap = null;
    private Handler handler = null;
    /**
     * Gates both handler messages; stopAnimation clears it, so messages still pending then do
     * nothing.
     */
    boolean animating = false;
    private int progress = 0;
    private int total = 0;
    private Rect bounds = null;
    public boolean hasUpdate = false;
    private boolean pressed = false;
    private int pressedColor = -1;
    private Paint borderPaint;
    private Paint trackPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint bitmapPaint;

    public DownloadProgressView(Context context) {
        super(context);
        bounds = new Rect();
        arrowBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_nav_content_bottom_bar_downloading_arrow);
        downloadBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_nav_content_bottom_bar_download);
        pressedColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_item_image_pressed);
        // Arrow and circle sizes come from the bitmaps when they load and from dimension resources
        // otherwise, so drawing positions stay defined even without bitmaps.
        if (arrowBitmap != null) {
            arrowWidth = arrowBitmap.getWidth();
            arrowHeight = arrowBitmap.getHeight();
        } else {
            arrowWidth = ResourceHelper.getDimensionPixelSize(R.dimen.ahd);
            arrowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ahe);
        }
        if (downloadBitmap != null) {
            circleSize = downloadBitmap.getWidth();
        } else {
            circleSize = ResourceHelper.getDimensionPixelSize(R.dimen.ahc);
        }
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_content_circle_progress_border));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.skin_status_circle_bkg));
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_menu_item_text_pressed));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_nav_content_circle_progress));
        bitmapPaint = new Paint();
        initHandler();
    }

    private void initHandler() {
        // The handler is bound to the main looper, so its state changes and invalidate calls run
        // on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Message 0 redraws only while downloading and animating; in any other
                        // state it is ignored.
                        if (DownloadProgressView.this.state == 1
                                && animating) {
                            invalidate();
                        }
                        break;
                    case 1:
                        // finished progress turns into the downloaded icon
                        if (state == 5 && animating) {
                            // Checking for state 5 again here means a state set during the 500 ms
                            // delay wins over this transition.
                            state = 3;
                            invalidate();

                        }
                        break;
                }
            }

        };
    }

    /**
     * Clamps progress and total to at least 1 and total to at least progress, writing them back to
     * the fields, so the ratio never exceeds 1. clipTop is then the circle bottom minus the filled
     * share of the diameter: with height 100, circleSize 40 and 3 of 10, that is 70 - 12 = 58. The
     * result is kept between the circle top + 1 (31 here) and the circle bottom - 2 (68), so some
     * fill always shows and the fill never quite reaches the top.
     */
    private void updateArrowPosition() {
        progress = progress < 1 ? 1 : progress;
        total = total < 1 ? 1 : total;
        total = progress > total ? progress : total;
        clipTop = (getHeight() + circleSize) / 2 - circleSize * progress / total;
        clipTop = clipTop < (getHeight() - circleSize) / 2 + 1 ? (getHeight() - circleSize)
                / 2 + 1
                : clipTop;
        clipTop = clipTop > (getHeight() + circleSize) / 2 - 2 ? (getHeight() + circleSize) / 2 - 2
                : clipTop;
    }

    /**
     * Returns to idle and enables clicks; clipTop moves to the circle top until the next layout or
     * progress update recomputes it.
     */
    public void reset() {
        state = 0;
        this.setEnabled(true);
        clipTop = (getHeight() - circleSize) / 2;
        invalidate();
    }

    /**
     * The raw values are stored and then clamped, so zero inputs draw as 1 of 1 (almost full) and
     * a zero total with progress 5 also draws full.
     */
    public void setProgress(int progress, int total) {
        this.progress = progress;
        this.total = total;
        updateArrowPosition();
        invalidate();
    }

    /**
     * Reads the stored progress for the book, and a missing record counts as status 0. Statuses 0
     * and 3 give idle, 2 gives downloading, and 1 gives downloading only while the offline manager
     * reports the book running, otherwise idle. The progress numerator is curSerialId when cpId is
     * 0 and serialCount otherwise, measured against maxSerialId.
     */
    public void updateFromTask(SerialNavigator info) {
        SerialProgress progress = NovelBookshelfEngine.getInstance()
                .getBookPayState(info.bookId);
        String bookId = info.bookId;
        int maxSerialId = info.maxSerialId;
        // This local shadows the field, which is written only through this.state below.
        int state = progress != null ? progress.status : 0;
        int localSerialId = progress != null ? progress.curSerialId : 0;
        int localSerialIdOnline = progress != null ? (progress.cpId == 0 ? progress.curSerialId
                : progress.serialCount)
                : 0;

        if (state == 3) {
            this.state = 0;
            this.setEnabled(true);
        } else if (state == 0) {
            this.state = 0;
            this.setEnabled(true);
        } else if (state == 1) {
            if (NovelOfflineManager.getInstance().isRunning(bookId)) {
                this.state = 1;
                this.setEnabled(false);
                setProgress(localSerialIdOnline, maxSerialId);
            } else {
                this.state = 0;
                this.setEnabled(true);
            }
        } else if (state == 2) {
            this.state = 1;
            this.setEnabled(false);
            setProgress(localSerialIdOnline, maxSerialId);
        }

        // A finished book (status 3) gets the top-right dot when it has fewer local chapters than
        // maxSerialId and, if localStatus is above 0, its latest chapter also exceeds the local
        // online count. This method sets hasUpdate only to true, never back to false.
        if (state == 3
                && ((info.localStatus == 0 && localSerialId < maxSerialId) || (info.localStatus > 0
                && info.latestSerialId > localSerialIdOnline && localSerialId < maxSerialId))) {
            this.setNeedTopRightIcon(true, "");
            hasUpdate = true;
        }
    }

    /**
     * With isLoading true, the fill drops to a 2 px sliver at the circle bottom; with false, the
     * previous fill level is kept. Either way the view enters downloading and is disabled.
     */
    public void setLoading(boolean isLoading) {
        state = 1;
        clipTop = isLoading ? (getHeight() + circleSize) / 2 - 2 : clipTop;
        this.setEnabled(false);
        invalidate();
    }

    public void setIdle() {
        state = 0;
        this.setEnabled(true);
        invalidate();

    }

    /**
     * Only clears the flag; a message already posted reads it when it runs.
     */
    public void stopAnimation() {
        animating = false;
    }

    public void startAnimation() {
        animating = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The base image view draws first, so the state icon is painted on top of it.
        super.dispatchDraw(canvas);
        switch (state) {
            case 0:
                // Being pressed only changes the idle drawing: the same icon is redrawn in
                // pressedColor through ColorUtils into the centered circle bounds.
                if (!pressed) {
                    if (downloadBitmap != null && !downloadBitmap.isRecycled()) {
                        canvas.drawBitmap(downloadBitmap,
                                (getWidth() - circleSize) / 2,
                                (getHeight() - circleSize) / 2, bitmapPaint);
                    }
                } else {
                    bounds.set((getWidth() - circleSize) / 2,
                            (getHeight() - circleSize) / 2,
                            (getWidth() + circleSize) / 2,
                            (getHeight() + circleSize) / 2);
                    ColorUtils.drawBitmapWithColor(canvas, bitmapPaint, null, bounds,
                            downloadBitmap, pressedColor, 255);
                }
                break;
            case 1:
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        circleSize / 2, trackPaint);

                // Clipping from clipTop to the circle bottom turns the second, filled circle into
                // a bottom-up fill; save and restore keep that clip off the arrow drawn next.
                canvas.save();

                canvas.clipRect((getWidth() - circleSize) / 2, clipTop,
                        (getWidth() + circleSize) / 2, (getHeight() + circleSize) / 2);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        circleSize / 2, fillPaint);

                canvas.restore();

                if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
                    canvas.drawBitmap(arrowBitmap,
                            (getWidth() - arrowWidth) / 2,
                            (getHeight() - arrowHeight) / 2, bitmapPaint);
                }
                break;
            case 2:
                // The selected and downloaded icons are loaded on first use and then cached.
                if (selectedBitmap == null) {
                    selectedBitmap = ResourceHelper
                            .getBitmapById(com.tencent.mtt.R.drawable.skin_selected);
                }
                canvas.drawBitmap(selectedBitmap,
                        (getWidth() - selectedBitmap.getWidth()) / 2,
                        (getHeight() - selectedBitmap.getHeight()) / 2,
                        bitmapPaint);
                break;
            case 3:
                if (downloadedBitmap == null) {
                    downloadedBitmap = ResourceHelper
                            .getBitmapById(com.tencent.mtt.R.drawable.novel_nav_content_bottom_bar_downloaded);
                }
                if (downloadedBitmap != null && !downloadedBitmap.isRecycled()) {
                    canvas.drawBitmap(downloadedBitmap,
                            (getWidth() - downloadedBitmap.getWidth()) / 2,
                            (getHeight() - downloadedBitmap.getHeight()) / 2,
                            bitmapPaint);
                }
                break;
            // State 5 draws like state 1 but also schedules the switch to the downloaded icon.
            // Each redraw posts another message, so several may be queued; only the first one that
            // still finds state 5 acts, and the rest find state 3 and do nothing.
            case 5:
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        circleSize / 2, trackPaint);

                canvas.save();

                canvas.clipRect((getWidth() - circleSize) / 2, clipTop,
                        (getWidth() + circleSize) / 2,
                        (getHeight() + circleSize) / 2);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        circleSize / 2, fillPaint);

                canvas.restore();

                if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
                    canvas.drawBitmap(arrowBitmap,
                            (getWidth() - arrowWidth) / 2,
                            (getHeight() - arrowHeight) / 2, bitmapPaint);
                }
                handler.sendEmptyMessageDelayed(1,
                        500L);
                break;
            default:
                break;
        }

    }

    /**
     * clipTop depends on getHeight, so it is recomputed whenever the view is laid out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateArrowPosition();
    }

    /**
     * Tracks the press only to tint the idle icon; the event is still passed to the superclass, so
     * click handling is unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            postInvalidate();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL
                || ev.getAction() == MotionEvent.ACTION_UP) {
            pressed = false;
            postInvalidate();
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Reloads the arrow and download icons, the fill color and the pressed tint for the new skin,
     * then schedules a redraw with postInvalidate.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        arrowBitmap = ResourceHelper
                .getBitmapById(com.tencent.mtt.R.drawable.novel_nav_content_bottom_bar_downloading_arrow);
        downloadBitmap = ResourceHelper
                .getBitmapById(com.tencent.mtt.R.drawable.novel_nav_content_bottom_bar_download);
        fillPaint.setColor(ResourceHelper
                .getColor(com.tencent.mtt.R.color.novel_nav_content_circle_progress));
        pressedColor = ResourceHelper
                .getColor(com.tencent.mtt.R.color.novel_nav_item_image_pressed);
        postInvalidate();
    }
}
