package com.tencent.mtt.browser.download.ui.dialog;

import com.android.browserirob.R;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;

/**
 * Dialogs of the download flow that are shown outside the download message handler.
 */
public final class DownloadDialogs
{
  private DownloadDialogs()
  {
  }

  /** The same notice the handler shows when storage runs out (message 7). */
  public static void showStorageFullDialog()
  {
    DialogBuilder builder = new DialogBuilder();
    builder.setTitle(R.string.i);
    builder.setMessage(R.string.nr);
    builder.setButton1(R.string.bd);
    builder.build().show();
  }
}
