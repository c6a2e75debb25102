/*
 * Builds a window's background container and tracks which of two styles, normal or alternate, is
 * current. The constructor creates a BackgroundView whose look depends on whether the engine
 * loader reports a wallpaper, then fills in the styles. setContentView places a content view in
 * that container below sibling id 101 and above id 103. setStyle can replace the alternate style
 * once until unlockStyle, and that lock flag also decides which style getCurrentStyle returns.
 * BackgroundView draws its drawable before its children, either stretched to its size or, with a
 * wallpaper in fill mode, scaled to cover it.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

public class WindowLayout {
    private Context context;

    private View contentView;

    private BackgroundView backgroundView;

    /**
     * The first setStyle call sets this and only unlockStyle clears it; while set, getCurrentStyle
     * returns the alternate style.
     */
    private boolean styleLocked = false;
    private boolean closed = false;

    /**
     * The constructor replaces this with a non-null argument, so the caller's object is shared,
     * not copied.
     */
    public WindowParams params = new WindowParams();


    public WindowLayout(Context context, WindowParams winParams){
        this.context = context;
        if (winParams != null) {
            this.params = winParams;
        }
        // Uses the alternate style only when useAlternate is set, and reads that style's color
        // only when no theme drawable is found.
        this.applyBackground(!this.params.useAlternate ? this.params.normalParams : this.params.alternateParams);
        // Passing params' own styles back in changes nothing unless normalParams is null, in which
        // case a default style is created.
        this.setStyles(params.normalParams, params.alternateParams);
    }

    /**
     * With a wallpaper the container is transparent and holds no drawable. Otherwise it tries the
     * tiled theme image, then the landscape image (only in landscape), then the normal image, and
     * the first non-null one wins. If all are null, the style's color is used. Example: in
     * portrait with no tiled image, the normal image is tried next.
     */
    private void applyBackground(WindowStyle style) {
        backgroundView = new BackgroundView(context);
        if(BrowserEngine.getInstance().getLoader().hasWallpaper) {
            backgroundView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        } else {
            Drawable bkgDrawable = ResourceHelper.getDrawableWithFlags(R.drawable.theme_func_content_image_bkg_normal_tile,true,true);
            if(bkgDrawable == null) {
                if (BrowserEngine.getInstance().isLandscape()) {
                    bkgDrawable = ResourceHelper.getDrawable(R.drawable.theme_func_content_image_bkg_normal_land,true);
                }
                if (bkgDrawable == null ) {
                    bkgDrawable = ResourceHelper.getDrawable(R.drawable.theme_func_content_image_bkg_normal,true);
                }
            }

            if(bkgDrawable != null)
                backgroundView.setBackgroundImage(bkgDrawable);
            else
                backgroundView.setBackgroundColor(style.backgroundColor);
        }
    }

    /*
     * 获取窗口参数
     */
    public WindowParams getParams() {
        return params;
    }


    /**
     * Ignored when either view is null or the view already has a parent, and contentView is then
     * unchanged. Full-screen clears earlier children first; otherwise views pile up.
     */
    public void setContentView(View view, boolean isFullScreen) {
        if (backgroundView == null || view == null)
            return;

        if (view.getParent() != null)
            return;
        contentView = view;

        if (isFullScreen) {
            backgroundView.removeAllViews();
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, 101);
        params.addRule(RelativeLayout.ABOVE, 103);
        view.setLayoutParams(params);
        backgroundView.addView(view);
    }


    /**
     * Only the first call after construction or unlockStyle has any effect. It locks even for
     * null, which keeps the existing alternate style or creates a default one.
     */
    public void setStyle(WindowStyle style)
    {
        if (styleLocked)
        {
            return;
        }

        styleLocked = true;//只允许设置一次

        if(style != null)
            params.alternateParams = style;
        else if(params.alternateParams == null)
            params.alternateParams = new WindowStyle();
    }

    /**
     * Leaves the lock alone. A null alternate keeps the current one, and a null normal keeps the
     * current one or creates a default if there is none.
     */
    public void setStyles(WindowStyle normalStyle, WindowStyle alternateStyle)
    {
        if(alternateStyle != null)
            this.params.alternateParams = alternateStyle;
        if(normalStyle != null)
            this.params.normalParams = normalStyle;
        else if(this.params.normalParams == null)
            this.params.normalParams = new WindowStyle();
    }

    /*
     * 解锁当前样式
     */
    public void unlockStyle()
    {
        styleLocked = false;
    }

    public View getBackgroundView()
    {
        return backgroundView;
    }

    public View getContentView()
    {
        return contentView;
    }


    public boolean isStyleLocked()
    {
        return styleLocked;
    }

    public WindowStyle getCurrentStyle()
    {
        // Chosen only by the lock: locked gives the alternate style, unlocked the normal style;
        // getOtherStyle returns the opposite.
        return styleLocked ? params.alternateParams : params.normalParams;
    }

    public WindowStyle getOtherStyle()
    {
        return !styleLocked ? params.alternateParams : params.normalParams;
    }


    /**
     * Draws its own drawable under its children in dispatchDraw instead of using the view
     * background.
     */
    public static class BackgroundView extends QBRelativeLayout {
        /**
         * False stretches the drawable to the view size. True does the same without a wallpaper,
         * but with a wallpaper scales it to cover the view.
         */
        public boolean fillMode;

        private Drawable background;
        BrowserEngine engine = BrowserEngine.getInstance();

        private final int bottomInset;
        Context context;

        public BackgroundView(Context context) {
            super(context);
            this.bottomInset = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.to);
            this.context = context;
            // Turns off the ViewGroup default that skips this view's own drawing pass.
            setWillNotDraw(false);
            setBackgroundDrawable(null);
        }



        /**
         * Clears the view background so only the held drawable shows; setBackgroundColor does the
         * reverse.
         */
        public void setBackgroundImage(Drawable drawable) {
            setBackgroundDrawable(null);

            background = drawable;

            invalidate();
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();

            // Outside fill mode, the drawable is drawn only when there is no wallpaper.
            if (!fillMode) {
                if (background != null) {
                    if (!BrowserEngine.getInstance().getLoader().hasWallpaper) {
                        background.setBounds(0, 0, width, height);
                        background.draw(canvas);
                    }
                }
            } else {
                if (background != null) {

                    if(BrowserEngine.getInstance().getLoader().hasWallpaper) {
                        // 防止当系统回收background的bitmap后,在dispatchDraw中draw操作导致崩溃
                        if((background instanceof BitmapDrawable)
                           && (null == ((BitmapDrawable)background).getBitmap() || ((BitmapDrawable)background).getBitmap().isRecycled())){
                            return;
                        }
                        // 取较大的缩放比例,使background铺满容器
                        float ratio = (float)getWidth() / (float)background.getIntrinsicWidth() >
                                (float)getHeight() / (float)background.getIntrinsicHeight() ? (float)getWidth() / (float)background.getIntrinsicWidth()
                                : (float)getHeight() / (float)background.getIntrinsicHeight();
                        // 基于比例系数计算得到background需要缩放宽度
                        width = (int)(background.getIntrinsicWidth() * ratio);
                        // 基于比例系数计算得到background需要缩放高度
                        height = (int)(background.getIntrinsicHeight() * ratio);
                    }

                    // Bounds start at the top-left, so overflow from cover scaling is cut off at
                    // the right or bottom. Example: a 100x200 view and a 50x50 image give ratios 2
                    // and 4; the larger, 4, sizes the image to 200x200.
                    background.setBounds(0, 0, width, height);
                    background.draw(canvas);
                }
            }

            // Children draw afterwards, so they sit on top of the background.
            super.dispatchDraw(canvas);
        }

        @Override
        public void setBackgroundColor(int color) {
            super.setBackgroundColor(color);
            // Drops the drawable, which would otherwise be drawn over this color in dispatchDraw.
            background = null;
            invalidate();
        }

        @Override
        public void setVisibility(int visibility) {
            super.setVisibility(visibility);
        }


    }

    /*
     * 窗口样式
     */
    public static class WindowStyle {
        public byte titleAlpha = 104;
        public byte leftAlpha = 107;
        public byte rightAlpha = 107;
        public byte moreAlpha = 107;

        public String title = "";
        public String subtitle = "";
        public String leftText = "";
        public String rightText = "";

        public byte leftIconAlpha = (byte) 100;
        public byte rightIconAlpha = (byte) 101;
        public byte moreIconAlpha = (byte) 100;
        public byte titleIconAlpha = (byte) 102;

        public String tabNames[] = null;
        public String tabIcons[] = null;
        public String selectedTab = null;
        /**
         * Both alphas default to fully opaque, 255.
         */
        public int maskAlpha = 0xFF;
        public int bottomAlpha = 0xFF;
        public String subtitleText = "";

        public View.OnClickListener leftClickListener = null;
        public View.OnClickListener rightClickListener = null;
        public View.OnClickListener moreClickListener = null;
        public View.OnClickListener titleClickListener = null;
        public View.OnClickListener backClickListener = null;

        public boolean showTitle = true;
        public boolean showBack = false;
        public boolean showMore = false;

        public String customTitle = "";

        public String customSubtitle = "";

        public View titleView = null;
        public View leftView = null;
        public View rightView = null;
        public View moreView = null;
        public View bottomView = null;

        public boolean showLeft = true;
        public boolean showRight = true;

        public boolean showBottom = true;

        public boolean showDivider = true;

        public boolean fullScreen = false;

        /**
         * Read from resources each time a WindowStyle is created; applyBackground falls back to it
         * when no theme drawable exists.
         */
        public int backgroundColor = ResourceHelper.getColor(R.color.theme_func_content_bkg_normal);

        public Drawable backgroundDrawable = null;
    }

    public static class WindowParams {
        public boolean useAlternate = false;
        /**
         * Both styles start as fresh defaults; useAlternate only picks which one the constructor
         * takes the background color from.
         */
        public WindowStyle normalParams = new WindowStyle();
        public WindowStyle alternateParams = new WindowStyle();
    }
}
