/*
 * Builds the image viewer frame that every reader shares: init creates the layout, then lets the
 * subclass load its data and bind a pager adapter. createViews stacks a black root holding the
 * pager, a title bar placed below the status bar, and the subclass toolbar at the bottom. Pager
 * scroll and page events come back to this class, so each settled page refreshes the title hint
 * and each page switch brings the bars back. toggleBars keeps barsVisible, the bars' visibility,
 * the focus of pager children and the window's full-screen flags in step.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.viewpager.PageChangeListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.PageScrollListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;

/**
 * Base of the image viewer readers: builds the pager, title bar and toolbar,
 * and leaves the data and the actions to the subclasses.
 */
public class BaseReader implements TitleBar.BackListener, PageChangeListener, PageScrollListener {

  private QBRelativeLayout rootLayout;
  
  /**
   * Starts true to match the bars, which createViews adds as visible; setBarsVisible compares
   * against this value.
   */
  public boolean barsVisible = true;

  protected Context context = null;
  protected SkinLinearLayout container;
  protected TitleBar topBar = null;
  protected ImageViewPager pager;
  protected ActionBar2 menuBar = null;
  /**
   * Window asked to close on back; the call is skipped when this is null.
   */
  protected ImageViewerWindow callback = null;
  
  public BaseReader(Context con, SkinLinearLayout root, ImageViewerWindow cb) {
    context   = con;
    container = root;
    callback  = cb;
  }  // end constructor

  @Override
  public void onBackClick() {
    if (callback != null) {
      callback.onBackClicked(null);
    }
  }

  @Override
  public void onScrollStarted(int direction) {
  }
  
  @Override
  public void onScrolled(int page, float offset, int offsetPixels) {
  }

  @Override
  public void onScrollEnded(int direction) {
  }

  @Override
  public void onPageChanged(int page) {
  }

  @Override
  public void onPageSwitched(int fromPage, int toPage) {
    // A page switch brings hidden bars back, so a new image starts with its controls showing.
    setBarsVisible(true);
  }

  @Override
  public void onPageSettled(int currentPage, int pageCount) {
    updatePageHint();
  }
   
  protected void share() {
  }

  protected void saveToFile() {
  }
  
  protected void prepareData() {
  }

  protected void setupContent() {
  }

  protected View createToolbar() {
    return null;
  }

  /**
   * With 5 pages and adapter index 2 the title shows page 3 of 5; with no pages a fixed string
   * replaces the counter.
   */
  protected void updatePageHint() {
    int count = getPageCount();
    if (0 == count) {
      topBar.setTitle(ResourceHelper.getStringById(R.string.akc));
    } else {
      int index =  getPageIndex() + 1;
      topBar.setPageIndex(index, count);
    }
  }

  protected int getPageCount() {
    return 0;
  }

  protected int getPageIndex() {
    return 0;
  }

  /**
   * Order matters: createViews must make the pager first, prepareData builds the list the adapter
   * needs, and setupContent binds that list. Any flag that createToolbar reads must be set before
   * this call.
   */
  public void init() {
    createViews();
    prepareData();
    setupContent();
  }
  
  // create views before setting data list
  protected void createViews() {
    rootLayout = new QBRelativeLayout(context);
    rootLayout.setBackgroundColor(Color.BLACK);
    // -1 is MATCH_PARENT, so the root fills the container.
    container.addView(rootLayout, -1, -1);
    
    pager = new ImageViewPager(context);
    pager.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    pager.setScrollListener(this);
    pager.setPageListener((PageChangeListener)this);
 
    // set the pager's slide range
    QBViewPager vp = pager.getViewPager();
    if (null != vp) {
      vp.setSlideRange(ResourceHelper.getDimensionPixelSize(R.dimen.ur));
    }

    topBar = new TitleBar(context, this);
    topBar.setVisibility(View.VISIBLE);
    int status_bar = BrowserEngine.getInstance().getStatusBarHeightInternal();
    
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                                          -1,
                                                          ResourceHelper.getDimensionPixelSize(R.dimen.x8));
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // -1 is RelativeLayout.TRUE for this rule.
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
    // The top margin equals the status bar height, so the title bar sits just below the status
    // bar.
    lp.setMargins(0, status_bar, 0, 0);
    topBar.setLayoutParams(lp);
    
    SkinnableView maskLayer = new SkinnableView(context);
    maskLayer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    maskLayer.setClickable(false);
    
    // Subclasses must return a non-null view here and also assign menuBar: layout params are
    // applied to this view, and toggleBars uses menuBar.
    View bar = createToolbar();
    lp = new RelativeLayout.LayoutParams(
                             -1, 
                             ResourceHelper.getDimensionPixelSize(R.dimen.ez));
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
    bar.setLayoutParams(lp);
    
    // Added in this order, so both bars are drawn over the pager.
    rootLayout.addView(pager);
    rootLayout.addView(topBar);
    rootLayout.addView(bar);
  }

  
  public String getFilePath() { return null; }
  protected Bitmap getBitmap() { return null; }
  protected void deleteFile() { }
  protected void showDeleteDialog() { }
  protected void openFileLocation() { }
  public void onShow() { }
  
  public void setBarsVisible(boolean visible) {
    // Acts only when the state differs, so repeated calls do not flip the bars back.
    if (visible != barsVisible) {
      toggleBars();
    }
  }

  public void toggleBars() {
    // Flipped first, because updateFocusable and the branch below both read the new value.
    barsVisible = !barsVisible;
    updateFocusable();
    
    if (barsVisible) {
      disableFullScreen();
      topBar.setVisibility(View.VISIBLE);
      menuBar.setVisibility(View.VISIBLE);
    }else {
      enableFullScreen();
      topBar.setVisibility(View.INVISIBLE);
      menuBar.setVisibility(View.INVISIBLE);
    }
    
    // Night mode is passed on so the title bar animates with the matching look.
    boolean nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
    topBar.animateVisibility(barsVisible, nightMode);
    menuBar.animateVisibility(barsVisible);
  }

  // update children focusable when switch mode
  void updateFocusable() {
    // While the bars are shown, pager children are made unfocusable; once hidden in full screen,
    // they become focusable.
    View children[] = pager.getViewPagerChildren();
    if (null != children) {
      int i = 0;
      while (i < children.length) {
        
      if (barsVisible) {
        children[i].setFocusable(false);
      } else {
        children[i].setFocusable(true);
      }
        
      i++;
      }
    }
  }
  
  void disableFullScreen() {
    // Acts on the activity registered under id 115; if that activity or its window is absent,
    // nothing changes.
    Activity act = FunctionWindowManager.getInstance().getActivityById(115);
    if (act != null) {
        Window w = act.getWindow();
        if (w != null && w.getAttributes() != null) {
            WindowManager.LayoutParams wmlParams = w.getAttributes();
            wmlParams.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so the status bar stays visible
            // while the bars are up.
            wmlParams.flags |= (WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            w.setAttributes(wmlParams);
        }
    }
  }
  
  void enableFullScreen() {
      
  	Activity act = FunctionWindowManager.getInstance().getActivityById(115);
  	if (act != null) {
          Window w = act.getWindow();
		  if (w != null && w.getAttributes() != null) {
		      WindowManager.LayoutParams wmlParams = w.getAttributes();
		      wmlParams.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
		      // Clearing the force flag lets FLAG_FULLSCREEN take effect and hide the status bar.
		      wmlParams.flags &= ~(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		      w.setAttributes(wmlParams);
		  }
  	}
  }

  /**
   * Empty here; FileListReader uses it for results from the window it opens.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }
  
}
