package com.tencent.mtt.browser.download;
public class DownloadManager2 {
  public interface ResultCallback {}
  public interface TaskInfoListener {}
  public interface FileDeleteCallback {}
}
