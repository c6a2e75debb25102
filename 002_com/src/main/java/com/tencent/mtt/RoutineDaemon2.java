/*
 * Lazily creates one background thread with its own looper and lets callers post, delay or remove
 * Runnables on it. Shutdown queues a final task that reports the activity as destroyed to
 * ShutManager and then stops the looper.
 */
package com.tencent.mtt;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.ShutdownHandler;

public class RoutineDaemon2
  implements Loadable, ShutdownHandler
{
  private static RoutineDaemon2 instance = null;
  private static Object lock = new Object();
  private Handler handler = null;
  public Looper looper = null;
  
  private RoutineDaemon2()
  {
    HandlerThread thread = new HandlerThread("RoutineDaemon", 10);
    thread.start();
    // The handler can only be built after start(), because getLooper waits until the started
    // thread has its looper.
    this.looper = thread.getLooper();
    this.handler = new Handler(this.looper);
  }
  
  public static RoutineDaemon2 getInstance()
  {
    if (instance == null)
    {
      synchronized (lock)
      {
        if (instance == null) {
          instance = new RoutineDaemon2();
        }
      }
    }
    return instance;
  }
  
  public final boolean post(Runnable task)
  {
    return this.handler.post(task);
  }
  
  public final boolean postDelayed(Runnable task, long delayMillis)
  {
    return this.handler.postDelayed(task, delayMillis);
  }
  
  public final void removeTask(Runnable task)
  {
    this.handler.removeCallbacks(task);
  }
  
  @Override
  public void load() {}
  
  @Override
  public void shutdown()
  {
    // The task is posted rather than run directly, so tasks already queued run before the looper
    // quits.
    post(new Runnable()
    {
      @Override
      public void run()
      {
        ShutManager.onActivityDestroyed();
        if (RoutineDaemon2.this.looper != null) {
          RoutineDaemon2.this.looper.quit();
        }
      }
    });
  }
}
