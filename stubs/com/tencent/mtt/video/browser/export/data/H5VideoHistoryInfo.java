// Stand-in for the outside video engine's export API: one play-history entry: the show, the episode
// last played and the visit record.
package com.tencent.mtt.video.browser.export.data;

public class H5VideoHistoryInfo {
    public H5VideoEpisodeInfo mDramaInfo = new H5VideoEpisodeInfo();
    public H5VideoEpisodeInfo mCurrentEpisodeInfo = new H5VideoEpisodeInfo();
    public H5VideoVisitInfo mVisiInfo = new H5VideoVisitInfo();
}
