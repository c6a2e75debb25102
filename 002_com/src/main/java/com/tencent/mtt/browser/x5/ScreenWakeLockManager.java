/*
 * Keeps the screen on while at least one holder object asks for it. It sets FLAG_KEEP_SCREEN_ON on
 * the current activity's window and clears the flag when the last holder releases. activeHolders
 * acts as a set of distinct holders compared with equals.
 */
package com.tencent.mtt.browser.x5;

import android.app.Activity;
import android.os.PowerManager;
import android.view.WindowManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;

public class ScreenWakeLockManager
{
  private static ScreenWakeLockManager instance = null;
  ArrayList<Object> activeHolders = new ArrayList<Object>();
  ArrayList<Object> pendingHolders = new ArrayList<Object>();
  PowerManager.WakeLock wakeLock = null;
  
  private ScreenWakeLockManager()
  {
    this.wakeLock = ((PowerManager)BrowserEngine.getInstance().getContext().getSystemService("power")).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "QQBrowserBackGround");
  }
  
  public static ScreenWakeLockManager getInstance()
  {
    if (instance == null) {
      instance = new ScreenWakeLockManager();
    }
    return instance;
  }
  
  private Activity getTopActivity()
  {
    return FunctionWindowManager.getInstance().getCurrentActivity();
  }
  
  private void keepScreenOn()
  {
    Activity activity = getTopActivity();
    if (activity != null) {
      // Only the activity current at call time gets the flag; with no current activity the call
      // does nothing.
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
  
  private void allowScreenOff()
  {
    Activity activity = getTopActivity();
    if (activity != null) {
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
  
  public void acquireScreenOn(Object holder)
  {
    // Null and already-registered holders are ignored, so one holder counts once however often it
    // acquires.
    if ((holder != null) && (!this.activeHolders.contains(holder)))
    {
      this.activeHolders.add(holder);
      keepScreenOn();
    }
  }
  
  public void releaseScreenOn(Object holder)
  {
    if ((holder != null) && (this.activeHolders.contains(holder)))
    {
      this.activeHolders.remove(holder);
      // With holders A and B, releasing A leaves the screen on, and releasing B then clears the
      // flag.
      if (this.activeHolders.size() == 0) {
        allowScreenOff();
      }
    }
  }
}
