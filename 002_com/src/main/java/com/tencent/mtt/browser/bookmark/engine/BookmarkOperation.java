package com.tencent.mtt.browser.bookmark.engine;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One step of a batch that BookmarkProvider applies to mtt_bookmarks in a transaction: type 1
 * insert, 2 and 5 update, 3 mark deleted; where is checked as a where clause. values holds the
 * columns to write.
 */
public class BookmarkOperation implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;
    /** Runs as an update, like UPDATE. */
    public static final int RAW_SQL = 5;

    public int type;
    public String where;
    public HashMap<String, Object> values = new HashMap<String, Object>();

    public BookmarkOperation(int type, String where)
    {
        this.type = type;
        this.where = where;
    }
}
