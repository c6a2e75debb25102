/*
 * Maps download tasks to and from rows of the "download" table and runs row-level insert, update,
 * delete and query calls through the shared download database. toValues flattens a task into
 * column values, and fromCursor rebuilds the matching task subclass from the flag bits. Saving and
 * loading are symmetric for BT tasks, whose temp name and plugin task id travel through etag and
 * extend_1. The query methods return open cursors whose rows are turned back into tasks by
 * fromCursor.
 */
package com.tencent.mtt.browser.download.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.base.database.DownloadDatabase;
import com.tencent.mtt.browser.download.BtDownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.download.WonderCacheDownloadTask;

/**
 * The "download" table of the download database (its create SQL is in DatabaseSchema): one row per
 * task. annotation holds the extra info (an app's package name), annotationext the display name,
 * extend_1 the BT plugin's task id and etag the BT seed name.
 */
public class DownloadTable
{
  public static final String TABLE = "download";

  public static final String[] columns = { "id", "url", "filename", "filefolderpath", "totalsize", "downloadsize",
      "status", "supportresume", "createdate", "donedate", "referer", "flag", "costtime", "etag", "threadnum",
      "annotation", "annotationext", "extend_1", "extend_2", "extend_3", "extend_4", "extend_5", "extend_6",
      "versionname", "extend_7", "extend_8", "extend_9" };

  /**
   * The database is fetched from the singleton on every call rather than held, so each operation
   * uses whatever instance it currently provides.
   */
  private SQLiteDatabase db()
  {
    return DownloadDatabase.getInstance().getSQLiteDatabase();
  }

  public static ContentValues toValues(DownloadTask2 task)
  {
    // The id column is never put, so insert lets SQLite assign it and update never rewrites a
    // row's id.
    ContentValues values = new ContentValues();
    values.put("url", task.getUrl());
    values.put("filename", task.getFileName());
    values.put("filefolderpath", task.getFileFolderPath());
    values.put("totalsize", task.getTotalSize());
    values.put("downloadsize", task.getDownloadedSize());
    values.put("status", task.getStatus());
    values.put("supportresume", task.isResumeSupported() ? 1 : 0);
    values.put("createdate", task.getStartTime());
    values.put("donedate", task.getDoneTime());
    // A null referer is stored as an empty string, so a task read back gets "" rather than null.
    values.put("referer", task.getReferer() == null ? "" : task.getReferer());
    values.put("flag", task.getFlags());
    values.put("costtime", task.getCostTime());
    values.put("threadnum", task.getThreadCount());
    values.put("annotation", task.getExtraInfo());
    values.put("annotationext", task.getDisplayName());
    // etag and extend_1 carry BT-specific data here; queryByXLTaskId and fromCursor depend on this
    // layout.
    if (task instanceof BtDownloadTask)
    {
      values.put("etag", ((BtDownloadTask) task).getTempName());
      values.put("extend_1", ((BtDownloadTask) task).getXLTaskId());
    }
    else
    {
      values.put("etag", task.getStoredEtag());
    }
    return values;
  }

  /** Builds the task a row stands for: a BT task, a video cache task or a plain HTTP task. */
  public static DownloadTask2 fromCursor(Cursor c)
  {
    int id = c.getInt(c.getColumnIndexOrThrow("id"));
    String url = c.getString(c.getColumnIndexOrThrow("url"));
    String fileName = c.getString(c.getColumnIndexOrThrow("filename"));
    String folder = c.getString(c.getColumnIndexOrThrow("filefolderpath"));
    long total = c.getLong(c.getColumnIndexOrThrow("totalsize"));
    long done = c.getLong(c.getColumnIndexOrThrow("downloadsize"));
    byte status = (byte) c.getInt(c.getColumnIndexOrThrow("status"));
    boolean resume = c.getInt(c.getColumnIndexOrThrow("supportresume")) != 0;
    String referer = c.getString(c.getColumnIndexOrThrow("referer"));
    int flag = c.getInt(c.getColumnIndexOrThrow("flag"));
    long cost = c.getLong(c.getColumnIndexOrThrow("costtime"));
    String etag = c.getString(c.getColumnIndexOrThrow("etag"));
    // A task that was running when the app stopped comes back paused.
    boolean paused = status == 0 || status == 1 || status == 2 || status == 7;
    // Statuses 0, 1, 2 and 7 are mapped to 6. For example, a row saved with status 2 loads with
    // status 6 and paused true.
    if (paused)
      status = 6;
    DownloadTask2 task;
    // The BT flag is tested first, so a row flagged both BT and M3U8 becomes a BT task. BT tasks
    // are built with resume false, whatever supportresume holds.
    if ((flag & DownloadTask2.FLAG_BT) != 0)
    {
      task = new BtDownloadTask(id, status, url, folder, etag, fileName, total, done, false, referer, flag, paused, cost,
          null, c.getInt(c.getColumnIndexOrThrow("extend_1")));
    }
    else if ((flag & (DownloadTask2.FLAG_M3U8 | DownloadTask2.FLAG_WONDER)) != 0)
    {
      // The M3U8 bit alone picks the first constructor argument. A row with only the wonder flag
      // passes false.
      task = new WonderCacheDownloadTask((flag & DownloadTask2.FLAG_M3U8) != 0, id, status, url, fileName, folder, total,
          done, resume, referer, flag, paused, cost, etag);
    }
    else
    {
      task = new DownloadTask2(id, status, url, fileName, folder, total, done, resume, referer, flag, paused, cost, etag);
    }
    task.setExtraInfo(c.getString(c.getColumnIndexOrThrow("annotation")));
    task.setDisplayName(c.getString(c.getColumnIndexOrThrow("annotationext")));
    // Status 3 is never remapped above, so it survives to mark the task finished.
    task.setFinished(status == 3);
    task.setTimes(c.getLong(c.getColumnIndexOrThrow("createdate")), c.getLong(c.getColumnIndexOrThrow("donedate")));
    return task;
  }

  /** Returns the new row id, or -1. */
  public int insertTask(DownloadTask2 task)
  {
    // SQLiteDatabase.insert returns a long row id, or -1 on error. The cast to int keeps -1 as -1.
    return (int) db().insert(TABLE, null, toValues(task));
  }

  public void updateTask(DownloadTask2 task)
  {
    // A null task, or one with a negative id (not yet inserted), is skipped without error.
    if (task != null && task.getTaskId() >= 0)
      db().update(TABLE, toValues(task), "id=?", new String[] { String.valueOf(task.getTaskId()) });
  }

  public void deleteTask(int taskId)
  {
    db().delete(TABLE, "id=?", new String[] { String.valueOf(taskId) });
  }

  public Cursor queryAll()
  {
    // Oldest rows come first, in id order.
    return db().query(TABLE, null, null, null, null, null, "id ASC");
  }

  public Cursor queryByPackageName(String packageName)
  {
    // The newest row for a package comes first.
    return db().query(TABLE, null, "annotation=?", new String[] { packageName }, null, null, "id DESC");
  }

  public Cursor queryByXLTaskId(int xlTaskId)
  {
    // The BT bit is tested inside SQL with a bitwise AND, so a non-BT row whose extend_1 happens
    // to match is excluded.
    return db().query(TABLE, null, "extend_1=? AND (flag & ?) != 0",
        new String[] { String.valueOf(xlTaskId), String.valueOf(DownloadTask2.FLAG_BT) }, null, null, null);
  }
}
