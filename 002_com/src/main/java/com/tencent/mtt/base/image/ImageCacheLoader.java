package com.tencent.mtt.base.image;

public class ImageCacheLoader {
}
