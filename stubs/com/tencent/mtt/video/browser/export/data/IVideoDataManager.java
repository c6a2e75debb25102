// Stand-in for the outside video engine's export API: the engine's store of shows, episodes, play
// history and followed shows. LocalVideoDataManager stands for the engine's own.
package com.tencent.mtt.video.browser.export.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public interface IVideoDataManager {
    /** Creates episode download tasks in the engine's downloader. */
    interface IVideoDownloader {
        int createTask(Context context, String webUrl, String videoUrl, String title, int videoType, int flags, int quality);
    }

    void chaseVideo(H5VideoEpisodeInfo info, IChaseVideoListener listener);

    void chaseVideoFromWeb(IChaseVideoListener listener, String videoId, int maxId, int source, String webTitle, int videoType);

    boolean createVideoInfoByIdAndSrcIfNeed(String videoId, int subId, int source, String title, int videoType, boolean force);

    H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor cursor);

    void clearUpdateHint(String videoId);

    void deleteHistory(ArrayList<String> videoIds);

    void deleteHistory(String videoId);

    Cursor getCurEpisodesForDonwload(String webUrl);

    H5VideoEpisodeInfo getCurrentEpisodeInfo(String videoId);

    IVideoDownloader getDownloader();

    H5VideoEpisodeInfo getEpisodeInfo(String webUrl);

    H5VideoEpisodeInfo getEpisodeInfo(String dramaId, int subId);

    H5VideoEpisodeInfo getEpisodeInfo(int taskId);

    Cursor getEpisodes(String dramaId, int subId, boolean ascending);

    Cursor getEpisodes(String dramaId, int startPage, int endPage, boolean ascending);

    Cursor getEpisodesForDonwload(String dramaId, int subId, boolean ascending);

    Cursor getEpisodesForDonwload(String dramaId, int startPage, int endPage, boolean ascending);

    Cursor getFavoriteVideos();

    H5VideoEpisodeInfo getFirstItemInfo(Cursor cursor);

    H5VideoHistoryInfo getHistoryByVideoId(String videoId);

    Cursor getHistoryVideosByTime();

    H5VideoVisitInfo getVideoVisitInfo(String videoId);

    H5VideoEpisodeInfo getNewestEpisode(String videoId, int episode);

    boolean hasVideoUpdated();

    boolean isFavoriteVideo(String videoId);

    void removeVideoUpdateObserver();

    void requestEpisodes(IVideoDataListener listener, boolean forceNetwork);

    void requestPageDataByVideoAndSrc(IVideoDataListener listener, long videoId, int subId, int source, int flags);

    void setVideoUpdateObserver(IVideoUpdateObserver observer);

    void setWupResolver(Object resolver);

    boolean shouldForceNetWorkReq(String webUrl, H5VideoEpisodeInfo info);

    void syncDownloadTaskStatus(int oldTaskId, int newTaskId);

    void syncFavoriteVideoes();

    void updateEpisodeInfo(ArrayList<H5VideoEpisodeInfo> episodes);

    void updateEpisodeToCurrent(H5VideoEpisodeInfo info, boolean notify);
}
