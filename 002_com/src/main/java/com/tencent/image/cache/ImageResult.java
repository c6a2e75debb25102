package com.tencent.image.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A cached image: its bytes, decoded on first use to fit the size asked for (0 for full size). */
public class ImageResult {
    private final byte[] mData;
    private final int mWidth;
    private final int mHeight;
    private Bitmap mBitmap;

    public ImageResult(byte[] data, int width, int height) {
        this.mData = data;
        this.mWidth = width;
        this.mHeight = height;
    }

    /** The image decoded, scaled down by powers of two to no less than the size asked for. */
    public synchronized Bitmap getBitmap() {
        if (mBitmap == null && mData != null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            if (mWidth > 0 && mHeight > 0) {
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(mData, 0, mData.length, o);
                int sample = 1;
                while (o.outWidth / (sample * 2) >= mWidth && o.outHeight / (sample * 2) >= mHeight) {
                    sample *= 2;
                }
                o = new BitmapFactory.Options();
                o.inSampleSize = sample;
            }
            try {
                mBitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length, o);
            } catch (OutOfMemoryError e) {
                mBitmap = null;
            }
        }
        return mBitmap;
    }

    /** The image's bytes as they were cached for url. */
    public byte[] getBytes(String url) {
        return mData;
    }

    public byte[] getData(String url) {
        return mData;
    }
}
