/*
 * Measures and lays out MenuGridLayout directly, without starting the program. It checks cell size
 * and position under exact specs, the height it wraps to under an unspecified spec, and the
 * exception when no column count is set.
 */
package com.tencent.mtt.browser.menu;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuGridLayoutTest {

    /**
     * An EXACTLY spec, so the grid must take exactly this size.
     */
    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /** The menu's items fill equal cells row by row: 3 columns of a 300 x 200 grid of 2 rows. */
    @Test
    public void itemsAreLaidOutRowByRowInEqualCells() {
        MenuGridLayout grid = new MenuGridLayout(RuntimeEnvironment.getApplication());
        grid.setColumnCount(3);
        grid.setRowCount(2);
        for (int i = 0; i < 5; i++) {
            grid.addView(new View(RuntimeEnvironment.getApplication()));
        }

        // With 3 columns and 2 rows, each cell is 300 / 3 = 100 wide and 200 / 2 = 100 tall.
        grid.measure(exactly(300), exactly(200));
        grid.layout(0, 0, 300, 200);

        // Index 4 is row 4 / 3 = 1 and column 4 % 3 = 1, so its left and top are both 1 × 100 =
        // 100.
        View fifth = grid.getChildAt(4);
        assertEquals(100, fifth.getMeasuredWidth());
        assertEquals(100, fifth.getMeasuredHeight());
        assertEquals(100, fifth.getLeft());
        assertEquals(100, fifth.getTop());
    }

    /** With fixed-height items the grid is as tall as its rows: two rows of 40 px. */
    @Test
    public void fixedHeightGridWrapsItsRows() {
        MenuGridLayout grid = new MenuGridLayout(RuntimeEnvironment.getApplication());
        grid.setColumnCount(2);
        grid.setHeightFixed(true);
        for (int i = 0; i < 3; i++) {
            grid.addView(new View(RuntimeEnvironment.getApplication()), new ViewGroup.LayoutParams(-1, 40));
        }

        // The height spec is UNSPECIFIED, so the height must come from the rows: 3 items in 2
        // columns need 2 rows, and 2 × 40 = 80.
        grid.measure(exactly(200), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        assertEquals(80, grid.getMeasuredHeight());
    }

    @Test(expected = IllegalStateException.class)
    public void measuringWithoutColumnsFails() {
        // No setColumnCount call precedes measure, and that alone must raise the exception.
        new MenuGridLayout(RuntimeEnvironment.getApplication()).measure(exactly(300), exactly(200));
    }
}
