/*
 * Captures the current home page into three bitmaps and redraws them so that the header can be
 * animated folding away. The three bitmaps are the strip above the card list, the card list body,
 * and a bottom strip holding the page indicator and toolbar. measureOffsets fills scrollRange,
 * navContentHeight and bottomInset, and captureBitmaps then sizes its captures from those values,
 * so measuring must come first. onLayout turns the same values into bottomY and visibleHeight.
 * animateFold drives animOffset, which dispatchDraw applies as a vertical shift to the header and
 * body, while the bottom strip stays in place.
 */
package com.tencent.mtt.browser.homepage.content;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.homepage.HomeWorkspace;
import com.tencent.mtt.browser.homepage.nav.CardList;
import com.tencent.mtt.browser.homepage.nav.SearchView;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.ValueAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;

public class HomepageSnapshotView extends SkinnableView implements PropertyAnimator.AnimatorListener
{
    /**
     * Length of each fold animation in milliseconds.
     */
    private final int animDuration = 200;
    private final int dividerHeight = 1;
    private static final String TAG = HomepageSnapshotView.class.getSimpleName();

    private float scaleFactor = 2.0f;
    private final int bottomGapPx = ResourceHelper.getDimensionPixelSize(R.dimen.ea);
    private final int foldOffsetPx = ResourceHelper.getDimensionPixelSize(R.dimen.cu);

    /**
     * Distance the header travels during a fold: scrollRange minus a small centring offset, set by
     * animateFold.
     */
    private int foldDistance = 0;
    private int navTop = 0;
    /**
     * Vertical position, in home-page coordinates, where the card list capture starts; it is also
     * the bottom edge of the header strip before scrolling. It keeps its previous value when no
     * search view is found.
     */
    private int navContentHeight = 0;
    /**
     * Height of the header strip that folds away: address bar offset, minus the list scroll, plus
     * navContentHeight.
     */
    private int scrollRange = 0;
    /**
     * Y at which the bottom strip is drawn; -1 until the first layout.
     */
    private int bottomY = -1;
    /**
     * Height of the bottom strip: navigation bar height when the menu page shows, plus the page
     * indicator height.
     */
    private int bottomInset = 0;
    private int topOffset = 0;
    /**
     * Rows of list body available between the header and the bottom strip; -1 until the first
     * layout.
     */
    private int visibleHeight = -1;
    /**
     * Width at the last layout; -1 marks that no layout has happened yet.
     */
    private int lastWidth = -1;
    /**
     * Current vertical shift of header and body, running between 0 and -foldDistance while
     * folding.
     */
    private int animOffset = 0;
    PropertyAnimator.AnimatorListener listener = null;

    private Bitmap navBitmap = null;
    private Bitmap listBitmap = null;
    private Bitmap bottomBitmap = null;

    public HomepageSnapshotView(Context context)
    {
        super(context);
    }

    /**
     * Builds the bottom strip: the page indicator is drawn at the top, and the toolbar is drawn
     * below it shifted down by topOffset, the indicator height. Returns null on low-memory
     * devices. It also returns null when allocation or drawing throws; for example, a height of 0
     * makes createBitmap throw, and the catch turns that into null.
     */
    private Bitmap captureHomeBitmap(int width, int height)
    {
        BrowserEngine engine = BrowserEngine.getInstance();
        HomePageView homeContent = updatePressState();
        BrowserToolbar addressBar = engine.getMenuPage();
        Bitmap output = null;

        // do drawing
        if (!DeviceUtils2.isLowMemoryDevice()) {
            // Any failure frees engine memory and yields null rather than a partial bitmap.
            try {
                output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(output);
                c.save();
                if (homeContent != null) {
                    homeContent.getPageIndicator().draw(c);
                }
                if (addressBar != null) {
                    c.translate(0, topOffset);
                    addressBar.draw(c);
                    c.translate(0, -topOffset);
                }
                c.restore();
            } catch (Throwable e) {
                BrowserEngine.getInstance().clearMemory(0);
                output = null;
            }
        }
        return output;
    }

    /**
     * Renders the home page plus address bar into a bitmap sized to bound, clipped to bound.
     * Returns null when bound or the home page is missing, or when the width or height is not
     * positive.
     */
    private Bitmap captureRectBitmap(Rect bound)
    {
        System.currentTimeMillis();
        HomePageBase homePageBase = updatePressState();
        View addressBar = AddressBarController.getInstance().getAddressBarView();
        Bitmap output = null;
        if (bound == null || homePageBase == null)
            return output;

        int width = bound.right - bound.left;
        int height = bound.bottom - bound.top;
        if (!(width > 0 && height > 0))
            return output;

        // This view is hidden while drawing and shown again on every path past the early returns.
        setVisibility(View.INVISIBLE);

        // do drawing
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(output);
            c.save();
            c.clipRect(bound);
            homePageBase.draw(c);
            if (addressBar != null) {
                addressBar.draw(c);
            }
            c.restore();
        } catch (Throwable e) {
            // Fallback after a failure: free memory, drop any partial bitmap and retry at
            // ARGB_4444, which needs half the bytes per pixel. The retry draws only the home page,
            // with no clip and no address bar, and gives null if it also fails.
            try {
                BrowserEngine.getInstance().clearMemory(0);
                if (output != null && ! output.isRecycled()) {
                    output.recycle();
                }
                output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas c = new Canvas(output);
                homePageBase.draw(c);
            } catch (Throwable e1) {
                BrowserEngine.getInstance().clearMemory(0);
                output = null;
            }
        }

        setVisibility(View.VISIBLE);
        return output;
    }

    /**
     * Returns the current tab's home page when it is a HomePageView, otherwise null.
     */
    private HomePageView updatePressState()
    {
        HomePageBase homePageBase = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
        HomePageView homeContent = null;
        if ((homePageBase != null) && (homePageBase instanceof HomePageView)) {
            homeContent = (HomePageView) homePageBase;
        }
        return homeContent;
    }

    /**
     * Gives the workspace only when the home page reports a preferred height of 0; otherwise null,
     * which makes getCardList and captureBitmaps do nothing.
     */
    private HomeWorkspace getNavPage()
    {
        HomePageView homePageBase = updatePressState();
        HomeWorkspace navPage = null;
        if (homePageBase != null && homePageBase.getPreferredHeight() == 0) {
            navPage = ((HomePageView) homePageBase).getWorkspace();
        }
        return navPage;
    }

    private CardList getCardList()
    {
        HomeWorkspace navPage = getNavPage();
        CardList listPage = null;
        if (navPage != null) {
            listPage = navPage.getHeaderView();
        }
        return listPage;
    }

    /**
     * Example: address bar top offset 50, list scrollY 20, search view top 100 and search bar top
     * 30 give navContentHeight 130 and scrollRange 50 - 20 + 130 = 160.
     */
    private void measureOffsets()
    {
        BrowserEngine b = BrowserEngine.getInstance();
        CardList listPage = getCardList();
        SearchView searchView = null;
        if (listPage != null) {
            searchView = listPage.getSearchView();
        }

        int scrollY = 0;
        if (listPage != null) {
            scrollY = listPage.getScrollY();
        }
        int top = 0;
        top += AddressBarController.getInstance().getTopOffset();
        top -= scrollY;

        if (searchView != null) {
            navTop = searchView.getTop();
            navContentHeight = navTop + searchView.getSearchBarTop();
        }

        scrollRange = top + navContentHeight;
        int navHeight = 0;
        BrowserToolbar menuPage = b.getMenuPage();
        HomePageView homePageBase = updatePressState();
        if (menuPage != null && menuPage.isShowing()) {
            navHeight = b.getNavBarHeight();
        }
        // topOffset is recomputed on every call; it is 0 when there is no HomePageView.
        topOffset = 0;

        topOffset = homePageBase != null ? homePageBase.getPageIndicator().getIndicatorHeight() : 0;
        navHeight += topOffset;
        bottomInset = navHeight;
    }

    /**
     * Replaces all three bitmaps using the offsets from the latest measureOffsets call; it returns
     * without touching the old bitmaps when there is no card list.
     */
    private void captureBitmaps()
    {
        CardList listPage = getCardList();
        if (listPage == null)
            return;

        listPage.destroyDrawingCache();
        BrowserEngine b = BrowserEngine.getInstance();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int statusBarHeight = b.getSettingsLoader().isWindowNotFullscreen((Window) null) ? b.getStatusBarHeightInternal() : 0;
        // The status bar is subtracted only when the window is not fullscreen.
        screenHeight -= statusBarHeight;
        Rect drawingBound = new Rect();
        // recyle old bitmap
        applyNightMode();

        // The header height is kept at least 1, because captureRectBitmap returns null for a
        // non-positive height.
        drawingBound.set(0, 0, screenWidth, Math.max(scrollRange, 1));
        navBitmap = captureRectBitmap(drawingBound);

        // The list capture starts at navContentHeight and is screenHeight - bottomGapPx tall.
        drawingBound.set(0, navContentHeight, screenWidth, screenHeight + navContentHeight - bottomGapPx);
        listBitmap = listPage.captureBitmap(drawingBound);

        bottomBitmap = captureHomeBitmap(screenWidth, bottomInset);
    }

    /**
     * Re-captures after a width change. A hidden workspace is made visible and the home page
     * relaid out so that the measurements see it. The old visibility is restored only after
     * capturing.
     */
    private void refreshSnapshot()
    {
        applyNightMode();
        HomeWorkspace navPage = null;
        HomePageView homePageBase = updatePressState();
        if(homePageBase != null) {
            navPage = homePageBase.getWorkspace();
        }
        boolean needRelayout = false;
        int oldVisibility = View.VISIBLE;

        // if the nav page is invisible, make it visible first to get the layout right
        if (homePageBase != null && navPage != null) {
            oldVisibility = navPage.getVisibility();
            if (oldVisibility != View.VISIBLE) {
                needRelayout = true;
                navPage.setVisibility(View.VISIBLE);
            }
            if (needRelayout) {
                homePageBase.layout(homePageBase.getLeft(), homePageBase.getTop(), homePageBase.getRight(), homePageBase.getBottom());
            }
            // Measuring precedes capturing because captureBitmaps reads scrollRange,
            // navContentHeight and bottomInset.
            measureOffsets();
            // capture all the bitmaps
            captureBitmaps();
            // restore the nav page visibility
            if (needRelayout) {
                navPage.setVisibility(oldVisibility);
            }
            invalidate();
        }
    }

    /**
     * Re-measures and re-captures without the visibility and relayout step that refreshSnapshot
     * performs.
     */
    public void resetAlpha()
    {
        // capture all the bitmaps
        measureOffsets();
        // Must follow measureOffsets for the same reason as in refreshSnapshot.
        captureBitmaps();
    }

    public void setListener(PropertyAnimator.AnimatorListener l)
    {
        listener = l;
    }

    /**
     * Example: top bar height 96 and foldOffsetPx 40 give offset (96 - 40) / 2 = 28. With
     * scrollRange 160, foldDistance is 132, so turning on animates 0 to -132 and turning off
     * animates -132 to 0. If foldOffsetPx exceeds the top bar height, offset is 0.
     */
    public void animateFold(boolean turnOn)
    {
        int topBarHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.fs);
        int offset = foldOffsetPx > topBarHeight ? 0 : (topBarHeight - foldOffsetPx) / 2;
        foldDistance = scrollRange - offset;

        int startOffset = 0;
        int endOffset = 0;

        if (turnOn) {
            endOffset = - foldDistance;
        } else {
            startOffset = - foldDistance;
            endOffset = 0;
        }

        ValueAnimator animator = ValueAnimator.ofInt(new int[]{startOffset, endOffset});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (Integer) animation.getAnimatedValue();
                animOffset = offset;
                invalidate();
            }
        });
        // This view is the animator's listener and forwards each event to the listener from
        // setListener, so that listener must be set before animating.
        animator.addListener(this);
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Recycles all three snapshot bitmaps and clears the references; captureBitmaps calls it
     * before taking new ones.
     */
    void applyNightMode()
    {
        if (navBitmap != null && !navBitmap.isRecycled()) {
            navBitmap.recycle();
        }
        navBitmap = null;
        if (listBitmap != null && !listBitmap.isRecycled()) {
            listBitmap.recycle();
        }
        listBitmap = null;
        if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
            bottomBitmap.recycle();
        }
        bottomBitmap = null;
    }

    @Override
    public void onAnimationStart(PropertyAnimator animation) {
        listener.onAnimationStart(animation);
    }

    @Override
    public void onAnimationEnd(PropertyAnimator animation) {
        listener.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationCancel(PropertyAnimator animation) {
        listener.onAnimationCancel(animation);
    }

    @Override
    public void onAnimationRepeat(PropertyAnimator animation) {
        listener.onAnimationRepeat(animation);
    }

    /**
     * Draws the tab container background first. If either the header or the body bitmap is
     * missing, only that background is drawn.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        BrowserEngine.getInstance().getTabManager().getTabContainer().drawBackground(canvas);
        Paint paint = new Paint();
        Rect rectSrc = new Rect();
        Rect rectDst = new Rect();

        canvas.save();
        canvas.translate(0, animOffset);

        if (navBitmap != null && listBitmap != null) {
            // draw the header
            rectSrc.set(0, 0, navBitmap.getWidth(), navBitmap.getHeight());
            rectDst.set(0, 0, navBitmap.getWidth(), navBitmap.getHeight());
            canvas.drawBitmap(navBitmap, rectSrc, rectDst, paint);

            // draw the body
            int h = visibleHeight - animOffset;
            // As animOffset grows negative, more of the body is revealed, capped at the bitmap
            // height. Example: visibleHeight 1000 and animOffset -132 give h 1132; a 1100-pixel
            // body caps it at 1100.
            if (h > listBitmap.getHeight()) {
                h = listBitmap.getHeight();
            }

            rectSrc.set(0, 0, listBitmap.getWidth(), h);
            rectDst.set(0, navBitmap.getHeight(), listBitmap.getWidth(), h + navBitmap.getHeight());
            canvas.drawBitmap(listBitmap, rectSrc, rectDst, paint);

            // clean
            canvas.restore();

            // draw the bottom
            if (bottomBitmap != null) {
                // The bottom strip is drawn after restore, so it stays at bottomY and does not
                // move with the fold.
                rectSrc.set(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
                rectDst.set(0, bottomY, bottomBitmap.getWidth(), bottomY + bottomBitmap.getHeight());
                canvas.drawBitmap(bottomBitmap, rectSrc, rectDst, paint);
            }
        } else {
            canvas.restore();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Example: height 1920, bottomInset 150 and scrollRange 160 give bottomY 1770 and
     * visibleHeight 1610. After the first layout these are recomputed only when the width changes
     * from a recorded non-zero width, and a refreshSnapshot runs first.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        if (lastWidth == -1) {
            lastWidth = right - left;
            bottomY = getHeight() - bottomInset;
            visibleHeight = getHeight() - bottomInset - scrollRange;
        }
        if (lastWidth != right - left) {
            if (lastWidth != 0) {
                refreshSnapshot();
                lastWidth = right - left;
                bottomY = getHeight() - bottomInset;
                visibleHeight = getHeight() - bottomInset - scrollRange;
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
