/*
 * Round-trips two novel request structs through JCE bytes. One test checks that each of the eight
 * TerminalInfo constructor arguments reaches its field in the nested info after decoding. The
 * other checks that the content request encodes its key list as it stands at encoding time, not as
 * it was when the request was built.
 */
package MTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.taf.jce.JceInputStream;

import org.junit.Test;

import java.util.ArrayList;

/** The novel token and chapter-content requests as the dispatcher builds and sends them. */
public class NovelRequestStructsTest {
    @Test
    public void aTokenRequestCarriesTheTerminalItSpeaksFor() {
        // The constructor arguments map in order to guid, accountId, kind, version, userAgent,
        // qbId, token and unionId, as the assertions below confirm.
        TerminalGetTokenReq req = new TerminalGetTokenReq(
                new TerminalInfo("guid-1", "qq-9", 2, 700, "UA", "qb-5", "tok", "union"));
        TerminalGetTokenReq got = new TerminalGetTokenReq();
        got.readFrom(new JceInputStream(req.toByteArray()));
        assertEquals("guid-1", got.info.guid);
        assertEquals("qq-9", got.info.accountId);
        assertEquals(2, got.info.kind);
        assertEquals(700, got.info.version);
        assertEquals("UA", got.info.userAgent);
        assertEquals("qb-5", got.info.qbId);
        assertEquals("tok", got.info.token);
        assertEquals("union", got.info.unionId);
    }

    @Test
    public void keysAddedAfterBuildingTheContentRequestAreSent() {
        ArrayList<BookSerialContentKey> keys = new ArrayList<>();
        // The list is handed over while still empty and the key is added afterwards, yet the test
        // expects one key on the wire, so the request must refer to this same list.
        OptContentReq req = new OptContentReq("book-3", 1, keys, true, 1);
        BookSerialContentKey key = new BookSerialContentKey();
        key.serialIndex = 12;
        keys.add(key);
        OptContentReq got = new OptContentReq();
        got.readFrom(new JceInputStream(req.toByteArray()));
        assertEquals("book-3", got.bookId);
        assertEquals(1, got.contentType);
        assertEquals(1, got.keys.size());
        assertEquals(12, got.keys.get(0).serialIndex);
        assertTrue(got.payFlag);
        assertEquals(1, got.preload);
    }
}
