package com.tencent.mtt.browser.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.addressbar.AddressBarView2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public abstract class HomePageBase extends SkinLinearLayout
        implements ShutdownHandler, BrowserPage
{
    /**
     * Both device flags are evaluated once at class load; DimenRemapper builds its table from
     * them.
     */
    public static final boolean isTablet = DeviceUtils2.isTabletDevice();
    public static final boolean isWide = DeviceUtils2.isWideScreen();
    protected String homeUrl = "qb://home";

    public HomePageBase(Context ctx)
    {
        super(ctx);
    }

    /**
     * Always 1, and getMode returns the same value.
     */
    public static int getPageType()
    {
        return 1;
    }

    public static int getMode()
    {
        return getPageType();
    }

    public abstract Bitmap createThumbnail(Bitmap bitmap, int width, int height);

    protected AddressBarView2 getAddressBarView()
    {
        return AddressBarController.getInstance().getAddressBarView();
    }

    public abstract void loadUrl2(String url, int openType, byte loadType, Bundle bundle);

    @Override
    public abstract void active();

    /**
     * A missing address bar view counts as hidden.
     */
    protected boolean isAddressBarVisible()
    {
        View view = getAddressBarView();
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public Point getMultiWindowPoint()
    {
        return isAddressBarVisible() ? getAddressBarView().getMultiWindowPoint() : null;
    }

    /**
     * Actions 4, 5 and 10 are always allowed. For 11, a current tab whose load type is not 1 is
     * switched to 1 and the call returns false, so only a later call with the type already 1
     * returns true. The current tab must not be null. Any other action returns false.
     */
    @Override
    public boolean can(int action)
    {
        boolean ret = false;

        switch (action)
        {
            case 4:
            case 5:
            case 10:
                ret = true;
                break;
            case 11:
                BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();

                if (tab.getLoadType() != 1)
                {
                    tab.setLoadType((byte)1);
                    break;
                }

                ret = true;
                break;
        }

        return ret;
    }

    @Override
    public boolean canGoBack()
    {
        return false;
    }

    @Override
    public boolean canGoForward()
    {
        return false;
    }

    /**
     * Null unless the address bar is visible, same as getMultiWindowPoint().
     */
    public ImageSizeInfo getMultiWindowSize()
    {
        return isAddressBarVisible() ? getAddressBarView().getMultiWindowSize() : null;
    }

    @Override
    public abstract void deactive();

    public abstract int getPreferredHeight();

    @Override
    public String getRestoreUrl()
    {
        // Always the fixed home URL, even if a subclass changes homeUrl, which getUrl returns.
        return "qb://home";
    }

    @Override
    public String getTitle()
    {
        return ResourceHelper.getStringById(R.string.zy);
    }

    @Override
    public String getUrl()
    {
        return homeUrl;
    }

    @Override
    public boolean isHomePage()
    {
        return true;
    }
}
