/*
 * Drives one file download from a queued task through a parallel, section-by-section transfer to a
 * final status. start() clears the error state and hands the task to its manager's queue, and the
 * scheduler thread then calls run(). startTask plans or reloads the sections, opens the output
 * file, starts one thread per unfinished section worker and joins them all before finishRun picks
 * the end status. Workers send the buffers they read to enqueueBuffer, which writes them under the
 * task's monitor and recounts downloadedSize from each section's write position. Workers report
 * progress through onProgress, which saves the section record and notifies the manager at a
 * limited rate, while pause() and cancel() set volatile flags and cancel the workers.
 */
package com.tencent.mtt.browser.download;

import android.app.Notification;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A running download: one row of the download table. run() splits the file into sections
 * (SectionFileStore, kept in a hidden file beside the download so a task resumes where it
 * stopped), runs one DownloadTask3 per unfinished section and writes the buffers they hand back.
 * Status: 0 queued, 1 connecting, 2 downloading, 3 done, 4 cancelled, 5 failed, 6 paused,
 * 7 waiting for wifi.
 */
public class DownloadTask2 extends NetTask implements TaskListener, Runnable
{
  /**
   * Each flag is a distinct single bit, so several combine with OR in the flag field and are
   * tested with hasFlag.
   */
  public static final int FLAG_BT = 0x1000000;
  public static final int FLAG_VIDEO = 0x40000;
  public static final int FLAG_M3U8 = 0x200;
  public static final int FLAG_WONDER = 0x4000;
  public static final int FLAG_HIDDEN = 0x20;
  public static final int FLAG_DIRECTORY = 0x10000000;
  public static final int FLAG_SEED = 0x2000000;
  public static final int FLAG_POST_PROCESS = 0x800;

  public int taskId = -1;
  public String url;
  protected String downloadUrl;
  protected String redirectUrl;
  protected String backupUrl;
  public String fileName;
  public String fileFolderPath;
  public String filePath;
  protected String displayName;
  protected long totalSize;
  public long downloadedSize;
  /**
   * Volatile so that writes made on the download thread are seen by any other thread calling the
   * status getters.
   */
  public volatile byte status;
  public int flag;
  public int errorCode;
  protected String errorMessage;
  protected int statusCode;
  protected long costTime;
  protected boolean supportResume = true;
  protected boolean canceled;
  /**
   * Set by pause() and cancel() on the caller's thread and read by the running download thread,
   * which is why it is volatile.
   */
  protected volatile boolean stopped;
  protected boolean hidden;
  protected boolean needUpdate;
  protected boolean retryEnabled = true;
  protected String referer;
  protected boolean hasReferer;
  protected String extraInfo;
  protected String etag;
  protected String signMd5;
  protected String versionName;
  protected String webUrl;
  protected String webTitle;
  /**
   * The retry count is kept as a string and starts at "0".
   */
  protected String retryCount = "0";
  protected long createTime = System.currentTimeMillis();
  protected long doneTime;
  protected long extFlag;
  /**
   * Used as the section count only when the size is known and ranges are allowed; startTask clamps
   * it to at least 1.
   */
  protected int threadCount = 1;
  protected int episodeId = -1;
  protected int notifyType;
  protected boolean background;
  protected boolean wifiOnly;
  protected boolean silent;
  protected boolean disabled;
  protected boolean installed;
  protected boolean installing;
  protected boolean needRestart;
  protected boolean pending;
  protected boolean retryFlag;
  protected boolean packTask;
  protected boolean internalTask;
  protected boolean forUpgrade;
  protected boolean showInList = true;
  protected boolean showNotification = true;
  protected boolean noRangeSupport;
  protected boolean extraFlag;
  protected boolean changed;
  protected boolean finished;
  protected byte[] postData;
  protected String packData;
  protected int downloadOption;
  protected Bitmap icon;
  protected Notification notificationInfo;
  protected DownloadManager2 manager;
  /** 0 not yet taken by the scheduler, 1 given a thread, 2 running. */
  public volatile int scheduleState = 0;

  /**
   * Bytes per second, recomputed by onProgress over windows of at least one second.
   */
  private float speed;
  private long lastSpeedTime;
  private long lastSpeedSize;
  private long lastNotifyTime;
  /**
   * The section plan for the current run; it stays null until startTask first runs.
   */
  private SectionFileStore store;
  /**
   * Guarded by the task's monitor because worker threads write through it while closeOutput may
   * close it.
   */
  private RandomAccessFile output;
  /**
   * Holds the workers that failed in this run, or the task itself after a write error; it is
   * guarded by its own monitor and cleared by start and resetState.
   */
  private final Set<NetTask> failedWorkers = new HashSet<NetTask>();
  /**
   * Each index matches a section index; slots for sections that were already complete stay null.
   */
  private DownloadTask3[] workers;

  /**
   * Restores a stored row: it runs the other constructor first, and the stored status then
   * replaces the paused default.
   */
  public DownloadTask2(int taskId, byte status, String url, String fileName, String fileFolderPath, long totalSize,
      long downloadedSize, boolean supportResume, String referer, int flags, boolean paused, long costTime, String etag)
  {
    this(taskId, url, fileName, fileFolderPath, totalSize, downloadedSize, supportResume, referer, flags, paused);
    this.status = status;
    this.costTime = costTime;
    this.etag = etag;
  }

  /**
   * When paused is true, status is set to 6; otherwise it keeps its default of 0, which means
   * queued.
   */
  public DownloadTask2(int taskId, String url, String fileName, String fileFolderPath, long totalSize,
      long downloadedSize, boolean supportResume, String referer, int flags, boolean paused)
  {
    this(url, fileName, fileFolderPath, totalSize, referer);
    this.taskId = taskId;
    this.downloadedSize = downloadedSize;
    this.supportResume = supportResume;
    this.flag = flags;
    if (paused)
      this.status = 6;
  }

  /**
   * A folder that is not an absolute path (some callers hand over a content type here) falls back
   * to the download folder.
   */
  public DownloadTask2(String url, String fileName, String fileFolderPath, long totalSize, String referer)
  {
    this.url = url;
    this.downloadUrl = url;
    // An empty or null name is replaced by one derived from the URL.
    this.fileName = TextUtils.isEmpty(fileName) ? guessFileName(url) : fileName;
    this.fileFolderPath = (fileFolderPath != null && fileFolderPath.startsWith("/")) ? fileFolderPath
        : DownloadManager2.getDefaultFolder();
    // This value is cached; getFilePath instead rebuilds the path from the folder and name on
    // every call.
    this.filePath = new File(this.fileFolderPath, this.fileName).getAbsolutePath();
    this.totalSize = totalSize;
    this.referer = referer;
  }

  /**
   * The file name comes before the URL here, the reverse of the five-argument constructor; the
   * null folder selects the default folder.
   */
  public DownloadTask2(String fileName, String url, long totalSize, String referer)
  {
    this(url, fileName, null, totalSize, referer);
  }

  static String guessFileName(String url)
  {
    if (TextUtils.isEmpty(url))
      return "download";
    String path = url;
    int q = path.indexOf('?');
    if (q >= 0)
      path = path.substring(0, q);
    int slash = path.lastIndexOf('/');
    String name = slash >= 0 ? path.substring(slash + 1) : path;
    return TextUtils.isEmpty(name) ? "download" : name;
  }

  // ---- the download itself ----

  /** Runs the download on the calling (scheduler) thread until it ends, pauses or fails. */
  @Override
  public void run()
  {
    // A task cancelled or paused before the scheduler reaches it does nothing, and scheduleState
    // is left as it was.
    if (canceled || stopped)
      return;
    scheduleState = 2;
    startTask();
  }

  public void startTask()
  {
    status = 1;
    notifyStateChanged();
    File folder = new File(fileFolderPath);
    // The result of mkdirs is not checked; if the folder cannot be made, opening the file below
    // throws and the task fails with code 7.
    if (!folder.exists())
      folder.mkdirs();
    store = new SectionFileStore();
    // Example: with threadCount 3 and a known size on a resumable server there are 3 sections;
    // with an unknown size there is always 1.
    int sections = totalSize > 0 && supportResume && !noRangeSupport ? Math.max(1, threadCount) : 1;
    // Because && short-circuits, tryLoad runs only when bytes were already downloaded, the size is
    // known and resuming is supported.
    boolean resumed = downloadedSize > 0 && totalSize > 0 && supportResume
        && store.tryLoad(fileFolderPath, fileName, totalSize, sections);
    if (!resumed)
    {
      store.reset(false);
      store.setFileLocation(fileFolderPath, fileName);
      // Example: 1000 bytes in 3 sections gives part 333 and ranges 0-332, 333-665 and 666-999, so
      // the last section takes the remainder; an unknown size gives one open-ended section, 0 to
      // -1.
      long part = totalSize > 0 ? totalSize / sections : -1;
      for (int i = 0; i < sections; i++)
      {
        SectionFileStore.Section section = store.createSection(i);
        section.startPos = part > 0 ? i * part : 0;
        section.currentPos = section.startPos;
        section.setEndPos(totalSize > 0 ? (i == sections - 1 ? totalSize - 1 : (i + 1) * part - 1) : -1);
      }
      // A fresh plan starts from byte 0, so any earlier count no longer applies.
      downloadedSize = 0;
    }
    try
    {
      // Mode "rw" creates the file if it is absent and keeps existing bytes, so resumed sections
      // write into the data already there.
      output = new RandomAccessFile(new File(fileFolderPath, fileName), "rw");
    }
    catch (IOException e)
    {
      // Code 7 is the code isLowSpaceFailure checks for.
      fail(7, e.getMessage());
      return;
    }
    status = 2;
    notifyStateChanged();
    long started = System.currentTimeMillis();
    // One pool is shared by all workers; enqueueBuffer returns every buffer to it.
    BufferPool pool = new BufferPool();
    workers = new DownloadTask3[store.getSectionCount()];
    Thread[] threads = new Thread[workers.length];
    for (int i = 0; i < workers.length; i++)
    {
      SectionFileStore.Section section = store.getSection(i);
      // The section resumes after its last written byte; for example, startPos 333 with writePos
      // 100 continues at 433.
      section.currentPos = section.startPos + section.writePos;
      // A section whose bounded range is already written is skipped, and its worker and thread
      // slots stay null; an open-ended section (end -1) is never skipped.
      if (section.getEndPos() >= 0 && section.currentPos > section.getEndPos())
        continue;
      final DownloadTask3 worker = DownloadTask3.create(this, section, i, pool);
      workers[i] = worker;
      threads[i] = new Thread(new Runnable()
      {
        @Override
        public void run()
        {
          worker.run();
        }
      }, "download_section_" + i);
      threads[i].start();
    }
    // The scheduler thread blocks here until every section thread ends; once an interrupt restores
    // the flag, each later join throws at once, so the loop stops waiting.
    for (Thread t : threads)
    {
      if (t == null)
        continue;
      try
      {
        t.join();
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
    // The time is added to the stored total, so costTime grows across paused and resumed runs.
    costTime += System.currentTimeMillis() - started;
    // The file handle is released before finishRun reports the end status.
    closeOutput();
    finishRun();
  }

  /**
   * Checks run in a fixed order: cancel comes before pause, pause before failure, and failure
   * before success. Only the pause and failure paths save the section record so that a later run
   * can resume.
   */
  private void finishRun()
  {
    if (canceled)
    {
      status = 4;
      notifyStateChanged();
      return;
    }
    if (stopped)
    {
      store.save(totalSize, store.getSectionCount());
      status = 6;
      notifyStateChanged();
      return;
    }
    boolean failed;
    synchronized (failedWorkers)
    {
      failed = !failedWorkers.isEmpty();
    }
    // A known size that was not fully reached counts as a failure even when no worker reported
    // one; code 6 is used when nothing set a code.
    if (failed || (totalSize > 0 && downloadedSize < totalSize))
    {
      store.save(totalSize, store.getSectionCount());
      fail(errorCode != 0 ? errorCode : 6, errorMessage);
      return;
    }
    // With an unknown size, the bytes actually written become the total.
    if (totalSize <= 0)
      totalSize = downloadedSize;
    // Success calls the same reset(true) that cleanUp uses to drop the section record.
    store.reset(true);
    doneTime = System.currentTimeMillis();
    status = 3;
    notifyStateChanged();
  }

  /**
   * Used when the output cannot be opened and when finishRun finds a failure; it closes the file
   * before reporting status 5.
   */
  private void fail(int code, String message)
  {
    errorCode = code;
    errorMessage = message;
    closeOutput();
    status = 5;
    notifyStateChanged();
  }

  /**
   * The close runs under the same monitor as enqueueBuffer, so it never happens mid-write. Setting
   * output to null makes later buffers get dropped and makes a second close do nothing.
   */
  private void closeOutput()
  {
    synchronized (this)
    {
      if (output != null)
      {
        try
        {
          output.close();
        }
        catch (IOException e)
        {
        }
        output = null;
      }
    }
  }

  /** Writes a buffer that a section worker read; timestamp holds its offset in the file. */
  public void enqueueBuffer(BufferPool.Buffer buffer)
  {
    if (buffer == null)
      return;
    try
    {
      synchronized (this)
      {
        if (output != null && buffer.length > 0)
        {
          output.seek(buffer.timestamp);
          output.write(buffer.data, 0, buffer.length);
          SectionFileStore.Section section = store == null ? null : store.getSection(buffer.end);
          if (section != null)
          {
            section.writePos = buffer.timestamp + buffer.length - section.startPos;
          }
          downloadedSize = sumWritten();
        }
      }
    }
    catch (IOException e)
    {
      // The task adds itself to failedWorkers so finishRun reports failure, and every worker is
      // cancelled.
      errorCode = 7;
      errorMessage = e.getMessage();
      synchronized (failedWorkers)
      {
        failedWorkers.add(this);
      }
      stopWorkers();
    }
    finally
    {
      // The buffer returns to the pool on every path, including null output, zero length and a
      // write error.
      BufferPool.recycle(buffer);
    }
  }

  /**
   * Adds each section's writePos, the bytes written from its start; it is called under the task's
   * monitor in enqueueBuffer.
   */
  private long sumWritten()
  {
    long sum = 0;
    for (int i = 0; i < store.getSectionCount(); i++)
    {
      SectionFileStore.Section section = store.getSection(i);
      if (section != null)
        sum += section.writePos;
    }
    return sum;
  }

  /**
   * Widens the length and forwards it to the long overload.
   */
  public void onProgress(int threadIndex, long position, int length)
  {
    onProgress(threadIndex, position, (long) length);
  }

  /** Progress of a section worker: updates the speed and tells listeners at most twice a second. */
  public void onProgress(int threadIndex, long position, long length)
  {
    long now = System.currentTimeMillis();
    if (now - lastSpeedTime >= 1000)
    {
      if (lastSpeedTime > 0)
        speed = (downloadedSize - lastSpeedSize) * 1000f / (now - lastSpeedTime);
      lastSpeedTime = now;
      lastSpeedSize = downloadedSize;
    }
    if (now - lastNotifyTime >= 500)
    {
      lastNotifyTime = now;
      if (store != null)
        store.save(totalSize, store.getSectionCount());
      notifyStateChanged();
    }
  }

  /** A worker's response: accepted while the task runs. */
  public boolean handleResponse(DownloadTask3 worker, Object response)
  {
    // Returns false once the task has been cancelled or paused.
    return !canceled && !stopped;
  }

  private void stopWorkers()
  {
    // The array is read into a local, and null slots for skipped sections are passed over.
    DownloadTask3[] current = workers;
    if (current != null)
    {
      for (DownloadTask3 w : current)
      {
        if (w != null)
          w.cancel();
      }
    }
  }

  // ---- section worker events ----

  @Override
  public void onTaskCreated(NetTask task)
  {
  }

  @Override
  public void onTaskStarted(NetTask task)
  {
  }

  @Override
  public void onTaskProgress(NetTask task)
  {
  }

  @Override
  public void onTaskCompleted(NetTask task)
  {
  }

  /**
   * The failing worker is recorded for finishRun, and its error code replaces the task's, so the
   * last worker to fail sets the code.
   */
  @Override
  public void onTaskFailed(NetTask task)
  {
    synchronized (failedWorkers)
    {
      failedWorkers.add(task);
    }
    if (task instanceof DownloadTask3)
      errorCode = ((DownloadTask3) task).getErrorCode();
  }

  @Override
  public void onTaskExtEvent(NetTask task)
  {
  }

  // ---- control ----

  public void start()
  {
    start(true);
  }

  /**
   * Clears the state of the last run and queues the task with the manager, if there is one;
   * scheduleState is left as it was, unlike in resetState.
   */
  public void start(boolean notify)
  {
    canceled = false;
    stopped = false;
    errorCode = 0;
    errorMessage = null;
    synchronized (failedWorkers)
    {
      failedWorkers.clear();
    }
    status = 0;
    if (notify)
      notifyStateChanged();
    if (manager != null)
      manager.enqueue(this);
  }

  /**
   * A finished or failed status is kept; a running download thread also sets 6 in finishRun, after
   * saving the section record.
   */
  public void pause()
  {
    stopped = true;
    stopWorkers();
    if (status != 3 && status != 5)
    {
      status = 6;
      notifyStateChanged();
    }
  }

  public void resume()
  {
    start();
  }

  /**
   * Repeat calls return early; status 4 is set only by finishRun when a run ends.
   */
  public void cancel()
  {
    if (canceled)
      return;
    canceled = true;
    stopped = true;
    stopWorkers();
  }

  /** Drops the partial file and the section record. */
  public void cleanUp()
  {
    cancel();
    closeOutput();
    if (status != 3)
    {
      new File(fileFolderPath, fileName).delete();
      SectionFileStore s = new SectionFileStore();
      s.setFileLocation(fileFolderPath, fileName);
      s.reset(true);
    }
  }

  public void cleanup()
  {
    cleanUp();
  }

  /**
   * Also sets scheduleState back to 0 so the scheduler can take the task again; it does not
   * enqueue it.
   */
  public void resetState()
  {
    canceled = false;
    stopped = false;
    errorCode = 0;
    errorMessage = null;
    status = 0;
    scheduleState = 0;
    synchronized (failedWorkers)
    {
      failedWorkers.clear();
    }
  }

  public void resetForRetry()
  {
    resetState();
    retryFlag = true;
  }

  /**
   * The waiting-for-wifi status 7 survives being queued; any other status becomes 0.
   */
  public void onEnqueued()
  {
    scheduleState = 0;
    if (status != 7)
      status = 0;
    notifyStateChanged();
  }

  /**
   * Clearing wifi-only makes shouldWait false, and clearing background makes isHighPriority true,
   * before the task restarts.
   */
  public void performWaitingAction()
  {
    setWifiOnly(false);
    setBackground(false);
    start();
  }

  public void onIdle()
  {
  }

  public void onRemoved()
  {
  }

  public void onStartNotify()
  {
  }

  public void updateCostTime()
  {
  }

  public void markHidden(boolean hidden)
  {
    this.hidden = hidden;
  }

  /**
   * Does nothing when no manager is attached.
   */
  public void notifyStateChanged()
  {
    if (manager != null)
      manager.onTaskStateChanged(this);
  }

  /**
   * Checks only the hidden field set by markHidden, not FLAG_HIDDEN, which isHidden also counts.
   */
  public void updateNotification(Notification info)
  {
    if (showNotification && !hidden)
      DownloadNotifier.showProgressNotification(this);
  }

  // ---- plain state ----

  public int getTaskId() { return taskId; }
  public void setTaskId(int id) { this.taskId = id; }
  public int getTaskType() { return 0; }
  public int getType() { return 0; }
  /**
   * A BT flag gives 3; otherwise a resumable task gives 1 and any other gives 2.
   */
  public int getDownloadType() { return hasFlag(FLAG_BT) ? 3 : (supportResume ? 1 : 2); }
  public String getUrl() { return url; }
  public String getTaskUrl() { return url; }
  public String getOriginalUrl() { return url; }
  public String getDownloadUrl() { return downloadUrl; }
  /**
   * A redirect URL, once set, is preferred over the download URL.
   */
  public String getRealUrl() { return TextUtils.isEmpty(redirectUrl) ? downloadUrl : redirectUrl; }
  public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
  public String getBackupUrl() { return backupUrl; }
  public String getReferer() { return referer; }
  public void setReferer(String referer) { this.referer = referer; }
  public void setHasReferer(boolean has) { this.hasReferer = has; }
  public String getWebUrl() { return webUrl; }
  public String getPageUrl() { return webUrl; }
  public String getWebTitle() { return webTitle; }
  public String getFileName() { return fileName; }
  public String getTaskName() { return TextUtils.isEmpty(displayName) ? fileName : displayName; }
  public String getDisplayName() { return displayName; }
  public void setDisplayName(String name) { this.displayName = name; }

  public void setFileName(String fileName)
  {
    this.fileName = fileName;
    this.filePath = new File(fileFolderPath, fileName).getAbsolutePath();
  }

  public String getFileFolderPath() { return fileFolderPath; }
  public String getFileDir() { return fileFolderPath; }
  public String getParentPath() { return fileFolderPath; }
  public String getSavePath() { return fileFolderPath; }
  /**
   * Rebuilt from the folder and name on each call, so a changed folder is reflected here.
   */
  public String getFilePath() { return new File(fileFolderPath, fileName).getAbsolutePath(); }

  /**
   * Example: "Movie.MP4" gives "mp4"; a name with no dot, or ending in a dot, gives "".
   */
  public String getExtension()
  {
    int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
    return dot >= 0 ? fileName.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
  }

  public long getTotalSize() { return totalSize; }
  public long getFileSize() { return totalSize; }
  public long getMaxLength() { return totalSize; }
  public long getDownloadedSize() { return downloadedSize; }
  /**
   * Never negative; for example, an unknown size of -1 gives 0.
   */
  public long getRequiredSize() { return Math.max(0, totalSize - downloadedSize); }
  /**
   * Reports 0 unless the status is 2, downloading.
   */
  public float getSpeed() { return status == 2 ? speed : 0f; }
  public float getDownloadSpeed() { return getSpeed(); }
  public long getStartTime() { return createTime; }
  public long getDoneTime() { return doneTime; }
  public long getCostTime() { return costTime; }

  public void setTimes(long created, long done)
  {
    this.createTime = created;
    this.doneTime = done;
  }
  public long getPostProcessTime() { return hasFlag(FLAG_POST_PROCESS) ? costTime : 0; }
  public int getThreadCount() { return threadCount; }
  public int getHttpStatus() { return statusCode; }
  public int getCacheKey() { return taskId; }
  public String getStoredEtag() { return etag; }
  public String getSignMd5() { return signMd5; }
  public String getVersionName() { return versionName; }
  public int getEpisodeId() { return episodeId; }
  public String getRetryCount() { return retryCount; }
  public void setRetryCount(String count) { this.retryCount = count; }
  public byte[] getPostData() { return postData; }
  public boolean isPostRequest() { return postData != null; }
  public Bitmap getIcon() { return icon; }
  public void setIcon(Bitmap icon) { this.icon = icon; }
  public Bitmap getThumbnail() { return icon; }
  public BufferPool.Buffer getBuffer() { return null; }
  public void setBuffer(BufferPool.Buffer buffer) { }
  public DownloadTask2 getTask() { return this; }

  /** Per mille of the file; an unknown size creeps up to 950 (DownloadNotifier.calcPermille). */
  public int getProgress()
  {
    // A completed task always reports 1000, whatever the sizes.
    return status == 3 ? 1000 : DownloadNotifier.calcPermille(downloadedSize, totalSize);
  }

  /**
   * Example: 250 of 1000 bytes gives 25; the multiplication is done in long, and an unknown size
   * gives 0.
   */
  public int getProgressPercent() { return totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0; }
  public boolean hasProgressPercent() { return totalSize > 0; }
  public boolean isPercentProgress() { return totalSize > 0; }
  public String getProgressText() { return getProgressPercent() + "%"; }

  /**
   * Every other status shows the percentage, for example "25%".
   */
  public String getStatusText()
  {
    switch (status)
    {
    case 3: return "completed";
    case 5: return "failed";
    case 6: return "paused";
    default: return getProgressText();
    }
  }

  public byte getStatus() { return status; }
  public int getState() { return status; }
  public int getErrorCode() { return errorCode; }
  public int getFailReason() { return errorCode; }
  public String getErrorMessage() { return errorMessage; }
  /**
   * Offsets the task id by 0x1000, so a task id of -1 gives 0xFFF.
   */
  public int getNotificationId() { return 0x1000 + taskId; }

  public int getFlags() { return flag; }
  public void setFlags(int flags) { this.flag = flags; }
  public boolean hasFlag(int mask) { return (flag & mask) != 0; }
  public boolean matchesFilter(int mask) { return hasFlag(mask); }
  /**
   * The cast keeps only the low 32 bits of the long.
   */
  public void setTaskFlags(long flags) { this.flag = (int) flags; }
  public void setExtFlag(long extFlag) { this.extFlag = extFlag; }
  public void setExtraFlag(boolean extraFlag) { this.extraFlag = extraFlag; }
  public String getExtraInfo() { return extraInfo; }
  public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
  public void setChanged(boolean changed) { this.changed = changed; }
  public void setNeedUpdate(boolean needUpdate) { this.needUpdate = needUpdate; }

  public boolean needsUpdate()
  {
    // Reading clears the flag; a task that is connecting or downloading always reports true.
    boolean n = needUpdate || status == 1 || status == 2;
    needUpdate = false;
    return n;
  }

  public boolean isBackground() { return background; }
  public void setBackground(boolean background) { this.background = background; }
  public boolean isWifiOnly() { return wifiOnly; }
  public void setWifiOnly(boolean wifiOnly) { this.wifiOnly = wifiOnly; }
  public boolean isSilent() { return silent; }
  public void setSilent(boolean silent) { this.silent = silent; }
  /**
   * True if either markHidden or FLAG_HIDDEN marks the task.
   */
  public boolean isHidden() { return hidden || hasFlag(FLAG_HIDDEN); }
  public void setDisabled(boolean disabled) { this.disabled = disabled; }
  public boolean isDownloadBlocked() { return disabled; }
  public boolean isInstalled() { return installed; }
  public void setInstalled(boolean installed) { this.installed = installed; }
  public boolean isInstalling() { return installing; }
  public boolean needRestart() { return needRestart; }
  public void setNeedRestart(boolean needRestart) { this.needRestart = needRestart; }
  public void setPending(boolean pending) { this.pending = pending; }
  public boolean isTemporary() { return pending; }
  public void setRetryFlag(boolean retryFlag) { this.retryFlag = retryFlag; }
  /**
   * False once the task has been cancelled or paused, or when retries are turned off.
   */
  public boolean canRetry() { return retryEnabled && !canceled && !stopped; }
  public void setPackTask(boolean packTask) { this.packTask = packTask; }
  public void setInternalTask(boolean internal) { this.internalTask = internal; }
  public boolean isInternalStorageTask() { return internalTask; }
  public void setForUpgrade(boolean forUpgrade) { this.forUpgrade = forUpgrade; }
  public boolean needsSignCheck() { return forUpgrade || !TextUtils.isEmpty(signMd5); }
  public void setNotifyType(int type) { this.notifyType = type; }
  public void setShowInList(boolean show) { this.showInList = show; }
  public void setShowNotification(boolean show) { this.showNotification = show; }
  public boolean isNotificationKept() { return !showNotification; }
  public boolean shouldShowDialog() { return !silent && !hidden; }
  /**
   * Requires both background and wifi-only to be set.
   */
  public boolean isAutoDownload() { return background && wifiOnly; }
  public void setNoRangeSupport(boolean noRange) { this.noRangeSupport = noRange; }
  public boolean isRangeSkipped() { return noRangeSupport; }
  public boolean isResumable() { return supportResume && !noRangeSupport; }
  public boolean isResumeSupported() { return supportResume; }
  public boolean isHighPriority() { return !background; }
  public boolean supportParallelDownload() { return supportResume; }
  public String getPluginPackageName() { return extraInfo; }
  public void setAnnotation(String annotation) { this.extraInfo = annotation; }
  public void setDownloadOption(int option) { this.downloadOption = option; }
  public void setPackData(String packData) { this.packData = packData; }

  /** A wifi-only task waits while there is no wifi. */
  public boolean shouldWait()
  {
    // The network type is queried on every call.
    return wifiOnly && !com.tencent.common.http.Apn.isWifiMode();
  }

  public boolean isStarted() { return status == 1 || status == 2; }
  public boolean isRunning() { return status == 1 || status == 2; }
  public boolean isPaused() { return status == 6; }
  public boolean isCanceled() { return canceled; }
  /**
   * A cancelled task, or a completed one whose file no longer exists, counts as deleted.
   */
  public boolean isDeleted() { return status == 4 || (status == 3 && !fileExists()); }
  /** Set once a completed task's completion was handled (notified, installed); a reloaded done task has it. */
  public boolean isFinished() { return finished; }
  public void setFinished(boolean finished) { this.finished = finished; }
  public boolean isCompleted() { return status == 3; }
  /**
   * Code 7 is set both when the output file cannot be opened and when a write fails.
   */
  public boolean isLowSpaceFailure() { return status == 5 && errorCode == 7; }
  public boolean isFileMissing() { return !fileExists(); }
  public boolean fileExists() { return new File(fileFolderPath, fileName).exists(); }
  public boolean isDirectory() { return new File(fileFolderPath, fileName).isDirectory(); }
  public boolean isFolder() { return isDirectory(); }
  public boolean isDirectoryTask() { return hasFlag(FLAG_DIRECTORY); }
  public boolean isFileBased() { return url != null && url.startsWith("file://"); }
  public boolean isOpenable() { return status == 3 && fileExists(); }
  public boolean isVirtual() { return TextUtils.isEmpty(url); }
  public boolean isApkFile() { return "apk".equals(getExtension()); }
  public boolean canInstallViaMarket() { return isApkFile(); }
  public boolean isBtTask() { return hasFlag(FLAG_BT); }
  public boolean isXunleiTask() { return isBtTask(); }
  public boolean isSeedTask() { return hasFlag(FLAG_SEED); }
  public boolean isM3u8Task() { return hasFlag(FLAG_M3U8); }
  public boolean isVideoTask() { return hasFlag(FLAG_VIDEO); }
  public boolean isVideoPage() { return hasFlag(FLAG_WONDER) || hasFlag(FLAG_M3U8); }
  public boolean isVideoFileTask() { return isVideoTask() && !isM3u8Task(); }
}
