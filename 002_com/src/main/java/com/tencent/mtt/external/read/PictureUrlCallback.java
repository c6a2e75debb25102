/*
 * Receives a URL when a step finishes; ReadPrefetchManager always passes null.
 */
package com.tencent.mtt.external.read;

public interface PictureUrlCallback {
    void onFinished(String url);
}
