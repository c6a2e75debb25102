/*
 * Lists the account's bound devices as rows (icon by device type, device name, an action label)
 * with dividers between them, followed by a centered text line. Rows are built only while the
 * account manager reports a login. refreshContent pulls the current list from the owning
 * AccountWindow and rebuilds the rows in place. Each row's arrow is registered with click id 12000
 * and tagged with its MbItem, the id AccountWindow.onClick maps to the unbind confirmation.
 */
package com.tencent.mtt.browser.account;

import MTT.MbItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;

public class DeviceListView extends AccountLoginView3
  implements View.OnClickListener
{
  private SkinLinearLayout rootLayout;
  private SkinLinearLayout itemContainer;
  private AccountManager2 accountManager = BrowserEngine.getInstance().getAccountManager();
  private Bitmap iconIphone = ResourceHelper.getBitmapById(R.drawable.account_icon_device_iphone);
  private Bitmap iconPad = ResourceHelper.getBitmapById(R.drawable.account_icon_device_pad);
  private Bitmap iconAndroid = ResourceHelper.getBitmapById(R.drawable.account_icon_device_android);
  private Bitmap iconPc = ResourceHelper.getBitmapById(R.drawable.account_icon_device_pc);
  private ArrayList<MbItem> devices = null;
  /**
   * Row views added by populateDevices, appended on each call.
   */
  private ArrayList<AccountItemView> itemViews = new ArrayList<>();
  private AccountWindow owner = null;

  public DeviceListView(Context context, ArrayList<MbItem> devices , AccountWindow window)
  {
    // devices and rootLayout must be set before buildDeviceList(), which adds its container to rootLayout
    // and fills it from devices.
    super(context);
    owner = window;
    this.devices = devices;
    SkinLinearLayout content = new SkinLinearLayout(this.context);
    content.setOrientation(1);
    rootLayout = content;
    buildDeviceList();
    contentRoot.addView(rootLayout, new RelativeLayout.LayoutParams(-1, -2));
  }

  /**
   * Device type 2 maps to the phone icon, 3 to the tablet icon and 4 to the PC icon; any other
   * value, such as 7, falls back to the Android icon.
   */
  private Bitmap getDeviceIcon(int deviceType)
  {
    Bitmap logo = iconAndroid;
    switch (deviceType)
    {
    case 2:
      logo = iconIphone;
      break;
    case 3:
      logo = iconPad;
      break;
    case 4:
      logo = iconPc;
    }
    return logo;
  }

  /**
   * Adds the row container to rootLayout, fills it, then adds the footer text below it. Margins
   * are set on the params objects after setLayoutParams, which keeps a reference to the same
   * objects.
   */
  private void buildDeviceList()
  {
    ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.abo);
    int bottomMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.abn);
    ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.adz);
    ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.abq);

    SkinLinearLayout linearLayout = new SkinLinearLayout(context);
    linearLayout.setOrientation(1);
    linearLayout.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams itemDivLayout = new LinearLayout.LayoutParams(-1, -2);
    linearLayout.setLayoutParams(itemDivLayout);
    linearLayout.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.theme_item_bg_normal));
    itemDivLayout.topMargin = ITEM_SPACING;
    itemContainer = linearLayout;

    rootLayout.addView(itemContainer);
    populateDevices();


    int textSize = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hh);
    ThemeTextView textView = new ThemeTextView(context);
    textView.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams textViewDivLayout = new LinearLayout.LayoutParams(-1, -2);
    textView.setLayoutParams(textViewDivLayout);
    textViewDivLayout.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.acn);
    textView.setTextSize(textSize);
    textView.setTextColorKey("theme_color_setting_push_text_normal");
    textView.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.a6n));
    textViewDivLayout.bottomMargin = bottomMargin;
    textViewDivLayout.leftMargin = AccountProfilePanel.LEFT_MARGIN;
    rootLayout.addView(textView);
  }

  /**
   * Returns true only when rows were built. When logged out it returns false before clearing, so
   * existing rows stay. When the list is null or empty the rows are cleared and it returns false.
   */
  private boolean populateDevices()
  {
    if (!accountManager.isLogined2())
    {
      return false;
    }
    Drawable itemDivDrawable = ResourceHelper.getDrawable(R.drawable.theme_setting_common_line);
    // Cleared before rebuilding, so repeated refreshContent() calls do not duplicate rows.
    itemContainer.removeAllViews();
    if (devices != null && devices.size() > 0)
    {
      String actionStr = ResourceHelper.getStringById(com.android.browserirob.R.string.a6k);
      for (int i = 0; i < devices.size(); i++)
      {
        MbItem item = devices.get(i);
        Bitmap deviceLogo = getDeviceIcon(item.deviceType);
        AccountItemView itemView = new AccountItemView(context);
        itemView.setItem(deviceLogo, item.deviceName,null, actionStr);
        // The MbItem is kept as the row's tag so a click handler can tell which device the row is
        // for.
        itemView.setTag(item);
        itemView.setArrowClickListener(this, 12000);
        itemView.setArrowSkin("theme_common_color_c1");
        itemViews.add(itemView);
        itemContainer.addView(itemView);
        // Dividers go between rows only. For example, 3 devices give row, divider, row, divider,
        // row, so 5 children; the divider is skipped if the drawable is null.
        if (i != devices.size() - 1 && itemDivDrawable != null)
        {
          View split = new View(context);
          split.setBackgroundDrawable(itemDivDrawable);
          itemContainer.addView(split, new LinearLayout.LayoutParams(-1, itemDivDrawable.getIntrinsicHeight()));
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public void refreshContent()
  {
    super.refreshContent();
    // Replaces the held list with the owner's current bound items before rebuilding the rows.
    devices=owner.lockTouch();
    populateDevices();

  }
}
