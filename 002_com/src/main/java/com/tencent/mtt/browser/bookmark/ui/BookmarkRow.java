/*
 * Horizontal row showing a bookmark's icon, a one-line title and, if requested at construction, an
 * action button. setBookmark fills the row, loadIcon picks a bitmap from several sources in turn,
 * and updateActionButton styles the button from hasShortcut. Clicking the button either opens the
 * bookmark URL or installs a shortcut and marks the bookmark as having one. actionView exists only
 * when showAction is true, and updateActionButton checks showAction before touching it.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.bookmark.engine.Bookmark;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.x5webview.WebIconDatabase;
import com.tencent.mtt.external.pagecache.TabAppUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class BookmarkRow extends SkinLinearLayout
{
  Context context;
  Bookmark bookmark;
  QBImageView2 iconView;
  ThemeTextView titleView;
  StyledButton actionView;
  boolean showAction;

  /**
   * showAction must be stored before initViews, which reads it to decide whether to create the
   * button.
   */
  public BookmarkRow(Context context, boolean showAction)
  {
    super(context);
    this.context = context;
    this.showAction = showAction;
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
    setLayoutParams(layoutParams);
    setOrientation(0);
    // Baseline alignment is turned off, so children are placed only by the vertical centering
    // (gravity 16).
    setBaselineAligned(false);
    int padding = ResourceHelper.getDimensionPixelSize(R.dimen.se);
    setPadding(padding, 0, padding, 0);
    setGravity(16);
    setClickable(false);
    setLongClickable(false);
    initViews();
  }

  private void initViews()
  {
    this.iconView = new QBImageView2(this.context);
    // Night mode is checked once at creation, so switching modes later does not change this row's
    // icon alpha.
    if (BrowserEngine.getInstance().getLoader().isNightMode())
      ViewAlphaHelper.setAlpha(this.iconView, 0.5F);
    int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.s9);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
    iconParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.sn);
    this.iconView.setLayoutParams(iconParams);
    this.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    addView(this.iconView);
    this.titleView = new ThemeTextView(this.context);
    // Weight 1 makes the title take the space left after the icon and button, which keeps the
    // button at the end.
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -1);
    titleParams.weight = 1.0F;
    this.titleView.setLayoutParams(titleParams);
    this.titleView.setGravity(19);
    this.titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
    this.titleView.setTextColorNormalIds("theme_bookmark_item_text_normal");
    this.titleView.setLines(1);
    this.titleView.setEllipsize(TextUtils.TruncateAt.END);
    this.titleView.setHorizontallyScrolling(true);
    addView(this.titleView);
    if (this.showAction)
    {
      this.actionView = new StyledButton(this.context);
      int actionWidth = ResourceHelper.getDimensionPixelSize(R.dimen.sp);
      int actionHeight = ResourceHelper.getDimensionPixelSize(R.dimen.sq);
      LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(actionWidth, actionHeight);
      this.actionView.setLayoutParams(actionParams);
      this.actionView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Opens the bookmark if it already has a shortcut, otherwise tries to add one.
          if (BookmarkRow.this.bookmark != null)
            if (BookmarkRow.this.bookmark.hasShortcut)
            {
              // A shortcut bookmark with an empty URL makes the click do nothing; a null bookmark
              // is ignored entirely.
              if (!TextUtils.isEmpty(BookmarkRow.this.bookmark.url))
              {
                BrowserEngine.getInstance().openUrl(BookmarkRow.this.bookmark.url, (byte)3, 33);
                // When the row sits in an MttFunctionActivity, that activity is closed after the
                // URL is opened.
                if ((BookmarkRow.this.context instanceof MttFunctionActivity))
                  ((MttFunctionActivity)BookmarkRow.this.context).forceFinishActivity();
              }
            }
            else if (com.tencent.mtt.browser.intent.ShortcutInstaller.installShortcutFromUrl(BookmarkRow.this.bookmark.url, BookmarkRow.this.bookmark.title, null))
            {
              // Runs only when installShortcutFromUrl returns true; the flag is set on the
              // in-memory bookmark, and the button switches to the shortcut style.
              BookmarkRow.this.bookmark.hasShortcut = true;
              BookmarkRow.this.updateActionButton(true);
            }
        }
      });
      addView(this.actionView);
    }
  }

  /**
   * A null bookmark leaves the row unchanged, and an empty title keeps whatever text the title
   * view already held.
   */
  public void setBookmark(Bookmark bookmark)
  {
    this.bookmark = bookmark;
    if (this.bookmark != null)
    {
      loadIcon(this.bookmark.url);
      if (!TextUtils.isEmpty(this.bookmark.title))
        this.titleView.setText(this.bookmark.title);
      updateActionButton(this.bookmark.hasShortcut);
    }
  }

  // Tries the cached icons first, then falls back to the default site icon.
  void loadIcon(String url)
  {
    Bitmap icon = BrowserEngine.getInstance().getHomepageDataManager().getBitmapForUrl(url);
    if (icon == null)
    {
      icon = WebIconDatabase.getInstance().getIconForPageUrl(url);
      if (icon != null)
      {
        // A database icon that BitmapUtils.isTransparent judges transparent at threshold 25 is
        // dropped, so a later source is used instead.
        boolean transparent = BitmapUtils.isTransparent(icon, 25);
        if (transparent)
          icon = null;
      }
    }
    // Checked only when the earlier sources gave nothing.
    if ((icon == null) && (UrlUtils2.isQbUrl(url)) && (url.startsWith("qb://ext/tabapp")))
      icon = TabAppUtils.getTabIcon(url);
    if (icon != null)
      this.iconView.setImageBitmap(icon);
    else
    {
      if (BrowserEngine.getInstance().getLoader().isNightMode())
      {
        // In night mode the default site icon is tinted with the bookmark icon color before use.
        icon = ColorUtils.tintBitmap(ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_icon_site_normal), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_bookmark_item_icon_image_color));
      }
      else
      {
        icon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_icon_site_normal);
      }
      // If the default resource bitmap is also null, the icon view keeps whatever image it had.
      if (icon != null)
        this.iconView.setImageBitmap(icon);
    }
  }

  /**
   * Shortcut present: style 8 with string fo; otherwise style 10 with string fn. Nothing happens
   * when the row was built without an action button.
   */
  void updateActionButton(boolean hasShortcut)
  {
    if (this.showAction)
    {
      if (hasShortcut)
      {
        this.actionView.setStyle(8);
        this.actionView.setText(ResourceHelper.getStringById(R.string.fo));
      }
      else
      {
        this.actionView.setStyle(10);
        this.actionView.setText(ResourceHelper.getStringById(R.string.fn));
      }
    }
  }
}
