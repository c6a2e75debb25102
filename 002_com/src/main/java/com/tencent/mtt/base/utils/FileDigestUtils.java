/*
 * Computes a file's SHA-1 by streaming it through MessageDigest, so large files never sit whole in
 * memory.
 */
package com.tencent.mtt.base.utils;

import com.tencent.common.utils.FileUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** File digests. */
public class FileDigestUtils {
    /** The file's SHA-1; null when it can't be read. */
    public static byte[] getFileSha1(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return md.digest();
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }
}
