/*
 * Turns download messages into dialogs, toasts, notifications and task actions on the current
 * activity. handleMessage switches on msg.what and reads the task id, flags or task object from
 * arg1, arg2 and obj, and it drops every message when no activity is in front. The shared instance
 * comes from getInstance. Cases 22, 25 and 26 use the manager and messenger stored by onNotify, so
 * onNotify must run first. The dialog field holds the item chooser from case 22, so isCancelled
 * reports true while that chooser is showing. In every listener here, button id 100 is the first
 * button and 101 the second.
 */
package com.tencent.mtt.browser.download;

import MTT.TipsMsg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.download.ui.DownloadChooserDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.update.dialog.UpgradeInstaller;
import com.tencent.mtt.external.appdownload.AppTreasureDownloader;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;

public class DownloadMessageHandler extends DownloadHandler
{
  private static DownloadMessageHandler instance = null;
  Dialog dialog;
  private DownloadManager2 downloadCenter;
  private DownloadMessenger pendingQueue;

  /**
   * When the market interface allows it, installs through that interface. If that path throws
   * anything, it falls back to opening the file by type 11, which is also the path for tasks that
   * cannot install through the market.
   */
  private static void startInstall(Context context, DownloadTask2 task)
  {
    if ((context == null) || (task == null))
      return;
    if ((context == null) || (task == null))
      return;
    String taskId = "" + task.getTaskId();
    if (task.canInstallViaMarket())
      try
      {
        IQQMarketInterface market = QQMarketManager.getInstance().getMarketInterface();
        String pkgName = market.getPkgNameFromTask(task);
        market.installApk(task, pkgName, taskId, context);
        return;
      }
      catch (Throwable e)
      {
        FileOpenHelper.openFileByType(task.getUrl(), task.getFileName(), taskId, 11);
        return;
      }
    FileOpenHelper.openFileByType(task.getUrl(), task.getFileName(), taskId, 11);
  }

  /**
   * The text shows task.fileSize formatted by getSaveFlowSizeString. Button 100 creates the task
   * and passes the created task to listener.onTaskEvent. Button 101 creates nothing and passes the
   * original request to onTaskUpdated. Other ids leave the dialog open, and a null listener only
   * lets the dialog close.
   */
  private static void showSaveFlowDialog(final DownloadManager2 manager, final DownloadTask task)
  {
    long l = task.fileSize;
    DialogBuilder builder = new DialogBuilder();
    builder.setButton1(ResourceHelper.getStringById(R.string.bb), CommonDialog.ButtonType.GREEN);
    builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
    final CommonDialog dialog = builder.build();
    dialog.addDefaultText(ResourceHelper.getString(R.string.agk, new Object[] { StringUtils.getSaveFlowSizeString(l) }));
    dialog.setClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        switch (view.getId())
        {
        default:
          return;
        case 100:
          DownloadTask2 createdTask = manager.createTaskInternal(task);
          if (task.listener != null)
            task.listener.onTaskEvent(createdTask);
          dialog.dismiss();
          return;
        case 101:
          if (task.listener != null)
            task.listener.onTaskUpdated(task);
          dialog.dismiss();
          return;
        }
      }
    });
    dialog.show();
  }

  /**
   * The text opens with one of two strings, chosen by whether the video mode is 0.
   */
  private static void showSwitchDialog(final DownloadMessenger messenger)
  {
    DialogBuilder builder = new DialogBuilder();
    builder.setButton1(ResourceHelper.getStringById(R.string.video_switch_message), CommonDialog.ButtonType.GREEN);
    builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
    final CommonDialog dialog = builder.build();
    String str = BrowserEngine.getInstance().getPreferences().getVideoMode() == 0
        ? ResourceHelper.getStringById(R.string.i2) : ResourceHelper.getStringById(R.string.i3);
    dialog.addDefaultText(str + ResourceHelper.getStringById(R.string.vo));
    dialog.setClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        switch (view.getId())
        {
        default:
          return;
        // Opens function window 104 on view 1, second view 25, and keeps the messenger's pending
        // request.
        case 100:
          Bundle bundle = new Bundle();
          bundle.putInt("ViewID", 1);
          bundle.putInt("showSecondView", 25);
          FunctionWindowManager.getInstance().openFunctionWindow(104, bundle);
          dialog.dismiss();
          return;
        case 101:
        }
        // Case 101 is empty, so it falls out of the switch to here: the dialog closes and the
        // pending request is cleared.
        dialog.dismiss();
        messenger.setPendingRequest(null);
      }
    });
    dialog.show();
  }

  /**
   * Works the same way as showSwitchDialog but always shows one fixed message.
   */
  private static void showCellularDialog(final DownloadMessenger messenger)
  {
    DialogBuilder builder = new DialogBuilder();
    builder.setButton1(ResourceHelper.getStringById(R.string.video_switch_message), CommonDialog.ButtonType.GREEN);
    builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
    final CommonDialog dialog = builder.build();
    dialog.addDefaultText(ResourceHelper.getStringById(R.string.vq));
    dialog.setClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        switch (view.getId())
        {
        default:
          return;
        case 100:
          Bundle bundle = new Bundle();
          bundle.putInt("ViewID", 1);
          bundle.putInt("showSecondView", 25);
          FunctionWindowManager.getInstance().openFunctionWindow(104, bundle);
          dialog.dismiss();
          return;
        case 101:
        }
        dialog.dismiss();
        messenger.setPendingRequest(null);
      }
    });
    dialog.show();
  }

  /**
   * Synchronized so that two first calls at once still create only one instance.
   */
  public static synchronized DownloadMessageHandler getInstance()
  {
    if (instance == null)
      instance = new DownloadMessageHandler();
    return instance;
  }

  /**
   * Builds a type-1 tip with button text and content from resources and passes it to the browser's
   * tips controller.
   */
  public static void showResumePush()
  {
    TipsMsg tipsMsg = new TipsMsg();
    tipsMsg.buttonText = ResourceHelper.getStringById(R.string.bb);
    tipsMsg.content = ResourceHelper.getStringById(R.string.nc);
    tipsMsg.type = 1;
    tipsMsg.tipsKey = "downoad_resume_push_msg";
    BrowserEngine.getInstance().getTipsController().sendTips(0, 0, 0L, tipsMsg);
  }

  /**
   * These two references are what cases 22, 25 and 26 and their click listeners act on later.
   */
  @Override
  public synchronized void onNotify(DownloadManager2 manager, DownloadMessenger messenger)
  {
    this.downloadCenter = manager;
    this.pendingQueue = messenger;
  }

  /**
   * True only while the chooser from case 22 is on screen. Case 22 checks this so it does not
   * stack a second chooser.
   */
  @Override
  public boolean isCancelled()
  {
    return (this.dialog != null) && (this.dialog.isShowing());
  }

  @Override
  public void handleMessage(Message msg)
  {
    // Without a foreground activity the message is dropped, and that includes the notification
    // cases.
    final Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
    if (activity == null)
      return;
    switch (msg.what)
    {
    default:
      return;
    case 1:
    {
      // obj must be a TaskRequest. Its task supplies the file facts, and its listener is the
      // request that gets edited and handed to the chooser, with arg2 as its source.
      DownloadMessenger.TaskRequest taskRequest = (DownloadMessenger.TaskRequest)msg.obj;
      DownloadTask2 task = taskRequest.task;
      DownloadTask task_ = taskRequest.listener;
      task_.fromSource = msg.arg2;

      String displayName = task.getDisplayName();
      if (!StringUtils.isEmpty(displayName)) {
        task_.displayName = displayName;
      }

      task_.showDialog = task.shouldShowDialog();
      String fileName = task.getFileName();
      long totalSize = task.getFileSize();
      String sizeString = StringUtils.getSizeString(totalSize);
      // A size of 0 is shown as a fixed resource string instead of a formatted size.
      if (totalSize == 0L) {
        sizeString = ResourceHelper.getStringById(R.string.s);
      }

      DownloadManager2.ResultCallback callback = taskRequest.callback;

      boolean check_Condition = false;

      // Video, readable and audio files turn on the chooser's second constructor flag and report
      // behavior N105 once.
      if ((FileOpenHelper.isVideoFile(fileName, task_.originalUrl)) || (FileOpenHelper.isReadableFile(fileName)) || (FileOpenHelper.isAudioFile(fileName))) {
        StatManager3.getInstance().reportBehaviorOnce("N105");
        check_Condition = true;
      }

      // For a video with no known length, the name is replaced by a save path resolved with mode
      // 99. An .m3u8 name gets source 1 and size -1, while any other video gets source 0 and has a
      // size of 0 turned into -1. For example, a .mp4 with fileSize 0 ends with fileSize -1.
      if (FileOpenHelper.isVideoFile(fileName, task_.originalUrl)) {
        if (!task_.hasLength) {
          fileName = downloadCenter.getTaskExecutor().resolveSavePath(task_.redirectUrl, task_.url, task_.taskHash, 99);
        }
        if (fileName.toLowerCase().endsWith(".m3u8")) {
          task_.fromSource = 1;
          task_.fileSize = -1L;
          sizeString = StringUtils.getSizeString(task_.fileSize);
        } else {
          task_.fromSource = 0;
          if (task_.fileSize == 0L) {
            task_.fileSize = -1L;
            sizeString = StringUtils.getSizeString(task_.fileSize);
          }
        }
        task_.redirectUrl = fileName;
        task_.showDialog = false;
      }

      // A redirect URL equal to that package name is replaced by the file name.
      if ((task_.redirectUrl != null) && (task_.redirectUrl.equals("com.tencent.android.qqdownloader"))) {
        task_.redirectUrl = fileName;
      }

      // Special URLs and .torrent names clear showDialog. The .exe test that follows is
      // case-sensitive.
      if (UrlUtils2.isSpecialUrl(task_.url)) {
        task_.showDialog = false;
      } else if ((!StringUtils.isEmpty(fileName)) && (fileName.endsWith(".torrent"))) {
        task_.showDialog = false;
      }

      boolean hasExe = false;

      if ((!TextUtils.isEmpty(fileName)) && (fileName.endsWith(".exe"))) {
        hasExe = true;
      }

      PackageInfo qqDownloaderInfo = PackageUtils.getPackageInfoOrNull("com.tencent.android.qqdownloader", BrowserEngine.getInstance().getContext());
      boolean enableAppTreasure = false;
      int policy;
      // Only requests with a title can use the app-store path. State 1 forces it on with policy
      // -1. Otherwise the download policy decides: 0 and 3 turn it on and 1 turns it off. Policy 2
      // turns it on when a source is set and either the package is installed or queryApkStatus
      // returns 2. Policy 4 turns it on only with a source and the package installed, and any
      // other value leaves it off. For example, policy 2 with a source, no installed package and
      // status 1 gives false.
      if (!TextUtils.isEmpty(task_.title)) {
        StatManager3.getInstance().reportBehaviorOnce("ATNX23");
        if (task_.getState() == 1) {
          enableAppTreasure = true;
          policy = -1;
        } else {
          policy = BrowserEngine.getInstance().getSettings().getDownloadPolicy();
          switch (policy) {
          case 0:
            enableAppTreasure = true;
            break;
          case 1:
            enableAppTreasure = false;
            break;
          case 2:
            if (!TextUtils.isEmpty(task_.getSource())) {
              if (qqDownloaderInfo != null) {
                enableAppTreasure = true;
              } else {
                enableAppTreasure = AppTreasureDownloader.getInstance().queryApkStatus(AppTreasureDownloader.TYPE_APK) == 2;
              }
            }
            break;
          case 3:
            enableAppTreasure = true;
            break;
          case 4:
            if (!TextUtils.isEmpty(task_.getSource())) {
              if (qqDownloaderInfo != null) {
                enableAppTreasure = true;
              }
            }
            break;
          default:
            break;
          }
        }
      } else {
        enableAppTreasure = false;
        policy = -1;
      }

      // Image files never keep showDialog.
      if (BrowserFileHelper.isImageFile(fileName)) {
        task_.showDialog = false;
      }

      // Policy 3 keeps whatever needConfirm the request already had; any other policy clears it
      // when the app-store path is on.
      if ((enableAppTreasure) && (policy != 3)) {
        task_.needConfirm = false;
      }

      // A scene of 5 turns the chooser's third flag off, and a type of 1 turns its last flag on.
      boolean isTypeOne = task_.type == 1;
      // The chooser is fully configured and shown here, then passed to startDownloadCheck, which
      // fills in what the security record knows of the file.
      DownloadChooserDialog chooserDialog = new DownloadChooserDialog(activity, check_Condition, task_.scene != 5, hasExe, enableAppTreasure, isTypeOne);
      chooserDialog.cleanupTask();
      chooserDialog.setTask(task_);
      chooserDialog.setFileName(fileName);
      chooserDialog.setFileSize(sizeString);
      chooserDialog.setCallback(callback);
      chooserDialog.onUrlChanged(activity.getString(R.string.vi));
      chooserDialog.showDialog();

      // from starts at 1. It becomes 2 or 5 for an image when the app-store path is off, or when
      // the file name equals the package name. It becomes 5 only when flag 67108864 is set and the
      // package is not installed.
      int from = 1;
      if (((BrowserFileHelper.isImageFile(fileName)) && (!enableAppTreasure)) || ((fileName != null) && (fileName.equals("com.tencent.android.qqdownloader")))) {
        PackageInfo qqInfo = PackageUtils.getPackageInfoOrNull("com.tencent.android.qqdownloader", BrowserEngine.getInstance().getContext());
        if ((FlagSettings.hasFlag(67108864)) && (qqInfo == null)) {
          from = 5;
        } else {
          from = 2;
        }
      }

      BrowserEngine.getInstance().getSecurityManager().startDownloadCheck(task_.url, fileName, from, chooserDialog, false);
      // If showDialog is still true after all the clearing above, the task is created and started
      // right away.
      if (task_.showDialog) {
        BrowserEngine.getInstance().getPluginManager().createAndStartTask(task_);
      }
      break;
    }
    case 2:
    {
      // arg1 is the task id and arg2 holds the flag bits. Button 100 restarts the task and posts a
      // notification, and button 101 only closes the dialog.
      final int taskId = msg.arg1;
      final int flags = msg.arg2;
      DialogBuilder dialogBuilder = new DialogBuilder();
      dialogBuilder.setButton1(ResourceHelper.getStringById(R.string.og), CommonDialog.ButtonType.GREEN);
      dialogBuilder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
      final CommonDialog dialog = dialogBuilder.build();
      dialog.addContentText(ResourceHelper.getStringById(R.string.n9), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal), ResourceHelper.getDimensionPixelOffset(R.dimen.hn));
      dialog.setClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          switch (view.getId())
          {
          default:
            return;
          case 100:
            BrowserEngine.getInstance().getPluginManager().restartTask(taskId);
            NotifyHelper.showMessageOpen(ResourceHelper.getStringById(R.string.q4), ResourceHelper.getStringById(R.string.q3));
            // Bit 0x40000 of arg2 selects the page-type message instead of opening the download list.
            if ((flags & 0x40000) != 0)
              BrowserEngine.getInstance().sendPageTypeMessage();
            else
              BrowserEngine.getInstance().openDownloadList();
            dialog.dismiss();
            return;
          case 101:
          }
          dialog.dismiss();
        }
      });
      dialog.show();
      break;
    }
    // Restarts task arg1 without asking, after showing a toast.
    case 3:
      ToastHelper.showBottomToast(R.string.n_, 0);
      BrowserEngine.getInstance().getPluginManager().restartTask(msg.arg1);
      break;
    case 4:
      ToastHelper.showBottomToast(R.string.na, 0);
      break;
    // obj must be a DownloadTask2.
    case 5:
      BrowserEngine.getInstance().getPluginManager().resumeTask((DownloadTask2)msg.obj);
      break;
    case 6:
    {
      DialogBuilder builder = new DialogBuilder();
      builder.setMessage(R.string.mp);
      builder.setButton1(R.string.bd);
      builder.build().show();
      break;
    }
    case 7:
    {
      DialogBuilder builder = new DialogBuilder();
      builder.setTitle(R.string.i);
      builder.setMessage(R.string.nr);
      builder.setButton1(R.string.bd);
      builder.build().show();
      break;
    }
    case 8:
      showResumePush();
      break;
    case 9:
      DownloadNotifier.showProgressNotification((DownloadTask2)msg.obj);
      break;
    case 10:
      DownloadNotifier.cancelNotification((DownloadTask2)msg.obj);
      break;
    // Shows the finished notification. Then, when the task is not blocked, has a name and the exit
    // type is -1, it acts on the suffix: .apk installs, .qbs loads a skin and .qbx goes to the
    // upgrade installer. The .apk test is case-sensitive and the other two are not, and the break
    // after .apk stops the other tests.
    case 11:
    {
      DownloadTask2 task2 = (DownloadTask2)msg.obj;
      if (!task2.isFinished())
      {
        DownloadNotifier.showFinishedNotification(task2);
        String fileName = task2.getFileName();
        if ((!task2.isDownloadBlocked()) && (!TextUtils.isEmpty(fileName)))
        {
          if ((fileName.endsWith(".apk")) && (ShutManager.getExitType() == -1))
          {
            // Bit 0 of the task flags set means the package is not installed.
            if ((task2.getFlags() & 0x1) != 1)
            {
              startInstall(activity, task2);
            }
            break;
          }
          if ((fileName.toLowerCase().endsWith(".qbs")) && (ShutManager.getExitType() == -1))
          {
            BrowserEngine.getInstance().getLoader().downloadSkin(task2.getFileFolderPath(), task2.getFileName(), task2.getDisplayName(), true);
            break;
          }
          if ((fileName.toLowerCase().endsWith(".qbx")) && (ShutManager.getExitType() == -1))
          {
            UpgradeInstaller.getInstance().onDownloadCompleted(task2);
          }
        }
      }
      break;
    }
    // obj is a URL. A matching task that still shows a dialog ends the case here.
    case 16:
    {
      String url = (String)msg.obj;
      final DownloadManager2 plugin = BrowserEngine.getInstance().getPluginManager();
      final DownloadTask2 task = plugin.findTaskByUrl(url);

      if ((task != null) && (task.shouldShowDialog()))
        break;

      boolean needShowCompeltedDialog = false;
      int taskId = -1;
      String taskPath = "";
      if (task != null) {
        if (task.getStatus() != 3) {
          needShowCompeltedDialog = true;
        }
        taskId = task.getTaskId();
        task.getFileName();
        taskPath = task.getSavePath();
      }
      // Only a found task with a status other than 3, an id of 0 or more and a non-empty save path
      // is removed from the manager. The prompt then either resumes that task object (button 100)
      // or deletes its files too (button 101).
      if ((needShowCompeltedDialog) && (taskId >= 0) && (!StringUtils.isEmpty(taskPath)))
      {
        plugin.deleteTask(taskId);
        if (!task.shouldShowDialog())
        {
          DialogBuilder builder = new DialogBuilder();
          builder.setTitle(null);
          builder.setButton1(R.string.a7x);
          builder.setButton2(R.string.be);
          final int deleteTaskId = taskId;
          builder.setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View view)
            {
              int i = view.getId();
              if (i == 100)
                plugin.resumeTask(task);
              else if (i == 101)
                plugin.deleteTaskWithFiles(deleteTaskId, true);
            }
          });
          builder.setMessage(R.string.vg);
          CommonDialog confirmDialog = builder.build();
          confirmDialog.setTitleTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.dialog_title_red_text));
          confirmDialog.show();
        }
      }
      break;
    }
    case 17:
      ToastHelper.showBottomToast(R.string.nb, 0);
      break;
    case 18:
    {
      // obj must be a Bundle whose "url" entry is the image to show.
      Bundle downloadPic = (Bundle)msg.obj;
      String urlStr = downloadPic.getString("url");
      msg.obj = downloadPic;
      ImageViewerWindow.showImageUrl(urlStr, null);
      break;
    }
    case 21:
      DownloadNotifier.showFailedOrCompleted(msg.arg1, msg.arg2, (DownloadTask2)msg.obj);
      break;
    // obj is the URL. Three facts choose what is shown: whether an app can open it picks the label
    // set, whether it is a local file picks between sets and titles, and the last label starts
    // selected. Item 0 gets one color and the other items another, with three items colored when
    // the URL can be opened and two otherwise.
    case 22:
      if (!isCancelled())
      {
        final String url = (String)msg.obj;
        String[] labels;

        final boolean canOpen = FileOpenHelper.canOpenWithApp(url, BrowserEngine.getInstance().getContext());
        boolean inner = FileUtils.isLocalFile(url);
        if (canOpen) {
          if (inner) {
            labels = ResourceHelper.getStringArray(R.array.ad);
          } else {
            labels = ResourceHelper.getStringArray(R.array.ac);
          }
        } else {
          labels = ResourceHelper.getStringArray(R.array.ae);
        }

        ItemDialogBuilder builder = new ItemDialogBuilder();
        if (inner) {
          builder.setTitle(ResourceHelper.getStringById(R.string.amp));
        } else {
          builder.setTitle(ResourceHelper.getStringById(R.string.amo));
        }
        builder.setLabels(labels);
        builder.setSelectedIndex(labels.length - 1);
        final ItemDialog chooser = builder.build();
        if (canOpen) {
          chooser.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_cancel_normal));
          chooser.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_download_normal));
          chooser.setItemTextColor(2, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_download_normal));
        } else {
          chooser.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_cancel_normal));
          chooser.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.download_chooser_btn_download_normal));
        }
        chooser.setItemClickListener(new ButtonClickCallback()
        {
          public void onItemClick(int buttonId)
          {
            // The first item starts the plugin download when the plugin is not installed and a
            // proxy exists, ignoring a RemoteException; when it is installed, it opens window 104
            // on second view 4. The second item opens an external viewer only if canOpen. Every
            // click closes the chooser.
            if ((buttonId == 0) || (buttonId == 100))
            {
              if (!downloadCenter.getXlPluginManager().isPluginInstalled())
              {
                if (downloadCenter.getXlPluginManager().getPluginProxy() != null) {
                  try
                  {
                    downloadCenter.getXlPluginManager().getPluginProxy().startDownloadPluginWithDialg("com.xunlei.downloadplatforms.qqbrower", 2);
                  }
                  catch (RemoteException e)
                  {
                  }
                }
              }
              else
              {
                Bundle bundle = new Bundle();
                bundle.putInt("ViewID", 1);
                bundle.putInt("showSecondView", 4);
                FunctionWindowManager.getInstance().openFunctionWindow(104, bundle);
              }
            }
            else
            {
              if (((buttonId == 1) || (buttonId == 101)) &&
                (canOpen)) {
                FileOpenHelper.openInExternalViewer(url);
              }
            }
            chooser.dismiss();
          }
        });
        chooser.show();
        // Stored after show so that isCancelled blocks a repeat while this chooser is up.
        dialog = chooser.getDialog();
      }
      break;
    case 23:
    {
      DialogBuilder builder = new DialogBuilder();
      builder.setMessage(R.string.amq);
      builder.setButton1(R.string.bd);
      builder.build().show();
      break;
    }
    case 24:
      FunctionWindowManager.getInstance().startFunctionWindow(119);
      break;
    case 25:
    {
      // A null task is ignored. The dialog creates tasks through the manager stored by onNotify.
      DownloadTask task = (DownloadTask)msg.obj;
      if (task != null) {
        showSaveFlowDialog(this.downloadCenter, task);
      }
      break;
    }
    case 26:
    {
      DownloadTask task1 = (DownloadTask)msg.obj;
      if (task1 != null) {
        // arg1 of 1 picks the cellular dialog and any other value picks the switch dialog. Both
        // store the task as the pending request first, so the cancel button can clear it.
        int v = msg.arg1;
        if (v == 1) {
          this.pendingQueue.setPendingRequest(task1);
          showCellularDialog(this.pendingQueue);
        } else {
          this.pendingQueue.setPendingRequest(task1);
          showSwitchDialog(this.pendingQueue);
        }
      }
      break;
    }
    case 27:
    {
      DialogBuilder builder = new DialogBuilder();
      builder.setButton1(ResourceHelper.getStringById(R.string.bb), CommonDialog.ButtonType.RED);
      builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);

      CommonDialog confirmDialog = builder.build();
      // The dialog is shown, and ATNR2 reported, only when build returns a dialog. Button 100
      // resumes the task and reports ATNR3, and button 101 deletes the task with its files.
      if (confirmDialog != null) {
        confirmDialog.addDefaultText(ResourceHelper.getStringById(R.string.oj));

        final DownloadTask2 task = (DownloadTask2)msg.obj;
        confirmDialog.setClickListener(new View.OnClickListener()
        {
          public void onClick(View view)
          {
            switch (view.getId())
            {
            default:
              return;
            case 100:
              BrowserEngine.getInstance().getPluginManager().resumeTask(task);
              StatManager3.getInstance().reportBehaviorOnce("ATNR3");
              return;
            case 101:
            }
            BrowserEngine.getInstance().getPluginManager().deleteTaskWithFiles(task.taskId, true);
          }
        });
        confirmDialog.show();
        StatManager3.getInstance().reportBehaviorOnce("ATNR2");
      }
      break;
    }
    }
  }
}
