/*
 * Gathers browser settings, account state, device settings and counts into a flat map of stat keys
 * to string values for reporting. collectStats reads everything in one pass from the BrowserEngine
 * singleton and its settings objects, and the put helpers store ints as decimal text and booleans
 * as "1" or "0". Several keys appear only for certain setting values, and many raw modes are
 * remapped before storing. The one lasting side effect is marking the pending N242 value as
 * reported.
 */
package com.tencent.mtt.base.stat;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.account.cache.NaviCard;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.PackageUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.protecteye.ProtectEyeDialog;
import com.tencent.mtt.browser.push.service.ConnectivityReceiver;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.PushSettingStore;

import java.util.ArrayList;
import java.util.HashMap;

public class StatMapBuilder
{
  public static HashMap<String, String> collectStats()
  {
    // Fallback for AWHH008 when the eye-protection colour index is outside 1 to 6.
    int i = 1;
    HashMap<String, String> map = new HashMap<>();
    BrowserEngine engine = BrowserEngine.getInstance();
    PublicSettings searchSettings = engine.getSettings();
    AppSettings appSettings = engine.getPreferences();
    AccountManager2 accountManager = engine.getAccountManager();
    putIntStat(map, "bkmarknum", engine.getBookmarkManager().getBookmarkCount());
    putIntStat(map, "fmarknum", engine.getSnapshotManager().getFastLinkCount());
    putBoolStat(map, "N65", searchSettings.isStatN65Enabled());
    int statN66 = searchSettings.getStatN66Value();
    // Negative N66 values are not reported.
    if (statN66 >= 0)
      putIntStat(map, "N66", statN66);
    // Pending value is reported only once
    if (!searchSettings.isPendingStatReported())
    {
      String pendingValue = searchSettings.getPendingStatValue();
      // The reported flag is set only when a value is actually sent, so an empty value stays
      // pending for a later call.
      if (!TextUtils.isEmpty(pendingValue))
      {
        putStringStat(map, "N242", pendingValue);
        searchSettings.setPendingStatReported(true);
      }
    }
    putBoolStat(map, "N1", PushSettingStore.isPushEnabled());
    putBoolStat(map, "N2", isConnectivityReceiverEnabled());
    putIntStat(map, "N143", engine.getFingerprintInfo().getFingerType());
    putBoolStat(map, "N140", engine.getSettings().isStatN140Enabled());
    putBoolStat(map, "N13", BrowserEngine.getInstance().getPreferences().isStatN13Enabled());
    // N49 is 1 when the system auto-rotate setting is off or missing, since the default read is 0.
    putBoolStat(map, "N49", Settings.System.getInt(engine.getContext().getContentResolver(), "accelerometer_rotation", 0) == 0);
    putIntStat(map, "N127", engine.getPreferences().getStatN127Value());
    putIntStat(map, "N345", com.tencent.mtt.browser.plugin.PluginService.getInstance().getPluginCount());
    putStringStat(map, "N57", engine.getFingerprintInfo().deviceKey);
    putIntStat(map, "N70", appSettings.getUserAgentMode());
    String defaultBrowser = PackageUtils.getDefaultBrowserPackage();
    // N73 is 1 when this app's package is the default browser, compared ignoring case; an empty
    // default gives 0.
    putBoolStat(map, "N73", !TextUtils.isEmpty(defaultBrowser) && defaultBrowser.equalsIgnoreCase(DeviceUtils2.getPackageName()));
    putBoolStat(map, "N75", appSettings.isStatN75Enabled());
    putBoolStat(map, "N76", appSettings.isStatN76Enabled());
    // Stored as an absolute value, so -3 and 3 both give "3".
    putIntStat(map, "N77", Math.abs(searchSettings.getStatN77Value()));
    putBoolStat(map, "N90", appSettings.isStatN90Enabled());
    int fileCount = 0;
    // If counting throws, fileCount stays 0 and 0 is reported; only a negative count leaves N316
    // out.
    try
    {
      fileCount = FileCacheManager.getInstance().countFiles((byte)3);
    }
    catch (Exception e)
    {
    }
    if (fileCount >= 0)
      putIntStat(map, "N316", fileCount);
    // N93 is reported only with X5 enabled, and only for modes 0, 1 and 2.
    if (EngineConfig.getInstance().isX5Enabled())
    {
      putBoolStat(map, "N92", appSettings.isStatN92Enabled());
      putBoolStat(map, "N94", appSettings.isStatN94Enabled());
      putBoolStat(map, "N205", appSettings.isStatN205Enabled());
      int n93Mode = -1;
      if (appSettings.getStatN93Mode() == 2)
        n93Mode = 2;
      else if (appSettings.getStatN93Mode() == 1)
        n93Mode = 1;
      else if (appSettings.getStatN93Mode() == 0)
        n93Mode = 0;
      if (n93Mode >= 0)
        putIntStat(map, "N93", n93Mode);
    }
    // Modes 5, 6 and 7 become 1, 2 and 3; any other mode leaves -1, and H56 is left out.
    int h56Mode = -1;
    if (appSettings.getStatH56Mode() == 5)
      h56Mode = 1;
    else if (appSettings.getStatH56Mode() == 6)
      h56Mode = 2;
    else if (appSettings.getStatH56Mode() == 7)
      h56Mode = 3;
    if (h56Mode > 0)
      putIntStat(map, "H56", h56Mode);
    putIntStat(map, "H97", h56Mode);
    if (searchSettings.isStatH97Enabled())
      putIntStat(map, "H97", 2);
    else
      putIntStat(map, "H97", 1);
    // The stored index is zero-based, so an index of 0 is reported as "1".
    putIntStat(map, "H93", appSettings.getStatH93Index() + 1);
    // Only H46 modes 1 to 5 are reported, unchanged, and other modes leave the key out; H53 below
    // does the same for 1 to 4.
    if (appSettings.getStatH46Mode() == 1)
      putIntStat(map, "H46", 1);
    else if (appSettings.getStatH46Mode() == 2)
      putIntStat(map, "H46", 2);
    else if (appSettings.getStatH46Mode() == 3)
      putIntStat(map, "H46", 3);
    else if (appSettings.getStatH46Mode() == 4)
      putIntStat(map, "H46", 4);
    else if (appSettings.getStatH46Mode() == 5)
      putIntStat(map, "H46", 5);
    putIntStat(map, "H43", appSettings.getStatH43Value());
    putIntStat(map, "AKNG2", appSettings.getStatAkng2Value());
    putIntStat(map, "AKHG4", appSettings.getStatAkhg4Value());
    if (BrowserEngine.getInstance().getSettings().getStatH159Mode() == 1)
      putBoolStat(map, "H159", true);
    else
      putBoolStat(map, "H159", false);
    Context context = BrowserEngine.getInstance().getContext();
    // Mode 4 is Context.MODE_MULTI_PROCESS, so counts written by other processes are reread; N432
    // is 1 when the two widget counts add up to more than 0.
    SharedPreferences widgetPrefsA = context.getSharedPreferences("x5widgeta", 4);
    SharedPreferences widgetPrefsB = context.getSharedPreferences("x5widgetb", 4);
    int widgetCountA = widgetPrefsA.getInt("Count", 0);
    if (widgetPrefsB.getInt("Count", 0) + widgetCountA > 0)
      putIntStat(map, "N432", 1);
    else
      putIntStat(map, "N432", 0);
    // N454 is 1 when unsupported or below SDK 14; otherwise it is 0 for mode 0 and 2 for any other
    // mode.
    if ((BrowserEngine.getInstance().getSettings().isStatN454Supported()) && (DeviceUtils2.getSdkVersion() >= 14))
    {
      if (BrowserEngine.getInstance().getSettings().getStatN454Mode() == 0)
        putIntStat(map, "N454", 0);
      else
        putIntStat(map, "N454", 2);
    }
    else
      putIntStat(map, "N454", 1);
    // The value is inverted: 0 when the first queried shortcut is found, 1 when it is missing or
    // nothing comes back. AIND4 below works the same way.
    boolean[] shortcutResults = ShortcutInstaller.queryShortcutIntents(new String[] { ResourceHelper.getStringById(R.string.a0) });
    if ((shortcutResults != null) && (shortcutResults.length > 0) && (shortcutResults[0]))
      putIntStat(map, "AIND5", 0);
    else
      putIntStat(map, "AIND5", 1);
    boolean[] frequentVisitResults = ShortcutInstaller.queryShortcutIntents(new String[] { "FrequentVisitActvity" });
    if ((frequentVisitResults != null) && (frequentVisitResults.length > 0) && (frequentVisitResults[0]))
      putIntStat(map, "AIND4", 0);
    else
      putIntStat(map, "AIND4", 1);
    if (appSettings.getStatH53Mode() == 1)
      putIntStat(map, "H53", 1);
    else if (appSettings.getStatH53Mode() == 2)
      putIntStat(map, "H53", 2);
    else if (appSettings.getStatH53Mode() == 3)
      putIntStat(map, "H53", 3);
    else if (appSettings.getStatH53Mode() == 4)
      putIntStat(map, "H53", 4);
    putBoolStat(map, "H13", searchSettings.isStatH13Enabled());
    // H8 remaps modes 1, 2 and 3 to 0, 2 and 1; other modes leave it out.
    if (appSettings.getStatH8Mode() == 1)
      putIntStat(map, "H8", 0);
    else if (appSettings.getStatH8Mode() == 2)
      putIntStat(map, "H8", 2);
    else if (appSettings.getStatH8Mode() == 3)
      putIntStat(map, "H8", 1);
    putIntStat(map, "N234", appSettings.getStatN234Value());
    // Reported as 1 when N82 is not suppressed.
    putBoolStat(map, "N82", !searchSettings.isStatN82Suppressed());
    // A primary login is checked first: 1 for primary, 2 for secondary, 0 for neither.
    if (accountManager.isPrimaryLogin())
      putIntStat(map, "N223", 1);
    else if (accountManager.isSecondaryLogin())
      putIntStat(map, "N223", 2);
    else
      putIntStat(map, "N223", 0);
    putBoolStat(map, "N395", appSettings.isStatN395Enabled());
    putBoolStat(map, "N396", appSettings.isStatN396Enabled());
    ArrayList<NaviCard> naviCards = engine.getNaviCardManager().getAllCards();
    if (naviCards != null)
    {
      // One key per card, H117_<id>, only for cards with a non-empty title.
      for (NaviCard naviCard : naviCards)
      {
        if (!TextUtils.isEmpty(naviCard.title))
          putBoolStat(map, "H117_" + naviCard.id, naviCard.enabled);
      }
    }
    putBoolStat(map, "H162", engine.getSettings().isStatH162Enabled());
    // These write N205, N92 and N94 with the same "1"/"0" text as putBoolStat, so the keys appear
    // whether or not X5 is enabled.
    if (appSettings.isStatN205Enabled())
      putIntStat(map, "N205", 1);
    else
      putIntStat(map, "N205", 0);
    if (appSettings.isStatN92Enabled())
      putIntStat(map, "N92", 1);
    else
      putIntStat(map, "N92", 0);
    if (appSettings.isStatN94Enabled())
      putIntStat(map, "N94", 1);
    else
      putIntStat(map, "N94", 0);
    int eyeColorIndex = ProtectEyeDialog.colorToIndex.get(BrowserEngine.getInstance().getSettings().getProtectEyeColor());
    // Indexes 1 to 6 pass through; any other, such as 9, is reported as 1.
    putIntStat(map, "AWHH008", eyeColorIndex >= 1 && eyeColorIndex <= 6 ? eyeColorIndex : i);
    return map;
  }

  /**
   * A null map is ignored; the value is stored as decimal text.
   */
  private static void putIntStat(HashMap<String, String> map, String key, int value)
  {
    if (map != null)
      map.put(key, "" + value);
  }

  private static void putStringStat(HashMap<String, String> map, String key, String value)
  {
    if (map != null)
      map.put(key, value);
  }

  /**
   * Stores true as "1" and false as "0"; a null map is ignored.
   */
  private static void putBoolStat(HashMap<String, String> map, String key, boolean value)
  {
    if (map != null)
    {
      map.put(key, (value ? 1 : 0) + "");
    }
  }

  /**
   * Returns false only for state 2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED; the default
   * state 0 and the other states count as enabled.
   */
  private static boolean isConnectivityReceiverEnabled()
  {
    Context context = BrowserEngine.getInstance().getContext();
    ComponentName componentName = new ComponentName(context, ConnectivityReceiver.class);
    return context.getPackageManager().getComponentEnabledSetting(componentName) != 2;
  }
}
