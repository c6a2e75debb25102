/*
 * Classifies the device's current network as none, 2G, 3G, 4G or Wi-Fi from ConnectivityManager's
 * active network, using an application context given once through setApplicationContext.
 * getApnType(boolean) is the one synchronized entry point; it keeps the last answer in sApnType,
 * and sKnown marks whether that holds a real reading. The other getters and the is…Mode checks
 * call it with refresh. Without a context every reading is APN_UNKNOWN, the Wi-Fi lookups give
 * null or an empty SSID, and the connection checks answer false.
 */
package com.tencent.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on: 0 none or unknown, 1 2G, 2 3G, 3 4G, 4 Wi-Fi. The last
 * answer is kept; the getters with refresh=true (and those without an argument) read it anew.
 */
public class Apn {
    public static final int APN_UNKNOWN = 0;
    public static final int APN_2G = 1;
    public static final int APN_3G = 2;
    public static final int APN_4G = 3;
    public static final int APN_WIFI = 4;
    private static final String[] NAMES = {"unknown", "2g", "3g", "4g", "wifi"};

    private static Context sContext;
    /**
     * Cached by getApnType; sKnown false means it has not been read since the last context change.
     */
    private static int sApnType = APN_UNKNOWN;
    private static boolean sKnown = false;

    public static void setApplicationContext(Context context) {
        // Only the application context is held, and the cache is marked stale so that the next
        // read uses the new context.
        sContext = context == null ? null : context.getApplicationContext();
        sKnown = false;
    }

    /** True once setApplicationContext has been given a context, so answers come from the device. */
    public static boolean hasContext() {
        return sContext != null;
    }

    private static NetworkInfo activeNetwork() {
        if (sContext == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private static int readApnType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return APN_UNKNOWN;
        }
        // Ethernet is reported as Wi-Fi, so both count as APN_WIFI in every check below.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return APN_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return APN_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return APN_4G;
            default:
                // Every subtype not listed above, including unknown ones, is treated as 3G.
                return APN_3G;
        }
    }

    public static synchronized int getApnType(boolean refresh) {
        // With refresh false the cached value is returned, except on the first call after startup
        // or a context change, which reads the device.
        if (refresh || !sKnown) {
            sApnType = readApnType();
            sKnown = true;
        }
        return sApnType;
    }

    public static int getApnType() {
        return getApnType(true);
    }

    public static int getApnTypeS() {
        return getApnType(true);
    }

    public static int getApnTypeS(boolean refresh) {
        return getApnType(refresh);
    }

    public static String getApnName(int type) {
        // Out-of-range types such as -1 or 5 give "unknown".
        return type >= 0 && type < NAMES.length ? NAMES[type] : NAMES[APN_UNKNOWN];
    }

    /** The name, and for Wi-Fi the access point's BSSID after an underscore. */
    public static String getApnNameWithBSSID(int type) {
        String name = getApnName(type);
        if (type == APN_WIFI) {
            WifiInfo info = wifiInfo();
            if (info != null && info.getBSSID() != null) {
                name += "_" + info.getBSSID();
            }
        }
        return name;
    }

    /** The type of a name from getApnName or getApnNameWithBSSID; unknown names give 0. */
    public static int getType(String apnName) {
        if (apnName != null) {
            // The loop stops before index 0, so "unknown" and unmatched names both fall through to
            // APN_UNKNOWN; "wifi_" followed by a BSSID matches index 4.
            for (int i = NAMES.length - 1; i > 0; i--) {
                if (apnName.equals(NAMES[i]) || apnName.startsWith(NAMES[i] + "_")) {
                    return i;
                }
            }
        }
        return APN_UNKNOWN;
    }

    private static WifiInfo wifiInfo() {
        if (sContext == null) {
            return null;
        }
        try {
            WifiManager wm = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWifiSSID() {
        WifiInfo info = wifiInfo();
        // Returns an empty string, never null, when the Wi-Fi details can't be read.
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        // Available means the network could be used, which may be true before it is connected.
        return info != null && info.isAvailable();
    }

    public static boolean isWifiMode() {
        // Each of these checks reads the device again through getApnType().
        return getApnType() == APN_WIFI;
    }

    public static boolean is2GMode() {
        return getApnType() == APN_2G;
    }

    public static boolean is3GMode() {
        return getApnType() == APN_3G;
    }

    public static boolean is4GMode() {
        return getApnType() == APN_4G;
    }

    public static boolean is3GOr2GMode() {
        int type = getApnType();
        return type == APN_2G || type == APN_3G;
    }
}
