package com.tencent.mtt.browser.engine.clipboard;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.browser.addressbar.input.AddressBarTypingTest;
import com.tencent.mtt.browser.engine.BrowserEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

/** Two texts copied one after the other both stay in the clipboard list, the newest first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.engine.clipboard.ClipboardHistoryTest")
public class ClipboardHistoryTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void twoCopiedTextsAreListed() throws Exception {
        StartProgram.run("", dir.newFile("home.png"));
        ClipboardHistory history = BrowserEngine.getInstance().getClipboardHistory();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty; only the text is expected in the list.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "https://clip-one.example/"));
        ShadowLooper.idleMainLooper(); // the clipboard tells its listeners on the main thread
        // Idling between the two copies lets the first one be handled before the clipboard holds
        // the second.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "clip two words"));
        ShadowLooper.idleMainLooper();

        // The list is polled rather than read at once, since the two entries may appear only after
        // the looper runs.
        AddressBarTypingTest.waitFor(() -> history.getHistoryList().size() == 2);
        ArrayList<String> listed = new ArrayList<String>();
        for (ClipboardItem item : history.getHistoryList()) {
            listed.add(item.content);
        }
        assertEquals("[clip two words, https://clip-one.example/]", listed.toString());
    }
}
