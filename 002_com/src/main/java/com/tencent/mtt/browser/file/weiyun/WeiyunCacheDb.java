/*
 * Persists three local tables in the account database: cached cloud file entries, file categories
 * and upload tasks, and converts rows to and from FileInfo, FileTypeInfo and UploadItem. A caller
 * must first run createUploadTable or recreateTables; these set the shared dbHelper, and every
 * read or write method checks it and does nothing, or returns an empty or zero result, while it is
 * null. Writes catch and discard their exceptions, so a failed statement leaves the tables
 * unchanged without notice. Single-column lookups build quoted WHERE clauses, with text values
 * passed through escapeSql first.
 */
package com.tencent.mtt.browser.file.weiyun;

import MTT.FileInfo;
import MTT.FileTypeInfo;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.AccountDatabase;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 微云数据cache存储类，保存云端信息cache到本地
 */
public class WeiyunCacheDb {
	/**
	 * SQL for the file cache table, keyed by FILE_ID; TYPE holds the category id each row was
	 * saved under, which later delete and page queries filter on.
	 */
	private String cacheTableSql;
	private String categoryTableSql;
	public String uploadTableSql;
	private String dropCacheSql = "DROP TABLE weiyun_cache;";
	/**
	 * Set only after the create statements succeed, and cleared by clearDbHelper; it is the null
	 * check every other method starts with.
	 */
	private DBHelper dbHelper;

	public WeiyunCacheDb() {
		buildSqlStatements();
	}

	public void buildSqlStatements() {
		cacheTableSql = "CREATE TABLE IF NOT EXISTS " + "weiyun_cache_5_0" + " ( "
				+ "FILE_ID" + " TEXT PRIMARY KEY, "
				+ "TYPE" + " TEXT, "
				+ "NAME" + " TEXT, "
				+ "CREATE_TIME" + " INTEGER DEFAULT 0, "
				+ "SIZE" + " BIGINTEGER, "
				+ "URL" + " TEXT, "
				+ "THUMB_URL" + " TEXT, "
				+ "THUMB_PRIVIEW" + " TEXT, "
				+ "EXT1" + " TEXT, "
				+ "EXT2" + " TEXT);";

		categoryTableSql = "CREATE TABLE IF NOT EXISTS " + "weiyun_category" + " ( "
				+ "TYPE_ID" + " TEXT PRIMARY KEY, "
				+ "TYPE_NAME" + " TEXT, "
				+ "TOTAL" + " INTEGER DEFAULT 0, "
				+ "SHOW_TYPE" + " SMALLINT DEFAULT 0, "
				+ "ICON_URL" + " TEXT, "
				+ "EXTENSIONS" + " TEXT);";

		uploadTableSql = "CREATE TABLE IF NOT EXISTS " + "uploadfileitem" + " ( "
				+ "ID" + " INTEGER PRIMARY KEY autoincrement, "
				+ "FILE_PATH" + " TEXT, "
				+ "FILE_NAME" + " TEXT, "
				+ "FILE_SIZE" + " INTEGER, "
				+ "UPLOAD_SIZE" + " INTEGER, "
				+ "CREATE_TIME" + " INTEGER, "
				+ "UPLOAD_URL" + " TEXT, "
				+ "HEAD_FEATURE_NAME" + " TEXT, "
				+ "HEAD_FEATURE" + " TEXT, "
				+ "UPLOAD_KEY" + " BLOB, "
				+ "C_KEY" + " BLOB, "
				+ "FILE_TYPE_ID" + " INTEGER, "
				+ "UPLOAD_STATE" + " INTEGER);";
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubling each quote keeps the value inside the literal, so it's becomes it''s in the
		// built WHERE clause; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	public void createUploadTable() {
		DBHelper db = AccountDatabase.getInstance();
		try {
			db.execSQL(uploadTableSql);
			// Assigned after execSQL returns, so a failed create leaves dbHelper at its earlier
			// value.
			this.dbHelper = db;
		}
		catch (Exception e) {
		}
	}

	public ContentValues buildCacheValues(FileInfo info, String typeId) {
		ContentValues values = new ContentValues();
		values.put("FILE_ID", info.fileId);
		values.put("TYPE", typeId);
		values.put("NAME", info.name);
		values.put("CREATE_TIME", info.createTime);
		values.put("SIZE", info.size);
		values.put("URL", info.url);
		// EXT1 and EXT2 are always written as empty strings, so an update also blanks any earlier
		// content in them.
		values.put("THUMB_PRIVIEW", info.thumbPreview);
		values.put("THUMB_URL", info.thumbUrl);
		values.put("EXT1", "");
		values.put("EXT2", "");
		return values;
	}

	/**
	 * The column-to-field pairing here must match cursorToUploadItem exactly, since the column
	 * names do not follow the fields, for example modifyTime goes to CREATE_TIME and md5 to
	 * UPLOAD_KEY.
	 */
	public ContentValues buildUploadValues(UploadItem item) {
		ContentValues values = new ContentValues();
		values.put("ID", item.id);
		values.put("FILE_PATH", item.filePath);
		values.put("FILE_NAME", item.fileName);
		values.put("FILE_SIZE", item.fileSize);
		values.put("UPLOAD_SIZE", item.uploadedSize);
		values.put("CREATE_TIME", item.modifyTime);
		values.put("UPLOAD_URL", item.remoteDir);
		values.put("HEAD_FEATURE_NAME", item.checksum);
		values.put("HEAD_FEATURE", item.uploadUrl);
		values.put("UPLOAD_KEY", item.md5);
		values.put("C_KEY", item.sha1);
		values.put("FILE_TYPE_ID", item.remotePath);
		values.put("UPLOAD_STATE", item.uploadState);
		return values;
	}

	public ContentValues buildCategoryValues(FileTypeInfo info) {
		ContentValues values = new ContentValues();
		values.put("TYPE_ID", info.typeId);
		values.put("TYPE_NAME", info.typeName);
		values.put("TOTAL", info.total);
		values.put("SHOW_TYPE", info.showType);
		// ICON_URL and EXTENSIONS are set only when extensions has entries; otherwise an update
		// leaves both columns of the existing row as they were.
		if (info.extensions != null && !info.extensions.isEmpty()) {
			values.put("ICON_URL", info.iconUrl);
			StringBuilder sb = new StringBuilder();
			for (String ext : info.extensions) {
				sb.append(ext).append(",");
			}
			// Drops the trailing comma, so ["jpg","png"] is stored as "jpg,png", the form that
			// cursorToFileType splits back apart.
			sb.deleteCharAt(sb.length() - 1);
			values.put("EXTENSIONS", sb.toString());
		}
		return values;
	}

	public FileInfo cursorToFileInfo(Cursor cursor) {
		FileInfo fileInfo = new FileInfo();
		// A null cursor yields an empty FileInfo rather than null; the TYPE column is not read
		// back.
		if (cursor != null) {
			fileInfo.fileId = cursor.getString(cursor.getColumnIndex("FILE_ID"));
			fileInfo.createTime = cursor.getInt(cursor.getColumnIndex("CREATE_TIME"));
			fileInfo.name = cursor.getString(cursor.getColumnIndex("NAME"));
			fileInfo.size = cursor.getLong(cursor.getColumnIndex("SIZE"));
			fileInfo.url = cursor.getString(cursor.getColumnIndex("URL"));
			fileInfo.thumbUrl = cursor.getString(cursor.getColumnIndex("THUMB_URL"));
			fileInfo.thumbPreview = cursor.getString(cursor.getColumnIndex("THUMB_PRIVIEW"));
		}
		return fileInfo;
	}

	public FileTypeInfo cursorToFileType(Cursor cursor) {
		FileTypeInfo info = new FileTypeInfo();
		info.typeId = cursor.getString(cursor.getColumnIndex("TYPE_ID"));
		info.typeName = cursor.getString(cursor.getColumnIndex("TYPE_NAME"));
		info.total = cursor.getInt(cursor.getColumnIndex("TOTAL"));
		info.showType = cursor.getShort(cursor.getColumnIndex("SHOW_TYPE"));
		info.iconUrl = cursor.getString(cursor.getColumnIndex("ICON_URL"));
		String ext = cursor.getString(cursor.getColumnIndex("EXTENSIONS"));
		// A null EXTENSIONS column leaves extensions as the new object holds it; "jpg,png" becomes
		// a two-entry list.
		if (ext != null) {
			String[] arr = ext.split(",");
			info.extensions = new ArrayList<String>();
			for (String str : arr)
				info.extensions.add(str);
		}
		return info;
	}

	public UploadItem cursorToUploadItem(Cursor cursor) {
		UploadItem item = new UploadItem();
		if (cursor != null) {
			// getColumnIndexOrThrow makes a missing column throw here, while the cache and
			// category readers use getColumnIndex.
			item.id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
			item.filePath = cursor.getString(cursor.getColumnIndexOrThrow("FILE_PATH"));
			item.fileName = cursor.getString(cursor.getColumnIndexOrThrow("FILE_NAME"));
			item.fileSize = cursor.getInt(cursor.getColumnIndexOrThrow("FILE_SIZE"));
			item.uploadedSize = cursor.getInt(cursor.getColumnIndexOrThrow("UPLOAD_SIZE"));
			item.modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow("CREATE_TIME"));
			item.remoteDir = cursor.getString(cursor.getColumnIndexOrThrow("UPLOAD_URL"));
			item.checksum = cursor.getString(cursor.getColumnIndexOrThrow("HEAD_FEATURE_NAME"));
			item.uploadUrl = cursor.getString(cursor.getColumnIndexOrThrow("HEAD_FEATURE"));
			item.md5 = cursor.getBlob(cursor.getColumnIndexOrThrow("UPLOAD_KEY"));
			item.sha1 = cursor.getBlob(cursor.getColumnIndexOrThrow("C_KEY"));
			item.remotePath = cursor.getString(cursor.getColumnIndexOrThrow("FILE_TYPE_ID"));
			item.uploadState = cursor.getInt(cursor.getColumnIndexOrThrow("UPLOAD_STATE"));
		}
		return item;
	}

	public void recreateTables() {
		DBHelper db = AccountDatabase.getInstance();
		try {
			// Drops the table named weiyun_cache when it exists, then creates the category, cache
			// and upload tables if they are absent.
			if (db.exist("weiyun_cache")) {
				db.execSQL(dropCacheSql);
			}
			db.execSQL(categoryTableSql);
			db.execSQL(cacheTableSql);
			db.execSQL(uploadTableSql);
			this.dbHelper = db;
		}
		catch (Exception e) {
		}
	}

	public void saveCacheList(ArrayList<FileInfo> list, String typeId, int offset) {
		if (dbHelper != null && list != null) {
			try {
				dbHelper.beginTransaction();
				// Offset 0 marks a first page: the category's old rows are deleted inside the same
				// transaction before the new ones are written, so the page replaces the category's
				// cache.
				if (offset == 0) {
					deleteCacheByType(typeId);
				}
				// saveCacheItem and deleteCacheByType catch their own exceptions, so a failing row
				// does not reach the catch below and the transaction still reaches endTransaction.
				for (FileInfo info : list) {
					saveCacheItem(info, typeId);
				}
				dbHelper.endTransaction();
			}
			catch (Exception e) {
				// Reached when beginTransaction or endTransaction throws; it calls
				// endTransactionOnly instead.
				dbHelper.endTransactionOnly();
			}
		}
	}

	/**
	 * Works as an upsert: a query on FILE_ID decides between update and insert. A failed query
	 * counts as not found and leads to an insert.
	 */
	public void saveCacheItem(FileInfo info, String typeId) {
		if (dbHelper != null && info != null) {
			boolean exist = false;
			Cursor cursor = null;
			String where = "FILE_ID" + "='" + escapeSql(info.fileId) + "'";
			try {
				cursor = dbHelper.query("weiyun_cache_5_0", where);
				if (cursor != null && cursor.moveToFirst()) {
					exist = true;
				}
			}
			catch (Exception e) {
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			try {
				if (exist) {
					dbHelper.update("weiyun_cache_5_0", buildCacheValues(info, typeId), where);
				}
				else {
					dbHelper.insert("weiyun_cache_5_0", buildCacheValues(info, typeId));
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Upsert keyed on TYPE_ID, following the same query-then-write steps as saveCacheItem.
	 */
	public void saveCategory(FileTypeInfo info) {
		if (dbHelper != null && info != null) {
			boolean exist = false;
			Cursor cursor = null;
			String where = "TYPE_ID" + "='" + escapeSql(info.typeId) + "'";
			try {
				cursor = dbHelper.query("weiyun_category", where);
				if (cursor != null && cursor.moveToFirst()) {
					exist = true;
				}
			}
			catch (Exception e) {
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			try {
				if (exist) {
					dbHelper.update("weiyun_category", buildCategoryValues(info), where);
				}
				else {
					dbHelper.insert("weiyun_category", buildCategoryValues(info));
				}
			}
			catch (Exception e) {
			}
		}
	}

	public void deleteCacheByType(String typeId) {
		if (dbHelper != null) {
			String where = "TYPE" + "='" + escapeSql(typeId) + "'";
			try {
				dbHelper.delete("weiyun_cache_5_0", where);
			}
			catch (Exception e) {
			}
		}
	}

	public void insertUploadItem(UploadItem item) {
		if (dbHelper != null) {
			try {
				dbHelper.insert("uploadfileitem", buildUploadValues(item));
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Only updates: when no category row has this TYPE_ID, nothing is written.
	 */
	public void updateCategoryTotal(String typeId, int total) {
		if (dbHelper != null && typeId != null) {
			String where = "TYPE_ID" + "='" + escapeSql(typeId) + "'";
			ContentValues values = new ContentValues();
			values.put("TYPE_ID", typeId);
			values.put("TOTAL", total);
			try {
				dbHelper.update("weiyun_category", values, where);
			}
			catch (Exception e) {
			}
		}
	}

	public void updateUploadItem(UploadItem item) {
		if (dbHelper != null && item != null) {
			String where = "ID" + "='" + item.id + "'";
			try {
				dbHelper.update("uploadfileitem", buildUploadValues(item), where);
			}
			catch (Exception e) {
			}
		}
	}

	public void deleteUploadItem(UploadItem item) {
		if (dbHelper != null && item != null) {
			// Matches by file path instead of ID, so every upload row with the same path is
			// deleted.
			String path = item.filePath.replaceAll("'", "''");
			StringBuffer where = new StringBuffer();
			where.append("FILE_PATH");
			where.append("='");
			where.append(path);
			where.append("'");
			try {
				dbHelper.delete("uploadfileitem", where.toString());
			}
			catch (Exception e) {
			}
		}
	}

	public ArrayList<UploadItem> loadUploadItems() {
		Cursor cursor = null;
		ArrayList<UploadItem> uploadItems = new ArrayList<UploadItem>();
		if (dbHelper != null) {
			try {
				// Newest first by CREATE_TIME, which holds the item's modifyTime.
				cursor = dbHelper.query("uploadfileitem", null, "CREATE_TIME" + " DESC");
				uploadItems.clear();
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						UploadItem item = cursorToUploadItem(cursor);
						// The chunk size is not a column, so each loaded item takes the current
						// value from WeiyunUploadQueue.
						item.defaultChunkSize = WeiyunUploadQueue.getChunkSize();
						uploadItems.add(item);
					}
				}
			}
			catch (Exception e) {

			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return uploadItems;
	}

	public int getNextUploadId() {
		int maxId = 0;
		Cursor cursor = null;
		if (dbHelper != null) {
			try {
				// Walks the IDs in ascending order, moving maxId to id+1 while each id is at most
				// maxId+1, and stops at the first larger jump. For IDs 1,2,5: 1 gives 2, 2 gives
				// 3, 5 is above 4 so it stops, and the result is 3. An empty table gives 0.
				cursor = dbHelper.query("uploadfileitem", null, "ID" + " ASC");
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						int id = cursor.getInt(cursor.getColumnIndexOrThrow("ID"));
						if (id <= maxId + 1) {
							maxId = id + 1;
						}
						else {
							break;
						}
					}
				}
			}
			catch (Exception e) {
			}
			finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return maxId;
	}

	public LinkedList<FileInfo> queryCacheItems(String typeId, int offset, int pageSize) {
		LinkedList<FileInfo> list = new LinkedList<FileInfo>();
		if (dbHelper != null) {
			Cursor cursor = null;
			String where = "TYPE" + " = '" + escapeSql(typeId) + "'";
			try {
				cursor = dbHelper.query("weiyun_cache_5_0", where, "CREATE_TIME" + " DESC");
				// Rows are ordered newest first; moveToPosition fails when offset is at or past
				// the row count, which returns an empty list. Offset 50 with pageSize 50 returns
				// rows 50 to 99, or fewer at the end.
				if (cursor != null && cursor.moveToPosition(offset)) {
					list.add(cursorToFileInfo(cursor));
					int loadedCount = 1;
					while (loadedCount < pageSize && cursor.moveToNext()) {
						list.add(cursorToFileInfo(cursor));
						loadedCount++;
					}
				}
			}
			catch (Exception e) {
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return list;
	}

	public int getCategoryTotal(String typeId) {
		int result = 0;
		if (dbHelper != null) {
			Cursor cursor = null;
			try {
				String where = "TYPE_ID" + " = '" + escapeSql(typeId) + "'";
				cursor = dbHelper.query("weiyun_category", where);
				if (cursor != null && cursor.moveToFirst()) {
					// Returns 0 when the category has no row, the query fails or there is no
					// dbHelper.
					result = cursor.getInt(cursor.getColumnIndex("TOTAL"));
				}
			}
			catch (Exception e) {
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}
	
	public void clearCategories() {
		if (dbHelper != null) {
			try {
				dbHelper.clearTable("weiyun_category");
			}
			catch (Exception e) {
			}
		}
	}

	public LinkedList<FileTypeInfo> loadCategories() {
		Cursor cursor = null;
		LinkedList<FileTypeInfo> types = new LinkedList<FileTypeInfo>();
		if (dbHelper != null) {
			try {
				cursor = dbHelper.query("weiyun_category", null);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						FileTypeInfo fileTypeInfo = cursorToFileType(cursor);
						types.add(fileTypeInfo);
					}
				}
			}
			catch (Exception e) {

			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return types;
	}
	
	public void clearDbHelper() {
		// After this, every method is a no-op until a create method sets dbHelper again.
		dbHelper = null;
	}
}
