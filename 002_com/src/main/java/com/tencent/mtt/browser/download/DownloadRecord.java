/*
 * Pairs a BtDownloadTask with an index and a completed flag.
 */
package com.tencent.mtt.browser.download;

public class DownloadRecord {
  public boolean completed;
  public BtDownloadTask detail;
  public int index;
}
