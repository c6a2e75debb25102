/*
 * Round-trips the video discovery request and reply through JCE encoding and decoding. The shared
 * readBack helper encodes a struct with toByteArray and decodes those bytes into a fresh instance,
 * so each test only builds a value and compares its fields. The cases cover a map of named video
 * lists, a reply with nothing set, and a request carrying a location's raw bytes.
 */
package MTT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** The video radar's reply: groups of videos by name, read back from the wire as they were sent. */
public class DiscoveryVideoRspTest {
    /**
     * Fills the given instance and returns it, so a caller passes a new, empty struct of the same
     * type as the one it sent.
     */
    private static <T extends JceStruct> T readBack(JceStruct sent, T into) {
        into.readFrom(new JceInputStream(sent.toByteArray()));
        return into;
    }

    @Test
    public void groupsOfVideosSurviveTheWire() {
        GeoVideoInfo video = new GeoVideoInfo();
        video.title = "Street band";
        video.url = "http://video.example/1";
        video.type = 3;
        ArrayList<GeoVideoInfo> nearby = new ArrayList<>();
        nearby.add(video);
        DiscoveryVideoRsp rsp = new DiscoveryVideoRsp();
        rsp.videoGroups = new HashMap<>();
        rsp.videoGroups.put("nearby", nearby);
        // An empty list under its own key must come back as a present entry of size zero, not
        // vanish from the map, which is why the map size is expected to be 2.
        rsp.videoGroups.put("empty", new ArrayList<GeoVideoInfo>());
        rsp.message = "ok";

        DiscoveryVideoRsp got = readBack(rsp, new DiscoveryVideoRsp());

        assertEquals("ok", got.message);
        assertEquals(2, got.videoGroups.size());
        assertEquals(0, got.videoGroups.get("empty").size());
        GeoVideoInfo back = got.videoGroups.get("nearby").get(0);
        assertEquals("Street band", back.title);
        assertEquals("http://video.example/1", back.url);
        assertEquals(3, back.type);
    }

    @Test
    public void nullFieldsAreLeftOutAndReadBackAsNull() {
        DiscoveryVideoRsp sent = new DiscoveryVideoRsp();
        sent.message = null;
        DiscoveryVideoRsp got = readBack(sent, new DiscoveryVideoRsp());

        // With no field set, both fields are expected to decode as null rather than as an empty
        // map or string.
        assertNull(got.videoGroups);
        assertNull(got.message);
    }

    @Test
    public void theRequestCarriesItsLocation() {
        DiscoveryVideoReq req = new DiscoveryVideoReq();
        req.query = "music";
        req.location = new GeoCoordinate();
        req.location.data = new byte[] {1, 2, 3};

        DiscoveryVideoReq got = readBack(req, new DiscoveryVideoReq());

        assertEquals("music", got.query);
        assertEquals(3, got.location.data.length);
        assertEquals(3, got.location.data[2]);
    }
}
