/*
 * Downloads two update configuration files over HTTP GET and parses them. The markets file becomes
 * a map of UpdateInfo entries and the version file becomes a single UpdateInfo. Each method
 * returns null if its download throws IOException.
 */
package com.solletia.plugin.core.api;

import com.solletia.player.utils.http.HttpClient;
import com.solletia.plugin.core.api.mapping.result.FullVerDefParser;
import com.solletia.plugin.core.api.mapping.result.FullVerParser;
import com.solletia.plugin.core.api.mapping.result.UpdateInfo;

import java.io.IOException;
import java.util.HashMap;

/** 获取软件更新信息 */
public final class UpdateInfoApi {

	public static HashMap<String, UpdateInfo> fetchMarketsInfo() {
		HashMap<String, UpdateInfo> result = null;
		String response = null;
		try {
			response = HttpClient.get("http://android.dl.player.example/android/markets_sdk.cfg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Parsing runs only when the download produced a body, so a failed request yields null
		// rather than an empty map.
		if (response != null) {
			result = new FullVerParser().parseData(response);
		}
		return result;
	}

	public static UpdateInfo fetchVersionInfo() {
		UpdateInfo result = null;
		String response = null;
		try {
			response = HttpClient.get("http://android.dl.player.example/android/version.cfg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null) {
			result = new FullVerDefParser().parseData(response);
		}
		return result;
	}
}
