/*
 * Sends the page by sound. shareTo stores the share, and execute hands it to a new
 * ChirpShareDialog, which plays it.
 */
package com.tencent.mtt.browser.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.share.chirp.ChirpShareDialog;

/**
 * Sends the page by sound: the chirp dialog plays the page's short link.
 */
public class ChirpShareTarget implements ShareTarget
{
  private ShareInfo shareInfo;

  @Override
  public int getType()
  {
    return 9;
  }

  @Override
  public String getName()
  {
    return ResourceHelper.getStringById(R.string.share_chirp);
  }

  @Override
  public Bitmap getIcon()
  {
    return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_chirp);
  }

  @Override
  public void shareTo(ShareInfo info)
  {
    this.shareInfo = info;
  }

  @Override
  public void execute()
  {
    // A fresh dialog is made on each execute. It gets whatever shareTo last stored, which is null
    // if shareTo was never called.
    new ChirpShareDialog().startShare(shareInfo);
  }

  @Override
  public void handleIntent(Intent intent)
  {
  }
}
