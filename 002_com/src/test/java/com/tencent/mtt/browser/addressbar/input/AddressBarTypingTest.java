/*
 * Drives the whole browser under Robolectric from start-up. A cached search engine list is written
 * before StartProgram.run, so the bar's search builds its address from that engine's title. Text
 * is then typed on the home page and submitted either by the keyboard's Go or by a click on view
 * 97 of the input window. Each step waits on the current page's URL through waitFor, which pumps
 * the main looper and sleeps so worker threads can progress. typeOnHome and waitFor are public
 * static and are also called from the other address bar tests below.
 */
package com.tencent.mtt.browser.addressbar.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import MTT.SearchItemInfo;
import MTT.SearchItemRsp;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.homepage.fastlink.SearchBarView;
import com.tencent.mtt.browser.setting.SearchItemCache;
import com.tencent.mtt.browser.toolbar2.AddressBarController;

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
import java.util.function.BooleanSupplier;

/**
 * Typed into the home page's search box, an address opens with the keyboard's Go and words are searched with the
 * bar's Go button; the history then holds both pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.addressbar.input.AddressBarTypingTest")
public class AddressBarTypingTest {
    /**
     * Gives each test run a fresh folder, from which the file handed to StartProgram.run is made,
     * so runs do not share it.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void typedAddressOpensAndTypedWordsSearch() throws Exception {
        SearchItemInfo engine = new SearchItemInfo(); // the search engine list as the server left it
        engine.pageKey = "web";
        engine.title = "https://search.example/?q=";
        SearchItemRsp engines = new SearchItemRsp();
        engines.items = new ArrayList<SearchItemInfo>();
        engines.items.add(engine);
        // Written before StartProgram.run, so this single engine is in place when the program
        // starts.
        SearchItemCache.writeCache(engines);
        StartProgram.run("", dir.newFile("home.png"));

        typeOnHome("example.com/one").onEditorAction(EditorInfo.IME_ACTION_GO);
        // waitFor returns quietly when its time runs out, so the assertEquals after it is what
        // fails the test if the page never loads.
        waitFor(() -> "http://example.com/one".equals(url()));
        assertEquals("http://example.com/one", url());

        typeOnHome("hello world");
        // The search is submitted with view 97 of the input window rather than the keyboard's Go;
        // the space in the words comes out as + in the query.
        AddressBarController.getInstance().getInputWindow().findViewById(97).performClick();
        waitFor(() -> "https://search.example/?q=hello+world".equals(url()));
        assertEquals("https://search.example/?q=hello+world", url());
        ArrayList<String> visited = new ArrayList<String>();
        // History may lag the page load, so the rows are read only once two are listed.
        waitFor(() -> BrowserEngine.getInstance().getHistoryManager().listHistory(10).size() == 2);
        for (HistoryItem row : BrowserEngine.getInstance().getHistoryManager().listHistory(10)) {
            visited.add(row.url);
        }
        // Only presence is checked, not the order of the history rows.
        assertTrue(visited.contains("http://example.com/one") && visited.contains("https://search.example/?q=hello+world"));

        typeOnHome("example.com:8080/two").onEditorAction(EditorInfo.IME_ACTION_GO); // with a port, still an address
        waitFor(() -> "http://example.com:8080/two".equals(url()));
        assertEquals("http://example.com:8080/two", url());
    }

    /**
     * The current page's URL, which the wait conditions and assertions here and in the other
     * address bar tests compare against.
     */
    static String url() {
        return BrowserEngine.getInstance().getCurrentPage().getUrl();
    }

    /** Goes home by the toolbar, opens the input window from the home page's search box and types the text. */
    public static EditText typeOnHome(String text) throws Exception {
        // The main activity's decor view is the root searched for the toolbar, the home search bar
        // and its text.
        View window = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        // View 102 inside view 1 is clicked first, so the search box can be reached even when a
        // page was opened by an earlier step, as the three calls in the test need.
        window.findViewById(1).findViewById(102).performClick();
        // The home page may be built only after that click, so wait until a SearchBarView exists
        // in the tree.
        waitFor(() -> PageDownloadTest.find(window, SearchBarView.class, null) != null);
        // A TextView inside the search bar is clicked to open the input window.
        PageDownloadTest.find(PageDownloadTest.find(window, SearchBarView.class, null), TextView.class, null).performClick();
        // Runs the posted work so the input window exists before it is searched for its EditText.
        ShadowLooper.idleMainLooper();
        EditText edit = PageDownloadTest.find(AddressBarController.getInstance().getInputWindow(), EditText.class, null);
        // Only sets the text; the caller submits it, by onEditorAction or by a button click.
        edit.setText(text);
        // Lets work posted by the text change run before the field is handed back.
        ShadowLooper.idleMainLooper();
        return edit;
    }

    /** Lets the program's loopers and threads run until done holds, for at most about 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is tested before each round and ends the loop early; each round advances
        // the main looper by 50 ms and then sleeps 50 ms of real time. After 200 rounds it returns
        // without failing, leaving the check to the caller.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The real sleep gives the program's own threads time, which idling the looper alone
            // would not.
            Thread.sleep(50);
        }
    }
}
