// Stand-in for the outside video engine's export API: the player's source of episode information.
package com.tencent.mtt.video.browser.export.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

public interface IH5VideoEpisoder {
    H5VideoEpisodeInfo getEpisodeInfo();

    boolean hasMoreDataConfirmed();
}
