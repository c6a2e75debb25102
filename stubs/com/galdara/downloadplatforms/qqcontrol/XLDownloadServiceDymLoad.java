// Stand-in for the BT download plug-in's service (the class XLDownloadPluginManager loads by name from the plug-in
// jar). It reads torrent files for real (bencode: the files, their sizes and folders) and keeps the tasks made from
// them, reporting each change to the host's listeners from the main thread, as the plug-in's remote service does. No
// swarm is reached here: a task runs and waits for peers at 0 bytes; a task from a link (a torrent to fetch first)
// fails with an error, as there is no network engine behind it.
package com.galdara.downloadplatforms.qqcontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galdara.downloadplatforms.DownloadTaskInfo;
import com.galdara.downloadplatforms.IXLDownloadClient;
import com.galdara.downloadplatforms.IXLDownloadService;
import com.galdara.downloadplatforms.TorrentSeedInfo;
import com.galdara.downloadplatforms.callback.OnDownloadServiceConnListener;
import com.galdara.downloadplatforms.callback.OnDownloadTaskStatusListener;
import com.galdara.downloadplatforms.exception.ServiceBindedExeception;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XLDownloadServiceDymLoad implements IXLDownloadService, IXLDownloadClient
{
  /** Task states the host reads: 1 running, 2 paused, 4 failed. */
  static final int RUNNING = 1, PAUSED = 2, FAILED = 4;

  final Handler main = new Handler(Looper.getMainLooper());
  final Map<Integer, DownloadTaskInfo> tasks = new LinkedHashMap<Integer, DownloadTaskInfo>();
  OnDownloadServiceConnListener serviceListener;
  OnDownloadTaskStatusListener taskListener;
  boolean bound;
  int nextTaskId = 1;

  public XLDownloadServiceDymLoad()
  {
  }

  @Override
  public void initWithContext(Context context)
  {
  }

  @Override
  public void uninit()
  {
    main.post(() -> {
      if (serviceListener != null)
        serviceListener.onDownloadServiceUninit(0, 0);
    });
  }

  @Override
  public boolean isDownloadPlatformExist()
  {
    return true;
  }

  @Override
  public void setDownloadServiceListener(OnDownloadServiceConnListener listener)
  {
    serviceListener = listener;
  }

  /** The service comes up a moment later, as a remote service does; a second bind says it is bound already (4). */
  @Override
  public void bindRemoteService() throws ServiceBindedExeception
  {
    if (bound)
      throw new ServiceBindedExeception(4);
    bound = true;
    main.post(() -> {
      if (serviceListener != null)
        serviceListener.onDownloadServiceInit(0, 0);
    });
  }

  @Override
  public void unbindRemoteService()
  {
    bound = false;
  }

  @Override
  public IXLDownloadClient getXLDownloadClient()
  {
    return bound ? this : null;
  }

  @Override
  public void setDownloadTaskStausListener(OnDownloadTaskStatusListener listener)
  {
    taskListener = listener;
  }

  @Override
  public void setNotificationShow(boolean show)
  {
  }

  @Override
  public int parseBtSeedFile(final int requestId, final String seedPath)
  {
    main.post(() -> {
      List<TorrentSeedInfo> files = readSeed(seedPath);
      if (taskListener != null)
        taskListener.onBtSeedParseFinished(requestId, 0, files == null ? 1 : 0, files);
    });
    return 0;
  }

  /** A task for the chosen files of the torrent; it is named after the default file, sized by all chosen. */
  @Override
  public int createBtDownloadTask(String seedPath, int[] fileIndexes, int defaultFileIndex)
  {
    List<TorrentSeedInfo> files = readSeed(seedPath);
    if (files == null || fileIndexes == null || fileIndexes.length == 0)
      return -1;
    DownloadTaskInfo info = newTask(seedPath, 2);
    long size = 0;
    for (int index : fileIndexes)
    {
      if (index < 0 || index >= files.size())
        return -1;
      size += files.get(index).getFileSize();
    }
    TorrentSeedInfo named = files.get(defaultFileIndex >= 0 && defaultFileIndex < files.size() ? defaultFileIndex : fileIndexes[0]);
    info.setFileName(named.getFileName());
    info.setFilePath(new File(new File(seedPath).getParent(), named.getFilePath()).getPath());
    info.setFileSize(size);
    info.setTaskState(RUNNING);
    return report(info, -1);
  }

  /** A link to fetch (a torrent not yet on the device): there is no network engine here, so it fails. */
  @Override
  public int createDownloadTask(String url, String saveDir, String fileName, int requestId)
  {
    DownloadTaskInfo info = newTask(url, 1);
    info.setFilePath(saveDir);
    info.setFileName(fileName);
    info.setTaskState(FAILED);
    info.setErrorCode(-1);
    return report(info, requestId);
  }

  @Override
  public int pauseDownloadTask(final int taskId, final int requestId)
  {
    final DownloadTaskInfo info = tasks.get(taskId);
    if (info == null)
      return -1;
    info.setTaskState(PAUSED);
    main.post(() -> {
      if (taskListener != null)
        taskListener.onTaskPaused(taskId, requestId, 0, 0, info);
    });
    return 0;
  }

  @Override
  public int resumeDownloadTask(final int taskId, final int requestId)
  {
    final DownloadTaskInfo info = tasks.get(taskId);
    if (info == null)
      return -1;
    info.setTaskState(RUNNING);
    main.post(() -> {
      if (taskListener != null)
        taskListener.onTaskResumed(taskId, requestId, 0, 0, info);
    });
    return 0;
  }

  @Override
  public int deleteDownloadTask(final int taskId, final int requestId, boolean deleteFiles)
  {
    final DownloadTaskInfo info = tasks.remove(taskId);
    if (info == null)
      return -1;
    main.post(() -> {
      if (taskListener != null)
        taskListener.onTaskDeleted(taskId, info.getTaskType(), requestId, 0);
    });
    return 0;
  }

  /** The host tells its two asks apart by the value it passes, which comes back in place of a task id. */
  @Override
  public int getAllTaskInfos(final int taskType)
  {
    final List<DownloadTaskInfo> all = new ArrayList<DownloadTaskInfo>(tasks.values());
    main.post(() -> {
      if (taskListener != null)
        taskListener.onAllTaskInfoObtained(taskType, 0, -1, all);
    });
    return 0;
  }

  DownloadTaskInfo newTask(String url, int type)
  {
    DownloadTaskInfo info = new DownloadTaskInfo();
    info.setTaskId(nextTaskId++);
    info.setUrl(url);
    info.setTaskType(type);
    return info;
  }

  /** The task is kept and its creation told after the caller has the id back. */
  int report(final DownloadTaskInfo info, final int requestId)
  {
    tasks.put(info.getTaskId(), info);
    main.post(() -> {
      if (taskListener != null)
        taskListener.onTaskCreated(info.getTaskId(), requestId, info.getTaskState() == FAILED ? 1 : 0, 0, info);
    });
    return info.getTaskId();
  }

  /** The files a torrent holds, in its order (the index the host picks by), or null when it is no torrent. */
  static List<TorrentSeedInfo> readSeed(String path)
  {
    try
    {
      Object root = new Bencode(Files.readAllBytes(new File(path).toPath())).next();
      Map<?, ?> info = (Map<?, ?>) ((Map<?, ?>) root).get("info");
      String name = text(info.get("name"));
      List<TorrentSeedInfo> out = new ArrayList<TorrentSeedInfo>();
      List<?> files = (List<?>) info.get("files");
      if (files == null)
        out.add(seed(name, "", ((Number) info.get("length")).longValue(), 0));
      for (int i = 0; files != null && i < files.size(); i++)
      {
        Map<?, ?> file = (Map<?, ?>) files.get(i);
        StringBuilder dir = new StringBuilder(name);
        List<?> parts = (List<?>) file.get("path");
        for (int p = 0; p < parts.size() - 1; p++)
          dir.append(File.separator).append(text(parts.get(p)));
        out.add(seed(text(parts.get(parts.size() - 1)), dir.toString(), ((Number) file.get("length")).longValue(), i));
      }
      return out;
    }
    catch (IOException | RuntimeException e)
    {
      return null;
    }
  }

  static TorrentSeedInfo seed(String name, String dir, long size, int index)
  {
    TorrentSeedInfo seed = new TorrentSeedInfo(name, dir);
    seed.setFileSize(size);
    seed.setFileIndex(index);
    return seed;
  }

  static String text(Object bytes)
  {
    return new String((byte[]) bytes, StandardCharsets.UTF_8);
  }

  /** Bencode, as torrent files are written: integers, byte strings, lists and dictionaries (keys as text). */
  static final class Bencode
  {
    final byte[] data;
    int at;

    Bencode(byte[] data)
    {
      this.data = data;
    }

    Object next()
    {
      byte c = data[at];
      if (c == 'i')
      {
        int end = indexOf('e', ++at);
        long value = Long.parseLong(new String(data, at, end - at, StandardCharsets.US_ASCII));
        at = end + 1;
        return value;
      }
      if (c == 'l' || c == 'd')
      {
        at++;
        List<Object> list = new ArrayList<Object>();
        Map<String, Object> dict = new LinkedHashMap<String, Object>();
        while (data[at] != 'e')
        {
          if (c == 'l')
            list.add(next());
          else
            dict.put(text(next()), next());
        }
        at++;
        return c == 'l' ? list : dict;
      }
      int colon = indexOf(':', at);
      int length = Integer.parseInt(new String(data, at, colon - at, StandardCharsets.US_ASCII));
      byte[] bytes = new byte[length];
      System.arraycopy(data, colon + 1, bytes, 0, length);
      at = colon + 1 + length;
      return bytes;
    }

    int indexOf(char c, int from)
    {
      for (int i = from; i < data.length; i++)
        if (data[i] == c)
          return i;
      throw new IllegalArgumentException("no '" + c + "' after " + from);
    }
  }
}
