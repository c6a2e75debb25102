package com.tencent.mtt.external.collect.inhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.download.PageDownloadTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Text another app shares (SEND text/plain) to the browser window goes to the favourites: a user not signed in for
 * them gets the sign-in window (128) for the favourites (app 2, named by array b2).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.external.collect.inhost.ShareTextTest")
public class ShareTextTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sharedTextAsksToSignInForTheFavourites() throws Exception {
        StartProgram.run("https://example.com/", folder.newFile("start.png"));
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello http://example.com/t");
        StartProgram.runWith(send, folder.newFile("send.png"));
        Activity window = FunctionWindowManager.getInstance().getCurrentActivity();
        assertEquals(128, window.getIntent().getIntExtra("WindowID", -1));
        assertNotNull(PageDownloadTest.find(window.getWindow().getDecorView(), TextView.class, "b2_2"));
    }
}
