/*
 * Checks that ByteCipher output differs from the plaintext, that Decipher with the same key
 * restores it, and that a different key yields null or other bytes.
 */
package com.tencent.mtt.base.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class ByteCipherTest {
    @Test
    public void theConstructorKeyEncryptsAndDecrypts() {
        byte[] key = "0123456789abcdef".getBytes();
        byte[] plain = "push message".getBytes();
        byte[] sealed = new ByteCipher(key).encrypt(plain);
        assertFalse(Arrays.equals(plain, sealed));
        assertArrayEquals(plain, new Decipher(key).decrypt(sealed));
        byte[] other = new Decipher("fedcba9876543210".getBytes()).decrypt(sealed);
        assertFalse(other != null && Arrays.equals(plain, other));
    }
}
