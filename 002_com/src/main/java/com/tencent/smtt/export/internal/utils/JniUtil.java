/*
 * Static Java front for native network-stack functions, plus helpers that need an Android Context.
 * Most public setters pass their arguments straight to the matching native method, and the string
 * setters drop null or empty values so native code never receives them. The context helpers for
 * cache and database directories, the memory check and the autofill key call checkInitialized, so
 * setContext must run first or they throw. useChromiumHttpStack asks native code once and caches
 * the answer in a Boolean.
 */
package com.tencent.smtt.export.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

public class JniUtil
{
	public static final int CHINA_MOBILE = 1;// 中国移动
	public static final int CHINA_TELECOM = 0;// 中国电信
	public static final int CHINA_UNICOM = 2;// 中国联通
	private static final String LOGTAG = "mttwebkit";
	private static final String ANDROID_CONTENT = "content:";
	public static final int NET_TYPE = 16;// /net
	/**
	 * Filled lazily by getCacheDirectory and never reset afterwards.
	 */
	private static String sCacheDirectory;
	public static final int WAP_TYPE = 0;
	private static Context sContext;
	private static String sDatabaseDirectory;
	/**
	 * Null means native code has not been asked yet; see useChromiumHttpStack.
	 */
	private static Boolean sUseChromiumHttpStack;
	
	private JniUtil()
	{
	}

	public static void SetChromiumHttpStack(boolean input)
	{
		nativeSetChromiumHttpStack(input);
	}
	
	public static void SetSPDYInfos(boolean sdpyEnable, long flags, String[] sdpyRemappingList)
	{
		nativeSetSPDYSettings(sdpyEnable, flags, sdpyRemappingList);
	}
	
	public static void SetX5ProxyEnable(boolean enable)
	{
		nativeSetX5ProxyEnable(enable);
	}

	private static boolean canSatisfyMemoryAllocation(long size)
	{
		checkInitialized();
		// "activity" is the value of Context.ACTIVITY_SERVICE. Example: with availMem of 500 MB
		// and a threshold of 100 MB, sizes under 400 MB pass, but only while lowMemory is false.
		ActivityManager activityManager = (ActivityManager) sContext.getSystemService("activity");
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return (!memoryInfo.lowMemory) && (size < memoryInfo.availMem - memoryInfo.threshold);
	}

	private static void checkInitialized()
	{
		// Thrown until setContext has stored a context.
		if (sContext == null)
			throw new IllegalStateException("Call CookieSyncManager::createInstance() or create a webview before using this class");
	}

	// Counts the bytes readable from a content: URL, ignoring its query part; 0 on any failure.
	private static synchronized long contentUrlSize(String url)
	{
		long size = 0L;
		if (!url.startsWith("content:"))
			return size;
		try
		{
			int queryIndex = url.lastIndexOf('?');
			if (queryIndex != -1)
				url = url.substring(0, queryIndex);
			Uri uri = Uri.parse(url);
			// There is no checkInitialized here, so a null sContext raises an exception, which the
			// catch turns into a result of 0.
			InputStream stream = sContext.getContentResolver().openInputStream(uri);
			byte[] buffer = new byte[1024];
			try
			{
				while (true)
				{
					int read = stream.read(buffer);
					if (read == -1)
						break;
					size += read;
				}
			} finally
			{
				// Closes the stream even when read throws; that exception then reaches the catch,
				// which throws away any partial count.
				stream.close();
			}
		} catch (Exception e)
		{
			Log.e(LOGTAG, "Exception: " + url);
			size = 0L;
		}
		return size;
	}

	/**
	 * The caller owns the returned stream and must close it. Returns null for URLs that do not
	 * start with content: and on any failure, including a null sContext.
	 */
	private static synchronized InputStream contentUrlStream(String url)
	{
		InputStream stream = null;
		if (!url.startsWith("content:"))
			return stream;
		try
		{
			int queryIndex = url.lastIndexOf('?');
			if (queryIndex != -1)
				url = url.substring(0, queryIndex);
			Uri uri = Uri.parse(url);
			stream = sContext.getContentResolver().openInputStream(uri);
			return stream;
		} catch (Exception e)
		{
			Log.e(LOGTAG, "Exception: " + url);
			return stream;
		}
	}

	private static synchronized String getAutofillQueryUrl()
	{
		checkInitialized();
		// Returns the fixed key text itself; no setting is looked up.
		return new String("web_autofill_query_url");
	}

	private static synchronized String getCacheDirectory()
	{
		checkInitialized();
		if (sCacheDirectory == null)
			sCacheDirectory = sContext.getCacheDir().getAbsolutePath();
		return sCacheDirectory;
	}

	protected static synchronized Context getContext()
	{
		return sContext;
	}

	public static String getCurProxyIP()
	{
		return nativeGetCurProxyIP();
	}

	private static synchronized String getDatabaseDirectory()
	{
		checkInitialized();
		if (sDatabaseDirectory == null)
			sDatabaseDirectory = sContext.getDatabasePath("dummy").getParent();
		return sDatabaseDirectory;
	}

	/**
	 * Provided by a native library; calling one when no library that defines it is loaded throws
	 * UnsatisfiedLinkError.
	 */
	private static native void nativeBeginTracing();

	private static native void nativeEndTracing(String path);

	private static native String nativeGetCurProxyIP();

	private static native void nativePreconnect(String url, int count);

	private static native void nativeSPDYPreconnect();

	private static native void nativeSetAPNType(int apnType);

	private static native void nativeSetAdBlockEnabled(boolean enabled);

	private static native void nativeSetChromiumHttpStack(boolean enabled);

	private static native void nativeSetDirectWhiteList(String[] whiteList);

	private static native void nativeSetHasEverLogin(boolean hasEverLogin);

	private static native void nativeSetIOThreadPriority(int priority);

	private static native void nativeSetNetworkType(int networkType);

	private static native void nativeSetQAuth(String qAuth);

	private static native void nativeSetQGUID(String guid);

	private static native void nativeSetQProxyParam(String param);

	private static native void nativeSetQUA(String qua);

	private static native void nativeSetSPDYSettings(boolean sdpyEnable, long flags, String[] sdpyRemappingList);

	private static native void nativeSetUseWifiLogin(boolean useWifiLogin);

	private static native void nativeSetWupProxyList(String[] proxyList);

	private static native void nativeSetWupWhiteList(String[] whiteList);

	private static native void nativeSetX5ProxyEnable(boolean enabled);

	private static native void nativeSetX5ProxyReadModeEnabled(boolean enabled);

	private static native void nativeStartProxyChecking(int mode);

	private static native boolean nativeUseChromiumHttpStack();

	public static void setAPNType(int apnType)
	{
		nativeSetAPNType(apnType);
	}

	public static void setAdBlockEnabled(boolean enabled)
	{
		nativeSetAdBlockEnabled(enabled);
	}

	public static synchronized void setContext(Context context)
	{
		// Only the first context is kept and later calls do nothing. Holding the application
		// context means no Activity is kept alive by this static field. A null context on the
		// first call throws.
		if (sContext == null)
			sContext = context.getApplicationContext();
	}

	public static void setDirectWhiteList(String[] whiteList)
	{
		nativeSetDirectWhiteList(whiteList);
	}

	public static void setHasEverLogin(boolean hasEverLogin)
	{
		nativeSetHasEverLogin(hasEverLogin);
	}

	public static void setIOThreadPriority(int priority)
	{
		nativeSetIOThreadPriority(priority);
	}

	public static void setNetworkType(int networkType)
	{
		nativeSetNetworkType(networkType);
	}

	public static void setPreConnect(String url, int count)
	{
		if (!url.contains("://"))
			url = "http://" + url;
		nativePreconnect(url, count);
	}

	public static void setQAuth(String qAuth)
	{
		// TextUtils.isEmpty treats null and "" alike, so neither reaches native code and the
		// earlier native value stays in place; the three setters below follow the same rule.
		if (!TextUtils.isEmpty(qAuth))
			nativeSetQAuth(qAuth);
	}

	public static void setQGUID(String guid)
	{
		if (!TextUtils.isEmpty(guid))
			nativeSetQGUID(guid);
	}

	public static void setQProxyParam(String param)
	{
		if (!TextUtils.isEmpty(param))
			nativeSetQProxyParam(param);
	}

	public static void setQUA(String qua)
	{
		if (!TextUtils.isEmpty(qua))
			nativeSetQUA(qua);
	}
	
	public static void setSPDYPreConnect()
	{
		nativeSPDYPreconnect();
	}

	public static void setUseWifiLogin(boolean useWifiLogin)
	{
		nativeSetUseWifiLogin(useWifiLogin);
	}

	public static void setWupProxyList(String[] proxyList)
	{
		nativeSetWupProxyList(proxyList);
	}

	public static void setWupWhiteList(String[] whiteList)
	{
		nativeSetWupWhiteList(whiteList);
	}

	public static void setX5ProxyReadModeEnabled(boolean enabled)
	{
		nativeSetX5ProxyReadModeEnabled(enabled);
	}

	public static void startProxyChecking(int mode)
	{
		nativeStartProxyChecking(mode);
	}

	public static void startTracing()
	{
		nativeBeginTracing();
	}

	public static void stopTracing(String path)
	{
		if (TextUtils.isEmpty(path))
			path = "/sdcard/tracing.data";
		File file = new File(path);
		if (file.exists())
			file.delete();
		nativeEndTracing(path);
	}

	public static boolean useChromiumHttpStack()
	{
		if (sUseChromiumHttpStack == null)
			sUseChromiumHttpStack = nativeUseChromiumHttpStack();
		return sUseChromiumHttpStack.booleanValue();
	}
}
