package com.tencent.mtt.base.resource;

import android.content.res.Resources;
import android.util.SparseArray;

import com.tencent.mtt.uifw2.QBUIAppEngine;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The built-in default skin ("lsjd") and the names of the app's resources. Its images are the
 * files packaged under assets/skin/bmp/lsjd/ and its colours are the app's packaged colours, both
 * by name, so a lookup by name finds what a lookup by id finds; a skin file that holds a
 * resource's name replaces that resource.
 */
public class NightSkinDefaults {

    public static final SparseArray<String> drawables = new SparseArray<String>();
    public static final SparseArray<String> skins = new SparseArray<String>();
    public static final SparseArray<String> colors = new SparseArray<String>();

    static {
        Resources resources = QBUIAppEngine.getInstance().getApplicationContext().getResources();
        try {
            // name + suffix, as the drawable section gives a file's path
            for (String file : resources.getAssets().list("skin/bmp/lsjd")) {
                int dot = file.endsWith(".9.png") ? file.length() - 6 : file.lastIndexOf('.');
                drawables.put(file.substring(0, dot).hashCode(), file.substring(dot));
            }
        } catch (IOException e) {
        }
        for (Field field : com.tencent.mtt.R.color.class.getFields()) {
            try {
                colors.put(field.getName().hashCode(), String.format("#%08x", resources.getColor(field.getInt(null))));
            } catch (IllegalAccessException e) {
            }
        }
    }

    /** Names of drawable and colour ids; both read the same resource table. */
    public static final NameTable tableA = new NameTable();
    public static final NameTable tableB = tableA;

    /** A resource id's entry name ("theme_toolbar_bkg" for R.drawable.theme_toolbar_bkg), remembered once read. */
    public static class NameTable {
        private final SparseArray<String> names = new SparseArray<String>();

        /** The name, or null for an id the app's resources do not hold. */
        public synchronized String get(int id) {
            String name = names.get(id);
            if (name == null) {
                name = lookUp(id);
                if (name != null) {
                    names.put(id, name);
                }
            }
            return name;
        }

        String lookUp(int id) {
            if (id == 0) {
                return null;
            }
            try {
                return QBUIAppEngine.getInstance().getApplicationContext().getResources().getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }
}
