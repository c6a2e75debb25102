// Stand-in for the outside video engine's export API (its dex is not in the tree): what a page or
// app hands the player about one video.
package com.tencent.mtt.video.export;

import android.os.Bundle;

public class H5VideoInfo {
    public String mVideoUrl;
    public String mWebUrl;
    public String mWebTitle;
    public String mMimeType;
    public String mUA;
    public String mVideoId;
    public String mSnifferReffer;
    public int mFromWhere;
    public int mScreenMode;
    public int mPostion;
    public Bundle mExtraData;
}
