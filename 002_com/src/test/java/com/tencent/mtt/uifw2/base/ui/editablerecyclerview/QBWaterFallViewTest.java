/*
 * Robolectric tests of two layouts fed by EditableAdapter: a two-column waterfall that puts each
 * cell under its shortest column, and a two-column editable grid where a long-pressed cell is
 * dragged to another slot. Each test builds a CellAdapter from fixed heights and sets the view as
 * the activity's content. It then lays the view out at 400 by 500, so each column is 200 wide.
 * Children are checked by adapter position, not by child index.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.uifw2.base.res.TestSkin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QBWaterFallViewTest {
    private Activity activity;

    /**
     * Adds one ItemInfo per given height, in order, so adapter position i has height heights[i].
     * Every holder it makes wraps a plain TextView and is marked selectable.
     */
    static class CellAdapter extends EditableAdapter {
        CellAdapter(ScrollbarRecyclerView rv, int... heights) {
            super(rv);
            for (int h : heights) {
                ItemInfo info = new ItemInfo();
                info.height = h;
                addItem(info);
            }
        }

        @Override
        public EditableItemBase createItemHolder(ViewGroup group, int viewType) {
            EditableItemBase item = new EditableItemBase();
            item.contentView = new TextView(group.getContext());
            item.setSelectable(true);
            return item;
        }
    }

    @Before
    public void setUp() {
        TestSkin.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Exact specs of 400 by 500 fix the frame, so two columns come out 200 pixels wide each.
     */
    private void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 500);
    }

    /**
     * Reads the adapter position a child shows. The cast holds only for children the editable
     * adapter made.
     */
    private int position(View child) {
        return ((EditableItemView) child).viewHolder.position;
    }

    @Test
    public void eachItemGoesUnderTheShortestColumn() {
        QBWaterFallView view = new QBWaterFallView(activity, false, false, 2);
        view.setAdapter(new CellAdapter(view, 100, 300, 100, 100, 50));
        activity.setContentView(view);
        layout(view);
        // Trace with both columns at 0: item 0 goes left and ends at 100; item 1 goes right and
        // ends at 300. Item 2 goes left since 100 < 300, ending at 200. Item 3 goes left, ending
        // at 300. Item 4 goes left at top 300, so a tie between the columns goes to the left one.
        int[][] expected = {{0, 0}, {200, 0}, {0, 100}, {0, 200}, {0, 300}};
        assertEquals(5, view.getChildCount());
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            int p = position(child);
            assertEquals("left of " + p, expected[p][0], child.getLeft());
            assertEquals("top of " + p, expected[p][1], child.getTop());
            assertEquals(200, child.getWidth());
        }
        assertEquals(3, view.mLayoutType);
    }

    @Test
    public void aLongPressedCellIsDraggedOntoAnotherPlace() {
        // Six cells of height 100 in two columns place position p at left 200 * (p % 2), top 100 *
        // (p / 2). The last cell, position 5, therefore sits at (200, 200).
        EditableGridView grid = new EditableGridView(activity, true, false, 2);
        CellAdapter adapter = new CellAdapter(grid, 100, 100, 100, 100, 100, 100);
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        layout(grid);
        View first = grid.getChildAt(0);
        assertEquals(0, position(first));
        assertEquals(200, grid.getChildAt(1).getLeft());

        long now = SystemClock.uptimeMillis();
        // The down at (50, 50) falls inside cell 0, which covers 0..200 by 0..100. The long click
        // that follows switches the grid into mode 1.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        first.performLongClick();
        assertEquals(1, grid.mode);
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 150, 150, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 250, 250, 0));
        // The first move only takes the gesture over; the second lands on the last cell.
        assertEquals(5, position(first));
        // Laying out again after the moves puts the dragged view at its new slot, so the checks
        // after the up see position 5's frame at (200, 200).
        layout(grid);
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 250, 250, 0));
        assertEquals(200, first.getLeft());
        assertEquals(200, first.getTop());
        // Idling the main looper for a second lets any pending settle work run. After that the
        // dragged view has no horizontal offset left.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0.0f, first.getTranslationX(), 0);
    }
}
