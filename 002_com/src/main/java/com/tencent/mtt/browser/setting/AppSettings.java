/*
 * Stores the browser's per-account settings in an Android SharedPreferences store named by the
 * current user key, with typed getters that fall back to fixed defaults and setters that write
 * through. Writes take one of two paths: many setters open a fresh editor and commit or apply at
 * once, while a group of setters puts into one shared editor field and commits it only when
 * deferCommit is off or their commitNow argument is true, so pending values from several setters
 * can land in one later commit. On an account switch the store and the shared editor are reopened
 * for the new user and the change listener is moved across. refreshUiAsync pushes the current
 * layout settings to the main window on the main thread and then notifies registered
 * ChangeListeners. A few getters migrate older keys lazily, seeding new keys on their first read.
 */
package com.tencent.mtt.browser.setting;

import android.text.TextUtils;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.account.AccountObserver;
import com.tencent.mtt.base.account.fastlink.ShortcutConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.Loadable;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.point.Point2;
import com.tencent.mtt.external.novel.ui.NovelShelfAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements three callbacks: OnSharedPreferenceChangeListener, so a change to the network-stack
 * key reconfigures the WUP config; AccountObserver, so a user switch reopens storage; and
 * Loadable, whose load does nothing. One instance holds one store at a time, and the store-backed
 * getters all read that field, so after a switch they see the new user's values.
 */
public class AppSettings implements SharedPreferences.OnSharedPreferenceChangeListener, AccountObserver, Loadable
{
  /**
   * Receivers of onShelfRefreshed, called in insertion order at the end of each refreshUiAsync
   * run. The list is a plain ArrayList with no locking, and adding or removing a listener from
   * inside the callback would make the iterator throw ConcurrentModificationException.
   */
  private ArrayList<ChangeListener> listeners = new ArrayList<>();
  /**
   * Shared editor created by initPreferences and replaced on every user switch. Puts made through
   * it stay pending until some method commits it, so one commit can write values from several
   * setters. Puts still pending on the old editor are not carried over when it is replaced.
   */
  private SharedPreferences.Editor editor;
  private SharedPreferences prefs;
  // while set, writes through the shared editor wait for an explicit commit
  private boolean deferCommit = false;
  /**
   * In-memory flag only, set and read through setRefreshPending and isRefreshPending. It is not
   * saved, and it is separate from the key_pending_refresh preference behind isPendingRefresh.
   */
  private boolean refreshPending = false;

  public AppSettings(Context context)
  {
    // The listener is registered only after initPreferences has assigned prefs, because
    // registration goes through that field.
    initPreferences(context, false);
    this.prefs.registerOnSharedPreferenceChangeListener(this);
  }

  /**
   * Opens the store for the current account. If the user directory still holds a legacy
   * setting.xml and the per-user prefs file does not exist yet, the legacy file is copied there
   * first, so the getSharedPreferences call that follows loads the copied values instead of an
   * empty store. An existing prefs file is never overwritten by this copy.
   */
  private void initPreferences(Context context, boolean reload)
  {
    String userKey = AccountManager.getCurrentUserKey();
    File legacyFile = new File(AccountManager.getUserDir(context), "setting.xml");
    if (legacyFile.exists())
    {
      // The target file is resolved by BrowserFileHelper under the user key; a null result skips
      // the copy.
      File prefsFile = BrowserFileHelper.getSharedPrefsFile(context, userKey + ".xml");
      if ((prefsFile != null) && (!prefsFile.exists()))
        BrowserFileHelper.copySharedPrefs(context, legacyFile, prefsFile);
    }
    // Mode 0 is Context.MODE_PRIVATE. The store name is the user key, which matches the userKey +
    // ".xml" file checked above.
    this.prefs = context.getSharedPreferences(userKey, 0);
    this.editor = this.prefs.edit();
  }

  private boolean isFastPage()
  {
    return this.prefs.getBoolean("key_fast_page", false);
  }

  /**
   * Runs on account switch. It marks the engine's user settings as not ready before reopening
   * storage. It then queues a UI refresh so the window picks up the new account's bottom-bar and
   * layout values.
   */
  private void resetForAccount()
  {
    Context context = BrowserEngine.getInstance().getContext();
    BrowserEngine.getInstance().getSettings().setUserSettingsReady(false);
    initPreferences(context, true);
    refreshUiAsync();
  }

  /**
   * Writes through a fresh editor with a synchronous commit, as most single-value setters below
   * do. The shared editor and deferCommit play no part here, and the boolean result of commit is
   * discarded.
   */
  public void setX5ProxyEncryptRequest(boolean x5ProxyEncryptRequest)
  {
    this.prefs.edit().putBoolean("setting_title_x5proxy_encrypt_request_support", x5ProxyEncryptRequest).commit();
  }

  public boolean isWwwTransformEnabled()
  {
    return this.prefs.getBoolean("setting_key_enable_www_transform", false);
  }

  public void setX5ProxyPackagingSubresource(boolean x5ProxyPackagingSubresource)
  {
    this.prefs.edit().putBoolean("setting_title_enable_x5proxy_packaging_subresource", x5ProxyPackagingSubresource).commit();
  }

  public boolean isBottomHidden()
  {
    return this.prefs.getBoolean("key_hide_bottom", false);
  }

  public void setX5ProxyWifiPackaging(boolean x5ProxyWifiPackaging)
  {
    this.prefs.edit().putBoolean("setting_title_enable_x5proxy_WIFI_packaging_subresource", x5ProxyWifiPackaging).commit();
  }

  public boolean isBottomHiddenPre()
  {
    return this.prefs.getBoolean("key_hide_bottom_pre", false);
  }

  public void setUseChromeNet(boolean useChromeNet)
  {
    this.prefs.edit().putBoolean("setting_title_enable_useChromeNet", useChromeNet).commit();
  }

  public boolean isHoverToolBar()
  {
    return this.prefs.getBoolean("hover_tool_bar", true);
  }

  public int getSavePasswordMode()
  {
    return this.prefs.getInt("setting_key_save_password", 4);
  }

  public void setX5ProxySpdy(boolean x5ProxySpdy)
  {
    this.prefs.edit().putBoolean("setting_title_enable_x5proxy_SPDY_supporting", x5ProxySpdy).commit();
  }

  public int getX5ReadModeFontSizeGear()
  {
    return this.prefs.getInt("mKey4X5ReadModeFontSizeGear", 1);
  }

  public void setX5PreConn(boolean x5PreConn)
  {
    this.prefs.edit().putBoolean("setting_title_enable_x5_PreConn_supporting", x5PreConn).commit();
  }

  /**
   * Restores browsing settings to their defaults by removing their keys, so each getter falls back
   * to its default. For example, isX5ProxyEnabled returns true again once mKey4EnableX5Proxy is
   * gone. Removal runs as fifteen separate commits. Keys not listed, such as sync hashes, novel
   * settings and account flags, are kept.
   */
  public void clearAllSettings()
  {
    // Removing both key_fast_page and setting_key_fast_page_favorite sends the next
    // getFastPageMode call through its seeding branches again. Removing setting_key_pre_load lets
    // isPreLoad migrate from the legacy pre_load key again if that key is present.
    this.prefs.edit().remove("setting_key_auto_rotate").remove("setting_key_fast_page").remove("setting_key_link_underline").remove("setting_key_pre_load").remove("key_fast_page").remove("setting_key_pre_load_back_up").remove("setting_key_download_notify_sound").remove("setting_key_enable_www_transform").remove("setting_key_transform_image_quality").remove("setting_key_save_password").remove("setting_key_enable_gesture").remove("setting_key_enable_animation").remove("setting_key_rotate_screen").remove("setting_key_show_webview_zoom").remove("setting_key_fast_page_favorite").remove("setting_key_broker_page_size").remove("setting_key_url_security_test").remove("setting_key_file_security_test").remove("key_volume_turn_page_setted").remove("key_volume_turn_page").remove("setting_key_exit_with_confirm").remove("setting_key_webkit_full").remove("setting_key_install_confirmation").remove("key_hide_bottom").remove("key_hide_bottom_pre").remove("mKey4clearHistoryChecked").remove("mKey4browsingHistoryChecked").remove("mKey4offenvisitedChecked").remove("mKey4passwordChecked").remove("mKey4bufferChecked").remove("mKey4cookieChecked").remove("mKey4lbsInfoChecked").remove("mKey4offlineReadDataClearChecked").remove("key_open_offen_visited").remove("mKey4X5ReadModeFontSizeGear").remove("setting_key_gesture_move_page").remove("mKey4EnableX5ProxyPre").remove("setting_key_main_page_show_offen_visit").commit();
    this.prefs.edit().remove("mKey4EnableX5Proxy").remove("KeyImageQualityOption").remove("key_autoremove_ads").remove("Key4FitScreen").commit();
    this.prefs.edit().remove("mKey4EnableMobilePublishing").commit();
    this.prefs.edit().remove("setting_user_agent_key").commit();
    this.prefs.edit().remove("setting_download_key").commit();
    this.prefs.edit().remove("setting_enable_remember_scale").commit();
    this.prefs.edit().remove("setting_title_x5proxy_webp_support").commit();
    this.prefs.edit().remove("setting_title_log_fisrttext_firstscreen").commit();
    this.prefs.edit().remove("setting_title_x5proxy_readmode_support").commit();
    this.prefs.edit().remove("setting_custom_proxy_ip").commit();
    this.prefs.edit().remove("setting_custom_proxy_port").commit();
    this.prefs.edit().remove("Key4EnableLogCatLog").commit();
    this.prefs.edit().remove("Key4EnableX5QHead").commit();
    this.prefs.edit().remove("setting_title_enable_x5_PreConn_supporting").commit();
    this.prefs.edit().remove("Key4DownloadLimitNonwifi").commit();
  }

  public void setQbDebugImageQualityEnabled(boolean qbDebugImageQualityEnabled)
  {
    this.prefs.edit().putBoolean("key_qb_debug_image_quality_enabled", qbDebugImageQualityEnabled).commit();
  }

  /**
   * Chooses the home page index at start-up. On the first call, with no stored index, the shortcut
   * config's first screen seeds key_last_home_page_index, or 0 when the config is missing or out
   * of range. Later calls return the stored index only when the page controller will restore
   * tasks, and 0 otherwise.
   */
  public int getHomePageIndex()
  {
    int index = 0;
    int firstScreen;
    if (!this.prefs.contains("key_last_home_page_index"))
    {
      // first use: seed the stored index from the shortcut config
      ShortcutConfig shortcutConfig = BrowserEngine.getInstance().getUserConfigManager().getShortcutConfig();
      // firstScreen is assigned only when the config is non-null, because of short-circuit evaluation. A
      // null config or a first screen outside 0..1 becomes -1. For example, first screen 3 stores
      // 0 and the call returns 0.
      if ((shortcutConfig == null) || ((firstScreen = shortcutConfig.getFirstScreen()) < 0) || (firstScreen > 1))
        firstScreen = -1;
      // Goes through the shared editor. While deferCommit is set, the seeded index stays pending
      // and contains() still reports it missing on the next call, so seeding runs again.
      setLastHomePageIndex(firstScreen < 0 ? 0 : firstScreen);
    }
    else
      firstScreen = -1;
    // Worked case: on a first run with first screen 1, the method stores 1 and returns 1 without
    // asking the page controller. On a later run with 1 stored, it returns 1 only if
    // shouldRestoreTask is true, and 0 otherwise.
    if (firstScreen == -1)
    {
      if (BrowserEngine.getInstance().getPageController().shouldRestoreTask())
        index = this.prefs.getInt("key_last_home_page_index", 0);
    }
    else
      index = firstScreen;
    return index;
  }

  public void setX5QHead(boolean x5QHead)
  {
    this.prefs.edit().putBoolean("Key4EnableX5QHead", x5QHead).commit();
  }

  /**
   * Collapses the index to two types: index 0 gives 0, and any other index gives 1.
   */
  public int getHomePageType()
  {
    return getHomePageIndex() == 0 ? 0 : 1;
  }

  /**
   * Turning ad removal on while the X5 core is inactive also turns the proxy on; otherwise
   * isAutoRemoveAds would still report false while the proxy is off. Turning ad removal off leaves
   * the proxy as it is.
   */
  public void setAutoRemoveAds(boolean autoRemoveAds)
  {
    this.prefs.edit().putBoolean("key_autoremove_ads", autoRemoveAds).commit();
    if ((autoRemoveAds) && (!BrowserEngine.getInstance().getSettings().isX5CoreActive()))
      setX5ProxyEnabled(true);
  }

  /**
   * Posts the work to the main looper, so it may be called from any thread and returns before
   * anything is applied. When the main activity exists, window flag 16 is set or cleared to match
   * isBottomHidden, the engine gets a preload message, the main frame is relaid out and the
   * setting manager is notified. Listeners are notified even when there is no activity.
   */
  public void refreshUiAsync()
  {
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      @Override
      public void run()
      {
        Activity activity = FunctionWindowManager.getInstance().getMainActivity();
        if (activity != null)
        {
          // isBottomHidden is read when the runnable runs, not when it is posted, so a value
          // changed in between is the one applied.
          if (AppSettings.this.isBottomHidden())
            BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(activity.getWindow(), 16);
          else
            BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(activity.getWindow(), 16);
          AppSettings.this.applyEngineSettings();
          BrowserEngine.getInstance().getMainFrame().setLayoutChanged(true);
          BrowserEngine.getInstance().getMainFrame().relayout();
          BrowserEngine.getInstance().getSettingManager().notifySettingsChanged();
        }
        Iterator<ChangeListener> it = AppSettings.this.listeners.iterator();
        while (it.hasNext())
        {
          AppSettings.ChangeListener changeListener = it.next();
          changeListener.onShelfRefreshed();
        }
      }
    });
  }

  /** Applies the settings to the window and layout, as refreshUiAsync does. */
  public void update()
  {
    refreshUiAsync();
  }

  /** Whether pages follow a horizontal swipe back and forward (the gesture setting). */
  public boolean getFlipConfig()
  {
    return isGestureMovePage();
  }

  public void setBlockAdvToaster(boolean blockAdvToaster)
  {
    this.prefs.edit().putBoolean("key_block_adv_toaster", blockAdvToaster).commit();
  }

  /**
   * Package-private step of refreshUiAsync; it only sends the engine's preload message.
   */
  void applyEngineSettings()
  {
    BrowserEngine.getInstance().sendPreloadMessage();
  }

  public void setFitScreen(boolean fitScreen)
  {
    // Keeps Key4FitScreen and mKey4EnableMobilePublishing equal by writing both in two commits,
    // then tells the engine the new value.
    this.prefs.edit().putBoolean("Key4FitScreen", fitScreen).commit();
    this.prefs.edit().putBoolean("mKey4EnableMobilePublishing", fitScreen).commit();
    BrowserEngine.getInstance().sendFitScreenMessage(fitScreen);
  }

  /**
   * Returns the live store for the current account. A reference kept by a caller still points at
   * the old account's store after a user switch.
   */
  public SharedPreferences getPreferences()
  {
    return this.prefs;
  }

  public void setSiteMode(boolean siteMode)
  {
    this.prefs.edit().putBoolean("Key4SiteMode", siteMode).commit();
  }

  public long getSuperFlowLastClearTime()
  {
    return this.prefs.getLong("mKey4SuperFlowLastClearTime", 0L);
  }

  public void setDownloadLimitNonwifi(boolean downloadLimitNonwifi)
  {
    this.prefs.edit().putBoolean("Key4DownloadLimitNonwifi", downloadLimitNonwifi).commit();
  }

  /**
   * The key is prefixed with the channel id, so each channel keeps its own flag;
   * isNeedAddChannelApp builds the same key and defaults to true. The put goes to the shared
   * editor and is committed at once unless deferCommit is set.
   */
  public void setNeedAddChannelApp(boolean needAddChannelApp)
  {
    String channelId = WupConfig.getChannelId();
    this.editor.putBoolean(channelId + "_key_need_add_channel_app", needAddChannelApp);
    if (!this.deferCommit)
      this.editor.commit();
  }

  public boolean isX5ProxyEnabled()
  {
    return this.prefs.getBoolean("mKey4EnableX5Proxy", true);
  }

  /**
   * Same pattern as setNeedAddChannelApp. It is a shared-editor put, committed right away unless a
   * batch was opened with setDeferCommit(true). In that case it waits for commitAndReset or any
   * other commit of that editor.
   */
  public void setNeedCheckAppUpdate(boolean needCheckAppUpdate)
  {
    this.editor.putBoolean("key_need_check_app_update_56", needCheckAppUpdate);
    if (!this.deferCommit)
      this.editor.commit();
  }

  /**
   * Reads the same key as isWebpSupportEnabled, and both setWebpSupport and setX5ProxyWebpSupport
   * write it. All four methods therefore share one value, which defaults to true.
   */
  public boolean isX5ProxyWebpEnabled()
  {
    return this.prefs.getBoolean("setting_title_x5proxy_webp_support", true);
  }

  public void setHaveRefreshAppIcon(boolean haveRefreshAppIcon)
  {
    this.prefs.edit().putBoolean("key_have_refresh_app_icon", haveRefreshAppIcon).commit();
  }

  public boolean isX5FlashFullscreen()
  {
    return this.prefs.getBoolean("setting_title_x5_flash_fullscreen", true);
  }

  public void setNeedRefreshUrlAppIcon(boolean needRefreshUrlAppIcon)
  {
    this.prefs.edit().putBoolean("key_need_refresh_url_app_icon", needRefreshUrlAppIcon).commit();
  }

  public boolean isWebpSupportEnabled()
  {
    return this.prefs.getBoolean("setting_title_x5proxy_webp_support", true);
  }

  public void setNeedClearAppMd5(boolean needClearAppMd5)
  {
    this.prefs.edit().putBoolean("key_need_clear_app_md5", needClearAppMd5).commit();
  }

  public boolean isFirstTextFirstScreenLog()
  {
    return this.prefs.getBoolean("setting_title_log_fisrttext_firstscreen", false);
  }

  /**
   * Reads no preference and returns false on every call.
   */
  public boolean isDisabledFeature()
  {
    return false;
  }

  /**
   * Synchronized with isRecommendAppFetched on this instance; no other method here takes that
   * lock.
   */
  public synchronized void setRecommendAppFetched(boolean recommendAppFetched)
  {
    this.prefs.edit().putBoolean("key_is_get_recommend_app", recommendAppFetched).commit();
  }

  public boolean isX5EncryptRequest()
  {
    return this.prefs.getBoolean("setting_title_x5proxy_encrypt_request_support", true);
  }

  public void setAppDataChanged(boolean appDataChanged)
  {
    this.editor.putBoolean("key_is_appdata_changed", appDataChanged);
    if (!this.deferCommit)
      this.editor.commit();
  }

  public boolean isRememberScale()
  {
    return this.prefs.getBoolean("setting_enable_remember_scale", true);
  }

  public int getUserAgentMode()
  {
    // The default depends on the device: 2 when DeviceUtils2 asks for the iPhone agent, and 0
    // otherwise. A stored value wins in both cases.
    return DeviceUtils2.useIphoneUserAgent() ? this.prefs.getInt("setting_user_agent_key", 2) : this.prefs.getInt("setting_user_agent_key", 0);
  }

  public void setBookmarkSuccess(boolean bookmarkSuccess)
  {
    this.prefs.edit().putBoolean("key_bookmark_success_already", bookmarkSuccess).commit();
  }

  public int getDownloadMode()
  {
    return this.prefs.getInt("setting_download_key", 0);
  }

  public void setSimpleWebpage(boolean simpleWebpage)
  {
    this.prefs.edit().putBoolean("key_is_enable_simple_webpage", simpleWebpage).commit();
  }

  public String getCustomProxyIp()
  {
    return this.prefs.getString("setting_custom_proxy_ip", "");
  }

  public void setNovelSyncTxWenxue(boolean novelSyncTxWenxue)
  {
    this.prefs.edit().putBoolean("key_novel_is_syn_tencent_wenxue", novelSyncTxWenxue).commit();
  }

  public String getCustomProxyPort()
  {
    return this.prefs.getString("setting_custom_proxy_port", "");
  }

  public void setNovelPostUpdate(boolean novelPostUpdate)
  {
    this.prefs.edit().putBoolean("key_novel_is_post_update", novelPostUpdate).commit();
  }

  public void setNovelSyncCheckResult(boolean novelSyncCheckResult)
  {
    this.prefs.edit().putBoolean("key_novel_is_syn_tencent_wenxue_checkresult", novelSyncCheckResult).commit();
  }

  public boolean isX5ProxyPackaging()
  {
    return this.prefs.getBoolean("setting_title_enable_x5proxy_packaging_subresource", false);
  }

  public void setNovelSyncPrompt(boolean novelSyncPrompt)
  {
    this.prefs.edit().putBoolean("key_novel_show_txwenxue_sync_prompt", novelSyncPrompt).commit();
  }

  public boolean isX5ProxyWifiPackaging()
  {
    return this.prefs.getBoolean("setting_title_enable_x5proxy_WIFI_packaging_subresource", false);
  }

  /**
   * A value of -1 is never stored. Instead it turns fast page off through key_fast_page and leaves
   * the last stored favorite unchanged. Any other value is stored as given, without a range check.
   */
  public void setFastPageFavorite(int fastPageFavorite)
  {
    if (fastPageFavorite == -1)
      setFastPage(false);
    else
      this.prefs.edit().putInt("setting_key_fast_page_favorite", fastPageFavorite).commit();
  }

  /**
   * Two separate commits, so a reader between them can see the new x with the old y.
   */
  public void setHoverButtonPosition(int x, int y)
  {
    this.prefs.edit().putInt("key_fullscreen_hover_button_postion_x", x).commit();
    this.prefs.edit().putInt("key_fullscreen_hover_button_postion_y", y).commit();
  }

  public void setSuperFlowLastClearTime(long superFlowLastClearTime)
  {
    this.prefs.edit().putLong("mKey4SuperFlowLastClearTime", superFlowLastClearTime).commit();
  }

  public void addListener(ChangeListener changeListener)
  {
    this.listeners.add(changeListener);
  }

  public void setCustomProxyIp(String customProxyIp)
  {
    this.prefs.edit().putString("setting_custom_proxy_ip", customProxyIp).commit();
  }

  /**
   * The suffix is appended to the key with no separator, giving one stored time per suffix.
   */
  public void setWeiyunRefreshTime(String suffix, long time)
  {
    this.prefs.edit().putLong("key_weiyun_refresh_time" + suffix, time).commit();
  }

  /**
   * The value goes to the shared editor. With commitNow false it stays pending until any commit
   * of that editor, including one made by an unrelated setter.
   */
  public void setSyncMd5(String md5, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putString("sync_md5", md5);
    if (commitNow)
      prefsEditor.commit();
  }

  public void setRefreshPending(boolean pending)
  {
    this.refreshPending = pending;
  }

  /**
   * The caller decides when the value is written. With commitNow false, the value waits in the
   * shared editor for the next commit of that editor, which any method here can make.
   */
  public void setNeedMergeSettings(boolean needMergeSettings, boolean commitNow)
  {
    this.editor.putBoolean("key_need_merge_settings_from_userdatamanager", needMergeSettings);
    if (commitNow)
      this.editor.commit();
  }

  public boolean isRefreshPending()
  {
    return this.refreshPending;
  }

  public boolean isResetModifyFlag(Context context)
  {
    return this.prefs.getBoolean("key_reset_modify_flag", true);
  }

  public int getAddBmToFolderUuid()
  {
    return this.prefs.getInt("key_add_bm_to_folder_uuid", 819087957);
  }

  public int getBmPushRequestCount()
  {
    return this.prefs.getInt("key_bm_push_request_count", 0);
  }

  public boolean isSimpleWebpage()
  {
    return this.prefs.getBoolean("key_is_enable_simple_webpage", false);
  }

  public String getWeiyunCategoryMd5()
  {
    return this.prefs.getString("key_weiyun_category_md5", null);
  }

  public long getSearchLastDirectTime()
  {
    return this.prefs.getLong("key_search_last_search_dirext_time", 0L);
  }

  public String getNovelToken()
  {
    return this.prefs.getString("key_novel_token", "");
  }

  public String getNovelShelfMd5()
  {
    return this.prefs.getString("key_novel_shelf_md5", "");
  }

  public int getNovelUserType()
  {
    return this.prefs.getInt("key_novel_user_type", 0);
  }

  public boolean isNovelSyncTxWenxue()
  {
    return this.prefs.getBoolean("key_novel_is_syn_tencent_wenxue", false);
  }

  public boolean isNovelPostUpdate()
  {
    return this.prefs.getBoolean("key_novel_is_post_update", true);
  }

  public boolean isNovelSyncCheckResult()
  {
    return this.prefs.getBoolean("key_novel_is_syn_tencent_wenxue_checkresult", false);
  }

  public boolean isNovelSyncPrompt()
  {
    return this.prefs.getBoolean("key_novel_show_txwenxue_sync_prompt", true);
  }

  public boolean isNovelNeverSyncTxwx()
  {
    return this.prefs.getBoolean("key_novel_is_never_syn_txwx", true);
  }

  public int getNovelPageType()
  {
    return this.prefs.getInt("key_novel_page_type", 5);
  }

  public int getNovelShelfType()
  {
    return this.prefs.getInt("key_novel_shelf_type", NovelShelfAdapter.MODE_LIST);
  }

  public int getNovelPreparedChapterNum()
  {
    return this.prefs.getInt("key_novel_preparedchapter_num", 2);
  }

  public int getNovelSkin()
  {
    return this.prefs.getInt("key_novel_skin", 1);
  }

  public int getNovelLastSkin()
  {
    return this.prefs.getInt("key_novel_last_skin", 1);
  }

  public boolean isNovelUserConfigModified()
  {
    return this.prefs.getBoolean("key_novel_user_config_modified", false);
  }

  public int getNovelChapListOrder()
  {
    return this.prefs.getInt("key_novel_chaplist_order", 0);
  }

  /**
   * Clamps the stored size into 1..7, using 3 when nothing is stored. For example, a stored 9
   * reads as 7, 0 and -5 read as 1, and 4 is returned unchanged.
   */
  public int getNovelContentFontSize()
  {
    int size = 7;
    int minSize = 1;
    int stored = this.prefs.getInt("key_novel_content_page_font_size", 3);
    if (stored <= 7)
      size = stored;
    return size >= 1 ? size : minSize;
  }

  public String getNovelShelfSysTime()
  {
    return this.prefs.getString("key_novel_shelf_sys_time", "");
  }

  public boolean isNovelContentLightEnabled()
  {
    return this.prefs.getBoolean("key_novel_content_light_enable", false);
  }

  public int getNovelLightValue()
  {
    return this.prefs.getInt("key_novel_light_value", 0);
  }

  public String getSearchEngineItemMd5()
  {
    return this.prefs.getString("key_search_engine_item_md5", "bc1f29a814ca1b31668aa0f0d7d6d92e");
  }

  public int getNovelDbVersionOffline()
  {
    return this.prefs.getInt("key_novel_db_version_offline", 0);
  }

  public void setNovelNeverSyncTxwx(boolean novelNeverSyncTxwx)
  {
    this.prefs.edit().putBoolean("key_novel_is_never_syn_txwx", novelNeverSyncTxwx).commit();
  }

  public boolean isUseChromeNet()
  {
    return this.prefs.getBoolean("setting_title_enable_useChromeNet", true);
  }

  public void setNovelUserConfigModified(boolean novelUserConfigModified)
  {
    this.prefs.edit().putBoolean("key_novel_user_config_modified", novelUserConfigModified).commit();
  }

  public boolean isX5SpdySupporting()
  {
    return this.prefs.getBoolean("setting_title_enable_x5proxy_SPDY_supporting", false);
  }

  public void setNovelContentLightEnabled(boolean novelContentLightEnabled)
  {
    this.prefs.edit().putBoolean("key_novel_content_light_enable", novelContentLightEnabled).commit();
  }

  public boolean isX5PreConnSupporting()
  {
    return this.prefs.getBoolean("setting_title_enable_x5_PreConn_supporting", true);
  }

  /**
   * Returns -1 when no debug quality has been stored.
   */
  public int getQbDebugImageQuality()
  {
    return this.prefs.getInt("key_qb_debug_image_quality", -1);
  }

  public void setLoginStatus(boolean loginStatus)
  {
    // Commits the shared editor at once without checking deferCommit, so any values pending from a
    // deferred batch are written in the same commit.
    this.editor.putBoolean("login_status", loginStatus).commit();
  }

  /**
   * Maps settings to an image quality code. With the debug override on, the stored debug value is
   * returned as is. Otherwise option 0 gives 2, option 2 gives 6 on Wi-Fi and 4 on other networks,
   * and every other option, including the default 1, gives -1.
   */
  public int getImageQualityMode()
  {
    int i;
    if (isQbDebugImageQualityEnabled())
      i = getQbDebugImageQuality();
    else
    {
      switch (getImageQualityOption())
      {
      case 0:
        i = 2;
        break;
      case 2:
        // The network is checked on every call, so the result follows the current connection, not
        // the one present when the option was set.
        i = Apn.isWifiMode() ? 6 : 4;
        break;
      default:
        i = -1;
        break;
      }
    }
    return i;
  }

  public void setCompatibleForV34(boolean compatibleForV34)
  {
    this.prefs.edit().putBoolean("key_check_compatible_for_v34", compatibleForV34).commit();
  }

  public boolean isQbDebugImageQualityEnabled()
  {
    return this.prefs.getBoolean("key_qb_debug_image_quality_enabled", false);
  }

  /**
   * Both coordinates default to -1, so a position that was never set, or was reset, reads as (-1,
   * -1).
   */
  public Point2 getHoverButtonPosition()
  {
    int x = this.prefs.getInt("key_fullscreen_hover_button_postion_x", -1);
    int y = this.prefs.getInt("key_fullscreen_hover_button_postion_y", -1);
    return new Point2(x, y);
  }

  public void resetHoverButtonPosition()
  {
    // Writes -1 instead of removing the keys, so getHoverButtonPosition returns (-1, -1), the same
    // as on a fresh install.
    this.prefs.edit().putInt("key_fullscreen_hover_button_postion_x", -1).commit();
    this.prefs.edit().putInt("key_fullscreen_hover_button_postion_y", -1).commit();
  }

  /**
   * The stored flag, default true, counts only while the X5 core is active or the proxy is
   * enabled. In any other state the answer is false, whatever is stored.
   */
  public boolean isAutoRemoveAds()
  {
    if (BrowserEngine.getInstance().getSettings().isX5CoreActive())
      return this.prefs.getBoolean("key_autoremove_ads", true);
    if (isX5ProxyEnabled())
      return this.prefs.getBoolean("key_autoremove_ads", true);
    return false;
  }

  public boolean isBlockAdvToaster()
  {
    return this.prefs.getBoolean("key_block_adv_toaster", true);
  }

  /**
   * Returns true only when blocking is on and more than 86400000 ms, one day, have passed since
   * recordAdvToasterTime. With no recorded time the last time is 0, so the first check passes. A
   * time recorded at T returns true again at T + 86400001 but not at T + 86400000. If the clock
   * moves back, the difference is negative and the result is false.
   */
  public boolean shouldShowAdvToaster()
  {
    boolean blocking = this.prefs.getBoolean("key_block_adv_toaster", true);
    long lastTime = this.prefs.getLong("key_last_block_adv_toaster_time", 0L);
    long now = System.currentTimeMillis();
    return (blocking) && (now - lastTime > 86400000L);
  }

  public void recordAdvToasterTime()
  {
    // Stores the current wall-clock time from which shouldShowAdvToaster measures the one-day gap.
    this.prefs.edit().putLong("key_last_block_adv_toaster_time", System.currentTimeMillis()).commit();
  }

  public int getImageQualityOption()
  {
    return this.prefs.getInt("KeyImageQualityOption", 1);
  }

  public boolean isFitScreen()
  {
    return this.prefs.getBoolean("Key4FitScreen", false);
  }

  public boolean isSiteMode()
  {
    return this.prefs.getBoolean("Key4SiteMode", false);
  }

  public boolean isDownloadLimitNonwifi()
  {
    return this.prefs.getBoolean("Key4DownloadLimitNonwifi", true);
  }

  public boolean isNeedAddChannelApp()
  {
    String channelId = WupConfig.getChannelId();
    return this.prefs.getBoolean(channelId + "_key_need_add_channel_app", true);
  }

  public int getAppUpdateStatus()
  {
    return this.prefs.getInt("key_app_update_status_1302", -1);
  }

  public boolean isNeedCheckAppUpdate()
  {
    return this.prefs.getBoolean("key_need_check_app_update_56", true);
  }

  public boolean isHaveRefreshAppIcon()
  {
    return this.prefs.getBoolean("key_have_refresh_app_icon", false);
  }

  public boolean isNeedRefreshUrlAppIcon()
  {
    return this.prefs.getBoolean("key_need_refresh_url_app_icon", true);
  }

  public boolean isNeedClearAppMd5()
  {
    return this.prefs.getBoolean("key_need_clear_app_md5", true);
  }

  public synchronized boolean isRecommendAppFetched()
  {
    return this.prefs.getBoolean("key_is_get_recommend_app", false);
  }

  public boolean isAppDataChanged()
  {
    return this.prefs.getBoolean("key_is_appdata_changed", false);
  }

  public boolean isBookmarkSuccess()
  {
    return this.prefs.getBoolean("key_bookmark_success_already", false);
  }

  public long getAppDataReportTime()
  {
    return this.prefs.getLong("key_appdata_report_time", 0L);
  }

  public void setRotateScreen(int rotateScreen)
  {
    this.prefs.edit().putInt("setting_key_rotate_screen", rotateScreen).commit();
  }

  public void setAppDataReportTime(long appDataReportTime)
  {
    this.editor.putLong("key_appdata_report_time", appDataReportTime);
    if (!this.deferCommit)
      this.editor.commit();
  }

  /**
   * Nothing to load, because the constructor opens the store.
   */
  @Override
  public void load()
  {
  }

  /** Whether the novel reader pays for the next chapter by itself; off until the user turns it on. */
  public boolean isAutoPayEnabled()
  {
    return this.prefs.getBoolean("key_novel_auto_pay", false);
  }

  public void setAutoPayEnabled(boolean enabled)
  {
    // Uses apply, so the value is in memory at once and written to disk in the background.
    this.prefs.edit().putBoolean("key_novel_auto_pay", enabled).apply();
  }

  /** Whether the novel reader buys whole books by itself; off until the user turns it on. */
  public boolean isAutoBuyEnabled()
  {
    return this.prefs.getBoolean("key_novel_auto_buy", false);
  }

  public void setAutoBuyEnabled(boolean enabled)
  {
    this.prefs.edit().putBoolean("key_novel_auto_buy", enabled).apply();
  }

  public boolean isSearchInterceptEnabled()
  {
    return BrowserEngine.getInstance().getSettings().isInterceptSearch();
  }

  /** The signature of the last weiyun file-type list; null before the first one arrives. */
  public String sendReloadMessage()
  {
    return this.prefs.getString("key_weiyun_file_type_sig", null);
  }

  public void saveFileTypeSig(String sig)
  {
    // Stores the signature that sendReloadMessage reads back.
    this.prefs.edit().putString("key_weiyun_file_type_sig", sig).apply();
  }

  /** The flag the video radar reads through PublicSettings.isVideoShortcutInstalled. */
  public void setVideoShortcutAdded(boolean added)
  {
    BrowserEngine.getInstance().getSettings().setVideoShortcutInstalled(added);
  }

  public void removeListener(ChangeListener changeListener)
  {
    // Removes only the first equal entry, so a listener added twice stays registered once.
    this.listeners.remove(changeListener);
  }

  public void setCustomProxyPort(String customProxyPort)
  {
    this.prefs.edit().putString("setting_custom_proxy_port", customProxyPort).commit();
  }

  public void setSyncOpMd5(String md5, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putString("sync_opmd5", md5);
    if (commitNow)
      prefsEditor.commit();
  }

  /**
   * Opens or closes a batch for the setters that check deferCommit. While the batch is open, their
   * puts stay pending in the shared editor, and commitAndReset writes them and closes the batch.
   * Setters that take commitNow or commit unconditionally ignore this flag, and an unconditional
   * commit also writes the pending batch.
   */
  public void setDeferCommit(boolean deferred)
  {
    this.deferCommit = deferred;
  }

  public void setHaveImportOldSnapshot(boolean haveImportOldSnapshot, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_have_import_old_snapshot_for_v3.3", haveImportOldSnapshot);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isDeferCommit()
  {
    return this.deferCommit;
  }

  public boolean isResetUnaccessedApps(Context context)
  {
    return this.prefs.getBoolean("key_reset_unaccessed_apps", true);
  }

  public boolean isNovelAddColumnV53()
  {
    return this.prefs.getBoolean("key_novel_add_clumn_v5_3", true);
  }

  public boolean isNovelAddColumnV55()
  {
    return this.prefs.getBoolean("key_novel_add_clumn_v5_5", true);
  }

  public boolean isNeedSyncInitiative()
  {
    return this.prefs.getBoolean("key_need_sync_initiative", true);
  }

  public boolean isNeedCheckReadingApps()
  {
    return this.prefs.getBoolean("key_need_check_reading_apps", true);
  }

  /**
   * Returns the shared editor itself. Puts a caller makes through it join the same pending set as
   * the deferred setters and are written by whichever commit of that editor comes next.
   */
  public SharedPreferences.Editor getEditor()
  {
    return this.editor;
  }

  public boolean isNeedMergeSettings()
  {
    return this.prefs.getBoolean("key_need_merge_settings_from_userdatamanager", true);
  }

  public boolean isNeedRequestUpdateApp()
  {
    return this.prefs.getBoolean("key_need_request_update_app", false);
  }

  public String getSyncMd5()
  {
    String md5;
    // While FlagSettings reports flag 262144, the stored hash is not read and an empty string is
    // returned, the same result as when no hash has been stored.
    if (FlagSettings.hasFlag(262144))
    {
      FlagSettings.addFlag(262144);
      md5 = "";
    }
    else
      md5 = this.prefs.getString("sync_md5", "");
    return md5;
  }

  public String getBookmarkSyncMd5()
  {
    return this.prefs.getString("bookmark_sync_md5", "");
  }

  public String getSyncOpMd5()
  {
    return this.prefs.getString("sync_opmd5", "");
  }

  public String getPadBookmarkMd5()
  {
    return this.prefs.getString("pad_bookmark_md5", "");
  }

  public String getPcBookmarkMd5()
  {
    return this.prefs.getString("pc_bookmark_md5", "");
  }

  public long getLastSyncBookmarkTime()
  {
    return this.prefs.getLong("last_sync_bookmark_time", 0L);
  }

  public long getLastSyncTime()
  {
    return this.prefs.getLong("last_sync_time", 0L);
  }

  public long getSearchHistoryMaxVersion()
  {
    return this.prefs.getLong("key_search_history_max_version", 0L);
  }

  public boolean isAddPropertyColumn()
  {
    return this.prefs.getBoolean("key_add_property_column", true);
  }

  public boolean isAddPositionColumn()
  {
    return this.prefs.getBoolean("key_add_position_column", true);
  }

  public boolean isAddColumnsPushCacheUid()
  {
    return this.prefs.getBoolean("key_add_columns_push_cache_uid", true);
  }

  public boolean isAddAccessedColumn()
  {
    return this.prefs.getBoolean("key_add_accessed_column", true);
  }

  public boolean isAddColumnsFor42()
  {
    return this.prefs.getBoolean("key_add_columns_for_42", true);
  }

  public boolean isCheckAppForSamsung()
  {
    return this.prefs.getBoolean("key_check_app_for_samsung_34_37", true);
  }

  public boolean isAddColumnsPushUid()
  {
    return this.prefs.getBoolean("key_add_columns_push_uid", true);
  }

  public String getAppBookmarkMd5()
  {
    return this.prefs.getString("app_bookmark_md5", "");
  }

  public boolean isCheckSnapshotUpdate35()
  {
    return this.prefs.getBoolean("key_check_snapshot_update_for_35", true);
  }

  public boolean isAddVersionColumn()
  {
    return this.prefs.getBoolean("key_add_version_column", true);
  }

  public boolean isNewInstall()
  {
    return this.prefs.getBoolean("key_is_new_install", false);
  }

  public boolean isNeedInitData()
  {
    return this.prefs.getBoolean("key_need_init_data", false);
  }

  public boolean isCompatibleForV34()
  {
    return this.prefs.getBoolean("key_check_compatible_for_v34", true);
  }

  public boolean isGetBookmarkFrom3X()
  {
    return this.prefs.getBoolean("key_get_bookmark_from_3X", true);
  }

  public void disableGetBookmarkFrom3X()
  {
    this.prefs.edit().putBoolean("key_get_bookmark_from_3X", false).commit();
  }

  public boolean isNovelAddColumnV521()
  {
    return this.prefs.getBoolean("key_novel_add_clumn_v5_2_1", true);
  }

  public void commitAndReset()
  {
    // Commits before clearing deferCommit, so every put queued during the batch is written. Values
    // put after this call are committed by their own setters as usual.
    this.editor.commit();
    setDeferCommit(false);
  }

  public void setX5ReadModeFontSizeGear(int x5ReadModeFontSizeGear)
  {
    this.prefs.edit().putInt("mKey4X5ReadModeFontSizeGear", x5ReadModeFontSizeGear).commit();
  }

  public void setSearchLastDirectTime(long searchLastDirectTime)
  {
    this.prefs.edit().putLong("key_search_last_search_dirext_time", searchLastDirectTime).commit();
  }

  public void setWeiyunCategoryMd5(String weiyunCategoryMd5)
  {
    this.prefs.edit().putString("key_weiyun_category_md5", weiyunCategoryMd5).commit();
  }

  public void setNeedNotifySdcardSwitch(boolean needNotifySdcardSwitch)
  {
    this.prefs.edit().putBoolean("key_is_need_notify_sdcard_switch", needNotifySdcardSwitch).commit();
  }

  public void setAddVersionColumn(boolean addVersionColumn, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_add_version_column", addVersionColumn);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isImportOldBookmark(Context context)
  {
    return this.prefs.getBoolean("key_import_old_bookmark_for_v3.3", true);
  }

  public void commitEditor()
  {
    // Writes all puts pending on the shared editor. The commit, flush and save methods further
    // down do the same.
    this.editor.commit();
  }

  public void setLastHomePageIndex(int lastHomePageIndex)
  {
    // Shared-editor write gated by deferCommit; getHomePageIndex seeds this key through here on
    // first use.
    this.editor.putInt("key_last_home_page_index", lastHomePageIndex);
    if (!this.deferCommit)
      this.editor.commit();
  }

  public void setLastSyncBookmarkTime(long lastSyncBookmarkTime)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putLong("last_sync_bookmark_time", lastSyncBookmarkTime);
    prefsEditor.commit();
  }

  public void setPreLoadPair(boolean preLoadPair)
  {
    // One editor and one commit write both keys, so the backup and the main value are stored
    // together.
    SharedPreferences.Editor prefsEditor = this.prefs.edit();
    prefsEditor.putBoolean("setting_key_pre_load_back_up", preLoadPair);
    prefsEditor.putBoolean("setting_key_pre_load", preLoadPair);
    prefsEditor.commit();
  }

  public void setAddPropertyColumn(boolean addPropertyColumn, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_add_property_column", addPropertyColumn);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean containsKey(String key)
  {
    // Returns false instead of throwing when no store is open.
    return this.prefs != null ? this.prefs.contains(key) : false;
  }

  /**
   * Reacts to one key only. When setting_title_enable_useChromeNet changes, the WUP config's
   * netType becomes 0 if the stack is now enabled and 1 if not, and then apply is called. The new
   * value is read back through isUseChromeNet, so a removed key counts as its default, true.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
  {
    if ("setting_title_enable_useChromeNet".equals(key))
    {
      WupConfig wupConfig = UserAgentUtils.getWupManager();
      if (isUseChromeNet())
        wupConfig.netType = 0;
      else
        wupConfig.netType = 1;
      wupConfig.apply();
    }
  }

  @Override
  public void onUserSwitch(String oldUserId, String newUserId)
  {
    // Order matters here. unregisterListener runs against the old store before resetForAccount
    // replaces prefs, and registerListener then attaches to the new store. Swapping the first two
    // calls would leave the listener on the old user's store.
    unregisterListener();
    resetForAccount();
    registerListener();
  }

  public void registerListener()
  {
    this.prefs.registerOnSharedPreferenceChangeListener(this);
  }

  public void setUserAgentMode(int userAgentMode)
  {
    this.prefs.edit().putInt("setting_user_agent_key", userAgentMode).commit();
  }

  public void setSearchHistoryMaxVersion(long searchHistoryMaxVersion)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putLong("key_search_history_max_version", searchHistoryMaxVersion);
    prefsEditor.commit();
  }

  public void setNovelToken(String novelToken)
  {
    // Commits the shared editor directly, so any deferred puts are written along with the token.
    this.editor.putString("key_novel_token", novelToken).commit();
  }

  public void setToolbarMenuUpdationIcon(boolean toolbarMenuUpdationIcon)
  {
    this.prefs.edit().putBoolean("key_toolbar_menu_updation_icon", toolbarMenuUpdationIcon).commit();
  }

  public void setAddPositionColumn(boolean addPositionColumn, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_add_position_column", addPositionColumn);
    if (commitNow)
      prefsEditor.commit();
  }

  public void unregisterListener()
  {
    this.prefs.unregisterOnSharedPreferenceChangeListener(this);
  }

  public void setDownloadMode(int downloadMode)
  {
    this.prefs.edit().putInt("setting_download_key", downloadMode).commit();
  }

  public void setLastSyncTime(long lastSyncTime)
  {
    this.editor.putLong("last_sync_time", lastSyncTime).commit();
  }

  public void setNovelShelfMd5(String novelShelfMd5)
  {
    this.prefs.edit().putString("key_novel_shelf_md5", novelShelfMd5).commit();
  }

  public void setMainPageShowOffenVisit(boolean mainPageShowOffenVisit)
  {
    this.prefs.edit().putBoolean("setting_key_main_page_show_offen_visit", mainPageShowOffenVisit).commit();
  }

  public void setAddAccessedColumn(boolean addAccessedColumn, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_add_accessed_column", addAccessedColumn);
    if (commitNow)
      prefsEditor.commit();
  }

  public void setQbDebugImageQuality(int qbDebugImageQuality)
  {
    this.prefs.edit().putInt("key_qb_debug_image_quality", qbDebugImageQuality).commit();
  }

  public void setNovelShelfSysTime(String novelShelfSysTime)
  {
    this.prefs.edit().putString("key_novel_shelf_sys_time", novelShelfSysTime).commit();
  }

  public void setGestureMovePage(boolean gestureMovePage)
  {
    this.prefs.edit().putBoolean("setting_key_gesture_move_page", gestureMovePage).commit();
  }

  public void setAddColumnsPushUid(boolean addColumnsPushUid, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_add_columns_push_uid", addColumnsPushUid);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isNeedNotifySdcardSwitch()
  {
    return this.prefs.getBoolean("key_is_need_notify_sdcard_switch", false);
  }

  public void setImageQualityOption(int imageQualityOption)
  {
    this.prefs.edit().putInt("KeyImageQualityOption", imageQualityOption).commit();
  }

  public void setSearchEngineItemMd5(String searchEngineItemMd5)
  {
    this.prefs.edit().putString("key_search_engine_item_md5", searchEngineItemMd5).commit();
  }

  public void setFastPage(boolean fastPage)
  {
    this.prefs.edit().putBoolean("key_fast_page", fastPage).commit();
  }

  public void setAddColumnsPushCacheUid(boolean addColumnsPushCacheUid, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_add_columns_push_cache_uid", addColumnsPushCacheUid);
    if (commitNow)
      prefsEditor.commit();
  }

  /**
   * Migrates lazily. If only the legacy pre_load key exists, its value (default true) is copied
   * into setting_key_pre_load and its backup, and later calls read the new key directly. The
   * legacy key is left in place.
   */
  public boolean isPreLoad()
  {
    boolean preLoad;
    // migrate the legacy "pre_load" value on first read
    if ((containsKey("pre_load")) && (!containsKey("setting_key_pre_load")))
    {
      preLoad = this.prefs.getBoolean("pre_load", true);
      setPreLoadPair(preLoad);
    }
    else
      preLoad = this.prefs.getBoolean("setting_key_pre_load", true);
    return preLoad;
  }

  public void setAppUpdateStatus(int appUpdateStatus)
  {
    this.editor.putInt("key_app_update_status_1302", appUpdateStatus);
    if (!this.deferCommit)
      this.editor.commit();
  }

  public void setBookmarkSyncMd5(String bookmarkSyncMd5)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putString("bookmark_sync_md5", bookmarkSyncMd5);
    // Commits the shared editor on every call, like the other bookmark hash and sync time setters.
    // Any pending deferred values are therefore written along with it.
    prefsEditor.commit();
  }

  public void setVolumeTurnPageSetted(boolean volumeTurnPageSetted)
  {
    this.prefs.edit().putBoolean("key_volume_turn_page_setted", volumeTurnPageSetted).commit();
  }

  public void setAddColumnsFor42(boolean addColumnsFor42, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_add_columns_for_42", addColumnsFor42);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isToolbarMenuUpdationIcon()
  {
    return this.prefs.getBoolean("key_toolbar_menu_updation_icon", true);
  }

  public void setAddBmToFolderUuid(int addBmToFolderUuid)
  {
    this.prefs.edit().putInt("key_add_bm_to_folder_uuid", addBmToFolderUuid).commit();
  }

  public void setPadBookmarkMd5(String padBookmarkMd5)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putString("pad_bookmark_md5", padBookmarkMd5);
    prefsEditor.commit();
  }

  public void setOffenVisitedChecked(boolean offenVisitedChecked)
  {
    this.prefs.edit().putBoolean("mKey4offenvisitedChecked", offenVisitedChecked).commit();
  }

  public void setCheckSnapshotUpdateX5(boolean checkSnapshotUpdateX5, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_check_snapshot_update_x5_40B2", checkSnapshotUpdateX5);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isGestureMovePage()
  {
    return this.prefs.getBoolean("setting_key_gesture_move_page", false);
  }

  public void setBmPushRequestCount(int bmPushRequestCount)
  {
    this.prefs.edit().putInt("key_bm_push_request_count", bmPushRequestCount).commit();
  }

  public void setPcBookmarkMd5(String pcBookmarkMd5)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putString("pc_bookmark_md5", pcBookmarkMd5);
    prefsEditor.commit();
  }

  public void setClearHistoryChecked(boolean clearHistoryChecked)
  {
    this.prefs.edit().putBoolean("mKey4clearHistoryChecked", clearHistoryChecked).commit();
  }

  public void setCheckAppForSamsung(boolean checkAppForSamsung, boolean commitNow)
  {
    this.editor.putBoolean("key_check_app_for_samsung_34_37", checkAppForSamsung);
    if (commitNow)
      this.editor.commit();
  }

  public boolean isMainPageShowOffenVisit()
  {
    return this.prefs.getBoolean("setting_key_main_page_show_offen_visit", true);
  }

  /**
   * Returns -1 while fast page is off, and the stored favorite mode otherwise. When key_fast_page
   * is absent, it is seeded first: an older volume-key page-turn setting turns fast page on with
   * mode 2, and a stored favorite other than -1 turns it on. Every path then leaves the key
   * stored, so later calls take the top branch.
   */
  public int getFastPageMode()
  {
    int i = -1;
    if (containsKey("key_fast_page"))
    {
      if (!isFastPage())
        return i;
    }
    else if (this.prefs.getBoolean("key_volume_turn_page", false))
    {
      setFastPage(true);
      // Goes through the normal setter path because 2 is not -1, so the favorite is stored.
      setFastPageFavorite(2);
    }
    else if (containsKey("setting_key_fast_page_favorite"))
    {
      // The key is known to exist here, so the stored value decides. A stored -1 leaves
      // key_fast_page unset until getFastPageFavorite below repairs it.
      if (this.prefs.getInt("setting_key_fast_page_favorite", 2) != -1)
        setFastPage(true);
    }
    else
    {
      setFastPage(false);
    }
    i = getFastPageFavorite();
    return i;
  }

  public void setNovelUserType(int novelUserType)
  {
    this.prefs.edit().putInt("key_novel_user_type", novelUserType).commit();
  }

  public void setAppBookmarkMd5(String appBookmarkMd5)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putString("app_bookmark_md5", appBookmarkMd5);
    prefsEditor.commit();
  }

  public void setBrowsingHistoryChecked(boolean browsingHistoryChecked)
  {
    this.prefs.edit().putBoolean("mKey4browsingHistoryChecked", browsingHistoryChecked).commit();
  }

  public void setCheckSnapshotUpdate35(boolean checkSnapshotUpdate35, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_check_snapshot_update_for_35", checkSnapshotUpdate35);
    if (commitNow)
      prefsEditor.commit();
  }

  @Deprecated
  public int getFastPageFavorite()
  {
    // A stored -1 is repaired on read: fast page is switched off and the favorite reset to 2, so
    // the method returns 2 instead of -1.
    if (this.prefs.getInt("setting_key_fast_page_favorite", 2) == -1)
    {
      setFastPage(false);
      setFastPageFavorite(2);
    }
    return this.prefs.getInt("setting_key_fast_page_favorite", 2);
  }

  public void setNovelPageType(int novelPageType)
  {
    this.prefs.edit().putInt("key_novel_page_type", novelPageType).commit();
  }

  public void setPasswordChecked(boolean passwordChecked)
  {
    this.prefs.edit().putBoolean("mKey4passwordChecked", passwordChecked).commit();
  }

  public void setResetUnaccessedApps(boolean resetUnaccessedApps, boolean commitNow)
  {
    this.editor.putBoolean("key_reset_unaccessed_apps", resetUnaccessedApps);
    if (commitNow)
      this.editor.commit();
  }

  public void setNovelShelfType(int novelShelfType)
  {
    this.prefs.edit().putInt("key_novel_shelf_type", novelShelfType).commit();
  }

  public void setBufferChecked(boolean bufferChecked)
  {
    this.prefs.edit().putBoolean("mKey4bufferChecked", bufferChecked).commit();
  }

  /**
   * The put is committed regardless of commitNow; true only adds a second commit.
   */
  public void setResetModifyFlag(boolean resetModifyFlag, boolean commitNow)
  {
    this.editor.putBoolean("key_reset_modify_flag", resetModifyFlag).commit();
    if (commitNow)
      this.editor.commit();
  }

  public boolean isFastPageFavoriteMode()
  {
    // True only when getFastPageMode yields 2. On first use this call can write through
    // getFastPageMode's seeding.
    return getFastPageMode() == 2;
  }

  public int getRotateScreen()
  {
    return this.prefs.getInt("setting_key_rotate_screen", 1);
  }

  public void setNovelPreparedChapterNum(int novelPreparedChapterNum)
  {
    this.prefs.edit().putInt("key_novel_preparedchapter_num", novelPreparedChapterNum).commit();
  }

  public void setGeolocationChecked(boolean geolocationChecked)
  {
    this.prefs.edit().putBoolean("mKey4GeolocationPermissionChecked", geolocationChecked).commit();
  }

  public void setIsNewInstall(boolean isNewInstall, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_is_new_install", isNewInstall);
    if (commitNow)
      prefsEditor.commit();
  }

  public void setNovelSkin(int novelSkin)
  {
    this.prefs.edit().putInt("key_novel_skin", novelSkin).commit();
  }

  public void setCookieChecked(boolean cookieChecked)
  {
    this.prefs.edit().putBoolean("mKey4cookieChecked", cookieChecked).commit();
  }

  public void setImportOldBookmark(boolean importOldBookmark, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_import_old_bookmark_for_v3.3", importOldBookmark);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isClearHistoryChecked()
  {
    return this.prefs.getBoolean("mKey4clearHistoryChecked", true);
  }

  public void setNovelLastSkin(int novelLastSkin)
  {
    this.prefs.edit().putInt("key_novel_last_skin", novelLastSkin).commit();
  }

  public void setHideBottom(boolean hideBottom)
  {
    // Records the requested value as the pre value first, then writes key_hide_bottom only if it
    // differs from the stored value. Both writes use the shared editor and wait while deferCommit
    // is set. The comparisons read the committed store, so a second call does not see a change
    // still pending in a batch.
    setHideBottomPre(hideBottom);
    if (isBottomHidden() != hideBottom)
    {
      this.editor.putBoolean("key_hide_bottom", hideBottom);
      if (!this.deferCommit)
        this.editor.commit();
    }
  }

  public void setNeedInitData(boolean needInitData, boolean commitNow)
  {
    this.editor.putBoolean("key_need_init_data", needInitData);
    if (commitNow)
      this.editor.commit();
  }

  public boolean isOffenVisitedChecked()
  {
    return this.prefs.getBoolean("mKey4offenvisitedChecked", false);
  }

  public void setNovelChapListOrder(int novelChapListOrder)
  {
    this.prefs.edit().putInt("key_novel_chaplist_order", novelChapListOrder).commit();
  }

  public void setHideBottomPre(boolean hideBottomPre)
  {
    if (isBottomHiddenPre() != hideBottomPre)
    {
      this.editor.putBoolean("key_hide_bottom_pre", hideBottomPre);
      if (!this.deferCommit)
        this.editor.commit();
    }
  }

  public void setNeedRequestUpdateApp(boolean needRequestUpdateApp, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_need_request_update_app", needRequestUpdateApp);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isBrowsingHistoryChecked()
  {
    return this.prefs.getBoolean("mKey4browsingHistoryChecked", true);
  }

  public void setNovelContentFontSize(int novelContentFontSize)
  {
    int size = 7;
    int minSize = 1;
    // Same 1..7 clamp as getNovelContentFontSize. For example, 12 is stored as 7, 0 as 1, and 5 as
    // 5.
    if (novelContentFontSize <= 7)
      size = novelContentFontSize;
    int clamped = size >= 1 ? size : minSize;
    this.prefs.edit().putInt("key_novel_content_page_font_size", clamped).commit();
  }

  public void setHoverToolBar(boolean hoverToolBar)
  {
    this.editor.putBoolean("hover_tool_bar", hoverToolBar).commit();
  }

  public void setNovelAddColumnV521(boolean novelAddColumnV521, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_novel_add_clumn_v5_2_1", novelAddColumnV521);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isOfflineReadDataClearChecked()
  {
    return this.prefs.getBoolean("mKey4offlineReadDataClearChecked", false);
  }

  public void setNovelLightValue(int novelLightValue)
  {
    this.prefs.edit().putInt("key_novel_light_value", novelLightValue).commit();
  }

  public void setWwwTransform(boolean wwwTransform)
  {
    this.prefs.edit().putBoolean("setting_key_enable_www_transform", wwwTransform).commit();
  }

  public void setNovelAddColumnV53(boolean novelAddColumnV53, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_novel_add_clumn_v5_3", novelAddColumnV53);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isPasswordChecked()
  {
    return this.prefs.getBoolean("mKey4passwordChecked", false);
  }

  public void setNovelDbVersionOffline(int novelDbVersionOffline)
  {
    this.editor.putInt("key_novel_db_version_offline", novelDbVersionOffline).commit();
  }

  public void setX5ProxyEnabled(boolean x5ProxyEnabled)
  {
    // Copies the current value into mKey4EnableX5ProxyPre before overwriting it, so the previous
    // state is kept. Calling it twice with true leaves the pre value true as well.
    setX5ProxyPre(isX5ProxyEnabled());
    this.prefs.edit().putBoolean("mKey4EnableX5Proxy", x5ProxyEnabled).commit();
  }

  public void setNovelAddColumnV55(boolean novelAddColumnV55, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_novel_add_clumn_v5_5", novelAddColumnV55);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isBufferChecked()
  {
    return this.prefs.getBoolean("mKey4bufferChecked", true);
  }

  public void setX5ProxyPre(boolean x5ProxyPre)
  {
    this.prefs.edit().putBoolean("mKey4EnableX5ProxyPre", x5ProxyPre).commit();
  }

  public void setNeedSyncInitiative(boolean needSyncInitiative, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_need_sync_initiative", needSyncInitiative);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isCookieChecked()
  {
    return this.prefs.getBoolean("mKey4cookieChecked", false);
  }

  public void setWebpSupport(boolean webpSupport)
  {
    this.prefs.edit().putBoolean("setting_title_x5proxy_webp_support", webpSupport).commit();
  }

  public void setNeedCheckReadingApps(boolean needCheckReadingApps, boolean commitNow)
  {
    SharedPreferences.Editor prefsEditor = this.editor;
    prefsEditor.putBoolean("key_need_check_reading_apps", needCheckReadingApps);
    if (commitNow)
      prefsEditor.commit();
  }

  public boolean isGeolocationChecked()
  {
    return this.prefs.getBoolean("mKey4GeolocationPermissionChecked", false);
  }

  public void setX5FlashFullscreen(boolean x5FlashFullscreen)
  {
    this.prefs.edit().putBoolean("setting_title_x5_flash_fullscreen", x5FlashFullscreen).commit();
  }

  public boolean isVideocacheChecked()
  {
    return this.prefs.getBoolean("mKey4videocacheChecked", true);
  }

  public void setX5ProxyWebpSupport(boolean x5ProxyWebpSupport)
  {
    this.prefs.edit().putBoolean("setting_title_x5proxy_webp_support", x5ProxyWebpSupport).commit();
  }

  public boolean isLbsInfoChecked()
  {
    return this.prefs.getBoolean("mKey4lbsInfoChecked", true);
  }

  public void setFirstTextFirstScreenLog(boolean firstTextFirstScreenLog)
  {
    this.prefs.edit().putBoolean("setting_title_log_fisrttext_firstscreen", firstTextFirstScreenLog).commit();
  }

  /**
   * onShelfRefreshed is called on the main thread, once for each registered listener, at the end
   * of every refreshUiAsync run, whether or not the main activity exists.
   */
  public static abstract interface ChangeListener
  {
    public abstract void onShelfRefreshed();
  }

    // Settings that callers read and write under these names, each kept under its own key.

    public void clearUpgrade()
    {
        // Removing the key makes any reader get its default; the removal is applied in the
        // background.
        prefs.edit().remove("key_upgrade").apply();
    }

    public void commit()
    {
        // Writes whatever is pending on the shared editor and leaves deferCommit unchanged.
        editor.commit();
    }

    public void flush()
    {
        editor.commit();
    }

    public int getAccountStartCount()
    {
        return prefs.getInt("key_account_start_count", 0);
    }

    public int getAutoupdateDownloadId()
    {
        // Reads the engine's settings object instead of this account's store, as the other getters
        // that go through BrowserEngine.getInstance().getSettings() do.
        return BrowserEngine.getInstance().getSettings().getAutoupdateDownloadId();
    }

    public boolean getBookmarkSyncFlag()
    {
        return prefs.getBoolean("key_bookmark_sync_flag", false);
    }

    public int getDisplayMode()
    {
        return prefs.getInt("key_display_mode", 0);
    }

    public int getDownloadDirType()
    {
        return prefs.getInt("key_download_dir_type", 0);
    }

    public int getDownloadPathType()
    {
        return prefs.getInt("key_download_path_type", 0);
    }

    /** The fast-page state getFastPageMode keeps: -1 while off, else the chosen mode. */
    public int getFastPageValue()
    {
        return getFastPageMode();
    }

    public Point2 getFloatingButtonPosition()
    {
        // Defaults to (0, 0), unlike the hover button position, whose unset value is (-1, -1).
        return new Point2(prefs.getInt("key_floating_button_position_x", 0), prefs.getInt("key_floating_button_position_y", 0));
    }

    public long getFlowStatStartTime()
    {
        return prefs.getLong("key_flow_stat_start_time", 0L);
    }

    public int getFontSizeLevel()
    {
        return prefs.getInt("key_font_size_level", 0);
    }

    public int getImageQuality()
    {
        return prefs.getInt("key_image_quality", 0);
    }

    public String getLastBookmarkStamp()
    {
        return prefs.getString("key_last_bookmark_stamp", "");
    }

    public long getLastBookmarkSyncTime()
    {
        return prefs.getLong("key_last_bookmark_sync_time", 0L);
    }

    public int getLastFolderId()
    {
        return prefs.getInt("key_last_folder_id", 0);
    }

    public int getLoginType()
    {
        return prefs.getInt("key_login_type", 0);
    }

    public int getNovelBackgroundId()
    {
        return prefs.getInt("key_novel_background_id", 0);
    }

    public int getNovelBrightness()
    {
        return prefs.getInt("key_novel_brightness", 0);
    }

    public int getNovelFontSize()
    {
        // Same clamped value as getNovelContentFontSize, in 1..7.
        return getNovelContentFontSize();
    }

    public String getNovelLineSpacing()
    {
        return prefs.getString("key_novel_line_spacing", "");
    }

    public String getNovelPageTurnMode()
    {
        return prefs.getString("key_novel_page_turn_mode", "");
    }

    public int getNovelSkinId()
    {
        return prefs.getInt("key_novel_skin_id", 0);
    }

    public int getNovelSkinIndex()
    {
        return prefs.getInt("key_novel_skin_index", 0);
    }

    public int getNovelSkinMode()
    {
        return prefs.getInt("key_novel_skin_mode", 0);
    }

    public String getOpKey()
    {
        return prefs.getString("key_op_key", "");
    }

    public int getOrientationSetting()
    {
        // Alias of getRotateScreen, default 1; getScreenOrientation below reads a separate key
        // with default 0.
        return getRotateScreen();
    }

    public int getPageTurnMode()
    {
        return prefs.getInt("key_page_turn_mode", 0);
    }

    public String getPluginListMd5()
    {
        return BrowserEngine.getInstance().getSettings().getPluginListMd5();
    }

    public long getPositionReportTime()
    {
        return prefs.getLong("key_position_report_time", 0L);
    }

    public String getProxyIpAddress()
    {
        // Reads key_proxy_ip_address, which is separate from setting_custom_proxy_ip behind
        // getCustomProxyIp, while getProxyPort goes to the custom proxy port. setProxyIpAddress
        // writes this key, and setProxyIp writes a third one.
        return prefs.getString("key_proxy_ip_address", "");
    }

    public String getProxyPort()
    {
        return getCustomProxyPort();
    }

    public int getReaderBrightness()
    {
        return prefs.getInt("key_reader_brightness", 0);
    }

    public int getRecentVersion()
    {
        return prefs.getInt("key_recent_version", 0);
    }

    public int getSaveMode()
    {
        return prefs.getInt("key_save_mode", 0);
    }

    public int getScreenOrientation()
    {
        return prefs.getInt("key_screen_orientation", 0);
    }

    public int getSdcardMode()
    {
        return prefs.getInt("key_sdcard_mode", 0);
    }

    public String getSearchItemVersion()
    {
        return prefs.getString("key_search_item_version", "");
    }

    public long getSearchSyncTime()
    {
        return prefs.getLong("key_search_sync_time", 0L);
    }

    public long getSearchSyncVersion()
    {
        return prefs.getLong("key_search_sync_version", 0L);
    }

    public int getStatAkhg4Value()
    {
        // Like the other stat getters here, reads an int under its own key and returns 0 when
        // nothing is stored.
        return prefs.getInt("key_stat_akhg4_value", 0);
    }

    public int getStatAkng2Value()
    {
        return prefs.getInt("key_stat_akng2_value", 0);
    }

    public int getStatH43Value()
    {
        return prefs.getInt("key_stat_h43_value", 0);
    }

    public int getStatH46Mode()
    {
        return prefs.getInt("key_stat_h46_mode", 0);
    }

    public int getStatH53Mode()
    {
        return prefs.getInt("key_stat_h53_mode", 0);
    }

    public int getStatH56Mode()
    {
        return prefs.getInt("key_stat_h56_mode", 0);
    }

    public int getStatH8Mode()
    {
        return prefs.getInt("key_stat_h8_mode", 0);
    }

    public int getStatH93Index()
    {
        return prefs.getInt("key_stat_h93_index", 0);
    }

    public int getStatN127Value()
    {
        return prefs.getInt("key_stat_n127_value", 0);
    }

    public int getStatN234Value()
    {
        return prefs.getInt("key_stat_n234_value", 0);
    }

    public int getStatN93Mode()
    {
        return prefs.getInt("key_stat_n93_mode", 0);
    }

    public int getStorageState()
    {
        return prefs.getInt("key_storage_state", 0);
    }

    public String getSyncKey()
    {
        return prefs.getString("key_sync_key", "");
    }

    public int getTextSize()
    {
        return prefs.getInt("key_text_size", 0);
    }

    public int getTextSizeLevel()
    {
        return prefs.getInt("key_text_size_level", 0);
    }

    public int getThemeMode()
    {
        return prefs.getInt("key_theme_mode", 0);
    }

    public int getVideoMode()
    {
        return prefs.getInt("key_video_mode", 0);
    }

    public int getVolumeKeyMode()
    {
        return prefs.getInt("key_volume_key_mode", 0);
    }

    public boolean hasDiscussMessage()
    {
        return prefs.getBoolean("key_has_discuss_message", false);
    }

    public boolean hasSynced()
    {
        return prefs.getBoolean("key_has_synced", false);
    }

    public boolean isAutoSaveEnabled()
    {
        return prefs.getBoolean("key_auto_save_enabled", true);
    }

    public boolean isAutoupdateAuthor()
    {
        return BrowserEngine.getInstance().getSettings().isAutoupdateAuthor();
    }

    public boolean isClearCacheChecked()
    {
        return prefs.getBoolean("key_clear_cache_checked", false);
    }

    public boolean isClearCookiesChecked()
    {
        // Cookie clearing has several names on both sides, and all of them use mKey4cookieChecked
        // with default false.
        return isCookieChecked();
    }

    public boolean isClearPrivateDataChecked()
    {
        return prefs.getBoolean("key_clear_private_data_checked", false);
    }

    public boolean isClearSavedDataChecked()
    {
        return prefs.getBoolean("key_clear_saved_data_checked", false);
    }

    public boolean isClearTempFilesChecked()
    {
        return prefs.getBoolean("key_clear_temp_files_checked", false);
    }

    public boolean isClearVideoCacheChecked()
    {
        // Reads the video cache checkbox through isVideocacheChecked, default true, as
        // shouldClearVideoCache does.
        return isVideocacheChecked();
    }

    public boolean isCustomBrightness()
    {
        return prefs.getBoolean("key_custom_brightness", false);
    }

    public boolean isEnabled()
    {
        return prefs.getBoolean("key_enabled", true);
    }

    public boolean isEnabledFlag()
    {
        return prefs.getBoolean("key_enabled_flag", false);
    }

    public boolean isFirstScreenLogEnabled()
    {
        return isFirstTextFirstScreenLog();
    }

    public boolean isFirstSync()
    {
        return prefs.getBoolean("key_first_sync", false);
    }

    public boolean isFitScreenEnabled()
    {
        return isFitScreen();
    }

    public boolean isFitToScreen()
    {
        return isFitScreen();
    }

    public boolean isFlashFullScreen()
    {
        return isX5FlashFullscreen();
    }

    public boolean isFlowPushEnabled()
    {
        return prefs.getBoolean("key_flow_push_enabled", true);
    }

    public boolean isFollowSystemBrightness()
    {
        return prefs.getBoolean("key_follow_system_brightness", false);
    }

    public boolean isFullScreen()
    {
        return BrowserEngine.getInstance().getSettings().isFullScreen();
    }

    public boolean isFullScreenEnabled()
    {
        return BrowserEngine.getInstance().getSettings().isFullScreen();
    }

    public boolean isGetKeyMode()
    {
        return prefs.getBoolean("key_get_key_mode", false);
    }

    public boolean isGroupLogin()
    {
        return prefs.getBoolean("key_group_login", false);
    }

    public boolean isHardwareAccelerated()
    {
        return prefs.getBoolean("key_hardware_accelerated", false);
    }

    public boolean isHomeSwitchOn()
    {
        return prefs.getBoolean("key_home_switch_on", false);
    }

    public boolean isImageLoadEnabled()
    {
        return BrowserEngine.getInstance().getSettings().isImageEnabled();
    }

    public boolean isInputHistoryNeedsUpgrade()
    {
        return prefs.getBoolean("key_input_history_needs_upgrade", false);
    }

    public boolean isLogFirstTextAndFirstScreen()
    {
        return isFirstTextFirstScreenLog();
    }

    public boolean isNightMode()
    {
        return BrowserEngine.getInstance().getSettings().isDarkMode();
    }

    public boolean isNoImageMode()
    {
        // Inverse of the engine's image setting. setNoImageMode stores the negated argument, so
        // the two round-trip.
        return !BrowserEngine.getInstance().getSettings().isImageEnabled();
    }

    public boolean isNovelConfigChanged()
    {
        return prefs.getBoolean("key_novel_config_changed", false);
    }

    public boolean isNovelCustomBrightness()
    {
        return prefs.getBoolean("key_novel_custom_brightness", false);
    }

    public boolean isPackResource()
    {
        return prefs.getBoolean("key_pack_resource", false);
    }

    public boolean isPackResourceWifi()
    {
        return prefs.getBoolean("key_pack_resource_wifi", false);
    }

    public boolean isPendingRefresh()
    {
        return prefs.getBoolean("key_pending_refresh", false);
    }

    public boolean isPictureModeOn()
    {
        return prefs.getBoolean("key_picture_mode_on", false);
    }

    public boolean isPositionReportEnabled()
    {
        return prefs.getBoolean("key_position_report_enabled", true);
    }

    public boolean isPreConnectEnabled()
    {
        return isX5PreConnSupporting();
    }

    public boolean isPrefetchEnabled()
    {
        return isPreLoad();
    }

    public boolean isPushEnabled()
    {
        // The push state is kept by PushSettingStore, not in this account's store.
        return PushSettingStore.isPushEnabled();
    }

    public boolean isRecentNeedsUpgrade()
    {
        return prefs.getBoolean("key_recent_needs_upgrade", false);
    }

    public boolean isSavingModeEnabled()
    {
        return prefs.getBoolean("key_saving_mode_enabled", true);
    }

    public boolean isSdcardPromptEnabled()
    {
        return prefs.getBoolean("key_sdcard_prompt_enabled", true);
    }

    public boolean isShouldEncryptedRequest()
    {
        return prefs.getBoolean("key_should_encrypted_request", false);
    }

    public boolean isStatN13Enabled()
    {
        return prefs.getBoolean("key_stat_n13_enabled", true);
    }

    public boolean isStatN205Enabled()
    {
        return prefs.getBoolean("key_stat_n205_enabled", true);
    }

    public boolean isStatN395Enabled()
    {
        return prefs.getBoolean("key_stat_n395_enabled", true);
    }

    public boolean isStatN396Enabled()
    {
        return prefs.getBoolean("key_stat_n396_enabled", true);
    }

    public boolean isStatN75Enabled()
    {
        return prefs.getBoolean("key_stat_n75_enabled", true);
    }

    public boolean isStatN76Enabled()
    {
        return prefs.getBoolean("key_stat_n76_enabled", true);
    }

    public boolean isStatN90Enabled()
    {
        return prefs.getBoolean("key_stat_n90_enabled", true);
    }

    public boolean isStatN92Enabled()
    {
        return prefs.getBoolean("key_stat_n92_enabled", true);
    }

    public boolean isStatN94Enabled()
    {
        return prefs.getBoolean("key_stat_n94_enabled", true);
    }

    public boolean isSuggestionEnabled()
    {
        return BrowserEngine.getInstance().getSettings().isSuggestionEnabled();
    }

    public boolean isSupportReadMode()
    {
        return prefs.getBoolean("key_support_read_mode", false);
    }

    public boolean isSupportWebP()
    {
        return isWebpSupportEnabled();
    }

    public boolean isSwitchOn()
    {
        return prefs.getBoolean("key_switch_on", false);
    }

    public boolean isSyncNeeded()
    {
        return prefs.getBoolean("key_sync_needed", false);
    }

    public boolean isUnderlineEnabled()
    {
        return prefs.getBoolean("setting_key_link_underline", true);
    }

    public boolean isWapSitePreferred()
    {
        return prefs.getBoolean("key_wap_site_preferred", false);
    }

    public boolean isWifiOnlyDownload()
    {
        return isDownloadLimitNonwifi();
    }

    public boolean isX5PreConnEnabled()
    {
        return isX5PreConnSupporting();
    }

    public boolean isX5ProxySpdyEnabled()
    {
        return isX5SpdySupporting();
    }

    public boolean needAttachActivity()
    {
        return prefs.getBoolean("key_need_attach_activity", false);
    }

    public boolean needMarkDirty()
    {
        return prefs.getBoolean("key_need_mark_dirty", false);
    }

    public boolean needRestoreDefaults()
    {
        return prefs.getBoolean("key_need_restore_defaults", false);
    }

    public boolean needUpgrade()
    {
        return prefs.getBoolean("key_need_upgrade", false);
    }

    /** Settings reset: the browsing settings go back to their defaults (clearAllSettings). */
    public void resetAll()
    {
        clearAllSettings();
    }

    /** The end of a settings reset: the defaults reach the window and layout. */
    public void resetDefaults()
    {
        refreshUiAsync();
    }

    public void save()
    {
        editor.commit();
    }

    public void setAutoSaveEnabled(boolean a0)
    {
        // Most setters from here on use apply: the value is visible to getters at once, and the
        // disk write happens in the background.
        prefs.edit().putBoolean("key_auto_save_enabled", a0).apply();
    }

    public void setBatchMode(boolean a0)
    {
        BrowserEngine.getInstance().getSettings().setBatchMode(a0);
    }

    public void setClearBrowsingHistory(boolean a0)
    {
        prefs.edit().putBoolean("mKey4browsingHistoryChecked", a0).apply();
    }

    public void setClearBuffer(boolean a0)
    {
        prefs.edit().putBoolean("mKey4bufferChecked", a0).apply();
    }

    public void setClearCacheChecked(boolean a0)
    {
        prefs.edit().putBoolean("key_clear_cache_checked", a0).apply();
    }

    public void setClearCookie(boolean a0)
    {
        setCookieChecked(a0);
    }

    public void setClearCookiesChecked(boolean a0)
    {
        setCookieChecked(a0);
    }

    public void setClearGeolocationPermission(boolean a0)
    {
        prefs.edit().putBoolean("key_clear_geolocation_permission", a0).apply();
    }

    public void setClearInputHistory(boolean a0)
    {
        // Writes mKey4clearHistoryChecked, the same key that setClearHistoryChecked commits and
        // isClearHistoryChecked reads.
        prefs.edit().putBoolean("mKey4clearHistoryChecked", a0).apply();
    }

    public void setClearOftenVisited(boolean a0)
    {
        prefs.edit().putBoolean("mKey4offenvisitedChecked", a0).apply();
    }

    public void setClearPassword(boolean a0)
    {
        prefs.edit().putBoolean("mKey4passwordChecked", a0).apply();
    }

    public void setClearPrivateDataChecked(boolean a0)
    {
        prefs.edit().putBoolean("key_clear_private_data_checked", a0).apply();
    }

    public void setClearSavedDataChecked(boolean a0)
    {
        prefs.edit().putBoolean("key_clear_saved_data_checked", a0).apply();
    }

    public void setClearTempFilesChecked(boolean a0)
    {
        prefs.edit().putBoolean("key_clear_temp_files_checked", a0).apply();
    }

    public void setClearVideoCacheChecked(boolean a0)
    {
        prefs.edit().putBoolean("mKey4videocacheChecked", a0).apply();
    }

    public void setContentLightEnabled(boolean a0)
    {
        setNovelContentLightEnabled(a0);
    }

    public void setCustomBrightness(boolean a0)
    {
        prefs.edit().putBoolean("key_custom_brightness", a0).apply();
    }

    public void setDownloadDirType(int a0)
    {
        prefs.edit().putInt("key_download_dir_type", a0).apply();
    }

    /** Turns fast page on or off (key_fast_page, read back by getFastPageMode). */
    public void setFastPageEnabled(boolean a0)
    {
        setFastPage(a0);
    }

    /** The fast-page mode getFastPageMode returns while fast page is on. */
    public void setFastPageMode(int a0)
    {
        // Passing -1 switches fast page off instead of storing a mode.
        setFastPageFavorite(a0);
    }

    public void setFastPageShown(boolean a0)
    {
        prefs.edit().putBoolean("key_fast_page_shown", a0).apply();
    }

    public void setFirstSync(boolean a0)
    {
        prefs.edit().putBoolean("key_first_sync", a0).apply();
    }

    public void setFlashFullScreen(boolean a0)
    {
        setX5FlashFullscreen(a0);
    }

    public void setFloatingButtonPosition(int a0, int a1)
    {
        // Both coordinates go into one editor and one apply, so they are written together, unlike
        // in setHoverButtonPosition.
        prefs.edit().putInt("key_floating_button_position_x", a0).putInt("key_floating_button_position_y", a1).apply();
    }

    public void setFlowPushEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_flow_push_enabled", a0).apply();
    }

    public void setFlowSaveEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_flow_save_enabled", a0).apply();
    }

    public void setFlowSaveLevel(int a0)
    {
        prefs.edit().putInt("key_flow_save_level", a0).apply();
    }

    public void setFlowStatStartTime(long a0)
    {
        prefs.edit().putLong("key_flow_stat_start_time", a0).apply();
    }

    public void setFontSizeLevel(int a0)
    {
        prefs.edit().putInt("key_font_size_level", a0).apply();
    }

    public void setFullReport(boolean a0, boolean a1)
    {
        // The second argument picks the write: true commits and blocks until the file is written,
        // and false applies in the background. The value is in memory either way.
        SharedPreferences.Editor e = prefs.edit().putBoolean("key_full_report", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setFullscreenMode(boolean a0)
    {
        // Kept in the engine's settings, where isFullScreen and isFullScreenEnabled read it back.
        BrowserEngine.getInstance().getSettings().setFullScreen(a0);
    }

    public void setGetKeyMode(boolean a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putBoolean("key_get_key_mode", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setGroupLogin(boolean a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putBoolean("key_group_login", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setHardwareAccelerated(boolean a0)
    {
        prefs.edit().putBoolean("key_hardware_accelerated", a0).apply();
    }

    public void setHasSynced(boolean a0)
    {
        prefs.edit().putBoolean("key_has_synced", a0).apply();
    }

    public void setHomeSwitchOn(boolean a0)
    {
        prefs.edit().putBoolean("key_home_switch_on", a0).apply();
    }

    public void setImageLoadEnabled(boolean a0)
    {
        // This method and setNoImageMode both drive the engine's image flag, with opposite
        // meanings of the argument.
        BrowserEngine.getInstance().getSettings().setImageEnabled(a0);
    }

    public void setImageQuality(int a0)
    {
        prefs.edit().putInt("key_image_quality", a0).apply();
    }

    public void setImageQualityModified(boolean a0)
    {
        prefs.edit().putBoolean("key_image_quality_modified", a0).apply();
    }

    public void setInputHistoryNeedsUpgrade(boolean a0)
    {
        prefs.edit().putBoolean("key_input_history_needs_upgrade", a0).apply();
    }

    public void setLastBookmarkStamp(String a0)
    {
        prefs.edit().putString("key_last_bookmark_stamp", a0).apply();
    }

    public void setLastFolderId(int a0)
    {
        prefs.edit().putInt("key_last_folder_id", a0).apply();
    }

    public void setLogFirstTextAndFirstScreen(boolean a0)
    {
        setFirstTextFirstScreenLog(a0);
    }

    public void setLoginType(int a0)
    {
        prefs.edit().putInt("key_login_type", a0).apply();
    }

    public void setNeedAttachActivity(boolean a0)
    {
        prefs.edit().putBoolean("key_need_attach_activity", a0).apply();
    }

    public void setNeedMarkDirty(boolean a0)
    {
        prefs.edit().putBoolean("key_need_mark_dirty", a0).apply();
    }

    public void setNeedRefreshSnapshot(boolean a0)
    {
        prefs.edit().putBoolean("key_need_refresh_snapshot", a0).apply();
    }

    public void setNeedRestoreDefaults(boolean a0)
    {
        prefs.edit().putBoolean("key_need_restore_defaults", a0).apply();
    }

    public void setNightMode(boolean a0)
    {
        // Dark mode is kept in the engine's settings, so this store holds no night-mode key.
        BrowserEngine.getInstance().getSettings().setDarkMode(a0);
    }

    public void setNoImageMode(boolean a0)
    {
        BrowserEngine.getInstance().getSettings().setImageEnabled(!a0);
    }

    public void setNovelBackgroundId(int a0)
    {
        prefs.edit().putInt("key_novel_background_id", a0).apply();
    }

    public void setNovelBrightness(int a0)
    {
        prefs.edit().putInt("key_novel_brightness", a0).apply();
    }

    public void setNovelConfigChanged(boolean a0)
    {
        prefs.edit().putBoolean("key_novel_config_changed", a0).apply();
    }

    public void setNovelCustomBrightness(boolean a0)
    {
        prefs.edit().putBoolean("key_novel_custom_brightness", a0).apply();
    }

    public void setNovelFontSize(int a0)
    {
        // Goes through setNovelContentFontSize, so the 1..7 clamp applies.
        setNovelContentFontSize(a0);
    }

    public void setNovelLineSpacing(String a0)
    {
        prefs.edit().putString("key_novel_line_spacing", a0).apply();
    }

    public void setNovelPageTurnMode(String a0)
    {
        prefs.edit().putString("key_novel_page_turn_mode", a0).apply();
    }

    public void setNovelSettingChanged(boolean a0)
    {
        prefs.edit().putBoolean("key_novel_setting_changed", a0).apply();
    }

    public void setNovelSkinId(int a0)
    {
        prefs.edit().putInt("key_novel_skin_id", a0).apply();
    }

    public void setOpKey(String a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putString("key_op_key", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setPackResource(boolean a0)
    {
        prefs.edit().putBoolean("key_pack_resource", a0).apply();
    }

    public void setPackResourceWifi(boolean a0)
    {
        prefs.edit().putBoolean("key_pack_resource_wifi", a0).apply();
    }

    public void setPageTurnMode(int a0)
    {
        prefs.edit().putInt("key_page_turn_mode", a0).apply();
    }

    public void setPendingRefresh(boolean a0)
    {
        prefs.edit().putBoolean("key_pending_refresh", a0).apply();
    }

    public void setPictureModeOn(boolean a0)
    {
        prefs.edit().putBoolean("key_picture_mode_on", a0).apply();
    }

    public void setPositionReportEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_position_report_enabled", a0).apply();
    }

    public void setPositionReportTime(long a0)
    {
        prefs.edit().putLong("key_position_report_time", a0).apply();
    }

    public void setProfileBound(boolean a0)
    {
        prefs.edit().putBoolean("key_profile_bound", a0).apply();
    }

    public void setProxyIp(String a0)
    {
        prefs.edit().putString("key_proxy_ip", a0).apply();
    }

    public void setProxyIpAddress(String a0)
    {
        prefs.edit().putString("key_proxy_ip_address", a0).apply();
    }

    public void setProxyPort(String a0)
    {
        // Alias of setCustomProxyPort, so it commits synchronously although most setters in this
        // part apply.
        setCustomProxyPort(a0);
    }

    public void setPushEnabled(boolean a0)
    {
        PushSettingStore.setPushEnabled(a0);
    }

    public void setPushTableUpgradeFlags(boolean a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putBoolean("key_push_table_upgrade_flags", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setReaderBrightness(int a0)
    {
        prefs.edit().putInt("key_reader_brightness", a0).apply();
    }

    public void setRecentNeedsUpgrade(boolean a0)
    {
        prefs.edit().putBoolean("key_recent_needs_upgrade", a0).apply();
    }

    public void setRecentVersion(int a0)
    {
        prefs.edit().putInt("key_recent_version", a0).apply();
    }

    public void setSdcardPromptEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_sdcard_prompt_enabled", a0).apply();
    }

    public void setSearchItemVersion(String a0)
    {
        prefs.edit().putString("key_search_item_version", a0).apply();
    }

    public void setSearchSyncTime(String a0)
    {
        // Parses decimal text and stores it through the long overload. Text that is not a valid
        // long, such as null, "" or "12a", is dropped and the stored time is kept. For example,
        // "1500" stores 1500.
        try
        {
            setSearchSyncTime(Long.parseLong(a0));
        }
        catch (NumberFormatException e)
        {
        }
    }

    public void setSearchSyncTime(long a0)
    {
        prefs.edit().putLong("key_search_sync_time", a0).apply();
    }

    public void setSearchSyncVersion(long a0)
    {
        prefs.edit().putLong("key_search_sync_version", a0).apply();
    }

    public void setShouldEncryptedRequest(boolean a0)
    {
        prefs.edit().putBoolean("key_should_encrypted_request", a0).apply();
    }

    public void setShowMenuRedDot(boolean a0)
    {
        prefs.edit().putBoolean("key_show_menu_red_dot", a0).apply();
    }

    public void setStartupMode(boolean a0)
    {
        prefs.edit().putBoolean("key_startup_mode", a0).apply();
    }

    public void setSupportReadMode(boolean a0)
    {
        prefs.edit().putBoolean("key_support_read_mode", a0).apply();
    }

    public void setSyncKey(String a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putString("key_sync_key", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setSyncNeeded(boolean a0, boolean a1)
    {
        SharedPreferences.Editor e = prefs.edit().putBoolean("key_sync_needed", a0);
        if (a1)
            e.commit();
        else
            e.apply();
    }

    public void setTabOptionEnabled(boolean a0)
    {
        prefs.edit().putBoolean("key_tab_option_enabled", a0).apply();
    }

    public void setTextSize(int a0)
    {
        prefs.edit().putInt("key_text_size", a0).apply();
    }

    public void setTextSizeLevel(int a0)
    {
        prefs.edit().putInt("key_text_size_level", a0).apply();
    }

    public void setThemeMode(int a0)
    {
        prefs.edit().putInt("key_theme_mode", a0).apply();
    }

    public void setWebPSupport(boolean a0)
    {
        setWebpSupport(a0);
    }

    public void setX5Proxy(boolean a0)
    {
        // Writes key_x5_proxy, which isX5ProxyEnabled does not read; that getter and
        // setX5ProxyEnabled use mKey4EnableX5Proxy.
        prefs.edit().putBoolean("key_x5_proxy", a0).apply();
    }

    public boolean shouldClearBrowsingHistory()
    {
        return prefs.getBoolean("mKey4browsingHistoryChecked", false);
    }

    public boolean shouldClearBuffer()
    {
        return prefs.getBoolean("mKey4bufferChecked", false);
    }

    public boolean shouldClearCookie()
    {
        return isCookieChecked();
    }

    public boolean shouldClearGeolocationPermission()
    {
        return prefs.getBoolean("key_clear_geolocation_permission", false);
    }

    public boolean shouldClearInputHistory()
    {
        return prefs.getBoolean("mKey4clearHistoryChecked", false);
    }

    public boolean shouldClearLbsInfo()
    {
        return prefs.getBoolean("mKey4lbsInfoChecked", false);
    }

    public boolean shouldClearOfflineReadData()
    {
        return prefs.getBoolean("mKey4offlineReadDataClearChecked", false);
    }

    public boolean shouldClearOftenVisited()
    {
        return prefs.getBoolean("mKey4offenvisitedChecked", false);
    }

    public boolean shouldClearPassword()
    {
        return prefs.getBoolean("mKey4passwordChecked", false);
    }

    public boolean shouldClearVideoCache()
    {
        return isVideocacheChecked();
    }

    public boolean shouldShowMenuRedDot()
    {
        return prefs.getBoolean("key_show_menu_red_dot", true);
    }

    public boolean shouldUpgradePushTable()
    {
        return prefs.getBoolean("key_should_upgrade_push_table", false);
    }

    public boolean useAlternateUrl()
    {
        return prefs.getBoolean("key_use_alternate_url", false);
    }

    public boolean useCoreNetworkStack()
    {
        return isUseChromeNet();
    }

    public boolean needFullReport()
    {
        return prefs.getBoolean("key_full_report", false);
    }

    public boolean needRefreshSnapshot()
    {
        return prefs.getBoolean("key_need_refresh_snapshot", false);
    }

    public void putLong(String key, long value)
    {
        // Writes any long under a key the caller chooses, with apply. The key is not checked, so
        // it can overwrite a value that a typed setter manages.
        prefs.edit().putLong(key, value).apply();
    }

    public void setAccountStartCount(int a0)
    {
        prefs.edit().putInt("key_account_start_count", a0).apply();
    }

    public void setShowAddMoreHint(boolean a0)
    {
        prefs.edit().putBoolean("key_show_add_more_hint", a0).apply();
    }

    public boolean shouldShowAddMoreHint()
    {
        // Returns true until a false value has been stored through setShowAddMoreHint.
        return prefs.getBoolean("key_show_add_more_hint", true);
    }
}
