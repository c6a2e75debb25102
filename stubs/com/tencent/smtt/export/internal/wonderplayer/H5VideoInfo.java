package com.tencent.smtt.export.internal.wonderplayer;

/** Stand-in for the X5 web engine's H5VideoInfo: the video a page asks the browser's player to play. */
public class H5VideoInfo {
    public String mVideoUrl;
    public String mWebTitle;
    public int mPostion;
    public String mWebUrl;
    public String mUA;
    public int mScreenMode;
}
