/*
 * Contract each bridge namespace implements: exec runs a named action, destroy releases held
 * listeners.
 */
package com.tencent.mtt.browser.jsbridge2;

import org.json.JSONObject;

/**
 * js调用的window.qb方法，每个类对应一个qb.X调用
 * 
 */
public interface NativeModule {
	String exec(String method, String callbackId, JSONObject params);
	void destroy();
}
