package com.tencent.mtt.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/** What the server told this user, kept in the app's preferences. */
public class QBInfoUtils {
    private static final String PREFS = "qb_user_info";

    /** The user's server-given settings. */
    public static class UserInfo {
        private final SharedPreferences mPrefs;

        UserInfo(SharedPreferences prefs) {
            this.mPrefs = prefs;
        }

        /** The addresses of the voice assistant's record page, first one preferred; empty when none was given. */
        public ArrayList<String> getYiyaRecordList() {
            String value = mPrefs == null ? null : mPrefs.getString("yiya_record_list", null);
            return TextUtils.isEmpty(value) ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split("\\|")));
        }
    }

    public static UserInfo getUserInfo() {
        Context c = DeviceUtils2.context();
        return new UserInfo(c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
    }
}
