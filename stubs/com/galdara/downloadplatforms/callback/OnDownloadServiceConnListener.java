// Stand-in for the BT download plug-in's service callback contract (an outside jar loaded by name, which is not available).
package com.galdara.downloadplatforms.callback;

public interface OnDownloadServiceConnListener
{
  void onDownloadServiceInit(int serviceId, int errorCode);

  void onDownloadServiceUninit(int serviceId, int errorCode);

  void onDownloadServiceCrashed(int serviceId);
}
