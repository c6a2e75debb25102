package com.tencent.mtt.browser.engine;

import android.graphics.Bitmap;

/**
 * The web core's store of page icons (favicons), looked up by page URL once opened at a path.
 */
public abstract class IconDatabase {
    public abstract void openIconDB(String path);

    public abstract Bitmap getIconForPageUrl(String url);

    public abstract void closeIconDB();
}
