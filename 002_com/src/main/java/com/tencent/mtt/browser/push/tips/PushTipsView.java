/*
 * Shows a push tip as HTML in a BrowserWebView, either as a sliding banner at the bottom (top on
 * tablets) or, for style 1, as a centered panel over a dimming overlay. show() replaces the
 * tracked instance and loads the content; page-load progress posts message 1, which reveals the
 * view a second later. A timer (message 2) hides non-persistent tips, and every hide path ends
 * with message 3, which detaches the view and destroys the web view. Link clicks hide the tip and
 * run the linked actions 200 ms later. Shows, closes, timeouts and clicks are reported through
 * PushServiceClient.
 */
package com.tencent.mtt.browser.push.tips;

import MTT.ClickEvent;

import android.content.Context;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.Releasable;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.PageObserver;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.browser.urlhandler.UrlParser;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class PushTipsView extends FrameLayout
  implements View.OnClickListener, Releasable, PageObserver
{
  /**
   * The tip currently tracked; animateOut clears it only when it still points at that view.
   */
  private static PushTipsView instance;
  /**
   * Set only when the config is bound to a tab.
   */
  private int currentTabId;
  /**
   * Message 1 reveals, message 2 hides on timeout, message 3 tears down.
   */
  Handler handler = new TipsHandler();
  private QBImageView2 overlay;
  PushConfig data;
  private boolean nightMode;
  private QBImageView2 closeButton;
  private ImageView shadowView;
  /**
   * Zero on tablets or without a drawable; the web view's top margin and onMeasure both add it.
   */
  private int shadowHeight;
  /**
   * True from a successful bindContent until animateOut; animateIn does nothing while false.
   */
  private boolean shown;
  /**
   * Makes animateIn run once and tells animateOut whether there is anything to slide away.
   */
  private boolean revealed;
  BrowserWebView webView;

  public PushTipsView(Context context, PushConfig config)
  {
    super(context);
    this.data = config;
    // Tablets get no shadow strip.
    if (!DeviceUtils2.isPad())
    {
      BitmapDrawable drawable = (BitmapDrawable)ResourceHelper.getDrawable(R.drawable.push_tips_shadow);
      if (drawable != null)
        drawable.setTileModeY(Shader.TileMode.REPEAT);
      this.shadowHeight = (drawable == null ? 0 : drawable.getIntrinsicHeight());
      this.shadowView = new ImageView(context);
      this.shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
      this.shadowView.setImageDrawable(drawable);
    }
    // Style 1 panels are 84% of the screen width, matching buildLayoutParams; for example, 1080 px
    // gives 907 px.
    if (config.style == 1)
      this.webView = new BrowserWebView(context, null, (int)(BrowserEngine.getInstance().getScreenWidth() * 0.84D), 0);
    else
      this.webView = new BrowserWebView(context);
    // SDK 11 and later get a transparent background; older versions get another fixed color.
    if (DeviceUtils2.getSdkVersion() >= 11)
      this.webView.setBackgroundColor(0);
    else
      this.webView.setBackgroundColor(-2236186);
    this.webView.setPageSolarEnabled(false);
    this.webView.setPageClient(new DefaultWebViewClient()
    {
      @Override
      public void onPageLoadProgress(BrowserWebView view, String url, int progress)
      {
        // Every progress callback posts another message 1; the revealed flag makes all but the
        // first reveal do nothing.
        PushTipsView.this.handler.sendEmptyMessageDelayed(1, 1000L);
      }

      @Override
      public boolean shouldOverrideUrlLoading(BrowserWebView view, final String url)
      {
        boolean handled;
        if (TextUtils.isEmpty(url))
        {
          // An empty URL is left to the web view.
          handled = false;
        }
        else
        {
          // The action runs 200 ms later, the same length as the hide animation, and true is
          // returned so the web view itself never navigates.
          PushTipsView.this.postDelayed(new Runnable()
          {
            public void run()
            {
              // qb://evt links carry '-' separated click event ids
              if (url.startsWith("qb://evt"))
              {
                // The segment holds event ids joined by '-': "3-7" becomes {"3","7"} and is
                // reported as "3,7".
                String eventIds = UrlParser.getFirstPathSegment(url);
                if (eventIds != null)
                {
                  String[] ids = TextUtils.split(eventIds, "-");
                  ArrayList<ClickEvent> deferredEvents = new ArrayList<ClickEvent>();
                  for (String id : ids)
                  {
                    ClickEvent event = PushTipsView.this.data.getClickEvent(id);
                    if (event != null)
                    {
                      switch (event.type)
                      {
                      // Types 2 and 9 are collected and passed to handleInstallWebApp together, so
                      // one toast is shown if any of them succeeds; every other type is handled
                      // immediately.
                      case 2:
                      case 9:
                        deferredEvents.add(event);
                        break;
                      default:
                        PushActions.handleClick(PushTipsView.this.data.getClickEvent(id), null);
                        break;
                      }
                    }
                  }
                  if (!deferredEvents.isEmpty())
                  {
                    boolean anyHandled = false;
                    for (ClickEvent event : deferredEvents)
                    {
                      if (PushActions.handleInstallWebApp(event, null, false))
                        anyHandled = true;
                    }
                    if (anyHandled)
                      ToastHelper.showBottomToast(com.android.browserirob.R.string.e_, 0);
                  }
                  // The report lists every id, including ids with no matching event.
                  PushServiceClient.getInstance().reportEventWithText(PushTipsView.this.data.appId, PushTipsView.this.data.msgId, TextUtils.join(",", ids));
                }
              }
              else
              {
                PushActions.openUrl(url);
                PushServiceClient.getInstance().reportEventWithText(PushTipsView.this.data.appId, PushTipsView.this.data.msgId, null);
              }
            }
          }
          , 200L);
          PushTipsView.this.animateOut();
          handled = true;
        }
        return handled;
      }
    });
    // Layer type 1 is the software layer, used when the engine runs without hardware acceleration.
    if ((DeviceUtils2.getSdkVersion() >= 11) && (!EngineConfig.getInstance().isHardwareAccelerated()))
      this.webView.setLayerType(1, null);
    // Full width, height wrapped to content, pushed down by the shadow height so the shadow sits
    // above the page.
    FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(-1, -2);
    webViewParams.topMargin = this.shadowHeight;
    addView(this.webView, webViewParams);
    if (this.shadowView != null)
      addView(this.shadowView, new FrameLayout.LayoutParams(-1, this.shadowHeight));
    int closeWidth = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.yj);
    int closeHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.yi);
    int closeTopMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.yk);
    int closeRightMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.yl);
    // Gravity 53 is top plus right.
    FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(closeWidth, closeHeight, 53);
    closeParams.topMargin = closeTopMargin;
    closeParams.rightMargin = closeRightMargin;
    this.closeButton = new QBImageView2(context);
    addView(this.closeButton, closeParams);
    this.closeButton.setImageNormalPressIds("theme_pushtips_btn_close", ViewBackgroundHelper.NONE, "theme_pushtips_btn_close_press", ViewBackgroundHelper.NONE);
    this.closeButton.setOnClickListener(this);
    // Removed again during message 3 teardown.
    BrowserEngine.getInstance().getPluginFactoryHolder().addListener(this);
  }

  public static PushTipsView getCurrent()
  {
    return instance;
  }

  public static boolean isShowing()
  {
    return instance != null;
  }

  /**
   * The old tip starts hiding and clears instance before the new one replaces it. The new view is
   * not on screen yet: it appears only when message 1 calls animateIn, and with empty content
   * shown stays false, so it never appears.
   */
  public static void show(Context context, PushConfig config)
  {
    if (instance != null)
      instance.animateOut();
    instance = new PushTipsView(context, config);
    instance.bindContent(config);
  }

  /**
   * Reuses the current params. Tablets pin to the top, style 1 centers at 84% width, and
   * everything else sits at the bottom; margins are rewritten and layout is requested only when
   * they change.
   */
  private FrameLayout.LayoutParams buildLayoutParams()
  {
    int topMargin = 0;
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)getLayoutParams();
    if (layoutParams == null)
      layoutParams = new FrameLayout.LayoutParams(-1, -2);
    if (DeviceUtils2.isPad())
    {
      layoutParams.gravity = 48;
      // The top offset applies only while the address bar sits at top 0.
      if (AddressBarController.getInstance().getAddressBarTop() == 0)
        topMargin = AddressBarController.getInstance().getTopOffset();
      if (layoutParams.topMargin != topMargin)
      {
        layoutParams.topMargin = topMargin;
        requestLayout();
      }
    }
    else if (this.data.style == 1)
    {
      layoutParams.gravity = 17;
      layoutParams.width = (int)(BrowserEngine.getInstance().getScreenWidth() * 0.84D);
    }
    else
    {
      layoutParams.gravity = 80;
      int bottomMargin;
      // The bottom margin leaves room for the bar when the tab container shows it.
      if (BrowserEngine.getInstance().getTabManager().getTabContainer().isTopBarShown())
        bottomMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ez);
      else
        bottomMargin = 0;
      if (layoutParams.bottomMargin != bottomMargin)
      {
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        requestLayout();
      }
    }
    return layoutParams;
  }

  /**
   * Reports action 6 with value 1, the same as the timeout, and returns whether a tip was showing.
   */
  public static boolean dismissIfShowing()
  {
    boolean dismissed = true;
    if (instance != null)
    {
      PushConfig config = instance.data;
      PushServiceClient.getInstance().reportEventWithValues(config.appId, config.msgId, 6, 1);
      instance.animateOut();
    }
    else
    {
      dismissed = false;
    }
    return dismissed;
  }

  /**
   * Only recomputes the current tip's position; its visibility is unchanged.
   */
  public static void hide()
  {
    if (instance != null)
      instance.buildLayoutParams();
  }

  public void bindContent(PushConfig config)
  {
    if ((config != null) && (!TextUtils.isEmpty(config.content)))
    {
      this.data = config;
      this.shown = true;
      this.nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
      String content = config.content;
      // The night placeholder is replaced before '%' is escaped, because escaping first would
      // break the placeholder's own '%' signs; "50%" becomes "50&#37;".
      String html = (this.nightMode ? content.replaceAll("\\{\\{%night%\\}\\}", "ns-night") : content).replaceAll("%", "&#37;");
      this.webView.loadData(html, "text/html; charset=utf-8", "utf8");
      // Records the tab that is current now, so the tab callbacks can compare against it.
      if (config.bindToTab)
      {
        TabManager tabManager = BrowserEngine.getInstance().getTabManager();
        tabManager.addTabListener(this);
        this.currentTabId = tabManager.getCurrentTab().getTabId();
      }
    }
  }

  @Override
  public void onPageAttached(BrowserTab tab)
  {
    // The tip is hidden when the tab it was bound to is attached.
    if (this.currentTabId == tab.getTabId())
      animateOut();
  }

  @Override
  public void onPageSwitched(BrowserTab tab, boolean switched)
  {
  }

  @Override
  public void onPageDetached(BrowserTab tab)
  {
    // Visibility 0 is visible and 8 is gone: the tip shows only while the detached tab is the
    // bound one.
    if (this.currentTabId == tab.getTabId())
      setVisibility(0);
    else
      setVisibility(8);
  }

  void animateIn()
  {
    if (this.shown && !this.revealed)
    {
      this.revealed = true;
      // For heights from 1 to 59 and on tablets, the close button is centered vertically at the
      // right edge (gravity 21).
      if (((this.data.height > 0) && (this.data.height < 60)) || (DeviceUtils2.isPad()))
      {
        FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams)this.closeButton.getLayoutParams();
        closeParams.gravity = 21;
        closeParams.topMargin = 0;
      }
      if (this.data.style == 1)
      {
        // Dimmed layer that swallows all input behind the dialog style tips
        this.overlay = new QBImageView2(getContext())
        {
          @Override
          public boolean dispatchKeyEvent(KeyEvent event)
          {
            return true;
          }

          @Override
          public boolean dispatchTouchEvent(MotionEvent event)
          {
            return true;
          }
        };
        ColorDrawable background = new ColorDrawable(-805306368);
        this.overlay.setBackgroundDrawable(background);
        BrowserEngine.getInstance().getKeyEventHelper().addOverlay(this.overlay);
        BrowserEngine.getInstance().getKeyEventHelper().showPendingView(this, buildLayoutParams());
      }
      else
      {
        BrowserEngine.getInstance().addContentViewIfAttached(this, buildLayoutParams());
        int offset;
        // data.height is in dp: 50 at density 2 gives 100 px, so the slide starts 100 px below
        // (above on tablets) and ends in place after 200 ms.
        if (this.data.height > 0)
          offset = (int)(this.data.height * getResources().getDisplayMetrics().density);
        else
          offset = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.yd);
        int startY = DeviceUtils2.isPad() ? -offset : offset;
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, startY, 0.0F);
        animation.setDuration(200L);
        if (this.shadowView != null)
          this.shadowView.startAnimation(animation);
        this.webView.startAnimation(animation);
        this.closeButton.startAnimation(animation);
      }
      // A showSeconds value of 0 posts the hide with no delay.
      if (!this.data.persistent)
        this.handler.sendEmptyMessageDelayed(2, this.data.showSeconds * 1000);
      // Event 11 is reported once per tip, when it is revealed.
      PushServiceClient.getInstance().reportEvent(this.data.appId, this.data.msgId, 11);
    }
  }

  /**
   * Removing message 2 first keeps a pending timeout from hiding and reporting a second time.
   * Style 1 and never-revealed tips go at once; revealed banners slide out first. All three paths
   * post message 3.
   */
  void animateOut()
  {
    this.handler.removeMessages(2);
    this.shown = false;
    if (this.data.style == 1)
    {
      setVisibility(8);
      this.handler.sendEmptyMessage(3);
    }
    else if (!this.revealed)
    {
      setVisibility(8);
      this.handler.sendEmptyMessage(3);
    }
    else
    {
      // Slides by the view's own height, downward on phones and upward on tablets.
      int endY = DeviceUtils2.isPad() ? -getHeight() : getHeight();
      TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, endY);
      animation.setDuration(200L);
      animation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationEnd(Animation animation)
        {
          PushTipsView.this.setVisibility(8);
          PushTipsView.this.handler.sendEmptyMessage(3);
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
      if (this.shadowView != null)
        this.shadowView.startAnimation(animation);
      this.webView.startAnimation(animation);
      this.closeButton.startAnimation(animation);
    }
    if (instance == this)
      instance = null;
  }

  @Override
  public void onClick(View view)
  {
    // Close-button dismissals are reported as action 4 with value 1.
    animateOut();
    PushServiceClient.getInstance().reportEventWithValues(this.data.appId, this.data.msgId, 4, 1);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Example: at density 1 with no shadow, a height of 300 with data.height 100 moves top down by
    // 100 and bottom up by 100.
    int height = bottom - top;
    int limit = (int)(this.data.height * getResources().getDisplayMetrics().density);
    // Trimming happens only when the configured height plus the shadow is smaller than the
    // laid-out height.
    if ((limit > 0) && (limit + this.shadowHeight < height))
    {
      top += (height - limit - this.shadowHeight) / 2;
      bottom -= (height - limit - this.shadowHeight) / 2;
    }
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int height = (int)(this.data.height * getResources().getDisplayMetrics().density);
    // Integer.MIN_VALUE is the at-most mode: with height 100, density 2 and shadow 10, the view is
    // at most 210 px tall. Non-positive heights keep the parent's spec.
    super.onMeasure(widthMeasureSpec, height > 0 ? View.MeasureSpec.makeMeasureSpec(height + this.shadowHeight, Integer.MIN_VALUE) : heightMeasureSpec);
  }

  @Override
  public void release()
  {
    boolean night = BrowserEngine.getInstance().getLoader().isNightMode();
    // The page script runs only when night mode changed since the content was loaded or the last
    // switch.
    if (this.nightMode != night)
    {
      this.nightMode = night;
      this.webView.loadUrl("javascript:setNightMode()");
    }
  }

  /**
   * Created as a field initializer, so it handles messages on the looper of the thread that built
   * the view.
   */
  private class TipsHandler extends Handler
  {
    private TipsHandler()
    {
    }

    @Override
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      case 1:
        PushTipsView.this.animateIn();
        break;
      case 2:
        PushTipsView.this.animateOut();
        // A timeout is reported the same way as dismissIfShowing.
        PushServiceClient.getInstance().reportEventWithValues(PushTipsView.this.data.appId, PushTipsView.this.data.msgId, 6, 1);
        break;
      // Teardown mirrors how the view was added: the key helper for style 1, the content view
      // otherwise. The destroyed web view cannot be used again, so a tip is never shown twice.
      case 3:
      {
        PushTipsView view = PushTipsView.this;
        if (PushTipsView.this.data.style == 1)
        {
          BrowserEngine.getInstance().getKeyEventHelper().removePendingView();
          BrowserEngine.getInstance().getKeyEventHelper().removeOverlay();
        }
        else
        {
          BrowserEngine.getInstance().removeContentView((View)view);
        }
        BrowserEngine.getInstance().getPluginFactoryHolder().removeListener(view);
        PushTipsView.this.webView.destroy();
        if (PushTipsView.this.data.bindToTab)
          BrowserEngine.getInstance().getTabManager().removeTabListener(view);
        break;
      }
      default:
        super.handleMessage(message);
        break;
      }
    }
  }
}
