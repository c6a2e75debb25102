/*
 * Opens the shared page's address in another app through the system chooser. shareTo must run
 * before execute; until then execute does nothing.
 */
package com.tencent.mtt.browser.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * Opens the shared page in another app that can show it (the system's chooser).
 */
public class BrowserShareTarget implements ShareTarget
{
  /**
   * Set by shareTo and read by execute; stays null until a share is given.
   */
  private ShareInfo shareInfo;

  @Override
  public int getType()
  {
    return 10;
  }

  @Override
  public String getName()
  {
    return ResourceHelper.getStringById(R.string.share_browser);
  }

  @Override
  public Bitmap getIcon()
  {
    return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_browser);
  }

  @Override
  public void shareTo(ShareInfo info)
  {
    this.shareInfo = info;
  }

  @Override
  public void execute()
  {
    // With no share info or an empty address there is nothing to open, so the chooser is not
    // shown.
    if (shareInfo == null || TextUtils.isEmpty(shareInfo.getUrl()))
      return;
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(shareInfo.getUrl()));
    // The chooser is titled with this target's own name, the share_browser string.
    Intent chooser = Intent.createChooser(view, getName());
    // NEW_TASK lets the activity start from the engine's context even when that context is not an
    // Activity.
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    BrowserEngine.getInstance().getContext().startActivity(chooser);
  }

  @Override
  public void handleIntent(Intent intent)
  {
  }
}
