/*
 * Posts and removes the Android status-bar notifications for downloads, and relays download events
 * to a message handler and an observer. There are four kinds of notice: a fixed-id started notice,
 * an ongoing progress bar, a finished notice and a failed-or-completed summary. Each posting
 * method fills a NotificationBuilder, records the id with NotificationHelper and calls
 * NotificationManager.notify, dropping the exceptions notify throws. Progress and finished notices
 * share the task's own notification id, so each later post replaces the earlier one for that task.
 * The instance side sends a task change first to showProgressNotification and then to the
 * observer. Messenger calls are skipped when the no-argument constructor was used.
 */
package com.tencent.mtt.browser.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.download.engine.DownloadObserver;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.notification.NotificationHelper;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;

public class DownloadNotifier
{

  /**
   * Global switch shared by every task: when false, showProgressNotification removes a task's
   * progress notice instead of updating it, from the task's next update onward.
   */
  private static boolean progressEnabled = true;

  /**
   * Bound to the main looper, so the delayed removal posted by showFinishedNotification runs on
   * the UI thread whichever thread posted it.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Both strings are read once, when the class is initialised, and reused for every progress
   * update.
   */
  private static String downloadingText = ResourceHelper.getStringById(R.string.r7);
  private static String videoTitlePrefix = ResourceHelper
      .getStringById(R.string.video_dowload_notification_ticker_text);

  /**
   * Returns progress in thousandths. With a known total it is downloaded*1000/total in long
   * arithmetic: 512 of 2048 bytes gives 250. Nothing clamps this path, so a downloaded size above
   * the total yields more than 1000. With a zero or negative total it grows one unit per 3072
   * bytes and stops at 950: 1,536,000 bytes gives 500, and 3,000,000 gives 976, held to 950. A
   * known total with nothing downloaded gives 0.
   */
  public static int calcPermille(long downloadSize, long contentSize)
  {
      int progress = 0;
      /** 总大小未知时最多显示 95% */
      int MAX_PROGRESS = 950;

      if (contentSize > 0 && downloadSize > 0)
          progress = (int) ((downloadSize * 1000) / contentSize);
      else if (contentSize <= 0)
      {
          progress = (int) (downloadSize / 3072);

          if (progress > MAX_PROGRESS)
              progress = MAX_PROGRESS;
      }

      return progress;
  }

  /**
   * 开始下载提示
   */
  public static void showDownloadStartedNotification()
  {
      BrowserEngine browserEngine = BrowserEngine.getInstance();
      Context context = browserEngine.getContext();
      // Tapping the notice fires this action; request code 0 with FLAG_UPDATE_CURRENT makes equal
      // intents share one PendingIntent.
      Intent i = new Intent("com.android.browserirob.action.SHOWDOWNLOAD");
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
              PendingIntent.FLAG_UPDATE_CURRENT);

      NotificationBuilder builder = new NotificationBuilder(context);
      builder.setSmallIcon(com.tencent.mtt.R.drawable.common_notification_ticker_icon);
      Bitmap icon = ResourceHelper.getScaledBitmap(com.tencent.mtt.R.drawable.application_icon, 0.8f);
      builder.setLargeIcon(icon);
      String notifyTitle = ResourceHelper.getStringById(R.string.r8);
      builder.setTicker(notifyTitle);
      builder.setWhen(System.currentTimeMillis());
      builder.setAutoCancel(true);
      builder.setOngoing(false);
      builder.setContentTitle(notifyTitle);
      builder.setContentIntent(contentIntent);

      Notification n = builder.build();

      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // A single fixed id, so each new start replaces the previous started notice rather than
      // stacking a new one.
      int notifyId = 109988;

      // The id is recorded before posting; cancelNotification and the delayed removal in
      // showFinishedNotification take ids back out of the same record.
      NotificationHelper.addNotificationId(notifyId);

      // Both Exceptions and Errors from notify are dropped, so a failed post does not reach the
      // caller that started the download.
      try {
        nm.notify(notifyId, n);
      }

      catch (Exception e)
      {
      }

      catch(Error e)
      {
      }
  }

  /**
   * 下载失败/完成提示
   */
  public static synchronized void showFailedOrCompleted(int nSucessCount, int nFailedCount, DownloadTask2 task1)
  {
      // A null task posts nothing and records neither statistic.
      if (task1 != null)
      {
          StatCollector.getInstance().recordAction(5301);

          String notifyTitle = task1.getFileName();

          BrowserEngine mttEngine = BrowserEngine.getInstance();
          Context context = mttEngine.getContext();

          if( notifyTitle == null )
              notifyTitle = "";

          Intent i = new Intent(context, MainActivity.class);
          i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
          String tickerText = null;
          String titleText = null;
          int notifyId = 109990;

          // Tasks with flag 262144 take their own id 109989 and intent action. nSucessCount is
          // replaced by nFailedCount, so the layout choice below counts failures.
          if (task1.hasFlag(262144))
          {
              i.setAction("com.android.browserirob.action.SHOWVIDEODOWNLOAD");
              titleText = context.getString(R.string.video_dowload_failed_number_info, nFailedCount);
              tickerText = context.getString(R.string.video_dowload_failed_ticker_text, notifyTitle);
              notifyId = 109989;
              nSucessCount = nFailedCount;
          }

          else
          {
              tickerText = context.getString( R.string.od, notifyTitle);
              i.setAction("com.android.browserirob.action.SHOWDOWNLOAD");
              titleText = context.getString( R.string.oc, nSucessCount);
              notifyId = 109990;
          }
          // Intents that differ in action get separate PendingIntents, so the video and plain
          // branches do not overwrite each other's tap target.
          PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
                  PendingIntent.FLAG_UPDATE_CURRENT);

          NotificationBuilder builder = new NotificationBuilder(context);
          builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_error);
          Bitmap icon = null;

          // With more than one counted task the notice shows the app icon and the count title;
          // with one or none it shows the task's icon and file name. A video task with
          // nFailedCount 3 therefore gets the app icon and the failed-number title.
          if (nSucessCount > 1) {
              icon = NotificationHelper.getAppIcon(context);
              builder.setLargeIcon(icon);
              builder.setContentTitle(titleText);
          }
          else
          {
              icon = getTaskIcon(task1);
              builder.setLargeIcon(icon);
              builder.setContentTitle(notifyTitle);
          }

          builder.setTicker(tickerText);
          builder.setWhen(System.currentTimeMillis());
          builder.setOngoing(false);
          builder.setAutoCancel(true);

         String status = task1.getStatusText();
          // A single-task notice always shows the status text. A multi-task notice shows it only
          // when it is non-empty and differs from the qz string.
          if (nSucessCount <= 1)
          {
              builder.setContentText(status);
          }
          else if (TextUtils.isEmpty(status) == false && status.equals(ResourceHelper.getStringById(R.string.qz)) == false)
          {
             builder.setContentText(status);
          }

          builder.setContentIntent(contentIntent);

          Notification n = builder.build();

          NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

          NotificationHelper.addNotificationId(notifyId);

          try {
            nm.notify(notifyId, n);
                }

                catch (Exception e)
                {
                }

                catch( Error e )
                {
                }

          StatCollector.getInstance().recordAction(5302);
      }

  }

  public static synchronized void showFinishedNotification(DownloadTask2 task)
  {
      BrowserEngine mttEngine = BrowserEngine.getInstance();
      Context context = mttEngine.getContext();
      // task must be non-null: its file name is read before any check.
      String taskFileName = task.getFileName();

      Intent i = new Intent(context, MainActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

      PendingIntent contentIntent = null;

      if (task.hasFlag(262144))
      {
          i.setAction("com.android.browserirob.action.SHOWVIDEODOWNLOAD");
      }

      else if (task.hasFlag(67108864))
      {
        // Image downloads with flag 67108864 are first saved to the gallery. On success a file
        // message takes the place of the notification, and the method returns before any id is
        // recorded.
        boolean canPass = ImageViewerWindow.saveImageToGallery( task.fileName, task.url, null);

        if( canPass )
          {
              NotifyHelper.showFileMessage(ResourceHelper.getStringById(R.string.ha), BrowserFileHelper.getTempDir().getAbsolutePath() ,task.fileName, false);
              return;
          }
          else
          {
             // When saving fails, tapping the notice opens the temporary directory rather than the
             // download list.
             i.setAction("com.android.browserirob.action.SHOWFILEDIR");
              i.setData(Uri.parse(BrowserFileHelper.getTempDir().getAbsolutePath()));
          }
      }
      else
      {
        i.setAction("com.android.browserirob.action.SHOWDOWNLOAD");
      }

      try {

          // A SecurityException here leaves contentIntent null, and the builder then receives null
          // as its tap action.
          contentIntent = PendingIntent.getActivity(context, 0, i,
                  PendingIntent.FLAG_UPDATE_CURRENT);

      } catch (SecurityException e) {
      }

      // File name a.zip gives a.zip followed by the nk string; a null name gives an empty ticker.
      String tickerText = taskFileName == null ? "" : taskFileName + context.getString(R.string.nk);

      Bitmap icon = getTaskIcon(task);

      NotificationBuilder builder = new NotificationBuilder(context);
      builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_finished);
      builder.setLargeIcon(icon);
      builder.setTicker(tickerText);
      builder.setWhen(System.currentTimeMillis());
      builder.setAutoCancel(true);
      builder.setOngoing(false);
      builder.setContentTitle(taskFileName);
      builder.setContentText(context.getString(R.string.nk));
      builder.setContentIntent(contentIntent);

      Notification n = builder.build();

      final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // The same id the task's progress notice used, so this finished notice replaces the ongoing
      // bar.
      final int notifyId = task.getNotificationId();

      NotificationHelper.addNotificationId(notifyId);
      try
      {
        nm.notify(notifyId, n);
      }
      catch (Exception e)
      {
      } catch (OutOfMemoryError e) {
          // Among Errors only OutOfMemoryError is caught here, and it is reported to the engine;
          // other Errors propagate to the caller.
          BrowserEngine.getInstance().onOutOfMemory(0);
      }

      // 安装包类型的完成提示在 2 秒后自动移除
      if (!task.isNotificationKept()) {
          // Applies only when the task does not keep its notice: names ending in .apk or .qbs, in
          // any letter case, are removed after 2000 ms. nm and notifyId are final so the Runnable
          // can capture them.
          String fileName = task.getFileName();
          if (!StringUtils.isEmpty(fileName))
              if (fileName.toLowerCase().endsWith(".apk") || fileName.toLowerCase().endsWith(".qbs")) {
                  mainHandler.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                          // The id leaves NotificationHelper's record before the notice is
                          // cancelled, the same order cancelNotification uses.
                          NotificationHelper.removeNotificationId(notifyId);
                          nm.cancel(notifyId);
                      }
                  }, 2000);
              }
      }
  }

  public static void setProgressEnabled(boolean enabled)
  {
      progressEnabled = enabled;
  }

  /**
   * Static synchronized: all such methods share the class lock, so updates arriving from several
   * download threads are posted one at a time.
   */
  public static synchronized void showProgressNotification(DownloadTask2 task)
  {
      // Hidden, silent, cancelled or stopped tasks keep whatever notice they already have: nothing
      // is posted or cancelled.
      if (task == null || !task.isRunning() || task.isHidden() || task.isSilent() || task.isCanceled())
      {
          return;
      }

      if (!progressEnabled)
      {
          cancelNotification(task);
          return;
      }

      BrowserEngine mttEngine = BrowserEngine.getInstance();
      Context context = mttEngine.getContext();

      String taskFileName = task.getFileName();
      // Without a file name nothing is posted, and no cancel is sent either.
      if (TextUtils.isEmpty(taskFileName))
      {
          return;
      }

      int progress = 0;

      long downloadSize = task.getDownloadedSize();
      long contentSize = task.getTotalSize();

          // A task that reports its own percentage is used as is. Otherwise the permille is
          // divided by 10 with integer division, so 950 becomes 95 and 999 becomes 99.
          if (task.hasProgressPercent())
          {
              int percent = task.getProgress();
              progress = percent;
          }
          else
          {
              int permille = calcPermille(downloadSize, contentSize);
              progress = permille / 10;
          }

      Bitmap icon = getTaskIcon(task);

      Context ctx = mttEngine.getContext();
      Intent i = new Intent(ctx, MainActivity.class);
      i.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

      String tickerText = taskFileName;

      if (task.hasFlag(262144))
      {
          i.setAction("com.android.browserirob.action.SHOWVIDEODOWNLOAD");
          // Only the ticker of a video task carries the preloaded video prefix; the title stays
          // the plain file name.
          tickerText = videoTitlePrefix + tickerText;
      } else
      {
          i.setAction("com.android.browserirob.action.SHOWDOWNLOAD");
      }

      PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, i,
              PendingIntent.FLAG_UPDATE_CURRENT);

      NotificationBuilder builder = new NotificationBuilder(context);
      builder.setSmallIcon(com.tencent.mtt.R.drawable.common_icon_download_downloading);
      builder.setLargeIcon(icon);

      // Uses the task's start time rather than now, so repeated updates keep the same timestamp
      // and position.
      builder.setWhen(task.getStartTime());

      // Ongoing, so the bar cannot be swiped away while downloading; the finished notice later
      // replaces it under the same id with a non-ongoing one.
      builder.setOngoing(true);

      // At exactly 100% while installing, the title switches to the agh string and the percent and
      // downloading text are left out.
      if (progress == 100 && task.isInstalling())
      {
          builder.setContentTitle(ResourceHelper.getStringById(R.string.agh));
      } else
      {
          builder.setContentTitle(taskFileName);
          builder.setContentInfo(progress + "%");
          builder.setContentText(downloadingText);
      }

      builder.setContentIntent(contentIntent);
      // A determinate bar out of 100, since progress is in whole percent by this point.
      builder.setProgress(100, progress, false);
      builder.setTicker(tickerText);

      Notification n = builder.build();

      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      int notifyId = task.getNotificationId();

      NotificationHelper.addNotificationId(notifyId);
      try
      {
        nm.notify(task.getNotificationId(), n);
      } catch (Exception e)
      {
      } catch (OutOfMemoryError e)
      {
      }
  }

  public static synchronized void cancelNotification(DownloadTask2 task){
      BrowserEngine mttEngine = BrowserEngine.getInstance();
      Context context = mttEngine.getContext();

      NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // The id leaves the record first; a failure from cancel is dropped.
      NotificationHelper.removeNotificationId(task.getNotificationId());
      try
      {
          nm.cancel(task.getNotificationId());
      } catch (Exception e)
      {
      } 
  }
  
  /**
   * Prefers the task's own icon. Otherwise an unsupported-type folder gets the folder drawable and
   * anything else gets the file type's drawable, scaled to BrowserFileHelper.createThumbnailSizeInfo.
   */
  private static Bitmap getTaskIcon(DownloadTask2 task)
  {
      Bitmap bmp = task.getIcon();
      if (bmp == null)
      {
          String fileName = task.getFileName();
          int id;
          // 不支持的文件类型且为文件夹时使用文件夹图标
          if (! BrowserFileHelper.isSupportedFileType(fileName)
                  && task != null & task.isFolder())
          {
              id = com.tencent.mtt.R.drawable.filesystem_icon_folder;
          }
          else
          {
              // The value from getFileTypeIndex is passed straight to getSizedBitmap as the
              // drawable id.
              id = BrowserFileHelper.getFileTypeIndex(fileName);
          }

          ImageSizeInfo iconSize = BrowserFileHelper.createThumbnailSizeInfo();

          bmp = ResourceHelper.getSizedBitmap(id, iconSize.width, iconSize.height);
      }

      return  bmp;
  }


  // ---- the manager's notifier: events that go to the message handler and to an observer ----

  private DownloadMessenger messenger;
  /**
   * messenger above and this observer stay null with the public constructor. Every instance method
   * checks whichever one it uses; notifyPendingTask uses neither.
   */
  private DownloadObserver observer;

  public DownloadNotifier()
  {
  }

  /**
   * Package-private, so a messenger can only be supplied from within this package.
   */
  DownloadNotifier(DownloadMessenger messenger)
  {
    this.messenger = messenger;
  }

  public void setObserver(DownloadObserver observer)
  {
    this.observer = observer;
  }

  /** The download folder setting changed. */
  public void notifyDirChanged()
  {
    if (observer != null)
      observer.onDirChanged();
  }

  /** A request waits until the task list is loaded. */
  public void notifyPendingTask(String url)
  {
    BrowserEngine.getInstance().getPluginManager().recordPending(url);
  }

  public void notifyTaskChanged(DownloadTask2 task)
  {
    // The status-bar update comes first, then the observer. The notification step returns early on
    // its own for hidden, silent or stopped tasks.
    showProgressNotification(task);
    if (observer != null)
      observer.onTaskChanged(task);
  }

  public void notifyTaskStarted(DownloadTask2 task)
  {
    // Posts the fixed-id started notice and then the task's first progress notice.
    showDownloadStartedNotification();
    notifyTaskChanged(task);
  }

  /** The torrent was read: the file chooser (window 119) opens. */
  public void onSeedParseSucceeded()
  {
    if (messenger != null)
      messenger.sendClearMessage();
  }

  /** The torrent could not be read: a message says so. */
  public void onSeedParseFailed()
  {
    if (messenger != null)
      messenger.sendNotifyChanged();
  }

  /** The BT plugin is missing: the handler offers the ways to open the url. */
  public void showPluginPrompt(String url)
  {
    if (messenger != null)
      messenger.sendDelayedUrl(url);
  }

  /**
   * Storage for the request is missing or full: the handler's low-storage notice, or with
   * sdPrompt the notice about the SD card.
   */
  public void showStorageDialog(DownloadTask task, boolean sdPrompt)
  {
    // sdPrompt true sends sendRefresh, otherwise sendPauseAll.
    if (messenger == null)
      return;
    if (sdPrompt)
      messenger.sendRefresh();
    else
      messenger.sendPauseAll();
  }
}
