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

/**
 * Settings panel for the default-browser state. It shows one of three layouts, keyed by viewType:
 * 0 when no default browser is set, 1 when this app is the default, and 2 when another app is the
 * default. The overlay fields are static so the overlay can still be removed after the panel that
 * created it is gone.
 */
public class DefaultBrowserView extends SettingsPanelBase implements View.OnClickListener
{
    public static ImageView overlayView = null;
    public static Bitmap overlayBitmap = null;
    public static boolean setDefaultRequested = false;
    private SkinLinearLayout containerLayout;
    private ThemeTextView titleText;
    private ThemeTextView subtitleText;
    private Drawable iconDrawable;
    private int viewType = -1;
    private GdiMeasure gdiMeasure = new GdiMeasureImpl();

    public DefaultBrowserView(Context context, Bundle bundle)
    {
        super(context);
        // Static flag shared by all instances, so each new panel starts with it cleared.
        setDefaultRequested = false;
        int i = 0;

        if (bundle != null)
            i = bundle.getInt("showSecondView");

        // 100 is the value that the id-3 item in the "this app is default" layout puts in its
        // bundle. It always shows layout 2, with the l8 text, without checking the system default.
        if (i == 100)
        {
            if (DeviceUtils2.isMiui())
                showDefaultBrowserView(ResourceHelper.getBitmapById(R.drawable.setting_has_default_browser_miui), ResourceHelper.getStringById(com.android.browserirob.R.string.l8), null, 2);
            else
                showDefaultBrowserView(ResourceHelper.getBitmapById(R.drawable.setting_has_default_browser), ResourceHelper.getStringById(com.android.browserirob.R.string.l8), null, 2);
        }
        else
            isEnabled2();
    }

    /**
     * Undoes isHorizontal: it releases the address-bar flag 16 taken there and drops the snapshot
     * overlay. The view is removed before its bitmap is recycled, so the container never draws a
     * recycled bitmap. Safe to call when nothing is shown.
     */
    public static void onShelfRefreshed()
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
     * Builds layout 0 or 2: an icon, a title, an optional subtitle, and one button whose id is the
     * layout type.
     */
    private void showDefaultBrowserView(Bitmap bitmap, String s, String s1, int i)
    {
        viewType = i;
        containerLayout = createItemLayout(0);
        BitmapDrawable bitmapdrawable;

        if (BrowserEngine.getInstance().getLoader().tintImages)
        {
            bitmapdrawable = new BitmapDrawable(ColorUtils.tintBitmap(bitmap, ResourceHelper.getColor(R.color.theme_bookmark_item_unchecked_image_color)));
            bitmapdrawable.setTargetDensity(ResourceHelper.getDisplayMetrics());
        }
        else
        {
            bitmapdrawable = new BitmapDrawable(bitmap);
            bitmapdrawable.setTargetDensity(ResourceHelper.getDisplayMetrics());
        }

        iconDrawable = bitmapdrawable;
        ThemeTextView themetextview = new ThemeTextView(getContext());
        QBImageView2 qbimageview2;
        LinearLayout.LayoutParams layoutparams1;

        if (bitmapdrawable != null)
        {
            qbimageview2 = new QBImageView2(getContext());
            qbimageview2.setImageDrawable(bitmapdrawable);

            if (BrowserEngine.getInstance().getLoader().dimImages())
                ViewAlphaHelper.setAlpha(qbimageview2, 0.5F);
            else
                ViewAlphaHelper.setAlpha(qbimageview2, 1.0F);

            layoutparams1 = new LinearLayout.LayoutParams(-1, bitmapdrawable.getIntrinsicHeight());
        }
        else
        {
            qbimageview2 = null;
            layoutparams1 = null;
        }

        int j = 0;

        if (bitmapdrawable != null)
        {
            BrowserEngine browserengine = BrowserEngine.getInstance();
            // Side margin that lines the text up with the icon's edges. For example, a 1080
            // screen, mr = 40 and a 600-wide icon give k = 400 and j = n_ + 200. An icon wider
            // than the space left makes k negative and pulls j below n_. onSizeChanged repeats
            // this formula, so change both together.
            int k = browserengine.getScreenWidth() - ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.mr) * 2 - bitmapdrawable.getIntrinsicWidth();
            j = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.n_) + k / 2;
        }

        LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutparams2.leftMargin = j;
        layoutparams2.rightMargin = j;
        LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(-1, -2);
        layoutparams3.leftMargin = j;
        layoutparams3.rightMargin = j;
        titleText = new ThemeTextView(getContext());
        titleText.setTextColor(ResourceHelper.getColor(R.color.theme_color_setting_push_text_normal));
        titleText.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.adz));
        titleText.setText(s);
        // 19 is LEFT | CENTER_VERTICAL.
        titleText.setGravity(19);
        subtitleText = new ThemeTextView(getContext());
        subtitleText.setTextColor(ResourceHelper.getColor(R.color.theme_color_setting_push_text_normal));
        subtitleText.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.adz));
        subtitleText.setText(s1);
        subtitleText.setGravity(19);
        int l;

        if (viewType == 0)
        {
            if (qbimageview2 != null)
            {
                layoutparams1.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nm);
                // Vertical margins add up to nl: nm above the icon, the icon height, no above the
                // title, and l below the last text. For example, nl 500, no 20, icon 300 and nm 40
                // give l = 140.
                l = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nl) - ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.no) - bitmapdrawable.getIntrinsicHeight() - ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nm);
                layoutparams2.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.no);
            }
            else
                l = 0;

            // The leftover gap goes under whichever text is last. A null subtitle still gets
            // added, just empty.
            if (s1 == null)
                layoutparams2.bottomMargin = l;
            else
                layoutparams3.bottomMargin = l;

            themetextview.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.l2));
        }
        else
        {
            if (qbimageview2 != null)
            {
                layoutparams1.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nn);
                l = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nl) - ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.np) - bitmapdrawable.getIntrinsicHeight() - ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.nn);
            }
            else
                l = 0;

            layoutparams2.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.np);
            themetextview.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.kz));

            if (s1 == null)
                layoutparams2.bottomMargin = l;
            else
            {
                layoutparams3.bottomMargin = l;
                // Raw pixels, not scaled by density.
                layoutparams3.topMargin = 6;
            }
        }

        if (qbimageview2 != null)
        {
            qbimageview2.setLayoutParams(layoutparams1);
            containerLayout.addView(qbimageview2);
        }

        titleText.setLayoutParams(layoutparams2);
        containerLayout.addView(titleText);
        subtitleText.setLayoutParams(layoutparams3);
        containerLayout.addView(subtitleText);
        addView(containerLayout);
        // The button id carries the view type, which onClick dispatches on
        themetextview.setId(viewType);
        themetextview.setOnClickListener(this);
        themetextview.setGravity(17);
        themetextview.setTextColorKey("theme_common_color_b1");
        themetextview.setBackgroundNormalPressIds("theme_item_bg_normal", ViewBackgroundHelper.NONE, "uifw_theme_styledbtn_bg_pressed", ViewBackgroundHelper.NONE);
        FrameLayout.LayoutParams layoutparams4 = new FrameLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.nf));
        layoutparams4.topMargin = headerLineHeight;
        layoutparams4.leftMargin = itemHeight;
        layoutparams4.rightMargin = itemHeight;
        layoutparams4.bottomMargin = sectionSpacing;
        themetextview.setLayoutParams(layoutparams4);
        addView(themetextview);
    }

    /**
     * Removes only the overlay view. The bitmap stays, and the caller replaces it right after.
     */
    private void onRefreshStopped()
    {
        if (overlayView != null)
        {
            BrowserEngine.getInstance().getContentContainer().removeView(overlayView);
            overlayView = null;
        }
    }

    /**
     * An empty default-browser package means no default is set (layout 0). The package comparison
     * ignores case. SDK above 16 gets its own image and strings for the no-default case.
     */
    private void isEnabled2()
    {
        String s = PackageUtils.getDefaultBrowserPackage();

        if (!StringUtils.isEmpty(s))
            if (s.equalsIgnoreCase(DeviceUtils2.getAppPackageName()))
                endTouch();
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
     * Layout 1: logo, message, and an item with id 3 that reopens this panel in layout 2 through
     * the showSecondView bundle.
     */
    private void endTouch()
    {
        viewType = 1;
        Drawable drawable = ResourceHelper.getDrawable(R.drawable.setting_browser_logo);
        containerLayout = createItemLayout(0);

        if (drawable != null)
        {
            QBImageView2 qbimageview2 = new QBImageView2(getContext());
            qbimageview2.setImageDrawable(drawable);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-1, drawable.getIntrinsicHeight());
            layoutparams.topMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.nq);
            qbimageview2.setLayoutParams(layoutparams);
            containerLayout.addView(qbimageview2);
        }

        ThemeTextView themetextview = new ThemeTextView(getContext());
        themetextview.setTextColorKey("theme_color_setting_push_text_normal");
        themetextview.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.adz));
        themetextview.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.ky));
        themetextview.setGravity(17);
        LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(-1, -2);
        layoutparams1.topMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6d);
        layoutparams1.bottomMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6d);
        containerLayout.addView(themetextview, layoutparams1);
        addView(containerLayout);
        SettingItemView settingitemview = new SettingItemView(getContext(), 103);
        settingitemview.setId(3);
        settingitemview.setTitle(ResourceHelper.getStringById(com.android.browserirob.R.string.l0));
        settingitemview.setOnClickListener(this);
        settingitemview.setBackgroundNormalPressIds("theme_item_bg_normal", ViewBackgroundHelper.NONE, "uifw_theme_styledbtn_bg_pressed", ViewBackgroundHelper.NONE);
        FrameLayout.LayoutParams layoutparams2 = new FrameLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.nf));
        layoutparams2.topMargin = headerLineHeight;
        layoutparams2.leftMargin = itemHeight;
        layoutparams2.rightMargin = itemHeight;
        layoutparams2.bottomMargin = sectionSpacing;
        addView(settingitemview, layoutparams2);
    }

    /**
     * Action for the layout-2 button: clears the current default browser. Android lets only the user
     * clear another app's defaults, so this opens that browser's app details (its "clear defaults").
     */
    private void isVertical()
    {
        String defaultBrowser = PackageUtils.getDefaultBrowserPackage();
        if (defaultBrowser != null)
            PackageUtils.openAppDetails(getContext(), defaultBrowser);
    }

    /**
     * Puts the snapshot taken in onClick over the main content container, so the screen keeps
     * showing the settings page while its activity closes. If no snapshot was captured, the
     * ImageView is empty. The address bar is held with flag 16 until onShelfRefreshed releases it.
     */
    private void isHorizontal()
    {
        overlayView = new ImageView(getContext());
        overlayView.setImageBitmap(overlayBitmap);
        AddressBarController.getInstance().showAddressBarFor(16);
        ViewGroup viewgroup = BrowserEngine.getInstance().getContentContainer();

        if (viewgroup != null)
            if (DeviceUtils2.isTablet())
            {
                int i = BrowserEngine.getInstance().getScreenWidth();
                int j = BrowserEngine.getInstance().getScreenHeight();
                int k;

                // Tablets show a right-aligned strip (gravity 5) that is 35% of the longer screen
                // side. For example, a 2560x1600 screen gives 896.
                if (i > j)
                    k = (int)(0.35F * (float)i);
                else
                    k = (int)(0.35F * (float)j);

                viewgroup.addView(overlayView, new FrameLayout.LayoutParams(k, -1, 5));
            }
            else
                viewgroup.addView(overlayView, new FrameLayout.LayoutParams(-1, -1));
    }

    // Opens the system chooser with the option to set the default browser
    private void launchDefaultBrowserChooser()
    {
        // Sends a browsable VIEW intent straight to the system resolver, with the
        // set_default_browser extra. The URL comes from string rn or ro, depending on the engine
        // config.
        Intent intent = new Intent("android.intent.action.VIEW");

        if (EngineConfig.getInstance().shouldUsePrimaryUrl())
            intent.setData(Uri.parse(ResourceHelper.getStringById(com.android.browserirob.R.string.rn)));
        else
            intent.setData(Uri.parse(ResourceHelper.getStringById(com.android.browserirob.R.string.ro)));

        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setClassName("android", "com.android.internal.app.ResolverActivity");
        intent.putExtra("set_default_browser", true);

        try
        {
            // Started from the main activity, because the current function activity has already
            // been finished by the caller. Any failure to start it is dropped with no feedback.
            FunctionWindowManager.getInstance().getMainActivity().startActivity(intent);
        }
        catch (Throwable throwable1)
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
        // Clears any overlay left from an earlier set-default attempt when the panel comes back.
        onShelfRefreshed();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Order matters here. The snapshot must be captured before the function activity is
            // destroyed, and the overlay must be added before finish(), so the close has no
            // visible flicker. overridePendingTransition(0, 0) turns off the exit animation. The
            // chooser is launched last.
            case 0:
                StatCollector.getInstance().recordAction(372);
                onRefreshStopped();

                if (FunctionWindowManager.getInstance().getCurrentActivity() instanceof MttFunctionActivity)
                    overlayBitmap = ((MttFunctionActivity)FunctionWindowManager.getInstance().getCurrentActivity()).getFunctionWindow().captureBitmap();

                isHorizontal();
                setDefaultRequested = true;

                if (FunctionWindowManager.getInstance().getCurrentActivity() instanceof MttFunctionActivity)
                {
                    Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                    FunctionWindowManager.getInstance().destroyActivity(activity);
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }

                if (setDefaultRequested)
                {
                    BrowserEngine.getInstance().getSettingManager().updateState(null, 5, 2);
                    BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(null, 64);
                }

                launchDefaultBrowserChooser();
                break;

            // Button of layout 2.
            case 2:
                isVertical();
                break;

            // Item of layout 1: reopens the panel showing layout 2.
            case 3:
                Bundle bundle = new Bundle();
                bundle.putBoolean("needAnimation", true);
                bundle.putInt("showSecondView", 100);
                dispatchItemEvent(13, bundle);
                break;
        }
    }

    @Override
    protected void onSizeChanged(int i, int j, int k, int l)
    {
        // Screen width can change, for example on rotation, so the text margins are recomputed
        // with the same formula as in showDefaultBrowserView. When there is no icon, the margins
        // reset to 0.
        super.onSizeChanged(i, j, k, l);
        int i1;

        if (iconDrawable != null)
        {
            BrowserEngine browserengine = BrowserEngine.getInstance();
            int j1 = browserengine.getScreenWidth() - ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.mr) * 2 - iconDrawable.getIntrinsicWidth();
            i1 = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.n_) + j1 / 2;
        }
        else
            i1 = 0;

        if (titleText != null)
        {
            LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams)titleText.getLayoutParams();
            layoutparams.leftMargin = i1;
            layoutparams.rightMargin = i1;
            titleText.setLayoutParams(layoutparams);
        }

        if (subtitleText != null)
        {
            LinearLayout.LayoutParams layoutparams1 = (LinearLayout.LayoutParams)subtitleText.getLayoutParams();
            layoutparams1.leftMargin = i1;
            layoutparams1.rightMargin = i1;
            subtitleText.setLayoutParams(layoutparams1);
        }
    }
}
