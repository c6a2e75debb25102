/*
 * Exposes a single softwares table in the main database through action URIs: insert, update,
 * delete, query (optionally capped by a trailing row count) and an updateusage call that bumps
 * per-package usage counters. Each operation first makes sure the table exists through
 * ensureTable, which builds it from the parallel column name and type arrays. Write operations
 * swallow database exceptions and signal failure through their return values, while a URI that
 * does not fit the operation throws IllegalArgumentException.
 */
package com.tencent.mtt.external.market.inhost;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.database.SqlUtils;

import java.util.List;

public class QQMarketContentProvider extends android.content.ContentProvider
{
  public static final Uri DELETE_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/delete");
  public static final Uri INSERT_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/insert");
  public static final Uri QUERY_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/query");
  public static final Uri SOFTWARES_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares");
  public static final Uri UPDATE_URI;
  public static final Uri UPDATE_USAGE_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/updateusage");
  /**
   * Maps each action URI to its code: 0 insert, 3 update, 4 delete, 5 query with or without a row
   * count, 6 usage update; anything else matches -1 and falls to the default branch.
   */
  private static final UriMatcher sUriMatcher;
  /**
   * Set once the table is known to exist so later calls skip the existence check; stays false
   * after a failure so the next call tries again.
   */
  private boolean mTableReady = false;

  static
  {
    UPDATE_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/update");
    sUriMatcher = new UriMatcher(-1);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/insert", 0);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/update", 3);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/delete", 4);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/query", 5);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/query/*", 5);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/updateusage", 6);
  }

  public static String[] getColumnNames()
  {
    // Index i here pairs with index i of getColumnTypes when the table is created, so both arrays
    // must change together.
    return new String[] { "pkgname", "ignore", "extend_int", "md5", "version", "extrainfo", "url", "extend_text_1", "extend_text_2" };
  }

  public static String[] getColumnTypes()
  {
    return new String[] { "TEXT NOT NULL", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "TEXT", "INTEGER DEFAULT 0", "TEXT", "TEXT", "TEXT", "TEXT" };
  }

  /**
   * Checks for the table and creates it only until one attempt succeeds; exceptions are swallowed
   * and just leave the flag false.
   */
  private void ensureTable()
  {
    if (!this.mTableReady)
    {
      try
      {
        DBHelper helper = MainDatabase.getInstance(getContext());
        if (!helper.exist("softwares"))
          helper.execSQL(SqlUtils.createTableSql("softwares", getColumnNames(), getColumnTypes()));
        this.mTableReady = true;
      }
      catch (Exception e)
      {
        this.mTableReady = false;
      }
    }
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    ensureTable();
    int count = -1;
    // An empty selection or null arguments returns -1 before the URI is matched, so a wrong URI
    // with no selection does not throw.
    if ((!TextUtils.isEmpty(selection)) && (selectionArgs != null))
    {
      switch (sUriMatcher.match(uri))
      {
      case 4:
        try
        {
          // A database exception also leaves count at -1; otherwise it holds the number of deleted
          // rows.
          count = MainDatabase.getInstance(getContext()).delete("softwares", selection, selectionArgs);
        }
        catch (Exception e)
        {
        }
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
      }
    }
    return count;
  }

  @Override
  public String getType(Uri uri)
  {
    // No MIME type is reported for any URI.
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    ensureTable();
    Uri result = null;
    if (values != null)
    {
      switch (sUriMatcher.match(uri))
      {
      case 0:
        try
        {
          MainDatabase.getInstance(getContext()).insert("softwares", values);
          // Success returns the insert URI that was passed in rather than a row URI; null values
          // or a database exception return null.
          result = uri;
        }
        catch (Exception e)
        {
        }
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
      }
    }
    return result;
  }

  @Override
  public boolean onCreate()
  {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    Cursor cursor = null;
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    SQLiteOpenHelper openHelper = null;
    try
    {
      // When the helper cannot be obtained, query returns null without checking the URI.
      openHelper = MainDatabase.getInstance(getContext()).getOpenHelper();
    }
    catch (Exception e)
    {
    }
    if (openHelper != null)
    {
      switch (sUriMatcher.match(uri))
      {
      case 5:
      {
        ensureTable();
        builder.setTables("softwares");
        List<String> segments = uri.getPathSegments();
        // "softwares/query/<n>" limits the result to the first n rows
        String limit = null;
        // For example softwares/query/20 has three segments and gives limit "0,20"; a non-numeric
        // or non-positive count means no limit, and plain softwares/query has only two segments.
        if ((segments != null) && (segments.size() == 3))
        {
          int rows = StringUtils.parseInt(segments.get(2), -1);
          if (rows > 0)
            limit = "0," + rows;
        }
        SQLiteDatabase db = openHelper.getReadableDatabase();
        cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
        break;
      }
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
      }
    }
    return cursor;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    // The usage branch never assigns count, so it always returns -1 even when rows change.
    int count = -1;
    switch (sUriMatcher.match(uri))
    {
    case 3:
      // An update without a selection, its arguments or values returns -1 without touching the
      // table.
      if ((!TextUtils.isEmpty(selection)) && (selectionArgs != null) && (values != null))
      {
        ensureTable();
        try
        {
          count = MainDatabase.getInstance(getContext()).update("softwares", values, selection, selectionArgs);
        }
        catch (Exception e)
        {
        }
      }
      break;
    case 6:
      if (values != null)
      {
        ensureTable();
        // Expects package names joined by ';', such as "a.b;c.d"; a name listed twice is counted
        // twice.
        String pkgNames = values.getAsString("key_update_pkgnames");
        if (!TextUtils.isEmpty(pkgNames))
        {
          String[] pkgNameList = pkgNames.split(";");
          if ((pkgNameList != null) && (pkgNameList.length != 0))
          {
            SQLiteDatabase db = null;
            try
            {
              DBHelper helper = MainDatabase.getInstance(getContext());
              db = helper.getOpenHelper().getWritableDatabase();
              // All packages are written inside one transaction on the writable database.
              db.beginTransaction();
              long now = System.currentTimeMillis();
              // Increase the usage counter of every listed package, creating its row when missing
              for (String pkgName : pkgNameList)
              {
                Cursor cursor = null;
                try
                {
                  // sqlEscapeString quotes the name so it is compared as a literal.
                  String where = "pkgname = " + DatabaseUtils.sqlEscapeString(pkgName);
                  int usage = 0;
                  int found = 0;
                  // A query or write failure for one package is caught below and skips only that
                  // package; the cursor is closed in every case.
                  cursor = helper.query("softwares", where);
                  if ((cursor != null) && (cursor.moveToFirst()))
                  {
                    found = 1;
                    usage = cursor.getInt(cursor.getColumnIndex("extend_int"));
                    // A negative stored count is reset, so a row holding -3 becomes 1 and one
                    // holding 4 becomes 5; a missing row is inserted with 1.
                    if (usage < 0)
                      usage = 0;
                  }
                  usage++;
                  ContentValues row = new ContentValues();
                  row.put("pkgname", pkgName);
                  row.put("extend_int", Integer.valueOf(usage));
                  // The usage time goes into the extend_text_2 text column as milliseconds.
                  row.put("extend_text_2", Long.valueOf(now));
                  if (found != 0)
                    helper.update("softwares", row, where);
                  else
                    helper.insert("softwares", row);
                }
                catch (Exception e)
                {
                }
                finally
                {
                  if (cursor != null)
                    cursor.close();
                }
              }
              // Skipped only if getting the database or beginning the transaction throws; without
              // this mark endTransaction rolls every change back.
              db.setTransactionSuccessful();
            }
            catch (Exception e)
            {
            }
            finally
            {
              if (db != null)
                db.endTransaction();
            }
          }
        }
      }
      break;
    default:
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    return count;
  }
}
