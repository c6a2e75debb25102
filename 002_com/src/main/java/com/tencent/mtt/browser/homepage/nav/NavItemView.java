/*
 * One home-page navigation link: an icon and a fixed-width label laid out side by side. A tap
 * loads the url through the current home page, and a long press opens a popup menu whose entries
 * load it in other ways. The load source comes from the parent BaseAccountCard, and the extra
 * string becomes a bundle through NavItemView2.createExtraBundle. Theme colours and night-mode
 * icon dimming are applied at construction and again on each skin switch.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.DimenRemapper;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NavItemView extends SkinLinearLayout implements DialogInterface.OnDismissListener, View.OnClickListener
{
  private QBImageView2 icon = null;
  private ThemeTextView label = null;
  /**
   * While null or empty, both tap and long press do nothing.
   */
  String url = null;
  String extra = null;
  
  boolean flag = false;
  
  /**
   * labelWidth becomes the label's fixed width.
   */
  public NavItemView(Context context, int labelWidth)
  {
    super(context);
    initViews(context, labelWidth);
    
    applyTheme();
    
    setOnClickListener(this);
  }
  
  private void initViews(Context context, int labelMaxWidth)
  {
    setLongClickable(true);
    // 0 is horizontal and 17 is Gravity.CENTER, so the icon and label sit centred in a row.
    setOrientation(0);
    setGravity(17);
    setFocusable(true);
    
    int iconWidthAndHeight = DimenRemapper.getRemappedDimen(R.dimen.bi);
    icon = new QBImageView2(context);
    icon.setScaleType(ImageView.ScaleType.FIT_XY);
    
    LinearLayout.LayoutParams iconLyParam = new LinearLayout.LayoutParams(iconWidthAndHeight, iconWidthAndHeight);
    icon.setLayoutParams(iconLyParam);
    icon.setClickable(false);
    
    addView(icon);
    
    int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.adz);
    int padding = ResourceHelper.getDimensionPixelSize(R.dimen.bm);
    
    this.label = new ThemeTextView(context);
    this.label.setTextSize(textSize);
    this.label.setClickable(false);
    // 19 is CENTER_VERTICAL combined with LEFT.
    this.label.setGravity(19);
    
    // Fixed width, full height, with a left margin of dimen bm that separates the label from the
    // icon.
    LinearLayout.LayoutParams lyParam = new LinearLayout.LayoutParams(labelMaxWidth, -1);
    lyParam.setMargins(padding, 0, 0, 0);
    this.label.setLayoutParams(lyParam);
    
    addView(this.label);
  }
  
  /**
   * Uses the parent card's type; when the parent is missing or not a BaseAccountCard, it falls
   * back to 5.
   */
  byte getSourceType()
  {
    ViewParent parent = getParent();
    if ((parent != null) && ((parent instanceof BaseAccountCard)))
    {
      return ((BaseAccountCard)parent).getCardType();
    }
    return 5;
  }
  
  public void setIcon(Bitmap bitmap)
  {
    this.icon.setImageBitmap(bitmap);
  }
  
  public void setUrl(String url)
  {
    this.url = url;
  }
  
  /**
   * Flies the label text from its screen centre to the centre of the top bar. With the parent at
   * (0, 500), item left 20, label left 80 and label width 200, startX is 0 + 20 + 80 + 100 = 200.
   */
  void playFlyAnimation()
  {
    if (!NavItemView2.isEngineReady()) {
      return;
    }
    Point bmpStartPoint = BrowserEngine.getInstance().getTabManager().getTabContainer().getTopBarPosition();
    ImageSizeInfo bmpsizeInfo = BrowserEngine.getInstance().getTabManager().getTabContainer().getTopBarSize();
    
    if ((bmpStartPoint == null) || (bmpsizeInfo == null)) {
      return;
    }
    int endX = bmpStartPoint.x + bmpsizeInfo.width / 2;
    int endY = bmpStartPoint.y + bmpsizeInfo.height / 2;
    
    int startX = 0;
    int startY = 0;
    int[] locationArray = new int[2];
    if ((getParent() instanceof View))
    {
      ((View)getParent()).getLocationOnScreen(locationArray);
    }
    startX = locationArray[0] + getLeft() + this.label.getLeft() + this.label.getWidth() / 2;
    startY = locationArray[1] + getTop() + this.label.getTop() + this.label.getHeight() / 2;
    
    QBBezierAnimView bezierAnim = new QBBezierAnimView();
    bezierAnim.setAnimPoint(startX, startY, endX, endY);
    bezierAnim.setContentText(getContext(), this.label.getText().toString(), (int)this.label.getTextSize());
    bezierAnim.show();
    bezierAnim.startBezierAnim();
  }
  
  public void setExtra(String extra)
  {
    this.extra = extra;
  }
  
  /**
   * Screen position of the item's top-left corner, not its centre; the popup menu is anchored
   * there.
   */
  Point getScreenAnchor()
  {
    int x = getLeft();
    int y = getTop();
    Point point = new Point(x, y);
    
    ViewParent parent = getParent();
    if (parent != null)
    {
      View parentView = (View)parent;
      int[] location = new int[2];
      parentView.getLocationOnScreen(location);
      
      point.x += location[0];
      point.y += location[1];
    }
    return point;
  }
  
  public void setText(String text)
  {
    this.label.setText(text);
  }
  
  void applyTheme()
  {
    boolean isNightMode = BrowserEngine.getInstance().getSkinManager().isNightMode();
    

    int normalTextColorId = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_nav_link_text_normal);
    this.label.setTextColor(normalTextColorId);
    

    setBackgroundNormalPressIds(
      ViewBackgroundHelper.NONE, 
      ViewBackgroundHelper.NONE, 
      ViewBackgroundHelper.NONE, 
      "theme_home_nav_link_bkg_pressed");
    
    // Dim the icon in night mode
    float alpha = 1.0F;
    if (isNightMode) {
      // Roughly 30 percent opacity.
      alpha = 0.3019608F;
    }
    ViewAlphaHelper.setAlpha(this.icon, alpha);
  }
  
  @Override
  public void onClick(View v)
  {
    if (StringUtils.isEmpty(this.url)) {
      return;
    }
    StatCollector.getInstance().recordAction(125);
    
    String url = this.url;
    Bundle bundle = NavItemView2.createExtraBundle(this.extra);
    byte sourceType = getSourceType();
    
    // Nothing is loaded when the tab container has no home page.
    HomePageBase currentHome = BrowserEngine.getInstance().getTabManager().getTabContainer().getHomePage();
    if (currentHome != null) {
      currentHome.loadUrl2(url, 33, sourceType, bundle);
    }
  }
  
  @Override
  public void onDismiss(DialogInterface dialog)
  {
    super.setSelected(false);
    super.invalidate();
  }
  
  @Override
  public boolean performLongClick()
  {
    super.performLongClick();
    // The base long click has already run; an empty url returns false here before the item is
    // marked selected or a menu opens.
    if (StringUtils.isEmpty(this.url)) {
      return false;
    }
    super.setSelected(true);
    
    Activity mhost = FunctionWindowManager.getInstance().getCurrentActivity();
    if (mhost != null)
    {
      final BrowserPopupMenu menu = new BrowserPopupMenu(mhost);
      
      final Point anchor = getScreenAnchor();
      menu.setAnchor(anchor);
      menu.setOnDismissListener(this);
      OnClickListener clickListener = new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          menu.dismiss();
          
          // The bundle is rebuilt from extra on every menu tap.
          Bundle bundle = NavItemView2.createExtraBundle(NavItemView.this.extra);
          switch (v.getId()) {
          // 500 opens the url with mode 15 only below the tab limit, then plays the fly animation.
          case 500: 
            if (!BrowserEngine.getInstance().getTabManager().isTabLimitReached())
            {
              BrowserEngine.getInstance().loadUrl(
                NavItemView.this.url, 15, NavItemView.this.getSourceType(), bundle);
              
              NavItemView.this.playFlyAnimation();
            }
            break;
          case 501: 
            BrowserEngine.getInstance().loadUrl(NavItemView.this.url, 2, NavItemView.this.getSourceType(), bundle);
            break;
          case 505: 
            BrowserEngine.getInstance().loadUrlWithSource(NavItemView.this.url, NavItemView.this.getSourceType(), 2);
            break;
          }
        }
      };
      // Only 500 and 501 are added, and both share the one id-switching listener.
      menu.addMenuItem(500, clickListener);
      menu.addMenuItem(501, clickListener);
      
      menu.show();
    }
    return true;
  }
  
  @Override
  public void switchSkin()
  {
    super.switchSkin();
    // applyTheme checks night mode again, so the icon alpha follows the current skin.
    applyTheme();
  }
  
  @Override
  public String toString()
  {
    String text = this.label.getText().toString();
    return text == null ? super.toString() : text;
  }
}
