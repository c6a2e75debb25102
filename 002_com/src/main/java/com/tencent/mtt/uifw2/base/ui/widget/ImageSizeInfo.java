package com.tencent.mtt.uifw2.base.ui.widget;

/**
 * A width and a height in pixels.
 */
public class ImageSizeInfo {
    public int width;
    public int height;

    public ImageSizeInfo() {
    }

    public ImageSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
