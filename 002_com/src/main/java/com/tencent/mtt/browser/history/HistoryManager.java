/*
 * Stores and queries browser history in SQLite across four tables: "history" (a visit log) and
 * "recent" (visited sites with visit counts, a hidden/flag marker and a URL hash) and
 * "inputhistory" in the main database, plus "search_history" with server sync columns in the
 * account database. Cursor readers turn rows into HistoryItem or SyncWordItem, and the toXValues
 * builders turn items back into ContentValues. Recent rows that share a URL variant, title or
 * destination URL are folded together through mergeHistoryItems, and the table is trimmed to 50
 * rows; history keeps one row per URL per day, trimmed near 1000 rows. Server results and sync
 * items update search_history and advance a sync version kept in preferences. initTables must run
 * before the rest, and beginTransaction/endTransaction are paired through a returned flag so that
 * a nested caller does not end an outer transaction.
 */
package com.tencent.mtt.browser.history;

import MTT.ActionResultU;
import MTT.SyncItemU;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManagerUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadUrlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Instances hold only the two construction-time fields; all persistent state lives in the
 * MainDatabase and AccountDatabase singletons, so separate instances see the same data.
 */
public class HistoryManager {
   /**
    * Wall-clock milliseconds captured once, when the manager is constructed.
    */
   private long startTime = 0L;
   /**
    * SQL condition selecting rows whose DATETIME is at or after startTime, with the number quoted
    * as a text literal.
    */
   private String timeClause = "";

   /**
    * Both fields are fixed here and not changed afterwards.
    */
   public HistoryManager() {
      this.startTime = System.currentTimeMillis();
      this.timeClause = "DATETIME>='" + this.startTime + "'";
   }

   /**
    * Sets one column to one value on every recent row matching selection, with a null value stored
    * as the empty string. Returns the number the update reports, or -1 when column is empty or the
    * update throws.
    */
   private int updateRecentColumn(String selection, String[] selectionArgs, String column, String value) {
      int result = -1;
      if(!TextUtils.isEmpty(column)) {
         String newValue = value == null ? "" : value;
         ContentValues values = new ContentValues();
         values.put(column, newValue);

         try {
            // Exceptions are swallowed, so a failed update and an empty column name both leave the
            // result at -1.
            result = MainDatabase.getInstance().update("recent", values, selection, selectionArgs);
         } catch (Exception e) {
         }
      }

      return result;
   }

   /**
    * Server fields map as serverId to extra, version to lastVisitTime and opTime to
    * firstVisitTime. Example: 90 s becomes 90000 ms. Without data or entry, url and timestamp
    * keep their defaults.
    */
   public static HistoryItem convertSyncItem(SyncItemU syncItem) {
      HistoryItem item = new HistoryItem();
      item.extra = syncItem.serverId;
      item.lastVisitTime = syncItem.version;
      item.firstVisitTime = syncItem.opTime;
      item.deleted = syncItem.deleted;
      if(syncItem.data != null && syncItem.data.entry != null) {
         item.url = syncItem.data.entry.url;
         // The server sends seconds
         item.timestamp = syncItem.data.entry.time * 1000L;
      }

      return item;
   }

   /**
    * Reads one history row at position into a HistoryItem holding row id, name, URL and DATETIME.
    * Returns null for a null cursor or a position at or past the end. A missing column throws from
    * getColumnIndexOrThrow, and callers catch it.
    */
   private HistoryItem readHistoryItem(Cursor cursor, int position) throws Exception {
      HistoryItem item = null;
      if(cursor != null && position < cursor.getCount()) {
         cursor.moveToPosition(position);
         item = new HistoryItem();
         item.bookmarkId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
         item.title = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
         item.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));
         item.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("DATETIME"));
      }

      return item;
   }

   /**
    * EXTENDINT 1 marks a hidden row (deleted) and 2 sets extendFlag; any other value reads as a
    * normal row. When URLMD5 is empty it is derived from destUrl, else from url, and
    * needsUpdate is set so the derived key can be written back. With skipDstUrl, destUrl stays
    * null, so the key comes from url.
    */
   private HistoryItem readRecentItem(Cursor cursor, int position, boolean skipDstUrl) throws Exception {
      HistoryItem item = null;
      // The result of moveToPosition is checked here, so a move that fails yields null instead of
      // reading a stale row.
      if(cursor != null && position < cursor.getCount() && cursor.moveToPosition(position)) {
         item = new HistoryItem();
         item.bookmarkId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
         item.title = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
         item.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));
         item.visitCount = cursor.getInt(cursor.getColumnIndexOrThrow("TIME"));
         item.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("DATETIME"));
         // One stored integer encodes two flags; toRecentValues writes the same encoding back.
         int extendInt = cursor.getInt(cursor.getColumnIndexOrThrow("EXTENDINT"));
         item.deleted = extendInt == 1;
         item.extendFlag = extendInt == 2;
         if(!skipDstUrl) {
            item.destUrl = cursor.getString(cursor.getColumnIndexOrThrow("DSTURL"));
         }

         item.hash = cursor.getString(cursor.getColumnIndexOrThrow("URLMD5"));
         if(TextUtils.isEmpty(item.hash)) {
            if(!TextUtils.isEmpty(item.destUrl)) {
               item.hash = Md5Utils.getMD5(item.destUrl);
               item.needsUpdate = true;
            } else if(!TextUtils.isEmpty(item.url)) {
               item.hash = Md5Utils.getMD5(item.url);
               item.needsUpdate = true;
            }
         }
      }

      return item;
   }

   /**
    * The newer item is the one with the larger timestamp; on a tie, first counts as newer. Visit
    * counts are summed, e.g. 2 and 3 give 5, and the merged item has no id. If only one side is
    * non-null that side is returned, and if both are null the result is null.
    */
   public static HistoryItem mergeHistoryItems(HistoryItem first, HistoryItem second) {
      if(first != null && second != null) {
         HistoryItem merged = new HistoryItem();
         HistoryItem newer;
         if(second.timestamp > first.timestamp) {
            newer = second;
         } else {
            newer = first;
         }

         HistoryItem older;
         if(second.timestamp > first.timestamp) {
            older = first;
         } else {
            older = second;
         }

         merged.timestamp = newer.timestamp;
         merged.visitCount = newer.visitCount + older.visitCount;
         // The flag survives a merge if either side had it.
         merged.extendFlag = first.extendFlag | second.extendFlag;
         String title = newer.getTitle();
         String url = newer.url;
         String destUrl = newer.destUrl;
         // Title choice: an empty newer title falls back to the older title, or else to one
         // derived from the newer URL. A newer title that only repeats the URL-derived title
         // (case-insensitive) gives way to a non-empty older title, otherwise it is left unset for
         // the fallback below. Any other newer title is kept.
         if(TextUtils.isEmpty(title)) {
            if(!TextUtils.isEmpty(older.getTitle())) {
               merged.title = older.getTitle();
            } else {
               merged.title = UrlUtils2.getUrlTitle(newer.url);
            }
         } else if(title.equalsIgnoreCase(UrlUtils2.getUrlTitle(url))) {
            if(!TextUtils.isEmpty(older.getTitle())) {
               merged.title = older.getTitle();
            }
         } else {
            merged.title = newer.getTitle();
         }

         if(!TextUtils.isEmpty(url)) {
            merged.url = url;
         } else {
            merged.url = older.url;
         }

         if(!TextUtils.isEmpty(destUrl) && !destUrl.equalsIgnoreCase("http://" + url)) {
            merged.destUrl = destUrl;
         } else if(!TextUtils.isEmpty(older.destUrl)) {
            merged.destUrl = older.destUrl;
         } else {
            merged.destUrl = destUrl;
         }

         // Last fallback, so a merged item with a URL always gets some title from UrlUtils2 when
         // one can be derived.
         if(TextUtils.isEmpty(merged.getTitle())) {
            merged.title = UrlUtils2.getUrlTitle(merged.url);
         }

         second = merged;
      } else if(first != null) {
         second = first;
      }

      return second;
   }

   /**
    * Returns up to count recent rows, highest visit count first and newest first on ties, filtered
    * by selection (null means all rows). A failure on the first read goes to the retry below. If
    * the retry also fails, the result is an empty list. A null cursor on the first read gives
    * null.
    */
   private List<HistoryItem> queryRecent(int count, String selection) {
      Cursor cursor = null;
      try {
         // count is passed as the text of the LIMIT clause.
         cursor = MainDatabase.getInstance().query(false, "recent", selection, null, null, "TIME DESC, DATETIME DESC", "" + count);
         return this.readRecentList(cursor, false);
      } catch (Exception e) {
         // The first cursor is closed here before cursor is reassigned to the retry query; the
         // finally block then closes the retry cursor.
         if(cursor != null) {
            try {
               cursor.close();
            } catch (Exception closeError) {
            }
         }

         // Retry on all rows without reading DSTURL
         List<HistoryItem> list;
         try {
            cursor = MainDatabase.getInstance().query(false, "recent", null, null, null, "TIME DESC, DATETIME DESC", "" + count);
            list = this.readRecentList(cursor, true);
         } catch (Exception retryError) {
            list = new ArrayList<>();
         }

         return list;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }
   }

   /**
    * Reads every row of cursor into a list. A null cursor gives null and an empty cursor gives an
    * empty list. Rows are read by absolute position, so moveToFirst only serves to detect the
    * empty case.
    */
   private List<HistoryItem> readHistoryList(Cursor cursor) throws Exception {
      List<HistoryItem> list = null;
      if(cursor != null) {
         list = new ArrayList<>();
         if(cursor.moveToFirst()) {
            for(int i = 0; i < cursor.getCount(); ++i) {
               list.add(this.readHistoryItem(cursor, i));
            }
         }
      }

      return list;
   }

   /**
    * Same as readHistoryList but with the recent-row reader; skipDstUrl is passed through so
    * DSTURL is not read when the column may be absent.
    */
   private List<HistoryItem> readRecentList(Cursor cursor, boolean skipDstUrl) throws Exception {
      List<HistoryItem> list = null;
      if(cursor != null) {
         list = new ArrayList<>();
         if(cursor.moveToFirst()) {
            for(int i = 0; i < cursor.getCount(); ++i) {
               list.add(this.readRecentItem(cursor, i, skipDstUrl));
            }
         }
      }

      return list;
   }

   // Merges the matching rows into the first one and deletes the others
   private void mergeIntoRecent(ArrayList<HistoryItem> list, HistoryItem item) {
      System.currentTimeMillis();
      if(list != null && list.size() > 0 && item != null) {
         // Running total of visit counts: the incoming item's count plus each stored row's count,
         // e.g. 1 + 4 + 2 = 7.
         int visitCount = item.visitCount;
         for(HistoryItem other : list) {
            if(other != null) {
               item = mergeHistoryItems(item, other);
               visitCount = other.visitCount + visitCount;
            }
         }

         // Nothing is written without a URL. A missing title is derived from the URL; if none can
         // be derived the merge is dropped, since toRecentValues returns null for an empty title.
         if(item != null && !TextUtils.isEmpty(item.url)) {
            if(TextUtils.isEmpty(item.getTitle())) {
               String title = UrlUtils2.getUrlTitle(item.url);
               if(TextUtils.isEmpty(title)) {
                  return;
               }

               item.title = title;
            }

            item.visitCount = visitCount;
            // The merged row is stamped with the current time, so it sorts as the newest entry.
            item.timestamp = System.currentTimeMillis();
            // The merged data goes into the first matched row. findRecent orders matches by
            // DATETIME ascending, so this is the oldest of them.
            item.bookmarkId = list.get(0).bookmarkId;
            item.hash = HistoryItem.computeKey(item);
            SQLiteDatabase database = null;

            try {
               database = MainDatabase.getInstance().getSQLiteDatabase();
               // The update and the deletes run in one transaction. If anything throws,
               // setTransactionSuccessful is skipped and endTransaction rolls all of them back.
               database.beginTransaction();
               String where = "ID='" + item.bookmarkId + "'";
               database.update("recent", this.toRecentValues(item), where, null);

               // Starts at 1 so the row that now holds the merged data is kept.
               for(int i = 1; i < list.size(); ++i) {
                  database.delete("recent", "ID='" + list.get(i).bookmarkId + "'", null);
               }

               database.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
               if(database != null) {
                  try {
                     database.endTransaction();
                  } catch (Exception e) {
                  }
               }
            }
         }
      }
   }

   /**
    * Folds every non-null item into one through mergeHistoryItems, starting from null so the first
    * item is taken as it is. Visit counts are summed separately and written at the end, e.g. 3, 0
    * and 2 give 5. Returns null for a null or empty list, or when the merged item has no URL.
    */
   private static HistoryItem mergeList(List<HistoryItem> list) {
      HistoryItem result = null;
      if(list != null && list.size() > 0 && list != null) {
         HistoryItem merged = null;
         int visitCount = 0;
         for(HistoryItem item : list) {
            if(item != null) {
               merged = mergeHistoryItems(merged, item);
               visitCount = item.visitCount + visitCount;
            }
         }

         if(merged != null && !TextUtils.isEmpty(merged.url)) {
            merged.visitCount = visitCount;
            result = merged;
         }
      }

      return result;
   }

   /**
    * Reads an inputhistory row: URLTYPE to itemId, BTNTEXT to subtitle, PRIORITY to flags,
    * EXTENDTEXT to extendUrl, UPDATAINFO to extra3, EXTENDINT to structType, the EXTENDDATA blob
    * to structBytes, ICONURL to extraInfo and SEARCHKEYWORD to displayText. It mirrors
    * toInputValues and returns null for a null cursor or an out-of-range position.
    */
   private SyncWordItem readSearchItem(Cursor cursor, int position) throws Exception {
      SyncWordItem item = null;
      if(cursor != null && position < cursor.getCount()) {
         cursor.moveToPosition(position);
         item = new SyncWordItem();
         item.bookmarkId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
         item.title = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
         item.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));
         item.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("DATETIME"));
         item.itemId = cursor.getInt(cursor.getColumnIndexOrThrow("URLTYPE"));
         item.subtitle = cursor.getString(cursor.getColumnIndexOrThrow("BTNTEXT"));
         item.flags = cursor.getInt(cursor.getColumnIndexOrThrow("PRIORITY"));
         item.extendUrl = cursor.getString(cursor.getColumnIndexOrThrow("EXTENDTEXT"));
         item.extra3 = cursor.getString(cursor.getColumnIndexOrThrow("UPDATAINFO"));
         item.structType = cursor.getInt(cursor.getColumnIndexOrThrow("EXTENDINT"));
         item.structBytes = cursor.getBlob(cursor.getColumnIndexOrThrow("EXTENDDATA"));
         item.extraInfo = cursor.getString(cursor.getColumnIndexOrThrow("ICONURL"));
         item.displayText = cursor.getString(cursor.getColumnIndexOrThrow("SEARCHKEYWORD"));
      }

      return item;
   }

   /**
    * Like the other list readers, but null items are skipped.
    */
   private List<SyncWordItem> readSearchList(Cursor cursor) throws Exception {
      List<SyncWordItem> list = null;
      if(cursor != null) {
         list = new ArrayList<>();
         if(cursor.moveToFirst()) {
            for(int i = 0; i < cursor.getCount(); ++i) {
               SyncWordItem item = this.readSearchItem(cursor, i);
               if(item != null) {
                  list.add(item);
               }
            }
         }
      }

      return list;
   }

   /**
    * Reads a search_history row with its sync columns: SERVER_ID to extra, VERSION to
    * lastVisitTime, LAST_OP_TIME to firstVisitTime, and IS_DELETE equal to 1 to deleted. This is
    * the same field mapping convertSyncItem uses for server data, and toSearchValues writes it
    * back.
    */
   private SyncWordItem readInputItem(Cursor cursor, int position) throws Exception {
      SyncWordItem item;
      if(cursor != null && position < cursor.getCount()) {
         cursor.moveToPosition(position);
         item = new SyncWordItem();
         item.bookmarkId = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
         item.title = cursor.getString(cursor.getColumnIndexOrThrow("NAME"));
         item.url = cursor.getString(cursor.getColumnIndexOrThrow("URL"));
         item.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("DATETIME"));
         item.extra = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_ID"));
         item.lastVisitTime = cursor.getLong(cursor.getColumnIndexOrThrow("VERSION"));
         item.firstVisitTime = cursor.getLong(cursor.getColumnIndexOrThrow("LAST_OP_TIME"));
         item.deleted = cursor.getInt(cursor.getColumnIndexOrThrow("IS_DELETE")) == 1;
      } else {
         item = null;
      }

      return item;
   }

   /**
    * Collects readInputItem results for every row, skipping nulls; a null cursor gives null.
    */
   private List<SyncWordItem> readInputList(Cursor cursor) throws Exception {
      List<SyncWordItem> list = null;
      if(cursor != null) {
         list = new ArrayList<>();
         if(cursor.moveToFirst()) {
            for(int i = 0; i < cursor.getCount(); ++i) {
               SyncWordItem item = this.readInputItem(cursor, i);
               if(item != null) {
                  list.add(item);
               }
            }
         }
      }

      return list;
   }

   /**
    * Replaces stored rows with each item. The matching rows are deleted first, so saveRecent then
    * finds no match and inserts the item as a fresh row. Everything runs in one main-database
    * transaction unless one is already open, and the table is trimmed to 50 rows afterwards.
    */
   private void saveRecentList(List<HistoryItem> list) {
      System.currentTimeMillis();
      // started is false when a transaction is already open; the outer owner then ends it.
      boolean started = this.beginTransaction(false);

      for(HistoryItem item : list) {
         this.deleteRecent(item);
         this.saveRecent(item, false);
      }

      if(started) {
         this.endTransaction(false);
      }

      // Trimming runs after the transaction ends, on the committed rows.
      this.trimRecent();
   }

   /**
    * Reads a recent row including DSTURL.
    */
   private HistoryItem readHistoryItemAt(Cursor cursor, int position) throws Exception {
      return this.readRecentItem(cursor, position, false);
   }

   /**
    * Sets bookmarked on each item when any URL variant from SnapshotManager.getUrlVariants equals
    * a bookmark URL exactly. For special URLs the flag comes from ReadUrlHelper.isFilteredApp
    * instead. The work grows with items × bookmarks × variants.
    */
   private void markBookmarked(List<HistoryItem> list) {
      if(list != null) {
         List<?> bookmarks = BookmarkManagerUtils.toBookmarkList(BrowserEngine.getInstance().getBookmarkManager().getAllBookmarks());
         if(bookmarks != null) {
            int size = list.size();
            for(int i = 0; i < size; ++i) {
               HistoryItem item = list.get(i);
               if(item != null && !TextUtils.isEmpty(item.url)) {
                  if(!UrlUtils2.isSpecialUrl(item.url)) {
                     int bookmarkCount = bookmarks.size();
                     for(int j = 0; j < bookmarkCount; ++j) {
                        Bookmark bookmark = (Bookmark) bookmarks.get(j);
                        boolean found = false;
                        if(bookmark != null && !TextUtils.isEmpty(bookmark.url)) {
                           String[] variants = SnapshotManager.getUrlVariants(item.url);
                           for(String variant : variants) {
                              // Exact, case-sensitive comparison against the stored bookmark URL.
                              if(variant.equals(bookmark.url)) {
                                 item.bookmarked = true;
                                 found = true;
                                 break;
                              }
                           }
                        }

                        // One matching bookmark is enough; the scan stops at the first.
                        if(found) {
                           break;
                        }
                     }
                  } else {
                     item.bookmarked = ReadUrlHelper.isFilteredApp(item.url);
                  }
               }
            }
         }
      }
   }

   /**
    * Groups items into DayHistory buckets in input order. Items newer than
    * ChannelInfo.getDayBoundary() go into a bucket dated by the current time. Older items go into
    * the first existing bucket whose day matches their own timestamp, or into a new bucket for
    * that day.
    */
   private List<DayHistory> groupByDay(List<HistoryItem> list) {
      List<DayHistory> groups = new ArrayList<>();
      if(list != null) {
         for(int i = 0; i < list.size(); ++i) {
            HistoryItem item = list.get(i);
            if(item.timestamp > ChannelInfo.getDayBoundary()) {
               Calendar calendar = ChannelInfo.toCalendar(System.currentTimeMillis());
               // listHistory returns rows newest first, so the first recent item normally creates
               // this bucket and later recent items are checked against it.
               if(groups.size() > 0) {
                  DayHistory group = groups.get(0);
                  if(group.compareDay(calendar) == 0) {
                     group.addHistoryItem(item);
                  }
               } else {
                  DayHistory group = new DayHistory(calendar);
                  group.addHistoryItem(item);
                  if(!groups.contains(group)) {
                     groups.add(group);
                  }
               }
            } else {
               Calendar calendar = ChannelInfo.toCalendar(item.timestamp);
               boolean added = false;
               if(groups.size() > 0) {
                  for(int j = 0; j < groups.size(); ++j) {
                     DayHistory group = groups.get(j);
                     if(group.compareDay(calendar) == 0) {
                        group.addHistoryItem(item);
                        added = true;
                        break;
                     }
                  }
               }

               // No bucket for this day yet, so one is created with this item as its first entry.
               if(!added) {
                  DayHistory group = new DayHistory(calendar);
                  group.addHistoryItem(item);
                  if(!groups.contains(group)) {
                     groups.add(group);
                  }
               }
            }
         }
      }

      return groups;
   }

   /**
    * Inserts the item as a new recent row. On success the new row id is stored in bookmarkId; on
    * failure bookmarkId is left as it was.
    */
   private void insertRecent(HistoryItem item) {
      int id = -1;

      try {
         id = MainDatabase.getInstance().insert("recent", this.toRecentValues(item));
      } catch (Exception e) {
      }

      if(id != -1) {
         item.bookmarkId = id;
      }
   }

   private Object[] buildWhereArgs(HistoryItem item) {
      Object[] result = new Object[2];
      String url = item.url;
      String title = item.getTitle();
      String destUrl = item.destUrl;
      String selection = "";
      List<String> args = new ArrayList<>();
      if(!TextUtils.isEmpty(url)) {
         selection = "URL=? or URL=? or URL=?";
         args.add(url);
         args.add("http://" + url);
         args.add("webkit://http://" + url);
      }

      if(!TextUtils.isEmpty(title)) {
         selection = selection + " or NAME=?";
         args.add(title);
      }

      if(!TextUtils.isEmpty(destUrl)) {
         selection = selection + " or DSTURL=?";
         args.add(destUrl);
      }

      result[0] = selection;
      result[1] = args.toArray(new String[args.size()]);
      return result;
   }

   /**
    * A title equal to the URL is stored as the untitled string unless it is the default name.
    * url must be non-null. The row's time is the item's own (timestamp, set when it is made).
    */
   private ContentValues toHistoryValues(HistoryItem item) {
      ContentValues values = new ContentValues();
      if(item != null) {
         String title = item.getTitle();
         String url = item.url;
         values.put("NAME", !SearchManager.defaultName.equals(title) && url.equals(title) ? ResourceHelper.getStringById(R.string.history_untitled) : title);
         values.put("URL", url);
         values.put("DATETIME", Long.valueOf(item.timestamp));
      }

      return values;
   }

   /**
    * Mirrors readInputItem for search_history: name, URL, time, server id, version, last operation
    * time and a 1/0 delete flag. A null item gives empty values.
    */
   private ContentValues toSearchValues(SyncWordItem item) {
      ContentValues values = new ContentValues();
      if(item != null) {
         values.put("NAME", item.getTitle());
         values.put("URL", item.url);
         values.put("DATETIME", Long.valueOf(item.timestamp));
         values.put("SERVER_ID", item.extra);
         values.put("VERSION", Long.valueOf(item.lastVisitTime));
         values.put("LAST_OP_TIME", Long.valueOf(item.firstVisitTime));
         values.put("IS_DELETE", Integer.valueOf(item.deleted ? 1 : 0));
      }

      return values;
   }

   /**
    * Returns null, not empty values, when url or title is empty. deleted takes precedence over
    * extendFlag in EXTENDINT. URLMD5 is only written when present, so an update keeps the stored
    * key.
    */
   private ContentValues toRecentValues(HistoryItem item) {
      ContentValues values = new ContentValues();
      if(item != null) {
         if(!TextUtils.isEmpty(item.url) && !TextUtils.isEmpty(item.getTitle())) {
            values.put("NAME", item.getTitle());
            values.put("URL", item.url);
            values.put("TIME", Integer.valueOf(item.visitCount));
            values.put("DATETIME", Long.valueOf(item.timestamp));
            values.put("DSTURL", item.destUrl);
            int extendInt = 0;
            if(item.deleted) {
               extendInt = 1;
            } else if(item.extendFlag) {
               extendInt = 2;
            }

            values.put("EXTENDINT", Integer.valueOf(extendInt));
            if(!TextUtils.isEmpty(item.hash)) {
               values.put("URLMD5", item.hash);
            }
         } else {
            values = null;
         }
      }

      return values;
   }

   /**
    * Mirrors readSearchItem for inputhistory and applies the same untitled-name rule as
    * toHistoryValues, so url must be non-null.
    */
   private ContentValues toInputValues(SyncWordItem item) {
      ContentValues values = new ContentValues();
      if(item != null) {
         String title = item.getTitle();
         String url = item.url;
         values.put("NAME", !SearchManager.defaultName.equals(title) && url.equals(title) ? ResourceHelper.getStringById(R.string.history_untitled) : title);
         values.put("URL", url);
         values.put("DATETIME", Long.valueOf(item.timestamp));
         values.put("URLTYPE", Integer.valueOf(item.itemId));
         values.put("PRIORITY", Integer.valueOf(item.flags));
         values.put("BTNTEXT", item.subtitle);
         values.put("EXTENDTEXT", item.extendUrl);
         values.put("UPDATAINFO", item.extra3);
         values.put("ICONURL", item.extraInfo);
         values.put("EXTENDINT", Integer.valueOf(item.structType));
         values.put("EXTENDDATA", item.structBytes);
         values.put("SEARCHKEYWORD", item.displayText);
      }

      return values;
   }

   /**
    * Removes the entry with the fewest visits, the oldest one on a tie. deleteRecent matches by
    * URL, title and destUrl, so other rows that share them are removed too.
    */
   private void trimOldestRecent() {
      Cursor cursor = null;

      try {
         cursor = MainDatabase.getInstance().query(false, "recent", null, null, null, "TIME ASC, DATETIME ASC", "1");
         HistoryItem item = this.readHistoryItemAt(cursor, 0);
         if(item != null) {
            this.deleteRecent(item);
         }
      } catch (Exception e) {
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }
   }

   /**
    * Keeps at most one history row per URL per day: a row for this URL dated today is removed
    * before the insert. At 1000 rows or more, one oldest row is dropped first; a failed count (-1)
    * skips the trim. Requires a non-null url, which toHistoryValues compares with the title.
    * Returns null if the insert fails.
    */
   public HistoryItem addHistory(HistoryItem item) {
      if(item != null && item.url != null) {
         // Start of the day in milliseconds, as returned by ChannelInfo.getDayStart(0).
         long todayStart = ChannelInfo.getDayStart(0).getTimeInMillis();
         HistoryItem existing = this.findHistory(item.url, todayStart);
         // findHistory already requires DATETIME >= todayStart; this check also leaves alone a row
         // stamped exactly at todayStart.
         if(existing != null && existing.timestamp > todayStart) {
            this.deleteHistory(existing);
         }

         if(this.getHistoryCount() >= 1000) {
            this.trimOldestHistory();
         }

         int id = -1;
         try {
            id = MainDatabase.getInstance().insert("history", this.toHistoryValues(item));
         } catch (Exception e) {
         }

         if(id != -1) {
            item.bookmarkId = id;
            return item;
         }
      }

      return null;
   }

   /**
    * Returns the first history row for the exact URL with DATETIME at or after since, in the order
    * the query yields. Returns null when there is none or on error. url is bound as an argument,
    * while since is concatenated as a number.
    */
   public HistoryItem findHistory(String url, long since) {
      Cursor cursor = null;

      try {
         String selection = "URL=? AND DATETIME>=" + since;
         String[] selectionArgs = new String[]{url};
         cursor = MainDatabase.getInstance().query("history", null, selection, selectionArgs, null);
         return this.readHistoryItem(cursor, 0);
      } catch (Exception e) {
         return null;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }
   }

   /**
    * Loads the search_history row named by the result's localId and copies the server id and
    * version onto the returned object only; the row itself is written later by updateSync. Returns
    * null when no row matches.
    */
   public SyncWordItem getSearchItemFromResult(ActionResultU result) {
      SyncWordItem item = this.getSearchById(result.localId);
      if(item != null) {
         item.extra = result.serverId;
         item.lastVisitTime = result.version;
      }

      return item;
   }

   /**
    * Finds inputhistory rows that duplicate item. Valid items match on NAME, URLTYPE, BTNTEXT and
    * EXTENDTEXT together; other items match on URL alone. Rows are read with readSearchItem. The
    * result is an empty list when nothing matches or the query throws.
    */
   public ArrayList<SyncWordItem> findInputMatches(SyncWordItem item) {
      ArrayList<SyncWordItem> list = new ArrayList<>();
      String selection;
      String[] selectionArgs;
      if(item.isValid()) {
         String title = item.getTitle();
         String subtitle = item.subtitle;
         String url = item.extendUrl;
         // itemId is concatenated as an integer, and the three text values are bound.
         selection = "NAME=? and URLTYPE=" + item.itemId + " and BTNTEXT=? and EXTENDTEXT=?";
         selectionArgs = new String[]{title, subtitle, url};
      } else {
         String url = item.url;
         selection = "URL=?";
         selectionArgs = new String[]{url};
      }

      Cursor cursor = null;
      try {
         cursor = MainDatabase.getInstance().query("inputhistory", null, selection, selectionArgs, null);
         int count = cursor != null ? cursor.getCount() : 0;
         if(count > 0) {
            list = new ArrayList<>();
            for(int i = 0; i < count; ++i) {
               list.add(this.readSearchItem(cursor, i));
            }
         }
      } catch (Exception e) {
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Returns recent rows that match url (in three prefix forms), title or destUrl, oldest first.
    * Returns null when nothing matches, when the query throws, or when oldestOnly leaves nothing
    * to examine. Rows are read with DSTURL.
    */
   public ArrayList<HistoryItem> findRecent(String url, String title, String destUrl, boolean oldestOnly) {
      Cursor cursor = null;
      System.currentTimeMillis();
      ArrayList<HistoryItem> list = null;

      try {
         String selection = "";
         List<String> args = new ArrayList<>();
         if(!TextUtils.isEmpty(url)) {
            selection = "URL=? or URL=? or URL=?";
            args.add(url);
            args.add("http://" + url);
            args.add("webkit://http://" + url);
         }

         if(!TextUtils.isEmpty(title)) {
            selection = selection + " or NAME=?";
            args.add(title);
         }

         if(!TextUtils.isEmpty(destUrl)) {
            selection = selection + " or DSTURL=?";
            args.add(destUrl);
         }

         if(oldestOnly) {
            // Only look at the rows beyond the 30 most used ones
            int limit = this.getRecentCount() - 30;
            if(limit <= 0) {
               return null;
            }

            String limitClause = " and ID in (select ID from recent order by TIME ASC, DATETIME ASC limit " + limit + ")";
            // The parentheses keep the whole OR chain together so that the AND restriction applies
            // to every alternative.
            selection = "(" + selection + ")" + limitClause;
         }

         // Oldest first, so the first element is the row that mergeIntoRecent reuses.
         cursor = MainDatabase.getInstance().query("recent", new String[]{"*"}, selection, args.toArray(new String[args.size()]), "DATETIME ASC");
         int count = cursor != null ? cursor.getCount() : 0;
         if(count > 0) {
            list = new ArrayList<>();
            for(int i = 0; i < count; ++i) {
               HistoryItem item = this.readHistoryItemAt(cursor, i);
               if(item != null) {
                  list.add(item);
               }
            }
         } else {
            list = null;
         }
      } catch (Exception e) {
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Returns up to count history rows, newest first; the limit is added to the ordering text
    * passed to the query. Returns null on error.
    */
   public List<HistoryItem> listHistory(int count) {
      List<HistoryItem> list = null;
      Cursor cursor = null;

      try {
         cursor = MainDatabase.getInstance().query("history", null, "DATETIME DESC limit " + count);
         list = this.readHistoryList(cursor);
      } catch (Exception e) {
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Reads the newest count rows, optionally marks the bookmarked ones, then groups them by day.
    */
   public List<DayHistory> getHistoryGroups(int count, boolean markBookmarks) {
      List<HistoryItem> list = this.listHistory(count);
      if(markBookmarks) {
         this.markBookmarked(list);
      }

      return this.groupByDay(list);
   }

   /**
    * Integer.MAX_VALUE works as an effectively unlimited count.
    */
   public List<SyncWordItem> listInputHistory(boolean nameEquals) {
      return this.queryInputHistory(nameEquals, Integer.MAX_VALUE);
   }

   /**
    * nameEquals picks either the equality or the inequality clause from
    * SearchDb.SearchTables.NameFilter. Matching inputhistory rows are returned newest first, up to
    * limit. Returns null on error.
    */
   public List<SyncWordItem> queryInputHistory(boolean nameEquals, int limit) {
      Cursor cursor = null;
      List<SyncWordItem> list;

      try {
         String selection = nameEquals ? SearchDb.SearchTables.NameFilter.nameEqualsClause : SearchDb.SearchTables.NameFilter.nameNotEqualsClause;
         cursor = MainDatabase.getInstance().query(false, "inputhistory", selection, null, null, "DATETIME DESC", "" + limit);
         list = this.readSearchList(cursor);
      } catch (Exception e) {
         return null;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Main-database tables first, then the account search table; other methods assume both exist.
    */
   public void initTables() {
      this.createTables();
      this.createSearchTable();
   }

   /**
    * Records a visit in recent. If rows match by URL variants, title or destUrl, the visit is
    * merged into them, unless any match is hidden (deleted), in which case nothing is saved and
    * the hidden entry stays hidden. resetCount sets the incoming count to 0 before merging, so
    * only stored counts are summed. With no match and 50 or more rows, the least-used row is
    * removed before the item is inserted with a freshly computed key.
    */
   public void saveRecent(HistoryItem item, boolean resetCount) {
      System.currentTimeMillis();
      if(item != null && item.url != null) {
         ArrayList<HistoryItem> list = this.findRecent(item.url, item.getTitle(), item.destUrl, false);
         if(list != null && list.size() > 0) {
            for(HistoryItem existing : list) {
               if(existing.deleted) {
                  return;
               }
            }

            if(resetCount) {
               item.visitCount = 0;
            }

            this.mergeIntoRecent(list, item);
            return;
         }

         if(this.getRecentCount() >= 50) {
            this.trimOldestRecent();
         }

         item.hash = HistoryItem.computeKey(item);
         this.insertRecent(item);
      }
   }

   /**
    * Applies server sync items to search_history inside one account-database transaction. Deleted
    * items remove their row by id or server id; other items go through saveSearch, which updates
    * by URL or inserts. An exception stops the remaining items, but the rows already changed are
    * still committed by endTransaction.
    */
   public void mergeSyncItems(ArrayList<SyncItemU> list) {
      if(list != null && list.size() > 0) {
         boolean started = this.beginTransaction(true);

         try {
            for(SyncItemU syncItem : list) {
               SyncWordItem item = new SyncWordItem(convertSyncItem(syncItem));
               if(item.deleted) {
                  this.deleteSearch(item);
                  continue;
               }

               this.saveSearch(item);
            }
         } catch (Exception e) {
         }

         if(started) {
            this.endTransaction(true);
         }
      }
   }

   /**
    * For each item, the matching rows from the less-used part of the table are folded in, so the
    * item takes their counts and any better title or destUrl. saveRecentList then replaces the
    * matches with the items.
    */
   void mergeRecentList(List<HistoryItem> list) {
      if(list != null && list.size() > 0) {
         for(HistoryItem item : list) {
            if(item != null) {
               List<HistoryItem> matches = this.findRecent(item.url, item.getTitle(), item.destUrl, true);
               if(matches != null) {
                  // The item joins the list only for mergeList and is taken out again, so matches
                  // holds stored rows only.
                  matches.add(item);
                  HistoryItem merged = mergeList(matches);
                  matches.remove(item);
                  if(merged != null) {
                     // The item takes the merged values through copyFrom and stays the object that
                     // gets saved.
                     item.copyFrom(merged);
                  }
               }
            }
         }

         this.saveRecentList(list);
      }
   }

   /**
    * Merges the items into recent either on the RoutineDaemon2 queue or on the calling thread. If
    * posting throws, the task runs on a new thread instead. The task reads items when it runs, so
    * later changes to the list are seen by it.
    */
   public void addRecentHistory(final List<HistoryItem> items, boolean async) {
      if(items != null && items.size() >= 1) {
         if(async) {
            Runnable task = new Runnable() {
               @Override
               public void run() {
                  HistoryManager.this.mergeRecentList(items);
               }
            };

            try {
               RoutineDaemon2.getInstance().post(task);
            } catch (Exception e) {
               (new Thread(task, "addRecentHistory")).start();
            }
         } else {
            this.mergeRecentList(items);
         }
      }
   }

   /**
    * Deletes search_history rows whose VERSION lies in (0, version]; rows with VERSION 0 or below
    * are kept. Example: version 100 removes VERSION 1 through 100.
    */
   public boolean clearSearchHistoryBefore(long version) {
      boolean result = false;

      try {
         String selection = "VERSION>0 and VERSION<=" + version;
         AccountDatabase.getInstance().clearTable("search_history", selection);
         result = true;
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * True unless clearing throws; it does not report how many rows were removed.
    */
   public boolean clearTable(String table) {
      boolean result = false;

      try {
         MainDatabase.getInstance().clearTable(table);
         result = true;
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * True unless the delete throws; zero rows deleted still counts as success.
    */
   public boolean deleteRows(String table, String selection) {
      boolean result = false;

      try {
         MainDatabase.getInstance().delete(table, selection);
         result = true;
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * Deletes rows by id from table in one transaction. Returns true for a null list, and false
    * when the database cannot be obtained or a delete throws. A throw leaves the transaction
    * unmarked, so endTransaction rolls the deletes back.
    */
   public boolean deleteHistoryByIds(List<HistoryItem> list, String table) {
      boolean result = true;
      if(list != null) {
         result = false;
         SQLiteDatabase database;

         try {
            database = MainDatabase.getInstance().getSQLiteDatabase();
            result = true;
         } catch (Exception e) {
            database = null;
         }

         if(database != null) {
            try {
               database.beginTransaction();
               for(HistoryItem item : list) {
                  database.delete(table, "ID='" + item.bookmarkId + "'", null);
               }

               database.setTransactionSuccessful();
            } catch (Exception e) {
               return false;
            } finally {
               database.endTransaction();
            }
         }
      }

      return result;
   }

   /**
    * Matching rows are deleted and the item is inserted again, so it gets a new id. An existing
    * row's name is carried over when both names are the default name, or neither is, unless the
    * stored name is the ignored name. Returns null when url is empty or the insert fails.
    */
   public SyncWordItem saveInput(SyncWordItem item) {
      if(item != null && !TextUtils.isEmpty(item.url)) {
         ArrayList<SyncWordItem> list = this.findInputMatches(item);
         if(list != null) {
            String defaultName = SearchManager.defaultName;
            String ignoredName = SearchManager.emptyLabel;
            for(SyncWordItem other : list) {
               // The non-short-circuit | evaluates both sides; the test is true when the row and
               // the item agree on whether their name is the default name.
               if(other != null && ((defaultName.equals(other.getTitle()) && defaultName.equals(item.getTitle()))
                     | (!defaultName.equals(other.getTitle()) && !defaultName.equals(item.getTitle())))) {
                  if(!ignoredName.equals(other.getTitle())) {
                     item.title = other.getTitle();
                  }

                  // Each matching row is deleted whether or not its name was taken; rows that
                  // disagree on the default name are kept.
                  this.deleteInputById(other);
               }
            }
         }

         int id = -1;
         try {
            id = MainDatabase.getInstance().insert("inputhistory", this.toInputValues(item));
         } catch (Exception e) {
         }

         if(id != -1) {
            item.bookmarkId = id;
         } else {
            item = null;
         }
      } else {
         item = null;
      }

      return item;
   }

   /**
    * Flattens day groups into display rows: one expanded header per day, holding the formatted
    * date and header height, then one row per non-null item, holding item height. Each item row's
    * position is the group's size minus one, e.g. 2 on all three rows of a three-item day.
    */
   public ArrayList<SearchSection> buildHistoryRows(int count, boolean markBookmarks) {
      ArrayList<SearchSection> rows = new ArrayList<>();
      List<DayHistory> groups = this.getHistoryGroups(count, markBookmarks);
      int headerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.history_group_height);
      int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.history_item_height);
      int size = groups.size();
      for(int i = 0; i < size; ++i) {
         DayHistory group = groups.get(i);
         if(group != null) {
            SearchSection header = new SearchSection();
            header.expanded = true;
            header.labels = group.formatDate();
            header.height = headerHeight;
            rows.add(header);
            int itemCount = group.getItems().size();
            for(int j = 0; j < itemCount; ++j) {
               HistoryItem item = group.getItems().get(j);
               if(item != null) {
                  SearchSection row = new SearchSection();
                  row.keyword = item;
                  row.height = itemHeight;
                  row.position = itemCount - 1;
                  rows.add(row);
               }
            }
         }
      }

      return rows;
   }

   /**
    * All rows, most visited first, up to count.
    */
   public List<HistoryItem> listRecent(int count) {
      return this.queryRecent(count, null);
   }

   /**
    * Returns search_history rows with VERSION at or above version, including rows marked deleted,
    * since there is no IS_DELETE filter. Returns null on error.
    */
   public List<SyncWordItem> listSearchSince(long version) {
      List<SyncWordItem> list = null;
      Cursor cursor = null;

      try {
         String selection = "VERSION>=" + version;
         cursor = AccountDatabase.getInstance().query("search_history", selection);
         list = this.readInputList(cursor);
      } catch (Exception e) {
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Creates missing main-database tables and adds missing columns. For recent, the app settings
    * choose the path. A new table is marked upgraded at recent version 24. A table flagged for
    * upgrade gets any missing DATETIME, DSTURL, EXTENDTEXT and EXTENDINT columns. A table below
    * recent version 24 gets URLMD5. These branches exclude one another, so a table needing both
    * upgrades receives URLMD5 on a later call. Any exception silently stops the rest.
    */
   public void createTables() {
      try {
         DBHelper helper = MainDatabase.getInstance();
         if(helper != null) {
            if(!helper.exist("history")) {
               helper.execSQL("CREATE TABLE history ( ID INTEGER PRIMARY KEY autoincrement, NAME TEXT, URL TEXT, DATETIME INTEGER);");
               helper.execSQL("CREATE INDEX HISTORY_URL_INDEX ON history (URL);");
            } else if(helper.getVersion() < 38) {
            }

            if(!helper.exist("recent")) {
               helper.execSQL("CREATE TABLE recent ( ID INTEGER PRIMARY KEY autoincrement, NAME TEXT, URL TEXT, TIME INTEGER, DATETIME INTEGER, DSTURL TEXT, EXTENDTEXT TEXT, EXTENDINT INTEGER, URLMD5 TEXT);");
               helper.execSQL("CREATE INDEX RECENT_URL_INDEX ON recent (URL);");
               BrowserEngine.getInstance().getAppSettings().setRecentNeedsUpgrade(false);
               BrowserEngine.getInstance().getAppSettings().setRecentVersion(24);
            } else if(BrowserEngine.getInstance().getAppSettings().isRecentNeedsUpgrade()) {
               if(!helper.isColumnExist("recent", "DATETIME")) {
                  helper.execSQL("ALTER TABLE recent ADD DATETIME INTEGER");
               }

               if(!helper.isColumnExist("recent", "DSTURL")) {
                  helper.execSQL("ALTER TABLE recent ADD DSTURL TEXT");
               }

               if(!helper.isColumnExist("recent", "EXTENDTEXT")) {
                  helper.execSQL("ALTER TABLE recent ADD EXTENDTEXT TEXT");
               }

               if(!helper.isColumnExist("recent", "EXTENDINT")) {
                  helper.execSQL("ALTER TABLE recent ADD EXTENDINT INTEGER");
               }

               BrowserEngine.getInstance().getAppSettings().setRecentNeedsUpgrade(false);
            } else if(BrowserEngine.getInstance().getAppSettings().getRecentVersion() < 24) {
               if(!helper.isColumnExist("recent", "URLMD5")) {
                  helper.execSQL("ALTER TABLE recent ADD URLMD5 TEXT");
               }

               BrowserEngine.getInstance().getAppSettings().setRecentVersion(24);
            } else if(helper.getVersion() < 38) {
            }

            // inputhistory follows the same pattern: a new table clears the upgrade flag, and a
            // flagged table gets each missing column before the flag is cleared.
            if(!helper.exist("inputhistory")) {
               helper.execSQL("CREATE TABLE inputhistory ( ID INTEGER PRIMARY KEY autoincrement, NAME TEXT, URL TEXT, DATETIME INTEGER, URLTYPE INTEGER, BTNTEXT TEXT, PRIORITY INTEGER, EXTENDTEXT TEXT, UPDATAINFO TEXT, EXTENDINT INTEGER, EXTENDDATA BLOB DEFAULT NULL, ICONURL TEXT, SEARCHKEYWORD TEXT);");
               BrowserEngine.getInstance().getAppSettings().setInputHistoryNeedsUpgrade(false);
            } else if(BrowserEngine.getInstance().getAppSettings().isInputHistoryNeedsUpgrade()) {
               if(!helper.isColumnExist("inputhistory", "URLTYPE")) {
                  helper.execSQL("ALTER TABLE inputhistory ADD URLTYPE INTEGER");
               }

               if(!helper.isColumnExist("inputhistory", "BTNTEXT")) {
                  helper.execSQL("ALTER TABLE inputhistory ADD BTNTEXT TEXT");
               }

               if(!helper.isColumnExist("inputhistory", "PRIORITY")) {
                  helper.execSQL("ALTER TABLE inputhistory ADD PRIORITY INTEGER");
               }

               if(!helper.isColumnExist("inputhistory", "EXTENDTEXT")) {
                  helper.execSQL("ALTER TABLE inputhistory ADD EXTENDTEXT TEXT");
               }

               if(!helper.isColumnExist("inputhistory", "EXTENDINT")) {
                  helper.execSQL("ALTER TABLE inputhistory ADD EXTENDINT INTEGER");
               }

               if(!helper.isColumnExist("inputhistory", "UPDATAINFO")) {
                  helper.execSQL("ALTER TABLE inputhistory ADD UPDATAINFO TEXT");
               }

               if(!helper.isColumnExist("inputhistory", "EXTENDDATA")) {
                  helper.execSQL("ALTER TABLE inputhistory ADD EXTENDDATA BLOB DEFAULT NULL");
               }

               if(!helper.isColumnExist("inputhistory", "ICONURL")) {
                  helper.execSQL("ALTER TABLE inputhistory ADD ICONURL TEXT");
               }

               if(!helper.isColumnExist("inputhistory", "SEARCHKEYWORD")) {
                  helper.execSQL("ALTER TABLE inputhistory ADD SEARCHKEYWORD TEXT");
               }

               BrowserEngine.getInstance().getAppSettings().setInputHistoryNeedsUpgrade(false);
            }

            if(!helper.exist("qqmarket_search")) {
               helper.execSQL("CREATE TABLE qqmarket_search ( NAME TEXT, URL TEXT, ID INTEGER PRIMARY KEY autoincrement, DATETIME INTEGER);");
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Takes back one visit from every recent row matching url's variants: rows at 1 visit or fewer
    * are removed, others lose one visit. Example: counts 3 and 1 become 2 and a deleted row.
    * deleteRecent matches by URL, title and destUrl, so it can remove more than that one row.
    */
   public void decayRecentByUrl(String url) {
      if(!TextUtils.isEmpty(url)) {
         ArrayList<HistoryItem> list = this.findRecent(url, null, null, false);
         if(list != null && list.size() > 0) {
            for(HistoryItem item : list) {
               if(item.visitCount <= 1) {
                  this.deleteRecent(item);
                  continue;
               }

               --item.visitCount;
               this.updateRecent(item);
            }
         }
      }
   }

   /**
    * Applies server results inside one account transaction. Code 0 stores the server id and
    * version on the local row; code -4 deletes the local row only if it is already marked deleted;
    * other codes are ignored. The saved sync version is the highest of the stored maximum, the
    * previous preference and every version received. Example: stored 10, preference 12, results 15
    * and 11 give 15.
    */
   public void saveSearchFromResults(ArrayList<ActionResultU> list) {
      if(list != null && list.size() > 0) {
         long maxVersion = Math.max(this.getMaxSearchVersion(), BrowserEngine.getInstance().getPreferences().getSearchSyncVersion());
         boolean started = this.beginTransaction(true);

         try {
            for(ActionResultU result : list) {
               if(result != null) {
                  int code = result.result;
                  if(code == 0) {
                     SyncWordItem item = this.getSearchItemFromResult(result);
                     if(item != null) {
                        if(item.lastVisitTime > maxVersion) {
                           maxVersion = item.lastVisitTime;
                        }

                        this.updateSync(item);
                     }
                     continue;
                  }

                  if(code == -4) {
                     SyncWordItem item = this.getSearchById(result.localId);
                     if(item != null && item.deleted) {
                        this.deleteSearch(item);
                     }
                  }
               }
            }
         } catch (Exception e) {
         }

         if(started) {
            this.endTransaction(true);
         }

         BrowserEngine.getInstance().getPreferences().setSearchSyncVersion(maxVersion);
      }
   }

   /**
    * Deletes by row id only; false for a null item.
    */
   public boolean deleteHistory(HistoryItem item) {
      return item != null ? this.deleteRows("history", "ID='" + item.bookmarkId + "'") : false;
   }

   /**
    * all clears the table. Otherwise hidden rows (EXTENDINT=1) are kept. The IS NULL test is
    * needed because NULL<>1 is not true in SQL, so rows without the column value would survive
    * otherwise.
    */
   public boolean clearRecent(boolean all) {
      boolean result;
      if(all) {
         result = this.clearTable("recent");
      } else {
         result = false;

         try {
            MainDatabase.getInstance().clearTable("recent", "EXTENDINT IS NULL OR EXTENDINT<>1");
            result = true;
         } catch (Exception e) {
         }
      }

      return result;
   }

   /**
    * id is bound as text. Returns null when no row matches or on error.
    */
   public SyncWordItem getSearchById(String id) {
      SyncWordItem item = null;
      Cursor cursor = null;

      try {
         String selection = "ID=?";
         cursor = AccountDatabase.getInstance().query("search_history", null, selection, new String[]{id}, null);
         if(cursor != null && cursor.moveToFirst()) {
            item = this.readInputItem(cursor, 0);
         }
      } catch (Exception e) {
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return item;
   }

   /**
    * Visible rows only: EXTENDINT NULL or 0, plus flagged (2) rows once they have at least one
    * visit. Hidden rows (1) are left out.
    */
   public List<HistoryItem> listNormalRecent(int count) {
      return this.queryRecent(count, "EXTENDINT IS NULL OR EXTENDINT=0 OR (EXTENDINT=2 AND TIME>0)");
   }

   /**
    * The create statement comes from SearchDb.SearchTables.SearchHistoryTable; an existing table
    * is left untouched.
    */
   public void createSearchTable() {
      DBHelper helper = AccountDatabase.getInstance();

      try {
         if(!helper.exist("search_history")) {
            helper.execSQL(SearchDb.SearchTables.SearchHistoryTable.getCreateSql());
         }
      } catch (Exception e) {
      }
   }

   /**
    * Deletes the inputhistory row with the item's row id.
    */
   public boolean deleteInputById(HistoryItem item) {
      return item != null ? this.deleteRows("inputhistory", "ID='" + item.bookmarkId + "'") : false;
   }

   /**
    * Rewrites the inputhistory row with the item's row id. Returns true when the update does not
    * throw, even if no row matched.
    */
   public boolean updateInput(SyncWordItem item) {
      if(item != null) {
         try {
            String selection = "ID='" + item.bookmarkId + "'";
            MainDatabase.getInstance().update("inputhistory", this.toInputValues(item), selection);
            return true;
         } catch (Exception e) {
         }
      }

      return false;
   }

   /**
    * ANDs every update result, so one failure makes the whole call return false, though the other
    * updates still run. Everything runs in one main-database transaction unless one is already
    * open.
    */
   public boolean replaceInputList(ArrayList<SyncWordItem> list) {
      if(list != null && list.size() > 0) {
         boolean started = this.beginTransaction(false);
         boolean result = true;
         for(SyncWordItem item : list) {
            result &= this.updateInput(item);
         }

         if(started) {
            this.endTransaction(false);
         }

         return result;
      }

      return false;
   }

   /**
    * Returns true only if this call opened the transaction. Callers pass that flag to decide
    * whether to call endTransaction, so a transaction opened by an outer caller is not ended
    * early.
    */
   public boolean beginTransaction(boolean accountDatabase) {
      boolean started = false;

      try {
         SQLiteDatabase database = (accountDatabase ? AccountDatabase.getInstance() : MainDatabase.getInstance()).getSQLiteDatabase();
         if(!database.inTransaction()) {
            database.beginTransaction();
            started = true;
         }
      } catch (Exception e) {
      }

      return started;
   }

   /**
    * -1 on failure. addHistory compares with 1000, so a failed count skips its trim.
    */
   public int getHistoryCount() {
      int count = -1;

      try {
         count = MainDatabase.getInstance().getRowCount("history");
      } catch (Exception e) {
      }

      return count;
   }

   /**
    * Row id of the first search_history row for url, or -1 when none matches or on error.
    */
   public int getSearchIdByUrl(String url) {
      String selection = "URL=?";
      Cursor cursor = null;
      int id;

      try {
         cursor = AccountDatabase.getInstance().query("search_history", null, selection, new String[]{url}, null);
         int count = cursor != null ? cursor.getCount() : 0;
         id = count > 0 && cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndexOrThrow("ID")) : -1;
      } catch (Exception e) {
         return -1;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return id;
   }

   /**
    * All search_history rows for item.url, including deleted ones. Returns an empty list when none
    * match or on error. item must be non-null.
    */
   public ArrayList<SyncWordItem> findSearchByUrl(SyncWordItem item) {
      Cursor cursor = null;
      ArrayList<SyncWordItem> list = new ArrayList<>();
      String selection = "URL=?";

      try {
         cursor = AccountDatabase.getInstance().query("search_history", null, selection, new String[]{item.url}, null);
         int count = cursor != null ? cursor.getCount() : 0;
         if(count > 0) {
            for(int i = 0; i < count; ++i) {
               list.add(this.readInputItem(cursor, i));
            }
         }
      } catch (Exception e) {
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Non-deleted search_history rows, newest first. Integer.MAX_VALUE sends no LIMIT at all.
    * Returns null on error.
    */
   public List<SyncWordItem> listSearchLimit(int limit) {
      Cursor cursor = null;
      List<SyncWordItem> list;

      try {
         String limitText = limit == Integer.MAX_VALUE ? null : "" + limit;
         cursor = AccountDatabase.getInstance().query(false, "search_history", "IS_DELETE<>1", null, null, "DATETIME DESC", limitText);
         list = this.readInputList(cursor);
      } catch (Exception e) {
         return null;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return list;
   }

   /**
    * Changes made since beginTransaction are marked successful before the transaction ends, so
    * this pair commits; there is no rollback path through it.
    */
   public void endTransaction(boolean accountDatabase) {
      SQLiteDatabase database = null;

      try {
         database = (accountDatabase ? AccountDatabase.getInstance() : MainDatabase.getInstance()).getSQLiteDatabase();
         if(database.inTransaction()) {
            database.setTransactionSuccessful();
         }
      } catch (Exception e) {
      } finally {
         try {
            database.endTransaction();
         } catch (Exception e) {
         }
      }
   }

   /**
    * Deletes every recent row matching the item's URL variants, title or destUrl, not only the row
    * with its id. Returns false when all three are empty, since the selection is then empty.
    */
   public boolean deleteRecent(HistoryItem item) {
      boolean result = false;

      try {
         if(item != null) {
            Object[] where = this.buildWhereArgs(item);
            String selection = (String) where[0];
            if(!TextUtils.isEmpty(selection)) {
               String[] selectionArgs = (String[]) where[1];
               result = MainDatabase.getInstance().delete("recent", selection, selectionArgs) != -1;
            }
         }
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * Keeps one row per URL: the first stored row is reused and its duplicates are deleted, then
    * the row is updated by URL. The name is always forced to the default name. A missing timestamp
    * is replaced by the current time only on the reuse path; an insert stores timestamp as given.
    * On update the returned item is the stored one with needsUpdate set; on insert the new row id
    * is filled in. Returns null on failure.
    */
   public SyncWordItem saveSearch(SyncWordItem item) {
      if(item != null && !TextUtils.isEmpty(item.url)) {
         item.title = SearchManager.defaultName;
         ArrayList<SyncWordItem> list = this.findSearchByUrl(item);
         // Zero or a negative timestamp means not set; the current time is used instead.
         long time = item.timestamp > 0L ? item.timestamp : System.currentTimeMillis();
         boolean exists;
         if(list != null) {
            boolean first = true;
            exists = false;
            for(SyncWordItem other : list) {
               if(other != null) {
                  if(first) {
                     // Reuse the first stored row, drop the duplicates
                     other.deleted = false;
                     other.timestamp = time;
                     exists = true;
                     item = other;
                     first = false;
                  } else {
                     this.deleteSearch(other);
                  }
               }
            }
         } else {
            exists = false;
         }

         int result = -1;
         try {
            if(exists) {
               String selection = "URL=?";
               // Updates every row with this URL; duplicates were removed just above, so normally
               // one row is changed.
               result = AccountDatabase.getInstance().update("search_history", this.toSearchValues(item), selection, new String[]{item.url});
            } else {
               result = AccountDatabase.getInstance().insert("search_history", this.toSearchValues(item));
            }
         } catch (Exception e) {
         }

         if(result != -1) {
            if(exists) {
               item.needsUpdate = true;
            } else {
               item.bookmarkId = result;
            }
         } else {
            item = null;
         }
      } else {
         item = null;
      }

      return item;
   }

   /**
    * Deletes the single history row with the smallest DATETIME.
    */
   public void trimOldestHistory() {
      Cursor cursor = null;

      try {
         cursor = MainDatabase.getInstance().query(false, "history", null, null, null, "DATETIME ASC", "1");
         HistoryItem item = this.readHistoryItem(cursor, 0);
         if(item != null) {
            this.deleteHistory(item);
         }
      } catch (Exception e) {
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }
   }

   /**
    * Sets EXTENDINT to 1 on matching rows, which hides them: readRecentItem reads 1 as deleted,
    * listNormalRecent and clearRecent(false) skip them, and saveRecent stops merging into them.
    * The value is passed as text, which SQLite stores as the integer 1 in this INTEGER column.
    */
   public boolean markExtended(HistoryItem item) {
      boolean result = false;

      try {
         if(item != null) {
            Object[] where = this.buildWhereArgs(item);
            String selection = (String) where[0];
            if(!TextUtils.isEmpty(selection)) {
               result = this.updateRecentColumn(selection, (String[]) where[1], "EXTENDINT", "1") != -1;
            }
         }
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * Reads inputhistory through the inequality name clause, not search_history.
    */
   public List<SyncWordItem> listAllSearch() {
      return this.listInputHistory(false);
   }

   /**
    * Rewrites the row with the item's id. Returns true unless the update throws.
    */
   public boolean updateRecent(HistoryItem item) {
      if(item != null) {
         try {
            String selection = "ID='" + item.bookmarkId + "'";
            MainDatabase.getInstance().update("recent", this.toRecentValues(item), selection);
            return true;
         } catch (Exception e) {
         }
      }

      return false;
   }

   /**
    * Soft delete: the row stays with IS_DELETE=1. Queries filtering IS_DELETE<>1 then skip it,
    * listSearchSince still returns it, and a -4 result in saveSearchFromResults removes it.
    */
   public boolean markDeleted(SyncWordItem item) {
      if(item != null) {
         try {
            String selection = "ID='" + item.bookmarkId + "'";
            ContentValues values = new ContentValues();
            values.put("IS_DELETE", Integer.valueOf(1));
            AccountDatabase.getInstance().update("search_history", values, selection);
            return true;
         } catch (Exception e) {
         }
      }

      return false;
   }

   /**
    * Removes only hidden rows (EXTENDINT=1).
    */
   public boolean clearHiddenRecent() {
      boolean result = false;

      try {
         MainDatabase.getInstance().clearTable("recent", "EXTENDINT=1");
         result = true;
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * Deletes by row id; when a server id is known, rows carrying that server id are removed too.
    * This lets an item converted from server data remove its row without knowing the local id.
    */
   public boolean deleteSearch(SyncWordItem item) {
      if(item != null) {
         try {
            String selection = "ID='" + item.bookmarkId + "'";
            if(!TextUtils.isEmpty(item.extra)) {
               AccountDatabase.getInstance().delete("search_history", selection + " OR SERVER_ID=?", new String[]{item.extra});
            } else {
               AccountDatabase.getInstance().delete("search_history", selection);
            }
            return true;
         } catch (Exception e) {
         }
      }

      return false;
   }

   /**
    * Does nothing for row id 0. Deleted items are removed. Other items get their server id and
    * version stored, with LAST_OP_TIME set to now.
    */
   public void updateSync(SyncWordItem item) {
      if(item != null && item.bookmarkId != 0) {
         if(item.deleted) {
            this.deleteSearch(item);
         } else {
            ContentValues values = new ContentValues();
            values.put("SERVER_ID", item.extra);
            values.put("VERSION", Long.valueOf(item.lastVisitTime));
            values.put("LAST_OP_TIME", Long.valueOf(System.currentTimeMillis()));

            try {
               String selection = "ID='" + item.bookmarkId + "'";
               AccountDatabase.getInstance().update("search_history", values, selection);
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Removes inputhistory rows with a non-zero URLTYPE and a non-empty BTNTEXT. Rows where URLTYPE
    * is NULL do not match NULL<>0 and stay.
    */
   public boolean clearInputButtons() {
      return this.deleteRows("inputhistory", "URLTYPE<> 0 AND BTNTEXT IS NOT NULL AND BTNTEXT <>''");
   }

   /**
    * -1 on failure. findRecent and saveRecent treat -1 as fewer rows than their limits.
    */
   public int getRecentCount() {
      int count = -1;

      try {
         count = MainDatabase.getInstance().getRowCount("recent");
      } catch (Exception e) {
      }

      return count;
   }

   /**
    * Keeps the 50 rows with the highest TIME, newest on a tie, and deletes the rest. Example: 53
    * rows lose the 3 least used. Nothing happens at 50 rows or fewer.
    */
   public void trimRecent() {
      System.currentTimeMillis();
      if(this.getRecentCount() > 50) {
         try {
            String selection = new StringBuilder().append("ID not in(")
                  .append("select ID from recent order by TIME DESC, DATETIME DESC limit 50").append(")")
                  .toString();
            MainDatabase.getInstance().delete("recent", selection);
         } catch (Exception e) {
         }
      }
   }

   /**
    * Clears search_history entirely, including rows not yet synced.
    */
   public boolean clearSearchHistory() {
      boolean result = false;

      try {
         AccountDatabase.getInstance().clearTable("search_history");
         result = true;
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * Highest VERSION in search_history, or 0 when the table is empty or on error.
    */
   public long getMaxSearchVersion() {
      Cursor cursor = null;

      try {
         cursor = AccountDatabase.getInstance().query("search_history", "VERSION=(SELECT MAX(VERSION) FROM search_history)", null);
         if(cursor != null && cursor.moveToFirst()) {
            cursor.moveToPosition(0);
            return cursor.getLong(cursor.getColumnIndexOrThrow("VERSION"));
         }
      } catch (Exception e) {
         return 0L;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return 0L;
   }

   /**
    * Integer.MAX_VALUE tells listSearchLimit to send no LIMIT.
    */
   public List<SyncWordItem> listSearchAll() {
      return this.listSearchLimit(Integer.MAX_VALUE);
   }

   /**
    * Counts non-deleted search_history rows; -1 on failure.
    */
   public int getSearchCount() {
      int count = -1;

      try {
         count = AccountDatabase.getInstance().getRowCount("search_history", "IS_DELETE<>1");
      } catch (Exception e) {
      }

      return count;
   }

   /**
    * Non-deleted row with the earliest DATETIME. Returns null when there is none, since
    * readInputItem rejects position 0 on an empty cursor, and null on error.
    */
   public SyncWordItem getOldestSearch() {
      Cursor cursor = null;
      SyncWordItem item;

      try {
         cursor = AccountDatabase.getInstance().query(false, "search_history", "IS_DELETE<>1", null, null, "DATETIME ASC", "1");
         item = this.readInputItem(cursor, 0);
      } catch (Exception e) {
         return null;
      } finally {
         if(cursor != null) {
            cursor.close();
         }
      }

      return item;
   }

   /**
    * Opens the database file that AccountManager2 locates for "default_user" directly and reads
    * its non-deleted search_history rows oldest first. Returns null when the file is absent or on
    * any error. The list is fully built before the finally block closes the cursor and the
    * database.
    */
   public List<SyncWordItem> readLegacySearch() {
      SQLiteDatabase database = null;
      Context context = BrowserEngine.getInstance().getContext();
      Cursor cursor = null;

      try {
         File file = AccountManager2.getDatabaseFile(context, "default_user");
         if(file == null || !file.exists()) {
            return null;
         }

         database = DBHelper.openDatabase(file.getAbsolutePath());
         cursor = database.query("search_history", null, "IS_DELETE<>1", null, null, null, "DATETIME ASC");
         return this.readInputList(cursor);
      } catch (SQLiteException e) {
         return null;
      } catch (Exception e) {
         return null;
      } finally {
         if(cursor != null) {
            try {
               cursor.close();
            } catch (Exception e) {
            }
         }

         if(database != null) {
            try {
               database.close();
            } catch (Exception e) {
            }
         }
      }
   }
}
