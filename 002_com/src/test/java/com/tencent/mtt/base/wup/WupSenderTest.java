/*
 * Checks one round trip through WupSender against a local WUP server that answers from registered
 * JSON replies. A request that has a registered reply reaches onWUPTaskSuccess with its decoded
 * response, and a request with no reply reaches onWUPTaskFail. Both requests share one callback
 * that feeds a queue, and the test reads that queue with a timeout because the results come in on
 * other threads.
 */
package com.tencent.mtt.base.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import MTT.DomainWhiteListReq;
import MTT.DomainWhiteListRsp;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.WupReplies;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * WupSender posts a request to the WUP server the settings name and hands its callback the decoded reply. The settings
 * live as long as the process, so the test runs in a sandbox of its own (the config below gives it one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mtt.base.wup.WupSenderTest")
public class WupSenderTest {
    @Rule
    public WupReplies folder = new WupReplies();

    @Test
    public void theReplyToARequestReachesItsCallback() throws Exception {
        // The reply is keyed by servant and function name. Its domain group key "3" comes back as
        // the integer key 3, which the last checks read.
        folder.reply("CMD_DOMAIN_WHITE_LIST.getDomain", "{\"\": 0, \"rsp\": {\"class\":"
                + " \"MTT.DomainWhiteListRsp\", \"code\": 7, \"domainGroups\": {\"3\": [\"test.example\"]}}}");
        folder.serve();
        // A capacity of two matches the two requests sent, and add would throw if a third result
        // arrived.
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
        // The id 5 is expected back on the response, which ties the reply to this request.
        request.setRequstID(5);
        WupSender.send(request);
        // No reply is registered for getNothing, so the server answers 404 and the callback's fail
        // path queues the failure reason.
        WUPRequest unknown = new WUPRequest("CMD_DOMAIN_WHITE_LIST", "getNothing", callBack);
        unknown.put("req", new DomainWhiteListReq());
        WupSender.send(unknown);

        // Each poll waits at most 20 seconds. A null here fails the instanceof check with "null"
        // as its message.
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
