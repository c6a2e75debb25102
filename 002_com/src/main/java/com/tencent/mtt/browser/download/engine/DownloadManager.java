package com.tencent.mtt.browser.download.engine;
public class DownloadManager extends com.tencent.mtt.browser.download.DownloadManager2 {
}
