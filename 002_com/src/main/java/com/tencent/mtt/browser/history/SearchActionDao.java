/*
 * Records sync actions for search history in the search_action table of AccountDatabase and turns
 * them into SyncItemU objects. loadAll reads rows oldest first, and mergeItem collapses repeated
 * actions on the same client id. applyResults deletes the rows named by the given results, inside
 * one transaction when none is open. Inserts, deletes and clearAll return -1 without a logged-in
 * account, and database exceptions become -1, null or an empty list. Client id -999 marks a
 * separate row: inserted with action -999 it first clears the table, loadAll skips it, and
 * hasClearMarker looks it up.
 */
package com.tencent.mtt.browser.history;

import MTT.ActionResultU;
import MTT.SearchHisItemU;
import MTT.SyncDataU;
import MTT.SyncItemU;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchActionDao {
	// 只负责简单的增删改查
	
	public static SyncItemU fromCursor(Cursor cursor) {
		// Fills SyncItemU with the row's client_id and action, and SyncDataU with a set to 1; url
		// and timestamp in seconds are attached only when the history manager finds the id.
		// Example: timestamp 1500 ms becomes 1.
		if (cursor == null) {
			return null;
		}
		String clientID = cursor.getString(cursor
				.getColumnIndex("client_id"));
		int action = cursor.getInt(cursor.
				 getColumnIndex("action"));
		
		SyncItemU itemU = new SyncItemU();
		itemU.b = clientID;
		itemU.e = action;
		
		SyncDataU dataU = new SyncDataU();
		dataU.a = 1;
		
		//find history
		HistoryItem item = BrowserEngine.getInstance().getSearchManager().getHistoryManager().getSearchById(clientID);
		if (item != null) {
			SearchHisItemU hisItemU = new SearchHisItemU();
			hisItemU.a = item.url;
			hisItemU.b = item.timestamp / 1000;
			dataU.c = hisItemU;
			
			// 将extra复制给itemU
			itemU.a = item.extra;
		}
		itemU.c = dataU;
		return itemU;
	}
	
	// 删除插入记录
	public int deleteAction(int clientID) {
		if (!BrowserEngine.getInstance().getAccountManager().isLoggedIn()) {
			return -1;
		}
		
		try {
			// The numeric id is embedded as a quoted literal in the clause.
			String whereClause = 
					"client_id='" + clientID + "'";
			return AccountDatabase.getInstance().delete("search_action", whereClause);
		} catch (Exception ignore) {
			
		}
		return -1;
	}
	
	/**
	 * 
	 * @param clientID 搜索记录的ID
	 */
	public int insertAction(int clientID, int action) {
		// Negative ids are rejected except -999; queryAction also rejects 0.
		if (clientID < 0 && clientID != -999) {
			return -1;
		}
		if (!BrowserEngine.getInstance().getAccountManager().isLoggedIn()) {
			return -1;
		}
		
		// Clearing happens before the marker row itself is inserted, so the marker stays in the
		// table.
		if (clientID == -999 && action == -999) {
			// 清空所有记录
			clearAll();
		} 
		
		ContentValues values = new ContentValues();
		values.put("client_id", clientID);
		values.put("action", action);
		values.put("operate_time", System.currentTimeMillis());
		try {
			return AccountDatabase.getInstance().insert("search_action", values);
		} catch (Exception ignore) { 
			
		}
		return -1;
	}
	
	public void ensureTable() {
		try {
			DBHelper dbHelper = AccountDatabase.getInstance();
			if (!dbHelper.exist("search_action")) {
				dbHelper.execSQL(SearchDb.SearchTables.SearchActionTable.getCreateSql());
			}
		} catch (Exception e) {
			
		}
	}
	
	public void applyResults(ArrayList<ActionResultU> results) {
		if (results == null || results.size() <= 0) {
			return;
		}
		// needEnd is true only if this call opened the transaction, so an outer transaction is
		// left to the caller to end.
		boolean needEnd = beginTransactionIfNeeded();
		try {
			for (ActionResultU result : results) {
				if (result == null) {
					continue;
				}
				// An unparsable localId becomes -1 and is passed to deleteAction as is.
				deleteAction(StringUtils.parseInt(result.localId, -1));
			}
		} catch (Exception ignore) {
			
		}
		
		if (needEnd) {
			endTransaction();
		}
	}
	
	public void mergeItem(ArrayList<SyncItemU> list, SyncItemU itemU) {
		if (list == null || itemU == null) {
			return;
		}
		
		// action is read before the loop because the loop may rewrite itemU.e.
		int action = itemU.e;
		
		// 1、根据clientID删除原列表中的数据（同一条记录多次操作只保留最新的即可）
		Iterator<SyncItemU> iterator = list.iterator();
		while (iterator != null && iterator.hasNext()) {
			
			SyncItemU item = iterator.next();
			if (item == null) {
				continue;
			}
			if (!TextUtils.isEmpty(item.b) && item.b.equalsIgnoreCase(itemU.b)) {
				
				// When the new action is 2 and a queued one was 0, the merged item keeps 0.
				// Example: actions 0 then 2 for id "7" leave one item with action 0.
				if (action == 2 && item.e == 0) {
					itemU.e = 0;
				} 
				iterator.remove();
			}
		}
		
		// Action 1 with an empty extra is not queued: its row is deleted, and a local search
		// already marked deleted goes through deleteSearch. Every other item is appended.
		if (action == 1 && TextUtils.isEmpty(itemU.a)) {
			int clientID = StringUtils.parseInt(itemU.b, -1);
			if (clientID != -1) {
				deleteAction(clientID);
				// delete from local
				HistoryManager manager = BrowserEngine.getInstance().getSearchManager().getHistoryManager();
				SyncWordItem wordItem = manager.getSearchById(itemU.b);
				if (wordItem != null && wordItem.deleted) {
					// 真实删除
					manager.deleteSearch(wordItem);
				}
			}
		} else {
			list.add(itemU);
		}
	}
	
	public int clearAll() {
		if (!BrowserEngine.getInstance().getAccountManager().isLoggedIn()) {
			return -1;
		}
		
		try {
			AccountDatabase.getInstance().clearTable("search_action");
			return 0;
		} catch (Exception ignore) {
			return -1;
		}
		
	}
	
	/**
	 * return null if no record found
	 */
	public SyncItemU queryAction(int clientID) {
		// Returns null for 0 and negative ids, except -999.
		if (clientID <= 0 && clientID != -999) {
			return null;
		}
		
		Cursor cursor = null;
		try {
			String whereClause = 
					"client_id='" + clientID + "'";
			
			cursor = AccountDatabase.getInstance().query("search_action" , whereClause);
			// Only the first matching row is read.
			if (cursor != null && cursor.moveToFirst()) {
				return fromCursor(cursor);
			}
		} catch (Exception ignore) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * 按操作时间读取所有Action操作并整理合并
	 */
	public ArrayList<SyncItemU> loadAll() {
		Cursor cursor = null;
		ArrayList<SyncItemU> results = new ArrayList<SyncItemU>();
		try {
			// Ascending operate_time lets later actions replace earlier ones in mergeItem.
			cursor = AccountDatabase.getInstance().query("search_action" 
					, "client_id<>'-999'"
					, "operate_time ASC");
			if (cursor != null && cursor.moveToFirst()) {
				int count = cursor.getCount();
				for (int i = 0; i < count; i++) {
					cursor.moveToPosition(i);
					SyncItemU actionItem = fromCursor(cursor);
					if (actionItem != null) {
						mergeItem(results, actionItem);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}
	
	public boolean hasClearMarker() {
		return queryAction(-999) != null;
	}
	
	/**
	 * Returns true only when it began a new transaction; gives false if one was already open or an
	 * exception occurred.
	 */
	public boolean beginTransactionIfNeeded() {
		try {
			SQLiteDatabase database = AccountDatabase.getInstance().getSQLiteDatabase();
			if (!database.inTransaction()) {
				database.beginTransaction();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Marks an open transaction successful and then ends it; endTransaction runs in finally even
	 * if marking fails, and its own exceptions are swallowed.
	 */
	public void endTransaction() {
		SQLiteDatabase database = null;
		try {
			database = AccountDatabase.getInstance().getSQLiteDatabase();
			if (database.inTransaction()) {
				database.setTransactionSuccessful();
			}
		} catch (Exception ignore) {
			
		} finally {
			try {
				database.endTransaction();
			} catch (Exception ignore) {
				
			}
		}
	}
}
