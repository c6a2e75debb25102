/*
 * Maps a reader skin number to top-bar text, content text, background and animation colors and a
 * battery bitmap. Per the case comments the skins are 1 day, 2 night, 3 e-book, 4 parchment and 5
 * eye protection, and any other number falls back to the day values. applyReaderTheme reads the
 * stored skin and forces the night skin while the browser is in night mode. It then pushes the
 * resolved colors and bitmaps to the reader in three doAction calls. Background colors are looked
 * up through string keys, so getCurrentBgColor and getBgColor resolve them by name.
 */
package com.tencent.mtt.external.novel.engine;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.external.reader.IReader;

public class NovelThemeColors
{
  public static int getCurrentBgColor()
  {
    return ResourceHelper.getColor(getCurrentBgColorKey());
  }

  public static int getTopBarTextColor(int skin)
  {
    switch (skin)
    {
    case 5://眼睛保护
      return ResourceHelper.getColor(R.color.novel_topbar_text_color_eyeshield);
    case 2://夜间辨识
      return ResourceHelper.getColor(R.color.novel_topbar_text_color_night);
    case 4://羊皮纸
      return ResourceHelper.getColor(R.color.novel_topbar_text_color_parchment);
    case 3://E-book
      return ResourceHelper.getColor(R.color.novel_topbar_text_color_ebook);
    case 1://白天模式
    default:
      return ResourceHelper.getColor(R.color.novel_topbar_text_color_default);
    }
  }

  public static void applyReaderTheme(final IReader reader)
  {
    int skinValue = 0;
    int topBarColor;
    int fontColor;
    int bgColor;
    int textBgColor;

    // A stored night skin is kept only while night mode is on. Example: stored skin 2 with night
    // mode off becomes the value of getNovelLastSkin, while stored skin 4 with night mode on
    // becomes 2 at the next check.
    AppSettings settings = BrowserEngine.getInstance().getPreferences();
    skinValue = settings.getNovelSkin();
    if (skinValue == 2 && !BrowserEngine.getInstance().getLoader().isNightMode())
    {
      skinValue = settings.getNovelLastSkin();
    }

    // night mode always uses the night skin
    if (skinValue != 2 && BrowserEngine.getInstance().getLoader().isNightMode())
    {
      skinValue = 2;
    }

    topBarColor = getTopBarTextColor(skinValue);
    fontColor = getContentTextColor(skinValue);
    bgColor = getBgColor(skinValue);
    textBgColor = getAnimationColor(skinValue);

    // In night mode skinValue is already 2, so these four lines set the same night values the
    // lookups above returned.
    if (BrowserEngine.getInstance().getLoader().isNightMode())
    {
      topBarColor = ResourceHelper.getColor(R.color.novel_topbar_text_color_night);
      fontColor = ResourceHelper.getColor(R.color.novel_content_text_color_night);
      bgColor = ResourceHelper.getColor(R.color.novel_bg_color_night);
      textBgColor = ResourceHelper.getColor(R.color.novel_animation_color_night);
    }

    // Only tbColor, fontColor and bgColor go into the bundle, which is sent with action 15; the
    // animation color is sent on its own as the argument of action 25.
    Bundle b = new Bundle();
    b.putInt("tbColor", topBarColor);
    b.putInt("fontColor", fontColor);
    b.putInt("bgColor", bgColor);
    reader.doAction(25, textBgColor, null);

    Bitmap bm = null;
    // Parchment and eye-protection skins outside night mode also send a background bitmap with
    // action 15; every other case sends null.
    if (skinValue == 4 && !BrowserEngine.getInstance().getLoader().isNightMode())
    {
      bm = ResourceHelper.getBitmapById(R.drawable.novel_nav_conent_skin_bg_parchment);
      reader.doAction(15, b, bm);
    }
    else if (skinValue == 5 && !BrowserEngine.getInstance().getLoader().isNightMode())
    {
      bm = ResourceHelper.getBitmapById(R.drawable.novel_nav_conent_skin_bg_eyeshield);
      reader.doAction(15, b, bm);
    }
    else
    {
      reader.doAction(15, b, null);
    }

    // The battery icon follows skinValue, which is 2 in night mode, so the night icon is sent
    // then.
    bm = getBatteryIcon(skinValue);
    reader.doAction(16, null, bm);
  }

  public static int getContentTextColor(int skin)
  {

    switch (skin)
    {
    case 5://眼睛保护
      return ResourceHelper.getColor(R.color.novel_content_text_color_eyeshield);
    case 2://夜间辨识
      return ResourceHelper.getColor(R.color.novel_content_text_color_night);
    case 4://羊皮纸
      return ResourceHelper.getColor(R.color.novel_content_text_color_parchment);
    case 3://E-book
      return ResourceHelper.getColor(R.color.novel_content_text_color_ebook);
    case 1://白天模式
    default:
      return ResourceHelper.getColor(R.color.novel_content_text_color_default);
    }
  }

  public static String getCurrentBgColorKey()
  {
    // The starting value 1 is always overwritten before use. Night mode returns the night key
    // directly; otherwise the stored skin decides, and, unlike applyReaderTheme, a stored 2 is not
    // swapped for the last skin.
    int bg = 1;
    AppSettings settings = BrowserEngine.getInstance().getPreferences();
    if (BrowserEngine.getInstance().getLoader().isNightMode() && BrowserEngine.getInstance().getLoader().isNightMode())
    {
      return "novel_bg_color_night";
    }
    else
    {
      bg = settings.getNovelSkin();
    }
    return getBgColorKey(bg);
  }

  public static int getBgColor(int skin)
  {
    return ResourceHelper.getColor(getBgColorKey(skin));
  }

  public static Bitmap getBatteryIcon(int skin)
  {
    switch (skin)
    {
    case 5://眼睛保护
      return ResourceHelper.getBitmapById(R.drawable.novel_battery_eyeshield);
    case 2://夜间辨识
      return ResourceHelper.getBitmapById(R.drawable.novel_battery_night);
    case 4://羊皮纸
      return ResourceHelper.getBitmapById(R.drawable.novel_battery_parchment);
    case 3://E-book
      return ResourceHelper.getBitmapById(R.drawable.novel_battery_ebook);
    case 1://白天模式
    default:
      return ResourceHelper.getBitmapById(R.drawable.novel_battery_default);
    }
  }

  /**
   * Unlike the other lookups, the day and default branch returns the default background color
   * rather than an animation-specific color.
   */
  public static int getAnimationColor(int skinValue)
  {
    switch (skinValue)
    {
    case 5://眼睛保护
      return ResourceHelper.getColor(R.color.novel_animation_color_eyeshield);
    case 2://夜间辨识
      return ResourceHelper.getColor(R.color.novel_animation_color_night);
    case 4://羊皮纸
      return ResourceHelper.getColor(R.color.novel_animation_color_parchment);
    case 3://E-book
      return ResourceHelper.getColor(R.color.novel_animation_color_eBook);
    case 1://白天
    default:
      return ResourceHelper.getColor(R.color.novel_bg_color_default);
    }
  }

  /**
   * The returned strings are resolved by name through ResourceHelper.getColor in getBgColor and
   * getCurrentBgColor, so each must name an existing color.
   */
  public static String getBgColorKey(int skin)
  {
    switch (skin)
    {
    case 5://眼睛保护
      return "novel_bg_color_eyeshield";
    case 2://夜间辨识
      return "novel_bg_color_night";
    case 4://羊皮纸
      return "novel_bg_color_parchment";
    case 3://E-book
      return "novel_bg_color_ebook";
    case 1://白天模式
    default:
      return "novel_bg_color_default";
    }
  }
  
  /**
   * Returns the skin's content color, but while night mode is on it returns the night content
   * color whatever skin is passed.
   */
  public static int getEffectiveContentTextColor(int skin)
  {
      int contentColor = getContentTextColor(skin);
      boolean isNight = BrowserEngine.getInstance().getLoader().isNightMode();
      if(isNight && BrowserEngine.getInstance().getLoader().isNightMode()) {
          contentColor = ResourceHelper.getColor(R.color.novel_content_text_color_night);
      }
      return contentColor;
  }

}
