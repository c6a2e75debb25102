package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.browser.download.PageDownloadTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The search engine page lists the engines with their icons; picking another makes searches use it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.setting.SearchEnginePageTest")
public class SearchEnginePageTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void pickingAnotherEngineSearchesWithIt() throws Exception {
        StartProgram.run("", dir.newFile("start.png"));
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();
        BrowserEngine.getInstance().openUrl("qb://setting/search", (byte) 0, 33);
        // Opening the URL only starts an intent, and the looper must run before the window is
        // built from it.
        ShadowLooper.idleMainLooper();
        MttFunctionActivity window = Robolectric.buildActivity(MttFunctionActivity.class,
                FunctionWindowOpenTest.startedBy(from)).setup().get();
        ShadowLooper.idleMainLooper();
        OptionListView list = PageDownloadTest.find(window.getWindow().getDecorView(), OptionListView.class, null);
        SearchEngineManager2 engines = BrowserEngine.getInstance().getSearchEngineManager();
        // The old key is kept so the test can show the click changed it. This requires that item 1
        // was not already the current engine.
        String before = engines.getCurrentKey();

        list.getItem(1).performClick();
        assertNotEquals(before, engines.getCurrentKey());
        // List position 1 corresponds to index 1 of getSearchItems, so the row order must match
        // the manager's list.
        assertEquals(engines.getSearchItems().get(1).pageKey, engines.getCurrentKey());
        engines.submitSearch("rain tomorrow", (byte) 0, 33, false, null, true);
        ShadowLooper.idleMainLooper();
        // The expected URL is item 1's title field followed directly by the query, with the space
        // turned into '+'. For a title "T" this gives "Train+tomorrow".
        assertEquals(engines.getSearchItems().get(1).title + "rain+tomorrow",
                BrowserEngine.getInstance().getCurrentPage().getUrl());
    }
}
