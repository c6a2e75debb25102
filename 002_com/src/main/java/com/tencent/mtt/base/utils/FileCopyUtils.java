package com.tencent.mtt.base.utils;

import com.tencent.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/** Copying files and folders, and unpacking zip entries. */
public class FileCopyUtils {
    private static InputStream sOpenStream;

    public static boolean copy(String src, String dst) {
        return FileUtils.copyFile(src, dst);
    }

    /** Copies src into dir under name. */
    public static boolean copyFileToDir(File src, File dir, String name) {
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && FileUtils.copyFile(src.getAbsolutePath(), new File(dir, name).getAbsolutePath());
    }

    /**
     * Copies a file or a folder with all it holds (a file into a folder dst keeps its name); with moveSource the
     * source is deleted afterwards.
     */
    public static boolean copyFiles(String src, String dst, boolean moveSource, java.io.FileFilter unused) {
        File from = new File(src);
        boolean ok = FileUtils.copyFolder(src, from.isFile() && new File(dst).isDirectory() ? new File(dst, from.getName()).getPath() : dst);
        if (ok && moveSource) {
            FileUtils.deleteQuietly(new File(src));
        }
        return ok;
    }

    /** Writes the entry's data from in to dir/entry name, making its folders. */
    public static void copyZipEntry(ZipEntry entry, InputStream in, File dir) throws IOException {
        File out = new File(dir, entry.getName());
        String base = dir.getCanonicalPath();
        String target = out.getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("entry outside target folder: " + entry.getName());
        }
        if (entry.isDirectory()) {
            FileUtils.forceMkdir(out);
        } else if (!FileUtils.writeInputStreamToFile(in, out)) {
            throw new IOException("cannot write " + out);
        }
    }

    /** Opens dir/name for reading; closeStream closes it. */
    /** null when the file cannot be opened. */
    public static synchronized InputStream openStream(String dir, String name) {
        closeStream();
        try {
            sOpenStream = new FileInputStream(new File(dir, name));
        } catch (IOException e) {
            sOpenStream = null;
        }
        return sOpenStream;
    }

    public static synchronized void closeStream() {
        FileUtils.closeQuietly(sOpenStream);
        sOpenStream = null;
    }
}
