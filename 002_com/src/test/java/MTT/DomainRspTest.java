/*
 * Checks how the domain list reply decodes. A full reply round-trips, and the optional lists left
 * unset stay null. A stream without the required hosts list must fail with JceDecodeException. A
 * stream that carries tags beyond those the assertions read must still yield the known fields.
 */
package MTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The domain list reply: hosts and version are required, the other lists optional. */
public class DomainRspTest {
    @Test
    public void requiredAndOptionalListsRoundTrip() {
        DomainRsp rsp = new DomainRsp();
        rsp.hosts = new ArrayList<>(Arrays.asList("a.example", "b.example"));
        rsp.version = 70000;
        rsp.blockedDomains = new ArrayList<>(Arrays.asList("bad.example"));

        DomainRsp got = new DomainRsp();
        got.readFrom(new JceInputStream(rsp.toByteArray()));

        assertEquals(rsp.hosts, got.hosts);
        assertEquals(70000, got.version);
        assertEquals(rsp.blockedDomains, got.blockedDomains);
        assertNull(got.aliases);
        assertNull(got.extDomains);
    }

    @Test(expected = JceDecodeException.class)
    public void aReplyWithoutItsHostsIsRefused() {
        JceOutputStream out = new JceOutputStream();
        // Only tag 1 is written, so tag 0 is missing when readFrom looks for it; the last test
        // shows that tag 0 carries hosts and tag 1 carries version.
        out.write(5, 1);
        new DomainRsp().readFrom(new JceInputStream(out.toByteArray()));
    }

    @Test
    public void fieldsOfANewerServerAreSkipped() {
        JceOutputStream out = new JceOutputStream();
        out.write(new ArrayList<>(Arrays.asList("a.example")), 0);
        out.write(3, 1);
        // The assertions read only tags 0 and 1, so the string at tag 9 and the whole nested
        // struct at tag 10 must be passed over without disturbing them.
        out.write("unknown to this client", 9);
        DomainRsp nested = new DomainRsp();
        nested.hosts = new ArrayList<>();
        out.write(nested, 10);

        DomainRsp got = new DomainRsp();
        got.readFrom(new JceInputStream(out.toByteArray()));

        assertEquals(Arrays.asList("a.example"), got.hosts);
        assertEquals(3, got.version);
    }
}
