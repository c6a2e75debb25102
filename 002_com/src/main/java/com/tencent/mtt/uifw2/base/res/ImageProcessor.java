/*
 * Interface for decoding bytes to pixel arrays and processing bitmaps.
 */
package com.tencent.mtt.uifw2.base.res;

import android.graphics.Bitmap;

public interface ImageProcessor {
    int[] decodeToPixels(byte[] data, int[] controlData, int[] pixels);
    void process(Bitmap bitmap, int pointerSize);
}
