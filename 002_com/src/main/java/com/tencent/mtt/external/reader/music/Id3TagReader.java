/*
 * Parses the ID3v2 tag at the start of a file into a map from frame ID to raw frame body. parse
 * must run before the getters; until then, or after a failure, the getters return null.
 * getFrameText decodes a text frame by its leading encoding byte. getPicture skips the fields in
 * front of an APIC frame's image data and returns the image bytes.
 */
package com.tencent.mtt.external.reader.music;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * Reads the ID3v2 tag at the start of an audio file: its text frames (TIT2 title, TPE1 artist, TALB
 * album, ...) and its attached picture (APIC). A file without a readable tag has no frames.
 */
public class Id3TagReader {
    private final String path;
    /**
     * Keyed by the 4-character frame ID. A repeated ID keeps only the last frame read.
     */
    private final HashMap<String, byte[]> frames = new HashMap<>();
    /**
     * Chooses how frame sizes are read: version 4 uses synchsafe sizes, earlier versions plain
     * big-endian ones.
     */
    private int majorVersion;

    public Id3TagReader(String path) {
        this.path = path;
    }

    public void parse() {
        frames.clear();
        try (InputStream in = new FileInputStream(path)) {
            byte[] header = new byte[10];
            // The 10-byte header must start with "ID3"; a shorter file or any other start leaves
            // the map empty.
            if (read(in, header) < 10 || header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return;
            }
            majorVersion = header[3];
            // Header bytes 6 to 9 hold the tag size without the header, 7 bits per byte.
            int size = synchsafe(header, 6);
            byte[] tag = new byte[size];
            // got can be less than size when the file ends early; the loop below stays within got.
            int got = read(in, tag);
            int at = 0;
            // Each frame has a 10-byte header (4-byte ID, 4-byte size, 2 flag bytes) followed by
            // its body.
            while (at + 10 <= got) {
                String id = new String(tag, at, 4, "ISO-8859-1");
                // A zero byte where an ID should start marks the padding after the last frame.
                if (id.charAt(0) == 0) {
                    break;
                }
                int frameSize = majorVersion >= 4 ? synchsafe(tag, at + 4) : bigEndian(tag, at + 4);
                // A size of zero or less, or a body that would run past the bytes read, ends
                // parsing; frames read before it are kept.
                if (frameSize <= 0 || at + 10 + frameSize > got) {
                    break;
                }
                byte[] body = new byte[frameSize];
                System.arraycopy(tag, at + 10, body, 0, frameSize);
                frames.put(id, body);
                at += 10 + frameSize;
            }
        } catch (IOException e) {
            // An I/O error drops everything, so a half-read tag is never exposed.
            frames.clear();
        }
    }

    private static int read(InputStream in, byte[] buffer) throws IOException {
        int off = 0;
        // Keeps reading until the buffer is full or read returns 0 or less, which covers short
        // reads.
        for (int n; off < buffer.length && (n = in.read(buffer, off, buffer.length - off)) > 0; ) {
            off += n;
        }
        return off;
    }

    private static int synchsafe(byte[] b, int at) {
        // Uses the low 7 bits of each byte: 00 00 02 01 gives 2<<7 | 1 = 257.
        return (b[at] & 0x7F) << 21 | (b[at + 1] & 0x7F) << 14 | (b[at + 2] & 0x7F) << 7 | (b[at + 3] & 0x7F);
    }

    private static int bigEndian(byte[] b, int at) {
        // A plain 32-bit big-endian value: 00 00 01 00 gives 256.
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    private static String charsetOf(int encoding, String fallback) {
        switch (encoding) {
            case 0: return "ISO-8859-1";
            case 1: return "UTF-16";
            case 2: return "UTF-16BE";
            case 3: return "UTF-8";
            // A byte outside 0 to 3, including a negative one, uses the caller's fallback.
            default: return fallback;
        }
    }

    /** The text of a frame, decoded by its own encoding byte (defaultCharset when unknown); null when absent. */
    public String getFrameText(String frameId, String defaultCharset) {
        byte[] body = frames.get(frameId);
        if (body == null || body.length < 2) {
            return null;
        }
        String charset = charsetOf(body[0], defaultCharset);
        String text = new String(body, 1, body.length - 1, Charset.forName(charset));
        int end = text.indexOf('\0');
        // Cuts at the first NUL and trims. For example, body {3,'H','i',0} decodes as UTF-8 to
        // "Hi".
        return (end >= 0 ? text.substring(0, end) : text).trim();
    }

    /** The attached picture's image bytes, or null. */
    public byte[] getPicture() {
        byte[] body = frames.get("APIC");
        if (body == null || body.length < 4) {
            return null;
        }
        int encoding = body[0];
        int at = 1;
        while (at < body.length && body[at] != 0) {
            at++;
        }
        // at is on the MIME type's terminating zero; adding 2 skips it and the picture-type byte.
        at += 2; // the MIME type's end and the picture type
        // UTF-16 descriptions end with two zero bytes and are stepped two bytes at a time; other
        // encodings end with one zero.
        boolean wide = encoding == 1 || encoding == 2;
        while (at < body.length) {
            if (!wide && body[at] == 0) {
                at += 1;
                break;
            }
            if (wide && at + 1 < body.length && body[at] == 0 && body[at + 1] == 0) {
                at += 2;
                break;
            }
            at += wide ? 2 : 1;
        }
        // A description that never ends, or nothing after it, yields no picture.
        if (at >= body.length) {
            return null;
        }
        byte[] picture = new byte[body.length - at];
        System.arraycopy(body, at, picture, 0, picture.length);
        return picture;
    }
}
