package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes changes of the bookmark tree into bookmark_action, the pending actions a sync uploads
 * (action 0 adds the node to_id at to_order under from_id).
 */
public class BookmarkTreeUpdater
{
    public static final int ACTION_ADD = 0;

    /** Records the new root folder (parent 0) as added at the given order. */
    public static long recordRoot(SQLiteDatabase db, int uuid, int order)
    {
        ContentValues cv = new ContentValues();
        cv.put("action", ACTION_ADD);
        cv.put("from_id", 0);
        cv.put("to_id", uuid);
        cv.put("to_order", order);
        cv.put("operate_time", System.currentTimeMillis());
        return db.insert("bookmark_action", null, cv);
    }
}
