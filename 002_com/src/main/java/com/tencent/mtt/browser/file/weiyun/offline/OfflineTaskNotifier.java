package com.tencent.mtt.browser.file.weiyun.offline;

/**
 * Told what happens to an offline (server-side) download task: its state changed (it was
 * cancelled), it made progress, or it completed.
 */
public interface OfflineTaskNotifier
{
  void onTaskChanged(String taskId);

  void onTaskProgress(String taskId, long received, long total);

  void onTaskCompleted(String taskId);
}
