/*
 * Finds the next local video to play after a local file. findEpisodeInfoForLocalFile marks the url
 * as local and, when a finished download task matches its path, fetches that task's episode info;
 * fetchNextLocalInfo then picks the entry after filePath in the recent-files list if it shares a
 * non-empty groupKey, and getNextVideoInfo turns that entry into an H5VideoInfo. reset clears the
 * per-video state so the lookup runs again.
 */
package com.tencent.mtt.browser.video.ui;

import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.browser.file.FileListUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.player.ILocalFileLister;
import com.tencent.mtt.video.export.H5VideoInfo;

import java.util.ArrayList;

public class LocalVideoLister implements ILocalFileLister {

    public H5VideoEpisodeInfo episodeInfo;
    private String filePath;
    boolean isLocal;
    FSFileInfo nextFile;

    public LocalVideoLister(String _filePath) {
        filePath = _filePath;
    }

    /**
     * 0 means not looked up yet, 1 a next file was found, 2 none; only the first call after reset
     * does the search.
     */
    private int lookupState;

    @Override
    public boolean fetchNextLocalInfo() {
        if (lookupState == 0) {
            if (isLocal) {
                if (fileList == null) {
                    // Loaded once per object; reset does not clear it.
                    fileList = FileListUtils.getRecentFiles(filePath);
                }
                if ((fileList != null) && (fileList.size() > 0)) {
                    FSFileInfo info;

                    for (int i = 0; i < fileList.size(); i++) {
                        info = fileList.get(i);
                        if ((info != null) && (TextUtils.equals(info.filePath, filePath))) {
                            if (i + 1 < fileList.size()) {
                                // nextFile is set before the group check, so it stays set when the
                                // check fails and false is returned.
                                nextFile = fileList.get(i + 1);
                            }
                            if ((nextFile != null) && (!TextUtils.isEmpty(nextFile.groupKey))
                                    && (TextUtils.equals(nextFile.groupKey, info.groupKey))) {
                                lookupState = 1;
                                return true;
                            }
                            break;
                        }
                    }
                }
            }
            lookupState = 2;
            return false;
        }
        return lookupState == 1;
    }

    @Override
    public H5VideoEpisodeInfo getLocalFileToEpisodeInfo() {
        return episodeInfo;
    }

    @Override
    public void findEpisodeInfoForLocalFile(String url) {
        // 如果url带有协议头，说明是网络url，不需要执行后面代码
        if (FileUtils.isLocalFile(url)) {
            String fileName = FileUtils.getFileName(url);
            // The directory is the text before the last '/', so the url must contain one.
            String dir = url.substring(0, url.lastIndexOf("/"));
            DownloadTask2 find = BrowserEngine.getInstance().getPluginManager()
                    .findTask(dir, fileName);

            if (find != null) {
                // Status 3 and an exact path match are both needed; the episode info is then
                // looked up by the task's source url.
                if ((find.getStatus() == 3)
                        && (TextUtils.equals(url,
                                find.getFileFolderPath() + "/" + find.getFileName()))) {
                    IVideoDataManager mgr = BrowserEngine.getInstance()
                            .getVideoDataManager();
                    if (mgr != null) {
                        episodeInfo = mgr.getEpisodeInfo(find.getUrl());
                    }
                }
            }
            // Any local url sets this, whether or not a task was found.
            isLocal = true;
        }
    }

    @Override
    public H5VideoInfo getNextVideoInfo() {
        H5VideoInfo info = null;

        if (isLocal && nextFile != null) {
            info = new H5VideoInfo();

            info.mWebTitle = nextFile.fileName;
            info.mVideoUrl = nextFile.filePath;
            info.mFromWhere = 2;
        }
        return info;
    }

    @Override
    public boolean isLocalFile() {
        return isLocal;
    }

    @Override
    public void reset() {
        isLocal = false;
        nextFile = null;
        episodeInfo = null;
        lookupState = 0;
    }

    private ArrayList<FSFileInfo> fileList;
}
