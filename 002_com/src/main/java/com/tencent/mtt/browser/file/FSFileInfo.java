package com.tencent.mtt.browser.file;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One entry in the file browser: a file or folder on disk, an archive entry (extra holds the
 * archiver) or a category shortcut (extra holds its FilePageParam). Two entries are equal when
 * they name the same path. It travels in bundles (a movie's episode list) without extra.
 */
public class FSFileInfo implements Parcelable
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
  /** Shown by FileListItemView's field codes 6 to 8; versionState is filled in by its loadExtraInfo. */
  public String versionName;
  public String versionState;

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
    return filePath.equals(other.filePath);
  }

  @Override
  public int hashCode()
  {
    return filePath == null ? System.identityHashCode(this) : filePath.hashCode();
  }

  public FSFileInfo()
  {
  }

  protected FSFileInfo(Parcel in)
  {
    fileName = in.readString();
    filePath = in.readString();
    parentPath = in.readString();
    isDirectory = in.readInt() != 0;
    isHidden = in.readInt() != 0;
    size = in.readLong();
    modifiedTime = in.readLong();
    title = in.readString();
    summary = in.readString();
    thumbnailPath = in.readString();
    previewPath = in.readString();
    groupKey = in.readString();
    extraInfo = in.readString();
    extras = in.readBundle(getClass().getClassLoader());
    checked = in.readInt() != 0;
    fileTree = in.createTypedArrayList(CREATOR);
  }

  @Override
  public void writeToParcel(Parcel out, int flags)
  {
    out.writeString(fileName);
    out.writeString(filePath);
    out.writeString(parentPath);
    out.writeInt(isDirectory ? 1 : 0);
    out.writeInt(isHidden ? 1 : 0);
    out.writeLong(size);
    out.writeLong(modifiedTime);
    out.writeString(title);
    out.writeString(summary);
    out.writeString(thumbnailPath);
    out.writeString(previewPath);
    out.writeString(groupKey);
    out.writeString(extraInfo);
    out.writeBundle(extras);
    out.writeInt(checked ? 1 : 0);
    out.writeTypedList(fileTree);
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  public static final Creator<FSFileInfo> CREATOR = new Creator<FSFileInfo>()
  {
    @Override
    public FSFileInfo createFromParcel(Parcel in)
    {
      return new FSFileInfo(in);
    }

    @Override
    public FSFileInfo[] newArray(int size)
    {
      return new FSFileInfo[size];
    }
  };
}
