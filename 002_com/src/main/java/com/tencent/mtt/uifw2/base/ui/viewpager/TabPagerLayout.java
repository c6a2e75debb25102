/*
 * Stacks an optional QBPageTab strip above a QBViewPager in a vertical layout. It relays the
 * pager's page-change and scroll-state events to a PageChangeListener and a PageScrollListener,
 * keyed to the pager's current page. The tab is created lazily by setTabAttached, or by the
 * setters that need it, and goes in at index 0 above the pager. addTabView instead puts the tab
 * into a new horizontal container beside an extra view. Settings such as skin, highlight and
 * tab-change listener are dropped until a tab is attached, so they must be called after
 * attachment.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class TabPagerLayout extends SkinLinearLayout implements
        com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager.OnPageChangeListener, com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager.OnPageSwitchListener {

    public static interface OnTabChangeListener {

        void onTabChanged(int pos);
    }

    /**
     * Assigned only in initPager, so it is non-null after construction.
     */
    private QBViewPager viewPager;
    // 最外层的容器
    private SkinLinearLayout tabContainer;
    /**
     * Inserted at index 1, directly below whatever sits at index 0 (the tab or the tab container).
     */
    private View headerView;

    /**
     * Height for a new tab or tab container; setTabHeight also resizes a tab that is already
     * attached.
     */
    private int tabHeight = DimenConstants.Dp48D;
    /**
     * True once a tab exists, whether it was attached directly or placed inside the tab container.
     */
    private boolean tabAdded = false;
    private QBPageTab tab;
    private int lastPosition;
    private PageChangeListener pageListener;
    private PageScrollListener scrollListener;
    private boolean scrollStarted;
    /**
     * Last successful capture; captureTabBitmap returns it again when the drawing cache comes back
     * null.
     */
    private Bitmap tabBitmap;
    private int tabTopMargin, tabBottomMargin;

    public TabPagerLayout(Context context) {
        super(context);
        initPager();
    }

    private void initPager() {
        setOrientation(LinearLayout.VERTICAL);
        viewPager = new QBViewPager(getContext());
        viewPager.addOnPageChangeListener(this);
        viewPager.setOnPageSwitchListener(this);
        LinearLayout.LayoutParams params = new LayoutParams(-1, -1);
        addView(viewPager, params);
    }

    @Override
    public void onPageSelected(int position) {
        // Records the page held at selection time; onPageSettled later reports it as the previous
        // page.
        lastPosition = viewPager.getCurrentPage();
        if (pageListener != null) {
            // The current page is passed as the from page and the selected position as the to
            // page.
            pageListener.onPageSwitched(viewPager.getCurrentPage(), position);
        }
    }

    @Override
    public void onCurrentPageChanged(int position) {
        if (pageListener != null) {
            pageListener.onPageChanged(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (scrollListener != null) {
            scrollListener.onScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int oldState, int state) {
        // Start fires only on a 0 to 1 change and end on the next change to 0. A settle is
        // reported on any change to 0.
        if (oldState == 0 && state == 1) {
            if (scrollListener != null) {
                scrollListener.onScrollStarted(viewPager.getCurrentPage());
                scrollStarted = true;
            }
        } else if (state == 0) {

            if (scrollListener != null && scrollStarted) {
                scrollStarted = false;
                // The end event carries the horizontal scroll offset in pixels, not a page index.
                scrollListener.onScrollEnded(viewPager.getScrollX());
            }

            if (pageListener != null) {
                // Sent on every change to state 0, whether or not a scroll start was reported.
                pageListener.onPageSettled(viewPager.getCurrentPage(), lastPosition);
            }
        }
    }

    public void setCurrentItem(int item) {
        if (viewPager != null)
            viewPager.switchToPage(item, 0, true);
    }

    public void setViewPagerEnabled(boolean enable) {
        // Goes through getViewPager with no null check; the pager always exists after
        // construction.
        getViewPager().setScrollEnabled(enable);
    }

    public void scrollToPage(int page) {
        if (viewPager != null) {
            viewPager.snapToPage(page);
        }
    }

    public void setCurrentItemImmediately(int item) {
        if (viewPager != null)
            viewPager.setCurrentItem(item, false);
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);

    }

    public boolean layoutViewPager(int l, int t, int r, int b, int x, int y, int w, int h, boolean animate) {
        // Passes all nine arguments unchanged to overScrollPages and returns its result.
        return viewPager.overScrollPages(l, t, r, b, x, y, w, h, animate);
    }

    public void setPageSkin(String skinName, String skinKey) {
        // Ignored while no tab is attached; call it after setTabAttached(true).
        if (tabAdded) {
            getTab().setResourceKeys(skinName, skinKey);
        }
    }

    public void setTabSkin(String skinName, String skinKey) {
        if (tabAdded) {
            getTabBar().setResourceKeys(skinName, skinKey);
        }
    }

    public void setViewPagerSkin(String skinName, String skinKey) {
        getViewPager().setResourceKeys(skinName, skinKey);
    }

    public void setTabEnabled(boolean enable) {
        if (tabAdded && tab != null) {
            tab.enableScrollBar(enable);
        }
    }

    // 设置tab的高度，如果tab已添加，生效
    public void setTabHeight(int height) {
        tabHeight = height;
        // When no tab exists yet, the new tab is built with the updated tabHeight, so the height
        // applies on either path.
        if (!tabAdded) {
            setTabAttached(true);
        } else {
            ViewGroup.LayoutParams params = tab.getLayoutParams();
            // Edits the attached tab's params in place; setLayoutParams then requests a new
            // layout.
            params.height = tabHeight;
            tab.setLayoutParams(params);
        }

    }

    /**
     * Attaching builds a new QBPageTab bound to the pager and inserts it at index 0 with
     * tabHeight. Unlike addTabView, this path does not make the tab the pager's indicator.
     * Detaching removes the tab only while it is a direct child, and keeps the reference.
     */
    public void setTabAttached(boolean tabAdded) {
        if (this.tabAdded != tabAdded) {
            this.tabAdded = tabAdded;
            if (tabAdded) {
                tab = new QBPageTab(getContext());
                tab.setViewPager(viewPager);
                LayoutParams params = new LayoutParams(-1, tabHeight);
                params.topMargin = tabTopMargin;
                params.bottomMargin = tabBottomMargin;
                addView(tab, 0, params);
            } else {
                if (tab != null && tab.getParent() == this) {
                    removeView(tab);
                }
            }
        }
    }

    public void setTabPosition(int pos) {
        if (!tabAdded) {
            setTabAttached(true);
        }
        // Attaches a tab first if needed, so that tab is non-null here, then passes pos to
        // setScrollBarWidth.
        tab.setScrollBarWidth(pos);
    }

    public void setTabHighlight(boolean highlight) {
        if (tabAdded && tab != null) {
            tab.setHasMatchParent(highlight);
        }
    }

    public void setPageListener(PageChangeListener listener) {
        pageListener = listener;
    }

    public void setScrollListener(PageScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setTabChangeListener(OnTabChangeListener listener) {
        if (tabAdded && tab != null) {
            // Listeners set before a tab exists are dropped, not queued.
            tab.addScrollListener(listener);
        }
    }

    public SkinLinearLayout getTabContainer() {
        return tabContainer;
    }

    public Bitmap captureTabBitmap() {
        // Works only after addTabView has created tabContainer and the container has been laid out
        // with a non-zero size; otherwise it returns null.
        if (tabContainer != null && tabContainer.getWidth() != 0 && tabContainer.getHeight() != 0) {
            tabContainer.invalidate();
            // Invalidating before the rebuild makes the cache reflect the tab's current drawing.
            tabContainer.buildDrawingCache();
            Bitmap bitmap = tabContainer.getDrawingCache();
            if (bitmap != null) {
                // Copies the cache, so the returned bitmap stays apart from the view's drawing
                // cache when that cache is rebuilt.
                tabBitmap = Bitmap.createBitmap(tabContainer.getDrawingCache());
            }
            return tabBitmap;
        }

        return null;
    }

    public void setTabMargins(int l, int t, int r, int b) {
        if (!tabAdded) {
            setTabAttached(true);
        }
        if (tab != null) {
            // Casting to LinearLayout params holds whether the tab's parent is this layout or the
            // tab container.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            params.leftMargin = l;
            params.topMargin = t;
            params.rightMargin = r;
            params.bottomMargin = b;
            // The margins are changed in place on the existing params, so a new layout pass is
            // requested to apply them.
            requestLayout();
        }
    }
    
    public void setHeaderView(View view) {
        // The header goes in only when a tab is attached; otherwise the call is ignored and
        // headerView keeps its old value.
        if (tabAdded) {
            removeHeaderView();
            headerView = view;
            // Index 1 puts the header between the tab at index 0 and the pager.
            this.addView(headerView, 1);
        }
        
    }

    public SkinnableView getTabBar() {
        // Returns null unless a tab is attached.
        return tabAdded && tab != null ? tab.onRefreshStopped() : null;
    }

    public QBViewPager getViewPager() {
        return viewPager;
    }

    public QBPageTab getTab() {
        return tab;
    }

    /**
     * Returns a snapshot array of the pager's children in index order, or null when there is no
     * pager.
     */
    public View[] getViewPagerChildren() {
        if (viewPager != null) {
            int childCount = viewPager.getChildCount();
            View[] views = new View[childCount];
            for (int i = 0; i < childCount; i++) {
                views[i] = viewPager.getChildAt(i);
            }
            return views;
        }

        return null;
    }

    public Object getPagerData() {
        return viewPager != null ? viewPager.getPagerData() : null;
    }

    public int getCurrentPosition() {
        // Returns -1 when there is no pager, unlike PagerContainer, which returns 0.
        return viewPager != null ? viewPager.getCurrentPage() : -1;
    }

    /**
     * A null view is ignored. Each call builds a new horizontal container at index 0 with height
     * tabHeight. An existing tab is moved out of its old parent into the container. Otherwise a
     * new skinned tab is created and registered as the pager's indicator.
     */
    public void addTabView(View view, int position) {
        if (view != null) {
            tabContainer = new SkinLinearLayout(getContext());
            tabContainer.setOrientation(LinearLayout.HORIZONTAL);
            tabContainer.setDrawingCacheEnabled(true);
            addView(tabContainer, 0, new LayoutParams(-1, tabHeight));

            if (tabAdded && tab != null) {
                if (tab.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tab.getParent()).removeView(tab);
                }
            } else {
                // Marks the tab as attached without calling setTabAttached, so the tab lives only
                // inside tabContainer.
                tabAdded = true;
                tab = new QBPageTab(getContext());
                tab.setViewPager(viewPager);
                tab.setResourceKeys("read_portal_title_bkg", ViewBackgroundHelper.NONE);
                viewPager.setIndicator(tab);
            }

            LinearLayout.LayoutParams params = new LayoutParams(-1, tabHeight);
            // With width MATCH_PARENT and weight 1, the tab gives up exactly the space the extra
            // view needs. In a 1080 px row with a 100 px view, the excess is 1080 - 1180 = -100,
            // so the tab gets 980 px.
            params.weight = 1;
            tabContainer.addView(tab, params);
            if (view.getLayoutParams() != null) {
                // Keeps the view's own width and forces its height to match the tab row.
                params = new LayoutParams(view.getLayoutParams());
                params.height = -1;
            } else {
                // With no params, the view wraps its content in width and matches the row height.
                params = new LayoutParams(-2, -1);
            }

            // Position 0 asks for left gravity; any other value asks for right.
            if (position == 0) {
                params.gravity = Gravity.LEFT;
            } else {
                params.gravity = Gravity.RIGHT;
            }
            tabContainer.addView(view, params);
        }
    }

    public void removeHeaderView() {
        // Removes the header only while it is a direct child; the headerView reference is kept.
        if (headerView != null && headerView.getParent() == this) {
            removeView(headerView);
        }
    }
}
