/*
 * Creates or upgrades SQLite tables while keeping rows whose columns still exist. createAllTables
 * and createBookmarkTables pass each table's known columns, create statement, optional index
 * statements and seed row to createOrMigrateTable, which first tries migrateTable and falls back
 * to createOrRecreateTable when that reports failure. migrateTable creates a missing table with
 * createTable, drops and rebuilds an empty one, or renames a populated one to a _tmp copy, builds
 * the new schema and copies the shared columns across. Each table's work runs in its own
 * transaction, so a failed step rolls back only that table's changes.
 */
package com.tencent.mtt.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.account.fastlink.SnapshotStore;
import com.tencent.mtt.base.resource.SkinDatabase;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.bookmark.engine.BookmarkProvider;
import com.tencent.mtt.browser.bookmark.engine.BookmarkTableHelper;
import com.tencent.mtt.browser.download.engine.DownloadTable;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.lightapp.LightAppDatabase;
import com.tencent.mtt.external.market.inhost.QQMarketContentProvider;
import com.tencent.mtt.external.read.PageInfoMapper;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

public class DatabaseSchema {
    /**
     * Every table goes through createOrMigrateTable, so repeated calls on an existing database
     * migrate tables in place rather than failing on CREATE TABLE. Only the skin table passes
     * index statements, and none of these tables passes a seed row.
     */
    public static void createAllTables(SQLiteDatabase db) {
        createOrMigrateTable(db, "download", DownloadTable.columns, "CREATE TABLE download (id INTEGER PRIMARY KEY autoincrement, url TEXT, filename TEXT, filefolderpath TEXT, totalsize LONG, downloadsize LONG, status BYTE, supportresume INTEGER, createdate INTEGER, donedate INTEGER, referer TEXT DEFAULT '', flag INTEGER DEFAULT 0,costtime INTEGER, etag TEXT, threadnum INTEGER DEFAULT 0,annotation TEXT, annotationext TEXT, extend_1 INTEGER DEFAULT 0,  extend_2 INTEGER DEFAULT 0,  extend_3 INTEGER DEFAULT 0,  extend_4 INTEGER DEFAULT 0,  extend_5 INTEGER DEFAULT 0,  extend_6 INTEGER DEFAULT 0,  versionname INTEGER DEFAULT 0,  extend_7 INTEGER DEFAULT 0,  extend_8 INTEGER DEFAULT 0,  extend_9 INTEGER DEFAULT 0);", "DROP TABLE download;", null, null, null);
        createOrMigrateTable(db, "skin", SkinDatabase.skinTableColumns, "CREATE TABLE skin (id INTEGER PRIMARY KEY autoincrement, skin_index INTEGER  DEFAULT 0, name TEXT, path TEXT, description TEXT, type INTEGER DEFAULT 0, start_color INTEGER  DEFAULT -2, title_bmp_name TEXT, thumb_bmp_name TEXT, path_type INTEGER  DEFAULT 0, version INTEGER  DEFAULT 0, modified_date LONG DEFAULT 0, install_date LONG  DEFAULT 0,ext1 TEXT, ext2 TEXT, md5 TEXT, iconurl TEXT, url TEXT, priority INTEGER  DEFAULT 0, skinid INTEGER  DEFAULT 0 );", "DROP TABLE skin;", "CREATE INDEX path_name_index on skin (path, name);", "DROP INDEX path_name_index;", null);
        createOrMigrateTable(db, "read_summary", PageInfoMapper.readSummaryColumns, "CREATE TABLE IF NOT EXISTS read_summary ( ID INTEGER PRIMARY KEY autoincrement, CID TEXT, SID INTEGER DEFAULT 0, STitle TEXT, SDescrib TEXT, SPublicTime TEXT, SFrom TEXT, SImageUrl TEXT, SOrder INTEGER DEFAULT 0, SNextID INTEGER DEFAULT 0, SIsCreatePage INTEGER DEFAULT 0, iType INTEGER DEFAULT 0, SIsRead INTEGER DEFAULT 0, iISOfflineDownload INTEGER DEFAULT 0, iToupaiExpiredTime INTEGER DEFAULT 0, iToupaiPriority INTEGER DEFAULT 0, iPicWidth INTEGER DEFAULT 0, iPicHeight INTEGER DEFAULT 0, SStatic TEXT, iFlagType INTEGER DEFAULT 0, iCommitNum INTEGER DEFAULT 0, iIsAd INTEGER DEFAULT 0 );", "DROP TABLE read_summary;", null, null, null);
        createOrMigrateTable(db, "read_channel", PageInfoMapper.readChannelColumns, "CREATE TABLE IF NOT EXISTS read_channel ( ID INTEGER PRIMARY KEY autoincrement, AppID INTEGER DEFAULT -1, CID TEXT, CName TEXT, COrder INTEGER DEFAULT 0, CIconUrl TEXT, CDescrib TEXT, CFrom INTEGER DEFAULT 0, CIsOffline INTEGER DEFAULT 0, CHeadJsUrl TEXT, CTailJsUrl TEXT );", "DROP TABLE read_channel;", null, null, null);
        createOrMigrateTable(db, "read_portal_summary", PageInfoMapper.readPortalSummaryColumns, "CREATE TABLE IF NOT EXISTS read_portal_summary ( ID INTEGER PRIMARY KEY autoincrement, CID TEXT, SID INTEGER DEFAULT 0, STitle TEXT, SDescrib TEXT, SPublicTime TEXT, SFrom TEXT, SImageUrl TEXT, SOrder INTEGER DEFAULT 0, SNextID INTEGER DEFAULT 0, SIsCreatePage INTEGER DEFAULT 0, iType INTEGER DEFAULT 0, SIsRead INTEGER DEFAULT 0, iISOfflineDownload INTEGER DEFAULT 0, iToupaiExpiredTime INTEGER DEFAULT 0, iToupaiPriority INTEGER DEFAULT 0, iPicWidth INTEGER DEFAULT 0, iPicHeight INTEGER DEFAULT 0, iPortalBeginTime INTEGER DEFAULT 0, iPortalEndTime INTEGER DEFAULT 0, sPortalChannelId TEXT, sPortalIsHot INTEGER DEFAULT 0, sPortalChannelUrl TEXT, sPortalHotExpirationTime TEXT, SStatic TEXT, iPortalFocusType INTEGER DEFAULT 0, iPortalFocusTime TEXT, iFlagType INTEGER DEFAULT 0, iPortalFocusIconType INTEGER DEFAULT 0, iPortalFocusIconName TEXT, iPortalFocusGroupId INTEGER DEFAULT 0, iCommitNum INTEGER DEFAULT 0, iIsAd INTEGER DEFAULT 0 );", "DROP TABLE read_portal_summary;", null, null, null);
        createOrMigrateTable(db, "read_portal_tab_custom", PageInfoMapper.readPortalTabCustomColumns, "CREATE TABLE IF NOT EXISTS read_portal_tab_custom ( sPortalTabName TEXT, sPortalTabCid TEXT, sPortalTabShowType INTEGER DEFAULT 0, sPortalTabSubType INTEGER DEFAULT 0, sPortalTabSnapUrl TEXT, sPortalTabSelected INTEGER DEFAULT 0, sPortalTabLocked INTEGER DEFAULT 0, sPortalTabPosition INTEGER DEFAULT 0, sPortalTabFromId TEXT, sPortalTabNewsType INTEGER DEFAULT 0, sPortalTabQbUrl TEXT );", "DROP TABLE read_portal_tab_custom;", null, null, null);
        createOrMigrateTable(db, "read_portal_locked_summary", PageInfoMapper.readPortalLockedSummaryColumns, "CREATE TABLE IF NOT EXISTS read_portal_locked_summary ( ID INTEGER PRIMARY KEY autoincrement, CID TEXT, SID INTEGER DEFAULT 0, STitle TEXT, SDescrib TEXT, SPublicTime TEXT, SFrom TEXT, SImageUrl TEXT, SOrder INTEGER DEFAULT 0, SNextID INTEGER DEFAULT 0, SIsCreatePage INTEGER DEFAULT 0, iType INTEGER DEFAULT 0, SIsRead INTEGER DEFAULT 0, iISOfflineDownload INTEGER DEFAULT 0, iToupaiExpiredTime INTEGER DEFAULT 0, iToupaiPriority INTEGER DEFAULT 0, iPicWidth INTEGER DEFAULT 0, iPicHeight INTEGER DEFAULT 0, iPortalBeginTime INTEGER DEFAULT 0, iPortalEndTime INTEGER DEFAULT 0, sPortalChannelId TEXT, sPortalIsHot INTEGER DEFAULT 0, sPortalChannelUrl TEXT, sPortalHotExpirationTime TEXT, SStatic TEXT, read_portal_locked_position INTEGER DEFAULT 0, read_portal_locked_expiration_time TEXT, iFlagType INTEGER DEFAULT 0, iCommitNum INTEGER DEFAULT 0, iIsAd INTEGER DEFAULT 0 );", "DROP TABLE read_portal_locked_summary;", null, null, null);
        createOrMigrateTable(db, "read_news_content_pic", PageInfoMapper.readNewsContentPicColumns, "CREATE TABLE IF NOT EXISTS read_news_content_pic ( ID INTEGER PRIMARY KEY autoincrement, SID INTEGER DEFAULT 0, NewsPicUrl TEXT, NewsPicDes TEXT, NewsPicOriUrl TEXT );", "DROP TABLE read_news_content_pic;", null, null, null);
        createOrMigrateTable(db, "read_table_subscriptions", PageInfoMapper.readTableSubscriptionsColumns, "CREATE TABLE IF NOT EXISTS read_table_subscriptions ( ID INTEGER PRIMARY KEY autoincrement, subscription_url TEXT, subscription_image_url TEXT, subscription_title TEXT, subscription_description TEXT, subscription_added_time INTEGER DEFAULT 0, subscription_recent_news_title TEXT, subscription_recent_news_time TEXT, subscription_cid TEXT, subscription_appid INTEGER DEFAULT -1 );", "DROP TABLE read_table_subscriptions;", null, null, null);
        // Column names and types both come from the provider, and SqlUtils builds the create
        // statement from them, so the migration column list and the schema stay in step.
        String[] cols = QQMarketContentProvider.getColumnNames();
        createOrMigrateTable(db, "softwares", cols, SqlUtils.createTableSql("softwares", cols, QQMarketContentProvider.getColumnTypes()), "DROP TABLE softwares;", null, null, null);
        // The video tables supply their own column lists and create and drop statements from
        // VideoDbUtils.
        createOrMigrateTable(db, "video_drama", VideoDbUtils.getDramaTabelColumns(), VideoDbUtils.getCreateDramaTableSql(), VideoDbUtils.getDropDramaTabelSql(), null, null, null);
        createOrMigrateTable(db, "video_episode", VideoDbUtils.getEpisodeTabelColumns(), VideoDbUtils.getCreateEpsiodeTableSql(), VideoDbUtils.getDropEpisodeTabelSql(), null, null, null);
        createOrMigrateTable(db, "video_drama_visit", VideoDbUtils.getDramaVisitTableColumns(), VideoDbUtils.getCreateDramaVisitTableSql(), VideoDbUtils.getDropVisitTabelSql(), null, null, null);
        String[] appCols = LightAppDatabase.getColumnNames();
        createOrMigrateTable(db, "lightapp", appCols, SqlUtils.createTableSql("lightapp", appCols, LightAppDatabase.getColumnTypes()), "DROP TABLE lightapp;", null, null, null);
    }

    /**
     * Used only for a table that does not exist yet. Exceptions are not caught here; they roll the
     * transaction back and propagate to the caller. The index is built before the seed row is
     * inserted.
     */
    private static void createTable(SQLiteDatabase db, String tableName, String createSql, String createIndexSql, ContentValues initContentValue) {
        db.beginTransaction();
        try {
            db.execSQL(createSql);
            if (!TextUtils.isEmpty(createIndexSql)) {
                db.execSQL(createIndexSql);
            }
            if (initContentValue != null) {
                db.insert(tableName, null, initContentValue);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Drops the table if present and builds it from scratch, discarding its rows; the optional
     * seed row is inserted before the index is built. Any exception is swallowed, and because the
     * transaction is then never marked successful, the database is left as it was before the call.
     */
    private static void createOrRecreateTable(SQLiteDatabase db, String tableName, String createSql, String dropSql, String createIndexSql, ContentValues initContentValue) {
        db.beginTransaction();
        try {
            if (DBHelper.existTable(db, tableName)) {
                db.execSQL(dropSql);
            }
            db.execSQL(createSql);
            if (initContentValue != null) {
                db.insert(tableName, null, initContentValue);
            }
            if (!TextUtils.isEmpty(createIndexSql)) {
                db.execSQL(createIndexSql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A null db is ignored. When no drop statement is given a default one is built from the name,
     * for example null for mtt_bookmarks becomes "DROP TABLE mtt_bookmarks;".
     */
    public static void createOrMigrateTable(SQLiteDatabase db, String tableName, String[] columns, String createSql, String dropSql, String createIndexSql, String dropIndexSql, ContentValues initContentValue) {
        if (db != null) {
            if (TextUtils.isEmpty(dropSql)) {
                dropSql = "DROP TABLE " + tableName + ";";
            }
            // migrateTable returns false only when the table has rows but none of the known
            // columns, or when the copy failed; the table is then rebuilt without its old rows.
            if (!migrateTable(db, tableName, columns, createSql, dropSql, createIndexSql, dropIndexSql, initContentValue)) {
                createOrRecreateTable(db, tableName, createSql, dropSql, createIndexSql, initContentValue);
            }
        }
    }

    /**
     * The seed row describes the root folder; it is written only when mtt_bookmarks is created or
     * rebuilt, not when existing rows are migrated.
     */
    public static void createBookmarkTables(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("title", "root");
        cv.put("parent_uuid", Integer.valueOf(0));
        cv.put("folder", Integer.valueOf(1));
        cv.put("created", Long.valueOf(System.currentTimeMillis()));
        cv.put("deleted", Integer.valueOf(0));
        cv.put("modified", Integer.valueOf(1));
        cv.put("uuid", Integer.valueOf(BookmarkProvider.generateUuid(BrowserEngine.getInstance().getContext(), "root+0")));
        // dropSql is null here, so createOrMigrateTable supplies the default drop. No index drop
        // is given; migrateTable rebuilds the index only after the _tmp table and the index
        // attached to it are gone.
        createOrMigrateTable(db, "mtt_bookmarks", BookmarkProvider.ALL_COLUMNS, "CREATE TABLE mtt_bookmarks ( _id INTEGER PRIMARY KEY autoincrement, title TEXT, url TEXT, folder INTEGER NOT NULL DEFAULT 0 , deleted INTEGER NOT NULL DEFAULT 0, modified INTEGER NOT NULL DEFAULT 0, order_index INTEGER NOT NULL DEFAULT 0, dirty INTEGER NOT NULL DEFAULT 0 , parent_uuid INTEGER NOT NULL, uuid INTEGER NOT NULL UNIQUE, ext2 INTEGER, ext3 INTEGER, ext4 INTEGER, created LONG);", null, "CREATE INDEX BOOKMARK_URL_INDEX ON mtt_bookmarks (url);", null, cv);
        // The remaining bookmark-related tables are created by their own classes after
        // mtt_bookmarks.
        SnapshotManager.createTables(db);
        SnapshotStore.createTable(db);
        BookmarkTableHelper.createTables(db);
        BookmarkManager.createTables(db);
    }

    // Copies the still existing known columns of the table into a freshly created one.
    // Returns false when no known column is found or the copy fails, so the caller recreates the table.
    private static boolean migrateTable(SQLiteDatabase db, String tableName, String[] columns, String createSql, String dropSql, String createIndexSql, String dropIndexSql, ContentValues initContentValue) {
        // An error while checking existence is treated as a missing table, which leads to
        // createTable at the end.
        boolean handled = false;
        try {
            handled = DBHelper.existTable(db, tableName);
        } catch (Exception e) {
        }
        if (handled) {
            StringBuilder workBuilder = new StringBuilder();
            // One row is read only to learn the current column set from the cursor.
            String sql = "SELECT * FROM " + tableName + " LIMIT 1;";
            Cursor tableCursor = null;
            try {
                tableCursor = db.rawQuery(sql, null);
                // The column comparison happens only when at least one row exists; an existing but
                // empty table skips to the rebuild below.
                if (tableCursor != null && tableCursor.moveToNext()) {
                    // Keeps each known column that the current table also has. Example: known
                    // {url, title, flag} against a table holding url, flag and old gives
                    // ",url,flag".
                    for (String column : columns) {
                        if (tableCursor.getColumnIndex(column) > -1) {
                            workBuilder.append(",");
                            workBuilder.append(column);
                        }
                    }
                    if (workBuilder.length() <= 0) {
                        return false;
                    }
                    // Removes the leading comma, leaving "url,flag" for both the INSERT column
                    // list and the SELECT list.
                    workBuilder.delete(0, 1);
                    db.beginTransaction();
                    boolean migrateSuccess;
                    try {
                        // Dropping the old index first keeps its name free for createIndexSql
                        // further down.
                        if (!TextUtils.isEmpty(dropIndexSql)) {
                            db.execSQL(dropIndexSql);
                        }
                        // Renaming sets the old rows aside under name_tmp so createSql can build
                        // the new layout under the original name.
                        db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_tmp;");
                        db.execSQL(createSql);
                        // Columns missing from the old table take the new schema's defaults. A
                        // known column absent from createSql makes this INSERT throw, which rolls
                        // everything back and returns false.
                        db.execSQL("INSERT INTO " + tableName + " (" + workBuilder.toString() + ") SELECT " + workBuilder.toString() + " FROM " + tableName + "_tmp;");
                        // Dropping the copy before createIndexSql also removes any index still
                        // attached to it, so an index with the same name can be created again.
                        db.execSQL("DROP TABLE " + tableName + "_tmp;");
                        if (!TextUtils.isEmpty(createIndexSql)) {
                            db.execSQL(createIndexSql);
                        }
                        db.setTransactionSuccessful();
                        migrateSuccess = true;
                    } catch (SQLException e) {
                        migrateSuccess = false;
                    } finally {
                        db.endTransaction();
                    }
                    return migrateSuccess;
                }
                // Existing but empty table: rebuilding loses nothing, and the seed row and index
                // are applied.
                createOrRecreateTable(db, tableName, createSql, dropSql, createIndexSql, initContentValue);
                return true;
            } catch (Exception e) {
                return true;
            } finally {
                // The cursor is closed on every path, including the early returns inside the try.
                if (tableCursor != null) {
                    tableCursor.close();
                }
            }
        }
        // Table absent: it is created fresh with its index and seed row.
        createTable(db, tableName, createSql, createIndexSql, initContentValue);
        return true;
    }
}
