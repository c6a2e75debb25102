// Stand-in for the sound-share (chirp) native codec library that com.tencent.JNICall binds: a plain
// Java acoustic modem. A message is sent as 25 ms tones at 44100 Hz, one of 16 tones per 4 bits,
// after a two-tone start marker: type id, length, UTF-8 text, checksum.
package com.tencent;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class JNICall {
    static final int SAMPLE_RATE = 44100;
    /** Samples per tone (25 ms). */
    static final int SYMBOL = 1102;
    static final double MARKER_HZ = 1500;
    static final double BASE_HZ = 2000;
    static final double STEP_HZ = 200;
    static final int MAX_BYTES = 255;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final Map<Long, Codec> codecs = new HashMap<Long, Codec>();
    private static long nextHandle = 1;

    private static class Codec {
        int typeId = 1;
        short[] encoded;
        short[] pending = new short[0];
        String decoded;
        int decodedType;
    }

    private static synchronized Codec codec(long handle) {
        Codec c = codecs.get(handle);
        if (c == null) {
            throw new IllegalStateException("no chirp codec " + handle);
        }
        return c;
    }

    public synchronized long CreateQChirp() {
        long handle = nextHandle++;
        codecs.put(handle, new Codec());
        return handle;
    }

    public synchronized void ReleaseQChirp(long handle) {
        codecs.remove(handle);
    }

    public void SetChirpTypeId(long handle, int typeId) {
        codec(handle).typeId = typeId;
    }

    public int GetChirpTypeId(long handle) {
        return codec(handle).decodedType;
    }

    /** Turns text into the tones that GetAudioSamples returns. */
    public void EncodeQChirp(long handle, String text) {
        Codec c = codec(handle);
        byte[] body = (text == null ? "" : text).getBytes(UTF8);
        int length = Math.min(body.length, MAX_BYTES);
        byte[] frame = new byte[length + 3];
        frame[0] = (byte) c.typeId;
        frame[1] = (byte) length;
        System.arraycopy(body, 0, frame, 2, length);
        frame[length + 2] = checksum(frame, length + 2);
        short[] out = new short[(2 + frame.length * 2) * SYMBOL];
        tone(out, 0, MARKER_HZ);
        tone(out, 1, MARKER_HZ);
        for (int i = 0; i < frame.length; i++) {
            tone(out, 2 + i * 2, BASE_HZ + ((frame[i] >> 4) & 0xf) * STEP_HZ);
            tone(out, 3 + i * 2, BASE_HZ + (frame[i] & 0xf) * STEP_HZ);
        }
        c.encoded = out;
    }

    public short[] GetAudioSamples(long handle) {
        return codec(handle).encoded;
    }

    /**
     * Adds recorded samples; a message found in what was heard so far is kept for
     * GetDecodeString. Samples of a message still arriving wait for the next call.
     */
    public void DecodeQChirp(long handle, short[] samples) {
        Codec c = codec(handle);
        short[] all = new short[c.pending.length + samples.length];
        System.arraycopy(c.pending, 0, all, 0, c.pending.length);
        System.arraycopy(samples, 0, all, c.pending.length, samples.length);
        int keepFrom = Math.max(0, all.length - 2 * SYMBOL);
        for (int p = 0; p + 2 * SYMBOL <= all.length; p += SYMBOL / 8) {
            if (!dominant(all, p, MARKER_HZ) || !dominant(all, p + SYMBOL, MARKER_HZ)) {
                continue;
            }
            int start = align(all, p);
            int dataStart = start + 2 * SYMBOL;
            if (dataStart + 4 * SYMBOL > all.length) {
                keepFrom = start;
                break;
            }
            int length = readByte(all, dataStart + 2 * SYMBOL);
            int frameLength = length + 3;
            if (dataStart + frameLength * 2 * SYMBOL > all.length) {
                keepFrom = start;
                break;
            }
            byte[] frame = new byte[frameLength];
            for (int i = 0; i < frameLength; i++) {
                frame[i] = (byte) readByte(all, dataStart + i * 2 * SYMBOL);
            }
            if (frame[frameLength - 1] == checksum(frame, frameLength - 1)) {
                c.decoded = new String(frame, 2, length, UTF8);
                c.decodedType = frame[0];
                keepFrom = dataStart + frameLength * 2 * SYMBOL;
                break;
            }
        }
        short[] rest = new short[all.length - keepFrom];
        System.arraycopy(all, keepFrom, rest, 0, rest.length);
        c.pending = rest;
    }

    /** The message last found, once; null when none was found since. */
    public String GetDecodeString(long handle) {
        Codec c = codec(handle);
        String text = c.decoded;
        c.decoded = null;
        return text;
    }

    static byte checksum(byte[] frame, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += frame[i] & 0xff;
        }
        return (byte) sum;
    }

    private static void tone(short[] out, int symbol, double hz) {
        int offset = symbol * SYMBOL;
        for (int i = 0; i < SYMBOL; i++) {
            out[offset + i] = (short) (16000 * Math.sin(2 * Math.PI * hz * (offset + i) / SAMPLE_RATE));
        }
    }

    /** Power of one frequency over n samples from offset (Goertzel). */
    private static double power(short[] s, int offset, int n, double hz) {
        double coeff = 2 * Math.cos(2 * Math.PI * hz / SAMPLE_RATE);
        double q1 = 0, q2 = 0;
        for (int i = 0; i < n; i++) {
            double q0 = coeff * q1 - q2 + s[offset + i];
            q2 = q1;
            q1 = q0;
        }
        return q1 * q1 + q2 * q2 - coeff * q1 * q2;
    }

    /** Whether the tone holds most of the window's energy. */
    private static boolean dominant(short[] s, int offset, double hz) {
        double energy = 0;
        for (int i = 0; i < SYMBOL; i++) {
            energy += (double) s[offset + i] * s[offset + i];
        }
        return energy > 0 && power(s, offset, SYMBOL, hz) > 0.25 * energy * SYMBOL / 2;
    }

    /** The start where the two marker tones fill the window best. */
    private static int align(short[] s, int from) {
        int best = from;
        double bestPower = -1;
        for (int p = from; p <= from + SYMBOL && p + 2 * SYMBOL <= s.length; p += SYMBOL / 32) {
            double pw = power(s, p, 2 * SYMBOL, MARKER_HZ);
            if (pw > bestPower) {
                bestPower = pw;
                best = p;
            }
        }
        return best;
    }

    private static int readByte(short[] s, int offset) {
        return (readNibble(s, offset) << 4) | readNibble(s, offset + SYMBOL);
    }

    /** The strongest of the 16 tones over the middle of the symbol. */
    private static int readNibble(short[] s, int offset) {
        int margin = SYMBOL / 8;
        int best = 0;
        double bestPower = -1;
        for (int k = 0; k < 16; k++) {
            double pw = power(s, offset + margin, SYMBOL - 2 * margin, BASE_HZ + k * STEP_HZ);
            if (pw > bestPower) {
                bestPower = pw;
                best = k;
            }
        }
        return best;
    }
}
