/*
 * Keeps DefaultItemAnimator's behaviour but eases moves with a decelerate curve and fixes
 * getAddDuration at 150 ms and getMoveDuration at 250 ms.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class DecelerateItemAnimator extends DefaultItemAnimator {
    public DecelerateItemAnimator(RecyclerView view) {
        super(view);
    }

    @Override
    protected Interpolator createMoveInterpolator() {
        return new DecelerateInterpolator();
    }

    @Override
    public long getAddDuration() {
        return 150;
    }

    @Override
    public long getMoveDuration() {
        return 250;
    }
}
