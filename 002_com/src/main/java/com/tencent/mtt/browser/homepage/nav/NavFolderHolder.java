/*
 * Wraps a folder panel so it can be used as a NavCard. loadFolder builds a FolderPanel and calls
 * its load with the account; a result of 0 reports the card as loaded, and any other value is sent
 * to the callback as an account state. The panel takes site lists in onCardData, where it
 * validates them, regroups them into rows of four on tablets, resolves icons and fills its grid
 * and footer. On phones, a HotsiteButton footer opens a fixed portal page on tap and shows a
 * two-entry popup menu on long press.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomeSiteList;
import com.tencent.mtt.browser.homepage.content.HomepageCard;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class NavFolderHolder
  implements NavCard
{
  private Context context = null;
  private FolderPanel folderView = null;
  public static final String TAG = NavFolderHolder.class.getSimpleName();
  private NaviCard account = null;
  /**
   * Result of FolderPanel.load. 0 means loaded; any other value is passed to onAccountStateChanged
   * and is also what getStyle returns.
   */
  private int state = 0;
  /**
   * May be null; each use in loadFolder checks it first.
   */
  private CardPresenter.Callback listener = null;
  
  public NavFolderHolder(Context ctx, NaviCard card, CardPresenter.Callback cb)
  {
    this.context = ctx;
    this.account = card;
    this.listener = cb;
  }
  
  /**
   * Builds a fresh panel on every call, so getView, getChildren and getHeaderItem return null
   * until this has run once.
   */
  public void loadFolder()
  {
    this.folderView = new FolderPanel(this.context, this.account);
    this.state = this.folderView.load(this.account);
    if (this.state == 0)
    {
      if (this.listener != null) {
        this.listener.onCardLoaded(this, false);
      }
    }
    else if (this.listener != null) {
      this.listener.onAccountStateChanged(this.account, this.state);
    }
  }
  
  @Override
  public boolean isSelectable()
  {
    return false;
  }
  
  /**
   * Null before loadFolder, and also while the panel has not yet accepted a valid, fully iconed
   * list.
   */
  public ArrayList<HomeSiteList> getChildren()
  {
    return this.folderView != null ? this.folderView.items : null;
  }
  
  @Override
  public View getView()
  {
    return this.folderView;
  }
  
  @Override
  public int getStyle()
  {
    // Returns the load result kept in state, not a fixed style value.
    return this.state;
  }
  
  @Override
  public void onShown() {}
  
  @Override
  public void onSkinChanged()
  {
    if (this.folderView != null) {
      this.folderView.switchSkin();
    }
  }
  
  @Override
  public void onHidden() {}
  
  @Override
  public boolean needsRefresh()
  {
    return false;
  }
  
  @Override
  public int getIconRes()
  {
    return R.drawable.theme_home_nav_folder_bkg;
  }
  
  @Override
  public boolean isHeaderVisible()
  {
    return false;
  }
  
  @Override
  public boolean isFooterVisible()
  {
    return false;
  }
  
  @Override
  public boolean isDraggable()
  {
    return false;
  }
  
  @Override
  public void stopLoading() {}
  
  @Override
  public void resumeWebView() {}
  
  @Override
  public void onDestroy() {}
  
  /**
   * Null until onCardData has accepted a list together with a HomepageCard as its data.
   */
  public HomepageCard getHeaderItem()
  {
    return this.folderView != null ? this.folderView.headerItem : null;
  }
  
  /**
   * Vertical layout with a NavListView grid on top and, on phones only, a HotsiteButton footer
   * below it.
   */
  static class FolderPanel
    extends BaseAccountCard
  {
    private final int padding = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.bp);
    private NaviCard account2 = null;
    private NavListView folderGrid = null;
    private NavFolderHolder.HotsiteButton footerButton = null;
    /**
     * Shorter screen side minus twice dimen bv, so it is the same in both orientations; for a 720
     * by 1280 screen and bv of 16 px it is 688.
     */
    private int columnWidth;
    /**
     * Changed only when binding succeeds, so a rejected list leaves the previous rows in place.
     */
    ArrayList<HomeSiteList> items = null;
    HomepageCard headerItem = null;
    
    public FolderPanel(Context context, NaviCard card)
    {
      super(context);
      this.account2 = card;
      initView(context);
    }
    
    // Regroups all sites into rows of four once the first row holds six or more
    private ArrayList<HomeSiteList> groupItems(ArrayList<HomeSiteList> list)
    {
      if ((list == null) || (list.size() < 1)) {
        return list;
      }
      // Only the first row's size decides. Rows of 6 and 4 give 10 items, which are regrouped as
      // rows of 4, 4 and 2.
      HomeSiteList firstList = list.get(0);
      if ((firstList.getItems() == null) || (firstList.getItems().size() < 6)) {
        return list;
      }
      ArrayList<HomepageCard> items = new ArrayList();
      for (HomeSiteList item : list)
      {
        // When called from onCardData, isValidList has already checked that every row's items list
        // is non-null.
        items.addAll(item.getItems());
      }
      ArrayList<HomeSiteList> newList = new ArrayList();
      int index = 0;
      ArrayList<HomepageCard> groupItems = null;
      for (HomepageCard item : items)
      {
        // A new row starts at each index divisible by four, so every row holds four items except
        // possibly the last, which holds one to four.
        if (index % 4 == 0)
        {
          groupItems = new ArrayList();
          newList.add(new HomeSiteList(groupItems));
        }
        groupItems.add(item);
        index++;
      }
      return newList;
    }
    
    private void initView(Context context)
    {
      setFocusable(false);
      

      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      // Taking the shorter side keeps the column width independent of orientation.
      int width = Math.min(dm.widthPixels, dm.heightPixels);
      this.columnWidth = (width - 
        ResourceHelper.getResources2().getDimensionPixelSize(com.android.browserirob.R.dimen.bv) * 2);
      
      // 1 is LinearLayout.VERTICAL, which stacks the grid above the footer.
      setOrientation(1);
      
      this.folderGrid = new NavListView(context);
      this.folderGrid.setVisibility(0);
      

      // The grid fills the width (-1, MATCH_PARENT) and wraps its height (-2, WRAP_CONTENT).
      LinearLayout.LayoutParams navLyParam = new LinearLayout.LayoutParams(-1, -2);
      addView(this.folderGrid, navLyParam);
      // On tablets footerButton stays null, and onCardData checks for that before it sets footer
      // text.
      if (!HomePageBase.isTablet)
      {
        this.footerButton = new NavFolderHolder.HotsiteButton(context, getCardType());
        
        int footerHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.bo);
        LinearLayout.LayoutParams footerLyParam = new LinearLayout.LayoutParams(-1, footerHeight);
        this.footerButton.setLayoutParams(footerLyParam);
        
        addView(this.footerButton);
      }
    }
    
    // Resolves every item's icon; false if any icon is missing
    private boolean bindItems(ArrayList<HomeSiteList> list, NaviCard card)
    {
      if ((list == null) || (list.size() < 1)) {
        return false;
      }
      boolean success = true;
      
      // The homepage data manager serves as the icon cache that maps each item's imageRes to a
      // bitmap.
      NavIconCache iconCache = BrowserEngine.getInstance().getHomepageDataManager();
      for (HomeSiteList item : list) {
        for (HomepageCard home : item.getItems()) {
          // Using &= keeps the loop going after a miss, so every item is still assigned its icon,
          // possibly null, while one missing icon makes the whole result false.
          success &= (home.icon = iconCache.getIconBitmap(home.imageRes)) != null;
        }
      }
      return success;
    }
    
    /**
     * Accepts only lists with at least two rows, where each row is non-null and holds at least
     * three cards, and each card has a non-empty title and url; a single row of ten cards fails.
     */
    private boolean isValidList(ArrayList<HomeSiteList> list)
    {
      if ((list == null) || (list.size() < 2)) {
        return false;
      }
      for (Iterator<HomeSiteList> iterator = list.iterator(); iterator.hasNext();)
      {
        
        HomeSiteList item = iterator.next();
        if (item == null) {
          return false;
        }
        ArrayList<HomepageCard> cards = item.getItems();
        if ((cards == null) || (cards.size() < 3)) {
          return false;
        }
        for (HomepageCard card : cards) {
          if ((card == null) || (StringUtils.isEmpty(card.title)) || (StringUtils.isEmpty(card.url))) {
            return false;
          }
        }
      }
      return true;
    }
    
    @Override
    protected int getParseMode()
    {
      return 1;
    }
	    
    @Override
    protected boolean onCardData(final ArrayList<HomeSiteList> list, final Object data)
    {
      boolean success = false;
      // Invalid data calls hideCard() and returns false. The items, grid and footer keep their
      // previous content.
      if (!isValidList(list))
      {
        hideCard();
      }
      else
      {
    	ArrayList<HomeSiteList> list3 = list;
        // Only tablets regroup; phones keep the rows exactly as they arrived.
        if (HomePageBase.isTablet) {
          list3 = groupItems(list);
        }
        System.currentTimeMillis();
        
        // The index is rebuilt before icons are bound, so it changes even when binding then fails.
        BrowserEngine.getInstance().getHomepageDataManager().rebuildIndex(
          list3, this.account2);
        
        success = bindItems(list3, this.account2);
        if (success)
        {
          this.items = list3;
          // When data is not a HomepageCard, the previous headerItem is kept.
          if ((data instanceof HomepageCard)) {
            this.headerItem = ((HomepageCard)data);
          }
          if (this.folderGrid != null)
          {
            this.folderGrid.setData(list3, this.columnWidth);
            if ((data instanceof HomepageCard))
            {
              final HomepageCard header = (HomepageCard)data;
              // Footer text and click target change only when the header has both a title and a
              // url and the footer exists. Otherwise the footer keeps its default label and portal
              // link.
              if ((!TextUtils.isEmpty(header.title)) && 
                (!TextUtils.isEmpty(header.url)) && 
                (this.footerButton != null))
              {
                this.footerButton.setText(header.title);
                // Replaces the default portal listener set in the HotsiteButton constructor.
                this.footerButton.setOnClickListener(new View.OnClickListener()
                {
                  @Override
                  public void onClick(View v)
                  {
                    Bundle bundle = WebCard.makeReportBundle(header.reportTag);
                    // Opens the header url with mode 33 and this card's type as the source, adding
                    // the report bundle built from the header's reportTag.
                    BrowserEngine.getInstance().loadUrl(header.url, 33, NavFolderHolder.FolderPanel.this.getCardType(), bundle);
                  }
                });
                CardManager.addUrlPrefix(header.url);
              }
            }
            // 0 is View.VISIBLE, so a card that was hidden earlier by invalid data is shown again
            // once valid data arrives.
            if (getVisibility() != 0)
            {
              setVisibility(View.VISIBLE);
            }
          }
        }
      }
      // False both for an invalid list and for a valid list with any missing icon.
      return success;
    }
    
    @Override
    public void switchSkin()
    {
      super.switchSkin();
    }
  }
  
  /**
   * Footer text button that opens a fixed portal page, with a divider drawn along its top edge and
   * a long-press menu.
   */
  static class HotsiteButton
    extends ThemeTextView
    implements DialogInterface.OnDismissListener
  {
    /**
     * Card type passed as the source on every portal load from this button.
     */
    byte sourceType = 0;
    private Paint linePaint = new Paint();
    /**
     * Gap left at each end of the divider line.
     */
    private int lineInset = FolderTitleBar.PADDING;
    
    public HotsiteButton(Context context, byte srcType)
    {
      super(context);
      
      this.sourceType = srcType;
      initStyle();
      
      super.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // This listener is the default; onCardData may replace it with one that opens the
          // header's url.
          BrowserEngine.getInstance().loadUrlWithSource("http://portal.example/navi/index", NavFolderHolder.HotsiteButton.this.sourceType, 33);
        }
      });
    }
    
    private void initStyle()
    {
      int textColor = ResourceHelper.getColor(R.color.theme_home_nav_link_text_normal);
      super.setFocusable(true);
      super.setLongClickable(true);
      super.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.adz));
      super.setTextColor(textColor);
      // 17 is Gravity.CENTER.
      super.setGravity(17);
      super.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.ac9));
      super.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, 
        ViewBackgroundHelper.NONE, 
        ViewBackgroundHelper.NONE, 
        "theme_home_nav_hotsite_bottombar_pressed");
      
      int bottomPadding = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.c0);
      
      // Padding is applied to the bottom edge only.
      super.setPadding(0, 0, 0, bottomPadding);
      

      this.linePaint.setColor(ResourceHelper.getColor(R.color.theme_home_nav_card_operate_line));
    }
    
    /**
     * Returns the button's centre in screen coordinates: parent's screen position plus own offset
     * plus half the size. With the parent at (0, 1000), left 0, top 40, width 720 and height 96,
     * this gives (360, 1088). If the parent is not a View, the parent offset is (0, 0).
     */
    Point applyHighlight()
    {
      int[] location = new int[2];
      if ((super.getParent() instanceof View)) {
        ((View)super.getParent()).getLocationOnScreen(location);
      }
      int x = location[0] + super.getLeft() + super.getWidth() / 2;
      int y = location[1] + super.getTop() + super.getHeight() / 2;
      return new Point(x, y);
    }
    
    /**
     * Flies the button text from startPos to the horizontal centre of the top bar at its top edge.
     * It does nothing when the engine is not ready or the top bar position or size is unavailable.
     */
    void showFlyAnimation(Point startPos)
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
      int endY = bmpStartPoint.y;
      
      QBBezierAnimView bezierAnim = new QBBezierAnimView();
      bezierAnim.setAnimPoint(startPos.x, startPos.y, endX, endY);
      bezierAnim.setContentText(getContext(), super.getText().toString(), 
        ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.adz));
      
      bezierAnim.show();
      bezierAnim.startBezierAnim();
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
      super.dispatchDraw(canvas);
      // Drawn after the children, so the line sits on top at y = 1 and spans the width minus
      // lineInset at each end.
      canvas.drawLine(this.lineInset, 1.0F, super.getWidth() - this.lineInset, 1.0F, this.linePaint);
    }
    
    /**
     * Clears the selection that performLongClick set when the menu opened.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
      super.setSelected(false);
      super.invalidate();
    }
    
    @Override
    public boolean performLongClick()
    {
      // The base result is ignored; this method always returns true, so the long press always
      // counts as handled.
      super.performLongClick();
      
      super.setSelected(true);
      
      Activity mhost = FunctionWindowManager.getInstance().getCurrentActivity();
      if (mhost != null)
      {
        final BrowserPopupMenu menu = new BrowserPopupMenu(mhost);
        
        final Point anchor = applyHighlight();
        menu.setAnchor(anchor);
        menu.setOnDismissListener(this);
        View.OnClickListener clickListener = new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            menu.dismiss();
            switch (v.getId()) {
            // 500 opens the portal with mode 15, but only below the tab limit, and then flies the
            // label from the anchor. At the limit it does nothing.
            case 500: 
              if (!BrowserEngine.getInstance().getTabManager().isTabLimitReached())
              {
                BrowserEngine.getInstance().loadUrlWithSource("http://portal.example/navi/index", NavFolderHolder.HotsiteButton.this.sourceType, 15);
                


                NavFolderHolder.HotsiteButton.this.showFlyAnimation(anchor);
              }
              break;
            // 501 opens the portal with mode 2.
            case 501: 
              BrowserEngine.getInstance().loadUrlWithSource(
                "http://portal.example/navi/index", NavFolderHolder.HotsiteButton.this.sourceType, 2);
              break;
            }
          }
        };
        // Both entries share one listener, which branches on the clicked view's id.
        menu.addMenuItem(500, clickListener);
        menu.addMenuItem(501, clickListener);
        
        menu.show();
      }
      return true;
    }
    
    @Override
    public void switchSkin()
    {
      // Colours and the pressed background are read from the current skin here, because initStyle
      // ran only at construction.
      super.switchSkin();
      super.setTextColor(ResourceHelper.getColor(R.color.theme_home_nav_link_text_normal));
      super.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, 
        ViewBackgroundHelper.NONE, 
        ViewBackgroundHelper.NONE, 
        "theme_home_nav_hotsite_bottombar_pressed");
      
      this.linePaint.setColor(ResourceHelper.getColor(R.color.theme_home_nav_card_operate_line));
    }
  }
}
