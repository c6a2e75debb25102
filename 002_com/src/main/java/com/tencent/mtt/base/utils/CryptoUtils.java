package com.tencent.mtt.base.utils;

/** TEA encryption of the browser's requests; mode 1 encrypts, any other mode decrypts. */
public class CryptoUtils {
    /**
     * The key the login request's GUID is encrypted with, shared with the login server. The
     * value is not in the program; this placeholder stands for it, as "KEY_HERE" does in ProxyFetcher.
     */
    public static final byte[] LOGIN_KEY = "LOGIN_KEY_HERE!!".getBytes();

    public static byte[] encrypt(byte[] key, byte[] data, int mode) {
        return crypt(key, data, mode);
    }

    public static byte[] crypt(byte[] key, byte[] data, int mode) {
        if (key == null || data == null) {
            return null;
        }
        TeaCipher tea = new TeaCipher();
        return mode == 1 ? tea.encrypt(data, key) : tea.decrypt(data, key);
    }
}
