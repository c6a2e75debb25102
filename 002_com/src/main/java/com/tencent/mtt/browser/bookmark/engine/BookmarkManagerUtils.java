package com.tencent.mtt.browser.bookmark.engine;

import java.util.ArrayList;
import java.util.List;

/** Small helpers over bookmarks. */
public class BookmarkManagerUtils
{
    /** Copies what an edit may change (title, link, place) from src into dst; dst keeps its id. */
    public static void copyBookmark(Bookmark src, Bookmark dst)
    {
        dst.title = src.title;
        dst.url = src.url;
        dst.parentId = src.parentId;
        dst.order = src.order;
        dst.folderFlag = src.folderFlag;
        dst.bookmarkType = src.bookmarkType;
    }

    /** The bookmarks in a list that may hold other things; null for no list. */
    public static List<Bookmark> toBookmarkList(List<?> items)
    {
        if (items == null)
            return null;
        List<Bookmark> out = new ArrayList<Bookmark>();
        for (Object o : items)
            if (o instanceof Bookmark)
                out.add((Bookmark) o);
        return out;
    }
}
