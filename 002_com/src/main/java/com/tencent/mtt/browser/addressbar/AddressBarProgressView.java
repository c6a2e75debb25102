/*
 * Paints the loading bar from a controller's values. setController links the view and the
 * controller both ways and pushes the current width, and onLayout pushes it again after each
 * layout. On every draw, nothing beyond the plain background is drawn unless a non-idle controller
 * is attached. Otherwise the foreground drawable is stretched up to the progress position with the
 * controller's alpha, and an optional head bitmap is faded near the bar's right edge.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;

/**
 * 地址栏进度条视图
 */
public class AddressBarProgressView extends View {

    private AddressBarProgressController controller;

    private Drawable backgroundDrawable;
    private Drawable foregroundDrawable;
    private Bitmap headBitmap;

    private Paint paint;

    private int foregroundHeight = 0;
    private int foregroundWidth = 0;

    /**
     * When true, the foreground takes the controller's alpha; otherwise it is drawn opaque.
     */
    private boolean alphaFromProgress = true;

    public AddressBarProgressView(Context context)
    {
        super(context);

        initView();
    }

    private void initView()
    {
        paint = new Paint();

        foregroundDrawable = ResourceHelper.getDrawable(R.drawable.theme_progress_blue_fg_normal);


        this.setBackgroundColor(0);

        if (foregroundDrawable != null)
        {
            // refreshDrawable takes this height from the drawable's intrinsic height instead of
            // this dimension.
            foregroundHeight = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.f6);
            foregroundWidth = foregroundDrawable.getIntrinsicWidth();
        }

    }

    public void refreshDrawable()
    {

        foregroundDrawable = ResourceHelper.getDrawable(R.drawable.theme_progress_blue_fg_normal);


        if (foregroundDrawable != null)
        {
            foregroundHeight = foregroundDrawable.getIntrinsicHeight();
            foregroundWidth = foregroundDrawable.getIntrinsicWidth();
        }

    }

    /**
     * Detaching the old controller stops it from invalidating this view. The width pushed here is
     * 0 before the first layout, and onLayout corrects it.
     */
    public void setController(AddressBarProgressController controller)
    {
        if (this.controller != controller)
        {
            if (this.controller != null)
                this.controller.setView(null);

            this.controller = controller;

            if (this.controller != null)
            {
                this.controller.setView(this);
                this.controller.setMaxWidth(getWidth());
            }

            this.invalidate();
        }
    }

    public int getForegroundHeight()
    {
        return foregroundHeight;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        // When idle, only the transparent background set in initView remains.
        if (null == controller || controller.getState() == AddressBarProgressController.STATE_IDLE)
            return;

        if (backgroundDrawable != null)
        {
            backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }


        int max = (int) controller.getProgressPos();
        int progressRight = 0;
        int alpha = 255;

        if (foregroundDrawable != null)
        {
            alpha = alphaFromProgress ? controller.getAlpha() : 255;

            foregroundDrawable.setAlpha(alpha);


            int left = 0;
            // Keeps the drawable at least its intrinsic width by shifting it left, so its right
            // edge stays at the progress position. For example, with an intrinsic width of 40 and
            // a position of 10, the bounds are −30 to 10.
            if (max < foregroundDrawable.getIntrinsicWidth())
            {
                left = max - foregroundDrawable.getIntrinsicWidth();
                max = foregroundDrawable.getIntrinsicWidth();
            }
            progressRight = left + max;
            foregroundDrawable.setBounds(left, 0,
                    left + max,
                    getHeight());

            foregroundDrawable.draw(canvas);



        }

        // The head's right edge is capped at 0.6 bitmap widths past the bar. It fades linearly
        // over the last 0.6 widths: with a 50 px bitmap and the bar ending at 200, the cap is 230,
        // and a head at 215 gets alpha (230 − 215) / 30 = 0.5 times the foreground alpha.
        if (headBitmap != null)
        {
            int max2 = controller.getProgressWidth();
            int maxAlpha = (int) (progressRight + headBitmap.getWidth() * 0.6f);

            if (max2 > maxAlpha)
            {
                max2 = maxAlpha;
            }

            float progressHeadAlpha = 1;
            float fadeWidth = headBitmap.getWidth() * 0.6f;

            if (max2 > maxAlpha - fadeWidth)
            {
                progressHeadAlpha = (maxAlpha - max2) / fadeWidth;

                if (progressHeadAlpha < 0)
                {
                    progressHeadAlpha = 0;
                }
            }

            int offset = max2 - headBitmap.getWidth();

            paint.setAlpha((int) (progressHeadAlpha * alpha));

            ColorUtils.drawBitmap(canvas, paint, offset, 0, headBitmap, false);

            // Restores full alpha because the Paint is reused on the next draw.
            paint.setAlpha(255);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (controller != null)
            controller.setMaxWidth(getWidth());
    }
}
