/*
 * Stores push-related settings as name/value strings in a content provider reached through
 * SettingsProvider.contentUri, with typed getters and setters built on one string read and one
 * string write. Reads ask for a single "value" column at the provider URI with the name appended,
 * and they fall back to the caller's default when the row is absent or anything throws. Writes
 * insert a name/value row and report success as a boolean. On top of these sit the push switch, a
 * list of sync app ids and a hex-encoded data version, each kept under a fixed key.
 */
package com.tencent.mtt.browser.setting;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.push.tips.PushManager;

import java.util.ArrayList;

public class PushSettingStore {
    private static final String PUSH_SYNCAPPS = "push_syncApps";

    private static final String PUSH_DATAVER = "push_dataVer";

    private static final String PUSH_SWITCH = "push_global";

    /**
     * Only the value column is requested, so getString can read it at index 0.
     */
    private static final String[] valueProjection = new String[] {
        "value"
    };

    public static String getString(String name, String defaultValue)
    {
        ContentResolver resolver = BrowserEngine.getInstance().getContext().getContentResolver();
        // The setting name becomes a path segment of the provider URI; for example "push_global"
        // is read from contentUri/push_global.
        Uri configUri = Uri.withAppendedPath(SettingsProvider.contentUri, name);

        Cursor cursor = null;
        try {
            cursor = resolver.query(configUri, valueProjection, null, null, null);
            // An empty or null cursor falls through to defaultValue, and only the first row is
            // read if there are several.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        catch (SQLException sqle) {
            // fall back to the default value
        }
        catch (Throwable t) {
            // fall back to the default value
        }
        finally {
            // Runs on every path, including the early return above, so the cursor is closed even
            // when a value was found.
            if (cursor != null) {
            	cursor.close();
            }
        }

        return defaultValue;
    }

    public static boolean getBoolean(String key)
    {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue)
    {
        String value = getString(key);
        // Boolean.parseBoolean gives true only for "true" in any case, so a stored value such as
        // "yes" reads as false; defaultValue is used only when no value could be read.
        return (value != null) ? Boolean.parseBoolean(value) : defaultValue;
    }

    public static int getInt(String key, int defaultValue)
    {
        String value = getString(key);
        if (value != null) {
            try {
                // Non-numeric or out-of-range text such as "abc" falls through to defaultValue
                // instead of throwing.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                // keep the default value
            }
        }
        return defaultValue;
    }

    public static long getLong(String key)
    {
        return getLong(key, 0);
    }

    public static long getLong(String key, long defaultValue)
    {
        String valString = getString(key);
        if (valString != null) {
            try {
                return Long.parseLong(valString);
            } catch (NumberFormatException e) {
                // keep the default value
            }
        }
        return defaultValue;
    }

    public static String getString(String key)
    {
        return getString(key, null);
    }

    public static boolean putString(String name, String value){
        ContentResolver resolver = BrowserEngine.getInstance().getContext().getContentResolver();
        
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("value", value);
            // Success means only that insert returned without throwing; the returned Uri is not
            // checked.
            resolver.insert(SettingsProvider.contentUri, values);
            return true;
        }
        catch (SQLException sqle) {
            return false;
        }
        catch (Throwable t) {
            return false;
        }
    }

    public static boolean putBoolean(String key, boolean value)
    {
        return putString(key, Boolean.toString(value));
    }

    public static boolean putInt(String key, int value)
    {
        return putString(key, Integer.toString(value));
    }

    public static boolean putLong(String key, long value)
    {
        return putString(key, Long.toString(value));
    }

    public static boolean isPushEnabled() {
        // A missing value counts as enabled, so push is on until false has been stored.
        return getBoolean(PUSH_SWITCH, true);
    }

    public static void setPushEnabled(boolean enable) {
        putBoolean(PUSH_SWITCH, enable);
        // The local value is written first and PushManager is then told the new state; the
        // putBoolean result is ignored, so PushManager is updated even if the write failed.
        PushManager.getInstance().setSwitchState(111, enable);
    }

    public static ArrayList<Integer> getSyncApps() {
        return StringUtils.parseInts(getString(PUSH_SYNCAPPS));
    }

    public static void addSyncApp(Integer syncId) {
        ArrayList<Integer> list = getSyncApps();
        // This is a read-modify-write of the whole list. An id already present is skipped, and the
        // string is rewritten only when the list changed.
        if(!list.contains(syncId)) {
            list.add(syncId);
            putString(PUSH_SYNCAPPS, StringUtils.intsToString(list));
        }
    }

    public static void removeSyncApp(Integer syncId) {
        ArrayList<Integer> list = getSyncApps();
        // syncId is an Integer, so remove(Object) removes by value, not by index; removing 3 from
        // [3, 5] leaves [5], and nothing is written when the id was absent.
        if(list.remove(syncId)) {
            putString(PUSH_SYNCAPPS, StringUtils.intsToString(list));
        }
    }

    public static void setDataVersion(byte[] data) {
        // The provider holds only strings, so the bytes are stored as hex text and getDataVersion
        // converts them back.
        String dataVersion = ByteUtils.byteToHexString(data);
        putString(PUSH_DATAVER, dataVersion);
    }

    public static byte[] getDataVersion() {
        String ver = getString(PUSH_DATAVER);
        // Null means no version was ever stored or it could not be read.
        if(ver == null) {
            return null;
        }
        return ByteUtils.hexStringToByte(ver);
    }
}
