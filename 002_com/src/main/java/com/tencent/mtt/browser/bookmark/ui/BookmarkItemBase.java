package com.tencent.mtt.browser.bookmark.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.InputTextListener;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * Base for bookmark edit pages. It builds a horizontal scroll container and enables the page's
 * right title button from the subclass's getState().
 */
public abstract class BookmarkItemBase
{
  Bookmark bookmark;
  BookmarkController listener;
  BookmarkManager manager;
  Bookmark parentBookmark;
  PageStack functionWindow;
  Context context;
  OrientedScrollView contentView;
  boolean selected;
  boolean autoApply;
  boolean lastState;

  /**
   * initView() runs inside this constructor, so a subclass override runs before that subclass's
   * own field initializers. A null bookmark is replaced with an empty Bookmark, so this.bookmark
   * is never null. parentBookmark may stay null.
   */
  public BookmarkItemBase(Context paramContext, BookmarkController paramBookmarkController, PageStack paramPageStack, Bookmark paramBookmark1, Bookmark paramBookmark2)
  {
    this.context = paramContext;
    this.manager = BrowserEngine.getInstance().getBookmarkEngine();
    this.listener = paramBookmarkController;
    this.functionWindow = paramPageStack;
    if (paramBookmark1 == null)
      paramBookmark1 = new Bookmark();
    this.bookmark = paramBookmark1;
    this.parentBookmark = paramBookmark2;
    initView();
  }

  /**
   * Builds a full-width single-line input with the given background. Every text change
   * re-evaluates the page state, which only has an effect when autoApply is set.
   */
  protected SearchInputView createItem(String paramString)
  {
    SearchInputView localSearchInputView = new SearchInputView(this.context);
    LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.sd));
    localSearchInputView.setLayoutParams(localLayoutParams);
    localSearchInputView.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.s6), 0, ResourceHelper.getDimensionPixelSize(R.dimen.s7), 0);
    localSearchInputView.setGravity(19);
    localSearchInputView.setNormalImages(paramString, ViewBackgroundHelper.NONE);
    localSearchInputView.setInnerPadding(ResourceHelper.getDimensionPixelSize(R.dimen.s3), 0, 0, 0);
    localSearchInputView.setHintTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
    localSearchInputView.setTextSize((float)ResourceHelper.getDimensionPixelSize(R.dimen.hl));
    localSearchInputView.setHintColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_text_disable));
    localSearchInputView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_text_normal));
    localSearchInputView.setClickable(true);
    localSearchInputView.setFocusable(true);
    localSearchInputView.getEditText().setEnabled(true);
    localSearchInputView.setHideClear(!(false));
    localSearchInputView.setTextChangeListener(new InputTextListener()
    {
      @Override
      public void onTextChanged(SearchInputView paramSearchInputView, String paramString)
      {
        BookmarkItemBase.this.applyState();
      }
    });
    return localSearchInputView;
  }

  protected void initView()
  {
    this.contentView = new OrientedScrollView(this.context);
    int i = ResourceHelper.getDimensionPixelSize(R.dimen.sa);
    this.contentView.setPadding(i, 0, i, 0);
  }

  protected void setSelected(boolean paramBoolean)
  {
    this.selected = paramBoolean;
  }

  /**
   * The keyboard is hidden and focus cleared before the page is popped, while the content view
   * still has its window token. With the third flag set, the pop waits 200 ms on a Handler bound
   * to the calling thread's Looper.
   */
  protected void finish(final boolean paramBoolean1, final boolean paramBoolean2, boolean paramBoolean3)
  {
    hideKeyboard();
    this.contentView.clearFocus();
    if (paramBoolean3)
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          // The third argument to popPage is always false from this class.
          BookmarkItemBase.this.listener.popPage(paramBoolean1, paramBoolean2, false);
        }
      }
      , 200L);
    else
      this.listener.popPage(paramBoolean1, paramBoolean2, false);
  }

  public View getView()
  {
    return this.contentView;
  }

  public void setAutoApply(boolean paramBoolean)
  {
    this.autoApply = paramBoolean;
  }

  /**
   * Uses the parent folder's title unless there is no parent or it is the root folder. In those
   * cases it falls back to a string resource.
   */
  protected String getDefaultTitle()
  {
    if ((this.parentBookmark != null) && (!this.parentBookmark.isRootFolder()))
      return this.parentBookmark.title;
    return ResourceHelper.getStringById(R.string.f4);
  }

  /**
   * Does nothing when there is no current activity or no input method service.
   */
  protected void hideKeyboard()
  {
    Activity localActivity = FunctionWindowManager.getInstance().getCurrentActivity();
    if (localActivity != null)
    {
      InputMethodManager localInputMethodManager = (InputMethodManager)localActivity.getSystemService("input_method");
      if (localInputMethodManager != null)
        localInputMethodManager.hideSoftInputFromWindow(this.contentView.getWindowToken(), 0);
    }
  }

  // Pushes the current state into the window style only when it has changed.
  protected void applyState()
  {
    if (this.autoApply)
    {
      boolean bool = getState();
      if (bool != this.lastState)
      {
        WindowLayout.WindowStyle localWindowStyle = this.functionWindow.getTopPage();
        localWindowStyle.showRight = bool;
        this.functionWindow.showPageOnTop(localWindowStyle);
        this.lastState = bool;
      }
    }
  }

  /**
   * Subclasses return whether the right title button should be enabled.
   */
  protected abstract boolean getState();

  /**
   * Fixed-height row laid out left to right: a title, then a right-aligned subtitle that fills the
   * remaining width, then an arrow.
   */
  class ItemView extends SkinLinearLayout
  {
    Context context;
    ThemeTextView titleView;
    ThemeTextView subtitleView;
    QBImageView2 arrowView;

    public ItemView(Context paramContext)
    {
      super(paramContext);
      this.context = paramContext;
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.sd));
      localLayoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.sb);
      setLayoutParams(localLayoutParams);
      setOrientation(0);
      setGravity(16);
      setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
      setClickable(false);
      enable();
    }

    /**
     * Builds and adds the child views. This must run once only, since each call appends another
     * title, subtitle and arrow.
     */
    void enable()
    {
      int i = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
      int j = ResourceHelper.getDimensionPixelSize(R.dimen.s3);
      this.titleView = new ThemeTextView(this.context);
      LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
      localLayoutParams1.leftMargin = j;
      localLayoutParams1.rightMargin = j;
      this.titleView.setLayoutParams(localLayoutParams1);
      this.titleView.setGravity(17);
      this.titleView.setTextColorNormalIds("theme_bookmark_item_text_normal");
      this.titleView.setTextSize(i);
      this.titleView.setText(ResourceHelper.getStringById(R.string.fk));
      this.titleView.setClickable(false);
      addView(this.titleView);
      this.subtitleView = new ThemeTextView(this.context);
      LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-2, -1);
      localLayoutParams2.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.s4);
      // Weight 1 lets the subtitle absorb all width left between the title and the arrow. Long
      // text is cut to one ellipsized line.
      localLayoutParams2.weight = 1.0F;
      this.subtitleView.setLayoutParams(localLayoutParams2);
      this.subtitleView.setGravity(21);
      this.subtitleView.setTextColorNormalIds("theme_bookmark_item_text_disable");
      this.subtitleView.setTextSize(i);
      this.subtitleView.setLines(1);
      this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
      this.subtitleView.setClickable(false);
      addView(this.subtitleView);
      this.arrowView = new QBImageView2(this.context);
      LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-2, -2);
      localLayoutParams3.rightMargin = j;
      this.arrowView.setLayoutParams(localLayoutParams3);
      this.arrowView.setImageNormalIds("theme_item_arrow_normal");
      addView(this.arrowView);
    }

    public void setSubtitle(String paramString)
    {
      this.subtitleView.setText(paramString);
    }
  }
}
