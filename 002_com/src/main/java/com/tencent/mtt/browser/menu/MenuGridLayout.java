/*
 * Lays children out in a grid of equal-width cells, left to right and then row by row. onMeasure
 * requires an exact width and a positive column count; the cells then share the width left after
 * padding and spacing. Heights come either from rowCount and an exact parent height or, when
 * heightFixed is set, from each child's fixed layout height, with the grid's own height summed
 * from its rows. onLayout places children using the cellWidth and cellHeight left by the last
 * measure, so it relies on onMeasure having run.
 */
package com.tencent.mtt.browser.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.ui.widget.SkinnableViewGroup;

public class MenuGridLayout extends SkinnableViewGroup {
    private int columnCount = 0;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int rowCount = 0;

    private int cellHeight = 0;
    private int cellWidth = 0;
    // when set, cell height comes from the children instead of the row count
    private boolean heightFixed;

    public MenuGridLayout(final Context context) {
        super(context);
    }

    /**
     * Used only when heightFixed is false; it must then be positive, or onMeasure throws.
     */
    public void setRowCount(final int rowCount) {
        this.rowCount = rowCount;
    }

    public void setHeightFixed(final boolean fixed) {
        this.heightFixed = fixed;
    }

    public void setColumnCount(final int column) {
        this.columnCount = column;
    }

    /**
     * lx holds the top of the current row and ly the left of the current cell, both starting from
     * the padding; each new row restarts at the left padding and moves down by cellHeight plus
     * verticalSpacing.
     */
    @Override
    protected void onLayout(final boolean changed, int lx, int ly, final int rx,
            final int ry) {
        lx = this.getPaddingTop();
        ly = this.getPaddingLeft();

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View subView = this.getChildAt(i);
            if (i % columnCount == 0) {
                ly = this.getPaddingLeft();
                if (i / columnCount != 0) {
                    lx += cellHeight + verticalSpacing;
                }
            } else {
                ly += cellWidth + horizontalSpacing;
            }
            // Each child is placed at its cell's top-left corner with its own measured size.
            subView.layout(ly, lx, ly + subView.getMeasuredWidth(), lx
                    + subView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        if (columnCount <= 0 || (!heightFixed && rowCount <= 0)) {
            throw new IllegalStateException("Illegal columnCount or rowCount!");
        }
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        int lx = 0;

        if (widthMode != MeasureSpec.EXACTLY
                || (!heightFixed && heightMode != MeasureSpec.EXACTLY)) {
            throw new IllegalStateException("the gridlayout mode is wrong!");

        }

        // Example: a width of 720 with no padding, zero spacing and 4 columns gives cells 180 px
        // wide; any remainder from the integer division is left unused.
        cellWidth = (width - this.getPaddingLeft() - this.getPaddingRight() - horizontalSpacing
                * (columnCount - 1))
                / columnCount;

        if (!heightFixed) {
            cellHeight = (height - this.getPaddingTop()
                    - this.getPaddingBottom() - verticalSpacing
                    * (rowCount - 1))
                    / rowCount;
        }

        final int count = this.getChildCount();

        lx = this.getPaddingTop() + this.getPaddingBottom();

        for (int i = 0; i < count; i++) {
            final View subView = this.getChildAt(i);
            final ViewGroup.LayoutParams params = subView.getLayoutParams();
            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                    cellWidth, MeasureSpec.EXACTLY);
            if (heightFixed) {
                // A child without a positive explicit height, such as MATCH_PARENT or WRAP_CONTENT
                // (both negative), makes measuring throw.
                if (params.height <= 0) {
                    throw new IllegalStateException(
                            "child must have fixed height as you expected!");
                }

                // cellHeight takes each child's height in turn, and the total grows by it only at
                // a row start, plus verticalSpacing after the first row. Example: 5 children of
                // height 100 in 2 columns with 10 px top and bottom padding start rows at indices
                // 0, 2 and 4, giving 20 + 300 = 320 with zero spacing.
                cellHeight = params.height;
                if (i % columnCount == 0) {
                    lx += cellHeight;
                    if (i / columnCount != 0) {
                        lx += verticalSpacing;
                    }
                }

            }

            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    cellHeight, MeasureSpec.EXACTLY);
            subView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

        }
        // An exact height spec wins; otherwise, which happens only in fixed-height mode, the
        // summed lx becomes the measured height.
        if (heightMode == MeasureSpec.EXACTLY) {
            super.setMeasuredDimension(width, height);
        } else {
            this.setMeasuredDimension(width, lx);
        }
    }

}
