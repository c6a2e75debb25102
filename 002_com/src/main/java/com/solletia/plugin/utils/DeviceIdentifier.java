/*
 * Returns a persistent device identifier and keeps the preference copy and the info-file copy in
 * step. The stored preference wins. The file is consulted only when no preference exists, and a
 * new id is generated when the file gives no valid one.
 */
package com.solletia.plugin.utils;

import android.content.Context;

import com.solletia.player.utils.FileUtil;
import com.solletia.player.utils.Md5Util;
import com.solletia.plugin.core.settings.DevicePrefs;
import com.solletia.plugin.core.settings.PluginSettings;

import java.io.File;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 类名称: DeviceIdentifier 类描述: 获取UUID */
public final class DeviceIdentifier {

	/** 获取唯一设置标识 */
	public static String getOrCreateUuid(Context context) {
		String result = null;

		// 4: uuid
		final String tmpUuid = DevicePrefs.getDeviceString(
				context, 4);
		final String tmpFilePath = PluginSettings.getInfoIniPath();
		String tmpFileCache = null;
		if (tmpFilePath != null) {
			File infoIniFile = new File(tmpFilePath);
			if (infoIniFile.exists()) {
				tmpFileCache = FileUtil.readFile(infoIniFile);
			}
			if (tmpFileCache != null) {
				tmpFileCache = tmpFileCache.trim();
			}
		}
		if (tmpUuid == null) {// 本地首次获取UUID
			result = tmpFileCache;
			// A file value is accepted only if it has 32 characters and the pattern finds a match.
			// Otherwise the MD5 of a random UUID becomes the id and is also written to the file.
			boolean invalid = tmpFileCache == null || tmpFileCache.length() != 32;
			if (!invalid) {
				Pattern p = Pattern.compile("[0-9|a-f]{32}");
				Matcher m = p.matcher(tmpFileCache);
				if (!m.find()) {
					invalid = true;
				}
			}
			if (invalid) {
				result = UUID.randomUUID().toString();
				if (result != null) {
					result = Md5Util.md5(result);
				}
				saveUuid(result);
			}
			// The result is passed to preferences whether it came from the file or was generated,
			// so later calls take the branch that reads the preference.
			DevicePrefs.putDeviceString(
					context, 4, result);
		} else {
			if (!tmpUuid.equals(tmpFileCache)) {// 数据不一致，重新覆盖写入
				saveUuid(tmpUuid);
			}
			result = tmpUuid;
		}
		return result;
	}

	/** 保存UUID */
	private static void saveUuid(String result) {
		final String filePath = PluginSettings.getInfoIniPath();
		if (filePath != null && result != null) {
			FileUtil.writeFile(result, filePath);
		}
	}
}
