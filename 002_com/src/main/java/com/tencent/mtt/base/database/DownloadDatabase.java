/*
 * SQLite helper for the fixed file "download_database" at version 1, kept as a single instance
 * created under a class-wide lock. Its schema work is done in onUpgrade through
 * DatabaseSchema.createAllTables; account switches are ignored and load only marks completion.
 */
package com.tencent.mtt.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class DownloadDatabase extends DBHelper implements AccountObserver, Loadable {
    private static DBHelper instance = null;

    protected DownloadDatabase(Context context) {
        // Holds the application context rather than the caller's context.
        super(context.getApplicationContext(), "download_database", 1);
    }

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DownloadDatabase(BrowserEngine.getInstance().getContext());
        }
        return instance;
    }

    @Override
    protected String getDBName() {
        return "download_database";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseSchema.createAllTables(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUserSwitch(String oldAcount, String newAccount) {
    }

    @Override
    public void load() {
        this.mLoadCompleted = true;
    }
}
