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

/**
 * Routes spread and download events to SpreadListeners, a single status notification and bottom
 * toasts. Every access to the listener list holds the list's own lock.
 */
public class ShareManager
{
  /**
   * Time of the last posted notification in milliseconds. onDownloadEvent uses it to throttle
   * progress updates.
   */
  private long lastNotifyTime = 0;
  private ArrayList<SpreadListener> listeners;

  public ShareManager()
  {
    this.listeners = new ArrayList();
  }

  /**
   * Posts under one fixed id, so each call replaces the previous notification. Status 4 or 5 gives
   * an ongoing bar, 7 a finished entry and 8 an error entry. Any other status posts a notification
   * with only its time set. paramInt3 is used as that time.
   */
  private void showNotification(String paramString, int paramInt1, int paramInt2, int paramInt3)
  {
    Context localContext = BrowserEngine.getInstance().getContext();
    Intent localIntent = new Intent(localContext, MainActivity.class);
    localIntent.setFlags(33554432);
    localIntent.setAction("com.android.browserirob.action.SHOWFILEDIR");
    localIntent.setData(Uri.parse(BrowserFileHelper.getTempDir().getAbsolutePath()));
    PendingIntent localPendingIntent = null;
    // If the pending intent can't be created, the notification is still posted, just without a tap
    // action.
    try
    {
      localPendingIntent = PendingIntent.getActivity(localContext, 0, localIntent, 134217728);
    }
    catch (SecurityException localSecurityException)
    {
    }
    NotificationBuilder localNotificationBuilder = new NotificationBuilder(localContext);
    localNotificationBuilder.setWhen((long)paramInt3);
    if ((paramInt1 == 5) || (paramInt1 == 4))
    {
      localNotificationBuilder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_downloading);
      localNotificationBuilder.setLargeIcon(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.common_icon_download_downloading));
      localNotificationBuilder.setOngoing(true);
      localNotificationBuilder.setContentTitle(paramString);
      // A value of 42 shows "42%" and fills the 0..100 bar to 42.
      localNotificationBuilder.setContentInfo(paramInt2 + "%");
      localNotificationBuilder.setContentText(ResourceHelper.getStringById(R.string.r7));
      localNotificationBuilder.setContentIntent(localPendingIntent);
      localNotificationBuilder.setProgress(100, paramInt2, false);
      localNotificationBuilder.setTicker(paramString);
    }
    else if (paramInt1 == 7)
    {
      // The ticker is the name followed by the finished text, or empty when the name is null.
      String str = paramString == null ? "" : paramString + localContext.getString(R.string.nk);
      localNotificationBuilder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_finished);
      localNotificationBuilder.setLargeIcon(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.filesystem_icon_default));
      localNotificationBuilder.setTicker(str);
      localNotificationBuilder.setAutoCancel(true);
      localNotificationBuilder.setOngoing(false);
      localNotificationBuilder.setContentTitle(paramString);
      localNotificationBuilder.setContentText(localContext.getString(R.string.nk));
      localNotificationBuilder.setContentIntent(localPendingIntent);
    }
    else if (paramInt1 == 8)
    {
      String str = paramString == null ? "" : paramString + localContext.getString(R.string.w9);
      localNotificationBuilder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_error);
      localNotificationBuilder.setLargeIcon(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.filesystem_icon_default));
      localNotificationBuilder.setTicker(str);
      localNotificationBuilder.setAutoCancel(true);
      localNotificationBuilder.setOngoing(false);
      localNotificationBuilder.setContentTitle(paramString);
      localNotificationBuilder.setContentText(localContext.getString(R.string.w9));
      localNotificationBuilder.setContentIntent(localPendingIntent);
    }
    Notification localNotification = localNotificationBuilder.build();
    NotificationManager localNotificationManager = (NotificationManager)localContext.getSystemService("notification");
    NotificationHelper.prepare(109987);
    // Posting failures are dropped; only out-of-memory is reported to the engine.
    try
    {
      localNotificationManager.notify(109987, localNotification);
    }
    catch (Exception localException)
    {
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
      BrowserEngine.getInstance().onOutOfMemory(0);
    }
  }

  /**
   * Null entries are skipped. Callbacks run while the list is being iterated, so they must not add
   * or remove listeners.
   */
  private void notifyProgress(int paramInt)
  {
    synchronized (this.listeners)
    {
      for (SpreadListener localSpreadListener : this.listeners)
      {
        if (localSpreadListener != null)
          localSpreadListener.onProgressChanged(paramInt);
      }
      return;
    }
  }

  /**
   * Calls onFinish, not a start callback, on every non-null listener.
   */
  private void notifyStart()
  {
    synchronized (this.listeners)
    {
      for (SpreadListener localSpreadListener : this.listeners)
      {
        if (localSpreadListener != null)
          localSpreadListener.onFinish();
      }
      return;
    }
  }

  private void notifyStop()
  {
    synchronized (this.listeners)
    {
      for (SpreadListener localSpreadListener : this.listeners)
      {
        if (localSpreadListener != null)
          localSpreadListener.detachContent();
      }
      return;
    }
  }

  /**
   * Duplicates are ignored, so each listener is called once per event.
   */
  public void addListener(SpreadListener paramSpreadListener)
  {
    synchronized (this.listeners)
    {
      if (!this.listeners.contains(paramSpreadListener))
        this.listeners.add(paramSpreadListener);
      return;
    }
  }

  /**
   * Spreads only for share types 0 or 3, subtype other than 10, and only while Wi-Fi is connected.
   * Does nothing when there is no share info.
   */
  public void autoSpreadIfReady()
  {
    ShareInfo localShareInfo = FastSpreadManager.getInstance().getShareInfo();
    if (localShareInfo != null)
    {
      int i = localShareInfo.getType();
      if (((i == 0) || (i == 3)) && (localShareInfo.getSubType() != 10) && (Apn.isWifiMode()))
      {
        FastSpreadView3.showShareDialog(localShareInfo);
        FastSpreadManager.getInstance().shareCurrent();
      }
    }
  }

  /**
   * Action 9 reports progress 0. Action 11 runs the start callbacks and posts a type-5 message.
   * Action 12 reports -1. Any other action forwards paramInt2 only when it lies strictly between 0
   * and 100, so 0 and 100 are dropped.
   */
  public void dispatchAction(int paramInt1, int paramInt2, SpreadManager.ShareTask paramShareTask)
  {
    if (paramInt1 == 9)
    {
      notifyProgress(0);
    }
    else if (paramInt1 == 11)
    {
      notifyStart();
      Bundle localBundle2 = new Bundle();
      localBundle2.putString("title", paramShareTask.name);
      localBundle2.putInt("type", 5);
      localBundle2.putInt("nfid", NotificationHelper.notificationId);
      FastSpreadManager.getInstance().postMessage(localBundle2);
    }
    else if (paramInt1 == 12)
    {
      // Only a type-0 task posts a completion message; the -1 progress below is sent for every
      // type.
      if (paramShareTask.type == 0)
      {
        Bundle localBundle1 = new Bundle();
        localBundle1.putString("title", paramShareTask.name);
        localBundle1.putInt("type", 0);
        localBundle1.putInt("nfid", NotificationHelper.notificationId);
        FastSpreadManager.getInstance().postMessage(localBundle1, true);
      }
      notifyProgress(-1);
    }
    else if ((paramInt2 > 0) && (paramInt2 < 100))
    {
      notifyProgress(paramInt2);
    }
  }

  /**
   * Share info must be non-null. Types other than 0 and 3 start only in state 2 and then ask for
   * confirmation. Types 0 and 3 with subtype 10 only show a toast.
   */
  public void handleFastSpreadRequest(int paramInt)
  {
    ShareInfo localShareInfo = FastSpreadManager.getInstance().getShareInfo();
    int i = localShareInfo.getType();
    if ((i != 0) && (i != 3))
    {
      if (FastSpreadManager.getInstance().spreadManager().getState() == 2)
      {
        FastSpreadManager.getInstance().startSpread(localShareInfo);
        // Without a current activity the spread still starts, but no dialog is shown.
        Activity localActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (localActivity != null)
        {
          SpreadDialog localSpreadDialog = new SpreadDialog(localActivity, localShareInfo);
          localSpreadDialog.setListener(new SpreadDialog.SpreadDialogListener()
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
              FastSpreadManager.getInstance().startSpread(localShareInfo);
            }
          });
          localSpreadDialog.show();
        }
      }
    }
    else if (localShareInfo.getSubType() == 10)
    {
      ToastHelper.showBottomToast(R.string.af9, 0);
    }
    else
    {
      FastSpreadManager.getInstance().startSpread(localShareInfo);
    }
  }

  /**
   * Action 15 runs the start callbacks and posts a type-0 message. Action 16 registers the PC as a
   * device with error code 0 and pushes the merged device list to the share controller.
   */
  public void handleShareToPc(int paramInt, SpreadManager.ShareTask paramShareTask)
  {
    if (paramInt == 15)
    {
      notifyStart();
      Bundle localBundle = new Bundle();
      localBundle.putString("title", paramShareTask.name);
      localBundle.putInt("type", 0);
      localBundle.putInt("nfid", NotificationHelper.notificationId);
      FastSpreadManager.getInstance().postMessage(localBundle);
    }
    else if (paramInt == 16)
    {
      List<SpreadDeviceInfo> localArrayList = new ArrayList<SpreadDeviceInfo>();
      SpreadDeviceInfo localSpreadDeviceInfo = new SpreadDeviceInfo("PC", paramShareTask.name, paramShareTask.url);
      localSpreadDeviceInfo.errorCode = 0;
      localArrayList.add(localSpreadDeviceInfo);
      FastSpreadManager2.getInstance().classifyItems(localArrayList);
      List<SpreadDeviceInfo> localDevices = FastSpreadManager2.getInstance().getCurrentList();
      BrowserEngine.getInstance().getTabManager().showShareList(localDevices);
    }
  }

  public void onDownloadEvent(int paramInt1, SpreadManager.ShareTask paramShareTask, int paramInt2, int paramInt3)
  {
    long l = System.currentTimeMillis();
    // A zero or negative gap (clock not advanced or moved back) always lets the event through.
    long l2 = l - this.lastNotifyTime;
    // progress updates are shown at most once per second
    if ((0 >= l2) || (l2 >= 1000) || (paramInt1 != 5))
    {
      // Every shown event resets the timer, so a finish shown at 10 000 ms holds back a status-5
      // update until 11 000 ms.
      this.lastNotifyTime = l;
      showNotification(paramShareTask.name, paramInt1, paramInt2, paramInt3);
      if (paramInt1 == 7)
      {
        // The received file is expected at the temp dir plus the task name. It is registered as a
        // PC device with error code 5.
        List<SpreadDeviceInfo> localArrayList = new ArrayList<SpreadDeviceInfo>();
        SpreadDeviceInfo localSpreadDeviceInfo = new SpreadDeviceInfo("PC", paramShareTask.name, BrowserFileHelper.getTempDir() + "/" + paramShareTask.name);
        localSpreadDeviceInfo.errorCode = 5;
        localArrayList.add(localSpreadDeviceInfo);
        FastSpreadManager2.getInstance().classifyItems(localArrayList);
        List<SpreadDeviceInfo> localArrayList1 = FastSpreadManager2.getInstance().getCurrentList();
        BrowserEngine.getInstance().getTabManager().showShareList(localArrayList1);
        FastSpreadManager.getInstance().reportSendStatus(paramShareTask.name, true);
      }
    }
  }

  /**
   * Share info is cleared before listeners detach. When paramBoolean is false, a second message is
   * appended after a full-width comma.
   */
  public void onSpreadCancelled(boolean paramBoolean)
  {
    FastSpreadManager.getInstance().setShareInfo(null);
    BrowserEngine.getInstance().getTabManager().clearPendingTabs();
    notifyStop();
    String str = ResourceHelper.getStringById(R.string.af6);
    if (!paramBoolean)
      str = str + "，" + ResourceHelper.getStringById(R.string.af7);
    ToastHelper.showBottomToast(str, 0);
  }

  public void removeListener(SpreadListener paramSpreadListener)
  {
    synchronized (this.listeners)
    {
      if (this.listeners.contains(paramSpreadListener))
        this.listeners.remove(paramSpreadListener);
      return;
    }
  }

  public void showBusyToast()
  {
    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.af8), 0);
  }

  public void showConnectError(int paramInt)
  {
    // The numeric error code is appended to a fixed, untranslated prefix.
    ToastHelper.showBottomToast("连接错误:" + paramInt, 0);
  }

  public void stopFastSpread()
  {
    FastSpreadManager.getInstance().spreadManager().cancelAll();
  }
}
