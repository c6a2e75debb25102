package com.tencent.mtt;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Started with a VIEW intent for a URL, the browser makes that URL its current page. The program's singletons live as
 * long as the process, so the start runs in a sandbox of its own (the config below gives it one), as a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.StartProgramTest")
public class StartProgramTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void viewIntentUrlBecomesTheCurrentPage() throws Exception {
        StartProgram.Shown shown = StartProgram.run("https://example.com/", folder.newFile("start.png"));
        assertEquals("com.tencent.mtt.MainActivity", shown.activity);
        assertEquals("https://example.com/", shown.url);
    }
}
