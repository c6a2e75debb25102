/*
 * Wraps the app's "public_settings" SharedPreferences file in one process-wide instance whose
 * getters and setters each map a setting to a fixed key, to a fixed prefix plus a caller-given
 * suffix, or to a call into BrowserEngine's app settings or PushSettingStore. Writes take one of
 * two paths. Many setters open a fresh editor and commit or apply at once. Others put into one
 * shared editor, which they commit only when batch mode is off, so a caller can turn batch mode
 * on, make several such writes and flush them together with commitAndResetBatch, commitEditor,
 * commit or save. Notification display settings live in a second, multi-process file that is
 * opened lazily, and many methods are aliases that forward to another method and so share its key.
 */
package com.tencent.mtt.browser.setting;

import com.tencent.mtt.browser.engine.BrowserEngine;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PublicSettings {
	/**
	 * Set once by getInstance and never cleared, so the Context passed to the first call is kept
	 * for the life of the process and contexts passed to later calls are ignored.
	 */
	private static PublicSettings instance = null;
	/**
	 * Guards only the creation of the instance; the getters and setters take no lock of their own
	 * except the synchronized theme and light methods.
	 */
	private static Object instanceLock = new Object();

	private static final String placeholderKey = null;

	/**
	 * Kept so getMultiProcessPrefs can open the second store lazily; the main store is already
	 * open by the end of the constructor.
	 */
	private Context context = null;
	/**
	 * The main store. Reads from it do not see values put into editor until that editor commits,
	 * so while a batch is open the getters keep returning the old values.
	 */
	private SharedPreferences prefs;
	/**
	 * Null until getMultiProcessPrefs first runs; in this class it holds only the two notification
	 * keys that isNotificationShow, getNotificationType and resetSkinSettings use.
	 */
	private SharedPreferences multiProcessPrefs;
	/**
	 * One editor shared by all callers, created in the constructor and exposed by getEditor. Puts
	 * on it pile up until something commits it, so a commit made by one setter also persists edits
	 * that another caller left pending, including edits made while batch mode is on.
	 */
	private SharedPreferences.Editor editor;
	// when true, writes through the shared editor are not committed until commitAndResetBatch()
	private boolean batchMode = false;

	/**
	 * Key string read by isForceEdgeGesture; changing it would orphan any value already saved
	 * under the current name.
	 */
	private String forceEdgeGestureKey = "key_force_edge_gesture";
	/**
	 * Key read by isEnablePushSync, which treats an unset value as true.
	 */
	private String pushSyncKey = "key_enable_push_sync";
	/**
	 * Key read by isEnableBootTrace, which treats an unset value as false.
	 */
	private String bootTraceKey = "key_enable_boot_trace";
	private String naviAlertKey = "key_enable_navi_alert";

	/**
	 * Private so that instances come only from getInstance; it opens the main store in private
	 * mode and creates the shared editor that the batch-aware setters write to.
	 */
	private PublicSettings(Context context) {
		this.context = context;
		System.currentTimeMillis();
		prefs = context.getSharedPreferences("public_settings",
				Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	/**
	 * Creates the instance lazily with double-checked locking: the unlocked test skips the lock
	 * once the instance exists, and the second test inside the lock keeps two racing first callers
	 * from both constructing one. Only the first caller's Context is used.
	 */
	public static PublicSettings getInstance(Context context) {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new PublicSettings(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Opens the multi-process store on the first call and caches it in the field. The file name is
	 * used as written; changing it would point reads at a new, empty file and lose the saved
	 * notification settings.
	 */
	private SharedPreferences getMultiProcessPrefs() {
		if (multiProcessPrefs == null) {
			multiProcessPrefs = context.getSharedPreferences(
					"mulit_process_public_settings", Context.MODE_MULTI_PROCESS);
		}
		return multiProcessPrefs;
	}

	/**
	 * Exposes the main store so callers can read keys that have no accessor here, as the getInt
	 * passthrough also allows.
	 */
	public SharedPreferences getPrefs() {
		return prefs;
	}

	/**
	 * Returns null when sId is empty or equals the default user id, and "" when that user has no
	 * stored value, so callers must handle both. The key is the id followed by "_iconurl": user
	 * "u42" reads "u42_iconurl".
	 */
	public String getIconUrl(Context context, String sId) {
		String result = null;
		if (!TextUtils.isEmpty(sId) && !"default_user".equals(sId)) {
			result = prefs.getString(sId + "_iconurl", "");
		}
		return result;
	}

	/**
	 * Each URL gets its own entry, made by appending the URL to a fixed prefix. An absent entry
	 * reads as "". setDownKey writes these entries and getDownKeyInteger parses them.
	 */
	public String getDownKey(String url) {
		return prefs.getString("key_preference_down_key_" + url, "");
	}

	public void setDownKey(String url, String value) {
		prefs.edit().putString("key_preference_down_key_" + url, value).commit();
	}

	/**
	 * Parses the stored string with Integer.valueOf. An absent key gives "", which fails to parse,
	 * so a missing value and a non-numeric value both return defvalue: stored "7" returns 7, while
	 * stored "7a" or nothing returns defvalue. The boxed result is never null.
	 */
	public Integer getDownKeyInteger(String url, int defvalue) {
		String value = prefs.getString("key_preference_down_key_" + url, "");
		Integer downKey;
		try {
			downKey = Integer.valueOf(value);
		} catch (Exception e) {
			downKey = defvalue;
		}
		return downKey;
	}

	/**
	 * Follows the same rules as getIconUrl: null for an empty or default user id, and "" when
	 * nothing is stored under the id followed by "_stWxWeb".
	 */
	public String getWxWebUrl(Context context, String sId) {
		String result = null;
		if (!TextUtils.isEmpty(sId) && !"default_user".equals(sId)) {
			result = prefs.getString(sId + "_stWxWeb", "");
		}
		return result;
	}

	/**
	 * Defaults to true, so a fresh install reports that a merge is needed until
	 * setMergeSettingsFromUserData stores false.
	 */
	public boolean isMergeSettingsFromUserData() {
		return prefs.getBoolean("key_need_merge_settings_from_userdatamanager",
				true);
	}

	/**
	 * Puts the flag into the shared editor. With isSync false nothing is written yet, and the
	 * value reaches disk only when something later commits that editor. With isSync true it
	 * commits without looking at batchMode, which also flushes any edits a batch has pending.
	 */
	public void setMergeSettingsFromUserData(boolean needMerge, boolean isSync) {
		editor.putBoolean("key_need_merge_settings_from_userdatamanager",
				needMerge);
		if (isSync) {
			editor.commit();
		}
	}

	/**
	 * Batch-aware setter: the value goes into the shared editor and is committed at once only when
	 * batch mode is off. Otherwise getNeedSplash keeps returning the old value until the batch is
	 * flushed.
	 */
	public void setNeedSplash(int needSplash) {
		editor.putInt("key_need_splash", needSplash);
		if (!batchMode)
			editor.commit();
	}

	/**
	 * Returns -1 when nothing has been stored, so a caller can tell an unset value apart from a
	 * stored one.
	 */
	public int getNeedSplash() {
		return prefs.getInt("key_need_splash", -1);
	}

	/**
	 * The key is the fixed prefix followed by the decimal String.hashCode of the literal, which
	 * Java defines to be the same on every run. setSearchEngineName and clearSearchEngineKeys
	 * build the key the same way, so all three address the same entry.
	 */
	public String getSearchEngineName(String defaultName) {
		String engineName = prefs.getString("searchenginename"
				+ "网页".hashCode(), defaultName);
		return engineName;
	}

	/**
	 * Hands out the shared editor itself. Anything a caller puts on it is committed with the next
	 * commit on it from any method here, or stays pending if none comes.
	 */
	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	/**
	 * Uses a fresh editor and commits synchronously. It is synchronized on the instance, so it is
	 * serialized with setLightOpened and isLightOpened but not with the other writers.
	 */
	public synchronized void setCurrentTheme(int currentTheme) {
		prefs.edit().putInt("key_current_theme", currentTheme)
				.commit();
	}

	/**
	 * Batch-aware like setNeedSplash; isNewVersion returns false until a true value has been
	 * committed.
	 */
	public void setIsNewVersion(boolean isNewVersion) {
		editor.putBoolean("key_is_new_version", isNewVersion);
		if (!batchMode)
			editor.commit();
	}

	public boolean isNewVersion() {
		return prefs.getBoolean("key_is_new_version", false);
	}

	/**
	 * Stored apart from key_is_new_version. This flag uses a fresh editor and commits at once, so
	 * batch mode never defers it.
	 */
	public void setIsNewVersionByCheck(boolean isNewVersion) {
		prefs.edit().putBoolean("key_is_new_version_bycheck",
				isNewVersion).commit();
	}

	public boolean isNewVersionByCheck() {
		return prefs.getBoolean("key_is_new_version_bycheck", false);
	}

	/**
	 * Batch-aware; clearNewVersionFlags calls it together with setIsNewVersion.
	 */
	public void setIsNewCore(boolean isNewCore) {
		editor.putBoolean("key_is_new_core", isNewCore);
		if (!batchMode) {
			editor.commit();
		}
	}

	/**
	 * A fresh-editor commit, independent of the batch-aware key_is_new_core flag that isNewCore
	 * reads.
	 */
	public void setIsNotifyNewCore(boolean isNewCore) {
		prefs.edit().putBoolean("key_is_notify_new_core",
				isNewCore).commit();
	}

	public boolean isNotifyNewCore() {
		return prefs.getBoolean("key_is_notify_new_core", false);
	}

	public boolean isNewCore() {
		return prefs.getBoolean("key_is_new_core", false);
	}

	public void setIsSmartVersion(boolean isSmartVersion) {
		prefs.edit().putBoolean("key_is_smart_version",
				isSmartVersion).commit();
	}

	public boolean isSmartVersion() {
		return prefs.getBoolean("key_is_smart_version", false);
	}

	/**
	 * Returns -1 when no engine type has been stored.
	 */
	public int getLastEngineType() {
		return prefs.getInt("key_last_engine_type", -1);
	}

	/**
	 * Batch-aware. The parameter is stored as the engine type that getLastEngineType returns.
	 */
	public void setLastEngineType(int currentTheme) {
		editor.putInt("key_last_engine_type", currentTheme);
		if (!batchMode) {
			editor.commit();
		}
	}

	/**
	 * Clears both flags through batch-aware setters. Outside batch mode each setter commits, which
	 * makes two disk writes; inside batch mode both values stay pending until the batch is
	 * flushed.
	 */
	public void clearNewVersionFlags() {
		setIsNewCore(false);
		setIsNewVersion(false);
	}

	/**
	 * Commits whatever the shared editor holds and leaves batchMode unchanged; commit() and save()
	 * do the same.
	 */
	public void commitEditor() {
		editor.commit();
	}

	/**
	 * Each index has its own counter: index 3 uses "key_app_enter_anim_count_3". An unset counter
	 * reads as 0.
	 */
	public void setAppEnterAnimCount(int index, int count) {
		prefs.edit().putInt("key_app_enter_anim_count_" + index, count)
				.commit();
	}

	public int getAppEnterAnimCount(int index) {
		return prefs.getInt("key_app_enter_anim_count_" + index, 0);
	}

	/**
	 * The "_for_push_" infix keeps these entries apart from the plain counters, so push-driven and
	 * normal launches are counted separately.
	 */
	public void setAppEnterAnimCountForPush(int index, int count) {
		prefs.edit().putInt("key_app_enter_anim_count_for_push_" + index,
				count).commit();
	}

	public int getAppEnterAnimCountForPush(int index) {
		return prefs.getInt("key_app_enter_anim_count_for_push_" + index, 0);
	}

	/**
	 * Skips a null or empty key instead of writing an entry named only by the suffix. Otherwise
	 * the key is the given key plus "-refreshTime": "news" becomes "news-refreshTime".
	 */
	public void setRefreshTime(String key, long refreshTime) {
		if (!TextUtils.isEmpty(key)) {
			prefs.edit().putLong(key + "-refreshTime", refreshTime).commit();
		}
	}

	/**
	 * Removes exactly the entry setRefreshTime writes and applies the same empty-key guard.
	 */
	public void removeRefreshTime(String key) {
		if (!TextUtils.isEmpty(key)) {
			prefs.edit().remove(key + "-refreshTime").commit();
		}
	}

	/**
	 * Uses the "-time" suffix, a different entry from the "-refreshTime" one that
	 * removeRefreshTime clears. This method does not check for an empty key.
	 */
	public void removeTime(String key) {
		prefs.edit().remove(key + "-time").commit();
	}

	/**
	 * A per-city flag keyed by the numeric city id. An unset city reads as shown, because
	 * isNavpageHotwordShow defaults to true.
	 */
	public void setNavpageHotwordShow(int cityId, boolean isShow) {
		prefs.edit().putBoolean("key_navpage_hotword_is_show_" + cityId,
				isShow).commit();
	}

	public boolean isNavpageHotwordShow(int cityId) {
		return prefs.getBoolean("key_navpage_hotword_is_show_" + cityId, true);
	}

	/**
	 * Per-city timestamp; the setHotWordUpdateTime alias forwards here.
	 */
	public void setHotwordLastUpdateTime(int cityId, long time) {
		prefs.edit().putLong("key_hotword_last_update_time_" + cityId,
				time).commit();
	}

	/**
	 * Per-city interval; the setHotWordInterval alias forwards here.
	 */
	public void setHotwordIntervalTime(int cityId, long time) {
		prefs.edit().putLong("key_hotword_intervaltime_" + cityId, time)
				.commit();
	}

	/**
	 * Per-city digest entry; getHotWordMd5 returns "" until one is stored.
	 */
	public void setHotWordMd5(int cityId, String md5) {
		prefs.edit().putString("key_hot_words_md5_" + cityId, md5)
				.commit();
	}

	public String getHotWordMd5(int cityId) {
		return prefs.getString("key_hot_words_md5_" + cityId, "");
	}

	public void setHotWordsIsV3Data(boolean isV3) {
		prefs.edit().putBoolean("key_hot_words_is_v3_data", isV3).commit();
	}

	public boolean isHotWordsV3Data() {
		return prefs.getBoolean("key_hot_words_is_v3_data", false);
	}

	public void setLastFontSize(int size) {
		prefs.edit().putInt("key_last_font_size", size).commit();
	}

	/**
	 * Returns -1 when the key is absent. getTextSizeGear returns this value too.
	 */
	public int getLastFontSize() {
		int font_size = -1;
		if (prefs.contains("key_last_font_size")) {
			font_size = prefs.getInt("key_last_font_size", -1);
		}
		return font_size;
	}

	public int getUpgradeIncrQarCount() {
		return prefs.getInt("key_upgrade_incr_qar_count", 0);
	}

	public void setUpgradeIncrQarCount(int count) {
		prefs.edit().putInt("key_upgrade_incr_qar_count", count).commit();
	}

	public String getUpgradeIncrQarPath() {
		return prefs.getString("key_upgrade_incr_qar_path1302", "");
	}

	public void setUpgradeIncrQarPath(String path) {
		prefs.edit().putString("key_upgrade_incr_qar_path1302", path)
				.commit();
	}

	/**
	 * Records the current version code as the first-start flag and moves the build-number marker
	 * forward. Trace with stored flag 0, newversionCode 5 and marker "1200": flag 5 is put,
	 * "key_first_start_flag_1200" is removed, the marker becomes "1302", and one commit writes all
	 * three changes. A marker already equal to "1302", ignoring case, is left alone.
	 */
	public void updateFirstStartFlag(int newversionCode) {
		boolean commit = false;
		// A commit is scheduled only when the stored flag differs, so an unchanged version does
		// not cost a disk write on every start.
		if (getFirstStartFlag() != newversionCode) {
			editor.putInt("key_first_start_flag_1302", newversionCode);
			commit = true;
		}
		// drop the first-start flag stored under a previous build number
		String last_version_build_no = prefs.getString(
				"key_last_version_build_no", "");
		if (!TextUtils.isEmpty(last_version_build_no)
				&& !"1302".equalsIgnoreCase(last_version_build_no)) {
			String key = "key_first_start_flag_" + last_version_build_no;
			editor.remove(key);
			editor.putString("key_last_version_build_no", "1302");
			commit = true;
		} else if (TextUtils.isEmpty(last_version_build_no)) {
			editor.putString("key_last_version_build_no", "1302");
		}
		// Batch mode defers even a needed commit; the puts then wait for the batch to be flushed.
		if (commit && !batchMode)
			editor.commit();
	}

	/**
	 * Reads 0 until updateFirstStartFlag has stored a version code.
	 */
	public int getFirstStartFlag() {
		return prefs.getInt("key_first_start_flag_1302", 0);
	}

	public boolean isHasAddChanelLightApp() {
		return prefs.getBoolean("key_has_add_chanel_light_app", false);
	}

	public void setHasAddChanelLightApp(boolean has) {
		prefs.edit().putBoolean("key_has_add_chanel_light_app", has)
				.commit();
	}

	public long getFirstBootTime() {
		return prefs.getLong("key_first_boot_time", 0);
	}

	/**
	 * The put is chained straight into a commit on the shared editor, so batch mode does not defer
	 * it, and calling it during a batch also writes every edit the batch has pending.
	 */
	public void setFirstBootTime(long time) {
		editor.putLong("key_first_boot_time", time).commit();
		if (!batchMode)
			editor.commit();
	}

	/**
	 * Returns "default_user" when no user is stored, which is the same id that getIconUrl and
	 * getWxWebUrl treat as having no data.
	 */
	public String getCurrentUser() {
		return prefs.getString("current_user",
				"default_user");
	}

	public void setStatusBarShow(boolean isStatusShow) {
		prefs.edit().putBoolean("key_is_status_bar_show",
				isStatusShow).commit();
	}

	public boolean isStatusBarShow() {
		return prefs.getBoolean("key_is_status_bar_show", false);
	}

	public int getHasCheckIsX86() {
		return prefs.getInt("key_has_check_is_x86", 0);
	}

	public void setHasCheckIsX86(int hasCheckIsX86) {
		prefs.edit().putInt("key_has_check_is_x86", hasCheckIsX86)
				.commit();
	}

	public void setForcePadV1(int forcePad) {
		prefs.edit().putInt("key_force_pad_v1", forcePad).commit();
	}

	/**
	 * Returns -1 when unset, so a caller can tell an unset value from a stored 0.
	 */
	public int getForcePadV1() {
		return prefs.getInt("key_force_pad_v1", -1);
	}

	/**
	 * Defaults to 2 when unset. getLastSkinBgType53 and setLastSkinBgType53 forward to this key.
	 */
	public int getLastSkinBgType() {
		return prefs.getInt("key_last_skin_bg_type_5_3_0_0835", 2);
	}

	public void setLastSkinBgType(int type) {
		editor.putInt("key_last_skin_bg_type_5_3_0_0835", type);
		if (!batchMode) {
			editor.commit();
		}
	}

	/**
	 * Batch-aware; writes the key that resetSkinSettings removes.
	 */
	public void setSkinBgType53(int type) {
		editor.putInt("key_skin_bg_type_5_3_0_0835", type);
		if (!batchMode) {
			editor.commit();
		}
	}

	public void setLoadImage(boolean isLoadImage) {
		prefs.edit().putBoolean("setting_key_load_image", isLoadImage)
				.commit();
	}

	public void setLoadWifiImage(boolean isLoadWifiImage) {
		prefs.edit().putBoolean("setting_key_load_wifi_image", isLoadWifiImage)
				.commit();
	}

	/**
	 * Still the source that isImageEnabled and isLoadImageEnabled read. It returns true when the
	 * key is absent, the same value the getBoolean default would give.
	 */
	@Deprecated
	public boolean isLoadImage() {
		if (prefs.contains("setting_key_load_image")) {
			return prefs.getBoolean("setting_key_load_image", true);
		}
		return true;
	}

	/**
	 * Defaults to true; resetSkinSettings removes the key, which restores that default.
	 */
	public boolean isLoadWifiImage() {
		return prefs.getBoolean("setting_key_load_wifi_image", true);
	}

	/**
	 * Always returns false, and refreshTabs and bindAccountListeners return its value, so all
	 * three report false on every call.
	 */
	public boolean isLegacyFlagOff() {
		return false;
	}

	// Callers guard a config request and the market update check with this flag under these names.
	public boolean refreshTabs() {
		return isLegacyFlagOff();
	}

	public boolean bindAccountListeners() {
		return isLegacyFlagOff();
	}

	public int getLegacyIntValue() {
		return 0;
	}

	public void setLegacyValue(int value) {
	}

	/**
	 * Defaults to false until setHaveReadBuildinApks stores true.
	 */
	public boolean isHaveReadBuildinApks() {
		return prefs.getBoolean("key_have_read_buildin_apks", false);
	}

	public void setHaveReadBuildinApks(boolean value) {
		prefs.edit().putBoolean("key_have_read_buildin_apks", value)
				.commit();
	}

	public boolean isForceEdgeGesture() {
		return prefs.getBoolean(forceEdgeGestureKey, false);
	}

	public boolean isEnablePushSync() {
		return prefs.getBoolean(pushSyncKey, true);
	}

	public boolean isEnableBootTrace() {
		return prefs.getBoolean(bootTraceKey, false);
	}

	public boolean isLoadHomeEarly() {
		return prefs.getBoolean("key_load_home_early", true);
	}

	/**
	 * Reads the down-key entry named "YYBButtonShow", so its value is stored as a string by
	 * setDownKey. A missing or non-numeric value yields 4.
	 */
	public int getYybButtonShow() {
		return getDownKeyInteger("YYBButtonShow", 4);
	}

	public boolean isOldEmptyDirCleaned() {
		return prefs.getBoolean("key_old_empty_dir_cleaned", false);
	}

	/**
	 * Only ever writes true; no method here clears the flag.
	 */
	public void markOldEmptyDirCleaned() {
		prefs.edit().putBoolean("key_old_empty_dir_cleaned", true).commit();
	}

	/**
	 * isIncognito, isPrivacyMode, isPrivateBrowsing, isPrivateBrowsingEnabled and isPrivateMode
	 * all return this value, so they share one key.
	 */
	public boolean isIncongnito() {
		return prefs.getBoolean("key_incongnito", false);
	}

	public void setIncongnito(boolean value) {
		prefs.edit().putBoolean("key_incongnito", value).commit();
	}

	public String getReportLauncherPkgName() {
		return prefs.getString("key_report_launcher_pkg_name", "");
	}

	/**
	 * Batch-aware; getLauncherPkgName forwards to the getter for this key.
	 */
	public void setReportLauncherPkgName(String pkgName) {
		editor.putString("key_report_launcher_pkg_name", pkgName);
		if (!batchMode) {
			editor.commit();
		}
	}

	/**
	 * hasReportLauncherPkgName forwards here.
	 */
	public boolean hasReportedLauncherPkgName() {
		return prefs.getBoolean("key_has_report_launcher_pkg_name", false);
	}

	/**
	 * Batch-aware; while a batch is open, hasReportedLauncherPkgName still returns the committed
	 * value.
	 */
	public void setHasReportLauncherPkgName(boolean hasReport) {
		editor.putBoolean("key_has_report_launcher_pkg_name", hasReport);
		if (!batchMode) {
			editor.commit();
		}
	}

	public int getMetricsDatabaseVersion() {
		return prefs.getInt("Key4MetricsStaticsDataBaseVersion", 0);
	}

	public void setMetricsDatabaseVersion(int metricsDatabaseVersion) {
		prefs.edit().putInt("Key4MetricsStaticsDataBaseVersion",
				metricsDatabaseVersion).commit();
	}

	public void setLastLoginDate(String date) {
		prefs.edit().putString("key_last_login_date", date).commit();
	}

	public String getLastLoginDate() {
		return prefs.getString("key_last_login_date", "");
	}

	/**
	 * A stored 2 is sticky: a later call without force leaves it unchanged. Trace: stored 2 with
	 * call (1, false) changes nothing, while call (1, true) stores 1. An unset value reads as 1,
	 * so the first call without force always writes.
	 */
	public void setNeedReportUb(int needReportUb, boolean force) {
		if (force || getNeedReportUb() != 2) {
			prefs.edit().putInt("key_need_report_ub", needReportUb).commit();
		}
	}

	/**
	 * Returns 1 when unset; setNeedReportUb compares against this result.
	 */
	public int getNeedReportUb() {
		return prefs.getInt("key_need_report_ub", 1);
	}

	public boolean isFirstOpenMenu() {
		return prefs.getBoolean("key_first_open_menu", true);
	}

	public void setLastReportLoginInfoDate(String date) {
		prefs.edit().putString("key_last_report_login_info_date", date)
				.commit();
	}

	public String getLastReportLoginInfoDate() {
		return prefs.getString("key_last_report_login_info_date", "");
	}

	public void setSitesafeNeedAlertColum(boolean value) {
		prefs.edit().putBoolean("key_sitesafe_is_need_alert_colum_v11302", value)
				.commit();
	}

	public boolean isSitesafeNeedAlertColum() {
		return prefs.getBoolean("key_sitesafe_is_need_alert_colum_v11302", true);
	}

	public void setFrequentNeedAlertColumNew(boolean value) {
		prefs.edit().putBoolean("key_frequent_is_need_alert_colum_new", value)
				.commit();
	}

	public boolean isFrequentNeedAlertColumNew() {
		return prefs.getBoolean("key_frequent_is_need_alert_colum_new", true);
	}

	public void setInputHistoryNeedAlertColum(boolean value) {
		prefs.edit().putBoolean("key_input_history_is_need_alert_colum_500to530", value)
				.commit();
	}

	public void setInputHistoryNeedImport(boolean value) {
		prefs.edit().putBoolean("key_input_history_is_need_import", value).commit();
	}

	public boolean isInputHistoryNeedAlertColum500to530() {
		return prefs.getBoolean("key_input_history_is_need_alert_colum_500to530", true);
	}

	public void setLastSkinName530835(String name) {
		editor.putString("key_last_skin_name_530_835", name);
		if (!batchMode) {
			editor.commit();
		}
	}

	/**
	 * Defaults to "lsjd" when unset, the same default that getSkinName530835 uses; getLastSkinKey
	 * forwards here.
	 */
	public String getLastSkinName530835() {
		return prefs.getString("key_last_skin_name_530_835", "lsjd");
	}

	public void setSkinDynamicIndex(int skinDynamicIndex) {
		prefs.edit().putInt("key_skin_dynamic_index", skinDynamicIndex)
				.commit();
	}

	public int getSkinDynamicIndex() {
		return prefs.getInt("key_skin_dynamic_index", 0);
	}

	public void setSkinBackgroundIndex(int skinBackgroundIndex) {
		prefs.edit()
				.putInt("key_skin_background_index", skinBackgroundIndex)
				.commit();
	}

	public int getSkinBackgroundIndex() {
		return prefs.getInt("key_skin_background_index", 0);
	}

	public void setSkinDynamicTime(long time) {
		prefs.edit().putLong("key_skin_dynamic_time", time).commit();
	}

	public long getSkinDynamicTime() {
		return prefs.getLong("key_skin_dynamic_time", 0);
	}

	/**
	 * Batch-aware; until the batch is flushed, getCurrentSkinName and getDayOrNight still see the
	 * old name.
	 */
	public void setSkinName530835(String name) {
		editor.putString("key_skin_name_530_835", name);
		if (!batchMode) {
			editor.commit();
		}
	}

	/**
	 * getCurrentSkinName forwards here and getDayOrNight compares this value. It is a different
	 * key from the one that getSkinName reads.
	 */
	public String getSkinName530835() {
		return prefs.getString("key_skin_name_530_835", "lsjd");
	}

	public void setSkinCenterCacheFlag(boolean flag) {
		prefs.edit().putBoolean("skin_center_cache_flag", flag).commit();
	}

	/**
	 * Removes the skin keys and both image-loading flags in one commit, so isLoadImage and
	 * isLoadWifiImage fall back to true afterwards. The notification keys are removed from both
	 * the main and the multi-process store, and then the light flag is reset to true through the
	 * batch-aware setter, which leaves it pending if batch mode is on.
	 */
	public void resetSkinSettings() {
		prefs.edit().remove("key_skin_index_5_3_0_0835")
				.remove("key_skin_bg_type_5_3_0_0835")
				.remove("setting_key_load_image")
				.remove("key_last_skin_index_5_3_0_0835")
				.remove("key_last_skin_bg_type_5_3_0_0835")
				.remove("key_skin_name_530_835")
				.remove("key_last_skin_name_530_835")
				.remove("setting_key_load_wifi_image")
				.remove("key_notification_show")
				.remove("key_notification_type").commit();
		getMultiProcessPrefs().edit().remove("key_notification_show")
				.remove("key_notification_type").commit();
		setLightOpened(true);
	}

	/**
	 * Synchronized on the instance like isLightOpened and setCurrentTheme, but the write goes
	 * through the shared editor and follows batch mode.
	 */
	public synchronized void setLightOpened(boolean opened) {
		editor.putBoolean("isLightOpened_530_0835", opened);
		if (!batchMode) {
			editor.commit();
		}
	}

	/**
	 * Defaults to true, the value resetSkinSettings also writes.
	 */
	public synchronized boolean isLightOpened() {
		return prefs.getBoolean("isLightOpened_530_0835", true);
	}

	public void setProtectEyeColor(int color) {
		prefs.edit().putInt("key_protect_eye_color", color).commit();
	}

	public int getProtectEyeColor() {
		return prefs.getInt("key_protect_eye_color", -1);
	}

	public String getLastRecentApp() {
		return prefs.getString("key_last_recent_app", "");
	}

	/**
	 * Stores the caller's string unchanged; getLastRecentApp returns "" until something is stored.
	 */
	public void setLastRecentApp(String json) {
		prefs.edit().putString("key_last_recent_app", json)
				.commit();
	}

	public void setLastReportRecentAppDate(String date) {
		prefs.edit().putString("key_last_report_recent_app_date", date)
				.commit();
	}

	public String getLastReportRecentAppDate() {
		return prefs.getString("key_last_report_recent_app_date", "");
	}

	/**
	 * With force false the time stays pending in the shared editor until something else commits
	 * it. With force true it commits regardless of batch mode.
	 */
	public void setLastSyncAppTime(long time, boolean force) {
		editor.putLong("key_last_sync_app_time", time);
		if (force) {
			editor.commit();
		}
	}

	public long getLastSyncAppTime() {
		return prefs.getLong("key_last_sync_app_time", 0);
	}

	/**
	 * Reads the multi-process store, not the main one. It defaults to true, which is also what it
	 * returns after resetSkinSettings removes the key.
	 */
	public boolean isNotificationShow() {
		return getMultiProcessPrefs().getBoolean("key_notification_show", true);
	}

	/**
	 * Also reads the multi-process store; it returns 0 when unset or after resetSkinSettings.
	 */
	public int getNotificationType() {
		return getMultiProcessPrefs().getInt("key_notification_type", 0);
	}

	public void setFirstUpdate(String firstUpdate) {
		prefs.edit().putString("setting_key_first_update", firstUpdate)
				.commit();
	}

	public String getFirstUpdate() {
		return prefs.getString("setting_key_first_update", "");
	}

	public void setFirstUpdate44To45(boolean isFirst) {
		prefs.edit().putBoolean("key_is_first_update_44_to_45", isFirst)
				.commit();
	}

	public boolean isFirstUpdate44To45() {
		return prefs.getBoolean("key_is_first_update_44_to_45", true);
	}

	/**
	 * Builds the same hash-suffixed key that getSearchEngineName reads and clearSearchEngineKeys
	 * removes.
	 */
	public void setSearchEngineName(String searchEngineName) {
		prefs.edit().putString("searchenginename" + "网页".hashCode(),
				searchEngineName).commit();
	}

	public void setBaiduNeedCreateDesktopIcon(boolean isNeed) {
		prefs.edit().putBoolean("key_baidu_need_create_desktop_icon", isNeed)
				.commit();
	}

	public boolean isBaiduNeedCreateDesktopIcon() {
		return prefs.getBoolean("key_baidu_need_create_desktop_icon", true);
	}

	public boolean isBaiduCreateDesktopIcon() {
		return prefs.getBoolean("key_baidu_create_desktop_icon", false);
	}

	public void setFrequentCreateDesktopIcon(boolean isCreate) {
		prefs.edit()
				.putBoolean("key_frequent_create_desktop_icon", isCreate)
				.commit();
	}

	public boolean isFrequentCreateDesktopIcon() {
		return prefs.getBoolean("key_frequent_create_desktop_icon", false);
	}

	public void setFrequentCreateDesktopIconEnable(boolean enable) {
		prefs.edit()
				.putBoolean("key_frequent_create_desktop_icon_enable", enable)
				.commit();
	}

	public boolean isFrequentCreateDesktopIconEnable() {
		return prefs.getBoolean("key_frequent_create_desktop_icon_enable", false);
	}

	public void setCreateDesktopIconEnable(boolean enable) {
		prefs.edit().putBoolean("key_create_desktop_icon_enble", enable)
				.commit();
	}

	public boolean isCreateDesktopIconEnable() {
		return prefs.getBoolean("key_create_desktop_icon_enble", false);
	}

	public void setNeedRequestDefaultNaviCards(boolean need) {
		prefs.edit()
				.putBoolean("key_need_request_default_navi_cards", need)
				.commit();
	}

	public boolean isNeedRequestDefaultNaviCards() {
		return prefs.getBoolean("key_need_request_default_navi_cards", false);
	}

	public void setNeedCopyNaviJsCss(boolean need) {
		prefs.edit().putBoolean("key_need_copy_navi_js_css", need).commit();
	}

	public boolean isNeedCopyNaviJsCss() {
		return prefs.getBoolean("key_need_copy_navi_js_css", true);
	}

	/**
	 * Commits the shared editor immediately, ignoring batch mode, and so also writes any edits
	 * pending on it.
	 */
	public void setFirstLoadNaviCards(boolean value) {
		editor.putBoolean("key_is_first_load_navi_cards", value).commit();
	}

	public boolean isFirstLoadNaviCards() {
		return prefs.getBoolean("key_is_first_load_navi_cards", true);
	}

	/**
	 * Same immediate shared-editor commit as setFirstLoadNaviCards.
	 */
	public void setHaveNewNaviCard(boolean haveNew) {
		editor.putBoolean("key_have_new_navi_card", haveNew).commit();
	}

	public boolean isHaveNewNaviCard() {
		return prefs.getBoolean("key_have_new_navi_card", false);
	}

	public void setSearchEngineHasChangedV51(boolean isChanged) {
		prefs.edit().putBoolean("key_search_engine_has_changed_v5_1", isChanged)
				.commit();
	}

	public boolean isSearchEngineHasChangedV51() {
		return prefs.getBoolean("key_search_engine_has_changed_v5_1", false);
	}

	public void setSearchEngineHasChangedCheckedV5(boolean checked) {
		prefs.edit()
				.putBoolean("key_search_engine_has_changed_checked_v5", checked)
				.commit();
	}

	public boolean isSearchEngineHasChangedCheckedV5() {
		return prefs
				.getBoolean("key_search_engine_has_changed_checked_v5", false);
	}

	public void setSearchEngineIsReset0(boolean isChanged) {
		prefs.edit().putBoolean("key_search_engine_is_reset_0", isChanged)
				.commit();
	}

	public boolean isSearchEngineIsReset0() {
		return prefs.getBoolean("key_search_engine_is_reset_0", false);
	}

	/**
	 * Stores "" for null or empty input and otherwise adds the prefix "0&": "7" becomes "0&7".
	 * getSearchEngineUpdataVerReset returns the stored form, prefix included.
	 */
	public void setSearchEngineUpdataVerReset(String searchEngineVerReset) {
		if (TextUtils.isEmpty(searchEngineVerReset)) {
			prefs.edit().putString("key_search_engine_updata_ver_reset", "")
					.commit();
		} else {
			prefs.edit()
					.putString("key_search_engine_updata_ver_reset",
							"0&" + searchEngineVerReset).commit();
		}
	}

	/**
	 * Removes the search engine keys, three of them built from the literal's hash the same way
	 * getSearchEngineName builds its key. It then commits the shared editor regardless of batch
	 * mode, which also flushes edits that other callers left pending.
	 */
	public void clearSearchEngineKeys() {
		editor.remove("key_search_engine_has_changed");
		editor.remove("key_search_engine_has_changed_checked");
		editor.remove("key_search_engine_has_changed_v5_1");
		editor.remove("key_search_engine_has_changed_checked_v5");
		editor.remove("searchengine" + "网页".hashCode());
		editor.remove("newsearchengine" + "网页".hashCode());
		editor.remove("searchenginename" + "网页".hashCode());
		editor.commit();
	}

	public void setNeedQrcodePicscanHint(boolean need) {
		prefs.edit().putBoolean("key_need_qrcode_picscan_hint", need)
				.commit();
	}

	public boolean isNeedQrcodePicscanHint() {
		return prefs.getBoolean("key_need_qrcode_picscan_hint", false);
	}

	/**
	 * Batch-aware. It writes a different key from key_open_wifi_proxy_enabled, which
	 * isOpenWifiProxyEnabled reads.
	 */
	public void setOpenWifiProxyWup(boolean isOpen) {
		editor.putBoolean("key_open_wifi_proxy_wup", isOpen);
		if (!batchMode) {
			editor.commit();
		}
	}

	public boolean isOpenWifiProxyWup() {
		return prefs.getBoolean("key_open_wifi_proxy_wup", false);
	}

	/**
	 * Returns null, not an empty set, when nothing or "" is stored. Splitting on commas drops
	 * trailing empty strings, so "a,b," written by setNotificationIds reads back as {a, b}, and
	 * repeated ids collapse into one entry.
	 */
	public Set<String> getNotificationIds() {
		String key = prefs.getString("key_notification_ids", null);
		Set<String> ids = null;
		if (!TextUtils.isEmpty(key)) {
			String[] ids_arr = key.split(",");
			if (ids_arr != null) {
				ids = new HashSet<String>();
				for (String l : ids_arr) {
					ids.add(l);
				}
			}
		}
		return ids;
	}

	/**
	 * Writes each id followed by a comma. A null or empty set stores "", which getNotificationIds
	 * reads back as null. An OutOfMemoryError while writing is caught and that write is dropped,
	 * leaving the old value in place.
	 */
	public void setNotificationIds(Set<String> ids) {
		StringBuilder notifications = new StringBuilder();
		if (ids != null) {
			for (String l : ids) {
				notifications.append(l).append(",");
			}
		}
		try {
			prefs.edit()
					.putString("key_notification_ids", notifications.toString())
					.commit();
		} catch (OutOfMemoryError error) {
		}
	}

	/**
	 * Writes each name followed by "|"; null stores "". Names must not contain "|", or they will
	 * be split apart when read.
	 */
	public void setLastFileSendAppNames(ArrayList<String> names) {
		if (names == null) {
			prefs.edit().putString("key_last_file_send_app_names", "").commit();
		} else {
			StringBuilder builder = new StringBuilder();
			for (String name : names) {
				builder.append(name).append("|");
			}
			prefs.edit().putString("key_last_file_send_app_names", builder.toString())
					.commit();
		}
	}

	/**
	 * Returns an empty list when the key was never set, but a list holding one empty string for a
	 * stored "", because splitting "" yields one empty part. Trailing empty parts are dropped, so
	 * "a|b|" reads as [a, b].
	 */
	public ArrayList<String> getLastFileSendAppNames() {
		ArrayList<String> names = new ArrayList<String>();
		String value = prefs.getString("key_last_file_send_app_names", null);
		if (value != null) {
			String[] parts = value.split("\\|");
			for (String name : parts) {
				names.add(name);
			}
		}
		return names;
	}

	public void setFrequentDbSqlVersion(int frequentDbSqlVersion) {
		prefs.edit().putInt("key_frequent_db_sql_version", frequentDbSqlVersion)
				.commit();
	}

	public int getFrequentDbSqlVersion() {
		return prefs.getInt("key_frequent_db_sql_version", 23);
	}

	public void setFirstIncongnitoNotification(boolean isFirst) {
		prefs.edit().putBoolean("key_first_incongnito_notification", isFirst)
				.commit();
	}

	public void setFastlinkReadTipsShow(boolean isShow) {
		prefs.edit().putBoolean("key_fastlink_is_read_tips_show", isShow)
				.commit();
	}

	public boolean isFastlinkReadTipsShow() {
		return prefs.getBoolean("key_fastlink_is_read_tips_show", false);
	}

	public void setIsNewUser(boolean isNewUser) {
		prefs.edit().putBoolean("key_is_new_user", isNewUser).commit();
	}

	public boolean isNewUser() {
		return prefs.getBoolean("key_is_new_user", false);
	}

	public void setFontSize(int fontSize) {
		prefs.edit().putInt("font_size", fontSize).commit();
	}

	/**
	 * Returns the stored size, or -1 when none is stored. getFontSizeGear, getFontSizePref and
	 * getFontSizeSetting all forward here.
	 */
	public int getFontSize() {
		int font_size = 2;
		if (prefs.contains("font_size")) {
			font_size = prefs.getInt("font_size", -1);
		} else {
			font_size = prefs.getInt("font_size", -1);
		}
		return font_size;
	}

	public void setQabScreenDpi(int dpi) {
		prefs.edit().putInt("key_qab_screen_dpi", dpi).commit();
	}

	public int getQabScreenDpi() {
		return prefs.getInt("key_qab_screen_dpi", 0);
	}

	public void setQabTotalRamMemory(int totalMemory) {
		editor.putInt("key_qab_total_ram_memory", totalMemory);
		if (!batchMode) {
			editor.commit();
		}
	}

	public int getQabTotalRamMemory() {
		return prefs.getInt("key_qab_total_ram_memory", -1);
	}

	public void setQabIsArm7(int isArm7) {
		prefs.edit().putInt("key_qab_is_arm7", isArm7).commit();
	}

	public int getQabIsArm7() {
		return prefs.getInt("key_qab_is_arm7", -1);
	}

	/**
	 * Defaults to 2 when unset.
	 */
	public int getHomePageCount() {
		return prefs.getInt("key_home_page_count", 2);
	}

	public void setHomePageCount(int count) {
		prefs.edit().putInt("key_home_page_count", count).commit();
	}

	public void setPluginListMd5(String md5) {
		prefs.edit().putString("key_plugin_list_md5", md5).commit();
	}

	public String getPluginListMd5() {
		return prefs.getString("key_plugin_list_md5", "");
	}

	public void setPluginListSucc1302(boolean succ) {
		prefs.edit().putBoolean("key_plugin_list_succ1302", succ)
				.commit();
	}

	public boolean isPluginListSucc1302() {
		return prefs.getBoolean("key_plugin_list_succ1302", false);
	}

	public boolean isPrefernceGpuState() {
		return prefs.getBoolean("key_prefernce_gpu_state", true);
	}

	/**
	 * Batch-aware; isPrefernceGpuState treats an unset value as true.
	 */
	public void setPrefernceGpuState(boolean isOpen) {
		editor.putBoolean("key_prefernce_gpu_state", isOpen);
		if (!batchMode) {
			editor.commit();
		}
	}

	public void setCollectHasAdded(boolean isAdded) {
		prefs.edit().putBoolean("key_collect_has_added", isAdded).commit();
	}

	public boolean isCollectHasAdded() {
		return prefs.getBoolean("key_collect_has_added", false);
	}

	public void setNeedReqPreference(boolean value) {
		prefs.edit().putBoolean("key_need_req_preference", value).commit();
	}

	public boolean isNeedReqPreference() {
		return prefs.getBoolean("key_need_req_preference", true);
	}

	public void setNeedReqDomainWhiteList(boolean value) {
		prefs.edit().putBoolean("key_need_req_domain_white_list", value)
				.commit();
	}

	/**
	 * isDomainWhiteListRequestNeeded reads the same key with the same default.
	 */
	public boolean isNeedReqDomainWhiteList() {
		return prefs.getBoolean("key_need_req_domain_white_list", true);
	}

	public boolean isDomainWhiteListRequestNeeded() {
		return prefs.getBoolean("key_need_req_domain_white_list", true);
	}

	public void setNeedReqJsApiList(boolean value) {
		prefs.edit().putBoolean("key_need_req_js_api_list", value).commit();
	}

	public boolean isNeedReqJsApiList() {
		return prefs.getBoolean("key_need_req_js_api_list", true);
	}

	public void setVideoSendToLauncherFlag(boolean onFlag) {
		prefs.edit().putBoolean("key_video_send_to_launcher_flag", onFlag)
				.commit();
	}

	public boolean isVideoSendToLauncherFlag() {
		return prefs.getBoolean("key_video_send_to_launcher_flag", false);
	}

	public void setVideoSameLayer(boolean isSame) {
		prefs.edit().putBoolean("key_video_same_layer", isSame).commit();
	}

	public boolean isVideoSameLayer() {
		return prefs.getBoolean("key_video_same_layer", false);
	}

	public void setSdkVideoSameLayer(boolean isSame) {
		prefs.edit().putBoolean("key_sdk_video_same_layer", isSame)
				.commit();
	}

	public boolean isSdkVideoSameLayer() {
		return prefs.getBoolean("key_sdk_video_same_layer", true);
	}

	public void setVideoPulled(boolean pulled) {
		prefs.edit().putBoolean("key_video_pulled", pulled).commit();
	}

	public boolean isVideoPulled() {
		return prefs.getBoolean("key_video_pulled", false);
	}

	/**
	 * Batch-aware; this class has no getter for the key.
	 */
	public void setMyvideoShowGuessYourFav(boolean show) {
		editor.putBoolean("key_myvideo_show_guess_your_fav", show);
		if (!batchMode) {
			editor.commit();
		}
	}

	public void setMyvideoRadarPrivacyShouldShow(boolean show) {
		prefs.edit().putBoolean("key_myvideo_radar_privacy_should_show", show)
				.commit();
	}

	public boolean isMyvideoRadarPrivacyShouldShow() {
		return prefs.getBoolean("key_myvideo_radar_privacy_should_show", true);
	}

	public void setMyvideoRadarPrivacyMode(boolean mode) {
		prefs.edit().putBoolean("key_myvideo_radar_privacy_mode", mode).commit();
	}

	public boolean isMyvideoRadarPrivacyMode() {
		return prefs.getBoolean("key_myvideo_radar_privacy_mode", false);
	}

	/**
	 * Starts at -1, so the first incrementUseInfoId stores 0.
	 */
	public long getUseInfoId() {
		return prefs.getLong("key_use_info_id", -1);
	}

	/**
	 * Reads the committed value and stores one more. In batch mode the new value stays in the
	 * shared editor, where getUseInfoId cannot see it, so repeated calls during one batch all
	 * store the same number.
	 */
	public void incrementUseInfoId() {
		long useInfoId = getUseInfoId() + 1;
		editor.putLong("key_use_info_id", useInfoId);
		if (!batchMode) {
			editor.commit();
		}
	}

	public boolean isCanShowSwitch() {
		return prefs.getBoolean("key_can_show_switch", true);
	}

	public void setCanShowSwitch(boolean value) {
		editor.putBoolean("key_can_show_switch", value);
		if (!batchMode) {
			editor.commit();
		}
	}

	/**
	 * Stored as an int. getSmartboxConnectMode casts it back to byte, which returns any byte value
	 * unchanged, negatives included.
	 */
	public void setSmartboxConnectMode(byte mode) {
		prefs.edit().putInt("key_input_smartbox_connect_mode", mode).commit();
	}

	public byte getSmartboxConnectMode() {
		return (byte) prefs.getInt("key_input_smartbox_connect_mode", 0);
	}

	/**
	 * Cast to byte like the mode; an unset value reads as 4.
	 */
	public byte getSmartboxConnectApnType() {
		return (byte) prefs.getInt("key_input_smartbox_connect_apn_type", 4);
	}

	public void setSmartboxConnectLastInfo(String json) {
		prefs.edit().putString("key_input_smartbox_connect_last_info", json)
				.commit();
	}

	public String getSmartboxConnectLastInfo() {
		return prefs.getString("key_input_smartbox_connect_last_info", "");
	}

	public String getAutoupdatePath() {
		return prefs.getString("key_autoupdate_path1302", "");
	}
	
	public void setAutoupdatePath(String value) {
		prefs.edit().putString("key_autoupdate_path1302", value).commit();
	}

	public void setAutoupdateDialogCount(int count) {
		prefs.edit().putInt("key_autoupdate_dialog_count", count).commit();
	}

	public int getAutoupdateDialogCount() {
		return prefs.getInt("key_autoupdate_dialog_count", 0);
	}

	public void setAutoupdateDialogMaxCount(int count) {
		prefs.edit().putInt("key_autoupdate_dialog_maxcount", count).commit();
	}

	public int getAutoupdateDialogMaxCount() {
		return prefs.getInt("key_autoupdate_dialog_maxcount", 0);
	}

	/** The reader's current channel tab. */
	public int getCurrentTab() {
		return prefs.getInt("key_read_current_tab", 0);
	}

	/**
	 * Uses apply, so the disk write happens in the background, but getCurrentTab sees the new tab
	 * at once because apply updates the in-memory copy first.
	 */
	public void setCurrentTab(int tabId) {
		prefs.edit().putInt("key_read_current_tab", tabId).apply();
	}

	public void setAutoupdateDownloadId(int id) {
		prefs.edit().putInt("key_autoupdate_downloadid", id).commit();
	}

	/**
	 * Returns -1 when no download id is stored.
	 */
	public int getAutoupdateDownloadId() {
		return prefs.getInt("key_autoupdate_downloadid", -1);
	}

	public void setAutoupdateAuthor(boolean value) {
		prefs.edit().putBoolean("key_autoupdate_author", value).commit();
	}

	public boolean isAutoupdateAuthor() {
		return prefs.getBoolean("key_autoupdate_author", true);
	}

	/**
	 * Commits the shared editor immediately and ignores batch mode.
	 */
	public void setNeedUpdateFromPreviousVersion(boolean need) {
		editor.putBoolean("key_need_update_from_previus_version", need)
				.commit();
	}

	public boolean isNeedUpdateFromPreviousVersion() {
		return prefs.getBoolean("key_need_update_from_previus_version", true);
	}

	public String getSearchEngineUpdataVerReset() {
		return prefs.getString("key_search_engine_updata_ver_reset", "");
	}

	/**
	 * Commits the shared editor immediately, as setNeedUpdateFromPreviousVersion does.
	 */
	public void setHaveReportNaviDirInSdcard(boolean have) {
		editor.putBoolean("key_have_report_navi_dir_in_sdcard", have)
				.commit();
	}

	public boolean isHaveReportNaviDirInSdcard() {
		return prefs.getBoolean("key_have_report_navi_dir_in_sdcard", false);
	}

	public boolean isHomeCardTipsForceSync() {
		return prefs.getBoolean("key_home_card_tips_add_force_sync", false);
	}

	/**
	 * Immediate shared-editor commit; pending batched edits are written with it.
	 */
	public void setHomeCardTipsForceSync(boolean tips) {
		editor.putBoolean("key_home_card_tips_add_force_sync", tips)
				.commit();
	}

	public void setExtendRuleVersion(int value) {
		prefs.edit().putInt("key_extend_rule_version", value).commit();
	}

	public int getExtendRuleVersion() {
		return prefs.getInt("key_extend_rule_version", 4);
	}

	public void setExtendRuleUpdated(boolean isUpdated) {
		prefs.edit().putBoolean("key_extend_rule_pdated", isUpdated)
				.commit();
	}

	public boolean isExtendRuleUpdated() {
		return prefs.getBoolean("key_extend_rule_pdated", false);
	}

	public boolean isResetDbTablePlugin() {
		return prefs.getBoolean("key_reset_db_table_plugin", true);
	}

	/**
	 * Batch-aware; isResetDbTablePlugin reads true until false is committed.
	 */
	public void setResetDbTablePlugin(boolean reset) {
		editor.putBoolean("key_reset_db_table_plugin", reset);
		if (!batchMode)
			editor.commit();
	}

	public boolean isResetDbTablePlugin53() {
		return prefs.getBoolean("key_reset_db_table_plugin_5_3", true);
	}

	/**
	 * Batch-aware, with its own key separate from key_reset_db_table_plugin.
	 */
	public void setResetDbTablePlugin53(boolean reset) {
		editor.putBoolean("key_reset_db_table_plugin_5_3", reset);
		if (!batchMode)
			editor.commit();
	}

	/**
	 * Batch-aware; an unset count reads as 0.
	 */
	public void setSplashDisplayedTimes(int times) {
		editor.putInt("key_splash_displayed_times", times);
		if (!batchMode)
			editor.commit();
	}

	public int getSplashDisplayedTimes() {
		return prefs.getInt("key_splash_displayed_times", 0);
	}

	/**
	 * Commits the shared editor immediately, ignoring batch mode; the getter returns -1 until this
	 * has run.
	 */
	public void setHasSmartBarForMx(int flag) {
		editor.putInt("key_has_smart_bar_for_mx", flag).commit();
	}

	public int getHasSmartBarForMx() {
		return prefs.getInt("key_has_smart_bar_for_mx", -1);
	}

	/**
	 * Batch-aware; getStatusBarHeight returns -1 when unset.
	 */
	public void setStatusBarHeight(int height) {
		editor.putInt("key_status_bar_height", height);
		if (!batchMode) {
			editor.commit();
		}
	}

	public int getStatusBarHeight() {
		return prefs.getInt("key_status_bar_height", -1);
	}

	public void setCanUseQproxyUnderProxy(boolean can) {
		editor.putBoolean("key_can_use_qproxy_under_proxy", can);
		if (!batchMode) {
			editor.commit();
		}
	}

	public boolean canUseQproxyUnderProxy() {
		return prefs.getBoolean("key_can_use_qproxy_under_proxy", false);
	}

	public boolean isDirectUrlReportEnabled() {
		return prefs.getBoolean("key_is_direct_url_report_enabled", true);
	}

	public void setDirectUrlReportEnabled(boolean enabled) {
		prefs.edit().putBoolean("key_is_direct_url_report_enabled", enabled)
				.commit();
	}

	public void setCanUseAdblockUnderDirect(boolean can) {
		editor.putBoolean("key_can_use_adblock_under_direct", can);
		if (!batchMode) {
			editor.commit();
		}
	}

	public boolean canUseAdblockUnderDirect() {
		return prefs.getBoolean("key_can_use_adblock_under_direct", false);
	}

	public boolean canUseDynamicCanvasGpu() {
		return prefs.getBoolean("key_can_use_dynamic_canvas_gpu", true);
	}

	public void setCanUseDynamicCanvasGpu(boolean can) {
		editor.putBoolean("key_can_use_dynamic_canvas_gpu", can);
		if (!batchMode) {
			editor.commit();
		}
	}

	public void setHasAddPreviewSkinV3(boolean has) {
		editor.putBoolean("key_has_add_preview_skin_v3", has);
		if (!batchMode) {
			editor.commit();
		}
	}

	public boolean hasAddPreviewSkinV3() {
		return prefs.getBoolean("key_has_add_preview_skin_v3", false);
	}
	
	/**
	 * Defaults to 3 when unset; this class has no setter for the key.
	 */
	public int getConcurrentDownloadThreshold() {
		return prefs.getInt("setting_key_concurrent_download_threshold", 3);
	}

	/**
	 * Returns without writing for null or empty text. Text that fails to parse stores 0: "3"
	 * stores 3, "x" stores 0. setConvertGetToPost forwards here.
	 */
	public void setCanConvertGetToPost(String text) {
		if (text == null || text.length() < 1)
			return;
		int value = 0;
		try {
			value = Integer.parseInt(text);
		} catch (Exception e) {
		}
		editor.putInt("key_can_convert_get_to_post", value);
		if (!batchMode) {
			editor.commit();
		}
	}

	public int getCanConvertGetToPost() {
		return prefs.getInt("key_can_convert_get_to_post", 0);
	}

	public boolean isCheckJsDomain() {
		return prefs.getBoolean("key_is_check_jsdomain", true);
	}

	public int getWupEnvironment() {
		return prefs.getInt("wup_environment", 1);
	}

	/**
	 * Returns the current id and stores the next one modulo 9999, so ids run from 0 to 9998 and
	 * then wrap: a stored 9998 returns 9998 and stores 0. While batch mode is on, the new id stays
	 * uncommitted and invisible to prefs, so repeated calls return the same id until the batch is
	 * flushed.
	 */
	public int nextWupStatDataId() {
		int id = prefs.getInt("key_wup_stat_data_id", 0);
		editor.putInt("key_wup_stat_data_id", (id + 1) % 9999);
		if (!batchMode) {
			editor.commit();
		}
		return id;
	}

	public void setEmbededTitlebarEnabledState(int state) {
		prefs.edit().putInt("key_embeded_titlebar_enabled_state", state).commit();
	}

	public int getEmbededTitlebarEnabledState() {
		return prefs.getInt("key_embeded_titlebar_enabled_state", -1);
	}

	public void setQqmarketSilentInstall(boolean silent) {
		prefs.edit().putBoolean("key_qqmarket_silent_install", silent).commit();
	}

	public boolean isQqmarketSilentInstall() {
		return prefs.getBoolean("key_qqmarket_silent_install", false);
	}

	public void setClipboardHaveSuggestUrl(boolean have) {
		prefs.edit().putBoolean("key_clipboard_have_suggest_url", have).commit();
	}

	public boolean isClipboardHaveSuggestUrl() {
		return prefs.getBoolean("key_clipboard_have_suggest_url", false);
	}

	public void setClipboardHandleUrlSuccess(boolean success) {
		prefs.edit().putBoolean("key_clipboard_handle_url_success", success).commit();
	}

	public boolean isClipboardHandleUrlSuccess() {
		return prefs.getBoolean("key_clipboard_handle_url_success", true);
	}

	public void setManualX5(boolean manual) {
		prefs.edit().putBoolean("key_manual_x5", manual).commit();
	}

	public boolean isManualX5() {
		return prefs.getBoolean("key_manual_x5", false);
	}

	public void setReadComposingVersion(int version) {
		prefs.edit().putInt("key_read_composing_version", version).commit();
	}

	public int getReadComposingVersion() {
		return prefs.getInt("key_read_composing_version", 0);
	}

	public void setLastTimeSoftUpdateNum(int num) {
		prefs.edit().putInt("key_last_time_soft_update_num", num).commit();
	}

	public int getLastTimeSoftUpdateNum() {
		return prefs.getInt("key_last_time_soft_update_num", -1);
	}

	public void setLastTimeSoftDeltaUpdateNum(int num) {
		prefs.edit().putInt("key_last_time_soft_delta_update_num", num).commit();
	}

	public void setNeedTokenFeature(boolean need) {
		prefs.edit().putBoolean("key_need_token_feature", need).commit();
	}

	public boolean isNeedTokenFeature() {
		return prefs.getBoolean("key_need_token_feature", false);
	}

	/**
	 * Batch-aware, unlike the fresh-editor setNeedTokenFeature beside it.
	 */
	public void setNeedWeatherTokenFeature(boolean need) {
		editor.putBoolean("key_need_weather_token_feature", need);
		if (!batchMode) {
			editor.commit();
		}
	}

	public boolean isNeedWeatherTokenFeature() {
		return prefs.getBoolean("key_need_weather_token_feature", false);
	}

	public void setHavePushRequest(boolean have) {
		prefs.edit().putBoolean("key_have_push_request", have).commit();
	}

	public boolean isHavePushRequest() {
		return prefs.getBoolean("key_have_push_request", false);
	}

	public void setHavePluginPushRequest(boolean have) {
		prefs.edit().putBoolean("key_have_plugin_push_request", have).commit();
	}

	public boolean isHavePluginPushRequest() {
		return prefs.getBoolean("key_have_plugin_push_request", false);
	}

	public void setUnsuccessStartPluginRequestCount(int count) {
		prefs.edit().putInt("key_unsuccess_start_plugin_request_count", count).commit();
	}

	public int getUnsuccessStartPluginRequestCount() {
		return prefs.getInt("key_unsuccess_start_plugin_request_count", 0);
	}

	public void setUnsuccessStartPushRequestCount(int count) {
		prefs.edit().putInt("key_unsuccess_start_push_request_count", count).commit();
	}

	public int getUnsuccessStartPushRequestCount() {
		return prefs.getInt("key_unsuccess_start_push_request_count", 0);
	}

	public void setUploadBugFixedLog(boolean upload) {
		prefs.edit().putBoolean("key_upload_bug_fixed_log", upload).commit();
	}

	public void setEnableQua2(boolean enable) {
		prefs.edit().putBoolean("key_enable_qua_2", enable).commit();
	}

	public boolean isEnableQua2() {
		return prefs.getBoolean("key_enable_qua_2", false);
	}

	public void setNeedRequestIpAtStart(boolean need) {
		prefs.edit().putBoolean("key_need_request_ip_at_start", need).commit();
	}

	public boolean isNeedRequestIpAtStart() {
		return prefs.getBoolean("key_need_request_ip_at_start", true);
	}

	public void setNeedRequestUrlAtStart(boolean need) {
		prefs.edit().putBoolean("key_need_request_url_at_start", need).commit();
	}

	public boolean isNeedRequestUrlAtStart() {
		return prefs.getBoolean("key_need_request_url_at_start", true);
	}

	public void setReadShowComment(int show) {
		prefs.edit().putInt("key_read_show_comment", show).commit();
	}

	public int getReadShowComment() {
		return prefs.getInt("key_read_show_comment", 0);
	}

	public void setWeiyunIndependentPasswordVerified(boolean verified) {
		prefs.edit().putBoolean("key_weiyun_independent_password_verified", verified).commit();
	}

	public boolean isWeiyunIndependentPasswordVerified() {
		return prefs.getBoolean("key_weiyun_independent_password_verified", false);
	}

	public void setWeiyunIndependentPasswordQueriedResult(int result) {
		prefs.edit().putInt("key_weiyun_independent_password_queried_result", result).commit();
	}

	public int getWeiyunIndependentPasswordQueriedResult() {
		return prefs.getInt("key_weiyun_independent_password_queried_result", 0);
	}

	public void setUninstallDialogShowCounts(int counts) {
		prefs.edit().putInt("key_uninstall_dialog_show_counts", counts).commit();
	}

	public int getUninstallDialogShowCounts() {
		return prefs.getInt("key_uninstall_dialog_show_counts", 0);
	}

	public boolean isShowEmptyFrequentCard() {
		return prefs.getBoolean("key_show_empty_frequent_card", false);
	}

	/**
	 * Sets the flag to true through the shared editor and commits at once, ignoring batch mode.
	 * setShowEmptyFrequentCard forwards here.
	 */
	public void markShowEmptyFrequentCard() {
		editor.putBoolean("key_show_empty_frequent_card", true).commit();
	}

	public void setFirstTimeUploadCpuInfo(boolean isFirst) {
		prefs.edit().putBoolean("iafristtimeuploadcpuinfo", isFirst).commit();
	}

	public boolean isFirstTimeUploadCpuInfo() {
		return prefs.getBoolean("iafristtimeuploadcpuinfo", true);
	}

	public void setDefaultColumnNames(String names) {
		prefs.edit().putString("key_default_column_names", names).commit();
	}

	public String getDefaultColumnNames() {
		return prefs.getString("key_default_column_names",
				"\u63a8\u8350,\u8f6f\u4ef6,\u6e38\u620f,\u66f4\u65b0");
	}

	public boolean isInterceptSearch() {
		return prefs.getBoolean("key_intercept_search", true);
	}

	public void setReadStoreChangeNum(int num) {
		prefs.edit().putInt("key_read_store_change_num", num).commit();
	}

	public void setReadShowPortalTabDialog(boolean show) {
		prefs.edit().putBoolean("key_read_show_portal_tab_dialog", show).commit();
	}

	public boolean isReadShowPortalTabDialog() {
		return prefs.getBoolean("key_read_show_portal_tab_dialog", true);
	}

	public void setReadInsertDefaultTab(boolean insert) {
		prefs.edit().putBoolean("key_read_insert_default_tab", insert).commit();
	}

	public boolean isReadInsertDefaultTab() {
		return prefs.getBoolean("key_read_insert_default_tab", true);
	}

	/**
	 * A float entry that reads as -1 when unset.
	 */
	public float getDownloadSizeThreshold() {
		return prefs.getFloat("key_dowload_size_threshold", -1);
	}

	public void setDownloadSizeThreshold(float value) {
		prefs.edit().putFloat("key_dowload_size_threshold", value).commit();
	}

	public void setVideoSendToLauncher(int value) {
		prefs.edit().putInt("key_video_send_to_launcher", value).commit();
	}

	public int getVideoSendToLauncher() {
		return prefs.getInt("key_video_send_to_launcher", 0);
	}

	public void setBdhdSupportType(int value) {
		prefs.edit().putInt("key_bdhd_support_type", value).commit();
	}

	public int getBdhdSupportType() {
		return prefs.getInt("key_bdhd_support_type", 1);
	}

	public void setQvodSupportType(int value) {
		prefs.edit().putInt("key_qvod_support_type", value).commit();
	}

	public int getQvodSupportType() {
		return prefs.getInt("key_qvod_support_type", 1);
	}

	public long getReadDiscoveryVersion() {
		return prefs.getLong("key_read_discovery_version", 0);
	}

	public void setReadDiscoveryVersion(long version) {
		prefs.edit().putLong("key_read_discovery_version", version)
				.commit();
	}

	/**
	 * The channel id is appended to the prefix, so each channel has its own flag;
	 * removeReadChannelChanged deletes that same entry.
	 */
	public void setReadChannelChanged(String id, boolean isChanged) {
		prefs.edit()
				.putBoolean("key_read_channel_is_changed_" + id, isChanged)
				.commit();
	}

	public boolean isReadChannelChanged(String id) {
		return prefs.getBoolean("key_read_channel_is_changed_" + id, false);
	}

	public void removeReadChannelChanged(String id) {
		prefs.edit().remove("key_read_channel_is_changed_" + id)
				.commit();
	}

	/**
	 * Increments before storing and returning, so the first call returns 1 and a stored 5 returns
	 * 6.
	 */
	public int nextLiveLogReportSeq() {
		int seq = prefs.getInt("key_live_log_report_seq", 0);
		prefs.edit().putInt("key_live_log_report_seq", ++seq).commit();
		return seq;
	}

	public boolean isComparePrice() {
		return prefs.getBoolean("key_compare_price", true);
	}

	public void setComparePrice(boolean value) {
		prefs.edit().putBoolean("key_compare_price", value).commit();
	}

	public void setHasEverLogin(boolean hasEverLogin) {
		prefs.edit().putBoolean("key_has_ever_login", hasEverLogin)
				.commit();
	}

	public boolean hasEverLogin() {
		return prefs.getBoolean("key_has_ever_login", false);
	}

	/**
	 * Null is stored as "", so after any call the getter returns the stored text instead of its
	 * default.
	 */
	public void setWechatAppid(String appid) {
		prefs.edit().putString("key_wechat_appid", appid == null ? "" : appid)
				.commit();
	}

	public String getWechatAppid() {
		return prefs.getString("key_wechat_appid", "");
	}

	/**
	 * Null is stored as "", so once this has run, getCallWechatPattern no longer falls back to its
	 * built-in default.
	 */
	public void setCallWechatPattern(String pattern) {
		prefs.edit()
				.putString("key_call_wechat_pattern", pattern == null ? "" : pattern)
				.commit();
	}

	public String getCallWechatPattern() {
		return prefs.getString("key_call_wechat_pattern",
				"http://weixin.qq.com/r/");
	}

	public void setIsFirstMyVideo(boolean isFirst) {
		prefs.edit().putBoolean("key_is_first_my_video", isFirst).commit();
	}

	public boolean isFirstMyVideo() {
		return prefs.getBoolean("key_is_first_my_video", true);
	}

	public void setIsNeedImportVideoHistory(boolean isNeed) {
		prefs.edit().putBoolean("key_is_need_import_video_history", isNeed)
				.commit();
	}

	public boolean isNeedImportVideoHistory() {
		return prefs.getBoolean("key_is_need_import_video_history", true);
	}

	public void setSniffDisableDomains(String string) {
		prefs.edit().putString("key_sniff_disable_domains", string).commit();
	}

	/**
	 * Returns null when unset, not "".
	 */
	public String getSniffDisableDomains() {
		return prefs.getString("key_sniff_disable_domains", null);
	}

	public void setFirstAddBookmarkRootFolder(boolean isFirst) {
		prefs.edit().putBoolean("key_first_add_bookmark_root_folder_v2.7", isFirst)
				.commit();
	}

	public boolean isFirstAddBookmarkRootFolder() {
		return prefs.getBoolean("key_first_add_bookmark_root_folder_v2.7", true);
	}

	public void setFirstAddAppBookmarkFolder530(boolean isFirst) {
		prefs.edit().putBoolean("key_first_add_app_bookmark_folder_530", isFirst)
				.commit();
	}

	public boolean isFirstAddAppBookmarkFolder530() {
		return prefs.getBoolean("key_first_add_app_bookmark_folder_530", true);
	}

	public void setCreateEmptyBookmarkTable(boolean isEmpty) {
		prefs.edit()
				.putBoolean("key_create_emptry_bookmark_table_for_v2.6", isEmpty)
				.commit();
	}

	public boolean isCreateEmptyBookmarkTable() {
		return prefs.getBoolean("key_create_emptry_bookmark_table_for_v2.6",
				true);
	}

	public void setCheckBookmarkFor35(boolean isEmpty) {
		prefs.edit().putBoolean("key_check_bookmark_for_35", isEmpty)
				.commit();
	}

	public boolean isCheckBookmarkFor35() {
		return prefs.getBoolean("key_check_bookmark_for_35", true);
	}

	public void setFirstSuperLargeFontSize(boolean isFirst) {
		prefs.edit().putBoolean("key_is_first_super_large_font_size", isFirst)
				.commit();
	}

	public boolean isFirstSuperLargeFontSize() {
		return prefs.getBoolean("key_is_first_super_large_font_size",
				true);
	}

	public void setCacheNovelAuto(boolean isAuto){
		prefs.edit().putBoolean("key_is_cache_novel_auto", isAuto).commit();
	}
	
	public boolean isCacheNovelAuto(){
		return  prefs.getBoolean("key_is_cache_novel_auto", true);
	}
	
	public void setNovelSystemConfigTime(String value) {
		prefs.edit().putString("key_novel_system_config_time", value).commit();
	}

	public String getNovelSystemConfigTime() {
		return prefs.getString("key_novel_system_config_time", "");
	}
	
	/**
	 * The chapter id is appended straight after the prefix, with no separator.
	 */
	public void setNovelChapterModifyTime(String cid,long time) {
		prefs.edit().putLong("key_novel_chapter_modify_time"+cid, time).commit();
	}

	public long getNovelChapterModifyTime(String cid) {
		return prefs.getLong("key_novel_chapter_modify_time"+cid, 0);
	}

	public void setNovelShowTwoFingerTips(boolean is_show) {
		prefs.edit().putBoolean("key_novel_show_two_finger_tips", is_show).commit();
	}

	public boolean isNovelShowTwoFingerTips() {
		return prefs.getBoolean("key_novel_show_two_finger_tips", true);
	}
	
	public void setNovelTouchTipView(boolean is_show) {
		prefs.edit().putBoolean("key_novel_touch_tip_view", is_show).commit();
	}

	public boolean isNovelTouchTipView() {
		return prefs.getBoolean("key_novel_touch_tip_view", true);
	}
	
	public void setNovelStoreIconRed(boolean is_show) {
		prefs.edit().putBoolean("key_novel_store_icon_red", is_show).commit();
	}

	public boolean isNovelStoreIconRed() {
		return prefs.getBoolean("key_novel_store_icon_red", true);
	}
	
	public void setNovelPostIconRed(boolean is_show) {
		prefs.edit().putBoolean("key_novel_post_icon_red", is_show).commit();
	}

	public boolean isNovelPostIconRed() {
		return prefs.getBoolean("key_novel_post_icon_red", true);
	}
	
	public void setNovelPostAnimation(boolean is_show) {
		prefs.edit().putBoolean("key_novel_post_animation", is_show).commit();
	}

	public boolean isNovelPostAnimation() {
		return prefs.getBoolean("key_novel_post_animation", true);
	}
	
	public void setNovelFontIconRed(boolean is_show) {
		prefs.edit().putBoolean("key_novel_font_icon_red", is_show).commit();
	}

	public boolean isNovelFontIconRed() {
		return prefs.getBoolean("key_novel_font_icon_red", false);
	}
	
	public void setNovelCreateLauncherIcon(boolean is_show) {
		prefs.edit().putBoolean("key_novel_create_launcher_icon", is_show).commit();
	}

	public boolean isNovelCreateLauncherIcon() {
		return prefs.getBoolean("key_novel_create_launcher_icon", false);
	}

	// stored as "name|name|name"; empty parts are kept as ""
	public void setNovelContentFontName(String first, String second, String third) {
		// Null and empty names are both stored as "", so the reader cannot tell them apart.
		String part1 = TextUtils.isEmpty(first) ? "" : first;
		String part2 = TextUtils.isEmpty(second) ? "" : second;
		String part3 = TextUtils.isEmpty(third) ? "" : third;
		prefs.edit().putString("key_novel_content_font_name",
				part1 + "|" + part2 + "|" + part3).commit();
	}

	/**
	 * Splits with limit -1 so that empty parts survive: "a||c" gives [a, "", c], and the "||"
	 * default gives three empty strings. Fewer than three parts returns three empty strings, while
	 * a name containing "|" would produce more than three.
	 */
	public String[] getNovelContentFontName() {
		String[] parts = prefs.getString("key_novel_content_font_name", "||").split("\\|", -1);
		return parts == null || parts.length < 3 ? new String[]{"", "", ""} : parts;
	}
	
	public void setNovelOrientation(int flag) {
		prefs.edit().putInt("key_novel_orientation", flag).commit();
	}

	public int getNovelOrientation() {
		return prefs.getInt("key_novel_orientation", 1);
	}

	public void setSearchCreateDesktopIcon(boolean isNew) {
		prefs.edit()
				.putBoolean("key_search_create_desktop_icon", isNew)
				.commit();

	}

	public void setIsUnloginTip(boolean isUnloginTip) {
		prefs.edit().putBoolean("key_is_unlogin_tip", isUnloginTip)
				.commit();
	}
	
	public void setPrefetchReadH5Cache(boolean isPrefetchH5Cache){
		prefs.edit().putBoolean("key_prefetch_read_h5_cache",isPrefetchH5Cache).commit();
	}
	public boolean isPrefetchReadH5Cache(){
		return prefs.getBoolean("key_prefetch_read_h5_cache", true);
	}

	public boolean isPerformanceTestMode() {
		return prefs.getBoolean("key_is_performance_test_mode", false);
	}
	
	/**
	 * The parent id is a prefix, not a suffix: parent "12" uses "12key_fastlink_is_folder_spread".
	 * Batch-aware.
	 */
	public void setFastlinkFolderSpread(String parentId, boolean isSpread) {
		editor.putBoolean(parentId + "key_fastlink_is_folder_spread", isSpread);
		if (!batchMode) {
			editor.commit();
		}
	}
	
	public boolean isFastlinkFolderSpread(String parentId) {
		return prefs.getBoolean(parentId + "key_fastlink_is_folder_spread", false);
	}
	
	public void setQbInstaller(String packageName) {
		editor.putString("key_qb_installer", packageName);
		if (!batchMode) {
			editor.commit();
		}
	}

	public String getQbInstaller() {
		return prefs.getString("key_qb_installer", "");
	}
	
	/**
	 * Adds the scheme in front of the host and port 8080 after it before storing, so the getter
	 * returns a ready-made base address and not the bare host.
	 */
	public void setLastResolvedWupAddress(String host) {
		prefs.edit().putString("key_last_resovled_wup_address", "http://" + host + ":8080").commit();
	}

	public String getLastResolvedWupAddress() {
		return prefs.getString("key_last_resovled_wup_address", "");
	}
    
	/**
	 * Null or empty hosts are ignored, which keeps the previous value.
	 */
	public void setSecurityReportAddress(String host) {
		if(!TextUtils.isEmpty(host)){
			prefs.edit().putString("key_security_report_address", host).commit();
		}
	}
    
	/**
	 * Only flips the flag. Turning batch mode off this way does not commit anything already
	 * pending, so a batch is normally ended with commitAndResetBatch.
	 */
	public void setBatchMode(boolean batch) {
		this.batchMode = batch;
	}

	/**
	 * Commits the shared editor first and only then leaves batch mode, so every batched put
	 * reaches disk in one write. The null check never fails after construction.
	 */
	public void commitAndResetBatch() {
		if (this.editor != null) {
			this.editor.commit();
		}
		setBatchMode(false);
	}

    // Settings that callers read and write under these names, each kept under its own key.

    public void clearReadLocalState(String a0)
    {
        // Uses apply: the removal is visible to reads at once and is written to disk in the
        // background.
        prefs.edit().remove("key_read_local_state_" + a0).apply();
    }

    public void clearReadNewsState(String a0)
    {
        prefs.edit().remove("key_read_news_state_" + a0).apply();
    }

    public void clearReadSummaryState(String a0)
    {
        prefs.edit().remove("key_read_summary_state_" + a0).apply();
    }

    /**
     * Same effect as commitEditor and save: it flushes the shared editor and leaves batch mode as
     * it is.
     */
    public void commit()
    {
        editor.commit();
    }

    public int getBarVisibilityMode()
    {
        return prefs.getInt("key_bar_visibility_mode", 0);
    }

    public int getBdhdSniffSwitch()
    {
        return prefs.getInt("key_bdhd_sniff_switch", 0);
    }

    public long getBookUpdateTime(String a0)
    {
        return prefs.getLong("key_book_update_time_" + a0, 0L);
    }

    public String getChannelId()
    {
        return prefs.getString("key_channel_id", "");
    }

    /**
     * Forwards to getSkinName530835, not to getSkinName, which reads a different key.
     */
    public String getCurrentSkinName()
    {
        return getSkinName530835();
    }

    /** True by day: the night skin (SkinManager's "night_mode") is not on. */
    public boolean getDayOrNight()
    {
        return !"night_mode".equals(getSkinName530835());
    }

    public int getDownloadChooserType()
    {
        return prefs.getInt("key_download_chooser_type", 0);
    }

    public int getDownloadPolicy()
    {
        return prefs.getInt("key_download_policy", 0);
    }

    public int getEmbeddedTitleBarMode()
    {
        return prefs.getInt("key_embedded_title_bar_mode", 0);
    }

    public int getEnvType()
    {
        return prefs.getInt("key_env_type", 0);
    }

    public int getFailCount()
    {
        return prefs.getInt("key_fail_count", 0);
    }

    public long getFirstUseTime()
    {
        return prefs.getLong("key_first_use_time", 0L);
    }

    public int getFlags()
    {
        return prefs.getInt("key_flags", 0);
    }

    /**
     * Alias of getFontSize; the other two font-size aliases below return the same value.
     */
    public int getFontSizeGear()
    {
        return getFontSize();
    }

    public int getFontSizePref()
    {
        return getFontSize();
    }

    public int getFontSizeSetting()
    {
        return getFontSize();
    }

    public int getForceAdBlock()
    {
        return prefs.getInt("key_force_ad_block", 0);
    }

    public int getForceUnlockScreen()
    {
        return prefs.getInt("key_force_unlock_screen", 0);
    }

    /**
     * Delegates to BrowserEngine's app settings, so nothing here is read from this class's store.
     */
    public int getHomePageIndex()
    {
        return BrowserEngine.getInstance().getAppSettings().getHomePageIndex();
    }

    public String getHotWordSource(int a0)
    {
        return prefs.getString("key_hot_word_source_" + a0, "");
    }

    public String getHotwordVersion(int a0)
    {
        return prefs.getString("key_hotword_version_" + a0, "");
    }

    public String getIdCenterReportId()
    {
        return prefs.getString("key_id_center_report_id", "");
    }

    public int getIndependentPasswordState()
    {
        return prefs.getInt("key_independent_password_state", 0);
    }

    /**
     * Alias that reads key_last_skin_bg_type_5_3_0_0835 through getLastSkinBgType, with the same
     * default of 2.
     */
    public int getLastSkinBgType53()
    {
        return getLastSkinBgType();
    }

    /**
     * Alias of getLastSkinName530835, so an unset value also yields "lsjd".
     */
    public String getLastSkinKey()
    {
        return getLastSkinName530835();
    }

    public long getLastSyncHour()
    {
        return prefs.getLong("key_last_sync_hour", 0L);
    }

    /**
     * Alias of getReportLauncherPkgName, so it reads the batch-aware key.
     */
    public String getLauncherPkgName()
    {
        return getReportLauncherPkgName();
    }

    public int getLayoutMode()
    {
        return prefs.getInt("key_layout_mode", 0);
    }

    public int getLoadOptions()
    {
        return prefs.getInt("key_load_options", 0);
    }

    public String getLoginId()
    {
        return prefs.getString("key_login_id", "");
    }

    public String getLoginToken()
    {
        return prefs.getString("key_login_token", "");
    }

    public int getLoginType()
    {
        return prefs.getInt("key_login_type", 0);
    }

    /**
     * TextUtils.split returns an empty array for "", so an unset value gives no entries, unlike
     * getNovelOptionLabels. setNovelFontInfo writes the newline-joined lines that this splits.
     */
    public String[] getNovelFontInfo()
    {
        return TextUtils.split(prefs.getString("key_novel_font_info", ""), "\n");
    }

    /** The novel shelf's source labels, one a line; never empty ("" gives one empty label). */
    public String[] getNovelOptionLabels()
    {
        return prefs.getString("key_novel_option_labels", "").split("\n");
    }

    public boolean getNovelRotateMode()
    {
        return prefs.getBoolean("key_novel_rotate_mode", false);
    }

    /**
     * Alias of getNovelOrientation, which returns 1 when unset.
     */
    public int getNovelScreenOrientation()
    {
        return getNovelOrientation();
    }

    public String getNovelSysConfigVersion()
    {
        return prefs.getString("key_novel_sys_config_version", "");
    }

    public int getOnlineStartCount()
    {
        return prefs.getInt("key_online_start_count", 0);
    }

    /**
     * Stored as an int and truncated to a byte, so 200 reads back as -56.
     */
    public byte getOpenFlags()
    {
        return (byte) prefs.getInt("key_open_flags", 0);
    }

    public int getPaySetting()
    {
        return prefs.getInt("key_pay_setting", 0);
    }

    public int getPushStartCount()
    {
        return prefs.getInt("key_push_start_count", 0);
    }

    public int getQvodSniffSwitch()
    {
        return prefs.getInt("key_qvod_sniff_switch", 0);
    }

    public int getReadPortalTabIndex()
    {
        return prefs.getInt("key_read_portal_tab_index", 0);
    }

    /**
     * Returns a new mutable list on each call; an unset value gives an empty list. The entries are
     * the lines that setRecentShareTargets joined.
     */
    public ArrayList<String> getRecentShareTargets()
    {
        return new ArrayList<String>(java.util.Arrays.asList(TextUtils.split(prefs.getString("key_recent_share_targets", ""), "\n")));
    }

    public int getScreenOrientation()
    {
        return prefs.getInt("key_screen_orientation", 0);
    }

    public String getSkinName()
    {
        return prefs.getString("key_skin_name", "");
    }

    public String getSniffFailHosts()
    {
        return prefs.getString("key_sniff_fail_hosts", "");
    }

    public int getSniffServerMode()
    {
        return prefs.getInt("key_sniff_server_mode", 0);
    }

    public int getStatDataIndex()
    {
        return prefs.getInt("key_stat_data_index", 0);
    }

    public int getStatH159Mode()
    {
        return prefs.getInt("key_stat_h159_mode", 0);
    }

    public int getStatN454Mode()
    {
        return prefs.getInt("key_stat_n454_mode", 0);
    }

    public String[] getTabResIds()
    {
        return TextUtils.split(prefs.getString("key_tab_res_ids", ""), "\n");
    }

    public int getTextSize()
    {
        return prefs.getInt("key_text_size", 0);
    }

    /**
     * Forwards to getLastFontSize, not getFontSize, so it reads key_last_font_size.
     */
    public int getTextSizeGear()
    {
        return getLastFontSize();
    }

    public String getUpdateTipRecord()
    {
        return prefs.getString("key_update_tip_record", "");
    }

    public String getUpgradeFilePath()
    {
        return prefs.getString("key_upgrade_file_path", "");
    }

    public int getUploadState()
    {
        return prefs.getInt("key_upload_state", 0);
    }

    public int getUserCount()
    {
        return prefs.getInt("key_user_count", 0);
    }

    public int getVideoHomeVisitCount()
    {
        return prefs.getInt("key_video_home_visit_count", 0);
    }

    public String getWupServerAddress()
    {
        return prefs.getString("key_wup_server_address", "");
    }

    public boolean hasDeletedNews(String a0)
    {
        return prefs.getBoolean("key_has_deleted_news_" + a0, false);
    }

    public boolean hasNewContent()
    {
        return prefs.getBoolean("key_has_new_content", false);
    }

    public boolean hasPendingPush()
    {
        return prefs.getBoolean("key_pending_push", false);
    }

    /**
     * Alias of hasReportedLauncherPkgName.
     */
    public boolean hasReportLauncherPkgName()
    {
        return hasReportedLauncherPkgName();
    }

    public boolean hasStatusBar()
    {
        return prefs.getBoolean("key_has_status_bar", false);
    }

    /**
     * Resets the counter to 0 with apply; getUserCount sees the 0 at once.
     */
    public void initUserCount()
    {
        prefs.edit().putInt("key_user_count", 0).apply();
    }

    public boolean isActionSyncPaused()
    {
        return prefs.getBoolean("key_action_sync_paused", false);
    }

    public boolean isBaiduDesktopShown()
    {
        return prefs.getBoolean("key_baidu_desktop_shown", false);
    }

    public boolean isBookCityTipEnabled()
    {
        return prefs.getBoolean("key_book_city_tip_enabled", true);
    }

    public boolean isCompareEnabled()
    {
        return prefs.getBoolean("key_compare_enabled", true);
    }

    public boolean isConfigListReady()
    {
        return prefs.getBoolean("key_config_list_ready", false);
    }

    public boolean isDarkMode()
    {
        return prefs.getBoolean("key_dark_mode", false);
    }

    /**
     * Negates key_dark_mode, which setDarkMode and setNightMode write. getDayOrNight instead
     * derives its answer from the skin name, a separate setting.
     */
    public boolean isDaySkin()
    {
        return !isDarkMode();
    }

    public boolean isDiscussFadeInNeeded()
    {
        return prefs.getBoolean("key_discuss_fade_in_needed", false);
    }

    public boolean isDiscussTipEnabled()
    {
        return prefs.getBoolean("key_discuss_tip_enabled", true);
    }

    public boolean isEdgeFlipEnabled()
    {
        return prefs.getBoolean("key_edge_flip_enabled", true);
    }

    public boolean isExitFlagSet()
    {
        return prefs.getBoolean("key_exit_flag_set", false);
    }

    /**
     * True for any nonzero fast-page mode in BrowserEngine's app settings; setFastPage writes that
     * same setting.
     */
    public boolean isFastPage()
    {
        return BrowserEngine.getInstance().getAppSettings().getFastPageMode() != 0;
    }

    public boolean isFullScreen()
    {
        return prefs.getBoolean("key_full_screen", false);
    }

    public boolean isFullScreenMode()
    {
        return isFullScreen();
    }

    public boolean isFullScreenPref()
    {
        return isFullScreen();
    }

    public boolean isHardwareAccelerationPreferred()
    {
        return prefs.getBoolean("key_hardware_acceleration_preferred", false);
    }

    public boolean isHistoryEnabled()
    {
        return prefs.getBoolean("key_history_enabled", true);
    }

    /**
     * Alias chain: isLoadImageEnabled calls this, and this calls the deprecated isLoadImage, which
     * returns true when unset.
     */
    public boolean isImageEnabled()
    {
        return isLoadImage();
    }

    /**
     * Alias of isIncongnito; the privacy and private-browsing methods below return the same flag.
     */
    public boolean isIncognito()
    {
        return isIncongnito();
    }

    /**
     * Alias of isWeiyunIndependentPasswordVerified; setIndependentPasswordVerified writes the same
     * key.
     */
    public boolean isIndependentPasswordVerified()
    {
        return isWeiyunIndependentPasswordVerified();
    }

    public boolean isIpListReady()
    {
        return prefs.getBoolean("key_ip_list_ready", false);
    }

    public boolean isLegacyDirsCleaned()
    {
        return prefs.getBoolean("key_legacy_dirs_cleaned", false);
    }

    public boolean isLoadImageEnabled()
    {
        return isImageEnabled();
    }

    public boolean isLockScreenEnabled()
    {
        return prefs.getBoolean("key_lock_screen_enabled", true);
    }

    public boolean isMenuFirstShow()
    {
        return prefs.getBoolean("key_menu_first_show", true);
    }

    public boolean isModuleEnabled(int a0)
    {
        return prefs.getBoolean("key_module_enabled_" + a0, true);
    }

    public boolean isNavFallbackNoticed()
    {
        return prefs.getBoolean("key_nav_fallback_noticed", false);
    }

    public boolean isNeedCheckReadingApps()
    {
        return BrowserEngine.getInstance().getAppSettings().isNeedCheckReadingApps();
    }

    public boolean isNeedRestoreVideoHistory()
    {
        return prefs.getBoolean("key_need_restore_video_history", false);
    }

    public boolean isNeedSyncInitiative()
    {
        return BrowserEngine.getInstance().getAppSettings().isNeedSyncInitiative();
    }

    public boolean isNewMarkRead()
    {
        return prefs.getBoolean("key_new_mark_read", false);
    }

    /**
     * Both night-mode getters read key_dark_mode through isDarkMode.
     */
    public boolean isNightMode()
    {
        return isDarkMode();
    }

    public boolean isNightModeEnabled()
    {
        return isDarkMode();
    }

    public boolean isNightPluginInstalled()
    {
        return prefs.getBoolean("key_night_plugin_installed", false);
    }

    public boolean isNovelAutoDownload()
    {
        return prefs.getBoolean("key_novel_auto_download", false);
    }

    public boolean isNovelMoreTipVisible()
    {
        return prefs.getBoolean("key_novel_more_tip_visible", true);
    }

    public boolean isNovelScrollMode()
    {
        return prefs.getBoolean("key_novel_scroll_mode", false);
    }

    public boolean isNovelStatusBarHidden()
    {
        return prefs.getBoolean("key_novel_status_bar_hidden", false);
    }

    public boolean isNovelSyncEnabled()
    {
        return prefs.getBoolean("key_novel_sync_enabled", true);
    }

    public boolean isNovelUserConfigShown()
    {
        return prefs.getBoolean("key_novel_user_config_shown", false);
    }

    public boolean isOldHotWordCacheCleared()
    {
        return prefs.getBoolean("key_old_hot_word_cache_cleared", false);
    }

    public boolean isOpenInBackground()
    {
        return prefs.getBoolean("key_open_in_background", false);
    }

    public boolean isOpenWifiProxyEnabled()
    {
        return prefs.getBoolean("key_open_wifi_proxy_enabled", true);
    }

    public boolean isPadSwitchTipPending()
    {
        return prefs.getBoolean("key_pad_switch_tip_pending", false);
    }

    public boolean isPriceCompareEnabled()
    {
        return prefs.getBoolean("key_price_compare_enabled", true);
    }

    public boolean isPrivacyEnabled()
    {
        return prefs.getBoolean("key_privacy_enabled", true);
    }

    public boolean isPrivacyMode()
    {
        return isIncongnito();
    }

    public boolean isPrivateBrowsing()
    {
        return isIncongnito();
    }

    public boolean isPrivateBrowsingEnabled()
    {
        return isIncongnito();
    }

    public boolean isPrivateMode()
    {
        return isIncongnito();
    }

    public boolean isPushEnabled()
    {
        // Reads from PushSettingStore, not from this class's store.
        return PushSettingStore.isPushEnabled();
    }

    /**
     * Alias of isQua2Enabled, which reads key_qua2_enabled with a default of true, a different
     * entry from isEnableQua2's key_enable_qua_2 with its default of false.
     */
    public boolean isQUA2Enabled()
    {
        return isQua2Enabled();
    }

    public boolean isQua2Enabled()
    {
        return prefs.getBoolean("key_qua2_enabled", true);
    }

    public boolean isReaderEnabled()
    {
        return prefs.getBoolean("key_reader_enabled", true);
    }

    public boolean isResidentNotificationEnabled()
    {
        return prefs.getBoolean("key_resident_notification_enabled", true);
    }

    public boolean isSecurityCacheUpgradeNeeded()
    {
        return prefs.getBoolean("key_security_cache_upgrade_needed", false);
    }

    public boolean isShowNewMark()
    {
        return prefs.getBoolean("key_show_new_mark", true);
    }

    public boolean isStatH162Enabled()
    {
        return prefs.getBoolean("key_stat_h162_enabled", true);
    }

    public boolean isStatN140Enabled()
    {
        return prefs.getBoolean("key_stat_n140_enabled", true);
    }

    public boolean isStatN454Supported()
    {
        return prefs.getBoolean("key_stat_n454_supported", false);
    }

    public boolean isSuggestionEnabled()
    {
        return prefs.getBoolean("key_suggestion_enabled", true);
    }

    public boolean isSyncDisabled()
    {
        return prefs.getBoolean("key_sync_disabled", false);
    }

    public boolean isSyncPending()
    {
        return prefs.getBoolean("key_sync_pending", false);
    }

    public boolean isToastPending()
    {
        return prefs.getBoolean("key_toast_pending", false);
    }

    public boolean isTrackingVisitedLinksDisabled()
    {
        return prefs.getBoolean("key_tracking_visited_links_disabled", false);
    }

    public boolean isUpdateAvailable()
    {
        return prefs.getBoolean("key_update_available", false);
    }

    public boolean isUpdateDownloaded()
    {
        return prefs.getBoolean("key_update_downloaded", false);
    }

    public boolean isUseH5VideoPlayer()
    {
        return prefs.getBoolean("key_use_h5_video_player", false);
    }

    /**
     * Reads the same BrowserEngine setting as isVideocacheChecked.
     */
    public boolean isVideoCacheChecked()
    {
        return BrowserEngine.getInstance().getAppSettings().isVideocacheChecked();
    }

    public boolean isVideoShortcutInstalled()
    {
        return prefs.getBoolean("key_video_shortcut_installed", false);
    }

    public boolean isVideocacheChecked()
    {
        return BrowserEngine.getInstance().getAppSettings().isVideocacheChecked();
    }

    public boolean isVipMsgEscapeLight()
    {
        return prefs.getBoolean("key_vip_msg_escape_light", false);
    }

    public boolean isWifiAutoUpdateEnabled()
    {
        return prefs.getBoolean("key_wifi_auto_update_enabled", true);
    }

    public boolean isX5CoreActive()
    {
        return prefs.getBoolean("key_x5_core_active", false);
    }

    public boolean isXPage()
    {
        return prefs.getBoolean("key_xpage", false);
    }

    /**
     * Only writes true; isLegacyDirsCleaned reads the flag.
     */
    public void markLegacyDirsCleaned()
    {
        prefs.edit().putBoolean("key_legacy_dirs_cleaned", true).apply();
    }

    public void markPendingInstall(boolean a0)
    {
        prefs.edit().putBoolean("key_pending_install", a0).apply();
    }

    public boolean needCleanupCards()
    {
        return prefs.getBoolean("key_need_cleanup_cards", false);
    }

    public boolean needConfigUpdate()
    {
        return prefs.getBoolean("key_need_config_update", false);
    }

    public boolean needForceRefresh()
    {
        return prefs.getBoolean("key_need_force_refresh", false);
    }

    public boolean needPreferencesUpdate()
    {
        return prefs.getBoolean("key_need_preferences_update", false);
    }

    public boolean needPreloadReadPage()
    {
        return prefs.getBoolean("key_need_preload_read_page", false);
    }

    /** Push switches sent but not yet confirmed by the server. */
    public boolean needPushSync()
    {
        return !PushSettingStore.getSyncApps().isEmpty();
    }

    public boolean needReadCacheClean()
    {
        return prefs.getBoolean("key_read_cache_clean", false);
    }

    public boolean needUpdateCheck()
    {
        return prefs.getBoolean("key_need_update_check", false);
    }

    /**
     * Another name for committing the shared editor, as commit() and commitEditor() do.
     */
    public void save()
    {
        editor.commit();
    }

    public void setAppState(String a0, long a1)
    {
        prefs.edit().putLong("key_app_state_" + a0, a1).apply();
    }

    public void setAutoupdateState(int a0)
    {
        prefs.edit().putInt("key_autoupdate_state", a0).apply();
    }

    public void setAutoupdateVersion(String a0)
    {
        prefs.edit().putString("key_autoupdate_version", a0).apply();
    }

    public void setBookCityTipEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_book_city_tip_enabled", a0).apply();
    }

    public void setBookUpdateTime(String a0, long a1)
    {
        prefs.edit().putLong("key_book_update_time_" + a0, a1).apply();
    }

    public void setCacheCleared(boolean a0)
    {
        prefs.edit().putBoolean("key_cache_cleared", a0).apply();
    }

    public void setCardTableCreated(boolean a0)
    {
        prefs.edit().putBoolean("key_card_table_created", a0).apply();
    }

    public boolean isCommPushFlag()
    {
        return prefs.getBoolean("key_comm_push_flag", false);
    }

    public boolean isPush223Flag()
    {
        return prefs.getBoolean("key_push223_flag", false);
    }

    public void setCommPushFlag(boolean a0)
    {
        prefs.edit().putBoolean("key_comm_push_flag", a0).apply();
    }

    /**
     * Forwards to setCanConvertGetToPost, including its empty-input guard and its fallback to 0
     * for unparseable text.
     */
    public void setConvertGetToPost(String a0)
    {
        setCanConvertGetToPost(a0);
    }

    public void setDarkMode(boolean a0)
    {
        prefs.edit().putBoolean("key_dark_mode", a0).apply();
    }

    public void setDesktopBaiduEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_desktop_baidu_enabled", a0).apply();
    }

    public void setDirectUseAdblock(boolean a0)
    {
        prefs.edit().putBoolean("key_direct_use_adblock", a0).apply();
    }

    public void setDiscussFadeInNeeded(boolean a0)
    {
        prefs.edit().putBoolean("key_discuss_fade_in_needed", a0).apply();
    }

    public void setDiscussTipEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_discuss_tip_enabled", a0).apply();
    }

    /**
     * Forwards to the batch-aware setCanUseDynamicCanvasGpu.
     */
    public void setDynamicCanvasGpu(boolean a0)
    {
        setCanUseDynamicCanvasGpu(a0);
    }

    public void setEmbeddedTitleBarState(int a0)
    {
        setEmbededTitlebarEnabledState(a0);
    }

    public void setExitFlag(boolean a0)
    {
        prefs.edit().putBoolean("key_exit_flag_set", a0).apply();
    }

    public void setFailCount(int a0)
    {
        prefs.edit().putInt("key_fail_count", a0).apply();
    }

    /**
     * Writes BrowserEngine's app settings, not this store; isFastPage reads the result back.
     */
    public void setFastPage(boolean a0)
    {
        BrowserEngine.getInstance().getAppSettings().setFastPage(a0);
    }

    public void setFlags(int a0)
    {
        prefs.edit().putInt("key_flags", a0).apply();
    }

    public void setFlowSavingAsk(boolean a0)
    {
        prefs.edit().putBoolean("key_flow_saving_ask", a0).apply();
    }

    public void setFlowSavingMode(int a0)
    {
        prefs.edit().putInt("key_flow_saving_mode", a0).apply();
    }

    public void setGpuEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_gpu_enabled", a0).apply();
    }

    public void setGrayConfig(String a0, String a1)
    {
        prefs.edit().putString("key_gray_config_" + a0, a1).apply();
    }

    public void setGuessYourFavEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_guess_your_fav_enabled", a0).apply();
    }

    public void setHasBrowserUpdate(boolean a0)
    {
        prefs.edit().putBoolean("key_has_browser_update", a0).apply();
    }

    /**
     * A true flag is committed synchronously, so it is on disk before the method returns; false is
     * applied in the background.
     */
    public void setHasDeletedNews(String a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putBoolean("key_has_deleted_news_" + a0, a1);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setHasX5Update(boolean a0)
    {
        prefs.edit().putBoolean("key_has_x5_update", a0).apply();
    }

    /**
     * Stores a0 as the value under one fixed key, not under a per-id key; a1 chooses a synchronous
     * commit over apply.
     */
    public void setHotWordEnabled(int a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putInt("key_hot_word_enabled", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    /**
     * Alias of setHotwordIntervalTime, so it commits the per-city entry synchronously.
     */
    public void setHotWordInterval(int a0, long a1)
    {
        setHotwordIntervalTime(a0, a1);
    }

    public void setHotWordSource(int a0, String a1)
    {
        prefs.edit().putString("key_hot_word_source_" + a0, a1).apply();
    }

    /**
     * Alias of setHotwordLastUpdateTime.
     */
    public void setHotWordUpdateTime(int a0, long a1)
    {
        setHotwordLastUpdateTime(a0, a1);
    }

    public void setIdCenterReportId(String a0)
    {
        prefs.edit().putString("key_id_center_report_id", a0).apply();
    }

    public void setIndependentPasswordState(int a0)
    {
        prefs.edit().putInt("key_independent_password_state", a0).apply();
    }

    public void setIndependentPasswordVerified(boolean a0)
    {
        setWeiyunIndependentPasswordVerified(a0);
    }

    public void setIsFirstSuperLargeFontSize(boolean a0)
    {
        setFirstSuperLargeFontSize(a0);
    }

    public void setLastSkinBgType53(int a0)
    {
        setLastSkinBgType(a0);
    }

    /**
     * a1 true commits the hour synchronously; false applies it in the background. getLastSyncHour
     * reads 0 until a value is stored.
     */
    public void setLastSyncHour(long a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putLong("key_last_sync_hour", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setLayoutMode(int a0)
    {
        prefs.edit().putInt("key_layout_mode", a0).apply();
    }

    public void setLogUploadEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_log_upload_enabled", a0).apply();
    }

    public void setLoginId(String a0)
    {
        prefs.edit().putString("key_login_id", a0).apply();
    }

    public void setLoginToken(String a0)
    {
        prefs.edit().putString("key_login_token", a0).apply();
    }

    public void setLongValue(String a0, long a1)
    {
        prefs.edit().putLong("key_long_value_" + a0, a1).apply();
    }

    public void setNavFallbackNotice(boolean a0)
    {
        prefs.edit().putBoolean("key_nav_fallback_noticed", a0).apply();
    }

    public void setNeedCleanupCards(boolean a0)
    {
        prefs.edit().putBoolean("key_need_cleanup_cards", a0).apply();
    }

    public void setNeedForceRefresh(boolean a0)
    {
        prefs.edit().putBoolean("key_need_force_refresh", a0).apply();
    }

    public void setNeedPreloadReadPage(boolean a0)
    {
        prefs.edit().putBoolean("key_need_preload_read_page", a0).apply();
    }

    public void setNeedRestoreVideoHistory(boolean a0)
    {
        prefs.edit().putBoolean("key_need_restore_video_history", a0).apply();
    }

    /**
     * Forwards to setDarkMode, so isNightMode, isDarkMode and isDaySkin all reflect it.
     */
    public void setNightMode(boolean a0)
    {
        setDarkMode(a0);
    }

    public void setNightSwitchPending(boolean a0)
    {
        prefs.edit().putBoolean("key_night_switch_pending", a0).apply();
    }

    public void setNightSwitchState(boolean a0)
    {
        prefs.edit().putBoolean("key_night_switch_state", a0).apply();
    }

    /**
     * Joins the three strings with newlines for getNovelFontInfo. A null third value puts null,
     * which SharedPreferences treats as removing the key, so getNovelFontInfo then returns an
     * empty array.
     */
    public void setNovelFontInfo(String a0, String a1, String a2)
    {
        prefs.edit().putString("key_novel_font_info", a2 == null ? null : TextUtils.join("\n", new String[]{a0, a1, a2})).apply();
    }

    public void setNovelMoreTipVisible(boolean a0)
    {
        prefs.edit().putBoolean("key_novel_more_tip_visible", a0).apply();
    }

    public void setNovelShelfShown(boolean a0)
    {
        prefs.edit().putBoolean("key_novel_shelf_shown", a0).apply();
    }

    public void setNovelSysConfigVersion(String a0)
    {
        prefs.edit().putString("key_novel_sys_config_version", a0).apply();
    }

    public void setOldHotWordCacheCleared(boolean a0)
    {
        prefs.edit().putBoolean("key_old_hot_word_cache_cleared", a0).apply();
    }

    public void setOpenWifiEncrypt(boolean a0)
    {
        prefs.edit().putBoolean("key_open_wifi_encrypt", a0).apply();
    }

    public void setPadSwitchTipPending(boolean a0)
    {
        prefs.edit().putBoolean("key_pad_switch_tip_pending", a0).apply();
    }

    public void setPendingPush(boolean a0)
    {
        prefs.edit().putBoolean("key_pending_push", a0).apply();
    }

    public void setPreferencesChanged(boolean a0)
    {
        prefs.edit().putBoolean("key_preferences_changed", a0).apply();
    }

    public void setPriceCompareEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_price_compare_enabled", a0).apply();
    }

    public void setPrivacyEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_privacy_enabled", a0).apply();
    }

    public void setPush223Flag(boolean a0)
    {
        prefs.edit().putBoolean("key_push223_flag", a0).apply();
    }

    public void setQua2Enabled(boolean a0)
    {
        prefs.edit().putBoolean("key_qua2_enabled", a0).apply();
    }

    public void setReadCacheClean(boolean a0)
    {
        prefs.edit().putBoolean("key_read_cache_clean", a0).apply();
    }

    public void setReadListUpdateTime(long a0)
    {
        prefs.edit().putLong("key_read_list_update_time", a0).apply();
    }

    public void setReadNewsRecordCount(int a0)
    {
        prefs.edit().putInt("key_read_news_record_count", a0).apply();
    }

    public void setReadPortalTabIndex(int a0)
    {
        prefs.edit().putInt("key_read_portal_tab_index", a0).apply();
    }

    /**
     * Joins the targets with newlines; an empty list stores "", which reads back as an empty list.
     * A target that contains a newline would be split into two on reading.
     */
    public void setRecentShareTargets(ArrayList<String> a0)
    {
        prefs.edit().putString("key_recent_share_targets", TextUtils.join("\n", a0)).apply();
    }

    public void setRecommendShown(boolean a0)
    {
        prefs.edit().putBoolean("key_recommend_shown", a0).apply();
    }

    public void setReportDirectUrl(boolean a0)
    {
        prefs.edit().putBoolean("key_report_direct_url", a0).apply();
    }

    public void setSecurityCacheUpgradeNeeded(boolean a0)
    {
        prefs.edit().putBoolean("key_security_cache_upgrade_needed", a0).apply();
    }

    public void setShowBrightnessTip(boolean a0)
    {
        prefs.edit().putBoolean("key_show_brightness_tip", a0).apply();
    }

    /**
     * Forwards to markShowEmptyFrequentCard, which commits the shared editor regardless of batch
     * mode.
     */
    public void setShowEmptyFrequentCard()
    {
        markShowEmptyFrequentCard();
    }

    public void setShowNewMark(boolean a0)
    {
        prefs.edit().putBoolean("key_show_new_mark", a0).apply();
    }

    public void setShowPrivacyWarning(boolean a0)
    {
        prefs.edit().putBoolean("key_show_privacy_warning", a0).apply();
    }

    public void setShowRadarNew(boolean a0)
    {
        prefs.edit().putBoolean("key_show_radar_new", a0).apply();
    }

    public void setShowReadGuide(boolean a0)
    {
        prefs.edit().putBoolean("key_show_read_guide", a0).apply();
    }

    public void setShowReadPortalGuide(boolean a0)
    {
        prefs.edit().putBoolean("key_show_read_portal_guide", a0).apply();
    }

    public void setShowX5UpgradeTip(boolean a0)
    {
        prefs.edit().putBoolean("key_show_x5_upgrade_tip", a0).apply();
    }

    public void setSkinName(String a0)
    {
        prefs.edit().putString("key_skin_name", a0).apply();
    }

    public void setSkinStoreActive(boolean a0)
    {
        prefs.edit().putBoolean("key_skin_store_active", a0).apply();
    }

    public void setSniffFailHosts(String a0)
    {
        prefs.edit().putString("key_sniff_fail_hosts", a0).apply();
    }

    public void setStartPage(int a0)
    {
        prefs.edit().putInt("key_start_page", a0).apply();
    }

    public void setStartupMode(boolean a0)
    {
        prefs.edit().putBoolean("key_startup_mode", a0).apply();
    }

    public void setSyncPending(boolean a0)
    {
        prefs.edit().putBoolean("key_sync_pending", a0).apply();
    }

    public void setThemeStyle(int a0)
    {
        prefs.edit().putInt("key_theme_style", a0).apply();
    }

    public void setToastPending(boolean a0)
    {
        prefs.edit().putBoolean("key_toast_pending", a0).apply();
    }

    /** The uninstall reminder's dialog clicks: the count getUninstallDialogShowCounts() reads. */
    public void setUninstallReminderCount(int a0)
    {
        setUninstallDialogShowCounts(a0);
    }

    public void setUpdateCheckEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_update_check_enabled", a0).apply();
    }

    public void setUpdateDialogShown(boolean a0)
    {
        prefs.edit().putBoolean("key_update_dialog_shown", a0).apply();
    }

    public void setUpdateRemindEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_update_remind_enabled", a0).apply();
    }

    public void setUpdateTipRecord(String a0)
    {
        prefs.edit().putString("key_update_tip_record", a0).apply();
    }

    /**
     * a1 true commits the state synchronously; false applies it in the background. getUploadState
     * reads 0 until a value is stored.
     */
    public void setUploadState(int a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putInt("key_upload_state", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setUserSettingsReady(boolean a0)
    {
        prefs.edit().putBoolean("key_user_settings_ready", a0).apply();
    }

    public void setVideoHomeVisitCount(int a0)
    {
        prefs.edit().putInt("key_video_home_visit_count", a0).apply();
    }

    public void setVideoShortcutInstalled(boolean a0)
    {
        prefs.edit().putBoolean("key_video_shortcut_installed", a0).apply();
    }

    public void setWapUseQProxy(boolean a0)
    {
        prefs.edit().putBoolean("key_wap_use_qproxy", a0).apply();
    }

    public void setX5UpgradeReady(boolean a0)
    {
        prefs.edit().putBoolean("key_x5_upgrade_ready", a0).apply();
    }

    /**
     * Defaults to true, so the tip counts as due until setShowBrightnessTip stores false; the
     * other shouldShow methods follow the same pattern.
     */
    public boolean shouldShowBrightnessTip()
    {
        return prefs.getBoolean("key_show_brightness_tip", true);
    }

    public boolean shouldShowPrivacyWarning()
    {
        return prefs.getBoolean("key_show_privacy_warning", true);
    }

    public boolean shouldShowRadarNew()
    {
        return prefs.getBoolean("key_show_radar_new", true);
    }

    public boolean shouldShowReadGuide()
    {
        return prefs.getBoolean("key_show_read_guide", true);
    }

    public boolean shouldShowReadPortalGuide()
    {
        return prefs.getBoolean("key_show_read_portal_guide", true);
    }

    /**
     * Forwards to setLoadImage, which commits synchronously; isImageEnabled reads the value back.
     */
    public void setImageEnabled(boolean a0)
    {
        setLoadImage(a0);
    }

    public void setFullScreen(boolean a0)
    {
        prefs.edit().putBoolean("key_full_screen", a0).apply();
    }

    /**
     * Each index has its own counter, kept apart from the plain open count by the "background_"
     * part of the key.
     */
    public int getFastLinkBackgroundOpenCount(int a0)
    {
        return prefs.getInt("key_fast_link_background_open_count_" + a0, 0);
    }

    public int getFastLinkOpenCount(int a0)
    {
        return prefs.getInt("key_fast_link_open_count_" + a0, 0);
    }

    /**
     * A passthrough for any key in the main store; the caller supplies both the key and the
     * default.
     */
    public int getInt(String key, int defaultValue)
    {
        return prefs.getInt(key, defaultValue);
    }

    public boolean getIsWupTestEnvironment()
    {
        return prefs.getBoolean("key_is_wup_test_environment", false);
    }

    public String getPendingStatValue()
    {
        return prefs.getString("key_pending_stat_value", "");
    }

    public int getStatN66Value()
    {
        return prefs.getInt("key_stat_n66_value", 0);
    }

    public int getStatN77Value()
    {
        return prefs.getInt("key_stat_n77_value", 0);
    }

    public String getYiyaResultUrl()
    {
        return prefs.getString("key_yiya_result_url", "");
    }

    public boolean isBaseFlagEnabled()
    {
        return prefs.getBoolean("key_base_flag_enabled", true);
    }

    public boolean isPendingStatReported()
    {
        return prefs.getBoolean("key_pending_stat_reported", false);
    }

    public boolean isStatH13Enabled()
    {
        return prefs.getBoolean("key_stat_h13_enabled", true);
    }

    public boolean isStatH97Enabled()
    {
        return prefs.getBoolean("key_stat_h97_enabled", true);
    }

    public boolean isStatN65Enabled()
    {
        return prefs.getBoolean("key_stat_n65_enabled", true);
    }

    public boolean isStatN82Suppressed()
    {
        return prefs.getBoolean("key_stat_n82_suppressed", false);
    }

    public boolean isYiyaUsed()
    {
        return prefs.getBoolean("key_yiya_used", false);
    }

    /**
     * Per-index counter written with apply; getFastLinkBackgroundOpenCount sees it at once.
     */
    public void setFastLinkBackgroundOpenCount(int a0, int a1)
    {
        prefs.edit().putInt("key_fast_link_background_open_count_" + a0, a1).apply();
    }

    public void setFastLinkOpenCount(int a0, int a1)
    {
        prefs.edit().putInt("key_fast_link_open_count_" + a0, a1).apply();
    }

    public void setOnlineStartCount(int a0)
    {
        prefs.edit().putInt("key_online_start_count", a0).apply();
    }

    public void setPendingStatReported(boolean a0)
    {
        prefs.edit().putBoolean("key_pending_stat_reported", a0).apply();
    }

    /**
     * Written with apply; getPushStartCount reads 0 until a value is stored.
     */
    public void setPushStartCount(int a0)
    {
        prefs.edit().putInt("key_push_start_count", a0).apply();
    }

    public void setYiyaResultUrl(String a0)
    {
        prefs.edit().putString("key_yiya_result_url", a0).apply();
    }

    public void setYiyaUsed(boolean a0)
    {
        prefs.edit().putBoolean("key_yiya_used", a0).apply();
    }
}
