package com.tencent.mtt.base.utils.mime;

import android.webkit.MimeTypeMap;

import com.tencent.common.utils.FileUtils;

import java.util.Locale;

/** MIME types of file names. */
public class MimeTypeHelper {
    private static MimeTypeHelper sInstance;

    public static synchronized MimeTypeHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MimeTypeHelper();
        }
        return sInstance;
    }

    /** The MIME type of a file name or extension; null when it isn't known. */
    public String getMimeType(String nameOrExt) {
        if (nameOrExt == null) {
            return null;
        }
        String ext = nameOrExt.contains(".") ? FileUtils.getFileExt(nameOrExt) : nameOrExt;
        return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }
}
