package com.tencent.mtt.browser.bookmark.engine;

import java.io.Serializable;

/**
 * A row of mtt_bookmarks: a link or a folder. id is the row's uuid and parentId its parent_uuid;
 * the tree hangs under the root folder (ROOT_ID). Folders named "pc_bookmark", "pad_bookmark" and
 * "app_bookmark" hold the bookmarks synced from other devices.
 */
public class Bookmark extends BookmarkBase implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int ROOT_ID = 819087957;
    public static final String PC_ROOT = "pc_bookmark";
    public static final String PAD_ROOT = "pad_bookmark";
    public static final String APP_ROOT = "app_bookmark";

    public int id = 0;
    public int order = 0;
    /** 1 for a folder, 0 for a link. */
    public int folderFlag = 0;
    public int bookmarkType = 0;
    public int sortIndex = 0;
    public long created = 0;
    /** Shown on the home screen as a shortcut (kept by the list, not stored). */
    public boolean hasShortcut = false;
    public boolean selected = false;

    public Bookmark()
    {
    }

    public Bookmark(String title, String url)
    {
        this.title = title;
        this.url = url;
    }

    public boolean isFolder()
    {
        return folderFlag == 1;
    }

    public boolean isUrl()
    {
        return !isFolder();
    }

    public boolean isRoot()
    {
        return id == ROOT_ID;
    }

    public boolean isPcRoot()
    {
        return isFolder() && PC_ROOT.equals(title);
    }

    public boolean isPadRoot()
    {
        return isFolder() && PAD_ROOT.equals(title);
    }

    public boolean isAppRoot()
    {
        return isFolder() && APP_ROOT.equals(title);
    }

    /** The root or one of the synced devices' roots, which the user can't edit. */
    public boolean isRootFolder()
    {
        return isRoot() || isPcRoot() || isPadRoot() || isAppRoot();
    }

    public boolean isSelected()
    {
        return selected;
    }
}
