package com.tencent.mtt.base.utils;

import java.io.File;

/** Checks on files before they are shown. */
public class FileValidator {
    /** A file that exists, is not a folder and is not empty. */
    public static boolean isValidFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path.startsWith("file://") ? path.substring(7) : path);
        return f.isFile() && f.length() > 0;
    }
}
