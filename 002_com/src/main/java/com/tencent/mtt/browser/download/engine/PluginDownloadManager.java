package com.tencent.mtt.browser.download.engine;
public class PluginDownloadManager extends com.tencent.mtt.browser.download.DownloadManager2 {
 public static PluginDownloadManager getInstance(Object a, Object b, Object c, Object d, Object e){return null;}
}
