/*
 * Keeps the fast-link cards in one ordered list, where a card's index alone decides its page and
 * cell: card i sits on page i / pageSize + 1 in cell i % pageSize. Any change to the list
 * (setCards, addCard, a delete or the end of a drag) first clamps the current page through
 * onPagesChanged, then recomputes every position in layoutItems and redraws. dispatchDraw paints
 * the cards over the child views and keeps requesting frames while an animation flag is set or any
 * card animates. A touch-down records the card under the finger, edit mode starts and stops card
 * wobbling, and the card being dragged is left out of layout.
 */
package com.tencent.mtt.browser.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The paged grid of fast-link cards on the start page, a pager the user drags sideways. Cards are
 * not views: this view lays them out in pages of columns x rows, side by side one page wide
 * each, and draws them. Page 0 is the header (a child view); the cards start on page 1. A card
 * can be dragged to another place while editing.
 */
public abstract class HomeWorkspaceBase extends QBViewPager {
    /** Opens what a card links to. */
    public interface UrlLoader {
        void loadUrl2(String url, int type, byte flags, Bundle extras);
    }

    /**
     * The order is the grid order; moving a card in this list moves it on screen at the next
     * layout.
     */
    protected ArrayList<FastLinkCard> cards = new ArrayList<FastLinkCard>();
    protected int columns;
    protected int rows;
    /**
     * Both start on page 1, the first card page; lastPage is the page before the latest snap and
     * settledPage the page after it.
     */
    protected int lastPage = 1;
    protected int settledPage = 1;
    protected FastLinkCard placeholderCard;
    protected SendToDesktopView sendToDesktopBar;
    protected boolean focusHandled;
    protected UrlLoader urlLoader;

    /**
     * 1 means editing, 0 not; only 1 counts in isEditing.
     */
    private int editState = 0;
    /**
     * Bit set; while any bit is on, dispatchDraw keeps posting frames.
     */
    private int animationFlags = 0;
    private FastLinkCard touchedCard;
    /**
     * Skipped by layoutItems, so its position follows the drag rather than its index.
     */
    private FastLinkCard draggingCard;
    /**
     * Kept so that setPageChangeListener can unhook the previous one and setOnPageChangeListener
     * can add it back.
     */
    private QBViewPager.PageChangeListener pageListener;
    private QBViewPager.EdgeListener leftEdgeListener;
    private QBViewPager.EdgeListener rightEdgeListener;

    /** Columns and rows of one page: size[0] and size[1]. */
    public static void getGridSize(int[] size) {
        // 4 columns by 2 rows, so a page holds 8 cards.
        size[0] = 4;
        size[1] = 2;
    }

    public HomeWorkspaceBase(Context context) {
        super(context);
        int[] size = new int[2];
        getGridSize(size);
        columns = size[0];
        rows = size[1];
        setWillNotDraw(false);
        setClickable(true);
        setLongClickable(true);
    }

    public void setUrlLoader(UrlLoader loader) {
        urlLoader = loader;
    }

    public void setPageChangeListener(QBViewPager.PageChangeListener listener) {
        // Removing the old listener first keeps a single workspace listener on the pager.
        removeOnPageChangeListener(pageListener);
        pageListener = listener;
        addOnPageChangeListener(listener);
    }

    /** The workspace's own page listener stays when another one (the page indicator) is set. */
    @Override
    public void setOnPageChangeListener(QBViewPager.PageChangeListener listener) {
        super.setOnPageChangeListener(listener);
        // The super call replaces the pager's listener; re-adding the workspace's own keeps both
        // informed.
        addOnPageChangeListener(pageListener);
    }

    /** Told when a drag reaches the first page. */
    public void setLeftEdgeListener(QBViewPager.EdgeListener listener) {
        leftEdgeListener = listener;
    }

    /** Told when a drag reaches the last page. */
    public void setRightEdgeListener(QBViewPager.EdgeListener listener) {
        rightEdgeListener = listener;
    }

    // ---- cards ----

    protected ArrayList<FastLinkCard> createCards(Context context, int pageCount) {
        ArrayList<FastLinkCard> list = new ArrayList<FastLinkCard>();
        // The header page is not counted here: 2 pages with 8 cards each gives 16 empty cards.
        for (int i = 0; i < pageCount * getPageSize(); i++) {
            list.add(createCard());
        }
        return list;
    }

    public FastLinkCard createCard() {
        return new FastLinkCard(this);
    }

    public ArrayList<FastLinkCard> getCardList() {
        return cards;
    }

    public int getCount() {
        return cards.size();
    }

    int computeItemCount() {
        return cards.size();
    }

    public void setCards(ArrayList<FastLinkCard> list) {
        // A null list becomes an empty one, so the loops elsewhere need no null checks.
        cards = list != null ? list : new ArrayList<FastLinkCard>();
        onPagesChanged();
        updateLayout(false);
    }

    public void addCard(FastLinkCard card) {
        cards.add(card);
        onCardAttached(cards.size() - 1, card);
        onPagesChanged();
        updateLayout(false);
    }

    /** Puts loaded links into the cards first..last (the loader's inclusive index range). */
    public void applyLoadedItems(ArrayList<AccountInfo2> items, int first, int last) {
        // Stops at the end of items or once first + i passes last: first 8, last 10 with 5 items
        // fills cards 8, 9 and 10 only.
        for (int i = 0; items != null && i < items.size() && first + i <= last; i++) {
            int index = first + i;
            if (index >= 0 && index < cards.size()) {
                cards.get(index).setItem(items.get(i), false, false);
            }
        }
        invalidate();
    }

    /** Adds empty cards until there are at least pages pages (the header page counted). */
    public void ensurePageCount(int pages) {
        // The size guard matters: with a page size below 1, getPageCount stays at 2 whatever is
        // added, and the loop would never end.
        while (getPageCount() < pages && getPageSize() > 0) {
            addCard(createCard());
        }
    }

    // ---- pages ----

    public int getPageSize() {
        return columns * rows;
    }

    /** Page 0 is the header; pages 1.. hold the cards, at least one page of them. */
    public int getPageCount() {
        int size = getPageSize();
        // With 9 cards and 8 per page, (9 + 7) / 8 = 2 card pages, plus the header gives 3; with
        // no cards it is still 1 + 1 = 2.
        return 1 + (size < 1 ? 1 : Math.max(1, (cards.size() + size - 1) / size));
    }

    /** The pager's pages are the header and the card pages. */
    @Override
    public int getItemCount() {
        return getPageCount();
    }

    public void setCurrentPage(int page) {
        switchToPage(page, 0, false);
    }

    public int getSettledPage() {
        return settledPage;
    }

    public void scrollToItem(int index) {
        int size = getPageSize();
        if (size > 0 && index >= 0) {
            // The + 1 skips the header: index 8 with 8 per page goes to page 2.
            scrollToPage(index / size + 1);
        }
    }

    public void scrollToPage(int page) {
        snapToPage(page, true);
    }

    public void snapToPage(int page, boolean animate) {
        lastPage = getCurrentPage();
        switchToPage(page, 0, animate);
        // Read back from the pager after the switch, not taken from the argument.
        settledPage = getCurrentPage();
        invalidate();
    }

    // ---- layout and drawing ----

    protected int getVisibleHeight() {
        return getHeight();
    }

    public void layoutItems() {
        int size = getPageSize();
        int width = getWidth();
        // Nothing is placed before the view has a width; onLayout calls this again once it is
        // sized.
        if (size < 1 || width < 1 || columns < 1 || rows < 1) {
            return;
        }
        int cellWidth = width / columns;
        int cellHeight = getVisibleHeight() / rows;
        for (int i = 0; i < cards.size(); i++) {
            FastLinkCard card = cards.get(i);
            if (card == draggingCard) {
                continue;
            }
            int page = i / size;
            int cell = i % size;
            // Width 1080 and 4 columns give a cell width of 270; card 10 is on page 1, cell 2, so
            // x = 2 * 1080 + 2 * 270 = 2700 and y = 0.
            card.moveTo((page + 1) * width + cell % columns * cellWidth, cell / columns * cellHeight, 0);
        }
    }

    public void updateLayout(boolean animate) {
        layoutItems();
        invalidate();
    }

    public void attachAllItemsInternal() {
        updateLayout(false);
    }

    public void refreshWorkspace() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the pager's own layout, so the card positions follow a new width.
        layoutItems();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Cards are painted after the child views, so they appear above them.
        super.dispatchDraw(canvas);
        for (FastLinkCard card : cards) {
            if (card.isVisible()) {
                card.draw(canvas);
            }
        }
        if (animationFlags != 0 || isAnyItemAnimating()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    public void addAnimationFlag(int flag) {
        animationFlags |= flag;
        invalidate();
    }

    public void removeAnimationFlag(int flag) {
        animationFlags &= ~flag;
    }

    public void dispatchStateEvent(int flag) {
        addAnimationFlag(flag);
        // The flag is cleared before the next draw, so this gives a single redraw, not a run of
        // frames.
        removeAnimationFlag(flag);
    }

    public boolean isAnyItemAnimating() {
        for (FastLinkCard card : cards) {
            // A card that is moving, scaling or fading out keeps the redraw loop going.
            if (card.isTransitioning() || card.isScaling() || card.isFadingOut()) {
                return true;
            }
        }
        return false;
    }

    public void refreshCardStates() {
        for (FastLinkCard card : cards) {
            card.resetState();
        }
        invalidate();
    }

    public void onIconChanged(FastLinkItem item, Bitmap icon) {
        invalidate();
    }

    public void onItemBitmapLoaded(FastLinkItem holder, Bitmap bitmap) {
        if (holder != null && bitmap != null) {
            holder.setIcon(bitmap, true);
        }
        invalidate();
    }

    public void switchSkin() {
        for (FastLinkCard card : cards) {
            card.reloadResources();
        }
        invalidate();
    }

    // ---- editing and dragging ----

    public boolean isEditing() {
        return editState == 1;
    }

    public int getEditState() {
        return editState;
    }

    public void enterEditMode() {
        editState = 1;
        for (FastLinkCard card : cards) {
            card.startWobble();
        }
        invalidate();
    }

    public void exitEditMode() {
        editState = 0;
        for (FastLinkCard card : cards) {
            card.stopWobble();
        }
        invalidate();
    }

    public void startDrag(FastLinkCard card) {
        // Set before any relayout, so layoutItems leaves this card where the drag puts it.
        draggingCard = card;
        card.startDrag();
        invalidate();
    }

    protected void onDragFinished() {
        if (draggingCard != null) {
            draggingCard.endDrag();
            // Cleared before the relayout, so the dropped card returns to the slot its index
            // gives.
            draggingCard = null;
        }
        updateLayout(true);
    }

    protected void onCardSwapped(int from, int to) {
        if (from >= 0 && to >= 0 && from < cards.size() && to < cards.size()) {
            // Out-of-range indexes leave the list unchanged.
            Collections.swap(cards, from, to);
        }
    }

    protected void onCardMoved(FastLinkCard card, int fromIndex, int toIndex) {
        if (fromIndex >= 0 && fromIndex < cards.size() && toIndex >= 0 && toIndex < cards.size()) {
            // toIndex counts after the removal: moving 0 to 2 turns [A, B, C, D] into [B, C, A,
            // D].
            cards.add(toIndex, cards.remove(fromIndex));
        }
    }

    protected void onCardAttached(int index, FastLinkCard card) {
    }

    protected void onCardDeleted(FastLinkCard card) {
        cards.remove(card);
        onPagesChanged();
        updateLayout(true);
    }

    protected void onSendToDesktop(FastLinkCard card) {
    }

    protected void onPagesChanged() {
        // When a delete leaves fewer pages than the current one, the view jumps to the new last
        // page without animation.
        if (getCurrentPage() > getPageCount() - 1) {
            setCurrentPage(getPageCount() - 1);
        }
    }

    // ---- focus ----

    public void setFocusedIndex(int index) {
    }

    public int getFirstFocusableIndex() {
        // -1 when there are no cards; getLastFocusableIndex then gives -1 too.
        return cards.isEmpty() ? -1 : 0;
    }

    public int getLastFocusableIndex() {
        return cards.size() - 1;
    }

    /** The card an arrow key moves the focus to from index, or -1 off the grid. */
    public int findNextFocusIndex(int direction, int index) {
        int next;
        switch (direction) {
            case View.FOCUS_LEFT:
                next = index - 1;
                break;
            case View.FOCUS_RIGHT:
                next = index + 1;
                break;
            case View.FOCUS_UP:
                next = index - columns;
                break;
            case View.FOCUS_DOWN:
                next = index + columns;
                break;
            default:
                next = index;
                break;
        }
        // Works on list indexes only, with columns 4: up from 5 gives 1, left from 4 gives 3 at
        // the end of the row above, and right from 7 gives 8 on the next page.
        return next >= 0 && next < cards.size() ? next : -1;
    }

    // ---- life cycle ----

    public void onActivate() {
    }

    public void onShow() {
        invalidate();
    }

    public void onHide() {
        // A hidden workspace forgets the card that was touched.
        resetTouchState();
    }

    public void onResume() {
        invalidate();
    }

    // ---- touch ----

    public FastLinkCard getTouchedCard() {
        return touchedCard;
    }

    public void resetTouchState() {
        touchedCard = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Cleared on each touch-down, so a miss leaves no card from an earlier touch.
            touchedCard = null;
            // Cards are placed across all pages, so the scroll offset turns the touch into content
            // coordinates; y needs no offset.
            int x = (int) event.getX() + getScrollX();
            int y = (int) event.getY();
            for (FastLinkCard card : cards) {
                // The first card hit wins; the event still goes on to the pager for scrolling.
                if (card.hitTest(x, y, 0, 0, getWidth(), getHeight())) {
                    touchedCard = card;
                    break;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
