/*
 * Starts on a page, picks the menu's add-bookmark item and saves through the edit page's title
 * bar, then checks that the bookmark manager holds the page's title under its URL. It then opens
 * the bookmark window from the menu and draws it until its list shows a row. openFromMenu shows
 * the menu, clicks an item by id and builds the MttFunctionActivity from the intent the previous
 * activity was asked to start, found through FunctionWindowOpenTest.startedBy.
 */
package com.tencent.mtt.browser.bookmark.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The menu's add-bookmark saves the current page from its edit page; the bookmark window then lists it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.bookmark.ui.BookmarkAddTest")
public class BookmarkAddTest {
    /**
     * Fresh folder per run for the file given to StartProgram.run.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void addedPageShowsInTheBookmarkWindow() throws Exception {
        StartProgram.run("https://example.com/", dir.newFile("start.png"));
        // Read from the current page, so the lookup below uses the address as the program holds
        // it.
        String url = BrowserEngine.getInstance().getCurrentPage().getUrl();

        // Menu item 100 is expected to open the edit page.
        MttFunctionActivity add = openFromMenu(100);
        add.getWindow().getDecorView().findViewById(101).findViewById(1).performClick(); // the title bar's save
        ShadowLooper.idleMainLooper();
        // Saving finishes the edit activity.
        assertTrue(add.isFinishing());
        // The stored title must be the page's own title.
        assertEquals(BrowserEngine.getInstance().getCurrentPage().getTitle(),
                BrowserEngine.getInstance().getBookmarkManager().getBookmarkTitle(url));

        // Menu item 101 opens the bookmark window; getmWindow gives its controller, whose page and
        // listController fields are read below.
        BookmarkController window = (BookmarkController) openFromMenu(101).getmWindow();
        // Stops as soon as the page has a child, or after 200 rounds; each round advances the
        // looper 50 ms, sleeps 20 ms and draws the root view into a 320 by 480 bitmap.
        for (int i = 0; i < 200 && window.page.getChildCount() == 0; i++) { // a slow machine's loading thread
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            window.page.getRootView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        }
        // Exactly one item, the bookmark just added, so the list must hold nothing else from
        // start-up.
        assertEquals(1, window.listController.getItemCount());
        assertEquals(1, window.page.getChildCount()); // its row is drawn
    }

    /** Picks a main-menu item and brings up the function window it starts, letting it slide in as a screen draws it. */
    public static MttFunctionActivity openFromMenu(int item) throws Exception {
        // The activity current before the click, whose started intent becomes the window's.
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        // Showing the menu and idling builds its content view, in which the item id is looked up.
        BrowserEngine.getInstance().setMenuVisible(true);
        ShadowLooper.idleMainLooper();
        View menu = BrowserMenu.getInstance().getContentView();
        // The content view acts as the click listener and is handed the item's view.
        BrowserMenu.getInstance().getContentView().onClick(menu.findViewById(item));
        // Robolectric does not launch started activities by itself, so the window is built from
        // the recorded intent.
        MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(from)).setup().get();
        // 20 rounds of 50 ms looper time, a 50 ms sleep and a draw into a 320 by 480 bitmap, about
        // a second in all, so the window can slide in and load.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50); // the window loads its rows on a thread of its own
            window.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
        }
        return window;
    }
}
