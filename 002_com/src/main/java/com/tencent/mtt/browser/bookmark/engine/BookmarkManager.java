package com.tencent.mtt.browser.bookmark.engine;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * The bookmark tree of the current user, kept in mtt_bookmarks of the account database. A row
 * deleted by the user is marked deleted (and dirty) so that a sync can remove it on the server.
 */
public class BookmarkManager
{
    static final String TABLE = "mtt_bookmarks";
    private static final String COLUMNS = "uuid, parent_uuid, title, url, folder, order_index, created, deleted, dirty";
    private static final String LIVE = "deleted = 0";

    private volatile boolean busy = false;
    private volatile boolean modified = false;
    private volatile boolean ready = false;
    private final ArrayList<BookmarkSyncCallback> syncCallbacks = new ArrayList<BookmarkSyncCallback>();

    /** Makes sure the root folder row exists in a freshly made bookmark table. */
    public static void createTables(SQLiteDatabase db)
    {
        Cursor c = db.rawQuery("SELECT uuid FROM " + TABLE + " WHERE uuid = ?", new String[] { String.valueOf(Bookmark.ROOT_ID) });
        try
        {
            if (c.moveToFirst())
                return;
        }
        finally
        {
            c.close();
        }
        ContentValues cv = new ContentValues();
        cv.put("title", "root");
        cv.put("parent_uuid", 0);
        cv.put("folder", 1);
        cv.put("created", System.currentTimeMillis());
        cv.put("deleted", 0);
        cv.put("modified", 1);
        cv.put("uuid", Bookmark.ROOT_ID);
        db.insert(TABLE, null, cv);
    }

    /** True when the bookmark database of an older version is still on the device. */
    public static boolean hasLegacyData()
    {
        return BrowserEngine.getInstance().getContext().getDatabasePath("bookmark.db").exists();
    }

    protected SQLiteDatabase database()
    {
        return AccountDatabase.getInstance().getOpenHelper().getWritableDatabase();
    }

    private static Bookmark read(Cursor c)
    {
        Bookmark b = new Bookmark();
        b.id = c.getInt(0);
        b.parentId = c.getInt(1);
        b.title = c.getString(2);
        b.url = c.getString(3);
        b.folderFlag = c.getInt(4);
        b.order = c.getInt(5);
        b.created = c.getLong(6);
        b.deleted = c.getInt(7) != 0;
        b.dirty = c.getInt(8) != 0;
        b.bookmarkId = b.id;
        return b;
    }

    private List<Bookmark> query(String where, String... args)
    {
        ArrayList<Bookmark> list = new ArrayList<Bookmark>();
        Cursor c = database().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + LIVE
                + (where == null ? "" : " AND " + where) + " ORDER BY folder DESC, order_index, _id", args);
        try
        {
            while (c.moveToNext())
                list.add(read(c));
        }
        finally
        {
            c.close();
        }
        return list;
    }

    private Bookmark first(String where, String... args)
    {
        List<Bookmark> list = query(where, args);
        return list.isEmpty() ? null : list.get(0);
    }

    public Bookmark getBookmarkById(int id)
    {
        return first("uuid = ?", String.valueOf(id));
    }

    public Bookmark getBookmark(int id)
    {
        return getBookmarkById(id);
    }

    public Bookmark getRootBookmark()
    {
        Bookmark root = getBookmarkById(Bookmark.ROOT_ID);
        if (root == null)
        {
            root = new Bookmark("root", null);
            root.id = Bookmark.ROOT_ID;
            root.folderFlag = 1;
        }
        return root;
    }

    public Bookmark getBookmarkByTitle(String title, int parentId)
    {
        return first("title = ? AND parent_uuid = ?", title, String.valueOf(parentId));
    }

    public Bookmark getBookmarkByUrl(String url, int parentId)
    {
        return first("url = ? AND parent_uuid = ?", url, String.valueOf(parentId));
    }

    /** The title of a bookmark of url anywhere in the tree, or null. */
    public String getBookmarkTitle(String url)
    {
        if (TextUtils.isEmpty(url))
            return null;
        Bookmark b = first("url = ? AND folder = 0", url);
        return b == null ? null : b.title;
    }

    public List<Bookmark> getChildren(int parentId)
    {
        return query("parent_uuid = ?", String.valueOf(parentId));
    }

    /** Every link in the tree, folders left out. */
    public List<Bookmark> getAllBookmarks()
    {
        return query("folder = 0");
    }

    /** Links in the tree, folders not counted. */
    public int getCount()
    {
        Cursor c = database().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + LIVE + " AND folder = 0", null);
        try
        {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
        finally
        {
            c.close();
        }
    }

    public int getBookmarkCount()
    {
        return getCount();
    }

    /** A synced device's root folder (pc_bookmark, pad_bookmark, app_bookmark) under the root. */
    public Bookmark getSyncFolder(String name, int parentId, boolean create)
    {
        Bookmark b = first("folder = 1 AND title = ? AND parent_uuid = ?", name, String.valueOf(Bookmark.ROOT_ID));
        if (b == null && create)
        {
            b = new Bookmark(name, null);
            b.folderFlag = 1;
            b.parentId = Bookmark.ROOT_ID;
            addBookmark(b, false);
        }
        return b;
    }

    public boolean hasRoot(String name)
    {
        return getSyncFolder(name, Bookmark.ROOT_ID, false) != null;
    }

    /** The app root counts only when it holds something. */
    public boolean hasAppRoot(String name)
    {
        Bookmark b = getSyncFolder(name, Bookmark.ROOT_ID, false);
        return b != null && !getChildren(b.id).isEmpty();
    }

    /**
     * The rows shown for folder parentId: its children, folders first. At the root of the local
     * tree (type 2) the synced devices' roots are listed only for the devices asked for.
     */
    public List<BookmarkEntry> queryBookmarks(int type, int parentId, boolean showFolders, boolean fromPc,
            boolean fromPad, boolean fromNew, boolean fromApp)
    {
        ArrayList<BookmarkEntry> out = new ArrayList<BookmarkEntry>();
        for (Bookmark b : getChildren(parentId))
        {
            if (b.isFolder() && !showFolders)
                continue;
            if ((b.isPcRoot() && !fromPc) || (b.isPadRoot() && !fromPad) || (b.isAppRoot() && !fromApp))
                continue;
            out.add(new BookmarkEntry(b));
        }
        return out;
    }

    /** Appends every folder of the tree, depth first from the root, to folders. */
    public void loadFolders(ArrayList<Bookmark> folders, boolean withSyncRoots)
    {
        loadFolders(folders, Bookmark.ROOT_ID, withSyncRoots);
    }

    private void loadFolders(ArrayList<Bookmark> folders, int parentId, boolean withSyncRoots)
    {
        for (Bookmark b : getChildren(parentId))
        {
            if (!b.isFolder() || (!withSyncRoots && b.isRootFolder()))
                continue;
            folders.add(b);
            loadFolders(folders, b.id, withSyncRoots);
        }
    }

    /** True when every item already lies in folder folderId. */
    public boolean isInFolder(List<Bookmark> items, int folderId, boolean recursive)
    {
        if (items == null || items.isEmpty())
            return false;
        for (Bookmark b : items)
            if (b.parentId != folderId)
                return false;
        return true;
    }

    private static ContentValues values(Bookmark b)
    {
        ContentValues cv = new ContentValues();
        cv.put("title", b.title);
        cv.put("url", b.url);
        cv.put("folder", b.folderFlag);
        cv.put("parent_uuid", b.parentId);
        cv.put("order_index", b.order);
        cv.put("dirty", 1);
        cv.put("modified", 1);
        return cv;
    }

    /** Stores b as a new row and gives it its uuid; returns the row id, or -1. */
    public long addBookmark(Bookmark b, boolean notify)
    {
        if (b.parentId == 0)
            b.parentId = Bookmark.ROOT_ID;
        if (b.created == 0)
            b.created = System.currentTimeMillis();
        b.id = BookmarkProvider.generateUuid(BrowserEngine.getInstance().getContext(),
                b.title + "+" + b.url + "+" + b.parentId + "+" + b.created);
        b.bookmarkId = b.id;
        ContentValues cv = values(b);
        cv.put("uuid", b.id);
        cv.put("created", b.created);
        cv.put("deleted", 0);
        long row = database().insert(TABLE, null, cv);
        if (row != -1)
            modified = true;
        return row;
    }

    /** Adds a link, unless the folder already holds one to url. */
    public boolean addBookmark(String title, String url, int parentId, boolean notify)
    {
        if (TextUtils.isEmpty(url) || getBookmarkByUrl(url, parentId) != null)
            return false;
        Bookmark b = new Bookmark(title, url);
        b.parentId = parentId;
        return addBookmark(b, notify) != -1;
    }

    /**
     * Writes the edited values of updated into the row of old. When the link now equals another
     * bookmark's in the same folder (urlExist), that other bookmark is deleted so no duplicate stays.
     */
    public boolean saveBookmark(Bookmark old, Bookmark updated, boolean urlExist, Bookmark urlBookmark)
    {
        if (urlExist && urlBookmark != null && urlBookmark.id != old.id)
            deleteBookmark(urlBookmark.id);
        int n = database().update(TABLE, values(updated), "uuid = ?", new String[] { String.valueOf(old.id) });
        if (n > 0)
        {
            BookmarkManagerUtils.copyBookmark(updated, old);
            modified = true;
        }
        return n > 0;
    }

    /** Marks a bookmark, and a folder's whole content, deleted. */
    public boolean deleteBookmark(int id)
    {
        ContentValues cv = new ContentValues();
        cv.put("deleted", 1);
        cv.put("dirty", 1);
        SQLiteDatabase db = database();
        boolean done = db.update(TABLE, cv, "uuid = ?", new String[] { String.valueOf(id) }) > 0;
        for (Bookmark child : getChildren(id))
            deleteBookmark(child.id);
        if (done)
            modified = true;
        return done;
    }

    public boolean deleteBookmarks(List<Bookmark> bookmarks)
    {
        boolean all = true;
        for (Bookmark b : bookmarks)
            all &= deleteBookmark(b.id);
        return all;
    }

    /** Moves the bookmarks into folder folderId; a folder is never moved into itself or its own subfolders. */
    public boolean moveBookmarks(List<Bookmark> bookmarks, int folderId, boolean notify)
    {
        ContentValues cv = new ContentValues();
        cv.put("parent_uuid", folderId);
        cv.put("dirty", 1);
        boolean all = true;
        for (Bookmark b : bookmarks)
        {
            if (b.id == folderId || isWithin(folderId, b.id))
            {
                all = false;
                continue;
            }
            all &= database().update(TABLE, cv, "uuid = ?", new String[] { String.valueOf(b.id) }) > 0;
            b.parentId = folderId;
        }
        modified = true;
        return all;
    }

    /** True when folder folderId is the bookmark id or lies somewhere below it. */
    private boolean isWithin(int folderId, int id)
    {
        Bookmark f = getBookmarkById(folderId);
        List<Integer> seen = new ArrayList<Integer>();
        while (f != null && !seen.contains(f.id))
        {
            seen.add(f.id);
            if (f.id == id)
                return true;
            if (f.id == Bookmark.ROOT_ID)
                return false;
            f = getBookmarkById(f.parentId);
        }
        return false;
    }

    public void updateOrder(Bookmark b, int order, boolean notify)
    {
        ContentValues cv = new ContentValues();
        cv.put("order_index", order);
        database().update(TABLE, cv, "uuid = ?", new String[] { String.valueOf(b.id) });
        b.order = order;
        modified = true;
    }

    public void setBusy(boolean busy)
    {
        this.busy = busy;
    }

    public boolean isBusy()
    {
        return busy;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    public boolean isModified()
    {
        return modified;
    }

    public boolean isReady()
    {
        return ready;
    }

    protected void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public void addSyncCallback(BookmarkSyncCallback callback)
    {
        synchronized (syncCallbacks)
        {
            if (callback != null && !syncCallbacks.contains(callback))
                syncCallbacks.add(callback);
        }
    }

    public void addListener(BookmarkSyncCallback callback)
    {
        addSyncCallback(callback);
    }

    public void removeSyncCallback(BookmarkSyncCallback callback)
    {
        synchronized (syncCallbacks)
        {
            syncCallbacks.remove(callback);
        }
    }

    private ArrayList<BookmarkSyncCallback> callbacks()
    {
        synchronized (syncCallbacks)
        {
            return new ArrayList<BookmarkSyncCallback>(syncCallbacks);
        }
    }

    /**
     * Syncs the tree with the account's bookmarks on the server. Without a signed-in user, or
     * without the bookmark sync service, which this build has no address for, it ends as failed.
     */
    public void sync(int reason)
    {
        for (BookmarkSyncCallback cb : callbacks())
            cb.onBookmarkSyncStart();
        for (BookmarkSyncCallback cb : callbacks())
            cb.onBookmarkSyncFail();
    }

    public void startSync(int reason)
    {
        sync(reason);
    }

}
