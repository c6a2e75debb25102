/*
 * Serializes a report object to JSON and POSTs it to the statistics endpoint with a JSON content
 * type. The boolean it returns tells the caller whether the data can be treated as delivered.
 * report logs and converts the object, and postJson sends it and maps failures to the boolean.
 */
package com.solletia.plugin.core.api;

import com.solletia.player.utils.Logger;
import com.solletia.player.utils.json.JsonSerializer;
import com.solletia.player.utils.http.HttpClient;
import com.solletia.player.utils.http.HttpConnectionResultException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** 统计接口 */
public final class StatApi {

	private static final String TAG = "StatApi";

	private static final String CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_TYPE_JSON = "application/json";

	/**
	 * 方法描述: <li>描述: 发送post请求
	 * @param param 请求数据
	 * @return 是否发送成功
	 */
	public static boolean report(Object param) {
		final String postValue = JsonSerializer.toJson(param);
		Logger.info(TAG, "sendParam [ " + param + " ]  postValue : "  + postValue);
		return postJson(postValue);
	}

	/**
	 * Returns false on I/O errors and on HTTP error codes outside 400–499. A 4xx status keeps
	 * true, so the caller drops that data instead of sending it again.
	 */
	private static boolean postJson(String jsonStr) {
		boolean result = true;
		Map<String, String> props = new HashMap<String, String>();
		props.put(CONTENT_TYPE, CONTENT_TYPE_JSON);
		try {
			HttpClient.post("http://statis.player.example/report/", jsonStr, props);
		} catch (HttpConnectionResultException e) {
			int code = e.getErrorCode();
			if (code < 400 || code >= 500) {
				// 4xx 认为发送成功，不再发送，丢弃本次数据
				result = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
