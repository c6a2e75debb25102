/*
 * Exposes offline task records through a content provider and supplies a client that reads and
 * writes them through the ContentResolver. The three URIs are registered in the static matcher as
 * codes 1 (query by id), 2 (query by state) and 3 (update state). query and update check the
 * caller's signature first, then pass the first selection argument to OfflineTaskDb and wrap any
 * results in a MatrixCursor. TaskClient builds the matching requests from the BrowserEngine
 * context, sending its key as the single selection argument.
 */
package com.tencent.mtt.browser.file.weiyun.offline;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.tencent.mtt.base.utils.CallerSignatureChecker;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class WeiyunOfflineContentProvider extends ContentProvider {
	public static class TaskClient {		
		/**
		 * Returns null when the engine has no context; getTask then returns null, countByState 0,
		 * and updateState does nothing.
		 */
		ContentResolver getResolver() {
			BrowserEngine engine = BrowserEngine.getInstance();
			Context cont = engine.getContext()
;			if (cont != null) {
				return cont.getContentResolver();
			} else {
				return null;
			}
		}

		
		/**
		 * Columns are looked up by name, so the order used in toCursor does not matter here.
		 */
		OfflineTaskInfo readTask(Cursor cursor) {
			OfflineTaskInfo info = new OfflineTaskInfo();
			info.taskId = cursor.getString(cursor.getColumnIndex("TASK_ID"));
			info.name = cursor.getString(cursor.getColumnIndex("NAME"));
			info.state = cursor.getInt(cursor.getColumnIndex("TASK_STATE"));
			info.typeId = cursor.getString(cursor.getColumnIndex("TYPE_ID"));
			return info;
		}
		
		/**
		 * Returns null when there is no resolver, no cursor, no row or an exception while reading
		 * the row; a cursor, once obtained, is closed in the finally block.
		 */
		public OfflineTaskInfo getTask(String id) {
			OfflineTaskInfo result = null;
			ContentResolver resolver = getResolver();
			if (resolver != null) {
				String[] idArgs = new String[] {id};
				Cursor cursor = resolver.query(queryByIdUri, null, null, idArgs, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							result = readTask(cursor);
						}
					} catch (Exception e) {
						
					} finally {
						if (cursor != null)
							cursor.close();
					}
				}
			}
			return result;
		}
		
		public int countByState(int state) {
			int result = 0;
			ContentResolver resolver = getResolver();
			if (resolver != null) {
				String[] stateArgs = new String[] {Integer.toString(state)};
				Cursor cursor = resolver.query(queryByStateUri, null, null, stateArgs, null);
				if (cursor != null) {
					try {
						if (cursor.moveToFirst()) {
							// The count is the cursor's row count; an empty cursor makes
							// moveToFirst false and leaves 0.
							result = cursor.getCount();
						}
					} catch (Exception e) {
						
					} finally {
						if (cursor != null)
							cursor.close();
					}
				}
			}
			return result;
		}
		
		public void updateState(String id, int state) {
			ContentResolver resolver = getResolver();
			if (resolver != null) {
				String[] idArgs = new String[] {id};
				ContentValues v = new ContentValues();
				v.put("TASK_STATE", state);
				// The id goes in selectionArgs with a null selection because the provider reads
				// only the first argument.
				resolver.update(updateStateUri, v, null, idArgs);
			}
		}
	};
	
	static final Uri queryByIdUri = Uri.parse("content://mtt.weiyun.offline/task_info/query/by_id");
	
	static final Uri queryByStateUri = Uri.parse("content://mtt.weiyun.offline/task_info/query/by_state");
	
	static final Uri updateStateUri = Uri.parse("content://mtt.weiyun.offline/task_info/update/state");
	
	static final UriMatcher uriMatcher;
	
	public static final TaskClient taskClient = new TaskClient();
	
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("mtt.weiyun.offline", "task_info/query/by_id", 1);
		uriMatcher.addURI("mtt.weiyun.offline", "task_info/query/by_state", 2);
		uriMatcher.addURI("mtt.weiyun.offline", "task_info/update/state", 3);
	}
	
	private void initLibrary() {
		// Runs at the start of query and update, so a caller that fails the signature check gets a
		// SecurityException before any data is touched.
		if (!CallerSignatureChecker.isCallerAllowed(this.getContext())) {
			throw new SecurityException("Caller not allowed");
		}
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}
	
	/**
	 * Builds an in-memory cursor with one row per task in the given order; the column names match
	 * those readTask expects.
	 */
	Cursor toCursor(OfflineTaskInfo[] infos) {
		String[] cols = new String[] {
			"TASK_ID", "TYPE_ID", "NAME", "TASK_STATE",
		};
		MatrixCursor c = new MatrixCursor(cols);
		for (OfflineTaskInfo info : infos) { 
			c.addRow(new Object [] {
				info.taskId, info.typeId, info.name, info.state, });
		}
		return c;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		initLibrary();
		Cursor result = null;
		// The update URI, code 3, is not accepted here and falls to the default exception.
		switch (uriMatcher.match(uri)) {
		case 1:
			if (selectionArgs != null && selectionArgs.length > 0) {
				String query = selectionArgs[0]; 
				OfflineTaskInfo item = OfflineTaskDb.instance.getTaskById(query);
				result = toCursor(new OfflineTaskInfo[] {item} );
			}
			break;
			
		case 2:
			if (selectionArgs != null && selectionArgs.length > 0) {
				// The state arrives as text, so a non-numeric argument throws
				// NumberFormatException.
				int state = Integer.parseInt(selectionArgs[0]);
				OfflineTaskInfo[] r = OfflineTaskDb.instance.getTasksByState(state);
				result = toCursor(r);
			}
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		initLibrary();
		// Stays -1 when no id argument is given; otherwise becomes 1 once updateTaskState returns,
		// without checking its outcome.
		int result = -1;
		switch (uriMatcher.match(uri)) {
		case 3:
			if (selectionArgs != null && selectionArgs.length > 0) {
				String query = selectionArgs[0]; 
				Integer newState = values.getAsInteger("TASK_STATE");
				OfflineTaskDb.instance.updateTaskState(query, newState);
				result = 1;
			}
			break;
			
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}		
		return result;
	}

}
