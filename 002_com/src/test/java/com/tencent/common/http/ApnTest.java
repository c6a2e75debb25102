/*
 * Checks that getType inverts getApnName for types 0 to 4, that a wifi_ name with a suffix maps to
 * APN_WIFI, and that an unknown or null name gives APN_UNKNOWN.
 */
package com.tencent.common.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApnTest {
    @Test
    public void namesMapBackToTypes() {
        for (int t = 0; t <= 4; t++) {
            assertEquals(t, Apn.getType(Apn.getApnName(t)));
        }
        assertEquals(Apn.APN_WIFI, Apn.getType("wifi_00:11:22:33:44:55"));
        assertEquals(Apn.APN_UNKNOWN, Apn.getType("cmwap"));
        assertEquals(Apn.APN_UNKNOWN, Apn.getType(null));
    }
}
