/*
 * Drives the search window and the browser's search intents, and in each case checks the URL the
 * current page ends up on. search opens SearchActivity as the widget would, types and submits,
 * then hands the intent that the window starts to StartProgram.runWith. pageWith waits until the
 * current page's URL contains a given part and returns that URL.
 */
package com.tencent.mtt.browser.addressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.addressbar.input.AddressBarTypingTest;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The widget's search window opens without a sign-in window, and words typed in it open the default engine's search page
 * for them; an address sent to the SEARCH / WEB_SEARCH intents is opened, not searched.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.addressbar.SearchActivityTest")
public class SearchActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void wordsTypedInTheSearchWindowOpenTheirSearchPage() throws Exception {
        StartProgram.run("https://example.com/", dir.newFile("start.png"));
        // search waits for "query=weather", built from the first word only, so the space encoded
        // as + in the full URL does not affect the wait.
        assertEquals("https://www.sogou.com/web?query=weather+today", search("weather today"));
    }

    @Test
    public void anAddressSentToSearchIsOpened() throws Exception {
        StartProgram.run("https://example.com/", dir.newFile("start.png"));
        StartProgram.runWith(new Intent(Intent.ACTION_WEB_SEARCH).putExtra("query", "example.com/ws"), dir.newFile());
        assertEquals("http://example.com/ws", pageWith("example.com/ws"));
        // This action reads its text from the extra named quary, not query.
        StartProgram.runWith(new Intent("com.android.browserirob.action.SEARCH").putExtra("quary", "example.com/sq"), dir.newFile());
        assertEquals("http://example.com/sq", pageWith("example.com/sq"));
    }

    /** Opens the search window as the widget does, types the words, searches, and has the browser take what it sends. */
    private String search(String words) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent widget = new Intent().setClassName(app, SearchActivity.class.getName()).putExtra("KEY_PID", "widget");
        SearchActivity window = Robolectric.buildActivity(SearchActivity.class, widget).setup().get();
        ShadowLooper.idleMainLooper();
        // No activity started at launch shows that the widget's id let the window open without a
        // sign-in window.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        EditText edit = PageDownloadTest.find(window.getWindow().getDecorView(), EditText.class, null);
        edit.setText(words);
        ShadowLooper.idleMainLooper();
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        // The intent that the search window started is delivered to the browser here, as the
        // system would deliver it.
        StartProgram.runWith(Shadows.shadowOf(app).getNextStartedActivity(), dir.newFile());
        return pageWith("query=" + words.split(" ")[0]);
    }

    private static String pageWith(String part) throws InterruptedException {
        // The wait's result is not checked. If the part never appears, the URL returned here makes
        // the caller's assertEquals fail.
        AddressBarTypingTest.waitFor(() -> BrowserEngine.getInstance().getCurrentPage().getUrl().contains(part));
        return BrowserEngine.getInstance().getCurrentPage().getUrl();
    }
}
