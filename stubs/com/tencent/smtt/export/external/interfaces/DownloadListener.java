package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's DownloadListener: a page asks for a file to be downloaded. */
public interface DownloadListener {

    void onDownloadStart(String url, String method, byte[] postData, String userAgent, String contentDisposition,
                         String mimeType, long contentLength, String referer, String extra);

    default void onDownloadVideo(String url, long size, int type) {
    }
}
