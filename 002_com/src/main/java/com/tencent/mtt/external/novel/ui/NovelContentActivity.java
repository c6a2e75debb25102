/*
 * Hosts the novel pages in a NovelPageContainer2 as its own activity, tied to the main browser
 * activity. onCreate quits at once when no main activity is registered; otherwise it registers
 * with FunctionWindowManager and builds the container from the intent extras. Lifecycle calls go
 * on to the container, which is made active on start and inactive on pause, and the reader page
 * with id 21 saves its position on stop and on exit. Back is handled on key up: it steps back
 * inside the container until it cannot, then finishes. The finish variants choose the animation,
 * whether reader caches for the current tab and book are released, and a window flag on the main
 * activity.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.android.browserirob.R;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.FullscreenManager;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;

public class NovelContentActivity extends QbActivityBase implements FunctionWindowManager.ActivityResultListener, FeatureFlags.InputMethodListener, FullscreenManager.StateListener
{
  private NovelPageContainer2 mNovelContentContainer = null;
  
  public static final int FILE_SELECTED = 1;
  private boolean mIsShowing = false;
  
  public boolean mNovelFromMulti = false;
  private String mBookId = "";

  private static final String TAG  = "NovelContentActivity";
  boolean mBackClickFlag = false;
  
  private static void hideFscrHoverBtn(boolean enable)
  {
      // Acts only when the hidden-bottom-bar preference is on and the main activity exists; true
      // adds flag 128 to the main activity's window and false removes it.
      if(!BrowserEngine.getInstance().getPreferences().isBottomHidden()) {
          return ;
      }
      FullscreenManager fullscreenManager = FullscreenManager.getInstance();
      MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
      Window window = null;
      if(activity != null) {
          window = activity.getWindow();
      }
      if(activity == null) {
          return ;
      }
      if(enable) {
          fullscreenManager.addWindowFlag(window, 128);
      } else {
          fullscreenManager.removeWindowFlag(window, 128);
      }
  }

  private void initWindow(Context context) {
    Window window = getWindow();

    // requestWindowFeature must run before content is added, and onCreate calls setContentView
    // only after this method.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    if (DeviceUtils2.getSdkVersion() >= 11) {
      window.setFlags(16777216, 16777216);
    }

    window.setSoftInputMode(18);

    DeviceUtils2.prepareActivity(this);

    NovelWindowManager.getInstance().applyWindowFlags(window);
  }

  public void back(boolean needanim)
  {
    // At the root page this finishes with finish(true, false), so the reader caches are released
    // and no exit-time reader state is saved.
    if (mNovelContentContainer.canGoBack())
    {
      mNovelContentContainer.back(needanim);
    } else {
      finish(true, false);
    }

  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    int keyCode = event.getKeyCode();

    // Back and menu go through the activity so onKeyDown and onKeyUp below see them; every other
    // key goes straight to the container when one exists.
    if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU))
    {
      return super.dispatchKeyEvent(event);
    }

    if (null != mNovelContentContainer) {
      return mNovelContentContainer.dispatchKeyEvent(event);
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void finish()
  {
    finish(true, true);
  }

  public void finish(boolean highQ, boolean isExit)
  {
      // The exit path saves the reader state, taking the current page if it is a reader and page
      // 21 otherwise, then adds the main window flag. The non-exit path removes the flag and later
      // releases the tab's reader caches.
      if(isExit) {
          if(mNovelContentContainer != null) {
              PageView pageView = mNovelContentContainer.getCurrentPage();
              if(!(pageView instanceof NovelReaderView)) {
                  pageView = mNovelContentContainer.findPage(21);
              }
              if(pageView instanceof NovelReaderView) {
                  ((NovelReaderView)pageView).saveReaderState();
              }
              
          }
          hideFscrHoverBtn(true);
      } else {
          hideFscrHoverBtn(false);
      }
      // highQ false also deactivates the container before finishing and picks the other closing
      // animation.
      if((!highQ) && (mNovelContentContainer != null)) {
          mNovelContentContainer.deactive();
      }
      
      super.finish();
      // overridePendingTransition must come after super.finish() to change the closing animation.
      if(!highQ) {
          overridePendingTransition(0, R.anim.an);
      }
      else {
          overridePendingTransition(R.anim.l, R.anim.u);
      }
      if(!isExit) {
          BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
          if(tab != null) {
              int tabId = tab.getTabId();
              NovelReaderManager.getInstance().releaseCache(tabId, mBookId, true, true, true);
          }
      }
      // With mIsShowing cleared, onDestroy skips its own cache release and window-flag call.
      mIsShowing = false;
      FunctionWindowManager.getInstance().destroyActivity(this);
  }

  public void finishWithAnim(boolean exit)
  {
    finish(true, exit);
  }

  public NovelPageContainer2 getNovelContentContainer()
  {
    return mNovelContentContainer;
  }

  public boolean isShowing() {
    return mIsShowing;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Codes 1 and 101 to 107 go to the file manager; code 6 reactivates the current page of the
    // current tab when that page is a PageContainer.
    switch (requestCode) {
    case 1:
    case 101:
    case 102:
    case 103:
    case 104:
    case 105:
    case 106:
    case 107:
      BrowserEngine.getInstance().getFileManager().onActivityResult(this, requestCode, resultCode, data);
      break;
    case 6:
      TabManager tabManager = BrowserEngine.getInstance().getTabManager();
      if (tabManager == null) {
        return;
      }
      BrowserPage page = tabManager.getCurrentTab().getCurrentPage();
      if ((page == null) || (!(page instanceof PageContainer)))
        return;
      PageView view = ((PageContainer)page).getCurrentPage();
      if(view != null) {
          view.active();
      }
    }
  }

  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // For activities opened from the multi view, showOverlay(currentTabId, false) is posted to run
    // 100 ms after attachment.
    if (mNovelFromMulti)
    {
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          NovelReaderManager.getInstance().showOverlay(BrowserEngine.getInstance().getTabManager().getCurrentTabId(), false);
        }
      }
      , 100L);
    }
  }

  @Override
  public void onChanged(Window window, int type)
  {
    // Reacts only to this activity's own window, and only when bit 1 of type is clear.
    if (window == getWindow()) {
      if ((type & 1) == 0)
        NovelWindowManager.getInstance().updateWindow();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    Window window = getWindow();
    window.setFormat(0);

    // This early exit calls the base finish, skipping finish(boolean, boolean), and leaves
    // mNovelContentContainer null.
    if (FunctionWindowManager.getInstance().getMainActivity() == null) {
      super.finish();
      return;
    }

    FunctionWindowManager.getInstance().attachActivityWithId(this, 125, false);

    initWindow(this);
    FunctionWindowManager.getInstance().addListener(this);

    Bundle arg = getIntent().getExtras();

    // Missing extras are replaced by an empty bundle, so the container always gets one.
    // main_activity_screen_port is written to the static NovelReaderManager.displayMode, which
    // every caller shares.
    if (arg != null) {
      if (arg.containsKey("book_content_from_multi")) {
        mNovelFromMulti = arg.getBoolean("book_content_from_multi");
      }
      if (arg.containsKey("book_id")) {
        mBookId = arg.getString("book_id");
      }

      if (arg.containsKey("main_activity_screen_port"))
      {
        int value = arg.getInt("main_activity_screen_port");
        NovelReaderManager.displayMode = value;
      }

    }
    else
    {
      arg = new Bundle();
    }

    mNovelContentContainer = new NovelPageContainer2(this, arg);
    setContentView(mNovelContentContainer);
    mIsShowing = true;
  }

  @Override
  protected void onDestroy()
  {
    // mIsShowing is still true only if finish(boolean, boolean) never ran, so the cache release
    // and window-flag step happen here instead.
    if (mIsShowing) {
      int pageId = BrowserEngine.getInstance().getTabManager().getCurrentTab().getTabId();
      NovelReaderManager.getInstance().releaseCache(pageId, mBookId, true, true, true);
      hideFscrHoverBtn(true);
    }

    NovelWindowManager.getInstance().reset();

    mIsShowing = false;
    if (mNovelContentContainer != null) {
      mNovelContentContainer.destroy();
    }
   
    NovelBookshelfEngine.getInstance().clearCaches();
    FunctionWindowManager.getInstance().removeListener(this);

    setResult(-1, new Intent());
    super.onDestroy();
  }

  @Override
  public void onHiddenInputMethod()
  {
    NovelWindowManager.getInstance().updateWindow();
  }

  @Override
  public void onInputMethodViewSizeChange(int left, int top, int right, int bottom)
  {
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back is consumed on key down and only recorded; onKeyUp acts only when this flag is set, so
    // a key up without a matching down does nothing.
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      mBackClickFlag = true;
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // The container sees every key first, through its onKeyDown; if it consumes the key, the
    // activity does nothing more.
    if ((mNovelContentContainer != null) && (mNovelContentContainer.onKeyDown(keyCode, event))) {
      return true;
    }
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      if (!mBackClickFlag) {
        break;
      }
      mBackClickFlag = false;
      if ((mNovelContentContainer != null) && (mNovelContentContainer.canGoBack())) {
        mNovelContentContainer.back(true);
      } else {
        finishWithAnim(false);
      }
      break;
    case KeyEvent.KEYCODE_MENU:
      if (null == mNovelContentContainer) {
        return super.onKeyUp(keyCode, event);
      }
      mNovelContentContainer.reloadCurrentPage();
      break;
    default:
      return super.onKeyUp(keyCode, event);
    }
    return true;
  }

  @Override
  protected void onPause() {
    // These listeners are added again in onResume, so they stay registered only while the activity
    // is in the foreground.
    FullscreenManager.getInstance().removeListener(this);
    BrowserEngine.getInstance().getViewManager().removeInputMethodListener(this);
    super.onPause();
    mNovelContentContainer.deactive();
  }

  @Override
  protected void onResume() {
    FullscreenManager.getInstance().addListener(this);
    BrowserEngine.getInstance().getViewManager().addInputMethodListener(this);
    super.onResume();
  }

  @Override
  public void onShowInputMethod() {
  }

  @Override
  protected void onStart() {
    NovelReaderManager.toggleOrientation(false);
    super.onStart();
    
    if(mNovelContentContainer != null) {
        mNovelContentContainer.active();
    }

  }

  @Override
  protected void onStop()
  {
    if (mNovelContentContainer != null) {
      // A finishing activity saves page 21's chapter only if needed; otherwise autoSaveChapter
      // runs before the activity stops.
      PortalPage base = mNovelContentContainer.findPage(21);
      if ((base instanceof NovelReaderView))
      {
        NovelReaderView view = (NovelReaderView)base;
        if (isFinishing())
          view.saveChapterIfNeeded();
        else {
          view.autoSaveChapter();
        }
      }
    }
    super.onStop();
  }

  public void onSwitchSkin() {
    mNovelContentContainer.switchSkin();
  }

  public void refresh(Bundle arg) {
    if (mNovelContentContainer != null)
      mNovelContentContainer.openHome(arg);
  }

  public Bitmap snapshot()
  {
    try
    {
      // RGB_565 uses two bytes per pixel. Any failure, such as running out of memory or a
      // zero-sized container rejected by createBitmap, makes the method return null.
      Bitmap bitMap = Bitmap.createBitmap(mNovelContentContainer.getWidth(), mNovelContentContainer.getHeight(), Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitMap);
      mNovelContentContainer.invalidate();
      mNovelContentContainer.draw(canvas);
      return bitMap;
    }
    catch (OutOfMemoryError oome)
    {
      return null;
    }
    catch (Exception e) {
    }
    return null;
  }
}
