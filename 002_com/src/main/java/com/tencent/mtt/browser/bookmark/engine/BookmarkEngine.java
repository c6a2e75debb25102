package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.ShutdownHandler;

/** The bookmark manager as the engine runs it: made ready when the account database loads, saved at shutdown. */
public class BookmarkEngine extends BookmarkManager implements ShutdownHandler
{
    public void init()
    {
        createTables(database());
    }

    public void postInit()
    {
        setReady(true);
    }

    /** Reloads after the data underneath changed (a sync or another user's database). */
    public void refresh()
    {
        setReady(false);
        init();
        setReady(true);
    }

    /** The account database follows the user; the tree is read from the new user's once it is ready. */
    public void onUserSwitch(String oldUser, String newUser)
    {
        refresh();
    }

    /** Rows are written as they change; saving only clears the changed flag. */
    public void save()
    {
        setModified(false);
    }

    /** Empties table: a hard delete, or marks every row deleted so a sync removes them on the server. */
    public void clearTable(SQLiteDatabase db, String table, boolean hard)
    {
        if (hard)
        {
            db.delete(table, null, null);
        }
        else
        {
            ContentValues cv = new ContentValues();
            cv.put("deleted", 1);
            cv.put("dirty", 1);
            db.update(table, cv, null, null);
        }
        if (TABLE.equals(table))
            createTables(db);
    }

    @Override
    public void shutdown()
    {
        save();
    }
}
