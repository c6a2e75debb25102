package com.tencent.image.cache;

import android.content.Context;

/** Another name for com.tencent.common.imagecache.ImageCache, whose members it shares. */
public class ImageCache extends com.tencent.common.imagecache.ImageCache {
    public ImageCache(Context context, String name) {
        super(context, name);
    }
}
