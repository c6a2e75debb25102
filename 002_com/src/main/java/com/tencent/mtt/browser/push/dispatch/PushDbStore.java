/*
 * Persists push messages in the pushmessage table of the main database, keeping at most one row
 * per appid, and creates that table and push_cache on construction. Creation also upgrades an
 * older pushmessage table by adding the Uid column, coordinated with preference flags. The public
 * methods are synchronized on the store instance, so saves, loads and deletes through one store
 * run one at a time. Database errors are swallowed and turned into a default result.
 */
package com.tencent.mtt.browser.push.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.tips.PushMessage;

import java.util.ArrayList;

public class PushDbStore {

    public final static String[] COLUMN_NAMES = {
            /* 0 */"ID",
            /* 1 */"POSITION",
            /* 2 */"CONTENT_ID",
            /* 3 */"TYPE",
            /* 4 */"COLSE",
            /* 5 */"DISP_FLAG",
            /* 6 */"CONTENT",
            /* 7 */"NAME",
            /* 8 */"DATA",
    };

    public PushDbStore() {
        createTables();
    }

    /**
     * Runs only when the preferences ask for the upgrade, and checks for the column first because
     * adding an existing column would fail. The upgrade flags are changed only after the ALTER
     * succeeds, so a failed attempt can run again on the next construction.
     */
    private void addUidColumn(DBHelper dbHelper, Context context) {
        if (BrowserEngine.getInstance().getPreferences().shouldUpgradePushTable()) {
            boolean exist = dbHelper.isColumnExist("pushmessage", "Uid");
            if (!exist) {
                try {
                    String sql = "ALTER TABLE pushmessage ADD "
                            + "Uid "
                            + "TEXT DEFAULT NULL";
                    dbHelper.execSQL(sql);
                    BrowserEngine.getInstance().getPreferences().setPushTableUpgradeFlags(false, true);
                } catch (Exception ignore) {
                }
            }
        }
    }

    private void createTables() {
        DBHelper dbHelper = MainDatabase.getInstance();
        Context context = BrowserEngine.getInstance().getContext();

        try {
            if (!dbHelper.exist("push_cache")) {
                dbHelper.execSQL(
                        "CREATE TABLE push_cache ( ID INTEGER PRIMARY KEY autoincrement, POSITION INTEGER DEFAULT 1, TIME INTEGER DEFAULT 1, DISPTYPE INTEGER DEFAULT 0, WAITTIME INTEGER DEFAULT 0);");
            }

            if (!dbHelper.exist("pushmessage")) {
                dbHelper.execSQL("CREATE TABLE pushmessage ( "
                        + "ID INTEGER PRIMARY KEY autoincrement, "
                        + "appid TEXT, "
                        + "IconText TEXT, "
                        + "Param4App TEXT, "
                        + "Uid TEXT, "
                        + "vMsgData BLOB);");
                // A freshly created table already includes Uid, so no ALTER is attempted and the
                // upgrade flags are set directly.
                BrowserEngine.getInstance().getPreferences().setPushTableUpgradeFlags(false, false);
            } else {
                addUidColumn(dbHelper, context);
            }
        } catch (Exception ignore) {
        }

    }

    /**
     * Acts as an upsert keyed by appid, where a lookup decides between update and insert. It
     * returns the value from insert only for a new row; an update, a null message or a failed
     * write gives -1. Param4App and vMsgData are written only when present, so an update keeps
     * their earlier values. Uid is always written and may be set to null.
     */
    public synchronized int saveMessage(PushMessage msg) {
        if (msg != null) {
            // appid is a TEXT column, so the id is compared as quoted text, for example
            // appid='42'.
            String strWhere = "appid='" + msg.appId + "'";
            boolean bHasResult = false;
            Cursor cursor = null;
            try {
                cursor = MainDatabase.getInstance().query("pushmessage", strWhere);
                if (cursor != null && cursor.moveToFirst()) {
                    bHasResult = true;
                }
            } catch (Exception e) {
                // A failed lookup counts as no existing row, which leads to an insert.
                bHasResult = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            ContentValues values = new ContentValues();

            values.put("appid", msg.appId);
            values.put("IconText", msg.iconText);
            if (!StringUtils.isEmpty(msg.param4App)) {
                values.put("Param4App", msg.param4App);
            }
            if (msg.msgData != null) {
                values.put("vMsgData", msg.msgData);
            }
            values.put("Uid", msg.uid);
            try {
                if (bHasResult) {
                    MainDatabase.getInstance().update("pushmessage", values, strWhere);
                } else {
                    return MainDatabase.getInstance().insert("pushmessage", values);
                }
            } catch (Exception ignore) {
            }
        }
        return -1;
    }

    /**
     * Reads every row into a new PushMessage. The list is never null: it is empty when the table
     * is empty or the query fails, and it holds the rows read so far if a row throws midway. appid
     * is read back with getInt, which converts the stored text.
     */
    public synchronized ArrayList<PushMessage> loadMessages() {
        Cursor cursor = null;
        ArrayList<PushMessage> pushMessages = new ArrayList<PushMessage>();
        try {
            cursor = MainDatabase.getInstance().query("pushmessage", null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    PushMessage msg = new PushMessage();
                    msg.appId = cursor.getInt(cursor.getColumnIndex("appid"));
                    msg.iconText = cursor.getString(cursor.getColumnIndex("IconText"));
                    msg.param4App = cursor.getString(cursor.getColumnIndex("Param4App"));
                    msg.msgData = cursor.getBlob(cursor.getColumnIndex("vMsgData"));
                    msg.uid = cursor.getString(cursor.getColumnIndex("Uid"));

                    pushMessages.add(msg);
                }
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return pushMessages;
    }

    /**
     * Ids of zero or below are ignored, and the delete is skipped when the table does not exist.
     */
    public synchronized void deleteByAppId(int appId) {
        if (appId > 0) {
            DBHelper dbHelper = MainDatabase.getInstance();
            boolean bExists = false;
            try {
                bExists = dbHelper.exist("pushmessage");
            } catch (Exception e) {
                bExists = false;
            }

            if (bExists) {
                String where = "appid=" + appId;
                try {
                    dbHelper.clearTable("pushmessage", where);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Removes every row whose Uid is set and keeps rows stored without one.
     */
    public synchronized void deleteWithUid() {
        try {
            String where = "Uid IS NOT NULL";
            MainDatabase.getInstance().clearTable("pushmessage", where);
        } catch (Exception ignore) {
        }
    }
}
