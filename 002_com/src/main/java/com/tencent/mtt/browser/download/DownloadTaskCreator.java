/*
 * Builds video download requests and turns them into running tasks through the download manager.
 * startDownloadTask and startDownload fill a DownloadTask whose fromSource holds a video type
 * value and whose redirectUrl holds a save name from resolveSavePath. When the type is unknown it
 * is taken as M3U8 or MP4 from the extension. execute later makes a WonderCacheDownloadTask from a
 * request whose fromSource is 1 or 0, and a plain DownloadTask2 from any other. collectTempFiles
 * lists what a task leaves on disk, and handleBatchDelete reports whether a deletion would hit a
 * finished video that a player still uses.
 */
package com.tencent.mtt.browser.download;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBZipPluginSessionManager;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

import java.io.File;
import java.util.ArrayList;

public class DownloadTaskCreator
{
  /**
   * Manager that startDownload hands filled requests to and that handleBatchDelete looks tasks up
   * in.
   */
  private DownloadManager2 taskManager;
  
  public DownloadTaskCreator(DownloadManager2 downloadManager)
  {
    this.taskManager = downloadManager;
  }
  
  /**
   * Returns false after a toast when storage is unavailable or free space is too low, and true
   * after filling fromSource, contentType and redirectUrl. The caller's fileName goes to
   * resolveSavePath as the base name, with the name itself guessed from the url. displayName is
   * not read.
   */
  private boolean fillTaskInfo(Context context, String fileName, String displayName, IMediaPlayer.VideoType videoType, DownloadTask task)
  {
    boolean result = false;
    if (FileUtils2.isStorageUnavailable())
    {
      Toast.makeText(context, R.string.he, 0).show();
    }
    else if (BrowserFileHelper.getFreeSpace(null) <= 10485760L)
    {
      // refuse when 10 MB or less are left
      Toast.makeText(context, R.string.nr, 0).show();
    }
    else
    {
      // The extension keeps its dot: "clip.m3u8" gives ".m3u8". A name without a dot gives null,
      // and an unknown type then falls to MP4.
      String guessedName = UrlUtils.guessFileName(task.url, null, null);
      int dotIndex = guessedName.lastIndexOf('.');
      String extension;
      if (dotIndex >= 0) {
        extension = guessedName.substring(dotIndex);
      } else {
        extension = null;
      }
      if (videoType == IMediaPlayer.VideoType.UNKNOW)
      {
        if ((extension != null) && (extension.toLowerCase().endsWith("m3u8"))) {
          videoType = IMediaPlayer.VideoType.M3U8;
        } else {
          videoType = IMediaPlayer.VideoType.MP4;
        }
      }
      task.fromSource = videoType.value();
      task.contentType = BrowserFileHelper.getCategoryDirThreePath();
      task.redirectUrl = resolveSavePath(null, task.url, fileName, task.fromSource);
      result = true;
    }
    return result;
  }
  
  /**
   * Registers a new request for url with the engine's plugin manager and returns the created
   * task's id, or -1 when nothing is created. The ticket also fills md5, which execute passes to
   * setPreferredFileName, and retryLimit becomes the cache task's thread count there.
   */
  public int startDownloadTask(Context context, String ticket, String url, String fileName, int videoTypeValue, int extraStatus, int retryLimit)
  {
    String extension = null;
    // On Wi-Fi the zip plugin session is prepared before the request is built.
    if (Apn.isWifiMode()) {
      QBZipPluginSessionManager.getInstance(BrowserEngine.getInstance().getContext()).getPluginSession(1, null).prepare();
    }
    DownloadTask task = new DownloadTask();
    task.url = url;
    task.canResume = false;
    String guessedName = UrlUtils.guessFileName(url, null, null);
    String baseName;
    // If the url's guessed name is not a video but the caller's is, the caller's name gives both
    // the base and the extension: "show.mp4" gives base "show" and extension ".mp4". Otherwise the
    // caller's name is the base and the url's guessed name supplies the extension.
    if ((!FileOpenHelper.isVideoFile(guessedName, (String)null)) && (FileOpenHelper.isVideoFile(fileName, (String)null)))
    {
      int dotIndex = fileName.lastIndexOf(".");
      if (dotIndex >= 0) {
        baseName = fileName.substring(0, dotIndex);
      } else {
        baseName = fileName;
      }
    }
    else
    {
      baseName = fileName;
      fileName = guessedName;
    }
    int dotIndex = fileName.lastIndexOf('.');
    if (dotIndex >= 0) {
      extension = fileName.substring(dotIndex);
    }
    task.fileSize = 0L;
    task.ticket = ticket;
    task.md5 = ticket;
    IMediaPlayer.VideoType videoType = IMediaPlayer.VideoType.valueOf(videoTypeValue);
    // Same inference as fillTaskInfo: an unknown type becomes M3U8 when the extension ends in m3u8
    // and MP4 otherwise, and a known type is kept.
    task.fromSource = (videoType == IMediaPlayer.VideoType.UNKNOW
        ? (extension != null) && (extension.toLowerCase().endsWith("m3u8")) ? IMediaPlayer.VideoType.M3U8
        : IMediaPlayer.VideoType.MP4 : videoType).value();
    task.contentType = BrowserFileHelper.getCategoryDirThreePath();
    // With no url, the base name is used as the save name unchanged.
    if (url == null) {
      task.redirectUrl = baseName;
    } else {
      task.redirectUrl = resolveSavePath(fileName, url, baseName, task.fromSource);
    }
    DownloadManager2 manager = BrowserEngine.getInstance().getPluginManager();
    task.scene = 2;
    task.retryLimit = retryLimit;
    // A no-op listener is attached only when no stored task has this url yet.
    if (manager.loadTaskByUrl(task.url) == null) {
      task.listener = new DownloadTask.Listener()
      {
        @Override
        public void onTaskUpdated(DownloadTask updatedTask) {}
        
        @Override
        public void onTaskEvent(DownloadTask2 eventTask) {}
      };
    }
    // The caller's status bits are OR-ed in, so bits already set stay set.
    task.status |= extraStatus;
    DownloadTask2 createdTask = manager.createDownloadTask(task);
    return createdTask != null ? createdTask.getTaskId() : -1;
  }
  
  /**
   * Turns a request into a task and OR-s bit 0x40000 plus the request's status into its flags. It
   * then lets the plugin manager check it and restore it according to restore. callback is not
   * used here.
   */
  public DownloadTask2 execute(DownloadTask task, DownloadManager2.ResultCallback callback, boolean restore)
  {
    DownloadTask2 createdTask;
    if (task.fromSource == 1)
    {
      // fromSource 1 and 0 both give a cache task and differ only in its m3u8 mode. md5 becomes
      // the preferred name and retryLimit the thread count.
      createdTask = new WonderCacheDownloadTask(true, task.url, task.redirectUrl, task.contentType, task.fileSize, task.ticket);
      ((WonderCacheDownloadTask)createdTask).setPreferredFileName(task.md5);
      ((WonderCacheDownloadTask)createdTask).setThreadCount(task.retryLimit);
    }
    else if (task.fromSource == 0)
    {
      createdTask = new WonderCacheDownloadTask(false, task.url, task.redirectUrl, task.contentType, task.fileSize, task.ticket);
      ((WonderCacheDownloadTask)createdTask).setPreferredFileName(task.md5);
      ((WonderCacheDownloadTask)createdTask).setThreadCount(task.retryLimit);
    }
    else
    {
      // The creator's own requests carry the save name in redirectUrl and the folder in contentType;
      // other requests give fileName and fileFolderPath.
      createdTask = new DownloadTask2(task.url, TextUtils.isEmpty(task.redirectUrl) ? task.fileName : task.redirectUrl,
          TextUtils.isEmpty(task.contentType) ? task.fileFolderPath : task.contentType, task.fileSize, task.ticket);
    }
    task.status |= 0x40000;
    createdTask.setFlags(createdTask.getFlags() | task.status);
    createdTask.setShowNotification(task.needNotify);
    BrowserEngine.getInstance().getPluginManager().checkAndRestoreTask(createdTask, false, restore);
    return createdTask;
  }
  
  /**
   * The type comes from videoTypeValue, or from fileName (guessed from the url when empty) if it
   * is unknown. M3U8 gives base + ".m3u8". MP4 keeps a video extension or uses ".mp4". An empty
   * base is replaced by the url's MD5: empty base with "a.flv" gives md5 + ".flv". The name is
   * finally checked against the category folder by renameFileIfExist.
   */
  public String resolveSavePath(String fileName, String url, String baseName, int videoTypeValue)
  {
    String result = null;
    if (TextUtils.isEmpty(fileName)) {
      fileName = UrlUtils.guessFileName(url, null, null);
    }
    int dotIndex = fileName.lastIndexOf('.');
    String extension;
    if (dotIndex >= 0) {
      extension = fileName.substring(dotIndex);
    } else {
      extension = null;
    }
    IMediaPlayer.VideoType videoType = IMediaPlayer.VideoType.valueOf(videoTypeValue);
    if (videoType == IMediaPlayer.VideoType.UNKNOW)
    {
      // With no extension, any "m3u8" inside the name still selects M3U8, a looser test than the
      // extension check below.
      if (extension == null)
      {
        if ((fileName != null) && (fileName.toLowerCase().contains("m3u8"))) {
          videoType = IMediaPlayer.VideoType.M3U8;
        } else {
          videoType = IMediaPlayer.VideoType.MP4;
        }
      }
      else if (extension.toLowerCase().endsWith("m3u8")) {
        videoType = IMediaPlayer.VideoType.M3U8;
      } else {
        videoType = IMediaPlayer.VideoType.MP4;
      }
    }
    String md5 = Md5Utils.getMD5(url);
    String saveDir = BrowserFileHelper.getCategoryDirThreePath();
    if (videoType == IMediaPlayer.VideoType.M3U8)
    {
      result = TextUtils.isEmpty(baseName) ? md5 + ".m3u8" : baseName + ".m3u8";
    }
    else if (videoType == IMediaPlayer.VideoType.MP4)
    {
      // A non-video extension such as ".php" is replaced, so "watch.php" with base "show" gives
      // "show.mp4".
      if ((extension == null) || (!FileOpenHelper.isVideoFile(fileName, (String)null))) {
        extension = ".mp4";
      }
      result = TextUtils.isEmpty(baseName) ? md5 + extension : baseName + extension;
    }
    return FileUtils.renameFileIfExist(saveDir, result);
  }
  
  /**
   * Lists the ".qbdltmp" temp file first. Unless tempOnly is set, it then adds the final file, the
   * hidden cache folder's config.dat, and its .ts, .qbdltmp, .m3u8, .lm3u8 and .seg files.
   * Subfolders and other files are left out, and a missing or non-directory dirPath stops after
   * the final file.
   */
  ArrayList<File> collectTempFiles(boolean tempOnly, String dirPath, String fileName, String url)
  {
    File dir = new File(dirPath);
    ArrayList<File> files = new ArrayList<>();
    File tempFile = new File(dirPath, fileName + ".qbdltmp");
    if ((tempFile != null) && (tempFile.exists())) {
      files.add(tempFile);
    }
    if (!tempOnly)
    {
      File targetFile = new File(dirPath, fileName);
      if (targetFile.exists()) {
        files.add(targetFile);
      }
      if ((dir.exists()) && (dir.isDirectory()))
      {
        // segments are cached in a hidden folder named after the url's md5
        String cacheDirPath = dirPath + "/." + Md5Utils.getMD5(url);
        File cacheDir = new File(cacheDirPath);
        if ((cacheDir.exists()) && (cacheDir.isDirectory()))
        {
          File configFile = new File(cacheDirPath, "config.dat");
          if ((configFile != null) && (configFile.exists())) {
            files.add(configFile);
          }
          File[] cachedFiles = cacheDir.listFiles();
          if (cachedFiles != null)
          {
            for (File cachedFile : cachedFiles)
            {
              if (!cachedFile.isDirectory())
              {
                String name = cachedFile.getName();
                if ((name.toLowerCase().endsWith(".ts")) || (name.toLowerCase().endsWith(".qbdltmp")) || (name.toLowerCase().endsWith(".m3u8")) || (name.toLowerCase().endsWith(".lm3u8")) || (name.toLowerCase().endsWith(".seg"))) {
                  files.add(cachedFile);
                }
              }
            }
            // The folder is added after its contents, and only when it could be listed, so
            // deleting in list order meets an empty folder.
            files.add(cacheDir);
          }
        }
      }
    }
    return files;
  }
  
  /**
   * Runs only when fillTaskInfo succeeds. The filled request then goes to the manager's internal
   * handling with false, and callback is passed on only in that case.
   */
  public void startDownload(Context context, String fileName, String displayName, int videoTypeValue, DownloadTask task, DownloadManager2.ResultCallback callback)
  {
    if (fillTaskInfo(context, fileName, displayName, IMediaPlayer.VideoType.valueOf(videoTypeValue), task)) {
      this.taskManager.handleTaskInfoInternal(task, false, callback);
    }
  }
  
  /**
   * Skips each id whose task is missing, is neither an m3u8 nor a video task, has no active player
   * for its url, or does not have status 3. The first remaining task whose file is in files shows
   * a toast naming it, and true is returned. false means none matched.
   */
  public boolean handleBatchDelete(ArrayList<Integer> taskIds, ArrayList<File> files)
  {
    for (Integer taskId : taskIds)
    {
      DownloadTask2 task = this.taskManager.loadTaskById(taskId.intValue());
      if ((task == null) || ((!task.isM3u8Task()) && (!task.isVideoFileTask()))
          || (VideoPlayerManager.getInstance().getActivePlayer(task.getDownloadUrl()) == null) || (task.getStatus() != 3)) {
        continue;
      }
      if (files.contains(DownloadManager2.getTaskFile(task)))
      {
        ToastHelper.showBottomToast(ResourceHelper.getString(R.string.wq, new Object[] { task.getFileName() }), 1);
        return true;
      }
    }
    return false;
  }
}
