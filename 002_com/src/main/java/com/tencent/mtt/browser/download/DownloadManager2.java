package com.tencent.mtt.browser.download;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.download.engine.DownloadTable;
import com.tencent.mtt.browser.engine.EngineBridge;
import com.tencent.mtt.browser.plugin.PluginService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The download manager: creates tasks from DownloadTask requests, keeps them in the download table,
 * queues them through DownloadScheduler, and tells listeners, the notifier and the message handler
 * (through DownloadMessenger) what happens to them. BT tasks are run by XLDownloadPluginManager.
 * Listener events: created, started (1), progress (2), completed (3), failed (5), other changes
 * (paused, removed) as ext events.
 */
public class DownloadManager2 implements com.tencent.mtt.browser.ShutdownHandler
{
  /** The outcome of a download request: 2 the task was created, 3 it was started as a video. */
  public interface ResultCallback
  {
    void onResult(int resultCode);
  }

  /** Told about every task request the manager handles. */
  public interface TaskInfoListener
  {
    void onTaskInfoChanged(DownloadTask info);
  }

  /** Told about each file deleteTasks removes or fails to remove. */
  public interface FileDeleteCallback
  {
    void onDeleted(File taskFile);

    void onDeleteFailed(File taskFile);
  }

  private static DownloadManager2 instance;

  private final Context context;
  private final EngineBridge engine;
  private final QBPluginFactory pluginFactory;
  private final PluginService pluginService;
  private final DownloadScheduler scheduler;
  private final DownloadTaskCreator taskCreator;
  private final DownloadMessenger messenger;
  private final DownloadNotifier notifier;
  private final DownloadTable taskDb = new DownloadTable();
  private XLDownloadPluginManager xlPluginManager;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /** Every known task by id, in id order; the lock for the task lists. */
  private final LinkedHashMap<Integer, DownloadTask2> tasks = new LinkedHashMap<Integer, DownloadTask2>();
  private final List<DownloadTask2> activeTasks = new ArrayList<DownloadTask2>();
  private final List<TaskListener> listeners = new ArrayList<TaskListener>();
  private final List<TaskInfoListener> infoListeners = new ArrayList<TaskInfoListener>();
  private final List<DownloadTask> pendingRequests = new ArrayList<DownloadTask>();
  private final Set<String> pendingUrls = new HashSet<String>();
  private final Set<String> videoUrls = new HashSet<String>();
  private final Set<Integer> newTaskIds = new HashSet<Integer>();
  /** The last deleted task, which restartTask can bring back. */
  private final HashMap<Integer, DownloadTask2> recentlyRemoved = new HashMap<Integer, DownloadTask2>();
  private final HashMap<String, String> downloadedNames = new HashMap<String, String>();
  private volatile boolean initialized;
  private boolean refreshEnabled = true;
  private boolean silentMode;

  public static synchronized DownloadManager2 getInstance(EngineBridge engine, QBPluginFactory pluginFactory,
      PluginService pluginService, DownloadHandler handler, Context context)
  {
    if (instance == null)
      instance = new DownloadManager2(engine, pluginFactory, pluginService, handler, context);
    return instance;
  }

  protected DownloadManager2(EngineBridge engine, QBPluginFactory pluginFactory, PluginService pluginService,
      DownloadHandler handler, Context context)
  {
    this.engine = engine;
    this.pluginFactory = pluginFactory;
    this.pluginService = pluginService;
    this.context = context;
    this.scheduler = new DownloadScheduler(this);
    this.taskCreator = new DownloadTaskCreator(this);
    this.messenger = new DownloadMessenger(this, handler);
    this.notifier = new DownloadNotifier(messenger);
  }

  public static String getDefaultFolder()
  {
    return BrowserFileHelper.getDownloadDir().getAbsolutePath();
  }

  /** The file a task writes to. */
  public static File getTaskFile(DownloadTask2 task)
  {
    return task == null ? null : new File(task.getFileFolderPath(), task.getFileName());
  }

  /** Statistic keys of the app-store route are the given key with the "YYB_" prefix. */
  public static String buildYybStatKey(String key)
  {
    return "YYB_" + key;
  }

  // ---- start-up ----

  /** Loads the table once; tasks that were running come back paused. */
  public synchronized void init()
  {
    if (initialized)
      return;
    Cursor cursor = null;
    try
    {
      cursor = taskDb.queryAll();
      synchronized (tasks)
      {
        while (cursor != null && cursor.moveToNext())
        {
          DownloadTask2 task = DownloadTable.fromCursor(cursor);
          task.manager = this;
          tasks.put(task.getTaskId(), task);
        }
      }
    }
    catch (Exception e)
    {
      // an unreadable table leaves the list empty
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    List<DownloadTask> queued;
    synchronized (pendingRequests)
    {
      initialized = true;
      queued = new ArrayList<DownloadTask>(pendingRequests);
      pendingRequests.clear();
    }
    for (DownloadTask request : queued)
      createDownloadTask(request);
  }

  public boolean isInitialized()
  {
    return initialized;
  }

  public DownloadManager2 getTaskCache()
  {
    return this;
  }

  public boolean isReady()
  {
    return initialized;
  }

  /** A request made before init() is created once the table is loaded. */
  public void addPendingTask(DownloadTask request)
  {
    synchronized (pendingRequests)
    {
      pendingRequests.add(request);
    }
  }

  // ---- creating tasks ----

  /** Makes the task a request stands for (plain, or video when fromSource is 0 or 1) and starts it. */
  public DownloadTask2 createDownloadTask(DownloadTask request)
  {
    if (request == null)
      return null;
    synchronized (pendingRequests)
    {
      if (!initialized)
      {
        addPendingTask(request);
        return null;
      }
    }
    if (request.sourceInfo != null)
      addListener(request.sourceInfo);
    return taskCreator.execute(request, request.stateInfo, false);
  }

  public DownloadTask2 createTaskInternal(DownloadTask request)
  {
    return createDownloadTask(request);
  }

  public DownloadTask2 createAndStartTask(DownloadTask request)
  {
    return createDownloadTask(request);
  }

  public DownloadTask2 addTask(DownloadTask request)
  {
    return createDownloadTask(request);
  }

  /** Creates the task and reports the result to the callback and the info listeners. */
  public DownloadTask2 handleTaskInfoInternal(DownloadTask request, boolean restore, ResultCallback callback)
  {
    DownloadTask2 task = taskCreator.execute(request, callback, restore);
    if (callback != null && task != null)
      callback.onResult(2);
    return task;
  }

  /**
   * A request that shows the chooser dialog goes to the message handler (message 1, which also
   * turns a video into a video task); others start at once.
   */
  public void startDownload(DownloadTask request)
  {
    if (request == null)
      return;
    notifyTaskInfo(request);
    if (request.showDialog)
      messenger.sendCreateTask(request.fromSource, request.fileName, request.url, request.fileSize, request.referer,
          request.stateInfo, request.extraInfo, false, request);
    else
      handleTaskInfoInternal(request, false, request.stateInfo);
  }

  public void startDownload(String url)
  {
    DownloadTask request = new DownloadTask();
    request.url = url;
    request.showDialog = true;
    startDownload(request);
  }

  public void showDownloadChooser(String url)
  {
    startDownload(url);
  }

  /**
   * Called by the task creator: an existing task for the same url takes the request's flags and
   * is resumed; a new one is inserted and queued. With restore, a finished file is kept.
   */
  public DownloadTask2 checkAndRestoreTask(DownloadTask2 task, boolean silent, boolean restore)
  {
    DownloadTask2 existing = loadTaskByUrl(task.getUrl());
    if (existing != null && existing != task && existing.getStatus() != 3)
    {
      existing.setFlags(existing.getFlags() | task.getFlags());
      resumeTask(existing);
      return existing;
    }
    if (silent)
      task.setSilent(true);
    return addTask(task, restore);
  }

  /** Inserts the task into the table and queues it; returns the task now kept for its url. */
  public DownloadTask2 addTask(DownloadTask2 task, boolean restore)
  {
    if (task == null)
      return null;
    if (task.getTaskId() < 0 || getTaskById(task.getTaskId()) == null)
      insertTask(task);
    if (!restore || task.getStatus() != 3)
      enqueue(task);
    return task;
  }

  /** Stores a new task and tells the listeners; it is not queued. */
  public void insertTask(DownloadTask2 task)
  {
    task.manager = this;
    int id = -1;
    try
    {
      id = taskDb.insertTask(task);
    }
    catch (Exception e)
    {
      // without a table the task lives in memory only
    }
    if (id < 0)
      id = nextFreeId();
    task.setTaskId(id);
    synchronized (tasks)
    {
      tasks.put(id, task);
    }
    newTaskIds.add(id);
    pendingUrls.remove(task.getUrl());
    for (TaskListener l : copyListeners())
      l.onTaskCreated(task);
  }

  private int nextFreeId()
  {
    synchronized (tasks)
    {
      int max = 0;
      for (Integer id : tasks.keySet())
        max = Math.max(max, id);
      return max + 1;
    }
  }

  /** Hands a task to the scheduler (BT tasks to the plugin). */
  void enqueue(DownloadTask2 task)
  {
    task.manager = this;
    synchronized (tasks)
    {
      if (!activeTasks.contains(task))
        activeTasks.add(task);
    }
    if (task.isBtTask())
    {
      task.startTask();
      return;
    }
    scheduler.addTask(task);
  }

  // ---- state changes ----

  /** Called by a task whenever its status changes. */
  void onTaskStateChanged(final DownloadTask2 task)
  {
    final byte status = task.getStatus();
    if (status == 3 || status == 4 || status == 5 || status == 6)
    {
      synchronized (tasks)
      {
        activeTasks.remove(task);
      }
      if (status != 4)
        updateTaskInDb(task);
      if (!task.isBtTask() && (status == 3 || status == 5))
      {
        boolean signOk = scheduler.finishTask(task, status == 3);
        if (!signOk && status == 3)
        {
          task.errorCode = 9;
          task.status = 5;
          updateTaskInDb(task);
        }
        scheduler.scheduleTasks();
      }
    }
    if (task.getStatus() == 3 && !task.isFinished())
      messenger.sendTaskCompleted(task);
    else if (task.getStatus() == 1 || task.getStatus() == 2)
      messenger.sendTaskProgress(task);
    if (!refreshEnabled && task.getStatus() != 3 && task.getStatus() != 5)
      return;
    mainHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        notifyTaskEvent(task);
      }
    });
  }

  /** Tells the listeners about the task's current status. */
  public void notifyTaskEvent(DownloadTask2 task)
  {
    for (TaskListener l : copyListeners())
    {
      switch (task.getStatus())
      {
      case 0:
      case 1:
        l.onTaskStarted(task);
        break;
      case 2:
        l.onTaskProgress(task);
        break;
      case 3:
        l.onTaskCompleted(task);
        break;
      case 5:
        l.onTaskFailed(task);
        break;
      default:
        l.onTaskExtEvent(task);
        break;
      }
    }
  }

  private List<TaskListener> copyListeners()
  {
    synchronized (listeners)
    {
      return new ArrayList<TaskListener>(listeners);
    }
  }

  private void notifyTaskInfo(DownloadTask request)
  {
    List<TaskInfoListener> copy;
    synchronized (infoListeners)
    {
      copy = new ArrayList<TaskInfoListener>(infoListeners);
    }
    for (TaskInfoListener l : copy)
      l.onTaskInfoChanged(request);
  }

  public void updateTaskInDb(DownloadTask2 task)
  {
    try
    {
      taskDb.updateTask(task);
    }
    catch (Exception e)
    {
      // the in-memory task stays current
    }
  }

  // ---- control ----

  public void resumeTask(DownloadTask2 task)
  {
    if (task == null)
      return;
    task.resetState();
    if (task.isBtTask())
    {
      task.manager = this;
      task.resume();
    }
    else
    {
      enqueue(task);
    }
  }

  /** Starts the task again from the beginning; returns it, or null for an unknown id. */
  public DownloadTask2 restartTask(int taskId)
  {
    DownloadTask2 task = getTaskById(taskId);
    DownloadTask2 removed;
    synchronized (recentlyRemoved)
    {
      removed = recentlyRemoved.remove(taskId);
    }
    if (task == null && removed == null)
      return null;
    if (task != null)
      scheduler.takeTask(taskId);
    else
      task = removed;
    task.cleanUp();
    task.downloadedSize = 0;
    task.resetState();
    if (removed != null && getTaskById(taskId) == null)
      addTask(task, false);
    else
      resumeTask(task);
    return task;
  }

  public DownloadTask2 getTask(int taskId)
  {
    return getTaskById(taskId);
  }

  /** Drops a task from the list in memory; its row stays. */
  public void dropTaskCache(int taskId)
  {
    synchronized (tasks)
    {
      activeTasks.remove(tasks.remove(taskId));
    }
  }

  public boolean containsTaskUrl(String url)
  {
    return hasTask(url);
  }

  /** Remembers which file a url was saved as. */
  public void recordDownload(String fileName, String url)
  {
    if (url != null)
      downloadedNames.put(url, fileName);
  }

  /** True while the download list is showing a task saved under this name. */
  public boolean isTaskShown(String fileName)
  {
    return silentMode && loadTaskByFileName(fileName) != null;
  }

  public void pauseTask(DownloadTask2 task)
  {
    if (task == null)
      return;
    scheduler.takeTask(task.getTaskId());
    task.pause();
    updateTaskInDb(task);
  }

  public void pauseTask(int taskId)
  {
    pauseTask(getTaskById(taskId));
  }

  public boolean pauseTaskByUrl(String url)
  {
    DownloadTask2 task = loadTaskByUrl(url);
    if (task == null || !task.isRunning() && task.getStatus() != 0)
      return false;
    pauseTask(task);
    return true;
  }

  public void pauseAllTasks()
  {
    for (DownloadTask2 task : getActiveTasksCopy())
      pauseTask(task);
  }

  public void resumeAll()
  {
    for (DownloadTask2 task : getAllTasksCopy())
    {
      if (task.isPaused())
        resumeTask(task);
    }
  }

  public void cancelDownload(String url)
  {
    pauseTaskByUrl(url);
  }

  public void removeDownloadTask(String url)
  {
    DownloadTask2 task = loadTaskByUrl(url);
    if (task != null)
      deleteTask(task.getTaskId());
  }

  // ---- deleting ----

  /** Removes the task from the list and the table; its files stay. */
  public DownloadTask2 deleteTask(int taskId)
  {
    DownloadTask2 task = scheduler.takeTask(taskId);
    synchronized (tasks)
    {
      DownloadTask2 known = tasks.remove(taskId);
      if (task == null)
        task = known;
      activeTasks.remove(task);
    }
    if (task == null)
      return null;
    task.cancel();
    task.status = 4;
    if (task.isBtTask() && xlPluginManager != null)
      ((BtDownloadTask) task).deleteTempFile();
    try
    {
      taskDb.deleteTask(taskId);
    }
    catch (Exception e)
    {
      // nothing stored
    }
    newTaskIds.remove(taskId);
    synchronized (recentlyRemoved)
    {
      recentlyRemoved.clear();
      recentlyRemoved.put(taskId, task);
    }
    messenger.sendTaskRemoved(task);
    task.onRemoved();
    final DownloadTask2 removed = task;
    mainHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        notifyTaskEvent(removed);
      }
    });
    return task;
  }

  public void deleteTask(DownloadTask2 task)
  {
    if (task != null)
      deleteTask(task.getTaskId());
  }

  /** Removes the task; with deleteFile its file and partial data go too. */
  public void deleteTaskWithFiles(int taskId, boolean deleteFile)
  {
    DownloadTask2 task = deleteTask(taskId);
    if (task != null && deleteFile)
    {
      task.cleanUp();
      File file = getTaskFile(task);
      if (file != null && file.exists())
        file.delete();
    }
  }

  public void removeTask(int taskId, boolean deleteFile)
  {
    deleteTaskWithFiles(taskId, deleteFile);
  }

  public void deleteTask(int taskId, boolean deleteFile)
  {
    deleteTaskWithFiles(taskId, deleteFile);
  }

  /**
   * Deletes the tasks; with deleteFile the listed files are deleted too, each reported to the
   * callback.
   */
  public void deleteTasks(ArrayList<Integer> taskIds, boolean deleteFile, FileDeleteCallback callback,
      ArrayList<File> files, ArrayList<String> urls)
  {
    for (Integer id : taskIds)
    {
      DownloadTask2 task = deleteTask(id);
      if (task != null && deleteFile)
        task.cleanUp();
    }
    if (deleteFile && files != null)
    {
      for (File file : files)
      {
        boolean deleted = !file.exists() || file.delete();
        if (callback != null)
        {
          if (deleted)
            callback.onDeleted(file);
          else
            callback.onDeleteFailed(file);
        }
      }
    }
    if (urls != null)
      videoUrls.removeAll(urls);
  }

  /** A deleted skin file takes its download record with it. */
  public void onSkinDeleted(String fileName)
  {
    DownloadTask2 task = loadTaskByFileName(fileName);
    if (task != null)
      deleteTask(task.getTaskId());
  }

  /** A plugin reports its download task done: with failed it is dropped with its files. */
  public void onDownloadTaskFinished(int taskId, boolean failed)
  {
    if (failed)
      deleteTaskWithFiles(taskId, true);
  }

  /**
   * Gives the task a new file name; a file already on disk is renamed with it. False when there is
   * no such task, the name is empty or the file could not be renamed.
   */
  public boolean renameTask(String url, String fileName)
  {
    DownloadTask2 task = loadTaskByUrl(url);
    if (task == null || TextUtils.isEmpty(fileName))
      return false;
    File current = getTaskFile(task);
    if (current != null && current.exists() && !fileName.equals(task.getFileName())
        && !current.renameTo(new File(current.getParentFile(), fileName)))
      return false;
    task.setFileName(fileName);
    updateTaskInDb(task);
    return true;
  }

  // ---- lookup ----

  private List<DownloadTask2> getAllTasksCopy()
  {
    synchronized (tasks)
    {
      return new ArrayList<DownloadTask2>(tasks.values());
    }
  }

  private List<DownloadTask2> getActiveTasksCopy()
  {
    synchronized (tasks)
    {
      return new ArrayList<DownloadTask2>(activeTasks);
    }
  }

  /** The live list of every task; synchronize on it while iterating. */
  public List<DownloadTask2> getAllTasks()
  {
    synchronized (tasks)
    {
      return new ArrayList<DownloadTask2>(tasks.values());
    }
  }

  /** A copy of the queued and running tasks. */
  public List<DownloadTask2> getActiveTasks()
  {
    return getActiveTasksCopy();
  }

  public ArrayList<DownloadTask2> getTaskList(boolean includeHidden)
  {
    ArrayList<DownloadTask2> result = new ArrayList<DownloadTask2>();
    for (DownloadTask2 task : getAllTasksCopy())
    {
      if (includeHidden || !task.isHidden())
        result.add(task);
    }
    return result;
  }

  /** Every visible task; with completedOnly just the finished ones. */
  public List<DownloadTask2> loadFinishedTasks(boolean completedOnly)
  {
    ArrayList<DownloadTask2> result = new ArrayList<DownloadTask2>();
    for (DownloadTask2 task : getAllTasksCopy())
    {
      if (!task.isHidden() && (!completedOnly || task.getStatus() == 3))
        result.add(task);
    }
    return result;
  }

  /** With failed the failed tasks, else the unfinished ones that are not failed. */
  public List<DownloadTask2> getTasksByState(boolean failed)
  {
    ArrayList<DownloadTask2> result = new ArrayList<DownloadTask2>();
    for (DownloadTask2 task : getAllTasksCopy())
    {
      byte s = task.getStatus();
      if (failed ? s == 5 : (s != 3 && s != 5))
        result.add(task);
    }
    return result;
  }

  public HashMap<Integer, DownloadTask2> getTasksByIds(ArrayList<Integer> ids)
  {
    HashMap<Integer, DownloadTask2> result = new HashMap<Integer, DownloadTask2>();
    for (Integer id : ids)
    {
      DownloadTask2 task = getTaskById(id);
      if (task != null)
        result.put(id, task);
    }
    return result;
  }

  /** Unfinished tasks that carry the flag. */
  public int getTaskCountByFlag(int flag)
  {
    int count = 0;
    for (DownloadTask2 task : getAllTasksCopy())
    {
      if (task.hasFlag(flag) && task.getStatus() != 3)
        count++;
    }
    return count;
  }

  public int getTaskCount(int flag)
  {
    return getTaskCountByFlag(flag);
  }

  /** Tasks created since the download list was last shown. */
  public int getNewTaskCount()
  {
    return newTaskIds.size();
  }

  public boolean hasPendingTasks()
  {
    return scheduler.hasTasks();
  }

  public boolean hasTask(String url)
  {
    return loadTaskByUrl(url) != null;
  }

  public DownloadTask2 getTaskById(int taskId)
  {
    synchronized (tasks)
    {
      return tasks.get(taskId);
    }
  }

  public DownloadTask2 loadTaskById(int taskId)
  {
    return getTaskById(taskId);
  }

  public DownloadTask2 loadTaskByUrl(String url)
  {
    if (url == null)
      return null;
    for (DownloadTask2 task : getAllTasksCopy())
    {
      if (url.equals(task.getUrl()))
        return task;
    }
    return null;
  }

  public DownloadTask2 getTaskByUrl(String url)
  {
    return loadTaskByUrl(url);
  }

  public DownloadTask2 findTaskByUrl(String url)
  {
    return loadTaskByUrl(url);
  }

  /** The newest task for the url. */
  public DownloadTask2 findLastTaskByUrl(String url)
  {
    DownloadTask2 last = null;
    for (DownloadTask2 task : getAllTasksCopy())
    {
      if (url != null && url.equals(task.getUrl()))
        last = task;
    }
    return last;
  }

  /** The newest task whose url or file path is the given one. */
  public DownloadTask2 loadTaskInfoByPath(String urlOrPath)
  {
    DownloadTask2 found = findLastTaskByUrl(urlOrPath);
    if (found != null)
      return found;
    for (DownloadTask2 task : getAllTasksCopy())
    {
      if (task.getFilePath().equals(urlOrPath))
        found = task;
    }
    return found;
  }

  public DownloadTask2 loadTaskByFileName(String fileName)
  {
    if (fileName == null)
      return null;
    for (DownloadTask2 task : getAllTasksCopy())
    {
      if (fileName.equals(task.getFileName()) || fileName.equals(task.getUrl()))
        return task;
    }
    return null;
  }

  public DownloadTask2 findTask(String url)
  {
    return loadTaskByUrl(url);
  }

  public DownloadTask2 findTask(String dir, String fileName)
  {
    for (DownloadTask2 task : getAllTasksCopy())
    {
      if (TextUtils.equals(dir, task.getFileFolderPath()) && TextUtils.equals(fileName, task.getFileName()))
        return task;
    }
    return null;
  }

  public DownloadTask2 buildTaskFromCursor(Cursor cursor)
  {
    DownloadTask2 fresh = DownloadTable.fromCursor(cursor);
    DownloadTask2 known = getTaskById(fresh.getTaskId());
    if (known != null)
      return known;
    fresh.manager = this;
    return fresh;
  }

  // ---- pending urls and space ----

  public void markVideoUrl(String url)
  {
    if (url != null)
      videoUrls.add(url);
  }

  public void recordPending(String url)
  {
    if (url != null)
      pendingUrls.add(url);
  }

  public void removePendingUrl(String url)
  {
    pendingUrls.remove(url);
  }

  /** The download folder must keep 10 MB free besides the file. */
  public boolean hasEnoughSpace(long size)
  {
    return BrowserFileHelper.getFreeSpace(getDefaultFolder()) > Math.max(0, size) + 10485760L;
  }

  // ---- listeners ----

  public void addListener(TaskListener listener)
  {
    synchronized (listeners)
    {
      if (listener != null && !listeners.contains(listener))
        listeners.add(listener);
    }
  }

  public void removeListener(TaskListener listener)
  {
    synchronized (listeners)
    {
      listeners.remove(listener);
    }
  }

  public void addTaskListener(TaskListener listener)
  {
    addListener(listener);
  }

  public void removeTaskListener(TaskListener listener)
  {
    removeListener(listener);
  }

  public void addTaskObserver(TaskListener listener)
  {
    addListener(listener);
  }

  public void register(TaskListener listener)
  {
    addListener(listener);
  }

  public void addTaskInfoListener(TaskInfoListener listener)
  {
    synchronized (infoListeners)
    {
      if (listener != null && !infoListeners.contains(listener))
        infoListeners.add(listener);
    }
  }

  /** While refresh is off (a LAN transfer runs), listeners are not told about progress. */
  public void setRefreshEnabled(boolean enabled)
  {
    this.refreshEnabled = enabled;
  }

  /** Silent mode (the download list is showing): no new-task badge, no notifications. */
  public void setSilentMode(boolean silent)
  {
    this.silentMode = silent;
    if (silent)
      newTaskIds.clear();
    DownloadNotifier.setProgressEnabled(!silent);
  }

  // ---- parts ----

  public Context getContext()
  {
    return context;
  }

  public EngineBridge getEngine()
  {
    return engine;
  }

  public QBPluginFactory getPluginFactory()
  {
    return pluginFactory;
  }

  public PluginService getPluginService()
  {
    return pluginService;
  }

  public DownloadNotifier getNotifier()
  {
    return notifier;
  }

  public DownloadTable getTaskDb()
  {
    return taskDb;
  }

  public DownloadTaskCreator getTaskExecutor()
  {
    return taskCreator;
  }

  public DownloadScheduler getScheduler()
  {
    return scheduler;
  }

  /** The BT plugin's manager, made on first use. */
  public synchronized XLDownloadPluginManager getXLPluginManager()
  {
    if (xlPluginManager == null)
      xlPluginManager = new XLDownloadPluginManager(this);
    return xlPluginManager;
  }

  public XLDownloadPluginManager getXlPluginManager()
  {
    return getXLPluginManager();
  }

  public XLDownloadPluginManager getXunleiManager()
  {
    return getXLPluginManager();
  }

  /** At app exit: running tasks are paused (their sections stay saved) and the BT service is stopped. */
  @Override
  public void shutdown()
  {
    pauseAllTasks();
    XLDownloadPluginManager xl;
    synchronized (this)
    {
      xl = xlPluginManager;
    }
    if (xl != null)
      xl.stopService();
  }
}
