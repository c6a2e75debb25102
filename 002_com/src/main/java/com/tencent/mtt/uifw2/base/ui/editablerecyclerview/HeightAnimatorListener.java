/*
 * When a height animation ends, this listener records the adapter's total count as the view's
 * previousHeight, so later queueRangeUpdate and dispatchLayout calls compare against the new
 * height; the other callbacks do nothing.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;

class HeightAnimatorListener implements PropertyAnimator.AnimatorListener
{
    final EditableRecyclerView recyclerView;

    HeightAnimatorListener(EditableRecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationStart(PropertyAnimator animator)
    {

    }

    @Override
    public void onAnimationCancel(PropertyAnimator animator)
    {

    }

    @Override
    public void onAnimationEnd(PropertyAnimator animator)
    {
        recyclerView.previousHeight = recyclerView.adapter.getTotalCount();
    }

    @Override
    public void onAnimationRepeat(PropertyAnimator animator)
    {

    }
}
