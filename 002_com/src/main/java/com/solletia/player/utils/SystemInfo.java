/*
 * Gathers device facts from the build constants, the telephony, Wi-Fi and configuration services,
 * and the kernel's /proc and /sys files. Each getter stands alone and shares no state with the
 * others. The two that read kernel files return 0 when the file is missing or unreadable rather
 * than throwing.
 */
package com.solletia.player.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Facts about the device for the device statistics. */
public final class SystemInfo
{
  private SystemInfo()
  {
  }

  public static String getOsVersion()
  {
    return Build.VERSION.RELEASE;
  }

  public static String getBrand()
  {
    return Build.BRAND;
  }

  public static String getModel()
  {
    return Build.MODEL;
  }

  /** 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 other or none (by the SIM's operator code). */
  public static int getOperator(Context context)
  {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // No telephony service or no SIM operator code leaves op null, which gives 0.
    String op = tm == null ? null : tm.getSimOperator();
    if (op == null)
      return 0;
    if (op.equals("46000") || op.equals("46002") || op.equals("46007"))
      return 1;
    if (op.equals("46001") || op.equals("46006"))
      return 2;
    if (op.equals("46003") || op.equals("46005") || op.equals("46011"))
      return 3;
    return 0;
  }

  public static String getMac(Context context)
  {
    // The Wi-Fi service is fetched from the application context rather than the passed context.
    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wm == null ? null : wm.getConnectionInfo();
    return info == null ? null : info.getMacAddress();
  }

  public static boolean hasGoogleMap()
  {
    try
    {
      // Only asks whether the map library's class can be loaded; nothing from it is used.
      Class.forName("com.google.android.maps.MapActivity");
      return true;
    }
    catch (ClassNotFoundException e)
    {
      return false;
    }
  }

  public static boolean isPad(Context context)
  {
    // The masked size rises small, normal, large, extra large, so both large and extra-large
    // screens count as a pad.
    return (context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /** { cpu name, architecture, ABI } from the build. */
  public static Object[] getCpuInfo()
  {
    // An empty ABI list yields "" rather than an index error.
    String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    return new Object[] { Build.HARDWARE, System.getProperty("os.arch", ""), abi };
  }

  /** The highest CPU clock in kHz, or 0 when it can't be read. */
  public static int getCpuMaxFreq()
  {
    try (BufferedReader r = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")))
    {
      String line = r.readLine();
      // An empty file gives 0; surrounding spaces or a newline are trimmed before parsing.
      return line == null ? 0 : Integer.parseInt(line.trim());
    }
    catch (IOException | NumberFormatException e)
    {
      return 0;
    }
  }

  /** Total memory in bytes. */
  public static long getRamSize()
  {
    try (BufferedReader r = new BufferedReader(new FileReader("/proc/meminfo")))
    {
      String line;
      while ((line = r.readLine()) != null)
      {
        if (line.startsWith("MemTotal:"))
          return Long.parseLong(line.replaceAll("\\D+", "")) * 1024L;
      }
    }
    catch (IOException | NumberFormatException e)
    {
      return 0;
    }
    return 0;
  }

  /** Size of the data partition in bytes. */
  public static long getRomSize()
  {
    StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
    // Block count times block size: 1000000 blocks of 4096 bytes give 4096000000 bytes, which the
    // long product holds without overflow.
    return fs.getBlockCountLong() * fs.getBlockSizeLong();
  }
}
