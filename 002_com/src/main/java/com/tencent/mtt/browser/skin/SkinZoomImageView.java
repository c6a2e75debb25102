package com.tencent.mtt.browser.skin;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The wallpaper preview: the picture can be pinched larger (never smaller than the view) and
 * dragged, and is kept covering the whole view, so what shows is the crop the skin will use.
 */
public class SkinZoomImageView extends ImageView {

    static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;

    public SkinZoomImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        dragDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                moveBy(-dx, -dy);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        takeMatrix();
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            dragDetector.onTouchEvent(event);
        }
        return true;
    }

    /** From the first gesture on, the picture is placed by this view's own matrix, starting where the scale type put it. */
    private void takeMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }
    }

    /** Zooms about a point, between the covering size and MAX_ZOOM times it. */
    void zoomBy(float factor, float focusX, float focusY) {
        takeMatrix();
        float cover = coverScale();
        float current = currentScale();
        float target = Math.max(cover, Math.min(cover * MAX_ZOOM, current * factor));
        matrix.postScale(target / current, target / current, focusX, focusY);
        keepCovered();
    }

    void moveBy(float dx, float dy) {
        takeMatrix();
        matrix.postTranslate(dx, dy);
        keepCovered();
    }

    private float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The smallest scale at which the picture covers the view. */
    private float coverScale() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return 1f;
        }
        return Math.max(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
    }

    /** Moves the picture back so no gap shows at any edge. */
    private void keepCovered() {
        Drawable d = getDrawable();
        if (d != null) {
            matrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            float w = d.getIntrinsicWidth() * scale;
            float h = d.getIntrinsicHeight() * scale;
            float x = Math.min(0, Math.max(getWidth() - w, values[Matrix.MTRANS_X]));
            float y = Math.min(0, Math.max(getHeight() - h, values[Matrix.MTRANS_Y]));
            matrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        }
        setImageMatrix(matrix);
    }
}
