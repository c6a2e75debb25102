/*
 * Lays out the children of a RecyclerView along one axis, vertical or horizontal, and keeps
 * "suspended" items pinned near the top edge while the list scrolls. onLayoutChildren picks an
 * anchor position and coordinate from a pending scroll request, saved state or the current
 * children, then fills toward the start and toward the end through the subclass's layoutChunk,
 * which works on the shared LayoutState cursor. layoutFromState returns the next header, footer or
 * item view for that cursor. Scrolls go through scrollByDistance, which fills ahead, shifts the
 * children and calls layoutSuspend before and after the shift to update a stack of pinned
 * positions. AxisHelper keeps the edge arithmetic axis-neutral, and SavedState carries the anchor
 * across instance-state saves.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RefreshFooterView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public abstract class BaseLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Direction requested by the caller; layout code reads reverseLayoutActive, which may invert
     * this for right-to-left horizontal lists.
     */
    private boolean reverseLayout;
    /**
     * Adapter position of a requested scroll, Integer.MIN_VALUE when none; onLayoutChildren
     * applies it once and clears it.
     */
    private int pendingPosition;
    /**
     * Pixel offset for pendingPosition, measured from the start padding (end padding when
     * reversed); Integer.MIN_VALUE means none, so an on-screen target keeps its current place.
     */
    private int pendingOffset;
    /**
     * stackFromEnd as used by the last layout, compared with the current value to detect a change.
     */
    private boolean lastStackFromEnd;
    /**
     * Restored state waiting to be applied at the start of the next onLayoutChildren.
     */
    private SavedState pendingSavedState;
    /**
     * Shared fill cursor, created lazily by ensureLayoutState and reused by every fill.
     */
    public LayoutState layoutState;
    private boolean stackFromEnd;
    /**
     * Gravity for pendingPosition, 0 when none; only its vertical bits are read.
     */
    private int pendingGravity;
    /**
     * 0 is horizontal and 1 is vertical, as canScrollHorizontally and canScrollVertically show.
     */
    protected int orientation;// 水平竖直方向
    /**
     * reverseLayout after right-to-left inversion; every index order and direction choice in this
     * class reads this flag.
     */
    protected boolean reverseLayoutActive;
    /** 在递归中标识是否已经进行过一次滚动矫正了 */
    private boolean scrollAttempted;
    /**
     * Geometry for the current orientation; setOrientation sets it to null and ensureLayoutState
     * rebuilds it.
     */
    AxisHelper orientationHelper;

    /********************** for suspend **************************/
    private Stack<PositionItem> suspendStack;
    /**
     * Height of the pinned view, as returned by getSuspendHeight for the top of the suspend stack.
     */
    protected int suspendHeight = 0;
    /**
     * Offset applied to the pinned view's top: 0 when fully shown, negative when an incoming item
     * pushes it up.
     */
    private int suspendOffset;

    /**
     * Pinned height before the last change, used when scrolling back toward the start to size the
     * handoff.
     */
    private int prevSuspendHeight;

    /**
     * Size subtracted from the measured height when bottom or center gravity is resolved.
     */
    private int pendingOffsetSize;

    /**
     * Position currently pinned, -1 when none.
     */
    private int suspendPosition = -1;

    /**
     * Sets the no-pending-scroll sentinels, then applies orientation and direction through their
     * setters; because the orientation field starts at 0, passing 0 requests no layout and the
     * helper is created later by ensureLayoutState.
     */
    public BaseLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.reverseLayout = false;
        this.pendingPosition = -2147483648;
        this.pendingOffset = -2147483648;
        this.pendingSavedState = null;
        this.stackFromEnd = false;
        this.pendingGravity = 0;
        this.scrollAttempted = false;
        this.setOrientation(orientation);
        this.setReverseLayout(reverseLayout);
    }

    /**
     * Only a horizontal list in a right-to-left layout inverts the requested flag, so
     * reverseLayout false gives reverseLayoutActive true there; vertical lists use the flag
     * unchanged.
     */
    private void updateReverseLayout() {
        if (this.orientation != 1 && this.isLayoutRTL()) {
            this.reverseLayoutActive = this.reverseLayout ? false : true;
        } else {
            this.reverseLayoutActive = this.reverseLayout;
        }

    }

    @Override
    public int scrollVerticallyBy(int distance, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A horizontal manager reports no vertical movement. Otherwise recycling is switched on,
        // so children leaving the viewport may be dropped during the scroll fill; the fixup passes
        // switch it off.
        if (this.orientation == 0) {
            return 0;
        }
        state.mRecycleChildren = true;
        return this.scrollByDistance(distance, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int distance, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Mirror of scrollVerticallyBy: a vertical manager reports no horizontal movement.
        if (this.orientation == 1) {
            return 0;
        }
        state.mRecycleChildren = true;
        return this.scrollByDistance(distance, recycler, state);
    }

    /**
     * Moves the view found for suspendPosition so its top sits at suspendOffset; a top of 10 with
     * suspendOffset -50 shifts it by -60. Nothing moves when no item is pinned or when the found
     * view is not a direct child of the RecyclerView.
     */
    private void repositionSuspendView() {
        Log.d("TMYSUS", "after ensuresuspen! mCurrentSus=" + this.suspendPosition);
        if (this.suspendPosition != -1) {
            View suspendView = this.recyclerView.findChildForPosition(this.suspendPosition, -1);
            if (suspendView != null && suspendView.getParent() == this.recyclerView) {
                suspendView.offsetTopAndBottom(this.suspendOffset - suspendView.getTop());
            }

        }
    }

    protected abstract int layoutChunk(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state, boolean stopOnFocusable);

    /**
     * Closes a gap between the last laid edge and the end padding and returns the shift applied.
     * With end 1000 and endOffset 900 the gap is 100; if scrollByDistance(-100) can only move 60
     * the result is 60. With canOffsetChildren the remaining 40 is applied by shifting the
     * children directly, for 100 in all. While mSettleState is 1, 0 is returned and nothing moves.
     */
    private int fixupEnd(int endOffset, RecyclerView.Recycler recycler, RecyclerView.State state, boolean canOffsetChildren) {
        int fixOffset = 0;
        if (recyclerView.mSettleState == 1) {
            return fixOffset;
        } else {
            int gap = this.orientationHelper.getEndAfterPadding() - endOffset;
            if (gap > 0) {
                // updateLayoutStateForScroll copies this false into layoutState.recycle for the
                // corrective scroll.
                state.mRecycleChildren = false;
                fixOffset = -this.scrollByDistance(-gap, recycler, state);
                int newEnd = endOffset + fixOffset;
                if (canOffsetChildren) {
                    gap = this.orientationHelper.getEndAfterPadding() - newEnd;
                    if (gap > 0) {
                        this.orientationHelper.offsetChildren(gap);
                        fixOffset += gap;
                    }
                }
            }

            return fixOffset;
        }
    }

    /**
     * Removes the children that lie wholly before the start padding plus distance. Scanning from
     * the start-most child, it keeps the first child whose far edge (getDecoratedStart reports the
     * bottom or right edge) passes the limit and recycles the ones before it; if no child passes,
     * nothing is removed. With padding 0 and distance 120, children ending at 50 and 110 go and
     * the one ending at 180 stays.
     */
    private void recycleFromStart(RecyclerView.Recycler recycler, int distance) {
        // A negative distance counts as 0; this includes the Integer.MIN_VALUE scrollingOffset set
        // for non-scroll fills.
        if (distance < 0) {
            Log.d("LinearLayoutManager", "Called recycle from start with a negative value. This might happen during layout changes but may be sign of a bug");
            distance = 0;
        }

        int limit = this.orientationHelper.getStartAfterPadding() + distance;
        int childCount = this.getChildCount();
        int index;
        // In reverse layout the start-most child has the last index, so the scan runs backward and
        // recycleRange removes from the last index down to just above the kept child.
        if (this.reverseLayoutActive) {
            for (index = childCount - 1; index >= 0; --index) {
                View child = getChildAt(index);
                if (this.orientationHelper.getDecoratedStart(child) > limit) {
                    this.recycleRange(recycler, childCount - 1, index);
                    return;
                }
            }
        } else {
            for (index = 0; index < childCount; ++index) {
                View child = getChildAt(index);
                if (this.orientationHelper.getDecoratedStart(child) > limit) {
                    this.recycleRange(recycler, 0, index);
                    return;
                }
            }
        }
    }

    /**
     * Removes and recycles the children between startIndex (inclusive) and endIndex (exclusive).
     */
    private void recycleRange(RecyclerView.Recycler recycler, int startIndex, int endIndex) {
        // Removal always runs from the higher index downward, so the indexes still to be removed
        // stay valid after each removal; the first branch handles a range given high-to-low and
        // still leaves endIndex in place.
        if (startIndex != endIndex) {
            Log.d("TMYGRID", "Recycling " + Math.abs(startIndex - endIndex) + " items,from " + startIndex + " to " + (endIndex - 1));
            int index;
            if (endIndex <= startIndex) {
                for (index = startIndex; index > endIndex; --index) {
                    this.removeAndRecycleViewAt(index, recycler);
                }
            } else {
                for (index = endIndex - 1; index >= startIndex; --index) {
                    this.removeAndRecycleViewAt(index, recycler);
                }
            }
        }
    }

    /**
     * Mirror of fixupEnd for a gap between the start padding and the first laid edge; it returns a
     * zero or negative shift. With padding 0 and startOffset 40, scrollByDistance(40) moving 25
     * gives -25, and with canOffsetChildren the remaining 15 is removed by shifting the children,
     * for -40.
     */
    private int fixupStart(int startOffset, RecyclerView.Recycler recycler, RecyclerView.State state, boolean canOffsetChildren) {
        int fixOffset = 0;
        if (recyclerView.mSettleState == 1) {
            return fixOffset;
        } else {
            int gap = startOffset - this.orientationHelper.getStartAfterPadding();
            if (gap > 0) {
                state.mRecycleChildren = false;
                fixOffset = -this.scrollByDistance(gap, recycler, state);
                int newStart = startOffset + fixOffset;
                if (canOffsetChildren) {
                    gap = newStart - this.orientationHelper.getStartAfterPadding();
                    if (gap > 0) {
                        this.orientationHelper.offsetChildren(-gap);
                        fixOffset -= gap;
                    }
                }
            }

            return fixOffset;
        }
    }

    /**
     * Counterpart of recycleFromStart: the limit is the end padding minus distance, the scan
     * starts from the end-most child, and children beyond the first one whose near edge lies
     * before the limit are recycled; if none qualifies nothing is removed.
     */
    private void recycleFromEnd(RecyclerView.Recycler recycler, int distance) {
        int childCount = this.getChildCount();
        if (distance < 0) {
            Log.d("LinearLayoutManager", "Called recycle from end with a negative value. This might happen during layout changes but may be sign of a bug");
            distance = 0;
        }

        int limit = this.orientationHelper.getEndAfterPadding() - distance;
        int index;
        if (this.reverseLayoutActive) {
            for (index = 0; index < childCount; ++index) {
                View child = getChildAt(index);
                if (this.orientationHelper.getViewStartInOrientation(child) < limit) {
                    this.recycleRange(recycler, 0, index);
                    return;
                }
            }
        } else {
            for (index = childCount - 1; index >= 0; --index) {
                View child = getChildAt(index);
                if (this.orientationHelper.getViewStartInOrientation(child) < limit) {
                    this.recycleRange(recycler, childCount - 1, index);
                    return;
                }
            }
        }
    }

    /**
     * Time of the previous scrollByDistance call, used only to log the interval between scroll
     * steps.
     */
    long lastScrollTime = 0L;

    /**
     * Moves content by up to distance pixels (positive toward the end) and returns the amount
     * moved, 0 with no children, no distance or nothing left to show. It fills new views ahead
     * with layoutChunk, clamps the move to the space available, shifts every child the opposite
     * way and refreshes the pinned item before and after the shift.
     */
    private int scrollByDistance(int distance, RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.d("TMYFASTSCROLL", "distancy=" + distance + ",time=" + (System.currentTimeMillis() - lastScrollTime));
        lastScrollTime = System.currentTimeMillis();
        int scrolled;
        if (this.getChildCount() != 0 && distance != 0) {
            this.ensureLayoutState();
            int layoutDirection = distance > 0 ? 1 : -1;
            int absDistance = Math.abs(distance);
            layoutSuspend(layoutDirection);
            // scrollingOffset becomes the space the edge child already covers beyond the padding,
            // so the fill only has to supply the rest of the distance.
            this.updateLayoutStateForScroll(layoutDirection, absDistance, true, state);

            // consumed is the whole scrollable space: the existing overhang plus what layoutChunk
            // added. For distance 100 with the end child 30 px past the end padding and
            // layoutChunk returning 50, consumed is 80, so scrolled is 80 and the caller learns
            // the list reached its end.
            int consumed = layoutState.scrollingOffset + this.layoutChunk(recycler, this.layoutState, state, false);
            if (consumed < 0) {
                Log.d("LinearLayoutManager", "Don't have any more elements to scroll");
                scrolled = 0;
            } else {
                if (absDistance > consumed) {
                    scrolled = layoutDirection * consumed;
                } else {
                    scrolled = distance;
                }

                // Children move against the scroll: scrolling 80 toward the end shifts every child
                // 80 up or left.
                this.orientationHelper.offsetChildren(-scrolled);
                Log.d("TMYGRID", "scroll req: " + distance + " scrolled: " + scrolled);

                // 悬浮
                layoutSuspend(layoutDirection);

                // mOffsetY accumulates every vertical scroll; maybeLoadMore compares it with the
                // adapter's total height.
                if (this.orientation == 1) {
                    this.recyclerView.mOffsetY += scrolled;
                }
                // onLayoutChildren skips its gap fixing while the RecyclerView reports overscroll.
                overscrolled = recyclerView.isOverscrolled();
            }
        } else {
            scrolled = 0;
        }

        return scrolled;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // The scroller asks this manager for the direction toward the target at each step.
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return BaseLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        smoothScroller.setTargetPosition(position);
        this.startSmoothScroll(smoothScroller);
    }

    /**
     * Pushes each position in (fromPosition, toPosition] whose holder is currently found and
     * editable, in ascending order, so the stack top ends up the nearest one; trySuspendAt passes
     * the current suspendPosition as fromPosition. Nothing is pushed without an adapter.
     */
    private void ensureSuspendedRange(int fromPosition, int toPosition) {
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
            for (int position = fromPosition + 1; position <= toPosition; ++position) {
                if (isSuspendAt(position)) {
                    pushSuspend(position);
                }
            }
        }
    }

    /**
     * Starts loading more items when the scrolled distance plus the view height comes within Dp54
     * of the adapter's total height, the end-most child is a RefreshFooterView in state 1 and the
     * adapter is an EditableAdapter. With mOffsetY 1500 and height 1000 it fires once the total
     * height is at most 2500 plus Dp54.
     */
    private void maybeLoadMore(int layoutEnd) {

        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
            if (this.recyclerView.mOffsetY + this.recyclerView.getHeight() >= adapter.getTotalHeight() - DensityUtils.DimenConstants.Dp54) {
                View lastChild = this.getChildClosestToEnd();
                if (lastChild != null) {
                    if (lastChild instanceof RefreshFooterView) {
                        RefreshFooterView footerView = (RefreshFooterView) lastChild;
                        if (footerView.state == 1
                                && adapter instanceof EditableAdapter) {
                            ((EditableAdapter) adapter).startLoadMore();
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns recyclerView.getDragOffset for the position, or 0 when recyclerView is null.
     */
    private int getDecoratedOffset(int position) {
        return recyclerView != null ? recyclerView.getDragOffset(position) : 0;
    }

    /**
     * Decides which item is pinned and at what offset after a scroll step, doing nothing unless
     * the RecyclerView is draggable. The first editable EditableItemView child that matches a case
     * decides; if none does, the first visible child's position decides. The pinned view is then
     * moved by repositionSuspendView.
     */
    private void layoutSuspend(int layoutDirection) {
        if (!recyclerView.isDraggable()) {
            return;
        }
        int count = getChildCount();
        int index, childStart, headerStart;
        int handled = 0;
        for (index = 0; index < count; index++) {
            View child = getChildAt(index);
            childStart = orientationHelper.getViewStartInOrientation(child);
            if (child instanceof EditableItemView) {
                EditableItemView item = (EditableItemView) child;
                if ((item.viewHolder != null) && (recyclerView.getAdapter() != null)) {
                    boolean canEdit = item.viewHolder.canEdit();
                    if (canEdit) {
                        if (layoutDirection == 1) {// 向下
                            // Scrolling toward the end, an editable item whose top enters the
                            // pinned band pushes the pinned view up: with suspendHeight 80 and the
                            // item's top at 30 the offset is -50, and the pinned target advances
                            // up to the position just before the item.
                            if ((childStart > 0) && (childStart < suspendHeight) && (suspendPosition != item.viewHolder.position)) {
                                int newOffset = childStart - suspendHeight;
                                this.trySuspendAt(item.viewHolder.position - 1);
                                this.setSuspendOffset(newOffset);
                                handled = 1;
                            } else if ((suspendPosition < item.viewHolder.position) && (childStart <= 0)) {
                                this.setSuspendOffset(0);
                                handled = 1;
                                this.trySuspendAt(item.viewHolder.position);
                            }
                        } else if (layoutDirection == -1) {// 向上
                            // Scrolling toward the start, the first editable item with its top at
                            // or below 0 controls the handoff: its top is capped at
                            // prevSuspendHeight, so a top of 30 with a previous height of 80 gives
                            // offset -50, and stack entries at the item's position or later are
                            // popped.
                            View headerView = findViewByPosition(item.viewHolder.position);
                            if (headerView != null) {
                                headerStart = orientationHelper.getViewStartInOrientation(headerView);
                                if (headerStart >= 0) {
                                    headerStart = headerStart >= prevSuspendHeight ? prevSuspendHeight : headerStart;
                                    handled = 1;
                                    this.setSuspendOffset(headerStart - prevSuspendHeight);
                                    this.updateSuspend(item.viewHolder.position - 1);
                                    break;
                                }
                            }
                        }
                    }
                }

            }
            if (handled != 0) {
                break;
            }
        }
        // No editable child matched, so the first visible child's position decides: forward
        // scrolls advance the pinned target up to the position before it, backward scrolls pop
        // entries after it and reset the offset to 0.
        if (index == count) {
            childStart = this.getPosition(this.getFirstVisibleChild());
            if (layoutDirection == 1) {// 向下
                this.trySuspendAt(childStart - 1);
            } else {
                this.setSuspendOffset(0);
                this.updateSuspend(childStart);
            }
        }
        repositionSuspendView();
    }

    /**
     * Pops entries after position and resolves the new top; the old height is kept in
     * prevSuspendHeight before the new one is read, for later backward handoffs.
     */
    private void updateSuspend(int position) {
        this.suspendPosition = this.popAndResolveSuspend(position);
        this.prevSuspendHeight = this.suspendHeight;
        this.suspendHeight = this.getSuspendHeight();
    }

    /**
     * Only moves the pinned target forward: a position before suspendPosition is ignored;
     * otherwise suspendable positions up to it are pushed and the new top is resolved, with the
     * previous height saved first.
     */
    private void trySuspendAt(int position) {
        if (position >= this.suspendPosition) {
            this.ensureSuspendedRange(this.suspendPosition, position);
            this.suspendPosition = this.resolveSuspendItem();
            this.prevSuspendHeight = this.suspendHeight;
            this.suspendHeight = this.getSuspendHeight();
        }
    }

    /**
     * Only a holder currently found for the position that reports canEdit counts; the cast expects
     * a ScrollbarRecyclerView.EditableViewHolder and throws ClassCastException for any other
     * holder type.
     */
    private boolean isSuspendAt(int position) {
        RecyclerView.ViewHolder holder = this.recyclerView.findViewHolderByPosition(position);
        return holder != null ? ((ScrollbarRecyclerView.EditableViewHolder) holder).canEdit() : false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Accepts only 0 (horizontal) or 1 (vertical) and throws otherwise. A pending saved state is
     * updated too, so a later restore does not switch back, and a real change drops
     * orientationHelper so ensureLayoutState builds one for the new axis.
     */
    public void setOrientation(int orientation) {
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation.");
        } else {
            if (this.pendingSavedState != null && this.pendingSavedState.orientation != orientation) {
                this.pendingSavedState.orientation = orientation;
            }

            if (orientation != this.orientation) {
                this.orientation = orientation;
                this.orientationHelper = null;
                this.requestLayout();
            }

        }
    }

    /**
     * Returns the view for layoutState.currentPosition and advances the cursor by itemDirection,
     * choosing by classifyPosition. Headers (2) and footers (4) come from the recycler's header
     * and footer lookups, receive a new EditableViewHolder and raise the state's header or footer
     * layout count; every other class goes through getNextView.
     */
    protected View layoutFromState(RecyclerView.Recycler recycler, LayoutState layoutState, RecyclerView.State state) {
        View view;
        if (layoutState.classifyPosition(state) == 2) {

            view = layoutState.getNextViewFromRecycler(recycler);

            if (view != null) {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(view.getLayoutParams());
                params.viewHolder = new ScrollbarRecyclerView.EditableViewHolder(view, this.recyclerView);
                ((ScrollbarRecyclerView.EditableViewHolder) params.viewHolder).spanCount = 1;
                // The lookup has already advanced currentPosition, so subtracting itemDirection
                // gives the position just consumed.
                params.viewHolder.position = layoutState.currentPosition - layoutState.itemDirection;
                view.setLayoutParams(params);
                state.mHeaderLayoutCount++;
            }

        } else if (layoutState.classifyPosition(state) == 4) {
            view = layoutState.getNextViewForFocus(recycler, state);
            if (view != null) {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(view.getLayoutParams());
                params.viewHolder = new ScrollbarRecyclerView.EditableViewHolder(view, this.recyclerView);
                ((ScrollbarRecyclerView.EditableViewHolder) params.viewHolder).spanCount = 2;
                params.viewHolder.position = layoutState.currentPosition - layoutState.itemDirection;
                view.setLayoutParams(params);
                state.mFooterLayoutCount++;
                // pos is the footer's 1-based index: with 20 items and 2 footers, positions 20 and
                // 21 give 1 and 2, and only the last footer equals mFooterCount.
                int pos = params.viewHolder.position - state.getItemCount() + 1;
                if (pos == state.mFooterCount) {
                    // The last footer sets mFooterReached only during a scroll fill
                    // (scrollingOffset set) or a pending focus fill, whose pending flag is cleared
                    // here; plain layout fills carry Integer.MIN_VALUE and skip this.
                    if (this.layoutState.scrollingOffset != Integer.MIN_VALUE || recyclerView.mFocusLayoutPending) {

                        if (recyclerView.mFocusLayoutPending) {
                            recyclerView.mFocusLayoutPending = false;
                        }
                        recyclerView.mFooterReached = true;
                    }
                }

            }
        } else {
            view = layoutState.getNextView(recycler);
        }

        return view;
    }

    /**
     * Prepares a fill from offset toward the end: available is the room left before the end
     * padding, so end 1000 and offset 300 give 700. scrollingOffset is Integer.MIN_VALUE to mark a
     * non-scroll fill.
     */
    protected void updateLayoutStateToEnd(int position, int offset) {
        this.layoutState.available = this.orientationHelper.getEndAfterPadding() - offset;
        this.layoutState.itemDirection = this.reverseLayoutActive ? -1 : 1;
        this.layoutState.currentPosition = position;
        this.layoutState.layoutDirection = 1;
        this.layoutState.offset = offset;
        this.layoutState.scrollingOffset = Integer.MIN_VALUE;
    }

    @Override
    public void scrollToPositionWithGravity(int position, int gravity, int offsetSize) {
        this.pendingPosition = position;
        this.pendingGravity = gravity;
        this.pendingOffset = Integer.MIN_VALUE;
        this.pendingOffsetSize = offsetSize;
        this.requestLayout();
    }

    /**
     * Drops entries after position and returns the new pinned position, or -1 when only the
     * sentinel or nothing remains.
     */
    public int popAndResolveSuspend(int position) {
        this.popSuspendAbove(position);
        return this.resolveSuspendItem();
    }

    /**
     * Prepares layoutState to continue past the edge child in layoutDirection: offset starts at
     * that child's far edge (toward the end) or near edge (toward the start), currentPosition at
     * the next adapter position, and scrollingOffset is how far the child already extends past the
     * padding. With canUseExistingSpace that overhang is subtracted, so requiredSpace 100 with a
     * 30 px overhang leaves available 70.
     */
    protected void updateLayoutStateForScroll(int layoutDirection, int requiredSpace, boolean canUseExistingSpace, RecyclerView.State state) {
        this.layoutState.extraSpace = this.getExtraLayoutSpace(state);
        this.layoutState.layoutDirection = layoutDirection;
        int scrollingOffset;
        if (layoutDirection == 1) {
            this.layoutState.itemDirection = this.reverseLayoutActive ? -1 : 1;
            this.layoutState.currentPosition = this.getPosition(this.getLastVisibleChild()) + this.layoutState.itemDirection;
            this.layoutState.offset = this.orientationHelper.getDecoratedStart(this.getChildClosestToEnd());
            scrollingOffset = this.orientationHelper.getDecoratedStart(this.getChildClosestToEnd()) - this.orientationHelper.getEndAfterPadding();
        } else {
            this.layoutState.itemDirection = this.reverseLayoutActive ? 1 : -1;
            this.layoutState.currentPosition = this.getPosition(this.getFirstVisibleChild()) + this.layoutState.itemDirection;
            this.layoutState.offset = this.orientationHelper.getViewStartInOrientation(this.getChildClosestToStart());
            scrollingOffset = -this.orientationHelper.getViewStartInOrientation(this.getChildClosestToStart()) + this.orientationHelper.getStartAfterPadding();
        }

        this.layoutState.available = requiredSpace;
        if (canUseExistingSpace) {
            this.layoutState.available -= scrollingOffset;
        }

        // User scrolls set mRecycleChildren to true and the fixup passes set it to false before
        // calling in here.
        this.layoutState.recycle = state.mRecycleChildren;
        this.layoutState.scrollingOffset = scrollingOffset;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a SavedState is accepted; it is kept pending and applied at the start of the next
        // onLayoutChildren.
        if (state instanceof SavedState) {
            this.pendingSavedState = (SavedState) state;
            this.requestLayout();
            Log.d("LinearLayoutManager", "loaded saved state");
        } else {
            Log.d("LinearLayoutManager", "invalid saved state class");
        }

    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    protected void recycleByLayoutState(RecyclerView.Recycler recycler, LayoutState layoutState) {
        // Recycles on the side opposite the fill, by scrollingOffset: filling toward the start
        // drops children past the end, filling toward the end drops children before the start.
        if (layoutState.layoutDirection == -1) {
            this.recycleFromEnd(recycler, layoutState.scrollingOffset);
        } else {
            this.recycleFromStart(recycler, layoutState.scrollingOffset);
        }

    }

    //布局的过程
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Lays out in four stages: choose an anchor position and coordinate, scrap the current
        // children, fill toward the start and then toward the end from the anchor, and close edge
        // gaps. Pending scroll requests and saved state are consumed here and reset at the end, so
        // each applies to one layout only.
        Log.d("LinearLayoutManager", "is pre layout:" + state.isPreLayout());
        Log.d("LinearLayoutManager", "start layout!!");

        // Saved state overrides orientation, direction and stacking, and its anchor becomes the
        // pending position.
        if (this.pendingSavedState != null) {
            this.setOrientation(this.pendingSavedState.orientation);
            this.setReverseLayout(this.pendingSavedState.reverseLayout);
            this.setStackFromEnd(this.pendingSavedState.stackFromEnd);
            this.pendingPosition = this.pendingSavedState.anchorPosition;
        }

        this.ensureLayoutState();
        this.updateReverseLayout();
        // Valid targets run from -mHeaderCount (the first header) to itemCount - 1; anything
        // outside is dropped together with its offset.
        if (this.pendingPosition != Integer.MIN_VALUE
                && (this.pendingPosition < (-state.mHeaderCount)
                || this.pendingPosition >= state.getItemCount())) {
            Log.e("LinearLayoutManager", "ignoring invalid scroll position " + this.pendingPosition);
            this.pendingPosition = Integer.MIN_VALUE;
            this.pendingOffset = Integer.MIN_VALUE;
        }

        // Filling starts from the end when exactly one of the effective reverse flag and
        // stackFromEnd is set.
        boolean layoutFromEnd = this.reverseLayoutActive ^ this.stackFromEnd;
        // A stackFromEnd change since the last layout forces a fresh anchor instead of reusing the
        // current children.
        boolean stackChanged = this.lastStackFromEnd ^ this.stackFromEnd;

        int anchorPosition, anchorCoordinate;
        if (this.pendingPosition != Integer.MIN_VALUE) {
            anchorPosition = this.pendingPosition;
            // Only the vertical gravity bits (mask 112, Gravity.VERTICAL_GRAVITY_MASK) are read:
            // TOP (48) gives offset 0, BOTTOM (80) the measured height minus offsetSize,
            // CENTER_VERTICAL (16) half of that. With height 1000 and offsetSize 200 these are 0,
            // 800 and 400; other values leave the offset unset.
            if (this.pendingGravity != 0) {
                switch (this.pendingGravity & 112) {
                    case 48:
                        this.pendingOffset = 0;
                        break;
                    case 80:
                        this.pendingOffset = this.recyclerView.getMeasuredHeight() - this.pendingOffsetSize;
                        break;
                    case 16:
                        this.pendingOffset = (this.recyclerView.getMeasuredHeight() - this.pendingOffsetSize) / 2;
                }
            }

            // A restored anchor is measured from whichever edge it was saved against.
            if (this.pendingSavedState != null) {
                layoutFromEnd = this.pendingSavedState.anchorLayoutFromEnd;
                if (layoutFromEnd) {
                    anchorCoordinate = this.orientationHelper.getEndAfterPadding() - this.pendingSavedState.anchorOffset;
                } else {
                    anchorCoordinate = this.orientationHelper.getStartAfterPadding() + this.pendingSavedState.anchorOffset;
                }
            } else if (this.pendingOffset == Integer.MIN_VALUE) {

                // Without an explicit offset, a target already on screen keeps its place unless it
                // crosses an edge: a view larger than the space aligns to the edge the fill starts
                // from, one cut off at the start aligns to the start, and one cut off at the end
                // aligns to the end.
                View pendingView = this.findViewByPosition(this.pendingPosition);
                if (pendingView != null) {
                    int startGap = this.orientationHelper.getViewStartInOrientation(pendingView) - this.orientationHelper.getStartAfterPadding();
                    // getDecoratedStart reports the far edge, so a negative endGap means the view
                    // extends past the end padding.
                    int endGap = this.orientationHelper.getEndAfterPadding() - this.orientationHelper.getDecoratedStart(pendingView);
                    boolean tooBig = this.orientationHelper.getDecoratedEnd(pendingView) > this.orientationHelper.getTotalSpace();
                    if (tooBig) {
                        if (layoutFromEnd) {
                            anchorCoordinate = this.orientationHelper.getEndAfterPadding();
                        } else {
                            anchorCoordinate = this.orientationHelper.getStartAfterPadding();
                        }
                    } else if (startGap < 0) {
                        anchorCoordinate = this.orientationHelper.getStartAfterPadding();
                        layoutFromEnd = false;
                    } else if (endGap < 0) {
                        anchorCoordinate = this.orientationHelper.getEndAfterPadding();
                        layoutFromEnd = true;
                    } else if (layoutFromEnd) {
                        anchorCoordinate = this.orientationHelper.getDecoratedStart(pendingView);
                    } else {
                        anchorCoordinate = this.orientationHelper.getViewStartInOrientation(pendingView);
                    }
                } else {
                    // An off-screen target is placed at the edge it would scroll in from: in
                    // normal order a target after the current children ends at the end edge and
                    // one before them starts at the start edge; reverse layout swaps this.
                    if (this.getChildCount() > 0) {
                        int firstPosition = this.getPosition(this.getChildAt(0));
                        boolean beforeFirst = this.pendingPosition < firstPosition;
                        if (beforeFirst == this.reverseLayoutActive) {
                            anchorCoordinate = this.orientationHelper.getEndAfterPadding();
                            layoutFromEnd = true;
                        } else {
                            anchorCoordinate = this.orientationHelper.getStartAfterPadding();
                            layoutFromEnd = false;
                        }
                    } else if (layoutFromEnd) {
                        anchorCoordinate = this.orientationHelper.getEndAfterPadding();
                    } else {
                        anchorCoordinate = this.orientationHelper.getStartAfterPadding();
                    }
                }
            } else if (this.reverseLayoutActive) {
                anchorCoordinate = this.orientationHelper.getEndAfterPadding() - this.pendingOffset;
                layoutFromEnd = true;
            } else {
                anchorCoordinate = this.orientationHelper.getStartAfterPadding() + this.pendingOffset;
                layoutFromEnd = false;
            }
        } else if (this.getChildCount() > 0 && !stackChanged) {
            if (layoutFromEnd) {
                anchorCoordinate = this.orientationHelper.getDecoratedStart(this.getChildClosestToEnd());
                anchorPosition = this.getPosition(this.getLastVisibleChild());
            } else {
                View firstChild = this.getFirstVisibleChild();
                anchorCoordinate = this.orientationHelper.getViewStartInOrientation(firstChild);
                anchorPosition = this.getPosition(firstChild);
            }
        } else {
            if (layoutFromEnd) {
                anchorCoordinate = this.orientationHelper.getEndAfterPadding();
            } else {
                anchorCoordinate = this.orientationHelper.getStartAfterPadding();
            }

            // With nothing to anchor on, start at the first header (-headerCount) or, when
            // stacking from the end, at the last footer (itemCount - 1 + footerCount).
            anchorPosition = this.stackFromEnd ? state.getItemCount() - 1 + this.recyclerView.mAdapter.getFooterCount()
                    : -this.recyclerView.mAdapter.getHeaderCount();
        }

        // The anchor is clamped by the RecyclerView before the old children are scrapped for reuse
        // by the fills.
        int clampedPosition = recyclerView.clampScrollPosition(anchorPosition);
        this.detachAndScrapAttachedViews(recycler);
        int extraForStart = this.getExtraLayoutSpace(state);

        int extraForEnd;
        // Extra space for a smooth-scroll target goes on the target's side: in normal order a
        // target at or after the anchor gets it at the end, one before it at the start;
        // getExtraLayoutSpace is 0 without a target.
        if ((state.getTargetScrollPosition() < clampedPosition) == this.reverseLayoutActive) {
            extraForEnd = extraForStart;
            extraForStart = 0;
        } else {
            extraForEnd = 0;
        }

        this.updateLayoutStateToStart(clampedPosition, anchorCoordinate);
        this.layoutState.extraSpace = extraForStart;
        // The anchor must be laid exactly once: filling from the start edge, the start pass begins
        // one step earlier and the end pass lays it; filling from the end, the start pass lays it
        // and the end pass begins one step later.
        if (!layoutFromEnd) {
            this.layoutState.currentPosition += this.layoutState.itemDirection;
        }

        layoutChunk(recycler, this.layoutState, state, false);
        // firstLaidPosition is the last position the start pass consumed, the one nearest the
        // start. In vertical mode mOffsetY becomes its getDecoratedOffset value minus the start
        // pass's final offset, so 500 and -20 give 520.
        int firstLaidPosition = this.layoutState.currentPosition - this.layoutState.itemDirection;
        int startOffset = this.layoutState.offset;
        if (this.orientation == 1) {
            int offset = getDecoratedOffset(firstLaidPosition);
            this.recyclerView.mOffsetY = offset - startOffset;
        }

        this.updateLayoutStateToEnd(clampedPosition, anchorCoordinate);
        this.layoutState.extraSpace = extraForEnd;
        if (layoutFromEnd) {
            this.layoutState.currentPosition += this.layoutState.itemDirection;
        }
        layoutChunk(recycler, this.layoutState, state, false);
        int endOffset = this.layoutState.offset;

        this.maybeLoadMore(endOffset);

        // Edge gaps are closed only with children present and no overscroll. When the content is
        // at least as tall as the view, the start gap is closed first with direct shifting
        // allowed, then any end gap that leaves is closed without direct shifting.
        if (this.getChildCount() > 0 && !this.overscrolled) {
            if (this.getHeight() <= this.recyclerView.mAdapter.getContentHeight()) {
                int startFix = this.fixupStart(startOffset, recycler, state, true);
                int newEnd = endOffset + startFix;
                int endFix = this.fixupEnd(newEnd, recycler, state, false);
                startOffset += startFix + endFix;
                endOffset = newEnd + endFix;
            } else {
                // Content shorter than the view is instead re-laid from the first header at offset
                // 0 when its first edge is off the start padding.
                // scrollToPositionWithOffsetImmediate runs dispatchLayout at once and re-enters
                // this method; scrollAttempted is already true there, so the nested pass clears it
                // instead of recursing again.
                if (startOffset - this.orientationHelper.getStartAfterPadding() != 0) {
                    if (!this.scrollAttempted) {
                        this.scrollAttempted = true;
                        this.scrollToPositionWithOffsetImmediate(-this.recyclerView.mAdapter.getHeaderCount(), 0);
                        this.scrollAttempted = false;
                    } else {
                        this.scrollAttempted = false;
                    }
                }
            }
        }

        //处理未用的Scrap
        if (this.getChildCount() > 0 && !state.isPreLayout() && this.supportsPredictiveItemAnimations()) {
            int scrapExtraStart = 0;
            int scrapExtraEnd = 0;
            List<RecyclerView.ViewHolder> scrapList = recycler.getScrapList();
            int scrapSize = scrapList.size();
            int firstPosition = this.getPosition(this.getChildAt(0));

            for (int index = 0; index < scrapSize; ++index) {
                RecyclerView.ViewHolder scrap = scrapList.get(index);
                int direction = scrap.getPosition() < firstPosition != this.reverseLayoutActive ? -1 : 1;
                if (direction == -1) {
                    scrapExtraStart += this.orientationHelper.getDecoratedEnd(scrap.itemView);
                } else {
                    scrapExtraEnd += this.orientationHelper.getDecoratedEnd(scrap.itemView);
                }
            }

            Log.d("LinearLayoutManager", "for unused scrap, decided to add " + scrapExtraStart + " towards start and " + scrapExtraEnd + " towards end");
            this.layoutState.scrapList = scrapList;
            if (scrapExtraStart > 0) {
                this.updateLayoutStateToStart(this.getPosition(this.getFirstVisibleChild()), startOffset);
                this.layoutState.extraSpace = scrapExtraStart;
                this.layoutState.available = 0;
                LayoutState startState = this.layoutState;
                startState.currentPosition += this.reverseLayoutActive ? 1 : -1;
                this.layoutChunk(recycler, this.layoutState, state, false);
            }

            if (scrapExtraEnd > 0) {
                this.updateLayoutStateToEnd(this.getPosition(this.getLastVisibleChild()), endOffset);
                this.layoutState.extraSpace = scrapExtraEnd;
                this.layoutState.available = 0;
                LayoutState endState = this.layoutState;
                endState.currentPosition += this.reverseLayoutActive ? -1 : 1;
                this.layoutChunk(recycler, this.layoutState, state, false);
            }

            this.layoutState.scrapList = null;
        }

        // Clearing the one-shot requests lets the next layout anchor on the current children
        // again.
        this.pendingPosition = Integer.MIN_VALUE;
        this.pendingOffset = Integer.MIN_VALUE;
        this.lastStackFromEnd = this.stackFromEnd;
        this.pendingGravity = 0;
        this.pendingSavedState = null;

    }

    /**
     * Updates any pending saved state so a restore keeps the new value, and requests layout only
     * on a real change; setReverseLayout follows the same pattern.
     */
    public void setStackFromEnd(boolean stackFromEnd) {
        if (this.pendingSavedState != null && this.pendingSavedState.stackFromEnd != stackFromEnd) {
            this.pendingSavedState.stackFromEnd = stackFromEnd;
        }

        if (this.stackFromEnd != stackFromEnd) {
            this.stackFromEnd = stackFromEnd;
            this.requestLayout();
        }

    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        // Scroll metrics are counted in items, not pixels: the offset is the first visible child's
        // position, mirrored as itemCount - 1 - position in reverse layout, against an extent of
        // the child count and a range of the item count; 0 with no children.
        return this.getChildCount() == 0 ? 0 : (this.reverseLayoutActive ? state.getItemCount() - 1 - this.getPosition(this.getFirstVisibleChild()) : this.getPosition(this.getFirstVisibleChild()));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState savedState;
        if (this.pendingSavedState != null) {
            savedState = new SavedState(this.pendingSavedState);
            return savedState;
        } else {
            savedState = new SavedState();
            if (this.getChildCount() > 0) {
                boolean layoutFromEnd = this.lastStackFromEnd ^ this.reverseLayoutActive;
                savedState.anchorLayoutFromEnd = layoutFromEnd;
                if (layoutFromEnd) {
                    savedState.anchorOffset = this.orientationHelper.getEndAfterPadding() - this.orientationHelper.getDecoratedStart(this.getChildClosestToEnd());
                    savedState.anchorPosition = this.getPosition(this.getLastVisibleChild());
                } else {
                    savedState.anchorPosition = this.getPosition(this.getFirstVisibleChild());
                    savedState.anchorOffset = this.orientationHelper.getViewStartInOrientation(this.getChildClosestToStart()) - this.orientationHelper.getStartAfterPadding();
                }
            } else {
                savedState.anchorPosition = 0;
                savedState.anchorOffset = 0;
            }

            savedState.stackFromEnd = this.stackFromEnd;
            savedState.reverseLayout = this.reverseLayout;
            savedState.orientation = this.orientation;
            return savedState;
        }
    }

    @Override
    public View findViewByPosition(int position) {
        int childCount = this.getChildCount();
        if (childCount == 0) {
            return null;
        } else {
            int index = position - this.getPosition(this.getChildAt(0));
            if (index >= 0 && index < childCount) {
                return this.getChildAt(index);
            } else {
                return null;
            }
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return this.orientation == 0;
    }

    @Override
    public boolean canScrollVertically() {
        return this.orientation == 1;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        // Same item-based offset as the horizontal variant.
        return this.getChildCount() == 0 ? 0 : (this.reverseLayoutActive ? state.getItemCount() - 1 - this.getPosition(this.getFirstVisibleChild()) : this.getPosition(this.getFirstVisibleChild()));
    }

    /**
     * Prepares a fill from offset toward the start: available is the distance back to the start
     * padding, so offset 300 with padding 20 gives 280; itemDirection is -1 unless reversed.
     */
    protected void updateLayoutStateToStart(int position, int offset) {
        this.layoutState.available = offset - this.orientationHelper.getStartAfterPadding();
        this.layoutState.currentPosition = position;
        this.layoutState.itemDirection = this.reverseLayoutActive ? 1 : -1;
        this.layoutState.layoutDirection = -1;
        this.layoutState.offset = offset;
        this.layoutState.scrollingOffset = Integer.MIN_VALUE;
    }

    /**
     * Unit vector along the scroll axis: -1 when the target lies before child 0's position
     * (flipped in reverse layout), else 1; null with no children.
     */
    public PointF computeScrollVectorForPosition(int targetPosition) {
        if (this.getChildCount() == 0) {
            return null;
        }
        int direction = (targetPosition < this.getPosition(this.getChildAt(0))) != this.reverseLayoutActive ? -1 : 1;
        return this.orientation == 0
                ? new PointF((float) direction, 0.0F)
                : new PointF(0.0F, (float) direction);
    }

    /**
     * Stores only the requested flag; updateReverseLayout combines it with right-to-left at the
     * next layout or focus search.
     */
    public void setReverseLayout(boolean reverseLayout) {
        if (this.pendingSavedState != null && this.pendingSavedState.reverseLayout != reverseLayout) {
            this.pendingSavedState.reverseLayout = reverseLayout;
        }

        if (reverseLayout != this.reverseLayout) {
            this.reverseLayout = reverseLayout;
            this.requestLayout();
        }

    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return this.getChildCount();
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return this.getChildCount();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return state.getItemCount();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return state.getItemCount();
    }

    protected boolean isLayoutRTL() {
        // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
        return this.getLayoutDirection() == 1;
    }

    /**
     * Must run before orientationHelper or layoutState is read, since setOrientation clears the
     * helper and both start out null.
     */
    protected void ensureLayoutState() {
        if (this.layoutState == null) {
            this.layoutState = new LayoutState();
        }

        if (this.orientationHelper == null) {
            this.orientationHelper = this.orientation == 0 ? this.createHorizontalHelper() : this.createVerticalHelper();
        }

    }

    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // While a smooth scroll has a target, one viewport of extra space is laid out so views
        // toward the target exist ahead of time; otherwise none.
        return state.hasTargetScrollPosition() ? this.orientationHelper.getTotalSpace() : 0;
    }

    @Override
    public int getChildStart(View view) {
        // The near (top or left) edge including margin.
        return this.orientationHelper.getViewStartInOrientation(view);
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        this.pendingPosition = position;
        this.pendingOffset = offset;
        this.requestLayout();
    }

    @Override
    public int getPendingScrollPosition() {
        return this.pendingPosition;
    }

    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        this.updateReverseLayout();
        if (this.getChildCount() == 0) {
            return null;
        } else {
            int layoutDirection = this.convertFocusDirection(focusDirection);
            if (layoutDirection == -2147483648) {
                return null;
            } else {
                this.ensureLayoutState();
                View referenceChild;
                if (layoutDirection == -1) {
                    referenceChild = this.getChildClosestToStart();
                } else {
                    referenceChild = this.getChildClosestToEnd();
                }

                this.updateLayoutStateForScroll(layoutDirection, (int) (0.33F * (float) (this.orientationHelper.getEndAfterPadding() - this.orientationHelper.getStartAfterPadding())), false, state);
                // The overhang is not counted for this fill, and mFocusLayoutPending lets
                // layoutFromState mark the last footer as reached.
                this.layoutState.scrollingOffset = Integer.MIN_VALUE;
                this.recyclerView.mFocusLayoutPending = true;
                this.layoutChunk(recycler, this.layoutState, state, true);
                View nextFocus;
                if (layoutDirection == -1) {
                    nextFocus = this.getChildClosestToStart();
                } else {
                    nextFocus = this.getChildClosestToEnd();
                }

                if (nextFocus != referenceChild && nextFocus.isFocusable()) {
                    return nextFocus;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Maps View focus constants to layout directions: FOCUS_BACKWARD (1) and FOCUS_FORWARD (2)
     * work on either axis, while FOCUS_LEFT (17), FOCUS_UP (33), FOCUS_RIGHT (66) and FOCUS_DOWN
     * (130) count only on the matching axis. All other cases return Integer.MIN_VALUE, which
     * onFocusSearchFailed treats as no move.
     */
    private int convertFocusDirection(int focusDirection) {
        int layoutDirection;
        switch (focusDirection) {
            case 1:
                layoutDirection = -1;
                break;
            case 2:
                layoutDirection = 1;
                break;
            case 17:
                layoutDirection = this.orientation == 0 ? -1 : -2147483648;
                break;
            case 33:
                layoutDirection = this.orientation == 1 ? -1 : -2147483648;
                break;
            case 66:
                layoutDirection = this.orientation == 0 ? 1 : -2147483648;
                break;
            case 130:
                layoutDirection = this.orientation == 1 ? 1 : -2147483648;
                break;
            default:
                Log.d("LinearLayoutManager", "Unknown focus request:" + focusDirection);
                layoutDirection = -2147483648;
        }

        return layoutDirection;
    }

    /**
     * Unlike scrollToPositionWithOffset, dispatchLayout runs at once, so onLayoutChildren has
     * executed before this returns; onLayoutChildren itself calls this for its short-content
     * correction.
     */
    public void scrollToPositionWithOffsetImmediate(int position, int offset) {
        this.pendingPosition = position;
        this.pendingOffset = offset;
        recyclerView.dispatchLayout();
    }

    @Override
    public void scrollToPosition(int position) {
        this.pendingPosition = position;
        this.pendingOffset = Integer.MIN_VALUE;
        this.requestLayout();
    }

    /**
     * Read by repositionSuspendView; negative values slide the pinned view up.
     */
    public void setSuspendOffset(int suspendOffset) {
        this.suspendOffset = suspendOffset;
    }

    @Override
    public int getPendingScrollOffset() {
        return this.pendingOffset;
    }

    //////////////}}}悬浮 sus相关////////////{{{////////
    public void pushSuspend(int pos) {
        // The stack is created lazily with a sentinel at position -1 at the bottom, which
        // resolveSuspendItem reports as no pinned item. Entries are pushed without a holder;
        // resolveSuspendItem attaches one when an entry reaches the top.
        if (suspendStack == null) {
            suspendStack = new Stack<>();
            PositionItem item = new PositionItem(-1, null);
            suspendStack.push(item);
        }

        PositionItem sus = new PositionItem(pos, null);
        suspendStack.push(sus);
        Log.d("TMYSUS", "after add " + Arrays.toString(suspendStack.toArray()));
    }

    /**
     * 返回当前悬浮在顶部的View的高度
     */
    public int getSuspendHeight() {
        // 0 when the stack is empty, the top is the sentinel, or the top's holder has not been
        // resolved yet.
        if (suspendStack == null || suspendStack.size() == 0) {
            return 0;
        }
        PositionItem lastItem = suspendStack.lastElement();
        if (lastItem == null) {
            return 0;
        }
        if (lastItem.holder != null) {
            return lastItem.holder.itemView.getHeight();
        }
        return 0;
    }

    /**
     * Pops every entry whose position is greater than position; each popped holder is made
     * recyclable again and its view leaves the suspend layer, undoing resolveSuspendItem.
     */
    public void popSuspendAbove(int position) {
        while (suspendStack != null && !suspendStack.empty()
                && suspendStack.lastElement().position > position) {
            PositionItem item = suspendStack.pop();
            //将该item 对应的Holder回收
            if (item.holder != null) {
                item.holder.setIsRecyclable(true);
                recyclerView.removeSuspendView(item.holder.itemView);
            }
            Log.d("TMYSUS", "after pop " + Arrays.toString(suspendStack.toArray()));
        }

    }

    /**
     * 创建悬浮的 PositionItem，如果result!=-1 则相应的item将被显示为悬浮样式
     *
     * @return 悬浮item的position
     */
    public int resolveSuspendItem() {
        if (suspendStack == null || suspendStack.size() == 0) {
            return -1;
        }

        PositionItem sus = suspendStack.lastElement();
        if (sus == null) {
            return -1;
        }

        if (sus.position == -1) {
            return -1;
        }
        // The first time an entry reaches the top its view is taken over: a view that is a child
        // of the RecyclerView is removed from it, otherwise a fresh view comes from the recycler
        // and is measured and laid out at (0, 0); either way it goes to the suspend layer.
        if (sus.holder == null) {
            View selected = findViewByPosition(sus.position);
            if (selected == null) {
                //从Recycler里取出ChildView
                selected = recyclerView.mRecycler.getViewForPosition(sus.position);
                //为添加进来的view确定下大小
                measureChildWithMargins(selected, 0, 0);
                //为添加进来的view确定下位置
                layoutDecorated(selected, 0, 0,
                        selected.getMeasuredWidth(),
                        selected.getMeasuredHeight());
            } else {
                if (selected.getParent() == recyclerView) {
                    recyclerView.removeView(selected);
                }
            }

            recyclerView.addSuspendView(selected);

            //得到该view对应的viewholder
            sus.holder = recyclerView.getChildViewHolder(selected);

            // Recycling is turned off so the holder is not recycled while pinned; popSuspendAbove
            // turns it back on.
            sus.holder.setIsRecyclable(false);
        }
        return sus.position;
    }

    /**
     * Child index 0 is at the start unless reverse layout is active, where the last index is; the
     * closest-to-start and first-visible pair return the same child, as do the two end methods
     * below.
     */
    @Override
    public View getChildClosestToStart() {
        return getChildAt(reverseLayoutActive ? getChildCount() - 1 : 0);
    }

    @Override
    public View getFirstVisibleChild() {
        return getChildAt(reverseLayoutActive ? getChildCount() - 1 : 0);
    }

    @Override
    public View getChildClosestToEnd() {
        return getChildAt(reverseLayoutActive ? 0 : getChildCount() - 1);
    }

    @Override
    public View getLastVisibleChild() {
        return getChildAt(reverseLayoutActive ? 0 : getChildCount() - 1);
    }

    /**
     * Maps the axis-neutral names to vertical geometry, which the arithmetic above relies on:
     * getViewStartInOrientation is the top minus top margin, getDecoratedStart is the bottom plus
     * bottom margin, getDecoratedEnd is the height with vertical margins, and
     * getDecoratedMeasurement is the width with horizontal margins. Both edge methods return 0 for
     * a null view.
     */
    AxisHelper createVerticalHelper() {
        return new AxisHelper() {
            @Override
            public int getEndAfterPadding() {
                return BaseLayoutManager.this.getHeight() - BaseLayoutManager.this.getPaddingBottom();
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return BaseLayoutManager.this.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            }

            @Override
            public void offsetChildren(int amount) {
                BaseLayoutManager.this.offsetChildrenVertical(amount);
            }

            @Override
            public int getStartAfterPadding() {
                return BaseLayoutManager.this.getPaddingTop();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return BaseLayoutManager.this.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            }

            @Override
            public int getTotalSpace() {
                return BaseLayoutManager.this.getHeight() - BaseLayoutManager.this.getPaddingTop() - BaseLayoutManager.this.getPaddingBottom();
            }

            @Override
            public int getDecoratedStart(View view) {
                if (view == null) {
                    return 0;
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    return BaseLayoutManager.this.getDecoratedBottom(view) + params.bottomMargin;
                }
            }

            @Override
            public int getViewStartInOrientation(View view) {
                if (view == null) {
                    return 0;
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    return BaseLayoutManager.this.getDecoratedTop(view) - params.topMargin;
                }
            }
        };
    }

    /**
     * Same mapping on the horizontal axis: left edge, right edge, width and height take the roles
     * of top, bottom, height and width.
     */
    AxisHelper createHorizontalHelper() {
        return new AxisHelper() {
            @Override
            public int getEndAfterPadding() {
                return BaseLayoutManager.this.getWidth() - BaseLayoutManager.this.getPaddingRight();
            }

            @Override
            public int getDecoratedEnd(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return BaseLayoutManager.this.getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
            }

            @Override
            public void offsetChildren(int amount) {
                BaseLayoutManager.this.offsetChildrenHorizontal(amount);
            }

            @Override
            public int getStartAfterPadding() {
                return BaseLayoutManager.this.getPaddingLeft();
            }

            @Override
            public int getDecoratedMeasurement(View view) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                return BaseLayoutManager.this.getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
            }

            @Override
            public int getTotalSpace() {
                return BaseLayoutManager.this.getWidth() - BaseLayoutManager.this.getPaddingLeft() - BaseLayoutManager.this.getPaddingRight();
            }

            @Override
            public int getDecoratedStart(View view) {
                if (view == null) {
                    return 0;
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    return BaseLayoutManager.this.getDecoratedRight(view) + params.rightMargin;
                }
            }

            @Override
            public int getViewStartInOrientation(View view) {
                if (view == null) {
                    return 0;
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                    return BaseLayoutManager.this.getDecoratedLeft(view) - params.leftMargin;
                }
            }
        };
    }

    /**
     * Mutable cursor shared with layoutChunk: where the next view goes, which adapter position
     * comes next and how much room is left.
     */
    protected static class LayoutState {
        /**
         * Whether the fill may recycle children leaving the other edge; scroll fills copy it from
         * state.mRecycleChildren.
         */
        boolean recycle = false;
        /**
         * Pixels still to fill in layoutDirection.
         */
        int available;
        /**
         * Next position to lay out; -1 to -headerCount are headers and itemCount upward are
         * footers.
         */
        int currentPosition;
        /**
         * Step of +1 or -1 added to currentPosition after each view.
         */
        int itemDirection;
        /**
         * -1 fills toward the start, 1 toward the end.
         */
        int layoutDirection;
        /**
         * Pixel coordinate where the next view is placed.
         */
        int offset;
        /**
         * Overhang of the edge child for scroll fills, or Integer.MIN_VALUE for other fills.
         */
        int scrollingOffset;
        /**
         * Pixels to lay out beyond available, for smooth-scroll targets and leftover scrap.
         */
        int extraSpace = 0;
        /**
         * When non-null, views are taken from this list instead of the recycler.
         */
        List<RecyclerView.ViewHolder> scrapList = null;

        /**
         * Picks the scrap holder nearest ahead in itemDirection, stopping on an exact match, and
         * moves currentPosition just past it. With currentPosition 5, itemDirection 1 and scrap at
         * 3, 7 and 9 the distances are -2, 2 and 4, so 7 is returned and currentPosition becomes
         * 8; null when nothing lies ahead.
         */
        private View nextViewFromScrap() {
            int size = this.scrapList.size();
            RecyclerView.ViewHolder closest = null;
            int closestDistance = Integer.MAX_VALUE;
            for (int index = 0; index < size; ++index) {
                RecyclerView.ViewHolder holder = this.scrapList.get(index);
                int distance = (holder.getPosition() - this.currentPosition) * this.itemDirection;
                if (distance >= 0 && distance < closestDistance) {
                    closest = holder;
                    closestDistance = distance;
                    if (distance == 0) {
                        break;
                    }
                }
            }
            Log.d("TMYGRID", "layout from scrap. found view:?" + (closest != null));
            if (closest != null) {
                this.currentPosition = closest.getPosition() + this.itemDirection;
                return closest.itemView;
            }

            return null;
        }

        /**
         * Returns 2 for a header (-1 to -mHeaderCount), 3 for a regular item, 4 for a footer
         * (itemCount to itemCount + mFooterCount - 1) and 1 otherwise. With 3 headers, 20 items
         * and 2 footers, -3 gives 2, -4 gives 1, 21 gives 4 and 22 gives 1.
         */
        int classifyPosition(RecyclerView.State state) {
            if (this.currentPosition < 0) {
                return Math.abs(this.currentPosition) <= state.mHeaderCount ? 2 : 1;
            } else if (this.currentPosition >= state.getItemCount()) {
                return Math.abs(this.currentPosition) - state.getItemCount() < state.mFooterCount ? 4 : 1;
            } else {
                return 3;
            }
        }

        /**
         * Uses scrap when set; otherwise fetches the view for currentPosition from the recycler
         * and advances by itemDirection.
         */
        View getNextView(RecyclerView.Recycler recycler) {
            if (this.scrapList != null) {
                return this.nextViewFromScrap();
            } else {
                View view = recycler.getViewForPosition(this.currentPosition);
                this.currentPosition += this.itemDirection;
                return view;
            }
        }

        /**
         * Fetches a footer by 1-based index, position minus itemCount plus 1, then advances;
         * position 20 with 20 items asks for footer 1.
         */
        View getNextViewForFocus(RecyclerView.Recycler recycler, RecyclerView.State state) {
            View view = recycler.getFooterViewForPosition(Math.abs(this.currentPosition) - state.getItemCount() + 1);
            this.currentPosition += this.itemDirection;
            return view;
        }

        void logState() {
            Log.d("TMYGRID", "avail:" + this.available + ", ind:" + this.currentPosition + ", dir:" + this.itemDirection + ", offset:" + this.offset + ", layoutDir:" + this.layoutDirection);
        }

        /**
         * Fetches a header by 1-based index, the absolute position, so position -2 asks for header
         * 2, then advances.
         */
        View getNextViewFromRecycler(RecyclerView.Recycler recycler) {
            View view = recycler.getHeaderViewForPosition(Math.abs(this.currentPosition));
            this.currentPosition += this.itemDirection;
            return view;
        }
    }

    /**
     * Axis-neutral geometry; the two factory methods above show which edge or size each method
     * reports.
     */
    interface AxisHelper {
        int getEndAfterPadding();

        int getDecoratedEnd(View view);

        void offsetChildren(int amount);

        int getStartAfterPadding();

        int getDecoratedMeasurement(View view);

        int getTotalSpace();

        int getDecoratedStart(View view);

        int getViewStartInOrientation(View view);
    }

    /**
     * One suspend-stack entry: the pinned position and, once resolveSuspendItem has run for it,
     * the holder whose view sits in the suspend layer.
     */
    public static class PositionItem {
        public int position;//当前Item的Position
        public RecyclerView.ViewHolder holder;//Position对应的ViewHodler

        public PositionItem(int pos, RecyclerView.ViewHolder holder) {
            this.holder = holder;
            this.position = pos;
        }

        @Override
        public String toString() {
            return "mPos=" + position;
        }
    }

    /**
     * Anchor and configuration kept across instance-state saves; writeToParcel and the Parcel
     * constructor must use the same field order, with booleans stored as 1 or 0.
     */
    static class SavedState implements Parcelable {
        int orientation;
        int anchorPosition;
        int anchorOffset;
        boolean reverseLayout;
        boolean stackFromEnd;
        boolean anchorLayoutFromEnd;
        /**
         * Required by Parcelable to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState() {
        }

        SavedState(Parcel parcel) {
            this.orientation = parcel.readInt();
            this.anchorPosition = parcel.readInt();
            this.anchorOffset = parcel.readInt();
            this.reverseLayout = parcel.readInt() == 1;
            this.stackFromEnd = parcel.readInt() == 1;
            this.anchorLayoutFromEnd = parcel.readInt() == 1;
        }

        /**
         * Used by onSaveInstanceState to hand back a restored state that layout has not applied
         * yet.
         */
        public SavedState(SavedState other) {
            this.orientation = other.orientation;
            this.anchorPosition = other.anchorPosition;
            this.anchorOffset = other.anchorOffset;
            this.reverseLayout = other.reverseLayout;
            this.stackFromEnd = other.stackFromEnd;
            this.anchorLayoutFromEnd = other.anchorLayoutFromEnd;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.orientation);
            parcel.writeInt(this.anchorPosition);
            parcel.writeInt(this.anchorOffset);
            parcel.writeInt(this.reverseLayout ? 1 : 0);
            parcel.writeInt(this.stackFromEnd ? 1 : 0);
            parcel.writeInt(this.anchorLayoutFromEnd ? 1 : 0);
        }
    }
}
