// Stand-in for the outside video engine's export API: the user's visit record of a show.
package com.tencent.mtt.video.browser.export.data;

public class H5VideoVisitInfo {
    public String mVideoId;
    public String mCurrentDramaId;
    public String mDramaCoverUrl;
    /** The clarity last chosen, or -1 for none. */
    public int mDramaHD = -1;
    public int mMaxVideoSubId;
    public int mFavorite;

    public boolean isFavorite() {
        return mFavorite != 0;
    }
}
