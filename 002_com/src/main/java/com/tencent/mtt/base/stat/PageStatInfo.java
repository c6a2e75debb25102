package com.tencent.mtt.base.stat;

/** One page or resource load, as StatDataManager counts it. */
public class PageStatInfo {
    public String url;
    /** Counted under this URL's domain when url is empty. */
    public String fallbackUrl;
    public boolean isPageRequest;
    public boolean fromCache;
    /** Left out of the per-domain counts. */
    public boolean ignored;
    public boolean success;
    public boolean multiMedia;
    /** Counted for traffic only, not as a page view. */
    public boolean flowStat;
    public int flow;
    public int costTime;
    public int apnType;
    public int apn;
    public long totalFlow;

    public PageStatInfo() {
    }

    public PageStatInfo(String url, boolean isPageRequest, boolean fromCache, boolean ignored, int costTime, int apnType) {
        this.url = url;
        this.isPageRequest = isPageRequest;
        this.fromCache = fromCache;
        this.ignored = ignored;
        this.costTime = costTime;
        this.apnType = apnType;
    }
}
