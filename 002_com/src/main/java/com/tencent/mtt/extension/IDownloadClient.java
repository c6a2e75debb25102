package com.tencent.mtt.extension;

/** A plug-in told how the downloads it asked for went. */
public interface IDownloadClient {
}
