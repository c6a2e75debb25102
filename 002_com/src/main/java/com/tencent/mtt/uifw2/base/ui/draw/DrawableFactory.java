package com.tencent.mtt.uifw2.base.ui.draw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.tencent.mtt.uifw2.QBUIAppEngine;

/**
 * Makes drawables from decoded bitmaps, at the density of the app's resources.
 */
public class DrawableFactory {

    private static android.content.res.Resources resources() {
        return QBUIAppEngine.getInstance().getApplicationContext() == null ? null
                : QBUIAppEngine.getInstance().getApplicationContext().getResources();
    }

    public static Drawable fromBitmap(Bitmap bitmap) {
        return createBitmapDrawable(bitmap);
    }

    public static BitmapDrawable createBitmapDrawable(Bitmap bitmap) {
        return new BitmapDrawable(resources(), bitmap);
    }

    public static NinePatchDrawable createNinePatchDrawable(Bitmap bitmap, byte[] chunk, Rect padding) {
        return new NinePatchDrawable(resources(), bitmap, chunk, padding, null);
    }

    /**
     * The bitmap drawn with a mask colour laid over it (source-atop, so only its opaque pixels
     * take the colour); a mask of 0 leaves it plain. A null bitmap gives null.
     */
    public static Drawable createStateDrawable(Bitmap bitmap, int maskColor) {
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = createBitmapDrawable(bitmap);
        if (maskColor != 0) {
            drawable.setColorFilter(maskColor, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }

    /**
     * Decodes the first length bytes in the given pixel format and scales the result by
     * densityScale (1 keeps the size). Undecodable data gives null.
     */
    public static Bitmap decodeBitmap(byte[] data, int length, Bitmap.Config config, float densityScale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length, options);
        if (bitmap == null || densityScale <= 0 || densityScale == 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * densityScale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * densityScale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
