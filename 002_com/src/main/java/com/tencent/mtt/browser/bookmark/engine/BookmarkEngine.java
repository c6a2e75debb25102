package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.ShutdownHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import MTT.BookMarkU;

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

    /**
     * Imports the records of app_bookmark.bm into the app root folder, in place of what it held. A
     * record whose parent id names no record of the list sits at the top of the app root; types 1, 5, 7
     * and 12 are folders (as the list shows them).
     */
    public void saveBookmarks(List<BookMarkU> list)
    {
        Bookmark root = getSyncFolder(Bookmark.APP_ROOT, Bookmark.ROOT_ID, true);
        if (root == null || list == null)
            return;
        for (Bookmark old : getChildren(root.id))
            deleteBookmark(old.id);
        Set<Integer> fileIds = new HashSet<Integer>();
        for (BookMarkU u : list)
            fileIds.add(u.iID);
        Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
        List<BookMarkU> left = new ArrayList<BookMarkU>(list);
        boolean placed = true;
        // A child may come before its folder in the file: passes repeat while one places something.
        while (!left.isEmpty() && placed)
        {
            placed = false;
            for (Iterator<BookMarkU> it = left.iterator(); it.hasNext();)
            {
                BookMarkU u = it.next();
                Integer parent = fileIds.contains(u.iParentId) ? ids.get(u.iParentId) : Integer.valueOf(root.id);
                if (parent == null)
                    continue;
                Bookmark b = new Bookmark(u.sTitle, u.sUrl);
                b.type = u.iType;
                b.folderFlag = (u.iType == 1 || u.iType == 5 || u.iType == 7 || u.iType == 12) ? 1 : 0;
                b.parentId = parent;
                b.order = u.iOrder;
                if (addBookmark(b, false) != -1)
                    ids.put(u.iID, b.id);
                it.remove();
                placed = true;
            }
        }
    }
}
