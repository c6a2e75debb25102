/*
 * Lays out a 3-column EditableRecyclerView in a 300 by 500 box, fed by a Shelf adapter with two
 * groups of 3 and 2 items. It checks where header and item views land and how a clicked item moves
 * between groups. Adapter positions count each header as an item. Position 0 is a header, 1–3 are
 * group 0, 4 is a header and 5–6 are group 1.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.uifw2.base.res.TestSkin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditableRecyclerViewTest {
    private Activity activity;
    private EditableRecyclerView view;
    private Shelf adapter;

    static class Shelf extends EditableRecyclerAdapter {
        /**
         * Item counts of the two groups. With one header per group, the adapter holds 3 + 2 + 2 =
         * 7 positions.
         */
        final int[] sizes = {3, 2};
        int fromGroup = -1, toGroup = -1;

        Shelf(EditableRecyclerView view) {
            super(view, 3);
        }

        public int getGroupCount() { return sizes.length; }
        public int getGroupSize(int group) { return sizes[group]; }
        public View onCreateItemView(ViewGroup parent) { return new TextView(parent.getContext()); }
        protected int getItemHeight() { return 100; }
        public View onCreateHeaderView(ViewGroup parent) { return new TextView(parent.getContext()); }
        public void bindHeader(View view, int index) { ((TextView) view).setText("group " + index); }
        public void bindContent(ScrollbarRecyclerView.EditableViewHolder holder, View view, int group, int item) {
            ((TextView) view).setText(group + "/" + item);
        }
        protected boolean canMoveTo(int groupFrom, int fromIndex, int groupTo, int toIndex) { return true; }
        protected int getGroupItemCount(int group) { return 40; }

        @Override
        protected void onGroupItemEvent(View item, long duration, int group, int position) {
            fromGroup = group;
            toGroup = position;
        }
    }

    @Before
    public void setUp() {
        TestSkin.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new EditableRecyclerView(activity, 3);
        adapter = new Shelf(view);
        view.setAdapter(adapter);
        activity.setContentView(view);
        layout();
    }

    private void layout() {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 500);
    }

    private EditableItemView at(int position) {
        // Finds the child view for an adapter position, headers included.
        return view.findDraggedChildByPosition(position);
    }

    @Test
    public void headersTakeARowAndItemsFillTheColumns() {
        assertEquals(7, adapter.getItemCount());
        // A header spans the full 300 px width at 40 px high. Items are 300 / 3 = 100 wide and
        // start below it, so position 3 sits in the third column at left 200, top 40. The next
        // header, position 4, starts at 40 + 100 = 140. Position 6, group 1's second item, sits in
        // column 2 at left 100.
        assertEquals(300, at(0).getWidth());
        assertEquals(40, at(0).getHeight());
        assertEquals(0, at(1).getLeft());
        assertEquals(200, at(3).getLeft());
        assertEquals(40, at(3).getTop());
        assertEquals(140, at(4).getTop());
        assertEquals(100, at(6).getLeft());
        assertEquals("1/1", ((TextView) at(6).getChildAt(0)).getText().toString());
    }

    @Test
    public void aClickedItemMovesIntoThePairedGroup() {
        // Clicking group 0's first item moves it into group 1, leaving counts of 2 and 3. Group 1
        // now starts at adapter position 3, after header 0 and the two remaining items.
        view.onItemClicked(1, at(1));
        layout();
        assertEquals(2, adapter.getGroups().get(0).count);
        assertEquals(3, adapter.getGroups().get(1).count);
        assertEquals(3, adapter.getGroups().get(1).start);
        assertEquals(0, adapter.fromGroup);
        assertEquals(1, adapter.toGroup);
        // The second group's header now stands right after the first group's two items.
        assertEquals("group 1", ((TextView) at(3).getChildAt(0)).getText().toString());
    }
}
