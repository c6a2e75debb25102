/*
 * Holds one shared object that listens for connectivity broadcasts and applies the image-loading
 * settings to open pages. Each connectivity-change broadcast calls applyConfigChanged, which saves
 * the settings and notifies every tab and the current home page. handleToggle either turns images
 * on, or asks through a dialog how to restrict them, then posts handler message 21 with the
 * network type. shouldAutoSwitch answers whether images load now, and several alias methods return
 * its result.
 */
package com.tencent.mtt.browser.setting;

import android.content.Intent;
import android.os.Message;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.toolbar2.BrowserTab;

import java.util.Iterator;

public class NetworkChangeReceiver implements ConnectivityListener {
   private static NetworkChangeReceiver instance;

   public static NetworkChangeReceiver getInstance() {
      if (instance == null) {
         instance = new NetworkChangeReceiver();
      }
      return instance;
   }

   private NetworkChangeReceiver() {
      // Registration happens here, so listening starts with the first getInstance call.
      BrowserEngine.getInstance().getBrowserLoader().addListener(this);
   }

   @Override
   public void onBroadcast(Intent intent) {
      // Other broadcast actions are ignored; any exception from applying the change is caught and
      // dropped.
      if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
         try {
            this.applyConfigChanged(false);
         } catch (Exception e) {
         }
      }
   }

   public void applyConfigChanged(boolean toast) {
      // Settings are saved before any tab is notified.
      BrowserEngine.getInstance().getSettings().save();

      Iterator<BrowserTab> ite = BrowserEngine.getInstance().getTabManager().getTabs().iterator();
      while (ite.hasNext()) {
         BrowserTab tab = ite.next();
         tab.onImageConfigChanged();
      }

      // Only the current tab's home page is notified, and only if it has one.
      HomePageBase homepage = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
      if (homepage != null) {
         homepage.onImageLoadConfigChanged();
      }

      // The toast names the new state: one string when images are off, another when they are on.
      if (toast) {
         if (!BrowserEngine.getInstance().getSettings().isLoadImage())
            ToastHelper.showBottomToast(R.string.a0h, 0);
         else {
            ToastHelper.showBottomToast(R.string.a0i, 0);
         }
      }
   }

   public void handleToggle(boolean enabled, final boolean wifi) {
      if (enabled) {
         BrowserEngine.getInstance().getSettings().setLoadImage(true);
         this.sendNetworkMessage(wifi);
      }
      else {
         String [] items = ResourceHelper.getStringArray(R.array.a9);

         ItemDialogBuilder builder = new ItemDialogBuilder();
         builder.setTitle(ResourceHelper.getStringById(R.string.ahp));
         builder.setLabels(items);
         // The last label is preselected; picking any index other than 0 or 1 changes nothing and
         // only closes the dialog.
         builder.setSelectedIndex(items.length - 1);


         final ItemDialog dialog = builder.build();
         dialog.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
         dialog.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));

         dialog.setItemClickListener(new ButtonClickCallback() {
            @Override
            public void onItemClick(int position) {
               // Position 0 turns images off on every network; position 1 keeps them off except in
               // Wi-Fi mode, as shouldAutoSwitch then reads it.
               switch (position) {
                  case 0:
                     BrowserEngine.getInstance().getSettings().setLoadImage(false);
                     BrowserEngine.getInstance().getSettings().setLoadWifiImage(false);
                     sendNetworkMessage(wifi);
                     break;
                  case 1:
                     BrowserEngine.getInstance().getSettings().setLoadImage(false);
                     BrowserEngine.getInstance().getSettings().setLoadWifiImage(true);
                     sendNetworkMessage(wifi);
                     break;
               }
               dialog.dismiss();
            }
         });

         dialog.show();
      }
   }

   public void sendNetworkMessage(boolean wifi) {
      Message msg = BrowserEngine.getInstance().getHandler().obtainMessage(21);
      // arg1 is 0 for Wi-Fi and 1 otherwise, and the message is sent at once rather than delayed.
      int netType = 0;
      if (!wifi) {
         netType = 1;
      }
      msg.arg1 = netType;
      msg.sendToTarget();
   }

   public boolean shouldAutoSwitch() {
      // True when images are on, or in Wi-Fi mode with the Wi-Fi option set; for example,
      // loadImage false and loadWifiImage true give true only on Wi-Fi.
      return (Apn.isWifiMode() && BrowserEngine.getInstance().getSettings().isLoadWifiImage()) || BrowserEngine.getInstance().getSettings().isLoadImage();
   }

   // Callers ask under these names whether pages load images now.

   public boolean isImageLoadEnabled() {
      return shouldAutoSwitch();
   }

   public boolean canLoadImages() {
      return shouldAutoSwitch();
   }

   public boolean isImageLoadingEnabled() {
      return shouldAutoSwitch();
   }

   public boolean isLoadImageEnabled() {
      return shouldAutoSwitch();
   }

   public boolean isLoadImages() {
      return shouldAutoSwitch();
   }

   public boolean isSyncEnabled() {
      return shouldAutoSwitch();
   }

   public boolean isReady() {
      return shouldAutoSwitch();
   }

   /** The skin a web view draws in: 1 at night, else 0. */
   public int getSkinMode() {
      return isNightMode() ? 1 : 0;
   }

   /** Turns images on, or asks how to restrict them (see handleToggle). */
   public void setImageEnabled(boolean enabled, boolean wifi) {
      handleToggle(enabled, wifi);
   }

   /** Images load on Wi-Fi only. */
   public void setAutoImageMode(boolean wifiOnly) {
      BrowserEngine.getInstance().getSettings().setLoadWifiImage(wifiOnly);
      // Reapplies the change to open tabs without showing a toast.
      applyConfigChanged(false);
   }

   public boolean isNightMode() {
      return BrowserEngine.getInstance().getSettings().isDarkMode();
   }
}
