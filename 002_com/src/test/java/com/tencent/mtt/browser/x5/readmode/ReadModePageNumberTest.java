/*
 * Checks that a repeated onPageFinished from the read-mode template WebView does not insert the
 * article again. After that extra report, the test schedules the next page and delivers its data
 * from the hidden X5 web view. The page's last evaluated script must then be an InsertPageData
 * call carrying the new content and the page-2 marker. ReadModeOpenTest.open builds the opened
 * view, and settle lets pending work run between steps.
 */
package com.tencent.mtt.browser.x5.readmode;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.smtt.webkit.adapter.X5WebViewAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;

/** The read-mode page reporting its load once more puts the article in only once, so the next page is page 2. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.x5.readmode.ReadModePageNumberTest")
public class ReadModePageNumberTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFurtherLoadReportOfTheReaderPageKeepsThePageNumbers() throws Exception {
        // open() returns the view with its first article in place, and find locates the reader
        // WebView inside it.
        ReadModeView view = ReadModeOpenTest.open(folder);
        WebView readPage = PageDownloadTest.find(view, WebView.class, null);

        // the template page reports its load once more: the article is not put in again
        Shadows.shadowOf(readPage).getWebViewClient().onPageFinished(readPage, readPage.getUrl());
        // Lets the repeated load report run fully before the next page is requested.
        ReadModeOpenTest.settle();
        view.scheduleNextPage();
        ReadModeOpenTest.settle();
        // The hidden web view prepares the next page. Its chrome-client extension callback
        // delivers the title and content map that read mode then inserts into the visible page.
        X5WebViewAdapter hidden = (X5WebViewAdapter) view.hiddenWebView.getX5WebView();
        HashMap<String, String> next = new HashMap<String, String>();
        next.put("title", "Article");
        next.put("content", "<p>Page two</p>");
        hidden.getWebChromeClientExtension().onPrepareX5ReadPageDataFinished(hidden, next);
        ReadModeOpenTest.settle();

        // The marker pageno_prefix2x5 carries page number 2, which is the expected number only
        // when the first article went in once.
        String inserted = Shadows.shadowOf(readPage).getLastEvaluatedJavascript();
        assertTrue(inserted, inserted.startsWith("InsertPageData(") && inserted.contains("Page two")
                && inserted.contains("pageno_prefix2x5"));
    }
}
