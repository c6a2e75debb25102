/*
 * Starts the program on one page, polls until that visit reaches the history store, then opens the
 * history window through BookmarkAddTest.openFromMenu and checks that its adapter holds exactly
 * one entry. It then clicks the title bar's clear-all and confirms the newest dialog. Last, it
 * checks that both the adapter and the store are empty. Each wait is a bounded poll of up to 500
 * rounds, so a stuck step fails at the assertion after it and does not hang the run.
 */
package com.tencent.mtt.browser.history2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.bookmark.ui.BookmarkAddTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The history window's "clear all", confirmed, empties the browsing history and the window's list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.history2.HistoryClearAllTest")
public class HistoryClearAllTest {
    /**
     * Supplies the file handed to StartProgram.run; JUnit removes the folder after the test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void clearAllEmptiesTheHistory() throws Exception {
        StartProgram.run("https://example.com/", dir.newFile("start.png"));
        // The loop ends as soon as the store returns any entry; 500 rounds of 20 ms cap the wait
        // at about ten seconds of sleep.
        for (int i = 0; i < 500 && BrowserEngine.getInstance().getHistoryManager().listHistory(10).isEmpty(); i++) {
            Thread.sleep(20); // the visit is written on the program's background thread
        }
        MttFunctionActivity window = BookmarkAddTest.openFromMenu(102);
        // The cast gives the test direct access to the controller's adapter field.
        HistoryWindowController history = (HistoryWindowController) window.getmWindow();
        // Idling the main looper delivers whatever the window's reader thread has posted, and the
        // sleep gives that thread real time to run.
        for (int i = 0; i < 500 && history.adapter.getEntryCount() == 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20); // the window reads its rows on a thread of its own
        }
        // Exactly one row, for the single page that StartProgram opened.
        assertEquals(1, history.adapter.getEntryCount());

        window.getWindow().getDecorView().findViewById(3).performClick(); // the title bar's clear all
        // Robolectric records the dialog shown most recently, which here is the confirmation
        // raised by the click above.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(100).performClick();
        // Polls the same way until the adapter drains.
        for (int i = 0; i < 500 && history.adapter.getEntryCount() > 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(0, history.adapter.getEntryCount());
        // Checks the store as well as the list, so clearing only the window's rows would fail
        // here.
        assertTrue(BrowserEngine.getInstance().getHistoryManager().listHistory(10).isEmpty());
    }
}
