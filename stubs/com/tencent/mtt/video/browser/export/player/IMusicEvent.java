// Stand-in for the outside video engine's export API: told of a music player's events.
package com.tencent.mtt.video.browser.export.player;

public interface IMusicEvent {
    void onMusicPrepare();

    void onMusicBufferingUpdate(int percent);

    void onMusicSeekCompletion(int position);

    void onMusicCompletion();

    void onMusicError(int type, int error);

    void onNeedDownloadWonderPlayer(String fileFormat, String reason, boolean wonderPlayer);
}
