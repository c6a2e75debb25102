package com.tencent.mtt.browser.bookmark.engine;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.base.database.SqlUtils;
import com.tencent.common.utils.DBHelper;

/** Creates the table of pending bookmark actions (moves and reorders still to be synced). */
public class BookmarkTableHelper
{
    public static void createTables(SQLiteDatabase db)
    {
        if (!DBHelper.existTable(db, "bookmark_action"))
            db.execSQL(SqlUtils.Tables.BookmarkActionTable.getCreateSql());
    }
}
