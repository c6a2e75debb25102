package com.tencent.mtt.browser.bookmark.engine;

/** One row of the bookmark list: a bookmark, or a spacer between groups. */
public class BookmarkEntry
{
    public Bookmark bookmark;
    public boolean isSpacer;
    public int height;

    public BookmarkEntry(Bookmark bookmark)
    {
        this.bookmark = bookmark;
    }
}
