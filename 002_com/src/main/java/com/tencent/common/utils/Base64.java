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
}
