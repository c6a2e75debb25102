package com.tencent.mtt.browser.engine.clipboard;

/**
 * One clip of the clipboard history: a row of the clipboard table.
 */
public class ClipboardItem {
    public int id;
    public String content;
    public int type;
    public long dateTime;
    public String matchUrl;
    public String extendText;
}
