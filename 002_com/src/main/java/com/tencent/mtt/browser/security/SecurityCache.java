/*
 * Stores security check results (SecurityInfo) keyed by URL, in one of two places chosen by ctype.
 * Ctype 0 records live only in an in-process HashMap that is trimmed toward 50 entries; every
 * other ctype goes to the security_cache table of MainDatabase. createOrUpgradeTable creates or
 * widens the table and has to have run before the table methods can find anything. readEntry and
 * toContentValues translate between SecurityInfo fields and columns for the query, insert and
 * update paths. The map is shared across callers and guarded by synchronizing on the map itself.
 * Exceptions are caught inside each method and surface only as null, false, -1 or no effect.
 */
package com.tencent.mtt.browser.security;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBHelper;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SecurityCache {
    private final String SECURITY_CACHE_TABLE = "security_cache";

    /**
     * Autoincrement primary key; the read and write methods here never set or read it.
     */
    private final String ID = "ID";

    // 字段--内容分类
    private final String CTYPE = "CTYPE";

    // 字段--对应的短网址
    private final String URL_FIELD = "URL";

    // 字段--(文件|网址)级别
    private final String LEVEL = "LEVEL";

    // 字段--文件名称
    private final String FILE_NAME = "FILE_NAME";

    // 字段--最近检测时间
    private final String FILE_CHECK_DATE = "FILE_CHECK_DATE";

    // 字段--描述
    private final String DESC = "DESC";

    // 字段--详细描述
    private final String DETAIL_DESC = "DETAIL_DESC";

    // 字段--处理意见
    private final String ADVISE = "ADVISE";

    private final String ANALY_SESTATE = "ANALY_SESTATE";

    // 字段--是否弹窗提示
    private final String SHOW_WARNING = "SHOW_WARNING";

    // 字段--网址类型
    private final String SITE_TYPE = "SITE_TYPE";

    // 字段--网址描述
    private final String SITE_TITLE_DESC = "SITE_TITLE_DESC";

    private final String SFAE_DOWNLOAD_URL = "SFAE_DOWNLOAD_URL";

    private final String UPDATE_DOWNLOAD_APPCODE = "UPDATE_DOWNLOAD_APPCODE";

    // 字段--下载app的url
    private final String DOWNLOAD_YYB_URL = "DOWNLOAD_YYB_URL";

    // 字段--下载app的应用名字
    private final String DOWNLOAD_YYB_NAME = "DOWNLOAD_YYB_NAME";

    // 字段--下载app的应用大小
    private final String DOWNLOAD_YYB_SIZE = "DOWNLOAD_YYB_SIZE";

    // 字段--下载应用包名
    private final String DOWNLOAD_PKG_NAME = "downloadPkgName";

    // 字段--新版本号
    private final String DOWNLOAD_NEW_VERSION = "downloadNewVersion";

    // 字段--旧版本号
    private final String DOWNLOAD_ORG_VERSION = "downloadOrgVersion";

    private final String APK_TYPE = "apkType";

    /**
     * Target size for memoryCache, enforced by trimMemoryCache, which in this class only
     * insertRecord calls.
     */
    private final int maxCacheSize = 50;

    /**
     * Holds ctype 0 records only, keyed by the URL exactly as given, without the normalisation
     * queryRecord applies to database lookups. Every access synchronizes on this map.
     */
    private Map<String, SecurityInfo> memoryCache = new HashMap<String, SecurityInfo>();

    /**
     * Builds a SecurityInfo from the cursor's first row only and returns null for a null or empty
     * cursor. Some columns land in differently named fields: DESC goes to type and SITE_TYPE goes
     * to securitySubLevel, matching toContentValues.
     */
    private SecurityInfo readEntry(Cursor cursor) {
        int columnIndex;
        SecurityInfo result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = new SecurityInfo();
            columnIndex = cursor.getColumnIndex(URL_FIELD);
            result.url = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex(CTYPE);
            result.ctype = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex(LEVEL);
            result.level = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex(DESC);
            result.type = cursor.getString(columnIndex);
            columnIndex = cursor.getColumnIndex(DETAIL_DESC);
            result.detailDesc = cursor.getBlob(columnIndex);
            columnIndex = cursor.getColumnIndex(SHOW_WARNING);
            // Written as 0 or 1; any non-zero value reads back as true.
            result.showWarning = cursor.getInt(columnIndex) != 0;
            columnIndex = cursor.getColumnIndex(SITE_TYPE);
            result.securitySubLevel = cursor.getInt(columnIndex);

            columnIndex = cursor.getColumnIndex(SITE_TITLE_DESC);
            result.siteTitleDesc = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndex(SFAE_DOWNLOAD_URL);
            result.sfaeDownloadUrl = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndex(UPDATE_DOWNLOAD_APPCODE);
            result.updateDownloadAppcode = cursor.getInt(columnIndex);

            columnIndex = cursor.getColumnIndex(DOWNLOAD_YYB_URL);
            result.downloadYybUrl = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndex(DOWNLOAD_YYB_SIZE);
            // The size column is TEXT, so a NULL gives 0. A non-numeric or empty value makes
            // parseLong throw; queryRecord catches that, so the whole lookup returns null.
            String yybSize = cursor.getString(columnIndex);
            if (yybSize != null) {
                result.downloadYybSize = Long.parseLong(yybSize);
            } else {
                result.downloadYybSize = 0;
            }

            columnIndex = cursor.getColumnIndex(DOWNLOAD_YYB_NAME);
            result.downloadYybName = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndex(DOWNLOAD_PKG_NAME);
            result.downloadPkgName = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndex(DOWNLOAD_NEW_VERSION);
            result.downloadNewVersion = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndex(DOWNLOAD_ORG_VERSION);
            result.downloadOrgVersion = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndex(APK_TYPE);
            result.apkType = cursor.getInt(columnIndex);

            // File name and check date are read back only for ctype 1, the same condition under
            // which toContentValues writes them.
            if (result.ctype == 1) {
                columnIndex = cursor.getColumnIndex(FILE_NAME);
                result.fileName = cursor.getString(columnIndex);
                columnIndex = cursor.getColumnIndex(FILE_CHECK_DATE);
                result.fileCheckDate = cursor.getLong(columnIndex);
            }
        }
        return result;
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Maps a SecurityInfo to column values for insert and update. DESC, FILE_NAME, SITE_TITLE_DESC
     * and the DETAIL_DESC blob are put only when present. An update therefore keeps the stored
     * value when the new record has none, and an insert leaves them NULL.
     */
    private ContentValues toContentValues(SecurityInfo info) {
        ContentValues values = new ContentValues();
        values.put(CTYPE, info.ctype);

        values.put(URL_FIELD, info.url);
        values.put(LEVEL, info.level);
        values.put(SHOW_WARNING, info.showWarning ? 1 : 0);
        values.put(SITE_TYPE, info.securitySubLevel);

        if (!TextUtils.isEmpty(info.type)) {
            values.put(DESC, info.type);
        }

        if (info.detailDesc != null) {
            values.put(DETAIL_DESC, info.detailDesc);
        }

        values.put(SHOW_WARNING, info.showWarning ? 1 : 0);

        if (info.ctype == 1) {
            if (!StringUtils.isEmpty(info.fileName)) {
                values.put(FILE_NAME, info.fileName);
            }
            values.put(FILE_CHECK_DATE, info.fileCheckDate);
        }

        if (!StringUtils.isEmpty(info.siteTitleDesc)) {
            values.put(SITE_TITLE_DESC, info.siteTitleDesc);
        }

        // The download columns are always written, so a null field clears the stored value on
        // update.
        values.put(SFAE_DOWNLOAD_URL, info.sfaeDownloadUrl);
        values.put(UPDATE_DOWNLOAD_APPCODE, info.updateDownloadAppcode);
        values.put(DOWNLOAD_YYB_URL, info.downloadYybUrl);
        // A long written into a TEXT column; readEntry parses it back with Long.parseLong.
        values.put(DOWNLOAD_YYB_SIZE, info.downloadYybSize);
        values.put(DOWNLOAD_YYB_NAME, info.downloadYybName);
        values.put(DOWNLOAD_PKG_NAME, info.downloadPkgName);
        values.put(DOWNLOAD_ORG_VERSION, info.downloadOrgVersion);
        values.put(DOWNLOAD_NEW_VERSION, info.downloadNewVersion);
        values.put(APK_TYPE, info.apkType);

        return values;
    }

    public SecurityInfo getRecord(String url) {
        // Looks only in memoryCache, because ctype 0 records never reach the database.
        return queryRecord(url, 0);
    }

    /**
     * Creates the full table on first run and clears the settings flag. Otherwise, only while that
     * flag is set, it adds each column missing from an older table with ALTER TABLE and clears the
     * flag after the last one. An exception part-way leaves the flag set so the next call retries,
     * and the isColumnExist checks skip columns already added.
     */
    void createOrUpgradeTable() {
        DBHelper helper = MainDatabase.getInstance();
        try {
            if (!helper.exist(SECURITY_CACHE_TABLE)) {
                // New tables get every column at once, with defaults of -1 for LEVEL, 1 for
                // SHOW_WARNING and 0 for APK_TYPE, so none of the ALTER steps are needed for them.
                String sql = "CREATE TABLE " + SECURITY_CACHE_TABLE + " ( " + ID
                        + " INTEGER PRIMARY KEY autoincrement, " + URL_FIELD + " TEXT, " + CTYPE
                        + " BYTE, " + LEVEL + " INTEGER DEFAULT -1, " + FILE_NAME + " TEXT, "
                        + FILE_CHECK_DATE + " INTEGER, " + DESC + " TEXT, " + DETAIL_DESC
                        + " BLOB, " + ADVISE + " TEXT, " + ANALY_SESTATE + " INTEGER, "
                        + SHOW_WARNING + " INTEGER DEFAULT 1, " + SITE_TYPE + " INTEGER, "
                        + SITE_TITLE_DESC + " TEXT, " + SFAE_DOWNLOAD_URL + " TEXT, "
                        + UPDATE_DOWNLOAD_APPCODE + " INTEGER, " + DOWNLOAD_YYB_URL + " TEXT, "
                        + DOWNLOAD_YYB_NAME + " TEXT, " + DOWNLOAD_YYB_SIZE + " TEXT,"
                        + DOWNLOAD_PKG_NAME + " TEXT, " + DOWNLOAD_NEW_VERSION + " TEXT, "
                        + DOWNLOAD_ORG_VERSION + " TEXT," + APK_TYPE + " INTEGER DEFAULT 0 "
                        + ");";
                helper.execSQL(sql);
                BrowserEngine.getInstance().getSettings().setSecurityCacheUpgradeNeeded(false);
            } else {
                if (BrowserEngine.getInstance().getSettings().isSecurityCacheUpgradeNeeded()) {
                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, SITE_TYPE)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD " + SITE_TYPE
                                + " INTEGER";
                        helper.execSQL(sql);
                    }

                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, SITE_TITLE_DESC)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + SITE_TITLE_DESC + " TEXT";
                        helper.execSQL(sql);
                    }

                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, SFAE_DOWNLOAD_URL)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + SFAE_DOWNLOAD_URL + " TEXT";
                        helper.execSQL(sql);
                    }

                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, UPDATE_DOWNLOAD_APPCODE)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + UPDATE_DOWNLOAD_APPCODE + " INTEGER";
                        helper.execSQL(sql);
                    }

                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, DOWNLOAD_YYB_URL)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + DOWNLOAD_YYB_URL + " TEXT";
                        helper.execSQL(sql);
                    }

                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, DOWNLOAD_YYB_NAME)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + DOWNLOAD_YYB_NAME + " TEXT";
                        helper.execSQL(sql);
                    }

                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, DOWNLOAD_YYB_SIZE)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + DOWNLOAD_YYB_SIZE + " TEXT";
                        helper.execSQL(sql);
                    }

                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, DOWNLOAD_PKG_NAME)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + DOWNLOAD_PKG_NAME + " TEXT";
                        helper.execSQL(sql);
                    }

                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, DOWNLOAD_NEW_VERSION)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + DOWNLOAD_NEW_VERSION + " TEXT";
                        helper.execSQL(sql);
                    }

                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, DOWNLOAD_ORG_VERSION)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + DOWNLOAD_ORG_VERSION + " TEXT";
                        helper.execSQL(sql);
                    }

                    // APK_TYPE is added with DEFAULT 0, so existing rows read it as 0. The other
                    // added columns have no default and are NULL in existing rows.
                    if (!helper.isColumnExist(SECURITY_CACHE_TABLE, APK_TYPE)) {
                        String sql = "ALTER TABLE " + SECURITY_CACHE_TABLE + " ADD "
                                + APK_TYPE + " INTEGER DEFAULT 0";
                        helper.execSQL(sql);
                    }


                    BrowserEngine.getInstance().getSettings().setSecurityCacheUpgradeNeeded(false);
                }
            }
        } catch (Exception e1) {

        }
    }

    /**
     * Deletes the ctype 1 rows for each URL inside one transaction; rows with other ctypes and the
     * same URL stay. URLs are matched exactly as given, without queryRecord's normalisation.
     */
    public void deleteRecords(ArrayList<String> arrList) {
        SQLiteDatabase database = null;
        DBHelper helper = MainDatabase.getInstance();
        try {
            if (helper.exist(SECURITY_CACHE_TABLE)) {
                database = helper.getSQLiteDatabase();
                // The transaction is begun only when the table exists; otherwise database stays
                // null and the finally block has nothing to end.
                database.beginTransaction();

                for (String url : arrList) {
                    String clause = CTYPE + "=? AND " + URL_FIELD + "=?";
                    String[] clauseArgs = new String[]{
                            String.valueOf(1), url
                    };
                    helper.clearTable(SECURITY_CACHE_TABLE, clause, clauseArgs);
                }
                // Marked successful only after every delete has run. An exception part-way,
                // including a null list, skips this, so endTransaction rolls back every deletion
                // from this call.
                database.setTransactionSuccessful();
            }
        } catch (Exception e1) {

        } finally {
            if (database != null) {
                try {
                    // An IllegalStateException from endTransaction is swallowed so the cleanup
                    // itself cannot throw.
                    database.endTransaction();
                } catch (IllegalStateException illegalStateExcluse) {

                }
            }
        }
    }

    /**
     * False for a null record, an empty URL or a missing record; the record's ctype picks memory
     * or database as in hasRecord.
     */
    public boolean containsRecord(SecurityInfo record) {
        return (record != null) && !TextUtils.isEmpty(record.url) && hasRecord(record.url, record.ctype);
    }

    /**
     * Type 0 asks only the memory map; any other type checks the table for rows with that URL and
     * CTYPE. Unlike queryRecord, the URL only goes through UrlUtils.resolvValidSqlUrl and is not
     * stripped or normalised, so it matches only when passed in its stored form.
     */
    public boolean hasRecord(String url, int type) {
        boolean result = false;
        Cursor cursor = null;

        if (TextUtils.isEmpty(url)) {
            return result;
        }

        if (type == 0) {
            synchronized (memoryCache) {
                result = memoryCache.containsKey(url);
            }
        } else {
            url = UrlUtils.resolvValidSqlUrl(url);
            String sql = null;
            sql = URL_FIELD + "='" + url + "' and " + CTYPE + "='" + type + "'";
            try {
                cursor = MainDatabase.getInstance().query(SECURITY_CACHE_TABLE, sql);
                // Any number of rows counts, so duplicates from repeated inserts still give true.
                result = cursor != null && cursor.getCount() > 0;
            } catch (Exception e1) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns -1 for a null record, an empty URL or an exception. Ctype 0 replaces the map entry
     * and returns 1 without trimming. Other ctypes update every row whose URL equals info.url,
     * whatever its CTYPE, and return the number of rows changed, which is 0 when none match.
     */
    public int updateRecord(SecurityInfo info) {
        int result = -1;
        if ((info == null) || TextUtils.isEmpty(info.url)) {
            return result;
        }

        try {
            if (info.ctype == 0) {
                synchronized (memoryCache) {
                    memoryCache.put(info.url, info);
                }
                result = 1;
            } else {
                ContentValues values = toContentValues(info);
                if (values == null) {
                    return result;
                }
                String clause = URL_FIELD + "=?";
                String[] clauseArgs = new String[]{
                        info.url
                };
                result = MainDatabase.getInstance().getSQLiteDatabase()
                        .update(SECURITY_CACHE_TABLE, values, clause, clauseArgs);
            }
        } catch (Exception e1) {

        }
        return result;
    }

    /**
     * Ctype 0 reads the memory map with the raw URL. Other ctypes pass the URL through
     * UrlUtils.stripPath, SecurityRecord.normalizeUrl and UrlUtils.resolvValidSqlUrl in that order
     * and then match both URL and CTYPE, so a stored URL is found only if it was saved in that
     * same form.
     */
    public SecurityInfo queryRecord(String url, int cType) {
        Cursor cursor = null;
        String sql = null;
        SecurityInfo result = null;
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        if (cType == 0) {
            synchronized (memoryCache) {
                result = memoryCache.get(url);
            }
        } else {
            url = UrlUtils.stripPath(url);
            url = SecurityRecord.normalizeUrl(url);
            url = UrlUtils.resolvValidSqlUrl(url);
            sql = URL_FIELD + "='" + url + "' and " + CTYPE + "='" + cType + "'";
            try {
                cursor = MainDatabase.getInstance().query(SECURITY_CACHE_TABLE, sql);
                if (cursor != null) {
                    result = readEntry(cursor);
                }
            } catch (Exception e1) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    public void trimMemoryCache() {
        synchronized (memoryCache) {
            int cacheSize = memoryCache.size();
            // Trimming happens only above the limit; for example, 53 entries give a diff of 3.
            int diff = cacheSize - maxCacheSize;
            if (diff > 0) {
                // drops entries that have been hit at least once first, then any others, until within the limit
                Set<Entry<String, SecurityInfo>> entrys = memoryCache.entrySet();
                Iterator<Entry<String, SecurityInfo>> itr = entrys.iterator();
                while (itr.hasNext() && diff > 0) {
                    Entry<String, SecurityInfo> entry = itr.next();
                    SecurityInfo info = entry.getValue();
                    if ((info != null) && info.hitCount > 0) {
                        itr.remove();
                        diff--;
                    }
                }
                // The second pass starts again from the beginning and drops entries in HashMap
                // iteration order, which is not insertion order. For example, if only one hit
                // entry existed, the first pass leaves diff at 2 and this pass removes two more.
                itr = entrys.iterator();
                while (itr.hasNext() && diff > 0) {
                    itr.next();
                    itr.remove();
                    diff--;
                }
            }
        }
    }

    /**
     * Ctype 0 puts into the map, replacing any entry with the same URL, then trims. Other ctypes
     * insert a new row without checking for an existing one. Returns 1 on the map path, the value
     * from MainDatabase.insert otherwise, and -1 for a null record, an empty URL or an exception.
     */
    public int insertRecord(SecurityInfo info) {
        int result = -1;
        if ((info == null) || TextUtils.isEmpty(info.url)) {
            return result;
        }

        if (info.ctype == 0) {
            synchronized (memoryCache) {
                memoryCache.put(info.url, info);
            }
            // Called outside the put's synchronized block; trimMemoryCache takes the same lock
            // itself.
            trimMemoryCache();
            result = 1;
        } else {
            try {
                ContentValues values = toContentValues(info);
                if (values == null) {
                    return result;
                }
                result = MainDatabase.getInstance().insert(SECURITY_CACHE_TABLE, values);
            } catch (Exception e1) {

            }
        }
        return result;
    }
}
