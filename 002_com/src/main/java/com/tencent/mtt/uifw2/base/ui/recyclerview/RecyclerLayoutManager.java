package com.tencent.mtt.uifw2.base.ui.recyclerview;

/**
 * The grid of an EditableRecyclerView: group headers take a whole row (the adapter's
 * isGroupHeader), the items fill the rows; the columns come from the list's column count.
 */
public class RecyclerLayoutManager extends GridLayoutManager {
    public RecyclerLayoutManager(RecyclerView recyclerView) {
        super(recyclerView.getContext(), columnsOf(recyclerView));
    }

    /** The column count of the list's ColumnTouchListener; one column without it. */
    private static int columnsOf(RecyclerView recyclerView) {
        for (RecyclerView.OnItemTouchListener l : recyclerView.touchListeners) {
            if (l instanceof ColumnTouchListener) return ((ColumnTouchListener) l).column;
        }
        return 1;
    }
}
