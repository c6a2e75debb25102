package com.tencent.mtt.browser.file;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One entry in the file browser: a file or folder on disk, an archive entry (extra holds the
 * archiver) or a category shortcut (extra holds its FilePageParam). Two entries are equal when
 * they name the same path.
 */
public class FSFileInfo
{
  public String fileName;
  public String filePath;
  public String parentPath;
  public boolean isDirectory;
  public boolean isHidden;
  public long size;
  public long modifiedTime;
  public String title;
  public String summary;
  public String thumbnailPath;
  public String previewPath;
  public String groupKey;
  public String extraInfo;
  public Bundle extras;
  public Object extra;
  public boolean checked;
  /** The files a grouped entry (a movie with its episodes) stands for. */
  public ArrayList<FSFileInfo> fileTree;

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof FSFileInfo))
      return false;
    FSFileInfo other = (FSFileInfo) o;
    if (filePath == null || other.filePath == null)
      return false;
    return filePath.equals(other.filePath) && TextUtils.equals(title, other.title);
  }

  @Override
  public int hashCode()
  {
    return filePath == null ? System.identityHashCode(this) : filePath.hashCode();
  }
}
