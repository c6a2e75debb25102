package com.tencent.mtt.external.read;

/** One news row as the summary list and the article page show it. */
public class ReadItemData {
    public String title;
    public String summary;
    public String url;
    public String iconUrl;
    public String sourceName;
    public long publishTime;
    /** The article's display mode: day or night theme of its template. */
    public int mode;
}
