/*
 * Synchronizes the signed-in user's search history with a server through three remote calls:
 * commit local changes, pull server changes, and clear the server copy. Every step is a message to
 * a handler on the main looper. Start methods push operation bytes onto a stack, and a next
 * message pops the top one and sends its request. Each reply is checked against the account that
 * sent it and applied to the history manager and sync store, then either schedules the next
 * operation or aborts, which empties the stack. syncState blocks a second start while one runs.
 */
package com.tencent.mtt.browser.history;

import MTT.ActionResultU;
import MTT.ClearSyncUReq;
import MTT.ClearSyncURsp;
import MTT.CommitResultU;
import MTT.CommitSyncDataU;
import MTT.CommitSyncUReq;
import MTT.CommitSyncURsp;
import MTT.SyncItemU;
import MTT.SyncUserKeyU;
import MTT.UpdateSyncDataU;
import MTT.UpdateSyncUReq;
import MTT.UpdateSyncURsp;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupCostRecorder;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

public class SyncManager implements IWUPRequestCallBack {
    private final byte OP_COMMIT = (byte) 0;
    private final byte OP_UPDATE = (byte) 1;
    private final byte OP_CLEAR = (byte) 2;
    /**
     * syncState takes these values: -1 when idle, 0 during startFullSync and 1 during
     * startPullSync; only state 0 reports start, finish and fail to listeners.
     */
    private final int STATE_IDLE = -1;
    private final int STATE_FULL_SYNC = 0;
    private final int STATE_PULL_SYNC = 1;
    /**
     * These equal the what codes SyncHandler switches on; the schedule methods remove a pending
     * message of the same code before sending it, so repeated calls leave one message queued.
     */
    private final int MSG_COMMIT = 0;
    private final int MSG_UPDATE = 1;
    private final int MSG_CLEAR = 2;
    private final int MSG_NEXT = 3;
    private final int MSG_CLEAR_OPERATIONS = 4;
    private final int MSG_PUSH_OPERATION = 5;
    private final byte EVENT_START = (byte) 0;
    private final byte EVENT_FINISH = (byte) 1;
    private final byte EVENT_FAIL = (byte) 2;
    private int syncState = -1;
    private HistoryManager historyManager;
    private AccountManager2 accountManager;
    /**
     * Pending OP_* bytes; being a stack, the last one pushed is the next one run, so callers push
     * in reverse of the wanted order.
     */
    private Stack<Byte> operations;
    private Vector<SyncListener> listeners;
    private Handler handler;
    /**
     * Update requests left in the current sync; reset to 2 on each start and spent by
     * exceedsRetryLimit.
     */
    private int retryCount;

    public interface SyncListener {
        void onSyncStart();

        void onSyncFinish();

        void onSyncFail();
    }

    /**
     * Runs each scheduled step on the looper it is given; codes 0 to 5 map to commit, update,
     * clear, next, empty the stack and push the byte in arg1, and other codes are ignored.
     */
    private class SyncHandler extends Handler {
        public SyncHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    SyncManager.this.doCommit();
                    return;
                case 1:
                    SyncManager.this.doUpdate();
                    return;
                case 2:
                    SyncManager.this.doClear();
                    return;
                case 3:
                    SyncManager.this.processNextOperation();
                    return;
                case 4:
                    SyncManager.this.clearOperations();
                    return;
                case 5:
                    SyncManager.this.pushOperation((byte) msg.arg1);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * The handler uses the main looper, so every step sent through it runs on the main thread in
     * the order the messages were queued.
     */
    public SyncManager() {
        this.historyManager = BrowserEngine.getInstance().getSearchManager().getStore();
        this.accountManager = BrowserEngine.getInstance().getAccountManager();
        this.operations = new Stack();
        this.listeners = new Vector();
        this.handler = new SyncHandler(Looper.getMainLooper());
        this.retryCount = 2;
    }

    /**
     * Reads the result stored under key 1, the key the requests use, and converts its action
     * results. With any code but -104 the results are saved into the search history and applied to
     * the sync store; with -104 nothing is written. The raw code is returned so the caller can
     * choose to run an update and commit again.
     */
    private int processCommitResult(CommitSyncURsp rsp, AccountKey authInfo) {
        CommitResultU result = rsp.resultMap.get(Integer.valueOf(1));
        int iRet = result.ret;
        ArrayList<ActionResultU> results = result.actionResults;
        convertActionResults(results);
        if (iRet != -104) {
            this.historyManager.saveSearchFromResults(results);
            getSyncStore().applyResults(results);
        }
        return iRet;
    }

    // marks the items since the given time as unsynced and records them in the sync store again
    private void requeueItemsSince(long minTime) {
        List<SyncWordItem> list = this.historyManager.listSearchSince(minTime);
        if (list != null && list.size() > 0) {
            for (SyncWordItem item : list) {
                item.lastVisitTime = 0;
                item.extra = "";
                this.historyManager.updateSync(item);
                // Each item goes back into the sync store as an action, 1 for a deleted item and 0
                // otherwise, so the next commit sends it again.
                getSyncStore().insertAction(item.bookmarkId, item.deleted ? 1 : 0);
            }
        }
        // The cutoff becomes the stored sync time, so the next update request asks the server for
        // changes from that point.
        BrowserEngine.getInstance().getPreferences().setSearchSyncTime(minTime);
    }

    /**
     * checkAccount aborts on its own when the account no longer matches, so that case needs no
     * else branch here. A missing or nonzero return code, a missing rsp, or a false result from
     * processUpdateResult aborts; only success moves to the next operation.
     */
    private void onUpdateResponse(WUPResponseBase response, Object authInfo) {
        if (checkAccount(authInfo)) {
            Integer code = response.getReturnCode();
            if (code != null && code.intValue() == 0) {
                UpdateSyncURsp rsp = (UpdateSyncURsp) response.get("rsp");
                if (rsp != null) {
                    // processUpdateResult returns false for -104 after requeuing items, so that
                    // case aborts the sync too.
                    if (processUpdateResult(rsp, null)) {
                        scheduleNext();
                    } else {
                        abortSync();
                    }
                } else {
                    abortSync();
                }
            } else {
                abortSync();
            }
        }
    }

    /**
     * The bound key carries the user ID at send time; the response handlers compare it with the
     * user signed in when the reply arrives.
     */
    private void sendRequest(WUPRequest wup) {
        if (wup != null) {
            wup.setBindObject(createAccountKey());
            WupSender.send(wup);
        }
    }

    private void convertActionResults(ArrayList<ActionResultU> results) {
        for (ActionResultU result : results) {
            if (result != null) {
                int type = result.action;
                HistoryItem item = new HistoryItem();
                item.extra = result.extra;
                item.lastVisitTime = result.time;
                item.type = StringUtils.parseInt(result.actionType, 0);
            }
        }
    }

    private void convertSyncItems(ArrayList<SyncItemU> items) {
        if (items != null) {
            for (SyncItemU item : items) {
                HistoryItem hi = new HistoryItem();
                hi.extra = item.extra;
                hi.lastVisitTime = item.lastVisitTime;
                hi.firstVisitTime = item.firstVisitTime;
                hi.uid = item.syncFlag;
                if (!(item.content == null || item.content.wordInfo == null)) {
                    hi.url = item.content.wordInfo.keyword;
                    hi.title = item.content.wordInfo.keyExtra;
                }
            }
        }
    }

    /**
     * Applies the update stored under key 1 and returns true only when its ret is 0. A null rsp
     * aborts and returns false; -104 requeues local items since the returned timestamp and returns
     * false; any other code returns false with nothing applied.
     */
    private boolean processUpdateResult(UpdateSyncURsp rsp, AccountKey authInfo) {
        boolean z = false;
        if (rsp == null) {
            abortSync();
        } else {
            UpdateSyncDataU updateItem = rsp.dataMap.get(Integer.valueOf(1));
            int iRet = updateItem.ret;
            ArrayList<SyncItemU> items = updateItem.items;
            boolean clear = updateItem.clearAll;
            long ts = updateItem.timestamp;
            convertSyncItems(items);
            if (iRet == -104) {
                requeueItemsSince(ts);
            } else if (iRet == 0) {
                // With clearAll set, history before the timestamp is cleared before the server
                // items are merged in; otherwise the items are merged into what is kept.
                if (clear) {
                    this.historyManager.clearSearchHistoryBefore(ts);
                    this.historyManager.mergeSyncItems(items);
                } else {
                    this.historyManager.mergeSyncItems(items);
                }
                // A nonzero timestamp becomes the new sync time for the next update request; a
                // zero one leaves it unchanged and notifies the search manager's listeners
                // instead.
                if (ts != 0) {
                    BrowserEngine.getInstance().getPreferences().setSearchSyncTime(ts);
                } else {
                    BrowserEngine.getInstance().getSearchManager().notifyListeners();
                }
                z = true;
            }
        }
        return z;
    }

    /**
     * True only when the cookie is an AccountKey whose non-empty user ID equals the current user
     * ID ignoring case. Any false result also aborts the sync, so callers just stop; a reply for
     * an account that has since changed is dropped this way.
     */
    private boolean checkAccount(Object cookie) {
        boolean z = false;
        if (cookie instanceof AccountKey) {
            String uid = ((AccountKey) cookie).userId;
            if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(this.accountManager.getCurrentUserId())) {
                z = true;
            }
        }
        if (!z) {
            abortSync();
        }
        return z;
    }

    // operations are pushed through the handler so they run on the main thread
    private void postPushOperation(byte op) {
        Message msg = this.handler.obtainMessage(5);
        // arg1 carries the OP_* byte; SyncHandler casts it back to a byte before pushing.
        msg.arg1 = op;
        this.handler.sendMessage(msg);
    }

    private void onCommitResponse(WUPResponseBase response, Object authInfo) {
        if (checkAccount(authInfo)) {
            Integer code = response.getReturnCode();
            if (code != null && code.intValue() == 0) {
                CommitSyncURsp rsp = (CommitSyncURsp) response.get("rsp");
                if (rsp == null) {
                    abortSync();
                } else if (processCommitResult(rsp, null) == -104) {
                    postPushOperation((byte) 0);
                    scheduleUpdate();
                } else {
                    scheduleNext();
                }
            } else {
                abortSync();
            }
        }
    }

    private void checkItemKeys(ArrayList<SyncItemU> items) {
        if (items != null && items.size() > 0) {
            for (SyncItemU item : items) {
                if (!(item == null || item.content == null || item.content.wordInfo == null)) {
                    String key = item.content.wordInfo.keyword;
                }
            }
        }
    }

    /**
     * Calls the matching callback on each listener: 0 start, 1 finish, 2 fail; other values do
     * nothing.
     */
    private void notifyListeners(byte type) {
        if (this.listeners != null && this.listeners.size() > 0) {
            for (SyncListener listener : this.listeners) {
                if (type == (byte) 0) {
                    listener.onSyncStart();
                } else if (type == (byte) 1) {
                    listener.onSyncFinish();
                } else if (type == (byte) 2) {
                    listener.onSyncFail();
                }
            }
        }
    }

    private void onClearResponse(WUPResponseBase response, Object authInfo) {
        if (checkAccount(authInfo)) {
            Integer code = response.getReturnCode();
            if (code != null && code.intValue() == 0) {
                ClearSyncURsp rsp = (ClearSyncURsp) response.get("rsp");
                if (rsp == null) {
                    abortSync();
                } else if (rsp != null) {
                    // On success the server's timestamp becomes the sync time and the sync store's
                    // action under id -999 is deleted before moving on.
                    BrowserEngine.getInstance().getPreferences().setSearchSyncTime(rsp.timestamp);
                    getSyncStore().deleteAction(-999);
                    scheduleNext();
                }
            } else {
                abortSync();
            }
        }
    }

    /**
     * The stack must not be empty; processNextOperation checks this, since Stack.pop throws
     * EmptyStackException on an empty stack.
     */
    private byte popOperation() {
        return this.operations.pop().byteValue();
    }

    private void scheduleCommit() {
        // While the sync store holds a clear marker, the commit is pushed back and a clear is sent
        // first; after the clear succeeds, its next step pops this commit. Otherwise a commit
        // message is queued, replacing one already pending.
        if (getSyncStore().hasClearMarker()) {
            pushOperation((byte) 0);
            scheduleClear();
            return;
        }
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessage(0);
    }

    private void scheduleUpdate() {
        this.handler.removeMessages(1);
        this.handler.sendEmptyMessage(1);
    }

    private void scheduleClear() {
        this.handler.removeMessages(2);
        this.handler.sendEmptyMessage(2);
    }

    private void scheduleNext() {
        this.handler.removeMessages(3);
        this.handler.sendEmptyMessage(3);
    }

    /**
     * Fail is reported only for a full sync. The state resets at once, but the stack is emptied
     * through a message, so pushes already queued run before it, and any later next message finds
     * an empty stack and idle state and does nothing.
     */
    private void abortSync() {
        if (this.syncState == 0) {
            notifyListeners((byte) 2);
        }
        this.syncState = -1;
        this.handler.removeMessages(4);
        this.handler.sendEmptyMessage(4);
    }

    /**
     * Returns null when the sync store has nothing to commit, which makes doCommit skip straight
     * to the next operation. Otherwise every stored item is sent under key 1 with the last sync
     * time as a decimal string.
     */
    private CommitSyncUReq buildCommitRequest() {
        ArrayList<SyncItemU> items = getSyncStore().loadAll();
        if (items == null || items.size() <= 0) {
            return null;
        }
        CommitSyncDataU item = new CommitSyncDataU();
        item.timestamp = String.valueOf(BrowserEngine.getInstance().getPreferences().getSearchSyncTime());
        item.items = items;
        Map<Integer, CommitSyncDataU> changes = new HashMap();
        changes.put(Integer.valueOf(1), item);
        CommitSyncUReq req = new CommitSyncUReq();
        req.userKey = buildUserKey();
        req.dataMap = changes;
        checkItemKeys(changes.get(Integer.valueOf(1)).items);
        return req;
    }

    /**
     * Sends the last stored sync time under key 1, the point from which server changes are
     * requested.
     */
    private UpdateSyncUReq buildUpdateRequest() {
        Map<Integer, Long> currentTSs = new HashMap();
        long ts = BrowserEngine.getInstance().getPreferences().getSearchSyncTime();
        currentTSs.put(Integer.valueOf(1), Long.valueOf(ts));
        UpdateSyncUReq req = new UpdateSyncUReq();
        req.timestampMap = currentTSs;
        req.userKey = buildUserKey();
        return req;
    }

    private ClearSyncUReq buildClearRequest() {
        ClearSyncUReq req = new ClearSyncUReq();
        req.userKey = buildUserKey();
        req.dataType = 1;
        return req;
    }

    /**
     * Built for each request from the current account: a QQ account is sent as type 1 with its sid
     * as token, any other account as type 3 with its access token, plus user ID, client ID,
     * default user agent and qbId.
     */
    private SyncUserKeyU buildUserKey() {
        BrowserEngine.getInstance().getWupContext();
        AccountInfo acc = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
        SyncUserKeyU key = new SyncUserKeyU();
        key.userId = BrowserEngine.getInstance().getAccountManager().getCurrentUserId();
        if (acc.isQQAccount()) {
            key.accountType = 1;
            key.token = acc.sid;
        } else {
            key.accountType = 3;
            key.token = acc.access_token;
        }
        key.clientId = BrowserEngine.getInstance().getWupFactory().getClientId();
        key.userAgent = UserAgentUtils.getDefaultUserAgent();
        key.qbId = acc.qbId;
        return key;
    }

    /**
     * Holds only the user ID; it is bound to each request and checked by checkAccount on reply.
     */
    private AccountKey createAccountKey() {
        AccountKey auth = new AccountKey();
        auth.userId = this.accountManager.getCurrentUserId();
        return auth;
    }

    private void resetRetryCount() {
        this.retryCount = 2;
    }

    /**
     * Decrements first, then aborts once the count falls below 0. From the reset value 2: first
     * call leaves 1, second 0, both allowed; the third leaves -1, aborts and returns true.
     */
    private boolean exceedsRetryLimit() {
        this.retryCount--;
        boolean z;
        if (this.retryCount < 0) {
            abortSync();
            z = true;
        } else {
            z = false;
        }
        return z;
    }

    /**
     * Adds to the top of the stack, so this operation runs before any already pending.
     */
    public void pushOperation(byte type) {
        this.operations.push(Byte.valueOf(type));
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    public void addListener(SyncListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    SearchActionDao getSyncStore() {
        return BrowserEngine.getInstance().getSearchManager().getHistoryCache();
    }

    /**
     * Pops and schedules the top operation; an unknown byte is dropped without scheduling
     * anything. When the stack is empty the sync ends: state returns to idle, and only a full sync
     * reports finish.
     */
    public void processNextOperation() {
        if (this.operations != null && this.operations.size() > 0) {
            switch (popOperation()) {
                case 0:
                    scheduleCommit();
                    break;
                case 1:
                    scheduleUpdate();
                    break;
                case 2:
                    scheduleClear();
                    break;
                default:
                    break;
            }
        } else if (this.syncState != -1) {
            if (this.syncState == 0) {
                notifyListeners((byte) 1);
            }
            this.syncState = -1;
        }
    }

    /**
     * Ignored unless signed in and idle. The two pushes are queued as messages ahead of the next
     * message, so the handler pushes update then commit and then pops commit first: a full sync
     * commits local changes before pulling the server's.
     */
    public void startFullSync() {
        if (this.accountManager.isLogined2() && this.syncState == -1) {
            this.syncState = 0;
            postPushOperation((byte) 1);
            postPushOperation((byte) 0);
            scheduleNext();
            notifyListeners((byte) 0);
            resetRetryCount();
        }
    }

    /**
     * Only the commit is sent, without listener callbacks; the stack stays empty unless a clear
     * marker or a -104 reply pushes to it, so the sync ends after the commit.
     */
    public void startPullSync() {
        if (this.accountManager.isLogined2() && this.syncState == -1) {
            this.syncState = 1;
            scheduleCommit();
            resetRetryCount();
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase req) {
        abortSync();
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase resp) {
        // The type set on the request in doCommit, doUpdate or doClear chooses the handler; a
        // reply with a null request or response is not handled, but its cost is still recorded.
        if (!(req == null || resp == null)) {
            Object authInfo = req.getBindObject();
            switch (req.getType()) {
                case (byte) 0:
                    onCommitResponse(resp, authInfo);
                    break;
                case (byte) 1:
                    onUpdateResponse(resp, authInfo);
                    break;
                case (byte) 2:
                    onClearResponse(resp, authInfo);
                    break;
                default:
                    break;
            }
        }
        WupCostRecorder.getInstance().recordCost(req, resp);
    }

    /**
     * Runs through message 4 from abortSync, so it executes on the handler's thread.
     */
    public void clearOperations() {
        this.operations.clear();
    }

    public void doClear() {
        // Each do method aborts the sync instead of sending when the user is no longer signed in.
        if (this.accountManager.isLogined2()) {
            WUPRequest request = new WUPRequest("syncdatau", "clearSyncData");
            request.setRequestCallBack(this);
            request.setType((byte) 2);
            request.put("req", buildClearRequest());
            sendRequest(request);
            return;
        }
        abortSync();
    }

    public void doCommit() {
        if (this.accountManager.isLogined2()) {
            CommitSyncUReq syncReq = buildCommitRequest();
            // Nothing to commit is not an error: the sync moves on to the next operation.
            if (syncReq == null) {
                scheduleNext();
                return;
            }
            WUPRequest request = new WUPRequest("syncdatau", "commitSyncData");
            request.setRequestCallBack(this);
            request.setType((byte) 0);
            request.put("req", syncReq);
            sendRequest(request);
            return;
        }
        abortSync();
    }

    public void doUpdate() {
        if (this.accountManager.isLogined2()) {
            // The retry budget is checked before the request is built; when it is spent,
            // exceedsRetryLimit has already aborted.
            if (exceedsRetryLimit()) {
                return;
            }
            WUPRequest request = new WUPRequest("syncdatau", "updateSyncData");
            request.setRequestCallBack(this);
            request.setType((byte) 1);
            request.put("req", buildUpdateRequest());
            sendRequest(request);
            return;
        }
        abortSync();
    }

    /** Commits the local search history and takes the server's (what the account manager asks for at sign-in). */
    public void sync() {
        startFullSync();
    }

    /** On Wi-Fi only the local changes are committed. */
    public void syncOnWifi() {
        startPullSync();
    }
}
