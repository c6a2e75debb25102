/*
 * Starts on one page, adds a bookmark straight through the bookmark manager and opens a second
 * page by typing, so the visited list and the bookmarks both hold addresses that contain "exa".
 * Typing that prefix brings up suggestion rows. row finds a row by walking the input window
 * recursively for a shown SuggestionItemView whose item carries the wanted URL. Clicking that row
 * must make its address the current page. The type helper opens the input window from view 201 of
 * the main activity, not from the home search box as typeOnHome does.
 */
package com.tencent.mtt.browser.addressbar.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.AddressBarController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * As an address is typed in the address bar, the visited and the bookmarked pages that hold it are suggested, and a tap
 * on such a row opens its address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.addressbar.input.AddressSuggestionTest")
public class AddressSuggestionTest {
    /**
     * Fresh folder per run for the file given to StartProgram.run.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void visitedAndBookmarkedRowsOpenTheirAddresses() throws Exception {
        StartProgram.run("https://example.com/a", dir.newFile("page.png"));
        // Added without visiting the page, so the bookmarks are the only place its row can come
        // from.
        BrowserEngine.getInstance().getBookmarkManager().addBookmark(new Bookmark("Mark", "https://example.net/m"), true);
        type("example.org/two").onEditorAction(EditorInfo.IME_ACTION_GO); // another page
        // Waiting for the second page makes the first one a past visit before suggestions are
        // asked for.
        AddressBarTypingTest.waitFor(() -> "http://example.org/two".equals(AddressBarTypingTest.url()));

        // Three letters contained in both the example.com and the example.net addresses.
        type("exa");
        // The wait is on the bookmarked row only; if the visited row is not there, row returns
        // null and the click below fails the test with an exception.
        AddressBarTypingTest.waitFor(() -> row("https://example.net/m") != null);
        row("https://example.com/a").performClick();
        AddressBarTypingTest.waitFor(() -> "https://example.com/a".equals(AddressBarTypingTest.url()));
        assertEquals("https://example.com/a", AddressBarTypingTest.url());

        // The input window is opened again from the new page, so the lookup runs afresh.
        type("exa");
        AddressBarTypingTest.waitFor(() -> row("https://example.net/m") != null);
        row("https://example.net/m").performClick();
        AddressBarTypingTest.waitFor(() -> "https://example.net/m".equals(AddressBarTypingTest.url()));
        assertEquals("https://example.net/m", AddressBarTypingTest.url());
    }

    /** Taps the address bar's text and types into the input window. */
    private static EditText type(String text) {
        // View 201 of the main activity is clicked to open the input window from the shown page.
        FunctionWindowManager.getInstance().getMainActivity().findViewById(201).performClick();
        ShadowLooper.idleMainLooper();
        EditText edit = PageDownloadTest.find(AddressBarController.getInstance().getInputWindow(), EditText.class, null);
        // Fails here, rather than on setText, if the input window holds no EditText.
        assertNotNull(edit);
        edit.setText(text);
        ShadowLooper.idleMainLooper();
        return edit;
    }

    /** The shown suggestion row of the address. */
    private static SuggestionItemView row(String url) {
        // Starts the search at the input window's root, so only rows in that window count.
        return row(AddressBarController.getInstance().getInputWindow(), url);
    }

    /**
     * Depth-first search: the view itself is tested first, then each child in order, and the first
     * match is returned. A row counts only if it is shown and has a non-null item with an equal
     * url, so hidden or unbound rows are passed over. For a view that is not a ViewGroup the loop
     * runs zero times, and null comes back when nothing matches.
     */
    private static SuggestionItemView row(View view, String url) {
        if (view instanceof SuggestionItemView && view.isShown() && ((SuggestionItemView) view).item != null
                && url.equals(((SuggestionItemView) view).item.url)) {
            return (SuggestionItemView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SuggestionItemView found = row(((ViewGroup) view).getChildAt(i), url);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
