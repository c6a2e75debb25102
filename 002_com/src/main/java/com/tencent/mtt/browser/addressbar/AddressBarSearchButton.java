/*
 * Shows a bitmap icon, or hides itself when there is nothing to show. A null icon falls back to a
 * lazily loaded default search bitmap, but only when useDefaultIcon is set. switchSkin reloads
 * that default bitmap and swaps it in when it is the one on screen.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AddressBarSearchButton extends QBImageView2 {
  private boolean  useDefaultIcon = false;
  private Bitmap   defaultIcon    = null;
  private Bitmap   currentIcon    = null;

  public AddressBarSearchButton(Context context) {
    super(context);
    setUseMaskForNightMode(true);
  }

  /**
   * Clears any resource image first, so the bitmap is what shows. Visibility is only written when
   * it actually changes.
   */
  public void setIcon(Bitmap icon) {
    int visibility = View.VISIBLE;

    this.setImageNormalIds(ViewBackgroundHelper.NONE);

    if (icon == null) {
      if (useDefaultIcon) {
        if (defaultIcon == null) {
          defaultIcon = ResourceHelper.getBitmapById(R.drawable.theme_icon_search_normal);
        }
        icon = defaultIcon;
      } else {
        visibility = View.GONE;
      }
    }

    if (icon != null) {
      this.setImageBitmap(icon);
      currentIcon = icon;
    } else {
      // 没有可显示的图标时隐藏
      visibility = View.GONE;
    }

    if (visibility != this.getVisibility()) {
      this.setVisibility(visibility);
    }
  }

  public void setUseDefaultIcon(boolean useDefaultIcon) {
    this.useDefaultIcon = useDefaultIcon;
  }

  @Override
  public void switchSkin() {
    Bitmap bitmap = ResourceHelper.getBitmapById(R.drawable.theme_icon_search_normal);

    // Compared by identity, so only a button showing the default bitmap is swapped. Custom icons
    // stay as they are.
    if (currentIcon != null && defaultIcon != null) {
      if (currentIcon == defaultIcon) {
        currentIcon = bitmap;
        this.setImageBitmap(currentIcon);
      }
    }

    // Replaced even when no default had been loaded, so later null icons use the bitmap for the
    // current skin.
    defaultIcon = bitmap;

    super.switchSkin();
  }
}
