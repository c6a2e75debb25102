package com.tencent.mtt.base.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.WupReplies;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.security.SecurityRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * The program's first start asks for the domain whitelist and the JS API whitelist; their replies decide which pages
 * the page APIs trust. The settings live as long as the process, so each test runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WhitelistReplyTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.base.wup.WhitelistReplyTest")
    public void theRepliesListTheTrustedDomainsAndApis() throws Exception {
        folder.reply("CMD_DOMAIN_WHITE_LIST.getDomain", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.DomainWhiteListRsp\", \"code\": 7, \"domainGroups\": {\"0\": [\"a.example\", \"b.example\"],"
                + " \"19\": [\"t.example\"]}}}");
        folder.reply("jsapi.getWhitelistData", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.JSApiGetWhitelistRsp\", \"version\": 3, \"items\": [{\"api\": \"x5mtt.share\","
                + " \"domains\": [\"s.example\"]}]}}");
        folder.serve();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        WupConfig config = UserAgentUtils.getWupManager();
        try {
            StartProgram.run("https://example.com/", folder.newFile("start.png"));
            for (int i = 0; i < 300 && (config.getList0().isEmpty() || config.getJsApiList().isEmpty()); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        } finally {
            System.setOut(out);
        }

        // the JS API request carries the device's key, as the server (the stand-in's log) sees it
        assertTrue(log.toString().contains("JSApiGetWhitelistReq{userBase=MTT.CommUserBase{deviceKey=16 bytes"));
        assertEquals(Arrays.asList("a.example", "b.example"), config.getList0());
        assertEquals(7, config.getConfigVersion());
        SecurityRecord security = BrowserEngine.getInstance().getSecurityManager();
        assertTrue(security.isUrlAllowed("https://m.t.example/page"));
        assertEquals(1, security.getUrlPermission("https://m.s.example/page", "x5mtt.share"));
        assertEquals(0, security.getUrlPermission("https://m.s.example/page", "x5mtt.getQCookie"));
        assertEquals(0, security.getUrlPermission("https://example.com/", "x5mtt.share"));
    }

    /** A verify the server doesn't answer (no such service) still lets the start log in, as a verified one does. */
    @Test
    @Config(instrumentedPackages = "com.tencent.mtt.base.wup.WhitelistReplyTest.unverified")
    public void theStartLogsInWhenTheVerifyFails() throws Exception {
        folder.reply("login.login", "{\"\": 0, \"stLRsp\": {\"class\": \"MTT.LoginRsp\", \"loginResult\": \"t1\"}}");
        folder.serve();
        StartProgram.run("https://example.com/", folder.newFile("start.png"));
        WupConfig config = UserAgentUtils.getWupManager();
        for (int i = 0; i < 300 && config.getAuthToken().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertEquals("t1", config.getAuthToken());
    }
}
