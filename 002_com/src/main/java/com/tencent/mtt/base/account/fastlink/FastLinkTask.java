/*
 * Copies the title and url of every row of the legacy bookmark database whose folder and deleted
 * columns are both 0 into the bookmark manager's root, on its own thread. The legacy file is
 * deleted only when the whole copy ends without an exception; on a failure it stays on disk, and
 * rows copied before the failure stay added. The done callback runs in every case, including when
 * no legacy file exists.
 */
package com.tencent.mtt.base.account.fastlink;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;

/**
 * Moves the links of the legacy bookmark database (bookmark.db) into the current bookmarks, off
 * the main thread, then removes the legacy file. done, when given, runs afterwards.
 */
public class FastLinkTask extends Thread {
    private final AccountManager2 owner;
    private final Runnable done;

    public FastLinkTask(AccountManager2 owner, Runnable done) {
        super("FastLinkTask");
        this.owner = owner;
        this.done = done;
    }

    @Override
    public void run() {
        Context context = BrowserEngine.getInstance().getContext();
        File legacy = context.getDatabasePath("bookmark.db");
        if (legacy.exists()) {
            SQLiteDatabase db = null;
            Cursor c = null;
            boolean moved = false;
            try {
                // Opened read only, so the copy does not change the legacy file.
                db = SQLiteDatabase.openDatabase(legacy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                c = db.rawQuery("SELECT title, url FROM mtt_bookmarks WHERE folder = ? AND deleted = ?", new String[]{"0", "0"});
                while (c.moveToNext()) {
                    BrowserEngine.getInstance().getBookmarkManager().addBookmark(c.getString(0), c.getString(1), Bookmark.ROOT_ID, false);
                }
                // Set only once the cursor is used up, so an exception partway through keeps the
                // legacy file.
                moved = true;
            } catch (Exception e) {
            } finally {
                // The cursor and then the database are closed before the file may be deleted.
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            if (moved) {
                context.deleteDatabase("bookmark.db");
            }
        }
        // Runs on this worker thread, not the main thread, whether or not anything was moved.
        if (done != null) {
            done.run();
        }
    }
}
