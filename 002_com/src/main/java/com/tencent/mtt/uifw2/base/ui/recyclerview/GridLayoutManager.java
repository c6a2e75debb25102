/*
 * Lays out a RecyclerView as a grid: the space across the scroll direction, minus padding, is
 * split into spanCount equal cells, and layoutChunk fills rows (orientation 1) or columns until
 * the available space is used. Holders with spanCount 3 are sized to one cell unless the item one
 * step back is full span; other items keep their measured size and close the row, as do full-span
 * positions. Each closed row advances the layout offset and, while scrolling, recycles views that
 * left the screen.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

public class GridLayoutManager extends BaseLayoutManager {
    /**
     * Number of equal cells across the scroll direction; it divides the usable size, so it must be
     * above zero.
     */
    public int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context, 1, false);
        this.spanCount = spanCount;
    }


    private static final String TAG = GridLayoutManager.class.getSimpleName();

    /**
     * Asks the adapter whether a position spans the whole row; with no recycler view or adapter
     * every position counts as a normal cell.
     */
    private boolean getDecoratedOffset(int childIndex) {
        return recyclerView != null && recyclerView.getAdapter() != null ?
                recyclerView.getAdapter().isFullSpan(childIndex) : false;
    }

    @Override
    protected int layoutChunk(RecyclerView.Recycler recycler,
                              LayoutState layoutState, RecyclerView.State state, boolean firstPassFocus) {
        layoutState.logState();
        int spanSize;
        if( orientation == 1 ) {
            // Integer division: a 1080 px wide list with 20 px side padding and 3 spans gives
            // cells of (1080 - 40) / 3 = 346 px, and the remainder stays unused.
            spanSize = ( getWidth() - getPaddingLeft() - getPaddingRight() ) / spanCount;
        } else {
            spanSize = ( getHeight() - getPaddingTop() - getPaddingBottom() ) / spanCount;
        }

        int i = layoutState.available;
        // Integer.MIN_VALUE marks a layout that is not a scroll; while scrolling, an overshoot
        // (negative available) is taken off the scrolling offset before views are recycled.
        if(layoutState.scrollingOffset != Integer.MIN_VALUE) {
            if(layoutState.available < 0) {
                layoutState.scrollingOffset += layoutState.available;
            }
            this.recycleByLayoutState(recycler, layoutState);
        }
        // extraSpace lets rows be laid out beyond the visible area; the loop runs until both it
        // and the available space are used.
        int remainSpace = layoutState.available + layoutState.extraSpace;
        int spansUsed = 0;
        while(remainSpace > 0) {
            Log.d("TMYGRID", "remainSpace=" + remainSpace);
            if (layoutState.classifyPosition(state) == 1) {
                // When classifyPosition returns 1 the chunk stops early and returns the entry
                // value of available, minus its current value, plus the space left in this loop.
                int view = i - layoutState.available + remainSpace;
                return view;
            }
            final View view = layoutFromState(recycler, layoutState, state);
            if(view == null) {
                break;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Removed items and scrap-list layouts are not attached; a view goes at the end when
            // reverse layout matches the backward direction, and at index 0 otherwise.
            if(!params.isItemRemoved() && this.layoutState.scrapList == null) {
                if(this.reverseLayoutActive == (layoutState.layoutDirection == -1)) {
                    this.addView(view);
                } else {
                    this.addView(view, 0);
                }
            }
            // Every holder here must be a ScrollbarRecyclerView.EditableViewHolder, or the cast
            // throws.
            int currentSpan = ((ScrollbarRecyclerView.EditableViewHolder) params.viewHolder).spanCount;

            // Full-span check for the position one item-direction step behind currentPosition.
            boolean setSpan = getDecoratedOffset(layoutState.currentPosition - layoutState.itemDirection);

            // Grid cells (type 3) take one span unless the previous item spans the whole row
            if( currentSpan == 3 && !setSpan ) {
                if (orientation == 1) {
                    params.width = spanSize - params.leftMargin - params.rightMargin;
                } else {
                    params.height = spanSize - params.topMargin - params.bottomMargin;
                }
            }

            if ((currentSpan == 2 || currentSpan == 1) && view instanceof SkinManager) {
                ((SkinManager) view).switchSkin();
            }
            measureChild(view, 0, 0);


            int mainSize;
            int top;
            int bottom;
            int left;
            int right;
            mainSize = orientationHelper.getDecoratedEnd(view);
            if(this.orientation == 1) {
                // Cells fill from the right edge when RTL layout coincides with laying toward the
                // end (or LTR toward the start); with 346 px cells and spansUsed 2, an LTR cell
                // starts at 692 px plus the left padding.
                if(this.isLayoutRTL() == (layoutState.layoutDirection == 1)) {
                    right = getWidth() - getPaddingRight() - spanSize * spansUsed;
                    left = right - orientationHelper.getDecoratedMeasurement(view);
                } else {
                    left = spansUsed * spanSize + getPaddingLeft();
                    right = orientationHelper.getDecoratedMeasurement(view) + left;
                }

                if(layoutState.layoutDirection == -1) {
                    bottom = layoutState.offset;
                    top = layoutState.offset - mainSize;
                } else {
                    top = layoutState.offset;
                    bottom = layoutState.offset + mainSize;
                }
            } else if(layoutState.layoutDirection == -1) {
                bottom = getHeight() - getPaddingBottom() - spanSize * spansUsed;
                top = bottom - orientationHelper.getDecoratedMeasurement(view);
                right = layoutState.offset;
                left = layoutState.offset - mainSize;
            } else {
                top = spansUsed * spanSize + getPaddingTop();
                bottom = orientationHelper.getDecoratedMeasurement(view) + top;
                left = layoutState.offset;
                right = layoutState.offset + mainSize;
            }

            layoutDecorated(view, left + params.leftMargin, top + params.topMargin, right - params.rightMargin, bottom - params.bottomMargin);
            Log.d("TMYGRID","laid out child at position " + getPosition(view) + ", with l:" + (left + params.leftMargin) + ", t:" + (top + params.topMargin) + ", r:" + (right - params.rightMargin) + ", b:" + (bottom - params.bottomMargin));

            boolean currentSetSpan = getDecoratedOffset(layoutState.currentPosition);

            // Removed items take no cell and never advance the offset.
            if( !params.isItemRemoved() ) {
                spansUsed++;

                // Advance to the next row once this one is full or cannot take more cells
                if( spansUsed == spanCount
                        || layoutState.currentPosition >= state.getItemCount() || currentSpan != 3
                        || currentSetSpan || setSpan
                        ) {
                    spansUsed = 0;
                    // Only the view that closes a row moves the offset, by its own main size, so
                    // the whole row advances by that one view's size.
                    layoutState.offset += layoutState.layoutDirection * mainSize;
                    layoutState.available -= mainSize;
                    remainSpace -= mainSize;

                    if (layoutState.scrollingOffset != Integer.MIN_VALUE) {
                        layoutState.scrollingOffset += mainSize;
                        if (layoutState.available < 0) {
                            layoutState.scrollingOffset += layoutState.available;
                        }

                        this.recycleByLayoutState(recycler, layoutState);
                    }

                    layoutState.logState();
                }
            }


            // Layout stops after a focusable view during the first focus pass, or when the view
            // just placed is the state's focused position.
            if(!firstPassFocus || !view.isFocusable()) {
                if(state != null && state.getFocusedItemPosition() == this.getPosition(view)) {
                    break;
                }
            } else {
                break;
            }
        }
        // Returns the space consumed: the available space at entry minus what is left.
        return i - layoutState.available;
    }

    /**
     * The adapter is notified only when the count actually changes and an adapter is attached;
     * recyclerView itself must already be set.
     */
    public void setSpanCount(int spanCount) {
        if(spanCount != this.spanCount && this.recyclerView.mAdapter != null) {
            this.recyclerView.mAdapter.onSpanCountChanged();
        }
        this.spanCount = spanCount;
    }

}
