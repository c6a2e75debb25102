package com.tencent.mtt.base.utils;

import com.tencent.common.utils.FileUtils;

import java.io.File;

/** Encodings for the cloud-disk requests. */
public class EncodeUtils {
    /** The MD5 of the password as Base64 text, without line breaks. */
    public static String encodePassword(String md5Password) {
        return md5Password == null ? null : android.util.Base64.encodeToString(md5Password.getBytes(), android.util.Base64.NO_WRAP);
    }

    /** The file's bytes; null when it can't be read. */
    public static byte[] getFileData(String path) {
        return path == null ? null : FileUtils.read(new File(path));
    }
}
