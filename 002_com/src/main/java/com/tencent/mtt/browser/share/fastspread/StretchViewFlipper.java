/*
 * Extends a ViewFlipper so it paints a drawable behind its children on every draw pass.
 * setStretchDrawable supplies the drawable, and dispatchDraw sizes it to the view's width, height
 * or both according to fitWidth and fitHeight before it draws the children through super. The
 * drawable therefore always sits under the flipped children.
 */
package com.tencent.mtt.browser.share.fastspread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ViewFlipper;

import com.tencent.mtt.base.utils.ColorUtils;

public class StretchViewFlipper extends ViewFlipper {
    /**
     * In mode 0 the drawable's own bounds are set and it draws itself; in mode 1 a clip rectangle
     * goes to ColorUtils.drawInBounds; any other value draws nothing. This field is private and
     * never reassigned here, so it stays 0.
     */
    private byte scaleMode = 0;
    protected boolean fitWidth = true;
    protected boolean fitHeight = true;
    protected Rect drawBounds = new Rect();
    /**
     * Reused on every draw instead of allocating a new Rect each frame.
     */
    private Rect clipBounds = new Rect();
    private Drawable background;

    public StretchViewFlipper(Context context) {
        super(context);
    }

    /**
     * Passing null turns the background off. No invalidate is made, so the change shows on the
     * next draw.
     */
    public void setStretchDrawable(Drawable drawable) {
        this.background = drawable;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.background != null) {
            // A recycled or missing bitmap must not be drawn
            boolean canDraw = true;
            Bitmap bitmap = null;
            // Drawables that are not BitmapDrawable are always drawn; only bitmaps are checked.
            if ((this.background instanceof BitmapDrawable)) {
                bitmap = ((BitmapDrawable) this.background).getBitmap();
                canDraw = (bitmap != null) && (!bitmap.isRecycled());
            }
            if (canDraw) {
                if (this.scaleMode == 0) {
                    // Example: for a 720x400 view with only fitWidth set and a drawable of
                    // intrinsic height 200, the bounds become 0,0,720,200. If both flags are
                    // false, the drawable keeps whatever bounds it already had.
                    if ((this.fitWidth) && (this.fitHeight)) {
                        this.background.setBounds(0, 0, getWidth(), getHeight());
                    } else if (this.fitWidth) {
                        this.background.setBounds(0, 0, getWidth(), this.background.getIntrinsicHeight());
                    } else if (this.fitHeight) {
                        this.background.setBounds(0, 0, this.background.getIntrinsicWidth(), getHeight());
                    }
                    this.background.draw(canvas);
                } else if (this.scaleMode == 1) {
                    if ((this.fitWidth) && (this.fitHeight)) {
                        this.clipBounds.set(0, 0, getWidth(), getHeight());
                    } else if (this.fitWidth) {
                        this.clipBounds.set(0, 0, getWidth(), this.background.getIntrinsicHeight());
                    } else if (this.fitHeight) {
                        this.clipBounds.set(0, 0, this.background.getIntrinsicWidth(), getHeight());
                    }
                    ColorUtils.drawInBounds(canvas, this.clipBounds, this.background);
                }
            }
        }
        // Called after the background so the children draw on top of it.
        super.dispatchDraw(canvas);
    }
}
