// Stand-in for the BT download plug-in's service contract (an outside jar loaded by name, which is not available).
package com.galdara.downloadplatforms;

import android.content.Context;

import com.galdara.downloadplatforms.callback.OnDownloadServiceConnListener;
import com.galdara.downloadplatforms.exception.ServiceBindedExeception;

public interface IXLDownloadService
{
  void initWithContext(Context context);

  void uninit();

  boolean isDownloadPlatformExist();

  void setDownloadServiceListener(OnDownloadServiceConnListener listener);

  void bindRemoteService() throws ServiceBindedExeception;

  void unbindRemoteService();

  IXLDownloadClient getXLDownloadClient();
}
