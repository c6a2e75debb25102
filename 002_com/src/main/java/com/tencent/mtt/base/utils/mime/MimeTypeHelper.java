package com.tencent.mtt.base.utils.mime;

public class MimeTypeHelper {
    private static MimeTypeHelper sInstance;

    public static synchronized MimeTypeHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MimeTypeHelper();
        }
        return sInstance;
    }
}
