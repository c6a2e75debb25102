/*
 * Downloads a video through the video engine's shared cache task instead of the plain section
 * download. start either caches downloadUrl or, when there is no url or a resniff is pending,
 * sniffs the page. SnifferCallback takes the sniffed url, rebuilds the file name with the
 * creator's resolveSavePath and then starts caching. startCacheTask joins a running cache task for
 * the same url as an extra owner, or creates one with this task as master. Engine callbacks update
 * sizes, progress and status and post state changes to the main thread; a retriable error can
 * resniff up to two times before the task fails with status 5.
 */
package com.tencent.mtt.browser.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.SettingsPaths;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.video.sniff.SniffTask;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.ISnifferObserver;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WonderCacheDownloadTask
  extends DownloadTask2
  implements IWonderCacheTaskOwner
{
  /**
   * Engine cache task this task created or joined; it stays null until startCacheTask finds a
   * video manager.
   */
  private IWonderCacheTask wonderCacheTask;
  protected int httpStatus = -1;
  /**
   * Chooses m3u8 mode (1) or plain mode (0) when the cache task is created, and flag 0x200 or
   * 0x4000.
   */
  boolean isM3u8 = false;
  private int progress = 0;
  /**
   * Time of the last posted progress notice, read by the throttle in onCacheProgress.
   */
  private long lastProgressNotifyTime = 0L;
  /**
   * Page that start sniffs when it has no usable download url; setPreferredFileName writes it.
   */
  String pageUrl = null;
  /**
   * Passed to sendSniff as its second argument.
   */
  private int threadCount = 0;
  /**
   * Resniffs started by onCacheError; once it reaches 2, further retriable errors fail the task.
   */
  private int resniffCount = 0;
  /**
   * Current sniff. Its observer is cleared under its own lock before it is replaced and on cancel,
   * so a late result is dropped.
   */
  SniffTask sniffTask = null;
  /**
   * Set by a retriable cache error. resume then asks the user first, and start sniffs instead of
   * caching directly.
   */
  boolean needResniff = false;
  protected File tempFile = null;
  /**
   * While true, startCacheTask picks a fresh name when the file already exists. resume, failure
   * and a resniff clear it so the existing file is reused.
   */
  private boolean renameIfExist = true;
  CommonDialog resniffDialog = null;
  /**
   * Posts state changes from engine callbacks to the main thread.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  
  /**
   * Each constructor records the m3u8 mode and adds flag 0x200 for m3u8 or 0x4000 otherwise to the
   * parent's flags.
   */
  public WonderCacheDownloadTask(boolean m3u8, int taskId, byte type, String url, String fileName, String fileFolderPath, long totalSize, long downloadedSize, boolean flag, String ticket, int value, boolean flag2, long time, String extra)
  {
    super(taskId, type, url, fileName, fileFolderPath, totalSize, downloadedSize, flag, ticket, value, flag2, time, extra);
    this.isM3u8 = m3u8;
    if (m3u8) {
      setFlags(getFlags() | 0x200);
    } else {
      setFlags(getFlags() | 0x4000);
    }
  }
  
  public WonderCacheDownloadTask(boolean m3u8, int taskId, String url, String fileName, String fileFolderPath, long totalSize, long downloadedSize, boolean flag, String ticket, int value, boolean flag2)
  {
    super(taskId, url, fileName, fileFolderPath, totalSize, downloadedSize, flag, ticket, value, flag2);
    this.isM3u8 = m3u8;
    if (m3u8) {
      setFlags(getFlags() | 0x200);
    } else {
      setFlags(getFlags() | 0x4000);
    }
  }
  
  public WonderCacheDownloadTask(boolean m3u8, String url, String fileName, String fileFolderPath, long totalSize, String ticket)
  {
    super(url, fileName, fileFolderPath, totalSize, ticket);
    this.isM3u8 = m3u8;
    if (m3u8) {
      setFlags(getFlags() | 0x200);
    } else {
      setFlags(getFlags() | 0x4000);
    }
  }
  
  /**
   * Creates an empty "<fileName>.qbdltmp" file if it is missing and returns false only when
   * creation throws. The File is built on the first call, so later changes to fileName keep the
   * first path.
   */
  private boolean ensureTempFile()
  {
    if (this.tempFile == null) {
      this.tempFile = new File(this.fileFolderPath, this.fileName + ".qbdltmp");
    }
    if (!this.tempFile.exists())
    {
      try
      {
        this.tempFile.createNewFile();
      }
      catch (IOException e)
      {
        return false;
      }
    }
    return true;
  }
  
  @Override
  public int getHttpStatus()
  {
    return this.httpStatus;
  }
  
  @Override
  public int getType()
  {
    return 1;
  }
  
  @Override
  public BufferPool.Buffer getBuffer()
  {
    return null;
  }
  
  /**
   * Only the first call acts. It detaches the sniff observer and stops the cache task for this
   * owner when status is 1 or 2. It cleans up in every case.
   */
  @Override
  public void cancel()
  {
    if (!this.canceled)
    {
      this.canceled = true;
      if (this.sniffTask != null) {
        synchronized (this.sniffTask)
        {
          this.sniffTask.observer = null;
        }
      }
      if ((this.status != 1) && (this.status != 2))
      {
        cleanUp();
      }
      else
      {
        if (this.wonderCacheTask != null) {
          this.wonderCacheTask.stop(this);
        }
        cleanUp();
      }
    }
  }
  
  /**
   * A canceled task only cleans up. Otherwise the existing file name is kept, and a pending
   * resniff must be confirmed in a dialog posted to the main thread before start runs.
   */
  @Override
  public void resume()
  {
    if (this.canceled)
    {
      cleanUp();
    }
    else
    {
      this.renameIfExist = false;
      if (this.needResniff)
      {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
          @Override
          public void run()
          {
            WonderCacheDownloadTask.this.showResniffDialog();
          }
        });
      }
      else
      {
        start();
      }
    }
  }
  
  /**
   * Creates the folder (one level only) if missing, then caches downloadUrl directly unless it is
   * empty or a resniff is pending. Otherwise it sniffs pageUrl, or getPageUrl() when that is
   * empty, and fails if neither exists. needResniff is cleared once the sniff is sent or has
   * failed.
   */
  @Override
  public void start()
  {
    if (!this.canceled)
    {
      File dir = new File(this.fileFolderPath);
      if (!dir.exists()) {
        dir.mkdir();
      }
      if ((!TextUtils.isEmpty(this.downloadUrl)) && (!this.needResniff))
      {
        startCacheTask();
      }
      else
      {
        String sniffUrl;
        if (!TextUtils.isEmpty(this.pageUrl)) {
          sniffUrl = this.pageUrl;
        } else {
          sniffUrl = getPageUrl();
        }
        if (!TextUtils.isEmpty(sniffUrl))
        {
          // Dropping the old observer keeps an earlier sniff's result from starting a second cache
          // task.
          if (this.sniffTask != null) {
            synchronized (this.sniffTask)
            {
              this.sniffTask.observer = null;
            }
          }
          this.sniffTask = new SniffTask(new SnifferCallback());
          this.sniffTask.sendSniff(sniffUrl, this.threadCount);
        }
        else
        {
          onDownloadFailed();
        }
        this.needResniff = false;
      }
    }
  }
  
  /** The scheduler's turn runs the video through the engine's cache, not the plain sections. */
  @Override
  public void startTask()
  {
    start();
  }

  @Override
  public void onStartNotify() {}
  
  @Override
  public int getProgress()
  {
    return this.progress;
  }
  
  @Override
  public long getDownloadedSize()
  {
    return this.downloadedSize;
  }
  
  @Override
  public void updateCostTime()
  {
    if (this.wonderCacheTask != null) {
      this.wonderCacheTask.updateCostTime();
    }
  }
  
  @Override
  public void setBuffer(BufferPool.Buffer buffer) {}
  
  /**
   * Dismisses any dialog still showing before building a new one, so two prompts never stack. View
   * ids 100 and 101 are the first and second buttons.
   */
  void showResniffDialog()
  {
    if ((this.resniffDialog != null) && (this.resniffDialog.isShowing())) {
      this.resniffDialog.dismiss();
    }
    DialogBuilder builder = new DialogBuilder();
    builder.setButton1(ResourceHelper.getStringById(R.string.og), CommonDialog.ButtonType.GREEN);
    builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
    this.resniffDialog = builder.build();
    this.resniffDialog.addCenteredText(ResourceHelper.getStringById(R.string.video_download_resniff), true);
    this.resniffDialog.setClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        WonderCacheDownloadTask.this.resniffDialog.dismiss();
        switch (view.getId())
        {
        // first button: sniff again and restart
        case 100: 
          WonderCacheDownloadTask.this.start();
          break;
        // second button: drop the task
        case 101: 
          {
            WonderCacheDownloadTask.this.needResniff = false;
            DownloadManager2 manager = BrowserEngine.getInstance().getPluginManager();
            // The task is removed by id and the manager announces the change for it.
            manager.deleteTask(WonderCacheDownloadTask.this.getTaskId());
            manager.notifyTaskEvent(WonderCacheDownloadTask.this);
            break;
          }
        default: 
          break;
        }
      }
    });
    this.resniffDialog.show();
  }
  
  /**
   * Moves to status 5 once, deleting the partial final file and notifying. Later calls while
   * already at 5 do nothing.
   */
  protected void onDownloadFailed()
  {
    this.renameIfExist = false;
    if (this.status != 5)
    {
      this.status = 5;
      File file = new File(this.fileFolderPath, this.fileName);
      if (file.exists()) {
        file.delete();
      }
      notifyStateChanged();
    }
  }
  
  /**
   * Returns true when there is nothing to delete.
   */
  boolean deleteTempFile()
  {
    return (this.tempFile != null) && (this.tempFile.exists()) ? this.tempFile.delete() : true;
  }
  
  /**
   * The engine's cache manager is locked, so two tasks for the same url cannot both create a cache
   * task. With no video manager nothing starts and the status stays as it was.
   */
  void startCacheTask()
  {
    // An existing "a.mp4" makes renameFileIfExist return a different free name on a first start.
    if (this.renameIfExist) {
      this.fileName = FileUtils.renameFileIfExist(this.fileFolderPath, this.fileName);
    }
    ensureTempFile();
    IQbVideoManager manager = VideoPlayerManager.getInstance().getQbVideoManager();
    if (manager != null)
    {
      IWonderCacheTaskMgr wonderCacheMgr = manager.getWonderCacheMgr();
      synchronized (wonderCacheMgr)
      {
        this.wonderCacheTask = wonderCacheMgr.findWonderCacheTask(this.downloadUrl);
        if (this.wonderCacheTask == null)
        {
          this.wonderCacheTask = wonderCacheMgr.createCacheTask(this.downloadUrl, this.fileName, this.fileFolderPath, this.isM3u8 ? 1 : 0);
          wonderCacheMgr.putCacheTask(this.downloadUrl, this.wonderCacheTask);
          this.wonderCacheTask.setAsMaster(this);
          this.wonderCacheTask.start();
        }
        else
        {
          // join the cache task that is already running for this url
          this.wonderCacheTask.addOwner(this);
          this.wonderCacheTask.setFinalCacheFile(this.fileName);
          // A joining owner missed the earlier callbacks, so it gets the current info and progress
          // now, with speed given as -1.
          onCacheInfo(this.wonderCacheTask);
          onCacheProgress(this.wonderCacheTask, this.wonderCacheTask.getProgress(), this.wonderCacheTask.getDownloadedSize(), -1);
        }
      }
    }
  }
  
  @Override
  public boolean canMemoryCache()
  {
    return false;
  }
  
  @Override
  public final int getPriority()
  {
    return 0;
  }
  
  @Override
  public boolean getPrivateBrowsing(String url)
  {
    return false;
  }
  
  @Override
  public String getUA()
  {
    return SettingsPaths.getUserAgent();
  }
  
  public void setThreadCount(int count)
  {
    this.threadCount = count;
  }
  
  /**
   * For a finished task (status 3) the file on disk is renamed as well. Before that only the field
   * changes. The notification is refreshed when one exists.
   */
  @Override
  public void setFileName(String fileName)
  {
    if (this.status == 3)
    {
      File oldFile = new File(this.fileFolderPath, this.fileName);
      File newFile = new File(this.fileFolderPath, fileName);
      if ((oldFile != null) && (oldFile.exists())) {
        oldFile.renameTo(newFile);
      }
    }
    this.fileName = fileName;
    if (this.notificationInfo != null) {
      updateNotification(this.notificationInfo);
    }
  }
  
  /**
   * The value is kept as pageUrl, the page that start sniffs when it has no download url.
   */
  public void setPreferredFileName(String name)
  {
    this.pageUrl = name;
  }
  
  /**
   * Ignored unless the engine reports finished and the task is not yet complete. Sizes are stored
   * at once, but status 3 is set on the main thread only when something arrived and it equals the
   * total. 0 of 0 or 900 of 1000 leaves the status as it was.
   */
  @Override
  public void onCacheCompletion(IWonderCacheTask task, long downloadedSize, long totalSize, boolean finished)
  {
    if ((finished) && (this.status != 3))
    {
      this.totalSize = totalSize;
      this.downloadedSize = downloadedSize;
      if ((downloadedSize != 0L) && (downloadedSize == totalSize)) {
        this.mainHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            WonderCacheDownloadTask.this.status = 3;
            WonderCacheDownloadTask.this.notifyStateChanged();
            if (WonderCacheDownloadTask.this.wonderCacheTask != null) {
              WonderCacheDownloadTask.this.wonderCacheTask.stop(WonderCacheDownloadTask.this);
            }
            WonderCacheDownloadTask.this.deleteTempFile();
          }
        });
      }
    }
  }
  
  /**
   * The cost time is recorded on the calling thread, and everything else runs on the main thread
   * after the cache task is stopped for this owner. Codes 6, 3 and 14, with the network up and
   * retries enabled, mark the task for resniff.
   */
  @Override
  public void onCacheError(IWonderCacheTask task, final int code, final String message)
  {
    this.costTime = task.getCostTime();
    this.mainHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        if (WonderCacheDownloadTask.this.wonderCacheTask != null) {
          WonderCacheDownloadTask.this.wonderCacheTask.stop(WonderCacheDownloadTask.this);
        }
        if ((Apn.isNetworkConnected()) && (WonderCacheDownloadTask.this.retryEnabled) && ((code == 6) || (code == 3) || (code == 14)))
        {
          WonderCacheDownloadTask.this.needResniff = true;
          // nothing downloaded yet: sniff again, at most twice
          if ((WonderCacheDownloadTask.this.downloadedSize == 0L) && (WonderCacheDownloadTask.this.resniffCount < 2))
          {
            WonderCacheDownloadTask.this.renameIfExist = false;
            WonderCacheDownloadTask.this.start();
            // The count rises after start. A third retriable error with nothing downloaded finds
            // it at 2 and fails.
            WonderCacheDownloadTask.this.resniffCount++;
            return;
          }
        }
        // Reached for any other error and for a retriable one after data arrived. needResniff
        // stays set, so a later resume asks the user.
        WonderCacheDownloadTask.this.errorCode = code;
        WonderCacheDownloadTask.this.errorMessage = message;
        WonderCacheDownloadTask.this.onDownloadFailed();
      }
    });
  }
  
  /**
   * Copies content length, HTTP status and resume support from the engine. startCacheTask also
   * calls it directly for a joining owner.
   */
  @Override
  public void onCacheInfo(IWonderCacheTask task)
  {
    this.totalSize = task.getContentLength();
    this.httpStatus = task.getHttpStatus();
    this.supportResume = task.isSupportResume();
  }
  
  /**
   * Progress and size are stored on every call until completion, but a notice is posted only more
   * than a second after the previous one. The posted step only moves status 1 or 2 to 2, so a task
   * that is complete or failed by then keeps its state.
   */
  @Override
  public void onCacheProgress(IWonderCacheTask task, int progress, long downloadedSize, int speed)
  {
    if (this.status != 3)
    {
      this.progress = progress;
      this.downloadedSize = downloadedSize;
      long currentTimeMillis = System.currentTimeMillis();
      // notify at most once per second
      if ((!this.canceled) && (currentTimeMillis - this.lastProgressNotifyTime > 1000L))
      {
        this.lastProgressNotifyTime = currentTimeMillis;
        this.mainHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            if ((WonderCacheDownloadTask.this.status == 1) || (WonderCacheDownloadTask.this.status == 2))
            {
              WonderCacheDownloadTask.this.status = 2;
              WonderCacheDownloadTask.this.notifyStateChanged();
            }
          }
        });
      }
    }
  }
  
  @Override
  public void setNeedUpdate(boolean needUpdate)
  {
    this.needUpdate = needUpdate;
  }
  
  /**
   * Parallel download is allowed only on Wi-Fi.
   */
  @Override
  public final boolean supportParallelDownload()
  {
    return Apn.isWifiMode();
  }
  
  /**
   * Takes urls[index] as the video url, or null when urls is null or the index is negative. An
   * empty result fails the task with code 16 if the network is up and 3 if not.
   */
  public class SnifferCallback
    implements ISnifferObserver
  {
    @Override
    public void onSniffCompleted(List<String> urls, int index, int count, String title, String extra)
    {
      if (!WonderCacheDownloadTask.this.canceled)
      {
        String videoUrl;
        if ((urls != null) && (index >= 0)) {
          videoUrl = urls.get(index);
        } else {
          videoUrl = null;
        }
        if (!TextUtils.isEmpty(videoUrl))
        {
          if ((!TextUtils.isEmpty(WonderCacheDownloadTask.this.downloadUrl)) && (!WonderCacheDownloadTask.this.downloadUrl.equals(videoUrl)))
          {
            // the video url changed: drop the cache of the old one
            File oldCacheDir = new File(WonderCacheDownloadTask.this.fileFolderPath, "." + Md5Utils.getMD5(WonderCacheDownloadTask.this.downloadUrl));
            WonderCacheDownloadTask.this.downloadUrl = videoUrl;
            IQbVideoManager manager = VideoPlayerManager.getInstance().getQbVideoManager();
            if (manager != null) {
              manager.getWonderCacheMgr().clearDir(oldCacheDir.getAbsolutePath());
            }
            WonderCacheDownloadTask.this.deleteTempFile();
          }
          else
          {
            WonderCacheDownloadTask.this.downloadUrl = videoUrl;
          }
          // The old extension is removed so resolveSavePath can choose one for the new url:
          // "show.mp4" becomes base "show" and then "show.m3u8" if the new url ends in m3u8. A
          // leading dot stays, since only an index above 0 is cut.
          if (!TextUtils.isEmpty(WonderCacheDownloadTask.this.fileName))
          {
            int dotIndex = WonderCacheDownloadTask.this.fileName.lastIndexOf(".");
            if (dotIndex > 0) {
              WonderCacheDownloadTask.this.fileName = WonderCacheDownloadTask.this.fileName.substring(0, dotIndex);
            }
          }
          // The task is saved while fileName holds the base name, before the new name is chosen.
          BrowserEngine.getInstance().getPluginManager().updateTaskInDb(WonderCacheDownloadTask.this);
          WonderCacheDownloadTask.this.fileName = BrowserEngine.getInstance().getPluginManager().getTaskExecutor()
              .resolveSavePath(null, WonderCacheDownloadTask.this.downloadUrl, WonderCacheDownloadTask.this.fileName, IMediaPlayer.VideoType.UNKNOW.value());
          // The m3u8 mode now follows the new name. The matching flag is OR-ed in, and the other
          // one is not cleared.
          WonderCacheDownloadTask.this.isM3u8 = WonderCacheDownloadTask.this.fileName.endsWith(".m3u8");
          if (WonderCacheDownloadTask.this.isM3u8) {
            WonderCacheDownloadTask.this.setFlags(WonderCacheDownloadTask.this.getFlags() | 0x200);
          } else {
            WonderCacheDownloadTask.this.setFlags(WonderCacheDownloadTask.this.getFlags() | 0x4000);
          }
          WonderCacheDownloadTask.this.setChanged(true);
          // startCacheTask may rename once more if renameIfExist is still set.
          WonderCacheDownloadTask.this.startCacheTask();
        }
        else
        {
          WonderCacheDownloadTask.this.errorCode = Apn.isNetworkConnected() ? 16 : 3;
          WonderCacheDownloadTask.this.onDownloadFailed();
        }
      }
    }
  }
}
