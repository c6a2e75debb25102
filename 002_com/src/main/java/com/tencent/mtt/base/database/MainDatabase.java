/*
 * Main SQLite helper for the file "database" at version 38, shared as one lazily created instance.
 * Creation and upgrade both run DatabaseSchema.createAllTables, which migrates existing tables in
 * place, and upgrades also pass the version pair to SecurityCache. load does the base load, then
 * initialises the bookmark helper, plugin manager and security manager.
 */
package com.tencent.mtt.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.security.SecurityCache;

public class MainDatabase extends DBHelper implements AccountObserver, Loadable {
    /**
     * volatile so the double-checked locking in both getInstance overloads never hands out a
     * partly built object.
     */
    private static volatile MainDatabase instance = null;
    private static Object lock = new Object();

    protected MainDatabase(Context context) {
        super(context.getApplicationContext(), "database", 38);
    }

    public static MainDatabase getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MainDatabase(BrowserEngine.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * The given context matters only for the first creation, and its application context is what
     * gets kept.
     */
    public static MainDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new MainDatabase(context);
                }
            }
        }
        return instance;
    }

    @Override
    protected String getDBName() {
        return "database";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Shared tables are migrated before SecurityCache handles its own upgrade for the old and
        // new versions.
        DatabaseSchema.createAllTables(db);
        SecurityCache.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSchema.createAllTables(db);
    }

    @Override
    public void onUserSwitch(String oldAcount, String newAccount) {
    }

    @Override
    public void load() {
        super.load();
        BrowserEngine be = BrowserEngine.getInstance();
        be.getBookmarkHelper().init();
        be.getPluginManager().init();
        be.getSecurityManager().init();
        this.mLoadCompleted = true;
    }
}
