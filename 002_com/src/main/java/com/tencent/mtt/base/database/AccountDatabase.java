/*
 * Per-account SQLite helper whose file name comes from AccountManager2's account path, kept as one
 * process-wide instance created lazily by either getInstance overload. onCreate builds the
 * bookmark tables through BookmarkProvider, and onUpgrade migrates them through
 * DatabaseSchema.createBookmarkTables. An account switch refreshes the connection, and load starts
 * the bookmark engine after the base load.
 */
package com.tencent.mtt.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.bookmark.engine.BookmarkProvider;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class AccountDatabase extends DBHelper implements AccountObserver, Loadable {
    /**
     * Shared by both getInstance overloads; volatile so the double-checked creation hands other
     * threads a fully built object.
     */
    private static volatile DBHelper instance = null;
    private static Object lock = new Object();

    protected AccountDatabase(Context context) {
        super(context, getAccountDbName(context), 2);
    }

    public static DBHelper getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AccountDatabase(BrowserEngine.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * The context is used only by the call that creates the instance; once one exists, later
     * contexts are ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AccountDatabase(context);
                }
            }
        }
        return instance;
    }

    public static String getAccountDbName(Context context) {
        return AccountManager2.getAccountPath(context);
    }

    @Override
    protected String getDBName() {
        return AccountManager2.getAccountPath(this.mContext) + ".db";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseSchema.createBookmarkTables(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        BookmarkProvider.createTables(db);
    }

    @Override
    public void onUserSwitch(String oldAcount, String newAccount) {
        // Exceptions from reconnecting are swallowed so they do not reach the observer's caller.
        try {
            updateConnection();
        } catch (Exception e) {
        }
    }

    @Override
    public void load() {
        super.load();
        BrowserEngine be = BrowserEngine.getInstance();
        // Bookmark engine setup runs after the base load, init before postInit, and the completion
        // flag is set only afterwards.
        be.getBookmarkEngine().init();
        be.getBookmarkEngine().postInit();
        this.mLoadCompleted = true;
    }
}
