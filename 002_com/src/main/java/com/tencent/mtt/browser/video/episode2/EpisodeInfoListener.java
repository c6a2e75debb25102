/*
 * Callback interface with one method that receives an H5VideoEpisodeInfo.
 */
package com.tencent.mtt.browser.video.episode2;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

public interface EpisodeInfoListener {

    public void onEpisodeChanged(H5VideoEpisodeInfo info);
}
