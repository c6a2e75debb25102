package com.tencent.mtt.browser.share.lanfile;

/**
 * Progress arrives as 0, -1 or 1..99; onSpreadCancelled signals cancellation.
 */
public abstract interface SpreadListener
{
  public abstract void onSpreadCancelled();

  public abstract void onFinish();

  public abstract void onProgressChanged(int progress);
}
