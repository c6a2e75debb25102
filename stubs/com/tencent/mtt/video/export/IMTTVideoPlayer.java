// Stand-in for the outside video engine's export API: the engine's in-app player.
package com.tencent.mtt.video.export;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;

public interface IMTTVideoPlayer extends IH5VideoPlayer {
    void doExitPlay(boolean destroy);

    int getScreenMode();

    boolean isActive();

    boolean isPlayerInMyVideo();

    boolean isVideoPlaying();

    void pause(boolean orientationChanged);

    void play(H5VideoInfo info);

    void playEpisode(H5VideoEpisodeInfo info);

    void playVideoId(String videoId, int src, int episode);

    void seek(int position);

    void setQbAbilityHolder(IH5VideoQbAbilityControllerHolder holder);

    void setVideoProxy(IH5VideoProxy proxy);

    void showPlayer();
}
