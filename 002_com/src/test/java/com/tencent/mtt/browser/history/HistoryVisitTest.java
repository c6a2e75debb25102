/*
 * Starts the program on a page, polls the history manager until a visit is listed, checks its
 * address and that its time is no earlier than the start of today, then opens the menu's history
 * window and waits for its adapter to fill. The adapter is read by reflection from the window's
 * field named adapter, and with one visit it must hold exactly two items.
 */
package com.tencent.mtt.browser.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.bookmark.ui.BookmarkAddTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** A page the browser loads lands in the history, dated today, and the menu's history window lists it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.history.HistoryVisitTest")
public class HistoryVisitTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void visitedPageShowsInTheHistoryWindow() throws Exception {
        StartProgram.run("https://example.com/", dir.newFile("start.png"));
        List<HistoryItem> rows = null;
        // Up to 500 rounds of 20 ms, ten seconds at most; a null or empty list keeps polling, and
        // the later size check of exactly 1 also rules out a duplicate record of the one visit.
        for (int i = 0; i < 500 && (rows == null || rows.isEmpty()); i++) {
            Thread.sleep(20); // the visit is written on the program's background thread
            rows = BrowserEngine.getInstance().getHistoryManager().listHistory(10);
        }
        assertEquals(1, rows.size());
        assertEquals("https://example.com/", rows.get(0).url);
        // A visit stamped at any moment of the current day passes, while a timestamp from before
        // getDayStart(0) fails.
        assertTrue(rows.get(0).timestamp >= ChannelInfo.getDayStart(0).getTimeInMillis());

        MttFunctionActivity window = BookmarkAddTest.openFromMenu(102);
        RecyclerView.Adapter adapter = ReflectionHelpers.getField(window.getmWindow(), "adapter");
        for (int i = 0; i < 500 && adapter.getItemCount() == 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20); // the window reads its rows on a thread of its own
            // Drawing into a 320 by 480 bitmap each round gives the list a chance to lay out and
            // bind its rows, alongside the looper time and the sleep that let the window's own
            // thread finish reading.
            window.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        }
        assertEquals(2, adapter.getItemCount()); // today's title and the page
    }
}
