package com.tencent.image.cache;

public class ImageCache {
}
