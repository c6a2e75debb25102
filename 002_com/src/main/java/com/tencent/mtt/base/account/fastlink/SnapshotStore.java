/*
 * Singleton that stores the user's grid-link actions as rows of the snapshot_action table and
 * reads them back as FastLinkAction objects. insertActionFull is the shared write path. For types
 * 0, 1, 5 and 6 it first marks app data dirty, then looks for a row with the same action, ids,
 * extend text and position. On a match it either bumps the counter of a count action and stops,
 * or, for types other than 0 and 1, deletes the old row. It then inserts a new row and may
 * schedule a delayed account sync, depending on the per-action switches filled in by initDatabase.
 * queryActions rebuilds the rows through readAction and deletes those it cannot rebuild, and the
 * AccountListener callbacks turn item events into actions.
 */
package com.tencent.mtt.base.account.fastlink;

import MTT.FastLink;
import MTT.FastLinkAction;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.base.database.DatabaseSchema;
import com.tencent.mtt.base.database.SqlUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class SnapshotStore implements AccountListener {
    /**
     * volatile so double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SnapshotStore sInstance = null;
    private static Object sLock = new Object();
    /**
     * Scratch buffer for building SQL; resetBuilder empties it before each use.
     */
    private StringBuilder buffer = new StringBuilder();
    /**
     * Null until initDatabase fills it with one switch per action type 0 to 10.
     */
    private HashMap<Integer, Boolean> actionSwitches = null;
    /**
     * When false, inserts never schedule a sync.
     */
    private boolean notifyEnabled = true;

    private SnapshotStore() {
    }

    /**
     * initDatabase runs before the instance is published, so callers always see the table prepared
     * and the switches filled.
     */
    public static SnapshotStore getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    SnapshotStore instance = new SnapshotStore();
                    instance.initDatabase();
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    /**
     * A link comes from the manager's cached item when found; otherwise it is a bare link carrying
     * only the app id. An action-3 row whose first item is gone returns null, and queryActions
     * deletes such rows. appid2 is used only when positive, so the -1 written by insertActionText
     * yields no second link.
     */
    private ActionEntry readAction(Cursor cursor) {
        if (cursor != null) {
            SnapshotManager manager = BrowserEngine.getInstance().getSnapshotManager();
            int index = cursor.getInt(cursor.getColumnIndex("_id"));
            int action = cursor.getInt(cursor.getColumnIndex("action"));
            int appId1 = cursor.getInt(cursor.getColumnIndex("appid1"));
            AccountInfo2 item = manager.findItemById(appId1, true);
            FastLink link;
            if (item != null) {
                link = SnapshotManager.toFastLink(item);
            } else {
                if (action == 3) {
                    return null;
                }
                link = makeLink(appId1);
            }
            FastLink link2 = null;
            int appId2 = cursor.getInt(cursor.getColumnIndex("appid2"));
            if (appId2 > 0) {
                AccountInfo2 item2 = manager.findItemById(appId2, true);
                link2 = item2 != null ? SnapshotManager.toFastLink(item2) : makeLink(appId2);
            }
            // Count actions carry their running total in extend_int, which becomes the link's
            // count.
            if (isCountAction(action)) {
                int i = cursor.getInt(cursor.getColumnIndex("extend_int"));
                if (link != null) {
                    link.count = i;
                }
            }
            String string = cursor.getString(cursor.getColumnIndex("extend_text"));
            // Example: "12_34" gives extendId 12 and extendText "34". Text that does not parse as
            // a pair, such as a URL, is kept whole with extendId 0.
            if (!StringUtils.isEmpty(string)) {
                int[] iArr = new int[2];
                if (parsePair(string, iArr)) {
                    link.extendId = iArr[0];
                    link.extendText = "" + iArr[1];
                } else {
                    link.extendId = 0;
                    link.extendText = string;
                }
            }
            String position = cursor.getString(cursor.getColumnIndex("position"));
            if (!StringUtils.isEmpty(position)) {
                link.position = position;
            }
            return new ActionEntry(index, new FastLinkAction(link, link2, action));
        }
        return null;
    }

    /**
     * Example: appId 5 gives "5_0".
     */
    public static String makeKey(int appId) {
        return makeKeyPair(appId, 0);
    }

    public static String makeKeyPair(int appId1, int appId2) {
        return appId1 + "_" + appId2;
    }

    /**
     * Adds one to the counter of the count-action row with this id. Errors are swallowed, so a
     * failed update leaves the count unchanged.
     */
    private void incrementExtend(int id) {
        StringBuilder buf = resetBuilder();
        // The increment happens inside SQL, so the current count never has to be read first.
        buf.append("update ").append("snapshot_action").append(" set ").append("extend_int").append("=").append("extend_int").append("+1").append(" where ").append("_id").append("=?");
        try {
            AccountDatabase.getInstance().getSQLiteDatabase().execSQL(buf.toString(), new Object[]{id});
        } catch (Exception e) {
        }
    }

    /**
     * Delegates creation or column migration to the schema helper for code that manages the
     * database as a whole.
     */
    public static void createTable(SQLiteDatabase database) {
        DatabaseSchema.createOrMigrateTable(database, "snapshot_action", SqlUtils.Tables.SnapshotActionTable.columnNames, SqlUtils.Tables.SnapshotActionTable.getCreateSql(), null, null, null, null);
    }

    /**
     * Tries "_" first and falls back to ";" only when that gives fewer than two parts. Only the
     * first two parts are used. Example: "7;9" has no "_", so the ";" split sets the pair to {7,
     * 9} and returns true. With "3_x", pair[0] is already 3 when parsing fails, yet the result is
     * false.
     */
    public static boolean parsePair(String extend, int[] pair) {
        boolean success = false;
        if (!StringUtils.isEmpty(extend) && pair != null && pair.length >= 2) {
            String[] es = extend.split("_");
            if (es == null || es.length < 2) {
                es = extend.split(";");
            }
            if (es != null && es.length >= 2) {
                try {
                    pair[0] = Integer.parseInt(es[0]);
                    pair[1] = Integer.parseInt(es[1]);
                    success = true;
                } catch (Exception e) {
                }
            }
        }
        return success;
    }

    /**
     * Records action 0 with the title as extend text.
     */
    private void addAction(int keyPair, String title, String position) {
        insertActionText(0, keyPair, title, position);
    }

    /**
     * Rows of these types are counted instead of duplicated: the first insert sets extend_int to
     * 1, and each later match adds one.
     */
    public static boolean isCountAction(int action) {
        return action == 2 || action == 7 || action == 8 || action == 9 || action == 10;
    }

    private FastLink makeLink(int keyPair) {
        FastLink link = new FastLink();
        link.appId = "" + keyPair;
        return link;
    }

    private StringBuilder resetBuilder() {
        this.buffer.delete(0, this.buffer.length());
        return this.buffer;
    }

    public int insertAction(int action, int keyPair1, int keyPair2) {
        return insertActionFull(action, keyPair1, keyPair2, null, null);
    }

    public int insertActionFull(int action, int keyPair1, int keyPair2, String extend, String position) {
        // The dirty flags are set before the insert runs, so they stay set even if the insert
        // fails.
        if (action == 0 || action == 1 || action == 5 || action == 6) {
            AppSettings prefs = BrowserEngine.getInstance().getPreferences();
            if (!prefs.isAppDataChanged()) {
                prefs.setAppDataChanged(true);
            }
            SnapshotManager.peekInstance().setDirty(true);
        }
        AccountManager2 accountManager = BrowserEngine.getInstance().getAccountManager();
        // The match includes extend text and position, so the same link with a different title
        // gets a separate row.
        ActionEntry entry = findAction(action, keyPair1, keyPair2, extend, position);
        if (entry != null) {
            if (isCountAction(action)) {
                incrementExtend(entry.id);
                // Returns -1 here although a row was updated rather than inserted.
                return -1;
            } else if (action != 1 && action != 0) {
                deleteAction(entry.id);
            }
        }
        ContentValues values = new ContentValues();
        values.put("action", Integer.valueOf(action));
        values.put("appid1", Integer.valueOf(keyPair1));
        values.put("appid2", Integer.valueOf(keyPair2));
        if (isCountAction(action)) {
            values.put("extend_int", (Integer) 1);
        }
        if (!StringUtils.isEmpty(extend)) {
            values.put("extend_text", extend);
        }
        if (!StringUtils.isEmpty(position)) {
            values.put("position", position);
        }
        // A disk I/O error is swallowed, so execution goes on to the sync check with id still -1.
        // Any other exception returns -1 before any sync is scheduled.
        int id = -1;
        try {
            id = AccountDatabase.getInstance().insert("snapshot_action", values);
        } catch (SQLiteDiskIOException e) {
        } catch (Exception e2) {
            return -1;
        }
        // The switches enable this only for types 0, 1, 3, 5 and 6.
        if (this.notifyEnabled && getActionFlag(action) == 1) {
            accountManager.scheduleSyncDelayed();
        }
        return id;
    }

    public int insertActionText(int action, int keyPair, String extend, String position) {
        // appid2 is stored as -1, which readAction treats as "no second link".
        return insertActionFull(action, keyPair, -1, extend, position);
    }

    public int recordVisit(int keyPair, String title) {
        // Action 2 is a count action, so repeat visits with the same title bump one row's counter.
        return insertActionText(2, keyPair, title, null);
    }

    /** An app opened from outside (an intent) counts as a visit under its key. */
    public int recordOpen(int appId, String key) {
        return recordVisit(appId, key);
    }

    /** Action 4: a link reported as on the grid; its sync is asked for by the reporter. */
    private static final int ACTION_REPORT = 4;

    /** Starts a new report: the report rows of an earlier one that was not sent are dropped. */
    public void beginRecord() {
        try {
            // Deletes every action-4 row.
            AccountDatabase.getInstance().delete("snapshot_action", "action=?", new String[] { "" + ACTION_REPORT });
        } catch (Exception e) {
        }
    }

    public int recordReport(int keyPair, String extend) {
        // Action 4 is neither counted nor sync-flagged, so a repeat with the same key and extend
        // replaces the earlier row.
        return insertActionText(ACTION_REPORT, keyPair, extend, null);
    }

    public int recordVisitPos(int keyPair, String title, String position) {
        return insertActionText(2, keyPair, title, position);
    }

    /**
     * querySql is a raw WHERE clause, and null selects every row. The result is null when there
     * are no rows or an error occurs. The cursor is closed on every path, and any non-Exception
     * Throwable is rethrown after closing.
     */
    public ArrayList<ActionEntry> queryActions(String querySql) {
        int count;
        ArrayList<ActionEntry> result = null;
        Cursor c = null;
        try {
            c = AccountDatabase.getInstance().query("snapshot_action", null, querySql, null, null);
            if (c != null) {
                count = c.getCount();
            } else {
                count = 0;
            }
            if (count > 0) {
                result = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    if (c.moveToPosition(i)) {
                        ActionEntry entry = readAction(c);
                        if (entry == null) {
                            // Rows readAction returns null for are removed from the table while
                            // the scan goes on.
                            deleteAction(c.getInt(c.getColumnIndex("_id")));
                        } else {
                            int action = entry.action.type;
                            // For types 1, 5 and 6 the display fields are cleared from both links,
                            // leaving ids, count, extend fields and position.
                            if (action == 1 || action == 6 || action == 5) {
                                FastLink first = entry.action.link;
                                if (first != null) {
                                    first.title = null;
                                    first.url = null;
                                    first.extInfo = null;
                                    first.description = null;
                                    first.iconUrl = null;
                                }
                                FastLink second = entry.action.prevLink;
                                if (second != null) {
                                    second.title = null;
                                    second.url = null;
                                    second.extInfo = null;
                                    second.description = null;
                                    second.iconUrl = null;
                                }
                            } else if (action == 3) {
                                FastLink link = entry.action.link;
                                // For type 3, links whose column and row map to position 0 get
                                // extFlag 1.
                                if (link != null && SnapshotManager.mapPosition(link.column, link.row) == 0) {
                                    link.extFlag = 1L;
                                }
                            }
                            result.add(entry);
                        }
                    }
                }
            }
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
            if (c != null) {
                c.close();
            }
        } catch (Throwable th) {
            if (c != null) {
                c.close();
            }
            throw th;
        }
        return result;
    }

    @Override // com.tencent.mtt.base.account.fastlink.AccountListener
    public void onItemAdded(AccountInfo2 item) {
        // Items with state 0 or below are ignored; a new item records action 0 with its URL.
        if (item != null && item.getState() >= 1) {
            addAction(item.id, item.url, null);
        }
    }

    @Override // com.tencent.mtt.base.account.fastlink.AccountListener
    public void onItemRemoved(AccountInfo2 item) {
        // A removal is recorded as action 1 under the item's id and URL.
        if (item != null && item.getState() >= 1) {
            recordTap(item.id, item.url);
        }
    }

    @Override // com.tencent.mtt.base.account.fastlink.AccountListener
    public void onItemUpdated(AccountInfo2 oldItem, AccountInfo2 newItem) {
        // An update records action 3 under the old item's id and URL.
        if (oldItem != null && oldItem.getState() >= 1) {
            recordDismiss(oldItem.id, oldItem.url);
        }
    }

    @Override // com.tencent.mtt.base.account.fastlink.AccountListener
    public void onItemChanged(AccountInfo2 item, String what) {
    }

    public void setNotifyEnabled(boolean isEnabled) {
        this.notifyEnabled = isEnabled;
    }

    /**
     * Returns 1 only when the switch for this action is true, and 0 while the switch map is still
     * null.
     */
    public int getActionFlag(int action) {
        return (this.actionSwitches == null || !this.actionSwitches.get(Integer.valueOf(action)).booleanValue()) ? 0 : 1;
    }

    public int recordHit(int keyPair, String title) {
        return insertActionText(0, keyPair, title, null);
    }

    /**
     * An empty extend or position matches only rows where that column is NULL, which is how
     * insertActionFull stores them. Only the first matching row is read. The result is null on
     * error, and also for an action-3 row whose item is gone.
     */
    protected ActionEntry findAction(int action, int keyPair1, int keyPair2, String extend, String position) {
        String sql = "action=? AND appid1=? AND appid2=?";
        ArrayList<String> args = new ArrayList<>();
        args.add("" + action);
        args.add("" + keyPair1);
        args.add("" + keyPair2);
        if (StringUtils.isEmpty(extend)) {
            sql = sql + " AND extend_text is null";
        } else {
            sql = sql + " AND extend_text=?";
            args.add(extend);
        }
        if (StringUtils.isEmpty(position)) {
            sql = sql + " AND position is null";
        } else {
            sql = sql + " AND position=?";
            args.add(position);
        }
        String[] argVals = new String[args.size()];
        args.toArray(argVals);
        ActionEntry result = null;
        Cursor c = null;
        try {
            c = AccountDatabase.getInstance().query("snapshot_action", null, sql, argVals, null);
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                result = readAction(c);
            }
            return result;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Creates the table if it is missing. Otherwise, while the preference flag is set, it adds the
     * position column when absent and clears the flag. Database errors are swallowed, and the
     * switches are filled either way.
     */
    public void initDatabase() {
        try {
            DBHelper db = AccountDatabase.getInstance();
            if (!db.exist("snapshot_action")) {
                db.execSQL(SqlUtils.Tables.SnapshotActionTable.getCreateSql());
            } else if (BrowserEngine.getInstance().getPreferences().isAddPositionColumn()) {
                if (!db.isColumnExist("snapshot_action", "position")) {
                    db.execSQL("ALTER TABLE snapshot_action ADD position TEXT DEFAULT NULL");
                }
                BrowserEngine.getInstance().getPreferences().setAddPositionColumn(false, true);
            }
        } catch (Exception e) {
        }
        this.actionSwitches = new HashMap<>();
        this.actionSwitches.put(0, true);
        this.actionSwitches.put(1, true);
        this.actionSwitches.put(5, true);
        this.actionSwitches.put(6, true);
        this.actionSwitches.put(3, true);
        this.actionSwitches.put(2, false);
        this.actionSwitches.put(4, false);
        this.actionSwitches.put(7, false);
        this.actionSwitches.put(8, false);
        this.actionSwitches.put(9, false);
        this.actionSwitches.put(10, false);
    }

    public int deleteAction(int id) {
        // id is an int, so the quoted literal holds only digits. Returns the deleted row count, or
        // -1 on error.
        String sql = "_id='" + id + "'";
        try {
            return AccountDatabase.getInstance().delete("snapshot_action", sql);
        } catch (Exception e) {
            return -1;
        }
    }

    public int recordClick(int keyPair, String title) {
        return insertActionText(1, keyPair, title, null);
    }

    public ArrayList<ActionEntry> queryAll() {
        return queryActions(null);
    }

    public void clearAll() {
        try {
            AccountDatabase.getInstance().clearTable("snapshot_action");
        } catch (Exception e) {
        }
    }

    public void recordDismiss(int keyPair, String title) {
        // Action 3 is sync-flagged; a repeat with the same title replaces the earlier row.
        insertActionText(3, keyPair, title, null);
    }

    public void recordTap(int keyPair, String title) {
        // Action 1 is sync-flagged and marks data dirty; repeats add rows rather than replacing
        // them.
        insertActionText(1, keyPair, title, null);
    }

    public boolean isNotifyEnabled() {
        return this.notifyEnabled;
    }
}
