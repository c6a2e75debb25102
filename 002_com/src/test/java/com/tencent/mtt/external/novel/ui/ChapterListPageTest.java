package com.tencent.mtt.external.novel.ui;

import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.model.BookInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** A book's chapter page (qb://ext/novel/chapterlist) lays its list out with a row for each chapter the engine holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.novel.ui.ChapterListPageTest")
public class ChapterListPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theChapterPageListsTheBooksChapters() throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        // what the server's chapter list leaves in the engine
        ArrayList<BookInfo> chapters = new ArrayList<BookInfo>();
        for (int i = 1; i <= 2; i++) {
            BookInfo chapter = new BookInfo();
            chapter.bookId = "2002";
            chapter.serialId = i;
            chapter.cpName = "Chapter " + i;
            chapters.add(chapter);
        }
        NovelBookshelfEngine.getInstance().setChapterList("2002", chapters);

        BrowserEngine.getInstance().openUrl("qb://ext/novel/chapterlist?book_id=2002&book_serial_num=2", (byte) 5, 33);
        for (int i = 0; i < 100 && PageDownloadTest.find(FunctionWindowManager.getInstance().getCurrentActivity()
                .getWindow().getDecorView(), TextView.class, "Chapter 2") == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        for (BookInfo chapter : chapters) {
            assertNotNull(chapter.cpName, PageDownloadTest.find(FunctionWindowManager.getInstance().getCurrentActivity()
                    .getWindow().getDecorView(), TextView.class, chapter.cpName));
        }
    }
}
