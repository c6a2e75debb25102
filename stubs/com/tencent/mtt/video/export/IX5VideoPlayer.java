// Stand-in for the outside video engine's export API: a player serving the web core's video element.
package com.tencent.mtt.video.export;

public interface IX5VideoPlayer extends IH5VideoPlayer {
    void active();

    void deactive();

    void doExitPlay(boolean destroy);

    String getPlayerId();

    int getScreenMode();

    boolean isVideoPlaying();

    void pause(boolean pauseFrame);

    void play(H5VideoInfo info);

    void renderRelease();

    void seek(int position);

    void switchScreen(int mode);

    void unmountProxy();
}
