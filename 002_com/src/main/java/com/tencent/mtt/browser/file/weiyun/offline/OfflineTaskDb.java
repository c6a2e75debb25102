/*
 * Stores offline download types and tasks in two tables of the account database: one row per type
 * with its task count, and one row per task with its type, name, state and byte counts. Values go
 * into where clauses as quoted literals after escapeSql, and database exceptions are swallowed, so
 * reads fall back to 0, null or an empty list and failed writes change nothing. Cursors are closed
 * by the method that opens them, except that queryTasks hands a non-null cursor to its caller to
 * close.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import MTT.OfflineTask;
import MTT.OfflineTypeInfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;
import java.util.List;

public class OfflineTaskDb {
	private static class CategoryTableSchema {
		public final static String createSql = new StringBuilder( 128 )
		.append( "CREATE TABLE IF NOT EXISTS " ).append( "weiyun_offline_cat" ).append( " ( " )
		.append( "TYPE_ID" ).append( " TEXT PRIMARY KEY, " )
		.append( "TYPE_NAME" ).append( " TEXT, " )
		.append( "TASK_NUM" ).append( " INTEGER DEFAULT 0, " )
		.append( "EXT1" ).append( " TEXT, " )
		.append( "EXT2" ).append( " TEXT);" )
		.toString( );		
	}
	
	private static class TaskTableSchema {
		/**
		 * EXT1 holds the "total;received" byte counts as text, written by saveTasks and
		 * saveTaskTimes and parsed back in readTask.
		 */
		public final static String createSql = new StringBuilder( 128 )
		.append( "CREATE TABLE IF NOT EXISTS " ).append( "weiyun_offline_5_0" ).append( " ( " )
		.append( "TASK_ID" ).append( " TEXT PRIMARY KEY, " )
		.append( "TYPE_ID" ).append( " TEXT, " )
		.append( "NAME" ).append( " TEXT, " )
		.append( "TASK_STATE" ).append( " INTEGER DEFAULT 0, " )
		.append( "EXT1" ).append( " TEXT, " )
		.append( "EXT2" ).append( " TEXT);" )
		.toString( );
	}
	
	private DBHelper dbHelper = null;
	
	public final static OfflineTaskDb instance = new OfflineTaskDb( );
	
	/**
	 * Tables are created when the instance is built and again after every user switch.
	 */
	OfflineTaskDb( ) {
		init( );
		BrowserEngine.getInstance( ).getAccountManager( ).addUserSwitchListener( userSwitchListener );
	}
	
	/**
	 * Re-fetches the helper from AccountDatabase before creating tables, so later queries use
	 * whatever instance it returns after a switch; creation errors are ignored.
	 */
	void init( ) {
		dbHelper = AccountDatabase.getInstance( );
		try {
			dbHelper.execSQL( CategoryTableSchema.createSql );
			dbHelper.execSQL( TaskTableSchema.createSql );			
		} catch( Exception e ) {}
	}
	
	AccountObserver userSwitchListener = new AccountObserver( ) {
		@Override
		public void onUserSwitch(String previousUin, String currentUin) {
			init( );
		}
	};
	
	/** 转义 SQL 字符串常量中的单引号 */
	private static String escapeSql( String value ) {
		// Doubles each single quote so the value can sit inside a quoted literal, e.g. it's
		// becomes it''s; null stays null.
		return value == null ? null : value.replace( "'", "''" );
	}
	
	/** 保存请求返回的所有离线类型信息 */
	public void saveTypeInfos( List<OfflineTypeInfo> typeInfos ) {
		try {
			dbHelper.beginTransaction( );
			// A null list leaves the type table untouched; a non-null list, even an empty one,
			// replaces all rows with the given types.
			if( typeInfos != null ) {
				dbHelper.clearTable( "weiyun_offline_cat" );
				for( OfflineTypeInfo info : typeInfos ) {
					ContentValues cv = new ContentValues();
					cv.put( "TYPE_ID", info.typeId );
					cv.put( "TYPE_NAME", info.typeName );
					cv.put( "TASK_NUM", info.taskNum );
					cv.put( "EXT1", "" );
					cv.put( "EXT2", "" );
					dbHelper.insert( "weiyun_offline_cat", cv );
				}
			}
			dbHelper.endTransaction( );
		} catch( Exception e ) {
			dbHelper.endTransactionOnly( );
		}
	}
	
	/** 查看离线下载任务总数 */
	public int getTotalTaskNum( ) {
		int count = 0;
		Cursor cursor = null;
		try {
			// An empty clause selects every type row and their TASK_NUM values are summed; rows of
			// 3 and 5 give 8, and no rows give 0.
			String selectClause = "";
			cursor = dbHelper.query( "weiyun_offline_cat", selectClause );
			if( cursor != null && cursor.moveToFirst( ) ) {
				int n = cursor.getColumnIndex( "TASK_NUM" );
				do {
					count += cursor.getInt( n );
				} while( cursor.moveToNext( ) );
			}		
		} catch( Exception e ) {}
		finally {
			if( cursor != null ) {
				cursor.close( );
			}
		}
		return count;
	}
	
	/* 保存一页离线数据到 DB */
	public void saveTasks( List<OfflineTask> tasks, String typeId, int offset ) {
		try {
			dbHelper.beginTransaction( );
			if( tasks != null ) {
				// A first page (offset 0) deletes every stored task of the type before writing, so
				// tasks missing from it disappear; later pages only add or update rows by task id.
				if( 0 == offset ) {
					String whereClause = "TYPE_ID='" + escapeSql( typeId ) + "'";
					dbHelper.delete( "weiyun_offline_5_0", whereClause );
				}
				for( OfflineTask t : tasks ) {
					OfflineTaskInfo task = new OfflineTaskInfo( t, typeId );					
					ContentValues cv = new ContentValues();
					cv.put( "TASK_ID", task.taskId );
					cv.put( "TYPE_ID", task.typeId );
					cv.put( "NAME", task.name );
					cv.put( "TASK_STATE", task.state );
					// Example: totalBytes 1000 and receivedBytes 400 are stored as "1000;400".
					cv.put( "EXT1", Long.toString( task.totalBytes ) + ";" + Long.toString( task.receivedBytes ) );
					cv.put( "EXT2", "" );
					String whereClause = "TASK_ID='" + escapeSql( t.taskId ) + "'";
					upsert( "weiyun_offline_5_0", whereClause, cv );
				}
			}
			dbHelper.endTransaction( );
		} catch( Exception e ) {
			dbHelper.endTransactionOnly( );
		}
	}
	
	private void upsert( String table, String whereClause, ContentValues values ) {
		// Updates when a row matches the clause and inserts otherwise; a failed lookup counts as
		// no match, so it inserts.
		boolean exists = false;
		Cursor cursor = null;
		try {
			cursor = dbHelper.query( table, whereClause );
			exists = cursor != null && cursor.moveToFirst( );
		} catch( Exception e ) {}
		finally {
			if( cursor != null ) {
				cursor.close( );
			}
		}
		try {
			if( exists ) {
				dbHelper.update( table, values, whereClause );
			} else {
				dbHelper.insert( table, values );
			}
		} catch( Exception e ) {}
	}
	
	public int getTaskNumByType( String typeId ) {
		int count = 0;
		Cursor cursor = null;
		try {
			String whereClause = "TYPE_ID = '" + escapeSql( typeId ) + "'";
			cursor = dbHelper.query( "weiyun_offline_cat", whereClause );
			// A type without a row counts as 0.
			if( cursor != null && cursor.moveToFirst( ) ) {
				int num = cursor.getColumnIndex( "TASK_NUM" );
				count = cursor.getInt( num );
			}
		} catch( Exception e ) {}
		finally {
			if( cursor != null ) {
				cursor.close( );
			}
		}
		return count;
	}
	
	OfflineTaskInfo readTask( Cursor cursor ) {
		OfflineTaskInfo task = new OfflineTaskInfo( );
		
		task.taskId = cursor.getString( cursor.getColumnIndex( "TASK_ID" ) );
		task.name = cursor.getString( cursor.getColumnIndex( "NAME" ) );
		task.state = cursor.getInt( cursor.getColumnIndex( "TASK_STATE" ) );
		task.typeId = cursor.getString( cursor.getColumnIndex( "TYPE_ID" ) );
		
		// Both parts must be present: "1000;400" sets both fields, while "1000;" splits to one
		// element because trailing empty strings are dropped, so both stay at the -1 default. An
		// unparsable part leaves only that field at -1.
		String sizeString = cursor.getString( cursor.getColumnIndex( "EXT1" ) );
		if( !TextUtils.isEmpty( sizeString ) ) {
			String sizeStrings[] = sizeString.split( ";" );
			if( sizeStrings != null && sizeStrings.length >= 2 ) {
				try {
					if( !TextUtils.isEmpty( sizeStrings[0] ) ) {
						task.totalBytes = Long.parseLong( sizeStrings[0] );
					}
				} catch( NumberFormatException e ) {
					// do nothing
				}
				try {
					if( !TextUtils.isEmpty( sizeStrings[1] ) ) {					
						task.receivedBytes = Long.parseLong( sizeStrings[1] );
					}
				} catch( NumberFormatException e ) {
					// do nothing
				}
				task.clampTotalBytes( );
			}					
		}
		return task;
	}
	
	/**
	 * Builds the filter from whichever of typeId and state are set, with state 0 meaning any
	 * state; "other" and 2 give TYPE_ID = 'other' AND TASK_STATE = 2. With neither set nothing is
	 * queried; a returned cursor already sits on its first row, and an empty result is closed with
	 * null returned.
	 */
	Cursor queryTasks( String typeId, int state ) {
		Cursor c = null;
		StringBuilder selectClause = new StringBuilder( );

		if( !TextUtils.isEmpty( typeId ) ) {
			selectClause.append( "TYPE_ID" ).append( " = '" ).append( escapeSql( typeId ) ).append( "'" );
		}
		if( state != 0 ) {
			if( selectClause.length( ) > 0 ) {
				selectClause.append( " AND " );
			}
			selectClause.append( "TASK_STATE" ).append( " = " ).append( state );
		}
		
		if( selectClause.length( ) != 0 ) {
			try {
				c = dbHelper.query( "weiyun_offline_5_0", selectClause.toString( ) );
				if( c != null && c.moveToFirst( ) ) {
					return c;
				}
			} catch( Exception e ) {} 
			if( c != null ) {
				c.close( );
			}
		}
		return null;
	}
	
	List<OfflineTaskInfo> queryTaskList( String typeId, int state ) {
		Cursor c = queryTasks( typeId, state );		
		List<OfflineTaskInfo> list = null;
		// The cursor from queryTasks is already on its first row, so the do-while reads that row
		// before moving on; either branch returns a list, possibly empty, never null.
		if( c != null ) {
			list = new ArrayList<OfflineTaskInfo>( );
			do {
				list.add( readTask( c ) );
			} while( c.moveToNext( ) );
			c.close( );
		} else {
			list = new ArrayList<OfflineTaskInfo>( );
		}
		return list;
	}
	
	public int countTasksByTypeAndState( String typeId, int state ) {
		int count = 0;
		Cursor c = queryTasks( typeId, state );
		if( c != null ) {
			count = c.getCount( );
			c.close( );
		}
		return count;
	}
	
	/**
	 * State 0 counts tasks of the type in any state.
	 */
	public int countTasksByType( String typeId ) {
		return countTasksByTypeAndState( typeId, 0 );
	}
	
	public OfflineTaskInfo getTaskById( String taskId ) {
		OfflineTaskInfo task = null;
		Cursor cursor = null;
		try {
			String whereClause = "TASK_ID = '" + escapeSql( taskId ) + "'";
			cursor = dbHelper.query( "weiyun_offline_5_0", whereClause );
			if( cursor != null && cursor.moveToFirst( ) ) {
				task = readTask( cursor );
			}
		} catch( Exception e ) {}
		finally {
			if( cursor != null ) {
				cursor.close( );
			}
		}		
		return task;
	}
	
	public List<OfflineTaskInfo> getTasksByType( String typeId ) {
		return queryTaskList( typeId, 0 );
	}
	
	public OfflineTaskInfo[] getTasksByState( int state ) {
		// State 0 with no type builds no filter, so it yields an empty array rather than every
		// task.
		List<OfflineTaskInfo> list = queryTaskList( null, state );
		return list.toArray( new OfflineTaskInfo[list.size( )] );
	}
	
	public void deleteTask( String taskId ) {
		try {
			String whereClause = "TASK_ID='" + escapeSql( taskId ) + "'";
			dbHelper.delete( "weiyun_offline_5_0", whereClause );
		} catch( Exception e ) {}
	}
	
	/**
	 * Only updates an existing row; an unknown task id changes nothing.
	 */
	public void saveTaskTimes( String taskId, long totalBytes, long receivedBytes ) {
		try {
			String whereClause = "TASK_ID='" + escapeSql( taskId ) + "'";
			
			ContentValues cv = new ContentValues();
			cv.put( "TASK_ID", taskId );
			cv.put( "EXT1", Long.toString( totalBytes ) + ";" + Long.toString( receivedBytes ) );
			dbHelper.update( "weiyun_offline_5_0", cv, whereClause );
		} catch( Exception e ) {}
	}
	
	public void updateTaskState( String taskId, int state ) {
		try {
			String whereClause = "TASK_ID='" + escapeSql( taskId ) + "'";
			
			ContentValues cv = new ContentValues();
			cv.put( "TASK_ID", taskId );
			cv.put( "TASK_STATE", state );
			dbHelper.update( "weiyun_offline_5_0", cv, whereClause );
		} catch( Exception e ) {}
	}
	
	/**
	 * Upserts, so a type with no row gets a new one holding only its id and count.
	 */
	public void saveTaskNum( String typeId, int count ) {
		try {
			String whereClause = "TYPE_ID='" + escapeSql( typeId ) + "'";
			ContentValues cv = new ContentValues();
			cv.put( "TYPE_ID", typeId );
			cv.put( "TASK_NUM", count );
			upsert( "weiyun_offline_cat", whereClause, cv );
		} catch( Exception e ) {}
	}
}
