/*
 * Abstract horizontal slider that draws a track, a filled part up to progressRight and a thumb at
 * thumbX, and turns touches into calls to onProgressUpdate. A gesture must begin with a DOWN
 * inside the hit area; after that touchState stays non-idle and later events are accepted wherever
 * they land until UP or CANCEL. Each accepted event also records the parent-space position and a
 * horizontal delta divided by a scale factor that grows with vertical distance from the centre.
 * Subclasses move thumbX and progressRight and can call clampThumb; registered listeners are only
 * stored by this class.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

import java.util.ArrayList;

public abstract class ProgressSlider extends View {
    private Drawable thumbDrawable;
    private Drawable progressDrawable;
    private Drawable backgroundDrawable;
    /**
     * Left edge of the thumb in view pixels; progressRight below is where the filled part ends.
     */
    protected float thumbX;
    protected float progressRight;
    protected int thumbPadding;
    protected int thumbWidth;
    protected int thumbHeight;

    /**
     * Divisor for delta; overwritten on every accepted touch event and reset to 1 when a gesture
     * ends.
     */
    protected float scale = 2.0F;
    protected float delta = 0.0F;
    /**
     * Last touch position in parent coordinates (the view's left and top are added).
     */
    protected int lastX;
    protected int lastY;
    /**
     * -1 when idle, otherwise the action of the last accepted MotionEvent in the current gesture.
     */
    public int touchState = -1;
    protected boolean scaleEnabled = false;
    protected boolean pressed = false;
    protected ArrayList<ProgressListener> listeners = new ArrayList<>();

    public ProgressSlider(Context context) {
        super(context);
        loadDrawables();
        initSizes();
    }

    // Grows with the distance of the touch from the vertical centre when scaling is enabled.
    private float getScale(int y) {
        // y arrives in parent coordinates, hence getTop() is subtracted; the division is on ints,
        // so with height 100 a touch 30 px from centre gives 1 + 30 / 50 = 1.0 and 60 px gives
        // 2.0.
        return this.scaleEnabled ? 1.0F + Math.abs(y - getTop() - getHeight() / 2) / (getHeight() / 2) : 1.0F;
    }

    private void initSizes() {
        this.thumbPadding = ResourceHelper.getDimensionPixelOffset(R.dimen.ah0);
        // Without a thumb drawable the thumb is a square of a fallback dimension.
        if (this.thumbDrawable != null) {
            thumbWidth = this.thumbDrawable.getIntrinsicWidth();
            thumbHeight = this.thumbDrawable.getIntrinsicHeight();
        } else {
            this.thumbWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.ah1);
            this.thumbHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.ah1);
        }
        // The thumb starts centred on the left end of the track: padding 20 and width 30 give
        // thumbX 5 and progressRight 20, an empty fill.
        this.thumbX = this.thumbPadding - this.thumbWidth / 2;
        this.progressRight = this.thumbX + this.thumbWidth / 2;
    }

    private void loadDrawables() {
        this.thumbDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.novel_nav_progress_node);
        this.progressDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.novel_nav_progress_fg_normal);
        this.backgroundDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.novel_nav_progress_bkg_normal);
    }

    public abstract void onProgressUpdate(int x, int y, int action);

    public void addListener(ProgressListener listener) {
        if ((listener != null) && (!this.listeners.contains(listener)))
            this.listeners.add(listener);
    }

    /**
     * Accepts local x from the thumb's left edge at its lowest position (padding - w/2) up to its
     * right edge at its highest (width - padding + w/2), and any y inside the view.
     */
    public boolean hitTest(int x, int y, int width, int height) {
        if (x >= this.thumbPadding - this.thumbWidth / 2) {
            if (x >= width - this.thumbPadding + this.thumbWidth / 2)
                return false;
        } else {
            return false;
        }
        if ((y >= 0) && (y < height))
            return true;
        return false;
    }

    /**
     * Reloads the drawables only; the thumb sizes set by initSizes keep their old values.
     */
    public void refresh() {
        loadDrawables();
        postInvalidate();
    }

    protected void clampThumb() {
        // Keeps the thumb centre between padding and width - padding, the two ends of the drawn
        // track.
        if (this.thumbX < this.thumbPadding - this.thumbWidth / 2) {
            this.thumbX = (this.thumbPadding - this.thumbWidth / 2);
        } else {
            if (this.thumbX > getWidth() - this.thumbPadding - this.thumbWidth / 2)
                this.thumbX = (getWidth() - this.thumbPadding - this.thumbWidth / 2);
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawing track, fill, then thumb puts the thumb on top; track and fill are centred
        // vertically by their intrinsic heights.
        if (this.backgroundDrawable != null) {
            this.backgroundDrawable.setBounds(this.thumbPadding, (getHeight() - this.backgroundDrawable.getIntrinsicHeight()) / 2, getWidth() - this.thumbPadding, (getHeight() + this.backgroundDrawable.getIntrinsicHeight()) / 2);
            this.backgroundDrawable.draw(canvas);

        }

        if (this.progressDrawable != null) {
            this.progressDrawable.setBounds(this.thumbPadding, (getHeight() - this.progressDrawable.getIntrinsicHeight()) / 2, (int)this.progressRight, (getHeight() + this.progressDrawable.getIntrinsicHeight()) / 2);
            this.progressDrawable.draw(canvas);
        }

        if (this.thumbDrawable != null) {
            this.thumbDrawable.setBounds((int)this.thumbX, (getHeight() - this.thumbHeight) / 2, (int)(this.thumbX + this.thumbWidth), (getHeight() + this.thumbHeight) / 2);
            this.thumbDrawable.draw(canvas);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // i and k are the touch in parent coordinates; j and m below are local and are used for
        // hit testing and for the subclass callback.
        int i = (int)event.getX();
        int j = getLeft();
        i += j;
        int k = (int)event.getY();
        j = getTop();
        k += j;
        j = (int)event.getX();
        int m = (int)event.getY();
        if (isEnabled()) {
            // Idle and outside the hit area: the event is not consumed.
            if ((!hitTest(j, m, getWidth(), getHeight())) && (this.touchState == -1)) {
                handled = false;
            } else {
                // Idle and inside, but not ACTION_DOWN (0): a gesture can only start with a down.
                if ((hitTest(j, m, getWidth(), getHeight())) && (this.touchState == -1)
                        && (event.getAction() != 0)) {
                    handled = false;
                    return handled;
                }

                this.scale = getScale(k);
                // Parent-space x moved since the previous event divided by scale, e.g. 40 px at
                // scale 2.0 gives a delta of 20.
                this.delta = ((i - this.lastX) / this.scale);
                this.lastX = i;
                this.lastY = k;
                i = event.getAction();
                this.touchState = i;
                // DOWN (0), MOVE (2), UP (1) and CANCEL (3) go to the subclass; any other action
                // falls to View's handling while touchState keeps that action.
                switch (i) {
                    default:
                        handled = super.onTouchEvent(event);
                        break;
                    case 0:
                        onProgressUpdate(j, m, i);
                        break;
                    case 2:
                        onProgressUpdate(j, m, i);
                        break;
                    // End of gesture: back to idle, so the next gesture must again start with a
                    // DOWN in the hit area.
                    case 1:
                    case 3:
                        onProgressUpdate(j, m, i);
                        this.touchState = -1;
                        this.delta = 0.0F;
                        this.scale = 1.0F;
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public static abstract interface ProgressListener {
        public abstract void onProgressChanged(int progress, int action, int slider);
    }
}
