/*
 * Horizontally scrolling tab strip kept in step with a QBViewPager. It builds one tab per adapter
 * item from getItemView, lays the tabs out, marks the selected one, moves an underline bar as the
 * pager scrolls, and scrolls the selected tab into view. Adapter swaps, data changes and layouts
 * set flags and register a one-shot pre-draw listener. That listener posts populateRunnable, which
 * runs the rebuild in isVertical. When tab widths are not known up front, the rebuild takes two
 * passes: it first adds the views and requests layout, then reads their measured widths. Taps
 * select pages through the pager, and optional top and bottom dividers and edge fade masks are
 * drawn over the scrolled content.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.draw.DrawUtils;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * 水平Tab控件
 */
public class QBPageTab extends OrientedScrollView implements
        View.OnClickListener,
        QBViewPager.OnAdapterChangeListener,
        QBViewPager.OnPageChangeListener
{
    /**
     * Horizontal row holding the tab views; child index i is the tab for adapter item i as long as
     * no adapter item returned a null view.
     */
    private SkinLinearLayout tabContainer;
    private LinearLayout.LayoutParams tabContainerParams;
    /**
     * The underline bar; it sits in outerContainer below tabContainer and moves only through its
     * translation.
     */
    private SkinnableView scrollBar;
    LinearLayout.LayoutParams scrollBarParams;
    private SkinLinearLayout outerContainer; //包含标签和滚动条的容器

    /**
     * Index of the highlighted tab; the pager callbacks, clicks, restored state and each rebuild
     * all overwrite it.
     */
    private int selectedPosition = 0;
    private int tabMargin = 0;
    private int scrollBarHeight;
    private int scrollBarOffset;    //滚动条位移相对于item各端的偏离，为正右移，为负左移
    private boolean scrollBarEnabled;
    private boolean scrollBarWidthFixed;  // 是否设定了滚动条宽度
    /**
     * Set when some tab has no usable fixed width. The next rebuild pass then measures real widths
     * instead of laying out.
     */
    private boolean needsWidthCalc;
    /**
     * Sum of the tabs' fixed layout widths, or the measured container width after a measuring
     * pass; margins are not added.
     */
    private int contentWidth;
    /**
     * True once onLayout has seen non-empty bounds; sizing in isVertical waits for it.
     */
    private boolean laidOut;

    /**
     * Starts true, so the first layout after binding builds the tabs even though setViewPager does
     * not schedule a rebuild itself.
     */
    private boolean adapterChanged = true;
    private QBViewPager viewPager;
    private DataSetObserver dataObserver;
    /**
     * Set by data changes and by layout changes; makes the next rebuild recompute tab widths to
     * fill the view.
     */
    private boolean needsLayout = true;
    private Rect visibleRect = new Rect();
    private int scrollBarWidth = 0;
    /**
     * Once true, rebuilds stretch tabs to fill the view. Only setHasMatchParent clears it.
     */
    private boolean hasMatchParent;

    private boolean fadeEnabled;
    private Bitmap rightFadeBitmap;
    private Bitmap leftFadeBitmap;
    private Rect fadeRect = new Rect();
    private int rightFadeWidth;
    private int leftFadeWidth;
    private int fadeBottomInset;
    private TabPagerLayout.OnTabChangeListener tabClickListener;

    public QBPageTab(Context context) {
        super(context);
        // The row of tabs sits above the scroll bar inside outerContainer, which is the single
        // scrolled child. The scroll bar is created after outerContainer exists because
        // enableScrollBar adds it there.
        setOrientation((byte) 0);

        scrollBarHeight = DensityUtils.DimenConstants.Dp3;
        tabContainer = new SkinLinearLayout(context);
        tabContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabContainerParams.weight = 1.0f;
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);

        outerContainer = new SkinLinearLayout(getContext());
        outerContainer.setOrientation(LinearLayout.VERTICAL);
        outerContainer.addView(tabContainer, tabContainerParams);
        addView(outerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
        enableScrollBar(true);
        setDrawScrollbar(false);

        // Any data change marks the tabs for a full rebuild and relayout on the next pre-draw.
        dataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                adapterChanged = true;
                needsLayout = true;
                registerPreDraw();
            }
        };
    }

    private int getSelectedTabWidth(boolean rebuild) {
        return getTabWidth(selectedPosition, rebuild);
    }

    /**
     * Without rebuild, the left edge is summed from layout widths starting at the container's left
     * padding. That only works while those widths are fixed pixel sizes. With rebuild it is read
     * from the laid-out view, or 0 if that tab does not exist.
     */
    private int getSelectedTabLeft(boolean rebuild) {
        if (!rebuild) {
            int leftPadding = tabContainer.getPaddingLeft();
            for (int i = 0; i < selectedPosition; i++) {
                leftPadding += tabContainer.getChildAt(i).getLayoutParams().width + tabMargin;
            }
            return leftPadding;
        } else {
            View tab = tabContainer.getChildAt(selectedPosition);
            if (tab != null)
                return tab.getLeft();
            else
                return 0;
        }
    }

    /**
     * Centres the bar under the selected tab, applies scrollBarOffset, then slides it by percent
     * of the tab's width plus tabMargin. For example a tab at 200, 120 wide, with a 60 wide bar,
     * puts the bar at 230; at percent 0.5 it goes to 290.
     */
    private void updateScrollBarPosition(float percent, boolean rebuild) {
        int width = getSelectedTabWidth(rebuild);
        int centerOffset = (width - scrollBarWidth) / 2;
        int scrollBarLeft = getSelectedTabLeft(rebuild) + centerOffset + scrollBarOffset;

        ViewAlphaHelper.setTranslationX(scrollBar, scrollBarLeft + (width + this.tabMargin) * percent);
    }

    /**
     * Keeps scrollBarWidth in step with the layout params, since updateScrollBarPosition centres
     * the bar using the field.
     */
    private void updateScrollBarWidth(int itemWidth) {
        scrollBarParams.width = itemWidth;
        scrollBarWidth = itemWidth;
        outerContainer.updateViewLayout(scrollBar, scrollBarParams);
    }

    /**
     * Rebuild entry point, posted by the pre-draw listener so it runs after the current frame.
     */
    private Runnable populateRunnable = new Runnable() {
        @Override
        public void run() {
            isVertical();
        }
    };

    /**
     * Sizes outerContainer and tabContainer to the full inner width, then gives this tab an equal
     * share after tabMargin gaps. With 720 inner width, margin 10 and 3 tabs this is (720 - 40) /
     * 3 = 226.67, rounded to 227. Only the last tab gets a right margin, and the selected tab's
     * width also sizes the bar when widths are being measured and no fixed bar width was set.
     */
    private void layoutTab(View tab, PagerAdapter adapter, int totalWidth, int index) {
        if (null == tab || null == adapter) {
            return;
        }
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int tabWidth = totalWidth - horizontalPadding;
        final boolean isLastTab = index == adapter.getCount() - 1;

        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        updateViewLayout(outerContainer, layoutParam);

        tabContainerParams.width = tabWidth;
        outerContainer.updateViewLayout(tabContainer, tabContainerParams);

        int count = adapter.getCount();
        float btnWidth = (tabWidth - tabMargin * (count + 1.0f)) / count;
        final int initWidth = (int) (btnWidth + 0.5f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(initWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(tabMargin, 0, isLastTab ? tabMargin : 0, 0);

        if (index == selectedPosition && needsWidthCalc && !scrollBarWidthFixed) {
            updateScrollBarWidth(initWidth);
        }
        tab.setLayoutParams(params);
    }

    private void removePreDrawListener(ViewTreeObserver.OnPreDrawListener listener) {
        getViewTreeObserver().removeOnPreDrawListener(listener);
    }

    // 根据适配器重建Tab并完成布局
    private void isVertical() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        PagerAdapter adapter = viewPager.getAdapter();
        final int count = adapter.getCount();
        // Rebuilds always start from the pager's position, which replaces any restored selection.
        selectedPosition = viewPager.getCurrentPosition();

        if (count <= 0) {
            return;
        }

        // Second pass: the tabs were added and laid out with unknown widths, so the real widths
        // can now be read. requestLayout then leads onLayout to schedule another pre-draw pass
        // while needsLayout or adapterChanged is still set.
        if (needsWidthCalc) {
            contentWidth = tabContainer.getWidth();
            if (scrollBarEnabled) {
                if (!scrollBarWidthFixed) {
                    int width = getSelectedTabWidth(true);
                    updateScrollBarWidth(width);
                }

                updateScrollBarPosition(0, true);
            }
            needsWidthCalc = false;
            requestLayout();
        } else {
            if (adapterChanged) {
                contentWidth = 0;
                // A full rebuild: the old tab views are dropped and contentWidth is summed again
                // from scratch.
                tabContainer.removeAllViews();

                for (int i = 0; i < count; i++) {
                    View tab = adapter.getItemView(i);

                    // A null item view is skipped, so later tabs shift down one child index.
                    if (tab != null) {
                        tab.setFocusable(true);
                        LinearLayout.LayoutParams params;
                        ViewGroup.LayoutParams defParams = tab.getLayoutParams();
                        if (defParams == null) {
                            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.MATCH_PARENT);
                            needsWidthCalc = true; // 如果Tab的布局参数为空，则应该计算它的真实宽度
                        } else {
                            params = new LinearLayout.LayoutParams(defParams.width, defParams.height);
                            if (defParams.width > 0) {
                                if (i == selectedPosition && scrollBarEnabled && !scrollBarWidthFixed) {
                                    updateScrollBarWidth(defParams.width);
                                }
                                contentWidth += defParams.width;
                            } else if (defParams.width == LayoutParams.MATCH_PARENT) {
                                hasMatchParent = true; // 如果Tab的布局参数为match parent，则它应该占用全部剩余空间
                            } else {
                                needsWidthCalc = true; // 否则需要计算它的真实宽度
                            }
                        }
                        // Margins and height are forced whatever the item view asked for; only its
                        // width is kept.
                        params.leftMargin = tabMargin;
                        params.rightMargin = i == count - 1 ? tabMargin : 0;
                        params.height = LayoutParams.MATCH_PARENT;
                        tabContainer.addView(tab, params);
                    }
                }
                adapterChanged = false;
            }

            // Sizing needs real bounds and known widths; otherwise layout is requested and the
            // work waits for the next pass.
            if (laidOut && !needsWidthCalc) {
                ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(contentWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                updateViewLayout(outerContainer, layoutParam);

                tabContainerParams.width = contentWidth;
                outerContainer.updateViewLayout(tabContainer, tabContainerParams);

                final int tabsViewWidth = getWidth();
                boolean fill = hasMatchParent;
                if (needsLayout) {
                    // Applies only when tabs are narrower than the view and none asked for match
                    // parent. One or two tabs each get a third of the width: a 900 wide view with
                    // no margin gives 300 per tab, and the rest stays empty. Exactly three tabs
                    // switch to fill mode and split the width evenly. Four or more keep their own
                    // widths.
                    if (!fill && tabsViewWidth > contentWidth) {
                        switch (count) {
                            case 1:
                            case 2:
                                for (int i = 0; i < count; i++) {
                                    View view = tabContainer.getChildAt(i);
                                    if (view != null) {
                                        ViewGroup.LayoutParams layoutParam2 = new ViewGroup.LayoutParams(tabsViewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                                        updateViewLayout(outerContainer, layoutParam2);

                                        tabContainerParams.width = tabsViewWidth;
                                        outerContainer.updateViewLayout(tabContainer, tabContainerParams);
                                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                                        float btnWidth = (tabsViewWidth - tabMargin * 4.0f) / 3.0f;
                                        params.width = (int) (btnWidth + 0.5f);
                                        params.leftMargin = tabMargin;
                                        params.rightMargin = i == count - 1 ? tabMargin : 0;
                                        tabContainer.updateViewLayout(view, params);

                                        if (i == selectedPosition && scrollBarEnabled
                                                && !scrollBarWidthFixed) {
                                            updateScrollBarWidth(params.width);
                                        }
                                    }
                                }

                                break;
                            case 3:
                                fill = true;
                                break;
                        }
                    }

                    // Fill mode gives every tab an equal share of the view width through
                    // layoutTab.
                    if (fill) {
                        for (int i = 0; i < count; i++) {
                            View view = tabContainer.getChildAt(i);
                            if (view != null) {
                                layoutTab(view, adapter, tabsViewWidth, i);
                                tabContainer.updateViewLayout(view, view.getLayoutParams());
                            }
                        }
                    }

                    // Cleared so later passes skip width recalculation until data or layout
                    // changes again.
                    needsLayout = false;
                }

                // The bar stays hidden from creation until the first full sizing pass.
                if (scrollBarEnabled)
                    scrollBar.setVisibility(VISIBLE);
                scrollToTab(selectedPosition);
                isHorizontal();
                updateSelectedStates();
                updateScrollBarPosition(0, false);
            } else {
                requestLayout();
            }
        }
    }

    // 为每个Tab设置id和点击监听
    private void isHorizontal() {
        final int count = tabContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View tab = tabContainer.getChildAt(i);
            if (tab != null) {
                tab.setId(i);
                tab.setOnClickListener(this);
            }
        }
    }

    /**
     * One-shot: it removes itself, drops any queued rebuild so only one runs, and posts a fresh
     * one. Returning false cancels the current draw pass, so a frame is not drawn before the
     * rebuild.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            removeCallbacks(populateRunnable);
            post(populateRunnable);
            removePreDrawListener(this);
            return false;
        }
    };

    private void registerPreDraw() {
        // Removing first ensures the listener is registered at most once, however many triggers
        // come in.
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    private void updateSelectedStates() {
        final int count = tabContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View tab = tabContainer.getChildAt(i);
            if (tab == null)
                continue;

            if (i == selectedPosition) {
                tab.setSelected(true);
            } else {
                tab.setSelected(false);
            }
        }
    }

    /**
     * @param position Tab的位置
     * @param rebuild true时取Tab的实际宽度，否则取布局参数中的宽度
     * @return Tab宽度，取不到时为0
     */
    private int getTabWidth(int position, boolean rebuild) {
        View tab = tabContainer.getChildAt(position);
        if (tab == null) {
            return 0;
        }
        if (rebuild) {
            return tab.getWidth();
        } else {
            if (tab.getLayoutParams() == null || tab.getLayoutParams().width <= 0) {
                return 0;
            }
            return tab.getLayoutParams().width;
        }
    }


    /**
     * Set the {@link QBViewPager} for the tabs under the view to display.
     *
     * @param pager ViewPager
     */
    public void setViewPager(QBViewPager pager) {
        // A null pager or the same pager is ignored. A pager without an adapter is rejected before
        // any state changes, because the data observer is registered on that adapter.
        if (viewPager == pager || pager == null)
            return;

        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = pager;
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnAdapterChangeListener(this);
        viewPager.getAdapter().registerObserver(dataObserver);
    }

    public void addScrollListener(TabPagerLayout.OnTabChangeListener listener) {
        tabClickListener = listener;
    }

    private void scrollToTab(int tabIndex) {
        View tabView = tabContainer.getChildAt(tabIndex);
        if (tabView == null)
            return;

        // The tab's bounds are converted into this view's coordinates and widened by the left
        // padding before asking how far to scroll.
        tabView.getDrawingRect(visibleRect);
        offsetDescendantRectToMyCoords(tabView, visibleRect);
        visibleRect.right += getPaddingLeft();
        int scrollX = computeScrollDelta(visibleRect);

        if (scrollX != 0)
            smoothScrollBy(scrollX);
    }

    @Override
    public void onPageSelected(int position) {
        selectedPosition = position;
        updateSelectedStates();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag the pager reports the page to the left of the motion, and positionOffset
        // runs from 0 to 1 toward the next one.
        selectedPosition = position;
        if (scrollBarEnabled)
            updateScrollBarPosition(positionOffset, true);
    }

    @Override
    public void onPageScrollStateChanged(int oldState, int newState) {
        // On state 0 the selected tab is scrolled into view; other states leave the scroll
        // position alone.
        if (newState == 0) {
            scrollToTab(selectedPosition);
        }
    }

    @Override
    public void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        // The data observer is attached to the new adapter, and a full rebuild is scheduled for
        // the next pre-draw.
        if (null != newAdapter) {
            newAdapter.registerObserver(dataObserver);
            adapterChanged = true;
            needsLayout = true;
            registerPreDraw();
        }
    }

    /**
     * Returns how far to scroll so rect becomes visible. The visible window comes from left
     * padding and getScrollPos, and is narrowed by the fading edge on any side not at the
     * content's end. If rect sticks out on the right only, it scrolls right by the overflow (or
     * aligns the left edge when rect is wider than the view), capped at the content end. The left
     * case mirrors this and is capped at -getScrollX(). For example window 0..400 and rect
     * 350..470 give 70.
     */
    protected int computeScrollDelta(Rect rect) {
        if (getChildCount() == 0)
            return 0;

        int width = getWidth();
        int screenLeft = getPaddingLeft() - getScrollPos();
        int screenRight = screenLeft + width;
        int fadingEdge = getHorizontalFadingEdgeLength();

        if (rect.left > 0)
            screenLeft += fadingEdge;
        if (rect.right < getContentSize())
            screenRight -= fadingEdge;

        int scrollXDelta = 0;

        if (rect.right > screenRight && rect.left > screenLeft) {
            if (rect.width() > width)
                scrollXDelta += (rect.left - screenLeft);
            else
                scrollXDelta += (rect.right - screenRight);

            scrollXDelta = Math.min(scrollXDelta, getContentSize() + getPaddingLeft() - screenRight);
        } else if (rect.left < screenLeft && rect.right < screenRight) {
            if (rect.width() > width)
                scrollXDelta -= (screenRight - rect.right);
            else
                scrollXDelta -= (screenLeft - rect.left);

            scrollXDelta = Math.max(scrollXDelta, -getScrollX());
        }

        return scrollXDelta;
    }

    public SkinnableView onRefreshStopped() {
        return scrollBar;
    }

    /**
     * Marks the width as fixed so the automatic bar sizing in the rebuild and in layoutTab no
     * longer changes it.
     */
    public void setScrollBarWidth(int width) {
        scrollBarWidth = width;
        scrollBarWidthFixed = true;

        if (scrollBarEnabled) {
            scrollBarParams.width = width;
            outerContainer.updateViewLayout(scrollBar, scrollBarParams);
        }
    }

    public void setHasMatchParent(boolean flag) {
        hasMatchParent = flag;
    }

    public SkinLinearLayout getTabContainer() {
        return tabContainer;
    }

    /**
     * Any bar already attached is removed before a new one is made, so enabling twice leaves a
     * single bar.
     */
    public void enableScrollBar(boolean enable) {
        scrollBarEnabled = enable;

        if (scrollBar != null && scrollBar.getParent() == outerContainer)
            outerContainer.removeView(scrollBar);

        if (enable) {
            scrollBar = new SkinnableView(getContext());
            scrollBar.setVisibility(GONE);
            scrollBar.setResourceKeys("read_tab_scrollbar_horizontal_fg_normal", ViewBackgroundHelper.NONE);

            scrollBarParams = new LinearLayout.LayoutParams(scrollBarWidth, scrollBarHeight);
            scrollBarParams.leftMargin = 0;
            scrollBarParams.gravity = Gravity.BOTTOM;

            outerContainer.addView(scrollBar, scrollBarParams);
        }
    }

    /**
     * Loads the right fade mask and derives the left one by flipping it.
     */
    private void endTouch() {
        rightFadeBitmap = ResourceFacade.loadBitmap("theme_lowmemory_tabhost_gradient_mask");
        leftFadeBitmap = DrawUtils.flipBitmap(rightFadeBitmap, true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showTopDivider || showBottomDivider) {
            Paint line = new Paint();
            line.setColor(ResourceFacade.getDimenByName("theme_color_setting_item_line"));
            // Dividers are offset by the scroll position so they stay under the visible area
            // instead of scrolling with the tabs.
            int x = getScrollX();
            if (showTopDivider) canvas.drawRect(x, 0, x + getWidth(), 1, line);
            if (showBottomDivider) canvas.drawRect(x, getHeight() - 1, x + getWidth(), getHeight(), line);
        }

        if (fadeEnabled) {
            canvas.save();
            // Fade masks are drawn in viewport coordinates at the left and right edges, ending
            // fadeBottomInset above the bottom.
            canvas.translate(getScrollX(), getScrollY());

            fadeRect.set(0, 0, leftFadeWidth, getHeight() - fadeBottomInset);
            canvas.drawBitmap(leftFadeBitmap, null, fadeRect, null);

            fadeRect.set(getWidth() - rightFadeWidth, 0, getWidth(), getHeight() - fadeBottomInset);
            canvas.drawBitmap(rightFadeBitmap, null, fadeRect, null);

            canvas.restore();
        }
    }

    private boolean showTopDivider, showBottomDivider;

    /** A one-pixel line in the list divider colour along the top edge. */
    public void setShowTopDivider(boolean show) {
        showTopDivider = show;
        invalidate();
    }

    /** The same line along the bottom edge. */
    public void setShowBottomDivider(boolean show) {
        showBottomDivider = show;
        invalidate();
    }

    /**
     * Bitmaps and widths are loaded only when fading turns on; turning it off keeps the loaded
     * bitmaps.
     */
    public void setFadeEnabled(boolean enabled) {
        if (fadeEnabled == enabled)
            return;

        fadeEnabled = enabled;
        if (enabled) {
            rightFadeWidth = DensityUtils.DimenConstants.Dp16C;
            leftFadeWidth = DensityUtils.DimenConstants.Dp7;
            endTouch();
            fadeBottomInset = DensityUtils.DimenConstants.Dp3B;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Zero-width or zero-height bounds count as not laid out, which stops isVertical from
        // sizing tabs.
        laidOut = (l != r && t != b);
        needsLayout |= changed;

        if (needsLayout || adapterChanged)
            registerPreDraw();
        // Fades show only while the tab content is wider than the view, that is, while it can
        // scroll.
        setFadeEnabled(getWidth() < getContentSize());
    }

    @Override
    public void onClick(View v) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        // The id set in isHorizontal is the page index; out-of-range ids are ignored.
        int position = v.getId();
        if (position < 0 || position >= viewPager.getAdapter().getCount()) {
            return;
        }

        // Tapping the tab that is already selected is reported to the listener, then selection
        // goes through as usual.
        if (position == selectedPosition && tabClickListener != null) {
            tabClickListener.onTabChanged(selectedPosition);
        }

        selectedPosition = position;
        updateSelectedStates();
        viewPager.selectItem(selectedPosition);
    }

    /**
     * 状态保持
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        // The restored value holds until the next rebuild, which reads the position from the pager
        // again.
        selectedPosition = savedState.savedTab;
        requestLayout();
    }

    /**
     * 状态保持
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.savedTab = selectedPosition;
        return ss;
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // Fade bitmaps are reloaded for the new skin only when fading is on, since they are loaded
        // only then.
        if (fadeEnabled) {
            endTouch();
        }
    }

    /**
     * Carries the selected tab index across view state save and restore, after the platform's own
     * view state.
     */
    static class SavedState extends BaseSavedState {
        int savedTab;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: the parent state first, then the tab
         * index.
         */
        private SavedState(Parcel in) {
            super(in);
            savedTab = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedTab);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
