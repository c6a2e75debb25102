/*
 * Builds a FileItemSelector<String> with a stub row holder and an empty selection callback,
 * holding rows "a", "b", null, "a", "c" at positions 0 to 4. Both tests follow this data through
 * removeItems, check and the item getters.
 */
package com.tencent.mtt.browser.file;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.tencent.mtt.uifw2.base.res.TestSkin;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileItemSelectorTest {
    private FileItemSelector<String> selector;

    @Before
    public void setUp() {
        TestSkin.install();
        selector = new FileItemSelector<String>(null) {
            @Override
            public EditableItemBase createItemHolder(ViewGroup group, int viewType) {
                return new EditableItemBase();
            }

            @Override
            public void onItemSelectChanged(android.view.View v, int position, EditableItemBase item) {
            }
        };
        for (String data : new String[]{"a", "b", null, "a", "c"}) {
            FileItemSelector.ItemInfo info = new FileItemSelector.ItemInfo();
            info.data = data;
            selector.addItem(info);
        }
    }

    /**
     * "c" and "a" are each checked once, at positions 4 and 0, so the second "a" at 3 stays
     * unchecked, and "x" matches nothing. The result follows adapter order, and the caller's list
     * is left as it was.
     */
    @Test
    public void removeItemsChecksEachMatchOnceInAdapterOrderAndKeepsTheCallersList() {
        List<String> wanted = new ArrayList<>(Arrays.asList("c", "a", "x"));

        ArrayList<String> matched = selector.removeItems(wanted);

        assertEquals(Arrays.asList("a", "c"), matched);
        assertEquals(Arrays.asList(0, 4), selector.getCheckedPositions());
        assertEquals(Arrays.asList("c", "a", "x"), wanted);
    }

    /**
     * Checks at 3, 2, 1 and 9 give "a" then "b": the null row at 2 is skipped, and position 9,
     * past the five rows, adds nothing. getAllItems skips the null row too.
     */
    @Test
    public void selectedItemsFollowTheCheckOrderAndSkipRowsWithoutData() {
        selector.check(3);
        selector.check(2);
        selector.check(1);
        selector.check(9);

        assertEquals(Arrays.asList("a", "b"), selector.getSelectedItems());
        assertEquals(Arrays.asList("a", "b", "a", "c"), selector.getAllItems());
    }
}
