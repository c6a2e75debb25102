package com.tencent.common.http;

/** A URL to post to, its body, and the window it is meant for. */
public class PostDataBundle {
    public String url;
    public IPostDataBuf data;
    public int windowId;
    public boolean isBackground;
}
