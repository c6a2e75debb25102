package com.tencent.mtt.browser.download;
public class DownloadTask2 {
  public DownloadTask2(int a, byte b, String c, String d, String e, long f, long g, boolean h, String i, int j, boolean k, long l, String m) {}
  public DownloadTask2(int a, String c, String d, String e, long f, long g, boolean h, String i, int j, boolean k) {}
  public DownloadTask2(String c, String d, String e, long f, String i) {}
  public DownloadTask2(String c, String d, long f, String i) {}
}
