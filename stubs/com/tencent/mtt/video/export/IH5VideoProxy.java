// Stand-in for the outside video engine's export API: what the engine's player asks of the page or
// app that shows it, and tells it.
package com.tencent.mtt.video.export;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

import org.apache.http.HttpHost;

import java.util.Map;

public interface IH5VideoProxy {
    /** The network the player sees. */
    enum NetworkState {
        NONE, MOBILE, WIFI
    }

    void onPlayed();

    void onPaused();

    void onBufferingUpdate(int bufferedSize);

    void onTimeUpdated(int position);

    void onSeekComplete(int position);

    void onError();

    void onFrameAvailable();

    void onPrepared(int videoWidth, int videoHeight, int duration);

    void onAttachVideoView(View videoView, int viewWidth, int viewHeight);

    Context getContext();

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void setVideoInfo(H5VideoInfo videoInfo);

    void setVideoPlayer(IH5VideoPlayer videoPlayer);

    void onNetworkStateChanged(NetworkState state);

    void exitFullScreen(String friendlyName);

    void requestFullScreen(String friendlyName);

    int videoCountOnThePage();

    int getProxyType();

    void setScreenMode(int screenMode);

    int getScreenMode();

    void dispatchTouchEvent(MotionEvent ev);

    boolean isActive();

    boolean isInPrefetchPage();

    boolean isVideoPlaying();

    void dispatchPause(boolean isOrientationChanged);

    void dispatchPlay();

    void dispatchSeek(int position, int playerState);

    int getSniffVideoID();

    void onCompletion();

    String getSniffVideoRefer();

    void onAttachSurfaceTexture(Object surfaceTexture, int width, View videoView);

    boolean isRenderRelease();

    HttpHost getActualQProxy();

    IVideoWebViewProxy getH5VideoWebViewProxy();

    boolean canPagePlay();
}
