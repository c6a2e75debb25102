/*
 * Exposes X5 browser-core features by calling its classes through reflection helpers from
 * WebViewWizardBase, passing mIsDynamicMode to most calls. Every method first checks mX5Used; when
 * it is false, the method does nothing or returns null, false or -1. The predictor methods share
 * one pattern: fetch the NetworkPredictor singleton through its static getInstance, then invoke an
 * instance method only if that returned non-null.
 */
package com.tencent.smtt.export.internal;

import android.content.Context;

import com.tencent.smtt.export.external.WebViewWizardBase;
import com.tencent.smtt.export.internal.interfaces.IVideoSniffer;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebViewWizard extends WebViewWizardBase {

	public void connectivityChangedSoRefreshJavaCoreApnState() {
		if (mX5Used) {
			// Calls refreshNetworkState with no arguments and ignores any result.
			invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.util.Apn", "refreshNetworkState",
					null);
		}
	}

	public boolean copyH5FileSystemDir(String domain, int orignType,
			String domainRoot, boolean overwrite) {
		// A null domain or root, or X5 not in use, gives false without calling into the core.
		if (domainRoot == null || domain == null || !mX5Used) {
			return false;
		}
		Boolean ret = (Boolean) invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.webkit.WebStorage",  "copyH5FileSystemDir",
				new Class[] { String.class, int.class, String.class, boolean.class }, domain, orignType, domainRoot,
				overwrite);
		// A null reflective result is read as false.
		return ret != null ? ret.booleanValue() : false;
	}

	public IVideoSniffer createVideoSniffer(Context context) {
		// Returns null instead of creating a sniffer when X5 is not in use.
		return (IVideoSniffer) (mX5Used ? newInstance(mIsDynamicMode, "com.tencent.smtt.util.videosniffer.VideoSniffer",
				new Class[] { Context.class }, context) : null);
	}

	public IX5WebView createWebview(Context context) {
		// Defaults to private mode off.
		return createWebview(context, false);
	}

	public IX5WebView createWebview(Context context, boolean enableprivateMode) {
		return (IX5WebView) (mX5Used ? newInstance(mIsDynamicMode, "com.tencent.smtt.webkit.adapter.X5WebViewAdapter",
				new Class[] { Context.class, boolean.class }, context, enableprivateMode)
				: null);
	}

	public String getH5FileSystemDir(String domain, int orignType) {
		if (domain == null || !mX5Used) {
			return null;
		}
		// The parameter types array must match the core method's signature (String, int) for the
		// reflective lookup to find it.
		return (String) invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.webkit.WebStorage", "getH5FileSystemDir",
				new Class[] { String.class, int.class }, domain, orignType);
	}

	public String[] getLivelogZipPath() {
		if (!mX5Used) {
			return null;
		}
		return (String[]) invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.util.MttLog","getLiveLogZipPath", null);
	}

	public Map<String, String> getLocalStroage(String domain) {
		if (domain == null || !mX5Used) {
			return null;
		}
		return (Map<String, String>) invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.webkit.WebStorage", "getLocalStroage",
				new Class[] { String.class }, domain);
	}

	public int getPredictorMatchIndex() {
		if (!mX5Used) {
			return -1;
		}

		// -1 stays the result when the predictor or its match index is unavailable.
		int predictorMatchIndex = -1;
		Object predictor = invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.net.NetworkPredictor", "getInstance", null);
		if (predictor != null) {
			Object matchIndex = invokeMethod(mIsDynamicMode, predictor, "com.tencent.smtt.net.NetworkPredictor", "getMatchIndex", null, new Class[] {});
			if (matchIndex != null) {
				// Assumes getMatchIndex returns an Integer; any other type would throw
				// ClassCastException.
				predictorMatchIndex = ((Integer)matchIndex).intValue();
			}
		}
		return predictorMatchIndex;
	}

	public boolean getX5RenderMemoryDebug() {
		// The field value is unboxed directly, so a null field value would throw
		// NullPointerException when X5 is in use.
		return mX5Used ? ((Boolean) getStaticField(mIsDynamicMode, "com.tencent.smtt.webkit.WebSettings",
				"X5RenderMemoryDebug")).booleanValue() : false;
	}

	public boolean getX5RenderPerformDebug() {
		return mX5Used ? ((Boolean) getStaticField(mIsDynamicMode, "com.tencent.smtt.webkit.WebSettings",
				"X5RenderPerformDebug")).booleanValue() : false;

	}

	public boolean getX5RenderTileDebug() {
		return mX5Used ? ((Boolean) getStaticField(mIsDynamicMode, "com.tencent.smtt.webkit.WebSettings",
				"X5RenderTileDebug")).booleanValue() : false;
	}

	public void lazyPredictorInitalize() {
		if (mX5Used) {
			// Only triggers the predictor's lazy setup; nothing is returned to the caller.
			Object predictor = invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.net.NetworkPredictor", "getInstance", null);
			if (predictor != null) {
				invokeMethod(mIsDynamicMode, predictor, "com.tencent.smtt.net.NetworkPredictor", "lazyInitalize", null, new Class[] {});
			}
		}
	}

	public void onPredictorOpenUrl(String url) {
		if (mX5Used) {
			Object predictor = invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.net.NetworkPredictor", "getInstance", null);
			if (predictor != null) {
				// The URL is passed unchanged to the predictor's input-bar handler.
				invokeMethod(mIsDynamicMode, predictor, "com.tencent.smtt.net.NetworkPredictor", "onUserOpenUrlFromInputBar", new Class[] { String.class }, url);
			}
		}
		
	}

	public boolean onPredictorUserInputChange(String uri,
			ArrayList<String> previousPrediction) {
		if (!mX5Used) {
			return false;
		}
		
		Object predictor = invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.net.NetworkPredictor", "getInstance", null);
		Object userInputEnum = null;
		if (predictor != null) {
			userInputEnum = invokeMethod(mIsDynamicMode, predictor, "com.tencent.smtt.net.NetworkPredictor", "onUserInputChange", new Class[] { String.class, ArrayList.class },
					uri, previousPrediction);
		}
		// Gives true only when the predictor returns an enum constant named ACTION_PRERENDER; no
		// predictor or a null result gives false.
		return userInputEnum != null && ((Enum<?>) userInputEnum).name() == "ACTION_PRERENDER" ? true : false;
	}

	public void setCookie(URL url, Map<String, List<String>> cookies,
			boolean geoRestricted) {
		if (mX5Used) {
			// The cookie manager instance is looked up for the given geoRestricted flag, and
			// cookies are set only when that lookup returns an object.
			Object smttCookieManagerObject = invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.webkit.SMTTCookieManager", "getInstance", new Class[] { boolean.class }, geoRestricted);
			if (smttCookieManagerObject != null) {
				invokeMethod(mIsDynamicMode, smttCookieManagerObject, "com.tencent.smtt.webkit.SMTTCookieManager", "setCookie", new Class[] { URL.class, Map.class }, url, cookies);
			}
		}
	}

	public void setX5RenderMemoryDebug(boolean debuggable) {
		if (mX5Used) {
			// Unlike the other reflective calls here, setStaticBooleanField is not passed
			// mIsDynamicMode.
			setStaticBooleanField("com.tencent.smtt.webkit.WebSettings", "X5RenderMemoryDebug", debuggable);
		}
	}

	public void setX5RenderPerformDebug(boolean debuggable) {
		if (mX5Used) {
			setStaticBooleanField("com.tencent.smtt.webkit.WebSettings", "X5RenderPerformDebug", debuggable);
		}
	}

	public void setX5RenderTileDebug(boolean debuggable) {
		if (mX5Used) {
			setStaticBooleanField("com.tencent.smtt.webkit.WebSettings", "X5RenderTileDebug", debuggable);
		}
	}

	public void uploadFile2Server(String flag) {
		if (mX5Used) {
			// The flag string goes straight to the core's upload call; no result is returned or
			// checked.
			invokeStaticMethod(mIsDynamicMode, "com.tencent.smtt.util.MttLog", "uploadFile2Server", new Class[] { String.class }, flag);
		}
	}
}
