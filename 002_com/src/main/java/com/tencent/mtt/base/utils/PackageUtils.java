/*
 * Wraps PackageManager and ActivityManager queries. It sorts installed packages into system and
 * third-party, reads info, icons, versions and signatures from installed packages or from APK
 * archive files, and launches, uninstalls or opens the settings screen for a package. Most lookups
 * catch failures and return null, false, 0 or an empty string instead of throwing. Default-browser
 * detection combines three sources: the preferred-activity entries from getPreferredActivities,
 * the activities that resolve a browsable VIEW intent, and a per-package preferred check. Several
 * methods take their Context from the BrowserEngine or FunctionWindowManager singletons rather
 * than from a parameter.
 */
package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.browserirob.R;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    public static boolean isSystemApp(PackageInfo packageInfo) {
        // A null packageInfo gives false. A non-null one must carry an applicationInfo, because
        // its flags are read directly.
        return packageInfo != null && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public static boolean isUpdatedSystemApp(PackageInfo packageInfo) {
        return packageInfo != null && ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    public static boolean isThirdPartyApp(PackageInfo packageInfo) {
        // Both helpers return false for null, so a null packageInfo counts as third-party here.
        return !isSystemApp(packageInfo) && !isUpdatedSystemApp(packageInfo);
    }

    public static String getPackageNameFromIntent(Intent intent) {
        try {
            // Drops the first eight characters ("package:".length()) without checking that the
            // prefix is really there, so "package:a.b" gives "a.b". A null intent, null data or
            // shorter data throws and returns null.
            return intent.getDataString().substring("package:".length());
        } catch (Exception e) {
        }

        return null;
    }

    public static PackageInfo getPackageInfo(String packagename, Context context, int flag) {
        if (context == null || TextUtils.isEmpty(packagename))
            return null;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // The flag selects the extra data the returned info carries, such as GET_SIGNATURES.
            // NameNotFoundException for an absent package is caught and leaves the result null.
            info = pm.getPackageInfo(packagename, flag);
        } catch (Exception e) {
        }
        return info;
    }

    public static List<PackageInfo> getInstalledPackages(Context context, int flag) {
        List<PackageInfo> list = null;
        // A null context or any exception gives null rather than an empty list, so callers must
        // null-check.
        if (null != context) {
            try {
                list = context.getPackageManager().getInstalledPackages(flag);
            } catch (Exception e) {
            }
        }
        return list;
    }

    public static void openAppDetails(Context context, String packagename) {
        Intent intent = new Intent();
        String extraName = "com.android.settings.ApplicationPkgName";
        // From SDK 9 the public details-settings action is used with a package: URI. Earlier
        // versions name the settings activity by class and pass the package as an extra, whose key
        // is "pkg" on SDK 8 and the longer name below that.
        if (DeviceUtils2.getSdkVersion() >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", packagename, null));
        } else {
            if (DeviceUtils2.getSdkVersion() == 8) {
                extraName = "pkg";
            }
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(extraName, packagename);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        // The intent is started from the current activity with request code 3. When no activity is
        // current, nothing is launched.
        if (activity != null) {
            activity.startActivityForResult(intent, 3);
        }
    }

    /**
     * 包是否安装
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        // Any exception, including NameNotFoundException or a null context, is reported as not
        // installed.
        try {
            context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /** The user has turned screen rotation off. */
    public static boolean isOrientationLock() {
        Context c = BrowserEngine.getInstance().getContext();
        // An ACCELEROMETER_ROTATION value of 0 means auto-rotate is off. A missing setting
        // defaults to 1, so the result is then false, as it is when the engine context is null.
        return c != null && Settings.System.getInt(c.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
    }

    public static PackageInfo getPackageInfoOrNull(String packagename, Context context) {
        // Flag 0 asks for no extra data, so signatures and component lists are absent from the
        // result.
        return getPackageInfo(packagename, context, 0);

    }

    public static boolean isSystemPackage(String pkgName, Context context) {
        return isSystemApp(getPackageInfoOrNull(pkgName, context));
    }

    public static Bitmap getPackageBitmap(String packagename, Context context) {
        Bitmap bmp = null;
        PackageInfo info = getPackageInfoOrNull(packagename, context);
        if (info != null) {
            // The icon is read from the installed APK at sourceDir through getArchiveIcon. If the
            // resources cannot be opened or the icon id is 0, a null drawable goes to
            // drawableToBitmap.
            Drawable icon = getArchiveIcon(context, info.applicationInfo.sourceDir);
            bmp = BitmapUtils.drawableToBitmap(icon);
        }

        return bmp;
    }

    /**
     * 通过包名获取应用的图标
     */
    public static Drawable getPackageIcon(String packagename, Context context) {
        if (context == null || TextUtils.isEmpty(packagename)) {
            return null;
        }

        Drawable icon = null;
        PackageInfo info = getPackageInfoOrNull(packagename, context);
        if (info != null) {
            try {
                // Any Throwable from loading the icon is caught and leaves the icon null.
                icon = info.applicationInfo.loadIcon(context.getPackageManager());
            } catch (Throwable e) {
            }
        }

        return icon;
    }

    public static Bitmap getPackageBitmapFromIcon(String packagename, Context context) {
        Drawable icon = getPackageIcon(packagename, context);
        // The icon is null when the name is empty, the context is null or the package is not
        // installed.
        return BitmapUtils.drawableToBitmap(icon);

    }

    /**
     * 安装包无法解析时返回true
     *
     * @param archiveFilePath 应用的安装包地址
     */
    public static boolean isArchiveBroken(Context context, String archiveFilePath) {
        boolean broken = true;
        try {
            // The archive counts as readable only if parsing returns info with an applicationInfo.
            // A null result or any Throwable leaves broken true.
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(archiveFilePath,
                    PackageManager.GET_SIGNATURES);
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                broken = false;
            }
        } catch (Throwable e) {
        }

        return broken;
    }

    /**
     * 通过安装包获得app的版本信息
     *
     * @param archiveFilePath 应用的安装包地址
     * @return 应用的版本
     */
    public static String getArchiveVersionName(Context context, String archiveFilePath) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(archiveFilePath,
                    PackageManager.GET_ACTIVITIES);
            // Returns the archive's versionName, which can itself be null. A parse failure or a
            // thrown Throwable gives null.
            if (packageInfo != null) {
                return packageInfo.versionName;
            }
        } catch (Throwable e) {
        }

        return version;
    }

    /**
     * 通过安装包获得app的图标
     *
     * @param archiveFilePath 应用的安装包地址
     * @return 应用的图标
     */
    public static Drawable getArchiveIcon(Context context, String archiveFilePath) {
        try {
            // Parsing an archive yields only the icon's resource id. To resolve that id, a
            // standalone AssetManager is pointed at the APK and wrapped in a Resources object
            // built from default metrics and the current configuration.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);

            if (packageInfo != null && packageInfo.applicationInfo != null) {
                ApplicationInfo pInfo = packageInfo.applicationInfo;
                Drawable loadShapedIcon = null;
                String action = "addAssetPath";
                String paths = archiveFilePath;
                // The no-argument AssetManager constructor and addAssetPath are reached through
                // reflection.
                Class<?> c = Class.forName("android.content.res.AssetManager");
                Constructor<?> con;
                con = c.getConstructor((Class[]) null);
                Object assetMager = con.newInstance((Object[]) null);
                Method set = c.getDeclaredMethod(action, String.class);
                set.invoke(assetMager, paths);
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                Configuration config = context.getResources().getConfiguration();
                Resources res = new Resources((AssetManager) assetMager, metrics, config);

                try {
                    // An icon id of 0 means the package declares no icon, so the result stays
                    // null. The finally block closes the asset manager even when getDrawable
                    // throws.
                    if (pInfo.icon != 0)
                        loadShapedIcon = res.getDrawable(pInfo.icon);
                } finally {
                    ((AssetManager) assetMager).close();
                }

                return loadShapedIcon;
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * 比较安装包与已安装应用的版本
     *
     * @param archiveFilePath 应用的安装包地址
     * @return 0 无法比较, 1 版本相同, 2 安装包较新, 3 安装包较旧
     */
    public static byte compareArchiveVersion(Context context, String archiveFilePath) {
        try {
            PackageManager pm = context.getPackageManager();
            // Compares versionCode, not versionName. Example: installed 10 and archive 12 gives 2;
            // installed 12 and archive 10 gives 3.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // If the archive's package is not installed, this throws NameNotFoundException,
                // and the catch below turns that into 0.
                PackageInfo packageLocalInfo = pm.getPackageInfo(packageInfo.packageName, 0);
                if (packageLocalInfo.versionCode == packageInfo.versionCode) {
                    // 版本相同
                    return 1;
                } else if (packageLocalInfo.versionCode > packageInfo.versionCode) {
                    // 比本地的低
                    return 3;
                } else {
                    // 比本地的新
                    return 2;
                }
            }

            return 0;
        } catch (Throwable e) {
        }

        return 0;
    }

    /**
     * 判断当前浏览器是不是系统默认浏览器
     */
    public static boolean isDefaultBrowser() {
        // From KitKat the preferred check is asked directly about this browser's package. Before
        // KitKat the default browser package is looked up first and compared ignoring case. In
        // both branches a negative answer still falls through to hasNoOtherBrowser.
        if (DeviceUtils2.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            if (isPreferredBrowser(DeviceUtils2.getBrowserPackageName())) {
                return true;
            }
        } else {
            String pkg = getDefaultBrowserPackage();
            if (!StringUtils.isEmpty(pkg) && pkg.equalsIgnoreCase(DeviceUtils2.getBrowserPackageName())) {
                return true;
            }
        }

        return hasNoOtherBrowser();
    }

    /**
     * Matches activityInfo.packageName ignoring case and skips entries without activityInfo. A
     * null list or null name gives false.
     */
    private static boolean containsPackage(List<ResolveInfo> list, String name) {
        if (list == null || name == null) {
            return false;
        }

        for (ResolveInfo info : list) {
            if (info.activityInfo != null) {
                String pkg = info.activityInfo.packageName;
                if (!StringUtils.isEmpty(pkg) && pkg.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isBrowsableCategory(String category) {
        // Accepts BROWSABLE or DEFAULT, ignoring case. Null or empty gives false.
        if (StringUtils.isEmpty(category))
            return false;
        return (category.equalsIgnoreCase(Intent.CATEGORY_BROWSABLE) || category
                .equalsIgnoreCase((Intent.CATEGORY_DEFAULT)));
    }

    /**
     * 获取当前系统的默认浏览器
     */
    public static String getDefaultBrowserPackage() {
        String name = null;
        Context context = BrowserEngine.getInstance().getContext();
        if (context == null) {
            return name;
        }

        PackageManager pm = context.getPackageManager();
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        // Only from KitKat is a preset http VIEW filter placed in the list. Below KitKat the list
        // starts empty.
        if (DeviceUtils2.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addDataScheme("http");
            filters.add(filter);
        }

        // 获取默认浏览器的IntentFilter
        List<ComponentName> strList = new ArrayList<ComponentName>();
        int presetSize = filters.size();
        // getPreferredActivities appends each preferred filter and its component to the two lists
        // in step, for all packages (null). Clearing the preset entries afterwards makes
        // filters[i] pair with strList[i] again. Example: one preset plus two returned entries
        // gives three filters; clearing the first leaves two, aligned with two components.
        pm.getPreferredActivities(filters, strList, null);
        filters.subList(0, presetSize).clear();
        int intentFilterSize = filters.size();
        int componentNameSize = strList.size();

        if (intentFilterSize > 0 && componentNameSize > 0) {
            // A candidate must also appear among the activities that resolve a browsable VIEW
            // intent. This rejects preferred entries that belong to non-browser components.
            List<ResolveInfo> list = queryBrowserActivities();

            for (int i = 0; i < intentFilterSize; i++) {
                IntentFilter filter = filters.get(i);
                ComponentName packageName = strList.get(i);
                // Only filters with at least one scheme, action and category, and no MIME types,
                // are examined. The tests below read only the first action, the first scheme and
                // the first two categories.
                if (!(filter.countDataSchemes() > 0 && filter.countActions() > 0 && filter
                        .countCategories() > 0 && filter.countDataTypes() <= 0)) {
                    continue;
                }

                String action = filter.getAction(0);
                String category = filter.getCategory(0);
                String category2 = null;
                if (filter.countCategories() >= 2) {
                    category2 = filter.getCategory(1);
                }
                String dataScheme = filter.getDataScheme(0);

                if (!StringUtils.isEmpty(action)
                        && (!StringUtils.isEmpty(category) || !StringUtils
                                .isEmpty(category2))
                        && !StringUtils.isEmpty(dataScheme)
                        && action.equalsIgnoreCase(Intent.ACTION_VIEW)
                        && (isBrowsableCategory(category) || isBrowsableCategory(category2))
                        && dataScheme.equalsIgnoreCase("http")
                        && containsPackage(list, packageName.getPackageName())) {
                    String pkgName = packageName.getPackageName();
                    // Before KitKat the first matching entry is returned. From KitKat it must also
                    // pass isPreferredBrowser; otherwise the loop goes on to the next entry.
                    if (DeviceUtils2.getSdkVersion() < Build.VERSION_CODES.KITKAT) {
                        return pkgName;
                    } else if (isPreferredBrowser(pkgName)) {
                        return pkgName;
                    }
                }

            }
        }

        // Still null when there is no context, no preferred entries or no entry that matches.
        return name;
    }

    /**
     * 判断是否是当前系统默认浏览器
     */
    public static boolean isPreferredBrowser(String pkg) {
        Context context = BrowserEngine.getInstance().getContext();
        if (context == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filters.add(filter);

        List<ComponentName> preferredClass = new ArrayList<ComponentName>();
        // Passing pkg limits the results to that package's preferred entries, and any entry at all
        // makes the method return true. A null engine context gives false.
        pm.getPreferredActivities(filters, preferredClass, pkg);
        int size = preferredClass.size();

        return size > 0;
    }

    private static List<ResolveInfo> queryBrowserActivities() {
        // 查询浏览器应用
        Context context = BrowserEngine.getInstance().getContext();
        if (context == null) {
            return null;
        }

        PackageManager pkgManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The data URI comes from one of two string resources, chosen by whether the X5 core is
        // active. GET_INTENT_FILTERS asks for filter data on each result.
        if (EngineConfig.getInstance().isX5Core()) {
            intent.setData(Uri.parse(ResourceHelper.getStringById(R.string.rn)));
        } else {
            intent.setData(Uri.parse(ResourceHelper.getStringById(R.string.ro)));
        }

        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> browserList = pkgManager.queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        return browserList;
    }

    /**
     * 只要不存在除本浏览器之外的浏览器,即认定没有其他浏览器
     */
    public static boolean hasNoOtherBrowser() {
        List<ResolveInfo> list = queryBrowserActivities();
        // Only the number of resolving activities is checked, not which packages they belong to. A
        // null list or fewer than two entries counts as no other browser.
        if (list == null || list.size() < 2) {
            return true;
        }
        return false;
    }

    // 打开默认浏览器设置
    public static void openDefaultBrowserSettings() {
        // Opens the app-details screen of the current default browser through openAppDetails.
        // Nothing happens when no default is found or no activity is current.
        String pkg = getDefaultBrowserPackage();
        if (!StringUtils.isEmpty(pkg)) {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity == null) {
                return;
            }
            PackageManager pm = activity.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                if (info != null) {
                    pm.getApplicationLabel(info);
                }

                // NameNotFoundException for a package that has gone and ActivityNotFoundException
                // from starting the screen are both swallowed.
                openAppDetails(activity, pkg);
            } catch (PackageManager.NameNotFoundException e) {

            } catch (ActivityNotFoundException e) {

            }
        }
    }

    public static boolean isProcessRunning(String processname) {
        ActivityManager am = (ActivityManager) BrowserEngine.getInstance().getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        if (processList == null) {
            return false;
        }

        for (int i = 0; i < processList.size(); i++) {
            ActivityManager.RunningAppProcessInfo temp = processList.get(i);
            // A prefix match, so "a.b" also matches a process named "a.b:remote". A null
            // ActivityManager or a null process list gives false.
            if (temp.processName.startsWith(processname))
                return true;
        }

        return false;
    }

    public static boolean launchPackage(String targetPackage) {
        try {
            Context context = BrowserEngine.getInstance().getContext();
            PackageManager manager = context.getPackageManager();
            // Uses the package's launcher intent. NEW_TASK is needed to start an activity from a
            // non-Activity context. No launch intent, or any Throwable, gives false.
            Intent intent = manager.getLaunchIntentForPackage(targetPackage);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Throwable ex) {

        }

        return false;
    }

    public static boolean uninstallPackage(Context context, String strPackage) {
        boolean ret = false;
        if (TextUtils.isEmpty(strPackage))
            return ret;
        PackageInfo packageInfo = getPackageInfoOrNull(strPackage, context);
        // The system uninstall screen is started only for a package that is installed now. True
        // means the screen was started, not that the package was removed.
        if (packageInfo != null) {
            Uri packageURI = Uri.parse("package:" + strPackage);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                context.startActivity(uninstallIntent);
                ret = true;
            } catch (ActivityNotFoundException e) {

            }
        }
        return ret;
    }

    public static String getSignatureMd5(PackageInfo packageInfo) {
        String sign_md5 = "";
        if (packageInfo != null && packageInfo.signatures != null) {
            Signature[] sigs = packageInfo.signatures;
            // Only the first signature's raw bytes are hashed, and the hex result is lowercased.
            // Info fetched without GET_SIGNATURES has null signatures and gives "".
            if (sigs.length > 0) {
                sign_md5 = ByteUtils.byteToHexString(Md5Utils.getMD5(sigs[0].toByteArray()));

                if (!TextUtils.isEmpty(sign_md5))
                    sign_md5 = sign_md5.toLowerCase();
            }
        }

        return sign_md5;
    }

    public static String getPackageSignatureMd5(String pkgName) {
        PackageInfo info = getPackageInfo(pkgName, BrowserEngine.getInstance().getContext(), PackageManager.GET_SIGNATURES);
        Signature[] sigs = info == null ? null : info.signatures;
        if (sigs != null && sigs.length > 0) {
            // Hashes the character form from toCharsString, not the raw bytes used by
            // getSignatureMd5. Returns "" when the package is missing or has no signatures.
            String codeString = sigs[0].toCharsString();
            if (!TextUtils.isEmpty(codeString)) {
                return Md5Utils.getMD5(codeString).toLowerCase();
            }
        }

        return "";
    }

    /**
     * 判断栈顶Activity是否属于其他应用
     */
    public static boolean isAppInForeground() {
        Context context = FunctionWindowManager.getInstance().getMainActivity();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // Looks only at the single most recent task. Returns true when its top activity
            // belongs to a package other than the main activity's. Returns false when this app is
            // on top or the task list is unavailable.
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
            if (list != null && !list.isEmpty()) {
                ComponentName cpn = list.get(0).topActivity;
                if (!cpn.getPackageName().equals(context.getPackageName()))
                    return true;
            }
        }
        return false;
    }
}
