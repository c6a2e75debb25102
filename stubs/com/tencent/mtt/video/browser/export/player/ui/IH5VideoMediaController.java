// Stand-in for the outside video engine's export API: the engine's player controls, as the
// browser's player ability controllers use them.
package com.tencent.mtt.video.browser.export.player.ui;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoProxy;

public interface IH5VideoMediaController {
    void autoPauseIfNeed();

    void autoPlayIfNeed();

    boolean canDownloadVideo();

    void dispatchPlay();

    void doExitPlay(boolean destroy);

    int getCurrentPosition();

    IH5VideoProxy getCurrentProxy();

    H5VideoEpisodeInfo getEpisodeInfo();

    IH5VideoEpisoder getEpisoder();

    boolean getIsCompletioned();

    H5VideoEpisodeInfo getLocalFileToEpisodeInfo();

    int getPlayerScreenMode();

    IMediaPlayer.PlayerType getPlayerType();

    String getVideoFromSp();

    String getVideoTitle();

    int getVideoType();

    String getVideoUrl();

    String getWebUrl();

    void hidePlayer();

    boolean isDownloadBlackSite();

    boolean isLiveStreaming();

    boolean isLocalVideo();

    boolean isPlayerInMyVideo();

    boolean isPlaying();

    boolean isShowEpisodesButton();

    boolean isVideoFromMttProxy();

    boolean isVideoUrlChanged();

    void makeText(String text);

    void onCallRingPause();

    void onResponse(boolean success, Object result, VideoMediaAbilityControllerBase controller);

    void play(H5VideoInfo info);

    void playEpisode(H5VideoEpisodeInfo info, boolean fromUser);

    void setControllerBtnStatus(int button, int status);
}
