/*
 * Creates home-screen shortcuts for the browser and checks whether the current launcher already
 * holds them. Each install entry point builds a target Intent and passes it to
 * sendInstallShortcut. That method scales the icon, addresses the INSTALL_SHORTCUT broadcast to
 * the foreground home app when one is found, and sends it directly or through ShortcutUpdater. The
 * checking side finds the foreground launcher from running tasks and home-category activities,
 * resolves its favorites content URI and queries the "intent" column. Failures are swallowed and
 * become false, empty or null results, and the first reason is stored once in public settings.
 */
package com.tencent.mtt.browser.intent;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.SplashActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.launcher.LenovoModel;
import com.tencent.mtt.base.utils.launcher.SamsungModel;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.urlhandler.UrlParser;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;
import java.util.List;

public class ShortcutInstaller
{
  private static String TAG = "ShortcutInstaller";
  
  /**
   * Picks the content provider that exposes the launcher's favorites table, in three tiers. First
   * comes an authority match for the two package names known to findProviderByAuthority. Next is
   * the first exported provider whose read permission contains READ_SETTINGS and whose write
   * permission is empty or contains WRITE_SETTINGS. Last is simply the first declared provider. A
   * null package, null providers or an empty provider array yields null.
   */
  private static ProviderInfo findProvider(PackageInfo packageInfo)
  {
    ProviderInfo result = null;
    if (packageInfo != null && packageInfo.providers != null && packageInfo.providers.length > 0)
    {
      result = findProviderByAuthority(packageInfo.packageName, packageInfo.providers);
      // An authority match skips the fallback tiers and is returned by the final return below.
      if (result == null)
      {
        // Prefer an exported provider guarded by the launcher settings permissions
        for (ProviderInfo provider : packageInfo.providers)
        {
          if (!TextUtils.isEmpty(provider.readPermission) && provider.exported
              && provider.readPermission.contains("READ_SETTINGS")
              && (TextUtils.isEmpty(provider.writePermission)
              || provider.writePermission.contains("WRITE_SETTINGS")))
          {
            result = provider;
            break;
          }
        }
        if (result == null)
        {
          result = packageInfo.providers[0];
        }
        return result;
      }
    }
    return result;
  }
  
  /**
   * Recognises only two hard-coded launcher packages, each looked up by an authority equal to its
   * own package name. Any other package, or no matching authority, returns null. packageName must
   * be non-null because equals is called on it.
   */
  private static ProviderInfo findProviderByAuthority(String packageName, ProviderInfo[] providers)
  {
    ProviderInfo provider = null;
    if (packageName.equals("com.baidu.launcher"))
    {
      int length = providers.length;
      for (int i = 0; i < length; i++)
      {
        provider = providers[i];
        if (provider.authority.equals("com.baidu.launcher"))
        {
          return provider;
        }
      }
      return null;
    }
    if (packageName.equals("com.baidu.home2"))
    {
      for (ProviderInfo candidate : providers)
      {
        if (candidate.authority.equals("com.baidu.home2"))
        {
          return candidate;
        }
      }
      return provider;
    }
    return provider;
  }
  
  /**
   * Returns an icon sized for the launcher, or null. A null or recycled input is replaced by the
   * default desktop icon. If that also cannot be loaded, memory is cleared and null is returned.
   * Large-icon devices get 144x144, custom-size devices get the k1/k2 dimensions, and all others
   * get jz/k0.
   */
  private static Bitmap scaleIcon(Bitmap icon)
  {
    int height = 144;
    if (icon == null || icon.isRecycled())
    {
      icon = ResourceHelper.getBitmapById(R.drawable.common_desktop_icon);
      if (icon == null)
      {
        BrowserEngine.getInstance().clearMemory(com.android.browserirob.R.string.mi);
        return null;
      }
    }
    ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.jz);
    ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.k0);
    int width;
    if (DeviceUtils2.isLargeIconDevice)
    {
      width = 144;
    }
    else if (DeviceUtils2.isCustomIconSizeDevice())
    {
      width = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.k1);
      height = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.k2);
    }
    else
    {
      width = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.jz);
      height = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.k0);
    }
    // Rescales only when either side differs, so an icon already at the target size is returned as
    // the same object. For example, a 96x96 icon on a large-icon device becomes 144x144.
    if (icon.getWidth() != width || icon.getHeight() != height)
    {
      try
      {
        icon = Bitmap.createScaledBitmap(icon, width, height, true);
      }
      catch (OutOfMemoryError e)
      {
        // Running out of memory while scaling leaves the shortcut without an icon rather than
        // failing the install, because the caller puts the null into the intent extra.
        icon = null;
      }
    }
    return icon;
  }
  
  private static Uri getFavoritesUri(Context context, String launcherPackage)
  {
    try
    {
      Uri uri = ShortcutUpdater.getLauncherUri(context, launcherPackage);
      if (uri != null)
      {
        return uri;
      }
      ProviderInfo provider = findProvider(context.getPackageManager().getPackageInfo(launcherPackage, 8));
      if (provider != null)
      {
        uri = getPandaFavoritesUri(launcherPackage, provider.authority);
        if (uri == null)
        {
          uri = Uri.parse("content://" + provider.authority + "/favorites?notify=true");
        }
        return uri;
      }
    }
    catch (Exception e) {}
    return null;
  }
  
  /**
   * Returns the package of the first running task, in the order the system lists them, whose top
   * activity belongs to an installed home app. The scan covers at most 50 tasks. It returns null
   * when there is no home app, the task list is empty or unavailable, or no task matches.
   */
  public static String getForegroundLauncher(Context context)
  {
    ArrayList<String> homeApps = getHomeApps(context);
    if (homeApps.size() == 0)
    {
      return null;
    }
    ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
    List<ActivityManager.RunningTaskInfo> tasks = null;
    try
    {
      tasks = activityManager.getRunningTasks(50);
    }
    catch (Throwable e) {}
    if (tasks != null && !tasks.isEmpty())
    {
      for (ActivityManager.RunningTaskInfo task : tasks)
      {
        String packageName = task.topActivity.getPackageName();
        if (homeApps.contains(packageName))
        {
          return packageName;
        }
      }
      return null;
    }
    return null;
  }
  
  private static String buildShortcutUrl(String url, String title, int appId)
  {
    if ("read".equalsIgnoreCase(UrlParser.getFirstPathSegment(url)))
    {
      if (url.indexOf("&mtttitle=") == -1)
      {
        url = UrlUtils.prepareUrl(url + "&mtttitle=" + title);
      }
      if (appId > 0 && url.indexOf("&mttappid=") == -1)
      {
        url = url + "&mttappid=" + appId;
      }
    }
    return url.indexOf("//") == -1 && url.indexOf("://") == -1 ? "http://" + url.trim() : url;
  }
  
  /**
   * Adds a launcher-category MAIN shortcut that opens the splash activity. Its empty url keeps it
   * off the QR-code branch in sendInstallShortcut.
   */
  public static void installHomeShortcut()
  {
    Context context = BrowserEngine.getInstance().getContext();
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.LAUNCHER");
    intent.setFlags(270532608);
    intent.setClass(context, SplashActivity.class);
    sendInstallShortcut("", ResourceHelper.getStringById(com.android.browserirob.R.string.j),
        ResourceHelper.getBitmapById(R.drawable.application_icon), -1, intent, false);
  }
  
  /**
   * Shows a dialog with an image and a checkbox that starts out checked. onConfirm runs only when
   * the click comes from the button id checked below and the box is still ticked, so unticking it
   * turns confirm into a plain dismiss. If build returns null, no dialog is shown and onConfirm
   * never runs.
   */
  private static void showShortcutDialog(int imageResId, final Runnable onConfirm)
  {
    DialogBuilder builder = new DialogBuilder();
    builder.setTitle((String) null);
    builder.setButton2(com.android.browserirob.R.string.bd, CommonDialog.ButtonType.DEFAULT);
    SkinLinearLayout content = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
    content.setOrientation(1);
    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1, -2);
    int sideMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.k3);
    contentParams.setMargins(sideMargin, ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.amk), sideMargin, 0);
    content.setGravity(17);
    content.setLayoutParams(contentParams);
    QBImageView2 image = new QBImageView2(BrowserEngine.getInstance().getContext());
    image.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    image.setImageResource(imageResId);
    content.addView(image);
    int checkRowTopMargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.aml);
    SkinLinearLayout checkRow = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
    checkRow.setOrientation(0);
    LinearLayout.LayoutParams checkRowParams = new LinearLayout.LayoutParams(-1, -2);
    checkRowParams.setMargins(0, checkRowTopMargin, 0, 0);
    checkRow.setGravity(17);
    checkRow.setLayoutParams(checkRowParams);
    final QBCheckBox checkBox = new QBCheckBox(BrowserEngine.getInstance().getContext());
    checkBox.setChecked(true);
    checkBox.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
    ThemeTextView label = new ThemeTextView(BrowserEngine.getInstance().getContext());
    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2);
    labelParams.setMargins(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.amm), 0, 0, 0);
    label.setLayoutParams(labelParams);
    label.setTextColor(-16777216);
    label.setTextSize(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.hl));
    label.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.a5l));
    checkRow.addView(checkBox);
    checkRow.addView(label);
    content.addView(checkRow);
    builder.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Only the confirm button with the box still checked installs the shortcut
        if (view.getId() == 101 && checkBox.isChecked())
        {
          onConfirm.run();
        }
      }
    });
    CommonDialog dialog = builder.build();
    if (dialog != null)
    {
      dialog.addToContent(content);
      dialog.show();
    }
  }
  
  /**
   * Stores the first failure reason for later reporting, as "<package> <reason>" with '=' replaced
   * by spaces. For example, "pkg" with "a=b" becomes "pkg a b". It writes only when the launcher
   * is known, nothing has been reported yet and no value is stored, so later reasons never
   * overwrite the first.
   */
  private static void recordShortcutReason(String launcherPackage, String reason)
  {
    if (!TextUtils.isEmpty(launcherPackage))
    {
      PublicSettings settings = BrowserEngine.getInstance().getPublicSettings();
      if (!settings.hasReportedLauncherPkgName() && TextUtils.isEmpty(settings.getReportLauncherPkgName()))
      {
        settings.setReportLauncherPkgName(launcherPackage + " " + (!TextUtils.isEmpty(reason) ? reason.replaceAll("=", " ") : reason));
      }
    }
  }
  
  /**
   * The raw url, not the built URI, is passed on. This lets sendInstallShortcut match the QR-code
   * address exactly. A positive appId also tags the intent so it can be identified as coming from
   * a web app.
   */
  public static void installShortcut(String url, String title, Bitmap icon, int appId, boolean showToast)
  {
    Uri uri = Uri.parse(buildShortcutUrl(url, title, appId));
    Intent intent = new Intent("com.android.browserirob.action.SHORTCUT", uri);
    if (appId > 0)
    {
      intent.putExtra("fromWhere", (byte) 9);
      intent.putExtra("appid", appId);
    }
    sendInstallShortcut(url, title, icon, appId, intent, showToast);
  }
  
  public static boolean installShortcutFromUrl(String url, String title, Bitmap icon)
  {
    boolean installed = false;
    if (!StringUtils.isEmpty(url))
    {
      String name = StringUtils.isEmpty(title) ? url.substring(0, Math.min(6, url.length())) : title;
      String strippedUrl = UrlUtils.deleteCustomPrefix(url);
      installShortcutDefault(strippedUrl.indexOf("://") == -1 ? "http://" + strippedUrl.trim() : strippedUrl, name, icon);
      installed = true;
    }
    return installed;
  }
  
  /**
   * Returns one flag per key, true when any favorites row's intent string contains that key as a
   * substring. Duplicate keys are each marked. Null or empty keys give null. An unresolvable URI,
   * a null cursor or an exception leaves the flags false and records the reason.
   */
  public static boolean[] queryShortcutIntents(String[] keys)
  {
    Cursor cursor = null;
    boolean[] found;
    if (keys != null && keys.length != 0)
    {
      found = new boolean[keys.length];
      Context context = BrowserEngine.getInstance().getContext();
      String launcher = getForegroundLauncher(context);
      StatCollector.getInstance().setLauncher(launcher);
      try
      {
        Uri uri = getFavoritesUri(context, launcher);
        if (uri == null)
        {
          recordShortcutReason(launcher, " uri is null");
          // This early return skips both stat actions below, while the exception path records 703
          // and still reaches 702.
          return found;
        }
        StatCollector.getInstance().recordAction(701);
        cursor = context.getContentResolver().query(uri, new String[] { "intent" }, null, null, null);
        if (cursor != null)
        {
          while (cursor.moveToNext())
          {
            String intentUri = cursor.getString(0);
            for (int i = 0; i < keys.length; i++)
            {
              if (intentUri != null && intentUri.contains(keys[i]))
              {
                found[i] = true;
              }
            }
          }
        }
        else
        {
          recordShortcutReason(launcher, " cursor is null");
        }
      }
      catch (Exception e)
      {
        StatCollector.getInstance().recordAction(703);
        recordShortcutReason(launcher, e != null ? e.getMessage() : "Exception is null");
      }
      finally
      {
        if (cursor != null)
        {
          cursor.close();
        }
      }
      StatCollector.getInstance().recordAction(702);
    }
    else
    {
      found = null;
    }
    return found;
  }
  
  /**
   * Returns the nested favorites1/favorites path only for two hard-coded launcher packages. For
   * any other package it returns null, which makes the caller use the generic form.
   */
  private static Uri getPandaFavoritesUri(String launcherPackage, String authority)
  {
    return !TextUtils.isEmpty(launcherPackage)
        && (TextUtils.equals(launcherPackage, "com.nd.android.pandahome2") || TextUtils.equals(launcherPackage, "com.nd.android.smarthome"))
        ? Uri.parse("content://" + authority + "/favorites1/favorites/?notify=true") : null;
  }
  
  /**
   * Lists the packages of every activity that answers the HOME category, duplicates included. A
   * query failure yields an empty list, which getForegroundLauncher treats as no launcher.
   */
  private static ArrayList<String> getHomeApps(Context context)
  {
    ArrayList<String> homeApps = new ArrayList<>();
    try
    {
      PackageManager packageManager = context.getPackageManager();
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.addCategory("android.intent.category.HOME");
      for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 65536))
      {
        homeApps.add(resolveInfo.activityInfo.packageName);
      }
    }
    catch (Exception e) {}
    return homeApps;
  }
  
  /**
   * On devices with the vendor flag set, the vendor install is tried first, and the broadcast runs
   * only if that returns false. On all other devices the vendor call is skipped entirely because
   * of short-circuit evaluation.
   */
  public static void installScanShortcut()
  {
    Context context = BrowserEngine.getInstance().getContext();
    if (!SamsungModel.isSamsung || !LenovoModel.getInstance()
        .tryInstallShortcut(context, ResourceHelper.getStringById(com.android.browserirob.R.string.m)))
    {
      Intent intent = new Intent("com.android.browserirob.zxing.SCAN");
      intent.setFlags(270532608);
      sendInstallShortcut("", ResourceHelper.getStringById(com.android.browserirob.R.string.m),
          ResourceHelper.getBitmapById(R.drawable.app_icon_barcode), -1, intent, false);
    }
  }
  
  public static void installShortcutDefault(String url, String title, Bitmap icon)
  {
    installShortcut(url, title, icon, -1, true);
  }
  
  /**
   * Central sender used by every install path. It does nothing in home-page mode 1 or with an
   * empty title. The QR-code address is redirected to installScanShortcut, which calls back here
   * with an empty url and so cannot loop.
   */
  private static void sendInstallShortcut(String url, String title, Bitmap icon, int appId, Intent shortcutIntent, boolean showToast)
  {
    if (HomePageBase.getMode() == 1) {
      return;
    }
    if (StringUtils.isEmpty(title)) {
      return;
    }
    if ("qb://ext/qrcode".equalsIgnoreCase(url))
    {
      installScanShortcut();
      if (showToast) {
        ToastHelper.showBottomToast(com.android.browserirob.R.string.rp, 0);
      }
      return;
    }
    Bitmap scaledIcon = scaleIcon(icon);
    Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
    Context context = BrowserEngine.getInstance().getContext();
    String launcher = getForegroundLauncher(context);
    // Without a foreground launcher the broadcast stays implicit, so any receiver for the action
    // may handle it.
    if (launcher != null) {
      installIntent.setPackage(launcher);
    }
    installIntent.putExtra("android.intent.extra.shortcut.INTENT", shortcutIntent);
    installIntent.putExtra("android.intent.extra.shortcut.NAME", title);
    installIntent.putExtra("android.intent.extra.shortcut.ICON", scaledIcon);
    // Asks the launcher not to add a second copy when an identical shortcut already exists.
    installIntent.putExtra("duplicate", false);
    if (!SamsungModel.isSamsung || !LenovoModel.getInstance().tryInstallShortcut(context, title))
    {
      // ShortcutUpdater gets the first chance to deliver for web-app shortcuts. The plain
      // broadcast is sent only when it reports that it did not.
      if (!ShortcutUpdater.sendWithWebAppId(context, installIntent, appId)) {
        context.sendBroadcast(installIntent);
      }
      // The toast is shown only on the broadcast path, not after a successful vendor install.
      if (showToast) {
        ToastHelper.showBottomToast(ResourceHelper.getStringById(com.android.browserirob.R.string.rp), 0);
      }
    }
  }
  
  public static void installVideoShortcut()
  {
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setData(Uri.parse("qb://video/myvideo?start_mode=thirdcallmode&fromwhere=desktop"));
    sendInstallShortcut("", ResourceHelper.getStringById(com.android.browserirob.R.string.video_home),
        ResourceHelper.getBitmapById(R.drawable.vdieo_icon), -1, intent, false);
  }
  
  /**
   * Always returns true. On the one hard-coded channel, before the desktop-icon setting is
   * enabled, the shortcut waits for the dialog and appears only if the frequent flag is set. Once
   * confirmed, FrequentVisitTask enables that setting, so later calls take the immediate path.
   */
  public static boolean installFrequentShortcut()
  {
    if ("73387".equals(WupConfig.getChannel()) && !BrowserEngine.getInstance().getPublicSettings().isCreateDesktopIconEnable())
    {
      if (BrowserEngine.getInstance().getPublicSettings().isFrequentCreateDesktopIconEnable())
      {
        BrowserEngine.getInstance().getPublicSettings().setFrequentCreateDesktopIcon(true);
        showShortcutDialog(R.drawable.frequent_desktop_tips_icon, new FrequentVisitTask());
      }
    }
    else
    {
      BrowserEngine.getInstance().getPublicSettings().setFrequentCreateDesktopIcon(true);
      new FrequentVisitTask().run();
    }
    return true;
  }
  
  public static boolean isShortcutSupported()
  {
    return true;
  }
  
  /**
   * Installs the home shortcut and then adds flag 4, so the flag state controls whether this call
   * does anything.
   */
  public static void installShortcutOnce()
  {
    if (FlagSettings.hasFlag(4))
    {
      installHomeShortcut();
      FlagSettings.addFlag(4);
    }
  }
  
  /**
   * Returns true when the launcher's favorites query returns any row at all, not a row matching
   * this browser. An unresolvable URI, a null or empty cursor, or any exception yields false.
   */
  public static boolean hasShortcut()
  {
    Cursor cursor = null;
    Context context = BrowserEngine.getInstance().getContext();
    String launcher = getForegroundLauncher(context);
    boolean found;
    try
    {
      Uri uri = getFavoritesUri(context, launcher);
      if (uri == null)
      {
        found = false;
      }
      else
      {
        cursor = context.getContentResolver().query(uri, new String[] { "intent" }, null, null, null);
        found = cursor != null && cursor.getCount() != 0;
      }
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      if (cursor != null)
      {
        cursor.close();
      }
    }
    return found;
  }
  
  /**
   * Enables the desktop-icon setting before sending the frequent-visit shortcut. This order makes
   * installFrequentShortcut skip the dialog on later calls.
   */
  static class FrequentVisitTask
    implements Runnable
  {
    @Override
    public void run()
    {
      BrowserEngine.getInstance().getPublicSettings().setCreateDesktopIconEnable(true);
      Intent intent = new Intent();
      intent.setAction("com.android.browserirob.action.frequentvisit");
      ShortcutInstaller.sendInstallShortcut("", ResourceHelper.getStringById(com.android.browserirob.R.string.a1),
          ResourceHelper.getBitmapById(R.drawable.app_icon_frequent), -1, intent, false);
    }
  }
}
