package com.tencent.mtt.browser.urlhandler;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowOpenTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** qb:// URLs loaded in the started browser open the function windows they name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QbUrlRouterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void qbUrlsOpenTheirFunctionWindows() throws Exception {
        // An empty start URL still brings the browser up; the test needs only the activity it
        // lands on.
        StartProgram.run("", dir.newFile("start.png"));
        Activity from = FunctionWindowManager.getInstance().getCurrentActivity();

        // The byte 0 and the 33 passed to openUrl are the same for every load, so only the URL
        // picks the window.
        BrowserEngine.getInstance().openUrl("qb://setting", (byte) 0, 33);
        // Each load is routed through work on the main looper, so the looper is idled before each
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(104, FunctionWindowOpenTest.startedBy(from).getIntExtra("WindowID", -1));

        BrowserEngine.getInstance().openUrl("qb://history", (byte) 0, 33);
        ShadowLooper.idleMainLooper();
        assertEquals(103, FunctionWindowOpenTest.startedBy(from).getIntExtra("WindowID", -1));

        // a loaded URL comes with no intent: the image viewer still opens, in its start mode
        BrowserEngine.getInstance().openUrl("qb://image", (byte) 0, 33);
        ShadowLooper.idleMainLooper();
        Intent viewer = FunctionWindowOpenTest.startedBy(from);
        assertEquals(115, viewer.getIntExtra("WindowID", -1));
        assertEquals(1, viewer.getIntExtra("start_mode", -1));
    }
}
