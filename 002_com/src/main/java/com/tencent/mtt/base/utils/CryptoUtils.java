package com.tencent.mtt.base.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Encryption of the browser's requests; mode 1 encrypts, any other mode decrypts. */
public class CryptoUtils {
    /**
     * The key the login request's GUID is encrypted with, shared with the login server. The
     * value is not in the program; this placeholder stands for it, as "KEY_HERE" does in ProxyFetcher.
     */
    public static final byte[] LOGIN_KEY = "LOGIN_KEY_HERE!!".getBytes();

    public static byte[] encrypt(byte[] key, byte[] data, int mode) {
        return crypt(key, data, mode);
    }

    /** DES, as the 8-byte keys its callers give it ask. */
    public static byte[] crypt(byte[] key, byte[] data, int mode) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            return des.doFinal(data);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
