/*
 * Static entry points for bitmaps, drawables, dimensions, resource ids and display metrics. Each
 * one forwards its arguments unchanged to a single ResourceDelegate and returns that delegate's
 * result.
 */
package com.tencent.mtt.uifw2.base.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class ResourceFacade {
    /**
     * Must be assigned before any method here runs; while it is null, every call throws
     * NullPointerException. It is one shared static, so assigning it switches all callers at once.
     */
    public static ResourceDelegate delegate;

    public static Bitmap createBitmap(int length, int width, int height) {
        return delegate.createBitmap(length, width, height);
    }

    public static Bitmap loadBitmap(String fileName) {
        return delegate.loadBitmap(fileName);
    }

    public static Drawable loadDrawable(String fileName) {
        return delegate.loadDrawable(fileName);
    }

    public static Drawable getDrawable(int drawableId) {
        return delegate.getDrawable(drawableId);
    }

    public static Drawable createDrawable(int length, int width, int height) {
        return delegate.createDrawable(length, width, height);
    }

    public static Drawable getScaledDrawable(String fileName, int length, int width) {
        return delegate.getScaledDrawable(fileName, length, width);
    }

    public static int getDimenByName(String name) {
        return delegate.getDimenByName(name);
    }

    public static Resources getResources() {
        return delegate.getResources();
    }

    public static Bitmap getBitmap(int mBitmapId) {
        return delegate.getBitmap(mBitmapId);
    }

    public static Bitmap loadScaledBitmap(String name, int length, int width) {
        return delegate.loadScaledBitmap(name, length, width);
    }

    public static int getResourceId(String name) {
        return delegate.getResourceId(name);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return delegate.getDisplayMetrics();
    }

    /**
     * The operations a host supplies. Each static method above maps to exactly one of these and
     * keeps the same parameter order.
     */
    public interface ResourceDelegate {
        Bitmap createBitmap(int length, int width, int height);
        Bitmap loadBitmap(String fileName);
        Drawable loadDrawable(String fileName);
        Drawable getDrawable(int drawableId);
        Drawable createDrawable(int length, int width, int height);
        Drawable getScaledDrawable(String fileName, int length, int width);
        int getDimenByName(String name);
        Resources getResources();
        Bitmap getBitmap(int id);
        Bitmap loadScaledBitmap(String fileName, int length, int width);
        DisplayMetrics getDisplayMetrics();
        int getResourceId(String name);
    }


}
