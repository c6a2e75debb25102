// Stand-in for the outside video engine's export API: the video tables (shows, episodes, visits)
// that the browser's database creates for the engine, and the mapping of their rows. A show's
// drama id is "<videoId>_<source>".
package com.tencent.mtt.video.browser.export.db;

import android.database.Cursor;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;

public class VideoDbUtils {
    private static final String[] DRAMA_COLUMNS = {"drama_id", "video_id", "drama_name", "drama_type", "max_sub_id",
            "max_set_num", "total_count", "show_type", "page_no"};
    private static final String[] EPISODE_COLUMNS = {"drama_id", "sub_id", "title", "web_url", "video_url", "task_id",
            "task_status", "played_time", "total_time", "clarity", "is_current"};
    private static final String[] VISIT_COLUMNS = {"video_id", "current_drama_id", "cover_url", "drama_hd",
            "max_video_sub_id", "favorite", "visit_time"};

    public static String[] getDramaTabelColumns() {
        return DRAMA_COLUMNS.clone();
    }

    public static String[] getEpisodeTabelColumns() {
        return EPISODE_COLUMNS.clone();
    }

    public static String[] getDramaVisitTableColumns() {
        return VISIT_COLUMNS.clone();
    }

    public static String getCreateDramaTableSql() {
        return "CREATE TABLE IF NOT EXISTS video_drama (drama_id TEXT PRIMARY KEY, video_id TEXT, drama_name TEXT, "
                + "drama_type INTEGER DEFAULT 0, max_sub_id INTEGER DEFAULT 0, max_set_num INTEGER DEFAULT 0, "
                + "total_count INTEGER DEFAULT 0, show_type INTEGER DEFAULT 0, page_no INTEGER DEFAULT 0)";
    }

    public static String getCreateEpsiodeTableSql() {
        return "CREATE TABLE IF NOT EXISTS video_episode (drama_id TEXT, sub_id INTEGER, title TEXT, web_url TEXT, "
                + "video_url TEXT, task_id INTEGER DEFAULT 0, task_status INTEGER DEFAULT -1, played_time INTEGER DEFAULT 0, "
                + "total_time INTEGER DEFAULT 0, clarity INTEGER DEFAULT 0, is_current INTEGER DEFAULT 0, "
                + "PRIMARY KEY (drama_id, sub_id))";
    }

    public static String getCreateDramaVisitTableSql() {
        return "CREATE TABLE IF NOT EXISTS video_drama_visit (video_id TEXT PRIMARY KEY, current_drama_id TEXT, "
                + "cover_url TEXT, drama_hd INTEGER DEFAULT -1, max_video_sub_id INTEGER DEFAULT 0, "
                + "favorite INTEGER DEFAULT 0, visit_time INTEGER DEFAULT 0)";
    }

    public static String getDropDramaTabelSql() {
        return "DROP TABLE IF EXISTS video_drama";
    }

    public static String getDropEpisodeTabelSql() {
        return "DROP TABLE IF EXISTS video_episode";
    }

    public static String getDropVisitTabelSql() {
        return "DROP TABLE IF EXISTS video_drama_visit";
    }

    /** The source part of a drama id, or 0 when it has none. */
    public static int getSrcFromDramaId(String dramaId) {
        int at = dramaId == null ? -1 : dramaId.lastIndexOf('_');
        if (at < 0) {
            return 0;
        }
        try {
            return Integer.parseInt(dramaId.substring(at + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The video id part of a drama id, or -1 when it is not a number. */
    public static long getVideoId(String dramaId) {
        if (dramaId == null) {
            return -1;
        }
        int at = dramaId.lastIndexOf('_');
        try {
            return Long.parseLong(at < 0 ? dramaId : dramaId.substring(0, at));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    private static int number(Cursor c, String column, int fallback) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? fallback : c.getInt(i);
    }

    /** The episode (with its show's columns, where the cursor holds them) at the cursor's row. */
    public static H5VideoEpisodeInfo cursorToEpisodeInfo(Cursor c) {
        if (c == null || c.isBeforeFirst() || c.isAfterLast()) {
            return null;
        }
        H5VideoEpisodeInfo info = new H5VideoEpisodeInfo();
        info.mDramaId = text(c, "drama_id");
        info.mVideoId = text(c, "video_id");
        info.mDramaName = text(c, "drama_name");
        info.mDramaType = number(c, "drama_type", 0);
        info.mMaxSubId = number(c, "max_sub_id", 0);
        info.mMaxSetNum = number(c, "max_set_num", 0);
        info.mTotalCount = number(c, "total_count", 0);
        info.mListItemShowType = number(c, "show_type", 0);
        info.mEpisodePageNo = number(c, "page_no", 0);
        info.mSubId = number(c, "sub_id", 0);
        info.mTitle = text(c, "title");
        info.mWebUrl = text(c, "web_url");
        info.mVideoUrl = text(c, "video_url");
        info.mTaskId = number(c, "task_id", 0);
        info.mTaskStatus = number(c, "task_status", -1);
        info.mPlayedTime = number(c, "played_time", 0);
        info.mTotalTime = number(c, "total_time", 0);
        info.mClarity = number(c, "clarity", 0);
        info.mIsCurrentEpisode = number(c, "is_current", 0) != 0;
        return info;
    }

    /** A history entry from a row holding a show's, its current episode's and its visit's columns. */
    public static H5VideoHistoryInfo cursorToVideoHistoryInfo(Cursor c) {
        H5VideoEpisodeInfo episode = cursorToEpisodeInfo(c);
        if (episode == null) {
            return null;
        }
        // the row's episode is the show's current one (is_current), where the user is in the show
        episode.mCurrentSubId = episode.mSubId;
        H5VideoHistoryInfo history = new H5VideoHistoryInfo();
        history.mDramaInfo = episode;
        history.mCurrentEpisodeInfo = episode;
        history.mVisiInfo.mVideoId = text(c, "video_id");
        history.mVisiInfo.mCurrentDramaId = text(c, "current_drama_id");
        history.mVisiInfo.mDramaCoverUrl = text(c, "cover_url");
        history.mVisiInfo.mDramaHD = number(c, "drama_hd", -1);
        history.mVisiInfo.mMaxVideoSubId = number(c, "max_video_sub_id", 0);
        history.mVisiInfo.mFavorite = number(c, "favorite", 0);
        return history;
    }

    public static H5VideoEpisodeInfo getFirstItemInfo(Cursor c) {
        return c != null && c.moveToFirst() ? cursorToEpisodeInfo(c) : null;
    }

    public static H5VideoEpisodeInfo getLastItemInfo(Cursor c) {
        return c != null && c.moveToLast() ? cursorToEpisodeInfo(c) : null;
    }
}
