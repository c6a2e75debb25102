/*
 * Signs in through the AccountWindowTest steps, using this test's WupReplies folder as the WUP
 * server's reply data. It then waits until the history manager lists the one search word from the
 * updateSyncData reply. The order matters: the folder is handed over before start, and the reply
 * is written before signIn.
 */
package com.tencent.mtt.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.WupReplies;
import com.tencent.mtt.browser.account.AccountWindowTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.SyncWordItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Signing in fetches the account's search words from the server and keeps them on the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.base.account.SignInSyncTest")
public class SignInSyncTest {
    @Rule
    public WupReplies folder = new WupReplies();
    private final AccountWindowTest steps = new AccountWindowTest();

    @Test
    public void signingInBringsTheAccountsSearchWords() throws Exception {
        // The steps use this test's reply folder, so this must be set before start.
        steps.folder = folder;
        steps.start();
        // The reply must be in place before the sign-in request. Its dataMap carries one item
        // whose entry url, "rain tomorrow", is the search word expected below.
        folder.reply("syncdatau.updateSyncData", "{\"\": 0, \"rsp\": {\"class\": \"MTT.UpdateSyncURsp\", \"dataMap\": {\"1\":"
                + " {\"ret\": 0, \"timestamp\": 5, \"items\": [{\"serverId\": \"s1\", \"version\": 7, \"data\": {\"entry\":"
                + " {\"url\": \"rain tomorrow\", \"time\": 1700000000}}}]}}}}");
        steps.signIn("12345678", "secret1");
        // waitFor reports whether the condition came true. listSearchLimit(8) returns at most
        // eight words, and exactly one is expected.
        assertTrue(steps.waitFor(() -> BrowserEngine.getInstance().getHistoryManager().listSearchLimit(8).size() == 1));
        List<SyncWordItem> words = BrowserEngine.getInstance().getHistoryManager().listSearchLimit(8);
        assertEquals("rain tomorrow", words.get(0).url);
    }
}
