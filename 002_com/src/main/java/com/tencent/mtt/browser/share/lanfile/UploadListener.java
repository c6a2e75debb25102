/*
 * Receives FileShareUploader results; each call carries the bindObject given to startUpload, and
 * progress is a whole percentage.
 */
package com.tencent.mtt.browser.share.lanfile;

public abstract interface UploadListener
{
  public abstract void onError(Object bindObject, String fileName);

  public abstract void onProgress(Object bindObject, int progress);

  public abstract void onSuccess(Object bindObject, String fileName, String extractCode);
}
