/*
 * Checks BookmarkListView's back-key handling outside the full program. A plain Robolectric
 * activity hosts the list, with the test skin installed and a minimal adapter whose rows are bare
 * TextViews. After onCardClicked(1) the list's mode is 1. A back key press, down then up, must be
 * consumed by both handlers and leave mode at 0.
 */
package com.tencent.mtt.browser.bookmark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.uifw2.base.res.TestSkin;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkListViewTest {

    /**
     * Smallest EditableAdapter the list takes: every holder gets a new TextView as its content
     * view, whatever the view type.
     */
    static class Rows extends EditableAdapter {
        Rows(ScrollbarRecyclerView rv) {
            super(rv);
        }

        @Override
        public EditableItemBase createItemHolder(ViewGroup group, int viewType) {
            EditableItemBase item = new EditableItemBase();
            item.contentView = new TextView(group.getContext());
            return item;
        }
    }

    private BookmarkListView list(boolean selectModel) {
        // Installed before any view is built on the fresh activity.
        TestSkin.install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookmarkListView list = new BookmarkListView(activity, selectModel);
        list.setAdapter(new Rows(list));
        // onCardClicked(1) is what puts the list into mode 1 for the test.
        list.onCardClicked(1);
        return list;
    }

    @Test
    public void backInEditModeLeavesEditModeAndIsConsumed() {
        BookmarkListView list = list(false);
        assertEquals(1, list.mode);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Both the down and the up event must return true; on Android that marks the key as
        // consumed, so it does not go on to the activity.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(list.onKeyUp(KeyEvent.KEYCODE_BACK, up));
        // After the down and up pair the list is back in mode 0.
        assertEquals(0, list.mode);
    }
}
