package com.tencent.common.utils;

import java.util.Arrays;

/** Byte array helpers: hex text, Base64 text, comparison, and big-endian length prefixes. */
public class ByteUtils {
    public static String byteToHexString(byte[] bytes) {
        return StringUtils.byteToHexString(bytes);
    }

    public static byte[] hexStringToByte(String hex) {
        return StringUtils.hexStringToByte(hex);
    }

    /** The bytes as Base64 text with the given android.util.Base64 flags. */
    public static String encodeBytes(byte[] bytes, int flags) {
        return bytes == null ? null : android.util.Base64.encodeToString(bytes, flags);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** A stable hash of the string, the same on every run. */
    public static int getHashUUID(String s) {
        return s == null ? 0 : s.hashCode();
    }

    /** Writes a 16-bit value big-endian at offset. */
    public static void Word2Byte(byte[] out, int offset, short value) {
        out[offset] = (byte) (value >> 8);
        out[offset + 1] = (byte) value;
    }

    /** Writes a 32-bit value big-endian at offset. */
    public static void DWord2Byte(byte[] out, int offset, int value) {
        out[offset] = (byte) (value >> 24);
        out[offset + 1] = (byte) (value >> 16);
        out[offset + 2] = (byte) (value >> 8);
        out[offset + 3] = (byte) value;
    }
}
