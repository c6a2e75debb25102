/*
 * Sends the given hash as the bdplay query parameter in a single HTTP GET and returns the raw
 * response body as the converted key.
 */
package com.solletia.plugin.core.api;

import com.solletia.player.utils.http.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Hash转化api */
public final class HashConvertApi {

	/** 获取KEY */
	public static String convertHash(String bdhash) {
		String result = null;
		String response = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("bdplay", bdhash);
		try {
			// An IOException is caught and printed, which leaves response null, so the method
			// returns null instead of throwing.
			response = HttpClient.get("http://fbd.player.example/bqhashconvert_get.ashx", params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response != null) {
			result = response;
		}
		return result;
	}
}
