// Stand-in for the BT download plug-in's client contract (an outside jar loaded by name, which is not available).
package com.galdara.downloadplatforms;

import com.galdara.downloadplatforms.callback.OnDownloadTaskStatusListener;

public interface IXLDownloadClient
{
  void setDownloadTaskStausListener(OnDownloadTaskStatusListener listener);

  void setNotificationShow(boolean show);

  int createDownloadTask(String url, String saveDir, String fileName, int requestId);

  int createBtDownloadTask(String seedPath, int[] fileIndexes, int defaultFileIndex);

  int parseBtSeedFile(int requestId, String seedPath);

  int pauseDownloadTask(int taskId, int requestId);

  int resumeDownloadTask(int taskId, int requestId);

  int deleteDownloadTask(int taskId, int requestId, boolean deleteFiles);

  int getAllTaskInfos(int taskType);
}
