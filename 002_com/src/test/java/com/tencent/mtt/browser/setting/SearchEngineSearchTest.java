package com.tencent.mtt.browser.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A search handed to the browser, by intent or typed, opens the default engine's search address with the query. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.setting.SearchEngineSearchTest")
public class SearchEngineSearchTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void searchIntentAndTypedSearchOpenTheEnginesSearchAddress() throws Exception {
        StartProgram.run("https://example.com/", dir.newFile("start.png"));
        Activity main = FunctionWindowManager.getInstance().getMainActivity();

        // another app's search, delivered to the running browser as the system does
        new Instrumentation().callActivityOnNewIntent(main,
                new Intent("com.android.browserirob.action.SEARCH").putExtra("quary", "weather"));
        assertEquals("https://www.sogou.com/web?query=weather", pageUrlAfterLoad("weather"));

        // what the address bar hands on for typed text that is no address
        BrowserEngine.getInstance().openSearch("rain tomorrow", (byte) 8, 33, false);
        assertEquals("https://www.sogou.com/web?query=rain+tomorrow", pageUrlAfterLoad("rain"));
        assertEquals("https://www.sogou.com/web?query=rain+tomorrow",
                BrowserEngine.getInstance().getToolbarManager().getUrl("rain tomorrow"));
    }

    private static String pageUrlAfterLoad(String query) throws InterruptedException {
        String url = null;
        for (int i = 0; i < 100 && (url == null || !url.contains(query)); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            BrowserPage page = BrowserEngine.getInstance().getCurrentPage();
            url = page == null ? null : page.getUrl();
        }
        return url;
    }
}
