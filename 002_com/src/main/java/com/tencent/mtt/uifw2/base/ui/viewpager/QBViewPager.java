/*
 * Implements a horizontal pager whose pages sit one page span (the width plus the page margin)
 * apart, with the span index as the page offset. A drag moves the scroll position within [0,
 * (count-1) * span]. On release, targetPage picks a page, and switchToPage either jumps there or
 * starts a Scroller that computeScroll advances frame by frame. Each scroll step sends
 * onPageScrolled and redraws indicators, a change of page sends onPageSelected, and state moves
 * through setScrollState, which tells the switch listener when the pager comes to rest on a
 * different page. With an adapter, populate keeps only the current page and its neighbours
 * instantiated, tracked in items and placed by onLayout at position * span.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.tencent.mtt.uifw2.base.ui.widget.SkinnableViewGroup;

import java.util.ArrayList;

/**
 * Pages laid side by side, one pager-width (plus the page margin) apart, that the user drags
 * sideways; on release the pager settles on the nearest page, or the next one when the drag was
 * long enough or fast enough. Pages are either the children added to it, or the views an adapter
 * makes for the current page and its neighbours.
 */
public class QBViewPager extends SkinnableViewGroup {

    /**
     * The states passed to onPageScrollStateChanged; setScrollState reports only real changes
     * between them.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Upper bound in milliseconds on a settle animation; a move of one full page span with no
     * velocity takes exactly this long.
     */
    static final int MAX_SETTLE_DURATION = 600;
    /**
     * Scaled by the display density in the constructor, so on a density of 2 a fling needs more
     * than 800 pixels per second.
     */
    private static final int MIN_FLING_VELOCITY = 400; // dp per second

    /** Hears pages being scrolled, selected and settled. */
    public interface PageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int oldState, int newState);
    }

    public interface OnPageChangeListener extends PageChangeListener {
    }

    /** Hears the page the pager rests on change. */
    public interface OnPageSwitchListener {
        void onCurrentPageChanged(int position);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    /** An indicator drawn from the pager's state, redrawn as the pages move. */
    public interface IndicatorCallback {
        void redraw();

        void postRedraw();
    }

    /** Told of actions on the pages. */
    public interface OnPageActionListener {
    }

    /** Told when a drag reaches the first or the last page. */
    public interface EdgeListener {
    }

    /** Told when a page scroll starts and ends. */
    public interface PageScrollCallback {
        void onPageScrollStart(int fromPage, int toPage);

        void onPageScrollEnd(int fromPage, int toPage);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** The page's width as a share of the pager's. */
        public float widthFactor = 1f;
        /**
         * The adapter position of the page, written by populate and read by onLayout through
         * positionOf to place the child at position * span.
         */
        int position;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    /**
     * One page the adapter made: the object instantiateItem returned for it and its position.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    /** The page the pager rests on, or is settling to. */
    public int currentItem;

    private PagerAdapter adapter;
    /**
     * The pages now instantiated, at most three (the current one and one on each side); the list
     * is not sorted, so lookups scan it through infoFor.
     */
    private final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
    /**
     * When the adapter's data changes, populate destroys pages now out of range, makes missing
     * ones and clamps currentItem, then the layout is redone.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
            requestLayout();
        }
    };
    private final ArrayList<PageChangeListener> pageListeners = new ArrayList<PageChangeListener>();
    private final ArrayList<IndicatorCallback> indicatorCallbacks = new ArrayList<IndicatorCallback>();
    private OnPageSwitchListener switchListener;
    private OnAdapterChangeListener adapterChangeListener;
    private OnPageActionListener actionListener;
    private View indicator;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    private int pageMargin;
    /**
     * Below 0 (the default), targetPage uses half a page span as the distance that turns the page.
     */
    private int slideRange = -1;
    private boolean scrollEnabled = true;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * downX is the x at touch down, measured against touchSlop to start a drag; lastX is the x of
     * the previous move and gives each move's scroll delta.
     */
    private float downX, lastX;
    /**
     * The scroll position at touch down; the drag distance handed to targetPage is measured from
     * it.
     */
    private int downScrollX;
    /**
     * True while a drag moves the pages; it also keeps onLayout from snapping the scroll back to
     * the current page mid-drag.
     */
    private boolean dragging;
    /**
     * The last page reported to the switch listener; onCurrentPageChanged fires only when
     * currentItem differs from it once the pager is at rest.
     */
    private int restingItem;
    /**
     * Whether onPageSelected has been sent for the current adapter; set on any page change or on
     * the first layout that has a page, cleared by setAdapter.
     */
    private boolean firstShown;

    public QBViewPager(Context context) {
        super(context);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = (int) (MIN_FLING_VELOCITY * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    // ---- pages

    public void setAdapter(PagerAdapter newAdapter) {
        // The old adapter's pages are destroyed inside one startUpdate/finishUpdate pair, and the
        // observer is unregistered so later changes to that adapter no longer repopulate this
        // pager.
        PagerAdapter old = adapter;
        if (old != null) {
            old.unregisterObserver(observer);
            old.startUpdate(this);
            for (ItemInfo info : items) {
                old.destroyItem(this, info.position, info.object);
            }
            old.finishUpdate(this);
            items.clear();
            removeAllViews();
        }
        adapter = newAdapter;
        // Starts again at page 0 with the scroll at the origin; clearing firstShown makes the
        // first layout report page 0 as selected.
        currentItem = 0;
        restingItem = 0;
        firstShown = false;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerObserver(observer);
            populate();
        }
        if (adapterChangeListener != null) {
            adapterChangeListener.onAdapterChanged(old, newAdapter);
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getItemCount() {
        // Without an adapter, the child views themselves are the pages.
        return adapter != null ? adapter.getCount() : getChildCount();
    }

    public int getPageCount() {
        return getItemCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int getCurrentPage() {
        return currentItem;
    }

    public int getCurrentPosition() {
        return currentItem;
    }

    /** The current page: the adapter's object for it, or the child view. */
    public Object getPagerData() {
        if (adapter != null) {
            ItemInfo info = infoFor(currentItem);
            return info != null ? info.object : null;
        }
        // Without an adapter, currentItem is an index into the children.
        return currentItem < getChildCount() ? getChildAt(currentItem) : null;
    }

    private ItemInfo infoFor(int position) {
        for (ItemInfo info : items) {
            if (info.position == position) return info;
        }
        return null;
    }

    /** Makes the adapter's pages around the current one and drops the others. */
    void populate() {
        // Child-view pages are never made or destroyed here.
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // Clamps when the data shrank: currentItem 5 with a count of 3 becomes 2. With a count of
        // 0 it becomes 0, the window below is 0..-1, so every page is destroyed and none made.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        // The window is the current page and one on each side: with 5 pages, currentItem 0 gives
        // 0..1 and currentItem 4 gives 3..4.
        int first = Math.max(0, currentItem - 1);
        int last = Math.min(count - 1, currentItem + 1);
        adapter.startUpdate(this);
        // Walks backwards so removing by index does not skip the next entry.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo info = items.get(i);
            if (info.position < first || info.position > last || info.position >= count) {
                items.remove(i);
                adapter.destroyItem(this, info.position, info.object);
            }
        }
        for (int p = first; p <= last; p++) {
            if (infoFor(p) == null) {
                ItemInfo info = new ItemInfo();
                info.position = p;
                info.object = adapter.instantiateItem(this, p);
                items.add(info);
            }
        }
        // Tells the adapter which page is the primary one.
        ItemInfo current = infoFor(currentItem);
        if (current != null) {
            adapter.setPrimaryItem(this, currentItem, current.object);
        }
        adapter.finishUpdate(this);
        // Matches each child to its page object and stores the position in its layout params, so
        // onLayout places it at the right offset; a child matching no page keeps the position it
        // had.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            for (ItemInfo info : items) {
                if (adapter.isViewFromObject(child, info.object)) {
                    pagerParams(child).position = info.position;
                }
            }
        }
    }

    /**
     * Returns the child's pager params, swapping in a LayoutParams that keeps the old width and
     * height when the child has another kind; the new one starts with widthFactor 1 and position
     * 0.
     */
    private LayoutParams pagerParams(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (!(lp instanceof LayoutParams)) {
            LayoutParams params = new LayoutParams();
            if (lp != null) {
                params.width = lp.width;
                params.height = lp.height;
            }
            child.setLayoutParams(params);
            return params;
        }
        return (LayoutParams) lp;
    }

    /**
     * The page position of a child: the adapter position from its params, or its index among the
     * children.
     */
    private int positionOf(View child, int index) {
        return adapter != null ? pagerParams(child).position : index;
    }

    // ---- listeners

    /**
     * Adds a listener beside those there are (a page's owner and the tab strip on the same pager both
     * set one and both hear the pages); null removes them all.
     */
    public void setOnPageChangeListener(PageChangeListener listener) {
        // With null, the list is cleared and the add below ignores null, so all listeners are
        // removed; otherwise the listener joins the existing ones.
        if (listener == null) pageListeners.clear();
        addOnPageChangeListener(listener);
    }

    public void addOnPageChangeListener(PageChangeListener listener) {
        if (listener != null && !pageListeners.contains(listener)) pageListeners.add(listener);
    }

    public void removeOnPageChangeListener(PageChangeListener listener) {
        pageListeners.remove(listener);
    }

    public void setOnPageSwitchListener(OnPageSwitchListener listener) {
        switchListener = listener;
    }

    public void setOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterChangeListener = listener;
    }

    public void setOnPageActionListener(OnPageActionListener listener) {
        actionListener = listener;
    }

    public OnPageActionListener getOnPageActionListener() {
        return actionListener;
    }

    /** Replaces every indicator callback with this one; null removes them all. */
    public void setIndicatorCallback(IndicatorCallback callback) {
        indicatorCallbacks.clear();
        if (callback != null) indicatorCallbacks.add(callback);
    }

    public void addIndicatorCallback(IndicatorCallback callback) {
        if (callback != null && !indicatorCallbacks.contains(callback)) indicatorCallbacks.add(callback);
    }

    /** The view that shows which page is current (a dot row or a tab strip). */
    public void setIndicator(View indicator) {
        this.indicator = indicator;
    }

    public View getIndicator() {
        return indicator;
    }

    private void setScrollState(int state) {
        if (scrollState == state) return;
        int old = scrollState;
        scrollState = state;
        // Iterates over a copy so a listener may add or remove listeners from inside its callback.
        for (PageChangeListener l : new ArrayList<PageChangeListener>(pageListeners)) {
            l.onPageScrollStateChanged(old, state);
        }
        // The page counts as switched only on reaching idle, so a settle that ends back on the
        // resting page reports nothing here.
        if (state == SCROLL_STATE_IDLE && restingItem != currentItem) {
            restingItem = currentItem;
            if (switchListener != null) switchListener.onCurrentPageChanged(currentItem);
        }
    }

    private void dispatchScrolled(int scrollX) {
        // Splits the scroll into a page and a fraction: with width 1000 and margin 20 the span is
        // 1020, and scrollX 1530 gives position 1, offsetPixels 510 and offset 0.5. A negative
        // (overscrolled) position is treated as 0.
        int pageSpan = getPageSpan();
        // The span is 0 before the first layout with no margin; this skips the division.
        if (pageSpan <= 0) return;
        int position = Math.max(0, scrollX) / pageSpan;
        int offsetPixels = Math.max(0, scrollX) - position * pageSpan;
        float offset = offsetPixels / (float) pageSpan;
        for (PageChangeListener l : new ArrayList<PageChangeListener>(pageListeners)) {
            l.onPageScrolled(position, offset, offsetPixels);
        }
        for (IndicatorCallback c : indicatorCallbacks) {
            c.redraw();
        }
    }

    // ---- moving between pages

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smooth) {
        switchToPage(item, 0, smooth);
    }

    public void selectItem(int item) {
        setCurrentItem(item, false);
    }

    public void scrollToPage(int page) {
        setCurrentItem(page, true);
    }

    public void snapToPage(int page) {
        setCurrentItem(page, true);
    }

    /** Shows the page at the currentItem field, as set directly, without animation. */
    public void applyCurrentItem() {
        // Setting currentItem to -1 first makes switchToPage see a change, so onPageSelected is
        // sent even when the target equals the field's earlier value.
        int target = currentItem;
        currentItem = -1;
        switchToPage(target, 0, false);
    }

    /**
     * Moves to a page (clamped to the pages there are), animated or at once; velocity, in pixels per
     * second, shortens the animation.
     */
    public void switchToPage(int page, int velocity, boolean smooth) {
        // With no pages, currentItem is reset and nothing scrolls or is reported.
        int count = getItemCount();
        if (count <= 0) {
            currentItem = 0;
            return;
        }
        page = Math.max(0, Math.min(count - 1, page));
        // Computed before currentItem is overwritten; it decides whether onPageSelected is sent.
        boolean changed = page != currentItem;
        currentItem = page;
        // Populates before scrolling so the target page and its neighbours exist when shown.
        populate();
        if (changed) {
            firstShown = true;
            for (PageChangeListener l : new ArrayList<PageChangeListener>(pageListeners)) {
                l.onPageSelected(page);
            }
        }
        // Uses the current width; before layout this is page * pageMargin, and onLayout then snaps
        // the scroll to currentItem * span.
        int destX = page * getPageSpan();
        // Before the first layout there is nothing to animate over, so it jumps.
        if (!smooth || getWidth() == 0) {
            scroller.abortAnimation();
            scrollTo(destX, 0);
            dispatchScrolled(destX);
            // Going to idle reports the switch through setScrollState; when already idle, the
            // switch is reported directly here.
            if (scrollState != SCROLL_STATE_IDLE) {
                setScrollState(SCROLL_STATE_IDLE);
            } else if (restingItem != currentItem) {
                restingItem = currentItem;
                if (switchListener != null) switchListener.onCurrentPageChanged(currentItem);
            }
            // Relayout so onLayout places the freshly populated pages.
            requestLayout();
            return;
        }
        int dx = destX - getScrollX();
        // Already on the page, for instance when a drag is released exactly on it: only the drag
        // or settle state ends.
        if (dx == 0) {
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        // Duration is proportional to distance: span 1020 and dx 510 give 300 ms. A velocity of
        // 5000 px/s gives 510 * 1000 / 5000 * 2 = 204 ms, which is shorter and wins, while 2000
        // px/s gives 510 ms and loses. The result is then clamped to 1..600.
        int duration = MAX_SETTLE_DURATION * Math.abs(dx) / Math.max(1, getPageSpan());
        if (velocity != 0) {
            duration = Math.min(duration, Math.abs(dx) * 1000 / Math.abs(velocity) * 2);
        }
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.max(1, Math.min(MAX_SETTLE_DURATION, duration)));
        setScrollState(SCROLL_STATE_SETTLING);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame moves the scroll to the scroller's position and reports it, then either goes
        // idle when the animation has ended or asks for another frame.
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            dispatchScrolled(scroller.getCurrX());
            if (scroller.isFinished()) {
                setScrollState(SCROLL_STATE_IDLE);
            } else {
                postInvalidateOnAnimation();
            }
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    /** The horizontal room one page takes: the pager's width plus the margin. */
    int getPageSpan() {
        // The same span bounds drags and sets the default turn threshold in targetPage.
        return getWidth() + pageMargin;
    }

    public void setPageMargin(int margin) {
        pageMargin = margin;
        requestLayout();
    }

    public int getPageMargin() {
        return pageMargin;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    /** How far a drag must go to turn the page; below 0 means half a page. */
    public void setSlideRange(int pixels) {
        slideRange = pixels;
    }

    /** Scrolls the pages by a delta, bounded and allowed to run over by a margin (see View.overScrollBy). */
    public boolean overScrollPages(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Applies the position overScrollBy computed, with no clamping here, so the pages may run
        // past their range by the overscroll margin.
        scrollTo(scrollX, scrollY);
    }

    // ---- layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers. Each child fills the inner height exactly, and its
        // width is the inner width times its widthFactor (0.5 of 1000 gives 500). A child without
        // pager params gets the full width.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerW = width - getPaddingLeft() - getPaddingRight();
        int innerH = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            float factor = child.getLayoutParams() instanceof LayoutParams
                    ? ((LayoutParams) child.getLayoutParams()).widthFactor : 1f;
            child.measure(MeasureSpec.makeMeasureSpec((int) (innerW * factor), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The span from the laid-out width, matching getPageSpan once the width is set.
        int span = (r - l) + pageMargin;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // With span 1020 and no padding, the page at position 2 starts at x = 2040.
            int left = positionOf(child, i) * span + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // While nothing animates or drags, the scroll is snapped to the current page so a relayout
        // (a size or margin change) keeps it aligned.
        if (scroller.isFinished() && !dragging) {
            scrollTo(currentItem * span, 0);
        }
        // the adapter's page first laid out is reported as selected, unless a move to a page was
        if (adapter != null && !firstShown && getPagerData() != null) {
            firstShown = true;
            for (PageChangeListener listener : new ArrayList<PageChangeListener>(pageListeners)) {
                listener.onPageSelected(currentItem);
            }
        }
    }

    // ---- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With one page or none there is nothing to page through, so touches stay with the
        // children.
        if (!scrollEnabled || getItemCount() <= 1) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downScrollX = getScrollX();
                // A touch during a settle catches the pages at once: the animation stops and the
                // gesture is intercepted from the down event.
                dragging = !scroller.isFinished();
                if (dragging) {
                    scroller.abortAnimation();
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts only once the horizontal distance from the down point passes the
                // slop; vertical movement alone never starts a drag here.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        // Once dragging, ancestors may no longer take the gesture away.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Unlike onInterceptTouchEvent, a single page is still handled; its drag is bounded to 0
        // by maxX.
        if (!scrollEnabled || getItemCount() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downScrollX = getScrollX();
                scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    // The scroll is bounded to [0, maxX]: 3 pages of span 1020 give 0..2040. The
                    // finger moving left (x falling) raises the scroll toward the next page.
                    int maxX = (getItemCount() - 1) * getPageSpan();
                    int x = (int) Math.max(0, Math.min(maxX, getScrollX() + (lastX - ev.getX())));
                    lastX = ev.getX();
                    scrollTo(x, 0);
                    dispatchScrolled(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // In pixels per second; negative when the finger moves left, toward the next
                    // page.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getXVelocity();
                    dragging = false;
                    // The drag distance is taken from the scroll at touch down. switchToPage
                    // clamps the target to the pages there are, and the velocity shortens the
                    // settle.
                    switchToPage(targetPage(getScrollX() - downScrollX, velocity), velocity, true);
                }
                // The tracker is released on up or cancel, and a new one is obtained with the next
                // event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    /** The page a drag of the given distance and speed ends on. */
    int targetPage(int dragDistance, int velocity) {
        // The result is at most one page either side of currentItem and is not clamped here.
        int start = currentItem;
        int threshold = slideRange >= 0 ? slideRange : getPageSpan() / 2;
        // A fling (speed above the minimum and a drag past the slop) picks the direction from the
        // velocity sign alone: -900 px/s with a minimum of 800 and a 30 px drag gives currentItem
        // + 1.
        if (Math.abs(velocity) > minFlingVelocity && Math.abs(dragDistance) > touchSlop) {
            return velocity < 0 ? start + 1 : start - 1;
        }
        // Otherwise the distance decides: with span 1020 the threshold is 510, so a drag of 600
        // turns to the next page, -600 to the previous one, and 400 stays.
        if (Math.abs(dragDistance) > threshold) {
            return dragDistance > 0 ? start + 1 : start - 1;
        }
        return start;
    }
}
