/*
 * A RecyclerView that switches between a default mode (0) and an edit mode (1), and animates its
 * selectable item views when the mode changes. It draws a vertical thumb that fades out after
 * scrolling, and a draggable fast-scroller handle that appears during touches and fast flings and
 * then fades. It converts between adapter positions and content offsets for list, grid and
 * staggered layouts, and tells registered ScrollCallbacks about scroll-state transitions. While
 * the list is empty it can draw a watermark. The scrollbars share mOffsetY, mState.contentHeight
 * and the two alpha fields with the touch handler and three fade timers, which are a Handler, a
 * Runnable and a main-looper Handler.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.ValueAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.recyclerview.GridLayoutManager;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as its own scroll listener, so scroll-state and scroll-offset events reach the
 * callbacks kept in mScrollListener.
 */
public class ScrollbarRecyclerView extends RecyclerView implements RecyclerView.OnScrollListener {
    /**
     * Only when true can finishDragDrop and findDraggedPosition switch modes.
     */
    public boolean selectable = false;
    public boolean needsRefresh = true;
    public EditableAdapter adapter;
    /**
     * Set by fling when the vertical speed passes flingThreshold, and cleared on ACTION_UP or
     * ACTION_CANCEL in the touch handler. onFinishInflate(int) reads it to decide whether to show
     * the fast scroller.
     */
    private boolean flinging;
    /**
     * Stays 0 until setFastScrollerEnabled(true) sets it to Dp50B.
     */
    private int flingThreshold;
    /**
     * Created once by layoutFocusedChild on the main looper. hasPendingAnimations and
     * onLayoutPrepared dereference it, so it must exist before either runs.
     */
    private Handler fadeHandler;
    /**
     * The vertical thumb's alpha: 100 in day mode, 76 otherwise, lowered by 20 for each fade
     * message until it reaches 0.
     */
    protected int verticalAlpha;

    private Drawable verticalThumb;
    private ClickCallback clickListener;
    protected boolean selectionPending;

    public ScrollbarRecyclerView(Context context, boolean selectable, boolean hasRefreshHeader) {
        super(context);
        this.selectable = selectable;
        this.refreshHeaderEnabled = hasRefreshHeader;
        if (refreshHeaderEnabled)
            mEdgeEffect = new RefreshHeaderDrawer(this);
        this.setEdgeOverscroll(true);
        scrollbarWidth = DensityUtils.DimenConstants.Dp6B;
        scrollbarMargin = DensityUtils.DimenConstants.Dp0;
        this.setSwipeEnabled(true);
        this.setVerticalScrollBarEnabled(true);
        this.setHorizontalScrollBarEnabled(false);
        // Runs before setFastScrollerEnabled, so fadeHandler and touchListener already exist when
        // that method checks touchListener, and it does not add a second handler.
        this.setVerticalScrollbarEnabled(true);
        this.setFastScrollerEnabled(true);
        this.setOnScrollListener(this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick2();
            }
        });
    }

    /**
     * Copies the mask, content and extra views out of an EditableItemView, so the event handling
     * below can reach them directly.
     */
    public static class EditableViewHolder extends ViewHolder {
        public int spanCount = 3;
        public EditableViewHolder(View itemView, RecyclerView recyclerView) {
            super(itemView, recyclerView);
            if (itemView instanceof EditableItemView) {
                EditableItemView editor = (EditableItemView) itemView;
                this.maskView = editor.maskView;
                this.contentView = editor.contentView;
                this.extraView = editor.extraView;
            }
        }

        @Override
        public void onEvent(int event) {
            switch (event) {
                case 3546313:
                    if (itemView instanceof SkinManager) {
                        ((SkinManager) itemView).switchSkin();
                    }
                    break;
                case 8654633:
                    if (position != Integer.MIN_VALUE) {
                        maskView.setChecked(true);
                    }
                    break;
                case 5897162:
                    if (position != Integer.MIN_VALUE) {
                        maskView.setChecked(false);
                    }
                    break;
                case 5897166:
                    // Only with dividers on (scheduleDropFinish): the last item's divider is hidden.
                    if (position != Integer.MIN_VALUE && itemView instanceof EditableItemView && ((ScrollbarRecyclerView) recyclerView).scheduleDropFinish() && ((EditableItemView) itemView).overlayView != null) {
                        // Example: with 5 items, positions 0 to 3 show the overlay and position 4
                        // hides it. The cast to ScrollbarRecyclerView above assumes the holder
                        // belongs to this class.
                        if (position < recyclerView.getAdapter().getItemCount() - 1) {
                            ((EditableItemView) itemView).overlayView.setVisibility(View.VISIBLE);
                        } else {
                            ((EditableItemView) itemView).overlayView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 1991102:
                    needsRebind = true;
                    break;
                default:
                    if (item != null)
                        item.onLayoutChanged(event, position);
                    break;
            }
        }

        public void setItemListener(EditableItemBase item) {
            this.item = item;
        }

        /**
         * Each capability query forwards to an item method with a different name; canEdit, for
         * example, returns isPinned. setItemListener must run first, otherwise item is null and
         * these calls throw a NullPointerException.
         */
        public boolean canEdit() {
            return item.isPinned();
        }

        public boolean canSelect() {
            return item.isSelectable();
        }

        public boolean canMove() {
            return item.isVisible();
        }

        public boolean canDelete() {
            return item.isEditable();
        }

        public boolean canCheck() {
            return item.isDraggable();
        }
    }

    // Switches between the default mode (0) and the edit mode (1).
    public void onCardClicked(int state) {
        // modeChanging is set for both states, including a state that is already current or
        // unknown, and nothing here resets it.
        modeChanging = true;
        switch (state) {
            case 1:
                if (mode != 1) {
                    // The adapter is told about the new mode before mode changes.
                    adapter.onItemChanged(1);
                    mode = 1;

                    // Entering edit mode skips the child animation when no children are attached,
                    // while leaving it always runs setChildrenShown and cancelDrag.
                    if (getChildCount() > 0) {
                        setChildrenShown(true);
                        cancelDrag();
                    }
                }
                break;
            case 0:
                if (mode != 0) {
                    adapter.onItemChanged(0);
                    mode = 0;
                    // Checked marks are dropped on leaving edit mode, so a later entry starts with
                    // nothing checked.
                    adapter.clearChecked();
                    setChildrenShown(false);
                    cancelDrag();
                }
                break;
            default:
                break;
        }
    }

    public static interface ClickCallback {
        void onClick2();
    }

    /**
     * At animation start it calls onStateChanged for each id on every attached EditableItemView
     * whose holder allows selection. At the end it calls onScrollStateChanged with each id and the
     * target visibility.
     */
    private static class ChildAnimatorListener implements PropertyAnimator.AnimatorListener {
        private ScrollbarRecyclerView owner;
        private int[] animateIds;
        private boolean show;

        public ChildAnimatorListener(ScrollbarRecyclerView recyclerView, int[] ids, boolean shown) {
            this.owner = recyclerView;
            this.animateIds = ids;
            this.show = shown;
        }

        @Override
        public void onAnimationStart(PropertyAnimator animation) {
            final int n = owner.getChildCount();
            EditableItemView itemView;
            for (int i = 0; i < n; i++) {
                if (!(owner.getChildAt(i) instanceof EditableItemView))
                    continue;
                itemView = (EditableItemView) owner.getChildAt(i);
                // Does not skip anything once the instanceof test has passed, since instanceof is
                // false for null.
                if (itemView == null) {
                    continue;
                }
                if (!itemView.viewHolder.canSelect()) {
                    continue;
                }
                for (int j = 0; j < animateIds.length; j++) {
                    itemView.onStateChanged(animateIds[j]);
                }
            }

        }

        @Override
        public void onAnimationRepeat(PropertyAnimator animation) {
        }

        @Override
        public void onAnimationEnd(PropertyAnimator animation) {
            final int n = owner.getChildCount();
            EditableItemView itemView;
            for (int i = 0; i < n; i++) {
                if (!(owner.getChildAt(i) instanceof EditableItemView))
                    continue;
                itemView = (EditableItemView) owner.getChildAt(i);
                if (itemView == null) {
                    continue;
                }
                if (!itemView.viewHolder.canSelect()) {
                    continue;
                }
                for (int j = 0; j < animateIds.length; j++) {
                    itemView.onScrollStateChanged(animateIds[j], show);
                }
            }

        }

        @Override
        public void onAnimationCancel(PropertyAnimator animation) {
        }
    }

    /**
     * On every frame it passes the animated fraction (0 to 1) with each id and the target
     * visibility to the selectable item views, so they can interpolate between the two modes.
     */
    private static class AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private ScrollbarRecyclerView owner;
        private int[] animateIds;
        private boolean show;

        public AnimatorUpdateListener(ScrollbarRecyclerView recyclerView, int[] ids, boolean shown) {
            this.owner = recyclerView;
            this.animateIds = ids;
            this.show = shown;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final int n = owner.getChildCount();
            EditableItemView itemView;
            for (int i = 0; i < n; i++) {
                if (!(owner.getChildAt(i) instanceof EditableItemView))
                    continue;
                itemView = (EditableItemView) owner.getChildAt(i);
                if (itemView == null) {
                    continue;
                }
                if (!itemView.viewHolder.canSelect()) {
                    continue;
                }
                for (int j = 0; j < animateIds.length; j++) {
                    itemView.onSwipeProgress((Float) animation.getAnimatedValue(), animateIds[j], show);
                }

            }
        }
    }

    /**
     * Sets each selectable child's end state before the animation starts, reading its checked flag
     * from the adapter by holder position. When showing, both ids are applied only if
     * handleSwipeOpen returns true. When hiding, only 100001 is applied, and only if
     * toggleDeleteState returns true.
     */
    private void applyChildState(boolean shown) {
        final int childCount = getChildCount();
        if (childCount > 0) {
            EditableItemView componentView;
            for (int i = 0; i < childCount; i++) {
                if (!(getChildAt(i) instanceof EditableItemView))
                    continue;
                componentView = (EditableItemView) getChildAt(i);
                if (!componentView.viewHolder.canSelect())
                    continue;
                boolean selected = adapter.isChecked(componentView.viewHolder.position);
                if (shown) {
                    if (componentView.handleSwipeOpen(selected)) {
                        componentView.onSwiped(100001, shown, selected);
                        componentView.onSwiped(100003, shown, selected);
                    }
                } else if (componentView.toggleDeleteState()) {
                    componentView.onSwiped(100001, shown, selected);
                }
            }
        }
    }

    /**
     * A 120 ms animator from 0 to 1. Both listeners get the same animatedProperties array, so the
     * ids they report match the ones applyChildState uses.
     */
    private void animateChildren(final boolean shown) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(new AnimatorUpdateListener(this, animatedProperties, shown));
        animator.addListener(new ChildAnimatorListener(this, animatedProperties, shown));
        animator.setDuration(120L);
        animator.start();
    }

    private void setChildrenShown(boolean shown) {
        // The state is applied first and the animation then runs over it, so views already know
        // their target when onAnimationStart reaches them.
        applyChildState(shown);
        animateChildren(shown);
    }

    protected void onOrientationChanged() {
    }

    private Handler fastScrollHandler;

    /**
     * Returns the index of the smallest entry. Ties keep the lowest index because the comparison
     * is strict. Example: [30, 10, 10] gives 1. An empty array skips the loop and returns 0.
     */
    public int findShortestColumn(int[] lengths) {
        int minLen = 0;
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[minLen] > lengths[i])
                minLen = i;
        }
        return minLen;
    }

    /**
     * Switches into the edit mode when the view is selectable and in the default mode.
     *
     * @return true if the mode was switched
     */
    public boolean finishDragDrop() {
        boolean handled = true;
        if (selectable && mode == 0) {
            // Marked before the mode switch, so code that reacts to the change can see a switch is
            // under way.
            selectionPending = true;
            onCardClicked(1);
        } else {
            handled = false;
        }
        return handled;
    }

    boolean isPointOnFastScroller(float x, float y) {
        // runPendingUpdates ensures contentHeight is greater than the height, so the divisor below
        // is positive and a drawable exists.
        if (!runPendingUpdates())
            return false;
        final int fastScrollerHeight = getHeight() - topInset - bottomInset;
        final int handleHeight = fastScrollerDrawable.getIntrinsicHeight();
        // Maps the scroll offset to the handle top within the track. Example: height 1000, no
        // insets, handle 100, contentHeight 3000 and mOffsetY 1000 give top = 900 * 1000 / 2000 =
        // 450. A hit needs x in the right strip as wide as the drawable, 450 < y < 550, and a
        // visible scroller or thumb.
        final int top = (fastScrollerHeight - handleHeight) * mOffsetY
                / (mState.contentHeight - getHeight());
        return (x > getWidth() - fastScrollerDrawable.getIntrinsicWidth())
                && (y > top) && (y < top + handleHeight)
                && (fastScrollAlpha > 0 || verticalAlpha > 0);
    }

    void drawFastScroller(Canvas c) {
        if (fastScrollerDrawable == null //
                || fastScrollAlpha <= 0) {
            return;
        }
        final int fastScrollerHeight = getHeight();
        final int handleHeight = fastScrollerDrawable.getIntrinsicHeight();
        // The same mapping as isPointOnFastScroller, but in float and without subtracting the
        // insets from the track.
        final float top = ((float) fastScrollerHeight - handleHeight) * mOffsetY
                / (mState.contentHeight - getHeight());
        final int handleLeft = getWidth() - fastScrollerDrawable.getIntrinsicWidth();
        fastScrollerDrawable.setBounds(handleLeft, (int) top, handleLeft
                + fastScrollerDrawable.getIntrinsicWidth(), (int) (top + handleHeight));
        fastScrollerDrawable.setAlpha(fastScrollAlpha);
        fastScrollerDrawable.draw(c);
        // Restores full alpha after drawing, so the drawable is left opaque for later uses.
        fastScrollerDrawable.setAlpha(0xFF);
    }

    private boolean runPendingUpdates() {
        // The common guard for fast-scroller work: content taller than the view, fast scrolling
        // enabled, and a drawable loaded.
        return mState.contentHeight > getHeight() //
                && fastScrollEnabled //
                && fastScrollerDrawable != null;
    }

    /**
     * Switches back to the default mode when the view is selectable and in the edit mode.
     *
     * @return true if the mode was switched
     */
    public boolean findDraggedPosition() {
        boolean handled = true;
        if (selectable && mode == 1) {
            selectionPending = true;
            onCardClicked(0);
        } else {
            handled = false;
        }
        return handled;
    }

    protected Drawable fastScrollerDrawable;
    private boolean fastScrollEnabled = false;
    /**
     * 255 means fully shown and 0 hidden. onLayoutCompleted sets it to 255, and fastScrollHandler
     * lowers it by 5 per message.
     */
    protected int fastScrollAlpha = 0;
    /**
     * True while the current gesture began on the fast-scroller handle. It decides whether the
     * touch handler intercepts the gesture.
     */
    private boolean touchingScrollbar = false;

    public void setFastScrollerEnabled(boolean newVal) {
        fastScrollEnabled = newVal;
        if (fastScrollEnabled) {
            fastScrollerDrawable = ResourceFacade.loadDrawable("uifw_fast_scroller");
            flingThreshold = DensityUtils.DimenConstants.Dp50B;
            // touchListener is the same field that setVerticalScrollbarEnabled fills, so one
            // TouchHandler serves both bars, and disabling either one removes it.
            if (touchListener == null) {
                layoutFocusedChild();
                touchListener = new TouchHandler();
                addFirstOnItemTouchListener(touchListener);
            }
            // Message 1 lowers the alpha by 5 and sends itself again at once until the alpha is 0,
            // so a fade from 255 takes 51 messages. This Handler uses the looper of the thread
            // that calls this method.
            fastScrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            fastScrollAlpha -= 5;
                            if (fastScrollAlpha < 0) {
                                fastScrollAlpha = 0;
                            }
                            invalidate();
                            if (fastScrollAlpha != 0)
                                fastScrollHandler.sendEmptyMessage(1);
                            break;
                        default:
                            break;
                    }
                }
            };
            // Posted by onFinishInflate one second after a touch, and removed by onLayoutCompleted
            // when the scroller is shown again.
            hideFastScrollerTask = new Runnable() {
                @Override
                public void run() {
                    scheduleAnimationRunner();
                }
            };
        } else {
            fastScrollerDrawable = null;
            if (touchListener != null) {
                removeOnItemTouchListener(touchListener);
                touchListener = null;
            }
        }
    }

    private Runnable hideFastScrollerTask;
    private TouchHandler touchListener;

    /**
     * Claims the gesture only when it starts on the fast-scroller handle. A mostly vertical drag
     * then moves the handle, and the content is scrolled to the matching offset.
     */
    class TouchHandler implements OnItemTouchListener {
        private float downX;
        private float downY;
        private int dragMode;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent me) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch on the handle keeps the scroller at full alpha. Any other touch
                    // schedules it to hide if it is showing.
                    if (isPointOnFastScroller(me.getX(), me.getY())) {
                        touchingScrollbar = true;
                        if (fastScrollAlpha > 0)
                            onLayoutCompleted();
                    } else {
                        onFinishInflate();
                    }
                    downX = me.getX();
                    downY = me.getY();

                    // Each new gesture must prove it is a vertical drag again before it can
                    // scroll.
                    dragMode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchingScrollbar = false;
                    flinging = false;
                    break;
                default:
                    break;
            }
            // Returning true sends the rest of the gesture to onTouchEvent instead of the list's
            // own scrolling.
            if (touchingScrollbar) {
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent me) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (touchingScrollbar) {
                        if (dragMode == 0) {
                            float dx = Math.abs(me.getX() - downX);
                            float dy = Math.abs(me.getY() - downY);
                            // Dragging starts after more than 10 px of vertical travel with dy * 3
                            // > dx. Example: dx 20, dy 12 gives 36 > 20, so it counts as a drag.
                            if (Math.abs(me.getY() - downY) > 10 && dy * 3 > dx) {
                                dragMode = 1;
                            }
                        }
                        if (dragMode == 1) {
                            final int dragLength = (int) (downY - me.getY());
                            if (Math.abs(dragLength) > 0) {
                                // Stops parent views from taking the gesture once the finger has
                                // moved vertically.
                                requestDisallowInterceptTouchEvent(true);
                            }
                            if (fastScrollerDrawable != null) {
                                onLayoutCompleted();
                                float normalizedYAsList = me.getY();
                                // Clamps the finger to the range where the handle's centre can
                                // sit, so the handle never goes past either end of the view.
                                if (normalizedYAsList < fastScrollerDrawable.getIntrinsicHeight()/2) {
                                    normalizedYAsList = fastScrollerDrawable.getIntrinsicHeight()/2;
                                } else if (normalizedYAsList > getHeight() - fastScrollerDrawable.getIntrinsicHeight()/2) {
                                    normalizedYAsList = getHeight() - fastScrollerDrawable.getIntrinsicHeight()/2;
                                }
                                // Turns the handle position into a content offset. Example: height
                                // 1000, handle 100, contentHeight 3000 and y 550 give (550 - 50) *
                                // 2000 / 900 = 1111.
                                int delta = (int) ((normalizedYAsList - fastScrollerDrawable.getIntrinsicHeight()/2) * (mState.contentHeight - getHeight())
                                        / (getHeight() - fastScrollerDrawable.getIntrinsicHeight()));

                                // setScrollState returns the item at that offset and its top
                                // relative to it, and scrollToPositionOffset lays the list out
                                // there.
                                int[] pos = setScrollState(delta);
                                scrollToPositionOffset(pos[0], pos[1]);

                                if (mNeedRecycle) {
                                    mNeedRecycle = false;
                                    mRecycler.recycleAll();
                                }
                            } else {
                                // This branch resets the vertical thumb alpha, which also cancels
                                // its fade, and then scrolls by the distance from the down point.
                                hasPendingAnimations();
                                scrollBy(0, dragLength);
                            }
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragMode == 1) {
                        // After a drag, the fast scroller hides one second later and the vertical
                        // thumb starts fading after 500 ms.
                        onFinishInflate();
                        onLayoutPrepared();
                    }
                    touchingScrollbar = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the content offset of the item at the given position.
     *
     * @param index - adapter position, negative for headers
     * @return offset in pixels
     */
    @Override
    public int getDragOffset(int index) {
        int result = 0;
        if (adapter != null) {
            if (mLayoutType == 3) {
                int[] positions = computePositionWithOffsets(index);
                int minColumn = findShortestColumn(positions);
                result = positions[minColumn];
            } else
                result = 0;

            int count = adapter.getHeaderCount();
            if (index < -count)
                throw new IllegalStateException("pos less than header count,should not happened");

            if (index >= 0) {
                for (int i = 0; i < index; i++) {
                    // In the list layout, each earlier item adds its height, props 1 and 3, and
                    // the divider height when dividers are on. The divider is left out for the
                    // last adapter item.
                    if (mLayoutType == 1) {
                        result += adapter.getItemHeight(i);
                        if (scheduleDropFinish()) {
                            result += itemSpacing != null&&i!=adapter.getItemCount()-1 ? itemSpacing.type : 0;
                        }
                        result += adapter.getItemProp(1, i) + adapter.getItemProp(3, i);
                    } else if (mLayoutType == 2 && i % ((GridLayoutManager) mLayout).spanCount == 0) {
                        result += adapter.getItemHeight(i)//
                                + adapter.getItemProp(1, i)//
                                + adapter.getItemProp(3, i);
                    }
                }
                for (int i = 1; i <= count; i++) {
                    result += adapter.getHeaderHeight(i);
                }

            } else {
                // For a header index, headers from -count up to index - 1 add getHeaderHeight(-i).
                // Example: count 3 and index -1 add headers 3 and 2.
                for (int i = -count; i < index; i++) {
                    result += adapter.getHeaderHeight(-i);
                }
            }
            return result;
        }
        // Without an adapter, the offset is 0.
        return result;
    }

    private boolean dividerEnabled;

    /** Dividers: each item but the last shows the line that setItemInfo describes. */
    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
    }

    /**
     * Returns whether dividers are on. The offset math and the holders' overlay handling test
     * this.
     */
    public boolean scheduleDropFinish() {
        return dividerEnabled;
    }

    public void setThumbVisible(boolean hide) {
    }

    /**
     * Rows answer a click in the default mode as an item click (EditableAdapter.bindItem); a list
     * that answers it in onItemSelectChanged turns this off.
     */
    public boolean itemClickEnabled = true;
    /** Every row is as tall as the first; EditableAdapter counts the content height from it. */
    public boolean fixedItemHeight;
    /** List-item rows' background: normal key, normal colour, pressed key, pressed colour. */
    public String[] itemBackgroundIds;

    public void setItemClickEnabled(boolean enabled) {
        itemClickEnabled = enabled;
    }

    public void setFixedItemHeight(boolean fixed) {
        fixedItemHeight = fixed;
        // Notifies the adapter at once, so the new height rule takes effect without waiting for
        // another data change.
        if (adapter != null) adapter.onChanged();
    }

    public void setItemBackgroundIds(String normalKey, String normalColor, String pressedKey, String pressedColor) {
        itemBackgroundIds = new String[]{normalKey, normalColor, pressedKey, pressedColor};
    }

    /** The page went to the background: a scroll or fling under way stops where it is. */
    public void pause(int reason) {
        // The reason is not used; every scroller stops alike.
        stopScrollers();
    }

    /** The page is in front again: rows are laid out anew for data changed meanwhile. */
    public void resume() {
        requestLayout();
    }

    /**
     * Null until the first addScrollListener call, which is why every notifier checks it.
     */
    public List<ScrollCallback> mScrollListener = null;

    /**
     * Add listener for monitoring different states of the recycler
     *
     * @param cb - scroll callback
     */
    public void addScrollListener(ScrollCallback cb) {
        if (mScrollListener == null) {
            mScrollListener = new ArrayList<ScrollCallback>();
        }
        // The same callback, as judged by equals, is registered only once.
        if (!mScrollListener.contains(cb))
            mScrollListener.add(cb);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter newAdapter) {
        // super runs first. The cast then requires an EditableAdapter, and any other adapter type
        // throws ClassCastException after the superclass has already taken it.
        super.setAdapter(newAdapter);
        adapter = (EditableAdapter) newAdapter;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        boolean result = super.fling(velocityX, velocityY);
        if (result) {
            // Updated only when super accepted the fling. flingThreshold stays 0 until the fast
            // scroller has been enabled.
            flinging = Math.abs(velocityY) > flingThreshold;
        }
        return result;
    }

    @Override
    public void onFinishInflate(int dy) {
        // During a fast fling, a scroll step larger than the threshold shows a hidden fast
        // scroller at full alpha.
        if (flinging && Math.abs(dy) > flingThreshold &&
                fastScrollAlpha == 0) {
            onLayoutCompleted();
        }
    }

    @Override
    public void onScrollStateChanged(int oldState, int newState) {
        if (mScrollListener != null && mScrollListener.size() != 0) {
            // Only four transitions are reported: 0 to 1 calls onDragStart, 1 to 2 calls onFling,
            // 2 to 0 calls onSettling and 1 to 0 calls onIdle. Others, such as 2 to 1, notify
            // nobody.
            switch (newState) {
                case 0:
                    if (oldState == 2) {
                        for (ScrollCallback cb : mScrollListener) {
                            cb.onSettling();
                        }
                    } else if (oldState == 1) {
                        for (ScrollCallback cb : mScrollListener) {
                            cb.onIdle();
                        }
                    }
                    break;
                case 1:
                    if (oldState == 0) {
                        for (ScrollCallback cb : mScrollListener) {
                            cb.onDragStart();
                        }
                    }
                    break;
                case 2:
                    if (oldState == 1) {
                        for (ScrollCallback cb : mScrollListener) {
                            cb.onFling();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public ItemInfo createEditHelper() {
        return itemSpacing;
    }

    /** The divider: its height (type), colour keys (key, value) and side margins (width, height). */
    public void setItemInfo(ItemInfo itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    @Override
    public boolean hasPendingAnimations() {
        fadeHandler.removeMessages(1);
        if (QBUIAppEngine.sIsDayMode)
            verticalAlpha = 100;
        else verticalAlpha = 76;
        return false;
    }

    @Override
    public void onLayoutCompleted() {
        if (runPendingUpdates()) {
            removeCallbacks(hideFastScrollerTask);
            fastScrollHandler.removeMessages(1);
            fastScrollAlpha = 255;
            this.invalidate();
        }
    }

    @Override
    public void onFinishInflate() {
        // Schedules a hide only when the scroller is showing. Each call posts one more task, and
        // the first of them to run starts the fade.
        if (fastScrollAlpha > 0)
            postDelayed(hideFastScrollerTask, 1000);
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        int value = getContext().getResources().getConfiguration().orientation;
        // The orientation stored in resourceManager is updated before the hook runs, so the hook
        // fires once for each real change.
        if (value != resourceManager.orientation) {
            resourceManager.orientation = getContext().getResources().getConfiguration().orientation;
            onOrientationChanged();
        }
    }

    public void scheduleAnimationRunner() {
        // Starts the fade loop in fastScrollHandler. It does nothing when the scroller is already
        // hidden or not applicable.
        if (runPendingUpdates() && fastScrollAlpha > 0) {
            fastScrollHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onLayoutPrepared() {
        // The thumb starts fading 500 ms later. Example: from 76, the alpha goes 56, 36, 16, 0
        // over four messages.
        fadeHandler.sendEmptyMessageDelayed(1, 500);
    }

    private void layoutFocusedChild() {
        // Built only once, and bound to the main looper, so the fade runs on the UI thread
        // whichever thread calls this.
        if (fadeHandler == null) {
            fadeHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // Each message lowers the alpha by 20, clamps it at 0 and sends itself
                            // again. The loop ends when a message finds the alpha already at 0.
                            if (verticalAlpha > 0) {
                                verticalAlpha -= 20;
                                if (verticalAlpha < 0) {
                                    verticalAlpha = 0;
                                }
                                postInvalidate();
                                fadeHandler.sendEmptyMessage(1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the bars appear on top. The vertical thumb is drawn only
        // while the fast scroller is fully hidden, so the two never show together, and the
        // resourceManager overlay comes last.
        super.dispatchDraw(canvas);
        if (scrollbarEnabled && fastScrollAlpha == 0) {
            drawVerticalThumb(canvas);
        }
        if (runPendingUpdates())
            drawFastScroller(canvas);
        drawWatermark(canvas);
        resourceManager.drawOver(canvas);
    }

    private Bitmap watermark;
    private String watermarkText;
    private boolean watermarkVisible = true;
    private Paint watermarkPaint;

    /** The picture and line shown in the middle of the list while it has no items. */
    public void setWatermark(Bitmap bitmap, String text) {
        watermark = bitmap;
        watermarkText = text;
        invalidate();
    }

    public void setWatermarkVisible(boolean visible) {
        watermarkVisible = visible;
        invalidate();
    }

    private void drawWatermark(Canvas canvas) {
        // Drawn only while the flag is on, there is a picture or text, and the adapter is null or
        // empty.
        if (!watermarkVisible || (watermark == null && watermarkText == null)
                || (adapter != null && adapter.getItemCount() > 0))
            return;
        // The paint is created on first use and reused for later draws.
        if (watermarkPaint == null) {
            watermarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            watermarkPaint.setTextAlign(Paint.Align.CENTER);
            watermarkPaint.setTextSize(DensityUtils.DimenConstants.Dp15);
            watermarkPaint.setColor(0xff999999);
        }
        // The picture's top is at a third of the height, the text one line below it.
        float y = getHeight() / 3f;
        if (watermark != null) {
            canvas.drawBitmap(watermark, (getWidth() - watermark.getWidth()) / 2f, y, watermarkPaint);
            y += watermark.getHeight();
        }
        if (watermarkText != null)
            canvas.drawText(watermarkText, getWidth() / 2f, y + watermarkPaint.getTextSize() * 2, watermarkPaint);
    }

    private boolean scrollbarEnabled = true;

    @Override
    public void handleEmptyOffset(int dx, int dy) {
        if (mScrollListener != null && mScrollListener.size() != 0) {
            for (ScrollCallback cb : mScrollListener) {
                cb.onScrolled(dx, dy);
            }
        }
    }

    public interface ScrollCallback {
        public void onScrolled(int offsetX, int offsetY);

        public void onDragStart();

        public void onSettling();

        public void onIdle();

        public void onFling();
    }

    /**
     * Finds the item at the given content offset.
     *
     * @return the item position and the offset of its top edge relative to the given offset
     */
    public int[] setScrollState(int offset) {
        int[] result = new int[2];
        if (adapter == null) {
            return result;
        }

        // Items run up to itemCount + baseCount, so positions counted by getBaseCount are walked
        // as well.
        int end = adapter.getItemCount() + adapter.getBaseCount();
        if (offset < 0) {
            return result;
        }

        int total = 0;
        for (int i = -adapter.getHeaderCount(); i < end; i++) {
            int len;
            if (i < 0) {
                len = adapter.getHeaderHeight(-i);
            } else if (mLayoutType == 3) {
                int[] before = computePositionWithOffsets(i);
                int[] after = isItemDraggable(i);
                // A staggered item's length is how much it raises the shortest column. Example:
                // columns of [100, 50] before and [100, 130] after give 50.
                len = after[findShortestColumn(after)] - before[findShortestColumn(before)];
            } else if (mLayoutType == 1) {
                len = adapter.getItemHeight(i);
                if (scheduleDropFinish() && itemSpacing != null)
                    len += itemSpacing.type;
                len += adapter.getItemProp(1, i) + adapter.getItemProp(3, i);
            } else if (mLayoutType == 2 && i % ((GridLayoutManager) mLayout).spanCount == 0) {
                len = adapter.getItemHeight(i)//
                        + adapter.getItemProp(1, i)//
                        + adapter.getItemProp(3, i);
            } else
                len = 0;
            total += len;

            if (total > offset) {
                result[0] = i;
                result[1] = total - len - offset;
                break;
            }
        }
        return result;
    }

    /**
     * The same two ids that applyChildState applies directly, handed to both animation listeners.
     */
    private int[] animatedProperties = new int[]{100001, 100003};

    public void setVerticalScrollbarEnabled(boolean flag) {
        scrollbarEnabled = flag;
        if (scrollbarEnabled) {
            verticalThumb = ResourceFacade.loadDrawable("uifw_theme_scrollbar_vertical_fg_normal");
            // Ensures the fade handler exists before touches can trigger onLayoutPrepared or
            // hasPendingAnimations.
            layoutFocusedChild();
            if (touchListener == null) {
                touchListener = new TouchHandler();
                addFirstOnItemTouchListener(touchListener);
            }
        } else {
            verticalThumb = null;
            if (touchListener != null) {
                removeOnItemTouchListener(touchListener);
                touchListener = null;
            }
        }
    }

    /**
     * Column heights of the staggered layout up to and including the given index.
     */
    public int[] isItemDraggable(int index) {
        // Places each item from 0 to index, inclusive, into the column that is shortest at the
        // time. Example: with 2 spans and heights 100, 50, 80 the columns go [100, 0], [100, 50],
        // [100, 130].
        int count = ((StaggeredGridLayoutManager) mLayout).spanCount;

        int[] result = new int[count];

        for (int i = 0; i <= index; i++) {
            int minColumn = findShortestColumn(result);
            result[minColumn] += adapter.getItemHeight(i)//
                    + adapter.getItemProp(1, i)//
                    + adapter.getItemProp(3, i);
        }
        return result;
    }

    /**
     * Uses the same placement as isItemDraggable but stops before index. With the same data and
     * index 2 it gives [100, 50], which is the column state just before that item.
     */
    public int[] computePositionWithOffsets(int index) {
        int count = ((StaggeredGridLayoutManager) mLayout).spanCount;
        int[] result = new int[count];

        for (int i = 0; i < index; i++) {
            int minColumn = findShortestColumn(result);
            result[minColumn] += adapter.getItemHeight(i)//
                    + adapter.getItemProp(1, i)//
                    + adapter.getItemProp(3, i);
        }
        return result;
    }

    @Override
    public void switchSkin() {
        // Reloads the edge effect, the footer and the fast-scroller drawable, then sends 3546313,
        // which each EditableViewHolder answers by reskinning its item view.
        super.switchSkin();
        if (mEdgeEffect != null)
            mEdgeEffect.reloadResources();
        if (adapter != null && adapter.footerView != null)
            adapter.footerView.switchSkin();
        if (fastScrollEnabled)
            fastScrollerDrawable = ResourceFacade.loadDrawable("uifw_fast_scroller");
        notifyHoldersOfEvent(3546313);
    }

    void drawVerticalThumb(Canvas canvas) {
        if (mState.contentHeight <= getHeight() || verticalThumb == null)
            return;
        final int fastScrollerHeight = getHeight() - topInset - bottomInset;

        // The thumb length is proportional to the visible fraction of the content, with a minimum
        // of Dp15. Example: height 1000, no insets and contentHeight 4000 give 250. The top then
        // runs from 0 to 750 as mOffsetY goes from 0 to 3000.
        float fastScrollerSize = (float) getHeight() * fastScrollerHeight / (float) mState.contentHeight;
        if (fastScrollerSize < scrollbarMinSize)// minimum thumb size
            fastScrollerSize = scrollbarMinSize;

        final int top = ((int) (fastScrollerHeight - fastScrollerSize)) * mOffsetY
                / (mState.contentHeight - getHeight());
        // scrollbarMargin moves the thumb right from the edge column; the constructor sets it to
        // Dp0.
        final int handleLeft = getWidth() - scrollbarWidth + scrollbarMargin;
        final int handleTop = top + topInset;

        if (verticalThumb != null) {
            verticalThumb.setBounds(handleLeft, handleTop, handleLeft + scrollbarWidth, (int) (handleTop + fastScrollerSize));
            verticalThumb.setAlpha(verticalAlpha);
            verticalThumb.draw(canvas);
            verticalThumb.setAlpha(255);
        }

    }

    static final int scrollbarMinSize = DensityUtils.DimenConstants.Dp15;
    /**
     * Both insets are 0 unless set elsewhere in the package. They shorten the vertical thumb's
     * track and the fast-scroller hit test.
     */
    int topInset = 0;
    int bottomInset = 0;
    private ItemInfo itemSpacing;
    private int scrollbarWidth, scrollbarMargin;

    public static class ItemInfo {
        public String key, value;
        public int width, height, type;

        public ItemInfo(int type, String key, String value, int width, int height) {
            this.type = type;
            this.value = value;
            this.key = key;
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public boolean isDefaultMode() {
        return mode == 0;
    }
}
