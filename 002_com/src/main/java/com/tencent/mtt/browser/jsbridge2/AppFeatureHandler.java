/*
 * Serves the qb bridge calls for general client features: exec maps an action name to a handler
 * that vibrates, beeps, shows a toast, shares, downloads, or reports the version, user agent or
 * open type, and unknown names return null. Volume-key subscriptions are kept in two counters. The
 * handler adds itself to the engine's key listeners when their sum rises from zero, and removes
 * itself when the sum falls back to zero. While subscribed, presses are forwarded to the page as
 * onvolumeup and onvolumedown events, and destroy removes the listener in every case. Most actions
 * work by side effect and return null.
 */
package com.tencent.mtt.browser.jsbridge2;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.widget.Toast;

import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.VolumeKeyListener;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端提供的功能
 * 
 */
public class AppFeatureHandler implements VolumeKeyListener, NativeModule {
	private JsBridgeHost bridge;
	/**
	 * Number of onvolumeup handlers the page last reported through subscribeVolumeKeys, clamped to
	 * zero or more; read on every volume-up press.
	 */
	private int volumeUpCount;
	private int volumeDownCount;

	public AppFeatureHandler(JsBridgeHost bridge) {
		this.bridge = bridge;
	}

	private String vibrate(String callbackId, JSONObject params) {
		if (params != null) {
			// A missing, zero or negative milliseconds value falls back to 500, so an empty object
			// vibrates for half a second.
			long time = params.optLong("milliseconds");
			if (time <= 0) {
				time = 500;
			}
                        Vibrator v = (Vibrator) BrowserEngine.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(time);
		}
		return null;
	}

	private String getOpenType() {
		JSONObject json = new JSONObject();
		try {
			json.put("isLight", false);
			json.put("isTab", bridge.isTab());
		} catch (JSONException e) {
		}
		return json.toString();
	}

	private String playBeep(String callbackId, JSONObject params) {
		if (params != null) {
			// A missing or zero times value plays nothing.
			int time = params.optInt("times");
			if (time > 0) {
                                Ringtone ringtone = RingtoneManager.getRingtone(BrowserEngine.getInstance().getContext(),
                                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                                if (ringtone != null) {
                                        long sleep = 100;
                                        long total = 0;
                                        // Each repetition starts the notification tone, then polls
                                        // every 100 ms until it stops or 5000 ms (50 polls) pass,
                                        // so times=3 can hold the calling thread for up to about
                                        // 15 s; an interrupt is ignored and polling goes on.
                                        for (long i = 0; i < time; i++) {
                                                ringtone.play();
                                                total = 5 * 1000;
                                                while (ringtone.isPlaying() && total > 0) {
                                                        total -= sleep;
                                                        try {
                                                                Thread.sleep(sleep);
                                                        } catch (InterruptedException e) {
                                                        }
                                                }
                                        }
                                }
			}
		}
		return null;
	}

	private String showToast(String callbackId, JSONObject params) {
		if (params != null) {
			String text = params.optString("text");
			// A missing duration gives 0, which Toast treats as LENGTH_SHORT.
			int duration = params.optInt("duration");
                        Toast.makeText(BrowserEngine.getInstance().getContext(), text, duration).show();
		}
		return null;
	}

	@Override
	public boolean onVolumeUpKey() {
		// Returns true, so the key is consumed, only while at least one onvolumeup handler is
		// subscribed; otherwise the key passes on.
		boolean result = false;
		if (volumeUpCount > 0) {
			result = true;
			bridge.fireEvent("onvolumeup", (String)null);
		}
		return result;
	}

	@Override
	public boolean onVolumeDownKey() {
		boolean result = false;
		if (volumeDownCount > 0) {
			result = true;
			bridge.fireEvent("onvolumedown", (String)null);
		}
		return result;
	}
	
	public String share(String callbackId, JSONObject params) {
		if (params != null) {
			bridge.share(params);
		}
		return null;
	}

	public String subscribeVolumeKeys(JSONObject params) {
		if (params != null) {
			// A negative count is clamped to zero so the sum below never drops under zero.
			int num = params.optInt("numHandlers");
			if (num < 0) {
				num = 0;
			}
			String type = params.optString("type");
			int handlersBefore = volumeDownCount + volumeUpCount;
			// An unrecognized type changes no counter, so the listener registration stays as it
			// was.
			if ("onvolumedown".equals(type)) {
				volumeDownCount = num;
			} else if ("onvolumeup".equals(type)) {
				volumeUpCount = num;
			}
			
			int handlersAfter = volumeDownCount + volumeUpCount;
			// Only crossings of zero touch the engine. For example, down set to 2 from 0/0 adds
			// the listener once, up set to 1 then does nothing, and setting both back to 0 removes
			// it.
			if (handlersBefore == 0 && handlersAfter > 0) {
                                BrowserEngine.getInstance().addKeyListener(this);
			} else if (handlersBefore > 0 && handlersAfter == 0) {
                                BrowserEngine.getInstance().removeKeyListener(this);
			}
			
		}
		return null;
	}

	public String downloadFile(String callbackId, JSONObject params) {
		// checkPermission is called directly from here so the permission key is taken from this
		// method's name, qb.downloadFile.
		if (params != null && checkPermission()) {
			bridge.downloadFile(params);
		}
		return null;
	}

	// The permission key is built from the name of the calling method.
	protected boolean checkPermission() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// The frame at index 3 is taken as the calling method, so the key depends on call depth:
		// wrapping this call in another helper would change the name looked up.
		final String method = "qb." + stack[3].getMethodName();
		// A permission value of 1 grants access; any other value falls back to whether the page is
		// trusted.
		return bridge.getApiPermission(method) == 1 ? true : bridge.isTrustedPage();
	}

	@Override
	public String exec(String method, String callbackId, JSONObject params) {
		// The version is a fixed string, not read from the package.
		if ("appVersion".equals(method)) {
			return "5.6";
		} else if ("qua".equals(method)) {
			return UserAgentUtils.getDefaultUserAgent();
		} else if ("share".equals(method)) {
			return share(callbackId, params);
		} else if ("toast".equals(method)) {
			return showToast(callbackId, params);
		} else if ("beep".equals(method)) {
			return playBeep(callbackId, params);
		} else if ("vibrate".equals(method)) {
			return vibrate(callbackId, params);
		} else if ("subscribeChanged".equals(method)) {
			return subscribeVolumeKeys(params);
		} else if ("openType".equals(method)) {
			return getOpenType();
		} else if ("downloadFile".equals(method)) {
			return downloadFile(callbackId, params);
		}
		return null;
	}

	@Override
	public void destroy() {
                // Called even if the listener was never added.
                BrowserEngine.getInstance().removeKeyListener(this);
	}
}
