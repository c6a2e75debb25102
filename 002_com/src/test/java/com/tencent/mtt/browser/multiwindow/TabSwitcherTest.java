/*
 * Drives the tab switcher with clicks on the main window's views. openSwitcher clicks the window
 * button and polls until a card is shown. find collects the MultiWindowItemView cards depth-first,
 * and waitFor idles the main looper in 50 ms steps until a condition holds. The test opens a new
 * tab from the switcher and loads a second URL into it. It then switches back to the first card
 * and closes the second, checking the tab count and the current URL after each step. Each step
 * waits for the switcher to hide, or for the count to drop, because these changes land only after
 * main-looper work has run.
 */
package com.tencent.mtt.browser.multiwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.item.MultiWindowItemView;
import com.tencent.mtt.browser.toolbar2.TabManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The toolbar's window button opens the tab switcher (without the native blur, which this device lacks); from it a
 * new tab is opened, a tab is switched to and one is closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.multiwindow.TabSwitcherTest")
public class TabSwitcherTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void openSwitchAndCloseTabs() throws Exception {
        StartProgram.run("https://example.com/one", dir.newFile("one.png"));
        View window = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        TabManager tabs = BrowserEngine.getInstance().getTabManager();

        openSwitcher(window);
        // the switcher's toolbar: its first part opens a new tab
        ((ViewGroup) MultiWindowManager.getInstance().getCardView().getChildAt(1)).getChildAt(0).performClick();
        waitFor(() -> !MultiWindowManager.isShowing());
        // The new tab from the switcher's toolbar raises the count from 1 to 2.
        assertEquals(2, tabs.getTabCount());
        // Loads into the new tab, which is now current, so the two cards show different URLs.
        StartProgram.run("https://example.org/two", dir.newFile("two.png"));

        List<MultiWindowItemView> cards = openSwitcher(window);
        assertEquals(2, cards.size());
        // Card 0 is the first tab, as the URL check after the switch shows.
        cards.get(0).performClick();
        waitFor(() -> !MultiWindowManager.isShowing());
        assertEquals("https://example.com/one", tabs.getCurrentTab().getCurrentPage().getUrl());

        cards = openSwitcher(window);
        cards.get(1).getChildAt(1).performClick(); // the second card's close button
        // Closing leaves the switcher open, so the wait is for the count to drop to 1 rather than
        // for the switcher to hide.
        waitFor(() -> tabs.getTabCount() == 1);
        // The first tab stays current after the second is closed.
        assertEquals("https://example.com/one", tabs.getCurrentTab().getCurrentPage().getUrl());
    }

    private static List<MultiWindowItemView> openSwitcher(View window) {
        // Clicks view 103 inside view 1 of the decor view, the toolbar's window button, then polls
        // for cards.
        window.findViewById(1).findViewById(103).performClick();
        List<MultiWindowItemView> cards = new ArrayList<MultiWindowItemView>();
        waitFor(() -> {
            // The list is cleared on every poll, so cards from an earlier poll are not counted
            // twice; the caller gets the last poll's cards.
            cards.clear();
            find(window, cards);
            // isShown also requires the card's parents to be visible, so a switcher that is
            // attached but not yet shown keeps the poll going.
            return MultiWindowManager.isShowing() && !cards.isEmpty() && cards.get(0).isShown();
        });
        return cards;
    }

    private static void find(View v, List<MultiWindowItemView> out) {
        // A card's children are not searched, so only the outermost cards are collected, in
        // view-tree order.
        if (v instanceof MultiWindowItemView) out.add((MultiWindowItemView) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 100 × 50 ms = 5 s of main-looper time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // Fails the test if the condition still does not hold after the last step.
        assertTrue(condition.getAsBoolean());
    }
}
