/*
 * Sends novel-service commands over WUP and turns their replies into NovelEngineEvent callbacks
 * for registered listeners. Each builder wraps a typed request body in a NovelCmdReq and sends it
 * with a request type byte. It also binds a RequestState that holds what the reply, failure or
 * resend path needs. Many builders first check the user token: without one they send a token
 * request that carries the waiting state, and the token reply's message 51 resends the stored
 * command. Reply handlers decode the body and post numbered messages to a Handler on the main
 * looper, which builds the events. Chapter lists pass between steps under integer keys in
 * chapterListCache, and multi-batch content fetches chain through a shared pending-chapter stack
 * tracked in runningChains.
 */
package com.tencent.mtt.external.novel.engine;

import MTT.Anchor;
import MTT.BookSerial;
import MTT.BookSerialContent;
import MTT.BookSerialContentKey;
import MTT.BookSerialSource;
import MTT.CPBooKPayInfoReq;
import MTT.CPBookPayInfoResp;
import MTT.ChapPayInfo;
import MTT.GetBackupSerialDataReq;
import MTT.GetBackupSerialDataRsp;
import MTT.GetBuyRecordReq;
import MTT.GetBuyRecordRsp;
import MTT.GetChapterByIdReq;
import MTT.GetChapterByIdRsp;
import MTT.GetDownloadUrlReq;
import MTT.GetDownloadUrlRsp;
import MTT.GetInfoDataReq;
import MTT.GetInfoDataRsp;
import MTT.GetNovelMidasConfigReq;
import MTT.GetNovelMidasConfigRsp;
import MTT.GetNovelSysConfigReq;
import MTT.GetNovelSysConfigRsp;
import MTT.GetShelfDataReq;
import MTT.GetShelfDataRsp;
import MTT.GetWenxueAccountReq;
import MTT.GetWenxueAccountRsp;
import MTT.NovelCmdReq;
import MTT.NovelCmdRsp;
import MTT.NovelSysConfig;
import MTT.OptContentReq;
import MTT.OptContentRsp;
import MTT.TerminalGetTokenReq;
import MTT.TerminalGetTokenRsp;
import MTT.TerminalInfo;
import MTT.TerminalReportReq;
import MTT.UpdateChapterReq;
import MTT.UpdateChapterRsp;
import MTT.UserChapterReportReq;
import MTT.UserChapterReportRsp;
import MTT.UserCollect;
import MTT.UserConfig;
import MTT.UserID;
import MTT.UserPayActionReportReq;
import MTT.getBookQuanInfoReq;
import MTT.getBookQuanInfoRsp;
import MTT.getBookQuanPostInfoReq;
import MTT.getBookQuanPostInfoRsp;
import MTT.getUserCircleMsgReq;
import MTT.getUserCircleMsgRsp;
import MTT.getWenXueBookDiscountReq;
import MTT.getWenXueBookDiscountResp;
import MTT.getWenXueChapsPayInfoReq;
import MTT.getWenXueChapsPayInfoResp;
import MTT.optBookReq;
import MTT.optBookRsp;
import MTT.optConfReq;
import MTT.optConfRsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.FeatureFlags;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.browser.push.tips.PushMessage2;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.ChapterContent;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialIdCodec;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.external.novel.model.SerialProgress;
import com.tencent.mtt.external.novel.ui.ChapterSelectWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * One instance owns the token, the parked chapter lists, the pay batch buffers and the listener
 * list. Its request type bytes and Handler message codes are the contract between builders, reply
 * handlers and the Handler, so a new command needs a builder, a branch in onWUPTaskSuccess,
 * usually a branch in dispatchFailure, and a message case in initHandler.
 */
public class NovelTaskDispatcher implements IWUPRequestCallBack {
    /**
     * Created by initHandler from the constructor. Every reply and failure path posts here, so it
     * must exist before the first request is sent.
     */
    Handler handler;
    /**
     * Last key handed out by parkList. Because it starts at 100, the first parked list gets 101.
     * The values -1 (RequestState default) and 0 (full update) therefore never name a parked list,
     * and a lookup with them returns null.
     */
    int listKeySeq = 100;
    /**
     * Holds chapter lists between a request and the step that consumes them. Each consumer removes
     * its key after reading, so an entry normally lives for one round trip. It is written during
     * reply handling and read and cleared on the Handler, which need not run on the same thread,
     * hence the synchronized wrapper.
     */
    Map<Integer, ArrayList<BookInfo>> chapterListCache = Collections.synchronizedMap(new HashMap<Integer, ArrayList<BookInfo>>());
    /**
     * Sorted chapter lists read from the disk cache for request sources 105, 106 and 108. They are
     * kept per book so that every batch of one content chain looks chapters up in the same sorted
     * list. Case 62 drops the entry when such a chain stops.
     */
    Map<String, ArrayList<BookInfo>> sortedChapterCache = new HashMap<>();
    /**
     * A book id is put here when an update reply with result 0 arrives. handleChapterListMessage
     * consumes the entry to mark its event 5 as refreshed. Only the key's presence matters; the
     * value is never read.
     */
    public Map<String, Boolean> refreshFlags = new HashMap<>();
    /**
     * A single report object attached to every outgoing command. onWUPTaskSuccess overwrites its
     * cost, type, command and result fields after each reply, so each request carries the figures
     * of the command that finished last.
     */
    TerminalReportReq terminalReport = new TerminalReportReq();
    /**
     * Sent as the UserID of each command. Empty means no token, which makes most builders fetch
     * one first. saveUserToken keeps this field and the stored preference in step.
     */
    private String userToken = "";
    /**
     * While true, the first shelf resend after a token reply also calls syncConfig and clears this
     * flag. syncConfig sets it back to true when it finds no token, so the sync is tried again on
     * a later token reply.
     */
    public boolean needsConfigSync = true;
    /**
     * Per batchId, the number of chapter-pay replies still awaited. buildChapsPayRequest sets it
     * only once per batch, and case 69 counts it down and dispatches when it reaches zero.
     */
    public Map<Integer, Integer> pendingPayCounts = new HashMap<>();
    /**
     * Per batchId, the pay rows gathered from batch replies so far. Case 69 removes this entry
     * together with its count when the batch completes.
     */
    public Map<Integer, ArrayList<ChapPayInfo>> pendingPayInfos = new HashMap<>();
    /**
     * Receivers of dispatchEvent. They are changed through addListener and removeListener, and
     * dispatchEvent walks a snapshot of the list.
     */
    ArrayList<NovelEngineListener> listeners;
    /**
     * Stacks of the content chains that still have chapters to send; case 62 sends the next batch
     * only of a chain listed here. pauseAll and cancelAll empty the list.
     */
    private final Set<Stack<Integer>> runningChains = Collections.newSetFromMap(new IdentityHashMap<Stack<Integer>, Boolean>());

    /**
     * The Handler is created first so that replies can be posted as soon as a request goes out.
     * The saved token is restored from preferences, so a previously fetched token spares the first
     * command a token round trip.
     */
    public NovelTaskDispatcher() {
        initHandler();
        this.listeners = new ArrayList<>();
        this.userToken = BrowserEngine.getInstance().getPreferences().getNovelToken();
    }

    /**
     * Uses server choice 0, which leaves the WUP request's default URL in place.
     */
    private WUPRequest createRequest(byte type, NovelCmdReq novelCmdReq) {
        return createRequest(type, novelCmdReq, 0);
    }

    /**
     * Wraps a command in a novelAccess/executeNovelCmd WUP call with this object as the callback.
     * The type byte is what onWUPTaskSuccess and dispatchFailure switch on, so it selects the
     * reply handler. It differs from the cmdId inside the body: content fetches, for example, use
     * type 16 with cmdId 18. The caller still has to bind a state and send.
     */
    private WUPRequest createRequest(byte type, NovelCmdReq novelCmdReq, int server) {
        WUPRequest request = new WUPRequest("novelAccess", "executeNovelCmd", this);
        request.put("stReq", novelCmdReq);
        request.setType(type);
        request.setRequestName("NovelCmdID" + (int) type);
        // Optional fixed server addresses
        if (server == 1) {
            request.setUrl("http://203.0.113.1:18000");
        } else if (server == 2) {
            request.setUrl("http://203.0.113.2:8080");
        }
        return request;
    }

    // Requests a new user token; the bound state remembers which command to resend afterwards.
    private WUPRequest requestToken(RequestState requestState, int pendingCmd) {
        // Builds command 8 with a TerminalInfo for the device and account and sends it as type 1.
        // A caller's state is reused, so its cmdReq survives the token round trip; null creates a
        // fresh state. pendingCmd becomes arg1 of message 51: 2 resends the shelf request, 6, 16,
        // 18, 20, 21, 22, 23 and 24 resend the stored cmdReq, and any other value, such as 0,
        // resends nothing.
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        String guid = BrowserEngine.getInstance().getWupFactory().getGuid();
        String token = "";
        String qbId = "";
        String accountId = "";
        // Without a current account the token, id and qbId stay empty strings. The not-logged-in
        // branch below sends only the guid, the user agent and an empty unionid.
        AccountInfo accountInfo = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
        if (accountInfo != null) {
            token = accountInfo.getQQorWxToken();
            accountId = accountInfo.getQQorWxId();
            qbId = accountInfo.qbId;
        }
        TerminalInfo terminalInfo = null;
        // The third TerminalInfo argument tells the login kinds apart: 0 when not logged in, and 2
        // and 3 for the two logged-in kinds the account manager distinguishes.
        if (!BrowserEngine.getInstance().getAccountManager().isLogined()) {
            terminalInfo = new TerminalInfo(guid, "", 0, 700, UserAgentUtils.getDefaultUserAgent(), "", "",
                    accountInfo != null ? accountInfo.unionid : "");
        } else if (BrowserEngine.getInstance().getAccountManager().isQQLogined()) {
            terminalInfo = new TerminalInfo(guid, accountId, 2, 700, UserAgentUtils.getDefaultUserAgent(), qbId, token,
                    accountInfo.unionid);
        } else if (BrowserEngine.getInstance().getAccountManager().isWxLogined()) {
            terminalInfo = new TerminalInfo(guid, accountId, 3, 700, UserAgentUtils.getDefaultUserAgent(), qbId, token,
                    accountInfo.unionid);
        }
        TerminalGetTokenReq terminalGetTokenReq = new TerminalGetTokenReq(terminalInfo);
        novelCmdReq.cmdId = 8;
        novelCmdReq.body = terminalGetTokenReq.toByteArray();
        // A blank UserID goes out, because the token is exactly what this request obtains.
        novelCmdReq.userId = new UserID();
        WUPRequest request = createRequest((byte) 1, novelCmdReq);
        if (requestState == null) {
            requestState = new RequestState();
        }
        // startTime is reset here, so the cost onWUPTaskSuccess reports for the token reply
        // measures this request rather than the command that is waiting. cmdId 8 is overwritten
        // with the real command id when case 51 resends.
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 8;
        requestState.guid = guid;
        requestState.pendingCmd = pendingCmd;
        // handleTokenResp compares this key with the current account key, so a token that arrives
        // after an account switch is dropped.
        requestState.accountKey = BrowserEngine.getInstance().getAccountManager().getCurrentAccountKey();
        request.setBindObject(requestState);
        WupSender.send(request);
        return request;
    }

    /**
     * Sends an optBookReq as type 4 with cmdId 0. optType 0 comes from buildOptBookListRequest and
     * 1 from buildOptBookRemoveRequest. There is no token check; the current token is sent even
     * when empty. The reply ends in handleOptBookResp and event 4.
     */
    private WUPRequest buildOptBookRequest(ArrayList<String> bookIds, int optType, int cpId, ArrayList<Integer> cpIds) {
        String token = this.userToken;
        optBookReq optbookreq = new optBookReq();
        optbookreq.optType = optType;
        optbookreq.bookIds = bookIds;
        optbookreq.cpIds = cpIds;
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.cpId = cpId;
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 0;
        novelCmdReq.body = optbookreq.toByteArray();
        WUPRequest request = createRequest((byte) 4, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 0;
        requestState.cpId = cpId;
        request.setBindObject(requestState);
        WupSender.send(request);
        return request;
    }

    /**
     * Finds the chapter whose serialIndex equals the 1-based index. It tries position index-1
     * first, which matches when the list is dense and sorted, and scans only if that entry's
     * serialIndex differs. If the scan finds nothing, the entry at index-1 is returned anyway. An
     * index outside 1..size yields a new blank BookInfo. Example with serialIndexes [1,2,4,5]:
     * index 4 finds serialIndex 5 first, then the scan returns the entry with 4. Index 3 scans in
     * vain and returns the entry with 4. The list must be non-null.
     */
    public static BookInfo findChapterByIndex(int index, ArrayList<BookInfo> chapters) {
        BookInfo bookInfo = new BookInfo();
        if (1 <= index && index <= chapters.size()) {
            bookInfo = chapters.get(index - 1);
            if (bookInfo.serialIndex != index) {
                Iterator<BookInfo> it = chapters.iterator();
                BookInfo next;
                do {
                    if (!it.hasNext()) {
                        return bookInfo;
                    }
                    next = it.next();
                } while (next.serialIndex != index);
                bookInfo = next;
            }
        }
        return bookInfo;
    }

    /**
     * Copies one server BookSerial into a new BookInfo. Anchor fields fill the id, index and name
     * slots. extInfo is copied only when non-empty, so the BookInfo default is kept otherwise.
     * Source fields are copied only when the serial has a source.
     */
    private BookInfo toBookInfo(BookSerial bookSerial) {
        BookInfo bookInfo = new BookInfo();
        bookInfo.serialKey = bookSerial.serialKey;
        bookInfo.serialId = bookSerial.anchor.serialId;
        bookInfo.chapterId = bookSerial.anchor.serialId;
        bookInfo.serialIndex = bookSerial.anchor.serialIndex;
        bookInfo.cpId = bookSerial.anchor.serialIndex;
        bookInfo.serialName = bookSerial.anchor.serialName;
        bookInfo.cpName = bookSerial.anchor.serialName;
        if (!TextUtils.isEmpty(bookSerial.extInfo)) {
            bookInfo.extInfo = bookSerial.extInfo;
        }
        BookSerialSource source = bookSerial.source;
        if (source != null) {
            bookInfo.sourceId = source.sourceId;
            bookInfo.sourceSerialId = source.sourceSerialId;
            bookInfo.sourceUrl = source.sourceUrl;
            bookInfo.sourceUpdateTime = source.updateTime;
            bookInfo.sourceName = source.sourceName;
        }
        return bookInfo;
    }

    // Fills merged with the server's serial order and returns the serial ids that still need fetching.
    private ArrayList<Integer> mergeSerialIds(ArrayList<Integer> serialIds, ArrayList<BookInfo> cached,
            ArrayList<BookInfo> merged) {
        // missing is both the list of ids still to fetch and the value returned in the empty
        // cases, so callers never get null back from this method.
        ArrayList<Integer> missing = new ArrayList<>();
        // merged is filled only when there is both a cached list and a non-empty server id list.
        // Known ids keep their cached data but take the server's 1-based position as serialIndex
        // and cpId. Unknown ids get a placeholder holding only serialId and index, and are
        // collected as missing. Example: server ids [11,12,13] with 11 and 13 cached give merged
        // [11 at 1, placeholder 12 at 2, 13 at 3] and return [12].
        if (cached != null && cached.size() > 0) {
            if (serialIds != null && serialIds.size() > 0) {
                Map<Integer, BookInfo> bySerialId = new HashMap<>();
                for (BookInfo bookInfo : cached) {
                    if (bookInfo != null) {
                        bySerialId.put(bookInfo.serialId, bookInfo);
                    }
                }
                int index = 1;
                for (Integer serialId : serialIds) {
                    if (bySerialId.containsKey(serialId)) {
                        BookInfo copy = bySerialId.get(serialId).copy();
                        copy.serialIndex = index;
                        copy.cpId = index;
                        merged.add(copy);
                    } else {
                        BookInfo bookInfo = new BookInfo();
                        bookInfo.serialId = serialId;
                        bookInfo.serialIndex = index;
                        missing.add(serialId);
                        merged.add(bookInfo);
                    }
                    index++;
                }
                serialIds = missing;
            } else {
                // A cached list with an empty or null server list returns the empty missing list
                // and leaves merged empty.
                serialIds = missing;
            }
        } else if (serialIds == null) {
            // Without a cached list, a null server list also returns the empty list. A non-null
            // server list skips every branch and is returned whole, so every id counts as missing
            // and merged stays empty.
            serialIds = missing;
        }
        return serialIds;
    }

    /**
     * Posts message 66 with arg1 set to 1 for a type 12 sync and 0 for type 11, and the cp id in
     * arg2. Case 66 turns it into event 15 with the message as data. Both the success and the
     * failure path of these types call this.
     */
    private void notifySyncResult(int type, int cpId) {
        Message msg = Message.obtain();
        msg.what = 66;
        msg.arg1 = type == 12 ? 1 : 0;
        msg.arg2 = cpId;
        this.handler.sendMessage(msg);
    }

    /**
     * Builds a ChapterContent from each returned serial and saves only those with non-empty text.
     * mode 1 becomes the cache's boolean flag set to true, any other mode false. Null serials and
     * builds that return null are skipped.
     */
    private void saveContents(OptContentRsp optContentRsp, int mode) {
        for (BookSerialContent content : optContentRsp.contents) {
            if (content != null) {
                ChapterContent chapterContent = NovelReaderManager.buildChapter(content, optContentRsp.bookId, mode);
                if (chapterContent != null && !TextUtils.isEmpty(chapterContent.content)) {
                    if (10 >= chapterContent.content.length()) {
                        chapterContent.content.length();
                    }
                    NovelCacheManager.getInstance().saveContent(chapterContent.bookId, chapterContent, mode == 1,
                            NovelBookshelfEngine.getInstance());
                }
            }
        }
    }

    /**
     * Runs on the Handler for message 56. It installs or merges the parked list named by listKey
     * into the bookshelf engine's chapter list and sorts that list. Then it dispatches event 6
     * with the last chapter and event 5 with the whole list and the relocated reading position.
     * arg1 1 means success and arg2 1 means the list came from the server. A failed message or a
     * null state dispatches nothing.
     */
    private void handleChapterListMessage(Message message) {
        int located = -1;
        int index = 0;
        boolean success = message.arg1 == 1;
        boolean fromServer = message.arg2 == 1;
        RequestState requestState = (RequestState) message.obj;
        if (success && requestState != null) {
            boolean replaceList = requestState.replaceList;
            String bookId = requestState.bookId;
            int currentChapter = requestState.currentChapter;
            // The serial id of the reader's current chapter is read from the old list, before the
            // list is replaced below. This lets the same chapter be found again after its index
            // shifts.
            int currentSerialId = findChapterByIndex(currentChapter,
                    NovelBookshelfEngine.getInstance().getChapterList(bookId)).serialId;
            int listKey = requestState.listKey;
            ArrayList<BookInfo> list = this.chapterListCache.get(listKey);
            // replaceList swaps in the parked list. Otherwise each parked entry is appended when
            // the engine's list does not already contain it, by BookInfo's equals. A null or empty
            // parked list then adds nothing.
            if (replaceList) {
                NovelBookshelfEngine.getInstance().setChapterList(bookId, list);
            } else if (list != null && list.size() > 0) {
                for (BookInfo bookInfo : list) {
                    if (!NovelBookshelfEngine.getInstance().getChapterList(bookId).contains(bookInfo)) {
                        NovelBookshelfEngine.getInstance().getChapterList(bookId).add(bookInfo);
                    }
                }
            }
            // The parked entry is released now that its contents sit in the engine's list, so the
            // key is never read twice.
            this.chapterListCache.remove(Integer.valueOf(listKey));
            // A failed sort is swallowed, so the events below are still sent.
            try {
                Collections.sort(NovelBookshelfEngine.getInstance().getChapterList(bookId), new ChapterOrderComparator());
            } catch (Exception e) {
            }
            int size = NovelBookshelfEngine.getInstance().getChapterList(bookId).size();
            // Event 6 goes out only for a non-empty list. Event 5 below is sent even when size is
            // 0.
            if (size > 0) {
                NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 6);
                novelEngineEvent.fromServer = fromServer;
                novelEngineEvent.bookId = bookId;
                BookInfo last = NovelBookshelfEngine.getInstance().getChapterList(bookId).get(size - 1);
                novelEngineEvent.lastSerialId = last.serialId;
                novelEngineEvent.lastSerialName = last.serialName;
                novelEngineEvent.lastSerialIndex = last.serialIndex;
                novelEngineEvent.chapterCount = size;
                dispatchEvent(novelEngineEvent);
            }
            // Locate the reading position in the new list by its serial id
            locate: {
                // located stays -1 when the old chapter had no serial id. It also stays -1 when
                // the chapter still sits at currentChapter, because matchedIndex is then set to
                // -1. Otherwise the list is scanned for the serial id, starting from the end when
                // currentChapter lies past the middle, and the match's serialIndex is used.
                // Example: currentChapter 80 in a list of 100 scans from the last entry backwards.
                if (currentSerialId > 0) {
                    boolean found = currentChapter > 0 && currentChapter <= size
                            && NovelBookshelfEngine.getInstance().getChapterList(bookId).get(currentChapter - 1).serialId
                                    == currentSerialId;
                    int matchedIndex;
                    search: {
                        if (!found) {
                            boolean fromEnd = currentChapter > size / 2;
                            if (fromEnd) {
                                index = size - 1;
                            }
                            for (; fromEnd ? index >= 0 : index < size; index += fromEnd ? -1 : 1) {
                                BookInfo bookInfo = NovelBookshelfEngine.getInstance().getChapterList(bookId).get(index);
                                if (bookInfo.serialId == currentSerialId) {
                                    matchedIndex = bookInfo.serialIndex;
                                    found = true;
                                    break search;
                                }
                            }
                        }
                        matchedIndex = -1;
                    }
                    // With no match, the position falls back to the first of currentChapter-1,
                    // currentChapter-2 and so on that fits in the list. Example: currentChapter 50
                    // with size 40 gives 40. currentChapter 1, or an empty list, leaves no
                    // candidate and ends at -1 through matchedIndex.
                    if (!found) {
                        for (located = currentChapter - 1; located > 0; located--) {
                            if (located <= size) {
                                break locate;
                            }
                        }
                    }
                    located = matchedIndex;
                }
            }
            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 5);
            novelEngineEvent.fromServer = fromServer;
            novelEngineEvent.bookId = bookId;
            novelEngineEvent.chapterCount = size;
            novelEngineEvent.locatedChapter = located;
            // Listeners get their own list object, filled from the engine's list; the entries
            // themselves are shared.
            novelEngineEvent.chapters = new ArrayList<>();
            novelEngineEvent.chapters.addAll(NovelBookshelfEngine.getInstance().getChapterList(bookId));
            // The refreshed mark is consumed here, so only the first list event after a result-0
            // update carries it.
            if (this.refreshFlags.containsKey(bookId)) {
                novelEngineEvent.refreshed = true;
                this.refreshFlags.remove(bookId);
            }
            dispatchEvent(novelEngineEvent);
        }
    }

    /**
     * Routes a failure through message 55, so dispatchFailure runs on the Handler. The request
     * itself travels in obj, and its type byte later picks the failure event.
     */
    private void sendFailMsg(WUPRequestBase wupRequest) {
        Message msg = Message.obtain();
        msg.what = 55;
        msg.obj = wupRequest;
        this.handler.sendMessage(msg);
    }

    /**
     * Uses only a reply whose decoded result is 0. It posts message 53 with the config and
     * version, which case 53 turns into event 20, and stores the config in the cache. Any other
     * outcome, including a non-zero WUP return code or an undecodable body, sends nothing from
     * here.
     */
    private void handleSysConfigResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp != null) {
                GetNovelSysConfigRsp getNovelSysConfigRsp = PushJceCodec.decodeStruct(GetNovelSysConfigRsp.class,
                        novelCmdRsp.body);
                if (getNovelSysConfigRsp != null) {
                    int result = getNovelSysConfigRsp.result;
                    if (result != 1 && result == 0) {
                        Message msg = Message.obtain();
                        msg.arg1 = 1;
                        msg.what = 53;
                        msg.obj = new Object[]{getNovelSysConfigRsp.config, getNovelSysConfigRsp.version};
                        this.handler.sendMessage(msg);
                        NovelSysConfig config = getNovelSysConfigRsp.config;
                        NovelCacheManager.getInstance().saveSysConfig(config);
                    }
                }
            }
        }
    }

    /**
     * Sends cmdId 1 with optType 6 and the given book ids; a null list sends an empty id list. The
     * type is 12 when report is set and 11 otherwise. Either way the reply only calls
     * notifySyncResult. With no token it sends just a token request with pendingCmd 0, so the sync
     * itself is not sent afterwards.
     */
    private WUPRequest sendUserSyncRequest(ArrayList<NovelBook> books, boolean report, int cpId) {
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = buildEmptyRequest(null);
        } else {
            NovelCmdReq novelCmdReq = new NovelCmdReq();
            novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
            novelCmdReq.report = this.terminalReport;
            novelCmdReq.cpId = cpId;
            optConfReq optconfreq = new optConfReq();
            optconfreq.optType = 6;
            optconfreq.bookIds = new ArrayList<>();
            if (books != null) {
                for (NovelBook novelBook : books) {
                    optconfreq.bookIds.add(novelBook.bookId);
                }
            }
            novelCmdReq.userId = new UserID(token);
            novelCmdReq.cmdId = 1;
            novelCmdReq.body = optconfreq.toByteArray();
            if (!report) {
                request = createRequest((byte) 11, novelCmdReq);
            } else {
                request = createRequest((byte) 12, novelCmdReq);
            }
            RequestState requestState = new RequestState();
            requestState.startTime = System.currentTimeMillis();
            requestState.cmdId = 1;
            requestState.cpId = cpId;
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Posts message 73 whatever the decoded result is: the result goes in arg1, the caller's
     * midasRequestTag in arg2, and the config and version in obj. Case 73 forwards all of them as
     * event 26. A body that fails to decode posts nothing.
     */
    private void handleMidasConfigResp(WUPRequestBase wUPRequestBase, WUPResponseBase wUPResponseBase) {
        Integer returnCode = wUPResponseBase.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wUPResponseBase.get("stRsp");
            if (novelCmdRsp != null) {
                RequestState requestState = (RequestState) wUPRequestBase.getBindObject();
                GetNovelMidasConfigRsp getNovelMidasConfigRsp = PushJceCodec.decodeStruct(GetNovelMidasConfigRsp.class,
                        novelCmdRsp.body);
                if (getNovelMidasConfigRsp != null) {
                    Message obtain = Message.obtain();
                    obtain.arg1 = getNovelMidasConfigRsp.result;
                    obtain.arg2 = requestState.midasRequestTag;
                    obtain.what = 73;
                    obtain.obj = new Object[]{getNovelMidasConfigRsp.config, getNovelMidasConfigRsp.version};
                    this.handler.sendMessage(obtain);
                }
            }
        }
    }

    /**
     * Posts message 54 even when the body fails to decode. Case 54 dispatches event 4 only for a
     * non-null optBookRsp, so every dispatched event has success true.
     */
    private void handleOptBookResp(WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp != null) {
                optBookRsp optbookrsp = PushJceCodec.decodeStruct(optBookRsp.class, novelCmdRsp.body);
                Message msg = Message.obtain();
                msg.what = 54;
                msg.obj = optbookrsp;
                msg.arg1 = optbookrsp != null ? 1 : 0;
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Sets the in-memory token and the stored preference together. isSuccessCode calls this with
     * an empty string, so the next builder that checks the token fetches a new one.
     */
    private void saveUserToken(String token) {
        this.userToken = token;
        BrowserEngine.getInstance().getPreferences().setNovelToken(token);
    }

    /** Parks a list under the next listKeySeq value and returns that key. */
    private synchronized int parkList(ArrayList<BookInfo> list) {
        // synchronized so that two callers never get the same key. For example, the first call
        // after construction returns 101 and the next one 102.
        this.listKeySeq++;
        this.chapterListCache.put(this.listKeySeq, list);
        return this.listKeySeq;
    }

    /**
     * Only 0 and -106 count as success. Every other code fails the request. -91, -92 and -93 also
     * clear the saved token, so the next builder that checks it requests a new one instead of
     * sending the rejected token again.
     */
    private boolean isSuccessCode(int code) {
        boolean success = true;
        switch (code) {
            case -106:
            case 0:
                break;
            case -103:
            case -102:
            case -101:
            case -100:
            case -90:
            case -1:
                success = false;
                break;
            case -93:
                saveUserToken("");
                success = false;
                break;
            case -92:
                saveUserToken("");
                success = false;
                break;
            case -91:
                saveUserToken("");
                success = false;
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    /**
     * On a good reply for the same account, it saves the token and posts message 51 with the
     * waiting state, its pendingCmd and its cpId, so the Handler can resend. A non-zero WUP return
     * code posts 51 with arg1 3, reported as failed event 0. A reply for another account, an empty
     * accountKey, a missing body or one that fails to decode is dropped with no event.
     */
    private void handleTokenResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp != null) {
                RequestState requestState = (RequestState) wupRequest.getBindObject();
                String accountKey = requestState.accountKey;
                // Ignore the token if the account changed while the request was running
                if (!TextUtils.isEmpty(accountKey)
                        && accountKey.equals(BrowserEngine.getInstance().getAccountManager().getCurrentAccountKey())) {
                    TerminalGetTokenRsp terminalGetTokenRsp = PushJceCodec.decodeStruct(TerminalGetTokenRsp.class,
                            novelCmdRsp.body);
                    if (terminalGetTokenRsp != null) {
                        Message msg = Message.obtain();
                        msg.what = 51;
                        msg.obj = requestState;
                        msg.arg1 = requestState.pendingCmd;
                        msg.arg2 = requestState.cpId;
                        // The token is saved before the message is queued, so the resend in case
                        // 51 reads the new value.
                        saveUserToken(terminalGetTokenRsp.userId.id);
                        this.handler.sendMessage(msg);
                    }
                }
            }
        } else {
            Message msg = Message.obtain();
            msg.what = 51;
            msg.arg1 = 3;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Forwards a decoded optConfRsp as message 57, where the reply's optType decides between
     * applying the server's settings and clearing the local changed flag. Other outcomes post
     * nothing.
     */
    private void handleOptConfResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp != null) {
                optConfRsp optconfrsp = PushJceCodec.decodeStruct(optConfRsp.class, novelCmdRsp.body);
                if (optconfrsp != null) {
                    Message msg = Message.obtain();
                    msg.what = 57;
                    msg.obj = optconfrsp;
                    this.handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * A decoded shelf reply goes to message 52 together with the requested data types, and case 52
     * reports it as events 1 and 0. A non-zero return code, a missing body or one that fails to
     * decode goes through sendFailMsg instead, which gives the type 2 failure event.
     */
    private void handleShelfResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp == null) {
                sendFailMsg(wupRequest);
            } else {
                GetShelfDataRsp getShelfDataRsp = PushJceCodec.decodeStruct(GetShelfDataRsp.class, novelCmdRsp.body);
                if (getShelfDataRsp == null) {
                    sendFailMsg(wupRequest);
                } else {
                    Message msg = Message.obtain();
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    msg.what = 52;
                    msg.arg2 = requestState.cpId;
                    msg.arg1 = 1;
                    msg.obj = new Object[]{getShelfDataRsp, requestState.shelfDataTypes};
                    // The reply's tip is added to the push data as a push message unless its key
                    // equals the listed key or tipsState is 1. Message 52 is posted in either
                    // case.
                    if (!StringUtils.isStringEqual(getShelfDataRsp.tipsKey, "mtt.ban_doTokenFeature")
                            && getShelfDataRsp.tipsState != 1) {
                        PushMessage2 pushMessage2 = new PushMessage2();
                        pushMessage2.data = getShelfDataRsp.tipsData;
                        pushMessage2.key = getShelfDataRsp.tipsKey;
                        pushMessage2.url = "qb://ext/novel";
                        BrowserEngine.getInstance().getPushData().addMessage(pushMessage2);
                    }
                    this.handler.sendMessage(msg);
                }
            }
        } else {
            sendFailMsg(wupRequest);
        }
    }

    /**
     * Forwards a decoded pay-info reply with its state as message 67, which case 67 reports as
     * event 16. Result 1007 with paid serials listed triggers a resend for the remaining serials
     * instead. Other outcomes take the type 20 failure path.
     */
    private void handlePayInfoResp(WUPRequestBase wUPRequestBase, WUPResponseBase wUPResponseBase) {
        Integer returnCode = wUPResponseBase.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wUPResponseBase.get("stRsp");
            if (novelCmdRsp == null) {
                sendFailMsg(wUPRequestBase);
            } else {
                CPBookPayInfoResp cPBookPayInfoResp = PushJceCodec.decodeStruct(CPBookPayInfoResp.class,
                        novelCmdRsp.body);
                if (cPBookPayInfoResp == null) {
                    sendFailMsg(wUPRequestBase);
                } else {
                    RequestState requestState = (RequestState) wUPRequestBase.getBindObject();
                    // Some serials are already paid: retry with the remaining ones
                    if (cPBookPayInfoResp.result == 1007 && requestState.retryCount < 3) {
                        // retryCount starts at 1 and must stay under 3, so a request is resent at
                        // most twice. After that, a 1007 reply is forwarded like any other.
                        requestState.retryCount++;
                        Map<Short, Integer> paidSerials = cPBookPayInfoResp.paidSerials;
                        // A resend needs both a non-empty paid map and the original serial-id
                        // string. Without either, the 1007 reply is forwarded as it is.
                        if (paidSerials.size() > 0 && !TextUtils.isEmpty(requestState.serialIds)) {
                            ArrayList<Integer> serialIds = SerialIdCodec.parseSerialIds(requestState.serialIds);
                            Iterator<Integer> it = serialIds.iterator();
                            while (it.hasNext()) {
                                // paidSerials is keyed by Short, so each id is narrowed to short
                                // before the lookup.
                                if (paidSerials.containsKey((short) it.next().intValue())) {
                                    it.remove();
                                }
                            }
                            // The new price is the sum of serialPrices over the unpaid ids; ids
                            // without a price add nothing. Example: ids [5,6,7] with 6 paid and
                            // prices {5:10, 6:10, 7:15} leave [5,7] and a price of 25.
                            int price = 0;
                            for (Integer serialId : serialIds) {
                                price = requestState.serialPrices != null && requestState.serialPrices.containsKey(serialId)
                                        ? price + requestState.serialPrices.get(serialId).intValue() : price;
                            }
                            // The compressed remainder is written back to the state, which is
                            // reused for the resend so its retry count carries over.
                            String compressed = requestState.serialIds = SerialIdCodec.compressSerialIds(serialIds);
                            CPBooKPayInfoReq retryReq = new CPBooKPayInfoReq();
                            retryReq.bookId = requestState.bookId;
                            retryReq.serialIds = compressed;
                            retryReq.price = Integer.valueOf(price);
                            retryReq.payType = requestState.payType;
                            requestState.price = price;
                            // Only the body of the stored cmdReq is replaced, so the resend keeps
                            // the first attempt's token, channel, report and cp id.
                            requestState.cmdReq.body = retryReq.toByteArray();
                            WUPRequest request = createRequest((byte) 20, requestState.cmdReq);
                            requestState.startTime = System.currentTimeMillis();
                            request.setBindObject(requestState);
                            WupSender.send(request);
                            return;
                        }
                    }
                    Message obtain = Message.obtain();
                    obtain.what = 67;
                    obtain.arg1 = 1;
                    obtain.obj = new Object[]{cPBookPayInfoResp, requestState};
                    this.handler.sendMessage(obtain);
                }
            }
        } else {
            sendFailMsg(wUPRequestBase);
        }
    }

    /**
     * A decoded discount reply goes to message 68 with the state's book id, and case 68 reports it
     * as event 17. Other outcomes take the type 21 failure path, also event 17.
     */
    private void handleDiscountResp(WUPRequestBase wUPRequestBase, WUPResponseBase wUPResponseBase) {
        Integer returnCode = wUPResponseBase.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wUPResponseBase.get("stRsp");
            if (novelCmdRsp == null) {
                sendFailMsg(wUPRequestBase);
            } else {
                getWenXueBookDiscountResp getwenxuebookdiscountresp = PushJceCodec.decodeStruct(
                        getWenXueBookDiscountResp.class, novelCmdRsp.body);
                if (getwenxuebookdiscountresp == null) {
                    sendFailMsg(wUPRequestBase);
                } else {
                    RequestState requestState = (RequestState) wUPRequestBase.getBindObject();
                    Message obtain = Message.obtain();
                    obtain.what = 68;
                    obtain.arg1 = 1;
                    obtain.obj = new Object[]{getwenxuebookdiscountresp, requestState.bookId};
                    this.handler.sendMessage(obtain);
                }
            }
        } else {
            sendFailMsg(wUPRequestBase);
        }
    }

    /**
     * A decoded reply goes to message 74 with the state's book id, and case 74 reports it as event
     * 27. Other outcomes take the type 27 failure path, which reports event 27 as failed.
     */
    private void handleBookQuanInfoResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp == null) {
                sendFailMsg(wupRequest);
            } else {
                getBookQuanInfoRsp getbookquaninforsp = PushJceCodec.decodeStruct(getBookQuanInfoRsp.class,
                        novelCmdRsp.body);
                if (getbookquaninforsp == null) {
                    sendFailMsg(wupRequest);
                } else {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    Message msg = Message.obtain();
                    msg.what = 74;
                    msg.arg1 = 1;
                    msg.obj = new Object[]{getbookquaninforsp, requestState.bookId};
                    this.handler.sendMessage(msg);
                }
            }
        } else {
            sendFailMsg(wupRequest);
        }
    }

    /**
     * A decoded reply goes to message 76, and case 76 reports it as event 30. The book id also
     * travels in the message but is not set on that event. Other outcomes take the type 29 failure
     * path.
     */
    private void handleCircleMsgResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp == null) {
                sendFailMsg(wupRequest);
            } else {
                getUserCircleMsgRsp getusercirclemsgrsp = PushJceCodec.decodeStruct(getUserCircleMsgRsp.class,
                        novelCmdRsp.body);
                if (getusercirclemsgrsp == null) {
                    sendFailMsg(wupRequest);
                } else {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    Message msg = Message.obtain();
                    msg.what = 76;
                    msg.arg1 = 1;
                    msg.obj = new Object[]{getusercirclemsgrsp, requestState.bookId};
                    this.handler.sendMessage(msg);
                }
            }
        } else {
            sendFailMsg(wupRequest);
        }
    }

    /**
     * A decoded reply goes to message 75 with the whole state, so case 75 can attach postIndexMap
     * to events 28 and 29. The type 28 failure path reports only event 28.
     */
    private void handleBookQuanPostResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp == null) {
                sendFailMsg(wupRequest);
            } else {
                getBookQuanPostInfoRsp getbookquanpostinforsp = PushJceCodec.decodeStruct(getBookQuanPostInfoRsp.class,
                        novelCmdRsp.body);
                if (getbookquanpostinforsp == null) {
                    sendFailMsg(wupRequest);
                } else {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    Message msg = Message.obtain();
                    msg.what = 75;
                    msg.arg1 = 1;
                    msg.obj = new Object[]{getbookquanpostinforsp, requestState};
                    this.handler.sendMessage(msg);
                }
            }
        } else {
            sendFailMsg(wupRequest);
        }
    }

    /**
     * A decoded reply goes to message 69 with its state, where batched replies are gathered per
     * batchId before any event goes out. Other outcomes take the type 22 failure path, event 19.
     */
    private void handleChapsPayResp(WUPRequestBase wUPRequestBase, WUPResponseBase wUPResponseBase) {
        Integer returnCode = wUPResponseBase.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wUPResponseBase.get("stRsp");
            if (novelCmdRsp == null) {
                sendFailMsg(wUPRequestBase);
            } else {
                getWenXueChapsPayInfoResp getwenxuechapspayinforesp = PushJceCodec.decodeStruct(
                        getWenXueChapsPayInfoResp.class, novelCmdRsp.body);
                if (getwenxuechapspayinforesp == null) {
                    sendFailMsg(wUPRequestBase);
                } else {
                    RequestState requestState = (RequestState) wUPRequestBase.getBindObject();
                    Message obtain = Message.obtain();
                    obtain.what = 69;
                    obtain.arg1 = 1;
                    obtain.obj = new Object[]{getwenxuechapspayinforesp, requestState};
                    this.handler.sendMessage(obtain);
                }
            }
        } else {
            sendFailMsg(wUPRequestBase);
        }
    }

    /**
     * A decoded purchase record goes to message 70, and case 70 reports it as events 21 and 22.
     * The type 23 failure path reports the same two events as failed.
     */
    private void handleBuyRecordResp(WUPRequestBase wUPRequestBase, WUPResponseBase wUPResponseBase) {
        Integer returnCode = wUPResponseBase.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wUPResponseBase.get("stRsp");
            if (novelCmdRsp == null) {
                sendFailMsg(wUPRequestBase);
            } else {
                GetBuyRecordRsp getBuyRecordRsp = PushJceCodec.decodeStruct(GetBuyRecordRsp.class, novelCmdRsp.body);
                if (getBuyRecordRsp == null) {
                    sendFailMsg(wUPRequestBase);
                } else {
                    Message obtain = Message.obtain();
                    obtain.what = 70;
                    obtain.arg1 = 1;
                    obtain.obj = getBuyRecordRsp;
                    this.handler.sendMessage(obtain);
                }
            }
        } else {
            sendFailMsg(wUPRequestBase);
        }
    }

    /**
     * A decoded account reply goes to message 72, and case 72 reports it as events 24 and 25. The
     * type 24 failure path reports the same two events as failed.
     */
    private void handleAccountResp(WUPRequestBase wUPRequestBase, WUPResponseBase wUPResponseBase) {
        Integer returnCode = wUPResponseBase.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wUPResponseBase.get("stRsp");
            if (novelCmdRsp == null) {
                sendFailMsg(wUPRequestBase);
            } else {
                GetWenxueAccountRsp getWenxueAccountRsp = PushJceCodec.decodeStruct(GetWenxueAccountRsp.class,
                        novelCmdRsp.body);
                if (getWenxueAccountRsp == null) {
                    sendFailMsg(wUPRequestBase);
                } else {
                    Message obtain = Message.obtain();
                    obtain.what = 72;
                    obtain.arg1 = 1;
                    obtain.obj = getWenxueAccountRsp;
                    this.handler.sendMessage(obtain);
                }
            }
        } else {
            sendFailMsg(wUPRequestBase);
        }
    }

    /**
     * Posts message 63 even when the body fails to decode, with arg1 0. Case 63 then reports
     * events 10 and 11 as failed. A non-zero return code or a missing body posts nothing here.
     */
    private void handleInfoDataResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp != null) {
                GetInfoDataRsp getInfoDataRsp = PushJceCodec.decodeStruct(GetInfoDataRsp.class, novelCmdRsp.body);
                RequestState requestState = (RequestState) wupRequest.getBindObject();
                Message msg = Message.obtain();
                msg.what = 63;
                msg.arg1 = getInfoDataRsp != null ? 1 : 0;
                msg.obj = new Object[]{getInfoDataRsp, requestState};
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Merges a chapter-list update (cmdId 16) into the list parked by buildUpdateChapterRequest.
     * The reply's result picks the path: 0 carries the full id list and may need a chapter-by-id
     * fetch. 1 only ends an offline task. 2 and 4 carry serials to add, and 4 or a full request
     * replaces the cache. 3 repeats the request with the server's anchorCount. Any other result is
     * ignored. Non-offline requests publish through message 56, and changed entries are written to
     * the chapter cache with the reply's update time.
     */
    private void handleUpdateChapterResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            RequestState requestState = (RequestState) wupRequest.getBindObject();
            if (requestState != null && requestState.extras != null) {
                String bookId = requestState.bookId;
                SerialNavigator navigator = requestState.navigator;
                NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
                if (novelCmdRsp != null) {
                    UpdateChapterRsp updateChapterRsp = PushJceCodec.decodeStruct(UpdateChapterRsp.class,
                            novelCmdRsp.body);
                    if (updateChapterRsp != null) {
                        boolean fullUpdate = requestState.fullUpdate;
                        String bookTitle = requestState.bookTitle;
                        int cachedListKey = requestState.cachedListKey;
                        int offlineTask = requestState.offlineTask;
                        int totalChapters = requestState.totalChapters;
                        Stack<Integer> pendingChapters = requestState.navigator.pendingChapters;
                        int cpId = requestState.cpId;
                        int currentChapter = requestState.currentChapter;
                        ArrayList<BookInfo> merged = new ArrayList<>();
                        ArrayList<BookInfo> changed = new ArrayList<>();
                        int result = updateChapterRsp.result;
                        if (result == 0) {
                            ArrayList<Integer> serialIds = updateChapterRsp.serialIds;
                            // The parked list is taken and its key removed before merging, so the
                            // key is released whichever path follows.
                            ArrayList<BookInfo> cached = this.chapterListCache.get(cachedListKey);
                            this.chapterListCache.remove(Integer.valueOf(cachedListKey));
                            ArrayList<Integer> missing = mergeSerialIds(serialIds, cached, merged);
                            this.refreshFlags.put(bookId, true);
                            // When every id is known locally and the cached list is at least as
                            // long as the server's, no fetch is needed. The merged list, in server
                            // order, is written with the replace flag true.
                            if (missing != null && missing.size() <= 0 && cached.size() >= serialIds.size()) {
                                Collections.sort(merged, new ChapterOrderComparator());
                                for (BookInfo bookInfo : merged) {
                                    changed.add(bookInfo);
                                }
                                // offlineTask greater than 0 marks a background refresh. Such
                                // requests skip publishing to the reader and only write the cache.
                                if (offlineTask <= 0) {
                                    Message msg = Message.obtain();
                                    msg.what = 56;
                                    msg.arg1 = updateChapterRsp != null ? 1 : 0;
                                    msg.arg2 = 1;
                                    // The merged list goes to the Handler under a fresh parked
                                    // key, because it lives only in this method.
                                    // handleChapterListMessage removes the key again.
                                    int parkedKey = parkList(merged);
                                    RequestState listState = new RequestState();
                                    listState.listKey = parkedKey;
                                    listState.replaceList = true;
                                    listState.bookId = bookId;
                                    listState.currentChapter = currentChapter;
                                    msg.obj = listState;
                                    this.handler.sendMessage(msg);
                                }
                                if (changed.size() > 0) {
                                    try {
                                        NovelCacheManager.getInstance().writeChapters(bookId, cpId, bookTitle, changed, true,
                                                offlineTask, pendingChapters);
                                        BrowserEngine.getInstance().getSettings().setBookUpdateTime(bookId,
                                                updateChapterRsp.updateTime);
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                }
                            } else {
                                // Otherwise the merged list with its placeholders is parked, and
                                // the missing ids are fetched. handleGetChapterResp fills them in
                                // and writes the cache with the saved update time.
                                int listKey = parkList(merged);
                                buildChapterByIdRequest(bookId, bookTitle, missing, listKey, updateChapterRsp.updateTime,
                                        offlineTask, pendingChapters, currentChapter, cpId);
                            }
                        } else if (1 == result) {
                            // Result 1 carries no list. Only an offline task gets event 13,
                            // through message 71, with its total and pending chapters.
                            if (offlineTask > 0) {
                                NovelEngineEvent novelEngineEvent = new NovelEngineEvent(true, 13);
                                novelEngineEvent.bookId = bookId;
                                novelEngineEvent.offlineTask = offlineTask;
                                novelEngineEvent.chapterCount = totalChapters;
                                novelEngineEvent.pendingChapters = pendingChapters;
                                novelEngineEvent.cpId = cpId;
                                Message msg = Message.obtain();
                                msg.what = 71;
                                msg.obj = novelEngineEvent;
                                this.handler.sendMessage(msg);
                            }
                        } else if (2 != result && 4 != result) {
                            // Result 3 repeats the incremental request with the anchor count the
                            // server asked for, using the list parked for this request.
                            if (3 == result) {
                                int anchorCount = updateChapterRsp.anchorCount;
                                ArrayList<BookInfo> cached = this.chapterListCache.get(cachedListKey);
                                this.chapterListCache.remove(Integer.valueOf(cachedListKey));
                                buildUpdateChapterRequest(navigator, cached, false, anchorCount, offlineTask);
                            }
                        } else {
                            // A full request, or result 4, replaces the whole cache with the
                            // reply's serials. Otherwise the serials are added to the cached list.
                            boolean replaceAll = fullUpdate || 4 == result;
                            if (!replaceAll) {
                                ArrayList<BookInfo> cached = this.chapterListCache.get(cachedListKey);
                                if (cached != null) {
                                    for (BookInfo bookInfo : cached) {
                                        merged.add(bookInfo);
                                    }
                                }
                                this.chapterListCache.remove(Integer.valueOf(cachedListKey));
                                Anchor matchedAnchor = updateChapterRsp.matchedAnchor;
                                ArrayList<Anchor> anchors = requestState.anchors;
                                boolean trimmed;
                                // Drop trailing chapters until the anchor the server matched
                                if (matchedAnchor != null && anchors != null && anchors.size() > 0) {
                                    // Anchors are sent oldest first, so walking back from the last
                                    // one removes one trailing chapter for each anchor newer than
                                    // the match. Example: anchors for chapters 8, 9 and 10 with 9
                                    // matched remove one chapter. If no anchor matches, as many
                                    // chapters are removed as there are anchors.
                                    int size = anchors.size();
                                    int anchorIndex = size - 1;
                                    trimmed = false;
                                    int count = 0;
                                    while (count < size) {
                                        Anchor anchor = anchors.get(anchorIndex);
                                        if (anchor.serialId == matchedAnchor.serialId
                                                && anchor.serialIndex == matchedAnchor.serialIndex) {
                                            break;
                                        }
                                        if (merged.size() > 0) {
                                            merged.remove(merged.size() - 1);
                                        }
                                        count++;
                                        anchorIndex--;
                                        trimmed = true;
                                    }
                                } else {
                                    trimmed = false;
                                }
                                // After trimming, the whole remaining list is marked changed and
                                // the cache is replaced rather than appended to, so removed
                                // chapters drop out of it too.
                                if (trimmed) {
                                    for (BookInfo bookInfo : merged) {
                                        changed.add(bookInfo);
                                    }
                                    replaceAll = true;
                                }
                            }
                            // Serials already in merged are skipped, by BookInfo's equals. An
                            // OutOfMemoryError while converting one serial skips only that serial.
                            for (BookSerial bookSerial : updateChapterRsp.serials) {
                                if (bookSerial != null) {
                                    try {
                                        BookInfo bookInfo = toBookInfo(bookSerial);
                                        if (bookInfo != null && !merged.contains(bookInfo)) {
                                            merged.add(bookInfo);
                                            changed.add(bookInfo);
                                        }
                                    } catch (OutOfMemoryError e) {
                                    }
                                }
                            }
                            // Both lists are ordered by serialIndex before publishing and writing.
                            Collections.sort(merged, new ChapterOrderComparator());
                            Collections.sort(changed, new ChapterOrderComparator());
                            if (offlineTask <= 0) {
                                Message msg = Message.obtain();
                                msg.what = 56;
                                msg.arg1 = updateChapterRsp != null ? 1 : 0;
                                msg.arg2 = 1;
                                int parkedKey = parkList(merged);
                                RequestState listState = new RequestState();
                                listState.listKey = parkedKey;
                                listState.replaceList = true;
                                listState.bookId = bookId;
                                listState.currentChapter = currentChapter;
                                msg.obj = listState;
                                this.handler.sendMessage(msg);
                            }
                            if (changed.size() > 0) {
                                try {
                                    NovelCacheManager.getInstance().writeChapters(bookId, cpId, bookTitle, changed,
                                            replaceAll, offlineTask, pendingChapters);
                                    BrowserEngine.getInstance().getSettings().setBookUpdateTime(bookId,
                                            updateChapterRsp.updateTime);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            } else if (offlineTask > 0) {
                                // With nothing to write, an offline task still receives event 13
                                // through message 71.
                                NovelEngineEvent novelEngineEvent = new NovelEngineEvent(true, 13);
                                novelEngineEvent.bookId = bookId;
                                novelEngineEvent.offlineTask = offlineTask;
                                novelEngineEvent.chapterCount = totalChapters;
                                novelEngineEvent.pendingChapters = pendingChapters;
                                novelEngineEvent.cpId = cpId;
                                Message msg = Message.obtain();
                                msg.what = 71;
                                msg.obj = novelEngineEvent;
                                this.handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Completes a result-0 update whose merged list had placeholders. Each parked chapter whose
     * serialId matches a returned serial is updated from it. The list is then sorted, published
     * unless offline, and written to the cache with the replace flag true and the update time
     * saved by the earlier request. A missing or empty parked list does nothing. A non-zero result
     * falls back to a full update.
     */
    private void handleGetChapterResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            RequestState requestState = (RequestState) wupRequest.getBindObject();
            String bookId = requestState.bookId;
            String bookTitle = requestState.bookTitle;
            long updateTime = requestState.updateTime;
            int cachedListKey = requestState.cachedListKey;
            int offlineTask = requestState.offlineTask;
            Stack<Integer> pendingChapters = requestState.navigator.pendingChapters;
            int cpId = requestState.cpId;
            int currentChapter = requestState.currentChapter;
            ArrayList<BookInfo> chapters = this.chapterListCache.get(cachedListKey);
            this.chapterListCache.remove(Integer.valueOf(cachedListKey));
            if (chapters != null && chapters.size() > 0) {
                NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
                if (novelCmdRsp != null) {
                    GetChapterByIdRsp getChapterByIdRsp = PushJceCodec.decodeStruct(GetChapterByIdRsp.class,
                            novelCmdRsp.body);
                    if (getChapterByIdRsp != null) {
                        if (getChapterByIdRsp.result == 0) {
                            ArrayList<BookSerial> serials = getChapterByIdRsp.serials;
                            ArrayList<BookInfo> changed = new ArrayList<>();
                            // Every parked chapter is written, matched or not, so unmatched
                            // placeholders go to the cache holding only the id and index that
                            // mergeSerialIds gave them.
                            for (BookInfo bookInfo : chapters) {
                                for (BookSerial bookSerial : serials) {
                                    if (bookInfo.serialId == bookSerial.anchor.serialId) {
                                        bookInfo.update(bookSerial);
                                        break;
                                    }
                                }
                                changed.add(bookInfo);
                            }
                            Collections.sort(chapters, new ChapterOrderComparator());
                            if (offlineTask <= 0) {
                                Message msg = Message.obtain();
                                msg.what = 56;
                                msg.arg1 = 1;
                                msg.arg2 = 1;
                                int listKey = parkList(chapters);
                                RequestState listState = new RequestState();
                                listState.listKey = listKey;
                                listState.replaceList = true;
                                listState.bookId = bookId;
                                listState.currentChapter = currentChapter;
                                msg.obj = listState;
                                this.handler.sendMessage(msg);
                            }
                            Collections.sort(changed, new ChapterOrderComparator());
                            if (changed.size() > 0) {
                                try {
                                    NovelCacheManager.getInstance().writeChapters(bookId, cpId, bookTitle, changed, true,
                                            offlineTask, pendingChapters);
                                    BrowserEngine.getInstance().getSettings().setBookUpdateTime(bookId, updateTime);
                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        } else {
                            // A navigator is rebuilt from the saved fields, because this request's
                            // state keeps only pendingChapters in its own navigator.
                            SerialNavigator navigator = new SerialNavigator();
                            navigator.bookId = bookId;
                            navigator.pendingChapters = pendingChapters;
                            navigator.cpId = cpId;
                            buildUpdateChapterRequest(navigator, chapters, true, 0, offlineTask);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a content fetch (type 16). Results 0 and 6 deliver chapters through message 62 and
     * save them. 4 and 5 post message 64 (event 9) and save with mode 0. 2 posts message 65 (event
     * 23) and also fails the request. 1 resends the same command once. 3 and any other result do
     * nothing. A missing response, body, decode or state ends in sendFailMsg.
     */
    private void handleOptContentResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        if (wupResponse == null) {
            sendFailMsg(wupRequest);
        } else {
            Integer returnCode = wupResponse.getReturnCode();
            if (returnCode != null && returnCode.intValue() == 0) {
                NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
                if (novelCmdRsp != null && novelCmdRsp.body != null) {
                    OptContentRsp optContentRsp = PushJceCodec.decodeStruct(OptContentRsp.class, novelCmdRsp.body);
                    if (optContentRsp == null) {
                        sendFailMsg(wupRequest);
                    } else if (wupRequest == null) {
                        sendFailMsg(wupRequest);
                    } else {
                        RequestState requestState = (RequestState) wupRequest.getBindObject();
                        if (requestState == null) {
                            sendFailMsg(wupRequest);
                        } else {
                            Bundle extras = requestState.extras;
                            int result = optContentRsp.result;
                            if (result != 0 && result != 6) {
                                if (result != 3) {
                                    if (result == 2) {
                                        Message msg = Message.obtain();
                                        msg.what = 65;
                                        msg.obj = requestState;
                                        this.handler.sendMessage(msg);
                                        sendFailMsg(wupRequest);
                                    } else if (result == 1) {
                                        // retryCount starts at 1 and must stay under 2, so result
                                        // 1 is retried once with the same state. A second result 1
                                        // fails the request.
                                        if (requestState.retryCount < 2) {
                                            requestState.retryCount++;
                                            WUPRequest request = createRequest((byte) 16, requestState.cmdReq);
                                            requestState.startTime = System.currentTimeMillis();
                                            request.setBindObject(requestState);
                                            WupSender.send(request);
                                        } else {
                                            sendFailMsg(wupRequest);
                                        }
                                    } else if (result == 4 || result == 5) {
                                        Message msg = Message.obtain();
                                        msg.what = 64;
                                        msg.arg1 = 1;
                                        msg.obj = optContentRsp;
                                        this.handler.sendMessage(msg);
                                        saveContents(optContentRsp, 0);
                                    }
                                }
                            } else {
                                int requestSource = requestState.requestSource;
                                int mode;
                                // Sources 105, 106 and 108 take their chapter list from the disk
                                // cache (see buildGetContentRequest). Their contents are saved
                                // with mode 1 and their empty results are reported. All other
                                // sources save with mode 0.
                                if (requestSource != 106 && requestSource != 105 && requestSource != 108) {
                                    mode = 0;
                                } else {
                                    ArrayList<BookSerialContent> contents = optContentRsp.contents;
                                    if (contents.size() > 0) {
                                        // contentCount keeps its default of -1 when the reply
                                        // holds no contents.
                                        requestState.contentCount = contents.size();
                                    }
                                    ArrayList<Integer> emptyIndexes = new ArrayList<>();
                                    // A serial counts as empty when its text is empty or exactly
                                    // seven characters long. Its index joins a beacon string such
                                    // as getContentSucc-106-12-13- followed by the current time,
                                    // keyed by book id.
                                    for (BookSerialContent content : contents) {
                                        if (content != null
                                                && (TextUtils.isEmpty(content.content) || content.content.length() == 7)) {
                                            emptyIndexes.add(Integer.valueOf(content.key.anchor.serialIndex));
                                        }
                                    }
                                    if (emptyIndexes.size() > 0) {
                                        StringBuffer stringBuffer = new StringBuffer();
                                        stringBuffer.append("getContentSucc-").append(requestSource).append("-");
                                        for (Integer serialIndex : emptyIndexes) {
                                            stringBuffer.append(serialIndex);
                                            stringBuffer.append("-");
                                        }
                                        StringBuffer report = stringBuffer.append(System.currentTimeMillis());
                                        Map<String, String> hashMap = new HashMap<>();
                                        hashMap.put(requestState.bookId, report.toString());
                                        StatManager3.getInstance().reportBeacon("MTT_UPLOAD_NOVEL_CACHE", hashMap);
                                    }
                                    mode = 1;
                                }
                                // The request's Bundle goes along as message data, and the content
                                // is saved after message 62 is queued.
                                Message msg = Message.obtain();
                                msg.what = 62;
                                msg.obj = new Object[]{optContentRsp, requestState};
                                msg.arg1 = 1;
                                msg.setData(extras);
                                this.handler.sendMessage(msg);
                                saveContents(optContentRsp, mode);
                            }
                        }
                    }
                } else {
                    sendFailMsg(wupRequest);
                }
            } else {
                sendFailMsg(wupRequest);
            }
        }
    }

    /**
     * Posts message 58 even when decoding fails, with arg1 0 and the bound state. Case 58 reports
     * event 7 with the chapter index and backup flag.
     */
    private void handleBackupSerialResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp != null) {
                GetBackupSerialDataRsp getBackupSerialDataRsp = PushJceCodec.decodeStruct(GetBackupSerialDataRsp.class,
                        novelCmdRsp.body);
                Message msg = Message.obtain();
                msg.what = 58;
                msg.arg1 = getBackupSerialDataRsp != null ? 1 : 0;
                msg.obj = new Object[]{getBackupSerialDataRsp, wupRequest.getBindObject()};
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Reports success straight to the offline manager without going through the Handler. A reply
     * that fails to decode reports nothing. Failures reach the same callback through
     * dispatchFailure type 9 with success false.
     */
    private void handleDownloadUrlResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp != null) {
                GetDownloadUrlRsp getDownloadUrlRsp = PushJceCodec.decodeStruct(GetDownloadUrlRsp.class,
                        novelCmdRsp.body);
                if (getDownloadUrlRsp != null) {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    NovelOfflineManager.getInstance().onDownloadResult(true, getDownloadUrlRsp.bookId,
                            getDownloadUrlRsp.downloadUrl, requestState.autoDownload, -1, requestState.firstSerialId,
                            requestState.downloadType);
                }
            }
        }
    }

    /**
     * Message 60 carries only the bound state. Case 60 raises event 14 for its book id when the
     * state is a RequestState, which builders of type 13 always bind.
     */
    private void handleCollectResp(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        Integer returnCode = wupResponse.getReturnCode();
        if (wupRequest != null && returnCode != null && returnCode.intValue() == 0) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp != null) {
                optBookRsp optbookrsp = PushJceCodec.decodeStruct(optBookRsp.class, novelCmdRsp.body);
                Message msg = Message.obtain();
                msg.what = 60;
                msg.obj = wupRequest.getBindObject();
                msg.arg1 = wupRequest.getBindObject() != null ? 1 : 0;
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Requests the purchase record for cpId (cmdId 23, type 23). The state keeps cmdReq, so a
     * token-first path can resend it from case 51.
     */
    public WUPRequest buildBuyRecordRequest(int cpId) {
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        GetBuyRecordReq getBuyRecordReq = new GetBuyRecordReq();
        getBuyRecordReq.cpId = cpId;
        novelCmdReq.cmdId = 23;
        novelCmdReq.body = getBuyRecordReq.toByteArray();
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 21;
        requestState.cpId = cpId;
        requestState.cmdReq = novelCmdReq;
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = requestToken(requestState, 23);
        } else {
            novelCmdReq.userId = new UserID(token);
            request = createRequest((byte) 23, novelCmdReq);
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Sends cmdId 25 as type 25 without checking the token. cmdReq is kept so dispatchFailure can
     * resend it, and midasRequestTag returns as arg2 of message 73 and then on event 26.
     */
    public WUPRequest buildMidasConfigRequest(int midasRequestTag, String configKey, int cpId) {
        String token = this.userToken;
        GetNovelMidasConfigReq getNovelMidasConfigReq = new GetNovelMidasConfigReq();
        getNovelMidasConfigReq.configKey = configKey;
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 25;
        novelCmdReq.body = getNovelMidasConfigReq.toByteArray();
        novelCmdReq.cpId = cpId;
        WUPRequest request = createRequest((byte) 25, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 25;
        requestState.midasRequestTag = midasRequestTag;
        requestState.cmdReq = novelCmdReq;
        request.setBindObject(requestState);
        WupSender.send(request);
        return request;
    }

    /**
     * Fetches shelf data (cmdId 2, type 2) for up to 1000 entries from position 0. Without a token
     * it requests one with pendingCmd 2, and case 51 calls this method again with the saved data
     * types. In the sending branch dataTypes must be non-null, because its length is read.
     */
    public WUPRequest buildShelfRequest(int cpId, Integer[] dataTypes) {
        int i = 0;
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            RequestState requestState = new RequestState();
            requestState.cpId = cpId;
            requestState.shelfDataTypes = dataTypes;
            request = requestToken(requestState, 2);
        } else {
            NovelCmdReq novelCmdReq = new NovelCmdReq();
            novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
            novelCmdReq.report = this.terminalReport;
            novelCmdReq.cpId = cpId;
            GetShelfDataReq getShelfDataReq = new GetShelfDataReq();
            getShelfDataReq.start = 0;
            getShelfDataReq.count = 1000;
            ArrayList<NovelBook> shelfItems = NovelBookshelfEngine.getInstance().getShelfItemsByCp(0);
            // The last used skin is sent only when the bookshelf already holds books under cp 0.
            if (shelfItems != null && shelfItems.size() > 0) {
                getShelfDataReq.skinId = BrowserEngine.getInstance().getPreferences().getNovelLastSkin();
            }
            getShelfDataReq.bannerId = ShelfBannerManager.getInstance().getBannerId();
            getShelfDataReq.dataTypes = new ArrayList<>();
            int length = dataTypes.length;
            for (; i < length; i++) {
                int dataType = dataTypes[i];
                getShelfDataReq.dataTypes.add(Integer.valueOf(dataType));
            }
            novelCmdReq.userId = new UserID(token);
            novelCmdReq.cmdId = 2;
            novelCmdReq.body = getShelfDataReq.toByteArray();
            request = createRequest((byte) 2, novelCmdReq);
            RequestState requestState = new RequestState();
            requestState.startTime = System.currentTimeMillis();
            requestState.cmdId = 2;
            requestState.cpId = cpId;
            requestState.shelfDataTypes = dataTypes;
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Sends a user report on a chapter, built from Bundle keys (cmdId 15, type 14), without a
     * token check. Absent keys give 0 for the report type and null for the strings. The reply is
     * decoded by handleCmdResponse and becomes event 8.
     */
    public WUPRequest buildChapterReportRequest(Bundle bundle) {
        String token = this.userToken;
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.cmdId = 15;
        novelCmdReq.userId = new UserID(token);
        UserChapterReportReq userChapterReportReq = new UserChapterReportReq();
        userChapterReportReq.reportType = bundle.getInt("report_type");
        userChapterReportReq.authorName = bundle.getString("book_author_name");
        userChapterReportReq.serialName = bundle.getString("book_serial_name");
        userChapterReportReq.title = bundle.getString("book_title");
        userChapterReportReq.reportInfo = bundle.getString("report_info");
        userChapterReportReq.bookId = bundle.getString("book_id");
        novelCmdReq.body = userChapterReportReq.toByteArray();
        WUPRequest request = createRequest((byte) 14, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 15;
        request.setBindObject(requestState);
        WupSender.send(request);
        return request;
    }

    /**
     * Asks the server what changed in a book's chapter list (cmdId 16, type 6). A full update
     * sends update type 2 and time 0, and parks no list. An incremental one sends the last
     * anchorCount chapters (3 when 0 is given) as anchors, oldest first. It also parks a copy of
     * the list, so handleUpdateChapterResp can merge the reply into it. Offline tasks read the
     * list from the cache instead of using the one passed in.
     */
    public WUPRequest buildUpdateChapterRequest(SerialNavigator navigator, ArrayList<BookInfo> chapters,
            boolean fullUpdate, int anchorCount, int offlineTask) {
        String bookId = navigator.bookId;
        String bookTitle = navigator.name;
        int totalChapters = navigator.totalSerials;
        SerialProgress progress = NovelBookshelfEngine.getInstance().getBookPayState(navigator.bookId);
        // Update type 1 is asked for only when the book's pay-state status is 3; otherwise the
        // type is 0.
        int notFinal = progress != null && progress.status == 3 ? 0 : 1;
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.cpId = navigator.cpId;
        UpdateChapterReq updateChapterReq = new UpdateChapterReq();
        updateChapterReq.bookId = bookId;
        int listKey;
        if (fullUpdate) {
            updateChapterReq.updateType = 2;
            updateChapterReq.lastUpdateTime = 0L;
            listKey = 0;
        } else {
            if (offlineTask > 0) {
                chapters = NovelCacheManager.getInstance().readAllEntries(navigator.bookId);
            }
            updateChapterReq.lastUpdateTime = BrowserEngine.getInstance().getSettings().getBookUpdateTime(bookId);
            updateChapterReq.updateType = notFinal != 0 ? 0 : 1;
            updateChapterReq.anchorCount = anchorCount == 0 ? 3 : anchorCount;
            updateChapterReq.anchors = new ArrayList<>();
            int size = chapters.size();
            int min = Math.min(updateChapterReq.anchorCount, size);
            // Example: 120 chapters with anchorCount 3 take the entries at positions 119, 118 and
            // 117. They are then reversed to 117, 118 and 119. A list shorter than anchorCount
            // sends all of its chapters.
            int index = size - 1;
            // Send the last chapters as anchors so the server can find where the lists diverge
            for (int i = 0; i < min; i++) {
                BookInfo bookInfo = chapters.get(index);
                Anchor anchor = new Anchor();
                anchor.serialId = bookInfo.serialId;
                anchor.serialIndex = bookInfo.serialIndex;
                anchor.serialName = bookInfo.serialName;
                updateChapterReq.anchors.add(anchor);
                index--;
            }
            Collections.reverse(updateChapterReq.anchors);
            // A separate list object is parked, so later changes to the caller's list do not alter
            // what the reply is merged against. If copying runs out of memory, the original list
            // is parked instead.
            try {
                ArrayList<BookInfo> copy = new ArrayList<>();
                for (BookInfo bookInfo : chapters) {
                    copy.add(bookInfo);
                }
                chapters = copy;
            } catch (OutOfMemoryError e) {
            }
            listKey = parkList(chapters);
        }
        novelCmdReq.cmdId = 16;
        novelCmdReq.body = updateChapterReq.toByteArray();
        WUPRequest request = createRequest((byte) 6, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.anchors = updateChapterReq.anchors;
        SerialNavigator navigatorCopy = new SerialNavigator();
        navigatorCopy.copyFrom(navigator);
        requestState.navigator = navigatorCopy;
        requestState.currentChapter = navigator.getCurSerialId();
        requestState.bookId = bookId;
        requestState.totalChapters = totalChapters;
        requestState.cmdId = 16;
        requestState.bookTitle = bookTitle;
        requestState.fullUpdate = fullUpdate;
        requestState.cachedListKey = listKey;
        requestState.offlineTask = offlineTask;
        requestState.cpId = navigator.cpId;
        requestState.cmdReq = novelCmdReq;
        String token = this.userToken;
        // Without a token the state, including cmdReq, goes to requestToken with pendingCmd 6.
        // Case 51 then resends it as type 6 and resets cmdId to 16.
        if (TextUtils.isEmpty(token)) {
            request = requestToken(requestState, 6);
        } else {
            novelCmdReq.userId = new UserID(token);
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Reports one book with its reading position (optType 8, type 13) without a token check. The
     * anchor's serialIndex and currentChapter both come from getSerialId. A successful reply ends
     * in event 14.
     */
    public WUPRequest buildCollectRequest(NovelBook novelBook) {
        String token = this.userToken;
        optBookReq optbookreq = new optBookReq();
        optbookreq.collects = new HashMap<>();
        optbookreq.optType = 8;
        UserCollect userCollect = new UserCollect();
        userCollect.bookId = novelBook.bookId;
        userCollect.currentChapter = novelBook.getSerialId();
        userCollect.addTime = novelBook.addTime;
        userCollect.readTime = String.valueOf(novelBook.lastReadTime);
        userCollect.readProgress = String.valueOf(novelBook.progressRatio);
        Anchor anchor = new Anchor();
        anchor.serialId = novelBook.lastSerialId;
        anchor.serialIndex = novelBook.getSerialId();
        anchor.serialName = novelBook.lastSerialName;
        userCollect.lastAnchor = anchor;
        optbookreq.collects.put(novelBook.bookId, userCollect);
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.cpId = novelBook.cpId;
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 0;
        novelCmdReq.body = optbookreq.toByteArray();
        WUPRequest request = createRequest((byte) 13, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 0;
        requestState.bookId = novelBook.bookId;
        requestState.cpId = novelBook.cpId;
        request.setBindObject(requestState);
        WupSender.send(request);
        return request;
    }

    /**
     * Only fetches a token. pendingCmd 0 is not among case 51's resend types, so nothing follows
     * the token reply apart from saving the token. Passing null creates a fresh state.
     */
    public WUPRequest buildEmptyRequest(RequestState requestState) {
        return requestToken(requestState, 0);
    }

    /**
     * Sends cmdId 27 as type 27 without checking the token. The book id kept in the state comes
     * back on event 27, on both success and failure.
     */
    public WUPRequest buildBookQuanInfoRequest(String bookId) {
        String token = this.userToken;
        getBookQuanInfoReq getbookquaninforeq = new getBookQuanInfoReq();
        getbookquaninforeq.bookId = bookId;
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 27;
        novelCmdReq.body = getbookquaninforeq.toByteArray();
        WUPRequest request = createRequest((byte) 27, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.bookId = bookId;
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 27;
        request.setBindObject(requestState);
        WupSender.send(request);
        return request;
    }

    /**
     * Requests the discount for one book (cmdId 21, type 21). The state keeps cmdReq, so a
     * token-first path can resend it, and keeps the book id for event 17.
     */
    public WUPRequest buildDiscountRequest(String bookId, int cpId) {
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.cpId = cpId;
        getWenXueBookDiscountReq getwenxuebookdiscountreq = new getWenXueBookDiscountReq();
        getwenxuebookdiscountreq.bookIds = new ArrayList<>();
        getwenxuebookdiscountreq.bookIds.add(bookId);
        novelCmdReq.cmdId = 21;
        novelCmdReq.body = getwenxuebookdiscountreq.toByteArray();
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 21;
        requestState.bookId = bookId;
        requestState.cpId = cpId;
        requestState.cmdReq = novelCmdReq;
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = requestToken(requestState, 21);
        } else {
            novelCmdReq.userId = new UserID(token);
            request = createRequest((byte) 21, novelCmdReq);
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Requests info for one book (cmdId 3, type 18). requestTag and the book id come back on
     * events 10 and 11, where event 11 also carries the book's serial count. Without a token, case
     * 51 resends type 18 and resets cmdId to 3.
     */
    public WUPRequest buildInfoDataRequest(String bookId, int cpId, int requestTag) {
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.cpId = cpId;
        GetInfoDataReq getInfoDataReq = new GetInfoDataReq();
        ArrayList<String> bookIds = new ArrayList<>();
        bookIds.add(bookId);
        getInfoDataReq.bookIds = bookIds;
        novelCmdReq.cmdId = 3;
        novelCmdReq.body = getInfoDataReq.toByteArray();
        WUPRequest request = createRequest((byte) 18, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 3;
        requestState.cpId = cpId;
        requestState.bookId = bookId;
        requestState.requestTag = requestTag;
        requestState.cmdReq = novelCmdReq;
        String token = this.userToken;
        if (TextUtils.isEmpty(token)) {
            request = requestToken(requestState, 18);
        } else {
            novelCmdReq.userId = new UserID(token);
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Requests pay info for a range of chapters (cmdId 22, type 22). The batch count and buffer
     * are set only for the first request of a batchId, so later requests of the same batch do not
     * reset the count. Example: three requests with batchId 7 and batchCount 3 dispatch events 18
     * and 19 once, after the third reply.
     */
    public WUPRequest buildChapsPayRequest(String bookId, int payRequestTag, boolean isBatch, int startIndex, int count,
            int batchCount, int batchId, int cpId) {
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.cpId = cpId;
        getWenXueChapsPayInfoReq getwenxuechapspayinforeq = new getWenXueChapsPayInfoReq();
        getwenxuechapspayinforeq.bookId = bookId;
        getwenxuechapspayinforeq.isBatch = isBatch;
        getwenxuechapspayinforeq.startIndex = startIndex;
        getwenxuechapspayinforeq.count = count;
        novelCmdReq.cmdId = 22;
        novelCmdReq.body = getwenxuechapspayinforeq.toByteArray();
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 22;
        requestState.payRequestTag = payRequestTag;
        requestState.isBatch = isBatch;
        requestState.batchId = batchId;
        requestState.bookId = bookId;
        requestState.cpId = cpId;
        requestState.cmdReq = novelCmdReq;
        if (!this.pendingPayCounts.containsKey(batchId)) {
            this.pendingPayCounts.put(batchId, batchCount);
        }
        if (!this.pendingPayInfos.containsKey(batchId)) {
            this.pendingPayInfos.put(batchId, new ArrayList<>());
        }
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = requestToken(requestState, 22);
        } else {
            novelCmdReq.userId = new UserID(token);
            request = createRequest((byte) 22, novelCmdReq);
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Fetches the text of up to ten chapters popped from pendingChapters (cmdId 18, type 16). It
     * returns null and sends nothing for an empty bookId, or for contentType 2 when the chosen
     * chapter list is empty. The stack is shared with the caller and with the follow-up batches.
     * Each call consumes from it, and case 62 sends the next batch while it is non-empty and the
     * chain is still registered.
     */
    public WUPRequest buildGetContentRequest(String bookId, int cpId, boolean payFlag, int chapterIndex,
            Stack<Integer> pendingChapters, int contentType, String sourceId, int requestSource, int readPosition,
            String extInfo) {
        WUPRequest request;
        if (TextUtils.isEmpty(bookId)) {
            request = null;
        } else {
            NovelCmdReq novelCmdReq = new NovelCmdReq();
            novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
            novelCmdReq.report = this.terminalReport;
            novelCmdReq.cpId = cpId;
            ArrayList<BookSerialContentKey> keys = new ArrayList<>();
            // The preload flag is 1 for sources 106, 107 and 108. The chapter-list choice below
            // uses a different set: 105, 106 and 108.
            int preload = requestSource == 106 || requestSource == 107 || requestSource == 108 ? 1 : 0;
            OptContentReq optContentReq = new OptContentReq(bookId, contentType, keys, payFlag, preload);
            new ArrayList<>();
            ArrayList<BookInfo> chapters;
            // Other sources use the live bookshelf list. Sources 105, 106 and 108 use the
            // disk-cache list, sorted once and kept per book for the rest of the chain.
            if (requestSource != 106 && requestSource != 105 && requestSource != 108) {
                chapters = NovelBookshelfEngine.getInstance().getChapterList(bookId);
            } else if (this.sortedChapterCache.containsKey(bookId)) {
                chapters = this.sortedChapterCache.get(bookId);
            } else {
                chapters = NovelCacheManager.getInstance().readAllEntries(bookId);
                Collections.sort(chapters, new ChapterOrderComparator());
                this.sortedChapterCache.put(bookId, chapters);
            }
            if (contentType == 2 && chapters.size() == 0) {
                request = null;
            } else {
                // At most 10 chapters per request
                int min = Math.min(10, pendingChapters.size());
                ArrayList<Integer> requested = new ArrayList<>();
                for (int i = 0; i < min; i++) {
                    // pop takes from the top of the stack, so the most recently pushed indexes are
                    // fetched first. Example: a stack of 23 indexes is fetched in batches of 10,
                    // 10 and 3.
                    int serialIndex = pendingChapters.pop().intValue();
                    requested.add(Integer.valueOf(serialIndex));
                    BookInfo bookInfo = findChapterByIndex(serialIndex, chapters);
                    BookSerialContentKey bookSerialContentKey = new BookSerialContentKey();
                    bookSerialContentKey.serialIndex = serialIndex;
                    // An explicit sourceId applies to every key in the batch; otherwise each
                    // chapter's own source is used. An index missing from the list yields a blank
                    // BookInfo (see findChapterByIndex), so its anchor carries default fields.
                    if (!TextUtils.isEmpty(sourceId)) {
                        bookSerialContentKey.sourceId = sourceId;
                    } else {
                        bookSerialContentKey.sourceId = bookInfo.sourceId;
                    }
                    bookSerialContentKey.cacheKey = "";
                    Anchor anchor = new Anchor();
                    anchor.serialId = bookInfo.serialId;
                    anchor.serialIndex = serialIndex;
                    anchor.serialName = bookInfo.serialName;
                    bookSerialContentKey.anchor = anchor;
                    // contentType 2 sends the caller's extInfo with every chapter instead of each
                    // chapter's stored one.
                    if (contentType == 2) {
                        bookSerialContentKey.extInfo = extInfo;
                    } else {
                        bookSerialContentKey.extInfo = bookInfo.extInfo;
                    }
                    optContentReq.keys.add(bookSerialContentKey);
                }
                novelCmdReq.cmdId = 18;
                novelCmdReq.body = optContentReq.toByteArray();
                RequestState requestState = new RequestState();
                requestState.startTime = System.currentTimeMillis();
                requestState.cmdId = 18;
                requestState.chapterIndex = chapterIndex;
                requestState.requestedChapters = requested;
                requestState.bookId = bookId;
                requestState.requestSource = requestSource;
                requestState.contentType = contentType;
                requestState.readPosition = readPosition;
                requestState.cpId = cpId;
                requestState.payFlag = payFlag;
                requestState.cmdReq = novelCmdReq;
                SerialNavigator navigator = new SerialNavigator();
                navigator.pendingChapters = pendingChapters;
                requestState.navigator = navigator;
                // The chain is registered only while chapters remain. The reply to the final batch
                // therefore finds it absent and stops, and pauseAll and cancelAll work by removing
                // it.
                if (!pendingChapters.isEmpty()) {
                    synchronized (runningChains) {
                        runningChains.add(pendingChapters);
                    }
                }
                String token = this.userToken;
                if (TextUtils.isEmpty(token)) {
                    // With pendingCmd 16, case 51 resends type 16 with cmdId 18 once the token
                    // arrives.
                    request = requestToken(requestState, 16);
                } else {
                    novelCmdReq.userId = new UserID(token);
                    request = createRequest((byte) 16, novelCmdReq);
                    request.setBindObject(requestState);
                    WupSender.send(request);
                }
            }
        }
        return request;
    }

    /**
     * Asks for backup data for one chapter (cmdId 6, type 8), anchored on the chapter found for
     * serialIndex. Without a token it only requests one, and this request is not sent afterwards.
     * The reply or failure becomes event 7 with the chapter index and backup flag.
     */
    public WUPRequest buildBackupSerialRequest(String bookId, int serialIndex, boolean backupFlag,
            ArrayList<BookInfo> chapters) {
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = buildEmptyRequest(null);
        } else {
            BookInfo bookInfo = findChapterByIndex(serialIndex, chapters);
            NovelCmdReq novelCmdReq = new NovelCmdReq();
            novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
            novelCmdReq.report = this.terminalReport;
            GetBackupSerialDataReq getBackupSerialDataReq = new GetBackupSerialDataReq();
            getBackupSerialDataReq.bookId = bookId;
            getBackupSerialDataReq.serialIndex = serialIndex;
            Anchor anchor = new Anchor();
            anchor.serialId = bookInfo.serialId;
            anchor.serialIndex = serialIndex;
            anchor.serialName = bookInfo.serialName;
            getBackupSerialDataReq.anchor = anchor;
            novelCmdReq.userId = new UserID(token);
            novelCmdReq.cmdId = 6;
            novelCmdReq.body = getBackupSerialDataReq.toByteArray();
            request = createRequest((byte) 8, novelCmdReq);
            RequestState requestState = new RequestState();
            requestState.startTime = System.currentTimeMillis();
            requestState.cmdId = 6;
            requestState.chapterIndex = serialIndex;
            requestState.backupFlag = backupFlag;
            requestState.bookId = bookId;
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Reports a payment outcome (cmdId 26, type 26). onWUPTaskSuccess and dispatchFailure have no
     * branch for type 26, so neither a reply nor a failure produces an event.
     */
    public WUPRequest buildPayActionReportRequest(String bookId, String serialIds, int price, int payType, int result) {
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        UserPayActionReportReq userPayActionReportReq = new UserPayActionReportReq();
        userPayActionReportReq.serialIds = serialIds;
        userPayActionReportReq.bookId = bookId;
        userPayActionReportReq.price = price;
        userPayActionReportReq.payType = payType;
        userPayActionReportReq.result = result;
        novelCmdReq.cmdId = 26;
        novelCmdReq.body = userPayActionReportReq.toByteArray();
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 26;
        requestState.cmdReq = novelCmdReq;
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = requestToken(requestState, 26);
        } else {
            novelCmdReq.userId = new UserID(token);
            request = createRequest((byte) 26, novelCmdReq);
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Starts a pay-info query (cmdId 20, type 20). The state keeps serialIds, price and
     * serialPrices, because handlePayInfoResp rebuilds the request from them when some serials
     * turn out to be paid.
     */
    public WUPRequest buildCPPayInfoRequest(String bookId, String serialIds, Integer price,
            Map<Integer, Integer> serialPrices, int payType, int cpId) {
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.cpId = cpId;
        CPBooKPayInfoReq cPBooKPayInfoReq = new CPBooKPayInfoReq();
        cPBooKPayInfoReq.bookId = bookId;
        cPBooKPayInfoReq.serialIds = serialIds;
        cPBooKPayInfoReq.price = price;
        cPBooKPayInfoReq.payType = payType;
        novelCmdReq.cmdId = 20;
        novelCmdReq.body = cPBooKPayInfoReq.toByteArray();
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 20;
        requestState.bookId = bookId;
        requestState.serialIds = serialIds;
        requestState.price = price;
        requestState.serialPrices = serialPrices;
        requestState.payType = payType;
        requestState.cpId = cpId;
        requestState.cmdReq = novelCmdReq;
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = requestToken(requestState, 20);
        } else {
            novelCmdReq.userId = new UserID(token);
            request = createRequest((byte) 20, novelCmdReq);
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Fetches details for the ids that handleUpdateChapterResp could not fill (cmdId 17, type 15).
     * It passes on the parked-list key, update time, offline task, pending chapters and current
     * chapter, so handleGetChapterResp can finish the update. Without a token it only requests
     * one.
     */
    WUPRequest buildChapterByIdRequest(String bookId, String bookTitle, ArrayList<Integer> serialIds, int cachedListKey,
            long updateTime, int offlineTask, Stack<Integer> pendingChapters, int currentChapter, int cpId) {
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = buildEmptyRequest(null);
        } else {
            NovelCmdReq novelCmdReq = new NovelCmdReq();
            novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
            novelCmdReq.report = this.terminalReport;
            novelCmdReq.cpId = cpId;
            GetChapterByIdReq getChapterByIdReq = new GetChapterByIdReq();
            getChapterByIdReq.bookId = bookId;
            getChapterByIdReq.serialIds = serialIds;
            novelCmdReq.userId = new UserID(token);
            novelCmdReq.cmdId = 17;
            novelCmdReq.body = getChapterByIdReq.toByteArray();
            request = createRequest((byte) 15, novelCmdReq);
            RequestState requestState = new RequestState();
            requestState.startTime = System.currentTimeMillis();
            SerialNavigator navigator = new SerialNavigator();
            navigator.pendingChapters = pendingChapters;
            requestState.navigator = navigator;
            requestState.bookId = bookId;
            requestState.currentChapter = currentChapter;
            requestState.cmdId = 17;
            requestState.bookTitle = bookTitle;
            requestState.cachedListKey = cachedListKey;
            requestState.updateTime = updateTime;
            requestState.offlineTask = offlineTask;
            requestState.cpId = cpId;
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Requests a download URL (cmdId 9, type 9). serialIds must be non-empty, because its first
     * entry is kept as firstSerialId for the offline manager's callback on success and on failure.
     */
    public WUPRequest buildDownloadRequest(String bookId, ArrayList<Integer> serialIds, int downloadType,
            boolean autoDownload, boolean forceUpdate) {
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = buildEmptyRequest(null);
        } else {
            NovelCmdReq novelCmdReq = new NovelCmdReq();
            novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
            novelCmdReq.report = this.terminalReport;
            GetDownloadUrlReq getDownloadUrlReq = new GetDownloadUrlReq();
            getDownloadUrlReq.bookId = bookId;
            getDownloadUrlReq.offset = 0;
            getDownloadUrlReq.serialIds = serialIds;
            getDownloadUrlReq.downloadType = downloadType;
            getDownloadUrlReq.forceUpdate = forceUpdate ? 1 : 0;
            novelCmdReq.userId = new UserID(token);
            novelCmdReq.cmdId = 9;
            novelCmdReq.body = getDownloadUrlReq.toByteArray();
            request = createRequest((byte) 9, novelCmdReq);
            RequestState requestState = new RequestState();
            requestState.startTime = System.currentTimeMillis();
            requestState.autoDownload = autoDownload;
            requestState.cmdId = 9;
            requestState.bookId = bookId;
            requestState.firstSerialId = serialIds.get(0).intValue();
            requestState.downloadType = downloadType;
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * postIndexMap is not sent to the server. It stays in the state and comes back on events 28
     * and 29, or on event 28 alone after a failure.
     */
    public WUPRequest buildBookQuanPostRequest(String bookId, ArrayList<Integer> postIds,
            Map<Integer, Integer> postIndexMap, boolean refresh) {
        String token = this.userToken;
        getBookQuanPostInfoReq getbookquanpostinforeq = new getBookQuanPostInfoReq();
        getbookquanpostinforeq.bookId = bookId;
        getbookquanpostinforeq.postIds = postIds;
        getbookquanpostinforeq.refresh = refresh;
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 28;
        novelCmdReq.body = getbookquanpostinforeq.toByteArray();
        WUPRequest request = createRequest((byte) 28, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.bookId = bookId;
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 28;
        requestState.postIndexMap = postIndexMap;
        request.setBindObject(requestState);
        WupSender.send(request);
        return request;
    }

    /**
     * optType 0 of the shared opt-book request.
     */
    public WUPRequest buildOptBookListRequest(ArrayList<String> bookIds, int cpId, ArrayList<Integer> cpIds) {
        return buildOptBookRequest(bookIds, 0, cpId, cpIds);
    }

    /**
     * Public entry to sendUserSyncRequest.
     */
    public WUPRequest buildUserSyncRequest(ArrayList<NovelBook> books, boolean report, int cpId) {
        return sendUserSyncRequest(books, report, cpId);
    }

    /**
     * Creates the main-looper Handler that turns message codes 51 to 76 into listener events.
     * Reply handling only posts here, so listener callbacks raised from replies, and the
     * chapter-list changes in handleChapterListMessage, run on the main thread.
     */
    public void initHandler() {
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 51:
                        // arg1 3 marks a failed token request and is reported as failed event 0.
                        if (msg.arg1 == 3) {
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 0);
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                            break;
                        }
                        // pendingCmd 2 resends the shelf request with the saved data types. The
                        // first time, it also starts the config sync that needsConfigSync was
                        // holding back.
                        if (msg.arg1 == 2) {
                            int cpId = msg.arg2;
                            Integer[] dataTypes = ((RequestState) msg.obj).shelfDataTypes;
                            if (dataTypes != null) {
                                NovelTaskDispatcher.this.buildShelfRequest(cpId, dataTypes);
                                if (NovelTaskDispatcher.this.needsConfigSync) {
                                    NovelTaskDispatcher.this.needsConfigSync = false;
                                    NovelTaskDispatcher.this.syncConfig();
                                }
                            }
                            break;
                        }
                        // Resend the command that was waiting for a token
                        switch (msg.arg1) {
                            case 6:
                            case 16:
                            case 18:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24: {
                                // obj is the original command's state, which was bound to the
                                // token request. The new token goes into its cmdReq before the
                                // command is resent under the same type byte.
                                Object obj = msg.obj;
                                if (obj != null) {
                                    RequestState requestState = (RequestState) obj;
                                    String token = NovelTaskDispatcher.this.userToken;
                                    UserID userId = new UserID(token);
                                    if (requestState.cmdReq != null) {
                                        requestState.cmdReq.userId = userId;
                                    }
                                    WUPRequest request = NovelTaskDispatcher.this.createRequest((byte) msg.arg1,
                                            requestState.cmdReq);
                                    requestState.startTime = System.currentTimeMillis();
                                    // requestToken had set cmdId to 8. It is reset to the body's
                                    // command id for the type (for example type 16 to 18, type 6
                                    // to 16, type 18 to 3), because onWUPTaskSuccess reports cmdId
                                    // in terminalReport.
                                    if (msg.arg1 == 23) {
                                        requestState.cmdId = 23;
                                    } else if (msg.arg1 == 16) {
                                        requestState.cmdId = 18;
                                    } else if (msg.arg1 == 6) {
                                        requestState.cmdId = 16;
                                    } else if (msg.arg1 == 18) {
                                        requestState.cmdId = 3;
                                    } else if (msg.arg1 == 20) {
                                        requestState.cmdId = 20;
                                    } else if (msg.arg1 == 21) {
                                        requestState.cmdId = 21;
                                    } else if (msg.arg1 == 22) {
                                        requestState.cmdId = 22;
                                    }
                                    if (msg.arg1 == 24) {
                                        requestState.cmdId = 24;
                                    }
                                    request.setBindObject(requestState);
                                    WupSender.send(request);
                                }
                                return;
                            }
                            default:
                                return;
                        }
                    // Only handleShelfResp posts this, and only with a decoded reply, so rsp is
                    // non-null. The same reply is dispatched as event 1 and then as event 0, and a
                    // reply with a banner updates ShelfBannerManager.
                    case 52: {
                        boolean success = msg.arg1 == 1;
                        Object[] obj = (Object[]) msg.obj;
                        GetShelfDataRsp rsp = (GetShelfDataRsp) obj[0];
                        NovelEngineEvent shelfEvent = new NovelEngineEvent(success, 1);
                        shelfEvent.data = rsp;
                        shelfEvent.cpId = msg.arg2;
                        shelfEvent.shelfDataTypes = (Integer[]) obj[1];
                        NovelTaskDispatcher.this.dispatchEvent(shelfEvent);
                        NovelEngineEvent loginEvent = new NovelEngineEvent(success, 0);
                        loginEvent.data = rsp;
                        loginEvent.cpId = msg.arg2;
                        NovelTaskDispatcher.this.dispatchEvent(loginEvent);
                        if (rsp.banner != null) {
                            ShelfBannerManager.getInstance().updateBanner(rsp.banner);
                        }
                        break;
                    }
                    // Stores the config version, so the next buildSysConfigRequest sends it, then
                    // dispatches event 20 with the config.
                    case 53: {
                        boolean success = msg.arg1 == 1;
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] obj = (Object[]) msg.obj;
                            BrowserEngine.getInstance().getSettings().setNovelSysConfigVersion((String) obj[1]);
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 20);
                            novelEngineEvent.data = obj[0];
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        break;
                    }
                    case 54: {
                        boolean success = msg.arg1 == 1;
                        if (msg.obj != null && msg.obj instanceof optBookRsp) {
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 4);
                            novelEngineEvent.data = (optBookRsp) msg.obj;
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        break;
                    }
                    // Reached from every sendFailMsg call. dispatchFailure picks the event from
                    // the request's type byte.
                    case 55: {
                        WUPRequest request = (WUPRequest) msg.obj;
                        if (request != null) {
                            NovelTaskDispatcher.this.dispatchFailure(request);
                        }
                        break;
                    }
                    case 56:
                        NovelTaskDispatcher.this.handleChapterListMessage(msg);
                        break;
                    // optType 4 answers a fetch, so the server settings are applied. Brightness
                    // and background are kept when the server sends 0 or less, and the skin is
                    // kept when its id is empty. fontSize arrives 4 lower than stored, so 4 is
                    // added: a stored 16 is sent as 12 by syncConfig and restored to 16. Any other
                    // optType acknowledges an upload and clears the changed flag.
                    case 57: {
                        optConfRsp rsp = (optConfRsp) msg.obj;
                        AppSettings preferences = BrowserEngine.getInstance().getPreferences();
                        if (rsp.optType == 4) {
                            UserConfig config = rsp.config;
                            preferences.setNovelPageTurnMode(config.pageTurnMode);
                            preferences.setNovelLineSpacing(config.lineSpacing);
                            if (config.brightness > 0) {
                                preferences.setNovelBrightness(config.brightness);
                            }
                            if (!TextUtils.isEmpty(config.skinId)) {
                                preferences.setNovelSkinId(Integer.parseInt(config.skinId));
                            }
                            if (config.backgroundId > 0) {
                                preferences.setNovelBackgroundId(config.backgroundId);
                            }
                            preferences.setNovelFontSize(config.fontSize + 4);
                            break;
                        }
                        if (preferences.isNovelConfigChanged()) {
                            preferences.setNovelConfigChanged(false);
                        }
                        break;
                    }
                    // Built from handleBackupSerialResp's message, which always carries the bound
                    // state in obj[1]. The reply in obj[0] may be null when decoding failed, with
                    // success then false.
                    case 58: {
                        boolean success = msg.arg1 == 1;
                        Object[] obj = (Object[]) msg.obj;
                        GetBackupSerialDataRsp rsp = (GetBackupSerialDataRsp) obj[0];
                        RequestState requestState = (RequestState) obj[1];
                        NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 7);
                        novelEngineEvent.bookId = requestState.bookId;
                        novelEngineEvent.chapterIndex = requestState.chapterIndex;
                        novelEngineEvent.backupFlag = requestState.backupFlag;
                        novelEngineEvent.data = rsp;
                        NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        break;
                    }
                    // Raises event 14 for the book of a type 13 collect or uncollect request.
                    case 60:
                        if (msg.arg1 == 1 && msg.obj instanceof RequestState) {
                            String bookId = ((RequestState) msg.obj).bookId;
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(true, 14);
                            novelEngineEvent.bookId = bookId;
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        break;
                    case 61: {
                        NovelEngineEvent novelEngineEvent = new NovelEngineEvent(true, 8);
                        novelEngineEvent.data = (UserChapterReportRsp) msg.obj;
                        NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        break;
                    }
                    // Delivers fetched chapter text. Sources 105 and 106 with contentType 0 get
                    // event 3 with contentCount. contentType 0 and 1 get event 2. isLastBatch is
                    // true when the shared stack is empty. For contentType 0 and sources 101, 102,
                    // 105, 106 and 108, the next batch goes out if chapters remain and the chain
                    // is still registered.
                    case 62: {
                        Object[] obj = (Object[]) msg.obj;
                        RequestState requestState = (RequestState) obj[1];
                        Stack<Integer> pendingChapters = requestState.navigator.pendingChapters;
                        boolean success = msg.arg1 == 1;
                        int contentType = requestState.contentType;
                        int requestSource = requestState.requestSource;
                        int chapterIndex = requestState.chapterIndex;
                        int readPosition = requestState.readPosition;
                        int contentCount = requestState.contentCount;
                        String bookId = requestState.bookId;
                        int cpId = requestState.cpId;
                        boolean payFlag = requestState.payFlag;
                        if (contentType == 0 && (requestSource == 106 || requestSource == 105)) {
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 3);
                            novelEngineEvent.data = (OptContentRsp) obj[0];
                            novelEngineEvent.requestSource = requestSource;
                            novelEngineEvent.chapterIndex = chapterIndex;
                            novelEngineEvent.readPosition = readPosition;
                            novelEngineEvent.bookId = bookId;
                            novelEngineEvent.contentCount = contentCount;
                            novelEngineEvent.payFlag = payFlag;
                            novelEngineEvent.cpId = cpId;
                            novelEngineEvent.isLastBatch = pendingChapters != null && pendingChapters.size() <= 0;
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        if (contentType == 0 || contentType == 1) {
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 2);
                            novelEngineEvent.data = (OptContentRsp) obj[0];
                            novelEngineEvent.requestSource = requestSource;
                            novelEngineEvent.chapterIndex = chapterIndex;
                            novelEngineEvent.readPosition = readPosition;
                            novelEngineEvent.bookId = bookId;
                            novelEngineEvent.cpId = cpId;
                            novelEngineEvent.isLastBatch = pendingChapters != null && pendingChapters.size() <= 0;
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        if (contentType == 0 && (requestSource == 106 || requestSource == 105 || requestSource == 108
                                || requestSource == 102 || requestSource == 101)) {
                            // Continue with the next batch of pending chapters
                            if (pendingChapters != null && pendingChapters.size() > 0
                                    && NovelTaskDispatcher.this.isChainRunning(pendingChapters)) {
                                NovelTaskDispatcher.this.buildGetContentRequest(bookId, cpId, payFlag, chapterIndex,
                                        pendingChapters, 0, "", requestSource, 0, "");
                                break;
                            }
                            // When a chain for source 105, 106 or 108 stops, its sorted list is
                            // dropped, so the next fetch reads the cache again.
                            if (requestSource != 106 && requestSource != 105 && requestSource != 108) {
                                break;
                            }
                            NovelTaskDispatcher.this.sortedChapterCache.remove(bookId);
                        }
                        break;
                    }
                    // Event 10 carries the whole reply. Event 11 carries the book's serial count,
                    // and is marked failed when the reply holds no book entry for the requested
                    // id.
                    case 63: {
                        boolean success = msg.arg1 == 1;
                        Object[] obj = (Object[]) msg.obj;
                        RequestState requestState = (RequestState) obj[1];
                        NovelEngineEvent infoEvent = new NovelEngineEvent(success, 10);
                        GetInfoDataRsp rsp = (GetInfoDataRsp) obj[0];
                        infoEvent.data = rsp;
                        infoEvent.cpId = requestState.cpId;
                        infoEvent.requestTag = requestState.requestTag;
                        infoEvent.bookId = requestState.bookId;
                        NovelTaskDispatcher.this.dispatchEvent(infoEvent);
                        NovelEngineEvent countEvent = new NovelEngineEvent(success, 11);
                        countEvent.cpId = requestState.cpId;
                        countEvent.requestTag = requestState.requestTag;
                        if (rsp != null && rsp.infos != null && rsp.infos.get(requestState.bookId) != null
                                && rsp.infos.get(requestState.bookId).book != null) {
                            countEvent.chapterCount = rsp.infos.get(requestState.bookId).book.serialCount;
                        } else {
                            countEvent.success = false;
                        }
                        countEvent.bookId = requestState.bookId;
                        NovelTaskDispatcher.this.dispatchEvent(countEvent);
                        break;
                    }
                    // Content results 4 and 5 from handleOptContentResp become event 9 with the
                    // reply.
                    case 64: {
                        boolean success = msg.arg1 == 1;
                        NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 9);
                        novelEngineEvent.data = (OptContentRsp) msg.obj;
                        NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        break;
                    }
                    // Content result 2 becomes failed event 23. handleOptContentResp also fails
                    // the request, which adds a failed event 2.
                    case 65: {
                        NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 23);
                        NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        break;
                    }
                    // The message itself is passed as the event's data, with arg1 telling a type
                    // 12 sync from a type 11 one.
                    case 66: {
                        NovelEngineEvent novelEngineEvent = new NovelEngineEvent(true, 15);
                        novelEngineEvent.data = msg;
                        novelEngineEvent.cpId = msg.arg2;
                        NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        break;
                    }
                    // The state goes along on event 16, so listeners can read the serial ids and
                    // price the query finally used after any paid-serial resends.
                    case 67:
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] obj = (Object[]) msg.obj;
                            RequestState requestState = (RequestState) obj[1];
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(true, 16);
                            novelEngineEvent.bookId = requestState.bookId;
                            novelEngineEvent.data = (CPBookPayInfoResp) obj[0];
                            novelEngineEvent.requestState = requestState;
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        break;
                    // obj[1] is the book id from the discount request's state.
                    case 68: {
                        boolean success = msg.arg1 == 1;
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] obj = (Object[]) msg.obj;
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 17);
                            novelEngineEvent.bookId = (String) obj[1];
                            novelEngineEvent.data = (getWenXueBookDiscountResp) obj[0];
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        break;
                    }
                    // Batched replies whose buffers exist add their payInfos and count down. When
                    // the count reaches 0, the combined list goes out as events 18 and 19 and both
                    // buffers are removed. Non-batch replies, or ones for an unknown batch,
                    // dispatch their own payInfos directly.
                    case 69: {
                        boolean success = msg.arg1 == 1;
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] obj = (Object[]) msg.obj;
                            RequestState requestState = (RequestState) obj[1];
                            int batchId = requestState.batchId;
                            // Batched requests are collected until every part has arrived
                            if (requestState.isBatch && NovelTaskDispatcher.this.pendingPayCounts.containsKey(batchId)
                                    && NovelTaskDispatcher.this.pendingPayInfos.containsKey(batchId)) {
                                ArrayList<ChapPayInfo> payInfos = NovelTaskDispatcher.this.pendingPayInfos.get(batchId);
                                payInfos.addAll(((getWenXueChapsPayInfoResp) obj[0]).payInfos);
                                // Example: with batchCount 3, the first two replies leave counts
                                // of 2 and 1, and the third reply dispatches the gathered rows.
                                Integer remaining = NovelTaskDispatcher.this.pendingPayCounts.get(batchId).intValue() - 1;
                                if (remaining.intValue() <= 0) {
                                    NovelTaskDispatcher.this.pendingPayCounts.remove(Integer.valueOf(batchId));
                                    NovelTaskDispatcher.this.pendingPayInfos.remove(Integer.valueOf(batchId));
                                    NovelEngineEvent payEvent = new NovelEngineEvent(success, 18);
                                    payEvent.data = payInfos;
                                    payEvent.bookId = requestState.bookId;
                                    payEvent.payRequestTag = requestState.payRequestTag;
                                    NovelTaskDispatcher.this.dispatchEvent(payEvent);
                                    NovelEngineEvent payEvent2 = new NovelEngineEvent(success, 19);
                                    payEvent2.data = payInfos;
                                    payEvent2.bookId = requestState.bookId;
                                    payEvent2.payRequestTag = requestState.payRequestTag;
                                    NovelTaskDispatcher.this.dispatchEvent(payEvent2);
                                    break;
                                }
                                NovelTaskDispatcher.this.pendingPayCounts.put(batchId, remaining);
                                break;
                            }
                            NovelEngineEvent payEvent = new NovelEngineEvent(success, 18);
                            payEvent.data = ((getWenXueChapsPayInfoResp) obj[0]).payInfos;
                            payEvent.bookId = requestState.bookId;
                            payEvent.payRequestTag = requestState.payRequestTag;
                            NovelTaskDispatcher.this.dispatchEvent(payEvent);
                            NovelEngineEvent payEvent2 = new NovelEngineEvent(success, 19);
                            payEvent2.data = ((getWenXueChapsPayInfoResp) obj[0]).payInfos;
                            payEvent2.bookId = requestState.bookId;
                            payEvent2.payRequestTag = requestState.payRequestTag;
                            NovelTaskDispatcher.this.dispatchEvent(payEvent2);
                        }
                        break;
                    }
                    case 70: {
                        boolean success = msg.arg1 == 1;
                        if (msg.obj != null && msg.obj instanceof GetBuyRecordRsp) {
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 21);
                            novelEngineEvent.data = msg.obj;
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                            NovelEngineEvent novelEngineEvent2 = new NovelEngineEvent(success, 22);
                            novelEngineEvent2.data = msg.obj;
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent2);
                        }
                        break;
                    }
                    // Events built by handleUpdateChapterResp for offline tasks arrive here
                    // already complete, so they reach listeners from the Handler.
                    case 71:
                        NovelTaskDispatcher.this.dispatchEvent((NovelEngineEvent) msg.obj);
                        break;
                    // The same account reply is dispatched as event 24 and as event 25.
                    case 72: {
                        boolean success = msg.arg1 == 1;
                        if (msg.obj != null && msg.obj instanceof GetWenxueAccountRsp) {
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 24);
                            novelEngineEvent.data = msg.obj;
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                            NovelEngineEvent novelEngineEvent2 = new NovelEngineEvent(success, 25);
                            novelEngineEvent2.data = msg.obj;
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent2);
                        }
                        break;
                    }
                    // Posted by handleMidasConfigResp and, after the last failed retry, by
                    // dispatchFailure with a null config and an empty version.
                    case 73:
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] obj = (Object[]) msg.obj;
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(true, 26);
                            novelEngineEvent.data = obj[0];
                            novelEngineEvent.resultCode = msg.arg1;
                            novelEngineEvent.midasRequestTag = msg.arg2;
                            novelEngineEvent.configVersion = (String) obj[1];
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        break;
                    // obj[1] is the book id from the request's state.
                    case 74: {
                        boolean success = msg.arg1 == 1;
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] obj = (Object[]) msg.obj;
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 27);
                            novelEngineEvent.bookId = (String) obj[1];
                            novelEngineEvent.data = (getBookQuanInfoRsp) obj[0];
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        break;
                    }
                    // The same post reply is dispatched as event 28 and as event 29, both with the
                    // request's postIndexMap.
                    case 75: {
                        boolean success = msg.arg1 == 1;
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] obj = (Object[]) msg.obj;
                            RequestState requestState = (RequestState) obj[1];
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 28);
                            novelEngineEvent.bookId = requestState.bookId;
                            novelEngineEvent.postIndexMap = requestState.postIndexMap;
                            novelEngineEvent.data = (getBookQuanPostInfoRsp) obj[0];
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                            NovelEngineEvent novelEngineEvent2 = new NovelEngineEvent(success, 29);
                            novelEngineEvent2.bookId = requestState.bookId;
                            novelEngineEvent2.postIndexMap = requestState.postIndexMap;
                            novelEngineEvent2.data = (getBookQuanPostInfoRsp) obj[0];
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent2);
                        }
                        break;
                    }
                    // Only the reply goes on event 30.
                    case 76: {
                        boolean success = msg.arg1 == 1;
                        if (msg.obj != null && msg.obj instanceof Object[]) {
                            Object[] obj = (Object[]) msg.obj;
                            NovelEngineEvent novelEngineEvent = new NovelEngineEvent(success, 30);
                            novelEngineEvent.data = (getUserCircleMsgRsp) obj[0];
                            NovelTaskDispatcher.this.dispatchEvent(novelEngineEvent);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Decodes the chapter-report reply of type 14 requests. Only a response whose cmdId is 15
     * posts message 61, which case 61 reports as event 8.
     */
    public void handleCmdResponse(WUPResponseBase wupResponse) {
        Object obj = wupResponse.get("stRsp");
        if (obj instanceof NovelCmdRsp) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) obj;
            if (novelCmdRsp.cmdId == 15) {
                UserChapterReportRsp userChapterReportRsp = PushJceCodec.decodeStruct(UserChapterReportRsp.class,
                        novelCmdRsp.body);
                Message msg = Message.obtain();
                msg.what = 61;
                msg.obj = userChapterReportRsp;
                this.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Turns a failed request into failure events according to its type byte, mostly the failed
     * form of the event the same type raises on success. Type 25 retries instead. Types without a
     * branch, such as 4, 7, 13, 15, 17 and 26, raise nothing.
     */
    void dispatchFailure(WUPRequest wupRequest) {
        if (wupRequest != null) {
            switch (wupRequest.getType()) {
                // When the waiting state holds a command, a failed event 2 goes out with its
                // request source and book id. Then message 51 with arg1 3 reports failed event 0.
                case 1: {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    if (requestState.cmdReq != null) {
                        NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 2);
                        novelEngineEvent.requestSource = 100;
                        novelEngineEvent.requestSource = requestState.requestSource;
                        novelEngineEvent.bookId = requestState.bookId;
                        dispatchEvent(novelEngineEvent);
                    }
                    Message msg = Message.obtain();
                    msg.what = 51;
                    msg.arg1 = 3;
                    this.handler.sendMessage(msg);
                    break;
                }
                case 2: {
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 0);
                    novelEngineEvent.shelfDataTypes = ((RequestState) wupRequest.getBindObject()).shelfDataTypes;
                    dispatchEvent(novelEngineEvent);
                    break;
                }
                // When the feature flag is active, value 4 is set in the chapter window's first
                // error flag before failed event 5 is reported for the book.
                case 6: {
                    if (FeatureFlags.isFeatureActive()) {
                        ChapterSelectWindow.errorFlags[0] |= 4;
                    }
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 5);
                    novelEngineEvent.bookId = ((RequestState) wupRequest.getBindObject()).bookId;
                    dispatchEvent(novelEngineEvent);
                    break;
                }
                case 8: {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 7);
                    Bundle extras = requestState.extras;
                    novelEngineEvent.bookId = requestState.bookId;
                    novelEngineEvent.chapterIndex = requestState.chapterIndex;
                    novelEngineEvent.backupFlag = requestState.backupFlag;
                    dispatchEvent(novelEngineEvent);
                    break;
                }
                case 9: {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    NovelOfflineManager.getInstance().onDownloadResult(false, requestState.bookId, null,
                            requestState.autoDownload, -1, requestState.firstSerialId, requestState.downloadType);
                    break;
                }
                // A failed sync still notifies the sync result, then adds a failed event 0.
                case 11:
                case 12: {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    notifySyncResult(wupRequest.getType(), requestState.cpId);
                    dispatchEvent(new NovelEngineEvent(false, 0));
                    break;
                }
                case 14:
                    dispatchEvent(new NovelEngineEvent(false, 8));
                    break;
                case 16: {
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 2);
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    novelEngineEvent.requestSource = requestState.requestSource;
                    novelEngineEvent.chapterIndex = requestState.chapterIndex;
                    novelEngineEvent.readPosition = requestState.readPosition;
                    novelEngineEvent.bookId = requestState.bookId;
                    novelEngineEvent.cpId = requestState.cpId;
                    // For sources 105, 106 and 108, a beacon lists the failed batch with 300000
                    // added to each index, then the still-pending indexes unchanged. Example:
                    // failed [7, 6] with 5 pending gives getContentFail-106-300007-300006-5-
                    // followed by the time.
                    if (requestState.requestSource == 106 || requestState.requestSource == 105
                            || requestState.requestSource == 108) {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("getContentFail-").append(requestState.requestSource).append("-");
                        for (Integer serialIndex : requestState.requestedChapters) {
                            stringBuffer.append(serialIndex.intValue() + 300000);
                            stringBuffer.append("-");
                        }
                        if (requestState.navigator != null) {
                            Stack<Integer> pendingChapters = requestState.navigator.pendingChapters;
                            if (pendingChapters != null && pendingChapters.size() > 0) {
                                for (Integer serialIndex : pendingChapters) {
                                    stringBuffer.append(serialIndex);
                                    stringBuffer.append("-");
                                }
                            }
                        }
                        StringBuffer report = stringBuffer.append(System.currentTimeMillis());
                        Map<String, String> hashMap = new HashMap<>();
                        hashMap.put(requestState.bookId, report.toString());
                        StatManager3.getInstance().reportBeacon("MTT_UPLOAD_NOVEL_CACHE", hashMap);
                    }
                    if (requestState.navigator != null) {
                        // A failed batch ends its chain.
                        isChainRunning(requestState.navigator.pendingChapters);
                    }
                    dispatchEvent(novelEngineEvent);
                    break;
                }
                case 18: {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 10);
                    novelEngineEvent.cpId = requestState.cpId;
                    novelEngineEvent.requestTag = requestState.requestTag;
                    novelEngineEvent.bookId = requestState.bookId;
                    dispatchEvent(novelEngineEvent);
                    NovelEngineEvent novelEngineEvent2 = new NovelEngineEvent(false, 11);
                    novelEngineEvent2.cpId = requestState.cpId;
                    novelEngineEvent2.requestTag = requestState.requestTag;
                    novelEngineEvent2.bookId = requestState.bookId;
                    dispatchEvent(novelEngineEvent2);
                    break;
                }
                case 20: {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 16);
                    novelEngineEvent.bookId = requestState.bookId;
                    dispatchEvent(novelEngineEvent);
                    break;
                }
                case 21: {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 17);
                    novelEngineEvent.bookId = requestState.bookId;
                    dispatchEvent(novelEngineEvent);
                    break;
                }
                case 22: {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 19);
                    novelEngineEvent.bookId = requestState.bookId;
                    novelEngineEvent.payRequestTag = requestState.payRequestTag;
                    dispatchEvent(novelEngineEvent);
                    break;
                }
                case 23:
                    dispatchEvent(new NovelEngineEvent(false, 21));
                    dispatchEvent(new NovelEngineEvent(false, 22));
                    break;
                case 24:
                    dispatchEvent(new NovelEngineEvent(false, 24));
                    dispatchEvent(new NovelEngineEvent(false, 25));
                    break;
                // Retries reuse the stored cmdReq. retryCount starts at 1, so two retries happen
                // before message 73 reports a null config with arg1 1.
                case 25: {
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    if (requestState.retryCount < 3) {
                        requestState.retryCount++;
                        WUPRequest request = createRequest((byte) 25, requestState.cmdReq);
                        requestState.startTime = System.currentTimeMillis();
                        request.setBindObject(requestState);
                        WupSender.send(request);
                        break;
                    }
                    Message msg = Message.obtain();
                    msg.arg1 = 1;
                    msg.arg2 = requestState.midasRequestTag;
                    msg.what = 73;
                    msg.obj = new Object[]{null, ""};
                    this.handler.sendMessage(msg);
                    break;
                }
                case 27: {
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 27);
                    novelEngineEvent.bookId = ((RequestState) wupRequest.getBindObject()).bookId;
                    dispatchEvent(novelEngineEvent);
                    break;
                }
                case 28: {
                    NovelEngineEvent novelEngineEvent = new NovelEngineEvent(false, 28);
                    RequestState requestState = (RequestState) wupRequest.getBindObject();
                    novelEngineEvent.bookId = requestState.bookId;
                    novelEngineEvent.postIndexMap = requestState.postIndexMap;
                    dispatchEvent(novelEngineEvent);
                    break;
                }
                case 29:
                    dispatchEvent(new NovelEngineEvent(false, 30));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Publishes the cached chapter list at once as a local list (message 56, arg2 0), then asks
     * the server for changes since the last update. With no cached list it asks for a full update
     * instead. The list parked here is for the Handler; buildUpdateChapterRequest parks its own
     * copy for the merge.
     */
    public void reloadChapters(SerialNavigator navigator, int offlineTask) {
        ArrayList<BookInfo> chapters = NovelCacheManager.getInstance().readAllEntries(navigator.bookId);
        if (chapters != null && chapters.size() > 0) {
            int parkedKey = parkList(chapters);
            RequestState requestState = new RequestState();
            requestState.listKey = parkedKey;
            requestState.replaceList = true;
            requestState.bookId = navigator.bookId;
            requestState.currentChapter = navigator.getCurSerialId();
            Message msg = Message.obtain();
            msg.arg1 = 1;
            msg.arg2 = 0;
            msg.what = 56;
            msg.obj = requestState;
            this.handler.sendMessage(msg);
            buildUpdateChapterRequest(navigator, chapters, false, 0, offlineTask);
        } else {
            buildUpdateChapterRequest(navigator, null, true, 0, offlineTask);
        }
    }

    /**
     * Iterates over an array snapshot, so a listener may add or remove listeners during its
     * callback without disturbing the loop.
     */
    void dispatchEvent(NovelEngineEvent novelEngineEvent) {
        if (this.listeners != null && this.listeners.size() > 0) {
            for (NovelEngineListener listener : this.listeners.toArray(new NovelEngineListener[this.listeners.size()])) {
                if (listener != null) {
                    listener.onNovelEvent(novelEngineEvent);
                }
            }
        }
    }

    /** Takes the chain off the running list; true when it was there, so its next batch may go. */
    private boolean isChainRunning(Stack<Integer> chain) {
        // Every access to runningChains synchronizes on the set itself, because an identity-based
        // set gives no thread safety of its own.
        synchronized (runningChains) {
            return runningChains.remove(chain);
        }
    }

    /** Stops every content chain after the reply in flight; its remaining chapters stay in its stack. */
    public void pauseAll() {
        synchronized (runningChains) {
            runningChains.clear();
        }
    }

    /** Stops every content chain and drops the chapters it had still to fetch. */
    public void cancelAll() {
        synchronized (runningChains) {
            // Clearing a stack also makes a reply already in flight for it report isLastBatch,
            // since its size is then 0.
            for (Stack<Integer> chain : runningChains) {
                chain.clear();
            }
            runningChains.clear();
        }
    }

    /**
     * Null listeners and ones already present by equals are ignored.
     */
    public void addListener(NovelEngineListener listener) {
        if (this.listeners != null && listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * Requests the account record for the current account's id, or an empty id without an account
     * (cmdId 24, type 24). Replies become events 24 and 25.
     */
    public WUPRequest buildWenxueAccountRequest() {
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        AccountInfo accountInfo = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
        String accountId = accountInfo != null ? accountInfo.getQQorWxId() : "";
        GetWenxueAccountReq getWenxueAccountReq = new GetWenxueAccountReq();
        getWenxueAccountReq.userId = accountId;
        novelCmdReq.cmdId = 24;
        novelCmdReq.body = getWenxueAccountReq.toByteArray();
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 24;
        requestState.cmdReq = novelCmdReq;
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = requestToken(requestState, 24);
        } else {
            novelCmdReq.userId = new UserID(token);
            request = createRequest((byte) 24, novelCmdReq);
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Sends the same record as buildCollectRequest with optType 7. Both go out as type 13 without
     * a token check and end in event 14.
     */
    public WUPRequest buildUnCollectRequest(NovelBook novelBook) {
        String token = this.userToken;
        optBookReq optbookreq = new optBookReq();
        optbookreq.collects = new HashMap<>();
        optbookreq.optType = 7;
        UserCollect userCollect = new UserCollect();
        userCollect.bookId = novelBook.bookId;
        userCollect.currentChapter = novelBook.getSerialId();
        userCollect.addTime = novelBook.addTime;
        userCollect.readTime = String.valueOf(novelBook.lastReadTime);
        userCollect.readProgress = String.valueOf(novelBook.progressRatio);
        Anchor anchor = new Anchor();
        anchor.serialId = novelBook.lastSerialId;
        anchor.serialIndex = novelBook.getSerialId();
        anchor.serialName = novelBook.lastSerialName;
        userCollect.lastAnchor = anchor;
        optbookreq.collects.put(novelBook.bookId, userCollect);
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.cpId = novelBook.cpId;
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 0;
        novelCmdReq.body = optbookreq.toByteArray();
        WUPRequest request = createRequest((byte) 13, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 0;
        requestState.bookId = novelBook.bookId;
        requestState.cpId = novelBook.cpId;
        request.setBindObject(requestState);
        WupSender.send(request);
        return request;
    }

    /**
     * optType 1 of the shared opt-book request.
     */
    public WUPRequest buildOptBookRemoveRequest(ArrayList<String> bookIds, int cpId, ArrayList<Integer> cpIds) {
        return buildOptBookRequest(bookIds, 1, cpId, cpIds);
    }

    /**
     * contains uses equals, but removal needs the same reference. Only the first identical entry
     * is removed; an equal but distinct object stays.
     */
    public void removeListener(NovelEngineListener listener) {
        if (this.listeners != null && listener != null && this.listeners.contains(listener)) {
            Iterator<NovelEngineListener> it = this.listeners.iterator();
            NovelEngineListener next;
            do {
                if (it == null || !it.hasNext()) {
                    return;
                }
                next = it.next();
            } while (next == null || next != listener);
            it.remove();
        }
    }

    /**
     * Requests circle messages for the current account's id, or an empty id without an account
     * (cmdId 29, type 29). The reply becomes event 30.
     */
    public WUPRequest buildCircleMsgRequest() {
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        AccountInfo accountInfo = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
        String accountId = accountInfo != null ? accountInfo.getQQorWxId() : "";
        getUserCircleMsgReq getusercirclemsgreq = new getUserCircleMsgReq();
        getusercirclemsgreq.userId = accountId;
        novelCmdReq.cmdId = 29;
        novelCmdReq.body = getusercirclemsgreq.toByteArray();
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 29;
        requestState.cmdReq = novelCmdReq;
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            request = requestToken(requestState, 29);
        } else {
            novelCmdReq.userId = new UserID(token);
            request = createRequest((byte) 29, novelCmdReq);
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Both variants use cmdId 1 and type 7, and their replies end in case 57. Without a token it
     * only requests one and sets needsConfigSync, so the next shelf resend after a token reply
     * runs this again.
     */
    WUPRequest syncConfig() {
        String token = this.userToken;
        WUPRequest request;
        if (TextUtils.isEmpty(token)) {
            this.needsConfigSync = true;
            request = buildEmptyRequest(null);
        } else {
            NovelCmdReq novelCmdReq = new NovelCmdReq();
            novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
            novelCmdReq.report = this.terminalReport;
            optConfReq optconfreq = new optConfReq();
            optconfreq.optType = 4;
            AppSettings preferences = BrowserEngine.getInstance().getPreferences();
            // Upload the local reader settings if they changed, otherwise just fetch the server's
            if (preferences.isNovelConfigChanged()) {
                optconfreq.config = new UserConfig();
                optconfreq.config.skinId = "" + preferences.getNovelSkinId();
                optconfreq.config.pageTurnMode = preferences.getNovelPageTurnMode();
                optconfreq.config.backgroundId = preferences.getNovelBackgroundId();
                // fontSize is sent 4 lower than stored, and case 57 adds the 4 back on a fetch
                // reply.
                optconfreq.config.fontSize = preferences.getNovelFontSize() - 4;
                optconfreq.config.lineSpacing = preferences.getNovelLineSpacing();
                optconfreq.config.brightness = preferences.getNovelBrightness();
                optconfreq.optType = 3;
            }
            novelCmdReq.userId = new UserID(token);
            novelCmdReq.cmdId = 1;
            novelCmdReq.body = optconfreq.toByteArray();
            request = createRequest((byte) 7, novelCmdReq);
            RequestState requestState = new RequestState();
            requestState.startTime = System.currentTimeMillis();
            requestState.cmdId = 1;
            request.setBindObject(requestState);
            WupSender.send(request);
        }
        return request;
    }

    /**
     * Public entry to syncConfig.
     */
    public WUPRequest requestConfig() {
        return syncConfig();
    }

    /**
     * Sends the stored config version (cmdId 19, type 17) without a token check.
     * handleSysConfigResp acts only on a reply with result 0.
     */
    public WUPRequest buildSysConfigRequest() {
        String token = this.userToken;
        GetNovelSysConfigReq getNovelSysConfigReq = new GetNovelSysConfigReq();
        getNovelSysConfigReq.version = BrowserEngine.getInstance().getSettings().getNovelSysConfigVersion();
        NovelCmdReq novelCmdReq = new NovelCmdReq();
        novelCmdReq.channel = NovelUrlUtils.defaultChannelId;
        novelCmdReq.report = this.terminalReport;
        novelCmdReq.userId = new UserID(token);
        novelCmdReq.cmdId = 19;
        novelCmdReq.body = getNovelSysConfigReq.toByteArray();
        WUPRequest request = createRequest((byte) 17, novelCmdReq);
        RequestState requestState = new RequestState();
        requestState.startTime = System.currentTimeMillis();
        requestState.cmdId = 19;
        request.setBindObject(requestState);
        WupSender.send(request);
        return request;
    }

    /**
     * Reloads the in-memory token from preferences.
     */
    public void refreshUserKey() {
        this.userToken = BrowserEngine.getInstance().getPreferences().getNovelToken();
    }

    /**
     * Clears the saved token in preferences and requests a new one. handleTokenResp then stores
     * the new token both in memory and in preferences.
     */
    public void clearUser() {
        BrowserEngine.getInstance().getPreferences().setNovelToken("");
        buildEmptyRequest(null);
    }

    /**
     * Every transport failure goes through message 55 to dispatchFailure.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase wupRequest) {
        if (wupRequest != null) {
            sendFailMsg(wupRequest);
        }
    }

    /**
     * Records the command's status in terminalReport, then hands the reply to the handler for its
     * request type. A null response, or a status code other than 0 and -106, fails the request,
     * and type 5 replies also fail. A response without a NovelCmdRsp body, or a type with no
     * branch, is dropped without any event.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase wupRequest, WUPResponseBase wupResponse) {
        if (wupResponse != null) {
            NovelCmdRsp novelCmdRsp = (NovelCmdRsp) wupResponse.get("stRsp");
            if (novelCmdRsp instanceof NovelCmdRsp) {
                int code = novelCmdRsp.status.code;
                RequestState requestState = (RequestState) wupRequest.getBindObject();
                if (requestState != null) {
                    // Reported with the next request
                    this.terminalReport.costTime = (int) (System.currentTimeMillis() - requestState.startTime);
                    this.terminalReport.reportType = 2;
                    int cmdId = requestState.cmdId;
                    // cmdInfo is filled only for a cmdId of 0 or less, such as the opt-book and
                    // collect commands with cmdId 0.
                    if (cmdId > 0) {
                        this.terminalReport.cmdInfo = "";
                    } else {
                        this.terminalReport.cmdInfo = "" + cmdId;
                    }
                    this.terminalReport.resultCode = code;
                }
                if (!isSuccessCode(code)) {
                    sendFailMsg(wupRequest);
                } else {
                    switch (wupRequest.getType()) {
                        case 1:
                            handleTokenResp(wupRequest, wupResponse);
                            break;
                        case 2:
                            handleShelfResp(wupRequest, wupResponse);
                            break;
                        case 4:
                            handleOptBookResp(wupResponse);
                            break;
                        case 5:
                            sendFailMsg(wupRequest);
                            break;
                        case 6:
                            handleUpdateChapterResp(wupRequest, wupResponse);
                            break;
                        case 7:
                            handleOptConfResp(wupRequest, wupResponse);
                            break;
                        case 8:
                            handleBackupSerialResp(wupRequest, wupResponse);
                            break;
                        case 9:
                            handleDownloadUrlResp(wupRequest, wupResponse);
                            break;
                        case 11:
                        // Sync replies are not decoded; they only trigger notifySyncResult.
                        case 12: {
                            RequestState syncState = (RequestState) wupRequest.getBindObject();
                            notifySyncResult(wupRequest.getType(), syncState.cpId);
                            break;
                        }
                        case 13:
                            handleCollectResp(wupRequest, wupResponse);
                            break;
                        case 14:
                            handleCmdResponse(wupResponse);
                            break;
                        case 15:
                            handleGetChapterResp(wupRequest, wupResponse);
                            break;
                        case 16:
                            handleOptContentResp(wupRequest, wupResponse);
                            break;
                        case 17:
                            handleSysConfigResp(wupRequest, wupResponse);
                            break;
                        case 18:
                            handleInfoDataResp(wupRequest, wupResponse);
                            break;
                        case 20:
                            handlePayInfoResp(wupRequest, wupResponse);
                            break;
                        case 21:
                            handleDiscountResp(wupRequest, wupResponse);
                            break;
                        case 22:
                            handleChapsPayResp(wupRequest, wupResponse);
                            break;
                        case 23:
                            handleBuyRecordResp(wupRequest, wupResponse);
                            break;
                        case 24:
                            handleAccountResp(wupRequest, wupResponse);
                            break;
                        case 25:
                            handleMidasConfigResp(wupRequest, wupResponse);
                            break;
                        case 27:
                            handleBookQuanInfoResp(wupRequest, wupResponse);
                            break;
                        case 28:
                            handleBookQuanPostResp(wupRequest, wupResponse);
                            break;
                        case 29:
                            handleCircleMsgResp(wupRequest, wupResponse);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            sendFailMsg(wupRequest);
        }
    }

    /**
     * Per-request context bound to each WUPRequest and read back in the reply, failure and resend
     * paths. One instance can outlive several sends, as with token-first commands and retries. It
     * is a non-static inner class, so each instance refers to its dispatcher. Defaults of -1, 0 or
     * empty mark fields a request did not set.
     */
    public class RequestState {
        public long startTime = 0L;
        public Bundle extras = new Bundle();
        public int cmdId = -1;
        public String guid = "";
        public int chapterIndex = -1;
        public ArrayList<Integer> requestedChapters = new ArrayList<>();
        /**
         * Starts at 1. The retry limits count from here: under 2 for content, and under 3 for pay
         * info and midas config.
         */
        public int retryCount = 1;
        public boolean autoDownload = false;
        public boolean backupFlag = false;
        public String bookId = "";
        public int currentChapter = -1;
        public boolean replaceList = false;
        /**
         * Key of a list parked for handleChapterListMessage. The default of -1 never matches a key
         * from parkList.
         */
        public int listKey = -1;
        public String bookTitle = "";
        public int firstSerialId = -1;
        public int totalChapters = -1;
        /**
         * buildUpdateChapterRequest always sets this explicitly, so the default matters only to
         * states built elsewhere.
         */
        public boolean fullUpdate = true;
        public int requestSource = -1;
        public int downloadType = -1;
        /**
         * Key of the list parked with an update or chapter-by-id request. It is 0 for full
         * updates, which park nothing.
         */
        public int cachedListKey = -1;
        public long updateTime = -1L;
        public int contentType = -1;
        public int offlineTask = -1;
        public int readPosition = -1;
        public int contentCount = -1;
        public int pendingCmd = -1;
        public int cpId = 0;
        /**
         * Kept so case 51 can resend a shelf request after a token reply, and so the type 2
         * failure event reports which types were asked for.
         */
        public Integer[] shelfDataTypes = null;
        public String accountKey = "";
        public boolean payFlag = false;
        public int payRequestTag = -1;
        public int requestTag = -1;
        public int midasRequestTag = -1;
        public boolean isBatch = true;
        public int batchId = -1;
        /**
         * Serial-id string in SerialIdCodec's compressed form. handlePayInfoResp rewrites it on
         * each paid-serial resend.
         */
        public String serialIds = "";
        public int price = 0;
        public Map<Integer, Integer> serialPrices = null;
        public int payType = -1;
        /**
         * Command to resend after a token reply or on a retry. handlePayInfoResp may replace its
         * body.
         */
        public NovelCmdReq cmdReq = null;
        /**
         * Anchors sent with an incremental update, oldest first. handleUpdateChapterResp uses them
         * to trim the cached list back to the matched anchor.
         */
        public ArrayList<Anchor> anchors = null;
        /**
         * Holds pendingChapters for content chains and chapter updates.
         */
        public SerialNavigator navigator = null;
        public Map<Integer, Integer> postIndexMap = null;
    }

    /**
     * Orders BookInfo by serialIndex, ascending unless built with false; equal indexes compare as
     * 0. Being a raw Comparator, it throws ClassCastException for any element that is not a
     * BookInfo.
     */
    public static class ChapterOrderComparator implements Comparator {
        private boolean ascending = true;

        public ChapterOrderComparator() {
        }

        public ChapterOrderComparator(boolean ascending) {
            this.ascending = ascending;
        }

        public int compareChapters(BookInfo bookInfo, BookInfo bookInfo2) {
            if (bookInfo.serialIndex > bookInfo2.serialIndex) {
                return this.ascending ? 1 : -1;
            }
            if (bookInfo.serialIndex < bookInfo2.serialIndex) {
                return this.ascending ? -1 : 1;
            }
            return 0;
        }

        @Override
        public int compare(Object first, Object second) {
            return compareChapters((BookInfo) first, (BookInfo) second);
        }
    }
}
