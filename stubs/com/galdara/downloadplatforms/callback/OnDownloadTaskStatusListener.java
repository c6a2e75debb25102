// Stand-in for the BT download plug-in's task callback contract (an outside jar loaded by name, which is not available).
package com.galdara.downloadplatforms.callback;

import com.galdara.downloadplatforms.DownloadTaskInfo;
import com.galdara.downloadplatforms.TorrentSeedInfo;

import java.util.List;

/**
 * Callbacks that report task creation, pause, resume, deletion, state changes, task info lookups
 * and finished torrent parsing.
 */
public interface OnDownloadTaskStatusListener
{
  void onTaskCreated(int taskId, int requestId, int errorCode, int reasonCode, DownloadTaskInfo taskInfo);

  void onTaskPaused(int taskId, int requestId, int errorCode, int reasonCode, DownloadTaskInfo taskInfo);

  void onTaskResumed(int taskId, int requestId, int errorCode, int reasonCode, DownloadTaskInfo taskInfo);

  void onTaskDeleted(int taskId, int taskType, int requestId, int reasonCode);

  void onTaskStatusChangedNotify(int taskState, int taskType, int requestType, DownloadTaskInfo taskInfo);

  void onSingleTaskInfoObtained(int taskId, int requestId, int errorCode, int reasonCode, DownloadTaskInfo taskInfo);

  void onBtSeedParseFinished(int taskId, int taskType, int reasonCode, List<TorrentSeedInfo> seedList);

  void onAllTaskInfoObtained(int taskId, int taskType, int requestId, List<DownloadTaskInfo> taskInfos);
}
