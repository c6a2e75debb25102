package com.tencent.mtt.browser.download.engine;

import com.tencent.mtt.browser.download.DownloadTask2;

/**
 * Watches the download notifier: the download folder was changed, or a task changed.
 */
public interface DownloadObserver
{
  void onDirChanged();

  void onTaskChanged(DownloadTask2 task);
}
