/*
 * Encrypts and decrypts byte arrays with a 16-round TEA block function under a 16-byte key,
 * chaining each block to the one before. encrypt prefixes random padding and salt, appends seven
 * zero bytes, and passes each full 8-byte block through encodeBlock. decrypt reverses this,
 * walking blocks with readNextBlock and rejecting input whose trailing bytes do not come out zero.
 * All working state lives in instance fields that each public call resets, so concurrent calls on
 * one instance would share it.
 */
package com.tencent.mtt.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

public class TeaCipher {
    private byte[] plainBlock;
    private byte[] prevBlock;
    private byte[] output;
    private byte[] key;
    private boolean firstBlock = true;
    private int prevBlockPos;
    private int outPos;

    private int consumed;
    private int round;
    private int blockIndex;
    private Random random = new SecureRandom();

    /**
     * Reads up to 8 bytes big-endian from start. With num 4, as every caller here passes, the
     * value fits in 32 bits and comes back unsigned: bytes 0xFF,0x00,0x00,0x01 give 0xFF000001,
     * not a negative number. With more bytes the last line ORs the high 32 bits onto the low 32.
     */
    public static long bytesToLong(byte[] bytes, int start, int num) {
        long r;
        int i;

        r = 0;
        int n = num > 8 ? start + 8 : start + num;
        for (i = start; i < n; i++) {
            r <<= 8;
            r |= (bytes[i] & (0xFF));
        }
        return (r & 0xFFFFFFFFL) | (r >>> 32);
    }

    /**
     * XORs plainBlock with the previous ciphertext block, or with the zeroed prevBlock for the
     * first block, and encrypts it into output. The result is then XORed with the previous
     * pre-encryption block, and the XORed input is kept in prevBlock for the next call.
     */
    private void encodeBlock() {
        for (blockIndex = 0; blockIndex < 8; blockIndex++) {
            if (firstBlock)
                plainBlock[blockIndex] ^= prevBlock[blockIndex];
            else
                plainBlock[blockIndex] ^= output[prevBlockPos + blockIndex];
        }
        System.arraycopy(encryptBlock(plainBlock), 0, output, outPos, 8);

        for (blockIndex = 0; blockIndex < 8; blockIndex++)
            output[outPos + blockIndex] ^= prevBlock[blockIndex];

        System.arraycopy(plainBlock, 0, prevBlock, 0, 8);

        prevBlockPos = outPos;
        outPos += 8;
        blockIndex = 0;
        firstBlock = false;
    }

    private byte[] encryptBlock(byte[] inputData) {
        try {
            byte[] in = inputData;
            int size = 0;
            long x0 = bytesToLong(in, size, 4);
            long x1 = bytesToLong(in, size + 4, 4);
            long y0 = bytesToLong(key, 0, 4);
            long y1 = bytesToLong(key, 4, 4);
            long y2 = bytesToLong(key, 8, 4);
            long y3 = bytesToLong(key, 12, 4);
            // Masking to 32 bits after each addition emulates unsigned 32-bit arithmetic in a
            // long; the key must hold at least 16 bytes.
            long sum = 0, delta = 0x9E3779B9 & 0xffffffffl;
            for (int n = 16; n-- > 0; ) {
                sum += delta;
                sum = sum & 0xffffffffl;
                x0 += ((x1 << 4) + y0) ^ (x1 + sum) ^ ((x1 >>> 5) + y1);
                x0 = x0 & 0xffffffffl;
                x1 += ((x0 << 4) + y2) ^ (x0 + sum) ^ ((x0 >>> 5) + y3);
                x1 = x1 & 0xffffffffl;
            }
            ByteArrayOutputStream bo = new ByteArrayOutputStream(8);
            DataOutputStream os = new DataOutputStream(bo);
            // Writes x0 then x1 big-endian, so the 8 output bytes mirror the layout bytesToLong
            // read.
            os.writeInt((int) x0);
            os.writeInt((int) x1);
            os.close();
            return bo.toByteArray();
        } catch (IOException e) {
        }
        return null;
    }

    private byte[] decryptBlock(byte[] inputData, int start) {
        try {
            byte[] in = inputData;
            int size = start;

            long x0 = bytesToLong(in, size, 4);
            long x1 = bytesToLong(in, size + 4, 4);
            long y0 = bytesToLong(key, 0, 4);
            long y1 = bytesToLong(key, 4, 4);
            long y2 = bytesToLong(key, 8, 4);
            long y3 = bytesToLong(key, 12, 4);
            // 16 轮 delta 累加后的值
            long sum = 0xE3779B90 & 0xffffffffl;
            long delta = 0x9E3779B9 & 0xffffffffl;
            // Runs the rounds of encryptBlock backwards: x1 is undone before x0, and sum steps
            // down by delta after each round, ending at 0.
            for (int n = 16; n-- > 0; ) {
                x1 -= ((x0 << 4) + y2) ^ (x0 + sum) ^ ((x0 >>> 5) + y3);
                x1 = x1 & 0xffffffffL;
                x0 -= (((x1 << 4) + y0) ^ (x1 + sum) ^ ((x1 >>> 5) + y1));
                x0 = x0 & 0xffffffffL;
                sum -= delta;
                sum = sum & 0xffffffffL;

            }

            ByteArrayOutputStream bo = new ByteArrayOutputStream(8);
            DataOutputStream os = new DataOutputStream(bo);

            os.writeInt((int) x0);
            os.writeInt((int) x1);
            os.close();
            return bo.toByteArray();
        } catch (IOException e) {
        }
        return null;
    }

    private int nextRandom() {
        return random.nextInt();
    }

    /**
     * XORs the next 8 ciphertext bytes into the last decrypted block and decrypts the result into
     * prevBlock. When consumed + blockIndex reaches len it returns true early, so the end of input
     * is never read past. False comes only from a failed block decryption.
     */
    private boolean readNextBlock(byte[] inputData, int start, int len) {
        for (blockIndex = 0; blockIndex < 8; blockIndex++) {
            if ((consumed + blockIndex) >= len)
                return true;
            prevBlock[blockIndex] ^= inputData[start + outPos + blockIndex];
        }

        prevBlock = decryptFromStart(prevBlock);
        if (prevBlock == null)
            return false;

        consumed += 8;
        outPos += 8;
        blockIndex = 0;
        return true;
    }

    private byte[] decryptFromStart(byte[] inputBuffer) {
        return this.decryptBlock(inputBuffer, 0);
    }

    public byte[] decrypt(byte[] inputBuffer, int start, int len, byte[] secret) {
        prevBlockPos = 0;
        outPos = 0;

        key = secret;
        // This zero array serves as the previous ciphertext block for the first block, matching
        // the zeroed prevBlock that encrypt starts from.
        byte[] in = new byte[start + 8];
        int pos = start;
        if ((len % 8) != 0 || len < 16) {
            return null;
        }
        prevBlock = this.decryptBlock(inputBuffer, pos);
        // The low three bits of the first decrypted byte give the pad length, and count is the
        // plaintext length. Example: len 16 with pad 1 gives count 16 - 1 - 10 = 5.
        blockIndex = prevBlock[0] & 7;
        int count = len - blockIndex - 10;
        if (count < 0) {
            return null;
        }
        for (int i = pos; i < in.length; i++) {
            in[i] = 0;
        }
        output = new byte[count];
        prevBlockPos = 0;
        outPos = 8;
        consumed = 8;
        // Moves past the header byte and the pad bytes; the next loop then skips two salt bytes,
        // reading a new block whenever the index reaches 8.
        blockIndex++;

        for (round = 1; round <= 2; ) {
            if (blockIndex < 8) {
                blockIndex++;
                round++;
            }
            if (blockIndex == 8) {
                if (!readNextBlock(inputBuffer, start, len))
                    return null;
                in = inputBuffer;
            }
        }

        int dstOffset = 0;
        while (count != 0) {
            if (blockIndex < 8) {
                // Each plaintext byte is the decrypted byte XOR the matching byte of the previous
                // ciphertext block, which is zeros while still in the first block.
                output[dstOffset++] = (byte) (prevBlock[blockIndex] ^ in[start + prevBlockPos + blockIndex]);
                count--;
                blockIndex++;
            }

            if (blockIndex == 8) {
                // Before reading on, prevBlockPos moves to the ciphertext block just consumed, so
                // the next block is XORed against it.
                prevBlockPos = outPos - 8;
                if (!readNextBlock(inputBuffer, start, len))
                    return null;
                in = inputBuffer;
            }
        }

        // The last seven bytes must decrypt to the zeros encrypt appended; any other value, as
        // from a wrong key or damaged input, makes decrypt return null.
        for (round = 1; round < 8; ) {
            if (blockIndex < 8) {
                if ((prevBlock[blockIndex] ^ in[start + prevBlockPos + blockIndex]) != 0)
                    return null;
                blockIndex++;
            }

            if (blockIndex == 8) {
                prevBlockPos = outPos;
                if (!readNextBlock(inputBuffer, start, len))
                    return null;
                in = inputBuffer;
            }
            round++;
        }
        return output;
    }

    public byte[] decrypt(byte[] inputBuffer, byte[] secret) {
        return this.decrypt(inputBuffer, 0, inputBuffer.length, secret);
    }

    public byte[] encrypt(byte[] inputBuffer, int start, int len, byte[] secret) {
        plainBlock = new byte[8];
        prevBlock = new byte[8];
        blockIndex = 1;
        round = 0;
        prevBlockPos = 0;
        outPos = 0;
        key = secret;
        firstBlock = true;
        // The pad length makes the total a multiple of 8: 1 header byte, pad random bytes, 2 salt
        // bytes, the data and 7 zero bytes. Example: len 5 gives (5+10)%8 = 7, so pad 1 and 16
        // output bytes.
        blockIndex = (len + 10) % 8;
        if (blockIndex != 0)
            blockIndex = 8 - blockIndex;
        output = new byte[len + blockIndex + 10];
        // The upper five bits are random; the low three carry the pad length that decrypt reads
        // back.
        plainBlock[0] = (byte) ((nextRandom() & 0xf8) | blockIndex);
        for (int i = 1; i <= blockIndex; i++) {
            plainBlock[i] = (byte) (nextRandom() & 0xff);
        }

        blockIndex += 1;
        for (int i = 0; i < 8; i++) {
            prevBlock[i] = 0;
        }

        // Adds two random salt bytes, encoding a block whenever eight bytes are filled.
        for (round = 1; round <= 2; ) {
            if (blockIndex < 8) {
                plainBlock[blockIndex++] = (byte) (nextRandom() & 0xff);
                round++;
            }
            if (blockIndex == 8)
                encodeBlock();
        }

        int srcoffset = start;

        while (len > 0) {
            if (blockIndex < 8) {
                plainBlock[blockIndex++] = inputBuffer[srcoffset++];
                len--;
            }

            if (blockIndex == 8)
                encodeBlock();
        }

        // Appends seven zero bytes for decrypt to verify; because of the pad length, the last of
        // them completes the final block.
        for (round = 1; round <= 7; ) {
            if (blockIndex < 8) {
                plainBlock[blockIndex++] = 0;
                round++;
            }

            if (blockIndex == 8)
                encodeBlock();
        }
        return output;
    }

    public byte[] encrypt(byte[] inputBuffer, byte[] secret) {
        return this.encrypt(inputBuffer, 0, inputBuffer.length, secret);
    }

}
