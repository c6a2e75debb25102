package com.tencent.mtt.base.database;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;

/** The browser's cached data on disk: the app's cache folder. */
public class DataCacheEngine {
    /** Deletes everything in the cache folder (pages, images, downloads in progress stay elsewhere). */
    public void clearCache() {
        Context c = DeviceUtils2.getAppContext();
        if (c != null) {
            FileUtils.cleanDirectory(c.getCacheDir());
        }
    }

    public void clear() {
        clearCache();
    }
}
