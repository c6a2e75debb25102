/*
 * Keeps a per-directory SQLite table of file entries, where each row holds a path, a parent id, a
 * type, a size, dates and image metadata, plus a root row with id 0 created alongside the table.
 * The constructor posts openDatabase to a lazily created HandlerThread. Every write method posts a
 * Runnable to that same thread, so writes run one at a time in posting order, after the open. Read
 * methods run synchronously on the caller's thread. They return empty results, zero or null while
 * database is still null, such as right after construction or after reopen or close.
 * waitForPending blocks until earlier posted work has run, and close quits the thread and releases
 * the connection.
 */
package com.tencent.mtt.browser.file.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileInfoDb {
    /**
     * Only its name is used: it becomes part of the database file name and of the work thread's
     * name.
     */
    public File rootDir = null;
    /**
     * Set by openDatabase on the work thread; reopen rebuilds only when this is null or the file
     * is gone from disk.
     */
    public File dbFile = null;
    /**
     * Null until openDatabase succeeds on the work thread, and null again after close or reopen;
     * deleteByParent uses it without a check, relying on deleteByParentBatch having checked it.
     */
    DBHelper database = null;
    /**
     * Same statement openDatabase executes inline; the numeric columns have INTEGER affinity, so
     * the quoted numbers in the WHERE clauses below, such as FILE_TYPE='2', compare as numbers.
     */
    protected static final String createSql = "CREATE TABLE file_information ( FILE_ID INTEGER PRIMARY KEY, FILE_PATH TEXT, FILE_NAME TEXT, FILE_TYPE INTEGER DEFAULT 0, SIZE BIGINTEGER, PARENT_ID INTEGER, MODIFIED_DATE BIGINTEGER DEFAULT 0, MIME_TYPE TEXT, TITLE TEXT, THUMBNAIL_PATH TEXT, IMG_WIDTH INTEGER DEFAULT 0, IMG_HEIGHT INTEGER DEFAULT 0, FLAG INTEGER, EXT2 TEXT, EXT1 TEXT);";
    /**
     * Created together with workHandler by postTask on first use and cleared by close; its single
     * looper is what orders all posted writes.
     */
    HandlerThread workThread = null;
    Handler workHandler = null;

    /**
     * Full row of file_information; when filled by queryFolders, fileSize carries the summed size
     * of the folder's matching children instead of the folder's own size.
     */
    public static class FileDetail extends FileRecord {
        public String fileName = null;
        public long fileSize = 0;
        public String mimeType = null;
        public String title = null;
        public String thumbPath = null;
        public int imgWidth = 0;
        public int imgHeight = 0;
        public String extra2 = null;
        public String extra1 = null;
    }

    /**
     * Subset of a row used by the lighter queries; subFileCount is filled only by queryFolders,
     * and fillRecords replaces the fileType default of 7 with 8.
     */
    public static class FileRecord {
        public int fileId = -1;
        public String filePath = null;
        public long modifiedDate = 0;
        public int parentId = -1;
        public byte fileType = (byte)7;
        public int subFileCount = 0;
        public int flag = 0;

        @Override
        public String toString() {
            // Returns the path, which is null for a freshly constructed record.
            return this.filePath;
        }
    }

    /**
     * Opening is only posted, so isOpen and the reads can still see no database when the
     * constructor returns; call waitForPending first if an immediate read must see it.
     */
    public FileInfoDb(File rootDir) {
        this.rootDir = rootDir;
        this.openDatabase();
    }

    /**
     * Copies every row of a full-column cursor into list. The column indexes are looked up once,
     * and getColumnIndexOrThrow throws if any of the fifteen columns is missing, which the
     * callers' catch blocks swallow. A null or empty cursor leaves list unchanged.
     */
    private void fillDetails(Cursor cursor, List<FileDetail> list) {
        if(cursor != null && cursor.getCount() > 0) {
            int idIndex = cursor.getColumnIndexOrThrow("FILE_ID");
            int pathIndex = cursor.getColumnIndexOrThrow("FILE_PATH");
            int nameIndex = cursor.getColumnIndexOrThrow("FILE_NAME");
            int typeIndex = cursor.getColumnIndexOrThrow("FILE_TYPE");
            int sizeIndex = cursor.getColumnIndexOrThrow("SIZE");
            int parentIndex = cursor.getColumnIndexOrThrow("PARENT_ID");
            int dateIndex = cursor.getColumnIndexOrThrow("MODIFIED_DATE");
            int mimeIndex = cursor.getColumnIndexOrThrow("MIME_TYPE");
            int titleIndex = cursor.getColumnIndexOrThrow("TITLE");
            int thumbIndex = cursor.getColumnIndexOrThrow("THUMBNAIL_PATH");
            int flagIndex = cursor.getColumnIndexOrThrow("FLAG");
            int widthIndex = cursor.getColumnIndexOrThrow("IMG_WIDTH");
            int heightIndex = cursor.getColumnIndexOrThrow("IMG_HEIGHT");
            int ext2Index = cursor.getColumnIndexOrThrow("EXT2");
            int ext1Index = cursor.getColumnIndexOrThrow("EXT1");
            // moveToNext starts from the cursor's initial before-first position, so every row is
            // visited in query order.
            while(cursor.moveToNext()) {
                FileDetail detail = new FileDetail();
                detail.fileId = cursor.getInt(idIndex);
                detail.filePath = cursor.getString(pathIndex);
                detail.fileName = cursor.getString(nameIndex);
                detail.fileType = (byte)cursor.getInt(typeIndex);
                detail.fileSize = cursor.getLong(sizeIndex);
                detail.parentId = cursor.getInt(parentIndex);
                detail.modifiedDate = cursor.getLong(dateIndex);
                detail.mimeType = cursor.getString(mimeIndex);
                detail.title = cursor.getString(titleIndex);
                detail.thumbPath = cursor.getString(thumbIndex);
                detail.flag = cursor.getInt(flagIndex);
                detail.imgWidth = cursor.getInt(widthIndex);
                detail.imgHeight = cursor.getInt(heightIndex);
                detail.extra2 = cursor.getString(ext2Index);
                detail.extra1 = cursor.getString(ext1Index);
                list.add(detail);
            }
        }
    }

    /**
     * Reads only the four columns that queryFlagged and queryOrphans project; a null or empty
     * cursor leaves list unchanged.
     */
    private void fillRecords(Cursor cursor, List<FileRecord> list) {
        if(cursor != null && cursor.getCount() > 0) {
            int idIndex = cursor.getColumnIndexOrThrow("FILE_ID");
            int pathIndex = cursor.getColumnIndexOrThrow("FILE_PATH");
            int dateIndex = cursor.getColumnIndexOrThrow("MODIFIED_DATE");
            int parentIndex = cursor.getColumnIndexOrThrow("PARENT_ID");
            while(cursor.moveToNext()) {
                FileRecord record = new FileRecord();
                record.fileId = cursor.getInt(idIndex);
                record.filePath = cursor.getString(pathIndex);
                record.modifiedDate = cursor.getLong(dateIndex);
                record.parentId = cursor.getInt(parentIndex);
                // Type is not read from the cursor: every record built here is stamped 8, the same
                // value queryFlagged filters on.
                record.fileType = (byte)8;
                list.add(record);
            }
        }
    }

    /**
     * Counts rows whose FILE_TYPE equals type; returns 0 when no rows match, when the database is
     * not open, or when the query throws.
     */
    public int countByType(byte type) {
        int count = 0;
        if(this.database == null) {
            return count;
        }
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        // A byte cast to int appends its decimal value, so type 3 yields select COUNT(FILE_TYPE)
        // as FILE_COUNT from file_information where FILE_TYPE='3';
        builder.append("select ").append("COUNT(").append("FILE_TYPE").append(") as FILE_COUNT from ").append("file_information").append(" where ").append("FILE_TYPE").append("=\'").append(((int)type)).append("\';");
        try {
            cursor = this.database.rawQuery(builder.toString(), null);
            if(cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndexOrThrow("FILE_COUNT"));
            }
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Looks up one row by exact path and returns it fully filled. Returns null when the database
     * is not open, when no row matches, or on any exception. If several rows share the path, only
     * the first row the cursor returns is used.
     */
    public FileDetail queryByPath(String path) {
        FileDetail detail = null;
        if(this.database == null) {
            return detail;
        }
        Cursor cursor = null;
        // String.valueOf turns a null path into the text null, so a null argument matches rows
        // with that literal path instead of throwing.
        StringBuilder builder = new StringBuilder();
        // quotes inside the path are doubled so they stay part of the literal
        builder.append("FILE_PATH").append("=\'").append(String.valueOf(path).replace("'", "''")).append("\'");
        try {
            // All fifteen columns must be in this cursor, or getColumnIndexOrThrow throws and the
            // method returns null.
            cursor = this.database.query("file_information", builder.toString());
            if(cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow("FILE_ID");
                int pathIndex = cursor.getColumnIndexOrThrow("FILE_PATH");
                int nameIndex = cursor.getColumnIndexOrThrow("FILE_NAME");
                int typeIndex = cursor.getColumnIndexOrThrow("FILE_TYPE");
                int sizeIndex = cursor.getColumnIndexOrThrow("SIZE");
                int parentIndex = cursor.getColumnIndexOrThrow("PARENT_ID");
                int dateIndex = cursor.getColumnIndexOrThrow("MODIFIED_DATE");
                int mimeIndex = cursor.getColumnIndexOrThrow("MIME_TYPE");
                int titleIndex = cursor.getColumnIndexOrThrow("TITLE");
                int thumbIndex = cursor.getColumnIndexOrThrow("THUMBNAIL_PATH");
                int flagIndex = cursor.getColumnIndexOrThrow("FLAG");
                int widthIndex = cursor.getColumnIndexOrThrow("IMG_WIDTH");
                int heightIndex = cursor.getColumnIndexOrThrow("IMG_HEIGHT");
                int ext2Index = cursor.getColumnIndexOrThrow("EXT2");
                int ext1Index = cursor.getColumnIndexOrThrow("EXT1");
                detail = new FileDetail();
                detail.fileId = cursor.getInt(idIndex);
                detail.filePath = cursor.getString(pathIndex);
                detail.fileName = cursor.getString(nameIndex);
                detail.fileType = (byte)cursor.getInt(typeIndex);
                detail.fileSize = cursor.getLong(sizeIndex);
                detail.parentId = cursor.getInt(parentIndex);
                detail.modifiedDate = cursor.getLong(dateIndex);
                detail.mimeType = cursor.getString(mimeIndex);
                detail.title = cursor.getString(titleIndex);
                detail.thumbPath = cursor.getString(thumbIndex);
                detail.flag = cursor.getInt(flagIndex);
                detail.imgWidth = cursor.getInt(widthIndex);
                detail.imgHeight = cursor.getInt(heightIndex);
                detail.extra2 = cursor.getString(ext2Index);
                detail.extra1 = cursor.getString(ext1Index);
            }
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return detail;
    }

    /**
     * Returns up to limit rows of the given type, newest MODIFIED_DATE first; for example, limit
     * 20 with 50 matching rows gives the 20 with the largest dates.
     */
    public ArrayList<FileDetail> queryByTypeLimit(byte type, int limit) {
        ArrayList<FileDetail> list = new ArrayList<>();
        if(this.database == null) {
            return list;
        }
        Cursor cursor = null;
        // Concatenating a byte gives its decimal text, so type 2 becomes FILE_TYPE='2'.
        String where = "FILE_TYPE=\'" + type + "\'";
        try {
            // limit is passed as text for SQLite's LIMIT clause, where a negative value means no
            // upper bound.
            cursor = this.database.query(false, "file_information", where, null, null, "MODIFIED_DATE DESC", limit + "");
            this.fillDetails(cursor, list);
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Lists type-8 rows whose FLAG equals flag as light records, in ascending id order.
     */
    public ArrayList<FileRecord> queryFlagged(int flag) {
        ArrayList<FileRecord> list = new ArrayList<>();
        if(this.database == null) {
            return list;
        }
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        builder.append("FILE_TYPE").append("=\'").append(((int)8)).append("\'").append(" AND ").append("FLAG").append("=\'").append(flag).append("\'");
        try {
            cursor = this.database.query("file_information", new String[]{"FILE_ID", "FILE_PATH", "MODIFIED_DATE", "PARENT_ID"}, builder.toString(), null, "FILE_ID ASC");
            this.fillRecords(cursor, list);
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns direct children of parentId, newest first and capped at limit, optionally filtered
     * by type; the row mapping is the same as in fillDetails, written inline.
     */
    public ArrayList<FileDetail> queryByParent(int parentId, byte type, int limit) {
        ArrayList<FileDetail> list = new ArrayList<>();
        if(this.database == null) {
            return list;
        }
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        builder.append("PARENT_ID").append("=\'").append(parentId).append("\'");
        // type 9 matches every file type
        if(type != 9) {
            builder.append(" AND ").append("FILE_TYPE").append("=\'").append(((int)type)).append("\'");
        }
        try {
            cursor = this.database.query(false, "file_information", builder.toString(), null, null, "MODIFIED_DATE DESC", limit + "");
            if(cursor != null && cursor.getCount() > 0) {
                int idIndex = cursor.getColumnIndexOrThrow("FILE_ID");
                int pathIndex = cursor.getColumnIndexOrThrow("FILE_PATH");
                int nameIndex = cursor.getColumnIndexOrThrow("FILE_NAME");
                int typeIndex = cursor.getColumnIndexOrThrow("FILE_TYPE");
                int sizeIndex = cursor.getColumnIndexOrThrow("SIZE");
                int parentIndex = cursor.getColumnIndexOrThrow("PARENT_ID");
                int dateIndex = cursor.getColumnIndexOrThrow("MODIFIED_DATE");
                int mimeIndex = cursor.getColumnIndexOrThrow("MIME_TYPE");
                int titleIndex = cursor.getColumnIndexOrThrow("TITLE");
                int thumbIndex = cursor.getColumnIndexOrThrow("THUMBNAIL_PATH");
                int flagIndex = cursor.getColumnIndexOrThrow("FLAG");
                int widthIndex = cursor.getColumnIndexOrThrow("IMG_WIDTH");
                int heightIndex = cursor.getColumnIndexOrThrow("IMG_HEIGHT");
                int ext2Index = cursor.getColumnIndexOrThrow("EXT2");
                int ext1Index = cursor.getColumnIndexOrThrow("EXT1");
                while(cursor.moveToNext()) {
                    FileDetail detail = new FileDetail();
                    detail.fileId = cursor.getInt(idIndex);
                    detail.filePath = cursor.getString(pathIndex);
                    detail.fileName = cursor.getString(nameIndex);
                    detail.fileType = (byte)cursor.getInt(typeIndex);
                    detail.fileSize = cursor.getLong(sizeIndex);
                    detail.parentId = cursor.getInt(parentIndex);
                    detail.modifiedDate = cursor.getLong(dateIndex);
                    detail.mimeType = cursor.getString(mimeIndex);
                    detail.title = cursor.getString(titleIndex);
                    detail.thumbPath = cursor.getString(thumbIndex);
                    detail.flag = cursor.getInt(flagIndex);
                    detail.imgWidth = cursor.getInt(widthIndex);
                    detail.imgHeight = cursor.getInt(heightIndex);
                    detail.extra2 = cursor.getString(ext2Index);
                    detail.extra1 = cursor.getString(ext1Index);
                    list.add(detail);
                }
            }
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * On the work thread, builds the file path from the data directory, a .databases folder and
     * rootname_filestore.db, then opens it. Creates the table with its root row when the table is
     * missing, and only then publishes the helper in database.
     */
    public void openDatabase() {
        this.postTask(new Runnable() {
            @Override
            public void run() {
                DBHelper helper = null;
                try {
                    File baseDir = FileUtils2.getDataDir();
                    // Without a data directory nothing is opened and database stays null, so every
                    // later read returns empty and every posted write returns at once.
                    if(baseDir == null) {
                        return;
                    }
                    StringBuilder builder = new StringBuilder();
                    builder.append(baseDir.getAbsolutePath()).append(File.separator).append(".databases").append(File.separator).append(FileInfoDb.this.rootDir.getName()).append("_").append("filestore.db");
                    FileInfoDb.this.dbFile = new File(builder.toString());
                    // onUpgrade discards all stored rows by dropping the table rather than
                    // migrating them; a missing table is recreated empty, with a new root row, by
                    // the check below.
                    DBHelper newHelper = new DBHelper(BrowserEngine.getInstance().getContext(), FileInfoDb.this.dbFile, 5306) {
                        @Override  // com.tencent.common.utils.DBHelper
                        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                            try {
                                if(this.exist("file_information")) {
                                    this.execSQL("DROP TABLE file_information;");
                                }
                            }
                            catch(Exception ignored) {
                            }
                        }
                    };
                    try {
                        // Creating the table and inserting the root row happen together, so a
                        // freshly created table starts with a single row, id 0, which
                        // hasAtMostOneFile and maxFileId report as an empty store.
                        if(!newHelper.exist("file_information")) {
                            newHelper.execSQL("CREATE TABLE file_information ( FILE_ID INTEGER PRIMARY KEY, FILE_PATH TEXT, FILE_NAME TEXT, FILE_TYPE INTEGER DEFAULT 0, SIZE BIGINTEGER, PARENT_ID INTEGER, MODIFIED_DATE BIGINTEGER DEFAULT 0, MIME_TYPE TEXT, TITLE TEXT, THUMBNAIL_PATH TEXT, IMG_WIDTH INTEGER DEFAULT 0, IMG_HEIGHT INTEGER DEFAULT 0, FLAG INTEGER, EXT2 TEXT, EXT1 TEXT);");
                            // root entry with id 0
                            FileDetail rootEntry = new FileDetail();
                            rootEntry.fileId = 0;
                            // parentId stays -1 from FileRecord's default; queryOrphans excludes
                            // FILE_ID 0, so this row is not listed there.
                            rootEntry.filePath = File.separator;
                            rootEntry.fileType = 0;
                            FileInfoDb.this.insertEntry(newHelper, rootEntry);
                        }
                        // Published only after the table check completes; if the check or creation
                        // throws, control falls past this return and the new connection is closed
                        // below.
                        FileInfoDb.this.database = newHelper;
                        return;
                    }
                    catch(Exception ignored) {
                    }
                    helper = newHelper;
                }
                catch(Exception ignored) {
                }
                // Reached only when opening failed, since success returns above; closing here
                // releases a half-opened helper.
                if(helper != null) {
                    helper.closeConnection();
                }
            }
        });
    }

    /**
     * Resets FLAG to 0 on the rows that are parents of the rows with ids from startId to endId
     * inclusive. Example: ids 10, 11 and 12 with parents 3, 3 and 4 clear the flag on rows 3 and
     * 4. insertBatch calls it inside its transaction.
     */
    void clearFlagRange(int startId, int endId) {
        StringBuilder builder = new StringBuilder();
        builder.append("FILE_ID").append(" in (select ").append("PARENT_ID").append(" from ").append("file_information").append(" where ").append("FILE_ID");
        // Equal bounds use a plain equality instead of a one-value range; both forms select the
        // same rows.
        if(startId == endId) {
            builder.append("=\'").append(startId).append("\')");
        }
        else {
            builder.append(">=\'").append(startId).append("\' AND ").append("FILE_ID").append("<=\'").append(endId).append("\')");
        }
        try {
            ContentValues values = new ContentValues();
            values.put("FLAG", 0);
            if(this.database != null) {
                this.database.update("file_information", values, builder.toString());
            }
        }
        catch(Exception ignored) {
        }
    }

    /**
     * Posts a single-row date update to the work thread and returns before it runs; an id with no
     * row updates nothing.
     */
    public void updateModifiedDate(int fileId, long date) {
        this.postTask(new Runnable() {
            @Override
            public void run() {
                if(FileInfoDb.this.database == null) {
                    return;
                }
                String where = "FILE_ID=\'" + fileId + "\'";
                ContentValues values = new ContentValues();
                values.put("MODIFIED_DATE", date);
                try {
                    FileInfoDb.this.database.update("file_information", values, where);
                }
                catch(Exception ignored) {
                }
            }
        });
    }

    /**
     * Takes the helper as a parameter because openDatabase calls it before database is assigned.
     * FILE_ID is written explicitly, so inserting an id already present is rejected by the primary
     * key, and the existing row is not replaced.
     */
    protected void insertEntry(DBHelper helper, FileDetail detail) {
        if(detail != null) {
            try {
                helper.insert("file_information", this.toValues(detail));
            }
            catch(Exception ignored) {
            }
        }
    }

    /**
     * Overwrites every column of the row whose FILE_ID matches, including FILE_ID with the same
     * value; when no row matches, nothing is inserted.
     */
    protected void updateEntry(FileDetail detail) {
        if(detail != null) {
            String where = "FILE_ID=\'" + detail.fileId + "\'";
            try {
                if(this.database != null) {
                    this.database.update("file_information", this.toValues(detail), where);
                }
            }
            catch(Exception ignored) {
            }
        }
    }

    /**
     * Maps the fifteen row fields one to one onto columns; subFileCount has no column and is not
     * stored.
     */
    private ContentValues toValues(FileDetail detail) {
        ContentValues values = new ContentValues();
        values.put("FILE_ID", detail.fileId);
        values.put("FILE_PATH", detail.filePath);
        values.put("FILE_NAME", detail.fileName);
        values.put("FILE_TYPE", detail.fileType);
        values.put("SIZE", detail.fileSize);
        values.put("PARENT_ID", detail.parentId);
        values.put("MODIFIED_DATE", detail.modifiedDate);
        values.put("MIME_TYPE", detail.mimeType);
        values.put("TITLE", detail.title);
        values.put("THUMBNAIL_PATH", detail.thumbPath);
        values.put("FLAG", detail.flag);
        values.put("IMG_WIDTH", detail.imgWidth);
        values.put("IMG_HEIGHT", detail.imgHeight);
        values.put("EXT2", detail.extra2);
        values.put("EXT1", detail.extra1);
        return values;
    }

    /**
     * Creates the work thread on first use, or again after close, and names it from the class
     * name, the root directory name and :asyncWrite. One looper runs all posted tasks in posting
     * order, so a write posted after openDatabase sees the database that open produced. A null
     * runnable, or a thread that is no longer alive, means the task is dropped without notice.
     */
    void postTask(Runnable runnable) {
        if(this.workHandler == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.getClass().getName()).append(this.rootDir.getName()).append(":asyncWrite");
            this.workThread = new HandlerThread(builder.toString());
            this.workThread.start();
            this.workHandler = new Handler(this.workThread.getLooper());
        }
        if(runnable != null && this.workThread != null && this.workThread.getLooper() != null && this.workThread.isAlive()) {
            this.workHandler.post(runnable);
        }
    }

    /**
     * Applies updateEntry to each detail in one transaction on the work thread. The list is read
     * when the task runs, not when it is posted, so the caller must not change it in between.
     */
    public void updateAll(List<FileDetail> details) {
        if(details != null) {
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    if(FileInfoDb.this.database == null) {
                        return;
                    }
                    try {
                        FileInfoDb.this.database.beginTransaction();
                        for(Object item: details) {
                            FileInfoDb.this.updateEntry(((FileDetail)item));
                        }
                        // updateEntry swallows its own exceptions, so one failed update does not
                        // end the batch early; only an exception that escapes the loop leads to
                        // endTransactionOnly instead of this call.
                        FileInfoDb.this.database.endTransaction();
                    }
                    catch(Exception ignored) {
                        FileInfoDb.this.database.endTransactionOnly();
                    }
                    // Yields after the batch so other threads get a turn between queued writes.
                    Thread.yield();
                }
            });
        }
    }

    /**
     * Returns one entry per folder that directly holds rows of the given type, with the number of
     * those rows, their summed size and a thumbnail path taken from them.
     */
    public ArrayList<FileDetail> queryFolders(byte type) {
        ArrayList<FileDetail> list = new ArrayList<>();
        if(this.database == null) {
            return list;
        }
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        // The inner select groups rows of the type by PARENT_ID. Because MAX(MODIFIED_DATE) is in
        // the same select, SQLite takes the bare FILE_PATH from the newest row in each group, so
        // THUMB_PATH is the newest child's path. The outer join supplies the folder's own id,
        // name, path, date and parent. Example: folder 3 holding two rows of the type with sizes
        // 100 and 50 yields subFileCount 2 and fileSize 150.
        builder.append("select ").append("FILE_ID").append(", ").append("FILE_NAME").append(", ").append("FILE_PATH").append(", ").append("MODIFIED_DATE").append(", ").append("PARENT_ID").append(", SUBFILE_COUNT, SUBFILE_SIZE, THUMB_PATH from ").append("file_information").append(", (select ").append("PARENT_ID").append(" as FOLDER_ID").append(", COUNT(").append("PARENT_ID").append(") as SUBFILE_COUNT, SUM(").append("SIZE").append(") as SUBFILE_SIZE, ").append("FILE_PATH").append(" as THUMB_PATH, MAX(").append("MODIFIED_DATE").append(") from ").append("file_information").append(" where ").append("FILE_TYPE").append(" = \'").append(((int)type)).append("\'").append(" group by FOLDER_ID").append(") where FOLDER_ID = ").append("FILE_ID").append(";");
        try {
            cursor = this.database.rawQuery(builder.toString(), null);
            if(cursor != null && cursor.getCount() > 0) {
                int idIndex = cursor.getColumnIndexOrThrow("FILE_ID");
                int pathIndex = cursor.getColumnIndexOrThrow("FILE_PATH");
                int dateIndex = cursor.getColumnIndexOrThrow("MODIFIED_DATE");
                int nameIndex = cursor.getColumnIndexOrThrow("FILE_NAME");
                int parentIndex = cursor.getColumnIndexOrThrow("PARENT_ID");
                int countIndex = cursor.getColumnIndexOrThrow("SUBFILE_COUNT");
                int sizeIndex = cursor.getColumnIndexOrThrow("SUBFILE_SIZE");
                int thumbIndex = cursor.getColumnIndexOrThrow("THUMB_PATH");
                // Returns from inside the loop once rows run out; the finally block still closes
                // the cursor.
                while(true) {
                    if(!cursor.moveToNext()) {
                        return list;
                    }
                    FileDetail detail = new FileDetail();
                    detail.fileId = cursor.getInt(idIndex);
                    detail.filePath = cursor.getString(pathIndex);
                    detail.modifiedDate = cursor.getLong(dateIndex);
                    detail.fileName = cursor.getString(nameIndex);
                    // The folder's own type is not selected, so every entry is stamped 8.
                    detail.fileType = (byte)8;
                    detail.fileSize = cursor.getLong(sizeIndex);
                    detail.parentId = cursor.getInt(parentIndex);
                    detail.subFileCount = cursor.getInt(countIndex);
                    detail.thumbPath = cursor.getString(thumbIndex);
                    list.add(detail);
                }
            }
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Type 9 turns off the type filter, and 0x7FFFFFFF, the largest int, leaves the limit
     * effectively unbounded, so all direct children come back newest first.
     */
    public ArrayList<FileDetail> queryChildren(int parentId) {
        return this.queryByParent(parentId, ((byte)9), 0x7FFFFFFF);
    }

    /**
     * Sets FLAG to 0 on each listed id in one transaction on the work thread; ids with no row
     * update nothing.
     */
    public void clearFlagsBatch(List<Integer> ids) {
        if(ids != null) {
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    if(FileInfoDb.this.database == null) {
                        return;
                    }
                    try {
                        FileInfoDb.this.database.beginTransaction();
                        for(Object item: ids) {
                            FileInfoDb.this.clearFlag(((int)(((Integer)item))));
                        }
                        FileInfoDb.this.database.endTransaction();
                    }
                    catch(Exception ignored) {
                        FileInfoDb.this.database.endTransactionOnly();
                    }
                    Thread.yield();
                }
            });
        }
    }

    /**
     * Counts all rows, root included, so a fresh database holding only the root row returns true.
     * Also returns true when the database is not open or the query throws, so an unreadable store
     * reads as empty.
     */
    public boolean hasAtMostOneFile() {
        boolean atMostOne = false;
        if(this.database == null) {
            return true;
        }
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        builder.append("select ").append("COUNT(").append("FILE_ID").append(") as FILE_COUNT from ").append("file_information").append(";");
        try {
            cursor = this.database.rawQuery(builder.toString(), null);
            if(cursor == null || !cursor.moveToFirst()) {
                atMostOne = true;
            }
            else if(cursor.getInt(cursor.getColumnIndexOrThrow("FILE_COUNT")) <= 1) {
                atMostOne = true;
            }
        }
        catch(Exception ignored) {
            return true;
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return atMostOne;
    }

    /**
     * Adds SIZE over the rows of one type; returns 0 when the database is not open or the query
     * throws.
     */
    public long sumSizeByType(byte type) {
        long total = 0;
        if(this.database == null) {
            return total;
        }
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        builder.append("select SUM(").append("SIZE").append(") as TOTAL_SIZE from ").append("file_information").append(" where ").append("FILE_TYPE").append("=\'").append(((int)type)).append("\';");
        try {
            cursor = this.database.rawQuery(builder.toString(), null);
            if(cursor != null && cursor.moveToFirst()) {
                total = cursor.getLong(cursor.getColumnIndexOrThrow("TOTAL_SIZE"));
            }
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return total;
    }

    /**
     * Groups all rows by FILE_TYPE and maps each type to its row count. Example: rows of types 0,
     * 2 and 2 give 0 to 1 and 2 to 2, and the root row counts toward type 0.
     */
    public SparseIntArray countByTypeMap() {
        SparseIntArray counts = new SparseIntArray();
        if(this.database == null) {
            return counts;
        }
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        builder.append("select ").append("FILE_TYPE").append(", COUNT(").append("FILE_TYPE").append(") as FILE_COUNT from ").append("file_information").append(" group by ").append("FILE_TYPE").append(";");
        try {
            cursor = this.database.rawQuery(builder.toString(), null);
            // This early return still runs the finally block, so the cursor is closed on this path
            // too.
            if(cursor == null || cursor.getCount() <= 0) {
                return counts;
            }
            int typeIndex = cursor.getColumnIndexOrThrow("FILE_TYPE");
            int countIndex = cursor.getColumnIndexOrThrow("FILE_COUNT");
            while(cursor.moveToNext()) {
                counts.put(cursor.getInt(typeIndex), cursor.getInt(countIndex));
            }
            return counts;
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return counts;
    }

    /**
     * Clears FLAG on a single row. clearFlagsBatch calls it inside its transaction, which is why
     * the catch ends that transaction.
     */
    protected void clearFlag(int fileId) {
        StringBuilder builder = new StringBuilder();
        builder.append("FILE_ID").append("=\'").append(fileId).append("\'");
        if(this.database == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("FLAG", 0);
            this.database.update("file_information", values, builder.toString());
        }
        catch(Exception ignored) {
            this.database.endTransactionOnly();
        }
    }

    /**
     * Inserts all details and then clears the flag on their parents, all in one transaction on the
     * work thread. The parent range is taken from the ids of the first and last elements, so it
     * matches the inserted rows only when the list is in ascending id order. Any existing row
     * whose id falls inside that range also has its parent's flag cleared.
     */
    public void insertBatch(List<FileDetail> details) {
        // An empty list is rejected here because details.get(0) in the task would throw.
        if(details != null && !details.isEmpty()) {
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    if(FileInfoDb.this.database == null) {
                        return;
                    }
                    try {
                        FileInfoDb.this.database.beginTransaction();
                        for(Object item: details) {
                            FileInfoDb.this.insertEntry(FileInfoDb.this.database, ((FileDetail)item));
                        }
                        FileInfoDb.this.clearFlagRange(((FileDetail)details.get(0)).fileId, ((FileDetail)details.get(details.size() - 1)).fileId);
                        FileInfoDb.this.database.endTransaction();
                    }
                    catch(Exception ignored) {
                        FileInfoDb.this.database.endTransactionOnly();
                    }
                    Thread.yield();
                }
            });
        }
    }

    /**
     * Returns the largest id, which is 0 for a database holding only the root row, and also when
     * the database is not open or the query fails.
     */
    public int maxFileId() {
        int maxId = 0;
        if(this.database == null) {
            return maxId;
        }
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        builder.append("select MAX(").append("FILE_ID").append(") as MAX_ID from ").append("file_information").append(";");
        try {
            cursor = this.database.rawQuery(builder.toString(), null);
            if(cursor != null && cursor.moveToFirst()) {
                maxId = cursor.getInt(cursor.getColumnIndexOrThrow("MAX_ID"));
            }
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return maxId;
    }

    /**
     * Deletes one row by id. Its children keep their PARENT_ID and afterwards show up in
     * queryOrphans.
     */
    protected void deleteById(int fileId) {
        StringBuilder builder = new StringBuilder();
        builder.append("FILE_ID").append("=\'").append(fileId).append("\'");
        try {
            if(this.database != null) {
                this.database.delete("file_information", builder.toString());
            }
        }
        catch(Exception ignored) {
        }
    }

    /**
     * Deletes every row whose path equals each non-empty entry, with one transaction per path on
     * the work thread. The path is bound through a ? argument, so quotes in it need no doubling,
     * unlike in queryByPath.
     */
    public void deletePaths(List<String> paths) {
        if(paths != null && paths.size() > 0) {
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    if(FileInfoDb.this.database == null) {
                        return;
                    }
                    String[] args = new String[1];
                    try {
                        for(Object item: paths) {
                            String path = (String)item;
                            if(!TextUtils.isEmpty(path)) {
                                FileInfoDb.this.database.beginTransaction();
                                args[0] = path;
                                try {
                                    FileInfoDb.this.database.delete("file_information", "FILE_PATH=?", args);
                                }
                                catch(Exception ignored) {
                                }
                                // The inner catch swallows delete failures, so this endTransaction
                                // still runs for each path that was started.
                                FileInfoDb.this.database.endTransaction();
                            }
                        }
                    }
                    catch(Exception ignored) {
                        if(FileInfoDb.this.database != null) {
                            FileInfoDb.this.database.endTransactionOnly();
                        }
                    }
                    Thread.yield();
                }
            });
        }
    }

    /**
     * Quitting the looper discards any posted task that has not started yet, so call
     * waitForPending first to let queued writes finish. The connection is closed on the caller's
     * thread. A later write creates a new work thread but finds database null and does nothing
     * until openDatabase runs.
     */
    public void close() {
        if(this.workThread != null && this.workThread.getLooper() != null && this.workThread.isAlive()) {
            this.workThread.quit();
        }
        this.workThread = null;
        this.workHandler = null;
        if(this.database != null) {
            this.database.closeConnection();
            this.database = null;
        }
    }

    /**
     * Deletes every direct child of parentId; rows below those children stay and become orphans.
     */
    protected void deleteByParent(int parentId) {
        StringBuilder builder = new StringBuilder();
        builder.append("PARENT_ID").append("=\'").append(parentId).append("\'");
        try {
            this.database.delete("file_information", builder.toString());
        }
        catch(Exception ignored) {
        }
    }

    /**
     * Deletes each listed id in one transaction on the work thread; deleteById swallows its own
     * errors, so one failed id does not stop the rest.
     */
    public void deleteByIds(List<Integer> ids) {
        if(ids != null) {
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    if(FileInfoDb.this.database == null) {
                        return;
                    }
                    try {
                        FileInfoDb.this.database.beginTransaction();
                        for(Object item: ids) {
                            FileInfoDb.this.deleteById(((int)(((Integer)item))));
                        }
                        FileInfoDb.this.database.endTransaction();
                    }
                    catch(Exception ignored) {
                        if(FileInfoDb.this.database != null) {
                            FileInfoDb.this.database.endTransactionOnly();
                        }
                    }
                    Thread.yield();
                }
            });
        }
    }

    /**
     * Acts only when the database file is unknown or has vanished from disk. database is cleared
     * at once, so reads return empty. The old helper is closed on the work thread after any
     * pending tasks, and openDatabase is posted after that, so the new connection opens only once
     * the old one is closed.
     */
    public void reopen() {
        if(this.dbFile == null || !this.dbFile.exists()) {
            DBHelper oldHelper = this.database;
            this.database = null;
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    if(oldHelper != null) {
                        oldHelper.closeConnection();
                    }
                }
            });
            this.openDatabase();
        }
    }

    /**
     * Deletes the direct children of each listed parent in one transaction on the work thread.
     */
    public void deleteByParentBatch(List<Integer> parentIds) {
        if(parentIds != null) {
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    if(FileInfoDb.this.database == null) {
                        return;
                    }
                    try {
                        FileInfoDb.this.database.beginTransaction();
                        for(Object item: parentIds) {
                            FileInfoDb.this.deleteByParent(((int)(((Integer)item))));
                        }
                        FileInfoDb.this.database.endTransaction();
                    }
                    catch(Exception ignored) {
                        FileInfoDb.this.database.endTransactionOnly();
                    }
                    Thread.yield();
                }
            });
        }
    }

    /**
     * True once openDatabase has published a helper; it can be false right after construction even
     * when opening will succeed.
     */
    public boolean isOpen() {
        return this.database != null;
    }

    /**
     * Finds paths stored in more than one row and takes one PARENT_ID from each such group, from a
     * row SQLite picks. It then sets MODIFIED_DATE to 0 on the rows with those ids. Example: rows
     * 5 and 6 both have path /a and parent 2, so row 2 gets date 0.
     */
    public void resetDuplicateDates() {
        this.postTask(new Runnable() {
            @Override
            public void run() {
                if(FileInfoDb.this.database == null) {
                    return;
                }
                StringBuilder builder = new StringBuilder();
                builder.append("FILE_ID").append(" in (select ").append("PARENT_ID").append(" from ").append("file_information").append(" group by ").append("FILE_PATH").append(" having COUNT(").append("FILE_PATH").append(") > 1)");
                try {
                    ContentValues values = new ContentValues();
                    values.put("MODIFIED_DATE", 0);
                    FileInfoDb.this.database.update("file_information", values, builder.toString());
                }
                catch(Exception ignored) {
                }
            }
        });
    }

    /**
     * Lists rows, other than the root and the root's direct children, whose PARENT_ID names no
     * existing row, such as children left behind by deleteById.
     */
    public ArrayList<FileRecord> queryOrphans() {
        ArrayList<FileRecord> list = new ArrayList<>();
        if(this.database == null) {
            return list;
        }
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder();
        // FILE_ID 0 is the root row and PARENT_ID 0 points at it, so both are excluded explicitly,
        // even when the root row itself is missing.
        builder.append("PARENT_ID").append(" != ").append(0).append(" and ").append("FILE_ID").append(" != ").append(0).append(" and ").append("PARENT_ID").append(" not in (select ").append("FILE_ID").append(" from ").append("file_information").append(")");
        try {
            cursor = this.database.query("file_information", new String[]{"FILE_ID", "FILE_PATH", "MODIFIED_DATE", "PARENT_ID"}, builder.toString(), null, null);
            this.fillRecords(cursor, list);
        }
        catch(Exception ignored) {
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Blocks the caller until every task posted earlier has run on the work thread. The caller
     * holds lock while posting and releases it only inside wait, so the worker's notify cannot run
     * before the caller is waiting. Calling this on the work thread itself would block it for
     * good, since the notifying task could never run. An interrupt ends the wait early and is
     * swallowed, so returning then does not mean the queue has drained.
     */
    public void waitForPending() {
        byte[] lock = new byte[0];
        synchronized(lock) {
            this.postTask(new Runnable() {
                @Override
                public void run() {
                    synchronized(lock) {
                        lock.notify();
                    }
                }
            });
            try {
                lock.wait();
            }
            catch(InterruptedException ignored) {
            }
        }
    }
}
