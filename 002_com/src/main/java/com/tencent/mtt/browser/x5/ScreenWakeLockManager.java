package com.tencent.mtt.browser.x5;

import android.app.Activity;
import android.os.PowerManager;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;

/**
 * Keeps the top activity's screen on while at least one holder is active. Holders are compared
 * with equals.
 */
public class ScreenWakeLockManager
{
  private static ScreenWakeLockManager instance = null;
  ArrayList<Object> activeHolders = new ArrayList<Object>();
  ArrayList<Object> pendingHolders = new ArrayList<Object>();
  PowerManager.WakeLock wakeLock = null;
  
  private ScreenWakeLockManager()
  {
    this.wakeLock = ((PowerManager)BrowserEngine.getInstance().getContext().getSystemService("power")).newWakeLock(10, "QQBrowserBackGround");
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
  
  // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
  private void keepScreenOn()
  {
    Activity localActivity = getTopActivity();
    if (localActivity != null) {
      localActivity.getWindow().setFlags(128, 128);
    }
  }
  
  private void allowScreenOff()
  {
    Activity localActivity = getTopActivity();
    if (localActivity != null) {
      localActivity.getWindow().clearFlags(128);
    }
  }
  
  /**
   * Null and already-active holders are ignored. Each holder counts once, so one release per
   * holder is enough.
   */
  public void acquireScreenOn(Object holder)
  {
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
      // The flag is cleared only when the last holder leaves. Both flag calls act on whichever
      // activity is on top at that moment.
      if (this.activeHolders.size() == 0) {
        allowScreenOff();
      }
    }
  }
}
