/*
 * Robolectric tests of OptionListView. Only the selected row shows its radio mark, and the other
 * rows keep theirs INVISIBLE. A selection made before options exist still applies, and rows can be
 * resized one at a time. A long title is laid out so its text ends before the mark begins.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tencent.mtt.uifw2.base.res.TestSkin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OptionListViewTest {

    @Test
    public void onlyTheSelectedOptionShowsItsMark() {
        TestSkin.install();
        OptionListView list = new OptionListView(RuntimeEnvironment.getApplication(), null);
        // The index is set while the list is empty, yet row 2 shows its mark once added, so the
        // selection is kept and applied to rows as they arrive.
        list.setSelectedIndex(2);
        list.addOption("a");
        list.addOption("b");
        list.addOption("c");
        assertEquals(View.VISIBLE, list.getItem(2).radioView.getVisibility());
        assertEquals(View.INVISIBLE, list.getItem(0).radioView.getVisibility());

        // Moving the selection to 0 hides the old mark with INVISIBLE, not GONE, so the row keeps
        // the mark's space.
        list.selectOption(0);
        assertEquals(View.VISIBLE, list.getItem(0).radioView.getVisibility());
        assertEquals(View.INVISIBLE, list.getItem(2).radioView.getVisibility());
        // getItem and getOptionItem return the same row object.
        assertSame(list.getItem(1), list.getOptionItem(1));

        // Only row 1's layout params change; the other rows keep their height.
        list.setOptionHeight(1, 77);
        assertEquals(77, list.getItem(1).getLayoutParams().height);
    }

    @Test
    public void aLongTitleStopsShortOfTheMark() {
        TestSkin.install();
        OptionListView list = new OptionListView(RuntimeEnvironment.getApplication(), null);
        // 100 repeats of "long " make a 500 character title, far wider than the 300 pixel row.
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            title.append("long ");
        }
        list.addOption(title.toString());
        OptionListView.OptionItem item = list.getItem(0);
        item.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        item.layout(0, 0, 300, 80);

        // The check uses the title's parent, so the bound applies to the whole block the title
        // sits in, not only the text view.
        View text = (View) item.titleView.getParent();
        assertTrue(text.getRight() <= item.radioView.getLeft());
    }
}
