/*
 * Names a per-user SQLite database file from a numeric id and a user name, on top of
 * AccountDatabase, and does no schema creation or upgrade of its own.
 */
package com.tencent.mtt.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class UserDatabase extends AccountDatabase {
    private int userId = -1;
    private String userName = "";

    public UserDatabase(Context context, int uid, String name) {
        super(context);
        this.userId = uid;
        this.userName = name;
    }

    @Override
    protected String getDBName() {
        // For example, uid 7 with name "guest" gives "7_guest".
        return this.userId + "_" + this.userName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUserSwitch(String uid, String user) {
        // Only the name changes here, so after a switch getDBName joins the constructor's userId
        // with the new name.
        this.userName = user;
        super.onUserSwitch(uid, user);
    }
}
