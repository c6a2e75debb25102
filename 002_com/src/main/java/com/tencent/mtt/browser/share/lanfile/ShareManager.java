/*
 * Turns share and spread events into UI feedback and hands share actions to FastSpreadManager,
 * FastSpreadManager2 and the tab manager. A list of SpreadListener objects, guarded by its own
 * lock for adding, removing and notifying, receives progress, onFinish and cancellation calls from
 * dispatchAction, handleShareToPc and onSpreadCancelled. onDownloadEvent posts download status as
 * a system notification and throttles progress updates through lastNotifyTime. The other methods
 * read the current ShareInfo to decide whether and how to start a spread, or they show toasts.
 */
package com.tencent.mtt.browser.share.lanfile;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.browserirob.R;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.common.http.Apn;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager2;
import com.tencent.mtt.browser.share.fastspread.FastSpreadView3;
import com.tencent.mtt.browser.share.fastspread.SpreadDeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class ShareManager
{
  /**
   * Starts at 0, so the first event always passes the one-second throttle in onDownloadEvent.
   */
  private long lastNotifyTime = 0;
  /**
   * Holds no duplicates, because addListener checks first; null entries are skipped when
   * notifying.
   */
  private ArrayList<SpreadListener> listeners;

  public ShareManager()
  {
    this.listeners = new ArrayList();
  }

  /**
   * Posts under one fixed id, so each call replaces the previous notification. Status 4 or 5 gives
   * an ongoing bar, 7 a finished entry and 8 an error entry. Any other status posts a notification
   * with only its time set, taken from time.
   */
  private void showNotification(String title, int status, int progress, int time)
  {
    Context context = BrowserEngine.getInstance().getContext();
    // Tapping the notification opens MainActivity with the temp directory as its data.
    Intent intent = new Intent(context, MainActivity.class);
    intent.setFlags(33554432);
    intent.setAction("com.android.browserirob.action.SHOWFILEDIR");
    intent.setData(Uri.parse(BrowserFileHelper.getTempDir().getAbsolutePath()));
    PendingIntent pendingIntent = null;
    try
    {
      // If this throws SecurityException, the notification is still posted, just with a null
      // content intent.
      pendingIntent = PendingIntent.getActivity(context, 0, intent, 134217728);
    }
    catch (SecurityException e)
    {
    }
    NotificationBuilder builder = new NotificationBuilder(context);
    builder.setWhen((long)time);
    if ((status == 5) || (status == 4))
    {
      builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_downloading);
      builder.setLargeIcon(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.common_icon_download_downloading));
      builder.setOngoing(true);
      builder.setContentTitle(title);
      builder.setContentInfo(progress + "%");
      builder.setContentText(ResourceHelper.getStringById(R.string.r7));
      builder.setContentIntent(pendingIntent);
      builder.setProgress(100, progress, false);
      builder.setTicker(title);
    }
    else if (status == 7)
    {
      // A null title leaves the ticker empty instead of showing only the status text.
      String str = title == null ? "" : title + context.getString(R.string.nk);
      builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_finished);
      builder.setLargeIcon(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.filesystem_icon_default));
      builder.setTicker(str);
      builder.setAutoCancel(true);
      builder.setOngoing(false);
      builder.setContentTitle(title);
      builder.setContentText(context.getString(R.string.nk));
      builder.setContentIntent(pendingIntent);
    }
    else if (status == 8)
    {
      String str = title == null ? "" : title + context.getString(R.string.w9);
      builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_error);
      builder.setLargeIcon(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.filesystem_icon_default));
      builder.setTicker(str);
      builder.setAutoCancel(true);
      builder.setOngoing(false);
      builder.setContentTitle(title);
      builder.setContentText(context.getString(R.string.w9));
      builder.setContentIntent(pendingIntent);
    }
    Notification notification = builder.build();
    NotificationManager manager = (NotificationManager)context.getSystemService("notification");
    // prepare is given the same id that notify uses.
    NotificationHelper.prepare(109987);
    try
    {
      // Any exception from posting is dropped; an OutOfMemoryError is passed to
      // BrowserEngine.onOutOfMemory instead.
      manager.notify(109987, notification);
    }
    catch (Exception e)
    {
    }
    catch (OutOfMemoryError e)
    {
      BrowserEngine.getInstance().onOutOfMemory(0);
    }
  }

  /**
   * Listener callbacks run while the list lock is held, so adds and removes from other threads
   * wait until every listener has been called.
   */
  private void notifyProgress(int progress)
  {
    synchronized (this.listeners)
    {
      for (SpreadListener listener : this.listeners)
      {
        if (listener != null)
          listener.onProgressChanged(progress);
      }
      return;
    }
  }

  /**
   * Calls onFinish on each listener; used by action 11 of dispatchAction and action 15 of
   * handleShareToPc.
   */
  private void notifyStart()
  {
    synchronized (this.listeners)
    {
      for (SpreadListener listener : this.listeners)
      {
        if (listener != null)
          listener.onFinish();
      }
      return;
    }
  }

  /**
   * Calls onSpreadCancelled on each listener; only onSpreadCancelled(boolean) triggers it.
   */
  private void notifyStop()
  {
    synchronized (this.listeners)
    {
      for (SpreadListener listener : this.listeners)
      {
        if (listener != null)
          listener.onSpreadCancelled();
      }
      return;
    }
  }

  /**
   * Membership is tested with equals, so re-adding an equal listener does nothing; a null listener
   * can be added once.
   */
  public void addListener(SpreadListener listener)
  {
    synchronized (this.listeners)
    {
      if (!this.listeners.contains(listener))
        this.listeners.add(listener);
      return;
    }
  }

  /**
   * Does nothing without share info. Auto-sharing needs type 0 or 3, a subtype other than 10 and a
   * Wi-Fi connection; then the dialog is shown and the current item is shared.
   */
  public void autoSpreadIfReady()
  {
    ShareInfo shareInfo = FastSpreadManager.getInstance().getShareInfo();
    if (shareInfo != null)
    {
      int i = shareInfo.getType();
      if (((i == 0) || (i == 3)) && (shareInfo.getSubType() != 10) && (Apn.isWifiMode()))
      {
        FastSpreadView3.showShareDialog(shareInfo);
        FastSpreadManager.getInstance().shareCurrent();
      }
    }
  }

  /**
   * Action 9 reports progress 0. Action 11 runs the start callbacks and posts a type-5 message.
   * Action 12 reports -1. Any other action forwards progress only when it lies strictly between 0
   * and 100, so 0 and 100 are dropped.
   */
  public void dispatchAction(int action, int progress, SpreadManager.ShareTask task)
  {
    if (action == 9)
    {
      notifyProgress(0);
    }
    else if (action == 11)
    {
      notifyStart();
      Bundle bundle = new Bundle();
      // task must be non-null for actions 11 and 12; the other branches never read it.
      bundle.putString("title", task.name);
      bundle.putInt("type", 5);
      bundle.putInt("nfid", NotificationHelper.notificationId);
      FastSpreadManager.getInstance().postMessage(bundle);
    }
    else if (action == 12)
    {
      // Only type-0 tasks post a message here, through the two-argument postMessage with true.
      if (task.type == 0)
      {
        Bundle bundle = new Bundle();
        bundle.putString("title", task.name);
        bundle.putInt("type", 0);
        bundle.putInt("nfid", NotificationHelper.notificationId);
        FastSpreadManager.getInstance().postMessage(bundle, true);
      }
      notifyProgress(-1);
    }
    else if ((progress > 0) && (progress < 100))
    {
      notifyProgress(progress);
    }
  }

  /**
   * Requires non-null share info. Types 0 and 3 start a spread directly, unless the subtype is 10,
   * which only shows a toast. Any other type starts only when the spread manager state is 2, and
   * then it opens a SpreadDialog on the current activity if one exists.
   */
  public void handleFastSpreadRequest(int paramInt)
  {
    ShareInfo shareInfo = FastSpreadManager.getInstance().getShareInfo();
    int i = shareInfo.getType();
    if ((i != 0) && (i != 3))
    {
      if (FastSpreadManager.getInstance().spreadManager().getState() == 2)
      {
        FastSpreadManager.getInstance().startSpread(shareInfo);
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null)
        {
          SpreadDialog dialog = new SpreadDialog(activity, shareInfo);
          // Confirm resumes sending, retry starts the same share again and cancel does nothing.
          dialog.setListener(new SpreadDialog.SpreadDialogListener()
          {
            @Override
            public void onCancel()
            {
            }

            @Override
            public void onConfirm()
            {
              FastSpreadManager.getInstance().spreadManager().resumeSending();
            }

            @Override
            public void onRetry()
            {
              FastSpreadManager.getInstance().startSpread(shareInfo);
            }
          });
          dialog.show();
        }
      }
    }
    else if (shareInfo.getSubType() == 10)
    {
      ToastHelper.showBottomToast(R.string.af9, 0);
    }
    else
    {
      FastSpreadManager.getInstance().startSpread(shareInfo);
    }
  }

  /**
   * Action 15 runs the onFinish callbacks and posts a type-0 message. Action 16 shows the task as
   * one PC item with errorCode 0 and its url, after FastSpreadManager2 classifies it. Any other
   * action is ignored.
   */
  public void handleShareToPc(int action, SpreadManager.ShareTask task)
  {
    if (action == 15)
    {
      notifyStart();
      Bundle bundle = new Bundle();
      bundle.putString("title", task.name);
      bundle.putInt("type", 0);
      bundle.putInt("nfid", NotificationHelper.notificationId);
      FastSpreadManager.getInstance().postMessage(bundle);
    }
    else if (action == 16)
    {
      List<SpreadDeviceInfo> items = new ArrayList<SpreadDeviceInfo>();
      SpreadDeviceInfo device = new SpreadDeviceInfo("PC", task.name, task.url);
      device.errorCode = 0;
      items.add(device);
      FastSpreadManager2.getInstance().classifyItems(items);
      List<SpreadDeviceInfo> devices = FastSpreadManager2.getInstance().getCurrentList();
      BrowserEngine.getInstance().getTabManager().showShareList(devices);
    }
  }

  /**
   * Status 7 also lists the received file under the temp directory as a PC item with errorCode 5
   * and reports the send as successful.
   */
  public void onDownloadEvent(int status, SpreadManager.ShareTask task, int progress, int time)
  {
    long now = System.currentTimeMillis();
    // Example: with the last post at 10,000 ms, a status-5 event at 10,400 ms gives elapsed 400
    // and is skipped, while one at 11,000 ms is posted. Other statuses always post, and a
    // non-positive elapsed, as after a clock change, also posts.
    long elapsed = now - this.lastNotifyTime;
    // progress updates are shown at most once per second
    if ((0 >= elapsed) || (elapsed >= 1000) || (status != 5))
    {
      // Every posted event restarts the one-second window, including events that are not progress
      // updates.
      this.lastNotifyTime = now;
      showNotification(task.name, status, progress, time);
      if (status == 7)
      {
        List<SpreadDeviceInfo> items = new ArrayList<SpreadDeviceInfo>();
        SpreadDeviceInfo device = new SpreadDeviceInfo("PC", task.name, BrowserFileHelper.getTempDir() + "/" + task.name);
        device.errorCode = 5;
        items.add(device);
        FastSpreadManager2.getInstance().classifyItems(items);
        List<SpreadDeviceInfo> devices = FastSpreadManager2.getInstance().getCurrentList();
        BrowserEngine.getInstance().getTabManager().showShareList(devices);
        FastSpreadManager.getInstance().reportSendStatus(task.name, true);
      }
    }
  }

  /**
   * Share info is cleared before listeners detach. When closedNormally is false, a second message is
   * appended after a full-width comma.
   */
  public void onSpreadCancelled(boolean closedNormally)
  {
    FastSpreadManager.getInstance().setShareInfo(null);
    // Pending tabs are cleared before listeners hear of the cancellation.
    BrowserEngine.getInstance().getTabManager().clearPendingTabs();
    notifyStop();
    String str = ResourceHelper.getStringById(R.string.af6);
    if (!closedNormally)
      str = str + "，" + ResourceHelper.getStringById(R.string.af7);
    ToastHelper.showBottomToast(str, 0);
  }

  /**
   * Removes one equal entry; an absent listener is ignored.
   */
  public void removeListener(SpreadListener listener)
  {
    synchronized (this.listeners)
    {
      if (this.listeners.contains(listener))
        this.listeners.remove(listener);
      return;
    }
  }

  public void showBusyToast()
  {
    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.af8), 0);
  }

  public void showConnectError(int errorCode)
  {
    // Shows a fixed label followed by the numeric code.
    ToastHelper.showBottomToast("连接错误:" + errorCode, 0);
  }

  public void stopFastSpread()
  {
    // Delegates to the spread manager's cancelAll; no listener is notified here.
    FastSpreadManager.getInstance().spreadManager().cancelAll();
  }
}
