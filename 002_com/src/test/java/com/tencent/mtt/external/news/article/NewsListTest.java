package com.tencent.mtt.external.news.article;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A news channel the program opens asks the reader server for its summaries and lists what the reply holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.news.article.NewsListTest")
public class NewsListTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void aChannelListsTheSummariesTheServerSends() throws Exception {
        folder.reply("coolRead.getSummary", "{\"\": 0, \"rsp\": {\"class\": \"MTT.GetSummaryRsp\","
                + " \"toupaiSites\": [{\"summaries\": ["
                + "{\"cid\": 10858, \"sid\": 5551, \"base\": {\"siteId\": \"10858\", \"id\": \"5551\", \"title\": \"First headline\"}},"
                + "{\"cid\": 10858, \"sid\": 5552, \"base\": {\"siteId\": \"10858\", \"id\": \"5552\", \"title\": \"Second headline\"}}]}]}}");
        folder.serve();
        StartProgram.run("", folder.newFile("start.png"));
        BrowserEngine.getInstance().openUrl("qb://ext/read?cid=10858&type=0&mtttitle=News", (byte) 6, 33);
        List<String> shown = new ArrayList<String>();
        for (long end = System.currentTimeMillis() + 20000; !shown.contains("Second headline") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown = texts(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(), new ArrayList<String>());
        }
        assertTrue(shown.toString(), shown.contains("First headline") && shown.contains("Second headline"));
    }

    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
