/*
 * Keeps one row per task type in the WeiyunTaskExtDB table of the account database and sums the
 * counts across all rows. The constructor and refresh both run createTable, which stores the
 * current AccountDatabase instance and creates the table if it is missing. The query and upsert
 * methods then use that stored helper. Every database error is swallowed, so callers see a zero or
 * partial count, or a write that is silently skipped.
 */
package com.tencent.mtt.browser.file.weiyun;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.AccountDatabase;

class TaskCountDb {

    /**
     * TASK_TYPE is the primary key, so each type has at most one row; EXT1 and EXT2 are never
     * written by this class.
     */
    static final String CREATE_SQL = new StringBuilder(128)
                .append("CREATE TABLE IF NOT EXISTS ")
                .append("WeiyunTaskExtDB").append(" ( ")
                .append("TASK_TYPE").append(" TEXT PRIMARY KEY, ")
                .append("TASK_COUNT").append(" INTEGER DEFAULT 0, ")
                .append("EXT1").append(" TEXT, ")
                .append("EXT2").append(" TEXT);").toString();

    private DBHelper db = null;

    public TaskCountDb() {
        createTable();
    }

    private void createTable() {
        // Fetched again on every call, so refresh rebinds to whatever instance getInstance returns
        // at that moment.
        db = AccountDatabase.getInstance();

        try {
            db.execSQL(CREATE_SQL);
        } catch (Exception e) {

        }
    }

    public int getTotalCount() {
        Cursor c = null;
        int count = 0;
        try {
            // The empty selection reads every row, so counts of 3 and 2 give 5; an exception
            // partway through returns the sum gathered so far.
            c = db.query("WeiyunTaskExtDB", "");
            if (c != null && c.moveToFirst()) {
                count = 0;
                do {
                    count += c.getInt(c.getColumnIndex("TASK_COUNT"));
                } while (c.moveToNext());
            }
        } catch (Exception e) {

        } finally {
            if(c != null) {
                c.close();
            }
        }
        return count;
    }

    public void upsertTaskCount(String taskType, int taskCount) {
        try {
            // quotes are doubled so the type stays inside the SQL string literal
            String where = "TASK_TYPE='" + String.valueOf(taskType).replace("'", "''") + "'";
            ContentValues value = new ContentValues();
            value.put("TASK_TYPE", taskType);
            value.put("TASK_COUNT", taskCount);

            Cursor c  = null;
            // If the existence query throws, hasRecord stays false and an insert is tried.
            boolean hasRecord = false;
            try {
                c = db.query("WeiyunTaskExtDB", where);
                if (c != null && c.moveToFirst()) {
                    hasRecord = true;
                }
            } catch (Exception e) {
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            if (hasRecord) {
                db.update("WeiyunTaskExtDB", value, where);
            } else {
                db.insert("WeiyunTaskExtDB", value);
            }
        } catch (Exception e) {
        }
    }

    public void refresh() {
        createTable();
    }
}
