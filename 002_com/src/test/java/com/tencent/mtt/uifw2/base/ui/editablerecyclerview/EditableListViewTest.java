/*
 * Drives an EditableListView inside a Robolectric activity, fed by a RowAdapter of 100 px rows,
 * and measures and lays it out by hand at 480 by 500. Tests act through dispatched MotionEvents,
 * scrollBy and the list's public methods. They then check child positions, the mOffsetY scroll
 * offset, the mode and mSettleState fields, and what the adapter was told. setUp installs a fresh
 * TestSkin before any view exists. Unless a test builds its own list, it starts with 50 rows at
 * the top.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.uifw2.base.res.TestSkin;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditableListViewTest {
    private Activity activity;
    private EditableListView list;
    private RowAdapter adapter;

    /**
     * Builds count rows 100 high whose data is "row i". It counts the holders it creates and the
     * onRefresh calls and records each mode passed to onItemChanged, so tests can assert on all
     * three without a listener.
     */
    static class RowAdapter extends EditableAdapter {
        int created;
        final List<Integer> modes = new ArrayList<>();

        RowAdapter(ScrollbarRecyclerView rv, int count) {
            super(rv);
            for (int i = 0; i < count; i++) {
                ItemInfo info = new ItemInfo();
                info.height = 100;
                info.data = "row " + i;
                addItem(info);
            }
        }

        @Override
        public EditableItemBase createItemHolder(ViewGroup group, int viewType) {
            // Tests compare this count before and after a scroll to see whether holders are being
            // reused.
            created++;
            EditableItemBase item = new EditableItemBase();
            item.contentView = new TextView(group.getContext());
            // Every row can be selected and edited, so the edit-mode and swipe tests have
            // something to act on.
            item.setSelectable(true);
            item.setEditable(true);
            return item;
        }

        @Override
        public void onBindCell(EditableItemBase item, int position, int viewType) {
            ((TextView) item.contentView).setText((String) getItem(position).data);
        }

        int refreshes;

        @Override
        public void onItemChanged(int mode) {
            modes.add(mode);
        }

        @Override
        public void onRefresh() {
            refreshes++;
        }
    }

    @Before
    public void setUp() {
        // This must run before any view is created, so widget resource lookups reach the test
        // skin.
        TestSkin.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new EditableListView(activity, true, false);
        adapter = new RowAdapter(list, 50);
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 500));
        // Measuring and laying out directly means children exist as soon as setUp returns.
        layout();
    }

    /**
     * Exactly 480 wide and 500 high. Tests call this again after any change that should rebuild
     * the children.
     */
    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 500);
    }

    /**
     * Assumes the child at that index is an EditableItemView whose content view is a TextView.
     */
    private String text(int child) {
        return ((TextView) ((EditableItemView) list.getChildAt(child)).contentView).getText().toString();
    }

    /**
     * Sends one event at (x, y), with equal down and event times, through dispatchTouchEvent so
     * the list's interception path sees it. The event is recycled straight after.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void showsTheRowsThatFitAndScrollsWithRecycledHolders() {
        // At 500 px high, 100 px rows fill five slots exactly. The range allows for one or two
        // extra children.
        assertTrue("children " + list.getChildCount(), list.getChildCount() >= 5 && list.getChildCount() <= 7);
        assertEquals("row 0", text(0));
        assertEquals(100, list.getChildAt(1).getTop());

        // 250 px is two and a half rows, so row 2 comes first with 50 px of it above the top.
        list.scrollBy(0, 250);
        assertEquals(250, list.mOffsetY);
        assertEquals("row 2", text(0));
        assertEquals(-50, list.getChildAt(0).getTop());

        int made = adapter.created;
        // Scrolling 2000 px may create at most two holders beyond those already made.
        list.scrollBy(0, 2000);
        assertTrue("holders are reused, made " + adapter.created, adapter.created - made <= 2);
        // The end of the content stops the scroll: 50 rows of 100 in a 500 high list.
        list.scrollBy(0, 100000);
        // 50 · 100 − 500 = 4500.
        assertEquals(4500, list.mOffsetY);
        assertEquals("row 49", text(list.getChildCount() - 1));
    }

    @Test
    public void aFingerDragScrollsAndReportsDragStartThenIdle() {
        final List<String> calls = new ArrayList<>();
        list.addScrollListener(new ScrollbarRecyclerView.ScrollCallback() {
            public void onScrolled(int x, int y) { calls.add("scrolled " + y); }
            public void onDragStart() { calls.add("drag"); }
            public void onSettling() { calls.add("settling"); }
            public void onIdle() { calls.add("idle"); }
            public void onFling() { calls.add("fling"); }
        });
        // Two upward moves of 100 px each. At least one step must be reported as "scrolled 100",
        // and the offset must reach 100.
        touch(MotionEvent.ACTION_DOWN, 200, 400);
        touch(MotionEvent.ACTION_MOVE, 200, 300);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_UP, 200, 200);
        // Runs any pending settle work, so the last callback recorded is idle.
        ShadowLooper.idleMainLooper();
        assertEquals("drag", calls.get(0));
        assertTrue(calls.toString(), calls.contains("scrolled 100"));
        assertEquals("idle", calls.get(calls.size() - 1));
        assertTrue(list.mOffsetY >= 100);
    }

    @Test
    public void editModeTellsTheAdapterAndLeavingItClearsTheChecks() {
        // Clicking with 1 enters mode 1. Doing it again while already in mode 1 must not notify
        // the adapter, so modes stays [1] until mode 0 is entered.
        list.onCardClicked(1);
        assertEquals(1, list.mode);
        adapter.check(3);
        list.onCardClicked(1);
        assertEquals(Arrays.asList(1), adapter.modes);
        list.onCardClicked(0);
        assertEquals(0, list.mode);
        assertEquals(Arrays.asList(1, 0), adapter.modes);
        // Leaving edit mode must clear the check made at position 3.
        assertFalse(adapter.isChecked(3));
    }

    @Test
    public void movedItemsTakeTheirChecksAlong() {
        // Checks are made at 2, 5 and 7. Moving 5 to 2 pushes the old 2 down to 3 and carries the
        // moved check to 2, so the list keeps its check order with each entry remapped: [3, 2, 7].
        // Moving 2 back to 5 restores [2, 5, 7].
        for (int p : new int[]{2, 5, 7}) adapter.check(p);
        adapter.onItemMoved(5, 2);
        assertEquals(Arrays.asList(3, 2, 7), adapter.getCheckedPositions());
        adapter.onItemMoved(2, 5);
        assertEquals(Arrays.asList(2, 5, 7), adapter.getCheckedPositions());
    }

    @Test
    public void contentOffsetsAndTheItemAtAnOffsetAgree() {
        // Row 2 starts 200 px into the content, so its drag offset plus 50 is 250.
        assertEquals(250, list.getDragOffset(2) + 50);
        // setScrollState(250) returns the row at that content offset and that row's top relative
        // to the view, here row 2 at -50. A negative offset maps to row 0 at 0.
        assertArrayEquals(new int[]{2, -50}, list.setScrollState(250));
        assertArrayEquals(new int[]{0, 0}, list.setScrollState(-1));
        list.scrollToPositionOffset(10, 0);
        // Layout runs before the check, so the children show the new position: row 10 first, at
        // offset 10 · 100 = 1000.
        layout();
        assertEquals("row 10", text(0));
        assertEquals(1000, list.mOffsetY);
    }

    @Test
    public void aShortListStartsRightBelowItsTopPadding() {
        list.setPadding(0, 30, 0, 0);
        // Scroll first, then shrink the content. The stale offset must not survive: row 0 has to
        // sit right at the 30 px top padding.
        list.scrollBy(0, 1000);
        adapter.removeRange(2, 48);
        adapter.notifyDataSetChanged();
        layout();
        assertEquals("row 0", text(0));
        assertEquals(30, list.getChildAt(0).getTop());
    }

    @Test
    public void theDeleteButtonRemovesItsRow() {
        EditableItemView row = (EditableItemView) list.getChildAt(1);
        // Deleting the second row leaves 49 rows, and row 2 moves up into child index 1.
        list.deleteItem(row);
        layout();
        assertEquals(49, adapter.getItemCount());
        assertEquals("row 2", text(1));
    }

    @Test
    public void aTapOnAnotherRowAfterASwipeSnapsBackReachesThatRow() {
        final List<Integer> clicks = new ArrayList<>();
        adapter.setListener(new EditableAdapter.ItemListener() {
            public boolean onItemLongClick(View holder, int position) { return false; }
            public void onItemClick(View holder, int position, EditableItemBase item) { clicks.add(position); }
            public void onItemCheckChanged(View holder, int position, boolean isChecked) { }
            public void onItemSelectChanged(View holder, int position, EditableItemBase item) { }
        });
        list.setSwipeEnabled(true);
        // A short leftward swipe on row 1 (y 150 lies in 100–200) comes first. Then a tap at y 350
        // falls in row 3's band of 300–400 and must arrive as one item click for position 3.
        touch(MotionEvent.ACTION_DOWN, 400, 150);
        touch(MotionEvent.ACTION_MOVE, 370, 150);
        touch(MotionEvent.ACTION_MOVE, 360, 150);
        touch(MotionEvent.ACTION_UP, 360, 150);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        touch(MotionEvent.ACTION_DOWN, 200, 350);
        touch(MotionEvent.ACTION_UP, 200, 350);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Arrays.asList(3), clicks);
    }

    @Test
    public void dividersAddTheirHeightToEachRowAndTheLastRowShowsNone() {
        list.setDividerEnabled(true);
        // The rows' tops end up 102 px apart, which matches 100 px rows plus a 2 px divider: row 1
        // starts at 102 and row 2's drag offset is 2 · 102 = 204.
        list.setItemInfo(new ScrollbarRecyclerView.ItemInfo(2, ViewBackgroundHelper.NONE, "theme_list_line", 0, 0));
        adapter = new RowAdapter(list, 3);
        list.setAdapter(adapter);
        layout();
        assertEquals(102, list.getChildAt(1).getTop());
        assertEquals(View.VISIBLE, ((EditableItemView) list.getChildAt(0)).overlayView.getVisibility());
        // Only the last of the three rows has its overlay hidden.
        assertEquals(View.GONE, ((EditableItemView) list.getChildAt(2)).overlayView.getVisibility());
        assertEquals(204, list.getDragOffset(2));
    }

    @Test
    public void pullingPastTheRefreshHeaderAsksForARefreshUntilItCompletes() {
        // The list is rebuilt with the other flag pair and 20 rows, and these pull tests run on
        // that build.
        list = new EditableListView(activity, false, true);
        adapter = new RowAdapter(list, 20);
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 500));
        layout();
        touch(MotionEvent.ACTION_DOWN, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        // 300 px of downward drag at the top leaves the offset at -200, so not all of the finger
        // travel becomes pull distance.
        touch(MotionEvent.ACTION_MOVE, 200, 400);
        assertEquals(-200, list.mOffsetY);
        // Releasing beyond the header calls onRefresh once. Settle state 1 holds the list at minus
        // the header height, with the first row just below the header.
        touch(MotionEvent.ACTION_UP, 200, 400);
        assertEquals(1, adapter.refreshes);
        assertEquals(1, list.mSettleState);
        assertEquals(-list.mEdgeEffect.headerHeight, list.mOffsetY);
        assertEquals(list.mEdgeEffect.headerHeight, list.getChildAt(0).getTop());

        // completeRefresh sets settle state 2. After the looper runs, the list is back at offset 0
        // in state 0.
        list.completeRefresh(2);
        assertEquals(2, list.mSettleState);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, list.mSettleState);
        assertEquals(0, list.mOffsetY);
        assertEquals(0, list.getChildAt(0).getTop());
    }

    @Test
    public void aShortPullSpringsBackWithoutARefresh() {
        list = new EditableListView(activity, false, true);
        adapter = new RowAdapter(list, 20);
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(480, 500));
        layout();
        touch(MotionEvent.ACTION_DOWN, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        // A 130 px drag that falls short of the refresh point. Release must not call onRefresh,
        // and the offset must be back at 0 without any looper time.
        touch(MotionEvent.ACTION_MOVE, 200, 230);
        touch(MotionEvent.ACTION_UP, 200, 230);
        assertEquals(0, adapter.refreshes);
        assertEquals(0, list.mOffsetY);
        assertEquals(0, list.getChildAt(0).getTop());
    }

    @Test
    public void swipingARowLeftOpensItsDeleteButton() {
        EditableItemView row = (EditableItemView) list.getChildAt(1);
        int children = row.getChildCount();
        // A 200 px leftward drag on row 1 must not scroll the list vertically. The row gains one
        // child and its content shifts left by getDeleteButtonWidth.
        touch(MotionEvent.ACTION_DOWN, 400, 150);
        touch(MotionEvent.ACTION_MOVE, 380, 150);
        touch(MotionEvent.ACTION_MOVE, 300, 150);
        touch(MotionEvent.ACTION_MOVE, 200, 150);
        touch(MotionEvent.ACTION_UP, 200, 150);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, list.mOffsetY);
        assertEquals(children + 1, row.getChildCount());
        assertEquals(-row.getDeleteButtonWidth(), (int) row.contentView.getTranslationX());
    }

    @Test
    public void aRowClickInTheDefaultModeIsAnItemClickUnlessTheListTurnsItOff() {
        final List<Integer> clicks = new ArrayList<>();
        adapter.setListener(new EditableAdapter.ItemListener() {
            public void onItemClick(View v, int position, EditableItemBase item) { clicks.add(position); }
            public boolean onItemLongClick(View v, int position) { return false; }
            public void onItemCheckChanged(View v, int position, boolean checked) { }
            // Clicks are stored as the position and select changes as its negation. [2, -2] shows
            // the first click was an item click and the second, with item clicks off, a select
            // change.
            public void onItemSelectChanged(View v, int position, EditableItemBase item) { clicks.add(-position); }
        });
        list.getChildAt(2).performClick();
        list.setItemClickEnabled(false);
        list.getChildAt(2).performClick();
        assertEquals(Arrays.asList(2, -2), clicks);
    }

    @Test
    public void aFixedItemHeightCountsTheContentFromTheFirstRow() {
        // Count and height are overridden with no stored items. Content height is 0 until fixed
        // item height is on, then 7 · 30 = 210.
        RowAdapter counted = new RowAdapter(list, 0) {
            @Override
            public int getItemCount() { return 7; }

            @Override
            public int getItemHeight(int position) { return 30; }
        };
        list.setAdapter(counted);
        assertEquals(0, counted.getContentHeight());
        list.setFixedItemHeight(true);
        assertEquals(210, counted.getContentHeight());
    }
}
