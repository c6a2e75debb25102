/*
 * Gathers the browser's file helpers: where its folders are (SD card, app files, cache, native
 * libraries) and how much space they have, checks and fixes for names and paths, reading, writing,
 * copying and deleting of files and folders, and saving bitmaps. The stream helpers build on each
 * other: openInputStream and openOutputStream check or prepare paths, copy and
 * toByteArrayOutputStream move bytes in 8 KB blocks, and read, save, writeInputStreamToFile and
 * copyFile wrap them and turn IOException into null or false. Helpers that both open and finish
 * with a stream close it in finally, while streams passed in by the caller are left open.
 */
package com.tencent.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/** File and directory helpers: the browser's folders, reading, writing, copying and deleting. */
public class FileUtils {
    public static final int SUCCESS = 0;
    public static final int ERR_SAVE_IMAGE_FAILED = 1;
    public static final int ERR_SDCARD_NOT_AVAILABLE = 2;
    private static final String BROWSER_DIR = "QQBrowser";
    /**
     * checkFileName and fixIllegalPath share this list, so any name fixIllegalPath returns passes
     * checkFileName unless it is blank.
     */
    private static final String[] BAD_NAME_CHARS = {"\\", "/", ":", "*", "?", "\"", "<", ">", "|"};

    public static boolean hasSDcard() {
        // Only a fully mounted, writable card counts; a card mounted read-only gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getSDcardDir() {
        return Environment.getExternalStorageDirectory();
    }

    /** The browser's own folder on the SD card, created when missing. */
    public static File getQQBrowserDir() {
        // Null when the card's folder can't be made, since createDir returns null then.
        return createDir(getSDcardDir(), BROWSER_DIR);
    }

    /** The sub-folder name of parent, created when missing; null when it can't be made. */
    public static File createDir(File parent, String name) {
        if (parent == null) {
            return null;
        }
        File dir = new File(parent, name);
        // A path that already exists is returned as it is, whether it is a folder or a file.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static void forceMkdir(File dir) throws IOException {
        if (dir.exists()) {
            if (!dir.isDirectory()) {
                throw new IOException("not a directory: " + dir);
            }
        } else if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
    }

    public static File getDataDir(Context context) {
        // app_data sits beside the files folder, inside the app's own data folder.
        return createDir(context.getFilesDir().getParentFile(), "app_data");
    }

    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    public static File getCacheDir(Context context) {
        return context.getCacheDir();
    }

    public static String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    private static long freeSpace(String path) {
        try {
            StatFs fs = new StatFs(path);
            return fs.getAvailableBytes();
        } catch (Exception e) {
            // Any failure, such as a path that doesn't exist, gives 0, the same as a full disk.
            return 0;
        }
    }

    public static long getDataFreeSpace(Context context) {
        return freeSpace(context.getFilesDir().getAbsolutePath());
    }

    public static long getSdcardFreeSpace() {
        return hasSDcard() ? freeSpace(getSDcardDir().getAbsolutePath()) : 0;
    }

    public static long getSdcardFreeSpace(String root) {
        return freeSpace(root);
    }

    /** True when the path (or file:// URL) names a file that exists on this device. */
    public static boolean isLocalFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring(7);
        }
        return path.startsWith("/") && new File(path).exists();
    }

    /** A file name is valid when it is not blank and holds none of \ / : * ? " < > |. */
    public static boolean checkFileName(String name) {
        // trim makes a name of only spaces count as blank.
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        for (String c : BAD_NAME_CHARS) {
            if (name.contains(c)) {
                return false;
            }
        }
        return true;
    }

    /** The name with each of \\ / : * ? " < > | replaced by '_'. */
    public static String fixIllegalPath(String name) {
        if (name == null) {
            return null;
        }
        for (String c : BAD_NAME_CHARS) {
            // Example: "a:b?.txt" becomes "a_b_.txt".
            name = name.replace(c, "_");
        }
        return name;
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        int i = path.lastIndexOf('/');
        // Only '/' separates folders: a path with no '/' is returned whole, and one ending in '/'
        // gives "".
        return i < 0 ? path : path.substring(i + 1);
    }

    /** The extension after the last dot of the file name, without the dot; null when there is none. */
    public static String getFileExt(String name) {
        name = getFileName(name);
        if (name == null) {
            return null;
        }
        int i = name.lastIndexOf('.');
        // The folder part is dropped first, so a dot in a folder name is never taken: "a.tar.gz"
        // gives "gz", while "a." and "readme" give null.
        return i < 0 || i == name.length() - 1 ? null : name.substring(i + 1);
    }

    public static String getFileParentPath(String path) {
        if (path == null) {
            return null;
        }
        int i = path.lastIndexOf('/');
        // A single leading '/' or no '/' at all gives "/": "/a" and "a" both give "/", "/a/b"
        // gives "/a".
        return i <= 0 ? "/" : path.substring(0, i);
    }

    /**
     * name when no such file is in dir, else the first free "base(n).ext" with n from 1.
     */
    public static String renameFileIfExist(String dir, String name) {
        if (!new File(dir, name).exists()) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        // Only the last dot splits the name: an existing "archive.tar.gz" becomes
        // "archive.tar(1).gz", then "archive.tar(2).gz"; a name with no dot just gets "(n)" added.
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        for (int n = 1; ; n++) {
            String candidate = base + "(" + n + ")" + ext;
            if (!new File(dir, candidate).exists()) {
                return candidate;
            }
        }
    }

    public static boolean renameTo(File from, File to) {
        return from != null && to != null && from.renameTo(to);
    }

    /** Deletes a file or a whole folder; IOException when something is left. */
    public static boolean delete(File file) throws IOException {
        if (file == null || !file.exists()) {
            // A missing file counts as deleted.
            return true;
        }
        if (file.isDirectory()) {
            // File.delete removes only empty folders, so the contents go first; cleanDirectory
            // swallows failures, and anything it leaves makes the delete below throw.
            cleanDirectory(file);
        }
        if (!file.delete()) {
            throw new IOException("cannot delete " + file);
        }
        return true;
    }

    /** delete that never throws; false when something is left or an error came up. */
    public static boolean deleteQuietly(File file) {
        try {
            return delete(file);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Each call starts its own thread, and whether the delete worked is not reported.
     */
    public static void deleteFileOnThread(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteQuietly(file);
            }
        }, "deleteFile").start();
    }

    /** Deletes everything inside a folder and keeps the folder. */
    public static void cleanDirectory(File dir) {
        // A null folder or one that can't be listed is left alone.
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteQuietly(child);
            }
        }
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void closeQuietly(RandomAccessFile f) {
        closeQuietly((Closeable) f);
    }

    public static FileInputStream openInputStream(File file) throws IOException {
        // Checked up front so a missing, unreadable or folder path gives an IOException that names
        // the file.
        if (!file.exists() || file.isDirectory() || !file.canRead()) {
            throw new IOException("cannot read " + file);
        }
        return new FileInputStream(file);
    }

    public static FileInputStream openInputStream(String path) throws IOException {
        return openInputStream(new File(path));
    }

    public static FileOutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        // Missing parent folders are made first; forceMkdir throws when a parent path is a file.
        if (parent != null) {
            forceMkdir(parent);
        }
        return new FileOutputStream(file);
    }

    public static RandomAccessFile openRandomAccessFile(File file) throws IOException {
        return new RandomAccessFile(file, "r");
    }

    public static ByteArrayOutputStream toByteArrayOutputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads until end of stream; the caller still owns and closes in.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out;
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        return toByteArrayOutputStream(in).toByteArray();
    }

    /** Reads exactly len bytes. */
    public static byte[] read(InputStream in, int len) throws IOException {
        byte[] data = new byte[len];
        // readFully throws EOFException when the stream ends before len bytes.
        new DataInputStream(in).readFully(data);
        return data;
    }

    public static byte[] read(DataInputStream in, int len) throws IOException {
        byte[] data = new byte[len];
        in.readFully(data);
        return data;
    }

    /** The whole file, or null when it can't be read. */
    public static byte[] read(File file) {
        FileInputStream in = null;
        try {
            in = openInputStream(file);
            // Any failure, including a missing file or a folder, gives null, and closeQuietly
            // accepts the null stream left when opening failed.
            return toByteArray(in);
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /** len bytes of the file from offset, fewer at its end; null when it can't be read. */
    public static byte[] read(String path, long offset, int len) {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(path, "r");
            // Example: a 100-byte file with offset 90 and len 20 leaves 10, so 10 bytes come back;
            // an offset at or past the end gives an empty array, not null.
            long left = f.length() - offset;
            if (left <= 0) {
                return new byte[0];
            }
            byte[] data = new byte[(int) Math.min(len, left)];
            f.seek(offset);
            f.readFully(data);
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(f);
        }
    }

    /** Writes data to file, replacing it; false on failure. */
    public static boolean save(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = openOutputStream(file);
            // openOutputStream truncates an existing file, so the old content is replaced, not
            // appended to.
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * in is neither closed nor moved past what is read, so a caller can keep using it; the zip
     * unpacking of plugins writes one entry at a time this way.
     */
    public static boolean writeInputStreamToFile(InputStream in, File file) {
        FileOutputStream out = null;
        try {
            out = openOutputStream(file);
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    public static boolean copyFile(String src, String dst) {
        FileInputStream in = null;
        try {
            in = openInputStream(src);
            return writeInputStreamToFile(in, new File(dst));
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Copies a folder with all it holds; false when any file fails. */
    public static boolean copyFolder(String src, String dst) {
        File from = new File(src);
        if (!from.isDirectory()) {
            // A plain file is copied directly; this is also the step that ends the recursion.
            return copyFile(src, dst);
        }
        File to = new File(dst);
        if (!to.exists() && !to.mkdirs()) {
            return false;
        }
        boolean ok = true;
        File[] children = from.listFiles();
        if (children != null) {
            for (File child : children) {
                // &= goes on after a failure, so as much as possible is copied and the result
                // still reports it.
                ok &= copyFolder(child.getAbsolutePath(), new File(to, child.getName()).getAbsolutePath());
            }
        }
        return ok;
    }

    /** IOException when the asset is missing; false when dest could not be written. */
    public static boolean copyAssetsFileTo(Context context, String assetPath, File dest) throws IOException {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            return writeInputStreamToFile(in, dest);
        } finally {
            // The asset stream is closed even when writing fails.
            closeQuietly(in);
        }
    }

    public static Bitmap getImage(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            // decodeFile returns null for data it can't decode; a bitmap too big for memory also
            // gives null through the catch.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static int saveImage(File file, Bitmap bitmap) {
        // PNG is the default format.
        return saveImage(file, bitmap, CompressFormat.PNG);
    }

    /**
     * Saves a bitmap; a null file means a new time-stamped file in the browser's picture folder,
     * which needs the SD card.
     */
    public static int saveImage(File file, Bitmap bitmap, CompressFormat format) {
        if (file == null) {
            if (!hasSDcard()) {
                return ERR_SDCARD_NOT_AVAILABLE;
            }
            File dir = createDir(getQQBrowserDir(), "pictures");
            if (dir == null) {
                return ERR_SAVE_IMAGE_FAILED;
            }
            String ext = format == CompressFormat.JPEG ? ".jpg" : ".png";
            // Named by the current time in milliseconds, with renameFileIfExist adding "(n)" when
            // two saves land in the same millisecond.
            file = new File(dir, renameFileIfExist(dir.getAbsolutePath(), System.currentTimeMillis() + ext));
        }
        if (bitmap == null) {
            return ERR_SAVE_IMAGE_FAILED;
        }
        FileOutputStream out = null;
        try {
            out = openOutputStream(file);
            // Quality 100 matters only for lossy formats such as JPEG; PNG ignores it.
            return bitmap.compress(format, 100, out) ? SUCCESS : ERR_SAVE_IMAGE_FAILED;
        } catch (IOException e) {
            return ERR_SAVE_IMAGE_FAILED;
        } finally {
            closeQuietly(out);
        }
    }

    /** Saves a bitmap as a 24-bit BMP file. */
    public static int saveImageBMP(File file, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // BMP rows are padded to a multiple of 4 bytes: a width of 5 gives 15 bytes of pixels and
        // (15 + 3) & ~3 = 16 bytes per row.
        int rowSize = (w * 3 + 3) & ~3;
        int dataSize = rowSize * h;
        // 54 bytes of headers (a 14-byte file header and the 40-byte info header written below)
        // come before the pixels, and BMP stores its numbers little-endian.
        ByteBuffer buf = ByteBuffer.allocate(54 + dataSize).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The 1 and 24 are the plane count and bits per pixel, the 0 after them means no
        // compression, and 2835 fills both resolution fields.
        buf.put((byte) 'B').put((byte) 'M').putInt(54 + dataSize).putInt(0).putInt(54)
                .putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 24).putInt(0)
                .putInt(dataSize).putInt(2835).putInt(2835).putInt(0).putInt(0);
        int[] row = new int[w];
        // A positive height in the header means rows are stored bottom-up, so the last bitmap row
        // is written first.
        for (int y = h - 1; y >= 0; y--) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int p : row) {
                // Each ARGB pixel is written as blue, green, red; alpha is dropped.
                buf.put((byte) p).put((byte) (p >> 8)).put((byte) (p >> 16));
            }
            for (int i = w * 3; i < rowSize; i++) {
                // Zero bytes fill each row out to rowSize, one byte for the width of 5 in the
                // example above.
                buf.put((byte) 0);
            }
        }
        // Like save, this replaces any existing file.
        return save(file, buf.array()) ? SUCCESS : ERR_SAVE_IMAGE_FAILED;
    }

    /** Loads a native library by its short name; throws UnsatisfiedLinkError when it isn't on this device. */
    public static void loadLibrary(String name) {
        // The name is given without the "lib" prefix and ".so" suffix, as System.loadLibrary
        // expects.
        System.loadLibrary(name);
    }
}
