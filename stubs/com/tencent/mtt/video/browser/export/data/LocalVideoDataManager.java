// Stand-in for the outside video engine's data manager: keeps shows, episodes, play history and followed
// shows in the video tables of the browser's own database (VideoDbUtils); with no video server, every
// request is answered from those tables.
package com.tencent.mtt.video.browser.export.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

import java.util.ArrayList;

public class LocalVideoDataManager implements IVideoDataManager {
    /** Episodes a page of an episode list holds, as the browser's lists count them. */
    private static final int PAGE_SIZE = 45;
    private static final String HISTORY = "SELECT v.video_id, v.current_drama_id, v.cover_url, v.drama_hd, v.max_video_sub_id,"
            + " v.favorite, COALESCE(d.drama_id, v.current_drama_id) AS drama_id, d.drama_name, d.drama_type, d.max_sub_id,"
            + " d.max_set_num, d.total_count, d.show_type, d.page_no, e.sub_id, e.title, e.web_url, e.video_url, e.task_id,"
            + " e.task_status, e.played_time, e.total_time, e.clarity, e.is_current FROM video_drama_visit v"
            + " LEFT JOIN video_drama d ON d.drama_id = v.current_drama_id"
            + " LEFT JOIN video_episode e ON e.drama_id = v.current_drama_id AND e.is_current = 1 WHERE ";
    private static final String EPISODES = "SELECT e.*, d.video_id, d.drama_name, d.drama_type, d.max_sub_id, d.max_set_num,"
            + " d.total_count, d.show_type, (e.sub_id - 1) / " + PAGE_SIZE + " + 1 AS page_no FROM video_episode e"
            + " LEFT JOIN video_drama d ON d.drama_id = e.drama_id WHERE ";

    private IVideoUpdateObserver observer;

    private static MainDatabase db() {
        return MainDatabase.getInstance();
    }

    private static SharedPreferences settings() {
        return BrowserEngine.getInstance().getApplicationContext().getSharedPreferences("qb_video_settings", Context.MODE_PRIVATE);
    }

    private void notifyUpdate() {
        if (observer != null) {
            observer.onVideoUpdate(false);
        }
    }

    /** Null when a value looked for is null: nothing is stored under none. */
    private static H5VideoEpisodeInfo firstEpisode(String where, String... args) {
        if (java.util.Arrays.asList(args).contains(null)) {
            return null;
        }
        Cursor c = db().rawQuery(EPISODES + where, args);
        try {
            return VideoDbUtils.getFirstItemInfo(c);
        } finally {
            c.close();
        }
    }

    private static Cursor episodes(String dramaId, int startPage, int endPage, boolean ascending) {
        return db().rawQuery(EPISODES + "e.drama_id = ? AND e.sub_id > ? AND e.sub_id <= ? ORDER BY e.sub_id"
                + (ascending ? "" : " DESC"), new String[] {String.valueOf(dramaId), String.valueOf((startPage - 1) * PAGE_SIZE),
                String.valueOf(endPage * PAGE_SIZE)});
    }

    private static int pageOf(int subId) {
        return (Math.max(subId, 1) - 1) / PAGE_SIZE + 1;
    }

    /** Adds the show and its visit record when they are not stored yet; true when either was added. */
    private static boolean ensureShow(String videoId, String dramaId, String name, int type, int subId) {
        boolean added = false;
        Cursor c = db().rawQuery("SELECT drama_id FROM video_drama WHERE drama_id = ?", new String[] {dramaId});
        boolean stored = c.moveToFirst();
        c.close();
        if (!stored) {
            ContentValues drama = new ContentValues();
            drama.put("drama_id", dramaId);
            drama.put("video_id", videoId);
            drama.put("drama_name", name);
            drama.put("drama_type", type);
            drama.put("max_sub_id", subId);
            added = db().insert("video_drama", drama) != -1;
        }
        if (getVisit(videoId) == null) {
            ContentValues visit = new ContentValues();
            visit.put("video_id", videoId);
            visit.put("current_drama_id", dramaId);
            visit.put("max_video_sub_id", subId);
            added |= db().insert("video_drama_visit", visit) != -1;
        }
        return added;
    }

    private static H5VideoHistoryInfo getVisit(String videoId) {
        if (videoId == null) {
            return null;
        }
        Cursor c = db().rawQuery(HISTORY + "v.video_id = ?", new String[] {videoId});
        try {
            return c.moveToFirst() ? VideoDbUtils.cursorToVideoHistoryInfo(c) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public void chaseVideo(H5VideoEpisodeInfo info, IChaseVideoListener listener) {
        ensureShow(info.mVideoId, info.mDramaId, info.mDramaName, info.mDramaType, info.mSubId);
        boolean follow = !isFavoriteVideo(info.mVideoId);
        ContentValues values = new ContentValues();
        values.put("favorite", follow ? 1 : 0);
        db().update("video_drama_visit", values, "video_id = ?", new String[] {info.mVideoId});
        notifyUpdate();
        if (listener != null) {
            listener.onChaseVideoComplete(true, follow ? 0 : 1);
        }
    }

    @Override
    public void chaseVideoFromWeb(IChaseVideoListener listener, String videoId, int maxId, int source, String webTitle, int videoType) {
        createVideoInfoByIdAndSrcIfNeed(videoId, maxId, source, webTitle, videoType, false);
        if (!isFavoriteVideo(videoId)) {
            chaseVideo(getVisit(videoId).mDramaInfo, listener);
        }
    }

    @Override
    public boolean createVideoInfoByIdAndSrcIfNeed(String videoId, int subId, int source, String title, int videoType, boolean force) {
        return ensureShow(videoId, videoId + "_" + source, title, videoType, subId);
    }

    @Override
    public H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor cursor) {
        return VideoDbUtils.cursorToEpisodeInfo(cursor);
    }

    /** The update hint of followed shows is cleared once one of them is opened. */
    @Override
    public void clearUpdateHint(String videoId) {
        settings().edit().putBoolean("key_video_updated", false).apply();
    }

    @Override
    public void deleteHistory(ArrayList<String> videoIds) {
        for (String id : videoIds) {
            forget(id);
        }
        notifyUpdate();
    }

    @Override
    public void deleteHistory(String videoId) {
        forget(videoId);
        notifyUpdate();
    }

    /** A followed show stays followed and only leaves the history. */
    private static void forget(String videoId) {
        ContentValues values = new ContentValues();
        values.put("visit_time", 0);
        db().update("video_drama_visit", values, "video_id = ?", new String[] {videoId});
        db().delete("video_drama_visit", "video_id = ? AND favorite = 0", new String[] {videoId});
    }

    @Override
    public Cursor getCurEpisodesForDonwload(String webUrl) {
        H5VideoEpisodeInfo info = getEpisodeInfo(webUrl);
        return info == null ? null : getEpisodesForDonwload(info.mDramaId, info.mSubId, true);
    }

    @Override
    public H5VideoEpisodeInfo getCurrentEpisodeInfo(String videoId) {
        H5VideoHistoryInfo history = getVisit(videoId);
        return history == null ? null : history.mCurrentEpisodeInfo;
    }

    /** Hands an episode's video address to the browser's own downloader; the task's id is not known here, so -1. */
    @Override
    public IVideoDownloader getDownloader() {
        return new IVideoDownloader() {
            @Override
            public int createTask(Context context, String webUrl, String videoUrl, String title, int videoType, int flags, int quality) {
                if (TextUtils.isEmpty(videoUrl)) {
                    return -1;
                }
                DownloadTask task = new DownloadTask();
                task.url = videoUrl;
                task.referer = webUrl;
                task.displayName = title;
                BrowserEngine.getInstance().getDownloadManager().startDownload(task);
                return -1;
            }
        };
    }

    @Override
    public H5VideoEpisodeInfo getEpisodeInfo(String webUrl) {
        return firstEpisode("e.web_url = ?", webUrl);
    }

    @Override
    public H5VideoEpisodeInfo getEpisodeInfo(String dramaId, int subId) {
        return firstEpisode("e.drama_id = ? AND e.sub_id = ?", dramaId, String.valueOf(subId));
    }

    @Override
    public H5VideoEpisodeInfo getEpisodeInfo(int taskId) {
        return firstEpisode("e.task_id = ?", String.valueOf(taskId));
    }

    @Override
    public Cursor getEpisodes(String dramaId, int subId, boolean ascending) {
        return episodes(dramaId, pageOf(subId), pageOf(subId), ascending);
    }

    @Override
    public Cursor getEpisodes(String dramaId, int startPage, int endPage, boolean ascending) {
        return episodes(dramaId, startPage, endPage, ascending);
    }

    @Override
    public Cursor getEpisodesForDonwload(String dramaId, int subId, boolean ascending) {
        return getEpisodes(dramaId, subId, ascending);
    }

    @Override
    public Cursor getEpisodesForDonwload(String dramaId, int startPage, int endPage, boolean ascending) {
        return episodes(dramaId, startPage, endPage, ascending);
    }

    @Override
    public Cursor getFavoriteVideos() {
        return db().rawQuery(HISTORY + "v.favorite != 0 ORDER BY v.visit_time DESC", null);
    }

    @Override
    public H5VideoEpisodeInfo getFirstItemInfo(Cursor cursor) {
        return VideoDbUtils.getFirstItemInfo(cursor);
    }

    @Override
    public H5VideoHistoryInfo getHistoryByVideoId(String videoId) {
        return getVisit(videoId);
    }

    @Override
    public Cursor getHistoryVideosByTime() {
        return db().rawQuery(HISTORY + "v.visit_time > 0 ORDER BY v.visit_time DESC", null);
    }

    @Override
    public H5VideoVisitInfo getVideoVisitInfo(String videoId) {
        H5VideoHistoryInfo history = getVisit(videoId);
        return history == null ? null : history.mVisiInfo;
    }

    /** The stored episode with that number, else the show's last stored episode. */
    @Override
    public H5VideoEpisodeInfo getNewestEpisode(String videoId, int episode) {
        H5VideoEpisodeInfo info = firstEpisode("d.video_id = ? AND e.sub_id = ?", videoId, String.valueOf(episode));
        return info != null ? info : firstEpisode("d.video_id = ? ORDER BY e.sub_id DESC", videoId);
    }

    @Override
    public boolean hasVideoUpdated() {
        return settings().getBoolean("key_video_updated", false);
    }

    @Override
    public boolean isFavoriteVideo(String videoId) {
        H5VideoVisitInfo visit = getVideoVisitInfo(videoId);
        return visit != null && visit.isFavorite();
    }

    @Override
    public void removeVideoUpdateObserver() {
        observer = null;
    }

    /** Answers from the stored episodes: there is no video server to ask. */
    @Override
    public void requestEpisodes(IVideoDataListener listener, boolean forceNetwork) {
        listener.onReqEpisodesCompleted(true, 0);
    }

    @Override
    public void requestPageDataByVideoAndSrc(IVideoDataListener listener, long videoId, int subId, int source, int flags) {
        if (listener != null) {
            listener.onReqEpisodesCompleted(true, 0);
        }
    }

    @Override
    public void setVideoUpdateObserver(IVideoUpdateObserver observer) {
        this.observer = observer;
    }

    /** There is no video server to send requests to. */
    @Override
    public void setWupResolver(Object resolver) {
    }

    /** Only an episode that is not stored yet needs asking for. */
    @Override
    public boolean shouldForceNetWorkReq(String webUrl, H5VideoEpisodeInfo info) {
        return info == null;
    }

    @Override
    public void syncDownloadTaskStatus(int oldTaskId, int newTaskId) {
        ContentValues values = new ContentValues();
        values.put("task_id", newTaskId);
        db().update("video_episode", values, "task_id = ?", new String[] {String.valueOf(oldTaskId)});
    }

    /** Followed shows are only kept here: there is no server to bring their new episodes from. */
    @Override
    public void syncFavoriteVideoes() {
    }

    @Override
    public void updateEpisodeInfo(ArrayList<H5VideoEpisodeInfo> episodes) {
        for (H5VideoEpisodeInfo info : episodes) {
            ContentValues values = new ContentValues();
            values.put("title", info.mTitle);
            values.put("web_url", info.mWebUrl);
            values.put("video_url", info.mVideoUrl);
            values.put("task_id", info.mTaskId);
            values.put("task_status", info.mTaskStatus);
            values.put("played_time", info.mPlayedTime);
            values.put("total_time", info.mTotalTime);
            values.put("clarity", info.mClarity);
            if (db().update("video_episode", values, "drama_id = ? AND sub_id = ?",
                    new String[] {info.mDramaId, String.valueOf(info.mSubId)}) == 0) {
                values.put("drama_id", info.mDramaId);
                values.put("sub_id", info.mSubId);
                db().insert("video_episode", values);
            }
        }
    }

    /** Makes the episode its show's current one and puts the show at the top of the history. */
    @Override
    public void updateEpisodeToCurrent(H5VideoEpisodeInfo info, boolean notify) {
        ensureShow(info.mVideoId, info.mDramaId, info.mDramaName, info.mDramaType, info.mSubId);
        ArrayList<H5VideoEpisodeInfo> one = new ArrayList<H5VideoEpisodeInfo>();
        one.add(info);
        updateEpisodeInfo(one);
        ContentValues current = new ContentValues();
        current.put("is_current", 0);
        db().update("video_episode", current, "drama_id = ?", new String[] {info.mDramaId});
        current.put("is_current", 1);
        db().update("video_episode", current, "drama_id = ? AND sub_id = ?", new String[] {info.mDramaId, String.valueOf(info.mSubId)});
        ContentValues visit = new ContentValues();
        visit.put("current_drama_id", info.mDramaId);
        visit.put("visit_time", System.currentTimeMillis());
        db().update("video_drama_visit", visit, "video_id = ?", new String[] {info.mVideoId});
        if (notify) {
            notifyUpdate();
        }
    }
}
