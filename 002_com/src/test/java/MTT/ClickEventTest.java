/*
 * Checks that an OpenPushEvent, encoded to bytes and carried as a ClickEvent's data, decodes in
 * two steps. The ClickEvent is read from its own bytes first, then the OpenPushEvent is read from
 * the recovered data.
 */
package MTT;

import static org.junit.Assert.assertEquals;

import com.qq.taf.jce.JceInputStream;

import org.junit.Test;

/** A push tip's click carries its event, an OpenPushEvent, as bytes inside the ClickEvent. */
public class ClickEventTest {
    @Test
    public void theOpenPushEventInsideAClickSurvivesTheWire() {
        OpenPushEvent open = new OpenPushEvent(1234, 0x80, 7, null);
        ClickEvent click = new ClickEvent(7, open.toByteArray(), null);

        ClickEvent gotClick = new ClickEvent();
        gotClick.readFrom(new JceInputStream(click.toByteArray()));
        OpenPushEvent gotOpen = new OpenPushEvent();
        gotOpen.readFrom(new JceInputStream(gotClick.data));

        assertEquals(7, gotClick.type);
        assertEquals(1234, gotOpen.appId);
        assertEquals(0x80, gotOpen.flag);
        assertEquals(7, gotOpen.pushParam);
        // The extra was sent as null but is expected back as an empty string.
        assertEquals("", gotOpen.pushExtra);
    }
}
