/*
 * Reads and writes one record per app package through a content provider, using AppInfo as the row
 * model. getAppInfo queries by package name and, if autoCreate is set and no row comes back,
 * inserts a new record. updateAppInfo changes an existing row. Both write paths build their values
 * with toContentValues, which always includes pkgname and adds only the columns whose bits are set
 * in appFlag. Exceptions from the resolver are swallowed, so callers see null or no effect. Every
 * attempted write sets a dirty flag that shutdown checks before calling flush.
 */
package com.tencent.mtt.external.market.inhost;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.mtt.browser.ShutdownHandler;

import java.io.File;

public class MarketInfoManager implements ShutdownHandler {
    /**
     * Created by the first getInstance call; the context passed to any later call is ignored.
     */
    private static MarketInfoManager sInstance = null;
    /**
     * Set in the finally blocks of insertAppInfo and updateAppInfo, so it becomes true even when
     * the provider call threw or was skipped because the resolver was null.
     */
    private boolean dirty = false;
    /**
     * Stays null if the constructor gets null, and then every query returns null and every write
     * does nothing.
     */
    private Context context = null;

    /**
     * Row model; the appFlag bits choose which columns toContentValues writes: 0x01 ignore, 0x02
     * md5, 0x04 extraInfo, 0x08 url and version together, 0x10 extendText.
     */
    public static class AppInfo {
        public byte appFlag = 0; // 标记需要写入的字段
        public String pkgName = ""; // 包名
        public Integer ignore = 0; // 0x01 --> ignore
        @Deprecated
        public String md5 = ""; // 0x02 --> MD5
        public String extraInfo = ""; // 0x04 --> extraInfo
        public String url = ""; // 0x08 --> url
        public int version = 0; // 0x08 --> 版本号
        public String extendText = ""; // 0x10 --> 预留字段


        /**
         * 由文件修改时间、版本号和文件大小产生app文件的签名
         * @param pkgInfo
         * @return
         */
        public static String buildSignature(PackageInfo pkgInfo) {
            // A null pkgInfo yields "". Otherwise the result joins the APK's modification time,
            // versionCode and size, e.g. 1000, 5 and 2048 become "1000\r\n5\r\n2048".
            // File.lastModified and File.length return 0 for a missing file.
            String sig = "";
            if ( pkgInfo != null ) {
                File apkFile = new File(pkgInfo.applicationInfo.sourceDir);
                long lastModTime = apkFile.lastModified();
                int verCode = pkgInfo.versionCode;
                long fileSize = apkFile.length();
                sig = joinSignature("" + lastModTime, "" + verCode, "" + fileSize);
            }
            return sig;
        }

        private static String joinSignature(String lastModTime, String versionCode, String fileSize) {
            return lastModTime + "\r\n" + versionCode + "\r\n" + fileSize;
        }

        /**
         * True only if every bit of flag is set: with appFlag 0x0e, hasFlag(0x04) is true,
         * hasFlag(0x01) is false, and hasFlag(0x06) is true because both of its bits are present.
         */
        public boolean hasFlag(int flag) {
            return (appFlag & flag) == flag;
        }

        /**
         * Same all-bits test as hasFlag, applied to the ignore value.
         */
        public boolean hasIgnoreFlag(int flag) {
            return (ignore & flag) == flag;
        }
    }

    /**
     * Reads the row the cursor is already on, so the caller must position it first. Returns null
     * for a null or empty cursor. getColumnIndexOrThrow throws if a column is missing;
     * queryAppInfo catches that. Empty text columns become "", except md5, which is kept as read.
     * appFlag is left at 0.
     */
    private AppInfo readAppInfo(Cursor cursor) {
        if (cursor != null && cursor.getCount() > 0) {
            int pkgNameIdx = cursor.getColumnIndexOrThrow("pkgname");
            int ignoreIdx = cursor.getColumnIndexOrThrow("ignore");
            int md5Idx = cursor.getColumnIndexOrThrow("md5");
            int extraInfoIdx = cursor.getColumnIndexOrThrow("extrainfo");
            int urlIdx = cursor.getColumnIndexOrThrow("url");
            int versionIdx = cursor.getColumnIndexOrThrow("version");
            int extendTextIdx = cursor.getColumnIndexOrThrow("extend_text_1");

            AppInfo appInfo = new AppInfo();
            appInfo.pkgName = cursor.getString(pkgNameIdx);
            appInfo.ignore = cursor.getInt(ignoreIdx);
            appInfo.md5 = cursor.getString(md5Idx);
            appInfo.extraInfo = cursor.getString(extraInfoIdx);
            if ( TextUtils.isEmpty(appInfo.extraInfo) ) {
                appInfo.extraInfo = "";
            }
            appInfo.url = cursor.getString(urlIdx);
            if ( TextUtils.isEmpty(appInfo.url) ) {
                appInfo.url = "";
            }
            appInfo.version = cursor.getInt(versionIdx);
            appInfo.extendText = cursor.getString(extendTextIdx);
            if ( TextUtils.isEmpty(appInfo.extendText) ) {
                appInfo.extendText = "";
            }

            return appInfo;
        }
        return null;
    }

    /**
     * Returns only the first matching row. The cursor is closed in finally on every path, and any
     * exception yields null.
     */
    private AppInfo queryAppInfo(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            if (context != null) {
                ContentResolver cr = context.getContentResolver();
                if (cr != null)
                    cursor = cr.query(QQMarketContentProvider.QUERY_URI,
                                getProjection(),
                                selection, selectionArgs,
                                null);
                if (cursor != null) {
                    // A new cursor sits before the first row, so readAppInfo would fail without
                    // this move.
                    cursor.moveToFirst();
                    return readAppInfo(cursor);
                }
            }
        } catch (Exception e) {

        } finally {
            if ( cursor != null )
                cursor.close();
        }
        return null;
    }



    private MarketInfoManager(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Synchronized, so concurrent first calls still build a single instance.
     */
    public synchronized static MarketInfoManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new MarketInfoManager(context);
        }
        return sInstance;
    }

    /**
     * Same columns that readAppInfo reads; it looks each one up by name, so the order here does
     * not matter.
     */
    private String[] getProjection() {
        return new String[] {
                    "pkgname",
                    "ignore",
                    "md5",
                    "extrainfo",
                    "url",
                    "version",
                    "extend_text_1"
               };
    }

    /**
     * Example: appFlag 0x0e gives pkgname, md5, extrainfo, url and version; ignore and
     * extend_text_1 are left out, so the provider keeps or defaults those columns.
     */
    private ContentValues toContentValues(AppInfo appInfo) {
        ContentValues cv = new ContentValues();
        cv.put("pkgname", appInfo.pkgName);
        if (appInfo.hasFlag(0x01)) {
            cv.put("ignore", appInfo.ignore);
        }
        if (appInfo.hasFlag(0x02)) {
            cv.put("md5", appInfo.md5);
        }
        if (appInfo.hasFlag(0x04)){
            cv.put("extrainfo", appInfo.extraInfo);
        }
        if (appInfo.hasFlag(0x08)) {
            cv.put("url", appInfo.url);
            cv.put("version", appInfo.version);
        }
        if (appInfo.hasFlag(0x10)) {
            cv.put("extend_text_1", appInfo.extendText);
        }
        return cv;
    }

    /**
     * An empty package name returns before the try, so dirty is not set. Once inside the try,
     * dirty is set even if the insert throws.
     */
    private void insertAppInfo(AppInfo appInfo) {
        if ( appInfo == null || TextUtils.isEmpty(appInfo.pkgName) )
            return;

        try {
            // 通过 ContentProvider 进行插入
            Context ctx = context;
            if (ctx != null) {
                ContentResolver cr = ctx.getContentResolver();
                if (cr != null && appInfo != null && !TextUtils.isEmpty(appInfo.pkgName)) {
                    ContentValues cv = toContentValues(appInfo);
                    cr.insert(QQMarketContentProvider.INSERT_URI, cv);
                }
            }
        } catch (Exception e) {
        } finally {
            dirty = true;
        }
    }

    /**
     * When autoCreate inserts, flag 0x0e writes the default empty md5, extraInfo and url and
     * version 0, but not ignore. The returned object keeps appFlag 0x0e, so passing it to
     * updateAppInfo writes those same columns unless the caller changes the flags.
     */
    public AppInfo getAppInfo(final String pkgName, boolean autoCreate) {
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        String selection = "pkgname=?";
        String[] selectionArgs = {pkgName};

        AppInfo appInfo = queryAppInfo(selection, selectionArgs);
        if ( appInfo == null && autoCreate ) {
            appInfo = new AppInfo();
            appInfo.pkgName = pkgName;
            appInfo.appFlag = 0x0e;
            insertAppInfo(appInfo);
        }
        return appInfo;
    }

    private void flush() {
        return;
    }

    /**
     * Updates every row whose pkgname matches, writing pkgname plus only the columns flagged in
     * appFlag.
     */
    public void updateAppInfo(AppInfo appInfo) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.pkgName) ) {
            return;
        }

        try {
            // 通过 ContentProvider 进行更新
            Context ctx = context;
            if (ctx != null) {
                ContentResolver cr = ctx.getContentResolver();
                if (cr != null && appInfo != null && !TextUtils.isEmpty(appInfo.pkgName)) {
                    String whereString = "pkgname=?";
                    String[] selectionArgs = { appInfo.pkgName };
                    ContentValues cv = toContentValues(appInfo);
                    cr.update(QQMarketContentProvider.UPDATE_URI, cv, whereString, selectionArgs);
                }
            }
        } catch (Exception e) {
        } finally {
            dirty = true;
        }
    }

    @Override
    public void shutdown() {
        // dirty is never cleared here, so it stays true for the life of the singleton.
        if ( dirty ) {
            flush();
        }
    }
}
