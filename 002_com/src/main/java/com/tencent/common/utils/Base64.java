package com.tencent.common.utils;

/** Base64 decoding of standard text. */
public class Base64 {
    /** The bytes of s, or null when it is not Base64. */
    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The bytes as Base64 text with android.util.Base64 flags. */
    public static String encodeToString(byte[] data, int flags) {
        return data == null ? null : android.util.Base64.encodeToString(data, flags);
    }
}
