package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.tencent.common.http.Apn;

import java.util.Locale;

/**
 * What the program needs to know about the device: screen, memory, identity, and the quirks of
 * particular models. The context is the application's, found on first use.
 */
public class DeviceUtils2 {
    public static final boolean sLessHoneycomb = Build.VERSION.SDK_INT < 11;
    /** Canvas.clipPath works with hardware drawing from API 18. */
    public static final boolean DISABLE_CLIP_PATH = Build.VERSION.SDK_INT < 18;
    public static final boolean EXTENDED_AUDIO_SUPPORTED = Build.VERSION.SDK_INT >= 16;
    public static final boolean FORCE_HIGH_DENSITY = false;
    public static final boolean NEEDS_FULLSCREEN_ON_FOCUS = false;
    /** Views drawn by software on models whose hardware drawing fails; none are known here. */
    public static final boolean NEEDS_VIEW_COMPAT = false;
    public static final boolean NEED_ADJUST_INPUT_VIEW = false;
    public static final boolean SUPPORTS_EDIT_MENU = Build.VERSION.SDK_INT >= 11;
    public static final boolean delayMessages = false;
    public static final boolean isLegacyNotify = Build.VERSION.SDK_INT < 11;
    public static final boolean isLegacyNotifyAlt = false;
    public static final boolean isVivo = "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    public static final boolean isLargeIconDevice = false;
    public static final boolean needResetOnDismiss = false;
    public static final boolean needResetOnDismissExtra = false;
    public static final boolean sKeyHandlingEnabled = true;
    public static final boolean useActivityContext = true;
    /** Fall back on the default storage paths when the volumes can't be listed. */
    public static final boolean useDefaultPaths = true;

    /** Screen facts, updated by init(Activity) and on first use. */
    public static boolean isTablet;
    public static boolean isLargeScreen;
    public static boolean isLandscapeScreen;
    public static boolean isSmallScreen;
    public static boolean isLowResolution;
    public static boolean isLowEndDevice;

    private static Context sContext;

    static {
        refresh(context());
    }

    /** The application context: the one given to an init call, else the running application. */
    public static Context getAppContext() {
        return context();
    }

    static Context context() {
        if (sContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                sContext = (Context) app;
            } catch (Exception ignored) {
            }
        }
        return sContext;
    }

    private static void refresh(Context context) {
        if (context == null) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Configuration c = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        isTablet = c.smallestScreenWidthDp >= 600;
        isLargeScreen = (c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        isLandscapeScreen = c.orientation == Configuration.ORIENTATION_LANDSCAPE;
        isSmallScreen = (c.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
        isLowResolution = Math.min(dm.widthPixels, dm.heightPixels) < 480;
        isLowEndDevice = isLowMemoryDevice();
    }

    public static void init(Activity activity) {
        refresh(activity);
    }

    public static void initActivity(Activity activity) {
        refresh(activity);
    }

    public static void prepareActivity(Activity activity) {
        refresh(activity);
    }

    /** Keeps the window's content below the status bar when the bar is drawn over. */
    public static void applyWindowFlags(Activity activity) {
        refresh(activity);
        if (isFullScreen()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void applyViewCompat(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /** Lets the input view resize with the soft keyboard. */
    public static void adjustInputView(View inputView) {
        inputView.setFitsSystemWindows(true);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    private static DisplayMetrics metrics() {
        Context c = context();
        return c == null ? new DisplayMetrics() : c.getResources().getDisplayMetrics();
    }

    private static Configuration config() {
        Context c = context();
        return c == null ? new Configuration() : c.getResources().getConfiguration();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenWidthDp() {
        return config().screenWidthDp;
    }

    /** The screen density in steps of 40 dpi: 3 for ldpi, 4 for mdpi, 6 for hdpi, 8 for xhdpi. */
    public static int getDensityLevel() {
        return metrics().densityDpi / 40;
    }

    /** The width of the screen in dp, which picks the layouts that fit it. */
    public static int getDeviceLevel() {
        return getScreenWidthDp();
    }

    /** 1 portrait, 2 landscape. */
    public static int getOrientation() {
        return config().orientation;
    }

    /** 1 phone, 2 tablet, 3 television. */
    public static int getDeviceType() {
        if ((config().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return 3;
        }
        return isTablet() ? 2 : 1;
    }

    public static boolean isTablet() {
        return config().smallestScreenWidthDp >= 600;
    }

    public static boolean isPad() {
        return isTablet();
    }

    public static boolean isPadDevice() {
        return isTablet();
    }

    public static boolean isTabletDevice() {
        return isTablet();
    }

    public static boolean isLargeScreen() {
        return (config().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isWideScreen() {
        return getScreenWidthDp() > 460;
    }

    /** A screen at least twice as long as it is wide. */
    public static boolean isFullScreenDevice() {
        DisplayMetrics dm = metrics();
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        return w > 0 && Math.max(dm.widthPixels, dm.heightPixels) >= 2 * w;
    }

    public static boolean isFullScreen() {
        return false;
    }

    /** The status bar is drawn over the content only where the program asks for it (StatusBarTinter). */
    public static boolean isStatusBarImmersive() {
        return false;
    }

    public static boolean isStatusBarTranslucent() {
        return false;
    }

    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < 14;
    }

    /** Total memory in MB. */
    public static long getTotalMemory() {
        Context c = context();
        if (c == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }

    public static boolean isLowMemoryDevice() {
        Context c = context();
        if (c == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        long total = getTotalMemory();
        return am.isLowRamDevice() || (total > 0 && total < 512);
    }

    public static boolean isLowEndDevice() {
        return isLowMemoryDevice();
    }

    /** Light drawing (no page-turn shadows) on low-end devices. */
    public static boolean isLiteMode() {
        return isLowMemoryDevice();
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isSpecialMode() {
        return false;
    }

    public static boolean isSpecialDevice() {
        return false;
    }

    public static boolean isDeviceFlagSet() {
        return false;
    }

    public static boolean isFlagSet() {
        return false;
    }

    public static boolean isCustomIconSizeDevice() {
        return false;
    }

    public static boolean isSystemPlayerPreferred() {
        return false;
    }

    public static boolean shouldShowToast() {
        return true;
    }

    public static boolean supportsHardwareLayer() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean useAltPageMode() {
        return false;
    }

    public static boolean useAlternateThemes() {
        return false;
    }

    public static boolean useAppWindowType() {
        return false;
    }

    public static boolean useIphoneUserAgent() {
        return false;
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getPadModel() {
        return isTablet() ? Build.MODEL : "";
    }

    /** Maker, model, Android version and screen size, '|'-separated. */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + getScreenWidth() + "*" + getScreenHeight();
    }

    /** The ABI, density and memory in MB, '|'-separated. */
    public static String getDeviceExtInfo() {
        return (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "") + "|" + metrics().densityDpi + "|" + getTotalMemory();
    }

    /** The browser's short identity: platform, model, Android version, screen size. */
    public static String getQua() {
        return String.format(Locale.US, "PL=ADR&MO=%s&OS=%s&API=%d&RL=%d*%d", Build.MODEL, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT, getScreenWidth(), getScreenHeight());
    }

    public static String getPackageName() {
        Context c = context();
        return c == null ? "" : c.getPackageName();
    }

    public static String getAppPackageName() {
        return getPackageName();
    }

    public static String getBrowserPackageName() {
        return getPackageName();
    }

    /** The Android ID, which apps can read in place of the hardware ids. */
    public static String getDeviceId() {
        Context c = context();
        String id = c == null ? null : Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Apps may no longer read the IMEI; the device id stands for it. */
    public static String getImei() {
        return getDeviceId();
    }

    /** Apps may no longer read the IMSI; it is empty. */
    public static String getImsi() {
        return "";
    }

    public static TelephonyManager getTelephonyManager() {
        Context c = context();
        return c == null ? null : (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static WifiInfo wifiInfo() {
        Context c = context();
        if (c == null) {
            return null;
        }
        WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static String getMacAddress() {
        WifiInfo info = wifiInfo();
        return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
    }

    /** The BSSID of the Wi-Fi access point as 6 bytes; null when there is none. */
    public static byte[] getWifiBssidBytes() {
        WifiInfo info = wifiInfo();
        String bssid = info == null ? null : info.getBSSID();
        if (bssid == null) {
            return null;
        }
        String[] parts = bssid.split(":");
        if (parts.length != 6) {
            return null;
        }
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return out;
    }

    /** 1 Wi-Fi, 2 2G, 3 3G, 4 4G, 0 none. */
    public static int getNetworkType() {
        switch (Apn.getApnTypeS()) {
            case Apn.APN_WIFI:
                return 1;
            case Apn.APN_2G:
                return 2;
            case Apn.APN_3G:
                return 3;
            case Apn.APN_4G:
                return 4;
            default:
                return 0;
        }
    }

    /** Vibrates with the pattern (off/on milliseconds), once. */
    public static void vibrate(long[] pattern, boolean once) {
        Context c = context();
        Vibrator v = c == null ? null : (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            v.vibrate(pattern, once ? -1 : 0);
        }
    }
}
