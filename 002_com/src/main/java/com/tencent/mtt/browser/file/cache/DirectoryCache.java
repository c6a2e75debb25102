package com.tencent.mtt.browser.file.cache;

import android.util.SparseIntArray;

import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.file.FileListUtils;
import com.tencent.mtt.browser.file.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files under one storage root, indexed by file type code (BrowserFileHelper.getFileTypeCode:
 * 2 images, 3 video, 4 audio, ...). scan() walks the root once (hidden folders left out); changed
 * paths are updated in place and listeners hear of additions and removals.
 */
public class DirectoryCache
{
  public interface DirectoryCacheListener
  {
    void onFileChanged(File dir, boolean netChanged);

    void onFileRemoved(File dir, boolean removed);
  }

  private final File root;
  /** Files by absolute path; guarded by this. */
  private final Map<String, FSFileInfo> files = new HashMap<String, FSFileInfo>();
  private final List<DirectoryCacheListener> listeners = new ArrayList<DirectoryCacheListener>();
  private volatile boolean scanning;
  private boolean scanned;
  private boolean dirty = true;
  /** Counts in-place changes to files; guarded by this. */
  private int changes;

  public DirectoryCache(File root)
  {
    this.root = root;
  }

  public void addListener(DirectoryCacheListener listener)
  {
    synchronized (listeners)
    {
      if (!listeners.contains(listener))
        listeners.add(listener);
    }
  }

  public void removeListener(DirectoryCacheListener listener)
  {
    synchronized (listeners)
    {
      listeners.remove(listener);
    }
  }

  private List<DirectoryCacheListener> copyListeners()
  {
    synchronized (listeners)
    {
      return new ArrayList<DirectoryCacheListener>(listeners);
    }
  }

  public boolean isScanning()
  {
    return scanning;
  }

  public void setDirty(boolean dirty)
  {
    this.dirty = dirty;
  }

  /** Walks the root when the index is out of date, telling the listeners; true when a walk was made. */
  public boolean scan()
  {
    if (!dirty && scanned)
      return false;
    scanning = true;
    int start;
    synchronized (this)
    {
      start = changes;
      dirty = false;
    }
    Map<String, FSFileInfo> found = new HashMap<String, FSFileInfo>();
    try
    {
      walk(root, found);
    }
    finally
    {
      synchronized (this)
      {
        files.clear();
        files.putAll(found);
        scanned = true;
        if (changes != start)
          dirty = true;
      }
      scanning = false;
    }
    for (DirectoryCacheListener l : copyListeners())
      l.onFileChanged(root, true);
    return true;
  }

  private static void walk(File dir, Map<String, FSFileInfo> into)
  {
    File[] children = dir.listFiles();
    if (children == null)
      return;
    for (File f : children)
    {
      if (f.isHidden())
        continue;
      if (f.isDirectory())
      {
        walk(f, into);
      }
      else
      {
        FSFileInfo info = FileManager.toFileInfo(f);
        if (info != null)
          into.put(info.filePath, info);
      }
    }
  }

  /** Drops what was known under the path; the next scan reads it again. */
  public void invalidatePath(String path)
  {
    boolean removed = removeUnder(path);
    dirty = true;
    if (removed)
    {
      for (DirectoryCacheListener l : copyListeners())
        l.onFileRemoved(new File(path), true);
    }
  }

  private synchronized boolean removeUnder(String path)
  {
    if (path == null)
      return false;
    changes++;
    boolean removed = false;
    for (String p : new ArrayList<String>(files.keySet()))
    {
      if (p.equals(path) || p.startsWith(path + File.separator))
      {
        files.remove(p);
        removed = true;
      }
    }
    return removed;
  }

  /** A path was added or changed (or, with remove, deleted): the index follows it; null means everything. */
  public void updatePath(String path, boolean remove)
  {
    if (path == null)
    {
      dirty = true;
      scan();
      return;
    }
    File f = new File(path);
    boolean removed = removeUnder(path);
    if (remove)
    {
      for (DirectoryCacheListener l : copyListeners())
        l.onFileRemoved(f, removed);
      return;
    }
    Map<String, FSFileInfo> found = new HashMap<String, FSFileInfo>();
    if (f.isDirectory())
      walk(f, found);
    else if (f.exists())
    {
      FSFileInfo info = FileManager.toFileInfo(f);
      if (info != null)
        found.put(info.filePath, info);
    }
    synchronized (this)
    {
      files.putAll(found);
      changes++;
    }
    for (DirectoryCacheListener l : copyListeners())
      l.onFileChanged(f.isDirectory() ? f : f.getParentFile(), false);
  }

  /** Marks the index out of date; the next scan rereads the root. */
  public void refresh()
  {
    dirty = true;
  }

  /** Reads the root again now. */
  public void reload()
  {
    dirty = true;
    scan();
  }

  public synchronized void release()
  {
    files.clear();
    scanned = false;
    dirty = true;
  }

  public synchronized boolean hasNoFiles()
  {
    return files.isEmpty();
  }

  private static boolean matches(FSFileInfo info, byte type)
  {
    return BrowserFileHelper.getFileTypeCode(info.fileName) == type;
  }

  /** How many files of the type there are, or -1 before the first scan. */
  public synchronized int countFiles(byte type)
  {
    if (!scanned)
      return -1;
    int count = 0;
    for (FSFileInfo info : files.values())
    {
      if (matches(info, type))
        count++;
    }
    return count;
  }

  public synchronized SparseIntArray countByType()
  {
    SparseIntArray counts = new SparseIntArray();
    for (FSFileInfo info : files.values())
    {
      int type = BrowserFileHelper.getFileTypeCode(info.fileName);
      counts.put(type, counts.get(type) + 1);
    }
    return counts;
  }

  public synchronized long sumSize(byte type)
  {
    long sum = 0;
    for (FSFileInfo info : files.values())
    {
      if (matches(info, type))
        sum += info.size;
    }
    return sum;
  }

  /** The newest files of the type, at most max (max <= 0: all). */
  public ArrayList<FSFileInfo> listFiles(byte type, int max)
  {
    return listFiles(null, type, max);
  }

  /** The newest files of the type under the path (null: the whole root), at most max. */
  public ArrayList<FSFileInfo> listFiles(String path, byte type, int max)
  {
    ArrayList<FSFileInfo> result = new ArrayList<FSFileInfo>();
    synchronized (this)
    {
      for (FSFileInfo info : files.values())
      {
        if (matches(info, type) && (path == null || info.filePath.startsWith(path + File.separator)))
          result.add(info);
      }
    }
    Collections.sort(result, new Comparator<FSFileInfo>()
    {
      @Override
      public int compare(FSFileInfo a, FSFileInfo b)
      {
        return Long.compare(b.modifiedTime, a.modifiedTime);
      }
    });
    if (max > 0 && result.size() > max)
      return new ArrayList<FSFileInfo>(result.subList(0, max));
    return result;
  }

  /** The files of the type, by name. */
  public ArrayList<FSFileInfo> listSortedFiles(byte type)
  {
    ArrayList<FSFileInfo> result = listFiles(null, type, 0);
    Collections.sort(result, new FileListUtils.FileNameComparator());
    return result;
  }
}
