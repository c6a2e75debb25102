/*
 * Checks FileUtils path parsing and file operations in a temporary directory. The path helpers
 * split a path into name, extension and parent, reject a colon in a name and turn a question mark
 * into an underscore. The file helpers save and read bytes, read part of a file, pick a free name,
 * copy a folder and delete a folder with its contents.
 */
package com.tencent.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest {
    @Test
    public void namesAndExtensions() {
        assertEquals("b.txt", FileUtils.getFileName("/a/b.txt"));
        assertEquals("txt", FileUtils.getFileExt("/a/b.txt"));
        // A last segment without a dot gives null rather than an empty extension.
        assertNull(FileUtils.getFileExt("/a/b"));
        assertEquals("/a", FileUtils.getFileParentPath("/a/b.txt"));
        assertFalse(FileUtils.checkFileName("a:b"));
        assertTrue(FileUtils.checkFileName("a b"));
        assertEquals("a_b", FileUtils.fixIllegalPath("a?b"));
    }

    @Test
    public void saveReadRenameAndDelete() throws Exception {
        File dir = Files.createTempDirectory("fu").toFile();
        File f = new File(dir, "x.mht");
        assertTrue(FileUtils.save(f, new byte[]{1, 2, 3, 4}));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, FileUtils.read(f));
        // Arguments 2 and 10 on a 4-byte file yield bytes 3 and 4, so the read stops at the end of
        // the file.
        assertArrayEquals(new byte[]{3, 4}, FileUtils.read(f.getPath(), 2, 10));
        // x.mht exists, so (1) is inserted before the extension; y.mht is free and is returned
        // unchanged.
        assertEquals("x(1).mht", FileUtils.renameFileIfExist(dir.getPath(), "x.mht"));
        assertEquals("y.mht", FileUtils.renameFileIfExist(dir.getPath(), "y.mht"));
        assertTrue(FileUtils.copyFolder(dir.getPath(), new File(dir.getParentFile(), dir.getName() + "c").getPath()));
        assertTrue(FileUtils.delete(dir));
        assertFalse(dir.exists());
        assertNull(FileUtils.read(f));
    }
}
