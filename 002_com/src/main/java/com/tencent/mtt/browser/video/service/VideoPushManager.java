/*
 * Decodes pushed binary data into JCE structs and routes barrage pushes to callbacks registered
 * under a string key. dispatchPushData decodes the outer VideoPushData and keeps only eType 1. It
 * then decodes the vPushData payload as BarragePushData, turns iHash into the lookup key, and
 * hands that same inner payload to the matching callback. The callbacks map is shared by
 * registration and dispatch, and each access to it holds the map's own lock.
 */
package com.tencent.mtt.browser.video.service;

import MTT.BarragePushData;
import MTT.VideoPushData;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.push.IPushResponseCallBack;
import com.tencent.common.push.PushResponse;
import com.tencent.mtt.video.export.taf.jce.JceInputStream;
import com.tencent.mtt.video.export.taf.jce.JceStruct;

import java.util.HashMap;

public class VideoPushManager
{
  /**
   * volatile lets the unsynchronized first null check in getInstance see a fully built instance
   * under double-checked locking.
   */
  private static volatile VideoPushManager instance = null;
  private HashMap<String, IPushResponseCallBack> callbacks;
  
  private VideoPushManager()
  {
    this.callbacks = new HashMap<String, IPushResponseCallBack>();
  }
  
  public static VideoPushManager getInstance() {
    if (instance == null) {
      synchronized (VideoPushManager.class) {
        if (instance == null) {
          instance = new VideoPushManager();
        }
      }
    }
    return instance;
  }
  
  /**
   * Returns null for null or empty data and for any Throwable from instantiation or decoding, so
   * callers see a single failure value; structClass needs an accessible no-arg constructor for
   * newInstance.
   */
  public static <T extends JceStruct> T parseStruct(Class<T> structClass, byte[] data)
  {
    if ((data == null) || (data.length == 0)) {
      return null;
    }
    try {
      T struct = structClass.newInstance();
      JceInputStream stream = new JceInputStream(data);
      stream.setServerEncoding("UTF-8");
      struct.readFrom(stream);
      return struct;
    }
    catch (Throwable e)
    {
      return null;
    }
  }
  
  public static VideoPushData parseVideoPushData(byte[] data)
  {
    return parseStruct(VideoPushData.class, data);
  }
  
  public static BarragePushData parseBarragePushData(byte[] data)
  {
    return parseStruct(BarragePushData.class, data);
  }
  
  public void unregisterCallback(String key)
  {
    synchronized (this.callbacks)
    {
      this.callbacks.remove(key);
      return;
    }
  }
  
  public void registerCallback(String key, IPushResponseCallBack callback)
  {
    synchronized (this.callbacks)
    {
      this.callbacks.put(key, callback);
      return;
    }
  }
  
  public void dispatchPushData(byte[] data)
  {
    String key = null;
    VideoPushData pushData = parseVideoPushData(data);
    // only type 1 carries barrage data
    if ((pushData == null) || (pushData.eType != 1)) {
      return;
    }
    BarragePushData barrageData = parseBarragePushData(pushData.vPushData);
    if (barrageData != null) {
      try {
        // The key is String.valueOf(iHash), so a callback must be registered under exactly that
        // text to be found.
        key = String.valueOf(barrageData.iHash);
      }
      catch (Exception e) {}
    }
    if (TextUtils.isEmpty(key)) {
      return;
    }
    IPushResponseCallBack callback;
    // Only the lookup holds the lock, so the remote onReceiveData call below runs without blocking
    // register or unregister.
    synchronized (this.callbacks) {
      callback = this.callbacks.get(key);
    }
    if (callback == null) {
      return;
    }
    PushResponse response = new PushResponse(pushData.vPushData);
    try {
      callback.onReceiveData(response);
    } catch (RemoteException e) {
      // the remote side is gone, drop its callback
      unregisterCallback(key);
    }
  }
}
