/*
 * Picks the server URL that the Wi‑Fi login code talks to and handles Wi‑Fi related events. In
 * environments 2 and 3 the URL is fixed. Otherwise fetchServerUrl walks a chain of sources: the
 * saved server list, then a fallback, then the configured address, then the built-in list, then a
 * default. Static cursors remember how far each source has been used, so every call moves to the
 * next candidate. It also posts and cancels the login notification under one ID and checks whether
 * the current Wi‑Fi is open.
 */
package com.tencent.mtt.base.network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.R;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.notification.NotificationBuilder;
import com.tencent.mtt.browser.x5.X5ProxyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class WifiLoginHelper {
	private static int serverIndex = 0;

	/**
	 * Last URL chosen by fetchServerUrl; getServerUrl returns it until a new fetch replaces it.
	 */
	private static String cachedServerUrl = "";
	public static final String builtinServers[] = {"http://203.0.113.3:8080",
		"http://203.0.113.4:8080","http://203.0.113.5:8080"};

	/**
	 * Cursors start at -1 because their getters increment before indexing. The flags make the
	 * fallback and configured sources usable only once.
	 */
	public static int builtinIndex = -1;
	private static int savedIndex = -1;
	private static boolean fallbackUsed = false;
	private static boolean configUrlUsed = false;

	/**
	 * Cuts text to its first 25 characters, for example a long SSID shown in the notification
	 * text.
	 */
	public static String truncateText(Context c, String org) {
		int maxLen = 25;
		if (org.length() > maxLen) {
			org = org.substring(0, maxLen);
		}
		return org;
	}

	public static synchronized String getServerUrl() {
		if (BrowserEngine.getInstance().getSettings().getWupEnvironment() == 2) {
			return "http://203.0.113.1:18000";
		} else if (BrowserEngine.getInstance().getSettings().getWupEnvironment() == 3) {
			return "http://203.0.113.2:8080";
		} else {
			// The last step of fetchServerUrl assigns a non-empty default, so one pass fills the
			// cache as long as the environment stays outside 2 and 3.
			while(TextUtils.isEmpty(cachedServerUrl)) {
				fetchServerUrl();
			}
			return cachedServerUrl;
		}
	}

	public static void handleNetworkChange(int networkType) {
        // Refreshes the server list first when it has expired for this network type.
        if (Apn.isNetworkConnected() && UserAgentUtils.getWupManager().isServerListExpired(networkType)) {
            BrowserEngine.getInstance().getWupContext().scheduleIpList(networkType, true, false);
        }
        // network type 4 is WiFi
        if (Apn.isNetworkConnected() && networkType == 4
                && X5ProxyService.getInstance().isX5ProxyEnabled()) {
            X5ProxyService.getInstance().setNeedWIFILogin(true);
            X5ProxyService.getInstance().detectQProxyReachable();
        } else
            X5ProxyService.getInstance().setNeedWIFILogin(false);
        if (Apn.isNetworkConnected() && null != EngineConfig.getInstance())
            EngineConfig.getInstance().onNetworkConnected();
        BrowserEngine.getInstance().getWupContext().onNetworkChanged();
    }

	/**
	 * Action 2 opens the login page with wifilogin=true and shows SSID-specific text. Action 1
	 * sets wifilogin=false. Any other action still gets the second title and text but no wifilogin
	 * extra.
	 */
	public static void showWifiLoginNotification(Context c, int action) {
		Intent intent = new Intent(c, MainActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("self_request", true);
		if (action == 2) {
			intent.setData(Uri.parse("http://static.example/wifi.html"));
			intent.putExtra("wifilogin", true);
		} else if (action == 1) {
			intent.putExtra("wifilogin", false);
		}
		intent.putExtra("fromWhere", (byte) 30);
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent, so a repeated
		// notification carries the newest action.
		PendingIntent pintent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationBuilder builder = new NotificationBuilder(c);
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setContentIntent(pintent);
		builder.setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.common_notification_wifilogin_icon));
		builder.setSmallIcon(R.drawable.common_notification_ticker_icon);

		String ssid = WifiLoginHelper.getWifiSsid(c);
		String title;
		String info;
		if (action == 2) {
			title = c.getString(com.android.browserirob.R.string.aha);
			if (TextUtils.isEmpty(ssid)) {
				info = c.getString(com.android.browserirob.R.string.ahd);
			} else {
				info = String.format(c.getString(com.android.browserirob.R.string.ahe), WifiLoginHelper.truncateText(c, ssid));
			}
			StatManager3.getInstance().reportBehaviorOnce("AHNG102");
		} else {
			title = c.getString(com.android.browserirob.R.string.ahb);
			info = c.getString(com.android.browserirob.R.string.ahc);
			StatManager3.getInstance().reportBehaviorOnce("AHNG104");
		}
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(info);

		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed ID, so a new notification replaces the old one and cancelWifiLoginNotification can
		// remove it.
		nm.notify(109992, builder.build());
		StatManager3.getInstance().reportBehaviorOnce("N400");
	}

	public static void setWifiLoginFlag(boolean needShow) {
		// Stores the inverse, 0 to show and 1 to hide.
		int noWifiLoginFlag = 1;
		if (needShow) {
			noWifiLoginFlag = 0;
		}
		UserAgentUtils.getWupManager().setNoWifiLoginFlag((byte)noWifiLoginFlag);
	}

	public static boolean isOpenWifiConnected(Context c) {
		final WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		// No current connection, can't be on a open one.
		if (connectionInfo == null || TextUtils.isEmpty(connectionInfo.getBSSID()))
			return false;

		try {
			List<ScanResult> scanResult = wifiManager.getScanResults();
			if (scanResult == null) {
				return false;
			}
			// Look for the current connection in the scan results. Ignore
			// if we cannot find it.
			for (final ScanResult result : scanResult) {
				if (result == null) {
					continue;
				}
				// The scan entry whose BSSID matches the current connection decides the answer. No
				// match, a null scan list or a SecurityException all give false.
				if (result.BSSID.equals(connectionInfo.getBSSID())) {
					return isOpenNetwork(result);
				}
			}

			return false;
		} catch (SecurityException e) {
			return false;
		}
	}

	public static boolean isNetworkAvailable() {
		return Apn.isNetworkAvailable();
	}

	public static void resetServerIndex() {
		savedIndex = -1;
	}

	public static void cancelWifiLoginNotification(Context c) {
		try {
			NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(109992);
		} catch (Exception e) {
			// do nothing
		}
	}

	private static boolean isOpenNetwork(ScanResult scanResult) {
		// Treated as open only when capabilities names none of WEP, PSK or EAP.
		return !scanResult.capabilities.contains("WEP")
				&& !scanResult.capabilities.contains("PSK")
				&& !scanResult.capabilities.contains("EAP");
	}

	public static String fetchServerUrl() {
		if (BrowserEngine.getInstance().getSettings().getWupEnvironment() == 2) {
			return "http://203.0.113.1:18000";
		} else if (BrowserEngine.getInstance().getSettings().getWupEnvironment() == 3) {
			return "http://203.0.113.2:8080";
		} else {
			// Each source is tried in order and the first non-empty result is cached. Because the
			// cursors only move forward, repeated calls go through every saved URL, then each
			// one-shot source, then each built-in server, and finally the default on every call.
			String url = getNextSavedServerUrl();
			if (!TextUtils.isEmpty(url)) {
				cachedServerUrl = url;
				return url;
			}
			url = getFallbackServerUrl();
			if (!TextUtils.isEmpty(url)) {
				cachedServerUrl = url;
				return url;
			}
			url = getConfiguredServerUrl();
			if (!TextUtils.isEmpty(url)) {
				cachedServerUrl = url;
				return url;
			}
			url = getBuiltinServerUrl();
			if (!TextUtils.isEmpty(url)) {
				cachedServerUrl = url;
				return url;
			}
			url = "http://service.example:8080";
			cachedServerUrl = url;
			return url;
		}
	}

	private static String getNextSavedServerUrl() {
		// With two saved URLs, successive calls read index 0, then 1, and after that return ""
		// until resetServerIndex sets the cursor back to -1. A URL that normalizeUrl rejects also
		// gives "" for its turn.
		++savedIndex;
		String url = "";
		Vector<String> urls = UserAgentUtils.getWupManager().getServerList();
		if (urls != null && urls.size() > 0 && savedIndex < urls.size()) {
			try {
				url = UrlUtils2.normalizeUrl(urls.get(savedIndex));
			} catch (Exception e) {
			}
		}
		return url;
	}


	public static String getSavedServerUrl(int urlIndex) {
		String url = UserAgentUtils.getWupManager().getSavedServerUrl(urlIndex);
		// A missing entry starts a list refresh and returns null for this call.
		if (url == null) {
			BrowserEngine.getInstance().getWupContext().scheduleIpList(urlIndex, false, true);
		} else {
			url = UrlUtils2.normalizeUrl(url);
		}
		return url;
	}

	private static String getConfiguredServerUrl() {
		if (configUrlUsed) {
			return "";
		} else {
			configUrlUsed = true;
			return BrowserEngine.getInstance().getSettings().getWupServerAddress();
		}
	}
	
	private static String getFallbackServerUrl() {
		if (fallbackUsed) {
			return "";
		} else {
			fallbackUsed = true;
			return "http://service.example:8080";
		}
	}

	public static String getBuiltinServerUrl() {
		synchronized (builtinServers) {
			// Locks the shared array so that concurrent callers each get a different index. Once
			// all three servers are used, it returns "" until builtinIndex is reset.
			++builtinIndex;
			if (builtinIndex >= builtinServers.length)
				return "";

			return builtinServers[builtinIndex];
		}
	}

	public static String getPreferredServerUrl() {
		if (BrowserEngine.getInstance().getSettings().getWupEnvironment() == 2) {
			return "http://203.0.113.1:18000";
		} else {
			String url = "http://service.example:8080";
			ArrayList<String> urls =  UserAgentUtils.getWupManager().getPreferredServerList();
			// Falls back to the default when the preferred list is empty, too short for the index,
			// or its entry cannot be normalized.
			if (urls != null && urls.size() > 0 && serverIndex < urls.size()) {
				try {
					url = UrlUtils2.normalizeUrl(urls.get(serverIndex));
				} catch (Exception e) {
				}
			}
			return url;
		}
	}

	public static String getWifiSsid(Context c) {
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		try {
			WifiInfo info = wm.getConnectionInfo();
			if (info != null) {
				return info.getSSID();
			}
		} catch (Exception e) {
			// do nothing
		}
		// Returned when there is no connection info or the lookup throws.
		return "";
	}

	public static String getWifiIpAddress(Context c) {
		WifiManager wm = (WifiManager) c.getSystemService (Context.WIFI_SERVICE);
		WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
		String ipAddress = "";
		if (info != null) {
			int ip = info.getIpAddress();
			int octet1,octet2,octet3,octet4;
			// The lowest byte becomes the first dotted field, so the bytes are printed from low to
			// high. Without connection info the result is "".
			octet1 = (ip)  & 0xFF ;  
			octet2 = (ip >> 8)  & 0xFF ; 
			octet3 = (ip >> 16) & 0xFF ; 
			octet4 = (ip >> 24) & 0xFF ;
			ipAddress = octet1+"."+octet2+"."+octet3+"."+octet4;
		}
		return ipAddress;
	}
}
