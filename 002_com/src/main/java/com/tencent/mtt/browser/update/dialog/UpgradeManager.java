/*
 * Downloads an app upgrade package as a hidden plugin-manager task. When the package finishes with
 * a matching MD5, records its path, version and state in settings. startUpgrade keeps the
 * response, registers the listener and saves the task id. The listener forwards completion or
 * failure for the response URL to a main-looper handler, which records the package or only
 * unregisters. showUpgradeDialogDelayed shows a dialog five seconds later that can open the stored
 * package. cancelUpgrade clears the path and, like cancelDownload, cancels and removes the task.
 */
package com.tencent.mtt.browser.update.dialog;

import MTT.UpgradeRsp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.io.File;

/**********************
 * 自动升级相关
 */
public class UpgradeManager {
    final int MSG_TASK_COMPLETED = 1000;
    final int MSG_TASK_FAILED = 1002;
    final int MSG_SHOW_DIALOG = 1003;

    UpgradeTaskListener taskListener = new UpgradeTaskListener();
    UpdateDownloader statistics = new UpdateDownloader();

    static UpgradeManager instance;
    DownloadTask2 downloadTask = null;
    UpgradeDialog dialog;
    /**
     * Set by startUpgrade and by showUpgradeDialogDelayed; the listener compares task URLs with
     * it, and the dialog reads its title and content.
     */
    UpgradeRsp upgradeRsp;

    UpgradeHandler handler = new UpgradeHandler(Looper.getMainLooper());

    PublicSettings settings;

    /**
     * 构造函数
     */
    public UpgradeManager() {
        settings = BrowserEngine.getInstance().getSettings();
        dialog = new UpgradeDialog();
    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * 执行自动下载
     */
    public void startUpgrade(UpgradeRsp upgradeRsp) {
        this.upgradeRsp = upgradeRsp;

        // Builds a hidden task in the download directory and sets one extra status bit.
        DownloadTask r = new DownloadTask();
        r.url = upgradeRsp.downloadUrl;
        r.fileFolderPath = BrowserFileHelper.getDownloadDir().getAbsolutePath();
        r.status |= 0x20;
        r.hidden = true;

        // The listener stays registered until the handler gets a completion or failure message.
        BrowserEngine.getInstance().getPluginManager().addTaskListener(taskListener);

        downloadTask = BrowserEngine.getInstance().getPluginManager().addTask(r);

        // The id is saved in settings so cancelDownload can find the task later.
        BrowserEngine.getInstance().getSettings().setAutoupdateDownloadId(downloadTask.getTaskId());
    }

    void installDownloadedFile(DownloadTask2 task) {
        try {
            String path = task.getFileFolderPath() + File.separator + task.getFileName();

            String fileMd5 = Md5Utils.getMD5(new File(path));

            // The MD5 match is case-sensitive. A mismatch leaves settings unchanged, and any
            // exception on the way is swallowed.
            if (fileMd5.equals(upgradeRsp.md5)) {
                settings.setAutoupdatePath(path);
                settings.setAutoupdateVersion(upgradeRsp.version);
                settings.setAutoupdateState(0);
            }

        } catch (Exception e) {
        }
    }

    /**
     * 外部取消升级
     */
    public void cancelUpgrade() {
        // Clears the stored package path before cancelling the download.
        settings.setAutoupdatePath("");
        cancelDownload();
    }

    /**
     * 升级回调监听
     */
    class UpgradeTaskListener implements TaskListener {
        @Override
        public void onTaskCreated(NetTask task) {
        }

        @Override
        public void onTaskStarted(NetTask task) {
            if (task instanceof DownloadTask2) {
                DownloadTask2 downloadTask = (DownloadTask2) task;
                if (downloadTask.getUrl().equals(upgradeRsp.downloadUrl)) {
                }
            }
        }

        @Override
        public void onTaskCompleted(NetTask task) {
            if (task instanceof DownloadTask2) {
                DownloadTask2 downloadTask = (DownloadTask2) task;
                if (downloadTask.getUrl().equals(upgradeRsp.downloadUrl)) {
                    // Passes the task to the main-looper handler as the message object.
                    handler.sendMessage(handler.obtainMessage(MSG_TASK_COMPLETED, downloadTask));
                }
            }
        }

        @Override
        public void onTaskFailed(NetTask task) {
            if (task instanceof DownloadTask2) {
                DownloadTask2 downloadTask = (DownloadTask2) task;
                if (downloadTask.getUrl().equals(upgradeRsp.downloadUrl)) {
                    handler.sendMessage(handler.obtainMessage(MSG_TASK_FAILED, downloadTask));
                }
            }
        }

        @Override
        public void onTaskProgress(NetTask task) {
            DownloadTask2 downloadTask = (DownloadTask2) task;
            if (downloadTask.getUrl().equals(upgradeRsp.downloadUrl)) {
            }
        }

        @Override
        public void onTaskExtEvent(NetTask task) {
        }
    }

    /**
     * 延时提示升级
     */
    public void showUpgradeDialogDelayed(UpgradeRsp upgradeRsp) {
        this.upgradeRsp = upgradeRsp;
        // The dialog reads upgradeRsp when the message arrives after 5000 ms, so a later call
        // changes what it shows.
        handler.sendMessageDelayed(
                handler.obtainMessage(MSG_SHOW_DIALOG), 5 * 1000);
    }

    /**
     * 打开已下载的升级文件
     */
    void clearUpgradeCache() {
        // Opens the file at the stored auto-update path.
        FileOpenHelper.openFileSimple(settings.getAutoupdatePath());
    }

    /**
     * 取消升级下载
     */
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        // -1 means no task id is stored; after removing a task the id is reset to -1.
        int id = BrowserEngine.getInstance().getSettings().getAutoupdateDownloadId();
        if (id != -1) {
            BrowserEngine.getInstance().getPluginManager().removeTask(id, true);
            BrowserEngine.getInstance().getSettings().setAutoupdateDownloadId(-1);
        }
    }

    /***************************************************************************************************
     * 升级消息Handler
     */

    class UpgradeHandler extends Handler {
        public UpgradeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK_COMPLETED: {
                    // 安装
                    DownloadTask2 task = (DownloadTask2) msg.obj;
                    if (task != null) {
                        installDownloadedFile(task);
                    }

                    // Unregisters whether or not the MD5 matched.
                    BrowserEngine.getInstance().getPluginManager().removeTaskListener(taskListener);
                    break;
                }
                case MSG_TASK_FAILED:
                    BrowserEngine.getInstance().getPluginManager().removeTaskListener(taskListener);
                    break;
                case MSG_SHOW_DIALOG:
                    dialog.show(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // View id 100 opens the stored package without dismissing the dialog;
                            // id 101 dismisses it.
                            if (view.getId() == 100) {
                                clearUpgradeCache();
                            } else if (view.getId() == 101) {
                                dialog.dismiss();
                            }
                        }
                    }, upgradeRsp.title, upgradeRsp.content);
                    break;
            }
        }
    }
}
