// Stand-in for the P2P engine's native library (JNI), which is not available: it keeps the tasks it is given and the settings, and transfers nothing.
package com.solletia.player.core.p2p.service;

import com.solletia.player.core.p2p.TaskBitInfo;

import java.util.HashMap;
import java.util.Map;

public final class P2PJniWrapper
{
  private static final Map<String, NetTaskInfo> tasks = new HashMap<String, NetTaskInfo>();
  private static boolean started;
  private static boolean networkOn;
  private static boolean uploadOn;
  private static String downPath;

  private P2PJniWrapper()
  {
  }

  public static synchronized void init(String configPath, String backupPath, P2pInitParam param)
  {
    started = true;
  }

  public static synchronized void setUploadStatus(boolean on)
  {
    uploadOn = on;
  }

  public static synchronized void setNetworkStatus(boolean on)
  {
    networkOn = on;
  }

  public static synchronized void setDefaultDownPath(String path)
  {
    downPath = path;
  }

  public static void setSmallFile(boolean small)
  {
  }

  /** 0 when the task is known afterwards, -1 before init or without a hash. */
  public static synchronized int runTask(String hash)
  {
    if (!started || hash == null)
      return -1;
    if (!tasks.containsKey(hash))
    {
      NetTaskInfo info = new NetTaskInfo();
      info.hash = hash;
      tasks.put(hash, info);
    }
    return 0;
  }

  public static synchronized int pauseTask(String hash)
  {
    return tasks.containsKey(hash) ? 0 : -1;
  }

  public static synchronized NetTaskInfo queryTaskInfo(String hash)
  {
    return tasks.get(hash);
  }

  public static synchronized int setPlayFileRate(String hash, int rate)
  {
    return tasks.containsKey(hash) ? 0 : -1;
  }

  public static void setPlaying(String hash, boolean playing)
  {
  }

  /** No piece of any task is on disk. */
  public static synchronized TaskBitInfo queryBitInfo(String hash)
  {
    if (!tasks.containsKey(hash))
      return null;
    TaskBitInfo info = new TaskBitInfo();
    info.hash = hash;
    info.bits = new byte[0];
    return info;
  }

  public static synchronized int setFileIndexPosition(String hash, long position)
  {
    return tasks.containsKey(hash) ? 0 : -1;
  }
}
