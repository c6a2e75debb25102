package com.tencent.mtt.browser.bookmark.engine;

import android.net.Uri;

/** The addresses BookmarkProvider answers on (its authority and paths). */
public class BookmarkUris
{
    public static final String AUTHORITY = "com.android.browserirob.mtt_bookmarks";

    /** All bookmarks; a row is this plus "/" and its id. */
    public static final Uri BOOKMARK_URI = Uri.parse("content://" + AUTHORITY + "/bookmark");

    /** Told when a root folder has been added. */
    public static final Uri ROOT_FOLDER_CHANGED_URI = Uri.parse("content://" + AUTHORITY + "/root_folder_changed");
}
