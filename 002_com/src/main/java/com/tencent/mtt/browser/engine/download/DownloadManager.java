package com.tencent.mtt.browser.engine.download;
public class DownloadManager extends com.tencent.mtt.browser.download.DownloadManager2 {
 public DownloadManager(android.content.Context c){}
}
