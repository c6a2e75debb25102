/*
 * Builds and runs a vertically scrolling list of home-page cards. loadCards takes cards from the
 * cached HomepageConfig, or from CardManager when the cache is empty, filters and reorders them in
 * normalizeCards, and lays out a search view, the type-4 flipper after the type-3 card, ordinary
 * items, an add-more card and the type-5 flipper. CardManager callbacks are posted to a
 * main-looper handler and become animated inserts, removals, moves and cross-fades. Clicks and
 * card events arriving while paused are queued and replayed on resume. ItemQueue and layoutItems
 * stagger item loading around the viewport centre.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.cache.HomepageConfig;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.history.HistoryChangeListener;
import com.tencent.mtt.browser.homepage.DimenRemapper;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.toolbar2.TabController;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.ValueAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;

import java.util.ArrayList;
import java.util.Iterator;

public class CardList extends OrientedScrollView implements
        CardManager.CardListener, HistoryChangeListener,
        NavItemView2.Listener, OrientedScrollView.ScrollListener {
    /**
     * True when the screen is wider than 460 dp; computed once when the class loads.
     */
    static final boolean WIDE_SCREEN = DeviceUtils2.getScreenWidthDp() > 460;
    /**
     * Widest content strip allowed on tablets: applyLayoutMargins widens the side margins so
     * children never span more than this many pixels.
     */
    public static final int EDGE_GAP = ResourceHelper
            .getDimensionPixelSize(com.android.browserirob.R.dimen.dl);
    private static final String TAG = CardList.class.getSimpleName();
    /**
     * Set by onHistoryChanged when the pinned item exists or should be shown; updateHomeState acts
     * only while it is true and clears it.
     */
    boolean pendingUpdate;
    /**
     * Height of the new view minus the old one during a cross-fade, measured in the pre-draw
     * listener of crossFadeViews and used to translate the children below.
     */
    int headerOffset;
    /**
     * Set when onScrolled pauses items while isFlagSet reports true.
     */
    boolean scrollRequested;
    /**
     * True between the start and end of a CardAnimListener animation; onCardFolded and
     * onCardRemoved ignore requests while it is set.
     */
    boolean animating;
    Handler handler;
    /**
     * Set by the add, replace and delete callbacks; finishLoading consumes it to reload busy items
     * and clamp the scroll position.
     */
    boolean needsScrollFix;
    /**
     * Created lazily by rebuildItemQueue; until then every queue helper treats null as an empty
     * queue.
     */
    ItemQueue itemQueue;
    private View bottomItem;
    private Drawable folderBackground;
    private boolean initialized;
    private OrientedScrollView rootGroup;
    private NavItemView2 lastItem;
    private SearchView searchView;
    private View typeThreeView;
    private NavItemView2 pinnedItem;
    private NavAddMoreCard addMoreCard;
    private NavItemView2 topItem;
    private int sideInset;
    private int cardGap;
    private final int topInset;
    private int foldHeight;
    private final int bottomShadowHeight;
    /**
     * Shadow overlays shared with every NavItemView2 through setBitmaps; rebuilt together in
     * rebuildBitmaps, and any of them may be null when the content width is zero or allocation
     * fails.
     */
    private Bitmap topBitmap;
    private Bitmap middleBitmap;
    private Bitmap bottomBitmap;
    /**
     * Last card placed at the end of the list: the add-more card, or the type-5 flipper when there
     * is one; applyCardChanges checks it to avoid re-adding the small flipper.
     */
    private View lastView;
    private Paint shadowPaint;
    private RectF clipRect;
    /**
     * Marks that syncCards found the shown items out of step with CardManager; flushPendingRebuild
     * does a full reload only while it is set.
     */
    private boolean pendingRefresh;
    /**
     * Whether the page is resumed; while false, onCardClicked and onCardEvent queue work into
     * pendingTypes and pendingEvents instead of posting it.
     */
    private boolean resumed;
    /**
     * True until the first resume: that resume only clears it, so the pending queues are first
     * flushed on a later resume.
     */
    private boolean skipAnimation;
    /**
     * A single runnable, re-posted on each applied pause, so only the latest mode is used four
     * seconds later.
     */
    private DelayedHide delayedHide;
    /**
     * layoutItems removes this from the handler before it starts, so a queued run does not repeat
     * a layout that is happening now.
     */
    private Runnable layoutTask = new Runnable() {
        @Override
        public void run() {
            layoutItems(false);
        }
    };
    /**
     * Posted with a 100 ms delay by scheduleLayoutUpdate; re-posting first removes it, so a burst
     * of resumes leads to a single run.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateCardsAnimation();
        }
    };
    /**
     * Posted 200 ms after a pause when some item has its search showing, to turn off every item's
     * expanded state.
     */
    private Runnable notifyTask = new Runnable() {
        @Override
        public void run() {
            notifyItems();
        }
    };
    /**
     * Item promoted for a card update at position 3; finishLoading scrolls it into view and then
     * clears it.
     */
    private View pendingView;
    /**
     * Set by requestRefresh while a user-started refresh is running; syncCards and
     * handleRefreshFailure clear it, the latter also showing a toast.
     */
    private boolean addingCard;
    /**
     * Card ids clicked while paused, each kept once; replayed through refreshItemById on resume.
     */
    ArrayList<Integer> pendingTypes = null;
    /**
     * Card events received while paused; an earlier event for the same card with equal data is
     * dropped so only the newest survives.
     */
    ArrayList<CardEvent> pendingEvents = null;

    /**
     * Reads spacing from resources, creates the main-looper handler used for all posted work and
     * registers with the bookmark helper for history callbacks. Cards are not loaded here; that
     * waits for initialize.
     */
    public CardList(Context context) {
        super(context);
        this.initialized = false;
        this.rootGroup = null;
        this.lastItem = null;
        this.searchView = null;
        this.typeThreeView = null;
        this.pinnedItem = null;
        this.pendingUpdate = false;
        this.addMoreCard = null;
        this.topItem = null;
        this.bottomItem = null;
        this.sideInset = ResourceHelper.getResources2().getDimensionPixelSize(
                com.android.browserirob.R.dimen.bv);
        this.cardGap = DimenRemapper.getRemappedDimen(com.android.browserirob.R.dimen.bw);
        // The top inset equals the card gap, so the top boundary used by computeVisibleItems and
        // the top shadow sit one gap below the viewport top.
        this.topInset = cardGap;
        this.folderBackground = null;
        this.foldHeight = ResourceHelper
                .getDimensionPixelOffset(com.android.browserirob.R.dimen.bz);
        this.bottomShadowHeight = ResourceHelper
                .getDimensionPixelSize(com.android.browserirob.R.dimen.c0);
        this.topBitmap = null;
        this.middleBitmap = null;
        this.bottomBitmap = null;
        this.lastView = null;
        this.shadowPaint = new Paint();
        this.clipRect = new RectF();
        this.pendingRefresh = false;
        this.resumed = false;
        this.skipAnimation = true;
        this.handler = new Handler(Looper.getMainLooper());
        this.needsScrollFix = false;
        this.pendingView = null;
        this.addingCard = false;
        this.animating = false;
        this.itemQueue = null;
        this.scrollRequested = false;
        this.headerOffset = 0;
        this.delayedHide = new DelayedHide();
        // rootGroup is this list itself, so computeOffsetTop measures a view's top relative to it.
        this.rootGroup = this;
        BrowserEngine.getInstance().getBookmarkHelper().addListener(this);
    }

    /**
     * Tablets get no add-more card. On phones one instance is created and, on later reloads,
     * detached from any old parent before being appended again.
     */
    private void addMoreCardView() {
        if (HomePageBase.isTablet)
            return;

        if (addMoreCard == null) {
            addMoreCard = createAddMoreCard(getContext());
        } else if (addMoreCard.getParent() != null) {
            ((ViewGroup) addMoreCard.getParent()).removeView(addMoreCard);
        }
        addView(addMoreCard);
    }

    /**
     * Returns the first NavLoadingCard child or null; addLoadingView relies on it to keep at most
     * one loading card.
     */
    private View findLoadingView() {
        int count = getChildCount();
        for (int index = 0; index < count; ++index) {
            View child = getChildAt(index);
            if (child instanceof NavLoadingCard) {
                return child;
            }
        }
        return null;
    }

    private void removeLoadingView() {
        View loadingView = findLoadingView();
        if (loadingView != null) {
            removeView(loadingView);
        }
    }

    /**
     * Rebuilds the children from cards, called by reloadCards after all views are removed. Cached
     * config cards are normalized here, while an empty or missing cache falls back to
     * CardManager's visible cards, which fetchVisibleCards normalizes. Always returns true.
     */
    private boolean loadCards() {
        // Reset so buildNavCards can pick up fresh type-3 and pinned items.
        typeThreeView = null;
        pinnedItem = null;

        HomepageConfig config = HomepageConfig.getInstance();
        config.loadConfig();
        ArrayList<NaviCard> cards = config.cards;
        if (cards == null || cards.size() < 1) {
            cards = fetchVisibleCards();
        } else {
            normalizeCards(cards);
        }

        buildNavCards(cards);

        // The search view goes to index 0, ahead of the type-4 flipper that buildNavCards placed
        // there.
        addSearchViewAt(0);
        View typeFourView = findItemByType(4);
        int insertIndex = computeInsertIndex();

        // Moves the type-4 flipper right after the type-3 card or search view. Removing it first
        // shifts later children up by one, hence insertIndex - 1 when moving down: with search at
        // 0, flipper at 1 and type-3 card at 2, insertIndex is 3 and the flipper is re-added at 2.
        if (typeFourView != null) {
            int currentIndex = indexOfChild(typeFourView);
            if (currentIndex == -1)
                addView(typeFourView, insertIndex);
            else if (insertIndex < currentIndex) {
                removeView(typeFourView);
                addView(typeFourView, insertIndex);
            } else if (insertIndex > currentIndex) {
                removeView(typeFourView);
                addView(typeFourView, insertIndex - 1);
            }
        }

        addMoreCardView();
        if (addMoreCard != null)
            lastView = addMoreCard;

        // The type-5 flipper is kept directly after the add-more card, or at the very end when
        // there is none, and becomes lastView.
        View typeFiveView = findItemByType(5);
        if (typeFiveView != null) {
            if (addMoreCard != null) {
                removeView(typeFiveView);
                addView(typeFiveView, indexOfChild(addMoreCard) + 1);
                lastView = typeFiveView;
            } else if (lastView != typeFiveView) {
                removeView(typeFiveView);
                addView(typeFiveView);
                lastView = typeFiveView;
            }
        }

        // Active states, the load queue and the search results are refreshed only after the final
        // child order is settled.
        finishLayout();
        return true;
    }

    /**
     * Index right after the type-3 card, else right after the search view, else 0.
     */
    private int computeInsertIndex() {
        int insertIndex = 0;
        View container = findItemByType(3);
        if (container != null) {
            insertIndex = indexOfChild(container) + 1;
        } else if (searchView != null) {
            insertIndex = indexOfChild(searchView) + 1;
        }
        return insertIndex;
    }

    private ArrayList<NaviCard> fetchVisibleCards() {
        System.currentTimeMillis();
        ArrayList<NaviCard> cards = CardManager.getInstance().getVisibleCards();
        normalizeCards(cards);
        return cards;
    }

    /**
     * Collects NavItemView2 children in child order; flippers, search, loading and add-more views
     * are skipped. The returned list is never null, though callers still check.
     */
    private ArrayList<NavItemView2> getNavItems() {
        ArrayList<NavItemView2> items = new ArrayList<NavItemView2>();
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child instanceof NavItemView2) {
                items.add((NavItemView2) child);
            }
        }
        return items;
    }

    /**
     * Only loadCards calls this, after addSearchViewAt has set searchView. Results are refreshed
     * without animation unless they are already showing.
     */
    private void finishLayout() {
        updateItemStates();
        rebuildItemQueue();
        if (!searchView.isResultVisible()) {
            refreshSearchView(false, false, false);
        }
    }

    /**
     * Rebuilds the shadow bitmaps when the middle one is missing, recycled, or no longer as wide
     * as the content area after the width changes.
     */
    private void checkBitmapSize() {
        if (middleBitmap == null || middleBitmap.isRecycled()) {
            rebuildBitmaps();
        } else if (middleBitmap.getWidth() != contentWidth()) {
            rebuildBitmaps();
        }
    }

    /**
     * dispatchDraw skips drawing entirely when any child slot is null.
     */
    private boolean allChildrenNonNull() {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            if (getChildAt(i) == null) {
                return false;
            }
        }
        return true;
    }

    // The top shadow overlay is currently disabled.
    private boolean hasTopItem() {
        return false;
    }

    // The bottom shadow overlay is currently disabled.
    private boolean hasBottomItem() {
        return false;
    }

    private void updateVisibleItems() {
        computeVisibleItems();
    }

    /**
     * Finds the first visible item crossing the top boundary (one topInset below the viewport top)
     * and the first crossing the viewport bottom; the add-more card takes the bottom slot when it
     * crosses it. Both are cleared when there are no items or no height yet. Example: scroll
     * position -400, topInset 20 and height 1000 give boundaries 420 and 1400, so an item spanning
     * 300..600 becomes the top item.
     */
    private void computeVisibleItems() {
        NavItemView2 topCandidate = null;
        View bottomCandidate = null;
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;

        if (itemCount < 1 || getHeight() < 1) {
            topItem = null;
            bottomItem = null;
            return;
        }

        // The scroll position is held negated, as scrollToPosition(-scrollY) elsewhere shows, so
        // negating it gives the content offset of the viewport top.
        int scrollOffset = -getScrollPos();
        int topBoundary = scrollOffset + topInset;
        int bottomBoundary = scrollOffset + getHeight();

        for (int index = 0; index < itemCount; ++index) {
            NavItemView2 item = items.get(index);
            if (item.getVisibility() != View.VISIBLE)
                continue;

            if (topCandidate == null
                    && item.getVisibility() == View.VISIBLE
                    && item.getTop() <= topBoundary
                    && item.getBottom() >= topBoundary)
                topCandidate = item;

            if (bottomCandidate == null
                    && item.getVisibility() == View.VISIBLE
                    && item.getTop() <= bottomBoundary
                    && item.getBottom() >= bottomBoundary)
                bottomCandidate = item;

            if (topCandidate != null && bottomCandidate != null)
                break;
        }

        if (addMoreCard != null && addMoreCard.getTop() <= bottomBoundary
                && addMoreCard.getBottom() >= bottomBoundary)
            bottomCandidate = addMoreCard;

        topItem = topCandidate;
        bottomItem = bottomCandidate;
    }

    /**
     * Adds up getTop along the parent chain until reaching container, giving the view's top in
     * container coordinates.
     */
    private int computeOffsetTop(ViewGroup container, View view) {
        int offsetTop = view.getTop();
        ViewParent viewParent = view.getParent();
        while (null != viewParent && viewParent != container) {
            offsetTop += ((View) viewParent).getTop();
            viewParent = viewParent.getParent();
        }
        return offsetTop;
    }

    /**
     * Reuses existing only when it is live and matches both the content width and the requested
     * height, clearing it to transparent; otherwise it recycles it and allocates a new one, which
     * is null when the width is zero or memory runs out.
     */
    private Bitmap obtainBitmap(Bitmap existing, int height) {
        if (existing == null || existing.isRecycled()) {
            recycleBitmap(existing);
            existing = createBitmap(height);
        } else if (existing.getWidth() != contentWidth()) {
            recycleBitmap(existing);
            existing = createBitmap(height);
        } else if (existing.getHeight() != height) {
            recycleBitmap(existing);
            existing = createBitmap(height);
        } else {
            existing.eraseColor(0);
        }
        return existing;
    }

    /**
     * Vertical-only slide of 300 ms with a decelerate factor of 2; fillAfter keeps the end offset
     * applied until the animation is cleared.
     */
    private SlideAnimation createSlideAnimation(int startY, int endY) {
        SlideAnimation animation = new SlideAnimation(0.0f, 0.0f, startY, endY);
        animation.setFillAfter(true);
        animation.setDuration(300L);
        animation.setInterpolator(new DecelerateInterpolator(2.0f));
        return animation;
    }

    /**
     * Large flipper card for type 4: full width, wrapped height, one card gap below.
     */
    private FlipperContainer createNavCard(NaviCard card) {
        FlipperContainer container = new FlipperContainer(getContext(), 1);
        container.load(card);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = cardGap;
        container.setLayoutParams(params);
        return container;
    }

    /**
     * Used while walking outward from the centre item: returns only items currently in the
     * viewport, starting their load unless the queue already owns them.
     */
    private NavItemView2 getItemIfVisible(ArrayList<NavItemView2> items, int index) {
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        NavItemView2 item = items.get(index);
        if (!isItemVisible(item)) {
            return null;
        }
        if (!isItemInQueue(item)) {
            item.load();
            return item;
        }
        return item;
    }

    /**
     * Counterpart for off-screen items; visible items return null. Non-deferred items, or deferred
     * ones while loaded is under maxLoaded, are loaded directly unless queued; past that limit a
     * deferred item leaves the queue and only receives the delay.
     */
    private NavItemView2 getItemForAnim(ArrayList<NavItemView2> items, int index,
                                        int loaded, long delay, int maxLoaded) {
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        NavItemView2 item = items.get(index);
        if (isItemVisible(item)) {
            return null;
        }
        if (!item.isDeferred() || loaded < maxLoaded) {
            if (!isItemInQueue(item)) {
                item.load();
                return item;
            }
            return item;
        }
        removeFromQueue(item);
        item.setDelay(delay);
        return item;
    }

    /**
     * Runs once: phone padding, layout params, scroll listener, initial card load, then
     * registration with CardManager. initialized is set last, so syncCards, onShelfRefreshed and
     * handleRefreshFailure ignore anything arriving before the load has finished.
     */
    private void initialize(Context context) {
        if (!initialized) {
            QBViewPager.LayoutParams params = new QBViewPager.LayoutParams();
            if (!HomePageBase.isTablet) {
                setPadding(sideInset, 0, sideInset, 0);
            }

            setLayoutParams(params);
            addScrollListener(CardList.this);
            reloadCards();
            CardManager.getInstanceWithoutInit().setListener(CardList.this);
            initialized = true;
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Hands the three shadow bitmaps to each NavItemView2 so all items share the same instances.
     */
    private void setBitmaps(Bitmap topBitmap, Bitmap middleBitmap, Bitmap bottomBitmap) {
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;
        for (int i = 0; i < itemCount; ++i) {
            items.get(i).setBitmaps(topBitmap, middleBitmap, bottomBitmap);
        }
    }

    /**
     * Temporarily lays the list out fullHeight pixels tall so off-screen children are drawn,
     * invalidates each item's header content, draws the children onto canvas, then restores the
     * saved bounds and scroll position. Used by captureBitmap and createPicture.
     */
    private void drawFullHeight(Canvas canvas, int fullHeight) {
        Rect rect = new Rect();
        int scrollY = getScrollY();
        rect.set(getLeft(), getTop(), getRight(), getBottom());
        scrollToPosition(-scrollY);
        layout(rect.left, rect.top, rect.right, rect.top + fullHeight);
        ArrayList<NavItemView2> items = getNavItems();
        if (items != null) {
            for (NavItemView2 item : items) {
                item.invalidateHeaderContent();
            }
        }
        dispatchDraw(canvas);
        layout(rect.left, rect.top, rect.right, rect.bottom);
        scrollToPosition(-scrollY);
    }

    /**
     * Draws the top bitmap at the top item's left edge, one topInset below the viewport top in
     * content coordinates.
     */
    private void drawTopShadow(Canvas canvas, Paint paint) {
        NavItemView2 topItem = this.topItem;
        if (null == topItem)
            return;
        int shadowY = -getScrollPos() + topInset;
        if (topBitmap != null) {
            canvas.drawBitmap(topBitmap, topItem.getLeft(), shadowY, shadowPaint);
        }
    }

    /**
     * Draws the middle bitmap at the bottom item's left edge, pinned to the viewport bottom when
     * isBottomMost or placed just under the item otherwise, shifted by the scroll position into
     * content coordinates.
     */
    private void drawBottomShadow(Canvas canvas, Paint paint, boolean isBottomMost) {
        View bottomItem = this.bottomItem;
        if (null == bottomItem)
            return;

        int height = getHeight();
        int shadowHeight;
        if (middleBitmap == null || middleBitmap.isRecycled()) {
            return;
        }
        shadowHeight = middleBitmap.getHeight();
        canvas.drawBitmap(middleBitmap, bottomItem.getLeft(),
                (isBottomMost ? height - shadowHeight : bottomItem.getBottom())
                        - getScrollPos(), shadowPaint);
    }

    /**
     * Each added item gets fresh match-width, wrap-height params with a card-gap bottom margin; a
     * negative index appends.
     */
    private void addItemAt(View item, int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = cardGap;

        if (index >= 0) {
            addView(item, index, params);
        } else {
            addView(item, params);
        }
    }

    private void addViewAtEnd(View view) {
        addItemAt(view, -1);
    }

    /**
     * Fades item out and slides the views below it up by its height plus one gap, adjusting scroll
     * when the shortened list would end above the viewport bottom. The content size shrinks at
     * once; the view is removed later by onItemMoved action 1 when the fade ends. Example: a 200
     * px item with gap 20 gives shiftDistance 220, so lower views slide to -220 minus any scroll
     * shift.
     */
    private void animateRemoveItem(NavItemView2 item) {
        if (item == null) {
            return;
        }
        View firstVisibleView = findFirstVisibleView();
        View lastVisibleView = findLastVisibleView();
        if (firstVisibleView == null || lastVisibleView == null) {
            return;
        }
        int scrollY = getScrollY();
        int shiftDistance = item.getHeight() + cardGap;
        int itemTop = item.getTop();
        int childCount = getChildCount();
        setContentSize(getContentSize() - shiftDistance);
        int scrollShift;
        // overflow is how far the shortened content would end below the viewport bottom, negative
        // when it ends above it. If the first view then sits more than one gap below the viewport
        // top the shift equals the current scroll position, otherwise it equals overflow.
        if (isVisibleInViewport(lastVisibleView, -shiftDistance)) {
            int overflow = lastVisibleView.getBottom() + cardGap - shiftDistance
                    - (getHeight() + scrollY);
            scrollShift = firstVisibleView.getTop() - scrollY - overflow > cardGap
                    ? getScrollPos() : overflow;
        } else {
            scrollShift = 0;
        }
        for (int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            if (child.getVisibility() != View.VISIBLE)
                continue;

            int offset = -scrollShift;
            if (child.getTop() > itemTop) {
                offset -= shiftDistance;
            }
            Animation animation;
            // The removed item's listener carries its offset to onItemMoved as the scroll
            // correction.
            if (child == item) {
                CardAnimListener listener = new CardAnimListener(item, 1);
                listener.value = offset;
                animation = new AlphaAnimation(1.0f, -1.0f);
                animation.setAnimationListener(listener);
                animation.setDuration(300L);
            } else if (offset != 0) {
                animation = createSlideAnimation(0, offset);
            } else {
                animation = null;
            }

            if (animation != null) {
                // Deferred items on screen at either end of the slide have their current animation
                // cleared before the slide starts.
                if (isVisibleInViewport(child, offset) && child instanceof NavItemView2
                        && ((NavItemView2) child).isDeferred()) {
                    ((NavItemView2) child).clearAnimation();
                }
                child.startAnimation(animation);
            }
        }
    }

    /**
     * Releases items outside the viewport, or every item when forceRelease is set, as reloadCards
     * does before discarding them.
     */
    private void refreshItemsState(boolean forceRelease) {
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;
        if (itemCount < 1)
            return;
        for (NavItemView2 item : items) {
            if (forceRelease || !isItemVisible(item)) {
                item.release();
            }
        }
    }

    /**
     * True when the view overlaps the viewport now or would after moving by offset, so animations
     * that start or end on screen count as visible.
     */
    private boolean isVisibleInViewport(View view, int offset) {
        if (view == null) {
            return false;
        }
        boolean visible = false;
        int scrollY = getScrollY();
        int height = getHeight();
        int vTop = view.getTop();
        int vBottom = view.getBottom();
        if (rangesOverlap(vTop, vBottom, scrollY, height) ||
                rangesOverlap(vTop + offset, vBottom + offset, scrollY, height)) {
            visible = true;
        }
        return visible;
    }

    /**
     * Compares the non-flipper cards (types 4 and 5 stripped from a clone, leaving the caller's
     * list intact) with the NavItemView2 children by count and by id in order; any difference asks
     * for a full rebuild. When they match, items whose card name changed are updated on a later
     * main-loop turn and false is returned.
     */
    private boolean needsRebuild(ArrayList<NaviCard> naviCards) {
        ArrayList<NaviCard> shownCards = (ArrayList<NaviCard>) naviCards.clone();
        Iterator<NaviCard> iterator = shownCards.iterator();
        while (iterator.hasNext()) {
            NaviCard naviCard = iterator.next();
            if (naviCard.type == 5 || naviCard.type == 4) {
                iterator.remove();
            }
        }
        ArrayList<NavItemView2> navItemView2s = getNavItems();
        int cardCount = shownCards != null ? shownCards.size() : 0;
        int itemSize = navItemView2s != null ? navItemView2s.size() : 0;
        if (cardCount != itemSize) {
            return true;
        }
        for (int i = 0; i < cardCount; i++) {
            if (shownCards.get(i).id != navItemView2s.get(i).card.id) {
                return true;
            }
        }
        for (int j = 0; j < cardCount; j++) {
            NavItemView2 navItemView2 = navItemView2s.get(j);
            NaviCard naviCard = navItemView2.card;
            final NaviCard newCard = shownCards.get(j);
            if (newCard.name != null && !newCard.name.equals(naviCard.name)) {
                final NavItemView2 item = navItemView2;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        item
                                .updateCard(newCard, true, true);
                    }
                });
            }
        }
        return false;
    }

    /**
     * Type 4 gives the large flipper, type 5 the small one, and every other type a NavItemView2
     * sharing the current shadow bitmaps and reporting to this list.
     */
    private View createCardView(NaviCard card, int position) {
        View child;
        if (card.type == 4) {
            child = createNavCard(card);
        } else if (card.type == 5) {
            child = createSmallNavCard(card);
        } else {
            NavItemView2 item = new NavItemView2(getContext(), card, position);
            item.setBitmaps(topBitmap, middleBitmap, bottomBitmap);
            item.setListener(CardList.this);
            child = item;
        }
        return child;
    }

    /**
     * Syncs only the two flippers with cards, for the case where the item list itself matched. A
     * flipper whose card name differs reloads; a missing one is created and placed where loadCards
     * would place it.
     */
    private void applyCardChanges(ArrayList<NaviCard> cardUpdateArray) {
        Iterator<NaviCard> cardIterator = cardUpdateArray.iterator();
        View childItem;
        View flipperContainer = findItemByType(4);
        FlipperContainer largeFlipper = null;
        if (flipperContainer instanceof FlipperContainer) {
            largeFlipper = (FlipperContainer) flipperContainer;
        }
        FlipperContainer smallFlipper = null;
        childItem = findItemByType(5);
        if (childItem instanceof FlipperContainer) {
            smallFlipper = (FlipperContainer) childItem;
        }
        // Each flag starts true when its flipper exists and is cleared when the incoming cards
        // include that type; a flag still true after the loop means the flipper's card is gone and
        // the flipper is removed.
        boolean isLargeNull = largeFlipper != null;
        boolean isSmallNull = smallFlipper != null;
        int i;
        while (cardIterator.hasNext()) {
            NaviCard tempCard = cardIterator.next();
            if (tempCard.type == 4) {
                if (largeFlipper != null) {
                    NaviCard itemCard = largeFlipper.getAccount();
                    if (tempCard.name != null && !tempCard.name.equals(itemCard.name)) {
                        largeFlipper.load(tempCard);
                    }
                } else {
                    largeFlipper = createNavCard(tempCard);
                    i = computeInsertIndex();
                    addView(largeFlipper, i);
                }
                isLargeNull = false;
            } else if (tempCard.type == 5) {
                if (smallFlipper != null) {
                    NaviCard itemCard = smallFlipper.getAccount();
                    if (tempCard.name != null && !tempCard.name.equals(itemCard.name)) {
                        smallFlipper.load(tempCard);
                    }
                } else {
                    smallFlipper = createSmallNavCard(tempCard);
                    if (smallFlipper != null) {
                        if (addMoreCard != null) {
                            i = indexOfChild(addMoreCard) + 1;
                            addView(smallFlipper, i);
                            lastView = smallFlipper;
                        } else if (lastView != smallFlipper) {
                            addView(smallFlipper);
                            lastView = smallFlipper;
                        }
                    }
                }
                isSmallNull = false;
            }
        }
        // Removing the large flipper shortens the content above, so the scroll position moves by
        // its height plus a gap unless that passes the top: from -500 with a 300 px flipper and
        // gap 20 the list scrolls to -180.
        if (isLargeNull) {
            View lastVisibleView = largeFlipper;
            int i2 = getScrollPos() + lastVisibleView.getHeight() + cardGap;
            removeView(lastVisibleView);
            if (i2 <= 0) {
                scrollToPosition(i2);
                postInvalidate();
            }
        }
        // lastView falls back to the add-more card, or else to the final child.
        if (isSmallNull) {
            removeView(smallFlipper);
            if (addMoreCard != null) {
                lastView = addMoreCard;
            } else {
                lastView = getChildAt(getChildCount() - 1);
            }
        }
    }

    private boolean isItemVisible(View item) {
        return isVisibleInViewport(item, 0);
    }

    private boolean isItemInQueue(final NavItemView2 item) {
        if (itemQueue != null) {
            return itemQueue.contains(item);
        }
        return false;
    }

    private void removeFromQueue(final NavItemView2 item) {
        if (itemQueue != null) {
            itemQueue.remove(item);
        }
    }

    private void processQueue(final NavItemView2 item) {
        if (itemQueue != null) {
            itemQueue.schedule(item);
        }
    }

    /**
     * Passes the resume state to every item's setActive.
     */
    private void setAllItemsEditing(boolean isEditing) {
        ArrayList<NavItemView2> items = getNavItems();
        if (items == null) {
            return;
        }
        for (NavItemView2 item : items) {
            item.setActive(isEditing);
        }
    }

    /**
     * Creates the search view once and re-adds it at index, detaching it first when it is already
     * a child here.
     */
    private void addSearchViewAt(int index) {
        if (searchView == null) {
            searchView = createSearchView(getContext());
        } else if (searchView.getParent() == CardList.this) {
            removeView(searchView);
        }
        addView(searchView, index);
    }

    /**
     * Returns the first child, in child order, whose card has the given type. It checks
     * FlipperContainer by account and NavItemView2 by cardInfo.
     */
    private View findItemByType(int type) {
        int count = getChildCount();
        NaviCard naviCard;
        for (int index = 0; index < count; ++index) {
            View child = getChildAt(index);
            if (child instanceof FlipperContainer) {
                FlipperContainer container = (FlipperContainer) child;
                naviCard = container.account;
                if (naviCard != null && naviCard.type == type)
                    return child;
            }
            if (child instanceof NavItemView2) {
                NavItemView2 item = (NavItemView2) child;
                naviCard = item.card;
                if (naviCard != null && naviCard.type == type)
                    return child;
            }
        }
        return null;
    }

    /**
     * Tablet only, from onMeasure: sets equal side margins on every child that has margin params,
     * touching params only when they change. Example: width 1200 gives 1200 / 12 = 100 per side
     * and 1000 px of content; if 1000 exceeds EDGE_GAP the margins become (1200 - EDGE_GAP) / 2.
     */
    private void applyLayoutMargins(int width) {
        int childCount = getChildCount();
        if (childCount < 1 || width < 1) {
            return;
        }
        int leftRightMargins = computeSideMargin(width);
        if (width - leftRightMargins * 2 > EDGE_GAP) {
            leftRightMargins = (width - EDGE_GAP) / 2;
        }
        for (int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                if (params.leftMargin != leftRightMargins || params.rightMargin != leftRightMargins) {
                    params.rightMargin = leftRightMargins;
                    params.leftMargin = leftRightMargins;
                    child.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Reloads busy deferred items after delay milliseconds.
     */
    private void scheduleHeightUpdate(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadVisibleItems();
            }
        }, delay);
    }

    /**
     * Bitmap as wide as the content area; returns null for zero width or when allocation runs out
     * of memory.
     */
    private Bitmap createBitmap(int height) {
        int width = contentWidth();
        if (width < 1)
            return null;
        try {
            return Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            return null;
        }
    }

    /**
     * Re-applies the current skin to every item.
     */
    public void resumeItems() {
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;
        if (itemCount < 1) {
            return;
        }
        for (NavItemView2 item : items) {
            item.switchSkin();
        }
    }

    /**
     * Ignored while CardManager is already refreshing. addingCard marks the refresh as
     * user-started, and the home tab is told a page load started before the server request goes
     * out; syncCards or handleRefreshFailure later report it finished.
     */
    public void requestRefresh() {
        CardManager manager = CardManager.getInstanceWithoutInit();
        if (manager.isRefreshing()) {
            return;
        }
        addingCard = true;
        reloadHomeTab(true);
        manager.refreshFromServer();
    }

    public void ensureInitialized() {
        initialize(getContext());
    }

    /**
     * Initializes 400 ms later on the main looper; the initialized flag makes repeated calls do
     * nothing more.
     */
    public void initializeDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ensureInitialized();
            }
        }, 400L);
    }

    /**
     * Calls setExpanded(false, true, false) on every item; run after pauses through notifyTask and
     * at the start of syncCards.
     */
    public void notifyItems() {
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;
        for (int index = 0; index < itemCount; ++index) {
            NavItemView2 item = items.get(index);
            item.setExpanded(false, true, false);
        }
    }

    /**
     * Does nothing before initialize. On the first card load a loading card is added, with the
     * first-load flag checked again inside the posted task because syncCards may clear it in
     * between. A user-started refresh reports the home page load as finished.
     */
    @Override
    public void onShelfRefreshed() {
        if (!initialized) {
            return;
        }
        final PublicSettings settings = BrowserEngine.getInstance().getSettings();
        if (settings.isFirstLoadNaviCards()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (settings.isFirstLoadNaviCards()) {
                        addLoadingView();
                    }
                }
            });
        }
        if (addingCard) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reloadHomeTab(false);
                }
            });
        }
    }

    /**
     * Renders the given content rectangle into a bitmap, shrinking rect.bottom in place when it
     * runs past the content. On any failure engine memory is cleared and an ARGB_4444 bitmap, half
     * the bytes per pixel, is tried; if that fails too, null is returned. Example: rect
     * 0,0,720,5000 over 3000 px of content becomes 0,0,720,3000.
     */
    public Bitmap captureBitmap(Rect rect) {
        Bitmap bmp = null;
        if (rect == null) {
            return null;
        }
        int captureWidth = rect.right - rect.left;
        int captureHeight = rect.bottom - rect.top;
        int contentHeight = getContentSize();
        if (captureHeight > contentHeight) {
            rect.bottom = rect.top + contentHeight;
            captureHeight = contentHeight;
        }
        if (captureWidth > 0 && captureHeight > 0) {
            Bitmap fullBitmap = null;
            try {
                fullBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(fullBitmap);
                canvas.save();
                // Translating by the rectangle's origin makes its top-left corner the bitmap's
                // 0,0.
                canvas.translate(-rect.left, -rect.top);
                drawFullHeight(canvas, rect.bottom);
                canvas.restore();
                bmp = fullBitmap;
            } catch (Throwable t) {
                try {
                    BrowserEngine.getInstance().clearMemory(0);
                    recycleBitmap(fullBitmap);
                    Bitmap reducedBitmap = Bitmap.createBitmap(captureWidth, captureHeight,
                            Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(reducedBitmap);
                    canvas.save();
                    canvas.translate(-rect.left, -rect.top);
                    drawFullHeight(canvas, rect.bottom);
                    canvas.restore();
                    bmp = reducedBitmap;
                } catch (Throwable t2) {
                    BrowserEngine.getInstance().clearMemory(0);
                }
            }
        }
        return bmp;
    }

    /**
     * While paused the id is queued once for flushPendingTypes; while resumed the item reloads on
     * the next main-loop turn.
     */
    @Override
    public void onCardClicked(final int cardId) {
        if (!resumed) {
            if (pendingTypes == null) {
                pendingTypes = new ArrayList<Integer>();
            }
            if (!pendingTypes.contains(cardId)) {
                pendingTypes.add(cardId);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshItemById(cardId);
                }
            });
        }
    }

    /**
     * Scrolls a direct child to one topInset below the top, pulling back so the viewport does not
     * run past the content end, and never below topInset. Example: height 1000, content 3000,
     * child top 2500, topInset 20: offset 2480, excess 480, so it scrolls to -2000 over 400 ms.
     */
    void scrollToView(View targetView) {
        if (targetView != null && targetView.getParent() == CardList.this) {
            int offsetTop = computeOffsetTop(rootGroup, targetView) - topInset;
            int maxVisible = getHeight() + offsetTop - getContentSize();
            if (maxVisible > 0) {
                offsetTop -= maxVisible;
            }
            if (offsetTop < topInset) {
                offsetTop = topInset;
            }
            scrollTo(-offsetTop, 400);
        }
    }

    /**
     * index counts only visible NavItemView2 and BaseAccountCard children; returns that child's
     * card id, or -1 when the index is out of range or the child has no card. getVisibleIndex does
     * the reverse lookup.
     */
    public int getCardIdAt(int index) {
        int visibleIndex = -1;
        int childCount = getChildCount();
        if (childCount < 1) {
            return -1;
        }
        visibleIndex = 0;
        for (int childIndex = 0; childIndex < childCount; ++childIndex) {
            View childItem = getChildAt(childIndex);
            if (childItem == null) {
                continue;
            }
            if (childItem.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (!(childItem instanceof NavItemView2)) {
                if (!(childItem instanceof BaseAccountCard)) {
                    continue;
                }
            }
            if (visibleIndex != index) {
                visibleIndex++;
                continue;
            }
            NaviCard naviCard;
            if (childItem instanceof NavItemView2) {
                naviCard = ((NavItemView2) childItem).card;
            } else if (childItem instanceof BaseAccountCard) {
                naviCard = ((BaseAccountCard) childItem).getAccount();
            } else {
                naviCard = null;
            }
            if (naviCard != null) {
                return naviCard.id;
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Where a promoted item goes: right after the type-4 flipper, else right after the type-three
     * view; with neither, indexOfChild gives -1 and the result is 0.
     */
    private int getInsertIndex() {
        View typeFourView = findItemByType(4);
        int insertIndex;
        if (typeFourView != null) {
            insertIndex = indexOfChild(typeFourView) + 1;
        } else {
            insertIndex = indexOfChild(typeThreeView) + 1;
        }
        return insertIndex < 0 ? 0 : insertIndex;
    }

    /**
     * Finishes a move for a NavItemView2. Action 0 moves it to the insert index and tells
     * CardManager to move its card last; action 1 removes and releases it, scrolling by value
     * unless that would pass the top; action 2 only applies that scroll. Example: scroll position
     * -400 with value 220 gives -180, while from -100 the sum is positive and the scroll stays.
     */
    void onItemMoved(View targetItem, int action, int value) {
        if (targetItem == null) {
            return;
        }
        if (!(targetItem instanceof NavItemView2)) {
            return;
        }
        NavItemView2 navItem = (NavItemView2) targetItem;
        if (action == 0) {
            clearItemAnimations();
            int insertIndex = getInsertIndex();
            // An item showing search has its expanded state turned off before the view is detached
            // and re-added.
            if (insertIndex != indexOfChild(navItem)) {
                if (navItem.isSearchShowing()) {
                    navItem.setExpanded(false, false, false);
                }
                // A web card's picture is captured so it draws while the view is re-added.
                navItem.syncSnapshot();
                if (navItem.getParent() == CardList.this) {
                    removeView(navItem);
                }
                addView(navItem, insertIndex);
            }
            NaviCard naviCard = navItem.getCard();
            if (naviCard != null) {
                CardManager.getInstanceWithoutInit().moveCardToLast(naviCard.id);
            }
            updateItemStates();
            return;
        }
        if (action == 1) {
            clearItemAnimations();
            int scrollPos = getScrollPos() + value;
            removeView(navItem);
            if (scrollPos <= 0) {
                scrollToPosition(scrollPos);
                postInvalidate();
            }
            navItem.release();
            computeVisibleItems();
            updateItemStates();
            return;
        }
        if (action == 2) {
            int scrollPos = getScrollPos() + value;
            if (scrollPos <= 0) {
                scrollToPosition(scrollPos);
            }
        }
    }

    /**
     * Posted so the view change runs on the main looper; needsScrollFix lets finishLoading correct
     * the scroll afterwards.
     */
    @Override
    public void onCardAdded(final NaviCard card, final int index) {
        if (card == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                needsScrollFix = true;
                addCardItem(card, index);
            }
        });
    }

    /**
     * Posted like onCardAdded; both cards must be non-null or nothing happens.
     */
    @Override
    public void onCardReplaced(final NaviCard originalCard, final NaviCard replacementCard,
                               final int position) {
        if (originalCard == null || replacementCard == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                needsScrollFix = true;
                replaceCardItem(originalCard, replacementCard, position, true);
            }
        });
    }

    /**
     * Swaps the item for oldCard with a new view for newCard. If newCard already has an item, the
     * old one is only removed, so each card id keeps one item. The new item shows its header and
     * loads first; animated swaps cross-fade in place, otherwise the old item is removed and
     * released and active states recomputed.
     */
    void replaceCardItem(NaviCard oldCard, NaviCard newCard, int position,
                         boolean animate) {
        if (oldCard == null) {
            return;
        }
        NavItemView2 originalItem = getItemByCard(oldCard.id);
        if (originalItem == null) {
            return;
        }
        if (newCard == null) {
            return;
        }
        NavItemView2 existingTargetItem = getItemByCard(newCard.id);
        originalItem = getItemByCard(oldCard.id);
        if (existingTargetItem != null) {
            removeItem(originalItem, animate);
            return;
        }
        View addedView = createCardView(newCard, position);
        if (null == addedView)
            return;

        if (addedView instanceof NavItemView2) {
            NavItemView2 newItem = (NavItemView2) addedView;
            newItem.setShowHeader(true);
            newItem.load();
        }
        if (animate) {
            crossFadeViews(originalItem, addedView);
        } else {
            removeView(originalItem);
            originalItem.release();
            updateItemStates();
        }
    }

    /**
     * Adds a view for card unless one exists, placing it just before the add-more card or at the
     * end. A new item that is the first visible one starts inactive. Position 3 promotes it at
     * once to the insert index and leaves it as pendingView for finishLoading to scroll to.
     */
    void addCardItem(NaviCard card, int position) {
        if (card == null) {
            return;
        }
        NavItemView2 existingItem = getItemByCard(card.id);
        if (existingItem != null) {
            return;
        }
        View view = createCardView(card, position);
        if (null == view)
            return;

        if (addMoreCard != null) {
            addItemAt(view, indexOfChild(addMoreCard));
        } else {
            addViewAtEnd(view);
        }
        if (view instanceof NavItemView2) {
            NavItemView2 navItem = (NavItemView2) view;
            View firstVisible = findFirstVisibleItem();
            if (navItem == firstVisible) {
                navItem.setActive(false);
            }
            navItem.setShowHeader(true);
            navItem.load();
            if (position == 3) {
                animateItemAt(navItem, position, false);
            }
        }
    }

    @Override
    public void onCardDeleted(final NaviCard card, final boolean animate) {
        if (card == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                NavItemView2 item = getItemByCard(card.id);
                if (item != null) {
                    needsScrollFix = true;
                    removeItem(item, animate);
                }
            }
        });
    }

    /**
     * While paused, earlier pending events with the same card id and equal data (compared by
     * StringUtils.isStringEqual) are replaced by this one; events with different data for the same
     * card are all kept. While resumed the event is applied on the next main-loop turn.
     */
    @Override
    public void onCardEvent(final CardEvent event) {
        if (!resumed) {
            if (pendingEvents == null) {
                pendingEvents = new ArrayList<CardEvent>();
            } else {
                ArrayList<CardEvent> duplicates = null;
                Iterator<CardEvent> iterator = pendingEvents.iterator();
                while (iterator.hasNext()) {
                    CardEvent existing = iterator.next();
                    if (existing.cardId == event.cardId) {
                        if (StringUtils.isStringEqual(existing.eventData, event.eventData)) {
                            if (duplicates == null) {
                                duplicates = new ArrayList<CardEvent>();
                            }
                            duplicates.add(existing);
                        }
                    }
                }
                if (duplicates != null) {
                    pendingEvents.removeAll(duplicates);
                }
            }
            pendingEvents.add(event);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyCardEvent(event);
                }
            });
        }
    }

    /**
     * Animated removal ends in onItemMoved action 1 through the fade listener with the computed
     * scroll shift; the direct path passes the item height as the scroll correction.
     */
    void removeItem(NavItemView2 item, boolean animate) {
        if (item != null) {
            if (animate) {
                animateRemoveItem(item);
            } else {
                onItemMoved(item, 1, item.getHeight());
            }
        }
    }

    /**
     * Acts only when the current tab's web view is loading the home page: true reports the page as
     * started, false as finished. Any exception, such as a missing tab, is swallowed.
     */
    void reloadHomeTab(boolean preserveScroll) {
        try {
            HomeContentView content = BrowserEngine.getInstance().getTabManager().getTabContainer();
            BrowserTab tab = content.getCurrentTab();
            TabController webView = tab.getWebView();
            if (webView != null && webView.isLoading() && webView.getMainPage() != null
                    && webView.getMainPage().isHomePage()) {
                if (preserveScroll) {
                    tab.onPageStarted(content.getHomePage(), "qb://home", null);
                } else {
                    tab.onPageFinished(content.getHomePage(), "qb://home");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * On tablets a deferred item being detached sets the type-three view's bottom margin to 0; the
     * queue then picks its next item.
     */
    @Override
    public void onCardDetached(NavItemView2 item) {
        if (HomePageBase.isTablet && item != null && item.isDeferred() && typeThreeView != null) {
            ViewGroup.LayoutParams params = typeThreeView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
            }
        }
        processQueue(item);
    }

    @Override
    public void onCardStateChanged(NavItemView2 item, int position) {
        processQueue(item);
    }

    /**
     * Syncs now if the engine config is ready, otherwise once its ready listener fires.
     */
    void refreshOnReady(final boolean syncCards, final boolean refreshSearch) {
        if (EngineConfig.getInstance().isReady()) {
            syncCards(syncCards, refreshSearch);
        } else {
            EngineConfig.getInstance().addListener(new EngineConfig.SkinDownloadListener() {
                @Override
                public void onReady() {
                    syncCards(syncCards, refreshSearch);
                }
            });
        }
    }

    /**
     * pendingUpdate ends false only when there is no pinned item and shouldHideSpecial is false;
     * otherwise updateHomeState has work to do.
     */
    @Override
    public void onHistoryChanged() {
        if (pinnedItem == null) {
            if (!shouldHideSpecial()) {
                pendingUpdate = false;
                return;
            }
        }
        pendingUpdate = true;
    }

    /**
     * Reacts only to real height changes once both sizes are known, and re-checks the scroll 10 ms
     * later so the new height is laid out first.
     */
    @Override
    public void onCardSizeChanged(NavItemView2 item, int width, int height,
                                  int oldWidth, int oldHeight) {
        if (width > 0 && height > 0 && oldWidth > 0 && oldHeight > 0 && height != oldHeight) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustScroll();
                }
            }, 10L);
        }
    }

    /**
     * Promotes targetItem to the insert index, where the first visible item is. Without animation,
     * or with no first visible item, it moves at once and CardManager moves the card last.
     * Animated, the target slides up to the first item's top while the views it passes slide down
     * by its height, any expanded height and a gap; onItemMoved action 0 then reorders for real.
     * Example: a 200 px target with gap 20 makes each passed view slide down 220.
     */
    void animateItemAt(final NavItemView2 targetItem, final int position,
                       boolean animate) {
        if (targetItem == null) {
            return;
        }
        View firstVisibleItem = findFirstVisibleItem();
        if (targetItem == firstVisibleItem) {
            return;
        }
        if (!animate || firstVisibleItem == null) {
            removeView(targetItem);
            addView(targetItem, getInsertIndex());
            updateItemStates();
            CardManager.getInstanceWithoutInit().moveCardToLast(targetItem.getCardId());
            if (position == 3) {
                pendingView = targetItem;
                return;
            }
            return;
        }
        destroyDrawingCache();
        int targetOffset = firstVisibleItem.getTop();
        int itemHeight = 0;
        if (targetItem.isSearchShowing())
            itemHeight = targetItem.getExpandedHeight();
        int animationDistance = targetItem.getHeight() + itemHeight + cardGap;
        int currentTop = targetItem.getTop();
        int childCount = getChildCount();
        // True for children before the target; after the target only an expanded target's extra
        // height moves the rest.
        boolean deferred = true;
        for (int index = getInsertIndex(); index < childCount; ++index) {
            View for_child = getChildAt(index);
            if (for_child.getVisibility() != View.VISIBLE)
                continue;

            if (for_child instanceof NavItemView2) {
                ((NavItemView2) for_child)
                        .setActive((for_child != targetItem));
            }

            if (for_child == targetItem) {
                if (for_child instanceof NavItemView2 &&
                        ((NavItemView2) for_child)
                                .isDeferred()) {
                    ((NavItemView2) for_child).clearAnimation();
                }
                int targetDest = targetOffset - currentTop;
                SlideAnimation anim = createSlideAnimation(0, targetDest);
                anim.setAnimationListener(new CardAnimListener(targetItem, 0));
                anim.indexListener = targetItem;
                anim.startOffset = 0;
                anim.endOffset = itemHeight;
                targetItem.startAnimation(anim);
                if (targetItem.isSearchShowing()) {
                    targetItem.setExpanded(true, false, false);
                }
                // With no expanded height nothing below the target moves, so the loop ends at the
                // target.
                if (itemHeight != 0) {
                    deferred = false;
                    continue;
                } else
                    return;
            }

            // Children after an expanded target slide from -itemHeight back to 0.
            int startPos = 0;
            if (deferred) {
                startPos = 0;
            } else if (itemHeight > 0) {
                startPos = -itemHeight;
            }
            int endPos = 0;
            if (deferred) {
                endPos = animationDistance;
            } else if (itemHeight > 0) {
                endPos = 0;
            } else {
                endPos = itemHeight;
            }
            if (startPos != endPos) {
                for_child.getTop();
                // Only children on screen at either end of the slide are animated.
                if (isVisibleInViewport(for_child, endPos - startPos)
                        || isVisibleInViewport(for_child, startPos - endPos)) {
                    if (for_child instanceof NavItemView2 &&
                            ((NavItemView2) for_child)
                                    .isDeferred()) {
                        ((NavItemView2) for_child).clearAnimation();
                    }
                    SlideAnimation anim = createSlideAnimation(startPos, endPos);
                    for_child.startAnimation(anim);
                }
            }
        }
    }

    /**
     * Ignored without a search view or while a card animation runs. An item showing search with
     * content waits 50 ms before being deactivated and promoted.
     */
    @Override
    public void onCardFolded(final NavItemView2 item, final boolean animate) {
        if (item == null) {
            return;
        }
        if (searchView == null) {
            return;
        }
        if (animating) {
            return;
        }
        if (item.isSearchShowing() && !item.isCardEmpty()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    item.setActive(false);
                    animateItemAt(item, 0, animate);
                }
            }, 50L);
        } else {
            item.setActive(false);
            animateItemAt(item, 0, animate);
        }
    }

    /**
     * Loads the item closest to the viewport centre, then walks outward one step on each side at a
     * time. Visible neighbours load directly; unless preloadOnly is set, off-screen ones load too
     * until 20 deferred items are counted, after which they only get a delay that grows 200 ms for
     * each deferred neighbour still loading. Example: a centre item at index 5 checks 4 and 6,
     * then 3 and 7.
     */
    void layoutItems(boolean preloadOnly) {
        NavItemView2 item = findClosestItem();
        if (item == null) {
            return;
        }
        handler.removeCallbacks(layoutTask);
        if (!isItemInQueue(item)) {
            item.load();
        }
        ArrayList<NavItemView2> items = getNavItems();
        if (items == null || items.size() < 1) {
            return;
        }
        long delay = 1000L;
        int loadCount = 1;
        int index = items.indexOf(item);
        int itemCount = items.size();
        for (int i = 1; i < itemCount; ++i) {
            NavItemView2 itemAtPrev = getItemIfVisible(items, index - i);
            if (null != itemAtPrev) {
                if (itemAtPrev.isDeferred()) {
                    ++loadCount;
                }
            }
            NavItemView2 itemAtNext = getItemIfVisible(items, index + i);
            if (null != itemAtNext) {
                if (itemAtNext.isDeferred()) {
                    ++loadCount;
                }
            }
            if (!preloadOnly) {
                NavItemView2 prevAnimItem = getItemForAnim(items, index - i, loadCount, delay, 20);
                if (null != prevAnimItem) {
                    if (prevAnimItem.isDeferred()) {
                        if (prevAnimItem.isLoadingState()) {
                            delay += 200L;
                        } else {
                            ++loadCount;
                        }
                    }
                }
                NavItemView2 nextAnimItem = getItemForAnim(items, index + i, loadCount, delay, 20);
                if (null != nextAnimItem) {
                    if (nextAnimItem.isDeferred()) {
                        if (nextAnimItem.isLoadingState()) {
                            delay += 200L;
                        } else {
                            ++loadCount;
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored while an animation runs; the card is deleted in CardManager before its view fades
     * out.
     */
    @Override
    public void onCardRemoved(NavItemView2 targetItem) {
        if (targetItem != null && !animating) {
            NavItemView2 dismissedItem = targetItem;
            NaviCard toBeRemovedCard = targetItem.getCard();
            if (toBeRemovedCard != null) {
                CardManager.getInstanceWithoutInit().deleteCardAndNotify(toBeRemovedCard.id, false,
                        false);
                removeItem(dismissedItem, true);
            }
        }
    }

    /**
     * No-op when the state does not change. Modes 0 and 2 apply both directions, mode 1 only
     * resuming; a mode-1 pause leaves resumed true and only schedules notifyTask when an item is
     * expanded. Example: after setResumed(false, 1) while resumed, card events still post
     * directly.
     */
    public void setResumed(boolean resumed, int mode) {
        if (this.resumed == resumed) {
            return;
        }
        if (mode == 0 || mode == 2
                || (!this.resumed && mode == 1)) {
            handler.removeCallbacks(delayedHide);
            this.resumed = resumed;
            setAllItemsEditing(resumed);
            // The first resume after construction only clears skipAnimation, so anything queued
            // before it waits for the next resume.
            if (resumed) {
                if (!skipAnimation) {
                    flushPendingTypes();
                    flushPendingEvents();
                } else {
                    skipAnimation = false;
                }
            } else {
                // Pausing schedules notifyTask in 200 ms when an item is expanded, and the hide
                // task in 4 s with this mode.
                if (hasExpandedItem()) {
                    handler.postDelayed(notifyTask, 200L);
                }
                delayedHide.mode = mode;
                handler.postDelayed(delayedHide, 4000L);
            }
        } else if (!resumed && hasExpandedItem()) {
            handler.postDelayed(notifyTask, 200L);
        }
        // The tail uses the argument, not the field: resuming schedules the flipper check, pausing
        // in modes other than 2 refreshes the search view with animation.
        if (resumed) {
            scheduleLayoutUpdate();
        } else if (mode != 2) {
            refreshSearchView(false, false, true);
        }
    }

    /**
     * Both paths post to the main looper; on the first card load the sync also waits for the
     * engine config to be ready.
     */
    @Override
    public void onRefreshDone(final boolean refreshCards,
                              final boolean refreshSearch) {
        boolean shouldSync = true;
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        if (settings.isFirstLoadNaviCards()) {
            shouldSync = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshOnReady(refreshCards, refreshSearch);
                }
            });
        }
        if (shouldSync) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    syncCards(refreshCards, refreshSearch);
                }
            });
        }
    }

    public void refreshSearchView(boolean refreshSuggestions,
                                  boolean refreshWebSearch, boolean animate) {
        if (searchView != null) {
            System.currentTimeMillis();
            searchView.refreshResults(refreshSuggestions, refreshWebSearch,
                    animate);
        }
    }

    /**
     * Position of targetView among visible NavItemView2 and BaseAccountCard children, or -1 when
     * it is absent, hidden or of another type.
     */
    public int getVisibleIndex(View targetView) {
        if (targetView == null) {
            return -1;
        }
        int index = -1;
        int childCount = getChildCount();
        if (childCount < 1) {
            return -1;
        }
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (!(child instanceof NavItemView2)) {
                if (!(child instanceof BaseAccountCard)) {
                    continue;
                }
            }
            index++;
            if (child == targetView) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public void onRefreshStopped() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleRefreshFailure();
            }
        });
    }

    /**
     * Promotes the updated card's item without animation; a missing item makes animateItemAt
     * return.
     */
    @Override
    public void onCardUpdated(final NaviCard card, final int index) {
        if (card == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                NavItemView2 item = getItemByCard(card.id);
                animateItemAt(item, index, false);
            }
        });
    }

    /**
     * Events for cards with no item are dropped.
     */
    void applyCardEvent(CardEvent event) {
        if (event != null) {
            NavItemView2 item = getItemByCard(event.cardId);
            if (item != null) {
                item.setCardEvent(event);
            }
        }
    }

    /**
     * Scrolling inside an item shifts the views below it without changing the content size.
     */
    @Override
    public void onCardScrolled(NavItemView2 item, int position) {
        shiftItemsAbove(item, position, false);
    }

    /**
     * A ready item shifts the views below it and first shrinks the content size by the distance.
     */
    @Override
    public void onCardReady(NavItemView2 item, int position) {
        shiftItemsAbove(item, position, true);
    }

    @Override
    public void setScrollPos(int pos) {
        super.setScrollPos(pos);
    }

    /**
     * Slides every visible child below targetItem to follow a change of distance and scrolls to
     * keep the result in view. A distance of 0, or no visible child, does nothing.
     */
    void shiftItemsAbove(NavItemView2 targetItem, int distance, boolean expanding) {
        if (targetItem == null) {
            return;
        }
        if (distance == 0) {
            return;
        }
        View firstVisibleItem = findFirstVisibleView();
        View lastVisibleItem = findLastVisibleView();
        if (firstVisibleItem == null || lastVisibleItem == null) {
            return;
        }
        int shrink = -Math.abs(distance);
        int itemTop = targetItem.getTop();
        int childCount = getChildCount();
        int scrollY = getScrollY();
        if (expanding) {
            setContentSize(shrink + getContentSize());
        }
        // shouldMoveOthers picks the direction: true slides the children below from 0 to moveBy,
        // false from moveBy back to 0. It is true for an expanding positive distance and a
        // scrolling negative one; moveBy is -|distance| in every case.
        boolean shouldMoveOthers;
        int moveBy;
        if (expanding) {
            shouldMoveOthers = distance > 0;
            moveBy = -Math.abs(distance);
        } else if (distance < 0) {
            shouldMoveOthers = true;
            moveBy = distance;
        } else {
            moveBy = -Math.abs(distance);
            shouldMoveOthers = false;
        }
        int scrollAdjust = 0;
        // When expanding, a negative adjustment scrolls down by how far the target's bottom (less
        // a positive distance) lies below the viewport bottom. Example: bottom 1500, distance 200,
        // scrollY 0 and height 1000 give -300.
        if (expanding) {
            scrollAdjust = -((distance < 0 ? targetItem.getBottom() : targetItem.getBottom() - distance)
                    - scrollY - getHeight());
            if (scrollAdjust > 0) {
                scrollAdjust = 0;
            }
        }
        // Otherwise, when others move up, a positive adjustment pulls the list back by how far the
        // last view would end above the viewport bottom.
        if (shouldMoveOthers && scrollAdjust == 0) {
            scrollAdjust = -(lastVisibleItem.getBottom() + cardGap + moveBy
                    - scrollY - getHeight());
            if (scrollAdjust < 0) {
                scrollAdjust = 0;
            }
        }
        boolean firstAnimation = true;
        for (int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            int fromY = 0;
            int toY = 0;
            if (child.getTop() > itemTop) {
                if (shouldMoveOthers) {
                    fromY = 0;
                    toY = moveBy;
                } else {
                    fromY = moveBy;
                    toY = 0;
                }
            }
            if (fromY == toY) {
                continue;
            }
            if (!isVisibleInViewport(child, moveBy)) {
                continue;
            }
            SlideAnimation animation = createSlideAnimation(fromY, toY);
            animation.setDuration(300L);
            // Only the first slide reports its per-frame offset to targetItem.
            if (firstAnimation) {
                firstAnimation = false;
                animation.startOffset = fromY;
                animation.endOffset = toY;
                animation.indexListener = targetItem;
            }
            if (child instanceof NavItemView2) {
                NavItemView2 navItem = (NavItemView2) child;
                if (navItem.isDeferred()) {
                    navItem.clearAnimation();
                }
            }
            child.startAnimation(animation);
        }
        // Applies the adjustment over 300 ms but never past position 0. Example: scrollY 100 and
        // adjustment 250 give -100 + 250 = 150 above zero, so the target becomes 0.
        if (scrollAdjust != 0) {
            int currentPos = -scrollY;
            int overshoot = currentPos + scrollAdjust;
            scrollTo(currentPos
                    + (overshoot > 0 ? scrollAdjust - overshoot
                    : scrollAdjust), 300);
        }
    }

    /**
     * Edits cards in place: drops deleted cards and type-4 or type-5 cards with empty content,
     * then moves the first type-3 card to the front or, when there is none, inserts CardManager's
     * default card there. Example: [0, 4 empty, 3, 5 with content] becomes [3, 0, 5].
     */
    private void normalizeCards(ArrayList<NaviCard> cards) {
        if (cards == null || cards.size() < 1) {
            return;
        }
        ArrayList<NaviCard> invalidCards = null;
        NaviCard folderCard = null;
        for (NaviCard card : cards) {
            int type = card.type;
            if (!card.deleted && (type != 4 && type != 5 || !TextUtils.isEmpty(card.content))) {
                if (type == 3 && folderCard == null) {
                    folderCard = card;
                }
                continue;
            }
            if (invalidCards == null) {
                invalidCards = new ArrayList<NaviCard>();
            }
            invalidCards.add(card);
        }
        if (invalidCards != null) {
            cards.removeAll(invalidCards);
        }
        if (folderCard == null) {
            NaviCard defaultCard = CardManager.getInstanceWithoutInit().getDefaultCard();
            if (defaultCard != null) {
                cards.add(0, defaultCard);
            }
        } else if (cards.indexOf(folderCard) != 0) {
            cards.remove(folderCard);
            cards.add(0, folderCard);
        }
    }

    /**
     * Full rebuild: resets the queue, releases every item, removes all children and scrolls to the
     * top before loadCards runs.
     */
    public void reloadCards() {
        System.currentTimeMillis();
        lastItem = null;
        pendingRefresh = false;
        if (itemQueue != null) {
            itemQueue.reset();
        }
        refreshItemsState(true);
        removeAllViews();
        setScrollPos(0);
        loadCards();
        updateVisibleItems();
        pendingRefresh = false;
    }

    /**
     * While isFlagSet reports true, scrolling pauses all items and records scrollRequested.
     */
    @Override
    public void onScrolled(int scrollX) {
        if (isFlagSet()) {
            resetItems();
            scrollRequested = true;
        }
    }

    /**
     * Adds at most one loading card, before the add-more card or at the end, with a bottom margin
     * of 1.2 gaps, e.g. 24 px for a 20 px gap.
     */
    void addLoadingView() {
        if (findLoadingView() != null) {
            return;
        }
        NavLoadingCard loadingView = new NavLoadingCard(getContext());
        ViewGroup.LayoutParams params = loadingView.getLayoutParams();
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = (int) ((float) cardGap * 1.2f);
        }
        int childCount = getChildCount();
        int index = childCount;
        if (addMoreCard != null) {
            index = indexOfChild(addMoreCard);
        }
        addView(loadingView, index);
    }

    /**
     * Refills the queue with items that are neither busy nor hidden, resetting their paused state;
     * deferred items stop being added after 20. With no items at all the cached config is cleared
     * instead. schedule(null) then starts the first eligible item.
     */
    void rebuildItemQueue() {
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;
        if (itemCount < 1) {
            scheduleCardRefresh();
            return;
        }
        if (itemQueue == null) {
            itemQueue = new ItemQueue();
        } else {
            itemQueue.reset();
        }
        int queuedCount = 0;
        for (int i = 0; i < itemCount; ++i) {
            NavItemView2 navItemView = items.get(i);
            if (!navItemView.isBusy() && !navItemView.isHidden()) {
                navItemView.resetPaused();
                if (!navItemView.isDeferred() || queuedCount < 20) {
                    itemQueue.add(navItemView);
                    if (navItemView.isDeferred()) {
                        ++queuedCount;
                    }
                }
            }
        }
        itemQueue.schedule(null);
    }

    /**
     * Posts a task to RoutineDaemon2 that clears the cached homepage config.
     */
    void scheduleCardRefresh() {
        RoutineDaemon2.getInstance().post(new Runnable() {
            @Override
            public void run() {
                HomepageConfig.getInstance().clearConfig();
            }
        });
    }

    /**
     * Reloads the item for cardId now; unknown ids are ignored.
     */
    void refreshItemById(int cardId) {
        NavItemView2 item = getItemByCard(cardId);
        if (item == null) {
            return;
        }
        item.loadCardNow();
    }

    /**
     * Linear search over NavItemView2 children by card id; flippers are never returned.
     */
    public NavItemView2 getItemByCard(int cardId) {
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;
        for (int i = 0; i < itemCount; ++i) {
            NavItemView2 item = items.get(i);
            NaviCard card = item.getCard();
            if (card != null && card.id == cardId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reloads deferred items that report busy.
     */
    public void reloadVisibleItems() {
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;
        if (itemCount < 1) {
            return;
        }
        for (NavItemView2 item : items) {
            if (item.isDeferred() && item.isBusy()) {
                item.load();
            }
        }
    }

    /**
     * Does nothing unless onHistoryChanged set pendingUpdate. The pinned item is added first if missing,
     * and the active states are recomputed only after that.
     */
    public void updateHomeState() {
        if (!pendingUpdate) {
            return;
        }
        boolean changed = false;
        if (pinnedItem == null) {
            addTypeSixCard();
            changed = true;
        }
        if (pinnedItem != null) {
            pinnedItem.refreshState();
        }
        if (changed) {
            updateItemStates();
        }
        pendingUpdate = false;
    }

    /**
     * When scrolling stops: pause all items, notify those on screen, then reload around the new
     * centre.
     */
    @Override
    public void onScrollSettled() {
        resetItems();
        refreshVisibleItems();
        layoutItems(false);
    }

    /**
     * Any running child animation is cleared.
     */
    @Override
    public void onCardFolderClosed(NavItemView2 item, int index) {
        clearItemAnimations();
    }

    /**
     * Any running child animation is cleared.
     */
    @Override
    public void onCardVisible(NavItemView2 item, int index) {
        clearItemAnimations();
    }

    /**
     * Debounced: each call restarts the 100 ms wait.
     */
    public void scheduleLayoutUpdate() {
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, 100L);
    }

    /**
     * Calls hasNextItem on each flipper and invalidates once if any returned true.
     */
    void updateCardsAnimation() {
        int count = getChildCount();
        boolean hasAnimation = false;
        for (int index = 0; index < count; ++index) {
            View child = getChildAt(index);
            if (child != null && child instanceof FlipperContainer) {
                FlipperContainer flipper = (FlipperContainer) child;
                boolean childAnim = flipper.hasNextItem();
                hasAnimation |= childAnim;
            }
        }
        if (hasAnimation)
            postInvalidate();
    }

    /**
     * The width is final after super.onLayout, so the shadow bitmaps are checked against it before
     * the boundary items are recomputed.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        checkBitmapSize();
        updateVisibleItems();
    }

    /**
     * Margins are set before super.onMeasure so this measure pass already uses them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (HomePageBase.isTablet) {
            int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            applyLayoutMargins(screenWidth);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A height change reloads busy deferred items 500 ms later.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh) {
            scheduleHeightUpdate(500);
        }
    }

    /**
     * Action 1 is ACTION_UP; lifting the finger while no scroll is in progress notifies visible
     * items at once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == 1 && !isScrolling()) {
            refreshVisibleItems();
        }
        return handled;
    }

    /**
     * Jumps to the top, calls hasNextItem on type-4 flippers and refreshes the search view with
     * animation.
     */
    public void resetScroll() {
        scrollToPosition(0);
        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            if (child instanceof FlipperContainer
                    && ((FlipperContainer) child).account.type == 4) {
                FlipperContainer container = (FlipperContainer) child;
                container.hasNextItem();
            } else if (child instanceof SearchView) {
                ((SearchView) child).refreshResults(false, false,
                        true);
            }
        }
    }

    /**
     * Walks NavItemView2 children in order against the range 0..height and stops at the first one
     * outside it; web-card items before that point refresh their height.
     */
    public void checkVisibleItems() {
        int height = getHeight();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            if (child instanceof NavItemView2) {
                if (!rangesOverlap(child.getTop(), child.getBottom(), 0, height))
                    return;
                if (((NavItemView2) child).getContentView() instanceof WebCard) {
                    ((NavItemView2) child).refreshWebCardHeight();
                }
            }
        }
    }

    /**
     * Draws the three overlays: the top bitmap (foldHeight tall) with the folder background at its
     * top, the middle one (bottomShadowHeight tall) with the bottom shadow at its bottom, and the
     * bottom one with the folder background aligned to its bottom. A null bitmap or drawable skips
     * its step, and the results replace the fields and go to every item.
     */
    private void rebuildBitmaps() {
        if (folderBackground == null) {
            loadFolderBackground();
        }
        Bitmap newTop = obtainBitmap(topBitmap, foldHeight);
        Bitmap newMiddle = obtainBitmap(middleBitmap,
                bottomShadowHeight);
        Bitmap newBottom = obtainBitmap(bottomBitmap,
                bottomShadowHeight);

        Drawable folder = folderBackground;
        if (newTop != null && folder != null) {
            Canvas c = new Canvas(newTop);
            folder.setBounds(0, 0, newTop.getWidth(),
                    folder.getIntrinsicHeight());
            folder.draw(c);
        }
        Drawable shadowBottom = ResourceHelper
                .getDrawable(com.tencent.mtt.R.drawable.theme_home_nav_fold_content_shadow_bottom);
        if (newMiddle != null && shadowBottom != null) {
            Canvas c = new Canvas(newMiddle);
            c.translate(0.0f,
                    newMiddle.getHeight() - shadowBottom.getIntrinsicHeight());
            shadowBottom.setBounds(0, 0, newMiddle.getWidth(),
                    shadowBottom.getIntrinsicHeight());
            shadowBottom.draw(c);
        }
        if (newBottom != null && folder != null) {
            Canvas c = new Canvas(newBottom);
            c.translate(0.0f,
                    newBottom.getHeight() - folder.getIntrinsicHeight());
            folder.setBounds(0, 0, newBottom.getWidth(),
                    folder.getIntrinsicHeight());
            folder.draw(c);
        }
        topBitmap = newTop;
        middleBitmap = newMiddle;
        bottomBitmap = newBottom;
        setBitmaps(newTop, newMiddle, newBottom);
    }

    /**
     * Zero before the first layout, which makes createBitmap return null.
     */
    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Visible type-0 item whose centre is nearest the viewport centre; 200000 serves as a distance
     * larger than any real one. Example: scrollY 400 and height 1000 put the centre at 900, so an
     * item spanning 700..1000 is 50 away.
     */
    private NavItemView2 findClosestItem() {
        if (getWidth() < 1) {
            return null;
        }
        if (getHeight() < 1) {
            return null;
        }
        ArrayList<NavItemView2> items = getNavItems();
        if (items == null || items.size() < 1) {
            return null;
        }
        int scrollY = getScrollY();
        int viewportCenter = scrollY + getHeight() / 2;
        NavItemView2 closestItem = null;
        int minDistance = 200000;
        for (NavItemView2 item : items) {
            if (item.getCardType() != 0 || item.getVisibility() != View.VISIBLE) {
                continue;
            }
            int itemCenter = item.getTop() + item.getHeight() / 2;
            int distance = Math.abs(viewportCenter - itemCenter);
            if (distance < minDistance) {
                minDistance = distance;
                closestItem = item;
            }
        }
        return closestItem;
    }

    /**
     * Runs reloadCards once per setting of pendingRefresh.
     */
    private void flushPendingRebuild() {
        if (!pendingRefresh) {
            return;
        }
        pendingRefresh = false;
        reloadCards();
    }

    /**
     * True when any item reports its search showing.
     */
    boolean hasExpandedItem() {
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;
        for (int i = 0; i < itemCount; ++i) {
            NavItemView2 item = items.get(i);
            if (item.isSearchShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a finished refresh: turns off item expansion, then either rebuilds everything when
     * the items differ from CardManager or just updates the flippers. It then shows the add-more
     * hint, reports a user-started refresh as done, clears the first-load flag and removes the
     * loading card. Does nothing before initialize.
     */
    void syncCards(boolean reloadCards, boolean refreshAddMore) {
        if (!initialized) {
            return;
        }
        notifyItems();
        if (reloadCards) {
            ArrayList<NaviCard> cards = fetchVisibleCards();
            if (cards != null) {
                if (needsRebuild(cards)) {
                    pendingRefresh = true;
                    flushPendingRebuild();
                } else {
                    applyCardChanges(cards);
                }
            }
        }
        if (refreshAddMore && addMoreCard != null) {
            addMoreCard.setHintVisible(true);
            addMoreCard.invalidate();
        }
        if (addingCard) {
            addingCard = false;
            reloadHomeTab(false);
        }
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        if (settings.isFirstLoadNaviCards()) {
            settings.setFirstLoadNaviCards(false);
        }
        if (findLoadingView() != null) {
            removeLoadingView();
        }
    }

    /**
     * A failed refresh shows a toast only if the user started it; the loading card is removed and
     * the home tab reported finished either way.
     */
    void handleRefreshFailure() {
        if (!initialized) {
            return;
        }
        if (addingCard) {
            addingCard = false;
            ToastHelper
                    .showBottomToast(ResourceHelper.getStringById(com.android.browserirob.R.string.acd), 0);
        }
        if (findLoadingView() != null) {
            removeLoadingView();
        }
        reloadHomeTab(false);
    }

    /**
     * Adds the pinned type-6 item if CardManager lists one. It goes right after the item for the
     * card just before it, or before the add-more card when that card has no item; with no
     * add-more card indexOfChild gives -1 and addItemAt appends. Turning on the show-empty setting
     * keeps shouldHideSpecial true afterwards.
     */
    private void addTypeSixCard() {
        if (pinnedItem != null)
            return;

        ArrayList<NaviCard> cards = fetchVisibleCards();
        if (cards == null || cards.size() < 1)
            return;

        NaviCard card6 = null;
        NaviCard prevCard = null;
        Iterator<NaviCard> iterator = cards.iterator();
        while (iterator.hasNext()) {
            NaviCard card = iterator.next();
            if (card.type == 6) {
                card6 = card;
                break;
            }
            prevCard = card;
        }
        if (card6 == null)
            return;

        int insertIndex = -1;
        if (prevCard != null) {
            NavItemView2 prevItem = getItemByCard(prevCard.id);
            if (prevItem != null) {
                insertIndex = indexOfChild(prevItem) + 1;
            }
        }
        if (insertIndex == -1) {
            insertIndex = indexOfChild(addMoreCard);
        }

        pinnedItem = (NavItemView2) createCardView(card6, 0);
        pinnedItem.load();
        addItemAt(pinnedItem, insertIndex);
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        if (!settings.isShowEmptyFrequentCard()) {
            settings.setShowEmptyFrequentCard();
        }
    }

    /**
     * True when bookmarks are not empty or the show-empty-frequent setting is on; buildNavCards
     * skips the type-6 card only when this is false.
     */
    private boolean shouldHideSpecial() {
        if (!BrowserEngine.getInstance().getBookmarkHelper().isEmpty())
            return true;

        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        if (settings.isShowEmptyFrequentCard()) {
            return true;
        }
        return false;
    }

    /**
     * Pauses every item; used when a flagged scroll starts and when scrolling settles.
     */
    public void resetItems() {
        ArrayList<NavItemView2> items = getNavItems();
        if (items == null || items.size() < 1) {
            return;
        }

        for (NavItemView2 item : items) {
            item.pauseItem();
        }
    }

    /**
     * Notifies items whose range, trimmed by FolderTitleBar.HEIGHT + 5 at the top and
     * FolderTitleBar.HEIGHT at the bottom, overlaps the viewport, so an item showing only its
     * edges is not counted.
     */
    public void refreshVisibleItems() {
        ArrayList<NavItemView2> items = getNavItems();
        if (items == null || items.size() < 1) {
            return;
        }
        int topMargin = FolderTitleBar.HEIGHT + 5;
        int bottomMargin = -FolderTitleBar.HEIGHT;
        int scrollY = getScrollY();
        int height = getHeight();
        for (NavItemView2 item : items) {
            int top = item.getTop() + topMargin;
            int bottom = item.getBottom() + bottomMargin;
            if (rangesOverlap(top, bottom, scrollY, height)) {
                item.notifyShown();
            }
        }
    }

    /**
     * Clears the cached config, lets flippers reload and the search view refresh its hotwords,
     * then captures and persists a new config from the current children.
     */
    public void saveState() {
        HomepageConfig.getInstance().clearConfig();
        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View child = getChildAt(index);
            if (child instanceof FlipperContainer) {
                ((FlipperContainer) child).reloadContent();
            } else if (child instanceof SearchView) {
                ((SearchView) child).refreshHotwords();
            }
        }
        HomepageConfig config = captureConfig();
        if (config != null) {
            config.persist();
        }
    }

    /**
     * Snapshots the cards in child order, the hotwords, the type-three folder's children and
     * header, the pinned item's sites and the type-4 flipper's layout id.
     */
    private HomepageConfig captureConfig() {
        HomepageConfig config = HomepageConfig.newInstance();
        config.cards = collectNaviCards();
        if (searchView != null) {
            config.shortcuts = searchView.getHotwords();
        }
        if (typeThreeView instanceof NavItemView2) {
            NavCard typeThree = ((NavItemView2) typeThreeView).getContentView();
            if (typeThree instanceof NavFolderHolder) {
                NavFolderHolder folder = (NavFolderHolder) typeThree;
                config.pageGroups = folder.getChildren();
                config.header = folder.getHeaderItem();
            }
        }
        NavItemView2 pinnedItem = this.pinnedItem;
        if (pinnedItem != null) {
            // Pending history changes are applied first so the saved sites are current.
            updateHomeState();
            NavCard navCard = pinnedItem.getContentView();
            if (navCard instanceof FrequentVisitPage) {
                FrequentVisitPage page = (FrequentVisitPage) navCard;
                config.tabs = page.getSites();
            }
        }
        int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View childItem = getChildAt(index);
            if (!(childItem instanceof FlipperContainer)) {
                continue;
            }
            FlipperContainer container = (FlipperContainer) childItem;
            if (container.account.type != 4)
                continue;

            // With several type-4 flippers, the last one's layout id is kept.
            config.cardLayout = container.getPosition().getLayoutId();
        }
        return config;
    }

    /**
     * Includes only NavItemView2 and BaseAccountCard children that carry a card.
     */
    private ArrayList<NaviCard> collectNaviCards() {
        ArrayList<NaviCard> array = new ArrayList<NaviCard>();
        int count = getChildCount();
        for (int index = 0; index < count; ++index) {
            View child = getChildAt(index);
            NaviCard naviCard = null;
            if (child instanceof NavItemView2) {
                NavItemView2 item = (NavItemView2) child;
                naviCard = item.card;
            } else if (child instanceof BaseAccountCard) {
                naviCard = ((BaseAccountCard) child).account;
            }
            if (naviCard != null) {
                array.add(naviCard);
            }
        }
        return array;
    }

    private void loadFolderBackground() {
        folderBackground = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_home_nav_folder_bkg);
    }

    /**
     * Links a view animation to onItemMoved: mode is the action code and value the scroll
     * correction. Sets animating for the animation's duration.
     */
    private class CardAnimListener implements Animation.AnimationListener {
        int value;
        View view;
        int mode;

        public CardAnimListener(View item, int mode) {
            this.value = 0;
            this.view = null;
            this.mode = -1;
            this.view = item;
            this.mode = mode;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
            // onItemMoved is posted rather than called, so the child list is not changed from
            // inside the animation's end callback, which runs during drawing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onItemMoved(view, mode, value);
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
        }
    }

    /**
     * Translate animation that also reports a linear offset from startOffset to endOffset on each
     * frame. Example: 0 to 200 at interpolated time 0.5 reports 100; equal offsets report nothing.
     */
    private static class SlideAnimation extends TranslateAnimation {
        float startOffset;
        float endOffset;
        IndexChangeListener indexListener;

        public SlideAnimation(float fromXDelta, float toXDelta,
                              float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
            this.startOffset = 0;
            this.endOffset = 0;
            this.indexListener = null;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (startOffset == endOffset) {
                return;
            }
            int index = (int) (startOffset
                    + (endOffset - startOffset) * interpolatedTime);
            if (indexListener != null) {
                indexListener.onScrollOffsetChanged(index);
            }
        }
    }

    /**
     * Posted by setResumed 4 s after an applied pause and passes the pause mode to applyHide; the
     * next applied state change removes it.
     */
    class DelayedHide implements Runnable {
        int mode;

        DelayedHide() {
            this.mode = 0;
        }

        @Override
        public void run() {
            applyHide(mode);
        }
    }

    /**
     * Loads queued items one at a time on the main looper, re-running every 3 s while more than
     * one item is still eligible.
     */
    class ItemQueue implements Runnable {
        ArrayList<NavItemView2> items;
        NavItemView2 current;

        ItemQueue() {
            this.items = null;
            this.current = null;
        }

        /**
         * Releases every queued item and empties the queue, then clears the cached config; a queue
         * that is empty or was never filled is left alone.
         */
        void reset() {
            if (items == null)
                return;
            if (items.size() <= 0)
                return;

            for (NavItemView2 item : items) {
                item.release();
            }
            items.clear();
            scheduleCardRefresh();
        }

        /**
         * Creates the list lazily and ignores null or duplicate items.
         */
        void add(NavItemView2 item) {
            if (item == null)
                return;
            if (items == null) {
                items = new ArrayList<NavItemView2>();
            }
            if (!items.contains(item))
                items.add(item);
        }

        boolean contains(final NavItemView2 item) {
            return items != null && items.contains(item);
        }

        void remove(final NavItemView2 item) {
            if (contains(item)) {
                items.remove(item);
            }
        }

        /**
         * When an item is given but not queued, nothing happens. Otherwise the first item that is
         * not busy, hidden or locked becomes current and loads on the next main-loop turn. No
         * eligible item empties the queue; more than one restarts the 3 s timer. An empty queue
         * clears the cached config.
         */
        void schedule(final NavItemView2 item) {
            if (items == null || items.size() < 1) {
                scheduleCardRefresh();
                return;
            }
            if (item != null) {
                if (!items.contains(item)) {
                    return;
                }
            }
            current = null;
            int count = 0;
            for (NavItemView2 navItem : items) {
                if (!navItem.isBusy() && !navItem.isHidden() && !navItem.isLocked()) {
                    if (count == 0)
                        current = navItem;
                    ++count;
                }
            }
            if (current != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != null)
                            current.load();
                    }
                });
            }
            if (count == 0) {
                items.clear();
                return;
            }
            if (count > 1) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 3000L);
            }
        }

        /**
         * Reschedules with current, so the cycle stops once current has left the queue.
         */
        @Override
        public void run() {
            schedule(current);
        }
    }

    /**
     * Side margin: 1/12 of widths over 800, else 1/18. Example: 900 gives 75 and 720 gives 40.
     */
    public static int computeSideMargin(int screenWidth) {
        return screenWidth > 800 ? screenWidth / 12 : screenWidth / 18;
    }

    /**
     * Small flipper for type 5: side margins of a fifth of sideInset and a bottom margin of a
     * fifth of the gap, e.g. 8 px sides for a 40 px inset.
     */
    private FlipperContainer createSmallNavCard(NaviCard card) {
        FlipperContainer flipperContainer = new FlipperContainer(getContext(), 2);
        flipperContainer.load(card);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.leftMargin = sideInset / 5;
        params.rightMargin = sideInset / 5;
        params.bottomMargin = cardGap / 5;
        flipperContainer.setLayoutParams(params);
        return flipperContainer;
    }

    /**
     * Margins are set only when the new view already carries margin params.
     */
    private SearchView createSearchView(Context context) {
        SearchView searchViewLocal = new SearchView(context);
        ViewGroup.LayoutParams params = searchViewLocal.getLayoutParams();
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = cardGap;
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = cardGap;
        }
        return searchViewLocal;
    }

    /**
     * Scrolls view into place after delay milliseconds.
     */
    private void postShowItem(final View view, int delay) {
        if (view != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToView(view);
                }
            }, delay);
        }
    }

    private NavAddMoreCard createAddMoreCard(Context context) {
        NavAddMoreCard card = new NavAddMoreCard(context);

        ViewGroup.LayoutParams params = card.getLayoutParams();
        if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = cardGap;
        }

        return card;
    }

    /**
     * Inserts newView at the old view's index, pushing the old one down, then fades the new one in
     * and the old one out over 300 ms while lifting the views below the old one. At the end the
     * old view is removed and released and active states recomputed.
     */
    private void crossFadeViews(View cardContainer, View newView) {
        final View oldView = cardContainer;

        final View newChildItem = newView;
        final int index = indexOfChild(oldView);
        addItemAt(newChildItem, index);
        final ValueAnimator animator = ValueAnimator.ofFloat(
                0.0f, 1.0f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Float value = (Float) animator.getAnimatedValue();
                ViewAlphaHelper.setAlpha(newChildItem, value.floatValue());
                ViewAlphaHelper.setAlpha(oldView, (1.0f - value.floatValue()));
                // Children below the old view are lifted by offset × (1 − value) + headerOffset;
                // at value 0 that is the new view's height plus one gap, e.g. 170 for a 150 px
                // view and gap 20, which cancels the inserted slot so nothing jumps.
                for (int index = 0; index < getChildCount(); ++index) {
                    View child = getChildAt(index);
                    if (child.getVisibility() == View.VISIBLE) {
                        if (child.getTop() > oldView.getTop()) {
                            int offset = newChildItem.getHeight() + cardGap
                                    - headerOffset;
                            ViewAlphaHelper
                                    .setTranslationY(
                                            child,
                                            -((offset * (1.0f - value.floatValue())) + headerOffset));
                        }
                    }
                }
            }
        });
        animator.addListener(new PropertyAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationEnd(PropertyAnimator animator) {
                ViewAlphaHelper.setAlpha(newChildItem, 1.0f);
                // The content size grows by the height difference before the old view is removed.
                setContentSize(getContentSize() + headerOffset);
                for (int index = 0; index < getChildCount(); ++index) {
                    View child = getChildAt(index);
                    if (child.getVisibility() == View.VISIBLE) {
                        if (child.getTop() > newChildItem.getTop()) {
                            if (isVisibleInViewport(child, headerOffset) &&
                                    child instanceof NavItemView2) {
                                NavItemView2 navItem = (NavItemView2) child;
                                if (navItem.isDeferred()) {
                                    navItem.clearAnimation();
                                }
                            }
                            ViewAlphaHelper.setTranslationY(child,
                                    -newChildItem.getHeight() - cardGap);
                        }
                    }
                }
                removeView(oldView);
                for (int index = 0; index < getChildCount(); ++index) {
                    View child = getChildAt(index);
                    if (child.getVisibility() == View.VISIBLE) {
                        if (child.getTop() > newChildItem.getTop()) {
                            ViewAlphaHelper.setTranslationY(child, 0.0f);
                        }
                    }
                }
                NavItemView2 oldItem = (NavItemView2) oldView;
                oldItem.release();
                updateItemStates();
            }

            @Override
            public void onAnimationCancel(PropertyAnimator animator) {
            }

            @Override
            public void onAnimationRepeat(PropertyAnimator animator) {
            }
        });
        animator.setDuration(300L);

        // Waits for the first pre-draw after insertion so the new view has a laid-out height,
        // records the height difference, starts the fade, removes itself and cancels that one
        // frame by returning false.
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                headerOffset = newChildItem.getHeight() - oldView.getHeight();
                animator.start();
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(listener);
    }

    /**
     * Creates and appends a view per card in order. A type-6 card is skipped unless
     * shouldHideSpecial is true, and the pinned item loads at once only if no type-0 card came
     * before it. The first type-3 item becomes typeThreeView, the type-4 flipper goes to index 0,
     * and lastView ends as the last view added.
     */
    private void buildNavCards(ArrayList<NaviCard> naviCards) {
        if (naviCards == null || naviCards.size() < 1)
            return;

        int sizeOfCards = naviCards.size();
        int itemCount = 0;
        for (int idx = 0; idx < sizeOfCards; ++idx) {
            NaviCard naviCard = naviCards.get(idx);
            if (naviCard.type == 6 && !shouldHideSpecial()) {
                pinnedItem = null;
                continue;
            }
            View item = createCardView(naviCard, 0);
            if (null == item)
                continue;

            if (naviCard.type == 0) {
                ++itemCount;
            } else if (naviCard.type == 3) {
                if (typeThreeView == null) {
                    typeThreeView = item;
                }
            } else if (naviCard.type == 6) {
                pinnedItem = (NavItemView2) item;
                if (itemCount < 1) {
                    pinnedItem.load();
                }
            }
            if (item instanceof FlipperContainer) {
                if (naviCard.type == 4) {
                    addView(item, 0);
                } else {
                    addView(item);
                }
            } else {
                addViewAtEnd(item);
            }
            lastView = item;
        }
    }

    /**
     * True when [a1, b1] touches the window starting at a2 with length b2: either end inside it,
     * or the range covering it. Example: 100..300 against 250 with length 500 overlaps because 300
     * lies in 250..750.
     */
    private boolean rangesOverlap(int a1, int b1, int a2, int b2) {
        return (a1 >= a2 && a1 <= a2 + b2)
                || (b1 >= a2 && b1 <= a2 + b2)
                || (a1 <= a2 && b1 >= a2 + b2);
    }

    /**
     * Skips drawing when any child is null. The clip and shadow steps run only when hasTopItem or
     * hasBottomItem report true; otherwise top and bottom are 0 and only the children are drawn.
     * saveCount restores the canvas whatever was saved in between.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        boolean hasContent = allChildrenNonNull();
        if (!hasContent)
            return;

        int width = getWidth();
        int height = getHeight();
        int saveCount = canvas.save();
        int scrollY = getScrollPos();
        int top = hasTopItem() ? foldHeight + topInset : 0;
        int bottom = hasBottomItem() ? bottomShadowHeight : 0;
        if (top != 0 || bottom != 0) {
            RectF clip = clipRect;
            clip.set(0, top, width - 0, height - bottom);
            clip.offset(0.0f, -scrollY);
            canvas.save();
            canvas.clipRect(clip);
        }
        super.dispatchDraw(canvas);
        if (top != 0 || bottom != 0) {
            canvas.restore();
        }
        if (top > 0) {
            drawTopShadow(canvas, shadowPaint);
        }
        if (bottom > 0) {
            drawBottomShadow(canvas, shadowPaint, bottom > 0);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Records the whole content height into a Picture over the tab container's background colour.
     */
    public Picture createPicture() {
        destroyDrawingCache();
        int fullHeight = getContentSize();
        Picture picture = new Picture();
        Canvas pictureCanvas = picture.beginRecording(getWidth(), fullHeight);
        pictureCanvas.drawColor(BrowserEngine.getInstance().getTabManager().getTabContainer()
                .getBkgColor());
        drawFullHeight(pictureCanvas, fullHeight);
        picture.endRecording();
        return picture;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * The folder drawable is reloaded only if it was already loaded, since rebuildBitmaps loads it
     * when null; every overlay is then redrawn for the new skin.
     */
    @Override
    public void switchSkin() {
        if (folderBackground != null) {
            loadFolderBackground();
        }
        rebuildBitmaps();
        super.switchSkin();
    }

    void applyHide(int mode) {
    }

    /**
     * Syncs every item, then, after an add, replace or delete, reloads busy items in 100 ms and,
     * unless an item is waiting to be shown, scrolls 20 ms later to the content end: height 1000
     * and content 2500 give -1500, while content shorter than the view gives 0. A pending item is
     * scrolled into view 10 ms later.
     */
    public void finishLoading() {
        ArrayList<NavItemView2> items = getNavItems();
        if (items != null) {
            for (NavItemView2 item : items) {
                item.syncState();
            }
        }
        if (needsScrollFix) {
            scheduleHeightUpdate(100);
            if (pendingView == null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int scrollY = getHeight() - getContentSize();
                        if (scrollY <= 0) {
                            scrollToPosition(scrollY);
                        } else {
                            scrollToPosition(0);
                        }
                    }
                }, 20L);
            }
            needsScrollFix = false;
        }
        if (pendingView != null) {
            postShowItem(pendingView, 10);
            pendingView = null;
        }
    }

    public void notifyItemsShown() {
        ArrayList<NavItemView2> items = getNavItems();
        if (items == null) {
            return;
        }
        for (NavItemView2 item : items) {
            item.notifyShown();
        }
    }

    /**
     * Clears any running view animation on every child.
     */
    void clearItemAnimations() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.clearAnimation();
            if (view instanceof NavItemView2) {
                NavItemView2 item = (NavItemView2) view;
                if (!item.isSearchShowing()) {
                    item.clearAnimation();
                }
            }
        }
    }

    /**
     * First visible NavItemView2 other than the type-three view; animateItemAt promotes items to
     * its place.
     */
    private View findFirstVisibleItem() {
        ArrayList<NavItemView2> items = getNavItems();
        if (items != null) {
            for (NavItemView2 item : items) {
                if (item != typeThreeView && item.getVisibility() == View.VISIBLE) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Any visible child, flippers and search view included; 0 is View.VISIBLE.
     */
    private View findFirstVisibleView() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == 0) return child;
        }
        return null;
    }

    private View findLastVisibleView() {
        int i = getChildCount() - 1;
        while (i >= 0) {
            View child = getChildAt(i);
            if (child.getVisibility() == 0) {
                return child;
            }
            i--;
        }
        return null;
    }

    /**
     * The first visible item other than the type-three view is set inactive and every later
     * visible one active; hidden items keep their state.
     */
    private void updateItemStates() {
        NavItemView2 firstItem = null;
        ArrayList<NavItemView2> items = getNavItems();
        int itemCount = items != null ? items.size() : 0;
        for (int index = 0; index < itemCount; ++index) {
            NavItemView2 item = items.get(index);
            if (item == typeThreeView)
                continue;

            if (item.getVisibility() == View.VISIBLE) {
                if (firstItem == null) {
                    item.setActive(false);
                    firstItem = item;
                } else {
                    item.setActive(true);
                }
            }
        }
    }

    /**
     * Replays clicks; the list object is kept and emptied.
     */
    private void flushPendingTypes() {
        if (pendingTypes == null || pendingTypes.size() < 1)
            return;
        Iterator<Integer> iterator = pendingTypes.iterator();
        while (iterator.hasNext()) {
            int id = iterator.next().intValue();
            refreshItemById(id);
        }
        pendingTypes.clear();
    }

    /**
     * Replays events in arrival order, then drops the list.
     */
    private void flushPendingEvents() {
        if (pendingEvents == null || pendingEvents.size() < 1)
            return;

        Iterator<CardEvent> iterator = pendingEvents.iterator();
        while (iterator.hasNext()) {
            CardEvent event = iterator.next();
            applyCardEvent(event);
        }
        pendingEvents.clear();
        pendingEvents = null;
    }

    /**
     * When the last view plus its bottom margin ends above the viewport bottom, scrolls back by
     * that gap, stopping at 0. Example: scroll position -500 and a 200 px gap give -300, while
     * from -100 the same gap stops at 0.
     */
    void adjustScroll() {
        int lastOriginY;
        int overflow;
        View lastVisibleItem = findLastVisibleView();
        if (lastVisibleItem == null) {
            return;
        }
        int bottomMargin = 0;
        ViewGroup.LayoutParams layoutParams = lastVisibleItem.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            bottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        lastOriginY = getScrollY();
        overflow = bottomMargin + lastVisibleItem.getBottom();
        overflow -= lastOriginY;
        overflow -= getHeight();
        if (overflow >= 0) {
            return;
        }
        int scrollPos = getScrollPos();
        int scrollLimit = scrollPos - overflow;
        if (scrollLimit > 0) {
            overflow += scrollLimit;
        }
        if (overflow == 0) {
            return;
        }
        scrollToPosition(scrollPos - overflow);
    }

    /**
     * Same guard as ensureInitialized, checked here before calling initialize.
     */
    public void ensureInit() {
        if (!initialized) {
            initialize(getContext());
        }
    }
}
