/*
 * Checks FileUtils2 path handling against the external storage root and its size count over a
 * small folder tree.
 */
package com.tencent.mtt.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.tencent.common.utils.FileUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtils2Test {
    @Test
    public void pathsAreJudgedByTheirStorage() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals("/a/b", FileUtils2.normalizePath("/a//b/"));
        assertEquals(root, FileUtils2.getStorageRootOf(root + "/Download/x.apk"));
        assertNull(FileUtils2.getStorageRootOf("/elsewhere/x"));
        assertTrue(FileUtils2.isRestrictedPath(root + "/Android/data"));
        // A path that only shares the prefix "Android" is not restricted, so the match has to end
        // at a path separator.
        assertFalse(FileUtils2.isRestrictedPath(root + "/Androidx"));
        // The storage root itself, with a trailing slash, may not be deleted; a folder under it
        // may.
        assertTrue(FileUtils2.isUndeletablePath(root + "/"));
        assertFalse(FileUtils2.isUndeletablePath(root + "/Music"));
    }

    @Test
    public void folderStatsCountNestedFiles() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "stats");
        FileUtils.save(new File(dir, "a"), new byte[3]);
        FileUtils.save(new File(dir, "sub/b"), new byte[5]);
        // Files of 3 and 5 bytes, one of them in a subfolder, give 8 bytes and 2 files, so the
        // count descends into subfolders.
        FileUtils2.SizeStats stats = FileUtils2.getDirStats(dir.getPath());
        assertEquals(8, stats.totalSize);
        assertEquals(2, stats.fileCount);
    }
}
