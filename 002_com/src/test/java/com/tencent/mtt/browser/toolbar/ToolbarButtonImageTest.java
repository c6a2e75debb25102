/*
 * Starts the browser on the home page, walks the toolbar view tree for every ToolbarButton, and
 * checks that there are at least five and that each has a drawable.
 */
package com.tencent.mtt.browser.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * On the home page the toolbar's buttons draw the default skin's images, which the skin loader finds by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.toolbar.ToolbarButtonImageTest")
public class ToolbarButtonImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void toolbarButtonsDrawTheirImages() throws Exception {
        // Checking the URL first makes a failed start show up here and not as a missing button.
        StartProgram.Shown shown = StartProgram.run("", folder.newFile("home.png"));
        assertEquals("qb://home", shown.url);
        List<ToolbarButton> buttons = new ArrayList<ToolbarButton>();
        collect(BrowserEngine.getInstance().getToolbar(), buttons);
        // At least five buttons are expected, so an empty or partly built toolbar fails.
        assertTrue(buttons.size() >= 5);
        for (ToolbarButton button : buttons) {
            assertNotNull(button.getDrawable());
        }
    }

    /**
     * Depth-first; a ToolbarButton is added without searching inside it, so buttons nested in one
     * are not counted.
     */
    private static void collect(View view, List<ToolbarButton> buttons) {
        if (view instanceof ToolbarButton) {
            buttons.add((ToolbarButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }
}
