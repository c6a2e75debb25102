/*
 * Keeps an in-memory list of episodes, keyed by sub id, and turns it into download tasks. Callers
 * add or remove entries, and an entry whose sub id is already present is skipped. startDownload
 * clamps the quality, builds each title with getTitle, asks the browser's video downloader for a
 * task, records task ids, and hands the list to the video data manager. It then calls removeTasks
 * to drop the processed entries. reset empties the list and raises refreshPending, and
 * startDownload reads urlChanged and clarityChanged.
 */
package com.tencent.mtt.browser.video.episode;

import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import java.util.ArrayList;

public class EpisodeManager
{
    ArrayList<H5VideoEpisodeInfo> episodes = new ArrayList<H5VideoEpisodeInfo>();
    
    public boolean refreshPending = true;
    public String sourceUrl = null;
    public boolean urlChanged = false;
    public boolean clarityChanged = false;
    
    /**
     * Linear search that matches on mSubId alone, so two entries with the same sub id count as one
     * episode; returns -1 when nothing matches.
     */
    public int indexOf(H5VideoEpisodeInfo item)
    {
        for (int i = 0 ; i < episodes.size() ; ++i)
            if (item.mSubId == episodes.get(i).mSubId)
                return i;
        return -1;
    }
    
    /**
     * Uses the first non-empty source: mTitle, then the drama name, then a file name guessed from
     * mVideoUrl. With drama name "Show", episodes present and sub id 3, the title is "Show " +
     * prefix + "3" + suffix.
     */
    public String getTitle(H5VideoEpisodeInfo info, String qualityTag)
    {
        String title = null;
        if (!TextUtils.isEmpty(info.mTitle))
        {
            title = info.mTitle;
        }
        else if (!TextUtils.isEmpty(info.mDramaName))
        {
            if (!info.hasEpisodes())
                title = info.mDramaName;
            else
                title = info.mDramaName + ' ' + ResourceHelper.getStringById(R.string.video_title_episode_no_prefix) + info.mSubId
                        + ResourceHelper.getStringById(R.string.video_title_episode_no_surfix);
        }
        else
        {
            title = UrlUtils.guessFileName(info.mVideoUrl, null, null);
        }
        
        // The cut to 50 characters happens before the quality tag is added, so the returned text
        // can be longer than 50.
        if (!TextUtils.isEmpty(title) && title.length() > 50)
            title = title.substring(0, 50);
        
        if (qualityTag == null)
            return title;
        else
            return title + ' ' + qualityTag;
    }
    
    /** Starts a new choice: no episode is chosen. */
    public synchronized void reset()
    {
        refreshPending = true;
        episodes.clear();
    }
    
    /**
     * Returns at once on an empty list; quality labels go into titles only when episodeCount is
     * above 1.
     */
    public synchronized void startDownload(int vt, String videoUrl, int quality, int episodeCount)
    {
        int len = episodes.size();
        
        String qbVideoTitle = null;
        
        String[] items = ResourceHelper.getStringArray(R.array.video_hd_items_list);

        if (len <= 0)
            return;
        
        // Clamps into the label array; with four labels, 7 becomes 3 and -2 becomes 0, and the
        // clamped value also goes to createTask.
        if (quality < 0) quality = 0;
        else if (quality >= items.length) quality = items.length - 1;
        
        if (episodeCount > 1)
            qbVideoTitle = items[quality];
        
        // Moves every -1 entry to 0 before tasks are made, so isDownloading reports those entries
        // from now on.
        for (int i = 0; i < len; i++)
        {
            if (episodes.get(i).mTaskStatus == -1)
            {
                episodes.get(i).mTaskStatus = 0;
            }
        }

        for (int i = 0; i < len; i++)
        {
            H5VideoEpisodeInfo info = episodes.get(i);

            int taskId;

            if (info.mDramaType == 3)
                continue;

            // the current episode is bound to the given video url
            if (info.mIsCurrentEpisode && videoUrl != null && !clarityChanged)
            {
                // For the current episode an M3U8 type is sent as UNKNOW.
                if (IMediaPlayer.VideoType.valueOf(vt) == IMediaPlayer.VideoType.M3U8)
                    vt = IMediaPlayer.VideoType.UNKNOW.value();
                
                taskId = BrowserEngine.getInstance().getVideoService().getDownloader()
                                 .createTask(BrowserEngine.getInstance().getApplicationContext(), info.mWebUrl, videoUrl, getTitle(info, qbVideoTitle), vt,
                                      262144, quality);
            }
            else
            {
                // vt is the parameter itself, so entries after this branch also see UNKNOW.
                vt = IMediaPlayer.VideoType.UNKNOW.value();
                taskId = BrowserEngine.getInstance().getVideoService().getDownloader()
                                 .createTask(BrowserEngine.getInstance().getApplicationContext(), info.mWebUrl, null, getTitle(info, qbVideoTitle), vt,
                                          262144, quality);

            }

            // The new task id is kept only when no URL was given, the URL changed, or the entry
            // has episodes; otherwise mTaskId stays as it was.
            if ((videoUrl == null) || urlChanged || (info.hasEpisodes()))
            {
                info.mTaskId = taskId;
                episodes.set(i, info);
            }
        }

        IVideoDataManager vdm = BrowserEngine.getInstance().getVideoDataManager();
        if (vdm != null)
            vdm.updateEpisodeInfo(episodes);

        // Uses the length captured before the loops, so only the processed entries are checked,
        // and those not at -1 are dropped.
        removeTasks(-1, false, len);
    }


    // index >= 0 removes that entry; otherwise removeSignle drops the trailing
    // entries with status -1, else entries below length whose status is not -1 are removed
    public synchronized void removeTasks(int index, boolean removeSignle, int length)
    {
        int len = episodes.size();
        if (len <= 0) return;
        
        if (index >= 0)
        {
            if (index < len)
                episodes.remove(index);
            return;
        }
        
        if (removeSignle)
        {
            // Stops at the first entry from the end whose status is not -1, so only a trailing run
            // is removed.
            for (int i = len - 1; i >= 0 && episodes.get(i).mTaskStatus == -1; i--)
            {
                episodes.remove(i);
            }
        }
        else
        {
            for (int i = length - 1; i >= 0; i--)
            {
                if (episodes.get(i).mTaskStatus != -1)
                    episodes.remove(i);
            }
        }
        
    }
    
    public int getCount()
    {
        return episodes.size();
    }
    
    public void addEpisode(H5VideoEpisodeInfo episode)
    {
        int i = indexOf(episode);
        if (i == -1)
            episodes.add(episode);
    }
    
    public void removeEpisode(H5VideoEpisodeInfo episode)
    {
        int i = indexOf(episode);
        // Passes a non-negative index, so removeTasks takes its single-index path and ignores the
        // other two arguments.
        if (i != -1)
            removeTasks(i, true, 0);
    }

    /**
     * True only when an entry with the same sub id has task status 0.
     */
    public boolean isDownloading(H5VideoEpisodeInfo episode)
    {
        for (int i = 0; i < episodes.size(); i++)
        {
            if (episode.mSubId == episodes.get(i).mSubId && episodes.get(i).mTaskStatus == 0)
                return true;
        }
        return false;
    }
}
