/*
 * Tracks the signed-in account and drives the sync of home page fast links, passing progress on to
 * listeners. Login, logout and profile binding all go through onUserSwitched, which resets the
 * per-user stores and tells observers. A fast-link sync either reports queued local actions
 * through FastLinkManager.reportActions or fetches the server list through fetchLinks; the
 * FastLinkListener callbacks bring results back into handleFastLinks and saveFastLinks. Three
 * flags, one per sync source, are combined so SyncCallback sees one start and one end for
 * overlapping syncs. getInstance runs init, which creates the account store and registers the
 * listeners; getInstanceNoInit does not.
 */
package com.tencent.mtt.base.account;

import com.tencent.mtt.browser.account.AccountAuthWindow;
import MTT.BindProfileRsp;
import MTT.FastLink;
import MTT.FastLinkAction;
import MTT.FastLinkPos;
import MTT.FastLinkPushCmdS;
import MTT.IdStruct;
import MTT.ProfileBaseReq;
import MTT.ProfileUserKey;
import MTT.QBIdRequest;
import MTT.TokenStruct;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.DBHelper;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.R;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.fastlink.AccountIconCache;
import com.tencent.mtt.base.account.fastlink.AccountIconListener;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.ActionEntry;
import com.tencent.mtt.base.account.fastlink.FastLinkBatch;
import com.tencent.mtt.base.account.fastlink.FastLinkManager;
import com.tencent.mtt.base.account.fastlink.FastLinkTask;
import com.tencent.mtt.base.account.fastlink.ShortcutStore;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.account.fastlink.SnapshotStore;
import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.HttpFetchTask;
import com.tencent.mtt.base.task.MultipartPostTask;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupCostRecorder;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.bookmark.engine.BookmarkSyncCallback;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.history.SyncManager;
import com.tencent.mtt.browser.homepage.HomeWorkspaceBase;
import com.tencent.mtt.browser.push.PushJceCodec;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AccountManager2 implements IWUPRequestCallBack, FastLinkManager.FastLinkListener, SyncManager.SyncListener {
    /**
     * Id passed to onUserSwitched on logout and used as the user tag in onInited; handleFastLinks
     * applies a list only when this tag equals getCurrentUserId().
     */
    private static final String DEFAULT_USER = "default_user";
    private static boolean syncEnabled = false;
    /**
     * Created lazily under instanceLock; the unlocked null check lets later calls skip the lock.
     */
    private static AccountManager2 instance = null;
    private static Object instanceLock = new Object();
    /**
     * A Vector, so single adds and removes are synchronized; addHeadImageListener skips duplicates
     * and nulls.
     */
    Vector<HeadImageListener> headImageListeners = new Vector<>();
    Vector<SyncCallback> syncCallbacks = new Vector<>();
    /**
     * A plain ArrayList without locking; addUserSwitchListener skips nulls and duplicates.
     */
    List<AccountObserver> userSwitchListeners = new ArrayList<>();
    private AccountManager accountStore = null;
    /**
     * Action entries being reported now, keyed by entry id. filterNewTasks adds to it, and
     * removeTasks drops entries once their batch is answered or has failed. It is created on first
     * use.
     */
    private HashMap<Integer, ActionEntry> taskMap = null;
    /**
     * Set by notifyLoginSuccess and consumed once by applyLoginMerge on the next handled list,
     * which merges the locally kept links.
     */
    private boolean loginSuccessPending = false;
    /**
     * One flag per sync source: syncRunning is this class's own fast-link fetch, bookmarkSyncing
     * comes from BookmarkSyncListener and pendingSync from the SyncListener callbacks.
     * notifySyncStart and notifySyncResult read all three.
     */
    private boolean syncRunning = false;
    boolean bookmarkSyncing = false;
    private boolean pendingSync = false;
    /**
     * True while a report or fetch is outstanding; checkSyncTimeout does nothing while it is set.
     */
    private boolean requesting = false;
    /**
     * Cleared by any notifySyncFailed and set again only when a new round starts, so one failed
     * source turns the combined result into a failure.
     */
    private boolean lastSyncOk = true;
    private MultipartPostTask userSwitchTask = null;
    private MultipartPostTask syncTask = null;
    /**
     * Bound to the main looper; carries delayed sync messages 1 and 2 and the deferred listener
     * removals.
     */
    private AccountHandler mainHandler = new AccountHandler(Looper.getMainLooper());
    private boolean autoLogin = false;
    /**
     * Time of the last push-triggered requestSync(4); pushes closer than 2 seconds to it send
     * nothing.
     */
    private long lastPushTime = 0L;
    /**
     * retryCount and lastReportTime throttle reportLocalActions.
     */
    private int retryCount = 0;
    private long lastReportTime = 0L;
    /**
     * Time of the last refreshAccount run; it stays 0 until then, which also keeps
     * checkSyncTimeout idle.
     */
    private long lastProfileTime = 0L;
    private Context context = null;
    private boolean initialized = false;
    /**
     * Actions queued by extractFastLinkActions and collectPendingActions, written to SnapshotStore
     * and emptied by flushFastLinkActions.
     */
    private ArrayList<FastLinkAction> fastLinkActions = null;
    private BookmarkSyncListener bookmarkListener = new BookmarkSyncListener();

    /**
     * Feeds bookmark cache sync events into bookmarkSyncing. A start is relayed only when no
     * bookmark sync is already marked running.
     */
    private class BookmarkSyncListener implements BookmarkSyncCallback {
        private BookmarkSyncListener() {
        }

        @Override
        public void onBookmarkSyncStart() {
            if (!AccountManager2.this.bookmarkSyncing) {
                AccountManager2.this.bookmarkSyncing = true;
                AccountManager2.this.notifySyncStart();
            }
        }

        @Override
        public void onBookmarkSyncSuccess() {
            AccountManager2.this.bookmarkSyncing = false;
            AccountManager2.this.notifySyncResult();
        }

        @Override
        public void onBookmarkSyncFail() {
            AccountManager2.this.bookmarkSyncing = false;
            AccountManager2.this.notifySyncFailed();
        }
    }

    private AccountManager2() {
    }

    public static File getDataDir() {
        return AccountManager.getDataDir(BrowserEngine.getInstance().getContext());
    }

    /**
     * requesting is always set, but syncRunning and the start callback follow only when signed in,
     * so a key-only sync of a signed-out device raises no start event here.
     */
    private void markSyncStarted() {
        this.requesting = true;
        if (!this.syncRunning && isLogined()) {
            this.syncRunning = true;
            notifySyncStart();
        }
    }

    /**
     * Drops the expired home page card files first so the sync and engine refresh that follow rebuild it.
     */
    private void refreshAllData() {
        clearCache();
        refreshSyncState();
        refreshEngines();
    }

    private void clearCache() {
        BrowserEngine.getInstance().getCardManager().getCardCache().cleanExpiredFiles();
    }

    /**
     * Used by refreshAccount and logout. The icon load posted by scheduleSync is skipped while the
     * page controller reports launching.
     */
    private void refreshSyncState() {
        checkAndSync();
        uploadFastLinkPos();
        if (!BrowserEngine.getInstance().getPageController().isLaunching()) {
            scheduleSync();
        }
    }

    private void refreshEngines() {
        BrowserEngine.getInstance().getBookmarkEngine().refresh();
        BrowserEngine.getInstance().getBookmarkStore().sync();
    }

    /**
     * Synchronized on this object so callers such as refreshAccount and checkSyncTimeout cannot
     * interleave the key check and the request. A request goes out only when trySyncRequest finds
     * a login or a stored key.
     */
    private synchronized void checkAndSync() {
        if (trySyncRequest()) {
            requestSyncByState();
        }
    }

    // Reports the home page positions of the fast links at most once a day.
    private void uploadFastLinkPos() {
        AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
        long reportTime = appSettings.getPositionReportTime();
        // Math.abs also lets a clock set backwards trigger the report. 86400000 ms is 24 hours.
        // The enabled flag is cleared by onRefreshSuccess and set again by handleFastLinks
        // after links are saved.
        if (Math.abs(System.currentTimeMillis() - reportTime) >= 86400000L && appSettings.isPositionReportEnabled()) {
            // Nothing is sent when there are no snapshot items or the grid has zero cells, since
            // buildFastLinkPos then returns null.
            ArrayList<FastLinkPos> fastLinkPositions = buildFastLinkPos();
            if (fastLinkPositions != null && fastLinkPositions.size() >= 1) {
                BrowserEngine.getInstance().getFastLinkManager().reportPositions(fastLinkPositions);
            }
        }
    }

    /**
     * Turns each snapshot item into a page, row and column on the home grid. Top-level items are
     * placed by order + 1. Items inside a folder take the folder's place and keep their own order
     * + 1 in folderPosition. Example with 4 columns and 5 rows (20 per page) and order 6: index 7
     * gives page ceilDivide(7,20)=1, row calcRowCount(7,4,5)=2 and column calcLastRowSize(7,5)=2.
     */
    private ArrayList<FastLinkPos> buildFastLinkPos() {
        FastLinkPos pos;
        ArrayList<FastLinkPos> fastLinkList = null;
        ArrayList<AccountInfo2> fastLinks = BrowserEngine.getInstance().getSnapshotManager().getAllItems();
        if (fastLinks != null && fastLinks.size() >= 1) {
            ArrayList<AccountInfo2> fastLinkFolders = null;
            Iterator<AccountInfo2> it = fastLinks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                AccountInfo2 link = it.next();
                // Folders (type 1001) are gathered first so folder children can look up their
                // folder's order.
                if (link.type == 1001) {
                    if (fastLinkFolders == null) {
                        fastLinkFolders = new ArrayList<>();
                    }
                    fastLinkFolders.add(link);
                }
            }
            int[] gridSize = new int[2];
            HomeWorkspaceBase.getGridSize(gridSize);
            int colCount = gridSize[0];
            int rowCount = gridSize[1];
            int pageItemCount = colCount * rowCount;
            // A grid reporting zero columns or rows would make the divisions below fail, so no
            // report is built.
            if (pageItemCount < 1) {
                return null;
            }
            int totalCount = fastLinks.size();
            ArrayList<FastLinkPos> fastLinkPositions = new ArrayList<>();
            for (int i = 0; i < totalCount; i++) {
                AccountInfo2 item = fastLinks.get(i);
                FastLinkPos fastLinkPos = new FastLinkPos();
                // Items of type -1 carry no server id. They are identified by package name and
                // title, with the title falling back to the local id as text. All other items are
                // sent by id alone.
                if (item.type == -1) {
                    fastLinkPos.id = null;
                    fastLinkPos.packageName = item.packageName;
                    if (!TextUtils.isEmpty(item.title)) {
                        fastLinkPos.title = item.title;
                    } else {
                        fastLinkPos.title = "" + item.id;
                    }
                } else {
                    fastLinkPos.id = "" + item.id;
                    fastLinkPos.packageName = null;
                    fastLinkPos.title = null;
                }
                int index = item.order + 1;
                if (item.parentId < 1) {
                    pos = fastLinkPos;
                    pos.page = ceilDivide(index, pageItemCount);
                    pos.row = calcRowCount(index, colCount, rowCount);
                    pos.column = calcLastRowSize(index, rowCount);
                    pos.folderPosition = 0;
                } else {
                    pos = fastLinkPos;
                    int parentId = item.parentId;
                    // findFolderOrder returns -1 for an unknown folder, which gives totalIndex 0:
                    // page 0, row equal to colCount (the remainder is 0) and column 0.
                    int totalIndex = findFolderOrder(parentId, fastLinkFolders) + 1;
                    pos.page = ceilDivide(totalIndex, pageItemCount);
                    pos.row = calcRowCount(totalIndex, colCount, rowCount);
                    pos.column = calcLastRowSize(totalIndex, rowCount);
                    pos.folderPosition = index;
                }
                fastLinkPositions.add(pos);
            }
            fastLinkList = fastLinkPositions;
        }
        return fastLinkList;
    }

    /**
     * Posts syncPendingLinks to RoutineDaemon2 with no delay, so the icon loading runs after the
     * caller returns, not inside its call.
     */
    private void scheduleSync() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountManager2.this.syncPendingLinks();
            }
        }, 0L);
    }

    /**
     * Picks the state requestSync reports with, in this priority: 2 when a full report is owed, 4
     * when a push is pending, 5 after more than 2 failures, 3 when sync is needed, otherwise 1.
     * mapSyncState later turns the state into a fetch type.
     */
    private void requestSyncByState() {
        PublicSettings publicSettings = BrowserEngine.getInstance().getPublicSettings();
        int state = 1;
        if (!this.accountStore.needFullReport()) {
            if (publicSettings.hasPendingPush()) {
                state = 4;
            } else if (publicSettings.getFailCount() > 2) {
                state = 5;
            } else if (checkSyncEnabled()) {
                state = 3;
            }
        } else {
            state = 2;
        }
        requestSync(state);
    }

    /**
     * During launch it forces the sync-needed flag on and returns true; afterwards it returns the
     * stored flag.
     */
    private boolean checkSyncEnabled() {
        if (BrowserEngine.getInstance().getPageController().isLaunching()) {
            if (!BrowserEngine.getInstance().getAppSettings().isSyncNeeded()) {
                BrowserEngine.getInstance().getAppSettings().setSyncNeeded(true, true);
                return true;
            }
            return true;
        }
        return BrowserEngine.getInstance().getAppSettings().isSyncNeeded();
    }

    /**
     * Without a login and without a fast-link key, a key is requested first and false is returned,
     * so the caller sends nothing until a key arrives through onInited or onUpdated.
     */
    private boolean trySyncRequest() {
        // shouldReportUpdate and shouldRequestKey differ only in the get-key-mode flag: outside
        // that mode the manager is asked to update a key, inside it to get one.
        if (shouldReportUpdate()) {
            StatManager3.getInstance().count("FL_REQ_UPDATE");
            BrowserEngine.getInstance().getFastLinkManager().requestUpdateKey();
            return false;
        } else if (shouldRequestKey()) {
            StatManager3.getInstance().count("FL_REQ_GET_KEY");
            BrowserEngine.getInstance().getFastLinkManager().requestGetKey();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rounds a positive quotient up: ceilDivide(21, 20) is 1 with remainder 1, so 2;
     * ceilDivide(20, 20) is 1. b must not be 0, which buildFastLinkPos checks first.
     */
    private int ceilDivide(int a, int b) {
        int div = a / b;
        if (a % b > 0) {
            return div + 1;
        }
        return div;
    }

    /**
     * Takes the position within its page, divides it by row and rounds up; a count that fills the
     * page exactly returns col. With col 4 and row 5: count 12 gives rest 12, and 12/5 is 2
     * remainder 2, so 3. Count 20 gives rest 0, so 4.
     */
    private int calcRowCount(int count, int col, int row) {
        int rest = count % (col * row);
        if (rest != 0) {
            int rowCount = rest / row;
            col = rest % row > 0 ? rowCount + 1 : rowCount;
        }
        return col;
    }

    /**
     * Returns count modulo row, but row itself when count is a positive multiple of row: count 7
     * with row 5 gives 2, count 10 gives 5, count 0 gives 0.
     */
    private int calcLastRowSize(int count, int row) {
        int lastRowCount = count % row;
        if (lastRowCount != 0 || count <= 0) {
            return lastRowCount;
        }
        return row;
    }

    /**
     * Linear search of the folder list by id; returns -1 when the list is null or the id is
     * absent.
     */
    private int findFolderOrder(int id, ArrayList<AccountInfo2> fastLinkFolders) {
        if (fastLinkFolders != null) {
            Iterator<AccountInfo2> it = fastLinkFolders.iterator();
            while (it.hasNext()) {
                AccountInfo2 item = it.next();
                if (id == item.id) {
                    return item.order;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Runs on the main looper. Message 1 comes from scheduleDelayedSync and reports queued actions
     * with state 0, which never starts a fetch afterwards; message 2 comes from scheduleWifiSync.
     */
    private class AccountHandler extends Handler {
        public AccountHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (1 == what) {
                AccountManager2.this.requestSync(0);
            } else if (2 == what) {
                AccountManager2.this.triggerSyncRefresh();
            }
        }
    }

    /**
     * Double-checked creation under instanceLock. The second branch covers an instance made
     * earlier by getInstanceNoInit: the first getInstance call then runs init, still under the
     * lock.
     */
    public static AccountManager2 getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AccountManager2();
                    instance.init();
                }
            }
        } else if (!instance.initialized) {
            synchronized (instanceLock) {
                if (!instance.initialized) {
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the singleton without running init, so accountStore stays null and no listeners are
     * registered until a caller uses getInstance or init.
     */
    public static AccountManager2 getInstanceNoInit() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AccountManager2();
                }
            }
        }
        return instance;
    }

    public static void setSyncEnabled(boolean enabled) {
        AccountManager2.syncEnabled = enabled;
    }

    /**
     * Builds a getQBId request on the idcenter4client service. The id entry has type 1 and carries
     * account.qq, and the token map holds the account's sid under key 1. The account is bound to
     * the request, and the callback is set on it.
     */
    public static WUPRequest newQBIdRequest(AccountInfo account, IWUPRequestCallBack callback) {
        WUPRequest wup = new WUPRequest("idcenter4client", "getQBId");
        wup.setBindObject(account);
        wup.setRequestCallBack(callback);
        QBIdRequest request = new QBIdRequest();
        IdStruct idStruct = new IdStruct();
        idStruct.type = 1;
        idStruct.id = account.qq;
        request.idStruct = idStruct;
        HashMap<Integer, TokenStruct> tokens = new HashMap<>();
        TokenStruct token = new TokenStruct();
        token.token = account.sid;
        tokens.put(1, token);
        request.tokens = tokens;
        wup.put("stReq", request);
        return wup;
    }

    /**
     * Guarded by initialized, so repeat calls do nothing. Many methods here use accountStore
     * without a null check, so they depend on init having run.
     */
    public void init() {
        if (!this.initialized) {
            this.initialized = true;
            this.context = BrowserEngine.getInstance().getContext();
            this.accountStore = new AccountManager(BrowserEngine.getInstance().getContext());
            System.currentTimeMillis();
            if (BrowserEngine.getInstance().getAppSettings().needUpgrade()) {
                BrowserEngine.getInstance().getAppSettings().clearUpgrade();
                // When an upgrade is flagged and legacy bookmark data exists, FastLinkTask starts
                // 3 seconds later on RoutineDaemon2. The upgrade flag is cleared first, so this
                // happens once per upgrade.
                if (BookmarkManager.hasLegacyData()) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new FastLinkTask(AccountManager2.this, null).start();
                        }
                    }, 3000L);
                }
            }
            System.currentTimeMillis();
            // Registers with the three progress sources. Bookmark cache events go to
            // bookmarkListener, bookmark store sync events go to onSyncStart, onSyncFinish and
            // onSyncFail, and fast-link results go to the FastLinkListener methods.
            BrowserEngine.getInstance().getBookmarkCache().addListener(this.bookmarkListener);
            BrowserEngine.getInstance().getBookmarkStore().addListener(this);
            BrowserEngine.getInstance().getFastLinkManager().addListener(this);
        }
    }

    /**
     * Returns null for a null context or an empty name; otherwise the name gets ".db" appended, so
     * "account" resolves to the database path of "account.db".
     */
    public static File getDatabaseFile(Context context, String dbName) {
        return context != null && !TextUtils.isEmpty(dbName) ? context.getDatabasePath(dbName + ".db") : null;
    }

    public static String getAccountPath(Context context) {
        return AccountManager.getAccountPath(context);
    }

    @Override
    public void onSyncStart() {
        // Bookmark store sync events set pendingSync; a repeated start while it is set is not
        // relayed again.
        if (!this.pendingSync) {
            this.pendingSync = true;
            notifySyncStart();
        }
    }

    @Override
    public void onSyncFinish() {
        this.pendingSync = false;
        notifySyncResult();
    }

    @Override
    public void onSyncFail() {
        this.pendingSync = false;
        notifySyncFailed();
    }

    /**
     * Fires only when none of the three sources is still running, so the last one to finish
     * reports. The last-sync time is stamped even when the round ends as a failure. An Error or
     * Exception thrown by a callback is swallowed, which also skips the callbacks after it.
     */
    void notifySyncResult() {
        if (!this.bookmarkSyncing && !this.syncRunning && !this.pendingSync) {
            BrowserEngine.getInstance().getAppSettings().setLastSyncTime(System.currentTimeMillis());
            if (!this.lastSyncOk) {
                notifySyncFailed();
                return;
            }
            try {
                Iterator<SyncCallback> it = this.syncCallbacks.iterator();
                while (it.hasNext()) {
                    SyncCallback c = it.next();
                    c.onSyncSuccess(0);
                }
            } catch (Error e) {
            } catch (Exception e2) {
            }
        }
    }

    /**
     * lastSyncOk is cleared even while other sources still run; their later notifySyncResult then
     * reports failure instead of success.
     */
    void notifySyncFailed() {
        this.lastSyncOk = false;
        if (!this.bookmarkSyncing && !this.syncRunning && !this.pendingSync) {
            try {
                Iterator<SyncCallback> it = this.syncCallbacks.iterator();
                while (it.hasNext()) {
                    SyncCallback c = it.next();
                    c.onSyncFailed(0);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRefreshSuccess() {
        AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
        appSettings.setPositionReportEnabled(false);
        appSettings.setPositionReportTime(System.currentTimeMillis());
    }

    @Override
    public void onRefreshFailed() {
    }

    public File getAccountFile() {
        return this.accountStore.getAccountFile();
    }

    public File getIconFile() {
        return this.accountStore.getIconFile();
    }

    public ArrayList<String> getAccountIds() {
        return null;
    }

    public ArrayList<AccountInfo> getAccounts() {
        return null;
    }

    // Forces a sync when the last one is more than 48 hours old.
    public void checkSyncTimeout() {
        if (!this.requesting && this.lastProfileTime != 0L) {
            PublicSettings publicSettings = BrowserEngine.getInstance().getPublicSettings();
            // Hours since the epoch, compared with the hour handleFastLinks stores for each list.
            // Example: a stored hour of 1000 and a current hour of 1049 differ by 49 > 48, so the
            // flag is set, the hour updated and a sync attempted. Storing the hour first keeps
            // later calls quiet for another 48 hours even if that sync fails.
            long configTime = System.currentTimeMillis() / 3600000L;
            if (Math.abs(configTime - publicSettings.getLastSyncHour()) > 48L) {
                if (!BrowserEngine.getInstance().getAppSettings().isSyncNeeded()) {
                    BrowserEngine.getInstance().getAppSettings().setSyncNeeded(true, true);
                }
                publicSettings.setLastSyncHour(configTime, true);
                checkAndSync();
            }
        }
    }

    public void addUserSwitchListener(AccountObserver observer) {
        if (observer != null && !this.userSwitchListeners.contains(observer)) {
            this.userSwitchListeners.add(observer);
        }
    }

    /**
     * Does nothing for an empty new id or one equal to the old id. The per-user components are
     * switched in a fixed order: settings, account store, database, snapshot, bookmarks, the other
     * observers, and the search cache last. Any exception silently stops the remaining steps.
     */
    private void onUserSwitched(String oldUser, String newUser) {
        if (!TextUtils.isEmpty(newUser) && !newUser.equals(oldUser)) {
            // The old user's pending upload and fetch tasks are cancelled before any per-user
            // store is switched.
            cancelUserSwitchTask();
            cancelSyncTask();
            try {
                BrowserEngine engine = BrowserEngine.getInstance();
                engine.getAppSettings().onUserSwitch(oldUser, newUser);
                this.accountStore.reset();
                ((AccountDatabase) AccountDatabase.getInstance()).onUserSwitch(oldUser, newUser);
                engine.getSnapshotManager().onUserSwitch(oldUser, newUser);
                engine.getBookmarkEngine().onUserSwitch(oldUser, newUser);
                // Skips observers that are DBHelper, SnapshotManager, AppSettings or
                // BookmarkManager instances, so the components called directly above are not
                // called again through this loop.
                for (AccountObserver observer : this.userSwitchListeners) {
                    if (!(observer instanceof DBHelper) && !(observer instanceof SnapshotManager) && !(observer instanceof AppSettings) && !(observer instanceof BookmarkManager)) {
                        observer.onUserSwitch(oldUser, newUser);
                    }
                }
                // The new user's history and frequent visits (SearchManager's cache) are loaded.
                BrowserEngine.getInstance().getSearchManager().refresh();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The previous id is read before saving, so onUserSwitched compares the old and new users.
     * When the save fails, nothing else runs and false is returned.
     */
    public boolean login(AccountInfo account) {
        if (account == null) {
            return false;
        }
        String oldUser = getCurrentUserId();
        String user = account.getQQorWxId();
        boolean ok = this.accountStore.saveLoginAccount(account);
        if (ok) {
            fetchHeadImage(user, account.iconUrl);
            onUserSwitched(oldUser, user);
        }
        return ok;
    }

    /**
     * Collects the link ids and asks SnapshotManager whether all of them are stored locally; a
     * null entry leaves 0 in its slot. A null list gives false.
     */
    public boolean containsLinks(ArrayList<FastLink> links) {
        boolean result = false;
        if (links != null) {
            int[] ids = new int[links.size()];
            for (int i = 0; i < links.size(); i++) {
                FastLink link = links.get(i);
                if (link != null) {
                    ids[i] = SnapshotManager.getLinkId(link);
                }
            }
            result = SnapshotManager.containsAll(ids);
        }
        return result;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    public AccountInfo getAccount(String uuid) {
        return AccountManager.getAccountByQQ(uuid);
    }

    /** Stores the account that has just signed in and makes it the current one (see login). */
    public boolean saveAccount(AccountInfo info) {
        return login(info);
    }

    /**
     * Saves only while a user is signed in and the given account has the same QQ or WeChat id,
     * compared without case; an account for another id is ignored.
     */
    public void updateCurrentAccount(AccountInfo account) {
        if (account != null) {
            AccountInfo info = getCurrentAccount();
            if (info != null && info.isLogined()) {
                String old = info.getQQorWxId();
                if (old != null && old.equalsIgnoreCase(account.getQQorWxId())) {
                    this.accountStore.saveLoginAccount(account);
                }
            }
        }
    }

    public void updateSid(String sid) {
    }

    public void updateAccount(AccountInfo info) {
        this.accountStore.updateAccount(info);
    }

    public void onAccountUpdated(AccountInfo info) {
    }

    public AccountManager getAccountStore() {
        return this.accountStore;
    }

    /**
     * Acts only for the current user. With manual true, the current user is set and refreshed
     * again and onUserSwitched runs with a null old id. Since newUser.equals(null) is false, the
     * per-user reset runs even though the id has not changed.
     */
    public void onProfileBound(String uuid, boolean manual) {
        if (!TextUtils.isEmpty(uuid)) {
            if (uuid.equals(AccountManager.getCurrentUserId())) {
                this.autoLogin = manual;
                if (manual) {
                    String newUser = getCurrentUserId();
                    this.accountStore.setCurrentUser(newUser);
                    this.accountStore.refreshUser(newUser);
                    onUserSwitched(null, newUser);
                }
            }
        }
    }

    /**
     * Listeners hear first, and their exceptions are swallowed. Then defaults are restored if
     * flagged, the sync-needed flag is forced on, queued actions are reported, the profile is
     * bound, and the bookmark cache, bookmark store and fast-spread manager are told of the login.
     */
    public void notifyLoginSuccess() {
        try {
            Iterator<HeadImageListener> it = this.headImageListeners.iterator();
            while (it.hasNext()) {
                HeadImageListener l = it.next();
                l.onLoginSuccess();
            }
        } catch (Exception e) {
        }
        // applyLoginMerge consumes this on the next saved list and merges the links kept while
        // signed out.
        this.loginSuccessPending = true;
        AppSettings settings = BrowserEngine.getInstance().getAppSettings();
        if (settings.needRestoreDefaults()) {
            BrowserEngine.getInstance().getSnapshotManager().restoreDefaults();
            settings.setNeedRestoreDefaults(false);
        }
        if (!BrowserEngine.getInstance().getAppSettings().isSyncNeeded()) {
            BrowserEngine.getInstance().getAppSettings().setSyncNeeded(true, true);
        }
        // State 3 maps to fetch type 0 after queued actions are answered; with nothing queued, it
        // starts a fetch of type 0 directly.
        requestSync(3);
        sendBindProfile();
        BrowserEngine.getInstance().getBookmarkCache().sync(5);
        BrowserEngine.getInstance().getBookmarkStore().sync();
        FastSpreadManager.getInstance().notifyLogin(getCurrentUserId(), (byte[]) null);
    }

    public boolean isLogined() {
        return AccountManager.getCurrentAccount().isLogined();
    }

    public boolean isWXLogined() {
        return AccountManager.getCurrentAccount().isLogined() && AccountManager.getCurrentAccount().isWXAccount();
    }

    public boolean isQQLogined() {
        return AccountManager.getCurrentAccount().isLogined() && AccountManager.getCurrentAccount().isQQAccount();
    }

    public void cancelUserSwitchTask() {
        if (this.userSwitchTask != null) {
            this.userSwitchTask.cancel();
        }
    }

    /**
     * The three flags sum to 1 only for the source that starts first, so listeners get one start
     * per round, and lastSyncOk is reset there. Callers set their own flag before calling.
     * Example: the bookmark store starts and the sum is 1, so it notifies; the fetch then starts,
     * the sum is 2, and nothing is sent.
     */
    void notifySyncStart() {
        if ((this.bookmarkSyncing ? 1 : 0) + (this.syncRunning ? 1 : 0) + (this.pendingSync ? 1 : 0) == 1) {
            this.lastSyncOk = true;
            try {
                Iterator<SyncCallback> it = this.syncCallbacks.iterator();
                while (it.hasNext()) {
                    SyncCallback c = it.next();
                    c.onSyncStarted();
                }
            } catch (Exception e) {
            }
        }
    }

    public void sendBindProfile() {
        WupSender.send(createBindProfileRequest());
    }

    /**
     * This object is the callback, so the answer arrives in onWUPTaskSuccess.
     */
    public WUPRequest createBindProfileRequest() {
        WUPRequest request = new WUPRequest("qbprofile", "bindQQProfile");
        request.put("req", createProfileBaseReq());
        request.setRequestCallBack(this);
        return request;
    }

    /**
     * Fills a user key of type 0 with the current id, adds the device guid, and adds the sid only
     * when a current account exists.
     */
    public ProfileBaseReq createProfileBaseReq() {
        ProfileBaseReq majorReq = new ProfileBaseReq();
        ProfileUserKey userKey = new ProfileUserKey();
        userKey.type = 0;
        userKey.userId = getCurrentUserId();
        majorReq.guid = BrowserEngine.getInstance().getGuid();
        majorReq.userKey = userKey;
        AccountInfo info = getCurrentAccount();
        if (info != null) {
            majorReq.sid = info.sid;
        }
        return majorReq;
    }

    public String getCurrentUserId() {
        return AccountManager.getCurrentUserId();
    }

    public AccountInfo getCurrentAccount() {
        return AccountManager.getCurrentAccount();
    }

    /**
     * Same service and method as newQBIdRequest, but with no request body.
     */
    public static WUPRequest newSimpleQBIdRequest(AccountInfo account, IWUPRequestCallBack callBack) {
        WUPRequest wup = new WUPRequest("idcenter4client", "getQBId");
        wup.setBindObject(account);
        wup.setRequestCallBack(callBack);
        return wup;
    }

    public Bitmap getUserIcon(boolean isQB, int width, int height) {
        return getUserIcon(isQB, getCurrentUserId(), width, height);
    }

    /**
     * Falls back to the default icon in every branch. When signed in, a missing icon also starts
     * fetchHeadImage, so the picture arrives later through onGetHeadImage rather than in this
     * return value.
     */
    public Bitmap getUserIcon(boolean isQB, String user, int width, int height) {
        Bitmap bm = this.accountStore.getUserIcon(isQB, user, width, height);
        if (bm == null) {
            if (!isLogined()) {
                if (isQB) {
                    bm = ResourceHelper.getBitmapById(R.drawable.common_icon_user_default_unlogin);
                } else {
                    bm = ResourceHelper.getBitmapById(R.drawable.common_icon_user_default_unlogin);
                }
            } else {
                bm = ResourceHelper.getBitmapById(R.drawable.common_icon_user_default_unlogin);
                AccountInfo info = getCurrentAccount();
                if (info != null && !TextUtils.isEmpty(info.iconUrl)) {
                    fetchHeadImage(info.getQQorWxId(), info.iconUrl);
                }
            }
        }
        return bm;
    }

    /**
     * The bytes are saved under the user captured at call time, not under whoever is current when
     * the download ends. The task is removed from TaskManager whether or not a task object
     * arrives, and listener errors are swallowed.
     */
    public void fetchHeadImage(final String user, String path) {
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(user)) {
            HttpFetchTask task = new HttpFetchTask(path, new DefaultTaskListener() {
                @Override
                public void onTaskCompleted(NetTask task2) {
                    if (task2 != null) {
                        byte[] imageData = ((HttpFetchTask) task2).getResponseBytes();
                        AccountManager2.this.accountStore.saveUserIcon(user, imageData);
                        try {
                            if (AccountManager2.this.headImageListeners.size() > 0) {
                                Iterator<HeadImageListener> it = AccountManager2.this.headImageListeners.iterator();
                                while (it.hasNext()) {
                                    HeadImageListener l = it.next();
                                    l.onGetHeadImage(user, imageData);
                                }
                            }
                        } catch (Throwable th) {
                        }
                    }
                    TaskManager.getInstance().removeTask(task2);
                }
            });
            TaskManager.getInstance().addTask((NetTask) task);
        }
    }

    /** The id the servers know the user by; "default_user" when no one is signed in. */
    public String getMid() {
        return getCurrentUserId();
    }

    /** The ticket requests of signed-in services carry: the current account's sid. */
    public String getLoginInfo() {
        return getSid();
    }

    public String getAuthInfo() {
        return getSid();
    }

    /**
     * Returns an empty string, not null, when there is no current account.
     */
    public String getSid() {
        AccountInfo info = getCurrentAccount();
        return info != null ? info.sid : "";
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        if (response != null) {
            Integer ret = response.getReturnCode();
            if (ret != null && ret.intValue() == 0) {
                BindProfileRsp authResp = (BindProfileRsp) response.get("rsp");
                if (authResp != null) {
                    String userId = authResp.userKey.userId;
                    if (authResp.result == 0 && !TextUtils.isEmpty(userId)) {
                        BrowserEngine.getInstance().getAppSettings().setProfileBound(true);
                        onProfileBound(userId, true);
                    }
                }
            }
            WupCostRecorder.getInstance().recordCost(request, response);
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
    }

    /**
     * 2 seconds on Wi-Fi or 3G, 30 seconds on other networks; scheduleDelayedSync uses it.
     */
    public long getSyncDelay() {
        if (Apn.isWifiMode() || Apn.is3GMode()) {
            return 2000L;
        }
        return 30000L;
    }

    public boolean isBookmarkSyncing() {
        return this.bookmarkSyncing;
    }

    /**
     * Runs at most once per 23 hours (82800000 ms). lastProfileTime starts at 0, so the first call
     * always runs. The timestamp is set first, so a failure below still waits the full period.
     */
    public void refreshAccount() {
        if (Math.abs(System.currentTimeMillis() - this.lastProfileTime) >= 82800000L) {
            this.lastProfileTime = System.currentTimeMillis();
            SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
            AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
            if (appSettings.needRestoreDefaults()) {
                appSettings.setNeedRestoreDefaults(false);
                // Default links are checked only outside get-key mode, though the restore flag is
                // cleared in either case.
                if (!appSettings.isGetKeyMode()) {
                    snapshotManager.checkDefaults();
                }
            }
            // The store is marked dirty only during launch and only while the settings ask for it;
            // the request is then cleared.
            if (BrowserEngine.getInstance().getPageController().isLaunching() && appSettings.needMarkDirty()) {
                this.accountStore.markDirty();
                appSettings.setNeedMarkDirty(false);
            }
            refreshAllData();
        }
    }

    /**
     * Starts an icon load for each icon item whose id the shortcut store lacks; all loads share
     * the icon cache's listener.
     */
    void syncPendingLinks() {
        SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
        ShortcutStore store = snapshotManager.getShortcutStore();
        AccountIconCache cache = AccountIconCache.getInstance();
        AccountIconListener listener = AccountIconCache.getInstance().getListener();
        ArrayList<AccountInfo2> fastlinks = snapshotManager.getIconItems();
        if (fastlinks != null && fastlinks.size() >= 1) {
            for (AccountInfo2 item : fastlinks) {
                if (!store.contains(item.id)) {
                    cache.loadIcon(item, listener);
                }
            }
        }
    }

    /**
     * The outer check makes logout a no-op when nobody is signed in.
     */
    public void logout() {
        if (isLogined()) {
            // The id is taken before clearLogin, so notifyLogout and onUserSwitched get the
            // signed-out user's id.
            String uuid = getCurrentUserId();
            if (isLogined()) {
                FastSpreadManager.getInstance().notifyLogout(uuid, null);
            }
            this.accountStore.clearLogin();
            onUserSwitched(uuid, DEFAULT_USER);
            // The three sync flags are cleared so the next round's start and result events can
            // fire.
            this.bookmarkSyncing = false;
            this.syncRunning = false;
            this.pendingSync = false;
            // Each head image listener receives a null id and null bytes.
            if (this.headImageListeners.size() > 0) {
                Iterator<HeadImageListener> it = this.headImageListeners.iterator();
                while (it.hasNext()) {
                    HeadImageListener l = it.next();
                    l.onGetHeadImage(null, null);
                }
            }
            if (!BrowserEngine.getInstance().getAppSettings().isSyncNeeded()) {
                BrowserEngine.getInstance().getAppSettings().setSyncNeeded(true, true);
            }
            refreshSyncState();
            refreshEngines();
            try {
                Iterator<HeadImageListener> it2 = this.headImageListeners.iterator();
                while (it2.hasNext()) {
                    HeadImageListener l2 = it2.next();
                    l2.onLoginSuccess();
                }
            } catch (Exception e) {
            }
        }
    }

    void triggerSyncRefresh() {
        BrowserEngine.getInstance().getBookmarkStore().syncOnWifi();
    }

    public void addHeadImageListener(HeadImageListener l) {
        if (l != null && !this.headImageListeners.contains(l)) {
            this.headImageListeners.add(l);
        }
    }

    /**
     * The removal is posted to the main looper, so it happens after the current main-thread
     * message, such as a notify loop that is calling the listener.
     */
    public void removeHeadImageListenerLater(final HeadImageListener l) {
        try {
            if (l != null && this.headImageListeners.contains(l)) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager2.this.headImageListeners.remove(l);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    public void removeHeadImageListener(HeadImageListener l) {
        try {
            if (l != null && this.headImageListeners.contains(l)) {
                this.headImageListeners.remove(l);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every listener is told with code 1 and the message; an exception stops the listeners after
     * it.
     */
    public void notifyLoginFailed(String message) {
        try {
            for (HeadImageListener l : this.headImageListeners) {
                l.onLoginFailed(1, message.toString());
            }
        } catch (Exception e) {
        }
    }

    public void addSyncCallback(SyncCallback c) {
        if (c != null && !this.syncCallbacks.contains(c)) {
            this.syncCallbacks.add(c);
        }
    }

    public void removeSyncCallback(SyncCallback c) {
        try {
            if (c != null && this.syncCallbacks.contains(c)) {
                this.syncCallbacks.remove(c);
            }
        } catch (Exception e) {
        }
    }

    public interface HeadImageListener {
        void onGetHeadImage(String userId, byte[] data);

        void onLoginFailed(int code, String message);

        void onLoginSuccess();
    }

    public interface SyncCallback {
        void onSyncFailed(int code);

        void onSyncStarted();

        void onSyncSuccess(int code);
    }

    public boolean isAutoLogin() {
        return this.autoLogin;
    }

    public void clearAutoLogin() {
        this.autoLogin = false;
    }

    /**
     * Debounces: any queued message 1 is dropped and a new one posted, so a burst of calls yields
     * one requestSync(0), getSyncDelay after the last call.
     */
    public void scheduleDelayedSync() {
        if (this.mainHandler.hasMessages(1)) {
            this.mainHandler.removeMessages(1);
        }
        long delay = getSyncDelay();
        this.mainHandler.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Only on Wi-Fi and when signed in. A pending message 2 is replaced, so the bookmark store's
     * Wi-Fi sync runs 5 seconds after the last call.
     */
    public void scheduleWifiSync() {
        if (Apn.isWifiMode() && isLogined()) {
            this.mainHandler.removeMessages(2);
            this.mainHandler.sendEmptyMessageDelayed(2, 5000L);
        }
    }

    /**
     * Data that fails to decode is ignored. Any decoded push resets the fail count, which takes
     * state 5 out of requestSyncByState. Command 0 may lead to a report with state 4; any other
     * command goes to handleErrorCode.
     */
    public void onPushCommand(byte[] cmd) {
        FastLinkPushCmdS cmdS = null;
        try {
            cmdS = PushJceCodec.decodeStruct(FastLinkPushCmdS.class, cmd);
        } catch (Exception e) {
        }
        if (cmdS != null) {
            PublicSettings publicSettings = BrowserEngine.getInstance().getPublicSettings();
            if (publicSettings.getFailCount() != 0) {
                publicSettings.setFailCount(0);
            }
            if (cmdS.cmd == 0) {
                // While launching, checkSyncEnabled returns true after forcing the sync-needed
                // flag on, so a push then sets no pending flag and sends nothing. Outside launch,
                // the stored sync-needed flag decides.
                if (!checkSyncEnabled()) {
                    if (!publicSettings.hasPendingPush()) {
                        publicSettings.setPendingPush(true);
                    }
                    // Pushes within 2 seconds of the last one sent only leave the pending flag;
                    // the next requestSyncByState picks state 4 from it.
                    if (Math.abs(System.currentTimeMillis() - this.lastPushTime) >= 2000L) {
                        this.lastPushTime = System.currentTimeMillis();
                        requestSync(4);
                    }
                }
            } else {
                handleErrorCode(cmdS.cmd);
            }
        }
    }

    public void cancelSyncTask() {
        if (this.syncTask != null) {
            this.syncTask.cancel();
        }
    }

    /**
     * Used after a report is answered or has failed. The snapshot reload is requested through the
     * account store, and the flag is cleared through AppSettings once the reload is done.
     */
    void startSyncAndRefresh(int type) {
        startSyncTask(type);
        if (this.accountStore.needRefreshSnapshot()) {
            BrowserEngine.getInstance().getSnapshotManager().reload();
            BrowserEngine.getInstance().getAppSettings().setNeedRefreshSnapshot(false);
        }
    }

    public void requestSync(int type) {
        // Needs either a login or a stored fast-link key; otherwise the call does nothing.
        if (isLogined() || !TextUtils.isEmpty(this.accountStore.getFastLinkKey())) {
            ArrayList<ActionEntry> actions = SnapshotStore.getInstance().queryAll();
            if (actions != null && actions.size() >= 1) {
                // Entries already in flight are dropped, except count actions whose increase is
                // sent. When every entry drops out, nothing is sent and no fetch starts.
                ArrayList<ActionEntry> tasks = filterNewTasks(actions);
                if (tasks != null && tasks.size() > 0) {
                    this.requesting = true;
                    FastLinkManager manager = BrowserEngine.getInstance().getFastLinkManager();
                    FastLinkBatch batch = new FastLinkBatch(tasks);
                    batch.type = type;
                    manager.reportActions(batch);
                }
            } else {
                // With nothing queued, the fetch starts at once with the mapped type. Type 2 (a
                // full report) with no actions is also counted.
                if (shouldSyncForState(type)) {
                    startSyncTask(mapSyncState(type));
                }
                if (type == 2) {
                    StatManager3.getInstance().count("FL_ERROR_REPORT_NOACTION");
                }
            }
        }
    }

    @Override
    public void onActionReportFailed(int code, FastLinkBatch batch, String user) {
        if (batch != null && getCurrentUserId().equals(user)) {
            removeTasks(batch.entries);
            finishRequest();
            handleErrorCode(code);
            if (code != -2 && code != -4 && shouldSyncForState(batch.type)) {
                startSyncAndRefresh(mapSyncState(batch.type));
            }
        }
    }

    @Override
    public void onUpdateFailed(int code, String user) {
        if (getCurrentUserId().equals(user)) {
            handleErrorCode(code);
        }
    }

    @Override
    public void onActionReported(FastLinkBatch batch, Map<Integer, Integer> results, String user) {
        this.requesting = false;
        if (batch != null && AccountManager.getCurrentUserId().equals(user)) {
            ArrayList<ActionEntry> entries = batch.entries;
            int entryCount = entries == null ? 0 : entries.size();
            int resultCount = results == null ? 0 : results.size();
            if (entryCount >= 1 && resultCount >= 1) {
                removeTasks(entries);
                SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
                SnapshotStore store = SnapshotStore.getInstance();
                // endBulkUpdate runs only when beginBulkUpdate returned true, so a bulk update
                // already open elsewhere is left to its opener.
                boolean inBulkUpdate = snapshotManager.beginBulkUpdate();
                boolean allSucceeded = true;
                int index = 0;
                // Results are matched to the batch entries by position.
                for (Map.Entry<Integer, Integer> entry : results.entrySet()) {
                    int resultCode = entry.getValue().intValue();
                    ActionEntry actionEntry = entries.get(index);
                    FastLink link = actionEntry.action.link;
                    int actionType = actionEntry.action.type;
                    store.deleteAction(actionEntry.id);
                    if (store.getActionFlag(actionType) == 1) {
                        if (resultCode != 0) {
                            allSucceeded = false;
                        }
                        int linkId = SnapshotManager.getLinkId(link);
                        if (linkId != -1 && actionType == 1) {
                            snapshotManager.markSynced(linkId);
                        }
                    }
                    index++;
                }
                if (inBulkUpdate) {
                    snapshotManager.endBulkUpdate();
                }
                if (!allSucceeded) {
                    this.accountStore.markDirty();
                }
                // A successful full report (type 2) clears the full-report flag, so
                // requestSyncByState stops choosing state 2.
                if (batch.type == 2 && this.accountStore.needFullReport()) {
                    BrowserEngine.getInstance().getAppSettings().setFullReport(false, true);
                }
                int batchType = batch.type;
                if (shouldSyncForState(batchType)) {
                    final int syncState = mapSyncState(batchType);
                    // After a full report the fetch waits 1 second on RoutineDaemon2; other types
                    // fetch at once.
                    if (batchType == 2) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AccountManager2.this.startSyncAndRefresh(syncState);
                            }
                        }, 1000L);
                    } else {
                        startSyncAndRefresh(syncState);
                    }
                }
            }
        }
    }

    @Override
    public void onInitFailed(int code, String user) {
        if (getCurrentUserId().equals(user)) {
            handleErrorCode(code);
        }
    }

    /**
     * Unlike onInitFailed and onUpdateFailed, a failed list also ends the request and, when signed
     * in, reports a sync failure.
     */
    @Override
    public void onListFailed(int code, String user) {
        if (getCurrentUserId().equals(user)) {
            handleErrorCode(code);
            finishRequest();
        }
    }

    /**
     * State 0 never leads to a fetch. State 1 does only while syncing is not disabled in public
     * settings; states 2 to 5 always do.
     */
    private boolean shouldSyncForState(int type) {
        return (type == 1 && !BrowserEngine.getInstance().getPublicSettings().isSyncDisabled()) || type == 2 || type == 3 || type == 4 || type == 5;
    }

    /**
     * Gives the fetch type for a state: 1 → 2, 4 → 4, 5 → 3, and anything else (0, 2, 3) → 0.
     */
    private int mapSyncState(int type) {
        return type == 1 ? 2 : type == 4 ? 4 : type == 5 ? 3 : 0;
    }

    /**
     * Cancels the pending user-switch upload and marks the round started. It then fetches with the
     * stored sync and op keys; the group flag is true for a group login or for login type 1.
     */
    private void startSyncTask(int type) {
        cancelUserSwitchTask();
        markSyncStarted();
        AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
        String syncKey = appSettings.getSyncKey();
        String opKey = appSettings.getOpKey();
        boolean isGroupLogin = appSettings.isGroupLogin() || appSettings.getLoginType() == 1;
        BrowserEngine.getInstance().getFastLinkManager().fetchLinks(syncKey, opKey, isGroupLogin, type);
    }

    /**
     * -3 triggers a throttled report of all local links. -1 and -2 drop the stored key, so while
     * signed out trySyncRequest asks for a key before the next sync. Other codes are ignored.
     */
    private void handleErrorCode(int code) {
        switch (code) {
            case -3:
                reportLocalActions();
                break;
            case -2:
            case -1:
                this.accountStore.saveFastLinkKey((String) null);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the entries not yet in flight and records them in taskMap; returns null for null or
     * empty input.
     */
    private ArrayList<ActionEntry> filterNewTasks(ArrayList<ActionEntry> entries) {
        ArrayList<ActionEntry> tasks;
        if (entries != null && entries.size() >= 1) {
            if (this.taskMap == null) {
                this.taskMap = new HashMap<>();
            }
            tasks = new ArrayList<>();
            synchronized (this.taskMap) {
                for (ActionEntry entry : entries) {
                    int id = entry.id;
                    ActionEntry running = this.taskMap.get(id);
                    if (running == null) {
                        this.taskMap.put(id, entry);
                        tasks.add(entry);
                        continue;
                    }
                    // A running count action only sends the increment since its last report.
                    if (SnapshotStore.isCountAction(running.action.type)) {
                        // Example: the in-flight entry reported a count of 3 and the queued one
                        // now holds 5. The in-flight count becomes 5 and 2 is sent. A queued count
                        // of 3 gives 0, and nothing is sent. Duplicates that are not count actions
                        // are dropped.
                        int runningCount = running.action.link.count;
                        running.action.link.count = entry.action.link.count;
                        entry.action.link.count -= runningCount;
                        if (entry.action.link.count > 0) {
                            tasks.add(entry);
                        }
                    }
                }
            }
        } else {
            tasks = null;
        }
        return tasks;
    }

    /**
     * Frees action ids for later batches; entries not present in the map are ignored.
     */
    private void removeTasks(ArrayList<ActionEntry> entries) {
        if (entries != null && entries.size() >= 1 && this.taskMap != null) {
            synchronized (this.taskMap) {
                for (ActionEntry entry : entries) {
                    this.taskMap.remove(Integer.valueOf(entry.id));
                }
            }
        }
    }

    @Override
    public void onInited(String key, int result, ArrayList<FastLink> pendingLinks, String syncKey, String opKey, String user) {
        if (!TextUtils.isEmpty(key) && getCurrentUserId().equals(user)) {
            BrowserEngine.getInstance().getAppSettings().setGetKeyMode(false, true);
            boolean ok = this.accountStore.saveFastLinkKey(key);
            StatManager3.getInstance().count(ok ? "FL_SAVE_KEY_SUC" : "FL_ERROR_SAVE_KEY");
            ArrayList<AccountInfo2> fastLinks = BrowserEngine.getInstance().getSnapshotManager().getLocalOnlyItems();
            int linkCount = fastLinks != null ? fastLinks.size() : 0;
            ArrayList<FastLink> mergedLinks = pendingLinks;
            if (linkCount > 0) {
                if (pendingLinks == null) {
                    mergedLinks = new ArrayList<>();
                }
                for (int i = 0; i < linkCount; i++) {
                    mergedLinks.add(SnapshotManager.toFastLink(fastLinks.get(i)));
                }
            }
            onListReceived(mergedLinks, syncKey, opKey, DEFAULT_USER, false);
            if (result == -3) {
                reportLocalActions();
            }
        } else if (TextUtils.isEmpty(key)) {
            StatManager3.getInstance().count("FL_ERROR_GET_KEY_EMPTY");
        }
    }

    @Override
    public void onListReceived(final ArrayList<FastLink> links, final String syncKey, final String opKey, final String user, final boolean isGroupLogin) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountManager2.this.handleFastLinks(links, syncKey, opKey, user, isGroupLogin);
            }
        }, 0L);
    }

    private void filterLinks(ArrayList<FastLink> links, boolean collectActions) {
        if (links != null && links.size() >= 1) {
            extractFastLinkActions(links, collectActions);
        }
    }

    /**
     * Links of category 2 are removed after the loop, because removing them inside the for-each
     * would break its iterator. A link with a fixed id and a positive state has its state reset to
     * 0 and a dismiss action (type 3) queued.
     */
    private void extractFastLinkActions(ArrayList<FastLink> links, boolean collectActions) {
        if (links != null && links.size() >= 1) {
            ArrayList<FastLink> removedLinks = new ArrayList<>();
            for (FastLink link : links) {
                if (link.category == 2) {
                    removedLinks.add(link);
                }
                if (SnapshotManager.getLinkId(link) == 13872 && link.state > 0) {
                    if (this.fastLinkActions == null) {
                        this.fastLinkActions = new ArrayList<>();
                    }
                    link.state = 0;
                    FastLinkAction action = new FastLinkAction();
                    action.type = 3;
                    action.link = link;
                    this.fastLinkActions.add(action);
                }
            }
            if (removedLinks.size() > 0) {
                for (FastLink link : removedLinks) {
                    links.remove(link);
                }
            }
            if (collectActions) {
                collectPendingActions(links);
            }
        }
    }

    /**
     * Handles links whose state equals a fixed marker value. On the first load, such links are
     * reset, removed, and given a dismiss action and a move action, then appended at the end.
     * Otherwise, when some links are not yet stored locally, marker links are removed with a hit
     * action (type 1), and SnapshotManager is told to merge.
     */
    private void collectPendingActions(ArrayList<FastLink> links) {
        if (links != null && links.size() > 0) {
            if (BrowserEngine.getInstance().getSnapshotManager().isFirstLoad()) {
                if (this.fastLinkActions == null) {
                    this.fastLinkActions = new ArrayList<>();
                }
                ArrayList<FastLink> movedLinks = new ArrayList<>();
                Iterator<FastLink> it = links.iterator();
                while (it != null && it.hasNext()) {
                    FastLink link = it.next();
                    if (link.state == 837840911) {
                        link.state = 0;
                        movedLinks.add(link);
                        it.remove();
                        FastLinkAction action = new FastLinkAction();
                        action.type = 3;
                        action.link = link;
                        this.fastLinkActions.add(action);
                    }
                }
                if (movedLinks.size() > 0) {
                    // Moved links are appended after the last non-folder link, one after another.
                    FastLink prevLink = findLastLink(links);
                    // Example: with last link A and moved links M1 and M2, the moves are M1 after
                    // A and M2 after M1, and the list ends with M1, M2. Without such a link, no
                    // move actions are queued, but the links are still appended.
                    for (FastLink movedLink : movedLinks) {
                        if (prevLink != null && movedLink != null) {
                            FastLinkAction action = new FastLinkAction();
                            action.type = 6;
                            action.link = movedLink;
                            action.prevLink = prevLink;
                            this.fastLinkActions.add(action);
                            prevLink = movedLink;
                        }
                        if (movedLink != null) {
                            links.add(movedLink);
                        }
                    }
                }
            } else if (!containsLinks(links)) {
                if (this.fastLinkActions == null) {
                    this.fastLinkActions = new ArrayList<>();
                }
                Iterator<FastLink> it = links.iterator();
                while (it != null && it.hasNext()) {
                    FastLink link = it.next();
                    if (link.state == 837840911) {
                        it.remove();
                        FastLinkAction action = new FastLinkAction();
                        action.type = 1;
                        action.link = link;
                        this.fastLinkActions.add(action);
                    }
                }
                BrowserEngine.getInstance().getSnapshotManager().setNeedMerge(true);
            }
        }
    }

    /**
     * Searches from the end for the last non-null link whose subType is not 2; returns null for an
     * empty list or when no link qualifies.
     */
    private FastLink findLastLink(ArrayList<FastLink> links) {
        if (links != null && links.size() > 0) {
            for (int i = links.size() - 1; i >= 0; i--) {
                FastLink link = links.get(i);
                if (link != null && link.subType != 2) {
                    return link;
                }
            }
            return null;
        }
        return null;
    }

    private void inspectLinks(ArrayList<FastLink> links) {
        if (links != null && links.size() >= 1) {
            Iterator<FastLink> it = links.iterator();
            while (it.hasNext()) {
                FastLink link = it.next();
                int version = link.version;
                String key = link.key;
                int state = link.state;
                int flags = link.flags;
                String title = link.title;
                String url = link.link;
                String iconUrl = link.iconUrl;
                String uuid = link.uuid;
            }
        }
    }

    @Override
    public void onUpdated(String key, int result, String user) {
        if (!TextUtils.isEmpty(key) && getCurrentUserId().equals(user)) {
            boolean ok = this.accountStore.saveFastLinkKey(key);
            StatManager3.getInstance().count(ok ? "FL_SAVE_KEY_SUC" : "FL_ERROR_SAVE_KEY");
            if (result == -3) {
                AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
                appSettings.setGroupLogin(true, false);
                appSettings.setFullReport(true, true);
                reportLocalActions();
            }
        } else if (TextUtils.isEmpty(key)) {
            StatManager3.getInstance().count("FL_ERROR_UPDATE_KEY_EMPTY");
        }
    }

    /**
     * Applies a fetched list. Sync bookkeeping is always updated. A list for another user or with
     * an empty key ends there. A non-empty list is saved to the snapshot, and the keys are stored
     * only if the save succeeds; an empty list just stores changed keys. Every path ends in
     * finishSync.
     */
    public void handleFastLinks(ArrayList<FastLink> pending, String newKey, String newOpKey, String user, boolean isGroupLogin) {
        inspectLinks(pending);
        AccountManager accountManager = this.accountStore;
        PublicSettings publicSettings = BrowserEngine.getInstance().getPublicSettings();
        AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
        // Each list, even one dropped below, stamps the sync hour and clears the sync-needed,
        // group and login-type flags, so checkSyncTimeout measures from here.
        publicSettings.setLastSyncHour(System.currentTimeMillis() / 3600000L, false);
        if (appSettings.isSyncNeeded()) {
            appSettings.setSyncNeeded(false, false);
        }
        if (isGroupLogin && appSettings.isGroupLogin()) {
            appSettings.setGroupLogin(false, false);
        }
        if (appSettings.getLoginType() != 0) {
            appSettings.setLoginType(0);
        }
        // An empty key or another user's list ends the round without storing links or keys.
        if (TextUtils.isEmpty(newKey) || !getCurrentUserId().equals(user)) {
            appSettings.save();
            publicSettings.save();
            finishSync();
            return;
        }
        if (publicSettings.hasPendingPush()) {
            publicSettings.setPendingPush(false);
        }
        // Removes category 2 links and queues the actions that flushFastLinkActions writes below.
        filterLinks(pending, true);
        String oldKey = appSettings.getSyncKey();
        String oldOpKey = appSettings.getOpKey();
        SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
        if (pending != null && pending.size() >= 1) {
            // State 0 reports queued actions without starting another fetch.
            requestSync(0);
            snapshotManager.clearDeleted();
            BrowserEngine.getInstance().getSettings().setSyncPending(false);
            snapshotManager.beginBatch();
            // When the save fails, the old sync and op keys are kept, so the next fetch uses the
            // previous keys; the queued fast-link actions stay queued.
            if (!saveFastLinks(pending, getCurrentUserId())) {
                appSettings.save();
                publicSettings.save();
                snapshotManager.notifyChanged(true);
                finishSync();
                return;
            }
            appSettings.setSyncKey(newKey, false);
            appSettings.setOpKey(newOpKey, false);
            if (!appSettings.isPositionReportEnabled()) {
                appSettings.setPositionReportEnabled(true);
            }
            if (appSettings.isFirstSync()) {
                appSettings.setFirstSync(false);
            }
            // The non-short-circuit | makes both removeObsolete and applyLoginMerge run every
            // time.
            if (snapshotManager.removeObsolete(true) | applyLoginMerge()) {
                snapshotManager.notifyChanged(true);
            }
            flushFastLinkActions();
            scheduleSync();
            if (!appSettings.hasSynced()) {
                appSettings.setHasSynced(true);
            }
            appSettings.save();
            publicSettings.save();
            finishSync();
            return;
        }
        // With no links, only keys that changed are written; a null op key leaves the old one.
        if (!newKey.equals(oldKey)) {
            appSettings.setSyncKey(newKey, false);
        }
        if (newOpKey != null && !newOpKey.equals(oldOpKey)) {
            appSettings.setOpKey(newOpKey, false);
        }
        appSettings.save();
        publicSettings.save();
        if (applyLoginMerge()) {
            snapshotManager.notifyChanged(true);
        }
        finishSync();
    }

    // Reports all local fast links again; throttled to 10 seconds and 6 retries per 12 hours.
    private void reportLocalActions() {
        // Calls less than 10 seconds after the last report are dropped. Within 12 hours of the
        // last report, retryCount rises to 6, and the call after that returns. Since each report
        // moves lastReportTime, the 12-hour window restarts with every report, and only a 12-hour
        // gap resets the count.
        if (Math.abs(System.currentTimeMillis() - this.lastReportTime) >= 10000L) {
            if (Math.abs(System.currentTimeMillis() - this.lastReportTime) < 43200000L) {
                if (this.retryCount > 5) {
                    return;
                }
                this.retryCount++;
            } else {
                this.retryCount = 0;
            }
            this.lastReportTime = System.currentTimeMillis();
            StatManager3.getInstance().count("FL_REPORT");
            SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
            ArrayList<AccountInfo2> reportLinks = snapshotManager.getReportItems();
            // An empty item list triggers one load and a second lookup.
            if (reportLinks == null || reportLinks.size() < 1) {
                snapshotManager.loadItems();
                reportLinks = snapshotManager.getReportItems();
            }
            if (reportLinks != null && reportLinks.size() > 0) {
                SnapshotStore store = SnapshotStore.getInstance();
                // Store notifications are off while every item gets a report record under one key
                // pair. They are restored to their earlier state after requestSync(2) sends the
                // batch.
                boolean wasNotifyEnabled = store.isNotifyEnabled();
                store.setNotifyEnabled(false);
                int size = reportLinks.size();
                String dataFile = SnapshotStore.makeKeyPair(6, 0);
                boolean inBulkUpdate = snapshotManager.beginBulkUpdate();
                store.beginRecord();
                for (int i = 0; i < size; i++) {
                    store.recordReport(reportLinks.get(i).id, dataFile);
                }
                if (inBulkUpdate) {
                    snapshotManager.endBulkUpdate();
                }
                requestSync(2);
                store.setNotifyEnabled(wasNotifyEnabled);
            } else {
                StatManager3.getInstance().count("FL_ERROR_REPORT_NODATA");
            }
        }
    }

    private boolean shouldReportUpdate() {
        return !isLogined() && TextUtils.isEmpty(this.accountStore.getFastLinkKey()) && !BrowserEngine.getInstance().getAppSettings().isGetKeyMode();
    }

    private boolean shouldRequestKey() {
        return !isLogined() && TextUtils.isEmpty(this.accountStore.getFastLinkKey()) && BrowserEngine.getInstance().getAppSettings().isGetKeyMode();
    }

    /**
     * Ends a failed request. requesting always clears; syncRunning and the failure callback are
     * handled only when signed in, matching markSyncStarted.
     */
    private void finishRequest() {
        this.requesting = false;
        if (isLogined()) {
            this.syncRunning = false;
            notifySyncFailed();
        }
    }

    /**
     * One-shot: the flag is cleared before merging, so the merge runs once per login; returns
     * whether the merge changed anything.
     */
    private boolean applyLoginMerge() {
        if (this.loginSuccessPending) {
            this.loginSuccessPending = false;
            return BrowserEngine.getInstance().getSnapshotManager().mergeLocalLinks();
        }
        return false;
    }

    /**
     * Writes queued actions to SnapshotStore: type 1 as a hit, 3 as a dismiss, and 6 as an insert
     * after the previous link's id. Null entries and other types are skipped, and the queue is
     * emptied afterwards.
     */
    private void flushFastLinkActions() {
        if (this.fastLinkActions != null && this.fastLinkActions.size() > 0) {
            SnapshotStore store = SnapshotStore.getInstance();
            Iterator<FastLinkAction> it = this.fastLinkActions.iterator();
            while (it.hasNext()) {
                FastLinkAction action = it.next();
                if (action != null) {
                    switch (action.type) {
                        case 1:
                            store.recordHit(SnapshotManager.getLinkId(action.link), null);
                            break;
                        case 3:
                            store.recordDismiss(SnapshotManager.getLinkId(action.link), null);
                            break;
                        case 6:
                            store.insertAction(6, SnapshotManager.getLinkId(action.link), SnapshotManager.getLinkId(action.prevLink));
                            break;
                        default:
                            break;
                    }
                }
            }
            this.fastLinkActions.clear();
        }
    }

    /**
     * Ends a successful round; notifySyncResult still reports failure if another source failed
     * earlier in the round.
     */
    private void finishSync() {
        this.requesting = false;
        this.syncRunning = false;
        notifySyncResult();
    }

    /**
     * All delayed work runs on RoutineDaemon2; a null runnable is ignored.
     */
    void postDelayed(Runnable r, long delay) {
        if (r != null) {
            RoutineDaemon2.getInstance().postDelayed(r, delay);
        }
    }

    /**
     * Writes the server links into the snapshot inside one SQLite transaction, opened here only
     * when none is active, so a caller's open transaction is joined. Returns false when a link
     * fails, the user changes mid-loop or an exception occurs; returns true for an empty list.
     */
    private boolean saveFastLinks(ArrayList<FastLink> newLinks, String user) {
        System.currentTimeMillis();
        int linkCount = newLinks != null ? newLinks.size() : 0;
        boolean result;
        if (linkCount < 1) {
            result = true;
        } else {
            SnapshotManager snapshotManager = BrowserEngine.getInstance().getSnapshotManager();
            SparseArray<Boolean> deleteDestIds = snapshotManager.getDeletedIds();
            SparseArray<AccountInfo2> map = snapshotManager.getItemMap();
            ArrayList<Integer> folderIds = null;
            result = true;
            boolean transactionBegin = false;
            SQLiteDatabase db = null;
            try {
                db = AccountDatabase.getInstance().getSQLiteDatabase();
                if (!db.inTransaction()) {
                    db.beginTransaction();
                    transactionBegin = true;
                }
                snapshotManager.setNotifyEnabled(false);
                for (int i = 0; i < linkCount; i++) {
                    // Checked for every link, so a user switch during the save stops it and
                    // reports failure.
                    if (!TextUtils.isEmpty(user) && !user.equals(getCurrentUserId())) {
                        result = false;
                        break;
                    }
                    FastLink item = newLinks.get(i);
                    if (item == null) {
                        continue;
                    }
                    int linkId = SnapshotManager.getLinkId(item);
                    String link = item.link;
                    // One fixed id together with a fixed package name is not stored; a hit action
                    // is recorded instead.
                    if (linkId == 9214 && "com.tencent.pluginshare".equalsIgnoreCase(item.packageName)) {
                        SnapshotStore.getInstance().recordHit(linkId, null);
                        continue;
                    }
                    String iconUrl = item.iconUrl;
                    String title = item.title;
                    int type = SnapshotManager.getItemType(item.category, item.subType);
                    int order = item.order;
                    // A link is marked for sync unless bit 0x100 of its flags is set or the user
                    // deleted it locally.
                    boolean sync = (item.flags & 0x100) != 256 && (deleteDestIds == null || deleteDestIds.get(linkId) == null);
                    if (linkId == -1) {
                        result = false;
                        continue;
                    }
                    String packageName = item.packageName;
                    String url = item.url;
                    String apkUrl = item.apkUrl;
                    String uuid = item.uuid;
                    int state = item.state;
                    boolean changed = false;
                    if (map != null) {
                        AccountInfo2 existing = map.get(linkId);
                        // An existing item counts as changed when it is hidden or the server sends
                        // a different non-empty url; an empty server url never marks a change.
                        if (existing != null && (existing.hidden || !TextUtils.isEmpty(url) && !url.equals(existing.url))) {
                            changed = true;
                        }
                    }
                    int insertResult = snapshotManager.insertItem(linkId, type, title, link, iconUrl, -1, state, null, url, packageName, 0L, (byte) 0, false, false, uuid, order, null, apkUrl, item.flags, sync, null, changed);
                    // Result 2 stops the loop and keeps the links already inserted. Other nonzero
                    // results mark failure, and result 1 also records a tap.
                    if (insertResult == 2) {
                        snapshotManager.setDismissListener((DialogInterface.OnDismissListener) null);
                        break;
                    }
                    if (insertResult != 0) {
                        result = false;
                        if (insertResult == 1) {
                            SnapshotStore.getInstance().recordTap(linkId, null);
                        }
                    }
                    if (type == 1001) {
                        if (folderIds == null) {
                            folderIds = new ArrayList<>();
                        }
                        folderIds.add(Integer.valueOf(linkId));
                    }
                }
                snapshotManager.commitPending();
                snapshotManager.setDirty(true);
                AppSettings appSettings = BrowserEngine.getInstance().getAppSettings();
                if (appSettings.needAttachActivity()) {
                    snapshotManager.attachActivity(FunctionWindowManager.getInstance().getMainActivity());
                    appSettings.setNeedAttachActivity(false);
                }
                // Marked successful only for a transaction opened here. After an Exception this is
                // skipped, so endTransaction below rolls the writes back.
                if (transactionBegin) {
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                result = false;
                // The transaction is ended below.
            } catch (Throwable th) {
                // Throwables that are not Exceptions end the transaction and propagate to the
                // caller.
                if (transactionBegin && db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e2) {
                    }
                }
                throw th;
            }
            if (transactionBegin && db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e3) {
                    result = false;
                }
            }
            // The batch is closed and listeners notified after success and failure alike.
            snapshotManager.endBatch();
            snapshotManager.notifyChanged(true);
        }
        return result;
    }

    // The names other parts use for what this class already does.

    public boolean isLogined2() {
        return isLogined();
    }

    public boolean isLoggedIn() {
        return isLogined();
    }

    public boolean isUserLoggedIn() {
        return isLogined();
    }

    public boolean isValidLogin() {
        return isLogined();
    }

    public boolean isQQLogin() {
        return isQQLogined();
    }

    public boolean isWxLogined() {
        return isWXLogined();
    }

    /** Signed in with QQ, the primary way; WeChat is the secondary one. */
    public boolean isPrimaryLogin() {
        return isQQLogined();
    }

    public boolean isSecondaryLogin() {
        return isWXLogined();
    }

    public AccountInfo getAccountInfo() {
        return getCurrentAccount();
    }

    public AccountInfo getCurrentUserInfo() {
        return getCurrentAccount();
    }

    public AccountInfo getCurrentUser() {
        return getCurrentAccount();
    }

    /** The account a feature (appId) was signed in with. */
    public AccountInfo getAccountInfo(int appId) {
        return BrowserEngine.getInstance().getAccountCenter().getAccount(appId);
    }

    public AccountInfo getCachedAccount(int appId) {
        return getAccountInfo(appId);
    }

    /** Asks the user to sign in for feature appId (shown with iconUrl); the result goes to callback. */
    /** Signs in for a feature (appId), the window showing iconUrl; the account goes to callback. */
    public void loadAvatar(int appId, String iconUrl, AccountAuthWindow.AuthCallback callback) {
        BrowserEngine.getInstance().getAccountCenter().requestAuth(appId, iconUrl, callback);
    }

    public void requestLogin(int appId, String iconUrl, AccountAuthWindow.AuthCallback callback, int authMode) {
        BrowserEngine.getInstance().getAccountCenter().requestAuthWithMode(appId, iconUrl, callback, authMode);
    }

    public AccountInfo findAccount(String id) {
        return getAccount(id);
    }

    public void storeAccount(AccountInfo info) {
        saveAccount(info);
    }

    public void addQQAccount(AccountInfo info) {
        saveAccount(info);
    }

    public void saveQQAccount(AccountInfo info) {
        saveAccount(info);
    }

    public void updateIfCurrent(AccountInfo info) {
        updateCurrentAccount(info);
    }

    public boolean setCurrentAccount(AccountInfo info) {
        return login(info);
    }

    public boolean onLoginSuccess(AccountInfo info) {
        return login(info);
    }

    public void onLogout() {
        logout();
    }

    public void onLoginDone() {
        notifyLoginSuccess();
    }

    public ArrayList<AccountInfo> getAccountList() {
        return getAccounts();
    }

    public String getAccountKey() {
        return getCurrentUserId();
    }

    public String getCurrentAccountKey() {
        return getCurrentUserId();
    }

    public String getAccountName() {
        return getCurrentUserId();
    }

    public String getCurrentUserName() {
        return getCurrentUserId();
    }

    public String getQQNumber() {
        return getCurrentAccount().qq;
    }

    public String getSUin() {
        return getCurrentAccount().qq;
    }

    public File getBackupFile() {
        return getAccountFile();
    }

    public File getStorageRoot() {
        return this.accountStore.getCurrentUserDir();
    }

    public Bitmap getUserBitmap(boolean isQB, int width, int height) {
        return getUserIcon(isQB, width, height);
    }

    public Bitmap getUserHeadBitmap(boolean isQB, int width, int height) {
        return getUserIcon(isQB, width, height);
    }

    public Bitmap loadUserBitmap(boolean isQB, String user, int width, int height) {
        return getUserIcon(isQB, user, width, height);
    }

    public void addAccountObserver(AccountObserver observer) {
        addUserSwitchListener(observer);
    }

    public void addObserver(AccountObserver observer) {
        addUserSwitchListener(observer);
    }

    public void addLoginListener(HeadImageListener l) {
        addHeadImageListener(l);
    }

    public void removeLoginListener(HeadImageListener l) {
        removeHeadImageListener(l);
    }

    public void removeHeadImageListenerAsync(HeadImageListener l) {
        removeHeadImageListenerLater(l);
    }

    public void setSyncCallback(SyncCallback c) {
        addSyncCallback(c);
    }

    public void startSync() {
        requestSync(3);
    }

    public void scheduleSyncDelayed() {
        scheduleDelayedSync();
    }

    /** Forgets account id: signs it out when it is the current one. */
    public void removeAccount(String id) {
        // Other ids are ignored; case differences still match.
        if (id != null && id.equalsIgnoreCase(getCurrentUserId())) {
            logout();
        }
    }

    public void removeQQAccount(String qq) {
        removeAccount(qq);
    }

    /** Opens the account window, where the user signs in as someone else. */
    public void switchUser() {
        FunctionWindowManager.getInstance().openFunctionWindow(106, null);
    }
}
