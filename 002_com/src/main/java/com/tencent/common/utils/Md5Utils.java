/*
 * Computes MD5 digests. The string form hashes the UTF-8 bytes through the byte form, the file
 * form streams the file, and both turn the 16-byte digest into 32 lower-case hex characters; any
 * failure gives null.
 */
package com.tencent.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** MD5 digests: of bytes as bytes, of a string (UTF-8) or a file as lower-case hex. */
public class Md5Utils {
    public static byte[] getMD5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMD5(String s) {
        if (s == null) {
            return null;
        }
        try {
            return hex(getMD5(s.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** The file's MD5, or null when it can't be read. */
    public static String getMD5(File file) {
        // A null file, a missing path or a directory gives null before any stream is opened.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The file is read in 8 KB blocks, so large files never need to fit in memory at once.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on success and failure alike, so the stream is closed however the method
            // returns.
            FileUtils.closeQuietly(in);
        }
    }

    private static String hex(byte[] b) {
        // byteToHexString writes upper case, so lowering here gives the usual lower-case form.
        return b == null ? null : StringUtils.byteToHexString(b).toLowerCase(java.util.Locale.US);
    }
}
