package com.tencent.mtt.browser.bookmark.engine;

/** Fields shared by a bookmark and a history or search-word entry kept in a synced table. */
public class BookmarkBase
{
    public int bookmarkId = 0;
    public int parentId = 0;
    public String title = "";
    public String url = "";
    public int position = 0;
    public int type = 0;
    /** Marked deleted locally, still to be removed on the server. */
    public boolean deleted = false;
    /** Changed locally since the last sync. */
    public boolean dirty = false;
    public long timestamp = 0;

    public String getTitle()
    {
        return title;
    }
}
