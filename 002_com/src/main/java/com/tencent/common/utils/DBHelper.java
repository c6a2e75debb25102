/*
 * Wraps one SQLiteOpenHelper so a subclass can keep its own database: it names the file through
 * getDBName(), builds and migrates tables in its onCreate and onUpgrade overrides, and reads and
 * writes through the table helpers here. The connection opens on first use through
 * getSQLiteDatabase, with the helper made once under the object's lock. While SQLite runs the
 * create or upgrade hooks, mOpening holds the database being opened so that helpers called from
 * those hooks use it. closeConnection drops the helper so the next call opens a new one.
 */
package com.tencent.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The program's own SQLite helper: one lazily opened connection named by getDBName(), table
 * helpers over it, and onCreate/onUpgrade hooks that subclasses override.
 */
public class DBHelper {
    protected Context mContext;
    protected String mName;
    protected int mVersion;
    protected boolean mLoadCompleted = false;
    private SQLiteOpenHelper mOpenHelper;
    /**
     * Non-null only while a create or upgrade hook of this object runs; volatile so
     * getSQLiteDatabase sees it without taking the lock.
     */
    private volatile SQLiteDatabase mOpening;

    public DBHelper(Context context, String name, int version) {
        this.mContext = context;
        this.mName = name;
        this.mVersion = version;
    }

    public DBHelper(Context context, File file, int version) {
        this(context, file.getAbsolutePath(), version);
    }

    protected String getDBName() {
        return this.mName;
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the connection; subclasses then set mLoadCompleted. */
    public void load() {
        getSQLiteDatabase();
    }

    public boolean isLoadCompleted() {
        return this.mLoadCompleted;
    }

    /**
     * A helper whose create and upgrade calls go to the owner, when one is given. A new database is created and then
     * upgraded from version 0, so tables that the owner builds in onUpgrade exist from the start.
     */
    public static SQLiteOpenHelper openConnection(Context context, String name, final int version, final DBHelper owner) {
        return new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                if (owner != null) {
                    // SQLite calls this hook from inside getWritableDatabase, and calling
                    // getWritableDatabase again there throws IllegalStateException; setting
                    // mOpening first lets the owner's hook reach db through the helpers.
                    owner.mOpening = db;
                    try {
                        owner.onCreate(db);
                        // With version 3 this runs onUpgrade(db, 0, 3), so the owner's upgrade
                        // code must accept oldVersion 0 as well as real older versions.
                        owner.onUpgrade(db, 0, version);
                    } finally {
                        // Cleared even when a hook throws, so later calls go back to the helper.
                        owner.mOpening = null;
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (owner != null) {
                    owner.mOpening = db;
                    try {
                        owner.onUpgrade(db, oldVersion, newVersion);
                    } finally {
                        owner.mOpening = null;
                    }
                }
            }
        };
    }

    public static SQLiteDatabase openDatabase(String path) {
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public synchronized SQLiteOpenHelper getOpenHelper() {
        if (this.mOpenHelper == null) {
            // getDBName() is read only here, when the helper is made, so a changed name takes
            // effect after updateConnection.
            this.mOpenHelper = openConnection(this.mContext, getDBName(), this.mVersion, this);
        }
        return this.mOpenHelper;
    }

    /** While the hooks build the database, the helpers work on the one being opened. */
    public SQLiteDatabase getSQLiteDatabase() {
        SQLiteDatabase opening = this.mOpening;
        // getOpenHelper holds the lock while the helper is made; getWritableDatabase opens the
        // file on its first call and returns that same open database afterward.
        return opening != null ? opening : getOpenHelper().getWritableDatabase();
    }

    /** Reopens the connection under the current getDBName(), e.g. after an account switch. */
    public synchronized void updateConnection() {
        // The lock is held across both steps, so another thread's getOpenHelper waits until the
        // new helper exists.
        closeConnection();
        getSQLiteDatabase();
    }

    public synchronized void closeConnection() {
        if (this.mOpenHelper != null) {
            this.mOpenHelper.close();
            this.mOpenHelper = null;
        }
    }

    public int getVersion() {
        return getSQLiteDatabase().getVersion();
    }

    public void execSQL(String sql) {
        getSQLiteDatabase().execSQL(sql);
    }

    public void beginTransaction() {
        getSQLiteDatabase().beginTransaction();
    }

    /** Marks the transaction successful and ends it. */
    public void endTransaction() {
        SQLiteDatabase db = getSQLiteDatabase();
        // Commits whatever the transaction did; endTransactionOnly is the path that rolls back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /** Ends the transaction without marking it successful, so it rolls back. */
    public void endTransactionOnly() {
        SQLiteDatabase db = getSQLiteDatabase();
        // Ending with no open transaction would throw, so in that case this does nothing.
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    public static boolean existTable(SQLiteDatabase db, String table) {
        // The name is bound as a parameter; a missing table gives count 0 and so false.
        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    public boolean exist(String table) {
        return existTable(getSQLiteDatabase(), table);
    }

    public boolean isColumnExist(String table, String column) {
        Cursor c = getSQLiteDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    public boolean isUUIDExist(String table, int uuid) {
        return getRowCount(getSQLiteDatabase(), table, "uuid=" + uuid) > 0;
    }

    public static int getRowCount(SQLiteDatabase db, String table, String where) {
        // Example: table t with where "uuid=5" runs SELECT count(*) FROM t WHERE uuid=5; a null
        // where counts every row.
        Cursor c = db.rawQuery("SELECT count(*) FROM " + table + (where == null ? "" : " WHERE " + where), null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public int getRowCount(String table) {
        return getRowCount(table, null);
    }

    public int getRowCount(String table, String where) {
        return getRowCount(getSQLiteDatabase(), table, where);
    }

    public int insert(String table, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the row was not inserted; the
        // id is cast to int.
        return (int) getSQLiteDatabase().insert(table, null, values);
    }

    public void batchInsert(String table, ArrayList<ContentValues> values) {
        SQLiteDatabase db = getSQLiteDatabase();
        // One transaction for all rows: if any insert throws, endTransaction runs without the
        // success mark and none of the rows stay.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                db.insert(table, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int update(String table, ContentValues values, String where) {
        return update(table, values, where, null);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getSQLiteDatabase().update(table, values, where, args);
    }

    public int delete(String table, String where) {
        return delete(table, where, null);
    }

    public int delete(String table, String where, String[] args) {
        return getSQLiteDatabase().delete(table, where, args);
    }

    public int clearTable(String table) {
        // A null where deletes every row; the return is how many rows were deleted.
        return delete(table, null, null);
    }

    public int clearTable(String table, String where) {
        return delete(table, where, null);
    }

    public int clearTable(String table, String where, String[] args) {
        return delete(table, where, args);
    }

    public void deleteTable(String table) {
        execSQL("DROP TABLE IF EXISTS " + table);
    }

    /** A raw SQL query. */
    public Cursor query(String sql) {
        return rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return getSQLiteDatabase().rawQuery(sql, args);
    }

    public Cursor query(String table, String where) {
        return query(table, null, where, null, null);
    }

    public Cursor query(String table, String where, String orderBy) {
        return query(table, null, where, null, orderBy);
    }

    public Cursor query(String table, String[] columns, String where, String[] args, String orderBy) {
        return getSQLiteDatabase().query(table, columns, where, args, null, null, orderBy);
    }

    public Cursor query(boolean distinct, String table, String where, String groupBy, String having, String orderBy, String limit) {
        // Selects all columns, and where takes no bound arguments, so any values must already be
        // written into it.
        return getSQLiteDatabase().query(distinct, table, null, where, null, groupBy, having, orderBy, limit);
    }
}
