/*
 * Robolectric tests of ViewBackgroundHelper. setPressedBackground takes skin keys or colour names,
 * NONE for unused slots, and a final 255. The helper then gives the view a background whose
 * current drawable follows the view's pressed state. setUp installs a test skin with three named
 * colours, which the tests read back through shownColor.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.tencent.mtt.uifw2.base.res.TestSkin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewBackgroundHelperTest {

    /**
     * Each test gets the skin installed fresh in setUp, with the same three colours.
     */
    private TestSkin skin;

    @Before
    public void setUp() {
        skin = TestSkin.install();
        skin.colors.put("bg", 0xff111111);
        skin.colors.put("bg_pressed", 0xff222222);
        skin.colors.put("line", 0xff333333);
    }

    /**
     * Reads the colour of the drawable for the view's current state. The helper must therefore
     * give the view a background whose current drawable is a ColorDrawable, or the cast fails.
     */
    private static int shownColor(View view) {
        return ((ColorDrawable) view.getBackground().getCurrent()).getColor();
    }

    @Test
    public void buildsTheNormalStateAtOnceAndThePressedOneWhenFirstPressed() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewBackgroundHelper helper = new ViewBackgroundHelper(view);
        assertFalse(helper.hasBackground());

        // Only the first slot, bg, and the third, bg_pressed, are filled; 255 is passed as the
        // last argument.
        helper.setPressedBackground("bg", ViewBackgroundHelper.NONE, "bg_pressed", ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, 255);
        assertTrue(helper.hasBackground());
        assertEquals(0xff111111, shownColor(view));

        // As the test name says, the pressed look is built on first press, here through
        // updatePressed(true), before setPressed switches the view's state.
        helper.updatePressed(true);
        view.setPressed(true);
        assertEquals(0xff222222, shownColor(view));
        // Unpressing returns to the normal colour without another helper call.
        view.setPressed(false);
        assertEquals(0xff111111, shownColor(view));
    }

    @Test
    public void aColourNameServesWhenNoKeyIsSetAndNothingSetLeavesNoBackground() {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewBackgroundHelper helper = new ViewBackgroundHelper(view);
        // Only the second slot, the colour name line, is filled; with no key given, it alone
        // supplies the background.
        helper.setPressedBackground(ViewBackgroundHelper.NONE, "line", ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
        assertEquals(0xff333333, shownColor(view));

        // With every slot NONE, the background is removed rather than left at the previous colour.
        helper.setPressedBackground(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
        assertNull(view.getBackground());
    }
}
