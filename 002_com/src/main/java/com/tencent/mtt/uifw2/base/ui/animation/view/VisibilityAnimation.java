package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.view.animation.AlphaAnimation;

/**
 * Fades a view in as it is shown, or out as it is hidden. A view keeps such an animation while it
 * is hidden and plays it when it is shown again.
 */
public class VisibilityAnimation extends AlphaAnimation {

    private final boolean show;

    public VisibilityAnimation(boolean show) {
        super(show ? 0f : 1f, show ? 1f : 0f);
        this.show = show;
    }

    public boolean isShowing() {
        return show;
    }
}
