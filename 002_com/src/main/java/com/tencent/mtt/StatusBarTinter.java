/*
 * Draws tinted views behind the system status bar, and optionally the navigation bar, by adding
 * its own views to the window's decor view and recoloring them. The constructor makes the status
 * bar translucent, measures the bars through SystemBarInfo and adds the views. It also registers a
 * layout listener that hides them in fullscreen. Callers then pick a look: setTintColor fills the
 * status view with a color, applyBlurredBackground fills it with a blurred snapshot of itself, and
 * applyDefaultTint fades a color filter. Most changes also broadcast a white or black icon color
 * to the system UI package. Orientation changes rebuild SystemBarInfo and re-lay out the views.
 */
package com.tencent.mtt;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.multiwindow.libblur;
import com.tencent.mtt.browser.setting.RotateScreenManager2;

public class StatusBarTinter
  implements RotateScreenManager2.OrientationListener
{
  /**
   * checkNavBar reads this: "1" forces the navigation bar off, "0" forces it on, and any other
   * value leaves the system setting.
   */
  private static String navBarOverride = "";
  View statusBarView;
  View navBarView;
  ViewGroup decorView;
  private Activity activity;
  /**
   * Requested visibility for each bar. The layout listener shows a view only when this is true and
   * the window is not fullscreen.
   */
  boolean statusBarVisible;
  boolean navBarVisible;
  private SystemBarInfo barInfo;
  /**
   * These flags gate every use of statusBarView and navBarView, and each view exists only when its
   * flag was true in the constructor.
   */
  boolean statusBarTintEnabled;
  boolean navBarTintEnabled;
  
  @TargetApi(19)
  public StatusBarTinter(Activity activity, View contentView)
  {
    Window window = activity.getWindow();
    
    this.decorView = ((ViewGroup)window.getDecorView());
    this.activity = activity;
    
    // FLAG_TRANSLUCENT_STATUS
    window.getAttributes().flags |= 67108864;
    
    this.statusBarTintEnabled = true;
    this.navBarTintEnabled = false;
    this.barInfo = new SystemBarInfo(activity, this.statusBarTintEnabled, this.navBarTintEnabled);
    // SystemBarInfo reports no navigation bar when its computed height is zero, and then
    // navigation tinting stays off.
    if (!this.barInfo.hasNavBar()) {
      this.navBarTintEnabled = false;
    }
    if (this.statusBarTintEnabled) {
      addStatusBarView(activity, this.decorView);
      
      // Lets the content view take padding for the system bars now that the status bar is
      // translucent, so content does not sit under the tint view.
      contentView.setFitsSystemWindows(true);
    }
    if (this.navBarTintEnabled) {
      addNavBarView(activity, this.decorView);
    }
    // Runs on every layout pass and re-reads the window flags, so toggling fullscreen later hides
    // or restores the tint views without another call.
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(
      new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        public void onGlobalLayout()
        {
          // hide the tint views while the window is fullscreen
          int i = (window.getAttributes().flags & 0x400) == 1024 ? 1 : 0;
          if (StatusBarTinter.this.statusBarTintEnabled) {
            StatusBarTinter.this.statusBarView.setVisibility((i == 0) && (StatusBarTinter.this.statusBarVisible) ? 0 : 8);
          }
          if (StatusBarTinter.this.navBarTintEnabled) {
            StatusBarTinter.this.navBarView.setVisibility((i == 0) && (StatusBarTinter.this.navBarVisible) ? 0 : 8);
          }
        }
      });
  }
  
  /**
   * Applies toColor as an SRC_ATOP filter on the status bar background. When animate is
   * true it animates from fromColor over 300 ms. It does nothing if there is no view or no
   * background.
   */
  private void animateTint(int fromColor, int toColor, boolean animate) {
    if (animate)
    {
      if (this.statusBarView != null)
      {

        final Drawable background = this.statusBarView.getBackground();
        if (background != null)
        {

          // ArgbEvaluator blends each color channel separately. A plain int evaluator would
          // interpolate the packed value and pass through unrelated colors.
          ValueAnimator animator = ValueAnimator.ofInt(new int[] { fromColor, toColor });
          animator.setEvaluator(new ArgbEvaluator());
          animator.setDuration(300L);
          animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
          {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
              int i = ((Integer)animation.getAnimatedValue()).intValue();
              background.setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
              StatusBarTinter.this.statusBarView.invalidate();
            }
          });
          animator.start();
        } }
    } else {
      if (this.statusBarView != null)
      {
        Drawable drawable = this.statusBarView.getBackground();
        if (drawable != null) {
          drawable.setColorFilter(toColor, PorterDuff.Mode.SRC_ATOP);
          this.statusBarView.invalidate();
        }
      }
    }
  }
  
  private void addStatusBarView(Context context, ViewGroup parent)
  {
    this.statusBarView = new View(context);
    // The view is as tall as the platform status_bar_height dimension. In landscape with
    // navigation tinting, a right margin equal to the navigation bar width keeps it clear of that
    // bar.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, this.barInfo.getStatusBarHeight());
    
    params.gravity = 48;
    if ((this.navBarTintEnabled) && (!this.barInfo.isPortrait())) {
      params.rightMargin = this.barInfo.getNavBarWidth();
    }
    this.statusBarView.setLayoutParams(params);
    this.statusBarView.setBackgroundColor(0);
    this.statusBarView.setVisibility(8);
    
    parent.addView(this.statusBarView);
    
    bringBarsToFront();
  }
  
  /**
   * Invalidates the parent so the new background is redrawn, then raises the bar views again over
   * any children added since.
   */
  private void tintView(View view, int color)
  {
    view.setBackgroundColor(color);
    
    ((ViewGroup)view.getParent()).invalidate();
    
    bringBarsToFront();
  }
  
  public static boolean supportsTint(Activity activity)
  {
    return true;
  }
  
  private void addNavBarView(Context context, ViewGroup parent) {
    this.navBarView = new ImageView(context);
    FrameLayout.LayoutParams params;
    // In portrait the view is sized by the navigation bar height, and in landscape by its width,
    // matching where the system places that bar.
    if (this.barInfo.isPortrait()) {
      params = new FrameLayout.LayoutParams(-1, this.barInfo.getNavBarHeight());
      
      params.gravity = 80;
    } else {
      params = new FrameLayout.LayoutParams(this.barInfo.getNavBarWidth(), -1);
      
      params.gravity = 5;
    }
    this.navBarView.setLayoutParams(params);
    this.navBarView.setBackgroundColor(0);
    this.navBarView.setVisibility(8);
    parent.addView(this.navBarView);
    bringBarsToFront();
  }
  
  /**
   * Picks the icon color from the tint: a dark color broadcasts white icons and a light one black.
   * It always returns true, so setTintColor always repaints.
   */
  private boolean applyStatusBarStyle(int color)
  {
    boolean bool = ColorUtils.isDarkColor(color);
    setStatusBarTheme(bool, this.activity);
    return true;
  }
  

  private void bringBarsToFront()
  {
    if (this.decorView != null) {
      // Each view is raised only if it is still a direct child of the decor view, so a detached
      // view is left alone.
      if ((this.statusBarTintEnabled) && (this.statusBarView != null) && (this.statusBarView.getParent() == this.decorView)) {
        this.decorView.bringChildToFront(this.statusBarView);
      }
      if ((this.navBarTintEnabled) && (this.navBarView != null) && (this.navBarView.getParent() == this.decorView)) {
        this.decorView.bringChildToFront(this.navBarView);
      }
    }
  }
  
  /**
   * Shows the status bar and tints it with -1. While the multi-window view is showing, it then
   * swaps in a blurred snapshot of the freshly tinted bar, without animation.
   */
  public void reset() {
    setStatusBarVisible(true);
    setTintColor(-1);
    if (MultiWindowManager.isShowing()) {
      applyBlurredBackground(false);
    }
  }
  
  public void setTintColor(int color)
  {
    if (this.statusBarTintEnabled) {
      boolean bool = applyStatusBarStyle(color);
      if (bool)
        tintView(this.statusBarView, color);
    }
  }
  
  @Override
  public void onOrientationChanged(Activity activity, int orientation)
  {
    // Rebuilds the measurements because bar sizes and the portrait flag change with orientation.
    // The views are resized only if they are still attached.
    this.barInfo = new SystemBarInfo(activity, this.statusBarTintEnabled, this.navBarTintEnabled);
    
    if (!this.barInfo.hasNavBar()) {
      this.navBarTintEnabled = false;
    }
    FrameLayout.LayoutParams params;
    if ((this.navBarTintEnabled) && (this.navBarView.getParent() != null))
    {
      if (this.barInfo.isPortrait()) {
        params = new FrameLayout.LayoutParams(-1, this.barInfo.getNavBarHeight());
        
        params.gravity = 80;
      } else {
        params = new FrameLayout.LayoutParams(this.barInfo.getNavBarWidth(), -1);
        
        params.gravity = 5;
      }
      this.navBarView.setLayoutParams(params);
      this.navBarView.requestLayout();
    }
    
    if ((this.statusBarTintEnabled) && (this.statusBarView.getParent() != null))
    {
      params = new FrameLayout.LayoutParams(-1, this.barInfo.getStatusBarHeight());
      
      params.gravity = 48;
      if ((this.navBarTintEnabled) && (!this.barInfo.isPortrait())) {
        params.rightMargin = this.barInfo.getNavBarWidth();
      }
      this.statusBarView.setLayoutParams(params);
      this.statusBarView.requestLayout();
    }
  }
  
  public void setTintDrawable(Drawable drawable) {
    if (this.statusBarTintEnabled) {
      this.statusBarView.setBackgroundDrawable(drawable);
      bringBarsToFront();
    }
  }
  
  /**
   * Hiding the bar also broadcasts black icons, while showing it leaves the icon color to the next
   * tint call.
   */
  public void setStatusBarVisible(boolean visible) {
    this.statusBarVisible = visible;
    if (!visible) {
      setStatusBarTheme(false, this.activity);
    }
    if (this.statusBarTintEnabled) {
      this.statusBarView.setVisibility(visible ? 0 : 8);
    }
  }
  
  /**
   * Nothing checks the previous value, so every call sends the broadcast again.
   */
  public void setStatusBarTheme(boolean whiteIcons, Activity activity) {
    Intent intent = new Intent();
    intent.setAction("qrom.systemui.statusbar.theme");
    intent.setPackage("com.android.systemui");
    intent.putExtra("color", whiteIcons ? "white" : "black");
    activity.sendBroadcast(intent);
  }
  
  public Bitmap captureStatusBar() {
    // Returns null when tinting is off, the view is missing, or it has not been laid out yet with
    // a nonzero width and height, since createBitmap rejects zero sizes.
    if ((!this.statusBarTintEnabled) || (this.statusBarView == null)) return null;
    int i = this.statusBarView.getWidth();
    int j = this.statusBarView.getHeight();
    if ((j == 0) || (i == 0)) {
      return null;
    }
    Bitmap bitmap = 
      Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    this.statusBarView.draw(canvas);
    return bitmap;
  }
  
  public void setNavBarVisible(boolean visible) {
    this.navBarVisible = visible;
    if (this.navBarTintEnabled) {
      this.navBarView.setVisibility(visible ? 0 : 8);
    }
  }
  
  /**
   * Shows the bar with white icons and fades the background's color filter from -1308622848 to 0
   * over 300 ms.
   */
  public void applyDefaultTint() {
    setStatusBarVisible(true);
    setStatusBarTheme(true, this.activity);
    animateTint(-1308622848, 0, true);
  }
  
  /**
   * Snapshots the status view as it is currently drawn, then shows the blurred copy as the new
   * background with black icons. For example, a 1080 by 96 pixel snapshot is scaled to 270 by 24
   * before stackBlur with radius 15. If no snapshot is possible, the status bar is hidden instead.
   */
  public void applyBlurredBackground(boolean animate)
  {
    Bitmap capture = captureStatusBar();
    if (capture != null) {
      int i = capture.getHeight();
      int j = capture.getWidth();
      
      // blur a quarter-size copy of the current status bar
      Matrix matrix = new Matrix();
      matrix.postScale(0.25F, 0.25F);
      Bitmap blurred = 
        Bitmap.createBitmap(capture, 0, 0, j, i, matrix, true);
      libblur.getInstance().stackBlur(blurred, 15);
      setStatusBarVisible(true);
      setTintDrawable(new BitmapDrawable(blurred));
      setStatusBarTheme(false, this.activity);
      // Both branches move the filter from 0 to -1308622848, and they differ only in whether it
      // animates over 300 ms.
      if (animate)
        animateTint(0, -1308622848, true);
      else
        animateTint(0, -1308622848, false);
    } else {
      setStatusBarVisible(false);
    }
  }
  
  /**
   * An immutable snapshot of bar geometry for one configuration, read from the platform's
   * dimension resources. A missing resource yields 0.
   */
  public static class SystemBarInfo
  {
    private final boolean portrait;
    private final int statusBarHeight;
    private final int navBarHeight;
    private final int navBarWidth;
    private final boolean navBarPresent;
    private final boolean statusTintEnabled;
    private final boolean navTintEnabled;
    
    private SystemBarInfo(Activity activity, boolean statusTint, boolean navTint)
    {
      Resources resources = activity.getResources();
      
      this.portrait = (resources.getConfiguration().orientation == 1);
      
      this.statusBarHeight = getDimenPixels(resources, "status_bar_height");
      this.navBarHeight = computeNavBarHeight(activity);
      this.navBarWidth = computeNavBarWidth(activity);
      // A navigation bar counts as present only when its height for the current orientation is
      // positive, so a device lacking the landscape dimension reports none in landscape.
      this.navBarPresent = (this.navBarHeight > 0);
      
      this.statusTintEnabled = statusTint;
      this.navTintEnabled = navTint;
    }
    
    @TargetApi(14)
    private int computeNavBarHeight(Context context) {
      Resources resources = context.getResources();
      if (Build.VERSION.SDK_INT < 14) return 0;
      if (!checkNavBar(context)) return 0;
      // Portrait and landscape have separate height resources chosen by the portrait field, so the
      // constructor must set portrait before calling this.
      int i = this.portrait ? resources.getIdentifier("navigation_bar_height", "dimen", "android") : resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
      

      return i > 0 ? resources.getDimensionPixelSize(i) : 0;
    }
    
    private int getDimenPixels(Resources resources, String name) {
      int i = resources.getIdentifier(name, "dimen", "android");
      return i > 0 ? resources.getDimensionPixelSize(i) : 0;
    }
    
    @TargetApi(14)
    private int computeNavBarWidth(Context context) {
      Resources resources = context.getResources();
      if (Build.VERSION.SDK_INT < 14) return 0;
      if (!checkNavBar(context)) return 0;

      return getDimenPixels(resources, "navigation_bar_width");
    }
    
    @TargetApi(14)
    private boolean checkNavBar(Context context) {
      Resources resources = context.getResources();
      int i = resources.getIdentifier("config_showNavigationBar", "bool", "android");
      
      // Prefers the platform config_showNavigationBar flag, which navBarOverride can override.
      // Devices without that resource are taken to have an on-screen bar exactly when they lack a
      // permanent menu key.
      if (i != 0) {
        boolean bool2 = resources.getBoolean(i);
        
        if ("1".equals(StatusBarTinter.navBarOverride)) {
          bool2 = false;
        } else if ("0".equals(StatusBarTinter.navBarOverride)) {
          bool2 = true;
        }
        return bool2;
      }
      
      return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }
    
    public boolean isPortrait() { return this.portrait; }
    

    public int getStatusBarHeight() { return this.statusBarHeight; }
    
    public boolean hasNavBar() {
      return this.navBarPresent;
    }
    
    public int getNavBarHeight() { return this.navBarHeight; }
    
    public int getNavBarWidth() {
      return this.navBarWidth;
    }
  }
}
