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

/**
 * Tints behind the translucent system bars by adding plain views to the decor view and keeping
 * those views on top.
 */
public class StatusBarTinter
  implements RotateScreenManager2.OrientationListener
{
  /**
   * In checkNavBar, "1" forces the navigation bar off and "0" forces it on. Any other value defers
   * to the system resource.
   */
  private static String navBarOverride = "";
  View statusBarView;
  View navBarView;
  ViewGroup decorView;
  private Activity activity;
  boolean statusBarVisible;
  boolean navBarVisible;
  private SystemBarInfo barInfo;
  boolean statusBarTintEnabled;
  boolean navBarTintEnabled;
  
  @TargetApi(19)
  public StatusBarTinter(Activity paramActivity, View paramView)
  {
    Window localWindow = paramActivity.getWindow();
    
    this.decorView = ((ViewGroup)localWindow.getDecorView());
    this.activity = paramActivity;
    
    // FLAG_TRANSLUCENT_STATUS
    localWindow.getAttributes().flags |= 67108864;
    
    this.statusBarTintEnabled = true;
    // Navigation bar tinting starts off, so this constructor never creates the nav-bar view.
    this.navBarTintEnabled = false;
    this.barInfo = new SystemBarInfo(paramActivity, this.statusBarTintEnabled, this.navBarTintEnabled);
    // Nav tint is kept only when the device reports a navigation bar.
    if (!this.barInfo.hasNavBar()) {
      this.navBarTintEnabled = false;
    }
    if (this.statusBarTintEnabled) {
      addStatusBarView(paramActivity, this.decorView);
      
      // Lets the content pad itself below the status bar, which the translucent flag lets the
      // window draw under.
      paramView.setFitsSystemWindows(true);
    }
    if (this.navBarTintEnabled) {
      addNavBarView(paramActivity, this.decorView);
    }
    // Runs on every layout pass, so entering or leaving fullscreen hides or restores the bars
    // without an explicit call.
    paramView.getViewTreeObserver().addOnGlobalLayoutListener(
      new ViewTreeObserver.OnGlobalLayoutListener()
      {
        @Override
        public void onGlobalLayout()
        {
          // hide the tint views while the window is fullscreen
          int i = (localWindow.getAttributes().flags & 0x400) == 1024 ? 1 : 0;
          // Bars stay GONE (8) in fullscreen even when marked visible. VISIBLE is 0.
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
   * Applies paramInt2 as an SRC_ATOP filter on the status bar background. When paramBoolean is
   * true it animates from paramInt1 over 300 ms. It does nothing if there is no view or no
   * background.
   */
  private void animateTint(int paramInt1, int paramInt2, boolean paramBoolean) {
    if (paramBoolean)
    {
      if (this.statusBarView != null)
      {

        final Drawable localDrawable = this.statusBarView.getBackground();
        if (localDrawable != null)
        {

          ValueAnimator localValueAnimator = ValueAnimator.ofInt(new int[] { paramInt1, paramInt2 });
          // ArgbEvaluator blends each channel separately. The default int evaluator would blend
          // the packed value and produce wrong colors.
          localValueAnimator.setEvaluator(new ArgbEvaluator());
          localValueAnimator.setDuration(300L);
          localValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
          {
            @Override
            public void onAnimationUpdate(ValueAnimator paramAnonymousValueAnimator) {
              int i = ((Integer)paramAnonymousValueAnimator.getAnimatedValue()).intValue();
              localDrawable.setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
              StatusBarTinter.this.statusBarView.invalidate();
            }
          });
          localValueAnimator.start();
        } }
    } else {
      if (this.statusBarView != null)
      {
        Drawable localDrawable2 = this.statusBarView.getBackground();
        if (localDrawable2 != null) {
          localDrawable2.setColorFilter(paramInt2, PorterDuff.Mode.SRC_ATOP);
          this.statusBarView.invalidate();
        }
      }
    }
  }
  
  private void addStatusBarView(Context paramContext, ViewGroup paramViewGroup)
  {
    this.statusBarView = new View(paramContext);
    // Full width and status-bar height, pinned to the top (gravity 48 is TOP).
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, this.barInfo.getStatusBarHeight());
    
    localLayoutParams.gravity = 48;
    // In landscape with nav tint on, this leaves room on the right for a side navigation bar.
    if ((this.navBarTintEnabled) && (!this.barInfo.isPortrait())) {
      localLayoutParams.rightMargin = this.barInfo.getNavBarWidth();
    }
    this.statusBarView.setLayoutParams(localLayoutParams);
    this.statusBarView.setBackgroundColor(0);
    // Starts transparent and GONE. Visibility is set later by setStatusBarVisible or by the layout
    // listener.
    this.statusBarView.setVisibility(8);
    
    paramViewGroup.addView(this.statusBarView);
    
    // Keeps the tint views above content the decor view already holds.
    bringBarsToFront();
  }
  
  /**
   * Sets a solid color, which replaces any drawable set by setTintDrawable or
   * applyBlurredBackground.
   */
  private void tintView(View paramView, int paramInt)
  {
    paramView.setBackgroundColor(paramInt);
    
    ((ViewGroup)paramView.getParent()).invalidate();
    
    bringBarsToFront();
  }
  
  /**
   * Always true. No API level or activity check is made.
   */
  public static boolean supportsTint(Activity paramActivity)
  {
    return true;
  }
  
  private void addNavBarView(Context paramContext, ViewGroup paramViewGroup) {
    this.navBarView = new ImageView(paramContext);
    FrameLayout.LayoutParams localLayoutParams;
    // In portrait this is a bottom strip (gravity 80 is BOTTOM). In landscape it is a right strip
    // of nav-bar width (gravity 5 is RIGHT).
    if (this.barInfo.isPortrait()) {
      localLayoutParams = new FrameLayout.LayoutParams(-1, this.barInfo.getNavBarHeight());
      
      localLayoutParams.gravity = 80;
    } else {
      localLayoutParams = new FrameLayout.LayoutParams(this.barInfo.getNavBarWidth(), -1);
      
      localLayoutParams.gravity = 5;
    }
    this.navBarView.setLayoutParams(localLayoutParams);
    this.navBarView.setBackgroundColor(0);
    this.navBarView.setVisibility(8);
    paramViewGroup.addView(this.navBarView);
    bringBarsToFront();
  }
  
  /**
   * Dark colors request white system icons. It always returns true, so setTintColor always tints.
   */
  private boolean applyStatusBarStyle(int paramInt)
  {
    boolean bool = ColorUtils.isDarkColor(paramInt);
    setStatusBarTheme(bool, this.activity);
    return true;
  }
  

  /**
   * Moves only views still attached to the decor view. It runs after each add or background change
   * so the tint views stay the top children.
   */
  private void bringBarsToFront()
  {
    if (this.decorView != null) {
      if ((this.statusBarTintEnabled) && (this.statusBarView != null) && (this.statusBarView.getParent() == this.decorView)) {
        this.decorView.bringChildToFront(this.statusBarView);
      }
      if ((this.navBarTintEnabled) && (this.navBarView != null) && (this.navBarView.getParent() == this.decorView)) {
        this.decorView.bringChildToFront(this.navBarView);
      }
    }
  }
  
  public void reset() {
    setStatusBarVisible(true);
    // -1 is opaque white (0xFFFFFFFF).
    setTintColor(-1);
    // While the multi-window view is showing, the white tint is immediately replaced by a blurred
    // capture.
    if (MultiWindowManager.isShowing()) {
      applyBlurredBackground(false);
    }
  }
  
  public void setTintColor(int paramInt)
  {
    if (this.statusBarTintEnabled) {
      boolean bool = applyStatusBarStyle(paramInt);
      if (bool)
        tintView(this.statusBarView, paramInt);
    }
  }
  
  @Override
  public void onOrientationChanged(Activity paramActivity, int paramInt)
  {
    // Bar sizes depend on orientation, so they are re-read. Nav tint can be turned off here but is
    // never turned back on.
    this.barInfo = new SystemBarInfo(paramActivity, this.statusBarTintEnabled, this.navBarTintEnabled);
    
    if (!this.barInfo.hasNavBar()) {
      this.navBarTintEnabled = false;
    }
    FrameLayout.LayoutParams localLayoutParams;
    // The parent checks skip views that are not attached.
    if ((this.navBarTintEnabled) && (this.navBarView.getParent() != null))
    {
      if (this.barInfo.isPortrait()) {
        localLayoutParams = new FrameLayout.LayoutParams(-1, this.barInfo.getNavBarHeight());
        
        localLayoutParams.gravity = 80;
      } else {
        localLayoutParams = new FrameLayout.LayoutParams(this.barInfo.getNavBarWidth(), -1);
        
        localLayoutParams.gravity = 5;
      }
      this.navBarView.setLayoutParams(localLayoutParams);
      this.navBarView.requestLayout();
    }
    
    if ((this.statusBarTintEnabled) && (this.statusBarView.getParent() != null))
    {
      localLayoutParams = new FrameLayout.LayoutParams(-1, this.barInfo.getStatusBarHeight());
      
      localLayoutParams.gravity = 48;
      if ((this.navBarTintEnabled) && (!this.barInfo.isPortrait())) {
        localLayoutParams.rightMargin = this.barInfo.getNavBarWidth();
      }
      this.statusBarView.setLayoutParams(localLayoutParams);
      this.statusBarView.requestLayout();
    }
  }
  
  public void setTintDrawable(Drawable paramDrawable) {
    if (this.statusBarTintEnabled) {
      this.statusBarView.setBackgroundDrawable(paramDrawable);
      bringBarsToFront();
    }
  }
  
  public void setStatusBarVisible(boolean paramBoolean) {
    this.statusBarVisible = paramBoolean;
    // Hiding the status bar also requests black system icons.
    if (!paramBoolean) {
      setStatusBarTheme(false, this.activity);
    }
    if (this.statusBarTintEnabled) {
      this.statusBarView.setVisibility(paramBoolean ? 0 : 8);
    }
  }
  
  /**
   * Broadcasts a theme request to com.android.systemui. true asks for white icons and false for
   * black.
   */
  public void setStatusBarTheme(boolean paramBoolean, Activity paramActivity) {
    Intent localIntent = new Intent();
    localIntent.setAction("qrom.systemui.statusbar.theme");
    localIntent.setPackage("com.android.systemui");
    localIntent.putExtra("color", paramBoolean ? "white" : "black");
    paramActivity.sendBroadcast(localIntent);
  }
  
  /**
   * Returns null when tinting is off, the view is missing, or the view has not been laid out yet
   * (zero width or height).
   */
  public Bitmap captureStatusBar() {
    if ((!this.statusBarTintEnabled) || (this.statusBarView == null)) return null;
    int i = this.statusBarView.getWidth();
    int j = this.statusBarView.getHeight();
    if ((j == 0) || (i == 0)) {
      return null;
    }
    Bitmap localBitmap = 
      Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    this.statusBarView.draw(localCanvas);
    return localBitmap;
  }
  
  public void setNavBarVisible(boolean paramBoolean) {
    this.navBarVisible = paramBoolean;
    if (this.navBarTintEnabled) {
      this.navBarView.setVisibility(paramBoolean ? 0 : 8);
    }
  }
  
  public void applyDefaultTint() {
    setStatusBarVisible(true);
    setStatusBarTheme(true, this.activity);
    // -1308622848 is 0xB2000000, black at about 70% alpha. It fades out to fully transparent.
    animateTint(-1308622848, 0, true);
  }
  
  public void applyBlurredBackground(boolean paramBoolean)
  {
    Bitmap localBitmap1 = captureStatusBar();
    if (localBitmap1 != null) {
      int i = localBitmap1.getHeight();
      int j = localBitmap1.getWidth();
      
      // blur a quarter-size copy of the current status bar
      Matrix localMatrix = new Matrix();
      localMatrix.postScale(0.25F, 0.25F);
      // For example, a 1080 x 96 capture becomes 270 x 24, so the radius-15 blur touches 1/16 of
      // the pixels.
      Bitmap localBitmap2 = 
        Bitmap.createBitmap(localBitmap1, 0, 0, j, i, localMatrix, true);
      libblur.getInstance().stackBlur(localBitmap2, 15);
      setStatusBarVisible(true);
      // The drawable stretches the small blurred bitmap back over the full view.
      setTintDrawable(new BitmapDrawable(localBitmap2));
      setStatusBarTheme(false, this.activity);
      // Lays a dark overlay over the blur, either fading it in from transparent or applying it at
      // once.
      if (paramBoolean)
        animateTint(0, -1308622848, true);
      else
        animateTint(0, -1308622848, false);
    } else {
      // With no capture there is nothing to blur, so the status bar is hidden instead.
      setStatusBarVisible(false);
    }
  }
  
  /**
   * Bar sizes for one orientation, rebuilt on each rotation. A missing system resource gives 0.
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
    
    private SystemBarInfo(Activity paramActivity, boolean paramBoolean1, boolean paramBoolean2)
    {
      Resources localResources = paramActivity.getResources();
      
      // Orientation 1 is ORIENTATION_PORTRAIT. Any other value is treated as landscape.
      this.portrait = (localResources.getConfiguration().orientation == 1);
      
      this.statusBarHeight = getDimenPixels(localResources, "status_bar_height");
      this.navBarHeight = computeNavBarHeight(paramActivity);
      this.navBarWidth = computeNavBarWidth(paramActivity);
      // A navigation bar counts as present only when its height is positive, even in landscape,
      // where its width is what the layout uses.
      this.navBarPresent = (this.navBarHeight > 0);
      
      this.statusTintEnabled = paramBoolean1;
      this.navTintEnabled = paramBoolean2;
    }
    
    @TargetApi(14)
    private int computeNavBarHeight(Context paramContext) {
      Resources localResources = paramContext.getResources();
      if (Build.VERSION.SDK_INT < 14) return 0;
      if (!checkNavBar(paramContext)) return 0;
      // Landscape reads a separate height resource.
      int i = this.portrait ? localResources.getIdentifier("navigation_bar_height", "dimen", "android") : localResources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
      

      return i > 0 ? localResources.getDimensionPixelSize(i) : 0;
    }
    
    private int getDimenPixels(Resources paramResources, String paramString) {
      int i = paramResources.getIdentifier(paramString, "dimen", "android");
      return i > 0 ? paramResources.getDimensionPixelSize(i) : 0;
    }
    
    @TargetApi(14)
    private int computeNavBarWidth(Context paramContext) {
      Resources localResources = paramContext.getResources();
      if (Build.VERSION.SDK_INT < 14) return 0;
      if (!checkNavBar(paramContext)) return 0;

      return getDimenPixels(localResources, "navigation_bar_width");
    }
    
    @TargetApi(14)
    private boolean checkNavBar(Context paramContext) {
      Resources localResources = paramContext.getResources();
      // An id of 0 means the system does not expose this flag. In that case, having no hardware
      // menu key is taken to mean an on-screen navigation bar.
      int i = localResources.getIdentifier("config_showNavigationBar", "bool", "android");
      
      if (i != 0) {
        boolean bool2 = localResources.getBoolean(i);
        
        if ("1".equals(StatusBarTinter.navBarOverride)) {
          bool2 = false;
        } else if ("0".equals(StatusBarTinter.navBarOverride)) {
          bool2 = true;
        }
        return bool2;
      }
      
      return !ViewConfiguration.get(paramContext).hasPermanentMenuKey();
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
