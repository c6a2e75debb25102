/*
 * Callbacks for a share run: start, pause, completion, and each ShareTask as it is added.
 */
package com.tencent.mtt.browser.share.lanfile;

public abstract interface ShareActionListener
{
  public abstract void onComplete();

  public abstract void onItemAdded(SpreadManager.ShareTask task);

  public abstract void onPause();

  public abstract void onStart();
}
