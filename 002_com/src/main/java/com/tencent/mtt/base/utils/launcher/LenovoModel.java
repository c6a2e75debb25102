package com.tencent.mtt.base.utils.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Puts a shortcut straight into the launcher's favourites table, for launchers that need it. */
public class LenovoModel {
    private static final String DEFAULT_FAVORITES = "content://com.android.launcher2.settings/favorites?notify=true";
    private static LenovoModel sInstance;

    public static synchronized LenovoModel getInstance() {
        if (sInstance == null) {
            sInstance = new LenovoModel();
        }
        return sInstance;
    }

    /** Adds a shortcut that opens the browser under title; false when the launcher refuses it. */
    public boolean tryInstallShortcut(Context context, String title) {
        String uri = SamsungModel.favoritesUri != null ? SamsungModel.favoritesUri : DEFAULT_FAVORITES;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("intent", launch.toUri(0));
        values.put("itemType", 1);
        values.put("iconType", 0);
        values.put("iconPackage", context.getPackageName());
        try {
            return context.getContentResolver().insert(Uri.parse(uri), values) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
