package com.tencent.mtt.external.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal progress bar for the reader's player: a track, the part done over it, and a thumb
 * the user can drag while the bar is enabled. The listener hears the drag start, each new position
 * and the final seek.
 */
public class ReaderProgressBar extends View {
    /** Told of the user's dragging. */
    public interface OnProgressChangeListener {
        void onDragStart(ReaderProgressBar bar);

        void onDragProgress(ReaderProgressBar bar, int progress);

        void onSeek(ReaderProgressBar bar);
    }

    private Drawable thumb;
    private Drawable progressDrawable;
    private Drawable track;
    private int thumbHeight;
    private int barHeight = 4;
    private int progress;
    private int max = 100;
    private OnProgressChangeListener listener;

    public ReaderProgressBar(Context context) {
        super(context);
    }

    public ReaderProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** thumb may be null for a bar that only shows progress. */
    public void setDrawables(Drawable thumb, Drawable progressDrawable, Drawable track, int thumbHeight) {
        this.thumb = thumb;
        this.progressDrawable = progressDrawable;
        this.track = track;
        this.thumbHeight = thumbHeight;
        invalidate();
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /** progress is clamped to 0..max; a max of 0 or less counts as 1. */
    public void setProgress(int progress, int max) {
        this.max = Math.max(1, max);
        this.progress = Math.max(0, Math.min(progress, this.max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    private int usableWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int width = usableWidth();
        int top = (getHeight() - barHeight) / 2;
        int done = left + (int) ((long) width * progress / max);
        if (track != null) {
            track.setBounds(left, top, left + width, top + barHeight);
            track.draw(canvas);
        }
        if (progressDrawable != null) {
            progressDrawable.setBounds(left, top, done, top + barHeight);
            progressDrawable.draw(canvas);
        }
        if (thumb != null) {
            int half = thumbHeight / 2;
            int centerY = getHeight() / 2;
            thumb.setBounds(done - half, centerY - half, done + half, centerY + half);
            thumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || thumb == null) {
            return false;
        }
        int position = (int) ((long) max * (long) (event.getX() - getPaddingLeft()) / usableWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onDragStart(this);
                }
                // fall through: the touch point is the first position
            case MotionEvent.ACTION_MOVE:
                setProgress(position, max);
                if (listener != null) {
                    listener.onDragProgress(this, progress);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setProgress(position, max);
                if (listener != null) {
                    listener.onSeek(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSeek(this);
                }
                return true;
            default:
                return true;
        }
    }
}
