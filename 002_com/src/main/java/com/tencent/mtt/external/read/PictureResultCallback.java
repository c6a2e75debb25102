/*
 * Receives a picture load outcome: a flag, two integers and its load options.
 */
package com.tencent.mtt.external.read;

public interface PictureResultCallback {
    void onResult(int flag, int arg1, int arg2, PictureLoadOptions options);
}
