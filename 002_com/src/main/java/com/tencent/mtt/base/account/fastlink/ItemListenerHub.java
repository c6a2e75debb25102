/*
 * Fans out events about one AccountInfo2 to a list of registered listeners of mixed types. Each
 * notify method walks the list under its lock and calls only the listeners that implement the
 * matching interface: AccountIconListener for started, bitmap ready and finished; ProgressListener
 * for progress and updated; AccountCallback for shown, clicked and dismissed. A listener that
 * implements several of these interfaces receives each of those event families.
 */
package com.tencent.mtt.base.account.fastlink;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ItemListenerHub
{
  public AccountInfo2 item = null;
  public int priority = 1;
  
  /**
   * Typed as Object so one list can hold any mix of the three listener interfaces; the list is
   * also the lock for every add and notify.
   */
  public ArrayList<Object> listeners = new ArrayList(1);
  
  public ItemListenerHub(AccountInfo2 item, Object listener, int priority)
  {
    this.item = item;
    this.priority = priority;
    // addListener ignores null, so a hub can be built with no listener yet.
    addListener(listener);
  }
  
  public void notifyFinished()
  {
    // Callbacks run while the lock is held, so an addListener from another thread waits until this
    // dispatch loop ends.
    synchronized (listeners)
    {
      for (Object obj : listeners)
      {
        if ((obj instanceof AccountIconListener)) {
          ((AccountIconListener)obj).onFinished(item);
        }
      }
    }
  }
  
  public void notifyProgress(int progress)
  {
    synchronized (listeners)
    {
      for (Object obj : listeners)
      {
        if ((obj instanceof ProgressListener)) {
          ((ProgressListener)obj).onProgress(item, progress);
        }
      }
    }
  }
  
  public void notifyBitmapReady(Bitmap bitmap, int state)
  {
    synchronized (listeners)
    {
      for (Object obj : listeners)
      {
        if ((obj instanceof AccountIconListener)) {
          ((AccountIconListener)obj).onBitmapReady(item, bitmap, state);
        }
      }
    }
  }
  
  public void addListener(Object listener)
  {
    if (listener == null) {
      return;
    }
    synchronized (listeners)
    {
      // Duplicates are found with equals, so registering the same listener twice still delivers
      // each event only once.
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }
  
  public void notifyStarted()
  {
    synchronized (listeners)
    {
      for (Object obj : listeners)
      {
        if ((obj instanceof AccountIconListener)) {
          ((AccountIconListener)obj).onStarted(item);
        }
      }
    }
  }
  
  public void notifyDismissed()
  {
    synchronized (listeners)
    {
      for (Object obj : listeners)
      {
        if ((obj instanceof AccountCallback)) {
          ((AccountCallback)obj).onDismissed(item);
        }
      }
    }
  }
  
  public void notifyShown()
  {
    synchronized (listeners)
    {
      for (Object obj : listeners)
      {
        if ((obj instanceof AccountCallback)) {
          ((AccountCallback)obj).onShown(item);
        }
      }
    }
  }
  
  public void notifyClicked()
  {
    synchronized (listeners)
    {
      for (Object obj : listeners)
      {
        if ((obj instanceof AccountCallback)) {
          ((AccountCallback)obj).onClicked(item);
        }
      }
    }
  }
  
  public void notifyUpdated()
  {
    synchronized (listeners)
    {
      for (Object obj : listeners)
      {
        if ((obj instanceof ProgressListener)) {
          ((ProgressListener)obj).onUpdated(item);
        }
      }
    }
  }
  
  public String toString()
  {
    if (item != null) {
      return "[appid: " + item.appId + "]";
    }
    return super.toString();
  }
}
