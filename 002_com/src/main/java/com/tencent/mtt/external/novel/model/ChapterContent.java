package com.tencent.mtt.external.novel.model;

/**
 * One chapter's text and what the reader shows around it: its book, its place, where it came
 * from, and its price when it has to be bought.
 */
public class ChapterContent {
    public String bookId = "";
    /** The book a downloaded chapter belongs to, as the offline download names it. */
    public String resourceId = "";
    public String bookName = "";
    public String author = "";
    public String title = "";
    public int serialId;
    public int serialCount;
    public int position;
    public String serialTitle = "";
    public String serialName = "";
    public String serialUrl = "";
    public String serialMd5 = "";
    public int serialUniqId;
    public String contentUniqId = "";
    /** 1 when the chapter came from an offline download. */
    public int contentSource;
    public String content = "";
    public boolean complete = true;
    public int state;
    public int code;
    public long updateTime;
    public long fetchTime = System.currentTimeMillis();
    public String cacheKey = "";
    public String requestTag = "";

    public String url = "";
    public String showUrl = "";
    public String siteName = "";
    public String sourceId = "";
    public String sourceName = "";
    public String sourceTitle = "";

    public boolean payable = true;
    public int payStatus;
    public int payMode;
    public String payTip = "";
    public int price;
    public int letterPrice;
    public int originalPrice;
    public int discountPrice;
    public int balance;
}
