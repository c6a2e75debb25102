/*
 * Turns offline-download push messages and periodic task-list polls into updates of the local task
 * store and listener notifications. onPushMessage parses a push on the calling thread, then posts
 * the rest to the main looper, which checks the account and then either records final progress and
 * completes the task or cancels it. TaskPoller, also on the main looper, asks an OfflineRequester
 * for the first page of tasks while the store holds tasks in state 1, and passes the server's
 * sizes to updateTaskProgress. Both paths use the store and taskListener without a null check on
 * taskListener, so it must be set before any push or poll result arrives.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import MTT.CommMsg;
import MTT.OfflineTask;

import android.os.Handler;
import android.os.Looper;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.HashMap;
import java.util.List;

/**
 * OfflinePushHandler - 离线下载推送处理器
 *
 * <p>
 * 处理来自服务器的离线下载推送消息，包括任务完成、任务取消等通知。
 * 通过解析 {@link OfflineNotifier.OfflineMessage} 并更新本地数据库、通知 taskListener 来响应推送事件。
 * </p>
 *
 * <p>
 * 工作流程：
 * <ol>
 *   <li>接收推送消息 via {@link #onPushMessage(CommMsg)}</li>
 *   <li>解析消息内容，提取任务信息</li>
 *   <li>根据结果类型更新任务状态（完成/取消）</li>
 *   <li>更新本地数据库并通知 taskListener</li>
 * </ol>
 * </p>
 *
 */
public class OfflinePushHandler {

	OfflineTaskDb store = OfflineTaskDb.instance;

	/**
	 * main thread handler
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());

	public OfflineTaskNotifier taskListener;

    /**
     * 任务状态轮询器
     */
    public final TaskPoller poller = new TaskPoller();

    /**
     * 处理推送消息
     *
     * <p>
     * 当收到服务器推送的离线下载消息时调用此方法。根据消息类型（完成/取消）进行相应的处理：
     * </p>
     * <ul>
     *   <li>完成：更新任务进度，再将任务状态置为完成</li>
     *   <li>取消：更新任务状态为取消，清零进度</li>
     * </ul>
     *
     * @param push 服务器推送的消息对象
     * @see OfflineNotifier.OfflineMessage
     */
	public void onPushMessage(CommMsg push) {
		final OfflineNotifier.OfflineMessage message = new OfflineNotifier.OfflineMessage(push);
		// Pushes without a task or task id are dropped here, before anything is posted to the main
		// thread.
		if (message.task == null || StringUtils.isEmpty(message.task.taskId)) {
			return;
		}

		mainHandler.post(new Runnable() {
			public void run()
			{
				String sSuin = BrowserEngine.getInstance().getAccountManager().getSUin();
				// requestId must match the signed-in account's SUin; pushes for another account
				// are ignored.
				if (!sSuin.equals(message.requestId)) {
					return;
				}

				OfflineTask task = message.task;
				if (task == null) {
					return;
				}
				// resultType 0 completes and 1 cancels; any other value does nothing. Progress is
				// written before completion because updateTaskProgress only accepts state 1, and
				// completeTask moves the task to state 2.
				if (message.resultType == 0) {
					updateTaskProgress(task.taskId, task.totalSize, task.downloadedSize);
					completeTask(task.taskId);
				} else if (message.resultType == 1) {
					cancelTask(task.taskId);
				}
			}
		});
	}

	/**
	 * 取消离线下载任务
	 */
	void cancelTask(String taskId) {
		OfflineTaskInfo taskInfo = store.getTaskById(taskId);
		// A completed task (state 2, as set by completeTask) is never turned into a cancelled one.
		if (taskInfo == null || taskInfo.state == 2) {
			return;
		}

		store.updateTaskState(taskId, 3);
		// Cancelling also resets both stored sizes to zero.
		store.saveTaskTimes(taskId, 0, 0);
		taskListener.onTaskChanged(taskId);
	}

	/**
	 * 更新正在下载任务的进度
	 */
	void updateTaskProgress(String taskId, long totalBytes, long downloadedBytes) {
		OfflineTaskInfo taskInfo = store.getTaskById(taskId);
		// Only tasks in state 1 take progress updates; unknown ids are ignored.
		if (taskInfo == null || taskInfo.state != 1) {
			return;
		}
		// 进度不回退
		if (downloadedBytes < taskInfo.receivedBytes) {
			return;
		}
		if (totalBytes < taskInfo.totalBytes) {
			return;
		}

		store.saveTaskTimes(taskId, totalBytes, downloadedBytes);
		taskListener.onTaskProgress(taskId, downloadedBytes, totalBytes);
	}

	/**
	 * 完成一个离线下载任务
	 *
	 * @param taskId - 任务id
	 */
	void completeTask(String taskId) {
		store.updateTaskState(taskId, 2);
		taskListener.onTaskCompleted(taskId);
	}

    /**
     * 任务状态轮询器
     * <p>
     * 当有正在下载的任务时，通过 OfflineRequester 拉取最新任务列表来更新进度；
     * 否则每 5 秒重新检查一次。
     * </p>
     */
    class TaskPoller implements OfflineRequester.TaskListCallback {
        String pendingTaskId = null;
        OfflineRequester requester = null;

        Runnable pollRunnable = new Runnable() {
            @Override
            public void run() {
                // The task count is rounded up to a multiple of 50, so 1 becomes 50 and 51 becomes
                // 100. This requests one page large enough to cover every stored task of this
                // type. With no state-1 tasks, it simply checks again after 5 seconds.
                if (store.countTasksByTypeAndState(pendingTaskId, 1) > 0) {
                    int total = store.countTasksByType(pendingTaskId);
                    // 按 50 向上取整
                    total = (total + 49) / 50 * 50;
                    // No repost here: onTasksLoaded reschedules the next run once the reply
                    // arrives, and failures also reach it with null tasks. That keeps a single
                    // poll step pending at a time.
                    requester.loadTasks(pendingTaskId, total);
                } else {
                    mainHandler.postDelayed(pollRunnable, 5000); // 每5秒刷新
                }
            }
        };

        public void startPolling(String taskId) {
            // Repeating the same id does not schedule a second loop.
            if (pendingTaskId != null && pendingTaskId.equals(taskId)) {
                return;
            }
            pendingTaskId = taskId;
            if (requester == null) {
                // The requester is created lazily and reports back to this poller through
                // taskListener, which routes loadTasks replies to onTasksLoaded.
                requester = new OfflineRequester();
                requester.taskListener = this;
            }

            mainHandler.postDelayed(pollRunnable, 5000); // 每5秒刷新
        }

        public void stopPolling() {
            // Detaching the listener means a reply already in flight is not delivered, so the loop
            // is not restarted after stopping.
            mainHandler.removeCallbacks(pollRunnable);
            if (requester != null) {
                requester.taskListener = null;
            }
            requester = null;
            pendingTaskId = null;
        }

        @Override
        public void onTasksLoaded(OfflineRequester req, String typeId, List<OfflineTask> tasks) {
            if (tasks != null) {
                for (OfflineTask task : tasks) {
                    // Only entries whose server state is 0 are forwarded; updateTaskProgress still
                    // applies its own local state-1 and no-regression checks.
                    if (task.state == 0) {
                        updateTaskProgress(task.taskId, task.totalSize, task.downloadedSize);
                    }
                }
            }
            mainHandler.postDelayed(pollRunnable, 5000); // 每5秒刷新
        }
    }

    final HashMap<String, Integer> taskProgress = new HashMap<String, Integer>();
    int counter = 0;
}
