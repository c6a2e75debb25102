/*
 * Drives the paged home grid of shortcut cards. Page 0 holds a CardList header and later pages
 * hold cards, getPageSize per page, so the card at index i sits on page i / pageSize + 1.
 * Callbacks from the snapshot store, push dispatcher and market manager become messages on a
 * main-looper Handler, which adds, updates, relabels or re-icons cards. Page data arrives through
 * FastLinkPager in up to three loads (current, previous and next page), and PageLoadCallback
 * collects their completion bits before onLoadFinished runs follow-up work. Drag edits queue up as
 * FastLinkInfo actions and are written to the snapshot store on a background thread once a drag
 * finishes.
 */
package com.tencent.mtt.browser.homepage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountIconListener;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.AccountListener;
import com.tencent.mtt.base.account.fastlink.LinkStatistics;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.nav.CardList;
import com.tencent.mtt.browser.intent.ShortcutUpdater;
import com.tencent.mtt.browser.push.dispatch.PushDispatcher;
import com.tencent.mtt.browser.push.dispatch.PushListener;
import com.tencent.mtt.browser.push.tips.PushItem;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.browser.push.tips.PushMessage;
import com.tencent.mtt.browser.setting.RotateScreenManager2;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HomeWorkspace extends HomeWorkspaceBase implements AccountListener, AccountObserver, HomepageCallback, PushListener, RotateScreenManager2.OrientationListener {
    static final String TAG = HomeWorkspace.class.getSimpleName();
    /**
     * Header shown on page 0. initView creates it when the start page is 0; otherwise ensureLoaded
     * creates it later, so many methods null-check it.
     */
    CardList headerView;
    Drawable bottomMask, topMask;
    /**
     * Item waiting to be dropped onto the last page. addPendingItem sets it, onItemUpdated
     * refreshes it, and tryPlacePendingItem clears it after handing it to the handler.
     */
    AccountInfo2 pendingItem = null;
    /**
     * Start page, read from the settings' home page index. reloadPages and layoutItems overwrite
     * it with the page actually shown, so that loadPages centres its loads there.
     */
    private int initialPage = -1;
    /**
     * Makes layoutItems apply initialPage only on its first call; later layouts keep whatever page
     * the user has moved to.
     */
    private boolean initialPageApplied = false;
    /**
     * Main-looper handler that every listener callback posts to, so card changes happen on the UI
     * thread whatever thread the callback arrived on.
     */
    Handler handler = new MessageHandler();
    SendToDesktopDialog loadingDialog = null;

    Drawable background = null;
    /**
     * Drag edits waiting to be persisted. enqueueAction fills it and flushActions empties it.
     */
    ArrayList<FastLinkInfo> actionQueue = new ArrayList<FastLinkInfo>();
    /**
     * Labels set through setItemTitle, keyed by item id. They are kept even when no card exists
     * yet, so restoreTitles can reapply them after a reload. Created on first use.
     */
    HashMap<Integer, String> titleOverrides = null;

    String pendingTag = null;
    boolean restored = false;

    /**
     * Retries done by retryLoad; capped at 2 and reset only by resetRetry.
     */
    private int retryCount = 0;
    /**
     * Index into cards of the keyboard-focused card, or -1 for none.
     */
    protected int focusedIndex = -1;
    private PageChangeDispatcher pageListeners = null;
    /**
     * Makes ensureLoaded run its loading sequence only once.
     */
    boolean loadScheduled = false;

    /**
     * Kept as a field so scheduleRetry can remove a queued retry before posting a new one.
     */
    private Runnable retryTask = new Runnable() {
        public void run() {
            HomeWorkspace.this.retryLoad();
        }
    };

    /**
     * A shared instance lets scheduleRefresh and scheduleReload cancel any queued reload first, so
     * a burst of requests collapses into one reloadPages run.
     */
    Runnable reloadTask = new Runnable() {
        public void run() {
            HomeWorkspace.this.reloadPages();
        }
    };

    /**
     * Set when a refresh was requested during edit mode; onDragFinished then runs the deferred
     * refreshAll.
     */
    boolean pendingRefresh = false;

    Runnable layoutTask = new Runnable() {
        public void run() {
            HomeWorkspace.this.attachAllItems();
        }
    };

    Runnable dispatchTask = new Runnable() {
        public void run() {
            HomeWorkspace.this.attachVisibleItems();
        }
    };

    FastLinkCard pressedItem = null;

    /**
     * Forwards the size of the update list as the market badge count. The per-count callback is
     * ignored.
     */
    QQMarketManager.UpdateListener marketListener = new QQMarketManager.UpdateListener() {
        @Override
        public void onUpdateCount(Integer count) {
        }

        @Override
        public void onUpdateResult(ArrayList<QQMarketManager.SoftWrapper> updates, ArrayList<QQMarketManager.SoftWrapper> upgrades) {
            if (updates != null) {
                int count = updates.size();
                HomeWorkspace.this.postMarketCount(count);
            }
        }
    };

    /**
     * Source of item counts and page loads. It is built in initView before ensurePages, which
     * reads its count.
     */
    private FastLinkPager pageData = null;

    public HomeWorkspace(Context context) {
        super(context);
        this.initView(context);
    }

    /**
     * Maps a card index to a 1-based page, because page 0 is the header. With a page size of 20,
     * index 25 gives 25 / 20 + 1 = 2. Returns -1 before the page size is known.
     */
    private int getPageOfIndex(int index) {
        int pageSize = this.getPageSize();
        if (pageSize < 1) {
            return -1;
        }
        return index / pageSize + 1;
    }

    /**
     * currentPage is a 0-based card page. With 20 per page and currentPage 2, the start index is
     * 39. On the first card page the start is -1, so flag 2 is reported done at once; this lets
     * PageLoadCallback still reach all three bits.
     */
    private PageLoader loadPreviousPage(int currentPage, FastLinkPager.PageCallback callback) {
        int pageSize = this.getItemsPerPage();
        int start = currentPage * pageSize - 1;
        PageLoader prevLoader = null;
        if (start >= 0) {
            prevLoader = this.pageData.load(start, 0, pageSize, callback, 2);
        } else if (callback != null) {
            callback.onPageChanged(2, false);
        }
        return prevLoader;
    }

    /**
     * Clips the end to the last item: page 1 with 20 per page and 30 items gives 20..29. When the
     * range is negative (page -1, the header) or there are no items, flag 1 is reported done
     * directly.
     */
    private PageLoader loadCurrentPage(int page, FastLinkPager.PageCallback callback, boolean animate) {
        int pageSize = this.getItemsPerPage();
        int start = page * pageSize;
        int end = start + pageSize - 1;
        if (end >= this.pageData.getCount()) {
            end = this.pageData.getCount() - 1;
        }
        PageLoader currLoader = null;
        if (start >= 0 && end >= 0) {
            currLoader = this.pageData.load(start, end, pageSize, callback, 1, animate);
        } else if (callback != null) {
            callback.onPageChanged(1, false);
        }
        return currLoader;
    }

    /**
     * Requests everything after the current card page in one load: page 0 with 20 per page and 50
     * items gives 20..49. With no later items, end falls below start and flag 4 is reported done
     * instead.
     */
    private PageLoader loadNextPage(int currentPage, FastLinkPager.PageCallback callback) {
        int pageSize = this.getItemsPerPage();
        int start = currentPage * pageSize + pageSize;
        int end = this.pageData.getCount() - 1;
        PageLoader nextLoader = null;
        if (start >= 0 && end >= start) {
            nextLoader = this.pageData.load(start, end, pageSize, callback, 4);
        } else if (callback != null) {
            callback.onPageChanged(4, false);
        }
        return nextLoader;
    }

    /**
     * Queues retryLoad only while fewer than two retries have run, waiting longer when there are
     * more pages: 4 pages gives 1000 + 3 * 500 = 2500 ms. Removing first keeps at most one retry
     * queued.
     */
    private void scheduleRetry() {
        if (this.retryCount < 2) {
            int pages = this.getPageCount();
            int duration = 1000 + (pages - 1) * 500;
            this.handler.removeCallbacks(this.retryTask);
            this.handler.postDelayed(this.retryTask, duration);
        }
    }

    /**
     * True only when every card except the last has an item; the last card is left out as the
     * extra slot that ensurePages adds beyond the item count. A list with fewer than two cards
     * counts as not loaded, so retryLoad refreshes.
     */
    private boolean isAllItemsLoaded() {
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null) {
            return false;
        }
        int count = items.size() - 1;
        if (count < 1) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            FastLinkCard item = items.get(i);
            if (item.recyclePressShadow() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds an empty card at the end. Its origin and state both come from getCount() - 1, read
     * before addCard.
     */
    private FastLinkCard appendNewItem() {
        int itemIndex = this.getCount() - 1;
        FastLinkCard newItem = this.createCard();
        newItem.setOriginState(itemIndex);
        newItem.setState(itemIndex);
        newItem.setItem((AccountInfo2) null, false, false);
        this.addCard(newItem);
        return newItem;
    }

    /**
     * Writes the layout snapshot only when its serialized form differs from the saved one, so an
     * unchanged grid causes no store write.
     */
    private void syncTitleToStore() {
        System.currentTimeMillis();
        String oldTitle = this.pageData != null ? this.pageData.getSavedStatistics() : null;
        LinkStatistics statistics = this.buildAccountSnapshot();
        if (statistics != null) {
            String newTitle = statistics.serialize();
            if (!StringUtils.isStringEqual(oldTitle, newTitle)) {
                statistics.save(newTitle);
            }
        }
    }

    /**
     * Returns null while the visible count, columns or rows are not positive, so nothing is saved
     * before the grid is laid out. The stored page is settledPage - 1, the 0-based card page.
     */
    private LinkStatistics buildAccountSnapshot() {
        LinkStatistics statistics = new LinkStatistics();
        statistics.visibleCount = SnapshotManager.peekInstance().countVisible();
        statistics.columns = this.columns;
        statistics.rows = this.rows;
        statistics.page = this.settledPage - 1;
        statistics.items = this.collectVisibleItems();
        if (statistics.visibleCount <= 0 || statistics.columns <= 0 || statistics.rows <= 0) {
            statistics = null;
        }
        return statistics;
    }

    /**
     * Collects the items of the current card page; on the header page it uses the first card page
     * instead. With 4 columns, 5 rows and page 2, the range is 20..39, cut short at the card
     * count, and empty cards are skipped. Returns null when rows is below 1.
     */
    private ArrayList<AccountInfo2> collectVisibleItems() {
        int columns = this.columns;
        int rows = this.rows;
        int itemsPerPage = columns * rows;
        if (rows < 1) {
            return null;
        }
        int currentPage = this.getCurrentPage();
        if (currentPage < 1) {
            currentPage = 1;
        }
        ArrayList<AccountInfo2> items = new ArrayList<AccountInfo2>();
        ArrayList<FastLinkCard> children = this.getCardList();
        int childCount = children != null ? children.size() : 0;
        int startIndex = (currentPage - 1) * itemsPerPage;
        int endIndex = startIndex + itemsPerPage - 1;
        for (int i = startIndex; i <= endIndex && i < childCount; i++) {
            FastLinkCard item = children.get(i);
            AccountInfo2 info = item.recyclePressShadow();
            if (info != null) {
                items.add(info);
            }
        }
        return items;
    }

    private boolean isHeaderShown() {
        return this.getCurrentPage() == 0 && this.headerView != null;
    }

    /**
     * Masks are loaded only in landscape. In portrait both stay null and dispatchDraw draws none.
     */
    private void loadThemeMasks() {
        this.bottomMask = null;
        if (BrowserEngine.getInstance().isLandscape()) {
            this.bottomMask = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_home_mask_normal_land);
        }
        this.topMask = null;
        if (BrowserEngine.getInstance().isLandscape()) {
            this.topMask = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_home_mask_normal_top_land);
        }
    }


    /**
     * Rebuilds the card list with one empty card per item plus one extra slot, so 12 items give 13
     * cards. A negative count is treated as 0, so at least one card exists.
     */
    private void ensurePages() {
        System.currentTimeMillis();
        int totalItems = this.pageData.getCount();
        if (totalItems < 0) {
            totalItems = 0;
        }
        totalItems += 1;
        ArrayList<FastLinkCard> initialCards = new ArrayList<FastLinkCard>(totalItems);
        for (int i = 0; i < totalItems; i++) {
            FastLinkCard item = this.createCard();
            initialCards.add(item);
        }
        this.setCards(initialCards);
        this.attachAllItemsInternal();
    }

    /**
     * Registers the url of each card whose item has one of three fixed ids with CardManager as a
     * prefix. Runs from onLoadFinished.
     */
    private void releaseIconCache() {
        ArrayList<FastLinkCard> cards = this.getCardList();
        if (cards == null || cards.size() < 1) {
            return;
        }
        for (FastLinkCard card : cards) {
            AccountInfo2 info = card.recyclePressShadow();
            if (info != null && info.url != null
                    && (info.id == 14054 || info.id == 11028 || info.id == 9396)) {
                CardManager.addUrlPrefix(info.url);
            }
        }
    }

    /**
     * Falls back to 20 per page when getPageSize is below 1, so page loads can be issued before
     * the grid has been measured.
     */
    private int getItemsPerPage() {
        int pageSize = this.getPageSize();
        if (pageSize < 1) {
            pageSize = 20;
        }
        return pageSize;
    }

    /**
     * True while any of the three page loads is running; performLongClick uses it to block editing
     * during a load.
     */
    private boolean hasLoadingPage() {
        return this.currLoader != null && this.currLoader.isLoading() || this.prevLoader != null
                && this.prevLoader.isLoading() || this.nextLoader != null && this.nextLoader.isLoading();
    }

    /**
     * Resets, detaches and deselects the keyboard-focused card, then clears focusedIndex. Does
     * nothing when focusedIndex is out of range.
     */
    private void releaseFocus() {
        if (this.cards != null && this.cards.size() > this.focusedIndex && this.focusedIndex >= 0) {
            FastLinkCard item = this.cards.get(this.focusedIndex);
            item.resetState();
            item.onDetach();
            item.setSelected(false);
            this.focusedIndex = -1;
        }
    }

    public static boolean isNotPagingKey(int keyCode) {
        return !HomeWorkspace.isPagingKey(keyCode);
    }

    /**
     * True only for key codes 1, 17 and 33. moveFocus uses the negation to choose the first rather
     * than the last focusable card when focus enters with no card focused.
     */
    public static boolean isPagingKey(int keyCode) {
        return keyCode == 1 || keyCode == 17 || keyCode == 33;
    }

    /**
     * After 200 ms, either scrolls to the last page through message 24 or, if already there, posts
     * the item for placement. The scroll fires onPageSelected, which calls this method again on
     * the last page, so placement happens once the last page is shown.
     */
    public void tryPlacePendingItem() {
        if (this.pendingItem != null) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    if (HomeWorkspace.this.getCurrentPage() != HomeWorkspace.this.getPageCount() - 1) {
                        HomeWorkspace.this.handler.sendEmptyMessage(24);
                    } else {
                        // Must run before pendingItem is cleared, because sendPendingItem reads
                        // the field into the message.
                        HomeWorkspace.this.sendPendingItem();
                        HomeWorkspace.this.pendingItem = null;
                    }
                }
            }, 200L);
        }
    }

    /**
     * Message 25 carries the item and the last card index; placePendingItem checks that index
     * against the card count.
     */
    void sendPendingItem() {
        Message msg = this.handler.obtainMessage();
        msg.what = 25;
        msg.obj = this.pendingItem;
        msg.arg1 = this.getCount() - 1;
        this.handler.sendMessage(msg);
    }

    public void onItemsChanged() {
    }

    /**
     * Removes queued tick messages (what 2) before stopping each card's animation.
     */
    void stopAllItems() {
        this.handler.removeMessages(2);
        ArrayList<FastLinkCard> cards = this.getCardList();
        if (cards == null || cards.size() < 1) {
            return;
        }
        for (FastLinkCard card : cards) {
            card.stopAnimation();
        }
    }

    void onTick() {
    }

    /**
     * Clears the label of each labelled card whose push item has a non-empty uid, and redraws once
     * if any label changed.
     */
    public void clearPushTexts() {
        ArrayList<FastLinkCard> cards = this.getCardList();
        if (cards != null) {
            boolean changed = false;
            for (FastLinkCard card : cards) {
                if (card.hasLabel()) {
                    PushItem item = PushManager.getInstance().getItem(card.advanceKeyframe());
                    if (item != null && !StringUtils.isEmpty(item.uid)) {
                        card.setLabel("");
                        changed = true;
                    }
                }
            }
            if (changed) {
                this.postInvalidate();
            }
        }
    }

    /**
     * Reads stored push messages off the UI thread, drops those no longer valid, and applies the
     * rest on the UI thread. A message without a PushItem is only dropped. If its push is switched
     * off, or its non-empty tag differs from the item uid (ignoring case), it is also deleted from
     * the dispatcher; a tag mismatch also resets the snapshot's push state.
     */
    void reloadPushItems() {
        new AsyncTask<Void, Void, ArrayList<PushMessage>>() {
            protected ArrayList<PushMessage> loadMessages(Void... params) {
                ArrayList<PushMessage> pushMessages;
                try {
                    PushDispatcher pushDispatcher = BrowserEngine.getInstance().getPushDispatcher();
                    pushMessages = pushDispatcher.loadMessages();
                    Iterator<PushMessage> iterator = pushMessages.iterator();
                    while (iterator.hasNext()) {
                        PushMessage message = iterator.next();
                        PushItem item = PushManager.getInstance().getItem(message.appId);
                        if (item == null) {
                            iterator.remove();
                        } else if (!item.isOnOffPush()) {
                            iterator.remove();
                            pushDispatcher.deleteByAppId(message.appId);
                        } else {
                            String tag2 = message.tag;
                            if (!StringUtils.isEmpty(tag2) && !tag2.equalsIgnoreCase(item.uid)) {
                                iterator.remove();
                                pushDispatcher.deleteByAppId(message.appId);
                                BrowserEngine.getInstance().getSnapshotManager().resetPush(message.appId, null);
                            }
                        }
                    }
                } catch (Throwable e) {
                    // A failure anywhere in the read yields null, which onMessagesLoaded treats
                    // like an empty list.
                    pushMessages = null;
                }
                return pushMessages;
            }

            protected void onMessagesLoaded(ArrayList<PushMessage> messages) {
                if (messages != null && !messages.isEmpty()) {
                    HomeWorkspace.this.applyPushMessages(messages);
                }
            }

            @Override
            protected ArrayList<PushMessage> doInBackground(Void... params) {
                return this.loadMessages(params);
            }

            @Override
            protected void onPostExecute(ArrayList<PushMessage> messages) {
                this.onMessagesLoaded(messages);
            }
        }.execute(new Void[0]);
    }

    @Override
    protected int getVisibleHeight() {
        boolean havaStatusbar = BrowserEngine.getInstance().getSettings().hasStatusBar();
        int visibleHeight = this.getHeight();
        // With a status bar, subtracts one dimension plus 0.3 of another rounded dimension: height
        // 1000 with 50 and 100 gives 1000 - (50 + 30) = 920.
        if (havaStatusbar) {
            visibleHeight = (int) (visibleHeight - (ResourceHelper.getDimension(com.android.browserirob.R.dimen.ez)
                    + Math.round(ResourceHelper.getDimension(com.android.browserirob.R.dimen.hi)) * 0.3));
        }
        return visibleHeight;
    }

    /**
     * Registers for push messages at once but attaches the market listener only after 10 s. Link
     * errors from the market interface are swallowed, so a missing market component leaves the
     * page working.
     */
    void registerMarketListener() {
        BrowserEngine.getInstance().getPushDispatcher().addListener(this);
        RoutineDaemon2.getInstance().postDelayed(new Runnable() {
            public void run() {
                try {
                    IQQMarketInterface iqqmi = QQMarketManager.getInstance().getMarketInterface();
                    if (iqqmi != null) {
                        iqqmi.addSoftUpdateListener(HomeWorkspace.this.marketListener);
                    }
                } catch (NoSuchMethodError e) {
                } catch (NoClassDefFoundError e2) {
                }
            }
        }, 10000L);
    }

    @Override
    public void onShow() {
        super.onShow();
        this.requestRefresh();
        if (this.isHeaderShown()) {
            this.headerView.setResumed(true, 0);
        }
        // Realigns the scroll to the current page's width: page 2 on a 720-pixel-wide view scrolls
        // to 1440.
        int scrollX = this.getCurrentPage() * this.getWidth();
        if (this.getScrollX() != scrollX) {
            this.scrollTo(scrollX, this.getScrollY());
            this.invalidate();
        }
    }

    /**
     * Cancels touch, long press and edit mode so none of them carries over while hidden. Then
     * pauses the header and clears card highlights.
     */
    @Override
    public void onHide() {
        super.onHide();
        this.resetTouchState();
        this.cancelLongPress();
        if (this.isEditing()) {
            this.exitEditMode();
        }
        if (this.headerView != null) {
            this.headerView.setResumed(false, 0);
        }
        this.resumeItemAnimations();
    }

    /**
     * Each highlighted card is un-highlighted 1 s later by its own posted runnable.
     */
    void resumeItemAnimations() {
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null || items.size() < 1) {
            return;
        }
        for (FastLinkCard card : items) {
            if (card.isHighlighted()) {
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        card.setHighlighted(false);
                        card.onStateChanged();
                    }
                }, 1000L);
                continue;
            }
        }
    }

    /**
     * Before cards exist, reports the pager count plus the extra slot, matching what ensurePages
     * will create.
     */
    @Override
    int computeItemCount() {
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null && this.pageData != null) {
            return this.pageData.getCount() + 1;
        }
        return super.computeItemCount();
    }

    /**
     * Full reload around the current page. That page becomes initialPage so loadPages centres on
     * it. The cards are rebuilt, all three loads start (flag 7 cancels running ones), and a retry
     * is scheduled.
     */
    void reloadPages() {
        this.pageData.updatePageIndex();
        int currentPage = this.getCurrentPage();
        this.initialPage = currentPage;
        this.ensurePages();
        this.layoutItems();
        this.loadPages(7);
        this.scheduleRetry();
    }

    /**
     * Loaders for the current, next and previous page; cancelPageLoads cancels and clears them.
     */
    private PageLoader currLoader = null;
    private PageLoader nextLoader = null;
    private PageLoader prevLoader = null;

    /**
     * Runs once all three load flags are in. Clearing loadCallback makes the next loadPages build
     * a fresh callback with no flags set. From here on, dataLoaded lets onScrollTarget snap at
     * once.
     */
    void onLoadFinished() {
        this.loadCallback = null;
        this.restoreTitles();
        this.postMarketCount(BrowserEngine.getInstance().getSoftUpdateManager().getUpdateCount());
        this.reloadPushItems();
        this.schedulePreload();
        this.dataLoaded = true;
        this.releaseIconCache();
        if (this.pageData != null) {
            this.pageData.setDataReady(false);
        }
    }

    public void cancelPageLoads() {
        // Dropping loadCallback gives the next loadPages a new callback, so flags set during a
        // cancelled round do not count toward the next one.
        this.loadCallback = null;
        if (this.currLoader != null) {
            this.currLoader.cancel();
            this.currLoader = null;
        }
        if (this.prevLoader != null) {
            this.prevLoader.cancel();
            this.prevLoader = null;
        }
        if (this.nextLoader != null) {
            this.nextLoader.cancel();
            this.nextLoader = null;
        }
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Resets the press state of the card last clicked, then lays out and refreshes the cards.
        // The header is resumed only when page 0 is showing.
        if (this.pressedItem != null) {
            this.pressedItem.resetState();
        }
        this.refreshLayout();
        this.refreshCardStates();
        if (this.headerView != null) {
            this.headerView.notifyItemsShown();
        }
        if (this.isHeaderShown()) {
            this.headerView.setResumed(true, 2);
        }
    }

    public void onDeactivate() {
        // Leaving edit mode first keeps an open drag from outliving the page. The header is paused
        // only if it is on screen.
        if (this.isEditing()) {
            this.exitEditMode();
        }
        if (this.isHeaderShown()) {
            this.headerView.setResumed(false, 2);
        }
        if (this.headerView != null) {
            this.headerView.notifyItems();
        }
    }

    public void pauseHeader() {
        if (this.headerView != null) {
            this.headerView.resetItems();
        }
    }

    public void showHeader() {
        if (this.getCurrentPage() == 0 && this.headerView != null) {
            this.headerView.refreshVisibleItems();
        }
    }

    public Handler getMessageHandler() {
        return this.handler;
    }

    /**
     * Returns the first card whose item url equals key; empty keys and cards without items never
     * match.
     */
    public FastLinkCard findItemByKey(String key) {
        FastLinkCard result = null;
        if (!StringUtils.isEmpty(key)) {
            ArrayList<FastLinkCard> items = this.getCardList();
            if (items == null) {
                return null;
            }
            for (FastLinkCard flItem : items) {
                AccountInfo2 item = flItem.recyclePressShadow();
                String key2 = item != null ? item.url : null;
                if (key.equals(key2)) {
                    result = flItem;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds pageCount empty cards with origin states 0 to pageCount - 1. Returns null, not an
     * empty list, when pageCount is below 1.
     */
    @Override
    protected ArrayList<FastLinkCard> createCards(Context context, int pageCount) {
        ArrayList<FastLinkCard> items = null;
        if (pageCount >= 1) {
            items = new ArrayList<FastLinkCard>();
            for (int i = 0; i < pageCount; i++) {
                FastLinkCard item = this.createCard();
                item.setItem((AccountInfo2) null, false, false);
                item.setOriginState(i);
                items.add(i, item);
            }
        }
        return items;
    }

    /**
     * Skips items whose id already has a card and items in one fixed group. The last card is
     * reused when it has an overlay; otherwise a card is appended. In both cases another empty
     * card is then appended, so an extra slot stays at the end.
     */
    void placeNewItem(AccountInfo2 item) {
        if (item != null && this.findItemById(item.getId()) == null && item.groupId != 837840911) {
            FastLinkCard newItem = null;
            ArrayList<FastLinkCard> items = this.getCardList();
            if (items != null && items.size() > 0) {
                newItem = items.get(items.size() - 1);
            }
            if (newItem == null || !newItem.hasOverlay()) {
                newItem = this.appendNewItem();
            }
            newItem.setAddMode(false);
            newItem.setItem(item, true, true);
            this.appendNewItem();
            this.attachAllItemsInternal();
            this.refreshLayout();
        }
    }

    /**
     * Posting instead of calling lets refreshAll return before the cards are rebuilt, and the
     * remove keeps only one reload queued.
     */
    public void scheduleRefresh() {
        this.handler.removeCallbacks(this.reloadTask);
        this.handler.post(this.reloadTask);
    }

    /**
     * Negative counts are dropped. The count reaches updateMarketEntry on the UI thread through
     * message 20.
     */
    void postMarketCount(int count) {
        if (count >= 0) {
            Message msg = this.handler.obtainMessage();
            msg.what = 20;
            msg.arg1 = count;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Clears FastLinkCard's static cache only when no card reports itself as new.
     */
    void showEmptyHint() {
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null || items.size() < 1) {
            return;
        }
        boolean isEmpty = true;
        for (FastLinkCard item : items) {
            if (item != null && item.isNew()) {
                isEmpty = false;
                break;
            }
        }
        if (isEmpty) {
            FastLinkCard.clearStaticCache();
        }
    }

    /**
     * Deselects the old card and selects the new one, each only if its index lies within cards; -1
     * clears focus.
     */
    @Override
    public void setFocusedIndex(int index) {
        if (this.cards != null && this.cards.size() > this.focusedIndex && this.focusedIndex >= 0) {
            FastLinkCard focused = this.cards.get(this.focusedIndex);
            focused.setSelected(false);
        }
        this.focusedIndex = index;
        if (this.cards != null && this.cards.size() > index && index >= 0) {
            FastLinkCard target = this.cards.get(index);
            target.setSelected(true);
        }
        this.invalidate();
    }

    @Override
    protected void onPagesChanged() {
        super.onPagesChanged();
    }

    public void refreshHeader() {
        if (this.headerView != null) {
            this.headerView.requestRefresh();
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        // Masks are reloaded after the base skin switch so they use the new theme's resources.
        this.loadThemeMasks();
        if (this.headerView != null) {
            this.headerView.switchSkin();
        }
        this.postInvalidate();
    }

    @Override
    public void exitEditMode() {
        super.exitEditMode();
        // Brings the toolbar back after edit mode: shown again if it is showing and attached,
        // otherwise asked to lay out again. Any exception from dismissing the drag dialog is
        // ignored, and the reference is dropped either way.
        BrowserToolbar toolbar = BrowserEngine.getInstance().getToolbar();
        if (toolbar != null) {
            if (toolbar.isShowing() && toolbar.getParent() != null) {
                toolbar.show();
            } else {
                toolbar.requestLayout();
            }
        }
        if (this.loadingDialog != null) {
            try {
                this.loadingDialog.dismiss();
            } catch (Exception e) {
            }
            this.loadingDialog = null;
        }
    }

    /**
     * Old and new item of one change, carried by message 7.
     */
    static class ItemPair {
        public AccountInfo2 oldItem;
        public AccountInfo2 newItem;
    }

    /**
     * Item and label carried by message 18.
     */
    class ItemTextUpdate {
        AccountInfo2 item;
        String text;

        public ItemTextUpdate(AccountInfo2 a, String b) {
            this.item = a;
            this.text = b;
        }
    }

    /**
     * Bound to the main looper, so every case below runs on the UI thread. Each what code calls
     * one workspace method. Payloads are checked with instanceof, so a message whose obj is of
     * another type or null does nothing.
     */
    class MessageHandler extends Handler {
        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            AccountInfo2 item;
            String label;
            switch (message.what) {
                case 2:
                    HomeWorkspace.this.onTick();
                    break;
                case 3:
                    if (message.obj instanceof FastLinkCard) {
                        FastLinkCard item2 = (FastLinkCard) message.obj;
                        HomeWorkspace.this.onItemSelected(item2);
                    }
                    break;
                case 6:
                    if (message.obj instanceof AccountInfo2) {
                        HomeWorkspace.this.placeNewItem((AccountInfo2) message.obj);
                    }
                    break;
                case 7:
                    if (message.obj instanceof ItemPair) {
                        ItemPair data2 = (ItemPair) message.obj;
                        HomeWorkspace.this.applyItemPair(data2);
                    }
                    break;
                case 8:
                    if (message.obj instanceof AccountInfo2) {
                        item = (AccountInfo2) message.obj;
                        HomeWorkspace.this.onItemRefreshed(item);
                    }
                    break;
                case 9:
                    if (message.obj instanceof AccountInfo2) {
                        HomeWorkspace.this.applyItemIcon((AccountInfo2) message.obj, message.arg1);
                    }
                    break;
                case 10:
                    if (message.obj instanceof AccountInfo2) {
                        item = (AccountInfo2) message.obj;
                        HomeWorkspace.this.scheduleItemUpdate(item);
                    }
                    break;
                case 14:
                    HomeWorkspace.this.flushActions();
                    break;
                case 15:
                    if (message.obj instanceof AccountInfo2) {
                        item = (AccountInfo2) message.obj;
                        HomeWorkspace.this.onItemLoaded(item);
                    }
                    break;
                case 16:
                    if (message.obj instanceof AccountInfo2) {
                        item = (AccountInfo2) message.obj;
                        HomeWorkspace.this.onItemUpdated(item);
                    }
                    break;
                case 17:
                    if (message.obj instanceof AccountInfo2) {
                        item = (AccountInfo2) message.obj;
                        HomeWorkspace.this.onItemRemoved(item);
                    }
                    break;
                case 18:
                    if (message.obj instanceof ItemTextUpdate) {
                        item = ((ItemTextUpdate) message.obj).item;
                        label = ((ItemTextUpdate) message.obj).text;
                        HomeWorkspace.this.setItemTitle(item, label);
                    }
                    break;
                case 19:
                    HomeWorkspace.this.refreshHeader();
                    break;
                case 20:
                    HomeWorkspace.this.updateMarketEntry(message.arg1);
                    break;
                case 21:
                    if (message.obj instanceof PushMessage) {
                        PushMessage pushMessage = (PushMessage) message.obj;
                        HomeWorkspace.this.applyPushMessage(pushMessage);
                    }
                    break;
                case 24:
                    HomeWorkspace.this.scrollToPage(HomeWorkspace.this.getPageCount() - 1);
                    break;
                case 25:
                    if (message.obj instanceof AccountInfo2) {
                        item = (AccountInfo2) message.obj;
                        int index = message.arg1;
                        HomeWorkspace.this.placePendingItem(item, index);
                    }
                    break;
                case 26:
                    HomeWorkspace.this.showEmptyHint();
                    break;
                case 27:
                    if (message.obj instanceof QBViewPager.PageChangeListener) {
                        QBViewPager.PageChangeListener listener = (QBViewPager.PageChangeListener) message.obj;
                        HomeWorkspace.this.removePageListener(listener);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Copies and then clears the queue, so actions added while the write runs start a new batch.
     * The write runs on a minimum-priority thread, keeping database work off the UI thread; an
     * empty queue starts no thread.
     */
    void flushActions() {
        ArrayList<FastLinkInfo> infos = (ArrayList<FastLinkInfo>) this.actionQueue.clone();
        this.actionQueue.clear();
        if (infos != null && infos.size() > 0) {
            boolean hasRemove = false;
            for (FastLinkInfo item : infos) {
                if (item.action == 1) {
                    hasRemove = true;
                    break;
                }
            }
            Thread job = new Thread("write-fastlink-action-to-db") {
                public void run() {
                    BrowserEngine.getInstance().getSnapshotManager().saveActions(infos);
                }
            };
            job.setPriority(1);
            job.start();
        }
    }

    /**
     * Acts only when the current tab shows the home page with a non-zero navigation state. It
     * hides the toolbar on phones and shows the drag dialog, creating it on first use from the
     * current activity. It also vibrates and adds window flag 256, which onDragFinished removes.
     */
    @Override
    public void onResume() {
        BrowserTab tab = BrowserEngine.getInstance().getWindowManager().getCurrentTab();
        if (tab == null || tab.getPage() == null || !tab.getPage().isHomePage() || tab.getNavigationState() == 0) {
            return;
        }
        super.onResume();
        BrowserToolbar toolbar = BrowserEngine.getInstance().getToolbar();
        if (toolbar != null && toolbar.isShowing() && toolbar.getParent() != null) {
            if (!DeviceUtils2.isTablet()) {
                toolbar.hide();
            }
        }

        if (this.loadingDialog == null) {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null) {
                this.loadingDialog = new SendToDesktopDialog(activity);
            }
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.show();
        }
        long[] pattern = {10, 20};
        DeviceUtils2.vibrate(pattern, true);
        BrowserEngine.getInstance().getWindowFlagManager().addWindowFlag(null, 256);
    }

    public void requestRefresh() {

        // Removing before sending collapses repeated requests into one pending header refresh.
        this.handler.removeMessages(19);
        this.handler.sendEmptyMessage(19);
    }

    /**
     * Wraps past the last page back to page 0: with 3 pages, page 2 goes to 0.
     */
    public void scrollToNextPage() {
        int count = this.getPageCount();
        int pageTo = this.getCurrentPage() + 1;
        if (pageTo >= count) {
            pageTo = 0;
        }
        this.scrollToPage(pageTo);
    }

    public void pauseLoading() {
        if (this.getCurrentPage() == 0 && this.headerView != null) {
            this.headerView.resetItems();
        }
    }

    /**
     * Saves the grid snapshot and the header state, and resets the header items only if the header
     * is on screen.
     */
    public void onHeaderPause() {
        this.syncTitleToStore();
        if (this.headerView != null) {
            this.headerView.saveState();
            if (this.getCurrentPage() == 0) {
                this.headerView.resetItems();
            }
        }
    }

    @Override
    public void onOrientationChanged(Activity act, int type) {

        // Masks are dropped and reloaded, so turning to portrait leaves none and turning to
        // landscape loads them.
        this.bottomMask = null;
        this.topMask = null;
        this.loadThemeMasks();
        this.postInvalidate();
    }

    /**
     * pageData must exist before ensurePages reads its count. Starting on page 0 builds the header
     * now and leaves the cards to ensureLoaded; any other start builds the cards now and the
     * header later. The page count is then grown to include the start page, and restored marks a
     * start past the header.
     */
    void initView(Context context) {
        BrowserEngine.getInstance().getRotateScreenManager().addListener(this);
        this.setFocusable(false);
        this.setBackgroundDrawable(null);
        this.loadThemeMasks();
        this.initialPage = BrowserEngine.getInstance().getSettings().getHomePageIndex();
        System.currentTimeMillis();
        this.pageListeners = new PageChangeDispatcher();
        this.setPageChangeListener(this.pageListeners);
        this.pageData = new FastLinkPager();
        System.currentTimeMillis();
        this.registerListeners();
        if (this.initialPage == 0) {
            System.currentTimeMillis();
            CardList headerView = new CardList(context);
            this.addViewWithParams(headerView);
            headerView.ensureInitialized();
            this.headerView = headerView;
        } else {
            this.ensurePages();
        }
        System.currentTimeMillis();
        Runnable task = new Runnable() {
            public void run() {
                HomeWorkspace.this.registerMarketListener();
            }
        };
        try {
            RoutineDaemon2.getInstance().postDelayed(task, 1000L);
        } catch (Exception e) {
        }
        if (this.getPageCount() - 1 < this.initialPage) {
            this.ensurePageCount(this.initialPage + 1);
        }
        if (this.initialPage > 0) {
            this.restored = true;
        }
    }

    /**
     * Replaces layout params of any other type with QBViewPager params, copying only width and
     * height. Views without params are added unchanged.
     */
    public void addViewWithParams(View view) {
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null && !(lp instanceof QBViewPager.LayoutParams)) {
                QBViewPager.LayoutParams qbLp = new QBViewPager.LayoutParams();
                qbLp.height = lp.height;
                qbLp.width = lp.width;
                view.setLayoutParams(qbLp);
            }
            this.addView(view);
        }
    }

    @Override
    public void onItemAdded(AccountInfo2 item) {
        // Items of type 2 are ignored; others are placed on the UI thread through message 6.
        if (item != null && item.type != 2) {
            Message msg = this.handler.obtainMessage();
            msg.what = 6;
            msg.obj = item;
            this.handler.sendMessage(msg);
            return;
        }
    }

    /**
     * pageIndex comes from sendPendingItem as a card index and must lie within 0..getCount() - 1;
     * items already present are skipped. The item goes into the placeholder card if one exists,
     * with a new extra slot appended, or else into a newly appended card. It is then picked up as
     * a drag in edit mode and hidden while the grid scrolls to it. A bounce plays after 200 ms,
     * and a FastLinkListener is told after 1500 ms.
     */
    void placePendingItem(AccountInfo2 item, int pageIndex) {
        if (item != null && this.findItemById(item.getId()) == null && pageIndex >= 0 && pageIndex <= this.getCount() - 1) {
            FastLinkCard dummyItem = null;
            if (this.placeholderCard != null) {
                dummyItem = this.placeholderCard;
                dummyItem.reset();
                this.appendNewItem();
                this.attachAllItemsInternal();
            } else {
                dummyItem = this.appendNewItem();
            }
            dummyItem.setItem(item, true, true);
            this.layoutItems();
            this.startDrag(dummyItem);
            this.enterEditMode();
            dummyItem.resetState();
            dummyItem.setVisible(false);
            this.scrollToItem(pageIndex);
            final FastLinkCard target = dummyItem;
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    target.playBounceAnimation();
                }
            }, 200L);
            if (item.listener instanceof FastLinkCard.FastLinkListener) {
                final FastLinkCard.FastLinkListener listener = (FastLinkCard.FastLinkListener) item.listener;
                this.handler.postDelayed(new Runnable() {
                    public void run() {
                        HomeWorkspace.this.dispatchStateEvent(128);
                        listener.onCardChanged(target);
                    }
                }, 1500L);
            }
        }
    }

    @Override
    public void onIconLoaded(AccountInfo2 item, Bitmap bitmap, int source) {
        if (item != null && item.type != 2) {
            Message msg = this.handler.obtainMessage();
            msg.obj = item;
            // The icon source travels in arg1, and applyItemIcon uses it as a fallback card id.
            msg.arg1 = source;
            msg.what = 9;
            this.handler.sendMessage(msg);
            return;
        }
    }

    @Override
    public void onItemChanged(AccountInfo2 oldItem, AccountInfo2 newItem) {
        // Only the old item is checked. A null newItem is allowed and makes applyItemPair reapply
        // the old item.
        if (oldItem != null && oldItem.type != 2) {
            ItemPair pair = new ItemPair();
            pair.oldItem = oldItem;
            pair.newItem = newItem;
            Message msg = this.handler.obtainMessage();
            msg.what = 7;
            msg.obj = pair;
            this.handler.sendMessage(msg);
            return;
        }
    }

    @Override
    public void onItemTextChanged(AccountInfo2 item, String text) {
        if (item != null && item.type != 2) {
            ItemTextUpdate data = new ItemTextUpdate(item, text);
            Message msg = this.handler.obtainMessage();
            msg.what = 18;
            msg.obj = data;
            this.handler.sendMessage(msg);
            return;
        }
    }

    // Queues an action unless an equal one is already waiting.
    void enqueueAction(FastLinkInfo info) {
        if (this.actionQueue == null) {
            return;
        }
        // Two removals (action 1) for the same item id count as equal even when isSameAs would not
        // match them. Any match discards the new action.
        for (FastLinkInfo linkInfo : this.actionQueue) {
            if (info.action == 1 && linkInfo.action == 1 && info.getItemId() == linkInfo.getItemId()) {
                return;
            }
            if (info.isSameAs(linkInfo)) {
                return;
            }
        }
        this.actionQueue.add(info);
    }

    @Override
    protected void onCardMoved(FastLinkCard item, int fromIndex, int toIndex) {
        super.onCardMoved(item, fromIndex, toIndex);
        // Records a move only when the index really changed and the card has an id and an item and
        // is not removed. persisted false marks the action as not yet written.
        if (fromIndex != toIndex && item != null && item.advanceKeyframe() != -1
                && item.recyclePressShadow() != null && !item.isRemoved()) {
            FastLinkInfo info = new FastLinkInfo();
            info.action = 1048577;
            info.item = item.recyclePressShadow();
            info.toIndex = toIndex;
            info.persisted = false;
            this.enqueueAction(info);
        }
    }

    @Override
    public void onItemBitmapLoaded(FastLinkItem holder, Bitmap newBmp) {
        super.onItemBitmapLoaded(holder, newBmp);
    }

    /**
     * Uses newItem when present, else reapplies oldItem. With no newItem, the card is left alone
     * when contents match, it already has an icon or the update has none, the type is not -1, and
     * the update times agree. Redraws only if the card is on the current page.
     */
    void applyItemPair(ItemPair data) {
        AccountInfo2 oldItem = data.oldItem;
        AccountInfo2 newItem = data.newItem;
        FastLinkCard card = this.findItemById(oldItem.getId());
        if (card != null) {
            AccountInfo2 updateItem = newItem != null ? newItem : oldItem;
            AccountInfo2 cardItem = card.recyclePressShadow();
            if (cardItem != null && newItem == null && updateItem.contentEquals(cardItem)
                    && (cardItem.icon != null || updateItem.icon == null) && updateItem.type != -1) {
                if (updateItem.updateTime == cardItem.updateTime) {
                    return;
                }
            }
            card.setItem(updateItem, true, false);
            if (this.isItemOnCurrentPage(card)) {
                this.postInvalidate();
            }
        }
    }

    public void postPushMessage(PushMessage pushItem) {
        Message msg = this.handler.obtainMessage();
        msg.what = 21;
        msg.obj = pushItem;
        this.handler.sendMessage(msg);
    }

    /** Goes to the page the user keeps as home (the settings' home page index). */
    public void showHome() {
        int page = BrowserEngine.getInstance().getSettings().getHomePageIndex();
        // Grows the page count first so the target exists: index 3 with 2 pages calls
        // ensurePageCount(4).
        if (this.getPageCount() - 1 < page) {
            this.ensurePageCount(page + 1);
        }
        this.snapToPage(page, true);
    }

    public void addPageListener(QBViewPager.PageChangeListener listener) {
        // The dispatcher ignores a listener that is already registered.
        this.pageListeners.add(listener);
    }

    /**
     * For each message whose app id matches a card, sets the label, marks a push as pending and
     * stores badgeExtra as the card's current url. Redraws once at the end.
     */
    void applyPushMessages(ArrayList<PushMessage> messages) {
        for (PushMessage message : messages) {
            FastLinkCard card = this.findItemById(message.appId);
            if (card != null) {
                card.setLabel(message.text);
                card.markPushPending();
                card.setCurrentUrl(message.badgeExtra);
            }
        }
        this.postInvalidate();
    }

    /**
     * Handles each page change for the workspace first, then forwards the event to the listeners
     * added through addPageListener, in the order they were added.
     */
    private class PageChangeDispatcher implements QBViewPager.PageChangeListener {

        private ArrayList<QBViewPager.PageChangeListener> listeners = new ArrayList<QBViewPager.PageChangeListener>();

        @Override
        public void onPageSelected(int page) {
            // The header resumes only on page 0. Reaching the last page places a waiting item.
            // Focus is cleared, and the view is focusable only off the header page. Moving to a
            // higher page records action 161 and to a lower page 162, compared with lastPage
            // before it is updated.
            if (HomeWorkspace.this.headerView != null) {
                HomeWorkspace.this.headerView.setResumed(page == 0, 1);
            }
            if (page == HomeWorkspace.this.getPageCount() - 1 && HomeWorkspace.this.pendingItem != null) {
                HomeWorkspace.this.tryPlacePendingItem();
            }
            HomeWorkspace.this.setFocusedIndex(-1);
            HomeWorkspace.this.setFocusable(HomeWorkspace.this.getCurrentPage() == 0 ? false : true);
            if (HomeWorkspace.this.lastPage < HomeWorkspace.this.getCurrentPage()) {
                StatCollector.getInstance().recordAction(161);
            } else if (HomeWorkspace.this.lastPage > HomeWorkspace.this.getCurrentPage()) {
                StatCollector.getInstance().recordAction(162);
            }
            int last = HomeWorkspace.this.lastPage;
            HomeWorkspace.this.lastPage = HomeWorkspace.this.getCurrentPage();
            if (last != HomeWorkspace.this.lastPage) {
                HomeWorkspace.this.postInvalidate();
            }
            for (QBViewPager.PageChangeListener listener : this.listeners) {
                listener.onPageSelected(page);
            }
        }

        @Override
        public void onPageScrolled(int page, float offset, int offsetPixels) {
            for (QBViewPager.PageChangeListener listener : this.listeners) {
                listener.onPageScrolled(page, offset, offsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int position, int state) {
            // State 0 means scrolling has stopped, so settledPage and lastPage are taken then.
            if (state == 0) {
                HomeWorkspace.this.settledPage = HomeWorkspace.this.getSettledPage();
                HomeWorkspace.this.lastPage = HomeWorkspace.this.getCurrentPage();
            }
            for (QBViewPager.PageChangeListener listener : this.listeners) {
                listener.onPageScrollStateChanged(position, state);
            }
        }

        public void add(QBViewPager.PageChangeListener listener) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }

        public void remove(QBViewPager.PageChangeListener listener) {
            if (listener != null) {
                this.listeners.remove(listener);
            }
        }
    }

    /**
     * Decodes the payload by content type. Type 0 is an image that replaces the icon in the item,
     * the icon cache and the card. Type 1 is text, decoded with the platform default charset, and
     * stored only when it is non-empty and either differs from the current text or forceUpdate is
     * non-zero. One fixed id also has its cached icon invalidated first. Nothing happens without a
     * card, an item or data.
     */
    void applyPushMessage(PushMessage message) {
        SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
        int itemId = message.appId;
        int contentType = message.contentType;
        byte[] data = message.data;
        int hasMore = message.forceUpdate;
        FastLinkCard item = this.findItemById(itemId);
        AccountInfo2 itemInfo = item != null ? item.recyclePressShadow() : null;
        if (itemInfo != null && data != null) {
            if (itemId == 9505) {
                AccountIconCache.getInstance().invalidate(itemInfo);
            }
            if (contentType == 0) {
                Bitmap bitmap = BitmapDecoder.decode(data);
                if (bitmap != null) {
                    itemInfo.icon = bitmap;
                    AccountIconCache.getInstance().put(itemInfo, bitmap, null);
                    item.setIcon(bitmap, true);
                    this.postInvalidate();
                    snapshotManager.getSyncService().notifyChanged(itemInfo.id);
                }
            } else if (contentType == 1) {
                String text = new String(data);
                if (!StringUtils.isEmpty(text) && (!text.equals(itemInfo.text) || hasMore != 0)) {
                    itemInfo.text = text;
                    snapshotManager.updateItem(itemId, itemInfo.type, itemInfo.title, itemInfo.url,
                            itemInfo.position, itemInfo.groupId, itemInfo.icon, itemInfo.text, itemInfo.packageName,
                            (byte) 0, null, itemInfo.iconUrl, itemInfo.description, itemInfo.flags, itemInfo.updateTime);
                    AccountIconCache.getInstance().refresh(itemInfo, this);
                    snapshotManager.getSyncService().notifyChanged(itemInfo.id);
                }
            }
        }
    }

    public void removePageListener(QBViewPager.PageChangeListener listener) {
        this.pageListeners.remove(listener);
    }

    /**
     * Requires items to fill the inclusive index range targetPage..startIndex exactly (for example
     * 5 items for 20..24) and startIndex to lie within the cards. It then applies them on the next
     * handler turn and redraws when either end is on the current page.
     */
    public void postItemsLoaded(final ArrayList<AccountInfo2> items, final int targetPage, final int startIndex) {
        final ArrayList<FastLinkCard> cards = this.getCardList();
        int itemCount = 0;
        if (items != null) {
            itemCount = items.size();
        }
        if (itemCount < 1 || startIndex < 0 || startIndex >= cards.size() || itemCount != startIndex - targetPage + 1) {
            return;
        }
        this.handler.post(new Runnable() {
            public void run() {
                HomeWorkspace.this.applyLoadedItems(items, targetPage, startIndex);
                if (HomeWorkspace.this.isOnCurrentPage(targetPage) || HomeWorkspace.this.isOnCurrentPage(startIndex)) {
                    HomeWorkspace.this.postInvalidate();
                }
            }
        });
    }

    /**
     * Each run counts toward the limit of two. The header reloads its visible items, and the whole
     * grid is refreshed only if some card still lacks an item.
     */
    void retryLoad() {
        if (this.retryCount < 2) {
            this.retryCount = this.retryCount + 1;
            if (this.headerView != null) {
                this.headerView.reloadVisibleItems();
            }
            if (!this.isAllItemsLoaded()) {
                this.refreshAll();
            }
        }
    }

    @Override
    public void onItemSynced(AccountInfo2 item) {
    }

    @Override
    protected void onSendToDesktop(FastLinkCard item) {
        super.onSendToDesktop(item);
        // Uses the card's own icon, or the cached icon when that is missing or recycled. Once the
        // store reports the item sent, the send bar starts leaving.
        if (item != null && item.recyclePressShadow() != null) {
            SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
            Bitmap icon = item.getIcon();
            if (icon == null || icon.isRecycled()) {
                icon = AccountIconCache.getInstance().getIcon(item.recyclePressShadow());
            }
            snapshotManager.sendToDesktop(item.recyclePressShadow(), icon, new SnapshotManager.SnapshotListener() {
                @Override
                public void onSent(AccountInfo2 dragAccount) {
                    if (HomeWorkspace.this.sendToDesktopBar != null) {
                        HomeWorkspace.this.sendToDesktopBar.startLeaving();
                    }
                }
            });
            StatManager3.getInstance().reportBehaviorOnce("N152");
        }
    }

    @Override
    public void onPush(PushMessage pushItem) {
        // Type 2 rereads all stored push messages; type 3 applies the single message on the UI
        // thread; other types are ignored.
        if (pushItem.type == 2) {
            this.reloadPushItems();
        } else if (pushItem.type == 3) {
            this.postPushMessage(pushItem);
        }
    }

    /**
     * Posting defers the removal until any running dispatch loop ends, since removing from the
     * listener list while it is being iterated would throw ConcurrentModificationException.
     */
    public void postRemovePageListener(QBViewPager.PageChangeListener listener) {
        Message msg = this.handler.obtainMessage(27);
        msg.obj = listener;
        msg.sendToTarget();
    }

    public void resetRetry() {
        this.retryCount = 0;
    }

    @Override
    public void onItemHidden(AccountInfo2 item) {
    }

    /**
     * Converts a card's content position to screen coordinates: position minus scroll plus this
     * view's screen origin, less the status bar height when the window is not fullscreen. Null for
     * a null card.
     */
    int[] getItemLocation(FastLinkCard card) {
        int[] location = null;
        if (card != null) {
            int x = card.getX() - this.getScrollX();
            int y = card.getY() - this.getScrollY();
            location = new int[2];
            this.getLocationOnScreen(location);
            location[0] = x + location[0];
            location[1] += y;
            if (BrowserEngine.getInstance().getWindowFlagManager().isWindowNotFullscreen((Window) null)) {
                location[1] -= BrowserEngine.getInstance().getStatusBarHeight();
            }
        }
        return location;
    }

    @Override
    public void onItemShown(AccountInfo2 item) {
    }

    @Override
    public void layoutItems() {
        // The first call applies initialPage. The first layout with a real size also turns a
        // scroll target saved by onScrollTarget into its page and stores the final page as
        // initialPage. If that page is past the header, it loads the page with flag 1.
        if (!this.initialPageApplied) {
            this.setCurrentPage(this.initialPage);
            this.initialPageApplied = true;
        }
        super.layoutItems();
        if (!this.sizeReady && this.getWidth() > 0 && this.getHeight() > 0) {
            this.sizeReady = true;
            int dstItem = this.getCurrentPage();
            if (this.pendingScrollItem != null && this.pendingScrollItem.position != -1) {
                int dstPage = this.getPageOfIndex(this.pendingScrollItem.position);
                if (dstPage != -1 && dstPage != dstItem) {
                    this.setCurrentPage(dstPage);
                    dstItem = dstPage;
                }
            }
            this.initialPage = dstItem;
            this.pendingScrollItem = null;
            if (dstItem > 0) {
                this.loadPages(1);
            }
        }
    }

    /**
     * Hands the card to onItemSelected 100 ms later through message 3.
     */
    void scheduleItemMessage(FastLinkCard container) {
        Message msg = this.handler.obtainMessage();
        msg.what = 3;
        msg.obj = container;
        this.handler.sendMessageDelayed(msg, 100L);
    }

    public CardList getHeaderView() {
        return this.headerView;
    }

    @Override
    public void onItemMoved(AccountInfo2 item) {
    }

    void onItemSelected(FastLinkCard item) {
    }

    public int[] getItemLocationById(int itemId) {
        FastLinkCard card = this.findItemById(itemId);
        return this.getItemLocation(card);
    }

    public Bitmap getItemBitmap(int itemId) {
        FastLinkCard item = this.findItemById(itemId);
        return item == null ? null : item.renderToBitmap();
    }

    void registerListeners() {
        AccountManager2.getInstanceNoInit().addUserSwitchListener(this);
        SnapshotManager.peekInstance().addListener(this);
    }

    @Override
    public void onItemUpdate(AccountInfo2 item) {
        if (item != null && item.type != 2) {
            Message msg = this.handler.obtainMessage();
            msg.what = 16;
            msg.obj = item;
            this.handler.sendMessage(msg);
            return;
        }
    }

    /**
     * Compares each card's id from advanceKeyframe; ids below 1 never match, and the first match
     * wins.
     */
    public FastLinkCard findItemById(int id) {
        FastLinkCard result = null;
        if (id < 1) {
            return null;
        }
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null) {
            return null;
        }
        for (FastLinkCard item : items) {
            if (item.advanceKeyframe() == id) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * During edit mode the refresh waits: edit mode ends on the next handler turn, and
     * pendingRefresh makes onDragFinished call this method again. Otherwise the reload is queued
     * at once.
     */
    public void refreshAll() {
        this.cancelPageLoads();
        if (this.isEditing()) {
            this.handler.post(new Runnable() {
                public void run() {
                    HomeWorkspace.this.exitEditMode();
                    HomeWorkspace.this.pendingRefresh = true;
                }
            });
        } else {
            this.pendingRefresh = false;
            this.scheduleRefresh();
        }
    }

    public void addPendingItem(AccountInfo2 item) {
        this.pendingItem = item;
        // When another window is in front, the app switches to home; otherwise placement starts
        // now.
        if (!BrowserEngine.getInstance().getWindowManager().getCurrentWindow().isHomePage()) {
            BrowserEngine.getInstance().switchToHome((byte) 0);
        } else {
            this.tryPlacePendingItem();
        }
    }

    FastLinkCard getItemAt(int index) {
        FastLinkCard item = null;
        if (index < 0) {
            return null;
        }
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null) {
            return null;
        }
        if (index < items.size()) {
            item = items.get(index);
        }
        return item;
    }

    @Override
    protected void onDragFinished() {
        super.onDragFinished();
        // A refresh deferred by refreshAll runs now. Queued actions are flushed 50 ms later
        // through message 14, and the window flag added in onResume is removed.
        if (!this.isEditing() && this.pendingRefresh) {
            this.pendingRefresh = false;
            this.refreshAll();
        }
        this.handler.sendEmptyMessageDelayed(14, 50L);
        BrowserEngine.getInstance().getWindowFlagManager().removeWindowFlag(null, 256);
    }

    /**
     * Starts icon loading for cards from startIndex to endIndex, clipping endIndex to the last
     * card. A negative start or an end below the start does nothing.
     */
    void attachItemsInRange(int startIndex, int endIndex) {
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items != null && items.size() >= 1) {
            if (startIndex < 0 || endIndex < startIndex) {
                return;
            }
            int maxCount = items.size();
            if (endIndex > maxCount - 1) {
                endIndex = maxCount - 1;
            }

            for (int index = startIndex; index <= endIndex; index++) {
                FastLinkCard item = items.get(index);
                if (item != null) {
                    item.loadIcon(this);
                }
            }
        }
    }

    @Override
    protected void onCardAttached(int index, FastLinkCard item) {
        super.onCardAttached(index, item);
        // Keeps the market badge current whenever the card with this fixed id is attached.
        if (item != null && item.advanceKeyframe() == 9206) {
            int updateCount = BrowserEngine.getInstance().getSoftUpdateManager().getUpdateCount();
            this.updateMarketEntry(updateCount);
        }
    }

    /**
     * Replaces any queued reload, so only the latest delay applies.
     */
    public void scheduleReload(long delay) {
        this.handler.removeCallbacks(this.reloadTask);
        this.handler.postDelayed(this.reloadTask, delay);
    }

    @Override
    protected void onCardDeleted(FastLinkCard item) {
        // The removal is queued before the base deletion runs; enqueueAction drops it if a removal
        // for the same item is already waiting.
        if (item == null) {
            return;
        }
        FastLinkInfo info = new FastLinkInfo();
        info.action = 1;
        info.item = item.recyclePressShadow();
        this.enqueueAction(info);
        super.onCardDeleted(item);
    }

    /**
     * Turns a swap into a queued action. A removed drag card gives a removal. Otherwise it is
     * action 6 when moving forward (pendingIndex < dragIndex) and 5 when moving back. If the last
     * queued action is for the same item, that action gets the new direction and target instead of
     * a new entry, so one drag across several cards leaves one action.
     */
    @Override
    protected void onCardSwapped(int pendingIndex, int dragIndex) {
        super.onCardSwapped(pendingIndex, dragIndex);
        if (pendingIndex == dragIndex || pendingIndex == -1 || dragIndex == -1) {
            return;
        }
        FastLinkCard dragItem = this.getItemAt(pendingIndex);
        if (dragItem == null) {
            return;
        }
        int actionCount = this.actionQueue.size();
        FastLinkInfo lastAction = null;
        if (actionCount > 0) {
            lastAction = this.actionQueue.get(actionCount - 1);
        }
        if (dragItem.isRemoved()) {
            FastLinkInfo info = new FastLinkInfo();
            info.action = 1;
            info.item = dragItem.recyclePressShadow();
            this.enqueueAction(info);
            return;
        }
        FastLinkCard pendingItem = this.getItemAt(dragIndex);
        if (pendingItem == null) {
            return;
        }
        int action = pendingIndex < dragIndex ? 6 : 5;
        int itemId = dragItem.advanceKeyframe();
        if (lastAction != null && lastAction.getItemId() == itemId) {
            lastAction.action = action;
            lastAction.target = pendingItem.recyclePressShadow();
        } else {
            FastLinkInfo info = new FastLinkInfo();
            info.action = action;
            info.item = dragItem.recyclePressShadow();
            info.target = pendingItem.recyclePressShadow();
            info.fromIndex = pendingIndex;
            info.toIndex = dragIndex;
            this.enqueueAction(info);
        }
    }

    @Override
    public void onItemDeleted(AccountInfo2 item) {
        // Reloads 50 ms later, and only when a card shows the deleted item.
        if (item != null && this.findItemById(item.id) != null) {
            this.scheduleReload(50L);
        }
    }

    /**
     * Finds the card by item id, else by fallbackId. An item of type -1 whose fallback id has no
     * card is copied under that id and set on the card. The bitmap read before the copy goes back
     * on the item and onto the card, and the view redraws only if the card is on the current page.
     */
    void applyItemIcon(AccountInfo2 item, int fallbackId) {
        if (item == null) {
            return;
        }
        FastLinkCard card = this.findItemById(item.getId());
        if (card == null && fallbackId > 0) {
            card = this.findItemById(fallbackId);
        }
        if (card != null) {
            Bitmap oldBmp = item.icon;
            if (item.type == -1 && fallbackId > 0
                    && this.findItemById(fallbackId) == null) {
                item = item.copy();
                item.id = fallbackId;
                card.setItem(item, false, false);
            }
            item.icon = oldBmp;
            card.setNeedsRefresh(false);
            boolean needRefresh = this.isItemOnCurrentPage(card);
            card.setIcon(oldBmp, needRefresh);
            if (needRefresh) {
                this.postInvalidate();
            }
        }
    }

    /**
     * The override is recorded even without a matching card. A label is applied only when it
     * differs and either badges are allowed for the item or title is null, which clears the label.
     */
    public void setItemTitle(AccountInfo2 item, String title) {
        if (this.titleOverrides == null) {
            this.titleOverrides = new HashMap<Integer, String>();
        }
        this.titleOverrides.put(item.id, title);
        FastLinkCard card = this.findItemById(item.getId());
        if (card != null && !StringUtils.isStringEqual(card.getLabel(), title)
                && (PushManager.getInstance().isBadgeAllowed(item.getId()) || title == null)) {
            card.setLabel(title);
            this.postInvalidate();
        }
    }

    /**
     * Treats targetPage..startIndex as an inclusive index range that items must fill exactly. Each
     * item whose stored position differs from its index is moved; the batch opens on the first
     * move and closes at the end. Example: for range 20..24, the item at list slot 2 should have
     * position 22.
     */
    void applyItemPositions(ArrayList<AccountInfo2> items, int targetPage, int startIndex) {
        if (items == null || items.size() < 1) {
            return;
        }
        if (targetPage < 0 || startIndex < targetPage) {
            return;
        }
        if (items.size() != startIndex - targetPage + 1) {
            return;
        }
        boolean synced = false;
        for (int i = targetPage; i <= startIndex; i++) {
            AccountInfo2 item = items.get(i - targetPage);
            if (item != null && item.position != i) {
                SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
                if (!synced) {
                    snapshotManager.beginBatch();
                    synced = true;
                }
                snapshotManager.moveItem(item, i);
            }
        }
        if (synced) {
            SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
            snapshotManager.endBatch();
        }
    }

    /**
     * Uses the same 1-based page mapping as getPageOfIndex; with no page size it returns false.
     */
    boolean isOnCurrentPage(int index) {
        int pageSize = this.getPageSize();
        if (pageSize == 0) {
            return false;
        }
        int itemPage = index / pageSize + 1;
        boolean result = itemPage == this.getCurrentPage();
        return result;
    }

    boolean isItemOnCurrentPage(FastLinkCard item) {
        return item != null ? this.isOnCurrentPage(item.getState()) : false;
    }

    /**
     * Only type 1 items are compared, by package name.
     */
    public FastLinkCard findItemByIdentifier(String info) {
        if (StringUtils.isEmpty(info)) {
            return null;
        }
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null || items.size() < 1) {
            return null;
        }
        for (FastLinkCard item : items) {
            AccountInfo2 item1 = item.recyclePressShadow();
            if (item1 != null && item1.type == 1 && info.equals(item1.packageName)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Builds the cards and header if missing. It loads all three pages when the start page is the
     * header, or flag 6 (previous and next) otherwise, since layoutItems loads the current card
     * page once the view has a size. Retries are then scheduled, and off the header page the
     * header initializes later.
     */
    public void ensureLoaded() {
        if (this.loadScheduled) {
            return;
        }
        this.loadScheduled = true;
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null) {
            this.ensurePages();
            this.updateLayout(false);
        }
        if (this.headerView == null) {
            CardList headerView = new CardList(this.getContext());
            this.addViewWithParams(headerView);
            this.headerView = headerView;
        }
        boolean headerFirst = this.initialPage == 0;
        this.loadPages(headerFirst ? 7 : 6);
        this.scheduleRetry();
        if (!headerFirst && this.headerView != null) {
            this.headerView.initializeDelayed();
        }
    }

    /**
     * pageIndex is a 0-based card page: page 1 with 20 per page covers indices 20..39.
     */
    void ensurePageLoaded(int pageIndex) {
        int pageSize = this.getPageSize();
        int start = pageIndex * pageSize;
        int end = start + pageSize - 1;
        attachItemsInRange(start, end);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            this.focusHandled = moveFocus(direction);
        }
    }

    /**
     * With no focused card, picks the first or last focusable card depending on the key. Otherwise
     * focus moves, and if it cannot move while the direction is 33 or 130, focus is cleared. A
     * false return lets focus leave the view.
     */
    public boolean moveFocus(int direction) {
        if (focusedIndex == -1) {
            if (isNotPagingKey(direction)) {
                this.setFocusedIndex(this.getFirstFocusableIndex());
            } else {
                this.setFocusedIndex(this.getLastFocusableIndex());
            }
            return true;
        }

        int nextIndex = this.findNextFocusIndex(direction, this.focusedIndex);
        if (nextIndex != this.focusedIndex) {
            this.setFocusedIndex(nextIndex);
            return true;
        }

        if (direction == 33 || direction == 130) {
            this.setFocusedIndex(-1);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Enter and centre keys clear the keyboard-focused card and consume the event.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                this.releaseFocus();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // Flag 1 loads the current page, 2 the previous one and 4 the next one.
    void loadPages(int pageFlags) {
        System.currentTimeMillis();
        // initialPage counts the header as page 0, so 1 is subtracted to get a 0-based card page;
        // the header gives -1.
        int currentPageIndex = this.initialPage - 1;
        if (currentPageIndex < -1) {
            currentPageIndex = -1;
        }
        // Flag 7 restarts all loads, so running loaders are cancelled first.
        if (pageFlags == 7) {
            this.cancelPageLoads();
        }
        if (this.loadCallback == null) {
            this.loadCallback = new PageLoadCallback();
        }
        if ((pageFlags & 1) == 1) {
            boolean shouldAnimate = currentPageIndex < 0;
            this.currLoader = this.loadCurrentPage(currentPageIndex, this.loadCallback, shouldAnimate);
        }
        if ((pageFlags & 2) == 2) {
            this.prevLoader = this.loadPreviousPage(currentPageIndex, this.loadCallback);
        }
        if ((pageFlags & 4) == 4) {
            this.nextLoader = this.loadNextPage(currentPageIndex, this.loadCallback);
        }
    }

    /**
     * Marks the text as changed. Cards that are caching or pending keep their progress; others
     * have it stopped and hidden.
     */
    void onItemLoaded(AccountInfo2 item) {
        FastLinkCard target = this.findItemById(item.getId());
        if (target == null) {
            return;
        }
        target.setTextChanged(true);
        if (target.isCacheEnabled() || target.isPending()) {
            return;
        }
        target.stopProgress();
        target.setProgressVisible(false);
        target.setProgress(0);
        this.postInvalidate();
        this.onItemsChanged();
    }

    /**
     * Collects flags 1, 2 and 4 as each load reports, and posts onLoadFinished once all are set
     * (7). Cache hits do not count. Flags are never reset, so each load round needs a new
     * callback.
     */
    class PageLoadCallback implements FastLinkPager.PageCallback {
        int pendingFlags = 0;

        @Override
        public void onLoadFailed(int pageIndex, int position, int index) {
        }

        @Override
        public void onPageChanged(int pendingFlag, boolean loadedFromCache) {
            if (loadedFromCache) {
                return;
            }
            this.pendingFlags |= pendingFlag;
            if ((this.pendingFlags & 7) == 7) {
                HomeWorkspace.this.handler.post(new Runnable() {
                    public void run() {
                        HomeWorkspace.this.onLoadFinished();
                    }
                });
            }
        }

        @Override
        public void onPageLoaded(ArrayList<AccountInfo2> items, int pageIndex, int startIndex, boolean animate) {
            // Positions are synced first. animate defers applying the items to the handler;
            // otherwise they are applied immediately.
            HomeWorkspace.this.applyItemPositions(items, pageIndex, startIndex);
            if (animate) {
                HomeWorkspace.this.postItemsLoaded(items, pageIndex, startIndex);
            } else {
                HomeWorkspace.this.applyLoadedItems(items, pageIndex, startIndex);
                if (HomeWorkspace.this.isOnCurrentPage(pageIndex) || HomeWorkspace.this.isOnCurrentPage(startIndex)) {
                    HomeWorkspace.this.postInvalidate();
                }
            }
        }
    }

    /**
     * Masks are drawn over the children and shifted by scrollX so they stay fixed on screen while
     * pages scroll. The bottom mask covers its intrinsic height above the bottom edge.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.bottomMask != null) {
            int scrollX = this.getScrollX();
            canvas.save();
            canvas.translate(scrollX, 0.0F);
            this.bottomMask.setBounds(0, this.getHeight() - this.bottomMask.getIntrinsicHeight(),
                    this.getWidth(), this.getHeight());
            this.bottomMask.draw(canvas);
            canvas.restore();
        }
        if (this.topMask != null) {
            int scrollX = this.getScrollX();
            canvas.save();
            canvas.translate(scrollX, 0.0F);
            this.topMask.setBounds(0, 0, this.getWidth(), this.topMask.getIntrinsicHeight());
            this.topMask.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The header is not drawn during edit mode; returning true skips it.
        if (this.isEditing() && child == this.headerView) {
            return true;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    public int getPageOfItem(int id) {
        FastLinkCard card = this.findItemById(id);
        return card == null ? -1 : this.getPageOfIndex(card.getState());
    }

    public int getHeaderPosition(int index) {
        return this.headerView != null ? this.headerView.getCardIdAt(index) : -1;
    }

    /**
     * Ignores deleted items. Clears the refresh flag and, unless the card caches, queues a delayed
     * selection message.
     */
    void scheduleItemUpdate(AccountInfo2 item) {
        FastLinkCard card = this.findItemById(item.getId());
        if (card == null || item.isDeleted()) {
            return;
        }
        card.setNeedsRefresh(false);
        if (card.isCacheEnabled()) {
            return;
        }
        this.scheduleItemMessage(card);
    }

    /**
     * Sets the refresh flag. Non-caching cards stop their progress and redraw if on the current
     * page.
     */
    void onItemRefreshed(AccountInfo2 item) {
        FastLinkCard card = this.findItemById(item.getId());
        if (card == null) {
            return;
        }

        card.setNeedsRefresh(true);
        if (card.isCacheEnabled()) {
            return;
        }
        card.stopProgress();
        card.setProgressVisible(false);
        card.setProgress(0);
        if (this.isItemOnCurrentPage(card)) {
            this.postInvalidate();
        }
        this.onItemsChanged();
    }

    void refreshLayout() {
        this.layoutItems();
        this.postInvalidate();
    }

    /**
     * Stops the card's animation, and all tick work once no card is animating.
     */
    public void onItemRemoved(AccountInfo2 item) {
        FastLinkCard card = this.findItemById(item.getId());
        if (card == null) {
            return;
        }

        card.stopAnimation();
        if (!this.isAnyItemAnimating()) {
            this.stopAllItems();
        }
        this.postInvalidate();
    }

    /**
     * Reapplies recorded labels after a load: empty labels are always applied, others only where
     * badges are allowed.
     */
    void restoreTitles() {
        if (this.titleOverrides == null || this.titleOverrides.size() < 1) {
            return;
        }
        for (Map.Entry<Integer, String> entry : this.titleOverrides.entrySet()) {
            int reserved = entry.getKey();
            String title = entry.getValue();
            FastLinkCard item = this.findItemById(reserved);
            if (item != null && (TextUtils.isEmpty(title) || PushManager.getInstance().isBadgeAllowed(reserved))) {
                item.setLabel(title);
            }
        }
    }

    /**
     * Finds the market card by fixed id, then by url, then by package name. A positive count
     * becomes the label (3 gives "3"), and 0 gives null, which clears it. The shortcut is updated
     * 5 s later with its errors ignored.
     */
    void updateMarketEntry(int count) {
        FastLinkCard item = this.findItemById(9206);
        if (item == null) {
            item = this.findItemByKey("qb://market/startpage");
        }
        if (item == null) {
            item = this.findItemByIdentifier("com.tencent.qqmarket.forbrowserplugin.main");
        }
        if (item == null) {
            return;
        }

        String title = null;
        if (count > 0) {
            title = "" + count;
        }
        this.setItemTitle(item.recyclePressShadow(), title);
        final int reserved = item.advanceKeyframe();
        final String finalTitle = title;
        this.handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    ShortcutUpdater.updateShortcut(reserved, finalTitle);
                } catch (Exception e) {
                }
            }
        }, 5000L);
    }

    /**
     * With no card yet, an update for the pending item replaces it while keeping the old listener.
     * A missing icon is requested from the cache either way.
     */
    public void onItemUpdated(AccountInfo2 item) {
        FastLinkCard target = this.findItemById(item.getId());
        if (target != null) {
            target.applyItem(item, true, true, false);
            this.postInvalidate();
        } else if (this.pendingItem != null && this.pendingItem.getId() == item.getId()) {
            item.listener = this.pendingItem.listener;
            this.pendingItem = item;
        }
        if (item.icon == null) {
            AccountIconCache.getInstance().loadIcon(item, this);
        }
    }

    /**
     * Starts icon loading only for cards on the current page.
     */
    public void attachVisibleItems() {
        System.currentTimeMillis();
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null || items.size() < 1) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (this.isOnCurrentPage(i)) {
                FastLinkCard item = items.get(i);
                if (item != null) {
                    item.loadIcon(this);
                }
            }
        }
    }

    /**
     * Loads current-page icons first and the rest afterwards, so visible icons are requested
     * before hidden ones.
     */
    void attachAllItems() {
        System.currentTimeMillis();
        ArrayList<FastLinkCard> items = this.getCardList();
        if (items == null || items.size() < 1) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (this.isOnCurrentPage(i)) {
                FastLinkCard item = items.get(i);
                if (item != null) {
                    item.loadIcon(this);
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (!this.isOnCurrentPage(i)) {
                FastLinkCard item = items.get(i);
                if (item != null) {
                    item.loadIcon(this);
                }
            }
        }

        if (this.getCurrentPage() > 0) {
            this.postInvalidate();
        }

    }

    /**
     * Preloads card icons page by page, 100 ms after loading finishes.
     */
    void schedulePreload() {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                HomeWorkspace.this.loadAdjacentPages();
            }
        }, 100L);
    }

    @Override
    public boolean performClick() {
        StatCollector.getInstance().recordAction(163);
        // Remembers the touched card so onActivate can reset its pressed state.
        this.pressedItem = this.getTouchedCard();
        return super.performClick();
    }

    @Override
    public boolean performLongClick() {
        StatCollector.getInstance().recordAction(163);
        // A long press is swallowed while a page load runs, so editing cannot start over
        // half-loaded cards.
        if (this.hasLoadingPage()) {
            return true;
        }
        return super.performLongClick();
    }

    /**
     * Before data is loaded, the target is kept for layoutItems; afterwards the grid snaps to its
     * page without animation. Targets with no card are ignored.
     */
    public void onScrollTarget(AccountInfo2 info) {
        this.pendingScrollItem = null;
        if (info == null) {
            return;
        }

        if (!this.dataLoaded) {
            this.pendingScrollItem = info;
        } else {
            int page = this.getPageOfItem(info.id);
            if (page != -1) {
                this.snapToPage(page, false);
            }
        }
    }

    /**
     * dataLoaded is set by onLoadFinished, sizeReady by the first layout with a real size, and
     * pendingScrollItem holds a deferred scroll target.
     */
    private boolean dataLoaded = false;
    private boolean sizeReady = false;
    private AccountInfo2 pendingScrollItem = null;
    /**
     * Callback of the current load round; null between rounds.
     */
    PageLoadCallback loadCallback = null;

    @Override
    public void onUserSwitch(String from, String to) {
        // Edit state 1 is left when the account switches.
        if (getEditState() == 1) {
            exitEditMode();
        }
    }

    /**
     * Loads card pages outward from the current one, before and after in turn. Example: 5 pages
     * (the header plus 4) on page 2 gives currentPage 1, pageLimit 4 and distance 3, loading card
     * pages 1, 0, 2 and 3. The inequality check keeps the current page from loading twice.
     */
    void loadAdjacentPages() {
        int pageLimit = this.getPageCount() - 1;
        int currentPage = this.getCurrentPage() - 1;
        int maxDistance = Math.max(currentPage, pageLimit - currentPage);
        for (int offset = 0; offset <= maxDistance; offset++) {
            int prevPage = currentPage - offset;
            if (prevPage >= 0) {
                this.ensurePageLoaded(prevPage);
            }
            int nextPage = currentPage + offset;
            if (prevPage != nextPage && nextPage < pageLimit) {
                this.ensurePageLoaded(nextPage);
            }
        }
    }


}
