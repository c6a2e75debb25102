package com.tencent.mtt.browser.share.lanfile;

/**
 * Callbacks get the object passed to startUpload; onSuccess also gets the name and extract code.
 */
public abstract interface UploadListener
{
  public abstract void onError(Object paramObject, String paramString);

  public abstract void onProgress(Object paramObject, int paramInt);

  public abstract void onSuccess(Object paramObject, String paramString1, String paramString2);
}
