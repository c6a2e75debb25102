/*
 * Builds a security page that shows either an animated shield with a checklist and usage counts,
 * or a card describing the security level of a page or download. A button at the bottom shows the
 * protection state reported by SecurityHelper. The constructor reads the Bundle and posts numbered
 * messages to the handler, and each message runs one method, so the UI steps run in posting order
 * once construction returns. For a page at levels 1 to 3, a loading view is shown and
 * requestSecurityInfo asks the security manager, which answers through onSecurityInfoUpdated. The
 * shield animation chains messages 9, 10, 11 and 12, each step posting the next.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.security.SafetySettingManager;
import com.tencent.mtt.browser.security.SecurityHelper;
import com.tencent.mtt.browser.security.SecurityRecord;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RefreshFooterView;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class SafetyShieldPage extends SettingsPanelBase implements View.OnClickListener, SecurityRecord.SecurityCheckCallback, SafetySettingManager.SafetyStateListener
{
  public static final String TAG = SafetyShieldPage.class.getSimpleName();
  /**
   * Entry mode: 40 by default, and 41 or 42 when the Bundle supplies it; it chooses which card or
   * shield rows are built.
   */
  int enterType;
  RefreshFooterView loadingView;
  /**
   * Set only in entry mode 41 for levels 0 to 3; it is the address checked by requestSecurityInfo
   * and the title of the warning card.
   */
  String url;
  SettingItemView actionButton;
  LinearLayout errorView;
  SafetyShieldView shieldView;
  /**
   * One fade-in animator per checklist row, built by addChecklist and started together by
   * startItemAnimations; each animator's own start delay staggers them.
   */
  ViewPropertyAnimatorWrapper[] itemAnimators;
  /**
   * Last protection state written to the action button; null until updateSecurityState first runs
   * with a button present.
   */
  SecurityHelper.PimSecureState securityState;
  // All UI updates are posted here so that they run on the main thread
  Handler handler = new Handler()
  {
    // Dispatches each message code to one page method; codes 0 to 12 are the only ones the page
    // posts.
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 0:
        SafetyShieldPage.this.requestSecurityInfo();
        break;
      case 1:
        SafetyShieldPage.this.showLoading();
        break;
      case 2:
        SafetyShieldPage.this.showErrorView();
        break;
      case 3:
        SafetyShieldPage.this.hideLoading();
        break;
      case 4:
        SafetyShieldPage.this.hideErrorView();
        break;
      case 5:
        SafetyShieldPage.this.showShield();
        break;
      case 6:
        SafetyShieldPage.this.showEmptyHint();
        break;
      case 7:
        // A null object is let through on purpose so that showSecurityInfo can show the error
        // view; any other object type is ignored.
        if ((msg.obj == null) || (msg.obj instanceof com.tencent.mtt.browser.security.SecurityInfo))
          SafetyShieldPage.this.showSecurityInfo((com.tencent.mtt.browser.security.SecurityInfo)msg.obj);
        break;
      case 8:
        if ((msg.obj instanceof String[]))
        {
          // Only a four-element array is used; the first element must be numeric, otherwise
          // Integer.valueOf throws inside the handler.
          String[] parts = (String[])msg.obj;
          if ((parts != null) && (parts.length == 4))
            SafetyShieldPage.this.addDangerCard(Integer.valueOf(parts[0]).intValue(), parts[1], parts[2], parts[3]);
        }
        break;
      case 9:
        SafetyShieldPage.this.onShieldReady();
        break;
      case 10:
        SafetyShieldPage.this.startItemAnimations();
        break;
      case 11:
        SafetyShieldPage.this.finishShieldAnimation();
        break;
      case 12:
        SafetyShieldPage.this.showResultState();
        break;
      default:
        break;
      }
    }
  };

  /**
   * Argument parsing posts messages and does not touch views directly, so the page finishes
   * construction before any card or shield is added.
   */
  public SafetyShieldPage(Context context, Bundle bundle)
  {
    super(context);
    parseArguments(bundle);
    SafetySettingManager.getInstance().addStateListener(this);
  }

  @Override
  public void onPimInstalled()
  {
    updateSecurityState();
  }

  void addWarningCard(int level, String title, String desc, String detail)
  {
    SkinLinearLayout card = createCardLayout();
    card.addView(new SafetyUrlInfoView(getContext(), level, title, desc, detail));
    addView(card);
    addActionButton();
    updateSecurityState();
  }

  public void parseArguments(Bundle bundle)
  {
    // With a null Bundle, or an enterType of 0, the else branch posts message 5 and the page opens
    // on the shield in mode 40.
    this.enterType = 40;
    if ((bundle != null) && (bundle.getInt("enterType") != 0))
    {
      this.enterType = bundle.getInt("enterType");
      if (this.enterType == 41)
      {
        // Page mode: levels -1 and 4 show the shield, level 0 shows the empty hint card, and
        // levels 1 to 3 show loading and then request a check for the url.
        switch (bundle.getInt("securityLevel"))
        {
        case -1:
        case 4:
          this.handler.sendEmptyMessage(5);
          break;
        case 0:
          this.url = bundle.getString("url");
          this.handler.sendEmptyMessage(6);
          break;
        case 1:
        case 2:
        case 3:
          this.url = bundle.getString("url");
          // Loading is posted before the request, so the spinner is in place before any result
          // message can be queued.
          this.handler.sendEmptyMessage(1);
          this.handler.sendEmptyMessage(0);
          break;
        default:
          break;
        }
      }
      else if (this.enterType == 42)
      {
        // Download mode: levels 0, 2 and 3 build a danger card from the Bundle texts, and level 1
        // shows the shield; other levels add nothing.
        int level = bundle.getInt("securityLevel");
        switch (level)
        {
        case 0:
        case 2:
        case 3:
        {
          String advice = bundle.getString("advice");
          String detailTitle = bundle.getString("detailTitle");
          String detailDesc = bundle.getString("detailDesc");
          // Message 8 expects exactly four strings with the level first; String.valueOf(level) keeps
          // that element parseable by Integer.valueOf in the handler.
          this.handler.obtainMessage(8, new String[] { String.valueOf(level), advice, detailTitle, detailDesc }).sendToTarget();
          break;
        }
        case 1:
          this.handler.sendEmptyMessage(5);
          break;
        default:
          break;
        }
      }
    }
    else
      this.handler.sendEmptyMessage(5);
  }

  /**
   * Maps a check result to a view; a null result means the check failed and shows the error view
   * instead of a card.
   */
  void showSecurityInfo(com.tencent.mtt.browser.security.SecurityInfo securityInfo)
  {
    if (securityInfo != null)
    {
      int level = securityInfo.level;
      switch (level)
      {
      case -1:
      case 4:
        showShield();
        break;
      case 0:
        showEmptyHint();
        break;
      case 1:
      case 2:
      case 3:
      {
        String type = securityInfo.type;
        String desc = null;
        if (securityInfo.detailDesc != null)
        {
          try
          {
            // detailDesc holds bytes, so they are decoded as UTF-8 before use as the card's detail
            // text.
            desc = new String(securityInfo.detailDesc, "UTF-8");
          }
          catch (UnsupportedEncodingException e)
          {
            // the card is shown without the description
          }
        }
        addWarningCard(level, this.url, type, desc);
        break;
      }
      default:
        break;
      }
    }
    else
      showErrorView();
  }

  @Override
  public void onSecurityInfoUpdated(com.tencent.mtt.browser.security.SecurityInfo securityInfo, boolean checked)
  {
    this.handler.sendEmptyMessage(3);
    this.handler.sendEmptyMessage(4);
    this.handler.obtainMessage(7, securityInfo).sendToTarget();
  }

  @Override
  public void onPimRemoved()
  {
    updateSecurityState();
  }

  /**
   * Same sequence as addWarningCard but with a level view; addActionButton adds the button only on
   * the first card, and updateSecurityState then fills in its description.
   */
  void addDangerCard(int level, String title, String desc, String detail)
  {
    SkinLinearLayout card = createCardLayout();
    card.addView(new SafetyLevelInfoView(getContext(), level, title, desc, detail));
    addView(card);
    addActionButton();
    updateSecurityState();
  }

  void showShield()
  {
    // The shield and its checklist are built only when SecurityHelper.isDangerLevel accepts
    // enterType; otherwise the call adds nothing.
    if (SecurityHelper.isDangerLevel(this.enterType))
    {
      this.shieldView = new SafetyShieldView(getContext(), "setting_safety_shield_green_bg");
      this.shieldView.showScanning();
      addView(this.shieldView);
      // addChecklist must run before message 9, because message 9 triggers message 10, and message 10
      // walks the itemAnimators array that addChecklist creates.
      addChecklist();
      addActionButton();
      updateSecurityState();
      this.handler.sendEmptyMessage(9);
    }
  }

  /**
   * Builds a bordered box with one row per label from the string array; when the array is empty,
   * no box is added.
   */
  void addChecklist()
  {
    String[] labels = ResourceHelper.getStringArray(R.array.af);
    if (labels.length > 0)
    {
      int padding = ResourceHelper.getDimensionPixelSize(R.dimen.oo);
      int itemArea = ResourceHelper.getDimensionPixelSize(R.dimen.om);
      SkinLinearLayout box = new SkinLinearLayout(getContext());
      // The box height is the item area plus the padding on both top and bottom.
      LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(-1, itemArea + (padding << 1));
      // itemHeight and sectionSpacing come from the base class, so the box lines up with the other
      // setting items.
      boxParams.setMargins(this.itemHeight, this.sectionSpacing, this.itemHeight, 0);
      box.setLayoutParams(boxParams);
      box.setOrientation(1);
      box.setGravity(16);
      box.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
      this.itemAnimators = new ViewPropertyAnimatorWrapper[labels.length];
      // Each row gets an equal share of the item area, rounded down. For example, itemArea = 300 with 4
      // rows gives rowHeight = 75.
      int rowHeight = itemArea / labels.length;
      long startDelay = 0L;
      // each item's icon fades in after the previous one, with a random duration
      for (int m = 0; m < labels.length; m++)
      {
        ItemView item = new ItemView(getContext(), labels[m], rowHeight);
        ViewAlphaHelper.setAlpha(item.icon, 0.0F);
        box.addView(item);
        // Each duration is between 250 and 500 ms. For example, durations 300 and 400 give start
        // delays 0 and 300, so the second row ends at 700 ms.
        long duration = (long)(250.0D + 250.0D * Math.random());
        this.itemAnimators[m] = ViewPropertyAnimatorWrapper.from(item.icon).alpha(1.0F).setStartDelay(startDelay).setDuration(duration);
        startDelay += duration;
      }
      // Start delays add up, so the last row finishes last; its end action posts message 11 to
      // stop the scan and show the result.
      this.itemAnimators[(-1 + labels.length)].withEndAction(new Runnable()
      {
        @Override
        public void run()
        {
          SafetyShieldPage.this.handler.sendEmptyMessage(11);
        }
      });
      addView(box);
    }
  }

  /**
   * Reuses one loading view across calls; state 0 is passed to RefreshFooterView before the view
   * is added to the page.
   */
  void showLoading()
  {
    if (this.loadingView == null)
    {
      this.loadingView = new RefreshFooterView(getContext(), LoadingView.LoadingViewMode.ImageLeftTextRight, false);
      this.loadingView.setText("正在加载...");
    }
    this.loadingView.setState(0);
    addView(this.loadingView);
  }

  void showErrorView()
  {
    // The view is added only when it is missing or not VISIBLE (0); this prevents a second add
    // while it is already on screen.
    if ((this.errorView == null) || (this.errorView.getVisibility() != 0))
    {
      if (this.errorView == null)
        this.errorView = createErrorLayout();
      this.errorView.setVisibility(0);
      addView(this.errorView);
    }
  }

  /**
   * Builds a vertical, centered column with a network error icon, a hint text and a retry button.
   */
  LinearLayout createErrorLayout()
  {
    LinearLayout layout = new LinearLayout(getContext());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
    layoutParams.gravity = 17;
    layout.setLayoutParams(layoutParams);
    layout.setOrientation(1);
    QBImageView2 icon = new QBImageView2(getContext());
    int iconWidth = ResourceHelper.getDimensionPixelSize(R.dimen.uh);
    int iconHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ug);
    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
    iconParams.gravity = 1;
    icon.setLayoutParams(iconParams);
    icon.setBackgroundNormalIds("theme_erroricon_network", ViewBackgroundHelper.NONE);
    icon.setClickable(false);
    layout.addView(icon);
    ThemeTextView hintText = new ThemeTextView(getContext());
    LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-2, -2);
    hintParams.gravity = 1;
    hintText.setLayoutParams(hintParams);
    hintText.setGravity(17);
    hintText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hl));
    hintText.setTextColorKey("read_error_hint_text");
    hintText.setText(ResourceHelper.getStringById(R.string.a9s));
    layout.addView(hintText);
    ThemeTextView retryButton = new ThemeTextView(getContext());
    LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(-2, -2);
    retryParams.gravity = 1;
    retryParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.uj);
    retryButton.setLayoutParams(retryParams);
    retryButton.setGravity(17);
    retryButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hh));
    retryButton.setBackgroundNormalPressIds("imageviewer_error_button_normal", ViewBackgroundHelper.NONE, "imageviewer_error_button_pressed", ViewBackgroundHelper.NONE);
    retryButton.setText(ResourceHelper.getStringById(R.string.a1s));
    retryButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Retry only re-sends the check request; the error view stays until onSecurityInfoUpdated
        // posts message 4.
        SafetyShieldPage.this.handler.sendEmptyMessage(0);
      }
    });
    layout.addView(retryButton);
    return layout;
  }

  /**
   * A level-0 card with the url as title, the hint string as description and no detail.
   */
  void showEmptyHint()
  {
    String hint = ResourceHelper.getStringById(R.string.a9r);
    addWarningCard(0, this.url, hint, null);
  }

  /**
   * Full width and wrap-content height, with equal left and right margins and a top margin between
   * stacked cards.
   */
  SkinLinearLayout createCardLayout()
  {
    SkinLinearLayout card = new SkinLinearLayout(getContext());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
    layoutParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mu);
    layoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ms);
    layoutParams.rightMargin = layoutParams.leftMargin;
    card.setLayoutParams(layoutParams);
    card.setNormalImages("theme_item_bg_normal", ViewBackgroundHelper.NONE);
    card.setOrientation(1);
    return card;
  }

  /**
   * Creates the button once; id 30 is the id that onClick handles, and later calls do nothing.
   */
  void addActionButton()
  {
    if (this.actionButton == null)
    {
      SkinLinearLayout itemLayout = createItemLayout(1);
      this.actionButton = new SettingItemView(getContext(), 103);
      this.actionButton.setId(30);
      this.actionButton.setOnClickListener(this);
      this.actionButton.setTitle(ResourceHelper.getStringById(R.string.a9u));
      itemLayout.addView(this.actionButton);
      addView(itemLayout);
    }
  }

  @Override
  public void onCreate()
  {
    // The state is read here, but updateSecurityState does nothing until a card or shield has
    // added the button.
    super.onCreate();
    updateSecurityState();
    // The listener is registered at construction, creation and start, and removed on stop, so
    // install and remove events refresh the button only between start and stop.
    SafetySettingManager.getInstance().addStateListener(this);
  }

  @Override
  public void onStart()
  {
    super.onStart();
    SafetySettingManager.getInstance().addStateListener(this);
  }

  @Override
  public void onStop()
  {
    super.onStop();
    SafetySettingManager.getInstance().removeStateListener(this);
  }

  void hideLoading()
  {
    if (this.loadingView != null)
    {
      // Setting alpha to 0, GONE and removing the view together leave it ready to be shown again
      // by showLoading.
      ViewAlphaHelper.setAlpha(this.loadingView, 0.0F);
      this.loadingView.setVisibility(8);
      removeView(this.loadingView);
    }
  }

  @Override
  public void onClick(View view)
  {
    // lastClickTime belongs to the base class and is shared by all clicks on this page.
    long now = System.currentTimeMillis();
    // ignore clicks that follow the previous one within a second
    if (now - this.lastClickTime > 1000L)
    {
      this.lastClickTime = now;
      switch (view.getId())
      {
      case 30:
        StatManager3.getInstance().reportBehaviorOnce("H142");
        // H142 is reported on every accepted click; H140 is added when protection is not installed
        // or off, and H141 when it is on. With a null state, only H142 is reported.
        if ((this.securityState != SecurityHelper.PimSecureState.UNINSTALL) && (this.securityState != SecurityHelper.PimSecureState.INSTALL_OFF))
        {
          if (this.securityState == SecurityHelper.PimSecureState.INSTALL_ON)
            StatManager3.getInstance().reportBehaviorOnce("H141");
        }
        else
          StatManager3.getInstance().reportBehaviorOnce("H140");
        // Event 32 is passed to the base class dispatcher with no payload.
        dispatchItemEvent(32, null);
        break;
      default:
        break;
      }
    }
  }

  void hideErrorView()
  {
    if (this.errorView != null)
    {
      ViewAlphaHelper.setAlpha(this.errorView, 0.0F);
      this.errorView.setVisibility(8);
      removeView(this.errorView);
    }
  }

  /**
   * Refreshes the button description only when a button exists and the protection state has
   * changed; H139 is reported each time the state changes to not installed or off.
   */
  public void updateSecurityState()
  {
    if (this.actionButton != null)
    {
      SecurityHelper.PimSecureState state = SecurityHelper.getPimSecureState();
      if (state != this.securityState)
      {
        switch (SecurityHelper.getPimSecureState())
        {
        case INSTALL_ON:
          this.actionButton.setDescription(ResourceHelper.getStringById(R.string.a__));
          break;
        case UNINSTALL:
        case INSTALL_OFF:
          StatManager3.getInstance().reportBehaviorOnce("H139");
          this.actionButton.setDescription(ResourceHelper.getStringById(R.string.a_9));
          break;
        default:
          break;
        }
        // The state is stored even for cases with no branch, so the same state does not trigger
        // the switch again.
        this.securityState = state;
      }
    }
  }

  /**
   * Counts days from the later of a fixed calendar date and the recorded first use time, counting
   * the first day as 1.
   */
  public int getUsedDays()
  {
    Calendar calendar = Calendar.getInstance();
    calendar.set(2014, 8, 11);
    long since = calendar.getTimeInMillis();
    long firstUse = BrowserEngine.getInstance().getSettings().getFirstUseTime();
    if (firstUse >= since)
      since = firstUse;
    long now = System.currentTimeMillis();
    // Partial days round down before adding 1. For example, 36 hours elapsed gives 1 + 1 = 2; a
    // start time at or after now gives 1.
    if (now > since)
      return 1 + (int)((now - since) / 86400000L);
    return 1;
  }

  public void requestSecurityInfo()
  {
    // The page passes itself as the callback, so the result comes back through
    // onSecurityInfoUpdated and onLoadStart.
    BrowserEngine.getInstance().getSecurityManager().requestCheck(this.url, this);
  }

  /**
   * Starts the scan circle spinning, then posts message 10 so the checklist rows fade in while it
   * turns.
   */
  public void onShieldReady()
  {
    startRotation();
    this.handler.sendEmptyMessage(10);
  }

  @Override
  public void onLoadStart()
  {
    this.handler.sendEmptyMessage(3);
    this.handler.sendEmptyMessage(2);
  }

  public void startRotation()
  {
    if ((this.shieldView != null) && (this.shieldView.getScanCircle() != null))
    {
      // One full turn about the view's centre (pivot type 1 is relative to self, at 0.5), 700 ms
      // per turn, restarting without end at constant speed.
      RotateAnimation rotation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
      rotation.setDuration(700L);
      rotation.setRepeatMode(1);
      rotation.setRepeatCount(-1);
      rotation.setInterpolator(new LinearInterpolator());
      rotation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationEnd(Animation animation)
        {
          SafetyShieldPage.this.shieldView.removeScanCircle();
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
      this.shieldView.getScanCircle().startAnimation(rotation);
    }
  }

  public void startItemAnimations()
  {
    for (int i = 0; i < this.itemAnimators.length; i++)
      this.itemAnimators[i].start();
  }

  public void finishShieldAnimation()
  {
    if (this.shieldView != null)
    {
      // Stops the spin, fades the scan image over 400 ms and, 300 ms later, posts message 12 so
      // the result rows appear as the fade ends.
      if (this.shieldView.getScanCircle() != null)
        this.shieldView.getScanCircle().clearAnimation();
      this.shieldView.fadeOutScanImage(400);
      this.handler.sendEmptyMessageDelayed(12, 300L);
    }
  }

  /**
   * Sets the safe shield icon, then adds rows for the entry mode: days of use and unsafe page
   * count for 40, a page-safe line for 41, a download-safe line for 42.
   */
  public void showResultState()
  {
    if (this.shieldView != null)
    {
      this.shieldView.setIconImageAlpha("setting_safety_shield_safe", 0.0F);
      if (this.enterType == 40)
      {
        // usedDays starts at 1 and is replaced only by a positive getUsedDays result.
        int usedDays = 1;
        if (getUsedDays() > 0)
          usedDays = getUsedDays();
        this.shieldView.addCountDescription(SafetyShieldView.ShieldRow.USED_DAYS, usedDays, 0.0F);
        int unsafeCount = SafetySettingManager.getInstance().getUnsafePageCount();
        this.shieldView.addCountDescription(SafetyShieldView.ShieldRow.UNSAFE_SITE_COUNT, unsafeCount, 0.0F);
      }
      else if (this.enterType == 41)
        this.shieldView.addDescription(SafetyShieldView.ShieldRow.PAGE_SAFE_DESC, 0.0F);
      else if (this.enterType == 42)
        this.shieldView.addDescription(SafetyShieldView.ShieldRow.DOWNLOAD_SAFE_DESC, 0.0F);
      // Reveals the rows added above over 400 ms.
      this.shieldView.revealItems(400);
    }
  }

  /**
   * One row of the shield checklist: text on the left and an icon on the right, both centered
   * vertically. The icon's alpha starts at 0 and fades in through addChecklist.
   */
  class ItemView extends QBRelativeLayout
  {
    /**
     * Label text and row height are kept from the constructor for use in initViews.
     */
    String text;
    int height;
    ThemeTextView label;
    /**
     * The icon is public to the page, which sets its alpha to 0 and animates it in addChecklist.
     */
    QBImageView2 icon;

    public ItemView(Context context, String text, int height)
    {
      super(context);
      this.text = text;
      this.height = height;
      initViews();
    }

    private void initViews()
    {
      // Height is the share computed in addChecklist, so the rows fill the box exactly except for the
      // rounding remainder.
      setLayoutParams(new RelativeLayout.LayoutParams(-1, this.height));
      this.label = new ThemeTextView(getContext());
      RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-2, -2);
      labelParams.alignWithParent = true;
      // Rules 9 and 15 align the label to the parent's left edge and center it vertically.
      labelParams.addRule(9);
      labelParams.addRule(15);
      labelParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.n6);
      this.label.setLayoutParams(labelParams);
      this.label.setTextColorKey("theme_color_setting_item_text");
      this.label.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
      this.label.setText(this.text);
      addView(this.label);
      this.icon = new QBImageView2(getContext());
      RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.on), ResourceHelper.getDimensionPixelSize(R.dimen.on));
      iconParams.alignWithParent = true;
      // Rules 11 and 15 align the icon to the parent's right edge and center it vertically; its
      // margin mirrors the label's left margin.
      iconParams.addRule(11);
      iconParams.addRule(15);
      iconParams.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.n6);
      this.icon.setLayoutParams(iconParams);
      this.icon.setImageNormalIds("theme_item_selected_normal");
      this.icon.setUseMaskForNightMode(true);
      addView(this.icon);
    }
  }
}
