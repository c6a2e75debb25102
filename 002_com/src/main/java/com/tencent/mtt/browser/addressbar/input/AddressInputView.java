/*
 * Shows one address-bar suggestion row: an icon on the left, a list item with a title and subtitle
 * line in the middle, and an action button or a direct-answer panel on the right. setItem hands
 * the item to bindInfo, which first restores the default icon, button and layout, then picks a
 * layout from item.kind and item.serviceType. Depending on that branch, bindInfo calls
 * showTypedInfo, createDirectAnswerPanel, showExtra and showTag. These helpers change the shared
 * iconView, actionButton, listView, hintView and resultLayout in place, so each later bind starts
 * by undoing those changes.
 */
package com.tencent.mtt.browser.addressbar.input;

import MTT.AssAppInfo;
import MTT.AssNovelInfo;
import MTT.AssVideoInfo;
import MTT.AssWordAstro;
import MTT.AssWordLottery;
import MTT.AssWordWeather;
import MTT.KuZhanInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AddressInputView extends SuggestionItemView
{
  /**
   * Set by bindInfo: copied from item.kind for most kinds, mapped to 2 for kinds 4 and 5, and
   * forced to 7 for serviceType 5 to 8 items of kind 2.
   */
  public int mode = 2;
  /**
   * Copied from item.score for kinds 2 and 7. Other kinds leave the previous value in place.
   */
  public int subMode = 0;
  /**
   * Holds the most recent tag view built by showTag, so the app branch of showTypedInfo can
   * restyle it.
   */
  private ThemeTextView hintView = null;
  /**
   * The direct-answer panel added by createDirectAnswerPanel. bindInfo removes it from the view
   * before binding the next item.
   */
  private SkinLinearLayout resultLayout = null;
  public int count = 0;
  private int padding = 0;
  private int buttonMargin = 0;
  /**
   * Created in createViews and put back on the button by every bindInfo call, because showButton
   * clears the button image.
   */
  private Drawable buttonDrawable;
  
  private ListItemView listView;

  public AddressInputView(Context context)
  {
    super(context);
    // Read once here. bindInfo uses padding twice over on the button's left side, and the button
    // layout uses buttonMargin as its right margin.
    padding = ResourceHelper.getDimensionPixelSize(R.dimen.g8);
    buttonMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.gt);
  }

  /**
   * Resets everything that earlier binds may have changed before it applies the new item. The
   * helpers called from the switch rely on this order, because they only change parts of the
   * default layout.
   */
  private void bindInfo(SearchSuggestion item)
  {
    listView.clear();

    // showIcon resizes the icon and changes its default resource and alpha, so size, margin and
    // full opacity (255) are restored here.
    iconView.refreshDefaultDrawable();
    iconView.setDefaultResId(com.tencent.mtt.R.drawable.theme_icon_search_normal);
    RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
    iconLp.leftMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.gk) + 1);
    iconView.setLayoutParams(iconLp);
    iconView.setAlpha(255);

    // Puts back the default image-only button: GONE text (8), VISIBLE view and image (0), no
    // background, wrap-content width, full height, aligned to the parent's right (rule 11), zero
    // right margin.
    actionButton.setImageDrawable(buttonDrawable);
    actionButton.setPadding(padding * 2, padding, buttonMargin, padding);
    actionButton.textView.setVisibility(8);
    actionButton.setVisibility(0);
    actionButton.imageView.setVisibility(0);
    actionButton.setBackgroundDrawable(null);
    actionButton.setText(ResourceHelper.getStringById(R.string.bw));
    actionButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
    actionButton.setTextId("theme_adrbar_input_direct_right_btn_text_normal");
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -1);
    rlp.rightMargin = 0;
    rlp.addRule(11);
    actionButton.setLayoutParams(rlp);
    // A panel left over from an earlier direct-answer item would otherwise stay on screen next to
    // this row.
    if (resultLayout != null)
    {
      removeView(resultLayout);
    }
    this.item = item;

    // Shows the URL as the default subtitle. An empty URL also hides the subtitle line, and
    // several cases below replace or hide it again.
    setSubtitle(item.url);

    iconView.setImageUrl(this.item.summary);

    String title = item.title;

    // Falls back to the inherited hintText when the item has no title.
    setHint(StringUtils.isEmpty(title) ? hintText : title);

    Bitmap icon = null;
    int kind = item.kind;
    // Each case sets icon to the inherited site or search bitmap, which is applied after the
    // switch. Kind 11 sets its own bitmap, and kind 7 with serviceType 5 to 8 returns early, so
    // neither uses that final step.
    switch (kind)
    {
    case 0: 
      icon = siteIcon;
      mode = kind;
      break;
    // Kinds 4 and 5 become mode 2 and kind 6 stays mode 6. All three show item.subtitle in place
    // of the URL.
    case 4: 
    case 5: 
    case 6: 
      mode = 2;
      if (kind == 6)
      {
        mode = 6;
      }
      icon = siteIcon;
      setSubtitle(item.subtitle);
      break;
    case 3: 
      mode = kind;
      icon = searchIcon;
      setListVisible(false);
      break;
    case 1: 
      mode = kind;
      icon = siteIcon;
      break;
    case 8: 
      mode = kind;
      icon = siteIcon;
      break;
    case 9: 
      mode = kind;
      icon = siteIcon;
      break;
    // App-style row: the item's icon must be a BitmapDrawable, shown at the app-icon size, with a
    // button labelled item.extraKey. Passing -1 as the image id leaves the button without an
    // image.
    case 11: 
      mode = kind;

      setListVisible(true);

      int appIconSize = ResourceHelper.getDimensionPixelSize(R.dimen.gj);
      setIconBitmap(((BitmapDrawable)item.icon).getBitmap(), appIconSize, appIconSize);
      showButton(item.extraKey, -1, com.tencent.mtt.R.drawable.theme_search_item_button_bg_video);
      break;
    case 7: 
    {
      // Typed payloads (video, novel, app and site info) get their own layout. The early return
      // skips the icon bitmap at the end of the method.
      if ((item.serviceType == 5) || (item.serviceType == 6) || (item.serviceType == 7) || (item.serviceType == 8))
      {
        showTypedInfo(item.payload);
        return;
      }
      int depth = item.score;
      String title2 = item.extraKey;
      mode = kind;
      subMode = depth;
      // A score of 0 shows the search icon with no subtitle, -1 shows only the site icon, and any
      // other score shows the extra text, the tag and an optional subtitle.
      if (depth == 0)
      {
        icon = searchIcon;
        setListVisible(false);
      }
      else if (depth != -1)
      {
        icon = siteIcon;
        if (item.isAssociationWord())
        {
          showExtra(title2);

          showTag(item.extraValue);
          // setSubtitle runs before setListVisible(true), because setSubtitle hides the line
          // itself whenever the text is empty.
          if (StringUtils.isEmpty(item.subtitle))
          {
            setListVisible(false);
          }
          else
          {
            setSubtitle(item.subtitle);
            setListVisible(true);
          }
        }
      }
      else
      {
        icon = siteIcon;
      }
      break;
    }
    case 2: 
    {
      // Same score rules as kind 7. Association words that carry a payload are split by
      // serviceType below.
      int depth = item.score;
      String title2 = item.extraKey;
      mode = kind;
      subMode = depth;
      if (depth == 0)
      {
        icon = searchIcon;
        setListVisible(false);
      }
      else if (depth != -1)
      {
        icon = siteIcon;
        if (item.isAssociationWord())
        {
          if (item.hasPayload())
          {
            icon = siteIcon;
            setListVisible(false);
            // serviceType 5 to 8 is handled inline like kind 7. Any other serviceType gets the
            // right-hand direct-answer panel.
            if ((this.item.serviceType != 5) && (this.item.serviceType != 6) && (this.item.serviceType != 7) && (this.item.serviceType != 8))
            {
              createDirectAnswerPanel();
            }
            else
            {
              mode = 7;
              subMode = item.score;
              icon = siteIcon;
              showExtra(item.extraKey);
              showTag(item.extraValue);
              if (StringUtils.isEmpty(item.subtitle))
              {
                setListVisible(false);
              }
              else
              {
                // Video payloads add "|" and the video's c field to the subtitle when that field
                // is non-empty, for example "sub" and "x" give "sub|x".
                if (item.payload instanceof AssVideoInfo)
                {
                  AssVideoInfo video = (AssVideoInfo)item.payload;
                  setSubtitle(this.item.subtitle + (TextUtils.isEmpty(video.c) ? "" : "|" + video.c));
                }
                else
                {
                  setSubtitle(this.item.subtitle);
                }
                setListVisible(true);
              }
            }
          }
          else
          {
            showExtra(title2);

            showTag(item.extraValue);
            if (StringUtils.isEmpty(item.subtitle))
            {
              setListVisible(false);
            }
            else
            {
              setSubtitle(item.subtitle);
              setListVisible(true);
            }
          }
        }
      }
      else
      {
        icon = siteIcon;
      }
      break;
    }
    default:
      break;
    }
    // A null icon leaves the current image in place. A non-null one is sized to its own bitmap
    // pixels because width and height are 0.
    if (icon != null) {
      setIconBitmap(icon, 0, 0);
    }
  }

  @Override
  public void createViews()
  {
    // IDs 990, 991 and 992 link the children: the list is placed right of the icon (rule 1, id
    // 990) and left of the button (rule 0, id 992). Both are centered vertically (rule 15).
    this.iconView = new WebImageView(getContext());
    this.iconView.setId(990);

    int size = ResourceHelper.getDimensionPixelSize(R.dimen.gj);
    // Images are loaded only when the tabs controller allows it. showTypedInfo checks this again
    // on each bind.
    this.iconView.setLoadEnabled(BrowserEngine.getInstance().getTabsController().canLoadImages());

    int margin = ResourceHelper.getDimensionPixelSize(R.dimen.gl);
    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(size, size);
    rlp.addRule(15);
    rlp.rightMargin = margin;
    rlp.leftMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.gk) + 1);
    addView(this.iconView, rlp);
    
    this.listView = new ListItemView(getContext());
    this.listView.setId(991);
    rlp = new RelativeLayout.LayoutParams(-1, -2);
    rlp.addRule(15);
    rlp.addRule(1, 990);
    rlp.addRule(0, 992);
    this.listView.setTitleHighlight("theme_adrbar_input_list_text_normal", "theme_adrbar_input_list_text_normal");
    this.listView.setUrlHighlight("theme_adrbar_input_list_url_normal", "theme_adrbar_input_list_url_normal");
    addView(this.listView, rlp);
    
    // The view itself receives the button's clicks.
    this.actionButton = new QBImageTextView(getContext(), 1);
    
    this.buttonDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_adrbar_input_select_fill_fg_normal);
    this.actionButton.setOnClickListener(this);
    this.actionButton.setId(992);
    // Wrap-content width, full height, aligned to the parent's right (rule 11) with buttonMargin.
    // bindInfo later replaces this with a zero right margin.
    rlp = new RelativeLayout.LayoutParams(-2, -1);
    rlp.rightMargin = this.buttonMargin;
    rlp.addRule(11);
    addView(this.actionButton, rlp);
  }

  /**
   * Turns the row into a typed-result row: clears the bitmap so the default resource shows,
   * switches to the large icon size and margin, then draws the labelled button.
   */
  void showIcon(int iconId, String text, int imageId, int bottomBgId)
  {
    setIconBitmap(null, 0, 0);
    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)this.iconView.getLayoutParams();
    rlp.width = ResourceHelper.getDimensionPixelOffset(R.dimen.ama);
    rlp.height = ResourceHelper.getDimensionPixelOffset(R.dimen.am_);
    rlp.leftMargin = (ResourceHelper.getDimensionPixelSize(R.dimen.n7) + 1);
    this.iconView.setLayoutParams(rlp);
    this.iconView.setDefaultResId(iconId);

    // In night mode the icon alpha is 102 of 255, about 40 percent, which matches the 0.4 alpha
    // showButton gives the button.
    if (BrowserEngine.getInstance().getLoader().isNightMode())
    {
      this.iconView.setAlpha(102);
    }
    showButton(text, imageId, bottomBgId);
  }

  /**
   * A null bitmap clears the image without touching the layout. With both sizes at 0 or below, the
   * view takes the bitmap's pixel size; otherwise it takes the given width and height.
   */
  public void setIconBitmap(Bitmap bm, int width, int height)
  {
    if (bm != null)
    {
      RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)this.iconView.getLayoutParams();
      if ((width > 0) || (height > 0))
      {
        rlp.width = width;
        rlp.height = height;
      }
      else
      {
        rlp.width = bm.getWidth();
        rlp.height = bm.getHeight();
      }
      rlp.addRule(15);
      this.iconView.setLayoutParams(rlp);
    }
    this.iconView.setBitmap(bm);
  }

  @Override
  public void setItem(SearchSuggestion item)
  {
    super.setItem(item);
    // Runs after the superclass has stored the item. bindInfo then stores it again in this.item
    // before it reads this.item.summary.
    bindInfo(item);
  }

  /**
   * Each supported payload type sets an image URL if it has one, a typed icon and button, and a
   * subtitle. Any other payload only makes the subtitle line visible.
   */
  void showTypedInfo(Object payload)
  {
    setListVisible(true);
    this.iconView.setLoadEnabled(BrowserEngine.getInstance().getTabsController().canLoadImages());
    if ((payload instanceof AssVideoInfo))
    {
      AssVideoInfo info = (AssVideoInfo)payload;
      if (!TextUtils.isEmpty(info.b)) {
        this.iconView.setImageUrl(info.b);
      }
      showIcon(com.tencent.mtt.R.drawable.theme_search_icon_video, ResourceHelper.getStringById(R.string.aw3), com.tencent.mtt.R.drawable.theme_search_button_icon_video, com.tencent.mtt.R.drawable.theme_search_item_button_bg_video);

      // Adds "|" and the c field when that field is non-empty, the same way as the video branch of
      // bindInfo.
      setSubtitle(this.item.subtitle + (TextUtils.isEmpty(info.c) ? "" : "|" + info.c));
    }
    else if ((payload instanceof AssNovelInfo))
    {
      AssNovelInfo info = (AssNovelInfo)payload;
      if (!TextUtils.isEmpty(info.a)) {
        this.iconView.setImageUrl(info.a);
      }
      showIcon(com.tencent.mtt.R.drawable.theme_search_icon_book, ResourceHelper.getStringById(R.string.aw5), com.tencent.mtt.R.drawable.theme_search_button_icon_book, com.tencent.mtt.R.drawable.theme_search_item_button_bg_book);

      setSubtitle(this.item.subtitle);
    }
    else if ((payload instanceof AssAppInfo))
    {
      AssAppInfo info = (AssAppInfo)payload;
      if (!TextUtils.isEmpty(info.c)) {
        this.iconView.setImageUrl(info.c);
      }
      setListVisible(true);
      setSubtitle(info.d + (TextUtils.isEmpty(info.b) ? "" : "|" + info.b));
      // showIcon sets a separate width and height, so the app branch then makes the icon square at
      // the width dimension.
      showIcon(com.tencent.mtt.R.drawable.theme_search_icon_app, ResourceHelper.getStringById(R.string.aw4), com.tencent.mtt.R.drawable.theme_search_button_icon_app, com.tencent.mtt.R.drawable.theme_search_item_button_bg_app);

      ViewGroup.LayoutParams lp = this.iconView.getLayoutParams();
      lp.width = ResourceHelper.getDimensionPixelOffset(R.dimen.ama);
      lp.height = ResourceHelper.getDimensionPixelOffset(R.dimen.ama);
      this.iconView.setLayoutParams(lp);
      showTag(info.a);
      // hintView is non-null here: showTag has just built it from the same non-empty field. The
      // tag is then restyled as plain text at the title's size.
      if (!TextUtils.isEmpty(info.a))
      {
        this.hintView.setBackgroundDrawable(null);
        this.hintView.setTextColorNormalIds("theme_adrbar_input_list_url_normal");
        this.hintView.setTextSize(this.listView.getTitleSize());
      }
    }
    else if ((payload instanceof KuZhanInfo))
    {
      KuZhanInfo info = (KuZhanInfo)payload;
      if (!TextUtils.isEmpty(info.b)) {
        this.iconView.setImageUrl(info.b);
      }
      showIcon(com.tencent.mtt.R.drawable.theme_search_icon_web, ResourceHelper.getStringById(R.string.aw2), com.tencent.mtt.R.drawable.theme_search_button_icon_web, com.tencent.mtt.R.drawable.theme_search_item_button_bg_video);

      // Square icon, same as the app branch.
      ViewGroup.LayoutParams lp = this.iconView.getLayoutParams();
      lp.width = ResourceHelper.getDimensionPixelOffset(R.dimen.ama);
      lp.height = ResourceHelper.getDimensionPixelOffset(R.dimen.ama);
      this.iconView.setLayoutParams(lp);
      setSubtitle(this.item.subtitle);
    }
  }

  public void setHint(String text) {
    this.listView.setTitle(text);
  }

  /**
   * Turns the action button into a fixed-size, vertically centered pill. Its text is white (-1 is
   * opaque white), and its background comes from bottomBgId.
   */
  void showButton(String text, int imageId, int bottomBgId)
  {
    this.actionButton.textView.setVisibility(0);
    RelativeLayout.LayoutParams rbtnlp = (RelativeLayout.LayoutParams)this.actionButton.getLayoutParams();
    rbtnlp.width = ResourceHelper.getDimensionPixelOffset(R.dimen.amc);
    rbtnlp.height = ResourceHelper.getDimensionPixelOffset(R.dimen.amb);
    rbtnlp.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.n6);
    rbtnlp.addRule(15);
    this.actionButton.setLayoutParams(rbtnlp);
    // Clears the default image and padding that bindInfo set, so text-only buttons stay centered.
    this.actionButton.setImageDrawable((Drawable)null);
    this.actionButton.setPadding(0, 0, 0, 0);

    // A negative imageId, such as the -1 from kind 11, leaves the image out.
    if (imageId >= 0)
    {
      this.actionButton.imageView.setVisibility(0);
      Drawable image = ResourceHelper.getDrawable(imageId);

      this.actionButton.setImageDrawable(image);
      this.actionButton.setIconMargin(ResourceHelper.getDimensionPixelOffset(R.dimen.amd));

      LinearLayout.LayoutParams imglp = (LinearLayout.LayoutParams)this.actionButton.imageView.getLayoutParams();

      imglp.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.amd);
      this.actionButton.imageView.setLayoutParams(imglp);
    }

    this.actionButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.adz));
    this.actionButton.textView.setTextColor(-1);
    this.actionButton.setText(text);
    this.actionButton.setBackgroundDrawable(ResourceHelper.getDrawable(bottomBgId));
    if (BrowserEngine.getInstance().getLoader().isNightMode())
    {
      ViewAlphaHelper.setAlpha(this.actionButton, 0.4F);
    }
  }

  public void setListVisible(boolean visible) {
    this.listView.setUrlVisible(visible);
  }

  /**
   * An empty or null subtitle also hides the line, so callers that want it visible must call
   * setListVisible(true) afterwards.
   */
  public void setSubtitle(String subTitle) {
    this.listView.setUrl(subTitle);
    if (StringUtils.isEmpty(subTitle))
      setListVisible(false);
  }

  /**
   * Makes the action button text-only, with the given title. An empty title, or a button not yet
   * created, leaves the button as it is.
   */
  public void showExtra(String title)
  {
    if ((StringUtils.isEmpty(title)) || (this.actionButton == null))
      return;
    this.actionButton.setText(title);
    this.actionButton.setPadding(0, 0, 0, 0);
    RelativeLayout.LayoutParams rbtnlp = (RelativeLayout.LayoutParams)this.actionButton.getLayoutParams();
    rbtnlp.rightMargin = this.buttonMargin;
    this.actionButton.setLayoutParams(rbtnlp);
    this.actionButton.imageView.setVisibility(8);
    this.actionButton.textView.setVisibility(0);
    this.actionButton.setTextId("theme_adrbar_direct_text_normal");
    this.actionButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
  }

  // Builds the right-hand direct answer panel for weather, lottery and astrology results.
  public boolean createDirectAnswerPanel()
  {
    // serviceType 4 builds nothing. Other values build the panel, but only 1, 2 and 3 with a
    // matching payload fill it. Any other value leaves just an empty subtitle line and the hidden
    // button.
    if (this.item.serviceType != 4) {
      this.resultLayout = new SkinLinearLayout(getContext());
      // Gravity 21 is right plus vertical center (5 | 16), and orientation 1 is vertical, so the
      // lines stack flush right.
      this.resultLayout.setGravity(21);
      this.resultLayout.setOrientation(1);
      this.resultLayout.setId(992);

      RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-2, -1);
      rlp.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.gt);
      rlp.addRule(11);
      // INVISIBLE (4) keeps the button's space but does not draw it. The panel shares its id 992
      // and its right alignment.
      this.actionButton.setVisibility(4);
      addView(this.resultLayout, rlp);
      ThemeTextView subTitleTv = new ThemeTextView(getContext());
      subTitleTv.setLines(1);
      subTitleTv.setGravity(5);

      LinearLayout.LayoutParams tvp = new LinearLayout.LayoutParams(-2, -2);
      tvp.gravity = 5;
      tvp.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.gh);
      subTitleTv.setTextSize(smallTextSize);
      subTitleTv.setTextColorNormalIds("theme_adrbar_input_list_url_normal");
      this.resultLayout.addView(subTitleTv, tvp);
      TextIconRowView row;
      if (this.item.serviceType == 3) {
        if ((this.item.payload instanceof AssWordAstro))
        {
          ThemeTextView infoTv = new ThemeTextView(getContext());
          tvp = new LinearLayout.LayoutParams(-2, -2);
          infoTv.setTextSize(smallTextSize);
          infoTv.setTextColorNormalIds("theme_adrbar_input_list_url_normal");
          infoTv.setGravity(5);
          this.resultLayout.addView(infoTv, tvp);

          AssWordAstro astro = (AssWordAstro)this.item.payload;
          subTitleTv.setText(astro.f);
          // Fills the "num" placeholder in the resource string with the e field.
          infoTv.setText(ResourceHelper.getStringById(R.string.anm).replace("num", "" + astro.e));

          showExtra(astro.a);
        }
      }
      else if (this.item.serviceType == 2) {
        if ((this.item.payload instanceof AssWordLottery))
        {
          row = new TextIconRowView(getContext());
          row.rightIcon = null;
          row.leftIcon = null;
          row.textColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_input_direct_lottery_num_text_history_red);

          row.textColor2 = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_input_direct_lottery_num_text_history_blue);

          row.textSize = smallTextSize;
          row.itemSpacing = ResourceHelper.getDimensionPixelOffset(R.dimen.gs);

          // Every slot is as wide as the text "88" at the small size, so two-digit values fit. The
          // panel adds the row at that width times the slot count, plus spacing.
          row.itemWidth = StringUtils.getStringWidth("88", smallTextSize);
          AssWordLottery lottery = (AssWordLottery)this.item.payload;
          subTitleTv.setText(lottery.b);
          // Empty strings are dropped, and the counts match the lists, so every slot has text. A
          // null array leaves that group empty.
          if (lottery.d != null) {
            row.leftTexts = StringUtils.removeEmptyStr(lottery.d);
            row.leftCount = row.leftTexts.size();
          }
          if (lottery.e != null) {
            row.rightTexts = StringUtils.removeEmptyStr(lottery.e);
            row.rightCount = row.rightTexts.size();
          }
          showExtra(lottery.a);

          LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(row.getTotalWidth(), smallTextSize);
          this.resultLayout.addView(row, llp);
        }
      }
      else if ((this.item.serviceType == 1) && ((this.item.payload instanceof AssWordWeather)))
      {
        ThemeTextView infoTv = new ThemeTextView(getContext());
        infoTv.setTextSize(smallTextSize);
        infoTv.setTextColorNormalIds("theme_adrbar_input_list_url_normal");
        infoTv.setGravity(5);
        tvp = new LinearLayout.LayoutParams(-2, -2);
        this.resultLayout.addView(infoTv, tvp);
        AssWordWeather weather = (AssWordWeather)this.item.payload;
        subTitleTv.setText(weather.f);
        // Shows the a field followed by a degrees-Celsius sign. The button text is the b field
        // plus a resource string.
        infoTv.setText(weather.a + "℃");
        showExtra(weather.b + ResourceHelper.getStringById(R.string.ann));
      }
    }
    return false;
  }

  /**
   * An empty tag adds nothing and leaves hintView as it was. Otherwise it builds a single-line,
   * centered pill and attaches it to the list item as its extra view.
   */
  public void showTag(String tag) {
    if (!StringUtils.isEmpty(tag)) {
      int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
      int margin = ResourceHelper.getDimensionPixelSize(R.dimen.ew);
      int height = ResourceHelper.getDimensionPixelOffset(R.dimen.ex);

      int padding = ResourceHelper.getDimensionPixelOffset(R.dimen.ev);

      ThemeTextView textView = new ThemeTextView(getContext());
      textView.setSingleLine();
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, height);
      lp.leftMargin = margin;
      lp.rightMargin = margin;
      lp.gravity = 16;
      textView.setText(tag);
      textView.setGravity(17);
      textView.setTextSize(textSize);
      textView.setTextColorNormalIds("theme_common_color_a5");
      textView.setBackgroundNormalPressIds("theme_common_btn_blue", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
      textView.setPadding(padding, 0, padding, 0);
      // Kept so that showTypedInfo can restyle this same view later.
      this.hintView = textView;

      this.listView.setExtraView(textView, lp);
    }
  }
}
