/*
 * Queues file uploads to a remote store, saves each UploadItem through the manager's file-list
 * store, and sends each file in chunks. addUploadFile queues an item and computes its SHA-1 on a
 * worker thread. startNextTask then marks the oldest queued item as uploading and posts it to the
 * upload thread, whose handler calls processTask. buildUploadPacket frames each chunk and an
 * UploadTask sends it on its own thread; WeiyunTaskCallback passes the reply to
 * parseUploadResponse, which finishes the item, sends the next chunk or fails it. reloadTasks must
 * run before addUploadFile, which refuses work until the upload thread exists.
 */
package com.tencent.mtt.browser.file.weiyun;

import MTT.GetUploadInfoRsp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.FileDigestUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Per-item uploadState values as this class sets them: 0 from completeTask, 1 from startNextTask
 * or resumeTask when an item is dispatched, 2 from pauseTask, 3 while queued, and 4 from stopTask.
 */
public class WeiyunUploadQueue
{
  /**
   * Static, so the current item and the queue-wide state below are shared by every instance and
   * every thread that touches this class.
   */
  private static UploadItem currentTask = null;
  /**
   * Queue-wide state, separate from each item's uploadState: reloadTasks sets 1 or 0, dispatching
   * an item sets 2, and finishing, failing, pausing or removing the current item sets 3.
   */
  private static int uploadState = 0;
  HandlerThread uploadThread;
  private Handler uploadHandler;
  private HandlerThread workerThread;
  private Handler workerHandler;
  /**
   * Newest items are inserted at index 0, so startNextTask scans from the end to take the oldest
   * queued item first.
   */
  ArrayList<UploadItem> tasks = new ArrayList();
  /**
   * Empty array used only as the monitor guarding tasks.
   */
  byte[] tasksLock = new byte[0];
  private WeiyunTaskCallback listener = new WeiyunTaskCallback();
  /**
   * Keyed by UploadItem.id; completeTask and removeTask drop the entry for their item.
   */
  SparseArray<UploadListener> listeners = new SparseArray();
  WeiyunManager store;

  public WeiyunUploadQueue(WeiyunManager manager) {
    this.store = manager;
  }

  public static void setCurrentTask(int state, UploadItem task) {
    currentTask = task;
    uploadState = state;
  }

  /**
   * Returns 16384 bytes (16 KiB) on any network that is neither Wi-Fi nor 3G, and 131072 bytes
   * (128 KiB) otherwise.
   */
  public static long getChunkSize()
  {
    return !Apn.isWifiMode() && !Apn.is3GMode() ? 16384L : 131072L;
  }

  /**
   * True whenever the shared state is 2, which startNextTask and resumeTask set as they dispatch
   * an item, so while it holds startNextTask picks nothing and resumeTask only queues.
   */
  public static boolean isPaused() {
    return uploadState == 2;
  }

  /**
   * Returns null if the file read fails, the server MD5 is missing, or the stream throws. The
   * frame is a 16-byte header (magic, version, seq, length) followed by a body whose size is given
   * in length.
   */
  private byte[] buildUploadPacket(UploadItem task) {
    byte[] bret = null;
    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    DataOutputStream so = new DataOutputStream(bao);
    UploadHeader header = new UploadHeader();

    String path = task.filePath;
    long fileRemainLen = task.fileSize;
    long uploadedSize = task.uploadedSize;
    // The last chunk is shorter: with fileSize 300000, uploadedSize 262144 and chunk size 131072,
    // readLen is min(131072, 37856) = 37856.
    long readLen = Math.min(task.defaultChunkSize, fileRemainLen - uploadedSize);
    byte[] data = FileUtils.read(path, uploadedSize, (int)readLen);
    if (data != null) {
      try {
        so.writeInt(header.magic);
        so.writeInt(header.version);
        so.writeInt(header.seq);

        byte[] md5 = task.md5;
        if (md5 == null) return null;
        // The 36 fixed body bytes are the 2-byte MD5 length, the 2-byte SHA-1 length, 20 SHA-1
        // bytes and three 4-byte ints; a 16-byte MD5 with 16384 data bytes gives 16436, and the
        // whole packet is 16452 bytes.
        header.length = (md5.length + 36 + data.length);
        so.writeInt(header.length);

        so.writeShort(md5.length);
        so.write(md5);
        // The SHA-1 length is written as a fixed 20, the size of a SHA-1 digest.
        so.writeShort(20);
        so.write(task.sha1);

        // Tells the server the total size, the offset of this chunk and its length, each as a
        // 32-bit int.
        so.writeInt((int)fileRemainLen);
        so.writeInt((int)uploadedSize);
        so.writeInt((int)readLen);
        so.write(data);

        bret = bao.toByteArray();
      }
      catch (IOException e)
      {
      }
    }

    return bret;
  }

  private int nextTaskId() {
    return this.store.getFileListManager().getNextUploadId();
  }

  private Handler getWorkerHandler() {
    if (this.workerHandler == null) {
      this.workerThread = new HandlerThread("weiyunWorker");
      this.workerThread.start();
      this.workerHandler = new Handler(this.workerThread.getLooper());
    }
    return this.workerHandler;
  }

  /**
   * Recognises only the uploads started by startUpload, which use priority 3 and carry the
   * UploadItem as callback target; any other NetTask maps to null.
   */
  UploadItem toUploadTask(NetTask netTask) {
    UploadItem item = null;
    if (((netTask instanceof UploadTask)) && (netTask.priority == 3)) {
      UploadTask utask = (UploadTask)netTask;
      if ((utask.callbackTarget instanceof UploadItem)) {
        item = (UploadItem)utask.callbackTarget;
      }
    }
    return item;
  }

  UploadItem createTask(File file)
  {
    UploadItem uploadItem = new UploadItem();
    uploadItem.id = nextTaskId();
    uploadItem.filePath = file.getAbsolutePath();
    uploadItem.fileName = file.getName();
    uploadItem.fileSize = ((int)file.length());
    uploadItem.uploadedSize = 0L;
    uploadItem.modifyTime = System.currentTimeMillis();
    uploadItem.remotePath = this.store.getFileType(file.getName());
    uploadItem.defaultChunkSize = getChunkSize();
    return uploadItem;
  }

  /**
   * Starts the upload thread if it is absent or dead, replaces the in-memory list with the stored
   * items, and makes the first stored item in state 1 current.
   */
  public void reloadTasks() {
    try {
      if ((this.uploadThread == null) || (!this.uploadThread.isAlive())) {
        this.uploadThread = new HandlerThread("weiyunUpload");
        this.uploadThread.start();
        this.uploadHandler = new UploadHandler(this.uploadThread.getLooper());
      }
    }
    catch (Exception e)
    {
    }

    ArrayList<UploadItem> items = this.store.getFileListManager().loadUploadItems();
    synchronized (this.tasksLock) {
      this.tasks.clear();
      this.tasks.addAll(items);
    }
    // Clearing currentTask first makes getNextPendingTask scan the list instead of returning the
    // old current item.
    currentTask = null;
    currentTask = getNextPendingTask();
    uploadState = currentTask != null ? 1 : 0;
  }

  public void removeListener(int id)
  {
    this.listeners.remove(id);
  }

  public void addListener(int id, UploadListener listener) {
    this.listeners.put(id, listener);
  }

  /**
   * A null response fails the item; otherwise the remote directory, checksum, upload URL and MD5
   * needed by startUpload are stored and saved before the first chunk is sent.
   */
  public void onUploadInfoReceived(GetUploadInfoRsp rsp, UploadItem task) {
    if (rsp == null) {
      failTask(task, "解析包失败");
    }
    else {
      task.remoteDir = rsp.remoteDir;
      task.checksum = rsp.checksum;
      task.uploadUrl = rsp.uploadUrl;
      task.md5 = rsp.md5;
      saveTask(task);
      startUpload(task, this.listener);
    }
  }

  public void removeListenerByRef(UploadListener listener) {
    int idx = this.listeners.indexOfValue(listener);
    if (idx >= 0) this.listeners.removeAt(idx);
  }

  /**
   * Runs on the upload thread through UploadHandler message 0.
   */
  public void processTask(UploadItem task)
  {
    if (task == null) return;

    UploadListener listener = this.listeners.get(task.id);
    if (listener != null) {
      listener.onStart(task);
    }
    // A non-empty remoteDir means upload info was already received, so sending resumes; without it
    // the item fails unless the store still reports it running.
    if (!TextUtils.isEmpty(task.remoteDir))
      startUpload(task, this.listener);
    else if (!this.store.isTaskRunning(task)) {
      StatManager3.getInstance().reportBehaviorOnce("N383_0");
      failTask(task, "MD5计算失败");
    }
  }

  public void onUploadError(UploadItem task, int errCode, String err)
  {
    if (task != null)
      failTask(task, "解析包失败");
  }

  /**
   * Does nothing unless the item is in state 1, so a paused, stopped or finished item sends no
   * further chunks.
   */
  public void startUpload(UploadItem task, WeiyunTaskCallback uploadListener)
  {
    if (task.uploadState != 1) return;
    byte[] data = buildUploadPacket(task);
    if (data == null) {
      StatManager3.getInstance().reportBehaviorOnce("N383_1");
      failTask(task, "文件读取失败或组包失败" + task.filePath);
    }
    else {
      // The item's remoteDir is passed as the first argument and its uploadUrl separately, as
      // UploadTask's constructor expects them here.
      String uploadUrl = task.remoteDir;
      UploadTask utask = new UploadTask(uploadUrl, (byte)3, 
        data, 
        task.checksum, 
        task.uploadUrl, 
        task, 
        true);
      utask.setBackground(true);
      utask.addListener(uploadListener);
      // Kept on the item so pauseTask, removeTask, completeTask and release can cancel the request
      // in flight.
      task.task = utask;
      new Thread(utask).start();
    }
  }

  /**
   * Accepts a null item, as onTaskFailed may pass one; then only the shared state is reset and the
   * store is told with null.
   */
  void failTask(UploadItem task, String err)
  {
    stopTask(task);
    if (task != null) {
      UploadListener listener = this.listeners.get(task.id);
      if (listener != null) {
        listener.onFailed(task, err);
      }
    }
    this.store.onTaskStopped(task);
  }

  /**
   * Expects at least 21 bytes: four ints, a done flag byte and a 4-byte server offset; a shorter
   * reply throws and fails the item.
   */
  void parseUploadResponse(byte[] data, UploadItem task)
  {
    if ((data == null) || (data.length <= 0)) return;
    // Replies arriving after the item left state 1, for example after a pause, are ignored.
    if (task.uploadState != 1) return;
    UploadListener listener = this.listeners.get(task.id);

    ByteArrayInputStream ao = new ByteArrayInputStream(data);
    DataInputStream si = new DataInputStream(ao);
    try {
      int magic = si.readInt();
      int seq = si.readInt();
      int ver = si.readInt();
      int length = si.readInt();
      byte done = si.readByte();
      int offset = si.readInt();
      // The server's offset replaces the local progress, so the next chunk starts where the server
      // says it has data up to.
      task.uploadedSize = offset;
      task.setChunkSize(0);
      // Done flag 1 or an offset at or past the file size finishes the item; flags 0 and 2
      // continue with the next chunk; any other flag fails it.
      if ((done == 1) || (offset >= task.fileSize)) {
        onTaskFinished(task);
      }
      else if ((done == 0) || (done == 2)) {
        if (listener != null) {
          listener.onUpdate(task);
        }
        saveTask(task);
        startUpload(task, this.listener);
      }
      else {
        failTask(task, "服务器错误");
      }
    }
    catch (Exception e)
    {
      failTask(task, "解析上传回包失败");
    }
  }

  /**
   * Returns false for an empty path, when the path is already queued or uploading, when a paused
   * upload of it was requeued instead, or when reloadTasks has not created the upload thread.
   */
  public boolean addUploadFile(String path) {
    if (TextUtils.isEmpty(path)) return false;
    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.z0), 0);
    if (cancelTaskByPath(path)) return false;
    if (this.uploadThread == null) return false;
    StatManager3.getInstance().reportBehaviorOnce("N224");
    UploadItem task = createTask(new File(path));

    WeiyunManager.putFlag(WeiyunManager.titleKey, false);
    task.uploadState = 3;
    synchronized (this.tasksLock) {
      this.tasks.add(0, task);
      // Counted under the lock so the count matches the list just changed.
      WeiyunTaskCounter.instance.updateTaskCount("weiyun_upload", countActiveTasks());
    }
    getWorkerHandler().post(new Runnable() {
      public void run() {
        // Runs on the worker thread; if the digest is null the item stays queued and startNextTask
        // is not called for it.
        task.sha1 = FileDigestUtils.getFileSha1(task.filePath);
        if (task.sha1 == null) return;
        synchronized (WeiyunUploadQueue.this.tasksLock) {
          WeiyunUploadQueue.this.store.getFileListManager().updateUploadItem(task);
        }
        WeiyunUploadQueue.this.startNextTask();
      }
    });
    return true;
  }

  public int countTasksByName(String downloadPath)
  {
    return findTasksByName(downloadPath).size();
  }

  /**
   * Quits both loopers and drops the thread references, so reloadTasks is needed again before
   * addUploadFile accepts work; the current request is cancelled and the shared state reset.
   */
  public void release()
  {
    try {
      if ((this.uploadHandler != null) && (this.uploadHandler.getLooper() != null) && (this.uploadThread.isAlive())) {
        this.uploadHandler.getLooper().quit();
      }
      if ((this.workerHandler != null) && (this.workerHandler.getLooper() != null) && (this.workerThread.isAlive())) {
        this.workerHandler.getLooper().quit();
      }
    }
    catch (Exception e)
    {
    }

    this.uploadThread = null;
    this.uploadHandler = null;
    this.workerThread = null;
    this.workerHandler = null;
    if ((currentTask != null) && (currentTask.task != null)) {
      currentTask.task.cancel();
      setCurrentTask(0, null);
    }
  }

  /**
   * Cancels the request in flight, deletes the stored record, and removes the item and its
   * listener.
   */
  public void removeTask(UploadItem task) {
    UploadTask utask = task.task;
    if (utask != null) {
      utask.cancel();
    }
    this.store.getFileListManager().deleteUploadItem(task);
    synchronized (this.tasksLock) {
      this.tasks.remove(task);
    }
    this.listeners.remove(task.id);
    if (task == currentTask)
      setCurrentTask(3, null);
  }

  /**
   * Matches on remotePath, which createTask fills from the store's file-type lookup, and skips
   * finished items in state 0.
   */
  public ArrayList<UploadItem> findTasksByName(String downloadPath)
  {
    ArrayList<UploadItem> result = new ArrayList<UploadItem>();
    synchronized (this.tasksLock) {
      for (UploadItem task : this.tasks) {
        if ((StringUtils.isStringEqual(task.remotePath, downloadPath)) && (task.uploadState != 0)) {
          result.add(task);
        }
      }
    }
    return result;
  }

  /**
   * Cancels the request in flight, stores the paused state with its chunk size reset, and reports
   * it through onFinished.
   */
  public void pauseTask(UploadItem task) {
    UploadTask utask = task.task;
    if (utask != null) {
      utask.cancel();
    }
    task.uploadState = 2;
    task.setChunkSize(0);
    saveTask(task);

    if (task == currentTask)
      setCurrentTask(3, null);
    UploadListener listener = this.listeners.get(task.id);
    if (listener != null)
      listener.onFinished(task);
  }

  public void startNextTask() {
    UploadItem nextTask;
    synchronized (this.tasksLock) {
      nextTask = null;
      // Scans from the end because addUploadFile inserts at index 0, so the oldest queued item
      // goes first.
      for (int idx = this.tasks.size() - 1; idx >= 0; idx--) {
        nextTask = this.tasks.get(idx);
        if (nextTask.uploadState == 3) {
          break;
        }

        nextTask = null;
      }
    }
    // Returns before the chosen item is touched, so it stays in state 3 for a later call.
    if (isPaused()) return;
    if (nextTask != null) {
      setCurrentTask(2, nextTask);
      nextTask.uploadState = 1;
      saveTask(nextTask);
      if (this.uploadHandler != null)
        this.uploadHandler.sendMessage(this.uploadHandler.obtainMessage(0, nextTask));
    }
    else {
      uploadState = 0;
    }
  }

  /**
   * A stopped item (state 4) counts as a new upload in the stats. While the shared state is 2 the
   * item is only queued; otherwise it becomes current at once, any old request is cancelled and it
   * is posted to the upload thread.
   */
  public void resumeTask(UploadItem task)
  {
    if (task.uploadState == 4)
      StatManager3.getInstance().reportBehaviorOnce("N224");
    if (isPaused())
    {
      task.uploadState = 3;
      saveTask(task);
      UploadListener listener = this.listeners.get(task.id);
      if (listener != null) listener.onStart(task); 
    }
    else { setCurrentTask(2, task);
      task.uploadState = 1;
      saveTask(task);
      UploadTask utask = task.task;
      if (utask != null) {
        utask.cancel();
      }

      if (this.uploadHandler != null)
        this.uploadHandler.sendMessage(this.uploadHandler.obtainMessage(0, currentTask));
    }
  }

  /**
   * Returns true when the path is uploading, queued, or was paused and is now requeued; a stopped
   * or finished entry is removed from the list and the store and false is returned so a fresh item
   * can be made.
   */
  public boolean cancelTaskByPath(String path)
  {
    UploadItem task = null;
    UploadItem pauseTask = null;
    synchronized (this.tasksLock) {
      Iterator iter = this.tasks.iterator();
      while (iter.hasNext()) {
        UploadItem item = (UploadItem)iter.next();
        if (StringUtils.isStringEqual(item.filePath, path))
        {
          if ((item.uploadState == 1) || (item.uploadState == 3)) {
            return true;
          }if ((item.uploadState == 4) || (item.uploadState == 0)) {
            iter.remove();
            task = item;
            break;
          }if (item.uploadState == 2) {
            item.uploadState = 3;
            pauseTask = item;
            break;
          }
        }
      }
    }
    if (task != null) {
      this.store.getFileListManager().deleteUploadItem(task);
    }
    if (pauseTask != null) {
      saveTask(pauseTask);
      startNextTask();
      return true;
    }
    return false;
  }

  public void saveTask(UploadItem task)
  {
    this.store.getFileListManager().insertUploadItem(task);
  }

  /**
   * True for an empty list and whenever no item is queued (3) or uploading (1).
   */
  public boolean isAllIdle() {
    synchronized (this.tasksLock) {
      boolean bool = true;
      for (UploadItem task : this.tasks) {
        if ((task.uploadState == 3) || (task.uploadState == 1)) {
          bool = false;
          break;
        }
      }
      return bool;
    }
  }

  /**
   * Prefers the current item when the shared state is 1; otherwise returns the first item in list
   * order that is in state 1, or null.
   */
  public UploadItem getNextPendingTask()
  {
    if ((uploadState == 1) && (currentTask != null))
      return currentTask;
    synchronized (this.tasksLock) {
      for (UploadItem task : this.tasks) {
        if (task.uploadState == 1) {
          return task;
        }
      }
    }
    return null;
  }

  void onTaskFinished(UploadItem task)
  {
    // Fetched before completeTask, because completeTask removes this listener from the map.
    UploadListener listener = this.listeners.get(task.id);
    completeTask(task);
    if (listener != null)
      listener.onProgress(task);
    this.store.setSyncEnabled(false);
    this.store.onUploadFinished(task);
  }

  /**
   * The finished item leaves the store but stays in the in-memory list in state 0 until
   * clearFinishedTasks removes it.
   */
  public void completeTask(UploadItem task)
  {
    StatManager3.getInstance().reportBehaviorOnce("N382");
    task.uploadedSize = task.fileSize;
    task.uploadState = 0;
    UploadTask utask = task.task;
    if (utask != null) {
      utask.cancel();
    }
    this.store.getFileListManager().deleteUploadItem(task);
    this.listeners.remove(task.id);
    setCurrentTask(3, null);
  }

  public boolean isUploading() {
    return uploadState == 1;
  }

  /**
   * Saves state 4 so the stop survives a reload, then clears the shared current item.
   */
  public void stopTask(UploadItem task)
  {
    StatManager3.getInstance().reportBehaviorOnce("N225");
    if (task != null) {
      task.uploadState = 4;
      saveTask(task);
    }
    setCurrentTask(3, null);
  }

  /**
   * Sync is enabled again only when at least one finished item was removed.
   */
  public void clearFinishedTasks()
  {
    boolean found = false;
    synchronized (this.tasksLock) {
      Iterator it = this.tasks.iterator();
      while (it.hasNext()) {
        UploadItem task = (UploadItem)it.next();
        if (task.uploadState == 0) {
          it.remove();
          found = true;
        }
      }
    }
    if (found)
      this.store.setSyncEnabled(true);
  }

  /**
   * Queues message 1 so renameDuplicate runs on the upload thread; nothing is sent if that thread
   * was never set up or was released.
   */
  public void sendRenameMessage(UploadItem task)
  {
    if (this.uploadHandler != null)
      this.uploadHandler.sendMessage(this.uploadHandler.obtainMessage(1, task));
  }

  /**
   * Counts every item not in state 0, including paused and stopped ones.
   */
  public int countActiveTasks()
  {
    synchronized (this.tasksLock) {
      int result = 0;
      for (UploadItem tmp : this.tasks) {
        if (tmp.uploadState != 0) result++;
      }
      return result;
    }
  }

  /**
   * Inserts an underscore and a 14-digit time stamp before the extension, so report.pdf becomes
   * report_ plus 14 digits plus .pdf; a name with no dot, a trailing dot, or a separator after the
   * last dot gets the stamp at its end.
   */
  public void renameDuplicate(UploadItem task) {
    SimpleDateFormat format = new SimpleDateFormat("_yyyyMMddHHmmss");
    String ext = null;
    int extidx = task.fileName.lastIndexOf('.');
    if ((extidx > -1) && (extidx < task.fileName.length() - 1) && (task.fileName.indexOf(File.separatorChar, extidx) < 0)) {
      ext = task.fileName.substring(extidx);
    }
    String timestamp = format.format(new Date(System.currentTimeMillis()));
    if (ext != null) {
      task.fileName = (task.fileName.substring(0, extidx) + timestamp + ext);
    } else {
      task.fileName += timestamp;
    }

    if (!this.store.isTaskRunning(task)) {
      StatManager3.getInstance().reportBehaviorOnce("N383_0");
      failTask(task, "MD5计算失败");
    }
  }

  /**
   * Collects items under the lock, then looks up each category and saves outside it, so the lock
   * is not held during store calls.
   */
  public void refreshTaskCategories() {
    ArrayList<UploadItem> unknownTask = new ArrayList<UploadItem>();
    synchronized (this.tasksLock) {
      for (UploadItem task : this.tasks) {
        if ("unknown".equals(task.remotePath)) {
          unknownTask.add(task);
        }
      }
    }
    for (UploadItem task : unknownTask) {
      task.remotePath = this.store.getFileType(task.fileName);
      saveTask(task);
    }
  }

  /**
   * Runs on the upload thread: message 0 calls processTask and message 1 calls renameDuplicate,
   * each with the UploadItem in msg.obj.
   */
  class UploadHandler extends Handler {
    public UploadHandler(Looper looper) {
      super(looper);
    }

    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 0:
        UploadItem task = (UploadItem)msg.obj;
        WeiyunUploadQueue.this.processTask(task);
        break;
      case 1:
        UploadItem task1 = (UploadItem)msg.obj;
        WeiyunUploadQueue.this.renameDuplicate(task1);
        break;
      default:
        break;
      }
    }
  }

  class UploadHeader {
    public int magic = -1412589450;
    public int version = 1000;
    /**
     * Left at 0; buildUploadPacket writes it unchanged.
     */
    public int seq;
    /**
     * Counts body bytes only, excluding these four 4-byte header fields.
     */
    public int length;

    UploadHeader() {
    }
  }

  class WeiyunTaskCallback
    implements TaskListener
  {
    WeiyunTaskCallback() {
    }

    public void onTaskExtEvent(NetTask task) {
    }

    public void onTaskCreated(NetTask task) {
    }

    public void onTaskStarted(NetTask task) {
    }

    /**
     * Calls the listener's onCancelled only while the item is still in state 1.
     */
    public void onTaskProgress(NetTask task) {
      UploadItem uploadItem = WeiyunUploadQueue.this.toUploadTask(task);
      if (uploadItem != null) {
        UploadListener listener = WeiyunUploadQueue.this.listeners.get(uploadItem.id);
        if ((listener != null) && (uploadItem.uploadState == 1))
          listener.onCancelled(uploadItem);
      }
    }

    public void onTaskFailed(NetTask task) {
      UploadItem uploadItem = WeiyunUploadQueue.this.toUploadTask(task);
      WeiyunUploadQueue.this.failTask(uploadItem, "onTaskFailed");
    }

    /**
     * Only replies from recognised uploads are parsed; the response bytes decide whether the next
     * chunk is sent.
     */
    public void onTaskCompleted(NetTask task) {
      UploadItem uploadItem = WeiyunUploadQueue.this.toUploadTask(task);
      if (uploadItem != null) {
        UploadTask task1 = (UploadTask)task;
        WeiyunUploadQueue.this.parseUploadResponse(task1.getResponseData(), uploadItem);
      }
    }
  }
}
