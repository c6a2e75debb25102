/*
 * Implements ResourceFacade.ResourceDelegate by forwarding every call to a static ResourceHelper
 * method. Through this one object, the UI framework reaches the same skin-aware drawables,
 * bitmaps, colors and display metrics as ResourceHelper. The object holds no state of its own, so
 * any number of instances behave the same way.
 */
package com.tencent.mtt.base.resource;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.tencent.mtt.uifw2.base.res.ResourceFacade;

public class ResourceProvider implements ResourceFacade.ResourceDelegate {
    @Override
    public int getResourceId(String name) {
        // Returns ResourceHelper.getAlpha(name), the alpha of the skin color with that name.
        return ResourceHelper.getAlpha(name);
    }

    @Override
    public Resources getResources() {
        return ResourceHelper.getResources2();
    }

    @Override
    public Drawable getDrawable(int resId) {
        return ResourceHelper.getDrawable(resId);
    }

    @Override
    public Drawable createDrawable(int resId, int width, int height) {
        // Null when the bitmap is missing or cannot be scaled to the requested size.
        return ResourceHelper.getSizedDrawable(resId, width, height);
    }

    @Override
    public Drawable getScaledDrawable(String absPath, int width, int height) {
        return ResourceHelper.getSizedDrawable(absPath, width, height);
    }

    @Override
    public int getDimenByName(String name) {
        // Returns ResourceHelper.getColor(name), the skin color with that name.
        return ResourceHelper.getColor(name);
    }

    @Override
    public Bitmap getBitmap(int resId) {
        return ResourceHelper.getBitmapById(resId);
    }

    @Override
    public Bitmap createBitmap(int resId, int width, int height) {
        return ResourceHelper.getSizedBitmap(resId, width, height);
    }

    @Override
    public Bitmap loadScaledBitmap(String absPath, int width, int height) {
        return ResourceHelper.getSizedBitmap(absPath, width, height);
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        return ResourceHelper.getDisplayMetrics();
    }

    @Override
    public Bitmap loadBitmap(String absPath) {
        return ResourceHelper.getBitmap(absPath);
    }

    @Override
    public Drawable loadDrawable(String absPath) {
        return ResourceHelper.getDrawableByName(absPath);
    }
}
