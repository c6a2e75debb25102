/*
 * Base scrolling panel for setting pages. The constructor reads the browser preferences and
 * settings from BrowserEngine and sets the list background key. Subclasses build their rows with
 * the layout helpers, which take every size from the static dimension fields. Item actions leave
 * through dispatchItemEvent to the listener given by setActionListener. The lifecycle methods are
 * empty and onBackPressed returns false, so subclasses override only what they need.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyValuesHolder;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class SettingsPanelBase extends OrientedScrollView implements SettingsPageLifecycle
{
    /**
     * Preferences object; ThemeModeSettingPanel reads and writes the user agent mode through it.
     */
    protected AppSettings themeConfig;
    protected PublicSettings settingsConfig;

    protected SettingActionListener listener;

    /**
     * Pixel height resolved once at class load, from the same dimension as headerLineHeight.
     */
    public static final int SEPARATOR_LINE_HEIGHT = ResourceHelper
            .getDimensionPixelSize(R.dimen.ms);

    public SettingsPanelBase(Context context)
    {
        super(context);

        themeConfig = BrowserEngine.getInstance().getPreferences();
        settingsConfig = BrowserEngine.getInstance().getSettings();

        this.setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");
    }

    /**
     * setActionListener must be called first; with no listener set this throws NullPointerException.
     */
    public void dispatchItemEvent(int action, Bundle extras)
    {
        listener.onAction(action, extras);
    }

    public void setActionListener(SettingActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Waits 800 ms, then scales the view to 1.2 times on both axes over 200 ms and plays that
     * backwards to 1.0, about 400 ms in all. The Handler is created on the calling thread, which
     * therefore needs a Looper. A null view makes the posted runnable do nothing.
     */
    public void pulseView(final View view)
    {
        Handler handler = new Handler();

        Runnable pulse = new Runnable()
        {
            @Override
            public void run()
            {
                if (view != null)
                {
                    final PropertyValuesHolder h1 = PropertyValuesHolder.ofFloat("scaleX", new float[] { 1.0F, 1.2F });
                    final PropertyValuesHolder h2 = PropertyValuesHolder.ofFloat("scaleY", new float[] { 1.0F, 1.2F });

                    final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { h1, h2 })
                            .setDuration(200L);

                    animator.addListener(new PropertyAnimator.AnimatorListener()
                    {
                        private boolean reversed = false;

                        @Override
                        public void onAnimationStart(PropertyAnimator animation) {
                        }

                        @Override
                        public void onAnimationCancel(PropertyAnimator animation) {
                        }

                        @Override
                        public void onAnimationEnd(PropertyAnimator animation) {
                            // The flag lets the end listener start reverse() only once, so if the
                            // backward run also ends here it stops instead of bouncing again.
                            if (!reversed)
                            {
                                reversed = true;
                                animator.reverse();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(PropertyAnimator animation) {
                        }
                    });
                    animator.start();
                }
            }
        };
        handler.postDelayed(pulse, 800L);
    }

    /**
     * -1 is MATCH_PARENT, so the header spans the full width at the fixed headerHeight; it is
     * returned with no children.
     */
    protected SkinLinearLayout createHeader()
    {
        SkinLinearLayout layout = new SkinLinearLayout(getContext());

        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(-1, headerHeight);
        layout.setLayoutParams(layoutParams);
        return layout;
    }

    /**
     * Builds a vertical, full-width, wrap-content item container with itemPadding on every side.
     * Only the first item, index 0, gets groupTopMargin as its top margin.
     */
    protected SkinLinearLayout createItemLayout(int index)
    {
        SkinLinearLayout itemLayout = new SkinLinearLayout(getContext())
        {
            @Override
            public void switchSkin()
            {
                // Re-applies itemPadding after each skin switch, so the item keeps the padding it
                // was given at creation.
                super.switchSkin();
                setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            }
        };
        // Orientation 1 is LinearLayout.VERTICAL.
        itemLayout.setOrientation(1);
        int width = -1;
        int height = -2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        itemLayout.setLayoutParams(layoutParams);
        if (index == 0)
            layoutParams.setMargins(0, groupTopMargin, 0, 0);
        itemLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        return itemLayout;
    }

    /**
     * Group row of fixed groupHeight whose only child is a separator line of separatorHeight,
     * stretched across the width and centred vertically.
     */
    protected com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout createGroupWithSeparator()
    {
        SkinLinearLayout groupLayout = new SkinLinearLayout(getContext());
        groupLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, groupHeight));

        final int marginpadd = -1;

        SkinnableView separator = new SkinnableView(getContext());
        separator.setResourceKeys(ViewBackgroundHelper.NONE, "setting_group_separator_line_color");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(marginpadd, separatorHeight);
        params.gravity = Gravity.CENTER_VERTICAL;
        separator.setLayoutParams(params);
        groupLayout.addView(separator);
        return groupLayout;
    }


    /**
     * ALIGN_PARENT_BOTTOM only applies when component is a RelativeLayout. The component's padding
     * is then cleared, so the line reaches its edges.
     */
    protected void addSeparator(ViewGroup component)
    {
        final int marginpadd = -1;

        SkinnableView separator = new SkinnableView(getContext());
        separator.setResourceKeys(ViewBackgroundHelper.NONE, "theme_color_setting_item_line");

        // one pixel line at the bottom of the group
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginpadd, 1);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        separator.setLayoutParams(layoutParams);

        component.addView(separator);
        component.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the caller.
        return false;
    }

    /**
     * Pixel sizes resolved once when the class loads; they are public and not final, so a change
     * affects every panel built afterwards.
     */
    public static int groupTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mt);

    public static int sectionSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.mr);
    public static int headerLineHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ms);
    public static int itemHeight = ResourceHelper.getDimensionPixelSize(R.dimen.mu);

    public static int itemPadding = ResourceHelper.getDimensionPixelSize(R.dimen.mp);

    public static int groupHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ng);
    public static int headerHeight = ResourceHelper.getDimensionPixelSize(R.dimen.nh);
    public static int separatorHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ni);

    long lastClickTime = 0;
    final int delayMillis = 1000;

}
