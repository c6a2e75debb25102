// Stand-in for the outside video engine's export API: the engine's player manager. The engine is
// absent, so QbVideoEngine hands out none and nothing implements it.
package com.tencent.mtt.video.browser.export.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;

import java.util.ArrayList;

public interface IQbVideoManager {
    IMusicPlayer createMusicPlayer(Context context);

    IH5VideoPlayer createVideoPlayer(Context context, IH5VideoProxy proxy, H5VideoInfo info, FeatureSupport features);

    void destroyLitePlayers();

    void destroyPlayers();

    void doOnActivityDestroy(Activity activity);

    void exitFullScreen(String url);

    void exitFullScreenPlayers(byte onlyActive);

    IMTTVideoPlayer getActiveVideoPlayer(String url);

    String getCurrentVideoUrl(String webUrl);

    IVideoDataManager getDataManager();

    Bitmap getFrameAtTime(String videoUrl, int timeMs, Bundle options);

    Bundle getSettingValues(String key);

    ArrayList<IMTTVideoPlayer> getVideoPlayerList();

    long getVideoTotalDuration(String path);

    IWonderCacheTaskMgr getWonderCacheMgr();

    int getWonderVersion();

    boolean hasPlayerActive();

    boolean isVideoInFullScreen();

    void onAppExit();

    void onApplicationStop();

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onScreenChange(boolean landscape, boolean multiWindow);

    void putSettingValues(String key, Bundle values);

    void quitQvodService();

    void requestFullscreen(String url);

    void shutdown();
}
