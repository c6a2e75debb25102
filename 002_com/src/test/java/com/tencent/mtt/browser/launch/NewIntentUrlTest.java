package com.tencent.mtt.browser.launch;

import static org.junit.Assert.assertEquals;

import com.tencent.mtt.StartProgram;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A VIEW intent to the running browser (onNewIntent, dispatchIntent) makes its URL the current page in place of the
 * home page. The start runs in a sandbox of its own (the config below), as a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.launch.NewIntentUrlTest")
public class NewIntentUrlTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void urlSentAfterTheStartBecomesTheCurrentPage() throws Exception {
        assertEquals("qb://home", StartProgram.run("", folder.newFile("home.png")).url);
        assertEquals("https://example.org/", StartProgram.run("https://example.org/", folder.newFile("page.png")).url);
    }
}
