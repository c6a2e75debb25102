/*
 * Serves the account database's mtt_bookmarks table through a ContentProvider, creating the table,
 * its url index, bookmark_action and a root folder row the first time it finds mtt_bookmarks
 * missing. Every query, insert, update, delete and openFile call first passes
 * CallerSignatureChecker. The database entry points then obtain the shared dbHelper lazily through
 * ensureDatabase and route on URI_MATCHER codes. Deletes on bookmark URIs only set deleted=1, and
 * queries on those URIs hide such rows; remove_items_with_delete_flag removes rows for real. Batch
 * updates arrive as serialized BookmarkOperation lists and run in one transaction through
 * applyOperations.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.base.database.SqlUtils;
import com.tencent.mtt.base.utils.CallerSignatureChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The content provider for the bookmark database.
 */
public class BookmarkProvider extends ContentProvider{
	/**
	 * Shared helper, set lazily by ensureDatabase on the first call that needs it and replaced
	 * whenever update_connection is requested; it stays null if AccountDatabase throws while
	 * supplying it.
	 */
	private SQLiteOpenHelper dbHelper = null;

    /**
     * Its names fill ALLOWED_COLUMNS, the column set passed with every where clause to
     * WhereClauseParser.validateWhere.
     */
    private static final String[] SYNC_COLUMNS = {
        "_id",
        "title",
        "url",
        "parent_uuid",
        "created",
        "uuid",
        "deleted",
        "modified",
        "folder"
    };

    /**
     * Every mtt_bookmarks column in table order; it is public and nothing in this class reads it.
     */
    public static final String[] ALL_COLUMNS = {
        "_id",
        "title",
        "url",
        "folder",
        "deleted",
        "modified",
        "order_index",
        "dirty",
        "parent_uuid",
        "uuid",
        "ext2",
        "ext3",
        "ext4",
        "created",
    };

    // Allow hashed lookup of the columns allowed to be queried from the database
    private static HashSet<String> ALLOWED_COLUMNS = new HashSet<String>();
    static {
        // Only the nine SYNC_COLUMNS are added, so ALL_COLUMNS entries such as order_index, dirty
        // and ext2 to ext4 are not in the set handed to validateWhere.
        for (int i = 0; i < SYNC_COLUMNS.length; i++) {
            ALLOWED_COLUMNS.add(SYNC_COLUMNS[i]);
        }
    }
    
    /**
     * Starts from the absolute value of the string's hash and steps up by one until
     * AccountDatabase reports no mtt_bookmarks row with that uuid; if the hash gives 500 and 500
     * and 501 exist, the result is 502, which the UNIQUE uuid column will accept.
     */
    public static int generateUuid(Context cxt, String url) {
    	int uuid = Math.abs(ByteUtils.getHashUUID(url));
    	while(AccountDatabase.getInstance(cxt).isUUIDExist("mtt_bookmarks", uuid)) {
    		uuid ++;
    	}
    	return uuid;
    }
    
    /**
     * Closes any current helper, fetches the account database's open helper anew, then opens a
     * writable database once to create the bookmark tables if mtt_bookmarks is missing. Exceptions
     * from both steps are swallowed, so callers only fail later on their own use of dbHelper.
     */
    private void ensureDatabase() {
    	if(dbHelper != null) {
    		dbHelper.close();
    	}
    	try {
        	dbHelper = AccountDatabase.getInstance(getContext()).getOpenHelper();
    	}
        catch (Exception e) {
        	// Ignored: later operations fail without a helper.
        }

		SQLiteDatabase sql_db = null;
		try {
			sql_db = dbHelper.getWritableDatabase();
			if(!DBHelper.existTable(sql_db, "mtt_bookmarks"))
				createTables(sql_db);
		} catch (Exception e) {
		}finally{
			// The database opened for the table check is closed here; each caller opens its own
			// through dbHelper afterwards.
			if(sql_db != null)
				sql_db.close();
		}
    }

    /**
     * Static synchronized, so concurrent callers of this method cannot both see the table missing
     * and both create it. SQLExceptions propagate to the caller; any other exception is dropped,
     * and the root row is seeded only by the call that created mtt_bookmarks.
     */
    public static synchronized void createTables(SQLiteDatabase sql_db) {
    	try {
			boolean exist = DBHelper.existTable(sql_db, "mtt_bookmarks");
			if(!exist){
		        sql_db.execSQL("CREATE TABLE " + "mtt_bookmarks" + " ( "
		                + "_id" + " INTEGER PRIMARY KEY autoincrement, "
		                + "title" + " TEXT, "
		                + "url" + " TEXT, "
		                + "folder" + " INTEGER NOT NULL DEFAULT 0 , "
		                + "deleted" + " INTEGER NOT NULL DEFAULT 0, "
		                + "modified" + " INTEGER NOT NULL DEFAULT 0, "
		                + "order_index" + " INTEGER NOT NULL DEFAULT 0, "
		                + "dirty" + " INTEGER NOT NULL DEFAULT 0 , "
		                + "parent_uuid" + " INTEGER NOT NULL, "
		                + "uuid" + " INTEGER NOT NULL UNIQUE, "
		                + "ext2" + " INTEGER, "
		                + "ext3" + " INTEGER, "
		                + "ext4" + " INTEGER, "
		                + "created" + " LONG"
		                + ");");
		        sql_db.execSQL("CREATE INDEX BOOKMARK_URL_INDEX ON " + "mtt_bookmarks" + " (" + "url" + ");");
			}
	        
	        // bookmark_action is checked on its own, so it is created even when mtt_bookmarks
	        // already existed.
	        if(!DBHelper.existTable(sql_db, "bookmark_action"))
	        	sql_db.execSQL(SqlUtils.Tables.BookmarkActionTable.getCreateSql());
			
			if(!exist){
				//add root folder at first
		        ContentValues cv = new ContentValues();
		        cv.put("title", "root");
		        // A parent_uuid of 0 is what insert() checks, together with the title root, to
		        // fire the root-changed notification.
		        cv.put("parent_uuid", 0);
		        cv.put("folder", 1);
		        cv.put("created", System.currentTimeMillis());
		        cv.put("deleted", 0);
		        cv.put("modified", 1);
		        // The root gets Bookmark.ROOT_ID, the same parent_uuid insert() assigns when a
		        // caller gives none, so parentless items land under this row; BookmarkTreeUpdater
		        // is told about it with 0 as the second value.
		        int uuid = Bookmark.ROOT_ID;
		        cv.put("uuid", uuid); 
		        sql_db.insert("mtt_bookmarks", null, cv);
		        BookmarkTreeUpdater.recordRoot(sql_db, uuid, 0);
			}
		}
		catch (SQLException ex) {
			throw ex;
		}
		catch (Exception e) {
			
		}
    }
    
    /**
     * Copies the column only when the source holds a value readable as Integer; a missing key
     * leaves the column out so the table default applies.
     */
    private final static void copyInteger(String cname, ContentValues cv_src, ContentValues cv_dst) {
    	Integer i = cv_src.getAsInteger(cname);
        if (i != null)
            cv_dst.put(cname, i);
    }
    
    private final static void copyLong(String cname, ContentValues cv_src, ContentValues cv_dst) {
    	Long i = cv_src.getAsLong(cname);
        if (i != null)
            cv_dst.put(cname, i);
    }
    
    /**
     * Unlike the numeric copies, empty text is skipped as well as null, so the column is left out
     * and stored as NULL.
     */
    private final static void copyString(String cname, ContentValues cv_src, ContentValues cv_dst) {
    	String i = cv_src.getAsString(cname);
        if (!TextUtils.isEmpty(i))
            cv_dst.put(cname, i);
    }

    /**
     * Lets query() return a CursorWrapper that still offers the CrossProcessCursor window methods
     * by delegating them to the wrapped cursor; the constructor cast throws ClassCastException if
     * the cursor lacks that interface.
     */
    private class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {

        private CrossProcessCursor crossProcessCursor;

        public CrossProcessCursorWrapper(Cursor cursor) {
            super(cursor);
            crossProcessCursor = (CrossProcessCursor) cursor;
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return crossProcessCursor.onMove(oldPosition, newPosition);
        }

        @Override
        public CursorWindow getWindow() {
            return crossProcessCursor.getWindow();
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            crossProcessCursor.fillWindow(position, window);
        }

    }
    
	/**
	 * Type 3 sets deleted=1 on matching rows, type 1 inserts the serialized values, types 2 and 5
	 * update matching rows with them, and other types are skipped. The commit mark is set only
	 * after the whole loop, so any exception thrown inside it makes endTransaction roll back every
	 * operation. Returns true whenever it returns.
	 */
	public boolean applyOperations(ArrayList<BookmarkOperation> ops) {
		if(!CallerSignatureChecker.isCallerAllowed(getContext())){
			throw new SecurityException("Caller not allowed");
			
		}
		
		if(dbHelper == null){			
			ensureDatabase();			
		}
		
		SQLiteDatabase sqlDb = null;
		try {			
			sqlDb = dbHelper.getWritableDatabase();			
			sqlDb.beginTransaction();
			for(BookmarkOperation op : ops) {
				// Each operation's clause is validated just before its own statement runs, inside
				// the transaction.
				WhereClauseParser.validateWhere(op.where, ALLOWED_COLUMNS);
				// 3 - delete, 1 - insert, 2 and 5 - update
				if (op.type == 3) {
		        	ContentValues cv = new ContentValues();
					cv.put("deleted", 1);
					sqlDb.update("mtt_bookmarks", cv, op.where, null);
				}
				else if (op.type == 1) {
					ContentValues cv = ObjectSerializer.toValues(op);
					sqlDb.insert("mtt_bookmarks", null, cv);
				}	
				else if (op.type == 2) {
					ContentValues cv = ObjectSerializer.toValues(op);
					sqlDb.update("mtt_bookmarks", cv, op.where, null);
				}
				else if(op.type == 5) {
					sqlDb.update("mtt_bookmarks", ObjectSerializer.toValues(op), op.where, null);
				}
			}			
			sqlDb.setTransactionSuccessful();
		}
		finally {
			if(sqlDb != null) {
				sqlDb.endTransaction();
			}			
		}		
		return true;
	}
	
    @Override
    public int delete(Uri url, String where, String[] whereArgs) throws SQLException {
    	if(!CallerSignatureChecker.isCallerAllowed(getContext())){
    		throw new SecurityException("Caller not allowed");
    		
    	}
    	
        if(dbHelper == null)
        	ensureDatabase();
       	WhereClauseParser.validateWhere(where, ALLOWED_COLUMNS);  
        SQLiteDatabase sql_db = dbHelper.getWritableDatabase();
        boolean combine_where = false;
        String final_where = "";
        int count = 0;
        
        // Generate the body of the query.
        int match = URI_MATCHER.match(url);
        switch (match) {
            // Falls through into the shared branch with combine_where set.
            case ALL_BOOKMARKS:
                combine_where = true;
            case REMOVE_DIRTY_ITEMS:
            case SINGLE_BOOKMARK: {
                // Only SINGLE_BOOKMARK gets a trailing AND for the _id test: where "folder = 1" on
                // bookmark/7 yields "( folder = 1 ) AND  ( _id = 7 ) ". The other two cases use
                // the clause alone, and with a null where final_where stays empty, which
                // SQLiteDatabase treats as no WHERE, so every row matches.
                if(where != null) {
                	if(combine_where || match == ALL_BOOKMARKS || match == REMOVE_DIRTY_ITEMS)
                		final_where += "( " + where + " )";
                	else
                		final_where += "( " + where + " ) AND ";
                }
                // The id is path segment 1 run through Long.parseLong, so only a number is spliced
                // into the SQL.
                if(match == SINGLE_BOOKMARK)
                    final_where += (" ( " + "_id" + " = " + Long.parseLong(url.getPathSegments().get(1)) + " ) ");
               	if(match == REMOVE_DIRTY_ITEMS){
               		count = sql_db.delete("mtt_bookmarks", final_where, whereArgs);
               	}
               	else{
               		ContentValues cv = new ContentValues();
               		cv.put("deleted", 1);
               		count = sql_db.update("mtt_bookmarks", cv, final_where, whereArgs);
               	}
                break;
            }
            default:
            	throw new UnsupportedOperationException("Cannot delete URI: " + url);
        }

        // Observers of the request URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(url, null);
        return(count);
    }    
    
	/**
	 * Only bookmark and bookmark/# have MIME types; every other URI the matcher knows throws here
	 * like an unknown one.
	 */
	@Override
    public String getType(Uri url)
    {
        int match = URI_MATCHER.match(url);
        switch (match)
        {
            case ALL_BOOKMARKS:
                return "vnd.android.cursor.dir/bookmark";
            case SINGLE_BOOKMARK:
                return "vnd.android.cursor.item/bookmark";
            default:
                throw new IllegalArgumentException("Unknown URI: " + url);
        }
    }

	@Override
	public Uri insert(Uri url, ContentValues initialValues) throws SQLException {
		if(!CallerSignatureChecker.isCallerAllowed(getContext())){
			throw new SecurityException("Caller not allowed");
			
    	}

		if(dbHelper == null)
        	ensureDatabase();

        // Keys in initialValues outside the columns copied below never reach the table.
        ContentValues values = new ContentValues();
        Uri uri;

    	SQLiteDatabase sql_db = dbHelper.getWritableDatabase();
        int match = URI_MATCHER.match(url);
        switch (match) {
            case ALL_BOOKMARKS:
            case SINGLE_BOOKMARK: {
                copyString("title", initialValues, values);
                copyString("url", initialValues, values);
                copyLong("created", initialValues, values);
                copyInteger("dirty", initialValues, values);
                copyInteger("folder", initialValues, values);
                copyInteger("order_index", initialValues, values);
                copyInteger("modified", initialValues, values);

                if(initialValues.getAsInteger("deleted") != null)
                	copyInteger("deleted", initialValues, values);
                else values.put("deleted", 0);
                
                if(initialValues.getAsInteger("parent_uuid") != null)
                	copyInteger("parent_uuid", initialValues, values);
                else //root folder
                	values.put("parent_uuid", Bookmark.ROOT_ID);
                
                if(initialValues.getAsInteger("uuid") != null)
                	copyInteger("uuid", initialValues, values);
                else{
                	// A missing uuid is hashed from the url, or the title when url is empty, plus
                	// the parent: url a under parent 5 hashes "a+5". With neither present Java
                	// concatenation gives "null+5". parent_uuid was set just above, so luuid is
                	// never null here.
                	String url_name = initialValues.getAsString("url");
                	if(TextUtils.isEmpty(url_name))
                		url_name = initialValues.getAsString("title");
                	Long luuid = values.getAsLong("parent_uuid");
                	if(luuid != null){
                		int uuid = generateUuid(getContext(), url_name + "+" + luuid);
                		values.put("uuid", uuid);
                	}
                }
                
                
               Context cxt = getContext();
		        Integer uuid = values.getAsInteger("uuid");
		        Integer folder = values.getAsInteger("folder");		        
		        
		        // A non-folder item must not carry the root folder's uuid
				if(uuid!=null && folder!=null && folder==0 && uuid==Bookmark.ROOT_ID)
			        uri = null;
				else{
			        // A thrown or failed insert leaves rowID at -1, giving a null URI and no
			        // change notification.
			        long rowID = -1;    	
			        try {
			        	rowID = sql_db.insert("mtt_bookmarks", null, values);			        	
					} catch (Exception e) {
					}
	                if (rowID != -1) {
	                	
	                    uri = Uri.parse(BookmarkUris.BOOKMARK_URI + "/" + rowID);
	                    cxt.getContentResolver().notifyChange(url, null);	                    
	                    if("root".equals(values.getAsString("title"))){ //root folder added successfully
	                    	Long count = values.getAsLong("parent_uuid");
	                    	// Only a row titled root with parent_uuid 0 or -1 also notifies
	                    	// ROOT_FOLDER_CHANGED_URI, after the request URI.
	                    	if(count != null && (count == 0 || count == -1))
	                    		cxt.getContentResolver().notifyChange(BookmarkUris.ROOT_FOLDER_CHANGED_URI, null); //root folder changed
	                    }
	                }
	            	else {
	            		uri = null;
	            	}
				}
                break;
            }

            default:
            	throw new IllegalArgumentException("Unknown URI: " + url);
        }
        return uri;
	}
	
	/**
	 * Does no work; the database is opened on the first provider call through ensureDatabase.
	 */
	@Override
    public boolean onCreate()
    {
        return true;
    }

	/**
	 * Resolves the URI path under the parent of the files directory and opens an existing file
	 * read-only whatever mode asks for. A path such as /../x, whose canonical form leaves that
	 * directory, a canonicalization error or a missing file all return null instead of throwing.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		if(!CallerSignatureChecker.isCallerAllowed(getContext())){
			throw new SecurityException("Caller not allowed");
		}
		File dir = new File(getContext().getFilesDir().getParent());
		String path = uri.getPath();
		File file = new File(dir, path);
		try {
			// Only serve files inside the app's data directory
			if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		if (file.exists()) {
			return ParcelFileDescriptor.open(file,
					ParcelFileDescriptor.MODE_READ_ONLY);
		}
		
		return null;
	}

	/**
	 * Results are ordered by order_index ASC whatever sortOrder says, wrapped for cross-process
	 * reads and registered to watch the request URI.
	 */
	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs,
			String sortOrder) throws SQLException {
    	if(!CallerSignatureChecker.isCallerAllowed(getContext())){
    		throw new SecurityException("Caller not allowed");
			
    	}
    	
		if(dbHelper == null)
        	ensureDatabase();
    	WhereClauseParser.validateWhere(selection, ALLOWED_COLUMNS);
        SQLiteDatabase sql_db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(url);
        switch (match)
        {
            // bookmark and bookmark/# add deleted='0' to the caller's selection, so soft-deleted
            // rows stay hidden.
            case ALL_BOOKMARKS:
            	qb.setTables("mtt_bookmarks");
            	qb.appendWhere("deleted" + "=" + "'0'");
                break;

            case SINGLE_BOOKMARK:
            	qb.setTables("mtt_bookmarks");
                qb.appendWhere("deleted" + "=" + "'0'" + " AND " + "_id" + "=");
                // The id segment is appended as given; the bookmark/# pattern matched only digits
                // for this case.
                qb.appendWhere(url.getPathSegments().get(1));
                break;

            // get_all_items and get_one_item apply no deleted filter, so rows marked deleted are
            // returned too.
            case ALL_ITEM_BY_BATCH:
            	qb.setTables("mtt_bookmarks");
                break;

            case ONE_ITEM_BY_BATCH:
            	qb.setTables("mtt_bookmarks");
                break;
                
            default:
            	throw new IllegalArgumentException("Unknown URI: " + url);
        }

        Cursor ret = qb.query(sql_db, projectionIn, selection, selectionArgs, null /* groupBy */,
                null /* having */, "order_index ASC");
        if (ret != null) {
            ret = new CrossProcessCursorWrapper(ret);
        }
        if (ret != null) {
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }
        return(ret);
    }
	
	@Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) throws SQLException {
    	if(!CallerSignatureChecker.isCallerAllowed(getContext())){
    		throw new SecurityException("Caller not allowed");
			
    	}
    	
        int count = 0;
        
        int match = URI_MATCHER.match(url);
        // Runs before the lazy init and before validateWhere, so the helper is replaced even when
        // one exists and -1 is returned without touching rows.
        if(match == UPDATE_CONNECTION) {
        	ensureDatabase();
        	return -1;    	
        }
        
        if(dbHelper == null){
        	ensureDatabase();        	
        }
        
        WhereClauseParser.validateWhere(where, ALLOWED_COLUMNS);
        SQLiteDatabase sql_db = dbHelper.getWritableDatabase();
        boolean combine_where = false;
        String final_where = "";

        // Generate the body of the query.
        switch (match)
        {
            case ALL_BOOKMARKS:
                combine_where = true;
            // Falls through like ALL_BOOKMARKS and likewise uses the caller's clause alone.
            case UPDATE_ONE_ITEM_ORDER:
            case SINGLE_BOOKMARK:
            {
                if(where != null) {
                	if(combine_where || match == ALL_BOOKMARKS || match == UPDATE_ONE_ITEM_ORDER)
                		final_where += "( " + where + " )";
                	else
                		final_where += "( " + where + " ) AND ";
                }
                if(match == SINGLE_BOOKMARK)
                    final_where += (" ( " + "_id" + " = " + Long.parseLong(url.getPathSegments().get(1)) + " ) ");

                // An empty values set skips the statement and returns 0.
                int size = values.size();
                if (size > 0) {
                	count = sql_db.update("mtt_bookmarks", values, final_where, whereArgs);
                } else
                    count = 0;
                break;
            }
            // Applies values with the caller's where unchanged and reports 0 whatever the row
            // count; the catch rethrows the same exception.
            case UPDATE_ALL_ORDER:{
            	try{
            		sql_db.update("mtt_bookmarks", values, where, whereArgs);
            		count = 0;
            	} catch (SQLException e) {
                    throw e;
                }
            	break;            	
            }
            case UPDATE_BATCH:{
            	ArrayList<BookmarkOperation> list = null;
            	// The batch arrives as bytes under batch_operation_key; when they deserialize to a
            	// list it runs as one transaction and its size is the count, otherwise count stays
            	// 0.
            	if((list=ObjectSerializer.fromBytes(values.getAsByteArray("batch_operation_key"))) != null){
            		if(applyOperations(list))
            			count = list.size();
            	}
            	break;
            }
            default:
                throw new UnsupportedOperationException("Cannot update URI: " + url);
        }

        // Both order-update paths skip the notification; every other case reaching here notifies
        // the request URI.
        if(match != UPDATE_ONE_ITEM_ORDER && match != UPDATE_ALL_ORDER)
        	getContext().getContentResolver().notifyChange(url, null);
        return(count);
    }
	
    /**
     * A root_folder_changed request matches but reaches the default branch of query, insert,
     * update and delete, and throws there.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ALL_BOOKMARKS = 1;
    private static final int SINGLE_BOOKMARK = 2;
    public static final int UPDATE_CONNECTION = 3;
    public static final int REMOVE_DIRTY_ITEMS = 4;
    public static final int ROOT_FOLDER_CHANGED = 5;	
	public static final int ALL_ITEM_BY_BATCH = 6;
	public static final int ONE_ITEM_BY_BATCH = 7;
	public static final int UPDATE_ALL_ORDER = 8;
	public static final int UPDATE_ONE_ITEM_ORDER = 9;	
	public static final int UPDATE_BATCH = 10;
    static {
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "bookmark", ALL_BOOKMARKS);
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "bookmark/#", SINGLE_BOOKMARK);
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "update_connection", UPDATE_CONNECTION);
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "remove_items_with_delete_flag", REMOVE_DIRTY_ITEMS);
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "root_folder_changed", ROOT_FOLDER_CHANGED);
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "get_all_items", ALL_ITEM_BY_BATCH);
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "get_one_item", ONE_ITEM_BY_BATCH);
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "update_all_order", UPDATE_ALL_ORDER);
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "update_one_item_order", UPDATE_ONE_ITEM_ORDER);
        URI_MATCHER.addURI("com.android.browserirob.mtt_bookmarks", "update_items_by_batch", UPDATE_BATCH);
    }

}
