package com.tencent.mtt.external.novel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelTaskDispatcher;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The reader's menu offers the error report (from the chapter's sources; its reason goes with each report, it opens
 * again as one page, and a closed one stops listening to the engine),
 * the reader plug-ins (from the settings) and the chapter list, from whose one chapter a page on past the end opens the
 * end page. The novel server's replies come from the WUP stand-in; the test runs in a sandbox of its own, as the WUP
 * settings live as long as the process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.novel.ui.ReaderMenuTest")
public class ReaderMenuTest {
    @Rule
    public WupReplies folder = new WupReplies();
    private View decor;

    @Test
    public void theMenuOpensErrorReportPluginsAndTheEndPage() throws Exception {
        // the book's details, the reader's config, the chapter's sources, the chapter list and the chapter's posts
        BookReadTest.reply(folder, 3, "{\"class\": \"MTT.GetInfoDataRsp\", \"infos\": {\"2001\": {\"book\": {\"bookId\":"
                + " \"2001\"}, \"detail\": {\"bookId\": \"2001\", \"totalSerials\": 1, \"links\": {}}, \"readInfo\": {}}}}");
        BookReadTest.reply(folder, 19, "{\"class\": \"MTT.GetNovelSysConfigRsp\", \"config\": {}}");
        BookReadTest.reply(folder, 6, "{\"class\": \"MTT.GetBackupSerialDataRsp\", \"sources\": [{\"url\": \"u\"}]}");
        BookReadTest.reply(folder, 16, "{\"class\": \"MTT.UpdateChapterRsp\", \"result\": 4, \"serials\": [{\"anchor\":"
                + " {\"serialId\": 1, \"serialIndex\": 1, \"serialName\": \"Chapter 1\"}}]}");
        BookReadTest.reply(folder, 27, "{\"class\": \"MTT.getBookQuanInfoRsp\", \"quanInfo\": {}}");
        BookReadTest.reply(folder, 28, "{\"class\": \"MTT.getBookQuanPostInfoRsp\", \"quanPostInfos\": {\"1\": {}}}");
        BookReadTest.serve(folder);
        Activity reader = BookReadTest.open(folder);
        decor = reader.getWindow().getDecorView();
        // a first read shows the menu under a guide, which a tap takes away
        tap(2);

        click(117);
        click(116);
        assertTrue(waitFor(() -> shown(NovelReportErrorPage.class)));
        // the reason shown as picked goes with each report sent; the page opened again shows one set of its views
        NovelReportErrorPage report = PageDownloadTest.find(decor, NovelReportErrorPage.class, null);
        int views = report.getChildCount();
        report.findViewById(70).performClick();
        assertEquals(0, report.pageArgs.getInt("report_type"));
        PageDownloadTest.find(report, OptionListView.class, null).getItem(1).performClick();
        report.findViewById(70).performClick();
        report.findViewById(70).performClick();
        assertEquals(2, report.pageArgs.getInt("report_type"));
        back(reader, NovelReportErrorPage.class);
        tap(2);
        click(117);
        click(116);
        assertTrue(waitFor(() -> shown(NovelReportErrorPage.class)));
        assertEquals(views, report.getChildCount());
        back(reader, NovelReportErrorPage.class);
        tap(2);
        click(104);
        click(120);
        assertTrue(waitFor(() -> shown(NovelShelfPage2.class)));
        // the closed report page, dropped for the shelf page, no longer hears the engine
        assertEquals(0, listeners().stream().filter(l -> l instanceof NovelReportErrorPage).count());
        back(reader, NovelShelfPage2.class);
        tap(2);
        click(101);
        assertTrue(waitFor(() -> PageDownloadTest.find(decor, TextView.class, "Chapter 1") != null));
        View chapter = PageDownloadTest.find(decor, TextView.class, "Chapter 1");
        while (!chapter.isClickable()) {
            chapter = (View) chapter.getParent();
        }
        settle();
        chapter.performClick();
        assertTrue(waitFor(() -> !shown(NovelChapterPage.class)));
        // the next page of the last chapter
        tap(3);
        assertTrue(waitFor(() -> shown(ReadEndPage.class)));
    }

    /** The engine's listeners. */
    private static List<?> listeners() throws ReflectiveOperationException {
        Field dispatcher = NovelBookshelfEngine.class.getDeclaredField("taskDispatcher");
        Field listeners = NovelTaskDispatcher.class.getDeclaredField("listeners");
        dispatcher.setAccessible(true);
        listeners.setAccessible(true);
        return (List<?>) listeners.get(dispatcher.get(NovelBookshelfEngine.getInstance()));
    }

    /** A tap at a quarter of the window's width (2: the middle, 3: the right), halfway down. */
    private void tap(int quarter) throws InterruptedException {
        settle();
        long now = SystemClock.uptimeMillis();
        float x = decor.getWidth() * quarter / 4f;
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, decor.getHeight() / 2f, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, decor.getHeight() / 2f, 0));
    }

    private void click(int id) throws InterruptedException {
        settle();
        assertTrue(String.valueOf(id), waitFor(() -> decor.findViewById(id) != null && decor.findViewById(id).isShown()));
        decor.findViewById(id).performClick();
    }

    /** The back key, once the page has slid in; waits until the page is gone. */
    private void back(Activity activity, Class<? extends View> page) throws InterruptedException {
        settle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(waitFor(() -> !shown(page)));
    }

    /** Lets the program run until the condition holds, for at most 10 s. */
    private boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
        }
        return condition.getAsBoolean();
    }

    /** Waits while the reader's pages slide (taps and keys are ignored then). */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 200 && PageDownloadTest.find(decor, NovelPageContainer2.class, null).isInAnimation(); i++) {
            idle(50);
        }
    }

    private boolean shown(Class<? extends View> page) {
        View found = PageDownloadTest.find(decor, page, null);
        return found != null && found.isShown();
    }

    /** Lets the program run, drawing the window between its steps as a screen does (the menu slides in). */
    private void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888)));
            Thread.sleep(20);
        }
    }
}
