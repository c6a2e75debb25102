package com.tencent.smtt.export.internal.interfaces;

/** Stand-in for the X5 web engine's SecurityLevelBase: a page's safety level as the core reports it. */
public class SecurityLevelBase {

    public String url;
    public int level;
    public String type;

    public SecurityLevelBase() {
    }

    public SecurityLevelBase(String url, int level, String type) {
        this.url = url;
        this.level = level;
        this.type = type;
    }
}
