package com.tencent.mtt.browser.file;

import android.os.Bundle;

/**
 * What one page of the file browser shows. category picks the page family (0 recent, 1 folder,
 * 2 cloud or history, 3 grouped media, 4 archive, 5 home, 6 video, 7 storage choice), pageType the
 * view within it, and subType the file category (1 to 6, 7 pictures by folder).
 */
public class FilePageParam
{
  public byte category;
  public byte pageType;
  public byte subType;
  public String title;
  public String path;
  public Bundle extras;
  public int pageIndex;
  public byte fromType;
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

  public FilePageParam(byte category)
  {
    this.category = category;
  }

  /** The file type code (BrowserFileHelper.getFileTypeCode) a category counts; pictures by folder count images. */
  public static byte toFileType(byte subType)
  {
    return subType == 7 ? 2 : subType;
  }

  /** The type the file cache sums sizes by: the same codes. */
  public static byte toCacheType(byte subType)
  {
    return toFileType(subType);
  }
}
