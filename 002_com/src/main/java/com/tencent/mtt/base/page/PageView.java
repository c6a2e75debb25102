/*
 * Hosts a page view in the browser's frame layout and places it below the status bar and the
 * address bar according to one of three layout modes. The constructor and every relayout path
 * recompute the top margin from zero. The margin takes the status bar height when the current
 * activity's window has the force-not-fullscreen flag, and adds the address bar's top offset when
 * the toolbar layout applies. Title bar show and hide calls, orientation changes and activation
 * all route back through layoutFullScreen or layoutWithToolbar. Activation also forwards the page
 * URL and title, and it applies a skin switch that was held back while the page was inactive.
 */
package com.tencent.mtt.base.page;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.addressbar.SlidingBarLayout;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.toolbar2.TitleBarVisibility;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.util.Map;

public abstract class PageView extends QBFrameLayout implements TitleBarVisibility, BrowserPage
{
    /**
     * Layout modes kept in mode: fullscreen never reserves room for the address bar, toolbar
     * always does, and auto does only while isAddressBarShown returns true.
     */
    private static final int MODE_FULLSCREEN = 0;
    private static final int MODE_WITH_TOOLBAR = 1;
    private static final int MODE_AUTO = 2;

    /**
     * Set by onSkinChanged and cleared by refreshSkin, so a skin change is applied once when the
     * page next refreshes rather than at the moment of the change.
     */
    public boolean skinDirty = false;
    public boolean enabled = true;

    protected int mode = 0;

    /**
     * Passed as the last argument to hideAddressBar whenever the fullscreen layout is applied.
     */
    public int offset = 0;
    protected boolean activated = false;

    public PageContainer listener;
    private boolean hidden = false;
    /**
     * Records the last embedded title bar request; after an orientation change, a relayout happens
     * only while this is true.
     */
    private boolean titleBarShown = true;
    /**
     * Orientation seen at construction or at the last change, so onConfigurationChanged can ignore
     * configuration changes that keep the same orientation.
     */
    private int orientation;

    public PageView(Context context, FrameLayout.LayoutParams attrs, PageContainer listener)
    {
        this(context, attrs, listener, 0);
    }

    /**
     * The caller's params object is modified in place and becomes this view's layout params, so
     * the caller should not share it with another view.
     */
    protected PageView(Context context, FrameLayout.LayoutParams attrs, PageContainer listener, int mode)
    {
        super(context);

        attrs.gravity = Gravity.TOP;
        attrs.topMargin = 0;
        if (isForceNotFullscreen())
            attrs.topMargin = BrowserEngine.getInstance().getStatusBarHeightInternal();

        this.mode = mode;
        // For example, with a status bar of 50 and an address bar offset of 120, toolbar mode
        // gives a top margin of 170, auto mode in landscape also gives 170, and fullscreen mode
        // gives 50.
        if (this.mode != MODE_FULLSCREEN)
        {
            if (this.mode == MODE_WITH_TOOLBAR || isAddressBarShown())
            {
                attrs.topMargin += AddressBarController.getInstance().getTopOffset();
            }
        }
        setLayoutParams(attrs);

        this.listener = listener;

        // applyMode computes the margin a second time and also shows or hides the address bar. The
        // margin was already set above because the view has no parent yet at this point, so
        // updateViewLayout is skipped here.
        applyMode(this.mode);

        orientation = getResources().getConfiguration().orientation;
    }

    private void applyMode(int mode)
    {
        this.mode = mode;

        switch (this.mode)
        {
            case MODE_FULLSCREEN:
                layoutFullScreen();
                break;
            case MODE_WITH_TOOLBAR:
                layoutWithToolbar();
                break;
            case MODE_AUTO:
                if (isAddressBarShown())
                {
                    layoutWithToolbar();
                }
                else
                {
                    layoutFullScreen();
                }
                break;
        }
    }

    /**
     * Returns true only when a current activity exists, its window and window attributes are
     * non-null, and FLAG_FORCE_NOT_FULLSCREEN is set. In every other case the page may start at
     * the very top.
     */
    private boolean isForceNotFullscreen()
    {
        boolean force = false;

        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (activity != null)
        {
            Window window = activity.getWindow();
            if (window != null && window.getAttributes() != null &&
                    (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0)
            {
                force = true;
            }
        }

        return force;
    }

    public PageContainer getListener()
    {
        return listener;
    }

    public void handleEvent(String event, Map<String, Object> data)
    {
    }

    public boolean isActive()
    {
        return activated;
    }

    public boolean isFixedMode()
    {
        return false;
    }

    public void onRelease()
    {
    }

    /**
     * Hides the address bar and resets the margin to the status bar height or zero. The params
     * object is the view's own, so updating the parent is needed only to trigger a new layout
     * pass.
     */
    public void layoutFullScreen()
    {
        AddressBarController.getInstance().hideAddressBar(false, true, 0, offset);
        FrameLayout.LayoutParams attrs = (FrameLayout.LayoutParams) getLayoutParams();
        if (attrs != null)
        {
            attrs.gravity = Gravity.TOP;
            attrs.topMargin = 0;

            if (isForceNotFullscreen())
                attrs.topMargin = BrowserEngine.getInstance().getStatusBarHeightInternal();

            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null)
                parent.updateViewLayout(this, attrs);
        }
    }

    /**
     * Asks for the address bar to be shown after a delay, but reserves its top offset in the
     * margin right away.
     */
    public void layoutWithToolbar()
    {
        AddressBarController.getInstance().showAddressBarDelayed(false, false, 0);
        FrameLayout.LayoutParams attrs = (FrameLayout.LayoutParams) getLayoutParams();
        if (attrs != null)
        {
            attrs.gravity = Gravity.TOP;
            attrs.topMargin = 0;

            if (isForceNotFullscreen())
                attrs.topMargin = BrowserEngine.getInstance().getStatusBarHeightInternal();

            attrs.topMargin += AddressBarController.getInstance().getTopOffset();

            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null)
                parent.updateViewLayout(this, attrs);
        }
    }

    @Override
    public void hideEmbededTitleBar()
    {
        // In auto mode the layout changes only while isAddressBarShown is true. Otherwise the page
        // is already laid out fullscreen and only the flag below changes.
        switch (mode)
        {
            case MODE_FULLSCREEN:
                break;
            case MODE_WITH_TOOLBAR:
                layoutFullScreen();
                break;
            case MODE_AUTO:
                if (isAddressBarShown())
                    layoutFullScreen();
                break;
        }

        titleBarShown = false;
    }

    @Override
    public void showEmbededTitleBar()
    {
        switch (mode)
        {
            case MODE_FULLSCREEN:
                break;
            case MODE_WITH_TOOLBAR:
                layoutWithToolbar();
                break;
            case MODE_AUTO:
                if (isAddressBarShown())
                    layoutWithToolbar();
                break;
        }

        titleBarShown = true;
    }

    public int getMode()
    {
        return mode;
    }

    @Override
    public void loadUrl(String url)
    {
    }

    @Override
    public void reload()
    {
    }

    @Override
    public boolean can(int feature)
    {
        // True only for feature 10 in toolbar mode, or in auto mode while isAddressBarShown is
        // true. Every other feature or mode gives false.
        boolean result = false;
        // feature 10: embedded title bar
        if (feature == 10 && mode != MODE_FULLSCREEN)
        {
            if (mode == MODE_AUTO)
            {
                if (isAddressBarShown())
                    result = true;
            }
            else
            {
                result = true;
            }
        }

        return result;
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

    @Override
    public void forward()
    {

    }

    @Override
    public void back(boolean showAnim)
    {

    }

    @Override
    public void stopLoading()
    {
    }

    @Override
    public ShareInfo getShareBundle()
    {
        return null;
    }

    @Override
    public String getUrl()
    {
        return null;
    }

    @Override
    public String getRestoreUrl()
    {
        return null;
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public boolean isSelectMode()
    {
        return false;
    }

    @Override
    public boolean isHomePage()
    {
        return false;
    }

    @Override
    public void removeSelectionView()
    {
    }

    @Override
    public boolean needsGetureBackForwardAnimation(int direction, boolean horizontal)
    {
        return false;
    }

    @Override
    public void setWebViewClient(PageEventListener client)
    {
    }

    @Override
    public void onImageLoadConfigChanged()
    {
    }

    @Override
    public void onSkinChanged()
    {
        skinDirty = true;
    }

    @Override
    public void playAudio()
    {
    }

    @Override
    public void pauseAudio()
    {
    }

    @Override
    public void onActivityPause()
    {
    }

    @Override
    public void onActivityResume()
    {
    }

    @Override
    public void refreshSkin()
    {
        if (skinDirty)
        {
            switchSkin();
            skinDirty = false;
        }
    }

    @Override
    public Picture snapshotVisible(int startX, int startY, final BrowserPage.SnapshotMode mode, int flag)
    {
        // flag bit 2: include the address bar area in the snapshot
        boolean needContainAddressBar = (flag & 2) != 0;
        // A missing params object counts as a zero margin, so the snapshot then has the page's own
        // height.
        int topMargin = getLayoutParams() != null ? ((FrameLayout.LayoutParams) getLayoutParams()).topMargin : 0;
        // For example, a top margin of 170 with bit 2 set records a picture of getHeight() plus
        // 170 and draws the page shifted 170 down. The address bar is then painted into the free
        // band at the top.
        int translationY = needContainAddressBar ? (topMargin) : 0;

        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(getWidth(), getHeight() + translationY);
        // save and restore keep the translation from applying to the address bar, which must be
        // drawn at the origin.
        canvas.save();
        canvas.translate(0, translationY);
        draw(canvas);
        canvas.restore();

        if (needContainAddressBar)
        {
            SlidingBarLayout bar = AddressBarController.getInstance().getAddressBar();
            // The bar is drawn only when its state is 0. In any other state the top band of the
            // picture stays blank.
            if (bar != null && bar.getState() == 0)
            {
                bar.draw(canvas);
            }

        }
        picture.endRecording();
        return picture;
    }

    @Override
    public Picture snapshotWholePage(int w, int h, BrowserPage.SnapshotMode mode, int flag)
    {
        return snapshotVisible(w, h, mode, flag);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // A change that keeps the same orientation does nothing, so the margin is recomputed only
        // when the device rotates.
        if (newConfig.orientation != orientation)
        {
            orientation = newConfig.orientation;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams)
            {
                FrameLayout.LayoutParams attrs = (FrameLayout.LayoutParams) layoutParams;

                attrs.gravity = Gravity.TOP;
                attrs.topMargin = 0;
                if (isForceNotFullscreen())
                    attrs.topMargin = BrowserEngine.getInstance().getStatusBarHeightInternal();

                // When the title bar was hidden, the margin keeps only the status bar part.
                // Fullscreen mode falls into the last branch and hides the address bar again.
                if (titleBarShown)
                {
                    if (mode == MODE_WITH_TOOLBAR)
                    {
                        layoutWithToolbar();
                    }
                    else if (mode == MODE_AUTO)
                    {
                        if (isAddressBarShown())
                        {
                            layoutWithToolbar();
                        }
                        else
                        {
                            layoutFullScreen();
                        }
                    }
                    else
                    {
                        layoutFullScreen();
                    }
                }

                ((ViewGroup) getParent()).updateViewLayout(PageView.this, attrs);
            }
        }
    }

    /**
     * Gives the engine's landscape state, which is what auto mode uses to decide between the two
     * layouts.
     */
    public boolean isAddressBarShown()
    {
        return BrowserEngine.getInstance().isLandscape();
    }

    public boolean isTitleBarShown()
    {
        return titleBarShown;
    }

    public void onShow()
    {

    }

    public void onHide()
    {

    }

    @Override
    public void active()
    {
        activated = true;
        // listener must be set before the page is activated, since it is called here without a
        // null check.
        BrowserEngine.getInstance().getSecurityManager().setCurrentUrl(getUrl());
        listener.onReceivedTitle(this, getTitle());

        // Runs last, so a skin change that arrived while the page was inactive is applied the
        // moment it becomes active.
        refreshSkin();
    }

    @Override
    public void deactive()
    {
        activated = false;
    }

}
