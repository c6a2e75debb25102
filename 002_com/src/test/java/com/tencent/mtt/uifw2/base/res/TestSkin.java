/*
 * Supplies a resource delegate for widget tests that answers drawable and dimension lookups from
 * one name-to-integer map and returns null or 0 for everything else. Tests call install first. It
 * gives the engine singleton the Robolectric application as its context and stores the new skin in
 * the static ResourceFacade.delegate field. Tests then fill colors before widgets look names up.
 * Because that field is static, each install replaces whatever skin an earlier test put there.
 */
package com.tencent.mtt.uifw2.base.res;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.tencent.mtt.uifw2.QBUIAppEngine;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** A skin for tests: the named colours it is given, and a plain drawable of that colour for each name. */
public class TestSkin implements ResourceFacade.ResourceDelegate {
    /**
     * loadDrawable reads these entries as colour ints and getDimenByName reads the same entries as
     * plain numbers.
     */
    public final Map<String, Integer> colors = new HashMap<String, Integer>();

    /** Installs a new, empty test skin with the app context the widgets read. */
    public static TestSkin install() {
        QBUIAppEngine.getInstance().setApplicationContext(RuntimeEnvironment.getApplication(), (ProcessorProvider) null);
        TestSkin skin = new TestSkin();
        // The field is static, so this skin serves every later lookup until another install runs.
        ResourceFacade.delegate = skin;
        return skin;
    }

    public Bitmap createBitmap(int length, int width, int height) { return null; }
    public Bitmap loadBitmap(String fileName) { return null; }
    public Drawable loadDrawable(String name) {
        // A missing name yields null. A present one yields a new ColorDrawable on each call:
        // colors.put("x", 0xFF00FF00) makes loadDrawable("x") a solid green drawable.
        return colors.containsKey(name) ? new ColorDrawable(colors.get(name)) : null;
    }
    public Drawable getDrawable(int drawableId) { return null; }
    public Drawable createDrawable(int length, int width, int height) { return null; }
    /**
     * The requested size is ignored and the colour map answers instead.
     */
    public Drawable getScaledDrawable(String fileName, int length, int width) { return loadDrawable(fileName); }
    /**
     * Unknown names give 0.
     */
    public int getDimenByName(String name) { return colors.containsKey(name) ? colors.get(name) : 0; }
    public Resources getResources() { return RuntimeEnvironment.getApplication().getResources(); }
    public Bitmap getBitmap(int id) { return null; }
    public Bitmap loadScaledBitmap(String fileName, int length, int width) { return null; }
    public DisplayMetrics getDisplayMetrics() { return getResources().getDisplayMetrics(); }
    /**
     * Always 0, so lookups by id find nothing here.
     */
    public int getResourceId(String name) { return 0; }
}
