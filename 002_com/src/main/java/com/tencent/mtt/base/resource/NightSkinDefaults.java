package com.tencent.mtt.base.resource;

import android.content.res.Resources;
import android.util.SparseArray;

import com.tencent.mtt.uifw2.QBUIAppEngine;

/**
 * The built-in default skin and the names of the app's resources. The default skin overrides
 * nothing, so its drawables, skin values and colours come from the packaged resources; a skin
 * file that holds a resource's name replaces that resource.
 */
public class NightSkinDefaults {

    public static final SparseArray<String> drawables = new SparseArray<String>();
    public static final SparseArray<String> skins = new SparseArray<String>();
    public static final SparseArray<String> colors = new SparseArray<String>();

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
