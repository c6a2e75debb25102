/*
 * Holds plugin configuration in static fields. load copies the channel, file directory and local
 * key from an IPluginInfo, then derives the file paths from the external storage directory. The
 * paths are computed once, on the first call that finds a storage directory.
 */
package com.solletia.plugin.core.settings;

import com.solletia.player.utils.StorageUtil;

/** 类名称: PluginSettings 类描述: 插件配置 */
public final class PluginSettings {

	private static String channel = "";
	private static String fileDir = "/plugin/";
	public static String localAesKey = null;
	private static String baseDir = null;
	private static String pluginDir = null;

	private static String tmpPlayerPath = null;
	private static String apkPlayerPath = null;
	private static String tmpPluginPath = null;
	private static String apkPluginPath = null;
	private static String infoIniPath = null;
	private static String offlineStatPath = null;

	public static String getChannel() {
		return channel;
	}

	public static void load(IPluginInfo pluginInfo) {
		if (pluginInfo != null) {
			channel = pluginInfo.getChannel();
			fileDir = pluginInfo.getFilePath();
			localAesKey = pluginInfo.getLocalAesKey();
			initPaths();
		}
	}

	/** UUID存放路径 */
	public static String getInfoIniPath() {
		initPaths();
		return infoIniPath;
	}

	private static void initPaths() {
		// baseDir doubles as the computed flag. If storage is unavailable it stays null, every
		// path stays null, and the next call tries again. Once it is set, a later load with a
		// different file directory does not rebuild the paths.
		if (baseDir == null) {
			baseDir = StorageUtil.getExternalStorageDir();
			if (baseDir == null) {
				return;
			} else {
				pluginDir = baseDir + fileDir;
				tmpPlayerPath = pluginDir + "QvodPlayer.tmp";
				apkPlayerPath = pluginDir + "QvodPlayer.apk";
				apkPluginPath = pluginDir + "QvodPlugin.apk";
				tmpPluginPath = pluginDir + "QvodPlugin.tmp";
				offlineStatPath = pluginDir + ".stat/offline.stat";
				infoIniPath = baseDir + "/qvod/QvodInfo.ini";
			}
		}
	}
}
