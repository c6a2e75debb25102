/*
 * Keeps the "skin" table of the shared main database, which lists default skins and built-in
 * themes. Construction calls rebuildDatabase, which rebuilds the table unless the preview-skin
 * setting is already set and needsUpgrade finds no version mismatch. A rebuild drops the table,
 * then inside a transaction recreates it, inserts the default skins from resource arrays and adds
 * one of two built-in theme sets chosen by DeviceUtils2. Lookups, updates and deletes match rows
 * by name, and type queries return rows in skin_index order. Failures are swallowed, so callers
 * see -1, false, 0 or null instead of exceptions.
 */
package com.tencent.mtt.base.resource;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.browserirob.R;
import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.util.ArrayList;
import java.util.List;

public class SkinDatabase {

	/**
	 * Names every column that createTables creates, though in a different order from the CREATE
	 * TABLE statement.
	 */
	public static String[] skinTableColumns = new String[] { "id", "skin_index", "type", "name", "path", "path_type", "version", "description",
	        "start_color", "title_bmp_name", "thumb_bmp_name", "modified_date", "install_date", "ext1", "ext2", "md5", "iconurl", "url",
	        "priority", "skinid" };

	/**
	 * Every query, insert, update and delete in this class goes through this shared helper.
	 */
	private DBHelper db = MainDatabase.getInstance();

	public SkinDatabase() {
		// Creating an instance can drop and refill the whole skin table, so construction is not a
		// cheap call.
		rebuildDatabase();
	}

	private void createTables() {
		try {
			// Any exception in this block is caught here, so rebuildDatabase still marks its
			// transaction successful and keeps whatever rows were inserted before the failure.
			db.execSQL("CREATE TABLE skin (id INTEGER PRIMARY KEY autoincrement, "
			        + "skin_index INTEGER  DEFAULT 0, name TEXT, path TEXT, "
			        + "description TEXT, type INTEGER DEFAULT 0, start_color"
			        + " INTEGER  DEFAULT -2, title_bmp_name TEXT, thumb_bmp_name TEXT, "
			        + "path_type INTEGER  DEFAULT 0, version INTEGER  DEFAULT 0, "
			        + "modified_date LONG DEFAULT 0, install_date LONG  DEFAULT 0,"
			        + "ext1 TEXT, ext2 TEXT, md5 TEXT, iconurl TEXT, "
			        + "url TEXT, priority INTEGER  DEFAULT 0, skinid INTEGER  DEFAULT 0 );");

			db.execSQL("CREATE INDEX path_name_index on skin (path, name);");

			// Default skins go in first, and the theme inserters number their skin_index values
			// from the count of default skin names. With 3 default names, the first theme gets
			// index 3.
			insertDefaultSkins();

			if (DeviceUtils2.useAlternateThemes()) {
				insertBuiltinThemesAlt();
			} else {
				insertBuiltinThemes();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loops over the name array, so the description and path arrays must be at least that long; a
	 * shorter array throws ArrayIndexOutOfBoundsException, which createTables swallows.
	 */
	private void insertDefaultSkins() {
		Resources res = BrowserEngine.getInstance().getContext().getResources();

		String[] list_name = res.getStringArray(R.array.d);

		String[] list_description = res.getStringArray(R.array.g);

		int size = list_name.length;

		String[] list_path = res.getStringArray(R.array.a);

		int skin_index = 0;
		for (int i = 0; i < size; i++) {
			// The skin_index is the position in the resource array, so 3 names give indexes 0, 1
			// and 2.
			skin_index = i;
			// the first default skin is marked as the current one
			int is_current_skin = 0;
			if (i == 0) {
				is_current_skin = 1;
			}
			insertSkin(new SkinItem(0, skin_index, 2, list_name[i], "skin/bmp/", 1, 0, 10, list_path[i], "",
			        list_description[i], 0L, 0L, 2560L, is_current_skin, list_name[i], "", "", 0, 0));
		}
	}

	/**
	 * Single quotes are doubled before the name goes into the SQL text, so "it's" is matched as
	 * 'it''s'. A null name becomes the string "null". Returns the skin_index of the first matching
	 * row, or -1 when no row matches or the query fails.
	 */
	public int getSkinIndex(String skin_name) {
		int index = -1;
		String query = "name = '" + String.valueOf(skin_name).replace("'", "''") + "'";
		Cursor cursor = null;
		try {
			cursor = db.query("skin", query, null);
		} catch (Exception e) {
		}

		if (cursor != null && cursor.moveToFirst()) {
			index = cursor.getInt(cursor.getColumnIndexOrThrow("skin_index"));
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return index;
	}

	/**
	 * Unlike the other readers this one lets exceptions through, and the caller owns the returned
	 * cursor and must close it.
	 */
	public Cursor querySkinsByType(int skin_type) throws Exception {
		Cursor cursor = null;
		String query_condition = "type = " + skin_type;
		cursor = db.query("skin", query_condition, "skin_index ASC");

		return cursor;
	}

	/**
	 * Synchronized so that two rebuilds cannot interleave their drop and create steps on the same
	 * table.
	 */
	public synchronized void rebuildDatabase() {
		PublicSettings settings = BrowserEngine.getInstance().getSettings();
		try {
			boolean isNeedPreview = settings.hasAddPreviewSkinV3();
			// Skips the rebuild only when the flag is already set and the stored night_mode row
			// does not need an upgrade; a fresh install always rebuilds.
			if (isNeedPreview && !needsUpgrade()) {
				return;
			}
			SQLiteDatabase sqlitedb = null;
			try {
				sqlitedb = db.getSQLiteDatabase();
				if (db.exist("skin")) {
					// The drop runs before beginTransaction, so a failure in createTables does not
					// bring the old table back.
					db.execSQL("DROP TABLE skin;");
				}
				sqlitedb.beginTransaction();
				createTables();
				sqlitedb.setTransactionSuccessful();
			} catch (Exception e) {
			} finally {
				if (sqlitedb != null) {
					sqlitedb.endTransaction();
				}
			}
			// The flag is set even if the inner block failed, because its catch swallows the
			// error; only an exception from the settings calls skips this.
			settings.setHasAddPreviewSkinV3(true);
		} catch (Exception e) {
		}

	}

	/**
	 * Zero dates are replaced with the current time. On success the new row id goes into item.id,
	 * and both dates on item are reset to that time even if they were set before.
	 */
	public boolean insertSkin(SkinItem item) {
		boolean bInsertSucc = false;
		int id = -1;
		if (item != null) {
			ContentValues values = new ContentValues();
			values.put("skin_index", item.skinIndex);
			values.put("name", item.name);
			values.put("path", item.path);
			values.put("type", item.type);
			values.put("path_type", item.pathType);
			values.put("description", item.description);
			values.put("start_color", item.startColor);
			values.put("title_bmp_name", item.titleBmpName);
			values.put("thumb_bmp_name", item.thumbBmpName);
			values.put("version", item.version);
			values.put("ext1", item.ext1);
			values.put("ext2", item.ext2);
			values.put("md5", item.md5);
			values.put("iconurl", item.iconUrl);
			values.put("url", item.url);
			values.put("priority", item.priority);
			values.put("skinid", item.skinId);
			long time = System.currentTimeMillis();
			if (item.modifiedDate == 0) {
				item.modifiedDate = time;
			}
			if (item.installDate == 0) {
				item.installDate = time;
			}
			values.put("modified_date", item.modifiedDate);
			values.put("install_date", item.installDate);
			try {
				id = db.insert("skin", values);
			} catch (Exception e) {
			}
			// After a successful insert the item's dates become the current time, while the stored
			// row kept any non-zero dates the caller supplied. The item and its row can therefore
			// disagree.
			if (id > -1) {
				bInsertSucc = true;
				item.id = id;
				item.installDate = time;
				item.modifiedDate = time;
			}
		}

		return bInsertSucc;
	}

	/**
	 * Reads six parallel resource arrays and iterates over the theme-name count, so the other
	 * arrays must be at least that long. A theme whose name is already stored is skipped, and its
	 * skin_index slot is left unused. With 3 default names and theme i = 2, the index is 3 + 2 =
	 * 5.
	 */
	public void insertBuiltinThemes() {
		Resources res = BrowserEngine.getInstance().getContext().getResources();

		String[] list_name = res.getStringArray(R.array.d);
		String[] list_theme_name = res.getStringArray(R.array.e);
		String[] list_title_bmp_name = res.getStringArray(R.array.h);

		String[] list_path = res.getStringArray(R.array.b);
		String[] list_thumb_bmp_name = res.getStringArray(R.array.j);
		int[] list_theme_start_color = res.getIntArray(R.array.l);

		int size = list_theme_name.length;
		int start_index = list_name.length;
		int skin_index = 0;

		for (int i = 0; i < size; i++) {
			if (getSkinIndex(list_theme_name[i]) != -1) {
				continue;
			}
			skin_index = start_index + i;
			insertSkin(new SkinItem(0, skin_index, 5, list_theme_name[i], "/", 4, 0, 10, list_path[i], "", list_title_bmp_name[i], 0L, 0L,
			        list_theme_start_color[i], 0, "", "", list_thumb_bmp_name[i], 0, 0));
		}
	}

	/**
	 * Works like insertBuiltinThemes, differing only in its six resource arrays; the start index
	 * still comes from the default skin-name array.
	 */
	public void insertBuiltinThemesAlt() {
		Resources res = BrowserEngine.getInstance().getContext().getResources();

		String[] list_name = res.getStringArray(R.array.d);
		String[] list_theme_name = res.getStringArray(R.array.f);
		String[] list_title_bmp_name = res.getStringArray(R.array.i);

		String[] list_path = res.getStringArray(R.array.c);
		String[] list_thumb_bmp_name = res.getStringArray(R.array.k);
		int[] list_theme_start_color = res.getIntArray(R.array.m);

		int size = list_theme_name.length;
		int start_index = list_name.length;
		int skin_index = 0;

		for (int i = 0; i < size; i++) {
			if (getSkinIndex(list_theme_name[i]) != -1) {
				continue;
			}
			skin_index = start_index + i;
			insertSkin(new SkinItem(0, skin_index, 5, list_theme_name[i], "/", 4, 0, 10, list_path[i], "", list_title_bmp_name[i], 0L, 0L,
			        list_theme_start_color[i], 0, "", "", list_thumb_bmp_name[i], 0, 0));
		}
	}

	/**
	 * Rows are matched by name, so a name cannot be changed here, and install_date is left as
	 * stored. Any non-negative row count counts as success, including 0 when nothing matched;
	 * item.id keeps the item's row id.
	 */
	public boolean updateSkin(SkinItem item) {
		boolean bUpdateSucc = false;
		int rows = -1;
		if (item != null) {
			ContentValues values = new ContentValues();
			values.put("skin_index", item.skinIndex);
			values.put("name", item.name);
			values.put("path", item.path);
			values.put("type", item.type);
			values.put("path_type", item.pathType);
			values.put("description", item.description);
			values.put("start_color", item.startColor);
			values.put("title_bmp_name", item.titleBmpName);
			values.put("thumb_bmp_name", item.thumbBmpName);
			values.put("version", item.version);

			values.put("ext1", item.ext1);
			values.put("ext2", item.ext2);
			values.put("md5", item.md5);
			values.put("iconurl", item.iconUrl);
			values.put("url", item.url);
			values.put("priority", item.priority);
			values.put("skinid", item.skinId);

			long time = System.currentTimeMillis();
			if (item.modifiedDate == 0) {
				item.modifiedDate = time;
			}
			values.put("modified_date", item.modifiedDate);

			try {
				// The name is passed as a bound argument, and every row with that name receives
				// the same values.
				rows = db.update("skin", values, "name=?", new String[] { item.name });
			} catch (Exception e) {
			}
			if (rows > -1) {
				bUpdateSucc = true;
				item.modifiedDate = time;
			}
		}

		return bUpdateSucc;
	}

	/**
	 * Returns true only when the first row with this name has type 5, the same type that
	 * getThemeSkinNames lists; a missing row or a failed query gives false.
	 */
	public boolean isThemeSkin(String name) {
		Cursor cursor = null;
		String query = "name = '" + String.valueOf(name).replace("'", "''") + "'";
		try {
			cursor = db.query("skin", query, null);
		} catch (Exception e) {
		}
		boolean isTheme = false;

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				if (type == 5) {
					isTheme = true;
				}

				cursor.close();
			} else {
				cursor.close();
			}
		}
		return isTheme;
	}

	public boolean deleteSkin(String skinName) {
		try {
			// Removes every row with this name and reports true only when at least one row was
			// deleted.
			int result = db.delete("skin", "name=?", new String[] { String.valueOf(skinName) });
			if (result > 0)
				return true;
			else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Counts all rows in the table; a failed query gives 0.
	 */
	public int getSkinCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("skin", null, null);
		} catch (Exception e) {
		}
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns true only when a row named night_mode exists and its version is not 10. A missing
	 * row, a null cursor or a failed query all give false, which lets rebuildDatabase skip the
	 * rebuild once its flag is set.
	 */
	public boolean needsUpgrade() {
		boolean needsUpgrade = false;
		Cursor cursor = null;

		try {
			cursor = db.query("skin", "name = 'night_mode'");
		} catch (Exception e) {
			return false;
		}
		if (cursor == null)
			return false;
		if (cursor.moveToFirst()) {
			int version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
			if (version != 10)
				needsUpgrade = true;
		}
		cursor.close();
		return needsUpgrade;
	}

	/**
	 * Lists type-4 names in skin_index order and returns null, not an empty list, when there are
	 * no rows or the query fails.
	 */
	public List<String> getStyleSkinNames() {
		List<String> list = null;
		Cursor cursor = null;
		try {
			cursor = querySkinsByType(4);
			if (cursor != null) {
				int index = cursor.getColumnIndexOrThrow("name");
				while (cursor.moveToNext()) {
					String s = cursor.getString(index);
					if (list == null)
						list = new ArrayList<String>();
					list.add(s);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;

	}

	/**
	 * Same as getStyleSkinNames but for type 5; the result is null when nothing matches.
	 */
	public List<String> getThemeSkinNames() {
		List<String> list = null;
		Cursor cursor = null;
		try {
			cursor = querySkinsByType(5);
			if (cursor != null) {
				int index = cursor.getColumnIndexOrThrow("name");
				while (cursor.moveToNext()) {
					String s = cursor.getString(index);
					if (list == null)
						list = new ArrayList<String>();
					list.add(s);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
}
