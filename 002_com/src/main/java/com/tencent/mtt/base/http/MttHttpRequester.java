/*
 * Overrides two HttpRequesterBase hooks: one adds User-Agent headers to the stored request, the
 * other saves response cookies to EngineConfig.
 */
package com.tencent.mtt.base.http;

import com.tencent.common.http.HttpRequesterBase;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.SettingsPaths;

public class MttHttpRequester extends HttpRequesterBase {

	@Override
	protected void fillUserAgent()
	{
		if (mMttRequest.getUserAgent() != null && !mIsRemoveHeader) {
			mMttRequest.addHeader("User-Agent", mMttRequest.getUserAgent());
		}
		// Type 104 requests receive a second User-Agent, taken from the default string or from the
		// configured one depending on EngineConfig.
		if (mMttRequest.getRequestType() == 104){
		    if (EngineConfig.getInstance().useDefaultUserAgent()){
	            mMttRequest.addHeader("User-Agent", SettingsPaths.getDefaultUserAgent());
		    } else {
	            mMttRequest.addHeader("User-Agent", SettingsPaths.getUserAgent(BrowserEngine.getInstance().getContext()));
		    }
		}
	}
	
	@Override
	protected void setCookie() 
	{
		// This reads headers from mHttpConnection, so it needs a connection that has a response,
		// and it keys the cookies on mUrl.
		if (mCookieEnable) 
			EngineConfig.getInstance().setCookies(mUrl, mHttpConnection.getHeaderFields());	
	}
}
