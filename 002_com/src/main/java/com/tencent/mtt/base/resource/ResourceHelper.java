/*
 * Resolves resource ids and names to drawables, bitmaps, colors, dimensions and strings. It asks
 * the skin cache, a SkinResourceManager, first and falls back to the packaged Resources. Drawable
 * and bitmap ids are turned into skin names through ResourceNameTableA, and color ids through
 * ResourceNameTableB. Colors and dimension pixel values are memoized in SparseArrays, where -2
 * means no cached color and -1 means no cached dimension. Memoized colors stay until
 * clearColorCache empties them. The static fields are set at class load from BrowserEngine's
 * context, so that context must exist before any method here runs.
 */
package com.tencent.mtt.base.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;
import com.tencent.mtt.uifw2.base.ui.draw.DrawableFactory;

/**
 * 颜色和资源加载
 *
 */
public class ResourceHelper {
    /**
     * Read once when the class loads; every packaged lookup below goes through this instance.
     */
    private static Resources resources = BrowserEngine.getInstance().getContext().getResources();
    /**
     * 屏幕密度
     */
    private static float density = resources.getDisplayMetrics().density;
    /**
     * Skin resource manager that every skin lookup here queries first; it is public, so other code
     * can reach it as well.
     */
    public static SkinResourceManager cache = new SkinResourceManager();
    /**
     * Memoized getDimensionPixelSize results by resource id.
     */
    private static SparseArray<Integer> pixelSizeCache = new SparseArray<>();
    /**
     * Memoized getDimensionPixelOffset results by resource id.
     */
    private static SparseArray<Integer> pixelOffsetCache = new SparseArray<>();
    /**
     * Memoized colors by resource id; emptied by clearColorCache.
     */
    private static SparseArray<Integer> colorCache = new SparseArray<>();
    /**
     * Guards both dimension caches; colorLock below guards colorCache.
     */
    private static final Object sizeLock = new Object();
    private static final Object colorLock = new Object();

    /**
     * 根据颜色取alpha
     */
    public static int getAlpha(int rid) {
        // Goes through getColor, so an id answered with the Integer.MAX_VALUE marker (0x7FFFFFFF)
        // gives alpha 0x7F, which is 127.
        return Color.alpha(getColor(rid));
    }

    public static int getAlpha(String colorName) {
        int color = cache.getColor(colorName);
        return Color.alpha(color);
    }

    public static Resources getResources2() {
        return resources;
    }

    /**
     * Null when the bitmap cannot be found or cannot be scaled.
     */
    public static Drawable getScaledDrawable(int resId, float factor) {
        Bitmap bmp = getScaledBitmap(resId, factor);
        return bmp != null ? DrawableFactory.fromBitmap(bmp) : null;
    }

    public static Drawable getSizedDrawable(int resId, int width, int height) {
        Bitmap bmp = getSizedBitmap(resId, width, height);
        return bmp != null ? DrawableFactory.fromBitmap(bmp) : null;
    }

    /**
     * Lookup order: a placeholder id gives null, then the skin drawable found by name, then the
     * packaged drawable. The packaged drawable is tried only when the skin has no color for this
     * id. Every result passes through stripTransparent.
     */
    public static Drawable getDrawable(int resId, boolean force) {
        if (cache.isPlaceholder(resId)) {
            return null;
        }

        Drawable result = null;

        String drawableName = ResourceNameTableA.getName(resId);
        Drawable drawable = null;
        if (!TextUtils.isEmpty(drawableName)) {
            // A themed drawable is not taken from the skin while skinName is "lsjd", which leads
            // to the packaged fallback.
            if (!cache.isThemedDrawable(drawableName) || !cache.skinName.equals("lsjd")) {
                drawable = cache.getDrawable(drawableName, force);
            }
        }
        if (drawable != null) {
            result = stripTransparent(drawable);
        } else if (cache.getColorByResId(resId) == -2) {
            // fall back to the packaged resource
            try {
                // Running out of memory or a missing resource leaves the result null.
                result = stripTransparent(resources.getDrawable(resId));
            } catch (OutOfMemoryError e) {
            } catch (Resources.NotFoundException e) {
            }
        }
        return result;
    }

    /**
     * Same order as getDrawable, but asks getPrimaryDrawable with the transparency flag and has no
     * exception for the "lsjd" skin.
     */
    public static Drawable getDrawableWithFlags(int resId, boolean force, boolean isTransEnabled) {
        if (cache.isPlaceholder(resId)) {
            return null;
        }

        Drawable result = null;

        String drawableName = ResourceNameTableA.getName(resId);
        Drawable drawable = null;
        if (!TextUtils.isEmpty(drawableName)) {
            drawable = cache.getPrimaryDrawable(drawableName, force, isTransEnabled);
        }
        if (drawable != null) {
            result = stripTransparent(drawable);
        } else if (cache.getColorByResId(resId) == -2) {
            // fall back to the packaged resource
            try {
                result = stripTransparent(resources.getDrawable(resId));
            } catch (OutOfMemoryError e) {
            } catch (Resources.NotFoundException e) {
            }
        }
        return result;
    }

    // fully transparent and, on API 11+, opaque black color drawables count as no drawable
    private static Drawable stripTransparent(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            if (((ColorDrawable) drawable).getAlpha() == 0) {
                return null;
            } else if (((ColorDrawable) drawable).getAlpha() == 255 && DeviceInfo.getSdkVersion() >= 11) {
                // For example 0xFF000000 becomes null, while 0xFF000001 and any color with alpha
                // between 1 and 254 are kept.
                int colorDrawbala = ((ColorDrawable) drawable).getColor();
                if (Color.red(colorDrawbala) == 0 && Color.blue(colorDrawbala) == 0 && Color.green(colorDrawbala) == 0) {
                    return null;
                }
            }
        }
        return drawable;
    }

    public static Drawable getSizedDrawable(String absPath, int width, int height) {
        Bitmap bmp = getSizedBitmap(absPath, width, height);
        return bmp != null ? DrawableFactory.fromBitmap(bmp) : null;
    }

    public static String getString(int id, Object... formatArgs) {
        return resources.getString(id, formatArgs);
    }

    private static void cachePixelSize(int resId, int value) {
        synchronized (sizeLock) {
            pixelSizeCache.put(resId, new Integer(value));
        }
    }

    /**
     * Order: the memo, then the skin color named in table B, then the packaged color. If the skin
     * has a primary drawable for the id, the packaged color is skipped and a marker is returned.
     */
    public static int getColor(int rid) {
        int color = getCachedColor(rid);
        if (color == -2) {
            String colorName = ResourceNameTableB.getName(rid);
            if (!TextUtils.isEmpty(colorName)) {
                color = cache.getColor(colorName);
            }
            if (color == -2) {
                if (cache.hasPrimaryDrawable(rid)) {
                    // Integer.MAX_VALUE marks "use the drawable"; it is not memoized, so the check
                    // repeats on every call.
                    return Integer.MAX_VALUE;
                }
                color = resources.getColor(rid);
            }
            // Skin and packaged results are memoized alike and stay until clearColorCache runs.
            cacheColor(rid, color);
        }
        return color;
    }

    public static int getColor(String color) {
        return cache.getColor(color);
    }

    /**
     * A factor of 1.0 returns the original bitmap. Other factors truncate the new size, so 100x50
     * at 1.5 gives 150x75 and at 0.33 gives 33x16. A factor that leads to a width or height of 0
     * makes createScaledBitmap throw, and null is returned.
     */
    public static Bitmap getScaledBitmap(int resId, float factor) {
        Bitmap bmp = null;

        boolean success = false;
        Bitmap originalBmp = getBitmapById(resId);

        if (originalBmp == null) {
            success = false;
        } else if (factor == 1.0f) {
            success = true;
            bmp = originalBmp;
        } else {
            int orginHeight = originalBmp.getHeight();
            int orginWidth = originalBmp.getWidth();
            int newHegiht = (int) (orginHeight * factor);
            int newWidth = (int) (orginWidth * factor);
            try {
                bmp = Bitmap.createScaledBitmap(originalBmp, newWidth, newHegiht, true);
                success = true;
            } catch (Exception e) {
                success = false;
            } catch (OutOfMemoryError e) {
                success = false;
                // Reports low memory to the app engine, then falls through to return null.
                QBUIAppEngine.getInstance().onOutOfMemoryError("内存不足请关闭一些窗口");
            }
        }

        return success ? bmp : null;
    }

    /**
     * Takes the bitmap straight from the cache by id, skipping the name table, and returns it
     * unscaled when it already has the requested size.
     */
    public static Bitmap getSizedBitmap(int resId, int width, int height) {
        boolean success = false;
        Bitmap orginBmp = null;
        Bitmap bmp = null;

        try {
            orginBmp = cache.getBitmap(resId);
            if (orginBmp != null) {
                if (orginBmp.getWidth() == width && orginBmp.getHeight() == height) {
                    success = true;
                    bmp = orginBmp;
                } else {
                    bmp = Bitmap.createScaledBitmap(orginBmp, width, height, true);
                    success = true;
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
        } catch (OutOfMemoryError e) {
            success = false;
            QBUIAppEngine.getInstance().onOutOfMemoryError("内存不足请关闭一些窗口");
        }

        return success ? bmp : null;
    }

    /**
     * Asks the skin by name with the alpha flag, then loads the packaged bitmap if the skin has
     * none.
     */
    public static Bitmap getBitmap(int rid, boolean isAlpha) {
        String name = ResourceNameTableA.getName(rid);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(name)) {
            bitmap = cache.getBitmapByName(name, isAlpha);
        }
        if (bitmap == null) {
            bitmap = cache.loadBitmapFromResources(rid);
        }
        return bitmap;
    }

    /**
     * Same as the id variant, but the source bitmap comes from the cache's default lookup by path.
     */
    public static Bitmap getSizedBitmap(String absPath, int width, int height) {
        boolean success = false;
        Bitmap orginBmp = null;
        Bitmap bmp = null;

        try {
            orginBmp = cache.getBitmapByNameDefault(absPath);
            if (orginBmp != null) {
                if (orginBmp.getWidth() == width && orginBmp.getHeight() == height) {
                    success = true;
                    bmp = orginBmp;
                } else {
                    bmp = Bitmap.createScaledBitmap(orginBmp, width, height, true);
                    success = true;
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            success = false;
        } catch (OutOfMemoryError e) {
            success = false;
            QBUIAppEngine.getInstance().onOutOfMemoryError("内存不足请关闭一些窗口");
        }

        return success ? bmp : null;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return resources.getDisplayMetrics();
    }

    private static void cachePixelOffset(int resId, int value) {
        synchronized (sizeLock) {
            pixelOffsetCache.put(resId, new Integer(value));
        }
    }

    public static void clearColorCache() {
        synchronized (colorLock) {
            colorCache.clear();
        }
    }

    private static void cacheColor(int resId, int value) {
        synchronized (colorLock) {
            colorCache.put(resId, new Integer(value));
        }
    }

    /**
     * Gives 0f for a missing resource; results are not memoized.
     */
    public static float getDimension(int resId) {
        try {
            return resources.getDimension(resId);
        } catch (Resources.NotFoundException e) {
            return 0f;
        }
    }

    public static Bitmap getBitmap(String absPath) {
        return cache.getBitmapByNameDefault(absPath);
    }

    /**
     * getDimensionPixelOffset truncates while getDimensionPixelSize rounds, so 10.6px gives 10
     * here and 11 there. A real value of -1 looks like a cache miss and is read again on each
     * call.
     */
    public static int getDimensionPixelOffset(int resId) {
        int result;
        try {
            result = getCachedPixelOffset(resId);
            if (result == -1) {
                result = resources.getDimensionPixelOffset(resId);
                cachePixelOffset(resId, result);
            }
        } catch (Resources.NotFoundException e) {
            result = 0;
        }
        return result;
    }

    public static Drawable getDrawableByName(String absPath) {
        return cache.getDrawable(absPath, false);
    }

    /**
     * A missing resource gives 0 and is not memoized, so it is looked up again on the next call.
     */
    public static int getDimensionPixelSize(int resId) {
        int result;
        try {
            result = getCachedPixelSize(resId);
            if (result == -1) {
                result = resources.getDimensionPixelSize(resId);
                cachePixelSize(resId, result);
            }
        } catch (Resources.NotFoundException e) {
            result = 0;
        }
        return result;
    }

    /**
     * 根据id获取drawable
     */
    public static Drawable getDrawable(int rid) {
        // Same as getDrawable(rid, false).
        return getDrawable(rid, false);
    }

    public static int[] getIntArray(int rid) {
        return resources.getIntArray(rid);
    }

    public static int getInteger(int rid) {
        return resources.getInteger(rid);
    }

    public static String getStringById(int rid) {
        return resources.getString(rid);
    }

    public static String[] getStringArray(int id) {
        return resources.getStringArray(id);
    }

    public static CharSequence getText(int id) {
        return resources.getText(id);
    }

    /**
     * 根据图片Id获取Bitmap
     */
    public static Bitmap getBitmapById(int rid) {
        String name = ResourceNameTableA.getName(rid);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(name)) {
            bitmap = cache.getBitmapByNameDefault(name);
        }
        if (bitmap == null) {
            bitmap = cache.loadBitmapFromResources(rid);
        }
        return bitmap;
    }

    public static Drawable getCachedDrawable(int id) {
        return cache.loadFallbackDrawableById(id);
    }

    /**
     * Rounds half up: 3dp at density 1.5 is 4.5 + 0.5, which gives 5px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = ResourceHelper.getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /** Pixels to dp at the screen's density, rounded half up: 15px at density 1.5 gives 10dp. */
    public static int px2dip(int px) {
        return (int) (px / getDisplayMetrics().density + 0.5f);
    }

    /**
     * Reads under sizeLock and unboxes outside it; -1 means not cached.
     */
    private static int getCachedPixelSize(int resId) {
        int ret = -1;
        Integer val;
        synchronized (sizeLock) {
            val = pixelSizeCache.get(resId);
        }
        if (val != null) {
            ret = val.intValue();
        }
        return ret;
    }

    private static int getCachedPixelOffset(int resId) {
        int ret = -1;
        Integer val;
        synchronized (sizeLock) {
            val = pixelOffsetCache.get(resId);
        }
        if (val != null) {
            ret = val.intValue();
        }
        return ret;
    }

    /**
     * Reads under colorLock; -2 means not cached, the sentinel getColor checks for.
     */
    private static int getCachedColor(int resId) {
        int ret = -2;
        Integer val;
        synchronized (colorLock) {
            val = colorCache.get(resId);
        }
        if (val != null) {
            ret = val.intValue();
        }
        return ret;
    }
}
