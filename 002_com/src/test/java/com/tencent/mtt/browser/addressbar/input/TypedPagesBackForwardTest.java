package com.tencent.mtt.browser.addressbar.input;

import static com.tencent.mtt.browser.addressbar.input.AddressBarTypingTest.url;
import static com.tencent.mtt.browser.addressbar.input.AddressBarTypingTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.toolbar2.AddressBarController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Two addresses typed with the keyboard's Go open one page each, and the toolbar's back and forward move between them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.addressbar.input.TypedPagesBackForwardTest")
public class TypedPagesBackForwardTest {
    /**
     * Fresh folder per run for the file given to StartProgram.run.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void backAndForwardMoveBetweenTypedPages() throws Exception {
        StartProgram.run("", dir.newFile("home.png"));
        AddressBarTypingTest.typeOnHome("example.com/one").onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(() -> "http://example.com/one".equals(url()));
        // Idles once more, as after the second page, so the first page's load is reported before
        // the next address replaces it.
        ShadowLooper.idleMainLooper();

        Activity main = FunctionWindowManager.getInstance().getMainActivity();
        main.findViewById(201).performClick(); // the page's address opens the input window
        ShadowLooper.idleMainLooper();
        EditText edit = PageDownloadTest.find(AddressBarController.getInstance().getInputWindow(), EditText.class, null);
        edit.setText("http://example.org/two");
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(() -> "http://example.org/two".equals(url()));
        ShadowLooper.idleMainLooper(); // the page's load is reported
        assertEquals("http://example.org/two", url());

        // The click on view 100 in view 1 is expected to bring back the first page.
        main.findViewById(1).findViewById(100).performClick();
        waitFor(() -> "http://example.com/one".equals(url()));
        assertEquals("http://example.com/one", url());
        // The click on view 101 is then expected to return to the second page, so the step back
        // must have kept it to move forward to.
        main.findViewById(1).findViewById(101).performClick();
        waitFor(() -> "http://example.org/two".equals(url()));
        assertEquals("http://example.org/two", url());
    }
}
