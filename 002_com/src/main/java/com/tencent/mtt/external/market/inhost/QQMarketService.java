/*
 * Runs short market tasks as a started service: a push command decodes a tip and its software
 * payload and hands them to the market interface for a notification, and a usage action refreshes
 * usage at most every two hours and re-arms an alarm for the next run. taskCount tracks work in
 * progress, and the service stops itself when no task is left.
 */
package com.tencent.mtt.external.market.inhost;

import MTT.TipsMsg;
import MTT.UpdateMTTSoft;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.mtt.browser.push.PushJceCodec;

public class QQMarketService extends Service
{
  /**
   * While set, further push commands are ignored until the current notification is finished.
   */
  public boolean isNotifying = false;
  // Number of tasks still running; the service stops itself once it drops to zero
  private int taskCount = 0;

  public void finishTask()
  {
    this.taskCount = (-1 + this.taskCount);
    if (this.taskCount <= 0)
      stopSelf();
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    if (intent == null)
    {
      if (this.taskCount <= 0)
        stopSelf();
      return;
    }
    super.onStart(intent, startId);
    String action = intent.getAction();
    if (TextUtils.equals(action, "com.android.browserirob.qqmarket.engine.pushcmd"))
    {
      if (!this.isNotifying)
      {
        this.isNotifying = true;
        this.taskCount = (1 + this.taskCount);
        try
        {
          TipsMsg tips = PushJceCodec.decodeStruct(TipsMsg.class, intent.getByteArrayExtra("tips"));
          if (tips != null)
          {
            UpdateMTTSoft soft = PushJceCodec.decodeStruct(UpdateMTTSoft.class, tips.extraInfo.data);
            try
            {
              // A null interface throws NullPointerException here, caught by the outer handler. On
              // success taskCount and isNotifying stay raised; this method does not clear them.
              QQMarketManager.getInstance().getMarketInterface().showNotify(this, intent, tips, soft);
            }
            catch (NoClassDefFoundError | NoSuchMethodError e)
            {
              this.isNotifying = false;
              finishTask();
            }
          }
          else
          {
            this.isNotifying = false;
            finishTask();
          }
        }
        catch (Exception e)
        {
          this.isNotifying = false;
          finishTask();
        }
      }
    }
    else if (TextUtils.equals(action, "com.android.browserirob.qqmarket.updateusage"))
    {
      this.taskCount = (1 + this.taskCount);
      try
      {
        long lastUpdate = MarketSettings.getLastUpdateUsageTime();
        long now = System.currentTimeMillis();
        long elapsed = now - lastUpdate;
        // A negative elapsed time, as after the clock was set back, also runs the update.
        if ((elapsed >= 7200000L) || (elapsed < 0L))
        {
          Context context = getApplicationContext();
          IQQMarketInterface market = QQMarketManager.getInstance().getMarketInterface();
          if (market != null)
            try
            {
              market.updateUsage(context);
            }
            catch (NoClassDefFoundError | NoSuchMethodError e)
            {
            }
          Intent alarmIntent = new Intent(context, QQMarketService.class);
          alarmIntent.setAction("com.android.browserirob.qqmarket.updateusage");
          // 1073741824 is PendingIntent.FLAG_ONE_SHOT; the alarm below uses type 1, RTC, two hours
          // from now.
          PendingIntent pendingIntent = PendingIntent.getService(context, 0, alarmIntent, 1073741824);
          ((AlarmManager)context.getSystemService("alarm")).set(1, now + 7200000L, pendingIntent);
          MarketSettings.setLastUpdateUsageTime(now);
        }
      }
      catch (Exception e)
      {
      }
      finishTask();
    }
    else if (this.taskCount <= 0)
    {
      stopSelf();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    onStart(intent, startId);
    // 2 is START_NOT_STICKY, so the system does not restart the service with a null intent after
    // killing it.
    return 2;
  }
}
