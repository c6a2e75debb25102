package com.tencent.mtt.browser.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.menu.BrowserMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The main menu's share item hands the current page's title and URL to the system's share chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.share.MenuShareTest")
public class MenuShareTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void menuShareOpensTheChooserWithThePage() throws Exception {
        StartProgram.run("https://example.com/", folder.newFile("start.png"));
        // A bare View is built here instead of being found in the menu. Only its id is set, so the
        // handler can only tell it apart by 106.
        View share = new View(RuntimeEnvironment.getApplication());
        share.setId(106);
        BrowserMenu.getInstance().getContentView().onClick(share);
        // The looper is drained so the chooser intent is recorded before it is read.
        ShadowLooper.idleMainLooper();

        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://example.com/"));
    }
}
