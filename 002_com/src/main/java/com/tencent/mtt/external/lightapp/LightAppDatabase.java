/*
 * Manages the "lightapp" table inside the shared main database through a lazily created singleton.
 * Each public method first calls ensureOpen, which creates the table from the index-aligned name
 * and type arrays if it is absent and then caches the helper. Update and delete refuse to run
 * without a where clause. save upserts by appid, and query goes through SQLiteQueryBuilder with an
 * identity projection map.
 */
package com.tencent.mtt.external.lightapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.database.SqlUtils;

import java.util.HashMap;
import java.util.Map;

public class LightAppDatabase {

	/**
	 * Stays null until ensureOpen succeeds and is shared by every method; null means the table is
	 * unavailable.
	 */
	private DBHelper dbHelper = null;
	
	private LightAppDatabase()
	{
		
	}
	/**
	 * dbHelper stays null if the existence check or table creation throws, so the next call
	 * retries and every method treats null as unavailable.
	 */
	private synchronized void ensureOpen(Context ctx)
	{
		if (dbHelper == null) {
			DBHelper helper = MainDatabase.getInstance(ctx);
			try {
				// The table is created only when absent, so an existing table is kept with
				// whatever columns it already has.
				if(!helper.exist("lightapp"))
				{
					createTable(helper);
				}
				dbHelper = helper;
			} catch(Exception e)
			{
				dbHelper = null;
			}
		}	
	}
	private void createTable(DBHelper dbHelper) throws Exception
	{
		String sql = SqlUtils.createTableSql("lightapp", getColumnNames(), getColumnTypes());
		dbHelper.execSQL(sql);
	}
	
	  /**
	   * Used as the projection map in query; with a null projection the builder selects every
	   * column listed here.
	   */
	  private static Map<String, String> COLUMN_MAP = new HashMap();
	  
	  static {
		  COLUMN_MAP.put("appid", "appid");
		  COLUMN_MAP.put("data", "data");
		  COLUMN_MAP.put("setting", "setting");
		  COLUMN_MAP.put("md5", "md5");
		  COLUMN_MAP.put("openurls", "openurls");
		  COLUMN_MAP.put("extend_int_1", "extend_int_1");
		  COLUMN_MAP.put("extend_int_2", "extend_int_2");
		  COLUMN_MAP.put("extend_text_1", "extend_text_1");
		  COLUMN_MAP.put("extend_text_2", "extend_text_2");
		  }
	
	
	  public static String[] getColumnNames()
		{
			// Index-aligned with getColumnTypes: for example, appid pairs with "INTEGER PRIMARY
			// KEY" and data with "BLOB".
			String s[] = {
				  "appid",
				  "data",
				  "setting",
				  "md5",
				  "openurls",
				  "extend_int_1",
				  "extend_int_2",
				  "extend_text_1",
				  "extend_text_2"
			};
			
			return s;
		}
		
		public static String[] getColumnTypes()
		{
			String s[] = {
			  "INTEGER PRIMARY KEY",
			  "BLOB",
			  "INTEGER DEFAULT 0",
			  "TEXT",
			  "TEXT",
			  "INTEGER DEFAULT 0",
			  "INTEGER DEFAULT 0",
			  "TEXT",
			  "TEXT"
			};
			
			return s;
		}
	  
	private static LightAppDatabase instance = null;
	
	public static LightAppDatabase getInstance(){
		// Creation happens under the class lock, so concurrent first calls share one instance.
		synchronized(LightAppDatabase.class){
			if(instance == null){
				instance = new LightAppDatabase();
			}
		}
		return instance;
	}
	
	public int update(ContentValues values, String where, String[] whereArgs, Context ctx) throws Exception
	{
		ensureOpen(ctx);
		// Requires a non-empty where clause and non-null arguments, so a call that would update
		// every row returns -1 instead.
		if(!TextUtils.isEmpty(where) && whereArgs != null && values != null && dbHelper != null)
		{
			return dbHelper.update("lightapp", values, where, whereArgs);
		}
		return -1;
	}
	
	public int delete(String where, String[] whereArgs, Context ctx) throws Exception
	{
		ensureOpen(ctx);
		// Same guard as update: an unfiltered delete returns -1.
		if(!TextUtils.isEmpty(where) && whereArgs != null && dbHelper != null)
		{
			return dbHelper.delete("lightapp", where, whereArgs);
		}
		return -1;
	}
	
	public Cursor query(String[] projects, String where, String[] whereArgs, String sortOrder, Context ctx)
	{
		Cursor cur = null;
		ensureOpen(ctx);
		if(dbHelper != null)
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("lightapp");
			qb.setProjectionMap(COLUMN_MAP);
			SQLiteOpenHelper db = null;
			try {
				// Exceptions from getOpenHelper are swallowed, and the cursor then stays null.
				db = dbHelper.getOpenHelper();
			} catch(Exception e)
			{
				
			}
			if(db != null)
				cur = qb.query(db.getReadableDatabase(), projects, where, whereArgs, null, null, sortOrder);
		}
		return cur;
	}
	
	// Inserts the row, or updates the existing row with the same appid
	public boolean save(ContentValues values, Context ctx)
	{
		boolean isOk = false;
		ensureOpen(ctx);
		if (values == null) return isOk;
		Cursor cur = null;
		if(dbHelper != null)
		{
			// getAsInteger returns null when appid is absent or not convertible; the method then
			// returns false without writing.
			Integer appIdVal = values.getAsInteger("appid");
			if (appIdVal == null)
			{
				return isOk;
			}
			
			try
			{				
				// For example, appid 42 becomes "42" and is bound to "appid=?".
				String appidStr = appIdVal + "";
				String[] whereArgs = new String[]{appidStr};
				cur= dbHelper.query("lightapp", new String[]{"appid"}, "appid=?" , whereArgs, null);				
				// With no matching row the values are inserted, and columns absent from values get
				// their defaults; otherwise only the columns present in values are overwritten.
				if(cur.getCount() == 0)
				{
					dbHelper.insert("lightapp", values);
				}else{
					dbHelper.update("lightapp", values, "appid=?", whereArgs);					
				}
				// Set once insert or update returns without throwing; their return values are not
				// checked.
				isOk = true;
			}catch(Exception e)
			{
			} finally {
				if (cur != null)
					cur.close();
			}
		}
		
		return isOk;
	}
}
