/*
 * Encodes WUPRequest objects to bytes, decodes them into a UniPacket and checks the servant,
 * function, request id and named params. It then builds replies as UniPackets and reads them
 * through WUPResponse. The decode helper gives the same byte round trip in both directions.
 */
package com.tencent.mtt.base.wup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import MTT.DomainWhiteListReq;

import com.qq.jce.wup.UniPacket;

import org.junit.Test;

/** A WUP request is sent as a UniPacket; the reply is read through WUPResponse. */
public class WUPRequestTest {
    /**
     * Parses encoded bytes into a fresh UniPacket, so tests read what the bytes actually carry.
     */
    private static UniPacket decode(byte[] data) {
        UniPacket packet = new UniPacket();
        packet.decode(data);
        return packet;
    }

    @Test
    public void requestParamsReachTheServerUnderTheirNames() {
        WUPRequest request = new WUPRequest("CMD_DOMAIN_WHITE_LIST", "getDomain");
        DomainWhiteListReq req = new DomainWhiteListReq();
        req.type = 1;
        req.domain = "ua";
        request.put("req", req);
        request.put("version", 3);

        // The argument 11 becomes the packet's request id when no id was set on the request.
        UniPacket sent = decode(request.getPostDataFromWUPRequest(11));

        assertEquals("CMD_DOMAIN_WHITE_LIST", sent.getServantName());
        assertEquals("getDomain", sent.getFuncName());
        assertEquals(11, sent.getRequestId());
        DomainWhiteListReq got = sent.get("req");
        assertEquals(1, got.type);
        assertEquals("ua", got.domain);
        assertEquals(Integer.valueOf(3), sent.get("version"));
    }

    @Test
    public void anIdSetOnTheRequestWinsOverTheSequenceNumber() {
        WUPRequest request = new WUPRequest("login", "login");
        // With setRequstID(41) the encoded id is 41, even though 11 is passed.
        request.setRequstID(41);
        request.put("stLReq", new DomainWhiteListReq());

        assertEquals(41, decode(request.getPostDataFromWUPRequest(11)).getRequestId());
    }

    @Test
    public void aRequestWithoutServantCannotBeEncoded() {
        // A request built without servant or function encodes to null rather than bytes.
        assertNull(new WUPRequest().getPostDataFromWUPRequest(1));
    }

    @Test
    public void theReturnCodeDecidesSuccess() {
        UniPacket reply = new UniPacket();
        reply.setServantName("bindrelation");
        reply.setFuncName("verifyBindInfo");
        // The value under the empty key is read as the return code; 1013 makes isSuccess false.
        reply.put("", 1013);
        WUPResponse failed = new WUPResponse(decode(reply.encode()));

        assertEquals(Integer.valueOf(1013), failed.getReturnCode());
        assertFalse(failed.isSuccess());
        assertEquals("verifyBindInfo", failed.getFuncName());

        UniPacket plain = new UniPacket();
        plain.setServantName("proxyip");
        plain.setFuncName("getIPListByRouter");
        plain.put("rsp", new DomainWhiteListReq());
        WUPResponse ok = new WUPResponse(decode(plain.encode()));

        // Without that key the return code is null and the reply counts as a success; a key that
        // is not in the packet reads as null.
        assertNull(ok.getReturnCode());
        assertTrue(ok.isSuccess());
        assertNull(ok.get("missing"));
    }
}
