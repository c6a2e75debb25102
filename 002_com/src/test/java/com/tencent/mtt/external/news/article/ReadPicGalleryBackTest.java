/*
 * Registers a picture channel of two summaries and the gallery contents for both, starts the
 * program and opens the channel, then visits each row in turn. For each row it clicks the row's
 * parent and waits for shown gallery pages whose docId is the row's article id. It then sends BACK
 * down and up to the current window and runs StartProgram.run again with null and a fresh file.
 * Only after that does it check that no gallery page is still shown. Every wait goes through
 * shown, which polls the main looper and searches the current activity's view tree.
 */
package com.tencent.mtt.external.news.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** BACK from a picture gallery goes back to the picture list (once the transition's dialog draws), whose next row opens its own gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.news.article.ReadPicGalleryBackTest")
public class ReadPicGalleryBackTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void backLeavesTheGalleryAndTheNextRowOpensItsOwn() throws Exception {
        folder.reply("coolRead.getSummary", "{\"\": 0, \"rsp\": {\"class\": \"MTT.GetSummaryRsp\", \"toupaiSites\": [{\"summaries\": ["
                + "{\"cid\": 20001, \"sid\": 8801, \"base\": {\"siteId\": \"20001\", \"id\": \"8801\", \"title\": \"Glaciers\"}},"
                + "{\"cid\": 20001, \"sid\": 8802, \"base\": {\"siteId\": \"20001\", \"id\": \"8802\", \"title\": \"Deserts\"}}]}]}}");
        folder.reply("coolRead.getNewsContent", "{\"\": 0, \"rsp\": {\"class\": \"MTT.GetNewsContentRsp\", \"contents\": ["
                + "{\"baseContent\": {\"id\": 8801, \"title\": \"Glaciers\"}, \"pictures\": \"http://127.0.0.1:9/8801-a.png|http://127.0.0.1:9/8801-b.png\"},"
                + "{\"baseContent\": {\"id\": 8802, \"title\": \"Deserts\"}, \"pictures\": \"http://127.0.0.1:9/8802-a.png\"}]}}");
        folder.serve();
        StartProgram.run("", folder.newFile("start.png"));
        BrowserEngine.getInstance().openUrl("qb://ext/read?cid=20001&type=1&mtttitle=Pics", (byte) 6, 33);
        // Waits for at least two shown rows. If fewer appear within 20 s, the assertion fails.
        List<ReadPicItemView> rows = shown(ReadPicItemView.class, 2);
        assertEquals(2, rows.size());
        for (ReadPicItemView row : rows) {
            ((View) row.getParent()).performClick();
            // Every gallery page opened from this row must carry the row's own article id as its
            // docId.
            String id = row.item.article.articleId;
            // A count of 1 waits for at least one shown page. Each page that is found is then
            // checked against the row's id.
            List<ReadPicContentView> pages = shown(ReadPicContentView.class, 1);
            assertTrue(id, !pages.isEmpty());
            for (ReadPicContentView page : pages) {
                assertEquals(id, page.docId);
            }

            // the user's BACK, then the device draws its windows between the looper's turns
            View window = FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView();
            // Both key events share one timestamp, as a single quick press. ACTION_DOWN followed
            // by ACTION_UP makes a full BACK.
            long now = SystemClock.uptimeMillis();
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            // The file name carries the article id, so each pass writes its own file:
            // back8801.png, then back8802.png.
            StartProgram.run(null, folder.newFile("back" + id + ".png"));
            // With a count of 0, shown looks only once, after a single 50 ms looper turn, so the
            // gallery must already be gone.
            assertEquals(id, 0, shown(ReadPicContentView.class, 0).size());
        }
    }

    /** Lets the main looper run until at least count views of the type show (or 20 s), and returns them. */
    private static <T extends View> List<T> shown(Class<T> type, int count) throws InterruptedException {
        List<T> found = new ArrayList<T>();
        // With a count of 0, the body runs once, sleeping and advancing the looper 50 ms, and then
        // breaks at the check below. With a positive count it repeats until enough views are found
        // or 20 s of wall time pass.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && (count == 0 || found.size() < count); ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            found = find(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(), type, new ArrayList<T>());
            if (count == 0) {
                break;
            }
        }
        return found;
    }

    /**
     * Adds each shown view of the type to found, depth-first in child order.
     */
    private static <T> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            find(((android.view.ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }
}
