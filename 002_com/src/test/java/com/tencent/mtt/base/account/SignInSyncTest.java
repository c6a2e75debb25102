package com.tencent.mtt.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.browser.account.AccountWindowTest;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.SyncWordItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Signing in fetches the account's fast links and search words from the server and keeps them on the device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.base.account.SignInSyncTest")
public class SignInSyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final AccountWindowTest steps = new AccountWindowTest();

    @After
    public void stop() throws Exception {
        steps.stop();
    }

    @Test
    public void signingInBringsTheAccountsFastLinksAndSearchWords() throws Exception {
        steps.folder = folder;
        steps.start();
        write("appcenter.getSKeyFastLink.json", "{\"\": 0, \"rsp\": {\"class\": \"MTT.SKeyAppListRsp\", \"key\": \"k1\","
                + " \"comments\": \"c1\", \"links\": [{\"category\": 1, \"uuid\": \"501\", \"title\": \"Synced\","
                + " \"link\": \"https://synced.example/\", \"url\": \"https://synced.example/\"}]}}");
        write("syncdatau.updateSyncData.json", "{\"\": 0, \"rsp\": {\"class\": \"MTT.UpdateSyncURsp\", \"dataMap\": {\"1\":"
                + " {\"ret\": 0, \"timestamp\": 5, \"items\": [{\"serverId\": \"s1\", \"version\": 7, \"data\": {\"entry\":"
                + " {\"url\": \"rain tomorrow\", \"time\": 1700000000}}}]}}}}");
        steps.signIn("12345678", "secret1");
        SnapshotManager links = BrowserEngine.getInstance().getSnapshotManager();
        assertTrue(steps.waitFor(() -> links.getFastLinkCount() == 1));
        assertEquals("https://synced.example/", links.getFilteredItems().get(0).url);
        List<SyncWordItem> words = BrowserEngine.getInstance().getHistoryManager().listSearchLimit(8);
        assertEquals(1, words.size());
        assertEquals("rain tomorrow", words.get(0).url);
    }

    private void write(String name, String json) throws Exception {
        Files.write(new File(steps.data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
