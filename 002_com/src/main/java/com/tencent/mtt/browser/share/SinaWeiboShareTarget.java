/*
 * Shares to the Sina Weibo app. It reports whether that app is installed, and sends the content as
 * an ACTION_SEND intent limited to the app's package. A toast appears when sending fails.
 */
package com.tencent.mtt.browser.share;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * Shares to the Sina Weibo app.
 */
public class SinaWeiboShareTarget extends ShareChooserDialog
{
  static final String PACKAGE = "com.sina.weibo";

  /** Whether the Sina Weibo app is installed. */
  public static boolean setDialogListener()
  {
    try
    {
      // getApplicationInfo throws NameNotFoundException when the package is absent, so reaching
      // the next line means the app is installed.
      BrowserEngine.getInstance().getContext().getPackageManager().getApplicationInfo(PACKAGE, 8192);
      return true;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return false;
    }
  }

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

  @Override
  public void execute()
  {
    super.execute();
    // Called only after the base class's execute has finished.
    markContentReady();
  }

  @Override
  protected void shareContent(int type, String contentText, String sourceUrl, Bitmap thumbnail, String imagePath,
      Bitmap webpageThumb, Bitmap imageThumb)
  {
    try
    {
      // No activity name is passed, so the intent is limited to the package, and the app's own
      // ACTION_SEND activity takes it. An existing image file goes as a stream; otherwise the text
      // goes with the link added.
      new ShareIntentHelper(BrowserEngine.getInstance().getContext()).shareToApp(type, contentText, sourceUrl, imagePath,
          PACKAGE, null);
    }
    catch (Exception e)
    {
      // Any failure, such as the app having no activity for the intent, shows a bottom toast
      // instead of ending the share with an exception.
      ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ox), 0);
    }
  }

  @Override
  public String getTypeId()
  {
    // The same 11 that getType returns, as a string.
    return String.valueOf(11);
  }
}
