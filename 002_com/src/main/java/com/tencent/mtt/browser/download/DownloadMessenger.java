/*
 * Posts download events to a DownloadHandler as Android Messages, each with a fixed `what` code
 * and its payload in arg1/arg2, obj or a Bundle; every send method does nothing when no handler
 * was given. The constructor registers this messenger and the DownloadManager2 with the handler
 * through onNotify. It also holds at most one pending DownloadTask request. processPendingRequest
 * consumes that request once, either handing it to the manager or building a DownloadTask2 or
 * BtDownloadTask, adding it and raising a notice.
 */
package com.tencent.mtt.browser.download;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.FileOpenHelper;

public class DownloadMessenger {
    private DownloadManager2 downloadManager = null;
    static boolean enabled = true;
    /**
     * Holds a single request: each setPendingRequest call overwrites the previous one, and
     * processPendingRequest clears it.
     */
    DownloadTask pendingRequest;
    private DownloadHandler handler;

    /**
     * The handler may be null; every send method then becomes a no-op and isHandlerReady returns
     * false.
     */
    public DownloadMessenger(DownloadManager2 downloadManager, DownloadHandler handler) {
        this.downloadManager = downloadManager;
        this.handler = handler;
        if (this.handler != null) {
            this.handler.onNotify(downloadManager, this);
        }
    }

    /**
     * Passes the task id to FileOpenHelper as a decimal string, so id 42 becomes "42", together
     * with the task's folder, file name and the constant 4.
     */
    public static void reportTaskStat(DownloadTask2 task) {
        FileOpenHelper.openFileByType(task.getFileFolderPath(), task.getFileName(), "" + task.getTaskId(), 4);
    }

    public void sendStopMessage(int arg1) {
        if (handler != null) {
            // obtainMessage binds the handler as target, so sendToTarget queues the message on
            // that handler's thread rather than running it here.
            Message m = handler.obtainMessage(4);
            m.arg1 = arg1;
            m.sendToTarget();
        }
    }

    public void sendProgress(int arg1, int arg2) {
        if (handler != null) {
            Message m = handler.obtainMessage(2);
            m.arg1 = arg1;
            m.arg2 = arg2;
            m.sendToTarget();
        }
    }

    public void sendTaskUpdate(int arg1, int arg2, DownloadTask2 task) {
        if (handler != null) {
            Message m = handler.obtainMessage(21);
            m.arg1 = arg1;
            m.arg2 = arg2;
            m.obj = task;
            m.sendToTarget();
        }
    }

    /**
     * Builds the DownloadTask2 on the caller's thread and ships it in a TaskRequest as obj, with
     * the caller's callback and listener; only arg2 is set, and arg1 stays 0 because an obtained
     * Message starts cleared.
     */
    public void sendCreateTask(int arg2, String fileName, String url, long fileSize,
                               String referer, DownloadManager2.ResultCallback rc, String extraInfo,
                               boolean disable, DownloadTask listener) {
        if (handler != null) {
            DownloadTask2 task = new DownloadTask2(fileName, url,
                    fileSize, referer);
            // A null or empty extraInfo leaves the task's own default untouched.
            if (!TextUtils.isEmpty(extraInfo)) {
                task.setExtraInfo(extraInfo);
            }
            task.setDisabled(disable);
            Message m = handler.obtainMessage(1);
            m.arg2 = arg2;
            TaskRequest request = new TaskRequest();
            request.task = task;
            request.callback = rc;
            request.listener = listener;
            m.obj = request;
            m.sendToTarget();
        }
    }

    public void sendTaskRequest(DownloadTask request) {
        if (handler != null) {
            Message m = handler.obtainMessage(25);
            Bundle bundle = new Bundle();
            m.obj = request;
            m.sendToTarget();
        }
    }

    public void sendTaskRequestResult(DownloadTask request, boolean result) {
        if (handler != null) {
            Message m = handler.obtainMessage(26);
            Bundle bundle = new Bundle();
            m.obj = request;
            // The boolean travels as arg1, 1 for true and 0 for false, so the receiver must
            // compare against 1.
            m.arg1 = result ? 1 : 0;
            m.sendToTarget();
        }
    }

    public void sendTaskCompleted(DownloadTask2 task) {
        if (handler != null) {
            Message msg = handler.obtainMessage(11);
            msg.obj = task;
            msg.sendToTarget();
        }
    }

    public void sendUrlMessage(String url) {
        if (handler != null) {
            Message msg = handler.obtainMessage(16);
            msg.obj = url;
            msg.sendToTarget();
        }
    }

    public void sendDownloadStart(String url, String refer, String fileName, long fileSize, int windowId) {
        if (handler != null) {
            Message m = handler.obtainMessage(18);
            // The receiver must read these exact keys: url, fileName, fileSize (long), refer and
            // windowId (int).
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("fileName", fileName);
            bundle.putLong("fileSize", fileSize);
            bundle.putString("refer", refer);
            bundle.putInt("windowId", windowId);
            m.obj = bundle;
            m.sendToTarget();
        }
    }

    public boolean isHandlerReady() {
        // False both when there is no handler and when the handler reports itself cancelled.
        return handler != null ? !handler.isCancelled() : false;
    }

    public void sendRefresh() {
        if (handler != null) {
            Message m = handler.obtainMessage(6);
            m.sendToTarget();
        }
    }

    public void sendClearMessage() {
        if (handler != null) {
            Message m = handler.obtainMessage(24);
            m.sendToTarget();
        }
    }

    public void sendErrorCode(int errorCode) {
        if (handler != null) {
            Message m = handler.obtainMessage(17);
            m.arg1 = errorCode;
            m.sendToTarget();
        }
    }

    public void setPendingRequest(DownloadTask request) {
        this.pendingRequest = request;
    }

    public void sendTaskStart(DownloadTask2 task) {
        if (handler != null) {
            Message m = handler.obtainMessage(5);
            m.obj = task;
            m.sendToTarget();
        }
    }

    public void sendDelayedUrl(String url) {
        if (handler != null) {
            // Message.obtain gives a message without a target; sendMessageDelayed attaches the
            // handler and delivers it 200 ms later.
            Message msg = Message.obtain();
            msg.what = 22;
            msg.obj = url;

            handler.sendMessageDelayed(msg, 200);
        }
    }

    public void sendPauseAll() {
        if (handler != null) {
            handler.obtainMessage(7).sendToTarget();
        }
    }

    public void sendTaskStatus(int arg1) {
        if (handler != null) {
            Message m = handler.obtainMessage(8);
            m.arg1 = arg1;
            m.sendToTarget();
        }
    }

    public void sendTaskProgress(DownloadTask2 task) {
        if (handler != null) {
            byte type = task.getStatus();
            // Only statuses 1 and 2 produce a progress message; a task in any other status is
            // dropped silently.
            if (type == 2 || type == 1) {
                Message m = handler.obtainMessage(9);
                m.obj = task;
                m.sendToTarget();
            }
        }
    }

    public void sendNotifyChanged() {
        if (handler != null) {
            Message m = handler.obtainMessage(23);
            m.sendToTarget();
        }
    }

    public void sendTaskRemoved(DownloadTask2 task) {
        if (handler != null) {
            Message msg = handler.obtainMessage(10);
            msg.obj = task;
            msg.sendToTarget();
        }
    }

    public void sendTaskDeleted(DownloadTask2 task) {
        if (handler != null) {
            Message msg = handler.obtainMessage(27);
            msg.obj = task;
            msg.sendToTarget();
        }
    }

    public void processPendingRequest() {
        if (pendingRequest != null) {
            DownloadTask request = pendingRequest;
            // The field is cleared before any work, so the same request is handled at most once
            // even if a later step throws.
            pendingRequest = null;
            request.isPending = false;

            String url = request.url;
            // Any requestType other than 99 is routed to the manager with the category folder
            // path; only type 99 builds and adds a task here.
            if (request.requestType != 99) {
                request.fileFolderPath = BrowserFileHelper.getCategoryDirThreePath();
                downloadManager.handleTaskInfoInternal(request, false, request.stateInfo);
            } else {
                DownloadTask2 task;
                if (request.isBtTask) {
                    // The 0x1000000 bit set on the request status reaches the task's flags only
                    // through the 0x20000 branch below, which ORs in the whole status word.
                    request.status |= 0x1000000;
                    task = new BtDownloadTask(request.fileName, null,
                            url, null, request.fileSize, request.referer, -1);
                } else {
                    // The two constructors take url and fileName in different positions; the
                    // values passed are the same in both branches.
                    task = new DownloadTask2(url, request.fileName,
                            null, request.fileSize, request.referer);
                }

                if (!TextUtils.isEmpty(request.extraInfo)) {
                    task.setExtraInfo(request.extraInfo);
                }

                task.setDownloadOption(request.downloadOption);
                // With bit 0x20000 set, the task becomes a pack task carrying packData, and the
                // same bit suppresses recordDownload below.
                if ((request.status & 0x20000) > 0) {
                    task.setFlags(task.getFlags() | request.status);
                    task.setPackTask(true);
                    task.setPackData(request.packData);
                }

                downloadManager.addTask(task, false);
                StatManager3.getInstance().reportFileDownload(url, false);

                // Records only requests with a non-empty url that are not pack tasks.
                if (!TextUtils.isEmpty(request.url) && (request.status & 0x20000) == 0) {
                    downloadManager.recordDownload(request.fileName, url);
                }

                // The notice appears only when the manager reports no task shown for this file
                // name.
                if (!downloadManager.isTaskShown(request.fileName)) {
                    NotifyHelper.showMessageOpen(ResourceHelper.getStringById(R.string.q4),
                            ResourceHelper.getStringById(R.string.q3));
                }
            }
        }
    }


    /**
     * Carries the create-task payload as a message obj, so the handler can return results through
     * callback and listener.
     */
    static class TaskRequest {
        public DownloadTask2 task;
        public DownloadManager2.ResultCallback callback;
        public DownloadTask listener;
    }
}
