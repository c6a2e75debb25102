package com.tencent.mtt.base.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import MTT.DomainWhiteListReq;
import MTT.DomainWhiteListRsp;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.StartProgram;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import servers.WupServer;

/** WupSender posts a request to the WUP server the settings name and hands its callback the decoded reply. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mtt.base.wup.WupSenderTest")
public class WupSenderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WupServer server;
    private final String wup = System.getProperty("wup");

    @After
    public void stop() throws Exception {
        server.stop();
        if (wup == null) {
            System.clearProperty("wup");
        } else {
            System.setProperty("wup", wup);
        }
    }

    @Test
    public void theReplyToARequestReachesItsCallback() throws Exception {
        File data = folder.getRoot();
        Files.write(new File(data, "CMD_DOMAIN_WHITE_LIST.getDomain.json").toPath(), ("{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.DomainWhiteListRsp\", \"code\": 7, \"domainGroups\": {\"3\": [\"test.example\"]}}}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("wup", "http://127.0.0.1:0");
        server = StartProgram.serveWup(data);
        BlockingQueue<Object> replies = new ArrayBlockingQueue<>(2);
        IWUPRequestCallBack callBack = new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
                replies.add(response);
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase request) {
                replies.add(request.getFailedReason());
            }

            @Override
            public android.os.IBinder asBinder() {
                return null;
            }
        };
        WUPRequest request = new WUPRequest("CMD_DOMAIN_WHITE_LIST", "getDomain", callBack);
        request.put("req", new DomainWhiteListReq());
        request.setRequstID(5);
        WupSender.send(request);
        WUPRequest unknown = new WUPRequest("CMD_DOMAIN_WHITE_LIST", "getNothing", callBack);
        unknown.put("req", new DomainWhiteListReq());
        WupSender.send(unknown);

        Object reply = replies.poll(20, TimeUnit.SECONDS);
        assertTrue(String.valueOf(reply), reply instanceof WUPResponseBase);
        WUPResponseBase response = (WUPResponseBase) reply;
        assertEquals(5, response.getRequestId());
        assertEquals(Integer.valueOf(0), response.getReturnCode());
        DomainWhiteListRsp rsp = (DomainWhiteListRsp) response.get("rsp");
        assertEquals(7, rsp.code);
        assertEquals(Arrays.asList("test.example"), rsp.domainGroups.get(3));
        Object failure = replies.poll(20, TimeUnit.SECONDS);
        assertNotNull(failure);
        assertTrue(String.valueOf(failure), String.valueOf(failure).contains("404"));
    }
}
