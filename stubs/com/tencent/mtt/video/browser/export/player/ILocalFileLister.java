// Stand-in for the outside video engine's export API: the browser's lister of local videos next to
// the one playing.
package com.tencent.mtt.video.browser.export.player;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.export.H5VideoInfo;

public interface ILocalFileLister {
    boolean fetchNextLocalInfo();

    H5VideoEpisodeInfo getLocalFileToEpisodeInfo();

    void findEpisodeInfoForLocalFile(String url);

    H5VideoInfo getNextVideoInfo();

    boolean isLocalFile();

    void reset();
}
