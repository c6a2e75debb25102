// Stand-in for the outside video engine's export API: an episode list waiting for the data manager.
package com.tencent.mtt.video.browser.export.data;

public interface IVideoDataListener {
    VideoRequestBoby getReqBody();

    void onReqEpisodesCompleted(boolean isLocalRequest, int resultCode);
}
