/*
 * Builds a settings panel about the device's default browser and acts on the one button it shows.
 * The constructor picks one of three layouts: type 0 when no default browser is set, type 2 when
 * another package is the default or the bundle asks for the second view, and type 1 when this
 * app's own package is the default. Each button's view id carries its action, so onClick routes by
 * id. Id 0 snapshots the current function window into the static overlay, finishes that activity
 * and fires the chooser intent; id 2 opens the default browser's app details; id 3 re-enters this
 * panel in second-view mode. The static overlay fields outlive the instance and are cleared by
 * releaseOverlay, which onStart calls, while onSizeChanged recomputes the side margins that
 * showDefaultBrowserView sets.
 */
package com.tencent.mtt.browser.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.GdiMeasure;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class DefaultBrowserView extends SettingsPanelBase implements View.OnClickListener
{
    /**
     * Static so that the static releaseOverlay can reach them after the panel that created them is
     * gone; onClick fills the bitmap and showOverlay wraps it in the view.
     */
    public static ImageView overlayView = null;
    public static Bitmap overlayBitmap = null;
    /**
     * Reset to false by every new panel and set true in onClick id 0 just before the activity is
     * finished; inside this class it is read only there.
     */
    public static boolean setDefaultRequested = false;
    private SkinLinearLayout containerLayout;
    private ThemeTextView titleText;
    private ThemeTextView subtitleText;
    private Drawable iconDrawable;
    /**
     * Stays -1 until a layout is built, then holds 0 or 2 from showDefaultBrowserView or 1 from
     * showIsDefaultView.
     */
    private int viewType = -1;
    private GdiMeasure gdiMeasure = new GdiMeasureImpl();

    public DefaultBrowserView(Context context, Bundle bundle)
    {
        super(context);
        setDefaultRequested = false;
        // Bundle.getInt returns 0 for a missing key, so a bundle without showSecondView behaves
        // like a null bundle and runs detection.
        int secondView = 0;

        if (bundle != null)
            secondView = bundle.getInt("showSecondView");

        // Only the value 100, which onClick id 3 puts in its bundle, skips detection and builds
        // the type-2 layout with string l8; MIUI devices get their own image variant.
        if (secondView == 100)
        {
            if (DeviceUtils2.isMiui())
                showDefaultBrowserView(ResourceHelper.getBitmapById(R.drawable.setting_has_default_browser_miui), ResourceHelper.getStringById(com.android.browserirob.R.string.l8), null, 2);
            else
                showDefaultBrowserView(ResourceHelper.getBitmapById(R.drawable.setting_has_default_browser), ResourceHelper.getStringById(com.android.browserirob.R.string.l8), null, 2);
        }
        else
            showForDefaultBrowser();
    }

    /**
     * Undoes showOverlay: it releases the address-bar flag 16 taken there and drops the snapshot
     * overlay. The view is removed before its bitmap is recycled, so the container never draws a
     * recycled bitmap. Safe to call when nothing is shown.
     */
    public static void releaseOverlay()
    {
        AddressBarController.getInstance().releaseFlags(16);

        if (overlayView != null)
        {
            BrowserEngine.getInstance().getContentContainer().removeView(overlayView);
            overlayView = null;
        }

        if (overlayBitmap != null)
        {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    /**
     * Builds a vertical container with the icon, title and subtitle, then adds one full-width
     * button below it. The drawable is kept in iconDrawable and the two text views in fields so
     * onSizeChanged can redo their side margins later.
     */
    private void showDefaultBrowserView(Bitmap bitmap, String title, String subtitle, int type)
    {
        viewType = type;
        containerLayout = createItemLayout(0);
        BitmapDrawable drawable;

        // When the loader asks for tinting, the bitmap is recolored first; setTargetDensity scales
        // the intrinsic size to the display, and the margin arithmetic below relies on that scaled
        // size.
        if (BrowserEngine.getInstance().getLoader().tintImages)
        {
            drawable = new BitmapDrawable(ColorUtils.tintBitmap(bitmap, ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)));
            drawable.setTargetDensity(ResourceHelper.getDisplayMetrics());
        }
        else
        {
            drawable = new BitmapDrawable(bitmap);
            drawable.setTargetDensity(ResourceHelper.getDisplayMetrics());
        }

        iconDrawable = drawable;
        ThemeTextView button = new ThemeTextView(getContext());
        QBImageView2 iconView;
        LinearLayout.LayoutParams iconParams;

        if (drawable != null)
        {
            iconView = new QBImageView2(getContext());
            iconView.setImageDrawable(drawable);

            // Dimmed mode draws the icon at half opacity; otherwise opacity is reset to full.
            if (BrowserEngine.getInstance().getLoader().dimImages())
                ViewAlphaHelper.setAlpha(iconView, 0.5F);
            else
                ViewAlphaHelper.setAlpha(iconView, 1.0F);

            // -1 is MATCH_PARENT, so the icon row spans the container and is exactly as tall as
            // the scaled drawable.
            iconParams = new LinearLayout.LayoutParams(-1, drawable.getIntrinsicHeight());
        }
        else
        {
            iconView = null;
            iconParams = null;
        }

        int sideMargin = 0;

        if (drawable != null)
        {
            BrowserEngine engine = BrowserEngine.getInstance();
            // Side margin that lines the text up with the icon's edges. For example, a 1080
            // screen, mr = 40 and a 600-wide icon give spare = 400 and sideMargin = n_ + 200. An icon wider
            // than the space left makes spare negative and pulls sideMargin below n_. onSizeChanged repeats
            // this formula, so change both together.
            int spare = engine.getScreenWidth() - ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.mr) * 2 - drawable.getIntrinsicWidth();
            sideMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.n_) + spare / 2;
        }

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
        titleParams.leftMargin = sideMargin;
        titleParams.rightMargin = sideMargin;
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(-1, -2);
        subtitleParams.leftMargin = sideMargin;
        subtitleParams.rightMargin = sideMargin;
        titleText = new ThemeTextView(getContext());
        titleText.setTextColor(ResourceHelper.getColor(R.color.theme_color_setting_push_text_normal));
        titleText.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.adz));
        titleText.setText(title);
        // 19 is Gravity.CENTER_VERTICAL | Gravity.LEFT.
        titleText.setGravity(19);
        subtitleText = new ThemeTextView(getContext());
        subtitleText.setTextColor(ResourceHelper.getColor(R.color.theme_color_setting_push_text_normal));
        subtitleText.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.adz));
        subtitleText.setText(subtitle);
        subtitleText.setGravity(19);
        int bottomGap;

        // Type 0 puts the no spacing above the title only when an icon is shown; without an icon
        // the title has no top margin and bottomGap is 0.
        if (viewType == 0)
        {
            if (iconView != null)
            {
                iconParams.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nm);
                // Vertical margins add up to nl: nm above the icon, the icon height, no above the
                // title, and bottomGap below the last text. For example, nl 500, no 20, icon 300 and nm 40
                // give bottomGap = 140.
                bottomGap = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nl) - ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.no) - drawable.getIntrinsicHeight() - ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nm);
                titleParams.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.no);
            }
            else
                bottomGap = 0;

            // The bottom gap goes under whichever text ends the block: the subtitle when one is
            // given, else the title.
            if (subtitle == null)
                titleParams.bottomMargin = bottomGap;
            else
                subtitleParams.bottomMargin = bottomGap;

            button.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.l2));
        }
        else
        {
            // Type 2 uses nn and np in place of nm and no. For example, nl 500, np 30, icon 300
            // and nn 50 give bottomGap = 120; here np is applied above the title even without an
            // icon.
            if (iconView != null)
            {
                iconParams.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nn);
                bottomGap = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nl) - ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.np) - drawable.getIntrinsicHeight() - ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nn);
            }
            else
                bottomGap = 0;

            titleParams.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.np);
            button.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.kz));

            if (subtitle == null)
                titleParams.bottomMargin = bottomGap;
            else
            {
                subtitleParams.bottomMargin = bottomGap;
                // Only type 2 adds this raw 6-pixel gap between title and subtitle.
                subtitleParams.topMargin = 6;
            }
        }

        if (iconView != null)
        {
            iconView.setLayoutParams(iconParams);
            containerLayout.addView(iconView);
        }

        titleText.setLayoutParams(titleParams);
        containerLayout.addView(titleText);
        subtitleText.setLayoutParams(subtitleParams);
        // The subtitle view is added even when subtitle is null; TextView shows null text as
        // empty.
        containerLayout.addView(subtitleText);
        addView(containerLayout);
        // The button id carries the view type, which onClick dispatches on
        button.setId(viewType);
        button.setOnClickListener(this);
        button.setGravity(17);
        button.setTextColorKey("theme_common_color_b1");
        button.setBackgroundNormalPressIds("theme_item_bg_normal", ViewBackgroundHelper.NONE, "uifw_theme_styledbtn_bg_pressed", ViewBackgroundHelper.NONE);
        // The button is MATCH_PARENT wide and nf high, with margins from the base-class fields;
        // showIsDefaultView lays its item out with the same values.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.nf));
        buttonParams.topMargin = headerLineHeight;
        buttonParams.leftMargin = itemHeight;
        buttonParams.rightMargin = itemHeight;
        buttonParams.bottomMargin = sectionSpacing;
        button.setLayoutParams(buttonParams);
        addView(button);
    }

    /**
     * Detaches only the view: the bitmap stays in overlayBitmap and address-bar flag 16 stays
     * held, unlike releaseOverlay.
     */
    private void removeOverlayView()
    {
        if (overlayView != null)
        {
            BrowserEngine.getInstance().getContentContainer().removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * Chooses the layout from the default browser's package name. For example, a non-empty name
     * equal to this app's package (case ignored) gives type 1, any other non-empty name gives type
     * 2 with string l7, and an empty one gives type 0.
     */
    private void showForDefaultBrowser()
    {
        String defaultBrowser = PackageUtils.getDefaultBrowserPackage();

        if (!StringUtils.isEmpty(defaultBrowser))
            if (defaultBrowser.equalsIgnoreCase(DeviceUtils2.getAppPackageName()))
                showIsDefaultView();
            else if (DeviceUtils2.isMiui())
                showDefaultBrowserView(ResourceHelper.getBitmapById(R.drawable.setting_has_default_browser_miui), ResourceHelper.getStringById(com.android.browserirob.R.string.l7), null, 2);
            else
                showDefaultBrowserView(ResourceHelper.getBitmapById(R.drawable.setting_has_default_browser), ResourceHelper.getStringById(com.android.browserirob.R.string.l7), null, 2);
        else if (DeviceUtils2.isMiui())
            showDefaultBrowserView(ResourceHelper.getBitmapById(R.drawable.setting_no_default_browser_miui), ResourceHelper.getStringById(com.android.browserirob.R.string.l5), ResourceHelper.getStringById(com.android.browserirob.R.string.l6), 0);
        else if (DeviceUtils2.getSdkVersion() > 16)
            showDefaultBrowserView(ResourceHelper.getBitmapById(R.drawable.setting_no_default_browser_sdk_16), ResourceHelper.getStringById(com.android.browserirob.R.string.l3), ResourceHelper.getStringById(com.android.browserirob.R.string.l4), 0);
        else
            showDefaultBrowserView(ResourceHelper.getBitmapById(R.drawable.setting_no_default_browser), ResourceHelper.getStringById(com.android.browserirob.R.string.l5), ResourceHelper.getStringById(com.android.browserirob.R.string.l6), 0);
    }

    /**
     * Builds the type-1 layout: logo, centred message and one SettingItemView with id 3.
     * titleText, subtitleText and iconDrawable stay null here, so onSizeChanged changes nothing
     * for this layout.
     */
    private void showIsDefaultView()
    {
        viewType = 1;
        Drawable drawable = ResourceHelper.getDrawable(R.drawable.setting_browser_logo);
        containerLayout = createItemLayout(0);

        if (drawable != null)
        {
            QBImageView2 logoView = new QBImageView2(getContext());
            logoView.setImageDrawable(drawable);
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(-1, drawable.getIntrinsicHeight());
            logoParams.topMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.nq);
            logoView.setLayoutParams(logoParams);
            containerLayout.addView(logoView);
        }

        // Unlike the other layout, the text colour comes from a theme key, so it follows skin
        // changes.
        ThemeTextView messageView = new ThemeTextView(getContext());
        messageView.setTextColorKey("theme_color_setting_push_text_normal");
        messageView.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.adz));
        messageView.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.ky));
        messageView.setGravity(17);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(-1, -2);
        messageParams.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6d);
        messageParams.bottomMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6d);
        containerLayout.addView(messageView, messageParams);
        addView(containerLayout);
        SettingItemView item = new SettingItemView(getContext(), 103);
        item.setId(3);
        item.setTitle(ResourceHelper.getStringById(com.android.browserirob.R.string.l0));
        item.setOnClickListener(this);
        item.setBackgroundNormalPressIds("theme_item_bg_normal", ViewBackgroundHelper.NONE, "uifw_theme_styledbtn_bg_pressed", ViewBackgroundHelper.NONE);
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.nf));
        itemParams.topMargin = headerLineHeight;
        itemParams.leftMargin = itemHeight;
        itemParams.rightMargin = itemHeight;
        itemParams.bottomMargin = sectionSpacing;
        addView(item, itemParams);
    }

    /**
     * Action for the layout-2 button: clears the current default browser. Android lets only the user
     * clear another app's defaults, so this opens that browser's app details (its "clear defaults").
     */
    private void openDefaultBrowserDetails()
    {
        String defaultBrowser = PackageUtils.getDefaultBrowserPackage();
        // Only a null package is filtered; the name is read again at click time, so a default
        // changed since the panel was built is still the one opened.
        if (defaultBrowser != null)
            PackageUtils.openAppDetails(getContext(), defaultBrowser);
    }

    /**
     * Puts the snapshot taken in onClick over the main content container, so the screen keeps
     * showing the settings page while its activity closes. If no snapshot was captured, the
     * ImageView is empty. The address bar is held with flag 16 until releaseOverlay releases it.
     */
    private void showOverlay()
    {
        overlayView = new ImageView(getContext());
        overlayView.setImageBitmap(overlayBitmap);
        AddressBarController.getInstance().showAddressBarFor(16);
        ViewGroup container = BrowserEngine.getInstance().getContentContainer();

        // With no container the ImageView is created and flag 16 is still taken but nothing is
        // attached; releaseOverlay still undoes both.
        if (container != null)
            if (DeviceUtils2.isTablet())
            {
                int width = BrowserEngine.getInstance().getScreenWidth();
                int height = BrowserEngine.getInstance().getScreenHeight();
                int stripWidth;

                // On tablets the overlay is a strip 0.35 of the longer screen side, placed at the
                // right edge (gravity 5 is Gravity.RIGHT). For example, 1280 by 800 gives 0.35 ×
                // 1280 = 448 pixels wide and full height.
                if (width > height)
                    stripWidth = (int)(0.35F * (float)width);
                else
                    stripWidth = (int)(0.35F * (float)height);

                container.addView(overlayView, new FrameLayout.LayoutParams(stripWidth, -1, 5));
            }
            else
                container.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));
    }

    // Opens the system chooser with the option to set the default browser
    private void launchDefaultBrowserChooser()
    {
        Intent intent = new Intent("android.intent.action.VIEW");

        // EngineConfig chooses whether the intent's data URI comes from string rn or string ro.
        if (EngineConfig.getInstance().shouldUsePrimaryUrl())
            intent.setData(Uri.parse(ResourceHelper.getStringById(com.android.browserirob.R.string.rn)));
        else
            intent.setData(Uri.parse(ResourceHelper.getStringById(com.android.browserirob.R.string.ro)));

        intent.addCategory("android.intent.category.BROWSABLE");
        // The explicit class name sends the intent to the platform component in the "android"
        // package instead of letting the system pick an activity.
        intent.setClassName("android", "com.android.internal.app.ResolverActivity");
        intent.putExtra("set_default_browser", true);

        // Any Throwable from startActivity is caught and the method just returns, so the panel has
        // already finished and no chooser appears.
        try
        {
            FunctionWindowManager.getInstance().getMainActivity().startActivity(intent);
        }
        catch (Throwable e)
        {
            return;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Starting the panel again clears the overlay and address-bar flag left by an earlier id-0
        // click.
        releaseOverlay();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Order matters in this case: the old overlay view is detached, the function window is
            // captured while it still exists, the overlay goes up, and only then is the activity
            // finished and the chooser launched.
            case 0:
                StatCollector.getInstance().recordAction(372);
                removeOverlayView();

                // If the current activity is not an MttFunctionActivity, overlayBitmap keeps its
                // previous value, which is null after releaseOverlay, and the overlay ImageView
                // stays empty.
                if (FunctionWindowManager.getInstance().getCurrentActivity() instanceof MttFunctionActivity)
                    overlayBitmap = ((MttFunctionActivity)FunctionWindowManager.getInstance().getCurrentActivity()).getFunctionWindow().captureBitmap();

                showOverlay();
                setDefaultRequested = true;

                if (FunctionWindowManager.getInstance().getCurrentActivity() instanceof MttFunctionActivity)
                {
                    Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                    // The activity is removed from FunctionWindowManager's bookkeeping before
                    // finish() is called.
                    FunctionWindowManager.getInstance().destroyActivity(activity);
                    activity.finish();
                    // A zero transition drops the exit animation, so the snapshot overlay replaces
                    // the settings page without visible movement.
                    activity.overridePendingTransition(0, 0);
                }

                if (setDefaultRequested)
                {
                    // Records the request in the setting manager and settings loader, with the
                    // codes passed as they stand.
                    BrowserEngine.getInstance().getSettingManager().updateState(null, 5, 2);
                    BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 64);
                }

                launchDefaultBrowserChooser();
                break;

            case 2:
                openDefaultBrowserDetails();
                break;

            // Asks the host to open this panel again with showSecondView 100 and an animation
            // flag; the constructor reads that value to build the type-2 layout directly.
            case 3:
                Bundle bundle = new Bundle();
                bundle.putBoolean("needAnimation", true);
                bundle.putInt("showSecondView", 100);
                dispatchItemEvent(13, bundle);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        int sideMargin;

        // The margin uses the engine's screen width, not w, so the result matches the value
        // computed in showDefaultBrowserView; without an icon the margins become 0.
        if (iconDrawable != null)
        {
            BrowserEngine engine = BrowserEngine.getInstance();
            int spare = engine.getScreenWidth() - ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.mr) * 2 - iconDrawable.getIntrinsicWidth();
            sideMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.n_) + spare / 2;
        }
        else
            sideMargin = 0;

        // Both text fields are null in the type-1 layout, so these blocks only run for layouts
        // built by showDefaultBrowserView; setLayoutParams triggers a new layout pass.
        if (titleText != null)
        {
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams)titleText.getLayoutParams();
            titleParams.leftMargin = sideMargin;
            titleParams.rightMargin = sideMargin;
            titleText.setLayoutParams(titleParams);
        }

        if (subtitleText != null)
        {
            LinearLayout.LayoutParams subtitleParams = (LinearLayout.LayoutParams)subtitleText.getLayoutParams();
            subtitleParams.leftMargin = sideMargin;
            subtitleParams.rightMargin = sideMargin;
            subtitleText.setLayoutParams(subtitleParams);
        }
    }
}
