/*
 * Keeps a stack of PageView pages with a cursor, currentIndex, and shows them inside one
 * FrameLayout. Pages whose enabled flag is set live in a PageFlipView and switch with a flip
 * animation; other pages are added directly to this layout after the flipper and switch at once.
 * forwardPage, back and removeCurrentPage deactivate the leaving page and activate the arriving
 * one. They then either finish the switch themselves or leave it to the flipper's onStep callback
 * after the animation, and pendingPageSwitch tells that callback whether activation is already
 * done. Most BrowserPage queries go to the current page, and page load events are forwarded to
 * webViewClient.
 */
package com.tencent.mtt.base.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.View;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.PageFlipView;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.browser.toolbar2.TitleBarVisibility;
import com.tencent.mtt.uifw2.base.ui.widget.StateCallback;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class PageContainer extends FrameLayout implements TitleBarVisibility, BrowserPage {
    public static final int FORWARD = 0;

    public static final int BACK = 1;

    /**
     * Position of the shown page in pages. It is -1 until the first page is shown, and every
     * accessor bounds-checks it, so an out-of-range value yields null rather than an exception.
     */
    protected int currentIndex = -1;
    /**
     * Receives page-opened, load and progress events on behalf of this container; when it is a
     * BrowserTab it is also told it is hidden and shown around each flip.
     */
    protected PageEventListener webViewClient;
    /**
     * Created lazily by addNativeContainerAnimationListeners and null until then, which is why
     * each relay loop checks it first.
     */
    public ArrayList<AnimationListener> mNativeContainerAnimationListeners;

    private boolean animating = false;
    /**
     * Set by onSkinChanged and cleared after refreshSkin runs switchSkin, so a container skin
     * change is applied on the next refresh rather than immediately.
     */
    public boolean mPendingSwitchSkin = false;
    /**
     * True means onStep must deactivate the leaving page and activate the arriving one itself, as
     * after a drag; back and forwardPage set it false because they already did this, and onStep
     * sets it back to true after every flip.
     */
    boolean pendingPageSwitch = true;
    /**
     * Mode of the current page at the last active call; -1 forces the next active call to redo the
     * layout, which deactive relies on.
     */
    private int lastPageState = -1;
    /**
     * Embedded title bar state last requested through show/hideEmbededTitleBar, applied to pages
     * as they become current.
     */
    private boolean embeddedTitleBarShown = true;

    /**
     * Calls show or hide only when the page's own title bar state differs from
     * embeddedTitleBarShown, so a page already in step is left alone.
     */
    private void syncTitleBar(PageView page) {
        if (embeddedTitleBarShown != page.isTitleBarShown()) {
            if (embeddedTitleBarShown) {
                page.showEmbededTitleBar();
            } else {
                page.hideEmbededTitleBar();
            }
        }
    }

    protected int indexOfPage(PageView page) {
        return pages.indexOf(page);
    }

    /**
     * Receives the flipper's events as relayed by the StateCallback in the constructor: start,
     * progress with its flip state, and end with the step the flip settled on.
     */
    public static interface AnimationListener {
        public void onAnimationStart();

        public void onAnimationProgress(float progress, int flipState);

        public void onAnimationEnd(int flipState);
    }

    /**
     * All pages in navigation order. Pages after currentIndex are kept for forward navigation
     * until addPage, gotoPage or removePagesAfter trims them.
     */
    protected ArrayList<PageView> pages = new ArrayList<PageView>();
    protected PageFlipView viewFlipper;

    public PageContainer(Context context) {
        this(context, false);
    }

    /**
     * Adds a full-size PageFlipView as this layout's first child, so pages that are not enabled,
     * added later, sit after it. enableDrag lets the flipper start flips from gestures.
     */
    public PageContainer(Context context, boolean enableDrag) {
        super(context);
        viewFlipper = new PageFlipView(context);
        viewFlipper.setCardMode(false);
        viewFlipper.setEnableDrag(enableDrag);
        viewFlipper.addListener(new StateCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onProgress(float percent, int flipState) {
                if (mNativeContainerAnimationListeners != null) {
                    Iterator<AnimationListener> iterator = mNativeContainerAnimationListeners.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().onAnimationProgress(percent, flipState);
                    }
                }
            }

            @Override
            public void onStart(int flipState) {
                // The tab is told it is hidden for the duration of the flip and shown again in
                // onStep.
                if (webViewClient != null && webViewClient instanceof BrowserTab) {
                    ((BrowserTab) webViewClient).onHidden();
                }

                if (mNativeContainerAnimationListeners != null) {

                    Iterator<AnimationListener> iterator = mNativeContainerAnimationListeners.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().onAnimationStart();

                    }
                }
            }

            @Override
            public void onStep(int step) {
                if (webViewClient != null && webViewClient instanceof BrowserTab) {
                    ((BrowserTab) webViewClient).onShown();
                }
                // Listeners receive the settling step as their flip state.
                if (mNativeContainerAnimationListeners != null) {
                    Iterator<AnimationListener> iterator = mNativeContainerAnimationListeners.iterator();
                    while (iterator.hasNext()) {
                        iterator.next().onAnimationEnd(step);

                    }
                }

                // step 0 moves to the previous page, step 2 to the next one
                if (step == 0 || step == 2) {
                    PageView to = null;
                    // Only a switch not started by back or forwardPage, such as a drag, still
                    // needs the deactive/active handoff here.
                    if (pendingPageSwitch) {
                        to = getCurrentPage();
                        if (to != null) {
                            to.deactive();
                        }

                        if (step == 0) {
                            if (currentIndex - 1 >= 0 && currentIndex - 1 < pages.size()) {
                                to = pages.get(currentIndex - 1);
                            } else {
                                to = null;
                            }
                        } else if (step == 2) {
                            if (currentIndex + 1 >= 0 && currentIndex + 1 < pages.size()) {
                                to = pages.get(currentIndex + 1);
                            } else {
                                to = null;
                            }
                        }
                        if (to != null) {
                            to.active();
                        }
                    }
                    // Re-armed for the next flip whichever path started this one.
                    pendingPageSwitch = true;

                    // Read before currentIndex changes, so this is the page being left.
                    PageView home = getCurrentPage();

                    if (home != null) {
                        home.onHide();
                    }

                    if (step == 0) {
                        if (currentIndex - 1 >= 0 && currentIndex - 1 < pages.size()) {
                            to = pages.get(currentIndex - 1);
                        } else {
                            to = null;
                        }

                        if (to != null) {
                            to.onShow();

                            // Same action code as the immediate backward path in back; 916 below
                            // matches forwardPage.
                            StatCollector.getInstance().recordAction(917);
                        }
                    } else if (step == 2) {
                        if (currentIndex + 1 >= 0 && currentIndex + 1 < pages.size()) {
                            to = pages.get(currentIndex + 1);
                        } else {
                            to = null;
                        }

                        if (to != null) {
                            to.onShow();
                            StatCollector.getInstance().recordAction(916);
                        }
                    }

                    // The index moves only after onHide and onShow, so both of them used the
                    // pre-switch index.
                    if (step == 0) {
                        currentIndex--;
                    } else if (step == 2) {
                        currentIndex++;
                    }

                    // Posted with a 10 ms delay, so the listener runs after this callback returns
                    // and sees the updated currentIndex.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (webViewClient != null) {
                                webViewClient.onPageOpened(PageContainer.this);
                            }
                        }
                    }, 10);
                }

                // Detaches the views of every page after the new current one from both this layout
                // and the flipper. The PageView objects stay in pages, so forwardPage can attach
                // them again.
                final int pendingClearCount = pages.size();
                for (int i = currentIndex + 1; i < pendingClearCount; i++) {
                    if (i >= 0 && i < pages.size()) {
                        View view = pages.get(i);
                        PageContainer.this.removeView(view);
                        viewFlipper.removeView(view);
                    }
                }
            }
        });
        viewFlipper.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(viewFlipper);
    }

    /**
     * Re-lays out the current page only when its mode differs from the one seen last time. Mode 0
     * always goes full screen, mode 2 keeps the toolbar only while the address bar is shown, and
     * any other mode uses the toolbar. The page is then activated and any pending skin change
     * applied.
     */
    @Override
    public void active() {
        PageView page = getCurrentPage();
        if (page != null) {
            if (lastPageState != page.getMode()) {
                lastPageState = page.getMode();
                if (lastPageState == 0) {
                    page.layoutFullScreen();
                } else if (lastPageState == 2) {
                    if (page.isAddressBarShown()) {
                        page.layoutWithToolbar();
                    } else {
                        page.layoutFullScreen();
                    }
                } else {
                    page.layoutWithToolbar();
                }
            }
            page.active();
        }

        refreshSkin();
    }

    /**
     * Duplicates are not checked, so a listener added twice receives every event twice.
     */
    public void addNativeContainerAnimationListeners(AnimationListener listener) {

        if (mNativeContainerAnimationListeners == null) {
            mNativeContainerAnimationListeners = new ArrayList<AnimationListener>();
        }
        mNativeContainerAnimationListeners.add(listener);
    }

    /**
     * Truncates forward history before appending. With four pages and currentIndex 1, cnt is 2, so
     * pages 3 and 2 are destroyed and the new page lands at index 2. The page is not shown or
     * attached here; forwardPage does that. Ignored while a flip runs.
     */
    public void addPage(PageView page) {
        if (!isInAnimation()) {
            int cnt = pages.size() - currentIndex - 1;
            for (int i = 0; i < cnt; i++) {
                PageView pageView = pages.remove(pages.size() - 1);
                pageView.destroy();
            }


            pages.add(page);
        }
    }

    /**
     * Goes back inside the current page first; the container switches to the previous page only
     * when the page has no history of its own.
     */
    @Override
    public void back(boolean animated) {
        if (!isInAnimation()) {
            PageView c = getCurrentPage();
            if (c != null) {
                if (c.canGoBack()) {
                    c.back(animated);
                    if (webViewClient != null) {
                        webViewClient.onPageOpened(this);
                    }
                } else {
                    // The handoff is done here rather than in onStep, which is why
                    // pendingPageSwitch is cleared before an animated switch.
                    c.deactive();
                    PageView to = null;
                    if (currentIndex - 1 >= 0 && currentIndex - 1 < pages.size()) {
                        to = pages.get(currentIndex - 1);
                    }
                    if (to != null) {
                        to.active();
                        syncTitleBar(to);
                    }

                    if (c.enabled) {
                        pendingPageSwitch = false;
                        if (viewFlipper != null) {
                            viewFlipper.showPrevious();
                        }
                    } else {
                        // A page that is not enabled was added to this layout after the flipper,
                        // so it is the last child and is removed directly; it stays in pages for
                        // forward navigation.
                        c.onHide();
                        if (to != null) {
                            to.onShow();
                        }

                        currentIndex--;
                        StatCollector.getInstance().recordAction(917);
                        this.removeViews(this.getChildCount() - 1, 1);
                        if (webViewClient != null) {
                            webViewClient.onPageOpened(this);
                        }

                    }
                }
            }
        }
    }

    /**
     * Feature queries and the getters below go to the current page and fall back to false or null
     * when there is none.
     */
    @Override
    public boolean can(int feature) {
        PageView c = getCurrentPage();
        if (c != null) {
            return c.can(feature);
        }
        return false;
    }

    /**
     * Reports true while a flip runs, so back stays available to callers. Otherwise it is true
     * when the current page has its own history or a previous page exists, that is currentIndex is
     * at least 1.
     */
    @Override
    public boolean canGoBack() {
        if (isInAnimation()) {
            return true;
        } else {
            PageView c = getCurrentPage();
            if ((c != null && c.canGoBack()) || (pages != null && currentIndex >= 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Like canGoBack, but a retained page after currentIndex counts as forward history.
     */
    @Override
    public boolean canGoForward() {
        if (isInAnimation()) {
            return true;
        } else {
            PageView c = getCurrentPage();
            if ((c != null && c.canGoForward()) || (pages != null && currentIndex < pages.size() - 1)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Resetting lastPageState makes the next active call redo the current page's layout.
     */
    @Override
    public void deactive() {
        lastPageState = -1;
        PageView page = getCurrentPage();
        if (page != null) {
            page.deactive();
        }
    }

    /**
     * Destroys every page, detaches all views from the flipper and this layout, and empties pages.
     * currentIndex is not reset, but with an empty list every page accessor returns null.
     */
    @Override
    public void destroy() {
        for (PageView p : pages) {
            p.destroy();
        }
        viewFlipper.removeAllViews();
        this.removeAllViews();
        pages.clear();
    }

    @Override
    public void forward() {
        forward(true);
    }

    /**
     * Moves forward inside the current page when it can, otherwise to the next page in the stack.
     */
    public void forward(boolean animated) {
        if (!isInAnimation()) {
            PageView page = getCurrentPage();
            if (page != null && page.canGoForward()) {
                page.forward();
                if (webViewClient != null) {
                    webViewClient.onPageOpened(this);
                }
            } else {
                forwardPage(animated);
            }
        }
    }

    /**
     * A stack of exactly one page is treated as its first display. From currentIndex -1 the index
     * becomes 0, and the page is shown and attached without animation: into the flipper when
     * enabled, otherwise to this layout.
     */
    public void forwardPage(boolean animated) {
        if (!isInAnimation()) {
            PageView c = getCurrentPage();
            if (pages.size() == 1) {
                currentIndex++;
                PageView to = getCurrentPage();
                if (to != null) {
                    to.onShow();
                    try {
                        if (to.enabled) {
                            viewFlipper.addView(to);
                        } else {
                            this.addView(to);
                        }
                    } catch (Exception ignore) {

                    }
                }
            } else {
                if (c != null) {
                    c.deactive();
                }
                // With more pages, the next retained page is activated first. An enabled page is
                // flipped in and onStep advances currentIndex; any other page is switched here at
                // once.
                if (currentIndex + 1 < pages.size()) {
                    PageView to = pages.get(currentIndex + 1);
                    if (to != null) {
                        to.active();
                        syncTitleBar(to);

                        if (to.enabled) {
                            pendingPageSwitch = false;
                            // Attaching again is needed because onStep detached the views of pages
                            // after the current one.
                            viewFlipper.addView(to);
                            viewFlipper.flipNext(animated);
                        } else {
                            if (c != null) {
                                c.onHide();
                            }
                            to.onShow();
                            StatCollector.getInstance().recordAction(916);
                            currentIndex++;
                            addView(to);
                            if (webViewClient != null) {
                                webViewClient.onPageOpened(this);
                            }
                        }
                    }
                }
            }
        }
    }

    public PageView getCurrentPage() {
        if (currentIndex >= 0 && currentIndex < pages.size()) {
            return pages.get(currentIndex);
        } else {
            return null;
        }
    }

    /**
     * Same result as getPrePage: the page before the current one, or null at index 0 or when the
     * index is out of range.
     */
    public PageView getLastPage() {
        if (currentIndex >= 1 && currentIndex < pages.size()) {
            return pages.get(currentIndex - 1);
        } else {
            return null;
        }
    }

    public PageView getPrePage() {
        int preIndex = currentIndex - 1;
        if (preIndex >= 0 && preIndex < pages.size()) {
            return pages.get(preIndex);
        } else {
            return null;
        }
    }

    @Override
    public String getRestoreUrl() {
        PageView c = getCurrentPage();
        if (c != null) {
            return c.getRestoreUrl();
        }

        return null;
    }

    @Override
    public ShareInfo getShareBundle() {
        PageView c = getCurrentPage();
        if (c != null) {
            return c.getShareBundle();
        }

        return null;
    }

    /**
     * Draws this container into an RGB_565 bitmap as wide as the engine's content width and as
     * tall as its content height minus the navigation bar height. If allocation runs out of
     * memory, the engine is asked to clear memory and null is returned without drawing.
     */
    public Bitmap getSnapshotForEnterAnimation() {
        int contentWidth = BrowserEngine.getInstance().getWidth2();
        int contentHeight = BrowserEngine.getInstance().getContentHeight() - BrowserEngine.getInstance().getNavBarHeight();
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            BrowserEngine.getInstance().clearMemory(R.string.mi);
        }
        if (bmp != null) {
            Canvas cv = new Canvas(bmp);
            draw(cv);
        }

        return bmp;
    }

    @Override
    public String getTitle() {
        PageView c = getCurrentPage();
        if (c != null) {
            return c.getTitle();
        }

        return null;
    }

    @Override
    public String getUrl() {
        PageView c = getCurrentPage();
        if (c != null) {
            return c.getUrl();
        }

        return null;
    }

    public PageFlipView getViewFlipper() {
        return viewFlipper;
    }

    public PageEventListener getWebViewClient() {
        return webViewClient;
    }

    /**
     * Makes page current by discarding every page after it and pointing currentIndex at the new
     * end of the list. If page is not in pages, removePagesAfter empties the list, currentIndex
     * becomes -1 and page is activated without being current.
     */
    public void gotoPage(PageView page) {
        if (page != null) {
            PageView c = getCurrentPage();
            if (c != null && c.isActive()) {
                c.deactive();
            }

            removePagesAfter(page);
            currentIndex = pages.size() - 1;
            page.active();
        }
    }

    @Override
    public void hideEmbededTitleBar() {
        PageView c = getCurrentPage();
        if (c != null) {
            c.hideEmbededTitleBar();
        }

        embeddedTitleBarShown = false;
    }

    /**
     * Accepts index 0 through pages.size(). The list insertion happens for any such index, but
     * currentIndex shifts and the view is attached only when the insertion is at or before the
     * current page. For a page that is not enabled, the child position is index minus the
     * flipper's child count plus one; index 2 with two flipper children gives position 1.
     */
    public void insertPageAt(PageView page, int index) {
        if (!isInAnimation()) {
            if (page != null && index <= pages.size() && index >= 0) {
                pages.add(index, page);
                if (currentIndex >= index) {
                    currentIndex++;
                    if (page.enabled) {
                        this.viewFlipper.addView(page, index);
                    } else {
                        addView(page, index - this.viewFlipper.getChildCount() + 1);
                    }
                }

            }
        }
    }

    @Override
    public boolean isHomePage() {
        return false;
    }

    /**
     * True while the flipper reports a flip in progress or animating is set; the navigation
     * methods do nothing then.
     */
    public boolean isInAnimation() {
        if (animating || viewFlipper.flipping) {
            return true;
        }

        return false;
    }

    public boolean isMarketContainer() {
        return false;
    }

    @Override
    public boolean isSelectMode() {
        PageView c = getCurrentPage();
        if (c != null) {
            return c.isSelectMode();
        }

        return false;
    }

    @Override
    public boolean needsGetureBackForwardAnimation(int direction, boolean gesture) {
        return false;
    }

    /**
     * Lifecycle and configuration notices reach every page in the stack, not only the current one.
     */
    @Override
    public void onActivityPause() {
        for (PageView p : pages) {
            p.onActivityPause();
        }

    }

    @Override
    public void onActivityResume() {
        for (PageView p : pages) {
            p.onActivityResume();
        }
    }

    @Override
    public void onImageLoadConfigChanged() {
        for (PageView p : pages) {
            p.onImageLoadConfigChanged();
        }
    }

    /**
     * Over-scroll is passed to the flipper, which decides the result; false when there is no
     * flipper.
     */
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX,
                                int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                int maxOverScrollY, boolean isTouchEvent) {
        return this.viewFlipper != null ? this.viewFlipper.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent) : false;
    }

    /**
     * Page load events are forwarded only while the current page is active, so an inactive
     * container sends nothing to webViewClient.
     */
    public void onPageFinished(BrowserPage view, String url) {
        PageView c = getCurrentPage();
        if (c != null && c.isActive() && webViewClient != null) {
            webViewClient.onPageLoaded(this, url);
        }

    }

    public void onPageStarted(BrowserPage view, String url, Bitmap favicon) {
        PageView c = getCurrentPage();
        if (c != null && c.isActive() && webViewClient != null) {
            webViewClient.onPageStarted(this, url, favicon);
        }

    }

    public void onProgressChanged(BrowserPage view, int newProgress) {
        PageView c = getCurrentPage();
        if (c != null && c.isActive() && webViewClient != null) {
            webViewClient.onProgressChanged(view, newProgress);
        }
    }

    public void onReceivedError(BrowserPage view, int errCode, String description, String failUrl) {
        PageView c = getCurrentPage();
        if (c != null && c.isActive() && webViewClient != null) {
            webViewClient.onReceivedError(this, errCode, description, failUrl);
        }
    }

    public void onReceivedTitle(BrowserPage view, String title) {
        PageView c = getCurrentPage();
        if (c != null && c.isActive() && webViewClient != null) {
            webViewClient.onPageFinished(view, title);
        }
    }

    /**
     * Each page is told at once, while the container's own switchSkin waits for the next
     * refreshSkin.
     */
    @Override
    public void onSkinChanged() {
        mPendingSwitchSkin = true;
        for (PageView p : pages) {
            p.onSkinChanged();
        }
    }

    @Override
    public boolean pageDown(boolean animated) {
        PageView c = getCurrentPage();
        if (c != null) {
            return c.pageDown(animated);
        }

        return false;
    }

    @Override
    public boolean pageUp(boolean animated) {
        PageView c = getCurrentPage();
        if (c != null) {
            return c.pageUp(animated);
        }

        return false;
    }

    /**
     * Runs a pending container skin switch once, then refreshes the current page. Called from
     * active and before snapshots, so captured pictures use the current skin.
     */
    @Override
    public void refreshSkin() {
        if (mPendingSwitchSkin) {
            this.switchSkin();
            mPendingSwitchSkin = false;
        }
        PageView c = getCurrentPage();
        if (c != null) {

            c.refreshSkin();
        }
    }

    /**
     * Needs a previous page, that is currentIndex at least 1. An enabled page is flipped away;
     * onStep then lowers currentIndex and detaches its view, while the page stays in pages. A page
     * that is not enabled is removed from the end of this layout, dropped from pages and destroyed
     * at once. pendingPageSwitch is left true here, so onStep also runs its deactive/active
     * handoff for this flip.
     */
    public void removeCurrentPage() {
        if (!isInAnimation()) {
            PageView c = getCurrentPage();
            if (c != null && currentIndex >= 1) {
                c.deactive();
                pages.get(currentIndex - 1).active();

                if (c.enabled) {
                    viewFlipper.showPrevious();
                } else {
                    currentIndex--;

                    this.removeViews(this.getChildCount() - 1, 1);
                    pages.remove(c);
                    c.destroy();

                }
            }
        }
    }

    /**
     * Works in three passes from the top. First it destroys list entries after page, then removes
     * children of this layout that follow the flipper until page is met, then removes flipper
     * children after page, calling animateFlip(false) before each removal. Meeting page among this
     * layout's children returns early without touching the flipper. If page is absent, every page
     * and view is removed, but the flipper itself stays.
     */
    public void removePagesAfter(PageView page) {
        if (pages != null && pages.size() > 0) {
            while (pages.size() != 0) {
                if (pages.get(pages.size() - 1) != page) {
                    PageView pageView = pages.remove(pages.size() - 1);
                    pageView.destroy();
                } else {
                    break;
                }
            }
            while (this.getChildCount() != 0) {
                View v = getChildAt(this.getChildCount() - 1);
                if (!(v instanceof PageFlipView)) {
                    if (v != page) {
                        this.removeViewAt(this.getChildCount() - 1);
                    } else {
                        return;
                    }
                } else {
                    break;
                }
            }
            while (viewFlipper.getChildCount() != 0) {
                View v = viewFlipper.getChildAt(viewFlipper.getChildCount() - 1);
                if (v != page) {
                    viewFlipper.animateFlip(false);
                    viewFlipper.removeViewAt(viewFlipper.getChildCount() - 1);
                } else {
                    break;
                }
            }
        }
    }

    public void setViewFlipperNeedGesture(boolean gesture) {
        viewFlipper.setEnableDrag(gesture);
    }

    @Override
    public void setWebViewClient(PageEventListener c) {
        webViewClient = c;
    }

    /**
     * webViewClient decides URL overrides only while the current page is active; otherwise the
     * load is not overridden.
     */
    public boolean shouldOverrideUrlLoading(BrowserPage view, String url) {
        PageView c = getCurrentPage();
        if (c != null && c.isActive() && webViewClient != null) {
            return webViewClient.shouldOverrideUrl(view, url);
        }

        return false;
    }

    public abstract void switchSkin();

    /**
     * The recorded state reaches later current pages through syncTitleBar.
     */
    @Override
    public void showEmbededTitleBar() {
        PageView c = getCurrentPage();
        if (c != null) {
            c.showEmbededTitleBar();
        }

        embeddedTitleBarShown = true;
    }

    /**
     * The skin is refreshed first so a pending switch shows in the picture; null when there is no
     * current page.
     */
    @Override
    public Picture snapshotVisible(int width, int height, SnapshotMode mode, int bgColor) {
        PageView c = getCurrentPage();
        if (c != null) {
            refreshSkin();
            return c.snapshotVisible(width, height, mode, bgColor);
        }

        return null;
    }

    @Override
    public Picture snapshotWholePage(int width, int height, SnapshotMode mode, int bgColor) {
        PageView c = getCurrentPage();
        if (c != null) {
            refreshSkin();
            return c.snapshotWholePage(width, height, mode, bgColor);
        }

        return null;
    }

}
