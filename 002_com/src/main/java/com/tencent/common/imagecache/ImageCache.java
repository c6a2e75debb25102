package com.tencent.common.imagecache;

public class ImageCache {
}
