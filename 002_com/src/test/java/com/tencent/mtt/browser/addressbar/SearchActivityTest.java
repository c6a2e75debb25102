package com.tencent.mtt.browser.addressbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.tencent.mtt.browser.download.PageDownloadTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The widget's search window opens without a sign-in window and hands the words typed in it to the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.addressbar.SearchActivityTest")
public class SearchActivityTest {
    @Test
    public void typedWordsGoToTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent widget = new Intent().setClassName(app, SearchActivity.class.getName()).putExtra("KEY_PID", "widget");
        SearchActivity window = Robolectric.buildActivity(SearchActivity.class, widget).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        EditText edit = PageDownloadTest.find(window.getWindow().getDecorView(), EditText.class, null);
        edit.setText("weather today");
        ShadowLooper.idleMainLooper();
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        Intent sent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.browserirob.action.SEARCH", sent.getAction());
        assertEquals("com.tencent.mtt.MainActivity", sent.getComponent().getClassName());
        assertEquals("weather today", sent.getStringExtra("quary"));
    }
}
