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

/**
 * Exposes the "softwares" table of the main database. Each action has its own URI, and a
 * matched-but-wrong URI throws IllegalArgumentException.
 */
public class QQMarketContentProvider extends android.content.ContentProvider
{
  public static final Uri DELETE_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/delete");
  public static final Uri INSERT_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/insert");
  public static final Uri QUERY_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/query");
  public static final Uri SOFTWARES_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares");
  public static final Uri UPDATE_URI;
  public static final Uri UPDATE_USAGE_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/updateusage");
  private static final UriMatcher sUriMatcher;
  /**
   * Set only after the table is known to exist. It goes back to false on failure, so the next call
   * retries creation.
   */
  private boolean mTableReady = false;

  static
  {
    UPDATE_URI = Uri.parse("content://com.android.browserirob.mtt_qqmarket/softwares/update");
    // -1 is UriMatcher.NO_MATCH, so unknown URIs land in the default branches and throw.
    sUriMatcher = new UriMatcher(-1);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/insert", 0);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/update", 3);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/delete", 4);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/query", 5);
    // Both forms map to code 5. A third path segment is read as a row limit in query.
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/query/*", 5);
    sUriMatcher.addURI("com.android.browserirob.mtt_qqmarket", "softwares/updateusage", 6);
  }

  /**
   * Order must match getColumnTypes index by index, since both feed createTableSql.
   */
  public static String[] getColumnNames()
  {
    return new String[] { "pkgname", "ignore", "extend_int", "md5", "version", "extrainfo", "url", "extend_text_1", "extend_text_2" };
  }

  public static String[] getColumnTypes()
  {
    return new String[] { "TEXT NOT NULL", "INTEGER DEFAULT 0", "INTEGER DEFAULT 0", "TEXT", "INTEGER DEFAULT 0", "TEXT", "TEXT", "TEXT", "TEXT" };
  }

  /**
   * Table is created lazily on first use rather than in onCreate.
   */
  private void ensureTable()
  {
    if (!this.mTableReady)
    {
      try
      {
        DBHelper localDBHelper = MainDatabase.getInstance(getContext());
        if (!localDBHelper.exist("softwares"))
          localDBHelper.execSQL(SqlUtils.createTableSql("softwares", getColumnNames(), getColumnTypes()));
        this.mTableReady = true;
      }
      catch (Exception localException)
      {
        this.mTableReady = false;
      }
    }
  }

  @Override
  public int delete(Uri paramUri, String paramString, String[] paramArrayOfString)
  {
    ensureTable();
    int i = -1;
    // An empty where clause or null arguments returns -1 without matching the URI, so a delete
    // never runs unconditioned.
    if ((!TextUtils.isEmpty(paramString)) && (paramArrayOfString != null))
    {
      switch (sUriMatcher.match(paramUri))
      {
      case 4:
        try
        {
          // Database errors are swallowed, and the caller sees -1.
          i = MainDatabase.getInstance(getContext()).delete("softwares", paramString, paramArrayOfString);
        }
        catch (Exception localException)
        {
        }
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + paramUri);
      }
    }
    return i;
  }

  @Override
  public String getType(Uri paramUri)
  {
    return null;
  }

  @Override
  public Uri insert(Uri paramUri, ContentValues paramContentValues)
  {
    ensureTable();
    Uri localUri = null;
    // Null values return null before the URI is checked.
    if (paramContentValues != null)
    {
      switch (sUriMatcher.match(paramUri))
      {
      case 0:
        try
        {
          MainDatabase.getInstance(getContext()).insert("softwares", paramContentValues);
          // Returns the request URI itself, not a row URI. Null means the insert threw.
          localUri = paramUri;
        }
        catch (Exception localException)
        {
        }
        break;
      default:
        throw new IllegalArgumentException("Unknown URI: " + paramUri);
      }
    }
    return localUri;
  }

  @Override
  public boolean onCreate()
  {
    return true;
  }

  @Override
  public Cursor query(Uri paramUri, String[] paramArrayOfString1, String paramString1, String[] paramArrayOfString2, String paramString2)
  {
    // Returns null when the open helper cannot be obtained.
    Cursor localCursor = null;
    SQLiteQueryBuilder localSQLiteQueryBuilder = new SQLiteQueryBuilder();
    SQLiteOpenHelper localSQLiteOpenHelper = null;
    try
    {
      localSQLiteOpenHelper = MainDatabase.getInstance(getContext()).getOpenHelper();
    }
    catch (Exception localException)
    {
    }
    if (localSQLiteOpenHelper != null)
    {
      switch (sUriMatcher.match(paramUri))
      {
      case 5:
      {
        ensureTable();
        localSQLiteQueryBuilder.setTables("softwares");
        List<String> localList = paramUri.getPathSegments();
        // "softwares/query/<n>" limits the result to the first n rows
        String str = null;
        if ((localList != null) && (localList.size() == 3))
        {
          // For example, "softwares/query/20" gives limit "0,20". A non-numeric or non-positive
          // segment returns all rows.
          int i = StringUtils.parseInt(localList.get(2), -1);
          if (i > 0)
            str = "0," + i;
        }
        SQLiteDatabase localSQLiteDatabase = localSQLiteOpenHelper.getReadableDatabase();
        localCursor = localSQLiteQueryBuilder.query(localSQLiteDatabase, paramArrayOfString1, paramString1, paramArrayOfString2, null, null, paramString2, str);
        break;
      }
      default:
        throw new IllegalArgumentException("Unknown URI: " + paramUri);
      }
    }
    return localCursor;
  }

  @Override
  public int update(Uri paramUri, ContentValues paramContentValues, String paramString, String[] paramArrayOfString)
  {
    // The usage branch never assigns i, so it always returns -1 even when rows change.
    int i = -1;
    // The URI is matched before any value check, so an unknown URI throws even with null values.
    switch (sUriMatcher.match(paramUri))
    {
    case 3:
      if ((!TextUtils.isEmpty(paramString)) && (paramArrayOfString != null) && (paramContentValues != null))
      {
        ensureTable();
        try
        {
          i = MainDatabase.getInstance(getContext()).update("softwares", paramContentValues, paramString, paramArrayOfString);
        }
        catch (Exception localException2)
        {
        }
      }
      break;
    case 6:
      if (paramContentValues != null)
      {
        ensureTable();
        // Package names separated by ';'. For example, "a;b" updates or creates two rows.
        String str = paramContentValues.getAsString("key_update_pkgnames");
        if (!TextUtils.isEmpty(str))
        {
          String[] arrayOfString = str.split(";");
          if ((arrayOfString != null) && (arrayOfString.length != 0))
          {
            SQLiteDatabase localSQLiteDatabase = null;
            try
            {
              DBHelper localDBHelper = MainDatabase.getInstance(getContext());
              localSQLiteDatabase = localDBHelper.getOpenHelper().getWritableDatabase();
              // One transaction for the whole batch. Per-package errors are caught inside the
              // loop, so the other packages still commit.
              localSQLiteDatabase.beginTransaction();
              long l = System.currentTimeMillis();
              // Increase the usage counter of every listed package, creating its row when missing
              for (String str1 : arrayOfString)
              {
                Cursor localCursor = null;
                try
                {
                  // Package names are escaped because they are concatenated into the SQL
                  // selection.
                  String str2 = "pkgname = " + DatabaseUtils.sqlEscapeString(str1);
                  int k = 0;
                  int m = 0;
                  localCursor = localDBHelper.query("softwares", str2);
                  if ((localCursor != null) && (localCursor.moveToFirst()))
                  {
                    m = 1;
                    k = localCursor.getInt(localCursor.getColumnIndex("extend_int"));
                    // A negative stored count is reset, so a bad value restarts counting at 1.
                    if (k < 0)
                      k = 0;
                  }
                  k++;
                  ContentValues localContentValues = new ContentValues();
                  localContentValues.put("pkgname", str1);
                  localContentValues.put("extend_int", Integer.valueOf(k));
                  // Every package in one call gets the same timestamp, in milliseconds.
                  localContentValues.put("extend_text_2", Long.valueOf(l));
                  if (m != 0)
                    localDBHelper.update("softwares", localContentValues, str2);
                  else
                    localDBHelper.insert("softwares", localContentValues);
                }
                catch (Exception localException1)
                {
                }
                finally
                {
                  if (localCursor != null)
                    localCursor.close();
                }
              }
              // Reached only if the loop ran to the end. Otherwise endTransaction rolls the batch
              // back.
              localSQLiteDatabase.setTransactionSuccessful();
            }
            catch (Exception localException3)
            {
            }
            finally
            {
              if (localSQLiteDatabase != null)
                localSQLiteDatabase.endTransaction();
            }
          }
        }
      }
      break;
    default:
      throw new IllegalArgumentException("Unknown URI: " + paramUri);
    }
    return i;
  }
}
