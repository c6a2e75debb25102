package com.tencent.smtt.export.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the X5 web engine's native WebP decoder (libwebp). Android decodes WebP itself, so the work goes to
 * BitmapFactory and no native library is loaded.
 */
public class libwebp {

    private static libwebp instance;

    public static synchronized libwebp getInstance(Context context) {
        if (instance == null) {
            instance = new libwebp();
        }
        return instance;
    }

    /** Android's decoder is always there; nothing to load. */
    public static void loadWepLibraryIfNeed(Context context) {
        getInstance(context);
    }

    /**
     * Decodes the image into ARGB pixels: size[0] and size[1] receive width and height; the given array is filled when
     * it is large enough, else a new one is returned. Null when the data is no image.
     */
    public int[] decodeBase(byte[] data, int[] size, int[] pixels) {
        if (data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (size != null && size.length >= 2) {
            size[0] = width;
            size[1] = height;
        }
        int[] out = pixels != null && pixels.length >= width * height ? pixels : new int[width * height];
        bitmap.getPixels(out, 0, width, 0, 0, width, height);
        bitmap.recycle();
        return out;
    }
}
