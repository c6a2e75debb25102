/*
 * Lays out items in equal-width vertical columns. Each layout pass measures every item, puts it in
 * the column whose filled height is lowest, and records its column, top and height in parallel
 * arrays. Scrolling changes only scrollOffset, then scraps all attached views and re-adds those
 * whose recorded band overlaps the visible window. scrollToPosition sets the offset from a
 * recorded top and requests layout, and that layout clamps the offset.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.QBWaterFallView;

/**
 * Vertical columns of equal width, spanCount of them; each item goes into the column that is
 * shortest so far, so items of different heights pack without gaps.
 */
public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public int spanCount;
    /**
     * These arrays are indexed by adapter position and rebuilt in onLayoutChildren; tops are
     * measured from the content top, without padding.
     */
    private int[] itemTop = new int[0];
    private int[] itemSpan = new int[0];
    private int[] itemHeight = new int[0];
    private int contentHeight;
    /**
     * Pixels scrolled past the content top, kept within 0..maxOffset() by layout and scrolling.
     */
    private int scrollOffset;

    public StaggeredGridLayoutManager(int spanCount) {
        // Clamped to at least 1 so columnWidth never divides by zero.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    private int columnWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / spanCount;
    }

    /** Index of the first shortest column. */
    static int shortest(int[] columns) {
        // Ties go to the lowest index, so {120, 80, 80} gives 1.
        int min = 0;
        for (int i = 1; i < columns.length; i++) {
            if (columns[i] < columns[min]) min = i;
        }
        return min;
    }

    private void measureCell(View view) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        lp.width = columnWidth() - lp.leftMargin - lp.rightMargin;
        // The used width is everything except one column, so the child is measured against one
        // column; for example, width 300 with three columns uses 200 and leaves 100.
        measureChildWithMargins(view, getWidth() - getPaddingLeft() - getPaddingRight() - columnWidth(), 0);
    }

    /** Measures every item, puts each in the shortest column, then lays out the visible ones. */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int n = state.getItemCount();
        itemTop = new int[n];
        itemSpan = new int[n];
        itemHeight = new int[n];
        // This holds the running filled height of each column for this pass.
        int[] columns = new int[spanCount];
        for (int i = 0; i < n; i++) {
            View view = recycler.getViewForPosition(i);
            measureCell(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int c = shortest(columns);
            itemSpan[i] = c;
            itemTop[i] = columns[c];
            itemHeight[i] = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            columns[c] += itemHeight[i];
            // The view is only measured here; fill fetches it again for the items it shows.
            recycler.recycleView(view);
        }
        contentHeight = 0;
        for (int c : columns) contentHeight = Math.max(contentHeight, c);
        // Re-clamping is needed because the content may have shrunk, and scrollToPosition can
        // leave an offset out of range.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset()));
        fill(recycler);
    }

    private int maxOffset() {
        // For example, content of 1000 with 400 visible gives 600.
        return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    private void fill(RecyclerView.Recycler recycler) {
        int visible = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < itemTop.length; i++) {
            // This skips items wholly above or below the window; with offset 600, an item at top
            // 550 with height 50 ends at 600 and is skipped.
            if (itemTop[i] + itemHeight[i] <= scrollOffset || itemTop[i] >= scrollOffset + visible) continue;
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureCell(view);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Gives QBWaterFallView params the column index that was chosen during layout.
            if (lp instanceof QBWaterFallView.LayoutParams) ((QBWaterFallView.LayoutParams) lp).spanIndex = itemSpan[i];
            int left = getPaddingLeft() + itemSpan[i] * columnWidth() + lp.leftMargin;
            // Converts the content-relative top into view coordinates by subtracting the scroll
            // offset.
            int top = getPaddingTop() + itemTop[i] - scrollOffset + lp.topMargin;
            layoutDecorated(view, left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The returned distance is the clamped amount, so at an end it can be smaller than dy; for
        // example, offset 580, max 600 and dy 50 move only 20.
        int next = Math.max(0, Math.min(scrollOffset + dy, maxOffset()));
        int moved = next - scrollOffset;
        if (moved != 0) {
            scrollOffset = next;
            detachAndScrapAttachedViews(recycler);
            fill(recycler);
            // Adds the distance actually scrolled to the recycler view's running vertical offset.
            recyclerView.mOffsetY += moved;
        }
        return moved;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position >= 0 && position < itemTop.length) {
            scrollOffset = itemTop[position];
            requestLayout();
        }
    }

    @Override
    public void scrollToPositionWithOffset(int position, int offset) {
        if (position >= 0 && position < itemTop.length) {
            // The result may be negative or past the end; the next onLayoutChildren clamps it.
            scrollOffset = itemTop[position] - offset;
            requestLayout();
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollOffset;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }
}
