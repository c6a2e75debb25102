package com.tencent.mtt.base.utils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

/** File digests. */
public class FileDigestUtils {
    /** The file's SHA-1 as lower-case hex; null when it can't be read. */
    public static String getFileSha1(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return StringUtils.byteToHexString(md.digest()).toLowerCase(Locale.US);
        } catch (Exception e) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }
}
