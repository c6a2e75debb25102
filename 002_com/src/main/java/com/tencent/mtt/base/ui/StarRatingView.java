/*
 * Draws a row of five stars for a numeric rating: whole units become full stars, a fractional part
 * above 0.4 adds one half star, and the remaining slots get empty stars. resetAlpha loads the
 * three drawables at construction and again on each skin switch. In night mode it tints them with
 * a semi-transparent black; otherwise it clears the tint. setRating repaints only when the value
 * changes, and dispatchDraw lays the stars out left to right from the view's top-left corner.
 */
package com.tencent.mtt.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;

public class StarRatingView extends SkinnableView {
    public final String areaTag = "QBStarArea";

    public static final int starSize = ResourceHelper.getDimensionPixelSize(R.dimen.jq);

    public static final int starGap = ResourceHelper.getDimensionPixelSize(R.dimen.js);
    /**
     * Width of the whole row: five stars plus the four gaps between them, which equals the right
     * edge of the fifth star in dispatchDraw.
     */
    public static final int totalWidth = starGap * 4 + starSize * 5;

    protected Drawable fullStar = null;
    protected Drawable halfStar = null;
    protected Drawable emptyStar = null;
    private double rating = 0.0d;

    /**
     * Black at alpha 125 of 255. With SRC_ATOP it darkens only the opaque pixels of each star and
     * leaves transparent areas clear.
     */
    private int tintColor = Color.argb(125, 0, 0, 0);

    public StarRatingView(Context context)
    {
        super(context);

        resetAlpha();
    }

    /**
     * Null drawables are skipped here and in dispatchDraw, so a missing resource leaves that kind
     * of star undrawn instead of failing.
     */
    private void resetAlpha() {
        fullStar = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.qqmarket_yellow_star_bkg);
        halfStar = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.qqmarket_semi_star_bkg);
        emptyStar = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.qqmarket_gray_star_bkg);

        if (BrowserEngine.getInstance().getLoader().isNightMode()) {
            if (fullStar != null) {
                fullStar.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (halfStar != null) {
                halfStar.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (emptyStar != null) {
                emptyStar.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (fullStar != null) {
                fullStar.clearColorFilter();
            }
            if (halfStar != null) {
                halfStar.clearColorFilter();
            }
            if (emptyStar != null) {
                emptyStar.clearColorFilter();
            }
        }
    }

    public void setRating(double rating)
    {
        double old = this.rating;
        this.rating = rating;
        // The exact comparison means setting the same value again causes no redraw.
        if (old != this.rating)
            invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // Example: 3.5 gives full = 3 and a fraction of 0.5, so stars 0-2 are full, star 3 is half
        // and star 4 is empty. 3.3 gives no half star and two empty ones.
        int full = (int)rating;
        boolean semi = false;
        if (rating - full > .4)
            semi = true;
        int i = 0;
        for (; i < full; i++)
        {
            // Each slot starts one star width plus one gap after the previous one; for example,
            // slot 2 starts at 2 * (starSize + starGap).
            int left = (starSize + starGap) * i;
            if (fullStar != null)
            {
                fullStar.setBounds(left, 0, starSize + left, starSize);
                fullStar.draw(canvas);
            }
        }
        if (semi)
        {
            int left = (starSize + starGap) * i;
            if (halfStar != null)
            {
                halfStar.setBounds(left, 0, starSize + left, starSize);
                halfStar.draw(canvas);
            }
            // Moves past the half star so the empty loop fills only the slots that remain up to
            // five.
            i++;
        }
        for (; i < 5; i++)
        {
            int left = (starSize + starGap) * i;
            if (emptyStar != null)
            {
                emptyStar.setBounds(left, 0, starSize + left, starSize);
                emptyStar.draw(canvas);
            }
        }
    }

    @Override
    public void switchSkin() {
        // Reloads and retints the drawables for the new skin's night-mode state, then redraws with
        // them.
        resetAlpha();
        invalidate();
    }
}
