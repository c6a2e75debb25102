package com.tencent.mtt.browser.addressbar.input;

import static org.junit.Assert.assertTrue;

import android.view.View;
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

import java.util.ArrayList;

/** As an address is typed in the address bar, the visited and the bookmarked pages that hold it are suggested. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.addressbar.input.AddressSuggestionTest")
public class AddressSuggestionTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void visitedAndBookmarkedPagesAreSuggested() throws Exception {
        StartProgram.run("https://example.com/a", dir.newFile("page.png"));
        BrowserEngine.getInstance().getBookmarkManager().addBookmark(new Bookmark("Mark", "https://example.net/m"), true);
        AddressBarTypingTest.waitFor(() -> BrowserEngine.getInstance().getHistoryManager().listHistory(10).size() == 1);

        View window = FunctionWindowManager.getInstance().getMainActivity().getWindow().getDecorView();
        window.findViewById(201).performClick(); // the address bar's text
        ShadowLooper.idleMainLooper();
        EditText edit = PageDownloadTest.find(AddressBarController.getInstance().getInputWindow(), EditText.class, null);
        edit.setText("exa");
        AddressBarTypingTest.waitFor(() -> suggested().contains("https://example.net/m"));
        assertTrue(suggested().contains("https://example.com/a"));
        assertTrue(suggested().contains("https://example.net/m"));
    }

    static ArrayList<String> suggested() {
        ArrayList<String> urls = new ArrayList<String>();
        for (SearchSuggestion row : AddressBarController.getInstance().getInputWindow().suggestionAdapter.items4) {
            urls.add(row.url);
        }
        return urls;
    }
}
