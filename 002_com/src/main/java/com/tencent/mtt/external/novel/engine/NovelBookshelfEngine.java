/*
 * Keeps the user's novel bookshelf as one process-wide object: a list of NovelBook records loaded
 * lazily from BookDao, a per-provider ordered view of it, and the chapter list of the book being
 * read. Requests go out through NovelTaskDispatcher, and their replies come back as
 * NovelEngineEvent objects in onNovelEvent, which branches on the event type to merge shelf data,
 * track offline download progress, purchase information, discounts and welfare (quan) data. Steps
 * that must continue on the main thread are posted as messages 101 to 105 to a main-looper Handler
 * built in initHandler. Opening a paid book runs openBook, then showPayAndLoad, which fills the
 * shared payPositions stack and shows a loading view or buy dialog inside the current
 * PageContainer, with event 18 or 19 and handler case 103 finishing the flow.
 */
package com.tencent.mtt.external.novel.engine;

import MTT.CPUserPayRecord;
import MTT.ChapPayInfo;
import MTT.GetBuyRecordRsp;
import MTT.GetInfoDataRsp;
import MTT.GetShelfDataRsp;
import MTT.NovelMidasConfig;
import MTT.NovelSysConfig;
import MTT.QuanInfo;
import MTT.QuanPostInfo;
import MTT.UserBookInfo;
import MTT.getBookQuanInfoRsp;
import MTT.getBookQuanPostInfoRsp;
import MTT.getWenXueBookDiscountResp;
import MTT.userBookDiscount;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.wup.WupFactory;
import com.tencent.mtt.browser.FeatureFlags;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.pay.PayConfig;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.ChapterContent;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialIdCodec;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.external.novel.model.SerialProgress;
import com.tencent.mtt.external.novel.ui.ChapterSelectWindow;
import com.tencent.mtt.external.novel.ui.CustomDialog;
import com.tencent.mtt.external.novel.ui.LoadingView;
import com.tencent.mtt.external.novel.ui.NovelPageContainer;
import com.tencent.mtt.external.novel.ui.NovelPageContainer2;
import com.tencent.mtt.external.novel.ui.ReaderPayView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Registers itself in the constructor as account observer, WUP listener, cache callback,
 * dispatcher listener and offline task listener, so every callback in this class arrives on the
 * single instance.
 */
public class NovelBookshelfEngine implements AccountObserver, WupFactory.WupResponseListener, NovelCacheManager.CacheCallback, NovelEngineListener, NovelOfflineManager.OfflineTaskListener
{
    /**
     * MODE_LOCAL, MODE_REMOTE and MODE_AUTO are the findMode values for findShelfItem: remote
     * always matches across providers, local never does, and auto follows the sync preference at
     * call time.
     */
    public static byte MODE_LOCAL = 0;
    public static byte MODE_REMOTE = 1;
    public static byte MODE_AUTO = 2;
    /**
     * Lazily created by getInstance; the private constructor means this is the only instance.
     */
    static NovelBookshelfEngine instance = null;
    /**
     * Never read directly: getShelfItems replaces this list from the database on first use, and
     * index 0 is the front where insertOrUpdateShelfItem puts new or touched books.
     */
    ArrayList<NovelBook> shelfItems = new ArrayList<NovelBook>();
    /**
     * Rebuilt in place by getShelfItemsByCp for one provider; refreshShelf sends whatever it holds
     * at that moment to the server.
     */
    public ArrayList<NovelBook> visibleShelfItems = new ArrayList<NovelBook>();
    /**
     * False makes the next getShelfItems call reload from the database; onUserSwitch resets it so
     * the new user's shelf is read.
     */
    public boolean shelfLoaded = false;
    /**
     * setChapterList clears the map before each put, so it holds at most one book's chapter list;
     * getChapterList hides absence behind an empty list.
     */
    public Map<String, ArrayList<BookInfo>> chapterListsByBook = new HashMap<String, ArrayList<BookInfo>>();
    /**
     * Copy of the book passed to openBook; events 10, 11 (code 312), 18 and 19 and handler case
     * 103 read it without a null check, so openBook must have run before those replies arrive.
     */
    SerialNavigator pendingChapter;
    /**
     * Container given to openBook; attachPayView and detachPayView check its runtime type before
     * placing or removing dialogs.
     */
    PageContainer viewCallback;
    Handler uiHandler = null;
    NovelTaskDispatcher taskDispatcher = null;
    BookDao shelfStore = null;
    public boolean shelfReady = true;
    /**
     * Set whenever order values change; getShelfItemsByCp then persists and syncs, event 15 clears
     * it, and loadChaptersOrRefresh pushes local order instead of pulling while it is set.
     */
    public boolean orderDirty = false;
    /**
     * Raised by loadChapterList and lowered only by event 7.
     */
    public boolean loadingChapters = false;
    public boolean hasPendingRequest = false;
    /**
     * Chapter positions to buy or download, pushed from last to first so the top is the lowest
     * position; showPayAndLoad and requestPayCheck refill it, addToShelf hands it to the item, and
     * handler case 103 checks whether it is empty.
     */
    public Stack<Integer> payPositions = new Stack<Integer>();
    /**
     * Incremented once per requestChapterBatches call, so every batch of one call carries the same
     * serial.
     */
    int requestSerial = 100;
    /**
     * buyDialog and payDialog are the two views showPayAndLoad guards on; while either is shown it
     * returns without starting another flow.
     */
    CustomDialog buyDialog = null;
    LoadingView payDialog = null;
    /**
     * Chapter ids the user has paid for, per book, filled from event 18; refreshBook reads and
     * then removes the entry, so each list is used once.
     */
    HashMap<String, ArrayList<Integer>> paidChapterIds = new HashMap<String, ArrayList<Integer>>();

    /**
     * Last payment configuration from event 26, or the fallback built there; midasToken echoes the
     * config version back on the next request.
     */
    public PayConfig midasConfig = null;
    public int midasRequestSerial = 0;
    public String midasToken = "";
    /**
     * Callbacks waiting for event 26, keyed by the serial from requestMidasConfig; each is removed
     * when its reply arrives.
     */
    public HashMap<Integer, MidasConfigCallback> midasCallbacks = new HashMap<Integer, MidasConfigCallback>();

    /**
     * Per-book aggregation for addChapterListener, removed by notifyBookState once both parts
     * arrive and cleared wholesale by handler case 105.
     */
    public HashMap<String, BookState> bookStates = new HashMap<String, BookState>();
    /**
     * Set by checkBookCacheTaskRestart before its network check; once set, every later call to it
     * returns at once.
     */
    private boolean shelfRefreshing = false;
    /**
     * Book id to whether welfare is supported; a false entry makes getQuanPostInfo return null
     * without requesting anything.
     */
    private Map<String, Boolean> quanAvailable = new HashMap<String, Boolean>();
    private Map<String, QuanInfo> quanInfos = new HashMap<String, QuanInfo>();
    /**
     * Keys are either a bare book id (book-level request in flight) or the book id with a chapter
     * position appended (chapter-level request in flight).
     */
    private Map<String, Boolean> quanPostPending = new HashMap<String, Boolean>();
    /**
     * Keyed by book id with the chapter position appended as text, e.g. book "abc" at position 12
     * gives "abc12"; getQuanPostInfo prunes it to the window around the reading position.
     */
    private Map<String, QuanPostInfo> quanPostInfos = new HashMap<String, QuanPostInfo>();

    /**
     * initHandler runs first so uiHandler exists before any registered listener can deliver a
     * callback that posts to it.
     */
    private NovelBookshelfEngine() {
        initHandler();
        taskDispatcher = new NovelTaskDispatcher();
        taskDispatcher.addListener(this);
        BrowserEngine.getInstance().getAccountManager().addObserver(this);
        NovelOfflineManager.getInstance().addListener(this);
        BrowserEngine.getInstance().getWupFactory().addListener(this);
        shelfStore = new BookDao();
    }

    /**
     * Copies a server purchase record field by field into the SerialIdCodec form that BookDao
     * stores; used when event 21 replaces the whole payment table.
     */
    private SerialIdCodec toPayRecord(CPUserPayRecord record) {
        SerialIdCodec payRecord = new SerialIdCodec();
        payRecord.bookId = record.bookId;
        payRecord.title = record.title;
        payRecord.author = record.author;
        payRecord.coverUrl = record.coverUrl;
        payRecord.rating = record.rating;
        payRecord.score = record.score;
        payRecord.updateTime = record.updateTime;
        payRecord.lastSerialName = record.lastSerialName;
        payRecord.lastSerialUrl = record.lastSerialUrl;
        return payRecord;
    }

    /**
     * Builds a fresh shelf record from a server entry; unlike fillShelfItem it always takes the
     * reading position, read serial name, local flag and total serials, and stores the server
     * order under the given provider id.
     */
    private NovelBook toShelfItem(UserBookInfo info, int cpId) {
        NovelBook book = new NovelBook();
        book.bookId = info.detail.bookId;
        book.name = info.detail.name;
        book.coverType = info.detail.coverType;
        book.author = info.detail.author;
        book.owner = info.detail.owner;
        book.coverUrl = info.detail.coverUrl;
        book.intro = info.detail.intro;
        book.category = info.detail.category;
        book.status = info.detail.status;
        book.wordCount = info.detail.wordCount;
        book.rating = info.detail.rating;
        book.chargeType = info.detail.chargeType;
        book.updateTimeMillis = info.detail.updateTimeMillis;
        book.readTimes = info.detail.readTimes;
        book.lastChapterTitle = info.detail.lastChapterTitle;
        book.lastSerialName = info.detail.lastSerialName;
        book.totalSerials = info.detail.totalSerials;
        book.url = info.detail.links.url;
        book.shareUrl = info.detail.links.shareUrl;
        book.tags = info.detail.links.tags;
        book.sourceName = info.detail.sourceName;
        book.serialId = info.readInfo.serialId;
        book.readSerialName = info.readInfo.readSerialName;
        book.readSerialUrl = info.readInfo.readSerialUrl;
        book.updateState = info.readInfo.updateState;
        // serialFlags maps provider id to the book's position in that provider's order;
        // sortByOrder and ShelfItemComparator sort by it.
        book.serialFlags.put(cpId, info.readInfo.order);
        book.localFlag = info.readInfo.localFlag;
        // Type 0 marks a shelf book; mergeShelfOrder, getShelfItemsByCp and the restart scan
        // consider only type 0, while updateShelfItem inserts unmatched records as type 1.
        book.novelType = 0;
        book.lastReadTime = info.detail.lastReadTime;
        // downloadTime starts from the same server lastReadTime value as lastReadTime.
        book.downloadTime = info.detail.lastReadTime;
        book.srcCpId = info.cpId;
        if(info.detail.localInfo != null) {
            book.localStatus = info.detail.localInfo.localStatus;
            book.extraInfo = info.detail.localInfo.extraInfo;
        }

        if(info.detail.priceInfo != null) {
            book.progressScore = info.detail.priceInfo.progressScore;
            book.progressRatio = info.detail.priceInfo.progressRatio;
            book.localUpdateTime = info.detail.priceInfo.localUpdateTime;
            book.serverUpdateTime = info.detail.priceInfo.serverUpdateTime;

            // progressMode follows the first positive field: score > 0 gives 2, else ratio > 0
            // gives 1, else 0; e.g. score 0 and ratio 5 gives 1. Without priceInfo the mode keeps
            // the NovelBook default.
            if(book.progressScore > 0) {
                book.progressMode = 2;
            }
            else if(book.progressRatio > 0) {
                book.progressMode = 1;
            }
            else {
                book.progressMode = 0;
            }
        }

        book.bookState = info.detail.bookState;

        // When present, the last chapter block overrides the lastChapterTitle copied earlier from
        // detail.
        if(info.detail.lastChapter != null) {
            book.chapterCount = info.detail.lastChapter.chapterCount;
            book.lastChapterTitle = info.detail.lastChapter.title;
            book.readCount = info.detail.lastChapter.readCount;
        }

        return book;
    }

    /**
     * Updates an existing record in place from a server entry; the reading position is taken only
     * when the record's version is 1 and checkConsistency is positive. applyShelfData passes the
     * user type as checkConsistency, event 10 passes 0, so event 10 never moves the reading
     * position.
     */
    public static void fillShelfItem(NovelBook novel, UserBookInfo info, int cpId, int checkConsistency) {
        novel.bookId = info.detail.bookId;
        novel.name = info.detail.name;
        novel.coverType = info.detail.coverType;
        novel.author = info.detail.author;
        novel.owner = info.detail.owner;
        novel.coverUrl = info.detail.coverUrl;
        novel.intro = info.detail.intro;
        novel.category = info.detail.category;
        novel.status = info.detail.status;
        novel.wordCount = info.detail.wordCount;
        novel.rating = info.detail.rating;
        novel.chargeType = info.detail.chargeType;
        novel.updateTimeMillis = info.detail.updateTimeMillis;
        novel.readTimes = info.detail.readTimes;
        novel.lastChapterTitle = info.detail.lastChapterTitle;
        novel.lastSerialName = info.detail.lastSerialName;
        novel.url = info.detail.links.url;
        novel.shareUrl = info.detail.links.shareUrl;
        novel.tags = info.detail.links.tags;
        novel.sourceName = info.detail.sourceName;
        novel.readSerialUrl = info.readInfo.readSerialUrl;
        novel.updateState = info.readInfo.updateState;
        novel.lastReadTime = info.detail.lastReadTime;

        if(info.detail.localInfo != null) {
            novel.localStatus = info.detail.localInfo.localStatus;
            novel.extraInfo = info.detail.localInfo.extraInfo;
        }

        if(info.detail.priceInfo != null) {
            novel.progressScore = info.detail.priceInfo.progressScore;
            novel.progressRatio = info.detail.priceInfo.progressRatio;
            novel.localUpdateTime = info.detail.priceInfo.localUpdateTime;
            novel.serverUpdateTime = info.detail.priceInfo.serverUpdateTime;

            if(novel.progressScore > 0) {
                novel.progressMode = 2;
            }
            else if(novel.progressRatio > 0) {
                novel.progressMode = 1;
            }
            else {
                novel.progressMode = 0;
            }
        }

        novel.bookState = info.detail.bookState;

        if(info.detail.lastChapter != null) {
            novel.chapterCount = info.detail.lastChapter.chapterCount;
            novel.lastChapterTitle = info.detail.lastChapter.title;
            novel.readCount = info.detail.lastChapter.readCount;
        }

        // Event 14 sets version to 1 and updateShelfItem resets it to 0, so a position the user
        // changed locally after the last event 14 is kept.
        if(novel.version == 1 && checkConsistency > 0) {
            novel.serialId = info.readInfo.serialId;
            novel.localFlag = info.readInfo.localFlag;

            // An empty server name does not erase a locally known read serial name.
            if(!TextUtils.isEmpty(info.readInfo.readSerialName)) {
                novel.readSerialName = info.readInfo.readSerialName;
            }
        }

        // Goes through getInstance, so this static helper creates the singleton if needed; when
        // the offline record has status 3 the total serial count it finished with is kept instead
        // of the server value.
        SerialProgress state = getInstance().getBookPayState(novel.bookId);

        if(state == null || state.status != 3) {
            novel.totalSerials = info.detail.totalSerials;
        }
    }

    /**
     * Synchronized so two threads calling at once cannot create two engines.
     */
    public static synchronized NovelBookshelfEngine getInstance() {
        if (instance == null) {
            instance = new NovelBookshelfEngine();
        }

        return instance;
    }

    /**
     * Looks the book up with bookmark flag 2 in local mode; a new book goes to the front, into the
     * database, and triggers a chapter-count request whose request code is the cpId argument (311
     * from addShelfItem, 312 from openBook through upsertShelfItem).
     */
    private void insertOrUpdateShelfItem(NovelBook novel, int cpId) {
        if(novel != null) {
            NovelBook old = findShelfItem(novel, 2, NovelBookshelfEngine.MODE_LOCAL);

            if(old == null) {
                getShelfItems().add(0, novel);
                shelfStore.insertBook(novel, false);
                requestChapterCount(novel.bookId, novel.srcCpId, cpId);
            }
            else {
                // An existing book is moved to the front; only non-empty strings and positive
                // numbers overwrite it, so a partial record cannot wipe stored data, while
                // novelType and localStatus are always copied.
                getShelfItems().remove(old);
                getShelfItems().add(0, old);

                if (!TextUtils.isEmpty(novel.owner)) {
                    old.owner = novel.owner;
                }

                if (!TextUtils.isEmpty(novel.url)) {
                    old.url = novel.url;
                }

                if (!TextUtils.isEmpty(novel.name)) {
                    old.name = novel.name;
                }

                if (!TextUtils.isEmpty(novel.readSerialName)) {
                    old.readSerialName = novel.readSerialName;
                }

                if (novel.serialId > 0) {
                    old.setSerialId(novel.serialId);
                }

                if (novel.totalSerials > 0) {
                    old.totalSerials = novel.totalSerials;
                }

                if (novel.localFlag > 0) {
                    old.localFlag = novel.localFlag;
                }

                old.novelType = novel.novelType;
                old.localStatus = novel.localStatus;

                if(!TextUtils.isEmpty(novel.extraInfo)) {
                    old.extraInfo = novel.extraInfo;
                }

                shelfStore.updateBook(old);
            }
        }
    }

    /**
     * Folds a download progress event into the book's offline record; events for books not on the
     * shelf are ignored, and a missing offline record skips the progress part but still runs the
     * completion step.
     */
    private void applyChapterEvent(NovelEngineEvent event) {
        SerialProgress state = null;

        // 从缓存事件通知、从离线下载通知
        String bookId = event.bookId;
        // 查找对应的书籍记录，如果找不到，则忽略事件
        NovelBook shelfItem = findOrCreateShelfItem(bookId, 0, event.cpId);

        if(shelfItem != null) {
            state = getBookPayState(bookId);

            if(state != null) {
                state.bookId = bookId;
                // The offline record's cpId takes the shelf localStatus, and handler case 101
                // later branches on it being 0 to choose the free or paid continuation.
                state.cpId = shelfItem.localStatus;

                // Free books track a chapter position: event 107 sets it outright, event 105 adds
                // the downloaded count, e.g. position 40 plus 15 gives 55.
                if(shelfItem.localStatus == 0) {
                    if(event.eventType == 107) {
                        // 直接更新下载的位置
                        state.curSerialId = event.serialId;
                    }
                    else if(event.eventType == 105) {
                        // 累加下载的章节数
                        state.curSerialId += event.downloadedCount;
                    }
                }
                else {
                    // 付费章节下载按章节数计算下载数量
                    state.serialCount += event.downloadedCount;

                    if(event.finished) {
                        // A paid download that finishes snaps its count to the shelf record's
                        // downloadState, the number of positions set by showPayAndLoad or event
                        // 18.
                        state.serialCount = shelfItem.downloadState;
                    }
                }

                if(event.finished) {
                    state.status = 3;
                }
                else {
                    state.status = 1;
                }

                // A positive total from the server replaces both totals and clamps progress, e.g.
                // position 55 with total 50 becomes 50; a total of 0 leaves everything unclamped.
                if(event.totalCount > 0) {
                    // 同步服务器最新章节数
                    state.totalSerialId = event.totalCount;
                    state.newTotalSerialId = event.totalCount;

                    // 如果下载进度超过章节总数，则更新
                    if(shelfItem.localStatus == 0) {
                        if(event.eventType == 107 || event.eventType == 105) {
                            if(state.curSerialId > event.totalCount) {
                                state.curSerialId = event.totalCount;
                            }
                        }
                    }
                    else {
                        if(state.serialCount > event.totalCount) {
                            state.serialCount = event.totalCount;
                        }
                    }
                }

                NovelOfflineManager.getInstance().mergeBook(state);
            }

            // 本次下载导致下载状态完成，则获取缓存数量
            if(event.finished) {
                // On completion the cached chapter count is recomputed with the event's total and
                // limit, and the offline manager is told to show the book on the shelf.
                getCachedChapterCount(bookId, event.cpId, event.totalCount, event.limit);
                NovelOfflineManager.getInstance().showNovelShelf(bookId);
            }
        }
    }

    /**
     * Creates a new buy dialog only when none is currently shown; totalSerials becomes the
     * serialCount of the item handed to addToShelf when the user confirms.
     */
    private void showBuyDialog(final NovelBook item, final int totalSerials) {
        if(buyDialog == null || !buyDialog.isShown()) {
            View.OnClickListener positiveHandler = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a click whose view is the dialog itself and carries the BUTTON_HELP tag
                    // starts the download; other clicks do nothing here.
                    if(v instanceof CustomDialog && ((Integer) ((CustomDialog)v).tag).intValue() == CustomDialog.BUTTON_HELP.intValue()) {
                        SerialNavigator state = new SerialNavigator();
                        state.bookId = item.bookId;
                        state.totalSerials = item.totalSerials;
                        state.name = item.name;
                        state.localStatus = item.localStatus;
                        state.srcCpId = item.srcCpId;
                        state.serialCount = totalSerials;
                        state.downloadState = item.downloadState;
                        // addToShelf picks up the current payPositions as the item's pay stack, so
                        // the positions shown in the dialog are what gets downloaded.
                        addToShelf(state);
                        detachPayView(buyDialog);
                    }
                }
            };
            // Cancelling removes the dialog view from the container without touching payPositions.
            DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    detachPayView(buyDialog);
                }
            };
            buyDialog = createBuyDialog(positiveHandler, cancelHandler, item);
            attachPayView(buyDialog);
        }
    }

    private void initHandler() {
        // Bound to the main looper, so every case below runs on the UI thread regardless of which
        // thread posted the message.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 应用结果到缓存中
                    case 104:
                        // Case 104 comes from onCacheWrite; the cache write's offset, length and
                        // offline values are stored on the matching chapter entry, and nothing
                        // happens when the current chapter list lacks that position.
                        NovelCacheManager.CacheWriteInfo handled = (NovelCacheManager.CacheWriteInfo)msg.obj;
                        BookInfo cacheEntry = getChapterInfo(handled.resourceId, handled.serialId);

                        if(cacheEntry != null) {
                            cacheEntry.lastReadTime = handled.offset;
                            cacheEntry.bookType = handled.length;
                            cacheEntry.pageCount = handled.offline;
                        }
                    break;
                    // 清空临时书籍状态
                    case 105:
                        // Case 105 is posted by onUserSwitch so pending chapter listeners of the
                        // previous user are dropped on the UI thread.
                        bookStates.clear();
                        break;
                    case 101: {
                        // The params array is built by event 13 and addToShelf as bookId, cpId,
                        // withDetail, positions; arg1 carries the total serial count and arg2 the
                        // command.
                        Object[] params = (Object[]) msg.obj;
                        String bookId = (String)params[0];
                        int cpId = (Integer)params[1];
                        boolean withDetail = (Boolean)params[2];
                        Stack<Integer> positions = (Stack<Integer>)params[3];
                        int totalSerialId = msg.arg1;
                        int cmd = msg.arg2;

                        if(cmd == 106 || cmd == 105) {
                            // 如果是从加入书架中来，则同步最新的章节数量
                            if (withDetail) {
                                NovelBook novel = findOrCreateShelfItem(bookId, 0, cpId);

                                if (novel != null) {
                                    BookInfo cachedSerial = NovelCacheManager.getInstance().findEntry(bookId, totalSerialId);

                                    if (cachedSerial != null) {
                                        novel.chapterCount = cachedSerial.chapterId;
                                        novel.lastChapterTitle = cachedSerial.title;
                                        novel.readCount = cachedSerial.readCount;
                                    }

                                    novel.totalSerials = totalSerialId;
                                    shelfStore.updateBook(novel);
                                }
                            }

                            SerialProgress state = NovelOfflineManager.getInstance().findBook(bookId);

                            if (state != null) {
                                state.totalSerialId = totalSerialId;

                                // A free book that has caught up is clamped and marked finished
                                // (status 3); otherwise the rest is requested, e.g. position 40 of
                                // 50 asks for 10 chapters from 41 with command 105.
                                if (state.cpId == 0) {
                                    if (state.curSerialId >= state.totalSerialId) {
                                        state.curSerialId = state.totalSerialId;
                                        state.status = 3;
                                    }

                                    NovelOfflineManager.getInstance().mergeBook(state);

                                    if (state.curSerialId < state.totalSerialId) {
                                        int initPos = state.curSerialId + 1;
                                        int count = state.totalSerialId - state.curSerialId;
                                        int cmd2 = 105;

                                        requestChapters(bookId, cpId, 0, initPos, count, state.totalSerialId, 0, "", cmd2, 0, "");
                                    }
                                } else {
                                    // Paid books continue from the shared payPositions stack with
                                    // command 106, starting at position 1.
                                    requestChaptersWithStack(bookId, cpId, 0, 1, payPositions, 0, "", 106, 0, "");
                                }
                            }
                        }
                        else if(cmd == 107) {
                            // Command 107 starts the offline download with the manager's retry
                            // limit; the break ends the switch here.
                            NovelOfflineManager.getInstance().startBookDownload(bookId, totalSerialId, NovelOfflineManager.getInstance().maxRetries);
                            break;
                        }
                    }
                    break;
                    // VIP的下载操作
                    case 102: {
                        // Case 102 is posted through collectPayPositions from refreshBook; only
                        // when params[0] is true are the book and position stack used.
                        Object[] params = (Object[])msg.obj;
                        boolean needCheck = (Boolean)params[0];

                        if(needCheck) {
                            NovelBook shelfItem = (NovelBook)params[1];
                            Stack<Integer> positions = (Stack<Integer>)params[2];
                            int totalSerialId = msg.arg1;
                            int cmd = msg.arg2;
                            // arg2 (refreshBook's action) fills the cpId argument and arg1 the
                            // loadCount argument, so the dispatcher's flag is true exactly when
                            // arg1 is 1; refreshBook sets arg1 to 1 when its flag is true.
                            NovelBookshelfEngine.this.requestChaptersWithStack(shelfItem.bookId, cmd, totalSerialId, 0, positions, 0, "", 108, 0, "");
                        }
                    }
                    break;
                    // 购买
                    case 103: {
                        // Case 103 ends a pay check: the loading view is removed, then a buy
                        // dialog appears when positions were collected, or a toast when there is
                        // nothing left to buy.
                        NovelBookshelfEngine.this.detachPayView(payDialog);

                        if(payPositions.size() > 0) {
                            showBuyDialog(pendingChapter, msg.arg1);
                        }
                        else {
                            ToastHelper.showBottomToast(R.string.apf, 0);
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Runs only while the sync preference is on; it merges provider 0 and provider 18001 books
     * into one order stored under key 0 of serialFlags.
     */
    private void mergeShelfOrder() {
        AppSettings preferences = BrowserEngine.getInstance().getPreferences();

        if(preferences.isNovelSyncTxWenxue()) {
            ArrayList<NovelBook> localCp = new ArrayList<NovelBook>(), remoteCp = new ArrayList<NovelBook>();

            // 对记录分类
            for(NovelBook novel: getShelfItems()) {
                if(novel.novelType == 0) {
                    // Provider 18001 books that already have an order under key 0 count with the
                    // local group; those without one are the remote group needing a position.
                    if(novel.srcCpId == 0) {
                        localCp.add(novel);
                    }
                    else if(novel.srcCpId == 18001) {
                        if(novel.serialFlags.indexOfKey(0) < 0) {
                            remoteCp.add(novel);
                        }
                        else {
                            localCp.add(novel);
                        }
                    }
                }
            }

            // 如果同时存在，则调整合并顺序
            if(!remoteCp.isEmpty() && !localCp.isEmpty()) {
                // 本地放在前部
                if(preferences.isNovelNeverSyncTxwx()) {
                    // Remote books go after the highest local order, which starts at the local
                    // count; e.g. local orders 0, 1, 4 give a maximum of 4, so two remote books
                    // get 5 and 6. The preference is then cleared so this happens once.
                    int maxOrder = localCp.size();

                    for(NovelBook remote: localCp) {
                        maxOrder = Math.max(maxOrder, remote.serialFlags.get(0));
                    }

                    for(NovelBook remote: remoteCp) {
                        remote.serialFlags.put(0, ++maxOrder);
                    }

                    preferences.setNovelNeverSyncTxwx(false);
                }
                // 本地放在后部
                else {
                    // Otherwise remote books take 0, 1, … in list order and every local order is
                    // shifted by the remote count, e.g. two remote books push local 0, 1 to 2, 3.
                    int order = 0;

                    for(NovelBook remote: remoteCp) {
                        remote.serialFlags.put(0, order++);
                    }

                    for(NovelBook local: localCp) {
                        local.addSerialCount(0, remoteCp.size());
                    }
                }

                // Marks the merged order for saving and server sync by the getShelfItemsByCp call
                // that invoked this.
                orderDirty = true;
            }
        }
    }

    /**
     * Delegates to the cache manager with the current chapter list, which is empty when the book's
     * list is not loaded.
     */
    public int getCachedChapterCount(String bookId, int cpId, int serialCount, int totalSerialId) {
        return NovelCacheManager.getInstance().findLastContiguous(bookId, cpId, serialCount, totalSerialId, getChapterList(bookId));
    }

    /**
     * Works on a window of the reading position ±1 clamped to 1..totalSerials, e.g. position 1 of
     * 10 gives 1..2. Returns cached welfare data for the asked position; otherwise sends requests
     * and returns null, and a later call returns what event 28 stored.
     */
    public QuanPostInfo getQuanPostInfo(int position, NovelBook novel, boolean forceRequest) {
        String bookId = novel.bookId;
        ArrayList<Integer> requestIds = new ArrayList<Integer>();
        int startIndex = novel.getSerialId() - 1;
        int endIndex = novel.getSerialId() + 1;
        startIndex = Math.max(1, startIndex);
        endIndex = Math.min(novel.totalSerials, endIndex);
        // 该书不支持福利，直接退出
        if(quanAvailable.containsKey(bookId) && !quanAvailable.get(bookId).booleanValue()) {
            return null;
        }
        // 只保留当前章节附近的福利信息
        if(quanPostInfos.size() > 0) {
            Map<String, QuanPostInfo> releaseList = new HashMap<String, QuanPostInfo>();

            for(int i = startIndex; i <= endIndex; i++) {
                if(quanPostInfos.containsKey(bookId + i)) {
                    QuanPostInfo releaseInfo = quanPostInfos.get(bookId + i);

                    if(releaseInfo != null) {
                        releaseList.put(bookId + i, releaseInfo);
                    }
                }
            }

            quanPostInfos = releaseList;
        }

        // 获取指定索引的福利信息
        if(quanPostInfos.containsKey(bookId + position) && !forceRequest) {
            return quanPostInfos.get(bookId + position);
        }
        else {
            // 获取福利信息
            if(!quanInfos.containsKey(bookId) && !quanPostPending.containsKey(bookId)) {
                quanPostPending.put(bookId, true);
                requestBookQuan(novel.bookId);
            }

            // 记录需要请求的章节
            Map<Integer, Integer> requestCache = new HashMap<Integer, Integer>();

            for(int i = startIndex; i <= endIndex; i++) {
                if(quanPostInfos.containsKey(bookId + i) || quanPostPending.containsKey(bookId + i)) {
                    // With forceRequest the asked position is requested again even if cached or
                    // pending; its neighbours are not.
                    if(!forceRequest || i != position) {
                        continue;
                    }
                }

                BookInfo chapterInfo = getChapterInfo(bookId, i);

                // Positions whose chapter entry has no positive id are skipped and stay
                // unrequested.
                if(chapterInfo.chapterId > 0) {
                    requestIds.add(chapterInfo.chapterId);
                    requestCache.put(chapterInfo.chapterId, i);
                    quanPostPending.put(bookId + i, true);
                }
            }

            // requestCache maps chapter id to position so event 28 can file each reply under the
            // right key.
            if(requestIds.size() > 0) {
                requestQuanPost(bookId, requestIds, requestCache, false);
            }
        }

        return null;
    }

    /**
     * Reads the chapter from cache and, when needRequest is set, requests this one chapter if it
     * is missing, empty, incomplete or rejected by isBookAllowed; downloadCmd sends 0 instead of
     * the navigator's download version.
     */
    public ChapterContent getChapterContent(int serialId, SerialNavigator novel, boolean needRequest, int forcedFrom, String extraInfo, int loadCount, int requestType, boolean downloadCmd) {
        ChapterContent content = NovelCacheManager.getInstance().getContent(novel.bookId, serialId);

        if((content == null || content != null && (TextUtils.isEmpty(content.content) || !content.complete || !isBookAllowed(content.content))) && needRequest) {
            // 如果找不到缓存数据，则需要从服务器端请求，serialId表示请求的位置
            requestChapters(novel.bookId, novel.srcCpId, downloadCmd ? 0 : novel.downloadVersion, serialId, 1, novel.totalSerials, forcedFrom, "", loadCount, requestType, "");
        }

        // 加入下载过程中被中断的处理
        SerialProgress state = NovelBookshelfEngine.getInstance().getBookPayState(novel.bookId);

        // 该章节缓存没有下载成功
        if(content == null && state != null && !Apn.isNetworkConnected() && novel.localStatus == 0 && serialId <= state.curSerialId && state.status == 3) {
            content = new ChapterContent();
            BookInfo info = getChapterInfo(novel.bookId, serialId);

            if(!TextUtils.isEmpty(info.title)) {
                content.title = info.title;
            }
            else {
                content.title = novel.name;
            }

            content.content = ResourceHelper.getStringById(R.string.apr);
        }

        return content;
    }

    /**
     * Null means no offline record exists; addToShelf creates one through createBook.
     */
    public SerialProgress getBookPayState(String bookId) {
        return NovelOfflineManager.getInstance().findBook(bookId);
    }

    /**
     * Empty book ids never match; otherwise the findMode decides whether the match may cross
     * providers, e.g. MODE_AUTO with sync on behaves like MODE_REMOTE.
     */
    public NovelBook findShelfItem(NovelBook novel, int isFromBookmark, int findMode) {
        if (TextUtils.isEmpty(novel.bookId))
            return null;

        boolean syncWenxue = (findMode == MODE_AUTO && BrowserEngine.getInstance().getPreferences().isNovelSyncTxWenxue())
                             || findMode == MODE_REMOTE;
        return novel.findMatchingBook(getShelfItems(), isFromBookmark, syncWenxue);
    }

    /**
     * Builds a throwaway probe from id and provider and looks it up in local mode; a miss returns
     * null and adds nothing to the shelf.
     */
    public NovelBook findOrCreateShelfItem(String bookId, int isFromBookmark, int cpId) {
        NovelBook placeholder = new NovelBook(bookId, cpId);
        return findShelfItem(placeholder, isFromBookmark, MODE_LOCAL);
    }

    /**
     * The note shows the total serial count and the number of queued positions, plus a size
     * estimate of 5 KiB per position, e.g. 200 positions give 1,024,000 bytes.
     */
    public CustomDialog createBuyDialog(View.OnClickListener positiveHandler, DialogInterface.OnCancelListener cancelHandler, NovelBook item) {
        CustomDialog dlg = new CustomDialog(BrowserEngine.getInstance().getContext(), CustomDialog.BUTTON_HELP);
        // 初始化标题栏
        dlg.title = ResourceHelper.getStringById(R.string.at9);
        // 提示内容：章节数与预计大小
        String note = String.format(ResourceHelper.getStringById(R.string.at_), item.totalSerials, payPositions.size()) + "\n";
        note += ResourceHelper.getStringById(R.string.at1) + " " + StringUtils.getSizeString(payPositions.size() * 1024 * 5) + "\n\n";
        note += ResourceHelper.getStringById(R.string.ata);
        dlg.note = note;
        dlg.textCentered = false;
        dlg.positiveText = ResourceHelper.getStringById(R.string.atb);
        dlg.positiveListener = positiveHandler;
        dlg.cancelListener = cancelHandler;
        dlg.enable();
        return dlg;
    }

    /**
     * Skips books with addTime 0 or unreadCount 1; cpId -1 means any provider. The result is
     * sorted newest addTime first by the no-argument comparator.
     */
    public ArrayList<NovelBook> getDownloadingItems(int cpId) {
        ArrayList<NovelBook> shelfItems = new ArrayList<NovelBook>();

        // 找到正在下载的项目，按照时间排序
        for (NovelBook novel : getShelfItems()) {
            if (novel.addTime == 0 || novel.unreadCount == 1)
                continue;

            if (cpId != -1 && novel.srcCpId != cpId)
                continue;

            shelfItems.add(novel);
        }

        Collections.sort(shelfItems, new ShelfItemComparator());
        return shelfItems;
    }

    @Override
    public void onClearUser() {
        taskDispatcher.clearUser();
    }

    /**
     * Acts only when the chapter is cached and the book is local or the position is below
     * serverUpdateTime; the cached chapter is put into the reader's chapter map and its id and
     * title recorded.
     */
    public void prefetchChapters(int serialId, SerialNavigator navigatorState) {
        ChapterContent content = NovelCacheManager.getInstance().getContent(navigatorState.bookId, serialId);

        // 如果是第一次加内存缓存，看是否有预缓存章节配置
        if (content != null && (navigatorState.isLocal() || serialId < navigatorState.serverUpdateTime)) {
            // getPriceTier turns the stored preference into the prefetch count; 0 disables
            // prefetching.
            int prefetchCount = NovelReaderManager.getPriceTier(BrowserEngine.getInstance().getPreferences().getNovelPreparedChapterNum());

            // 本地缓存数据，立即填充到缓存列表中
            NovelReaderManager.getInstance().chapters.put(content.cacheKey, content);
            navigatorState.currentChapterId = getChapterInfo(navigatorState.bookId, serialId).chapterId;
            navigatorState.readSerialName = content.title;

            if (prefetchCount != 0) {
                // Probes the chapter half a prefetch ahead, e.g. count 10 at position 20 probes
                // 25; only a miss triggers a request.
                ChapterContent nextContent = NovelCacheManager.getInstance().getContent(navigatorState.bookId, prefetchCount / 2 + serialId);

                if (nextContent == null) {
                    int lastSerialId = getCachedChapterCount(navigatorState.bookId, serialId + 1, navigatorState.totalSerials, prefetchCount);

                    if (lastSerialId < navigatorState.totalSerials && (navigatorState.isLocal() || lastSerialId < navigatorState.serverUpdateTime)) {
                        // Non-local books stop at serverUpdateTime: last cached 22, count 10,
                        // limit 30 gives 22+1+10 = 33 > 30, so 8 chapters from 23. A local book
                        // with total 100 would get min(10, 78) = 10.
                        if (!navigatorState.isLocal() && lastSerialId + 1 + prefetchCount > navigatorState.serverUpdateTime) {
                            requestChapters(navigatorState.bookId, navigatorState.srcCpId, navigatorState.downloadVersion, lastSerialId + 1, (int) navigatorState.serverUpdateTime - lastSerialId, navigatorState.totalSerials, 0, "", 103, 0, "");
                        } else {
                            requestChapters(navigatorState.bookId, navigatorState.srcCpId, navigatorState.downloadVersion, lastSerialId + 1, Math.min(prefetchCount, navigatorState.totalSerials - lastSerialId), navigatorState.totalSerials, 0, "", 103, 0, "");
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignored for a null reply, null book list or result 1; the server time is saved even when the
     * list is empty.
     */
    void applyShelfData(GetShelfDataRsp info, Integer[] availableConditions, int cpId) {
        if (info != null && info.books != null && info.result != 1) {
            BrowserEngine.getInstance().getPreferences().setNovelShelfSysTime(info.sysTime);

            if (!info.books.isEmpty()) {
                // The old list is copied then cleared so the shelf is rebuilt in server order
                // while old records can still be matched and reused.
                ArrayList<NovelBook> orderedList = new ArrayList<NovelBook>();

                for (NovelBook old : getShelfItems()) {
                    orderedList.add(old);
                }

                getShelfItems().clear();

                for (int i = 0; i < info.books.size(); i++) {
                    UserBookInfo book = info.books.get(i);
                    boolean needLoad = false;
                    // 找到原有的位置，用于更新
                    NovelBook novel = new NovelBook(book).findMatchingBook(orderedList, 2, needLoad);

                    if (novel != null) {
                        NovelBookshelfEngine.fillShelfItem(novel, book, cpId, info.userType);
                        novel.serialFlags.put(cpId, book.readInfo.order);
                        getShelfItems().add(novel);
                        // Removing matched records leaves only books the server did not return.
                        orderedList.remove(novel);
                    } else {
                        novel = toShelfItem(book, cpId);
                        getShelfItems().add(novel);
                    }
                }

                // 保留服务器未返回的书籍，但不保留属于本次查询CP的书籍
                for (NovelBook cachedItem : orderedList) {
                    // Type 1 records are always kept; type 0 records are dropped when their
                    // provider is one this query covered, since the server reply is complete for
                    // those providers.
                    if(cachedItem.novelType == 1) {
                        getShelfItems().add(cachedItem);
                    }

                    if(cachedItem.novelType == 0) {
                        boolean meetHidden = false;

                        for (Integer hiddenCpId : availableConditions) {
                            if (hiddenCpId.intValue() == cachedItem.srcCpId) {
                                meetHidden = true;
                            }
                        }

                        if (!meetHidden) {
                            getShelfItems().add(cachedItem);
                        }
                    }
                }

                // Saves the rebuilt list, then restarts interrupted downloads for it with cpId as
                // the request type.
                persistShelfItems(2);
                checkBookCacheTaskRestart(getShelfItems(), cpId);
                BrowserEngine.getInstance().getPreferences().setNovelUserType(info.userType);
                // 更新书签MD5戳
                ArrayList<NovelBook> browserItems = getInstance().getShelfItemsByCp(0);

                if (browserItems != null && browserItems.size() > 0) {
                    BrowserEngine.getInstance().getPreferences().setAppBookmarkMd5(info.bookmarkMd5);
                }

                // Leaves visibleShelfItems as the provider 0 view whatever cpId this reply was
                // for.
                getShelfItemsByCp(0);
            }
        }
    }

    public void loadState(Bundle savedState) {
        // Hands the saved Bundle to the chapter report request builder, the same call
        // reportChapter makes.
        taskDispatcher.buildChapterReportRequest(savedState);
    }

    public void postMessage(Message handled) {
        // Messages are dropped if no handler exists.
        if (uiHandler != null) {
            uiHandler.sendMessage(handled);
        }
    }

    /**
     * Only ReaderPayView and NovelPageContainer2 containers receive the view; any other container
     * leaves it unattached.
     */
    public void attachPayView(View dialog) {
        if (viewCallback != null) {
            if (viewCallback instanceof ReaderPayView) {
                ((ReaderPayView) viewCallback).attachView(dialog, true);
            } else if (viewCallback instanceof NovelPageContainer2) {
                ((NovelPageContainer2) viewCallback).attachView(dialog, true);
            }
        }
    }

    /**
     * Ensures an offline record, a shelf entry and a cache entry exist, then starts whichever
     * download step fits what already existed.
     */
    public void addToShelf(SerialNavigator item) {
        boolean exist = NovelOfflineManager.getInstance().findBook(item.bookId) != null;

        // 创建本地下载状态
        if (!exist) {
            NovelOfflineManager.getInstance().createBook(item.bookId, item.totalSerials, item.localStatus);
        }

        NovelBook findItem = findOrCreateShelfItem(item.bookId, 0, item.srcCpId);

        // A book missing from the shelf is added with request code 311 and a hint is shown
        // carrying the provider id in its extras.
        if (findItem == null) {
            getInstance().addShelfItem(item, 311);
            Bundle extras = new Bundle();
            extras.putInt("shelf_cp_id", item.srcCpId);
            NovelReaderManager.getInstance().showChapterHint(null, ResourceHelper.getStringById(R.string.as6), ResourceHelper.getStringById(R.string.as7), extras);
        }

        // Not in cache yet: paid books (localStatus > 0) download the pay stack with command 106,
        // free books the whole book with command 107, both on a worker thread.
        if (!NovelCacheManager.getInstance().hasBook(item.bookId)) {
            NovelCacheManager.getInstance().addBook(item);

            if (item.localStatus > 0) {
                item.payStack = payPositions;
                startDownloadThread(item, 106);
            }
            else {
                startDownloadThread(item, 107);
            }
        } else if (!exist) {
            if (item.localStatus > 0) {
                item.payStack = payPositions;
                Message msg = Message.obtain();
                msg.what = 101;
                msg.arg1 = item.totalSerials;
                msg.arg2 = 106;
                msg.obj = new Object[]{item.bookId, item.srcCpId, false, item.payStack};
                postMessage(msg);
            }
            else {
                NovelOfflineManager.getInstance().startBookDownload(item.bookId, item.totalSerials, NovelOfflineManager.getInstance().maxRetries);
            }
        }
        else {
            SerialNavigator state = new SerialNavigator();
            state.bookId = item.bookId;
            state.totalSerials = item.totalSerials;
            state.name = item.name;

            // Both records already existed, so the chapters are reloaded with command 105.
            startDownloadThread(item, 105);
        }

        // Notifies the novel UI twice, with codes 3 and 2.
        NovelReaderManager.getInstance().sendToNovelUi(item.bookId, 3);
        NovelReaderManager.getInstance().sendToNovelUi(item.bookId, 2);
    }

    /**
     * Each call starts its own named thread; the cache check is repeated there so the dispatcher
     * always finds the book registered.
     */
    public void startDownloadThread(final SerialNavigator item, final int cmd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 如果没有，则立即加入下载列表
                if(!NovelCacheManager.getInstance().hasBook(item.bookId)) {
                    NovelCacheManager.getInstance().addBook(item);
                }

                // 请求下载指定任务
                taskDispatcher.reloadChapters(item, cmd);
            }
        }, "requestChaptersData").start();
    }

    /**
     * Keeps a copy in pendingChapter, copying serialCount explicitly after copyFrom, and remembers
     * the container for later dialogs.
     */
    public void openBook(SerialNavigator item, PageContainer viewCallback, int requestType) {
        pendingChapter = new SerialNavigator();
        pendingChapter.copyFrom(item);
        pendingChapter.serialCount = item.serialCount;
        this.viewCallback = viewCallback;
        NovelBook shelfItem = findOrCreateShelfItem(item.bookId, 2, item.srcCpId);

        if (shelfItem != null) {
            // Free books on the shelf go straight to addToShelf; paid ones take the shelf record's
            // fields first, so price mode and totals come from the stored copy.
            if (item.localStatus == 0) {
                addToShelf(item);
            } else {
                item.copyFrom(shelfItem);
                showPayAndLoad(item, requestType);
            }
        } else {
            // A book not on the shelf is inserted with code 312; event 11 with that code then sets
            // pendingChapter.serialCount and calls openBook again with request type 303, which now
            // finds the shelf entry.
            upsertShelfItem(item, 312);
        }
    }

    /**
     * Rebuilds payPositions through the cache manager; every chapter in payInfo is entered in the
     * discount map with 0, and the message is handed on with the handler for case 103.
     */
    public void requestPayCheck(SerialNavigator item, ArrayList<ChapPayInfo> payInfo, Handler uiHandler, Message handled) {
        if (payInfo == null || payInfo.size() < 0) {
            return;
        }

        payPositions.clear();
        Map<Integer, Integer> discountCache = new HashMap<Integer, Integer>();

        for (ChapPayInfo info : payInfo) {
            discountCache.put(info.chapterId, 0);
        }

        // A pay record is looked up only for monthly-priced books (progressScore > 0); a download
        // counts as in progress when the offline record has downloaded anything.
        boolean hasPayRecord = item.progressScore > 0 ? getPayRecord(item.bookId) != null : false;
        SerialProgress bookState = getBookPayState(item.bookId);
        boolean isInProgress = bookState != null && bookState.serialCount > 0;

        NovelCacheManager.getInstance().collectPayPositions(isInProgress, item, payPositions, hasPayRecord, discountCache, uiHandler, handled, 1);
    }

    /**
     * A book with a stored payment is updated with the new record, otherwise the record is
     * inserted.
     */
    public void saveBuyRecord(SerialIdCodec book) {
        SerialIdCodec old = shelfStore.findPayment(book.bookId);

        if(old != null) {
            old.payFlag = book.payFlag;
            shelfStore.updatePayment(book);
        }
        else {
            shelfStore.insertPayment(book);
        }
    }

    /**
     * Removes the in-memory entry only; the database, cache and server are not touched, unlike
     * removeBooks.
     */
    public void removeFromShelf(NovelBook novel) {
        NovelBook old = novel.findMatchingBook(getShelfItems(), 2, false);

        if(old != null) {
            getShelfItems().remove(old);
        }
    }

    /**
     * requestType arrives as insertOrUpdateShelfItem's cpId parameter, used only as the request
     * code of the chapter-count request for new books.
     */
    public void upsertShelfItem(NovelBook novel, int requestType) {
        insertOrUpdateShelfItem(novel, requestType);
    }

    @Override
    public void onCacheWrite(NovelCacheManager.CacheWriteInfo handled) {
        // Forwards the write as message 104 so the chapter entry is updated on the main thread.
        Message msg = new Message();
        msg.what = 104;
        msg.obj = handled;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onNovelEvent(NovelEngineEvent state) {
        // 请求章节信息
        if (state.type == 13) {
            // Event 13 carries a chapter count; it continues in handler case 101 with withDetail
            // true so the shelf record is refreshed too.
            Message b = Message.obtain();
            b.what = 101;
            b.arg1 = state.totalCount;
            b.arg2 = state.subCommand;
            b.obj = new Object[]{state.bookId, state.cpId, true, state.positions};
            postMessage(b);
        } else if (state.type == 1) {
            if(state.data instanceof GetShelfDataRsp) {
                // Shelf replies are applied only when the event lists the providers the query
                // covered, because applyShelfData drops unreturned books of those providers.
                Integer[] availableConditions = state.cpIds;

                if (availableConditions != null) {
                    GetShelfDataRsp info = (GetShelfDataRsp) state.data;
                    applyShelfData(info, availableConditions, state.cpId);

                    if (info.banner != null) {
                        ShelfBannerManager.getInstance().updateBanner(info.banner);
                    }
                }
            }
        } else if (state.type == 3) {
            // Only commands 105 and 106 are handled here; command 107 comes through onTaskUpdate.
            if(state.eventType == 106 || state.eventType == 105) {
                applyChapterEvent(state);
            }
        } else if (state.type == 10) {
            if(state.data instanceof GetInfoDataRsp) {
                GetInfoDataRsp info = (GetInfoDataRsp) state.data;
                // Each returned book updates its shelf record and pendingChapter with
                // checkConsistency 0, so reading positions stay as they are.
                Map<String, UserBookInfo> books = info.infos;

                if(books != null && !books.isEmpty()) {
                    for(String key: books.keySet()) {
                        UserBookInfo book = books.get(key);

                        if(book != null) {
                            NovelBook novel = findOrCreateShelfItem(book.detail.bookId, 2, state.cpId);

                            if(novel != null) {
                                fillShelfItem(novel, book, state.cpId, 0);
                                shelfStore.updateBook(novel);

                                if(pendingChapter != null) {
                                    fillShelfItem(pendingChapter, book, state.cpId, 0);
                                }
                            }
                        }
                    }
                }
            }
        } else if (state.type == 11) {
            // Code 312 is the chapter-count reply for a book openBook just added; failure closes
            // the loading view.
            if(state.requestCode == 312) {
                if(state.success) {
                    pendingChapter.serialCount = state.cpId;
                    openBook(pendingChapter, viewCallback, 303);
                }
                else {
                    detachPayView(payDialog);
                }
            }
            // 处理来自addChapterListener的请求
            else if(state.requestCode == 313) {
                if(state.success) {
                    requestChapterBatches(state.bookId, state.totalCount, 301, state.cpId, true);
                }
                else {
                    BookState cache = bookStates.get(state.bookId);

                    if(cache != null) {
                        // flags -1 has every bit set, so -1 & 0x03 = 3 and notifyBookState reports
                        // and removes the entry at once.
                        cache.flags = -1;

                        if(FeatureFlags.isFeatureActive()) {
                            // Each failure path sets its own bit in the shared error word (0x20
                            // here, then 0x40, 0x80, 0x100, 0x200), only while the feature flag is
                            // active.
                            ChapterSelectWindow.errorFlags[0] |= 0x20;
                        }

                        notifyBookState(cache);
                    }
                }
            }
        } else if (state.type == 18) {
            // Only pay replies for request sources 302 and 303 are recorded; paid chapter ids are
            // kept for refreshBook.
            if(state.success && (state.requestSource == 302 || state.requestSource == 303)) {
                ArrayList<ChapPayInfo> payInfo = (ArrayList) state.data;

                // 记录已经购买的VIP章节
                if(payInfo != null) {
                    ArrayList<Integer> payRecords = new ArrayList<Integer>();

                    for(ChapPayInfo info: payInfo) {
                        if(info.paid) {
                            payRecords.add(info.chapterId);
                        }
                    }

                    paidChapterIds.put(state.bookId, payRecords);
                }

                NovelBook shelfBook = findOrCreateShelfItem(pendingChapter.bookId, 2, pendingChapter.srcCpId);

                if(shelfBook != null && payInfo != null) {
                    // downloadState becomes the number of pay entries plus serverUpdateTime, e.g.
                    // 12 entries and 30 give 42; pendingChapter is refreshed so later comparisons
                    // see it.
                    int vipChapterCount = ((int)shelfBook.serverUpdateTime);
                    shelfBook.downloadState = payInfo.size() + vipChapterCount;
                    pendingChapter.copyFrom(shelfBook);
                }
            }
        } else if (state.type == 19) {
            // Source 301 feeds addChapterListener's BookState; sources 302 and 303 continue the
            // purchase flow started by showPayAndLoad.
            if(state.requestSource != 303 && state.requestSource != 302) {
                if(state.requestSource == 301) {
                    BookState cache = bookStates.get(state.bookId);

                    if(cache != null) {
                        // Bit 0x02 marks pay information as arrived whether or not it succeeded;
                        // bit 0x01 comes from event 17.
                        cache.flags |= 0x02;

                        if(state.success) {
                            ArrayList<ChapPayInfo> payInfo = (ArrayList) state.data;

                            if(payInfo != null) {
                                HashSet<Integer> freeIds = new HashSet<Integer>();

                                for(ChapPayInfo info: payInfo) {
                                    if(info.paid) {
                                        freeIds.add(info.chapterId);
                                    }
                                }

                                SerialIdCodec quanInfo = new SerialIdCodec();
                                quanInfo.bookId = state.bookId;
                                // Ids of paid chapters are compressed into the category field of a
                                // SerialIdCodec that listeners receive as quanInfo.
                                quanInfo.category = SerialIdCodec.compressSerialIds(freeIds);
                                cache.quanInfo = quanInfo;
                            }
                            else {
                                cache.flags = -1;

                                if(FeatureFlags.isFeatureActive()) {
                                    ChapterSelectWindow.errorFlags[0] |= 0x40;
                                }
                            }
                        }
                        else {
                            cache.flags = -1;

                            if(FeatureFlags.isFeatureActive()) {
                                ChapterSelectWindow.errorFlags[0] |= 0x80;
                            }
                        }

                        notifyBookState(cache);
                    }
                }
            }
            else {
                // 如果无法获取章节购买信息，则关闭等待进度
                if(state.success) {
                    ArrayList<ChapPayInfo> payInfo = (ArrayList) state.data;

                    // 检查购买信息
                    if(payInfo != null) {
                        // Message 103 carries the event's cpId in arg1, which case 103 passes to
                        // showBuyDialog as the total serial count.
                        Message b = Message.obtain();
                        b.what = 103;
                        b.arg1 = state.cpId;
                        requestPayCheck(pendingChapter, payInfo, uiHandler, b);
                    } else {
                        detachPayView(payDialog);
                    }
                } else {
                    detachPayView(payDialog);
                }
            }
        } else if (state.type == 14) {
            NovelBook item = findOrCreateShelfItem(state.bookId, 0, state.cpId);

            if (item != null) {
                // Version 1 lets the next fillShelfItem with positive checkConsistency overwrite
                // the reading position.
                item.version = 1;
            }
        } else if (state.type == 7) {
            loadingChapters = false;
        } else if (state.type == 15) {
            // Clears the dirty flag first, so loadChaptersOrRefresh below takes its pull branch
            // rather than pushing again.
            orderDirty = false;

            if (state.data != null && state.data instanceof Message) {
                int cpId = state.cpId;

                if (((Message) state.data).arg1 != 0) {
                    loadChaptersOrRefresh(cpId);
                }
            }
        } else if(state.type == 6) {
            NovelBook novel = findOrCreateShelfItem(state.bookId, 2, state.cpId);
            SerialProgress state2 = NovelOfflineManager.getInstance().findBook(state.bookId);

            // 同步书籍元信息
            if (novel != null && ((state2 != null && state2.status == 3) || state.forceUpdate)) {
                novel.chapterCount = state.chapterCount;
                novel.lastChapterTitle = state.lastChapterTitle;
                novel.readCount = state.readCount;
                novel.totalSerials = state.totalCount;

                shelfStore.updateBook(novel);
            }

            if (novel != null) {
                getQuanPostInfo(novel.getSerialId(), novel, false);
            }
        } else if (state.type == 21) {
            if(state.data instanceof GetBuyRecordRsp && state.success) {
                GetBuyRecordRsp info = (GetBuyRecordRsp) state.data;

                if(info.records != null) {
                    ArrayList<SerialIdCodec> payRecords = new ArrayList<SerialIdCodec>();

                    for(CPUserPayRecord sportInfo: info.records) {
                        if(sportInfo != null) {
                            SerialIdCodec payRecord = toPayRecord(sportInfo);
                            payRecords.add(payRecord);
                        }
                    }

                    // Null records are skipped, and the stored payment table is replaced by the
                    // converted list.
                    shelfStore.replacePayments(payRecords);
                }
            }
        } else if (state.type == 17) {
            BookState cache = bookStates.get(state.bookId);

            if(cache != null) {
                // Bit 0x01 marks the discount step done; a reply without an entry for this book
                // counts as failure.
                cache.flags |= 0x01;

                if(state.success && state.data instanceof getWenXueBookDiscountResp) {
                    getWenXueBookDiscountResp info = (getWenXueBookDiscountResp) state.data;
                    userBookDiscount discount = info.discounts.get(state.bookId);

                    if(discount != null) {
                        cache.discount = discount.discount;
                    }
                    else {
                        cache.flags = -1;

                        if(FeatureFlags.isFeatureActive()) {
                            ChapterSelectWindow.errorFlags[0] |= 0x100;
                        }
                    }
                }
                else {
                    cache.flags = -1;

                    if(FeatureFlags.isFeatureActive()) {
                        ChapterSelectWindow.errorFlags[0] |= 0x200;
                    }
                }

                notifyBookState(cache);
            }
        } else if(state.type == 26) {
            MidasConfigCallback callback = midasCallbacks.get(state.midasRequestTag);
            // The tag is boxed so the map's Integer key is removed, not an index.
            midasCallbacks.remove(Integer.valueOf(state.midasRequestTag));

            if(callback != null) {
                if(state.resultCode == 0) {
                    if(state.data instanceof NovelMidasConfig) {
                        NovelMidasConfig config = (NovelMidasConfig) state.data;

                        // Only result code 0 with a config object replaces the cached config and
                        // token.
                        PayConfig result = new PayConfig(config.offerId, config.params);
                        result.isCoins = config.isCoins;
                        result.enableModify = config.enableModify;
                        result.pf = config.pf;
                        result.pfKey = config.pfKey;
                        result.zoneId = config.zoneId;
                        result.acctType = config.acctType;
                        result.tokenUrl = config.tokenUrl;
                        result.payChannel = config.payChannel;
                        result.extraData = config.extraData;

                        midasConfig = result;
                        midasToken = state.configVersion;
                    }
                }

                // With no config cached yet, fixed fallback values are used; on a later failure
                // the previous config is handed out again.
                if(midasConfig == null) {
                    // 设置默认参数
                    midasConfig = new PayConfig("YOUR_MIDAS_OFFER_ID", null);
                    midasConfig.isCoins = true;
                    midasConfig.enableModify = true;
                    midasConfig.pf = "YOUR_MIDAS_PF";
                    midasConfig.pfKey = "pfkey";
                    midasConfig.zoneId = "1";
                    midasConfig.acctType = "common";
                }

                callback.onMidasConfigReady(midasConfig);
            }
        } else if(state.type == 27) {
            // Clears the book-level pending mark; results other than 0 and 1 leave availability
            // unknown, so the next getQuanPostInfo asks again.
            quanPostPending.remove(state.bookId);

            if(state.data instanceof getBookQuanInfoRsp && state.success) {
                getBookQuanInfoRsp quan = (getBookQuanInfoRsp)state.data;

                // 存在有效福利或者用券信息
                if(quan.result == 0) {
                    quanAvailable.put(state.bookId, true);
                    quanInfos.put(state.bookId, quan.quanInfo);
                }
                // 该书不支持福利
                else if(quan.result == 1) {
                    quanAvailable.put(state.bookId, false);
                }
            }
        } else if(state.type == 28) {
            Map<Integer, Integer> requestCache = state.postIndexMap;

            // Chapter-level pending marks for every requested position are cleared even when the
            // reply failed, allowing a retry.
            for(Integer id: requestCache.values()) {
                quanPostPending.remove(state.bookId + id);
            }

            if(state.data instanceof getBookQuanPostInfoRsp && state.success) {
                getBookQuanPostInfoRsp info = (getBookQuanPostInfoRsp)state.data;
                Map<Integer, QuanPostInfo> quans = info.quanPostInfos;

                // 加入到福利信息中，注意，必须将qid与索引对应
                for(Integer qid: quans.keySet()) {
                    QuanPostInfo quan = quans.get(qid);

                    // Replies for ids not requested are ignored; e.g. cache {9001→12} files id
                    // 9001 under the book id followed by "12".
                    if(quan != null && requestCache.containsKey(qid)) {
                        Integer position = requestCache.get(qid);
                        quanPostInfos.put(state.bookId + position, quan);
                    }
                }
            }
        }
    }

    public void addListener(NovelEngineListener state) {
        taskDispatcher.addListener(state);
    }

    /**
     * Fires once both 0x01 and 0x02 are set; the entry is removed before listeners run, and a null
     * discount is reported as -1.
     */
    void notifyBookState(BookState cache) {
        // 所有内容都加载完毕则发送消息给注册者
        if((cache.flags & 0x03) == 0x03) {
            bookStates.remove(cache.bookId);

            for(BookStateListener state: cache.listeners) {
                state.onChapterLoaded(cache.bookId, cache.discount == null ? -1 : cache.discount.intValue(), cache.quanInfo);
            }
        }
    }

    /**
     * Each call uses a new serial and sends the current token so the server can tell what config
     * the client holds.
     */
    public void requestMidasConfig(MidasConfigCallback callback, int cpId) {
        midasRequestSerial++;
        midasCallbacks.put(midasRequestSerial, callback);
        taskDispatcher.buildMidasConfigRequest(midasRequestSerial, midasToken, cpId);
    }

    /**
     * Builds positions from the last one down so the requested start is on top; start 48, count
     * 10, total 50 gives min(3, 10) = 3, last 50, stack 50, 49, 48. A start beyond the total gives
     * an empty stack, which is still sent.
     */
    public void requestChapters(String bookId, int cpId, int loadCount, int serialId, int count, int totalSerialId, int forceSerialId, String subId, int chapterCount, int requestType, String checksum) {
        Stack<Integer> requestIds = new Stack<Integer>();

        // 生成需要请求的章节号，从后向前入栈
        int lastSerialId = Math.min(totalSerialId - serialId + 1, count) + serialId - 1;

        for (int i = lastSerialId; i >= serialId; --i) {
            requestIds.add(i);
        }

        requestChaptersWithStack(bookId, cpId, loadCount, serialId, requestIds, forceSerialId, subId, chapterCount, requestType, checksum);
    }

    public void requestChaptersWithStack(String bookId, int cpId, int loadCount, int totalSerialId, Stack<Integer> navigatorItem, int forcedSerialId, String subId, int serialCount, int requestType, String checksum) {
        // loadCount becomes the dispatcher's boolean flag only when it equals 1.
        taskDispatcher.buildGetContentRequest(bookId, cpId, loadCount == 1, totalSerialId, navigatorItem, forcedSerialId, subId, serialCount, requestType, checksum);
    }

    /**
     * Splits 1..chapterCount into pairs of start and count, at most 500 each, e.g. 1234 gives
     * (1,500), (501,500), (1001,234), and each request carries the batch total 3; a count of 0
     * sends nothing.
     */
    public void requestChapterBatches(String bookId, int chapterCount, int requestCode, int cpId, boolean forceRequest) {
        // 按照每批500章进行分批
        ArrayList<Integer> chapterBatches = new ArrayList<Integer>();

        // 生成分批请求，每批记录起始章节和数量
        for(int i = 0; i < chapterCount; i += 500) {
            if(i + 500 <= chapterCount) {
                chapterBatches.add(i + 1);
                chapterBatches.add(500);
            }
            else {
                chapterBatches.add(i + 1);
                chapterBatches.add(chapterCount - i);
            }
        }

        int batches = chapterBatches.size();
        requestSerial++;

        for(int i = 0; i < batches; i += 2) {
            taskDispatcher.buildChapsPayRequest(bookId, requestCode, forceRequest, chapterBatches.get(i), chapterBatches.get(i + 1), batches / 2, requestSerial, cpId);
        }
    }

    public void loadChapterList(String bookId, int cpId, boolean forceRequest) {
        // The flag stays raised until event 7 arrives; the current chapter list goes along with
        // the request.
        loadingChapters = true;
        taskDispatcher.buildBackupSerialRequest(bookId, cpId, forceRequest, getChapterList(bookId));
    }

    /**
     * Only books found under provider 0 or, failing that, 18001 are checked; others do nothing.
     */
    public void refreshBook(String bookId, int action, int totalSerialId, boolean retryCount) {
        Message msg = Message.obtain();
        msg.what = 102;
        msg.arg1 = retryCount ? 1 : 0;
        msg.arg2 = action;
        NovelBook novel = findOrCreateShelfItem(bookId, 0, 0);

        if (novel == null) {
            novel = findOrCreateShelfItem(bookId, 0, 18001);
        }

        if (novel != null) {
            // 记录VIP章节的购买记录，该数据在请求购买信息之后更新
            Map<Integer, Integer> discountCache = new HashMap<Integer, Integer>();
            boolean hasPayRecord = false;

            // 包月免费章节
            if(novel.progressScore > 0) {
                SerialIdCodec payRecord = getPayRecord(bookId);
                hasPayRecord = payRecord != null;
            }
            // 手动购买VIP章节
            else if(novel.progressRatio > 0) {
                ArrayList<Integer> payedIds = paidChapterIds.get(bookId);

                if(payedIds != null && payedIds.size() > 0) {
                    for(Integer id: payedIds) {
                        discountCache.put(id, 0);
                    }
                }

                paidChapterIds.remove(bookId);
            }

            Stack<Integer> testList = new Stack<Integer>();
            // Positions go into a fresh stack, not payPositions, and mode 0 is passed where
            // requestPayCheck passes 1; message 102 carries the result to the handler.
            NovelCacheManager.getInstance().collectPayPositions(true, novel, testList, hasPayRecord, discountCache, uiHandler, msg, 0);
        }
    }

    /**
     * Listeners are held in a HashSet, so adding the same one twice registers it once.
     */
    public void addChapterListener(String bookId, int totalSerialId, BookStateListener listener, int cpId) {
        BookState state = bookStates.get(bookId);

        if(state == null) {
            state = new BookState(bookId);
            bookStates.put(bookId, state);
        }

        state.listeners.add(listener);

        // 如果有现成的购买记录，则先通知
        if(state.payRecord == null) {
            state.payRecord = getPayRecord(bookId);
        }

        // A stored pay record is reported to the listener straight away, before any network reply.
        if(state.payRecord != null) {
            listener.onBookLoaded(bookId, state.payRecord);
        }

        // 如果未指定请求范围，则从服务器记载总章节数，然后进行分批请求
        if(totalSerialId <= 0) {
            getInstance().addListener(this);
            getInstance().requestChapterCount(bookId, cpId, 313);
        }
        // 如果是按照请求范围来进行分批，则直接提供请求范围即可
        else {
            requestChapterBatches(bookId, totalSerialId, 301, cpId, true);
        }

        // requestChapterPrefetch sends the discount request whose reply, event 17, sets bit 0x01.
        requestChapterPrefetch(bookId, cpId);
    }

    /**
     * Leaves the BookState in place even when it has no listeners left.
     */
    public void removeChapterListener(String bookId, BookStateListener state) {
        BookState bookState = bookStates.get(bookId);

        if (bookState != null)
            bookState.listeners.remove(state);
    }

    public void requestDownloadState(String bookId, String subId, int requestType, int fromVersion, int cpId) {
        taskDispatcher.buildPayActionReportRequest(bookId, subId, requestType, fromVersion, cpId);
    }

    /**
     * Both provider values are passed through unchanged to the pay-info request.
     */
    public void requestSubscription(String bookId, String subId, Integer cpId, Map<Integer, Integer> chapterMap, int totalSerialId, int cpId2) {
        taskDispatcher.buildCPPayInfoRequest(bookId, subId, cpId, chapterMap, totalSerialId, cpId2);
    }

    public void setChapterList(String bookId, ArrayList<BookInfo> chapterInfos) {
        // Clearing first means switching books discards the previous book's chapter list.
        chapterListsByBook.clear();
        chapterListsByBook.put(bookId, chapterInfos);
    }

    public void requestPayInfo(String bookId, ArrayList<Integer> chapterIds, int requestCode, boolean forceRequest, boolean fromCache) {
        taskDispatcher.buildDownloadRequest(bookId, chapterIds, requestCode, forceRequest, fromCache);
    }

    public void requestQuanPost(String bookId, ArrayList<Integer> requestIds, Map<Integer, Integer> requestCache, boolean forceRequest) {
        taskDispatcher.buildBookQuanPostRequest(bookId, requestIds, requestCache, false);
    }

    /**
     * Runs at most once, since shelfRefreshing is never lowered here, and only on Wi-Fi; a cloned
     * list is iterated so the worker thread never walks the live shelf.
     */
    public void checkBookCacheTaskRestart(final ArrayList<NovelBook> items, final int requestType) {
        if (items == null || items.size() <= 0 || shelfRefreshing) {
            return;
        }

        shelfRefreshing = true;
        final boolean syncSettings = BrowserEngine.getInstance().getSettings().isNovelAutoDownload();
        final ArrayList<NovelBook> snapshot = (ArrayList<NovelBook>) items.clone();

        // 在单独的线程中处理
        if (Apn.isNetworkConnected() && Apn.isWifiMode()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<SerialProgress> states = NovelOfflineManager.getInstance().getBookList();

                    for (NovelBook item : snapshot) {
                        if (item.novelType == 0) {
                            for (SerialProgress bookState : states) {
                                if (bookState.status != 0 && item.bookId.equals(bookState.bookId) && item.isLocal()) {
                                    int serial = item.totalSerials;
                                    // && binds tighter than ||, so this reads status 1, or status
                                    // 2, or status 3 with pending updates and auto-download on;
                                    // e.g. status 3 and updateState 0 gives false.
                                    boolean restartable = bookState.status == 1
                                            // 支持自动下载更新
                                            || item.updateState > 0 && syncSettings && bookState.status == 3
                                            || bookState.status == 2;

                                    if (restartable) {
                                        SerialNavigator item2 = new SerialNavigator();
                                        item2.bookId = bookState.bookId;
                                        item2.totalSerials = serial;
                                        item2.name = item.name;
                                        // The request type travels to the download task as the
                                        // navigator's serialCount.
                                        item2.serialCount = requestType;
                                        item2.srcCpId = item.srcCpId;
                                        startDownloadThread(item2, 105);
                                    }
                                }
                            }
                        }
                    }
                }
            }, "checkBookCacheTaskRestart").start();
        }
    }

    /**
     * Each matched book is removed from the list, cache, storage, offline table and database; one
     * server request then lists every removed id with its provider.
     */
    public void removeBooks(Collection<NovelBook> items, int cpId) {
        ArrayList<Integer> sourceCharts = new ArrayList<Integer>();
        ArrayList<String> bookIds = new ArrayList<String>();

        for (NovelBook node : items) {
            boolean syncWenxue = BrowserEngine.getInstance().getPreferences().isNovelSyncTxWenxue();
            NovelBook shelfItem = node.findMatchingBook(getShelfItems(), 0, syncWenxue);

            if (shelfItem != null) {
                // 从书架列表中移除
                getShelfItems().remove(shelfItem);
                // 去掉小说缓存
                NovelCacheManager.getInstance().removeBook(node.bookId);
                // 删除缓存目录
                NovelCacheManager.getInstance().getStorage().deleteBook(node.bookId);
                // 删除离线下载表中的项目
                NovelOfflineManager.getInstance().removeBook(node.bookId);
                // 从数据库删除书籍
                shelfStore.deleteBook(node);
                // 记录已删除的书籍ID
                sourceCharts.add(shelfItem.srcCpId);
                bookIds.add(node.bookId);
            }
        }

        // Rebuilds the visible list for cpId after removal, which may also persist and sync when
        // the order was dirty.
        getShelfItemsByCp(cpId);
        // 提交服务器删除请求书籍
        taskDispatcher.buildOptBookRemoveRequest(bookIds, cpId, sourceCharts);
    }

    public void refreshShelf(boolean forceLogin, int cpId) {
        // Sends the current visibleShelfItems, so the view should already be built for cpId.
        taskDispatcher.buildUserSyncRequest(visibleShelfItems, forceLogin, cpId);
    }

    public boolean isBookInShelf(String bookId, int cpId) {
        if (TextUtils.isEmpty(bookId))
            return false;

        boolean syncWenxue = BrowserEngine.getInstance().getPreferences().isNovelSyncTxWenxue();
        NovelBook novel = new NovelBook(bookId, cpId);
        NovelBook old = novel.findMatchingBook(getShelfItems(), 2, syncWenxue);
        // Besides matching, the entry needs a positive addTime, which in this class only
        // updateShelfItem sets.
        return old != null && old.addTime > 0;
    }

    public NovelBook getShelfItem(String bookId, int cpId) {
        NovelBook novel = new NovelBook(bookId, cpId);
        // Always matches across providers, independent of the sync preference.
        return novel.findMatchingBook(getShelfItems(), 0, true);
    }

    /**
     * Returns one entry per book id for cpId, preferring that provider's copy, e.g. a book held
     * under 0 and 18001 appears once as the 0 copy when viewing 0.
     */
    public ArrayList<NovelBook> getShelfItemsByCp(int cpId) {
        if (cpId == 0) {
            mergeShelfOrder();
        }

        boolean syncWenxue = BrowserEngine.getInstance().getPreferences().isNovelSyncTxWenxue();
        Set<String> remotes = new HashSet<String>();
        Set<String> usings = new HashSet<String>();

        for (NovelBook item : getShelfItems()) {
            if (item.novelType == 0) {
                NovelBook probe = new NovelBook(item.bookId, cpId);
                boolean reset = probe.isSameBook(item, syncWenxue);

                // An own-provider copy claims the id and removes it from the remote set; another
                // provider's copy is kept only while no own copy has been seen.
                if (reset) {
                    // 过滤不是本CPID的书籍，只记录书籍ID
                    if (item.srcCpId != cpId) {
                        if (!usings.contains(item.bookId)) {
                            remotes.add(item.bookId);
                        }
                    } else {
                        usings.add(item.bookId);
                        remotes.remove(item.bookId);
                    }
                }
            }
        }

        // 按照本地顺序存储
        visibleShelfItems.clear();

        // The second pass keeps shelf order and admits only the chosen copies before sorting by
        // cpId order.
        for (NovelBook item : getShelfItems()) {
            if (item.novelType == 0) {
                Set<String> isInList = item.srcCpId == cpId ? usings : remotes;

                if (isInList.contains(item.bookId)) {
                    visibleShelfItems.add(item);
                }
            }
        }

        sortByOrder(cpId);

        // Dirty order is saved and pushed to the server without forcing login.
        if (orderDirty) {
            // 保存变更到数据库
            persistShelfItems(2);
            // 同步变更到服务器
            refreshShelf(false, cpId);
        }

        return visibleShelfItems;
    }

    /**
     * Never null, so callers can iterate or index without a check.
     */
    public ArrayList<BookInfo> getChapterList(String bookId) {
        // 返回一个非空的章节列表，减少判断
        return chapterListsByBook.containsKey(bookId) && chapterListsByBook.get(bookId) != null ?
                chapterListsByBook.get(bookId): new ArrayList<BookInfo>();
    }

    public void detachPayView(View dialog) {
        if (viewCallback != null) {
            // Removes from NovelPageContainer or NovelPageContainer2; any other container type
            // leaves the view attached.
            if (viewCallback instanceof NovelPageContainer) {
                ((NovelPageContainer) viewCallback).detachView(dialog);
            } else if (viewCallback instanceof NovelPageContainer2) {
                ((NovelPageContainer2) viewCallback).detachView(dialog);
            }
        }
    }

    public void showPayAndLoad(SerialNavigator item, int requestType) {
        // 已有对话框显示时不处理
        if (payDialog != null && payDialog.isShown() || buyDialog != null && buyDialog.isShown())
            return;

        // 按包月计算
        if(item.progressScore > 0) {
            payPositions.clear();
            SerialIdCodec payRecord = getPayRecord(item.bookId);
            // 没有包月记录，则只计算到vip章节位置，否则计算到全本
            int totalSerial = (int)item.serverUpdateTime;

            if(payRecord != null) {
                totalSerial = item.totalSerials;
            }

            // 生成需要购买的位置，从后往前
            for(int i = totalSerial; i >= 1; i--) {
                payPositions.add(i);
            }

            NovelBook shelfItem = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(item.bookId, 2, item.srcCpId);

            if(shelfItem != null) {
                shelfItem.downloadState = totalSerial;
            }

            SerialProgress state = NovelBookshelfEngine.getInstance().getBookPayState(item.bookId);

            // The comparison uses item.downloadState as passed in, not the value just written to
            // the shelf record.
            if(state != null && state.serialCount >= item.downloadState) {
                // 显示已经缓存信息
                ToastHelper.showBottomToast(R.string.apf, 0);
            }
            else {
                // 显示等待进度
                payDialog = new LoadingView(BrowserEngine.getInstance().getContext());
                payDialog.setState(1, ResourceHelper.getStringById(R.string.ats), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a5), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1), 1);
                attachPayView(payDialog);
                Message msg = Message.obtain();
                msg.what = 103;
                ArrayList<ChapPayInfo> payInfo = new ArrayList<ChapPayInfo>();
                // An empty pay list means requestPayCheck builds positions with no discount
                // entries and answers through message 103.
                NovelBookshelfEngine.getInstance().requestPayCheck(item, payInfo, uiHandler, msg);
            }

        }
        else if(item.progressRatio > 0) {
            // Per-chapter pricing asks for pay information in batches; the reply (event 19, source
            // 302 or 303) runs requestPayCheck and ends in case 103.
            payDialog = new LoadingView(BrowserEngine.getInstance().getContext());
            payDialog.setState(1, ResourceHelper.getStringById(R.string.ats), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a5), ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1), 1);
            attachPayView(payDialog);
            // 请求章节购买信息
            requestChapterBatches(item.bookId, item.totalSerials, requestType, item.serialCount, true);
        }
        else {
            // Free pricing queues every chapter and goes straight to the buy dialog unless the
            // offline record already covers them.
            payPositions.clear();
            int totalSerial = item.totalSerials;

            // 生成需要购买的位置，从后往前
            for(int i = totalSerial; i >= 1; i--) {
                payPositions.add(i);
            }

            NovelBook shelfItem = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(item.bookId, 2, item.srcCpId);

            if(shelfItem != null) {
                shelfItem.downloadState = totalSerial;
            }

            SerialProgress state = NovelBookshelfEngine.getInstance().getBookPayState(item.bookId);

            if(state != null && state.serialCount >= item.downloadState) {
                // 显示已经缓存信息
                ToastHelper.showBottomToast(R.string.apf, 0);
            }
            else {
                showBuyDialog(item, item.serialCount);
            }
        }
    }

    /**
     * Copies every field of the given record onto the matching entry; nothing is saved to the
     * database.
     */
    public void mergeShelfItem(NovelBook novel) {
        if(novel != null) {
            NovelBook old = novel.findMatchingBook(getShelfItems(), 2, false);

            if(old != null) {
                old.copyFrom(novel);
            }
        }
    }

    public void addShelfItem(NovelBook novel, int cpId) {
        // An empty book id is ignored entirely; the server is told about the addition before local
        // changes.
        if (!TextUtils.isEmpty(novel.bookId)) {
            // 通知服务器加入书架
            ArrayList<String> readed = new ArrayList<String>();
            readed.add(novel.bookId);
            ArrayList<Integer> readedSourceCharts = new ArrayList<Integer>();
            readedSourceCharts.add(novel.srcCpId);
            taskDispatcher.buildOptBookListRequest(readed, novel.srcCpId, readedSourceCharts);
            // 新书排在最前
            novel.serialFlags.put(novel.srcCpId, 0);
            novel.novelType = 0;
            insertOrUpdateShelfItem(novel, cpId);

            // 其余书籍的顺序依次后移
            boolean syncWenxue = BrowserEngine.getInstance().getPreferences().isNovelSyncTxWenxue();

            // Starting at 1 skips the book just placed at the front; every other matching type 0
            // book moves back one, e.g. 0, 1, 2 become 1, 2, 3.
            for (int i = 1; i < getShelfItems().size(); i++) {
                NovelBook oldBook = getShelfItems().get(i);

                if(oldBook.novelType == 0) {
                    NovelBook probe = new NovelBook(oldBook.bookId, novel.srcCpId);
                    if(probe.isSameBook(oldBook, syncWenxue)) {
                        oldBook.addSerialCount(oldBook.srcCpId, 1);
                    }
                }
            }

            // The view rebuild saves and syncs because the order is now dirty, then the whole list
            // is saved again and the UI told.
            orderDirty = true;
            getShelfItemsByCp(novel.srcCpId);
            persistShelfItems(2);
            NovelReaderManager.getInstance().sendToNovelUi(novel.bookId, 2);
        }
    }

    public void setChapterOrder(NovelBook item, int unreadCount, int cpId) {
        boolean syncWenxue = true;
        // Always matches across providers; the order changes in memory only and orderDirty is left
        // alone.
        NovelBook old = item.findMatchingBook(getShelfItems(), 0, syncWenxue);

        if (old != null) {
            old.serialFlags.put(cpId, unreadCount);
        }
    }

    @Override
    public void onTaskUpdate(NovelEngineEvent state) {
        // 只关注离线下载任务
        if(state.type == 3) {
            // Only offline command 107 arrives here. Commands 105 and 106 reach applyChapterEvent
            // through onNovelEvent.
            if(state.eventType == 107) {
                applyChapterEvent(state);
            }
        }
    }

    public void removeListener(NovelEngineListener state) {
        taskDispatcher.removeListener(state);
    }

    public void requestChapterCount(String bookId, int cpId, int requestCode) {
        // The request code comes back with event 11, where 312 and 313 continue openBook and
        // addChapterListener.
        taskDispatcher.buildInfoDataRequest(bookId, cpId, requestCode);
    }

    public QuanInfo getQuanInfo(String bookId) {
        return quanInfos.containsKey(bookId) ? quanInfos.get(bookId) : null;
    }

    public BookInfo getChapterInfo(String bookId, int chapterId) {
        // The second argument is a position in the chapter list, passed to the dispatcher's index
        // lookup.
        return NovelTaskDispatcher.findChapterByIndex(chapterId, getChapterList(bookId));
    }

    public ArrayList<NovelBook> getShelfItems() {
        if (!shelfLoaded) {
            // 从数据库中读取书籍信息
            shelfItems = shelfStore.queryBooks(2, 0);

            for(NovelBook item: shelfItems) {
            }

            shelfLoaded = true;
        }

        return shelfItems;
    }

    // 依据CPId的顺序对本地缓存的书籍列表进行排序
    public void sortByOrder(int cpId) {
        ShelfItemComparator comparator = new ShelfItemComparator(cpId);

        if (visibleShelfItems != null) {
            if (visibleShelfItems != null && comparator != null) {
                Collections.sort(visibleShelfItems, comparator);
            }

            // Walks the sorted list pushing any order below the running minimum upward; orders 0,
            // 0, 1 become 0, 1, 3 — unique and increasing, gaps allowed.
            int curOrder = 0;
            boolean modified = false;

            // 修正重复的顺序索引
            for (NovelBook novel : visibleShelfItems) {
                int order = novel.serialFlags.get(cpId);

                if (order < curOrder) {
                    novel.serialFlags.put(cpId, curOrder);
                    ++curOrder;
                    modified = true;
                }

                curOrder = Math.max(curOrder, order) + 1;
            }

            // After repairs the list is sorted again and marked dirty so the new orders are saved
            // and synced.
            if (modified) {
                if (visibleShelfItems != null && comparator != null) {
                    Collections.sort(visibleShelfItems, comparator);
                }

                orderDirty = true;
            }
        }
    }

    public void updateShelfItem(NovelBook item) {
        boolean syncWenxue = BrowserEngine.getInstance().getPreferences().isNovelSyncTxWenxue();
        NovelBook old = item.findMatchingBook(getShelfItems(), 2, syncWenxue);

        // The reading position is clamped to the total, e.g. 130 of 120 becomes 120; only
        // non-empty strings and positive chapter ids overwrite.
        if (old != null && item != null) {
            // 更新阅读的章节
            old.setSerialId(item.getSerialId() < old.totalSerials ? item.getSerialId() : old.totalSerials);
            old.localFlag = item.localFlag;

            if (item.currentChapterId > 0) {
                old.currentChapterId = item.currentChapterId;
            }

            if (!TextUtils.isEmpty(item.lastChapterTitle)) {
                old.lastChapterTitle = item.lastChapterTitle;
            }

            if (!TextUtils.isEmpty(item.readSerialName)) {
                old.readSerialName = item.readSerialName;
            }

            if (!TextUtils.isEmpty(item.tags)) {
                old.tags = item.tags;
            }

            // 更新未读标志
            old.unreadCount = item.unreadCount;

            // 更新时间用于排序
            old.addTime = System.currentTimeMillis();
            old.version = 0;

            shelfStore.updateBook(old);
        } else {
            // Unmatched records are appended as type 1, which shelf views skip but applyShelfData
            // always keeps.
            item.novelType = 1;
            getShelfItems().add(item);
            shelfStore.insertBook(item, true);
        }
    }

    public void requestBuyRecords() {
        taskDispatcher.buildBuyRecordRequest(0);
    }

    /** Asks for the book's details again; they come back as events 10 and 11 with this tag. */
    public void refreshBookInfo(SerialNavigator book, int requestTag) {
        if (book != null && !TextUtils.isEmpty(book.bookId)) {
            taskDispatcher.buildInfoDataRequest(book.bookId, book.srcCpId, requestTag);
        }
    }

    /** Sends a reader's report of a faulty chapter (the report page's fields in state). */
    public void reportChapter(Bundle state) {
        taskDispatcher.buildChapterReportRequest(state);
    }

    public void loadChaptersOrRefresh(int cpId) {
        // Local order changes are pushed first with forced login; otherwise the shelf is fetched,
        // covering providers 0 and 18001 when viewing 0 with sync on.
        if (orderDirty) {
            refreshShelf(true, cpId);
        } else {
            Integer[] visibleConditions = cpId == 0 ?
                    (BrowserEngine.getInstance().getPreferences().isNovelSyncTxWenxue() ?
                            new Integer[]{0, 18001} : new Integer[]{cpId}) : new Integer[]{cpId};

            taskDispatcher.buildShelfRequest(cpId, visibleConditions);
        }
    }

    // 保存书籍信息
    public void deleteShelfItem(NovelBook novel) {
        // Writes the record's current fields to the database; the in-memory list is not changed.
        shelfStore.updateBook(novel);
    }

    public void requestChapterPrefetch(String bookId, int cpId) {
        taskDispatcher.buildDiscountRequest(bookId, cpId);
    }

    /**
     * Applied to chapter text by getChapterContent: empty text fails; with a config, text shorter
     * than minLength or equal, ignoring case, to a blocked entry fails.
     */
    public boolean isBookAllowed(String url) {
        NovelSysConfig config = NovelReaderManager.getInstance().config;

        if(TextUtils.isEmpty(url)) {
            return false;
        }

        // 检查最小长度和黑名单
        if(config != null && !TextUtils.isEmpty(url)) {
            if(url.length() < config.minLength) {
                return false;
            }

            if(config.blockedIds != null) {
                for(String configBookId: config.blockedIds) {
                    if(url.equalsIgnoreCase(configBookId)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public SerialIdCodec getPayRecord(String bookId) {
        return shelfStore.findPayment(bookId);
    }

    public void flushState() {
        taskDispatcher.refreshUserKey();
    }

    public void persistShelfItems(int cpId) {
        // Replaces the whole stored shelf with the in-memory list.
        shelfStore.replaceBooks(getShelfItems(), cpId);
    }

    public void syncShelfItem(NovelBook novel) {
        taskDispatcher.buildCollectRequest(novel);
    }

    /**
     * Returns 100 without a book state or discount, otherwise the discount from event 17.
     */
    public int getBookPrice(String bookId) {
        if (!bookStates.containsKey(bookId) && bookStates.get(bookId) == null) {
            return 100;
        }

        Integer discount = bookStates.get(bookId).discount;
        return discount != null ? discount.intValue() : 100;
    }

    public void cancelDownloads() {
        taskDispatcher.cancelAll();
    }

    public void queueShelfItem(NovelBook novel) {
        taskDispatcher.buildCollectRequest(novel);
    }

    public void resumeDownloads() {
        taskDispatcher.buildSysConfigRequest();
    }

    public void requestBookQuan(String bookId) {
        taskDispatcher.buildBookQuanInfoRequest(bookId);
    }

    public void pauseDownloads() {
        taskDispatcher.pauseAll();
    }

    public ArrayList<SerialIdCodec> getPayRecords() {
        return shelfStore.queryAllPayments();
    }

    public void clearCaches() {
        // Clearing the pending maps too lets the next getQuanPostInfo request everything again.
        quanAvailable.clear();
        quanInfos.clear();
        quanPostInfos.clear();
        quanPostPending.clear();
    }

    @Override
    public void onUserSwitch(String lastUser, String currentUser) {
        // Reinitialises tables and forces a shelf reload for the new user; message 105 is removed
        // before sending so only one clear is queued.
        shelfStore.initTables();
        shelfLoaded = false;
        shelfReady = true;
        taskDispatcher.clearUser();
        uiHandler.removeMessages(105);
        uiHandler.sendEmptyMessage(105);

        // 如果用户已经登录，则请求购买记录
        if(BrowserEngine.getInstance().getAccountManager().isLoggedIn()) {
            requestBuyRecords();

            NovelBookshelfEngine.getInstance().flushState();
        }
    }

    /**
     * Called once per requestMidasConfig, from event 26, with the cached or fallback config.
     */
    public interface MidasConfigCallback
    {
        void onMidasConfigReady(PayConfig config);
    }

    /**
     * onBookLoaded fires at once when a pay record is stored; onChapterLoaded fires once discount
     * and pay information have both arrived or one has failed.
     */
    public interface BookStateListener
    {
        void onChapterLoaded(String bookId, int discount, SerialIdCodec quanInfo);

        void onBookLoaded(String bookId, SerialIdCodec payRecord) ;
    }

    /**
     * flags collects 0x01 (discount) and 0x02 (pay information); -1 marks failure and triggers
     * notification at once.
     */
    static class BookState
    {
        public final String bookId;
        public final HashSet<BookStateListener> listeners = new HashSet<BookStateListener>();
        public Integer discount = null;
        public SerialIdCodec quanInfo = null;
        public SerialIdCodec payRecord = null;
        public int flags = 0;
        public int pendingFlags = 0;

        public BookState(String bookId) {
            this.bookId = bookId;
        }
    }

    /**
     * With a provider id it sorts by that provider's order ascending; without one, by addTime with
     * the newest first.
     */
    private static class ShelfItemComparator implements Comparator<Object>
    {
        private boolean byOrder = true;
        private int orderIndex = 0;

        public ShelfItemComparator() {
            byOrder = false;
        }

        public ShelfItemComparator(int cpId) {
            byOrder = true;
            orderIndex = cpId;
        }

        @Override
        public int compare(Object ol, Object or) {
            NovelBook nl = (NovelBook) ol;
            NovelBook nr = (NovelBook) or;

            // addTime is compared by sign rather than returned as a difference, so large gaps
            // between times cannot overflow the int result; e.g. 2000 against 1000 gives -1 and
            // the newer book first.
            return byOrder ? nl.serialFlags.get(orderIndex) - nr.serialFlags.get(orderIndex) :
                    (nr.addTime - nl.addTime > 0 ? 1 : (nr.addTime - nl.addTime < 0 ? -1 : 0));
        }
    }
}
