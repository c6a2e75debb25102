/*
 * Connects the browser to a push service hosted in PushRemoteService and forwards reports,
 * cancels, data, registration and listener changes to the PushService proxy it receives on
 * binding. Binding is asynchronous: sync() only starts it, and onServiceConnected later hands the
 * binder to onServiceBound. Some calls made while no proxy exists are parked in the pending fields
 * and replayed by onServiceBound; the rest are dropped, with getters returning null or false.
 * load() counts starts and starts the service, and shutdown() unbinds and stops it. Exceptions
 * from the proxy are caught and discarded, so a failed call leaves no trace.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.PushReportMsg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.common.http.Apn;
import com.tencent.mtt.browser.push.service.AppPushNotifier;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.base.network.NetworkDetectorCallback;
import com.tencent.mtt.base.network.PushManager;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.service.PushMessageListener;
import com.tencent.mtt.browser.push.service.PushService;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.util.ArrayList;
import java.util.List;

public class PushServiceClient
  implements Loadable, ShutdownHandler
{
  /**
   * Created on the first getInstance() call and kept for the process.
   */
  private static PushServiceClient instance = null;
  private Context context = null;
  private PushService service = null;
  /**
   * Set from the result of bindService in sync(); cleared on disconnect and in shutdown(), which
   * lets the next sync() bind again.
   */
  private boolean bound = false;
  /**
   * Notified in onServiceBound right after the proxy is set, so any thread waiting on it resumes
   * only once a proxy exists.
   */
  private Object bindLock = new Object();
  /**
   * True between load() and shutdown(); registerCallback uses it to choose between PushManager and
   * the service.
   */
  private boolean started = false;
  /**
   * Only the most recent unsent payload is kept; a later sendData while unbound overwrites it.
   */
  private byte[] pendingData = null;
  /**
   * Set when requestRegister runs without a proxy; onServiceBound then calls registerNow once.
   */
  private boolean pendingSync = false;
  private boolean hasPendingCallback = false;
  private NetworkDetectorCallback pendingCallback = null;
  private ServiceCallback serviceCallback = null;
  /**
   * -1 means no pending removal, the same sentinel cancelById ignores.
   */
  private int pendingRemoveId = -1;
  /**
   * While true, requestRegister neither registers nor queues.
   */
  private boolean suppressed = false;
  /**
   * Created on first queued report and set back to null after a full flush.
   */
  private ArrayList<PushReportMsg> pendingReports = null;
  private ArrayList<Integer> pendingCancelIds = new ArrayList<Integer>();
  private ServiceConnection connection = new ServiceConnection()
  {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      PushServiceClient.this.onServiceBound(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
      PushServiceClient.this.onServiceUnbound();
    }
  };

  public PushServiceClient()
  {
    this.context = BrowserEngine.getInstance().getContext();
  }

  public static PushServiceClient getInstance()
  {
    if (instance == null)
      instance = new PushServiceClient();
    return instance;
  }

  /**
   * With no proxy the report is queued; with one it is sent at once, and a failing send loses it.
   */
  private void sendReport(int appId, int msgId, int eventType, int action, int actionValue, String extra)
  {
    if (this.service == null)
    {
      queueReport(appId, msgId, eventType, action, actionValue, extra);
    }
    else
    {
      try
      {
        this.service.report(appId, msgId, eventType, action, actionValue, (byte)0, extra);
      }
      catch (Exception e)
      {
      }
    }
  }

  // Reports made before the service is bound are kept until flushReports()
  private synchronized void queueReport(int appId, int msgId, int eventType, int action, int actionValue, String extra)
  {
    if (this.pendingReports == null)
      this.pendingReports = new ArrayList<PushReportMsg>();
    // flushReports reads only appId, msgId, eventType, action, actionValue and extra back from
    // this message and always sends the byte argument as 0.
    this.pendingReports.add(new PushReportMsg(appId, msgId, eventType, action, actionValue, (byte)0, (byte)1, extra, 0, 0));
  }

  /**
   * No null check on service: callers check it first, and any exception is swallowed.
   */
  private void cancelById(int id)
  {
    if (id != -1)
    {
      try
      {
        this.service.cancelById(id);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Binding first means the proxy can arrive while the service is also being started with the
   * foreground action.
   */
  private void startForeground()
  {
    sync();
    Intent intent = new Intent(this.context, PushRemoteService.class);
    intent.setAction("com.android.browserirob.ACTION_FOREGROUND");
    this.context.startService(intent);
  }

  /**
   * Clears serviceCallback, so a later registerServiceCallback builds a new listener.
   */
  private void unregisterCallback()
  {
    if ((this.service != null) && (this.serviceCallback != null))
    {
      try
      {
        this.service.setMessageListener((PushMessageListener)null);
        this.serviceCallback = null;
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Null entries are skipped; if any send throws, the list is not cleared, so the ids already sent
   * are sent again on the next flush.
   */
  private void flushPendingCancels()
  {
    if (this.service != null)
    {
      try
      {
        if (this.pendingCancelIds != null)
        {
          for (int i = 0; i < this.pendingCancelIds.size(); i++)
          {
            Integer cancelId = this.pendingCancelIds.get(i);
            if (cancelId != null)
              this.service.scheduleCancel(cancelId.intValue());
          }
          this.pendingCancelIds.clear();
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * sync() only starts binding, so on a first call the proxy is usually still null and this cancel
   * is dropped, not queued.
   */
  public void cancelPush(int pushId)
  {
    if (!this.bound)
      sync();
    if (this.service != null)
    {
      try
      {
        this.service.cancelPush(pushId, true);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Same as cancelPush: a call before the connection arrives does nothing.
   */
  public void clearAll()
  {
    try
    {
      sync();
      if (this.service != null)
        this.service.clearAll();
    }
    catch (Exception e)
    {
    }
  }

  public boolean containsTag(String tag)
  {
    boolean contains = false;
    if (this.service != null)
    {
      try
      {
        contains = this.service.containsTag(tag);
      }
      catch (Exception e)
      {
      }
    }
    return contains;
  }

  public void flush()
  {
    try
    {
      if (this.service != null)
        this.service.flush();
    }
    catch (Exception e)
    {
    }
  }

  public List<RawPushData> getPushDataList(int appId)
  {
    List<RawPushData> list = null;
    if (this.service != null)
    {
      try
      {
        list = this.service.getPushDataList(appId);
      }
      catch (Exception e)
      {
      }
    }
    return list;
  }

  public RawPushData getPushData(int pushId)
  {
    RawPushData data = null;
    if (this.service != null)
    {
      try
      {
        data = this.service.getPushData(pushId);
      }
      catch (Exception e)
      {
      }
    }
    return data;
  }

  /**
   * Start counters rise only when the network is available, and the account counter only when a
   * user is also logged in; the service is started either way.
   */
  @Override
  public void load()
  {
    this.started = true;
    if (Apn.isNetworkAvailable())
    {
      PublicSettings settings = BrowserEngine.getInstance().getSettings();
      settings.setPushStartCount(settings.getPushStartCount() + 1);
      settings.setOnlineStartCount(settings.getOnlineStartCount() + 1);
      if (BrowserEngine.getInstance().getAccountManager().isLoggedIn())
      {
        AppSettings preferences = BrowserEngine.getInstance().getPreferences();
        preferences.setAccountStartCount(preferences.getAccountStartCount() + 1);
      }
    }
    startForeground();
  }

  /**
   * Replays in a fixed order: pending data, pending removal, registration, network callback,
   * queued reports, queued cancels, then the message listener. Status 1 is a non-zero status,
   * which onAppStatusChanged treats as not listening, so the freshly set listener is removed
   * again.
   */
  void onServiceBound(IBinder binder)
  {
    this.service = PushService.ServiceProxy.asInterface(binder);
    if (this.service != null)
    {
      synchronized (this.bindLock)
      {
        this.bindLock.notify();
      }
      if (this.pendingData != null)
        sendData(this.pendingData);
      if (this.pendingRemoveId != -1)
      {
        cancelById(this.pendingRemoveId);
        this.pendingRemoveId = -1;
      }
      if (this.pendingSync)
      {
        this.pendingSync = false;
        registerNow();
      }
      if (this.hasPendingCallback)
      {
        this.hasPendingCallback = false;
        updateCallback(this.pendingCallback);
      }
      flushReports();
      flushPendingCancels();
      registerServiceCallback();
      if (BrowserEngine.getInstance().getCurrentStatus() == 1)
        unregisterCallback();
    }
  }

  /**
   * After this, calls queue again, and the next sync() may bind anew because bound is false.
   */
  void onServiceUnbound()
  {
    this.service = null;
    this.bound = false;
  }

  /**
   * Three paths: before load() and unbound, the callback goes straight to PushManager; with a
   * proxy it goes to the service; otherwise only the latest callback is parked for onServiceBound.
   */
  public void registerCallback(NetworkDetectorCallback callback)
  {
    if (!this.bound)
      sync();
    // When started is true but no proxy exists yet, this branch is skipped and the callback is
    // parked instead.
    if ((!this.started) && (this.service == null) && (this.context != null))
    {
      PushManager.getInstance(this.context).registerCallback(callback);
    }
    else if (this.service != null)
    {
      try
      {
        this.hasPendingCallback = false;
        this.service.registerCallback(callback);
      }
      catch (Exception e)
      {
      }
    }
    else
    {
      this.pendingCallback = callback;
      this.hasPendingCallback = true;
    }
  }

  public void registerNow()
  {
    if (this.service != null)
    {
      try
      {
        this.service.register();
      }
      catch (Exception e)
      {
      }
    }
  }

  public void reportEvent(int appId, int msgId, int eventType)
  {
    // -1 marks the action fields as unused.
    sendReport(appId, msgId, eventType, -1, -1, null);
  }

  public void reportEventWithValues(int appId, int msgId, int action, int actionValue)
  {
    // -1 marks the event type as unused.
    sendReport(appId, msgId, -1, action, actionValue, null);
  }

  public void reportEventWithText(int appId, int msgId, String extra)
  {
    // Text reports always use action 2 with value 0.
    sendReport(appId, msgId, -1, 2, 0, extra);
  }

  public void requestRegister()
  {
    if (!this.suppressed)
    {
      if (!this.bound)
        sync();
      if (this.service != null)
      {
        try
        {
          // Cleared before the call, so a failed register is not retried on the next bind.
          this.pendingSync = false;
          this.service.register();
        }
        catch (Exception e)
        {
        }
      }
      else
      {
        this.pendingSync = true;
      }
    }
  }

  /**
   * Ids are appended in call order, duplicates included, and sent by flushPendingCancels once
   * bound.
   */
  public void scheduleCancel(int id)
  {
    if (this.service == null)
    {
      this.pendingCancelIds.add(Integer.valueOf(id));
    }
    else
    {
      try
      {
        this.service.scheduleCancel(id);
      }
      catch (Exception e)
      {
      }
    }
  }

  public void sendBatch(int[] firstValues, int[] secondValues, byte[] flags)
  {
    if (this.service != null)
    {
      try
      {
        this.service.sendBatch(firstValues, secondValues, flags);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * pendingData is cleared only after a successful send; if sendData throws, the old pending value
   * stays.
   */
  public void sendData(byte[] data)
  {
    try
    {
      if (this.service != null)
      {
        this.service.sendData(data);
        this.pendingData = null;
      }
      else
      {
        this.pendingData = data;
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Only one removal can wait: a second call while unbound replaces the first id.
   */
  public void setPendingRemoveId(int id)
  {
    if (this.service != null)
      cancelById(id);
    else
      this.pendingRemoveId = id;
  }

  /** The user opened the shares of this type from their notification. */
  public void reportShareMessage(int shareType)
  {
    setPendingRemoveId(shareType);
  }

  /** The user opened a push of appId: its tracked status-bar notification goes. */
  public void onPushClicked(int appId)
  {
    if ((appId != -1) && (this.context != null))
      AppPushNotifier.getInstance(this.context).cancelNotification(appId, -1);
  }

  /**
   * 0: the browser is in front and listens for pushes; otherwise it stops listening, so the
   * service shows what comes as notifications.
   */
  public void onAppStatusChanged(int status)
  {
    if (status == 0)
      registerServiceCallback();
    else
      unregisterCallback();
  }

  public void setSuppressed(boolean suppressed)
  {
    this.suppressed = suppressed;
  }

  public void setTagList(ArrayList<String> tags)
  {
    try
    {
      if (this.service != null)
        this.service.setTagList(tags);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * The listener is removed before unbinding, while the proxy still exists; stopService runs even
   * when nothing was bound.
   */
  @Override
  public void shutdown()
  {
    this.started = false;
    if (this.context != null)
    {
      try
      {
        unregisterCallback();
        if ((this.bound) && (this.connection != null))
        {
          this.context.unbindService(this.connection);
          this.bound = false;
          this.service = null;
        }
        Intent intent = new Intent(this.context, PushRemoteService.class);
        this.context.stopService(intent);
      }
      catch (Exception e)
      {
      }
    }
  }

  public void updateCallback(NetworkDetectorCallback callback)
  {
    if (this.service != null)
    {
      try
      {
        this.service.registerCallback(callback);
      }
      catch (Exception e)
      {
      }
    }
  }

  public void updatePushStatus(int appId, int msgId, byte status)
  {
    if (this.service != null)
    {
      try
      {
        this.service.updatePushStatus(appId, msgId, status);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * The same ServiceCallback instance is reused until unregisterCallback clears it.
   */
  void registerServiceCallback()
  {
    if (this.service != null)
    {
      try
      {
        if (this.serviceCallback == null)
          this.serviceCallback = new ServiceCallback();
        this.service.setMessageListener(this.serviceCallback);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Synchronized with queueReport, so no report is added mid-loop. Callers must have set service
   * first; if a send throws, the whole list stays and is resent on the next flush.
   */
  synchronized void flushReports()
  {
    if ((this.pendingReports != null) && (!this.pendingReports.isEmpty()))
    {
      try
      {
        for (PushReportMsg msg : this.pendingReports)
          this.service.report(msg.appId, msg.msgId, msg.eventType, msg.action, msg.actionValue, (byte)0, msg.extra);
        this.pendingReports = null;
      }
      catch (Exception e)
      {
      }
    }
  }

  /** Binds the push service once; onServiceBound replays what waited for it. */
  private synchronized void sync()
  {
    // A false result from bindService leaves bound false, so the next call tries again.
    if ((!this.bound) && (this.context != null))
      this.bound = this.context.bindService(new Intent(this.context, PushRemoteService.class), this.connection, Context.BIND_AUTO_CREATE);
  }
}
