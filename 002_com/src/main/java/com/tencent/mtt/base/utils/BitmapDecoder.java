/*
 * Turns image data in many forms into bitmaps, and bytes into a pushed message. Every byte-array
 * overload, including the Base64 one, ends in the four-argument decode, which does the decoding,
 * the length cap and the scaling. Other helpers cut thumbnails from image or video files, turn a
 * bitmap upright by its EXIF tag, tint it or wrap it as a drawable, read asset bytes, and ask the
 * QR plug-in for a code. The methods are static and keep no state; the drawable and asset helpers
 * get their context from DeviceUtils2.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.provider.MediaStore;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.external.qrcode.inhost.IQRCodeExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Decodes images (and a pushed message) from bytes, streams, files and assets. */
public class BitmapDecoder {
    public static Bitmap decode(byte[] data) {
        return data == null ? null : decode(data, data.length, Bitmap.Config.ARGB_8888, 1f);
    }

    /** The first len bytes decoded in the given config and scaled by scale; null when they aren't an image. */
    public static Bitmap decode(byte[] data, int len, Bitmap.Config config, float scale) {
        // A zero or negative length gives null without decoding anything.
        if (data == null || len <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        // Capping len at the array's size keeps a wrong length from reading past the end: len 500
        // on a 300-byte array decodes all 300 bytes.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, Math.min(len, data.length), options);
        // At scale 1f the decoded bitmap is returned as it is, with no copy.
        if (bitmap != null && scale != 1f) {
            // Each side is kept at least one pixel. At scale 0.25, a 3x2 bitmap gives 0.75 and
            // 0.5, which truncate to 0, so the result is 1x1.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    /**
     * These aliases, like decodeBitmap(byte[]), only pass their arguments on to decode.
     */
    public static Bitmap decodeBytes(byte[] data) {
        return decode(data);
    }

    public static Bitmap decodeBytes(byte[] data, int len, Bitmap.Config config, float scale) {
        return decode(data, len, config, scale);
    }

    public static Bitmap decodeWithConfig(byte[] data, int len, Bitmap.Config config, float scale) {
        return decode(data, len, config, scale);
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return decode(data);
    }

    /** An image sent as Base64 text. */
    public static Bitmap decodeBitmap(String base64) {
        byte[] data = com.tencent.common.utils.Base64.decode(base64);
        return decode(data);
    }

    /** Decodes a stream; WebP needs no special handling since Android 4.0. */
    public static Bitmap decodeStream(InputStream in, Bitmap.Config config, boolean webp) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        return BitmapFactory.decodeStream(in, null, options);
    }

    public static Bitmap decodeThumbnail(File file, int w, int h) {
        Bitmap full = FileUtils.getImage(file);
        // extractThumbnail scales and centre-crops to w x h. OPTIONS_RECYCLE_INPUT lets it recycle
        // the full-size image, which is local here.
        return full == null ? null : ThumbnailUtils.extractThumbnail(full, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @SuppressWarnings("deprecation")
    public static Bitmap decodeVideoThumbnail(File file, int w, int h) {
        // The video's MINI_KIND frame is cropped to w x h, the same way as decodeThumbnail.
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** The bitmap turned upright as the EXIF data of the file at path says. */
    public static Bitmap rotateByExif(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation tags give an angle. Any other value, mirrored
            // orientations included, stays 0, and the bitmap comes back unchanged.
            int degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) {
                return bitmap;
            }
            Matrix m = new Matrix();
            m.postRotate(degrees);
            // This builds a new bitmap. At 90 or 270 degrees its sides swap, so 400x300 becomes
            // 300x400.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (IOException e) {
            // If the file's EXIF data can't be read, the input bitmap is returned unrotated.
            return bitmap;
        }
    }

    /** A copy of the bitmap in the given colour, drawn with paint. */
    public static Bitmap tintBitmap(Paint paint, Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The caller's filter is saved here and restored after drawing. SRC_IN keeps each pixel's
        // alpha and fills it with the colour.
        android.graphics.ColorFilter old = paint.getColorFilter();
        paint.setColorFilter(new android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN));
        new android.graphics.Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        paint.setColorFilter(old);
        return out;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        Context c = DeviceUtils2.context();
        return bitmap == null ? null : new BitmapDrawable(c == null ? null : c.getResources(), bitmap);
    }

    /** The bytes of an asset file; null when it is missing. */
    public static byte[] loadAssetBytes(String assetPath) {
        Context c = DeviceUtils2.context();
        if (c == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = c.getAssets().open(assetPath);
            return FileUtils.toByteArray(in);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /** A QR code of the text, size pixels wide, drawn by the QR plug-in; null without it. */
    public static Bitmap createQrCode(String text, int size, IQRCodeExtension extension) {
        return extension == null || text == null ? null : extension.iencode(text, size);
    }

    /** A pushed message from the bytes of its marshalled Parcel. */
    public static RawPushData decodeRawPushData(byte[] data) {
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // After unmarshall, the read position is left at the end of the data. Rewinding to 0
            // lets RawPushData read from the start.
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            return new RawPushData(parcel);
        } finally {
            // The parcel is recycled even when the constructor throws, so RawPushData has to read
            // all it needs while it is being built.
            parcel.recycle();
        }
    }
}
