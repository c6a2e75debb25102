/*
 * Stacks an optional pad header, the address bar, a bottom progress bar and a shadow strip, and
 * hides or reveals the top part by changing its own vertical scroll offset. onScrolled follows
 * page scrolling step by step. slideTo, toggleBarDelayed and settleAfterIdle start Scroller
 * animations, which computeScroll drives frame by frame and ends with resetToTop or snapToEdge.
 * scrollState tracks the bar (2 expanded, 3 collapsed, 4 collapsing, 5 expanding); some changes
 * made through setScrollState notify the SlideListener. barMode chooses between full-bar and
 * bottom-bar-only height, and delayed work runs through the Handler.
 */
package com.tencent.mtt.browser.addressbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.TitleBarVisibility;
import com.tencent.mtt.browser.toolbar2.ToolbarModel;

public class SlidingBarLayout extends FrameLayout {

    /**
     * Created by the first setPage call with a non-null model and reused afterwards.
     */
    AddressBarManager cardView;

    // bar modes: 0 full bar, 1 bottom bar only
    private byte barMode = -1;
    
    public static interface SlideListener {
        void onBarExpand();

        void onBarCollapse();
        
        void onBarExpanded();
        
        void onBarCollapsed();
    }
    
    // scroll states: 2 expanded, 3 collapsed, 4 collapsing, 5 expanding
    public byte scrollState = 3;
    /**
     * Last model given to setPage; its scrollOffset and barLocked drive getTargetScroll and
     * settleAfterIdle.
     */
    public ToolbarModel page = null;
    private Scroller scroller;
    private HeaderBar headerView;
    private AddressBarView2 addressBar; 
    private View shadowView;
    private AddressBarProgressView bottomBar = null;
    private SlideListener listener = null;
    /**
     * Set when an animation starts, so computeScroll runs its finishing step only once after the
     * Scroller ends.
     */
    private boolean scrolling = false;
    /**
     * Foreground height of the progress view, used as the frame height in bottom-only mode.
     */
    public int bottomBarHeight = 0;
    private Drawable shadowDrawable;

    /**
     * Message 101 carries the show flag in arg1 (non-zero means show) and never takes the
     * immediate path. 104 is the idle-settle tick posted by scheduleSettle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 101: {
                boolean show = msg.arg1 != 0;
                animateVisibility(show, false);
            }
                break;

            case 104:
                settleAfterIdle();
                break;
            }
        };
    };

    public SlidingBarLayout(Context context) {
        super(context);
        setBackgroundResource(R.drawable.transparent);
        this.scroller = new Scroller(context);

        // The header exists only on pads, and the address bar is pushed down by the same height.
        if (DeviceUtils2.isPad()) {
            headerView = new HeaderBar(context);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.fi));
            params.gravity = Gravity.TOP;
            addView(headerView, params);
        }

        addressBar = new AddressBarView2(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.fs));
        params.gravity = Gravity.TOP;
        if (headerView != null) {
            params.topMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.fi);
        }
        addView(addressBar, params);

        bottomBar = new AddressBarProgressView(context);
        bottomBarHeight = bottomBar.getForegroundHeight();

        // The bottom bar sits above the shadow by the shadow's intrinsic height, so both stay at
        // the frame's bottom edge.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, bottomBarHeight);
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        shadowDrawable = ResourceHelper.getDrawable(R.drawable.theme_titlebar_bkg_shadow_normal);
        if (shadowDrawable != null) {
            params.bottomMargin = shadowDrawable.getIntrinsicHeight();
        }
        bottomBar.setLayoutParams(params);
        addView(bottomBar);
        
        shadowView = new View(context);
        if (shadowDrawable != null) {
            shadowView.setBackgroundDrawable(shadowDrawable);
        }

        // Without a shadow drawable the shadow view gets zero height.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, shadowDrawable != null ? shadowDrawable.getIntrinsicHeight() : 0);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        shadowView.setLayoutParams(params);
        addView(shadowView);
    }

    /**
     * Hides or shows the header and address bar and resizes the frame to bar height plus shadow.
     * Mode 1 uses bottomBarHeight; mode 0 uses the top offset, so 120 plus a shadow of 8 gives
     * 128. It runs when the mode changes to anything but -2, or whenever the view has no parent.
     * With no layout params yet, updateLayoutHeight attaches the view with fresh ones.
     */
    private void setMode(byte my) {
        
        if (barMode != my && my != -2 || this.getParent() == null) {
            barMode = my;
            
            ViewGroup.LayoutParams params = this.getLayoutParams();
            if (barMode == 1) {
                barMode = 1;
                setSubViewsVisibility(View.GONE);
                if (params != null && params.height != (bottomBarHeight + (shadowDrawable != null ? shadowDrawable.getIntrinsicHeight() : 0))) {
                    params.height = bottomBarHeight + (shadowDrawable != null ? shadowDrawable.getIntrinsicHeight() : 0);
                    this.setLayoutParams(params);
                }
            } else if (barMode == 0) {
                barMode = 0;
                setSubViewsVisibility(View.VISIBLE);
                if (params != null && params.height != (AddressBarController.getInstance().getTopOffset() + (shadowDrawable != null ? shadowDrawable.getIntrinsicHeight() : 0))) {
                    params.height = AddressBarController.getInstance().getTopOffset() + (shadowDrawable != null ? shadowDrawable.getIntrinsicHeight() : 0);
                    this.setLayoutParams(params);
                }
            }
            if (params == null) {
                updateLayoutHeight();
            }
        }
    }

    /**
     * Offset the bar should rest at, where 0 is fully shown. On the home page it is 0. For a
     * TitleBarVisibility page with can(10), with input inactive, it is page.scrollOffset if that
     * does not exceed the top offset. Every other case returns the top offset.
     */
    public int getTargetScroll() {
        boolean inputbox = AddressBarController.getInstance().isInputActive();

        BrowserPage currentPage = BrowserEngine.getInstance().getCurrentPage();
        if (currentPage == null) {
            return AddressBarController.getInstance().getTopOffset();
        }
        if (currentPage.isHomePage()) {
            return 0;
        }

        if (!inputbox && currentPage instanceof TitleBarVisibility) {
            if (currentPage.can(10)) {
                if (page != null && page.scrollOffset <= AddressBarController.getInstance().getTopOffset()) {
                    return page.scrollOffset;
                }
                return AddressBarController.getInstance().getTopOffset();
            }
        }

        return AddressBarController.getInstance().getTopOffset();
    }

    /**
     * Does nothing unless visible. immediate hides at once, which sets state 3; a hide snaps to
     * the target edge. A show scrolls from the current offset to getTargetScroll over 150 ms in
     * state 4.
     */
    private void animateVisibility(boolean show, boolean immediate) {
        if (this.getVisibility() != View.VISIBLE) {
            return;
        }

        if (immediate) {
            setVisibility(View.GONE);
        } else if (!show) {
            snapToEdge();
        } else {
            int target = getTargetScroll();
            if (this.getVisibility() != View.VISIBLE) {
                super.setVisibility(View.VISIBLE);
            }
            setScrollState((byte) 4);
            scrolling = true;
            scroller.startScroll(0, getScrollY(), 0, target - getScrollY(),
                    150);
            invalidate();
        }
    }

    private void setSubViewsVisibility(int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);
        }
        addressBar.setVisibility(visibility);
    }

    /**
     * Forces the view visible first, then scrolls only if the offset differs.
     */
    private void scrollToY(int y) {
        if (this.getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (this.getScrollY() != y)
            scrollTo(0, y);
    }

    /**
     * Visibility of the address bar, 0 means visible.
     */
    private int getBottomBarVisibility() {
        return addressBar.getVisibility();
    }

    /**
     * A target beyond the collapse height hides the bar. A target of 0 marks it expanded (2); any
     * other target leaves state 4.
     */
    private void snapToEdge() {
        int target = getTargetScroll();

        if (target > getCollapseHeight()) {
            setVisibility(View.GONE);
        } else {
            scrollToY(target);
            // Re-applying the same mode changes the layout only when the view has no parent.
            setMode(this.barMode);
            if (target == 0) {
                setScrollState((byte) 2);
            } else {
                setScrollState((byte) 4);
            }
        }
    }

    /**
     * Shows the bar fully at offset 0 and marks it expanded.
     */
    private void resetToTop() {
        setMode(this.barMode);
        scrollToY(0);
        setScrollState((byte) 2);
    }

    /**
     * Any non-visible value forces state 3 first, so hiding from state 2 or 4 fires onBarCollapse.
     * The parent is then invalidated so it redraws.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != View.VISIBLE) {
            setScrollState((byte) 3);
        }
        super.setVisibility(visibility);
        View pView = (View) getParent();
        if (pView != null)
            pView.invalidate();
    }

    /**
     * onBarExpand fires only for 3 or 5 to 2, and onBarCollapse only for 2 or 4 to 3; every other
     * change just stores the state.
     */
    private void setScrollState(byte state) {
        final byte lastState = scrollState;
        if ((lastState == 3 || lastState == 5)
                && state == 2) {
            // expand
            if (listener != null) {
                listener.onBarExpand();
            }
        }

        if ((lastState == 2 || lastState == 4)
                && state == 3) {
            if (listener != null) {
                listener.onBarCollapse();
            }
        }

        scrollState = state;
    }

    /**
     * Acts only mid-slide (4 or 5) with a page set, and not when the page is within the top
     * offset. In state 5, if more than half the collapse height shows, slideTo finishes expanding
     * over 150 ms: with a top offset of 120, a visible 70 exceeds 60. Otherwise, unless
     * page.barLocked, toggleBarDelayed animates toward getTargetScroll. In state 4 that call is
     * made in every case.
     */
    public void settleAfterIdle() {
        if (page == null || (scrollState != 5 && scrollState != 4)) {
            return;
        }

        handler.removeMessages(104);

        if (page.scrollOffset <= AddressBarController.getInstance().getTopOffset()) {
            return;
        }

        if (scrollState == 5) {
            if (getVisibleHeight() > getCollapseHeight() / 2) {
                slideTo(true, (byte) -2,
                        150);
            } else {
                if (!page.barLocked) {
                    toggleBarDelayed(true, 0, false);
                }
            }
        } else if (scrollState == 4) {
            toggleBarDelayed(true, 0, false);
        }
    }

    /**
     * Starts an expanding (state 5) scroll to offset 0 lasting time_for_speed ms. It starts from
     * getTargetScroll when collapsed, otherwise from the current offset, capped at the top offset.
     * With shopAnimation false the bar is reset to the top first and the scroll has zero length,
     * so computeScroll only completes the expansion.
     */
    private void animateHide(boolean shopAnimation, byte my, int time_for_speed) {
        int target;
        int threshold = AddressBarController.getInstance().getTopOffset();

        if (scrollState == 3) {
            target = getTargetScroll();
        } else {
            target = getScrollY();
        }

        if (target > AddressBarController.getInstance().getTopOffset()) {
            target = AddressBarController.getInstance().getTopOffset();
        }

        if (!shopAnimation) {
            resetToTop();
            target = 0;
        }

        if (this.getVisibility() != View.VISIBLE) {
            super.setVisibility(View.VISIBLE);
        }

        setScrollState((byte) 5);
        scrolling = true;
        scroller.startScroll(0, target, 0, -target, time_for_speed);
        invalidate();
    }

    /**
     * Debounces: each call drops any pending 104 and posts a new one 200 ms later.
     */
    public void scheduleSettle(int speed) {
        handler.removeMessages(104);
        handler.sendEmptyMessageDelayed(104,
                200L);
    }

    /**
     * Follows page scrolling from offset odd to current. While the page is within the top offset
     * and the bar is hidden or scrolled further than the page, the bar offset equals current.
     * Otherwise the delta moves the bar: with a top offset of 120, scrollY 100 and delta 30 give
     * target 120 and state 3, while delta 10 gives 110 and state 4.
     */
    public void onScrolled(int odd, int current) {
        int delta = current - odd;
        int target = -1;

        if (getParent() == null) {
            setMode(barMode);
        }

        if (current <= AddressBarController.getInstance().getTopOffset()
                && (getBarVisibility() != View.VISIBLE || getScrollY() > current)) {
            target = current;
        } else {
            if (delta == 0) {
                return;
            }

            // A negative delta smaller than 10 while collapsed is ignored, so tiny reverse scrolls
            // do not start an expansion.
            if (scrollState == 3 && delta > -10 && delta < 0
                    && (scrollState != 4 || 5 != scrollState)) {
                return;
            }

            if (delta > 0) {
                if (getScrollY() + delta >= AddressBarController.getInstance().getTopOffset()) {
                    target = AddressBarController.getInstance().getTopOffset();
                    setScrollState((byte) 3);
                } else {
                    target = getScrollY() + delta;
                    setScrollState((byte) 4);
                }
            } else {
                if (getScrollY() + delta > 0) {
                    target = getScrollY() + delta;
                    setScrollState((byte) 5);
                } else {
                    target = 0;
                    setScrollState((byte) 2);
                }
            }
        }

        // A page back at offset 0 always counts as expanded.
        if (current == 0 && scrollState != 2) {
            setScrollState((byte) 2);
        }

        scrollToY(target);
    }

    public void attachToWindow(LayoutParams params) {
        BrowserEngine.getInstance().getKeyEventHelper().attachView(this, params);
    }
    

    public void setHeaderListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setHeaderCallback(HeaderBar.HeaderCallback callback) {
        if (headerView != null) {
            headerView.setCallback(callback);
        }
    }

    public void onSlideStateChanged(boolean expand) {

    }

    /**
     * -2 keeps the current mode, or uses the full bar (0) when no mode is set yet. Unless the mode
     * changes, the call is dropped when the bar is expanded, or already expanding for an animated
     * call. A non-animated call stops a running collapse.
     */
    public void slideTo(boolean animate, byte to, int time_for_speed) {

        byte newMode = to;

        if (newMode == -2) {
            if (barMode == -1) {
                newMode = 0;
            } else {
                newMode = barMode;
            }
        }

        boolean before_state_changed = newMode != barMode;

        boolean cancel = false;

        if (animate) {
            if ((scrollState == 5 && !scroller.isFinished())
                    || (scrollState == 2)) {
                cancel = true;
            }
        } else {
            if (scrollState == 4 && !scroller.isFinished()) {
                scroller.forceFinished(true);
            } else if (scrollState == 2) {
                cancel = true;
            }
        }
        if (cancel && !before_state_changed) {
            return;
        }

        setMode(newMode);

        // Stops a running collapse before the expansion takes over the Scroller.
        if (scrollState == 4 && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }

        animateHide(animate, newMode, time_for_speed);
    }

    /**
     * Ignored while collapsed or while a collapse animation runs; a running expansion is cut
     * short. after is a delay in ms: 0 acts now, and any other value posts message 101, where
     * immediate is always false.
     */
    public void toggleBarDelayed(boolean show, int after, boolean immediately) {
        if (scrollState == 3
                || (scrollState == 4 && !scroller.isFinished())) {
            return;
        }

        if (scrollState == 5 && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }

        if (after == 0) {
            animateVisibility(show, immediately);
        } else {
            Message msg = new Message();
            msg.what = 101;
            msg.arg1 = show ? 1 : 0;
            handler.sendMessageDelayed(msg, after);
        }
    }

    /**
     * Height minus scroll offset minus shadow, when both this view and the address bar are
     * visible. For example, height 128, scrollY 50 and shadow 8 give 70.
     */
    public int getVisibleHeight() {
        if (this.getVisibility() == View.VISIBLE && getBottomBarVisibility() == View.VISIBLE) {
            if (getHeight() - getScrollY() >= 0) {
                return getHeight() - getScrollY() - (shadowDrawable != null ? shadowDrawable.getIntrinsicHeight() : 0);
            }
        }
        return 0;
    }

    /**
     * Top offset while the address bar is shown, bottomBarHeight in bottom-only mode.
     */
    public int getCollapseHeight() {
        return getBottomBarVisibility() == View.VISIBLE ? AddressBarController.getInstance().getTopOffset() : bottomBarHeight;
    }

    /**
     * Builds fresh top-left params of bar height plus shadow and attaches the view through the
     * engine's key-event helper.
     */
    @SuppressLint("InlinedApi")
    public void updateLayoutHeight() {
        int height = getBottomBarVisibility() == View.VISIBLE ? AddressBarController
                .getInstance().getTopOffset() : bottomBarHeight;
        int shodowHeight = shadowDrawable != null? shadowDrawable.getIntrinsicHeight():0;
        LayoutParams myParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, height + shodowHeight,
                Gravity.LEFT | Gravity.TOP);
        attachToWindow(myParams);
    }

    public void onSkinChanged(int which) {
        addressBar.switchSkin();

        bottomBar.refreshDrawable();
        if (DeviceUtils2.isPad() && headerView != null)
            headerView.refreshSkin();
    }

    public AddressBarView2 getAddressBar() {
        return addressBar;
    }

    public HeaderBar getHeaderView() {
        return headerView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * States 2, 4 and 5 count as visible; 3, the initial state, and any other value give GONE.
     */
    public int getBarVisibility() {
        if (scrollState == 2 || scrollState == 4
                || scrollState == 5) {
            return View.VISIBLE;
        } else {
            return View.GONE;
        }
    }

    /** 0 (View.VISIBLE) while the bar is shown or sliding. */
    public int getState() {
        return getBarVisibility();
    }

    public int getAddressBarLeft() {
        return addressBar.inputBox.getLeft();
    }

    /**
     * Fills the header's current tab only when it has none; does nothing on phones, where the
     * header is null.
     */
    public void updateHeader(BrowserTab tab) {
        if (headerView != null && tab != null) {
            AddressBarTabView tabView = headerView.getCurrentTab();
            if (tabView != null && !tabView.hasTab()) {
                tabView.setTab(tab);
            }
        }

    }

    public void setPage(ToolbarModel pageModel) {
        // update the card view
        if (pageModel != null) {
            if (cardView == null) {
                cardView = new AddressBarManager(addressBar);
            }
            page = pageModel;
            cardView.update(pageModel);
            bottomBar.setController(pageModel.addressBar);
            if (pageModel.currentUrl != null && pageModel.currentUrl.startsWith("qb://home")) {
                shadowView.setVisibility(View.INVISIBLE);
            } else {
                shadowView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * While the Scroller runs, only states 4 and 5 apply its offset. On the first call after it
     * ends, a collapse goes to state 3, firing onBarCollapse, then runs snapToEdge and
     * onBarCollapsed. An expansion ends in state 2 at offset 0, then calls onBarExpanded.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollState == 4 || scrollState == 5) {
                scrollTo(0, scroller.getCurrY());
                invalidate();

            }
        } else {
            if (this.scrolling) {
                scrolling = false;
                if (scrollState == 4) {
                    setScrollState((byte) 3);
                    snapToEdge();
                    if (listener != null) {
                        listener.onBarCollapsed();
                    }
                }
                if (scrollState == 5) {
                    setScrollState((byte) 2);
                    resetToTop();

                    if (listener != null) {
                        listener.onBarExpanded();
                    }
                }
            }
        }
    }

}
