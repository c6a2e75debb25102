// Stand-in for the outside video engine's export API: told when followed shows have new episodes.
package com.tencent.mtt.video.browser.export.data;

public interface IVideoUpdateObserver {
    void onVideoUpdate(boolean updateOnline);
}
