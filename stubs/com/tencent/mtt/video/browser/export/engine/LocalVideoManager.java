// Stand-in for the outside video engine's player manager: the engine's dex is not in the tree, so it has no
// in-app player: a player it makes hands each video to the device's own video player, its music player
// is Android's MediaPlayer, its store is LocalVideoDataManager on the browser's database, and its cache
// (LocalWonderCache) fetches the videos the browser downloads.
package com.tencent.mtt.video.browser.export.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.browser.video.host.VideoUrlHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.data.LocalVideoDataManager;
import com.tencent.mtt.video.browser.export.player.IMusicEvent;
import com.tencent.mtt.video.browser.export.player.IMusicPlayer;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoQbAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IH5VideoProxy;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IX5VideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalVideoManager implements IQbVideoManager {
    private final IVideoDataManager dataManager = new LocalVideoDataManager();
    private final HashMap<String, Bundle> settings = new HashMap<String, Bundle>();

    /**
     * A player that plays in the device's own video player, so none of them is ever active here. It keeps the
     * browser's ability holder, where the engine's player buttons reach the browser's controllers.
     */
    public class HandOffPlayer implements IMTTVideoPlayer, IX5VideoPlayer {
        private IH5VideoQbAbilityControllerHolder holder;

        public IH5VideoQbAbilityControllerHolder getQbAbilityHolder() {
            return holder;
        }

        private void open(String videoUrl) {
            if (!TextUtils.isEmpty(videoUrl)) {
                // a local file goes to the device's player as a file URI
                VideoUrlHelper.openInVideoPlayer(videoUrl.startsWith("/") ? Uri.fromFile(new File(videoUrl)).toString() : videoUrl);
            }
        }

        public void play(H5VideoInfo info) {
            open(info.mVideoUrl);
        }

        public void playEpisode(H5VideoEpisodeInfo info) {
            dataManager.updateEpisodeToCurrent(info, true);
            open(info.mVideoUrl);
        }

        public void playVideoId(String videoId, int src, int episode) {
            H5VideoEpisodeInfo info = dataManager.getEpisodeInfo(videoId + "_" + src, episode);
            if (info != null) {
                playEpisode(info);
            }
        }

        public void doExitPlay(boolean destroy) {
        }

        public int getScreenMode() {
            return 0;
        }

        public boolean isActive() {
            return false;
        }

        public boolean isPlayerInMyVideo() {
            return false;
        }

        public boolean isVideoPlaying() {
            return false;
        }

        public void pause(boolean orientationChanged) {
        }

        public void seek(int position) {
        }

        public void setQbAbilityHolder(IH5VideoQbAbilityControllerHolder holder) {
            this.holder = holder;
        }

        public void setVideoProxy(IH5VideoProxy proxy) {
        }

        public void showPlayer() {
        }

        public void active() {
        }

        public void deactive() {
        }

        public String getPlayerId() {
            return String.valueOf(hashCode());
        }

        public void renderRelease() {
        }

        public void switchScreen(int mode) {
        }

        public void unmountProxy() {
        }
    }

    /** The video cache the browser's video downloads run on. */
    private final IWonderCacheTaskMgr cache = new LocalWonderCache();

    /** Plays a local file or a URL with Android's MediaPlayer, telling its event of each step. */
    private static class MusicPlayer implements IMusicPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
        private final MediaPlayer player = new MediaPlayer();
        private String path;
        private IMusicEvent event;

        MusicPlayer() {
            player.setOnPreparedListener(this);
            player.setOnErrorListener(this);
            player.setOnCompletionListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnBufferingUpdateListener(this);
        }

        public void setMusicPath(String path) {
            this.path = path;
        }

        public void setEvent(IMusicEvent event) {
            this.event = event;
        }

        /** MediaPlayer decodes every format it plays itself: no decoder to fetch first, the music loads at once. */
        public void preLoad(boolean prepare) {
            loadOrDownlad(1);
        }

        /** The path is a file (mode 1) or a URL (mode 2): MediaPlayer reads both. */
        public void loadOrDownlad(int mode) {
            try {
                player.reset();
                player.setDataSource(path);
                player.prepareAsync();
            } catch (Exception e) {
                onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }

        public void start() {
            player.start();
        }

        public void pause() {
            player.pause();
        }

        public void stop() {
            player.stop();
        }

        public void seekTo(int timeMs) {
            player.seekTo(timeMs);
        }

        public boolean isPlaying() {
            return player.isPlaying();
        }

        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        public int getDuration() {
            return player.getDuration();
        }

        public void release() {
            player.release();
        }

        public void onPrepared(MediaPlayer mp) {
            if (event != null) {
                event.onMusicPrepare();
            }
        }

        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (event != null) {
                event.onMusicError(what, extra);
            }
            return true;
        }

        public void onCompletion(MediaPlayer mp) {
            if (event != null) {
                event.onMusicCompletion();
            }
        }

        public void onSeekComplete(MediaPlayer mp) {
            if (event != null) {
                event.onMusicSeekCompletion(mp.getCurrentPosition());
            }
        }

        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (event != null) {
                event.onMusicBufferingUpdate(percent);
            }
        }
    }

    public IMusicPlayer createMusicPlayer(Context context) {
        return new MusicPlayer();
    }

    public IH5VideoPlayer createVideoPlayer(Context context, IH5VideoProxy proxy, H5VideoInfo info, FeatureSupport features) {
        return new HandOffPlayer();
    }

    public void destroyLitePlayers() {
    }

    public void destroyPlayers() {
    }

    public void doOnActivityDestroy(Activity activity) {
    }

    public void exitFullScreen(String url) {
    }

    public void exitFullScreenPlayers(byte onlyActive) {
    }

    public IMTTVideoPlayer getActiveVideoPlayer(String url) {
        return null;
    }

    public String getCurrentVideoUrl(String webUrl) {
        return null;
    }

    public IVideoDataManager getDataManager() {
        return dataManager;
    }

    public Bitmap getFrameAtTime(String videoUrl, int timeMs, Bundle options) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoUrl, new HashMap<String, String>());
            return retriever.getFrameAtTime(timeMs * 1000L);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing was opened
            }
        }
    }

    public Bundle getSettingValues(String key) {
        return settings.get(key);
    }

    public ArrayList<IMTTVideoPlayer> getVideoPlayerList() {
        return new ArrayList<IMTTVideoPlayer>();
    }

    /** The file's length in milliseconds, 0 when it can't be read. */
    public long getVideoTotalDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing was opened
            }
        }
    }

    public IWonderCacheTaskMgr getWonderCacheMgr() {
        return cache;
    }

    /** -1: no engine player, so no version to report. */
    public int getWonderVersion() {
        return -1;
    }

    public boolean hasPlayerActive() {
        return false;
    }

    public boolean isVideoInFullScreen() {
        return false;
    }

    public void onAppExit() {
    }

    public void onApplicationStop() {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onScreenChange(boolean landscape, boolean multiWindow) {
    }

    public void putSettingValues(String key, Bundle values) {
        settings.put(key, values);
    }

    public void quitQvodService() {
    }

    public void requestFullscreen(String url) {
    }

    public void shutdown() {
    }
}
