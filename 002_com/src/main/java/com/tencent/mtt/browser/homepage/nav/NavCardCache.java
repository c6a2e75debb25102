/*
 * Holds one process-wide map from a view object to its WebCard, created lazily on the first
 * getInstance call. Every method locks on the instance, so lookups and updates from different
 * threads do not interleave. Null keys are ignored by all three methods.
 */
package com.tencent.mtt.browser.homepage.nav;

import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

import java.util.HashMap;

public class NavCardCache
{
  private static NavCardCache instance = null;
  private HashMap<Object, WebCard> cache = null;
  
  private NavCardCache()
  {
    this.cache = new HashMap();
  }
  
  public static synchronized NavCardCache getInstance()
  {
    if (instance == null) {
      instance = new NavCardCache();
    }
    return instance;
  }
  
  public synchronized WebCard get(JsBridgeHost host)
  {
    Object key = host.getViewObject();
    if (key == null) {
      return null;
    }
    return (WebCard)this.cache.get(key);
  }
  
  public synchronized void remove(Object viewObj)
  {
    if ((viewObj == null) || (!this.cache.containsKey(viewObj))) {
      return;
    }
    this.cache.remove(viewObj);
  }
  
  /**
   * An existing entry is never replaced: a second put for a key already present is dropped, and
   * remove must run first to rebind that key.
   */
  public synchronized void put(Object viewObj, WebCard webCard)
  {
    if ((viewObj == null) || (webCard == null) || (this.cache.containsKey(viewObj))) {
      return;
    }
    this.cache.put(viewObj, webCard);
  }
}
