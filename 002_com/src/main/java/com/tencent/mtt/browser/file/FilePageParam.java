/*
 * Carries the settings of one file-browser page as a Parcelable. The three byte codes, the title,
 * path, extras bundle and page index are written in a fixed order. The 23 boolean switches are
 * packed into one long, from bit 0 for allowEdit to bit 22 for mIsInPageStack. The reading
 * constructor must use the same field order and bit positions as writeToParcel, or every later
 * field is read wrongly. toFileType turns a page's subType into the file type code used for
 * counting and cache sizes.
 */
package com.tencent.mtt.browser.file;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What one page of the file browser shows. category picks the page family (0 recent, 1 folder,
 * 2 cloud or history, 3 grouped media, 4 archive, 5 home, 6 video, 7 storage choice), pageType the
 * view within it, and subType the file category (1 to 6, 7 pictures by folder). The window gets
 * its pages in a bundle (FileBrowserWindow.createParamBundle).
 */
public class FilePageParam implements Parcelable
{
  public byte category;
  public byte pageType;
  public byte subType;
  public String title;
  public String path;
  public Bundle extras;
  public int pageIndex;
  /**
   * Six switches default to true here, but only in Java-built objects; a parcelled copy takes
   * every switch from the sender's bits.
   */
  public boolean allowEdit = true;
  public boolean allowMultiSelect = true;
  public boolean animate = true;
  public boolean enabled = true;
  public boolean fromExternal;
  public boolean isUnfiled;
  public boolean needCheckFolder;
  public boolean needLogin;
  public boolean shareMode;
  public boolean showTopBar = true;
  public boolean showBottomBar = true;
  public boolean skipConfirm;
  public boolean sortAscending;
  public boolean sortOrder;
  public boolean trackPath;
  public boolean useListView;
  public boolean mShowTitleTab;
  public boolean mShowCleanPage;
  public boolean mShowDeleteButton;
  public boolean mShowSdButton;
  public boolean mSupportAlbumMode;
  public boolean mSearchable;
  public boolean mIsInPageStack;

  public FilePageParam()
  {
  }

  /**
   * Only the category is set; the other fields keep their declared defaults.
   */
  public FilePageParam(byte category)
  {
    this.category = category;
  }

  /** The file type code (BrowserFileHelper.getFileTypeCode) a category counts; pictures by folder count images, a page of no category (0, a folder) every type (9). */
  public static byte toFileType(byte subType)
  {
    // For example, subType 7 gives 2, 0 gives 9, and 3 stays 3; any other value also passes
    // through unchanged.
    return subType == 7 ? 2 : subType == 0 ? 9 : subType;
  }

  /** The type the file cache sums sizes by: the same codes. */
  public static byte toCacheType(byte subType)
  {
    // Kept as its own entry point, though it currently gives the same code as toFileType.
    return toFileType(subType);
  }

  protected FilePageParam(Parcel in)
  {
    category = in.readByte();
    pageType = in.readByte();
    subType = in.readByte();
    title = in.readString();
    path = in.readString();
    // The class's own loader lets Parcelable values stored in extras be rebuilt.
    extras = in.readBundle(getClass().getClassLoader());
    pageIndex = in.readInt();
    // One long holds every flag; each bit below is read back from the position writeToParcel gave
    // it.
    long flags = in.readLong();
    allowEdit = (flags & (1L << 0)) != 0;
    allowMultiSelect = (flags & (1L << 1)) != 0;
    animate = (flags & (1L << 2)) != 0;
    enabled = (flags & (1L << 3)) != 0;
    fromExternal = (flags & (1L << 4)) != 0;
    isUnfiled = (flags & (1L << 5)) != 0;
    needCheckFolder = (flags & (1L << 6)) != 0;
    needLogin = (flags & (1L << 7)) != 0;
    shareMode = (flags & (1L << 8)) != 0;
    showTopBar = (flags & (1L << 9)) != 0;
    showBottomBar = (flags & (1L << 10)) != 0;
    skipConfirm = (flags & (1L << 11)) != 0;
    sortAscending = (flags & (1L << 12)) != 0;
    sortOrder = (flags & (1L << 13)) != 0;
    trackPath = (flags & (1L << 14)) != 0;
    useListView = (flags & (1L << 15)) != 0;
    mShowTitleTab = (flags & (1L << 16)) != 0;
    mShowCleanPage = (flags & (1L << 17)) != 0;
    mShowDeleteButton = (flags & (1L << 18)) != 0;
    mShowSdButton = (flags & (1L << 19)) != 0;
    mSupportAlbumMode = (flags & (1L << 20)) != 0;
    mSearchable = (flags & (1L << 21)) != 0;
    mIsInPageStack = (flags & (1L << 22)) != 0;
  }

  @Override
  public void writeToParcel(Parcel out, int f)
  {
    out.writeByte(category);
    out.writeByte(pageType);
    out.writeByte(subType);
    out.writeString(title);
    out.writeString(path);
    out.writeBundle(extras);
    out.writeInt(pageIndex);
    // For example, a param with only its default-true switches set packs bits 0, 1, 2, 3, 9 and
    // 10: 1 + 2 + 4 + 8 + 512 + 1024 = 1551.
    long flags = 0;
    if (allowEdit) flags |= 1L << 0;
    if (allowMultiSelect) flags |= 1L << 1;
    if (animate) flags |= 1L << 2;
    if (enabled) flags |= 1L << 3;
    if (fromExternal) flags |= 1L << 4;
    if (isUnfiled) flags |= 1L << 5;
    if (needCheckFolder) flags |= 1L << 6;
    if (needLogin) flags |= 1L << 7;
    if (shareMode) flags |= 1L << 8;
    if (showTopBar) flags |= 1L << 9;
    if (showBottomBar) flags |= 1L << 10;
    if (skipConfirm) flags |= 1L << 11;
    if (sortAscending) flags |= 1L << 12;
    if (sortOrder) flags |= 1L << 13;
    if (trackPath) flags |= 1L << 14;
    if (useListView) flags |= 1L << 15;
    if (mShowTitleTab) flags |= 1L << 16;
    if (mShowCleanPage) flags |= 1L << 17;
    if (mShowDeleteButton) flags |= 1L << 18;
    if (mShowSdButton) flags |= 1L << 19;
    if (mSupportAlbumMode) flags |= 1L << 20;
    if (mSearchable) flags |= 1L << 21;
    if (mIsInPageStack) flags |= 1L << 22;
    // Written last, after pageIndex, matching where the reading constructor expects it.
    out.writeLong(flags);
  }

  @Override
  public int describeContents()
  {
    // No file descriptors are written, so no content flags apply.
    return 0;
  }

  /**
   * Android builds parcelled FilePageParams through this field, including those inside a bundle.
   */
  public static final Creator<FilePageParam> CREATOR = new Creator<FilePageParam>()
  {
    @Override
    public FilePageParam createFromParcel(Parcel in)
    {
      return new FilePageParam(in);
    }

    @Override
    public FilePageParam[] newArray(int size)
    {
      return new FilePageParam[size];
    }
  };
}
