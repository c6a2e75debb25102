package com.tencent.mtt.browser.share;

import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

/**
 * Sina Weibo without its app: the page goes to an app the user picks from the chooser.
 */
public class SinaWeiboFallbackShareTarget extends ShareChooserDialog
{
  @Override
  public int getType()
  {
    return 11;
  }

  @Override
  public String getName()
  {
    return ResourceHelper.getStringById(R.string.share_sina_weibo);
  }

  @Override
  public Bitmap getIcon()
  {
    return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_sinawb);
  }
}
