/*
 * Stores shared settings in a single SQLite table, pub, as name/value rows, and exposes them
 * through the ContentProvider query, insert, update and delete calls. Each call first turns its
 * URI into a table and selection with UriQuery: the first path segment must be pub, and a second
 * segment selects one row by name. Database errors become null or 0 results. When the database is
 * first created, existing SharedPreferences entries are copied in, with older push keys renamed.
 */
package com.tencent.mtt.browser.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;
import java.util.Map;

public class SettingsProvider extends ContentProvider {
    /**
     * Inserted rows are returned as this URI with the setting name appended, which is the
     * single-row form that UriQuery accepts.
     */
    public static final Uri contentUri = Uri.parse("content://com.android.browserirob.mtt_settings/pub");
    private DbHelper dbHelper;

    /**
     * 处理老的存储key的映射
     */
    private String mapPushKey(String key) {
        if ("key_show_push_at_notificationbar".equals(key))
            return "push_global";
        else if ("key_push_dver".equals(key))
            return "push_dataVer";
        else if ("key_push_sync_ids".equals(key))
            return "push_syncApps";
        else if ("key_need_get_all_push_app".equals(key))
            return "push_needSync";
        else if ("key_show_push_setting".equals(key))
            return "push_lightAppBtn";
        else if ("key_show_webapp_push_setting".equals(key))
            return "push_webAppBtn";
        return key;
    }

    /**
     * Runs only from DbHelper.onCreate, so the copy happens once, when the database file is
     * created. Values that are not Boolean, String, Integer or Long (for example Float) are
     * inserted with the name only and a null value.
     */
    void importSharedPrefs(SQLiteDatabase db) {
        SharedPreferences sp = getContext().getSharedPreferences("multi_proc_public_settings", 0);
        Map<String, ?> all = sp.getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("name", mapPushKey(e.getKey()));
            Object v = e.getValue();
            if (v instanceof Boolean) {
                values.put("value", (Boolean) v);
            } else if (v instanceof String) {
                values.put("value", (String) v);
            } else if (v instanceof Integer) {
                values.put("value", (Integer) v);
            } else if (v instanceof Long) {
                values.put("value", (Long) v);
            }
            db.insert("pub", null, values);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // UriQuery is built outside the try block, so an unknown URI throws
        // IllegalArgumentException to the caller instead of returning 0.
        UriQuery q = new UriQuery(uri, selection, selectionArgs);
        int ret = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = db.delete(q.table, q.selection, q.selectionArgs);
        } catch (SQLiteException e) {
            ret = 0;
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriQuery q = new UriQuery(uri, null, null);
        Uri ret = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Because name is UNIQUE ON CONFLICT REPLACE, inserting an existing name replaces that
            // row instead of failing. The new row gets a fresh _id, and its URI is built from the
            // name.
            long rowId = db.insert(q.table, null, values);
            if (rowId > 0) {
                ret = Uri.withAppendedPath(contentUri, values.getAsString("name"));
            }
        } catch (SQLiteException e) {
            ret = null;
        }
        return ret;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        UriQuery q = new UriQuery(uri, selection, args);
        Cursor ret = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            ret = db.query(q.table, projection, q.selection, q.selectionArgs, null, null, sort);
        } catch (SQLiteException e) {
            ret = null;
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UriQuery q = new UriQuery(uri, selection, selectionArgs);
        int ret = 0;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ret = db.update(q.table, values, q.selection, q.selectionArgs);
        } catch (SQLiteException e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * For example, .../pub/push_global gives selection "name=?" with the argument push_global, and
     * the caller's own selection is ignored. Plain .../pub passes the caller's selection through.
     * Any path segments after the second are ignored.
     */
    private static class UriQuery {
        public String  table;
        public String  selection;
        public String[] selectionArgs;
        UriQuery(Uri uri, String where, String[] whereArgs) {
            List<String> segs = uri.getPathSegments();
            if (segs.isEmpty() || !"pub".equals(segs.get(0))) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            table = segs.get(0);
            if (segs.size() > 1) {
                selection = "name=?";
                selectionArgs = new String[] { segs.get(1) };
            } else {
                selection = where;
                selectionArgs = whereArgs;
            }
        }
    }

    class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, "settings.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The value column has TEXT affinity, so values are stored as text whatever type was
            // inserted. The index on name speeds up the name=? lookups that UriQuery produces.
            db.execSQL("CREATE TABLE pub (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name TEXT UNIQUE ON CONFLICT REPLACE," + "value TEXT);");
            db.execSQL("CREATE INDEX settingsIndex1 ON pub (name);");
            importSharedPrefs(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's default onDowngrade throws. Sending it to the empty onUpgrade
            // instead keeps the existing table when the version goes down.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
