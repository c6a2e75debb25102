package com.tencent.smtt.export.internal;

/**
 * Stand-in for the X5 web engine's QProxyPolicies: the bits of the one-byte proxy flag a request carries. Bit 0x04 means
 * "send through the proxy"; the server switch, the user switch and the Chromium stack are stamped in bits of their own.
 */
public class QProxyPolicies {

    public static final byte USE_QPROXY = 0x04;
    public static final byte SERVER_SET = 0x01;
    public static final byte USER_SET = 0x02;
    public static final byte USE_CHROME_NET = 0x40;

    public static boolean shouldUseQProxyAccordingToFlag(byte flag) {
        return (flag & USE_QPROXY) != 0;
    }

    public static byte setServerSetBit(byte flag, boolean set) {
        return setBit(flag, SERVER_SET, set);
    }

    public static byte setUserSetBit(byte flag, boolean set) {
        return setBit(flag, USER_SET, set);
    }

    public static byte setUseChromeNet(byte flag, boolean set) {
        return setBit(flag, USE_CHROME_NET, set);
    }

    private static byte setBit(byte flag, byte bit, boolean set) {
        return (byte) (set ? flag | bit : flag & ~bit);
    }
}
