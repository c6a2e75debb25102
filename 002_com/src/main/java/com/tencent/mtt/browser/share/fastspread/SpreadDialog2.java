package com.tencent.mtt.browser.share.fastspread;

import android.content.Context;

/**
 * The send-to-my-devices dialog for the content FastSpreadManager holds, told what kind of
 * content that is. canShow is false when that content may not be spread (a missing or too large
 * file), in which case the reason has been shown instead.
 */
public class SpreadDialog2 extends SpreadDialog
{
  public enum ContentType2
  {
    WEBPAGE, IMAGE, VIDEO, FILE
  }

  public final ContentType2 contentType;
  public final boolean canShow;

  public SpreadDialog2(Context context, ContentType2 contentType)
  {
    super(context, FastSpreadManager.getInstance().getShareInfo());
    this.contentType = contentType;
    this.canShow = FastSpreadManager.getInstance().checkSpreadAllowed(1);
  }
}
