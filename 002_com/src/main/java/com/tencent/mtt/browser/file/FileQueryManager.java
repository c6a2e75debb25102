/*
 * Runs file-listing queries on a background queue and hands each result to the callback registered
 * under the query's request id. submitQuery takes a fresh id from a static atomic counter, stores
 * the callback under it and queues a QueryTask on ThumbnailManager. The task calls queryFiles and
 * then takes and removes the callback under the callbacks lock. If submitQuery has meanwhile
 * replaced that entry or removeCallback has dropped it, the result is discarded.
 */
package com.tencent.mtt.browser.file;

import android.os.Bundle;
import android.util.SparseArray;

import com.tencent.mtt.base.task.queue.QueueTask;
import com.tencent.mtt.browser.file.cache.FileCacheManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class FileQueryManager
{
  private static FileQueryManager instance = null;
  /**
   * Static, so ids are unique across instances; ids start at 0 and are never reused.
   */
  private static AtomicInteger requestCounter = new AtomicInteger(0);
  /**
   * Maps request id to callback; every read and write synchronizes on this array itself.
   */
  SparseArray<QueryCallback> callbacks = null;
  SparseArray<FileSystemProxy.CountFileSizeCallback> sizeCallbacks = null;

  public FileQueryManager()
  {
    this.callbacks = new SparseArray();
    this.sizeCallbacks = new SparseArray();
  }

  public static FileQueryManager getInstance()
  {
    if (instance == null)
      instance = new FileQueryManager();
    return instance;
  }

  private static int nextRequestId()
  {
    return requestCounter.getAndIncrement();
  }

  /**
   * Example: callback A is pending under id 3 and submits again, getting id 4; entry 3 is removed,
   * so when task 3 finishes it finds no callback and drops its result.
   */
  public int submitQuery(byte queryMode, QueryCallback callback, Bundle bundle)
  {
    int requestId = nextRequestId();
    synchronized (this.callbacks)
    {
      // a callback only receives the result of its newest request
      int oldIndex = this.callbacks.indexOfValue(callback);
      // SparseArray.indexOfValue compares with == and finds one match, which is enough because
      // this removal keeps at most one entry per callback object.
      if (oldIndex >= 0)
        this.callbacks.removeAt(oldIndex);
      this.callbacks.put(requestId, callback);
    }
    // Registration happens before the task is queued, so even a task that runs at once finds its
    // callback.
    ThumbnailManager.getInstance().submitTask(new QueryTask(requestId, queryMode, bundle));
    return requestId;
  }

  /**
   * Runs synchronously on the caller's thread; bundle must not be null. Mode 1 lists folders
   * through FileManager, and every other mode reads FileCacheManager.
   */
  public ArrayList<FSFileInfo> queryFiles(byte queryMode, Bundle bundle)
  {
    ArrayList<FSFileInfo> ret = null;
    byte fileType = bundle.getByte("fileType", (byte) 9);
      if (queryMode == 1)
      {
          String[] folderPaths = bundle.getStringArray("folderPaths");
          if ((folderPaths == null) || (folderPaths.length == 0))
              folderPaths = new String[] { bundle.getString("folderPath") };
          boolean hidden = bundle.getBoolean("noHiddenFiles", true);
          // Sorting is by name when sortType is absent or 0.
          boolean sortByName = bundle.getByte("sortType", (byte) 0) == 0;
          boolean recursive = bundle.getBoolean("recurse", false);
          boolean scanSubFolder = bundle.getBoolean("includeSubFolder", true);
          ret = FileManager.getInstance().listFileInfos(folderPaths, fileType, hidden,
                                                        sortByName, recursive, scanSubFolder);
      }
      else
      {
          String path = bundle.getString("folderPath");
          // Defaults to Integer.MAX_VALUE when maxCount is absent.
          int max = bundle.getInt("maxCount", 2147483647);
          ret = FileCacheManager.getInstance().listFiles(path, fileType, max);
      }
    return ret;
  }

  /**
   * The queued task still runs its query, but its result is then dropped.
   */
  public void removeCallback(int id)
  {
    synchronized (this.callbacks)
    {
      this.callbacks.remove(id);
    }
  }

  private class QueryTask
    implements QueueTask
  {
    int requestId;
    byte queryMode;
    Bundle params;

    public QueryTask(int id, byte type, Bundle args)
    {
      this.requestId = id;
      this.queryMode = type;
      this.params = args;
    }

    /**
     * Does nothing, so a queued task always runs its query.
     */
    @Override
    public void cancel()
    {
    }

    @Override
    public void run()
    {
      ArrayList<FSFileInfo> ret = queryFiles(this.queryMode, this.params);

      FileQueryManager.QueryCallback callback = null;

      // Getting and removing under one lock delivers each result at most once; onResult is then
      // called outside the lock, on the task's thread.
      synchronized (FileQueryManager.this.callbacks)
      {
        callback = FileQueryManager.this.callbacks.get(this.requestId);
        FileQueryManager.this.callbacks.remove(this.requestId);
      }
      if (callback != null)
        callback.onResult(ret, this.requestId);
    }
  }

  public static abstract interface QueryCallback
  {
    public abstract void onResult(ArrayList<FSFileInfo> files, int requestId);
  }
}
