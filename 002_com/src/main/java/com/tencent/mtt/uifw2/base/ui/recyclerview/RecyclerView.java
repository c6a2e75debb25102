/*
 * Adapter reports reach AdapterObserver, which shifts or marks the attached holders, sets
 * itemsChanged and requests a layout. dispatchLayout then records the children's old corners, lets
 * the LayoutManager place views it draws from the Recycler, and compares the results to queue add
 * and move animations. Touch moves, the flinger runnable and animated scrolls all pass through
 * scrollByInternal, which asks the LayoutManager to scroll and reports the consumed distance to
 * the hooks. mTouchState, mOffsetY, lastX/lastY and the drag fields are shared by the scroll,
 * refresh and drag paths. Item touch listeners see each gesture first, and one that claims it
 * receives the rest of that gesture instead of the list.
 */
package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.RefreshHeaderDrawer;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The list container of the widget library: an adapter makes view holders, a Recycler keeps the
 * holders that left the screen for reuse, a LayoutManager places the children and scrolls them,
 * and an ItemAnimator animates the changes the adapter reports. On top of that it holds the edit
 * mode (0 default, 1 edit) and the drag-and-drop of items that the editable lists use.
 * Scroll states: 0 idle, 1 dragged by the finger, 2 settling (fling or animated scroll).
 */
public class RecyclerView extends SkinnableViewGroup {

    /** Vertical content offset in pixels: the sum of every vertical scroll so far. */
    public int mOffsetY;
    /** 1 list, 2 grid, 3 staggered columns; set from the layout manager. */
    public int mLayoutType = 1;
    /** 0 default mode, 1 edit mode. */
    public int mode;
    /**
     * Set when enterEditMode switches mode from 0 to 1.
     */
    public boolean modeChanging;
    /** Scroll state, 0 idle, 1 touch, 2 settling. */
    public int mTouchState;
    /** Refresh state of the pull-down header: 0 pulling, 1 refreshing, 2 done, 3 failed. */
    public int mSettleState;
    /**
     * Whether the last scroll step was short of the distance asked for, or closed an edge gap. The
     * flinger stops on it.
     */
    public int mOverscrollTarget;
    public boolean overscrolled;
    /**
     * Lets a pull that goes past the header's height start a refresh when the finger lifts.
     */
    public boolean refreshHeaderEnabled;
    /**
     * The pull-down header. Its headerHeight is the pull needed for a refresh, and it is drawn
     * while mOffsetY is below 0.
     */
    public RefreshHeaderDrawer mEdgeEffect;
    public boolean mLoadingMore;
    public boolean mLoadMoreRequested;
    public boolean mNeedRecycle;
    public boolean mFocusLayoutPending;
    public boolean mFooterReached;
    /** Stagger between animated moves, in ms; 0 animates them all at once. */
    public int mScrollDuration = 30;

    public Adapter mAdapter;
    public LayoutManager mLayout;
    /**
     * An inner class, so it reads this list's adapter, layout manager and listeners directly.
     */
    public final Recycler mRecycler = new Recycler();
    public final State mState = new State();
    public ItemAnimator mItemAnimator;

    /**
     * Checked in order in onInterceptTouchEvent, and the first listener to claim a gesture wins.
     * RecyclerLayoutManager reads it to find the column count.
     */
    final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<OnItemTouchListener>();
    /**
     * The listener that claimed the current gesture. It gets every event in onTouchEvent until up
     * or cancel, and is cleared on each ACTION_DOWN.
     */
    private OnItemTouchListener activeTouchListener;
    private OnScrollListener scrollListener;
    private RecyclerListener recyclerListener;
    /**
     * The one observer this list registers. setAdapter adds it to the new adapter and removes it
     * from the old one.
     */
    private final AdapterObserver observer = new AdapterObserver();
    /**
     * When true, queueRangeUpdate waits for the requested layout pass. When false, it lays out at
     * once.
     */
    private boolean layoutDeferred = true;
    private boolean touchEnabled = true;
    /**
     * While on and the finger is scrolling, isOverscrolled is true, so scrollByInternal leaves an
     * edge gap open instead of closing it.
     */
    private boolean edgeOverscroll;
    private boolean swipeEnabled;
    private SwipeHelper swipeHelper;
    /**
     * When false, the dragged view stays in place but drop targets are still found under the
     * finger.
     */
    private boolean drawDragImage = true;
    private boolean dropAnimationEnabled = true;
    /**
     * Any value other than 0 turns dragging on (hasDragHelper).
     */
    private int dragMode;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * From ViewConfiguration: the distance a finger must move before a touch counts as a scroll,
     * and the velocity limits that fling() applies.
     */
    private final int touchSlop, minFlingVelocity, maxFlingVelocity;
    /**
     * down* is where the gesture began, used for the slop test. last* is the previous touch point,
     * shared by scrolling and dragging.
     */
    private float lastX, lastY, downX, downY;
    /**
     * The scroller position already applied. Each frame scrolls only the difference, because the
     * scroller counts from 0,0.
     */
    private int lastFlingX, lastFlingY;

    // drag and drop
    protected EditableItemView mDraggedItem;
    protected EditableItemView mPressedItem;
    /**
     * Adapter position of the dragged item when the drag began, or -1.
     */
    protected int mDragOrigin = -1;
    /**
     * True when the last accepted move put the dragged item at an earlier position.
     */
    protected boolean mMoveAhead;
    /**
     * When set with a dragged item, the next dispatchLayout moves it from mPendingDragPosition to
     * mPendingTarget and then clears the flag.
     */
    protected boolean mAutoMove;
    protected int mPendingDragPosition = -1;
    protected int mPendingTarget = -1;
    private boolean dragging;
    /**
     * The range last queued by queueRangeUpdate, low end first, or -1 when there is none.
     */
    private int rangeStart = -1, rangeEnd = -1;
    /**
     * Left and top of each child before a layout pass, keyed by the holder's position before the
     * adapter's change.
     */
    private final SparseArray<int[]> preLayoutBounds = new SparseArray<int[]>();
    /**
     * Set by adapter reports that name a position. It makes the next dispatchLayout animate.
     */
    private boolean itemsChanged;

    public RecyclerView(Context context) {
        super(context);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
        mItemAnimator = new DefaultItemAnimator(this);
    }

    // ---------------------------------------------------------------- adapter and layout

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            // The old adapter stops reporting to this list and is told it is detached.
            mAdapter.observers.remove(observer);
            mAdapter.onDetached();
        }
        if (mLayout != null) {
            // Runs while mAdapter is still the old adapter, so the old adapter's onHolderRecycled
            // hears of each holder. The clear that follows drops these holders, together with the
            // cached header and footer views, so the new adapter gets none of them.
            mLayout.removeAndRecycleAllViews(mRecycler);
        }
        mRecycler.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.observers.add(observer);
        }
        // New content starts at the top.
        mOffsetY = 0;
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.removeAndRecycleAllViews(mRecycler);
            // The old manager no longer reaches this list through its helpers.
            mLayout.recyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            layout.recyclerView = this;
            // The order matters because LinearLayoutManager extends GridLayoutManager. Tested the
            // other way round, a list would report 2. Any other manager reports 1.
            mLayoutType = layout instanceof LinearLayoutManager ? 1 : layout instanceof GridLayoutManager ? 2
                    : layout instanceof StaggeredGridLayoutManager ? 3 : 1;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setRecyclerListener(RecyclerListener listener) {
        recyclerListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    /** Puts the listener ahead of the others, so it sees every touch first. */
    public void addFirstOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(0, listener);
    }

    public void removeOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.remove(listener);
        // Clears the owner so the rest of a gesture is not sent to a removed listener.
        if (activeTouchListener == listener) activeTouchListener = null;
    }

    public void setLayoutDeferred(boolean deferred) {
        layoutDeferred = deferred;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setEdgeOverscroll(boolean enabled) {
        edgeOverscroll = enabled;
    }

    public boolean isOverscrollEnabled() {
        return edgeOverscroll;
    }

    /** Swiping an item to the side shows its delete button; a SwipeHelper does the gesture. */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        if (enabled && swipeHelper == null) {
            float density = getResources().getDisplayMetrics().density;
            // The helper competes for gestures as an item touch listener. putInPool also tells it
            // of each recycled holder.
            swipeHelper = new SwipeHelper(getContext(), SwipeHelper.X, new ItemSwipeCallback(), density,
                    ViewConfiguration.get(getContext()).getScaledPagingTouchSlop(), minFlingVelocity);
            addOnItemTouchListener(swipeHelper);
        } else if (!enabled && swipeHelper != null) {
            removeOnItemTouchListener(swipeHelper);
            swipeHelper = null;
        }
    }

    /** Swipes open items whose holder may delete, by the width of their delete button. */
    private class ItemSwipeCallback implements SwipeCallback {
        @Override
        public boolean isSwipeEnabled() {
            // Swiping works only in default mode. Edit mode uses dragging instead.
            return swipeEnabled && mode == 0;
        }

        @Override
        public boolean isScrolling() {
            // No swipe starts while the list is being dragged or is settling.
            return mTouchState != 0;
        }

        @Override
        public EditableItemView findViewAt(MotionEvent ev) {
            return childItemAt(ev.getX(), ev.getY());
        }

        @Override
        public boolean canSwipeTo(EditableItemView openItem, EditableItemView touched) {
            return openItem == touched;
        }

        @Override
        public boolean isSwipeable(EditableItemView item) {
            // The holder must carry an item, and that item must be editable.
            return item.viewHolder != null && item.viewHolder.item != null && item.viewHolder.item.isEditable();
        }

        @Override
        public View getSwipeContentView(EditableItemView item) {
            return item.contentView;
        }

        @Override
        public void onSwipeStart(EditableItemView item) {
            item.showDeleteButton();
        }

        @Override
        public int getSwipeWidth(EditableItemView item) {
            return item.getDeleteButtonWidth();
        }

        @Override
        public void onSwiped(EditableItemView item) {
            if (item != null) item.hideDeleteButton();
        }
    }

    public void setDragMode(int mode) {
        dragMode = mode;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a fling so its runnable does not scroll a detached list.
        stopScrollers();
        if (mAdapter != null) mAdapter.onDetached();
    }

    /** Pinned headers are off while an item is dragged or moved. */
    public boolean isDraggable() {
        return !isDragOrAnimating();
    }

    /** True while the finger pulls the list with edge overscroll on. */
    public boolean isOverscrolled() {
        return edgeOverscroll && mTouchState == 1;
    }

    /** Keeps a position between the first header (negative) and the last footer. */
    public int clampScrollPosition(int position) {
        if (mAdapter == null) return position;
        // Headers have negative positions. With 2 headers, 10 items and 1 footer, the range is
        // -2..10, so 15 becomes 10 and -5 becomes -2.
        int min = -mAdapter.getHeaderCount();
        int max = mAdapter.getItemCount() - 1 + mAdapter.getFooterCount();
        return Math.max(min, Math.min(position, max));
    }

    /** Puts a pinned view on top of the children. */
    public void addSuspendView(View view) {
        if (view.getParent() != this) {
            // addViewInLayout adds without another layout request. A view without params takes the
            // manager's default, which needs a layout manager to be set.
            addViewInLayout(view, -1, view.getLayoutParams() != null ? view.getLayoutParams() : mLayout.generateDefaultLayoutParams(), true);
        }
    }

    /** A long press in the edit-mode grid: edit mode, and the pressed item is dragged. */
    public void enterEditMode() {
        // modeChanging is set only on a real switch, but the pressed item is dragged in either
        // case.
        if (mode != 1) {
            modeChanging = true;
            mode = 1;
        }
        startDragIfPressed();
    }

    public boolean hasDragHelper() {
        return dragMode != 0;
    }

    public void setDrawDragImage(boolean draw) {
        drawDragImage = draw;
    }

    public void setDropAnimationEnabled(boolean enabled) {
        dropAnimationEnabled = enabled;
    }

    public boolean isDefaultMode() {
        return mode == 0;
    }

    /** The spacing drawn between items; none in the base. */
    public ScrollbarRecyclerView.ItemInfo createEditHelper() {
        return null;
    }

    /** Content offset of the item at the given adapter position; the lists compute it. */
    public int getDragOffset(int index) {
        return 0;
    }

    public float getDragScale() {
        return 1.1f;
    }

    public float getDropScale() {
        return 1.1f;
    }

    // ---------------------------------------------------------------- measure and layout

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Takes its size from the specs alone. The layout manager measures the children during
        // layout.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        dispatchLayout();
    }

    /** Lays the children out through the layout manager, then runs the item animations. */
    protected void dispatchLayout() {
        // Nothing is laid out until both an adapter and a layout manager are set.
        if (mAdapter == null || mLayout == null) {
            return;
        }
        // Counts and content height are refreshed before the layout manager reads them.
        mState.update(mAdapter);
        // Animates only after a reported change and when there are children to compare. A first
        // layout and a whole-set change place views without animation.
        boolean animate = itemsChanged && mItemAnimator != null && getChildCount() > 0;
        preLayoutBounds.clear();
        if (animate) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewHolder holder = getChildViewHolder(child);
                if (holder != null) {
                    // A shifted holder still carries its oldPosition here, so the same key finds
                    // its recorded corner after layout.
                    preLayoutBounds.put(holder.oldPosition != -1 ? holder.oldPosition : holder.position,
                            new int[]{child.getLeft(), child.getTop()});
                }
            }
        }
        // Cleared before layout, so a change reported during this pass animates on the next one.
        itemsChanged = false;
        mLayout.onLayoutChildren(mRecycler, mState);
        // The target scroll position holds for this one pass only.
        mState.mTargetPosition = -1;
        if (mAutoMove && mDraggedItem != null) {
            int from = mPendingDragPosition, to = mPendingTarget;
            mAutoMove = false;
            // The move is reported only when the adapter accepts it, and then the observer shifts
            // the holders.
            if (from != to && mAdapter.onItemMoved(from, to)) {
                mAdapter.notifyItemMoved(from, to);
            } else if (from != to && mDraggedItem.viewHolder != null) {
                // A group adapter has moved its boundary itself; the item now stands at the target.
                mDraggedItem.viewHolder.position = to;
            }
            animateDragBack(mDraggedItem);
            // This clears mDraggedItem, so the automatic move runs once per request.
            animateDisappearance(mDraggedItem);
        }
        if (animate) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewHolder holder = getChildViewHolder(child);
                if (holder == null) continue;
                int[] old = preLayoutBounds.get(holder.oldPosition != -1 ? holder.oldPosition : holder.position);
                // While the finger drags, the view is offset by the distance its slot moved, so it
                // stays under the finger.
                if (old != null && dragging && child == mDraggedItem) {
                    // The dragged view stays under the finger while its slot moves.
                    child.setTranslationX(child.getTranslationX() + old[0] - child.getLeft());
                    child.setTranslationY(child.getTranslationY() + old[1] - child.getTop());
                } else if (old == null) {
                    // A child with no recorded corner is new on screen.
                    mItemAnimator.animateAdd(holder);
                } else if (old[0] != child.getLeft() || old[1] != child.getTop()) {
                    // A child whose corner changed animates from the old corner to the new one. An
                    // unmoved child gets no animation.
                    mItemAnimator.animateMove(holder, old[0], old[1], child.getLeft(), child.getTop());
                }
                // Reset so later passes key this holder by its current position.
                holder.oldPosition = -1;
            }
            // Queued animations start only after every child has been compared.
            mItemAnimator.runPendingAnimations();
        }
        // Scrap that the layout manager did not reuse goes to the pool.
        mRecycler.clearScrap();
    }

    public ViewHolder getChildViewHolder(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Views added with other params, such as pinned views, have no holder.
        return lp instanceof LayoutParams ? ((LayoutParams) lp).viewHolder : null;
    }

    public ViewHolder findViewHolderByPosition(int position) {
        // Searches attached children only, so a position that is off screen gives null.
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            if (holder != null && holder.position == position) return holder;
        }
        return null;
    }

    /** The attached child for the adapter position, or null; viewType -1 takes any type. */
    public View findChildForPosition(int position, int viewType) {
        ViewHolder holder = findViewHolderByPosition(position);
        return holder != null && (viewType == -1 || holder.viewType == viewType) ? holder.itemView : null;
    }

    public EditableItemView findDraggedChildByPosition(int position) {
        View v = findChildForPosition(position, -1);
        return v instanceof EditableItemView ? (EditableItemView) v : null;
    }

    /** Removes a pinned view that the layout manager put on top of the list. */
    public void removeSuspendView(View view) {
        if (view.getParent() == this) removeView(view);
    }

    /** Sends an event code to the holder of every attached child. */
    public void notifyHoldersOfEvent(int event) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder holder = getChildViewHolder(getChildAt(i));
            // Children without a holder, such as pinned views, are skipped.
            if (holder != null) holder.onEvent(event);
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // Pooled holders are emptied so views made under the previous skin are not reused.
        for (ArrayList<ViewHolder> list : mRecycler.poolLists()) {
            list.clear();
        }
    }

    // ---------------------------------------------------------------- scrolling

    public void scrollBy(int x, int y) {
        scrollByInternal(x, y);
    }

    /** Scrolls through the layout manager and returns whether anything moved. */
    boolean scrollByInternal(int x, int y) {
        // Without a manager or an adapter nothing scrolls, and the result is false.
        if (mLayout == null || mAdapter == null) return false;
        mState.update(mAdapter);
        int consumedX = 0, consumedY = 0;
        if (x != 0 && mLayout.canScrollHorizontally()) {
            // The manager returns how far it actually scrolled, which is less than asked at an
            // end.
            consumedX = mLayout.scrollHorizontallyBy(x, mRecycler, mState);
        }
        if (y != 0 && mLayout.canScrollVertically()) {
            consumedY = mLayout.scrollVerticallyBy(y, mRecycler, mState);
        }
        // Views scrapped during the step are released at once.
        mRecycler.clearScrap();
        // Any shortfall counts. Asking for 40 and consuming 25 sets overscrolled.
        overscrolled = y != consumedY || x != consumedX;
        if (consumedY != 0 && !isOverscrolled() && hasEdgeGap()) {
            // Scrolled past an end with no finger pulling: a layout pass closes the gap.
            int before = mOffsetY;
            dispatchLayout();
            // Whatever the layout pass changes in mOffsetY is added to the consumed distance, so
            // the hooks and the result cover the whole movement.
            consumedY += mOffsetY - before;
            overscrolled = true;
        }
        if (consumedX != 0 || consumedY != 0) {
            // The hooks get the consumed distances, not the requested ones.
            onFinishInflate(consumedY);
            handleEmptyOffset(consumedX, consumedY);
            invalidate();
        }
        return consumedX != 0 || consumedY != 0;
    }

    /** True when the content has moved away from the top, or from the bottom of a full list. */
    boolean hasEdgeGap() {
        if (mLayout == null || mAdapter == null || getChildCount() == 0) return false;
        // Content pulled below the top is a gap, except while refreshing (state 1), which holds
        // the header open.
        if (mOffsetY < 0) return mSettleState != 1;
        View last = getChildAt(getChildCount() - 1);
        ViewHolder holder = getChildViewHolder(last);
        // Position of the last footer, or of the last item when there are no footers.
        int lastPosition = mAdapter.getItemCount() - 1 + mAdapter.getFooterCount();
        // A bottom gap needs the last position attached, content scrolled past the top, and that
        // child's bottom above the padded bottom edge. With height 1000, padding 0 and a last
        // bottom of 900, there is a gap.
        return holder != null && holder.position >= lastPosition && mOffsetY > 0
                && last.getBottom() < getHeight() - getPaddingBottom();
    }

    /** Called for every scroll step with the distance moved. */
    public void onFinishInflate(int dy) {
    }

    /** Called after every scroll step with the distances moved. */
    public void handleEmptyOffset(int dx, int dy) {
    }

    /** Called when a touch starts scrolling the list. */
    public boolean hasPendingAnimations() {
        // True while the item animator still runs animations. startTouchScroll calls it when a
        // touch scroll starts.
        return mItemAnimator != null && mItemAnimator.hasRunningAnimations();
    }

    /** Called when the list comes to rest after a touch scroll. */
    public void onLayoutPrepared() {
    }

    /** Called when a fling starts. */
    public void onLayoutCompleted() {
    }

    public void scrollToPosition(int position) {
        // Stops a fling first so it cannot move the list after the jump.
        stopScrollers();
        if (mLayout != null) {
            // The layout manager can read this during the next pass. dispatchLayout resets it to
            // -1.
            mState.mTargetPosition = position;
            mLayout.scrollToPosition(position);
            // getDragOffset is 0 in the base, so mOffsetY resets unless a list computes item
            // offsets.
            mOffsetY = getDragOffset(position);
        }
    }

    /** Puts the item at the position with its top offset pixels from the top of the list. */
    public void scrollToPositionOffset(int position, int offset) {
        stopScrollers();
        if (mLayout != null) {
            mState.mTargetPosition = position;
            mLayout.scrollToPositionWithOffset(position, offset);
            // An item whose content offset is 600, placed 50 px down, gives mOffsetY 550.
            mOffsetY = getDragOffset(position) - offset;
        }
    }

    public void smoothScrollToPosition(int position) {
        // The base layout manager does nothing here.
        if (mLayout != null) mLayout.smoothScrollToPosition(this, mState, position);
    }

    /** Scrolls by the distance over a short animation. */
    public void scrollByAnimated(int dx, int dy) {
        stopScrollers();
        // The scroller starts from 0,0, so the applied position must restart from 0 too.
        lastFlingX = lastFlingY = 0;
        // A 250 ms scroll that the flinger runnable applies frame by frame.
        scroller.startScroll(0, 0, dx, dy, 250);
        setScrollState(2);
        postOnAnimation(flinger);
    }

    public boolean fling(int velocityX, int velocityY) {
        if (mLayout == null) return false;
        // A slow flick, or one along an axis the manager cannot scroll, counts as 0 on that axis.
        if (!mLayout.canScrollHorizontally() || Math.abs(velocityX) < minFlingVelocity) velocityX = 0;
        if (!mLayout.canScrollVertically() || Math.abs(velocityY) < minFlingVelocity) velocityY = 0;
        // Returns false when nothing is left to fling, so the caller ends the scroll state itself.
        if (velocityX == 0 && velocityY == 0) return false;
        // With a maximum of 8000, 12000 becomes 8000 and -9000 becomes -8000.
        velocityX = Math.max(-maxFlingVelocity, Math.min(velocityX, maxFlingVelocity));
        velocityY = Math.max(-maxFlingVelocity, Math.min(velocityY, maxFlingVelocity));
        lastFlingX = lastFlingY = 0;
        // The scroller's range is unbounded. The layout manager's consumed distance and the
        // overscrolled flag stop the fling at an end.
        scroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE,
                Integer.MIN_VALUE, Integer.MAX_VALUE);
        setScrollState(2);
        onLayoutCompleted();
        postOnAnimation(flinger);
        return true;
    }

    private final Runnable flinger = new Runnable() {
        @Override
        public void run() {
            if (!scroller.computeScrollOffset()) {
                // When the scroller has ended, the list goes idle.
                setScrollState(0);
                return;
            }
            int x = scroller.getCurrX(), y = scroller.getCurrY();
            // Frame delta: the scroller moves from 40 to 65, so 25 px are scrolled.
            int dx = x - lastFlingX, dy = y - lastFlingY;
            lastFlingX = x;
            lastFlingY = y;
            scrollByInternal(dx, dy);
            // && binds tighter than ||. The fling stops when this frame moved and hit an end, or
            // when the scroller has finished. Otherwise it runs again on the next frame.
            if ((dx != 0 || dy != 0) && overscrolled || scroller.isFinished()) {
                scroller.abortAnimation();
                setScrollState(0);
            } else {
                postOnAnimation(this);
            }
        }
    };

    public void stopScrollers() {
        // The queued frame is removed first, so it cannot scroll again after the stop.
        removeCallbacks(flinger);
        if (!scroller.isFinished()) scroller.abortAnimation();
        // Only a settling list goes idle here. A finger scroll keeps state 1.
        if (mTouchState == 2) setScrollState(0);
    }

    private void setScrollState(int state) {
        // Repeating the current state sends no callback.
        if (state == mTouchState) return;
        int old = mTouchState;
        mTouchState = state;
        if (scrollListener != null) scrollListener.onScrollStateChanged(old, state);
        // Only a finger scroll ending is reported here. A fling ending (2 to 0) is not.
        if (state == 0 && old == 1) onLayoutPrepared();
    }

    @Override
    public int computeVerticalScrollOffset() {
        return mLayout == null ? 0 : mLayout.computeVerticalScrollOffset(mState);
    }

    @Override
    public int computeVerticalScrollRange() {
        return mLayout == null ? 0 : mLayout.computeVerticalScrollRange(mState);
    }

    @Override
    public int computeVerticalScrollExtent() {
        return mLayout == null ? 0 : mLayout.computeVerticalScrollExtent(mState);
    }

    /** Shows the refresh header in its refreshing state (1), or puts it away. */
    public void setRefreshing(boolean refreshing) {
        if (mEdgeEffect == null) return;
        stopScrollers();
        if (refreshing) {
            mSettleState = 1;
            // Scrolls so mOffsetY reaches minus the header's height. With headerHeight 120 and
            // mOffsetY -200, it scrolls by 80 and leaves -120.
            scrollByInternal(0, -mEdgeEffect.headerHeight - mOffsetY);
        } else {
            mSettleState = 0;
            if (mOffsetY < 0 && mLayout != null) {
                // Clears the manager's flag so the next layout pass puts the content back at the
                // top.
                mLayout.overscrolled = false;
                dispatchLayout();
            }
        }
        invalidate();
    }

    /** Shows the refresh's outcome (2 done, 3 failed) in the header for a moment, then hides it. */
    public void completeRefresh(final int result) {
        mSettleState = result;
        invalidate();
        // After 800 ms the header is hidden, but only if no other state has been set in the
        // meantime.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSettleState == result) setRefreshing(false);
            }
        }, 800);
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, and only while the content is pulled below the top.
        if (mEdgeEffect != null && mOffsetY < 0) mEdgeEffect.drawHeader(canvas, this);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!touchEnabled) return false;
        int action = e.getActionMasked();
        // A new gesture starts with no listener owning it.
        if (action == MotionEvent.ACTION_DOWN) activeTouchListener = null;
        // Loops over a copy, so a listener may add or remove listeners during its call.
        for (OnItemTouchListener l : new ArrayList<OnItemTouchListener>(touchListeners)) {
            // A claim on CANCEL is not recorded. Any other claim routes the rest of the gesture to
            // that listener through onTouchEvent.
            if (l.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                activeTouchListener = l;
                return true;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                // Remembered so a long press can start dragging this item (startDragIfPressed).
                mPressedItem = childItemAt(e.getX(), e.getY());
                // A touch on a settling list stops it and takes the gesture as a scroll, so the
                // tap does not reach a child.
                if (mTouchState == 2) {
                    stopScrollers();
                    setScrollState(1);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag is on or the finger passes the slop, the list takes the gesture away
                // from the child.
                if (dragging || pastSlop(e)) {
                    startTouchScroll(e);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean pastSlop(MotionEvent e) {
        float dx = Math.abs(e.getX() - downX), dy = Math.abs(e.getY() - downY);
        // Only axes the manager scrolls count. With slop 16 on a vertical list, dy 20 passes while
        // dx 50 alone does not.
        return mLayout != null && ((mLayout.canScrollVertically() && dy > touchSlop)
                || (mLayout.canScrollHorizontally() && dx > touchSlop));
    }

    private void startTouchScroll(MotionEvent e) {
        // The first time only, the state changes and the parent is asked not to take the gesture.
        if (!dragging && mTouchState != 1) {
            setScrollState(1);
            hasPendingAnimations();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Restarting from here means the first step scrolls from the current point, not by the
        // whole slop distance.
        lastX = e.getX();
        lastY = e.getY();
    }

    private EditableItemView childItemAt(float x, float y) {
        // Scans back to front, so the topmost child wins, such as a dragged view brought to the
        // front. Bounds are half-open.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (c instanceof EditableItemView && x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom())
                return (EditableItemView) c;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!touchEnabled) return false;
        if (activeTouchListener != null) {
            // A claimed gesture goes entirely to its listener, and the list does nothing else with
            // it.
            activeTouchListener.onTouchEvent(this, e);
            int a = e.getActionMasked();
            if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) activeTouchListener = null;
            return true;
        }
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = e.getX();
                downY = lastY = e.getY();
                mPressedItem = childItemAt(e.getX(), e.getY());
                // Putting a finger down stops a running fling.
                stopScrollers();
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = e.getX(), y = e.getY();
                if (dragging) {
                    dragTo(x, y);
                } else if (mTouchState == 1 || pastSlop(e)) {
                    if (mTouchState != 1) startTouchScroll(e);
                    // A finger moving up makes dy positive, which scrolls the content forward. The
                    // int cast drops fractions, so 10.7 becomes 10.
                    int dx = (int) (lastX - x), dy = (int) (lastY - y);
                    scrollByInternal(dx, dy);
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag();
                } else if (mTouchState == 1) {
                    // Velocity in pixels per second, capped at the maximum fling velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // A pull beyond the header's height starts a refresh. With headerHeight 120,
                    // mOffsetY -150 qualifies and -100 does not.
                    if (refreshHeaderEnabled && mEdgeEffect != null && mSettleState == 0
                            && -mOffsetY > mEdgeEffect.headerHeight && mAdapter != null) {
                        setRefreshing(true);
                        mAdapter.onRefresh();
                        setScrollState(0);
                    } else if (hasEdgeGap()) {
                        // Clears the manager's flag and lays out again to close the edge gap.
                        mLayout.overscrolled = false;
                        dispatchLayout();
                    }
                    // Velocities are negated because a finger moving down must scroll toward the
                    // start. When no fling starts, the list goes idle.
                    if (!fling(-(int) velocityTracker.getXVelocity(), -(int) velocityTracker.getYVelocity())) {
                        setScrollState(0);
                    }
                } else {
                    // A touch that neither scrolled nor dragged counts as a click.
                    performClick();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the item where its slot is, as a lift would.
                if (dragging) endDrag();
                if (mTouchState == 1) setScrollState(0);
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }

    // ---------------------------------------------------------------- drag and drop

    /** Starts dragging the pressed item, when dragging is on. */
    public void startDragIfPressed() {
        // Needs drag mode, a pressed item and its holder.
        if (!hasDragHelper() || mPressedItem == null || mPressedItem.viewHolder == null) return;
        mDraggedItem = mPressedItem;
        mDragOrigin = mDraggedItem.viewHolder.position;
        dragging = true;
        // Brought to the front so it is drawn above the others and found first by childItemAt.
        updateDraggedViewOrder();
        // The parent must not take the gesture while an item is dragged.
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
    }

    boolean isDragging() {
        return dragging;
    }

    public boolean isDragOrAnimating() {
        return dragging || mAutoMove;
    }

    public int getPendingDragPosition() {
        return mPendingDragPosition;
    }

    /** Ends any drag at once, the dragged view back in its place. */
    public void cancelDrag() {
        if (mDraggedItem != null) {
            mDraggedItem.setTranslationX(0);
            mDraggedItem.setTranslationY(0);
        }
        dragging = false;
        resetAfterDrop();
    }

    void dragTo(float x, float y) {
        if (mDraggedItem == null) return;
        if (drawDragImage) {
            // The view follows the finger by its movement since the previous event.
            mDraggedItem.setTranslationX(mDraggedItem.getTranslationX() + x - lastX);
            mDraggedItem.setTranslationY(mDraggedItem.getTranslationY() + y - lastY);
        }
        lastX = x;
        lastY = y;
        // The dragged view is skipped, so the target is the item under the finger.
        EditableItemView target = findDraggableChildAt(x, y, new PointF());
        if (target != null && target != mDraggedItem && target.viewHolder != null) {
            onDragPositionChanged(target.viewHolder.position);
        }
    }

    void endDrag() {
        dragging = false;
        if (mDraggedItem != null) {
            animateDragBack(mDraggedItem);
        }
        resetAfterDrop();
    }

    /** The topmost item view under the point, the point made relative to it in out. */
    protected EditableItemView findDraggableChildAt(float x, float y, PointF out) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View c = getChildAt(i);
            if (c instanceof EditableItemView && c != mDraggedItem && isPointInChild(x, y, (EditableItemView) c, out))
                return (EditableItemView) c;
        }
        return null;
    }

    protected boolean isPointInChild(float x, float y, EditableItemView child, PointF out) {
        if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
            if (out != null) out.set(x - child.getLeft(), y - child.getTop());
            return true;
        }
        return false;
    }

    /** Moves the dragged item to the position, when the adapter accepts the move. */
    protected void onDragPositionChanged(int position) {
        if (mDraggedItem == null || mDraggedItem.viewHolder == null || mAdapter == null) return;
        int from = mDraggedItem.viewHolder.position;
        // Positions outside the items are ignored, and so are header positions, which are
        // negative.
        if (from == position || position < 0 || position >= mAdapter.getItemCount()) return;
        // The adapter reorders its data and returns true. The report then shifts the holders, and
        // the next layout animates them.
        if (mAdapter.onItemMoved(from, position)) {
            mMoveAhead = position < from;
            mAdapter.notifyItemMoved(from, position);
        }
    }

    protected void setDropTarget(int position) {
        mPendingTarget = position;
        onDragPositionChanged(position);
    }

    /** Marks the items from start to end as changed and lays them out again. */
    protected void queueRangeUpdate(int start, int end) {
        // Stored low end first, so (7, 3) queues 3..7.
        rangeStart = Math.min(start, end);
        rangeEnd = Math.max(start, end);
        for (int i = 0; i < getChildCount(); i++) {
            ViewHolder h = getChildViewHolder(getChildAt(i));
            // Only attached holders inside the range are bound again.
            if (h != null && h.position >= rangeStart && h.position <= rangeEnd) h.needsRebind = true;
        }
        // Makes the coming layout pass animate.
        itemsChanged = true;
        if (layoutDeferred) {
            requestLayout();
        } else {
            dispatchLayout();
        }
    }

    /** True when the range is the one queued last and the drag is still on. */
    protected boolean isRangeBeingDragged(int start, int end) {
        return isDragOrAnimating() && rangeStart == Math.min(start, end) && rangeEnd == Math.max(start, end);
    }

    protected void updateDraggedViewOrder() {
        if (mDraggedItem != null && mDraggedItem.getParent() == this) {
            bringChildToFront(mDraggedItem);
            invalidate();
        }
    }

    /** Animates the dragged view back into its slot; false when there is nothing to animate. */
    protected boolean animateDragBack(EditableItemView child) {
        if (child == null || child.viewHolder == null) return false;
        if (dropAnimationEnabled && mItemAnimator != null) {
            // The view slides back over the item animator's move duration, 250 ms unless it is
            // changed.
            child.animate().translationX(0).translationY(0).setDuration(mItemAnimator.getMoveDuration()).start();
        } else {
            child.setTranslationX(0);
            child.setTranslationY(0);
        }
        return true;
    }

    /** Called once an automatic move has put the item in its new place. */
    protected void animateDisappearance(EditableItemView itemView) {
        if (itemView != null) {
            itemView.setTranslationX(0);
            itemView.setTranslationY(0);
        }
        mDraggedItem = null;
    }

    protected void resetAfterDrop() {
        // dragging is left as it is. Callers clear it before calling this.
        mDraggedItem = null;
        mDragOrigin = -1;
        rangeStart = rangeEnd = -1;
    }

    /** A touch ended on the view: ends the drag that it started. */
    public void onDragViewRemoved(EditableItemView view) {
        if (dragging && view == mDraggedItem) endDrag();
    }

    /** Deletes the item of the view from an editable adapter. */
    public void deleteItem(EditableItemView view) {
        if (view.viewHolder == null || !(mAdapter instanceof EditableAdapter)) return;
        // The data is removed before the report, so the observer rebinds the removed slot and
        // shifts the later holders down.
        int position = view.viewHolder.position;
        ((EditableAdapter) mAdapter).removeItem(position);
        mAdapter.notifyItemRemoved(position);
    }

    // ---------------------------------------------------------------- nested types

    /** Holds an item's view and what the lists know of it. */
    public static class ViewHolder {
        public final View itemView;
        public RecyclerView recyclerView;
        /** Adapter position; Integer.MIN_VALUE while it shows none. */
        public int position = Integer.MIN_VALUE;
        /**
         * Position before the last shift. The next layout pass uses it and then sets it back to
         * -1.
         */
        int oldPosition = -1;
        public int viewType;
        public long holderId;
        public EditableItemBase item;
        public QBCheckBox maskView;
        public View contentView;
        public View extraView;
        public boolean longPress;
        public boolean needsRebind;
        public boolean fragFlagged;
        private int notRecyclable;
        /**
         * Static, so ids keep increasing across every list.
         */
        private static long nextId;

        public ViewHolder(View itemView, RecyclerView recyclerView) {
            this.itemView = itemView;
            this.recyclerView = recyclerView;
            this.holderId = nextId++;
        }

        public int getPosition() {
            return position;
        }

        public void setIsRecyclable(boolean recyclable) {
            // Counts refusals. Two calls with false need two with true before the holder is pooled
            // again, and the count never goes below 0.
            notRecyclable = recyclable ? Math.max(0, notRecyclable - 1) : notRecyclable + 1;
        }

        public boolean isRecyclable() {
            return notRecyclable == 0;
        }

        public boolean isEditEnabled() {
            return item != null && item.isEditable();
        }

        public boolean isCheckBoxEnabled() {
            return item != null && item.isSelectable();
        }

        /** An event sent to every holder (notifyHoldersOfEvent). */
        public void onEvent(int event) {
        }

        public void onPositionChanged(int oldPosition) {
        }
    }

    /** Supplies the items, their views and their sizes, and reports changes to the lists. */
    public abstract static class Adapter {
        final ArrayList<AdapterObserver> observers = new ArrayList<AdapterObserver>();

        public abstract int getItemCount();

        public RecyclerView.ViewHolder onCreateViewHolder(RecyclerView parent, int viewType) {
            // An adapter that makes holders must override this method.
            throw new IllegalStateException("the adapter makes no view holders");
        }

        public RecyclerView.ViewHolder createViewHolder(RecyclerView parent, int viewType) {
            ViewHolder holder = onCreateViewHolder(parent, viewType);
            // The type is stamped on the holder so the pool files it correctly.
            holder.viewType = viewType;
            return holder;
        }

        public void onBindViewHolder(ViewHolder holder, int position, int viewType, int itemType) {
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public int getItemType(int position) {
            return 0;
        }

        public int getItemId(int position) {
            return position;
        }

        public int getCount() {
            return getItemCount();
        }

        public int getExtraCount() {
            return 0;
        }

        public View getView(int position) {
            return null;
        }

        public int getHeaderCount() {
            return 0;
        }

        public int getHeaderType() {
            return 0;
        }

        public View getHeaderView(int index) {
            return null;
        }

        public int getHeaderSpan(int type) {
            return 1;
        }

        public int getHeaderHeight(int index) {
            // Accepts negative header positions through Math.abs. An explicit layout height wins
            // over the measured height.
            View v = getHeaderView(Math.abs(index));
            return v == null ? 0 : v.getLayoutParams() != null && v.getLayoutParams().height > 0 ? v.getLayoutParams().height : v.getMeasuredHeight();
        }

        public int getFooterCount() {
            return 0;
        }

        public int getFooterViewType(int position) {
            return 0;
        }

        public View getFooterView(int position) {
            return null;
        }

        public int getSpanSize(int position) {
            return 1;
        }

        public boolean isFullSpan(int position) {
            // Group headers take a whole row by default.
            return isGroupHeader(position);
        }

        /** Height of all items, without headers. */
        public int getContentHeight() {
            return 0;
        }

        public int getTotalCount() {
            return getContentHeight();
        }

        /** Height of the items and the headers. */
        public int getTotalHeight() {
            int h = getTotalCount();
            // Headers are numbered from 1, matching getHeaderViewForPosition.
            for (int i = 1; i <= getHeaderCount(); i++) h += getHeaderHeight(i);
            return h;
        }

        public boolean onItemMoved(int from, int to) {
            // By default every move is refused, so drags reorder nothing.
            return false;
        }

        public boolean canSwap(int from, int to) {
            return true;
        }

        public boolean isGroupHeader(int position) {
            return false;
        }

        public void startLoadMore() {
        }

        /** The user pulled the list down past its refresh header and let go. */
        public void onRefresh() {
        }

        public void onSpanCountChanged() {
            notifyDataSetChanged();
        }

        protected void onHolderRecycled(ViewHolder holder) {
        }

        public void onChanged() {
        }

        public void onDetached() {
        }

        public void notifyDataSetChanged() {
            onChanged();
            // A start of -1 marks the whole set as changed.
            for (AdapterObserver o : observers) o.onChanged(-1, -1, -1);
        }

        public void notifyItemChanged(int position) {
            onChanged();
            for (AdapterObserver o : observers) o.onChanged(position, position, -1);
        }

        public void notifyItemInserted(int position) {
            onChanged();
            // An end of MAX_VALUE means every holder from the position on shifts. Inserting at 4
            // moves the holders at 4 and above up by one.
            for (AdapterObserver o : observers) o.onChanged(position, Integer.MAX_VALUE, 1);
        }

        public void notifyItemRemoved(int position) {
            onChanged();
            // The holder at the removed position is bound again, and later ones move down by one.
            for (AdapterObserver o : observers) o.onChanged(position, Integer.MAX_VALUE, -1);
        }

        public void notifyItemMoved(int from, int to) {
            onChanged();
            for (AdapterObserver o : observers) o.onMoved(from, to);
        }
    }

    /** Receives an adapter's change reports and shifts the attached holders' positions. */
    class AdapterObserver {
        /** Items start..end changed; shift is added to the positions from start on (0, 1 or -1). */
        void onChanged(int start, int end, int shift) {
            // Scrap holders are bound again as well.
            mRecycler.markAllForRebind();
            for (int i = 0; i < getChildCount(); i++) {
                ViewHolder h = getChildViewHolder(getChildAt(i));
                if (h == null || h.position < start) continue;
                // The whole set or this item changed, or this one was removed: bind it again.
                if (start < 0 || end != Integer.MAX_VALUE && h.position <= end
                        || shift == -1 && h.position == start) {
                    h.needsRebind = true;
                } else if (end == Integer.MAX_VALUE) {
                    h.oldPosition = h.position;
                    h.position += shift;
                }
            }
            // A whole-set change lays out without animation.
            itemsChanged = start >= 0;
            requestLayout();
        }

        void onMoved(int from, int to) {
            mRecycler.markAllForRebind();
            for (int i = 0; i < getChildCount(); i++) {
                ViewHolder h = getChildViewHolder(getChildAt(i));
                if (h == null) continue;
                int p = h.position, np = p;
                // Moving 2 to 5 puts 2 at 5 and shifts 3..5 down to 2..4. Moving 5 to 2 puts 5 at
                // 2 and shifts 2..4 up to 3..5.
                if (p == from) np = to;
                else if (from < to && p > from && p <= to) np = p - 1;
                else if (from > to && p >= to && p < from) np = p + 1;
                if (np != p) {
                    h.oldPosition = p;
                    h.position = np;
                    // Tells the holder its old position after the new one is set.
                    h.onPositionChanged(p);
                }
            }
            itemsChanged = true;
            requestLayout();
        }
    }

    /** Places the children and scrolls them; each list kind has its own. */
    public abstract static class LayoutManager {
        public RecyclerView recyclerView;
        /**
         * RecyclerView clears this before a layout pass that should close an edge gap.
         */
        protected boolean overscrolled;

        public abstract void onLayoutChildren(Recycler recycler, State state);

        public abstract LayoutParams generateDefaultLayoutParams();

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            return 0;
        }

        public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
            return 0;
        }

        public void scrollToPosition(int position) {
        }

        public void scrollToPositionWithOffset(int position, int offset) {
            // The base ignores the offset.
            scrollToPosition(position);
        }

        public void scrollToPositionWithGravity(int position, int gravity, int offsetSize) {
            scrollToPosition(position);
        }

        public int getPendingScrollPosition() {
            return -1;
        }

        public int getPendingScrollOffset() {
            return 0;
        }

        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
        }

        public PointF computeScrollVectorForPosition(int targetPosition) {
            return null;
        }

        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        public Parcelable onSaveInstanceState() {
            return null;
        }

        public void onRestoreInstanceState(Parcelable state) {
        }

        public View onFocusSearchFailed(View focused, int direction, Recycler recycler, State state) {
            return null;
        }

        public int computeHorizontalScrollOffset(State state) { return 0; }
        public int computeVerticalScrollOffset(State state) { return 0; }
        public int computeHorizontalScrollExtent(State state) { return 0; }
        public int computeVerticalScrollExtent(State state) { return 0; }
        public int computeHorizontalScrollRange(State state) { return 0; }
        public int computeVerticalScrollRange(State state) { return 0; }

        public int getChildStart(View view) {
            return getDecoratedTop(view);
        }

        public View getChildClosestToStart() {
            return getChildCount() == 0 ? null : getChildAt(0);
        }

        public View getChildClosestToEnd() {
            return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
        }

        public View getFirstVisibleChild() {
            return getChildClosestToStart();
        }

        public View getLastVisibleChild() {
            return getChildClosestToEnd();
        }

        public View findViewByPosition(int position) {
            // Finds attached children only.
            return recyclerView == null ? null : recyclerView.findChildForPosition(position, -1);
        }

        public void requestLayout() {
            if (recyclerView != null) recyclerView.requestLayout();
        }

        public int getChildCount() {
            return recyclerView == null ? 0 : recyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.getChildAt(index);
        }

        public int getWidth() { return recyclerView == null ? 0 : recyclerView.getWidth(); }
        public int getHeight() { return recyclerView == null ? 0 : recyclerView.getHeight(); }
        public int getPaddingLeft() { return recyclerView == null ? 0 : recyclerView.getPaddingLeft(); }
        public int getPaddingTop() { return recyclerView == null ? 0 : recyclerView.getPaddingTop(); }
        public int getPaddingRight() { return recyclerView == null ? 0 : recyclerView.getPaddingRight(); }
        public int getPaddingBottom() { return recyclerView == null ? 0 : recyclerView.getPaddingBottom(); }

        public int getLayoutDirection() {
            return recyclerView == null ? View.LAYOUT_DIRECTION_LTR : recyclerView.getLayoutDirection();
        }

        public void startSmoothScroll(LinearSmoothScroller scroller) {
            if (recyclerView != null) scroller.start(recyclerView, this);
        }

        /** Adapter position of the child, or -1 for a header, footer or foreign view. */
        public int getPosition(View view) {
            // Views without a holder give -1.
            ViewHolder h = recyclerView == null ? null : recyclerView.getChildViewHolder(view);
            return h == null ? -1 : h.position;
        }

        public void addView(View child) {
            addView(child, -1);
        }

        public void addView(View child, int index) {
            if (recyclerView == null) return;
            if (child.getParent() == recyclerView) {
                // A view already in the list is only moved to the index, with no new layout
                // request.
                if (index >= 0 && recyclerView.indexOfChild(child) != index) {
                    recyclerView.detachViewFromParent(child);
                    recyclerView.attachViewToParent(child, index, child.getLayoutParams());
                }
                return;
            }
            // A view held by another parent is taken from it first.
            if (child.getParent() instanceof ViewGroup) ((ViewGroup) child.getParent()).removeView(child);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (!(lp instanceof LayoutParams)) {
                // Params of another kind are wrapped, keeping their size and margins.
                child.setLayoutParams(lp == null ? generateDefaultLayoutParams() : new LayoutParams(lp));
            }
            recyclerView.addViewInLayout(child, index, child.getLayoutParams(), true);
        }

        public void removeAndRecycleViewAt(int index, Recycler recycler) {
            View child = getChildAt(index);
            if (child == null) return;
            recyclerView.removeViewInLayout(child);
            recycler.recycleView(child);
        }

        public void removeAndRecycleAllViews(Recycler recycler) {
            // Walks backwards so removals do not shift the indexes still to visit.
            for (int i = getChildCount() - 1; i >= 0; i--) removeAndRecycleViewAt(i, recycler);
        }

        /** Takes every child off and keeps the holders as scrap for the next layout pass. */
        public void detachAndScrapAttachedViews(Recycler recycler) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                recyclerView.removeViewInLayout(child);
                recycler.scrapView(child);
            }
        }

        public void offsetChildrenVertical(int dy) {
            for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetTopAndBottom(dy);
        }

        public void offsetChildrenHorizontal(int dx) {
            for (int i = 0; i < getChildCount(); i++) getChildAt(i).offsetLeftAndRight(dx);
        }

        public void measureChild(View child, int widthUsed, int heightUsed) {
            measure(child, widthUsed, heightUsed, false);
        }

        public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
            measure(child, widthUsed, heightUsed, true);
        }

        private void measure(View child, int widthUsed, int heightUsed, boolean margins) {
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int mw = 0, mh = 0;
            if (margins && lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
                mw = m.leftMargin + m.rightMargin;
                mh = m.topMargin + m.bottomMargin;
            }
            // The space left after padding, the space already used and the margins.
            int w = getWidth() - getPaddingLeft() - getPaddingRight() - widthUsed - mw;
            int h = getHeight() - getPaddingTop() - getPaddingBottom() - heightUsed - mh;
            child.measure(childSpec(w, lp.width, canScrollHorizontally()), childSpec(h, lp.height, canScrollVertically()));
        }

        private static int childSpec(int size, int lpSize, boolean scrolls) {
            // An exact size wins. For a vertical list 1080 wide with no padding, a match_parent
            // width gives EXACTLY 1080 and a wrap_content height gives UNSPECIFIED.
            if (lpSize >= 0) return View.MeasureSpec.makeMeasureSpec(lpSize, View.MeasureSpec.EXACTLY);
            // match_parent fills the space only across the scrolling axis. Along that axis the
            // child picks its own size.
            if (lpSize == ViewGroup.LayoutParams.MATCH_PARENT && !scrolls)
                return View.MeasureSpec.makeMeasureSpec(Math.max(0, size), View.MeasureSpec.EXACTLY);
            return View.MeasureSpec.makeMeasureSpec(scrolls ? 0 : Math.max(0, size), scrolls ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.AT_MOST);
        }

        public void layoutDecorated(View child, int left, int top, int right, int bottom) {
            child.layout(left, top, right, bottom);
        }

        public int getDecoratedMeasuredWidth(View child) { return child.getMeasuredWidth(); }
        public int getDecoratedMeasuredHeight(View child) { return child.getMeasuredHeight(); }
        public int getDecoratedLeft(View child) { return child.getLeft(); }
        public int getDecoratedTop(View child) { return child.getTop(); }
        public int getDecoratedRight(View child) { return child.getRight(); }
        public int getDecoratedBottom(View child) { return child.getBottom(); }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public ViewHolder viewHolder;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // The copying constructor keeps only width and height, so the margins are copied here.
            if (source instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }

        public boolean isItemRemoved() {
            // True for a holder that was sent to the pool or never bound.
            return viewHolder != null && viewHolder.position == Integer.MIN_VALUE;
        }
    }

    /** Keeps holders: scrap (taken off for one layout pass) and a pool per view type. */
    public final class Recycler {
        final ArrayList<ViewHolder> scrap = new ArrayList<ViewHolder>();
        private final SparseArray<ArrayList<ViewHolder>> pool = new SparseArray<ArrayList<ViewHolder>>();
        private final SparseArray<View> headers = new SparseArray<View>();
        private final SparseArray<View> footers = new SparseArray<View>();
        /**
         * At most 5 holders are kept per view type. Extra ones are dropped.
         */
        static final int POOL_SIZE = 5;

        public List<ViewHolder> getScrapList() {
            return scrap;
        }

        /** The view for the adapter position: scrap first, then the pool, else a new holder; bound. */
        public View getViewForPosition(int position) {
            ViewHolder holder = null;
            // A scrapped holder already at the position is reused first.
            for (int i = 0; i < scrap.size(); i++) {
                if (scrap.get(i).position == position) {
                    holder = scrap.remove(i);
                    break;
                }
            }
            int type = mAdapter.getItemViewType(position);
            if (holder != null && (holder.needsRebind || holder.viewType != type)) {
                // A holder whose type changed goes to the pool. One marked for rebind is bound
                // again in place.
                if (holder.viewType != type) {
                    putInPool(holder);
                    holder = null;
                } else {
                    bind(holder, position, type);
                }
            }
            if (holder == null) {
                ArrayList<ViewHolder> list = pool.get(type);
                // Takes the last pooled holder of the type, or makes a new one.
                holder = list != null && !list.isEmpty() ? list.remove(list.size() - 1)
                        : mAdapter.createViewHolder(RecyclerView.this, type);
                holder.viewType = type;
                bind(holder, position, type);
            }
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            LayoutParams params = lp instanceof LayoutParams ? (LayoutParams) lp
                    : lp == null ? mLayout.generateDefaultLayoutParams() : new LayoutParams(lp);
            // Links the view to its holder for getChildViewHolder.
            params.viewHolder = holder;
            holder.itemView.setLayoutParams(params);
            return holder.itemView;
        }

        private void bind(ViewHolder holder, int position, int type) {
            holder.position = position;
            holder.needsRebind = false;
            holder.recyclerView = RecyclerView.this;
            mAdapter.onBindViewHolder(holder, position, type, mAdapter.getItemType(position));
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof LayoutParams) ((LayoutParams) lp).viewHolder = holder;
        }

        /** The header view with the given index (from 1), kept while the adapter stays. */
        public View getHeaderViewForPosition(int index) {
            // Header views are cached until setAdapter clears the cache.
            View v = headers.get(index);
            if (v == null && mAdapter != null) {
                v = mAdapter.getHeaderView(index);
                if (v != null) headers.put(index, v);
            }
            return v;
        }

        public View getFooterViewForPosition(int index) {
            View v = footers.get(index);
            if (v == null && mAdapter != null) {
                v = mAdapter.getFooterView(index);
                if (v != null) footers.put(index, v);
            }
            return v;
        }

        void scrapView(View view) {
            ViewHolder holder = getChildViewHolder(view);
            if (holder != null) scrap.add(holder);
        }

        public void recycleView(View view) {
            ViewHolder holder = getChildViewHolder(view);
            if (holder != null) putInPool(holder);
        }

        private void putInPool(ViewHolder holder) {
            // Holders marked non-recyclable are never pooled.
            if (!holder.isRecyclable()) return;
            // The callbacks run before the size check, so a holder dropped from a full pool is
            // still reported.
            if (mAdapter != null) mAdapter.onHolderRecycled(holder);
            if (recyclerListener != null) recyclerListener.onViewRecycled(holder);
            if (swipeHelper != null) swipeHelper.onViewRecycled(holder);
            // The holder shows no position while it is pooled.
            holder.position = Integer.MIN_VALUE;
            ArrayList<ViewHolder> list = pool.get(holder.viewType);
            if (list == null) pool.put(holder.viewType, list = new ArrayList<ViewHolder>());
            if (list.size() < POOL_SIZE) list.add(holder);
        }

        void clearScrap() {
            for (ViewHolder h : scrap) putInPool(h);
            scrap.clear();
        }

        void markAllForRebind() {
            // Marks every scrapped holder so getViewForPosition binds it again.
            for (ViewHolder h : scrap) h.needsRebind = true;
        }

        /** Drops every pooled and scrapped holder, so all views are made anew. */
        public void recycleAll() {
            scrap.clear();
            pool.clear();
        }

        void clear() {
            recycleAll();
            // Also drops the cached header and footer views.
            headers.clear();
            footers.clear();
        }

        List<ArrayList<ViewHolder>> poolLists() {
            ArrayList<ArrayList<ViewHolder>> all = new ArrayList<ArrayList<ViewHolder>>();
            for (int i = 0; i < pool.size(); i++) all.add(pool.valueAt(i));
            return all;
        }
    }

    /** What a layout pass needs to know of the adapter and the scroll. */
    public static class State {
        int itemCount;
        public int mHeaderCount;
        public int mFooterCount;
        public int mHeaderLayoutCount;
        public int mFooterLayoutCount;
        public boolean mRecycleChildren = true;
        public int contentHeight;
        int mTargetPosition = -1;

        void update(Adapter adapter) {
            itemCount = adapter.getItemCount();
            mHeaderCount = adapter.getHeaderCount();
            mFooterCount = adapter.getFooterCount();
            // The layout manager fills these in during each pass.
            mHeaderLayoutCount = mFooterLayoutCount = 0;
            // Items plus headers, from the adapter's height methods.
            contentHeight = adapter.getTotalHeight();
        }

        public int getItemCount() {
            return itemCount;
        }

        /** Layout passes here are all real ones; none runs ahead for predictive animations. */
        public boolean isPreLayout() {
            return false;
        }

        public int getTargetScrollPosition() {
            return mTargetPosition;
        }

        public boolean hasTargetScrollPosition() {
            return mTargetPosition != -1;
        }

        /** No item has the focus; not -1, the first header's position, where the layout would stop. */
        public int getFocusedItemPosition() {
            return Integer.MIN_VALUE;
        }
    }

    /** Animates the changes a layout pass shows; reports each end back to the list. */
    public abstract static class ItemAnimator {
        protected RecyclerView recyclerView;
        /**
         * Durations in milliseconds. moveDuration also times a dropped item's return.
         */
        private long addDuration = 120, removeDuration = 120, moveDuration = 250, changeDuration = 250;

        public ItemAnimator(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public abstract void runPendingAnimations();
        public abstract boolean animateRemove(ViewHolder holder);
        public abstract boolean animateAdd(ViewHolder holder);
        public abstract boolean animateMove(ViewHolder holder, int fromX, int fromY, int toX, int toY);
        public abstract void endAnimation(ViewHolder holder);
        public abstract void endAnimations();
        public abstract boolean hasRunningAnimations();

        public long getAddDuration() { return addDuration; }
        public long getRemoveDuration() { return removeDuration; }
        public long getMoveDuration() { return moveDuration; }
        public long getChangeDuration() { return changeDuration; }

        public void dispatchAddFinished(ViewHolder holder) { finished(holder); }
        public void dispatchRemoveFinished(ViewHolder holder) {
            finished(holder);
            // A view whose removal has finished animating is taken out of the list.
            if (recyclerView != null && holder.itemView.getParent() == recyclerView) {
                recyclerView.removeView(holder.itemView);
            }
        }
        public void dispatchMoveFinished(ViewHolder holder) { finished(holder); }
        public void dispatchChangeFinished(ViewHolder holder) { finished(holder); }

        private void finished(ViewHolder holder) {
            // Clears the holder's flag whichever animation ended.
            holder.fragFlagged = false;
        }

        /** Every queued animation has ended. */
        public void dispatchAnimationsFinished() {
            if (recyclerView != null) recyclerView.invalidate();
        }
    }

    /** Sees the touches before the list does and may claim a gesture. */
    public interface OnItemTouchListener {
        /**
         * Return true to claim the gesture. The listener then gets the rest of it through
         * onTouchEvent.
         */
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);
    }

    public interface OnScrollListener {
        /**
         * States are 0 idle, 1 finger, 2 settling, and each call names a real change.
         */
        void onScrollStateChanged(int oldState, int newState);
    }

    /** Told of each holder that goes to the pool. */
    public interface RecyclerListener {
        void onViewRecycled(ViewHolder holder);
    }
}
