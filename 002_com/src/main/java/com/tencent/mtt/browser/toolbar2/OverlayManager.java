/*
 * Places the browser's overlay views on the content container through BrowserEngine and keeps
 * their stacking and key routing in order. Two frame layers, the primary one and a full-size popup
 * layer, are attached when it is built; a window panel is created as the secondary layer and, with
 * the popup layer, detached on shutdown. Single-slot fields hold the current view, a container
 * that register reuses, the address bar, the input view, an image overlay, a frame and a pending
 * view, most set by an add or show method and cleared by a matching remove. Key events go to the
 * first visible holder among popup layer, container and input view, and refreshZOrder restacks
 * everything in a fixed order.
 */
package com.tencent.mtt.browser.toolbar2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.addressbar.SlidingBarLayout;
import com.tencent.mtt.browser.addressbar.input.AddressBarInputView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

@SuppressLint("InlinedApi")
public class OverlayManager implements ShutdownHandler
{

    private PanelLayer primaryLayer;
    private PanelLayer secondaryLayer;
    private PanelLayer popupLayer;
    /**
     * Created once and reused by every updatePopupLayout call.
     */
    private FrameLayout.LayoutParams menuParams;

    /**
     * Wraps the first view passed to register; unregisterLast only hides it, so it stays for
     * reuse.
     */
    private FrameLayout containerLayout = null;
    private FrameLayout.LayoutParams containerParams = null;

    /**
     * Set by attachView(View) and removed by hideKeyboard.
     */
    private View currentView = null;
    private FrameLayout.LayoutParams currentParams = null;

    private SlidingBarLayout addressBar = null;

    private AddressBarInputView inputView = null;
    private View pendingView = null;

    private QBImageView2 widget = null;

    private FrameLayout frame = null;

    public OverlayManager(Context ctx)
    {
        // The primary and popup layers go onto the content container now; the secondary panel is
        // only created.
        primaryLayer = new FrameLayer(ctx);
        primaryLayer.attachTo((FrameLayout) BrowserEngine.getInstance()
            .getContentContainer());

        secondaryLayer = new WindowPanel(ctx);

        popupLayer = new FrameLayer(ctx){

            @Override
            protected void setup()
            {
                // After the base setup, the popup layer's own params are forced to fill its
                // parent.
                super.setup();
                layoutParams.height = LayoutParams.MATCH_PARENT;
                layoutParams.width = LayoutParams.MATCH_PARENT;
            }};
        popupLayer.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The click calls setMenuVisible(true) only while the menu reports itself showing.
                if (BrowserMenu.isShowing())
                {
                    BrowserEngine.getInstance().setMenuVisible(true);
                }

            }});
        // Frame layouts skip drawing by default; turning that off lets the popup layer paint its
        // background, whose alpha setBackgroundAlpha changes.
        popupLayer.setWillNotDraw(false);
        popupLayer.attachTo((FrameLayout) BrowserEngine.getInstance()
            .getContentContainer());

    }

    private void detachSecondaryLayer()
    {
        if (secondaryLayer != null && secondaryLayer.getParent() != null)
            secondaryLayer.removeFromParent();
    }

    private void detachPopupLayer()
    {
        if (popupLayer != null && popupLayer.getParent() != null)
            popupLayer.removeFromParent();
    }

    public void removePendingView()
    {
        // removeView ignores a null or detached view, so this runs even when nothing is pending.
        removeView(pendingView);
        pendingView = null;
    }

    /** The float layer: the primary layer, on the content container once it is added there. */
    public View getLayerView()
    {
        return primaryLayer;
    }

    public void setPopupVisibility(int visibility)
    {
        popupLayer.setVisibility(visibility);
    }

    public void attachView(View v)
    {
        // One shared params object, full size and top centred, serves every call.
        if (currentParams == null)
        {
            currentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
            currentParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }
        attachView(v, currentParams);
        this.currentView = v;

        // Restacking right after attaching puts the view at its fixed place in the order instead
        // of leaving it on top.
        refreshZOrder();
    }


    public void showPendingView(View v, FrameLayout.LayoutParams params)
    {
        pendingView = v;
        // Unlike attachView(View), no restacking follows.
        attachView(pendingView, params);
    }


    public void register(FrameLayout v)
    {
        if (containerParams == null)
        {
            containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
            containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        }
        // Only the first call wraps v in the container; later calls reattach and show the existing
        // one and do not add their v.
        if (containerLayout == null)
        {
            containerLayout = new FrameLayout(BrowserEngine.getInstance().getContext())
            {                                
                @Override
                public boolean dispatchKeyEvent(KeyEvent event)
                {
                    boolean result = super.dispatchKeyEvent(event);
                    
                    // fall back to the topmost child when nothing consumed the key
                    if (!result)
                    {
                        int i = getChildCount() - 1;
                        if (i >= 0)
                        {
                            result = getChildAt(i).dispatchKeyEvent(event);
                        }
                    }
                    
                    return result;
                }
            };
            containerLayout.addView(v);
            attachView(containerLayout, containerParams);
        }
        else
        {
            attachView(containerLayout, containerParams);
            containerLayout.setVisibility(View.VISIBLE);
        }


        // The current tab stops taking input while the container shows; unregisterLast hands input
        // back.
        BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        if (tab != null)
        {
            tab.setPageFocusable(false);
        }

        if (DeviceUtils2.NEEDS_VIEW_COMPAT)
        {
            // Applied to the container, not to v.
            DeviceUtils2.applyViewCompat(containerLayout);
        }
    }

    public void addFrame(FrameLayout fr, FrameLayout.LayoutParams lp)
    {
        this.frame = fr;
        // Goes straight to BrowserEngine, without the compatibility step attachView applies.
        BrowserEngine.getInstance().addContentViewIfAttached(this.frame, lp);
    }

    public void addAddressBar(SlidingBarLayout v, FrameLayout.LayoutParams lp)
    {
        this.addressBar = v;
        attachView(addressBar, lp);
    }

    public void addInputView(AddressBarInputView v, FrameLayout.LayoutParams lp)
    {
        this.inputView = v;
        attachView(inputView, lp);
    }


    public void addOverlay(QBImageView2 v)
    {
        this.widget = v;
        BrowserEngine.getInstance().addContentViewIfAttached(this.widget, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event)
    {
        // Priority: popup layer, then container, then input view, each only when attached and
        // visible; the first match's answer is returned even when false.
        if (popupLayer != null && popupLayer.getParent() != null
            && popupLayer.getVisibility() == View.VISIBLE)
            return popupLayer.onKeyDown(keyCode, event);
        else
            if (containerLayout != null && containerLayout.getParent() != null
                && containerLayout.getVisibility() == View.VISIBLE)
                return containerLayout.onKeyDown(keyCode, event);
            else
                if (inputView != null && inputView.getParent() != null
                    && inputView.getVisibility() == View.VISIBLE)
                    return inputView.onKeyDown(keyCode, event);

        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled = false;

        // Here the container comes first and needs only to be visible, not attached. An input view
        // without focus is sent the event and it counts as handled whatever it returns; one with
        // focus gets nothing and the result is false.
        if (containerLayout != null && containerLayout.getVisibility() == View.VISIBLE)
            handled = containerLayout.dispatchKeyEvent(event);
        else
            if (popupLayer != null && popupLayer.getParent() != null
                && popupLayer.getVisibility() == View.VISIBLE)
                handled = popupLayer.dispatchKeyEvent(event);
            else
                if (inputView != null && inputView.getVisibility() == View.VISIBLE)
                    if (!inputView.hasFocus())
                    {
                        inputView.dispatchKeyEvent(event);
                        handled = true;
                    }

        return handled; 
    }

    public void dismissOverlay()
    {
        // The field is cleared even when the view was already detached.
        removeView(this.inputView);
        this.inputView = null;
    }

    public void setBackgroundAlpha(int alpha)
    {
        if (popupLayer != null)
        {
            Drawable d = popupLayer.getBackground();
            if (d != null)
            {
                // Drawable.setAlpha takes 0 to 255; invalidate redraws the layer with the new
                // value.
                d.setAlpha(alpha);
                popupLayer.invalidate();
            }
        }

    }

    public void removeView(View v)
    {
        // Only attached views are removed, always through BrowserEngine.removeContentView,
        // whatever their parent.
        if (v != null && v.getParent() != null)
        {
            BrowserEngine.getInstance().removeContentView(v);
        }
    }

    public void updatePopupView(View v, FrameLayout.LayoutParams params)
    {
        // Views that are not children of the popup layer are ignored.
        if (v != null && v.getParent() == popupLayer)
        {
            popupLayer.updateViewLayout(v, params);
        }
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event)
    {
        if (popupLayer != null && popupLayer.getParent() != null
            && popupLayer.getVisibility() == View.VISIBLE)
            return popupLayer.onKeyUp(keyCode, event);
        else
            if (containerLayout != null && containerLayout.getParent() != null
                && containerLayout.getVisibility() == View.VISIBLE)
                return containerLayout.onKeyUp(keyCode, event);
            else
                if (inputView != null && inputView.getParent() != null
                    && inputView.getVisibility() == View.VISIBLE)
                    return inputView.onKeyUp(keyCode, event);

        return false;

    }

    public boolean handleKeyEvent(KeyEvent event)
    {
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        // Any other activity, or none, gives false without dispatching.
        if (activity instanceof MainActivity)
            return activity.dispatchKeyEvent(event);

        return false;
    }

    public void removeOverlay()
    {
        this.removeView(widget);
        this.widget = null;
    }

    public void addToPopup(View v, FrameLayout.LayoutParams params)
    {
        if (popupLayer != null)
        {
            try
            {
                // An exception while adding or updating is caught and ignored, and the reattach
                // below still runs.
                if (DeviceUtils2.NEEDS_VIEW_COMPAT)
                {
                    DeviceUtils2.applyViewCompat(v);
                }
                if (v.getParent() == popupLayer)
                    popupLayer.updateViewLayout(v, params);
                else
                    popupLayer.addView(v, params);
            }
            catch (Exception e)
            {
            }

            // A detached layer is put back on its parent, and the tab manager then restacks its
            // views.
            if (popupLayer.getParent() == null)
            {
                popupLayer.addToParent();
                BrowserEngine.getInstance().getTabManager().bringViewsToFront();

            }
        }
    }


    public void removeFrame()
    {
        this.removeView(frame);
        frame = null;
    }
    
    public void attachView(View v, FrameLayout.LayoutParams params)
    {
        try
        {
            if (DeviceUtils2.NEEDS_VIEW_COMPAT)
            {
                DeviceUtils2.applyViewCompat(v);
            }
            // Attached views get their params updated in place, detached ones are added; any
            // exception is caught and ignored.
            if (v.getParent() != null)
                BrowserEngine.getInstance().updateContentView(v, params);
            else
                BrowserEngine.getInstance().addContentViewIfAttached(v, params);
        }
        catch (Exception e)
        {
        }
    }

    public void unregisterLast()
    {
        if (containerLayout != null)
        {
            // GONE keeps the container attached, so register can reuse it.
            containerLayout.setVisibility(View.GONE);

            BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
            if (tab != null)
            {
                tab.setPageFocusable(true);
            }
        }
    }

    public void hideKeyboard()
    {
        if (currentView != null)
        {
            // Only the view from attachView(View) is removed, and page focus is handed back as
            // unregisterLast does.
            removeView(currentView);
            BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
            if (tab != null)
            {
                tab.setPageFocusable(true);
            }
            this.currentView = null;
        }
    }

    public void updatePopupLayout()
    {
        BrowserEngine engine = BrowserEngine.getInstance();
        
        int offset = engine.getStatusBarHeight();
        // offset is the status bar height; on a pad the layer hangs at the top right, below the
        // status bar, with the usable height minus that offset.
        if (DeviceUtils2.isPad())
        {
            if (menuParams == null)
                menuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            menuParams.gravity = Gravity.RIGHT | Gravity.TOP;
            menuParams.topMargin = offset;

            menuParams.height = engine.getUsableHeight() - offset;
            popupLayer.updateLayout(menuParams);
        }
        else
        {
            if (menuParams == null)
                menuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            int height;

            // Portrait or narrow screens anchor bottom left above the navigation bar: screen
            // height 1920 and nav bar 96 give height 1824 with bottom margin 96. Wide landscape
            // drops below the status bar: 1080 minus 72 gives 1008 with top margin 72.
            if (!engine.isLandscape() || engine.getScreenWidth() <= 320)
            {
                menuParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                height = engine.getScreenHeight();
                height -= engine.getNavBarHeight();
                menuParams.bottomMargin = engine.getNavBarHeight();
                menuParams.topMargin = 0;
            }
            else
            {
                menuParams.gravity = Gravity.LEFT | Gravity.TOP;
                height = engine.getScreenHeight() - offset;
                menuParams.topMargin = offset;
                menuParams.bottomMargin = 0;
            }

            menuParams.height = height;
            popupLayer.updateLayout(menuParams);

        }
    }

    /**
     * bringToFront raises a view above its siblings, so whichever call comes last ends on top.
     */
    public void bringBackLayersToFront()
    {
        if (popupLayer != null)
        {
            popupLayer.bringToFront();
        }

        if (addressBar != null)
        {
            addressBar.bringToFront();
        }


    }


    public void bringFrontLayersToFront()
    {
        if (currentView != null)
        {
            currentView.bringToFront();
        }

        if (containerLayout != null)
        {
            containerLayout.bringToFront();
        }

        if (inputView != null)
        {
            inputView.bringToFront();
        }

        if (widget != null)
        {
            widget.bringToFront();
        }

        if (frame != null)
        {
            frame.bringToFront();
        }

        if (pendingView != null)
        {
            pendingView.bringToFront();
        }
    }

    public void refreshZOrder()
    {
        // Back layers first, so among siblings the final order from the bottom is popup layer,
        // address bar, current view, container, input view, overlay, frame, pending view.
        bringBackLayersToFront();
        bringFrontLayersToFront();
    }

    @Override
    public void shutdown()
    {
        // The primary layer stays attached.
        detachSecondaryLayer(); 
        detachPopupLayer();
    }
}
