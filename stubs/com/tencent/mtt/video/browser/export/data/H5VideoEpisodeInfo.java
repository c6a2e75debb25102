// Stand-in for the outside video engine's export API: one episode of a show (drama) and where the
// user is in it.
package com.tencent.mtt.video.browser.export.data;

public class H5VideoEpisodeInfo {
    public String mDramaId;
    public String mDramaName;
    public int mDramaType;
    public String mVideoId;
    public int mSubId;
    public int mCurrentSubId;
    public int mMaxSubId;
    public int mMaxSetNum;
    public int mSetNum;
    public int mTotalCount;
    public int mEpisodePageNo;
    public int mListItemShowType;
    public boolean mIsCurrentEpisode;
    public String mTitle;
    public String mWebUrl;
    public String mVideoUrl;
    public int mClarity;
    public int mPlayedTime;
    public int mTotalTime;
    public int mTaskId;
    /** -1 when no download task belongs to the episode. */
    public int mTaskStatus = -1;

    /** True for a show with more than one episode. */
    public boolean hasEpisodes() {
        return mTotalCount > 1 || mMaxSubId > 1;
    }
}
