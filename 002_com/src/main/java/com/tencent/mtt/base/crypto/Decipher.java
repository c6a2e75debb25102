package com.tencent.mtt.base.crypto;

/** Decrypts with the key given in the constructor (see ByteCipher). */
public class Decipher extends ByteCipher {
    public Decipher(byte[] key) {
        super(key);
    }
}
