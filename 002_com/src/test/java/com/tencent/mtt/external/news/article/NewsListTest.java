/*
 * Registers a reply holding two summaries, starts the program, opens channel 10858, and polls the
 * current function activity's texts until both headlines show. It climbs from the second
 * headline's TextView to its EditableItemView row and clicks it. It then waits for the
 * ReadNewsPage's web view to load an article URL built from that summary. Next it reaches the
 * page's JavaScript bridge, finds the id its script gives the reader object, and invokes getTitle
 * on it. The last check reads the web view's most recently evaluated JavaScript for the onTitle
 * answer, which carries the trimmed publish time.
 */
package com.tencent.mtt.external.news.article;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;
import com.tencent.smtt.webkit.adapter.JsObjectBridge;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A news channel the program opens asks the reader server for its summaries and lists what the reply holds; a tapped one
 * opens its article, whose page reads the summary's details through the reader object.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.news.article.NewsListTest")
public class NewsListTest {
    /** The reader server's reply: two headlines of channel 10858. */
    static final String SUMMARIES = "{\"\": 0, \"rsp\": {\"class\": \"MTT.GetSummaryRsp\","
            + " \"toupaiSites\": [{\"summaries\": ["
            + "{\"cid\": 10858, \"sid\": 5551, \"base\": {\"siteId\": \"10858\", \"id\": \"5551\", \"title\": \"First headline\"}},"
            + "{\"cid\": 10858, \"sid\": 5552, \"base\": {\"siteId\": \"10858\", \"id\": \"5552\", \"title\": \"Second headline\","
            + " \"publishTime\": \"2024-05-06 07:08:09\"}}]}]}}";

    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void aChannelListsTheSummariesTheServerSendsAndOpensATappedOne() throws Exception {
        folder.reply("coolRead.getSummary", SUMMARIES);
        folder.serve();
        StartProgram.run("", folder.newFile("start.png"));
        BrowserEngine.getInstance().openUrl("qb://ext/read?cid=10858&type=0&mtttitle=News", (byte) 6, 33);
        List<String> shown = new ArrayList<String>();
        // Polls every 50 ms for up to 20 s, collecting every text in the current function
        // activity. The activity is fetched again on each turn rather than held from the start.
        for (long end = System.currentTimeMillis() + 20000; !shown.contains("Second headline") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            shown = PageDownloadTest.texts(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(), new ArrayList<String>());
        }
        assertTrue(shown.toString(), shown.contains("First headline") && shown.contains("Second headline"));

        // a tapped headline opens its article: the reader page for that summary, titled as the reply says
        View row = find(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(), "Second headline");
        // The click goes to the enclosing EditableItemView, which is the row, not to the
        // headline's TextView itself.
        while (!(row instanceof EditableItemView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        String article = null;
        BrowserWebView web = null;
        for (long end = System.currentTimeMillis() + 20000; article == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Each turn looks for a shown ReadNewsPage, then for a BrowserWebView inside it, and
            // takes that view's URL. If any of these is missing, article stays null and the wait
            // goes on.
            View page = find(FunctionWindowManager.getInstance().getCurrentActivity().getWindow().getDecorView(), ReadNewsPage.class);
            web = page == null ? null : (BrowserWebView) find(page, BrowserWebView.class);
            article = web == null ? null : web.getUrl();
        }
        // The URL carries the summary id and its title with the space as %20. It also carries the
        // publish time cut to minutes, with the space and colon percent-encoded: 2024-05-06
        // 07:08:09 becomes 2024-05-06%2007%3A08.
        assertTrue(article, article.contains("articleId=5552&title=Second%20headline&time=2024-05-06%2007%3A08"));

        // the article's page asks the reader object for the summary's details: its time is the publish time
        WebView view = (WebView) find(web, WebView.class);
        // The inner Android WebView holds the JavaScript interfaces registered on it, which are
        // read through its shadow under the bridge's name.
        JsObjectBridge bridge = (JsObjectBridge) Shadows.shadowOf(view).getJavascriptInterface(JsObjectBridge.NAME);
        // The bridge script binds window["reader"] by calling w with a numeric object id first.
        // The regex captures that id, so the invoke below reaches the reader object.
        Matcher reader = Pattern.compile("window\\[\"reader\"\\]=w\\((\\d+),").matcher(bridge.script());
        assertTrue(reader.find());
        // The arguments form a JSON array: the method name, a JSON parameter naming article 5552,
        // and the callback name that the answer is checked for.
        bridge.invoke(Integer.parseInt(reader.group(1)), "ReqBrowser", "[\"getTitle\", \"{\\\"articleId\\\":\\\"5552\\\"}\", \"onTitle\"]");
        String answer = null;
        // Waits up to 10 s until the last script the web view evaluated mentions onTitle.
        for (long end = System.currentTimeMillis() + 10000; (answer == null || !answer.contains("onTitle")) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            answer = Shadows.shadowOf(view).getLastEvaluatedJavascript();
        }
        // The answer's time is the publish time without its seconds: 2024-05-06 07:08:09 is
        // reported as 2024-05-06 07:08.
        assertTrue(answer, answer != null && answer.contains("\"time\":\"2024-05-06 07:08\""));
    }

    /**
     * Depth-first search for the first shown view that is an instance of the given Class or, when
     * a String is given, a TextView whose text equals it exactly.
     */
    private static View find(View view, Object textOrType) {
        if (view.isShown() && (textOrType instanceof Class ? ((Class<?>) textOrType).isInstance(view)
                : view instanceof TextView && textOrType.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), textOrType);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
