/*
 * Base for bookmark form pages: it builds a padded scroll view as page content and creates styled
 * text inputs whose every edit re-runs applyState. When auto-apply is on and the subclass's
 * getState result changes, applyState sets showRight on the page stack's top page style and
 * re-shows it. finish hides the keyboard, clears focus and pops the page through the controller,
 * at once or after 200 ms. The constructor assigns every field before calling initView, so
 * contentView exists before getView, finish or hideKeyboard can use it.
 */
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

public abstract class BookmarkItemBase
{
  /**
   * Never null after construction, because a null argument is replaced by a new Bookmark.
   */
  Bookmark bookmark;
  /**
   * Controller that finish asks to pop the page.
   */
  BookmarkController listener;
  BookmarkManager manager;
  Bookmark parentBookmark;
  /**
   * Page stack whose top page style applyState rewrites.
   */
  PageStack functionWindow;
  Context context;
  /**
   * Created in initView; getView returns it, and hideKeyboard uses its window token.
   */
  OrientedScrollView contentView;
  boolean selected;
  /**
   * Defaults to false, and while false applyState does nothing.
   */
  boolean autoApply;
  /**
   * Last value pushed into showRight; it starts false, so a first getState of true updates the
   * window and a first false does not.
   */
  boolean lastState;

  /**
   * initView runs last, after the base fields are set, but a subclass's own field initializers
   * have not run yet when an override of initView executes.
   */
  public BookmarkItemBase(Context context, BookmarkController controller, PageStack pageStack, Bookmark bookmark, Bookmark parentBookmark)
  {
    this.context = context;
    this.manager = BrowserEngine.getInstance().getBookmarkEngine();
    this.listener = controller;
    this.functionWindow = pageStack;
    if (bookmark == null)
      bookmark = new Bookmark();
    this.bookmark = bookmark;
    this.parentBookmark = parentBookmark;
    initView();
  }

  /**
   * Builds a full-width input of fixed height; background is a skin image name given to
   * setNormalImages, and each text change triggers applyState.
   */
  protected SearchInputView createItem(String background)
  {
    SearchInputView input = new SearchInputView(this.context);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.sd));
    input.setLayoutParams(layoutParams);
    input.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.s6), 0, ResourceHelper.getDimensionPixelSize(R.dimen.s7), 0);
    // 19 is Gravity.LEFT (3) | Gravity.CENTER_VERTICAL (16).
    input.setGravity(19);
    input.setNormalImages(background, ViewBackgroundHelper.NONE);
    input.setInnerPadding(ResourceHelper.getDimensionPixelSize(R.dimen.s3), 0, 0, 0);
    input.setHintTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hk));
    input.setTextSize((float)ResourceHelper.getDimensionPixelSize(R.dimen.hl));
    input.setHintColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_text_disable));
    input.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_text_normal));
    input.setClickable(true);
    input.setFocusable(true);
    input.getEditText().setEnabled(true);
    // The argument evaluates to true.
    input.setHideClear(!(false));
    input.setTextChangeListener(new InputTextListener()
    {
      @Override
      public void onTextChanged(SearchInputView inputView, String text)
      {
        // Runs on each edit; applyState only touches the window when the state actually flips.
        BookmarkItemBase.this.applyState();
      }
    });
    return input;
  }

  /**
   * Subclasses that override this must call it (or set contentView themselves), otherwise getView
   * returns null and finish fails on contentView.
   */
  protected void initView()
  {
    this.contentView = new OrientedScrollView(this.context);
    int padding = ResourceHelper.getDimensionPixelSize(R.dimen.sa);
    this.contentView.setPadding(padding, 0, padding, 0);
  }

  protected void setSelected(boolean selected)
  {
    this.selected = selected;
  }

  /**
   * The keyboard is hidden and focus cleared before the pop; the third popPage argument is always
   * false here.
   */
  protected void finish(final boolean removeStack, final boolean syncNeeded, boolean delayed)
  {
    hideKeyboard();
    this.contentView.clearFocus();
    if (delayed)
      new Handler().postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          BookmarkItemBase.this.listener.popPage(removeStack, syncNeeded, false);
        }
      }
      , 200L);
    else
      this.listener.popPage(removeStack, syncNeeded, false);
  }

  public View getView()
  {
    return this.contentView;
  }

  public void setAutoApply(boolean autoApply)
  {
    this.autoApply = autoApply;
  }

  /**
   * Uses the parent's title unless there is no parent or the parent is the root folder, in which
   * case string f4 is used.
   */
  protected String getDefaultTitle()
  {
    if ((this.parentBookmark != null) && (!this.parentBookmark.isRootFolder()))
      return this.parentBookmark.title;
    return ResourceHelper.getStringById(R.string.f4);
  }

  protected void hideKeyboard()
  {
    // With no current activity or no input method service the call is a no-op.
    Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
    if (activity != null)
    {
      // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
      InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService("input_method");
      if (inputMethodManager != null)
        inputMethodManager.hideSoftInputFromWindow(this.contentView.getWindowToken(), 0);
    }
  }

  // Pushes the current state into the window style only when it has changed.
  protected void applyState()
  {
    // When autoApply is off lastState is not updated, so turning it on later compares against the
    // last value actually applied.
    if (this.autoApply)
    {
      boolean state = getState();
      if (state != this.lastState)
      {
        // The top page's style object is modified in place and then passed back to showPageOnTop.
        WindowLayout.WindowStyle windowStyle = this.functionWindow.getTopPage();
        windowStyle.showRight = state;
        this.functionWindow.showPageOnTop(windowStyle);
        this.lastState = state;
      }
    }
  }

  /**
   * Its result is copied into the top page's showRight by applyState.
   */
  protected abstract boolean getState();

  /**
   * Non-clickable row with a fixed title on the left, a right-aligned one-line subtitle filling
   * the remaining width, and an arrow image at the end.
   */
  class ItemView extends SkinLinearLayout
  {
    Context context;
    ThemeTextView titleView;
    ThemeTextView subtitleView;
    QBImageView2 arrowView;

    public ItemView(Context context)
    {
      super(context);
      this.context = context;
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.sd));
      layoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.sb);
      setLayoutParams(layoutParams);
      // Orientation 0 is HORIZONTAL and gravity 16 is CENTER_VERTICAL.
      setOrientation(0);
      setGravity(16);
      setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
      setClickable(false);
      initViews();
    }

    void initViews()
    {
      int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
      int margin = ResourceHelper.getDimensionPixelSize(R.dimen.s3);
      this.titleView = new ThemeTextView(this.context);
      LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
      titleParams.leftMargin = margin;
      titleParams.rightMargin = margin;
      this.titleView.setLayoutParams(titleParams);
      // 17 is Gravity.CENTER.
      this.titleView.setGravity(17);
      this.titleView.setTextColorNormalIds("theme_bookmark_item_text_normal");
      this.titleView.setTextSize(textSize);
      // The title text comes from string fk, not from any bookmark.
      this.titleView.setText(ResourceHelper.getStringById(R.string.fk));
      this.titleView.setClickable(false);
      addView(this.titleView);
      this.subtitleView = new ThemeTextView(this.context);
      // Wrap-content width plus weight 1 gives the subtitle all leftover width between title and
      // arrow.
      LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-2, -1);
      subtitleParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.s4);
      subtitleParams.weight = 1.0F;
      this.subtitleView.setLayoutParams(subtitleParams);
      // 21 is Gravity.RIGHT (5) | CENTER_VERTICAL (16), and the text is ellipsized at the end when
      // too long.
      this.subtitleView.setGravity(21);
      this.subtitleView.setTextColorNormalIds("theme_bookmark_item_text_disable");
      this.subtitleView.setTextSize(textSize);
      this.subtitleView.setLines(1);
      this.subtitleView.setEllipsize(TextUtils.TruncateAt.END);
      this.subtitleView.setClickable(false);
      addView(this.subtitleView);
      this.arrowView = new QBImageView2(this.context);
      LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(-2, -2);
      arrowParams.rightMargin = margin;
      this.arrowView.setLayoutParams(arrowParams);
      this.arrowView.setImageNormalIds("theme_item_arrow_normal");
      addView(this.arrowView);
    }

    public void setSubtitle(String subtitle)
    {
      this.subtitleView.setText(subtitle);
    }
  }
}
