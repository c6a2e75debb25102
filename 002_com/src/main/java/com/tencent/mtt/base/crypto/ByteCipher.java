package com.tencent.mtt.base.crypto;

import com.tencent.mtt.base.utils.TeaCipher;

/** TEA encryption with the key given once, in the constructor. */
public class ByteCipher {
    private final byte[] mKey;

    public ByteCipher(byte[] key) {
        this.mKey = key;
    }

    public byte[] encrypt(byte[] data) {
        return data == null ? null : new TeaCipher().encrypt(data, mKey);
    }

    /** The plain bytes, or null when data was not encrypted with this key. */
    public byte[] decrypt(byte[] data) {
        return data == null ? null : new TeaCipher().decrypt(data, mKey);
    }
}
