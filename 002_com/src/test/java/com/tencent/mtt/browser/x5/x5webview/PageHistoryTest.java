package com.tencent.mtt.browser.x5.x5webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The toolbar's back and forward move through the pages the tab has shown, as the web engine keeps them; a page opened
 * after going back drops the pages ahead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.x5.x5webview.PageHistoryTest")
public class PageHistoryTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Clicks the toolbar button and lets the page switch run, frame by frame, as a screen draws it. */
    private static String click(int button) {
        Activity main = FunctionWindowManager.getInstance().getMainActivity();
        main.findViewById(1).findViewById(button).performClick();
        View decor = main.getWindow().getDecorView();
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return BrowserEngine.getInstance().getCurrentPageContainer().getUrl();
    }

    @Test
    public void toolbarBackAndForwardMoveThroughThePagesShown() throws Exception {
        StartProgram.run("https://example.com/first.html", dir.newFile("a.png"));
        StartProgram.run("https://example.org/second.html", dir.newFile("b.png"));
        assertEquals("https://example.com/first.html", click(100));
        assertEquals("https://example.org/second.html", click(101));
        assertEquals("https://example.com/first.html", click(100));

        StartProgram.run("https://example.net/third.html", dir.newFile("c.png"));
        assertFalse(BrowserEngine.getInstance().getCurrentPageContainer().canGoForward());
        assertEquals("https://example.com/first.html", click(100));
    }
}
