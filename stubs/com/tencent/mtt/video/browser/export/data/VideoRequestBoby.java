// Stand-in for the outside video engine's export API: an episode-list request's parameters.
package com.tencent.mtt.video.browser.export.data;

public class VideoRequestBoby {
    public String mDramaId;
    public String mVideoId;
    public String mWebUrl;
    public int mRequestSubId;
    public int mReqMode;
    public int iSrc;
    public boolean isConfirmedNoMoreDownData;
}
