package com.tencent.mtt.external.novel.ui;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

/**
 * A book opened at its address (qb://ext/novel/content) reads: the novel server (novelAccess.executeNovelCmd, the WUP
 * stand-in) gives the token and the chapter, and the reader page shows its text. The WUP settings live as long as the
 * process, so the test runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.novel.ui.BookReadTest")
public class BookReadTest {
    static final String TEXT = "The first chapter's text.";
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void theBookShowsTheChapterTheServerGives() throws Exception {
        serve(folder);
        assertNotNull(open(folder));
    }

    /** The novel server's reply to a command: the NovelCmdRsp whose body is the struct given. */
    static void reply(WupReplies folder, int cmdId, String body) throws IOException {
        folder.reply("novelAccess.executeNovelCmd.cmdId=" + cmdId, "{\"\": 0, \"stRsp\": {\"class\": \"MTT.NovelCmdRsp\","
                + " \"status\": {\"code\": 0}, \"body\": " + body + "}}");
    }

    /** Serves the token and the chapter of book 2001 (one chapter), with the replies already in the folder. */
    static void serve(WupReplies folder) throws IOException {
        reply(folder, 8, "{\"class\": \"MTT.TerminalGetTokenRsp\", \"userId\": {\"id\": \"token-1\"}}");
        reply(folder, 18, "{\"class\": \"MTT.OptContentRsp\", \"bookId\": \"2001\", \"contents\": [{\"content\": \""
                + TEXT + "\", \"serialInfo\": {\"serial\": {\"serialId\": 1}}}]}");
        folder.serve();
    }

    /** Opens the book as the program's links do; the reader's activity once its page shows the chapter. */
    static Activity open(WupReplies folder) throws Exception {
        StartProgram.run("", folder.newFile("start.png"));
        BrowserEngine.getInstance().openUrl("qb://ext/novel/content?book_id=2001&book_serial_id=1&book_serial_num=1",
                (byte) 5, 33);
        // the activity that the program starts for the book comes up
        StartProgram.run("", folder.newFile("reader.png"));
        Activity reader = FunctionWindowManager.getInstance().getCurrentActivity();
        for (int i = 0; i < 300 && PageDownloadTest.find(reader.getWindow().getDecorView(), TextView.class, TEXT) == null;
                i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return PageDownloadTest.find(reader.getWindow().getDecorView(), TextView.class, TEXT) != null ? reader : null;
    }
}
