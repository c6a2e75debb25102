/*
 * Keeps the start page's links in memory in a SparseArray keyed by link id, filled from the
 * snapshot table the first time any read needs it; ids of rows marked deleted are kept apart, and
 * insertItem refuses them. Inserts are saved at once or, between beginBatch and the outermost
 * endBatch, queued and written in one transaction; updates, moves and removals write their rows at
 * once. Most changes set the dirty flag and go to a copy of the listener list, which is empty
 * while notices are turned off until notifyChanged turns them back on. Ids changed with sync on
 * wait in pendingSync until markSynced drops them.
 */
package com.tencent.mtt.base.account.fastlink;

import MTT.FastLink;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.base.database.DatabaseSchema;
import com.tencent.mtt.base.database.SqlUtils;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.FastLinkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The fast-link store: the links of the start page, kept in the snapshot table of the account
 * database and in memory by link id. Listeners hear of links added, removed and changed.
 */
public class SnapshotManager implements Loadable {
    /** Title of the read portal link (app id 13872). */
    public static String readPortalTitle = "readPortalTitle";
    /** Size of the page snapshot a link's icon is cut from. */
    public static int cardSpacing = 144;
    public static int cardSpacingDefault = 144;
    /** Links the grid holds at most. */
    public static final int MAX_ITEMS = 64;
    /** Link ids the start page ships with. */
    private static final int[] PRESET_IDS = {13872, 9560, 9563};

    /**
     * sendToDesktop calls this on the caller's thread once the icon is in the shortcut store.
     */
    public interface SnapshotListener {
        void onSent(AccountInfo2 item);
    }

    /** Hands on which links changed, so that the sync record of each is refreshed. */
    public class SyncService {
        /**
         * Queues an id only once, and skips ids not in the store and ids whose FLAG_SYNC_OFF bit
         * is set. getLocalOnlyItems and mergeLocalLinks read this queue; markSynced takes ids out
         * of it.
         */
        public void notifyChanged(int id) {
            AccountInfo2 item = getItem(id);
            if (item != null && (item.flags & AccountInfo2.FLAG_SYNC_OFF) == 0 && !pendingSync.contains(Integer.valueOf(id))) {
                pendingSync.add(Integer.valueOf(id));
            }
        }
    }

    /**
     * Made on the first getInstance call; the synchronized getter keeps it to one instance.
     */
    private static SnapshotManager sInstance;
    private static final String TABLE = "snapshot";

    /**
     * Links not marked deleted, keyed by link id; loadItems empties and refills it.
     */
    private final SparseArray<AccountInfo2> items = new SparseArray<AccountInfo2>();
    private ShortcutConfig shortcutConfig;
    /**
     * Ids the user deleted, taken from rows whose deleted column is nonzero and from removeItem.
     * insertItem returns 1 for these ids until they are taken out here or clearDeleted runs.
     */
    private final SparseArray<Boolean> deletedIds = new SparseArray<Boolean>();
    private final ArrayList<AccountListener> listeners = new ArrayList<AccountListener>();
    /**
     * Links inserted while batchDepth is above 0, waiting for commitPending to write them.
     */
    private final ArrayList<AccountInfo2> pending = new ArrayList<AccountInfo2>();
    private final ArrayList<Integer> pendingSync = new ArrayList<Integer>();
    private final SyncService syncService = new SyncService();
    private final ShortcutStore shortcutStore = new ShortcutStore();
    /**
     * ensureLoaded reads the table only while this is false; loadItems sets it even when the read
     * failed.
     */
    private boolean loaded = false;
    /**
     * Turns false after the first commitPending that had links to write.
     */
    private boolean firstLoad = true;
    private boolean dirty = false;
    private boolean notifyEnabled = true;
    private boolean needMerge = false;
    /**
     * Nesting count of beginBatch calls; only the endBatch that brings it back to 0 commits.
     */
    private int batchDepth = 0;
    private int recentKeyframe = 0;
    /**
     * Non-null while a full-grid notice is waiting; isDialogShowing reads it.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public static synchronized SnapshotManager getInstance() {
        if (sInstance == null) {
            sInstance = new SnapshotManager();
        }
        return sInstance;
    }

    /**
     * Creates the instance too when there is none, just as getInstance does.
     */
    public static SnapshotManager peekInstance() {
        return getInstance();
    }

    /**
     * read and values name the columns of this table directly, so a renamed column has to change
     * there too.
     */
    public static void createTables(SQLiteDatabase db) {
        DatabaseSchema.createOrMigrateTable(db, TABLE, SqlUtils.Tables.SnapshotTable.columnNames,
                SqlUtils.Tables.SnapshotTable.getCreateSql(), null, null, null, null);
    }

    // ---- conversions and lookups by value ----

    /** The link id of a server link: its uuid as a number, or -1. */
    public static int getLinkId(FastLink link) {
        // A link whose uuid is "42" gives 42.
        return link == null ? -1 : parseUuid(link.uuid);
    }

    /** "12" gives 12; empty or non-numeric text gives -1. */
    public static int parseUuid(String uuid) {
        if (StringUtils.isEmpty(uuid)) {
            return -1;
        }
        try {
            // " 7 " gives 7; "7a" throws and gives -1.
            return Integer.parseInt(uuid.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A server category 1 is a folder; otherwise the sub type is the link type. */
    public static int getItemType(int category, int subType) {
        // Category 1 with sub type 5 gives TYPE_FOLDER; category 0 with sub type 5 gives 5.
        return category == 1 ? AccountInfo2.TYPE_FOLDER : subType;
    }

    /** Position of a grid cell counted row by row, or -1 for a cell outside the grid. */
    public static int mapPosition(int column, int row) {
        // Only the column is checked against the width. With 4 columns, column 2 of row 3 gives 3
        // * 4 + 2 = 14, and row 20 still gives 82 because the row count is not checked.
        int[] size = new int[2];
        getGridSize(size);
        if (column < 0 || row < 0 || column >= size[0]) {
            return -1;
        }
        return row * size[0] + column;
    }

    private static void getGridSize(int[] size) {
        // Four columns and 64 / 4 = 16 rows.
        size[0] = 4;
        size[1] = MAX_ITEMS / 4;
    }

    /**
     * The reverse of getItemType: a folder goes out as category 1 with sub type 0, any other type
     * as category 0 with the type as sub type. Null strings become empty, and id and appId go out
     * as decimal text.
     */
    public static FastLink toFastLink(AccountInfo2 item) {
        FastLink link = new FastLink();
        link.uuid = String.valueOf(item.id);
        link.title = item.title == null ? "" : item.title;
        link.url = item.url == null ? "" : item.url;
        link.iconUrl = item.iconUrl == null ? "" : item.iconUrl;
        link.packageName = item.packageName == null ? "" : item.packageName;
        link.apkUrl = item.alternateUrl == null ? "" : item.alternateUrl;
        link.category = item.type == AccountInfo2.TYPE_FOLDER ? 1 : 0;
        link.subType = item.type == AccountInfo2.TYPE_FOLDER ? 0 : item.type;
        link.state = item.state;
        link.flags = item.flags;
        link.order = item.order;
        link.appId = String.valueOf(item.appId);
        return link;
    }

    public static AccountInfo2 findItem(String url, int type, byte flags) {
        // Only the url is matched; type and flags play no part.
        return getInstance().findByUrl(url);
    }

    public static boolean hasItem(String url, int openType, int type) {
        return getInstance().findByUrl(url) != null;
    }

    /** The link a launcher shortcut opens: its intent carries the link id, or the link's url. */
    public static AccountInfo2 findItemByIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        SnapshotManager sm = getInstance();
        // -1 is the default when the extra is missing. An id extra wins over the data uri, and
        // when that id is not stored no url lookup is tried.
        int id = intent.getIntExtra("fastlink_id", -1);
        if (id != -1) {
            return sm.getItem(id);
        }
        Uri data = intent.getData();
        return data == null ? null : sm.findByUrl(data.toString());
    }

    public static boolean hasItemForIntent(Intent intent) {
        return findItemByIntent(intent) != null;
    }

    public static boolean containsAll(int[] ids) {
        // An empty array gives true.
        SnapshotManager sm = getInstance();
        for (int id : ids) {
            if (sm.getItem(id) == null) {
                return false;
            }
        }
        return true;
    }

    // ---- loading and the table ----

    private DBHelper db() {
        return AccountDatabase.getInstance();
    }

    /**
     * Rebuilds the map from every row, putting rows with a nonzero deleted column in deletedIds
     * only. deletedIds is added to and not cleared here, so deletions survive a reload. An
     * exception ends the read with the rows read so far, and loaded is still set, so ensureLoaded
     * will not try the table again.
     */
    public synchronized void loadItems() {
        items.clear();
        Cursor c = null;
        try {
            c = db().query(TABLE, null);
            while (c != null && c.moveToNext()) {
                AccountInfo2 item = read(c);
                if (c.getInt(c.getColumnIndex("deleted")) != 0) {
                    deletedIds.put(item.id, Boolean.TRUE);
                } else {
                    items.put(item.id, item);
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        loaded = true;
    }

    private static AccountInfo2 read(Cursor c) {
        AccountInfo2 item = new AccountInfo2();
        item.rowId = c.getInt(c.getColumnIndex("_id"));
        item.id = c.getInt(c.getColumnIndex("uuid"));
        // appId is taken to equal the link id; rowId holds the table's own _id.
        item.appId = item.id;
        item.parentId = c.getInt(c.getColumnIndex("parent_uuid"));
        item.type = c.getInt(c.getColumnIndex("type"));
        item.title = c.getString(c.getColumnIndex("title"));
        item.url = c.getString(c.getColumnIndex("url"));
        item.order = c.getInt(c.getColumnIndex("order_index"));
        item.packageName = c.getString(c.getColumnIndex("package_name"));
        item.updateTime = c.getLong(c.getColumnIndex("modified"));
        item.iconUrl = c.getString(c.getColumnIndex("icon_url"));
        item.state = c.getInt(c.getColumnIndex("extend_int"));
        // A negative stored state reads as 0.
        item.state = item.state < 0 ? 0 : item.state;
        item.text = c.getString(c.getColumnIndex("extend_text"));
        item.flags = c.getInt(c.getColumnIndex("property"));
        // The column is inverted: 0 means the link has been launched.
        item.launched = c.getInt(c.getColumnIndex("unaccessed")) == 0;
        item.alternateUrl = c.getString(c.getColumnIndex("lite_url"));
        return item;
    }

    /**
     * _id and deleted are left out, and fields such as openUrl, icon, hidden, source and tag have
     * no column, so they are lost on the next loadItems.
     */
    private static ContentValues values(AccountInfo2 item) {
        ContentValues v = new ContentValues();
        v.put("uuid", Integer.valueOf(item.id));
        v.put("parent_uuid", Integer.valueOf(item.parentId));
        v.put("type", Integer.valueOf(item.type));
        v.put("title", item.title);
        v.put("url", item.url);
        v.put("order_index", Integer.valueOf(item.order));
        v.put("package_name", item.packageName);
        v.put("modified", Long.valueOf(item.updateTime));
        v.put("icon_url", item.iconUrl);
        v.put("extend_int", Integer.valueOf(item.state));
        v.put("extend_text", item.text);
        v.put("property", Integer.valueOf(item.flags));
        v.put("unaccessed", Integer.valueOf(item.launched ? 0 : 1));
        v.put("lite_url", item.alternateUrl);
        return v;
    }

    /** Reads the store in the background at startup (MainInitState adds it to the startup loader). */
    @Override
    public void load() {
        // Reads the table only the first time; later calls do nothing while loaded stays true.
        ensureLoaded();
    }

    private void ensureLoaded() {
        if (!loaded) {
            loadItems();
        }
    }

    /**
     * Updates the row with this uuid and inserts only when no row matched, so this method writes
     * one row per link id. rowId is set only on insert. Any exception gives false and leaves
     * memory as it was.
     */
    private boolean save(AccountInfo2 item) {
        try {
            if (db().update(TABLE, values(item), "uuid=?", new String[]{String.valueOf(item.id)}) < 1) {
                item.rowId = db().insert(TABLE, values(item));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void reload() {
        // Unlike ensureLoaded this always reads again, then tells the listeners on the main
        // thread.
        loadItems();
        notifyChanged(true);
    }

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void onUserSwitch(String oldUser, String newUser) {
        // The user names are not read. Memory forgets its deletions, and the read puts back the
        // ids of rows still marked deleted.
        loaded = false;
        deletedIds.clear();
        reload();
    }

    // ---- reading ----

    public synchronized AccountInfo2 getItem(int id) {
        // The first read on any thread loads the table while holding the lock, so other readers
        // wait for it.
        ensureLoaded();
        return items.get(id);
    }

    public AccountInfo2 getApp(int id) {
        return getItem(id);
    }

    public AccountInfo2 findItemById(int id, boolean includeDeleted) {
        AccountInfo2 item = getItem(id);
        // With includeDeleted false, a stored link whose isDeleted is true also gives null.
        return item != null && (includeDeleted || !item.isDeleted()) ? item : null;
    }

    public boolean contains(int id) {
        return getItem(id) != null;
    }

    public boolean hasItem(int id) {
        return contains(id);
    }

    public boolean hasApp(int id) {
        return contains(id);
    }

    public boolean hasItemForId(int id) {
        return contains(id);
    }

    public boolean isLinked(int id) {
        AccountInfo2 item = getItem(id);
        // A link in the map whose isRemoved is true counts as not linked.
        return item != null && !item.isRemoved();
    }

    public boolean hasPreset(int id) {
        // Only the three shipped ids can give true, and only while they are stored.
        for (int preset : PRESET_IDS) {
            if (preset == id) {
                return contains(id);
            }
        }
        return false;
    }

    /** The link with this url, compared with and without its scheme and a trailing slash. */
    public synchronized AccountInfo2 findByUrl(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        // Scans every link, removed ones included, and returns the first match in ascending id
        // order, since SparseArray keeps its keys sorted.
        ensureLoaded();
        String key = normalize(url);
        for (int i = 0; i < items.size(); i++) {
            AccountInfo2 item = items.valueAt(i);
            if (item.url != null && normalize(item.url).equals(key)) {
                return item;
            }
        }
        return null;
    }

    private static String normalize(String url) {
        String u = url.trim();
        int scheme = u.indexOf("://");
        if (scheme > 0 && u.regionMatches(true, 0, "http", 0, 4)) {
            u = u.substring(scheme + 3);
        }
        return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
    }

    /** The forms of one address a stored link may carry: as given, bare, either scheme, slash. */
    public static String[] getUrlVariants(String url) {
        String n = normalize(url);
        return new String[]{url, n, "http://" + n, "http://" + n + "/", "https://" + n, "https://" + n + "/"};
    }

    public AccountInfo2 findByUrlAlt(String url) {
        return findByUrl(url);
    }

    public boolean hasUrl(String url) {
        return findByUrl(url) != null;
    }

    /** A link opening this url, or else one of this package. */
    public synchronized AccountInfo2 findCachedItem(String url, String packageName, boolean byUrl, boolean includeRemoved) {
        // The package search runs only when byUrl is false or no url matched, and stops at the
        // first link with that package in id order. The removed check comes after the choice, so a
        // removed url match gives null rather than falling back to the package.
        AccountInfo2 item = byUrl ? findByUrl(url) : null;
        for (int i = 0; item == null && i < items.size() && !StringUtils.isEmpty(packageName); i++) {
            if (packageName.equals(items.valueAt(i).packageName)) {
                item = items.valueAt(i);
            }
        }
        return item != null && (includeRemoved || !item.isRemoved()) ? item : null;
    }

    /** The installed package that serves a plug-in link, or null. */
    public String findPluginFor(AccountInfo2 item) {
        return item != null && isPackageInstalled(item.packageName) ? item.packageName : null;
    }

    public boolean isPackageInstalled(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // flags 0 asks for no extra details.
            BrowserEngine.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The shown links in grid order. */
    public synchronized ArrayList<AccountInfo2> getAllItems() {
        ensureLoaded();
        // A new list each call, but it holds the store's own link objects, so changing them
        // changes the store.
        ArrayList<AccountInfo2> list = new ArrayList<AccountInfo2>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.valueAt(i).isRemoved()) {
                list.add(items.valueAt(i));
            }
        }
        // The sort is stable, so links with equal order stay in ascending id order.
        Collections.sort(list, new Comparator<AccountInfo2>() {
            public int compare(AccountInfo2 a, AccountInfo2 b) {
                return a.order - b.order;
            }
        });
        return list;
    }

    public int countVisible() {
        return getAllItems().size();
    }

    public boolean isFull() {
        // Removed links do not count toward the 64.
        return countVisible() >= MAX_ITEMS;
    }

    /** The shown links from position first up to, not including, end. */
    public ArrayList<AccountInfo2> findBetween(int first, int end) {
        ArrayList<AccountInfo2> all = getAllItems();
        // With 10 links, (8, 20) gives positions 8 and 9, (12, 20) gives an empty list, and a
        // negative first starts at 0. The result is a copy, so the caller may change it.
        int to = Math.min(end, all.size());
        return first >= to ? new ArrayList<AccountInfo2>() : new ArrayList<AccountInfo2>(all.subList(Math.max(first, 0), to));
    }

    public ArrayList<AccountInfo2> getIconItems() {
        ArrayList<AccountInfo2> list = new ArrayList<AccountInfo2>();
        for (AccountInfo2 item : getAllItems()) {
            if (!StringUtils.isEmpty(item.iconUrl)) {
                list.add(item);
            }
        }
        return list;
    }

    /** Links that are not apps: those without a package. */
    public ArrayList<AccountInfo2> getNonAppItems() {
        ArrayList<AccountInfo2> list = new ArrayList<AccountInfo2>();
        for (AccountInfo2 item : getAllItems()) {
            if (StringUtils.isEmpty(item.packageName)) {
                list.add(item);
            }
        }
        return list;
    }

    public ArrayList<AccountInfo2> getNonAppItemsAlt() {
        return getNonAppItems();
    }

    /** Links shown that the user has not opened yet. */
    public ArrayList<AccountInfo2> getFilteredItems() {
        ArrayList<AccountInfo2> list = new ArrayList<AccountInfo2>();
        for (AccountInfo2 item : getAllItems()) {
            // Both must hold: not launched, and isEnabled true.
            if (!item.launched && item.isEnabled()) {
                list.add(item);
            }
        }
        return list;
    }

    /** Links to reading pages (qb://ext/read). */
    public ArrayList<AccountInfo2> getReadItems() {
        ArrayList<AccountInfo2> list = new ArrayList<AccountInfo2>();
        for (AccountInfo2 item : getAllItems()) {
            if (item.url != null && item.url.startsWith("qb://ext/read")) {
                list.add(item);
            }
        }
        return list;
    }

    /** Links whose sync is on: those reported to the server. */
    public ArrayList<AccountInfo2> getReportItems() {
        ArrayList<AccountInfo2> list = new ArrayList<AccountInfo2>();
        for (AccountInfo2 item : getAllItems()) {
            // The same rule SyncService uses when it queues an id.
            if ((item.flags & AccountInfo2.FLAG_SYNC_OFF) == 0) {
                list.add(item);
            }
        }
        return list;
    }

    /** Links added on this device that the server has not taken yet. */
    public ArrayList<AccountInfo2> getLocalOnlyItems() {
        ArrayList<AccountInfo2> list = new ArrayList<AccountInfo2>();
        for (AccountInfo2 item : getAllItems()) {
            // Only links still shown are listed; a queued id whose link is gone is left out.
            if (pendingSync.contains(Integer.valueOf(item.id))) {
                list.add(item);
            }
        }
        return list;
    }

    public synchronized SparseArray<AccountInfo2> getItemMap() {
        ensureLoaded();
        // A shallow copy: the map is new, but the links are the store's own objects.
        return items.clone();
    }

    public SparseArray<Boolean> getDeletedIds() {
        // The store's own array, not a copy, so a caller's changes alter which ids insertItem
        // refuses.
        return deletedIds;
    }

    /** The channel's appinfo.xml (start url, first screen, preset apps), read once. */
    public synchronized ShortcutConfig getShortcutConfig() {
        // Built once under the lock; later calls return the same config.
        if (shortcutConfig == null) {
            ShortcutConfig config = new ShortcutConfig();
            config.loadConfig(BrowserEngine.getInstance().getContext());
            shortcutConfig = config;
        }
        return shortcutConfig;
    }

    public ShortcutStore getShortcutStore() {
        return shortcutStore;
    }

    public SyncService getSyncService() {
        return syncService;
    }

    // ---- writing ----

    public void addListener(AccountListener listener) {
        synchronized (listeners) {
            // Adding a listener a second time does nothing.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    private ArrayList<AccountListener> copyListeners() {
        synchronized (listeners) {
            // The loop runs over a copy, so a listener may add a listener during a notice. With
            // notices off, the copy is empty and the notice is dropped, not saved for later.
            return notifyEnabled ? new ArrayList<AccountListener>(listeners) : new ArrayList<AccountListener>();
        }
    }

    /**
     * Adds or replaces the link with this id. Returns 0 when stored, 1 when the user had deleted
     * it (it stays away), 2 when the grid is full.
     */
    public synchronized int insertItem(int id, int type, String title, String link, String iconUrl, int parentId, int state,
            Bitmap icon, String url, String packageName, long updateTime, byte source, boolean hidden, boolean notify,
            String uuid, int order, String text, String apkUrl, int flags, boolean sync, String tag, boolean localChanged) {
        ensureLoaded();
        // Checks run in this order: a deleted id gives 1 even when the grid has room; a new id
        // when 64 links are shown gives 2; an id already stored is replaced even when the grid is
        // full.
        if (deletedIds.get(id) != null) {
            return 1;
        }
        if (items.get(id) == null && countVisible() >= MAX_ITEMS) {
            return 2;
        }
        // An existing link is changed in place, so references held elsewhere see the new values.
        AccountInfo2 item = items.get(id) != null ? items.get(id) : new AccountInfo2();
        item.id = id;
        item.appId = id;
        item.type = type;
        item.title = title;
        item.openUrl = link;
        item.iconUrl = iconUrl;
        item.parentId = parentId;
        item.state = state;
        // A null icon keeps the one in memory.
        item.icon = icon != null ? icon : item.icon;
        // With localChanged, a stored url is kept and the given url is dropped. The link argument
        // goes to openUrl, not url.
        item.url = localChanged && item.url != null ? item.url : url;
        item.packageName = packageName;
        item.updateTime = updateTime;
        item.source = source;
        item.hidden = hidden;
        item.order = order;
        item.text = text;
        item.alternateUrl = apkUrl;
        // sync true clears FLAG_SYNC_OFF and false sets it; every other bit of flags is kept as
        // given.
        item.flags = sync ? flags & ~AccountInfo2.FLAG_SYNC_OFF : flags | AccountInfo2.FLAG_SYNC_OFF;
        item.tag = tag;
        // Inside a batch commitPending writes the row later. Outside one, a failed write returns 3
        // before the map is touched, so memory does not get a link the table lacks.
        if (batchDepth > 0) {
            pending.add(item);
        } else if (!save(item)) {
            return 3;
        }
        items.put(id, item);
        // With notify false neither the listeners nor the dirty flag hear of the insert.
        if (notify) {
            onAdded(item);
        }
        return 0;
    }

    private void onAdded(AccountInfo2 item) {
        dirty = true;
        for (AccountListener l : copyListeners()) {
            l.onItemAdded(item);
        }
    }

    /**
     * One past the highest order among the shown links, or 0 when there are none: orders 0, 3 and
     * 7 give 8.
     */
    private int nextOrder() {
        int order = 0;
        for (AccountInfo2 item : getAllItems()) {
            order = Math.max(order, item.order + 1);
        }
        return order;
    }

    public int newId() {
        // Counts up from 100000 past ids in use or deleted: with 100000 and 100001 taken, it gives
        // 100002.
        int id = 100000;
        while (getItem(id) != null || deletedIds.get(id) != null) {
            id++;
        }
        return id;
    }

    /** Adds an app link; false when it is there already or the grid is full. */
    public boolean addApp(String title, String url, Bitmap icon, String iconUrl, int appId, String source, String packageName,
            String text, boolean notify) {
        // The deletion is forgotten after the contains check, so an explicit add brings back an id
        // the user deleted. Only insertItem's 0 counts as added.
        if (contains(appId)) {
            return false;
        }
        deletedIds.remove(appId);
        return insertItem(appId, 0, title, url, iconUrl, 0, 0, icon, url, packageName, System.currentTimeMillis(),
                (byte) 0, false, notify, String.valueOf(appId), nextOrder(), text, null, 0, true, source, false) == 0;
    }

    public boolean addItemFull(String title, String url, Bitmap icon, String iconUrl, int appId, String source, String packageName,
            String text) {
        return addApp(title, url, icon, iconUrl, appId, source, packageName, text, true);
    }

    public boolean addLiteApp(String title, String url, Bitmap icon, String iconUrl, int appId, String pageUrl, String packageName,
            String position, boolean showToast) {
        // pageUrl goes in as the tag and, once added, as currentUrl, which has no column and lives
        // only in memory.
        boolean added = addApp(title, url, icon, iconUrl, appId, pageUrl, packageName, null, true);
        if (added) {
            getItem(appId).currentUrl = pageUrl;
        }
        return added;
    }

    /** Adds a web link. Returns 0 when added, 1 when the url is there already, 2 when the grid is full. */
    public int addLink(String title, String url, String source, Bitmap icon, boolean hidden, boolean notify) {
        // Returns insertItem's code, so 3 can also come back when the write fails. newId skips
        // deleted ids, so the new id is not refused as deleted.
        if (hasUrl(url)) {
            return 1;
        }
        return insertItem(newId(), 0, title, url, null, 0, 0, icon, url, null, System.currentTimeMillis(), (byte) 0,
                hidden, notify, null, nextOrder(), null, null, 0, true, source, false);
    }

    /** Adds a preset link by id. */
    public boolean add(int id, boolean notify) {
        if (contains(id)) {
            return false;
        }
        deletedIds.remove(id);
        // A preset goes in with no title or url; insertItem keeps neither, even for a link the
        // store already has.
        return insertItem(id, 0, null, null, null, 0, 0, null, null, null, System.currentTimeMillis(), (byte) 0, false,
                notify, String.valueOf(id), nextOrder(), null, null, 0, true, null, false) == 0;
    }

    public boolean addItem(int id, Bitmap icon) {
        boolean added = add(id, true);
        // The icon goes on the link after the listeners have heard of it, and it has no column to
        // be saved in.
        if (added && icon != null) {
            getItem(id).icon = icon;
        }
        return added;
    }

    public synchronized void updateItem(int id, int type, String title, String url, int position, int groupId, Bitmap icon,
            String text, String packageName, byte state, Integer order, String iconUrl, String description, int flags,
            long updateTime) {
        AccountInfo2 item = getItem(id);
        if (item == null) {
            return;
        }
        // The copy gives the listeners the values from before the change.
        AccountInfo2 old = item.copy();
        item.type = type;
        item.title = title;
        item.url = url;
        item.position = position;
        item.groupId = groupId;
        item.icon = icon != null ? icon : item.icon;
        item.text = text;
        item.packageName = packageName;
        // Only a null icon or a null order keeps the old value; the other fields are replaced even
        // with null. position, groupId and description have no column and live only in memory.
        item.order = order != null ? order.intValue() : item.order;
        item.iconUrl = iconUrl;
        item.description = description;
        item.flags = flags;
        item.updateTime = updateTime;
        changed(old, item);
    }

    public synchronized void updateItem(int id, int rowId, String title, String url, int folderId, int position, Bitmap icon,
            String text, String packageName, byte state, int order, int appId, int source, int flags, String extra) {
        AccountInfo2 item = getItem(id);
        if (item == null) {
            return;
        }
        AccountInfo2 old = item.copy();
        item.title = title;
        item.url = url;
        item.folderId = folderId;
        item.icon = icon != null ? icon : item.icon;
        item.order = order;
        item.appId = appId;
        item.source = source;
        // A changed title adds FLAG_TITLE_EDITED to the given flags: title "A" to "B" with flags 0
        // stores FLAG_TITLE_EDITED. An earlier FLAG_TITLE_EDITED stays only if the given flags
        // still carry it.
        item.flags = flags | (StringUtils.isStringEqual(old.title, title) ? 0 : AccountInfo2.FLAG_TITLE_EDITED);
        item.extra = extra;
        changed(old, item);
    }

    public void updateApp(AccountInfo2 info, boolean save, boolean notify) {
        AccountInfo2 item = getItem(info.id);
        if (item == null) {
            return;
        }
        // Unlike updateItem, this sets no dirty flag and queues nothing for sync, and it saves and
        // notifies only as asked. Flags are always replaced; a null title or icon url keeps the
        // stored one.
        AccountInfo2 old = item.copy();
        item.flags = info.flags;
        item.title = info.title != null ? info.title : item.title;
        item.iconUrl = info.iconUrl != null ? info.iconUrl : item.iconUrl;
        if (save) {
            save(item);
        }
        if (notify) {
            for (AccountListener l : copyListeners()) {
                l.onItemUpdated(old, item);
            }
        }
    }

    /** Sets a link's flags as the page asks (enabled, launched); true when stored. */
    public boolean setItemFlags(AccountInfo2 info, boolean launched, boolean showToast) {
        AccountInfo2 item = getItem(info.id);
        if (item == null) {
            return false;
        }
        // launched is saved; currentUrl lives only in memory. No listener hears of this.
        item.launched = launched;
        item.currentUrl = info.currentUrl;
        return save(item);
    }

    private void changed(AccountInfo2 old, AccountInfo2 item) {
        // Runs in this order: save, dirty, sync queue, listeners. A failed save is not checked,
        // and the listeners still hear of the change.
        save(item);
        dirty = true;
        syncService.notifyChanged(item.id);
        for (AccountListener l : copyListeners()) {
            l.onItemUpdated(old, item);
        }
    }

    public synchronized void moveItem(AccountInfo2 item, int order) {
        // Finds the store's own link by id, so a copy passed by the caller also works. The same
        // order returns without saving or notifying.
        AccountInfo2 own = getItem(item.id);
        if (own == null || own.order == order) {
            return;
        }
        AccountInfo2 old = own.copy();
        own.order = order;
        changed(old, own);
    }

    /** Removes the link; the user's choice is kept, so the server does not bring it back. */
    public synchronized boolean removeItem(int id) {
        AccountInfo2 item = getItem(id);
        if (item == null) {
            return false;
        }
        // The link leaves memory, its id joins deletedIds, and its row stays with deleted set to
        // 1, so the next loadItems restores the deletion.
        items.remove(id);
        deletedIds.put(id, Boolean.TRUE);
        ContentValues v = new ContentValues();
        v.put("deleted", Integer.valueOf(1));
        db().update(TABLE, v, "uuid=?", new String[]{String.valueOf(id)});
        dirty = true;
        for (AccountListener l : copyListeners()) {
            l.onItemRemoved(item);
        }
        return true;
    }

    /** Forgets the user's deletions, so deleted links may come back. */
    public synchronized void clearDeleted() {
        deletedIds.clear();
        // The marked rows themselves are deleted, so a reload cannot bring their ids back into
        // deletedIds.
        db().delete(TABLE, "deleted=?", new String[]{"1"});
    }

    /** Drops links the server removed (and, when all, those the user deleted); true when any went. */
    public synchronized boolean removeObsolete(boolean all) {
        // && binds tighter than ||, so a link goes when its state is STATE_REMOVED, or when all is
        // set and it is deleted. Ids are gathered first and removed afterwards, since removing
        // while indexing the SparseArray would skip entries. Rows are deleted outright, with no
        // deleted mark, and no listener hears of it.
        ensureLoaded();
        ArrayList<Integer> gone = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            AccountInfo2 item = items.valueAt(i);
            if (item.state == AccountInfo2.STATE_REMOVED || all && item.isDeleted()) {
                gone.add(Integer.valueOf(item.id));
            }
        }
        for (Integer id : gone) {
            items.remove(id.intValue());
            db().delete(TABLE, "uuid=?", new String[]{String.valueOf(id)});
        }
        return !gone.isEmpty();
    }

    public void markSynced(int id) {
        // Integer.valueOf makes this remove the id as an object, not the element at index id.
        pendingSync.remove(Integer.valueOf(id));
    }

    public void resetPush(int id, String text) {
        AccountInfo2 item = getItem(id);
        if (item != null) {
            // Goes through changed, so the new text is saved, queued for sync and sent to the
            // listeners.
            AccountInfo2 old = item.copy();
            item.text = text;
            changed(old, item);
        }
    }

    /** Marks the links of a start-page keyframe as recently opened. */
    public void markRecentlyUsed(int keyframe, boolean notify) {
        // Only the keyframe number is stored; no link is changed here.
        recentKeyframe = keyframe;
        if (notify) {
            notifyChanged(true);
        }
    }

    public void refresh(int id) {
        AccountInfo2 item = getItem(id);
        if (item != null) {
            // Called on the calling thread, not posted to the main thread as notifyChanged is.
            for (AccountListener l : copyListeners()) {
                l.onItemChanged(item, "refresh");
            }
        }
    }

    public void refreshReadItems(boolean notify) {
        // With notify false nothing happens.
        for (AccountInfo2 item : getReadItems()) {
            if (notify) {
                refresh(item.id);
            }
        }
    }

    /** Reloads from the table off the calling thread, and tells the listeners. */
    public void runAsyncRefresh() {
        // reload's notice still reaches the listeners on the main thread, since notifyChanged
        // reposts itself there.
        new Thread(new Runnable() {
            public void run() {
                reload();
            }
        }, "SnapshotRefresh").start();
    }

    /** Puts back the links the start page ships with. */
    public void restoreDefaults() {
        // clearDeleted has to come first; checkDefaults skips presets that are still deleted.
        clearDeleted();
        checkDefaults();
    }

    public void checkDefaults() {
        // Presets go in with notify false, their rows are written together at endBatch, and one
        // notifyChanged then tells the listeners. If the caller already has a batch open, the
        // write waits for the caller's endBatch.
        beginBatch();
        for (int id : PRESET_IDS) {
            if (!contains(id) && deletedIds.get(id) == null) {
                add(id, false);
            }
        }
        endBatch();
        notifyChanged(true);
    }

    /** Keeps the local links when the signed-in user's links arrive; true when a merge is due. */
    public boolean mergeLocalLinks() {
        // needMerge is reset before the work, so a second call gives false. Every shown link is
        // queued once, without the FLAG_SYNC_OFF check that SyncService makes.
        boolean merge = needMerge;
        needMerge = false;
        if (merge) {
            for (AccountInfo2 item : getAllItems()) {
                if (!pendingSync.contains(Integer.valueOf(item.id))) {
                    pendingSync.add(Integer.valueOf(item.id));
                }
            }
        }
        return merge;
    }

    public void setNeedMerge(boolean needMerge) {
        this.needMerge = needMerge;
    }

    /**
     * Writes the start page's queued edits in order: action 1 deletes the link; a move (1048577)
     * puts it at toIndex; a swap (5, 6) leaves it at fromIndex and its target at toIndex.
     */
    public void saveActions(ArrayList<FastLinkInfo> infos) {
        // The batch holds back only inserts; removeItem and moveItem write their rows at once.
        beginBatch();
        for (int i = 0; infos != null && i < infos.size(); i++) {
            FastLinkInfo info = infos.get(i);
            if (info == null || info.item == null) {
                continue;
            }
            if (info.action == 1) {
                removeItem(info.item.id);
            } else if (info.action == 1048577) {
                moveItem(info.item, info.toIndex);
            } else if (info.target != null && info.fromIndex >= 0 && info.toIndex >= 0) {
                moveItem(info.item, info.fromIndex);
                moveItem(info.target, info.toIndex);
            }
        }
        endBatch();
    }

    /** The downloaded package file of an app link: a finished download whose archive declares that package; null when none. */
    public File findLocalFile(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = BrowserEngine.getInstance().getContext().getPackageManager();
        // Only finished tasks whose path ends in .apk, in any case, are checked, and the first
        // archive that declares the package wins. getPackageArchiveInfo gives null for a file it
        // cannot read, and that file is skipped.
        for (DownloadTask2 task : BrowserEngine.getInstance().getPluginManager().loadFinishedTasks(true)) {
            if (task.filePath == null || !task.filePath.toLowerCase().endsWith(".apk")) {
                continue;
            }
            File file = new File(task.filePath);
            if (file.exists()) {
                PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (info != null && packageName.equals(info.packageName)) {
                    return file;
                }
            }
        }
        return null;
    }

    /** Installs the package of an app link once it is downloaded. */
    public void installFromFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the installer is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BrowserEngine.getInstance().getContext().startActivity(intent);
    }

    /** Puts a launcher shortcut for the link, and tells the listener when it is sent. */
    public void sendToDesktop(AccountInfo2 item, Bitmap icon, SnapshotListener listener) {
        if (item == null) {
            return;
        }
        // A second send for the same link id replaces the stored icon. The listener hears right
        // after, on the calling thread.
        shortcutStore.add(item, icon);
        if (listener != null) {
            listener.onSent(item);
        }
    }

    // ---- batches and notification ----

    public synchronized void beginBatch() {
        batchDepth++;
    }

    public synchronized void endBatch() {
        // An extra endBatch at depth 0 does nothing instead of going negative.
        if (batchDepth > 0 && --batchDepth == 0) {
            commitPending();
        }
    }

    public boolean beginBulkUpdate() {
        // Returns false without nesting when a batch is open, so only a caller that got true
        // should call endBulkUpdate.
        if (batchDepth > 0) {
            return false;
        }
        beginBatch();
        return true;
    }

    public void endBulkUpdate() {
        endBatch();
    }

    /** Writes the links inserted during a batch in one transaction. */
    public synchronized void commitPending() {
        // firstLoad changes only when there was something to write.
        if (pending.isEmpty()) {
            return;
        }
        DBHelper helper = db();
        helper.beginTransaction();
        try {
            // save catches its own exceptions, so one failed row does not stop the rest. pending
            // is cleared afterwards, failed rows included.
            for (AccountInfo2 item : pending) {
                save(item);
            }
        } finally {
            helper.endTransaction();
        }
        pending.clear();
        firstLoad = false;
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /** Tells that the grid is full; the listener hears when that is over. */
    public void showFullDialog(DialogInterface.OnDismissListener listener) {
        // The waiting listener is cleared before it is called, so one that sets a new listener
        // keeps it. Both listeners are called at once with a null dialog.
        DialogInterface.OnDismissListener waiting = dismissListener;
        setDismissListener(null);
        if (waiting != null) {
            waiting.onDismiss(null);
        }
        if (listener != null) {
            listener.onDismiss(null);
        }
    }

    /**
     * Tells every listener that the links changed; the grids hear it as an update, on which they reload. The item
     * notices a save held back (setNotifyEnabled(false)) come again from here on. The listeners (views among them)
     * hear it on the main thread, whichever thread saved.
     */
    public void notifyChanged(final boolean all) {
        // Both flags change at once, on whatever thread calls, before the thread check.
        dirty = true;
        notifyEnabled = true;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread the call is posted to the main looper and runs there again, this
            // time reaching the listeners.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    notifyChanged(all);
                }
            });
            return;
        }
        for (AccountListener l : copyListeners()) {
            // Each listener gets two calls: onItemChanged with a null link and "all" or "some",
            // then onItemUpdated with null.
            l.onItemChanged(null, all ? "all" : "some");
            l.onItemUpdated((AccountInfo2) null);
        }
    }

    // ---- the names the start page's callers use through getFastLinkManager ----

    public boolean hasFastLink(int id) {
        return contains(id);
    }

    public int getFastLinkCount() {
        return countVisible();
    }

    public AccountInfo2 getAccountInfo(int id) {
        return getItem(id);
    }

    public AccountInfo2 findItemByUrl(String url) {
        return findByUrl(url);
    }

    public boolean removeFastLink(int id, boolean notify) {
        // notify is not read; removeItem always tells the listeners.
        return removeItem(id);
    }

    /**
     * Adds an app link; the listener rides on the item, and the start page tells it once the
     * link's card is made.
     */
    public boolean addFastLink(String title, String url, Bitmap icon, String iconUrl, int appId, String source,
            String packageName, String text, Object listener) {
        // notify false holds back the first notice, so the listener is on the item before onAdded
        // tells the listeners.
        boolean added = addApp(title, url, icon, iconUrl, appId, source, packageName, text, false);
        AccountInfo2 item = getItem(appId);
        if (added && item != null) {
            item.listener = listener;
            onAdded(item);
        }
        return added;
    }

    /** Whether pushes for this app id are kept: the app is a link on the grid (its badge shows them). */
    public boolean isVideoAppId(int appId) {
        // The same test as isLinked: a removed link gives false.
        return isLinked(appId);
    }

    /** After a sync merged links, the main activity's grid is brought up to date on its UI thread. */
    public void attachActivity(Activity activity) {
        if (activity != null) {
            // notifyChanged then runs on the main thread and reaches the listeners without
            // reposting.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    notifyChanged(true);
                }
            });
        }
    }

    public void saveSites(ArrayList<AccountInfo2> sites) {
        saveSites(sites, true);
    }

    /** Adds the recommended sites the user kept, in one batch, until the grid is full. */
    public void saveSites(ArrayList<AccountInfo2> sites, boolean notify) {
        if (sites == null) {
            return;
        }
        beginBatch();
        try {
            for (AccountInfo2 site : sites) {
                // Sites whose url is stored already give 1 and are skipped; the first one refused
                // for a full grid stops the loop.
                if (addLink(site.title, site.url, null, site.icon, false, notify) == 2) {
                    break;
                }
            }
        } finally {
            // The finally brings the batch depth back and writes the queued rows even if an add
            // throws.
            endBatch();
        }
    }

    public boolean isDialogShowing() {
        // True between addOnDismissListener and the showFullDialog that calls that listener.
        return dismissListener != null;
    }

    public void addOnDismissListener(DialogInterface.OnDismissListener listener) {
        setDismissListener(listener);
    }
}
