/*
 * Tracks whether the Chromium HTTP stack is in use and builds where its native library sits under
 * a host package's data directory. enableChromium and disableChromium pass the switch to JniUtil's
 * native hook and then copy it into isUseChromium, while setIsUseChromium changes only the Java
 * flag. setContextToChromium hands the context to JniUtil, which keeps only the first one it gets.
 */
package com.tencent.smtt.export.internal.utils;

import android.content.Context;

import java.io.File;

public class ChromiumUtil {

	private static Context mContext = null;
	private static boolean isChromiumBuiltIn = false;
	private static boolean isUseChromium = false;
	private static final String x5libName = "libx5net.so";
	private static final String version = "1.0.0";
	private static final String appId = "12498";
	private static final String downloadUrl = "http://download.example/x5net/x5net.zip";
	
	public static void disableChromium()
	{
		assert(isChromiumBuiltIn);
		JniUtil.SetChromiumHttpStack(false);
		isUseChromium = false;
	}
	public static void enableChromium()
	{
		assert(isChromiumBuiltIn);
		// The native call runs first, so if it throws, isUseChromium keeps its old value.
		JniUtil.SetChromiumHttpStack(true);
		isUseChromium = true;
	}
	
	public static String getChromiumFolder(String hostPkgName)
	{
		return String.format("/data/data/%s/qbe/Qbes/%s", hostPkgName, appId);
	}

	public static String getChromiumPath(String hostPkgName)
	{
		// For host "com.example.app" this yields
		// /data/data/com.example.app/qbe/Qbes/12498/libx5net.so, which is getChromiumFolder plus
		// the library file name.
		return String.format("/data/data/%s/qbe/Qbes/%s/%s", hostPkgName, appId, x5libName);
	}

	public static String getDownloadUrl()
	{
		return downloadUrl;
	}
	
	public static boolean getIsUseChromium()
	{
		return isUseChromium;
	}

	public static boolean isChromiumBuiltIn()
	{
		return isChromiumBuiltIn;
	}

	public static boolean isChromiumSoExist(String hostPkgName)
	{
		String path = getChromiumPath( hostPkgName);
		File chromiumSo = new File(path);
		// Only checks that the path exists; a directory or an unreadable file at that path also
		// counts.
		return chromiumSo.exists();
	}
	
	public static void setContextToChromium(Context context)
	{
		JniUtil.setContext(context);
		mContext = context;
	}
	public static void setIsUseChromium(boolean input)
	{
		// Changes only the Java flag; the native stack setting is left as it was.
		isUseChromium = input;
	}

}
