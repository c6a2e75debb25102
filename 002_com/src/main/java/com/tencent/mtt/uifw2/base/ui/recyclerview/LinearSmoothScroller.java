package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

/**
 * Scrolls a list smoothly until the target item's start lines up with the list's start. The
 * subclass says which way the target lies (computeScrollVectorForPosition).
 */
public abstract class LinearSmoothScroller {
    private final Context context;
    private int targetPosition = -1;

    public LinearSmoothScroller(Context context) {
        this.context = context;
    }

    public abstract PointF computeScrollVectorForPosition(int targetPosition);

    public void setTargetPosition(int position) {
        targetPosition = position;
    }

    public int getTargetPosition() {
        return targetPosition;
    }

    /** A laid-out target is scrolled to by its distance; one off screen is jumped to. */
    void start(RecyclerView recyclerView, RecyclerView.LayoutManager layout) {
        if (targetPosition < 0) return;
        View target = layout.findViewByPosition(targetPosition);
        if (target == null) {
            recyclerView.scrollToPosition(targetPosition);
            return;
        }
        int dx = layout.canScrollHorizontally() ? target.getLeft() - layout.getPaddingLeft() : 0;
        int dy = layout.canScrollVertically() ? target.getTop() - layout.getPaddingTop() : 0;
        recyclerView.scrollByAnimated(dx, dy);
    }
}
