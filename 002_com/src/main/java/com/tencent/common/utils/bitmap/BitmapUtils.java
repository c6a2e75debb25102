/*
 * Static Android bitmap helpers with no shared state: decoding bytes or files, PNG encoding,
 * scaling, drawing a Picture or Drawable into a bitmap, rounding corners, shrinking and
 * EXIF-rotating a photo, and a few image tests (WebP header, share of transparent pixels, average
 * brightness). Most helpers first pass their input through isAvailable and return it unchanged,
 * null or false when it fails. The decoders and createBitmap turn an OutOfMemoryError into a null
 * result instead of letting it crash the caller.
 */
package com.tencent.common.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Bitmap helpers: decoding, scaling, drawing pictures, shapes and simple image tests. */
public class BitmapUtils {
    public static boolean isAvailable(Bitmap bitmap) {
        // A recycled or zero-sized bitmap cannot be read or drawn, so callers use this to skip it
        // before touching pixels.
        return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0;
    }

    public static BitmapFactory.Options newOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps the alpha channel at 4 bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    public static Bitmap decodeBitmap(byte[] data, BitmapFactory.Options options) {
        if (data == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeBitmap(File file, BitmapFactory.Options options) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** The bitmap as PNG bytes. */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (!isAvailable(bitmap)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** WebP data starts with "RIFF", four length bytes, then "WEBP". */
    public static boolean isWebP(byte[] data) {
        return data != null && data.length >= 12 && data[0] == 'R' && data[1] == 'I' && data[2] == 'F' && data[3] == 'F'
                && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P';
    }

    public static boolean isWebP(String path) {
        if (path == null) {
            return false;
        }
        byte[] head = new byte[12];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // A file shorter than 12 bytes, or a read that returns fewer bytes, counts as not
            // WebP.
            return in.read(head) == 12 && isWebP(head);
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Scales to w x h, with filtering unless mode is 0. */
    public static Bitmap createScaleBitmap(Bitmap src, int w, int h, int mode) {
        return createScaleBitmap(src, w, h, mode, false);
    }

    /** As above; with recycleSource the source is recycled when a new bitmap was made. */
    public static Bitmap createScaleBitmap(Bitmap src, int w, int h, int mode, boolean recycleSource) {
        if (!isAvailable(src) || w <= 0 || h <= 0) {
            // Bad input hands back the source itself rather than null.
            return src;
        }
        Bitmap out = Bitmap.createScaledBitmap(src, w, h, mode != 0);
        // The platform may return the source itself when the size already matches, and recycling
        // it then would destroy the returned bitmap.
        if (recycleSource && out != src) {
            src.recycle();
        }
        return out;
    }

    /**
     * Draws a picture into a new w x h bitmap; with scale the picture is fitted to that size,
     * with whiteBackground the bitmap is first filled white. Null when memory runs out.
     */
    public static Bitmap createBitmap(Picture picture, int w, int h, boolean scale, boolean whiteBackground, Bitmap.Config config) {
        if (picture == null || w <= 0 || h <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            if (whiteBackground) {
                canvas.drawColor(Color.WHITE);
            }
            // Width and height are scaled separately, so the aspect ratio is not kept: a 200x100
            // picture into 100x100 gets factors 0.5 and 1. The size check avoids dividing by zero.
            if (scale && picture.getWidth() > 0 && picture.getHeight() > 0) {
                canvas.scale((float) w / picture.getWidth(), (float) h / picture.getHeight());
            }
            picture.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // No new bitmap is made here; the caller gets the drawable's own bitmap.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so they are drawn into a 1x1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public static BitmapDrawable getBmpDrawable(Resources res, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(res, bitmap);
    }

    public static Bitmap bitmapToRoundCorner(Bitmap bitmap, int radius) {
        if (!isAvailable(bitmap)) {
            return bitmap;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps source pixels only
        // where the mask is opaque, leaving the corners transparent. Reversing the order would
        // lose the mask.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /** Scales down so that neither side exceeds maxSide, turned upright as the file's EXIF says. */
    public static Bitmap getZoomImage(Bitmap bitmap, int maxSide, String path) {
        if (!isAvailable(bitmap)) {
            return bitmap;
        }
        Matrix m = new Matrix();
        // The longer side decides the factor and min(1, …) never enlarges: 4000x3000 with maxSide
        // 1000 gives 0.25, a 800x600 image stays at 1.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        m.postScale(scale, scale);
        if (path != null) {
            int o = ExifInterface.ORIENTATION_NORMAL;
            try {
                o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, o);
            } catch (IOException e) {
                // no readable EXIF: the image stays as decoded
            }
            // Rotation is applied after scaling; other orientation values, such as the mirrored
            // ones, rotate by 0.
            m.postRotate(o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
        }
        // The last argument turns on filtering, which smooths the scaled and rotated result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** True when more than percent % of the pixels are fully transparent. */
    public static boolean isTransparent(Bitmap bitmap, int percent) {
        if (!isAvailable(bitmap)) {
            return false;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One int per pixel is read at once, so a 1000x1000 bitmap needs about 4 MB here.
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int clear = 0;
        for (int p : px) {
            if (Color.alpha(p) == 0) {
                clear++;
            }
        }
        // Cross-multiplying avoids a division: with 100 pixels and percent 30, 31 clear pixels
        // give 3100 > 3000 and return true, while exactly 30 returns false.
        return clear * 100 > percent * px.length;
    }

    /** True when the average brightness is above the middle, so dark text reads on it. */
    public static boolean isHighlightWallPaper(Bitmap bitmap) {
        if (!isAvailable(bitmap)) {
            return false;
        }
        // Shrinking to 16x16 lets 256 filtered samples stand for the whole image cheaply.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
        long sum = 0;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int p = small.getPixel(x, y);
                // Weighted luma per pixel in 0..255, with green counting most and blue least.
                sum += (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            }
        }
        // 256 is the sample count, so this is the mean brightness; a mean of exactly 128 returns
        // false.
        return sum / 256 > 128;
    }
}
