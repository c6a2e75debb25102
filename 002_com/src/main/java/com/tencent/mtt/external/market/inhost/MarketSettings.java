/*
 * Keeps per-package md5 strings in a private SharedPreferences file, reached through a lazily
 * built singleton. Static methods store two more values, the last usage-update time and recent
 * task info, in PushSettingStore.
 */
package com.tencent.mtt.external.market.inhost;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PushSettingStore;

public class MarketSettings {
	private static MarketSettings sInstance = null;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private MarketSettings(Context ctx) {
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = ctx.getSharedPreferences("qqmarket_setting", 0);
		// One editor is reused for every write.
		editor = prefs.edit();
	}

	public static synchronized MarketSettings getInstance() {
		if (null == sInstance) {
			// Takes the context from BrowserEngine, so that engine must have a context before the
			// first call.
			sInstance = new MarketSettings(BrowserEngine.getInstance().getContext());
		}
		return sInstance;
	}

	public void setMd5(String pkg, String md5) {
		// commit writes synchronously. A null pkg gives the key "key_md5_null".
		editor.putString("key_md5_"+pkg, md5).commit();
	}

	public String getMd5(String pkg) {
		// Returns "" when no md5 was stored for the package.
		return prefs.getString("key_md5_"+pkg, "");
	}

	/* static methods */
	public static void setLastUpdateUsageTime(long lastTime) {
		PushSettingStore.putLong("key_last_update_usage_time", lastTime);
	}

	public static void setRecentTaskInfo(String info) {
		PushSettingStore.putString("key_recent_task_info", info);
	}

	public static String getRecentTaskInfo() {
		return PushSettingStore.getString("key_recent_task_info", "");
	}

	public static long getLastUpdateUsageTime() {
		return PushSettingStore.getLong("key_last_update_usage_time", 0L);
	}
}
