package com.tencent.mtt.external.novel.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.external.novel.model.SerialProgress;

import java.util.ArrayList;

public class NovelOfflineDao {
	private DBHelper dbHelper;

	public NovelOfflineDao() {
		dbHelper = MainDatabase.getInstance();
		ensureTable();
	}

	/**
	 * Column name and type pairs, in table order. A column added here only reaches tables created
	 * from scratch; an existing table needs a step like migrateCopyrightColumn.
	 */
	private String[][] getTableColumns() {
		// 整理表的一些列
		String[][] sql = {
				{ "book_id", " TEXT PRIMARY KEY NOT NULL UNIQUE " },
				{ "cur_serial_id", " INTEGER NOT NULL DEFAULT 0 " },
				{ "total_serials", " INTEGER " }, { "status", " BYTE " },
				{ "createdate", " LONG " }, { "donedate", " LONG " },
				{ "extend_1", " INTEGER DEFAULT 0 " },
				{ "extend_2", " INTEGER DEFAULT 0 " },
				{ "copyright_cpid", " INTEGER DEFAULT 0 " } };

		return sql;
	}

	private static final String NOVEL_OFFLINE_TABLE = "novel_offline";

	public String getCreateSql() {
		return buildCreateTableSql(getTableColumns(), NOVEL_OFFLINE_TABLE);
	}

	/**
	 * Joins each pair as name, space, type, with commas between pairs; e.g. {a, " INTEGER "} and
	 * {b, " LONG "} give "CREATE TABLE t ( a  INTEGER , b  LONG );".
	 */
	private String buildCreateTableSql(String[][] sql, String table) {
		StringBuilder builder = new StringBuilder();

		builder.append("CREATE TABLE ").append(table).append(" ( ");

		int length = sql.length;
		for (int i = 0; i < length; i++) {
			if (i > 0) {
				builder.append(", ");
			}
			builder.append(sql[i][0]).append(" ").append(sql[i][1]);
		}

		builder.append(");");

		return builder.toString();
	}

	public synchronized void ensureTable() {
		try {
			if (!dbHelper.exist(NOVEL_OFFLINE_TABLE))
				dbHelper.execSQL(getCreateSql());
			else {
				try {
					// 升级处理
					migrateCopyrightColumn();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public int updateBook(SerialProgress pro) {
		int delCount = -1;
		if (pro == null)
			return delCount;
		ContentValues values = new ContentValues();
		if (pro.curSerialId > 0)
			values.put("cur_serial_id", pro.curSerialId);
		if (pro.totalSerialId > 0)
			values.put("total_serials", pro.totalSerialId);
		if (pro.serialCount > 0)
			values.put("extend_2", pro.serialCount);
		// Status 3 is the state getProgress reports as 100, so the total is copied into extend_1
		// as the reached serial.
		if(pro.status == 3) {
			values.put("extend_1", pro.totalSerialId);
		}
		values.put("status", pro.status);
		values.put("copyright_cpid", pro.cpId);

		try {
			delCount = dbHelper.update(NOVEL_OFFLINE_TABLE, values, "book_id=?",
					new String[] { pro.bookId });
		} catch (Exception e) {
		}
		return delCount;
	}

	/**
	 * Unlike updateBook, writes every field including zeros and stamps createdate, with extend_1
	 * starting at the total. book_id is the primary key, so a duplicate id cannot add a second
	 * row.
	 */
	public int insertBook(SerialProgress pro) {
		if (pro == null)
			return -1;
		int ret = -1;
		ContentValues values = new ContentValues();

		values.put("book_id", pro.bookId);
		values.put("cur_serial_id", pro.curSerialId);
		values.put("status", pro.status);
		
		values.put("createdate", System.currentTimeMillis());
		values.put("total_serials", pro.totalSerialId);
		values.put("extend_1", pro.totalSerialId);
		values.put("extend_2", pro.serialCount);
		
		values.put("copyright_cpid", pro.cpId);
		try {
			ret = dbHelper.insert(NOVEL_OFFLINE_TABLE, values);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * String.valueOf turns a null id into the text "null", which only matches a book stored under
	 * that id. Returns the deleted count or -1.
	 */
	public int deleteBook(String bookId) {
		int delCount = -1;
		try {
			// 转义单引号，避免拼接出的条件被改写
			String whereClause = "book_id = '" + String.valueOf(bookId).replace("'", "''") + "'";
			delCount = dbHelper.delete(NOVEL_OFFLINE_TABLE, whereClause);
		} catch (Exception e) {
		}
		return delCount;
	}

	public int updateExtend1(String bookId, int extend1) {
		int rst = -1;
		// A null or empty id skips the write and returns -1.
		if (!TextUtils.isEmpty(bookId)) {
			ContentValues values = new ContentValues();
			values.put("extend_1", extend1);
			try {
				rst = dbHelper.update(NOVEL_OFFLINE_TABLE, values,
						"book_id=?", new String[] { bookId });
			} catch (Exception e) {
			}
		}
		return rst;
	}

	/**
	 * A column missing from the cursor throws from getColumnIndexOrThrow, which ends the loop and
	 * returns the rows read so far. The cursor is closed in finally on every path.
	 */
	public ArrayList<SerialProgress> queryAll() {
		ArrayList<SerialProgress> books = new ArrayList<SerialProgress>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.query(NOVEL_OFFLINE_TABLE, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				SerialProgress pro = new SerialProgress();
				pro.bookId = cursor.getString(cursor.getColumnIndexOrThrow("book_id"));
				pro.curSerialId = cursor.getInt(cursor.getColumnIndexOrThrow("cur_serial_id"));

				pro.totalSerialId = cursor.getInt(cursor.getColumnIndexOrThrow("total_serials"));

				pro.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));

				pro.extend1 = cursor.getInt(cursor.getColumnIndexOrThrow("extend_1"));
				
				pro.serialCount = cursor.getInt(cursor.getColumnIndexOrThrow("extend_2"));

				pro.cpId = cursor.getInt(cursor.getColumnIndexOrThrow("copyright_cpid"));

				books.add(pro);
			}

		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return books;
	}

	/**
	 * After adding the column if it is absent, records 5020100 so later starts skip the check.
	 * Checking isColumnExist keeps ALTER from failing when the column exists but the version was
	 * never saved. A failed ALTER leaves the version unset, so the step runs again next time.
	 */
	private void migrateCopyrightColumn() throws Exception{
		AppSettings preferences = BrowserEngine.getInstance().getPreferences();
		// 旧的数据库版本号
		int oldVer = preferences.getNovelDbVersionOffline();

		if (oldVer < 5020100) {
			boolean ifExist = dbHelper.isColumnExist(NOVEL_OFFLINE_TABLE,
					"copyright_cpid");
			if (!ifExist) {
				dbHelper.execSQL("ALTER TABLE " + NOVEL_OFFLINE_TABLE
						+ " ADD copyright_cpid INTEGER DEFAULT 0");
			}
			preferences.setNovelDbVersionOffline(5020100);
		}
	}

}
