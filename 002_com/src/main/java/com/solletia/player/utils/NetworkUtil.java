/*
 * Looks up the active network through ConnectivityManager and reports whether it is a connected
 * Wi-Fi or mobile link; with no active network, both checks answer false.
 */
package com.solletia.player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** What network the device is on. */
public final class NetworkUtil
{
  private NetworkUtil()
  {
  }

  private static NetworkInfo active(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Null when the service is missing or no network is active; both callers test for null before
    // use.
    return cm == null ? null : cm.getActiveNetworkInfo();
  }

  public static boolean isWifi(Context context)
  {
    NetworkInfo info = active(context);
    // A network that exists but is still connecting counts as neither Wi-Fi nor mobile.
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
  }

  public static boolean isMobile(Context context)
  {
    NetworkInfo info = active(context);
    return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
  }
}
