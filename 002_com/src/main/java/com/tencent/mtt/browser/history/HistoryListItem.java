package com.tencent.mtt.browser.history;

/** One row of the history list: a day's header (title) or one visited page (item) of that day. */
public class HistoryListItem
{
    public boolean isHeader;
    public String title;
    public HistoryItem item;
    public int height;
    /** Index of the last page of the row's day. */
    public int lastIndex;
}
