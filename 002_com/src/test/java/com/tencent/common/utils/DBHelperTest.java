/*
 * Exercises DBHelper against a Robolectric SQLite database whose schema is the one item table
 * created in onCreate. One test walks through existence checks, insert, a filtered query and
 * count, update and clear. The other checks that endTransactionOnly discards an insert while
 * endTransaction keeps it.
 */
package com.tencent.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper open() {
        // An anonymous subclass supplies onCreate, and each call to open builds a new helper for
        // t.db at version 1.
        return new DBHelper(RuntimeEnvironment.getApplication(), "t.db", 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE item (id INTEGER PRIMARY KEY, uuid INTEGER, name TEXT)");
            }
        };
    }

    private static ContentValues row(int uuid, String name) {
        ContentValues v = new ContentValues();
        v.put("uuid", uuid);
        v.put("name", name);
        return v;
    }

    @Test
    public void createInsertQueryAndClear() {
        DBHelper db = open();
        assertTrue(db.exist("item"));
        assertFalse(db.exist("other"));
        // The column check is expected to ignore case: NAME matches the column declared as name.
        assertTrue(db.isColumnExist("item", "NAME"));
        assertFalse(db.isColumnExist("item", "age"));
        db.insert("item", row(7, "a"));
        db.insert("item", row(8, "b"));
        assertTrue(db.isUUIDExist("item", 7));
        assertEquals(1, db.getRowCount("item", "name='b'"));
        Cursor c = db.query("item", "uuid>7", "name ASC");
        assertTrue(c.moveToFirst());
        assertEquals("b", c.getString(c.getColumnIndex("name")));
        c.close();
        // Only the row with uuid 8 matches, so one row changes; clearTable then reports both rows
        // deleted.
        assertEquals(1, db.update("item", row(9, "c"), "uuid=8"));
        assertEquals(2, db.clearTable("item"));
        assertEquals(0, db.getRowCount("item"));
    }

    @Test
    public void endTransactionOnlyRollsBack() {
        DBHelper db = open();
        db.beginTransaction();
        db.insert("item", row(1, "x"));
        // Ending without marking success rolls the insert back, so the count stays 0.
        db.endTransactionOnly();
        assertEquals(0, db.getRowCount("item"));
        db.beginTransaction();
        db.insert("item", row(1, "x"));
        db.endTransaction();
        assertEquals(1, db.getRowCount("item"));
    }
}
