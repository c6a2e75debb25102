/*
 * Decodes image streams into Bitmaps and then into Drawables, scaling pixels from a 320 dpi source
 * to the screen's dpi. decodeDrawable and decodeTiledDrawable call decodeBuffered. decodeBuffered
 * either reads the whole stream into a byte array for DrawableFactory, or hands the stream to
 * decodeSampled for BitmapFactory. Decode options, the nine-patch padding and a sticky ARGB_8888
 * fallback flag are instance state that each decode overwrites.
 */
package com.tencent.mtt.uifw2.base.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.draw.DrawableFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    private BitmapFactory.Options argbOptions;
    private BitmapFactory.Options rgbOptions;
    /**
     * Padding from the latest decodeSampled call; decodeDrawable and decodeTiledDrawable give it
     * to nine-patch drawables.
     */
    private Rect outPadding = new Rect();
    /**
     * Once set, every later decodeSampled asks for ARGB_8888 whatever config the caller prefers;
     * nothing in this class clears it.
     */
    private boolean fallbackToArgb = false;
    /**
     * Screen dpi divided by 320, e.g. 1.5 at 480 dpi; passed to DrawableFactory on the buffered
     * path.
     */
    private float densityScale = 1.0F;
    private int screenDensityDpi;

    private float density;

    public BitmapLoader() {
        this.resetOptions();
        density = QBUIAppEngine.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Decodes with BitmapFactory using fresh options. If the result has zero width or height, it
     * rewinds to the mark and retries once in ARGB_8888. Any exception or OutOfMemoryError gives
     * null, and a null first result is returned without a retry.
     */
    public Bitmap decodeSampled(InputStream is, int buffLength, Bitmap.Config preferredConfig, int sampleSize) {
        Bitmap bitmap = null;
        // A fresh Rect, so padding from an earlier image never reaches this one's nine-patch.
        this.outPadding = new Rect();
        this.resetOptions();
        this.argbOptions.inPreferredConfig = preferredConfig;
        this.argbOptions.inSampleSize = sampleSize;
        if(this.fallbackToArgb) {
            this.argbOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        BufferedInputStream source = new BufferedInputStream(is);
        // The mark has no read limit, so reset() can rewind for the retry however much the first
        // decode consumed. This may hold the whole image in memory.
        source.mark(Integer.MAX_VALUE);
        try {
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(source), this.outPadding, this.argbOptions);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            return null;
        } catch (Exception error) {
            error.printStackTrace();
            return null;
        }

        if(bitmap != null && (bitmap.getWidth() == 0 || bitmap.getHeight() == 0)) {
            this.argbOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try {
                source.reset();
                bitmap = BitmapFactory.decodeStream(new BufferedInputStream(source), this.outPadding, this.argbOptions);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                return null;
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
            this.fallbackToArgb = true;
        }
        return bitmap;
    }

    /**
     * Uses is.available() as the length. Above 2 MiB (2097152 bytes) the sampled path decodes with
     * inSampleSize 2, so a 1000x800 source comes out 500x400 before density scaling. With useBuff
     * the stream is read into an array of that length and closed here, and decoding always uses
     * ARGB_8888 and densityScale. Otherwise the stream is not closed, and decodeSampled uses the
     * caller's config.
     */
    public Bitmap decodeBuffered(InputStream is, Bitmap.Config argb, boolean useBuff) {
        Object bitmap = null;
        int sampleSize = 1;

        int length;
        try {
            length = is.available();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if(length > 2097152) {
            sampleSize = 2;
        }

        if(useBuff) {
            BufferedInputStream bufferedInputStream = null;
            byte[] buff;

            try {
                buff = new byte[length];
                bufferedInputStream = new BufferedInputStream(is);
                bufferedInputStream.read(buff, 0, length);
            } catch (OutOfMemoryError token) {
                token.printStackTrace();
                // Reports the failure to the app engine's out-of-memory handler before giving up.
                QBUIAppEngine.getInstance().onOutOfMemoryError("内存不足请关闭一些窗口");
                return null;
            } catch (Exception readError) {
                readError.printStackTrace();
                return null;
            } finally {
                if(bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                        // a failed close discards the data read
                        return null;
                    }
                }

            }
            bitmap = DrawableFactory.decodeBitmap(buff, length, Bitmap.Config.ARGB_8888, this.densityScale);
        } else {
            bitmap = this.decodeSampled(is, length, argb, sampleSize);
        }

        return (Bitmap)bitmap;
    }

    /**
     * Returns null when decoding fails, and also when the bitmap carries a nine-patch chunk that
     * isNinePatchChunk rejects. A valid chunk gives a nine-patch drawable padded by outPadding; no
     * chunk gives a BitmapDrawable.
     */
    public Drawable decodeDrawable(InputStream is, boolean useBuff, boolean argb) {
        Drawable drawable = null;
        Bitmap bitmap = this.decodeBuffered(is, argb?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565, useBuff);
        if(bitmap == null) {
            return null;
        } else {
            if(bitmap.getNinePatchChunk() != null) {
                if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                    drawable = DrawableFactory.createNinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), this.outPadding);
                }
            } else {
                drawable = DrawableFactory.createBitmapDrawable(bitmap);
            }

            return (Drawable)drawable;
        }
    }

    /**
     * Same choice as decodeDrawable, except that plain bitmaps can be set to repeat on both axes;
     * nine-patch results are never tiled.
     */
    public Drawable decodeTiledDrawable(InputStream is, boolean useBuff, boolean argb, boolean tiled) {
        Drawable d = null;
        Bitmap bitmap = this.decodeBuffered(is, argb?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565, useBuff);
        if(bitmap == null) {
            d = null;
        } else if(bitmap.getNinePatchChunk() != null) {
            if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())) {
                d = DrawableFactory.createNinePatchDrawable(bitmap, bitmap.getNinePatchChunk(), this.outPadding);
            }
        } else {
            BitmapDrawable bitmapDrawable = DrawableFactory.createBitmapDrawable(bitmap);
            if(tiled) {
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }

            d = bitmapDrawable;
        }

        return d;
    }


    /**
     * Runs at the start of every decodeSampled, so options changed for one decode do not carry
     * into the next.
     */
    public void resetOptions() {
        this.argbOptions = new BitmapFactory.Options();
        this.argbOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        this.argbOptions.inDither = false;
        this.argbOptions.inSampleSize = 1;
        this.rgbOptions = new BitmapFactory.Options();
        this.rgbOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.rgbOptions.inDither = false;
        this.rgbOptions.inSampleSize = 1;
        // Provisional; applyDensity replaces it with dpi/320 whenever the dpi is not -1.
        this.densityScale = density / 2.0F;
        applyDensity(this.argbOptions);

    }

    /**
     * Makes argbOptions treat sources as 320 dpi and scale them to the screen dpi, e.g. a 100 px
     * wide image becomes 150 px at 480 dpi.
     */
    public void applyDensity(BitmapFactory.Options options) {
        if(this.argbOptions != null) {
            int dpi = this.getScreenDensityDpi();
            if(dpi != -1) {
                this.densityScale = (float)dpi / 320.0F;
            }

            try {
                this.argbOptions.inScaled = true;
                this.argbOptions.inDensity = 320;
                this.argbOptions.inTargetDensity = dpi;
                this.argbOptions.inScreenDensity = dpi;
            } catch (Exception error) {
                error.printStackTrace();
            }
        }

    }

    /**
     * Reads densityDpi from the app context on the first call and caches it, with 0 meaning not
     * yet read.
     */
    public int getScreenDensityDpi() {
        if(this.screenDensityDpi == 0) {
            this.screenDensityDpi = QBUIAppEngine.getInstance().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        }
        return screenDensityDpi;
    }
}
