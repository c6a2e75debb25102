/*
 * Runs the address-bar input overlay: an address bar pinned at the top, with a dimming mask, an
 * optional suggestion panel, a suggestion list and a shadow strip laid out beneath it. Typed text
 * arrives in onTextSubmitted, which stores inputText and queries the suggestion provider; the
 * provider's onSuggestionsReady posts a message to the main-thread handler, which rebuilds the
 * list in refreshSuggestionList and then shows or hides it. A submission (enter key, menu item 8,
 * onInputAction or a list click) becomes a SearchSuggestion that openSuggestion either opens as a
 * URL or runs as a search, then dismisses the window 250 ms later. inputMode drives both
 * isSearchMode and isEditMode, and registered InputWindowListeners are told of stop and dismissal,
 * then cleared.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.addressbar.AddressBarManager;
import com.tencent.mtt.browser.addressbar.AddressBarView2;
import com.tencent.mtt.browser.addressbar.SearchButtonView;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.history.SearchManager;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.setting.SearchEngineManager2;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.ToolbarModel;
import com.tencent.mtt.external.lightapp.ui.DispatcherActivity;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

import java.util.ArrayList;

public class AddressBarInputView extends QBRelativeLayout implements View.OnClickListener,
    AddressBarView2.AddressBarListener, TouchEventListenerView.TouchListener, AddressSuggestionProvider.Listener
{
  /**
   * Used as the source argument when openSuggestion records a search entry for a URL with a
   * special scheme.
   */
  private static final String defaultSource = SearchManager.emptyLabel;
  /**
   * Mode 0 is search mode but not edit mode, mode 1 is both, mode 3 turns on app history in the
   * constructor, and any other nonzero mode is edit mode only, so openUrl and search go through
   * Intents.
   */
  int inputMode = 0;
  Context context;

  AddressBarView2 addressBar = null;

  private View shadowView;
  private Drawable shadowDrawable;

  SearchSuggestionPanel suggestionPanel;
  View maskView;
  TouchEventListenerView suggestionList;
  SuggestionListAdapter suggestionAdapter;
  /**
   * May be null; openUrl and search read its KEY_PID, fromWhere and shortcut_type extras to shape
   * the Intents they send and the stats they report.
   */
  public Intent launchIntent;
  /**
   * Cleared after each dismissal, so a listener has to register again for every time the window is
   * shown.
   */
  private ArrayList<InputWindowListener> listeners = new ArrayList<InputWindowListener>();
  /**
   * Last text taken from onTextSubmitted or applyInputText; refreshSuggestionList uses it as the
   * query, and createSuggestionItem builds submitted items from it.
   */
  String inputText = "";

  /**
   * Computed once when the class loads as 7% of the screen width, truncated; a 1080 px screen
   * gives 75 (75.6 cut down). Applied as the left and right margins of the list on tablets.
   */
  public static int sideMargin = (int) (BrowserEngine.getInstance().getScreenWidth() * 0.07);
  AddressSuggestionProvider suggestProvider;
  SuggestionClickHandler itemListener;

  /**
   * True while a fillTextDelayed runnable is pending; showSuggestions returns early during that
   * time so the list does not fade in before the delayed text lands.
   */
  boolean isPosting = false;
  /**
   * Cleared only by the fillTextDelayed runnable; openSuggestion reports N25 only after that has
   * happened.
   */
  boolean isFirstInput = true;

  public AddressBarInputView(Context context, int mode)
  {
    super(context);
    setClickable(true);

    this.context = context;
    this.inputMode = mode;
    // The provider has to exist before initViews, because initContentViews hands it to the list
    // adapter; setting the listener routes onSuggestionsReady back to this view.
    suggestProvider = new AddressSuggestionProvider(isEditMode());
    suggestProvider.listener = this;
    itemListener = new SuggestionClickHandler();

    resetSuggestions();

    initViews();

    // Only mode 3 creates the app history provider; passing false here leaves historyManager null.
    if (this.inputMode == 3)
    {
      setHistoryEnabled(true);
    }
    else
    {
      setHistoryEnabled(false);
    }
  }

  /**
   * Fills the box with clipboard text after 350 ms and fades it in. Empty text returns before
   * isPosting is set, so in that case suggestions are never blocked.
   */
  private void fillTextDelayed(final String text)
  {
    if (StringUtils.isEmpty(text))
    {
      return;
    }

    isPosting = true;

    handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        isPosting = false;

        // Clears the clipboard history flag for this exact text even when the edit text is
        // missing, so the same entry is not offered again.
        BrowserEngine.getInstance().getClipboardHistory().clearAddressFlag(text);

        if (addressBar != null && addressBar.getEditText() != null)
        {
          addressBar.getEditText().setManagesIme(false);
          // The text-change listener is cleared before setText, so the text set here does not go
          // out through that listener.
          addressBar.getEditText().setTextChangeListener(null);
          addressBar.getEditText().setText(text);
          addressBar.getEditText().updateKeyboard(true);

          AlphaAnimation anim = new AlphaAnimation(0, 1.0f);
          anim.setDuration(200);
          addressBar.getEditText().startAnimation(anim);

          StatManager3.getInstance().reportBehaviorOnce("N24");
        }

        // Set even when the edit text is missing, so later submissions always report N25 once this
        // runnable has run.
        isFirstInput = false;
      }
    }, 350);
  }

  /**
   * Fades the suggestion panel and the address bar in over 250 ms and then fills the default text.
   * addressBar is always set here because the constructor builds it in initViews.
   */
  private void showWithAnimation(boolean slide)
  {
    AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
    aa.setDuration(250);
    aa.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation animation)
      {
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationStart(Animation animation)
      {
      }
    });

    AnimationSet set = new AnimationSet(true);
    AlphaAnimation aa2 = new AlphaAnimation(0, 1.0f);
    aa2.setDuration(250);
    set.addAnimation(aa2);

    if (suggestionPanel != null)
    {
      suggestionPanel.setVisibility(View.VISIBLE);
      suggestionPanel.setAnimation(set);
    }
    addressBar.setVisibility(View.VISIBLE);
    addressBar.setAnimation(aa);

    fillDefaultText();
  }

  private void initViews()
  {
    setBackgroundResource(R.drawable.transparent);

    initAddressBar();

    initContentViews();
  }

  /**
   * Builds the address bar and configures its edit text. It must run before initContentViews,
   * since every content view is positioned BELOW id 1001, which is assigned here.
   */
  private void initAddressBar()
  {
    addressBar = new AddressBarView2(context);
    addressBar.setListener(this);

    addressBar.getEditText().setReadOnly(false);
    addressBar.getEditText().setSingleLine(true);

    addressBar.getEditText().setMenuItemListener(new MttEditTextViewNew.MenuItemListener()
    {
      @Override
      public void onMenuItemSelected(int menuId)
      {
        // Menu item 8 is classified and routed exactly like a key press via onInputAction.
        if (menuId == 8)
        {
          String value = addressBar.getEditText().getText().toString();

          onInputAction(SearchButtonView.classifyInput(value));
        }
      }
    });

    // With the feature flag on, the IME extras carry etype 1 in edit mode and 2 otherwise; in edit
    // mode the current page URL is also passed as curl, but only when it is http or https.
    if (FeatureFlags.isEtypeEnabled())
    {
      Bundle bundle = addressBar.getEditText().getInputExtras(true);
      // 设置当前高亮栏的状态，用来区分主页和搜索输入栏
      bundle.putByte("etype", isEditMode() ? (byte) 1 : (byte) 2);
      // 设置当前网址
      if (isEditMode())
      {
        String currentUrl = "";
        BrowserPage page = BrowserEngine.getInstance().getTabManager().getCurrentPage();
        if (page != null)
        {
          currentUrl = page.getUrl();
        }
        if (!TextUtils.isEmpty(currentUrl))
        {
          if (UrlUtils.isHttpUrl(currentUrl) || UrlUtils.isHttpsUrl(currentUrl))
          {
            bundle.putString("curl", currentUrl);
          }
        }
      }
    }

    addressBar.getEditText().setInputMode(isEditMode() ? 1 : 0);

    addressBar.getEditText().setHint(
        isEditMode() ? ResourceHelper.getStringById(com.android.browserirob.R.string.addr_input_edit_hint)
            : ResourceHelper.getStringById(com.android.browserirob.R.string.addr_input_hint));

    // view ids used for the layout rules below
    addressBar.setId(1001);

    // The manager refreshes the new bar once and is not kept afterwards.
    AddressBarManager mgr = new AddressBarManager(addressBar);
    mgr.refresh();

    // Focus is requested while the bar is built, so the edit text holds focus as soon as the view
    // is attached.
    addressBar.getEditText().requestFocus();

    RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.addressbar_height));
    param1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    addressBar.setLayoutParams(param1);
    addView(addressBar);
  }

  /**
   * Adds the mask, the phone-only panel, the list and the shadow in that order; a RelativeLayout
   * draws later children on top, so the list covers the panel and the shadow covers both.
   */
  private void initContentViews()
  {
    ImageView maskView = new ImageView(getContext());
    RelativeLayout.LayoutParams maskLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    maskLp.addRule(RelativeLayout.BELOW, 1001);
    maskView.setClickable(true);
    maskView.setId(1004);
    // Black at alpha 0x99 (153 of 255, about 60%) dims whatever lies behind the overlay; a click
    // on it reaches onClick and dismisses the window.
    maskView.setBackgroundColor(0x99000000);
    maskView.setOnClickListener(this);

    // The mask starts hidden on phones, while on tablets it stays visible from the start.
    if (!DeviceUtils2.isTablet())
    {
      maskView.setVisibility(View.INVISIBLE);
    }
    addView(maskView, maskLp);
    this.maskView = maskView;

    // The panel exists only on phones, so suggestionPanel is null on tablets and every use of it
    // checks for null.
    if (!DeviceUtils2.isTablet())
    {
      suggestionPanel = new SearchSuggestionPanel(context, this);
      RelativeLayout.LayoutParams panelLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      panelLp.addRule(RelativeLayout.BELOW, 1001);
      suggestionPanel.setClickable(true);
      suggestionPanel.setVisibility(View.INVISIBLE);
      addView(suggestionPanel, panelLp);

      if (BrowserEngine.getInstance().getLoader().isNightMode())
      {
        suggestionPanel.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.theme_func_content_image_bkg_normal));
      }
      else
      {
        suggestionPanel.setBackgroundColor(ResourceHelper.getColor(R.color.theme_adrbar_input_list_bkg));
      }
    }

    // Passing this as the touch listener means a touch on the list reaches onTouchDown, which
    // clears the edit text.
    TouchEventListenerView view = new TouchEventListenerView(context, false, false, this);
    suggestionAdapter = new SuggestionListAdapter(view, itemListener, isEditMode(), suggestProvider);

    if (DeviceUtils2.isTablet())
    {
      view.setBackgroundResource(R.drawable.transparent);
    }
    else if (BrowserEngine.getInstance().getLoader().isNightMode())
    {
      view.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.theme_func_content_image_bkg_normal));
    }
    else
    {
      view.setBackgroundColor(ResourceHelper.getColor(R.color.theme_adrbar_input_list_bkg));
    }

    view.setAdapter(suggestionAdapter);

    view.setId(1003);
    view.setVisibility(View.INVISIBLE);
    suggestionList = view;

    RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    param2.addRule(RelativeLayout.BELOW, 1001);

    if (DeviceUtils2.isTablet())
    {
      param2.leftMargin = AddressBarInputView.sideMargin;
      param2.rightMargin = AddressBarInputView.sideMargin;
    }

    addView(view, param2);

    shadowView = new View(context);
    shadowView.setBackgroundResource(R.drawable.transparent);
    shadowView.setId(1002);

    shadowDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_shadow_normal);

    if (shadowDrawable != null)
    {
      shadowView.setBackground(shadowDrawable);
    }

    // The shadow is as tall as its drawable, or 0 px when the drawable cannot be loaded.
    RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (shadowDrawable != null) ? shadowDrawable
        .getIntrinsicHeight() : 0);
    param3.addRule(RelativeLayout.BELOW, 1001);
    shadowView.setLayoutParams(param3);
    addView(shadowView);
  }

  /**
   * Kept so that starting a new fade cancels a fade still running in the same direction.
   */
  AlphaAnimation showAnimation = null;
  AlphaAnimation hideAnimation = null;

  /**
   * Fades the list in over 200 ms. It does nothing while delayed text is pending or while the list
   * is already visible. Clicks on the list are off during the fade; at the end, phones hide the
   * mask and the panel shows only when inputText is empty.
   */
  private void showSuggestions()
  {
    if (isPosting)
    {
      return;
    }

    if (suggestionList == null || suggestionList.getVisibility() == View.VISIBLE)
    {
      return;
    }

    if (showAnimation != null)
    {
      showAnimation.cancel();
    }

    showAnimation = new AlphaAnimation(0, 1.0f);
    showAnimation.setDuration(200);
    showAnimation.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationEnd(Animation animation)
      {
        if (suggestionList != null)
        {
          suggestionList.setClickable(true);
        }

        if (maskView != null)
        {
          if (!DeviceUtils2.isTablet())
          {
            maskView.setVisibility(View.INVISIBLE);
          }
        }
        if (suggestionPanel != null)
        {
          suggestionPanel.setPanelVisible(StringUtils.isEmpty(inputText));
        }

        showAnimation = null;
      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }

      @Override
      public void onAnimationStart(Animation animation)
      {
        if (suggestionList != null)
        {
          suggestionList.setClickable(false);
        }
      }
    });

    suggestionList.setVisibility(View.VISIBLE);
    suggestionList.startAnimation(showAnimation);
  }

  /**
   * Outside edit mode this returns the current page URL. When that is empty and the clipboard
   * history has address text, it schedules fillTextDelayed and returns "", so the box starts empty
   * and is filled 350 ms later. In edit mode it always returns "".
   */
  private String resolveDefaultText()
  {
    String inputValue = "";

    if (!isEditMode())
    {
      inputValue = getPageUrl();

      if (StringUtils.isEmpty(inputValue))
      {
        String pendingUrl = BrowserEngine.getInstance().getClipboardHistory().getTextForAddressBar();

        if (StringUtils.isEmpty(pendingUrl) == false)
        {
          fillTextDelayed(pendingUrl);

          return "";
        }
      }
    }

    return inputValue;
  }

  /**
   * Reads addressText from the current tab's toolbar model and resolves it through the toolbar
   * manager, falling back to the raw text when resolution gives nothing. A missing tab manager or
   * tab leaves the result empty.
   */
  private String getPageUrl()
  {
    String inputValue = "";
    ToolbarModel model = null;
    String realUrl = "";

    if (BrowserEngine.getInstance().getTabManager() != null && BrowserEngine.getInstance().getTabManager().getCurrentTab() != null)
    {
      model = BrowserEngine.getInstance().getTabManager().getCurrentTab().getToolbarModel();
    }

    if (model != null)
    {
      realUrl = model.addressText;
      inputValue = BrowserEngine.getInstance().getToolbarManager().resolveUrl(realUrl);

      if (StringUtils.isEmpty(inputValue))
      {
        inputValue = realUrl;
      }
    }

    if (!TextUtils.isEmpty(inputValue))
    {
      if (inputValue.startsWith("qb://home") || UrlUtils.isDataBase64Url(inputValue))
      {
        inputValue = "";
      }
      else if (inputValue.startsWith("qb://ext/voice"))
      {
        inputValue = inputValue.replace("qb://ext/voice", "");
      }
    }

    return inputValue;
  }

  /**
   * Sets the box text first and then applies it: an empty result refreshes the list, a non-empty
   * one is stored as inputText. Input is enabled again 350 ms later through the handler.
   */
  void fillDefaultText()
  {
    String resolved = resolveDefaultText();

    addressBar.getEditText().setText(resolved);
    applyInputText(resolved);

    scheduleAddressBarRefresh(false);
  }

  /**
   * Type 0 records action 14 and dismisses; types 1 and 2 are turned into an item and opened; any
   * other type is ignored.
   */
  @Override
  public void onInputAction(int type)
  {
    if (type == 0)
    {
      StatCollector.getInstance().recordAction(14);
      dismissInput(false);
    }
    else if (type == 2 || type == 1)
    {
      openSuggestion(createSuggestionItem(type));

      StatCollector.getInstance().recordAction(2);
    }
  }

  /**
   * Decides between opening a URL and running a search for one item. Each early return for a null
   * item or empty text also skips the delayed dismissal at the end.
   */
  void openSuggestion(SearchSuggestion item)
  {
    if (item == null)
    {
      return;
    }
    else if (item.kind == 6)
    {
      StatManager3.getInstance().reportBehaviorOnce("ADHZ1");
    }

    // Association words open their trimmed url directly, with fromWhere 35 in edit mode and 21
    // otherwise; search history is added only when suggestions are disabled in the settings.
    if (item.isAssociationWord())
    {

      if (TextUtils.isEmpty(item.url) == false)
      {
        item.url = item.url.trim();
      }

      if (TextUtils.isEmpty(item.url))
      {
        return;
      }

      int fromWhere = isEditMode() ? 35 : 21;

      openUrl(item.url, (byte) fromWhere);

      if (BrowserEngine.getInstance().getSettings().isSuggestionEnabled() == false)
      {
        BrowserEngine.getInstance().getBookmarkHelper().addSearchHistory(item.toSearchInfo());
      }

      SearchEngineManager2.noop();
    }
    else
    {
      // Removable items are judged by their title, all others by their url.
      String trimmed = item.isRemovable() ? item.title : item.url;

      if (TextUtils.isEmpty(trimmed) == false)
      {
        trimmed = trimmed.trim();
      }

      if (TextUtils.isEmpty(trimmed))
      {
        return;
      }

      trimmed = trimmed.trim();

      String normalized = trimmed.replace("。", "."); // Chinese dot to Ascii dot

      String converted = UrlUtils2.normalizeUrl(normalized);

      boolean bIsUrl = false;

      // input classified as 2, or a removable item, is only opened as a url when it looks like a domain or ip
      boolean isSearchInput = SearchButtonView.classifyInput(trimmed) == 2 || item.isRemovable();

      if (isSearchInput == false && converted != null && !converted.startsWith("#"))
      {
        bIsUrl = true;
      }

      // Search-classified or removable text can still open as a URL when it looks like a domain or
      // an IP address.
      if (!bIsUrl && (UrlUtils2.isDomainLike(trimmed) || UrlUtils2.isIpLike(trimmed)))
      {
        bIsUrl = true;
      }

      if (bIsUrl)
      {
        // Kind 10, or a URL without a special scheme, is marked and opened with fromWhere 14 for
        // kind 10 and 4 otherwise; special-scheme URLs are first recorded as a search entry and
        // then opened with 4.
        if (item.kind == 10 || !UrlUtils2.isSpecialScheme(converted))
        {
          EngineConfig.getInstance().markUrl(normalized);
          openUrl(normalized, item.kind == 10 ? (byte) 14 : (byte) 4);
        }
        else
        {
          BrowserEngine.getInstance().getBookmarkHelper().addSearchEntry(defaultSource, normalized);
          openUrl(normalized, (byte) 4);
        }

      }
      else
      {
        // Search origin is 40 for kind 10, 24 in edit mode and 8 otherwise; e.g. a kind 0 item
        // outside edit mode searches with 8, and openType is always 33.
        int fromWhere = item.kind == 10 ? 40 : isEditMode() ? 24 : 8;

        search(trimmed, (byte) fromWhere, 33,
            BrowserEngine.getInstance().getSettings().isSuggestionEnabled());
      }

      if (!isFirstInput)
      {
        StatManager3.getInstance().reportBehaviorOnce("N25");
      }
    }

    // The delayed message reaches dismissInput(true) on the main thread, so the list hides
    // instantly in search modes.
    handler.sendEmptyMessageDelayed(MSG_DISMISS_WINDOW, 250);
  }

  public void addInputWindowListener(InputWindowListener l)
  {
    listeners.add(l);
  }

  /**
   * Stores the text before querying, because refreshSuggestionList reads inputText when the
   * provider reports back.
   */
  @Override
  public void onTextSubmitted(String text)
  {
    inputText = text;

    suggestProvider.onQueryChanged(text);
  }

  protected void openUrl(String url, byte fromWhere)
  {
    if (isSearchMode())
    {
      if (fromWhere == 35 || fromWhere == 21)
      {
        reportHomepageStat();
      }

      BrowserEngine.getInstance().getTabManager().openUrl(url, fromWhere);
    }
    else
    {
      if (!TextUtils.isEmpty(UrlUtils.getSchema(url)) && UrlUtils.getSchema(url).equals("mttlightapp://"))
      {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent();
        intent.setData(uri);
        intent.setClass(context, DispatcherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
      else
      {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent("com.android.browserirob.action.VIEW_IN_VALID_WND", uri);
        intent.setClass(context, MainActivity.class);

        // self_request is true when there is no launch intent or its KEY_PID is empty; otherwise
        // it is false and KEY_PID is copied over.
        if (launchIntent == null || TextUtils.isEmpty(launchIntent.getStringExtra("KEY_PID")))
        {
          intent.putExtra("self_request", true);
        }
        else
        {
          intent.putExtra("self_request", false);
          Bundle bundle = new Bundle();
          bundle.putString("KEY_PID", launchIntent.getStringExtra("KEY_PID"));
          intent.putExtras(bundle);
        }

        // A fromWhere extra on the launch intent takes precedence, and the argument serves only as
        // the getByteExtra default.
        if (launchIntent != null && launchIntent.hasExtra("fromWhere"))
        {
          intent.putExtra("fromWhere", launchIntent.getByteExtra("fromWhere", fromWhere));
        }
        else
        {
          intent.putExtra("fromWhere", fromWhere);
        }
        intent.putExtra("login_type", 10);

        // NEW_TASK lets startActivity work even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    }
  }

  /**
   * Mirrors openUrl: search modes search in place and report the homepage stat, while other modes
   * send a SEARCH Intent carrying the query under the key "quary" plus the same launch extras.
   */
  protected void search(String query, byte fromWhere, int openType, boolean useTrans)
  {
    if (isSearchMode())
    {
      BrowserEngine.getInstance().openSearch(query, fromWhere, openType, useTrans);

      reportHomepageStat();
    }
    else
    {
      Intent intent = new Intent("com.android.browserirob.action.SEARCH");
      intent.putExtra("quary", query);
      intent.setClass(context, MainActivity.class);

      if (launchIntent == null || TextUtils.isEmpty(launchIntent.getStringExtra("KEY_PID")))
      {
        intent.putExtra("self_request", true);
      }
      else
      {
        intent.putExtra("self_request", false);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PID", launchIntent.getStringExtra("KEY_PID"));
        intent.putExtras(bundle);
      }

      if (launchIntent != null && launchIntent.hasExtra("fromWhere"))
      {
        intent.putExtra("fromWhere", launchIntent.getByteExtra("fromWhere", fromWhere));
      }
      else
      {
        intent.putExtra("fromWhere", fromWhere);
      }

      intent.putExtra("login_type", 10);

      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);

      // The launch source is reported as notification, widget or desktop shortcut; the shortcut
      // check runs on its own, so it can fire alongside either of the other two.
      if (launchIntent != null && "notification".equals(launchIntent.getStringExtra("KEY_PID")))
      {
        StatManager3.getInstance().reportBehaviorOnce("N450");
      }
      else if (launchIntent != null && "widget".equals(launchIntent.getStringExtra("KEY_PID")))
      {
        StatManager3.getInstance().reportBehaviorOnce("AINW1"); // 统计Widget
      }
      if (launchIntent != null && launchIntent.hasExtra("shortcut_type"))
      {
        StatManager3.getInstance().reportBehaviorOnce("H71"); // 统计桌面快捷方式
      }
    }
  }

  private static final int MSG_ENABLE_ADDRESSBAR = 0;
  private static final int MSG_REFRESH_SUGGESTIONS = 1;
  private static final int MSG_DISMISS_WINDOW = 2;

  /**
   * Bound to the main looper, so the work these messages trigger always runs on the UI thread,
   * whatever thread posts them.
   */
  Handler handler = new Handler(Looper.getMainLooper())
  {
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case MSG_ENABLE_ADDRESSBAR:
        {
          // arg1 1 enables input and 0 disables it; see scheduleAddressBarRefresh.
          addressBar.setInputEnabled(msg.arg1 == 1);
        }
          break;
        case MSG_REFRESH_SUGGESTIONS:
        {
          refreshSuggestionList(true);
        }
          break;
        case MSG_DISMISS_WINDOW:
        {
          dismissInput(true);
        }
          break;
      }
    }
  };

  private boolean historyEnabled = false;
  private AppSuggestionProvider historyManager = null;

  /**
   * Creates the app provider and loads apps only the first time history is enabled; turning
   * history off keeps the provider, but refreshSuggestionList then skips it.
   */
  public void setHistoryEnabled(boolean b)
  {
    historyEnabled = b;
    if (historyEnabled && historyManager == null)
    {
      historyManager = new AppSuggestionProvider(this.context);
      historyManager.loadApps();
    }
  }

  /**
   * Animates in only when there is no page URL to show (always the case in edit mode) and canShow
   * is true; otherwise it fills the default text at once. Both paths end in fillDefaultText.
   */
  public void updateInputState(boolean canShow, boolean slide)
  {
    String pageUrl = !isEditMode() ? getPageUrl() : "";

    if (StringUtils.isEmpty(pageUrl) && canShow)
    {
      showWithAnimation(slide);
    }
    else
    {
      fillDefaultText();
    }

    if (isEditMode())
    {
      SearchEngineManager2.noop();
    }
  }

  /**
   * Type 2 gives a kind 3 item with only its title set; any other type gives kind 0 with both
   * title and url, e.g. "abc" as type 1 becomes title "abc", url "abc".
   */
  public SearchSuggestion createSuggestionItem(int type)
  {
    SearchSuggestion item = null;

    if (type == 2)
    {
      item = new SearchSuggestion();
      item.title = inputText;
      item.kind = 3;
    }
    else
    {
      item = new SearchSuggestion();
      item.title = inputText;
      item.url = inputText;
      item.kind = 0;
    }

    return item;
  }

  @Override
  public void onSuggestionsReady()
  {
    handler.sendEmptyMessage(MSG_REFRESH_SUGGESTIONS);
  }

  /**
   * Empty inputText triggers a list refresh; non-empty text is simply stored again.
   */
  public void reapplyInputText()
  {
    applyInputText(inputText);
  }

  /**
   * Empty text never overwrites inputText, so the refresh it triggers still queries the previous
   * inputText.
   */
  void applyInputText(String text)
  {
    if (StringUtils.isEmpty(text))
    {
      refreshSuggestionList(true);
    }
    else
    {
      inputText = text;
    }
  }

  /**
   * Builds the shown items from matching apps first, then the provider results; the app count goes
   * to the adapter so it can tell the two groups apart.
   */
  void refreshSuggestionList(boolean forceUpdate)
  {
    if (suggestionList == null)
    {
      return;
    }

    ArrayList<SearchSuggestion> list;
    if (DeviceUtils2.isTablet())
    {
      list = suggestProvider.query(inputText, true);
    }
    else
    {
      list = suggestProvider.query(inputText, false);
    }

    ArrayList<SearchSuggestion> items = new ArrayList<SearchSuggestion>();
    ArrayList<SearchSuggestion> apps = null;

    String inputValue = "";

    if (addressBar.getEditText() != null)
    {
      inputValue = addressBar.getEditText().getText().toString();
    }

    boolean inputEmpty = StringUtils.isEmpty(inputValue) ? true : false;

    int count = 0;

    if (historyEnabled && historyManager != null)
    {
      apps = historyManager.searchApps(inputValue);

      if (apps != null)
      {
        items.addAll(apps);

        count = apps.size();
      }
    }

    int listCount = list != null ? list.size() : 0;

    // With an empty box the loop stops after index 7, so at most 8 provider results are added, and
    // fewer if some of those entries are null.
    for (int i = 0; i < listCount; i++)
    {
      SearchSuggestion suggest = list.get(i);

      if (suggest == null)
      {
        continue;
      }

      items.add(suggest);

      if (inputEmpty && i == 7)
      {
        break;
      }
    }

    // Forcing applies only on tablets, with an empty box and at least one provider result.
    boolean isForced = (inputEmpty && listCount > 0 && DeviceUtils2.isTablet()) ? true : false;

    suggestionList.scrollToPosition(0);
    suggestionAdapter.setItems(items, count, isForced);

    // Visibility depends only on provider results: apps alone fill the adapter but do not show the
    // list.
    if (listCount > 0)
    {
      showSuggestions();
    }
    else
    {
      // With forceUpdate and no results, a non-empty box shows the mask and the list fades out;
      // without forceUpdate only the panel is updated.
      if (forceUpdate)
      {
        if (!inputEmpty)
        {
          maskView.setVisibility(View.VISIBLE);
        }

        hideSuggestions(true);

        if (suggestionPanel != null)
        {
          suggestionPanel.setPanelVisible(StringUtils.isEmpty(inputText));
        }
      }
      else
      {
        if (suggestionPanel != null)
        {
          suggestionPanel.setPanelVisible(StringUtils.isEmpty(inputText));
        }
      }
    }
  }

  void resetSuggestions()
  {
    suggestProvider.reset();
  }

  /**
   * A delayed value of true disables input and false enables it; either way the message lands
   * after 350 ms.
   */
  public void scheduleAddressBarRefresh(boolean delayed)
  {
    Message msg = new Message();
    msg.what = MSG_ENABLE_ADDRESSBAR;
    msg.arg1 = delayed ? 0 : 1;

    handler.sendMessageDelayed(msg, 350);
  }

  /**
   * Clears the box; called on dismissal and on every list touch.
   */
  void checkPress()
  {
    if (addressBar != null && addressBar.getEditText() != null)
    {
      addressBar.getEditText().setText("");
    }
  }

  /**
   * Clears the text and cancels pending queries, then hides the list: instantly when slid in
   * search mode, with a fade otherwise. Stop is sent before dismiss because notifyWindowDismissed
   * clears the listeners.
   */
  public void dismissInput(boolean slid)
  {
    checkPress();

    if (suggestProvider != null)
    {
      suggestProvider.cancel();
    }

    if (slid && isSearchMode())
    {
      hideSuggestions(false);

      notifyWindowStop();

      notifyWindowDismissed();
    }
    else
    {
      hideSuggestions(true);

      notifyWindowStop();

      notifyWindowDismissed();
    }
  }

  /**
   * Menu and back presses go straight to onKeyDown so this view handles them before its children;
   * any exception from normal dispatch is swallowed and reported as not handled.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    if (event.getAction() == KeyEvent.ACTION_DOWN)
    {
      int keyCode = event.getKeyCode();

      switch (keyCode)
      {
        case KeyEvent.KEYCODE_MENU:
          return onKeyDown(event.getKeyCode(), event);

        case KeyEvent.KEYCODE_BACK:
          return onKeyDown(event.getKeyCode(), event);
      }

    }
    try
    {
      return super.dispatchKeyEvent(event);
    }
    catch (Exception e)
    {
      return false;
    }
  }

  @Override
  public void onClick(View view)
  {
    if (view == maskView)
    {
      dismissInput(false);
    }
  }

  /**
   * Menu is consumed without any action, back dismisses the window, and all other keys fall
   * through to super.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_MENU:
        break;
      case KeyEvent.KEYCODE_BACK:
        dismissInput(false);
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  /**
   * On enter or d-pad center a non-empty box is classified and opened and an empty box dismisses;
   * super's result is returned in every case.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
      {
        String value = addressBar.getEditText().getText().toString();

        if (!StringUtils.isEmpty(value))
        {
          int type = SearchButtonView.classifyInput(value);

          openSuggestion(createSuggestionItem(type));

          StatCollector.getInstance().recordAction(2);
        }
        else
        {
          StatCollector.getInstance().recordAction(14);

          dismissInput(false);
        }
      }
        break;
    }

    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onTouchDown()
  {
    checkPress();
  }

  /**
   * Does nothing unless the list is visible. A fade turns clicks off as it starts and hides the
   * list when it ends; without a fade the list is hidden at once.
   */
  void hideSuggestions(boolean fade)
  {
    if (suggestionList != null && suggestionList.getVisibility() == View.VISIBLE)
    {
      if (fade)
      {
        if (hideAnimation != null)
        {
          hideAnimation.cancel();
        }

        hideAnimation = new AlphaAnimation(1.0f, 0);
        hideAnimation.setDuration(200);
        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
          @Override
          public void onAnimationEnd(Animation animation)
          {
            if (suggestionList != null)
            {
              suggestionList.setVisibility(View.INVISIBLE);
            }

            hideAnimation = null;
          }

          @Override
          public void onAnimationRepeat(Animation animation)
          {
          }

          @Override
          public void onAnimationStart(Animation animation)
          {
            if (suggestionList != null)
            {
              suggestionList.setClickable(false);
            }
          }
        });
        suggestionList.startAnimation(hideAnimation);
      }
      else
      {
        suggestionList.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Modes 0 and 1 act in place; mode 1 is also edit mode.
   */
  boolean isSearchMode()
  {
    return inputMode == 1 || inputMode == 0;
  }

  /**
   * Listeners are cleared after the loop, so each one is told of a dismissal at most once.
   */
  public void notifyWindowDismissed()
  {
    for (InputWindowListener l : listeners)
    {
      if (l != null)
      {
        l.onInputWindowDismiss(this);
      }
    }

    listeners.clear();
  }

  public void notifyWindowStop()
  {
    for (InputWindowListener l : listeners)
    {
      if (l != null)
      {
        l.onInputWindowStop(this);
      }
    }
  }

  public boolean isFullScreen()
  {
    return false;
  }

  public boolean isPanelVisible()
  {
    return false;
  }

  public boolean isEditMode()
  {
    return inputMode != 0;
  }

  /**
   * Handles taps on suggestion rows: content taps fill, launch or open the item, and action taps
   * mostly copy text into the bar.
   */
  public class SuggestionClickHandler implements SuggestionItemView.ItemActionListener
  {
    @Override
    public void onContentClick(SuggestionItemView view)
    {

      if (view == null || addressBar == null || addressBar.getEditText() == null)
      {
        return;
      }

      int kind = view.item.kind;

      String value = view.item.url;

      // Kinds 1 and 8 only copy the url into the box; kind 11 with an intent launches it and sends
      // stop without dismissing; every other kind goes through openSuggestion.
      if (kind == 1)
      {
        addressBar.getEditText().setText(value);
      }
      else if (kind == 8)
      {
        addressBar.getEditText().setText(value);
      }
      else if (kind == 11 && view.item.intent != null)
      {
        context.startActivity(view.item.intent);
        notifyWindowStop();
      }
      else
      {
        openSuggestion(view.item);
      }

      String statId = "";

      // Kinds 2, 6, 8 and 9 report N32, kinds 3 and 7 report N37, and displayType 2 overrides both
      // with N41; any other kind reports an empty id.
      switch (view.item.kind)
      {
        case 2:
        case 6:
        case 8:
        case 9:
          statId = "N32";
          break;
        case 3:
        case 7:
          statId = "N37";
          break;
        default:
          break;
      }

      if (view.item != null && view.item.displayType == 2)
      {
        statId = "N41";
      }

      StatManager3.getInstance().reportBehaviorOnce(statId);
    }

    @Override
    public void onActionClick(SuggestionItemView view)
    {
      if (view == null || addressBar.getEditText() == null)
      {
        return;
      }

      int kind = view.item.kind;

      // score acts as the collation type: -1 with a url copies the url, a positive score with a
      // url opens the item, and anything else copies the title.
      int collationType = view.item.score;

      String title = view.item.title;
      String url = view.item.url;

      if (kind == 3)
      {
        addressBar.setInputText(title);
        StatManager3.getInstance().reportBehaviorOnce("N35");
      }
      else if (kind == 7 || kind == 2)
      {
        if (collationType == -1 && !TextUtils.isEmpty(url))
        {
          addressBar.setInputText(url);
          StatManager3.getInstance().reportBehaviorOnce("N35");
        }
        else if (collationType > 0 && !(StringUtils.isEmpty(view.item.url)))
        {
          openSuggestion(view.item);
        }
        else
        {
          addressBar.setInputText(title);
          StatManager3.getInstance().reportBehaviorOnce("N35");
        }
      }
      else if (kind == 11 && view.item.intent != null)
      {
        context.startActivity(view.item.intent);
        notifyWindowStop();
      }
      else
      {
        addressBar.setInputText(url);
        StatManager3.getInstance().reportBehaviorOnce("N35");
      }
    }
  }

  // 搜索框窗口消失之后的回调函数
  public static interface InputWindowListener
  {
    /**
     * Called once per dismissal, before the listener list is cleared.
     */
    void onInputWindowDismiss(AddressBarInputView window);

    /**
     * Called on every dismissal, and also when a kind 11 suggestion launches its intent.
     */
    void onInputWindowStop(AddressBarInputView window);
  }

  /**
   * Home pages with preferred height 0 report H59 at index 0 and H60 at other indexes; a home page
   * with a non-zero height reports nothing, and any other page reports H61.
   */
  protected void reportHomepageStat()
  {
    BrowserPage page = BrowserEngine.getInstance().getCurrentPage();

    if (page instanceof HomePageBase)
    {
      if (((HomePageBase) page).getPreferredHeight() == 0)
      {
        if (((HomePageView) page).getCurrentIndex() == 0)
        {
          StatManager3.getInstance().reportBehaviorOnce("H59");
        }
        else
        {
          StatManager3.getInstance().reportBehaviorOnce("H60");
        }
      }
    }
    else
    {
      StatManager3.getInstance().reportBehaviorOnce("H61");
    }

  }
}
