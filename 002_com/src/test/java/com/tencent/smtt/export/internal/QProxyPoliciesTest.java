/*
 * Plain JUnit tests of QProxyPolicies' byte-flag helpers. Each setter returns a new flag with its
 * bit set or cleared.
 */
package com.tencent.smtt.export.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The request's proxy flag: only bit 0x04 sends it through the proxy; the switches have bits of their own. */
public class QProxyPoliciesTest {
    @Test
    public void onlyTheUseBitSendsThroughTheProxy() {
        assertTrue(QProxyPolicies.shouldUseQProxyAccordingToFlag((byte) 0x04));
        // 0x01 | 0x02 | 0x40 = 0x43 sets every switch bit used below but not 0x04, and is refused.
        assertFalse(QProxyPolicies.shouldUseQProxyAccordingToFlag((byte) (0x01 | 0x02 | 0x40)));
    }

    @Test
    public void switchesSetAndClearTheirOwnBitOnly() {
        byte flag = QProxyPolicies.USE_QPROXY;
        flag = QProxyPolicies.setServerSetBit(flag, true);
        flag = QProxyPolicies.setUserSetBit(flag, true);
        flag = QProxyPolicies.setUseChromeNet(flag, true);
        // From USE_QPROXY, the three setters add bits totalling 0x43, giving 0x04 | 0x43 = 0x47.
        assertEquals(0x47, flag);
        flag = QProxyPolicies.setUserSetBit(flag, false);
        // Clearing the user bit takes 0x47 to 0x45, so that switch owns 0x02 and the use bit 0x04
        // stays set.
        assertEquals(0x45, flag);
        assertTrue(QProxyPolicies.shouldUseQProxyAccordingToFlag(flag));
    }
}
