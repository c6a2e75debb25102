package com.tencent.mtt.browser.urlhandler;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Collecting a page with qb://plugin/favplus while signed out asks for a sign-in first (window 128). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.urlhandler.CollectLoginTest")
public class CollectLoginTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void collectingAPageSignedOutOpensTheSignInForTheFeature() throws Exception {
        StartProgram.run("https://example.com/a", dir.newFile("start.png"));
        // The activity is taken before the URL loads, so the window that the load opens is looked
        // up from it.
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();

        BrowserEngine.getInstance().openUrl("qb://plugin/favplus", (byte) 0, 33);
        // The routing runs through the main looper, so idling it lets the activity start happen
        // before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(128, FunctionWindowOpenTest.startedBy(from).getIntExtra("WindowID", -1));
    }
}
