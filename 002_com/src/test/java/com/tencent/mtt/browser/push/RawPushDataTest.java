/*
 * Writes a RawPushData to a Parcel and reads it back through CREATOR. It checks the fields that
 * come back and how isExpired depends on receiveTime and expireSeconds.
 */
package com.tencent.mtt.browser.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push as the service hands it to the app: its parcel form and its expiry. */
@RunWith(RobolectricTestRunner.class)
public class RawPushDataTest
{
    @Test
    public void aParcelledPushComesBackWholeAndExpiresByItsOwnClock()
    {
        RawPushData data = new RawPushData();
        data.msgId = 5;
        data.channel = 2;
        data.appId = 2001;
        data.msgData = new byte[] {1, 2};
        data.content = "text";
        // Received 61 s ago with a 60 s lifetime, so the push is 1 s past its expiry.
        data.receiveTime = System.currentTimeMillis() - 61000L;
        data.expireSeconds = 60;
        data.displayType = 1;
        data.flags = 4;

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, CREATOR would read from the end of the written data.
        parcel.setDataPosition(0);
        RawPushData copy = RawPushData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2001, copy.appId);
        assertEquals(2, copy.channel);
        assertArrayEquals(new byte[] {1, 2}, copy.msgData);
        assertEquals("text", copy.content);
        assertEquals(4, copy.flags);
        // isImmediate is true for this push, which has displayType 1 and flags 4.
        assertTrue(copy.isImmediate());
        assertTrue(copy.isExpired());

        // A 120 s lifetime has not run out at 61 s.
        copy.expireSeconds = 120;
        assertFalse(copy.isExpired());
        // A negative lifetime means the push does not expire.
        copy.expireSeconds = -1;
        assertFalse(copy.isExpired());
    }
}
