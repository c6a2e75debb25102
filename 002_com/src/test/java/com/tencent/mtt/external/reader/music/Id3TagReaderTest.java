/*
 * Builds minimal MP3 files (a 10-byte ID3v2.3 header, the frames, then four bytes starting with FF
 * FB) and checks that Id3TagReader returns text frames written in UTF-8 and UTF-16 and the APIC
 * picture bytes, and that a file with no tag yields nulls.
 */
package com.tencent.mtt.external.reader.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The music player's title, artist, album and cover come from the file's ID3v2 tag. */
public class Id3TagReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An ID3v2.3 frame: 4-byte id, 4-byte big-endian size, 2 flag bytes; only the low two size
     * bytes are written, so a body must be under 65536 bytes (a 7-byte body gives 0,0,0,7).
     */
    private static void frame(ByteArrayOutputStream tag, String id, byte[] body) throws IOException {
        tag.write(id.getBytes(StandardCharsets.ISO_8859_1));
        tag.write(new byte[] {0, 0, (byte) (body.length >> 8), (byte) body.length, 0, 0});
        tag.write(body);
    }

    /**
     * The first byte is the encoding marker the reader sees; Java's UTF_16 encoder puts a
     * byte-order mark in front of the text.
     */
    private static byte[] text(int encoding, String s, java.nio.charset.Charset charset) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(encoding);
        b.write(s.getBytes(charset));
        return b.toByteArray();
    }

    private File mp3(byte[] frames) throws IOException {
        File file = folder.newFile("song.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            int n = frames.length;
            // 'ID3', version 3.0, no flags, then the tag size as four 7-bit bytes, high first: n =
            // 200 gives 0, 0, 1, 72, since 200 = 1 × 128 + 72.
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) ((n >> 21) & 0x7F), (byte) ((n >> 14) & 0x7F),
                    (byte) ((n >> 7) & 0x7F), (byte) (n & 0x7F)});
            out.write(frames);
            out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, 0, 0});
        }
        return file;
    }

    @Test
    public void titleArtistAndCoverAreRead() throws IOException {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        frame(tag, "TIT2", text(3, "晴天", StandardCharsets.UTF_8));
        frame(tag, "TPE1", text(1, "Jay", StandardCharsets.UTF_16));
        ByteArrayOutputStream apic = new ByteArrayOutputStream();
        // APIC body: encoding 0, null-terminated MIME type, picture type 3, null-terminated
        // description, then the image bytes.
        apic.write(0);
        apic.write("image/png\0".getBytes(StandardCharsets.ISO_8859_1));
        apic.write(3);
        apic.write("cover\0".getBytes(StandardCharsets.ISO_8859_1));
        apic.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        frame(tag, "APIC", apic.toByteArray());
        Id3TagReader reader = new Id3TagReader(mp3(tag.toByteArray()).getPath());

        reader.parse();

        // TIT2 was written as UTF-8 and TPE1 as UTF-16, and both come back as the original
        // strings; TALB was never written, so it is null.
        assertEquals("晴天", reader.getFrameText("TIT2", "UTF-8"));
        assertEquals("Jay", reader.getFrameText("TPE1", "UTF-8"));
        assertNull(reader.getFrameText("TALB", "UTF-8"));
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, reader.getPicture());
    }

    @Test
    public void aFileWithoutATagHasNoFrames() throws IOException {
        File file = folder.newFile("plain.mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // No 'ID3' at the start: the file begins directly with the FF FB bytes.
            out.write(new byte[] {(byte) 0xFF, (byte) 0xFB, 0x10, 0});
        }
        Id3TagReader reader = new Id3TagReader(file.getPath());

        reader.parse();

        assertNull(reader.getFrameText("TIT2", "UTF-8"));
        assertNull(reader.getPicture());
    }
}
