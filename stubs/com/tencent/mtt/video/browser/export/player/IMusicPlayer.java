// Stand-in for the outside video engine's export API: the engine's music player.
package com.tencent.mtt.video.browser.export.player;

public interface IMusicPlayer {
    void setMusicPath(String path);

    void setEvent(IMusicEvent event);

    void preLoad(boolean prepare);

    void loadOrDownlad(int mode);

    void start();

    void pause();

    void stop();

    void seekTo(int timeMs);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    void release();
}
