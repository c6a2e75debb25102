/*
 * Declares one callback that receives the View an item click came from.
 */
package com.tencent.mtt.browser.bookmark.listener;

import android.view.View;

public abstract interface ItemClickListener
{
  public abstract void onClick(View view);
}
