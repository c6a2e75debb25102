/*
 * Animates a content drawable that grows from a start rectangle to three times its size around the
 * same centre while fading out, drawn over an optional title bar view and background. start
 * creates a TranslateAnimation whose horizontal translation, read back from the matrix in onDraw,
 * serves only as a progress value from 0 to 1; nothing is actually shifted. The listener hears
 * start and end through handler messages, and start also queues a delayed end message.
 * setStartBounds and setContent must be called before anything is drawn.
 */
package com.tencent.mtt.browser.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import java.lang.ref.WeakReference;

public class SlideView extends View
{
    Animation animation;
    Listener listener;
    private Transformation transformation = new Transformation();
    private Matrix matrix = new Matrix();
    /**
     * The start rectangle of the zoom; while it is null, onDraw draws nothing.
     */
    private Rect clipRect = null;
    private Drawable content = null;
    private Drawable background = null;
    private Rect bounds = new Rect();
    private WeakReference<View> targetView = new WeakReference<View>(null);

    public interface Listener
    {
        public void onSlideAnimationEnd();

        public void onSlideAnimationStart();
    };

    public SlideView(Context context) {
        super(context);
    }

    private class AnimHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (listener != null)
                        listener.onSlideAnimationEnd();
                    break;

                case 1:
                    if (listener != null)
                        listener.onSlideAnimationStart();
                    break;
            }
        }
    };

    Handler handler = new AnimHandler();

    private void drawTarget(Canvas canvas) {
        View view = targetView.get();
        if (view != null)
            view.draw(canvas);
    }

    public void setStartBounds(int x, int y, int width, int height) {
        clipRect = new Rect(x, y, x + width, y + height);
    }

    public void setContent(Drawable drawable) {
        content = drawable;
    }

    public void setTitleBar(View view) {
        View current = targetView.get();
        if (current != view) {
            targetView = new WeakReference<View>(view);
            invalidate();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isAnimating() {
        return animation != null;
    }

    /**
     * The translation runs from 0 to one view width, because onDraw initializes the animation with
     * getWidth(). The matrix's X translation divided by the width therefore gives the progress.
     */
    public void start() {
        animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(450);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation anim) {
                if (listener != null)
                {
                    handler.obtainMessage(1).sendToTarget();
                }
            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationEnd(Animation anim) {
                if (listener != null)
                {
                    // Dropping a pending end message first means that, when the animation finishes
                    // before the delayed message arrives, the listener gets one end from here
                    // rather than two.
                    handler.removeMessages(0);
                    handler.obtainMessage(0).sendToTarget();
                }

                animation = null;
            }
        });
        animation.setStartTime(Animation.START_ON_FIRST_FRAME);
        handler.removeMessages(0);
        handler.removeMessages(1);
        // Earlier pending notifications are dropped, then an end message is queued for 1000 ms
        // later. The listener therefore hears an end even if onDraw never advances the animation,
        // for example while no content is ready.
        handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
        invalidate();
    }

    /**
     * Null is not ready. A bitmap drawable is ready only while its bitmap exists and is not
     * recycled; any other drawable is ready.
     */
    public boolean isDrawableReady(Drawable drawable) {
        boolean ready = drawable != null;
        if (ready) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                ready = (bitmap != null) && !bitmap.isRecycled();
            }
        }
        return ready;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float alpha;

        // Returning here also skips stepping the animation, so the animation stays frozen until
        // content is ready.
        if (clipRect == null || !isDrawableReady(content)) {
            return;
        }

        if (animation != null)
        {
            if (!animation.isInitialized()) {
                final int width = getWidth();
                animation.initialize(width, getHeight(), width, getHeight());
                matrix.reset();
            }
            else
            {
                boolean available = animation.getTransformation(getDrawingTime(), transformation);
                if (available) {
                    matrix.set(transformation.getMatrix());
                }
                else
                    animation = null;
            }
            // Invalidating on every animated frame keeps drawing until getTransformation reports
            // the end. The matrix then keeps the final translation, so the content stays at its
            // end size and alpha.
            invalidate();
        }

        final int width = getWidth();

        // Calculate the translate amount, and transform it into a percentage
        float[] values = new float[9];
        matrix.getValues(values);
        float trans = Math.abs(values[Matrix.MTRANS_X]) / width;
        // Clamp to [0, 1]
        if (trans < 0)
            trans = 0;
        else if (trans > 1)
            trans = 1;
        int cx = clipRect.width();
        int cy = clipRect.height();
        int left = clipRect.centerX();
        int top = clipRect.centerY();
        // The size grows from 1 to 3 times the start rectangle while staying centred. Example: a
        // 100 by 50 rectangle centred at (200, 300) becomes 200 by 100 at progress 0.5, with
        // bounds 100, 250, 300, 350, drawn at alpha 127.
        float finalWidth = (2.0f * trans + 1) * cx;
        float finalHeight = (2.0f * trans + 1) * cy;

        bounds.left = (int) ((float) (left) - finalWidth / 2.0f);
        bounds.top = (int) ((float) (top) - finalHeight / 2.0f);
        bounds.right = (int) (finalWidth + bounds.left);
        bounds.bottom = (int) (finalHeight + bounds.top);

        drawTarget(canvas);

        int start = 0;
        View view = targetView.get();
        if (view != null)
            start = view.getHeight();

        // The background starts at the title bar's height, so it does not cover the bar drawn just
        // before it.
        if (isDrawableReady(background)) {
            background.setBounds(0, start, getWidth(), getHeight());
            background.draw(canvas);
        }

        content.setBounds(bounds);
        alpha = (1 - trans);
        content.setAlpha((int) (255 * alpha));
        content.draw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed only while animating, which keeps them from reaching views beneath
        // during the zoom; at other times they pass on.
        return isAnimating();
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        background = d;
    }
}
