/*
 * Checks how a YiyaReq comes back from its JCE bytes. A filled request is written with toByteArray
 * and read into a new one, keeping its GUID, numbers, voice data, strings and nested terminal
 * request, while fields left null stay null. Reading empty input shows what a reused request
 * keeps.
 */
package TIRI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.taf.jce.JceInputStream;

import org.junit.Test;

/** The voice request as the recognizer server reads it. */
public class YiyaReqTest {
    @Test
    public void voiceRequestWithItsWakeUpRequestRoundTrips() {
        YiyaReq req = new YiyaReq(new byte[] {9, 8}, 2, 1, 16000, 3, new byte[300], null,
                new YiyaTerminalReq(4, 5, new byte[] {7}), "QUA", "IMEI", "pkg", null);

        YiyaReq got = new YiyaReq();
        got.readFrom(new JceInputStream(req.toByteArray()));

        assertArrayEquals(new byte[] {9, 8}, got.vcGUID);
        assertEquals(2, got.iVersion);
        assertEquals(16000, got.eRate);
        assertEquals(3, got.eCompressCode);
        assertEquals(300, got.vcData.length);
        // vcParam and vcOtherGUID were passed as null, so they are absent from the bytes and read
        // back as null.
        assertNull(got.vcParam);
        assertEquals(4, got.stTermReq.iScene);
        assertEquals(5, got.stTermReq.iCmd);
        assertArrayEquals(new byte[] {7}, got.stTermReq.vcParam);
        assertEquals("QUA", got.sQUA);
        assertEquals("pkg", got.sPkgName);
        assertNull(got.vcOtherGUID);
    }

    @Test
    public void absentNumbersKeepWhatAReusedRequestHeld() {
        YiyaReq reused = new YiyaReq();
        reused.iVersion = 6;
        reused.sQUA = "old";
        // Empty input carries no tags, so the int keeps 6 while the string and the nested struct
        // end up null.
        reused.readFrom(new JceInputStream(new byte[0]));

        assertEquals(6, reused.iVersion);
        assertNull(reused.sQUA);
        assertNull(reused.stTermReq);
    }
}
