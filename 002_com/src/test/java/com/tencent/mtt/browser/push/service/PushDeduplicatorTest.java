/*
 * A plain JUnit test with no Android runner. It exercises PushDeduplicator's memory of received
 * payloads, which is bounded by MAX_SEEN. It also covers its store of raw pushes, kept per app id
 * and per message id, and the static record list and helpers of ConnectStat.
 */
package com.tencent.mtt.browser.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.SocketTimeoutException;

import MTT.PushData;

import org.junit.Test;

import com.tencent.mtt.browser.push.RawPushData;

/** A push sent twice is taken once; kept pushes are found by app and message; connection records. */
public class PushDeduplicatorTest
{
    /**
     * A push with only the two keys that the store is searched by.
     */
    private static RawPushData raw(int appId, int msgId)
    {
        RawPushData d = new RawPushData();
        d.appId = appId;
        d.msgId = msgId;
        return d;
    }

    @Test
    public void aRepeatedPushIsRecognised()
    {
        PushDeduplicator dedup = new PushDeduplicator();
        PushData first = new PushData();
        first.payload = "payload-1";
        PushData again = new PushData();
        again.payload = "payload-1";
        assertFalse(dedup.isDuplicate(first));
        dedup.markReceived(first);
        // again is a separate object with an equal payload, so duplicates are found by payload
        // content, not by identity.
        assertTrue(dedup.isDuplicate(again));

        // After MAX_SEEN further payloads are marked, the first one is no longer recognised.
        for (int i = 0; i < PushDeduplicator.MAX_SEEN; i++)
        {
            PushData other = new PushData();
            other.payload = "other-" + i;
            dedup.markReceived(other);
        }
        assertFalse("the oldest is forgotten", dedup.isDuplicate(again));
    }

    @Test
    public void keptPushesAreReplacedAndRemoved()
    {
        PushDeduplicator dedup = new PushDeduplicator();
        dedup.saveRawData(raw(4, 211));
        RawPushData newer = raw(4, 211);
        // A second push with the same app and message id replaces the first, so app 4 keeps one
        // entry, and that entry is newer itself.
        dedup.saveRawData(newer);
        dedup.saveRawData(raw(5, 1));
        assertEquals(1, dedup.getSaved(4).size());
        assertTrue(dedup.getSavedByMsgId(211) == newer);
        // Removing message 211 leaves app 5's push in place.
        dedup.removeByMsgId(211);
        assertNull(dedup.getSavedByMsgId(211));
        assertEquals(1, dedup.getSaved(5).size());
    }

    @Test
    public void connectionRecordsMaskAddressesAndNameErrors()
    {
        // The records are static, so those left by other tests are taken first to start from an
        // empty list.
        ConnectStat.takeRecords();
        // For a dotted address, the last two parts are masked; a host name passes unchanged.
        assertEquals("10.1.*.*", ConnectStat.formatHost("10.1.2.3"));
        assertEquals("push.example", ConnectStat.formatHost("push.example"));
        assertEquals(ConnectStat.ERROR_TIMEOUT, ConnectStat.getErrorCode(new SocketTimeoutException()));
        assertEquals(ConnectStat.ERROR_IO, ConnectStat.getErrorCode(new IOException()));

        ConnectStat.startRecord();
        ConnectStat.setCostTime(12);
        assertEquals(12, ConnectStat.takeRecords().get(0).costTime);
        // takeRecords empties the list, so a second call gets nothing.
        assertTrue(ConnectStat.takeRecords().isEmpty());
    }
}
