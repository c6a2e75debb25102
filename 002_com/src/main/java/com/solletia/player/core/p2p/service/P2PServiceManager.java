package com.solletia.player.core.p2p.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.solletia.player.utils.NetworkUtil;
import com.solletia.player.utils.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

/**
 * Runs the P2P engine inside P2PService: starts it on its own thread (P2PInitThread), passes task
 * calls on to it, and tells registered players about state changes.
 */
public class P2PServiceManager
{
  final Context context;
  final String logTag = "P2PServiceManager";
  String configPath;
  boolean canUse3G;
  volatile boolean initialized;
  volatile boolean initializing;
  private int status;
  private int port;
  private final RemoteCallbackList<IP2PServiceCallback> callbacks = new RemoteCallbackList<IP2PServiceCallback>();

  public P2PServiceManager(Context context)
  {
    this.context = context;
  }

  private SharedPreferences prefs()
  {
    return context.getSharedPreferences("p2p_config", Context.MODE_PRIVATE);
  }

  /** Starts the engine once. */
  public synchronized void start()
  {
    if (!initialized && !initializing)
      new P2PInitThread(this).start();
  }

  public void release()
  {
    callbacks.kill();
  }

  /** Counts the engine's starts. */
  void configDiffCount()
  {
    SharedPreferences p = prefs();
    p.edit().putInt("start_count", p.getInt("start_count", 0) + 1).apply();
  }

  /** Remembers when the engine last started. */
  void configDiffTime()
  {
    prefs().edit().putLong("start_time", System.currentTimeMillis()).apply();
  }

  /** Lets the engine's cache folder be read and written. */
  void configDiffPerm()
  {
    File dir = new File(getQVodFilePath());
    dir.setReadable(true, false);
    dir.setWritable(true, true);
    dir.setExecutable(true, false);
  }

  String getConfigPath()
  {
    File dir = new File(context.getFilesDir(), "p2p");
    dir.mkdirs();
    return dir.getAbsolutePath();
  }

  /** A copy of the configuration on shared storage, or null without it. */
  String getBackupPath()
  {
    String root = StorageUtil.getExternalStorageDir();
    return root == null ? null : root + "/.p2pconfig";
  }

  String getQVodFilePath()
  {
    String root = StorageUtil.getExternalStorageDir();
    return (root == null ? context.getCacheDir().getAbsolutePath() : root) + "/p2pcache";
  }

  /** A free local port the engine serves the stream on, chosen once. */
  synchronized int getPort()
  {
    if (port == 0)
    {
      try (ServerSocket s = new ServerSocket(0))
      {
        port = s.getLocalPort();
      }
      catch (IOException e)
      {
        port = 8090;
      }
    }
    return port;
  }

  void notifyVipState()
  {
    broadcast(1, 0);
  }

  /** Applies the network rule once the engine runs. */
  void afterInit()
  {
    setCanUse3G(canUse3G);
  }

  void setStatus(int status)
  {
    this.status = status;
    broadcast(2, status);
  }

  private void broadcast(int what, int value)
  {
    synchronized (callbacks)
    {
      int n = callbacks.beginBroadcast();
      for (int i = 0; i < n; i++)
      {
        try
        {
          if (what == 1)
            callbacks.getBroadcastItem(i).onVipStateChanged(value);
          else
            callbacks.getBroadcastItem(i).onP2PStateChanged(value);
        }
        catch (RemoteException e)
        {
          // the player is gone; the list drops it
        }
      }
      callbacks.finishBroadcast();
    }
  }

  public boolean isStarted()
  {
    return initialized && status == 1;
  }

  public void registerCallback(IP2PServiceCallback callback)
  {
    if (callback != null)
      callbacks.register(callback);
  }

  public void unregisterCallback(IP2PServiceCallback callback)
  {
    if (callback != null)
      callbacks.unregister(callback);
  }

  /** Mobile data is used only when allowed; wifi always, and only wifi uploads. */
  public void setCanUse3G(boolean canUse)
  {
    this.canUse3G = canUse;
    if (!initialized)
      return;
    boolean wifi = NetworkUtil.isWifi(context);
    P2PJniWrapper.setUploadStatus(wifi);
    P2PJniWrapper.setNetworkStatus(wifi || (canUse && NetworkUtil.isMobile(context)));
  }

  public int runTask(String hash)
  {
    return initialized ? P2PJniWrapper.runTask(hash) : -1;
  }

  public int pauseTask(String hash)
  {
    return initialized ? P2PJniWrapper.pauseTask(hash) : -1;
  }

  public NetTaskInfo queryTaskInfo(String hash)
  {
    return initialized ? P2PJniWrapper.queryTaskInfo(hash) : null;
  }

  public int setPlayFileRate(String hash, int rate)
  {
    return initialized ? P2PJniWrapper.setPlayFileRate(hash, rate) : -1;
  }

  public void playStarted(String hash)
  {
    if (initialized)
      P2PJniWrapper.setPlaying(hash, true);
  }

  public void playStopped(String hash)
  {
    if (initialized)
      P2PJniWrapper.setPlaying(hash, false);
  }
}
