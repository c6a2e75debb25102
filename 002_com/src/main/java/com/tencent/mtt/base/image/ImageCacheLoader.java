/*
 * Keeps the image cache passed in at construction and opens it when load() is called; with a null
 * cache, load() does nothing.
 */
package com.tencent.mtt.base.image;

import com.tencent.common.imagecache.ImageCache;
import com.tencent.mtt.browser.Loadable;

/** Start-up step that opens the image cache's folder. */
public class ImageCacheLoader implements Loadable {
    private final ImageCache mCache;

    public ImageCacheLoader(ImageCache cache) {
        this.mCache = cache;
    }

    @Override
    public void load() {
        if (mCache != null) {
            mCache.open();
        }
    }
}
