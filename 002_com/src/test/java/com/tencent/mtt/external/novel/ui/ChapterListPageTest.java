/*
 * Drives the chapter-list page through the real UI under Robolectric. Replies for the token
 * command (8) and the chapter-list command (16) are set on the folder rule. The program then
 * starts at the chapter-list address, and the test idles the main looper until both chapter names
 * show as TextViews in the current activity's window.
 */
package com.tencent.mtt.external.novel.ui;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * A book's chapter page (qb://ext/novel/chapterlist) lists the chapters of the novel server's chapter-list reply. The
 * WUP settings live as long as the process, so the test runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.novel.ui.ChapterListPageTest")
public class ChapterListPageTest {
    /**
     * Each reply is keyed by the command it answers, and all of them are in place before serve()
     * is called.
     */
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void theChapterPageListsTheServersChapters() throws Exception {
        // the novel server's token and chapter list (command 16)
        folder.reply("novelAccess.executeNovelCmd.cmdId=8", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.NovelCmdRsp\","
                + " \"status\": {\"code\": 0}, \"body\": {\"class\": \"MTT.TerminalGetTokenRsp\", \"userId\": {\"id\": \"t\"}}}}");
        // Two anchors, so the page should end up with one row named Prologue and one named
        // Epilogue.
        folder.reply("novelAccess.executeNovelCmd.cmdId=16", "{\"\": 0, \"stRsp\": {\"class\": \"MTT.NovelCmdRsp\","
                + " \"status\": {\"code\": 0}, \"body\": {\"class\": \"MTT.UpdateChapterRsp\", \"result\": 4, \"serials\": ["
                + "{\"anchor\": {\"serialId\": 1, \"serialIndex\": 1, \"serialName\": \"Prologue\"}},"
                + " {\"anchor\": {\"serialId\": 2, \"serialIndex\": 2, \"serialName\": \"Epilogue\"}}]}}}");
        folder.serve();
        // The page opens directly from the start address, so the current activity right after the
        // start is the one searched below.
        StartProgram.run("qb://ext/novel/chapterlist?book_id=2002&book_serial_num=2", folder.newFile("start.png"));
        View window = FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView();
        // Waits for the later row for at most 200 turns of 50 ms looper time plus 20 ms real
        // sleep, and stops early once Epilogue appears.
        for (int i = 0; i < 200 && PageDownloadTest.find(window, TextView.class, "Epilogue") == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Both names are checked after the loop, so a timeout shows up here as a failed assertion
        // rather than an exception.
        assertNotNull(PageDownloadTest.find(window, TextView.class, "Prologue"));
        assertNotNull(PageDownloadTest.find(window, TextView.class, "Epilogue"));
    }
}
