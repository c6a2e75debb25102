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

/**
 * Handles push-command and usage-update intents. taskCount tracks running work so the service
 * stops only when idle.
 */
public class QQMarketService extends Service
{
  /**
   * Blocks a second push notification while one is in progress. Here it is cleared only on the
   * failure paths; a successful showNotify leaves it and taskCount set.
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
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }

  @Override
  public void onStart(Intent paramIntent, int paramInt)
  {
    // A null intent carries no work, so stop unless tasks are still running.
    if (paramIntent == null)
    {
      if (this.taskCount <= 0)
        stopSelf();
      return;
    }
    super.onStart(paramIntent, paramInt);
    String str = paramIntent.getAction();
    if (TextUtils.equals(str, "com.android.browserirob.qqmarket.engine.pushcmd"))
    {
      if (!this.isNotifying)
      {
        this.isNotifying = true;
        this.taskCount = (1 + this.taskCount);
        try
        {
          TipsMsg localTipsMsg = PushJceCodec.decodeStruct(TipsMsg.class, paramIntent.getByteArrayExtra("tips"));
          if (localTipsMsg != null)
          {
            UpdateMTTSoft localUpdateMTTSoft = PushJceCodec.decodeStruct(UpdateMTTSoft.class, localTipsMsg.extraInfo.data);
            try
            {
              QQMarketManager.getInstance().getMarketInterface().showNotify(this, paramIntent, localTipsMsg, localUpdateMTTSoft);
            }
            catch (NoClassDefFoundError | NoSuchMethodError localError)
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
        catch (Exception localException2)
        {
          this.isNotifying = false;
          finishTask();
        }
      }
    }
    else if (TextUtils.equals(str, "com.android.browserirob.qqmarket.updateusage"))
    {
      this.taskCount = (1 + this.taskCount);
      try
      {
        long l1 = MarketSettings.getLastUpdateUsageTime();
        long l2 = System.currentTimeMillis();
        long l3 = l2 - l1;
        // Runs at most once per two hours (7,200,000 ms). A negative gap, meaning the clock moved
        // back, also triggers a run.
        if ((l3 >= 7200000L) || (l3 < 0L))
        {
          Context localContext2 = getApplicationContext();
          IQQMarketInterface localIQQMarketInterface = QQMarketManager.getInstance().getMarketInterface();
          if (localIQQMarketInterface != null)
            try
            {
              localIQQMarketInterface.updateUsage(localContext2);
            }
            catch (NoClassDefFoundError | NoSuchMethodError localError)
            {
            }
          Intent localIntent = new Intent(localContext2, QQMarketService.class);
          localIntent.setAction("com.android.browserirob.qqmarket.updateusage");
          // 1073741824 is PendingIntent.FLAG_ONE_SHOT. Alarm type 1 is RTC, which does not wake
          // the device. The alarm re-sends this same action two hours later, so the cycle repeats
          // itself.
          PendingIntent localPendingIntent = PendingIntent.getService(localContext2, 0, localIntent, 1073741824);
          ((AlarmManager)localContext2.getSystemService("alarm")).set(1, l2 + 7200000L, localPendingIntent);
          MarketSettings.setLastUpdateUsageTime(l2);
        }
      }
      catch (Exception localException1)
      {
      }
      // Runs on every path of this branch, balancing the increment above.
      finishTask();
    }
    else if (this.taskCount <= 0)
    {
      stopSelf();
    }
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    onStart(paramIntent, paramInt2);
    // 2 is START_NOT_STICKY, so the system does not restart the service after killing it.
    return 2;
  }
}
