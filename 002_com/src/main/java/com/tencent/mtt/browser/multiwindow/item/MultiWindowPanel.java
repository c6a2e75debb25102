/*
 * Shows the open windows as a sheet of rows above a toolbar strip, with a tinted mask behind them.
 * The sheet is anchored at the bottom in portrait and at the top in landscape. UI work goes
 * through messageHandler on the main looper: showPanel fills the sheet and posts the slide-in,
 * taps and keys post the dismiss, and removal requests post a tab removal. Each of these paths
 * first calls resetSheet, which blocks touch and locks the orientation. A delayed finishHide
 * message (1025) undoes both, so the two calls come in pairs. The sheet is as tall as min(window
 * count, 6 portrait or 5 landscape) rows of nav-bar height.
 */
package com.tencent.mtt.browser.multiwindow.item;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowInfo;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.util.Iterator;
import java.util.List;

public class MultiWindowPanel extends QBFrameLayout
  implements RotateScreenManager2.OrientationListener
{
  public MultiWindowManager manager;
  MultiWindowToolbar tabStrip;
  MultiWindowItemList sheet;
  private SkinLinearLayout maskView;
  /**
   * Space left for the sheet after the nav bar and the status bar; initViews recomputes it for the
   * orientation at creation.
   */
  private int availableHeight = BrowserEngine.getInstance().getScreenHeight() - BrowserEngine.getInstance().getNavBarHeight() - 
    BrowserEngine.getInstance()
    .getStatusBarHeightInternal();
  private int listHeight;
  /**
   * Row height; each window item takes one nav-bar height.
   */
  private int itemHeight = BrowserEngine.getInstance().getNavBarHeight();
  /**
   * Row caps: at most six rows are shown in portrait and five in landscape. Beyond that the sheet
   * keeps its capped height.
   */
  private final int maxVisiblePortrait = 6;
  private final int maxVisibleLandscape = 5;
  boolean isLandscape = false;
  private final int animDelayMs = 200;
  /**
   * Routes message codes: 257 slides the sheet in, 258 dismisses, 769 removes the MultiWindowItem
   * carried in obj, 1025 ends the touch and orientation lock, and 2305 resizes the sheet.
   */
  Handler messageHandler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg) {
      Object obj = msg.obj;
      switch (msg.what)
      {
      case 257:
        MultiWindowPanel.this.animateIn();
        break;
      case 258:
        MultiWindowPanel.this.dismissPanel();
        break;
      case 769:
        if ((obj != null) && ((obj instanceof MultiWindowItem))) {
          MultiWindowPanel.this.removeTab((MultiWindowItem)obj);
        }
        break;
      case 1025:
        MultiWindowPanel.this.finishHide();
        break;
      case 2305:
        MultiWindowPanel.this.updateListHeight();
      }
    }
  };

  public MultiWindowPanel(Context context)
  {
    super(context);
    initViews(context);
  }

  private void initViews(Context context) { this.isLandscape = BrowserEngine.getInstance().isLandscape();
    this.maskView = new SkinLinearLayout(context);
    this.maskView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));

    this.maskView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        MultiWindowPanel.this.dismissPanel();
      }
    });
    addView(this.maskView);

    // In landscape the screen width is used as the starting length and in portrait the screen
    // height; the nav bar and the status bar are subtracted in both cases.
    if (this.isLandscape)
      this.availableHeight = (BrowserEngine.getInstance().getScreenWidth() - BrowserEngine.getInstance().getNavBarHeight() - BrowserEngine.getInstance()
        .getStatusBarHeightInternal());
    else {
      this.availableHeight = (BrowserEngine.getInstance().getScreenHeight() - BrowserEngine.getInstance().getNavBarHeight() - BrowserEngine.getInstance()
        .getStatusBarHeightInternal());
    }

    FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(-1, -1);
    setLayoutParams(panelParams);

    this.maskView.setBackgroundColor(ResourceHelper.getColor(R.color.multi_window_simple_mask_color));
    this.sheet = new MultiWindowItemList(getContext());
    FrameLayout.LayoutParams sheetParams = new FrameLayout.LayoutParams(-1, -2);
    // Gravity 48 is TOP and 80 is BOTTOM, so the sheet hangs below a nav-bar margin in landscape
    // and sits above one in portrait.
    if (this.isLandscape) {
      sheetParams.gravity = 48;
      sheetParams.topMargin = BrowserEngine.getInstance().getNavBarHeight();
    } else {
      sheetParams.gravity = 80;
      sheetParams.bottomMargin = BrowserEngine.getInstance().getNavBarHeight();
    }
    this.sheet.setLayoutParams(sheetParams);
    this.sheet.listener = this;
    this.sheet.setDrawScrollbar(false);
    this.sheet.setOverscrollEnabled(false);
    addView(this.sheet);

    this.tabStrip = new MultiWindowToolbar(context);
    // The strip sits on the same edge as the sheet, at the toolbar's own height.
    FrameLayout.LayoutParams stripParams = this.isLandscape ? new FrameLayout.LayoutParams(-1, this.tabStrip.toolbarHeight, 48) : new FrameLayout.LayoutParams(-1, this.tabStrip.toolbarHeight, 80);

    addView(this.tabStrip, stripParams);
  }

  /**
   * Blocks sheet touches and requests the orientation lock while an animation or removal runs;
   * finishHide releases both.
   */
  private void resetSheet()
  {
    this.sheet.blockTouch();
    BrowserEngine.getInstance().getSettingManager().requestOrientationLock(null, 5, 1);
  }

  /**
   * Example: availableHeight 1700, itemHeight 120, portrait, 8 windows: i is capped at 6, the
   * sheet becomes 720 px and listHeight 980. The status bar height is added when the window is not
   * fullscreen. Portrait uses listHeight as the sheet's top offset, landscape uses one row height.
   */
  public void updateListHeight()
  {
    int i = this.isLandscape ? 5 : 6;
    if (MultiWindowManager.getInstance().getWindows().size() < i)
      i = MultiWindowManager.getInstance().getWindows().size();

    this.listHeight = (this.availableHeight - i * this.itemHeight);

    if (BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window) null))
    {
      this.listHeight += BrowserEngine.getInstance().getStatusBarHeightInternal();
    }

    FrameLayout.LayoutParams sheetParams = (FrameLayout.LayoutParams)this.sheet.getLayoutParams();
    sheetParams.height = (i * this.itemHeight);
    sheetParams.width = -1;
    updateViewLayout(this.sheet, sheetParams);
    if (this.isLandscape)
      this.sheet.setTopOffset(this.itemHeight);
    else {
      this.sheet.setTopOffset(this.listHeight);
    }
    this.sheet.onShelfRefreshed();
  }

  @Override
  public void onOrientationChanged(Activity activity, int orientation)
  {
    // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE.
    applyOrientation(2 == orientation);
  }

  /**
   * A null item is ignored; otherwise removal is posted so it runs on the main looper after the
   * current event.
   */
  public void requestRemoveTab(MultiWindowItem item)
  {
    if (item != null)
      this.messageHandler.sendMessage(this.messageHandler.obtainMessage(769, item));
  }

  /**
   * Works only when the orientation really changes and otherwise just records the flag.
   * isLandscape is updated last, so the comparison sees the old value. Heights follow the same
   * formula as updateListHeight, but gravity and margins also flip to the new edge.
   */
  void applyOrientation(boolean isLand)
  {
    if (this.isLandscape != isLand) {
      FrameLayout.LayoutParams stripParams = (FrameLayout.LayoutParams)this.tabStrip.getLayoutParams();

      int mCurrentWindowNum = isLand ? 5 : 6;
      if (MultiWindowManager.getInstance().getWindows().size() < mCurrentWindowNum)
        mCurrentWindowNum = MultiWindowManager.getInstance().getWindows().size();


      this.listHeight = (this.availableHeight - mCurrentWindowNum * this.itemHeight);

      if (BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen((Window) null)) {
        this.listHeight += BrowserEngine.getInstance().getStatusBarHeightInternal();
      }

      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.sheet.getLayoutParams();
      layoutParams.height = (mCurrentWindowNum * this.itemHeight);
      layoutParams.width = -1;
      if (isLand) {
        layoutParams.gravity = 48;
        layoutParams.topMargin = BrowserEngine.getInstance().getNavBarHeight();
      } else {
        layoutParams.gravity = 80;
        layoutParams.bottomMargin = BrowserEngine.getInstance().getNavBarHeight();
      }

      updateViewLayout(this.sheet, layoutParams);

      if (isLand) {
        stripParams.gravity = 48;

        this.sheet.setTopOffset(this.itemHeight);
      } else {
        stripParams.gravity = 80;

        this.sheet.setTopOffset(this.listHeight);
      }

      this.tabStrip.layoutForMode(BrowserEngine.getInstance().isLandscape());

      this.sheet.setCloseButtonsShown(isLand);
      // The strip's new gravity is applied 250 ms later through a handler on the calling thread's
      // looper.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          MultiWindowPanel.this.updateViewLayout(MultiWindowPanel.this.tabStrip, stripParams);
        }
      }
      , 250L);
    }
    this.isLandscape = isLand;
  }

  /**
   * The sheet stays invisible until the slide-in starts. The orientation listener registered here
   * is removed again in releaseListeners. Rows are added before updateListHeight so sizing sees
   * the full list, and the slide-in message is posted last.
   */
  public void showPanel() {
    this.sheet.setVisibility(View.INVISIBLE);
    BrowserEngine.getInstance().getSettingManager().addOrientationListener(this);
    this.tabStrip.updateWindowCount(MultiWindowManager.getInstance().getWindows().size(), false);
    applyOrientation(BrowserEngine.getInstance().isLandscape());
    List windows = MultiWindowManager.getInstance().getWindows();
    Iterator iterator = windows.iterator();
    while (true)
    {
      if (!iterator.hasNext()) {
        updateListHeight();

        this.messageHandler.sendEmptyMessage(257);
        return;
      }
      MultiWindowInfo info = (MultiWindowInfo)iterator.next();
      MultiWindowItem item = new MultiWindowItem(getContext(), info);
      this.sheet.addItem(item);
    }
  }

  /**
   * Order: lock, drop the row view, remove the window from the manager, and refresh the toolbar
   * count. It then posts a resize, and 200 ms later the unlock.
   */
  void removeTab(MultiWindowItem item) {
    if (item == null) return;

    resetSheet();
    this.sheet.removeView(item);
    MultiWindowManager.getInstance().removeWindow(item.info);
    this.tabStrip.updateWindowCount(MultiWindowManager.getInstance().getWindows().size(), false);
    this.messageHandler.sendEmptyMessage(2305);
    if (MultiWindowManager.getInstance().getWindows().size() == 0) {
    }
    this.messageHandler.sendEmptyMessageDelayed(1025, 200L);
  }

  public void releaseListeners() {
    BrowserEngine.getInstance().getSettingManager().removeOrientationListener(this);
    this.sheet.removeAllViews();
  }

  /**
   * A tapped tab closes the panel through the same dismiss message as the back key.
   */
  public void onTabTapped(MultiWindowItem item) {
    this.messageHandler.sendEmptyMessage(258);
  }

  /**
   * Slides the sheet to translationY 0 over 200 ms and makes it visible at the start. The lock is
   * released 200 ms after the slide ends.
   */
  void animateIn() {
    resetSheet();
    ViewPropertyAnimatorWrapper.animate(this.sheet).translationY(0.0F).setDuration(200L).withStartAction(new Runnable() {
      public void run() {
        MultiWindowPanel.this.sheet.setVisibility(View.VISIBLE);
      }
    }).withEndAction(new Runnable() {
      public void run() {
        MultiWindowPanel.this.messageHandler.sendEmptyMessageDelayed(1025, 200L);
      }
    })
    .start();
  }

  public void onTabUpdated(MultiWindowItem item) {
  }

  /**
   * Handles keys only while the card view is hidden or no manager exists. Key-up of BACK (4) or
   * SEARCH (84) dismisses and MENU (82) key-up is swallowed; all other keys are forwarded. While
   * the card view is shown, every key is reported as handled without being forwarded.
   */
  public boolean dispatchKeyEvent(KeyEvent event) {
    boolean bool = true;
    if ((!MultiWindowManager.hasInstance()) || (!MultiWindowManager.getInstance().isCardVisible())) {
      if ((event.getAction() == 1) && (event.getKeyCode() == 4))
        this.messageHandler.sendEmptyMessage(258);
      else if ((event.getAction() == 1) && (event.getKeyCode() == 84))
        this.messageHandler.sendEmptyMessage(258);
      else if (!((event.getAction() == 1) && (event.getKeyCode() == 82)))
        bool = super.dispatchKeyEvent(event);
    }

    return bool;
  }

  /**
   * Slides the sheet out by its own height, up in landscape and down in portrait, over 200 ms. At
   * the end it hides the sheet and the manager. It then opens the cached novel page for the
   * current tab, or else shows the novel overlay in edit mode. Last it posts the unlock and drops
   * the listeners and rows.
   */
  public void dismissPanel() {
    resetSheet();
    int i = isLandscape ? -sheet.getHeight() : sheet.getHeight();
    ViewPropertyAnimatorWrapper.animate(sheet).translationY((float) i).setDuration(200L)
      .withEndAction(new Runnable()
      {
        public void run() {
          int i = BrowserEngine.getInstance().getTabManager().getCurrentTabId();
          boolean bool1 = MultiWindowManager.getInstance().isEditing();
          boolean bool2 = NovelReaderManager.getInstance().hasCachedPage(i);
          sheet.setVisibility(View.INVISIBLE);
          if (manager != null) {
            manager.hide2();
          }
          if (bool2) 
            NovelReaderManager.getInstance().openBookContent(i);
          else if (bool1) {
            NovelReaderManager.getInstance().showOverlay(i, false);
          }
          messageHandler.sendEmptyMessageDelayed(1025, 200L);
          releaseListeners();
        }
      }).start();
  }

  /**
   * Undoes resetSheet: re-enables sheet touches and releases the orientation lock taken with the
   * same arguments.
   */
  void finishHide() {
    sheet.endTouch();
    BrowserEngine.getInstance().getSettingManager().releaseOrientationLock(null, 5, 1);
  }



  public void refreshTabs() {
    sheet.onRefreshStopped();
    tabStrip.refreshSkin();
  }

  /**
   * Key-up of BACK or SEARCH dismisses the panel and is consumed; other keys go to the superclass.
   */
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean bool = false;
    if ((keyCode == 4) || (keyCode == 84)) {
      messageHandler.sendEmptyMessage(258);
      bool = true;
    } else {
      bool = super.onKeyUp(keyCode, event);
    }
    return bool;
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  /**
   * Always reports the touch as handled, so touches on the panel do not reach views beneath it.
   */
  public boolean onTouchEvent(MotionEvent event)
  {
    super.onTouchEvent(event);
    return true;
  }


}
